package com.obbebex.android.hermione.common;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.LeftInfoView;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Scan screen that builds its views in code, loads device settings and presets from preferences,
 * and starts the control socket session. It also receives data and control packets from the
 * socket.
 */
public class TestActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DataPacketListener, ControlPacketListener {

    /**
     * Static context shared with dialogs, wifi and RewindControl.
     */
    public static Context ctx;
    private TestScanView mScanImageView;
    public LineView mLineView;

    FrameLayout line_ly;

    int RUNMODE = 0;
    DiagView mDiagView;
    LinearLayout ruler_ly, diag_ly, ly_leftinfo;
    public ScaleView mScaleView;
    SideRuler mSideRuler;
    LeftInfoView leftInfoView;
    long currtime;
     Dialog pDlg,mDlg;
    LinearLayout ly_dummy;
    FrameLayout image_ly, scale_ly;

    List<PatientInfoV6> patients;

    ActivityPlayTestBinding binding;
    ImageButton bright_left;
    ImageButton bright_right;
    Button btn_Del;
    Button btn_Text;
    Button btn_Text_Del;
    Button btn_ac;
    Button btn_all_del;
    Button btn_bpd;
    Button btn_circle_add;
    ImageButton btn_clear;
    Button btn_crl;
    ImageButton btn_drange;
    Button btn_fl;
    Button btn_fsetting;
    Button btn_fullsetting;
    Button btn_gamma0;
    Button btn_gamma1;
    Button btn_gamma2;
    Button btn_gamma3;
    Button btn_graymap;
    Button btn_hc;
    Button btn_line_Add;
    Button btn_line_Angle;
    ImageButton btn_live;
    Button btn_live2;
    Button btn_ly_close;
    RelativeLayout btn_patient;
    Button btn_preset;
    ImageButton btn_qsetting;
    Button btn_ready;
    Button btn_rewind;
    Button btn_show_fetal;
    ImageButton btn_show_mesure;
    ImageButton btn_snapshot;
    ImageButton btn_tgc;
    ImageButton contrast_left;
    ImageButton contrast_right;
    Thread dd;
    ImageButton dr_left;
    ImageButton dr_right;
    ImageButton gain_left;
    ImageButton gain_right;
    View.OnClickListener gammaClickListener;
    ImageView img_dir_bot_fetal;
    ImageView img_dir_clear;
    ImageView img_dir_dr;
    ImageView img_dir_measure;
    ImageView img_dir_snapshot;
    ImageView img_dir_tgc;
    ImageView img_dir_top;
    ImageView img_p1;
    ImageView img_p2;
    ImageView img_p3;
    Thread initThread;
    ListView list_preset;
    FrameLayout ly_Content;
    LinearLayout ly_clear;
    LinearLayout ly_ctl;
    LinearLayout ly_doppler;
    LinearLayout ly_drange;
    LinearLayout ly_fetal;
    LinearLayout ly_gain;
    LinearLayout ly_graymap;
    LinearLayout ly_mesure;
    FrameLayout ly_pwdraw;
    LinearLayout ly_qsetting;
    LinearLayout ly_tgc;
    ViewPager mPager;
    PagerAdapter mPagerAdapter;
    SpinPresetListADT mPresetAdapter;
    MmodeDrawView mmodeDrawView;
    PWDrawView pwDrawView;
    RewindControl rewindControl;
    SeekBar section1;
    SeekBar section2;
    SeekBar section3;
    SeekBar section4;
    SeekBar seek_bright;
    SeekBar seek_contrast;
    SeekBar seek_gain;
    ImageButton tgc1_left;
    ImageButton tgc1_right;
    ImageButton tgc2_left;
    ImageButton tgc2_right;
    ImageButton tgc3_left;
    ImageButton tgc3_right;
    ImageButton tgc4_left;
    ImageButton tgc4_right;
    TextView txt_bright;
    TextView txt_contrast;
    TextView txt_drange;
    TextView txt_gain;
    TextView txt_model;
    TextView txt_sec1;
    TextView txt_sec2;
    TextView txt_sec3;
    TextView txt_sec4;
    TextView txt_title;
    View view;
    SeekBar vseek_bar;
    boolean isFirst = true;
    boolean isTGC = false;
    boolean isDR = false;
    boolean isClient = false;
    boolean isStartfromPatient = false;

    /**
     * Builds the UI, restores settings and presets, then starts the socket session. The steps run
     * in this order because later ones read GlobalVars set earlier.
     */
    public void InitUI() {
        ly_Content = (FrameLayout) findViewById(R.id.ly_content);
        int widthPixels = GlobalVars.metrics.widthPixels;
        int heightPixels = GlobalVars.metrics.heightPixels;
        Log.e("TimeCheck", "1  " + (System.currentTimeMillis() - currtime));
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In RUNMODE 1 the back button calls CallmTeresa and skips the leave dialog.
                    if (RUNMODE == 1) {
                        CallmTeresa();
                        return;
                    }
                    showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE),
                            TestActivity.this, true, isStartfromPatient);
                }
            });
        }

        // Load the patient list in the background and request a few redraws meanwhile.
        initThread = new Thread() {
            @Override
            public void run() {
                super.run();
                patients = GlobalVars.jni.getAllPatients();
                for (int i = 0; i < 3; i++) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    scanHanlder.sendEmptyMessage(3);
                }
            }
        };
        initThread.start();

        // The raw-record button is hidden but still wired, and its background tracks
        // GlobalVars.isRawRecord.
        binding.lyLeftpan.lyButtons.btnRawrecord.setVisibility(View.GONE);
        if (GlobalVars.isRawRecord) {
            binding.lyLeftpan.lyButtons.btnRawrecord.setBackgroundResource(R.drawable.btn_default);
        }
        binding.lyLeftpan.lyButtons.btnRawrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalVars.isRawRecord) {
                    GlobalVars.isRawRecord = false;
                    binding.lyLeftpan.lyButtons.btnRawrecord.setBackgroundResource(R.drawable.btn_default_off);
                } else {
                    GlobalVars.isRawRecord = true;
                    binding.lyLeftpan.lyButtons.btnRawrecord.setBackgroundResource(R.drawable.btn_default);
                }
            }
        });

        image_ly = (FrameLayout) findViewById(R.id.image_ly);
        // A color of 0 is fully transparent, so the stacked layers show the scan image beneath
        // them.
        image_ly.setBackgroundColor(0);
        scale_ly = (FrameLayout) findViewById(R.id.scale_ly);
        scale_ly.setBackgroundColor(0);
        line_ly = (FrameLayout) findViewById(R.id.line_ly);
        line_ly.setBackgroundColor(0);

        ly_mesure = (LinearLayout) findViewById(R.id.ly_mesure);
        ly_mesure.setVisibility(View.GONE);
        btn_show_fetal = (Button) ly_mesure.findViewById(R.id.btn_fetal);
        btn_line_Add = (Button) ly_mesure.findViewById(R.id.btn_line_add);
        btn_line_Angle = (Button) ly_mesure.findViewById(R.id.btn_angle_add);
        btn_circle_add = (Button) ly_mesure.findViewById(R.id.btn_circle_add);
        btn_show_mesure = (ImageButton) findViewById(R.id.btn_show_mesure);
        btn_bpd = (Button) ly_mesure.findViewById(R.id.btn_bpd);
        btn_hc = (Button) ly_mesure.findViewById(R.id.btn_hc);
        btn_fl = (Button) ly_mesure.findViewById(R.id.btn_fl);
        btn_ac = (Button) ly_mesure.findViewById(R.id.btn_ac);
        btn_crl = (Button) ly_mesure.findViewById(R.id.btn_crl);
        btn_Text = (Button) ly_mesure.findViewById(R.id.btn_text_add);
        ly_fetal = (LinearLayout) findViewById(R.id.ly_fetal);
        ly_doppler = (LinearLayout) findViewById(R.id.ly_doppler);
        if (ly_doppler != null) {
            ly_doppler.setVisibility(View.GONE);
        }
        ly_clear = (LinearLayout) findViewById(R.id.ly_clear);
        ly_clear.setVisibility(View.GONE);
        btn_Del = (Button) ly_clear.findViewById(R.id.btn_line_del);
        btn_all_del = (Button) ly_clear.findViewById(R.id.btn_all_clear);
        btn_Text_Del = (Button) ly_clear.findViewById(R.id.btn_text_del);
        // If any view in this block is missing, the remaining lines are skipped. ly_graymap can
        // then stay null, which the check below allows for.
        try {
            ly_mesure.findViewById(R.id.btn_ly_close).setOnClickListener(this);
            ly_clear.findViewById(R.id.btn_ly_close).setOnClickListener(this);
            btn_preset = (Button) findViewById(R.id.btn_preset);
            btn_preset.setOnClickListener(this);
            ly_graymap = (LinearLayout) findViewById(R.id.flipper_03);
            btn_graymap = (Button) findViewById(R.id.btn_graymap);
            btn_graymap.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The views, panels and pager in this block are assigned only for devType 2. Outside it
        // they stay null.
        if (GlobalVars.devType == 2) {
            ((LinearLayout) findViewById(R.id.ly_snapshot)).setVisibility(View.GONE);
            btn_qsetting = (ImageButton) findViewById(R.id.btn_qsetting);
            btn_qsetting.setOnClickListener(this);
            ly_qsetting = (LinearLayout) findViewById(R.id.ly_qsetting);
            ly_qsetting.setVisibility(View.GONE);
            img_dir_top = (ImageView) findViewById(R.id.img_dir_top);
            img_dir_measure = (ImageView) findViewById(R.id.img_dir_bot_measure);
            img_dir_clear = (ImageView) findViewById(R.id.img_dir_bot_clear);
            img_dir_tgc = (ImageView) findViewById(R.id.img_dir_bot_tgc);
            img_dir_dr = (ImageView) findViewById(R.id.img_dir_bot_dr);
            img_dir_snapshot = (ImageView) findViewById(R.id.img_dir_bot_snapshot);
            img_dir_bot_fetal = (ImageView) findViewById(R.id.img_dir_bot_fetal);
            ly_tgc = (LinearLayout) findViewById(R.id.ly_tgc);
            ly_tgc.setVisibility(View.GONE);
            ly_gain = (LinearLayout) findViewById(R.id.ly_gain);
            ly_gain.setVisibility(View.GONE);
            ly_drange = (LinearLayout) findViewById(R.id.ly_dr);
            ly_drange.setVisibility(View.GONE);

            // Consume touches so they do not fall through to the views below the panels.
            ly_tgc.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ly_gain.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ly_drange.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            btn_tgc = (ImageButton) findViewById(R.id.btn_show_tgc);
            btn_drange = (ImageButton) findViewById(R.id.btn_drange);
            btn_tgc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The TGC and DR panels are mutually exclusive. Opening TGC always closes DR
                    // and resets its button image.
                    if (!isTGC) {
                        ly_tgc.setVisibility(View.INVISIBLE);
                        if (GlobalVars.devType == 2) {
                            img_dir_tgc.setX(btn_tgc.getX() + btn_tgc.getWidth() / 2);
                        } else if (GlobalVars.devType != 3) {
                            ly_tgc.setX(btn_tgc.getX() + btn_tgc.getWidth() / 2 - img_dir_tgc.getWidth() / 2);
                        }
                        isTGC = true;
                        ly_tgc.setVisibility(View.VISIBLE);
                        btn_tgc.setImageResource(R.drawable.btn_tab_tgc_pressed);
                        isDR = false;
                        ly_drange.setVisibility(View.GONE);
                        btn_drange.setImageResource(R.drawable.btn_dr);
                    } else {
                        isTGC = false;
                        ly_tgc.setVisibility(View.GONE);
                        btn_tgc.setImageResource(R.drawable.btn_tgc);
                    }
                }
            });
            btn_drange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening DR always closes the TGC panel, mirroring the TGC button.
                    if (!isDR) {
                        isDR = true;
                        isTGC = false;
                        ly_tgc.setVisibility(View.GONE);
                        btn_tgc.setImageResource(R.drawable.btn_tgc);
                        ly_drange.setVisibility(View.INVISIBLE);
                        // Positioning is deferred to a posted runnable, so it runs after this
                        // click returns and reads button and arrow widths once the panel has been
                        // through layout. The panel is kept INVISIBLE until then so it never shows
                        // at its old position.
                        ly_drange.post(new Runnable() {
                            @Override
                            public void run() {
                                ly_drange.setVisibility(View.INVISIBLE);
                                if (GlobalVars.devType == 2) {
                                    img_dir_dr.setX(btn_drange.getX() + btn_drange.getWidth() / 2 - img_dir_dr.getWidth() / 2);
                                } else if (GlobalVars.devType != 3) {
                                    ly_drange.setX(btn_drange.getX() + btn_drange.getWidth() / 2 - img_dir_dr.getWidth() / 2);
                                }
                                ly_drange.setVisibility(View.VISIBLE);
                            }
                        });
                        btn_drange.setImageResource(R.drawable.btn_tab_dr_pressed);
                    } else {
                        isDR = false;
                        ly_drange.setVisibility(View.GONE);
                        btn_drange.setImageResource(R.drawable.btn_dr);
                    }
                }
            });

            img_p1 = (ImageView) findViewById(R.id.img_page1);
            img_p2 = (ImageView) findViewById(R.id.img_page2);
            img_p3 = (ImageView) findViewById(R.id.img_page3);
            img_p1.setVisibility(View.GONE);
            img_p2.setVisibility(View.GONE);
            img_p3.setVisibility(View.GONE);
            mPager = (ViewPager) findViewById(R.id.pager);
            mPagerAdapter = new PagerAdapter(this, scanHanlder, 0);
            mPager.setAdapter(mPagerAdapter);
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                    setImagePage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            });
        }

        ly_mesure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ly_clear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        if (ly_graymap != null) {
            ly_graymap.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        btn_rewind = (Button) findViewById(R.id.btn_rewind);
        btn_rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveRewind(false);
            }
        });
        btn_rewind.setVisibility(View.GONE);

        mScanImageView = new TestScanView(this, "Main");
        mScanImageView.setListener(this);
        mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        image_ly.addView(mScanImageView);
        mScanImageView.setHandler(scanHanlder);

        mScaleView = new ScaleView(this, scale_ly, mScanImageView);
        mScaleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scale_ly.addView(mScaleView);
        mScaleView.setBackgroundColor(0);

        mLineView = new LineView(this, line_ly, mScanImageView);
        mLineView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        line_ly.addView(mLineView);
        mLineView.setBackgroundColor(0);

        ruler_ly = (LinearLayout) findViewById(R.id.side_ruler);
        mSideRuler = new SideRuler(this, mScanImageView, controlHander);
        mSideRuler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ruler_ly.addView(mSideRuler);
        mSideRuler.setShow(false);

        diag_ly = (LinearLayout) findViewById(R.id.diag_ly);
        mDiagView = new DiagView(this, diag_ly);
        mDiagView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        diag_ly.addView(mDiagView);
        mDiagView.setBackgroundColor(0);
        diag_ly.setBackgroundColor(0);
        mDiagView.setVisibility(View.INVISIBLE);

        ly_leftinfo = (LinearLayout) findViewById(R.id.ly_leftinfo);
        leftInfoView = new LeftInfoView(this);
        leftInfoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ly_leftinfo.addView(leftInfoView);
        leftInfoView.setBackgroundColor(0);
        ly_leftinfo.setBackgroundColor(0);

        txt_model = (TextView) findViewById(R.id.txt_model);
        // Remember where the image surface sits on screen once it is laid out.
        image_ly.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                image_ly.getLocationOnScreen(location);
                GlobalVars.surfacex = location[0];
                GlobalVars.surfacey = location[1];
            }
        });
        // The scan view is sized to the full display metrics, not to image_ly.
        mScanImageView.setSize(widthPixels, heightPixels);

        btn_live = (ImageButton) findViewById(R.id.btn_live);
        btn_live.setVisibility(View.VISIBLE);
        btn_live2 = (Button) findViewById(R.id.btn_live2);
        btn_live2.setVisibility(View.GONE);
        btn_live.setImageResource(R.drawable.img_freeze);
        btn_live2.setText(getString(R.string.BTN_FREEZE));
        btn_live.setOnClickListener(this);
        btn_live2.setOnClickListener(this);

        // This uses the static ctx field rather than this.
        rewindControl = new RewindControl(ctx, this, binding, mLineView, mScaleView, pwHandler);

        btn_ready = (Button) findViewById(R.id.btn_ready);
        btn_ready.setText(getString(R.string.btn_reconnect));
        btn_ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalVars.useAutoWifi) {
                    // Auto wifi first needs a configured device SSID. A null value, the string
                    // "null" or an empty string opens the "device not set" dialog, with replies 20
                    // and 21 sent to wifiHandler.
                    GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = GlobalVars.mainWifi.getConnectionInfo();
                    if (GlobalVars.device_ssid == null || GlobalVars.device_ssid.equals("null")
                            || GlobalVars.device_ssid.length() <= 0) {
                        // Only one pDlg is kept. Any earlier dialog is dismissed before it is
                        // replaced.
                        if (pDlg != null) {
                            pDlg.dismiss();
                            pDlg = null;
                        }
                        pDlg = new Dialog(ctx);
                        showEventDialog("", getString(R.string.str_devicenotset), getString(R.string.str_setting),
                                getString(R.string.str_cancel), 20, 21, wifiHandler, pDlg);
                        return;
                    }
                    // If the current network differs from the device SSID, a connect is started
                    // and Reconnect is not called here. Reconnect runs directly only when the
                    // SSIDs match or auto wifi is off.
                    if (!connectionInfo.getSSID().equals("" + GlobalVars.device_ssid)) {
                        if (pDlg != null) {
                            pDlg.dismiss();
                            pDlg = null;
                        }
                        pDlg = new Dialog(TestActivity.this);
                        showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE),
                                getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Device\n" + GlobalVars.device_ssid + "\n",
                                pDlg, false);
                        ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.device_ssid, 3);
                        return;
                    }
                }
                Reconnect();
            }
        });
        btn_live.setVisibility(View.VISIBLE);
        btn_live2.setVisibility(View.GONE);
        btn_ready.setVisibility(View.GONE);

        btn_patient = (RelativeLayout) findViewById(R.id.btn_show_patient);
        if (btn_patient != null) {
            btn_patient.setVisibility(View.VISIBLE);
            btn_patient.setOnClickListener(this);
        }

        seek_gain = (SeekBar) findViewById(R.id.seek_gain);
        seek_gain.setOnSeekBarChangeListener(this);
        seek_gain.setMax(100);
        gain_left = (ImageButton) findViewById(R.id.gain_left);
        gain_right = (ImageButton) findViewById(R.id.gain_right);
        gain_left.setOnClickListener(arrowClickListener);
        gain_right.setOnClickListener(arrowClickListener);
        txt_gain = (TextView) findViewById(R.id.txt_gain);

        if (GlobalVars.devType != 2) {
            btn_fsetting = (Button) findViewById(R.id.btn_fsetting);
            btn_fsetting.setOnClickListener(this);
            ly_dummy = (LinearLayout) findViewById(R.id.ly_dummy);
            ly_dummy.setClickable(true);
            ly_dummy.setVisibility(View.GONE);
            gammaClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exactly one gamma button is highlighted. Each sets graymapid 0 to 3 with
                    // gamma 1.0, 1.6, 2.0 or 1.5, and only map 3 uses a sigmoid (7.4).
                    switch (v.getId()) {
                        case R.id.btn_gamma_1:
                            btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma1.setBackgroundResource(R.drawable.btn_default);
                            btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
                            GlobalVars.graymapid = 1;
                            GlobalVars.gamma = 1.6f;
                            GlobalVars.sigmoid = 0.0f;
                            break;
                        case R.id.btn_gamma_2:
                            btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma2.setBackgroundResource(R.drawable.btn_default);
                            btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
                            GlobalVars.graymapid = 2;
                            GlobalVars.gamma = 2.0f;
                            GlobalVars.sigmoid = 0.0f;
                            break;
                        case R.id.btn_gamma_3:
                            btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma3.setBackgroundResource(R.drawable.btn_default);
                            GlobalVars.graymapid = 3;
                            GlobalVars.gamma = 1.5f;
                            GlobalVars.sigmoid = 7.4f;
                            break;
                        case R.id.btn_gamma_off:
                            btn_gamma0.setBackgroundResource(R.drawable.btn_default);
                            btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
                            GlobalVars.graymapid = 0;
                            GlobalVars.gamma = 1.0f;
                            GlobalVars.sigmoid = 0.0f;
                            break;
                        default:
                            break;
                    }
                    // Message 3 is posted for every click, including ids that match no case.
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }
            };
            btn_gamma0 = (Button) findViewById(R.id.btn_gamma_off);
            btn_gamma1 = (Button) findViewById(R.id.btn_gamma_1);
            btn_gamma2 = (Button) findViewById(R.id.btn_gamma_2);
            btn_gamma3 = (Button) findViewById(R.id.btn_gamma_3);
            btn_gamma0.setOnClickListener(gammaClickListener);
            btn_gamma1.setOnClickListener(gammaClickListener);
            btn_gamma2.setOnClickListener(gammaClickListener);
            btn_gamma3.setOnClickListener(gammaClickListener);
        } else {
            // For devType 2 the same view id is held in btn_fullsetting, so btn_fsetting and the
            // gamma buttons stay null.
            btn_fullsetting = (Button) findViewById(R.id.btn_fsetting);
            btn_fullsetting.setOnClickListener(this);
        }

        btn_snapshot = (ImageButton) findViewById(R.id.btn_snapshot);
        txt_title = (TextView) findViewById(R.id.txt_title);
        binding.lyLeftpan.lyButtons.btnRecord.setOnClickListener(this);
        btn_snapshot.setOnClickListener(this);

        // The "2" buttons forward to the matching measure buttons in the left panel.
        binding.btnPwvelocity2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each "2" button replays the click on its left-panel twin, so both paths share
                // one handler. The twins require pwDrawView or mmodeDrawView to be set, and
                // removePwView clears both.
                binding.lyLeftpan.lyMesure.btnPwvelocity.performClick();
            }
        });
        binding.lyLeftpan.lyMesure.btnPwvelocity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwDrawView.AddMeasure(1);
                changeMeasureButtons(16);
            }
        });
        binding.btnPwtime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.lyLeftpan.lyMesure.btnPwtime.performClick();
            }
        });
        binding.lyLeftpan.lyMesure.btnPwtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwDrawView.AddMeasure(2);
                changeMeasureButtons(17);
            }
        });
        binding.btnPwheartrate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.lyLeftpan.lyMesure.btnPwheartrate.performClick();
            }
        });
        binding.lyLeftpan.lyMesure.btnPwheartrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwDrawView.AddMeasure(3);
                changeMeasureButtons(18);
            }
        });
        binding.btnMlength2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.lyLeftpan.lyMesure.btnMlength.performClick();
            }
        });
        binding.lyLeftpan.lyMesure.btnMlength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmodeDrawView.AddMeasure(1);
                changeMeasureButtons(19);
            }
        });
        binding.btnMtime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.lyLeftpan.lyMesure.btnMtime.performClick();
            }
        });
        binding.lyLeftpan.lyMesure.btnMtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmodeDrawView.AddMeasure(2);
                changeMeasureButtons(20);
            }
        });
        binding.btnMheartrate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.lyLeftpan.lyMesure.btnMheartrate.performClick();
            }
        });
        binding.lyLeftpan.lyMesure.btnMheartrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmodeDrawView.AddMeasure(3);
                changeMeasureButtons(21);
            }
        });

        btn_show_mesure.setOnClickListener(this);
        btn_circle_add.setOnClickListener(this);
        btn_line_Add.setOnClickListener(this);
        btn_line_Angle.setOnClickListener(this);
        btn_Del.setOnClickListener(this);
        btn_Text.setOnClickListener(this);
        btn_Text_Del.setOnClickListener(this);
        btn_all_del.setOnClickListener(this);
        Log.e("TimeCheck", "2  " + (System.currentTimeMillis() - currtime));
        // Raising the scan view and then ly_ctl keeps the controls above the image.
        mScanImageView.bringToFront();
        Log.e("TimeCheck", "3  " + (System.currentTimeMillis() - currtime));
        ly_ctl = (LinearLayout) findViewById(R.id.ly_ctl);
        ly_ctl.bringToFront();

        section1 = (SeekBar) findViewById(R.id.seek_1);
        section2 = (SeekBar) findViewById(R.id.seek_2);
        section3 = (SeekBar) findViewById(R.id.seek_3);
        section4 = (SeekBar) findViewById(R.id.seek_4);
        txt_sec1 = (TextView) findViewById(R.id.txt_sec1);
        txt_sec2 = (TextView) findViewById(R.id.txt_sec2);
        txt_sec3 = (TextView) findViewById(R.id.txt_sec3);
        txt_sec4 = (TextView) findViewById(R.id.txt_sec4);
        section1.setOnSeekBarChangeListener(this);
        section2.setOnSeekBarChangeListener(this);
        section3.setOnSeekBarChangeListener(this);
        section4.setOnSeekBarChangeListener(this);

        Button btnQplay = (Button) findViewById(R.id.btn_qplay);
        btnQplay.setVisibility(View.VISIBLE);
        btnQplay.setOnClickListener(this);

        // These must be published before the socket thread below starts and before any pager page
        // change, which posts through GlobalVars.scanHanlder.
        GlobalVars.controlHander = controlHander;
        GlobalVars.scanHanlder = scanHanlder;

        txt_drange = (TextView) findViewById(R.id.txt_drange);
        vseek_bar = (SeekBar) findViewById(R.id.seek_drange);
        vseek_bar.setMax(11);
        vseek_bar.setOnSeekBarChangeListener(this);
        // Live and freeze start disabled.
        btn_live.setEnabled(false);
        btn_live2.setEnabled(false);
        btn_clear = (ImageButton) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(this);
        Log.e("TimeCheck", "4  " + (System.currentTimeMillis() - currtime));

        SharedPreferences prefs = getSharedPreferences("DEVICE_SETTING", Context.MODE_PRIVATE);
        // Depth is stored as an int, so any fractional part of GlobalVars.depth is dropped on this
        // round trip.
        GlobalVars.depth = prefs.getInt("Depth", (int) GlobalVars.depth);
        GlobalVars.isMultiFocusEnable = prefs.getBoolean("MultiFocus", false);
        Log.i("FocalChange", "In InitUI isMultiFocusEnable :" + GlobalVars.isMultiFocusEnable);
        GlobalVars.lastPreset = prefs.getInt("LastPreset", 0);
        String presetJson = prefs.getString("ArrPreset", "");
        if (presetJson != null && presetJson.length() > 0) {
            try {
                JSONArray array = new JSONArray(presetJson);
                // The list is replaced before the loop. A JSONException midway leaves the presets
                // read so far, and the 13-entry fallback below runs only when arrPreset is still
                // null.
                GlobalVars.arrPreset = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    UserPreset preset = new Gson().fromJson(array.get(i).toString(), UserPreset.class);
                    // Ids above 999 are always treated as PresetType 1, whatever the stored JSON
                    // says.
                    if (preset.Id > 999) {
                        preset.PresetType = 1;
                    }
                    // Unmodified built-in presets from an older preset version are reset to defaults.
                    if (preset.PresetVersion != 14 && preset.modifyed == 0 && preset.PresetType != 1) {
                        preset.resetDefault(i, ctx);
                    }
                    GlobalVars.arrPreset.add(preset);
                }
                if (!GlobalVars.findLastPresetID(GlobalVars.lastPreset)) {
                    GlobalVars.lastPreset = GlobalVars.getDefaultPresetId(GlobalVars.probetype);
                }
                GlobalVars.lastPresetName = GlobalVars.getPresetObjByID(GlobalVars.lastPreset).getPresetName();
                GlobalVars.UpdatePreset(ctx);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (GlobalVars.arrPreset == null) {
            GlobalVars.arrPreset = new ArrayList<>();
            GlobalVars.arrPreset.clear();
            // Without saved presets, 13 default entries are created with indexes 0 to 12 for the
            // current probe type.
            for (int i = 0; i < 13; i++) {
                GlobalVars.arrPreset.add(new UserPreset(i, "ADD", GlobalVars.probetype, ctx, 0));
            }
        }

        GlobalVars.fl = prefs.getInt("FL", GlobalVars.fl);
        // tgc and tgcb are filled from the same keys and defaults (40, 55, 60, 65), so both start
        // equal.
        GlobalVars.tgc[0] = prefs.getInt("TGC1", 40);
        GlobalVars.tgc[1] = prefs.getInt("TGC2", 55);
        GlobalVars.tgc[2] = prefs.getInt("TGC3", 60);
        GlobalVars.tgc[3] = prefs.getInt("TGC4", 65);
        GlobalVars.tgcb[0] = prefs.getInt("TGC1", 40);
        GlobalVars.tgcb[1] = prefs.getInt("TGC2", 55);
        GlobalVars.tgcb[2] = prefs.getInt("TGC3", 60);
        GlobalVars.tgcb[3] = prefs.getInt("TGC4", 65);
        GlobalVars.dr = prefs.getInt("DR", GlobalVars.dr);
        GlobalVars.contrast = prefs.getFloat("contrast", GlobalVars.contrast);
        GlobalVars.bright = prefs.getInt("bright", GlobalVars.bright);
        GlobalVars.isFave = prefs.getBoolean("isFave", GlobalVars.isFave);
        GlobalVars.isAllowEmail = prefs.getBoolean("isAllowEmail", GlobalVars.isAllowEmail);
        GlobalVars.freqIdx = prefs.getInt("FreqIdx", 2);
        GlobalVars.gain = prefs.getInt("Gain", 128);
        GlobalVars.graymapid = prefs.getInt("Graymapid", GlobalVars.graymapid);
        // Frame length is lines * samples plus the fixed header. It is set after the preferences
        // that may change other scan values, and before the socket thread starts.
        DEFINE.ChangeFrameLength(GlobalVars.lines * GlobalVars.samples + DEFINE.FRAME_HEADER_LENGTH);
        // Each stored int is narrowed to a byte, so only its low 8 bits survive.
        GlobalVars.EnableBWF[0] = (byte) prefs.getInt("EnableBWF", GlobalVars.EnableBWF[0]);
        GlobalVars.Lateral_black[0] = (byte) prefs.getInt("Lateral_black", GlobalVars.Lateral_black[0]);
        GlobalVars.Lateral_black_th[0] = (byte) prefs.getInt("Lateral_black_th", GlobalVars.Lateral_black_th[0]);
        GlobalVars.Lateral_black_rt[0] = (byte) prefs.getInt("Lateral_black_rt", GlobalVars.Lateral_black_rt[0]);
        GlobalVars.Axial_black[0] = (byte) prefs.getInt("Axial_black", GlobalVars.Axial_black[0]);
        GlobalVars.Axial_black_th[0] = (byte) prefs.getInt("Axial_black_th", GlobalVars.Axial_black_th[0]);
        GlobalVars.Axial_black_rt[0] = (byte) prefs.getInt("Axial_black_rt", GlobalVars.Axial_black_rt[0]);
        GlobalVars.Lateral_white[0] = (byte) prefs.getInt("Lateral_white", GlobalVars.Lateral_white[0]);
        GlobalVars.Lateral_white_th[0] = (byte) prefs.getInt("Lateral_white_th", GlobalVars.Lateral_white_th[0]);
        GlobalVars.Lateral_white_rt[0] = (byte) prefs.getInt("Lateral_white_rt", GlobalVars.Lateral_white_rt[0]);
        GlobalVars.Axial_white[0] = (byte) prefs.getInt("Axial_white", GlobalVars.Axial_white[0]);
        GlobalVars.Axial_white_th[0] = (byte) prefs.getInt("Axial_white_th", GlobalVars.Axial_white_th[0]);
        GlobalVars.Axial_white_rt[0] = (byte) prefs.getInt("Axial_white_rt", GlobalVars.Axial_white_rt[0]);
        // DCR and DTGC are always forced to 1, regardless of saved preferences.
        GlobalVars.DCR[0] = 1;
        GlobalVars.DTGC[0] = 1;

        Gson gson = new Gson();
        String dopplerJson = prefs.getString("dopplerParam", "");
        // A missing or empty doppler entry yields a new DopplerParam rather than null.
        if (dopplerJson != null && !dopplerJson.equals("")) {
            GlobalVars.dopplerParam = gson.fromJson(dopplerJson, DopplerParam.class);
        } else {
            GlobalVars.dopplerParam = new DopplerParam();
        }

        mSideRuler.setDp((int) GlobalVars.depth);
        mSideRuler.setFL(GlobalVars.fl);
        section1.setProgress(GlobalVars.tgc[0]);
        section2.setProgress(GlobalVars.tgc[1]);
        section3.setProgress(GlobalVars.tgc[2]);
        section4.setProgress(GlobalVars.tgc[3]);
        txt_sec1.setText(GlobalVars.tgc[0] + "%");
        txt_sec2.setText(GlobalVars.tgc[1] + "%");
        txt_sec3.setText(GlobalVars.tgc[2] + "%");
        txt_sec4.setText(GlobalVars.tgc[3] + "%");
        // The dynamic range bar has 12 steps (max 11) for dr = 30 + 6 * step. For example, 60 dB
        // gives step 5 and 96 dB gives step 11. Integer division drops values between steps, so 63
        // also shows as step 5.
        vseek_bar.setProgress((GlobalVars.dr - 30) / 6);
        txt_drange.setText(GlobalVars.dr + "db");
        // The backup is taken after all preferences are applied, so it holds the loaded values
        // rather than the built-in defaults.
        GlobalVars.backupVars();
        // This fresh dialog is the one the socket thread dismisses before posting 12346.
        pDlg = new Dialog(this);

        // Hand the sockets to this activity, query the firmware and start scanning.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (!GlobalVars.isClient) {
                        GlobalVars.controlSocket.setHandler(TestActivity.this, TestActivity.this, controlHander, scanHanlder, ctx);
                        Packet keepAlivePacket = new Packet();
                        keepAlivePacket.WriteKeepAlive();
                        GlobalVars.controlSocket.SendData(keepAlivePacket.toByte());
                    }
                    sleep(200);
                    Packet fwPacket = new Packet();
                    fwPacket.ReadFW();
                    GlobalVars.controlSocket.SendData(fwPacket.toByte());
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    long availMemMb = memoryInfo.availMem / 1048576L;
                    try {
                        Packet fwRetryPacket = new Packet();
                        fwRetryPacket.ReadFW();
                        GlobalVars.controlSocket.SendData(fwRetryPacket.toByte());
                        sleep(200);
                        Log.d("TimeCheck", "fw_version:[" + GlobalVars.fw_version + "]");
                        // fw_version is read 200 ms after the second ReadFW request, so this
                        // assumes the reply has arrived by then. For example, "M1.00.11" gives
                        // "10011". If any other character is left, or the version is still null,
                        // parseInt or replace throws and the catch below takes the normal start
                        // path.
                        String fwDigits = GlobalVars.fw_version.replace("M", "").replace(".", "");
                        Log.d("TimeCheck", "fw:" + fwDigits);
                        Log.d("TimeCheck", "fw_version:[" + GlobalVars.fw_version + "]");
                        Log.d("TimeCheck", "fw_int:" + Integer.parseInt(fwDigits));
                        // Only firmware "M1.00.11", probe type 2 or PWM enabled lead to the normal
                        // start. Any other combination closes pDlg and posts 12346 instead.
                        if (!GlobalVars.fw_version.equals("M1.00.11") && GlobalVars.probetype != 2
                                && !GlobalVars.isPWMEnable) {
                            if (pDlg != null) {
                                pDlg.dismiss();
                            }
                            scanHanlder.sendEmptyMessage(12346);
                        } else {
                            System.gc();
                            Thread.sleep(100);
                            controlHander.sendEmptyMessage(20);
                            Thread.sleep(500);
                            scanHanlder.sendEmptyMessage(9997);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.gc();
                        Thread.sleep(100);
                        controlHander.sendEmptyMessage(20);
                        Thread.sleep(500);
                        scanHanlder.sendEmptyMessage(9997);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("InitTest", "******************* Init Th FAILED.*******" + isFirst + "***" + GlobalVars.isReady);
                    Log.e("InitTest", "" + e.getMessage());
                    System.gc();
                    try {
                        Thread.sleep(100);
                        controlHander.sendEmptyMessage(20);
                        Thread.sleep(500);
                        scanHanlder.sendEmptyMessage(9997);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }.start();

        // In client mode the socket setup above is skipped, and freeze followed by live is issued
        // here instead.
        if (GlobalVars.isClient) {
            setFreeze();
            setLive();
        }
        if (GlobalVars.mDlg != null) {
            GlobalVars.mDlg.dismiss();
        }
        Log.e("TimeCheck", "5  " + (System.currentTimeMillis() - currtime));
        scanHanlder.sendEmptyMessage(14);
        mSideRuler.setFL(GlobalVars.fl);
        mSideRuler.setDp((int) GlobalVars.depth);
        section1.setProgress(GlobalVars.tgc[0]);
        section2.setProgress(GlobalVars.tgc[1]);
        section3.setProgress(GlobalVars.tgc[2]);
        section4.setProgress(GlobalVars.tgc[3]);
        txt_sec1.setText(GlobalVars.tgc[0] + "%");
        txt_sec2.setText(GlobalVars.tgc[1] + "%");
        txt_sec3.setText(GlobalVars.tgc[2] + "%");
        txt_sec4.setText(GlobalVars.tgc[3] + "%");
        vseek_bar.setProgress((GlobalVars.dr - 30) / 6);
        txt_drange.setText(GlobalVars.dr + "db");

        if (GlobalVars.devType != 2) {
            txt_bright = (TextView) findViewById(R.id.txt_bright);
            txt_contrast = (TextView) findViewById(R.id.txt_contrast);
            seek_bright = (SeekBar) findViewById(R.id.seek_bright);
            seek_contrast = (SeekBar) findViewById(R.id.seek_contrast);
            seek_bright.setOnSeekBarChangeListener(this);
            seek_contrast.setOnSeekBarChangeListener(this);
            seek_contrast.setMax(100);
            seek_bright.setMax(100);
            txt_bright.setText(GlobalVars.GetBrightString());
            seek_bright.setMax(100);
            seek_bright.setProgress(GlobalVars.GetBrightProgress());
            seek_contrast.setMax(100);
            // setProgress notifies the listener only on an actual change. Moving to 1 first makes
            // the real value below fire the callback unless it is also 1.
            seek_contrast.setProgress(1);
            seek_contrast.setProgress(GlobalVars.GetContrastProgress());
            txt_contrast.setText(GlobalVars.GetContrastString());
        }

        // Gain is stored as 0..255 and shown as a rounded percentage.
        int gainPercent = (int) (GlobalVars.gain / 255.0f * 100.0f + 0.5f);
        seek_gain.setProgress(gainPercent);
        txt_gain.setText(gainPercent + "%");
        setDevUI();

        btn_bpd.setOnClickListener(fetalClickListener);
        btn_hc.setOnClickListener(fetalClickListener);
        btn_fl.setOnClickListener(fetalClickListener);
        btn_ac.setOnClickListener(fetalClickListener);
        btn_crl.setOnClickListener(fetalClickListener);
        // Posted so that the rewind progress bar and button are hidden after the first layout.
        rewindControl.binding.lyProgress.post(new Runnable() {
            @Override
            public void run() {
                rewindControl.binding.lyProgress.setVisibility(View.GONE);
                btn_rewind.setVisibility(View.GONE);
            }
        });

        // If one of these setup calls throws, the calls after it are skipped. The measure button
        // stays visible but disabled and dimmed to 15% alpha.
        if (GlobalVars.devType != 2) {
            try {
                InitMenuUI();
                SetPresetUIspin();
                setGraymapTable();
                InitMoreUI();
                SetNewDiagInfoUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
            btn_show_mesure.setVisibility(View.VISIBLE);
            btn_show_mesure.setEnabled(false);
            btn_show_mesure.setAlpha(0.15f);
        } else {
            mPagerAdapter.ChangeViewStatus();
            btn_show_mesure.setVisibility(View.GONE);
        }

        tgc1_left = (ImageButton) findViewById(R.id.tgc1_left);
        tgc1_right = (ImageButton) findViewById(R.id.tgc1_right);
        tgc2_left = (ImageButton) findViewById(R.id.tgc2_left);
        tgc2_right = (ImageButton) findViewById(R.id.tgc2_right);
        tgc3_left = (ImageButton) findViewById(R.id.tgc3_left);
        tgc3_right = (ImageButton) findViewById(R.id.tgc3_right);
        tgc4_left = (ImageButton) findViewById(R.id.tgc4_left);
        tgc4_right = (ImageButton) findViewById(R.id.tgc4_right);
        dr_left = (ImageButton) findViewById(R.id.dr_left);
        dr_right = (ImageButton) findViewById(R.id.dr_right);
        bright_left = (ImageButton) findViewById(R.id.bright_left);
        bright_right = (ImageButton) findViewById(R.id.bright_right);
        contrast_left = (ImageButton) findViewById(R.id.contrast_left);
        contrast_right = (ImageButton) findViewById(R.id.contrast_right);
        tgc1_left.setOnClickListener(arrowClickListener);
        tgc1_right.setOnClickListener(arrowClickListener);
        tgc2_left.setOnClickListener(arrowClickListener);
        tgc2_right.setOnClickListener(arrowClickListener);
        tgc3_left.setOnClickListener(arrowClickListener);
        tgc3_right.setOnClickListener(arrowClickListener);
        tgc4_left.setOnClickListener(arrowClickListener);
        tgc4_right.setOnClickListener(arrowClickListener);
        dr_left.setOnClickListener(arrowClickListener);
        dr_right.setOnClickListener(arrowClickListener);
        // The brightness and contrast arrows exist only outside devType 2. For devType 2, snapshot
        // is hidden instead.
        if (GlobalVars.devType != 2) {
            bright_left.setOnClickListener(arrowClickListener);
            bright_right.setOnClickListener(arrowClickListener);
            contrast_left.setOnClickListener(arrowClickListener);
            contrast_right.setOnClickListener(arrowClickListener);
        } else {
            btn_snapshot.setVisibility(View.GONE);
        }
        SetEnable(true);

        // The stored preset id may no longer exist, or may belong to another probe type. In either
        // case it falls back to the probe's default. The name read at 1006 can be stale, so it is
        // read again after LoadData.
        if (!GlobalVars.findLastPresetID(GlobalVars.lastPreset)) {
            GlobalVars.lastPreset = GlobalVars.getDefaultPresetId(GlobalVars.probetype);
        }
        GlobalVars.lastPresetName = GlobalVars.getPresetObjByID(GlobalVars.lastPreset).getPresetName();
        if (GlobalVars.getPresetObjByID(GlobalVars.lastPreset).ProbeType != GlobalVars.probetype) {
            GlobalVars.lastPreset = GlobalVars.getDefaultPresetId(GlobalVars.probetype);
        }
        Log.e("FocalChange", "FL befLoadPreset:" + GlobalVars.fl);
        mPresetAdapter.setSelectionByID(GlobalVars.getPresetObjByID(GlobalVars.lastPreset).Id);
        list_preset.smoothScrollToPosition(GlobalVars.getPresetIdxByID(GlobalVars.lastPreset));
        GlobalVars.getPresetObjByID(GlobalVars.lastPreset).LoadData();
        GlobalVars.lastPresetName = GlobalVars.getPresetObjByID(GlobalVars.lastPreset).getPresetName();
        ChangeUIbyPreset();
        Log.e("FocalChange", "FL aftLoadPreset:" + GlobalVars.fl);
    }

    /**
     * This posts to the UI thread, stops both draw threads, detaches them from ly_pwdraw and drops
     * the references. A second call fails on the null view and is caught, so calling it twice has
     * no further effect.
     */
    void removePwView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    mmodeDrawView.isStop =true;
                    mmodeDrawView.killThread();
                    pwDrawView.isStop = true;
                    pwDrawView.killThread();
					ly_pwdraw.removeAllViews();
					pwDrawView=null;
					mmodeDrawView=null;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Fetal measurement buttons are shown only for probe type 0.
        if (GlobalVars.probetype != 0) {
            binding.lyLeftpan.lyMesure.btnFetal.setVisibility(View.GONE);
            binding.btnShowFetal.setVisibility(View.GONE);
        } else {
            binding.lyLeftpan.lyMesure.btnFetal.setVisibility(View.VISIBLE);
            binding.btnShowFetal.setVisibility(View.VISIBLE);
        }
        // Test mode: stop drawing after a few seconds, close the connection and finish.
        if (getIntent().getIntExtra("testMode", 0) == 2222) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(4000);
                        if (dd != null) {
                            dd.interrupt();
                            dd = null;
                        }
                        mmodeDrawView.isStop = true;
                        mmodeDrawView.killThread();
                        pwDrawView.isStop = true;
                        pwDrawView.killThread();
                        sleep(1000);
                        CloseConnection();
                        setResult(2222);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
