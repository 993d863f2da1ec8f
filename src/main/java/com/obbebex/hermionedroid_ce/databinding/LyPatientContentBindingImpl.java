/*
 * Builds the ly_patient_content binding. mapBindings walks the root into 16 slots, with
 * sViewsWithIds sending each listed view id to a slot from 2 to 15, and the private constructor
 * casts those slots into the parent's fields. Slots 0 and 1 hold two LinearLayouts that are not
 * listed, and these are kept privately as mboundView0 and mboundView1. With no variables or
 * observed fields, the binding work is limited to a dirty flag that invalidateAll sets and
 * executeBindings clears.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.obbebex.hermionedroid_ce.R;

public class LyPatientContentBindingImpl extends LyPatientContentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ly_studylist, 2);
        sViewsWithIds.put(R.id.ly_content, 3);
        sViewsWithIds.put(R.id.img_profile, 4);
        sViewsWithIds.put(R.id.txt_pname, 5);
        sViewsWithIds.put(R.id.txt_pid, 6);
        sViewsWithIds.put(R.id.txt_sex, 7);
        sViewsWithIds.put(R.id.txt_age, 8);
        sViewsWithIds.put(R.id.ly_edd, 9);
        sViewsWithIds.put(R.id.txt_lmp, 10);
        sViewsWithIds.put(R.id.txt_edd, 11);
        sViewsWithIds.put(R.id.btn_profile, 12);
        sViewsWithIds.put(R.id.btn_scan, 13);
        sViewsWithIds.put(R.id.txt_editmode, 14);
        sViewsWithIds.put(R.id.txt_nostudy, 15);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public LyPatientContentBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the slot count, covering indexes 0 to 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private LyPatientContentBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical field order: btnProfile takes bindings[12],
        // the slot of R.id.btn_profile, and lyStudylist takes slot 2 as a plain View. The 0 means
        // no observable fields.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.ImageButton) bindings[13]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[9]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        // Both private LinearLayouts have their tags cleared once they are held.
        this.mboundView1.setTag(null);
        // Stores this binding on the root view for DataBindingUtil.getBinding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this binding sets; requestRebind then schedules
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value, including the all-ones start value, means bindings are pending.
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
            // Read and cleared under the lock that invalidateAll uses, so a flag set after the
            // read waits for the next pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
