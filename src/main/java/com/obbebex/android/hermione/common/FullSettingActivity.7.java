package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FullSettingActivity extends BaseActivity {

	Context context;
	InputMethodManager mImm;
	Dialog mDlg;

	int wifi_mode;

	TextView txt_internet_wifi;
	TextView txt_device_wifi;

	Button d_btn_ok;
	Button d_btn_cancel;
	Button btn_pacs_test;
	Button btn_mws_test;

	EditText d_edt_1;
	EditText d_edt_2;
	EditText d_edt_3;
	EditText d_edt_4;
	EditText d_edt_5;
	EditText d_edt_6;
	EditText d_edt_7;

	EditText d_edt_8;
	EditText d_edt_9;
	EditText d_edt_10;

	Button d_btn_internet_wifi;
	Button d_btn_device_wifi;
	Button d_btn_today;

	EditText edt_start;
	EditText edt_end;
	RadioButton rdo_us;
	RadioButton rdo_all;

	InputMethodManager mgr;

	CheckBox chk_autowifi;

	@SuppressLint("HandlerLeak")
	Handler wifiHandler;
	ConnectWifi.WifiReceiver receiverWifi;

	DatePickerDialog.OnDateSetListener datelistenerstart1;
	DatePickerDialog.OnDateSetListener datelistenerend1;

	int testMode;

	/**
	 * This wires every control on the screen and fills it from GlobalVars and the stored
	 * preferences. context and mImm must already be set when it runs.
	 */
	public void setDicomUI() {

		// This loads the Wi-Fi choice into GlobalVars before the views use it. Missing keys give
		// empty strings, and auto Wi-Fi defaults to off.
		SharedPreferences prefs = getSharedPreferences("WIFI_SETTING", Context.MODE_PRIVATE);

		GlobalVars.internet_ssid = prefs.getString("internet_ssid", "");
		GlobalVars.internet_bssid = prefs.getString("internet_bssid", "");
		GlobalVars.internet_pwd = prefs.getString("internet_pwd", "");
		GlobalVars.device_ssid = prefs.getString("device_ssid", "");
		GlobalVars.device_bssid = prefs.getString("device_bssid", "");
		GlobalVars.device_pwd = prefs.getString("device_pwd", "");

		GlobalVars.useAutoWifi = prefs.getBoolean("useAutoWifi", false);



		chk_autowifi = (CheckBox)findViewById(R.id.chk_autowifi);
		chk_autowifi.setChecked(GlobalVars.useAutoWifi);
		chk_autowifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag, not the checkbox state, decides the new value. The checkbox is then
				// set from the flag so the two cannot drift apart.
				if (GlobalVars.useAutoWifi) {
					GlobalVars.useAutoWifi = false;
				} else {
					GlobalVars.useAutoWifi = true;
				}

				chk_autowifi.setChecked(GlobalVars.useAutoWifi);

				// The whole Wi-Fi preference set is rewritten, not just the flag, so the stored
				// SSIDs and passwords always match GlobalVars after a toggle.
				SharedPreferences tmp_prefs = getSharedPreferences("WIFI_SETTING", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = tmp_prefs.edit();
				prefsEditor.putString("internet_ssid", GlobalVars.internet_ssid);
				prefsEditor.putString("internet_bssid", GlobalVars.internet_bssid);
				prefsEditor.putString("internet_pwd", GlobalVars.internet_pwd);
				prefsEditor.putString("device_ssid", GlobalVars.device_ssid);
				prefsEditor.putString("device_bssid", GlobalVars.device_bssid);
				prefsEditor.putString("device_pwd", GlobalVars.device_pwd);
				prefsEditor.putBoolean("useAutoWifi", GlobalVars.useAutoWifi);
				prefsEditor.commit();
			}
		});

		txt_internet_wifi = (TextView) findViewById(R.id.txt_internet_wifi);
		txt_internet_wifi.setText("" + GlobalVars.internet_ssid);

		txt_device_wifi = (TextView) findViewById(R.id.txt_device_wifi);
		txt_device_wifi.setText("" + GlobalVars.device_ssid);

		d_edt_1 = (EditText) findViewById(R.id.d_edt_1);
		d_edt_2 = (EditText) findViewById(R.id.d_edt_2);
		d_edt_3 = (EditText) findViewById(R.id.d_edt_3);
		d_edt_4 = (EditText) findViewById(R.id.d_edt_4);
		d_edt_5 = (EditText) findViewById(R.id.d_edt_5);
		d_edt_6 = (EditText) findViewById(R.id.d_edt_6);
		d_edt_7 = (EditText) findViewById(R.id.d_edt_7);

		d_edt_8 = (EditText) findViewById(R.id.d_edt_8);
		d_edt_9 = (EditText) findViewById(R.id.d_edt_9);
		d_edt_10 = (EditText) findViewById(R.id.d_edt_10);

		// The focus chain runs from d_edt_1 through d_edt_10 in order. d_edt_10 has no next field
		// set.
		d_edt_1.setNextFocusDownId(R.id.d_edt_2);
		d_edt_2.setNextFocusDownId(R.id.d_edt_3);
		d_edt_3.setNextFocusDownId(R.id.d_edt_4);
		d_edt_4.setNextFocusDownId(R.id.d_edt_5);
		d_edt_5.setNextFocusDownId(R.id.d_edt_6);
		d_edt_6.setNextFocusDownId(R.id.d_edt_7);
		d_edt_7.setNextFocusDownId(R.id.d_edt_8);
		d_edt_8.setNextFocusDownId(R.id.d_edt_9);
		d_edt_9.setNextFocusDownId(R.id.d_edt_10);

		d_btn_internet_wifi = (Button) findViewById(R.id.btn_internet_wifi);
		d_btn_internet_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The internet button sets mode 0 and the device button sets mode 1. Both then
				// follow the same steps.
				wifi_mode = 0;

				GlobalVars.mainWifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				receiverWifi = new ConnectWifi.WifiReceiver(context, wifiHandler);

				WifiInfo info = GlobalVars.mainWifi.getConnectionInfo();
				GlobalVars.wifiList = GlobalVars.mainWifi.getConfiguredNetworks();
				String str_info = "" + info.getSSID() + " // " + info.getNetworkId() + " // " + info.getBSSID();
				Log.e("TimeCheck", "connectionInfo:" + str_info);

				// Any dialog already held in mDlg is dismissed first, so only one dialog is ever
				// referenced from this field.
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}

				mDlg = new Dialog(context);
				showProgressDialog("", getString(R.string.str_waitmin), mDlg, false);

				// The wait dialog is shown before the handler is messaged. The handler receives
				// the same wifiHandler that was passed to the new receiver.
				wifiHandler.sendEmptyMessage(1);
			}
		});

		d_btn_device_wifi = (Button) findViewById(R.id.btn_device_wifi);
		d_btn_device_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wifi_mode = 1;

				GlobalVars.mainWifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				receiverWifi = new ConnectWifi.WifiReceiver(context, wifiHandler);

				GlobalVars.wifiList = GlobalVars.mainWifi.getConfiguredNetworks();
				// Returns information about the Wi-Fi connection that is currently established, if any.
				WifiInfo info = GlobalVars.mainWifi.getConnectionInfo();
				String str_info = "" + info.getSSID() + " // " + info.getNetworkId() + " // " + info.getBSSID();
				Log.e("TimeCheck", "connectionInfo:" + str_info);

				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}

				mDlg = new Dialog(context);
				showProgressDialog("", getString(R.string.str_waitmin), mDlg, false);

				wifiHandler.sendEmptyMessage(1);
			}
		});
		d_edt_1.setText("" + GlobalVars.appSettings.PACS_IP);
		// The empty-string prefix makes this a String; passing the int port alone would pick the
		// setText(int) overload, which treats the number as a string resource id.
		d_edt_2.setText("" + GlobalVars.appSettings.PACS_PORT);
		d_edt_3.setText("" + GlobalVars.appSettings.PACS_AET);
		d_edt_4.setText("" + GlobalVars.appSettings.MWS_IP);
		d_edt_5.setText("" + GlobalVars.appSettings.MWS_PORT);
		d_edt_6.setText("" + GlobalVars.appSettings.MWS_AET);

		d_edt_7.setText("" + GlobalVars.appSettings.APP_AET);
		d_edt_8.setText("" + GlobalVars.appSettings.InstitutionName);
		d_edt_9.setText("" + GlobalVars.appSettings.StationName);
		d_edt_10.setText("" + GlobalVars.appSettings.PhysicianName);

		d_btn_ok = (Button) findViewById(R.id.d_btn_ok);
		d_btn_ok.setText(getString(R.string.btn_save));
		d_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GlobalVars.appSettings.PACS_IP = "" + d_edt_1.getText().toString();
					// parseInt throws on an empty or non-numeric port, and the catch below then
					// reports bad input. Any field assigned before the throw has already changed
					// in appSettings, but UpsertAppSetting is not reached.
					GlobalVars.appSettings.PACS_PORT = Integer.parseInt("" + d_edt_2.getText().toString());
					GlobalVars.appSettings.PACS_AET = "" + d_edt_3.getText().toString();
					GlobalVars.appSettings.MWS_IP = "" + d_edt_4.getText().toString();
					GlobalVars.appSettings.MWS_PORT = Integer.parseInt("" + d_edt_5.getText().toString());
					GlobalVars.appSettings.MWS_AET = "" + d_edt_6.getText().toString();
					GlobalVars.appSettings.APP_AET = "" + d_edt_7.getText().toString();
					GlobalVars.appSettings.InstitutionName = "" + d_edt_8.getText().toString();
					GlobalVars.appSettings.StationName = "" + d_edt_9.getText().toString();
					GlobalVars.appSettings.PhysicianName = "" + d_edt_10.getText().toString();
					// The DICOM values are persisted through jni. The Wi-Fi values below go to the
					// "WIFI_SETTING" preferences instead.
					GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);

					mImm.hideSoftInputFromWindow(d_edt_1.getWindowToken(), 0);
					mImm.hideSoftInputFromWindow(d_edt_2.getWindowToken(), 0);
					mImm.hideSoftInputFromWindow(d_edt_3.getWindowToken(), 0);
					mImm.hideSoftInputFromWindow(d_edt_4.getWindowToken(), 0);
					mImm.hideSoftInputFromWindow(d_edt_5.getWindowToken(), 0);
					mImm.hideSoftInputFromWindow(d_edt_6.getWindowToken(), 0);
					mImm.hideSoftInputFromWindow(d_edt_7.getWindowToken(), 0);
					mImm.hideSoftInputFromWindow(d_edt_8.getWindowToken(), 0);
					mImm.hideSoftInputFromWindow(d_edt_9.getWindowToken(), 0);
					mImm.hideSoftInputFromWindow(d_edt_10.getWindowToken(), 0);

					// Every Wi-Fi key is rewritten with the current GlobalVars values, which keeps
					// the stored set consistent with memory. commit writes synchronously, before
					// the confirmation dialog is shown.
					SharedPreferences tmp_prefs = getSharedPreferences("WIFI_SETTING", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = tmp_prefs.edit();
					prefsEditor.putString("internet_ssid", GlobalVars.internet_ssid);
					prefsEditor.putString("internet_bssid", GlobalVars.internet_bssid);
					prefsEditor.putString("internet_pwd", GlobalVars.internet_pwd);
					prefsEditor.putString("device_ssid", GlobalVars.device_ssid);
					prefsEditor.putString("device_bssid", GlobalVars.device_bssid);
					prefsEditor.putString("device_pwd", GlobalVars.device_pwd);
					prefsEditor.putBoolean("useAutoWifi", GlobalVars.useAutoWifi);
					prefsEditor.commit();

					if (mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}

					mDlg = new Dialog(context);
					showSimpleMessage("", "Dicom setting is saved.", mDlg);
				} catch (Exception e) {
					if (mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}

					mDlg = new Dialog(context);
					showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), "Please check input values.", mDlg);
				}
			}
		});

		d_btn_cancel = (Button) findViewById(R.id.d_btn_cancel);
		d_btn_cancel.setText(getString(R.string.btn_cancel));
		// The cancel button is hidden, so its listener only runs if the view is made visible
		// again.
		d_btn_cancel.setVisibility(View.GONE);
		d_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImm.hideSoftInputFromWindow(d_edt_1.getWindowToken(), 0);
				mImm.hideSoftInputFromWindow(d_edt_2.getWindowToken(), 0);
				mImm.hideSoftInputFromWindow(d_edt_3.getWindowToken(), 0);
				mImm.hideSoftInputFromWindow(d_edt_4.getWindowToken(), 0);
				mImm.hideSoftInputFromWindow(d_edt_5.getWindowToken(), 0);
				mImm.hideSoftInputFromWindow(d_edt_6.getWindowToken(), 0);
			}
		});

		btn_pacs_test = (Button) findViewById(R.id.btn_pacs_test);
		btn_pacs_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// testMode records which server, 0 or 1, ConnectionTest is asked to check. Only
				// the fields for that server and APP_AET are copied and upserted before the test.
				testMode = 0;

				GlobalVars.appSettings.PACS_IP = "" + d_edt_1.getText().toString();
				GlobalVars.appSettings.PACS_PORT = Integer.parseInt("" + d_edt_2.getText().toString());
				GlobalVars.appSettings.PACS_AET = "" + d_edt_3.getText().toString();
				GlobalVars.appSettings.APP_AET = "" + d_edt_7.getText().toString();

				GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);

				ConnectionTest(testMode);
			}
		});

		btn_mws_test = (Button) findViewById(R.id.btn_mws_test);
		btn_mws_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				testMode = 1;

				GlobalVars.appSettings.MWS_IP = "" + d_edt_4.getText().toString();
				GlobalVars.appSettings.MWS_PORT = Integer.parseInt("" + d_edt_5.getText().toString());
				GlobalVars.appSettings.MWS_AET = "" + d_edt_6.getText().toString();
				GlobalVars.appSettings.APP_AET = "" + d_edt_7.getText().toString();

				GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);

				ConnectionTest(testMode);
			}
		});

		edt_start = (EditText)findViewById(R.id.edt_start);
		edt_start.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){

					// DatePickerDialog expects a zero-based month, so the stored one-based month
					// is reduced by one here. For example, a stored 3 opens the picker on index 2,
					// which is March.
					DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, datelistenerstart1, GlobalVars.sYear,
							GlobalVars.sMon -1, GlobalVars.sDay);

					// Only the spinner view is shown, not the calendar grid.
					dialog.getDatePicker().setCalendarViewShown(false);

					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

					dialog.show();

				}

				// Returning true consumes every touch, so the EditText never gets focus or a soft
				// keyboard. Only ACTION_UP opens the picker, which gives one dialog per tap.
				return true;
			}
		});

		edt_end = (EditText)findViewById(R.id.edt_end);
		edt_end.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){

					DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, datelistenerend1, GlobalVars.eYear,
							GlobalVars.eMon -1, GlobalVars.eDay);

					dialog.getDatePicker().setCalendarViewShown(false);

					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

					dialog.show();

				}

				return true;
			}
		});

		mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(edt_start.getApplicationWindowToken(), 0);

		mgr.hideSoftInputFromWindow(edt_end.getApplicationWindowToken(), 0);

		// An empty sdate means no range has been picked yet. In that case, start and end both
		// default to today and are stored in both the numeric fields and the string fields.
		if (GlobalVars.sdate.length() == 0) {
			GregorianCalendar today = new GregorianCalendar();

			GlobalVars.sYear = today.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, while sMon and eMon are kept one-based to match the
			// yyyyMMdd strings.
			GlobalVars.sMon = today.get(Calendar.MONTH) + 1;
			GlobalVars.sDay = today.get(Calendar.DAY_OF_MONTH);

			GlobalVars.eYear = today.get(Calendar.YEAR);
			GlobalVars.eMon = today.get(Calendar.MONTH) + 1;
			GlobalVars.eDay = today.get(Calendar.DAY_OF_MONTH);

			GlobalVars.sdate = String.format("%04d%02d%02d", GlobalVars.sYear, GlobalVars.sMon, GlobalVars.sDay);
			GlobalVars.edate = String.format("%04d%02d%02d", GlobalVars.eYear, GlobalVars.eMon, GlobalVars.eDay);
		} else {
			// A non-empty sdate is read as yyyyMMdd, so it must have at least 8 characters.
			// Shorter text throws from substring, and non-digits throw from parseInt. edate is
			// parsed the same way with no separate length check.
			String strYear, strMon, strDay;

			strYear = GlobalVars.sdate.substring(0, 4);
			strMon = GlobalVars.sdate.substring(4, 6);
			strDay = GlobalVars.sdate.substring(6, 8);
			GlobalVars.sYear = Integer.parseInt(strYear);
			GlobalVars.sMon = Integer.parseInt(strMon);
			GlobalVars.sDay = Integer.parseInt(strDay);

			strYear = GlobalVars.edate.substring(0, 4);
			strMon = GlobalVars.edate.substring(4, 6);
			strDay = GlobalVars.edate.substring(6, 8);
			GlobalVars.eYear = Integer.parseInt(strYear);
			GlobalVars.eMon = Integer.parseInt(strMon);
			GlobalVars.eDay = Integer.parseInt(strDay);
		}

		edt_start.setText(GlobalVars.sdate);
		edt_end.setText(GlobalVars.edate);

		rdo_us = (RadioButton)findViewById(R.id.rdo_us);
		rdo_all = (RadioButton)findViewById(R.id.rdo_all);

		// Only an exact "US" selects the US option. Any other modality value, including "ALL",
		// checks the all option.
		if (GlobalVars.modality.equals("US")) {
			rdo_us.setChecked(true);
			rdo_all.setChecked(false);
		} else {
			rdo_us.setChecked(false);
			rdo_all.setChecked(true);
		}

		rdo_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both radio buttons are set by hand, so exactly one of them is ever checked.
				GlobalVars.modality = "US";

				rdo_us.setChecked(true);
				rdo_all.setChecked(false);
			}
		});

		rdo_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GlobalVars.modality = "ALL";

				rdo_us.setChecked(false);
				rdo_all.setChecked(true);
			}
		});

		d_btn_today = (Button)findViewById(R.id.d_btn_today);
		d_btn_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Today sets both ends of the range to the same day and updates both the numeric
				// fields and the string fields.
				GregorianCalendar today = new GregorianCalendar();

				GlobalVars.sYear = today.get(Calendar.YEAR);
				GlobalVars.sMon = today.get(Calendar.MONTH) + 1;
				GlobalVars.sDay = today.get(Calendar.DAY_OF_MONTH);

				GlobalVars.eYear = today.get(Calendar.YEAR);
				GlobalVars.eMon = today.get(Calendar.MONTH) + 1;
				GlobalVars.eDay = today.get(Calendar.DAY_OF_MONTH);

				GlobalVars.sdate = String.format("%04d%02d%02d", GlobalVars.sYear, GlobalVars.sMon, GlobalVars.sDay);
				edt_start.setText(GlobalVars.sdate);

				GlobalVars.edate = String.format("%04d%02d%02d", GlobalVars.eYear, GlobalVars.eMon, GlobalVars.eDay);
				edt_end.setText(GlobalVars.edate);
			}
		});

		// The touch handlers above read this field only when a touch arrives, so assigning the
		// listener after registering them still works. By the time setDicomUI returns, both
		// listeners are set.
		datelistenerstart1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear arrives zero-based and is stored one-based. Index 2 becomes month 3
				// and is formatted as "03" in the yyyyMMdd string.
				String newDate = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);

				GlobalVars.sYear = year;
				GlobalVars.sMon = monthOfYear + 1;
				GlobalVars.sDay = dayOfMonth;

				edt_start.setText(newDate);
				GlobalVars.sdate = newDate;
				Log.e("TimeCheck", "sYear:" + GlobalVars.sYear);
			}
		};

		datelistenerend1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String newDate = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);

				GlobalVars.eYear = year;
				GlobalVars.eMon = monthOfYear + 1;
				GlobalVars.eDay = dayOfMonth;

				edt_end.setText(newDate);
				GlobalVars.edate = newDate;
				Log.e("TimeCheck", "eYear:" + GlobalVars.eYear);
			}
		};

	}

}
