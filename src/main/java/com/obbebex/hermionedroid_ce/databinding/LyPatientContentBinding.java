/*
 * Exposes the fourteen views of the ly_patient_content layout as final fields: two ImageButtons,
 * an ImageView, two LinearLayouts, a plain View and eight TextViews. inflate creates the layout
 * and bind wraps one that was already inflated. Each overload without a DataBindingComponent
 * forwards with DataBindingUtil.getDefaultComponent(), so every path ends with
 * R.layout.ly_patient_content. LyPatientContentBindingImpl below fills the fields.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbebex.hermionedroid_ce.R;

public abstract class LyPatientContentBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnProfile;

  @NonNull
  public final ImageButton btnScan;

  @NonNull
  public final ImageView imgProfile;

  @NonNull
  public final LinearLayout lyContent;

  @NonNull
  public final LinearLayout lyEdd;

  /**
   * Typed only as View, unlike the other fields, so using it as anything more specific needs a
   * cast by the caller.
   */
  @NonNull
  public final View lyStudylist;

  @NonNull
  public final TextView txtAge;

  @NonNull
  public final TextView txtEdd;

  @NonNull
  public final TextView txtEditmode;

  @NonNull
  public final TextView txtLmp;

  @NonNull
  public final TextView txtNostudy;

  @NonNull
  public final TextView txtPid;

  @NonNull
  public final TextView txtPname;

  @NonNull
  public final TextView txtSex;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of tracked observable fields. Each view
   * argument is stored unchanged in the field of the same name, in alphabetical order.
   */
  protected LyPatientContentBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageButton btnProfile, ImageButton btnScan, ImageView imgProfile,
      LinearLayout lyContent, LinearLayout lyEdd, View lyStudylist, TextView txtAge, TextView txtEdd,
      TextView txtEditmode, TextView txtLmp, TextView txtNostudy, TextView txtPid, TextView txtPname,
      TextView txtSex) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnProfile = btnProfile;
    this.btnScan = btnScan;
    this.imgProfile = imgProfile;
    this.lyContent = lyContent;
    this.lyEdd = lyEdd;
    this.lyStudylist = lyStudylist;
    this.txtAge = txtAge;
    this.txtEdd = txtEdd;
    this.txtEditmode = txtEditmode;
    this.txtLmp = txtLmp;
    this.txtNostudy = txtNostudy;
    this.txtPid = txtPid;
    this.txtPname = txtPname;
    this.txtSex = txtSex;
  }

  @NonNull
  public static LyPatientContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component, which may be null, and forwards to the full overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LyPatientContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates R.layout.ly_patient_content under root, attaching it only if attachToRoot is true,
    // and returns the binding for the new views.
    return (LyPatientContentBinding)DataBindingUtil.<LyPatientContentBinding>inflate(inflater, R.layout.ly_patient_content, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LyPatientContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LyPatientContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // root is null and attachToRoot is false, so the caller places getRoot() in a hierarchy
    // itself.
    return (LyPatientContentBinding)DataBindingUtil.<LyPatientContentBinding>inflate(inflater, R.layout.ly_patient_content, null, false, bindingComponent);
  }

  public static LyPatientContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static LyPatientContentBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // view must be the root of a layout inflated from ly_patient_content.
    return (LyPatientContentBinding)bind(bindingComponent, view, R.layout.ly_patient_content);
  }
}
