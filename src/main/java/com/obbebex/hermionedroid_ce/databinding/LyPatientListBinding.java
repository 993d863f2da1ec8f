/*
 * Gives typed access to the nine views of the ly_patient_list layout: a back button, sort and edit
 * buttons, a search field and search button, the patient list, an empty-list text and an add
 * button. The static inflate overloads build the view tree through DataBindingUtil, and the bind
 * overloads wrap a tree that is already inflated. Each overload that takes no component falls back
 * to DataBindingUtil's default component. A concrete subclass finds the views and hands them to
 * the protected constructor, which stores them in final fields that do not change afterwards.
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

public abstract class LyPatientListBinding extends ViewDataBinding {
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
     * Views arrive in alphabetical field order, not layout order, so a subclass must pass each one
     * in the matching position; several neighbouring parameters share the type Button, so a
     * swapped pair would still compile.
     */
    protected LyPatientListBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , ImageButton btnBack, Button btnDatesort, Button btnNamesort, Button btnPatientAdd, Button btnPedit
        , ImageButton btnSearch, EditText edtSearch, ListView listPatients, TextView txtNopatient
    ) {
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
    public static LyPatientListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyPatientListBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // With a null parent and attachToRoot false, the new tree is returned detached, so the
        // caller must add getRoot() to a container itself.
        return DataBindingUtil.<LyPatientListBinding>inflate(inflater, R.layout.ly_patient_list, null, false, component);
    }

    @NonNull
    public static LyPatientListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyPatientListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // Forwards root and attachToRoot unchanged, so passing true adds the inflated tree to
        // root.
        return DataBindingUtil.<LyPatientListBinding>inflate(inflater, R.layout.ly_patient_list, root, attachToRoot, component);
    }

    public static LyPatientListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LyPatientListBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Hands this layout's id to ViewDataBinding.bind and casts the returned binding to this
        // type.
        return (LyPatientListBinding)bind(component, view, R.layout.ly_patient_list);
    }
}
