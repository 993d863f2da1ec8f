package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

/**
 * Screen for recorded scans, with PW Doppler and M-mode controls. The settings live in the shared
 * GlobalVars.pwParam.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {
	CheckBox pw_invert;

	ImageButton chk_dopplerOn;

	Button btn_pwly;
	Button btn_mly;
	public static Context ctx;
	boolean isFirst = true; //시작상태 여부.
	int menuIdx = 1; //현재 선택된 메뉴 인덱스

	PWUIView pwUIView;
	PWDrawView pwDrawView;
	MmodeDrawView mmodeDrawView;
	Button btn_pwstright , btn_pwstleft , btn_pwstcenter;
	
	SeekBar seek_wallfilter;
	SeekBar seek_pwprf;
	SeekBar seek_pwdr;
	SeekBar seek_pwcangle;
	SeekBar seek_pwsample;
	SeekBar seek_pwbase;
	SeekBar seek_pwsweep;
	SeekBar seek_pwsound;
	SeekBar seek_mgain;
	SeekBar seek_mrejection;
	SeekBar seek_msweep;
	
	TextView txt_pwsample;
	TextView txt_pwcangle;
	TextView txt_pwdr;
	TextView txt_pwbase;
	TextView txt_pwsweep;
	TextView txt_pwsound;
	TextView txt_msweep;
	TextView txt_wallfilter;
	TextView txt_pwprf;
	TextView txt_mgain;
	TextView txt_mrejection;
	
	ImageButton btn_pw;
	ImageButton btn_mmode;
	ImageButton btn_doppler;
	LinearLayout ly_ctl;
	LinearLayout ly_pwdoppler;
	LinearLayout ly_mmode;
	FrameLayout ly_pwdraw;
	LinearLayout ly_diaginfo;
	FrameLayout image_ly;

	LineView mLineView;
	ScaleView mScaleView;
	private TestScanView mScanImageView;


	SeekBar.OnSeekBarChangeListener pwDopplerSeek;

	android.view.View.OnClickListener pwDopplerClick;

	/**
	 * Builds the PW Doppler and M-mode controls. ctx, pwHandler, image_ly, ly_ctl, mScanImageView
	 * and mLineView must already be set, because they are used below without checks.
	 */
	public void setPwDopplerUI(){

		btn_pwly = (Button) findViewById(R.id.btn_pwly);
		btn_pwly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Index 5 is also used when PW mode is switched on, and 6 when M-mode is.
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

		pwDopplerSeek = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				switch(seekBar.getId()){

				case R.id.seek_pwbase:
					pwDrawView.MoveBaseLine();
					pwDrawView.invalidate();
					break;
				case R.id.seek_pwsweep:
					// A sweep change marks the trace to start over on the next draw.
					pwDrawView.isFirst = true;
					break;
				case R.id.seek_msweep:
					mmodeDrawView.isFirst = true;
					break;
				}

				// The overlay is redrawn in either mode. Nothing is redrawn when neither mode is
				// on.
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
				switch(seekBar.getId()){

				case R.id.seek_wallfilter:
					// The bar maximum is 19, so wall_filter runs from 1 to 20.
					GlobalVars.pwParam.wall_filter = (byte) (progress + 1);
					txt_wallfilter.setText("" + (int)GlobalVars.pwParam.wall_filter);
					break;
				case R.id.seek_pwdr:
					// seek_pwdr and seek_mgain both write the same gain field. Whichever bar moved
					// last sets the value.
					GlobalVars.pwParam.gain = (byte) progress;
					txt_pwdr.setText("" + (int)GlobalVars.pwParam.gain);
					break;
				case R.id.seek_mgain:
					GlobalVars.pwParam.gain = (byte) progress;
					txt_mgain.setText("" + progress);
					break;
				case R.id.seek_pwprf:
					// The bar maximum is 9, so prf runs from 1 to 10.
					GlobalVars.pwParam.prf = (byte)(progress+1);
					txt_pwprf.setText(""+(int)GlobalVars.pwParam.prf);
					break;
				case R.id.seek_mrejection:
					GlobalVars.pwParam.rejection = (byte) progress;
					txt_mrejection.setText(""+(int)progress);
					break;

				case R.id.seek_pwcangle:
					// The bar range 0..170 maps to -85..85. For example, progress 100 gives 15.
					GlobalVars.pwParam.correction_angle = (byte)(progress-85);
					txt_pwcangle.setText(""+(int)GlobalVars.pwParam.correction_angle);
					// The overlay keeps its own copy of the angle for drawing, so it must be
					// updated here as well as in pwParam.
					pwUIView.corr = GlobalVars.pwParam.correction_angle;
					pwUIView.invalidate();
					break;

				case R.id.seek_pwbase:
					GlobalVars.pwParam.baseline = (byte)progress;
					// baseline is stored as a signed byte; show it as 0..255
					int tmp = (int)GlobalVars.pwParam.baseline;
					if(tmp<0)
						tmp = 256 + tmp;

					txt_pwbase.setText(""+ tmp);
					pwDrawView.MoveBaseLine();
					pwDrawView.invalidate();
					break;


				case R.id.seek_pwsample:
					// The bar maximum is 3, so sample_volume runs from 1 to 4.
					GlobalVars.pwParam.sample_volume = (byte)(progress+1);
					txt_pwsample.setText(""+ GlobalVars.pwParam.sample_volume);
					pwUIView.invalidate();

					break;

				case R.id.seek_pwsweep:
					// Progress 0..3 maps to 2, 4, 8, 16, which is 2^(progress+1). Any other
					// progress leaves sweep_speed unchanged.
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
		pwDopplerClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steering is one of -15, 0 or 15. Exactly one segment button shows its "on"
				// background.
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



		// These maxima fix the ranges that onProgressChanged maps into pwParam.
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


		// The listeners are attached before the restore block below. Each setProgress there that
		// changes a value calls onProgressChanged with fromUser false, which writes the value back
		// into pwParam and updates the text.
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

		// A view holds one OnClickListener, so this one replaces pwDopplerClick set above.
		// pwDopplerClick has no case for the invert box anyway.
		pw_invert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check state is set from invert, so the box follows the field rather than its
				// own toggle.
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

	
		// Both draw views share ly_pwdraw. Which one is visible is decided later by bringToFront
		// when a mode is switched on.
		pwDrawView = new PWDrawView(RecordPlayerActivity.this, ly_pwdraw);
		pwDrawView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ly_pwdraw.addView(pwDrawView);


		mmodeDrawView = new MmodeDrawView(RecordPlayerActivity.this, ly_pwdraw);
		mmodeDrawView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ly_pwdraw.addView(mmodeDrawView);

		// The overlay is built with the static ctx, not this activity. It goes into image_ly, not
		// ly_pwdraw.
		pwUIView = new PWUIView(ctx,pwHandler);
		pwUIView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		pwUIView.setBackgroundColor(Color.TRANSPARENT);

		// The overlay takes the scan image's scale gesture detector, so a pinch on the image also
		// reaches the overlay.
		pwUIView.setScaleDetector(mScanImageView.getScaleGestureDetector());
		image_ly.addView(pwUIView);
		ly_ctl.bringToFront();

		GlobalVars.isPWmode = false;
		// pwParam is replaced here, after the listeners were built. The listeners read
		// GlobalVars.pwParam at event time, so they use this instance. The restore block below
		// also shows this instance's values.
		GlobalVars.pwParam =  new PWDopplerParam();

		GlobalVars.pwParam.pw_on = 0;
		ly_pwdoppler.setVisibility(View.GONE);
		ly_pwdraw.setVisibility(View.GONE);
		ly_mmode.setVisibility(View.GONE);
		ly_ctl.bringToFront();

		ly_pwdoppler.setVisibility(View.GONE);

		btn_mmode = (ImageButton)findViewById(R.id.btn_mmode);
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
					// Before M-mode starts, colour Doppler is turned off, and the native side is
					// told through setDopplerParams.
					mLineView.ClearTrash();
					if(GlobalVars.dopplerParam.isDoppler){
						GlobalVars.dopplerParam.isDoppler = false;
						mScaleView.isDrawDopplerColor = false;
						chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in);
						GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, GlobalVars.dopplerParam.isDoppler, 
								false, GlobalVars.dopplerParam.steer_degree); 
						btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
						btn_doppler.setImageResource(R.drawable.img_cf_n);	
					}

					// Each sleep runs on the UI thread, so switching M-mode on blocks the screen
					// for about 200 ms.
					try {
						Thread.sleep(100);
					} catch (Exception e) 
					{

					}

					// PW mode is stopped before M-mode starts, so at most one of isPWmode and
					// isMmode is true after this branch.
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
					// The draw thread is started only when isStop is set, so a running thread is
					// not started twice. The off branch sets isStop to true for this check.
					if(mmodeDrawView.isStop){
						mmodeDrawView.ThreadStart();
					}
					pwUIView.InitPos();
					pwUIView.invalidate();
				}
				
				
				
			}
		});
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
					// The & 0xff reads the signed byte fields as 0..255.
					pwUIView.setInitPost(GlobalVars.pwParam.scan_line & 0xff, GlobalVars.pwParam.scan_start_depth & 0xff);
					ly_ctl.bringToFront();
					ly_diaginfo.bringToFront();
					ly_diaginfo.invalidate();
					image_ly.bringToFront();
					image_ly.invalidate();
					// ly_pwdraw is brought forward last, so it ends on top of the control, info
					// and image layers.
					ly_pwdraw.bringToFront();
					btn_pw.setBackgroundResource(R.drawable.btn_default);
					ly_pwdraw.setVisibility(View.VISIBLE);
					pwUIView.refreshOnDraw();
				}
			}
		});
		
		// This uses the same steering-to-background mapping as pwDopplerClick. Any other angle
		// leaves the backgrounds as they are.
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
		seek_wallfilter.setProgress(GlobalVars.pwParam.wall_filter + 1);
		txt_wallfilter.setText(""+GlobalVars.pwParam.wall_filter);
		seek_pwprf.setProgress(GlobalVars.pwParam.prf);
		txt_pwprf.setText(""+GlobalVars.pwParam.prf);
		seek_pwdr.setProgress(GlobalVars.pwParam.gain);
		txt_pwdr.setText(""+GlobalVars.pwParam.gain);

		// This reverses the -85 offset used in onProgressChanged.
		seek_pwcangle.setProgress(GlobalVars.pwParam.correction_angle + 85);
		txt_pwcangle.setText(""+GlobalVars.pwParam.correction_angle);
		seek_pwsample.setProgress(GlobalVars.pwParam.sample_volume);
		txt_pwsample.setText(""+GlobalVars.pwParam.sample_volume);
		seek_pwbase.setProgress(GlobalVars.pwParam.baseline);
		txt_pwbase.setText(""+(int)GlobalVars.pwParam.baseline);
		// This reverses the 2/4/8/16 mapping. Any other speed leaves the bar where it is.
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
	
			// When disabled, both the mode buttons and their menu tabs are hidden.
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
		
			
			// Steering buttons are disabled and dimmed for probe types 0 and 1. Other types keep
			// them enabled.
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



}
