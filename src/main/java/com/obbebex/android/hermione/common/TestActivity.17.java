package com.obbebex.android.hermione.common;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.hermionedroid_ce.R;
import java.util.ArrayList;

public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener {

    /*-----------------------------------------------------------------------------------
    *    ---------------------------- Gui definition------------------------------------
    *  ---------------------------------------------------------------------------------
    *
    */
    public ScaleView mScaleView;
    View view;
    Button btn_gray_a, btn_gray_b, btn_gray_c, btn_gray_d, btn_gray_e, btn_gray_f, btn_gray_g, btn_gray_h, btn_gray_i, btn_gray_off;
    Button btn_lv_a, btn_lv_b, btn_lv_c, btn_lv_d, btn_lv_e, btn_lv_off;
    LinearLayout ly_graymap;

    Button btn_roinorm, btn_roilarge;

    ArrayList<String> sendlist;

    String mStudyInstanceUID = "";
    String mPackageNameToCall = "";
    String mActivityNameToCall = "";
    String mQuestionCode = "";
    /**
     * Large ROI can only be re-enabled in CheckDopplerDepth while this is true.
     */
    boolean isLive = true;
    /////////////////////////////////////////////////////////////////////////////////////

    /*-----------------------------------------------------------------------------------
     *    ---------------------------- method definition------------------------------------
     *  ---------------------------------------------------------------------------------
     *
     */
    public int CheckPwDepth(int newdepth) {
        // prf is a 1-based index into DEFINE.pwDepthTable, so the table slot for prf is prf - 1.
        // If newdepth already fits that slot's limit, prf is returned unchanged.
        int prf=GlobalVars.pwParam.prf;
        // the limit compared is the one read before the previous step down
        int depthLimit = DEFINE.pwDepthTable[prf - 1];
        // Because of the one-step lag, the loop stops one step below the first lower prf whose
        // limit covers newdepth. Example: starting at prf 5, if slot 3 is the first to cover
        // newdepth, the result is 3, not 4.
        while (newdepth > depthLimit) {
            depthLimit = DEFINE.pwDepthTable[prf - 1];
            prf--;
        }
        return prf;
    }

    public void CheckDopplerDepth(int depth) {
        // The Doppler ROI is only managed in colour Doppler; PW mode, M mode or no Doppler support
        // leave everything untouched.
        if (!GlobalVars.isDopplerAvailable || GlobalVars.isPWmode || GlobalVars.isMmode) return;

        boolean isChanged = false;
        // depth is scaled by 10 to match the units of the ROI depth fields; depth 8 gives a limit
        // of 80.
        int max_depth = depth * 10;
        // Nothing is checked or sent before the ROI buttons have been looked up.
        if (btn_roilarge != null) {
            if (max_depth <= GlobalVars.dopplerParam.maxDoppDepth()) { // large roi does not fit
                btn_roilarge.setEnabled(false);
                btn_roilarge.setAlpha(0.4f);
                if (GlobalVars.dopplerParam.roi_size == 2) {
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                    GlobalVars.dopplerParam.roi_size = 1;
                    // Falling back to the normal ROI keeps its start and rebuilds the end from it:
                    // 47 scanlines and 20 depth steps further.
                    GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + 47);
                    GlobalVars.dopplerParam.roi_end_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth + 20);
                    GlobalVars.dopplerParam.df_table_sample_index = 4; // normal index
                    GlobalVars.dopplerParam.df_table_depth_index = 3; // normal index
                    isChanged = true;
                }
            } else {

                // Large ROI is only re-enabled while live and for probetype 1; otherwise the
                // button keeps whatever state it had.
                if (isLive && GlobalVars.probetype == 1) {
                    btn_roilarge.setEnabled(true);
                    btn_roilarge.setAlpha(1f);
                }
            }

            // ROI bounds are stored as bytes; & 0xff reads them as 0..255, so depths above 127
            // compare correctly against max_depth.
            if (((int) GlobalVars.dopplerParam.roi_end_depth & 0xff) > max_depth) { // check roi end depth
                int diff = ((int) GlobalVars.dopplerParam.roi_end_depth & 0xff) - max_depth;
                // The start moves up by the same amount as the end, so the ROI keeps its height.
                // Example: end 120, max_depth 100 gives diff 20, so the start also drops by 20 and
                // the end becomes 100.
                GlobalVars.dopplerParam.roi_start_depth = (byte) (((int) GlobalVars.dopplerParam.roi_start_depth & 0xff) - diff);
                GlobalVars.dopplerParam.roi_end_depth = (byte) max_depth;
                isChanged = true;
            }

            // The device is only told when a value actually changed and a control socket exists.
            if (isChanged && GlobalVars.controlSocket != null) {
                Packet packet = new Packet();
                packet.WriteDopplerParam();
                GlobalVars.controlSocket.SendData(packet.toByte());
            }
        }
    }

    public void CallmTeresa() {
        // The scan handler is messaged before the other activity is started and this app is
        // killed.
        GlobalVars.scanHanlder.sendEmptyMessage(13010);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The target package and activity come from mPackageNameToCall and mActivityNameToCall;
        // both start empty.
        intent.setComponent(new ComponentName(mPackageNameToCall, mActivityNameToCall));
        intent.putStringArrayListExtra("file_list", this.sendlist);
        intent.putExtra("StudyInstanceUID", mStudyInstanceUID);
        intent.putExtra("QuestionCode", mQuestionCode);
        startActivity(intent);
        KillApp();
    }

    /**
     * click listeners for gray map and filter
     */
    View.OnClickListener graymapClick = null;
    View.OnClickListener filterClick = null;

    /**
     * Builds the gray map and filter listeners first, then looks up the buttons, wires them, and
     * highlights the current GlobalVars selections.
     */
    public void setGraymapTable() {
        graymapClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every gray button is reset before the clicked one is highlighted, so at most one
                // stays selected.
                btn_gray_off.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_a.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_b.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_c.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_d.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_e.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_f.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_g.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_h.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_i.setBackgroundResource(R.drawable.btn_default_off);
                switch (v.getId()) {
                    case R.id.btn_gray_off:
                        btn_gray_off.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid=0;
                        // The off and a buttons both select gray map 0.
                        break;
                    case R.id.btn_gray_a:
                        btn_gray_a.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid=0;
                        break;
                    case R.id.btn_gray_b:
                        btn_gray_b.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid=1;
                        break;
                    case R.id.btn_gray_c:
                        btn_gray_c.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid=2;
                        break;
                    case R.id.btn_gray_d:
                        btn_gray_d.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid=3;
                        break;
                    case R.id.btn_gray_e:
                        btn_gray_e.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid=4;
                        break;
                    case R.id.btn_gray_f:
                        btn_gray_f.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid=5;
                        break;
                    case R.id.btn_gray_g:
                        btn_gray_g.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid=6;
                        break;
                    case R.id.btn_gray_h:
                        btn_gray_h.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid=7;
                        break;
                }

                // Redraws the scale so it shows the newly selected gray map.
                mScaleView.invalidate();
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        };
        filterClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_lv_off.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_a.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_b.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_c.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_d.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_e.setBackgroundResource(R.drawable.btn_default_off);
                switch (v.getId()) {
                    case R.id.btn_lv_off:
                        btn_lv_off.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 0;
                        break;
                    case R.id.btn_lv_a:
                        btn_lv_a.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 1;
                        break;
                    case R.id.btn_lv_b:
                        btn_lv_b.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 2;
                        break;
                    case R.id.btn_lv_c:
                        btn_lv_c.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 3;
                        break;
                    case R.id.btn_lv_d:
                        btn_lv_d.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 4;
                        break;
                    case R.id.btn_lv_e:
                        btn_lv_e.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 5;
                        break;
                }

                // filteridx is stored first, then applied through setFilterSetting before the scan
                // handler is messaged.
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        };

        ly_graymap = (LinearLayout) findViewById(R.id.ly_graymap);
        btn_gray_off = (Button) findViewById(R.id.btn_gray_off);
        btn_gray_a = (Button) findViewById(R.id.btn_gray_a);
        btn_gray_b = (Button) findViewById(R.id.btn_gray_b);
        btn_gray_c = (Button) findViewById(R.id.btn_gray_c);
        btn_gray_d = (Button) findViewById(R.id.btn_gray_d);
        btn_gray_e = (Button) findViewById(R.id.btn_gray_e);
        btn_gray_f = (Button) findViewById(R.id.btn_gray_f);
        btn_gray_g = (Button) findViewById(R.id.btn_gray_g);
        btn_gray_h = (Button) findViewById(R.id.btn_gray_h);
        btn_gray_i = (Button) findViewById(R.id.btn_gray_i);

        // off and i stay wired to the listener but are hidden.
        btn_gray_off.setVisibility(View.GONE);
        btn_gray_i.setVisibility(View.GONE);

        btn_gray_off.setOnClickListener(graymapClick);
        btn_gray_a.setOnClickListener(graymapClick);
        btn_gray_b.setOnClickListener(graymapClick);
        btn_gray_c.setOnClickListener(graymapClick);
        btn_gray_d.setOnClickListener(graymapClick);
        btn_gray_e.setOnClickListener(graymapClick);
        btn_gray_f.setOnClickListener(graymapClick);
        btn_gray_g.setOnClickListener(graymapClick);
        btn_gray_h.setOnClickListener(graymapClick);
        btn_gray_i.setOnClickListener(graymapClick);

        btn_lv_off = (Button) findViewById(R.id.btn_lv_off);
        btn_lv_a = (Button) findViewById(R.id.btn_lv_a);
        btn_lv_b = (Button) findViewById(R.id.btn_lv_b);
        btn_lv_c = (Button) findViewById(R.id.btn_lv_c);
        btn_lv_d = (Button) findViewById(R.id.btn_lv_d);
        btn_lv_e = (Button) findViewById(R.id.btn_lv_e);

        btn_lv_off.setOnClickListener(filterClick);
        btn_lv_a.setOnClickListener(filterClick);
        btn_lv_b.setOnClickListener(filterClick);
        btn_lv_c.setOnClickListener(filterClick);
        btn_lv_d.setOnClickListener(filterClick);
        btn_lv_e.setOnClickListener(filterClick);


        // Restores the highlight from the stored filter index. A value outside 0..5 leaves every
        // filter button unhighlighted.
        switch (GlobalVars.filteridx) {
            case 0:
                btn_lv_off.setBackgroundResource(R.drawable.btn_default);
                break;
            case 1:
                btn_lv_a.setBackgroundResource(R.drawable.btn_default);
                break;
            case 2:
                btn_lv_b.setBackgroundResource(R.drawable.btn_default);
                break;
            case 3:
                btn_lv_c.setBackgroundResource(R.drawable.btn_default);
                break;
            case 4:
                btn_lv_d.setBackgroundResource(R.drawable.btn_default);
                break;
            case 5:
                btn_lv_e.setBackgroundResource(R.drawable.btn_default);
                break;
        }

        // graymapid 0 highlights both off and a, matching the click handler; a value outside 0..7
        // highlights nothing.
        switch (GlobalVars.graymapid) {
            case 0:
                btn_gray_off.setBackgroundResource(R.drawable.btn_default);
                btn_gray_a.setBackgroundResource(R.drawable.btn_default);
                break;
            case 1:
                btn_gray_b.setBackgroundResource(R.drawable.btn_default);
                break;
            case 2:
                btn_gray_c.setBackgroundResource(R.drawable.btn_default);
                break;
            case 3:
                btn_gray_d.setBackgroundResource(R.drawable.btn_default);
                break;
            case 4:
                btn_gray_e.setBackgroundResource(R.drawable.btn_default);
                break;
            case 5:
                btn_gray_f.setBackgroundResource(R.drawable.btn_default);
                break;
            case 6:
                btn_gray_g.setBackgroundResource(R.drawable.btn_default);
                break;
            case 7:
                btn_gray_h.setBackgroundResource(R.drawable.btn_default);
                break;
        }
    }
}
