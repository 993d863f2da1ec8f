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

/**
 * The activity implements these four listener interfaces itself, so this instance can be
 * registered for seek bar, click, data packet and control packet callbacks.
 */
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
    int cnt9997=0;

    int RUNMODE=0;
    int max_capture=0;
    int curr_capture=0;

    ActivityPlayTestBinding binding;
    Intent it;
    Intent fromit=null;

    /**
     * This field is static, so the last bitmap stored here is shared by all instances.
     */
    static Bitmap Thumbnail;

    long currtime;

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
    Dialog adlg;

    // diag info
    DiagView mDiagView;
    LeftInfoView leftInfoView;
    ImageView img_p1, img_p2, img_p3;
    LinearLayout diag_ly;

    SideRuler mSideRuler;

    FrameLayout image_ly, line_ly,scale_ly;
    private SurfaceView	mCaptureView;
    public ScaleView mScaleView;
    private GLSurfaceView mRemoteView;
    private TestScanView mScanImageView;
    PWDrawView pwDrawView;
    ImageView img_dir_tgc,
            img_dir_dr, img_dir_measure, img_dir_snapshot,img_dir_clear,img_dir_top, img_dir_bot_fetal;

    // top
    LinearLayout ly_density, ly_btn_linedensity, ly_graymap, ly_dummy, ly_freq, ly_pan,
            ly_leftinfo, ly_diaginfo, ly_tgc, ly_doppler,ly_mesure, ly_clear,
            ly_ctl, ly_qsetting, ly_drange, ly_bright, ly_gain, ly_fetal, ly_filter, ly_pwdoppler, ly_more,
            ly_fave, ly_morepan, ly_morepancontent, ly_mmode,ly_mesure_full;

    RelativeLayout btn_patient, ly_buttons_full, ly_fullscr;

    ImageButton btn_bmode, btn_fullscr, btn_mmode, btn_pw, btn_snapshot, btn_snapshot2, btn_clear,
            bright_left, bright_right, gain_left, gain_right, btn_doppler, btn_drange, dr_left,
            dr_right, bth_left, bth_right, cth_left, cth_right, cgain_left, cgain_right,
            contrast_left, contrast_right, btn_tgc, btn_live, btn_live3, chk_dopplerOn, btn_qsetting,
            tgc1_left, tgc1_right, tgc2_left, tgc2_right, tgc3_left, tgc3_right, tgc4_left, tgc4_right,
            btn_angle_add2, btn_circle_add2, btn_line_add2, btn_show_mesure, btn_show_mesure2, btn_text_add2;

    FrameLayout ly_Content;
    LinearLayout blankarea;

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

    TextView txt_title;
    Button btn_circle_add, btn_ready;
    EditText edt_callee;

    TextView txt_birth1, txt_pname1, txt_model;

    // pwdoppler seekbar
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

    Animation aniin, aniout;
    LayoutInflater inflater;
    View view;

    ToggleButton btn_screc;

    FetalObject fetalObject;

    CheckBox chk_scaled1024, chk_lap1024,chk_1024,chk_is512, chk_is256, chk_nlm, chk_nlm2, chk_prebnw, chk_postbnw, chk_same, chk_isPreFilter;
    SeekBar seek_freq,seek_fav,seek_bright,seek_gain,seek_bth,seek_cth,seek_cgain,seek_contrast,seek_bnw;
    SeekBar seek_fave;

    CheckBox pw_invert;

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

    DiagInfoObject diagInfoObject;

    /**
     * Both lists are null until assigned. Code that reads them first must check for null.
     */
    List<PatientInfoV6> patients;
    //snapshot
    List<SnapshotInfoV6> snapshots;
}
