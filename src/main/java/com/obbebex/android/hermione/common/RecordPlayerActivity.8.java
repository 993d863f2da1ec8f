package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;

/**
 * Plays back a recorded scan file. The backup_ fields hold the live display settings that are
 * swapped out while a record plays.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {
	public static Context ctx;
	Button btn_preset, btn_show_fetal;
	ImageButton btn_fullscr, btn_show_mesure2, btn_show_mesure,btn_record,btn_live,btn_qsetting;
	ImageButton btn_clear;
	ImageButton tgc1_left, tgc1_right, tgc2_left, tgc2_right, tgc3_left, tgc3_right, tgc4_left, tgc4_right, dr_left, dr_right, gain_left, gain_right, cgain_left, cgain_right, cth_left, cth_right;
	ListView list_preset;
	SideRuler mSideRuler;
	SeekBar seek_rewind,section1,section2,section3,section4,vseek_bar;
	SeekBar seek_cprf,seek_cgain,seek_cth;
	FrameLayout ly_Content;
	LinearLayout ly_mesure, ly_tgc, ly_gain,ly_drange, ly_clear, ly_dummy, ly_fetal,ly_mesure_full,ly_qsetting;

	Thread dd;

	ActivityPlayTestBinding binding;

	Button btn_stcenter,btn_stleft,btn_stright,btn_pwstcenter,btn_pwstleft,btn_pwstright,btn_roilarge,btn_roinorm;
	SeekBar seek_pwprf,seek_pwcangle,seek_pwdr,seek_pwsample,seek_wallfilter;
	SeekBar seek_mgain, seek_mrejection;
	RecordExtractor extractor;
	PlayerThread pth;

	private TestScanView mScanImageView;

	SpinPresetListADT mPresetAdapter;

	boolean isCancel = false;
	/**
	 * Playback starts paused.
	 */
	boolean isPause = true;
	boolean isFinish = false;
	boolean isQsetting = false;

	int backup_bright;
	float backup_contrast;
	int backup_probeType;
	float backup_gamma = 1.0f;
	float backup_sigmoid = 0.0f;
	float backup_sigcenter = 0.5f;
	int backup_grayMin = 0;
	int backup_grayMax = 255;
	boolean backup_grayUseOffsetMin = false;
	boolean backup_grayUseOffsetMax = false;
	int backup_currPreset = 0;
	int backup_graymapid;
	int backup_faveid;
	int backup_filterid;

	DopplerParam backup_doppParam;


	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);



		mSideRuler.post(new Runnable() {
			@Override
			public void run() {
				// Message 3 is sent immediately, after layout, from the rewind post and again 100
				// ms later. Each send lands after a different stage of setup.
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		seek_rewind.post(new Runnable() {
			@Override
			public void run() {
				// Setting the same progress twice does not notify the listener. Stepping to 1 and
				// back forces a change at position 0.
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
					// If onBackPressed interrupts this thread during the sleep, the delayed send
					// is skipped and the exception is only logged.
					sleep(100);
					scanHanlder.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		dd.start();


		GlobalVars.scanHanlder.sendEmptyMessage(3);

		// Fetal measurement buttons are shown only for probe type 0.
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
				@Override
				public void run() {
					if(btn_fullscr!=null)
						btn_fullscr.performClick();
				}
			},250);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.e("TimeCheck", "onStop");
		GlobalVars.pausetime = System.currentTimeMillis();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The pause time is recorded both here and in onStop, so the later of the two wins.
		GlobalVars.pausetime = System.currentTimeMillis();

		if (pth != null)
		{
			// Only a running player is paused. The button icons are switched through a post to the
			// view's thread.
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

		if(mScanImageView!=null)
		{
			mScanImageView.setPause(true);
		}

	}

	@Override
	public void onBackPressed() {
		Log.e("TimeCheck", "onBackPressed");
		super.onBackPressed();

		// Restoring and finishing happen only when no measure or clear panel is open. Otherwise
		// back just closes the open popups.
		if(!ly_mesure.isShown() && !ly_clear.isShown())
		{
			// 재생 전 설정 복원
			GlobalVars.restoreVars();
			GlobalVars.restorePinfo();
			GlobalVars.probetype = backup_probeType;
			// The restore uses a copy, so the global and the backup are never the same instance.
			GlobalVars.dopplerParam = backup_doppParam.copy();
			// Doppler drawing is re-enabled in the native layer only if the restored parameters
			// have Doppler on.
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
				// The thread is cancelled and interrupted, then the reference is cleared so a
				// later onPause skips it.
				isCancel = true;
				pth.setCancel();
				pth.interrupt();
				pth = null;
			}
			if(dd != null) {
				dd.interrupt();
				dd = null;
			}
			finish();
			return;
		}
		ClearPopup();
	}


	void ClearPopup()
	{
		// The quick-setting panel only exists on devType 2.
		if(GlobalVars.devType == 2) {
			isQsetting = false;
			ly_qsetting.setVisibility( View.GONE);
			btn_qsetting.setBackgroundResource(R.drawable.btn_default_off);
		}
		HideLayout();
	}




	public void HideLayout() {
		Log.e("TimeCheck", "HideLayout");

		// When called on the UI thread, runOnUiThread runs its block at once, so the posted block
		// repeats the direct hiding below.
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

			binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
			binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);

			//측정 버튼 off
			btn_show_fetal.setBackgroundResource(R.drawable.btn_default_off);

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




	public void SetEnable(boolean is_enable)
	{
		// Enabling the image controls disables measure and clear and turns on record and preset.
		// Disabling does the reverse. Clear stays hidden in both cases.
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

		// Color, PW and M-mode controls are always disabled at 0.40 alpha, whatever is_enable is.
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
	 * Returns false when the file cannot be read or parsed. Globals change only after a successful
	 * extraction.
	 */
	public boolean ExtractRecordFile(String fileName)
	{
		try
		{
			File readfile = new File(fileName);
			Log.e("TimeCheck", "readfile_isFile:"+readfile.isFile() );
			Log.e("TimeCheck", "readfile.length:"+readfile.length() );
			RandomAccessFile raf = new RandomAccessFile(readfile, "r");
			Log.e("TimeCheck", "raf.length:"+raf.length() );

			raf.seek(0);

			extractor = new RecordExtractor();
			extractor.pInfo = GlobalVars.patientInfo;
			extractor.isInfoSetted = true;
			String rtn = extractor.ExtractRecordFile(ctx,raf, 0f, 0f, 0);
			// A null result throws here and is caught below, so the method still returns false.
			if(rtn.equals("true")==false)
			{
				//종료
				Dialog dlg = new Dialog(ctx);
				showSimpleMessage(getString(R.string.DLG_TITLE_PLAYER), getString(R.string.DLG_MSG_PLAY_ERR), dlg);
				return false;
			}



			// Each global is saved into its backup field before the recorded value overwrites it.
			// onBackPressed writes these backups back, so every new assignment here needs a
			// matching backup and restore.
			backup_bright = GlobalVars.bright;
			GlobalVars.bright = extractor.bright;

			backup_probeType = GlobalVars.probetype;
			GlobalVars.probetype = extractor.probeType;


			backup_graymapid = GlobalVars.graymapid;
			backup_faveid = GlobalVars.faveIdx;
			backup_filterid = GlobalVars.filteridx;
			if(extractor!=null) {
				GlobalVars.graymapid = extractor.graymapID;
				// A filter ID of -1 means the record carries no filter, so the current filter
				// index is kept.
				if (extractor.filterID != -1)
					GlobalVars.filteridx = extractor.filterID;
				if (extractor.isFrameAve)
					GlobalVars.faveIdx = extractor.frameAveID;
			}
			backup_contrast = GlobalVars.contrast;
			if(extractor.contrast >= 0.5f && extractor.contrast <= 1.5f)
				GlobalVars.contrast = extractor.contrast;
			else if(extractor.contrast<0.5f)
				GlobalVars.contrast = 0.5f;
			else if(extractor.contrast>1.5f)
				GlobalVars.contrast = 1.5f;
			else
				GlobalVars.contrast = 1f;

			backup_gamma = GlobalVars.gamma;
			// Gamma is not clamped like contrast. Any value outside 0.5 to 2.0, or NaN, resets to
			// 1. For example, 2.5 becomes 1, not 2.0.
			if(extractor.gamma >= 0.5f && extractor.gamma <= 2.0f)
				GlobalVars.gamma = extractor.gamma;
			else
				GlobalVars.gamma = 1f;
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

			backup_currPreset = GlobalVars.curr_preset_user;
			GlobalVars.curr_preset_user = extractor.currPreset_user;


			raf.close();

			if(list_preset!=null) {

				// The list is enabled only around the selection and scroll, and stays disabled
				// during playback.
				list_preset.setEnabled(true);
				// The loop does not stop at the first match. If several presets share the name,
				// the last one ends up selected.
				for (int n = 0; n < GlobalVars.arrPreset.size(); ++n) {
					if (GlobalVars.arrPreset.get(n).getPresetName().equals(extractor.presetName)) {


						mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(n).Id);
						list_preset.smoothScrollToPosition(n);

					}
				}

				GlobalVars.lastPresetName = extractor.presetName;

				list_preset.setEnabled(false);

				Log.e("TimeCheck", "preset extract:"+extractor.presetIdx );
			}

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}



}
