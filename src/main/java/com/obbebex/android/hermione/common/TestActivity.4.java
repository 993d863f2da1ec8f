package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.hermionedroid_ce.R;
import java.util.ArrayDeque;

// Holds the view fields, the click listeners for the image and measurement controls,
// and the message handlers for firmware update, PW/M-mode drawing and Wi-Fi connection.
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener{
	public static Context ctx;
	boolean isStartfromPatient = false;

	View view;

	String TAG = "HC_mVoIP";

	boolean isServer = true;
	boolean isSipConnect = false;
	ListView play_list = null;
	int cnt = 0;

	Dialog mDlg;
	Dialog pDlg;

	Handler DialogHandler;
	SideRuler mSideRuler;
	MmodeDrawView mmodeDrawView;
	PWDrawView pwDrawView;
	RewindControl rewindControl;

	FrameLayout scale_ly;

	public LineView mLineView;

	Button btn_hc;
	Button btn_bpd;
	Button btn_fl;
	Button btn_ac;
	Button btn_crl;

	ImageButton bright_left;
	ImageButton bright_right;
	ImageButton contrast_left;
	ImageButton contrast_right;
	ImageButton dr_left;
	ImageButton dr_right;
	ImageButton gain_left;
	ImageButton gain_right;
	ImageButton tgc1_left;
	ImageButton tgc1_right;
	ImageButton tgc2_left;
	ImageButton tgc2_right;
	ImageButton tgc3_left;
	ImageButton tgc3_right;
	ImageButton tgc4_left;
	ImageButton tgc4_right;

	SeekBar section1;
	SeekBar section2;
	SeekBar section3;
	SeekBar section4;
	SeekBar seek_bright;
	SeekBar seek_contrast;
	SeekBar seek_gain;
	SeekBar vseek_bar;

	TextView txt_bright;
	TextView txt_contrast;
	TextView txt_drange;
	TextView txt_gain;
	TextView txt_sec1;
	TextView txt_sec2;
	TextView txt_sec3;
	TextView txt_sec4;

	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each arrow moves its bar by one step. Except for the TGC arrows, nothing is sent
			// when the step would pass the end of the bar.
			switch(v.getId()) {
				case R.id.gain_left:{
					int pos = seek_gain.getProgress() -1;
					if(pos >= 0) {
						txt_gain.setText(pos+"%");
						seek_gain.setProgress(pos);
						// This maps the 0..100 bar to 0..255 and truncates, so 50% gives 127 and
						// 100% gives 255.
						GlobalVars.gain = (int) (pos*2.55f);

						// Gain goes to the control handler as 55 and also sends message 3 to the
						// scan handler. Contrast and brightness send only message 3.
						controlHander.sendEmptyMessage(55);
						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.gain_right:{
					int pos = seek_gain.getProgress() +1;
					if(pos <= 100) {
						txt_gain.setText(pos+"%");
						seek_gain.setProgress(pos);
						GlobalVars.gain = (int) (pos*2.55f);

						controlHander.sendEmptyMessage(55);
						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.contrast_left:{
					int pos = seek_contrast.getProgress() -1;
					if(pos >= 0) {
						txt_contrast.setText(GlobalVars.SetContrast(pos));
						seek_contrast.setProgress(pos);

						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.contrast_right:{
					int pos = seek_contrast.getProgress() +1;
					if(pos <= 100) {
						txt_contrast.setText(GlobalVars.SetContrast(pos));
						seek_contrast.setProgress(pos);

						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.bright_left:{
					int pos = seek_bright.getProgress() -1;
					if(pos >= 0) {
						txt_bright.setText(GlobalVars.SetBright(pos));
						seek_bright.setProgress(pos);

						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.bright_right:{
					int pos = seek_bright.getProgress() +1;
					if(pos <= 100) {
						txt_bright.setText(GlobalVars.SetBright(pos));
						seek_bright.setProgress(pos);

						scanHanlder.sendEmptyMessage(3);
					}
				}
					break;
				case R.id.dr_left:{
					int pos = vseek_bar.getProgress() -1;
					if(pos >= 0) {
						// Steps 0..11 map to 30..96 dB in 6 dB steps, so step 5 gives 60 dB.
						int dr = 30 + pos*6;
						txt_drange.setText(dr+"db");
						vseek_bar.setProgress(pos);

						GlobalVars.dr = dr;

						// 16: set dynamic range
						Message msg = new Message();
						msg.what = 16;
						msg.arg1 = GlobalVars.dr;
						controlHander.sendMessage(msg);
					}
				}
					break;
				case R.id.dr_right:{
					int pos = vseek_bar.getProgress() +1;
					// 11 is the top step and gives 96 dB, so this bar has a different limit from
					// the 0..100 bars.
					if(pos <= 11) {
						int dr = 30 + pos*6;
						txt_drange.setText(dr+"db");
						vseek_bar.setProgress(pos);

						GlobalVars.dr = dr;

						// 16: set dynamic range
						Message msg = new Message();
						msg.what = 16;
						msg.arg1 = GlobalVars.dr;
						controlHander.sendMessage(msg);
					}
				}
					break;
				// Each TGC arrow writes tgc[0..3] first and then sets the bar from it, so the
				// array and the bar hold the same value.
				case R.id.tgc1_left:{
					int pos = section1.getProgress() - 1;
					if(pos >= 0) {
						GlobalVars.tgc[0] = pos;
						txt_sec1.setText(GlobalVars.tgc[0] + "%");
						section1.setProgress(GlobalVars.tgc[0]);

					}
					// Message 8 is sent on every press, even when the bar is already at 0 or 100
					// and nothing changed.
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc1_right:{
					int pos = section1.getProgress() + 1;
					if(pos <= 100) {
						GlobalVars.tgc[0] = pos;
						txt_sec1.setText(GlobalVars.tgc[0] + "%");
						section1.setProgress(GlobalVars.tgc[0]);


					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc2_left:{
					int pos = section2.getProgress() - 1;
					if(pos >= 0) {
						GlobalVars.tgc[1] = pos;
						txt_sec2.setText(GlobalVars.tgc[1] + "%");
						section2.setProgress(GlobalVars.tgc[1]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc2_right:{
					int pos = section2.getProgress() + 1;
					if(pos <= 100) {
						GlobalVars.tgc[1] = pos;
						txt_sec2.setText(GlobalVars.tgc[1] + "%");
						section2.setProgress(GlobalVars.tgc[1]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc3_left:{
					int pos = section3.getProgress() - 1;
					if(pos >= 0) {
						GlobalVars.tgc[2] = pos;
						txt_sec3.setText(GlobalVars.tgc[2] + "%");
						section3.setProgress(GlobalVars.tgc[2]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc3_right:{
					int pos = section3.getProgress() + 1;
					if(pos <= 100) {
						GlobalVars.tgc[2] = pos;
						txt_sec3.setText(GlobalVars.tgc[2] + "%");
						section3.setProgress(GlobalVars.tgc[2]);
					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc4_left:{
					int pos = section4.getProgress() - 1;
					if(pos >= 0) {
						GlobalVars.tgc[3] = pos;
						txt_sec4.setText(GlobalVars.tgc[3] + "%");
						section4.setProgress(GlobalVars.tgc[3]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
				case R.id.tgc4_right:{
					int pos = section4.getProgress() + 1;
					if(pos <= 100) {
						GlobalVars.tgc[3] = pos;
						txt_sec4.setText(GlobalVars.tgc[3] + "%");
						section4.setProgress(GlobalVars.tgc[3]);

					}
					controlHander.sendEmptyMessage(8);
				}
					break;
			}
		}
	};

	View.OnClickListener fetalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each button first passes its own code to changeMeasureButtons and then adds a shape.
			// The first AddLine argument is 0 for the fetal buttons and 1 for width, height and
			// length.
			switch (v.getId()) {
				case R.id.btn_crl:{
					changeMeasureButtons(9);
					mLineView.AddLine(0,5);
				}
				break;
				case R.id.btn_bpd:{
					changeMeasureButtons(5);
					mLineView.AddLine(0,1);
				}
				break;
				case R.id.btn_fl:{
					changeMeasureButtons(7);
					mLineView.AddLine(0,3);
				}
				break;
				case R.id.btn_hc:{
					changeMeasureButtons(8);
					mLineView.AddArc(2);
				}
				break;
				case R.id.btn_ac:{
					changeMeasureButtons(6);
					mLineView.AddArc(4);
				}
				break;
				case R.id.btn_width:{
					changeMeasureButtons(11);
					mLineView.AddLine(1,1);
				}
				break;
				case R.id.btn_height:{
					changeMeasureButtons(12);
					mLineView.AddLine(1,2);
				}
				break;
				case R.id.btn_length:{
					changeMeasureButtons(13);
					mLineView.AddLine(1,3);
				}
				break;
			}
		}
	};

	long beforetime = 0;
	Handler FwUpHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Message sendmsg;
			switch(msg.what){
				case 1:
					// firmware file received: forward it to the control handler
					if(mDlg != null){
						sendmsg = new Message();

						sendmsg.what = 24;
						sendmsg.obj = msg.obj;
						controlHander.sendMessage(sendmsg);

						// This handler is published through GlobalVars so code outside the
						// activity can post to it.
						GlobalVars.FwUpHandler = FwUpHandler;

						sendmsg = new Message();
						sendmsg.what = 0;
						sendmsg.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);
						DialogHandler.sendMessage(sendmsg);
					}
					break;
				case 44:{
					// firmware update failed
					if(mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					mDlg = new Dialog(ctx);
					// The failure detail in msg.obj is appended to the failure text.
					showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_FAIL) + "" + msg.obj, mDlg);
				}
				break;
				case 42:{
					// firmware update succeeded
					if(mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					showKillAppDialog(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_SUCC),TestActivity.this);

				}
				break;
				case 10:
					// disconnected
					if(mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					break;
				case 0:
					// The update flag is set only when a control socket exists. The upload starts
					// either way, with an empty argument.
					if(GlobalVars.controlSocket != null) {
						GlobalVars.controlSocket.isFwUpdate = true;
					}
					ftpUpload("");

					sendmsg = new Message();
					sendmsg.what = 0;
					sendmsg.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);
					DialogHandler.sendMessage(sendmsg);
					break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler pwHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			if(msg.what == 1) {
				FrameData data = (FrameData) msg.obj;

				pwDrawView.refreshData(data);
				if(data.bdata != null) {
					imagePacketRecievedByte(data, (int) data.FrameTimeStamp);
				}
			} else if(msg.what == 20){
				mSideRuler.dispatchTouchEvent((MotionEvent)msg.obj);
			} else if(msg.what == 21){
				scale_ly.dispatchTouchEvent((MotionEvent)msg.obj);
			} else if(msg.what == 2){
				// Messages 2 and 3 set the same flag.
				isPwChange = true;
			}else if(msg.what == 3){
				isPwChange = true;
			}else if(msg.what == 101){
				FrameData data = (FrameData) msg.obj;
				mmodeDrawView.refreshData(data);

				if(data.bdata != null) {
					imagePacketRecievedByte(data, (int) data.FrameTimeStamp);
				}
			} else if(msg.what == 201){
				// Both views are cleared whenever either mode flag is set, before the new frame is
				// drawn.
				if(GlobalVars.isMmode || GlobalVars.isPWmode) {
					pwDrawView.DeleteAll();
					mmodeDrawView.DeleteAll();
				}

				FrameData imageData = (FrameData) msg.obj;

				// When a frame carries both pwdata and mdata, only the PW view is refreshed.
				if (imageData.pwdata != null) {
					pwDrawView.refreshData(imageData);
				} else if (imageData.mdata != null) {
					mmodeDrawView.refreshData(imageData);
				}

				// Frames with null bdata update only the trace views.
				if (imageData.bdata != null) {
					imagePacketRecievedByte(imageData, (int) imageData.FrameTimeStamp);
				}

				pwUIRefresh(imageData.pwParam);
			} else if(msg.what == 301){
				// create the freeze bitmap
				if(GlobalVars.isPWmode) {
					pwDrawView.setFreezeBitmap(rewindControl);
				} else if(GlobalVars.isMmode){
					mmodeDrawView.setFreezeBitmap(rewindControl);
				}
			} else if(msg.what == 302){
				if(GlobalVars.isPWmode) {
					pwDrawView.rewindPos(msg.arg1, msg.arg2);
				} else if(GlobalVars.isMmode){
					mmodeDrawView.rewindPos(msg.arg1, msg.arg2);
				}
			} else if(msg.what == 303){
				if(GlobalVars.isPWmode) {
					pwDrawView.checkRewindPos();
				} else if(GlobalVars.isMmode){
					mmodeDrawView.checkRewindPos();
				}
			}
		}
	};

	Handler wifiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 3: {
					// Each case dismisses the current pDlg first, so at most one is open.
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					// This dialog is built on the static ctx, while case 0 builds its dialog on
					// this activity.
					pDlg = new Dialog(ctx);
					Reconnect();
				}
				break;

				case 0: {
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					pDlg = new Dialog(TestActivity.this);
					showSimpleMessage("", "Connection Failed.", pDlg);
				}
				break;

				case 20: {
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					Intent wifi_setting_intent = new Intent(ctx,
							FullSettingActivity.class);
					wifi_setting_intent.putExtra("isWifiSetting", true);

					startActivity(wifi_setting_intent);
				}

				break;
				case 21: {
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
				}
				break;
			}
		}
	};

	void showDialog(String title, String bodyText, Dialog dlg)
	{
		showSimpleMessage(title, bodyText, dlg);
	}


	int waitCnt = 1;
	int recvCnt = 0;
	int skipCnt = 0;
	boolean isPwChange = false;
	ArrayDeque<FrameData> arrayDeque = new ArrayDeque<>();

	boolean isRecordFirst = true;
	boolean isMmodeSnap = false;

	int audioSample = 4000;

	int menuIdx = 1;
	boolean showDoppler = false;
	boolean isCenterLine = false;
	int lastMenuIdx = 0;
	boolean isCloseActivity = false;

	int lastMeasureMode = 14;
	boolean isFullscr = false;
}
