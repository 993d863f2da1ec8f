/*
 * Concrete binding for ly_leftpan. Static tables describe four include tags and twenty views with
 * ids, mapBindings fills a 34-slot array from the inflated tree, and the constructor passes those
 * slots to the parent in its field order. The slots passed on include the nested bindings built
 * for the includes. Pending work is a bit set: one bit per nested binding for changes it reports,
 * plus 0x10 for a full invalidation. Invalidation, dirty checks, the lifecycle owner and execution
 * are each passed on to all four nested bindings.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.obbebex.hermionedroid_ce.R;

public class LyLeftpanBindingImpl extends LyLeftpanBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 34 slots: the root at 0, container LinearLayouts at 1 to 9, views with ids at 10 to 18
        // and 23 to 33, and nested bindings at 19 to 22.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(34);
        // Read as: inside the view at slot 9, the include named ly_buttons becomes a binding for
        // R.layout.ly_buttons stored at slot 22. The next three calls do the same for slot 8 to
        // 21, 5 to 19 and 6 to 20.
        sIncludes.setIncludes(9, 
            new String[] {"ly_buttons"},
            new int[] {22},
            new int[] {R.layout.ly_buttons});
        sIncludes.setIncludes(8, 
            new String[] {"ly_mesure"},
            new int[] {21},
            new int[] {R.layout.ly_mesure});
        sIncludes.setIncludes(5, 
            new String[] {"ly_tgc"},
            new int[] {19},
            new int[] {R.layout.ly_tgc});
        sIncludes.setIncludes(6, 
            new String[] {"ly_doppler"},
            new int[] {20},
            new int[] {R.layout.ly_doppler});
        // Ids map to slots 10 to 18 and 23 to 33, leaving 19 to 22 for the nested bindings. For
        // example, R.id.btn_back goes to slot 26, the ImageButton passed first to the parent as
        // btnBack.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ly_bcmenu, 10);
        sViewsWithIds.put(R.id.ly_bright, 11);
        sViewsWithIds.put(R.id.ly_gain, 12);
        sViewsWithIds.put(R.id.ly_dr, 13);
        sViewsWithIds.put(R.id.ly_pwdoppler, 14);
        sViewsWithIds.put(R.id.ly_mmode, 15);
        sViewsWithIds.put(R.id.ly_more, 16);
        sViewsWithIds.put(R.id.ly_clear, 17);
        sViewsWithIds.put(R.id.flipper_03, 18);
        sViewsWithIds.put(R.id.ly_simplestatus, 23);
        sViewsWithIds.put(R.id.ly_leftinfo, 24);
        sViewsWithIds.put(R.id.txt_model, 25);
        sViewsWithIds.put(R.id.btn_back, 26);
        sViewsWithIds.put(R.id.img_logo, 27);
        sViewsWithIds.put(R.id.txt_title, 28);
        sViewsWithIds.put(R.id.btn_menu, 29);
        sViewsWithIds.put(R.id.ly_dummy, 30);
        sViewsWithIds.put(R.id.btn_live2, 31);
        sViewsWithIds.put(R.id.btn_live, 32);
        sViewsWithIds.put(R.id.btn_ready, 33);
    }
    /**
     * Bits 0x1, 0x2, 0x4 and 0x8 mark changes reported by lyMesure, lyDoppler, lyTgc and
     * lyButtons; 0x10 marks a full invalidation. The -1L start value is replaced by 0x10L in the
     * constructor.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.LinearLayout mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    @NonNull
    private final android.widget.LinearLayout mboundView6;
    @NonNull
    private final android.widget.LinearLayout mboundView7;
    @NonNull
    private final android.widget.LinearLayout mboundView8;
    @NonNull
    private final android.widget.LinearLayout mboundView9;

    public LyLeftpanBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 34 must equal the IncludedLayouts size so that every slot from 0 to 33 exists.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private LyLeftpanBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 4 reserves one observed slot per nested binding, numbered as
        // onFieldChange reads them: 0 lyMesure, 1 lyDoppler, 2 lyTgc, 3 lyButtons.
        super(bindingComponent, root, 4
            , (android.widget.ImageButton) bindings[26]
            , (android.widget.ImageButton) bindings[32]
            , (android.widget.Button) bindings[31]
            , (android.widget.Button) bindings[29]
            , (android.widget.Button) bindings[33]
            , (android.view.View) bindings[18]
            , (android.widget.ImageView) bindings[27]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (com.obbebex.hermionedroid_ce.databinding.LyButtonsBinding) bindings[22]
            , (android.view.View) bindings[17]
            , (com.obbebex.hermionedroid_ce.databinding.LyDopplerBinding) bindings[20]
            , (android.view.View) bindings[13]
            , (android.widget.LinearLayout) bindings[30]
            , (android.view.View) bindings[12]
            , (android.widget.LinearLayout) bindings[24]
            , (com.obbebex.hermionedroid_ce.databinding.LyMesureBinding) bindings[21]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[14]
            , (android.widget.FrameLayout) bindings[23]
            , (com.obbebex.hermionedroid_ce.databinding.LyTgcBinding) bindings[19]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[28]
            );
        // Slots 0 to 9 are LinearLayouts with no public field: slot 0 is the root, and slots 5, 6,
        // 8 and 9 hold the include tags listed in sIncludes. Each tag is cleared once the view has
        // been located.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.LinearLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        // Ties this binding to the root view so a later lookup on that view returns this instance;
        // invalidateAll then marks this binding and all four nested ones dirty.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR, so any change bits collected earlier are replaced by
                // the single full-invalidation bit 0x10L.
                mDirtyFlags = 0x10L;
        }
        // The children are invalidated before this binding's own rebind request, so the execution
        // that follows finds every nested binding dirty.
        lyTgc.invalidateAll();
        lyDoppler.invalidateAll();
        lyMesure.invalidateAll();
        lyButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags are read under the lock; the nested checks run outside it.
        // The first binding found dirty, in the order lyTgc, lyDoppler, lyMesure, lyButtons, ends
        // the search with true.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (lyTgc.hasPendingBindings()) {
            return true;
        }
        if (lyDoppler.hasPendingBindings()) {
            return true;
        }
        if (lyMesure.hasPendingBindings()) {
            return true;
        }
        if (lyButtons.hasPendingBindings()) {
            return true;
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
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        // super reaches the empty method in LyLeftpanBinding; the owner is then handed to each
        // nested binding in turn.
        super.setLifecycleOwner(lifecycleOwner);
        lyTgc.setLifecycleOwner(lifecycleOwner);
        lyDoppler.setLifecycleOwner(lifecycleOwner);
        lyMesure.setLifecycleOwner(lifecycleOwner);
        lyButtons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId picks the nested binding that reported the change; an id outside 0 to 3
        // returns false and requests nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeLyMesure((com.obbebex.hermionedroid_ce.databinding.LyMesureBinding) object, fieldId);
            case 1 :
                return onChangeLyDoppler((com.obbebex.hermionedroid_ce.databinding.LyDopplerBinding) object, fieldId);
            case 2 :
                return onChangeLyTgc((com.obbebex.hermionedroid_ce.databinding.LyTgcBinding) object, fieldId);
            case 3 :
                return onChangeLyButtons((com.obbebex.hermionedroid_ce.databinding.LyButtonsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLyMesure(com.obbebex.hermionedroid_ce.databinding.LyMesureBinding LyMesure, int fieldId) {
        // Only field id 0 sets this binding's bit and returns true, asking for a rebind; any other
        // field id leaves the flags unchanged and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLyDoppler(com.obbebex.hermionedroid_ce.databinding.LyDopplerBinding LyDoppler, int fieldId) {
        // Example: after invalidateAll the flags are 0x10, and a lyDoppler change with field id 0
        // raises them to 0x12.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLyTgc(com.obbebex.hermionedroid_ce.databinding.LyTgcBinding LyTgc, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLyButtons(com.obbebex.hermionedroid_ce.databinding.LyButtonsBinding LyButtons, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are taken and zeroed under the lock, and nothing below depends on which bits
        // were set.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each nested binding is asked in turn (lyTgc, lyDoppler, lyMesure, lyButtons) to run its
        // own pending work.
        executeBindingsOn(lyTgc);
        executeBindingsOn(lyDoppler);
        executeBindingsOn(lyMesure);
        executeBindingsOn(lyButtons);
    }
}
