package com.obbebex.android.hermione.common;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener {


    public static Context ctx;

    ActivityPlayTestBinding binding;

    ImageButton btn_clear;
    Button btn_line1_left, btn_line1_right;
    Button btn_linedensity, btn_multifocus;

    DiagInfoObject diagInfoObject;
    FetalObject fetalObject;
    LinearLayout ly_diaginfo;

    public LineView mLineView;
    public ScaleView mScaleView;
    SideRuler mSideRuler;
    FrameLayout scale_ly;

    SeekBar section1, section2, section3, section4;
    TextView txt_sec1, txt_sec2, txt_sec3, txt_sec4;
    SeekBar vseek_bar;
    TextView txt_drange;
    TextView txt_gain;

    /**
     * Doppler Controls
     */
    SeekBar seek_cth;
    SeekBar seek_gain;
    SeekBar seek_cgain;  //Color Gain
    SeekBar seek_cprf; // Color image PRF
    SeekBar seek_bprf;
    SeekBar seek_bth;

    TextView txt_cprf, txt_cgain, txt_cth;
    TextView txt_bprf, txt_bth;

    Button btn_stleft, btn_stcenter, btn_stright, btn_roinorm, btn_roilarge;
    boolean isLive = true;

    /**
     * Recomputes the Doppler ROI for the current steer preset, clamps it to the scan and probe
     * limits, updates the segment buttons and sends the final parameters to the device. It does
     * nothing when Doppler is unavailable.
     */
    public void ChangeDopplerUIbyPreset()
    {
        if(!GlobalVars.isDopplerAvailable) return;
        switch (GlobalVars.dopplerParam.steer_degree) {
            case 0:
                btn_stleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle);
                btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
                break;
            case 1:
                btn_stleft.setBackgroundResource(R.drawable.btn_seg_left);
                btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
                break;
            case 2:
                btn_stleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                btn_stright.setBackgroundResource(R.drawable.btn_seg_right);
                break;
        }

        // box[0] is taken as the start scanline, box[2] as the scanline count and box[1] as a
        // start offset in samples.
        int box[] = GlobalVars.jni.adjustColorBox((int) GlobalVars.dopplerParam.steer_degree);
        GlobalVars.dopplerParam.roi_start_scanline = (byte) box[0];
        GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + box[2]);

        // Converts the box's sample offset into depth tenths, rounded to the nearest tenth. For
        // example, 512 samples over depth 8 gives 64 per unit, so box[1]=200 becomes 3.125, then
        // 3.175, then 31.75, and truncates to 31.
        float spp = ((float) GlobalVars.samples / (float) GlobalVars.depth);
        float tmp = (box[1] / spp);
        tmp = (tmp + (float) 0.05);
        tmp = tmp * 10;
        // The old ROI height must be read before roi_start_depth is overwritten on the next line,
        // so the new ROI keeps the same height.
        float depth_diff = (GlobalVars.dopplerParam.roi_end_depth - GlobalVars.dopplerParam.roi_start_depth);
        GlobalVars.dopplerParam.roi_start_depth = (byte) ((int) tmp);
        GlobalVars.dopplerParam.roi_end_depth = (byte) ((int) (tmp + depth_diff));

        // Scanlines are read unsigned here. An end past 127 shifts the whole box one line lower
        // and keeps its width.
        if ((GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127) {
            GlobalVars.dopplerParam.roi_start_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline - 1);
            GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_end_scanline - 1);
        }

        if (GlobalVars.dopplerParam.roi_size == 2 && GlobalVars.dopplerParam.steer_degree == 2 && GlobalVars.dopplerParam.roi_end_depth >= 66) {
            GlobalVars.dopplerParam.roi_start_depth = (byte) 35;
            GlobalVars.dopplerParam.roi_end_depth = (byte) 65;
        }

        // These byte comparisons are signed. Normal and unset sizes get an end depth of at least
        // 20, and the large size is reset to 0 through maxDoppDepth().
        if (GlobalVars.dopplerParam.roi_end_depth < 20 && (GlobalVars.dopplerParam.roi_size == 1 || GlobalVars.dopplerParam.roi_size == 0)) {
            GlobalVars.dopplerParam.roi_start_depth = (byte) 0;
            GlobalVars.dopplerParam.roi_end_depth = (byte) 20;
        } else if (GlobalVars.dopplerParam.roi_end_depth < (byte) GlobalVars.dopplerParam.maxDoppDepth() && GlobalVars.dopplerParam.roi_size == 2) {
            GlobalVars.dopplerParam.roi_start_depth = (byte) 0;
            GlobalVars.dopplerParam.roi_end_depth = (byte) GlobalVars.dopplerParam.maxDoppDepth();
        }

        // Normal ROI is 47 scanlines by 20 depth tenths. If the end passes 127 or wraps below the
        // start, it is pinned to 80..127, which keeps the same width.
        if (GlobalVars.dopplerParam.roi_size == 1) {
            GlobalVars.dopplerParam.roi_size = 1;
            GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + 47);
            GlobalVars.dopplerParam.roi_end_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth + 20);

            if ((GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127 || GlobalVars.dopplerParam.roi_end_scanline < GlobalVars.dopplerParam.roi_start_scanline) {
                GlobalVars.dopplerParam.roi_end_scanline = 127;
                GlobalVars.dopplerParam.roi_start_scanline = 80;
            }

            // Depth is compared in tenths. An end beyond the image moves the whole box up by the
            // excess. For example, depth 4 gives 40, and 30..50 becomes 20..40.
            int depth = (int) GlobalVars.depth * 10;
            if (GlobalVars.dopplerParam.roi_end_depth > depth) {
                int e = GlobalVars.dopplerParam.roi_end_depth - depth;
                GlobalVars.dopplerParam.roi_start_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth - e);
                GlobalVars.dopplerParam.roi_end_depth = (byte) depth;
            }

            GlobalVars.dopplerParam.df_table_sample_index = (byte) 4;
            GlobalVars.dopplerParam.df_table_depth_index = (byte) 3;
            btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
            btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
        } else if (GlobalVars.dopplerParam.roi_size == 2) {
            GlobalVars.dopplerParam.roi_size = 2;
            // Large ROI is 95 scanlines tall and maxDoppDepth() deep. It falls back to 32..127,
            // which keeps the 95-line width.
            GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + 95);
            GlobalVars.dopplerParam.roi_end_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth + (byte) GlobalVars.dopplerParam.maxDoppDepth());

            if ((GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127 || GlobalVars.dopplerParam.roi_end_scanline < GlobalVars.dopplerParam.roi_start_scanline) {
                GlobalVars.dopplerParam.roi_end_scanline = 127;
                GlobalVars.dopplerParam.roi_start_scanline = 32;
            }

            int depth = (int) GlobalVars.depth * 10;
            if (GlobalVars.dopplerParam.roi_end_depth > depth) {
                int e = GlobalVars.dopplerParam.roi_end_depth - depth;
                GlobalVars.dopplerParam.roi_start_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth - e);
                GlobalVars.dopplerParam.roi_end_depth = (byte) depth;
            }

            GlobalVars.dopplerParam.df_table_sample_index = (byte) 4;
            GlobalVars.dopplerParam.df_table_depth_index = (byte) 3;
            btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
            btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right);
        }

        // Probe type 0: fixed ROI size, steering disabled
        if (GlobalVars.probetype == 0) {
            if (GlobalVars.depth < 8) {
                mSideRuler.setDp(8);
                mSideRuler.isDepthSend = true;
                mSideRuler.invalidate();
            }
            GlobalVars.dopplerParam.roi_size = 3;
            GlobalVars.dopplerParam.steer_degree = 0;
            btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
            btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right);
            btn_roinorm.setEnabled(false);
            btn_roinorm.setAlpha(0.5f);
            btn_roilarge.setEnabled(false);
            btn_roilarge.setAlpha(0.5f);

            Log.e("PacketRecv", "btn_roilarge 0 sl:" + (GlobalVars.dopplerParam.roi_start_scanline & 0xff));
            Log.e("PacketRecv", "btn_roilarge 0 el:" + (GlobalVars.dopplerParam.roi_end_scanline & 0xff));
            Log.e("PacketRecv", "btn_roilarge 0 sd:" + (GlobalVars.dopplerParam.roi_start_depth & 0xff));
            Log.e("PacketRecv", "btn_roilarge 0 ed:" + (GlobalVars.dopplerParam.roi_end_depth & 0xff));
            // Too narrow is fixed by growing the end while it stays below 128, otherwise by
            // lowering the start while it stays above 0. If neither fits, the width is left short.
            // Too wide is fixed by trimming only the end. For example, 70..120 becomes 57..120.
            int swidth = (GlobalVars.dopplerParam.roi_end_scanline & 0xff) - (GlobalVars.dopplerParam.roi_start_scanline & 0xff);
            if (swidth < 63) {
                int w = 63 - swidth;
                if ((GlobalVars.dopplerParam.roi_end_scanline & 0xff) + w < 128) {
                    GlobalVars.dopplerParam.roi_end_scanline += w;
                } else if ((GlobalVars.dopplerParam.roi_start_scanline & 0xff) - w > 0) {
                    GlobalVars.dopplerParam.roi_start_scanline -= w;
                }
            } else if (swidth > 63) {
                GlobalVars.dopplerParam.roi_end_scanline -= (swidth - 63);
            }

            // Height is fixed the same way, with the end bounded by depth tenths and the start
            // kept above 1.
            int wdepth = (GlobalVars.dopplerParam.roi_end_depth & 0xff) - (GlobalVars.dopplerParam.roi_start_depth & 0xff);
            if (wdepth < 80) {
                int h = 80 - wdepth;
                if ((GlobalVars.dopplerParam.roi_end_depth & 0xff) + h < GlobalVars.depth * 10) {
                    GlobalVars.dopplerParam.roi_end_depth += h;
                } else if ((GlobalVars.dopplerParam.roi_start_depth & 0xff) - h > 1) {
                    GlobalVars.dopplerParam.roi_start_depth -= h;
                }
            } else if (wdepth > 80) {
                GlobalVars.dopplerParam.roi_end_depth -= (wdepth - 80);
            }

            btn_stleft.setEnabled(false);
            btn_stleft.setAlpha(0.5f);
            btn_stcenter.setEnabled(false);
            btn_stcenter.setAlpha(0.5f);
            btn_stright.setEnabled(false);
            btn_stright.setAlpha(0.5f);

        } else {
            btn_roinorm.setEnabled(true);
            btn_roinorm.setAlpha(1f);
            btn_roilarge.setEnabled(true);
            btn_roilarge.setAlpha(1f);

            btn_stleft.setEnabled(true);
            btn_stleft.setAlpha(1f);
            btn_stcenter.setEnabled(true);
            btn_stcenter.setAlpha(1f);
            btn_stright.setEnabled(true);
            btn_stright.setAlpha(1f);
        }

        //Set roi large
        if(((int)GlobalVars.depth*10) <= GlobalVars.dopplerParam.maxDoppDepth())
        {
            btn_roilarge.setEnabled(false);
            btn_roilarge.setAlpha(0.4f);
        }
        else {
            if (isLive && GlobalVars.probetype == 1) {
                btn_roilarge.setEnabled(true);
                btn_roilarge.setAlpha(1f);
            }
            if (GlobalVars.probetype == 0) {
                btn_roilarge.setEnabled(false);
                btn_roilarge.setAlpha(0.4f);
            }
        }

        Log.e("PacketRecv", "btn_roilarge  sl:" + (GlobalVars.dopplerParam.roi_start_scanline & 0xff));
        Log.e("PacketRecv", "btn_roilarge  el:" + (GlobalVars.dopplerParam.roi_end_scanline & 0xff));
        Log.e("PacketRecv", "btn_roilarge  sd:" + (GlobalVars.dopplerParam.roi_start_depth & 0xff));
        Log.e("PacketRecv", "btn_roilarge  ed:" + (GlobalVars.dopplerParam.roi_end_depth & 0xff));

        // The packet is built only after every ROI and steering field above is final.
        GlobalVars.CheckSteer(false);
        Packet p=new Packet();
        p.WriteDopplerParam();
        GlobalVars.controlSocket.SendData(p.toByte());
    }

    /**
     * Same as DisableFunc(true), which also closes Doppler.
     */
    public void DisableFunc() {
        DisableFunc(true);
    }

    /**
     * Turns off line density and multifocus. When onlyflg is true, it also closes Doppler. It
     * always blocks the calling thread for 100 ms.
     */
    public void DisableFunc(boolean onlyflg)
    {
        btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
        btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
        btn_linedensity.setText(getString(R.string.txt_off));
        btn_multifocus.setText(getString(R.string.txt_off));

        // A change is sent only when 256 lines are active, and the local count is then recorded as
        // 128.
        if ( GlobalVars.lines==256 ) {
            Log.i("FocalChange", "In lines ChangeLineDensity :" + GlobalVars.lines);
            GlobalVars.controlSocket.ChangeLineDensity(0, (byte) 0);
            GlobalVars.lines=128;
        }

        if( GlobalVars.isMultiFocusEnable ) {
            Log.i("FocalChange", "In rdo_off isMultiFocusEnable :" + GlobalVars.isMultiFocusEnable);
            Message m = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 1);
            GlobalVars.controlHander.sendMessage(m);

            Log.i("FocalChange", GlobalVars.lines+"  msg1 :" + m.arg1);
            Log.i("FocalChange", "msg2 :" + m.arg2);
        }

        if(onlyflg)
        {
            //Close Doppler
            DopplerClose();
        }

        try
        {
            Thread.sleep(100);
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the diag-info panel and the reverse toggle buttons, and requires ctx to be set
     * beforehand. Only one of the two buttons is visible at a time.
     */
    public void SetNewDiagInfoUI()
    {
        ly_diaginfo = (LinearLayout) findViewById(R.id.ly_diaginfo);

        btn_line1_left = (Button)findViewById(R.id.d_btn_line1_left);
        btn_line1_right = (Button)findViewById(R.id.d_btn_line1_right);

        btn_line1_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads GlobalVars.isLive, not this activity's isLive field. Message 3 is
                // sent on every live click, even when isReverse does not change.
                if(GlobalVars.isLive) {
                    if (GlobalVars.isReverse == false) {
                        GlobalVars.isReverse = true;
                        btn_line1_right.setVisibility(View.VISIBLE);
                        btn_line1_left.setVisibility(View.INVISIBLE);
                    }
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }
            }
        });
        btn_line1_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalVars.isLive) {
                    if (GlobalVars.isReverse==true) {
                        GlobalVars.isReverse = false;
                        btn_line1_right.setVisibility(View.INVISIBLE);
                        btn_line1_left.setVisibility(View.VISIBLE);
                    }
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }
            }
        });
        fetalObject = new FetalObject(ctx,ly_diaginfo);
        diagInfoObject = new DiagInfoObject(ctx,ly_diaginfo);

        mLineView.setTrashButton(scale_ly);
        btn_clear.setVisibility(View.GONE);
    }



    /**
     * Values outside 0..2 leave the matching widgets untouched. Any exception is printed, which
     * can leave the UI partly updated.
     */
    public void RefreshDopplerUIbyParam(DopplerParam p)
    {
        try{
            switch (p.seek_c_mode_prf) {
                case 0:
                    seek_cprf.setProgress(0);
                    txt_cprf.setText(getString(R.string.str_slow));
                    break;

                case 1:
                    seek_cprf.setProgress(1);
                    txt_cprf.setText(getString(R.string.str_med));
                    break;

                case 2:
                    seek_cprf.setProgress(2);
                    txt_cprf.setText(getString(R.string.str_fast));
                    break;
            }
            // The burst number is shown 1-based.
            txt_bprf.setText((p.c_mode_burst_num + 1) + "");
            seek_bprf.setProgress(p.c_mode_burst_num);
            txt_bth.setText(GlobalVars.GetValToPer(255, p.app_b_threashold) + "%");
            // The mask reads the byte as 0..255 before it is turned into a percent.
            txt_cth.setText(GlobalVars.GetValToPer(255, (p.c_mode_threashold & 0xff)) + "%");
            seek_bth.setProgress(GlobalVars.GetValToPer(255, p.app_b_threashold));
            seek_cth.setProgress(GlobalVars.GetValToPer(255, (p.c_mode_threashold & 0xff)));

            seek_cgain.setProgress(GlobalVars.GetValToPer(255, (p.cgain & 0xff)));
            txt_cgain.setText(GlobalVars.GetValToPer(255, (p.cgain & 0xff)) + "%");

            switch (p.roi_size) {
                case 0:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 1:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 2:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right);
                    break;
            }

            switch (p.steer_degree) {
                case 0:
                    btn_stleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle);
                    btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 1:
                    btn_stleft.setBackgroundResource(R.drawable.btn_seg_left);
                    btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                    btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 2:
                    btn_stleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                    btn_stright.setBackgroundResource(R.drawable.btn_seg_right);
                    break;
            }

            // The speed segment buttons follow GlobalVars.dopplerParam, not p.
            switch (GlobalVars.dopplerParam.seek_c_mode_prf) {
                case 0:
                    binding.lyLeftpan.lyDoppler.btnSlow.setBackgroundResource(R.drawable.btn_seg_left);
                    binding.lyLeftpan.lyDoppler.btnMedium.setBackgroundResource(R.drawable.btn_seg_middle_off);
                    binding.lyLeftpan.lyDoppler.btnFast.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;

                case 1:
                    binding.lyLeftpan.lyDoppler.btnSlow.setBackgroundResource(R.drawable.btn_seg_left_off);
                    binding.lyLeftpan.lyDoppler.btnMedium.setBackgroundResource(R.drawable.btn_seg_middle);
                    binding.lyLeftpan.lyDoppler.btnFast.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;

                case 2:
                    binding.lyLeftpan.lyDoppler.btnSlow.setBackgroundResource(R.drawable.btn_seg_left_off);
                    binding.lyLeftpan.lyDoppler.btnMedium.setBackgroundResource(R.drawable.btn_seg_middle_off);
                    binding.lyLeftpan.lyDoppler.btnFast.setBackgroundResource(R.drawable.btn_seg_right);
                    break;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    void SyncUIbyFrame(FrameData.FrameInfo info)
    {
        // Dynamic range moves in steps of 6 dB from 30. For example, 60 dB gives progress 5.
        vseek_bar.setProgress((info.dr-30)/6);
        txt_drange.setText(info.dr + "db");

        section1.setProgress(info.tgc1);
        section2.setProgress(info.tgc2);
        section3.setProgress(info.tgc3);
        section4.setProgress(info.tgc4);

        txt_sec1.setText(info.tgc1 + "%");
        txt_sec2.setText(info.tgc2 + "%");
        txt_sec3.setText(info.tgc3 + "%");
        txt_sec4.setText(info.tgc4 + "%");

        mSideRuler.setDp(info.depth);

        // Maps 0..255 gain to a rounded percent. For example, 200 gives 78.9, which becomes 78,
        // and 255 gives 100.
        float f_gain = (info.gain / 255.0f) * 100.0f + 0.5f;
        int gain = (int)f_gain;
        seek_gain.setProgress(gain);
        txt_gain.setText(gain + "%");
        mScaleView.invalidate();
    }

}
