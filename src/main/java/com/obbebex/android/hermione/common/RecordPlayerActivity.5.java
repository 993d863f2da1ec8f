package com.obbebex.android.hermione.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

import java.io.File;

/**
 * Plays back a recorded scan file. On entry it saves the live scan globals (probe info, doppler
 * parameters, brightness, contrast, probe type) and puts them back when the back button is
 * pressed. It receives packets from the scan view it creates, which is registered with
 * setListener(this).
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {
	public static Context ctx;
	DiagInfoObject diagInfoObject;	

	FrameData snapData;

	ImageView img_snap;
   	
	FrameLayout line_ly;
	LinearLayout ruler_ly;
	FrameLayout scale_ly;	

	ImageButton dr_left, dr_right, seek_left, seek_right;
	ImageButton btn_qsetting, btn_tgc, btn_drange, btn_record;
	ImageButton tgc1_left, tgc1_right, tgc2_left, tgc2_right, tgc3_left,
			tgc4_left, tgc3_right, tgc4_right;
	
	SeekBar section1, section2, section3, section4;
	LinearLayout ly_tgc, ly_dummy, ly_drange, ly_gain, ly_mesure,
			ly_mesure_full, ly_clear;
	LinearLayout ly_qsetting;


	LinearLayout ly_fetal;
	Button btn_bpd, btn_hc, btn_fl, btn_ac, btn_crl;
	Button btn_fsetting, btn_graymap, btn_gamma0, btn_gamma1, btn_gamma2, btn_gamma3, btn_fullsetting, btn_preset;
	View.OnClickListener gammaClickListener;
	
	LinearLayout ly_graymap; 
	LinearLayout diag_ly;
	ImageButton contrast_left, contrast_right, bright_left, bright_right;	

	ViewPager mPager;
	PagerAdapter mPagerAdapter;
	ImageView img_p1, img_p2, img_p3;
	TextView txt_bright, txt_contrast;

	SeekBar seek_bright, seek_contrast;

	/**
	 * These backups are written back to GlobalVars by the back button handler, so a playback
	 * session leaves the live settings as they were.
	 */
	int backup_bright;
	float backup_contrast;
	DopplerParam backup_doppParam;
	int backup_probeType;

	/**
	 * These defaults match what the gamma-off button sets: gamma 1.0, sigmoid 0.
	 */
	float	backup_gamma = 1.0f;
	float	backup_sigmoid = 0.0f;
	float	backup_sigcenter = 0.5f;
	int		backup_grayMin = 0;
	int		backup_grayMax = 255;
	boolean backup_grayUseOffsetMin = false;
	boolean backup_grayUseOffsetMax = false;
	
	int backup_currPreset = 0;
	int backup_graymapid;
	int backup_filterid;
	int backup_faveid;
	Button btn_Text, btn_line_Add, btn_line_Angle, btn_circle_add, btn_Del, btn_all_clear, btn_Text_Del, btn_show_fetal;
	ImageButton btn_show_mesure, btn_show_mesure2, btn_snapshot, btn_clear, btn_live;
	
	TextView txt_sec1, txt_sec2, txt_sec3, txt_sec4, txt_gain, txt_drange,
			txt_seek;
	SeekBar seek_gain;
	SeekBar vseek_bar, seek_rewind;
	ImageButton gain_left, gain_right;
	FrameLayout image_ly, ly_Content;
	
	DiagView mDiagView;
	LineView mLineView;
	ScaleView mScaleView;
	ActivityPlayTestBinding binding;
	private TestScanView mScanImageView;
	ListView list_preset;
	SpinPresetListADT mPresetAdapter;
	RecordExtractor extractor;
	Thread dd;
	PlayerThread pth;

	MmodeDrawView mmodeDrawView;
	PWDrawView pwDrawView;
	TextView txt_title;
	private MediaRecorder mMediaRecorder;

	MediaProjectionManager mProjectionManager;
	private int mScreenDensity;
	/**
	 * Playback starts paused. The line, angle, circle and text add buttons only act while isPause
	 * is true.
	 */
	boolean isPause = true;
	boolean isFinish = false;
	
	/**
	 * isFirst is true only until the first press of the live button starts playback.
	 */
	boolean isFirst = true;
	boolean isQsetting=false;
	boolean isTGC = false;
	boolean isMesure = false;
	boolean isFetal = false;
	boolean isClear = false;
	boolean isDR = false;
	LinearLayout ly_progress;
	/**
	 * Time of the last drag rewind, used to allow at most one rewindFrame per 30 ms.
	 */
	long beforetime;
	String path;
	LinearLayout ly_ctl;
	LinearLayout ly_clip;
	
	SideRuler mSideRuler;

	ImageView img_dir_top, img_dir_bot_fetal;
	ImageView img_dir_clear, img_dir_snapshot, img_dir_measure;
	ImageView img_dir_tgc, img_dir_dr;

	RelativeLayout ly_fullscr;
	Float scale;
	double curdepth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e("TimeCheck", "onCreate:" + GlobalVars.devType);
		GlobalVars.am.addActivity(this);
		// Paired with restorePinfo in the back button handler.
		GlobalVars.backupPinfo();
		long startTime = System.currentTimeMillis();
		Log.e("TimeCheck", "Record Player Init start");
		GlobalVars.metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(GlobalVars.metrics);
    	GlobalVars.density = GlobalVars.metrics.density;
    	GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;
    	
		mScreenDensity =GlobalVars.metrics.densityDpi;	

		
		// devType is chosen from the screen size class. Extra-large screens, or large screens
		// denser than DENSITY_XHIGH, get 0; all others get 1. Both cases lock the screen to sensor
		// landscape.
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

		
		
		// The binding sets the content view, so it must come before any findViewById call.
		binding = DataBindingUtil.setContentView(this, R.layout.activity_play_test);
		
		Log.e("TimeCheck", "onCreate2:" + GlobalVars.devType);
		
		
		DisplayMetrics size2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(size2);
		
		int width = size2.widthPixels;
		int height = size2.heightPixels;
		
		// The handler is published globally before any listener is created, because the gamma,
		// snapshot and pager listeners send through GlobalVars.scanHanlder.
		GlobalVars.scanHanlder = scanHanlder;
		
		GlobalVars.metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(GlobalVars.metrics);
		if (GlobalVars.devType == 2) {
			
			// The default scale is based on the shorter screen side. For example, 1920x1080 passes
			// 1080.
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


		
	    // MediaProjectionManager exists only from API 21. On older devices mMediaRecorder and
	    // mProjectionManager stay null.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	mMediaRecorder = new MediaRecorder();
	 
	    	mProjectionManager = (MediaProjectionManager)
	    			getSystemService(MEDIA_PROJECTION_SERVICE);
	    }
		

		GlobalVars.isAssigned = true;
		curdepth = GlobalVars.depth;

		ctx = this;
		Intent intent = getIntent();
		// The intent must carry "path", because new File(path) below throws NullPointerException
		// when it is null. The same path is handed to ExtractRecordFile.
		path = intent.getStringExtra("path");
		String name = intent.getStringExtra("name");

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.str_review) + "");
		GlobalVars.filename = name;
		// The live doppler parameters are copied aside and replaced by a fresh DopplerParam for
		// playback. The back handler restores the copy.
		backup_doppParam = GlobalVars.dopplerParam.copy();
		GlobalVars.dopplerParam = null;
		GlobalVars.dopplerParam = new DopplerParam();


		backup_bright = GlobalVars.bright;
		backup_contrast = GlobalVars.contrast;
		backup_probeType = GlobalVars.probetype;

		ly_Content = (FrameLayout) findViewById(R.id.ly_content);

		image_ly = (FrameLayout) findViewById(R.id.image_ly);
		image_ly.setBackgroundColor(Color.TRANSPARENT);

		mScanImageView = new TestScanView(this, "Player");

		mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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

			btn_graymap = (Button) findViewById(R.id.btn_graymap);
			btn_graymap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// HideLayout runs before either branch, so opening the gray map closes any
					// other panel first.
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
			btn_fsetting.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(RecordPlayerActivity.this,
							FullSettingActivity.class);
					// SINGLE_TOP reuses an existing FullSettingActivity at the top of the stack
					// instead of stacking a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					GlobalVars.pausetime = System.currentTimeMillis();

					startActivity(intent);

					GlobalVars.pausetime = System.currentTimeMillis();
				}
			});
	

		
			ly_dummy = (LinearLayout) findViewById(R.id.ly_dummy);

			ly_dummy.setVisibility(View.GONE);

			ly_dummy.setClickable(true);			
			seek_gain = (SeekBar) findViewById(R.id.seek_gain);
			
			// Gain is display-only during playback. Its progress and label are set again from
			// GlobalVars.gain further down.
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
			
			// Each gamma button highlights itself and turns the others off. The gamma and sigmoid
			// values that stay in GlobalVars are the literals assigned last in each case: 1.0/0,
			// 1.6/0, 2.0/0 and 1.5/7.4.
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
				
					// Sent after gamma and sigmoid are updated, so the handler sees the new
					// values.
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
		
		ly_mesure = (LinearLayout) findViewById(R.id.ly_mesure);
		ly_mesure.setVisibility(View.GONE);
		
		ly_fetal = (LinearLayout) findViewById(R.id.ly_fetal);		
		ly_clear = (LinearLayout) findViewById(R.id.ly_clear);
		ly_clear.setVisibility(View.GONE);

		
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
		mSideRuler.setShow(false);
		mSideRuler.setBackgroundColor(Color.TRANSPARENT);

		diag_ly = (LinearLayout) findViewById(R.id.diag_ly);		
		mDiagView = new DiagView(this, diag_ly);
		mDiagView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
		diag_ly.addView(mDiagView);
		
		mScanImageView.setSize(width, height);

		// Posted so it runs after layout; before layout getLocationOnScreen reports zeros.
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
	    


		// If the recorded file is missing, the play button is disabled. The extraction thread
		// below still starts.
		File file = new File(path);
		if(!file.exists())
			btn_live.setEnabled(false);

		btn_live.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mScanImageView.isResetFav=true;
				if(pth!=null)
				{
					// There are three states: the first start, playing to paused, and paused to
					// playing. When starting at the last frame (progress == max), playback seeks
					// to frame 0 first.
					if(isFirst)
					{
						Log.e("TimeCheck", " first ");
						isFirst = false;
						isPause = false;
						if (seek_rewind.getMax() == seek_rewind.getProgress()) {
							pth.setSeek(0, false);
						}

						pth.setPause(false);
						// Posted so the icons change after the current click has been fully
						// handled.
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
		
		mLineView.setDraw(true);
		// Snapshot ordering matters: overlays (progress bar, fullscreen bar, patient name and id,
		// trash icon) are hidden first, the drawing cache is grabbed and copied, and only then is
		// everything restored. The copy has to happen before setDrawingCacheEnabled(false),
		// because disabling the cache releases the cached bitmap. pth, pwDrawView, mmodeDrawView
		// and diagInfoObject must all be non-null here; the two draw views are used even outside
		// PW and M mode.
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
				mScanImageView.setThumbnail(ly_Content.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true));

				ly_Content.setDrawingCacheEnabled(false);
				diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
				mLineView.setHideTrash(false);
				ly_progress.setVisibility(View.VISIBLE);

				if(ly_fullscr != null){
					ly_fullscr.setVisibility(View.VISIBLE);
				}
				
				// isCapture is set before message 3 is sent, so the handler sees the capture flag.
				GlobalVars.isCapture = true;
				GlobalVars.scanHanlder.sendEmptyMessage(3);

			}
		});
		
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

						// The panel is made INVISIBLE rather than GONE so it is still measured.
						// The posted runnable can then read widths, move the arrow or panel under
						// the button centre, and only then make it VISIBLE.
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
		
		btn_all_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					mLineView.DeleteAll(true);
			}
		});
		

		
		// The bottom-bar buttons forward to the left-panel buttons through performClick, so each
		// measurement has one handler.
		binding.btnPwvelocity2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				binding.lyLeftpan.lyMesure.btnPwvelocity.performClick();	
				
			}

		});
		binding.lyLeftpan.lyMesure.btnPwvelocity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwDrawView.AddMeasure(1);
				// Each add button passes its own index: 0 line, 1 angle, 2 circle, 3 text, 16 to
				// 18 PW, 19 to 21 M.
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
		
		// In PW or M mode the PW or M measurement panel is shown and line drawing is turned off,
		// returning early. Otherwise line drawing is turned on and the general measurement panels
		// are shown.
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

					// The position and scale are applied now and again in the posted runnable, so
					// they also hold after the next layout pass.
					if (GlobalVars.density > 0.0f)
					{
						line_ly.setX(GlobalVars.mesuremove_x);	
						line_ly.setY(GlobalVars.mesuremove_y);					
						line_ly.setScaleX(GlobalVars.scale);
						line_ly.setScaleY(GlobalVars.scale);
					}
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

		btn_circle_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding a measurement is ignored while playback is running.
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
		// Dragging and releasing behave differently. While dragging, a frame is only rewound when
		// the change comes from the user, playback is paused, and at least 30 ms have passed since
		// the last rewind. On release, onStopTrackingTouch always does a full setSeek to the final
		// position.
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

				// The label is 1-based on both sides. For example, progress 0 with max 99 shows
				// "1/100".
				txt_seek.setText((progress + 1) + "/" +(seek_rewind.getMax()+1));

				if (GlobalVars.isPWmode || GlobalVars.isMmode)
				{
					// pwHandler gets message 302 with arg1 = max and arg2 = the new progress.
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
				
				// Every progress change clears drawn measurements, because they belong to the
				// frame that was shown before. Line measurements are cleared with
				// DeleteAll(false), PW and M marks with DeleteAll().
				if (GlobalVars.isMmode || GlobalVars.isPWmode)
				{
					pwDrawView.DeleteAll();
					mmodeDrawView.DeleteAll();
				}
				
				mLineView.DeleteAll(false);
				
				mSideRuler.invalidate();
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

		// Range 0..11 for dynamic range. Progress is (dr - 30) / 6 with integer division, so 30 dB
		// gives 0, 96 dB gives 11, and 40 dB rounds down to 1.
		vseek_bar.setMax(11);
		
		ly_progress = (LinearLayout) findViewById(R.id.ly_progress);

		ly_progress.setVisibility(View.VISIBLE);
		
		if (GlobalVars.devType != 2) {
			ly_clip = (LinearLayout) findViewById(R.id.ly_clip);
			
			ly_clip.setVisibility(View.INVISIBLE);
		}
		
		// Message 701 goes out before extraction starts. Extraction runs on its own thread so the
		// UI thread is not blocked. Message 702 is sent only if ExtractRecordFile returns true, so
		// a failed extraction produces no 702.
		pwHandler.sendEmptyMessage(701);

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
		
		
		// Returning false leaves the touch to the view's own handling; this only triggers
		// ScaleChange on each touch.
		image_ly.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mLineView.ScaleChange();
				Log.e("bs_hermione", "OnTouch ImageLY");
				return false;
			}
		
		});
		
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

		// Converts gain from 0..255 to a rounded percent. For example, 128 gives 50.7, stored as
		// 50, and 255 gives 100.
		int val = (int) ((float) GlobalVars.gain / 255 * 100 + 0.5f);

		seek_gain.setProgress(val);

		txt_gain.setText(val + "%");

		if (GlobalVars.devType != 2) {
			txt_bright = (TextView) findViewById(R.id.txt_bright);
			txt_contrast = (TextView) findViewById(R.id.txt_contrast);
			seek_bright = (SeekBar) findViewById(R.id.seek_bright);
			seek_contrast = (SeekBar) findViewById(R.id.seek_contrast);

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
							// Only user changes reach GlobalVars. The setProgress calls below only
							// move the bars and send nothing.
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
		
		Button fullscr = (Button) findViewById(R.id.btn_qplay);
		fullscr.setEnabled(false);
		fullscr.setAlpha(0.4f);
		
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

			
			// These overlays consume every touch so nothing reaches the views underneath.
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
			
			btn_tgc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The TGC and dynamic range panels are mutually exclusive; opening one closes
					// the other.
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
	
	            // Message 3 goes out before the page indicator is updated.
	            public void onPageSelected(int position) {
	            	
	        		GlobalVars.scanHanlder.sendEmptyMessage(3);
	
	                setImagePage(position);
	            }
	        });
	
		}		
		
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
		
		ImageButton btn = (ImageButton)findViewById(R.id.btn_back);
		btn.setVisibility(View.VISIBLE);
		ImageView imv_toplogo = (ImageView)findViewById(R.id.img_logo);
		imv_toplogo.setVisibility(View.INVISIBLE);

		// Back restores state in a fixed order. restoreVars and restorePinfo run first, then the
		// values saved on entry override them. Doppler settings are pushed back to jni only when
		// the restored parameters have isDoppler set.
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
				
				// isFinish is set before the threads are stopped. setCancel and interrupt are both
				// called, so the loop ends whether it checks the flag or is blocked. Both
				// references are then nulled, so later clicks see pth == null and do nothing.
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

		
		GlobalVars.isPlayer=true;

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
			// The list is enabled only long enough to select the recording's preset and scroll to
			// it, then disabled again. Every preset whose name matches extractor.presetName is
			// selected in turn.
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
}
