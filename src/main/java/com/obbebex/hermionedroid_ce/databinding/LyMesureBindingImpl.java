/*
 * Builds the ly_mesure binding by finding the layout's views once, storing them in the parent's
 * fields and keeping a dirty-flag word that drives rebinding. The public constructor has
 * mapBindings walk the view tree into a 30-slot array, with sViewsWithIds sending each view id to
 * its slot. The private constructor then casts the slots into the parent's fields. The layout has
 * no variables or observed fields, so executeBindings only clears the flag that invalidateAll
 * sets.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.obbebex.hermionedroid_ce.R;

public class LyMesureBindingImpl extends LyMesureBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots run from 1 to 29 with no repeats, so together with slot 0 they fill the 30 entries
        // requested below; a new view needs a new slot and a larger count.
        sViewsWithIds.put(R.id.btn_line_add, 1);
        sViewsWithIds.put(R.id.btn_angle_add, 2);
        sViewsWithIds.put(R.id.btn_circle_add, 3);
        sViewsWithIds.put(R.id.btn_text_add, 4);
        sViewsWithIds.put(R.id.btn_volume, 5);
        sViewsWithIds.put(R.id.btn_fetal, 6);
        sViewsWithIds.put(R.id.ly_fetal, 7);
        sViewsWithIds.put(R.id.btn_fetal_close, 8);
        sViewsWithIds.put(R.id.btn_bpd, 9);
        sViewsWithIds.put(R.id.btn_hc, 10);
        sViewsWithIds.put(R.id.btn_fl, 11);
        sViewsWithIds.put(R.id.btn_ac, 12);
        sViewsWithIds.put(R.id.btn_crl, 13);
        sViewsWithIds.put(R.id.ly_volume, 14);
        sViewsWithIds.put(R.id.btn_volume_close, 15);
        sViewsWithIds.put(R.id.btn_width, 16);
        sViewsWithIds.put(R.id.btn_height, 17);
        sViewsWithIds.put(R.id.btn_length, 18);
        sViewsWithIds.put(R.id.ly_pwmeasure, 19);
        sViewsWithIds.put(R.id.btn_pwmeasure_close, 20);
        sViewsWithIds.put(R.id.btn_pwvelocity, 21);
        sViewsWithIds.put(R.id.btn_pwtime, 22);
        sViewsWithIds.put(R.id.btn_pwheartrate, 23);
        sViewsWithIds.put(R.id.ly_mmeasure, 24);
        sViewsWithIds.put(R.id.btn_mmeasure_close, 25);
        sViewsWithIds.put(R.id.btn_mlength, 26);
        sViewsWithIds.put(R.id.btn_mtime, 27);
        sViewsWithIds.put(R.id.btn_mheartrate, 28);
        sViewsWithIds.put(R.id.btn_ly_close, 29);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public LyMesureBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns 30 views, indexed as sViewsWithIds says.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
    }
    private LyMesureBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical field order, not slot order: btnAc takes
        // bindings[12], the slot of R.id.btn_ac, then btnAngleAdd takes bindings[2]. The leading 0
        // means no observable fields, which is why onFieldChange never acts.
        super(bindingComponent, root, 0
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[12]
            , (android.widget.Button) bindings[2]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[9]
            , (android.widget.Button) bindings[3]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[13]
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageButton) bindings[8]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[11]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[10]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[17]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[18]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[29]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[28]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[26]
            , (android.widget.ImageButton) bindings[25]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[27]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[23]
            , (android.widget.ImageButton) bindings[20]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[22]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[21]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.ImageButton) bindings[15]
            , (com.obbebex.android.hermione.widget.CustomButton) bindings[16]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[14]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag now that the view is held in mboundView0.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil.getBinding on that view returns
        // it.
        setRootTag(root);
        // Replaces the all-ones start value with 0x1 and schedules the first pass of
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings to run later rather than calling it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts, including the all-ones start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored; every id yields true.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the same lock as invalidateAll means a flag set after this read stays
            // for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
