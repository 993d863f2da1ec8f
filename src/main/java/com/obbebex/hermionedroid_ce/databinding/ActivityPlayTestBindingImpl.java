/*
 * Binds the play-test screen's view tree to typed fields. The constructor walks the root once
 * through mapBindings, which fills a 65-slot array from tagged views, the id table below and two
 * included layouts, then hands the slots to the superclass in a fixed order. The two included
 * bindings are the only observed fields, so mDirtyFlags carries one bit for each plus a
 * full-rebind bit. onFieldChange sets bits, requestRebind schedules executeBindings, and that pass
 * clears the bits and runs each include's pending work. invalidateAll, hasPendingBindings and
 * setLifecycleOwner all reach into both includes, which keeps the outer binding and its children
 * in step.
 */
package com.obbebex.hermionedroid_ce.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.obbebex.hermionedroid_ce.R;

public class ActivityPlayTestBindingImpl extends ActivityPlayTestBinding  {

    /**
     * Records which tagged views contain included layouts and which slot of the bindings array
     * receives each included binding.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to array slots for views that carry an id but no binding tag; mapBindings
     * stores each such view at its mapped index.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized for slots 0 to 64, the same count the constructor passes to mapBindings.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(65);
        // The ly_leftpan layout inside the view at slot 1 gets its own binding, stored at slot 5,
        // where the constructor casts it to LyLeftpanBinding.
        sIncludes.setIncludes(1, 
            new String[] {"ly_leftpan"},
            new int[] {5},
            new int[] {com.obbebex.hermionedroid_ce.R.layout.ly_leftpan});
        // The ly_diaginfo layout inside the view at slot 2 is bound into slot 6 and cast to
        // LyDiaginfoBinding.
        sIncludes.setIncludes(2, 
            new String[] {"ly_diaginfo"},
            new int[] {6},
            new int[] {com.obbebex.hermionedroid_ce.R.layout.ly_diaginfo});
        // Slots 0 to 3 are found by tag, so the id table starts at 4 and skips 5 and 6, which the
        // two includes occupy.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ly_morepan, 4);
        sViewsWithIds.put(R.id.ly_main, 7);
        sViewsWithIds.put(R.id.ly_content, 8);
        sViewsWithIds.put(R.id.image_ly, 9);
        sViewsWithIds.put(R.id.ly_ctl, 10);
        sViewsWithIds.put(R.id.line_ly, 11);
        sViewsWithIds.put(R.id.scale_ly, 12);
        sViewsWithIds.put(R.id.ly_fullscr, 13);
        sViewsWithIds.put(R.id.ly_buttons_full, 14);
        sViewsWithIds.put(R.id.btn_live3, 15);
        sViewsWithIds.put(R.id.btn_snapshot2, 16);
        sViewsWithIds.put(R.id.ly_mesure_buttons, 17);
        sViewsWithIds.put(R.id.btn_show_mesure2, 18);
        sViewsWithIds.put(R.id.ly_mesure_full, 19);
        sViewsWithIds.put(R.id.btn_line_add2, 20);
        sViewsWithIds.put(R.id.btn_angle_add2, 21);
        sViewsWithIds.put(R.id.btn_circle_add2, 22);
        sViewsWithIds.put(R.id.btn_text_add2, 23);
        sViewsWithIds.put(R.id.btn_show_volume, 24);
        sViewsWithIds.put(R.id.btn_show_fetal, 25);
        sViewsWithIds.put(R.id.ly_pwmeasure_full, 26);
        sViewsWithIds.put(R.id.btn_pwvelocity2, 27);
        sViewsWithIds.put(R.id.btn_pwtime2, 28);
        sViewsWithIds.put(R.id.btn_pwheartrate2, 29);
        sViewsWithIds.put(R.id.ly_mmeasure_full, 30);
        sViewsWithIds.put(R.id.btn_mlength2, 31);
        sViewsWithIds.put(R.id.btn_mtime2, 32);
        sViewsWithIds.put(R.id.btn_mheartrate2, 33);
        sViewsWithIds.put(R.id.btn_record2, 34);
        sViewsWithIds.put(R.id.ly_fetal_buttons, 35);
        sViewsWithIds.put(R.id.btn_fetal_close2, 36);
        sViewsWithIds.put(R.id.ly_fetal_full, 37);
        sViewsWithIds.put(R.id.btn_bpd2, 38);
        sViewsWithIds.put(R.id.btn_ac2, 39);
        sViewsWithIds.put(R.id.btn_fl2, 40);
        sViewsWithIds.put(R.id.btn_hc2, 41);
        sViewsWithIds.put(R.id.btn_crl2, 42);
        sViewsWithIds.put(R.id.ly_volume_buttons, 43);
        sViewsWithIds.put(R.id.btn_volume_close2, 44);
        sViewsWithIds.put(R.id.ly_volume_full, 45);
        sViewsWithIds.put(R.id.btn_width2, 46);
        sViewsWithIds.put(R.id.btn_height2, 47);
        sViewsWithIds.put(R.id.btn_length2, 48);
        sViewsWithIds.put(R.id.btn_trash, 49);
        sViewsWithIds.put(R.id.btn_fullscr, 50);
        sViewsWithIds.put(R.id.diag_ly, 51);
        sViewsWithIds.put(R.id.ly_progress, 52);
        sViewsWithIds.put(R.id.seek_left, 53);
        sViewsWithIds.put(R.id.txt_seek, 54);
        sViewsWithIds.put(R.id.seek_rewind, 55);
        sViewsWithIds.put(R.id.seek_right, 56);
        sViewsWithIds.put(R.id.ly_clip, 57);
        sViewsWithIds.put(R.id.seek_clip, 58);
        sViewsWithIds.put(R.id.btn_cut, 59);
        sViewsWithIds.put(R.id.btn_rewind, 60);
        sViewsWithIds.put(R.id.side_ruler, 61);
        sViewsWithIds.put(R.id.ly_pwdraw, 62);
        sViewsWithIds.put(R.id.btn_pwtrash, 63);
        sViewsWithIds.put(R.id.ly_fulldummy, 64);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    /**
     * The frame at slot 2 contains the ly_diaginfo include; like the root frame at slot 0 and the
     * layout at slot 3, it has no public field and is used here only to clear its tag.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;

    /**
     * Walks root once to collect all 65 slots and passes them on; root must be an inflated
     * play-test layout, since every slot is later cast to a fixed widget type.
     */
    public ActivityPlayTestBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 65, sIncludes, sViewsWithIds));
    }
    /**
     * The 2 is the local field count, one observed field per included binding. Casts follow the
     * superclass constructor's parameter order rather than slot order, and a slot holding a
     * different widget type throws ClassCastException.
     */
    private ActivityPlayTestBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[39]
            , (android.widget.ImageButton) bindings[21]
            , (android.widget.Button) bindings[38]
            , (android.widget.ImageButton) bindings[22]
            , (android.widget.Button) bindings[42]
            , (android.widget.Button) bindings[59]
            , (android.widget.ImageButton) bindings[36]
            , (android.widget.Button) bindings[40]
            , (android.widget.ImageButton) bindings[50]
            , (android.widget.Button) bindings[41]
            , (android.widget.Button) bindings[47]
            , (android.widget.Button) bindings[48]
            , (android.widget.ImageButton) bindings[20]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.Button) bindings[33]
            , (android.widget.Button) bindings[31]
            , (android.widget.Button) bindings[32]
            , (android.widget.Button) bindings[29]
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[63]
            , (android.widget.Button) bindings[27]
            , (android.widget.ImageButton) bindings[34]
            , (android.widget.Button) bindings[60]
            , (android.widget.ImageButton) bindings[25]
            , (android.widget.ImageButton) bindings[18]
            , (android.widget.Button) bindings[24]
            , (android.widget.ImageButton) bindings[16]
            , (android.widget.ImageButton) bindings[23]
            , (android.widget.Button) bindings[49]
            , (android.widget.Button) bindings[44]
            , (android.widget.Button) bindings[46]
            , (android.widget.LinearLayout) bindings[51]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[57]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[10]
            , (com.obbebex.hermionedroid_ce.databinding.LyDiaginfoBinding) bindings[6]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[64]
            , (android.widget.RelativeLayout) bindings[13]
            , (com.obbebex.hermionedroid_ce.databinding.LyLeftpanBinding) bindings[5]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[30]
            , (android.view.View) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.FrameLayout) bindings[62]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[43]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.FrameLayout) bindings[12]
            , (com.obbebex.android.hermione.widget.RangeSeekBar) bindings[58]
            , (android.widget.ImageButton) bindings[53]
            , (android.widget.SeekBar) bindings[55]
            , (android.widget.ImageButton) bindings[56]
            , (android.widget.LinearLayout) bindings[61]
            , (android.widget.TextView) bindings[54]
            );
        // Each view found by its binding tag has that tag reset to null once it is stored.
        this.lyPan.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        // Stores this binding on the root view so the root's binding can be looked up later.
        setRootTag(root);
        // Replaces the all-ones value from the field initializer with the full-rebind bit and
        // schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x4, a bit outside the two per-include flags, which keeps the flags
                // nonzero until executeBindings clears them; any earlier include bits are
                // discarded here.
                mDirtyFlags = 0x4L;
        }
        // Both includes are invalidated before requestRebind, so the scheduled pass finds work in
        // them too.
        lyLeftpan.invalidateAll();
        lyDiaginfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are read under the lock; the includes are asked afterwards, outside it,
            // and pending work in either one also makes the result true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (lyLeftpan.hasPendingBindings()) {
            return true;
        }
        if (lyDiaginfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Both arguments are ignored and true is returned for any id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The same owner goes to both includes so their bindings follow the screen's lifecycle.
        lyLeftpan.setLifecycleOwner(lifecycleOwner);
        lyDiaginfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the ly_diaginfo binding and 1 is ly_leftpan, matching flag bits 0x1 and
        // 0x2; any other id leaves the flags unchanged and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeLyDiaginfo((com.obbebex.hermionedroid_ce.databinding.LyDiaginfoBinding) object, fieldId);
            case 1 :
                return onChangeLyLeftpan((com.obbebex.hermionedroid_ce.databinding.LyLeftpanBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLyDiaginfo(com.obbebex.hermionedroid_ce.databinding.LyDiaginfoBinding LyDiaginfo, int fieldId) {
        // Only field id 0 marks this binding dirty, e.g. flags 0x2 become 0x3; the true result
        // reports that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLyLeftpan(com.obbebex.hermionedroid_ce.databinding.LyLeftpanBinding LyLeftpan, int fieldId) {
        // Same rule for the left panel with bit 0x2: from 0 the flags become 0x2, while other
        // field ids change nothing and return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under one lock, so a change reported during this pass sets
        // bits again for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // There are no expressions of its own to evaluate; the pass only runs the pending bindings
        // of the two includes, left panel first.
        executeBindingsOn(lyLeftpan);
        executeBindingsOn(lyDiaginfo);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
    /* flag mapping
        flag 0 (0x1L): lyDiaginfo
        flag 1 (0x2L): lyLeftpan
    flag mapping end*/
}
