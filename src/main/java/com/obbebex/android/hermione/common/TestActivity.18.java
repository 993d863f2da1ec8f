package com.obbebex.android.hermione.common;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is the scan screen with the settings panel. On close it saves device settings and turns off
 * scan modes.
 */
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener {
	private TestScanView mScanImageView;
	public ScaleView mScaleView;
	
	View.OnClickListener rdoCheckedChangeListener;
	SeekBar.OnSeekBarChangeListener seekBarChangeListener;
	
	View view;
	LinearLayout ly_freq,ly_density,ly_fave;
	ImageButton btn_doppler;
	LinearLayout ly_btn_linedensity;
	RelativeLayout ly_btn_multifocus,ly_btn_centerline;
	Button  btn_centerline;
	Button btn_linedensity,btn_multifocus;
	RadioButton rdo_off;
	TextView txt_freq, txt_fave;
	SeekBar seek_freq, seek_fave;
	SideRuler mSideRuler;
	boolean isCenterLine = false;
	boolean isCloseActivity = false;	

	

	/**
	 * This finds the settings widgets, sets their visibility and starting state from GlobalVars,
	 * and attaches the listeners. Listeners are attached last so that setting up the state sends
	 * nothing to the device.
	 */
	public void InitMoreUI() {
		
		seek_freq = (SeekBar)findViewById(R.id.seek_freq);
		seek_fave = (SeekBar)findViewById(R.id.seek_fave);
		txt_freq = (TextView)findViewById(R.id.txt_freq);
		txt_fave = (TextView)findViewById(R.id.txt_fave);
		rdo_off = (RadioButton)findViewById(R.id.rdo_off);
		btn_linedensity = (Button)findViewById(R.id.btn_linedensity);
		btn_multifocus = (Button)findViewById(R.id.btn_multifocus);
		
		rdo_off.setVisibility(View.GONE);
		
		ly_btn_multifocus = (RelativeLayout)findViewById(R.id.ly_btn_multifocus);
		ly_btn_linedensity = (LinearLayout)findViewById(R.id.ly_btn_linedensity);
		ly_btn_centerline = (RelativeLayout)findViewById(R.id.ly_btn_centerline);
		
		btn_centerline = (Button)findViewById(R.id.btn_centerline);
		// This pushes the initial center-line state (off) to native drawing before the first
		// toggle.
		GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);
		btn_centerline.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isCenterLine){
					isCenterLine = false;	
					btn_centerline.setBackgroundResource(R.drawable.btn_default_off);
					btn_centerline.setText(getString(R.string.txt_off));
				}else{
					isCenterLine = true;
					btn_centerline.setBackgroundResource(R.drawable.btn_default);
					btn_centerline.setText(getString(R.string.txt_on));
				}
				GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);		
				// A failure while refreshing is only printed, so the toggled state stays applied
				// to native drawing.
				try {
					mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		ly_btn_multifocus.setVisibility(View.VISIBLE);
		ly_btn_linedensity.setVisibility(View.GONE);
		
		
		ly_freq = (LinearLayout)findViewById(R.id.ly_freq);
		ly_density = (LinearLayout)findViewById(R.id.ly_density);
		ly_fave = (LinearLayout)findViewById(R.id.ly_fave);
		
		ly_freq.setVisibility(View.GONE);
		// The frequency row is shown only for a nonzero probe type.
		if(GlobalVars.probetype != 0)
		{
			ly_freq.setVisibility(View.VISIBLE);
		}
		ly_density.setVisibility(View.VISIBLE);
		ly_fave.setVisibility(View.VISIBLE);
		
		seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				switch(seekBar.getId())
				{
				case R.id.seek_freq:	
					// The frequency bar runs 0 to 2 (max set below), so freqIdx is progress plus
					// one, from 1 to 3. For example, progress 1 gives freqIdx 2, which writes
					// frequency byte 2 and shows 7.5MHz.
					GlobalVars.freqIdx = seekBar.getProgress() + 1;
					Packet pk = new Packet();
					switch(GlobalVars.freqIdx)
					{
					case 1:
						pk.WriteFrequency((byte)1);
						txt_freq.setText("5MHz");
						break;
					case 2:
						pk.WriteFrequency((byte)2);
						txt_freq.setText("7.5MHz");
						break;
					case 3:
						pk.WriteFrequency((byte)3);
						txt_freq.setText("10MHz");
						break;
					}
					// Without a control socket the packet is dropped, but freqIdx and the label
					// are still updated.
					if(GlobalVars.controlSocket != null)
						GlobalVars.controlSocket.SendData(pk.toByte());
					break;
				case R.id.seek_fave:
					GlobalVars.faveIdx = seekBar.getProgress();
					switch(GlobalVars.faveIdx)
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
					SharedPreferences filterUI = getSharedPreferences("filterIndex", 0);
					SharedPreferences.Editor filtereditor = filterUI.edit();
					filtereditor.putInt("favIndex", GlobalVars.faveIdx);
					filtereditor.commit();
					break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// While the user drags, only the labels and globals follow the thumb. The
				// frequency packet is sent only when the drag ends. The fave setting is applied
				// live but saved to preferences only on release.
				if(fromUser)
				{
					switch(seekBar.getId())
					{
					case R.id.seek_freq:
						GlobalVars.freqIdx = progress + 1;
						switch(GlobalVars.freqIdx)
						{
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
					case R.id.seek_fave:
						GlobalVars.faveIdx = progress;
						switch(GlobalVars.faveIdx)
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
			}
		};
		

		rdoCheckedChangeListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.rdo_off: {
					Message msg;
					DisableFunc();
					// At 256 lines the off choice asks the device to return to the normal line
					// density. The GlobalVars.lines value is not changed here.
					if (GlobalVars.lines == 256)
						GlobalVars.controlSocket.ChangeLineDensity(0, (byte) 0);
					// A focal message with arguments 0 and 1 turns multi-focus off. Its enable
					// form, 1 and 0, is sent from the multi-focus button.
					if (GlobalVars.isMultiFocusEnable) {
						Log.i("FocalChange", "In rdo_off isMultiFocusEnable :" + GlobalVars.isMultiFocusEnable);
						msg = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 1);
						GlobalVars.controlHander.sendMessage(msg);
						Log.i("FocalChange", GlobalVars.lines + "  msg1 :" + msg.arg1);
						Log.i("FocalChange", "msg2 :" + msg.arg2);
					}
					if (btn_doppler != null)
					{
						btn_doppler.setEnabled(true);
						btn_doppler.setAlpha(1.0f);
					}
					btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
					btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
					break;
				}
				case R.id.btn_multifocus: {
					if (!GlobalVars.isMultiFocusEnable) {

						DisableFunc();
						rdo_off.setChecked(false);
						btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_off));
						btn_multifocus.setText(getString(R.string.txt_on));
						btn_multifocus.setBackgroundResource(R.drawable.btn_default);

						// The flag is set before the focal message is built and before the ruler
						// is redrawn.
						GlobalVars.isMultiFocusEnable = true;

						Message msg = GlobalVars.GetFocalMessage(mSideRuler.mFli, 1, 0);
						GlobalVars.controlHander.sendMessage(msg);

						mSideRuler.invalidate();

						Log.i("FocalChange", GlobalVars.lines + "  msg1 :" + msg.arg1);
						Log.i("FocalChange", "msg2 :" + msg.arg2);

					} else {
						DisableFunc();
						rdo_off.setChecked(false);
						btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
						btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_off));
						btn_multifocus.setText(getString(R.string.txt_off));
						mSideRuler.invalidate();

					}

					break;
				}
				case R.id.btn_linedensity: {
					// When not at 256 lines, this requests line density 1 from the device. The
					// ruler and GlobalVars.lines are not touched here.
					if (GlobalVars.lines != 256) {
						DisableFunc();
						rdo_off.setChecked(false);
						btn_linedensity.setBackgroundResource(R.drawable.btn_default);
						btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_on));
						btn_multifocus.setText(getString(R.string.txt_off));
						GlobalVars.controlSocket.ChangeLineDensity(0, (byte) 1);
					} else {
						DisableFunc();
						rdo_off.setChecked(false);
						btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
						btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_off));
						btn_multifocus.setText(getString(R.string.txt_off));
					}

					break;
				}
				default:
					break;
				}
			}
		};
		
		
		
		seek_freq.setMax(2);
		seek_fave.setMax(3);
		// This is set before the listener is attached, so it fires no callback. The fave label and
		// setting are synced by hand just below instead.
		seek_fave.setProgress(GlobalVars.faveIdx);
		
		Log.e("TimeCheck", "FreqIDX :" + GlobalVars.freqIdx);
	setFreqUI();
		
		// The fave level from 0 to 3 maps to off or levels 1 to 3. This matches the bar maximum of
		// 3.
		switch(GlobalVars.faveIdx)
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
		
		seek_freq.setOnSeekBarChangeListener(seekBarChangeListener);
		seek_fave.setOnSeekBarChangeListener(seekBarChangeListener);
		
		// This sets the starting button state. The 256-line density takes priority over
		// multi-focus, and the off choice is checked only when neither is active.
		if (GlobalVars.lines == 256) {
			btn_linedensity.setBackgroundResource(R.drawable.btn_default);
			btn_linedensity.setText(getString(R.string.txt_on));
		} 

		else if (GlobalVars.isMultiFocusEnable) {
			btn_multifocus.setBackgroundResource(R.drawable.btn_default);
			btn_multifocus.setText(getString(R.string.txt_on));
		}

		else {
			rdo_off.setChecked(true);
		}
		
		// When multi-focus is unavailable, the button is disabled and dimmed to 40% alpha.
		if (GlobalVars.isMultiFocusAvailable) {
			btn_multifocus.setEnabled(true);
		} else {
			btn_multifocus.setEnabled(false);
			btn_multifocus.setAlpha(0.4f);
		}

		rdo_off.setOnClickListener(rdoCheckedChangeListener);
		btn_linedensity.setOnClickListener(rdoCheckedChangeListener);
		btn_multifocus.setOnClickListener(rdoCheckedChangeListener);
	}



	/**
	 * isCloseActivity is set first, before settings are saved and modes are reset.
	 */
	public void CloseConnection()
	{
		isCloseActivity = true;
		
			SharedPreferences setting = this.getSharedPreferences("DEVICE_SETTING", 0);
			SharedPreferences.Editor editor = setting.edit();
		
		editor.putInt("Depth", (int)GlobalVars.depth);
		editor.putBoolean("MultiFocus", GlobalVars.isMultiFocusEnable);
		editor.putInt("FL", GlobalVars.fl);
		editor.putInt("TGC1", GlobalVars.tgc[0]);
		editor.putInt("TGC2", GlobalVars.tgc[1]);
		editor.putInt("TGC3", GlobalVars.tgc[2]);
		editor.putInt("TGC4", GlobalVars.tgc[3]);
		editor.putFloat("contrast", GlobalVars.contrast);
		editor.putInt("bright", GlobalVars.bright);
		editor.putBoolean("isFave", GlobalVars.isFave);
		editor.putInt("EnableBWF", GlobalVars.EnableBWF[0]);
		editor.putInt("Lateral_black", GlobalVars.Lateral_black[0]);
		editor.putInt("Lateral_black_th", GlobalVars.Lateral_black_th[0]);
		editor.putInt("Lateral_black_rt", GlobalVars.Lateral_black_rt[0]);
		editor.putInt("Axial_black", GlobalVars.Axial_black[0]);
		editor.putInt("Axial_black_th", GlobalVars.Axial_black_th[0]);
		editor.putInt("Axial_black_rt", GlobalVars.Axial_black_rt[0]);
		editor.putInt("Lateral_white", GlobalVars.Lateral_white[0]);
		editor.putInt("Lateral_white_th", GlobalVars.Lateral_white_th[0]);
		editor.putInt("Lateral_white_rt", GlobalVars.Lateral_white_rt[0]);
		editor.putInt("Axial_white", GlobalVars.Axial_white[0]);
		editor.putInt("Axial_white_th", GlobalVars.Axial_white_th[0]);
		editor.putInt("Axial_white_rt", GlobalVars.Axial_white_rt[0]);
		editor.putInt("DCR", GlobalVars.DCR[0]);
		editor.putInt("DTGC", GlobalVars.DTGC[0]);
		editor.putBoolean("isAllowEmail", GlobalVars.isAllowEmail);
		editor.putInt("FreqIdx", GlobalVars.freqIdx);
		editor.putInt("Gain", GlobalVars.gain);
		editor.putInt("Graymapid", GlobalVars.graymapid);
		
		// A probetype of -1 is not stored, so the last real probe saved under LastProbe is kept.
		if(GlobalVars.probetype != -1)
			editor.putInt("LastProbe", GlobalVars.probetype);
		
		editor.putInt("LastPreset", GlobalVars.lastPreset);
		
		// Each preset goes in as a Gson JSON string, not a nested object. A reader must parse the
		// array and then parse each element again.
		JSONArray jayArrPreset = new JSONArray();
		for (int a = 0; a < GlobalVars.arrPreset.size(); a++) {
			try {
				String strData = new Gson().toJson(GlobalVars.arrPreset.get(a));
				jayArrPreset.put(a, strData);
				
				Log.e("CloseConnection", (a+"th ArrPreset :" + strData.toString()));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.putString("ArrPreset", jayArrPreset.toString());
		editor.putInt("thermalidx", GlobalVars.thermalidx);
		
		
        Gson gson = new Gson();
        // isDoppler is cleared before serializing, so the stored Doppler parameters always come
        // back with Doppler off.
        GlobalVars.dopplerParam.isDoppler = false;
		editor.putString("dopplerParam", gson.toJson(GlobalVars.dopplerParam));
		
		
		// These values are committed before the multi-focus and line-density resets below. So
		// MultiFocus, FL and the line state are stored as they were while scanning.
		editor.commit();
		
		// This is a separate preferences file from DEVICE_SETTING. favIndex is also written here
		// when the fave bar is released.
		SharedPreferences filterUI = getSharedPreferences("filterIndex", 0);
		SharedPreferences.Editor fdEditor = filterUI.edit();
		fdEditor.putInt("filterIndex", GlobalVars.filteridx);
		fdEditor.putInt("favIndex", GlobalVars.faveIdx);
		fdEditor.commit();
		
		Log.e("CloseConnection", "isMultiFocusEnable :" + GlobalVars.isMultiFocusEnable);
		// When the device is ready, multi-focus is switched off by sending a focal message. When
		// it is not, the focal value is halved locally instead, for example fl 4 becomes 2, and 1
		// stays 1.
		if(GlobalVars.isMultiFocusEnable)
		{
			Log.e("CloseConnection", "isConnected :" + GlobalVars.isReady);
			if(GlobalVars.isReady)
			{
				GlobalVars.isMultiFocusEnable = false;
				Message msg = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 1);
				GlobalVars.controlHander.sendMessage(msg);
			}
			else{				
				if (GlobalVars.fl > 1)
					GlobalVars.fl /= 2;
				GlobalVars.isMultiFocusEnable = false;
			}
		}
		
		Log.e("CloseConnection", "lines :" + GlobalVars.lines);
		// Line density always drops back to 128 lines. The device is told only when it is ready.
		if(GlobalVars.lines == 256)
		{
			Log.e("CloseConnection", "isConnected :" + GlobalVars.isReady);
			if(GlobalVars.isReady)
			{
				GlobalVars.lines = 128;
				GlobalVars.controlSocket.ChangeLineDensity(0, (byte)0);
			}
			else {
				GlobalVars.lines = 128;
			}
		}
		Log.e("CloseConnection", "isDoppler :" + GlobalVars.dopplerParam.isDoppler);
		if(GlobalVars.dopplerParam.isDoppler)
		{
			GlobalVars.dopplerParam.isDoppler = false;
			mScaleView.isDrawDopplerColor = false;
			GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy,
					GlobalVars.dopplerParam.isDoppler, false, GlobalVars.dopplerParam.steer_degree);
			new Thread()
			{
				public void run()
				{
					super.run();
					Packet pk = new Packet();
					pk.WriteDopplerControl((byte)0);
					GlobalVars.controlSocket.SendData(pk.toByte());
				}
			}.start();
			
		}
	}

	
	/**
	 * This is the no-argument form, which passes true.
	 */
	public void ChangeUIbyPreset() {
		ChangeUIbyPreset(true);
	}
}
