/*
 * Gives typed access to the views of the ly_tgc layout. These are four numbered sets, each made of
 * a SeekBar, a left and a right ImageButton and a TextView, along with the LinearLayout named
 * lyTgc and an auto-gain Button with its RelativeLayout. The inflate overloads create the tree
 * through DataBindingUtil with layout ly_tgc, and the bind overloads wrap a tree that is already
 * inflated. Overloads that take no component pass DataBindingUtil's default. A concrete subclass
 * locates the nineteen views and passes them to the protected constructor, which stores each one
 * in a final field. The body of setLifecycleOwner is empty.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.hermionedroid_ce.R;

public abstract class LyTgcBinding extends ViewDataBinding {
    @NonNull
    public final Button btnAutogain;
    @NonNull
    public final RelativeLayout lyAutogain;
    @NonNull
    public final LinearLayout lyTgc;
    @NonNull
    public final SeekBar seek1;
    @NonNull
    public final SeekBar seek2;
    @NonNull
    public final SeekBar seek3;
    @NonNull
    public final SeekBar seek4;
    @NonNull
    public final ImageButton tgc1Left;
    @NonNull
    public final ImageButton tgc1Right;
    @NonNull
    public final ImageButton tgc2Left;
    @NonNull
    public final ImageButton tgc2Right;
    @NonNull
    public final ImageButton tgc3Left;
    @NonNull
    public final ImageButton tgc3Right;
    @NonNull
    public final ImageButton tgc4Left;
    @NonNull
    public final ImageButton tgc4Right;
    @NonNull
    public final TextView txtSec1;
    @NonNull
    public final TextView txtSec2;
    @NonNull
    public final TextView txtSec3;
    @NonNull
    public final TextView txtSec4;
    /**
     * Expects views in alphabetical field order, so seek1 to seek4 come before the tgc buttons and
     * the TextViews come last. A subclass must keep this order, because many neighbouring
     * parameters share a type and a swap would still compile.
     */
    protected LyTgcBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , Button btnAutogain, RelativeLayout lyAutogain, LinearLayout lyTgc, SeekBar seek1, SeekBar seek2
        , SeekBar seek3, SeekBar seek4, ImageButton tgc1Left, ImageButton tgc1Right, ImageButton tgc2Left
        , ImageButton tgc2Right, ImageButton tgc3Left, ImageButton tgc3Right, ImageButton tgc4Left, ImageButton tgc4Right
        , TextView txtSec1, TextView txtSec2, TextView txtSec3, TextView txtSec4
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnAutogain = btnAutogain;
        this.lyAutogain = lyAutogain;
        this.lyTgc = lyTgc;
        this.seek1 = seek1;
        this.seek2 = seek2;
        this.seek3 = seek3;
        this.seek4 = seek4;
        this.tgc1Left = tgc1Left;
        this.tgc1Right = tgc1Right;
        this.tgc2Left = tgc2Left;
        this.tgc2Right = tgc2Right;
        this.tgc3Left = tgc3Left;
        this.tgc3Right = tgc3Right;
        this.tgc4Left = tgc4Left;
        this.tgc4Right = tgc4Right;
        this.txtSec1 = txtSec1;
        this.txtSec2 = txtSec2;
        this.txtSec3 = txtSec3;
        this.txtSec4 = txtSec4;
    }

    @NonNull
    public static LyTgcBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyTgcBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // A null parent with attachToRoot false returns the tree unattached, so the caller must
        // add getRoot() to a container.
        return DataBindingUtil.<LyTgcBinding>inflate(inflater, R.layout.ly_tgc, null, false, component);
    }

    @NonNull
    public static LyTgcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LyTgcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // Forwards root and attachToRoot unchanged, so passing true adds the inflated tree to
        // root.
        return DataBindingUtil.<LyTgcBinding>inflate(inflater, R.layout.ly_tgc, root, attachToRoot, component);
    }

    public static LyTgcBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LyTgcBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Hands the ly_tgc id to ViewDataBinding.bind and casts the returned binding to this type.
        return (LyTgcBinding)bind(component, view, R.layout.ly_tgc);
    }
    /** Runtime 1.3.1 has no lifecycle-aware bindings; the generated overrides hand the owner on to here. */
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
    }
}
