/*
 * Holds typed references to thirty views of the ly_doppler layout and offers static factories that
 * either inflate that layout or wrap a view tree already inflated from it. Every factory ends in
 * DataBindingUtil.inflate or ViewDataBinding.bind with R.layout.ly_doppler. That layout id selects
 * LyDopplerBindingImpl, which finds the views and passes them to the constructor. Callers read the
 * public fields after a factory returns. The class keeps no variables or state beyond those
 * references.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.hermionedroid_ce.R;

public abstract class LyDopplerBinding extends ViewDataBinding {
    /**
     * Each view field is final and is assigned once in the constructor, so a binding always refers
     * to the views of the one inflated layout it was built for.
     */
    @NonNull
    public final ImageButton bthLeft;

    @NonNull
    public final ImageButton bthRight;

    @NonNull
    public final Button btnDoppreset;

    @NonNull
    public final Button btnFast;

    @NonNull
    public final Button btnLyClose;

    @NonNull
    public final Button btnMedium;

    @NonNull
    public final Button btnRoilarge;

    @NonNull
    public final Button btnRoinorm;

    @NonNull
    public final Button btnSlow;

    @NonNull
    public final Button btnStcenter;

    @NonNull
    public final Button btnStleft;

    @NonNull
    public final Button btnStright;

    @NonNull
    public final ImageButton cgainLeft;

    @NonNull
    public final ImageButton cgainRight;

    @NonNull
    public final ImageButton chkDopplerOn;

    @NonNull
    public final ImageButton cthLeft;

    @NonNull
    public final ImageButton cthRight;

    @NonNull
    public final SeekBar seekBprf;

    @NonNull
    public final SeekBar seekBth;

    @NonNull
    public final SeekBar seekCgain;

    @NonNull
    public final SeekBar seekCprf;

    @NonNull
    public final SeekBar seekCth;

    @NonNull
    public final SeekBar seekDpprf;

    @NonNull
    public final Button swchInvert;

    @NonNull
    public final TextView txtBprf;

    @NonNull
    public final TextView txtBth;

    @NonNull
    public final TextView txtCgain;

    @NonNull
    public final TextView txtCprf;

    @NonNull
    public final TextView txtCth;

    @NonNull
    public final TextView txtDpprf;

    /**
     * Parameters follow the alphabetical order of the field names, not the order of the views in
     * the layout. A subclass must pass each view in exactly this position: among the eleven Button
     * arguments, two swapped views would pass the casts and end up in each other's fields.
     */
    protected LyDopplerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
        ImageButton bthLeft, ImageButton bthRight, Button btnDoppreset, Button btnFast,
        Button btnLyClose, Button btnMedium, Button btnRoilarge, Button btnRoinorm, Button btnSlow,
        Button btnStcenter, Button btnStleft, Button btnStright, ImageButton cgainLeft,
        ImageButton cgainRight, ImageButton chkDopplerOn, ImageButton cthLeft, ImageButton cthRight,
        SeekBar seekBprf, SeekBar seekBth, SeekBar seekCgain, SeekBar seekCprf, SeekBar seekCth,
        SeekBar seekDpprf, Button swchInvert, TextView txtBprf, TextView txtBth, TextView txtCgain,
        TextView txtCprf, TextView txtCth, TextView txtDpprf) {
        // localFieldCount tells the base class how many observed slots to reserve;
        // LyDopplerBindingImpl passes 0.
        super(bindingComponent, root, localFieldCount);
        this.bthLeft = bthLeft;
        this.bthRight = bthRight;
        this.btnDoppreset = btnDoppreset;
        this.btnFast = btnFast;
        this.btnLyClose = btnLyClose;
        this.btnMedium = btnMedium;
        this.btnRoilarge = btnRoilarge;
        this.btnRoinorm = btnRoinorm;
        this.btnSlow = btnSlow;
        this.btnStcenter = btnStcenter;
        this.btnStleft = btnStleft;
        this.btnStright = btnStright;
        this.cgainLeft = cgainLeft;
        this.cgainRight = cgainRight;
        this.chkDopplerOn = chkDopplerOn;
        this.cthLeft = cthLeft;
        this.cthRight = cthRight;
        this.seekBprf = seekBprf;
        this.seekBth = seekBth;
        this.seekCgain = seekCgain;
        this.seekCprf = seekCprf;
        this.seekCth = seekCth;
        this.seekDpprf = seekDpprf;
        this.swchInvert = swchInvert;
        this.txtBprf = txtBprf;
        this.txtBth = txtBth;
        this.txtCgain = txtCgain;
        this.txtCprf = txtCprf;
        this.txtCth = txtCth;
        this.txtDpprf = txtDpprf;
    }

    /**
     * Per LayoutInflater, a non-null root supplies layout params to the inflated root view even
     * when attachToRoot is false; only when attachToRoot is true is the view also added to root.
     */
    @NonNull
    public static LyDopplerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyDopplerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (LyDopplerBinding)DataBindingUtil.<LyDopplerBinding>inflate(inflater, R.layout.ly_doppler, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with no parent and without attaching, so the root gets no layout params from a
     * parent; the caller adds getRoot() to a container if it is to be shown.
     */
    @NonNull
    public static LyDopplerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyDopplerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable DataBindingComponent bindingComponent) {
        return (LyDopplerBinding)DataBindingUtil.<LyDopplerBinding>inflate(inflater, R.layout.ly_doppler, null, false, bindingComponent);
    }

    /**
     * Wraps a view already inflated from ly_doppler instead of inflating a new one; the layout id
     * R.layout.ly_doppler is what selects the class that maps that view tree into fields.
     */
    public static LyDopplerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LyDopplerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (LyDopplerBinding)bind(bindingComponent, view, R.layout.ly_doppler);
    }
    /** Runtime 1.3.1 has no lifecycle-aware bindings; the generated overrides hand the owner on to here. */
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    }
}
