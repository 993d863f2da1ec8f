/*
 * Holds typed references to views of the ly_leftpan layout, plus four nested bindings for the
 * layouts included in it. It offers the same inflate and bind factories as LyDopplerBinding, keyed
 * on R.layout.ly_leftpan. The constructor stores each reference and registers each nested binding
 * as contained by this one. That lets LyLeftpanBindingImpl drive their invalidation, pending
 * checks and execution from the parent. setLifecycleOwner does nothing here; the subclass override
 * calls it first and then forwards the owner to the nested bindings.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbebex.hermionedroid_ce.R;

public abstract class LyLeftpanBinding extends ViewDataBinding {
    /**
     * Every field is final and set once by the constructor.
     */
    @NonNull
    public final android.widget.ImageButton btnBack;

    @NonNull
    public final android.widget.ImageButton btnLive;

    @NonNull
    public final android.widget.Button btnLive2;

    @NonNull
    public final android.widget.Button btnMenu;

    @NonNull
    public final android.widget.Button btnReady;

    /**
     * Typed only as View, like eight other fields, so callers get the base View API and must cast
     * for anything more specific.
     */
    @NonNull
    public final View flipper03;

    @NonNull
    public final android.widget.ImageView imgLogo;

    @NonNull
    public final View lyBcmenu;

    @NonNull
    public final View lyBright;

    /**
     * A nested binding rather than a view: its own fields reach the views of the included
     * ly_buttons layout, and its getRoot() is that included root.
     */
    @NonNull
    public final LyButtonsBinding lyButtons;

    @NonNull
    public final View lyClear;

    @NonNull
    public final LyDopplerBinding lyDoppler;

    @NonNull
    public final View lyDr;

    @NonNull
    public final android.widget.LinearLayout lyDummy;

    @NonNull
    public final View lyGain;

    @NonNull
    public final android.widget.LinearLayout lyLeftinfo;

    @NonNull
    public final LyMesureBinding lyMesure;

    @NonNull
    public final View lyMmode;

    @NonNull
    public final View lyMore;

    @NonNull
    public final View lyPwdoppler;

    @NonNull
    public final android.widget.FrameLayout lySimplestatus;

    @NonNull
    public final LyTgcBinding lyTgc;

    @NonNull
    public final android.widget.TextView txtModel;

    @NonNull
    public final android.widget.TextView txtTitle;

    /**
     * Parameters follow the alphabetical order of field names, with nested bindings placed in the
     * same sequence as views. The subclass must match this order exactly, because nine arguments
     * share the plain View type and a swap among them would not fail a cast.
     */
    protected LyLeftpanBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
        ImageButton btnBack, ImageButton btnLive, Button btnLive2, Button btnMenu, Button btnReady,
        View flipper03, ImageView imgLogo, View lyBcmenu, View lyBright, LyButtonsBinding lyButtons,
        View lyClear, LyDopplerBinding lyDoppler, View lyDr, LinearLayout lyDummy, View lyGain,
        LinearLayout lyLeftinfo, LyMesureBinding lyMesure, View lyMmode, View lyMore, View lyPwdoppler,
        FrameLayout lySimplestatus, LyTgcBinding lyTgc, TextView txtModel, TextView txtTitle) {
        super(bindingComponent, root, localFieldCount);
        this.btnBack = btnBack;
        this.btnLive = btnLive;
        this.btnLive2 = btnLive2;
        this.btnMenu = btnMenu;
        this.btnReady = btnReady;
        this.flipper03 = flipper03;
        this.imgLogo = imgLogo;
        this.lyBcmenu = lyBcmenu;
        this.lyBright = lyBright;
        this.lyButtons = lyButtons;
        // setContainedBinding makes this binding the container of the nested one, so a rebind the
        // child requests is routed through this parent instead of being scheduled on its own.
        setContainedBinding(this.lyButtons);
        this.lyClear = lyClear;
        this.lyDoppler = lyDoppler;
        setContainedBinding(this.lyDoppler);
        this.lyDr = lyDr;
        this.lyDummy = lyDummy;
        this.lyGain = lyGain;
        this.lyLeftinfo = lyLeftinfo;
        this.lyMesure = lyMesure;
        setContainedBinding(this.lyMesure);
        this.lyMmode = lyMmode;
        this.lyMore = lyMore;
        this.lyPwdoppler = lyPwdoppler;
        this.lySimplestatus = lySimplestatus;
        this.lyTgc = lyTgc;
        setContainedBinding(this.lyTgc);
        this.txtModel = txtModel;
        this.txtTitle = txtTitle;
    }

    /**
     * Same set of factories as LyDopplerBinding: the overloads without a component use
     * DataBindingUtil.getDefaultComponent(), and every one is tied to R.layout.ly_leftpan.
     */
    @NonNull
    public static LyLeftpanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyLeftpanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LyLeftpanBinding)DataBindingUtil.<LyLeftpanBinding>inflate(inflater, R.layout.ly_leftpan, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflated without a parent, so the caller attaches getRoot() if it is to be shown.
     */
    @NonNull
    public static LyLeftpanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyLeftpanBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable DataBindingComponent bindingComponent) {
        return (LyLeftpanBinding)DataBindingUtil.<LyLeftpanBinding>inflate(inflater, R.layout.ly_leftpan, null, false, bindingComponent);
    }

    /**
     * Wraps an ly_leftpan view tree that is already inflated; the nested bindings for its includes
     * are created during that same mapping.
     */
    public static LyLeftpanBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LyLeftpanBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (LyLeftpanBinding)bind(bindingComponent, view, R.layout.ly_leftpan);
    }
    /** Runtime 1.3.1 has no lifecycle-aware bindings; the generated overrides hand the owner on to here. */
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    }
}
