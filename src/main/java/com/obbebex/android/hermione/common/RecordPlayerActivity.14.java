package com.obbebex.android.hermione.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

/**
 * Activity that shows a recorded session with the scan controls. Exiting restores the global
 * settings kept in the backup fields and stops the playback threads.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {
    public static Context ctx;

    /**
     * Defaults such as gamma 1.0, sigcenter 0.5 and grayMax 255 are what exit restores if these
     * fields are never filled.
     */
    int backup_probeType, backup_bright, backup_filterid, backup_faveid, backup_graymapid, backup_currPreset;
    float backup_contrast, backup_gamma = 1.0f, backup_sigcenter = 0.5f, backup_sigmoid;
    boolean backup_grayUseOffsetMin, backup_grayUseOffsetMax;
    int backup_grayMin, backup_grayMax = 255;
    DopplerParam backup_doppParam;


    ScaleView mScaleView;
    SideRuler mSideRuler;
    LinearLayout ly_morepan, ly_morepancontent;
    /**
     * Created when the activity is constructed, so it is bound to that thread's looper, and
     * messages sent from worker threads are handled there.
     */
    Handler controlHander = new Handler();
    ListView list_preset;
    LineView mLineView;
    SpinPresetListADT mPresetAdapter;
    FrameLayout scale_ly;
    ImageButton btn_clear;


    public void ChangeUIbyPreset() {

        // Until GlobalVars.isReady is set, nothing is backed up, redrawn or sent to the device.
        if (!GlobalVars.isReady) {
            return;
        }
        // The snapshot is taken before any control changes, so restoreVars on exit returns to the
        // state at this point.
        GlobalVars.backupVars();

        section1.setProgress(GlobalVars.tgc[0]);
        section2.setProgress(GlobalVars.tgc[1]);
        section3.setProgress(GlobalVars.tgc[2]);
        section4.setProgress(GlobalVars.tgc[3]);
        txt_sec1.setText(GlobalVars.tgc[0] + "%");
        txt_sec2.setText(GlobalVars.tgc[1] + "%");
        txt_sec3.setText(GlobalVars.tgc[2] + "%");
        txt_sec4.setText(GlobalVars.tgc[3] + "%");
        // The slider steps 6 dB from 30 dB with integer division: dr 60 gives 5 and dr 33 gives 0.
        vseek_bar.setProgress((GlobalVars.dr - 30) / 6);
        txt_drange.setText(GlobalVars.dr + "db");
        mSideRuler.setFL(GlobalVars.fl);
        mSideRuler.setDp((int) GlobalVars.depth);
        seek_bright.setProgress(GlobalVars.GetBrightProgress());
        txt_bright.setText(GlobalVars.GetBrightString());
        seek_contrast.setProgress(GlobalVars.GetContrastProgress());
        txt_contrast.setText(GlobalVars.GetContrastString());
        // Scales 0..255 to a percentage, and the +0.5 makes the int cast round to nearest: gain
        // 128 gives 50.69, shown as 50; gain 255 gives 100.5, shown as 100.
        float f = GlobalVars.gain / 255.0f * 100.0f + 0.5f;
        seek_gain.setProgress((int) f);
        txt_gain.setText((int) f + "%");
        seek_freq.setProgress(GlobalVars.freqIdx - 1);
        seek_fave.setProgress(GlobalVars.faveIdx);

        // A probetype or freqIdx with no case here leaves the previous frequency label in place.
        switch (GlobalVars.probetype) {
            case 0:
                txt_freq.setText("3.5MHz");
                break;
            case 1:
                switch (GlobalVars.freqIdx) {
                    case 0:
                        txt_freq.setText("7.5MHz");
                        break;
                    case 1:
                        txt_freq.setText("5MHz");
                        break;
                    case 2:
                        txt_freq.setText("7.5MHz");
                        break;
                    case 3:
                        txt_freq.setText("10MHz");
                        break;
                }
                break;
            case 2:
                switch (GlobalVars.freqIdx) {
                    case 0:
                        txt_freq.setText("6.5MHz");
                        break;
                    case 1:
                        txt_freq.setText("4MHz");
                        break;
                    case 2:
                        txt_freq.setText("6.5MHz");
                        break;
                    case 3:
                        txt_freq.setText("9MHz");
                        break;
                }
                break;
        }

        // faveIdx outside 0..3 keeps the old label.
        switch (GlobalVars.faveIdx) {
            case 0:
                txt_fave.setText(getString(R.string.txt_off));
                break;
            case 1:
                txt_fave.setText(getString(R.string.txt_lv1));
                break;
            case 2:
                txt_fave.setText(getString(R.string.txt_lv2));
                break;
            case 3:
                txt_fave.setText(getString(R.string.txt_lv3));
                break;
        }

        // Every button is first reset to off so that at most one per group stays lit. An id with
        // no case below leaves the whole group off.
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

        btn_lv_off.setBackgroundResource(R.drawable.btn_default_off);
        btn_lv_a.setBackgroundResource(R.drawable.btn_default_off);
        btn_lv_b.setBackgroundResource(R.drawable.btn_default_off);
        btn_lv_c.setBackgroundResource(R.drawable.btn_default_off);
        btn_lv_d.setBackgroundResource(R.drawable.btn_default_off);
        btn_lv_e.setBackgroundResource(R.drawable.btn_default_off);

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

        mScaleView.invalidate();

        //filter etc
        GlobalVars.setFilterSetting(GlobalVars.filteridx);

        GlobalVars.scanHanlder.sendEmptyMessage(3);
        // Runs off the UI thread so the two 50 ms pauses that space the control commands don't
        // block it. The order is: message 20 on controlHander, pause, frequency packet, pause,
        // focal message. Any exception ends the sequence and skips the later steps.
        new Thread() {
            public void run() {
                super.run();
                try {
                    //set 주파수
                    controlHander.sendEmptyMessage(20);
                    sleep(50);

                    Packet cmd = new Packet();
                    // freqIdx 1 sends 1 and 3 sends 3; every other index, including 0, sends 2.
                    // Indices 0 and 2 also show the same label above.
                    int fidx = 2;
                    switch (GlobalVars.freqIdx) {
                        case 1:
                            fidx = 1;
                            break;
                        case 3:
                            fidx = 3;
                            break;
                    }
                    cmd.WriteFrequency((byte) fidx);

                    GlobalVars.controlSocket.SendData(cmd.toByte());

                    sleep(50);
                    // mFli is read on the worker thread after both pauses, so a change made during
                    // the pauses is picked up.
                    Message tmsg = GlobalVars.GetFocalMessage(mSideRuler.mFli);

                    GlobalVars.controlHander.sendMessage(tmsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();

        scanHanlder.sendEmptyMessage(3);
    }

    public void InitMenuUI() {

        txt_pname1 = (TextView) findViewById(R.id.txt_pname1);
        txt_birth1 = (TextView) findViewById(R.id.txt_birth1);
        LinearLayout ly_morepantch = (LinearLayout) findViewById(R.id.ly_morepantch);

        ly_morepantch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP closes the panel. Returning true consumes every touch, so none
                // reach the views underneath.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ly_morepancontent.startAnimation(aniout);
                    ly_morepan.setVisibility(View.GONE);
                }
                return true;
            }
        });

        Button btnmenu = (Button) findViewById(R.id.btn_menu);

        Button btn_end = (Button) findViewById(R.id.btn_endexam);
        btn_end.setText(getString(R.string.str_exit));
        if (btn_end != null) {
            btn_end.setVisibility(View.VISIBLE);
            btn_end.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // restoreVars runs first, and the activity's own backup fields then overwrite
                    // the values they share with it. Swapping the order would let restoreVars win.
                    GlobalVars.restoreVars();
                    GlobalVars.restorePinfo();
                    GlobalVars.probetype = backup_probeType;
                    // backup_doppParam must be set before exit, or this line throws and the
                    // activity never finishes.
                    GlobalVars.dopplerParam = backup_doppParam.copy();
                    // Native Doppler state is pushed only when the restored parameters are
                    // Doppler; otherwise the native side is left as it is.
                    if (GlobalVars.dopplerParam.isDoppler) {
                        GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy,
                                true, true,
                                GlobalVars.dopplerParam.steer_degree);
                        GlobalVars.jni.setDrawDoppler(true);
                    }

                    GlobalVars.bright = backup_bright;
                    GlobalVars.contrast = backup_contrast;
                    GlobalVars.gamma = backup_gamma;
                    GlobalVars.sigmoid = backup_sigmoid;
                    GlobalVars.sigcenter = backup_sigcenter;
                    GlobalVars.grayUseOffsetMax = backup_grayUseOffsetMax;
                    GlobalVars.grayUseOffsetMin = backup_grayUseOffsetMin;
                    GlobalVars.grayMin = backup_grayMin;
                    GlobalVars.grayMax = backup_grayMax;
                    GlobalVars.curr_preset_user = backup_currPreset;
                    GlobalVars.graymapid = backup_graymapid;
                    GlobalVars.filteridx = backup_filterid;
                    GlobalVars.faveIdx = backup_faveid;

                    isFinish = true;

                    // Each worker is stopped and its reference nulled, so a second press skips
                    // these blocks.
                    if (pth != null) {
                        pth.setCancel();
                        pth.interrupt();
                        pth = null;
                    }
                    if (dd != null) {
                        dd.interrupt();
                        dd = null;
                    }

                    finish();
                }
            });
        }

        ly_morepan = (LinearLayout) findViewById(R.id.ly_morepan);
        ly_morepancontent = (LinearLayout) findViewById(R.id.ly_morepan);

        aniin = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        aniout = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button toggles the panel: it slides in when hidden and slides out when
                // shown.
                if (!ly_morepan.isShown()) {
                    ly_morepan.setVisibility(View.VISIBLE);
                    ly_morepancontent.startAnimation(aniin);
                    if (list_preset != null) {
                        list_preset.setEnabled(true);
                        // Every preset whose name equals the recording's preset name is selected.
                        // extractor must be non-null whenever list_preset exists.
                        for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                            if (GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)) {
                                mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                                int n = mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                                list_preset.smoothScrollToPosition(n);
                            }
                        }
                        GlobalVars.lastPresetName = extractor.presetName;
                        // The list is enabled only while the selection is applied, then left
                        // disabled, so the panel shows the preset without allowing a change.
                        list_preset.setEnabled(false);
                        Log.e("TimeCheck", "preset oncreate:" + extractor.presetIdx);
                    }
                } else {
                    ly_morepancontent.startAnimation(aniout);
                    ly_morepan.setVisibility(View.GONE);
                }
            }
        });

        setPatientInfo();
    }

    public void setPatientInfo() {
        if (txt_pname1 != null) {
            // Concatenating with "" shows a null name or ID as the text "null" instead of
            // throwing.
            txt_pname1.setText(GlobalVars.patientInfo.getPatientName() + "");
        }

        if (txt_birth1 != null) {
            txt_birth1.setText(GlobalVars.patientInfo.getPatientID() + "");
        }

    }

    FetalObject fetalObject;
    DiagInfoObject diagInfoObject;

    public void SetNewDiagInfoUI() {
        ly_diaginfo = (LinearLayout) findViewById(R.id.ly_diaginfo);

        btn_line1_left = (Button) findViewById(R.id.d_btn_line1_left);
        btn_line1_right = (Button) findViewById(R.id.d_btn_line1_right);

        btn_line1_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direction changes are accepted only while live. Message 3 is sent on every live
                // click, even when the state is already set.
                if (GlobalVars.isLive) {
                    if (!GlobalVars.isReverse) {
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
                if (GlobalVars.isLive) {
                    if (GlobalVars.isReverse) {
                        GlobalVars.isReverse = false;
                        btn_line1_right.setVisibility(View.INVISIBLE);
                        btn_line1_left.setVisibility(View.VISIBLE);
                    }
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }
            }
        });

        // Both objects need ctx and ly_diaginfo to be set before this call.
        fetalObject = new FetalObject(ctx, ly_diaginfo);
        diagInfoObject = new DiagInfoObject(ctx, ly_diaginfo);

        mDiagView.setVisibility(View.INVISIBLE);
        mLineView.setTrashButton(scale_ly);

        btn_clear.setVisibility(View.GONE);
    }

    /**
     * Keeps the two marker buttons in step with isReverse. The null checks allow calling this
     * before SetNewDiagInfoUI.
     */
    public void setMarkerPosition() {
        if (GlobalVars.isReverse) {
            if (btn_line1_right != null) {
                btn_line1_right.setVisibility(View.VISIBLE);
            }
            if (btn_line1_left != null) {
                btn_line1_left.setVisibility(View.INVISIBLE);
            }
        } else {
            if (btn_line1_right != null) {
                btn_line1_right.setVisibility(View.INVISIBLE);
            }
            if (btn_line1_left != null) {
                btn_line1_left.setVisibility(View.VISIBLE);
            }
        }
    }

    LinearLayout ly_diaginfo;
    SeekBar seek_bright;
    TextView txt_bright;
    SeekBar seek_contrast;
    TextView txt_contrast;

    DiagView mDiagView;

    TextView txt_drange;
    TextView txt_pname1, txt_birth1;
    TextView txt_freq;
    TextView txt_fave;
    SeekBar seek_freq;
    SeekBar seek_gain;
    SeekBar seek_fave;
    TextView txt_gain;
    SeekBar vseek_bar;

    TextView txt_sec1, txt_sec2, txt_sec3, txt_sec4;
    SeekBar section1, section2, section3, section4;

    Button btn_lv_off, btn_lv_a, btn_lv_b, btn_lv_c, btn_lv_d, btn_lv_e;

    Button btn_gray_off, btn_gray_a, btn_gray_b, btn_gray_c, btn_gray_d, btn_gray_e, btn_gray_f, btn_gray_g, btn_gray_h,
            btn_gray_i;

    Button btn_line1_left, btn_line1_right;

    Animation aniin, aniout;

    Thread dd;
    PlayerThread pth;
    RecordExtractor extractor = null;
    boolean isFinish = false;

}
