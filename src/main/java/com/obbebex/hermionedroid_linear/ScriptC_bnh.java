/*
 * Wraps a RenderScript script loaded from the "bnh" resource, which has five script globals and
 * two kernels that take no input and write only to their output. Each setter sends its value to
 * the script by slot index and then keeps a Java copy. The getters return that copy, so they only
 * show values set through this object. Before it starts a kernel, each launcher checks that the
 * output allocation's element is compatible with U8.
 */
package com.obbebex.hermionedroid_linear;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_bnh extends ScriptC {
    private static final String __rs_resource_name = "bnh";
    // Constructor
    public  ScriptC_bnh(RenderScript rs) {
        // Loads the script from the bnh resource and passes both the 32-bit and the 64-bit
        // bitcode, so the runtime can use the one that matches the device.
        super(rs,
              __rs_resource_name,
              bnhBitCode.getBitCode32(),
              bnhBitCode.getBitCode64());
        // These Element handles belong to the RenderScript context passed in; __U8 is the one the
        // kernel launchers check the output allocation against.
        __ALLOCATION = Element.ALLOCATION(rs);
        __I32 = Element.I32(rs);
        __U8 = Element.U8(rs);
    }

    private Element __ALLOCATION;
    private Element __I32;
    private Element __U8;
    private Allocation mExportVar_bIn;
    private Allocation mExportVar_wIn;
    private int mExportVar_bth;
    private int mExportVar_lines;
    private int mExportVar_samples;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_I32;
    /**
     * Slot indices 0 to 4 must match the order of the script's exported globals, because setVar
     * and createFieldID find them by number.
     */
    private static final int mExportVarIdx_bIn = 0;
    /**
     * Sends the value to the script first and then caches it; synchronized keeps the two steps
     * together across threads, while the unsynchronized getters read only the cache and never ask
     * the script.
     */
    public synchronized void set_bIn(Allocation v) {
        setVar(mExportVarIdx_bIn, v);
        mExportVar_bIn = v;
    }

    public Allocation get_bIn() {
        return mExportVar_bIn;
    }

    /**
     * A FieldID lets a script group bind this global by slot instead of by setter.
     */
    public Script.FieldID getFieldID_bIn() {
        return createFieldID(mExportVarIdx_bIn, null);
    }

    private static final int mExportVarIdx_wIn = 1;
    public synchronized void set_wIn(Allocation v) {
        setVar(mExportVarIdx_wIn, v);
        mExportVar_wIn = v;
    }

    public Allocation get_wIn() {
        return mExportVar_wIn;
    }

    public Script.FieldID getFieldID_wIn() {
        return createFieldID(mExportVarIdx_wIn, null);
    }

    private static final int mExportVarIdx_bth = 2;
    public synchronized void set_bth(int v) {
        setVar(mExportVarIdx_bth, v);
        mExportVar_bth = v;
    }

    public int get_bth() {
        return mExportVar_bth;
    }

    public Script.FieldID getFieldID_bth() {
        return createFieldID(mExportVarIdx_bth, null);
    }

    private static final int mExportVarIdx_lines = 3;
    public synchronized void set_lines(int v) {
        setVar(mExportVarIdx_lines, v);
        mExportVar_lines = v;
    }

    public int get_lines() {
        return mExportVar_lines;
    }

    public Script.FieldID getFieldID_lines() {
        return createFieldID(mExportVarIdx_lines, null);
    }

    private static final int mExportVarIdx_samples = 4;
    public synchronized void set_samples(int v) {
        setVar(mExportVarIdx_samples, v);
        mExportVar_samples = v;
    }

    public int get_samples() {
        return mExportVar_samples;
    }

    public Script.FieldID getFieldID_samples() {
        return createFieldID(mExportVarIdx_samples, null);
    }

    /**
     * Kernel slots here start at 1, and filter_white1 uses slot 2.
     */
    private static final int mExportForEachIdx_filter_black1 = 1;
    public Script.KernelID getKernelID_filter_black1() {
        return createKernelID(mExportForEachIdx_filter_black1, 58, null, null);
    }

    public void forEach_filter_black1(Allocation aout) {
        forEach_filter_black1(aout, null);
    }

    /**
     * A null sc runs the kernel over all of aout. A null aout throws NullPointerException at the
     * type check, and an element that is not U8 throws RSRuntimeException before the kernel
     * starts.
     */
    public void forEach_filter_black1(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        // The null input allocation means the kernel writes only to aout, one U8 cell per launch
        // point.
        forEach(mExportForEachIdx_filter_black1, (Allocation) null, aout, null, sc);
    }

    private static final int mExportForEachIdx_filter_white1 = 2;
    public Script.KernelID getKernelID_filter_white1() {
        return createKernelID(mExportForEachIdx_filter_white1, 58, null, null);
    }

    public void forEach_filter_white1(Allocation aout) {
        forEach_filter_white1(aout, null);
    }

    /**
     * Same checks and launch as filter_black1; only the kernel slot differs.
     */
    public void forEach_filter_white1(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(mExportForEachIdx_filter_white1, (Allocation) null, aout, null, sc);
    }

}
