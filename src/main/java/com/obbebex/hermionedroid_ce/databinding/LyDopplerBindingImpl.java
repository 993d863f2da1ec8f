/*
 * Concrete binding for ly_doppler. A static table maps each view id to a slot, mapBindings fills a
 * 31-slot array from the inflated tree, and the constructor hands those slots to the parent in its
 * field order. The layout has no variables or observed fields, so the dirty flag only records that
 * a rebind was requested. executeBindings clears that flag and writes nothing to the views. The
 * constructor ends with invalidateAll, so a new instance reports pending bindings until its first
 * execution.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.obbebex.hermionedroid_ce.R;

public class LyDopplerBindingImpl extends LyDopplerBinding  {

    /**
     * Null because this layout resolves no include tags, so no nested bindings are created.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps R.id values to slots 1 through 30 of the bindings array; slot 0 is left for the
        // root LinearLayout. For example R.id.bth_left goes to slot 17, which the constructor
        // casts to the ImageButton stored as bthLeft.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.chk_dopplerOn, 1);
        sViewsWithIds.put(R.id.swch_invert, 2);
        sViewsWithIds.put(R.id.btn_doppreset, 3);
        sViewsWithIds.put(R.id.btn_stleft, 4);
        sViewsWithIds.put(R.id.btn_stcenter, 5);
        sViewsWithIds.put(R.id.btn_stright, 6);
        sViewsWithIds.put(R.id.btn_roinorm, 7);
        sViewsWithIds.put(R.id.btn_roilarge, 8);
        sViewsWithIds.put(R.id.btn_slow, 9);
        sViewsWithIds.put(R.id.btn_medium, 10);
        sViewsWithIds.put(R.id.btn_fast, 11);
        sViewsWithIds.put(R.id.txt_cprf, 12);
        sViewsWithIds.put(R.id.seek_cprf, 13);
        sViewsWithIds.put(R.id.txt_bprf, 14);
        sViewsWithIds.put(R.id.seek_bprf, 15);
        sViewsWithIds.put(R.id.txt_bth, 16);
        sViewsWithIds.put(R.id.bth_left, 17);
        sViewsWithIds.put(R.id.seek_bth, 18);
        sViewsWithIds.put(R.id.bth_right, 19);
        sViewsWithIds.put(R.id.txt_cgain, 20);
        sViewsWithIds.put(R.id.cgain_left, 21);
        sViewsWithIds.put(R.id.seek_cgain, 22);
        sViewsWithIds.put(R.id.cgain_right, 23);
        sViewsWithIds.put(R.id.txt_cth, 24);
        sViewsWithIds.put(R.id.cth_left, 25);
        sViewsWithIds.put(R.id.seek_cth, 26);
        sViewsWithIds.put(R.id.cth_right, 27);
        sViewsWithIds.put(R.id.txt_dpprf, 28);
        sViewsWithIds.put(R.id.seek_dpprf, 29);
        sViewsWithIds.put(R.id.btn_ly_close, 30);
    }
    /**
     * Bit set of pending work; it starts as all ones (-1L), and the constructor's invalidateAll
     * replaces it with 0x1L.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public LyDopplerBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 is the size of the bindings array: the root at slot 0 plus the 30 id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private LyDopplerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 0 because nothing in this layout is observed. The casts reorder slots
        // into the superclass parameter order, so bindings[17] goes first, as bthLeft.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[17]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[30]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageButton) bindings[21]
            , (android.widget.ImageButton) bindings[23]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.ImageButton) bindings[25]
            , (android.widget.ImageButton) bindings[27]
            , (android.widget.SeekBar) bindings[15]
            , (android.widget.SeekBar) bindings[18]
            , (android.widget.SeekBar) bindings[22]
            , (android.widget.SeekBar) bindings[13]
            , (android.widget.SeekBar) bindings[26]
            , (android.widget.SeekBar) bindings[29]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[28]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root LinearLayout's tag once mapBindings has located it. setRootTag then ties
        // this binding to the root view, so a later lookup on that view returns this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only bit this binding sets. requestRebind schedules executeBindings
                // for later instead of running it now.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction or any invalidateAll until executeBindings zeroes the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is stored: the id and value are ignored, and true is returned for every id.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags under the same lock that invalidateAll uses, so a request
        // made during this run sets the flag again rather than being lost. No view is written in
        // this method.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
