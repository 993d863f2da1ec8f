/*
 * Plays back a recorded scan file so the user can step through its frames, measure on them and
 * take snapshots. onCreate saves the live GlobalVars display settings, builds the views and parses
 * the file with RecordExtractor on a background thread. When parsing succeeds, that thread sends
 * code 702 to pwHandler, which builds the remaining controls, starts a paused PlayerThread and
 * switches into PW or M mode if the first frame carries that data. Decoded frames come back
 * through the DataPacketListener callbacks, and most UI work goes through numeric codes on
 * scanHanlder and pwHandler. The exit paths copy the saved settings back into GlobalVars and
 * cancel the player thread.
 */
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
import android.annotation.SuppressLint;
import android.os.Message;
import android.widget.Toast;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.hermionedroid_ce.R;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.SeekBar.OnSeekBarChangeListener;
import com.obbebex.android.hermione.utils.DEFINE;
import java.io.File;
import java.io.IOException;
import android.support.annotation.Nullable;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import android.widget.CompoundButton;
import android.hardware.display.DisplayManager;
import android.os.Environment;
import android.content.SharedPreferences;
import com.obbebex.android.hermione.socket.packets.Packet;
import android.view.animation.AnimationUtils;
import com.obbebex.android.hermione.utils.Utils;

/**
 * Activity that plays back a recorded session and receives packets as a DataPacketListener. It
 * also holds the screen-capture chain (projection, virtual display, recorder) and the imaging
 * controls.
 *
 * Arrow buttons step through recorded frames via the player thread and nudge image settings one
 * unit at a time.
 *
 * Plays back a recorded scan file. All UI changes are driven by message codes sent to pwHandler.
 *
 * Plays back a recorded scan file. On entry it saves the live scan globals (probe info, doppler
 * parameters, brightness, contrast, probe type) and puts them back when the back button is
 * pressed. It receives packets from the scan view it creates, which is registered with
 * setListener(this).
 *
 * Activity that plays back recorded scans: teardown on destroy, frame and image packet callbacks,
 * resume handling, and refreshing the pulsed-wave Doppler controls.
 *
 * Screen for recorded scans, with PW Doppler and M-mode controls. The settings live in the shared
 * GlobalVars.pwParam.
 *
 * Plays back a recorded scan file. The backup_ fields hold the live display settings that are
 * swapped out while a record plays.
 *
 * Receives frames from the socket layer, plays their sound payload on an AudioTrack and passes
 * each frame to pwHandler. It also hosts the dialogs that push filter parameters into the native
 * scan view.
 *
 * Screen for the recorded scan that binds the filter checkboxes, radio modes and sliders to the
 * shared fields in GlobalVars and redraws the scan view after each change.
 *
 * Screen for adjusting playback display settings: gray map, filter level, frame averaging, center
 * line and frequency. The choices are kept in GlobalVars so other components read the same values.
 *
 * Activity that shows a recorded session with the scan controls. Exiting restores the global
 * settings kept in the backup fields and stops the playback threads.
 *
 * Playback screen for a recorded scan. setDopplerUI wires the doppler controls, and
 * RefreshDopplerUI redraws them from a DopplerParam.
 *
 * Playback screen that receives data packets as a DataPacketListener and keeps its measure
 * toolbars in step with the selected mode.
 *
 * Playback screen for recorded scans. It registers as a DataPacketListener, but every packet
 * callback is a no-op, so live data has no effect here.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener{
    /**
     * shareScreen passes the literal 5432 and onActivityResult checks the same literal. This
     * constant must keep that value, or a granted capture result will be ignored.
     */
    private static final int REQUEST_CODE = 5432;
    /**
     * onCreate fetches this from MEDIA_PROJECTION_SERVICE only on API 21 and later. On older
     * systems it stays null, so shareScreen has nothing to request capture permission from.
     */
    MediaProjectionManager mProjectionManager;
    /**
     * Null until onActivityResult receives a granted capture result.
     * MediaProjectionCallback.onStop and destroyMediaProjection set it back to null, so a non-null
     * value means capture permission is currently held.
     */
    private MediaProjection mMediaProjection;
    /**
     * Mirrors the screen into mMediaRecorder's input surface while recording. stopScreenSharing
     * treats null here as nothing being captured and returns at once.
     */
    private VirtualDisplay mVirtualDisplay;

    /**
     * Created and registered on the projection in onActivityResult, and unregistered in
     * destroyMediaProjection. It therefore only hears onStop for the projection this activity
     * started.
     */
    private MediaProjectionCallback mMediaProjectionCallback;
    /**
     * Static and not final, so the capture size is shared by every instance and a change made by
     * one outlives it. The defaults are portrait, 720 wide by 1280 high.
     *
     * These values set both the virtual display and the recorded video size, whatever the device's
     * own screen size is.
     */
    private static int DISPLAY_WIDTH = 720;
    private static int DISPLAY_HEIGHT = 1280;
    /**
     * Created in onCreate only on API 21 and later, and configured again by initRecorder each time
     * recording is switched on. onDestroy releases it and sets the field to null.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Filled once by the static block below, with the four Surface rotation constants as keys and
     * degree values. initRecorder reads it to choose the recording's orientation hint.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Copied from the display metrics in onCreate and passed to createVirtualDisplay, so the
     * mirrored display uses the device's own dpi.
     */
    private int mScreenDensity;
    private static final int REQUEST_PERMISSIONS = 10;

    /**
     * MediaProjection exists only from API 21. The annotation only silences lint, so callers must
     * check the version at runtime.
     *
     * MediaProjection exists from API 21. On projection stop, the recorder is stopped and reset
     * only if the toggle still shows recording, and the toggle is unchecked first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        /**
         * Runs when the projection ends. The recorder is stopped and reset only while the toggle
         * still shows recording, because MediaRecorder.stop() throws IllegalStateException when
         * the recorder was never started.
         */
        @Override
        public void onStop() {
            // stop an ongoing screen recording when the projection ends
            if (btn_screc.isChecked()) {
                btn_screc.setChecked(false);
                // stop() followed by reset() returns the recorder to its initial state.
                // initRecorder needs that state before it can set the source, format and output
                // file again on the next toggle.
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                com.obbebex.android.hermione.utils.Log.v("TimeCheck", "Recording Stopped");
            }
            // The field is cleared before stopScreenSharing runs. The destroyMediaProjection call
            // inside it then finds no projection and does not call stop() or unregister on the
            // projection that is already ending.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }



    /**
     * Used for the dialog in 701 and the player thread in 702, so it must be set before either
     * message is sent.
     *
     * Must be set before any show* method runs, because the dialogs are built on this context.
     */
    public static Context ctx;
    double curdepth;
    /**
     * Minimum buffer size AudioTrack reports for the current audioSample rate.
     * pwPacketRecievedByte creates each AudioTrack with twice this size.
     */
    int bufferSize;

    /**
     * Record file path from the intent extra "path". onCreate disables the play button when the
     * file is missing, ExtractRecordFile parses the file, and code 702 hands the same path to the
     * PlayerThread.
     */
    String path;

    /**
     * Each panel layout on a line is paired with the button that shows it. Several are looked up
     * only by the builders that setDevUI runs, so they stay null until setDevUI has completed
     * once, from code 702 or onResume.
     */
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
    /**
     * The four gamma buttons are looked up and wired only when devType is not 2.
     * gammaClickListener highlights the pressed one and writes its gamma and sigmoid pair.
     */
    LinearLayout ly_gain;             Button btn_gamma0;    Button btn_gamma1;   Button btn_gamma2;  Button btn_gamma3;
    /**
     * btn_lv_off through btn_lv_e choose filter levels 0 to 5 through filterClick, which
     * setGraymapTable builds and attaches.
     */
    LinearLayout ly_bright;           Button btn_lv_off;    Button btn_lv_a;     Button btn_lv_b;    Button btn_lv_c;   Button btn_lv_d;  Button btn_lv_e;
    FrameLayout image_ly;             FrameLayout scale_ly; FrameLayout line_ly;
	// main part of imageview & control layout
    private TestScanView mScanImageView;
    /**
     * Brightness and contrast sliders run from 0 to 100. GlobalVars.SetBright and
     * GlobalVars.SetContrast take a progress value and return the text shown in the label beside
     * the slider.
     */
    SeekBar seek_bright;              TextView txt_bright;
    /**
     * B PRF slider with range 0..3. setDopplerUI and RefreshDopplerUI show its label as the burst
     * count plus one.
     */
    SeekBar seek_bprf;                TextView txt_bprf;
    SeekBar seek_bnw;                 TextView txt_bnw;
    /**
     * The B and C threshold sliders and their labels show percentages that GlobalVars.GetValToPer
     * computes with 0xff as the full scale.
     */
    SeekBar seek_bth;                 TextView txt_bth;
    /**
     * Frame-averaging slider with levels 0 to 3, shown as off, lv1, lv2 and lv3 by InitMoreUI's
     * listener.
     */
    SeekBar seek_fave;                TextView txt_fave;
    /**
     * Colour PRF slider limited to 0..2 (slow, medium, fast). SetEnable disables it during
     * playback whatever argument it gets.
     */
    SeekBar seek_cprf;                TextView txt_cprf;
    SeekBar seek_cth;                 TextView txt_cth;
    /**
     * seek_fav runs 0..100 and writes GlobalVars.FavVal through seekListener in setNLM.
     */
    SeekBar seek_fav;                 TextView txt_fav;
    ImageButton btn_snapshot;
    Button btn_preset;
    LinearLayout ly_dummy;
    Button btn_adjust;
    Button btn_doppreset;
    /**
     * Overlay for still images. Code 9999 puts the Bitmap from msg.obj here and raises it above
     * the scan view; code 9998 clears it and puts the scan view back in front.
     */
    ImageView img_snap;    ImageView img_p1;       ImageView img_p2;    ImageView img_p3;
    /**
     * Only one of the two line-marker buttons is visible at a time. setMarkerPosition and the
     * buttons' own click handlers choose it from GlobalVars.isReverse.
     */
    Button btn_line1_left; Button btn_line1_right; TextView txt_sec1;
    // 1
    // 0
    // 2
    Button btn_stleft;     Button btn_stcenter;    Button btn_stright;  TextView txt_sec2;
    /**
     * PW steering buttons for steering_angle values -15, 0 and 15. pwDopplerClick sets them and
     * pwUIRefresh shows the current one.
     */
    Button btn_pwstleft;   Button btn_pwstcenter;  Button btn_pwstright;TextView txt_sec3;
    /**
     * Flips GlobalVars.dopplerParam.dopplerInvert, updates its own label and asks for a redraw
     * with code 3.
     */
    Button swch_intert;
    ListView list_preset;
    FrameLayout ly_Content;
    /**
     * Switches between the normal and the full-screen layout. onPostCreate clicks it 250 ms after
     * start on every devType except 0, so those screens open in full-screen mode.
     */
    ImageButton btn_fullscr;
    RelativeLayout ly_fullscr; RelativeLayout ly_buttons_full;
    LinearLayout ly_pan; ImageView img_dir_top;
    LinearLayout ly_clear; ImageView img_dir_clear;
    Button btn_linedensity;
    Button btn_line_Angle;
    LinearLayout ly_diaginfo;
    /**
     * btn_record starts hidden. SetEnable(true) shows and enables it, and SetEnable(false) hides
     * and disables it again.
     */
    LinearLayout ly_leftinfo;  ImageButton btn_patient; ImageButton btn_record;
    /**
     * The frequency slider has range 0..2 and InitMoreUI leaves it disabled and dimmed. Code 13011
     * moves it to match each frame's FreqIdx.
     */
    LinearLayout ly_freq; SeekBar seek_freq; TextView txt_freq;
    /**
     * Created in onCreate inside diag_ly and hidden by SetNewDiagInfoUI. Code 13005 still passes
     * it to SnapshotUtils when a snapshot is taken.
     */
    DiagView mDiagView;
    LeftInfoView leftInfoView;
    TextView txt_model;
    // filter value
    TextView txt_proctime;
    /**
     * Frame counter shown as a 1-based "current/total". For example, progress 0 with a bar maximum
     * of 9 reads "1/10".
     */
    TextView txt_seek;

    /**
     * The dynamic-range arrows move vseek_bar, whose progress p stands for 30 + 6p dB. With a
     * maximum of 11 that covers 30..96 dB; p = 5 is 60 dB.
     */
    ImageButton dr_left;
    ImageButton dr_right;
    TextView txt_drange;

    /**
     * Playback position as a 0-based frame index. Code 12 sets its maximum to the frame count
     * minus one, and code 11 moves it as the player advances.
     */
    SeekBar seek_rewind;

    /**
     * Gain is read-only during playback. Its slider shows GlobalVars.gain (0..255) as a rounded
     * percentage: 128 gives (int)(50.196 + 0.5) = 50.
     */
    SeekBar seek_gain;        TextView txt_gain;
    SeekBar seek_mgain;       TextView txt_mgain;
    SeekBar seek_cgain;       TextView txt_cgain;
    SeekBar seek_contrast;    TextView txt_contrast;
    /**
     * The wall-filter slider covers 0..19, standing for wall_filter values 1..20.
     */
    SeekBar seek_wallfilter;  TextView txt_wallfilter;
    /**
     * The baseline slider covers 0..255. The value is stored in a byte, so 200 is held as -56 and
     * converted back to 200 for the label.
     */
    SeekBar seek_pwbase;      TextView txt_pwbase;
    /**
     * M-mode rejection slider with range 0..33, written straight into pwParam.rejection.
     */
    SeekBar seek_mrejection;  TextView txt_mrejection;

    /**
     * seek_pwdr and seek_mgain both write pwParam.gain, so the PW and M-mode gain controls share
     * one value.
     */
    SeekBar seek_pwdr;        TextView txt_pwdr;
    /**
     * Sample-volume slider positions 0..3 stand for sample_volume 1..4.
     */
    SeekBar seek_pwsample;    TextView txt_pwsample;
    /**
     * PW PRF slider positions 0..9 stand for prf 1..10.
     */
    SeekBar seek_pwprf;       TextView txt_pwprf;
    /**
     * The correction-angle slider covers 0..170, offset by 85, so position 55 means -30 degrees.
     */
    SeekBar seek_pwcangle;    TextView txt_pwcangle;
    /**
     * Both sweep sliders have four positions standing for speeds 2, 4, 8 and 16.
     */
    SeekBar seek_pwsweep;     TextView txt_pwsweep;
    /**
     * The sound slider runs 0..100. pwUIRefresh and setPwDopplerUI fill it from pwParam.soundvol.
     */
    SeekBar seek_pwsound;     TextView txt_pwsound;

    SeekBar seek_msweep;      TextView txt_msweep;
    /**
     * One-frame step buttons. Their final click handler is arrowClickListener, which moves
     * seek_rewind and redraws the frame only while playback is paused.
     */
    ImageButton seek_left;
    ImageButton seek_right;


    /**
     * Time of the last frame redraw caused by the step arrows or by dragging seek_rewind. Both
     * paths share this field, so their redraws are throttled together.
     */
    long beforetime;
    /**
     * The last FrameInfo seen in imagePacketRecievedByte. Once a frame has arrived, onResume uses
     * it to refresh the diagnosis panel.
     */
    public FrameData.FrameInfo frameinfo;
    /**
     * Set to true when onDestroy or onBackPressed cancels the player thread.
     */
    boolean isCancel=false;
    /**
     * Playback begins in the paused state.
	 *
	 * Starts paused, so stepping frames redraws right away.
	 *
	 * Playback starts paused. The line, angle, circle and text add buttons only act while isPause
	 * is true.
     */
    boolean isPause=true;
    /**
     * Set to true by the back button, the end-exam button, onBackPressed and onDestroy before they
     * cancel the player thread.
     */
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

    /**
     * Play/pause button. It shows the play icon while paused and the stop icon while playing;
     * binding.btnLive3 shows the same icon in the full-screen toolbar.
     */
    ImageButton btn_live;
    /**
     * ly_pwdraw holds both the PW and the M-mode strip views. setPwDopplerUI adds pwUIView, which
     * draws the cursor over the image, to image_ly instead.
     */
    FrameLayout ly_pwdraw; PWDrawView pwDrawView;   PWUIView pwUIView;
    MmodeDrawView mmodeDrawView;
    ScaleView     mScaleView;
    /**
     * Whether the quick-settings popup is open. Only the devType 2 layout has that popup.
     */
    boolean isQsetting=false;

    /**
     * The single message or progress dialog in use. Each handler case that opens a dialog first
     * dismisses and drops the previous one, so at most one is showing.
     */
    Dialog mDlg;

    /**
     * Filter-parameter dialog shared by showAniD2D, showKYUAD, showBiLateral and showNLM. Each of
     * them closes the previous dialog before building its own.
     */
    Dialog adlg;
    /**
     * Popup state flags for the devType 2 layout. isTGC and isDR exclude each other, because
     * opening one panel closes the other.
     */
    boolean isTGC=false;
    boolean isMesure=false;
    boolean isFetal=false;
    boolean isClear=false;
    boolean isDR=false;

    TextView txt_title;
    /**
     * Written in ExtractRecordFile just before GlobalVars takes the recording's values. The exit
     * paths copy these back.
     */
    int backup_faveid;
    int backup_probeType;
    /**
     * Default saved display settings. A gamma of 1.0 maps every value to itself, and 0..255 covers
     * the full 8-bit gray range.
	 *
	 * These defaults match what the gamma-off button sets: gamma 1.0, sigmoid 0.
     */
    float backup_gamma=1.0f;
    float backup_sigmoid=0.0f;
    float backup_sigcenter=0.5f;
    int backup_grayMin=0;
    int backup_grayMax=255;
    boolean backup_grayUseOffsetMin=false;
    boolean backup_grayUseOffsetMax=false;
    /**
     * Saved in ExtractRecordFile together with backup_filterid and backup_graymapid, before the
     * recording's preset, filter and gray map are applied.
     */
    int backup_currPreset=0;
    int backup_filterid;
    int backup_graymapid;
    /**
     * Built on the extraction thread in ExtractRecordFile and null before that. setDopplerUI and
     * the preset list read it directly, so setDevUI can only finish after extraction.
     */
    RecordExtractor extractor;
    /**
     * The playback thread, created by code 702. Teardown and code 10 cancel it and set the field
     * to null, so handlers and listeners check for null before using it.
     */
    PlayerThread pth;
    /**
     * Short-lived thread started in onPostCreate that sends one more code 3 redraw after 100 ms.
     * The exit paths interrupt it.
     */
    Thread dd;

    BaseActivity.PmsgDialog importprgDlg;
    /**
     * Measure modes. changeMeasureButtons is called with bare numbers, so btn_hc passing 8 means
     * MODE_FETAL_HC and the PW velocity button passing 16 means MODE_PW_VEL.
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

    /**
     * Modes 14 and 15 close the fetal and volume toolbars; changeMeasureButtons stores them in
     * lastMeasureMode.
     */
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

    /**
     * Measurement overlay drawn inside line_ly over the scan image. Every seek_rewind change
     * clears its shapes with DeleteAll(false).
     */
    LineView mLineView;
    FTPClient fclient;

    long currtime;
    /**
     * Code 13011 sets it to on or off from each frame's isMultiFL. InitMoreUI keeps it disabled.
     */
    Button btn_multifocus;
    /**
     * Slide-in and slide-out animations for the side menu, loaded in InitMenuUI.
     */
    Animation aniin, aniout;

    /**
     * Set by scanHanlder codes 0 (true) and 1 (false).
     */
    boolean isdataConnect = false;

    /**
     * Frame fetched with pth.getData for the current seek position when a snapshot is taken.
     */
    FrameData snapData;


    LinearLayout ly_clip; Button btn_line_Add; Button btn_centerline; Button btn_Del;
    LinearLayout ly_density;
    Button btn_circle_add; Button btn_fl; Button btn_ac; Button btn_bpd; Button btn_hc; Button btn_crl; Button btn_fsetting;
    /**
     * Colour-mode button. M mode resets its image to the inactive picture when it switches colour
     * doppler off.
     */
    ImageButton chk_dopplerOn;
    /**
     * Copy of GlobalVars.pwParam taken before a PW or M recording replaced it. onDestroy restores
     * it only when non-null, so after a plain recording pwParam stays as setPwDopplerUI left it.
     */
    PWDopplerParam pwDopplerParam_bak;


    Button btn_Text, btn_Text_Del;

    View.OnClickListener rdoCheckedChangeListener;
    RadioButton rdo_off, rd_fmode0, rd_fmode1, rd_fmode2, rd_fmode3, rd_fmode7, rd_fmode8, rd_fmode9, rd_fmode10, rd_fmode11;

    /**
     * Patient and scan information panel, refreshed from each frame's FrameInfo by code 13011.
     */
    DiagInfoObject diagInfoObject;
    SpinPresetListADT mPresetAdapter;
    SideRuler mSideRuler;


    /**
     * Three groups of five filter sliders. setNLM gives h, sw and tw the range 0..20, g 0..7 and w
     * 0..10, and seekListener writes each one to the GlobalVars field of the same name.
     */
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

    /**
     * Typed view access created by DataBindingUtil.setContentView. The nested lyLeftpan.lyMesure
     * and lyLeftpan.lyDoppler objects reach the left pane's measure and doppler layouts.
     */
    ActivityPlayTestBinding binding;

    /**
     * Arrow buttons that step one value by one unit. The TGC, DR, brightness, contrast and
     * frame-step arrows all go through arrowClickListener, which switches on the view id.
     */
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
    //  각 항목별 좌우 버튼
    ImageButton bth_left;
    ImageButton bth_right;

    boolean isClient=false;

    /**
     * The last bitmap passed to imagePacketRecieved.
     */
    Bitmap bm;

    SeekBar.OnSeekBarChangeListener pwDopplerSeek;

    /**
     * backup_doppParam is copied in onCreate before GlobalVars.dopplerParam is replaced with a
     * fresh DopplerParam. The exit paths copy it back and, when it had doppler on, send its ROI
     * and steering to the native side again.
     */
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
    // 2
    Button btn_roilarge;
    // 1
    Button btn_roinorm;
    /**
     * Screen-record toggle, hidden by setNLM. MediaProjectionCallback and onActivityResult read it
     * and uncheck it.
     */
    ToggleButton btn_screc;
    /**
     * Filter option checkboxes. setNLM sets each one from its GlobalVars flag before attaching
     * checkListener, and checkListener writes later changes back to the flag.
     */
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
    /**
     * Fetal and volume measurement drawer created in SetNewDiagInfoUI. scanHanlder codes 12350,
     * 12351 and 123511 draw and clear its objects.
     */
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
    /**
     * Created on the first PW or M frame that carries sound, and rebuilt whenever that sound needs
     * a different sample rate. onDestroy stops and releases it only when pwDopplerParam_bak is
     * set.
     */
    AudioTrack mAudioTrack;
    /**
     * Settings pager used only by the devType 2 layout. A page change redraws the scan and moves
     * the page indicator.
     */
    ViewPager mPager;
    PagerAdapter mPagerAdapter;
    LinearLayout ruler_ly;
    Float scale;
    /**
     * The four TGC sliders, each 0..100 and mirrored into GlobalVars.tgc[0..3].
     */
    SeekBar section1;
    SeekBar section2;
    SeekBar section3;
    SeekBar section4;
    TextView txt_sec4;
    /**
     * Listener for the frequency and frame-averaging sliders, built in InitMoreUI.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    SeekBar seek_lap1024;     TextView txt_lap1024;
    /**
     * Dynamic-range slider; dr_left describes how its progress maps to dB.
     */
    SeekBar vseek_bar;
    //시작상태 여부.
    /**
     * isFirst starts true, while the previous min and max start at 0 until a first value replaces
     * them.
	 *
	 * isFirst is true only until the first press of the live button starts playback.
     */
    boolean isFirst = true;
    boolean isRefFirst = false;
    int rfCount = 0;
    int befMin = 0;
    int befMax = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * posted work runs on that thread.
     *
     * Created when the activity is constructed, so it is bound to that thread's looper, and
     * messages sent from worker threads are handled there.
     */
    Handler controlHander = new Handler();

    /**
     * Main UI message hub. onCreate publishes it as GlobalVars.scanHanlder, the scan view and
     * player thread send it numeric codes, and code 3 is the full redraw that many listeners
     * request after a setting changes. It is created together with the activity, so its messages
     * run on the main thread.
     */
    @SuppressLint("HandlerLeak")
	Handler scanHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// Codes 0 and 1 record whether a data connection is up.
			case 0:
				isdataConnect = true;
				break;
			case 1:
				isdataConnect = false;
				break;
			case 2:
				break;
			// Light redraw that invalidates only the ruler, the measurement overlay and the seek
			// bar.
			case 33:
				mSideRuler.invalidate();
				mLineView.invalidate();
				seek_rewind.invalidate();
				break;
			// Moves the PW/M cursor back to its initial position and redraws it.
			case 16001:
				pwUIView.InitPos();
				pwUIView.invalidate();
				break;
			// Full redraw. It sets the model label from the probe type (0 and 1 have their own
			// strings, any other value shows the app name), invalidates every overlay, places the
			// line marker and re-renders the scan image.
			case 3:
                if (GlobalVars.probetype == 0) {
                    txt_model.setText(getString(R.string.str_model300C));
                }else if (GlobalVars.probetype == 1) {
                    txt_model.setText(getString(R.string.str_model300L));
                }else{
                    txt_model.setText(getString(R.string.app_name));
                }
				mSideRuler.invalidate();
				mLineView.invalidate();
				leftInfoView.invalidate();
				seek_rewind.invalidate();
				mScaleView.invalidate();
				
				setMarkerPosition();
				
				try{
					// refresh can throw. Catching the exception here keeps one failed render from
					// skipping the rest of the redraw.
					if(mScanImageView !=null) mScanImageView.refresh();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if(txt_proctime != null){
			        txt_proctime.setText("ProcTime:"+GlobalVars.txt_proctime);
				}
				
				// The cursor overlay is redrawn in both PW and M mode.
				if(GlobalVars.isPWmode){
					pwUIView.invalidate();
				}else if(GlobalVars.isMmode){
					pwUIView.invalidate();
				}
				
                break;
			// 9998 removes a still image and puts the scan view back in front; 9999 shows the
			// Bitmap from msg.obj over it. Both raise ly_ctl afterwards so the controls stay on
			// top.
			case 9998:
				img_snap.setImageBitmap(null);
				mScanImageView.bringToFront();
				ly_ctl.bringToFront();
				break;
			case 9999:
				img_snap.setImageBitmap((Bitmap)msg.obj);
				img_snap.bringToFront();
				ly_ctl.bringToFront();
				break;
			// Shows the toast confirming that a snapshot was taken.
			case 10000:
				Toast.makeText(ctx, getString(R.string.TOAST_SNAPSHOT), Toast.LENGTH_SHORT).show();
				break;
			// 10001 and 10002 replace any open dialog with a result message built on ctx.
			case 10001:
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}
				mDlg = new Dialog(ctx);
				showSimpleMessage(getString(R.string.DLG_TITLE_CLIPPING_RESULT), getString(R.string.DLG_MSG_CLIPPING_RESULT_HEAD), mDlg);
				break;
			case 10002:
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}
				mDlg = new Dialog(ctx);
				showSimpleMessage(getString(R.string.DLG_TITLE_CONVERTING_RESULT), getString(R.string.DLG_MSG_CONVERTING_RESULT_HEAD), mDlg);
				break;
			// Ends the session: cancels the player thread, rewinds the bar, resets both play icons
			// and closes the activity.
			case 10:
				if(pth != null){
					pth.setCancel();
					pth = null;
				}

				seek_rewind.setProgress(0);

				btn_live.post(new Runnable() {
					@Override
					public void run() {
						btn_live.setImageResource(R.drawable.btn_play);
						binding.btnLive3.setImageResource(R.drawable.btn_play);
					}
				});
				finish();
				break;
			// Position report from the player. arg1 is the 0-based frame, so 4 with a bar maximum
			// of 9 shows "5/10". arg2 of 1 ends the run: the screen switches to paused, the player
			// rewinds to frame 0 without drawing, and the PW or M strip is reset.
			case 11:
				int pos = msg.arg1;

				txt_seek.setText("" +(pos+1)+ "/" +(seek_rewind.getMax()+1));
				seek_rewind.setProgress(pos);
				
				if(msg.arg2 == 1){
					isPause = true;
					if(pth != null){
						pth.setSeek(0,false);
					}

					btn_live.post(new Runnable() {
						@Override
						public void run() {
							setPlayUI();
							btn_live.setImageResource(R.drawable.btn_play);
							binding.btnLive3.setImageResource(R.drawable.btn_play);
						}
					});

					if(GlobalVars.isPWmode){
						pwUIView.refreshOnDraw();
						pwDrawView.resetDisplayBitmap();
					}
					if(GlobalVars.isMmode){
						pwUIView.refreshOnDraw();
						mmodeDrawView.resetDisplayBitmap();
					}
				}
				
				break;
				
			// Draws one fetal object. arg2 is passed as the first argument and arg1 as the second.
			case 12350:
				if(fetalObject != null){
					fetalObject.drawObject(msg.arg2, msg.arg1, (DrawObject)msg.obj);
				}
				mScaleView.invalidate();
				break;
				
			// Clears one fetal object, using the same arg2, arg1 order as code 12350.
			case 12351:
				if(fetalObject != null){
					fetalObject.clearObject(msg.arg2, msg.arg1);
				}
				break;
				
			// Codes 12347 to 12349 reset the measure toolbars. -1 matches no case in
			// changeMeasureButtons, so every button is left unhighlighted.
			case 12347:
				changeMeasureButtons(-1);
				break;
				
			case 12348:
				changeMeasureButtons(-1);
				break;
				
			case 12349:
				changeMeasureButtons(-1);
				break;
				
			// Clears the object at index arg1 in both group 0 and group 1.
			case 123511:
				if(fetalObject != null){
					fetalObject.clearObject(0,msg.arg1);
					fetalObject.clearObject(1,msg.arg1);
				}
				break;
				
				
			// arg1 is the frame count, and the bar's maximum is the last 0-based index: 120 frames
			// give a maximum of 119, and the counter reads "1/120" at the start.
			case 12:
				int max = msg.arg1;
				seek_rewind.setMax(max-1);
				break;
			case 13:
				mLineView.ScaleChange();
				break;
			// Calls setDevUI. After the first full build, this only resets the filter setting and
			// the filter panel.
			case 12352:
				setDevUI();
				break;
			// This handler already runs on the main thread, so runOnUiThread runs the block at
			// once. The overlay scale is updated three times before ScaleChangePost.
			case 13002:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for(int i=0;i<3;i++){
							mLineView.ScaleChange();
						}
						mLineView.ScaleChangePost();
					}
				});
				break;
				
			// Tags the SendItem in msg.obj with the path of GlobalVars.NewSnapshot.
			case 13003:
				SendItem item = (SendItem)msg.obj;
				item.setSnapId(GlobalVars.NewSnapshot.getPath());
				break;
				
			// Sends the current depth to the side ruler and redraws it.
			case 13004:
				mSideRuler.setDp((int)GlobalVars.depth);
				mSideRuler.invalidate();
				break;
				
			// Renders a snapshot of the current views through SnapshotUtils, then sends 13007 so
			// the progress bar and trash button come back.
			case 13005:
				SnapshotUtils.takeSnapshotBitmap((SnapData)msg.obj, mLineView, mScanImageView, fetalObject,ctx, mDiagView, 
						0, null, pwDrawView,mmodeDrawView);
				scanHanlder.sendEmptyMessage(13007);
				
				break;
			
			// 13006 hides the progress bar and the overlay's trash button, and 13007 shows them
			// again, so they can be kept out of a capture.
			case 13006:
				ly_progress.setVisibility(View.GONE);

				mLineView.setHideTrash(true);
				break;
			
			case 13007:
				ly_progress.setVisibility(View.VISIBLE);

				mLineView.setHideTrash(false);
				break;
				
			case 13008:
				mLineView.deleteFetal();
				break;
				
			// Re-syncs the TGC, DR and gain controls with GlobalVars. For example, dr of 60 dB
			// puts vseek_bar at (60 - 30) / 6 = 5, and gain 255 shows as 100%.
			case 13009:
				vseek_bar.setProgress((GlobalVars.dr-30)/6);
				
		        txt_drange.setText(""+GlobalVars.dr+"db");

				section1.setProgress(GlobalVars.tgc[0]);
				section2.setProgress(GlobalVars.tgc[1]);
				section3.setProgress(GlobalVars.tgc[2]);
				section4.setProgress(GlobalVars.tgc[3]);
				
				txt_sec1.setText(""+GlobalVars.tgc[0]+"%");
				txt_sec2.setText(""+GlobalVars.tgc[1]+"%");
				txt_sec3.setText(""+GlobalVars.tgc[2]+"%");
				txt_sec4.setText(""+GlobalVars.tgc[3]+"%");
				
				mSideRuler.setDp((int) GlobalVars.depth);
				
				int gainV = (int) ((GlobalVars.gain/255.0f)*100+0.5f);				
				seek_gain.setProgress(gainV);
				txt_gain.setText(""+gainV +"%");
				
				mScaleView.invalidate();
				break;
				
			case 13010:
				
				break;
				
			// Updates controls from one frame's FrameInfo. Line density reads on only at 256 scan
			// lines, multi-focus follows isMultiFL, and the frequency slider and label follow
			// FreqIdx.
			case 13011:
				mSideRuler.invalidate();
				FrameData.FrameInfo info = (FrameData.FrameInfo)msg.obj;
				if(btn_linedensity != null){
					if(info.Scanlines == 256){
						btn_linedensity.setBackgroundResource(R.drawable.btn_default);
						btn_linedensity.setText(getString(R.string.txt_on));
					}else{
						btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_off));
					}
				}
				
				if(btn_multifocus != null){
					if(info.isMultiFL==1){
						btn_multifocus.setBackgroundResource(R.drawable.btn_default);
						btn_multifocus.setText(getString(R.string.txt_on));
					}else{
						btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
						btn_multifocus.setText(getString(R.string.txt_off));
					}
				}
				
				// FreqIdx is treated as 1-based here: 2 moves the slider to position 1, while 0
				// stays at 0 instead of becoming -1.
				if(info.FreqIdx > 0){
					seek_freq.setProgress(info.FreqIdx-1);
				}else{
					seek_freq.setProgress(info.FreqIdx);
				}
				// Probe type 0 always shows 3.5MHz. Type 1 maps FreqIdx 1, 2, 3 to 5, 7.5 and 10
				// MHz, and type 2 maps them to 4, 6.5 and 9 MHz. Index 0 shows the middle value,
				// and other probe types leave the label unchanged.
				switch (info.ProbeType) {
				case 0:
					txt_freq.setText("3.5MHz");
					break;
				case 1:
					switch (info.FreqIdx) {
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
					default:
						break;
					}
					break;
				case 2:
					switch (info.FreqIdx) {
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
					default:
						break;
					}
					break;
				}
				
				// The diagnosis panel and the colour-doppler controls are refreshed from the same
				// frame, so they always describe the same image.
				diagInfoObject.refreshByFrame(info);
				RefreshDopplerUI(info.dopplerParam);
				
				break;
				
			case 130081:
				mLineView.deleteVolume();
				break;
				
			// Asks before deleting every measurement. 13051 and 13052 are passed, together with
			// this handler, as the delete and cancel answers.
			case 13050:
				
				mDlg = new Dialog(ctx);
				showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.str_measuredel),  
						getString(R.string.btn_delete), getString(R.string.btn_cancel),13051,13052, scanHanlder, mDlg);
				break;
			// Delete confirmed: in PW or M mode the strip measurements go too, then every shape on
			// the line overlay is removed.
			case 13051:
				mDlg.dismiss();
				
				if (GlobalVars.isMmode || GlobalVars.isPWmode) {
					pwDrawView.DeleteAll();
					mmodeDrawView.DeleteAll();
				}
				
				mLineView.DeleteAll(true);
				break;
	            
			// Delete cancelled: only the dialog is closed.
			case 13052:
				mDlg.dismiss();
				
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * Shared click handler for the step arrows. Each case moves its slider by one within its range
	 * (frames 0..max, brightness, contrast and TGC 0..100, DR 0..11) and does nothing at the ends.
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			// Close button of the measure and clear panels.
			case R.id.btn_ly_close:
				HideLayout();
				break;
			case R.id.seek_left:
				// Stepping back always updates the bar and counter. setProgress also fires
				// seek_rewind's change listener, which moves the PW/M marker and clears
				// measurements. The frame itself is redrawn only while paused and throttled.
				int preValue = seek_rewind.getProgress() - 1;
				if (preValue >= 0) {
					seek_rewind.setProgress(preValue);
					txt_seek.setText((preValue + 1) + "/"
							+ (seek_rewind.getMax() + 1));
					// only redraw while paused, at most once every 30 ms
					if (pth != null && isPause
							&& System.currentTimeMillis() - beforetime > 30)
					{
						// rewindFrame loads the chosen frame into the player, and refresh then
						// re-renders it in the scan view.
						pth.rewindFrame(preValue);
						try {
							mScanImageView.refresh();
						} catch (Exception e) {
							e.printStackTrace();
						}
						beforetime = System.currentTimeMillis();
					}
				}
				break;

			case R.id.seek_right:
				// Stepping forward stops at the bar's maximum, which is the last frame index.
				preValue = seek_rewind.getProgress() + 1;
				if (preValue <= seek_rewind.getMax()) {
					seek_rewind.setProgress(preValue);
					txt_seek.setText((preValue + 1) + "/"
							+ (seek_rewind.getMax() + 1));
					// only redraw while paused, at most once every 30 ms
					if (pth != null && isPause
							&& (System.currentTimeMillis() - beforetime) > 30)
					{
						pth.rewindFrame(preValue);
						try {
							mScanImageView.refresh();
						} catch (Exception e) {
							e.printStackTrace();
						}
						beforetime = System.currentTimeMillis();
					}
				}
				break;
			// setProgress called from code reports fromUser as false, so the slider's own listener
			// does not apply the value a second time. The label and the redraw request are done
			// here instead.
			case R.id.contrast_left:
				preValue = seek_contrast.getProgress() - 1;
				if (preValue >= 0) {
					txt_contrast.setText(GlobalVars.SetContrast(preValue));
					seek_contrast.setProgress(preValue);
					scanHanlder.sendEmptyMessage(3);
				}
				break;

			case R.id.contrast_right:
				preValue = seek_contrast.getProgress() + 1;
				if (preValue <= 100) {
					txt_contrast.setText(GlobalVars.SetContrast(preValue));
					seek_contrast.setProgress(preValue);
					scanHanlder.sendEmptyMessage(3);
				}
				break;

			case R.id.bright_left:
				preValue = seek_bright.getProgress() - 1;
				if (preValue >= 0) {
					txt_bright.setText(GlobalVars.SetBright(preValue));
					seek_bright.setProgress(preValue);
					scanHanlder.sendEmptyMessage(3);
				}
				break;

			case R.id.bright_right:
				preValue = seek_bright.getProgress() + 1;
				if (preValue <= 100) {
					txt_bright.setText(GlobalVars.SetBright(preValue));
					seek_bright.setProgress(preValue);
					scanHanlder.sendEmptyMessage(3);
				}
				break;

			// Progress p stands for 30 + 6p dB, so stepping down from 5 to 4 gives 54 dB. The new
			// value is stored in GlobalVars.dr and sent on controlHander as code 16, with the dB
			// value in arg1.
			case R.id.dr_left:
				preValue = vseek_bar.getProgress() - 1;
				if (preValue >= 0) {
					int dbv = preValue * 6 + 30;
					txt_drange.setText(dbv + "db");
					vseek_bar.setProgress(preValue);
					GlobalVars.dr = dbv;
					Message msg = new Message();
					msg.what = 16;
					msg.arg1 = GlobalVars.dr;
					controlHander.sendMessage(msg);
				}
				break;

			case R.id.dr_right:
				preValue = vseek_bar.getProgress() + 1;
				if (preValue <= 11) {
					int dbv = preValue * 6 + 30;
					txt_drange.setText(dbv + "db");
					vseek_bar.setProgress(preValue);
					GlobalVars.dr = dbv;
					Message msg = new Message();
					msg.what = 16;
					msg.arg1 = GlobalVars.dr;
					controlHander.sendMessage(msg);
				}
				break;
			// TGC steps write GlobalVars.tgc directly. Code 0x8 is sent on controlHander even when
			// the value was already at its limit.
			case R.id.tgc1_left:
				preValue = section1.getProgress() - 1;
				if (preValue >= 0) {
					GlobalVars.tgc[0] = preValue;
					txt_sec1.setText(GlobalVars.tgc[0] + "%");
					section1.setProgress(GlobalVars.tgc[0]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc1_right:
				preValue = section1.getProgress() + 1;
				if (preValue <= 100) {
					GlobalVars.tgc[0] = preValue;
					txt_sec1.setText(GlobalVars.tgc[0] + "%");
					section1.setProgress(GlobalVars.tgc[0]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc2_left:
				preValue = section2.getProgress() - 1;
				if (preValue >= 0) {
					GlobalVars.tgc[1] = preValue;
					txt_sec2.setText(GlobalVars.tgc[1] + "%");
					section2.setProgress(GlobalVars.tgc[1]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc2_right:
				preValue = section2.getProgress() + 1;
				if (preValue <= 100) {
					GlobalVars.tgc[1] = preValue;
					txt_sec2.setText(GlobalVars.tgc[1] + "%");
					section2.setProgress(GlobalVars.tgc[1]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc3_left:
				preValue = section3.getProgress() - 1;
				if (preValue >= 0) {
					GlobalVars.tgc[2] = preValue;
					txt_sec3.setText(GlobalVars.tgc[2] + "%");
					section3.setProgress(GlobalVars.tgc[2]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc3_right:
				preValue = section3.getProgress() + 1;
				if (preValue <= 100) {
					GlobalVars.tgc[2] = preValue;
					txt_sec3.setText(GlobalVars.tgc[2] + "%");
					section3.setProgress(GlobalVars.tgc[2]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc4_left:
				preValue = section4.getProgress() - 1;
				if (preValue >= 0) {
					GlobalVars.tgc[3] = preValue;
					txt_sec4.setText(GlobalVars.tgc[3] + "%");
					section4.setProgress(GlobalVars.tgc[3]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc4_right:
				preValue = section4.getProgress() + 1;
				if (preValue <= 100) {
					GlobalVars.tgc[3] = preValue;
					txt_sec4.setText(GlobalVars.tgc[3] + "%");
					section4.setProgress(GlobalVars.tgc[3]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;

			}

		}
	};
	/**
	 * On the first byte frame, imagePacketRecievedByte sends the doppler ROI and steering to the
	 * native side and freezes the scan view; later frames skip that step.
	 */
	boolean isDoppFirst = true;
	int cnt = 0;

    /**
     * Handles PW and M frames, seek-position updates and the two start-up steps. It overrides
     * dispatchMessage and calls super first, so its own code runs after the default empty
     * handleMessage, on the main thread that created the handler.
     */
    @SuppressLint("HandlerLeak")
    Handler pwHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            // PW frame. The frame's parameters are copied into GlobalVars so later slider edits do
            // not change the frame. The & 0xff turns a negative byte such as -1 into 255 before
            // the cursor is placed.
            if (msg.what == 1) {
                FrameData fd = (FrameData) msg.obj;
                GlobalVars.pwParam = fd.pwParam.copy();
                pwUIView.setInitPost(GlobalVars.pwParam.scan_line & 0xff, GlobalVars.pwParam.scan_start_depth & 0xff);

                pwDrawView.refreshData(fd);
                pwUIRefresh();
                // The B-mode image is rendered only when the frame carries image bytes.
                if (fd.bdata != null) {
                    imagePacketRecievedByte(fd, 0);
                }
            } else if (msg.what == 20) {
                mSideRuler.dispatchTouchEvent((MotionEvent) msg.obj);
            } else if (msg.what == 2 || msg.what == 3) {
                // no action for these messages
            } else if (msg.what == 101) {
                // M-mode frame, handled like a PW frame but drawn on the M-mode strip.
                FrameData fd = (FrameData) msg.obj;
                GlobalVars.pwParam = fd.pwParam.copy();
                pwUIView.setInitPost(GlobalVars.pwParam.scan_line & 0xff, GlobalVars.pwParam.scan_start_depth & 0xff);
                Log.e("RecordCheck", "GlobalVars.pwParam.scan_line:" + GlobalVars.pwParam.scan_line);

                mmodeDrawView.refreshData(fd);
                pwUIRefresh();

                if (fd.bdata != null) {
                    imagePacketRecievedByte(fd, 0);
                }
            } else if (msg.what == 201) {
            	// Rewind frame. The PW and M measurements are cleared first because they belong to
            	// the previous position.
            	if(GlobalVars.isMmode || GlobalVars.isPWmode){
            		pwDrawView.DeleteAll();
            		mmodeDrawView.DeleteAll();
            	}
                FrameData fd = (FrameData) msg.obj;
                pwDrawView.refreshData(fd);
                if (fd.bdata != null) {
                    imagePacketRecievedByte(fd, (int) fd.FrameTimeStamp);
                }
            } else if (msg.what == 301) {
                // no action for this message
            } else if (msg.what == 302) {
                // Seek bar moved. arg1 is the bar's maximum and arg2 the new position, which the
                // active strip uses to place its rewind marker.
                if (GlobalVars.isPWmode)
                    pwDrawView.rewindPos(msg.arg1, msg.arg2);
                else if (GlobalVars.isMmode)
                    mmodeDrawView.rewindPos(msg.arg1, msg.arg2);
            } else if (msg.what == 303) {
                // Lets whichever strip view is active check its rewind position.
                if (GlobalVars.isPWmode)
                    pwDrawView.checkRewindPos();
                if (GlobalVars.isMmode)
                    mmodeDrawView.checkRewindPos();
            } else if (msg.what == 700) {
                // 700 closes the progress dialog. 701 replaces any dialog with the progress dialog
                // shown while the file is parsed.
                if (mDlg != null) {
                    mDlg.dismiss();
                    mDlg = null;
                }
            } else if (msg.what == 701) {
                if (mDlg != null) {
                    mDlg.dismiss();
                    mDlg = null;
                }
                mDlg = new Dialog(ctx);
                showProgressDialog("wait a second", getString(R.string.DLG_PROGRESS_MSG_INIT), mDlg, false);
            } else if (msg.what == 702) {
                // Second start-up step, sent only after ExtractRecordFile succeeded. setDevUI
                // needs extractor, and SetEnable touches controls that setDevUI creates, so both
                // run here and in this order.
                setDevUI();
                SetEnable(false);
                // init
                isPause = true;
                // The ruler stays hidden until a file has been opened.
                mSideRuler.setShow(true);
                // The player starts paused, on the same path that was just parsed.
                pth = new PlayerThread(ctx, path, scanHanlder, RecordPlayerActivity.this);
                pth.setPause(true);
                pth.start();
                // Posted so it runs after this message. The first frame then decides whether the
                // screen opens in PW mode, M mode or plain mode.
                mScanImageView.post(new Runnable() {

                    @Override
                    public void run() {
                        // If the player was cancelled before this block ran, the open-failure
                        // dialog is shown instead.
                        if (pth != null) {
                            // PW recording: the live PW parameters are backed up, the recording's
                            // parameters are adopted, and the M-mode button is disabled so the
                            // mode cannot be switched.
                            if (extractor.frameImage != null && extractor.frameImage.pwdata != null) {
                                pwDopplerParam_bak = GlobalVars.pwParam.copy();
                                GlobalVars.pwParam = extractor.frameImage.pwParam.copy();
                                pwUIView.corr = GlobalVars.pwParam.correction_angle;
                                btn_mmode.setEnabled(false);
                                btn_mmode.setAlpha(0.4f);
                                
                                // This block already runs on the main thread, so runOnUiThread
                                // executes it at once. It selects the PW menu and strip and raises
                                // the views in drawing order.
                                runOnUiThread(new Runnable() {

									@Override
									public void run() {
										pwDrawView.isFirst = true;
			                        	
			                        	menuIdx = 5;
				                        resetMenu(menuIdx);
			                            GlobalVars.pwParam.pw_on = 1;
			                        	
			                        	pwUIView.bringToFront();
			                            GlobalVars.isPWmode = true;
			                            pwDrawView.showForceRewindBitamp = true;
				                        pwDrawView.bringToFront();
				                        
				                        ly_ctl.bringToFront();
				                        ly_diaginfo.bringToFront();
				                        ly_diaginfo.invalidate();
				                        image_ly.bringToFront();
				                        image_ly.invalidate();
				                        
				                        ly_pwdraw.bringToFront();
				                        
                                        btn_pw.setBackgroundResource(R.drawable.btn_default);
                                        ly_pwdraw.setVisibility(View.VISIBLE);
                                        pwUIView.refreshOnDraw();
                                        
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        pth.setSeek(0, true);

                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        seek_rewind.setProgress(0);
                                        
                                        extractor.SyncVars();
                                        try {
                                            mScanImageView.refresh();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
									}
                                	
                                });
                                pwUIView.refreshOnDraw();
                                
                                // After 500 ms, a background thread loads the whole PW strip from
                                // the player's open file, then seeks to frame 0 and re-renders it.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // pth is read once into a local variable. A cancel on
                                        // another thread between the null check and the later
                                        // calls then cannot turn those calls into null
                                        // dereferences.
                                        PlayerThread p = pth;
                                        if (p == null) return;
                                        pwDrawView.setRecordPlayBitmap(extractor, p.raf, 0, pwHandler);
                                        pwDrawView.showForceRewindBitamp = true;
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        p.setSeek(0, true);

                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        seek_rewind.setProgress(0);
                                        
                                        try {
                                            mScanImageView.refresh();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                    }
                                }.start();
                            } else if (extractor.frameImage != null && extractor.frameImage.mdata != null) {
                                // M-mode recording: the same steps as the PW branch, but on
                                // mmodeDrawView, with the PW button disabled.
                                Log.e("TimeCheck", "mmode line:" + GlobalVars.pwParam.scan_line + " "
                                        + extractor.frameImage.mdata.length);
                                pwDopplerParam_bak = GlobalVars.pwParam.copy();
                                GlobalVars.pwParam = extractor.frameImage.pwParam.copy();
                                pwUIView.corr = GlobalVars.pwParam.correction_angle;
                                btn_pw.setEnabled(false);
                                btn_pw.setAlpha(0.4f);

                                runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mmodeDrawView.isFirst = true;
			                        	
			                        	menuIdx = 6;
				                        resetMenu(menuIdx);
			                            GlobalVars.pwParam.m_mode_on = 1;
			                        	
			                        	pwUIView.bringToFront();
			                            GlobalVars.isMmode = true;
			                            mmodeDrawView.showForceRewindBitamp = true;
				                        mmodeDrawView.bringToFront();
				                        
				                        ly_ctl.bringToFront();
				                        ly_diaginfo.bringToFront();
				                        ly_diaginfo.invalidate();
				                        image_ly.bringToFront();
				                        image_ly.invalidate();
				                        
				                        ly_pwdraw.bringToFront();
				                        
                                        btn_mmode.setBackgroundResource(R.drawable.btn_default);
                                        ly_pwdraw.setVisibility(View.VISIBLE);
                                        pwUIView.refreshOnDraw();
                                        
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        pth.setSeek(0, true);

                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        seek_rewind.setProgress(0);
                                        
                                        extractor.SyncVars();
                                        try {
                                            mScanImageView.refresh();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
									}
                                	
                                });
                                pwUIView.refreshOnDraw();

                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        PlayerThread p = pth;
                                        if (p == null) return;
                                        mmodeDrawView.setRecordPlayBitmap(extractor, p.raf, 0, pwHandler);
                                        mmodeDrawView.showForceRewindBitamp = true;
                                        
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        p.setSeek(0, true);

                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        seek_rewind.setProgress(0);
                                        
                                        try {
                                            mScanImageView.refresh();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        // Another 100 ms later, the player is moved to frame 0
                                        // again and that frame is redrawn.
                                        try {
                                            Thread.sleep(100);
                                            p.setSeek(0, true);
                                            p.rewindFrame(0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                // Plain recording: there is nothing more to load, so the progress
                                // dialog is closed.
                                pwHandler.sendEmptyMessage(700);
                            }
                            // Moves the player to frame 0 without drawing.
                            pth.setSeek(0, false);

                            // Doppler recordings start with the doppler button shown as active.
                            if (extractor.isDopplerFile) {
                                btn_doppler.setBackgroundResource(R.drawable.btn_default);
                                btn_doppler.setImageResource(R.drawable.img_cf_s);
                            }

                            // Dims the TGC, gain and DR panels, since those settings cannot be
                            // changed during playback.
                            setAlphaUI();
                        } else {
                            showCloseDialog(getString(R.string.DLG_TITLE_OPEN_FAIL), getString(R.string.DLG_MSG_OPEN_FAIL));
                        }
                    }

                });

            }
        }
    };

    int lineDensity = 0;
    /**
     * Set once all of setDevUI's builders have returned. Later calls then only reset the filter
     * setting and panel.
     */
    boolean isDevUISet = false;
    int backup_lineDensity = 0;
    int backup_frameLength = 131094;
    /**
     * Sample rate of the current AudioTrack, starting at 4000 Hz. pwPacketRecievedByte rebuilds
     * the track when a frame needs a different rate.
     */
    int audioSample = 4000;

    /**
     * Fetal and volume measure buttons. Each highlights its mode (btn_hc passes 8, MODE_FETAL_HC)
     * and asks mLineView to add the matching arc or line. The numbers passed to AddArc and AddLine
     * are LineView's own shape codes.
     */
    View.OnClickListener fetalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_hc:
                    changeMeasureButtons(8);
                    mLineView.AddArc(2);
                    break;
                case R.id.btn_ac:
                    changeMeasureButtons(6);
                    mLineView.AddArc(4);
                    break;
                case R.id.btn_bpd:
                    changeMeasureButtons(5);
                    mLineView.AddLine(0, 1);
                    break;
                case R.id.btn_fl:
                    changeMeasureButtons(7);
                    mLineView.AddLine(0, 3);
                    break;
                case R.id.btn_crl:
                    changeMeasureButtons(9);
                    mLineView.AddLine(0, 5);
                    break;
                case R.id.btn_length:
                    changeMeasureButtons(13);
                    mLineView.AddLine(1, 3);
                    break;
                case R.id.btn_width:
                    changeMeasureButtons(11);
                    mLineView.AddLine(1, 1);
                    break;
                case R.id.btn_height:
                    changeMeasureButtons(12);
                    mLineView.AddLine(1, 2);
                    break;

                default:
                    break;
            }
        }
    };

    //현재 선택된 메뉴 인덱스
    // 0:NULL, 1:Control, 2:Adjust, 3:More, 4:Doppler
    // 선택된 메뉴 저장용
    /**
     * Pressing the tab that is already active sets this to 0, which closes all the panels.
     * Pressing any other tab selects that tab.
     *
     * 1 selects B-mode and 4 selects doppler, as set by the toggle buttons. The value is passed to
     * resetMenu.
     */
    int menuIdx = 1;
    /**
     * Centre-line overlay flag. InitMoreUI and the centre-line button send it to the native
     * renderer.
     */
    boolean isCenterLine = false;
    /**
     * When false, imagePacketRecievedByte drops each frame's colour data before rendering, so
     * doppler recordings show only the grey image.
     */
    boolean isOnDoppler = true;
    /**
     * Last toolbar mode set by changeMeasureButtons; only 4, 10, 14 and 15 are stored here.
     */
    int lastMeasureMode = 14;
    boolean isFullscr = false;

    static {
        // Keys are the Surface rotation constants 0..3. For example, ROTATION_90 maps to 0
        // degrees.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Only the framework's own view state is saved and restored. The playback position is not
     * kept, so a recreated activity starts again from the intent's file.
     */
    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	/**
	 * Builds the screen and starts loading. It saves the live settings, chooses devType and scale,
	 * creates the overlays and listeners, then shows the progress dialog (701) and parses the file
	 * on a background thread that sends 702 on success.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e("TimeCheck", "onCreate:" + GlobalVars.devType);
		// Registered with the app's activity list; onDestroy removes it again.
		GlobalVars.am.addActivity(this);
		// Saves the patient info. The exit paths call restorePinfo.
		GlobalVars.backupPinfo();
		long startTime = System.currentTimeMillis();
		Log.e("TimeCheck", "Record Player Init start");
		// density and densityDpi are stored globally for other views, and mScreenDensity keeps the
		// dpi for the virtual display.
		GlobalVars.metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(GlobalVars.metrics);
    	GlobalVars.density = GlobalVars.metrics.density;
    	GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;
    	
		mScreenDensity =GlobalVars.metrics.densityDpi;	

		
		// Both branches request sensor landscape and differ only in devType: 0 for extra-large
		// screens, or large screens above xhigh density, and 1 otherwise. Either way devType ends
		// up as 0 or 1 here.
		int size = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if ((size == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				|| (size == Configuration.SCREENLAYOUT_SIZE_LARGE && GlobalVars.densityDPI > DisplayMetrics.DENSITY_XHIGH)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 0;
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 1;
		}

		
		
		// The content view must be set before any of the findViewById calls below.
		binding = DataBindingUtil.setContentView(this, R.layout.activity_play_test);
		
		Log.e("TimeCheck", "onCreate2:" + GlobalVars.devType);
		
		
		DisplayMetrics size2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(size2);
		
		int width = size2.widthPixels;
		int height = size2.heightPixels;
		
		// Publishing the handler lets other code, such as the gamma buttons and dialogs, request
		// redraws with code 3.
		GlobalVars.scanHanlder = scanHanlder;
		
		GlobalVars.metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(GlobalVars.metrics);
		// Both branches pass the shorter screen side to getDefaultScale, for example 1600 on a
		// 2560 x 1600 display.
		if (GlobalVars.devType == 2) {
			
			if(GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
				GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
			else
				GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
			
			
		} else {
			
			if(GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
				GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
			else
				GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
		}


		
	    // MediaRecorder screen capture needs API 21, so the recorder and the projection manager
	    // exist only there.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	mMediaRecorder = new MediaRecorder();
	 
	    	mProjectionManager = (MediaProjectionManager)
	    			getSystemService(MEDIA_PROJECTION_SERVICE);
	    }
		

		// Marks GlobalVars as set up before the views below read it.
		GlobalVars.isAssigned = true;
		curdepth = GlobalVars.depth;

		// Dialogs and the player thread are built on ctx, so it must be set before code 701 or 702
		// runs.
		ctx = this;
		Intent intent = getIntent();
		// The path and display name come from the intent; the name is stored as
		// GlobalVars.filename.
		path = intent.getStringExtra("path");
		String name = intent.getStringExtra("name");

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.str_review) + "");
		GlobalVars.filename = name;
		// The live doppler settings are saved and replaced with defaults, so the recording starts
		// from a fresh DopplerParam.
		backup_doppParam = GlobalVars.dopplerParam.copy();
		GlobalVars.dopplerParam = null;
		GlobalVars.dopplerParam = new DopplerParam();


		// ExtractRecordFile overwrites these three backups again just before it applies the
		// recording's values.
		backup_bright = GlobalVars.bright;
		backup_contrast = GlobalVars.contrast;
		backup_probeType = GlobalVars.probetype;

		ly_Content = (FrameLayout) findViewById(R.id.ly_content);

		image_ly = (FrameLayout) findViewById(R.id.image_ly);
		image_ly.setBackgroundColor(Color.TRANSPARENT);

		// The scan view reports decoded frames back through this activity's DataPacketListener
		// methods.
		mScanImageView = new TestScanView(this, "Player");

		mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScanImageView.setListener(this);
		image_ly.addView(mScanImageView);

		// The scan view posts its UI messages, such as 11 and 12, to scanHanlder.
		mScanImageView.setHandler(scanHanlder);
		mScanImageView.setBackgroundColor(Color.TRANSPARENT);

		
		line_ly = (FrameLayout) findViewById(R.id.line_ly);
		line_ly.setBackgroundColor(Color.TRANSPARENT);
		scale_ly = (FrameLayout) findViewById(R.id.scale_ly);
		scale_ly.setBackgroundColor(Color.TRANSPARENT);
		
		// Schedules a redraw of the whole window now that the overlay layouts are transparent.
		line_ly.getRootView().postInvalidate();


		if (GlobalVars.devType != 2) {
			ly_graymap = (LinearLayout) findViewById(R.id.flipper_03);

			btn_graymap = (Button) findViewById(R.id.btn_graymap);
			btn_graymap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GlobalVars.devType != 2) {						
						// HideLayout runs first so that only one panel is open at a time.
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
			// Opens the full settings screen. pausetime is stamped before and after startActivity,
			// and onResume measures elapsed time from it.
			btn_fsetting.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(RecordPlayerActivity.this,
							FullSettingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					GlobalVars.pausetime = System.currentTimeMillis();

					startActivity(intent);

					GlobalVars.pausetime = System.currentTimeMillis();
				}
			});
	

		
			ly_dummy = (LinearLayout) findViewById(R.id.ly_dummy);

			ly_dummy.setVisibility(View.GONE);

			ly_dummy.setClickable(true);			
			// Gain cannot be changed during playback. The 50% set here is replaced further down by
			// GlobalVars.gain converted to a percentage.
			seek_gain = (SeekBar) findViewById(R.id.seek_gain);
			
			seek_gain.setEnabled(false);

			seek_gain.setMax(100);
			
			int progress = GlobalVars.gain;

			progress = 50;
			seek_gain.setProgress(progress);

			
			gain_left = (ImageButton) findViewById(R.id.gain_left);
			gain_right = (ImageButton) findViewById(R.id.gain_right);

			gain_left.setOnClickListener(arrowClickListener);
			gain_right.setOnClickListener(arrowClickListener);

			txt_gain = (TextView) findViewById(R.id.txt_gain);
			
			txt_gain.setText("50" + "%");
			
			// Gray-curve buttons. Each sets gammaid and a fixed gamma and sigmoid pair (off: 1.0
			// and 0, 1: 1.6 and 0, 2: 2.0 and 0, 3: 1.5 and 7.4), then requests a redraw through
			// GlobalVars.scanHanlder.
			gammaClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {

					switch(v.getId()) {
					case R.id.btn_gamma_off:
				    	
						btn_gamma0.setBackgroundResource(R.drawable.btn03_pressed);
						btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
						btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
						btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
						
						GlobalVars.gamma = DEFINE.GAMMA_TABLE[0];
						GlobalVars.gammaid = 0;
						GlobalVars.gamma = 1.0f;
						GlobalVars.sigmoid = 0.0f;						
						break;
						
					case R.id.btn_gamma_1:
				    	
						btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
						btn_gamma1.setBackgroundResource(R.drawable.btn03_pressed);
						btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
						btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
						
						GlobalVars.gamma = DEFINE.GAMMA_TABLE[1];
						GlobalVars.gammaid = 1;
						GlobalVars.gamma = 1.6f;
						GlobalVars.sigmoid = 0.0f;						
						break;
						
					case R.id.btn_gamma_2:

						btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
						btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
						btn_gamma2.setBackgroundResource(R.drawable.btn03_pressed);
						btn_gamma3.setBackgroundResource(R.drawable.btn_default_off);
						
						GlobalVars.gamma = DEFINE.GAMMA_TABLE[2];
						GlobalVars.gammaid = 2;
						GlobalVars.gamma = 2.0f;
						GlobalVars.sigmoid = 0.0f;						
						break;
						
					case R.id.btn_gamma_3:

						btn_gamma0.setBackgroundResource(R.drawable.btn_default_off);
						btn_gamma1.setBackgroundResource(R.drawable.btn_default_off);
						btn_gamma2.setBackgroundResource(R.drawable.btn_default_off);
						btn_gamma3.setBackgroundResource(R.drawable.btn03_pressed);

						
						GlobalVars.gamma = DEFINE.GAMMA_TABLE[3];
						GlobalVars.gammaid = 3;
						GlobalVars.gamma = 1.5f;
						GlobalVars.sigmoid = 7.4f;						
						break;						
					}
				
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
			btn_fullsetting = (Button) findViewById(R.id.btn_fsetting);
			btn_fullsetting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecordPlayerActivity.this, FullSettingActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					GlobalVars.pausetime = System.currentTimeMillis();
					startActivity(intent);
					GlobalVars.pausetime = System.currentTimeMillis();
				}
			});
		}		
		
		// The measure and clear panels start hidden.
		ly_mesure = (LinearLayout) findViewById(R.id.ly_mesure);
		ly_mesure.setVisibility(View.GONE);
		
		ly_fetal = (LinearLayout) findViewById(R.id.ly_fetal);		
		ly_clear = (LinearLayout) findViewById(R.id.ly_clear);
		ly_clear.setVisibility(View.GONE);

		
		// The scale, line and ruler overlays take the scan view so they can follow its geometry.
		mScaleView = new ScaleView(this, scale_ly, mScanImageView);
		mScaleView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scale_ly.addView(mScaleView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScaleView.setBackgroundColor(Color.TRANSPARENT);
				
		mLineView = new LineView(this, line_ly, mScanImageView);
		mLineView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		line_ly.addView(mLineView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLineView.setBackgroundColor(Color.TRANSPARENT);

		ruler_ly = (LinearLayout) findViewById(R.id.side_ruler);

		mSideRuler = new SideRuler(this, mScanImageView, null);
		mSideRuler.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ruler_ly.addView(mSideRuler);
		// The ruler stays hidden until code 702 opens the file.
		mSideRuler.setShow(false);
		mSideRuler.setBackgroundColor(Color.TRANSPARENT);

		diag_ly = (LinearLayout) findViewById(R.id.diag_ly);		
		mDiagView = new DiagView(this, diag_ly);
		mDiagView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
		diag_ly.addView(mDiagView);
		
		// The scan view is given the full window size in pixels.
		mScanImageView.setSize(width, height);

		// Posted because the on-screen position is known only after layout; before that,
		// getLocationOnScreen reports 0,0.
		image_ly.post(new Runnable()
		{
			@Override
			public void run() {
				int[] locOfScreen = new int[2];
				image_ly.getLocationOnScreen(locOfScreen);
				GlobalVars.surfacex = locOfScreen[0];
				GlobalVars.surfacey = locOfScreen[1];
			}
		});
		
		btn_show_fetal = (Button) findViewById(R.id.btn_fetal);
		btn_line_Add = (Button) findViewById(R.id.btn_line_add);
		btn_line_Angle = (Button) findViewById(R.id.btn_angle_add);
		btn_circle_add = (Button) findViewById(R.id.btn_circle_add);
		btn_Del = (Button) findViewById(R.id.btn_line_del);
		btn_all_clear = (Button) findViewById(R.id.btn_all_clear);
		btn_show_mesure = (ImageButton) findViewById(R.id.btn_show_mesure);
		btn_Text = (Button) findViewById(R.id.btn_text_add);
		btn_Text_Del = (Button) findViewById(R.id.btn_text_del);
		btn_snapshot = (ImageButton) findViewById(R.id.btn_snapshot);
		btn_snapshot.setVisibility(View.VISIBLE);
		btn_clear = (ImageButton) findViewById(R.id.btn_clear);

		btn_bpd = (Button) findViewById(R.id.btn_bpd);
		btn_hc = (Button) findViewById(R.id.btn_hc);
		btn_fl = (Button) findViewById(R.id.btn_fl);
		btn_ac = (Button) findViewById(R.id.btn_ac);
		btn_crl = (Button) findViewById(R.id.btn_crl);

		btn_live = (ImageButton) findViewById(R.id.btn_live);
	    


		// A missing file disables the play button. Extraction then fails as well and shows the
		// error dialog.
		File file = new File(path);
		if(!file.exists())
			btn_live.setEnabled(false);

		// Play/pause. The first press and any press while paused start playback; if the bar is on
		// its last frame (99 of 99), the player first rewinds to 0 without drawing. Before code
		// 702 has created the player, a press is only logged.
		btn_live.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mScanImageView.isResetFav=true;
				if(pth!=null)
				{
					if(isFirst)
					{
						Log.e("TimeCheck", " first ");
						isFirst = false;
						isPause = false;
						if (seek_rewind.getMax() == seek_rewind.getProgress()) {
							pth.setSeek(0, false);
						}

						pth.setPause(false);
						// Icons are swapped in a post, so the change is applied after the click
						// has been handled.
						btn_live.post(new Runnable()
						{
							@Override
							public void run() {
								setPlayUI();
								btn_live.setImageResource(R.drawable.btn_stop);
								binding.btnLive3.setImageResource(R.drawable.btn_stop);
								
							}
						});
					}
					else if(!isPause) // start -> stop
					{
						Log.e("TimeCheck", "isPause == false");
						isPause = true;
						pth.setPause(true);
						btn_live.post(new Runnable()
						{
							@Override
							public void run() {
								setPlayUI();
								btn_live.setImageResource(R.drawable.btn_play);
								binding.btnLive3.setImageResource(R.drawable.btn_play);

							}
						});
					}
					else if(isPause) // stop -> start
					{
						Log.e("TimeCheck", "isPause == true");
						isPause = false;
						if (seek_rewind.getMax() == seek_rewind.getProgress()) {
							pth.setSeek(0, false);
						}
						pth.setPause(false);
						btn_live.post(new Runnable()
						{
							@Override
							public void run() {
								setPlayUI();
								btn_live.setImageResource(R.drawable.btn_stop);
								binding.btnLive3.setImageResource(R.drawable.btn_stop);
								
							}
						});
					}
				}
				else
				{
					Log.e("TimeCheck", "Thread null");
				}
			}
		});
		
		// Line drawing is on by default; the measure toggle turns it off in PW and M mode.
		mLineView.setDraw(true);
		// Snapshot. It attaches the PW or M strip for the current position, fetches the frame,
		// hides the trash, progress bar, full-screen buttons and patient name and ID, captures
		// ly_Content as a thumbnail, and then shows all of them again.
		btn_snapshot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				Log.e("TimeCheck", "btn_snapshot");
				
				if (GlobalVars.isPWmode)
				{
					mScanImageView.setPwmBitmap(null, pwDrawView.rewindPos, pwDrawView.getSnapPwData(pth, seek_rewind));
				}
				if (GlobalVars.isMmode)
				{
					mScanImageView.setPwmBitmap(null, mmodeDrawView.rewindPos, mmodeDrawView.getSnapMData(pth, seek_rewind));
				}
				
				snapData = pth.getData(seek_rewind.getProgress());
								
				mSideRuler.invalidate();
				mLineView.invalidate();
				image_ly.invalidate();
				mScanImageView.setLayout(ly_Content);
				mLineView.setHideTrash(true);				
				
				ly_progress.setVisibility(View.GONE);
				
				if(ly_fullscr != null){
					ly_fullscr.setVisibility(View.GONE);
				}
				
				diagInfoObject.txt_pname.setVisibility(View.INVISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.INVISIBLE);
				ly_Content.setDrawingCacheEnabled(true);
				ly_Content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				pwDrawView.buildDrawingCache(true);
				mmodeDrawView.buildDrawingCache(true);
				// The drawing-cache bitmap belongs to the view and is destroyed when the cache is
				// disabled on the next line, so a copy is kept.
				mScanImageView.setThumbnail(ly_Content.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true));

				ly_Content.setDrawingCacheEnabled(false);
				diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
				mLineView.setHideTrash(false);
				ly_progress.setVisibility(View.VISIBLE);

				if(ly_fullscr != null){
					ly_fullscr.setVisibility(View.VISIBLE);
				}
				
				GlobalVars.isCapture = true;
				GlobalVars.scanHanlder.sendEmptyMessage(3);

			}
		});
		
		// Clear panel toggle. Layouts other than devType 2 open or close the panel; devType 2
		// shows it and places its arrow under the button after layout.
		btn_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
					if(!isClear) {
						ly_mesure.setVisibility(View.GONE);
						btn_show_fetal.setBackgroundResource(R.drawable.btn_default_off);

						ly_clear.setVisibility(View.INVISIBLE);
						
						ly_clear.post(new Runnable()
						{
							@Override
							public void run() {
								ly_mesure.setVisibility(View.GONE);
								ly_clear.setVisibility(View.INVISIBLE);
								
								if(GlobalVars.devType == 2)
									img_dir_clear.setX(btn_clear.getX() + btn_clear.getWidth() / 2);								
								else if(GlobalVars.devType != 3)
									ly_clear.setX(btn_clear.getX() + btn_clear.getWidth() / 2 - img_dir_clear.getWidth() / 2);
								
								ly_clear.setVisibility(View.VISIBLE);
							}
						});
				
						btn_clear.setImageResource(R.drawable.btn_tab_c_pressed);
						btn_show_mesure.setImageResource(R.drawable.img_measure);
						btn_snapshot.setImageResource(R.drawable.btn_camera);
						
						
						isClear=true;
						isMesure=false;
					} else {
						isClear=false;
						isMesure=false;
						ly_mesure.setVisibility(View.GONE);
						btn_show_fetal.setBackgroundResource(R.drawable.btn_default_off);
						ly_clear.setVisibility(View.GONE);
						btn_show_mesure.setImageResource(R.drawable.img_measure);
						btn_clear.setImageResource(R.drawable.btn_c);
					}
				}
			}
		});
		
		// Removes every shape from the measurement overlay.
		btn_all_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					mLineView.DeleteAll(true);
			}
		});
		

		
		// The full-screen PW and M measure buttons forward to the left-pane buttons through
		// performClick, so both toolbars share one handler.
		binding.btnPwvelocity2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnPwvelocity.performClick();	
				
			}

		});
		// AddMeasure codes 1, 2 and 3 are velocity, time and heart rate on the PW strip. The
		// M-mode buttons use the same codes on mmodeDrawView, and changeMeasureButtons receives 16
		// to 21.
		binding.lyLeftpan.lyMesure.btnPwvelocity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwDrawView.AddMeasure(1);
				changeMeasureButtons(16);
							
			}
		});
		
		binding.btnPwtime2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnPwtime.performClick();
				
			}
		});
		binding.lyLeftpan.lyMesure.btnPwtime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwDrawView.AddMeasure(2);
				changeMeasureButtons(17);
			}
		});
		
		binding.btnPwheartrate2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnPwheartrate.performClick();	
			}

		});
		binding.lyLeftpan.lyMesure.btnPwheartrate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwDrawView.AddMeasure(3);
				changeMeasureButtons(18);
			}
		});
		
		binding.btnMlength2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnMlength.performClick();	
				
			}

		});
		binding.lyLeftpan.lyMesure.btnMlength.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mmodeDrawView.AddMeasure(1);
				changeMeasureButtons(19);
			}
		});
		
		binding.btnMtime2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnMtime.performClick();	
				
			}

		});
		binding.lyLeftpan.lyMesure.btnMtime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mmodeDrawView.AddMeasure(2);
				changeMeasureButtons(20);
			}
		});
		
		binding.btnMheartrate2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnMheartrate.performClick();	
				
			}

		});
		binding.lyLeftpan.lyMesure.btnMheartrate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mmodeDrawView.AddMeasure(3);
				changeMeasureButtons(21);
			}
		});
		
		// Measure panel toggle. In PW or M mode only that mode's toolbar is shown and line drawing
		// is turned off. Otherwise the line overlay is enabled, and line_ly is moved and scaled to
		// the measure offset and scale stored in GlobalVars.
		btn_show_mesure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
					}
					if (GlobalVars.isMmode) {
						binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.VISIBLE);
						binding.lyPwmeasureFull.setVisibility(View.GONE);
						binding.lyMmeasureFull.setVisibility(View.VISIBLE);
						binding.lyMesureFull.setVisibility(View.GONE);

						ly_mesure.setVisibility(View.VISIBLE);

						mLineView.setHideTrash(true);
						mLineView.setDraw(false);
						mLineView.invalidate();
					
						return;
					}

					mLineView.setHideTrash(false);
					mLineView.setDraw(true);
					mLineView.invalidate();
					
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

					if (GlobalVars.density > 0.0f)
					{
						line_ly.setX(GlobalVars.mesuremove_x);	
						line_ly.setY(GlobalVars.mesuremove_y);					
						line_ly.setScaleX(GlobalVars.scale);
						line_ly.setScaleY(GlobalVars.scale);
					}
					// Position and scale are applied again after layout, since the first call may
					// run before line_ly has its size.
					line_ly.post(new Runnable()
					{
						@Override
						public void run() {
							mSideRuler.bringToFront();
							mLineView.ViewInvalidate();
							line_ly.getRootView().postInvalidate();
							
							if (GlobalVars.density > 0.0f)
							{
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

		// Shapes can be added only while paused; a press during playback returns without doing
		// anything.
		btn_circle_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPause)
					return;
				mLineView.AddArc();
				changeMeasureButtons(2);
				
				isFetal = false;
				if (GlobalVars.devType == 2)
					ly_fetal.setVisibility(View.GONE);
			}
		});
		
		btn_line_Add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPause)
					return;
				mLineView.AddLine();
				changeMeasureButtons(0);
				
				isFetal = false;
				if (GlobalVars.devType == 2)
					ly_fetal.setVisibility(View.GONE);
			}
		});
		btn_line_Angle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPause)
					return;
				mLineView.AddLine(true);
				changeMeasureButtons(1);
				
				isFetal = false;
				if (GlobalVars.devType == 2)
					ly_fetal.setVisibility(View.GONE);
			}
		});
		btn_bpd.setOnClickListener(fetalClickListener);
		btn_hc.setOnClickListener(fetalClickListener);
		btn_fl.setOnClickListener(fetalClickListener);
		btn_ac.setOnClickListener(fetalClickListener);
		btn_crl.setOnClickListener(fetalClickListener);
		btn_Del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLineView.BtnDel();
			}
		});

		btn_Text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPause)
					return;
				mLineView.AddAnnotation();
				
				changeMeasureButtons(3);
				
				isFetal = false;
			}
		});
		
		// Fetal panel. Layouts other than devType 2 always open it; devType 2 toggles it.
		btn_show_fetal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalVars.devType != 2) {
					isFetal = true;
					btn_show_fetal.setBackgroundResource(R.drawable.btn_default);
					btn_Text.setBackgroundResource(R.drawable.btn_default_off);
					btn_line_Add.setBackgroundResource(R.drawable.btn_default_off);
					btn_line_Angle.setBackgroundResource(R.drawable.btn_default_off);
					btn_circle_add.setBackgroundResource(R.drawable.btn_default_off);
					ly_fetal.setVisibility(View.VISIBLE);					
				} else {
					if (isFetal) {
						isFetal = false;
						btn_show_fetal.setBackgroundResource(R.drawable.btn_default_off);
						btn_Text.setBackgroundResource(R.drawable.btn_default_off);
						btn_line_Add.setBackgroundResource(R.drawable.btn_default_off);
						btn_line_Angle.setBackgroundResource(R.drawable.btn_default_off);
						btn_circle_add.setBackgroundResource(R.drawable.btn_default_off);
						ly_fetal.setVisibility(View.GONE);
					} else {
						isFetal = true;
						btn_show_fetal.setBackgroundResource(R.drawable.btn_default);
						btn_Text.setBackgroundResource(R.drawable.btn_default_off);
						btn_line_Add.setBackgroundResource(R.drawable.btn_default_off);
						btn_line_Angle.setBackgroundResource(R.drawable.btn_default_off);
						btn_circle_add.setBackgroundResource(R.drawable.btn_default_off);						
						ly_fetal.setVisibility(View.VISIBLE);						
					}
				}
			}
		});
		
		btn_Text_Del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLineView.TextDel();

			}
		});

		// Z-order: the scan view first, then the controls on top. ly_ctl is raised again after
		// layout.
		mScanImageView.bringToFront();

		ly_ctl = (LinearLayout) findViewById(R.id.ly_ctl);
		ly_ctl.bringToFront();
		ly_ctl.post(new Runnable() {

			@Override
			public void run() {
				ly_ctl.bringToFront();
			}
		});

		seek_rewind = (SeekBar) findViewById(R.id.seek_rewind);
		// Seek bar. Releasing the thumb seeks the player with a redraw and resets its frame timer.
		// While dragging, frames are redrawn only when paused and at most once every 30 ms.
		seek_rewind.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (pth != null) {
					mScanImageView.isResetFav=true;
					GlobalVars.isPlaying=false;
					pth.beforeTime=0;
					try {
						pth.setSeek(seekBar.getProgress(), true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Runs for changes made by code as well as by the user, so the counter and the
				// PW/M marker follow playback.
				txt_seek.setText((progress + 1) + "/" +(seek_rewind.getMax()+1));

				if (GlobalVars.isPWmode || GlobalVars.isMmode)
				{
					Message msg = new Message();
					msg.what = 302;
					msg.arg1 = binding.seekRewind.getMax();
					msg.arg2 = progress;
					pwHandler.sendMessage(msg);
				}				

				if (fromUser && pth != null && isPause) {
					if (System.currentTimeMillis() - beforetime > 30) {
						GlobalVars.isPlaying = false;									
						if (GlobalVars.isPWmode)
							pth.beforeTime = 0;
						else if (GlobalVars.isMmode)
							pth.beforeTime = 0;
						
						pth.rewindFrame(progress);
						beforetime=System.currentTimeMillis();
					}
				}
				
				// Any position change clears the measurements, because they were made on a
				// different frame.
				if (GlobalVars.isMmode || GlobalVars.isPWmode)
				{
					pwDrawView.DeleteAll();
					mmodeDrawView.DeleteAll();
				}
				
				mLineView.DeleteAll(false);
				
				mSideRuler.invalidate();
			}
		});
		// The measure button is shown; the clear button stays hidden.
		btn_show_mesure.setVisibility(View.VISIBLE);
		btn_clear.setVisibility(View.GONE);

		// Recording is not offered here.
		btn_record = (ImageButton) findViewById(R.id.btn_record);
		btn_record.setVisibility(View.GONE);


		// Presets cannot be changed during playback.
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

		// Eleven 6 dB steps above 30 dB, giving 30..96 dB.
		vseek_bar.setMax(11);
		
		// The progress bar row is visible from the start.
		ly_progress = (LinearLayout) findViewById(R.id.ly_progress);

		ly_progress.setVisibility(View.VISIBLE);
		
		if (GlobalVars.devType != 2) {
			ly_clip = (LinearLayout) findViewById(R.id.ly_clip);
			
			ly_clip.setVisibility(View.INVISIBLE);
		}
		
		// Shows the progress dialog before the file is parsed.
		pwHandler.sendEmptyMessage(701);

	    // Parsing runs off the main thread. Only success sends 702; on failure, ExtractRecordFile
	    // shows its own error message.
	    Thread fixthread=new Thread()
        {
         @Override
         public void run()
         { 
           super.run();
           if(ExtractRecordFile(path))
        	   pwHandler.sendEmptyMessage(702);
         }
        };
        fixthread.start();
        
		btn_live.post(new Runnable()
		{
			@Override
			public void run() {
				btn_live.setImageResource(R.drawable.btn_play);
				binding.btnLive3.setImageResource(R.drawable.btn_play);
				
			}
		});
		
		seek_left = (ImageButton) findViewById(R.id.seek_left);
		seek_right = (ImageButton) findViewById(R.id.seek_right);
		seek_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pth != null) {

					if (seek_rewind.getProgress() - 1 > 0)
						pth.setSeek(seek_rewind.getProgress() - 1, true);
				}
			}
		});
		seek_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (pth != null) {

					if (seek_rewind.getProgress() + 1 < seek_rewind.getMax())
						pth.setSeek(seek_rewind.getProgress() + 1, true);
				}
			}
		});
		
		long afterTimes = System.currentTimeMillis();

		Log.e("TimeCheck", "Record Player Init Finish :" + (afterTimes - startTime));
		
		
		// Every touch rescales the overlay. Returning false lets the touch continue to the other
		// handlers.
		image_ly.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mLineView.ScaleChange();
				Log.e("bs_hermione", "OnTouch ImageLY");
				return false;
			}
		
		});
		
		// Labels are set before the sliders, then set again after them.
		txt_sec1.setText(GlobalVars.tgc[0] + "%");
		txt_sec2.setText(GlobalVars.tgc[1] + "%");
		txt_sec3.setText(GlobalVars.tgc[2] + "%");
		txt_sec4.setText(GlobalVars.tgc[3] + "%");

		// dynamic range runs from 30 dB in steps of 6 dB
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

		mSideRuler.setDp((int) GlobalVars.depth);

		// Same percentage as code 13009: gain 200 gives (int)(78.43 + 0.5) = 78.
		int val = (int) ((float) GlobalVars.gain / 255 * 100 + 0.5f);

		seek_gain.setProgress(val);

		txt_gain.setText(val + "%");

		if (GlobalVars.devType != 2) {
			txt_bright = (TextView) findViewById(R.id.txt_bright);
			txt_contrast = (TextView) findViewById(R.id.txt_contrast);
			seek_bright = (SeekBar) findViewById(R.id.seek_bright);
			seek_contrast = (SeekBar) findViewById(R.id.seek_contrast);

			// Only user drags are applied, because code that calls setProgress, such as the
			// arrows, has already applied the value.
			seek_bright
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							if (fromUser) {
								txt_bright.setText(GlobalVars.SetBright(progress));
								scanHanlder.sendEmptyMessage(3);
							}
						}
					});
			seek_contrast
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							
							if (fromUser) {
								txt_contrast.setText(GlobalVars.SetContrast(progress));
								scanHanlder.sendEmptyMessage(3);
							}					
						}
					});

			// Labels and positions come from GlobalVars' own conversion helpers.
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
		
		btn_snapshot.setVisibility(View.VISIBLE);
		
		// Quick play is not available on this screen.
		Button fullscr = (Button) findViewById(R.id.btn_qplay);
		fullscr.setEnabled(false);
		fullscr.setAlpha(0.4f);
		
		// The patient button is shown but disabled during playback.
		RelativeLayout btn_show_patient = (RelativeLayout) findViewById(R.id.btn_show_patient);
		if(GlobalVars.devType != 2)
		{
			btn_show_patient.setVisibility(View.GONE);
			View closebtn = ly_mesure.findViewById(R.id.btn_ly_close);

			closebtn.setOnClickListener(arrowClickListener);
			closebtn = ly_clear.findViewById(R.id.btn_ly_close);

			closebtn.setOnClickListener(arrowClickListener);
			btn_show_patient.setVisibility(View.VISIBLE);
			btn_show_patient.setEnabled(false);
			btn_show_patient.setAlpha(0.3f);
		}
		else
		{
			btn_show_patient.setVisibility(View.INVISIBLE);
		}

		if(GlobalVars.devType == 2)
		{
			LinearLayout ly_snapshot = (LinearLayout)findViewById(R.id.ly_snapshot);
			ly_snapshot.setVisibility(View.GONE);			
			
			btn_qsetting = (ImageButton) findViewById(R.id.btn_qsetting);
			btn_qsetting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isQsetting)
					{
						isQsetting=true;
						btn_qsetting.setBackgroundResource(R.drawable.btn02_pressed);
						
						ly_qsetting.setVisibility(View.VISIBLE);
							
						// Places the arrow under the button's centre. For example, a button at x
						// 900, the panel at x 600 and a button width of 80 give 900 - 600 + 40 =
						// 340.
						int[] locOfBtn = new int[2];
						btn_qsetting.getLocationOnScreen(locOfBtn);
						
						int x = ly_qsetting.getWidth();
						int y = btn_qsetting.getWidth();
						int val = getWindow().getDecorView().getWidth() - locOfBtn[0];
						
						int[] locOfLy = new int[2];
						ly_qsetting.getLocationOnScreen(locOfLy);
						int val3 = (locOfBtn[0] - locOfLy[0]) + y / 2;
						
						Log.e("TimeCheck", "x:" + getWindow().getDecorView().getWidth() + " y:" + btn_qsetting.getWidth() + " val2:" + ((getWindow().getDecorView().getWidth() - x) + (val + y / 2)));
						
						img_dir_top.setX(val3);					
					}
					else
					{
						isQsetting=false;
						ly_qsetting.setVisibility(View.GONE);	
						
						if(GlobalVars.devType != 3)
							btn_qsetting.setBackgroundResource(R.drawable.btn_default_off);	
						else
							btn_qsetting.setBackgroundResource(R.drawable.bg_list);	

					}
				}
			});
			
			
			ly_qsetting = (LinearLayout) findViewById(R.id.ly_qsetting);
			
			ly_qsetting.setVisibility(View.GONE);
			
			img_dir_top = (ImageView)findViewById(R.id.img_dir_top);
			img_dir_measure = (ImageView)findViewById(R.id.img_dir_bot_measure);
			img_dir_clear = (ImageView)findViewById(R.id.img_dir_bot_clear);
			img_dir_tgc = (ImageView)findViewById(R.id.img_dir_bot_tgc);
			img_dir_dr = (ImageView)findViewById(R.id.img_dir_bot_dr);
			img_dir_snapshot = (ImageView)findViewById(R.id.img_dir_bot_snapshot);
			img_dir_bot_fetal = (ImageView)findViewById(R.id.img_dir_bot_fetal);
			
			ly_tgc = (LinearLayout) findViewById(R.id.ly_tgc);
			ly_tgc.setVisibility(View.GONE);			
			
			ly_gain = (LinearLayout) findViewById(R.id.ly_gain);			
			ly_gain.setVisibility(View.GONE);
			
			ly_drange = (LinearLayout) findViewById(R.id.ly_dr);		
			ly_drange.setVisibility(View.GONE);

			
			// These panels consume every touch, so taps on them do not reach the image below.
			ly_gain.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}	
			});
			ly_tgc.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}	
			});
			ly_drange.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}	
			});
			btn_tgc = (ImageButton) findViewById(R.id.btn_show_tgc);			
			btn_drange = (ImageButton) findViewById(R.id.btn_drange);	
			
			btn_tgc.setVisibility(View.GONE);
			btn_drange.setVisibility(View.GONE);
			
			// devType 2 TGC toggle. Opening it closes the DR panel and places the arrow under the
			// button.
			btn_tgc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (!isTGC) {
						ly_tgc.setVisibility(View.INVISIBLE);
						
						if(GlobalVars.devType == 2)
						{
							img_dir_tgc.setX(btn_tgc.getX() + (btn_tgc.getWidth() / 2) );							
						}
						else if(GlobalVars.devType != 3)
							ly_tgc.setX(btn_tgc.getX() + (btn_tgc.getWidth() / 2) - (img_dir_tgc.getWidth() / 2));
						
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
			// devType 2 DR toggle. Opening it closes the TGC panel and places the panel's arrow
			// after layout.
			btn_drange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isDR) {
						isDR = true;
						
						isTGC = false;
						ly_tgc.setVisibility(View.GONE);
						btn_tgc.setImageResource(R.drawable.btn_tgc);
						
						ly_drange.setVisibility(View.INVISIBLE);

						ly_drange.post(new Runnable()
						{
							@Override
							public void run() {
								ly_drange.setVisibility(View.INVISIBLE);
								
								if(GlobalVars.devType == 2)
									img_dir_dr.setX(btn_drange.getX() + (btn_drange.getWidth() / 2) - (img_dir_dr.getWidth() / 2));								
								else if(GlobalVars.devType != 3)
									ly_drange.setX(btn_drange.getX() + (btn_drange.getWidth() / 2) - (img_dir_dr.getWidth() / 2));
								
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
	        mPagerAdapter = new PagerAdapter(this,scanHanlder, 1);
	        mPager.setAdapter(mPagerAdapter);
	        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
	        {
	            public void onPageScrollStateChanged(int state) {
	            }
	
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	            }
	
	            // Each page change requests a redraw and moves the page indicator.
	            public void onPageSelected(int position) {
	            	
	        		GlobalVars.scanHanlder.sendEmptyMessage(3);
	
	                setImagePage(position);
	            }
	        });
	
		}		
		
		// The measure and clear panels consume touches for the same reason as the devType 2
		// panels.
		ly_mesure.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		ly_clear.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		
		// The back arrow replaces the logo on this screen.
		ImageButton btn = (ImageButton)findViewById(R.id.btn_back);
		btn.setVisibility(View.VISIBLE);
		ImageView imv_toplogo = (ImageView)findViewById(R.id.img_logo);
		imv_toplogo.setVisibility(View.INVISIBLE);

		// Back button. It restores the saved settings in the same order as onBackPressed and the
		// end-exam button, cancels the threads and finishes. The individual backups are written
		// after restoreVars, so their values win over it.
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GlobalVars.restoreVars();
				GlobalVars.restorePinfo();
				GlobalVars.probetype = backup_probeType;
				GlobalVars.dopplerParam = backup_doppParam.copy();
				if (GlobalVars.dopplerParam.isDoppler) {
					GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy,  true,  true,  GlobalVars.dopplerParam.steer_degree);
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

		
		// Marks player mode for other components; onDestroy clears it.
		GlobalVars.isPlayer=true;

		// Highlights the gamma button whose index equals GlobalVars.graymapid.
		if (GlobalVars.devType != 2) {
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
		
		if(list_preset != null)
		{		    	
			list_preset.setEnabled(true);

			for (int i = 0;i < GlobalVars.arrPreset.size();i ++){
				if(GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)){
					mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
					list_preset.smoothScrollToPosition(i);	
				}
			}

			GlobalVars.lastPresetName = extractor.presetName;		    
			list_preset.setEnabled(false);
			Log.e("TimeCheck", "preset oncreate:" + extractor.presetIdx);
		}
	}
    /**
     * Teardown. It restores the PW parameters and modes, stops audio, releases capture, cancels
     * the threads and closes the scan view, then restores the global settings like the other exit
     * paths. super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {

        // Set only for PW or M recordings. Each mode is switched off if the restored parameters
        // have it off.
        if(pwDopplerParam_bak!=null) {
            GlobalVars.pwParam = pwDopplerParam_bak.copy();
            if(GlobalVars.pwParam.pw_on == 0){
                GlobalVars.isPWmode = false;
            }
            if(GlobalVars.pwParam.m_mode_on==0){
                GlobalVars.isMmode = false;
            }
            if(mAudioTrack!=null){
                mAudioTrack.stop();
                mAudioTrack.release();
            }
        }

        // Logs only, when no projection exists.
        destroyMediaProjection();
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // Clears the capture and player flags so other screens do not act on them.
        GlobalVars.isCapture = false;
        GlobalVars.isCaptureMulti = false;
        GlobalVars.isPlayer = false;
        isFinish = true;
        if (pth != null) {
            isCancel = true;
            pth.setCancel();
            pth.interrupt();
            pth = null;
        }


        if (dd != null) {
            dd.interrupt();
            dd = null;
        }
        // setClose runs after the player thread has been cancelled.
        mScanImageView.setClose();
        pth = null;
        // Any broadcast sender is closed and interrupted as well.
        if(GlobalVars.broadsender!=null){
            GlobalVars.broadsender.setClose();
            GlobalVars.broadsender.interrupt();
            GlobalVars.broadsender=null;
        }
        // The saved variables and patient info are restored before the individual backups below
        // override their fields.
        GlobalVars.restoreVars();
        GlobalVars.restorePinfo();
        Log.e("TimeCheck","backup_doppParamx:"+backup_doppParam.roix);
        Log.e("TimeCheck","backup_doppParamy:"+backup_doppParam.roiy);

        Log.e("TimeCheck","dopplerParam:"+GlobalVars.dopplerParam.roix);
        Log.e("TimeCheck","dopplerParam:"+GlobalVars.dopplerParam.roiy);
        Log.e("TimeCheck","isDoppler:"+GlobalVars.dopplerParam.isDoppler);
        // The recording's DopplerParam is replaced with the saved one. When doppler was on, the
        // native side gets its ROI and steering again.
        GlobalVars.dopplerParam = null;
        GlobalVars.dopplerParam = backup_doppParam.copy();
        Log.e("TimeCheck","isDoppler:"+GlobalVars.dopplerParam.isDoppler);
        if(GlobalVars.dopplerParam.isDoppler) {
            GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, true, true, GlobalVars.dopplerParam.steer_degree );
            GlobalVars.jni.setDrawDoppler(true);
        }

        GlobalVars.probetype = backup_probeType;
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

        Log.e("TimeCheck","OnDestroy");
        // Unregistered last, just before the framework's own teardown.
        GlobalVars.am.removeActivity(this);
        super.onDestroy();
    }
    /**
     * Keeps the ruler's focus and depth current and stores the bitmap in bm. Any exception is
     * printed.
     */
    @Override
    public void imagePacketRecieved(Bitmap bmp) {

        try {
            mSideRuler.setFL(GlobalVars.fl);
            mSideRuler.setDp((int) GlobalVars.depth);

            bm = bmp;
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Byte-frame path. It updates the ruler, posts the FrameInfo (13011) for the controls, drops
     * colour data when doppler is toggled off, sets the scale's colour flag from whether colour
     * data remains, and renders the frame.
     */
    @Override
    public void imagePacketRecievedByte(FrameData frameData, int frm_hz) {
        try {
            mSideRuler.setFL(frameData.fl, frameData.isMultiFL, frameData.isMFable);
            mSideRuler.setDp((int) GlobalVars.depth);


            Message msg = new Message();
            msg.what = 13011;
            msg.obj = frameData.getFrameInfo();
            scanHanlder.sendMessage(msg);
            frameinfo = frameData.getFrameInfo();
            if (!isOnDoppler){
                frameData.cdata = null;
            }

            // Done only for the first frame, as isDoppFirst describes.
            if(isDoppFirst){
                isDoppFirst = false;
                GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, true, true, GlobalVars.dopplerParam.steer_degree );
                GlobalVars.jni.setDrawDoppler(true);
                mScanImageView.setFreeze(true);
            }
            // 13009 is sent whether or not colour data is present, so the controls resync on every
            // frame.
            if(frameData.cdata!=null) {
                mScaleView.isDrawDopplerColor = true;
                scanHanlder.sendEmptyMessage(13009);
            }else {
                mScaleView.isDrawDopplerColor = false;
                scanHanlder.sendEmptyMessage(13009);
            }

            // renderFrameByte can throw IOException, which is printed.
            mScanImageView.renderFrameByte(frameData, 0);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("TimeCheck","onRestart");
    }

    /**
     * Refreshes metrics and scale, unpauses the scan view and calls setDevUI. setDevUI catches its
     * own errors and marks the UI built only after every builder returns, so a call that fails
     * because extractor is still null is repeated by a later call.
     */
    @Override
    protected void onResume() {
        Log.e("TimeCheck", "onResume");
        // Records this activity as the current one for other components.
        GlobalVars.currentAct = this;
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        if (GlobalVars.devType == 2) {
            if(GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels){
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            }else{
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }


        } else {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);

            } else {
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }
        }

        long now = System.currentTimeMillis();
        long diff = now - GlobalVars.pausetime;
        int mtime = (int) (diff / 1000);
        try {
            Log.e("TimeCheck", "RESUME RECORD  GlobalVars.bright:" + GlobalVars.bright + "   GlobalVars.contrast:" + GlobalVars.contrast);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mScanImageView != null) {

            // A density change empties the scan view's queue first.
            if(GlobalVars.isChangeDensity) {
                GlobalVars.isChangeDensity = false;
                mScanImageView.ClearDeque();
            }
            // Undoes the pause set in onPause and re-applies the current scale.
            mScanImageView.setPause(false);
            mScanImageView.syncScale();
        }

        setDevUI();
        try {
            // resetMenu needs the tab views that setDevUI creates, so this can throw before they
            // exist.
            resetMenu(menuIdx);
            if(frameinfo!=null){
                diagInfoObject.refreshByFrame(frameinfo);
            }

        }catch (Exception e){
            // menu/diagnosis refresh failures are ignored on resume
        }
        super.onResume();
    }

    /**
     * Moves every PW/M control to the values in GlobalVars.pwParam, the reverse of pwDopplerSeek's
     * mapping. pwHandler codes 1 and 101 call it for each frame.
     */
    public void pwUIRefresh(){
        // Steering -15, 0 and 15 highlight the left, centre and right button; other values leave
        // the buttons unchanged.
        switch (GlobalVars.pwParam.steering_angle) {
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
        seek_mrejection.setProgress(GlobalVars.pwParam.rejection);
        seek_mgain.setProgress(GlobalVars.pwParam.gain);
        txt_mgain.setText(GlobalVars.pwParam.gain + "");


        txt_mrejection.setText(GlobalVars.pwParam.rejection + "");


        // The seek bar sits one step below the shown wall filter value, e.g. wall_filter 2 gives
        // position 1.
        seek_wallfilter.setProgress(GlobalVars.pwParam.wall_filter-1);
        txt_wallfilter.setText(GlobalVars.pwParam.wall_filter + "");
        seek_pwprf.setProgress(GlobalVars.pwParam.prf - 1);
        txt_pwprf.setText(GlobalVars.pwParam.prf + "");

        seek_pwdr.setProgress(GlobalVars.pwParam.gain);
        txt_pwdr.setText(GlobalVars.pwParam.gain + "");
        // Offset by 85, so -30 degrees shows at position 55.
        seek_pwcangle.setProgress(GlobalVars.pwParam.correction_angle+85);
        txt_pwcangle.setText(GlobalVars.pwParam.correction_angle + "");
        seek_pwsample.setProgress(GlobalVars.pwParam.sample_volume - 1);
        txt_pwsample.setText(GlobalVars.pwParam.sample_volume + "");
        seek_pwbase.setProgress(GlobalVars.pwParam.baseline);
        txt_pwbase.setText(GlobalVars.pwParam.baseline + "");
        // sweep speeds 2/4/8/16 map to seek positions 0..3
        switch ((short) GlobalVars.pwParam.sweep_speed) {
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


        }

        switch ((short) GlobalVars.pwParam.msweep_speed) {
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


        }
        txt_pwsweep.setText(GlobalVars.pwParam.sweep_speed + "");
        seek_pwsound.setProgress(GlobalVars.pwParam.soundvol);
        txt_pwsound.setText(GlobalVars.pwParam.soundvol + "");

    }

	/**
	 * Builds the PW and M-mode controls, the strip views and the cursor view, and starts with both
	 * modes off and a fresh pwParam. setDopplerUI calls it first.
	 */
	public void setPwDopplerUI(){

		// The PW and M tab buttons select menus 5 and 6.
		btn_pwly = (Button) findViewById(R.id.btn_pwly);
		btn_pwly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuIdx = 5;
				resetMenu(menuIdx);
			}
		});
		btn_mly = (Button) findViewById(R.id.btn_mly);
		btn_mly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuIdx = 6;
				resetMenu(menuIdx);
			}
		});

		//펄스도플러 관련
		GlobalVars.pwParam = new PWDopplerParam();

		// Turns slider positions into pwParam fields, cast to byte. Wall filter, PRF and sample
		// volume add 1, correction angle subtracts 85, and sweep positions 0..3 become 2, 4, 8 and
		// 16.
		pwDopplerSeek = new SeekBar.OnSeekBarChangeListener() {

			// On release, a baseline move shifts the PW baseline and a sweep change restarts the
			// strip drawing through isFirst.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				switch(seekBar.getId()){

				case R.id.seek_pwbase:
					pwDrawView.MoveBaseLine();
					pwDrawView.invalidate();
					break;
				case R.id.seek_pwsweep:
					pwDrawView.isFirst = true;
					break;
				case R.id.seek_msweep:
					mmodeDrawView.isFirst = true;
					break;
				}

				if (GlobalVars.isPWmode) {
					pwUIView.invalidate();
				} else if(GlobalVars.isMmode){
					pwUIView.invalidate();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each change writes the field and its label at once, so the strip and cursor use
				// the new value on their next draw.
				switch(seekBar.getId()){

				case R.id.seek_wallfilter:
					GlobalVars.pwParam.wall_filter = (byte) (progress + 1);
					txt_wallfilter.setText("" + (int)GlobalVars.pwParam.wall_filter);
					break;
				case R.id.seek_pwdr:
					GlobalVars.pwParam.gain = (byte) progress;
					txt_pwdr.setText("" + (int)GlobalVars.pwParam.gain);
					break;
				case R.id.seek_mgain:
					GlobalVars.pwParam.gain = (byte) progress;
					txt_mgain.setText("" + progress);
					break;
				case R.id.seek_pwprf:
					GlobalVars.pwParam.prf = (byte)(progress+1);
					txt_pwprf.setText(""+(int)GlobalVars.pwParam.prf);
					break;
				case R.id.seek_mrejection:
					GlobalVars.pwParam.rejection = (byte) progress;
					txt_mrejection.setText(""+(int)progress);
					break;

				case R.id.seek_pwcangle:
					GlobalVars.pwParam.correction_angle = (byte)(progress-85);
					txt_pwcangle.setText(""+(int)GlobalVars.pwParam.correction_angle);
					pwUIView.corr = GlobalVars.pwParam.correction_angle;
					pwUIView.invalidate();
					break;

				case R.id.seek_pwbase:
					GlobalVars.pwParam.baseline = (byte)progress;
					// baseline is stored as a signed byte; show it as 0..255
					int tmp = (int)GlobalVars.pwParam.baseline;
					// For example, progress 200 is stored as -56 and shown as 256 - 56 = 200.
					if(tmp<0)
						tmp = 256 + tmp;

					txt_pwbase.setText(""+ tmp);
					pwDrawView.MoveBaseLine();
					pwDrawView.invalidate();
					break;


				case R.id.seek_pwsample:
					GlobalVars.pwParam.sample_volume = (byte)(progress+1);
					txt_pwsample.setText(""+ GlobalVars.pwParam.sample_volume);
					pwUIView.invalidate();

					break;

				case R.id.seek_pwsweep:
					switch(progress){
					case 0:	GlobalVars.pwParam.sweep_speed = 2;
					break;
					case 1:	GlobalVars.pwParam.sweep_speed = 4;
					break;
					case 2:	GlobalVars.pwParam.sweep_speed = 8;
					break;
					case 3:	GlobalVars.pwParam.sweep_speed = 16;
					break;
					}

					txt_pwsweep.setText(""+ GlobalVars.pwParam.sweep_speed);
					break;
				case R.id.seek_msweep:
					switch(progress){
					case 0:	GlobalVars.pwParam.msweep_speed = 2;
					break;
					case 1:	GlobalVars.pwParam.msweep_speed = 4;
					break;
					case 2:	GlobalVars.pwParam.msweep_speed = 8;
					break;
					case 3:	GlobalVars.pwParam.msweep_speed = 16;
					break;

					}
					txt_msweep.setText(""+ GlobalVars.pwParam.msweep_speed);
					break;
				}

			}
		};
		// The steering buttons store -15, 0 or 15 degrees and pass the value to the cursor view.
		pwDopplerClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.btn_pwstleft:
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
			}
		};



		// Slider ranges match the offsets in pwDopplerSeek: PRF 1..10, angle -85..85, sample
		// volume 1..4, baseline 0..255, and four sweep steps.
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

		txt_mgain = (TextView) findViewById(R.id.txt_mgain);
		txt_mrejection = (TextView) findViewById(R.id.txt_mrejection);

		seek_wallfilter = (SeekBar)findViewById(R.id.seek_wallfilter);
		seek_wallfilter.setMax(19);

		txt_wallfilter = (TextView) findViewById(R.id.txt_wallfilter);

		txt_pwprf = (TextView) findViewById(R.id.txt_pwprf);
		txt_pwdr = (TextView) findViewById(R.id.txt_pwdr);
		txt_pwcangle = (TextView) findViewById(R.id.txt_pwcangle);
		txt_pwsample = (TextView) findViewById(R.id.txt_pwsample);

		txt_pwbase = (TextView) findViewById(R.id.txt_pwbase);

		txt_pwsound = (TextView) findViewById(R.id.txt_pwsound);
		txt_pwsweep = (TextView) findViewById(R.id.txt_pwsweep);
		txt_msweep = (TextView) findViewById(R.id.txt_msweep);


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

		pw_invert = (CheckBox) findViewById(R.id.pw_invert);
		pw_invert.setOnClickListener(pwDopplerClick);

		if (GlobalVars.pwParam.invert == 1) {
			pw_invert.setChecked(true);
		}

		// Invert flips between 0 and 1 and restarts the PW strip drawing.
		pw_invert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobalVars.pwParam.invert == 1) {
					GlobalVars.pwParam.invert = 0;
					pw_invert.setChecked(false);
				} else {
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

		btn_pwstleft.setOnClickListener(pwDopplerClick);
		btn_pwstcenter.setOnClickListener(pwDopplerClick);
		btn_pwstright.setOnClickListener(pwDopplerClick);

		ly_pwdoppler = (LinearLayout)findViewById(R.id.ly_pwdoppler);
		ly_mmode = (LinearLayout)findViewById(R.id.ly_mmode);
		ly_pwdraw = (FrameLayout)findViewById(R.id.ly_pwdraw);

		btn_pw = (ImageButton)findViewById(R.id.btn_pw);

	
		// The M-mode view is added after the PW view, so it lies above it until one of them is
		// brought to the front.
		pwDrawView = new PWDrawView(RecordPlayerActivity.this, ly_pwdraw);
		pwDrawView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ly_pwdraw.addView(pwDrawView);


		mmodeDrawView = new MmodeDrawView(RecordPlayerActivity.this, ly_pwdraw);
		mmodeDrawView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ly_pwdraw.addView(mmodeDrawView);

		// The cursor view posts to pwHandler and shares the scan view's pinch detector, so zooming
		// still works over it.
		pwUIView = new PWUIView(ctx,pwHandler);
		pwUIView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		pwUIView.setBackgroundColor(Color.TRANSPARENT);

		pwUIView.setScaleDetector(mScanImageView.getScaleGestureDetector());
		image_ly.addView(pwUIView);
		ly_ctl.bringToFront();

		// Both modes start off, with their panels hidden.
		GlobalVars.isPWmode = false;
		GlobalVars.pwParam =  new PWDopplerParam();

		GlobalVars.pwParam.pw_on = 0;
		ly_pwdoppler.setVisibility(View.GONE);
		ly_pwdraw.setVisibility(View.GONE);
		ly_mmode.setVisibility(View.GONE);
		ly_ctl.bringToFront();

		ly_pwdoppler.setVisibility(View.GONE);

		btn_mmode = (ImageButton)findViewById(R.id.btn_mmode);
		// M-mode toggle. Turning it on first switches colour doppler and PW mode off, then shows
		// the strip, selects menu 6 and starts the M-mode thread if it is stopped.
		btn_mmode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(GlobalVars.isMmode){
					{

						GlobalVars.isMmode = false;
						GlobalVars.pwParam.m_mode_on = 0;

						mmodeDrawView.isStop = true;
						ly_pwdraw.setVisibility(View.GONE);
						resetMenu(menuIdx);
						ly_ctl.bringToFront();
					}
				} else {
					// Removes the overlay's trash button before the mode changes.
					mLineView.ClearTrash();
					// Colour doppler is turned off here and on the native side, since M mode does
					// not run with it.
					if(GlobalVars.dopplerParam.isDoppler){
						GlobalVars.dopplerParam.isDoppler = false;
						mScaleView.isDrawDopplerColor = false;
						chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in);
						GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, GlobalVars.dopplerParam.isDoppler, 
								false, GlobalVars.dopplerParam.steer_degree); 
						btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
						btn_doppler.setImageResource(R.drawable.img_cf_n);	
					}

					try {
						Thread.sleep(100);
					} catch (Exception e) 
					{

					}

					// PW mode is switched off, so only one strip mode is active.
					if(GlobalVars.isPWmode){
						GlobalVars.isPWmode = false;
						GlobalVars.pwParam.pw_on = 0;

						pwDrawView.isStop = true;

						ly_ctl.bringToFront();						
						btn_pw.setBackgroundResource(R.drawable.btn_default_off);
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) 
					{

					}


					GlobalVars.pwParam.scan_line = 63;
					ly_pwdraw.setVisibility(View.VISIBLE);
					mmodeDrawView.isFirst = true;
					GlobalVars.isMmode = true;
					menuIdx = 6;
					resetMenu(menuIdx);
					GlobalVars.pwParam.m_mode_on = 1;
					pwUIView.bringToFront();
					btn_mmode.setBackgroundResource(R.drawable.btn_default);
					mmodeDrawView.bringToFront();
					// The M-mode drawing thread is restarted only if it had stopped.
					if(mmodeDrawView.isStop){
						mmodeDrawView.ThreadStart();
					}
					pwUIView.InitPos();
					pwUIView.invalidate();
				}
				
				
				
			}
		});
		// PW toggle. Turning it on selects menu 5, places the cursor from pwParam and shows the
		// strip; turning it off hides the strip.
		btn_pw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(GlobalVars.isPWmode){
					GlobalVars.isPWmode = false;
					GlobalVars.pwParam.pw_on = 0;

					pwDrawView.isStop = true;
					ly_ctl.bringToFront();
					resetMenu(menuIdx);
					ly_pwdraw.setVisibility(View.GONE);
					btn_pw.setBackgroundResource(R.drawable.btn_default_off);
				} else {
					mLineView.ClearTrash();
					pwDrawView.isFirst = true;
					menuIdx = 5;
					resetMenu(menuIdx);
					GlobalVars.pwParam.pw_on = 1;
					pwUIView.bringToFront();

					GlobalVars.isPWmode = true;
					pwDrawView.bringToFront();
					// The & 0xff reads the byte fields as 0..255 before the cursor is placed.
					pwUIView.setInitPost(GlobalVars.pwParam.scan_line & 0xff, GlobalVars.pwParam.scan_start_depth & 0xff);
					ly_ctl.bringToFront();
					ly_diaginfo.bringToFront();
					ly_diaginfo.invalidate();
					image_ly.bringToFront();
					image_ly.invalidate();
					ly_pwdraw.bringToFront();
					btn_pw.setBackgroundResource(R.drawable.btn_default);
					ly_pwdraw.setVisibility(View.VISIBLE);
					pwUIView.refreshOnDraw();
				}
			}
		});
		
		// Highlights the steering button for the fresh pwParam's angle.
		switch(GlobalVars.pwParam.steering_angle){
		case 0:
			btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
			btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle);
			btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
			break;
		case -15:
			btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left);
			btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
			btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
			break;
		case 15:
			btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
			btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
			btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right);
			break;
		}

		

		seek_mrejection.setProgress(GlobalVars.pwParam.rejection);
		seek_mgain.setProgress(GlobalVars.pwParam.gain);
		txt_mgain.setText(""+GlobalVars.pwParam.gain);
		txt_mrejection.setText(""+GlobalVars.pwParam.rejection);
		seek_wallfilter.setProgress(GlobalVars.pwParam.wall_filter - 1);
		txt_wallfilter.setText(""+GlobalVars.pwParam.wall_filter);
		seek_pwprf.setProgress(GlobalVars.pwParam.prf - 1);
		txt_pwprf.setText(""+GlobalVars.pwParam.prf);
		seek_pwdr.setProgress(GlobalVars.pwParam.gain);
		txt_pwdr.setText(""+GlobalVars.pwParam.gain);

		seek_pwcangle.setProgress(GlobalVars.pwParam.correction_angle + 85);
		txt_pwcangle.setText(""+GlobalVars.pwParam.correction_angle);
		seek_pwsample.setProgress(GlobalVars.pwParam.sample_volume - 1);
		txt_pwsample.setText(""+GlobalVars.pwParam.sample_volume);
		seek_pwbase.setProgress(GlobalVars.pwParam.baseline);
		txt_pwbase.setText(""+(int)GlobalVars.pwParam.baseline);
		switch(GlobalVars.pwParam.sweep_speed){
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
		}
		switch(GlobalVars.pwParam.msweep_speed){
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
		}
		txt_pwsweep.setText(""+GlobalVars.pwParam.sweep_speed);
		txt_msweep.setText(""+GlobalVars.pwParam.msweep_speed);
		seek_pwsound.setProgress(GlobalVars.pwParam.soundvol);
		txt_pwsound.setText(""+GlobalVars.pwParam.soundvol);
	
			// When PW/M is not enabled, all four PW and M buttons are hidden.
			if (GlobalVars.isPWMEnable) {
				btn_pw.setVisibility(View.VISIBLE);
				btn_pwly.setVisibility(View.VISIBLE);
				btn_mmode.setVisibility(View.VISIBLE);
				btn_mly.setVisibility(View.VISIBLE);
			} else {
				btn_pw.setVisibility(View.GONE);
				btn_pwly.setVisibility(View.GONE);
				btn_mmode.setVisibility(View.GONE);
				btn_mly.setVisibility(View.GONE);
			}
		
			
			// Probe types 0 and 1 disable and dim the PW steering buttons.
			if(GlobalVars.probetype == 0){
				btn_pwstleft.setEnabled(false);
				btn_pwstleft.setAlpha(0.5f);
				btn_pwstcenter.setEnabled(false);
				btn_pwstcenter.setAlpha(0.5f);
				btn_pwstright.setEnabled(false);
				btn_pwstright.setAlpha(0.5f);
				
			}
			else if(GlobalVars.probetype == 1){
				btn_pwstleft.setEnabled(false);
				btn_pwstleft.setAlpha(0.5f);
				btn_pwstcenter.setEnabled(false);
				btn_pwstcenter.setAlpha(0.5f);
				btn_pwstright.setEnabled(false);
				btn_pwstright.setAlpha(0.5f);
			}
	}


	/**
	 * Runs after layout and sends several redraws: one after the ruler's layout, one after the
	 * seek bar's, and one 100 ms later from dd.
	 */
	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);



		// Posted so the ruler has its size when it is redrawn.
		mSideRuler.post(new Runnable() {
			@Override
			public void run() {
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		seek_rewind.post(new Runnable() {
			@Override
			public void run() {
				// Setting 1 and then 0 changes the progress twice, so the change listener runs and
				// the counter and PW/M marker are right even when the bar was already at 0.
				seek_rewind.setProgress(1);
				seek_rewind.setProgress(0);
				seek_rewind.invalidate();
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		// dd sends one more redraw 100 ms later; the exit paths interrupt it.
		dd = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					sleep(100);
					scanHanlder.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		dd.start();


		GlobalVars.scanHanlder.sendEmptyMessage(3);

		// Fetal measurement buttons are offered only for probe type 0.
		if(GlobalVars.probetype==0)
		{
			binding.lyLeftpan.lyMesure.btnFetal.setVisibility(View.VISIBLE);
			binding.btnShowFetal.setVisibility(View.VISIBLE);
		}
		else
		{
			binding.lyLeftpan.lyMesure.btnFetal.setVisibility(View.GONE);
			binding.btnShowFetal.setVisibility(View.GONE);
		}


		//바로 full scr모드로 실행
		if(GlobalVars.devType != 0)
			ly_Content.postDelayed(new Runnable() {
				// On devType other than 0, btn_fullscr is clicked after 250 ms so the screen opens
				// in full-screen mode.
				@Override
				public void run() {
					if(btn_fullscr!=null)
						btn_fullscr.performClick();
				}
			},250);
	}

	/**
	 * Stamps pausetime so onResume can measure the time elapsed.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		Log.e("TimeCheck", "onStop");
		GlobalVars.pausetime = System.currentTimeMillis();

	}

	/**
	 * Pauses playback and the scan view. If playback was running, the play icon is restored.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		GlobalVars.pausetime = System.currentTimeMillis();

		if (pth != null)
		{
			if(isPause == false) {
				Log.e("TimeCheck", "isPause == false");
				isPause = true;
				pth.setPause(true);
				btn_live.post(new Runnable() {
					public void run() {
						btn_live.setImageResource(R.drawable.btn_play);
						binding.btnLive3.setImageResource(R.drawable.btn_play);
					}
				});
			}
		}
		else
		{
			Log.e("TimeCheck", "Thread null");
		}

		// The scan view stops rendering until onResume unpauses it.
		if(mScanImageView!=null)
		{
			mScanImageView.setPause(true);
		}

	}

	/**
	 * While the measure or clear panel is showing, back only closes popups. Otherwise the saved
	 * settings are restored, the threads cancelled and the activity finished.
	 */
	@Override
	public void onBackPressed() {
		Log.e("TimeCheck", "onBackPressed");

		if(!ly_mesure.isShown() && !ly_clear.isShown())
		{
			// 재생 전 설정 복원
			GlobalVars.restoreVars();
			GlobalVars.restorePinfo();
			GlobalVars.probetype = backup_probeType;
			GlobalVars.dopplerParam = backup_doppParam.copy();
			if(GlobalVars.dopplerParam.isDoppler) {
				GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix,
						GlobalVars.dopplerParam.roiy,
						true,
						true,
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

			Log.e("TimeCheck", "onBackPressed");
			isFinish = true;
			if(pth != null) {
				isCancel = true;
				pth.setCancel();
				pth.interrupt();
				pth = null;
			}
			if(dd != null) {
				dd.interrupt();
				dd = null;
			}
			super.onBackPressed();
			finish();
			return;
		}
		ClearPopup();
	}


	/**
	 * Closes the quick-settings popup on devType 2, then every panel.
	 */
	void ClearPopup()
	{
		if(GlobalVars.devType == 2) {
			isQsetting = false;
			ly_qsetting.setVisibility( View.GONE);
			btn_qsetting.setBackgroundResource(R.drawable.btn_default_off);
		}
		HideLayout();
	}




	/**
	 * Closes popups. The same views are hidden directly and again through runOnUiThread, which
	 * runs at once when called on the main thread. devType 2 has its own set of panels.
	 */
	public void HideLayout() {
		Log.e("TimeCheck", "HideLayout");

		if(GlobalVars.devType != 2) {
			runOnUiThread(new Runnable() {
				public void run() {
					//나머지 layout 닫기
					ly_mesure.setVisibility(View.GONE);
					ly_clear.setVisibility(View.GONE);
					ly_dummy.setVisibility(View.GONE);
					ly_fetal.setVisibility(View.GONE);
					if(ly_mesure_full!=null)
						ly_mesure_full.setVisibility(View.GONE);
					if(btn_show_mesure2!=null)
						btn_show_mesure2.setBackgroundResource( R.drawable.btn_cmode_off);
				}
			});

			//측정 view 닫기
			ly_fetal.setVisibility(View.GONE);
			ly_mesure.setVisibility(View.GONE);
			ly_clear.setVisibility(View.GONE);
			ly_dummy.setVisibility(View.GONE);

			// The volume panel is closed and its button unhighlighted.
			binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
			binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);

			//측정 버튼 off
			btn_show_fetal.setBackgroundResource(R.drawable.btn_default_off);

			// The standard measure buttons come back, and the fetal and volume toolbars are
			// hidden.
			binding.lyFetalButtons.setVisibility(View.GONE);
			binding.lyVolumeButtons.setVisibility(View.GONE);
			binding.lyMesureButtons.setVisibility(View.VISIBLE);

			binding.lyFetalButtons.setVisibility(View.GONE);
			binding.lyVolumeButtons.setVisibility(View.GONE);



			binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.GONE);
			binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.GONE);

			binding.lyPwmeasureFull.setVisibility( View.GONE);
			binding.lyMmeasureFull.setVisibility( View.GONE);
			if(ly_mesure_full!=null)
				ly_mesure_full.setVisibility(View.GONE);
			if(btn_show_mesure2!=null)
				btn_show_mesure2.setBackgroundResource( R.drawable.btn_cmode_off);
			btn_clear.setBackgroundResource(R.drawable.btn_default_off);
			btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
			btn_preset.setBackgroundResource(R.drawable.btn_default_off);


		}
		else
		{
			runOnUiThread(new Runnable() {
				public void run() {
					//나머지 layout 닫기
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

	}




	/**
	 * Enables or disables the live-only controls. The colour-doppler and PW controls at the end
	 * are disabled whatever the argument; code 702 calls it with false.
	 */
	public void SetEnable(boolean is_enable)
	{
		if(is_enable == true)
		{
			section1.setEnabled(true);
			section2.setEnabled(true);
			section3.setEnabled(true);
			section4.setEnabled(true);
			vseek_bar.setEnabled(true);
			tgc1_left.setEnabled(true);	tgc1_right.setEnabled(true);
			tgc2_left.setEnabled(true);	tgc2_right.setEnabled(true);
			tgc3_left.setEnabled(true);	tgc3_right.setEnabled(true);
			tgc4_left.setEnabled(true);	tgc4_right.setEnabled(true);
			dr_left.setEnabled(true); dr_right.setEnabled(true);
			gain_left.setEnabled(true); gain_right.setEnabled(true);

			if(GlobalVars.devType != 2) {
				btn_show_mesure.setVisibility(View.VISIBLE);
				btn_show_mesure.setEnabled(false);
				btn_show_mesure.setAlpha(0.30f);

				btn_clear.setVisibility(View.GONE);
				btn_clear.setEnabled(false);
				btn_clear.setAlpha(0.30f);

				btn_record.setVisibility(View.VISIBLE);
				btn_record.setEnabled(true);
				btn_record.setAlpha(1.0f);

				btn_preset.setEnabled(true);
				btn_preset.setAlpha(1.0f);
			}
		}
		else
		{
			section1.setEnabled(false);
			section2.setEnabled(false);
			section3.setEnabled(false);
			section4.setEnabled(false);
			vseek_bar.setEnabled(false);
			tgc1_left.setEnabled(false);	tgc1_right.setEnabled(false);
			tgc2_left.setEnabled(false);	tgc2_right.setEnabled(false);
			tgc3_left.setEnabled(false);	tgc3_right.setEnabled(false);
			tgc4_left.setEnabled(false);	tgc4_right.setEnabled(false);
			dr_left.setEnabled(false); dr_right.setEnabled(false);
			gain_left.setEnabled(false); gain_right.setEnabled(false);

			if(GlobalVars.devType != 2) {
				btn_show_mesure.setVisibility(View.VISIBLE);
				btn_show_mesure.setEnabled(true);
				btn_show_mesure.setAlpha(1.00f);


				//Clear버튼 hide
				btn_clear.setVisibility(View.GONE);
				btn_clear.setEnabled(true);
				btn_clear.setAlpha(1.00f);

				btn_record.setVisibility(View.GONE);
				btn_record.setEnabled(false);
				btn_record.setAlpha(0.30f);

				btn_preset.setEnabled(false);
				btn_preset.setAlpha(0.30f);
			}
		}

		// Runs for both values of is_enable.
		seek_cprf.setEnabled(false);		seek_cprf.setAlpha(0.40f);
		btn_roilarge.setEnabled(false);		btn_roilarge.setAlpha(0.40f);
		btn_roinorm.setEnabled(false);		btn_roinorm.setAlpha(0.40f);
		btn_stleft.setEnabled(false);		btn_stleft.setAlpha(0.40f);
		btn_stcenter.setEnabled(false);		btn_stcenter.setAlpha(0.40f);
		btn_stright.setEnabled(false);		btn_stright.setAlpha(0.40f);

		seek_cgain.setEnabled(false);		seek_cgain.setAlpha(0.40f);
		seek_cth.setEnabled(false);		seek_cth.setAlpha(0.40f);
		cgain_left.setEnabled(false);		cgain_left.setAlpha(0.40f);
		cgain_right.setEnabled(false);	cgain_right.setAlpha(0.40f);
		cth_left.setEnabled(false);		cth_left.setAlpha(0.40f);
		cth_right.setEnabled(false);		cth_right.setAlpha(0.40f);

		// The colour PRF speed buttons live in the left pane's doppler layout.
		binding.lyLeftpan.lyDoppler.btnSlow.setEnabled(false);		binding.lyLeftpan.lyDoppler.btnSlow.setAlpha(0.40f);
		binding.lyLeftpan.lyDoppler.btnMedium.setEnabled(false);	binding.lyLeftpan.lyDoppler.btnMedium.setAlpha(0.40f);
		binding.lyLeftpan.lyDoppler.btnFast.setEnabled(false);		binding.lyLeftpan.lyDoppler.btnFast.setAlpha(0.40f);

		btn_pwstleft.setEnabled(false);		btn_pwstleft.setAlpha(0.40f);
		btn_pwstcenter.setEnabled(false);		btn_pwstcenter.setAlpha(0.40f);
		btn_pwstright.setEnabled(false);		btn_pwstright.setAlpha(0.40f);
		seek_pwprf.setEnabled(false);		seek_pwprf.setAlpha(0.40f);
		seek_pwcangle.setEnabled(false);	seek_pwcangle.setAlpha(0.40f);
		seek_pwdr.setEnabled(false);		seek_pwdr.setAlpha(0.40f);
		seek_pwsample.setEnabled(false);	seek_pwsample.setAlpha(0.40f);
		seek_wallfilter.setEnabled(false);	seek_wallfilter.setAlpha(0.40f);

		seek_mgain.setEnabled(false);		seek_mgain.setAlpha(0.40f);
		seek_mrejection.setEnabled(false);		seek_mrejection.setAlpha(0.40f);

	}

	/**
	 * Parses the record file into extractor. On success it saves each GlobalVars display setting
	 * into its backup field before applying the recording's value, and returns true. It returns
	 * false on a parse failure or any exception.
	 */
	public boolean ExtractRecordFile(String fileName)
	{
		RandomAccessFile raf = null;
		try
		{
			File readfile = new File(fileName);
			Log.e("TimeCheck", "readfile_isFile:"+readfile.isFile() );
			Log.e("TimeCheck", "readfile.length:"+readfile.length() );
			// Opened read-only; the finally block closes it on every path.
			raf = new RandomAccessFile(readfile, "r");
			Log.e("TimeCheck", "raf.length:"+raf.length() );

			raf.seek(0);

			extractor = new RecordExtractor();
			// The extractor receives the current patient info before parsing.
			extractor.pInfo = GlobalVars.patientInfo;
			extractor.isInfoSetted = true;
			String rtn = extractor.ExtractRecordFile(ctx,raf, 0f, 0f, 0);
			// The parser reports success with the string "true". Anything else shows the
			// play-error message.
			if(rtn.equals("true")==false)
			{
				//종료
				Dialog dlg = new Dialog(ctx);
				showSimpleMessage(getString(R.string.DLG_TITLE_PLAYER), getString(R.string.DLG_MSG_PLAY_ERR), dlg);
				return false;
			}



			// Brightness and probe type switch to the recording's values.
			backup_bright = GlobalVars.bright;
			GlobalVars.bright = extractor.bright;

			backup_probeType = GlobalVars.probetype;
			GlobalVars.probetype = extractor.probeType;


			backup_graymapid = GlobalVars.graymapid;
			backup_faveid = GlobalVars.faveIdx;
			backup_filterid = GlobalVars.filteridx;
			if(extractor!=null) {
				GlobalVars.graymapid = extractor.graymapID;
				// A filterID of -1 keeps the current filter, and isFrameAve false keeps the
				// current frame averaging.
				if (extractor.filterID != -1)
					GlobalVars.filteridx = extractor.filterID;
				if (extractor.isFrameAve)
					GlobalVars.faveIdx = extractor.frameAveID;
			}
			backup_contrast = GlobalVars.contrast;
			// Contrast is clamped to 0.5..1.5, so 1.8 becomes 1.5 and 0.2 becomes 0.5. NaN fails
			// every comparison and falls through to 1.
			if(extractor.contrast >= 0.5f && extractor.contrast <= 1.5f)
				GlobalVars.contrast = extractor.contrast;
			else if(extractor.contrast<0.5f)
				GlobalVars.contrast = 0.5f;
			else if(extractor.contrast>1.5f)
				GlobalVars.contrast = 1.5f;
			else
				GlobalVars.contrast = 1f;

			backup_gamma = GlobalVars.gamma;
			// Gamma outside 0.5..2.0, or NaN, is reset to 1.
			if(extractor.gamma >= 0.5f && extractor.gamma <= 2.0f)
				GlobalVars.gamma = extractor.gamma;
			else
				GlobalVars.gamma = 1f;
			// Sigmoid, gray range and offsets are taken from the recording without checks.
			backup_sigmoid = GlobalVars.sigmoid;
			GlobalVars.sigmoid = extractor.sigmoid;
			backup_sigcenter = GlobalVars.sigcenter;
			GlobalVars.sigcenter = extractor.sigcenter;
			backup_grayMin = GlobalVars.grayMin ;
			GlobalVars.grayMin = extractor.grayMin;
			backup_grayMax = GlobalVars.grayMax;
			GlobalVars.grayMax = extractor.grayMax;
			backup_grayUseOffsetMin = GlobalVars.grayUseOffsetMin ;
			GlobalVars.grayUseOffsetMin = extractor.grayUseOffsetMin;
			backup_grayUseOffsetMax = GlobalVars.grayUseOffsetMax;
			GlobalVars.grayUseOffsetMax = extractor.grayUseOffsetMax;

			// The user preset index is swapped as well.
			backup_currPreset = GlobalVars.curr_preset_user;
			GlobalVars.curr_preset_user = extractor.currPreset_user;


			// Closing the file again in finally has no further effect.
			raf.close();

			// This runs on the extraction thread; the preset list is a view of the UI thread.
			if(list_preset!=null) runOnUiThread(new Runnable() { public void run() {

				list_preset.setEnabled(true);
				for (int n = 0; n < GlobalVars.arrPreset.size(); ++n) {
					if (GlobalVars.arrPreset.get(n).getPresetName().equals(extractor.presetName)) {


						mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(n).Id);
						list_preset.smoothScrollToPosition(n);

					}
				}

				GlobalVars.lastPresetName = extractor.presetName;

				list_preset.setEnabled(false);

				Log.e("TimeCheck", "preset extract:"+extractor.presetIdx );
			}});

			// On true, the caller sends 702.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The file is closed whether parsing succeeded or threw.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Any exception above ends here after its stack trace is printed.
		return false;
	}

    /**
     * Plays a PW or M frame's sound and hands the frame to pwHandler. Frames are ignored outside
     * PW and M mode, and a sessionId of 9999 skips the sound.
     */
    @Override
    @TargetApi(21)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void pwPacketRecievedByte(FrameData frame, long sessionId) {
        if (!GlobalVars.isPWmode && !GlobalVars.isMmode)
            return;

        /// byte 데이터 음성 메시지가 없으면 화면에 노출하는 것까지 하고 리턴...
        if (frame.pwsound != null && sessionId != 9999) {
            // The track is created on first use at the current audioSample rate.
            if(mAudioTrack == null) {
                bufferSize = AudioTrack.getMinBufferSize(audioSample,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT, bufferSize * 2, AudioTrack.MODE_STREAM);
                mAudioTrack.play();
            }

            // Sample-rate switching: 3000 selects a 6000 Hz track, other values up to 4000 select
            // 4000 Hz, and larger values such as 8000 use their own rate. The old track is stopped
            // and released before the new one is built.
            if(frame.pwSoundSample == 3000 && audioSample !=6000) {
                audioSample = 6000;
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
                bufferSize = AudioTrack.getMinBufferSize(audioSample,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT, bufferSize * 2, AudioTrack.MODE_STREAM);

                mAudioTrack.play();
            }
            else if(frame.pwSoundSample != 3000 && frame.pwSoundSample <= 4000 && audioSample != 4000)
            {
                audioSample = 4000;
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
                bufferSize = AudioTrack.getMinBufferSize(audioSample,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT, bufferSize * 2, AudioTrack.MODE_STREAM);
                mAudioTrack.play();

            }
            else if(frame.pwSoundSample != 3000 && frame.pwSoundSample != audioSample)
            {
                audioSample = frame.pwSoundSample;
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
                bufferSize = AudioTrack.getMinBufferSize(audioSample,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT, bufferSize * 2, AudioTrack.MODE_STREAM);
                mAudioTrack.play();

            }

            // The payload is little-endian floats, with one channel in the first half and the
            // other in the second half. They are interleaved: [a0 a1 a2 b0 b1 b2] becomes [a0 b0
            // a1 b1 a2 b2].
            ByteBuffer bb = ByteBuffer.wrap(frame.pwsound);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            FloatBuffer fb = bb.asFloatBuffer();
            float x[] = new float[fb.capacity()];
            fb.get(x);

            // Works on a copy, so the float array read from the buffer is not modified.
            float[] tempData = x.clone();
            float[] outData = new float[tempData.length];
            int length = tempData.length/2;
            int insert = 0;
            int k = 0;
            while(k < outData.length) {
                outData[k] = tempData[insert];
                outData[k+1] = tempData[length+insert];
                k+=2;
                insert++;
            }

            ///// 오디오 라이브러리
            if(Build.VERSION.SDK_INT >= 21) {
                // A non-blocking write returns after writing what fits, so the packet thread does
                // not wait for audio.
                mAudioTrack.write(outData, 0, outData.length, AudioTrack.WRITE_NON_BLOCKING);
            }
        }

        // PW frames are sent as code 1 and M frames as code 101.
        if (GlobalVars.isPWmode) {
            Message mss = new Message();
            mss.what = 1;
            mss.obj = frame;
            pwHandler.sendMessage(mss);
        } else if (GlobalVars.isMmode) {
            Message mss = new Message();
            mss.what = 101;
            mss.obj = frame;
            pwHandler.sendMessage(mss);
        }
    }





    /**
     * Dialog for the anisotropic filter parameters. Apply parses all six fields into GlobalVars,
     * passes them to the native side and redraws. The on/off button only flips
     * GlobalVars.isAnistropic.
     */
    void showAniD2D() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }
        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_ad2d);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity, and the window
        // sits at the top left without dimming.
        adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_smiter = (EditText) adlg.findViewById(R.id.d_edt_smiter);
        final EditText edt_dt = (EditText) adlg.findViewById(R.id.d_edt_dt);
        final EditText edt_a1 = (EditText) adlg.findViewById(R.id.d_edt_a1);
        final EditText edt_a2 = (EditText) adlg.findViewById(R.id.d_edt_a2);
        final EditText edt_edgeheight = (EditText) adlg.findViewById(R.id.d_edt_edgeheight);

       final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        final Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
        final Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText("" + GlobalVars.iter);
        edt_smiter.setText("" + GlobalVars.smiter);
        edt_dt.setText("" + GlobalVars.dt);
        edt_a1.setText("" + GlobalVars.a1);
        edt_a2.setText("" + GlobalVars.a2);
        edt_edgeheight.setText("" + GlobalVars.edgeheight);

        // The button shows ON only when the flag is already set; otherwise it keeps its layout
        // text.
        if (GlobalVars.isAnistropic) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText("ON");
        }

        btn_onoff.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (GlobalVars.isAnistropic) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText("OFF");
                    GlobalVars.isAnistropic = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText("ON");
                    GlobalVars.isAnistropic = true;
                }

            }
        });

        // Dismissing hides the keyboard for every field.
        adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm = (InputMethodManager) adlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);
                adlg.cancel();
            }
        });

        // Integers first, then floats, then the native call and a redraw.
        btn_apply.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                GlobalVars.iter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.smiter = Integer.parseInt(edt_smiter.getText().toString());
                GlobalVars.edgeheight = Integer.parseInt(edt_edgeheight.getText().toString());
                GlobalVars.dt = Float.parseFloat(edt_dt.getText().toString());
                GlobalVars.a1 = Float.parseFloat(edt_a1.getText().toString());
                GlobalVars.a2 = Float.parseFloat(edt_a2.getText().toString());
                mScanImageView.jni.setADParams(GlobalVars.iter, GlobalVars.smiter, GlobalVars.dt, GlobalVars.a1, GlobalVars.a2, GlobalVars.edgeheight);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                InputMethodManager imm = (InputMethodManager) adlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);

                adlg.dismiss();
            }
        });

        // A touch outside the dialog closes it.
        adlg.setCanceledOnTouchOutside(true);

        adlg.show();
    }

    /**
     * Dialog for the KYU filter. Its on/off flag takes effect only when Apply sends it to
     * setKYUParams with the other values.
     */
    void showKYUAD() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The previous dialog is dismissed rather than cancelled.
        if (adlg != null) {
            adlg.dismiss();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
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
        final Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
        final Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText("" + GlobalVars.kyuiter);
        edt_smiter.setText("" + GlobalVars.kyusmiter);
        edt_param.setText("" + GlobalVars.kyuparam);
        edt_depth.setText("" + GlobalVars.kyudepth);

        // The button shows ON only when the flag is already set.
        if (GlobalVars.isKYUAD) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText("ON");
        }

        btn_onoff.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (GlobalVars.isKYUAD) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText("OFF");
                    GlobalVars.isKYUAD = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText("ON");
                    GlobalVars.isKYUAD = true;
                }

            }
        });

        // Parses four fields and passes them, with the on/off flag, to the native side.
        btn_apply.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                GlobalVars.kyuiter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.kyusmiter = Integer.parseInt(edt_smiter.getText().toString());
                GlobalVars.kyudepth = Integer.parseInt(edt_depth.getText().toString());
                GlobalVars.kyuparam = Float.parseFloat(edt_param.getText().toString());

                mScanImageView.jni.setKYUParams(GlobalVars.isKYUAD, GlobalVars.kyuiter, GlobalVars.kyusmiter, GlobalVars.kyudepth, GlobalVars.kyuparam);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                InputMethodManager imm = (InputMethodManager) adlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * Dialog for the bilateral filter. On/off flips GlobalVars.isBnh and redraws at once; Apply
     * stores the four fields and calls setBIParams.
     */
    void showBiLateral() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_bil);

        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
        final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
        final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);

        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        final Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
        final Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText("" + GlobalVars.biiter);
        edt_fwidth.setText("" + GlobalVars.bifwidth);
        edt_sigdomain.setText("" + GlobalVars.bisigdomain);
        edt_sigrange.setText("" + GlobalVars.bisigrange);

        if (GlobalVars.isBnh) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText("ON");
        }

        // Each toggle requests a redraw immediately.
        btn_onoff.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (GlobalVars.isBnh) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText("OFF");
                    GlobalVars.isBnh = false;
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText("ON");
                    GlobalVars.isBnh = true;
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }

            }
        });

        // The four fields go to GlobalVars and then to the native side.
        btn_apply.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                GlobalVars.biiter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.bifwidth = Integer.parseInt(edt_fwidth.getText().toString());
                GlobalVars.bisigdomain = Float.parseFloat(edt_sigdomain.getText().toString());
                GlobalVars.bisigrange = Float.parseFloat(edt_sigrange.getText().toString());
                mScanImageView.jni.setBIParams(GlobalVars.isBilateral, GlobalVars.biiter, GlobalVars.bifwidth, GlobalVars.bisigdomain, GlobalVars.bisigrange);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

                adlg.cancel();
            }
        });

        adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm = (InputMethodManager) adlg.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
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
	 * NLM dialog built on the bilateral layout: the fields hold nlmH, nlmTw, nlmSw and bisigrange.
	 * Apply only stores them in GlobalVars and redraws; on/off flips isNLM and redraws.
	 */
	void showNLM(){
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if(adlg!=null){
			adlg.cancel();
			adlg = null;
		}

		adlg = new Dialog(ctx);
		adlg.requestWindowFeature( Window.FEATURE_NO_TITLE );
		// The bilateral layout is reused, so the field ids keep their bilateral names.
		adlg.setContentView(R.layout.dlg_bil);
		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

		final EditText edt_iter=(EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_fwidth=(EditText) adlg.findViewById(R.id.d_edt_fwidth);
		final EditText edt_sigdomain=(EditText) adlg.findViewById(R.id.d_edt_sigdomain);
		final EditText edt_sigrange=(EditText) adlg.findViewById(R.id.d_edt_sigrange);

		final Button btn_onoff=(Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply=(Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel=(Button) adlg.findViewById(R.id.d_btn_cancel);

		edt_iter.setText(""+GlobalVars.nlmH);
		edt_fwidth.setText(""+ GlobalVars.nlmTw );
		edt_sigdomain.setText(""+ GlobalVars.nlmSw );
		edt_sigrange.setText(""+GlobalVars.bisigrange);

		if(GlobalVars.isNLM){
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		btn_onoff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(GlobalVars.isNLM) {
					btn_onoff.setTextColor(Color.RED);
					btn_onoff.setText("OFF");
					GlobalVars.isNLM = false;
				} else {
					btn_onoff.setTextColor(Color.GREEN);
					btn_onoff.setText("ON");
					GlobalVars.isNLM = true;
				}
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		// Nothing is sent to the native side here; the redraw reads the stored values.
		btn_apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalVars.nlmH=Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.nlmTw=Integer.parseInt(edt_fwidth.getText().toString());
				GlobalVars.nlmSw=Integer.parseInt(edt_sigdomain.getText().toString());
				GlobalVars.bisigrange=Float.parseFloat(edt_sigrange.getText().toString());
				RecordPlayerActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(),0);
				adlg.cancel();
			}
		});

		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e("TimeCheck", "DLG DISMISS");
				InputMethodManager imm = (InputMethodManager)adlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(),0);
				adlg.cancel();
			}
		});
		adlg.setCanceledOnTouchOutside(true);
		adlg.show();
	}

	/**
	 * Every call reapplies the filter setting and, outside devType 2, rebinds and hides the filter
	 * panel. The rest of the UI is built only once, guarded by isDevUISet.
	 */
	public void setDevUI() {
		try {
			GlobalVars.setFilterSetting(GlobalVars.filteridx);
			if (GlobalVars.devType != 2)
				setNLM(false);

			// After the first complete build, only the lines above run.
			if (isDevUISet)
				return;

			ly_leftinfo = (LinearLayout) findViewById(R.id.ly_leftinfo);
			txt_model = (TextView) findViewById(R.id.txt_model);

			leftInfoView = new LeftInfoView(this);
			LinearLayout.LayoutParams lpar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			leftInfoView.setLayoutParams(lpar);
			ly_leftinfo.addView(leftInfoView);
			leftInfoView.setBackgroundColor(Color.TRANSPARENT);
			ly_leftinfo.setBackgroundColor(Color.TRANSPARENT);

			// setDopplerUI creates the controls that SetEnable disables in code 702.
			// SetPresetUIspin looks up the tab panels that resetMenu uses and calls resetMenu
			// itself at its end.
			InitMoreUI();
			setDopplerUI();
			InitMenuUI();
			SetPresetUIspin();
			setGraymapTable();
			SetNewDiagInfoUI();
			setFullscreenUI();
			isDevUISet = true;

		} catch (Exception e) {
			Log.e("TimeCheck", "setDevUI ERR");
			e.printStackTrace();
		}
	}

	/**
	 * Selects the indicator image for page 0, 1 or 2; other page numbers only hide the indicators.
	 */
	void setImagePage(int p){
		if(img_p1 == null) img_p1 = (ImageView) findViewById(R.id.img_page1);
		if(img_p2 == null) img_p2 = (ImageView) findViewById(R.id.img_page2);
		if(img_p3 == null) img_p3 = (ImageView) findViewById(R.id.img_page3);

		img_p1.setVisibility(View.GONE);
		img_p2.setVisibility(View.GONE);
		img_p3.setVisibility(View.GONE);

		switch(p){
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
	 * Uploads the scan view's test file on a new thread. An exception, like each final state in
	 * MyTransferListener, finishes every activity and kills the process.
	 */
	void ftpUpload(String testfile){
		fclient = new FTPClient();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fclient.connect("203.0.113.47", 14148);
					fclient.login("FTP_USER", "FTP_PASSWORD");
					fclient.setType(FTPClient.TYPE_BINARY);
					fclient.changeDirectory("/");
					File file = new File(mScanImageView.getTestFilePath());
					fclient.upload(file, new MyTransferListener());
				} catch(Exception e){
					Log.e("TimeCheck", "ftpUpload Exception");
					GlobalVars.am.finishAllActivity();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}).start();

	}

    /**
     * Shows or hides the filter panel and rebinds every filter checkbox, radio button and slider
     * to its GlobalVars field. Each change is followed by a redraw and a scan-view refresh.
     */
    public void setNLM(boolean visible) {
    	ly_filter = (LinearLayout)findViewById(R.id.ly_filter);
    	if (visible) {
    		if (ly_filter!=null) {
    			if (GlobalVars.devType!=2) ly_filter.setVisibility(View.VISIBLE);
    		}
    	}
    	else {
    		if (ly_filter!=null) ly_filter.setVisibility(View.GONE);
    	}
    	
    	// The screen-record toggle is always hidden here.
    	btn_screc = (ToggleButton) findViewById(R.id.btn_screc);
    	btn_screc.setVisibility(View.GONE);
    	btn_screc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}});
    	
		chk_nlm = (CheckBox) findViewById(R.id.chk_nlm);
		chk_nlm2 = (CheckBox) findViewById(R.id.chk_nlm2);
		chk_prebnw = (CheckBox) findViewById(R.id.chk_prebnw);
		chk_postbnw = (CheckBox) findViewById(R.id.chk_postbnw);
		chk_lap1024 = (CheckBox) findViewById(R.id.chk_lap1024);
		chk_scaled1024 = (CheckBox) findViewById(R.id.chk_scaled1024);
		chk_1024 = (CheckBox) findViewById(R.id.chk_1024);
		
		chk_is512 = (CheckBox) findViewById(R.id.chk_is512);
		chk_is256 = (CheckBox) findViewById(R.id.chk_is256);
		chk_same = (CheckBox) findViewById(R.id.chk_same);
		chk_isPreFilter = (CheckBox) findViewById(R.id.chk_isPreFilter);
		
		// The checkboxes are set before their listener is attached below, so this initial sync
		// does not fire checkListener.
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
		
		// Writes each checkbox to its GlobalVars flag.
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		    	switch(buttonView.getId()) {
		    	case R.id.chk_nlm:
		    		GlobalVars.isNLM = isChecked;
		    		break;
		    	case R.id.chk_nlm2:
		    		GlobalVars.isNLM2 = isChecked;
		    		break;
		    	case R.id.chk_prebnw:
		    		GlobalVars.prebnw = isChecked;
		    		break;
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
		    		// falls through: chk_1024 also sets isPreFilter
		    	case R.id.chk_isPreFilter:
		    		GlobalVars.isPreFilter = isChecked;
		    		break;
		    	
		    	// is512, is256 and isSame also refresh the sliders through setFilterParams; isSame
		    	// reloads the filter setting first.
		    	case R.id.chk_is512 : 
		    		GlobalVars.is512 = isChecked;
		    		Log.e("TimeCheck", " is512 : " + GlobalVars.is512);
		    		setFilterParams();
		    		break;
		    	case R.id.chk_is256 :
		    		GlobalVars.is256 = isChecked;
		    		Log.e("TimeCheck", " is256 : " + GlobalVars.is256); 
		    		setFilterParams();
		    		break;
		    	case R.id.chk_same : 
		    		GlobalVars.isSame = isChecked;
		    		Log.e("TimeCheck", " isSame : " + GlobalVars.isSame); 
		    		GlobalVars.setFilterSetting(GlobalVars.filteridx);
		    		setFilterParams();
		    		break;
		    	}
		    	// Every checkbox change ends with a redraw and a refresh.
		    	scanHanlder.sendEmptyMessage(3);
		    	
				try {
					mScanImageView.refresh();
				} catch(Exception e) {
					e.printStackTrace();
				}
		    }
		};
		chk_nlm.setOnCheckedChangeListener(checkListener);
		chk_nlm2.setOnCheckedChangeListener(checkListener);
		chk_prebnw.setOnCheckedChangeListener(checkListener);
		chk_postbnw.setOnCheckedChangeListener(checkListener);
		chk_lap1024.setOnCheckedChangeListener(checkListener);
		chk_scaled1024.setOnCheckedChangeListener(checkListener);
		chk_1024.setOnCheckedChangeListener(checkListener);
		chk_is512.setOnCheckedChangeListener(checkListener);
		chk_is256.setOnCheckedChangeListener(checkListener);
		chk_same.setOnCheckedChangeListener(checkListener);
		chk_isPreFilter.setOnCheckedChangeListener(checkListener);
		
		// Looks up the labels and sliders that setFilterParams fills.
		txt_proctime = (TextView) findViewById(R.id.txt_proctime);
		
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
		
		seek_py1_h = (SeekBar) findViewById(R.id.seek_py1_h);
		seek_py1_tw = (SeekBar) findViewById(R.id.seek_py1_tw);
		seek_py1_sw = (SeekBar) findViewById(R.id.seek_py1_sw);
		seek_py1_g = (SeekBar) findViewById(R.id.seek_py1_g);
		seek_py1_w = (SeekBar) findViewById(R.id.seek_py1_w);
		
		seek_py2_h = (SeekBar) findViewById(R.id.seek_py2_h);
		seek_py2_tw = (SeekBar) findViewById(R.id.seek_py2_tw);
		seek_py2_sw = (SeekBar) findViewById(R.id.seek_py2_sw);
		seek_py2_g = (SeekBar) findViewById(R.id.seek_py2_g);
		seek_py2_w = (SeekBar) findViewById(R.id.seek_py2_w);
		
		seek_py3_h = (SeekBar) findViewById(R.id.seek_py3_h);
		seek_py3_tw = (SeekBar) findViewById(R.id.seek_py3_tw);
		seek_py3_sw = (SeekBar) findViewById(R.id.seek_py3_sw);
		seek_py3_g = (SeekBar) findViewById(R.id.seek_py3_g);
		seek_py3_w = (SeekBar) findViewById(R.id.seek_py3_w);
		
		seek_lap1024 = (SeekBar) findViewById(R.id.seek_lap1024);
		seek_fav = (SeekBar) findViewById(R.id.seek_fav);
		seek_bnw = (SeekBar) findViewById(R.id.seek_bnw);

		
		// Per-slider ranges: h, tw and sw 0..20, g 0..7, w 0..10, lap1024 0..10, fav 0..100, bnw
		// 0..40.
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
		
		seek_lap1024.setMax(10);
		seek_fav.setMax(100);
		seek_bnw.setMax(40);
		
		rd_fmode0 = (RadioButton) findViewById(R.id.rd_fmode0);
		rd_fmode1 = (RadioButton) findViewById(R.id.rd_fmode1);
		rd_fmode2 = (RadioButton) findViewById(R.id.rd_fmode2);
		rd_fmode3 = (RadioButton) findViewById(R.id.rd_fmode3);
		rd_fmode7 = (RadioButton) findViewById(R.id.rd_fmode7);
		rd_fmode8 = (RadioButton) findViewById(R.id.rd_fmode8);
		rd_fmode9 = (RadioButton) findViewById(R.id.rd_fmode9);
		rd_fmode10 = (RadioButton) findViewById(R.id.rd_fmode10);
		rd_fmode11 = (RadioButton) findViewById(R.id.rd_fmode11);
		
		// Filter mode buttons set filteridx: fmode0..3 give 0..3, fmode7..9 give 1..3, and fmode10
		// and fmode11 give 4 and 5. Each reloads the filter setting, syncs the sliders and
		// redraws.
		rd_fmode0.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 0; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 1; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 2; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 3; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode7.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 1; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode8.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 2; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode9.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 3; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode10.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 4; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode11.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 5; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		
		// Writes each slider to the GlobalVars field of the same name and to its label. There is
		// no fromUser check, so setFilterParams' code updates pass through here too, and every
		// changed value triggers a redraw.
		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				switch(seekBar.getId()) {
					case R.id.seek_bnw:{
						GlobalVars.BnWth = progress;
						txt_bnw.setText(""+progress);
					}
					break;
					case R.id.seek_fav:{
						GlobalVars.FavVal = progress;
						txt_fav.setText(""+progress);
					}
					break;
					case R.id.seek_lap1024:{
						GlobalVars.txt_lap1024 = progress;
						txt_lap1024.setText(""+progress);
					}
					break;
					case R.id.seek_py1_h:{
						GlobalVars.txt_py1_h = progress;
						txt_py1_h.setText(""+progress);
					}
					break;
					case R.id.seek_py1_g:{
						GlobalVars.txt_py1_g = progress;
						txt_py1_g.setText(""+progress);
					}
					break;
					case R.id.seek_py1_sw:{
						GlobalVars.txt_py1_sw = progress;
						txt_py1_sw.setText(""+progress);
					}
					break;
					case R.id.seek_py1_tw:{
						GlobalVars.txt_py1_tw = progress;
						txt_py1_tw.setText(""+progress);
					}
					break;
					case R.id.seek_py1_w:{
						GlobalVars.txt_py1_w = progress;
						txt_py1_w.setText(""+progress);
					}
					break;
					case R.id.seek_py2_h:{
						GlobalVars.txt_py2_h = progress;
						txt_py2_h.setText(""+progress);
					}
					break;
					case R.id.seek_py2_g:{
						GlobalVars.txt_py2_g = progress;
						txt_py2_g.setText(""+progress);
					}
					break;	
					case R.id.seek_py2_sw:{
						GlobalVars.txt_py2_sw = progress;
						txt_py2_sw.setText(""+progress);
					}
					break;
					case R.id.seek_py2_tw:{
						GlobalVars.txt_py2_tw = progress;
						txt_py2_tw.setText(""+progress);
					}
					break;
					case R.id.seek_py2_w:{
						GlobalVars.txt_py2_w = progress;
						txt_py2_w.setText(""+progress);
					}
					break;
					case R.id.seek_py3_h:{
						GlobalVars.txt_py3_h = progress;
						txt_py3_h.setText(""+progress);
					}
					break;
					case R.id.seek_py3_g:{
						GlobalVars.txt_py3_g = progress;
						txt_py3_g.setText(""+progress);
					}
					break;	
					case R.id.seek_py3_sw:{
						GlobalVars.txt_py3_sw = progress;
						txt_py3_sw.setText(""+progress);
					}
					break;
					case R.id.seek_py3_tw:{
						GlobalVars.txt_py3_tw = progress;
						txt_py3_tw.setText(""+progress);
					}
					break;
					case R.id.seek_py3_w:{
						GlobalVars.txt_py3_w = progress;
						txt_py3_w.setText(""+progress);
					}
					break;
				}
				
		    	// Redraws after every slider change.
		    	scanHanlder.sendEmptyMessage(3);
				
				try {
					mScanImageView.refresh();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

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
		
		// Loads the current filter's values into the controls once everything is wired.
		GlobalVars.setFilterSetting(GlobalVars.filteridx);
		setFilterParams();
    }

    // Pushes the stored filter values from GlobalVars into the seek bars, labels and checkboxes
    public void setFilterParams(){
        // Each setProgress that changes a slider also runs seekListener, which writes the same
        // value back.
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


        // checkListener watches these checkboxes, so any changed value is written back and
        // triggers a redraw.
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

    /**
     * Calls HideLayout, then shows the panel group for kind. Cases 0 to 4 change only the four
     * tabs and their panels; 5 and 6 leave the tabs alone and switch the PW and M panels and
     * measure toolbars. Any other value only hides the popups.
     */
    public void resetMenu(int kind){//int kind: (0 - NULL , 1 - control , 2 - adjust, 3 - more Menu, 4 - doppler, 5 - pw doppler, 6 - m mode)

        HideLayout();

        switch(kind){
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
                break;
            case 5: //pw doppler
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
                binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.VISIBLE);
                break;
            case 6: //m mode doppler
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
                binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the preset list, selects the preset named in the recording, looks up the tab panels
     * and wires the four tabs.
     */
    public void SetPresetUIspin(){
        list_preset = (ListView)findViewById(R.id.list_preset);
        mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
        list_preset.setAdapter(mPresetAdapter);
        mPresetAdapter.notifyDataSetChanged();
        // Enabled only long enough to select and scroll, then disabled so the user cannot choose
        // another preset.
        if(list_preset != null){
            list_preset.setEnabled(true);
            list_preset.setAlpha(0.5f);

            // Select the preset that the recording was made with
            for(int i = 0;i<GlobalVars.arrPreset.size();i++){
                if(GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)){
                    mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                    list_preset.smoothScrollToPosition(i);
                }
            }
            GlobalVars.lastPresetName = extractor.presetName;
            list_preset.setEnabled(false);
            Log.e("TimeCheck", "preset uispin:"+extractor.presetIdx);
        }

        // These panels are the ones resetMenu shows and hides.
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

        btn_adjust = (Button) findViewById(R.id.btn_adjust);
        btn_control = (Button)findViewById(R.id.btn_control);
        btn_more = (Button)findViewById(R.id.btn_more);
        btn_doppler2 = (Button)findViewById(R.id.btn_doppler2);
        btn_doppler2.setVisibility(View.VISIBLE);

        // Pressing the active tab sets menuIdx to 0, which closes its panel.
        btn_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuIdx == 1){
                    menuIdx = 0;
                }else{
                    menuIdx = 1;
                }

                resetMenu(menuIdx);
            }
        });

        btn_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(menuIdx == 2){
                    menuIdx = 0;
                }else{
                    menuIdx = 2;
                }

                resetMenu(menuIdx);
            }
        });

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(menuIdx == 3){
                    menuIdx = 0;
                }else{
                    menuIdx = 3;
                }

                resetMenu(menuIdx);
            }
        });

        btn_doppler2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(menuIdx == 4){
                    menuIdx = 0;
                }else{
                    menuIdx = 4;
                }

                resetMenu(menuIdx);
            }
        });
        // Shows the panels for the starting menuIdx.
        resetMenu(menuIdx);
    }

    /**
     * Screen-record toggle. Turning it on configures the recorder and shares the screen; the first
     * time, shareScreen only asks for permission and recording starts in onActivityResult. Turning
     * it off stops and resets the recorder and releases the display.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onToggleScreenShare(View view) {
        if (((ToggleButton) view).isChecked()) {

            initRecorder();
            shareScreen();
        } else {

            mMediaRecorder.stop();
            mMediaRecorder.reset();
            Log.v("TimeCheck", "Stopping Recording");
            stopScreenSharing();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void shareScreen() {
        // Without a projection yet, ask for capture permission; recording starts in onActivityResult
        if (mMediaProjection == null) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 5432);
            return;
        }
        // With permission already held, the display is created and the recorder started right
        // away.
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
    }

    /**
     * Mirrors the screen into the recorder's input surface at DISPLAY_WIDTH x DISPLAY_HEIGHT.
     * getSurface is valid only after prepare(), so initRecorder must run first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay() {
        return mMediaProjection.createVirtualDisplay("RecordPlayerActivity",
                DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: source, output format, then
     * file, size, encoder, bit rate and frame rate, with prepare() last. Output is video.mp4 in
     * Downloads at 512 kbit/s and 15 frames per second, replacing any earlier file.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initRecorder() {
        try {
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setOutputFile(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/video" +".mp4");
            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
            mMediaRecorder.setVideoFrameRate(15);

            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mMediaRecorder.setOrientationHint(orientation);
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to release when no display exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopScreenSharing() {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        destroyMediaProjection();
    }

    /**
     * The callback is unregistered before stop(), so this deliberate stop does not reach
     * MediaProjectionCallback.onStop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Log.i("TimeCheck", "MediaProjection Stopped");
    }


    /**
     * Handles the capture permission result. Other request codes are ignored, a denial unchecks
     * the toggle, and a grant registers the callback, creates the display and starts the recorder
     * that initRecorder prepared.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 5432) {
            Log.e("TimeCheck", "Unknown request code: " + requestCode);
            return;
        }
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
            btn_screc.setChecked(false);
            return;
        }
        mMediaProjectionCallback = new MediaProjectionCallback();
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
    }

    /**
     * Applies the recording's gray map, filter and frame averaging again, wires the gray-map and
     * filter buttons, and highlights the current choices.
     */
    public void setGraymapTable()
    {
        if (extractor != null)
        {
            GlobalVars.graymapid = extractor.graymapID;

            if (extractor.filterID != -1)
                GlobalVars.filteridx = extractor.filterID;

            if (extractor.isFrameAve)
                GlobalVars.faveIdx = extractor.frameAveID;
        }

        // Every gray-map button is unhighlighted before the pressed one is lit. off and a both
        // select map 0, and b..h select 1..7.
        graymapClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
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

                switch (v.getId())
                {
                    case R.id.btn_gray_off:
                        btn_gray_off.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 0;
                        break;
                    case R.id.btn_gray_a:
                        btn_gray_a.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 0;
                        break;
                    case R.id.btn_gray_b:
                        btn_gray_b.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 1;
                        break;
                    case R.id.btn_gray_c:
                        btn_gray_c.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 2;
                        break;
                    case R.id.btn_gray_d:
                        btn_gray_d.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 3;
                        break;
                    case R.id.btn_gray_e:
                        btn_gray_e.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 4;
                        break;
                    case R.id.btn_gray_f:
                        btn_gray_f.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 5;
                        break;
                    case R.id.btn_gray_g:
                        btn_gray_g.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 6;
                        break;
                    case R.id.btn_gray_h:
                        btn_gray_h.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 7;
                        break;
                }

                mScaleView.invalidate();

                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        };

        // Filter level buttons choose levels 0..5.
        filterClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_lv_off.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_a.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_b.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_c.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_d.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_e.setBackgroundResource(R.drawable.btn_default_off);

                switch (v.getId())
                {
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
                // The filter setting is reloaded from the new index before the redraw.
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

        // The off and i buttons are hidden, so map 0 is chosen with a.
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

        // Highlights the filter button for the current filteridx.
        switch (GlobalVars.filteridx)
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

        // Map 0 lights both off and a, because both select it.
        if (extractor != null)
        {
            switch (extractor.graymapID)
            {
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

    /**
     * Builds the more-settings panel: centre line, frequency, frame averaging, line density and
     * multi-focus. The frequency control is display-only and is shown for every probe type except
     * 0.
     */
    public void InitMoreUI()
    {
        txt_freq = (TextView) findViewById(R.id.txt_freq);
        txt_fave = (TextView) findViewById(R.id.txt_fave);

        seek_freq = (SeekBar) findViewById(R.id.seek_freq);
        seek_fave = (SeekBar) findViewById(R.id.seek_fave);

        rdo_off = (RadioButton) findViewById(R.id.rdo_off);

        btn_linedensity = (Button) findViewById(R.id.btn_linedensity);
        btn_multifocus = (Button) findViewById(R.id.btn_multifocus);

        ly_freq = (LinearLayout) findViewById(R.id.ly_freq);
        ly_density = (LinearLayout) findViewById(R.id.ly_density);
        ly_fave = (LinearLayout) findViewById(R.id.ly_fave);

        // Sends the current centre-line flag to the native side before the button is wired.
        GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);
        btn_centerline = (Button) findViewById(R.id.btn_centerline);
        btn_centerline.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isCenterLine)
                {
                    isCenterLine = false;
                    btn_centerline.setBackgroundResource(R.drawable.btn_default_off);
                    btn_centerline.setText(getString(R.string.txt_off));
                }
                else
                {
                    isCenterLine = true;
                    btn_centerline.setBackgroundResource(R.drawable.btn_default);
                    btn_centerline.setText(getString(R.string.txt_on));
                }
                GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);

                try
                {
                    mScanImageView.refresh();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Probe type 0 has no frequency choice, so the frequency row is hidden for it.
        ly_freq.setVisibility(View.GONE);
        if (GlobalVars.probetype != 0)
            ly_freq.setVisibility(View.VISIBLE);

        ly_density.setVisibility(View.VISIBLE);
        ly_fave.setVisibility(View.VISIBLE);

        // Frequency cannot be changed in playback.
        seek_freq.setEnabled(false);
        seek_freq.setAlpha(0.4f);

        // Changing frame averaging updates the label and GlobalVars.setFaveSetting at once.
        // Releasing the thumb also stores the level in the "filterIndex" preferences under
        // "favIndex".
        seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                switch (seekBar.getId())
                {
                    case R.id.seek_freq:
                        GlobalVars.freqIdx = progress;
                        switch (GlobalVars.freqIdx)
                        {
                            case 0:
                                txt_freq.setText("5MHz");
                                break;
                            case 1:
                                txt_freq.setText("7.5MHz");
                                break;
                            case 2:
                                txt_freq.setText("10MHz");
                                break;
                        }

                        break;

                    case R.id.seek_fave:
                        GlobalVars.faveIdx = progress;
                        switch (GlobalVars.faveIdx)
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

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                switch (seekBar.getId())
                {
                    case R.id.seek_freq:

                        GlobalVars.freqIdx = seekBar.getProgress();

                        // Packet frequency codes are 1-based
                        Packet pkt = new Packet();

                        // Slider positions 0..2 are written as frequency codes 1..3.
                        switch (GlobalVars.freqIdx)
                        {
                            case 0:
                                pkt.WriteFrequency((byte) 1);
                                txt_freq.setText("5MHz");
                                break;
                            case 1:
                                pkt.WriteFrequency((byte) 2);
                                txt_freq.setText("7.5MHz");
                                break;
                            case 2:
                                pkt.WriteFrequency((byte) 3);
                                txt_freq.setText("10MHz");
                                break;
                        }
                        break;

                    case R.id.seek_fave:

                        GlobalVars.faveIdx = seekBar.getProgress();

                        switch (GlobalVars.faveIdx)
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

                        // Kept in preferences so the level survives a restart.
                        SharedPreferences filterSettings = getSharedPreferences("filterIndex", 0);
                        SharedPreferences.Editor edit = filterSettings.edit();
                        edit.putInt("favIndex", GlobalVars.faveIdx);
                        edit.commit();

                        break;
                }
            }
        };

        seek_freq.setMax(2);
        seek_fave.setMax(3);

        // freqIdx is 1-based, so values 1..3 map to positions 0..2.
        seek_freq.setProgress((GlobalVars.freqIdx - 1));
        seek_fave.setProgress(GlobalVars.faveIdx);

        // Same frequency labels per probe type as code 13011.
        switch (GlobalVars.probetype)
        {
            case 0:
                txt_freq.setText("3.5MHz");
                break;
            case 1:
                switch (GlobalVars.freqIdx)
                {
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
                switch (GlobalVars.freqIdx)
                {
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

        switch (GlobalVars.faveIdx)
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

        // Only frame averaging gets the listener.
        seek_fave.setOnSeekBarChangeListener(seekBarChangeListener);

        // With 256 lines, density shows on. Otherwise multi-focus shows on when it is enabled, and
        // the off radio button is checked when it is not.
        if (GlobalVars.lines == 256)
        {
            btn_linedensity.setBackgroundResource(R.drawable.btn_default);
            btn_linedensity.setText(getString(R.string.txt_on));
        }
        else
        {
            if (GlobalVars.isMultiFocusEnable)
            {
                btn_multifocus.setBackgroundResource(R.drawable.btn_default);
                btn_multifocus.setText(getString(R.string.txt_on));
            }
            else
            {
                rdo_off.setChecked(true);
            }
        }

        // Multi-focus is display-only here.
        btn_multifocus.setEnabled(false);
        btn_multifocus.setAlpha(0.4f);
    }


    /**
     * Syncs every control with GlobalVars after a preset change, then on a background thread sends
     * code 20, the frequency packet and the focal message, 50 ms apart. Returns at once when
     * GlobalVars.isReady is false.
     */
    public void ChangeUIbyPreset() {

        if (!GlobalVars.isReady) {
            return;
        }
        // Saves the settings first, so the exit paths' restoreVars can bring them back.
        GlobalVars.backupVars();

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
        mSideRuler.setFL(GlobalVars.fl);
        mSideRuler.setDp((int) GlobalVars.depth);
        seek_bright.setProgress(GlobalVars.GetBrightProgress());
        txt_bright.setText(GlobalVars.GetBrightString());
        seek_contrast.setProgress(GlobalVars.GetContrastProgress());
        txt_contrast.setText(GlobalVars.GetContrastString());
        // Same gain percentage as code 13009.
        float f = GlobalVars.gain / 255.0f * 100.0f + 0.5f;
        seek_gain.setProgress((int) f);
        txt_gain.setText((int) f + "%");
        seek_freq.setProgress(GlobalVars.freqIdx - 1);
        seek_fave.setProgress(GlobalVars.faveIdx);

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

        // Redraws the colour scale after the gray map highlight changes.
        mScaleView.invalidate();

        //filter etc
        GlobalVars.setFilterSetting(GlobalVars.filteridx);

        GlobalVars.scanHanlder.sendEmptyMessage(3);
        // The socket and focal messages are sent off the main thread, with pauses between them.
        new Thread() {
            public void run() {
                super.run();
                try {
                    //set 주파수
                    controlHander.sendEmptyMessage(20);
                    sleep(50);

                    Packet cmd = new Packet();
                    // freqIdx 1 and 3 are sent as themselves; every other value is sent as 2.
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

                    // Sends the frequency packet over the control socket.
                    GlobalVars.controlSocket.SendData(cmd.toByte());

                    sleep(50);
                    // The focal message is built from the ruler's current focal index.
                    Message tmsg = GlobalVars.GetFocalMessage(mSideRuler.mFli);

                    GlobalVars.controlHander.sendMessage(tmsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();

        scanHanlder.sendEmptyMessage(3);
    }

    /**
     * Builds the side menu: a slide-in panel, a tap-catcher that closes it when the finger lifts,
     * and an end-exam button that restores the saved settings like the back button and then
     * finishes.
     */
    public void InitMenuUI() {

        txt_pname1 = (TextView) findViewById(R.id.txt_pname1);
        txt_birth1 = (TextView) findViewById(R.id.txt_birth1);
        LinearLayout ly_morepantch = (LinearLayout) findViewById(R.id.ly_morepantch);

        // Consumes every touch, and closes the panel when the finger lifts.
        ly_morepantch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
            // End exam: the same restore and cancel sequence as the back button.
            btn_end.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GlobalVars.restoreVars();
                    GlobalVars.restorePinfo();
                    GlobalVars.probetype = backup_probeType;
                    GlobalVars.dopplerParam = backup_doppParam.copy();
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
        // Both fields refer to the same ly_morepan view, so the animation runs on the panel
        // itself.
        ly_morepancontent = (LinearLayout) findViewById(R.id.ly_morepan);

        aniin = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        aniout = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

        // Opening the panel also re-selects the recording's preset in the list.
        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ly_morepan.isShown()) {
                    ly_morepan.setVisibility(View.VISIBLE);
                    ly_morepancontent.startAnimation(aniin);
                    if (list_preset != null) {
                        list_preset.setEnabled(true);
                        for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                            if (GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)) {
                                mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                                // setSelectionByID returns the position used for scrolling.
                                int n = mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                                list_preset.smoothScrollToPosition(n);
                            }
                        }
                        GlobalVars.lastPresetName = extractor.presetName;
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

    /**
     * Shows the current patient's name and patient ID in the side menu.
     */
    public void setPatientInfo() {
        if (txt_pname1 != null) {
            txt_pname1.setText(GlobalVars.patientInfo.getPatientName() + "");
        }

        if (txt_birth1 != null) {
            txt_birth1.setText(GlobalVars.patientInfo.getPatientID() + "");
        }

    }

    /**
     * Wires the line-marker buttons, creates the fetal and diagnosis objects in ly_diaginfo and
     * hides the diagnosis view.
     */
    public void SetNewDiagInfoUI() {
        ly_diaginfo = (LinearLayout) findViewById(R.id.ly_diaginfo);

        btn_line1_left = (Button) findViewById(R.id.d_btn_line1_left);
        btn_line1_right = (Button) findViewById(R.id.d_btn_line1_right);

        btn_line1_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Markers change only while GlobalVars.isLive is true; otherwise the press does
                // nothing.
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

        // Both objects draw into ly_diaginfo.
        fetalObject = new FetalObject(ctx, ly_diaginfo);
        diagInfoObject = new DiagInfoObject(ctx, ly_diaginfo);

        mDiagView.setVisibility(View.INVISIBLE);
        // The overlay's trash button is placed in scale_ly.
        mLineView.setTrashButton(scale_ly);

        btn_clear.setVisibility(View.GONE);
    }

    /**
     * Shows the right marker when isReverse is true and the left one otherwise. Each button is
     * checked for null because code 3 can run this before SetNewDiagInfoUI.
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

    /**
     * Dims the TGC, gain and DR panels.
     */
    void setAlphaUI()
    {
        ly_tgc.setAlpha(0.4f);
        ly_gain.setAlpha(0.4f);
        ly_drange.setAlpha(0.4f);
    }

    /**
     * Builds the colour-doppler controls after the PW controls. The doppler and B-mode buttons act
     * only on doppler recordings and re-seek the current frame with a redraw so the change shows.
     * Values start from GlobalVars.dopplerParam, and RefreshDopplerUI updates them per frame.
     */
    public void setDopplerUI() {

        setPwDopplerUI();

        ly_doppler = (LinearLayout) findViewById(R.id.ly_doppler);
        if (ly_doppler != null)
            ly_doppler.setVisibility(View.GONE);


        btn_doppler = (ImageButton) findViewById(R.id.btn_doppler); // toggle doppler
        btn_doppler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling switches isOnDoppler, which imagePacketRecievedByte reads, and selects
                // menu 4 when turning on and 1 when turning off.
                if(extractor.isDopplerFile) {
                    if (isOnDoppler) {
                        isOnDoppler = false;
                        btn_doppler.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
                        btn_doppler.setImageResource(R.drawable.img_cf_s); // doppler off icon
                        menuIdx = 1;  // bmode on
                    } else {    // Doppler On
                        menuIdx = 4;
                        isOnDoppler = true;
                        btn_doppler.setBackgroundResource(R.drawable.btn_default); // doppler on bg
                        btn_doppler.setImageResource(R.drawable.img_cf_s); // doppler on icon
                    }

                    // Record 플레이 관계 처리
                   try {
                        pth.setSeek(seek_rewind.getProgress(), true);
                       scanHanlder.sendEmptyMessage(3);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                }
                resetMenu(menuIdx);
            }
        });// onclick



        btn_bmode = (ImageButton) findViewById(R.id.btn_bmode);
        btn_bmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // B-mode turns colour off on doppler recordings and always selects menu 1.
                if( extractor.isDopplerFile) {
                    if (isOnDoppler) {
                        isOnDoppler = false;
                        btn_doppler.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
                        btn_doppler.setImageResource(R.drawable.img_cf_s); // doppler off icon
                        menuIdx = 1;  // bmode on
                    }
                    // Doppler 처리
                    try {
                        pth.setSeek(seek_rewind.getProgress(), true);
                        scanHanlder.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    menuIdx = 1;  // bmode on
                }
                resetMenu(menuIdx);
            }
        });// onclick

        chk_dopplerOn = (ImageButton) findViewById(R.id.chk_dopplerOn);

        // Doppler File 만 해당
        if(extractor.isDopplerFile) {
            // The doppler button is usable only for doppler recordings; otherwise it is disabled
            // and dimmed.
            btn_doppler.setVisibility(View.VISIBLE);
        }else {
            btn_doppler.setEnabled(false);
            btn_doppler.setAlpha(0.4f);
        }

        boolean isInverse = GlobalVars.dopplerParam.dopplerInvert;
        swch_intert = (Button) findViewById(R.id.swch_invert);

        // The invert switch starts from the current flag.
        if (GlobalVars.dopplerParam.dopplerInvert) {
            swch_intert.setBackgroundResource(R.drawable.btn_default); // doppler on bg
            swch_intert.setText(R.string.txt_on);
        } else {
            swch_intert.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
            swch_intert.setText(R.string.txt_off);
        }
        // Flipping the invert flag redraws through the global handler.
        swch_intert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalVars.dopplerParam.dopplerInvert) {// true
                    GlobalVars.dopplerParam.dopplerInvert = false;
                    swch_intert.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
                    swch_intert.setText(R.string.txt_off);
                } else {
                    GlobalVars.dopplerParam.dopplerInvert = true;
                    swch_intert.setBackgroundResource(R.drawable.btn_default); // doppler on bg
                    swch_intert.setText(R.string.txt_on);
                }
                // Doppler 처리
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });


        btn_stleft = (Button) findViewById(R.id.btn_stleft);
        btn_stcenter = (Button) findViewById(R.id.btn_stcenter);
        btn_stright = (Button) findViewById(R.id.btn_stright);

        btn_roinorm = (Button) findViewById(R.id.btn_roinorm);
        btn_roilarge = (Button) findViewById(R.id.btn_roilarge);

        seek_cprf = (SeekBar) findViewById(R.id.seek_cprf);
        seek_bprf = (SeekBar) findViewById(R.id.seek_bprf);
        seek_bth = (SeekBar) findViewById(R.id.seek_bth);
        seek_cth = (SeekBar) findViewById(R.id.seek_cth);

        txt_cprf = (TextView) findViewById(R.id.txt_cprf);
        txt_bprf = (TextView) findViewById(R.id.txt_bprf);
        txt_bth = (TextView) findViewById(R.id.txt_bth);
        txt_cth = (TextView) findViewById(R.id.txt_cth);

        // c-gain
        seek_cgain = (SeekBar) findViewById(R.id.seek_cgain);
        txt_cgain = (TextView) findViewById(R.id.txt_cgain);

        // Colour gain and both thresholds use 0..100 percent; C PRF has 3 positions and B PRF has
        // 4.
        seek_cgain.setMax(100);

        seek_cprf.setMax(2);
        seek_bprf.setMax(3);

        seek_bth.setMax(100);
        seek_cth.setMax(100);

        // C PRF Update
        switch (GlobalVars.dopplerParam.seek_c_mode_prf) {
            // seek_c_mode_prf values 0, 1 and 2 are slow, medium and fast; other values leave the
            // slider where it is.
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
            default:
                break;
        }

        // B PRF Update
        txt_bprf.setText( (GlobalVars.dopplerParam.c_mode_burst_num+1)+"");
        // The burst count is shown one higher, so 0 reads "1".
        seek_bprf.setProgress(GlobalVars.dopplerParam.c_mode_burst_num);

        // B Threashold (%)
        txt_bth.setText( GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.app_b_threashold) + "%");
        // & 0xff reads the threshold as unsigned, so -1 is taken as 255.
        txt_cth.setText( GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.c_mode_threashold&0xff) + "%");

        seek_bth.setProgress(GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.app_b_threashold));
        seek_cth.setProgress(GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.c_mode_threashold&0xff));

        // gain
        seek_cgain.setProgress(GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.cgain & 0xff));
        txt_cgain.setText( GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.cgain & 0xff) + "%");

        // Steer
        switch (GlobalVars.dopplerParam.steer_degree) {
            // steer_degree 0 is centre, 1 left and 2 right.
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
            default:
                break;
        }


        bth_left = (ImageButton) findViewById(R.id.bth_left);
        bth_right = (ImageButton) findViewById(R.id.bth_right);
        cth_left = (ImageButton) findViewById(R.id.cth_left);
        cth_right = (ImageButton) findViewById(R.id.cth_right);
        cgain_left = (ImageButton) findViewById(R.id.cgain_left);
        cgain_right = (ImageButton) findViewById(R.id.cgain_right);

        // 파일에서 읽어 변경 된 값을 적용
        if( extractor.frameImage != null && extractor.frameImage.dopplerParam != null) {

            // Update Invert value
            if (GlobalVars.dopplerParam.dopplerInvert) {
                swch_intert.setBackgroundResource(R.drawable.btn_default); // doppler on bg
                swch_intert.setText(R.string.txt_on);
            } else {
                swch_intert.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
                swch_intert.setText(R.string.txt_off);
            }
        }

    }

    /**
     * Shows one frame's doppler parameters. Only c_mode_prf is copied into GlobalVars; everything
     * else is display only. Errors are printed and ignored.
     */
    public void RefreshDopplerUI(DopplerParam dopplerParam) {
        try {

            // Doppler Param를 읽어 UI 업데이트 처리
            GlobalVars.dopplerParam.c_mode_prf = dopplerParam.c_mode_prf;
            // Redraws the colour scale with the copied PRF.
            mScaleView.invalidate();

            switch (dopplerParam.seek_c_mode_prf) {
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
                default:
                    break;
            } // ~End switch case

            // B PRF Update
            txt_bprf.setText( (dopplerParam.c_mode_burst_num+1)+"");
            seek_bprf.setProgress(dopplerParam.c_mode_burst_num);

            // B Threashold (%)
            txt_bth.setText( GlobalVars.GetValToPer(0xff,dopplerParam.app_b_threashold) + "%");
            txt_cth.setText( GlobalVars.GetValToPer(0xff,dopplerParam.c_mode_threashold&0xff) + "%");

            seek_bth.setProgress(GlobalVars.GetValToPer(0xff,dopplerParam.app_b_threashold));
            seek_cth.setProgress(GlobalVars.GetValToPer(0xff,dopplerParam.c_mode_threashold&0xff));

            // gain
            seek_cgain.setProgress(GlobalVars.GetValToPer(0xff,dopplerParam.cgain & 0xff));
            txt_cgain.setText( GlobalVars.GetValToPer(0xff,dopplerParam.cgain & 0xff) + "%");

            // ROI Size  1:norm, 2:large
            switch (dopplerParam.roi_size) {
                case 0: // none selected
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 1:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 2:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right); // 선택
                    break;
                default:
                    break;
            }

            //  steer degree
            switch (dopplerParam.steer_degree) {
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
                default:
                    break;
            } // ~ Switch Steer Degree

            // C PRF 버튼 변경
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
                default:
                    break;
            }

        }catch(Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Resets the measure, volume and fetal button backgrounds and highlights
     * the button for the selected measure mode, switching the visible button
     * panels as needed.
     */
    void changeMeasureButtons(int mode) {
        binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default_off);

        binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default_off);

        binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default_off);
        binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_off);

        //pw and m-mode buttons
        binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default_off);

        //pw2
        binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);
        // Any value not listed, such as -1, leaves every button off. 4 and 10 switch to the fetal
        // or volume toolbar, and 14 and 15 return to the standard one; each of these is recorded
        // in lastMeasureMode.
        switch (mode) {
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
            case 4:
            	// The fetal object switches to group 0 for fetal measures; case 10 uses group 1
            	// for volume.
            	if(fetalObject!=null)fetalObject.modeChange(0);
            	binding.lyMesureButtons.setVisibility(View.GONE);
            	binding.lyVolumeButtons.setVisibility(View.GONE);
                binding.lyFetalButtons.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default);
                binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_on);
                lastMeasureMode = 4;
                break;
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
            case 10:
            	if(fetalObject!=null)fetalObject.modeChange(1);
            	binding.lyMesureButtons.setVisibility(View.GONE);
            	binding.lyVolumeButtons.setVisibility(View.VISIBLE);
                binding.lyFetalButtons.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.VISIBLE);
            	binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default);
            	binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_on);
            	lastMeasureMode = 10;
            	break;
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
            case 15:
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
            case 16:
            	binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default);
                break;
            case 17:
            	binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 18:
            	binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            case 19:
            	binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default);
                break;
            case 20:
            	binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 21:
            	binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            default:
                break;
        }
    }

    /**
     * Wires the full-screen toolbar to the left-pane buttons and sets up the full-screen toggle.
     * On devType other than 0, the pan and content panes get layout weights of 0.38 and 0.62.
     */
    public void setFullscreenUI()
    {
        binding.btnLive3.setImageResource(R.drawable.btn_play);
        binding.btnRecord2.setVisibility(View.GONE);
        // Width, height and length go through fetalClickListener, like the fetal buttons.
        binding.lyLeftpan.lyMesure.btnWidth.setOnClickListener(fetalClickListener);
        binding.btnWidth2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnWidth.performClick();
            }
        });
        binding.lyLeftpan.lyMesure.btnHeight.setOnClickListener(fetalClickListener);
        binding.btnHeight2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnHeight.performClick();
            }
        });

        binding.lyLeftpan.lyMesure.btnLength.setOnClickListener(fetalClickListener);
        binding.btnLength2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnLength.performClick();
            }
        });

        binding.lyLeftpan.lyMesure.btnFetal.setOnClickListener(new View.OnClickListener()
        { //Fetal
            @Override
            public void onClick(View v)
            {
                binding.btnShowFetal.performClick();
            }
        });

        binding.btnShowFetal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeMeasureButtons(4);
            }
        });

        binding.lyLeftpan.lyMesure.btnFetalClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.btnFetalClose2.performClick();
            }
        });
        binding.btnFetalClose2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("LogCheck", "btnFetalClose:14");
                changeMeasureButtons(14);
            }
        });

        binding.lyLeftpan.lyMesure.btnVolume.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.btnShowVolume.performClick();
            }
        });

        binding.btnShowVolume.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeMeasureButtons(10);
            }
        });

        binding.lyLeftpan.lyMesure.btnVolumeClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.btnVolumeClose2.performClick();
            }
        });
        binding.btnVolumeClose2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("LogCheck", "btnVolumeClose2:15");
                changeMeasureButtons(15);
            }
        });


        binding.btnHc2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnHc.performClick();
            }
        });
        binding.btnAc2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnAc.performClick();
            }
        });
        binding.btnCrl2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnCrl.performClick();

            }
        });
        binding.btnBpd2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnBpd.performClick();

            }
        });
        binding.btnFl2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnFl.performClick();

            }
        });

        ly_pan = (LinearLayout) findViewById(R.id.ly_pan);
        ly_Content = (FrameLayout) findViewById(R.id.ly_content);

        // The side panes share the same 0.38/0.62 split as the main panes.
        if (GlobalVars.devType != 0)
        {
            LinearLayout.LayoutParams morepanLeftparams2, morepanRightparams2;
            morepanLeftparams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.38f);
            ly_pan.setLayoutParams(morepanLeftparams2);
            morepanRightparams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.62f);
            ly_Content.setLayoutParams(morepanRightparams2);
            final LinearLayout morePanleft = (LinearLayout) this.findViewById(R.id.morepanleft);
            final LinearLayout morePanRight = (LinearLayout) this.findViewById(R.id.morepanright);
            morePanleft.setLayoutParams(morepanLeftparams2);
            morePanRight.setLayoutParams(morepanRightparams2);
            LinearLayout morePanTop = (LinearLayout) this.findViewById(R.id.morepantop);
        }
        ly_pan = (LinearLayout) findViewById(R.id.ly_pan);


        btn_line_add2 = (ImageButton) findViewById(R.id.btn_line_add2);
        btn_angle_add2 = (ImageButton) findViewById(R.id.btn_angle_add2);
        btn_circle_add2 = (ImageButton) findViewById(R.id.btn_circle_add2);
        btn_text_add2 = (ImageButton) findViewById(R.id.btn_text_add2);
        btn_show_mesure2 = (ImageButton) findViewById(R.id.btn_show_mesure2);
        ly_mesure_full = (LinearLayout) findViewById(R.id.ly_mesure_full);
        btn_snapshot2 = (ImageButton) findViewById(R.id.btn_snapshot2);
        ly_fullscr = (RelativeLayout) findViewById(R.id.ly_fullscr);
        btn_fullscr = (ImageButton) findViewById(R.id.btn_fullscr);
        btn_fullscr.setImageResource(R.drawable.btn_zoomin);

        btn_live3 = (ImageButton) findViewById(R.id.btn_live3);

        ly_buttons_full = (RelativeLayout) findViewById(R.id.ly_buttons_full);

        // devType 0 hides the full-screen toolbar.
        if (GlobalVars.devType == 0)
        {
            ly_buttons_full.setVisibility(View.GONE);
        }

        // The full-screen play button starts with the freeze icon; the live button's handlers
        // later swap it to play and stop icons.
        btn_live3.setImageResource(R.drawable.img_freeze);

        btn_line_add2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_line_Add.performClick();
            }
        });

        btn_angle_add2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_line_Angle.performClick();
            }
        });
        btn_circle_add2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_circle_add.performClick();

            }
        });
        btn_text_add2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_Text.performClick();
            }
        });

        btn_show_mesure2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                btn_show_mesure.performClick();
            }
        });

        btn_live3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_live.performClick();
            }
        });

        btn_snapshot2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_snapshot.performClick();
            }
        });
        ly_fullscr.setVisibility(View.VISIBLE);


        // Full-screen toggle. Leaving restores the side pane and the default scale from the
        // shorter screen side; entering hides the pane and sets the scale to (1 + 512 / totlen) x
        // 0.75, so totlen 1024 gives 1.125. Views are rescaled after layout.
        btn_fullscr.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                GlobalVars.ly_panSize = ly_pan.getWidth();
                Log.e("TimeCheck", "panSize:" + GlobalVars.ly_panSize);

                binding.btnShowMesure2.setVisibility(View.VISIBLE);
                binding.btnRecord2.setVisibility(View.GONE);

                // Measuring is disabled while playback runs.
                if (!isPause)
                {
                    binding.btnShowMesure2.setEnabled(false);
                    binding.lyLeftpan.lyButtons.btnShowMesure.setEnabled(false);
                    binding.btnShowMesure2.setAlpha(0.4f);
                    binding.lyLeftpan.lyButtons.btnShowMesure.setAlpha(0.4f);
                }
                else
                {
                    binding.btnShowMesure2.setEnabled(true);
                    binding.lyLeftpan.lyButtons.btnShowMesure.setEnabled(true);
                    binding.btnShowMesure2.setAlpha(1f);
                    binding.lyLeftpan.lyButtons.btnShowMesure.setAlpha(1f);
                }


                if (isFullscr)
                {
                    mLineView.isFull = false;
                    isFullscr = false;
                    ly_pan.setVisibility(View.VISIBLE);

                    btn_fullscr.setImageResource(R.drawable.btn_zoomin);
                    ly_buttons_full.setVisibility(View.GONE);

                    mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));

                    // Padding around the progress row differs between the two layouts.
                    int margin = (int) Utils.convertDpToPixel(30f, ctx);
                    ly_progress.setPadding(margin, 0, (int) (margin * 1.5), 0);

                    if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                    {
                        GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
                    }
                    else
                    {
                        GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
                    }
                    // Rescaling waits for the new layout, then refreshes the overlays and strips.
                    ly_Content.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            Log.e("LogCheck", "1lyline:" + line_ly.getWidth());
                            Log.e("LogCheck", "1line_ly_Pivot:" + line_ly.getPivotX());
                            Log.e("LogCheck", "1LineViewWidth:" + mLineView.getWidth());
                            Log.e("LogCheck", "1getPivotX:" + mLineView.getPivotX());

                            mScanImageView.setScale();
                            mScanImageView.syncScale();

                            mLineView.ScaleChange();
                            try
                            {
                                mScanImageView.refresh();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }


                            mSideRuler.invalidate();
                            GlobalVars.scanHanlder.sendEmptyMessage(3);
                            Log.e("LogCheck", "2lyline:" + line_ly.getWidth());
                            Log.e("LogCheck", "2line_ly_Pivot:" + line_ly.getPivotX());
                            Log.e("LogCheck", "2LineViewWidth:" + mLineView.getWidth());
                            Log.e("LogCheck", "2getPivotX:" + mLineView.getPivotX());


                            ly_pwdraw.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    pwDrawView.measureRefresh();
                                    mmodeDrawView.measureRefresh();
                                }
                            });

                        }
                    });
                }
                else
                {
                    // Entering full screen marks the overlay so it draws for the wider view.
                    mLineView.isFull = true;
                    isFullscr = true;
                    float glWidth = GlobalVars.glWidth;
                    ly_buttons_full.setVisibility(View.VISIBLE);


                    ly_pan.setVisibility(View.GONE);

                    btn_fullscr.setImageResource(R.drawable.btn_zoomout);
                    mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    int margin = (int) Utils.convertDpToPixel(100f * 1f, ctx);
                    ly_progress.setPadding(margin, 0, (int) (margin * 0.7), 0);

                    float totlen = GlobalVars.totlen;
                    // DEFINE.DEFAULT_SCALE and scaleb take the same value.
                    GlobalVars.scale = (1 + 512f / GlobalVars.totlen) * .75f;
                    GlobalVars.scaleb = GlobalVars.scale;
                    DEFINE.DEFAULT_SCALE = GlobalVars.scale;

                    mScanImageView.setScale();
                    mScanImageView.syncScale();

                    ly_Content.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.e("LogCheck", "mScanImageView width:" + mScanImageView.getWidth());
                            Log.e("LogCheck", "lyline:" + line_ly.getWidth());
                            Log.e("LogCheck", "line_ly_Pivot:" + line_ly.getPivotX());
                            Log.e("LogCheck", "LineViewWidth:" + mLineView.getWidth());
                            Log.e("LogCheck", "getPivotX:" + mLineView.getPivotX());

                            mScanImageView.setScale();
                            mScanImageView.syncScale();
                            // Cleared after syncScale so the scan view treats the new scale as its
                            // base.
                            mScanImageView.isScaled = false;

                            mLineView.ScaleChange();
                            try
                            {
                                mScanImageView.refresh();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            mSideRuler.invalidate();
                            mSideRuler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mSideRuler.invalidate();
                                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                                }
                            });

                            GlobalVars.scanHanlder.sendEmptyMessage(3);
                            Log.e("LogCheck", "2lyline:" + line_ly.getWidth());
                            Log.e("LogCheck", "2line_ly_Pivot:" + line_ly.getPivotX());
                            Log.e("LogCheck", "2LineViewWidth:" + mLineView.getWidth());
                            Log.e("LogCheck", "2getPivotX:" + mLineView.getPivotX());

                            ly_pwdraw.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    pwDrawView.measureRefresh();
                                    mmodeDrawView.measureRefresh();
                                }
                            });
                        }
                    });

                    // The ruler is redrawn now and again after layout.
                    mSideRuler.invalidate();
                    mSideRuler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mSideRuler.invalidate();
                            GlobalVars.scanHanlder.sendEmptyMessage(3);
                        }
                    });
                }
            }
        });
    }

    /**
     * Measure buttons are usable only while paused; starting playback also closes every popup.
     */
    public void setPlayUI()
    {

        if (!isPause)
        {
            HideLayout();
            binding.btnShowMesure2.setEnabled(false);
            binding.lyLeftpan.lyButtons.btnShowMesure.setEnabled(false);
            binding.btnShowMesure2.setAlpha(0.4f);
            binding.lyLeftpan.lyButtons.btnShowMesure.setAlpha(0.4f);

        }
        else
        {
            binding.btnShowMesure2.setEnabled(true);
            binding.lyLeftpan.lyButtons.btnShowMesure.setEnabled(true);
            binding.btnShowMesure2.setAlpha(1f);
            binding.lyLeftpan.lyButtons.btnShowMesure.setAlpha(1f);
        }
    }



    /**
     * The remaining DataPacketListener callbacks do nothing during playback.
     */
    @Override
    public void RecordDataRecieved(FrameData data)
    {
        //do Nothing
    }

    @Override
    public void exceptionWhileProcessingThePacket(Exception ex)
    {
        //do Nothing
    }

    @Override
    public void RecordDataRecieved(byte[] frame) {
        //do Nothing
    }

    @Override
    public void requestChangeDepth(double depth)
    {

    }

    /**
     * Returns null, so no averaged data is handed back.
     */
    @Override
    public byte[] frameAveDataRecieved(byte[] data, byte[] ml)
    {
        return null;
    }

    /**
     * Logs FTP progress. Completion, abort and failure each finish every activity and kill the
     * process.
     */
    public class MyTransferListener implements FTPDataTransferListener
    {

        public void started()
        {

            // Transfer started
            Log.e("TimeCheck", "FTP SEND START");
        }

        public void transferred(int length)
        {

            // Yet other length bytes has been transferred since the last time this
            // method was called
            Log.e("TimeCheck", "FTP SENING..." + length);
        }

        public void completed()
        {

            // Transfer completed
            Log.e("TimeCheck", "FTP COMPLETE");

            // Ends the app once the upload has completed.
            GlobalVars.am.finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        public void aborted()
        {

            // Transfer aborted
            Log.e("TimeCheck", "FTP ABORTED");
            GlobalVars.am.finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        public void failed()
        {

            // Transfer failed
            Log.e("TimeCheck", "FTP FAILED");

            GlobalVars.am.finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }
	
}
