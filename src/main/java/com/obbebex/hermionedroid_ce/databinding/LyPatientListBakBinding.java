/*
 * Holds the nine views of the ly_patient_list_bak layout: two ImageButtons, four Buttons, an
 * EditText, a ListView and a TextView, all set once by the protected constructor. The inflate
 * overloads create the layout and the bind overloads wrap an existing root. Overloads without a
 * DataBindingComponent forward with the default one, and every path ends with
 * R.layout.ly_patient_list_bak. LyPatientListBakBindingImpl below supplies the views.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.hermionedroid_ce.R;

public abstract class LyPatientListBakBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnDatesort;

  @NonNull
  public final Button btnNamesort;

  @NonNull
  public final Button btnPatientAdd;

  @NonNull
  public final Button btnPedit;

  @NonNull
  public final ImageButton btnSearch;

  @NonNull
  public final EditText edtSearch;

  @NonNull
  public final ListView listPatients;

  @NonNull
  public final TextView txtNopatient;

  /**
   * Each view argument lands in the field of the same name; _localFieldCount is passed on to
   * ViewDataBinding, and LyPatientListBakBindingImpl gives 0.
   */
  protected LyPatientListBakBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageButton btnBack, Button btnDatesort, Button btnNamesort,
      Button btnPatientAdd, Button btnPedit, ImageButton btnSearch, EditText edtSearch,
      ListView listPatients, TextView txtNopatient) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnDatesort = btnDatesort;
    this.btnNamesort = btnNamesort;
    this.btnPatientAdd = btnPatientAdd;
    this.btnPedit = btnPedit;
    this.btnSearch = btnSearch;
    this.edtSearch = edtSearch;
    this.listPatients = listPatients;
    this.txtNopatient = txtNopatient;
  }

  @NonNull
  public static LyPatientListBakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with DataBindingUtil.getDefaultComponent(), which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LyPatientListBakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // attachToRoot decides whether the inflated views join root or only take its layout
    // parameters.
    return (LyPatientListBakBinding)DataBindingUtil.<LyPatientListBakBinding>inflate(inflater, R.layout.ly_patient_list_bak, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static LyPatientListBakBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LyPatientListBakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflated with no parent, so the caller must attach getRoot() itself.
    return (LyPatientListBakBinding)DataBindingUtil.<LyPatientListBakBinding>inflate(inflater, R.layout.ly_patient_list_bak, null, false, bindingComponent);
  }

  public static LyPatientListBakBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * view must be the root of a layout inflated from ly_patient_list_bak.
   */
  public static LyPatientListBakBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    return (LyPatientListBakBinding)bind(bindingComponent, view, R.layout.ly_patient_list_bak);
  }
}
