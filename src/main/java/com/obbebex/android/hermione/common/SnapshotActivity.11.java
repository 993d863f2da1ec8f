package com.obbebex.android.hermione.common;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays back a recorded scan file, with the display settings in GlobalVars backed up in fields so
 * the exit button can put them back.
 */
public class SnapshotActivity extends BaseActivity implements DataPacketListener{

	private TestScanView mScanImageView;
	DiagView mDiagView;
	LineView mLineView; 
	// core variables
	boolean isFinish = false; 
	public static Context ctx;	
	RandomAccessFile raf;
	RecordExtractor extractor;
	/**
	 * The backup_ fields are written back to GlobalVars on exit, so any that were never set
	 * restore these defaults (gray 0..255, gamma 1.0, sigmoid 0.0, sigcenter 0.5).
	 */
	int backup_grayMin = 0, backup_grayMax = 255;
	boolean backup_grayUseOffsetMin = false, backup_grayUseOffsetMax = false; 
	int backup_probeType;
	int backup_bright, backup_currPreset = 0, backup_graymapid, backup_filterid, backup_faveid;
	float backup_contrast, backup_gamma = 1.0f, backup_sigmoid = 0.0f, backup_sigcenter = 0.5f;
	DopplerParam backup_doppler; 
	ImageButton btn_bmode;
	Button swch_intert, btn_stleft, btn_stcenter, btn_stright, btn_line1_left, btn_line1_right;
	Button btn_roinorm, btn_roilarge;
	ImageButton btn_doppler, chk_dopplerOn, cgain_left, cgain_right, bth_left, bth_right, cth_left, cth_right; 
	ImageButton btn_clear;
	SeekBar seek_cgain, seek_cprf, seek_bprf, seek_bth, seek_cth;
	TextView txt_cprf, txt_cgain, txt_bth, txt_cth; 	
	TextView txt_bprf;

	LinearLayout ly_doppler, ly_dummy,ly_diaginfo;	
	
	ListView list_preset;
	SpinPresetListADT mPresetAdapter;
	boolean isOnDoppler = true; 
	// morepan instant variables
	LinearLayout ly_morepan, ly_morepancontent;
	Animation aniin, aniout;
	FetalObject fetalObject;
	DiagInfoObject diagInfoObject;
	Button btn_gray_off, btn_gray_a, btn_gray_b, btn_gray_c, btn_gray_d,
			btn_gray_e, btn_gray_f, btn_gray_g, btn_gray_h, btn_gray_i;
	
	FrameLayout scale_ly;
	
	TextView txt_pname1, txt_birth1;
	
	Thread dd;
	int menuIdx = 1;
	
	// Setting UI events methods group ///////////////////////////////////////////////////////////////////////////////////
	public void InitMenuUI(){
		txt_pname1 = (TextView)findViewById(R.id.txt_pname1);
		txt_birth1 = (TextView)findViewById(R.id.txt_birth1);
		// touch layer closes the morepan when released
		LinearLayout ly_morepantch = (LinearLayout)findViewById(R.id.ly_morepantch);
		ly_morepantch.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release closes the panel, but returning true consumes every touch so
				// nothing under the overlay gets one.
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
			btn_endexam.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					// restore previous play info
					GlobalVars.restoreVars();
					GlobalVars.restorePinfo();
					// These assignments run after restoreVars and restorePinfo, so the backed-up
					// values win over whatever those calls set.
					GlobalVars.probetype = backup_probeType;
					// backup_doppler must be non-null by now, otherwise exiting throws.
					GlobalVars.dopplerParam = backup_doppler.copy(); 
					
					// The native doppler state is pushed again only when the restored params have
					// doppler on; nothing here turns it off.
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
					// isFinish is set before the thread is interrupted and cleared, and all of it
					// happens before finish().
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
		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(! ly_morepan.isShown()){
					ly_morepan.setVisibility(View.VISIBLE);
					ly_morepancontent.startAnimation(aniin);					
					if(list_preset != null){
						list_preset.setEnabled(true);
						// Presets are matched by name, so when several share the name the last
						// match decides the scroll position, and with no match it stays 0.
						int shifting = 0;
						for(int i=0; i<GlobalVars.arrPreset.size(); i++){
							if(GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)){
								mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
								shifting = mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
								list_preset.smoothScrollToPosition(shifting);
							}
						}
						// Set even when no preset matched the recording's name.
						GlobalVars.lastPresetName = extractor.presetName;
						// The list is enabled only long enough to select and scroll, then left
						// disabled so it shows the recording's preset without accepting changes.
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
	public void setPatientInfo(){
		if(txt_pname1 != null) txt_pname1.setText(""+GlobalVars.patientInfo.getPatientName());
		if(txt_birth1 != null) txt_birth1.setText(""+GlobalVars.patientInfo.getPatientID());
	}
	public void SetNewDiagInfoUI()
	{
		ly_diaginfo = (LinearLayout)findViewById(R.id.ly_diaginfo);
		btn_line1_left = (Button)findViewById(R.id.d_btn_line1_left);
		btn_line1_right = (Button)findViewById(R.id.d_btn_line1_right);
		btn_line1_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The direction flips only while live; message 3 is sent on every live press, even
				// when isReverse already had the new value.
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
		
		// Uses the static ctx, which must be assigned before this method runs.
		fetalObject = new FetalObject(ctx, ly_diaginfo);
		diagInfoObject = new DiagInfoObject(ctx, ly_diaginfo);
		
		// mDiagView, mLineView, scale_ly and btn_clear must already be assigned here.
		mDiagView.setVisibility(View.INVISIBLE);
		mLineView.setTrashButton(scale_ly);
		
		btn_clear.setVisibility(View.GONE);
	}
	// Marker Mapping UI....
	public void setMarkerPosition(){
		// Every gray button is reset first so exactly one mapping stays highlighted.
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
		
		// Id 0 highlights both off and a; ids outside 0..7 highlight nothing, and btn_gray_i is
		// never highlighted here.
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
		
		// The two direction buttons always show opposite visibility, following isReverse.
		if(GlobalVars.isReverse){
			btn_line1_right.setVisibility(View.VISIBLE);
			btn_line1_left.setVisibility(View.INVISIBLE);
		}else{
			btn_line1_right.setVisibility(View.INVISIBLE);
			btn_line1_left.setVisibility(View.VISIBLE);
		}		
	}
	public void setDopplerUI()
	{	
		setPwDopplerUI();
		ly_doppler = (LinearLayout) findViewById(R.id.ly_doppler);
		// Hidden by default; it is shown further down only when doppler is on.
		if (ly_doppler != null){
			ly_doppler.setVisibility(View.GONE);
		}
		btn_doppler = (ImageButton) findViewById(R.id.btn_doppler);
		btn_doppler.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(extractor.isDopplerFile){
					if(isOnDoppler){
						isOnDoppler = false;
						btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
						btn_doppler.setImageResource(R.drawable.img_cf_s);
						// menuIdx is 1 with doppler off and 4 with it on; resetMenu gets the
						// value.
						menuIdx = 1;
					}else{
						menuIdx = 4;
						isOnDoppler = true;
						btn_doppler.setBackgroundResource(R.drawable.btn_default);
						btn_doppler.setImageResource(R.drawable.img_cf_s);
					}
					
					// A failed seek is only printed, and frame 0 is then read from wherever the
					// file pointer already is.
					try {						
						raf.seek(extractor.startOfFrame);
					} catch (IOException e) {
						e.printStackTrace();
					}
					FrameData frame = extractor.ExtractFileFrame(raf, 0);				
						
					// Queued data is cleared so the redraw uses only the frame just read.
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
				if(extractor.isDopplerFile){
					// This button only turns doppler off; it never turns it on.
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
		
		// The doppler button always stays visible; for non-doppler files it is disabled and dimmed
		// to 40%.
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
		
		// cgain, bth and cth bars run as percentages 0..100, cprf 0..2 maps to slow/med/fast, and
		// bprf 0..3 is the burst number.
		seek_cgain.setMax(100);
		seek_cprf.setMax(2);
		seek_bprf.setMax(3);
		seek_bth.setMax(100);
		seek_cth.setMax(100);

		// A stored prf outside 0..2 leaves the bar and its label unchanged.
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

		// The label is 1-based: a burst number of 0 shows "1", 3 shows "4".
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

		// 0 highlights center, 1 left and 2 right; any other value leaves the backgrounds as they
		// were.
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
			// ly_dummy must be assigned before this runs when doppler is on, otherwise this line
			// throws.
			ly_dummy.setVisibility(View.VISIBLE);
			ly_doppler.setVisibility(View.VISIBLE);
			btn_doppler.setBackgroundResource(R.drawable.btn_default);
			btn_doppler.setImageResource(R.drawable.img_cf_s);
		}
		
		// The invert switch is repainted from GlobalVars again only when the file carried doppler
		// params.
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

}
