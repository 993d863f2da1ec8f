/*
 * Exposes the worklist screen's views as public final fields and offers static inflate and bind
 * entry points that resolve to a concrete binding for R.layout.activity_worklist. The fields are
 * set once in the protected constructor, which a subclass calls after locating the views. The
 * inflate overloads differ only in parent, attach flag and DataBindingComponent. The short forms
 * fill in the default component, and the single-argument form also uses no parent and no
 * attachment. bind attaches a binding to a view already inflated from that layout.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Callers hold this abstract type, and DataBindingUtil supplies the concrete binding chosen by
 * layout id.
 */
public abstract class ActivityWorklistBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.ImageButton btnBack;
    @NonNull
    public final android.widget.ImageButton btnReset;
    @NonNull
    public final android.widget.ImageButton btnSearch;
    @NonNull
    public final android.widget.ImageButton btnUpdate;
    @NonNull
    public final android.widget.CheckBox chkAll;
    @NonNull
    public final android.widget.CheckBox chkUs;
    @NonNull
    public final android.widget.ListView dList;
    @NonNull
    public final android.widget.EditText edtSearch;
    @NonNull
    public final android.widget.ImageView iconSearch;
    @NonNull
    public final android.widget.ImageView imgEndB;
    @NonNull
    public final android.widget.ImageView imgModalB;
    @NonNull
    public final android.widget.ImageView imgStartB;
    @NonNull
    public final android.widget.TextView labelModal;
    @NonNull
    public final android.widget.LinearLayout lyLeftinfo;
    @NonNull
    public final android.widget.TextView textView15;
    @NonNull
    public final android.widget.TextView txtEnddate;
    @NonNull
    public final android.widget.TextView txtEndlabel;
    @NonNull
    public final android.widget.TextView txtStartdate;
    @NonNull
    public final android.widget.TextView txtStartlabel;

    /**
     * _localFieldCount is how many observable fields the subclass tracks; the views follow it in
     * alphabetical field order and are stored exactly as passed.
     */
    protected ActivityWorklistBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ImageButton btnBack
        , android.widget.ImageButton btnReset
        , android.widget.ImageButton btnSearch
        , android.widget.ImageButton btnUpdate
        , android.widget.CheckBox chkAll
        , android.widget.CheckBox chkUs
        , android.widget.ListView dList
        , android.widget.EditText edtSearch
        , android.widget.ImageView iconSearch
        , android.widget.ImageView imgEndB
        , android.widget.ImageView imgModalB
        , android.widget.ImageView imgStartB
        , android.widget.TextView labelModal
        , android.widget.LinearLayout lyLeftinfo
        , android.widget.TextView textView15
        , android.widget.TextView txtEnddate
        , android.widget.TextView txtEndlabel
        , android.widget.TextView txtStartdate
        , android.widget.TextView txtStartlabel
    ) {
        // The superclass is set up first with the observed field count; the view fields are
        // assigned after it returns.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.btnReset = btnReset;
        this.btnSearch = btnSearch;
        this.btnUpdate = btnUpdate;
        this.chkAll = chkAll;
        this.chkUs = chkUs;
        this.dList = dList;
        this.edtSearch = edtSearch;
        this.iconSearch = iconSearch;
        this.imgEndB = imgEndB;
        this.imgModalB = imgModalB;
        this.imgStartB = imgStartB;
        this.labelModal = labelModal;
        this.lyLeftinfo = lyLeftinfo;
        this.textView15 = textView15;
        this.txtEnddate = txtEnddate;
        this.txtEndlabel = txtEndlabel;
        this.txtStartdate = txtStartdate;
        this.txtStartlabel = txtStartlabel;
    }

    /**
     * Uses the default binding component; with attachToRoot true the inflated tree is added to
     * root, and with false root only supplies layout parameters.
     */
    @NonNull
    public static ActivityWorklistBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil inflates activity_worklist and returns the binding for that layout, cast to
     * this type.
     */
    @NonNull
    public static ActivityWorklistBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityWorklistBinding>inflate(inflater, com.obbebex.hermionedroid_ce.R.layout.activity_worklist, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and no attachment, using the default component.
     */
    @NonNull
    public static ActivityWorklistBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Same as the four-argument form with a null root and attachToRoot false, so no parent
     * supplies layout parameters to the returned tree.
     */
    @NonNull
    public static ActivityWorklistBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityWorklistBinding>inflate(inflater, com.obbebex.hermionedroid_ce.R.layout.activity_worklist, null, false, bindingComponent);
    }
    /**
     * Binds to an existing view using the default component.
     */
    public static ActivityWorklistBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Looks up the binding by layout id; the cast assumes view was inflated from
     * activity_worklist.
     */
    public static ActivityWorklistBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (ActivityWorklistBinding)bind(bindingComponent, view, com.obbebex.hermionedroid_ce.R.layout.activity_worklist);
    }
}
