package com.obbebex.android.hermione.common;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.widget.LeftInfoView;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

import it.sauronsoftware.ftp4j.FTPClient;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.hermionedroid_ce.R;
import java.io.IOException;
import java.text.SimpleDateFormat;
import android.util.DisplayMetrics;
import com.obbebex.android.hermione.utils.DEFINE;
import java.util.concurrent.ConcurrentLinkedDeque;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.WindowManager;
import com.obbebex.android.hermione.Flags;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.socket.ControlSocket;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import java.util.Locale;
import android.content.SharedPreferences;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import org.json.JSONArray;
import android.app.ActivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import com.google.gson.Gson;
import com.obbebex.android.hermione.utils.ConnectWifi;
import org.json.JSONException;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.os.Build;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import android.content.ComponentName;
import android.view.animation.AnimationUtils;
import android.view.Menu;
import com.obbebex.android.hermione.utils.Utils;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

/**
 * The activity implements these four listener interfaces itself, so this instance can be
 * registered for seek bar, click, data packet and control packet callbacks.
 *
 * Live scan screen. Socket callbacks and dialogs post numbered messages to scanHanlder, which
 * updates the UI state.
 *
 * Scan test screen. It reacts to seek bar and click input, and to data and control packets from
 * the device.
 *
 * Holds the view fields, the click listeners for the image and measurement controls,
 * and the message handlers for firmware update, PW/M-mode drawing and Wi-Fi connection.
 *
 * Scan screen that builds its views in code, loads device settings and presets from preferences,
 * and starts the control socket session. It also receives data and control packets from the
 * socket.
 *
 * Test scan screen that draws live frames, plays PW sound, records PW and M frames to the record
 * stream, and pushes firmware to the probe.
 *
 * Activity that hosts the scan view and the filter parameter dialogs. Only one of those dialogs is
 * held at a time, in adlg.
 *
 * Activity holding the scan screen's control views and switching them as a group. It also receives
 * data and control packets through the listener interfaces.
 *
 * Test screen: menu tab switching, the preset list and its dialogs,
 * and the page indicator images.
 *
 * This is a tuning screen whose checkboxes, radio buttons and seek bars read and write static
 * fields in GlobalVars and trigger a scan view refresh on every change.
 *
 * Test screen that shows the filter and Doppler values held in GlobalVars on seek bars, labels and
 * segment buttons.
 *
 * This screen hosts the scan image together with the PW Doppler and M-mode panels. Their settings
 * live in the shared GlobalVars.pwParam block and are sent whole over GlobalVars.controlSocket.
 *
 * Screen that builds the Doppler controls on top of BaseActivity. Every control reads and writes
 * the shared GlobalVars.dopplerParam, so values set here outlive this activity and are what the
 * next call to setDopplerUI draws from.
 *
 * This is the scan screen with the settings panel. On close it saves device settings and turns off
 * scan modes.
 *
 * Activity that receives data and control packets from ControlSocket and keeps the measure,
 * multifocus and frequency controls in step with GlobalVars.
 *
 * Test screen that mirrors the scan controls in a fullscreen layout and forwards each duplicate
 * button to its panel counterpart. Several listener callbacks here do nothing.
 */
@SuppressWarnings("deprecation")
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, DataPacketListener, ControlPacketListener {

    /**
     * Measurement modes are numbered in blocks: plain shapes and text 0 to 3, fetal 4 to 9, volume
     * 10 to 13, the two close modes 14 and 15, PW 16 to 18 and M 19 to 21.
     */
    static final int MODE_LINE=0;
    static final int MODE_ANGLE=1;
    static final int MODE_ELLIPSE=2;
    static final int MODE_TEXT=3;
    static final int MODE_FETAL=4;
    static final int MODE_FETAL_BPD=5;
    static final int MODE_FETAL_AC=6;
    static final int MODE_FETAL_FL=7;
    static final int MODE_FETAL_HC=8;
    static final int MODE_FETAL_CRL=9;
    static final int MODE_VOLUME=10;
    static final int MODE_VOLUME_WIDTH=11;
    static final int MODE_VOLUME_HEIGHT=12;
    static final int MODE_VOLUME_LENGTH=13;
    static final int MODE_FETAL_CLOSE=14;
    static final int MODE_VOLUME_CLOSE=15;
    static final int MODE_PW_VEL=16;
    static final int MODE_PW_TIME=17;
    static final int MODE_PW_HEART=18;
    static final int MODE_M_LEN=19;
    static final int MODE_M_TIME=20;
    static final int MODE_M_HEART=21;

    /**
     * The modes run from 0 to 23 with no value repeated. A new mode needs a number not used here,
     * such as 24, or tests on the mode value can no longer tell two modes apart.
     */
    static final int MODE_PW=22;//쉽게 툴버튼 구별하기위한 모드값임. 펄스값과 절대 겹치지 않게함.
    static final int MODE_M=23;

    /**
     * This field is static, so one Context is shared by every instance of this class and remains
     * set after the instance that assigned it ends.
     *
     * Dialogs built in controlHander use this context, so it must be set before any dialog case
     * runs.
     *
     * Static context shared with dialogs, wifi and RewindControl.
     *
     * Every parameter dialog is built on this context, so it must be set before any show* method
     * runs.
     *
     * Static, so it outlives any single instance of this activity. It is handed to each new
     * ControlSocket in Reconnect.
     */
    public static Context ctx;

    Handler DialogHandler;
    /**
     * This field is public and static, so any class can read or replace the address. The value
     * here is only the default it starts with.
     */
    public static String ipaddr="192.168.10.1";
    /**
     * These start as empty strings rather than null, so string methods on them do not throw before
     * they are assigned.
     */
    String mStudyInstanceUID = "";
    String mPackageNameToCall="";
    String mActivityNameToCall="";
    String mQuestionCode="";
    String callee;
    boolean isReconnect=false;
    /**
     * Counts failed 9997 start-up attempts; it is capped at 10.
     */
    int cnt9997=0;

    int RUNMODE=0;
    int max_capture=0;
    int curr_capture=0;

    //데이터 바인딩
    /**
     * View binding for the layout; the record buttons are reached through it.
     */
    ActivityPlayTestBinding binding;
    Intent it;
    Intent fromit=null;

    /**
     * This field is static, so the last bitmap stored here is shared by all instances.
     *
     * Static, so the thumbnail and capture time are shared by every instance of this activity.
     */
    static Bitmap Thumbnail;

    long currtime;

    /**
     * Large ROI can only be re-enabled in CheckDopplerDepth while this is true.
     */
    boolean isLive=true;

    boolean isServerReady=false;

    boolean isSnapshot=false;

    /**
     * Boolean fields start false unless set here. isLive, isAveAutoON, isDCR and isDTGC are the
     * ones that start true.
     */
    boolean isFinish = false;
    boolean isFirst=true;
    boolean isdataConnect=false;
    /**
     * These two flags are public, so code outside this class can read and change them.
     */
    public boolean isFreeze=false;
    public boolean isFreezeFirst=false;
    boolean isAveON=false;
    boolean isAveAutoON=true;
    boolean isAveManON=false;
    boolean isLateralON=false;
    boolean isAxialON=false;
    boolean isDCR=true;
    boolean isDTGC=true;
    boolean isQSetting=false;
    boolean isTGC=false;
    boolean isMesure=false;
    boolean isFetal=false;
    boolean isClear=false;
    boolean isDR=false;
    boolean isRecording=false;
    /**
     * This field is static, so it is shared across instances like Thumbnail.
     */
    static Date currentTime;
    boolean isClient=false;
    boolean isShowPopup=false;

    int rfCount=0;
    boolean isRefFirst=false, isRefSecond=false;

    FrameData snapData;

    int bufferSize;
    TextView txt_proctime;
    Thread dpTh, initThread, dd;

    Thread pwRecordTh;

    // pwmode
    PWUIView pwUIView;
    public LineView mLineView;
    MmodeDrawView mmodeDrawView;

    Dialog InitDlg;
    /**
     * The single open parameter dialog. Each show* method closes the previous one and replaces it,
     * so opening one dialog always closes the other.
     */
    Dialog adlg;

    // diag info
    DiagView mDiagView;
    LeftInfoView leftInfoView;
    ImageView img_p1, img_p2, img_p3;
    LinearLayout diag_ly;

    SideRuler mSideRuler;

    FrameLayout image_ly, line_ly,scale_ly;
    private SurfaceView	mCaptureView;
    /*-----------------------------------------------------------------------------------
    *    ---------------------------- Gui definition------------------------------------
    *  ---------------------------------------------------------------------------------
    *
    */
    public ScaleView mScaleView;
    private GLSurfaceView mRemoteView;
    private TestScanView mScanImageView;
    PWDrawView pwDrawView;
    ImageView img_dir_tgc,
            img_dir_dr, img_dir_measure, img_dir_snapshot,img_dir_clear,img_dir_top, img_dir_bot_fetal;

    // top
    //기본 빈화면
	/* Doppler Menu  */
    LinearLayout ly_density, ly_btn_linedensity, ly_graymap, ly_dummy, ly_freq, ly_pan,
            ly_leftinfo, ly_diaginfo, ly_tgc, ly_doppler,ly_mesure, ly_clear,
            ly_ctl, ly_qsetting, ly_drange, ly_bright, ly_gain, ly_fetal, ly_filter, ly_pwdoppler, ly_more,
            ly_fave, ly_morepan, ly_morepancontent, ly_mmode,ly_mesure_full;

    RelativeLayout btn_patient, ly_buttons_full, ly_fullscr;

    // 하단부 버튼
    // 측정모드 전체화면 시, 나타나는 버튼.
    //측정값 삭제 버튼
    ImageButton btn_bmode, btn_fullscr, btn_mmode, btn_pw, btn_snapshot, btn_snapshot2, btn_clear,
            bright_left, bright_right, gain_left, gain_right, btn_doppler, btn_drange, dr_left,
            dr_right, bth_left, bth_right, cth_left, cth_right, cgain_left, cgain_right,
            contrast_left, contrast_right, btn_tgc, btn_live, btn_live3, chk_dopplerOn, btn_qsetting,
            tgc1_left, tgc1_right, tgc2_left, tgc2_right, tgc3_left, tgc3_right, tgc4_left, tgc4_right,
            btn_angle_add2, btn_circle_add2, btn_line_add2, btn_show_mesure, btn_show_mesure2, btn_text_add2;

    FrameLayout ly_Content;
    LinearLayout blankarea;

    // 하단부 버튼
    Button btn_lv_off, btn_lv_a, btn_lv_b, btn_lv_c, btn_lv_d, btn_lv_e,
            btn_gray_off, btn_gray_a, btn_gray_b, btn_gray_c, btn_gray_d, btn_gray_e,
            btn_gray_f, btn_gray_g, btn_gray_h, btn_gray_i, btn_freeze, btn_more,
            btn_fsetting, btn_ly_close, btn_line_Angle,btn_line_Add,
            btn_ac, btn_bpd, btn_fl, btn_crl, btn_hc,
            btn_multifocus, btn_centerline, btn_fullsetting, btn_Text,
            btn_show_fetal,btn_stright,btn_pwly,btn_adjust,btn_stcenter,btn_stleft,
            btn_pwstleft,btn_pwstright,btn_pwstcenter,
            btn_gamma0,btn_gamma1,btn_gamma2,btn_gamma3,btn_mly,
            btn_line1_right,btn_line1_left,btn_doppler2,btn_Del,btn_Text_Del,
            btn_all_del,btn_roilarge,btn_roinorm,btn_rewind,swch_intert,btn_live2,
            btn_save_preset,btn_graymap, btn_doppreset;

    RadioGroup rd1;
    RadioButton rdo_off, rdo_general, rdo_gy, rdo_ob, rb1, rb2, rd_fmode0, rd_fmode1, rd_fmode2,
            rd_fmode3, rd_fmode7, rd_fmode8, rd_fmode9, rd_fmode10, rd_fmode11;

    // bottom
    Button btn_preset, btn_control, btn_linedensity,rdo_user1, rdo_user2, rdo_user3, rdo_user4, rdo_user5, rdo_common;

    FrameLayout ly_pwdraw;

    LinearLayout ruler_ly;

    RelativeLayout ly_btn_centerline, ly_btn_multifocus;

	//Top bar
    TextView txt_title;
    Button btn_circle_add, btn_ready;
    EditText edt_callee;

    TextView txt_birth1, txt_pname1, txt_model;

    // pwdoppler seekbar
    // Color image PRF
    SeekBar seek_pwbase, seek_pwsound, seek_pwsweep, seek_pwcangle,seek_cprf, seek_bprf,
            seek_pwdr, seek_pwsample, seek_wallfilter,seek_lap1024, seek_pwprf;

    TextView txt_bright, txt_gain, txt_drange, txt_bth, txt_cth, txt_cgain, txt_contrast, txt_freq,
            txt_fave, txt_fav, txt_bnw;

    TextView txt_pwbase, txt_pwsound, txt_pwsweep,
        txt_pwcangle,txt_pwprf, txt_bprf, txt_cprf, txt_pwsample, txt_pwdr, txt_wallfilter,txt_lap1024;

    TextView txt_msweep, txt_mgain, txt_mrejection, txt_status;
    SeekBar seek_msweep, seek_mgain, seek_mrejection;

    SeekBar seek_py1_g, seek_py1_h, seek_py1_sw, seek_py1_tw, seek_py1_w,
            seek_py2_g, seek_py2_h, seek_py2_sw, seek_py2_tw, seek_py2_w,
            seek_py3_g, seek_py3_h, seek_py3_sw, seek_py3_tw, seek_py3_w;

    TextView txt_py1_g, txt_py1_h, txt_py1_sw, txt_py1_tw, txt_py1_w,
            txt_py2_g, txt_py2_h, txt_py2_sw, txt_py2_tw, txt_py2_w,
            txt_py3_g, txt_py3_h, txt_py3_sw, txt_py3_tw, txt_py3_w;

    SeekBar section1, section2, section3, section4;
    TextView txt_sec1, txt_sec2, txt_sec3, txt_sec4;

    SeekBar vseek_bar;

    /**
     * This list is null until it is assigned, so adding to it before then throws.
     */
    ArrayList<String> sendlist;

    //viewpager and dialog
    ViewPager mPager;

    Dialog playDlg;
    BaseActivity.PmsgDialog convertDlg;
    ListView list_preset;
    SpinPresetListADT mPresetAdapter;
    SnapshotButtonListADT mSnapAdapter;

    PagerAdapter mPagerAdapter;

    AlertDialog aDlg;
    AlertDialog.Builder aDlgB;
    ProgressDialog ppDlg;
    Dialog pDlg, mDlg, eventDlg;

    AudioManager audioManager;
    AudioTrack mAudioTrack;

    /**
     * Played on ly_morepancontent when HideLayout closes the more panel.
     */
    Animation aniin, aniout;
    LayoutInflater inflater;
    View view;

    ToggleButton btn_screc;

    FetalObject fetalObject;

    CheckBox chk_scaled1024, chk_lap1024,chk_1024,chk_is512, chk_is256, chk_nlm, chk_nlm2, chk_prebnw, chk_postbnw, chk_same, chk_isPreFilter;
    //Color Gain
    /**
     * Doppler Controls
     */
    SeekBar seek_freq,seek_fav,seek_bright,seek_gain,seek_bth,seek_cth,seek_cgain,seek_contrast,seek_bnw;
    SeekBar seek_fave;

    CheckBox pw_invert;

    /**
     * click listeners for gray map and filter
     */
    View.OnClickListener filterClick, gammaClickListener, graymapClick, pwDopplerClick,
            rdoCheckedChangeListener, rdoTypeListener, rdoUserListener;
    SeekBar.OnSeekBarChangeListener pwDopplerSeek, seekBarChangeListener;

    float gh, gw;
    float mainfx, mainfy, mainscale;
    /**
     * This is a boxed Float, unlike the primitive floats above, so it stays null until assigned.
     * Unboxing it before then throws a NullPointerException.
     */
    Float scale;

    RewindControl rewindControl;
    FTPClient fclient;

	//DiagInfo
    DiagInfoObject diagInfoObject;

    /**
     * Both lists are null until assigned. Code that reads them first must check for null.
     */
    List<PatientInfoV6> patients;
    //snapshot
    List<SnapshotInfoV6> snapshots;

    boolean isFullscr = false;

    boolean isMmodeSnap = false;

    /**
     * Built with the no-arg constructor, so the handler is bound to the thread that creates the
     * activity and every case may touch views. Messages arrive from the socket listeners and from
     * this handler itself (3 and 13007).
     */
    @SuppressLint("HandlerLeak")
    Handler scanHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    isdataConnect = true;
                    break;
                case 1:
                    isdataConnect = false;
                    // Clearing isReady on disconnect stops 9997 and 13000 from going live until
                    // the device reports ready again.
                    GlobalVars.isReady = false;
                    break;
                case 2:
                // These codes are accepted and ignored.
                case 14:
                case 7:
                case 5:
                    break;
                case 4:
                    Log.e("TimeCheck", "DEFINE.MEASURE_DELETE");
                    break;
                
                // Full refresh of rulers, model label, markers and scale. Exceptions are only
                // logged, so one failing view does not stop the handler.
                case 3:
                    try {
                        mSideRuler.invalidate();
                        mLineView.invalidate();

                        // Probe type 0 and 1 get their own model labels. Any other value shows the
                        // app name.
                        if (GlobalVars.probetype == 0) {
                            txt_model.setText(getString(R.string.str_model300C));
                        } else if (GlobalVars.probetype == 1) {
                            txt_model.setText(getString(R.string.str_model300L));
                        } else {
                            txt_model.setText(getString(R.string.app_name));
                        }
                        leftInfoView.invalidate();
                        setMarkerPosition();
                        mScaleView.invalidate();

                        // While frozen, the scan image is redrawn and diagnostic info is left as
                        // it was. In live view only the diagnostic info is refreshed.
                        if (isFreeze) {
                            Log.e("TimeCheck", "UI_REFRESH FREEZE");
                            try {
                                mScanImageView.refresh();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        } else {
                            diagInfoObject.refresh();
                        }
                        // While the server is not ready, the view is forced into freeze, but only
                        // if it is not frozen already. A non-client shows the ready button instead
                        // of the live buttons and leaves full screen through that button's own
                        // click handler.
                        if (!isServerReady) {
                            GlobalVars.isReady = false;
                            Log.e("TimeCheck", "isServerReady :" + isServerReady);

                            if (!isFreeze)
                                setFreeze();
                            if (!isClient) {
                                btn_live.setVisibility(View.GONE);
                                btn_live2.setVisibility(View.GONE);
                                btn_ready.setVisibility(View.VISIBLE);
                                if (isFullscr)
                                    btn_fullscr.performClick();
                            }
                        }

                        // This reads GlobalVars.isClient, not the isClient field tested above; the
                        // two are separate flags.
                        if (GlobalVars.isClient) {
                            mSideRuler.setFL(GlobalVars.fl);
                            mSideRuler.setDp((int) GlobalVars.depth);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Doppler and M-mode parameters are sent first, then the UI thread sleeps 200 ms
                // per active mode (up to 400 ms if both are on) before the rewind bitmaps are
                // built. The thumbnail is captured only after that.
                case 6:
                    // Push the current doppler / M-mode parameters, then capture a thumbnail of the content area.
                    if (GlobalVars.isPWmode) {
                        Packet packet = new Packet();
                        packet.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(packet.toByte());
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        pwDrawView.showForceRewindBitamp = true;
                        pwDrawView.setThumbBitmap(rewindControl);
                        mScanImageView.setPwmBitmap(pwDrawView.rewindBitmap, pwDrawView.rewindPos, null);
                    }
                    if (GlobalVars.isMmode) {
                        Packet packet = new Packet();
                        packet.WriteMmodeParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(packet.toByte());
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mmodeDrawView.showForceRewindBitamp = true;
                        mmodeDrawView.setThumbBitmap(rewindControl);
                        mScanImageView.setPwmBitmap(mmodeDrawView.rewindBitmap, mmodeDrawView.rewindPos, null);
                    }
                    mSideRuler.invalidate();
                    mLineView.invalidate();
                    image_ly.invalidate();
                    ly_pwdraw.invalidate();
                    ly_Content.invalidate();
                    mScanImageView.setLayout(ly_Content);
                    // Patient name and ID are hidden only while the drawing cache is built, so
                    // they stay out of the thumbnail. They are made visible again right after the
                    // copy.
                    diagInfoObject.txt_pname.setVisibility(View.INVISIBLE);
                    diagInfoObject.txt_pid.setVisibility(View.INVISIBLE);
                    ly_Content.setDrawingCacheEnabled(true);
                    ly_Content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    pwDrawView.buildDrawingCache(true);
                    mmodeDrawView.buildDrawingCache(true);
                    // The cache bitmap is copied as a mutable ARGB_8888 bitmap before the cache is
                    // disabled on the next line. The thumbnail must not depend on the cached
                    // bitmap once caching is turned off.
                    mScanImageView.setThumbnail(ly_Content.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true));
                    ly_Content.setDrawingCacheEnabled(false);
                    diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
                    diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
                    try {
                        mScanImageView.refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The scan image is refreshed once before isCaptureThumb is set and once after
                    // it.
                    GlobalVars.isCaptureThumb = true;
                    try {
                        mScanImageView.refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9997:
                    // The start-up path runs at most once, because isFirst is cleared, and only
                    // after GlobalVars.isReady is set. The BW filter option is sent from a
                    // separate thread 300 ms after the filter on/off command, so the UI thread
                    // does not sleep for that gap.
                    if (isFirst && GlobalVars.isReady) {
                        isFirst = false;
                        btn_live.setBackgroundResource(R.drawable.btn_freeze);
                        btn_live2.setBackgroundResource(R.drawable.btn_freeze);
                        btn_live2.setText(getString(R.string.BTN_FREEZE));
                        rewindControl.setLive();
                        txt_title.setText(getString(R.string.str_unfreeze));
                        goLive();
                        mSideRuler.setShow(true);
                     
                        sendFilterOnOff();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                sendBWFilterOption();
                            }
                        }.start();
                    } else {
                        Log.e("InitTest", "*******************9997 FAILED.*******" + isFirst + "***" + GlobalVars.isReady + " cnt9997:" + cnt9997);
                        // Limits retries to 10. Each retry sleeps 100 ms on the UI thread and then
                        // calls goInit. cnt9997 is never reset here, so after ten failures any
                        // further 9997 messages are only logged.
                        if (cnt9997 < 10) { //FOR INIFENETY LOOP PREVENTION.
                            try {
                                Thread.sleep(100);
                                goInit();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            cnt9997++;
                        }
                    }
                    break;
                // Raises the scan image and then the controls, so the controls end up on top.
                case 9998:
                    mScanImageView.bringToFront();
                    ly_ctl.bringToFront();
                    break;
                case 9999:
                    ly_ctl.bringToFront();
                    break;

                case 12:

                    if (!isFreeze)
                        diagInfoObject.refresh();
                    if (GlobalVars.probetype == 0) {
                        txt_model.setText(getString(R.string.str_model300C));
                    } else if (GlobalVars.probetype == 1) {
                        txt_model.setText(getString(R.string.str_model300L));
                    } else {
                        txt_model.setText(getString(R.string.app_name));
                    }
                    leftInfoView.invalidate();
                    break;
                case 33:
                    if (GlobalVars.probetype == 0) {
                        txt_model.setText(getString(R.string.str_model300C));
                    } else if (GlobalVars.probetype == 1) {
                        txt_model.setText(getString(R.string.str_model300L));
                    } else {
                        txt_model.setText(getString(R.string.app_name));
                    }
                    mSideRuler.invalidate();
                    mLineView.invalidate();
                    if (!isFreeze)
                        diagInfoObject.refresh();
                    leftInfoView.invalidate();
                    setMarkerPosition();
                    break;
                case 13001:
                    try {
                        boolean needSync = false;
                        // The density flag is only cleared here and has no effect on needSync.
                        if (GlobalVars.isChangeDensity) {
                            GlobalVars.isChangeDensity = false;
                        }

                        // Clamps focus and depth per probe type. Type 0 raises fl to at least 2
                        // and depth to at least 4. Type 1 caps them at 8 and 10, type 2 at 12 and
                        // 14. For example, type 1 with fl 11 and depth 12 becomes 8 and 10, and a
                        // sync is sent. Other probe types are left unchanged.
                        switch (GlobalVars.probetype) {
                            case 0:

                                if (GlobalVars.fl < 2) {
                                    GlobalVars.fl = 2;
                                    needSync = true;
                                }
                                if (GlobalVars.depth < 4) {
                                    GlobalVars.depth = 4;
                                    needSync = true;
                                }
                                break;
                            case 1:

                                if (GlobalVars.fl > 8) {
                                    GlobalVars.fl = 8;
                                    needSync = true;
                                }
                                if (GlobalVars.depth > 10) {
                                    GlobalVars.depth = 10;
                                    needSync = true;
                                }
                                break;
                            case 2:

                                if (GlobalVars.fl > 12) {
                                    GlobalVars.fl = 12;
                                    needSync = true;
                                }
                                if (GlobalVars.depth > 14) {
                                    GlobalVars.depth = 14;
                                    needSync = true;
                                }
                                break;
                        }
                        // Message 20 goes to controlHander only when a value was actually changed,
                        // so unchanged settings are not resent.
                        if (needSync) {
                            if (controlHander != null)
                                controlHander.sendEmptyMessage(20);
                            Log.e("TimeCheck", "case 13001 fl:" + GlobalVars.fl + " dp:" + GlobalVars.depth);
                        }
                        if (mSideRuler != null) {

                            mSideRuler.setFL(GlobalVars.fl);
                            // The depth is truncated to int for the ruler, so 4.5 is shown as 4.
                            mSideRuler.setDp((int) GlobalVars.depth);

                            mSideRuler.invalidate();
                        }
                        if (scanHanlder != null)
                            scanHanlder.sendEmptyMessage(3);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
                case 12352:
                    setDevUI();

                    break;
                // msg.arg1 is the index of the item picked in the play list dialog;
                // showPlayListDialog is given code 8 for selection and 9 for cancel. Snap type 2
                // opens SnapshotActivity. Any other type freezes the scan and opens
                // RecordPlayerActivity.
                case 8:
                    int pos = msg.arg1;
                    if (snapshots.get(pos).getSnapType() == 2) {

                        // An active recording is stopped first: the stream is closed and the
                        // recording is stored as a type 0 snapshot. Only then is the chosen item
                        // opened.
                        if (GlobalVars.isRecording) {
                            GlobalVars.isRecording = false;
                            binding.lyLeftpan.lyButtons.btnRecord.setImageResource(R.drawable.btn_record);

                            binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                            try {
                                GlobalVars.fOutputStream.close();
                                GlobalVars.fOutputStream = null;
                            } catch (IOException e1) {

                                e1.printStackTrace();
                            }

                            SnapshotInfoV6 snapshotInfo = new SnapshotInfoV6();
                            Configuration config = ctx.getResources().getConfiguration();
                            // The snapshot name comes from currentTime, which is static and shared
                            // across instances, using the yyyy-MM-dd_HH-mm-ss pattern in the
                            // device locale.
                            snapshotInfo.SnapshotName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", config.locale).format(currentTime);

                            // The ID is the current epoch time in milliseconds, as a string.
                            snapshotInfo.SnapshotID = System.currentTimeMillis() + "";
                            snapshotInfo.setSnapType(0);
                            snapshotInfo.setPath(GlobalVars.fileCacheItem.getAbsolutePath());
                            snapshotInfo.StudyInstanceUID = GlobalVars.studyInfo.StudyInstanceUID;

                            GlobalVars.jni.UpsertSnapshotInfo(snapshotInfo);
                            GlobalVars.fileCacheItem = null;
                            GlobalVars.currRecSize = 0;
                        }
                        Intent intent = new Intent(TestActivity.this, SnapshotActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GlobalVars.pausetime = System.currentTimeMillis();
                        intent.putExtra("path", snapshots.get(pos).getPath().toString());
                        intent.putExtra("name", snapshots.get(pos).SnapshotName.toString());
                        startActivity(intent);
                    } else {
                        // Live and first-start flags are cleared before freezing, so a later 9997
                        // does not restart the live view.
                        isLive = false;
                        isFirst = false;
                        goFreeze();
                        setFreeze();
                        isFreeze = true;
                        btn_live.setBackgroundResource(R.drawable.btn_live);
                        btn_live2.setBackgroundResource(R.drawable.btn_live);
                        btn_live2.setText(getString(R.string.str_unfreeze));
                        if (GlobalVars.isRecording) {
                            GlobalVars.isRecording = false;
                            binding.lyLeftpan.lyButtons.btnRecord.setImageResource(R.drawable.btn_record);
                            binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                            try {
                                GlobalVars.fOutputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }


                            SnapshotInfoV6 snapshotInfo = new SnapshotInfoV6();
                            Configuration config = ctx.getResources()
                                    .getConfiguration();
                            snapshotInfo.SnapshotName = new SimpleDateFormat(
                                    "yyyy-MM-dd_HH-mm-ss", config.locale)
                                    .format(currentTime);
                            snapshotInfo.SnapshotID = System
                                    .currentTimeMillis() + "";
                            snapshotInfo
                                    .setSnapType(0);
                            snapshotInfo.setPath(GlobalVars.fileCacheItem
                                    .getAbsolutePath());
                            snapshotInfo.StudyInstanceUID = GlobalVars.studyInfo.StudyInstanceUID;

                            GlobalVars.jni.UpsertSnapshotInfo(snapshotInfo);

                        }

                        Intent intent = new Intent(TestActivity.this, RecordPlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GlobalVars.pausetime = System.currentTimeMillis();
                        intent.putExtra("path", snapshots.get(pos).getPath().toString());
                        intent.putExtra("name", snapshots.get(pos).SnapshotName.toString());
                        GlobalVars.pausetime = System.currentTimeMillis();
                        startActivity(intent);

                    }

                    break;
                case 9:
                    playDlg.dismiss();
                    break;
                case 13:
                    Log.i("TimeCheck", "scan handler case 13");

                    mSnapAdapter = new SnapshotButtonListADT(ctx, R.layout.play_row, snapshots, null);
                    playDlg = new Dialog(ctx);
                    showPlayListDialog(getString(R.string.title_playlist), getString(R.string.btn_cancel), 8, 9, scanHanlder, playDlg, mSnapAdapter);
                    break;
                case 11:
                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    finish();
                    break;

                case 10002:

                    // Any open dialog is dismissed before mDlg is replaced, so the old one is not
                    // left on screen.
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    showSimpleMessage(getString(R.string.DLG_TITLE_CONVERTING_RESULT), getString(R.string.DLG_MSG_CONVERTING_RESULT_HEAD), mDlg);

                    break;
                case 10000:
                    Toast.makeText(ctx, getString(R.string.TOAST_SNAPSHOT), Toast.LENGTH_SHORT).show();
                    break;
                case 12346:

                    // Any open dialog is dismissed before mDlg is replaced, so the old one is not
                    // left on screen.
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    // The confirm and cancel buttons post 10 and 11 back to this handler. 11
                    // closes the dialog and finishes the activity. 10 shows progress and runs
                    // fwCopy off the UI thread.
                    showEventDialog(getString(R.string.DLG_TITLE_FWUPDATE), String.format(getString(R.string.str_msg_fwupgrade), GlobalVars.fw_version, "M1.00.11"), getString(R.string.btn_confirm), getString(R.string.btn_cancel), 10, 11, scanHanlder, mDlg, false);

                    break;
                case 10:
                    // The confirm dialog is dismissed before mDlg is reused for the progress
                    // dialog.
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    PmsgDialog pDialog = new PmsgDialog(ctx, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_FWUPDATE_ING), mDlg, false);
                    DialogHandler = pDialog.getHandler();
                    Message msgd = new Message();
                    msgd.what = 0;
                    msgd.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);
                    // The progress dialog gets its message text through its own handler, using
                    // code 0.
                    DialogHandler.sendMessage(msgd);
                    new Thread() {
                        @Override
                        public void run() {
                            fwCopy();

                        }
                    }.start();
                    break;
                case 15:
                    Toast.makeText(ctx, getString(R.string.TOAST_MSG_RECORD_FINISH), Toast.LENGTH_SHORT).show();
                    break;
                case 10001:
                    btn_rewind.setEnabled(true);
                    btn_rewind.setBackgroundResource(R.drawable.btn_default);
                    Toast.makeText(ctx, getString(R.string.TOAST_REWINDSAVED), Toast.LENGTH_SHORT).show();

                    break;
                case 13002:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // ScaleChangePost is applied three times in a row; runOnUiThread runs
                            // this at once, because the handler already runs on the UI thread.
                            for (int i = 0; i < 3; i++)
                                mLineView.ScaleChangePost();
                        }
                    });

                    break;

                case 16001:
                    pwUIView.InitPos();
                    pwUIView.invalidate();
                    break;
                case 16002:
                    pwUIView.dispatchTouchEvent((MotionEvent) msg.obj);
                    break;
                case 13005:
                    Log.e("SnapshotUtil", " 13005 ");

                    // In live view the PW and M-mode display bitmaps are reset before the
                    // snapshot. Afterwards 13007 is queued to bring back the controls that 13006
                    // hides.
                    isMmodeSnap = false;
                    if (GlobalVars.isLive) {
                        if (GlobalVars.isPWmode) {
                            pwDrawView.resetDisplayBitmap();
                            pwDrawView.showForceRewindBitamp = false;
                        }
                        if (GlobalVars.isMmode) {
                            mmodeDrawView.resetDisplayBitmap();
                            mmodeDrawView.showForceRewindBitamp = false;
                        }
                    }
                    SnapshotUtils.takeSnapshotBitmap((SnapData) msg.obj, mLineView, mScanImageView, fetalObject, ctx, mDiagView, RUNMODE, sendlist, pwDrawView, mmodeDrawView);
                    scanHanlder.sendEmptyMessage(13007);

                    break;
                case 13007:
                    if (isFreeze) {
                        rewindControl.binding.lyProgress.setVisibility(View.VISIBLE);
                        mLineView.setHideTrash(false);
                    }
                    if (ly_fullscr != null)
                        ly_fullscr.setVisibility(View.VISIBLE);

                    break;

                // Hides the trash marker and rewind progress (when frozen) and the full-screen
                // layer (in full mode). 13007 undoes this.
                case 13006:
                    if (isFreeze) {
                        mLineView.setHideTrash(true);
                        rewindControl.binding.lyProgress.setVisibility(View.GONE);
                    }


                    if (GlobalVars.isFullMode) {
                        if (ly_fullscr != null)
                            ly_fullscr.setVisibility(View.GONE);
                    }
                    break;

                case 13008:
                    mLineView.deleteFetal();
                    break;
                case 13009:
                    mScaleView.invalidate();
                    break;

                case 16003:
                    diagInfoObject.view_record.invalidate();

                    break;
                case 130081:
                    mLineView.deleteVolume();
                    break;
                // 12347, 12348 and 12349 all reset the measure buttons with -1.
                case 12348:
                    changeMeasureButtons(-1);
                    break;
                case 12347:
                    changeMeasureButtons(-1);
                    break;
                case 12349:
                    changeMeasureButtons(-1);
                    break;
                case 13010:
                    CloseConnection();
                    break;
                case 12350:
                    // arg2 is passed as the first argument and arg1 as the second.
                    fetalObject.drawObject(msg.arg2, msg.arg1, (DrawObject) msg.obj);
                    mScaleView.invalidate();
                    break;
                case 12351:
                    fetalObject.clearObject(msg.arg2, msg.arg1);
                    break;
                // Clears the object at index arg1 in both slot 0 and slot 1.
                case 123511:
                    fetalObject.clearObject(0, msg.arg1);
                    fetalObject.clearObject(1, msg.arg1);
                    break;
                case 13020:
                    Log.e("SnapshotUtil", " 13020 ");
                    Bitmap bitmap = ((SnapData) msg.obj).bitmap;
                    snapData = ((SnapData) msg.obj).rawData;
                    // snapData is the same object as rawData, so this assignment also points
                    // rawData.bdata at the clone. The frame kept for recording then no longer
                    // shares its byte array with the buffer it came from.
                    snapData.bdata = ((SnapData) msg.obj).rawData.bdata.clone();
                    // The thumbnail is kept as a mutable copy in a static field, apart from the
                    // bitmap passed in.
                    Thumbnail = bitmap.copy(bitmap.getConfig(), true);
                    // isRecording is set only after recording init and the size reset, so
                    // recording starts from a zeroed size, and only if init opened the file.
                    recordInit_18();
                    GlobalVars.currRecSize = 0;
                    diagInfoObject.view_record.isFirst = true;
                    diagInfoObject.view_record.invalidate();
                    GlobalVars.isRecording = GlobalVars.fOutputStream != null;
                    if (GlobalVars.isPWmode) {
                        pwDrawView.resetDisplayBitmap();
                        pwDrawView.showForceRewindBitamp = false;
                    }
                    if (GlobalVars.isMmode) {
                        mmodeDrawView.resetDisplayBitmap();
                        mmodeDrawView.showForceRewindBitamp = false;
                    }
                    break;
                case 13011:
                    mSideRuler.invalidate();
                    FrameData.FrameInfo fi = (FrameData.FrameInfo) msg.obj;
                    Log.e("TimeCheck", " 13011 now:" + fi.now);

                    // Exactly 256 scanlines shows line density as on. Any other count shows it as
                    // off.
                    if (fi.Scanlines == 256) {
                        btn_linedensity.setBackgroundResource(R.drawable.btn_default);

                        btn_linedensity.setText(getString(R.string.txt_on));
                    } else {
                        btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);

                        btn_linedensity.setText(getString(R.string.txt_off));
                    }
                    if (fi.isMultiFL == 1) {
                        btn_multifocus.setBackgroundResource(R.drawable.btn_default);

                        btn_multifocus.setText(getString(R.string.txt_on));
                    } else {
                        btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);

                        btn_multifocus.setText(getString(R.string.txt_off));
                    }


                    // Probe type 0 leaves the frequency slider untouched. For other types, FreqIdx
                    // above 0 is shifted down by one, so 3 becomes progress 2, while 0 and 1 both
                    // become 0.
                    if (fi.ProbeType != 0) {
                        if (fi.FreqIdx > 0)
                            seek_freq.setProgress(fi.FreqIdx - 1);
                        else
                            seek_freq.setProgress(fi.FreqIdx);
                    }

                    // A FreqIdx outside 0..3 leaves the frequency label unchanged. Probe type 0
                    // always shows one fixed label.
                    switch (fi.ProbeType) {
                        case 0:
                            txt_freq.setText("3.5MHz");
                            break;
                        case 1:
                            switch (fi.FreqIdx) {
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
                            switch (fi.FreqIdx) {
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
                    diagInfoObject.refreshByFrame(fi);

                    SyncUIbyFrame(fi);

                    // The Doppler controls are refreshed only when the frame carries color flow
                    // data.
                    if (fi.isCFExist)
                        RefreshDopplerUIbyParam(fi.dopplerParam);

                    break;

                case 13050:
                    mDlg = new Dialog(ctx);
                    // Delete posts 13051 and cancel posts 13052; both dismiss this dialog.
                    showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.str_measuredel), getString(R.string.btn_delete), getString(R.string.btn_cancel), 13051, 13052, scanHanlder, mDlg);
                    break;
                case 13051:
                    mDlg.dismiss();

                    // PW and M-mode drawings are cleared only while one of those modes is on. Line
                    // measurements are always cleared.
                    if (GlobalVars.isMmode || GlobalVars.isPWmode) {
                        pwDrawView.DeleteAll();
                        mmodeDrawView.DeleteAll();
                    }

                    mLineView.DeleteAll(true);

                    break;
                case 13052:
                    mDlg.dismiss();
                    break;
                case 12345:
                    InitUI();
                    break;
                case 13000:

                    // Restoring controls is skipped entirely until the device is ready. Message 3
                    // is queued before goLive and setLive, so the full refresh runs after them.
                    if (GlobalVars.isReady) {
                        GlobalVars.backupVars();

                        section1.setProgress(GlobalVars.tgc[0]);
                        section2.setProgress(GlobalVars.tgc[1]);
                        section3.setProgress(GlobalVars.tgc[2]);
                        section4.setProgress(GlobalVars.tgc[3]);
                        txt_sec1.setText(GlobalVars.tgc[0] + "%");
                        txt_sec2.setText(GlobalVars.tgc[1] + "%");
                        txt_sec3.setText(GlobalVars.tgc[2] + "%");
                        txt_sec4.setText(GlobalVars.tgc[3] + "%");

                        // The dynamic range slider counts in 6 dB steps from 30, so dr 60 gives
                        // progress 5 and dr 30 gives 0.
                        vseek_bar.setProgress((GlobalVars.dr - 30) / 6);
                        txt_drange.setText(GlobalVars.dr + "db");
                        mSideRuler.setFL(GlobalVars.fl);
                        mSideRuler.setDp((int) GlobalVars.depth);
                        scanHanlder.sendEmptyMessage(3);

                        goLive();

                        setLive();
                    }

                    break;

                default:

                    break;
            }
        }
    };
    /**
     * Set when PRF, correction angle, sample volume or steering change.
     */
    boolean isPwChange = false;

    // Handles control-socket requests and responses, keyed by message code.
    @SuppressLint("HandlerLeak")
    Handler controlHander = new Handler() {

        int reconnectCnt = 0;
        // Every case shares this field but builds a fresh Packet before sending.
        Packet packet;
        // Holds only the most recent settings thread started by case 20.
        Thread th;

        @Override
        public void handleMessage(Message msg) {
            // These cases run on the thread whose Looper this Handler was created with, and they
            // touch views and dialogs directly.
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.e("TimeCheck", "MAIN CONTROL_H_INIT_SCAN_SOCKET  Control Handler 0");
                    packet = new Packet();
                    packet.KeepAlive();
                    // Requests are dropped without error while no control socket exists.
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 1: {
                    Log.e("TimeCheck", "MAIN CONTROL_H_RECONNECT   Control Handler 1");
                    if (InitDlg != null) {
                        InitDlg.dismiss();
                        InitDlg = null;
                    }
                    // Any open dialog is closed first so only one mDlg exists at a time. Case 54,
                    // matching the 54 passed below, dismisses it.
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    showEventDialog(getString(R.string.DLG_TITLE_NOTREADY),
                            getString(R.string.DLG_MSG_SSID_NOTCONN),
                            getString(R.string.btn_ok), null, 54, 9999, controlHander, mDlg);
                    // In client mode only the dialog is shown; ready state and buttons stay as
                    // they are.
                    if (GlobalVars.isClient)
                        break;
                    isServerReady = false;
                    btn_live.setVisibility(View.GONE);
                    btn_live2.setVisibility(View.GONE);
                    btn_ready.setVisibility(View.VISIBLE);
                    // Full screen is left through the button's own click handler before freezing.
                    if (isFullscr) {
                        btn_fullscr.performClick();
                    }
                    GlobalVars.isReady = false;
                    setFreeze();
                    break;
                }
                case 2: {
                    // msg.obj must be an int[], and arr[1] is read only on the multi-focus path.
                    // Values are cast to short, so 40000 is sent as -25536.
                    int arr[] = (int[]) msg.obj;
                    // arg1 == 1 forces the two-focus packet even when the device reports no
                    // multi-focus support.
                    if (GlobalVars.isMultiFocusAvailable || msg.arg1 == 1) {
                        packet = new Packet();
                        packet.WriteMultiFocalLength((short) arr[0],
                                (short) arr[1]);
                        Log.e("FocalChange", "Send MultiFocal1:" + arr[0]);
                        Log.e("FocalChange", "Send MultiFocal2:" + arr[1]);
                    } else {
                        packet = new Packet();
                        packet.WriteFocalLength((short) arr[0]);
                        Log.e("FocalChange", "Send Focal1:" + arr[0]);
                    }
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                }
                case 3:
                    Log.e("FocalChange", "Response Focal:" + msg.arg1);
                    // Unlike case 61, this case leaves fl unchanged; the ruler is redrawn with the
                    // current value.
                    GlobalVars.isMultiFocusEnable = false;
                    mSideRuler.setFL(GlobalVars.fl);
                    mSideRuler.invalidate();
                    break;
                case 4:
                    // The Doppler depth check runs before the depth packet is built, and only in
                    // plain B-mode with Doppler available.
                    if (GlobalVars.isDopplerAvailable && !GlobalVars.isPWmode && !GlobalVars.isMmode) {
                        CheckDopplerDepth(msg.arg1);
                    }

                    if (GlobalVars.isPWmode) {
                        // CheckPwDepth returns the PRF setting for the new depth. The seek bar is
                        // moved only when that value differs from the current PRF.
                        int changeProt = CheckPwDepth(msg.arg1);
                        if (changeProt != GlobalVars.pwParam.prf) {
                            seek_pwprf.setProgress(changeProt);
                        }
                    }

                    packet = new Packet();
                    packet.WriteDepth((short) msg.arg1);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    Log.e("TimeCheck", "Send Depth:" + (short) msg.arg1);
                    break;
                case 5:
                    Log.e("TimeCheck", "Response Depth:" + msg.arg1);
                    // Once the device confirms the new depth, the Doppler, PW or M-mode parameters
                    // are resent so they match it.
                    if (GlobalVars.dopplerParam.isDoppler) {
                        packet = new Packet();
                        packet.WriteDopplerParam();
                        if (GlobalVars.controlSocket != null)
                            GlobalVars.controlSocket.SendData(packet.toByte());
                        GlobalVars.AdustFocal();
                    }

                    if (GlobalVars.isPWmode) {
                        // isPwChange makes case 70 clear the scan buffer. The draw view is reset
                        // through isFirst and redrawn.
                        isPwChange = true;
                        pwDrawView.isFirst = true;
                        pwDrawView.invalidate();
                        Packet p = new Packet();
                        p.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(p.toByte());
                    }
                    if (GlobalVars.isMmode) {
                        isPwChange = true;
                        mmodeDrawView.isFirst = true;
                        mmodeDrawView.invalidate();
                        Packet p = new Packet();
                        p.WriteMmodeParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(p.toByte());
                    }
                    break;
                case 6:
                    packet = new Packet();
                    packet.WriteTGC();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 8:
                    packet = new Packet();
                    packet.WriteDTGC();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 10:
                    packet = new Packet();
                    packet.ReadDeviceName();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 12:
                    packet = new Packet();
                    packet.WriteDeviceName((byte[]) msg.obj);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 14:
                    packet = new Packet();
                    packet.ReadWIFI();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 16:
                    packet = new Packet();
                    packet.WriteDR((short) msg.arg1);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 18:
                    packet = new Packet();
                    packet.ReadDevice();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 20:
                    packet = new Packet();
                    packet.WriteDevSetting();
                    if (GlobalVars.controlSocket != null) {
                        GlobalVars.controlSocket.SendData(packet.toByte());
                        // The scan handler gets message 3 here, and again after the line/sample
                        // change unless that change is skipped.
                        scanHanlder.sendEmptyMessage(3);

                        // The line and sample change runs on its own thread because it sleeps
                        // between the two density commands; the 100 ms gap keeps the two commands
                        // from reaching the device back to back.
                        th = new Thread() {
                            @Override
                            public void run() {
                                // Gain is posted to this handler as case 55 and sent from there,
                                // not from this thread.
                                controlHander.sendEmptyMessage(55);

                                // Nothing to change when the device already uses the app's line/sample setting
                                if (GlobalVars.lines == GlobalVars.controlSocket.line &&
                                        GlobalVars.samples == GlobalVars.controlSocket.sample) {
                                    Log.e("PacketRecv", "CONTROL_H_CMD_WRITE_APPSETTING" +
                                            " G.lines:" + GlobalVars.lines +
                                            "  S.lines:" + GlobalVars.controlSocket.line);
                                    Log.e("PacketRecv", "CONTROL_H_CMD_WRITE_APPSETTING" +
                                            " G.samples:" + GlobalVars.samples +
                                            "  S.sample:" + GlobalVars.controlSocket.sample);
                                    // Returning here also skips the second scan-handler message 3,
                                    // so only the one sent before the thread started goes out.
                                    return;
                                }

                                // Density byte 0 means 128 lines and 1 means any other count, so
                                // 256 lines send 1; for samples, 0 means 1024 and 1 means any
                                // other count.
                                if (GlobalVars.lines == 128) {
                                    GlobalVars.controlSocket.ChangeLineDensity(0, (byte) 0);
                                } else
                                    GlobalVars.controlSocket.ChangeLineDensity(0, (byte) 1);
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (GlobalVars.samples == 1024) {
                                    GlobalVars.controlSocket.ChangeLineDensity(1, (byte) 0);
                                } else
                                    GlobalVars.controlSocket.ChangeLineDensity(1, (byte) 1);

                                scanHanlder.sendEmptyMessage(3);
                            }
                        };
                        th.start();
                    }
                    break;
                case 22:
                    packet = new Packet();
                    packet.ReadFW();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 24:
                    packet = new Packet();
                    packet.WriteFWUpdate((byte[]) msg.obj);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 26:
                    packet = new Packet();
                    packet.WriteWIFI((byte[]) msg.obj);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 27: {
                    GlobalVars.metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);

                    // Both branches pass the shorter display side, e.g. 1080 for a 1080x2340
                    // screen.
                    if (GlobalVars.devType == 2) {
                        if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                            GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
                        else
                            GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
                    } else {
                        if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                            GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
                        else
                            GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
                    }

                    mScanImageView.reInit();
                    mScanImageView.restoreScale(true);
                    mLineView.invalidate();
                    mLineView.ScaleChange();

                    // The frame at the current rewind position is replayed so the image is redrawn
                    // at the new scale. A frame with neither bdata nor cdata is not drawn.
                    FrameData item = rewindControl.getData(rewindControl.vPos);
                    if (item.bdata != null) {

                        GlobalVars.tgc[0] = item.tgc1;
                        GlobalVars.tgc[1] = item.tgc2;
                        GlobalVars.tgc[2] = item.tgc3;
                        GlobalVars.tgc[3] = item.tgc4;
                        GlobalVars.dr = item.dr;
                        GlobalVars.isReverse = item.reverse;
                        if (GlobalVars.depth != item.depth) {
                            // Depth is accepted only in the range 2 to 20. Outside that range the
                            // handler returns without redrawing, but TGC, DR and reverse have
                            // already been taken from the frame.
                            if (item.depth < 2 || item.depth >= 21) return;
                            GlobalVars.depth = item.depth;
                        }
                        imagePacketRecievedByte(item, 0);
                    } else if (item.cdata != null) {
                        imagePacketRecievedByte(item, 0);
                    }
                    break;
                }
                case 28:
                    isServerReady = true;
                    btn_live.setVisibility(View.VISIBLE);
                    btn_live2.setVisibility(View.GONE);
                    btn_ready.setVisibility(View.GONE);
                    GlobalVars.isReady = true;
                    break;
                case 33:
                    // msg.obj must be a String, and all spaces are removed, so "A B" becomes "AB".
                    GlobalVars.value = (String) msg.obj;
                    GlobalVars.value = GlobalVars.value.replaceAll(" ", "");
                    break;
                case 34:
                    if (playDlg != null) {
                        playDlg.dismiss();
                    }
                    if (InitDlg != null) {
                        InitDlg.dismiss();
                        InitDlg = null;
                    }
                    // Any earlier progress dialog is dismissed, so a new one replaces it rather
                    // than stacking on top.
                    InitDlg = new Dialog(ctx);
                    Log.e("TimeCheck", "GoLive   lines:" + GlobalVars.lines + " samples:" + GlobalVars.samples);
                    showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE),
                            getString(R.string.DLG_PROGRESS_MSG_SCANINIT), InitDlg, true);
                    btn_live.setEnabled(true);
                    btn_live2.setEnabled(true);

                    // Device settings are written from a separate thread through case 20. goLive
                    // and setLive run right away on this handler's thread without waiting for
                    // that.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            controlHander.sendEmptyMessage(20);
                            btn_live.setEnabled(true);
                            btn_live2.setEnabled(true);
                        }
                    }.start();
                    goLive();
                    setLive();
                    break;
                case 36:
                    if (GlobalVars.dopplerParam.isDoppler) {
                        // With Doppler on, this handler's thread sleeps in 50 ms steps until
                        // isFreezeReady turns true, for one second at most, and it handles no
                        // other message meanwhile. Freeze only starts after that.
                        for (int wait = 0; wait < 20 && !GlobalVars.isFreezeReady; wait++) {
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    goFreeze();
                    setFreeze();
                    break;
                case 38: {
                    packet = new Packet();
                    packet.WriteLineDensity((byte) 1);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                }
                case 39: {
                    Log.e("TimeCheck", " return LineDensity  1 ");
                    // isChangeDensity stays true until the device's line/sample response clears it
                    // in case 51. RecordStop runs while holding the fileCacheItem lock, so it
                    // cannot overlap any other block synchronized on that item.
                    GlobalVars.isChangeDensity = true;
                    GlobalVars.isRecordingb = false;
                    if (GlobalVars.isRecording) {
                        GlobalVars.isRecording = false;
                        if (GlobalVars.fileCacheItem != null) {
                            synchronized (GlobalVars.fileCacheItem) {
                                GlobalVars.isRecording = false;
                                binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
                                binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                                RecordStop(0);
                            }
                        }
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            GlobalVars.lines = 256;
                            // Frame length is derived from lines, so lines must be set first. With
                            // 1024 samples, 256 lines give 262144 plus FRAME_HEADER_LENGTH.
                            DEFINE.ChangeFrameLength((GlobalVars.lines * GlobalVars.samples) + DEFINE.FRAME_HEADER_LENGTH);
                            // Queued frames of the old length are dropped, and the view is
                            // unpaused only after a 1 s wait.
                            mScanImageView.ClearDeque();
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mScanImageView.setPause(false);
                        }
                    }.start();
                    break;
                }
                case 40: {
                    packet = new Packet();
                    packet.WriteLineDensity((byte) 0);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                }
                case 41: {
                    Log.e("TimeCheck", " return LineDensity  0 ");
                    GlobalVars.isChangeDensity = true;
                    GlobalVars.isRecordingb = false;
                    if (GlobalVars.isRecording) {
                        GlobalVars.isRecording = false;
                        if (GlobalVars.fileCacheItem != null) {
                            synchronized (GlobalVars.fileCacheItem) {
                                GlobalVars.isRecording = false;
                                binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
                                binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                                RecordStop(0);
                            }
                        }
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            GlobalVars.lines = 128;
                            // This mirrors the 256-line branch: 128 lines with 1024 samples give
                            // 131072 plus FRAME_HEADER_LENGTH.
                            DEFINE.ChangeFrameLength((GlobalVars.lines * GlobalVars.samples) + DEFINE.FRAME_HEADER_LENGTH);
                            mScanImageView.ClearDeque();
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mScanImageView.setPause(false);
                        }
                    }.start();
                    break;
                }
                case 42:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE),
                            getString(R.string.DLG_MSG_FWUPDATE_SUCC), mDlg);
                    break;
                case 44: {
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE),
                            getString(R.string.DLG_MSG_FWUPDATE_FAIL) + msg.obj, mDlg);
                    break;
                }
                case 46:
                    GlobalVars.isReady = false;
                    Log.e("TimeCheck", "CONTROL_H_SERVER_DISCONNECT :" + GlobalVars.isReady);
                    if (InitDlg != null) {
                        InitDlg.dismiss();
                        InitDlg = null;
                    }
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    // In RUNMODE 1 the disconnect only clears the ready state and dialogs, without
                    // showing a message.
                    if (RUNMODE != 1) {
                        mDlg = new Dialog(ctx);
                        showEventDialog(getString(R.string.DLG_TITLE_ERROR),
                                getString(R.string.DLG_MSG_CONN_ALREADY),
                                getString(R.string.btn_ok), null, 54, 9999, controlHander, mDlg);
                    }
                    break;
                case 47:
                    mDlg.dismiss();
                    mDlg = null;
                    finish();
                    break;
                case 48:
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            controlHander.sendEmptyMessage(20);
                        }
                    }.start();
                    break;
                case 51:
                    Log.e("PacketRecv", "CONTROL_H_CMD_CHANGE_LINESAMPLE_RESP");
                    // Only the flag is cleared here; the frame length was already changed in case
                    // 39 or 41.
                    if (mScanImageView != null && GlobalVars.isChangeDensity) {
                        GlobalVars.isChangeDensity = false;
                    }
                    break;
                case 52:
                    if (eventDlg != null) {
                        eventDlg.dismiss();
                        eventDlg = null;
                    }
                    break;
                case 53:
                    if (eventDlg != null) {
                        eventDlg.dismiss();
                        eventDlg = null;
                    }
                    eventDlg = new Dialog(ctx);
                    // msg.obj must be a Byte. Codes -1 and 1 to 10 pick a caution text; any other
                    // code creates eventDlg without showing it.
                    switch ((Byte) msg.obj) {
                        // The 52 passed with each caution dialog matches case 52, which dismisses
                        // and clears eventDlg.
                        case -1:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_UNKNOWN),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 1:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_CABLE),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 2:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_ADCTEMP),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 3:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_FAN),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 4:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_TEMP2),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 5:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_TEMP1),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 6:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_TEMPF),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 7:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_BATTERY2),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 8:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_BATTERY1),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 9:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_BATTERYF),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 10:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_FPGA),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        default:
                            break;
                    }
                    break;
                case 54:
                    mDlg.dismiss();
                    mDlg = null;
                    break;
                case 55: {
                    packet = new Packet();
                    // Gain is cast to a byte, so a value of 200 goes out as -56.
                    packet.WriteGAIN((byte) 0, (byte) GlobalVars.gain);
                    Log.e("SendData", "gain:" + GlobalVars.byteArrayToHex(new byte[]{(byte) GlobalVars.gain}));
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                }
                case 58:
                    RefreshDopplerUI();
                    break;
                case 59: {
                    // Bytes 0, 1 and 2 hold multi-focus, Doppler and line-density support. Only
                    // the value 1 turns a feature on, and the array needs at least three bytes.
                    byte[] bytesSpec = (byte[]) msg.obj;

                    if (bytesSpec[0] == 1) {
                        GlobalVars.isMultiFocusAvailable = true;
                    } else
                        GlobalVars.isMultiFocusAvailable = false;

                    if (bytesSpec[1] == 1) {
                        GlobalVars.isDopplerAvailable = true;
                    } else
                        GlobalVars.isDopplerAvailable = false;

                    if (bytesSpec[2] == 1) {
                        GlobalVars.isLineDensityAvailable = true;
                    } else
                        GlobalVars.isLineDensityAvailable = false;

                    Log.i("PacketRecv", "SERVER Device READ_SPECINFO HANDLER :" + bytesSpec[0] + " " + bytesSpec[1] + " " + bytesSpec[2]);

                    if (btn_multifocus != null) {
                        if (GlobalVars.isMultiFocusAvailable) {
                            ly_btn_multifocus.setVisibility(View.VISIBLE);
                            // When supported, the button is usable only while live and is dimmed
                            // while frozen.
                            if (GlobalVars.isLive) {
                                btn_multifocus.setEnabled(true);
                                btn_multifocus.setAlpha(1.0f);
                            } else {
                                btn_multifocus.setEnabled(false);
                                btn_multifocus.setAlpha(0.4f);
                            }
                        } else {
                            // The multi-focus row stays visible either way; when unsupported it is
                            // only disabled and dimmed.
                            ly_btn_multifocus.setVisibility(View.VISIBLE);
                            btn_multifocus.setEnabled(false);
                            btn_multifocus.setAlpha(0.4f);
                        }
                    }
                    if (btn_linedensity != null) {
                        // The line-density row is hidden whatever the device reports.
                        ly_btn_linedensity.setVisibility(View.GONE);
                    }
                    // This case only ever enables the Doppler button; it never disables it.
                    if (btn_doppler != null && GlobalVars.isDopplerAvailable) {
                        btn_doppler.setEnabled(true);
                        btn_doppler.setAlpha(1.0f);
                    }
                    break;
                }
                case 61:
                    Log.e("FocalChange", "Response Focal1:" + msg.arg1);
                    Log.e("FocalChange", "Response Focal2:" + msg.arg2);
                    // arg2 == 0 means a single focus. Its value is divided by 10 without
                    // multi-focus and by 5 with it, so 45 gives 4 or 9. Results under 1 become 1,
                    // so 7 gives 1.
                    if (msg.arg2 == 0) {
                        GlobalVars.isMultiFocusEnable = false;
                        if (!GlobalVars.isMultiFocusAvailable) {
                            GlobalVars.fl = msg.arg1 / 10;
                            if (GlobalVars.fl < 1) GlobalVars.fl = 1;
                        } else {
                            GlobalVars.fl = msg.arg1 / 5;
                            if (GlobalVars.fl < 1) GlobalVars.fl = 1;
                        }
                    } else {
                        // For two foci the divisor depends only on Doppler, and no lower bound is
                        // applied.
                        if (GlobalVars.dopplerParam.isDoppler) {
                            GlobalVars.fl = msg.arg1 / 10;
                        } else {
                            GlobalVars.fl = msg.arg1 / 5;
                        }
                    }
                    mSideRuler.setFL(GlobalVars.fl);
                    mSideRuler.invalidate();
                    break;
                case 70:
                    // The scan buffer is cleared only after a depth response has set isPwChange.
                    if (GlobalVars.isPWmode && isPwChange) {
                        pwDrawView.isFirst = true;
                        pwDrawView.invalidate();
                        GlobalVars.scanThread.ClearBuffer();
                    }
                    if (GlobalVars.isMmode && isPwChange) {
                        mmodeDrawView.isFirst = true;
                        mmodeDrawView.invalidate();
                        GlobalVars.scanThread.ClearBuffer();
                    }
                    break;
                default:
                    break;
            }
        }
    };
	boolean isStartfromPatient = false;

	String TAG = "HC_mVoIP";

	boolean isServer = true;
	boolean isSipConnect = false;
	ListView play_list = null;
	int cnt = 0;

	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each arrow moves its bar by one step. Except for the TGC arrows, nothing is sent
			// when the step would pass the end of the bar.
			switch(v.getId()) {
				case R.id.gain_left:{
					int pos = seek_gain.getProgress() -1;
					if(pos >= 0) {
						txt_gain.setText(pos+"%");
						seek_gain.setProgress(pos);
						// This maps the 0..100 bar to 0..255 and truncates, so 50% gives 127 and
						// 100% gives 255.
						GlobalVars.gain = (int) (pos*2.55f);

						// Gain goes to the control handler as 55 and also sends message 3 to the
						// scan handler. Contrast and brightness send only message 3.
						controlHander.sendEmptyMessage(55);
						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.gain_right:{
					int pos = seek_gain.getProgress() +1;
					if(pos <= 100) {
						txt_gain.setText(pos+"%");
						seek_gain.setProgress(pos);
						GlobalVars.gain = (int) (pos*2.55f);

						controlHander.sendEmptyMessage(55);
						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.contrast_left:{
					int pos = seek_contrast.getProgress() -1;
					if(pos >= 0) {
						txt_contrast.setText(GlobalVars.SetContrast(pos));
						seek_contrast.setProgress(pos);

						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.contrast_right:{
					int pos = seek_contrast.getProgress() +1;
					if(pos <= 100) {
						txt_contrast.setText(GlobalVars.SetContrast(pos));
						seek_contrast.setProgress(pos);

						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.bright_left:{
					int pos = seek_bright.getProgress() -1;
					if(pos >= 0) {
						txt_bright.setText(GlobalVars.SetBright(pos));
						seek_bright.setProgress(pos);

						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.bright_right:{
					int pos = seek_bright.getProgress() +1;
					if(pos <= 100) {
						txt_bright.setText(GlobalVars.SetBright(pos));
						seek_bright.setProgress(pos);

						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.dr_left:{
					int pos = vseek_bar.getProgress() -1;
					if(pos >= 0) {
						// Steps 0..11 map to 30..96 dB in 6 dB steps, so step 5 gives 60 dB.
						int dr = 30 + pos*6;
						txt_drange.setText(dr+"db");
						vseek_bar.setProgress(pos);

						GlobalVars.dr = dr;

						// 16: set dynamic range
						Message msg = new Message();
						msg.what = 16;
						msg.arg1 = GlobalVars.dr;
						controlHander.sendMessage(msg);
					}
				}
					break;
				case R.id.dr_right:{
					int pos = vseek_bar.getProgress() +1;
					// 11 is the top step and gives 96 dB, so this bar has a different limit from
					// the 0..100 bars.
					if(pos <= 11) {
						int dr = 30 + pos*6;
						txt_drange.setText(dr+"db");
						vseek_bar.setProgress(pos);

						GlobalVars.dr = dr;

						// 16: set dynamic range
						Message msg = new Message();
						msg.what = 16;
						msg.arg1 = GlobalVars.dr;
						controlHander.sendMessage(msg);
					}
				}
					break;
				// Each TGC arrow writes tgc[0..3] first and then sets the bar from it, so the
				// array and the bar hold the same value.
				case R.id.tgc1_left:{
					int pos = section1.getProgress() - 1;
					if(pos >= 0) {
						GlobalVars.tgc[0] = pos;
						txt_sec1.setText(GlobalVars.tgc[0] + "%");
						section1.setProgress(GlobalVars.tgc[0]);

					}
					// Message 8 is sent on every press, even when the bar is already at 0 or 100
					// and nothing changed.
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc1_right:{
					int pos = section1.getProgress() + 1;
					if(pos <= 100) {
						GlobalVars.tgc[0] = pos;
						txt_sec1.setText(GlobalVars.tgc[0] + "%");
						section1.setProgress(GlobalVars.tgc[0]);


					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc2_left:{
					int pos = section2.getProgress() - 1;
					if(pos >= 0) {
						GlobalVars.tgc[1] = pos;
						txt_sec2.setText(GlobalVars.tgc[1] + "%");
						section2.setProgress(GlobalVars.tgc[1]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc2_right:{
					int pos = section2.getProgress() + 1;
					if(pos <= 100) {
						GlobalVars.tgc[1] = pos;
						txt_sec2.setText(GlobalVars.tgc[1] + "%");
						section2.setProgress(GlobalVars.tgc[1]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc3_left:{
					int pos = section3.getProgress() - 1;
					if(pos >= 0) {
						GlobalVars.tgc[2] = pos;
						txt_sec3.setText(GlobalVars.tgc[2] + "%");
						section3.setProgress(GlobalVars.tgc[2]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc3_right:{
					int pos = section3.getProgress() + 1;
					if(pos <= 100) {
						GlobalVars.tgc[2] = pos;
						txt_sec3.setText(GlobalVars.tgc[2] + "%");
						section3.setProgress(GlobalVars.tgc[2]);
					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc4_left:{
					int pos = section4.getProgress() - 1;
					if(pos >= 0) {
						GlobalVars.tgc[3] = pos;
						txt_sec4.setText(GlobalVars.tgc[3] + "%");
						section4.setProgress(GlobalVars.tgc[3]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc4_right:{
					int pos = section4.getProgress() + 1;
					if(pos <= 100) {
						GlobalVars.tgc[3] = pos;
						txt_sec4.setText(GlobalVars.tgc[3] + "%");
						section4.setProgress(GlobalVars.tgc[3]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
			}
		}
	};

	View.OnClickListener fetalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each button first passes its own code to changeMeasureButtons and then adds a shape.
			// The first AddLine argument is 0 for the fetal buttons and 1 for width, height and
			// length.
			switch (v.getId()) {
				case R.id.btn_crl:{
					changeMeasureButtons(9);
					mLineView.AddLine(0,5);
				}
				break;
				case R.id.btn_bpd:{
					changeMeasureButtons(5);
					mLineView.AddLine(0,1);
				}
				break;
				case R.id.btn_fl:{
					changeMeasureButtons(7);
					mLineView.AddLine(0,3);
				}
				break;
				case R.id.btn_hc:{
					changeMeasureButtons(8);
					mLineView.AddArc(2);
				}
				break;
				case R.id.btn_ac:{
					changeMeasureButtons(6);
					mLineView.AddArc(4);
				}
				break;
				case R.id.btn_width:{
					changeMeasureButtons(11);
					mLineView.AddLine(1,1);
				}
				break;
				case R.id.btn_height:{
					changeMeasureButtons(12);
					mLineView.AddLine(1,2);
				}
				break;
				case R.id.btn_length:{
					changeMeasureButtons(13);
					mLineView.AddLine(1,3);
				}
				break;
			}
		}
	};

	long beforetime = 0;
	Handler FwUpHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Message sendmsg;
			switch(msg.what){
				case 1:
					// firmware file received: forward it to the control handler
					if(mDlg != null){
						sendmsg = new Message();

						sendmsg.what = 24;
						sendmsg.obj = msg.obj;
						controlHander.sendMessage(sendmsg);

						// This handler is published through GlobalVars so code outside the
						// activity can post to it.
						GlobalVars.FwUpHandler = FwUpHandler;

						sendmsg = new Message();
						sendmsg.what = 0;
						sendmsg.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);
						DialogHandler.sendMessage(sendmsg);
					}
					break;
				case 44:{
					// firmware update failed
					if(mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					mDlg = new Dialog(ctx);
					// The failure detail in msg.obj is appended to the failure text.
					showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_FAIL) + "" + msg.obj, mDlg);
				}
				break;
				case 42:{
					// firmware update succeeded
					if(mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					showKillAppDialog(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_SUCC),TestActivity.this);

				}
				break;
				case 10:
					// disconnected
					if(mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					break;
				case 0:
					// The update flag is set only when a control socket exists. The upload starts
					// either way, with an empty argument.
					if(GlobalVars.controlSocket != null) {
						GlobalVars.controlSocket.isFwUpdate = true;
					}
					ftpUpload("");

					sendmsg = new Message();
					sendmsg.what = 0;
					sendmsg.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);
					DialogHandler.sendMessage(sendmsg);
					break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler pwHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			if(msg.what == 1) {
				FrameData data = (FrameData) msg.obj;

				pwDrawView.refreshData(data);
				if(data.bdata != null) {
					imagePacketRecievedByte(data, (int) data.FrameTimeStamp);
				}
			} else if(msg.what == 20){
				mSideRuler.dispatchTouchEvent((MotionEvent)msg.obj);
			} else if(msg.what == 21){
				scale_ly.dispatchTouchEvent((MotionEvent)msg.obj);
			} else if(msg.what == 2){
				// Messages 2 and 3 set the same flag.
				isPwChange = true;
			}else if(msg.what == 3){
				isPwChange = true;
			}else if(msg.what == 101){
				FrameData data = (FrameData) msg.obj;
				mmodeDrawView.refreshData(data);

				if(data.bdata != null) {
					imagePacketRecievedByte(data, (int) data.FrameTimeStamp);
				}
			} else if(msg.what == 201){
				// Both views are cleared whenever either mode flag is set, before the new frame is
				// drawn.
				if(GlobalVars.isMmode || GlobalVars.isPWmode) {
					pwDrawView.DeleteAll();
					mmodeDrawView.DeleteAll();
				}

				FrameData imageData = (FrameData) msg.obj;

				// When a frame carries both pwdata and mdata, only the PW view is refreshed.
				if (imageData.pwdata != null) {
					pwDrawView.refreshData(imageData);
				} else if (imageData.mdata != null) {
					mmodeDrawView.refreshData(imageData);
				}

				// Frames with null bdata update only the trace views.
				if (imageData.bdata != null) {
					imagePacketRecievedByte(imageData, (int) imageData.FrameTimeStamp);
				}

				pwUIRefresh(imageData.pwParam);
			} else if(msg.what == 301){
				// create the freeze bitmap
				if(GlobalVars.isPWmode) {
					pwDrawView.setFreezeBitmap(rewindControl);
				} else if(GlobalVars.isMmode){
					mmodeDrawView.setFreezeBitmap(rewindControl);
				}
			} else if(msg.what == 302){
				if(GlobalVars.isPWmode) {
					pwDrawView.rewindPos(msg.arg1, msg.arg2);
				} else if(GlobalVars.isMmode){
					mmodeDrawView.rewindPos(msg.arg1, msg.arg2);
				}
			} else if(msg.what == 303){
				if(GlobalVars.isPWmode) {
					pwDrawView.checkRewindPos();
				} else if(GlobalVars.isMmode){
					mmodeDrawView.checkRewindPos();
				}
			}
		}
	};

	Handler wifiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 3: {
					// Each case dismisses the current pDlg first, so at most one is open.
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					// This dialog is built on the static ctx, while case 0 builds its dialog on
					// this activity.
					pDlg = new Dialog(ctx);
					Reconnect();
				}
				break;

				case 0: {
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					pDlg = new Dialog(TestActivity.this);
					showSimpleMessage("", "Connection Failed.", pDlg);
				}
				break;

				case 20: {
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					Intent wifi_setting_intent = new Intent(ctx,
							FullSettingActivity.class);
					wifi_setting_intent.putExtra("isWifiSetting", true);

					startActivity(wifi_setting_intent);
				}

				break;
				case 21: {
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
				}
				break;
			}
		}
	};

	void showDialog(String title, String bodyText, Dialog dlg)
	{
		showSimpleMessage(title, bodyText, dlg);
	}


	int waitCnt = 1;
	int recvCnt = 0;
	int skipCnt = 0;
	ConcurrentLinkedDeque<FrameData> arrayDeque = new ConcurrentLinkedDeque<>();

	boolean isRecordFirst = true;

	int audioSample = 4000;

	//5:PW, 6:M-mode
	int menuIdx = 1;
	boolean showDoppler = false;
	boolean isCenterLine = false;
    /**
     * The menu restored when PW or M-mode is switched off; it starts at 0.
     */
	int lastMenuIdx = 0;
	boolean isCloseActivity = false;

    /**
     * Starts at 14, the plain measure layout. Only modes 4, 10, 14 and 15 overwrite it;
     * single-tool modes leave the last panel mode recorded.
     *
     * 14 is the mode the close buttons set. Leaving live mode replays it through
     * changeMeasureButtons.
     */
	int lastMeasureMode = 14;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int w = 0;
        Log.e("AppFlow", "MainAct OnCreate");
        GlobalVars.am.addActivity(this, true);
        GlobalVars.MainAlive = true;
        ctx = this;

        //insert app log
        AppLog log = new AppLog();
        log.timestamp = System.currentTimeMillis();
        log.log = ((Context) ctx).getString(R.string.str_log_start_exam);
        GlobalVars.jni.UpsertAppLog(log);

        // A new DopplerParam on each create resets the Doppler state.
        GlobalVars.dopplerParam = new DopplerParam();
        Intent intent = getIntent();
        if (intent != null) {
            RUNMODE = intent.getIntExtra("RUNMODE", 0);
            if (RUNMODE == 1) {
                fromit = intent;
                sendlist = new ArrayList<String>();
                String patientID = intent.getStringExtra("PatientID");
                String patientName = intent.getStringExtra("PatientName");
                String patietnSex = intent.getStringExtra("PatientSex");
                String patientBirth = intent.getStringExtra("PatientBirthDate");
                // Each absent extra becomes an empty string, not null.
                if (intent.hasExtra("StudyInstanceUID"))
                    mStudyInstanceUID = intent.getStringExtra("StudyInstanceUID");
                else
                    mStudyInstanceUID = "";
                if (intent.hasExtra("PackageName"))
                    mPackageNameToCall = intent.getStringExtra("PackageName");
                else
                    mPackageNameToCall = "";
                if (intent.hasExtra("ActivityName"))
                    mActivityNameToCall = intent.getStringExtra("ActivityName");
                else
                    mActivityNameToCall = "";
                if (intent.hasExtra("QuestionCode"))
                    mQuestionCode = intent.getStringExtra("QuestionCode");
                else
                    mQuestionCode = "";
                max_capture = intent.getIntExtra("max_count", 0);
                // A missing sex is treated as male. M, F and O map to full words, and any other
                // value becomes an empty string.
                if (patietnSex == null) patietnSex = "Male";
                if (patietnSex.equals("M"))
                    patietnSex = "Male";
                else if (patietnSex.equals("F"))
                    patietnSex = "Female";
                else if (patietnSex.equals("O"))
                    patietnSex = "Other";
                else
                    patietnSex = "";
                // A missing birth date is stored as an empty string.
                if (patientBirth == null) patientBirth = "";
                PatientInfoV6 mPatientInfo = new PatientInfoV6();
                mPatientInfo.setPatientID(patientID);
                mPatientInfo.setPatientName(patientName);
                mPatientInfo.setGender(patietnSex);
                mPatientInfo.BirthDate = patientBirth;
                List<PatientInfoV6> patients = GlobalVars.jni.getAllPatients();
                boolean existPatient = false;
                // Matching is by patient ID only. An existing stored record is used as is, and the
                // name, sex and birth date from the intent are ignored.
                for (int i = 0; i < patients.size(); i++) {
                    if (mPatientInfo.getPatientID().equals(patients.get(i).getPatientID())) {
                        GlobalVars.patientInfo = patients.get(i);
                        GlobalVars.patientInfob = GlobalVars.patientInfo;
                        existPatient = true;
                        break;
                    }
                }
                // A patient not found by ID is inserted and becomes the current patient.
                if (!existPatient) {
                    GlobalVars.jni.UpsertPatientInfo(0, mPatientInfo);
                    GlobalVars.patientInfo = mPatientInfo;
                    GlobalVars.patientInfob = GlobalVars.patientInfo;
                }
                // Marks the patient as assigned only on the RUNMODE 1 path. isStartfromPatient is
                // read in every mode.
                GlobalVars.isAssigned = true;
            }
            isStartfromPatient = intent.getBooleanExtra("isStartfromPatient", false);
        }

        currtime = System.currentTimeMillis();
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        GlobalVars.density = GlobalVars.metrics.density;
        GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;
        int screenLayout = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both branches request sensor landscape and differ only in devType, 0 or 1.
        if ((screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) ||
                (GlobalVars.densityDPI > 320 && screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 0;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 1;
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_play_test);
        GlobalVars.isFilter1 = false;

        GlobalVars.isFave = true;
        GlobalVars.isAmode = false;

        GlobalVars.isAntiAliasing = false;
        GlobalVars.isFilterBitmap = false;
        GlobalVars.isDithering = false;

        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);

        // Both branches pass the shorter screen side to getDefaultScale, e.g. 1080 on a 1920×1080
        // display.
        if (GlobalVars.devType == 2) {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                w = GlobalVars.metrics.heightPixels;
                GlobalVars.getDefaultScale(w);
            } else {
                w = GlobalVars.metrics.widthPixels;
                GlobalVars.getDefaultScale(w);
            }
        } else {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                w = GlobalVars.metrics.heightPixels;
                GlobalVars.getDefaultScale(w);
            } else {
                w = GlobalVars.metrics.widthPixels;
                GlobalVars.getDefaultScale(w);
            }
        }

        isServerReady = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadSettings();
        // Metrics are read again after loadSettings.
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        txt_status = (TextView) findViewById(R.id.txt_siplogin);
        goInit();
        // Wait until the probe type is known, then notify the scan handler
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                // Polls every 50 ms with no timeout, so this thread ends only when another thread
                // moves probetype off -1. An interrupt is logged and the loop keeps waiting.
                while (GlobalVars.probetype == -1) {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Sent once, and only after the probe type is known.
                scanHanlder.sendEmptyMessage(12345);
            }
        };
        th.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes any open panel. Otherwise RUNMODE 1 calls CallmTeresa, and other modes
        // ask before leaving.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (GlobalVars.devType == 2) {
                // devType 2 checks a different panel set that includes quick settings. The other
                // devices check the more panel instead.
                if (ly_mesure.isShown() || ly_clear.isShown() || ly_tgc.isShown() || ly_drange.isShown() || ly_qsetting.isShown()) {
                    ClearPopup();
                } else {
                    if (RUNMODE == 1) {
                        CallmTeresa();
                    } else
                        showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), this, true, isStartfromPatient);
                }
            } else {
                if (ly_mesure.isShown() || ly_clear.isShown() || ly_morepan.isShown()) {
                    ClearPopup();
                } else {
                    if (RUNMODE == 1) {
                        CallmTeresa();
                    } else
                        showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), this, true, isStartfromPatient);
                }

            }
            // Returning false here keeps the base class from handling the back key.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    void ClearPopup() {
        // Only devType 2 has the quick-setting panel and button to reset.
        if (GlobalVars.devType == 2) {
            isQSetting = false;
            ly_qsetting.setVisibility(View.GONE);
            btn_qsetting.setBackgroundResource(R.drawable.btn_default_off);
        }
        HideLayout();
    }

    private void goInit() {
        // The state is reset to -1 before the client check, so client mode gets the reset too.
        Flags.setCurrentState(-1);
        // In client mode no control socket is created or reused.
        if (GlobalVars.isClient) return;


        if (InitDlg != null) {
            InitDlg.dismiss();
            InitDlg = null;
        }
        // Socket setup runs off the UI thread. Any exception is only logged, and the activity is
        // then left without a new socket.
        Thread th = new Thread() {
            public void run() {
                super.run();
                try {
                    if (GlobalVars.controlSocket != null) {
                        if (GlobalVars.controlSocket.isConnected()) {
                            Log.e("TimeCheck", "Control Not Null, Connected:" + GlobalVars.controlSocket.isConnected());
                            // The already connected socket is rebound to this activity's listeners
                            // and handlers, so its packets reach this instance. The keep-alive is
                            // then sent on that socket.
                            GlobalVars.controlSocket.setHandler(TestActivity.this, TestActivity.this, controlHander, scanHanlder, ctx);
                            Packet p = new Packet();
                            p.WriteKeepAlive();
                            GlobalVars.controlSocket.SendData(p.toByte());
                        } else {
                            Log.e("TimeCheck", "Control Not Null, Not Connected");
                            // A socket that exists but is not connected is marked closed before it
                            // is replaced by a freshly started one.
                            GlobalVars.controlSocket.setClose(true);
                            GlobalVars.controlSocket = null;
                            GlobalVars.controlSocket = new ControlSocket(mSettings, TestActivity.this, TestActivity.this, controlHander, scanHanlder, ctx);
                            GlobalVars.controlSocket.start();
                        }
                    } else {
                        Log.e("TimeCheck", "Control Null");
                        GlobalVars.controlSocket = new ControlSocket(mSettings, TestActivity.this, TestActivity.this, controlHander, scanHanlder, ctx);
                        GlobalVars.controlSocket.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }

    public void goLive() {
        goLive(false);
    }

    private void goLive(final boolean no_doppler) {
        if (!GlobalVars.isClient) {
            Packet p = new Packet();
            // The probe-type request is sent, but the switch below uses the probetype value
            // already held. Any reply is not awaited.
            p.ReadProbeType();
            if(GlobalVars.controlSocket != null) GlobalVars.controlSocket.SendData(p.toByte());
            switch (GlobalVars.probetype) {
                // Focal and depth are clamped per probe type. Type 0 raises them to at least 2 and
                // 4. Types 1 and 2 cap them, e.g. type 1 with depth 12 becomes 10. Other types are
                // left as they are.
                case 0:
                    if (GlobalVars.fl < 2) GlobalVars.fl = 2;
                    if (GlobalVars.depth < 4) GlobalVars.depth = 4;
                    break;
                case 1:
                    if (GlobalVars.fl > 8) GlobalVars.fl = 8;
                    if (GlobalVars.depth > 10) GlobalVars.depth = 10;
                    break;
                case 2:
                    if (GlobalVars.fl > 12) GlobalVars.fl = 12;
                    if (GlobalVars.depth > 14) GlobalVars.depth = 14;
                    break;
            }
            // The ruler takes the clamped values even when the go-live below is rejected.
            mSideRuler.setFL(GlobalVars.fl);
            mSideRuler.setDp((int) GlobalVars.depth);

            // Refused while already live or before the device is ready. The return comes after the
            // clamping above.
            if (GlobalVars.isLive || !GlobalVars.isReady) {
                Log.e("InitTest", "*******************GoLive FAILED.*******" + GlobalVars.isLive + "***" + GlobalVars.isReady);
                return;
            }

            // Set before the command thread starts, so a second call returns early at the check
            // above.
            GlobalVars.isLive = true;
            // Any earlier progress dialog is dismissed first, so only one is shown.
            if (InitDlg != null) {
                InitDlg.dismiss();
                InitDlg = null;
            }
            InitDlg = new Dialog(ctx);
            Log.e("TimeCheck", "GoLive   lines:" + GlobalVars.lines + " samples:" + GlobalVars.samples);
            showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_SCANINIT), InitDlg, true);
            btn_live.setEnabled(true);
            btn_live2.setEnabled(true);

            if (isReconnect) {
                // Cleared first so a reconnect reloads the preset only once.
                isReconnect = false;

                DisableFunc(true);
                // Falls back to the probe type's default preset when the last preset id is not
                // found.
                if (!GlobalVars.findLastPresetID(GlobalVars.lastPreset))
                    GlobalVars.lastPreset = GlobalVars.getDefaultPresetId(GlobalVars.probetype);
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

                if (btn_multifocus != null) {
                    if (GlobalVars.isMultiFocusAvailable) {
                        ly_btn_multifocus.setVisibility(View.VISIBLE);
                        if (GlobalVars.isLive) {
                            btn_multifocus.setEnabled(true);
                            btn_multifocus.setAlpha(1.0f);
                        } else {
                            btn_multifocus.setEnabled(false);
                            btn_multifocus.setAlpha(0.4f);
                        }
                    } else {
                        // The multifocus row stays visible either way. When multifocus is
                        // unavailable the button is only disabled and dimmed.
                        ly_btn_multifocus.setVisibility(View.VISIBLE);
                        btn_multifocus.setEnabled(false);
                        btn_multifocus.setAlpha(0.4f);
                    }
                }
            }
            // The commands are sent in a fixed order with 100–200 ms pauses between them: message
            // 20, live scan, frequency, focal, Doppler, PW, M-mode.
            Thread th = new Thread() {
                public void run() {
                    super.run();
                    try {
                        controlHander.sendEmptyMessage(20);
                        sleep(100);
                        GlobalVars.controlSocket.sendLiveScanCommand();
                        sleep(100);
                        Packet freqPacket = new Packet();
                        // Frequency is sent only for probe types other than 0. freqIdx 1 maps to
                        // 0x01 and 3 to 0x03. Any other value, including 2, maps to 0x02.
                        if(GlobalVars.probetype != 0) {
                            byte value = 0x02;
                            switch (GlobalVars.freqIdx) {
                                case 1:
                                    value = 0x01;
                                    break;
                                case 3:
                                    value = 0x03;
                                    break;
                            }
                            freqPacket.WriteFrequency(value);
                            GlobalVars.controlSocket.SendData(freqPacket.toByte());
                            sleep(200);
                        }
                        // The focal message goes through GlobalVars.controlHander, not this
                        // activity's handler, and uses the ruler's mFli.
                        Message m1 = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 0);
                        GlobalVars.controlHander.sendMessage(m1);

                        Log.e("FocalChange", "GOLIVE  isMultiFocusEnable:" + GlobalVars.isMultiFocusEnable);
                        // Skipped for devType 2 or when no_doppler is true. The Doppler parameters
                        // are always sent before the control byte: 0x01 turns Doppler on, 0x00
                        // turns it off.
                        if (GlobalVars.devType != 2 && GlobalVars.isDopplerAvailable && !no_doppler) {
                            if (GlobalVars.dopplerParam.isDoppler) {
                                Log.e("FocalChange", "GOLIV isDoppler:" + GlobalVars.dopplerParam.isDoppler);
                                sleep(100);
                                Packet p = new Packet();
                                p.WriteDopplerParam();
                                GlobalVars.controlSocket.SendData(p.toByte());
                                sleep(100);
                                Packet pdd = new Packet();
                                pdd.WriteDopplerControl((byte) 0x01);
                                GlobalVars.controlSocket.SendData(pdd.toByte());
                            } else {
                                Log.e("FocalChange", "GOLIV isDoppler:" + GlobalVars.dopplerParam.isDoppler);
                                sleep(100);
                                Packet p = new Packet();
                                p.WriteDopplerParam();
                                GlobalVars.controlSocket.SendData(p.toByte());
                                sleep(100);
                                Packet pdd = new Packet();
                                pdd.WriteDopplerControl((byte) 0x00);
                                GlobalVars.controlSocket.SendData(pdd.toByte());
                            }
                        }
                        if (GlobalVars.isPWmode) {
                            Packet p = new Packet();
                            // pw_on is set in the shared pwParam before the packet is written.
                            // goFreeze sets it back to 0.
                            GlobalVars.pwParam.pw_on = 1;
                            p.WritePWDopplerParam(GlobalVars.pwParam);
                            GlobalVars.controlSocket.SendData(p.toByte());
                        }
                        if (GlobalVars.isMmode) {
                            Packet p = new Packet();
                            GlobalVars.pwParam.m_mode_on = 1;
                            p.WriteMmodeParam(GlobalVars.pwParam);
                            GlobalVars.controlSocket.SendData(p.toByte());
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            };
            th.start();
        }
    }

    private void goFreeze() {
        // Frozen only when not in client mode and currently live. PW and M-mode are switched off
        // before the freeze command.
        if (!GlobalVars.isClient && GlobalVars.isLive) {
            try {
                if (GlobalVars.isPWmode) {
                    Packet p = new Packet();
                    GlobalVars.pwParam.pw_on = 0;
                    p.WritePWDopplerParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(p.toByte());
                }
                if (GlobalVars.isMmode) {
                    Packet p = new Packet();
                    GlobalVars.pwParam.m_mode_on = 0;
                    p.WriteMmodeParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(p.toByte());
                }
                GlobalVars.controlSocket.sendFreezeScanCommand();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void exceptionWhileProcessingThePacket(Exception e) {
        e.printStackTrace();
        // A packet-processing failure also hides the wait wheel. A send failure below is only
        // logged.
        hideWaitWheel();
    }

    @Override
    public void exceptionWhileSendingCommand(Exception exception) {
        exception.printStackTrace();

    }

    public void getAbsCoord(int resId){
        View view = findViewById(resId);
        if(view == null){
            // Throws for any id with no view in the current layout.
            throw new IllegalArgumentException("this is not a view");
        }
        Rect location = new Rect();
        view.getGlobalVisibleRect(location);
    }


    public void recordInit_18() {
        isRecordFirst = true;
        long server_externalStorageUsed = 0;
        currentTime = new Date();
        // With no assigned patient, recording stops here with a toast. isRecordFirst and
        // currentTime have already been reset.
        if (GlobalVars.patientInfo == null) {
            Toast.makeText(this, getString(R.string.TOAST_NOT_ASSIGN), Toast.LENGTH_SHORT).show();
            return;
        } else {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free bytes are free blocks times block size. Dividing by 1024 × 1024 gives MB for
            // the log.
            long bytesAvailable = stat.getFreeBlocksLong() * stat.getBlockSizeLong();
            server_externalStorageUsed = bytesAvailable / (1024L * 1024L);
            Log.e("TimeCheck", "FreeSize : " + server_externalStorageUsed + " mb");
            // Require at least twice the record size in free space
            if (bytesAvailable < GlobalVars.recordSize * 1024L * 1024L * 2L) {
                if (mDlg != null) {
                    mDlg.dismiss();
                    mDlg = null;
                }
                mDlg = new Dialog(ctx);
                showSimpleMessage(getString(R.string.DLG_TITLE_PROBLEM), getString(R.string.DLG_MSG_NOT_FREESPACE), mDlg);
                // When space is short the recording flag is cleared and both record buttons get
                // their idle images.
                GlobalVars.isRecording = false;
                binding.lyLeftpan.lyButtons.btnRecord.setImageResource(R.drawable.btn_record);
                binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_on);
                return;
            }

            // Reached only with a patient assigned and enough free space.
            SnapshotUtils.RecordInit(ctx, mScanImageView);
        }
    }

    void ListDialog() {
        Thread th = new Thread() {
            @Override
            public void run() {
                // snapshots is replaced on this worker thread before it is filled.
                snapshots = new ArrayList<SnapshotInfoV6>();
                ArrayList<StudyInfoV6> studys = GlobalVars.jni.getAllStudyInfo(1, GlobalVars.patientInfo.PatientID);
                // A null or empty study list leaves snapshots empty. Message 13 is still sent.
                if (studys != null && studys.size() > 0) {
                    Log.e("TimeCheck", "studies:" + studys.size());
                    for (int i = 0; i < studys.size(); i++) {
                        StudyInfoV6 mCurrStudy = studys.get(i);
                        Log.e("TimeCheck", "mCurrStudy:" + mCurrStudy.StudyInstanceUID);
                        // Snapshots of all studies are appended in study order into one list.
                        ArrayList<SnapshotInfoV6> studySnapshots = GlobalVars.jni.getSnapshots(1, mCurrStudy.StudyInstanceUID);// Get all the snapshots using the study instance UID
                        if (studySnapshots != null && studySnapshots.size() > 0) {
                            int i_size = studySnapshots.size();
                            Log.e("TimeCheck", "studySnapshots:" + studySnapshots.size());
                            for (int j = 0; j < i_size; j++)
                                snapshots.add(studySnapshots.get(j));
                        }
                    }
                }
                String elemets[];
                int size = snapshots.size();
                Log.i("TimeCheck", " size:" + size);
                elemets = new String[size];
                Locale local = ctx.getResources().getConfiguration().locale;
                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", local);
                for (int i = 0; i < size; i++) {
                    elemets[i] = snapshots.get(i).SnapshotName;
                }
                // The result is handed back through scanHanlder rather than touching views from
                // this thread.
                scanHanlder.sendEmptyMessage(13);
            }
        };
        th.start();
    }

    	

	@Override
	protected void onPause()
	{
		super.onPause();
		
		Log.e("SnapshotUtil", "          onPause     MAIN        fx:"+GlobalVars.fx+"fy:"+GlobalVars.fy);
		Log.e("SnapshotUtil", "onPause  glWidth:"+GlobalVars.glWidth+"glHeight:"+GlobalVars.glHeight);
		
		// The view geometry is saved here and written back into mScanImageView and GlobalVars in
		// onResume. Without it, values changed while paused would stand after resume.
		mainfx=GlobalVars.fx;
		mainfy=GlobalVars.fy;
		mainscale=GlobalVars.scale;
		gw=GlobalVars.glWidth;
		gh=GlobalVars.glHeight;
		GlobalVars.pausetime=System.currentTimeMillis();

        // A live scan is frozen on pause. onResume never returns to live, so the user resumes on a
        // frozen image.
        if(isLive)
        {
            goFreeze();
            setFreeze();
        }

        if(mScanImageView!=null)
            mScanImageView.setPause(true);

        GlobalVars.isMainPause=true;

	}

    @Override
    protected void onResume()
    {
        super.onResume();


            if(GlobalVars.isActMgr)
            {
                GlobalVars.isActMgr=false;
                if(playDlg!=null)
                    playDlg.dismiss();
            }

            GlobalVars.currentAct=this;
            GlobalVars.scanHanlder=scanHanlder;
            GlobalVars.controlHander=controlHander;


        GlobalVars.isMainPause=false;

        GlobalVars.metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);

       if(GlobalVars.devType==2) {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            } else {
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }
        }
        else
        {
            // getDefaultScale always receives the shorter screen side; for example, a 1920x1080
            // display passes 1080.
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
            {
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            }
            else
            {
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }
        }




        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if(play_list!=null)
        {
            ListDialog();

        }


        long current=System.currentTimeMillis();
        long gap=current-GlobalVars.pausetime;

        Log.e("SnapshotUtil", "OnResume  fx:"+GlobalVars.fx+"fy:"+GlobalVars.fy);
        Log.e("SnapshotUtil", "OnResume  glWidth:"+GlobalVars.glWidth+"glHeight:"+GlobalVars.glHeight);

        if(mSideRuler!=null)
            mSideRuler.invalidate();


        if(mScanImageView!=null)
        {
            GlobalVars.setFilterSetting(GlobalVars.filteridx);
            mScanImageView.setFirst(true);
            mScanImageView.fx=mainfx;
            mScanImageView.fy=mainfy;
            mScanImageView.mScaleFactor=mainscale;
            mScanImageView.syncScale();
            mScanImageView.setSize((int)gw,(int)gh);

            GlobalVars.glWidth=gw;
            GlobalVars.glHeight=gh;


            Log.e("SnapshotUtil", "OnResume  glWidth:"+GlobalVars.glWidth+"glHeight:"+GlobalVars.glHeight);

            // The rewind bar's progress is the frame shown, so the same frame is sought again.
            int rpos=rewindControl.binding.seekRewind.getProgress();
            rewindControl.RewindSeek(rpos,false);


            scanHanlder.sendEmptyMessage(3);
            mScanImageView.setPause(false);


            for(int i=0;i<3;i++)
                mLineView.ScaleChange();

            if(GlobalVars.arrPreset!=null)
            {
                // A stored preset ID that no longer exists falls back to the probe's default
                // before its name is read, so the name lookup gets an ID present in arrPreset.
                if(!GlobalVars.findLastPresetID(GlobalVars.lastPreset))
                    GlobalVars.lastPreset=GlobalVars.getDefaultPresetId(GlobalVars.probetype);

                GlobalVars.lastPresetName=GlobalVars.getPresetObjByID(GlobalVars.lastPreset).getPresetName();

            }
        }



        setDevUI();
        try
        {
            // A failure in resetMenu is ignored so the rest of onResume still runs.
            resetMenu(menuIdx);
        }
        catch (Exception e){}


        setPatientInfo();

        // The adapter is rebuilt only if one was created before. ChangeUIbyPreset is posted so it
        // runs after the list has taken the new adapter.
        if(mPresetAdapter!=null && GlobalVars.arrPreset != null && list_preset!=null)
        {
            mPresetAdapter=new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null,0);
            list_preset.setAdapter(mPresetAdapter);
            mPresetAdapter.notifyDataSetChanged();
            mPresetAdapter.setSelectionByID(GlobalVars.getPresetObjByID(GlobalVars.lastPreset).Id);
            list_preset.smoothScrollToPosition(GlobalVars.getPresetIdxByID(GlobalVars.lastPreset));
            list_preset.post(new Runnable() {
                @Override
                public void run() {

                    ChangeUIbyPreset(false);
                }
            });
        }
        if(diagInfoObject != null)
        {
            diagInfoObject.refresh();
        }

        if(ly_fullscr!=null)
            ly_fullscr.setVisibility(View.VISIBLE);



        if(!GlobalVars.isPWMEnable)
        {
            // Only btn_mmode is null-checked, so the four PW and M-mode buttons are assumed to be
            // bound together.
            if(btn_mmode!=null)
            {
                btn_pw.setVisibility(View.GONE);
                btn_pwly.setVisibility(View.GONE);
                btn_mmode.setVisibility(View.GONE);
                btn_mly.setVisibility(View.GONE);
            }
        }
        else
        {
            if(btn_mmode!=null)
            {
                btn_pw.setVisibility(View.VISIBLE);
                btn_pwly.setVisibility(View.VISIBLE);
                btn_mmode.setVisibility(View.VISIBLE);
                btn_mly.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalVars.pausetime=System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {

        // The end of the exam is logged first, before any device or socket state is torn down.
        AppLog log = new AppLog();
        log.timestamp=System.currentTimeMillis();
        log.log=TestActivity.ctx.getString(R.string.str_log_end_exam);
        GlobalVars.jni.UpsertAppLog(log);

        if(pwDrawView !=null)
            pwDrawView.isStop = true;

        if(mmodeDrawView !=null)
            mmodeDrawView.isStop = true;
        if(mAudioTrack!=null)
        {
            mAudioTrack.stop();
            mAudioTrack.release();
        }

        // PW and M-mode are switched off on the device before the control socket is frozen, closed
        // and set to null below. Moving this after that block would leave nothing to send the
        // packet with.
        if (GlobalVars.isPWmode) {
            GlobalVars.isPWmode = false;
            pwDrawView.isStop=true;
            GlobalVars.pwParam.pw_on = 0;
            Packet command = new Packet();
            command.WritePWDopplerParam(GlobalVars.pwParam);
            GlobalVars.controlSocket.SendData(command.toByte());




        }

        if(GlobalVars.isMmode)
        {
            GlobalVars.isMmode = false;
            mmodeDrawView.isStop=true;
            GlobalVars.pwParam.m_mode_on = 0;
            Packet command = new Packet();
            command.WriteMmodeParam(GlobalVars.pwParam);
            GlobalVars.controlSocket.SendData(command.toByte());

        }



        if(dd!=null)
        {
            dd.interrupt();
            dd=null;
        }
        SharedPreferences presetListPref = getSharedPreferences("Presetv5", 0);
        SharedPreferences.Editor editor = presetListPref.edit();
        JSONArray jrarr= new JSONArray();
        mScanImageView.setClose();

        isFinish = true;

        if(initThread != null)
        {
            initThread.interrupt();
            initThread=null;
        }


        if(GlobalVars.isRecording)
            {
                 if(GlobalVars.fileCacheItem != null) {

                     synchronized (GlobalVars.fileCacheItem)
                     {

                        binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
                         binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                         RecordStop(0);
                     }
                 }
                    GlobalVars.isRecording = false;
        }
        else
        {
              if(GlobalVars.isRecording)
              {
               
              }
        }

        // The device is told to freeze before the socket is closed, then given 50 ms before its
        // thread is interrupted. Any exception is swallowed so the rest of teardown still runs.
        try
        {
            GlobalVars.controlSocket.sendFreezeScanCommand();
            GlobalVars.controlSocket.setClose(true);
            Thread.sleep(50);
            GlobalVars.controlSocket.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        GlobalVars.controlSocket=null;

 



        GlobalVars.scanThread = null;

        GlobalVars.MainAlive=false;
        Log.e("TimeCheck", "GlobalVars.MainAlive:" + GlobalVars.MainAlive);
        // Disconnect the FTP client off the main thread
        Thread thread = new Thread()
        {
            @Override
            public void run() 
            {
                super.run();
                if(fclient!=null && fclient.isConnected())
                {
                    try {
                        fclient.disconnect(true);
                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (FTPIllegalReplyException e) {
                        e.printStackTrace();
                    }
                    catch (FTPException e) {
                        e.printStackTrace();
                    }
                }


            }
        };

        thread.start();


        if(GlobalVars.broadsender!=null)
        {
            GlobalVars.broadsender.setClose();
            GlobalVars.broadsender.interrupt();
            GlobalVars.broadsender=null;
        }

        Log.e("TimeCheck", "ON_DESTROY MAIN GlobalVars.MainAlive:" + GlobalVars.MainAlive);


        rewindControl.rewindList.clear();
        rewindControl.rewindList=null;
        // A placeholder patient named "No Name" that ended with no studies is deleted. This
        // happens only when the exam was not opened from a patient, so an existing patient record
        // is kept.
        if(!isStartfromPatient && GlobalVars.patientInfo!=null)
        {
            ArrayList<StudyInfoV6> studyList = GlobalVars.jni.getAllStudyInfo(1, GlobalVars.patientInfo.PatientID);
            if(studyList==null || studyList.size()==0)
            {
                if(GlobalVars.patientInfo.getPatientName().equals("No Name"))
                {
                    GlobalVars.jni.DeletePatientInfo(GlobalVars.patientInfo);
                    GlobalVars.patientInfo=null;
                }
            }
        }

        // The activity is unregistered from the manager before the framework teardown in
        // super.onDestroy.
        GlobalVars.am.removeActivity(this);

        super.onDestroy();

        
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.e("TimeCheck", "finalize MAIN GlobalVars.MainAlive:" + GlobalVars.MainAlive);
    }
	@Override
	public void RecordDataRecieved(FrameData data)
	{
        // A frame that carries only colour data is paired with the newest B-mode frame in the
        // rewind list, the one just before currPosition. When currPosition is 0, the index wraps
        // to the last entry; for example, with 10 stored frames it uses index 9.
        if(data.cdata!=null && data.bdata==null)
        {
            FrameData snap;

            int idx = rewindControl.currPosition - 1;
            if (idx < 0) idx = rewindControl.rewindList.size() - 1;

            snap = rewindControl.rewindList.get(idx);

            // The B-mode bytes are cloned, so the stored frame and the incoming colour frame never
            // share one array.
            data.bdata = snap.bdata.clone();

            // Colour is attached only once per slot. If the slot already has colour data, the new
            // frame is not stored and isFreezeReady keeps its value.
            if(snap.cdata==null)
            {
                rewindControl.rewindList.set(idx, data);
                GlobalVars.isFreezeReady = true;
            }

        }
        else
        {
            GlobalVars.isFreezeReady = false;
            rewindControl.addData(data);
        }

        // snapData keeps the latest frame only while live and not in Doppler, so a frozen or
        // Doppler session keeps the last live B-mode frame.
        if(GlobalVars.isLive && !GlobalVars.dopplerParam.isDoppler)
        {
            snapData=data;
        }

	}

	
	/**
	 * This is static, so it relies on the static ctx, currentTime and Thumbnail fields. Afterwards
	 * it sends message 3 to the global scan handler.
	 */
	public static void RecordStop(int mode)
	{
		SnapshotUtils.RecordStop(ctx, mode, currentTime, Thumbnail);
        GlobalVars.scanHanlder.sendEmptyMessage(3);

	}

    public void setFreeze()
    {
        setFreeze(false);
    }

    /**
     * Freezes the scan and switches the screen to review mode. M-mode takes precedence over PW
     * when resetting measurements. Everything runs inside one try block, so an exception leaves
     * the later UI updates undone.
     */
    public void setFreeze(boolean isSeek)
	{
        try
        {

            if(GlobalVars.isMmode)
            {
                  mmodeDrawView.resetMeasure();
                  mmodeDrawView.isMeasureDraw = false;
                  mmodeDrawView.showForceRewindBitamp = true;
                mmodeDrawView.invalidate();
            }
            else
                if(GlobalVars.isPWmode)
                {
                     pwDrawView.resetMeasure();
                    pwDrawView.isMeasureDraw = false;
                    pwDrawView.showForceRewindBitamp = true;
                    pwDrawView.invalidate();
                }

                    if (InitDlg!=null)
                     {
                         InitDlg.dismiss();
                         InitDlg=null;
                     }

                     if(txt_title!=null)
                        txt_title.setText(getString(R.string.BTN_FREEZE));

                     GlobalVars.isLive = false;
                    isLive = false;
                    isFirst = false;
                    mLineView.setDraw(true);


                    // On the first freeze after going live, the rewind bar jumps to its maximum,
                    // which is the newest frame. setLive sets isFreezeFirst again.
                    if(isFreezeFirst)
                    {
                        Log.e("TimeCheck", "isFreezeFirst : " + rewindControl.binding.seekRewind.getMax());
                        isFreezeFirst=false;
                        rewindControl.binding.seekRewind.setProgress(rewindControl.binding.seekRewind.getMax());
                    }

                     // Freezing always ends an active recording. The stop is done while holding
                     // the cache item's lock.
                     if(GlobalVars.isRecording){


                    if(GlobalVars.fileCacheItem != null) {
                           synchronized (GlobalVars.fileCacheItem) {

                           GlobalVars.isRecording = false;
                               binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
                               binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                               RecordStop(0);
                    }
                }
                     GlobalVars.isRecording = false;
        }
        // This is paired with restoreVars in setLive, so settings changed while frozen are
        // discarded on return to live.
        GlobalVars.backupVars();

        // While the activity is closing, the rewind control is not frozen.
        if(!isCloseActivity)
            rewindControl.setFreeze();




            if(isSeek)
            {
                // The counter shows the last frame as both position and total; for example, a bar
                // maximum of 99 reads "100/100".
                rewindControl.binding.txtSeek.setText((rewindControl.binding.seekRewind.getMax() + 1) + "/" + (rewindControl.binding.seekRewind.getMax() + 1));
                rewindControl.RewindSeek(rewindControl.binding.seekRewind.getMax());
            }

            scanHanlder.sendEmptyMessage(14);
        isFreeze = true;
        mScanImageView.setFreeze(true);

        btn_live.setBackgroundResource(R.drawable.btn_live);

        btn_live3.setBackgroundResource(R.drawable.btn_cmode_off);
                    btn_live2.setBackgroundResource(R.drawable.btn_live);

                    btn_live2.setText(getString(R.string.str_unfreeze));
                    btn_rewind.setVisibility(View.GONE);
                    rewindControl.binding.lyProgress.bringToFront();
                    btn_show_mesure.setVisibility(View.VISIBLE);
                    binding.btnShowMesure2.setVisibility(View.VISIBLE);
                    btn_clear.setVisibility(View.GONE);
                    binding.lyLeftpan.lyButtons.btnRecord.setVisibility(View.GONE);
                    binding.btnRecord2.setVisibility(View.GONE);


                    binding.lyMesureButtons.setVisibility(View.VISIBLE);

                    // On devType 2 the preset button stays visible while frozen.
                    if(GlobalVars.devType!=2)
                    {
                        btn_preset.setVisibility(View.GONE);
                    }

                    HideLayout();
                    SetEnable(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }


	/**
	 * Returns from freeze to live scanning. It restores the backed-up settings, clears all
	 * measurements and resyncs every control with GlobalVars.
	 */
	public void setLive() 
	{
        mLineView.ClearTrash();
        if (GlobalVars.isPWmode)
        {
            pwUIView.bringToFront();
            pwDrawView.showForceRewindBitamp = false;
            pwDrawView.startx=0;

            pwUIRefresh(GlobalVars.pwParam);
        }
        else if(GlobalVars.isMmode)
        {
            pwUIView.bringToFront();
            mmodeDrawView.showForceRewindBitamp = false;
            mmodeDrawView.startx = 0;
            pwUIRefresh(GlobalVars.pwParam);
        }

        GlobalVars.setFilterSetting(GlobalVars.filteridx);

        // Doppler drawing is turned off only when coming out of a freeze.
        if(isFreeze)
            GlobalVars.jni.setDrawDoppler(false);

        mScaleView.isDrawDopplerColor=GlobalVars.dopplerParam.isDoppler;
        isLive = true;
        txt_title.setText(getString(R.string.str_unfreeze));

        if(btn_doppler!=null)
        {
            btn_doppler.setEnabled(true);
            btn_doppler.setAlpha(1.0f);
        }

        GlobalVars.restoreVars();
        /////////////////////////////////////////////////////////////# Clear Measure Result#//////////////////////////////

        setMarkerPosition();

        mLineView.setDraw(false);

        if(GlobalVars.isMmode || GlobalVars.isPWmode)
        {
            pwDrawView.DeleteAll();
            mmodeDrawView.DeleteAll();
        }
        mLineView.DeleteAll(false);
        mLineView.invalidate();

        // The focus and depth limits depend on the probe. Type 0 raises them to at least fl 2 and
        // depth 4.0. Type 1 caps them at 8 and 10.0, and type 2 at 12 and 14.0. Other types are
        // left unchanged.
        switch (GlobalVars.probetype) {

            case 0:

                if(GlobalVars.fl<2) GlobalVars.fl=2;
                if(GlobalVars.depth<4.0) GlobalVars.depth=4;
                break;

            case 1:

                if(GlobalVars.fl>8) GlobalVars.fl=8;
                if(GlobalVars.depth>10.0) GlobalVars.depth=10;
                break;

            case 2:

                if(GlobalVars.fl>12) GlobalVars.fl=12;
                if(GlobalVars.depth>14.0) GlobalVars.depth=14;
                break;

        }

        mSideRuler.setFL(GlobalVars.fl);
        // Depth is truncated for the ruler, so 7.5 is shown as 7.
        mSideRuler.setDp((int)GlobalVars.depth);

        section1.setProgress(GlobalVars.tgc[0]);
        section2.setProgress(GlobalVars.tgc[1]);
        section3.setProgress(GlobalVars.tgc[2]);
        section4.setProgress(GlobalVars.tgc[3]);

        txt_sec1.setText(GlobalVars.tgc[0] + "%");
        txt_sec2.setText(GlobalVars.tgc[1] + "%");
        txt_sec3.setText(GlobalVars.tgc[2] + "%");
        txt_sec4.setText(GlobalVars.tgc[3] + "%");

        // Gain runs from 0 to 255 and is shown as a rounded percentage. For example, 191 gives
        // 74.9, plus 0.5 is 75.4, which truncates to 75.
        float percent=(GlobalVars.gain / 255f) * 100;

        percent+=0.5f;
        seek_gain.setProgress((int)percent);
        txt_gain.setText((int)percent + "%");

        // Dynamic range moves in steps of 6 dB starting at 30; for example, 60 dB gives progress
        // 5. Integer division means 63 dB also gives progress 5.
        vseek_bar.setProgress(((GlobalVars.dr) - 30) / 6);
        txt_drange.setText((GlobalVars.dr) + "db");
        rewindControl.binding.txtSeek.setVisibility(View.INVISIBLE);
        rewindControl.binding.seekRewind.setVisibility(View.INVISIBLE);
        rewindControl.binding.lyProgress.setVisibility(View.GONE);

        isFreeze = false;
        mScanImageView.setFreeze(false);

        GlobalVars.isLive=true;

        // This arms the jump to the newest frame for the next freeze.
        isFreezeFirst = true;

        btn_live.setBackgroundResource(R.drawable.btn_freeze);
        btn_live3.setBackgroundResource(R.drawable.btn_cmode_on);
        btn_live2.setBackgroundResource(R.drawable.btn_freeze);
        btn_live2.setText(getString(R.string.BTN_FREEZE));

        mLineView.AddCancel();

        btn_line_Add.setBackgroundResource(R.drawable.btn_default_off);
        btn_line_Angle.setBackgroundResource(R.drawable.btn_default);
        btn_circle_add.setBackgroundResource(R.drawable.btn_default_off);
        btn_Text.setBackgroundResource(R.drawable.btn_default_off);
        line_ly.setVisibility(View.VISIBLE);

        btn_show_mesure.setImageResource(R.drawable.img_measure);
        btn_clear.setImageResource(R.drawable.btn_c);

        btn_snapshot.setImageResource(R.drawable.img_cam);
        btn_rewind.setVisibility(View.GONE);
        binding.lyLeftpan.lyButtons.btnRecord.setVisibility(View.VISIBLE);
        binding.btnRecord2.setVisibility(View.VISIBLE);

        binding.lyMesureButtons.setVisibility(View.GONE);

        HideLayout();
        SetEnable(true);

        if(GlobalVars.isMultiFocusEnable)
        {
            btn_multifocus.setBackgroundResource(R.drawable.btn_default);
            btn_multifocus.setText(getString(R.string.txt_on));
        }
        else
        {
            btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
            btn_multifocus.setText(getString(R.string.txt_off));
        }

        if(GlobalVars.isDopplerAvailable && btn_doppler!=null) {

            btn_doppler.setEnabled(true);
            btn_doppler.setAlpha(1.0f);
        }


        setFreqUI();



    }

    public void btn_disable()
    {
        binding.lyLeftpan.lyButtons.btnRecord.setEnabled(false);
    }

    public void btn_enable()
    {
        binding.lyLeftpan.lyButtons.btnRecord.setEnabled(true);
    }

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
	
	/**
	 * Handles every button of the scan screen. onClick runs on the UI thread, so each sleep and
	 * wait below holds up drawing and input for its whole length.
	 */
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    
	    
		// Each case ends in break or return, so no press falls through into the next case.
		case R.id.btn_qplay://Quick Loop Play
			ListDialog();
			break;
			
		// Switching to B-mode first turns off any Doppler, PW or M overlay. Each mode is cleared
		// by sending its parameter packet with the on flag at 0.
		case R.id.btn_bmode:
			if(GlobalVars.dopplerParam.isDoppler) {
				DopplerClose();
			}
			if(GlobalVars.isPWmode) {
				rewindControl.resetRewind();
				GlobalVars.isPWmode = false;
				GlobalVars.pwParam.pw_on=0;
				ly_pwdoppler.setVisibility(View.GONE);
				ly_pwdraw.setVisibility(View.GONE);
				ly_ctl.bringToFront();
				ly_pwdoppler.setVisibility(View.GONE);
				ly_mmode.setVisibility(View.GONE);
				ly_doppler.setVisibility(View.VISIBLE);
				Packet packetb = new Packet();
				packetb.WritePWDopplerParam(GlobalVars.pwParam);
				GlobalVars.controlSocket.SendData(packetb.toByte());
				btn_pw.setBackgroundResource(R.drawable.btn_default_off);
				// leaving PW mode ends a running recording
				if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null) {
					synchronized (GlobalVars.fileCacheItem) {
						synchronized (arrayDeque) {
							arrayDeque.size();
							arrayDeque.clear();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RecordStop(1);
							}
						});
					}
				}
			}
			if(GlobalVars.isMmode) {
				rewindControl.resetRewind();
				GlobalVars.isMmode = false;
				GlobalVars.pwParam.m_mode_on=0;
				mmodeDrawView.isStop = true;
				ly_mmode.setVisibility(View.GONE);
				ly_pwdraw.setVisibility(View.GONE);
				ly_ctl.bringToFront();
				Packet packetb = new Packet();
				packetb.WriteMmodeParam(GlobalVars.pwParam);
				GlobalVars.controlSocket.SendData(packetb.toByte());
				btn_mmode.setBackgroundResource(R.drawable.btn_default_off);
				// leaving M mode ends a running recording
				if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null) {
					synchronized (GlobalVars.fileCacheItem) {
						synchronized (arrayDeque) {
							arrayDeque.size();
							arrayDeque.clear();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RecordStop(1);
							}
						});
					}
				}
			}
			// Setting lastMenuIdx to the same value means a later Doppler-off restores the B-mode
			// menu and not an older one.
			menuIdx = 1;
			lastMenuIdx = menuIdx;
			resetMenu(menuIdx);
			// The B-mode button also leaves freeze and goes back to live.
			if(isFreeze) {
				goLive();
				setLive();
			}
			break;
			
		// Starting a recording first captures a thumbnail of the current screen. Stopping clears
		// isRecording before RecordStop(0) runs.
		case R.id.btn_record:
			if(!GlobalVars.isRecording)
			{
				// In PW or M mode the parameters are sent again and the UI thread waits 200 ms
				// before the trace bitmap is taken for the thumbnail.
				if(GlobalVars.isPWmode) {
					Packet packetr = new Packet();
					packetr.WritePWDopplerParam(GlobalVars.pwParam);
					GlobalVars.controlSocket.SendData(packetr.toByte());
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					pwDrawView.showForceRewindBitamp = true;
					pwDrawView.setThumbBitmap(rewindControl);
					mScanImageView.setPwmBitmap(pwDrawView.rewindBitmap, pwDrawView.rewindPos,null);
					
				}else if(GlobalVars.isMmode) {
					Packet packetr = new Packet();
					packetr.WriteMmodeParam(GlobalVars.pwParam);
					GlobalVars.controlSocket.SendData(packetr.toByte());
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mmodeDrawView.showForceRewindBitamp = true;
					mmodeDrawView.setThumbBitmap(rewindControl);
					mScanImageView.setPwmBitmap(mmodeDrawView.rewindBitmap, mmodeDrawView.rewindPos,null);
					
				}
				
				mSideRuler.invalidate();
				mLineView.invalidate();
				image_ly.invalidate();
				ly_pwdraw.invalidate();
				pwDrawView.invalidate();
				
				mScanImageView.setLayout(ly_Content);
				
				
				ly_Content.invalidate();
				// The trash icon, rewind progress bar, full-screen overlay and patient name and ID
				// are hidden only while the drawing cache is taken, so they do not appear in the
				// thumbnail. They are shown again right after.
				if(isFreeze){
					mLineView.setHideTrash(true);
					rewindControl.binding.lyProgress.setVisibility(View.GONE);
				}
				if(ly_fullscr!=null)ly_fullscr.setVisibility(View.GONE);
				diagInfoObject.txt_pname.setVisibility(View.INVISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.INVISIBLE);
				ly_Content.setDrawingCacheEnabled(true);
				ly_Content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				pwDrawView.buildDrawingCache(true);
				mmodeDrawView.buildDrawingCache(true);
				// The drawing-cache bitmap belongs to the view and is released when caching is
				// disabled two lines down, so a copy is kept.
				Bitmap bm = ly_Content.getDrawingCache(true).copy(
						Bitmap.Config.ARGB_8888, true);
				mScanImageView.setThumbnail(bm);
				ly_Content.setDrawingCacheEnabled(false);				
				
				diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
				if(isFreeze){
					mLineView.setHideTrash(false);
					rewindControl.binding.lyProgress.setVisibility(View.VISIBLE);
				}
				if(ly_fullscr!=null)ly_fullscr.setVisibility(View.VISIBLE);



				// refresh runs once before and once after isCaptureThumb is set, so the thumbnail
				// flag only affects the second pass.
				try {
					   mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				GlobalVars.isCaptureThumb = true;
				
				try {
					   mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				GlobalVars.scanHanlder.sendEmptyMessage(3);

				// Resets the per-recording size counter and start time. The record view is told it
				// is on its first frame again.
				GlobalVars.currRecSize = 0;
				diagInfoObject.view_record.isFirst = true;
				diagInfoObject.refresh();
				mScanImageView.isRecordFirst = true;
				binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default);
				binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_on);
				GlobalVars.recordstart = System.currentTimeMillis();
				
			}
			else {
				GlobalVars.isRecording = false;
				binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
				binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                RecordStop(0);
			}
			
			break;        
		
		case R.id.btn_doppler:
			// Without colour flow support only a notice is shown. Any earlier dialog is dismissed
			// first, so at most one is open.
			if(!GlobalVars.isDopplerAvailable){
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
					
				}
				mDlg = new Dialog(ctx);
				showSimpleMessage("",getString(R.string.str_not_cf), mDlg);
				return;
			}
			// Colour flow needs a live image. After going live the UI thread waits 300 ms before
			// the mode change.
			if(isFreeze)
			{
				goLive(true);
				setLive();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			DisableFunc(false);

			// The mode change is posted so that it runs after the live switch above has been
			// handled.
			ly_doppler.post(new Runnable() {
				@Override
				public void run() {
					if(GlobalVars.isPWmode)
					{
						GlobalVars.isPWmode = false;
						GlobalVars.pwParam.pw_on=0;
						pwDrawView.isStop=true;
						ly_pwdoppler.setVisibility(View.GONE);
						ly_pwdraw.setVisibility(View.GONE);
						ly_ctl.bringToFront();
						ly_pwdoppler.setVisibility(View.GONE);
						ly_doppler.setVisibility(View.VISIBLE);
						ly_mmode.setVisibility(View.GONE);
						Packet packet = new Packet();
						packet.WritePWDopplerParam(GlobalVars.pwParam);
						GlobalVars.controlSocket.SendData(packet.toByte());
						btn_pw.setBackgroundResource(R.drawable.btn_default_off);
			
						// When PW is turned off, its parameters are sent a second time 100 ms
						// later.
						try {
							Thread.sleep(100);
							Packet packets1 = new Packet();
							packets1.WritePWDopplerParam(GlobalVars.pwParam);
							GlobalVars.controlSocket.SendData(packets1.toByte());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(GlobalVars.isMmode) {
						GlobalVars.isMmode = false;
						GlobalVars.pwParam.m_mode_on=0;
						mmodeDrawView.isStop = true;
						ly_mmode.setVisibility(View.GONE);
						ly_pwdraw.setVisibility(View.GONE);
						ly_ctl.bringToFront();
						Packet packet = new Packet();
						packet.WriteMmodeParam(GlobalVars.pwParam);
						GlobalVars.controlSocket.SendData(packet.toByte());
						btn_mmode.setBackgroundResource(R.drawable.btn_default_off);
					}
					// Turning Doppler on saves the current menu in lastMenuIdx and shows menu 4.
					// Turning it off restores the saved menu.
					if(!GlobalVars.dopplerParam.isDoppler){
			
						mPresetAdapter.getSelection();
						// Posted again so that the preset-based UI and focal adjustment run after
						// the flags set below.
						ly_doppler.post(new Runnable() {
							@Override
							public void run() {
								ChangeDopplerUIbyPreset();
								GlobalVars.AdustFocal();
							}
						}) ;
						GlobalVars.jni.setDrawDoppler(true);
						GlobalVars.dopplerParam.isDoppler = true;
						chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in_off);
						mScaleView.isDrawDopplerColor = true;
			
						GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix,GlobalVars.dopplerParam.roiy,GlobalVars.dopplerParam.isDoppler ,true, GlobalVars.dopplerParam.steer_degree) ;
						try {
							mScanImageView.refresh() ;
						} catch (Exception e) {
							e.printStackTrace();
						}
						btn_doppler2.setVisibility(View.VISIBLE);
						lastMenuIdx = menuIdx;
						menuIdx = 4;
						resetMenu(menuIdx);
						btn_doppler.setBackgroundResource(R.drawable.btn_default);
						btn_doppler.setImageResource(R.drawable.img_cf_s);
						
			
					}
					else if(GlobalVars.dopplerParam.isDoppler) {
							GlobalVars.dopplerParam.isDoppler = false;
							mScaleView.isDrawDopplerColor = false;
							
							chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in);
							GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix,GlobalVars.dopplerParam.roiy,GlobalVars.dopplerParam.isDoppler ,false, GlobalVars.dopplerParam.steer_degree) ;
							
							menuIdx = lastMenuIdx;
							resetMenu(menuIdx);
							btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
							btn_doppler.setImageResource(R.drawable.img_cf_n);
					}
			
					// The device messages go out on a worker thread, so the 50 ms gaps do not
					// block the UI. The thread reads isDoppler after the toggle above, so the
					// control byte is 1 when Doppler was just turned on and 0 when it was turned
					// off.
					new Thread(){@Override
					public void run() {
						super.run();
						if(GlobalVars.dopplerParam.isDoppler) {
			
							// With multi-focus, the focal setting is sent before Doppler is
							// enabled.
							if(GlobalVars.isMultiFocusEnable)
							{
								Log.i("FocalChange", "btn_doppler, isMultiFocusEnable");
								Message message = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 1);
								GlobalVars.controlHander.sendMessage(message);
								try {sleep(50);} catch (InterruptedException e) {	e.printStackTrace();}
							}
							Packet packet = new Packet();
							packet.WriteDopplerControl((byte) 0x01);
							GlobalVars.controlSocket.SendData(packet.toByte());
						} else {
							Packet packet = new Packet();
							packet.WriteDopplerControl((byte) 0x00);
							GlobalVars.controlSocket.SendData(packet.toByte());
						}
			
						try {sleep(50);} catch (InterruptedException e) {	e.printStackTrace();}
			
						// The Doppler parameters are written and sent twice, 50 ms apart.
						Packet packet = new Packet();
			            packet.WriteDopplerParam();
			    		GlobalVars.controlSocket.SendData(packet.toByte());
			
						try {sleep(50);} catch (InterruptedException e) {	e.printStackTrace();}
			
			            packet.WriteDopplerParam();
			    		GlobalVars.controlSocket.SendData(packet.toByte());
					};}.start();
				}
			}) ;
			break;
		case R.id.btn_line_add:// One point measurement
			mLineView.AddLine();
			changeMeasureButtons(0);
			isFetal = false;
			break;
		case R.id.btn_line_del:// one point delete
			mLineView.BtnDel();
			break;
		case R.id.btn_all_clear:// drawing all clear
			mLineView.DeleteAll(true);
			break;
   
		case R.id.btn_angle_add://Angle Measurement
			mLineView.AddLine(true);
			changeMeasureButtons(1);
			isFetal = false;
			break;
			
		case R.id.btn_circle_add://Circle Measurement
			mLineView.AddArc();
			changeMeasureButtons(2);
			isFetal = false;
			break;
			
		case R.id.btn_text_add://Note Measurement
			mLineView.AddAnnotation();
			changeMeasureButtons(3);
			isFetal = false;
			break;
			
		case R.id.btn_text_del://Note Delete
			mLineView.TextDel();
			break;
			
			
		// The image is frozen before another screen opens. startActivity returns at once, so the
		// second pausetime, taken after the call, is the one that stays.
		case R.id.btn_fsetting:
			
			goFreeze();
			setFreeze();
			it = new Intent(this,FullSettingActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			GlobalVars.pausetime = System.currentTimeMillis();
			startActivity(it);
			GlobalVars.pausetime = System.currentTimeMillis();
			break;
		case R.id.btn_show_patient:
			
			goFreeze();
			setFreeze();
			it = new Intent(this,PatientInfoActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			GlobalVars.pausetime = System.currentTimeMillis();
			it.putExtra("PatientID", GlobalVars.patientInfo.PatientID);
			startActivity(it);
			GlobalVars.pausetime = System.currentTimeMillis();
			break;
			
			
		case R.id.btn_ly_close:
			HideLayout();
			break;
			
		case R.id.chk_dopplerOn:
			Log.e("TimeCheck","btn_doppler");
			break;
			
		case R.id.btn_clear:// Drawing Delete
		    // On devType 2 the clear button toggles its panel through isClear and returns,
		    // skipping the generic panel handling below.
		    if (GlobalVars.devType == 2) {
		    		if (isClear) {
		                isClear = false;
		                isMesure = false;
		                isSnapshot = false;
		    
		                ly_mesure.setVisibility(View.GONE);		                
		                btn_show_fetal.setBackgroundResource(R.drawable.btn_default);
		                ly_clear.setVisibility(View.GONE);
		                btn_show_mesure.setImageResource(R.drawable.img_measure);
		                btn_clear.setImageResource(R.drawable.btn_c);

		    		}else
		    		{
		    		    ly_mesure.setVisibility(View.GONE);
		            
		    		    btn_show_fetal.setBackgroundResource(R.drawable.btn_default);		    			
		    			isSnapshot = false;
		    			// The panel is made INVISIBLE rather than GONE so it is still measured.
		    			// The posted code then reads widths after layout, moves the arrow or panel
		    			// under the button, and only then shows it. devType 3 is shown without
		    			// moving.
		    			ly_clear.setVisibility(View.INVISIBLE);
		    			ly_clear.post(new Runnable() {
									@Override
									public void run() {
										ly_mesure.setVisibility(View.GONE);
					    			    ly_clear.setVisibility(View.INVISIBLE);
										if(GlobalVars.devType==2)
											img_dir_clear.setX(btn_clear.getX()+ btn_clear.getWidth()/2);
										else if(GlobalVars.devType!=3)
											ly_clear.setX(btn_clear.getX()+ btn_clear.getWidth()/2 -img_dir_clear.getWidth()/2);
										ly_clear.setVisibility(View.VISIBLE);
										
										}
								});

						btn_clear.setImageResource(R.drawable.btn_tab_c_pressed);
                        btn_show_mesure.setImageResource(R.drawable.img_measure);
                        btn_snapshot.setImageResource(R.drawable.img_cam);
		                isClear = true;
		                isMesure = false;
		    		}
				return;
		    }
			// Other device types toggle the clear panel. HideLayout runs before showing it, so
			// only one panel is open at a time.
			if (ly_clear.getVisibility() == View.VISIBLE) {
				
				ly_clear.setVisibility(View.GONE);
				ly_dummy.setVisibility(View.GONE);				
				btn_clear.setBackgroundResource(R.drawable.btn_default_off);
				HideLayout();
			}
			else {
				HideLayout();
				ly_clear.setVisibility(View.VISIBLE);
				ly_mesure.setVisibility(View.GONE);
				ly_dummy.setVisibility(View.VISIBLE);
				btn_preset.setBackgroundResource(R.drawable.btn_default_off);
				btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
				btn_clear.setBackgroundResource(R.drawable.btn_default);
			}
			break;
		case R.id.btn_snapshot:
		// Both snapshot buttons share this path. In PW and M mode a null bitmap is passed together
		// with the snapshot trace data from the draw view.
		case R.id.btn_snapshot2:
			 isMmodeSnap=true;
			 if(GlobalVars.isPWmode){
					pwDrawView.showForceRewindBitamp = true;
					pwDrawView.setThumbBitmap(rewindControl);
					mScanImageView.setPwmBitmap(null, pwDrawView.rewindPos,pwDrawView.getSnapPwData(rewindControl));
					
				}else if (GlobalVars.isMmode){

					mmodeDrawView.showForceRewindBitamp = true;
					mmodeDrawView.setThumbBitmap(rewindControl);
					mScanImageView.setPwmBitmap(null, mmodeDrawView.rewindPos,mmodeDrawView.getSnapMData(rewindControl));					
				}
				
				mSideRuler.invalidate();
				mLineView.invalidate();
				image_ly.invalidate();
				ly_pwdraw.invalidate();
				ly_Content.invalidate();
				pwDrawView.invalidate();
				mScanImageView.setLayout(ly_Content);
				// The same overlays as in recording are hidden while the thumbnail is cached.
				if(isFreeze){
					mLineView.setHideTrash(true);
					rewindControl.binding.lyProgress.setVisibility(View.GONE);
				}
				if(ly_fullscr!=null)ly_fullscr.setVisibility(View.GONE);
				diagInfoObject.txt_pname.setVisibility(View.INVISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.INVISIBLE);
				ly_Content.setDrawingCacheEnabled(true);
				ly_Content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				pwDrawView.buildDrawingCache(true);
				mmodeDrawView.buildDrawingCache(true);
				Bitmap bm = ly_Content.getDrawingCache(true).copy(
						Bitmap.Config.ARGB_8888, true);
				mScanImageView.setThumbnail(bm);
				ly_Content.setDrawingCacheEnabled(false);				
							
				diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
				
				if(isFreeze){
					mLineView.setHideTrash(false);
					rewindControl.binding.lyProgress.setVisibility(View.VISIBLE);
				}
				if(ly_fullscr!=null)ly_fullscr.setVisibility(View.VISIBLE);

				try {
					   mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// isCapture is set between the two refreshes, as isCaptureThumb is when recording.
				// In M mode the frame queue is also cleared.
				GlobalVars.isCapture = true;
				if(GlobalVars.isMmode){
					arrayDeque.clear();					
				}
				
				try {
					   mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				GlobalVars.scanHanlder.sendEmptyMessage(3);
				break;
		
		case R.id.btn_graymap:			
			// devType 2 has no gray map panel.
			if (GlobalVars.devType == 2) {
				return;
			}
			
			if (ly_graymap.getVisibility() == View.VISIBLE) {
				HideLayout();
				ly_graymap.setVisibility(View.GONE);
				btn_graymap.setBackgroundResource(R.drawable.btn_default_off);
				
			}
			else {
				HideLayout();
				ly_graymap.setVisibility(View.VISIBLE);
				btn_graymap.setBackgroundResource(R.drawable.btn_default);
			}
			break;
			
		case R.id.btn_show_mesure://Drawing Display
			if (ly_mesure.getVisibility() == View.VISIBLE) {
				ly_mesure.setVisibility(View.GONE);
				ly_dummy.setVisibility(View.GONE);
				btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
				HideLayout();
			}
			else {
				HideLayout();

				// PW and M mode show their own measure panels with line drawing switched off. They
				// return early, so the B-mode placement below is not applied.
				if(GlobalVars.isPWmode){

					binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.VISIBLE);
					binding.lyPwmeasureFull.setVisibility(View.VISIBLE);
					binding.lyMmeasureFull.setVisibility(View.GONE);
					binding.lyMesureFull.setVisibility(View.GONE);
					ly_mesure.setVisibility(View.VISIBLE);
					mLineView.setHideTrash(true);
					mLineView.setDraw(false);
					mLineView.invalidate();


					return;
				}else if (GlobalVars.isMmode){

					binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.VISIBLE);
					binding.lyPwmeasureFull.setVisibility(View.GONE);
					binding.lyMmeasureFull.setVisibility(View.VISIBLE);
					binding.lyMesureFull.setVisibility(View.GONE);
					ly_mesure.setVisibility(View.VISIBLE);
					mLineView.setHideTrash(true);
					mLineView.setDraw(false);
					mLineView.invalidate();
					return;
				}else{

					mLineView.setHideTrash(false);
					mLineView.setDraw(true);
					mLineView.invalidate();
				}

				binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.GONE);
				binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.GONE);
				binding.lyMesureFull.setVisibility(View.VISIBLE);
				binding.lyPwmeasureFull.setVisibility(View.GONE);
				binding.lyMmeasureFull.setVisibility(View.GONE);
				ly_mesure_full.setVisibility(View.VISIBLE);
				btn_show_mesure2.setBackgroundResource(R.drawable.btn_cmode_on);
				
				
				
				ly_clear.setVisibility(View.GONE);
				ly_mesure.setVisibility(View.VISIBLE);
				ly_dummy.setVisibility(View.VISIBLE);
				btn_show_mesure.setBackgroundResource(R.drawable.btn_default);
				btn_clear.setBackgroundResource(R.drawable.btn_default_off);
				
				// When density is set, the saved pan and zoom are restored on the measure layer.
				// The posted block applies them again after layout, since the layer's position can
				// change during layout.
				if(GlobalVars.density > 0){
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
						if(GlobalVars.density > 0){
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
			break;
			
		case R.id.btn_live2:
		case R.id.btn_live3:
		case R.id.btn_live:// Frozen/Dead Image Conversion
			mSideRuler.setShow(true);
			// The very first press on a non-client device only starts live mode, backs up the
			// settings and leaves isFirst false. Every later press, or any press on a client,
			// toggles between live and freeze.
			if (!isFirst || GlobalVars.isClient) {
				if (isLive == false) {
					goLive();
					setLive();
					
					break;
				}
				if (isLive) {

					// With Doppler on, the UI thread polls every 50 ms until isFreezeReady is set
					// before freezing, for one second at most.
					if(GlobalVars.dopplerParam.isDoppler) {
						for (int wait = 0; wait < 20 && !GlobalVars.isFreezeReady; wait++)
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}

					goFreeze();
					setFreeze(true);
					break;
				}


			} else {
				isFirst = false;

				btn_live.setBackgroundResource(R.drawable.btn_freeze);
				btn_live3.setBackgroundResource(R.drawable.btn_cmode_on);
				btn_live2.setBackgroundResource(R.drawable.btn_freeze);

				btn_live2.setText(getString(R.string.BTN_FREEZE));
				rewindControl.binding.txtSeek.setVisibility(View.INVISIBLE);
				rewindControl.binding.seekRewind.setVisibility(View.INVISIBLE);
				GlobalVars.isLive = true;
				txt_title.setText(getString(R.string.str_unfreeze));
				goLive();
				GlobalVars.backupVars();
				break;
			}
			
		case R.id.btn_qsetting://Quick Setting
			
			if(!isQSetting){
				
				int[]loc = {0,0};
				btn_qsetting.getLocationOnScreen(loc);				
				int w = ly_qsetting.getWidth();
				int y = btn_qsetting.getWidth();
				int x = getWindow().getDecorView().getWidth();
				int[] loc2 = {0, 0};
				ly_qsetting.getLocationOnScreen(loc2);
				// val1 and val2 are used only in the log line.
				long val1 = x - loc[0];
				int val2 = (int) (x - w + val1 + (int)y/2);
				Log.e("TimeCheck","x:"+getWindow().getDecorView().getWidth()+ " y:"+btn_qsetting.getWidth()+" val2:"+val2);
				// centre the pointer arrow under the quick setting button
				img_dir_top.setX(loc[0] - loc2[0] + (int)y/2-img_dir_top.getWidth()/2);

				
						
				isQSetting = true;
				btn_qsetting.setBackgroundResource(R.drawable.btn02_pressed);
				ly_qsetting.setVisibility(View.VISIBLE);
				// The touch listener consumes every touch on the open panel, so touches do not
				// reach the image underneath.
				ly_qsetting.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
			else{
				isQSetting = false;
				ly_qsetting.setVisibility(View.GONE);
				// devType 3 uses a different idle background for this button.
				if (GlobalVars.devType == 3) {
					btn_qsetting.setBackgroundResource(R.drawable.bg_list);
				}
				else {
					btn_qsetting.setBackgroundResource(R.drawable.btn_default_off);
				}
			}
			break;
			
		// Asks for SIP login details. Confirm stores all five fields as entered, including the
		// port as text, and Cancel changes nothing.
		case R.id.btn_voip:
            aDlgB = new AlertDialog.Builder(ctx);
            blankarea = (LinearLayout) findViewById(R.id.blankarea);
            inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.sip_login, (ViewGroup) findViewById(R.id.dlayout_root));

            final EditText edt_userid = (EditText)view.findViewById(R.id.edt_userid);
            final EditText edt_userpw = (EditText)view.findViewById(R.id.edt_userpw);            
            final EditText edt_server = (EditText)view.findViewById(R.id.edt_server);
            final EditText edt_port = (EditText)view.findViewById(R.id.edt_port);
            final EditText edt_xcap = (EditText)view.findViewById(R.id.edt_xcap);

            aDlgB.setView(view);
            aDlgB.setTitle("Setting SIP Login Info");
            aDlgB.setPositiveButton("Confirm",
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                    	  GlobalVars.userid = edt_userid.getText().toString();
                    	  GlobalVars.userpw = edt_userpw.getText().toString();
                    	  GlobalVars.server = edt_server.getText().toString();
                    	  GlobalVars.port = edt_port.getText().toString();
                    	  GlobalVars.xcap = edt_xcap.getText().toString();
                      }
                  });

            aDlgB.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            AlertDialog aD = aDlgB.create();
            aD.show();

			
			break;
			
		default:
			break;
		}
	}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {

            case R.id.seek_1:
            case R.id.seek_2:
            case R.id.seek_3:
            case R.id.seek_4:
                break;
            case R.id.seek_bright:
            case R.id.seek_contrast:
            case R.id.seek_drange:
                break;


        }
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {

            case R.id.seek_1:
            case R.id.seek_2:
            case R.id.seek_3:
            case R.id.seek_4:
                // The TGC bars send their update only on release, not during the drag.
                controlHander.sendEmptyMessage(8);
                break;
            case R.id.seek_bright:
            case R.id.seek_contrast:
                break;
            case R.id.seek_drange:
                Message message = new Message();
                message.what = 16;
                // The new dynamic range travels in arg1.
                message.arg1 = GlobalVars.dr;
                controlHander.sendMessage(message);
                break;
            case R.id.seek_gain:
                controlHander.sendEmptyMessage(55);
                break;
        }
        // Every release of any seek bar also sends message 3.
        scanHanlder.sendEmptyMessage(3);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.seek_1:
                    GlobalVars.tgc[0] = progress;
                    txt_sec1.setText("" + GlobalVars.tgc[0] + "%");
                    break;
                case R.id.seek_2:
                    GlobalVars.tgc[1] = progress;
                    txt_sec2.setText("" + GlobalVars.tgc[1] + "%");
                    break;
                case R.id.seek_3:
                    GlobalVars.tgc[2] = progress;
                    txt_sec3.setText("" + GlobalVars.tgc[2] + "%");
                    break;
                case R.id.seek_4:
                    GlobalVars.tgc[3] = progress;
                    txt_sec4.setText("" + GlobalVars.tgc[3] + "%");
                    break;
                case R.id.seek_gain:

                    txt_gain.setText("" + (progress) + "%");
                    // Maps 0–100 percent onto 0–255, with the cast truncating: 100 gives 255 and
                    // 50 gives 127.
                    GlobalVars.gain = (int) (progress * 2.55f);
                    break;
                case R.id.seek_bright:
                    if (fromUser) {
                        txt_bright.setText(GlobalVars.SetBright(progress));
                        scanHanlder.sendEmptyMessage(3);
                    }
                    break;
                case R.id.seek_contrast:
                    if (fromUser) {
                        txt_contrast.setText(GlobalVars.SetContrast(progress));
                        scanHanlder.sendEmptyMessage(3);
                    }
                    break;

                case R.id.seek_drange:
                    // Each progress step is 6 dB from a base of 30, so progress 5 gives 60db.
                    int dRange = (30 + (progress * 6));
                    txt_drange.setText(dRange + "db");
                    GlobalVars.dr = dRange;
                    break;
            }

            // Message 3 follows every user change, including bright and contrast, which have
            // already sent it once.
            scanHanlder.sendEmptyMessage(3);
        }
    }

    void fwCopy() {
        AssetManager assets = getAssets();
        String[] assetNames;
        try {
            assetNames = assets.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
            String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FILENOTFOUND);
            Message message = new Message();
            message.what = 44;
            message.obj = errMsg;
            FwUpHandler.sendMessage(message);
            return;
        }
        for (int i = 0; i < assetNames.length; i++) {
            // The asset name is matched ignoring case. Only this archive is copied, and every
            // match overwrites the same target file.
            if (assetNames[i].equalsIgnoreCase("image-M1.00.11-20200409.zip")) {
                try {
                    File fwDir = new File(getFilesDir().getAbsolutePath() + "/fw/");
                    // mkdir creates one level only; it relies on getFilesDir() already existing.
                    if (!fwDir.exists()) {
                        fwDir.mkdir();
                    }
                    InputStream input = assets.open(assetNames[i]);
                    OutputStream output = new FileOutputStream(getFilesDir().getAbsolutePath()
                            + "/fw/image-M1.00.11-20200409.zip");
                    copyFile(input, output);
                    input.close();
                    output.flush();
                    output.close();
                    // Message 0 reports a finished copy. Failures send 44 with the error text in
                    // obj.
                    FwUpHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_COPY);
                    Message message = new Message();
                    message.what = 44;
                    message.obj = errMsg;
                    FwUpHandler.sendMessage(message);
                    Log.e("tag", e.getMessage());
                }
            }
        }
    }

    void ftpUpload(String path) {
        fclient = new FTPClient();
        // Network calls run off the main thread, where Android rejects them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fclient.connect(mSettings.getmControlServerIp(), 21);
                    fclient.login("root", "FTP_PASSWORD");
                    // Binary mode sends the archive bytes without any line-ending conversion.
                    fclient.setType(FTPClient.TYPE_BINARY);
                    fclient.changeDirectory("/tmp/");
                    File fwFile = new File(getFilesDir().getAbsolutePath()
                            + "/fw/image-M1.00.11-20200409.zip");
                    fclient.upload(fwFile, new MyTransferListener());
                } catch (Exception e) {
                    // Connect, login, directory or upload failures all report through message 44.
                    String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP);
                    Message message = new Message();
                    message.what = 44;
                    message.obj = errMsg;
                    FwUpHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setMarkerPosition() {
        // Exactly one marker button is visible, on the side that matches isReverse.
        if (GlobalVars.isReverse) {
            btn_line1_right.setVisibility(View.VISIBLE);

            btn_line1_left.setVisibility(View.INVISIBLE);
        } else


        {
            btn_line1_right.setVisibility(View.INVISIBLE);

            btn_line1_left.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Copies in 1 KiB chunks until end of stream. The caller closes both streams.
     */
    private void copyFile(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    @Override
    public void imagePacketRecievedByte(FrameData data, int len) {
        try {
            try {

                if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null)
                {

                    // The file is also measured from the record thread, which locks the same
                    // object.
                    synchronized (GlobalVars.fileCacheItem) {
                        long fileLength = GlobalVars.fileCacheItem.length();

                        GlobalVars.currRecSize = fileLength;
                        // recordSize is in MiB. The long literal keeps the product from
                        // overflowing int; for example, 100 gives 104857600 bytes.
                        if (fileLength > (GlobalVars.recordSize * 1048576L)) {

                            Log.e("TimeCheck", "RecordStop:" + fileLength + "  >  " + (GlobalVars.recordSize * 1048576L));
                            RecordStop(1);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mScanImageView.renderFrameByte(data, len);
            isFirst = false;
            // While frozen, the ruler follows the focal and depth values carried by the frame.
            if (isFreeze) {

                mSideRuler.setFL(data.fl, data.isMultiFL, data.isMFable);
                mSideRuler.setDp(data.depth);
            }


            // The dialog closes once waitCnt has dropped below 1. Starting at 1, it closes on the
            // second frame. Afterwards waitCnt ends at 0, so a later dialog closes on its first
            // frame.
            if (InitDlg != null && InitDlg.isShowing()) {
                if (waitCnt < 1) {
                    InitDlg.dismiss();
                    InitDlg = null;
                    waitCnt = 1;
                }
                waitCnt--;
            }

            hideWaitWheel();

            // The counter runs 0 to 4, so these messages go out once every five frames.
            if (recvCnt > 3) {
                scanHanlder.sendEmptyMessage(3);
                scanHanlder.sendEmptyMessage(12);

                recvCnt = 0;
            } else {


                recvCnt++;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void StartPWRecordThread() {
        // Any earlier record thread reference is dropped before a new one starts.
        if (pwRecordTh != null) {
            pwRecordTh.interrupt();
            pwRecordTh = null;
        }
        pwRecordTh = new Thread() {
            long beforeTime = 0;

            @Override
            public void run() {
                super.run();
                // The loop runs only while PW or M mode is on, and leaving both modes ends the
                // thread. With nothing to do, it waits 1 ms.
                while (GlobalVars.isPWmode || GlobalVars.isMmode) {
                    FrameData data = arrayDeque.pollFirst();

                    if (data != null && !isMmodeSnap) {

                        // beforeTime marks the start of a window of up to 1000 timestamp units,
                        // and headers store each frame's offset from it. With beforeTime 5000, a
                        // frame at 5800 gets 800. A frame at 6200 starts a new window and gets 0.
                        // A value of 0 means no window yet.
                        if (beforeTime == 0 || data.FrameTimeStamp - beforeTime > 1000)
                            beforeTime = data.FrameTimeStamp;

                        // Current settings are stamped onto the frame so that rewind and recording
                        // show the values in force when it was taken.
                        data.mi = GlobalVars.mi;
                        data.ti = GlobalVars.ti;
                        data.fl = GlobalVars.fl;
                        data.depth = (int) GlobalVars.depth;
                        data.tgc1 = GlobalVars.tgc[0];
                        data.tgc2 = GlobalVars.tgc[1];
                        data.tgc3 = GlobalVars.tgc[2];
                        data.tgc4 = GlobalVars.tgc[3];
                        data.timestamp = data.FrameTimeStamp;
                        data.reverse = GlobalVars.isReverse;
                        data.dr = GlobalVars.dr;
                        data.gain = GlobalVars.gain;


                        // With multi-focus possible, GetFocalMessage gets fl. Otherwise it gets fl
                        // * 2 and the frame is marked single-focus.
                        if (GlobalVars.isMultiFocusAvailable || data.isMFable == 1) {

                            int[] flMsg = (int[]) GlobalVars.GetFocalMessage(GlobalVars.fl).obj;

                            data.fl = flMsg[0];
                            data.fl2 = flMsg[1];

                            if (GlobalVars.isMultiFocusEnable || data.isMultiFL == 1)
                                data.isMultiFL = 1;


                            data.isMFable = 1;
                        } else {
                            int[] flMsg = (int[]) GlobalVars.GetFocalMessage(GlobalVars.fl * 2).obj;
                            data.fl = flMsg[0];
                            data.fl2 = flMsg[1];
                            data.isMultiFL = 0;
                            data.isMFable = 0;
                        }


                        if (GlobalVars.isPWmode) {
                            // Each frame gets its own pwParam from copy() instead of the global
                            // reference.
                            data.pwParam = GlobalVars.pwParam.copy();
                        } else if (GlobalVars.isMmode) {
                            data.pwParam = GlobalVars.pwParam.copy();

                            Log.e("RecordCheck", "GlobalVars.pwParam sweep :" + (int) GlobalVars.pwParam.msweep_speed);
                        }

                        rewindControl.addData(data);

                        // Write the frame to the recording stream
                        if (GlobalVars.isRecording) {
                            try {


                                if (GlobalVars.fOutputStream != null) {
                                    // The lock on the stream keeps each length, header and payload
                                    // group together against other code that locks the same
                                    // stream.
                                    synchronized (GlobalVars.fOutputStream) {
                                        // a failed write drops the partly written frame so the file ends on a whole chunk
                                        long recPos = GlobalVars.fOutputStream.getFilePointer();
                                        try {

                                        // The first chunk written must carry a B-mode image. If
                                        // the frame has none, it borrows one from snapData or from
                                        // the view's current refreshData.
                                        if (isRecordFirst && data.bdata == null) {
                                            if (snapData.bdata != null) {
                                                data.bdata = (byte[]) snapData.bdata.clone();

                                                data.copyBdata(snapData);

                                                Log.e("RecordCheck", "data.bdata :" + data.bdata.length);
                                                Log.e("RecordCheck", "data.fl :" + data.fl);
                                                Log.e("RecordCheck", "data.depth :" + data.depth);
                                            } else {
                                                data.bdata = (byte[]) mScanImageView.refreshData.bdata.clone();
                                            }

                                        }

                                        if (data.bdata != null) {
                                            // Each chunk is the header length from
                                            // intToByteArrayL, then the header, then the payload.
                                            // The last argument to getFrameHeader is 0 here, 2 for
                                            // PW and 3 for M.
                                            byte[] buffer = SnapshotUtils.getFrameHeader(data, (int) (data.FrameTimeStamp - beforeTime), 0);

                                            GlobalVars.fOutputStream.write(com.obbebex.android.hermione.common.GlobalVars.intToByteArrayL(buffer.length));

                                            GlobalVars.fOutputStream.write(buffer);
                                            GlobalVars.fOutputStream.write(data.bdata);
                                            isRecordFirst = false;

                                        }


                                        // PW chunks are skipped until a B-mode chunk has cleared
                                        // isRecordFirst, so a recording never starts with a PW or
                                        // M chunk.
                                        if (data.pwdata != null && !isRecordFirst) {


                                            byte[] buffer = data.getPwdata();
                                            byte[] header = SnapshotUtils.getFrameHeader(data, (int) (data.FrameTimeStamp - beforeTime), 2);

                                            GlobalVars.fOutputStream.write(com.obbebex.android.hermione.common.GlobalVars.intToByteArrayL(header.length));
                                            GlobalVars.fOutputStream.write(header);
                                            GlobalVars.fOutputStream.write(buffer);
                                            GlobalVars.scanHanlder.sendEmptyMessage(16003);

                                            // The sound bytes follow the PW payload directly and
                                            // get no header of their own.
                                            if (data.pwsound != null) {
                                                buffer = data.getPwSounddata();
                                                GlobalVars.fOutputStream.write(buffer);
                                            }
                                        }

                                        if (data.mdata != null && !isRecordFirst) {

                                            byte[] buffer = data.getMdata();

                                            byte[] header = SnapshotUtils.getFrameHeader(data, (int) (data.FrameTimeStamp - beforeTime), 3);

                                            GlobalVars.fOutputStream.write(com.obbebex.android.hermione.common.GlobalVars.intToByteArrayL(header.length));
                                            GlobalVars.fOutputStream.write(header);
                                            GlobalVars.fOutputStream.write(buffer);
                                            GlobalVars.scanHanlder.sendEmptyMessage(16003);

                                            if (data.pwsound != null) {
                                                buffer = data.getPwSounddata();
                                                GlobalVars.fOutputStream.write(buffer);
                                            }

                                        }


                                        } catch (IOException e) {
                                            GlobalVars.fOutputStream.setLength(recPos);
                                            throw e;
                                        }
                                        try {

                                            // The size limit is checked again after every frame is
                                            // written.
                                            if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null)
                                            {

                                                synchronized (GlobalVars.fileCacheItem) {
                                                    long fileLength = GlobalVars.fileCacheItem.length();

                                                    GlobalVars.currRecSize = fileLength;
                                                    if (fileLength > (GlobalVars.recordSize * 1048576L)) {

                                                        Log.e("TimeCheck", "RecordStop:" + fileLength + "  >  " + (GlobalVars.recordSize * 1048576L));
                                                        RecordStop(1);
                                                    }
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any write failure ends the thread, and recording to this stream
                                // stops taking frames.
                                return;
                            }
                        }
                    } else {
                        try {
                            sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        pwRecordTh.start();
    }

    public void sendBWFilterOption() {
        Packet packet = new Packet();
        packet.WriteFilterOption();

        if (GlobalVars.controlSocket != null)
            GlobalVars.controlSocket.SendData(packet.toByte());
    }

    public void sendFilterOnOff() {


        Packet packet = new Packet();
        packet.WriteImageProcessCtrl();

        if (GlobalVars.controlSocket != null)
            GlobalVars.controlSocket.SendData(packet.toByte());
    }

    @Override
    public void pwPacketRecievedByte(FrameData frame, long len) {

        if (GlobalVars.isPWmode && frame.pwdata != null && isLive && !GlobalVars.isMmode) {

            // After a mode change, the next four frames are dropped with the draw queue cleared.
            // The fifth frame goes through and resets rewind.
            if (isPwChange) {
                pwDrawView.isFirst = true;
                skipCnt++;
                if (skipCnt < 5) {
                    synchronized (pwDrawView.arrayDeque) { pwDrawView.arrayDeque.clear(); }
                    return;
                }
                skipCnt = 0;
                isPwChange = false;

                rewindControl.resetRewind();

            }
            if (frame.pwsound != null) {
                // The track is created lazily on the first frame with sound, as stereo float PCM
                // with eight times the minimum buffer.
                if (mAudioTrack == null) {
                    bufferSize = AudioTrack.getMinBufferSize(audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT);

                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT,
                            bufferSize * 8, AudioTrack.MODE_STREAM);
                    mAudioTrack.play();
                }

                // A reported rate of 3000 plays at 6000. Any other rate up to 4000 plays at 4000,
                // and rates above 4000 play as reported. A change rebuilds the whole track with a
                // new buffer.
                if (frame.pwSoundSample == 3000 && audioSample != 6000) {
                    audioSample = 6000;
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                    bufferSize = AudioTrack.getMinBufferSize(audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT);
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT,
                            bufferSize * 8, AudioTrack.MODE_STREAM);
                    mAudioTrack.play();


                } else if (frame.pwSoundSample != 3000 && frame.pwSoundSample <= 4000 && audioSample != 4000) {
                    audioSample = 4000;
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                    bufferSize = AudioTrack.getMinBufferSize(audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT);
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT,
                            bufferSize * 8, AudioTrack.MODE_STREAM);
                    mAudioTrack.play();
                } else if (frame.pwSoundSample != 3000 && frame.pwSoundSample != audioSample) {
                    audioSample = frame.pwSoundSample;
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                    bufferSize = AudioTrack.getMinBufferSize(audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT);
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT,
                            bufferSize * 8, AudioTrack.MODE_STREAM);
                    mAudioTrack.play();
                }

                // pwsound holds little-endian 32-bit floats: the first half is one channel and the
                // second half the other.
                ByteBuffer byteBuf = ByteBuffer.wrap(frame.pwsound);
                byteBuf.order(ByteOrder.LITTLE_ENDIAN);
                FloatBuffer floatBuf = byteBuf.asFloatBuffer();

                float[] floats = new float[floatBuf.capacity()];
                floatBuf.get(floats);


                // Interleave the two channel halves into stereo samples
                float[] abc = floats.clone();
                float[] abd = new float[abc.length];
                int cnt = 0;
                for (int i = 0; i < abd.length; i++) {
                    abd[i] = abc[cnt];
                    abd[i + 1] = abc[(abc.length / 2) + cnt];
                    i++;
                    cnt++;
                }
                // Float writes with WRITE_NON_BLOCKING need API 21. Below that, no sound is
                // written at all.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    mAudioTrack.write(abd, 0, abd.length, android.media.AudioTrack.WRITE_NON_BLOCKING);
            }



            // Each frame goes to pwHandler for drawing and is also queued for the record thread.
            Message message = new Message();
            message.what = 1;
            message.obj = frame;
            pwHandler.sendMessage(message);


            arrayDeque.add(frame);
        } else if (GlobalVars.isMmode && frame.mdata != null && isLive && !GlobalVars.isPWmode) {
            if (isPwChange) {
                mmodeDrawView.isFirst = true;
                skipCnt++;
                if (skipCnt < 5) {
                    synchronized (mmodeDrawView.arrayDeque) { mmodeDrawView.arrayDeque.clear(); }
                    return;
                }
                skipCnt = 0;
                isPwChange = false;
                rewindControl.resetRewind();

            }
            // While an M-mode snapshot is being taken, incoming frames are neither drawn nor
            // queued.
            if (!isMmodeSnap) {


                Message message = new Message();
                message.what = 101;
                message.obj = frame;
                pwHandler.sendMessage(message);
                arrayDeque.add(frame);
            }

        } else if (GlobalVars.isPWmode && frame.pwsound != null) {

        }
    }

    /**
     * Shows the D2D parameter dialog. Apply copies the six fields into GlobalVars and sends them
     * to the native side through setADParams. The on/off button changes GlobalVars.isAnistropic at
     * once and is not part of that call.
     */
    void showAniD2D() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }

        // requestWindowFeature must come before setContentView; Android rejects a feature request
        // once content has been added.
        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_ad2d);
        // Lets touches outside the dialog reach the activity behind it, so the scan view stays
        // usable while the dialog is open.
        adlg.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without dimming, the image behind the dialog stays at full brightness.
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_smiter = (EditText) adlg.findViewById(R.id.d_edt_smiter);
        final EditText edt_dt = (EditText) adlg.findViewById(R.id.d_edt_dt);
        final EditText edt_a1 = (EditText) adlg.findViewById(R.id.d_edt_a1);
        final EditText edt_a2 = (EditText) adlg.findViewById(R.id.d_edt_a2);
        final EditText edt_edgeheight = (EditText) adlg.findViewById(R.id.d_edt_edgeheight);
        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        Button btnapply = (Button) adlg.findViewById(R.id.d_btn_apply);
        Button btncancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        // Fields are filled from GlobalVars, so reopening the dialog shows the last applied
        // values.
        edt_iter.setText(GlobalVars.iter + "");
        edt_smiter.setText(GlobalVars.smiter + "");

        edt_dt.setText(GlobalVars.dt + "");
        edt_a1.setText(GlobalVars.a1 + "");
        edt_a2.setText(GlobalVars.a2 + "");
        edt_edgeheight.setText(GlobalVars.edgeheight + "");

        // Only the "on" look is set here. The "off" look is whatever the layout defines.
        if (GlobalVars.isAnistropic) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText(getString(R.string.txt_on));
        }

        // The flag is flipped as soon as the button is tapped. Neither Apply nor Cancel is needed,
        // and Cancel does not undo it.
        btn_onoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalVars.isAnistropic) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText(getString(R.string.txt_off));
                    GlobalVars.isAnistropic = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText(getString(R.string.txt_on));
                    GlobalVars.isAnistropic = true;
                }
            }
        });

        btnapply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // parseInt and parseFloat throw NumberFormatException on an empty or non-numeric
                // field. Fields parsed before the failing one keep their new values, and
                // setADParams is not reached.
                GlobalVars.iter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.smiter = Integer.parseInt(edt_smiter.getText().toString());

                GlobalVars.edgeheight = Integer.parseInt(edt_edgeheight.getText().toString());
                GlobalVars.dt = Float.parseFloat(edt_dt.getText().toString());
                GlobalVars.a1 = Float.parseFloat(edt_a1.getText().toString());
                GlobalVars.a2 = Float.parseFloat(edt_a2.getText().toString());

                // The native side sees new values only here. Editing a field without pressing
                // Apply changes nothing.
                mScanImageView.jni.setADParams(GlobalVars.iter, GlobalVars.smiter, GlobalVars.dt, GlobalVars.a1,
                        GlobalVars.a2, GlobalVars.edgeheight);
                // Apply leaves the dialog open so values can be tuned repeatedly.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm;
                // The hide call is made for every field, so the keyboard closes whichever field
                // had focus.
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);
                adlg.dismiss();
            }
        });

        // cancel(), Cancel and a touch outside all end in dismiss, so this listener hides the
        // keyboard on every close path.
        adlg.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm;
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);
                adlg.cancel();
            }
        });

        adlg.setCanceledOnTouchOutside(true);
        adlg.show();
    }

    /**
     * Shows the KYU parameter dialog. Unlike the others it keeps the default touch-modal window
     * and sets no cancel-on-touch-outside, so it closes only through Cancel or the back key.
     */
    void showKYUAD() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (adlg != null) {
            adlg.dismiss();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        // Runs on every close path, including the dismiss() call made when another dialog replaces
        // this one.
        adlg.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                adlg.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_kyuad);
        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_depth = (EditText) adlg.findViewById(R.id.d_edt_depth);
        final EditText edt_smiter = (EditText) adlg.findViewById(R.id.d_edt_smiter);
        final EditText edt_param = (EditText) adlg.findViewById(R.id.d_edt_param);
        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        Button btnapply = (Button) adlg.findViewById(R.id.d_btn_apply);
        Button btncancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText(GlobalVars.kyuiter + "");
        edt_smiter.setText(GlobalVars.kyusmiter + "");
        edt_param.setText(GlobalVars.kyuparam + "");
        edt_depth.setText(GlobalVars.kyudepth + "");
        if (GlobalVars.isKYUAD) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText(getString(R.string.txt_on));
        }

        btn_onoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalVars.isKYUAD) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText(getString(R.string.txt_off));
                    GlobalVars.isKYUAD = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText(getString(R.string.txt_on));
                    GlobalVars.isKYUAD = true;
                }
            }
        });

        // Unlike the D2D dialog, the on/off flag goes to native together with the numbers. A
        // toggle alone reaches native only on the next Apply.
        btnapply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same parse rule as above: an empty or non-numeric field throws, and setKYUParams
                // is skipped.
                GlobalVars.kyuiter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.kyusmiter = Integer.parseInt(edt_smiter.getText().toString());
                GlobalVars.kyudepth = Integer.parseInt(edt_depth.getText().toString());
                GlobalVars.kyuparam = Float.parseFloat(edt_param.getText().toString());
                mScanImageView.jni.setKYUParams(GlobalVars.isKYUAD, GlobalVars.kyuiter,
                        GlobalVars.kyusmiter, GlobalVars.kyudepth, GlobalVars.kyuparam);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

        });

        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm;
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_depth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_param.getWindowToken(), 0);

                adlg.dismiss();
            }
        });

        adlg.show();
    }

    /**
     * Shows the bilateral filter dialog. Both the on/off toggle and Apply post message 3 to
     * GlobalVars.scanHanlder, so the handler runs after either change.
     */
    void showBiLateral() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_bil);
        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
        final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
        final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);
        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        Button btnapply = (Button) adlg.findViewById(R.id.d_btn_apply);
        Button btncancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText(GlobalVars.biiter + "");
        edt_fwidth.setText(GlobalVars.bifwidth + "");
        edt_sigdomain.setText(GlobalVars.bisigdomain + "");
        edt_sigrange.setText(GlobalVars.bisigrange + "");
        if (GlobalVars.isBnh) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText(getString(R.string.txt_on));
        }

        btn_onoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalVars.isBnh) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText(getString(R.string.txt_off));
                    GlobalVars.isBnh = false;
                    // Message 3 is posted right after the flag changes, so the handler sees the
                    // new isBnh without Apply.
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText(getString(R.string.txt_on));
                    GlobalVars.isBnh = true;
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }
            }
        });

        btnapply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GlobalVars.biiter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.bifwidth = Integer.parseInt(edt_fwidth.getText().toString());
                GlobalVars.bisigdomain = Float.parseFloat(edt_sigdomain.getText().toString());
                GlobalVars.bisigrange = Float.parseFloat(edt_sigrange.getText().toString());

                mScanImageView.jni.setBIParams(GlobalVars.isBilateral, GlobalVars.biiter, GlobalVars.bifwidth,
                        GlobalVars.bisigdomain, GlobalVars.bisigrange);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // Posted after setBIParams, so the handler runs with the native parameters already
                // updated.
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }

        });

        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm;
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

                adlg.cancel();
            }
        });

        adlg.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm;
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

                adlg.cancel();
            }
        });

        adlg.setCanceledOnTouchOutside(true);
        adlg.show();
    }

    /**
     * Shows the NLM dialog. It reuses the bilateral layout, and Apply only updates GlobalVars and
     * posts message 3. Nothing is passed to jni from here.
     */
    void showNLM() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same layout as the bilateral dialog. The view ids map to NLM values: iter holds nlmH,
        // fwidth holds nlmTw, sigdomain holds nlmSw, and sigrange holds bisigrange.
        adlg.setContentView(R.layout.dlg_bil);
        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
        final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
        final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);
        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        Button btnapply = (Button) adlg.findViewById(R.id.d_btn_apply);
        Button btncancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText(GlobalVars.nlmH + "");
        edt_fwidth.setText(GlobalVars.nlmTw + "");
        edt_sigdomain.setText(GlobalVars.nlmSw + "");
        edt_sigrange.setText(GlobalVars.bisigrange + "");
        if (GlobalVars.isNLM) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText(getString(R.string.txt_on));
        }

        btn_onoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalVars.isNLM) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText(getString(R.string.txt_off));
                    GlobalVars.isNLM = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText(getString(R.string.txt_on));
                    GlobalVars.isNLM = true;
                }
                // Posted after either branch, so every toggle triggers the handler once.
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btnapply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GlobalVars.nlmH = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.nlmTw = Integer.parseInt(edt_fwidth.getText().toString());
                // nlmSw is parsed as an integer, so a decimal entry such as "1.5" throws here and
                // message 3 is not sent.
                GlobalVars.nlmSw = Integer.parseInt(edt_sigdomain.getText().toString());
                GlobalVars.bisigrange = Float.parseFloat(edt_sigrange.getText().toString());
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btncancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm;
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);
                adlg.cancel();
            }
        });

        adlg.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm;
                imm = (InputMethodManager) adlg.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);
                adlg.cancel();
            }
        });

        adlg.setCanceledOnTouchOutside(true);
        adlg.show();
    }

    /**
     * Applies the UI for the current device. Any exception in a step is printed and the remaining
     * steps are skipped, so order matters: filter settings, NLM off, Doppler UI, then fullscreen.
     */
    public void setDevUI() {
        try {
            GlobalVars.setFilterSetting(GlobalVars.filteridx);
            setNLM(false);
            setDopplerUI();

            setFullscreenUI();

            // Other device types start in fullscreen once the layout has settled
            if (GlobalVars.devType != 0) {
                // The delayed runnable runs outside this try block, so an exception thrown in it
                // is not caught by the catch below.
                ly_Content.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (btn_fullscr != null) {
                            // performClick runs the button's own listener, so entering fullscreen
                            // goes through the same path as a user tap. The null check covers a
                            // button that was never assigned.
                            btn_fullscr.performClick();
                        }
                    }
                }, 250);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches the scan controls between usable (alpha 1.0) and locked (alpha 0.4). Buttons hidden
     * as part of the switch mostly use 0.15. It only changes views, so it belongs on the UI
     * thread.
     */
    public void SetEnable(boolean enable){
        if (enable){
            section1.setEnabled(true);
            section2.setEnabled(true);
            section3.setEnabled(true);
            section4.setEnabled(true);
            // Enabled without an alpha change. Only the non-devType-2 path below restores full
            // alpha on these sliders.
            vseek_bar.setEnabled(true);

            tgc1_left.setEnabled(true);
            tgc1_left.setAlpha(1.0f);
            tgc1_right.setEnabled(true);
            tgc1_right.setAlpha(1.0f);
            tgc2_left.setEnabled(true);
            tgc2_left.setAlpha(1.0f);
            tgc2_right.setEnabled(true);
            tgc2_right.setAlpha(1.0f);
            tgc3_left.setEnabled(true);
            tgc3_left.setAlpha(1.0f);
            tgc3_right.setEnabled(true);
            tgc3_right.setAlpha(1.0f);
            tgc4_left.setEnabled(true);
            tgc4_left.setAlpha(1.0f);
            tgc4_right.setEnabled(true);
            tgc4_right.setAlpha(1.0f);

            dr_left.setEnabled(true);
            dr_left.setAlpha(1.0f);
            dr_right.setEnabled(true);
            dr_right.setAlpha(1.0f);

            // For devType 2 only the clear button is hidden. Measurement, record, gain, preset and
            // Doppler controls keep whatever state they already had.
            if (GlobalVars.devType == 2){
                btn_clear.setVisibility(View.GONE);
            }
            else {
                // Measurement and recording alternate. Enabling hides the measurement and clear
                // buttons and shows both record buttons; disabling shows measurement and hides
                // both record buttons.
                btn_show_mesure.setVisibility(View.GONE);
                btn_show_mesure.setEnabled(false);
                btn_show_mesure.setAlpha(0.15f);
                btn_clear.setVisibility(View.GONE);
                btn_clear.setEnabled(false);
                btn_clear.setAlpha(0.15f);
                binding.lyLeftpan.lyButtons.btnRecord.setVisibility(View.VISIBLE);  //녹화 버튼 활성화.
                binding.lyLeftpan.lyButtons.btnRecord.setEnabled(true);
                binding.lyLeftpan.lyButtons.btnRecord.setAlpha(1.0f);
                binding.btnRecord2.setVisibility(View.VISIBLE);
                binding.btnRecord2.setEnabled(true);
                binding.btnRecord2.setAlpha(1.0f);
                btn_preset.setEnabled(true);
                btn_preset.setAlpha(1.0f);

                seek_gain.setEnabled(true);
                gain_left.setEnabled(true);
                gain_right.setEnabled(true);

                // Enabled only when the multi-focus flag is set and the view exists. Otherwise the
                // button keeps its previous state.
                if (GlobalVars.isMultiFocusEnable && btn_multifocus != null) {
                    btn_multifocus.setEnabled(true);
                    btn_multifocus.setAlpha(1.0f);
                }

                rdo_off.setEnabled(true);
                rdo_off.setAlpha(1.0f);
                list_preset.setEnabled(true);
                list_preset.setAlpha(1.0f);
                seek_gain.setEnabled(true);
                seek_gain.setAlpha(1.0f);
                vseek_bar.setEnabled(true);
                vseek_bar.setAlpha(1.0f);
                section1.setEnabled(true);
                section1.setAlpha(1.0f);
                section2.setEnabled(true);
                section2.setAlpha(1.0f);
                section3.setEnabled(true);
                section3.setAlpha(1.0f);
                section4.setEnabled(true);
                section4.setAlpha(1.0f);

                seek_freq.setEnabled(true);
                seek_freq.setAlpha(1.0f);
                seek_fave.setEnabled(true);
                seek_fave.setAlpha(1.0f);
                gain_left.setEnabled(true);
                gain_left.setAlpha(1.0f);
                gain_right.setEnabled(true);
                gain_right.setAlpha(1.0f);

                // Every Doppler-related control follows GlobalVars.isDopplerAvailable. Without it
                // they are disabled and dimmed to 0.4 in the else branch.
                if (GlobalVars.isDopplerAvailable) {
                    if (btn_doppler != null) {
                        btn_doppler.setEnabled(true);
                        btn_doppler.setAlpha(1.0f);
                    }
                    seek_cprf.setEnabled(true);
                    seek_cprf.setAlpha(1.0f);
                    // For any probe type other than 1, the ROI, steering and speed buttons are not
                    // touched here and keep their previous state.
                    if (GlobalVars.probetype == 1) {
                        btn_roilarge.setEnabled(true);
                        btn_roilarge.setAlpha(1.0f);
                        btn_roinorm.setEnabled(true);
                        btn_roinorm.setAlpha(1.0f);
                        btn_stleft.setEnabled(true);
                        btn_stleft.setAlpha(1.0f);
                        btn_stcenter.setEnabled(true);
                        btn_stcenter.setAlpha(1.0f);
                        btn_stright.setEnabled(true);
                        btn_stright.setAlpha(1.0f);

                        binding.lyLeftpan.lyDoppler.btnSlow.setEnabled(true);
                        binding.lyLeftpan.lyDoppler.btnSlow.setAlpha(1.0f);
                        binding.lyLeftpan.lyDoppler.btnMedium.setEnabled(true);
                        binding.lyLeftpan.lyDoppler.btnMedium.setAlpha(1.0f);
                        binding.lyLeftpan.lyDoppler.btnFast.setEnabled(true);
                        binding.lyLeftpan.lyDoppler.btnFast.setAlpha(1.0f);

                        // Runs after the steering and speed buttons are set, and nothing later in
                        // this branch touches them again, so whatever state this call gives them
                        // stays. GlobalVars.depth is cast to int, so a fractional depth is
                        // truncated first: 7.9 becomes 7.
                        CheckDopplerDepth((int)GlobalVars.depth);
                    }
                    seek_cgain.setEnabled(true);
                    seek_cgain.setAlpha(1.0f);
                    seek_cth.setEnabled(true);
                    seek_cth.setAlpha(1.0f);
                    cgain_left.setEnabled(true);
                    cgain_left.setAlpha(1.0f);
                    cgain_right.setEnabled(true);
                    cgain_right.setAlpha(1.0f);
                    cth_left.setEnabled(true);
                    cth_left.setAlpha(1.0f);
                    cth_right.setEnabled(true);
                    cth_right.setAlpha(1.0f);
                    swch_intert.setEnabled(true);
                    swch_intert.setAlpha(1.0f);
                    // The btn_pwst* buttons also depend on probetype 1, but unlike the btn_st*
                    // buttons they are dimmed explicitly for other probe types.
                    if (GlobalVars.probetype == 1) {
                        btn_pwstleft.setEnabled(true);
                        btn_pwstleft.setAlpha(1.0f);
                        btn_pwstcenter.setEnabled(true);
                        btn_pwstcenter.setAlpha(1.0f);
                        btn_pwstright.setEnabled(true);
                        btn_pwstright.setAlpha(1.0f);
                    }else{
                        btn_pwstleft.setEnabled( false );
                        btn_pwstleft.setAlpha(0.4f);
                        btn_pwstcenter.setEnabled( false );
                        btn_pwstcenter.setAlpha(0.4f);
                        btn_pwstright.setEnabled( false );
                        btn_pwstright.setAlpha(0.4f);
                    }
                    seek_pwprf.setEnabled(true);
                    seek_pwprf.setAlpha(1.0f);
                    seek_pwcangle.setEnabled(true);
                    seek_pwcangle.setAlpha(1.0f);
                    seek_pwdr.setEnabled(true);
                    seek_pwdr.setAlpha(1.0f);
                    seek_pwsample.setEnabled(true);
                    seek_pwsample.setAlpha(1.0f);
                    seek_wallfilter.setEnabled(true);
                    seek_wallfilter.setAlpha(1.0f);

                    seek_mgain.setEnabled(true);
                    seek_mgain.setAlpha(1.0f);
                    seek_mrejection.setEnabled(true);
                    seek_mrejection.setAlpha(1.0f);
                }else{

                    seek_cprf.setEnabled(false);
                    seek_cprf.setAlpha(0.4f);

                    btn_roilarge.setEnabled( false );
                    btn_roilarge.setAlpha(0.4f);
                    btn_roinorm.setEnabled( false );
                    btn_roinorm.setAlpha(0.4f);

                    btn_stleft.setEnabled( false );
                    btn_stleft.setAlpha(0.4f);
                    btn_stcenter.setEnabled(false);
                    btn_stcenter.setAlpha(0.4f);
                    btn_stright.setEnabled(false);
                    btn_stright.setAlpha(0.4f);

                    seek_cgain.setEnabled(false);
                    seek_cgain.setAlpha(0.4f);
                    seek_cth.setEnabled(false);
                    seek_cth.setAlpha(0.4f);
                    cgain_left.setEnabled(false);
                    cgain_left.setAlpha(0.4f);
                    cgain_right.setEnabled(false);
                    cgain_right.setAlpha(0.4f);
                    cth_left.setEnabled(false);
                    cth_left.setAlpha(0.4f);
                    cth_right.setEnabled(false);
                    cth_right.setAlpha(0.4f);
                    swch_intert.setEnabled(false);
                    swch_intert.setAlpha(0.4f);

                    binding.lyLeftpan.lyDoppler.btnSlow.setEnabled(false);
                    binding.lyLeftpan.lyDoppler.btnSlow.setAlpha(0.4f);
                    binding.lyLeftpan.lyDoppler.btnMedium.setEnabled(false);
                    binding.lyLeftpan.lyDoppler.btnMedium.setAlpha(0.4f);
                    binding.lyLeftpan.lyDoppler.btnFast.setEnabled(false);
                    binding.lyLeftpan.lyDoppler.btnFast.setAlpha(0.4f);

                    btn_pwstleft.setEnabled( false );
                    btn_pwstleft.setAlpha(0.4f);
                    btn_pwstcenter.setEnabled( false );
                    btn_pwstcenter.setAlpha(0.4f);
                    btn_pwstright.setEnabled( false );
                    btn_pwstright.setAlpha(0.4f);
                    // seek_pwbase, seek_pwsweep, seek_msweep and seek_pwsound are only ever
                    // disabled in this method. The Doppler-available branch above does not
                    // re-enable them.
                    seek_pwbase.setEnabled(false);
                    seek_pwbase.setAlpha(0.4f);
                    seek_pwprf.setEnabled(false);
                    seek_pwprf.setAlpha(0.4f);
                    seek_pwcangle.setEnabled(false);
                    seek_pwcangle.setAlpha(0.4f);
                    seek_pwdr.setEnabled(false);
                    seek_pwdr.setAlpha(0.4f);
                    seek_pwsample.setEnabled(false);
                    seek_pwsample.setAlpha(0.4f);
                    seek_pwsweep.setEnabled(false);
                    seek_pwsweep.setAlpha(0.4f);

                    seek_msweep.setEnabled(false);
                    seek_msweep.setAlpha(0.4f);
                    seek_pwsound.setEnabled(false);
                    seek_pwsound.setAlpha(0.4f);
                    seek_wallfilter.setEnabled(false);
                    seek_wallfilter.setAlpha(0.4f);

                    seek_mgain.setEnabled(false);
                    seek_mgain.setAlpha(0.4f);
                    seek_mrejection.setEnabled(false);
                    seek_mrejection.setAlpha(0.4f);

                }
            }
        }
        else
        {
            // These sliders are disabled for every device type, but they are only dimmed inside
            // the devType check below. For devType 2 they keep their current alpha.
            section1.setEnabled(false);
            section2.setEnabled(false);
            section3.setEnabled(false);
            section4.setEnabled(false);
            vseek_bar.setEnabled(false);

            tgc1_left.setEnabled(false);
            tgc1_left.setAlpha(0.4f);
            tgc1_right.setEnabled(false);
            tgc1_right.setAlpha(0.4f);
            tgc2_left.setEnabled(false);
            tgc2_left.setAlpha(0.4f);
            tgc2_right.setEnabled(false);
            tgc2_right.setAlpha(0.4f);
            tgc3_left.setEnabled(false);
            tgc3_left.setAlpha(0.4f);
            tgc3_right.setEnabled(false);
            tgc3_right.setAlpha(0.4f);
            tgc4_left.setEnabled(false);
            tgc4_left.setAlpha(0.4f);
            tgc4_right.setEnabled(false);
            tgc4_right.setAlpha(0.4f);

            dr_left.setEnabled(false);
            dr_left.setAlpha(0.4f);
            dr_right.setEnabled(false);
            dr_right.setAlpha(0.4f);

            // For devType 2 this whole block is skipped, so disabling only reaches the section
            // sliders, vseek_bar, TGC and dynamic range controls above.
            if (GlobalVars.devType != 2) {
                btn_show_mesure.setVisibility(View.VISIBLE);
                btn_show_mesure.setEnabled(true);
                btn_show_mesure.setAlpha(1.0f);
                // Enabled at full alpha but GONE, so it takes no space and gets no clicks until
                // something else makes it visible.
                btn_clear.setVisibility(View.GONE); //버튼 나타나지 않음.
                btn_clear.setEnabled(true);
                btn_clear.setAlpha(1.0f);
                binding.lyLeftpan.lyButtons.btnRecord.setVisibility(View.GONE);  //녹화 버튼 활성화 하지않음.
                binding.lyLeftpan.lyButtons.btnRecord.setEnabled(false);
                binding.lyLeftpan.lyButtons.btnRecord.setAlpha(0.15f);
                binding.btnRecord2.setVisibility(View.GONE);
                binding.btnRecord2.setEnabled(false);
                binding.btnRecord2.setAlpha(0.15f);
                // The preset button stays enabled at full alpha in both states.
                btn_preset.setEnabled(true);
                btn_preset.setAlpha(1.0f);

                seek_gain.setEnabled(false);
                gain_left.setEnabled(false);
                gain_right.setEnabled(false);

                btn_linedensity.setEnabled(false);
                btn_linedensity.setAlpha(0.4f);

                btn_multifocus.setEnabled(false);
                btn_multifocus.setAlpha(0.4f);
                rdo_off.setEnabled(false);
                rdo_off.setAlpha(0.4f);
                seek_gain.setEnabled(false);
                seek_gain.setAlpha(0.4f);

                vseek_bar.setEnabled(false);
                vseek_bar.setAlpha(0.4f);

                section1.setEnabled(false);
                section1.setAlpha(0.4f);
                section2.setEnabled(false);
                section2.setAlpha(0.4f);
                section3.setEnabled(false);
                section3.setAlpha(0.4f);
                section4.setEnabled(false);
                section4.setAlpha(0.4f);

                seek_freq.setEnabled(false);
                seek_freq.setAlpha(0.4f);
                seek_fave.setEnabled(false);
                seek_fave.setAlpha(0.4f);

                gain_left.setEnabled(false);
                gain_left.setAlpha(0.4f);

                gain_right.setEnabled(false);
                gain_right.setAlpha(0.4f);

                seek_cprf.setEnabled(false);
                seek_cprf.setAlpha(0.4f);

                btn_roilarge.setEnabled( false );
                btn_roilarge.setAlpha(0.4f);
                btn_roinorm.setEnabled( false );
                btn_roinorm.setAlpha(0.4f);

                btn_stleft.setEnabled( false );
                btn_stleft.setAlpha(0.4f);
                btn_stcenter.setEnabled(false);
                btn_stcenter.setAlpha(0.4f);
                btn_stright.setEnabled(false);
                btn_stright.setAlpha(0.4f);

                seek_cgain.setEnabled(false);
                seek_cgain.setAlpha(0.4f);
                seek_cth.setEnabled(false);
                seek_cth.setAlpha(0.4f);
                cgain_left.setEnabled(false);
                cgain_left.setAlpha(0.4f);
                cgain_right.setEnabled(false);
                cgain_right.setAlpha(0.4f);
                cth_left.setEnabled(false);
                cth_left.setAlpha(0.4f);
                cth_right.setEnabled(false);
                cth_right.setAlpha(0.4f);
                swch_intert.setEnabled(false);
                swch_intert.setAlpha(0.4f);

                binding.lyLeftpan.lyDoppler.btnSlow.setEnabled(false);
                binding.lyLeftpan.lyDoppler.btnSlow.setAlpha(0.4f);
                binding.lyLeftpan.lyDoppler.btnMedium.setEnabled(false);
                binding.lyLeftpan.lyDoppler.btnMedium.setAlpha(0.4f);
                binding.lyLeftpan.lyDoppler.btnFast.setEnabled(false);
                binding.lyLeftpan.lyDoppler.btnFast.setAlpha(0.4f);

                btn_pwstleft.setEnabled( false );
                btn_pwstleft.setAlpha(0.4f);
                btn_pwstcenter.setEnabled( false );
                btn_pwstcenter.setAlpha(0.4f);
                btn_pwstright.setEnabled( false );
                btn_pwstright.setAlpha(0.4f);

                seek_pwprf.setEnabled(false);
                seek_pwprf.setAlpha(0.4f);
                seek_pwcangle.setEnabled(false);
                seek_pwcangle.setAlpha(0.4f);
                seek_pwdr.setEnabled(false);
                seek_pwdr.setAlpha(0.4f);
                seek_pwsample.setEnabled(false);
                seek_pwsample.setAlpha(0.4f);

                seek_wallfilter.setEnabled(false);
                seek_wallfilter.setAlpha(0.4f);

                seek_mgain.setEnabled(false);
                seek_mgain.setAlpha(0.4f);
                seek_mrejection.setEnabled(false);
                seek_mrejection.setAlpha(0.4f);
            }

        }
    }

    /**
     * Closes the open panels and resets their toggle buttons to the off drawable. For devType 2
     * that means the measurement, TGC, gain, dynamic range and clear layouts; otherwise the
     * measurement, fetal, volume, PW/M measurement and more panels.
     */
    public void HideLayout() {
        if (GlobalVars.devType == 2) {
            // runOnUiThread runs this at once when already on the UI thread. Otherwise it is
            // queued and repeats the same hides after the direct calls below.
            runOnUiThread(new Runnable() {
                public void run() {
                    ly_mesure.setVisibility(View.GONE);
                    ly_tgc.setVisibility(View.GONE);
                    ly_gain.setVisibility(View.GONE);
                    ly_drange.setVisibility(View.GONE);
                    ly_clear.setVisibility(View.GONE);
                }
            });

            ly_mesure.setVisibility(View.GONE);
            ly_tgc.setVisibility(View.GONE);
            ly_gain.setVisibility(View.GONE);
            ly_drange.setVisibility(View.GONE);

            ly_clear.setVisibility(View.GONE);
        }
        else{
            runOnUiThread(new Runnable() {
                public void run() {
                    ly_mesure.setVisibility(View.GONE);
                    ly_clear.setVisibility(View.GONE);
                    ly_dummy.setVisibility(View.GONE);
                    ly_fetal.setVisibility(View.GONE);

                    // ly_mesure_full and btn_show_mesure2 can be null, so both are checked here
                    // and again after the Runnable.
                    if (ly_mesure_full != null) {
                        ly_mesure_full.setVisibility(View.GONE);
                    }
                    if (btn_show_mesure2 != null) {
                        btn_show_mesure2.setBackgroundResource(R.drawable.btn_cmode_off);
                    }
                }
            });
            ly_fetal.setVisibility(View.GONE);
            ly_mesure.setVisibility( View.GONE );
            ly_clear.setVisibility(View.GONE);
            ly_dummy.setVisibility(View.GONE);
            binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
            binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);
            btn_show_fetal.setBackgroundResource( R.drawable.btn_default_off );
            binding.lyFetalButtons.setVisibility(View.GONE);
            binding.lyVolumeButtons.setVisibility(View.GONE);

            binding.lyFetalButtons.setVisibility(View.GONE);
            binding.lyVolumeButtons.setVisibility(View.GONE);
            binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.GONE);   //PW 측정 펼쳐진 메뉴 Hide
            binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.GONE);    //M 측정 펼쳐진 메뉴 Hide
            binding.lyPwmeasureFull.setVisibility(View.GONE);
            binding.lyMmeasureFull.setVisibility(View.GONE);
            if (ly_mesure_full != null) {
                ly_mesure_full.setVisibility(View.GONE);
            }
            if (btn_show_mesure2 != null) {
                btn_show_mesure2.setBackgroundResource(R.drawable.btn_cmode_off);
            }

            btn_clear.setBackgroundResource(R.drawable.btn_default_off);
            btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
            btn_preset.setBackgroundResource(R.drawable.btn_default_off);

            // The slide-out animation is started only when the more panel is on screen, so a panel
            // that is already hidden is not animated. The panel is set GONE right after the
            // animation starts.
            if (ly_morepan.isShown()) {
                ly_morepancontent.startAnimation(aniout);
                ly_morepan.setVisibility(View.GONE);
            }
        }
    }
	
	/**
	 * Shows the panels for one menu tab. The selected tab's button gets its "_off" drawable and
	 * the rest get the normal one; idx 0 selects no tab and leaves every panel gone. Any idx
	 * outside 0 to 6 only runs HideLayout.
	 */
	public void resetMenu(int idx)
	{
		HideLayout();
		
		switch(idx)
		{
		case 0:

			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			break;
		case 1:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left_off);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.VISIBLE);
			ly_gain.setVisibility(View.VISIBLE);
			ly_drange.setVisibility(View.VISIBLE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			break;
		case 2:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab_off);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.VISIBLE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			break;
		case 3:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab_off);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.VISIBLE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			break;
		case 4:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right_off);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.VISIBLE);
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			
			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.GONE);
			break;
		case 5:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			btn_pwly.setBackgroundResource(R.drawable.btn_tab_off);
			btn_mly.setBackgroundResource(R.drawable.btn_tab);
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			ly_pwdoppler.setVisibility(View.VISIBLE);
			ly_mmode.setVisibility(View.GONE);
			
			// The pulsed-wave measure panel is shown here but never hidden again in this method,
			// so it stays visible after leaving tab 5.
			binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.VISIBLE);
			break;
		case 6:
			btn_control.setBackgroundResource(R.drawable.btn_tab_left);
			btn_adjust.setBackgroundResource(R.drawable.btn_tab);
			btn_more.setBackgroundResource(R.drawable.btn_tab);
			btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
			
			ly_bright.setVisibility(View.GONE);
			ly_tgc.setVisibility(View.GONE);
			ly_gain.setVisibility(View.GONE);
			ly_drange.setVisibility(View.GONE);
			ly_more.setVisibility(View.GONE);
			ly_doppler.setVisibility(View.GONE);
			
			btn_pwly.setBackgroundResource(R.drawable.btn_tab);
			btn_mly.setBackgroundResource(R.drawable.btn_tab_off);

			ly_pwdoppler.setVisibility(View.GONE);
			ly_mmode.setVisibility(View.VISIBLE);
			// As with tab 5, the M-mode measure panel is only ever made visible here.
			binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.VISIBLE);
		default:
			break;
		}

	}
	
	
	public void SetPresetUIspin()
	{
		list_preset = (ListView) findViewById(R.id.list_preset);

		Log.e("TimeCheck", "LastPreset:" + GlobalVars.lastPreset);
		
		// The 13 placeholder presets are built only on the first call; later calls keep the list
		// already in GlobalVars, with any saved or added entries. ctx must be set before this
		// runs, because each UserPreset is given it.
		if(GlobalVars.arrPreset == null)
		{
	        
			GlobalVars.arrPreset = new ArrayList<UserPreset>();
			
			GlobalVars.arrPreset.clear();
			
			for(int i = 0; i < 13; i++)
				GlobalVars.arrPreset.add(new UserPreset(i, "ADD", GlobalVars.probetype, ctx, 0));
		}
		
		mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
	    list_preset.setAdapter(mPresetAdapter);
	    mPresetAdapter.notifyDataSetChanged();
	    list_preset.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	    	@Override   
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	    	{
	    		if(GlobalVars.isDopplerAvailable) DopplerClose();
	    		
	    		// setSelection returns the index to read from GlobalVars.arrPreset; the clicked
	    		// position is not used directly.
	    		int idx = mPresetAdapter.setSelection(position);
	        	
	        	UserPreset preset_it = GlobalVars.arrPreset.get(idx);
	        	
	        	// The preset data is loaded before the post below, so ChangeUIbyPreset sees the
	        	// new values when the posted task runs.
	        	preset_it.LoadData();
	        
	        	// Posting to the list's queue runs the UI update after this click has been
	        	// handled, not inside it.
	        	list_preset.post(new Runnable()
	        	{
	    			  @Override
	    			  public void run() 
	    			  {
	    				  ChangeUIbyPreset();
	    				  ChangeUIbyPreset();
	    				  
	    				  // Doppler is checked again here as well as before loading, once the UI
	    				  // has changed.
	    				  if(GlobalVars.isDopplerAvailable) DopplerClose();
	    				  
	    				  GlobalVars.lastPreset = GlobalVars.arrPreset.get(idx).Id;
	    		    	  GlobalVars.lastPresetName = GlobalVars.arrPreset.get(idx).getPresetName();

	    		    	  // Choosing a preset while not live switches back to live: goLive first,
	    		    	  // then setLive.
	    		    	  if(!isLive) 
	    		    	  {
	    		    		  goLive();
	    		    		  
	    		    		  setLive();
	    		    	  }
	    		    	  
	    				  
	    				  ly_morepancontent.startAnimation(aniout);
	    	        	  ly_morepan.setVisibility(View.GONE);
	    				  
	    			  }
	    		});

	      }});

	    ly_bright = (LinearLayout)findViewById(R.id.ly_bright);
		ly_bright.setVisibility(View.GONE);
		ly_tgc = (LinearLayout)findViewById(R.id.ly_tgc);
		ly_tgc.setVisibility(View.GONE);
		ly_gain = (LinearLayout)findViewById(R.id.ly_gain);
		ly_gain.setVisibility(View.GONE);
		ly_drange = (LinearLayout)findViewById(R.id.ly_dr);
		ly_drange.setVisibility(View.GONE);
		ly_more = (LinearLayout)findViewById(R.id.ly_more);
		ly_more.setVisibility(View.GONE);
		
		binding.lyLeftpan.lyTgc.lyAutogain.setVisibility(View.VISIBLE);
		binding.lyLeftpan.lyTgc.btnAutogain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// auto gain: fixed gain and TGC values per probe type
				switch(GlobalVars.probetype)
				{
				case 0:
					GlobalVars.gain = 127;
					
					GlobalVars.tgc[0] = 52;
					GlobalVars.tgc[1] = 56;
					GlobalVars.tgc[2] = 56;
					GlobalVars.tgc[3] = 58; 	  
					break;
				case 1:
					GlobalVars.gain = 150;
				
					GlobalVars.tgc[0] = 47;
					GlobalVars.tgc[1] = 48;
					GlobalVars.tgc[2] = 48;
					GlobalVars.tgc[3] = 48; 	  
					break;
				default:
					break;
				}
				
				ChangeUIbyPreset();
			
				// The message is sent after the global values are set, so the handler sees the new
				// gain and TGC.
				controlHander.sendEmptyMessage(20);
			}
		});
		
		btn_adjust = (Button)findViewById(R.id.btn_adjust);
		btn_control = (Button)findViewById(R.id.btn_control);
		btn_more = (Button)findViewById(R.id.btn_more);
		
		btn_doppler2 = (Button)findViewById(R.id.btn_doppler2);
		btn_doppler2.setVisibility(View.VISIBLE);
		
		btn_control.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				// Clicking the tab that is already open closes it, because menu 0 hides every
				// panel; otherwise this tab opens. The other tab buttons follow the same toggle.
				if(menuIdx == 1) menuIdx = 0;
				else menuIdx = 1;
				
				lastMenuIdx = menuIdx;
				
				resetMenu(menuIdx);
			}
		});
		
		btn_adjust.setOnClickListener(new View.OnClickListener() //adjust
		{
			public void onClick(View view) 
			{
				if(menuIdx == 2) menuIdx = 0;
				else menuIdx = 2;
				
				lastMenuIdx = menuIdx;
				
				resetMenu(menuIdx);
			}
		});
		
		btn_more.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				if(menuIdx == 3) menuIdx = 0;
				else menuIdx = 3;
				lastMenuIdx = menuIdx;
				resetMenu(menuIdx);
			}
		});
		
		btn_doppler2.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				if(menuIdx == 4) menuIdx = 0;
				else menuIdx = 4;
				
				resetMenu(menuIdx);
			}
		});
		

		// menuIdx starts at 1, so the screen opens on the control tab.
		resetMenu(menuIdx);
		
		///////////preset Save/////////////////
		
		btn_save_preset = (Button)findViewById(R.id.btn_save_preset);
		btn_save_preset.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Any save dialog still open is cancelled first, so only one is shown; adlg always
				// holds the latest one.
				if(adlg != null)
				{
				    adlg.cancel();
				    adlg = null;
				} 
				adlg = new Dialog(ctx);
				    
				adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				adlg.setContentView(R.layout.dlg_savepreset);
				
				Button b1 = (Button) adlg.findViewById(R.id.d_btn_user1);
				Button b2 = (Button) adlg.findViewById(R.id.d_btn_user2);
				Button b3 = (Button) adlg.findViewById(R.id.d_btn_default);
				Button b4 = (Button) adlg.findViewById(R.id.d_btn_delete);
				Button b5 = (Button) adlg.findViewById(R.id.d_btn_cancel);
				
				
				b1.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						AddNewPreset();
					}
				});
				
				b2.setOnClickListener(new View.OnClickListener()
				{
			
					public void onClick(View view)
					{
						// Overwrites the selected preset under its current name and marks it
						// modified.
						int idx = mPresetAdapter.getSelection();
						
						UserPreset saveit = GlobalVars.arrPreset.get(idx);
						saveit.SaveData(saveit.name);
						
						saveit.modifyed = 1;
						
						GlobalVars.arrPreset.set(idx, saveit);
						
						GlobalVars.lastPresetName = saveit.getPresetName();
						
						// A fresh adapter is built instead of refreshing the old one, so the
						// selection is lost and must be set again by ID below.
						mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
						
					    list_preset.setAdapter(mPresetAdapter);
					    mPresetAdapter.notifyDataSetChanged();
					   
					    mPresetAdapter.setSelectionByID(saveit.getId());
					    
					    list_preset.smoothScrollToPosition(idx);
					    Toast.makeText(ctx, String.format(getString(R.string.str_saved),saveit.name), Toast.LENGTH_SHORT).show();
					    adlg.cancel();
					}
				});
				
				mPresetAdapter.getSelection();
				
				// The default and delete buttons are hidden, but their listeners are still
				// attached below.
				b3.setVisibility(View.GONE);
				b4.setVisibility(View.GONE);
				
				
				b4.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						int idx = mPresetAdapter.getSelection();
						
						UserPreset saveit = GlobalVars.arrPreset.get(idx);
						
						// Removing by index shifts every later preset up one place. lastPreset
						// then falls back to the default for the current probe type.
						GlobalVars.arrPreset.remove(idx);
						
						mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
					    list_preset.setAdapter(mPresetAdapter);
					    mPresetAdapter.notifyDataSetChanged();
					    
					    GlobalVars.lastPreset = GlobalVars.getDefaultPresetId(GlobalVars.probetype);
					    
					    Toast.makeText(ctx, String.format(getString(R.string.str_deleted),saveit.name), Toast.LENGTH_SHORT).show();
					    adlg.cancel();
					}
				});
				
				b3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view) 
					{
						int idx = mPresetAdapter.getSelection();
						
						UserPreset saveit = GlobalVars.arrPreset.get(idx);
						// Resets the selected preset in place, then reloads it and applies it
						// exactly as a list click does.
						saveit.resetDefault(saveit.Id, ctx);
						
						GlobalVars.arrPreset.set(idx, saveit);
						
						mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
					    list_preset.setAdapter(mPresetAdapter);
					    mPresetAdapter.notifyDataSetChanged();
					    
					    mPresetAdapter.setSelectionByID(saveit.getId());
					    list_preset.smoothScrollToPosition(idx);
					    
					    if(GlobalVars.isDopplerAvailable) DopplerClose();
			        	
			        	saveit.LoadData();
			        	
			        	ChangeUIbyPreset();
					    
					    if(GlobalVars.isDopplerAvailable) DopplerClose();
			        	
			        	GlobalVars.lastPreset = saveit.Id;
			    		GlobalVars.lastPresetName = saveit.getPresetName();
			    		
			    		if(!isLive) 
			    		{
			    		  goLive();
			    		  
			    		  setLive();
			    		}
			    		
			    		ly_morepancontent.startAnimation(aniout);
			        	ly_morepan.setVisibility(View.GONE);
					    
					    Toast.makeText(ctx, String.format(getString(R.string.str_restored),saveit.name), Toast.LENGTH_SHORT).show();
					    adlg.cancel();
					}
				});
				    
				b5.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
					   adlg.cancel();
					}
				});
				 
				 adlg.setCanceledOnTouchOutside(true);
				 adlg.show();
			}
		});
		
	}//end of spinner
	
	
	/**
	 * Asks for a name and appends a new user preset. The OK handler also cancels adlg, the save
	 * dialog this was opened from, so adlg must be set when this is called; the save dialog's
	 * first button is the only caller here.
	 */
	public void AddNewPreset()
	{
		try
		{
			final Dialog dlg = new Dialog(ctx);
		
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.dlg_editcancel);
			
			final InputMethodManager mImm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			TextView txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
			txt_title.setText(getString(R.string.str_presetname));
			
			final EditText edt_name = (EditText) dlg.findViewById(R.id.d_edt_content);

			Button btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
			
			btn_ok.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					UserPreset preset_it = new UserPreset(1);
					
					String res = edt_name.getText().toString();
					// An empty name becomes the default user preset name; names of one or more
					// characters are kept as typed.
					if(res.length() < 1) res = getString(R.string.str_userpreset); 
					
					preset_it.SaveData(""+res);
					
					// The ID is one more than the largest ID now in the list, so it clashes with
					// no current preset. For example, with IDs 0 to 12 the new one gets 13.
					preset_it.Id = GlobalVars.getMaxPresetID()+1;
					
					preset_it.drawbleID = R.drawable.img_settings;
					
					preset_it.PresetType = 1;
					
					GlobalVars.arrPreset.add(preset_it);
					
					mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
				    list_preset.setAdapter(mPresetAdapter);
				    mPresetAdapter.notifyDataSetChanged();
				   
				    mPresetAdapter.setSelectionByID(preset_it.Id);
				    
				    GlobalVars.lastPreset = preset_it.Id;
				    GlobalVars.lastPresetName = preset_it.getPresetName();
				    
				    // The new preset's position is looked up by ID after it is added, because the
				    // list has just grown.
				    list_preset.smoothScrollToPosition(GlobalVars.getPresetIdxByID(GlobalVars.lastPreset));
						
					// The keyboard is hidden before the dialog is dismissed, while the edit field
					// still has its window token.
					mImm.hideSoftInputFromWindow(edt_name.getWindowToken(), 0);
					dlg.dismiss();

				    Toast.makeText(ctx, String.format(getString(R.string.str_saved),res), Toast.LENGTH_SHORT).show();
				    
				    adlg.cancel();
				}
			});
			
			Button btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					mImm.hideSoftInputFromWindow(edt_name.getWindowToken(), 0);
					dlg.dismiss();
				}
			});
			
			
			// Any exception while building the dialog is only printed, and no dialog is shown.
			dlg.show();
		} catch(Exception e) { e.printStackTrace(); }
		
    }//end of AddNewPreset

	/**
	 * Marks one of three page dots; page 0 to 2 highlights dot 1 to 3. Any other page leaves the
	 * images as they were.
	 */
	void setImagePage(int page)
	{
		// Each image view is looked up only once and then kept in its field.
		if(img_p1 == null) img_p1 = (ImageView) findViewById(R.id.img_page1);
		if(img_p2 == null) img_p2 = (ImageView) findViewById(R.id.img_page2);
		if(img_p3 == null) img_p3 = (ImageView) findViewById(R.id.img_page3);
		
		switch(page)
		{
		case 0:
			img_p1.setImageResource(R.drawable.btn_check0_tch);
			img_p2.setImageResource(R.drawable.btn_check0_nor);
			img_p3.setImageResource(R.drawable.btn_check0_nor);
			break;
		case 1:
			img_p1.setImageResource(R.drawable.btn_check0_nor);
			img_p2.setImageResource(R.drawable.btn_check0_tch);
			img_p3.setImageResource(R.drawable.btn_check0_nor);
			break;
		case 2:
			img_p1.setImageResource(R.drawable.btn_check0_nor);
			img_p2.setImageResource(R.drawable.btn_check0_nor);
			img_p3.setImageResource(R.drawable.btn_check0_tch);
			break;
		}
	}

    /**
     * Looks up every tuning control, loads its state from GlobalVars and binds it back to
     * GlobalVars. After that, each change posts message 3 to scanHanlder and refreshes
     * mScanImageView. The method ends by applying the preset for the current filteridx.
     */
    public void setNLM(final boolean isNLM){

        // Only ly_filter is null-checked; every other id looked up in this method must exist in
        // the current layout.
        ly_filter = (LinearLayout) findViewById(R.id.ly_filter);
        if(isNLM){
            // The filter panel is shown only when isNLM is true and devType is not 2. With devType
            // 2 its current visibility is left as it is. When isNLM is false it is always hidden.
            if(ly_filter != null && GlobalVars.devType != 2){
                ly_filter.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(ly_filter != null){
                ly_filter.setVisibility(View.GONE);
            }
        }

        btn_screc = (ToggleButton) findViewById(R.id.btn_screc);
        btn_screc.setVisibility(View.GONE);

        btn_screc.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });

        chk_nlm = (CheckBox) findViewById(R.id.chk_nlm);
        chk_nlm2 = (CheckBox) findViewById(R.id.chk_nlm2);
        chk_prebnw = (CheckBox) findViewById(R.id.chk_prebnw);
        chk_postbnw = (CheckBox) findViewById(R.id.chk_postbnw);
        chk_lap1024 = (CheckBox) findViewById(R.id.chk_lap1024);
        chk_scaled1024 = (CheckBox) findViewById(R.id.chk_scaled1024);
        chk_1024 = (CheckBox) findViewById(R.id.chk_1024);
        chk_is512 = (CheckBox)findViewById(R.id.chk_is512);
        chk_is256 = (CheckBox)findViewById(R.id.chk_is256);
        chk_same = (CheckBox)findViewById(R.id.chk_same);
        chk_isPreFilter = (CheckBox)findViewById(R.id.chk_isPreFilter);

        // Checked states are copied from GlobalVars before the listener is attached, so this
        // start-up sync does not write back to GlobalVars, post message 3 or refresh the scan
        // view.
        chk_is512.setChecked(GlobalVars.is512);
        chk_is256.setChecked(GlobalVars.is256);
        chk_same.setChecked(GlobalVars.isSame);

        chk_nlm.setChecked(GlobalVars.isNLM);
        chk_nlm2.setChecked(GlobalVars.isNLM2);
        chk_prebnw.setChecked(GlobalVars.prebnw);
        chk_postbnw.setChecked(GlobalVars.isBnh);
        chk_lap1024.setChecked(GlobalVars.lap1024);
        chk_scaled1024.setChecked(GlobalVars.scaled1024);
        chk_1024.setChecked(GlobalVars.chk_1024);
        chk_isPreFilter.setChecked(GlobalVars.isPreFilter);

        // One listener serves all checkboxes and dispatches on the view id. A new checkbox needs
        // both a case here and a setOnCheckedChangeListener call below.
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                switch(buttonView.getId()){
                    case R.id.chk_nlm:
                        GlobalVars.isNLM = isChecked;
                        break;
                    case R.id.chk_nlm2:
                        GlobalVars.isNLM2 = isChecked;
                        break;
                    case R.id.chk_prebnw:
                        GlobalVars.prebnw = isChecked;
                        break;
                    // The post-bnw box is stored in GlobalVars.isBnh, not a field named after the
                    // box.
                    case R.id.chk_postbnw:
                        GlobalVars.isBnh = isChecked;
                        break;
                    case R.id.chk_lap1024:
                        GlobalVars.lap1024 = isChecked;
                        break;
                    case R.id.chk_scaled1024:
                        GlobalVars.scaled1024 = isChecked;
                        break;
                    case R.id.chk_1024:
                        GlobalVars.chk_1024 = isChecked;
                        break;
                    case R.id.chk_isPreFilter:
                        GlobalVars.isPreFilter = isChecked;
                        break;
                    // Changing the 512 or 256 flag calls setFilterParams again, without reloading
                    // the preset.
                    case R.id.chk_is512:
                        GlobalVars.is512 = isChecked;
                        Log.e("TimeCheck", " is512 : " + GlobalVars.is512);
                        setFilterParams();
                        break;
                    case R.id.chk_is256:
                        GlobalVars.is256 = isChecked;
                        Log.e("TimeCheck", " is256 : " + GlobalVars.is256);
                        setFilterParams();
                        break;
                    case R.id.chk_same:
                        GlobalVars.isSame = isChecked;
                        Log.e("TimeCheck", " isSame : " + GlobalVars.isSame);
                        // This re-applies the preset for the current filteridx with the new isSame
                        // value before setFilterParams runs, the same order the radio handlers
                        // use. The is512 and is256 cases skip this step.
                        GlobalVars.setFilterSetting(GlobalVars.filteridx);
                        setFilterParams();
                        break;
                    default:
                        break;
                }
                // This is posted for every checkbox, including ids the switch does not match, so
                // any toggle sends message 3 to scanHanlder.
                scanHanlder.sendEmptyMessage(3);

                // An exception from refresh is printed and swallowed, so the GlobalVars update and
                // message 3 above still stand and the checkbox keeps its new state.
                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        };

        chk_nlm.setOnCheckedChangeListener(checkedListener);
        chk_nlm2.setOnCheckedChangeListener(checkedListener);
        chk_prebnw.setOnCheckedChangeListener(checkedListener);
        chk_postbnw.setOnCheckedChangeListener(checkedListener);
        chk_lap1024.setOnCheckedChangeListener(checkedListener);
        chk_scaled1024.setOnCheckedChangeListener(checkedListener);
        chk_1024.setOnCheckedChangeListener(checkedListener);
        chk_is512.setOnCheckedChangeListener(checkedListener);
        chk_is256.setOnCheckedChangeListener(checkedListener);
        chk_same.setOnCheckedChangeListener(checkedListener);
        chk_isPreFilter.setOnCheckedChangeListener(checkedListener);


        txt_proctime = (TextView)findViewById(R.id.txt_proctime);
        txt_py1_h = (TextView)findViewById(R.id.txt_py1_h);
        txt_py1_tw = (TextView)findViewById(R.id.txt_py1_tw);
        txt_py1_sw = (TextView)findViewById(R.id.txt_py1_sw);
        txt_py1_g = (TextView)findViewById(R.id.txt_py1_g);
        txt_py1_w = (TextView)findViewById(R.id.txt_py1_w);
        txt_py2_h = (TextView)findViewById(R.id.txt_py2_h);
        txt_py2_tw = (TextView)findViewById(R.id.txt_py2_tw);
        txt_py2_sw = (TextView)findViewById(R.id.txt_py2_sw);
        txt_py2_g = (TextView)findViewById(R.id.txt_py2_g);
        txt_py2_w = (TextView)findViewById(R.id.txt_py2_w);
        txt_py3_h = (TextView)findViewById(R.id.txt_py3_h);
        txt_py3_tw = (TextView)findViewById(R.id.txt_py3_tw);
        txt_py3_sw = (TextView)findViewById(R.id.txt_py3_sw);
        txt_py3_g = (TextView)findViewById(R.id.txt_py3_g);
        txt_py3_w = (TextView)findViewById(R.id.txt_py3_w);

        txt_lap1024 = (TextView)findViewById(R.id.txt_lap1024);
        txt_fav = (TextView)findViewById(R.id.txt_fav);
        txt_bnw = (TextView)findViewById(R.id.txt_bnw);

        seek_py1_h = (SeekBar)findViewById(R.id.seek_py1_h);
        seek_py1_tw = (SeekBar)findViewById(R.id.seek_py1_tw);
        seek_py1_sw = (SeekBar)findViewById(R.id.seek_py1_sw);
        seek_py1_g = (SeekBar)findViewById(R.id.seek_py1_g);
        seek_py1_w = (SeekBar)findViewById(R.id.seek_py1_w);
        seek_py2_h = (SeekBar)findViewById(R.id.seek_py2_h);
        seek_py2_tw = (SeekBar)findViewById(R.id.seek_py2_tw);
        seek_py2_sw = (SeekBar)findViewById(R.id.seek_py2_sw);
        seek_py2_g = (SeekBar)findViewById(R.id.seek_py2_g);
        seek_py2_w = (SeekBar)findViewById(R.id.seek_py2_w);
        seek_py3_h = (SeekBar)findViewById(R.id.seek_py3_h);
        seek_py3_tw = (SeekBar)findViewById(R.id.seek_py3_tw);
        seek_py3_sw = (SeekBar)findViewById(R.id.seek_py3_sw);
        seek_py3_g = (SeekBar)findViewById(R.id.seek_py3_g);
        seek_py3_w = (SeekBar)findViewById(R.id.seek_py3_w);


        seek_lap1024 = (SeekBar)findViewById(R.id.seek_lap1024);
        seek_fav = (SeekBar)findViewById(R.id.seek_fav);
        seek_bnw = (SeekBar)findViewById(R.id.seek_bnw);

        // These maxima bound the values written to GlobalVars, with the default minimum of 0: h,
        // tw and sw take 0 to 20, g takes 0 to 7 and w takes 0 to 10. They are set before the
        // listener is attached, so any clamping of the current progress here does not fire it.
        seek_py1_h.setMax(20);
        seek_py1_tw.setMax(20);
        seek_py1_sw.setMax(20);
        seek_py1_g.setMax(7);
        seek_py1_w.setMax(10);
        seek_py2_h.setMax(20);
        seek_py2_tw.setMax(20);
        seek_py2_sw.setMax(20);
        seek_py2_g.setMax(7);
        seek_py2_w.setMax(10);
        seek_py3_h.setMax(20);
        seek_py3_tw.setMax(20);
        seek_py3_sw.setMax(20);
        seek_py3_g.setMax(7);
        seek_py3_w.setMax(10);

        // lap1024 takes 0 to 10, fav takes 0 to 100 and bnw takes 0 to 40.
        seek_lap1024.setMax(10);
        seek_fav.setMax(100);
        seek_bnw.setMax(40);

        rd_fmode0 = (RadioButton)findViewById(R.id.rd_fmode0);
        rd_fmode1 = (RadioButton)findViewById(R.id.rd_fmode1);
        rd_fmode2 = (RadioButton)findViewById(R.id.rd_fmode2);
        rd_fmode3 = (RadioButton)findViewById(R.id.rd_fmode3);

        rd_fmode7 = (RadioButton)findViewById(R.id.rd_fmode7);
        rd_fmode8 = (RadioButton)findViewById(R.id.rd_fmode8);
        rd_fmode9 = (RadioButton)findViewById(R.id.rd_fmode9);
        rd_fmode10 = (RadioButton)findViewById(R.id.rd_fmode10);
        rd_fmode11 = (RadioButton)findViewById(R.id.rd_fmode11);

        // Every radio handler runs the same sequence: set the index, apply its preset, set the
        // params, post message 3 and refresh. Keep the preset step before setFilterParams.
        rd_fmode0.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 0;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        rd_fmode1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 1;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        rd_fmode2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 2;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        rd_fmode3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 3;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


        // rd_fmode7, 8 and 9 select indices 1, 2 and 3, the same as rd_fmode1 to 3, while
        // rd_fmode10 and 11 select 4 and 5; the number in a button's name is not its filter index.
        rd_fmode7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 1;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        rd_fmode8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 2;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        rd_fmode9.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 3;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        rd_fmode10.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 4;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        rd_fmode11.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 5;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });



        // One listener serves all seek bars and dispatches on the view id. A new seek bar needs a
        // case here, a setMax call above and a registration below.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                switch(seekBar.getId()){
                    case R.id.seek_py1_h:
                        // The py seek bars write to GlobalVars fields named txt_*. Those fields
                        // hold the int progress, not the TextViews of the same name in this class.
                        GlobalVars.txt_py1_h = progress;
                        txt_py1_h.setText(""+progress);
                        break;
                    case R.id.seek_py1_tw:
                        GlobalVars.txt_py1_tw = progress;
                        txt_py1_tw.setText(""+progress);
                        break;
                    case R.id.seek_py1_sw:
                        GlobalVars.txt_py1_sw = progress;
                        txt_py1_sw.setText(""+progress);
                        break;
                    case R.id.seek_py1_g:
                        GlobalVars.txt_py1_g = progress;
                        txt_py1_g.setText(""+progress);
                        break;
                    case R.id.seek_py1_w:
                        GlobalVars.txt_py1_w = progress;
                        txt_py1_w.setText(""+progress);
                        break;
                    case R.id.seek_py2_h:
                        GlobalVars.txt_py2_h = progress;
                        txt_py2_h.setText(""+progress);
                        break;
                    case R.id.seek_py2_tw:
                        GlobalVars.txt_py2_tw = progress;
                        txt_py2_tw.setText(""+progress);
                        break;
                    case R.id.seek_py2_sw:
                        GlobalVars.txt_py2_sw = progress;
                        txt_py2_sw.setText(""+progress);
                        break;
                    case R.id.seek_py2_g:
                        GlobalVars.txt_py2_g = progress;
                        txt_py2_g.setText(""+progress);
                        break;
                    case R.id.seek_py2_w:
                        GlobalVars.txt_py2_w = progress;
                        txt_py2_w.setText(""+progress);
                        break;
                    case R.id.seek_py3_h:
                        GlobalVars.txt_py3_h = progress;
                        txt_py3_h.setText(""+progress);
                        break;
                    case R.id.seek_py3_tw:
                        GlobalVars.txt_py3_tw = progress;
                        txt_py3_tw.setText(""+progress);
                        break;
                    case R.id.seek_py3_sw:
                        GlobalVars.txt_py3_sw = progress;
                        txt_py3_sw.setText(""+progress);
                        break;
                    case R.id.seek_py3_g:
                        GlobalVars.txt_py3_g = progress;
                        txt_py3_g.setText(""+progress);
                        break;
                    case R.id.seek_py3_w:
                        GlobalVars.txt_py3_w = progress;
                        txt_py3_w.setText(""+progress);
                        break;
                    case R.id.seek_lap1024:
                        GlobalVars.txt_lap1024 = progress;
                        txt_lap1024.setText(""+progress);
                        break;
                    case R.id.seek_fav:
                        // fav and bnw store into FavVal and BnWth.
                        GlobalVars.FavVal = progress;
                        txt_fav.setText(""+progress);
                        break;
                    case R.id.seek_bnw:
                        GlobalVars.BnWth = progress;
                        txt_bnw.setText(""+progress);
                        break;
                }

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // Tracking start and stop need no handling, because every progress step is handled in
            // onProgressChanged.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        seek_py1_h.setOnSeekBarChangeListener(seekListener);
        seek_py1_tw.setOnSeekBarChangeListener(seekListener);
        seek_py1_sw.setOnSeekBarChangeListener(seekListener);
        seek_py1_g.setOnSeekBarChangeListener(seekListener);
        seek_py1_w.setOnSeekBarChangeListener(seekListener);
        seek_py2_h.setOnSeekBarChangeListener(seekListener);
        seek_py2_tw.setOnSeekBarChangeListener(seekListener);
        seek_py2_sw.setOnSeekBarChangeListener(seekListener);
        seek_py2_g.setOnSeekBarChangeListener(seekListener);
        seek_py2_w.setOnSeekBarChangeListener(seekListener);
        seek_py3_h.setOnSeekBarChangeListener(seekListener);
        seek_py3_tw.setOnSeekBarChangeListener(seekListener);
        seek_py3_sw.setOnSeekBarChangeListener(seekListener);
        seek_py3_g.setOnSeekBarChangeListener(seekListener);
        seek_py3_w.setOnSeekBarChangeListener(seekListener);
        seek_lap1024.setOnSeekBarChangeListener(seekListener);
        seek_fav.setOnSeekBarChangeListener(seekListener);
        seek_bnw.setOnSeekBarChangeListener(seekListener);

        // This runs after every listener is attached, so any checked or progress change that
        // setFilterSetting or setFilterParams makes on these widgets also goes through the
        // listeners and posts message 3.
        GlobalVars.setFilterSetting(GlobalVars.filteridx);

        setFilterParams();
    }


    /**
     * Copies the stored filter values into the bars, labels and check boxes. SeekBar clamps
     * setProgress to its range, so a label can show a number the bar cannot reach. If this
     * activity is registered as the bar listener, each call also reports onProgressChanged with
     * fromUser false.
     */
    public void setFilterParams() {

        seek_py1_h.setProgress(GlobalVars.txt_py1_h);
        seek_py1_tw.setProgress(GlobalVars.txt_py1_tw);
        seek_py1_sw.setProgress(GlobalVars.txt_py1_sw);
        seek_py1_g.setProgress(GlobalVars.txt_py1_g);
        seek_py1_w.setProgress(GlobalVars.txt_py1_w);

        seek_py2_h.setProgress(GlobalVars.txt_py2_h);
        seek_py2_tw.setProgress(GlobalVars.txt_py2_tw);
        seek_py2_sw.setProgress(GlobalVars.txt_py2_sw);
        seek_py2_g.setProgress(GlobalVars.txt_py2_g);
        seek_py2_w.setProgress(GlobalVars.txt_py2_w);

        seek_py3_h.setProgress(GlobalVars.txt_py3_h);
        seek_py3_tw.setProgress(GlobalVars.txt_py3_tw);
        seek_py3_sw.setProgress(GlobalVars.txt_py3_sw);
        seek_py3_g.setProgress(GlobalVars.txt_py3_g);
        seek_py3_w.setProgress(GlobalVars.txt_py3_w);

        seek_lap1024.setProgress(GlobalVars.txt_lap1024);

        // Appending "" turns the int into text. Calling setText with a bare int would look it up
        // as a string resource id instead.
        txt_py1_h.setText(GlobalVars.txt_py1_h + "");
        txt_py1_tw.setText(GlobalVars.txt_py1_tw + "");
        txt_py1_sw.setText(GlobalVars.txt_py1_sw + "");
        txt_py1_g.setText(GlobalVars.txt_py1_g + "");
        txt_py1_w.setText(GlobalVars.txt_py1_w + "");

        txt_py2_h.setText(GlobalVars.txt_py2_h + "");
        txt_py2_tw.setText(GlobalVars.txt_py2_tw + "");
        txt_py2_sw.setText(GlobalVars.txt_py2_sw + "");
        txt_py2_g.setText(GlobalVars.txt_py2_g + "");
        txt_py2_w.setText(GlobalVars.txt_py2_w + "");

        txt_py3_h.setText(GlobalVars.txt_py3_h + "");
        txt_py3_tw.setText(GlobalVars.txt_py3_tw + "");
        txt_py3_sw.setText(GlobalVars.txt_py3_sw + "");
        txt_py3_g.setText(GlobalVars.txt_py3_g + "");
        txt_py3_w.setText(GlobalVars.txt_py3_w + "");

        txt_lap1024.setText(GlobalVars.txt_lap1024 + "");

        chk_1024.setChecked(GlobalVars.chk_1024);
        chk_lap1024.setChecked(GlobalVars.lap1024);
        chk_postbnw.setChecked(GlobalVars.isBnh);
        chk_prebnw.setChecked(GlobalVars.prebnw);
        chk_is256.setChecked(GlobalVars.is256);
        chk_is512.setChecked(GlobalVars.is512);
        seek_bnw.setProgress(GlobalVars.BnWth);
        seek_fav.setProgress(GlobalVars.FavVal);
        txt_bnw.setText(GlobalVars.BnWth + "");
        txt_fav.setText(GlobalVars.FavVal + "");
    }

    public void RefreshDopplerUI() {
        // Any exception here, such as a view not yet bound, is printed and dropped. Controls
        // updated before the failure keep their new state.
        try {
            // Without Doppler, every Doppler control keeps whatever it showed before.
            if (!GlobalVars.isDopplerAvailable)
                return;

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

            // c_mode_burst_num is stored from zero but shown from one, so a stored 3 is labelled
            // "4" while the bar sits at 3.
            txt_bprf.setText((GlobalVars.dopplerParam.c_mode_burst_num + 1) + "");
            seek_bprf.setProgress(GlobalVars.dopplerParam.c_mode_burst_num);
            // This sets the bar again after the switch, so a prf outside 0..2 still moves the bar,
            // but its label keeps its old text.
            seek_cprf.setProgress(GlobalVars.dopplerParam.seek_c_mode_prf);
            txt_bth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold) + "%");
            // The & 0xff keeps only the low 8 bits, giving 0..255 before scaling; a stored -1
            // becomes 255. app_b_threashold above is passed without this mask.
            txt_cth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.c_mode_threashold & 0xff) + "%");

            seek_bth.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold));
            seek_cth.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.c_mode_threashold & 0xff));
            seek_cgain.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain & 0xff));
            txt_cgain.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain & 0xff) + "%");

            // roi_size 0 turns both ROI buttons off, 1 lights normal and 2 lights large. Any other
            // value leaves both backgrounds unchanged.
            switch (GlobalVars.dopplerParam.roi_size) {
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
            // steer_degree 0 lights the centre button, 1 the left one and 2 the right one.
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
            // This is the same prf value as above, shown here as the slow, medium and fast segment
            // buttons.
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
            if (GlobalVars.dopplerParam.dopplerInvert) {
                swch_intert.setBackgroundResource(R.drawable.btn_default);
                swch_intert.setText(R.string.txt_on);
            } else {
                swch_intert.setBackgroundResource(R.drawable.btn_default_off);
                swch_intert.setText(R.string.txt_off);
            }

            // This redraws the scale view so it matches the values just applied.
            mScaleView.invalidate();
        } catch (Exception ef) {
            ef.printStackTrace();
        }
    }


    // Sets up the PW Doppler and M-mode controls and their start/stop buttons.
    public void setPwDopplerUI() {
        // Before this runs, ctx, image_ly, ly_ctl, mScanImageView, mLineView, mScaleView, binding,
        // rewindControl, chk_dopplerOn and btn_doppler must already be set, because the setup or
        // the click handlers below dereference them.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);




        btn_pwly = (Button)findViewById(R.id.btn_pwly);
        btn_pwly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuIdx = 5;
                resetMenu(menuIdx);
            }
        });

        btn_mly = (Button)findViewById(R.id.btn_mly);
        btn_mly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuIdx = 6;
                resetMenu(menuIdx);
            }
        });

        GlobalVars.pwParam = new PWDopplerParam();



        pwDopplerSeek = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.seek_pwprf:
                        // PRF is sent as 1..10 for slider positions 0..9.
                        GlobalVars.pwParam.prf = (byte)(progress + 1);
                        txt_pwprf.setText(progress+1+"");
                        break;
                    case R.id.seek_pwdr:
                        GlobalVars.pwParam.gain = (byte)progress;
                        txt_pwdr.setText(GlobalVars.pwParam.gain + "");
                        break;
                    case R.id.seek_pwcangle:
                        // The slider runs 0..170 and is shifted to -85..85, which fits a signed
                        // byte. The reverse shift of 85 is applied when the sliders are filled in.
                        GlobalVars.pwParam.correction_angle = (byte) (progress - 85);
                        txt_pwcangle.setText(GlobalVars.pwParam.correction_angle + "");
                        pwUIView.corr = GlobalVars.pwParam.correction_angle;
                        pwUIView.invalidate();
                        break;
                    case R.id.seek_pwsample:
                        // Sample volume runs 1..4 for positions 0..3.
                        GlobalVars.pwParam.sample_volume = (byte)(progress + 1);
                        txt_pwsample.setText(GlobalVars.pwParam.sample_volume + "");
                        pwUIView.invalidate();
                        break;
                    case R.id.seek_pwbase:
                        GlobalVars.pwParam.baseline = (byte)progress;
                        // baseline is a signed byte, so slider values 128..255 are stored as
                        // negatives. Masking with 0xFF shows the slider value again: 200 is stored
                        // as -56 and shown as 200.
                        txt_pwbase.setText((GlobalVars.pwParam.baseline & 0x00FF) + "");
                        pwDrawView.MoveBaseLine();
                        pwDrawView.invalidate();
                        break;
                    case R.id.seek_pwsweep:
                        // Positions 0..3 map to sweep speeds 2, 4, 8 and 16. Any other position
                        // leaves the previous speed in place.
                        switch(progress)
                        {
                            case 0:
                                GlobalVars.pwParam.sweep_speed = 2;
                                break;
                            case 1:
                                GlobalVars.pwParam.sweep_speed = 4;
                                break;
                            case 2:
                                GlobalVars.pwParam.sweep_speed = 8;
                                break;
                            case 3:
                                GlobalVars.pwParam.sweep_speed = 16;
                                break;
                            default:
                                break;
                        }

                        txt_pwsweep.setText((int)GlobalVars.pwParam.sweep_speed + "");
                        break;
                    case R.id.seek_msweep:
                        // The same 2/4/8/16 mapping is used for the M-mode sweep.
                        switch(progress)
                        {
                            case 0:
                                GlobalVars.pwParam.msweep_speed = 2;
                                break;
                            case 1:
                                GlobalVars.pwParam.msweep_speed = 4;
                                break;
                            case 2:
                                GlobalVars.pwParam.msweep_speed = 8;
                                break;
                            case 3:
                                GlobalVars.pwParam.msweep_speed = 16;
                                break;
                            default:
                                break;
                        }

                        txt_msweep.setText((int)GlobalVars.pwParam.msweep_speed + "");
                        break;
                    case R.id.seek_pwsound:
                        GlobalVars.pwParam.soundvol = (byte)progress;
                        txt_pwsound.setText(GlobalVars.pwParam.soundvol + "");
                        // soundvol is a percentage of the music stream's maximum, truncated. With
                        // a maximum of 15, a value of 50 gives 7. FLAG_PLAY_SOUND makes the system
                        // play its volume-change sound.
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        float percent = (float)((float)GlobalVars.pwParam.soundvol  / (float)100);
                        int Volume = (int)(maxVolume * percent);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, AudioManager.FLAG_PLAY_SOUND);
                        break;
                    case R.id.seek_mgain:
                        // M gain writes the same gain field as the PW dynamic-range slider, so
                        // moving either one changes the value that both modes send.
                        GlobalVars.pwParam.gain = (byte)progress;
                        txt_mgain.setText(progress + "");
                        break;
                    case R.id.seek_mrejection:
                        GlobalVars.pwParam.rejection = (byte)progress;
                        txt_mrejection.setText(progress + "");
                        break;
                    case R.id.seek_wallfilter:
                        // Wall filter is sent as 1..20 for positions 0..19.
                        GlobalVars.pwParam.wall_filter = (byte)(progress + 1);
                        txt_wallfilter.setText((int)GlobalVars.pwParam.wall_filter + "");
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Packets go out only when a slider is released, not on every progress step, so
                // one drag sends one parameter block.
                switch (seekBar.getId()) {
                    case R.id.seek_pwprf:
                        // PRF is checked again against the current depth on release. setProgress
                        // re-enters onProgressChanged when the value changes, and that rewrites
                        // prf and its label.
                        int prf = CheckPwDepth((int)GlobalVars.depth);
                        if(prf != GlobalVars.pwParam.prf)
                            seek_pwprf.setProgress(prf);
                        isPwChange = true;
                        break;
                    case R.id.seek_pwcangle:
                        isPwChange = true;
                        break;
                    case R.id.seek_pwsample:
                        isPwChange = true;
                        break;
                    case R.id.seek_pwbase:
                        pwDrawView.MoveBaseLine();
                        pwDrawView.invalidate();
                        break;
                    case R.id.seek_pwsweep:
                        // A new sweep speed makes the PW drawing start over on its next pass.
                        pwDrawView.isFirst = true;
                        break;
                    case R.id.seek_msweep:
                        mmodeDrawView.isFirst = true;
                        break;


                }

                // PW mode wins when both flags are set. With neither mode on, changes stay only in
                // pwParam and are carried by the next packet built from it.
                if(GlobalVars.isPWmode) {
                    pwUIView.invalidate();
                    Packet pack = new Packet();
                    pack.WritePWDopplerParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                }
                else if(GlobalVars.isMmode)
                {
                    pwUIView.invalidate();
                    Packet pack = new Packet();
                    pack.WriteMmodeParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                }
            }
        };

        // Steering sends the PW block at once, whether or not PW mode is on, and marks the PW
        // settings as changed.
        pwDopplerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId())
                {
                    case R.id.btn_pwstleft:
                        // Steering has three settings, -15, 0 and 15, each lighting one segment.
                        // The same mapping restores the segments when the panel is built.
                        GlobalVars.pwParam.steering_angle = -15;
                        pwUIView.steer = GlobalVars.pwParam.steering_angle;
                        btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left);
                        btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                        btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
                        break;
                    case R.id.btn_pwstcenter:
                        GlobalVars.pwParam.steering_angle = 0;
                        pwUIView.steer = GlobalVars.pwParam.steering_angle;
                        btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                        btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle);
                        btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
                        break;
                    case R.id.btn_pwstright:
                        GlobalVars.pwParam.steering_angle = 15;
                        pwUIView.steer = GlobalVars.pwParam.steering_angle;
                        btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                        btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                        btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right);
                        break;
                }

                pwUIView.invalidate();

                Packet pack = new Packet();
                pack.WritePWDopplerParam(GlobalVars.pwParam);
                GlobalVars.controlSocket.SendData(pack.toByte());
                isPwChange = true;
            }
        };


        seek_pwprf = (SeekBar)findViewById(R.id.seek_pwprf);
        seek_pwprf.setMax(9);

        seek_pwdr = (SeekBar)findViewById(R.id.seek_pwdr);
        seek_pwdr.setMax(100);

        seek_pwcangle = (SeekBar)findViewById(R.id.seek_pwcangle);
        seek_pwcangle.setMax(170);

        seek_pwsample = (SeekBar)findViewById(R.id.seek_pwsample);
        seek_pwsample.setMax(3);

        seek_pwbase = (SeekBar)findViewById(R.id.seek_pwbase);
        seek_pwbase.setMax(255);

        seek_pwsound = (SeekBar)findViewById(R.id.seek_pwsound);
        seek_pwsound.setMax(100);

        seek_pwsweep = (SeekBar)findViewById(R.id.seek_pwsweep);
        seek_pwsweep.setMax(3);

        seek_msweep = (SeekBar)findViewById(R.id.seek_msweep);
        seek_msweep.setMax(3);

        seek_mgain = (SeekBar)findViewById(R.id.seek_mgain);
        seek_mrejection = (SeekBar)findViewById(R.id.seek_mrejection);
        seek_mgain.setMax(100);
        seek_mrejection.setMax(33);
        txt_mgain = (TextView)findViewById(R.id.txt_mgain);
        txt_mrejection = (TextView)findViewById(R.id.txt_mrejection);

        seek_mrejection.setProgress(GlobalVars.pwParam.rejection);
        seek_mgain.setProgress(GlobalVars.pwParam.gain);
        txt_mgain.setText((int)GlobalVars.pwParam.gain + "");
        txt_mrejection.setText((int)GlobalVars.pwParam.rejection + "");


        seek_wallfilter = (SeekBar)findViewById(R.id.seek_wallfilter);
        seek_wallfilter.setMax(19);

        txt_wallfilter = (TextView)findViewById(R.id.txt_wallfilter);
        txt_pwprf = (TextView)findViewById(R.id.txt_pwprf);
        txt_pwdr = (TextView)findViewById(R.id.txt_pwdr);
        txt_pwcangle = (TextView)findViewById(R.id.txt_pwcangle);
        txt_pwsample = (TextView)findViewById(R.id.txt_pwsample);
        txt_pwbase = (TextView)findViewById(R.id.txt_pwbase);
        txt_pwsound = (TextView)findViewById(R.id.txt_pwsound);
        txt_pwsweep = (TextView)findViewById(R.id.txt_pwsweep);
        txt_msweep = (TextView)findViewById(R.id.txt_msweep);


        seek_wallfilter.setProgress((int)GlobalVars.pwParam.wall_filter - 1);
        txt_wallfilter.setText((int)GlobalVars.pwParam.wall_filter + "");

        seek_pwprf.setProgress((int)GlobalVars.pwParam.prf - 1);
        txt_pwprf.setText((int)GlobalVars.pwParam.prf + "");
        seek_pwdr.setProgress((int)GlobalVars.pwParam.gain);
        txt_pwdr.setText((int)GlobalVars.pwParam.gain + "");
        seek_pwcangle.setProgress((int)(GlobalVars.pwParam.correction_angle + 85));
        txt_pwcangle.setText((int)GlobalVars.pwParam.correction_angle + "");
        seek_pwsample.setProgress((int)GlobalVars.pwParam.sample_volume - 1);
        txt_pwsample.setText((int)GlobalVars.pwParam.sample_volume + "");
        seek_pwbase.setProgress((int)GlobalVars.pwParam.baseline);
        txt_pwbase.setText((int)GlobalVars.pwParam.baseline + "");

        // This is the inverse of the sweep mapping. A speed other than 2, 4, 8 or 16 leaves the
        // slider where it was.
        switch(GlobalVars.pwParam.sweep_speed)
        {
            case 2:
                seek_pwsweep.setProgress(0);
                break;
            case 4:
                seek_pwsweep.setProgress(1);
                break;
            case 8:
                seek_pwsweep.setProgress(2);
                break;
            case 16:
                seek_pwsweep.setProgress(3);
                break;
            default:
                break;
        }

        switch(GlobalVars.pwParam.msweep_speed)
        {
            case 2:
                seek_msweep.setProgress(0);
                break;
            case 4:
                seek_msweep.setProgress(1);
                break;
            case 8:
                seek_msweep.setProgress(2);
                break;
            case 16:
                seek_msweep.setProgress(3);
                break;
            default:
                break;
        }

        txt_pwsweep.setText((int)GlobalVars.pwParam.sweep_speed + "");
        txt_msweep.setText((int)GlobalVars.pwParam.msweep_speed + "");


        seek_pwsound.setProgress((int)GlobalVars.pwParam.soundvol);
        txt_pwsound.setText((int)GlobalVars.pwParam.soundvol + "");
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float percent = (float)((float)GlobalVars.pwParam.soundvol / (float)100);
        int Volume = (int)(maxVolume * percent);


        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volume,
                AudioManager.FLAG_PLAY_SOUND);

        // Listeners are attached only after every slider has been filled in. Because of this, the
        // setProgress calls above neither rewrite pwParam nor send packets. It is also why the
        // stream volume is applied by hand just before this point.
        seek_wallfilter.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwprf.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwdr.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwcangle.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwsample.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwbase.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwsweep.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_msweep.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwsound.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_mgain.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_mrejection.setOnSeekBarChangeListener(pwDopplerSeek);

        pw_invert = (CheckBox)findViewById(R.id.pw_invert);
        pw_invert.setOnClickListener(pwDopplerClick);
        if(GlobalVars.pwParam.invert==1)
            pw_invert.setChecked(true);
        pw_invert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invert toggles between 0 and 1 and only resets and redraws the PW drawing. No
                // packet is sent here.
                if(GlobalVars.pwParam.invert == 1) {
                    GlobalVars.pwParam.invert = 0;
                    pw_invert.setChecked(false);
                }
                else{
                    GlobalVars.pwParam.invert = 1;
                    pw_invert.setChecked(true);
                }

                pwDrawView.isFirst = true;
                pwDrawView.invalidate();
            }
        });




        btn_pwstleft = (Button)findViewById(R.id.btn_pwstleft);
        btn_pwstcenter = (Button)findViewById(R.id.btn_pwstcenter);
        btn_pwstright = (Button)findViewById(R.id.btn_pwstright);

        // Only -15, 0 and 15 highlight a segment; any other angle leaves the backgrounds from the
        // layout.
        switch (GlobalVars.pwParam.steering_angle)
        {
            case -15:
                btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left);
                btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
                break;
            case 0:
                btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle);
                btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
                break;
            case 15:
                btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right);
                break;
        }


        btn_pwstleft.setOnClickListener(pwDopplerClick);
        btn_pwstcenter.setOnClickListener(pwDopplerClick);
        btn_pwstright.setOnClickListener(pwDopplerClick);

        ly_pwdoppler = (LinearLayout)findViewById(R.id.ly_pwdoppler);
        ly_mmode = (LinearLayout)findViewById(R.id.ly_mmode);
        ly_pwdraw = (FrameLayout)findViewById(R.id.ly_pwdraw);

        btn_pw = (ImageButton)findViewById(R.id.btn_pw);

        // Both draw views share ly_pwdraw. Whichever one is brought to front when a mode starts is
        // the one on top.
        pwDrawView = new PWDrawView(TestActivity.this, ly_pwdraw);
        pwDrawView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ly_pwdraw.addView(pwDrawView);

        mmodeDrawView = new MmodeDrawView(TestActivity.this, ly_pwdraw);
        mmodeDrawView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ly_pwdraw.addView(mmodeDrawView);

        // This uses the static ctx rather than this activity, so ctx must hold a usable context
        // before setup.
        pwUIView = new PWUIView(TestActivity.ctx, pwHandler);
        pwUIView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pwUIView.setBackgroundColor(Color.TRANSPARENT);
        // Sharing the scan view's scale detector lets pinch gestures on the overlay reach the scan
        // image's zoom.
        pwUIView.setScaleDetector(mScanImageView.getScaleGestureDetector());
        pwUIView.isDeepCleanMode = false;
        image_ly.addView(pwUIView);
        // The overlay is added on top of image_ly, so the control panel is raised again to stay
        // above it.
        ly_ctl.bringToFront();

        // Setup always leaves PW off, with a fresh parameter block and pw_on set to 0.
        GlobalVars.isPWmode = false;
        GlobalVars.pwParam = new PWDopplerParam();
        GlobalVars.pwParam.pw_on = 0;


        ly_pwdoppler.setVisibility(View.GONE);
        ly_pwdraw.setVisibility(View.GONE);
        ly_mmode.setVisibility(View.GONE);

        ly_ctl.bringToFront();

        ly_pwdoppler.setVisibility(View.GONE);



        btn_mmode = (ImageButton)findViewById(R.id.btn_mmode);
        btn_mmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either mode toggle resets rewind before changing anything else.
                rewindControl.resetRewind();

                if(GlobalVars.isMmode)
                {
                    // When the image is frozen, the Live button is clicked first and the UI thread
                    // then sleeps 300 ms before the mode changes. This sleep and the later 100 ms
                    // and 200 ms sleeps all block the UI thread.
                    if(!GlobalVars.isLive)
                    {
                        binding.lyLeftpan.btnLive.performClick();

                        try{
                            Thread.sleep(300);
                        }
                        catch(Exception e)
                        {

                        }
                    }

                    GlobalVars.isMmode = false;
                    GlobalVars.pwParam.m_mode_on = 0;
                    mmodeDrawView.isStop = true;

                    // Turning a mode off returns to the menu that was shown before it.
                    menuIdx = lastMenuIdx;
                    ly_pwdraw.setVisibility(View.GONE);
                    resetMenu(menuIdx);
                    ly_ctl.bringToFront();

                    Packet pack = new Packet();
                    pack.WriteMmodeParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                    btn_mmode.setBackgroundResource(R.drawable.btn_default_off);
                    // The off state is sent twice, 100 ms apart. If the sleep is interrupted, the
                    // second send is skipped, but the first has already gone out.
                    try {
                        Thread.sleep(100);
                        Packet pack2 = new Packet();
                        pack2.WriteMmodeParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack2.toByte());

                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    mLineView.ClearTrash();

                    if(!GlobalVars.isLive)
                    {
                        binding.lyLeftpan.btnLive.performClick();
                        try{
                            Thread.sleep(300);
                        }
                        catch(Exception e)
                        {

                        }
                    }
                    else if(GlobalVars.isRecording && GlobalVars.fileCacheItem!=null) {
                        synchronized (GlobalVars.fileCacheItem) {
                            RecordStop(1);
                        }
                    }






                    // Colour Doppler is switched off before M-mode starts. The flag, the scale
                    // colouring, the native side and the device are all updated.
                    if(GlobalVars.dopplerParam.isDoppler)
                    {
                        GlobalVars.dopplerParam.isDoppler = false;
                        mScaleView.isDrawDopplerColor = false;
                        chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in);
                        GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix,GlobalVars.dopplerParam.roiy,GlobalVars.dopplerParam.isDoppler, false,GlobalVars.dopplerParam.steer_degree);

                        btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
                        btn_doppler.setImageResource(R.drawable.img_cf_n);
                        Packet pack = new Packet();
                        pack.WriteDopplerControl((byte)0);
                        GlobalVars.controlSocket.SendData(pack.toByte());
                    }



                    try {
                        Thread.sleep(100);
                    }
                    catch(Exception e)
                    {

                    }

                    // PW and M-mode are never left on together. PW is stopped and its off state
                    // sent before M-mode starts.
                    if(GlobalVars.isPWmode)
                    {
                        GlobalVars.isPWmode = false;
                        GlobalVars.pwParam.pw_on = 0;
                        pwDrawView.isStop = true;
                        ly_ctl.bringToFront();
                        Packet pack = new Packet();
                        pack.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack.toByte());
                        btn_pw.setBackgroundResource(R.drawable.btn_default_off);
                    }

                    try {
                        Thread.sleep(200);
                    }
                    catch(Exception e)
                    {

                    }

                    // Every M-mode start resets scan_line to 63 before the block is sent.
                    GlobalVars.pwParam.scan_line = 63;
                    ly_pwdraw.setVisibility(View.VISIBLE);
                    mmodeDrawView.isFirst = true;

                    // The mode flag and m_mode_on are both set before the packet below is built,
                    // so that packet carries the on state.
                    GlobalVars.isMmode = true;
                    StartPWRecordThread();
                    menuIdx = 6;
                    resetMenu(menuIdx);
                    GlobalVars.pwParam.m_mode_on = 1;


                    pwUIView.bringToFront();

                    Packet pack = new Packet();
                    pack.WriteMmodeParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                    btn_mmode.setBackgroundResource(R.drawable.btn_default);

                    mmodeDrawView.bringToFront();

                    // The drawing thread is restarted only when an earlier stop has set isStop.
                    if(mmodeDrawView.isStop)
                        mmodeDrawView.ThreadStart();
                    pwUIView.InitPos();
                    pwUIView.invalidate();
                    mmodeDrawView.postInvalidate();
                }
            }
        });

        btn_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewindControl.resetRewind();

                if(GlobalVars.isPWmode)
                {
                    if(!GlobalVars.isLive)
                    {
                        binding.lyLeftpan.btnLive.performClick();

                        try{
                            Thread.sleep(300);
                        }
                        catch(Exception e)
                        {

                        }
                    }
                    GlobalVars.isPWmode = false;
                    GlobalVars.pwParam.pw_on = 0;
                    pwDrawView.isStop = true;
                    ly_ctl.bringToFront();


                    menuIdx = lastMenuIdx;
                    resetMenu(menuIdx);
                    ly_pwdraw.setVisibility(View.GONE);

                    Packet pack = new Packet();
                    pack.WritePWDopplerParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                    btn_pw.setBackgroundResource(R.drawable.btn_default_off);
                    try {
                        Thread.sleep(100);
                        Packet pack2 = new Packet();
                        pack2.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack2.toByte());
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                else{
                    mLineView.ClearTrash();

                    if(!GlobalVars.isLive)
                    {
                        binding.lyLeftpan.btnLive.performClick();
                        try{
                            Thread.sleep(300);
                        }
                        catch(Exception e)
                        {

                        }
                    }
                    else if(GlobalVars.isRecording && GlobalVars.fileCacheItem!=null) {
                        synchronized (GlobalVars.fileCacheItem) {
                            RecordStop(1);
                        }
                    }



                    if(GlobalVars.dopplerParam.isDoppler)
                    {
                        GlobalVars.dopplerParam.isDoppler = false;
                        mScaleView.isDrawDopplerColor = false;
                        chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in);
                        GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix,GlobalVars.dopplerParam.roiy,GlobalVars.dopplerParam.isDoppler, false, GlobalVars.dopplerParam.steer_degree);

                        btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
                        btn_doppler.setImageResource(R.drawable.img_cf_n);
                        Packet pack = new Packet();
                        pack.WriteDopplerControl((byte)0);
                        GlobalVars.controlSocket.SendData(pack.toByte());
                    }

                    try {
                        Thread.sleep(100);
                    }
                    catch(Exception e)
                    {

                    }

                    // M-mode is stopped and its off state sent before PW starts, the mirror of the
                    // M-mode path.
                    if(GlobalVars.isMmode)
                    {
                        GlobalVars.isMmode = false;
                        GlobalVars.pwParam.m_mode_on = 0;
                        mmodeDrawView.isStop = true;
                        ly_ctl.bringToFront();
                        Packet pack = new Packet();
                        pack.WriteMmodeParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack.toByte());
                        btn_mmode.setBackgroundResource(R.drawable.btn_default_off);
                    }

                    try {
                        Thread.sleep(200);
                    }
                    catch(Exception e)
                    {

                    }

                    // PRF is checked against the current depth before PW starts, and the slider is
                    // moved only when the value differs.
                    int prf = CheckPwDepth((int)GlobalVars.depth);
                    if(prf != GlobalVars.pwParam.prf)
                        seek_pwprf.setProgress(prf);
                    pwDrawView.isFirst = true;
                    menuIdx = 5;
                    resetMenu(menuIdx);
                    GlobalVars.pwParam.pw_on = 1;


                    pwUIView.bringToFront();

                    // Snap the sample depth to a preset step
                    float depth_sample = GlobalVars.pwParam.scan_start_depth + (float) 0.5;
                    // The half added above rounds to the nearest step before bucketing, so a start
                    // depth of 22 becomes 22.5 and snaps to 20, and 31 snaps to 30. Anything under
                    // 7 becomes 5. A value from 7 to 8, a value landing exactly on a bound such as
                    // 12 or 25, or a value of 255 or more matches no branch and keeps its
                    // unsnapped value.
                    if(depth_sample < 7)
                        depth_sample = 5;
                    else if(depth_sample > 8 && depth_sample < 12)
                        depth_sample = 10;
                    else if(depth_sample > 12 && depth_sample < 17)
                        depth_sample = 15;
                    else if(depth_sample > 17 && depth_sample < 25)
                        depth_sample = 20;
                    else if(depth_sample > 25 && depth_sample < 35)
                        depth_sample = 30;
                    else if(depth_sample > 35 && depth_sample < 45)
                        depth_sample = 40;
                    else if(depth_sample > 45 && depth_sample < 55)
                        depth_sample = 50;
                    else if(depth_sample > 55 && depth_sample < 65)
                        depth_sample = 60;
                    else if(depth_sample > 65 && depth_sample < 75)
                        depth_sample = 70;
                    else if(depth_sample > 75 && depth_sample < 85)
                        depth_sample = 80;
                    else if(depth_sample > 85 && depth_sample < 95)
                        depth_sample = 90;
                    else if(depth_sample > 95 && depth_sample < 105)
                        depth_sample = 100;
                    else if(depth_sample > 105 && depth_sample < 115)
                        depth_sample = 110;
                    else if(depth_sample > 115 && depth_sample < 125)
                        depth_sample = 120;
                    else if(depth_sample > 125 && depth_sample < 135)
                        depth_sample = 130;
                    else if(depth_sample > 135 && depth_sample < 145)
                        depth_sample = 140;
                    else if(depth_sample > 145 && depth_sample < 155)
                        depth_sample = 150;
                    else if(depth_sample > 155 && depth_sample < 165)
                        depth_sample = 160;
                    else if(depth_sample > 165 && depth_sample < 175)
                        depth_sample = 170;
                    else if(depth_sample > 175 && depth_sample < 185)
                        depth_sample = 180;
                    else if(depth_sample > 185 && depth_sample < 195)
                        depth_sample = 190;
                    else if(depth_sample > 195 && depth_sample < 205)
                        depth_sample = 200;
                    else if(depth_sample > 205 && depth_sample < 215)
                        depth_sample = 210;
                    else if(depth_sample > 215 && depth_sample < 225)
                        depth_sample = 220;
                    else if(depth_sample > 225 && depth_sample < 235)
                        depth_sample = 230;
                    else if(depth_sample > 235 && depth_sample < 245)
                        depth_sample = 240;
                    else if(depth_sample > 245 && depth_sample < 255)
                        depth_sample = 250;

                    // This keeps the sample above the bottom of the image. Depth is scaled by 10
                    // into the same units, so a depth of 4 gives a limit of 40, and a snapped 40
                    // drops to 30.
                    if(depth_sample >= GlobalVars.depth * 10.0)
                        depth_sample = (int)(GlobalVars.depth * 10) - 10;


                    // Probe type 1 caps the sample at 60, whatever the image depth.
                    if(depth_sample > 60 && GlobalVars.probetype == 1)
                        depth_sample = 60;


                    // Probe type 0 takes the value divided by 10 and clamps it to 2..16. A snapped
                    // 50 becomes 5, while 5 or 15 end up as 2 after clamping.
                    if(GlobalVars.probetype == 0)
                    {
                        depth_sample = depth_sample / 10;
                        if(depth_sample < 2)
                            depth_sample = 2;
                        if(depth_sample > 16)
                            depth_sample = 16;

                    }


                    // Message 2 carries the sample value, truncated to int, in the first slot. If
                    // controlHander is null the request is dropped, and PW still starts with the
                    // current parameters.
                    Message msgCtl = new Message();
                    int [] vals = {(int)depth_sample, 0};
                    msgCtl.what = 2;
                    msgCtl.obj = vals;
                    msgCtl.arg1 = 0;
                    msgCtl.arg2 = 0;
                    if(GlobalVars.controlHander != null)
                        GlobalVars.controlHander.sendMessage(msgCtl);

                    pwUIView.InitPos();
                    // The first PW block is sent before isPWmode is set. The same block is sent
                    // again 100 ms later, and an interrupt skips only that repeat.
                    Packet pack = new Packet();
                    pack.WritePWDopplerParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());

                    GlobalVars.isPWmode = true;
                    StartPWRecordThread();

                    pwDrawView.bringToFront();
                    if(pwDrawView.isStop)
                        pwDrawView.ThreadStart();

                    btn_pw.setBackgroundResource(R.drawable.btn_default);
                    try {
                        Thread.sleep(100);
                        Packet pack2 = new Packet();
                        pack2.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack2.toByte());
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // These steps repeat the ones above after the second send. bringToFront only
                    // reorders a view within its own parent, so the later calls decide the final
                    // stacking. The PW drawing area ends above its siblings, and pwUIView ends
                    // above the other children of image_ly.
                    ly_pwdraw.setVisibility(View.VISIBLE);
                    pwDrawView.isFirst = true;
                    menuIdx = 5;
                    resetMenu(menuIdx);
                    GlobalVars.pwParam.pw_on = 1;

                    pwUIView.bringToFront();

                    GlobalVars.isPWmode = true;


                    pwDrawView.bringToFront();
                    Log.e("TimeCheck", "rou pwm line:" + GlobalVars.pwParam.scan_line);
                    Log.e("TimeCheck", "rou pwm sample:" + (int)GlobalVars.pwParam.scan_start_depth);

                    ly_ctl.bringToFront();

                    ly_diaginfo.bringToFront();
                    ly_diaginfo.invalidate();
                    image_ly.bringToFront();
                    image_ly.invalidate();
                    ly_pwdraw.bringToFront();

                    btn_pw.setBackgroundResource(R.drawable.btn_default);
                    ly_pwdraw.setVisibility(View.VISIBLE);
                    pwUIView.refreshOnDraw();
                    pwUIView.bringToFront();


                    pwDrawView.postInvalidate();

                }
            }
        });


        // isPWMEnable shows or hides both mode buttons and their menu buttons together.
        if(GlobalVars.isPWMEnable) {
            btn_pw.setVisibility(View.VISIBLE);
            btn_pwly.setVisibility(View.VISIBLE);
            btn_mmode.setVisibility(View.VISIBLE);
            btn_mly.setVisibility(View.VISIBLE);
        }
        else {
            btn_pw.setVisibility(View.GONE);
            btn_pwly.setVisibility(View.GONE);
            btn_mmode.setVisibility(View.GONE);
            btn_mly.setVisibility(View.GONE);
        }


        // Steering is disabled and dimmed for probe type 0 and enabled for type 1. Other probe
        // types keep whatever state the buttons already had.
        if(GlobalVars.probetype == 0)
        {

            btn_pwstleft.setEnabled(false);
            btn_pwstleft.setAlpha(0.5f);
            btn_pwstcenter.setEnabled(false);
            btn_pwstcenter.setAlpha(0.5f);
            btn_pwstright.setEnabled(false);
            btn_pwstright.setAlpha(0.5f);
        }
        else if(GlobalVars.probetype == 1)
        {
            btn_pwstleft.setEnabled(true);
            btn_pwstleft.setAlpha(1.0f);
            btn_pwstcenter.setEnabled(true);
            btn_pwstcenter.setAlpha(1.0f);
            btn_pwstright.setEnabled(true);
            btn_pwstright.setAlpha(1.0f);
        }


	}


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

	

	/**
	 * This finds the settings widgets, sets their visibility and starting state from GlobalVars,
	 * and attaches the listeners. Listeners are attached last so that setting up the state sends
	 * nothing to the device.
	 */
	public void InitMoreUI() {
		
		seek_freq = (SeekBar)findViewById(R.id.seek_freq);
		seek_fave = (SeekBar)findViewById(R.id.seek_fave);
		txt_freq = (TextView)findViewById(R.id.txt_freq);
		txt_fave = (TextView)findViewById(R.id.txt_fave);
		rdo_off = (RadioButton)findViewById(R.id.rdo_off);
		btn_linedensity = (Button)findViewById(R.id.btn_linedensity);
		btn_multifocus = (Button)findViewById(R.id.btn_multifocus);
		
		rdo_off.setVisibility(View.GONE);
		
		ly_btn_multifocus = (RelativeLayout)findViewById(R.id.ly_btn_multifocus);
		ly_btn_linedensity = (LinearLayout)findViewById(R.id.ly_btn_linedensity);
		ly_btn_centerline = (RelativeLayout)findViewById(R.id.ly_btn_centerline);
		
		btn_centerline = (Button)findViewById(R.id.btn_centerline);
		// This pushes the initial center-line state (off) to native drawing before the first
		// toggle.
		GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);
		btn_centerline.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isCenterLine){
					isCenterLine = false;	
					btn_centerline.setBackgroundResource(R.drawable.btn_default_off);
					btn_centerline.setText(getString(R.string.txt_off));
				}else{
					isCenterLine = true;
					btn_centerline.setBackgroundResource(R.drawable.btn_default);
					btn_centerline.setText(getString(R.string.txt_on));
				}
				GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);		
				// A failure while refreshing is only printed, so the toggled state stays applied
				// to native drawing.
				try {
					mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		ly_btn_multifocus.setVisibility(View.VISIBLE);
		ly_btn_linedensity.setVisibility(View.GONE);
		
		
		ly_freq = (LinearLayout)findViewById(R.id.ly_freq);
		ly_density = (LinearLayout)findViewById(R.id.ly_density);
		ly_fave = (LinearLayout)findViewById(R.id.ly_fave);
		
		ly_freq.setVisibility(View.GONE);
		// The frequency row is shown only for a nonzero probe type.
		if(GlobalVars.probetype != 0)
		{
			ly_freq.setVisibility(View.VISIBLE);
		}
		ly_density.setVisibility(View.VISIBLE);
		ly_fave.setVisibility(View.VISIBLE);
		
		seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				switch(seekBar.getId())
				{
				case R.id.seek_freq:	
					// The frequency bar runs 0 to 2 (max set below), so freqIdx is progress plus
					// one, from 1 to 3. For example, progress 1 gives freqIdx 2, which writes
					// frequency byte 2 and shows 7.5MHz.
					GlobalVars.freqIdx = seekBar.getProgress() + 1;
					Packet pk = new Packet();
					switch(GlobalVars.freqIdx)
					{
					case 1:
						pk.WriteFrequency((byte)1);
						txt_freq.setText("5MHz");
						break;
					case 2:
						pk.WriteFrequency((byte)2);
						txt_freq.setText("7.5MHz");
						break;
					case 3:
						pk.WriteFrequency((byte)3);
						txt_freq.setText("10MHz");
						break;
					}
					// Without a control socket the packet is dropped, but freqIdx and the label
					// are still updated.
					if(GlobalVars.controlSocket != null)
						GlobalVars.controlSocket.SendData(pk.toByte());
					break;
				case R.id.seek_fave:
					GlobalVars.faveIdx = seekBar.getProgress();
					switch(GlobalVars.faveIdx)
					{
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
					GlobalVars.setFaveSetting(GlobalVars.faveIdx);
					SharedPreferences filterUI = getSharedPreferences("filterIndex", 0);
					SharedPreferences.Editor filtereditor = filterUI.edit();
					filtereditor.putInt("favIndex", GlobalVars.faveIdx);
					filtereditor.commit();
					break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// While the user drags, only the labels and globals follow the thumb. The
				// frequency packet is sent only when the drag ends. The fave setting is applied
				// live but saved to preferences only on release.
				if(fromUser)
				{
					switch(seekBar.getId())
					{
					case R.id.seek_freq:
						GlobalVars.freqIdx = progress + 1;
						switch(GlobalVars.freqIdx)
						{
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
					case R.id.seek_fave:
						GlobalVars.faveIdx = progress;
						switch(GlobalVars.faveIdx)
						{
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
						GlobalVars.setFaveSetting(GlobalVars.faveIdx);
						break;
					}
				}
			}
		};
		

		rdoCheckedChangeListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.rdo_off: {
					Message msg;
					DisableFunc();
					// At 256 lines the off choice asks the device to return to the normal line
					// density. The GlobalVars.lines value is not changed here.
					if (GlobalVars.lines == 256)
						GlobalVars.controlSocket.ChangeLineDensity(0, (byte) 0);
					// A focal message with arguments 0 and 1 turns multi-focus off. Its enable
					// form, 1 and 0, is sent from the multi-focus button.
					if (GlobalVars.isMultiFocusEnable) {
						Log.i("FocalChange", "In rdo_off isMultiFocusEnable :" + GlobalVars.isMultiFocusEnable);
						msg = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 1);
						GlobalVars.controlHander.sendMessage(msg);
						Log.i("FocalChange", GlobalVars.lines + "  msg1 :" + msg.arg1);
						Log.i("FocalChange", "msg2 :" + msg.arg2);
					}
					if (btn_doppler != null)
					{
						btn_doppler.setEnabled(true);
						btn_doppler.setAlpha(1.0f);
					}
					btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
					btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
					break;
				}
				case R.id.btn_multifocus: {
					if (!GlobalVars.isMultiFocusEnable) {

						DisableFunc();
						rdo_off.setChecked(false);
						btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_off));
						btn_multifocus.setText(getString(R.string.txt_on));
						btn_multifocus.setBackgroundResource(R.drawable.btn_default);

						// The flag is set before the focal message is built and before the ruler
						// is redrawn.
						GlobalVars.isMultiFocusEnable = true;

						Message msg = GlobalVars.GetFocalMessage(mSideRuler.mFli, 1, 0);
						GlobalVars.controlHander.sendMessage(msg);

						mSideRuler.invalidate();

						Log.i("FocalChange", GlobalVars.lines + "  msg1 :" + msg.arg1);
						Log.i("FocalChange", "msg2 :" + msg.arg2);

					} else {
						DisableFunc();
						rdo_off.setChecked(false);
						btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
						btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_off));
						btn_multifocus.setText(getString(R.string.txt_off));
						mSideRuler.invalidate();

					}

					break;
				}
				case R.id.btn_linedensity: {
					// When not at 256 lines, this requests line density 1 from the device. The
					// ruler and GlobalVars.lines are not touched here.
					if (GlobalVars.lines != 256) {
						DisableFunc();
						rdo_off.setChecked(false);
						btn_linedensity.setBackgroundResource(R.drawable.btn_default);
						btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_on));
						btn_multifocus.setText(getString(R.string.txt_off));
						GlobalVars.controlSocket.ChangeLineDensity(0, (byte) 1);
					} else {
						DisableFunc();
						rdo_off.setChecked(false);
						btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
						btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_off));
						btn_multifocus.setText(getString(R.string.txt_off));
					}

					break;
				}
				default:
					break;
				}
			}
		};
		
		
		
		seek_freq.setMax(2);
		seek_fave.setMax(3);
		// This is set before the listener is attached, so it fires no callback. The fave label and
		// setting are synced by hand just below instead.
		seek_fave.setProgress(GlobalVars.faveIdx);
		
		Log.e("TimeCheck", "FreqIDX :" + GlobalVars.freqIdx);
	setFreqUI();
		
		// The fave level from 0 to 3 maps to off or levels 1 to 3. This matches the bar maximum of
		// 3.
		switch(GlobalVars.faveIdx)
		{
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
		
		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
		
		seek_freq.setOnSeekBarChangeListener(seekBarChangeListener);
		seek_fave.setOnSeekBarChangeListener(seekBarChangeListener);
		
		// This sets the starting button state. The 256-line density takes priority over
		// multi-focus, and the off choice is checked only when neither is active.
		if (GlobalVars.lines == 256) {
			btn_linedensity.setBackgroundResource(R.drawable.btn_default);
			btn_linedensity.setText(getString(R.string.txt_on));
		} 

		else if (GlobalVars.isMultiFocusEnable) {
			btn_multifocus.setBackgroundResource(R.drawable.btn_default);
			btn_multifocus.setText(getString(R.string.txt_on));
		}

		else {
			rdo_off.setChecked(true);
		}
		
		// When multi-focus is unavailable, the button is disabled and dimmed to 40% alpha.
		if (GlobalVars.isMultiFocusAvailable) {
			btn_multifocus.setEnabled(true);
		} else {
			btn_multifocus.setEnabled(false);
			btn_multifocus.setAlpha(0.4f);
		}

		rdo_off.setOnClickListener(rdoCheckedChangeListener);
		btn_linedensity.setOnClickListener(rdoCheckedChangeListener);
		btn_multifocus.setOnClickListener(rdoCheckedChangeListener);
	}



	/**
	 * isCloseActivity is set first, before settings are saved and modes are reset.
	 */
	public void CloseConnection()
	{
		isCloseActivity = true;
		
			SharedPreferences setting = this.getSharedPreferences("DEVICE_SETTING", 0);
			SharedPreferences.Editor editor = setting.edit();
		
		editor.putInt("Depth", (int)GlobalVars.depth);
		editor.putBoolean("MultiFocus", GlobalVars.isMultiFocusEnable);
		editor.putInt("FL", GlobalVars.fl);
		editor.putInt("TGC1", GlobalVars.tgc[0]);
		editor.putInt("TGC2", GlobalVars.tgc[1]);
		editor.putInt("TGC3", GlobalVars.tgc[2]);
		editor.putInt("TGC4", GlobalVars.tgc[3]);
		editor.putFloat("contrast", GlobalVars.contrast);
		editor.putInt("bright", GlobalVars.bright);
		editor.putBoolean("isFave", GlobalVars.isFave);
		editor.putInt("EnableBWF", GlobalVars.EnableBWF[0]);
		editor.putInt("Lateral_black", GlobalVars.Lateral_black[0]);
		editor.putInt("Lateral_black_th", GlobalVars.Lateral_black_th[0]);
		editor.putInt("Lateral_black_rt", GlobalVars.Lateral_black_rt[0]);
		editor.putInt("Axial_black", GlobalVars.Axial_black[0]);
		editor.putInt("Axial_black_th", GlobalVars.Axial_black_th[0]);
		editor.putInt("Axial_black_rt", GlobalVars.Axial_black_rt[0]);
		editor.putInt("Lateral_white", GlobalVars.Lateral_white[0]);
		editor.putInt("Lateral_white_th", GlobalVars.Lateral_white_th[0]);
		editor.putInt("Lateral_white_rt", GlobalVars.Lateral_white_rt[0]);
		editor.putInt("Axial_white", GlobalVars.Axial_white[0]);
		editor.putInt("Axial_white_th", GlobalVars.Axial_white_th[0]);
		editor.putInt("Axial_white_rt", GlobalVars.Axial_white_rt[0]);
		editor.putInt("DCR", GlobalVars.DCR[0]);
		editor.putInt("DTGC", GlobalVars.DTGC[0]);
		editor.putBoolean("isAllowEmail", GlobalVars.isAllowEmail);
		editor.putInt("FreqIdx", GlobalVars.freqIdx);
		editor.putInt("Gain", GlobalVars.gain);
		editor.putInt("Graymapid", GlobalVars.graymapid);
		
		// A probetype of -1 is not stored, so the last real probe saved under LastProbe is kept.
		if(GlobalVars.probetype != -1)
			editor.putInt("LastProbe", GlobalVars.probetype);
		
		editor.putInt("LastPreset", GlobalVars.lastPreset);
		
		// Each preset goes in as a Gson JSON string, not a nested object. A reader must parse the
		// array and then parse each element again.
		JSONArray jayArrPreset = new JSONArray();
		for (int a = 0; a < GlobalVars.arrPreset.size(); a++) {
			try {
				String strData = new Gson().toJson(GlobalVars.arrPreset.get(a));
				jayArrPreset.put(a, strData);
				
				Log.e("CloseConnection", (a+"th ArrPreset :" + strData.toString()));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.putString("ArrPreset", jayArrPreset.toString());
		editor.putInt("thermalidx", GlobalVars.thermalidx);
		
		
        Gson gson = new Gson();
        // isDoppler is cleared before serializing, so the stored Doppler parameters always come
        // back with Doppler off.
        GlobalVars.dopplerParam.isDoppler = false;
		editor.putString("dopplerParam", gson.toJson(GlobalVars.dopplerParam));
		
		
		// These values are committed before the multi-focus and line-density resets below. So
		// MultiFocus, FL and the line state are stored as they were while scanning.
		editor.commit();
		
		// This is a separate preferences file from DEVICE_SETTING. favIndex is also written here
		// when the fave bar is released.
		SharedPreferences filterUI = getSharedPreferences("filterIndex", 0);
		SharedPreferences.Editor fdEditor = filterUI.edit();
		fdEditor.putInt("filterIndex", GlobalVars.filteridx);
		fdEditor.putInt("favIndex", GlobalVars.faveIdx);
		fdEditor.commit();
		
		Log.e("CloseConnection", "isMultiFocusEnable :" + GlobalVars.isMultiFocusEnable);
		// When the device is ready, multi-focus is switched off by sending a focal message. When
		// it is not, the focal value is halved locally instead, for example fl 4 becomes 2, and 1
		// stays 1.
		if(GlobalVars.isMultiFocusEnable)
		{
			Log.e("CloseConnection", "isConnected :" + GlobalVars.isReady);
			if(GlobalVars.isReady)
			{
				GlobalVars.isMultiFocusEnable = false;
				Message msg = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 1);
				GlobalVars.controlHander.sendMessage(msg);
			}
			else{				
				if (GlobalVars.fl > 1)
					GlobalVars.fl /= 2;
				GlobalVars.isMultiFocusEnable = false;
			}
		}
		
		Log.e("CloseConnection", "lines :" + GlobalVars.lines);
		// Line density always drops back to 128 lines. The device is told only when it is ready.
		if(GlobalVars.lines == 256)
		{
			Log.e("CloseConnection", "isConnected :" + GlobalVars.isReady);
			if(GlobalVars.isReady)
			{
				GlobalVars.lines = 128;
				GlobalVars.controlSocket.ChangeLineDensity(0, (byte)0);
			}
			else {
				GlobalVars.lines = 128;
			}
		}
		Log.e("CloseConnection", "isDoppler :" + GlobalVars.dopplerParam.isDoppler);
		if(GlobalVars.dopplerParam.isDoppler)
		{
			GlobalVars.dopplerParam.isDoppler = false;
			mScaleView.isDrawDopplerColor = false;
			GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy,
					GlobalVars.dopplerParam.isDoppler, false, GlobalVars.dopplerParam.steer_degree);
			new Thread()
			{
				public void run()
				{
					super.run();
					Packet pk = new Packet();
					pk.WriteDopplerControl((byte)0);
					GlobalVars.controlSocket.SendData(pk.toByte());
				}
			}.start();
			
		}
	}

	
	/**
	 * This is the no-argument form, which passes true.
	 */
	public void ChangeUIbyPreset() {
		ChangeUIbyPreset(true);
	}
	public void ChangeUIbyPreset(boolean dochange)
	{

		if (GlobalVars.isReady && dochange)
		{
			//backup
			GlobalVars.backupVars();

			//RESET UI OF Setting Menu
			//TGC
			section1.setProgress(GlobalVars.tgc[0]);
			section2.setProgress(GlobalVars.tgc[1]);
			section3.setProgress(GlobalVars.tgc[2]);
			section4.setProgress(GlobalVars.tgc[3]);
			txt_sec1.setText(GlobalVars.tgc[0] + "%");
			txt_sec2.setText(GlobalVars.tgc[1] + "%");
			txt_sec3.setText(GlobalVars.tgc[2] + "%");
			txt_sec4.setText(GlobalVars.tgc[3] + "%");

			//DR
			vseek_bar.setProgress((GlobalVars.dr -30) / 6);
			// The seek bar above uses (dr - 30) / 6, so 60 dB maps to progress 5, while the label
			// shows the raw dB value.
			txt_drange.setText(GlobalVars.dr + "db");

			//FL
			mSideRuler.setFL(GlobalVars.fl);

			//Depth
			mSideRuler.setDp((int)GlobalVars.depth);

			//Brightness
			seek_bright.setProgress(GlobalVars.GetBrightProgress());
			txt_bright.setText(GlobalVars.GetBrightString());
			//Contrast
			seek_contrast.setProgress(GlobalVars.GetContrastProgress());
			txt_contrast.setText(GlobalVars.GetContrastString());

			//Gain
			float gain = (GlobalVars.gain / 255.0f * 100 + 0.5f);
			// The gain is 0 to 255 scaled to percent, and the +0.5 rounds under the int cast. For
			// example, 128 gives 50.69, shown as 50, and 255 gives 100.
			seek_gain.setProgress((int)(gain));
			txt_gain.setText((int) gain + "%");

			//FAVE
			seek_fave.setProgress(GlobalVars.faveIdx);

			//Frequency
			setFreqUI();

			//FAVE
			switch(GlobalVars.faveIdx)
			{
			case 0:
				txt_fave.setText(this.getString(R.string.txt_off));
				break;
			case 1:
				txt_fave.setText(this.getString(R.string.txt_lv1));
				break;
			case 2:
				txt_fave.setText(this.getString(R.string.txt_lv2));
				break;
			case 3:
				txt_fave.setText(this.getString(R.string.txt_lv3));
				break;
			}

			// Every button is cleared first so that only the selected one is lit. An index with no
			// matching case leaves all of them off.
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

			//LV
			switch(GlobalVars.filteridx)
			{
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

			//Gray
			switch(GlobalVars.graymapid)
			{
			// Map 0 lights both btn_gray_off and btn_gray_a. No case lights btn_gray_i.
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

			GlobalVars.setFaveSetting(GlobalVars.faveIdx);
			GlobalVars.setFilterSetting(GlobalVars.filteridx);
			GlobalVars.scanHanlder.sendEmptyMessage(3);
			try
			{
				controlHander.sendEmptyMessage(20);
				// The frequency packet is only sent when probetype is nonzero.
				if(GlobalVars.probetype != 0)
				{
					// These sleeps run on the thread that also updates views here. Together with
					// the 100 ms wait below, they can block it for up to 200 ms.
					Thread.sleep(50);
					Packet PKT_FREQ = new Packet();
					// A freqIdx outside 1 to 3 sends 2.
					byte FREQ = 2;
					switch (GlobalVars.freqIdx) {
					case 1:
						FREQ = 1;
						break;
					case 2:
						FREQ = 2;
						break;
					case 3:
						FREQ = 3;
						break;
					}
					PKT_FREQ.WriteFrequency(FREQ);
					GlobalVars.controlSocket.SendData(PKT_FREQ.toByte());
				}

				Thread.sleep(50);
				// This uses mFli after setFL above has updated the ruler, so setFL must stay
				// earlier in this method.
				Message receiveMessage = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 0);
				GlobalVars.controlHander.sendMessage(receiveMessage);

			}catch(Exception e)
			{
				// A failure here is only logged, and the scan message below is still sent.
				e.printStackTrace();
			};
			scanHanlder.sendEmptyMessage(3);
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {	e.printStackTrace(); }

		// The post queues the doppler UI update on the UI thread after the current work. It runs
		// whether or not the preset was applied.
		ly_doppler.post(new Runnable(){
			@Override
			public void run() {	ChangeDopplerUIbyPreset();}
		});
	}

	public void InitMenuUI()
	{

		txt_pname1 = (TextView) findViewById (R.id.txt_pname1);
		txt_birth1 = (TextView) findViewById (R.id.txt_birth1);

		aniin = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		aniout = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

		LinearLayout pantouch = (LinearLayout) findViewById(R.id.ly_morepantch);
		pantouch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP closes the panel. Returning true consumes every touch so none
				// reach the views underneath.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					ly_morepancontent.startAnimation(aniout);
					ly_morepan.setVisibility(View.GONE); 
				}
				return true;
			}
		});

		Button btn_menu = (Button) findViewById (R.id.btn_menu);

		Button btn_end_exam = (Button) findViewById (R.id.btn_endexam);
		// The layout may lack this button, so it is only wired when found.
		if(btn_end_exam != null)
		{
			btn_end_exam.setVisibility(View.VISIBLE);
			btn_end_exam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In RUNMODE 1, CallmTeresa runs before the leave dialog is shown.
					if(RUNMODE == 1) CallmTeresa();
					showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), TestActivity.this, true, isStartfromPatient);
				}
			});
		}

		ly_morepan = (LinearLayout)findViewById(R.id.ly_morepan);
		// Both fields refer to the same view, so the animation plays on the panel itself.
		ly_morepancontent = (LinearLayout)findViewById(R.id.ly_morepan);
		aniin = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		aniout = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ly_morepan.isShown() == false)
				{
					ly_morepan.setVisibility(View.VISIBLE);
					ly_morepancontent.startAnimation(aniin);

					// The list row is matched to the last preset's Id and scrolled into view.
					int newpos = mPresetAdapter.setSelectionByID(GlobalVars.getPresetObjByID(GlobalVars.lastPreset).Id);
					list_preset.smoothScrollToPosition(newpos);

				}
				else{
					ly_morepancontent.startAnimation(aniout);
					ly_morepan.setVisibility(View.GONE); 
				}
			}
		});

		setPatientInfo();
	}

	public void setPatientInfo()
	{
		if(txt_pname1 != null)
			txt_pname1.setText("" + GlobalVars.patientInfo.getPatientName());
		if(txt_birth1 != null)
			txt_birth1.setText("" + GlobalVars.patientInfo.getPatientID());

	}

	public void DopplerReset()
	{

		// This replaces the shared object, so DopplerClose, which locks on
		// GlobalVars.dopplerParam, locks whichever instance is current at that moment.
		GlobalVars.dopplerParam = new DopplerParam();

		GlobalVars.dopplerParam.isDoppler = true;

		//invert
		if(GlobalVars.dopplerParam.dopplerInvert)
		{
			swch_intert.setBackgroundResource(R.drawable.btn_default);
			swch_intert.setText(R.string.txt_on);	
		}else
		{
			swch_intert.setBackgroundResource(R.drawable.btn_default_off);
			swch_intert.setText(R.string.txt_off);	
		}

		//Steering
		GlobalVars.dopplerParam.steer_degree = 1;
		btn_stleft.setBackgroundResource(R.drawable.btn_seg_left);
		btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
		btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
		GlobalVars.CheckSteer(true);

		CheckDopplerDepth((int)GlobalVars.depth);

		//ROI size
		GlobalVars.dopplerParam.roi_size = 1;
		// The normal ROI spans 48 scanlines (start + 47) and 20 depth units. For example, a start
		// of 40 ends at 87.
		GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + (96 / 2) - 1);
		GlobalVars.dopplerParam.roi_end_depth = (byte)(GlobalVars.dopplerParam.roi_start_depth + (40 / 2));

		// check error
		if(((int)GlobalVars.dopplerParam.roi_end_scanline & 0xFF)> 127 ||
				(int)GlobalVars.dopplerParam.roi_end_scanline < (int)GlobalVars.dopplerParam.roi_start_scanline)
		{
			GlobalVars.dopplerParam.roi_end_scanline = (byte) 127;
			GlobalVars.dopplerParam.roi_start_scanline = (byte) 80;
		}

		// The int cast applies before the multiply, so a fractional depth is truncated first: 4.5
		// becomes 40. If the ROI runs past that, both edges shift up by the overflow so its height
		// is kept. For example, start 35 and end 55 become 20 and 40.
		int mdepth = (int) GlobalVars.depth * 10;
		if(GlobalVars.dopplerParam.roi_end_depth > mdepth)
		{
			int ed = GlobalVars.dopplerParam.roi_end_depth - mdepth;
			GlobalVars.dopplerParam.roi_start_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth - ed);
			GlobalVars.dopplerParam.roi_end_depth = (byte) mdepth;
		}

		//Sampling
		GlobalVars.dopplerParam.df_table_sample_index = 4;

		//Df Table Depth
		GlobalVars.dopplerParam.df_table_depth_index = 3;

		Log.e("PacketRecv","btn_roinorm  sl:"+((int)GlobalVars.dopplerParam.roi_start_scanline & 0xFF));
		Log.e("PacketRecv","btn_roinorm  el:"+((int)GlobalVars.dopplerParam.roi_end_scanline & 0xFF));
		Log.e("PacketRecv","btn_roinorm  sd:"+((int)GlobalVars.dopplerParam.roi_start_depth & 0xFF));
		Log.e("PacketRecv","btn_roinorm  ed:"+((int)GlobalVars.dopplerParam.roi_end_depth & 0xFF));

		//Set
		btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
		btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);

		// The native side gets the new parameters before the view refresh and before the packets
		// are sent.
		GlobalVars.jni.setDopplerParams(
				GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, 
				GlobalVars.dopplerParam.isDoppler,
				true, GlobalVars.dopplerParam.steer_degree);

		try {
			mScanImageView.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The socket sends and sleeps run off the UI thread.
		new Thread()
		{
			@Override
			public void run() 
			{
				super.run();

				try 
				{
					Packet packet = new Packet();
					packet.WriteDopplerParam();
					GlobalVars.controlSocket.SendData(packet.toByte());

					sleep(30);

					//focus at the middle of the ROI depth range
					int del, sl, el;
					float dsl;
					// Bytes are masked to read as 0 to 255.
					sl = (int)GlobalVars.dopplerParam.roi_start_depth & 0xFF ;
					el = (int)GlobalVars.dopplerParam.roi_end_depth & 0xFF ;
					del = el - sl;

					// The focus goes at the ROI's mid depth in whole units, rounded by the +0.5
					// and the short cast. For example, start 20 and end 40 give (20 + 10) / 10 +
					// 0.5 = 3.5, which is sent as 3. The result is clamped to 1 at the low end and
					// to depth - 1 at the high end.
					dsl = del / 2.0f;
					float nf = (sl + dsl) / 10.0f;
					nf +=  0.5f;
					if(nf <= 0) nf = 1;
					else if(nf >= GlobalVars.depth) nf = (int)GlobalVars.depth - 1;

					Packet focuspacket = new Packet(); //focus
					focuspacket.WriteFocalLength((short)nf);
					GlobalVars.controlSocket.SendData(focuspacket.toByte());

				} catch (InterruptedException e) {	e.printStackTrace();}
			}
		}.start();
	}

	public void DopplerClose()
	{
		synchronized (GlobalVars.dopplerParam) 
		{
			GlobalVars.dopplerParam.isDoppler = false;

			mScaleView.isDrawDopplerColor = false;

			GlobalVars.jni.setDopplerParams(
					GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, 
					GlobalVars.dopplerParam.isDoppler,
					false, GlobalVars.dopplerParam.steer_degree);

			Packet packet = new Packet();
			packet.WriteDopplerControl((byte) 0);
			GlobalVars.controlSocket.SendData(packet.toByte());

			// This restores the menu that was active before doppler mode.
			menuIdx = lastMenuIdx;
			resetMenu(menuIdx);

			btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
			btn_doppler.setImageResource(R.drawable.img_cf_n);
		}
	}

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
        float depth_diff = ((GlobalVars.dopplerParam.roi_end_depth & 0xff) - (GlobalVars.dopplerParam.roi_start_depth & 0xff));
        GlobalVars.dopplerParam.roi_start_depth = (byte) ((int) tmp);
        GlobalVars.dopplerParam.roi_end_depth = (byte) ((int) (tmp + depth_diff));

        // Scanlines are read unsigned here. An end past 127 shifts the whole box one line lower
        // and keeps its width.
        if ((GlobalVars.dopplerParam.roi_end_scanline & 0xff) > 127) {
            GlobalVars.dopplerParam.roi_start_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline - 1);
            GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_end_scanline - 1);
        }

        if (GlobalVars.dopplerParam.roi_size == 2 && GlobalVars.dopplerParam.steer_degree == 2 && (GlobalVars.dopplerParam.roi_end_depth & 0xff) >= 66) {
            GlobalVars.dopplerParam.roi_start_depth = (byte) 35;
            GlobalVars.dopplerParam.roi_end_depth = (byte) 65;
        }

        // The depths are read unsigned. Normal and unset sizes get an end depth of at least 20,
        // and the large size is reset to 0 through maxDoppDepth().
        if ((GlobalVars.dopplerParam.roi_end_depth & 0xff) < 20 && (GlobalVars.dopplerParam.roi_size == 1 || GlobalVars.dopplerParam.roi_size == 0)) {
            GlobalVars.dopplerParam.roi_start_depth = (byte) 0;
            GlobalVars.dopplerParam.roi_end_depth = (byte) 20;
        } else if ((GlobalVars.dopplerParam.roi_end_depth & 0xff) < GlobalVars.dopplerParam.maxDoppDepth() && GlobalVars.dopplerParam.roi_size == 2) {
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

    /**
     * Replaces the shared control socket with a new one that reports to this activity as both data
     * and control listener. It then brings the multifocus and frequency controls in line with the
     * current globals.
     */
    void Reconnect() {
        if (GlobalVars.controlSocket != null) {
            GlobalVars.controlSocket.setClose(false);
            GlobalVars.controlSocket = null;
        }
        GlobalVars.controlSocket = null;
        GlobalVars.controlSocket = new ControlSocket(mSettings, this, this, controlHander, scanHanlder, ctx);
        GlobalVars.controlSocket.start();
        // Nothing in this class sets it back to false.
        isReconnect = true;
        // Only btn_multifocus is null-checked, so ly_btn_multifocus must be set whenever it is.
        if (btn_multifocus != null) {
            // The multifocus row stays visible in both branches. The button is usable only when
            // multifocus is available and GlobalVars.isLive is true; otherwise it is dimmed to 40%
            // opacity.
            if (GlobalVars.isMultiFocusAvailable) {
                ly_btn_multifocus.setVisibility(View.VISIBLE);

                if (GlobalVars.isLive) {
                    btn_multifocus.setEnabled(true);
                    btn_multifocus.setAlpha(1.0f);
                } else {
                    btn_multifocus.setEnabled(false);
                    btn_multifocus.setAlpha(0.4f);
                }
            } else {
                ly_btn_multifocus.setVisibility(View.VISIBLE);
                btn_multifocus.setEnabled(false);
                btn_multifocus.setAlpha(0.4f);

            }

        }

        setFreqUI();
    }

    /**
     * Does nothing until seek_freq exists. ly_freq and txt_freq are then used without checks, so
     * they must be set along with it. The frequency row is hidden for probe type 0, which always
     * shows 3.5MHz whatever freqIdx holds.
     */
    public void setFreqUI() {
        if (seek_freq != null) {
            if (GlobalVars.probetype != 0) {
                ly_freq.setVisibility(View.VISIBLE);
            } else {
                ly_freq.setVisibility(View.GONE);
            }
            // Progress is freqIdx minus one, so freqIdx 1 puts the thumb at 0 and freqIdx 3 at 2.
            // freqIdx 0 gives -1, which SeekBar clamps to its minimum.
            seek_freq.setProgress(GlobalVars.freqIdx - 1);
            // A probe type other than 0, 1 or 2 leaves the label untouched.
            switch (GlobalVars.probetype) {
                case 0:
                    txt_freq.setText("3.5MHz");
                    break;
                case 1:
                    // Index 0 shows the same label as index 2. An index outside 0 to 3 leaves the
                    // previous label in place.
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
        }
    }

    // Resets every measure button to its off state, then highlights the one for the given mode
    void changeMeasureButtons(int measuremode) {
        // calipers
        binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default_off);

        // body mode
        binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default_off);


        // 3Dimension
        binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default_off);

        // calipers
        binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_off);


        // body mode
        binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_off);


        // 3Dimension
        binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_off);

        // Pulsed-wave and M-mode tools are reset as well, so picking any tool clears the highlight
        // of every other one.
        binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default_off);

        binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);

        // Mode numbers are 0 to 3 for calipers, 5 to 9 for body, 11 to 13 for 3D, 16 to 18 for PW
        // and 19 to 21 for M; each of these lights its left-panel and bottom-bar button. Modes 4
        // and 10 open the fetal and volume panels, and 14 and 15 return to the measure buttons.
        // Any other value leaves every tool button off.
        switch (measuremode) {
            case 0:
                binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 1:
                binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 2:
                binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 3:
                binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default);
                break;

            // The fetal and volume toggles are not part of the reset above. They keep their
            // highlight until mode 14 or 15 turns them off.
            case 4:
                // fetalObject may still be null. The panel switch happens either way, with
                // modeChange(0) here and modeChange(1) for volume.
                if (fetalObject != null) {
                    fetalObject.modeChange(0);
                }
                binding.lyMesureButtons.setVisibility(View.GONE);
                binding.lyVolumeButtons.setVisibility(View.GONE);
                binding.lyFetalButtons.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default);
                binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_on);
                lastMeasureMode = 4;
                break;

            // Body Measurements
            case 5:
                binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 6:
                binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default);
                break;
            case 7:
                binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default);
                break;
            case 8:
                binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default);
                break;
            case 9:
                binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default);
                break;
            case 10:
                if (fetalObject != null) {
                    fetalObject.modeChange(1);
                }
                binding.lyMesureButtons.setVisibility(View.GONE);
                binding.lyVolumeButtons.setVisibility(View.VISIBLE);
                binding.lyFetalButtons.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default);
                binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_on);
                lastMeasureMode = 10;
                break;
            // 3D Measurements

            case 11:
                binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default);
                break;
            case 12:
                binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default);
                break;
            case 13:
                binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default);
                break;

            // Cases 14 and 15 differ only in the value stored in lastMeasureMode.
            case 14:
                binding.lyMesureButtons.setVisibility(View.VISIBLE);
                binding.lyVolumeButtons.setVisibility(View.GONE);
                binding.lyFetalButtons.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);
                binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default_off);
                binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                lastMeasureMode = 14;
                break;
            case 15: // body measure
                binding.lyMesureButtons.setVisibility(View.VISIBLE);
                binding.lyVolumeButtons.setVisibility(View.GONE);
                binding.lyFetalButtons.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);
                binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default_off);
                binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                lastMeasureMode = 15;
                break;
            case 16://pw velocity
                binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default);
                break;
            case 17://pw time
                binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 18://pw heart rate
                binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            case 19://M length
                binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default);
                break;
            case 20://M time
                binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 21://M heart rate
                binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            default:
                break;
        }

    }

    /**
     * Fullscreen UI Setup
     * Wires the fullscreen duplicate buttons to their side panel counterparts
     * and toggles between the fullscreen and panel layouts.
     */

    public void setFullscreenUI(){
        // The record duplicate is reset to its off image before its visibility is chosen from
        // isLive.
        binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnRecord2.setVisibility(View.GONE);


        if(isLive){

            binding.btnRecord2.setVisibility(View.VISIBLE);
            binding.lyMesureButtons.setVisibility(View.GONE);

        } else {
            binding.btnRecord2.setVisibility(View.GONE);
            binding.lyMesureButtons.setVisibility(View.VISIBLE);

            }


        // Each fullscreen duplicate forwards to its side-panel button with performClick, so the
        // behavior is kept in one listener.
        binding.btnRecord2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyButtons.btnRecord.performClick();
            }
        });

        // Width, height and length share fetalClickListener. Their fullscreen copies only forward
        // to them.
        binding.lyLeftpan.lyMesure.btnWidth.setOnClickListener(fetalClickListener);
        binding.btnWidth2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnWidth.performClick();
            }
        });

        binding.lyLeftpan.lyMesure.btnHeight.setOnClickListener(fetalClickListener);
        binding.btnHeight2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnHeight.performClick();
            }
        });

        binding.lyLeftpan.lyMesure.btnLength.setOnClickListener(fetalClickListener);
        binding.btnLength2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnLength.performClick();
            }
        });


        // Here the direction is reversed: the panel button forwards to the fullscreen
        // btnShowFetal, which owns the switch to measure mode 4.
        binding.lyLeftpan.lyMesure.btnFetal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.btnShowFetal.performClick();
            }
        });
        binding.btnShowFetal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMeasureButtons(4);
            }
        });

        // The panel close button forwards to btnFetalClose2, which switches to mode 14, the same
        // value lastMeasureMode starts with.
        binding.lyLeftpan.lyMesure.btnFetalClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.btnFetalClose2.performClick();
            }
        });
        binding.btnFetalClose2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                com.obbebex.android.hermione.utils.Log.e("LogCheck","btnFetalClose:14");
                changeMeasureButtons(14);
            }
        });




        // The panel button forwards to btnShowVolume, which owns the switch to mode 10. The close
        // pair works the same way and switches to mode 15.
        binding.lyLeftpan.lyMesure.btnVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.btnShowVolume.performClick();
            }
        });
        binding.btnShowVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMeasureButtons(10);
            }
        });


        binding.lyLeftpan.lyMesure.btnVolumeClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.btnVolumeClose2.performClick();
            }
        });
        binding.btnVolumeClose2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                com.obbebex.android.hermione.utils.Log.e("LogCheck","btnVolumeClose2:15");
                changeMeasureButtons(15);
            }
        });

        binding.btnHc2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                binding.lyLeftpan.lyMesure.btnHc.performClick();


            }
        });


        binding.btnAc2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnAc.performClick();
            }
        });

        binding.btnCrl2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnCrl.performClick();
            }
        });

        binding.btnBpd2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnBpd.performClick();
            }
        });

        binding.btnFl2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnFl.performClick();
            }
        });








        //panel
        ly_pan = (LinearLayout)findViewById(R.id.ly_pan);
        ly_Content = (FrameLayout)findViewById(R.id.ly_content);
        // For devType other than 0, the panel and content split the row by weight, 0.38 to 0.62.
        // The more-panel rows reuse the same two params, so they line up with the panel and
        // content.
        if(GlobalVars.devType != 0) {
            LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, .38f);
            ly_pan.setLayoutParams(params);
            LinearLayout.LayoutParams  params1;
            params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, .62f);
            ly_Content.setLayoutParams(params1);
            LinearLayout morepanleft = (LinearLayout)findViewById(R.id.morepanleft);
            morepanleft.setLayoutParams(params);
            LinearLayout morepanright = (LinearLayout)findViewById(R.id.morepanright);
            morepanright.setLayoutParams(params1);
            LinearLayout morepantop = (LinearLayout)findViewById(R.id.morepantop);


        }


        // ly_pan is looked up again whether or not the devType branch ran.
        ly_pan = (LinearLayout)findViewById(R.id.ly_pan);
        btn_line_add2 = (ImageButton)findViewById(R.id.btn_line_add2);
        btn_angle_add2 = (ImageButton)findViewById(R.id.btn_angle_add2);
        btn_circle_add2 = (ImageButton)findViewById(R.id.btn_circle_add2);
        btn_text_add2 = (ImageButton)findViewById(R.id.btn_text_add2);
        btn_show_mesure2 = (ImageButton)findViewById(R.id.btn_show_mesure2);
        ly_mesure_full =(LinearLayout)findViewById(R.id.ly_mesure_full);

        btn_snapshot2 = (ImageButton)findViewById(R.id.btn_snapshot2);


        ly_fullscr = (RelativeLayout)findViewById(R.id.ly_fullscr);
        btn_fullscr = (ImageButton)findViewById(R.id.btn_fullscr);
        btn_fullscr.setImageResource(R.drawable.btn_zoomin);

        btn_live3 = (ImageButton)findViewById(R.id.btn_live3);

      ly_buttons_full =(RelativeLayout) findViewById(R.id.ly_buttons_full);

        // For devType 0 the fullscreen button bar starts hidden. Entering fullscreen shows it
        // regardless of devType.
        if(GlobalVars.devType == 0) ly_buttons_full.setVisibility(View.GONE);

        btn_live3.setImageResource(R.drawable.img_freeze);



        // The forwarded buttons (btn_line_Add, btn_line_Angle, btn_circle_add, btn_Text,
        // btn_show_mesure, btn_live, btn_snapshot) must be assigned before any of these duplicates
        // is clicked.
        btn_line_add2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_line_Add.performClick();
            }
        });

        btn_angle_add2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_line_Angle.performClick();
            }
        });

        btn_circle_add2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_circle_add.performClick();
            }
        });


        btn_text_add2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_Text.performClick();
            }
        });

        btn_show_mesure2 .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                btn_show_mesure.performClick();
            }
        });

        btn_live3 .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                btn_live.performClick();

            }
        });

        btn_snapshot2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_snapshot.performClick();
            }
        });

        // fullscreen toggle
        ly_fullscr.setVisibility(View.VISIBLE);
        btn_fullscr .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pan width is read at the start of the click. When entering fullscreen, this
                // is before ly_pan is set to GONE below, so it is the last laid-out panel width.
                GlobalVars.ly_panSize = ly_pan.getWidth();
                com.obbebex.android.hermione.utils.Log.e("TimeCheck","panSize:"+ GlobalVars.ly_panSize);
                // Only one of the two appears: in live mode the record button, and otherwise the
                // measure buttons. Leaving live mode restores the last measure mode so the buttons
                // match it.
                if(isLive){
                    binding.btnRecord2.setVisibility(View.VISIBLE);
                    binding.lyMesureButtons.setVisibility(View.GONE);
                } else {
                    binding.btnRecord2.setVisibility(View.GONE);
                    binding.lyMesureButtons.setVisibility(View.VISIBLE);
                    changeMeasureButtons(lastMeasureMode);
                }

                if(isFullscr){

                    mLineView.isFull = false;

                    isFullscr = false;

                    ly_pan.setVisibility(View.VISIBLE);
                    btn_fullscr.setImageResource(R.drawable.btn_zoomin);
                    ly_buttons_full.setVisibility(View.GONE);
                    mScanImageView.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );

                    int padding = (int)Utils.convertDpToPixel(30, ctx);
                    // Panel mode pads the progress bar 30dp on the left and 45dp (30 * 1.5) on the
                    // right. Fullscreen uses 100dp and 70dp.
                    rewindControl.binding.lyProgress.setPadding(padding, 0, (int)(padding*1.5), 0);
                    // The default scale is taken from the shorter screen side. For example, a
                    // 1920x1080 screen uses 1080 in either orientation.
                    if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                        GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
                    } else {
                        GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
                    }
                    // Posted so it runs after the layout pass caused by showing ly_pan again.
                    // Scale and widths read inside see the new size, and the width logs before and
                    // after the refresh compare the two states.
                    ly_Content.post(new Runnable() {
                        @Override
                        public void run() {

                            com.obbebex.android.hermione.utils.Log.e("LogCheck","1lyline:"+ line_ly.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","1line_ly_Pivot:"+ line_ly.getPivotX());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","1LineViewWidth:"+ mLineView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","1getPivotX:"+ mLineView.getPivotX());
                            mScanImageView.setScale();
                            mScanImageView.syncScale();
                            mLineView.ScaleChange();
                            // A failing refresh is only printed, so the ruler redraw and message 3
                            // below still run.
                            try {
                                mScanImageView.refresh();
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                            mSideRuler.invalidate();
                            GlobalVars.scanHanlder.sendEmptyMessage(3);



                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2lyline:"+ line_ly.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2line_ly_Pivot:"+ line_ly.getPivotX());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2LineViewWidth:"+ mLineView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2getPivotX:"+ mLineView.getPivotX());


                            // A second post moves the Doppler and M-mode measurement refresh to a
                            // later pass, after the scan view, line view and ruler have taken the
                            // new scale.
                            ly_pwdraw.post(new Runnable() {
                                @Override
                                public void run() {
                                    pwDrawView.measureRefresh();
                                    mmodeDrawView.measureRefresh();

                                }
                            });



                        }
                    });


                } else {

                    mLineView.isFull = true;

                    isFullscr = true;

                    float width= GlobalVars.glWidth;
                    ly_buttons_full.setVisibility(View.VISIBLE);
                    ly_pan.setVisibility(View.GONE);
                    btn_fullscr.setImageResource(R.drawable.btn_zoomout);

                    mScanImageView.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );



                    int padding = (int)Utils.convertDpToPixel(100, ctx);
                    rewindControl.binding.lyProgress.setPadding(padding, 0, (int)(padding*.7), 0);
                    float totlen = GlobalVars.totlen;

                    // Fullscreen scale comes from the scan length. With totlen 512 this gives (1 +
                    // 1) * 0.75 = 1.5, and with 1024 it gives (0.5 + 1) * 0.75 = 1.125. totlen
                    // must be nonzero, because the float division by 0 yields an infinite scale.
                    GlobalVars.scale = ((512f/GlobalVars.totlen) + 1f)* 0.75f;
                    // scale, scaleb and DEFAULT_SCALE are set to the same value, so any later
                    // reset to the default keeps the fullscreen scale.
                    GlobalVars.scaleb = GlobalVars.scale;
                    DEFINE.DEFAULT_SCALE = GlobalVars.scale;

                    mScanImageView.setScale();
                    mScanImageView.syncScale();
                    // Scale is set once before the post and again inside it. The second pass runs
                    // after ly_pan has gone and the content has been laid out at full width.
                    ly_Content.post(new Runnable() {
                        @Override
                        public void run() {


                            com.obbebex.android.hermione.utils.Log.e("LogCheck","mScanImageView width:"+ mScanImageView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","lyline:"+ line_ly.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","line_ly_Pivot:"+ line_ly.getPivotX());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","LineViewWidth:"+ mLineView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","getPivotX:"+ mLineView.getPivotX());
                            mScanImageView.setScale();
                            mScanImageView.syncScale();

                            mScanImageView.isScaled = false;
                            mLineView.ScaleChange();
                            // A failing refresh is only printed, so the ruler redraw and the
                            // messages below still run.
                            try {
                                mScanImageView.refresh();
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                            mSideRuler.invalidate();

                            // The ruler is invalidated now and again on a later pass, and message
                            // 3 is sent each time. This means the redraw also happens after the
                            // layout settles.
                            mSideRuler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSideRuler.invalidate();
                                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                                }
                            });
                            GlobalVars.scanHanlder.sendEmptyMessage(3);


                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2lyline:"+ line_ly.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2line_ly_Pivot:"+ line_ly.getPivotX());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2LineViewWidth:"+ mLineView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2getPivotX:"+ mLineView.getPivotX());


                            ly_pwdraw.post(new Runnable() {
                                @Override
                                public void run() {
                                    pwDrawView.measureRefresh();
                                    mmodeDrawView.measureRefresh();

                                }
                            });


                        }
                    });
                    mSideRuler.invalidate();
                    // The same immediate-plus-posted redraw is repeated outside the content post,
                    // so the ruler redraws even before that runnable runs.
                    mSideRuler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSideRuler.invalidate();
                            GlobalVars.scanHanlder.sendEmptyMessage(3);
                        }
                    });
                }
            }
        });

    }

    public void pwUIRefresh(PWDopplerParam param) {
        // & 0xff keeps only the low 8 bits, giving 0 to 255. The wall-filter seek bar sits one step
        // below the shown value (positions 0..19 for 1..20), as its listener adds 1 back.
        seek_wallfilter.setProgress((param.wall_filter & 0xff) - 1);
        txt_wallfilter.setText("" + (param.wall_filter & 0xff));
        // Gain and baseline are shown as-is, with no offset.
        seek_pwdr.setProgress(param.gain & 0xff);
        txt_pwdr.setText("" + (param.gain & 0xff));
        seek_pwbase.setProgress(param.baseline & 0xff);
        txt_pwbase.setText("" + (param.baseline & 0xff));
    }

    public void setMmodeUI() {

    }
    /**
     * ftp4j callbacks report the outcome to FwUpHandler and then disconnect. Completion sends what
     * 1 with the path as bytes. Abort and failure send what 44 with a localized error string.
     */
    public class MyTransferListener implements FTPDataTransferListener {

        @Override
        public void started() {
            // Transfer started
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP SEND START");
        }

        @Override
        public void transferred(int length) {
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP SENING..." + length);
        }

        @Override
        public void completed() {
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP COMPLETE");
            // Transfer completed
            try{
                // The handler message is sent before the disconnect, so the handler is notified
                // even if the disconnect throws.
                Message message = new Message();
                message.what = 1;
                message.obj = "/tmp/image-M1.00.11-20200409.zip".getBytes();
                FwUpHandler.sendMessage(message);
                // disconnect(true) sends QUIT before closing. Its exceptions are only printed.
                fclient.disconnect(true);
            } catch(IllegalStateException ex){
                ex.printStackTrace();
             }catch(IOException ex){
                ex.printStackTrace();
             }catch(FTPIllegalReplyException ex){
                ex.printStackTrace();
             }catch(FTPException ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void aborted() {
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP ABORTED");
            // Transfer aborted
            try {
                // getString reads from the enclosing activity, because this is an inner class.
                String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_ABORT);
                Message message = new Message();
                message.what = 44;
                message.obj = errMsg;
                FwUpHandler.sendMessage(message);
                fclient.disconnect(true);
            } catch(IllegalStateException ex){
                ex.printStackTrace();
            }catch(IOException ex){
                ex.printStackTrace();
            }catch(FTPIllegalReplyException ex){
                ex.printStackTrace();
            }catch(FTPException ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void failed() {
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP FAILED");
            // Transfer failed
            try {
                String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP_FAIL);
                Message message = new Message();
                message.what = 44;
                message.obj = errMsg;
                FwUpHandler.sendMessage(message);
                fclient.disconnect(true);
            } catch(IllegalStateException ex){
                ex.printStackTrace();
            }catch(IOException ex){
                ex.printStackTrace();
            }catch(FTPIllegalReplyException ex){
                ex.printStackTrace();
            }catch(FTPException ex){
                ex.printStackTrace();
            }
        }
    }


    public void SaveRewind(boolean runonce) {

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    public void sendFilterPacket() {

    }



    @Override
    public void requestChangeDepth(double depth) {

    }



    @Override
    public void imagePacketRecieved(Bitmap image) {

    }

    /**
     * Always returns null.
     */
    @Override
    public byte[] frameAveDataRecieved(byte[] pVir, byte[] pGray) {
        return null;
    }

    @Override
    public void RecordDataRecieved(byte[] bImage) {

    }
}
