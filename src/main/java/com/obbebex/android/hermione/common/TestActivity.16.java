package com.obbebex.android.hermione.common;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Screen that builds the Doppler controls on top of BaseActivity. Every control reads and writes
 * the shared GlobalVars.dopplerParam, so values set here outlive this activity and are what the
 * next call to setDopplerUI draws from.
 */
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        DataPacketListener, ControlPacketListener {

    ActivityPlayTestBinding binding;
    ImageButton btn_doppler, btn_bmode,chk_dopplerOn;
    ImageButton bth_left, bth_right, cth_left, cth_right;
    ImageButton cgain_left, cgain_right;
    Button btn_stleft, btn_stcenter, btn_stright,btn_roinorm, btn_roilarge;
    Button btn_doppreset;
    Button swch_intert;

    SeekBar seek_cprf, seek_bprf, seek_bth, seek_cth,seek_cgain;
    TextView txt_cprf, txt_bprf, txt_bth, txt_cth,txt_cgain;

    LinearLayout ly_dummy, ly_doppler;
    View view;


    /**
     * Finds the Doppler views, attaches listeners, redraws each control from
     * GlobalVars.dopplerParam, rebuilds the ROI for the current roi_size, and posts message 3 at
     * the end. setPwDopplerUI runs first, and only when neither isPWmode nor isMmode is set.
     */
    public void setDopplerUI(){
        if(!GlobalVars.isPWmode && !GlobalVars.isMmode)
            setPwDopplerUI();

        btn_doppler = (ImageButton) findViewById(R.id.btn_doppler);
        btn_doppler.setOnClickListener(this);
        btn_bmode = (ImageButton) findViewById(R.id.btn_bmode);
        btn_bmode.setOnClickListener(this);
        chk_dopplerOn = (ImageButton) findViewById(R.id.chk_dopplerOn);
        chk_dopplerOn.setOnClickListener(this);

        if (btn_doppler != null) {
            btn_doppler.setEnabled(true);
            btn_doppler.setAlpha(1.0f);
        }

        swch_intert = (Button) findViewById(R.id.swch_invert);
        if(GlobalVars.dopplerParam.dopplerInvert) {
            swch_intert.setBackgroundResource(R.drawable.btn_default);
            swch_intert.setText(R.string.txt_on);
        }else {
            swch_intert.setBackgroundResource(R.drawable.btn_default_off);
            swch_intert.setText(R.string.txt_off);
        }

        swch_intert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GlobalVars.dopplerParam.dopplerInvert) {
                    GlobalVars.dopplerParam.dopplerInvert = false;
                    swch_intert.setBackgroundResource(R.drawable.btn_default_off);
                    swch_intert.setText(R.string.txt_off);
                }else {
                    GlobalVars.dopplerParam.dopplerInvert = true;
                    swch_intert.setBackgroundResource(R.drawable.btn_default);
                    swch_intert.setText(R.string.txt_on);
                }
                // Toggling invert only posts message 3; no packet is built in this handler.
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int p = 0;
                switch (view.getId()) {
                    case R.id.btn_stleft:
                        GlobalVars.dopplerParam.steer_degree = 1;
                        btn_stleft.setBackgroundResource(R.drawable.btn_seg_left);
                        btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                        btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
                        GlobalVars.CheckSteer(true);
                        break;
                    case R.id.btn_stcenter:
                        GlobalVars.dopplerParam.steer_degree = 0;
                        btn_stleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                        btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle);
                        btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
                        GlobalVars.CheckSteer(true);
                        break;
                    case R.id.btn_stright:
                        GlobalVars.dopplerParam.steer_degree = 2;
                        btn_stleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                        btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                        btn_stright.setBackgroundResource(R.drawable.btn_seg_right);
                        GlobalVars.CheckSteer(true);
                        break;
                    case R.id.btn_doppreset:
                        DopplerReset();
                        break;
                    case R.id.btn_roinorm:
                        GlobalVars.dopplerParam.roi_size = 1;

                        // Normal ROI is 48 scanlines wide (start + 47) and 20 depth units tall.
                        // The byte cast can wrap, so the check below tests both the unsigned value
                        // and a wrap below start.
                        GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + 47);
                        GlobalVars.dopplerParam.roi_end_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth + 20);

                       // If start is 100, end becomes 147, which is over 127, so the window is
                       // pinned to 80..127. 80 is 127 - 47, so the width stays 48. Any change to
                       // the +47 must also change the 80.
                       if( (GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127
                                || GlobalVars.dopplerParam.roi_end_scanline < GlobalVars.dopplerParam.roi_start_scanline)
                       {
                           GlobalVars.dopplerParam.roi_end_scanline = 127;
                           GlobalVars.dopplerParam.roi_start_scanline = 80;
                        }

                        // The cast applies to depth before the multiply, so a fractional depth is
                        // truncated before scaling. For example, depth 4 gives a limit of 40.
                        int maxenddepth = (int) GlobalVars.depth * 10;

                        // If the ROI runs past the depth limit, it is shifted up by the overshoot,
                        // so its height is kept. For example, with limit 40 and start 30, end 50
                        // is 10 over, so the ROI moves to 20..40.
                        if(GlobalVars.dopplerParam.roi_end_depth>maxenddepth)
                        {
                            int depthValue = GlobalVars.dopplerParam.roi_end_depth-maxenddepth;
                            GlobalVars.dopplerParam.roi_start_depth= (byte) (GlobalVars.dopplerParam.roi_start_depth-depthValue);
                            GlobalVars.dopplerParam.roi_end_depth= (byte)maxenddepth;
                        }

                        // Both ROI sizes set these same two indices, and so does the rebuild at
                        // the end of setDopplerUI. Keep all four places in step.
                        GlobalVars.dopplerParam.df_table_sample_index = 4;
                        GlobalVars.dopplerParam.df_table_depth_index = 3;

                        Log.e("PacketRecv", "btn_roinorm  sl:"  + (GlobalVars.dopplerParam.roi_start_scanline & 0xff));
                        Log.e("PacketRecv", "btn_roinorm  el:"  + (GlobalVars.dopplerParam.roi_end_scanline & 0xff));
                        Log.e("PacketRecv", "btn_roinorm  sd:"  + (GlobalVars.dopplerParam.roi_start_depth & 0xff));
                        Log.e("PacketRecv", "btn_roinorm  ed:"  + (GlobalVars.dopplerParam.roi_end_depth & 0xff));

                        btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
                        btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                        // This logic is repeated for the large ROI and again in the rebuild at the
                        // end of setDopplerUI. The rebuild passes false to CheckSteer where these
                        // click handlers pass true.
                        GlobalVars.CheckSteer(true);
                        break;
                    case R.id.btn_roilarge:
                        GlobalVars.dopplerParam.roi_size = 2;
                        // Large ROI is 96 scanlines wide (start + 95). Its height comes from
                        // maxDoppDepth(), which is narrowed to a byte before it is added.
                        GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + 95);
                        GlobalVars.dopplerParam.roi_end_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth + (byte) GlobalVars.dopplerParam.maxDoppDepth());

                        // If the end goes over 127, the window is pinned to 32..127. 32 is 127 -
                        // 95, so the width stays 96. For example, start 50 gives end 145, which is
                        // pinned.
                        if( (GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127
                                || GlobalVars.dopplerParam.roi_end_scanline < GlobalVars.dopplerParam.roi_start_scanline)
                        {
                            GlobalVars.dopplerParam.roi_end_scanline = 127;
                            GlobalVars.dopplerParam.roi_start_scanline = 32;
                        }

                        int maxenddepth1 = (int) GlobalVars.depth * 10;

                        if(GlobalVars.dopplerParam.roi_end_depth>maxenddepth1)
                        {
                            int depthValue = GlobalVars.dopplerParam.roi_end_depth-maxenddepth1;
                            GlobalVars.dopplerParam.roi_start_depth= (byte) (GlobalVars.dopplerParam.roi_start_depth-depthValue);
                            GlobalVars.dopplerParam.roi_end_depth= (byte)maxenddepth1;
                        }

                        // A large ROI with any steer other than 0 is capped: an end depth of 76 or
                        // more is replaced by the fixed 35..75 window. This runs after the
                        // depth-limit shift, so it has the last word.
                        if(GlobalVars.dopplerParam.roi_size == 2&&GlobalVars.dopplerParam.steer_degree!=0){
                            if(GlobalVars.dopplerParam.roi_end_depth>=76){
                                GlobalVars.dopplerParam.roi_start_depth= 35;
                                GlobalVars.dopplerParam.roi_end_depth= 75;
                            }
                        }

                        Log.e("PacketRecv", "btn_roilarge  sl:"  + (GlobalVars.dopplerParam.roi_start_scanline & 0xff));
                        Log.e("PacketRecv", "btn_roilarge  el:"  + (GlobalVars.dopplerParam.roi_end_scanline & 0xff));
                        Log.e("PacketRecv", "btn_roilarge  sd:"  + (GlobalVars.dopplerParam.roi_start_depth & 0xff));
                        Log.e("PacketRecv", "btn_roilarge  ed:"  + (GlobalVars.dopplerParam.roi_end_depth & 0xff));


                        GlobalVars.dopplerParam.df_table_sample_index = 4;
                        GlobalVars.dopplerParam.df_table_depth_index = 3;
                        btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
                        btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right);
                        GlobalVars.CheckSteer(true);
                        break;
                    case R.id.btn_slow:
                        // Each speed button stores both the PRF value and the matching seek index
                        // (0, 1 or 2). The redraw at the end of setDopplerUI picks the highlighted
                        // segment from that index.
                        GlobalVars.dopplerParam.c_mode_prf  = 1000;
                        GlobalVars.dopplerParam.seek_c_mode_prf  = 0;
                        binding.lyLeftpan.lyDoppler.btnSlow.setBackgroundResource(R.drawable.btn_seg_left);
                        binding.lyLeftpan.lyDoppler.btnMedium.setBackgroundResource(R.drawable.btn_seg_middle_off);
                        binding.lyLeftpan.lyDoppler.btnFast.setBackgroundResource(R.drawable.btn_seg_right_off);
                        break;
                    case R.id.btn_medium:
                        GlobalVars.dopplerParam.c_mode_prf  = 400;
                        GlobalVars.dopplerParam.seek_c_mode_prf  = 1;
                        binding.lyLeftpan.lyDoppler.btnSlow.setBackgroundResource(R.drawable.btn_seg_left_off);
                        binding.lyLeftpan.lyDoppler.btnMedium.setBackgroundResource(R.drawable.btn_seg_middle);
                        binding.lyLeftpan.lyDoppler.btnFast.setBackgroundResource(R.drawable.btn_seg_right_off);
                        break;
                    case R.id.btn_fast:
                        GlobalVars.dopplerParam.c_mode_prf  = 200;
                        GlobalVars.dopplerParam.seek_c_mode_prf  = 2;
                        binding.lyLeftpan.lyDoppler.btnSlow.setBackgroundResource(R.drawable.btn_seg_left_off);
                        binding.lyLeftpan.lyDoppler.btnMedium.setBackgroundResource(R.drawable.btn_seg_middle_off);
                        binding.lyLeftpan.lyDoppler.btnFast.setBackgroundResource(R.drawable.btn_seg_right);
                        break;

                    case R.id.bth_left:
                        // B threshold is kept as a raw 0..255 value and steps by one raw unit. One
                        // click can leave the percent shown unchanged, because 255 raw steps share
                        // 101 percent values. The range checks stop it at 0 and 255.
                        if (GlobalVars.dopplerParam.app_b_threashold > 0 && GlobalVars.dopplerParam.app_b_threashold <= 255) {
                            GlobalVars.dopplerParam.app_b_threashold -= 1;
                        }

                        seek_bth.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold));
                        txt_bth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold) + "%");
                        break;
                    case R.id.bth_right:
                        if (GlobalVars.dopplerParam.app_b_threashold >= 0 && GlobalVars.dopplerParam.app_b_threashold < 255) {
                            GlobalVars.dopplerParam.app_b_threashold += 1;
                        }

                        seek_bth.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold));
                        txt_bth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold) + "%");
                        break;

                    case R.id.cth_left:
                        // Colour threshold steps by one percent on the seek bar, not by one raw
                        // unit. The new percent is converted to 0..255 and stored as a byte. The
                        // bar and text are then derived back from the stored byte, so they show
                        // the rounded value.
                        p = seek_cth.getProgress();

                        if (p > 0) {
                            p -= 1;
                            GlobalVars.dopplerParam.c_mode_threashold = (byte)GlobalVars.GetPerToVal(255, p);
                            // The & 0xff is needed because the field is a signed byte. A stored
                            // 200 would read as -56 without it.
                            seek_cth.setProgress(GlobalVars.GetValToPer(255,GlobalVars.dopplerParam.c_mode_threashold&0xff));
                            txt_cth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.c_mode_threashold&0xff) + "%");
                        }
                        break;
                    case R.id.cth_right:
                        p = seek_cth.getProgress();

                        // Progress is at most 100 because of setMax(100) below, so p + 1 never
                        // passes 100.
                        if (p < 100) {
                            GlobalVars.dopplerParam.c_mode_threashold =(byte) GlobalVars.GetPerToVal(255, p + 1);
                            seek_cth.setProgress(GlobalVars.GetValToPer(255,GlobalVars.dopplerParam.c_mode_threashold & 0xff));
                            txt_cth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.c_mode_threashold & 0xff) + "%");
                        }
                        break;
                    case R.id.cgain_left:
                        p = seek_cgain.getProgress();

                        // Colour gain uses the same percent-step scheme as the colour threshold.
                        if (p > 0) {
                            p -= 1;
                            GlobalVars.dopplerParam.cgain = (byte)GlobalVars.GetPerToVal(255, p);
                            seek_cgain.setProgress(GlobalVars.GetValToPer(255,GlobalVars.dopplerParam.cgain&0xff));
                            txt_cgain.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain&0xff) + "%");
                        }

                        // The gain packet is sent even when the bar is already at 0 and nothing
                        // changed. The full parameter packet after the switch is sent as well.
                        Packet packet1 = new Packet();
                        packet1.WriteCGAIN(GlobalVars.dopplerParam.cgain);
                        GlobalVars.controlSocket.SendData(packet1.toByte());

                        break;
                    case R.id.cgain_right:
                        p = seek_cgain.getProgress();

                        if (p < 100) {
                            GlobalVars.dopplerParam.cgain =(byte) GlobalVars.GetPerToVal(255, p + 1);
                            seek_cgain.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain&0xff));
                            txt_cgain.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain&0xff) + "%");
                        }

                        Packet packet2 = new Packet();
                        packet2.WriteCGAIN(GlobalVars.dopplerParam.cgain);
                        GlobalVars.controlSocket.SendData(packet2.toByte());
                        break;
                }

                // Every click through this listener ends here, whatever its case. It redraws
                // chk_dopplerOn from isDoppler, sends the whole Doppler parameter block, and posts
                // message 3.
                if (GlobalVars.dopplerParam.isDoppler) {
                    chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in_off);

                } else{
                    chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in);
                }
                //DOPPLER INFO SEND -if doppler mode seleted
                Packet packet = new Packet();
                packet.WriteDopplerParam();
                GlobalVars.controlSocket.SendData(packet.toByte());
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        };

        btn_stleft = (Button) findViewById(R.id.btn_stleft);
        btn_stcenter = (Button) findViewById(R.id.btn_stcenter);
        btn_stright = (Button) findViewById(R.id.btn_stright);

        btn_roinorm = (Button) findViewById(R.id.btn_roinorm);
        btn_roilarge = (Button) findViewById(R.id.btn_roilarge);

        //LEFT PAN IN DOPPLER
        btn_stleft.setOnClickListener(clickListener);
        btn_stcenter.setOnClickListener(clickListener);
        btn_stright.setOnClickListener(clickListener);

        btn_roinorm.setOnClickListener(clickListener);
        btn_roilarge.setOnClickListener(clickListener);

        btn_doppreset = (Button) findViewById(R.id.btn_doppreset);
        btn_doppreset.setOnClickListener(clickListener);

        seek_cprf = (SeekBar) findViewById(R.id.seek_cprf);
        seek_bprf = (SeekBar) findViewById(R.id.seek_bprf);
        seek_bth = (SeekBar) findViewById(R.id.seek_bth);
        seek_cth = (SeekBar) findViewById(R.id.seek_cth);

        txt_cprf = (TextView) findViewById(R.id.txt_cprf);
        txt_bprf = (TextView) findViewById(R.id.txt_bprf);
        txt_bth = (TextView) findViewById(R.id.txt_bth);
        txt_cth = (TextView) findViewById(R.id.txt_cth);

        seek_cgain = (SeekBar) findViewById(R.id.seek_cgain);
        txt_cgain = (TextView) findViewById(R.id.txt_cgain);

        // The gain, B threshold and colour threshold bars are percent scales, 0..100. seek_cprf
        // has three positions (slow, medium, fast). seek_bprf has four, matching burst numbers
        // 0..3.
        seek_cgain.setMax(100);
        seek_cprf.setMax(2);
        seek_bprf.setMax(3);
        seek_bth.setMax(100);
        seek_cth.setMax(100);

        // An index outside 0..2 leaves seek_cprf and txt_cprf as they were.
        switch (GlobalVars.dopplerParam.seek_c_mode_prf) {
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

        // The burst number is zero-based but shown one-based. For example, c_mode_burst_num 3 is
        // displayed as 4.
        txt_bprf.setText((GlobalVars.dopplerParam.c_mode_burst_num + 1) + "");
        seek_bprf.setProgress(GlobalVars.dopplerParam.c_mode_burst_num);

        // Thresholds and gain are stored on a 0..255 scale but shown as percents of 255.
        txt_bth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold) + "%");
        txt_cth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.c_mode_threashold&0xff) + "%");

        seek_bth.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold));
        seek_cth.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.c_mode_threashold&0xff));

        seek_cgain.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain&0xff));
        txt_cgain.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain&0xff) + "%");

        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by code, such as the setProgress calls above, are ignored here.
                // Only user drags update GlobalVars.
                if (fromUser)
                {
                    switch (seekBar.getId()) {
                        case R.id.seek_cprf:
                            switch (progress) {
                                case 0:
                                    txt_cprf.setText(getString(R.string.str_slow));
                                    // With probetype 1 the PRF values are 1000, 400 and 200. Other
                                    // probe types get 1000, 2500 and 5000. The seek index stored
                                    // is the same for both.
                                    if(GlobalVars.probetype == 1)
                                        GlobalVars.dopplerParam.c_mode_prf = 1000;
                                    else
                                        GlobalVars.dopplerParam.c_mode_prf = 1000;
                                    GlobalVars.dopplerParam.seek_c_mode_prf=0;
                                    break;
                                case 1:
                                    txt_cprf.setText(getString(R.string.str_med));
                                    if(GlobalVars.probetype == 1)
                                        GlobalVars.dopplerParam.c_mode_prf = 400;
                                    else
                                        GlobalVars.dopplerParam.c_mode_prf = 2500;
                                    GlobalVars.dopplerParam.seek_c_mode_prf=1;

                                    break;
                                case 2:
                                    txt_cprf.setText(getString(R.string.str_fast));
                                    if(GlobalVars.probetype == 1)
                                        GlobalVars.dopplerParam.c_mode_prf = 200;
                                    else
                                        GlobalVars.dopplerParam.c_mode_prf = 5000;
                                    GlobalVars.dopplerParam.seek_c_mode_prf=2;

                                    break;
                            }
                            break;

                        case R.id.seek_bprf:
                            GlobalVars.dopplerParam.c_mode_burst_num = (byte) progress;
                            txt_bprf.setText((progress + 1) + "");
                            break;

                        case R.id.seek_bth:
                            // The text shows the raw progress rather than a value re-derived from
                            // the stored threshold, unlike the colour threshold and gain cases.
                            GlobalVars.dopplerParam.app_b_threashold = GlobalVars.GetPerToVal(255, progress);
                            txt_bth.setText(progress + "%");
                            break;

                        case R.id.seek_cth:
                            GlobalVars.dopplerParam.c_mode_threashold = (byte)GlobalVars.GetPerToVal(255, progress);
                            txt_cth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.c_mode_threashold&0xff) + "%");
                            break;
                        case R.id.seek_cgain:
                            GlobalVars.dopplerParam.cgain = (byte)GlobalVars.GetPerToVal(255, progress);
                            txt_cgain.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain&0xff) + "%");
                            break;
                    }

                    // While dragging, only GlobalVars and message 3 are updated. Packets go out in
                    // onStopTrackingTouch, once per release.
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                // seek_bth has no case here, so releasing it sends no packet. Only message 3 below
                // is posted.
                switch (sb.getId()) {
                    case R.id.seek_cprf:
                        switch (sb.getProgress()) {
                            case 0:
                                txt_cprf.setText(getString(R.string.str_slow));
                                // The PRF set here replaces the one chosen during the drag, and
                                // this is the value the packet below carries.
                                GlobalVars.dopplerParam.c_mode_prf = 1000;
                                break;
                            case 1:
                                txt_cprf.setText(getString(R.string.str_med));
                                GlobalVars.dopplerParam.c_mode_prf = 400;
                                break;
                            case 2:
                                txt_cprf.setText(getString(R.string.str_fast));
                                GlobalVars.dopplerParam.c_mode_prf = 200;
                                break;
                        }

                        //----------------------------------------------------//
                        //DOPPLER INFO SEND -if select prf option
                        Packet packet = new Packet();
                        packet.WriteDopplerParam();
                        GlobalVars.controlSocket.SendData(packet.toByte());
                        //----------------------------------------------------//
                        break;

                    case R.id.seek_bprf:
                        GlobalVars.dopplerParam.c_mode_burst_num = (byte) sb.getProgress();

                        txt_bprf.setText((sb.getProgress() + 1) + "");

                        //DOPPLER INFO SEND - if select burst option
                        Packet packet1 = new Packet();
                        packet1.WriteDopplerParam();
                        GlobalVars.controlSocket.SendData(packet1.toByte());

                        break;

                    case R.id.seek_cth:
                        //DOPPLER INFO SEND - if seekbar touch
                        Packet packet2 = new Packet();
                        packet2.WriteDopplerParam();
                        GlobalVars.controlSocket.SendData(packet2.toByte());

                        break;
                    case R.id.seek_cgain:
                        //DOPPLER COLOR GAIN INFO SEND - if seekbar touch
                        Packet packet3 = new Packet();
                        packet3.WriteCGAIN(GlobalVars.dopplerParam.cgain);
                        GlobalVars.controlSocket.SendData(packet3.toByte());

                        break;
                }
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        };

        seek_cprf.setOnSeekBarChangeListener(seekListener);
        seek_bprf.setOnSeekBarChangeListener(seekListener);
        seek_bth.setOnSeekBarChangeListener(seekListener);
        seek_cth.setOnSeekBarChangeListener(seekListener);
        seek_cgain.setOnSeekBarChangeListener(seekListener);

        // Steer index mapping: 0 is centre, 1 is left, 2 is right. This must match the steer click
        // handlers above.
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

        // This uses the same 0/1/2 index as the seek_cprf switch above, so both controls show the
        // same speed.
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
        binding.lyLeftpan.lyDoppler.btnSlow.setOnClickListener(clickListener);
        binding.lyLeftpan.lyDoppler.btnMedium.setOnClickListener(clickListener);
        binding.lyLeftpan.lyDoppler.btnFast.setOnClickListener(clickListener);

        //Right PAN IN DOPPLER
        bth_left = (ImageButton) findViewById(R.id.bth_left);
        bth_right = (ImageButton) findViewById(R.id.bth_right);
        bth_left.setOnClickListener(clickListener);
        bth_right.setOnClickListener(clickListener);

        cth_left = (ImageButton) findViewById(R.id.cth_left);
        cth_right = (ImageButton) findViewById(R.id.cth_right);
        cth_left.setOnClickListener(clickListener);
        cth_right.setOnClickListener(clickListener);

        cgain_left = (ImageButton) findViewById(R.id.cgain_left);
        cgain_right = (ImageButton) findViewById(R.id.cgain_right);
        cgain_left.setOnClickListener(clickListener);
        cgain_right.setOnClickListener(clickListener);

        // This is called before the ROI rebuild, which then clamps against the same depth × 10
        // limit.
        CheckDopplerDepth((int) GlobalVars.depth);

        // The stored ROI is rebuilt from its start point and roi_size, so a depth change made
        // since the last visit is applied before anything is drawn. A roi_size other than 1 or 2
        // leaves the ROI untouched.
        if (GlobalVars.dopplerParam.roi_size == 1)
        {
            GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + 47);
            GlobalVars.dopplerParam.roi_end_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth + 20);

            if( (GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127
                    || GlobalVars.dopplerParam.roi_end_scanline < GlobalVars.dopplerParam.roi_start_scanline)
            {
                GlobalVars.dopplerParam.roi_end_scanline = 127;
                GlobalVars.dopplerParam.roi_start_scanline = 80;
            }

            int maxenddepth = (int) GlobalVars.depth * 10;

            if(GlobalVars.dopplerParam.roi_end_depth>maxenddepth)
            {
                int depthValue = GlobalVars.dopplerParam.roi_end_depth-maxenddepth;
                GlobalVars.dopplerParam.roi_start_depth= (byte) (GlobalVars.dopplerParam.roi_start_depth-depthValue);
                GlobalVars.dopplerParam.roi_end_depth= (byte)maxenddepth;
            }

            GlobalVars.dopplerParam.df_table_sample_index = 4;
            GlobalVars.dopplerParam.df_table_depth_index = 3;

            Log.e("PacketRecv", "btn_roinorm  sl:"  + (GlobalVars.dopplerParam.roi_start_scanline & 0xff));
            Log.e("PacketRecv", "btn_roinorm  el:"  + (GlobalVars.dopplerParam.roi_end_scanline & 0xff));
            Log.e("PacketRecv", "btn_roinorm  sd:"  + (GlobalVars.dopplerParam.roi_start_depth & 0xff));
            Log.e("PacketRecv", "btn_roinorm  ed:"  + (GlobalVars.dopplerParam.roi_end_depth & 0xff));

            btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
            btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
            GlobalVars.CheckSteer(false);
        } else if (GlobalVars.dopplerParam.roi_size == 2) {
            GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + 95);
            GlobalVars.dopplerParam.roi_end_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth + (byte) GlobalVars.dopplerParam.maxDoppDepth());
            if( (GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127
                    || GlobalVars.dopplerParam.roi_end_scanline < GlobalVars.dopplerParam.roi_start_scanline)
            {
                GlobalVars.dopplerParam.roi_end_scanline = 127;
                GlobalVars.dopplerParam.roi_start_scanline = 32;
            }

            int maxenddepth1 = (int) GlobalVars.depth * 10;

            if(GlobalVars.dopplerParam.roi_end_depth>maxenddepth1)
            {
                int depthValue = GlobalVars.dopplerParam.roi_end_depth-maxenddepth1;
                GlobalVars.dopplerParam.roi_start_depth= (byte) (GlobalVars.dopplerParam.roi_start_depth-depthValue);
                GlobalVars.dopplerParam.roi_end_depth= (byte)maxenddepth1;
            }

            if(GlobalVars.dopplerParam.roi_size == 2&&GlobalVars.dopplerParam.steer_degree!=0){
                if(GlobalVars.dopplerParam.roi_end_depth>=76){
                    GlobalVars.dopplerParam.roi_start_depth= 35;
                    GlobalVars.dopplerParam.roi_end_depth= 75;
                }
            }

            Log.e("PacketRecv", "btn_roilarge  sl:"  + (GlobalVars.dopplerParam.roi_start_scanline & 0xff));
            Log.e("PacketRecv", "btn_roilarge  el:"  + (GlobalVars.dopplerParam.roi_end_scanline & 0xff));
            Log.e("PacketRecv", "btn_roilarge  sd:"  + (GlobalVars.dopplerParam.roi_start_depth & 0xff));
            Log.e("PacketRecv", "btn_roilarge  ed:"  + (GlobalVars.dopplerParam.roi_end_depth & 0xff));

            GlobalVars.dopplerParam.df_table_sample_index = 4;
            GlobalVars.dopplerParam.df_table_depth_index = 3;

            btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
            btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right);

            GlobalVars.CheckSteer(false);
        }

        // This only expands the preview when isDoppler is set. Nothing here hides it when
        // isDoppler is false.
        if (GlobalVars.dopplerParam.isDoppler) {
            //EXPAND PREVIEW
            ly_dummy.setVisibility(View.VISIBLE);
            ly_doppler.setVisibility(View.VISIBLE);

            btn_doppler.setBackgroundResource(R.drawable.btn_default);
            btn_doppler.setImageResource(R.drawable.img_cf_s);
        }

        // This is posted after every stored value above has been settled, so whatever handles
        // message 3 sees the final ROI.
        GlobalVars.scanHanlder.sendEmptyMessage(3);
    }

}
