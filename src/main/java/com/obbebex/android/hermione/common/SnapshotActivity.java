/*
 * Opens one recorded scan file for review. The file is named by the "path" intent extra and read
 * by RecordExtractor through a RandomAccessFile; its imaging settings go into GlobalVars, and
 * TestScanView draws the stored frame under line, arc, text, fetal, volume, PW and M-mode
 * measurement overlays. Before a recorded value replaces a GlobalVars value, the old value is
 * copied into a backup_ field; the back button, the exit button, onBackPressed and onDestroy all
 * write those copies back, so the live-scan settings survive the review. Most view updates go
 * through scanHanlder, which is also published as GlobalVars.scanHanlder: message 3 is the general
 * refresh, and 13011 carries a frame's info to the labels. onCreate builds the views, calls
 * ExtractRecordFile and then setDevUI, because the setup methods under setDevUI read extractor;
 * the file-dependent half of extraction is posted so it runs after layout.
 */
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
import android.annotation.SuppressLint;
import android.os.Message;
import android.widget.Toast;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.hermionedroid_ce.R;
import android.os.Bundle;
import android.view.MotionEvent;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.util.DisplayMetrics;
import java.io.File;
import java.io.IOException;
import android.graphics.PointF;
import com.obbebex.android.hermione.utils.DEFINE;
import java.io.FileNotFoundException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.support.annotation.Nullable;
import android.content.SharedPreferences;
import com.obbebex.android.hermione.socket.packets.Packet;
import android.view.animation.AnimationUtils;
import android.view.ViewGroup;
import com.obbebex.android.hermione.utils.Utils;

/**
 * An activity that also receives socket packet callbacks as a DataPacketListener. Its fields hold
 * the views, the mode state and the backed-up imaging settings.
 *
 * Snapshot screen with image controls, TGC sliders, rewind and measurement tools; it also listens
 * for data packets.
 *
 * Review screen for one recorded file. It shows the stored frame with measurement, gray-map and
 * annotation tools. The live-scan globals it touches are backed up in onCreate and written back by
 * the back button.
 *
 * This screen renders incoming frames through TestScanView as a DataPacketListener. The backup_*
 * fields hold GlobalVars values that are written back when the screen closes.
 *
 * Replays a recorded scan file. Before the recorded settings overwrite GlobalVars, the displaced
 * values are kept in the backup_ fields.
 *
 * Activity holding the scan view and the filter parameter dialogs; each dialog reads and writes
 * its settings through static fields of GlobalVars.
 *
 * Snapshot screen that hosts the PW Doppler and M-mode overlays and their parameter menus, all of
 * which read and write the shared GlobalVars.pwParam.
 *
 * Screen that shows a recorded scan. Gray map, filter, frame averaging and preset are taken from
 * extractor when it is set, and the preset list cannot be changed here.
 *
 * Setup of the frequency, favourite and line-density controls, the centre-line
 * toggle, and the routine that refreshes the screen from a preset.
 *
 * Plays back a recorded scan file, with the display settings in GlobalVars backed up in fields so
 * the exit button can put them back.
 *
 * Shows a snapshot with its measurement and Doppler controls. Packet data arrives through
 * DataPacketListener and is mirrored into the views by RefreshDopplerUI.
 *
 * Snapshot screen that shows a captured image full-size or beside the side panel. It implements
 * DataPacketListener but ignores every packet callback, so nothing from the socket changes this
 * screen.
 */
public class SnapshotActivity extends BaseActivity implements
		DataPacketListener {

	/**
	 * Rendering surface for the recorded frame. onCreate creates it, sizes it to the display,
	 * hands it scanHanlder and registers this activity as its listener. Each frame passed to
	 * imagePacketRecievedByte ends up in its renderFrameByte.
	 */
	private TestScanView mScanImageView;

	/**
	 * This is static, so one value is shared by every instance of this activity and the last
	 * assignment wins.
     *
     * Static reference to the most recently created instance. It keeps pointing at that activity
     * until another onCreate replaces it.
	 */
	public static Context ctx;

	/**
	 * Data-binding root returned by setContentView. Views nested inside included layouts, such as
	 * the measure buttons under lyLeftpan.lyMesure and the full-screen measure bar, are reached
	 * through it rather than through findViewById.
	 */
	ActivityPlayTestBinding binding;
	TextView txt_title, txt_bright;
	TextView txt_sec1, txt_sec2, txt_sec3, txt_sec4;
	TextView txt_mgain, txt_pwsound, txt_pwdr, txt_pwcangle, txt_pwbase,
			txt_pwprf, txt_pwsample, txt_freq, txt_pwsweep, txt_wallfilter,
			txt_gain, txt_drange;
	TextView txt_bth, txt_cth, txt_bprf, txt_cprf, txt_cgain, txt_contrast,
			txt_model, txt_pname1, txt_birth1;

	/**
	 * Set to the scan view's width and height by the posted half of ExtractRecordFile, once the
	 * view has been laid out and has a real size.
	 */
	float centerx = 0, centery = 0;
	Float scale;
	DiagView mDiagView;
	ImageButton seek_left, seek_right;
	// SCAN COMPONENTS
	ImageButton btn_clear, btn_snapshot, btn_live, btn_fullscr, btn_live3;
	Button btn_Text, btn_line_Add, btn_circle_add;
	// Dynamic Range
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

	// TGC
	SeekBar section1, section2, section3, section4;
	SeekBar seek_mgain, seek_pwsound, seek_pwsample;
	SeekBar seek_bprf, seek_pwprf, seek_pwbase, seek_pwdr, seek_pwcangle,
			seek_pwsweep;
	RadioButton rdo_off;
	CheckBox pw_invert;

	/**
	 * The opened record file. ExtractRecordFile opens it and leaves it open, so the Doppler and
	 * B-mode buttons can seek back to extractor.startOfFrame and read the first frame again.
	 * onDestroy closes it.
	 */
	RandomAccessFile raf;
	byte[] buffer;
	TextView txt_msweep, txt_mrejection;
	//FFT Area
	// more menu
	SeekBar seek_msweep, seek_wallfilter, seek_freq,
			seek_mrejection, seek_gain;
	SeekBar seek_bth, seek_cth, seek_cprf, vseek_bar, seek_contrast, seek_rewind,
			seek_cgain, seek_fave, seek_bright;
	ListView list_preset;
	TextView txt_fave;

	/**
	 * Adapter over GlobalVars.arrPreset, built by SetPresetUIspin. setSelectionByID marks the
	 * preset whose name matches the file's presetName; the list itself stays disabled in review.
	 */
	SpinPresetListADT mPresetAdapter;
	ViewPager mPager;
	PagerAdapter mPagerAdapter;

	/**
	 * ly_Content is the area whose drawing cache becomes the snapshot thumbnail, and the view
	 * onPostCreate posts its delayed full-screen click to. It is only assigned in setFullscreenUI,
	 * so it is null until setDevUI reaches that step.
	 */
	FrameLayout ly_Content, scale_ly, image_ly, line_ly, ly_pwdraw;
	/**
	 * mmodeDrawView and pwDrawView below are both created in setPwDopplerUI and both sit in
	 * ly_pwdraw. When the file holds M or PW data, each rebuilds a rewind bitmap from that data in
	 * the posted extraction.
	 */
	MmodeDrawView mmodeDrawView;
	// Measure 표시
	LineView mLineView, pwLineView;
	PWDrawView pwDrawView;
	// 눈금자
	SideRuler mSideRuler;
	// 스캔라인 표시
    //Scale View
	ScaleView mScaleView;
	LinearLayout ly_mmode, ly_doppler, ruler_ly, ly_pwdoppler, ly_diaginfo,
			ly_leftinfo;
	RelativeLayout ly_buttons_full, ly_fullscr;

	ImageButton contrast_left, contrast_right, cgain_left, cgain_right;
	ImageButton tgc1_left, tgc2_left, tgc3_left, tgc4_left, tgc1_right,
			tgc2_right, tgc3_right, tgc4_right;
	ImageButton bth_left, bth_right, cth_left, cth_right;

    //Layout
	LinearLayout ly_qsetting, ly_tgc, ly_freq, ly_clip;
	TextView txt_seek;
	ImageButton gain_left, gain_right;
	// morepan instant variables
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

	/**
	 * Still-image layer. scanHanlder message 9999 puts a bitmap here and raises it above the scan
	 * view; 9998 clears it and raises the scan view again. ly_ctl is raised after both cases so
	 * the controls stay on top.
	 */
	ImageView img_snap;

	/**
	 * Dialog slot shared by several scanHanlder messages. 10001 and 10002 dismiss whatever it
	 * holds before creating a new dialog, and 13051 and 13052 dismiss the confirm dialog that
	 * 13050 put here.
	 */
	Dialog mDlg;
	PmsgDialog importprgDlg;

	/**
	 * GlobalVars.depth as it was when onCreate ran, before the posted extraction syncs the file's
	 * values into GlobalVars.
	 */
	double curdepth;

	Bitmap bm;

	/**
	 * File path taken from the launching intent's "path" extra. ExtractRecordFile opens it, and
	 * onCreate checks whether it exists when setting up the play button.
	 */
	String path;

	/**
	 * Frame held when the snapshot button was last pressed, taken from extractor.frameImage.
	 */
	FrameData snapData;

	/**
	 * Measurement mode codes. The click listeners pass the same numbers as literals to
	 * changeMeasureButtons, for example btn_bpd passes 5, which equals MODE_FETAL_BPD. Any change
	 * to these values has to be matched at those call sites.
	 */
	static final int MODE_LINE = 0;
	static final int MODE_ANGLE = 1;
	static final int MODE_ELLIPSE = 2;
	static final int MODE_TEXT = 3;
	static final int MODE_FETAL = 4;

	/**
	 * This starts true, so the activity counts as paused until something clears it.
     *
     * Starts true and is set true again right after the file is extracted. The angle tool refuses
     * to add anything while this is false.
	 */
	boolean isPause = true;
	// core variables
	boolean isFinish = false;

	/**
	 * One-shot thread created in onPostCreate. It waits 100 ms and then asks scanHanlder for a
	 * full refresh. Each exit path interrupts it and drops the reference.
	 */
	Thread dd;

	FetalObject fetalObject;
	DiagInfoObject diagInfoObject;

	/**
	 * Info of the last frame handed to imagePacketRecievedByte or rendered by the posted
	 * extraction. onResume passes it back to diagInfoObject so the labels stay right after a
	 * pause.
	 */
	public FrameData.FrameInfo frameinfo;
	LeftInfoView leftInfoView;

	long currtime, beforetime;

	boolean isFirst = true;

	/**
	 * Set true by scanHanlder message 0 and false by message 1.
	 */
	boolean isdataConnect = false;

	/**
	 * Reader for the record file, created in ExtractRecordFile. setDopplerUI, SetPresetUIspin,
	 * setGraymapTable, the menu button and the snapshot and Doppler buttons all read it, so
	 * setDevUI has to run after extraction. It stays null when the file cannot be opened, and
	 * onCreate finishes in that case.
	 */
	RecordExtractor extractor;

	boolean isRefFirst = false;
	int rfCount = 0, befMin = 0, befMax = 0;

	Dialog adlg;

	/**
	 * isQsetting, isTGC and isDR record whether the devType 2 quick-settings, TGC and
	 * dynamic-range popups are open; their buttons read the flag to choose between showing and
	 * hiding.
	 */
	boolean isQsetting = false, isTGC = false, isMesure = false,
			isFetal = false;

	/**
	 * isClear plays the same role for the devType 2 clear popup. isDR is cleared when the TGC
	 * popup opens, and isTGC when the dynamic-range popup opens.
	 */
	boolean isClear = false, isDR = false;
	/**
	 * Slide-in and slide-out animations for the more panel, loaded in InitMenuUI.
	 */
	Animation aniin;
	Animation aniout;

	boolean isCancel = false;

	// RECORD
	boolean isRecording = false, isClient = false;

	/**
	 * PW and M-mode measure codes. They match the literals 16 to 21 that the velocity, time and
	 * heart-rate buttons pass to changeMeasureButtons.
	 */
	static final int MODE_PW_VEL = 16;
	static final int MODE_PW_TIME = 17;
	static final int MODE_PW_HEART = 18;
	static final int MODE_M_LEN = 19;
	static final int MODE_M_TIME = 20;
	static final int MODE_M_HEART = 21;
	static final int MODE_PW = 22;
	static final int MODE_M = 23;

	/**
	 * Fetal and volume codes 5 to 15. fetalClickListener and the fetal and volume show and close
	 * buttons use the same numbers, for example 14 closes the fetal row and 15 closes the volume
	 * row.
	 */
	static final int MODE_FETAL_AC = 6;
	static final int MODE_FETAL_FL = 7;
	static final int MODE_FETAL_HC = 8;
	static final int MODE_FETAL_CRL = 9;
	static final int MODE_FETAL_BPD = 5;
	static final int MODE_VOLUME = 10;
	static final int MODE_VOLUME_WIDTH = 11;
	static final int MODE_VOLUME_HEIGHT = 12;
	static final int MODE_VOLUME_LENGTH = 13;
	static final int MODE_FETAL_CLOSE = 14;
	static final int MODE_VOLUME_CLOSE = 15;

	/**
	 * Live GlobalVars display settings saved before the review. onCreate fills them first. The
	 * posted half of ExtractRecordFile takes each one again just before it writes the file's
	 * value, so they still hold what was in effect before the review. The four exit paths copy
	 * them back.
	 */
	float backup_gamma = 1.f;
	float backup_sigmoid = 0;
	float backup_sigcenter = 0.5f;
	/**
	 * GlobalVars.lines and samples as they were before ExtractRecordFile could change them.
	 */
	int backup_lines;
	int backup_samples;
	float backup_contrast;
	/**
	 * Copy of GlobalVars.dopplerParam, taken in onCreate before a fresh DopplerParam replaces it.
	 * Each exit path installs a copy of it and, when it has isDoppler set, sends its ROI and
	 * steering to jni again.
	 */
	DopplerParam backup_doppler;
	int backup_graymapid;
	int backup_filterid;
	/**
	 * The gray window starts at 0 to 255, the full 8-bit range, with neither end using an offset.
	 *
	 * The backup_ fields are written back to GlobalVars on exit, so any that were never set
	 * restore these defaults (gray 0..255, gamma 1.0, sigmoid 0.0, sigcenter 0.5).
	 */
	int backup_grayMin = 0;
	int backup_grayMax = 255;
	boolean backup_grayUseOffsetMin = false, backup_grayUseOffsetMax = false;

	/**
	 * Frame-averaging index, probe type, brightness and user preset from before the review. They
	 * are restored together with the fields above.
	 */
	int backup_faveid;
	int backup_probeType;

	int backup_bright;

	int backup_currPreset = 0;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which on
	 * Android is the main thread, so work posted here runs where views may be touched.
	 *
	 * Created with no Looper argument, so messages run on the thread that builds the activity.
	 */
	Handler controlHander = new Handler();

	/**
	 * Listener for the frequency and frame-averaging bars, created in InitMoreUI.
	 */
	SeekBar.OnSeekBarChangeListener seekBarChangeListener;

	/**
	 * Listener for every PW and M-mode bar, created in setPwDopplerUI. It writes each change
	 * straight into GlobalVars.pwParam.
	 */
	SeekBar.OnSeekBarChangeListener pwDopplerSeek;

	/**
	 * Listener for the three PW steering buttons, created in setPwDopplerUI.
	 */
	View.OnClickListener pwDopplerClick;

	/**
	 * Listener for the gamma preset buttons. onCreate creates it only for layouts other than
	 * devType 2.
	 */
	View.OnClickListener gammaClickListener;

    //Panel Menu
	View.OnClickListener graymapClick;

	/**
	 * Listener for the filter-level buttons, created together with graymapClick in
	 * setGraymapTable.
	 */
	View.OnClickListener filterClick;

	// Reacts to device, playback, snapshot and measurement events by updating the views
	    @SuppressLint("HandlerLeak")
	Handler scanHanlder=new Handler(){
		 // Runs on the main thread, which created this handler. Other classes reach it through
		 // GlobalVars.scanHanlder, and TestScanView and PagerAdapter are given it directly, so any
		 // new message code must not reuse one handled here.
		 public void handleMessage(Message msg){
			 super.handleMessage(msg);
			 switch(msg.what){
			 // Codes 0 and 1 only record whether data is connected.
			 case 0:
				 isdataConnect = true;
				 
				 break;
			 case 1:
				 isdataConnect = false;
				
				 break;
			 case 2:
				 break;
			 // Puts the PW cursor overlay back at its start position and redraws it.
			 case 16001:
				 pwUIView.InitPos();
				 pwUIView.invalidate();
				 break;
			 // Redraws the ruler, the measurements, the diag view and the rewind bar.
			 case 33:
				 mSideRuler.invalidate();
				 mLineView.invalidate();
				 mDiagView.invalidate();
				 seek_rewind.invalidate();
				 break;
			 // Playback position. arg1 is the zero-based frame and the label shows it one-based
			 // against max + 1, so arg1 4 with a max of 9 shows 5/10. arg2 1 marks the end of
			 // playback, which sets isPause and puts the play icon back.
			 case 11:
				 int seek= msg.arg1;
				 Log.e("TimeCheck","handle seek:"+seek);
				 txt_seek.setText(""+(seek+1)+"/"+(seek_rewind.getMax()+1));
				 seek_rewind.setProgress(seek);
				
				 if(msg.arg2==1){
					 isPause = true;
					 btn_live.post(new Runnable(){
						 public void run(){
							 btn_live.setBackgroundResource(R.drawable.btn_play);
						 }
					 });
					
				 }
				 break;
			 // arg1 becomes the last frame index of the rewind bar.
			 case 12:
				 int seekSize= msg.arg1;
				 
				 seek_rewind.setMax(seekSize);
				
				 break;
			 // Playback reset: the bar goes back to the first frame and the play icon is restored.
			 case 10:
				 seek_rewind.setProgress(0);
				 
				 btn_live.post(new Runnable(){
					 public void run(){
						 btn_live.setBackgroundResource(R.drawable.btn_play);
					 }
				 });
				 break;
			 case 13:
				 mLineView.ScaleChange();
				 break;
			 // The ruler takes the depth truncated to a whole number, so 7.9 becomes 7.
			 case 13004:
				 mSideRuler.setDp((int) GlobalVars.depth);
				 mSideRuler.invalidate();
				 break;
			 // obj must be a SendItem; it is tagged with the path of GlobalVars.NewSnapshot.
			 case 13003:
				 ((SendItem) msg.obj).setSnapId(GlobalVars.NewSnapshot.getPath());
				 break;
			 // obj must be a SnapData. The snapshot is drawn from the scan view and its overlays,
			 // then 13007 is queued to show the trash icon again, undoing 13006.
			 case 13005:
				 SnapshotUtils.takeSnapshotBitmap((SnapData) msg.obj,mLineView,mScanImageView,fetalObject,ctx,mDiagView,0,null,pwDrawView,mmodeDrawView);
				 scanHanlder.sendEmptyMessage(13007);
				 break;
			 case 13006:
				 mLineView.setHideTrash(true);
				
				 break;
			 case 13007:
				
				 mLineView.setHideTrash(false);
				 break;
			 case 13008:
				 mLineView.deleteFetal();
				 break;
			 // 9998 and 9999 switch between the live scan view and a still bitmap held in
			 // img_snap.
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
			
			 case 10000:
				 Toast.makeText(ctx, getString(R.string.TOAST_SNAPSHOT),Toast.LENGTH_SHORT).show();
				 break;
			
			 // Only one result dialog stays open: any earlier mDlg is dismissed before the
			 // clipping or converting result is shown.
			 case 10001:
				 if(mDlg != null ){
					 mDlg.dismiss();
					 mDlg = null;
				 }
				 mDlg = new Dialog(ctx);
				 showSimpleMessage(getString(R.string.DLG_TITLE_CLIPPING_RESULT), getString(R.string.DLG_MSG_CLIPPING_RESULT_HEAD), mDlg);
			 
				 break;
			 case 10002:
				 if(mDlg != null ){
					 mDlg.dismiss();
					 mDlg = null;
				 }
				 mDlg = new Dialog(ctx);
				 showSimpleMessage(getString(R.string.DLG_TITLE_CONVERTING_RESULT), getString(R.string.DLG_MSG_CONVERTING_RESULT_HEAD), mDlg);

				 break;

			//for measurement
			case 12350:
				if(fetalObject!=null){
					fetalObject.drawObject(msg.arg2,msg.arg1, (DrawObject)msg.obj);
				}
				mScaleView.invalidate();
				break;
			// Rebuilds the device UI. Each setDevUI call adds one more LeftInfoView to
			// ly_leftinfo.
			case 12352:
				setDevUI();
				break;
			// Redraws ScaleView only. imagePacketRecievedByte queues this after changing
			// isDrawDopplerColor.
			case 13009:
				mScaleView.invalidate();
				break;
			case 13010:
				
				
				break;
			// Delete confirmed in the dialog built by 13050. With PW or M mode on, the PW and M
			// measures are removed; otherwise every line-view measure is removed.
			case 13051:
				mDlg.dismiss();
				
				if(GlobalVars.isMmode || GlobalVars.isPWmode){
					pwDrawView.DeleteAll();
					mmodeDrawView.DeleteAll();
				}else{
					mLineView.DeleteAll(true);
				
				}
			    break;
			case 13052:
				mDlg.dismiss();
				break;
			// A mode of -1 matches no case in changeMeasureButtons, so every measure button is
			// shown as unselected.
			case 12347:
				changeMeasureButtons(-1);
				break;
			case 12351:
				if(fetalObject!=null){
					fetalObject.clearObject(msg.arg2, msg.arg1);
				}
				mScaleView.invalidate();
				break;
			// Clears slot arg1 in both the fetal (0) and the volume (1) set.
			case 123511:
				if(fetalObject!=null){
					fetalObject.clearObject(0, msg.arg1);
					fetalObject.clearObject(1, msg.arg1);
				}
				break;
			case 130081:
				mLineView.deleteVolume();
				break;
			case 12348:
				changeMeasureButtons(-1);
				
				break;
			case 12349:
				changeMeasureButtons(-1);
				break;

			//for measure event
			case 13050:
				mDlg = new Dialog(ctx);
				showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.str_measuredel), getString(R.string.btn_delete), getString(R.string.btn_cancel), 13051, 13052, scanHanlder, mDlg);
				break;
			// Calls ScaleChange three times in a row, then ScaleChangePost, all inside one
			// UI-thread runnable.
			case 13002:
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						for(int i=0;i<3;i++){
							mLineView.ScaleChange();
						}
						mLineView.ScaleChangePost();
					}
				});
				break;
			// General refresh, the code most callers send. The model label comes from
			// GlobalVars.probetype (0, 1, or any other value for the app name), and the overlays
			// are redrawn. setMarkerPosition resyncs the gray-map and direction buttons, and the
			// scan view is refreshed with any exception only logged. pwUIView is redrawn only in
			// PW mode.
			case 3:
				if(GlobalVars.probetype == 0){
					txt_model.setText(getString(R.string.str_model300C));
				}else if(GlobalVars.probetype==1){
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
				try {
					if(mScanImageView !=null){
						mScanImageView.refresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				if(GlobalVars.isPWmode){
				pwUIView.invalidate();}
				break;
			// obj must be a FrameData.FrameInfo. It sets the density and multifocus switches, the
			// frequency bar and label, the diag info and the Doppler controls.
			case 13011:
				mSideRuler.invalidate();
				FrameData.FrameInfo tempInfo = (FrameData.FrameInfo)msg.obj;
				// A frame with 256 scan lines shows line density as on; any other count shows off.
				if(tempInfo.Scanlines == 256){
				
					btn_linedensity.setBackgroundResource((R.drawable.btn_default));
					btn_linedensity.setText(getString(R.string.txt_on));
					
				}else{
					
					btn_linedensity.setBackgroundResource((R.drawable.btn_default_off));
					btn_linedensity.setText(getString(R.string.txt_off));
					
				}
				
				if(tempInfo.isMultiFL==1){
					btn_multifocus.setBackgroundResource((R.drawable.btn_default));
					btn_multifocus.setText(getString(R.string.txt_on));
				}else{
					btn_multifocus.setBackgroundResource((R.drawable.btn_default_off));
					btn_multifocus.setText(getString(R.string.txt_off));
					
				}
				//change freq text,bar
				if(tempInfo.FreqIdx >0){
					// The bar sits one below FreqIdx and stops at zero: FreqIdx 2 gives progress
					// 1, and FreqIdx 0 gives 0.
					seek_freq.setProgress(tempInfo.FreqIdx-1);
				}else{
					seek_freq.setProgress(tempInfo.FreqIdx);
				}
				// Frequency label from probe type and FreqIdx. Probe 0 always shows 3.5MHz. Probe
				// 1 with FreqIdx 3 shows 10MHz, and probe 2 with FreqIdx 1 shows 4MHz. Any other
				// combination leaves the label as it was.
				switch(tempInfo.ProbeType){
				case 0:
					txt_freq.setText("3.5MHz");
					break;
				case 1:
					switch(tempInfo.FreqIdx){
			        case 0:txt_freq.setText("7.5MHz");break;
			        case 1:txt_freq.setText("5MHz");break;
			        case 2:txt_freq.setText("7.5MHz");break;
			        case 3:txt_freq.setText("10MHz");break;
			        default:break;
			        }
						
				
					break;
				case 2:
					switch(tempInfo.FreqIdx){
			        case 0:txt_freq.setText("6.5MHz");break;
			        case 1:txt_freq.setText("4MHz");break;
			        case 2:txt_freq.setText("6.5MHz");break;
			        case 3:txt_freq.setText("9MHz");break;
			        default:break;
			        }
					break;
				default:
					break;
				}
				// The diag info and the Doppler controls follow the same frame. RefreshDopplerUI
				// catches its own exceptions, for example when the frame carries no dopplerParam.
				diagInfoObject.refreshByFrame(tempInfo);
				
				RefreshDopplerUI(tempInfo.dopplerParam);
				break;
				
				
			 default: 
				 break;
	
			 }
	      }   
	};

	/**
	 * Shared handler for the step arrows. Each case reads its bar, moves one step and applies the
	 * change only when the new step stays in range, so presses at either end do nothing (the TGC
	 * arrows still send message 8).
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int step = 0;
			int progress = 0;
			int value = 0;
			
			switch (v.getId()) {
			case R.id.btn_ly_close:
				HideLayout();
				
				break;
				
			// Brightness and contrast move in steps between 0 and 100. GlobalVars.SetBright and
			// SetContrast store the step and return the label text, and message 3 redraws the
			// image with the new value.
			case R.id.bright_left:
				progress = seek_bright.getProgress();
				step = progress - 1;
				
				if (step >= 0) {
					txt_bright.setText(GlobalVars.SetBright(step));
					seek_bright.setProgress(step);	
					scanHanlder.sendEmptyMessage(3);
				}
				
				break;
				
			case R.id.bright_right:
				progress = seek_bright.getProgress();
				step = progress + 1;
				
				if ( step <= 100 ) {
					txt_bright.setText(GlobalVars.SetBright(step));
					seek_bright.setProgress(step);
					scanHanlder.sendEmptyMessage(3);
				}
				
				break;
				
			case R.id.contrast_left:
				progress = seek_contrast.getProgress();
				step = progress - 1;
				
				if ( step >= 0) {
					txt_contrast.setText(GlobalVars.SetContrast(step));
					seek_contrast.setProgress(step);
					scanHanlder.sendEmptyMessage(3);
				}
				
				break;
				
			case R.id.contrast_right:
				progress = seek_contrast.getProgress();
				step = progress + 1;
				
				if ( step <= 100) {
					txt_contrast.setText(GlobalVars.SetContrast(step));
					seek_contrast.setProgress(step);
					scanHanlder.sendEmptyMessage(3);
				}
				
				break;
				
			// Dynamic-range steps map to dB as 30 + 6 × step, so step 0 is 30db and step 11, the
			// bar's max, is 96db. The value is stored in GlobalVars.dr and sent to controlHander
			// as message 16 with the dB in arg1.
			case R.id.dr_left:
				step = vseek_bar.getProgress() - 1;
				
				if ( step >= 0 ) {
					value = 30 + ( step * 6 );
					txt_drange.setText(value + "db");
					vseek_bar.setProgress(step);
					
					GlobalVars.dr = value;
					Message msg = new Message();
					msg.what = 16;
					msg.arg1 = GlobalVars.dr;
					controlHander.sendMessage(msg);
				}
				
				break;
				
			case R.id.dr_right:
				step = vseek_bar.getProgress() + 1;
				
				if (step <= 11) {
					value = 30 + ( step * 6 );
					txt_drange.setText(value + "db");
					vseek_bar.setProgress(step);
					
					GlobalVars.dr = value;
					Message msg = new Message();
					msg.what = 16;
					msg.arg1 = GlobalVars.dr;
					controlHander.sendMessage(msg);
				}
				
				break;
				
			// The rewind arrows only move the bar and its n/total label, kept between 0 and the
			// bar's max.
			case R.id.seek_left:
				step = seek_rewind.getProgress();
				step = step - 1;
				
				if (step >= 0) {
					seek_rewind.setProgress(step);
					txt_seek.setText( (step + 1) + "/" + (seek_rewind.getMax() + 1) );
				}
				
				break;
				
			case R.id.seek_right:
				step = seek_rewind.getProgress();
				step = step + 1;
				
				if (step <= seek_rewind.getMax() ) {
					seek_rewind.setProgress(step);
					txt_seek.setText( (step + 1) + "/" + (seek_rewind.getMax() + 1) );
				}
				
				break;
				
			// The TGC arrows step one of the four GlobalVars.tgc values within 0 to 100 and mirror
			// it on the bar and the percentage label. Message 8 goes to controlHander even when
			// the step was out of range.
			case R.id.tgc1_left:
				step = section1.getProgress();
				step = step - 1;
				
				if ( step >= 0 ) {
					GlobalVars.tgc[0] = step;
					txt_sec1.setText(GlobalVars.tgc[0] + "%");
					section1.setProgress(GlobalVars.tgc[0]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc1_right:
				step = section1.getProgress();
				step = step + 1;
				
				if ( step <= 100 ) {
					GlobalVars.tgc[0] = step;
					txt_sec1.setText(GlobalVars.tgc[0] + "%");
					section1.setProgress(GlobalVars.tgc[0]);
				}
				controlHander.sendEmptyMessage(8);

				break;
				
			case R.id.tgc2_left:
				step = section2.getProgress();
				step = step - 1;
				
				if ( step >= 0 ) {
					GlobalVars.tgc[1] = step;
					txt_sec2.setText(GlobalVars.tgc[1] + "%");
					section2.setProgress(GlobalVars.tgc[1]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc2_right:
				step = section2.getProgress();
				step = step + 1;
				
				if ( step <= 100 ) {
					GlobalVars.tgc[1] = step;
					txt_sec2.setText(GlobalVars.tgc[1] + "%");
					section2.setProgress(GlobalVars.tgc[1]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc3_left:
				step = section3.getProgress();
				step = step - 1;
				
				if ( step >= 0 ) {
					GlobalVars.tgc[2] = step;
					txt_sec3.setText(GlobalVars.tgc[2] + "%");
					section3.setProgress(GlobalVars.tgc[2]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc3_right:
				step = section3.getProgress();
				step = step + 1;
				
				if ( step <= 100 ) {
					GlobalVars.tgc[2] = step;
					txt_sec3.setText(GlobalVars.tgc[2] + "%");
					section3.setProgress(GlobalVars.tgc[2]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc4_left:
				step = section4.getProgress();
				step = step - 1;
				
				if ( step >= 0 ) {
					GlobalVars.tgc[3] = step;
					txt_sec4.setText(GlobalVars.tgc[3] + "%");
					section4.setProgress(GlobalVars.tgc[3]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc4_right:
				step = section4.getProgress();
				step = step + 1;
				
				if ( step <= 100 ) {
					GlobalVars.tgc[3] = step;
					txt_sec4.setText(GlobalVars.tgc[3] + "%");
					section4.setProgress(GlobalVars.tgc[3]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
			}
			
		}
	};
	
	/**
	 * Only delegates to the framework. The screen saves nothing of its own and rebuilds everything
	 * from the file in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	
	/**
	 * Live pwParam saved when the file holds PW or M data, just before the file's copy replaces
	 * it. onDestroy restores it and turns PW or M mode off when the restored on flag is 0.
	 */
	PWDopplerParam pwDopplerParam_bak = null;
	int cnt = 0;
	int lineDensity = 0;
	
	int backup_lineDensity = 0;
	int backup_frameLength = 131094;
	
	/**
	 * Receives PW and M-mode traffic from pwUIView, which is given this handler in setPwDopplerUI.
	 * It overrides dispatchMessage rather than handleMessage, so its switch runs after the normal
	 * dispatch.
	 */
	@SuppressLint("HandlerLeak")
	Handler pwHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int what = msg.what;
			FrameData fd = null;
			
			// what 1 and 201 both update the PW trace and, when the frame carries B-mode bytes,
			// render it with its timestamp cast to int. 101 updates the M-mode trace, 20 forwards
			// a touch to the ruler, and 302 and 303 move or check the rewind position.
			if (what == 1) {
				fd = (FrameData) msg.obj;
				pwDrawView.refreshData(fd);
				
				if(fd.bdata != null)
					imagePacketRecievedByte(fd,(int) fd.FrameTimeStamp);
				
			} else if (what == 20) {
				MotionEvent event = (MotionEvent) msg.obj;
				mSideRuler.dispatchTouchEvent(event);
				
			} else if (what == 2 || what == 3) {
				// these messages need no handling here
				
			} else if (what == 101) {
				mmodeDrawView.refreshData((FrameData) msg.obj);
				
			} else if ( what == 201 ) {
				fd = (FrameData) msg.obj;
				pwDrawView.refreshData(fd);

				if (fd.bdata != null)
					imagePacketRecievedByte(fd,
							(int) fd.FrameTimeStamp);
				
			} else if ( what == 301 ) {
				// this message needs no handling here
				
			} else if ( what == 302 ) {
				pwDrawView.rewindPos(msg.arg1, msg.arg2);
				
			} else if ( what == 303 ) {
				pwDrawView.checkRewindPos();
				
			}

		};
	};
	
	/**
	 * Fetal and volume measure buttons. Each marks its button through changeMeasureButtons and
	 * starts a new shape on the line view. The first AddLine argument is 0 for the fetal buttons
	 * and 1 for width, height and length, and the second picks the item; for example FL is
	 * AddLine(0, 3) under mode 7.
	 */
	View.OnClickListener fetalClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_bpd:
				changeMeasureButtons(5);
				
				mLineView.AddLine(0
						, 1);
				
				break;
				
			case R.id.btn_hc:
				changeMeasureButtons(8);
				
				mLineView.AddArc(2);
				break;
				
			case R.id.btn_ac:
				changeMeasureButtons(6);
				
				mLineView.AddArc(4);
				break;
				
			case R.id.btn_fl:
				changeMeasureButtons(7);
				
				mLineView.AddLine(0
						, 3);
				break;
				
			case R.id.btn_crl:
				changeMeasureButtons(9);

				mLineView.AddLine(0
						, 5);
				break;
				
			case R.id.btn_length:
				changeMeasureButtons(13);
				
				mLineView.AddLine(1
						, 3);
				break;
				
			case R.id.btn_width:
				changeMeasureButtons(11);
				
				mLineView.AddLine(1
						, 1);
				break;
				
			case R.id.btn_height:
				changeMeasureButtons(12);
				
				mLineView.AddLine(1
						, 2);
				break;
			}
			
		}
	};
	
	/**
	 * Side-menu tab passed to resetMenu: 0 none, 1 TGC, gain and dynamic range, 2 brightness, 3
	 * more, 4 Doppler, 5 PW, 6 M. It starts at 1 and onResume applies it again.
	 */
	int menuIdx = 1;
	
	/**
	 * Centre-line overlay state. It is sent to jni.DrawCenterLineOnOff each time it changes.
	 */
	boolean isCenterLine = false;
	// DECLARE MODE
	boolean isOnDoppler = true;
	/**
	 * Whether the side panel is hidden and the scan view fills the screen. btn_fullscr toggles it.
	 */
	boolean isFullscr = false;

    /**
     * Builds the review screen in a fixed order: register the activity, back up patient info, work
     * out devType and scale, and inflate the layout. It then saves the GlobalVars values the file
     * will overwrite and creates the overlay views and listeners. Finally it extracts the file,
     * builds the remaining panels with setDevUI and highlights the file's preset and gamma.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("TimeCheck", "onCreate:" + GlobalVars.devType);
        // Paired with removeActivity in onDestroy.
        GlobalVars.am.addActivity(this);
        // Paired with restorePinfo on every exit path.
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
            // Both branches lock the screen to sensor landscape; only devType differs.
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
        // Published before any child view is built, so pager pages, dialogs and helpers can
        // request refreshes through GlobalVars.scanHanlder.
        GlobalVars.scanHanlder = scanHanlder;

        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        // Both branches take the default scale from the shorter screen side, for example 1080 on a
        // 1920 × 1080 display.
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
        // ctx has to be set before ExtractRecordFile and setDevUI, which build dialogs and
        // adapters with it.
        ctx = this;
        Intent it = getIntent();
        path = it.getStringExtra("path");
        String name = it.getStringExtra("name");
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_title.setText("" + getString(R.string.str_review));

        GlobalVars.filename = name;
        // The live Doppler settings are copied out, then replaced by a default DopplerParam for
        // the file to fill.
        backup_doppler = GlobalVars.dopplerParam.copy();
        GlobalVars.dopplerParam = null;
        GlobalVars.dopplerParam = new DopplerParam();
        backup_bright = GlobalVars.bright;
        backup_contrast = GlobalVars.contrast;
        backup_probeType = GlobalVars.probetype;
        // The rest is taken again when the file's values replace them; until then onDestroy, as
        // after a record that cannot be read, puts back the settings as they are now.
        backup_gamma = GlobalVars.gamma;
        backup_sigmoid = GlobalVars.sigmoid;
        backup_sigcenter = GlobalVars.sigcenter;
        backup_grayMin = GlobalVars.grayMin;
        backup_grayMax = GlobalVars.grayMax;
        backup_grayUseOffsetMin = GlobalVars.grayUseOffsetMin;
        backup_grayUseOffsetMax = GlobalVars.grayUseOffsetMax;
        backup_currPreset = GlobalVars.curr_preset_user;
        backup_graymapid = GlobalVars.graymapid;
        backup_filterid = GlobalVars.filteridx;
        backup_faveid = GlobalVars.faveIdx;

        image_ly = (FrameLayout) findViewById(R.id.image_ly);
        image_ly.setBackgroundColor(Color.TRANSPARENT);

        // setListener makes this activity the view's DataPacketListener, and setHandler gives the
        // view scanHanlder for its own messages.
        mScanImageView = new TestScanView(this, "Player");
        mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mScanImageView.setListener(this);
        image_ly.addView(mScanImageView);
        mScanImageView.setHandler(scanHanlder);
        mScanImageView.setBackgroundColor(Color.TRANSPARENT);

        // line_ly holds the measurement line view. It is the layer that is moved and scaled when
        // the measure popup opens.
        line_ly = (FrameLayout) findViewById(R.id.line_ly);
        line_ly.setBackgroundColor(Color.TRANSPARENT);

        // scale_ly holds ScaleView and, after SetNewDiagInfoUI, the line view's trash button.
        scale_ly = (FrameLayout) findViewById(R.id.scale_ly);
        scale_ly.setBackgroundColor(Color.TRANSPARENT);
        line_ly.getRootView().postInvalidate();

        // Gray-map panel toggle for layouts other than devType 2. Opening or closing it first
        // closes the other popups through HideLayout.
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
                    // Single-top reuses the settings activity if it is already on top instead of
                    // starting a second one. pausetime is stamped before and after the start.
                    itFull.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    GlobalVars.pausetime = System.currentTimeMillis();
                    startActivity(itFull);
                    GlobalVars.pausetime = System.currentTimeMillis();
                }
            });

            ly_dummy = (LinearLayout) findViewById(R.id.ly_dummy);
            ly_dummy.setVisibility(View.GONE);
            ly_dummy.setClickable(true);

            // Gain is shown but not adjustable here. The bar is disabled, and its 50 is replaced
            // by the stored gain further down.
            seek_gain = (SeekBar) findViewById(R.id.seek_gain);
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

            // Gamma presets set graymapid, gamma and sigmoid together: off is 0, 1.0, 0.0; preset
            // 1 is 1, 1.6, 0.0; preset 2 is 2, 2.0, 0.0; preset 3 is 3, 1.5, 7.4. Only the chosen
            // button shows as pressed, and message 3 redraws the image with the new values.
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
            // devType 2 layouts only get the full-settings button here.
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
        // The measure and clear popups start hidden.
        ly_mesure = (LinearLayout) findViewById(R.id.ly_mesure);
        ly_mesure.setVisibility(View.GONE);
        ly_clear = (LinearLayout) findViewById(R.id.ly_clear);
        ly_clear.setVisibility(View.GONE);

        // ScaleView, LineView, SideRuler and DiagView each get their container and draw with a
        // transparent background over the scan view. The ruler stays hidden until the file has
        // been extracted.
        mScaleView = new ScaleView(this, scale_ly, mScanImageView);
        mScaleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scale_ly.addView(mScaleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mScaleView.setBackgroundColor(Color.TRANSPARENT);

        mLineView = new LineView(this, line_ly, mScanImageView);
        mLineView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        line_ly.addView(mLineView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLineView.setBackgroundColor(Color.TRANSPARENT);

        ruler_ly = (LinearLayout) findViewById(R.id.side_ruler);
        mSideRuler = new SideRuler(this, mScanImageView, null);
        mSideRuler.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ruler_ly.addView(mSideRuler);
        mSideRuler.setShow(false);
        mSideRuler.setBackgroundColor(Color.TRANSPARENT);


        diag_ly = (LinearLayout)findViewById(R.id.diag_ly);
        mDiagView = new DiagView(this, diag_ly);
        mDiagView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        diag_ly.addView(mDiagView);

        // Sized to the whole display in pixels before layout.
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

        // Playback is not available in review. The play button stays disabled whether or not the
        // file exists, and devType 2 hides it.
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

        // Line measurements can be drawn from the start; turning PW or M mode on switches this
        // off.
        mLineView.setDraw(true);
        // Snapshot. In PW mode the scan view first gets the PW rewind position and data. The trash
        // icon, progress bar, full-screen buttons and patient name and id are hidden while
        // ly_Content's drawing cache is copied into the thumbnail, then shown again. The copy
        // matters because the cache is released when caching is switched off right after.
        btn_snapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                ly_Content.setDrawingCacheEnabled(true);
                ly_Content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                pwDrawView.buildDrawingCache(true);
                mmodeDrawView.buildDrawingCache(true);
                mScanImageView.setThumbnail(ly_Content.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true));

                ly_Content.setDrawingCacheEnabled(false);

                diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
                diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
                mLineView.setHideTrash(false);

                ly_progress.setVisibility(View.GONE);
                if (ly_fullscr != null) {
                    ly_fullscr.setVisibility(View.VISIBLE);
                }
                // isCapture stays set until onDestroy clears it.
                GlobalVars.isCapture = true;
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }

        });

        // Clear popup toggle. Layouts other than devType 2 show it over a dummy overlay and close
        // the measure popup. devType 2 tracks it in isClear and places the popup's arrow under the
        // button once layout has run.
        btn_clear.setOnClickListener(new View.OnClickListener() {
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
                    if (isClear == false) {
                        ly_mesure.setVisibility(View.GONE);
                        ly_clear.setVisibility(View.INVISIBLE);
                        ly_clear.post(new Runnable() {
                            @Override
                            public void run() {
                                ly_mesure.setVisibility(View.GONE);
                                ly_clear.setVisibility(View.INVISIBLE);
                                if (GlobalVars.devType == 2) {
                                    // The arrow's x is the button's left edge plus half its width,
                                    // so x 300 and width 80 give 340.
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

        // Removes every line-view measure directly, without the confirm dialog that message 13050
        // shows.
        btn_all_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLineView.DeleteAll(true);
            }
        });

        // Each full-screen PW and M button only clicks its side-panel twin, so both go through one
        // code path. The side-panel buttons add measure 1, 2 or 3 to their draw view and highlight
        // codes 16 to 21.
        binding.btnPwvelocity2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Measure popup toggle. PW and M mode show their own measure rows, hide the line-view
        // measures and return early. Only in B mode are the full measure bar, the dummy overlay
        // and the highlights below set, and line_ly moved and scaled to GlobalVars.mesuremove_x,
        // mesuremove_y and scale, once now and again after layout.
        btn_show_mesure.setOnClickListener(new View.OnClickListener() {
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

        // The circle, line, angle and text tools mark their mode (2, 0, 1 and 3) and clear isFetal
        // after adding the shape.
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
                if (isPause == false) {
                    return;
                }
                mLineView.AddLine(true);
                changeMeasureButtons(1);
                isFetal = false;
            }
        });

        // The five fetal buttons share fetalClickListener, which tells them apart by view id.
        btn_bpd.setOnClickListener(fetalClickListener);
        btn_hc.setOnClickListener(fetalClickListener);
        btn_fl.setOnClickListener(fetalClickListener);
        btn_ac.setOnClickListener(fetalClickListener);
        btn_crl.setOnClickListener(fetalClickListener);

        // BtnDel and TextDel act inside the line view; which item goes is decided there.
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
        // ly_ctl is raised now and once more after layout, so the controls stay above the scan
        // view added earlier.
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
        // Any progress change, from the user or from code, keeps the label at one-based frame over
        // total, so progress 0 with max 0 shows 1/1.
        seek_rewind.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int seeked, boolean changed) {
                txt_seek.setText((seeked + 1) + "/" + (seek_rewind.getMax() + 1));
            }
        });
        // Review starts with measuring available and the clear and record buttons hidden.
        btn_show_mesure.setVisibility(View.VISIBLE);
        btn_clear.setVisibility(View.GONE);
        btn_record = (ImageButton) findViewById(R.id.btn_record);
        btn_record.setVisibility(View.GONE);

        // The preset cannot be changed in review, so its button is disabled and dimmed.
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

        // Twelve steps, 0 to 11, covering 30db to 96db.
        vseek_bar = (SeekBar) findViewById(R.id.seek_drange);
        vseek_bar.setMax(11);

        ly_progress = (LinearLayout) findViewById(R.id.ly_progress);

        ly_progress.setVisibility(View.GONE);

        // The activity finishes here only when extractor was never assigned, for example when the
        // file cannot be opened. If the file opens but the extractor rejects it, ExtractRecordFile
        // shows an error dialog and returns false, and setup continues with that extractor.
        if (!ExtractRecordFile(path) && extractor == null) {
            finish();
            return;
        }
        isPause = true;
        mSideRuler.setShow(true);

        setDevUI();

        // Review mode: TGC, dynamic range, gain, record, preset and the Doppler, PW and M controls
        // are disabled, while measure and clear are enabled.
        SetEnable(false);

        // Marks the file's preset in the disabled list. The loop does not stop at the first match,
        // so with duplicate names the last one ends up selected. The same block runs again later
        // in onCreate and after the posted extraction.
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
        // A file with colour data shows the Doppler button as active.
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

        // The empty listeners set below are replaced by arrowClickListener further down.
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

        // Touches on the image rescale the line view and return false, so the event still reaches
        // the views that handle it.
        image_ly.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mLineView.ScaleChange();
                Log.e("bs_hermione", "OnTouch ImageLY");
                return false;
            }
        });

        // Bar position from dB is (dr - 30) / 6, so 60db gives 5.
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

        // Gain is stored as 0..255, shown as a rounded percentage
        float gain2 = (GlobalVars.gain / 255f) * 100 + 0.5f;
        // For example, a stored gain of 128 gives 128 / 255 × 100 + 0.5 = 50.7, shown as 50%.
        seek_gain.setProgress((int) gain2);
        txt_gain.setText(((int)gain2) + "%");

        if (GlobalVars.devType != 2) {
            txt_bright = (TextView) findViewById(R.id.txt_bright);
            txt_contrast = (TextView) findViewById(R.id.txt_contrast);
            seek_bright = (SeekBar) findViewById(R.id.seek_bright);
            seek_contrast = (SeekBar) findViewById(R.id.seek_contrast);

            // Only user drags change brightness or contrast; progress set from code is ignored by
            // these listeners.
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
            // Setting 1 first makes the next call a real change even when the target equals the
            // current progress.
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

        // Quick play is not available in review.
        Button btn_qplay = (Button) findViewById(R.id.btn_qplay);
        btn_qplay.setEnabled(false);
        btn_qplay.setAlpha(0.4f);

        RelativeLayout btn_patient = (RelativeLayout) findViewById(R.id.btn_show_patient);
        // On these layouts the patient button is shown but disabled and dimmed. The popups' close
        // buttons go through arrowClickListener, whose close case calls HideLayout.
        if (GlobalVars.devType != 2) {
            btn_patient.setVisibility(View.GONE);
            ly_mesure.findViewById(R.id.btn_ly_close).setOnClickListener(arrowClickListener);
            ly_clear.findViewById(R.id.btn_ly_close).setOnClickListener(arrowClickListener);
            btn_patient.setVisibility(View.VISIBLE);
            btn_patient.setEnabled(false);
            btn_patient.setAlpha(0.3f);
        } else {
            btn_patient.setVisibility(View.INVISIBLE);
        }
        // devType 2 layout: the snapshot row is hidden, quick settings open as a popup with a
        // pointing arrow, and the TGC and dynamic-range popups have their buttons hidden in
        // review.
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

                        // The arrow sits at the button's offset from the popup plus half the
                        // button's width; a button at screen x 900, a popup at 600 and a width of
                        // 80 give 340. val3 is only logged.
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
            // The TGC and dynamic-range popups exclude each other: opening one closes the other
            // and resets its icon.
            btn_tgc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                        ly_drange.setVisibility(View.INVISIBLE);
                        ly_drange.post(new Runnable() {
                            @Override
                            public void run() {
                                ly_drange.setVisibility(View.INVISIBLE);
                                if (GlobalVars.devType == 2) {
                                    // Centres the arrow under the button: its left edge, plus half
                                    // the button, minus half the arrow.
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
            // A page change requests a full refresh and moves the page indicator.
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

        // The popups consume every touch, so presses on their empty areas do not reach the image
        // underneath.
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
        // Back button: writes every backed-up global back, stops dd and finishes. onBackPressed,
        // the exit button and onDestroy repeat the same list, so a new backed-up setting has to be
        // added to all four.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore the live-scan settings that were in effect before review
                GlobalVars.restoreVars();
                GlobalVars.restorePinfo();
                GlobalVars.probetype = backup_probeType;
                GlobalVars.dopplerParam = backup_doppler.copy();
                if (GlobalVars.dopplerParam.isDoppler == true) {
                    // If the restored settings had colour on, the ROI and steering go to jni again
                    // and colour drawing is switched back on.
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
                isFinish = true;
                if (dd != null) {
                    dd.interrupt();
                    dd = null;
                }
                SnapshotActivity.this.finish();
            }
        });

        // Marks review mode; onDestroy clears it.
        GlobalVars.isPlayer = true;

        // Highlights the gamma button for the gray map now in GlobalVars, which setGraymapTable
        // set from the file. Ids above 3 leave the four buttons unchanged.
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

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("TimeCheck", "onRestart");
	}

	/**
	 * Final cleanup: closes the file, clears the capture and player flags, restores pwParam if it
	 * was replaced, stops dd, closes the scan view, stops and drops GlobalVars.broadsender, and
	 * writes all backed-up globals back. This also runs after the back or exit button restored
	 * them; the backups are unchanged by then, so the same values are written again.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (raf != null) raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		GlobalVars.isCapture = false;
		GlobalVars.isCaptureMulti = false;
		GlobalVars.isPlayer = false;

		// pwDopplerParam_bak is set only for files with PW or M data. An on flag of 0 in the
		// restored settings turns the matching mode off.
		if (pwDopplerParam_bak != null) {

			GlobalVars.pwParam = pwDopplerParam_bak.copy();
			if (GlobalVars.pwParam.pw_on == 0) {
				GlobalVars.isPWmode = false;
			}
			if (GlobalVars.pwParam.m_mode_on == 0) {
				GlobalVars.isMmode = false;
			}

		}
		isFinish = true;
		if (dd != null) {
			dd.interrupt();
			dd = null;
		}

		mScanImageView.setClose();
		Log.e("TimeCheck", "SnapAct setClose");

		if (GlobalVars.broadsender != null) {
			GlobalVars.broadsender.setClose();
			GlobalVars.broadsender.interrupt();
			GlobalVars.broadsender = null;
		}
		GlobalVars.restoreVars();

		GlobalVars.restorePinfo();

		GlobalVars.probetype = backup_probeType;

		GlobalVars.dopplerParam = null;
		GlobalVars.dopplerParam = backup_doppler.copy();

		if (GlobalVars.dopplerParam.isDoppler) {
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

		Log.e("TimeCheck", "SnapAct OnDestroy");
		
		// Removed before super.onDestroy, mirroring addActivity in onCreate.
		GlobalVars.am.removeActivity(this);
		super.onDestroy();

	}

	/**
	 * A bitmap frame is only stored, and the ruler's focal position and depth are updated; nothing
	 * here triggers a redraw.
	 */
	@Override
	public void imagePacketRecieved(Bitmap bm) {
		try {
			mSideRuler.setFL(GlobalVars.fl);
			mSideRuler.setDp((int) GlobalVars.depth);

			this.bm = bm;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main render path, used by pwHandler, the posted extraction and the Doppler and B-mode
	 * buttons. It updates the ruler, posts 13011 so the labels follow the frame, keeps the frame
	 * info, drops colour data when isOnDoppler is false, sets whether ScaleView draws the colour
	 * bar, posts 13009 and renders. Any exception is only logged.
	 */
	@Override
	public void imagePacketRecievedByte(FrameData fd, int value) {
		try {
			Log.e("TimeCheck","imagePacketRecievedByte isMFable:"+fd.isMFable);
			
			if (fd == null) {
				return;
			}
			
			mSideRuler.setFL(fd.fl,fd.isMultiFL,fd.isMFable);
			mSideRuler.setDp((int) GlobalVars.depth);

			// refresh the diagnosis info with this frame's info
			Message msg = new Message();
			msg.what = 13011;
			msg.obj = fd.getFrameInfo();
			scanHanlder.sendMessage(msg);
			
			this.frameinfo = fd.getFrameInfo();

			if(!isOnDoppler){
				// This clears cdata on the caller's FrameData itself, so that object stays without
				// colour; the Doppler buttons read the frame from raf again instead of reusing it.
				fd.cdata = null;
			}
			if(fd.cdata != null){
				mScaleView.isDrawDopplerColor = true;
			}else{
				mScaleView.isDrawDopplerColor = false;
			}
			scanHanlder.sendEmptyMessage(13009);
			mScanImageView.renderFrameByte(fd,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the screen as current and recomputes the default scale from the shorter side. It
	 * clears the scan view's queue if density changed while away, unpauses and resyncs the view,
	 * and builds the device UI if it was never built. It then reapplies the menu tab and diag
	 * info, ignoring errors in that step; super.onResume runs last.
	 */
	@Override
	protected void onResume() {
		
		Log.e("TimeCheck", "onResume");
		GlobalVars.currentAct = this;
		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		
		if(GlobalVars.devType == 2){
			if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) { // 가로
				GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
			} else {
				GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
			}
		}else{
			if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) { // 가로
				GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
			} else {
				GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
			}
		}
		long ctime = System.currentTimeMillis();
		long pausetime = GlobalVars.pausetime;

		try {
			Log.e("TimeCheck", "RESUME RECORD " + " GlobalVars.bright:"
					+ GlobalVars.bright + "   GlobalVars.contrast:"
					+ GlobalVars.contrast);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mScanImageView != null) {
			// isChangeDensity is consumed here, so the queue is cleared once per change.
			if (GlobalVars.isChangeDensity) {
				GlobalVars.isChangeDensity = false;
				mScanImageView.ClearDeque();
			}
			mScanImageView.setPause(false);
			mScanImageView.syncScale();
		}

		if (leftInfoView == null) {
			setDevUI();
		}

		try {
			resetMenu(menuIdx);
			if(frameinfo != null){
				diagInfoObject.refreshByFrame(frameinfo);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	/**
	 * pausetime is stamped on stop as well as on pause.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("TimeCheck", "onStop");
		GlobalVars.pausetime = System.currentTimeMillis();

	}

	/**
	 * The scan view is paused here and unpaused in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		GlobalVars.pausetime = System.currentTimeMillis();

		if (mScanImageView != null) {
			mScanImageView.setPause(true);
		}

	}

	/**
	 * While the measure or clear popup is visible, back only closes it. Otherwise every backed-up
	 * global is restored, dd is stopped and the activity finishes through super.
	 */
	@Override
	public void onBackPressed() {
		Log.e("TimeCheck", "onBackPressed");
		if (ly_mesure.isShown() || ly_clear.isShown()) {
			ClearPopup();

		} else {
			GlobalVars.restoreVars();

			GlobalVars.restorePinfo();

			GlobalVars.probetype = backup_probeType;

			GlobalVars.dopplerParam = backup_doppler.copy();

			if (GlobalVars.dopplerParam.isDoppler) {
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
			if (dd != null) {
				dd.interrupt();
				dd = null;
			}

			super.onBackPressed();
		}
	}

	/**
	 * Closes every popup, including the devType 2 quick-settings popup and its button state.
	 */
	void ClearPopup() {
		if (GlobalVars.devType == 2) {
			isQsetting = false;
			ly_qsetting.setVisibility(View.GONE);
			btn_qsetting.setBackgroundResource(R.drawable.btn_default_off);
		}
		HideLayout();
	}

	/**
	 * Hides every popup and measure sub-panel, both directly and again through runOnUiThread.
	 * Layouts other than devType 2 also reset the PW, M, fetal and volume rows and the clear,
	 * measure and preset highlights. devType 2 hides its TGC, gain and dynamic-range popups.
	 */
	public void HideLayout() {
		Log.e("TimeCheck", "HideLayout");

		if (GlobalVars.devType != 2) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					ly_mesure.setVisibility(View.GONE);
					ly_clear.setVisibility(View.GONE);
					ly_dummy.setVisibility(View.GONE);
					
					binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
					if(ly_mesure_full != null){
						ly_mesure_full.setVisibility(View.GONE);
					}
					if(btn_show_mesure2 != null){
						btn_show_mesure2.setBackgroundResource(R.drawable.btn_cmode_off);
					}
				}
			});
			binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
			ly_mesure.setVisibility(View.GONE);
			ly_clear.setVisibility(View.GONE);
			ly_dummy.setVisibility(View.GONE);
			binding.lyFetalButtons.setVisibility(View.GONE);
			binding.lyVolumeButtons.setVisibility(View.GONE);
			binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.GONE);
			binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.GONE);
			binding.lyPwmeasureFull.setVisibility(View.GONE);
			binding.lyMmeasureFull.setVisibility(View.GONE);
			if(ly_mesure_full != null){
				ly_mesure_full.setVisibility(View.GONE);
			}
			if(btn_show_mesure2 != null){
				btn_show_mesure2.setBackgroundResource(R.drawable.btn_cmode_off);
			}					
			
			btn_clear.setBackgroundResource(R.drawable.btn_default_off);
			btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
			btn_preset.setBackgroundResource(R.drawable.btn_default_off);
		} else {
			runOnUiThread(new Runnable() {

				@Override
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
	}

	/**
	 * isEnable switches TGC, dynamic range and gain together, and measure and clear the opposite
	 * way. On layouts other than devType 2, record and preset follow isEnable. The Doppler, PW and
	 * M controls after the branches are disabled and dimmed whatever is passed.
	 */
	public void SetEnable(boolean isEnable) {
		if (isEnable) {

			section1.setEnabled(true);
			section2.setEnabled(true);
			section3.setEnabled(true);
			section4.setEnabled(true);
			vseek_bar.setEnabled(true);

			tgc1_left.setEnabled(true);
			tgc1_right.setEnabled(true);
			tgc2_left.setEnabled(true);
			tgc2_right.setEnabled(true);
			tgc3_left.setEnabled(true);
			tgc3_right.setEnabled(true);
			tgc4_left.setEnabled(true);
			tgc4_right.setEnabled(true);

			dr_left.setEnabled(true);
			dr_right.setEnabled(true);

			gain_left.setEnabled(true);
			gain_right.setEnabled(true);
			if (GlobalVars.devType != 2) {
				btn_show_mesure.setVisibility(View.VISIBLE);

				btn_show_mesure.setEnabled(false);
				btn_show_mesure.setAlpha(0.3f);

				btn_clear.setVisibility(View.GONE);
				btn_clear.setEnabled(false);
				btn_clear.setAlpha(0.3f);

				btn_record.setVisibility(View.VISIBLE);
				btn_record.setEnabled(true);
				btn_record.setAlpha(1f);

				btn_preset.setEnabled(true);
				btn_preset.setAlpha(1f);
			}
		} else {
			section1.setEnabled(false);
			section2.setEnabled(false);
			section3.setEnabled(false);
			section4.setEnabled(false);
			vseek_bar.setEnabled(false);

			tgc1_left.setEnabled(false);
			tgc1_right.setEnabled(false);
			tgc2_left.setEnabled(false);
			tgc2_right.setEnabled(false);
			tgc3_left.setEnabled(false);
			tgc3_right.setEnabled(false);
			tgc4_left.setEnabled(false);
			tgc4_right.setEnabled(false);

			dr_left.setEnabled(false);
			dr_right.setEnabled(false);

			gain_left.setEnabled(false);
			gain_right.setEnabled(false);

			if (GlobalVars.devType != 2) {
				btn_show_mesure.setVisibility(View.VISIBLE);

				btn_show_mesure.setEnabled(true);
				btn_show_mesure.setAlpha(1f);

				btn_clear.setVisibility(View.GONE);
				btn_clear.setEnabled(true);
				btn_clear.setAlpha(1f);

				btn_record.setVisibility(View.GONE);
				btn_record.setEnabled(false);
				btn_record.setAlpha(0.3f);

				btn_preset.setEnabled(false);
				btn_preset.setAlpha(0.3f);
			}

		}
		seek_cprf.setEnabled(false);
		seek_cprf.setAlpha(0.4f);
		btn_roilarge.setEnabled(false);
		btn_roilarge.setAlpha(0.4f);
		btn_roinorm.setEnabled(false);
		btn_roinorm.setAlpha(0.4f);
		btn_stleft.setEnabled(false);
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
		

		binding.lyLeftpan.lyDoppler.btnSlow.setEnabled(false);
		binding.lyLeftpan.lyDoppler.btnSlow.setAlpha(0.4f);
		binding.lyLeftpan.lyDoppler.btnMedium.setEnabled(false);
		binding.lyLeftpan.lyDoppler.btnMedium.setAlpha(0.4f);
		binding.lyLeftpan.lyDoppler.btnFast.setEnabled(false);
		binding.lyLeftpan.lyDoppler.btnFast.setAlpha(0.4f);
		btn_pwstleft.setEnabled(false);
		btn_pwstleft.setAlpha(0.4f);
		btn_pwstcenter.setEnabled(false);
		btn_pwstcenter.setAlpha(0.4f);
		btn_pwstright.setEnabled(false);
		btn_pwstright.setAlpha(0.4f);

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
    
    /**
     * Opens the file and prepares the review in two phases. The first runs now: it saves lines and
     * samples, opens the file and creates the extractor with the current patient info. It then
     * extracts once with the scan view's current size, zero before layout; if that does not return
     * "true", it shows an error dialog and returns false. The second phase is posted and runs
     * after layout, where it loads and renders the file.
     */
    public boolean ExtractRecordFile(String filePath)
	{
		try {
			backup_lines=GlobalVars.lines;
			backup_samples=GlobalVars.samples;
			raf=new RandomAccessFile(filePath, "rw");
			raf.seek(0);
            extractor=new RecordExtractor();
            extractor.backupVars();
            extractor.pInfo=GlobalVars.patientInfo;
            extractor.isInfoSetted=true;
            // The extractor reports success as the string "true". Any other result leaves raf open
            // for onDestroy to close.
            if(!extractor.ExtractRecordFile(ctx, raf, mScanImageView.getWidth(), mScanImageView.getHeight(), 1).equals("true")){
            	Dialog ld=new Dialog(ctx);
            	showSimpleMessage(getString(R.string.DLG_TITLE_PLAYER), getString(R.string.DLG_MSG_PLAY_ERR), ld);
            	return false;
            }
            // The probe type switches to the file's now, because setDevUI reads it before the
            // posted half runs.
            backup_probeType=GlobalVars.probetype;
            GlobalVars.probetype=extractor.probeType;
            
			mScanImageView.post(new Runnable() {
				
				@Override
				public void run() {
					// Second pass, using the laid-out size of the scan view.
					extractor.ExtractRecordFile(ctx, raf, mScanImageView.getWidth(), mScanImageView.getHeight(), 1);
					centerx=mScanImageView.getWidth();
					centery=mScanImageView.getHeight();
					long s=extractor.startOfFrame;
					extractor.SyncVars(); // Global로 값을 지정한다.
					// 라인, 샘플을 바꾼다
					GlobalVars.scanHanlder.sendEmptyMessage(3);
					// Lines and samples are taken only for 128 or 256 lines and 512 or 1024
					// samples. The frame length becomes lines × samples plus the header, so 256 ×
					// 512 gives 131072 plus DEFINE.FRAME_HEADER_LENGTH. Other values leave the
					// current geometry.
					if(extractor.linesb==128 || extractor.linesb==256){
						GlobalVars.lines=(int)extractor.linesb;
						if(extractor.samplesb==1024 || extractor.samplesb==512){
							GlobalVars.samples=(int)extractor.samplesb;
							DEFINE.ChangeFrameLength(GlobalVars.lines*GlobalVars.samples+DEFINE.FRAME_HEADER_LENGTH);
						}
					}
					
					// The depth request runs on a thread of its own rather than on the UI thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							requestChangeDepth(GlobalVars.depth);
						}
					}).start();
                    
                    // Each backup below is taken again just before its global is overwritten, so
                    // it holds the value from before the review.
                    backup_probeType=GlobalVars.probetype;
                    GlobalVars.probetype=extractor.probeType;
                    
                    backup_bright=GlobalVars.bright;
                    GlobalVars.bright=extractor.bright;
					    
						backup_graymapid=GlobalVars.graymapid;
						backup_faveid=GlobalVars.faveIdx;
						backup_filterid=GlobalVars.filteridx;
						
					// A filter id of -1 keeps the current filter, and frame averaging is taken
					// only when the file used it.
					if(extractor!=null){
						GlobalVars.graymapid=extractor.graymapID;
						if(extractor.filterID!=-1) GlobalVars.filteridx=extractor.filterID;
						if(extractor.isFrameAve) GlobalVars.faveIdx=extractor.frameAveID;
					}
						
					backup_contrast=GlobalVars.contrast;
                    // Contrast is clamped to 0.5..1.5, so 2.0 becomes 1.5 and 0.2 becomes 0.5. The
                    // final else is reached only by NaN, which fails every comparison, and gives
                    // 1.0.
                    if(extractor.contrast>=0.5f && extractor.contrast<=1.5f){
                    	GlobalVars.contrast=extractor.contrast;
                    }else if(extractor.contrast<0.5f){
                    	GlobalVars.contrast=0.5f;
                    }else if(extractor.contrast>1.5f){
                    	GlobalVars.contrast=1.5f;
                    }else
                    	GlobalVars.contrast=1.0f;
                    
                    backup_gamma=GlobalVars.gamma;
                    // Gamma outside 0.5..2.0, or NaN, falls back to 1.0 instead of being clamped,
                    // so 3.0 gives 1.0.
                    if(extractor.gamma>=0.5f && extractor.gamma<=2.0f)
                    	GlobalVars.gamma=extractor.gamma;
                    else
                    	GlobalVars.gamma=1.0f;
                    
                    backup_sigmoid=GlobalVars.sigmoid;
                    GlobalVars.sigmoid=extractor.sigmoid;
                    
                    backup_sigcenter=GlobalVars.sigcenter;
                    GlobalVars.sigcenter=extractor.sigcenter;
                    
                    backup_grayMin=GlobalVars.grayMin;
                    GlobalVars.grayMin=extractor.grayMin;
                    backup_grayMax=GlobalVars.grayMax;
                    GlobalVars.grayMax=extractor.grayMax;
                    backup_grayUseOffsetMin=GlobalVars.grayUseOffsetMin;
                    GlobalVars.grayUseOffsetMin=extractor.grayUseOffsetMin;
                    backup_grayUseOffsetMax=GlobalVars.grayUseOffsetMax;
                    GlobalVars.grayUseOffsetMax=extractor.grayUseOffsetMax;
                    
                    backup_currPreset=GlobalVars.curr_preset_user;
                    GlobalVars.curr_preset_user=extractor.currPreset_user;
                    
		            // Settings go to the scan view before the file's scale, and the measurement
		            // restore is posted so it runs with both in place.
		            mScanImageView.changeSettings();
                    GlobalVars.scale=extractor.scale;
		            mScanImageView.setScale();               
		            
                    mScanImageView.post(new Runnable() {
						
						@Override
						public void run() {
							mScanImageView.setFocusGap(extractor.gapX, extractor.gapY);
							mScanImageView.invalidate();
							
							mLineView.ScaleChange();
							
							// Recreates the saved measurements by type: 0 line, 4 three-point
							// line, 1 arc, 2 text, 3 fetal or volume label, 10 to 12 PW measures
							// and 20 to 22 M measures. A null list leaves nothing to restore.
							// Lines and text get one more ScaleChange after layout.
							ArrayList<MeasureObject> arrMO=extractor.getMeasureObjects();
							if(arrMO==null) return;
							for(int i=0;i<arrMO.size();i++){
								MeasureObject mo=arrMO.get(i);
								if(mo.type==0){ // Line
                                	mLineView.createLine(mo.x, mo.y, mo.x2, mo.y2, mo.Fetaltype, mo.VolumeType);
                                	mLineView.ScaleChange();
									scanHanlder.sendEmptyMessage(3);
									mLineView.post(new Runnable() {
										
										@Override
										public void run() {
											mLineView.ScaleChange();
										}
									});
                                }else if(mo.type==4){
                                	mLineView.createLine(mo.x, mo.y, mo.x2, mo.y2, mo.x3, mo.y3, mo.Fetaltype, mo.VolumeType, true);
                                	mLineView.ScaleChange();
									scanHanlder.sendEmptyMessage(3);
									mLineView.post(new Runnable() {
										
										@Override
										public void run() {
											mLineView.ScaleChange();
										}
									});
                                }else if(mo.type==1){ // arc
                                	mLineView.createArc(mo.x, mo.y, mo.x2, mo.y2, mo.x3, mo.y3, mo.x4, mo.y4, mo.Fetaltype);
                                	mLineView.ScaleChange();
									scanHanlder.sendEmptyMessage(3);
                                }else if(mo.type==2){ // text
                                	mLineView.createText(mo.x, mo.y, mo.str);
                                	mLineView.ScaleChange();
									scanHanlder.sendEmptyMessage(3);
									mLineView.post(new Runnable() {
										
										@Override
										public void run() {
											mLineView.ScaleChange();
										}
									});
                                }else if(mo.type==3){
                                	// Fetal types 1 to 5 look up the BPD, HC, FL, AC and CRL
                                	// tables with FetalLength × 10. Any exception, and a lookup
                                	// result of -1, give the out-of-range age text.
                                	if(mo.Fetaltype!=0){
                                		int idx=mo.Fetaltype;
                                		float cmValue=-1;
                                		String fetalName="";
                                		double value=mo.FetalLength;
                                		Log.e("Measure", "Fetal Load:"+mo.Fetaltype+" "+mo.FetalLength);
                                		try{
	                                		switch(idx){
	                                		case 1:
	                                			// BPD
	                                			fetalName="BPD:";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrBPD, value*10);
	                                			
	                                			break;
	                                		case 2:
	                                			// HC
	                                			fetalName="HC :";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrHC, value*10);
	                                			break;
	                                		case 3:
	                                			// FL
	                                			fetalName="FL :";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrFL, value*10);
	                                			break;
	                                		case 4:
	                                			// AC
	                                			fetalName="AC :";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrAC, value*10);
	                                			break;
	                                		case 5:
	                                			// CRL
	                                			fetalName="CRL:";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrCRL, value*10);
	                                			break;
	                                		}
                                		}catch(Exception e){e.printStackTrace();
                                			cmValue=-1;
                                		}
                    					String gaStr="";
                    					if(cmValue==-1) gaStr="\tGA:out of range.";
                    					else{
                    						// The integer part is weeks, and dividing the fraction
                    						// by 1/7 gives days. So 20.5 gives 20 weeks and 3.5,
                    						// shown as 20w3d, while 20.1 gives 0.7 days and shows
                    						// only 20w.
                    						int oo=(int)cmValue;
                    						float week=(float)((float)(cmValue-oo)/0.14285715f);
	                    					if(week>1)gaStr=String.format(" %dw%dd", oo,(int)week);
	                    					else gaStr=String.format(" %dw", oo);
                    					}
										// The label is name, FetalLength × 10 in mm and the age;
										// FetalLength 4.5 with age 20.5 gives "BPD: 45.00mm
										// 20w3d". It goes into slot idx of the fetal set.
										fetalObject.arrFetalObj[idx]=new DrawObject(
												fetalName+" "+String.format("%.2fmm ", mo.FetalLength*10)+gaStr,
												0, 0, null, Color.WHITE, idx, value);
										fetalObject.drawObject(0,idx,fetalObject.arrFetalObj[idx]);
					                    fetalObject.modeChange(0);
                                	}
                                	// Volume types 1 to 3 are width, height and length. Values
                                	// over 10 are shown unchanged as cm, and others × 10 as mm, so
                                	// 12.3 gives "Width : 12.30cm" and 4.2 gives "Width :
                                	// 42.00mm". Any other type leaves the text empty.
                                	if(mo.VolumeType!=0){
                                		int sel=mo.VolumeType;
                                		String volumeText="";
                                		double value=mo.FetalLength;
                                		Log.e("Measure", "Volume Load:"+mo.VolumeType+" "+mo.FetalLength);
                                		try{
	                                		switch(sel){
	                                		case 1:
	                                			// Width
	                                			if(value>10) volumeText=String.format("Width : %.2fcm ", value);
												else volumeText=String.format("Width : %.2fmm ", value*10);
	                                			break;
	                                		case 2:
	                                			// Height
	                                			if(value>10) volumeText=String.format("Height : %.2fcm ", value);
												else volumeText=String.format("Height : %.2fmm ", value*10);
	                                			break;
	                                		case 3:
	                                			// Length
	                                			if(value>10) volumeText=String.format("Length : %.2fcm ", value);
												else volumeText=String.format("Length : %.2fmm ", value*10);
	                                			break;
	                                		}
                                		}catch(Exception e){e.printStackTrace();}

                                		fetalObject.arrVolumeObj[sel]=
                                				new DrawObject(volumeText, 0, 0, null, Color.WHITE, sel, value);
										fetalObject.drawObject(1, sel, fetalObject.arrVolumeObj[sel]);
					                    fetalObject.modeChange(1);
                                	}
                                }
                                // A PW velocity measure keeps one point; time and heart rate keep
                                // two.
                                if(mo.type==10){
                                	pwDrawView.CreateMeasure(1, new PointF(mo.x,mo.y), null);
                                }else if(mo.type==11){
                                	pwDrawView.CreateMeasure(2, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }else if(mo.type==12){
                                	Log.e("LogCheck", "obj type:"+mo.type);
                                	pwDrawView.CreateMeasure(3, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }
                                
                                // All three M measures keep two points.
                                if(mo.type==20){
                                	mmodeDrawView.CreateMeasure(1, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }else if(mo.type==21){
                                	mmodeDrawView.CreateMeasure(2, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }else if(mo.type==22){
                                	Log.e("LogCheck", "obj type:"+mo.type);
                                	mmodeDrawView.CreateMeasure(3, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }
							}
						}
					});
					// Renders the stored frame. The ruler takes its focal data, the Doppler ROI
					// and steering from GlobalVars go to jni with colour drawing on, the scan view
					// is frozen, 13011 updates the labels, and the frame goes through
					// imagePacketRecievedByte.
					try{
						FrameData data=extractor.frameImage;
						mSideRuler.setFL(data.fl,data.isMultiFL, data.isMFable);
		                mSideRuler.setDp((int)GlobalVars.depth);
		                
						GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, true,
								true,GlobalVars.dopplerParam.steer_degree);
						GlobalVars.jni.setDrawDoppler(true);
						mScaleView.isDrawDopplerColor=GlobalVars.dopplerParam.isDoppler;
		                
						mScanImageView.setFreeze(true);
						
		                Message msg=new Message();
		                msg.what=13011;
		                msg.obj=data.getFrameInfo();
		                scanHanlder.sendMessage(msg);
		                frameinfo=data.getFrameInfo();
		                
						imagePacketRecievedByte(data, 0);
						// A frame with colour data selects the Doppler tab and shows the invert
						// switch state taken from GlobalVars.
						if(data.cdata!=null){
							// Doppler 모드다
							if(data.dopplerParam!=null){
								Log.e("TimeCheck", "extractor.dopplerParam.dopplerInvert:"+data.dopplerParam.dopplerInvert);
								
								if(GlobalVars.dopplerParam.dopplerInvert){
									swch_intert.setBackgroundResource(R.drawable.btn_default);
									swch_intert.setText(R.string.txt_on);
								}else{
									swch_intert.setBackgroundResource(R.drawable.btn_default_off);
									swch_intert.setText(R.string.txt_off);
								}
							}
							
							menuIdx=4;
							isOnDoppler=true;
							btn_doppler.setBackgroundResource(R.drawable.btn_default);
							btn_doppler.setImageResource(R.drawable.img_cf_s);
							resetMenu(menuIdx);
						}
						// PW record: the live pwParam is saved to pwDopplerParam_bak before the
						// frame's copy replaces it, and the M button is disabled. The rewind
						// bitmap is either copied from the stored one or built from the raw PW
						// data.
						if(data.pwmBitmap!=null || data.pwdata!=null){ // PWM Record
							pwDopplerParam_bak=GlobalVars.pwParam.copy();
							GlobalVars.pwParam=data.pwParam.copy();
							pwUIView.corr=GlobalVars.pwParam.correction_angle;
							btn_mmode.setEnabled(false);
	        				btn_mmode.setAlpha(0.4f);
	        				
							if(data.pwmBitmap!=null){
								Log.e("TimeCheck", "extractor.pwmBitmap:"+data.pwmBitmap.getByteCount());
								pwDrawView.rewindBitmap=data.pwmBitmap.copy(data.pwmBitmap.getConfig(), true);
							}
							if(data.pwdata!=null){
								Log.e("TimeCheck", "extractor.data.pwdata.length:"+data.pwdata.length);
								pwDrawView.makeRewindBitmap(data.pwdata,data.pwParam.copy());
							}
							Log.e("TimeCheck", "pwm line:"+(int)GlobalVars.pwParam.scan_line);
							Log.e("TimeCheck", "pwm sample:"+(int)GlobalVars.pwParam.scan_start_depth);
	        				
	        				// PWM Mode ON
	        				runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Turns PW mode on as the PW button does, raising the views in
									// the same order, but with a forced rewind bitmap and the PW
									// tab open.
									pwDrawView.isFirst=true;
					                menuIdx=5;
					                resetMenu(menuIdx);
					                
					                GlobalVars.pwParam.pw_on=1;
					                pwUIView.bringToFront();
					                pwUIView.InitPos();
					                
					    			GlobalVars.isPWmode=true;
					    			pwDrawView.showForceRewindBitamp=true;
					    	    	pwDrawView.bringToFront();
					    	    	// The 0xff masks read the byte fields as unsigned, so a stored
					    	    	// byte of -56 becomes 200.
					    	    	pwUIView.setInitPost(0x000000ff&(int)GlobalVars.pwParam.scan_line, 0x000000ff&GlobalVars.pwParam.scan_start_depth);
					    	    	ly_ctl.bringToFront();
					    	    	ly_diaginfo.bringToFront();
					    	    	ly_diaginfo.invalidate();
					    	    	image_ly.bringToFront();
					    	    	image_ly.invalidate();
					    	    	
					    	    	ly_pwdraw.bringToFront();
					    	    	btn_pw.setBackgroundResource(R.drawable.btn_default);
					    	    	ly_pwdraw.setVisibility(View.VISIBLE);
					    	    	
					                pwUIView.refreshOnDraw();
					                // Sweep speed 2, 4, 8 or 16 sets bar position 0 to 3; any
					                // other speed leaves the bar alone. If the position changes,
					                // the bar's listener writes the same speed back into pwParam.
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
								}
							});
		        		}
		        		
	        			// M record: the same steps as PW, using mdata and disabling the PW button
	        			// instead.
	        			if(data.mdata!=null){ // Mmod Mode
	        				pwDopplerParam_bak=GlobalVars.pwParam.copy();
							GlobalVars.pwParam=data.pwParam.copy();
							pwUIView.corr=GlobalVars.pwParam.correction_angle;
							btn_pw.setEnabled(false);
	        				btn_pw.setAlpha(0.4f);

							if(data.mdata!=null){
								Log.e("TimeCheck", "extractor.data.mdata.length:"+data.mdata.length+"  sweep"+GlobalVars.pwParam.msweep_speed);
								mmodeDrawView.makeRewindBitmap(data.mdata,data.pwParam.copy());
							}
							Log.e("TimeCheck", "pwm line:"+(int)GlobalVars.pwParam.scan_line);
							Log.e("TimeCheck", "pwm sample:"+(int)GlobalVars.pwParam.scan_start_depth);
	        				
	        				// M Mode ON
	        				runOnUiThread(new Runnable() {
	        							
	        							@Override
	        							public void run() {
	        								mmodeDrawView.isFirst=true;
	        				                menuIdx=6;
	        				                resetMenu(menuIdx);
	        				                
	        				                GlobalVars.pwParam.m_mode_on=1;
	        				                pwUIView.bringToFront();
	        				                pwUIView.InitPos();
	        				    			GlobalVars.isMmode=true;
	        				    			mmodeDrawView.showForceRewindBitamp=true;
	        				    	    	mmodeDrawView.bringToFront();
	        				    	    	pwUIView.setInitPost(0x000000ff&(int)GlobalVars.pwParam.scan_line, 0x000000ff&GlobalVars.pwParam.scan_start_depth);
	        				    	    	ly_ctl.bringToFront();
	        				    	    	ly_diaginfo.bringToFront();
	        				    	    	ly_diaginfo.invalidate();
	        				    	    	image_ly.bringToFront();
	        				    	    	image_ly.invalidate();
	        				    	    	
	        				    	    	ly_pwdraw.bringToFront();
	        				    	    	btn_mmode.setBackgroundResource(R.drawable.btn_default);
	        				    	    	ly_pwdraw.setVisibility(View.VISIBLE);
	        				    	    	
	        				                pwUIView.refreshOnDraw();
	        				                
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
	        							}
	        						});
		        		}else{
		        			Log.e("TimeCheck", "extractor.pwmBitmap NULL");
		        		}
					}catch(Exception e){e.printStackTrace();}
					
                    // The control bars are refreshed from the values the sync just put into
                    // GlobalVars; dr 66 gives bar 6, and gain 255 gives 100%.
                    vseek_bar.setProgress((int)(GlobalVars.dr-30)/6);
                    txt_drange.setText((int)GlobalVars.dr+"db");
					
		            section1.setProgress(GlobalVars.tgc[0]);
		            section2.setProgress(GlobalVars.tgc[1]);
		            section3.setProgress(GlobalVars.tgc[2]);
		            section4.setProgress(GlobalVars.tgc[3]);
		            txt_sec1.setText(GlobalVars.tgc[0]+"%");
		            txt_sec2.setText(GlobalVars.tgc[1]+"%");
		            txt_sec3.setText(GlobalVars.tgc[2]+"%");
		            txt_sec4.setText(GlobalVars.tgc[3]+"%");
		            mSideRuler.setDp((int)GlobalVars.depth);
		            int i=(int)((float)(GlobalVars.gain/255.0f)*100.0f+0.5f);
		            seek_gain.setProgress(i);
		            txt_gain.setText(i+"%");
		            
                    if(GlobalVars.devType!=2){
	                    txt_bright.setText(GlobalVars.GetBrightString());
	                    seek_bright.setMax(100);
	                    seek_bright.setProgress(GlobalVars.GetBrightProgress());
                        seek_contrast.setMax(100);
                        seek_contrast.setProgress(1);
                        seek_contrast.setProgress(GlobalVars.GetContrastProgress());
                        txt_contrast.setText(GlobalVars.GetContrastString());
                    }
	                
	                if(list_preset!=null){ // 기존 프리셋 세팅으로 바뀌어버린다.
	                    list_preset.setEnabled(true);
	                    for(int j=0;j<GlobalVars.arrPreset.size();j++){
	                    	if(GlobalVars.arrPreset.get(j).getPresetName().equals(extractor.presetName)){
	                            mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(j).Id);
	                            list_preset.smoothScrollToPosition(j);
	                    	}
	                    }
	                    GlobalVars.lastPresetName=extractor.presetName;
	                    list_preset.setEnabled(false);
	                    Log.e("TimeCheck", "preset extract:"+extractor.presetIdx);
	                }
	                // A Doppler file also enables the Doppler button and opens the Doppler tab.
	                if(extractor.isDopplerFile){
	                	menuIdx=4;
	                	isOnDoppler=true;
						btn_doppler.setBackgroundResource(R.drawable.btn_default);
						btn_doppler.setImageResource(R.drawable.img_cf_s);
						btn_doppler.setEnabled(true);
						btn_doppler.setAlpha(1.0f);
	                	resetMenu(menuIdx);
	                }
	                mLineView.ScaleChange();
	                scanHanlder.sendEmptyMessage(3);
				}
			});
			// true means the posted work was scheduled; errors inside that work are only logged.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){ e.printStackTrace(); }
		return false;
	}

	/**
	 * Dialog for GlobalVars.isAnistropic and its iter, smiter, dt, a1, a2 and edgeheight values.
	 * Any open filter dialog is cancelled first, so only one exists. On/off takes effect at once.
	 * Apply parses all six fields, sends them to the scan view's jni and requests a refresh
	 * without closing. Cancel and dismiss hide the keyboard for each field.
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

		// Watches outside touches, with a transparent, undimmed window pinned to the top left so
		// the image stays visible behind it.
		adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

		final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_smiter = (EditText) adlg
				.findViewById(R.id.d_edt_smiter);
		final EditText edt_dt = (EditText) adlg.findViewById(R.id.d_edt_dt);
		final EditText edt_a1 = (EditText) adlg.findViewById(R.id.d_edt_a1);
		final EditText edt_a2 = (EditText) adlg.findViewById(R.id.d_edt_a2);
		final EditText edt_edgeheight = (EditText) adlg.findViewById(R.id.d_edt_edgeheight);

		final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

		edt_iter.setText("" + GlobalVars.iter);
		edt_smiter.setText("" + GlobalVars.smiter);
		edt_dt.setText("" + GlobalVars.dt);
		edt_a1.setText("" + GlobalVars.a1);
		edt_a2.setText("" + GlobalVars.a2);
		edt_edgeheight.setText("" + GlobalVars.edgeheight);

		if (GlobalVars.isAnistropic) {
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		btn_onoff.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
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

		btn_apply.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Each field must hold text that parses as its type: whole numbers for the
				// iteration counts and edge height, decimals for dt, a1 and a2.
				GlobalVars.iter = Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.smiter = Integer.parseInt(edt_smiter.getText().toString());
				GlobalVars.edgeheight = Integer.parseInt(edt_edgeheight.getText().toString());
				GlobalVars.dt = Float.parseFloat(edt_dt.getText().toString());
				GlobalVars.a1 = Float.parseFloat(edt_a1.getText().toString());
				GlobalVars.a2 = Float.parseFloat(edt_a2.getText().toString());

				mScanImageView.jni.setADParams(GlobalVars.iter, GlobalVars.smiter, GlobalVars.dt,
						GlobalVars.a1, GlobalVars.a2, GlobalVars.edgeheight);

				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) adlg.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);

				adlg.dismiss();
			}
		});

		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				Log.e("TimeCheck", "DLG DISMISS");

				InputMethodManager imm = (InputMethodManager) adlg.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);


				adlg.cancel();

			}
		});

		// A touch outside cancels the dialog, which also runs the dismiss listener.
		adlg.setCanceledOnTouchOutside(true);

		adlg.show();

	}
	
	
	/**
	 * Dialog for the KYUAD settings. On/off flips GlobalVars.isKYUAD, and apply stores the four
	 * values and sends them with that flag through setKYUParams. An earlier dialog is dismissed
	 * here rather than cancelled.
	 */
	void showKYUAD() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (adlg != null) {
			adlg.dismiss();
			adlg = null;
		}
		adlg = new Dialog(ctx);
		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				adlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				
			}
		});
		adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		adlg.setContentView(R.layout.dlg_kyuad);

		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

		final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_depth = (EditText) adlg.findViewById(R.id.d_edt_depth);
		final EditText edt_smiter = (EditText) adlg.findViewById(R.id.d_edt_smiter);
		final EditText edt_param = (EditText) adlg.findViewById(R.id.d_edt_param);

		final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

		edt_iter.setText("" + GlobalVars.kyuiter);
		edt_smiter.setText("" + GlobalVars.kyusmiter);
		edt_param.setText("" + GlobalVars.kyuparam);
		edt_depth.setText("" + GlobalVars.kyudepth);

		if (GlobalVars.isKYUAD) {
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		btn_onoff.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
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

		btn_apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The iteration counts and depth must be whole numbers and the parameter a
				// decimal.
				GlobalVars.kyuiter = Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.kyusmiter = Integer.parseInt(edt_smiter.getText().toString());
				GlobalVars.kyudepth = Integer.parseInt(edt_depth.getText().toString());
				GlobalVars.kyuparam = Float.parseFloat(edt_param.getText().toString());

				mScanImageView.jni.setKYUParams(GlobalVars.isKYUAD, GlobalVars.kyuiter,
						GlobalVars.kyusmiter, GlobalVars.kyudepth, GlobalVars.kyuparam);

				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) adlg.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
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
	 * Dialog for biiter, bifwidth, bisigdomain and bisigrange. On/off flips GlobalVars.isBnh and
	 * refreshes at once. Apply stores the four values and passes them to setBIParams with
	 * GlobalVars.isBilateral as the flag.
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

		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		
		adlg.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

		final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
		final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
		final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);

		final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

		edt_iter.setText("" + GlobalVars.biiter);
		edt_fwidth.setText("" + GlobalVars.bifwidth);
		edt_sigdomain.setText("" + GlobalVars.bisigdomain);
		edt_sigrange.setText("" + GlobalVars.bisigrange);

		if (GlobalVars.isBnh) {
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		btn_onoff.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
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

		btn_apply.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				GlobalVars.biiter = Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.bifwidth = Integer.parseInt(edt_fwidth.getText().toString());
				GlobalVars.bisigdomain = Float
						.parseFloat(edt_sigdomain.getText().toString());
				GlobalVars.bisigrange = Float
						.parseFloat(edt_sigrange.getText().toString());

				mScanImageView.jni.setBIParams(GlobalVars.isBilateral, GlobalVars.biiter,
						GlobalVars.bifwidth, GlobalVars.bisigdomain, GlobalVars.bisigrange);
				
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Cancel uses the activity's input method service, while the dismiss listener asks
				// the dialog's context.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

				adlg.cancel();
			}
		});

		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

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

	// Reuses the bilateral dialog layout for the NLM parameters
	void showNLM() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		if (adlg != null) {
			adlg.cancel();
			adlg = null;
		}

		adlg = new Dialog(ctx);
		adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		adlg.setContentView(R.layout.dlg_bil);

		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		
		adlg.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

		final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
		final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
		final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);

		final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

		// The fields of the reused layout map as iter → nlmH, fwidth → nlmTw, sigdomain → nlmSw
		// and sigrange → bisigrange, so the last field edits the same value as the bilateral
		// dialog. Apply only stores and refreshes; nothing is sent to jni here.
		edt_iter.setText("" + GlobalVars.nlmH);
		edt_fwidth.setText("" + GlobalVars.nlmTw);
		edt_sigdomain.setText("" + GlobalVars.nlmSw);
		edt_sigrange.setText("" + GlobalVars.bisigrange);

		if (GlobalVars.isNLM) {
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		btn_onoff.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (GlobalVars.isNLM) {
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

		btn_apply.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// nlmH, nlmTw and nlmSw need whole numbers; the fourth field needs a decimal.
				GlobalVars.nlmH = Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.nlmTw = Integer.parseInt(edt_fwidth.getText().toString());
				GlobalVars.nlmSw = Integer.parseInt(edt_sigdomain.getText().toString());
				GlobalVars.bisigrange = Float.parseFloat(edt_sigrange.getText().toString());
				
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

				adlg.cancel();
			}
		});

		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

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
	 * Builds the panels that depend on the file. Order matters: setDopplerUI creates the PW and M
	 * views, SetNewDiagInfoUI creates fetalObject and diagInfoObject used by later messages, and
	 * setFullscreenUI assigns ly_Content. The whole chain sits in one try, so an exception stops
	 * the remaining steps and is only logged.
	 */
	public void setDevUI()
	{
		try {
			txt_model = (TextView)findViewById(R.id.txt_model);
			ly_leftinfo = (LinearLayout) findViewById(R.id.ly_leftinfo);
			leftInfoView = new LeftInfoView(this);
			leftInfoView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			ly_leftinfo.addView(leftInfoView);
			leftInfoView.setBackgroundColor(0);
			ly_leftinfo.setBackgroundColor(0);

			// Applies the current filter index before the panels read it.
			GlobalVars.setFilterSetting(GlobalVars.filteridx);

			setDopplerUI();

			InitMenuUI();
			
			SetPresetUIspin();
			
			setGraymapTable();
			
			InitMoreUI();
			SetNewDiagInfoUI();

			setFullscreenUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Builds the PW and M-mode tabs, bars, steering buttons, draw views and toggles. pwParam is
	 * reset to defaults here, so the bars start from default values; the posted extraction loads
	 * the file's values later.
	 */
	public void setPwDopplerUI(){
		btn_pwly = (Button)findViewById(R.id.btn_pwly);
		
		btn_pwly.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// PW parameter menu
				menuIdx = 5;
				resetMenu(menuIdx);	
			}
		});

		btn_mly = (Button)findViewById(R.id.btn_mly);
		
		btn_mly.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// M-mode parameter menu
				menuIdx = 6;
				resetMenu(menuIdx);	
			}
		});
		GlobalVars.pwParam = new PWDopplerParam();

		// Maps bar positions to pwParam. PRF and wall filter are position + 1 (0..9 → 1..10, 0..19
		// → 1..20), sample volume is position + 1 (1..4), correction angle is position − 85, and
		// sweep speeds are 2, 4, 8 and 16. There is no fromuser check, so positions set from code
		// also write pwParam. seek_pwdr and seek_mgain both write pwParam.gain.
		pwDopplerSeek = new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int seekval,
					boolean fromuser) {
				
				switch(seekBar.getId()) {
				case R.id.seek_pwprf : 
					GlobalVars.pwParam.prf = (byte)(seekval+1);
					txt_pwprf.setText(""+GlobalVars.pwParam.prf);
					break;
					
				case R.id.seek_wallfilter :
					GlobalVars.pwParam.wall_filter = (byte)(seekval +1) ;
					txt_wallfilter.setText(""+GlobalVars.pwParam.wall_filter);
					break;
				case R.id.seek_pwdr :
					GlobalVars.pwParam.gain = (byte)seekval;
					txt_pwdr.setText(""+GlobalVars.pwParam.gain);

					break;
				case R.id.seek_pwcangle :
					// progress 0..170 maps to a correction angle of -85..85
					GlobalVars.pwParam.correction_angle = (byte)((seekval - 85) );
					txt_pwcangle.setText(""+GlobalVars.pwParam.correction_angle);
					pwUIView.corr = GlobalVars.pwParam.correction_angle;
					pwUIView.invalidate();
					break;
				case R.id.seek_pwsample :
					GlobalVars.pwParam.sample_volume = (byte)(seekval + 1);
					txt_pwsample.setText(""+GlobalVars.pwParam.sample_volume);
					pwUIView.invalidate();
					break;
				case R.id.seek_pwbase:
					// Positions above 127 become negative bytes; the label masks with 0xff, so 200
					// still shows 200.
					GlobalVars.pwParam.baseline = (byte)seekval;
					txt_pwbase.setText(""+(GlobalVars.pwParam.baseline&0xff));
					pwDrawView.MoveBaseLine();
					pwDrawView.invalidate();
					break;
				case R.id.seek_pwsound:
					GlobalVars.pwParam.soundvol = (byte)seekval;
					txt_pwsound.setText(""+GlobalVars.pwParam.soundvol);
					break;
				case R.id.seek_pwsweep:
					// progress index selects a sweep speed of 2, 4, 8 or 16
					switch(seekval) {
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
					}
					txt_pwsweep.setText(""+GlobalVars.pwParam.sweep_speed);
					break;
				case R.id.seek_msweep:
					switch(seekval) {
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
					}
					txt_msweep.setText(""+GlobalVars.pwParam.msweep_speed);
					break;
				case R.id.seek_mgain:
					GlobalVars.pwParam.gain = (byte)seekval;
					txt_mgain.setText(""+seekval);

					break;
				case R.id.seek_mrejection:
					GlobalVars.pwParam.rejection = (byte)seekval;
					txt_mrejection.setText(""+seekval);

					break;

				}

			}


			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			// Releasing either sweep bar restarts the PW trace, releasing the baseline bar redraws
			// it, and then the views of whichever mode is on are redrawn.
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				switch(seekbar.getId()) {
				case R.id.seek_pwsweep :{
					pwDrawView.isFirst = true;
					break;
				}
				case R.id.seek_msweep:{

					pwDrawView.isFirst = true;
					break;
				}
				case R.id.seek_pwbase :  {
					pwDrawView.MoveBaseLine();
					pwDrawView.invalidate();
					break;
				}

				}

				if(GlobalVars.isPWmode){
					pwUIView.invalidate();
					pwDrawView.invalidate();
				}
				else if(GlobalVars.isMmode){
					pwUIView.invalidate();
					mmodeDrawView.invalidate();
				}

			}

		};

		// The steering buttons set pwParam.steering_angle to −15, 0 or 15, copy it to
		// pwUIView.steer and highlight their own segment.
		pwDopplerClick = new View.OnClickListener() {
			@Override
			public void onClick(View view){

				switch(view.getId()){
				case R.id.btn_pwstcenter:
					GlobalVars.pwParam.steering_angle = (byte)0;
					pwUIView.steer = GlobalVars.pwParam.steering_angle;
					btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
					btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle);
					btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
					
					break;
				case R.id.btn_pwstleft:
					GlobalVars.pwParam.steering_angle = (byte)-15;
					pwUIView.steer = GlobalVars.pwParam.steering_angle;
					btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left);
					btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
					btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
					break;
				case R.id.btn_pwstright:
					GlobalVars.pwParam.steering_angle = (byte)15;
					pwUIView.steer = GlobalVars.pwParam.steering_angle;
					btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
					btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
					btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right);
					break;

				}
				pwUIView.invalidate();
			}
		};

		// Bar maxima set the reachable ranges, for example correction angle 0..170 for −85..85 and
		// rejection 0..33.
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
		txt_mgain.setText(""+GlobalVars.pwParam.gain);
		txt_mrejection.setText(""+GlobalVars.pwParam.rejection);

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

		seek_wallfilter.setProgress(GlobalVars.pwParam.wall_filter-1);
		txt_wallfilter.setText(""+GlobalVars.pwParam.wall_filter);

		seek_pwprf.setProgress(GlobalVars.pwParam.prf-1);
		txt_pwprf.setText(""+GlobalVars.pwParam.prf);
		seek_pwdr.setProgress(GlobalVars.pwParam.gain);
		txt_pwdr.setText(""+GlobalVars.pwParam.gain);
		// The stored angle plus 85 gives the position, so −30 gives 55.
		seek_pwcangle.setProgress(GlobalVars.pwParam.correction_angle+85);
		txt_pwcangle.setText(""+GlobalVars.pwParam.correction_angle);
		seek_pwsample.setProgress(GlobalVars.pwParam.sample_volume-1);
		txt_pwsample.setText(""+GlobalVars.pwParam.sample_volume);
		seek_pwbase.setProgress(GlobalVars.pwParam.baseline);
		txt_pwbase.setText(""+GlobalVars.pwParam.baseline);
		switch(GlobalVars.pwParam.sweep_speed){
		case 2 :
			seek_pwsweep.setProgress(0);
			break;
		case 4 :
			seek_pwsweep.setProgress(1);
			break;
		case 8 :
			seek_pwsweep.setProgress(2);
			break;
		case 16 :
			seek_pwsweep.setProgress(3);
			break;

		}
		
	
		switch(GlobalVars.pwParam.msweep_speed){
		case 2 :
			seek_msweep.setProgress(0);
			break;
		case 4 :
			seek_msweep.setProgress(1);
			break;
		case 8 :
			seek_msweep.setProgress(2);
			break;
		case 16 :
			seek_msweep.setProgress(3);
			break;
		}
		
		
		txt_pwsweep.setText(""+(GlobalVars.pwParam.sweep_speed));
		txt_msweep.setText(""+(GlobalVars.pwParam.msweep_speed));
		
		seek_pwsound.setProgress(GlobalVars.pwParam.soundvol);
		txt_pwsound.setText(""+GlobalVars.pwParam.soundvol);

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

		if (GlobalVars.pwParam.invert == 1) {
			pw_invert.setChecked(true);
		} 
		// This replaces pwDopplerClick on the checkbox. A click toggles invert between 0 and 1 and
		// restarts the PW trace.
		pw_invert.setOnClickListener( new View.OnClickListener (){

			@Override
			public void onClick(View arg0) {
				if (GlobalVars.pwParam.invert ==1) {

					GlobalVars.pwParam.invert =0;
					pw_invert.setChecked(false);
				} else {
					GlobalVars.pwParam.invert =1;
					pw_invert.setChecked(true);
				}
				pwDrawView.isFirst = true;
				pwDrawView.invalidate();

			}
		});
		btn_pwstleft = (Button)findViewById(R.id.btn_pwstleft);
		btn_pwstcenter = (Button)findViewById(R.id.btn_pwstcenter);
		btn_pwstright = (Button)findViewById(R.id.btn_pwstright);

		// Only −15, 0 and 15 highlight a segment.
		switch(GlobalVars.pwParam.steering_angle){
		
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

		// The PW and M draw views share ly_pwdraw. pwUIView goes into image_ly with pwHandler and
		// the scan view's scale detector.
		pwDrawView = new PWDrawView(this,ly_pwdraw);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		pwDrawView.setLayoutParams(params);
		ly_pwdraw.addView(pwDrawView);

		mmodeDrawView = new MmodeDrawView(this,ly_pwdraw);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mmodeDrawView.setLayoutParams(params);
		ly_pwdraw.addView(mmodeDrawView);

		pwUIView = new PWUIView(ctx,pwHandler);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		pwUIView.setLayoutParams(params);
		pwUIView.setBackgroundColor(0x0000);
		pwUIView.setScaleDetector(mScanImageView.getScaleGestureDetector());
		image_ly.addView(pwUIView);

		ly_ctl.bringToFront();

		// Review starts with PW off, a fresh pwParam, and the PW and M panels and the draw layer
		// hidden.
		GlobalVars.isPWmode = false;
		GlobalVars.pwParam = new PWDopplerParam();
		GlobalVars.pwParam.pw_on = 0;
		ly_pwdoppler.setVisibility(View.GONE);
		ly_pwdraw.setVisibility(View.GONE);
		ly_mmode.setVisibility(View.GONE);
		ly_ctl.bringToFront();
		ly_pwdoppler.setVisibility(View.GONE);

		btn_mmode = (ImageButton)findViewById(R.id.btn_mmode);

		// M-mode toggle. Off: stop the trace, hide the draw layer and bring line measures back.
		// On: clear and hide line measures, open the M tab, set m_mode_on, raise the views, place
		// the cursor from the masked scan line and start depth, then re-measure the draw views
		// after layout.
		btn_mmode.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(GlobalVars.isMmode){
					GlobalVars.isMmode = false;
					GlobalVars.pwParam.m_mode_on = 0;
					mmodeDrawView.isStop = true;
					ly_ctl.bringToFront();
					resetMenu(menuIdx);
					ly_pwdraw.setVisibility(View.GONE);
					btn_mmode.setBackgroundResource(R.drawable.btn_default_off);
					mLineView.setHideTrash(false);
					mLineView.setDraw(true);
					mLineView.invalidate();
					
				} else {
					mLineView.ClearTrash();
					mLineView.setHideTrash(true);
					mLineView.setDraw(false);
					mLineView.invalidate();
					
					mmodeDrawView.isFirst = true;
					menuIdx = 6;
					resetMenu(menuIdx);
					GlobalVars.pwParam.m_mode_on = 1;
					pwUIView.bringToFront();
					GlobalVars.isMmode = true;
					mmodeDrawView.bringToFront();
					pwUIView.setInitPost(GlobalVars.pwParam.scan_line&0xff, GlobalVars.pwParam.scan_start_depth&0xff);

					ly_ctl.bringToFront();
					ly_diaginfo.bringToFront();
					ly_diaginfo.invalidate();
					image_ly.bringToFront();
					image_ly.invalidate();
					ly_pwdraw.bringToFront();
					btn_mmode.setBackgroundResource(R.drawable.btn_default);
					
					ly_pwdraw.setVisibility(View.VISIBLE);

					pwUIView.refreshOnDraw();

					// re-measure the draw views once the layout is visible
					ly_pwdraw.post(new Runnable(){
						public void run(){
							pwDrawView.measureRefresh();
							mmodeDrawView.measureRefresh();
						}
					});
				}
			}
		});

		// PW toggle, with the same steps as M mode but using pw_on, the PW tab and pwDrawView.
		btn_pw.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(GlobalVars.isPWmode){
					GlobalVars.isPWmode = false;
					GlobalVars.pwParam.pw_on = 0;
					pwDrawView.isStop = true;
					ly_ctl.bringToFront();
					resetMenu(menuIdx);
					ly_pwdraw.setVisibility(View.GONE);
					btn_pw.setBackgroundResource(R.drawable.btn_default_off);
					mLineView.setHideTrash(false);
					mLineView.setDraw(true);
					mLineView.invalidate();
				}else {
					mLineView.ClearTrash();
					mLineView.setHideTrash(true);
					mLineView.setDraw(false);
					mLineView.invalidate();
				
					pwDrawView.isFirst = true;
					menuIdx = 5;
					resetMenu(menuIdx);
					GlobalVars.pwParam.pw_on = 1;
					pwUIView.bringToFront();
					GlobalVars.isPWmode = true;
					pwDrawView.bringToFront();
					pwUIView.setInitPost(GlobalVars.pwParam.scan_line&0xff, GlobalVars.pwParam.scan_start_depth&0xff);

					ly_ctl.bringToFront();
					ly_diaginfo.bringToFront();
					ly_diaginfo.invalidate();
					image_ly.bringToFront();
					image_ly.invalidate();
					ly_pwdraw.bringToFront();
					btn_pw.setBackgroundResource(R.drawable.btn_default);
				
					ly_pwdraw.setVisibility(View.VISIBLE);

					pwUIView.refreshOnDraw();

					// re-measure the draw views once the layout is visible
					ly_pwdraw.post(new Runnable(){
						public void run(){
							pwDrawView.measureRefresh();
							mmodeDrawView.measureRefresh();
						}
					});
				}
			}
		});
		
		// GlobalVars.isPWMEnable decides whether the PW and M buttons and tabs appear at all.
		if(GlobalVars.isPWMEnable){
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
		// steering is not available for these probe types
		if(GlobalVars.probetype == 0){
			btn_pwstleft.setEnabled(false);
			btn_pwstleft.setAlpha(0.5f);
			
			btn_pwstcenter.setEnabled(false);
			btn_pwstcenter.setAlpha(0.5f);
			
			btn_pwstright.setEnabled(false);
			btn_pwstright.setAlpha(0.5f);
		}else if(GlobalVars.probetype == 1){
			btn_pwstleft.setEnabled(false);
			btn_pwstleft.setAlpha(0.5f);
			
			btn_pwstcenter.setEnabled(false);
			btn_pwstcenter.setAlpha(0.5f);
			
			btn_pwstright.setEnabled(false);
			btn_pwstright.setAlpha(0.5f);
		}
	}


    /**
     * Runs after onCreate and the extraction. It queues full refreshes once the ruler and rewind
     * bar are laid out, and once more from dd after 100 ms. Fetal buttons are shown only for probe
     * type 0. On devType other than 0 it clicks the full-screen button after 250 ms.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSideRuler.post(new Runnable() {
            @Override
            public void run() {
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });
        seek_rewind.post(new Runnable() {
            @Override
            public void run() {
                // Going to 1 and back to 0 is a change whatever the bar held, and leaves it at the
                // first frame.
                seek_rewind.setProgress(1);
                seek_rewind.setProgress(0);
                seek_rewind.invalidate();
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        dd = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(100);
                    scanHanlder.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        dd.start();
        GlobalVars.scanHanlder.sendEmptyMessage(3);

        if (GlobalVars.probetype != 0) {
            binding.lyLeftpan.lyMesure.btnFetal.setVisibility(View.GONE);
            binding.btnShowFetal.setVisibility(View.GONE);
        } else {
            binding.lyLeftpan.lyMesure.btnFetal.setVisibility(View.VISIBLE);
            binding.btnShowFetal.setVisibility(View.VISIBLE);
        }

        if (GlobalVars.devType != 0) {
            ly_Content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btn_fullscr != null) {
                        btn_fullscr.performClick();//full scr
                    }
                }
            }, 250);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Page indicator: the three images are hidden, then page p's image gets the touched look and
     * the others the normal one. A p outside 0..2 only hides them.
     */
    void setImagePage(int p) {
        if (img_p1 == null) {
            img_p1 = (ImageView) findViewById(R.id.img_page1);
        }

        if (img_p2 == null) {
            img_p2 = (ImageView) findViewById(R.id.img_page2);
        }

        if (img_p3 == null) {
            img_p3 = (ImageView) findViewById(R.id.img_page3);
        }
        img_p1.setVisibility(View.GONE);
        img_p2.setVisibility(View.GONE);
        img_p3.setVisibility(View.GONE);

        switch (p) {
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

            default:
                break;
        }
    }

    /**
     * Shows the panels of tab idx after HideLayout closes the popups. The selected tab's button
     * gets the _off background and the rest the normal one, so idx 2 puts btn_tab_off on
     * btn_adjust. 5 and 6 show the PW or M panel and its measure row; unknown values only hide.
     */
    public void resetMenu(int idx) {
        HideLayout();
        switch (idx) {
            case 0: //Nothing show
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

            case 5: // PW menu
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

            case 6: // M menu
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

            default:
                break;
        }
    }

    /**
     * Builds the preset list, disabled and dimmed, and marks the file's preset. It then finds the
     * tab panels and wires the four tab buttons. Pressing the open tab's button again sets menuIdx
     * to 0 and hides all panels.
     */
    public void SetPresetUIspin() {
        list_preset = (ListView) findViewById(R.id.list_preset);
        mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row
                , GlobalVars.arrPreset
                , null
                , 0);

        list_preset.setAdapter(mPresetAdapter);
        mPresetAdapter.notifyDataSetChanged();

        list_preset.setEnabled(false);
        list_preset.setAlpha(0.5f);

        if (list_preset != null) {
            for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                if (GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)) {
                    mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                    list_preset.smoothScrollToPosition(i);
                }
            }

            GlobalVars.lastPresetName = extractor.presetName;
            list_preset.setEnabled(false);

            Log.e("TimeCheck", "preset uispin:" + extractor.presetIdx);
        }

        ly_bright = (LinearLayout) findViewById(R.id.ly_bright);
        ly_bright.setVisibility(View.GONE);

        ly_tgc = (LinearLayout) findViewById(R.id.ly_tgc);
        ly_tgc.setVisibility(View.GONE);

        ly_gain = (LinearLayout) findViewById(R.id.ly_gain);
        ly_gain.setVisibility(View.GONE);

        ly_drange = (LinearLayout) findViewById(R.id.ly_dr);
        ly_drange.setVisibility(View.GONE);

        ly_more = (LinearLayout) findViewById(R.id.ly_more);
        ly_more.setVisibility(View.GONE);

        btn_adjust = (Button) findViewById(R.id.btn_adjust);
        btn_control = (Button) findViewById(R.id.btn_control);
        btn_more = (Button) findViewById(R.id.btn_more);
        btn_doppler2 = (Button) findViewById(R.id.btn_doppler2);
        btn_doppler2.setVisibility(View.VISIBLE);

        btn_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuIdx == 1) {
                    menuIdx = 0;
                } else {
                    menuIdx = 1;
                }

                resetMenu(menuIdx);
            }
        });

        btn_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuIdx == 2) {
                    menuIdx = 0;
                } else {
                    menuIdx = 2;
                }

                resetMenu(menuIdx);
            }
        });

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuIdx == 3) {
                    menuIdx = 0;
                } else {
                    menuIdx = 3;
                }

                resetMenu(menuIdx);
            }
        });

        btn_doppler2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuIdx == 4) {
                    menuIdx = 0;
                } else {
                    menuIdx = 4;
                }

                resetMenu(menuIdx);
            }
        });

        resetMenu(menuIdx);
    }

    /**
     * Applies the file's gray map, filter (unless -1) and frame averaging to GlobalVars, then
     * wires and highlights the gray-map and filter buttons. Gray buttons a to h select ids 0 to 7;
     * off also selects 0, and i does nothing; off and i are hidden. Filter buttons off and a to e
     * select 0 to 5 and go through setFilterSetting.
     */
    public void setGraymapTable() {
        if (extractor != null) {
            GlobalVars.graymapid = extractor.graymapID;
            if (extractor.filterID != -1)
                GlobalVars.filteridx = extractor.filterID;

            if (extractor.isFrameAve)
                GlobalVars.faveIdx = extractor.frameAveID;
        }

        graymapClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

                    case R.id.btn_gray_i:
                        //Not Use!
                        break;
                }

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

                GlobalVars.setFilterSetting(GlobalVars.filteridx); //apply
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

        switch (GlobalVars.filteridx) {
            case 0:
                btn_lv_off.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 1:
                btn_lv_a.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 2:
                btn_lv_b.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 3:
                btn_lv_c.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 4:
                btn_lv_d.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 5:
                btn_lv_e.setBackgroundResource(R.drawable.btn_default); //on
                break;
        }

        // Id 0 highlights both off and a, since both select it.
        if (extractor != null) {
            switch (extractor.graymapID) {
                case 0:
                    btn_gray_off.setBackgroundResource(R.drawable.btn_default);
                    btn_gray_a.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 1:
                    btn_gray_b.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 2:
                    btn_gray_c.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 3:
                    btn_gray_d.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 4:
                    btn_gray_e.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 5:
                    btn_gray_f.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 6:
                    btn_gray_g.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 7:
                    btn_gray_h.setBackgroundResource(R.drawable.btn_default); //on
                    break;
            }
        }

        if (GlobalVars.scanHanlder != null) {
            GlobalVars.scanHanlder.sendEmptyMessage(3);
        }
    }

	/**
	 * Sets up the more panel: the centre line, frequency (shown only for probe types other than 0,
	 * and always disabled), line density, frame averaging (hidden) and multifocus (disabled).
	 * seekBarChangeListener is attached only to seek_fave.
	 */
	public void InitMoreUI() {
		seek_freq = (SeekBar) findViewById(R.id.seek_freq);
		seek_fave = (SeekBar) findViewById(R.id.seek_fave);
		txt_freq = (TextView) findViewById(R.id.txt_freq);
		txt_fave = (TextView) findViewById(R.id.txt_fave);
		rdo_off = (RadioButton) findViewById(R.id.rdo_off);

		btn_linedensity = (Button) findViewById(R.id.btn_linedensity);
		btn_multifocus = (Button) findViewById(R.id.btn_multifocus);
		ly_freq = (LinearLayout) findViewById(R.id.ly_freq);
		ly_density = (LinearLayout) findViewById(R.id.ly_density);
		ly_fave = (LinearLayout) findViewById(R.id.ly_fave);

		btn_centerline = (Button) findViewById(R.id.btn_centerline);

		// isCenterLine starts false, so jni starts with the centre line off as well.
		GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);
		btn_centerline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCenterLine == false) {
					isCenterLine = true;
					btn_centerline.setBackgroundResource(R.drawable.btn_default);
					btn_centerline.setText(getString(R.string.txt_on));
				} else {
					isCenterLine = false;
					btn_centerline.setBackgroundResource(R.drawable.btn_default_off);
					btn_centerline.setText(getString(R.string.txt_off));
				}

				GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);
				try {
					mScanImageView.refresh();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		ly_freq.setVisibility(LinearLayout.GONE);
		if (GlobalVars.probetype != 0) {
			ly_freq.setVisibility(LinearLayout.VISIBLE);
		}

		ly_density.setVisibility(LinearLayout.VISIBLE);

		ly_fave.setVisibility(LinearLayout.GONE);

		seek_freq.setEnabled(false);
		seek_freq.setAlpha(0.4f);

		// Frequency positions 0..2 show 5, 7.5 and 10MHz. Frame-averaging positions 0..3 show off
		// or level 1 to 3 and go through setFaveSetting. A finished drag also saves the level
		// under favIndex in the filterIndex preferences.
		seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int index,
					boolean isFromTouch) {

				switch (seekBar.getId()) {
				case R.id.seek_freq:
					GlobalVars.freqIdx = index;
					switch (GlobalVars.freqIdx) {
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
					GlobalVars.faveIdx = index;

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
					GlobalVars.setFaveSetting(GlobalVars.faveIdx);

					break;
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				switch (seekBar.getId()) {
				case R.id.seek_freq:
					GlobalVars.freqIdx = seekBar.getProgress();
                    Packet packet = new Packet();

                    int freqNo = 1;
                    switch (GlobalVars.freqIdx) {
                        case 0:
                            freqNo = 1;
                            packet.WriteFrequency((byte) freqNo);

                            txt_freq.setText("5MHz");
                            break;
                        case 1:
                            freqNo = 2;
                            packet.WriteFrequency((byte) freqNo);

                            txt_freq.setText("7.5MHz");
                            break;
                        case 2:
                            freqNo = 3;
                            packet.WriteFrequency((byte) freqNo);

                            txt_freq.setText("10MHz");
                            break;
                    }
                    break;
				case R.id.seek_fave:
					GlobalVars.faveIdx = seekBar.getProgress();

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
					GlobalVars.setFaveSetting(GlobalVars.faveIdx);

					// save to preference
					SharedPreferences preference = getSharedPreferences(
							"filterIndex", 0);
					SharedPreferences.Editor editor = preference.edit();
					editor.putInt("favIndex", GlobalVars.faveIdx);
					// commit writes the preference synchronously on the calling thread.
					editor.commit();
					break;
				}

			}

		};

		seek_freq.setMax(2);
		seek_fave.setMax(3);
		// The frequency bar sits one below freqIdx.
		seek_freq.setProgress(GlobalVars.freqIdx - 1);
		seek_fave.setProgress(GlobalVars.faveIdx);

		switch (GlobalVars.probetype) {
		case 0:
			txt_freq.setText("3.5MHz");
			break;
		case 1:
			// 0 : 7.5 1:5 2:7.5 3:10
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
			// 0 : 6.5 1:4 2:6.5 3:9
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
		GlobalVars.setFaveSetting(GlobalVars.faveIdx);

		seek_fave.setOnSeekBarChangeListener(seekBarChangeListener);

		// 256 lines shows density on; otherwise multifocus shows on when enabled; otherwise the
		// off radio is checked.
		if (GlobalVars.lines == 256) {
			btn_linedensity.setBackgroundResource(R.drawable.btn_default);
			btn_linedensity.setText(getString(R.string.txt_on));
		} else if (GlobalVars.isMultiFocusEnable) {
			btn_multifocus.setBackgroundResource(R.drawable.btn_default);
			btn_multifocus.setText(getString(R.string.txt_on));
		} else {
			rdo_off.setChecked(true);
		}

		btn_multifocus.setEnabled(false);
		btn_multifocus.setAlpha(0.4f);
	}

	/**
	 * Resyncs every control from GlobalVars after a preset change, returning at once until
	 * GlobalVars.isReady. A background thread then sends message 20 to controlHander, the
	 * frequency packet over controlSocket and the focal message, 50 ms apart; exceptions there are
	 * only logged.
	 */
	public void ChangeUIbyPreset() {

		if (GlobalVars.isReady == false)
			return;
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

		float dep = GlobalVars.depth;
		mSideRuler.setDp((int) dep);

		seek_bright.setProgress(GlobalVars.GetBrightProgress());
		txt_bright.setText(GlobalVars.GetBrightString());

		seek_contrast.setProgress(GlobalVars.GetContrastProgress());
		txt_contrast.setText(GlobalVars.GetContrastString());

		int rate = (int) ((GlobalVars.gain / 255f) * 100f + 0.5f);
		seek_gain.setProgress(rate);
		txt_gain.setText(rate + "%");

		seek_freq.setProgress(GlobalVars.freqIdx - 1);
		seek_fave.setProgress(GlobalVars.faveIdx);

		switch (GlobalVars.probetype) {
		case 0:
			txt_freq.setText("3.5MHz");
			break;
		case 1:
			// 0 : 7.5 1:5 2:7.5 3:10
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
			// 0 : 6.5 1:4 2:6.5 3:9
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
        mScaleView.invalidate();
		
		GlobalVars.setFilterSetting(GlobalVars.filteridx);
		GlobalVars.scanHanlder.sendEmptyMessage(3);
		
		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					controlHander.sendEmptyMessage(20);
					sleep(50);
					Packet packet = new Packet();

					// freqIdx 0 → 2, 1 → 1, 2 → 2, 3 → 3; anything else stays 2.
					int freqNo = 2;
					switch (GlobalVars.freqIdx) {
					case 0:
						freqNo = 2;
						break;
					case 1:
						freqNo = 1;
						break;
					case 2:
						freqNo = 2;
						break;
					case 3:
						freqNo = 3;
						break;
					}
					packet.WriteFrequency((byte) freqNo);
					GlobalVars.controlSocket.SendData(packet.toByte());
					sleep(50);
					// The focal message is built from the ruler's current mFli.
					Message msg = GlobalVars.GetFocalMessage(mSideRuler.mFli);
					GlobalVars.controlHander.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}.start();

		scanHanlder.sendEmptyMessage(3);
	}
	
	// Setting UI events methods group ///////////////////////////////////////////////////////////////////////////////////
	public void InitMenuUI(){
		// Sets up the patient labels, the exit button and the slide-in more panel. Releasing a
		// touch on the panel's backdrop slides it out.
		txt_pname1 = (TextView)findViewById(R.id.txt_pname1);
		txt_birth1 = (TextView)findViewById(R.id.txt_birth1);
		// touch layer closes the morepan when released
		LinearLayout ly_morepantch = (LinearLayout)findViewById(R.id.ly_morepantch);
		ly_morepantch.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					ly_morepancontent.startAnimation(aniout);
					ly_morepan.setVisibility(View.GONE);
				}
				return true;
			}
		});
		
		
		Button btn_menu = (Button)findViewById(R.id.btn_menu); 
		
		Button btn_endexam = (Button)findViewById(R.id.btn_endexam);
		btn_endexam.setText(getString(R.string.str_exit));
		if(btn_endexam != null){
			btn_endexam.setVisibility(View.VISIBLE);
			// Exit restores the same backed-up globals as the back button, stops dd and finishes.
			btn_endexam.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					// restore previous play info
					GlobalVars.restoreVars();
					GlobalVars.restorePinfo();
					GlobalVars.probetype = backup_probeType;
					GlobalVars.dopplerParam = backup_doppler.copy(); 
					
					if(GlobalVars.dopplerParam.isDoppler)
					{
						GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, true, true, GlobalVars.dopplerParam.steer_degree);
						GlobalVars.jni.setDrawDoppler(true);
					}
					GlobalVars.bright = backup_bright;
					GlobalVars.contrast =  backup_contrast;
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
					isFinish =true; 
					if(dd != null){
						dd.interrupt();
						dd = null;	
					}
					finish();
				}
			});			
		}

		// morepan transition objects
		ly_morepan = (LinearLayout)findViewById(R.id.ly_morepan);
		ly_morepancontent = (LinearLayout)findViewById(R.id.ly_morepan);
		aniin = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		aniout = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		
		// Opening the panel slides it in and marks the file's preset again; setSelectionByID
		// returns the position to scroll to.
		btn_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(! ly_morepan.isShown()){
					ly_morepan.setVisibility(View.VISIBLE);
					ly_morepancontent.startAnimation(aniin);					
					if(list_preset != null){
						list_preset.setEnabled(true);
						int shifting = 0;
						for(int i=0; i<GlobalVars.arrPreset.size(); i++){
							if(GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)){
								mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
								shifting = mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
								list_preset.smoothScrollToPosition(shifting);
							}
						}
						GlobalVars.lastPresetName = extractor.presetName;
						list_preset.setEnabled(false);
						Log.e("TimeCheck", "preset presetidx ex:"+extractor.presetIdx+ " for:"+ shifting);
					}
				}else{
					ly_morepancontent.startAnimation(aniout);
					ly_morepan.setVisibility(View.GONE);
				}
			}
		}); 
		
		setPatientInfo();
	}
	/**
	 * Concatenating with an empty string shows a null name or id as the text null.
	 */
	public void setPatientInfo(){
		if(txt_pname1 != null) txt_pname1.setText(""+GlobalVars.patientInfo.getPatientName());
		if(txt_birth1 != null) txt_birth1.setText(""+GlobalVars.patientInfo.getPatientID());
	}
	/**
	 * The direction arrows toggle GlobalVars.isReverse only while GlobalVars.isLive, then request
	 * a refresh. fetalObject and diagInfoObject are created on ly_diaginfo for the label messages.
	 */
	public void SetNewDiagInfoUI()
	{
		ly_diaginfo = (LinearLayout)findViewById(R.id.ly_diaginfo);
		btn_line1_left = (Button)findViewById(R.id.d_btn_line1_left);
		btn_line1_right = (Button)findViewById(R.id.d_btn_line1_right);
		btn_line1_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalVars.isLive == true) {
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
				if (GlobalVars.isLive == true) {
					if (GlobalVars.isReverse == true) {
						GlobalVars.isReverse = false;
						btn_line1_right.setVisibility(View.INVISIBLE);
						btn_line1_left.setVisibility(View.VISIBLE);
					}
					GlobalVars.scanHanlder.sendEmptyMessage(3);
				}
			}
		});
		
		fetalObject = new FetalObject(ctx, ly_diaginfo);
		diagInfoObject = new DiagInfoObject(ctx, ly_diaginfo);
		
		mDiagView.setVisibility(View.INVISIBLE);
		mLineView.setTrashButton(scale_ly);
		
		btn_clear.setVisibility(View.GONE);
	}
	// Marker Mapping UI....
	public void setMarkerPosition(){
		// Called from message 3. It highlights the gray-map button for graymapid (0 lights both
		// off and a) and shows the right arrow when isReverse is set, the left one otherwise.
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
		
		if(GlobalVars.isReverse){
			btn_line1_right.setVisibility(View.VISIBLE);
			btn_line1_left.setVisibility(View.INVISIBLE);
		}else{
			btn_line1_right.setVisibility(View.INVISIBLE);
			btn_line1_left.setVisibility(View.VISIBLE);
		}		
	}
	/**
	 * Builds the PW UI first, then the Doppler controls. Doppler is usable only for files with
	 * colour data; other files get a disabled, dimmed button. The controls are filled from
	 * GlobalVars.dopplerParam.
	 */
	public void setDopplerUI()
	{	
		setPwDopplerUI();
		ly_doppler = (LinearLayout) findViewById(R.id.ly_doppler);
		if (ly_doppler != null){
			ly_doppler.setVisibility(View.GONE);
		}
		btn_doppler = (ImageButton) findViewById(R.id.btn_doppler);
		btn_doppler.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Flips isOnDoppler, reads the first frame again from startOfFrame, empties the
				// scan view's queue and cached refresh data, and renders again, so colour appears
				// or disappears on the same frame.
				if(extractor.isDopplerFile){
					if(isOnDoppler){
						isOnDoppler = false;
						btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
						btn_doppler.setImageResource(R.drawable.img_cf_s);
						menuIdx = 1;
					}else{
						menuIdx = 4;
						isOnDoppler = true;
						btn_doppler.setBackgroundResource(R.drawable.btn_default);
						btn_doppler.setImageResource(R.drawable.img_cf_s);
					}
					
					try {						
						raf.seek(extractor.startOfFrame);
					} catch (IOException e) {
						e.printStackTrace();
					}
					FrameData frame = extractor.ExtractFileFrame(raf, 0);				
						
					mScanImageView.datadeq.clear();
					mScanImageView.refreshData = null;
					imagePacketRecievedByte(frame, 0);
					scanHanlder.sendEmptyMessage(3);
					scanHanlder.sendEmptyMessage(13009);
					
				}else{
					menuIdx = 1;
				}
				resetMenu(menuIdx);
			}
		});
		btn_bmode = (ImageButton) findViewById(R.id.btn_bmode);
		btn_bmode.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// B-mode only turns colour off; it never turns it back on.
				if(extractor.isDopplerFile){
					if(isOnDoppler){
						isOnDoppler = false;
						btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
						btn_doppler.setImageResource(R.drawable.img_cf_s);
						menuIdx = 1;
					}
					try {						
						raf.seek(extractor.startOfFrame);
					} catch (IOException e) {
						e.printStackTrace();
					}
					FrameData frame = extractor.ExtractFileFrame(raf, 0);				
						
					mScanImageView.datadeq.clear();
					mScanImageView.refreshData = null;
					imagePacketRecievedByte(frame, 0);
					scanHanlder.sendEmptyMessage(3);
					scanHanlder.sendEmptyMessage(13009);
					
				}else{
					menuIdx = 1;
				}
				resetMenu(menuIdx);
			}
		});
		chk_dopplerOn = (ImageButton) findViewById(R.id.chk_dopplerOn);
		
		Log.e("TimeCheck", "extractor.isDopplerFile :"+extractor.isDopplerFile );
		
		if(extractor.isDopplerFile){
			btn_doppler.setVisibility(View.VISIBLE);
			btn_doppler.setEnabled(true); 
			btn_doppler.setAlpha(1.0f);
		}else{
			btn_doppler.setVisibility(View.VISIBLE);
			btn_doppler.setEnabled(false); 
			btn_doppler.setAlpha(0.4f);
		}
		
		
		swch_intert = (Button) findViewById(R.id.swch_invert);
		if(GlobalVars.dopplerParam.dopplerInvert){
			swch_intert.setBackgroundResource(R.drawable.btn_default);
			swch_intert.setText(R.string.txt_on);
		}else{
			swch_intert.setBackgroundResource(R.drawable.btn_default_off);
			swch_intert.setText(R.string.txt_off);
		}
		// Invert toggles GlobalVars.dopplerParam.dopplerInvert and refreshes the image.
		swch_intert.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(GlobalVars.dopplerParam.dopplerInvert){
					GlobalVars.dopplerParam.dopplerInvert = false;
					swch_intert.setBackgroundResource(R.drawable.btn_default_off);
					swch_intert.setText(R.string.txt_off);
				}else{
					GlobalVars.dopplerParam.dopplerInvert = true;
					swch_intert.setBackgroundResource(R.drawable.btn_default);
					swch_intert.setText(R.string.txt_on);
				}
				GlobalVars.scanHanlder.sendEmptyMessage(3);		
			}
		});
		boolean app_inverted = GlobalVars.dopplerParam.dopplerInvert;		
		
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
		
		// cgain seekbar. 			
		seek_cgain = (SeekBar) findViewById(R.id.seek_cgain);
		txt_cgain = (TextView) findViewById(R.id.txt_cgain);
		
		seek_cgain.setMax(100);
		seek_cprf.setMax(2);
		seek_bprf.setMax(3);
		seek_bth.setMax(100);
		seek_cth.setMax(100);

		// PRF mode 0, 1, 2 shows slow, medium, fast. The burst label is burst number + 1, so 2
		// shows 3. Thresholds and gain are shown as a percent of 255, with the signed bytes masked
		// by 0xff first.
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

		txt_bprf.setText("" + (GlobalVars.dopplerParam.c_mode_burst_num + 1));
		seek_bprf.setProgress(GlobalVars.dopplerParam.c_mode_burst_num);

		txt_bth.setText(GlobalVars.GetValToPer(255,
				GlobalVars.dopplerParam.app_b_threashold) + "%");
		txt_cth.setText(GlobalVars.GetValToPer(255,
				GlobalVars.dopplerParam.c_mode_threashold & 0xff) + "%");
		seek_bth.setProgress(GlobalVars.GetValToPer(255,
				GlobalVars.dopplerParam.app_b_threashold));
		seek_cth.setProgress(GlobalVars.GetValToPer(255,
				GlobalVars.dopplerParam.c_mode_threashold & 0xff));

		// progress for cgain bar.
		seek_cgain.setProgress(GlobalVars.GetValToPer(255,
				GlobalVars.dopplerParam.cgain & 0xff));
		txt_cgain.setText(GlobalVars.GetValToPer(255,
				GlobalVars.dopplerParam.cgain & 0xff) + "%");

		// Steer 0 is centre, 1 left and 2 right.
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

		bth_left = (ImageButton) findViewById(R.id.bth_left);
		bth_right = (ImageButton) findViewById(R.id.bth_right);
		cth_left = (ImageButton) findViewById(R.id.cth_left);
		cth_right = (ImageButton) findViewById(R.id.cth_right);
		cgain_left = (ImageButton) findViewById(R.id.cgain_left);
		cgain_right = (ImageButton) findViewById(R.id.cgain_right);
		
		if(GlobalVars.dopplerParam.isDoppler){
			ly_dummy.setVisibility(View.VISIBLE);
			ly_doppler.setVisibility(View.VISIBLE);
			btn_doppler.setBackgroundResource(R.drawable.btn_default);
			btn_doppler.setImageResource(R.drawable.img_cf_s);
		}
		
		if(extractor.dopplerParam != null){
			if(GlobalVars.dopplerParam.dopplerInvert){
				swch_intert.setBackgroundResource(R.drawable.btn_default);
				swch_intert.setText(R.string.txt_on);
			}else{
				swch_intert.setBackgroundResource(R.drawable.btn_default_off);
				swch_intert.setText(R.string.txt_off);
			}
		}
	}

    /**
     * Mirrors a frame's Doppler parameters onto the controls and copies its c_mode_prf into
     * GlobalVars. ROI size 0 highlights neither button, 1 normal and 2 large. The speed buttons
     * follow GlobalVars.dopplerParam.seek_c_mode_prf, not the frame's value. Any exception, such
     * as a null parameter, is only logged.
     */
    public void RefreshDopplerUI(DopplerParam dopplerParam) {
        try {
            GlobalVars.dopplerParam.c_mode_prf = dopplerParam.c_mode_prf;

            mScaleView.invalidate();

            switch (dopplerParam.seek_c_mode_prf) {
                case 0: {
                    seek_cprf.setProgress(0);
                    txt_cprf.setText(getString(R.string.str_slow));
                    break;
                }
                case 1: {
                    seek_cprf.setProgress(1);
                    txt_cprf.setText(getString(R.string.str_med));
                    break;
                }
                case 2: {
                    seek_cprf.setProgress(2);
                    txt_cprf.setText(getString(R.string.str_fast));
                    break;
                }
            }

            txt_bprf.setText(dopplerParam.c_mode_burst_num + 1 + "");
            seek_bprf.setProgress(dopplerParam.c_mode_burst_num);
            txt_bth.setText(GlobalVars.GetValToPer(255, dopplerParam.app_b_threashold) + "%");
            txt_cth.setText(GlobalVars.GetValToPer(255, dopplerParam.c_mode_threashold & 0xff) + "%");
            seek_bth.setProgress(GlobalVars.GetValToPer(255, dopplerParam.app_b_threashold));
            seek_cth.setProgress(GlobalVars.GetValToPer(255, dopplerParam.c_mode_threashold & 0xff));
            seek_cgain.setProgress(GlobalVars.GetValToPer(255, dopplerParam.cgain & 0xff));
            txt_cgain.setText(GlobalVars.GetValToPer(255, dopplerParam.cgain & 0xff) + "%");

            switch (dopplerParam.roi_size) {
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
            }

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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every measure highlight in the side panel and the full-screen bar, then marks cmode.
     * 0 to 3, 5 to 9, 11 to 13 and 16 to 21 light one button pair; 4 and 10 open the fetal or
     * volume row; 14 and 15 close them. -1 or any other value leaves everything off.
     */
    void changeMeasureButtons(int cmode) {
        this.binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default_off);

        this.binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_off);

        /// Doppler
        this.binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default_off);

        this.binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default_off);


        this.binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);

        this.binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);


        switch (cmode) {
            case 0:
                this.binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 1:
                this.binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 2:
                this.binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 3:
                this.binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 4: {
                // Fetal
                if (fetalObject != null)
                    fetalObject.modeChange(0);
                this.binding.lyMesureButtons.setVisibility(View.GONE);
                this.binding.lyVolumeButtons.setVisibility(View.GONE);
                this.binding.lyFetalButtons.setVisibility(View.VISIBLE);
                this.binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.VISIBLE);
                this.binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default);
                this.binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_on);
            }
            break;
            case 5:
                this.binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 6:
                this.binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default);
                break;
            case 7:
                this.binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default);
                break;
            case 8:
                this.binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default);
                break;
            case 9:
                this.binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default);
                break;
            case 10: {
                // Volume
                if (fetalObject != null)
                    fetalObject.modeChange(1);
                this.binding.lyMesureButtons.setVisibility(View.GONE);
                this.binding.lyVolumeButtons.setVisibility(View.VISIBLE);
                this.binding.lyFetalButtons.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.VISIBLE);
                this.binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default);
                this.binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_on);
            }
            break;
            case 11:
                this.binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default);
                break;
            case 12:
                this.binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default);
                break;
            case 13:
                this.binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default);
                break;
            case 14:
                this.binding.lyMesureButtons.setVisibility(View.VISIBLE);
                this.binding.lyVolumeButtons.setVisibility(View.GONE);
                this.binding.lyFetalButtons.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default_off);
                this.binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                break;
            case 15: {
                this.binding.lyMesureButtons.setVisibility(View.VISIBLE);
                this.binding.lyVolumeButtons.setVisibility(View.GONE);
                this.binding.lyFetalButtons.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);
                this.binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_off);
            }
            break;
            //Doppler
            case 16:
                this.binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default);
                break;
            case 17:
                this.binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 18:
                this.binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            case 19:
                this.binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default);
                break;
            case 20:
                this.binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 21:
                this.binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
        }
    }

    /**
     * Dims the TGC, gain and dynamic-range panels to match the controls SetEnable(false) disabled.
     */
    void setAlphaUI() {

        ly_tgc.setAlpha(0.4F);
        ly_gain.setAlpha(0.4F);
        ly_drange.setAlpha(0.4F);
    }


	/**
	 * The recorded-data, depth, frame-average, PW-packet and exception callbacks do nothing in
	 * review; frameAveDataRecieved returns null.
	 */
	@Override
	public void RecordDataRecieved(FrameData framedata) {
	}
	@Override
	public void RecordDataRecieved(byte[] pRecorddata) {
	}

	@Override
	public void requestChangeDepth(double depth) {
	}
	@Override
	public byte[] frameAveDataRecieved(byte[] pValues,
			byte[] mMonoValuesBriInfo) {
		return null;
	}

	@Override
	public void pwPacketRecievedByte(FrameData data, long mIPI) {
	}

	@Override
	public void exceptionWhileProcessingThePacket(Exception e) {
	}

	// Sets up the full-screen toggle and forwards the full-screen buttons to their side-panel counterparts.
	public void setFullscreenUI() {
		// The live and record controls are hidden in full screen as well.
		binding.btnLive3.setImageResource(R.drawable.btn_play);
		binding.btnLive3.setEnabled(false);
		binding.btnLive3.setVisibility(View.INVISIBLE);
			binding.btnRecord2.setVisibility(View.GONE);
		
		// The volume buttons reuse fetalClickListener, and their full-screen twins click the
		// side-panel buttons.
		binding.lyLeftpan.lyMesure.btnWidth.setOnClickListener(fetalClickListener);
		binding.btnWidth2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnWidth.performClick();
				}
			});
		binding.lyLeftpan.lyMesure.btnHeight.setOnClickListener(fetalClickListener);
		binding.btnHeight2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnHeight.performClick();
				}
			});
		binding.lyLeftpan.lyMesure.btnLength.setOnClickListener(fetalClickListener);
		binding.btnLength2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnLength.performClick();
				}
			});

		binding.lyLeftpan.lyMesure.btnFetal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.btnShowFetal.performClick();
			}
		});

		// The fetal and volume show and close buttons pass 4, 14, 10 and 15 to
		// changeMeasureButtons; their side-panel counterparts click these.
		binding.btnShowFetal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeMeasureButtons(0X04);
			}
		});
		binding.lyLeftpan.lyMesure.btnFetalClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.btnFetalClose2.performClick();
			}
		});

		binding.btnFetalClose2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Log.e("LogCheck","btnFetalClose:14");
					changeMeasureButtons(0X0E);
			}
		});

		binding.lyLeftpan.lyMesure.btnVolume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.btnShowVolume.performClick();
			}
		});
		binding.btnShowVolume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeMeasureButtons(0X0A);
			}
		});

		binding.lyLeftpan.lyMesure.btnVolumeClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				binding.btnVolumeClose2.performClick();
			}
		});
		binding.btnVolumeClose2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Log.e("LogCheck","btnVolumeClose2:15");
				changeMeasureButtons(0X0F);
			}
		});

		binding.btnHc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnHc.performClick();
			}
		});
		binding.btnAc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnAc.performClick();
			}
		});
		binding.btnCrl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnCrl.performClick();
			}
		});
		binding.btnBpd2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnBpd.performClick();
			}
		});
		binding.btnFl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnFl.performClick();
			}
		});

		ly_pan = (LinearLayout)findViewById(R.id.ly_pan);
		ly_Content = (FrameLayout)findViewById(R.id.ly_content);
		// On devType other than 0, the side panel and the content split the width 0.38 to 0.62,
		// and the more-panel halves use the same split.
		if (GlobalVars.devType != 0) {
			LinearLayout.LayoutParams lyPanlayoutParams = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.MATCH_PARENT,(float) 0.38);
			ly_pan.setLayoutParams(lyPanlayoutParams);
			LinearLayout.LayoutParams lyContentlayoutParams = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.MATCH_PARENT,(float) 0.62);
			ly_Content.setLayoutParams(lyContentlayoutParams);
			View morepanLeft = (LinearLayout)findViewById(R.id.morepanleft);
			morepanLeft.setLayoutParams(lyPanlayoutParams);
			View morepanRight = (LinearLayout)findViewById(R.id.morepanright);
			morepanRight.setLayoutParams(lyContentlayoutParams);
			View morepantop = (LinearLayout)findViewById(R.id.morepantop);
		}
		ly_pan = (LinearLayout)findViewById(R.id.ly_pan);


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


		if (GlobalVars.devType == 0) { // 프로버일 때와 아닐 때의 화면 배치 차이. (스냅샷, 프리즈 버튼이 다르다.)
			ly_buttons_full.setVisibility(View.GONE);
		}
		btn_live3.setImageResource(R.drawable.img_freeze);

		// Each full-screen tool clicks its side-panel twin, so both share one listener.
		btn_line_add2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_line_Add.performClick();
			
			}
		});
		btn_angle_add2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_line_Angle.performClick();
		
			}
		});
		btn_circle_add2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_circle_add.performClick();
			
			}
		});
		btn_text_add2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_Text.performClick();
			
			}
		});
		
		btn_show_mesure2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_show_mesure.performClick();
			}
		});

		btn_live3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_live.performClick();
			}
		});
		btn_snapshot2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_snapshot.performClick();
			}
		});
		ly_fullscr.setVisibility(View.VISIBLE);
		// Full-screen toggle; it first saves the panel width to GlobalVars.ly_panSize. Leaving
		// full screen brings the panel back, sets the progress padding to 30 dp left and 45 dp
		// right, and recomputes the default scale from the shorter side. After layout the scan
		// view is rescaled and refreshed and the draw views re-measured.
		btn_fullscr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalVars.ly_panSize = ly_pan.getWidth();
				Log.e("TimeCheck","panSize:"+GlobalVars.ly_panSize);
				binding.btnShowMesure2.setVisibility(View.VISIBLE);
				binding.btnRecord2.setVisibility(View.GONE);

				if(isFullscr) {
					mLineView.isFull = false;
					isFullscr = false;
					ly_pan.setVisibility(View.VISIBLE);
					btn_fullscr.setImageResource(R.drawable.btn_zoomin);
					ly_buttons_full.setVisibility(View.GONE);
					mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					int padding = (int) Utils.convertDpToPixel(30,
							ctx);
					ly_progress.setPadding(padding, 0, (int) (padding * 1.5), 0);
					if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
						float scale = GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
					} else {
						float scale = GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
					}

					ly_Content.post(new Runnable() {
						@Override
						public void run() {

							Log.e("LogCheck","1lyline:"+line_ly.getWidth());
							Log.e("LogCheck","1line_ly_Pivot:"+line_ly.getPivotX());
							Log.e("LogCheck","1LineViewWidth:"+mLineView.getWidth());
							Log.e("LogCheck","1getPivotX:"+mLineView.getPivotX());
							mScanImageView.setScale();
							mScanImageView.syncScale();
							mLineView.ScaleChange();
							try {
								mScanImageView.refresh();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mSideRuler.invalidate();
							GlobalVars.scanHanlder.sendEmptyMessage(3);

							Log.e("LogCheck","2lyline:"+line_ly.getWidth());
							Log.e("LogCheck","2line_ly_Pivot:"+line_ly.getPivotX());
							Log.e("LogCheck","2LineViewWidth:"+mLineView.getWidth());
							Log.e("LogCheck","2getPivotX:"+mLineView.getPivotX());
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
					// Entering full screen hides the panel, pads 100 dp and 70 dp, and sets scale
					// to (512 / totlen + 1) × 0.75, so totlen 512 gives 1.5 and 1024 gives 1.125.
					// The scale is copied to scaleb and DEFINE.DEFAULT_SCALE before the view is
					// rescaled after layout.
					mLineView.isFull = true;
					isFullscr = true;
					float display_ratio = GlobalVars.glWidth;
					ly_buttons_full.setVisibility(View.VISIBLE);
					ly_pan.setVisibility(View.GONE);
					btn_fullscr.setImageResource(R.drawable.btn_zoomout);
					mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

					int padding = (int) Utils.convertDpToPixel(100,
							ctx);
					ly_progress.setPadding(padding, 0, (int) (padding * 0.7), 0);
					float renderwidth = GlobalVars.totlen;
					GlobalVars.scale = (512f / GlobalVars.totlen + 1) * 0.75f;

					GlobalVars.scaleb = GlobalVars.scale;
					DEFINE.DEFAULT_SCALE = GlobalVars.scale;
					mScanImageView.setScale();
					mScanImageView.syncScale();
			

					ly_Content.post(new Runnable() {
						@Override
						public void run() {

							Log.e("LogCheck","mScanImageView width:"+mScanImageView.getWidth());
							Log.e("LogCheck","lyline:"+line_ly.getWidth());
							Log.e("LogCheck","line_ly_Pivot:"+line_ly.getPivotX());
							Log.e("LogCheck","LineViewWidth:"+mLineView.getWidth());
							Log.e("LogCheck","getPivotX:"+mLineView.getPivotX());
							mScanImageView.setScale();
							mScanImageView.syncScale();
							mScanImageView.isScaled = false;
							mLineView.ScaleChange();
							try {
								mScanImageView.refresh();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mSideRuler.invalidate();
							mSideRuler.post(new Runnable() {
								@Override
								public void run() {
									mSideRuler.invalidate();
									GlobalVars.scanHanlder.sendEmptyMessage(3);
								}
							});
							
							GlobalVars.scanHanlder.sendEmptyMessage(3);

							Log.e("LogCheck","2lyline:"+line_ly.getWidth());
							Log.e("LogCheck","2line_ly_Pivot:"+line_ly.getPivotX());
							Log.e("LogCheck","2LineViewWidth:"+mLineView.getWidth());
							Log.e("LogCheck","2getPivotX:"+mLineView.getPivotX());
							pwDrawView.measureRefresh();
							mmodeDrawView.measureRefresh();
						}
					});
					mSideRuler.invalidate();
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

}
