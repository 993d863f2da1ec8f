/*
 * Concrete binding for ly_tgc with no variables and no observed fields. mapBindings walks the root
 * view and fills a 20-slot array: slot 0 holds the root LinearLayout, and slots 1 to 19 hold the
 * views numbered in sViewsWithIds. The private constructor casts those slots into the superclass
 * fields. mDirtyFlags is read and written under the instance lock and marks a pending rebind,
 * which invalidateAll sets and executeBindings clears without touching any view.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.obbebex.hermionedroid_ce.R;

public class LyTgcBindingImpl extends LyTgcBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Numbers run through each set in turn (left button, SeekBar, right button, TextView), so
        // set 2 uses slots 6 to 9. The ly_tgc container is slot 1, and the auto-gain views are
        // slots 18 and 19.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ly_tgc, 1);
        sViewsWithIds.put(R.id.tgc1_left, 2);
        sViewsWithIds.put(R.id.seek_1, 3);
        sViewsWithIds.put(R.id.tgc1_right, 4);
        sViewsWithIds.put(R.id.txt_sec1, 5);
        sViewsWithIds.put(R.id.tgc2_left, 6);
        sViewsWithIds.put(R.id.seek_2, 7);
        sViewsWithIds.put(R.id.tgc2_right, 8);
        sViewsWithIds.put(R.id.txt_sec2, 9);
        sViewsWithIds.put(R.id.tgc3_left, 10);
        sViewsWithIds.put(R.id.seek_3, 11);
        sViewsWithIds.put(R.id.tgc3_right, 12);
        sViewsWithIds.put(R.id.txt_sec3, 13);
        sViewsWithIds.put(R.id.tgc4_left, 14);
        sViewsWithIds.put(R.id.seek_4, 15);
        sViewsWithIds.put(R.id.tgc4_right, 16);
        sViewsWithIds.put(R.id.txt_sec4, 17);
        sViewsWithIds.put(R.id.ly_autogain, 18);
        sViewsWithIds.put(R.id.btn_autogain, 19);
    }
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public LyTgcBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 20 is the nineteen numbered views plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private LyTgcBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. For example,
        // btnAutogain comes first from slot 19, and seek1 reads slot 3 because R.id.seek_1 was
        // given 3 above.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[19]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.SeekBar) bindings[3]
            , (android.widget.SeekBar) bindings[7]
            , (android.widget.SeekBar) bindings[11]
            , (android.widget.SeekBar) bindings[15]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.ImageButton) bindings[16]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[17]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind, so hasPendingBindings reports
        // true until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId and keeps nothing from the value.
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
            mDirtyFlags = 0;
        }
    }
}
