package com.obbebex.android.hermione.common;

import android.content.Context;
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
 * Snapshot screen that hosts the PW Doppler and M-mode overlays and their parameter menus, all of
 * which read and write the shared GlobalVars.pwParam.
 */
public class SnapshotActivity extends BaseActivity implements DataPacketListener {

	public static Context ctx;
	private TestScanView mScanImageView;
	LinearLayout ly_mmode;
	LinearLayout ly_pwdoppler;
	FrameLayout ly_pwdraw;

	PWDrawView pwDrawView;
	PWUIView pwUIView;
	MmodeDrawView mmodeDrawView;

	LineView mLineView;

	View.OnClickListener pwDopplerClick;
	SeekBar.OnSeekBarChangeListener pwDopplerSeek;

	TextView txt_pwprf;
	TextView txt_pwsample;
	TextView txt_pwcangle;
	TextView txt_pwdr;
	TextView txt_pwbase;
	TextView txt_pwsweep;
	TextView txt_pwsound;
	TextView txt_msweep;
	TextView txt_wallfilter;
	TextView txt_mgain;
	TextView txt_mrejection;
	Button btn_pwstleft;
	Button btn_pwstcenter;
	Button btn_pwstright;
	Button btn_pwly;

	Button btn_mly;
	SeekBar seek_wallfilter;
	SeekBar seek_pwprf;
	SeekBar seek_pwdr;
	SeekBar seek_pwcangle;
	SeekBar seek_pwsample;
	SeekBar seek_pwbase;
	SeekBar seek_pwsound;
	SeekBar seek_pwsweep;
	SeekBar seek_msweep;
	SeekBar seek_mgain;
	SeekBar seek_mrejection;
	CheckBox pw_invert;
	LinearLayout ly_ctl;
	LinearLayout ly_diaginfo;
	ImageButton btn_mmode;
	ImageButton btn_pw;
	FrameLayout image_ly;

	boolean isFirst = true;
	int menuIdx = 1;

	/**
	 * Wires the PW and M-mode controls to GlobalVars.pwParam. It uses mScanImageView, image_ly,
	 * ly_ctl, ly_diaginfo and mLineView without assigning them, so those must already be set when
	 * this runs.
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
		// The seek bars below take their starting positions from this object's default values.
		GlobalVars.pwParam = new PWDopplerParam();

		pwDopplerSeek = new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int seekval,
					boolean fromuser) {
				
				switch(seekBar.getId()) {
				case R.id.seek_pwprf : 
					// Progress 0..9 (max set below) gives a PRF of 1..10.
					GlobalVars.pwParam.prf = (byte)(seekval+1);
					txt_pwprf.setText(""+GlobalVars.pwParam.prf);
					break;
					
				case R.id.seek_wallfilter :
					// Progress 0..19 gives a wall filter value of 1..20.
					GlobalVars.pwParam.wall_filter = (byte)(seekval +1) ;
					txt_wallfilter.setText(""+GlobalVars.pwParam.wall_filter);
					break;
				case R.id.seek_pwdr :
					// This shares the gain field with the M-mode gain bar, so moving either bar
					// overwrites the value set by the other.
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
					// Progress 0..3 gives a sample volume of 1..4.
					GlobalVars.pwParam.sample_volume = (byte)(seekval + 1);
					txt_pwsample.setText(""+GlobalVars.pwParam.sample_volume);
					pwUIView.invalidate();
					break;
				case R.id.seek_pwbase:
					// Progress runs 0..255, but the byte cast wraps 128..255 to -128..-1. For
					// example, 200 is stored as -56, so the label masks with 0xff to show 200
					// again.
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
					// Uses the same index-to-speed mapping as the PW sweep: 0..3 gives 2, 4, 8 or
					// 16.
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

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				switch(seekbar.getId()) {
				case R.id.seek_pwsweep :{
					// Sweep changes reach the draw view only when the drag ends, not on every
					// progress step.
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

				// Only the active mode's draw view is redrawn. If neither mode is on, nothing is
				// redrawn.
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

		pwDopplerClick = new View.OnClickListener() {
			@Override
			public void onClick(View view){

				switch(view.getId()){
				case R.id.btn_pwstcenter:
					// Steering takes only -15, 0 or 15. Each branch gives exactly one of the three
					// segment buttons its "on" drawable.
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
		
		// These setProgress calls run before the listeners are attached at the end of the seek-bar
		// setup. Restoring the positions therefore does not write back into pwParam or relabel the
		// text views.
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

		seek_wallfilter.setProgress(GlobalVars.pwParam.wall_filter+1);
		txt_wallfilter.setText(""+GlobalVars.pwParam.wall_filter);

		seek_pwprf.setProgress(GlobalVars.pwParam.prf);
		txt_pwprf.setText(""+GlobalVars.pwParam.prf);
		seek_pwdr.setProgress(GlobalVars.pwParam.gain);
		txt_pwdr.setText(""+GlobalVars.pwParam.gain);
		// This is the inverse of the listener's mapping. An angle of -85 gives progress 0, and 85
		// gives 170.
		seek_pwcangle.setProgress(GlobalVars.pwParam.correction_angle+85);
		txt_pwcangle.setText(""+GlobalVars.pwParam.correction_angle);
		seek_pwsample.setProgress(GlobalVars.pwParam.sample_volume);
		txt_pwsample.setText(""+GlobalVars.pwParam.sample_volume);
		seek_pwbase.setProgress(GlobalVars.pwParam.baseline);
		txt_pwbase.setText(""+GlobalVars.pwParam.baseline);
		// Maps the stored speed back to a progress index. Any value other than 2, 4, 8 or 16
		// leaves the bar where it is.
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

		// The box is checked only when invert is 1. Any other value leaves it unchecked.
		if (GlobalVars.pwParam.invert == 1) {
			pw_invert.setChecked(true);
		} 
		// This replaces the listener set just above. The new toggle is driven by pwParam.invert,
		// not by the box's own checked state.
		pw_invert.setOnClickListener( new View.OnClickListener (){

			@Override
			public void onClick(View arg0) {
				if (GlobalVars.pwParam.invert ==1) {

					GlobalVars.pwParam.invert =0;
					// The click has already toggled the box, so the box is set again here to match
					// the field.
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

		// Restores the highlighted steering segment. Angles other than -15, 0 or 15 leave the
		// backgrounds unchanged.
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

		// Both draw views share ly_pwdraw. The later-added one sits on top until a mode toggle
		// brings the other to the front.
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
		// 0x0000 is fully transparent, so the scan image shows through the overlay.
		pwUIView.setBackgroundColor(0x0000);
		// Shares the scan view's scale detector, so pinch gestures on the overlay go through the
		// same detector as the image.
		pwUIView.setScaleDetector(mScanImageView.getScaleGestureDetector());
		image_ly.addView(pwUIView);

		ly_ctl.bringToFront();

		// Both modes start off with their panels hidden. This fresh PWDopplerParam replaces the
		// instance the controls were seeded from.
		GlobalVars.isPWmode = false;
		GlobalVars.pwParam = new PWDopplerParam();
		GlobalVars.pwParam.pw_on = 0;
		ly_pwdoppler.setVisibility(View.GONE);
		ly_pwdraw.setVisibility(View.GONE);
		ly_mmode.setVisibility(View.GONE);
		ly_ctl.bringToFront();
		ly_pwdoppler.setVisibility(View.GONE);

		btn_mmode = (ImageButton)findViewById(R.id.btn_mmode);

		btn_mmode.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles M-mode. Turning it off stops the M-mode drawing, hides the panel and
				// gives the line view back its trash icon and drawing.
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
					// Line drawing is switched off while the mode panel covers the image.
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
					// The scan line and start depth are stored as bytes, so they are masked to
					// read as 0..255.
					pwUIView.setInitPost(GlobalVars.pwParam.scan_line&0xff, GlobalVars.pwParam.scan_start_depth&0xff);

					ly_ctl.bringToFront();
					ly_diaginfo.bringToFront();
					ly_diaginfo.invalidate();
					image_ly.bringToFront();
					image_ly.invalidate();
					// bringToFront reorders siblings, so the last call wins. That leaves the draw
					// panel above the control, info and image layouts.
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

		btn_pw.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles PW mode, mirroring the M-mode button but driving pwDrawView and the PW
				// menu (index 5).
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
		
		// The PW and M-mode buttons and their menu buttons are shown only when isPWMEnable is set.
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
	
}
