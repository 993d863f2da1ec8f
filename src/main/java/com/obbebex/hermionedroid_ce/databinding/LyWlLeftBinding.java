/*
 * Gives typed access to six views of the ly_wl_left layout: a search icon, a search field and
 * search button, the patient list, an empty-list text and an add button. The inflate overloads
 * build the tree through DataBindingUtil with layout ly_wl_left, and the bind overloads wrap an
 * existing tree. Both use DataBindingUtil's default component when none is passed. A concrete
 * subclass finds the views and supplies them to the protected constructor, which keeps them in
 * final fields.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.hermionedroid_ce.R;

public abstract class LyWlLeftBinding extends ViewDataBinding {
    @NonNull
    public final Button btnPatientAdd;
    @NonNull
    public final ImageButton btnSearch;
    @NonNull
    public final EditText edtSearch;
    @NonNull
    public final ImageView iconSearch;
    @NonNull
    public final ListView listPatients;
    @NonNull
    public final TextView txtNopatient;
    /**
     * Views come in alphabetical field order, which differs from their slot numbers in the layout,
     * so a subclass must follow this signature.
     */
    protected LyWlLeftBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , Button btnPatientAdd, ImageButton btnSearch, EditText edtSearch, ImageView iconSearch
        , ListView listPatients, TextView txtNopatient
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnPatientAdd = btnPatientAdd;
        this.btnSearch = btnSearch;
        this.edtSearch = edtSearch;
        this.iconSearch = iconSearch;
        this.listPatients = listPatients;
        this.txtNopatient = txtNopatient;
    }

    @NonNull
    public static LyWlLeftBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyWlLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // A null parent with attachToRoot false leaves the returned tree unattached, so the caller
        // must add getRoot() to a container.
        return DataBindingUtil.<LyWlLeftBinding>inflate(inflater, R.layout.ly_wl_left, null, false, component);
    }

    @NonNull
    public static LyWlLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyWlLeftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // Forwards root and attachToRoot unchanged, so passing true adds the inflated tree to
        // root.
        return DataBindingUtil.<LyWlLeftBinding>inflate(inflater, R.layout.ly_wl_left, root, attachToRoot, component);
    }

    public static LyWlLeftBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LyWlLeftBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Passes this layout's id to ViewDataBinding.bind and casts the result to this type.
        return (LyWlLeftBinding)bind(component, view, R.layout.ly_wl_left);
    }
}
