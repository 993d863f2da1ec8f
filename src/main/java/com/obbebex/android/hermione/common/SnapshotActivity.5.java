package com.obbebex.android.hermione.common;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This screen renders incoming frames through TestScanView as a DataPacketListener. The backup_*
 * fields hold GlobalVars values that are written back when the screen closes.
 */
public class SnapshotActivity extends BaseActivity implements
		DataPacketListener {
	boolean isFinish = false;
	boolean isQsetting = false;
	RandomAccessFile raf;
	private TestScanView mScanImageView;
	ActivityPlayTestBinding binding;

	// DECLARE MODE
	boolean isOnDoppler = true;
	int menuIdx = 1;

	// SCAN COMPONENTS
	ImageButton btn_clear, btn_show_mesure;
	ImageButton btn_show_mesure2, btn_qsetting;
	ImageButton btn_record;
	LinearLayout ly_mesure, ly_clear;
	LinearLayout ly_tgc, ly_gain;
	LinearLayout ly_drange;
	LinearLayout ly_mesure_full, ly_qsetting;
	ScaleView mScaleView;
	SideRuler mSideRuler;
	DiagInfoObject diagInfoObject;

	Bitmap bm;

	LinearLayout ly_dummy;

	SeekBar vseek_bar;

	// TGC
	SeekBar section1, section2, section3, section4;
	ImageButton tgc1_left, tgc1_right, tgc2_left, tgc2_right, tgc3_left,
			tgc3_right, tgc4_left, tgc4_right;

	// Dynamic Range
	ImageButton dr_left, dr_right;

	Button btn_preset;
	ImageButton gain_left, gain_right, cgain_left, cgain_right;
	ImageButton cth_left, cth_right;

	Button btn_stleft, btn_stcenter, btn_stright;
	Button btn_pwstleft, btn_pwstcenter, btn_pwstright;
	SeekBar seek_cprf, seek_cgain, seek_cth;

	Button btn_roinorm, btn_roilarge;

	DopplerParam backup_doppler;
	PWDopplerParam pwDopplerParam_bak = null;

	Thread dd;

	int backup_probeType;

	int backup_bright;
	float backup_contrast;
	float backup_gamma = 1f, backup_sigmoid = 0, backup_sigcenter = 0.5f;
	int backup_grayMin = 0;
	int backup_grayMax = 255;
	boolean backup_grayUseOffsetMin = false;
	boolean backup_grayUseOffsetMax = false;
	int backup_currPreset = 0;
	int backup_graymapid, backup_filterid, backup_faveid;

	//FFT Area
    SeekBar seek_msweep,seek_pwdr;
    SeekBar seek_mgain, seek_mrejection,seek_wallfilter;
    SeekBar seek_pwprf, seek_pwcangle, seek_pwsound, seek_pwsweep,seek_pwsample;
    public FrameData.FrameInfo frameinfo;

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("TimeCheck", "onRestart");
	}

	/**
	 * Teardown order matters: capture and player flags are cleared first, isFinish is set and dd
	 * interrupted before the scan view is closed, and broadsender is closed, interrupted and then
	 * dropped. The backup_* values are written after restoreVars and restorePinfo, so they take
	 * effect last.
	 */
	@Override
	protected void onDestroy() {
		try {
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		GlobalVars.isCapture = false;
		GlobalVars.isCaptureMulti = false;
		GlobalVars.isPlayer = false;

		// The PW backup is restored only when one was saved. A zero pw_on or m_mode_on clears the
		// matching mode flag; a nonzero value leaves the flag as it was.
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
		// dopplerParam is replaced from backup_doppler, which must be non-null by this point.
		GlobalVars.dopplerParam = backup_doppler.copy();

		// Doppler parameters are pushed to jni only when the restored backup has isDoppler set;
		// otherwise the native side is left untouched.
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
		
		// The activity leaves am's list before super.onDestroy runs.
		GlobalVars.am.removeActivity(this);
		super.onDestroy();

	}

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

	@Override
	public void imagePacketRecievedByte(FrameData fd, int value) {
		try {
			Log.e("TimeCheck","imagePacketRecievedByte isMFable:"+fd.isMFable);
			
			// A null frame is dropped without touching the ruler, the handler or the view.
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
			
			// This is kept so onResume can refresh diagInfoObject with the last frame shown.
			this.frameinfo = fd.getFrameInfo();

			// With Doppler display off, the colour data is dropped before rendering, so the scale
			// view and the renderer both see a frame without colour.
			if(!isOnDoppler){
				fd.cdata = null;
			}
			// The scale view draws the Doppler colour bar only while the current frame carries
			// colour data.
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

	@Override
	protected void onResume() {
		
		Log.e("TimeCheck", "onResume");
		GlobalVars.currentAct = this;
		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		
		// Both devType branches do the same thing: the scale is taken from the shorter display
		// side. For example, 1920x1080 in landscape uses 1080, and 1080x1920 in portrait also uses
		// 1080.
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
			// After a density change the queued frames are cleared before playback is unpaused and
			// the scale is re-synced.
			if (GlobalVars.isChangeDensity) {
				GlobalVars.isChangeDensity = false;
				mScanImageView.ClearDeque();
			}
			mScanImageView.setPause(false);
			mScanImageView.syncScale();
		}

		setDevUI();

		// Failures here are ignored so that super.onResume always runs.
		try {
			resetMenu(menuIdx);
			if(frameinfo != null){
				diagInfoObject.refreshByFrame(frameinfo);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("TimeCheck", "onStop");
		// pausetime is stamped in both onPause and onStop, so the later call wins.
		GlobalVars.pausetime = System.currentTimeMillis();

	}

	@Override
	protected void onPause() {
		super.onPause();

		GlobalVars.pausetime = System.currentTimeMillis();

		if (mScanImageView != null) {
			mScanImageView.setPause(true);
		}

	}

	@Override
	public void onBackPressed() {
		Log.e("TimeCheck", "onBackPressed");
		super.onBackPressed();
		// While a measure or clear panel is showing, only the popups are hidden here, and global
		// state is not restored.
		if (ly_mesure.isShown() || ly_clear.isShown()) {
			ClearPopup();

		} else {
			// This is the same restore sequence as onDestroy, so both exit paths leave GlobalVars
			// in the same state.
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

			finish();
		}
	}

	/**
	 * On devType 2 the quick-setting panel is also closed and its button is reset to off.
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
	 * Panels are hidden once through runOnUiThread and once directly. devType 2 hides the tgc,
	 * gain, drange, measure and clear panels; other types hide the measure, fetal, PW and M
	 * measure panels and reset the button backgrounds.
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
	 * true enables the TGC, dynamic range, gain and vseek controls; false disables them. On types
	 * other than devType 2, the measure button and the record/preset buttons are toggled opposite
	 * to each other. btn_clear stays GONE either way.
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
		// Colour, PW and M-mode controls are always disabled and dimmed to 0.4, whatever isEnable
		// is.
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
}
