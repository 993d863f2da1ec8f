package com.obbebex.android.hermione.common;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener{

	int RUNMODE = 0;

	SeekBar vseek_bar;

	SeekBar seek_bright;
	SeekBar seek_contrast;
	SeekBar seek_gain;
	SeekBar seek_fave;

	boolean isStartfromPatient = false;

	int menuIdx = 1;
	int lastMenuIdx = 0;

	TextView txt_drange;
	TextView txt_bright, txt_contrast, txt_gain, txt_fave;
	TextView txt_pname1,txt_birth1;

	Button btn_gray_off;
	Button btn_gray_a;
	Button btn_gray_b;
	Button btn_gray_c;
	Button btn_gray_d;
	Button btn_gray_e;
	Button btn_gray_f;
	Button btn_gray_g;
	Button btn_gray_h;
	Button btn_gray_i;
	Button btn_lv_off;
	Button btn_lv_a, btn_lv_b, btn_lv_c, btn_lv_d, btn_lv_e;
	public void ChangeUIbyPreset(boolean dochange)
	{

		if (GlobalVars.isReady && dochange)
		{
			//backup
			GlobalVars.backupVars();

			//RESET UI OF Setting Menu
			//TGC
			section1.setProgress(GlobalVars.tgc[0]);
			section2.setProgress(GlobalVars.tgc[1]);
			section3.setProgress(GlobalVars.tgc[2]);
			section4.setProgress(GlobalVars.tgc[3]);
			txt_sec1.setText(GlobalVars.tgc[0] + "%");
			txt_sec2.setText(GlobalVars.tgc[1] + "%");
			txt_sec3.setText(GlobalVars.tgc[2] + "%");
			txt_sec4.setText(GlobalVars.tgc[3] + "%");

			//DR
			vseek_bar.setProgress((GlobalVars.dr -30) / 6);
			// The seek bar above uses (dr - 30) / 6, so 60 dB maps to progress 5, while the label
			// shows the raw dB value.
			txt_drange.setText(GlobalVars.dr + "db");

			//FL
			mSideRuler.setFL(GlobalVars.fl);

			//Depth
			mSideRuler.setDp((int)GlobalVars.depth);

			//Brightness
			seek_bright.setProgress(GlobalVars.GetBrightProgress());
			txt_bright.setText(GlobalVars.GetBrightString());
			//Contrast
			seek_contrast.setProgress(GlobalVars.GetContrastProgress());
			txt_contrast.setText(GlobalVars.GetContrastString());

			//Gain
			float gain = (GlobalVars.gain / 255.0f * 100 + 0.5f);
			// The gain is 0 to 255 scaled to percent, and the +0.5 rounds under the int cast. For
			// example, 128 gives 50.69, shown as 50, and 255 gives 100.
			seek_gain.setProgress((int)(gain));
			txt_gain.setText((int) gain + "%");

			//FAVE
			seek_fave.setProgress(GlobalVars.faveIdx);

			//Frequency
			setFreqUI();

			//FAVE
			switch(GlobalVars.faveIdx)
			{
			case 0:
				txt_fave.setText(this.getString(R.string.txt_off));
				break;
			case 1:
				txt_fave.setText(this.getString(R.string.txt_lv1));
				break;
			case 2:
				txt_fave.setText(this.getString(R.string.txt_lv2));
				break;
			case 3:
				txt_fave.setText(this.getString(R.string.txt_lv3));
				break;
			}

			// Every button is cleared first so that only the selected one is lit. An index with no
			// matching case leaves all of them off.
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

			//LV
			switch(GlobalVars.filteridx)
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

			//Gray
			switch(GlobalVars.graymapid)
			{
			// Map 0 lights both btn_gray_off and btn_gray_a. No case lights btn_gray_i.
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

			GlobalVars.setFaveSetting(GlobalVars.faveIdx);
			GlobalVars.setFilterSetting(GlobalVars.filteridx);
			GlobalVars.scanHanlder.sendEmptyMessage(3);
			try
			{
				controlHander.sendEmptyMessage(20);
				// The frequency packet is only sent when probetype is nonzero.
				if(GlobalVars.probetype != 0)
				{
					// These sleeps run on the thread that also updates views here. Together with
					// the 100 ms wait below, they can block it for up to 200 ms.
					Thread.sleep(50);
					Packet PKT_FREQ = new Packet();
					// A freqIdx outside 1 to 3 sends 2.
					byte FREQ = 2;
					switch (GlobalVars.freqIdx) {
					case 1:
						FREQ = 1;
						break;
					case 2:
						FREQ = 2;
						break;
					case 3:
						FREQ = 3;
						break;
					}
					PKT_FREQ.WriteFrequency(FREQ);
					GlobalVars.controlSocket.SendData(PKT_FREQ.toByte());
				}

				Thread.sleep(50);
				// This uses mFli after setFL above has updated the ruler, so setFL must stay
				// earlier in this method.
				Message receiveMessage = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 0);
				GlobalVars.controlHander.sendMessage(receiveMessage);

			}catch(Exception e)
			{
				// A failure here is only logged, and the scan message below is still sent.
				e.printStackTrace();
			};
			scanHanlder.sendEmptyMessage(3);
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {	e.printStackTrace(); }

		// The post queues the doppler UI update on the UI thread after the current work. It runs
		// whether or not the preset was applied.
		ly_doppler.post(new Runnable(){
			@Override
			public void run() {	ChangeDopplerUIbyPreset();}
		});
	}

	Animation aniin, aniout;

	LinearLayout ly_morepan, ly_morepancontent;

	public void InitMenuUI()
	{

		txt_pname1 = (TextView) findViewById (R.id.txt_pname1);
		txt_birth1 = (TextView) findViewById (R.id.txt_birth1);

		aniin = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		aniout = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

		LinearLayout pantouch = (LinearLayout) findViewById(R.id.ly_morepantch);
		pantouch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP closes the panel. Returning true consumes every touch so none
				// reach the views underneath.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					ly_morepancontent.startAnimation(aniout);
					ly_morepan.setVisibility(View.GONE); 
				}
				return true;
			}
		});

		Button btn_menu = (Button) findViewById (R.id.btn_menu);

		Button btn_end_exam = (Button) findViewById (R.id.btn_endexam);
		// The layout may lack this button, so it is only wired when found.
		if(btn_end_exam != null)
		{
			btn_end_exam.setVisibility(View.VISIBLE);
			btn_end_exam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In RUNMODE 1, CallmTeresa runs before the leave dialog is shown.
					if(RUNMODE == 1) CallmTeresa();
					showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), TestActivity.this, true, isStartfromPatient);
				}
			});
		}

		ly_morepan = (LinearLayout)findViewById(R.id.ly_morepan);
		// Both fields refer to the same view, so the animation plays on the panel itself.
		ly_morepancontent = (LinearLayout)findViewById(R.id.ly_morepan);
		aniin = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		aniout = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ly_morepan.isShown() == false)
				{
					ly_morepan.setVisibility(View.VISIBLE);
					ly_morepancontent.startAnimation(aniin);

					// The list row is matched to the last preset's Id and scrolled into view.
					int newpos = mPresetAdapter.setSelectionByID(GlobalVars.getPresetObjByID(GlobalVars.lastPreset).Id);
					list_preset.smoothScrollToPosition(newpos);

				}
				else{
					ly_morepancontent.startAnimation(aniout);
					ly_morepan.setVisibility(View.GONE); 
				}
			}
		});

		setPatientInfo();
	}

	public void setPatientInfo()
	{
		if(txt_pname1 != null)
			txt_pname1.setText("" + GlobalVars.patientInfo.getPatientName());
		if(txt_birth1 != null)
			txt_birth1.setText("" + GlobalVars.patientInfo.getPatientID());

	}

	/* Doppler Menu  */
	LinearLayout ly_doppler;
	ImageButton btn_doppler;
	SeekBar section1 ,section2, section3, section4;
	Button swch_intert;
	Button btn_roinorm;
	Button btn_roilarge;

	Button btn_stleft, btn_stcenter, btn_stright;

	public void DopplerReset()
	{

		// This replaces the shared object, so DopplerClose, which locks on
		// GlobalVars.dopplerParam, locks whichever instance is current at that moment.
		GlobalVars.dopplerParam = new DopplerParam();

		GlobalVars.dopplerParam.isDoppler = true;

		//invert
		if(GlobalVars.dopplerParam.dopplerInvert)
		{
			swch_intert.setBackgroundResource(R.drawable.btn_default);
			swch_intert.setText(R.string.txt_on);	
		}else
		{
			swch_intert.setBackgroundResource(R.drawable.btn_default_off);
			swch_intert.setText(R.string.txt_off);	
		}

		//Steering
		GlobalVars.dopplerParam.steer_degree = 1;
		btn_stleft.setBackgroundResource(R.drawable.btn_seg_left);
		btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
		btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
		GlobalVars.CheckSteer(true);

		CheckDopplerDepth((int)GlobalVars.depth);

		//ROI size
		GlobalVars.dopplerParam.roi_size = 1;
		// The normal ROI spans 48 scanlines (start + 47) and 20 depth units. For example, a start
		// of 40 ends at 87.
		GlobalVars.dopplerParam.roi_end_scanline = (byte) (GlobalVars.dopplerParam.roi_start_scanline + (96 / 2) - 1);
		GlobalVars.dopplerParam.roi_end_depth = (byte)(GlobalVars.dopplerParam.roi_start_depth + (40 / 2));

		// check error
		if(((int)GlobalVars.dopplerParam.roi_end_scanline & 0xFF)> 127 ||
				(int)GlobalVars.dopplerParam.roi_end_scanline < (int)GlobalVars.dopplerParam.roi_start_scanline)
		{
			GlobalVars.dopplerParam.roi_end_scanline = (byte) 127;
			GlobalVars.dopplerParam.roi_start_scanline = (byte) 80;
		}

		// The int cast applies before the multiply, so a fractional depth is truncated first: 4.5
		// becomes 40. If the ROI runs past that, both edges shift up by the overflow so its height
		// is kept. For example, start 35 and end 55 become 20 and 40.
		int mdepth = (int) GlobalVars.depth * 10;
		if(GlobalVars.dopplerParam.roi_end_depth > mdepth)
		{
			int ed = GlobalVars.dopplerParam.roi_end_depth - mdepth;
			GlobalVars.dopplerParam.roi_start_depth = (byte) (GlobalVars.dopplerParam.roi_start_depth - ed);
			GlobalVars.dopplerParam.roi_end_depth = (byte) mdepth;
		}

		//Sampling
		GlobalVars.dopplerParam.df_table_sample_index = 4;

		//Df Table Depth
		GlobalVars.dopplerParam.df_table_depth_index = 3;

		Log.e("PacketRecv","btn_roinorm  sl:"+((int)GlobalVars.dopplerParam.roi_start_scanline & 0xFF));
		Log.e("PacketRecv","btn_roinorm  el:"+((int)GlobalVars.dopplerParam.roi_end_scanline & 0xFF));
		Log.e("PacketRecv","btn_roinorm  sd:"+((int)GlobalVars.dopplerParam.roi_start_depth & 0xFF));
		Log.e("PacketRecv","btn_roinorm  ed:"+((int)GlobalVars.dopplerParam.roi_end_depth & 0xFF));

		//Set
		btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
		btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);

		// The native side gets the new parameters before the view refresh and before the packets
		// are sent.
		GlobalVars.jni.setDopplerParams(
				GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, 
				GlobalVars.dopplerParam.isDoppler,
				true, GlobalVars.dopplerParam.steer_degree);

		try {
			mScanImageView.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The socket sends and sleeps run off the UI thread.
		new Thread()
		{
			@Override
			public void run() 
			{
				super.run();

				try 
				{
					Packet packet = new Packet();
					packet.WriteDopplerParam();
					GlobalVars.controlSocket.SendData(packet.toByte());

					sleep(30);

					//focus at the middle of the ROI depth range
					int del, sl, el;
					float dsl;
					// Bytes are masked to read as 0 to 255.
					sl = (int)GlobalVars.dopplerParam.roi_start_depth & 0xFF ;
					el = (int)GlobalVars.dopplerParam.roi_end_depth & 0xFF ;
					del = el - sl;

					// The focus goes at the ROI's mid depth in whole units, rounded by the +0.5
					// and the short cast. For example, start 20 and end 40 give (20 + 10) / 10 +
					// 0.5 = 3.5, which is sent as 3. The result is clamped to 1 at the low end and
					// to depth - 1 at the high end.
					dsl = del / 2.0f;
					float nf = (sl + dsl) / 10.0f;
					nf +=  0.5f;
					if(nf <= 0) nf = 1;
					else if(nf >= GlobalVars.depth) nf = (int)GlobalVars.depth - 1;

					Packet focuspacket = new Packet(); //focus
					focuspacket.WriteFocalLength((short)nf);
					GlobalVars.controlSocket.SendData(focuspacket.toByte());

				} catch (InterruptedException e) {	e.printStackTrace();}
			}
		}.start();
	}

	public void DopplerClose()
	{
		synchronized (GlobalVars.dopplerParam) 
		{
			GlobalVars.dopplerParam.isDoppler = false;

			mScaleView.isDrawDopplerColor = false;

			GlobalVars.jni.setDopplerParams(
					GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, 
					GlobalVars.dopplerParam.isDoppler,
					false, GlobalVars.dopplerParam.steer_degree);

			Packet packet = new Packet();
			packet.WriteDopplerControl((byte) 0);
			GlobalVars.controlSocket.SendData(packet.toByte());

			// This restores the menu that was active before doppler mode.
			menuIdx = lastMenuIdx;
			resetMenu(menuIdx);

			btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
			btn_doppler.setImageResource(R.drawable.img_cf_n);
		}
	}

	ListView list_preset;
	SpinPresetListADT mPresetAdapter;

	TextView txt_sec1, txt_sec2, txt_sec3, txt_sec4;

	public ScaleView mScaleView;


	private TestScanView mScanImageView;
	SideRuler mSideRuler;
}
