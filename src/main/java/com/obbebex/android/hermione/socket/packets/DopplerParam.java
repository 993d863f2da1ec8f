/*
 * Holds the settings for one Doppler setup as public mutable fields with built-in starting values,
 * plus a copy method that returns a separate object with the same values. Callers read and change
 * the fields directly, and no method here checks their ranges.
 */
package com.obbebex.android.hermione.socket.packets;

import com.obbebex.android.hermione.common.GlobalVars;

public class DopplerParam {

    /**
     * Most fields are signed bytes that hold only -128 to 127, so a setting meant as unsigned
     * above 127 has to be stored as its negative signed form.
     */
    public byte roi_start_scanline = 49;
    public byte roi_end_scanline = 80;
    public byte roi_start_depth =10 ;
    public byte roi_end_depth = 30;
    public byte c_mode_ensemble_num = 12;
    public byte c_mode_burst_num = 3;
    public short c_mode_prf = 400;
    public short seek_c_mode_prf = 1;
    public short start_offset = 1676; // 394 + 1282;
    public byte tx_b_sum_data = 0;
    public byte tx_c_sum_data = 3; //0x03
    public byte b_mode_active = 1;
    public byte c_mode_active = 1;
    /**
     * As a signed byte, -53 has the same bit pattern as unsigned 203 (256 - 53).
     */
    public byte c_mode_threashold = -53;
    public short c_mode_repeat_count = 1;
    public byte down_sample_mode = 0;
    public byte interleave_mode = 0;
    public byte interleave_scanlines = 0;// 0x00
    public byte doppler_mode = 1;
    public byte b_mode_burst_num = 0;
    public short b_mode_prf =  400;
    public byte df_table_sample_index = 4;
    public byte df_table_depth_index =  3;
    public byte steer_degree = 1;
    public byte run_device_doppler = 1;
    public byte roi_size = 1;
    public int app_b_threashold = 132;
    /**
     * This initializer runs for every new DopplerParam, including the one copy creates; the cast
     * keeps only the low 8 bits of the returned value, so results from 128 to 255 become negative.
     */
    public byte cgain = (byte) GlobalVars.GetPerToVal(255, 42);
    public boolean dopplerInvert = false;
    public boolean isDoppler = false;
    public boolean isROIMoving = false;

    public float roix = 0.5f;
    public float roiy = 0.5f;

    public int maxDoppDepth = 40;
    /**
     * Always returns 40 and never reads the maxDoppDepth field, so changing the field does not
     * change this result.
     */
    public int maxDoppDepth(){
        return 40;
    }

    public DopplerParam(){

    }


    /**
     * Every field is a primitive, so assigning each one in turn gives an object that shares no
     * state with this one; a field added to the class must also be assigned here, or the copy
     * keeps that field's initial value instead.
     */
    public DopplerParam copy(){
        DopplerParam dopVar = new DopplerParam();
        dopVar.roi_start_scanline = roi_start_scanline;
        dopVar.roi_end_scanline = roi_end_scanline;
        dopVar.roi_start_depth = roi_start_depth;
        dopVar.roi_end_depth = roi_end_depth;
        dopVar.c_mode_ensemble_num = c_mode_ensemble_num;
        dopVar.c_mode_burst_num = c_mode_burst_num;
        dopVar.c_mode_prf = c_mode_prf;
        dopVar.seek_c_mode_prf = seek_c_mode_prf;
        dopVar.start_offset = start_offset;
        dopVar.tx_b_sum_data = tx_b_sum_data;
        dopVar.tx_c_sum_data = tx_c_sum_data;
        dopVar.b_mode_active = b_mode_active;
        dopVar.c_mode_active = c_mode_active;
        dopVar.c_mode_threashold = c_mode_threashold;
        dopVar.c_mode_repeat_count = c_mode_repeat_count;
        dopVar.down_sample_mode = down_sample_mode;
        dopVar.interleave_mode = interleave_mode;
        dopVar.interleave_scanlines = interleave_scanlines;
        dopVar.doppler_mode = doppler_mode;
        dopVar.b_mode_burst_num = b_mode_burst_num;
        dopVar.b_mode_prf = b_mode_prf;
        dopVar.df_table_sample_index = df_table_sample_index;
        dopVar.df_table_depth_index = df_table_depth_index;
        dopVar.steer_degree = steer_degree;
        dopVar.run_device_doppler = run_device_doppler;
        dopVar.roi_size = roi_size;
        dopVar.app_b_threashold = app_b_threashold;
        dopVar.cgain = cgain;
        dopVar.dopplerInvert = dopplerInvert;
        dopVar.isDoppler = isDoppler;
        dopVar.isROIMoving = isROIMoving;

        dopVar.roix = roix;
        dopVar.roiy = roiy;
        dopVar.maxDoppDepth = maxDoppDepth;


        return dopVar;
    }
}
