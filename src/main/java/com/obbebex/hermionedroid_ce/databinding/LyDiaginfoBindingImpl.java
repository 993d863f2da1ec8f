/*
 * Creates the ly_diaginfo binding by collecting every view that has an id in one pass over the
 * inflated hierarchy and passing them to the abstract parent. A static table gives each view id a
 * slot from 1 to 30 in the array that mapBindings fills, with slot 0 as the root LinearLayout. The
 * private constructor then reads the slots back in the order of the parent's parameters. With no
 * variables and no observed fields, a rebind only moves a dirty flag: invalidateAll raises it,
 * executeBindings clears it and hasPendingBindings reports it.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Apart from its own name and its parent's, the code matches LyDiaginfo512BindingImpl line for
 * line.
 */
public class LyDiaginfoBindingImpl extends LyDiaginfoBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Keyed by R.id and valued by slot index. It is built once when the class loads and shared by
     * every instance.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 30 each appear once; slot 0 is kept for the root, hence the count of 31
        // passed to mapBindings.
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_pname, 1);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_pid, 2);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_img_wifi, 3);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_img_battery, 4);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_battery, 5);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_view_record, 6);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_btn_line1_left, 7);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.ly_fetal_info, 8);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_bpd, 9);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_hc, 10);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_fl, 11);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_ac, 12);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_crl, 13);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_ly_ewf, 14);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_ewf, 15);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_btn_fetaldel, 16);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.ly_volume_info, 17);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_width, 18);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_height, 19);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_length, 20);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_ly_volume, 21);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_volume, 22);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_btn_volumedel, 23);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_currtime, 24);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_org, 25);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_miti, 26);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_preset, 27);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_fps, 28);
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_txt_freq, 29);
        // A new view needs an entry here, a larger slot count in the public constructor and a cast
        // at the right position in the private one.
        sViewsWithIds.put(com.obbebex.hermionedroid_ce.R.id.d_btn_line1_right, 30);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public LyDiaginfoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One traversal of root fills a 31-entry array, with each view at the slot its id maps to.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private LyDiaginfoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are no observables, so the local field count is 0. Arguments follow the order of
        // the parent's parameters: dBtnLine1Right is third and reads slot 30, from
        // d_btn_line1_right, while dTxtPname, further down, reads slot 1.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[30]
            , (android.widget.Button) bindings[23]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[18]
            , (com.obbebex.android.hermione.widget.RecordProgress) bindings[6]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[17]
            );
        // Slot 0 has no id in the table; it is the root view itself.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag. setRootTag then stores this binding on the root, where
        // DataBindingUtil.getBinding looks for it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves a rebind pending, so hasPendingBindings is true as soon as the constructor
        // returns.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Uses the same monitor as executeBindings, so setting and clearing the flag cannot
        // interleave.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Runs after the lock is released and only schedules executeBindings.
        requestRebind();
    }

    /**
     * A nonzero flag means a rebind is pending: 0x1 after invalidateAll gives true, and 0 after
     * executeBindings gives false.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * There are no variables: the arguments are ignored and true is returned for every id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No observables were registered, so no change can arrive; false requests no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Reads and zeroes the flags in one locked step. Nothing is bound to an expression, so the
     * copied value goes unused and no view is updated.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The field below starts with every bit set; the constructor's invalidateAll lowers it
            // to 0x1.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
