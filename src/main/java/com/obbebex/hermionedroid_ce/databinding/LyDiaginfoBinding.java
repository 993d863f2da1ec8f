/*
 * Holds typed references to the thirty views with ids in the ly_diaginfo layout: four buttons, two
 * image views, four linear layouts, nineteen text views and one RecordProgress. Instances come
 * from the static inflate methods, which inflate ly_diaginfo through DataBindingUtil, or from
 * bind, which wraps a view already inflated from it. In both cases a subclass finds the views and
 * this class stores them. Overloads without a DataBindingComponent use DataBindingUtil's default
 * one, and setLifecycleOwner accepts an owner but does nothing with it.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The set of views and the order of fields match LyDiaginfo512Binding; only the layout resource
 * and the empty setLifecycleOwner differ.
 */
public abstract class LyDiaginfoBinding extends android.databinding.ViewDataBinding {
    @NonNull
    public final Button dBtnFetaldel;
    @NonNull
    public final Button dBtnLine1Left;
    @NonNull
    public final Button dBtnLine1Right;
    @NonNull
    public final Button dBtnVolumedel;
    @NonNull
    public final ImageView dImgBattery;
    @NonNull
    public final ImageView dImgWifi;
    @NonNull
    public final LinearLayout dLyEwf;
    @NonNull
    public final LinearLayout dLyVolume;
    @NonNull
    public final TextView dTxtAc;
    @NonNull
    public final TextView dTxtBattery;
    @NonNull
    public final TextView dTxtBpd;
    @NonNull
    public final TextView dTxtCrl;
    @NonNull
    public final TextView dTxtCurrtime;
    @NonNull
    public final TextView dTxtEwf;
    @NonNull
    public final TextView dTxtFl;
    @NonNull
    public final TextView dTxtFps;
    @NonNull
    public final TextView dTxtFreq;
    @NonNull
    public final TextView dTxtHc;
    @NonNull
    public final TextView dTxtHeight;
    @NonNull
    public final TextView dTxtLength;
    @NonNull
    public final TextView dTxtMiti;
    @NonNull
    public final TextView dTxtOrg;
    @NonNull
    public final TextView dTxtPid;
    @NonNull
    public final TextView dTxtPname;
    @NonNull
    public final TextView dTxtPreset;
    @NonNull
    public final TextView dTxtVolume;
    @NonNull
    public final TextView dTxtWidth;
    @NonNull
    public final com.obbebex.android.hermione.widget.RecordProgress dViewRecord;
    @NonNull
    public final LinearLayout lyFetalInfo;
    @NonNull
    public final LinearLayout lyVolumeInfo;
    /**
     * Stores each view as passed, in field order. The order is a contract with the subclass:
     * swapping two parameters of the same type, such as dTxtBpd and dTxtHc, still compiles but
     * puts the wrong view in each field. _localFieldCount is handed to ViewDataBinding as the
     * number of observables the subclass tracks.
     */
    protected LyDiaginfoBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        Button dBtnFetaldel, Button dBtnLine1Left, Button dBtnLine1Right, Button dBtnVolumedel, ImageView dImgBattery,
        ImageView dImgWifi, LinearLayout dLyEwf, LinearLayout dLyVolume, TextView dTxtAc,
        TextView dTxtBattery, TextView dTxtBpd, TextView dTxtCrl, TextView dTxtCurrtime,
        TextView dTxtEwf, TextView dTxtFl, TextView dTxtFps, TextView dTxtFreq,
        TextView dTxtHc, TextView dTxtHeight, TextView dTxtLength, TextView dTxtMiti,
        TextView dTxtOrg, TextView dTxtPid, TextView dTxtPname, TextView dTxtPreset,
        TextView dTxtVolume, TextView dTxtWidth,
        com.obbebex.android.hermione.widget.RecordProgress dViewRecord, LinearLayout lyFetalInfo,
        LinearLayout lyVolumeInfo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dBtnFetaldel = dBtnFetaldel;
        this.dBtnLine1Left = dBtnLine1Left;
        this.dBtnLine1Right = dBtnLine1Right;
        this.dBtnVolumedel = dBtnVolumedel;
        this.dImgBattery = dImgBattery;
        this.dImgWifi = dImgWifi;
        this.dLyEwf = dLyEwf;
        this.dLyVolume = dLyVolume;
        this.dTxtAc = dTxtAc;
        this.dTxtBattery = dTxtBattery;
        this.dTxtBpd = dTxtBpd;
        this.dTxtCrl = dTxtCrl;
        this.dTxtCurrtime = dTxtCurrtime;
        this.dTxtEwf = dTxtEwf;
        this.dTxtFl = dTxtFl;
        this.dTxtFps = dTxtFps;
        this.dTxtFreq = dTxtFreq;
        this.dTxtHc = dTxtHc;
        this.dTxtHeight = dTxtHeight;
        this.dTxtLength = dTxtLength;
        this.dTxtMiti = dTxtMiti;
        this.dTxtOrg = dTxtOrg;
        this.dTxtPid = dTxtPid;
        this.dTxtPname = dTxtPname;
        this.dTxtPreset = dTxtPreset;
        this.dTxtVolume = dTxtVolume;
        this.dTxtWidth = dTxtWidth;
        this.dViewRecord = dViewRecord;
        this.lyFetalInfo = lyFetalInfo;
        this.lyVolumeInfo = lyVolumeInfo;
    }
    @NonNull
    public static LyDiaginfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LyDiaginfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Follows LayoutInflater.inflate: when attachToRoot is false, root, if given, only lends
        // layout parameters and the view stays detached.
        return android.databinding.DataBindingUtil.<LyDiaginfoBinding>inflate(inflater, com.obbebex.hermionedroid_ce.R.layout.ly_diaginfo, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LyDiaginfoBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Delegates with the default component to the overload below, which inflates without a
        // parent.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LyDiaginfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so the caller must place getRoot() in a view
        // hierarchy.
        return android.databinding.DataBindingUtil.<LyDiaginfoBinding>inflate(inflater, com.obbebex.hermionedroid_ce.R.layout.ly_diaginfo, null, false, bindingComponent);
    }
    public static LyDiaginfoBinding bind(@NonNull View view) {
        // Wraps an existing ly_diaginfo root view, using the default component.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static LyDiaginfoBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast narrows the base ViewDataBinding that bind returns; the layout id selects which
        // binding is created for the view.
        return (LyDiaginfoBinding)bind(bindingComponent, view, com.obbebex.hermionedroid_ce.R.layout.ly_diaginfo);
    }
    /** Runtime 1.3.1 has no lifecycle-aware bindings; the generated overrides hand the owner on to here. */
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    }
}
