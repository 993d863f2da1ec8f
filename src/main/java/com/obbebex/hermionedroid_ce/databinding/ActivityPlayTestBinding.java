/*
 * Gives typed references to the views of the activity_play_test layout so screens can use them
 * without looking each one up by id. The abstract class is completed by a generated subclass; the
 * static inflate and bind factories go through DataBindingUtil, which creates that subclass for
 * the layout resource and returns it cast to this type. Two fields are bindings of included
 * layouts, linked as contained bindings in the constructor. Every field is final and set once, so
 * a binding instance stays tied to the single view tree it was built from.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.widget.RangeSeekBar;
import com.obbebex.hermionedroid_ce.R;

/**
 * The protected constructor means instances come from the factory methods below or from a
 * subclass.
 */
public abstract class ActivityPlayTestBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAc2;

  @NonNull
  public final ImageButton btnAngleAdd2;

  @NonNull
  public final Button btnBpd2;

  @NonNull
  public final ImageButton btnCircleAdd2;

  @NonNull
  public final Button btnCrl2;

  @NonNull
  public final Button btnCut;

  @NonNull
  public final ImageButton btnFetalClose2;

  @NonNull
  public final Button btnFl2;

  @NonNull
  public final ImageButton btnFullscr;

  @NonNull
  public final Button btnHc2;

  @NonNull
  public final Button btnHeight2;

  @NonNull
  public final Button btnLength2;

  @NonNull
  public final ImageButton btnLineAdd2;

  @NonNull
  public final ImageButton btnLive3;

  @NonNull
  public final Button btnMheartrate2;

  @NonNull
  public final Button btnMlength2;

  @NonNull
  public final Button btnMtime2;

  @NonNull
  public final Button btnPwheartrate2;

  @NonNull
  public final Button btnPwtime2;

  @NonNull
  public final Button btnPwtrash;

  @NonNull
  public final Button btnPwvelocity2;

  @NonNull
  public final ImageButton btnRecord2;

  @NonNull
  public final Button btnRewind;

  @NonNull
  public final ImageButton btnShowFetal;

  @NonNull
  public final ImageButton btnShowMesure2;

  @NonNull
  public final Button btnShowVolume;

  @NonNull
  public final ImageButton btnSnapshot2;

  @NonNull
  public final ImageButton btnTextAdd2;

  @NonNull
  public final Button btnTrash;

  @NonNull
  public final Button btnVolumeClose2;

  @NonNull
  public final Button btnWidth2;

  /**
   * Container layouts follow the buttons, typed as the exact LinearLayout, FrameLayout or
   * RelativeLayout used in the layout file.
   */
  @NonNull
  public final LinearLayout diagLy;

  @NonNull
  public final FrameLayout imageLy;

  @NonNull
  public final FrameLayout lineLy;

  @NonNull
  public final RelativeLayout lyButtonsFull;

  @NonNull
  public final LinearLayout lyClip;

  @NonNull
  public final FrameLayout lyContent;

  @NonNull
  public final LinearLayout lyCtl;

  /**
   * This is a nested binding, not a view; reach the included layout's views through its own
   * fields.
   */
  @NonNull
  public final LyDiaginfoBinding lyDiaginfo;

  @NonNull
  public final LinearLayout lyFetalButtons;

  @NonNull
  public final LinearLayout lyFetalFull;

  @NonNull
  public final LinearLayout lyFulldummy;

  @NonNull
  public final RelativeLayout lyFullscr;

  /**
   * Like lyDiaginfo, this wraps an included layout through its own binding class.
   */
  @NonNull
  public final LyLeftpanBinding lyLeftpan;

  @NonNull
  public final LinearLayout lyMain;

  @NonNull
  public final LinearLayout lyMesureButtons;

  @NonNull
  public final LinearLayout lyMesureFull;

  @NonNull
  public final LinearLayout lyMmeasureFull;

  /**
   * Typed as plain View, so only View members are available without a cast.
   */
  @NonNull
  public final View lyMorepan;

  @NonNull
  public final LinearLayout lyPan;

  @NonNull
  public final LinearLayout lyProgress;

  @NonNull
  public final FrameLayout lyPwdraw;

  @NonNull
  public final LinearLayout lyPwmeasureFull;

  @NonNull
  public final LinearLayout lyVolumeButtons;

  @NonNull
  public final LinearLayout lyVolumeFull;

  @NonNull
  public final FrameLayout scaleLy;

  /**
   * The clip range uses the project's RangeSeekBar widget, while seekRewind below is the standard
   * SeekBar.
   */
  @NonNull
  public final RangeSeekBar seekClip;

  @NonNull
  public final ImageButton seekLeft;

  @NonNull
  public final SeekBar seekRewind;

  @NonNull
  public final ImageButton seekRight;

  @NonNull
  public final LinearLayout sideRuler;

  @NonNull
  public final TextView txtSeek;

  /**
   * Arguments are positional and many share a type, so two Buttons passed in swapped order still
   * compile but wire the wrong views; the order must match the fields. _localFieldCount goes
   * unchanged to ViewDataBinding.
   */
  protected ActivityPlayTestBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button btnAc2, ImageButton btnAngleAdd2, Button btnBpd2,
      ImageButton btnCircleAdd2, Button btnCrl2, Button btnCut, ImageButton btnFetalClose2,
      Button btnFl2, ImageButton btnFullscr, Button btnHc2, Button btnHeight2, Button btnLength2,
      ImageButton btnLineAdd2, ImageButton btnLive3, Button btnMheartrate2, Button btnMlength2,
      Button btnMtime2, Button btnPwheartrate2, Button btnPwtime2, Button btnPwtrash,
      Button btnPwvelocity2, ImageButton btnRecord2, Button btnRewind, ImageButton btnShowFetal,
      ImageButton btnShowMesure2, Button btnShowVolume, ImageButton btnSnapshot2,
      ImageButton btnTextAdd2, Button btnTrash, Button btnVolumeClose2, Button btnWidth2,
      LinearLayout diagLy, FrameLayout imageLy, FrameLayout lineLy, RelativeLayout lyButtonsFull,
      LinearLayout lyClip, FrameLayout lyContent, LinearLayout lyCtl, LyDiaginfoBinding lyDiaginfo,
      LinearLayout lyFetalButtons, LinearLayout lyFetalFull, LinearLayout lyFulldummy,
      RelativeLayout lyFullscr, LyLeftpanBinding lyLeftpan, LinearLayout lyMain,
      LinearLayout lyMesureButtons, LinearLayout lyMesureFull, LinearLayout lyMmeasureFull,
      View lyMorepan, LinearLayout lyPan, LinearLayout lyProgress, FrameLayout lyPwdraw,
      LinearLayout lyPwmeasureFull, LinearLayout lyVolumeButtons, LinearLayout lyVolumeFull,
      FrameLayout scaleLy, RangeSeekBar seekClip, ImageButton seekLeft, SeekBar seekRewind,
      ImageButton seekRight, LinearLayout sideRuler, TextView txtSeek) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAc2 = btnAc2;
    this.btnAngleAdd2 = btnAngleAdd2;
    this.btnBpd2 = btnBpd2;
    this.btnCircleAdd2 = btnCircleAdd2;
    this.btnCrl2 = btnCrl2;
    this.btnCut = btnCut;
    this.btnFetalClose2 = btnFetalClose2;
    this.btnFl2 = btnFl2;
    this.btnFullscr = btnFullscr;
    this.btnHc2 = btnHc2;
    this.btnHeight2 = btnHeight2;
    this.btnLength2 = btnLength2;
    this.btnLineAdd2 = btnLineAdd2;
    this.btnLive3 = btnLive3;
    this.btnMheartrate2 = btnMheartrate2;
    this.btnMlength2 = btnMlength2;
    this.btnMtime2 = btnMtime2;
    this.btnPwheartrate2 = btnPwheartrate2;
    this.btnPwtime2 = btnPwtime2;
    this.btnPwtrash = btnPwtrash;
    this.btnPwvelocity2 = btnPwvelocity2;
    this.btnRecord2 = btnRecord2;
    this.btnRewind = btnRewind;
    this.btnShowFetal = btnShowFetal;
    this.btnShowMesure2 = btnShowMesure2;
    this.btnShowVolume = btnShowVolume;
    this.btnSnapshot2 = btnSnapshot2;
    this.btnTextAdd2 = btnTextAdd2;
    this.btnTrash = btnTrash;
    this.btnVolumeClose2 = btnVolumeClose2;
    this.btnWidth2 = btnWidth2;
    this.diagLy = diagLy;
    this.imageLy = imageLy;
    this.lineLy = lineLy;
    this.lyButtonsFull = lyButtonsFull;
    this.lyClip = lyClip;
    this.lyContent = lyContent;
    this.lyCtl = lyCtl;
    this.lyDiaginfo = lyDiaginfo;
    // Each included binding is linked right after its field is assigned, so it counts as part of
    // this binding's updates.
    setContainedBinding(this.lyDiaginfo);
    this.lyFetalButtons = lyFetalButtons;
    this.lyFetalFull = lyFetalFull;
    this.lyFulldummy = lyFulldummy;
    this.lyFullscr = lyFullscr;
    this.lyLeftpan = lyLeftpan;
    setContainedBinding(this.lyLeftpan);
    this.lyMain = lyMain;
    this.lyMesureButtons = lyMesureButtons;
    this.lyMesureFull = lyMesureFull;
    this.lyMmeasureFull = lyMmeasureFull;
    this.lyMorepan = lyMorepan;
    this.lyPan = lyPan;
    this.lyProgress = lyProgress;
    this.lyPwdraw = lyPwdraw;
    this.lyPwmeasureFull = lyPwmeasureFull;
    this.lyVolumeButtons = lyVolumeButtons;
    this.lyVolumeFull = lyVolumeFull;
    this.scaleLy = scaleLy;
    this.seekClip = seekClip;
    this.seekLeft = seekLeft;
    this.seekRewind = seekRewind;
    this.seekRight = seekRight;
    this.sideRuler = sideRuler;
    this.txtSeek = txtSeek;
  }

  @NonNull
  public static ActivityPlayTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent from DataBindingUtil, then delegates to the
    // four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPlayTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // The layout id picks which binding DataBindingUtil builds, and the cast depends on that
    // binding being a subclass of this type. With attachToRoot false, root only supplies layout
    // params and the view is not added to it.
    return (ActivityPlayTestBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_play_test, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPlayTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component for the parentless case.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityPlayTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // With a null root and attachToRoot false, the returned view has no parent and no layout
    // params from one; the caller must attach it.
    return (ActivityPlayTestBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_play_test, null, false, component);
  }

  public static ActivityPlayTestBinding bind(@NonNull View view) {
    // For a view tree already inflated elsewhere, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPlayTestBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The view must be the root of an activity_play_test tree, since the layout id passed here
    // tells the library which binding to produce for it.
    return (ActivityPlayTestBinding)bind(component, view, R.layout.activity_play_test);
  }
    /** Runtime 1.3.1 has no lifecycle-aware bindings; the generated overrides hand the owner on to here. */
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    }
}
