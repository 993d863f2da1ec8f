/*
 * Holds the six buttons of the ly_buttons layout as public final fields, set once by the protected
 * constructor. Static inflate and bind methods return a concrete binding for R.layout.ly_buttons
 * through DataBindingUtil. The shorter inflate overloads fill in no parent, no attachment or the
 * default component and delegate down to the four-argument form.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class LyButtonsBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.ImageButton btnClear;
    @NonNull
    public final android.widget.Button btnPreset;
    @NonNull
    public final android.widget.Button btnRawrecord;
    @NonNull
    public final android.widget.ImageButton btnRecord;
    @NonNull
    public final android.widget.ImageButton btnShowMesure;
    @NonNull
    public final android.widget.ImageButton btnSnapshot;

    /**
     * Buttons follow the local field count in alphabetical field order and are stored exactly as
     * passed.
     */
    protected LyButtonsBinding(android.databinding.DataBindingComponent _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ImageButton btnClear
        , android.widget.Button btnPreset
        , android.widget.Button btnRawrecord
        , android.widget.ImageButton btnRecord
        , android.widget.ImageButton btnShowMesure
        , android.widget.ImageButton btnSnapshot
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnClear = btnClear;
        this.btnPreset = btnPreset;
        this.btnRawrecord = btnRawrecord;
        this.btnRecord = btnRecord;
        this.btnShowMesure = btnShowMesure;
        this.btnSnapshot = btnSnapshot;
    }
    @NonNull
    public static LyButtonsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Chains to the four-argument form with a null parent and attachToRoot false.
     */
    @NonNull
    public static LyButtonsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return inflate(inflater, null, false, bindingComponent);
    }
    @NonNull
    public static LyButtonsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Every inflate overload ends here; the binding for ly_buttons is returned as this type.
     */
    @NonNull
    public static LyButtonsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<LyButtonsBinding>inflate(inflater, com.obbebex.hermionedroid_ce.R.layout.ly_buttons, root, attachToRoot, bindingComponent);
    }
    public static LyButtonsBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * The cast assumes view was inflated from ly_buttons.
     */
    public static LyButtonsBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (LyButtonsBinding)bind(bindingComponent, view, com.obbebex.hermionedroid_ce.R.layout.ly_buttons);
    }
    /** Runtime 1.3.1 has no lifecycle-aware bindings; the generated overrides hand the owner on to here. */
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    }
}
