package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.widget.LeftInfoView;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import java.io.RandomAccessFile;

/**
 * An activity that also receives socket packet callbacks as a DataPacketListener. Its fields hold
 * the views, the mode state and the backed-up imaging settings.
 */
public class SnapshotActivity extends BaseActivity implements
		DataPacketListener {

	private TestScanView mScanImageView;

	/**
	 * This is static, so one value is shared by every instance of this activity and the last
	 * assignment wins.
	 */
	public static Context ctx;

	ActivityPlayTestBinding binding;
	TextView txt_title, txt_bright;
	TextView txt_sec1, txt_sec2, txt_sec3, txt_sec4;
	TextView txt_mgain, txt_pwsound, txt_pwdr, txt_pwcangle, txt_pwbase,
			txt_pwprf, txt_pwsample, txt_freq, txt_pwsweep, txt_wallfilter,
			txt_gain, txt_drange;
	TextView txt_bth, txt_cth, txt_bprf, txt_cprf, txt_cgain, txt_contrast,
			txt_model, txt_pname1, txt_birth1;

	float centerx = 0, centery = 0;
	/**
	 * This is boxed, so it stays null until assigned, and unboxing it before then throws
	 * NullPointerException.
	 */
	Float scale;
	DiagView mDiagView;
	ImageButton seek_left, seek_right;
	ImageButton btn_clear, btn_snapshot, btn_live, btn_fullscr, btn_live3;
	Button btn_Text, btn_line_Add, btn_circle_add;
	ImageButton dr_left, dr_right;
	ImageButton btn_bmode, btn_record, btn_mmode, btn_doppler, btn_drange,
			btn_pw, btn_line_add2, btn_angle_add2, btn_text_add2,
			btn_circle_add2;
	ImageButton btn_qsetting, chk_dopplerOn;
	Button btn_mly, btn_pwly;
	Button btn_Del, btn_Text_Del;
	ImageButton btn_show_mesure;
	Button btn_line_Angle;
	Button btn_adjust, btn_all_clear, btn_preset,
			btn_linedensity;
	Button btn_fl, btn_hc, btn_ac, btn_bpd, btn_crl, btn_control;
	Button btn_gamma0, btn_gamma1, btn_gamma2, btn_gamma3, btn_pwstcenter;
	Button btn_stcenter, btn_stleft, btn_stright, btn_pwstright, btn_pwstleft;
	Button btn_centerline, btn_doppreset, swch_intert, btn_fsetting,
			btn_fullsetting;
	Button btn_multifocus, btn_line1_left, btn_line1_right;
	Button btn_doppler2;

	SeekBar section1, section2, section3, section4;
	SeekBar seek_mgain, seek_pwsound, seek_pwsample;
	SeekBar seek_bprf, seek_pwprf, seek_pwbase, seek_pwdr, seek_pwcangle,
			seek_pwsweep;
	RadioButton rdo_off;
	CheckBox pw_invert;

	RandomAccessFile raf;
	byte[] buffer;
	TextView txt_msweep, txt_mrejection;
	SeekBar seek_msweep, seek_wallfilter, seek_freq,
			seek_mrejection, seek_gain;
	SeekBar seek_bth, seek_cth, seek_cprf, vseek_bar, seek_contrast, seek_rewind,
			seek_cgain, seek_fave, seek_bright;
	ListView list_preset;
	TextView txt_fave;

	SpinPresetListADT mPresetAdapter;
	ViewPager mPager;
	PagerAdapter mPagerAdapter;

	FrameLayout ly_Content, scale_ly, image_ly, line_ly, ly_pwdraw;
	MmodeDrawView mmodeDrawView;
	LineView mLineView, pwLineView;
	PWDrawView pwDrawView;
	SideRuler mSideRuler;
	ScaleView mScaleView;
	LinearLayout ly_mmode, ly_doppler, ruler_ly, ly_pwdoppler, ly_diaginfo,
			ly_leftinfo;
	RelativeLayout ly_buttons_full, ly_fullscr;

	ImageButton contrast_left, contrast_right, cgain_left, cgain_right;
	ImageButton tgc1_left, tgc2_left, tgc3_left, tgc4_left, tgc1_right,
			tgc2_right, tgc3_right, tgc4_right;
	ImageButton bth_left, bth_right, cth_left, cth_right;

	LinearLayout ly_qsetting, ly_tgc, ly_freq, ly_clip;
	TextView txt_seek;
	ImageButton gain_left, gain_right;
	LinearLayout ly_pan, ly_morepan, ly_dummy, ly_more,
			ly_morepancontent, ly_bright, ly_graymap;
	LinearLayout ly_clear, ly_fave, diag_ly;
	LinearLayout ly_gain, ly_drange, ly_mesure;
	LinearLayout ly_ctl;

	PWUIView pwUIView;

	Button btn_gray_a, btn_gray_b, btn_gray_c, btn_gray_d, btn_gray_e,
			btn_gray_f, btn_gray_g, btn_gray_h, btn_gray_i;
	Button btn_lv_a, btn_lv_b, btn_lv_c, btn_lv_d, btn_lv_e;
	Button btn_gray_off, btn_lv_off, btn_more, btn_graymap;
	ImageButton btn_tgc;
	Button btn_roilarge, btn_roinorm;

	LinearLayout ly_progress, ly_density, ly_mesure_full;
	ImageButton bright_left, bright_right;
	ImageView img_dir_measure, img_dir_snapshot, img_dir_top, img_dir_dr,
			img_dir_bot_fetal, img_dir_tgc, img_dir_clear, img_p1, img_p2,
			img_p3;

	ImageButton btn_show_mesure2, btn_snapshot2;

	ImageView img_snap;

	Dialog mDlg;
	PmsgDialog importprgDlg;

	double curdepth;

	Bitmap bm;

	String path;

	FrameData snapData;

	/**
	 * Every MODE_ constant in this class has its own number, from 0 to 23 with none repeated, so a
	 * new mode must take an unused value to stay distinct from the rest.
	 */
	static final int MODE_LINE = 0;
	static final int MODE_ANGLE = 1;
	static final int MODE_ELLIPSE = 2;
	static final int MODE_TEXT = 3;
	static final int MODE_FETAL = 4;

	/**
	 * This starts true, so the activity counts as paused until something clears it.
	 */
	boolean isPause = true;
	boolean isFinish = false;

	Thread dd;

	FetalObject fetalObject;
	DiagInfoObject diagInfoObject;

	public FrameData.FrameInfo frameinfo;
	LeftInfoView leftInfoView;

	long currtime, beforetime;

	boolean isFirst = true;

	boolean isdataConnect = false;

	RecordExtractor extractor;

	boolean isRefFirst = false;
	int rfCount = 0, befMin = 0, befMax = 0;

	Dialog adlg;

	boolean isQsetting = false, isTGC = false, isMesure = false,
			isFetal = false;

	boolean isClear = false, isDR = false;
	Animation aniin;
	Animation aniout;

	boolean isCancel = false;

	// RECORD
	boolean isRecording = false, isClient = false;

	/**
	 * The PW and M modes continue the numbering from 16, after the volume close mode at 15.
	 */
	static final int MODE_PW_VEL = 16;
	static final int MODE_PW_TIME = 17;
	static final int MODE_PW_HEART = 18;
	static final int MODE_M_LEN = 19;
	static final int MODE_M_TIME = 20;
	static final int MODE_M_HEART = 21;
	static final int MODE_PW = 22;
	static final int MODE_M = 23;

	static final int MODE_FETAL_AC = 6;
	static final int MODE_FETAL_FL = 7;
	static final int MODE_FETAL_HC = 8;
	static final int MODE_FETAL_CRL = 9;
	/**
	 * BPD is numbered 5 although it is listed last, so the five fetal modes fill 5 to 9 with no
	 * gaps, right after MODE_FETAL at 4.
	 */
	static final int MODE_FETAL_BPD = 5;
	static final int MODE_VOLUME = 10;
	static final int MODE_VOLUME_WIDTH = 11;
	static final int MODE_VOLUME_HEIGHT = 12;
	static final int MODE_VOLUME_LENGTH = 13;
	static final int MODE_FETAL_CLOSE = 14;
	static final int MODE_VOLUME_CLOSE = 15;

	/**
	 * Until assigned, the backups hold gamma 1, sigmoid 0 and sigmoid center 0.5, and the int
	 * fields without an initializer hold 0.
	 */
	float backup_gamma = 1.f;
	float backup_sigmoid = 0;
	float backup_sigcenter = 0.5f;
	int backup_lines;
	int backup_samples;
	float backup_contrast;
	DopplerParam backup_doppler;
	int backup_graymapid;
	int backup_filterid;
	/**
	 * The gray window starts at 0 to 255, the full 8-bit range, with neither end using an offset.
	 */
	int backup_grayMin = 0;
	int backup_grayMax = 255;
	boolean backup_grayUseOffsetMin = false, backup_grayUseOffsetMax = false;

	int backup_faveid;
	int backup_probeType;

	int backup_bright;

	int backup_currPreset = 0;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which on
	 * Android is the main thread, so work posted here runs where views may be touched.
	 */
	Handler controlHander = new Handler();

	SeekBar.OnSeekBarChangeListener seekBarChangeListener;

	SeekBar.OnSeekBarChangeListener pwDopplerSeek;

	View.OnClickListener pwDopplerClick;

	View.OnClickListener gammaClickListener;

	View.OnClickListener graymapClick;

	View.OnClickListener filterClick;

}
