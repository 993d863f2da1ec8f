package com.obbebex.android.hermione.common;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

import java.io.File;

/**
 * Review screen for one recorded file. It shows the stored frame with measurement, gray-map and
 * annotation tools. The live-scan globals it touches are backed up in onCreate and written back by
 * the back button.
 */
public class SnapshotActivity extends BaseActivity implements DataPacketListener {

    /**
     * Static reference to the most recently created instance. It keeps pointing at that activity
     * until another onCreate replaces it.
     */
    public static Context ctx;

    ViewPager mPager;
    PagerAdapter mPagerAdapter;

    /**
     * Starts true and is set true again right after the file is extracted. The angle tool refuses
     * to add anything while this is false.
     */
    boolean isPause = true;
    boolean isFinish = false;
    boolean isQsetting = false;
    boolean isTGC = false;
    boolean isMesure = false;
    boolean isFetal = false;
    boolean isClear = false;
    boolean isDR = false;
    double curdepth;

    /**
     * The back button writes the backup_ fields into GlobalVars. A field that nothing assigns is
     * restored with the initial value shown here.
     */
    DopplerParam backup_doppler;
    float backup_gamma = 1.0f;
    float backup_sigmoid = 0.0f;
    float backup_sigcenter = 0.5f;
    int backup_grayMin = 0;
    int backup_grayMax = 255;
    int backup_bright;
    float backup_contrast;
    int backup_probeType;
    boolean backup_grayUseOffsetMin = false;
    boolean backup_grayUseOffsetMax = false;
    int backup_currPreset = 0;
    int backup_graymapid;
    int backup_filterid;
    int backup_faveid;

    FrameLayout image_ly, line_ly, scale_ly;
    private TestScanView mScanImageView;
    LineView mLineView;
    ScaleView mScaleView;
    SideRuler mSideRuler;
    DiagView mDiagView;
    LinearLayout diag_ly;
    FrameData snapData;
    RecordExtractor extractor;
    PWDrawView pwDrawView;
    MmodeDrawView mmodeDrawView;

    LinearLayout ruler_ly;
    Thread dd;

    FrameLayout ly_Content;
    DiagInfoObject diagInfoObject;
    RelativeLayout ly_fullscr;

    Button btn_line_Add;
    Button btn_line_Angle;
    Button btn_circle_add, btn_ac, btn_crl;
    Button btn_Del;
    Button btn_all_clear;
    ImageButton btn_show_mesure, btn_show_mesure2;
    Button btn_Text;
    Button btn_Text_Del;
    ImageButton btn_snapshot;
    ImageButton btn_clear;
    Button btn_bpd;
    Button btn_hc;
    Button btn_fl;
    ImageButton btn_record;
    TextView txt_seek;
    TextView txt_title;
    Button btn_fsetting;
    Button btn_fullsetting;
    Button btn_graymap;
    Button btn_gamma0,btn_gamma1,btn_gamma2,btn_gamma3;
    View.OnClickListener gammaClickListener;
    LinearLayout ly_dummy;
    SeekBar seek_gain, vseek_bar, seek_bright, seek_contrast;
    ImageButton gain_left,gain_right;
    ImageButton seek_left, seek_right, dr_left, dr_right;

    ImageButton bright_left, bright_right;
    ImageButton contrast_left, contrast_right;

    ImageButton tgc1_left, tgc1_right, tgc2_left, tgc2_right, tgc3_left, tgc3_right, tgc4_left, tgc4_right;
    TextView txt_sec1, txt_sec2, txt_sec3, txt_sec4, txt_drange, txt_gain, txt_bright, txt_contrast;
    SeekBar section1, section2, section3, section4;

    SeekBar seek_rewind;
    ActivityPlayTestBinding binding;
    ListView list_preset;
    SpinPresetListADT mPresetAdapter;

    LinearLayout ly_mesure;
    LinearLayout ly_mesure_full;
    LinearLayout ly_clear;
    LinearLayout ly_progress;
    LinearLayout ly_graymap;
    Button btn_preset;
    ImageButton btn_live;
    ImageButton btn_tgc;
    ImageButton btn_doppler;
    ImageButton btn_drange;
    ImageButton btn_qsetting;
    LinearLayout ly_qsetting;
    LinearLayout ly_gain;
    LinearLayout ly_tgc;
    LinearLayout ly_drange;

    LinearLayout ly_ctl;

    ImageView img_dir_top, img_dir_measure, img_dir_clear, img_dir_tgc, img_dir_dr, img_dir_snapshot, img_dir_bot_fetal;
    ImageView img_p1, img_p2, img_p3;
    ImageView img_snap;
    Float scale;

    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("TimeCheck", "onCreate:" + GlobalVars.devType);
        GlobalVars.am.addActivity(this);
        // Pairs with GlobalVars.restorePinfo() in the back button handler.
        GlobalVars.backupPinfo();

        long start_time = System.currentTimeMillis();
        Log.e("TimeCheck", "Record Player Init start");
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        GlobalVars.density = GlobalVars.metrics.density;
        GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;
        // Extra-large screens and dense large screens count as tablets (devType 0), others as devType 1
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE || (size == Configuration.SCREENLAYOUT_SIZE_LARGE && GlobalVars.densityDPI > 320)) {
            // Both branches request sensor landscape; only the devType value differs.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 0;
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 1;
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_play_test);
        Log.e("TimeCheck", "onCreate2:" + GlobalVars.devType);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        GlobalVars.scanHanlder = scanHanlder;

        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        // Every branch passes the shorter display side to getDefaultScale. For example, a
        // 1920x1080 landscape display passes 1080.
        if (GlobalVars.devType == 2) {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            } else {
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }
        } else {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            } else {
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }
        }

        GlobalVars.isAssigned = true;

        curdepth = GlobalVars.depth;
        ctx = this;
        Intent it = getIntent();
        path = it.getStringExtra("path");
        String name = it.getStringExtra("name");
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_title.setText("" + getString(R.string.str_review));

        GlobalVars.filename = name;
        // The live Doppler settings are copied aside and replaced by a fresh DopplerParam. Changes
        // made during review land in the new object, and the back button restores from the saved
        // copy.
        backup_doppler = GlobalVars.dopplerParam.copy();
        GlobalVars.dopplerParam = null;
        GlobalVars.dopplerParam = new DopplerParam();
        backup_bright = GlobalVars.bright;
        backup_contrast = GlobalVars.contrast;
        backup_probeType = GlobalVars.probetype;

        image_ly = (FrameLayout) findViewById(R.id.image_ly);
        image_ly.setBackgroundColor(Color.TRANSPARENT);

        // The scan view reports to this activity as its DataPacketListener. It posts to the same
        // handler stored in GlobalVars.scanHanlder.
        mScanImageView = new TestScanView(this, "Player");
        mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mScanImageView.setListener(this);
        image_ly.addView(mScanImageView);
        mScanImageView.setHandler(scanHanlder);
        mScanImageView.setBackgroundColor(Color.TRANSPARENT);

        line_ly = (FrameLayout) findViewById(R.id.line_ly);
        line_ly.setBackgroundColor(Color.TRANSPARENT);

        scale_ly = (FrameLayout) findViewById(R.id.scale_ly);
        scale_ly.setBackgroundColor(Color.TRANSPARENT);
        line_ly.getRootView().postInvalidate();

        if (GlobalVars.devType != 2) {
            ly_graymap = (LinearLayout) findViewById(R.id.flipper_03);
            btn_graymap = (Button)findViewById(R.id.btn_graymap);
            btn_graymap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GlobalVars.devType != 2) {
                        if (ly_graymap.getVisibility() == View.VISIBLE) {
                            HideLayout();
                            ly_graymap.setVisibility(View.GONE);
                            btn_graymap.setBackgroundResource(R.drawable.btn_default_off);
                        } else {
                            HideLayout();
                            ly_graymap.setVisibility(View.VISIBLE);
                            btn_graymap.setBackgroundResource(R.drawable.btn_default);
                        }
                    }
                }
            });
        }

        img_snap = (ImageView) findViewById(R.id.img_snap);
        txt_seek = (TextView) findViewById(R.id.txt_seek);
        if (GlobalVars.devType != 2) {
            btn_fsetting = (Button) findViewById(R.id.btn_fsetting);
            btn_fsetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent itFull = new Intent(SnapshotActivity.this, FullSettingActivity.class);
                    // With SINGLE_TOP, a FullSettingActivity already on top is reused instead of
                    // stacking a second one.
                    itFull.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    GlobalVars.pausetime = System.currentTimeMillis();
                    startActivity(itFull);
                    GlobalVars.pausetime = System.currentTimeMillis();
                }
            });

            ly_dummy = (LinearLayout) findViewById(R.id.ly_dummy);
            ly_dummy.setVisibility(View.GONE);
            ly_dummy.setClickable(true);

            seek_gain = (SeekBar) findViewById(R.id.seek_gain);
            // Here the gain bar only displays a value. It starts at 50% and is overwritten from
            // GlobalVars.gain near the end of onCreate.
            seek_gain.setEnabled(false);
            seek_gain.setMax(100);
            int org_gain = GlobalVars.gain;
            seek_gain.setProgress(50);
            gain_left = (ImageButton) findViewById(R.id.gain_left);
            gain_right = (ImageButton) findViewById(R.id.gain_right);
            gain_left.setOnClickListener(arrowClickListener);
            gain_right.setOnClickListener(arrowClickListener);
            txt_gain = (TextView) findViewById(R.id.txt_gain);
            txt_gain.setText("50" + "%");

            // Each gray-map button highlights itself, clears the other three, and sets graymapid
            // with its gamma/sigmoid pair: off is 0 (1.0, 0.0), 1 is (1.6, 0.0), 2 is (2.0, 0.0),
            // 3 is (1.5, 7.4). This id-to-button mapping must match the switch at the end of
            // onCreate that restores the highlight.
            gammaClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.btn_gamma_1:
                            btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma1.setBackgroundResource(R.drawable.btn01_pressed);
                            btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
                            GlobalVars.graymapid = 1;
                            GlobalVars.gamma = 1.6f;
                            GlobalVars.sigmoid = 0.0f;
                            break;
                        case R.id.btn_gamma_2:
                            btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma2.setBackgroundResource(R.drawable.btn01_pressed);
                            btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
                            GlobalVars.graymapid = 2;
                            GlobalVars.gamma = 2.0f;
                            GlobalVars.sigmoid = 0.0f;
                            break;
                        case R.id.btn_gamma_3:
                            btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma3.setBackgroundResource(R.drawable.btn01_pressed);
                            GlobalVars.graymapid = 3;
                            GlobalVars.gamma = 1.5f;
                            GlobalVars.sigmoid = 7.4f;
                            break;

                        case R.id.btn_gamma_off:
                            btn_gamma0.setBackgroundResource(R.drawable.btn01_pressed);
                            btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
                            btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
                            GlobalVars.graymapid = 0;
                            GlobalVars.gamma = 1.0f;
                            GlobalVars.sigmoid = 0.0f;
                            break;
                    }
                    // Sent after the globals are updated, so whatever handles message 3 sees the
                    // new gamma and sigmoid.
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }
            };

            btn_gamma0 = (Button)findViewById(R.id.btn_gamma_off);
            btn_gamma1 = (Button)findViewById(R.id.btn_gamma_1);
            btn_gamma2 = (Button)findViewById(R.id.btn_gamma_2);
            btn_gamma3 = (Button)findViewById(R.id.btn_gamma_3);

            btn_gamma0.setOnClickListener(gammaClickListener);
            btn_gamma1.setOnClickListener(gammaClickListener);
            btn_gamma2.setOnClickListener(gammaClickListener);
            btn_gamma3.setOnClickListener(gammaClickListener);
        } else {
            btn_fullsetting = (Button)findViewById(R.id.btn_fsetting);
            btn_fullsetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent itFull = new Intent(SnapshotActivity.this, FullSettingActivity.class);
                    itFull.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    GlobalVars.pausetime = System.currentTimeMillis();
                    startActivity(itFull);
                    GlobalVars.pausetime = System.currentTimeMillis();
                }
            });
        }
        ly_mesure = (LinearLayout) findViewById(R.id.ly_mesure);
        ly_mesure.setVisibility(View.GONE);
        ly_clear = (LinearLayout) findViewById(R.id.ly_clear);
        ly_clear.setVisibility(View.GONE);

        mScaleView = new ScaleView(this, scale_ly, mScanImageView);
        mScaleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scale_ly.addView(mScaleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mScaleView.setBackgroundColor(Color.TRANSPARENT);

        mLineView = new LineView(this, line_ly, mScanImageView);
        mLineView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        line_ly.addView(mLineView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLineView.setBackgroundColor(Color.TRANSPARENT);

        ruler_ly = (LinearLayout) findViewById(R.id.side_ruler);
        // The side ruler starts hidden and is shown only after the record file has been extracted.
        mSideRuler = new SideRuler(this, mScanImageView, null);
        mSideRuler.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ruler_ly.addView(mSideRuler);
        mSideRuler.setShow(false);
        mSideRuler.setBackgroundColor(Color.TRANSPARENT);


        diag_ly = (LinearLayout)findViewById(R.id.diag_ly);
        mDiagView = new DiagView(this, diag_ly);
        mDiagView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        diag_ly.addView(mDiagView);

        // Uses the full display pixel size read above. image_ly's own bounds are unknown until
        // layout, which is why its screen position is read in a posted runnable.
        mScanImageView.setSize(width, height);

        // Remember where the image surface sits on screen once it has been laid out
        image_ly.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                image_ly.getLocationOnScreen(location);
                GlobalVars.surfacex = location[0];
                GlobalVars.surfacey = location[1];
            }
        });

        btn_line_Add = (Button) findViewById(R.id.btn_line_add);
        btn_line_Angle = (Button) findViewById(R.id.btn_angle_add);
        btn_circle_add = (Button) findViewById(R.id.btn_circle_add);
        btn_Del = (Button) findViewById(R.id.btn_line_del);
        btn_all_clear = (Button) findViewById(R.id.btn_all_clear);
        btn_show_mesure = (ImageButton) findViewById(R.id.btn_show_mesure);
        btn_Text = (Button) findViewById(R.id.btn_text_add);
        btn_Text_Del = (Button) findViewById(R.id.btn_text_del);
        btn_snapshot = (ImageButton) findViewById(R.id.btn_snapshot);
        btn_clear = (ImageButton) findViewById(R.id.btn_clear);
        btn_bpd = (Button) findViewById(R.id.btn_bpd);
        btn_hc = (Button) findViewById(R.id.btn_hc);
        btn_fl = (Button) findViewById(R.id.btn_fl);
        btn_ac = (Button) findViewById(R.id.btn_ac);
        btn_crl = (Button) findViewById(R.id.btn_crl);

        btn_live = (ImageButton) findViewById(R.id.btn_live);
        if (GlobalVars.devType == 2) {
            btn_live.setVisibility(View.INVISIBLE);
        }
        btn_live.setEnabled(false);
        File f1 = new File(path);
        if (!f1.exists()) {
            btn_live.setEnabled(false);
        }

        btn_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mLineView.setDraw(true);
        btn_snapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In PW mode the PW bitmap is refreshed at the current rewind position before
                // capture, so the captured image matches that position.
                if (GlobalVars.isPWmode) {
                    mScanImageView.setPwmBitmap(null, pwDrawView.rewindPos, extractor.frameImage.pwdata);
                }
                snapData = extractor.frameImage;
                mSideRuler.invalidate();
                mLineView.invalidate();
                image_ly.invalidate();

                mScanImageView.setLayout(ly_Content);
                mLineView.setHideTrash(true);

                // Hide overlays and patient info while the thumbnail is drawn
                ly_progress.setVisibility(View.GONE);
                if (ly_fullscr != null) {
                    ly_fullscr.setVisibility(View.GONE);
                }
                diagInfoObject.txt_pname.setVisibility(View.INVISIBLE);
                diagInfoObject.txt_pid.setVisibility(View.INVISIBLE);

                // The cache is built, including the PW and M-mode views, and copied into a mutable
                // ARGB_8888 bitmap before caching is switched off. Turning the drawing cache off
                // discards the cache bitmap, so the copy is what survives.
                ly_Content.setDrawingCacheEnabled(true);
                ly_Content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                pwDrawView.buildDrawingCache(true);
                mmodeDrawView.buildDrawingCache(true);
                mScanImageView.setThumbnail(ly_Content.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true));

                ly_Content.setDrawingCacheEnabled(false);

                // Patient fields and the trash icon return only after the copy, so they never
                // appear in the captured image.
                diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
                diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
                mLineView.setHideTrash(false);

                ly_progress.setVisibility(View.GONE);
                if (ly_fullscr != null) {
                    ly_fullscr.setVisibility(View.VISIBLE);
                }
                // isCapture is set before message 3 is sent, so the handler of that message
                // already sees it.
                GlobalVars.isCapture = true;
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }

        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside devType 2 the panel toggles background drawables and the clickable
                // ly_dummy, which takes touches while visible. devType 2 toggles image resources
                // and tracks its state in isClear instead.
                if (GlobalVars.devType != 2) {
                    if (ly_clear.getVisibility() == View.VISIBLE) {
                        ly_clear.setVisibility(View.GONE);
                        ly_dummy.setVisibility(View.GONE);
                        btn_clear.setBackgroundResource(R.drawable.btn_default_off);
                        HideLayout();
                    } else {
                        HideLayout();
                        ly_clear.setVisibility(View.VISIBLE);
                        ly_mesure.setVisibility(View.GONE);
                        ly_dummy.setVisibility(View.VISIBLE);

                        btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
                        btn_clear.setBackgroundResource(R.drawable.btn_default);
                    }
                } else {
                    if (isClear == false) {
                        ly_mesure.setVisibility(View.GONE);
                        ly_clear.setVisibility(View.INVISIBLE);
                        // The panel is made INVISIBLE rather than GONE so it still gets measured.
                        // The posted runnable then has real widths to place it and shows it only
                        // once placed. For example, a button at x 400 and width 80 with an arrow
                        // width of 20 gives ly_clear an x of 400 + 40 - 10 = 430.
                        ly_clear.post(new Runnable() {
                            @Override
                            public void run() {
                                ly_mesure.setVisibility(View.GONE);
                                ly_clear.setVisibility(View.INVISIBLE);
                                if (GlobalVars.devType == 2) {
                                    img_dir_clear.setX(btn_clear.getX() + btn_clear.getWidth() / 2);
                                } else if (GlobalVars.devType != 3) {
                                    ly_clear.setX(btn_clear.getX() + btn_clear.getWidth() / 2 - (img_dir_clear.getWidth() / 2));
                                }
                                ly_clear.setVisibility(View.VISIBLE);
                            }
                        });

                        btn_clear.setImageResource(R.drawable.btn_tab_c_pressed);
                        btn_show_mesure.setImageResource(R.drawable.img_measure);
                        btn_snapshot.setImageResource(R.drawable.btn_camera);

                        // Opening the clear panel clears isMesure, so the two flags are never both
                        // true.
                        isClear = true;
                        isMesure = false;
                    } else {
                        isClear = false;
                        isMesure = false;
                        ly_mesure.setVisibility(View.GONE);
                        ly_clear.setVisibility(View.GONE);
                        btn_show_mesure.setImageResource(R.drawable.img_measure);
                        btn_clear.setImageResource(R.drawable.btn_c);
                    }
                }
            }
        });

        btn_all_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLineView.DeleteAll(true);
            }
        });

        binding.btnPwvelocity2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "2" buttons forward through performClick, so both copies of each button run
                // the one handler below.
                binding.lyLeftpan.lyMesure.btnPwvelocity.performClick();
            }
        });
        binding.lyLeftpan.lyMesure.btnPwvelocity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PW tools pass 1, 2 or 3 to pwDrawView with codes 16 to 18. The M-mode tools
                // below do the same on mmodeDrawView with codes 19 to 21.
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

        btn_show_mesure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click closes the panel. In PW or M-mode the matching measure set is
                // shown and line drawing stops. The method then returns early, so line_ly is not
                // moved or scaled and ly_dummy keeps its state.
                if (ly_mesure.getVisibility() == View.VISIBLE) {
                    ly_mesure.setVisibility(View.GONE);
                    ly_dummy.setVisibility(View.GONE);

                    btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
                    HideLayout();
                } else {
                    HideLayout();
                    if (GlobalVars.isPWmode) {
                        binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.VISIBLE);
                        binding.lyPwmeasureFull.setVisibility(View.VISIBLE);
                        binding.lyMmeasureFull.setVisibility(View.GONE);
                        binding.lyMesureFull.setVisibility(View.GONE);
                        ly_mesure.setVisibility(View.VISIBLE);
                        mLineView.setHideTrash(true);
                        mLineView.setDraw(false);
                        mLineView.invalidate();

                        return;
                    } else if (GlobalVars.isMmode) {
                        binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.VISIBLE);
                        binding.lyPwmeasureFull.setVisibility(View.GONE);
                        binding.lyMmeasureFull.setVisibility(View.VISIBLE);
                        binding.lyMesureFull.setVisibility(View.GONE);
                        ly_mesure.setVisibility(View.VISIBLE);
                        mLineView.setHideTrash(true);
                        mLineView.setDraw(false);
                        mLineView.invalidate();
                        return;
                    } else {
                        mLineView.setHideTrash(false);
                        mLineView.setDraw(true);
                        mLineView.invalidate();
                        binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.GONE);
                        binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.GONE);
                        binding.lyMesureFull.setVisibility(View.VISIBLE);
                        binding.lyPwmeasureFull.setVisibility(View.GONE);
                        binding.lyMmeasureFull.setVisibility(View.GONE);
                    }

                    ly_mesure_full.setVisibility(View.VISIBLE);
                    btn_show_mesure2.setBackgroundResource(R.drawable.btn_cmode_on);

                    ly_clear.setVisibility(View.GONE);
                    ly_mesure.setVisibility(View.VISIBLE);
                    ly_dummy.setVisibility(View.VISIBLE);
                    btn_show_mesure.setBackgroundResource(R.drawable.btn_default);
                    btn_clear.setBackgroundResource(R.drawable.btn_default_off);

                    // line_ly takes the stored measure offset and scale now. The runnable posted
                    // below applies them again after raising the ruler and redrawing the lines.
                    if (GlobalVars.density > 0) {
                        line_ly.setX(GlobalVars.mesuremove_x);
                        line_ly.setY(GlobalVars.mesuremove_y);
                        line_ly.setScaleX(GlobalVars.scale);
                        line_ly.setScaleY(GlobalVars.scale);
                    }

                    line_ly.post(new Runnable() {
                        @Override
                        public void run() {
                            mSideRuler.bringToFront();
                            mLineView.ViewInvalidate();
                            line_ly.getRootView().postInvalidate();

                            if (GlobalVars.density > 0) {
                                line_ly.setX(GlobalVars.mesuremove_x);
                                line_ly.setY(GlobalVars.mesuremove_y);
                                line_ly.setScaleX(GlobalVars.scale);
                                line_ly.setScaleY(GlobalVars.scale);
                            }
                        }
                    });
                    line_ly.getRootView().postInvalidate();
                    mLineView.ViewInvalidate();

                }
            }
        });

        btn_circle_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLineView.AddArc();
                changeMeasureButtons(2);
                isFetal = false;
            }
        });

        btn_line_Add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLineView.AddLine();
                changeMeasureButtons(0);
                isFetal = false;
            }
        });

        btn_line_Angle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Angle measurement is only added while isPause is true.
                if (isPause == false) {
                    return;
                }
                mLineView.AddLine(true);
                changeMeasureButtons(1);
                isFetal = false;
            }
        });

        btn_bpd.setOnClickListener(fetalClickListener);
        btn_hc.setOnClickListener(fetalClickListener);
        btn_fl.setOnClickListener(fetalClickListener);
        btn_ac.setOnClickListener(fetalClickListener);
        btn_crl.setOnClickListener(fetalClickListener);

        btn_Del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLineView.BtnDel();
            }
        });

        btn_Text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLineView.AddAnnotation();
                changeMeasureButtons(3);
                isFetal = false;
            }
        });

        btn_Text_Del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLineView.TextDel();
            }
        });
        // Raises the scan image above the layers added earlier; ly_ctl is raised above it next.
        mScanImageView.bringToFront();

        ly_ctl = (LinearLayout) findViewById(R.id.ly_ctl);
        ly_ctl.bringToFront();
        // Posted so that ly_ctl is raised again after everything else onCreate adds or brings
        // forward.
        ly_ctl.post(new Runnable() {
            @Override
            public void run() {
                ly_ctl.bringToFront();
            }
        });
        seek_rewind = (SeekBar) findViewById(R.id.seek_rewind);
        seek_rewind.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int seeked, boolean changed) {
                // The counter is 1-based. For example, progress 0 with max 9 shows "1/10".
                txt_seek.setText((seeked + 1) + "/" + (seek_rewind.getMax() + 1));
            }
        });
        btn_show_mesure.setVisibility(View.VISIBLE);
        btn_clear.setVisibility(View.GONE);
        btn_record = (ImageButton) findViewById(R.id.btn_record);
        btn_record.setVisibility(View.GONE);

        if (GlobalVars.devType != 2) {
            btn_preset = (Button) findViewById(R.id.btn_preset);
            btn_preset.setEnabled(false);
            btn_preset.setAlpha(0.3f);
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

        seek_left = (ImageButton) findViewById(R.id.seek_left);
        seek_right = (ImageButton) findViewById(R.id.seek_right);

        section1 = (SeekBar) findViewById(R.id.seek_1);
        section2 = (SeekBar) findViewById(R.id.seek_2);
        section3 = (SeekBar) findViewById(R.id.seek_3);
        section4 = (SeekBar) findViewById(R.id.seek_4);

        txt_sec1 = (TextView) findViewById(R.id.txt_sec1);
        txt_sec2 = (TextView) findViewById(R.id.txt_sec2);
        txt_sec3 = (TextView) findViewById(R.id.txt_sec3);
        txt_sec4 = (TextView) findViewById(R.id.txt_sec4);

        txt_drange = (TextView) findViewById(R.id.txt_drange);

        vseek_bar = (SeekBar) findViewById(R.id.seek_drange);
        // Dynamic range moves in 6 dB steps with progress = (dr - 30) / 6, so a max of 11 covers
        // 30 to 96 dB.
        vseek_bar.setMax(11);

        ly_progress = (LinearLayout) findViewById(R.id.ly_progress);

        ly_progress.setVisibility(View.GONE);

        // Must run before the preset lookup and the isDopplerFile check below, because both read
        // extractor.
        ExtractRecordFile(path);
        isPause = true;
        mSideRuler.setShow(true);

        setDevUI();

        SetEnable(false);

        // The list is enabled only while the file's preset is selected and scrolled to, then
        // disabled so it cannot be changed here. With no break, the last preset sharing the name
        // wins. lastPresetName is set even when nothing matches.
        if (list_preset != null){
            list_preset.setEnabled(true);
            for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                if (GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)) {
                    mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                    list_preset.smoothScrollToPosition(i);
                }
            }
            GlobalVars.lastPresetName = extractor.presetName;
            list_preset.setEnabled(false);
            Log.e("TimeCheck", "preset aft extract:" + extractor.presetIdx);
        }
        if (extractor.isDopplerFile) {
            btn_doppler.setBackgroundResource(R.drawable.btn_default);
            btn_doppler.setImageResource(R.drawable.img_cf_s);
        }

        btn_live.setEnabled(false);
        btn_live.setAlpha(0.3f);
        btn_live.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        seek_left = (ImageButton) findViewById(R.id.seek_left);
        seek_right = (ImageButton) findViewById(R.id.seek_right);

        seek_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        seek_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        long finish_time = System.currentTimeMillis();

        Log.e("TimeCheck", "Record Player Init Finish :" + (finish_time - start_time));

        image_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch makes the line view rescale. Returning false lets the same touch
                // continue to other handlers.
                mLineView.ScaleChange();
                Log.e("bs_hermione", "OnTouch ImageLY");
                return false;
            }
        });

        // For example, dr 60 gives progress 5. Integer division floors values between steps, so 65
        // also gives 5, and SeekBar clamps progress that falls out of range.
        vseek_bar.setProgress((GlobalVars.dr - 30) / 6);
        txt_drange.setText(GlobalVars.dr + "db");

        section1.setProgress(GlobalVars.tgc[0]);
        section2.setProgress(GlobalVars.tgc[1]);
        section3.setProgress(GlobalVars.tgc[2]);
        section4.setProgress(GlobalVars.tgc[3]);

        txt_sec1.setText(GlobalVars.tgc[0] + "%");
        txt_sec2.setText(GlobalVars.tgc[1] + "%");
        txt_sec3.setText(GlobalVars.tgc[2] + "%");
        txt_sec4.setText(GlobalVars.tgc[3] + "%");

        // Depth is truncated to whole units, so 12.7 becomes 12.
        mSideRuler.setDp((int) GlobalVars.depth);

        // Gain is stored as 0..255, shown as a rounded percentage
        float gain2 = (GlobalVars.gain / 255f) * 100 + 0.5f;
        // For example, gain 128 gives 128 / 255 * 100 + 0.5 = 50.69, shown as 50%. Gain 255 gives
        // 100% and gain 0 gives 0%.
        seek_gain.setProgress((int) gain2);
        txt_gain.setText(((int)gain2) + "%");

        if (GlobalVars.devType != 2) {
            txt_bright = (TextView) findViewById(R.id.txt_bright);
            txt_contrast = (TextView) findViewById(R.id.txt_contrast);
            seek_bright = (SeekBar) findViewById(R.id.seek_bright);
            seek_contrast = (SeekBar) findViewById(R.id.seek_contrast);

            // These listeners act only on user changes. The setProgress calls further down, which
            // load the stored values, therefore do not write them back through SetBright or
            // SetContrast.
            seek_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean changeFromUser) {
                    if (changeFromUser) {
                        txt_bright.setText(GlobalVars.SetBright(progress));
                        scanHanlder.sendEmptyMessage(3);
                    }
                }
            });

            seek_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean changeFromUser) {
                    if (changeFromUser) {
                        txt_contrast.setText(GlobalVars.SetContrast(progress));
                        scanHanlder.sendEmptyMessage(3);
                    }
                }
            });

            txt_bright.setText(GlobalVars.GetBrightString());
            seek_bright.setMax(100);
            seek_bright.setProgress(GlobalVars.GetBrightProgress());

            seek_contrast.setMax(100);
            seek_contrast.setProgress(1);
            seek_contrast.setProgress(GlobalVars.GetContrastProgress());
            txt_contrast.setText(GlobalVars.GetContrastString());
        }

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

        seek_left.setOnClickListener(arrowClickListener);
        seek_right.setOnClickListener(arrowClickListener);

        if (GlobalVars.devType != 2) {
            bright_left.setOnClickListener(arrowClickListener);
            bright_right.setOnClickListener(arrowClickListener);
            contrast_left.setOnClickListener(arrowClickListener);
            contrast_right.setOnClickListener(arrowClickListener);
        }

        Button btn_qplay = (Button) findViewById(R.id.btn_qplay);
        btn_qplay.setEnabled(false);
        btn_qplay.setAlpha(0.4f);

        RelativeLayout btn_patient = (RelativeLayout) findViewById(R.id.btn_show_patient);
        if (GlobalVars.devType != 2) {
            btn_patient.setVisibility(View.GONE);
            // Both panels' close buttons share arrowClickListener with the arrow buttons.
            ly_mesure.findViewById(R.id.btn_ly_close).setOnClickListener(arrowClickListener);
            ly_clear.findViewById(R.id.btn_ly_close).setOnClickListener(arrowClickListener);
            btn_patient.setVisibility(View.VISIBLE);
            btn_patient.setEnabled(false);
            btn_patient.setAlpha(0.3f);
        } else {
            btn_patient.setVisibility(View.INVISIBLE);
        }
        if (GlobalVars.devType == 2) {
            LinearLayout ly_snapshot = (LinearLayout)findViewById(R.id.ly_snapshot);
            ly_snapshot.setVisibility(View.GONE);
            btn_qsetting = (ImageButton) findViewById(R.id.btn_qsetting);
            btn_qsetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isQsetting == false) {
                        isQsetting = true;

                        btn_qsetting.setBackgroundResource(R.drawable.btn02_pressed);
                        ly_qsetting.setVisibility(View.VISIBLE);
                        int[] location = new int[2];
                        btn_qsetting.getLocationOnScreen(location);

                        int x2 = ly_qsetting.getWidth();
                        int y2 = btn_qsetting.getWidth();
                        int re = getWindow().getDecorView().getWidth();

                        int[] location2 = new int[2];
                        ly_qsetting.getLocationOnScreen(location2);
                        int val = re - location[0];

                        int val3 = re - x2 + (val + y2 / 2);
                        Log.e("TimeCheck", "x:" + getWindow().getDecorView().getWidth() + " y:" + btn_qsetting.getWidth() + " val2:" + val3);
                        // Point the arrow at the centre of the settings button
                        float img_dir_topX = (location[0] - location2[0]) + (y2 / 2);
                        // For example, a button at screen x 900 and width 80 with the panel at x
                        // 600 gives 300 + 40 = 340, measured from the panel's left edge.
                        img_dir_top.setX(img_dir_topX);
                    } else {
                        isQsetting = false;
                        ly_qsetting.setVisibility(View.GONE);
                        if (GlobalVars.devType != 3)
                            btn_qsetting.setBackgroundResource(R.drawable.btn_default_off);
                        else
                            btn_qsetting.setBackgroundResource(R.drawable.bg_list);
                    }
                }
            });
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

            // Swallow touches so they do not reach the image below the panels
            ly_gain.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            ly_tgc.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            ly_drange.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            btn_tgc = (ImageButton) findViewById(R.id.btn_show_tgc);
            btn_drange = (ImageButton) findViewById(R.id.btn_drange);
            btn_tgc.setVisibility(View.GONE);
            btn_drange.setVisibility(View.GONE);
            btn_tgc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The TGC and DR panels are exclusive: opening one closes the other and resets
                    // its button image.
                    if (isTGC == false) {
                        ly_tgc.setVisibility(View.INVISIBLE);
                        if (GlobalVars.devType == 2) {
                            img_dir_tgc.setX(btn_tgc.getX() + btn_tgc.getWidth() / 2);
                        } else if (GlobalVars.devType != 3) {
                            ly_tgc.setX(btn_tgc.getX() + btn_tgc.getWidth() / 2 - (img_dir_tgc.getWidth() / 2));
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
                    if (isDR == false) {
                        isDR = true;
                        isTGC = false;
                        ly_tgc.setVisibility(View.GONE);
                        btn_tgc.setImageResource(R.drawable.btn_tgc);
                        // Same INVISIBLE-then-post pattern as the clear panel, so widths are known
                        // before the arrow or panel is placed.
                        ly_drange.setVisibility(View.INVISIBLE);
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
            img_p3.setVisibility(View.GONE);
            mPager = (ViewPager) findViewById(R.id.pager);
            mPagerAdapter = new PagerAdapter(this, scanHanlder, 1);
            mPager.setAdapter(mPagerAdapter);
            // A page change sends message 3 before updating the page indicator images.
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                    setImagePage(page);
                }


                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }
            });
        }

        // The measure and clear panels consume every touch, so taps on them do not reach the image
        // layers underneath.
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
        ImageButton btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        ImageView img_logo = (ImageView)findViewById(R.id.img_logo);
        img_logo.setVisibility(View.INVISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore the live-scan settings that were in effect before review
                GlobalVars.restoreVars();
                // Order matters. restoreVars and restorePinfo run first and this activity's saved
                // fields are assigned after them, so the saved values win over anything those
                // calls set.
                GlobalVars.restorePinfo();
                GlobalVars.probetype = backup_probeType;
                // A copy is restored, so backup_doppler itself stays unchanged. When the restored
                // settings have Doppler on, the ROI and steering go back to the native side and
                // Doppler drawing is turned on again.
                GlobalVars.dopplerParam = backup_doppler.copy();
                if (GlobalVars.dopplerParam.isDoppler == true) {
                    GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, true, true, GlobalVars.dopplerParam.steer_degree);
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
                // isFinish is set before dd is interrupted and cleared, and both happen before
                // finish().
                isFinish = true;
                if (dd != null) {
                    dd.interrupt();
                    dd = null;
                }
                SnapshotActivity.this.finish();
            }
        });

        GlobalVars.isPlayer = true;

        if (GlobalVars.devType != 2) {
            // Restores the highlight for the current graymapid with the same 0 to 3 mapping as
            // gammaClickListener. Any other value leaves all four backgrounds unchanged.
            switch (GlobalVars.graymapid) {
                case 0:
                    btn_gamma0.setBackgroundResource(R.drawable.btn01_pressed);
                    btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
                    btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
                    btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
                    break;
                case 1:
                    btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
                    btn_gamma1.setBackgroundResource(R.drawable.btn01_pressed);
                    btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
                    btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
                    break;
                case 2:
                    btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
                    btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
                    btn_gamma2.setBackgroundResource(R.drawable.btn01_pressed);
                    btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
                    break;
                case 3:
                    btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
                    btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
                    btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
                    btn_gamma3.setBackgroundResource(R.drawable.btn01_pressed);
                    break;
            }
        }

        if (list_preset != null){
            list_preset.setEnabled(true);
            for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                if (GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)) {
                    mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                    list_preset.smoothScrollToPosition(i);
                }
            }
            GlobalVars.lastPresetName = extractor.presetName;
            list_preset.setEnabled(false);
            Log.e("TimeCheck", "preset oncreate:" + extractor.presetIdx);
        }

        setAlphaUI();
    }


}
