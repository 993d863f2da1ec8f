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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.LeftInfoView;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

/**
 * Activity holding the scan view and the filter parameter dialogs; each dialog reads and writes
 * its settings through static fields of GlobalVars.
 */
public class SnapshotActivity extends BaseActivity implements DataPacketListener {

	private TestScanView mScanImageView;

	public static Context ctx;
	Dialog adlg;
	LinearLayout ly_leftinfo;
	LeftInfoView leftInfoView;
	/**
	 * Stays null until setDevUI looks it up.
	 */
	TextView txt_model=null;

	void showAniD2D() {
		// Sets the activity window to keep the soft keyboard hidden when it regains focus after
		// the dialog.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Only one parameter dialog is kept in adlg. Any open one is closed before a new one is
		// built, so opening another menu replaces it.
		if (adlg != null) {
			adlg.cancel();
			adlg = null;
		}

		// Built on the static ctx rather than this, so ctx must hold a live context before any
		// show method runs.
		adlg = new Dialog(ctx);
		// requestWindowFeature has to run before setContentView, or the window rejects the feature
		// request.
		adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		adlg.setContentView(R.layout.dlg_ad2d);

		// With this flag the dialog window also receives touches outside its bounds as
		// ACTION_OUTSIDE events.
		adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		// Color 0 is fully transparent. With dimming cleared, the scan view stays visible behind
		// the panel, which is pinned to the top-left corner.
		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

		final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_smiter = (EditText) adlg
				.findViewById(R.id.d_edt_smiter);
		final EditText edt_dt = (EditText) adlg.findViewById(R.id.d_edt_dt);
		final EditText edt_a1 = (EditText) adlg.findViewById(R.id.d_edt_a1);
		final EditText edt_a2 = (EditText) adlg.findViewById(R.id.d_edt_a2);
		final EditText edt_edgeheight = (EditText) adlg.findViewById(R.id.d_edt_edgeheight);

		final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

		edt_iter.setText("" + GlobalVars.iter);
		edt_smiter.setText("" + GlobalVars.smiter);
		edt_dt.setText("" + GlobalVars.dt);
		edt_a1.setText("" + GlobalVars.a1);
		edt_a2.setText("" + GlobalVars.a2);
		edt_edgeheight.setText("" + GlobalVars.edgeheight);

		if (GlobalVars.isAnistropic) {
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		// The toggle writes GlobalVars.isAnistropic at once, whether or not Apply is pressed. The
		// button reads ON at start only when the flag is already set; otherwise the layout's own
		// text stays.
		btn_onoff.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (GlobalVars.isAnistropic) {
					btn_onoff.setTextColor(Color.RED);
					btn_onoff.setText("OFF");
					GlobalVars.isAnistropic = false;
				} else {
					btn_onoff.setTextColor(Color.GREEN);
					btn_onoff.setText("ON");
					GlobalVars.isAnistropic = true;
				}
			}
		});

		btn_apply.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Each box is parsed and stored in turn. An empty or non-numeric box throws
				// NumberFormatException out of the click, which leaves the earlier GlobalVars
				// fields updated and skips setADParams.
				GlobalVars.iter = Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.smiter = Integer.parseInt(edt_smiter.getText().toString());
				GlobalVars.edgeheight = Integer.parseInt(edt_edgeheight.getText().toString());
				GlobalVars.dt = Float.parseFloat(edt_dt.getText().toString());
				GlobalVars.a1 = Float.parseFloat(edt_a1.getText().toString());
				GlobalVars.a2 = Float.parseFloat(edt_a2.getText().toString());

				// Sends the values just stored in GlobalVars, not the raw box text. isAnistropic
				// is not part of this call.
				mScanImageView.jni.setADParams(GlobalVars.iter, GlobalVars.smiter, GlobalVars.dt,
						GlobalVars.a1, GlobalVars.a2, GlobalVars.edgeheight);

				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				// Posted only after the GlobalVars fields and native parameters are set, so
				// whatever handles message 3 sees the new values.
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) adlg.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);

				adlg.dismiss();
			}
		});

		// Runs after Cancel, an outside tap or back alike, so the keyboard is hidden however the
		// dialog closes.
		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				Log.e("TimeCheck", "DLG DISMISS");

				InputMethodManager imm = (InputMethodManager) adlg.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);


				adlg.cancel();

			}
		});

		// A tap outside closes the dialog, which runs the dismiss listener and hides the keyboard.
		adlg.setCanceledOnTouchOutside(true);

		adlg.show();

	}
	
	
	/**
	 * Parameter dialog for the kyu settings; unlike the other three, it sets no outside-touch
	 * behaviour of its own.
	 */
	void showKYUAD() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (adlg != null) {
			adlg.dismiss();
			adlg = null;
		}
		adlg = new Dialog(ctx);
		// In this dialog the dismiss listener only resets the soft-input mode; the Cancel button
		// hides the keyboard itself.
		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				adlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				
			}
		});
		adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		adlg.setContentView(R.layout.dlg_kyuad);

		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

		final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_depth = (EditText) adlg.findViewById(R.id.d_edt_depth);
		final EditText edt_smiter = (EditText) adlg.findViewById(R.id.d_edt_smiter);
		final EditText edt_param = (EditText) adlg.findViewById(R.id.d_edt_param);

		final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

		edt_iter.setText("" + GlobalVars.kyuiter);
		edt_smiter.setText("" + GlobalVars.kyusmiter);
		edt_param.setText("" + GlobalVars.kyuparam);
		edt_depth.setText("" + GlobalVars.kyudepth);

		if (GlobalVars.isKYUAD) {
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		btn_onoff.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (GlobalVars.isKYUAD) {
					btn_onoff.setTextColor(Color.RED);
					btn_onoff.setText("OFF");
					GlobalVars.isKYUAD = false;
				} else {
					btn_onoff.setTextColor(Color.GREEN);
					btn_onoff.setText("ON");
					GlobalVars.isKYUAD = true;
				}
			}
		});

		btn_apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the AD dialog: a bad box throws, and the kyu fields stored before
				// it keep their new values.
				GlobalVars.kyuiter = Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.kyusmiter = Integer.parseInt(edt_smiter.getText().toString());
				GlobalVars.kyudepth = Integer.parseInt(edt_depth.getText().toString());
				GlobalVars.kyuparam = Float.parseFloat(edt_param.getText().toString());

				// isKYUAD reaches native code only here, so flipping the toggle has no native
				// effect until Apply is pressed.
				mScanImageView.jni.setKYUParams(GlobalVars.isKYUAD, GlobalVars.kyuiter,
						GlobalVars.kyusmiter, GlobalVars.kyudepth, GlobalVars.kyuparam);

				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) adlg.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_depth.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_param.getWindowToken(), 0);
				adlg.dismiss();
			}
		});
		
		
		adlg.show();

	}

	void showBiLateral() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		if (adlg != null) {
			adlg.cancel();
			adlg = null;
		}

		adlg = new Dialog(ctx);
		adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		adlg.setContentView(R.layout.dlg_bil);

		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		
		adlg.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

		final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
		final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
		final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);

		final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

		edt_iter.setText("" + GlobalVars.biiter);
		edt_fwidth.setText("" + GlobalVars.bifwidth);
		edt_sigdomain.setText("" + GlobalVars.bisigdomain);
		edt_sigrange.setText("" + GlobalVars.bisigrange);

		if (GlobalVars.isBnh) {
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		// Unlike the AD and KYU toggles, this one also posts message 3 at once, so switching takes
		// effect without Apply.
		btn_onoff.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (GlobalVars.isBnh) {
					btn_onoff.setTextColor(Color.RED);
					btn_onoff.setText("OFF");
					GlobalVars.isBnh = false;
					GlobalVars.scanHanlder.sendEmptyMessage(3);
				} else {
					btn_onoff.setTextColor(Color.GREEN);
					btn_onoff.setText("ON");
					GlobalVars.isBnh = true;
					GlobalVars.scanHanlder.sendEmptyMessage(3);
				}
			}
		});

		btn_apply.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				GlobalVars.biiter = Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.bifwidth = Integer.parseInt(edt_fwidth.getText().toString());
				GlobalVars.bisigdomain = Float
						.parseFloat(edt_sigdomain.getText().toString());
				GlobalVars.bisigrange = Float
						.parseFloat(edt_sigrange.getText().toString());

				mScanImageView.jni.setBIParams(GlobalVars.isBilateral, GlobalVars.biiter,
						GlobalVars.bifwidth, GlobalVars.bisigdomain, GlobalVars.bisigrange);
				
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

				adlg.cancel();
			}
		});

		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				Log.e("TimeCheck", "DLG DISMISS");

				InputMethodManager imm = (InputMethodManager) adlg.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);


				adlg.cancel();

			}
		});

		adlg.setCanceledOnTouchOutside(true);

		adlg.show();

	}

	// Reuses the bilateral dialog layout for the NLM parameters
	void showNLM() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		if (adlg != null) {
			adlg.cancel();
			adlg = null;
		}

		adlg = new Dialog(ctx);
		adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		adlg.setContentView(R.layout.dlg_bil);

		adlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		
		adlg.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);

		final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
		final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
		final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
		final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);

		final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
		Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
		Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

		// The boxes keep their bilateral ids: iter carries nlmH, fwidth carries nlmTw and
		// sigdomain carries nlmSw. The fourth box still edits GlobalVars.bisigrange, so a change
		// made here also appears in the bilateral dialog.
		edt_iter.setText("" + GlobalVars.nlmH);
		edt_fwidth.setText("" + GlobalVars.nlmTw);
		edt_sigdomain.setText("" + GlobalVars.nlmSw);
		edt_sigrange.setText("" + GlobalVars.bisigrange);

		if (GlobalVars.isNLM) {
			btn_onoff.setTextColor(Color.GREEN);
			btn_onoff.setText("ON");
		}

		btn_onoff.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (GlobalVars.isNLM) {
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

			public void onClick(View v) {
				
				GlobalVars.nlmH = Integer.parseInt(edt_iter.getText().toString());
				GlobalVars.nlmTw = Integer.parseInt(edt_fwidth.getText().toString());
				// Parsed as an int, so text with a decimal point in this box throws
				// NumberFormatException.
				GlobalVars.nlmSw = Integer.parseInt(edt_sigdomain.getText().toString());
				GlobalVars.bisigrange = Float.parseFloat(edt_sigrange.getText().toString());
				
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				GlobalVars.scanHanlder.sendEmptyMessage(3);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

				adlg.cancel();
			}
		});

		adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				Log.e("TimeCheck", "DLG DISMISS");

				InputMethodManager imm = (InputMethodManager) adlg.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);


				adlg.cancel();
			}
		});

		adlg.setCanceledOnTouchOutside(true);
		adlg.show();

	}
	
	/**
	 * All setup steps share one try block: an exception in any of them skips every later step and
	 * is only printed.
	 */
	public void setDevUI()
	{
		try {
			txt_model = (TextView)findViewById(R.id.txt_model);
			ly_leftinfo = (LinearLayout) findViewById(R.id.ly_leftinfo);
			leftInfoView = new LeftInfoView(this);
			// -1 is MATCH_PARENT for both width and height.
			leftInfoView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			ly_leftinfo.addView(leftInfoView);
			// 0 is a fully transparent color, so the panel shows what lies behind it.
			leftInfoView.setBackgroundColor(0);
			ly_leftinfo.setBackgroundColor(0);

			GlobalVars.setFilterSetting(GlobalVars.filteridx);

			setDopplerUI();

			InitMenuUI();
			
			SetPresetUIspin();
			
			setGraymapTable();
			
			InitMoreUI();
			SetNewDiagInfoUI();

			setFullscreenUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
