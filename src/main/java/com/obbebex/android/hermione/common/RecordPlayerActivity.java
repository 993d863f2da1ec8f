package com.obbebex.android.hermione.common;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.LeftInfoView;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

import it.sauronsoftware.ftp4j.FTPClient;

/**
 * Activity that plays back a recorded session and receives packets as a DataPacketListener. It
 * also holds the screen-capture chain (projection, virtual display, recorder) and the imaging
 * controls.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener{
    /**
     * Kept distinct from REQUEST_PERMISSIONS (10) so the two request codes cannot be confused with
     * each other.
     */
    private static final int REQUEST_CODE = 5432;
    MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;

    private MediaProjectionCallback mMediaProjectionCallback;
    /**
     * Static and not final, so the capture size is shared by every instance and a change made by
     * one outlives it. The defaults are portrait, 720 wide by 1280 high.
     */
    private static int DISPLAY_WIDTH = 720;
    private static int DISPLAY_HEIGHT = 1280;
    private MediaRecorder mMediaRecorder;
    /**
     * Static and shared by all instances; nothing is put into it here, so lookups return the
     * SparseIntArray default until entries are added.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private int mScreenDensity;
    private static final int REQUEST_PERMISSIONS = 10;

    /**
     * MediaProjection exists only from API 21. The annotation only silences lint, so callers must
     * check the version at runtime.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        /**
         * Runs when the projection ends, whether it was stopped from this code or by the system.
         */
        @Override
        public void onStop() {
            // stop an ongoing screen recording when the projection ends
            if (btn_screc.isChecked()) {
                // The toggle's checked state is the only sign used here that the recorder is
                // running, so it is cleared together with stopping the recorder.
                btn_screc.setChecked(false);
                // MediaRecorder.stop() throws a RuntimeException if no valid data was captured,
                // for example when it is stopped right after start.
                mMediaRecorder.stop();
                // reset() returns the recorder to its idle state so it can be configured again for
                // the next recording.
                mMediaRecorder.reset();
                com.obbebex.android.hermione.utils.Log.v("TimeCheck", "Recording Stopped");
            }
            // A stopped MediaProjection cannot be restarted, so the reference is dropped and a new
            // projection must be obtained for the next session.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }



    public static Context ctx;
    double curdepth;
    int bufferSize;

    String path;

    LinearLayout ly_more;             Button btn_more;
    LinearLayout ly_graymap;          Button btn_graymap;
    LinearLayout ly_ctl;              Button btn_control;
    LinearLayout ly_mesure;           ImageButton btn_show_mesure;
    LinearLayout ly_drange;           ImageButton btn_drange;
    LinearLayout ly_filter;           ImageButton btn_qsetting;
    LinearLayout ly_fave;             ImageButton btn_bmode;
    LinearLayout ly_mmode;            ImageButton btn_mmode;
    LinearLayout ly_tgc;              ImageButton btn_tgc;
    LinearLayout ly_pwdoppler;        ImageButton btn_pw;
    LinearLayout ly_doppler;          ImageButton btn_doppler;
    LinearLayout ly_gain;             Button btn_gamma0;    Button btn_gamma1;   Button btn_gamma2;  Button btn_gamma3;
    LinearLayout ly_bright;           Button btn_lv_off;    Button btn_lv_a;     Button btn_lv_b;    Button btn_lv_c;   Button btn_lv_d;  Button btn_lv_e;
    FrameLayout image_ly;             FrameLayout scale_ly; FrameLayout line_ly;
    private TestScanView mScanImageView;
    SeekBar seek_bright;              TextView txt_bright;
    SeekBar seek_bprf;                TextView txt_bprf;
    SeekBar seek_bnw;                 TextView txt_bnw;
    SeekBar seek_bth;                 TextView txt_bth;
    SeekBar seek_fave;                TextView txt_fave;
    SeekBar seek_cprf;                TextView txt_cprf;
    SeekBar seek_cth;                 TextView txt_cth;
    SeekBar seek_fav;                 TextView txt_fav;
    ImageButton btn_snapshot;
    Button btn_preset;
    LinearLayout ly_dummy;
    Button btn_adjust;
    Button btn_doppreset;
    ImageView img_snap;    ImageView img_p1;       ImageView img_p2;    ImageView img_p3;
    Button btn_line1_left; Button btn_line1_right; TextView txt_sec1;
    Button btn_stleft;     Button btn_stcenter;    Button btn_stright;  TextView txt_sec2;
    Button btn_pwstleft;   Button btn_pwstcenter;  Button btn_pwstright;TextView txt_sec3;
    Button swch_intert;
    ListView list_preset;
    FrameLayout ly_Content;
    ImageButton btn_fullscr;
    RelativeLayout ly_fullscr; RelativeLayout ly_buttons_full;
    LinearLayout ly_pan; ImageView img_dir_top;
    LinearLayout ly_clear; ImageView img_dir_clear;
    Button btn_linedensity;
    Button btn_line_Angle;
    LinearLayout ly_diaginfo;
    LinearLayout ly_leftinfo;  ImageButton btn_patient; ImageButton btn_record;
    LinearLayout ly_freq; SeekBar seek_freq; TextView txt_freq;
    DiagView mDiagView;
    LeftInfoView leftInfoView;
    TextView txt_model;
    TextView txt_proctime;
    TextView txt_seek;

    ImageButton dr_left;
    ImageButton dr_right;
    TextView txt_drange;

    SeekBar seek_rewind;

    SeekBar seek_gain;        TextView txt_gain;
    SeekBar seek_mgain;       TextView txt_mgain;
    SeekBar seek_cgain;       TextView txt_cgain;
    SeekBar seek_contrast;    TextView txt_contrast;
    SeekBar seek_wallfilter;  TextView txt_wallfilter;
    SeekBar seek_pwbase;      TextView txt_pwbase;
    SeekBar seek_mrejection;  TextView txt_mrejection;

    SeekBar seek_pwdr;        TextView txt_pwdr;
    SeekBar seek_pwsample;    TextView txt_pwsample;
    SeekBar seek_pwprf;       TextView txt_pwprf;
    SeekBar seek_pwcangle;    TextView txt_pwcangle;
    SeekBar seek_pwsweep;     TextView txt_pwsweep;
    SeekBar seek_pwsound;     TextView txt_pwsound;

    SeekBar seek_msweep;      TextView txt_msweep;
    ImageButton seek_left;
    ImageButton seek_right;


    long beforetime;
    public FrameData.FrameInfo frameinfo;
    boolean isCancel=false;
    /**
     * Playback begins in the paused state.
     */
    boolean isPause=true;
    boolean isFinish=false;
    View.OnClickListener graymapClick;
    ImageButton btn_line_add2;
    ImageButton btn_angle_add2;
    ImageButton btn_text_add2;
    ImageButton btn_show_mesure2;
    ImageButton btn_circle_add2;
    ImageButton btn_snapshot2;
    Button btn_doppler2;

    LinearLayout ly_fetal;

    ImageButton btn_live;
    FrameLayout ly_pwdraw; PWDrawView pwDrawView;   PWUIView pwUIView;
    MmodeDrawView mmodeDrawView;
    ScaleView     mScaleView;
    boolean isQsetting=false;

    Dialog mDlg;

    Dialog adlg;
    boolean isTGC=false;
    boolean isMesure=false;
    boolean isFetal=false;
    boolean isClear=false;
    boolean isDR=false;

    TextView txt_title;
    int backup_faveid;
    int backup_probeType;
    /**
     * Default saved display settings. A gamma of 1.0 maps every value to itself, and 0..255 covers
     * the full 8-bit gray range.
     */
    float backup_gamma=1.0f;
    float backup_sigmoid=0.0f;
    float backup_sigcenter=0.5f;
    int backup_grayMin=0;
    int backup_grayMax=255;
    boolean backup_grayUseOffsetMin=false;
    boolean backup_grayUseOffsetMax=false;
    int backup_currPreset=0;
    int backup_filterid;
    int backup_graymapid;
    RecordExtractor extractor;
    PlayerThread pth;
    Thread dd;

    BaseActivity.PmsgDialog importprgDlg;
    /**
     * Measurement mode codes, numbered 0 to 23, and each must stay unique. FETAL_BPD to FETAL_CRL
     * (5 to 9) follow FETAL (4), and VOLUME_WIDTH to VOLUME_LENGTH (11 to 13) follow VOLUME (10).
     * The close codes use 14 and 15, and the PW and M-mode codes run from 16 to 23.
     */
    static final int MODE_LINE         = 0;
    static final int MODE_ANGLE        = 1;
    static final int MODE_ELLIPSE      = 2;
    static final int MODE_TEXT         = 3;
    static final int MODE_FETAL        = 4;
    static final int MODE_FETAL_BPD    = 5;
    static final int MODE_FETAL_AC     = 6;
    static final int MODE_FETAL_FL     = 7;
    static final int MODE_FETAL_HC     = 8;
    static final int MODE_FETAL_CRL    = 9;
    static final int MODE_VOLUME       = 10;
    static final int MODE_VOLUME_WIDTH = 11;
    static final int MODE_VOLUME_HEIGHT= 12;
    static final int MODE_VOLUME_LENGTH= 13;

    static final int MODE_FETAL_CLOSE  = 14;
    static final int MODE_VOLUME_CLOSE = 15;

    static final int MODE_PW_VEL     = 16;
    static final int MODE_PW_TIME    = 17;
    static final int MODE_PW_HEART   = 18;
    static final int MODE_M_LEN      = 19;
    static final int MODE_M_TIME     = 20;
    static final int MODE_M_HEART    = 21;
    static final int MODE_PW         = 22;
    static final int MODE_M          = 23;


    LinearLayout diag_ly;

    ImageButton btn_live3;
    TextView txt_birth1;
    TextView txt_pname1;

    LineView mLineView;
    FTPClient fclient;

    long currtime;
    Button btn_multifocus;
    Animation aniin, aniout;

    boolean isdataConnect = false;

    FrameData snapData;


    LinearLayout ly_clip; Button btn_line_Add; Button btn_centerline; Button btn_Del;
    LinearLayout ly_density;
    Button btn_circle_add; Button btn_fl; Button btn_ac; Button btn_bpd; Button btn_hc; Button btn_crl; Button btn_fsetting;
    ImageButton chk_dopplerOn;
    PWDopplerParam pwDopplerParam_bak;


    Button btn_Text, btn_Text_Del;

    View.OnClickListener rdoCheckedChangeListener;
    RadioButton rdo_off, rd_fmode0, rd_fmode1, rd_fmode2, rd_fmode3, rd_fmode7, rd_fmode8, rd_fmode9, rd_fmode10, rd_fmode11;

    DiagInfoObject diagInfoObject;
    SpinPresetListADT mPresetAdapter;
    SideRuler mSideRuler;


    TextView txt_py1_sw;
    TextView txt_py1_w;
    TextView txt_py1_tw;
    TextView txt_py1_g;
    TextView txt_py1_h;
    SeekBar seek_py1_sw;
    SeekBar seek_py1_w;
    SeekBar seek_py1_tw;
    SeekBar seek_py1_g;
    SeekBar seek_py1_h;

    TextView txt_py2_sw;
    TextView txt_py2_w;
    TextView txt_py2_tw;
    TextView txt_py2_g;
    TextView txt_py2_h;
    SeekBar seek_py2_sw;
    SeekBar seek_py2_w;
    SeekBar seek_py2_tw;
    SeekBar seek_py2_g;
    SeekBar seek_py2_h;

    TextView txt_py3_sw;
    TextView txt_py3_w;
    TextView txt_py3_tw;
    TextView txt_py3_g;
    TextView txt_py3_h;
    SeekBar seek_py3_sw;
    SeekBar seek_py3_w;
    SeekBar seek_py3_tw;
    SeekBar seek_py3_g;
    SeekBar seek_py3_h;

    Button btn_show_fetal;

    boolean isRecording=false;

    Button btn_fullsetting;

    ActivityPlayTestBinding binding;

    ImageButton tgc1_left;
    ImageButton tgc1_right;
    ImageButton tgc2_left;
    ImageButton tgc2_right;
    ImageButton tgc3_left;
    ImageButton tgc3_right;
    ImageButton tgc4_left;
    ImageButton tgc4_right;
    ImageButton cgain_left;
    ImageButton cgain_right;
    ImageButton gain_left;
    ImageButton gain_right;
    ImageButton contrast_left;
    ImageButton contrast_right;
    ImageButton bright_left;
    ImageButton bright_right;
    ImageButton cth_left;
    ImageButton cth_right;
    ImageButton bth_left;
    ImageButton bth_right;

    boolean isClient=false;

    Bitmap bm;

    SeekBar.OnSeekBarChangeListener pwDopplerSeek;

    int backup_bright;
    float backup_contrast;
    DopplerParam backup_doppParam;
    Button btn_all_clear;
    ImageButton btn_clear;
    Button btn_gray_a;
    Button btn_gray_b;
    Button btn_gray_c;
    Button btn_gray_d;
    Button btn_gray_e;
    Button btn_gray_f;
    Button btn_gray_g;
    Button btn_gray_h;
    Button btn_gray_i;
    Button btn_gray_off;
    Button btn_mly;
    Button btn_pwly;
    Button btn_roilarge;
    Button btn_roinorm;
    /**
     * Its checked state is what MediaProjectionCallback.onStop reads to decide whether the
     * recorder must be stopped.
     */
    ToggleButton btn_screc;
    CheckBox chk_1024;
    CheckBox chk_is256;
    CheckBox chk_is512;
    CheckBox chk_isPreFilter;
    CheckBox chk_lap1024;
    CheckBox chk_nlm;
    CheckBox chk_nlm2;
    CheckBox chk_postbnw;
    CheckBox chk_prebnw;
    CheckBox chk_same;
    CheckBox chk_scaled1024;
    CheckBox pw_invert;
    FetalObject fetalObject;
    View.OnClickListener filterClick;
    View.OnClickListener gammaClickListener;
    View.OnClickListener pwDopplerClick;
    ImageView img_dir_bot_fetal;
    ImageView img_dir_dr;
    ImageView img_dir_measure;
    ImageView img_dir_snapshot;
    ImageView img_dir_tgc;
    LinearLayout ly_mesure_full;
    LinearLayout ly_morepan;
    LinearLayout ly_morepancontent;
    LinearLayout ly_progress;
    LinearLayout ly_qsetting;
    AudioTrack mAudioTrack;
    ViewPager mPager;
    PagerAdapter mPagerAdapter;
    LinearLayout ruler_ly;
    Float scale;
    SeekBar section1;
    SeekBar section2;
    SeekBar section3;
    SeekBar section4;
    TextView txt_sec4;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    SeekBar seek_lap1024;     TextView txt_lap1024;
    SeekBar vseek_bar;
    /**
     * isFirst starts true, while the previous min and max start at 0 until a first value replaces
     * them.
     */
    boolean isFirst = true;
    boolean isRefFirst = false;
    int rfCount = 0;
    int befMin = 0;
    int befMax = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * posted work runs on that thread.
     */
    Handler controlHander = new Handler();
	
}
