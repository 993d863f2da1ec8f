/*
 * Gives typed access to the views of the ly_mesure layout through twenty-nine final fields:
 * twenty-five buttons and four LinearLayouts, each set once by the protected constructor. The
 * static inflate overloads create the layout, and the bind overloads wrap a view that was already
 * inflated from it. Each overload without a DataBindingComponent fills in
 * DataBindingUtil.getDefaultComponent() and forwards to its partner, so every entry point ends
 * with the layout id R.layout.ly_mesure. LyMesureBindingImpl below is the subclass that finds the
 * views and passes them in.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obbebex.android.hermione.widget.CustomButton;
import com.obbebex.hermionedroid_ce.R;

/**
 * Abstract with a protected constructor, so instances come only from a subclass; callers read the
 * public view fields directly instead of looking views up by id.
 */
public abstract class LyMesureBinding extends ViewDataBinding {
  /**
   * The CustomButton fields use the app's own widget class while the rest are plain Button or
   * ImageButton; these types must agree with the casts in LyMesureBindingImpl, or building the
   * binding throws ClassCastException.
   */
  @NonNull
  public final CustomButton btnAc;

  @NonNull
  public final Button btnAngleAdd;

  @NonNull
  public final CustomButton btnBpd;

  @NonNull
  public final Button btnCircleAdd;

  @NonNull
  public final CustomButton btnCrl;

  @NonNull
  public final Button btnFetal;

  @NonNull
  public final ImageButton btnFetalClose;

  @NonNull
  public final CustomButton btnFl;

  @NonNull
  public final CustomButton btnHc;

  @NonNull
  public final CustomButton btnHeight;

  @NonNull
  public final CustomButton btnLength;

  @NonNull
  public final Button btnLineAdd;

  @NonNull
  public final Button btnLyClose;

  @NonNull
  public final CustomButton btnMheartrate;

  @NonNull
  public final CustomButton btnMlength;

  @NonNull
  public final ImageButton btnMmeasureClose;

  @NonNull
  public final CustomButton btnMtime;

  @NonNull
  public final CustomButton btnPwheartrate;

  @NonNull
  public final ImageButton btnPwmeasureClose;

  @NonNull
  public final CustomButton btnPwtime;

  @NonNull
  public final CustomButton btnPwvelocity;

  @NonNull
  public final Button btnTextAdd;

  @NonNull
  public final Button btnVolume;

  @NonNull
  public final ImageButton btnVolumeClose;

  @NonNull
  public final CustomButton btnWidth;

  @NonNull
  public final LinearLayout lyFetal;

  @NonNull
  public final LinearLayout lyMmeasure;

  @NonNull
  public final LinearLayout lyPwmeasure;

  @NonNull
  public final LinearLayout lyVolume;

  /**
   * _localFieldCount is the number of observable fields ViewDataBinding will track, and
   * LyMesureBindingImpl passes 0. The view arguments come in alphabetical order of field name, and
   * each one is stored unchanged in the field of the same name.
   */
  protected LyMesureBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, CustomButton btnAc, Button btnAngleAdd, CustomButton btnBpd,
      Button btnCircleAdd, CustomButton btnCrl, Button btnFetal, ImageButton btnFetalClose,
      CustomButton btnFl, CustomButton btnHc, CustomButton btnHeight, CustomButton btnLength,
      Button btnLineAdd, Button btnLyClose, CustomButton btnMheartrate, CustomButton btnMlength,
      ImageButton btnMmeasureClose, CustomButton btnMtime, CustomButton btnPwheartrate,
      ImageButton btnPwmeasureClose, CustomButton btnPwtime, CustomButton btnPwvelocity,
      Button btnTextAdd, Button btnVolume, ImageButton btnVolumeClose, CustomButton btnWidth,
      LinearLayout lyFetal, LinearLayout lyMmeasure, LinearLayout lyPwmeasure,
      LinearLayout lyVolume) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAc = btnAc;
    this.btnAngleAdd = btnAngleAdd;
    this.btnBpd = btnBpd;
    this.btnCircleAdd = btnCircleAdd;
    this.btnCrl = btnCrl;
    this.btnFetal = btnFetal;
    this.btnFetalClose = btnFetalClose;
    this.btnFl = btnFl;
    this.btnHc = btnHc;
    this.btnHeight = btnHeight;
    this.btnLength = btnLength;
    this.btnLineAdd = btnLineAdd;
    this.btnLyClose = btnLyClose;
    this.btnMheartrate = btnMheartrate;
    this.btnMlength = btnMlength;
    this.btnMmeasureClose = btnMmeasureClose;
    this.btnMtime = btnMtime;
    this.btnPwheartrate = btnPwheartrate;
    this.btnPwmeasureClose = btnPwmeasureClose;
    this.btnPwtime = btnPwtime;
    this.btnPwvelocity = btnPwvelocity;
    this.btnTextAdd = btnTextAdd;
    this.btnVolume = btnVolume;
    this.btnVolumeClose = btnVolumeClose;
    this.btnWidth = btnWidth;
    this.lyFetal = lyFetal;
    this.lyMmeasure = lyMmeasure;
    this.lyPwmeasure = lyPwmeasure;
    this.lyVolume = lyVolume;
  }

  /**
   * With attachToRoot true the inflated views are added to root; with false, root only supplies
   * layout parameters, as in LayoutInflater.inflate.
   */
  @NonNull
  public static LyMesureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LyMesureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // bindingComponent may be null; DataBindingUtil inflates R.layout.ly_mesure and returns the
    // binding for its root view.
    return (LyMesureBinding)DataBindingUtil.<LyMesureBinding>inflate(inflater, R.layout.ly_mesure, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LyMesureBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LyMesureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // root is null and attachToRoot is false, so nothing is attached and no parent layout
    // parameters are applied.
    return (LyMesureBinding)DataBindingUtil.<LyMesureBinding>inflate(inflater, R.layout.ly_mesure, null, false, bindingComponent);
  }

  /**
   * view must be the root of a layout inflated from ly_mesure, since the layout id decides which
   * binding is built for it.
   */
  public static LyMesureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LyMesureBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    return (LyMesureBinding)bind(bindingComponent, view, R.layout.ly_mesure);
  }
    /** Runtime 1.3.1 has no lifecycle-aware bindings; the generated overrides hand the owner on to here. */
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    }
}
