package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import java.io.IOException;

public class FullSettingActivity extends BaseActivity {

	String fwName = "image-M1.00.11-20200409.zip";
	View view;

	Dialog mDlg;

	/** Tests the connection to the DICOM server (0: PACS, 1: MWS). **/
	public void ConnectionTest(final int mode)
	{
		// With auto Wi-Fi on, the server test runs only once the device is already on the
		// configured SSID. Otherwise this asks for a setting or starts a connection and returns.
		if(GlobalVars.useAutoWifi) {
			GlobalVars.mainWifi = (WifiManager)(context.getApplicationContext()).getSystemService(Context.WIFI_SERVICE);

			WifiInfo currentWifiInfo = GlobalVars.mainWifi.getConnectionInfo();

			/********************************************************************************************
			 * Auto Connection Wifi.
			 ********************************************************************************************/
			if(GlobalVars.internet_ssid == null ||
					GlobalVars.internet_ssid.equals("null") ||
					GlobalVars.internet_ssid.length() <= 0 ) {
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}
				mDlg = new Dialog(context);
				showEventDialog("",
						getString(R.string.str_ssidnotset),
						getString(R.string.str_setting),
						getString(R.string.str_cancel),
						20, 21, wifiHandler, mDlg);
				return;
			} else if (!currentWifiInfo.getSSID().equals("" + GlobalVars.internet_ssid)) {
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}
				mDlg = new Dialog(this);
				showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE),
						getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Workplace" + "\n" + GlobalVars.internet_ssid + "\n", mDlg, false);
				ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.internet_ssid, 60);
				return;
			}
		}


		Log.e("TimeCheck", " PACS_TEST ");
		// Any earlier dialog is dismissed first so only one is shown at a time.
		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}
		mDlg = new Dialog(context);
		if (mode == 0) {
			showProgressDialog("", getString(R.string.str_pacs_test), mDlg, false);
		} else {
			showProgressDialog("", getString(R.string.str_mws_test), mDlg, false);
		}

		// The server test runs off the UI thread. Codes 50/52 report PACS/MWS success and 51/53
		// report failure.
		Thread DicomTest = new Thread() {
			public void run() {
				super.run();
				if (GlobalVars.jni.DicomServerTest(mode)) {
					if (mode == 0) {
						// PACS test succeeded.
						wifiHandler.sendEmptyMessage(50);
					} else {
						// MWS test succeeded.
						wifiHandler.sendEmptyMessage(52);
					}
				} else {
					if (mode == 0) {
						// PACS test failed.
						wifiHandler.sendEmptyMessage(51);
					} else {
						// MWS test failed.
						wifiHandler.sendEmptyMessage(53);
					}
				}
			}
		};
		DicomTest.start();
	}

	/**
	 * Resizes the ListView so that all of its items are visible.
	 */
	public void setListViewHeightBasedOnChildren(final ListView listView) {
		// Posted so it runs after layout; before that getWidth() is 0 and rows would be measured
		// against no width.
		listView.post(new Runnable() {
			@Override
			public void run() {
				// The adapter must be a SpinPresetListADT, or this cast throws.
				SpinPresetListADT listAdapter = (SpinPresetListADT) listView.getAdapter();

				// Starts at 100 rather than 0, so the list gets fixed extra room on top of its
				// rows.
				int totalHeight = 100;

				// Rows wrap to at most the list's width, while their height is measured unbounded
				// to get each row's natural height.
				int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
				for (int size = 0; size < listAdapter.getCount(); size++) {
					View listItem = listAdapter.getView(size, null, listView);
					listItem.measure(width, View.MeasureSpec.UNSPECIFIED);

					totalHeight += listItem.getMeasuredHeight();
				}// end for

				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// One divider is counted per row plus one. For example, 3 rows of 50 px with 2 px
				// dividers give 100 + 150 + 2 * 4 = 258 px.
				params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() + 1));
				listView.setLayoutParams(params);
				listView.requestLayout();
			}
		});
	}

	Handler FwUpHandler;

	FTPClient fclient;
	Context context;

	/**
	 * FwUpHandler and fclient must be set before the transfer starts, because only the listed FTP
	 * and IO exceptions are caught here.
	 */
	public class MyTransferListener implements FTPDataTransferListener {

		public void started() {
			/* Success. Don't need to UI change. */
			Log.e("TimeCheck", "FTP SEND START");
		}

		public void transferred(int length) {

			Log.e("TimeCheck", "FTP SENING..." + length);
		}

		public void completed() {
			Log.e("TimeCheck", "FTP COMPLETE");
			try {
				String uploadname = "/tmp/" + fwName;
				Message SocketMessage = new Message();
				SocketMessage.what = 1;
				SocketMessage.obj = uploadname.getBytes();
				// The upload path goes to FwUpHandler before the disconnect, so a failed
				// disconnect still lets the update go on.
				FwUpHandler.sendMessage(SocketMessage);

				fclient.disconnect(true);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			} catch (FTPException e) {
				e.printStackTrace();
			}

			/* Success of Firmware update. */
		}

		public void aborted() {
			Log.e("TimeCheck", "FTP ABORTED");
			String mrg = getString(R.string.DLG_MSG_FWUPDATE_ERR_ABORT);
			try {
				Message SocketMessage = new Message();
				// Aborted and failed transfers both report what = 44 and differ only in the
				// message text.
				SocketMessage.what = 44;
				SocketMessage.obj = mrg;
				FwUpHandler.sendMessage(SocketMessage);

				fclient.disconnect(true);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			} catch (FTPException e) {
				e.printStackTrace();
			}
			// Firmware update of abnormal case.
		}

		public void failed() {
			Log.e("TimeCheck", "FTP FAILED");
			String mrg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP_FAIL);
			try {
				Message SocketMessage = new Message();
				SocketMessage.what = 44;
				SocketMessage.obj = mrg;
				FwUpHandler.sendMessage(SocketMessage);
				fclient.disconnect(true);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			} catch (FTPException e) {
				e.printStackTrace();
			}
			// Firmware update of abnormal case.
		}

	}

	@SuppressLint("HandlerLeak")
	Handler wifiHandler;

}
