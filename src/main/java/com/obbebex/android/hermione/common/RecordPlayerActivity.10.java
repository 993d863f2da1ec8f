package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.LeftInfoView;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;

public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {

	// main part of imageview & control layout
	private TestScanView mScanImageView;
	Dialog adlg;
	LeftInfoView leftInfoView;
	LinearLayout ly_leftinfo;
	TextView txt_model;
	ImageView img_p1, img_p2, img_p3;

	FTPClient fclient;
	public static Context ctx;

	void showNLM(){
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if(adlg!=null){
			adlg.cancel();
			adlg = null;
		}

		adlg = new Dialog(ctx);
		adlg.requestWindowFeature( Window.FEATURE_NO_TITLE );
		adlg.setContentView(R.layout.dlg_bil);
		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

		final EditText edt_iter=(EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_fwidth=(EditText) adlg.findViewById(R.id.d_edt_fwidth);
		final EditText edt_sigdomain=(EditText) adlg.findViewById(R.id.d_edt_sigdomain);
		final EditText edt_sigrange=(EditText) adlg.findViewById(R.id.d_edt_sigrange);

		final Button btn_onoff=(Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply=(Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel=(Button) adlg.findViewById(R.id.d_btn_cancel);

		edt_iter.setText(""+GlobalVars.nlmH);
		edt_fwidth.setText(""+ GlobalVars.nlmTw );
		edt_sigdomain.setText(""+ GlobalVars.nlmSw );
		edt_sigrange.setText(""+GlobalVars.bisigrange);

		if(GlobalVars.isNLM){
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		btn_onoff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(GlobalVars.isNLM) {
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
			@Override
			public void onClick(View v) {
				GlobalVars.nlmH=Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.nlmTw=Integer.parseInt(edt_fwidth.getText().toString());
				GlobalVars.nlmSw=Integer.parseInt(edt_sigdomain.getText().toString());
				GlobalVars.bisigrange=Float.parseFloat(edt_sigrange.getText().toString());
				RecordPlayerActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(),0);
				adlg.cancel();
			}
		});

		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e("TimeCheck", "DLG DISMISS");
				InputMethodManager imm = (InputMethodManager)adlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(),0);
				adlg.cancel();
			}
		});
		adlg.setCanceledOnTouchOutside(true);
		adlg.show();
	}

	public void setDevUI() {
		try {
			GlobalVars.setFilterSetting(GlobalVars.filteridx);
			if (GlobalVars.devType != 2)
				setNLM(false);

			ly_leftinfo = (LinearLayout) findViewById(R.id.ly_leftinfo);
			txt_model = (TextView) findViewById(R.id.txt_model);

			leftInfoView = new LeftInfoView(this);
			LinearLayout.LayoutParams lpar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			leftInfoView.setLayoutParams(lpar);
			ly_leftinfo.addView(leftInfoView);
			leftInfoView.setBackgroundColor(Color.TRANSPARENT);
			ly_leftinfo.setBackgroundColor(Color.TRANSPARENT);

			InitMoreUI();
			setDopplerUI();
			InitMenuUI();
			SetPresetUIspin();
			setGraymapTable();
			SetNewDiagInfoUI();
			setFullscreenUI();

		} catch (Exception e) {
			Log.e("TimeCheck", "setDevUI ERR");
			e.printStackTrace();
		}
	}

	void setImagePage(int p){
		if(img_p1 == null) img_p1 = (ImageView) findViewById(R.id.img_page1);
		if(img_p2 == null) img_p2 = (ImageView) findViewById(R.id.img_page2);
		if(img_p3 == null) img_p3 = (ImageView) findViewById(R.id.img_page3);

		img_p1.setVisibility(View.GONE);
		img_p2.setVisibility(View.GONE);
		img_p3.setVisibility(View.GONE);

		switch(p){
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
		}
	}

	public class MyTransferListener implements FTPDataTransferListener{
		@Override
		public void started() {
			Log.e("TimeCheck", "FTP SEND START");
		}

		@Override
		public void transferred(int length) {
			Log.e("TimeCheck", "FTP SENING..."+length);
		}

		@Override
		public void completed() {
			Log.e("TimeCheck", "FTP COMPLETE");
			GlobalVars.am.finishAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Override
		public void aborted() {
			Log.e("TimeCheck", "FTP ABORTED");
			GlobalVars.am.finishAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Override
		public void failed() {
			Log.e("TimeCheck", "FTP FAILED");
			GlobalVars.am.finishAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	void ftpUpload(String testfile){
		fclient = new FTPClient();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fclient.connect("203.0.113.47", 14148);
					fclient.login("FTP_USER", "FTP_PASSWORD");
					fclient.setType(FTPClient.TYPE_BINARY);
					fclient.changeDirectory("/");
					File file = new File(mScanImageView.getTestFilePath());
					fclient.upload(file, new MyTransferListener());
				} catch(Exception e){
					Log.e("TimeCheck", "ftpUpload Exception");
					GlobalVars.am.finishAllActivity();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		}).start();

	}
}
