/*
 * Runs the app's entry screen: it checks a password before showing the logged-in controls, loads
 * colour maps, threshold data, fetal tables, presets and settings from assets and preferences into
 * GlobalVars, and moves any legacy database records into the native store. A scan start pings the
 * control server on a worker thread; hHandler then opens a ControlSocket with a two-second
 * timeout, waits for the ready message, checks the probe firmware and launches TestActivity.
 * Accepting a firmware offer chains fwCopy, ftpUpload and MyTransferListener through FwUpHandler.
 * All dialogs share the single GlobalVars.mDlg slot, which each step dismisses before creating the
 * next one.
 */
package com.obbebex.android.hermione.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.ClinicianInformation;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.HermioneDAO;
import com.obbebex.android.hermione.dao.LegacyPatientInformation;
import com.obbebex.android.hermione.dao.LegacySnapshotInformation;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.dao.WorkItem;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.ControlSocket;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.JMediaScanner;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.jnimodule.ImageDecoder;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both packet listener interfaces so it can be passed to ControlSocket as its listener,
 * but only exceptionWhileSendingCommand does anything here. Every frame, record and image callback
 * is left empty, and frameAveDataRecieved returns null.
 */
public class LoginActivity extends BaseActivity implements ControlPacketListener, DataPacketListener {
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String regid;
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Holds the RUNMODE extra read from an ACTION_VIEW launch intent in onCreate, and stays 0
	 * otherwise. A value of 1 posts an automatic scan start 500 ms after onCreate, and makes the
	 * ready path forward fromIntent to TestActivity with request code 4321.
	 */
	int isOtherApp = 0;
	/**
	 * Stays false until the probe firmware version has been accepted in message 28. Once it is
	 * true, later ready messages skip the version check and go straight to launching the scan
	 * screen. Declining the update in case 111 leaves it false, so the next connection asks again.
	 */
	boolean isFwChecked = false;

	Context ctx;
	EditText edt_id;

	RelativeLayout ly_loggedin;
	RelativeLayout ly_login;
	InputMethodManager mImm;
	/**
	 * The ACTION_VIEW intent that started this screen. It is reused, retargeted to TestActivity,
	 * so that its extras reach the scan screen when isOtherApp is 1.
	 */
	Intent fromIntent;
	/**
	 * Result intent received from TestActivity under request code 4321. It is handed back to this
	 * activity's caller through setResult in onActivityResult and again in onDestroy.
	 */
	Intent resultData;
	ConnectivityManager conMgr;

	TextView txt_findpasswd;
	TextView txt_usage;
	TextView txt_other;
	TextView txt_freespace;

	LinearLayout view_usage;
	RelativeLayout ly_usage_view;
	UsageView useView;

	String TAG = "TimeCheck";
	/**
	 * Set to true by every connection outcome (ready, lost, unreachable or already connected), and
	 * cleared by message 0 just before WaitConnect arms its timer. If the timer sees false after
	 * two seconds, it reports the device as unreachable.
	 */
	boolean isReturned = false;
	boolean isConnected = false;
	/**
	 * Marks a pending scan start. The ready branch of message 28 launches TestActivity only while
	 * this flag or isStartfromPatient is true, then clears both flags. onResume and the failure
	 * paths reset it to false.
	 */
	boolean isStart = false;
	/**
	 * Set when a start request comes back from PatientInfoActivity or WorkListActivity with
	 * request 11. It makes the ready path launch TestActivity with request 5321 and the
	 * isStartfromPatient extra.
	 */
	boolean isStartfromPatient = false;

	/**
	 * Permissions requested together through requestPermissions on API 23 and above whenever any
	 * one of them is not granted. canAccessExternalSd checks them in this order.
	 */
	public final String[] EXTERNAL_PERMS = { Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_LOGS,
			Manifest.permission.INTERNET, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.GET_ACCOUNTS, Manifest.permission.RESTART_PACKAGES, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK };

	/**
	 * Request code passed with the EXTERNAL_PERMS batch. No result callback in this class matches
	 * it.
	 */
	public final int EXTERNAL_REQUEST = 138;

	String sPath = null;
	int psize = 0;
	int reconCnt = 0;
	Dialog dlg;

	ImageButton btn_setting;

	ProgressDialog ppDlg;

	ImageButton btn_client;
	ImageButton btn_pinfo;
	ImageButton btn_newpinfo;
	ImageButton btn_start;

	Button btn_login;

	/**
	 * FTP client for the firmware upload. ftpUpload replaces it on each call, and it is
	 * disconnected from the transfer callbacks or from the decline, success and failure handler
	 * cases.
	 */
	FTPClient fclient;

	List<PatientInfoV6> patients;
	List<SnapshotInfoV6> snapshots;
	List<ClinicianInformation> mClinicianList;

	/**
	 * Adapters for the worklist and send-list dialogs. They are rebuilt from
	 * GlobalVars.arrWorkItem or GlobalVars.sendWorkItem each time a dialog is shown.
	 */
	WorkListADT workListADT;
	SendListADT sendListADT;

	/***************************** WORKLIST **************************************/

	Handler worklisthandler = new Handler() {
		// Drives the worklist flow by message code. 6 validates DICOM and Wi-Fi settings and then
		// downloads; 7 and 2 show the list; 0 assigns the tapped item and starts a scan; 10
		// refreshes quietly; 3 reports that the server cannot be reached; 5 shows the send list.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// Message 0 carries the tapped row index in arg1. The work item becomes the current
			// patient, reusing a stored patient with the same ID or creating one from the item,
			// and gets a new study whose DICOM file is copied under that patient's folder.
			case 0:
			{
				WorkItem wi = (WorkItem) workListADT.getItem((msg.arg1));

				patients = GlobalVars.jni.getAllPatients();

				GlobalVars.currWorkItem = wi;

				boolean isExist = false;

				// Linear search by PatientID. The first stored patient with a matching ID wins, so
				// duplicate IDs in the store resolve to the earliest in list order.
				for (int i = 0; i < patients.size(); i++) {
					if (patients.get(i).getPatientID().equals(wi.PatientID)) {
						GlobalVars.patientInfo = patients.get(i);
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					PatientInfoV6 pi = new PatientInfoV6();
					pi.PatientID = wi.PatientID;
					pi.PatientName = wi.PatientName;
					pi.BirthDate = wi.BirthDate;
					pi.Sex = wi.Sex;
					pi.Note = wi.Comments;

					// Mode 0 is used for every new record in this class. Mode 1 appears only in
					// the orphan-folder repair in onCreate.
					GlobalVars.jni.UpsertPatientInfo(0, pi);
					GlobalVars.patientInfo = pi;
				}

				StudyInfoV6 si = new StudyInfoV6();

				si.StudyInstanceUID = wi.StudyInstanceUID;

				File srcFile = new File(wi.StudyDcmPath);

				String targetFileName = srcFile.getName();

				// Copies the worklist DICOM file to DicomDirPath/PatientID/StudyInstanceUID/ under
				// its own name and keeps the returned path. For example, patient P01 with UID
				// 1.2.3 lands in DicomDirPath + "P01/1.2.3". Because GlobalVars.patientInfo was
				// set just above, an existing patient's stored ID names the folder.
				String targetPath = Utils.CopyFile(srcFile,
						GlobalVars.DicomDirPath + GlobalVars.patientInfo.PatientID + "/" + wi.StudyInstanceUID, targetFileName, true);
				Log.e("TimeCheck", "WorkList Assigned. :" + targetPath);
				si.StudyDcmPath = targetPath;
				si.LastInstanceUID = 1;
				si.PatientID = wi.PatientID;
				si.StudyDate = wi.StartDate;
				si.StudyTime = wi.StartTime;
				si.StudyName = wi.Description;

				wi.isAssigned = "true";

				GlobalVars.jni.UpsertStudyInfo(0, si);
				// The study is stored before the work item is removed by its StudyInstanceUID. As
				// a result, an assigned item disappears from later worklist fetches while its
				// study remains.
				GlobalVars.jni.DeleteWorkItemByAssign(wi.StudyInstanceUID);

				GlobalVars.studyInfo = si;

				if (worklistdlg != null) {
					worklistdlg.dismiss();
					worklistdlg = null;
				}

				// Starts the device connection with the patient and study already placed in
				// GlobalVars. Because they are non-null, the ready path will not create an
				// anonymous patient.
				StartScan(true);

			}
				break;

			// Closes the activity-level dlg. The worklist dialog itself is closed separately,
			// through worklistdlg, in case 0.
			case 1:
				dlg.dismiss();
				break;

			case 2:
				workListADT = new WorkListADT(ctx, R.layout.worklist_row, GlobalVars.arrWorkItem, null);
				showWorkListDialog(("WorkList"), getString(R.string.btn_cancel), 0, 6, 1, worklisthandler, workListADT);
				break;

			case 3:
				if (GlobalVars.mDlg != null)
					GlobalVars.mDlg.dismiss();
				GlobalVars.mDlg = new Dialog(ctx);
				showSimpleMessage(("Error"), ("Cannot Connect to Server \n Please check network and server status."), GlobalVars.mDlg);
				break;

			case 4:
				// Only acts when the background reachability chain left isPACSReachable false: it
				// forwards to message 3 to show the connection error. A reachable server makes
				// this case a no-op.
				if (GlobalVars.isPACSReachable == false) {
					worklisthandler.sendEmptyMessage(3);
					return;
				}

				break;

			case 5:
				sendListADT = new SendListADT(ctx, R.layout.sendlist_row, GlobalVars.sendWorkItem, null);
				showWorkListDialog("SendList", getString(R.string.btn_cancel), 0, 4, 1, worklisthandler, sendListADT);
				break;

			// Refreshes GlobalVars.arrWorkItem in mode 0 and then shows the list through message
			// 2.
			case 10:
				getWorkListThread(0, 2);

				break;
			// Downloading needs the worklist server AE title, its IP and the app AE title to be
			// non-empty. If any is blank, a dialog offers buttons whose codes 22 and 21 on
			// wifiHandler open the DICOM settings screen or simply close the dialog.
			case 6:
				if (GlobalVars.appSettings.MWS_AET.length() == 0 || GlobalVars.appSettings.MWS_IP.length() == 0 || GlobalVars.appSettings.APP_AET.length() == 0) {

					if (GlobalVars.mDlg != null) {
						GlobalVars.mDlg.dismiss();
						GlobalVars.mDlg = null;
					}

					GlobalVars.mDlg = new Dialog(ctx);
					showEventDialog("", getString(R.string.str_mwsnotset), getString(R.string.str_setting), getString(R.string.str_cancel), 22, 21, wifiHandler,
							GlobalVars.mDlg);
					return;
				}
				// With automatic Wi-Fi, a blank, null or literal "null" workplace SSID sends the
				// user to the Wi-Fi settings through code 20. A different current SSID starts a
				// connection tagged 2, and wifiHandler turns that into message 6 again, so this
				// check repeats on the new network.
				if (GlobalVars.useAutoWifi) {
					GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE); // "wifi"
					WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();

					if (GlobalVars.internet_ssid == null || GlobalVars.internet_ssid.equals("null") || GlobalVars.internet_ssid.length() <= 0) {
						if (GlobalVars.mDlg != null) {
							GlobalVars.mDlg.dismiss();
							GlobalVars.mDlg = null;
						}

						GlobalVars.mDlg = new Dialog(ctx);
						showEventDialog("", getString(R.string.str_ssidnotset), getString(R.string.str_setting), getString(R.string.str_cancel), 20, 21, wifiHandler,
								GlobalVars.mDlg);
						return;
					}

					if (!(wifiInfo.getSSID().equals("" + GlobalVars.internet_ssid))) {
						if (GlobalVars.mDlg != null) {
							GlobalVars.mDlg.dismiss();
							GlobalVars.mDlg = null;
						}
						GlobalVars.mDlg = new Dialog(getApplicationContext());
						showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Workplace\n"
								+ GlobalVars.internet_ssid + "\n", GlobalVars.mDlg, false);
						ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.internet_ssid, 2);
						return;
					}
				}
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}

				GlobalVars.mDlg = new Dialog(getApplicationContext());
				showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), "\n" + "Worklist downloading..\n", GlobalVars.mDlg, false);
				// Mode 1 fetches the worklist, and when that thread finishes it posts message 7,
				// which closes this progress dialog and shows the list.
				getWorkListThread(1, 7);

				break;
			case 7:
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}

				workListADT = new WorkListADT(ctx, R.layout.worklist_row, GlobalVars.arrWorkItem, null);
				showWorkListDialog(("WorkList"), getString(R.string.btn_cancel), 0, 6, 1, worklisthandler, workListADT);
				break;
			}
		}
	};

	/**
	 * Published as GlobalVars.workListHandler at the end of onCreate, so code outside this
	 * activity can post 110 to start a scan with the current patient and study.
	 */
	public Handler worklistActivityHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 110:
				StartScan(true);
				break;

			}
		}
	};

	Handler scanhandler = new Handler();
	/**
	 * The reachability thread started by StartScan or onActivityResult. Any older one is
	 * interrupted before a new one is created, and the ready, lost and unreachable cases interrupt
	 * and drop it.
	 */
	Thread th;

	/**
	 * Connection and firmware state machine. 0 opens a control socket; 28 handles ready; 1 handles
	 * a lost link; 3 handles unreachable; 46 handles an existing connection; 110 and 111 answer
	 * the firmware offer; 40 and 41 answer password recovery; 51 opens a snapshot; 8100
	 * auto-starts; 8000 ends migration.
	 */
	@SuppressLint("HandlerLeak")
	Handler hHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Ready message, logged as SERVER_READY. It marks the socket as connected and
			// answered, so the pending WaitConnect timeout is ignored.
			case 28:
				Log.e(TAG, "DEFINE.SERVER_READY ");

				isReturned = true;
				isConnected = true;

				// The ready message is handled only while a progress dialog is up or after the
				// firmware was accepted. In any other state it sets the two flags above and does
				// nothing else.
				if (GlobalVars.mDlg != null || isFwChecked) {
					if (GlobalVars.mDlg != null)
						GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
					if (th != null) {
						th.interrupt();
						th = null;
					}
					GlobalVars.isReady = true;
					// Second pass after the firmware check. Without a live control socket and scan
					// thread, it shows the not-ready dialog; without a pending start request, it
					// returns quietly.
					if (isFwChecked) {
						if (GlobalVars.controlSocket == null || GlobalVars.scanThread == null) {

							GlobalVars.mDlg = new Dialog(ctx);
							showDialog(getString(R.string.DLG_TITLE_NOTREADY), getString(R.string.DLG_MSG_NOTREADY), GlobalVars.mDlg);

							return;
						}

						// Before launching the scan screen, the firmware-version request packet is
						// sent again on the existing socket.
						if (isStart || isStartfromPatient) {

							Packet pac = new Packet();
							pac.WriteReadFw();
							byte[] d = pac.toByte();

							GlobalVars.controlSocket.SendData(d);

							// A start without a selected patient creates an anonymous one. Its ID
							// is the current time formatted yyyyMMddHHmmss, always 14 digits; for
							// example, the time 09:05:07 supplies the final digits 090507. It is
							// stored and selected with no study.
							if (GlobalVars.patientInfo == null) {
								PatientInfoV6 patientInfo = new PatientInfoV6();
								patientInfo.setPatientName("" + getResources().getString(R.string.str_noname));

								Date dNow = new Date();
								SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");

								patientInfo.setPatientID("" + ft.format(dNow));

								patientInfo.setGender("");
								patientInfo.setProfileFilesPath("");

								patientInfo.BirthDate = "";
								patientInfo.setRegDate(System.currentTimeMillis());
								patientInfo.setNotes("");

								GlobalVars.jni.UpsertPatientInfo(0, patientInfo);

								GlobalVars.patientInfo = patientInfo;

								patients = GlobalVars.jni.getAllPatients();

								GlobalVars.studyInfo = null;
							}

							Intent intent = new Intent(LoginActivity.this, TestActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

							// Chooses the launch route. A start from the patient screen uses
							// request 5321, which returns to PatientInfoActivity. A start from
							// another app forwards the original intent with 4321, so its result is
							// relayed back. Otherwise TestActivity starts with no result expected.
							if (isStartfromPatient) {
								intent.putExtra("isStartfromPatient", isStartfromPatient);

								LoginActivity.this.startActivityForResult(intent, 5321);

							} else if (isOtherApp == 1) {
								fromIntent.setClass(LoginActivity.this, TestActivity.class);
								Log.e("AppFlow", " StartAct4321");
								LoginActivity.this.startActivityForResult(fromIntent, 4321);

							} else {
								LoginActivity.this.startActivity(intent);
							}
							// Clears both start flags so that a later ready message, such as one
							// after reconnecting, does not launch the scan screen a second time.
							isStartfromPatient = false;
							isStart = false;
							return;
						}
						return;
					}
					// First pass. It asks the probe for its firmware version and waits 500 ms on
					// this thread before reading GlobalVars.fw_version.
					Packet pac = new Packet();
					pac.WriteReadFw();
					byte[] d = pac.toByte();

					GlobalVars.controlSocket.SendData(d);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Log.d(TAG, "fw_version:[" + GlobalVars.fw_version + "]");
					// Removes every "M" and "." to get a number for the log. For example,
					// "M1.00.11" becomes "10011" and then 10011. Any other non-digit left in the
					// string would make parseInt throw.
					String fw_int_string = GlobalVars.fw_version.replace(new String("M"), "").replace(new String("."), "");
					Log.d(TAG, "fw:" + fw_int_string);
					Log.d(TAG, "fw_version:[" + GlobalVars.fw_version + "]");

					int fw = Integer.parseInt(fw_int_string);

					Log.d(TAG, "fw_int:" + fw);

					// Offer the bundled firmware when the probe runs another version
					if (!GlobalVars.fw_version.equals("M1.00.11") && GlobalVars.probetype != 2 && !GlobalVars.isPWMEnable) {
						if (GlobalVars.mDlg != null) {
							GlobalVars.mDlg.dismiss();
							GlobalVars.mDlg = null;
						}
						GlobalVars.mDlg = new Dialog(ctx);
						Log.d(TAG, "NEED FW UPDATE");
						// Confirm posts 110, which starts the update. Cancel posts 111, which
						// closes the socket without setting isFwChecked.
						showEventDialog(getString(R.string.DLG_TITLE_FWUPDATE),
								String.format(getString(R.string.str_msg_fwupgrade), GlobalVars.fw_version, "M1.00.11"), getString(R.string.btn_confirm),
								getString(R.string.btn_cancel), 110, 111, hHandler, GlobalVars.mDlg, false);
					} else {
						if (GlobalVars.mDlg != null) {
							GlobalVars.mDlg.dismiss();
							GlobalVars.mDlg = null;
						}
						GlobalVars.mDlg = new Dialog(ctx);
						// When the version already matches, or the update does not apply to this
						// probe type or PWM mode, the check is marked done and 28 is posted again
						// to take the launch branch.
						isFwChecked = true;
						hHandler.sendEmptyMessage(28);
					}

				}
				break;

			// Message 0 replaces any existing control socket. isReturned is cleared before
			// WaitConnect arms its timer, so a leftover true from an earlier attempt cannot hide a
			// silent connection.
			case 0:
				if (GlobalVars.controlSocket != null) {
					GlobalVars.controlSocket.setClose(false);
					GlobalVars.controlSocket.interrupt();
					GlobalVars.controlSocket = null;
				}
				isReturned = false;
				WaitConnect();
				// The new socket gets this activity as both packet listeners and hHandler for
				// status messages, which is how 28, 1, 3 and 46 arrive here.
				GlobalVars.controlSocket = new ControlSocket(mSettings, LoginActivity.this, LoginActivity.this, hHandler, null, ctx);
				GlobalVars.controlSocket.start();
				break;
			// Message 1 reports a lost link. It drops the socket and the ready flag, and converts
			// to the unreachable dialog only when a progress dialog shows that a connection
			// attempt was in progress.
			case 1:
				isReturned = true;

				Log.e("TimeCheck", "scanThread Null  : CONTROL_H_RECONNECT");
				isConnected = false;
				GlobalVars.isReady = false;

				try {
					if (GlobalVars.controlSocket != null) {
						GlobalVars.controlSocket.setClose(false);
						GlobalVars.controlSocket.interrupt();

					}
					GlobalVars.controlSocket = null;
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (GlobalVars.mDlg != null) {
					isStart = false;
					GlobalVars.mDlg.dismiss();
					if (th != null) {
						th.interrupt();
						th = null;

						System.gc();
					}
					hHandler.sendEmptyMessage(3);
				}

				break;
			// Message 3 is the single failure sink for ping failure, the two-second timeout, Wi-Fi
			// failure and a lost link. It clears all connection state and stops the reachability
			// thread. Whatever state the old dialog was in, each branch below ends with the same
			// not-ready dialog in a new mDlg.
			case 3:
				isReturned = true;
				Log.e(TAG, "DEFINE.UNREACHABLE ");
				GlobalVars.isReady = false;
				isStart = false;
				Log.e("TimeCheck", "scanThread Null  outter");
				isConnected = false;

				if (GlobalVars.controlSocket != null) {
					GlobalVars.controlSocket.setClose(false);
					GlobalVars.controlSocket.interrupt();
				}
				GlobalVars.controlSocket = null;
				System.gc();

				if (th != null) {
					th.interrupt();
					th = null;
				}

				if (GlobalVars.mDlg != null) {
					if (GlobalVars.mDlg.isShowing()) {
						GlobalVars.mDlg.dismiss();
						GlobalVars.mDlg = null;
						GlobalVars.mDlg = new Dialog(ctx);
						showDialog(getString(R.string.DLG_TITLE_NOTREADY), getString(R.string.DLG_MSG_NOTREADY), GlobalVars.mDlg);
					} else {
						GlobalVars.mDlg = new Dialog(ctx);
						showDialog(getString(R.string.DLG_TITLE_NOTREADY), getString(R.string.DLG_MSG_NOTREADY), GlobalVars.mDlg);
					}
				} else {
					GlobalVars.mDlg = new Dialog(ctx);
					showDialog(getString(R.string.DLG_TITLE_NOTREADY), getString(R.string.DLG_MSG_NOTREADY), GlobalVars.mDlg);
				}

				break;
			// Auto-start posted 500 ms after onCreate when another app launched with RUNMODE 1. It
			// starts a scan with no patient preselected.
			case 8100:
				StartScan();
				break;
			case 40:
				if (GlobalVars.mDlg != null)
					GlobalVars.mDlg.dismiss();
				showChangePasswd();
				break;
			case 41:
				if (GlobalVars.mDlg != null)
					GlobalVars.mDlg.dismiss();
				GlobalVars.mDlg = new Dialog(ctx);
				showSimpleMessage(getString(R.string.DLG_TITLE_FINDPW), getString(R.string.DLG_TITLE_FINDPW_FAIL), GlobalVars.mDlg);
				break;
			// The device reported an existing connection. The attempt is abandoned and the socket
			// closed after the error dialog is shown.
			case 46:
				isReturned = true;
				GlobalVars.isReady = false;
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				GlobalVars.mDlg = new Dialog(ctx);

				showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), getString(R.string.DLG_MSG_CONN_ALREADY), GlobalVars.mDlg);

				if (GlobalVars.controlSocket != null) {
					GlobalVars.controlSocket.setClose(false);
					GlobalVars.controlSocket.interrupt();
				}
				GlobalVars.controlSocket = null;

				break;
			// Opens the snapshot carried in msg.obj. Type 2 goes to SnapshotActivity and any other
			// type to RecordPlayerActivity, with its path and name as extras.
			case 51:
				if (GlobalVars.mDlg != null)
					GlobalVars.mDlg.dismiss();
				SnapshotInfoV6 si = (SnapshotInfoV6) msg.obj;

				Intent intent = new Intent(LoginActivity.this, RecordPlayerActivity.class);
				if (si.getSnapType() == 2) {
					intent = new Intent(LoginActivity.this, SnapshotActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("path", "" + si.getPath());
				intent.putExtra("name", "" + si.SnapshotName);
				LoginActivity.this.startActivity(intent);
				break;
			// Firmware update accepted. A progress dialog is shown and its handler is stored in
			// DialogHandler, which FwUpHandler later uses for progress text. That is why this step
			// must run before fwCopy and the upload can report anything.
			case 110:
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				GlobalVars.mDlg = new Dialog(ctx);

				PmsgDialog progressDialog = LoginActivity.this.new PmsgDialog(ctx, getString(R.string.DLG_PROGRESS_TITLE),
						getString(R.string.DLG_MSG_FWUPDATE_ING), GlobalVars.mDlg, false);
				DialogHandler = progressDialog.getHandler();
				Message sendmsg = new Message();
				sendmsg.what = 0;
				sendmsg.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);
				DialogHandler.sendMessage(sendmsg);
				// The asset copy runs off the main thread. Its result comes back as FwUpHandler
				// message 0 on success or 44 on any error.
				new Thread() {
					public void run() {
						fwCopy();
					}
				}.start();

				break;
			// Firmware update declined. The control socket is closed with a 50 ms pause before the
			// interrupt, both socket globals are cleared, and any FTP session is closed on a
			// worker thread, because disconnect waits on the network.
			case 111:
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				GlobalVars.mDlg = new Dialog(ctx);
				try {
					GlobalVars.controlSocket.setClose(true);
					Thread.sleep(50);
					GlobalVars.controlSocket.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GlobalVars.controlSocket = null;
				GlobalVars.scanThread = null;
				new Thread() {
					public void run() {
						super.run();
						if (fclient != null && fclient.isConnected()) {
							try {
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
						}
					}
				}.start();
				break;

			// Posted when MigrationDB finishes. It closes the migration progress dialog.
			case 8000:
				if (GlobalVars.mDlg != null)
					GlobalVars.mDlg.dismiss();

				break;
			}

		}
	};

	/**
	 * Entry point for the RUNMODE auto-start through message 8100.
	 */
	public void StartScan() {
		StartScan(false);
	}

	/**
	 * The boolean argument is not read. With automatic Wi-Fi, the device SSID must be set and
	 * current, or a connection tagged 1 is started and wifiHandler calls this method again once it
	 * succeeds. Only then is the start marked pending and the control server pinged off the main
	 * thread.
	 */
	public void StartScan(boolean isStartfromPatient) {
		Log.e("StartScan", "device_ssid:" + GlobalVars.device_ssid);
		if (GlobalVars.useAutoWifi) {
			GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE); // "wifi"
			WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();
			Log.e("StartScan", "device_ssid:" + GlobalVars.device_ssid);
			Log.e("StartScan", "wifiInfo.getSSID:" + wifiInfo.getSSID());
			if (GlobalVars.device_ssid == null || GlobalVars.device_ssid.equals("null") || GlobalVars.device_ssid.length() <= 0) {
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}

				GlobalVars.mDlg = new Dialog(ctx);
				showEventDialog("", getString(R.string.str_devicenotset), getString(R.string.str_setting), getString(R.string.str_cancel), 20, 21, wifiHandler,
						GlobalVars.mDlg);
				return;
			}

			// The connected SSID is compared as a plain string with the stored device SSID. Any
			// difference, including formatting, triggers a reconnect instead of a scan.
			if (!(wifiInfo.getSSID().equals("" + GlobalVars.device_ssid))) {
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				GlobalVars.mDlg = new Dialog(getApplicationContext());
				showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Device\n"
						+ GlobalVars.device_ssid + "\n", GlobalVars.mDlg, false);
				ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.device_ssid, 1);
				return;
			}
		}
		isStart = true;
		if (GlobalVars.mDlg != null) {
			GlobalVars.mDlg.dismiss();
			GlobalVars.mDlg = null;
		}
		GlobalVars.mDlg = new Dialog(getApplicationContext());
		showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), "\n" + getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + "\n", GlobalVars.mDlg, false);
		// Only one reachability thread is kept. The previous one is interrupted before a new one
		// is created.
		if (th != null) {
			th.interrupt();
			th = null;
		}

		th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failing name lookup throws into the catch below, which sends neither 0 nor
					// 3. The progress dialog then stays up until something else replaces it.
					InetAddress.getByName(mSettings.getmControlServerIp());

					if (GlobalVars.Ping(mSettings.getmControlServerIp())) {
						Log.e("TimeCheck", " ia.isReachable(1000)==true");

						hHandler.sendEmptyMessage(0);

					} else {
						Log.e("TimeCheck", " ia.isReachable(1000)==false");
						hHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
	}

	public static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			Log.e("PacketRecv", "ERR  LOOKUP HOST");
			return -1;
		}
		byte[] addrBytes;
		int addr;
		addrBytes = inetAddress.getAddress();
		addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16) | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
		return addr;
	}

	/**
	 * Connection timeout. Two seconds after message 0 opens the socket, it posts 3 unless some
	 * status message has set isReturned in the meantime.
	 */
	public void WaitConnect() {
		new Thread() {
			public void run() {
				super.run();
				try {
					Thread.sleep(2000);
					if (isReturned == false) {
						Log.e(TAG, "WaitConnect() FAIL");
						hHandler.sendEmptyMessage(3);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalVars.am.addActivity(this);
		ctx = this;
		GlobalVars.graymap = new int[256];
		GlobalVars.AUTHORITY = ctx.getPackageName();
		Log.e("AppFlow", "LoginAct OnCreate" + "  " + ctx.getPackageName());

		Log.e(TAG, "onCreate:" + GlobalVars.devType);

		// The same DEVICE_SETTING preferences also supply AutoLogoutIdx, EnableBWF, thermalidx,
		// isAllowEmail, ArrPreset and the isAutoLogout flag used in onResume and onDestroy.
		SharedPreferences logoutPref = getSharedPreferences("DEVICE_SETTING", 0);
		GlobalVars.timeoutIdx = logoutPref.getInt("AutoLogoutIdx", GlobalVars.timeoutIdx);

		getSharedPreferences("FIRST_SETTING", 0);

		requestForPermission();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			// Trusted SSIDs are stored as a JSON array of objects, each with an "ssid" field. A
			// missing preference yields an empty string, which JSONArray rejects; the catch then
			// leaves the trusted list unchanged.
			SharedPreferences trustSsidPref = getSharedPreferences("TrustSSID", 0);

			JSONArray jsonArray = new JSONArray(trustSsidPref.getString("TrustSSID", ""));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				GlobalVars.trustedWifi.add(item.getString("ssid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Copies each shader, DICOM sample and OpenCL kernel from the assets into the private
		// execdir folder, overwriting earlier copies on every start.
		copyFile("fshader.fs");
		copyFile("fshader2.fs");
		copyFile("fshader2_5x5_2.fs");
		copyFile("vshader.vs");
		copyFile("vshader2.vs");

		copyFile("fshader_Black.fs");
		copyFile("fshader_White.fs");
		copyFile("vshader_BnH.vs");

		copyFile("fshader_AniP1.fs");
		copyFile("fshader_AniP2.fs");
		copyFile("fshader_AniP3.fs");
		copyFile("vshader_AniP1.vs");

		copyFile("fshader_Bilateral.fs");
		copyFile("fshader_unsharp.fs");
		copyFile("vshader_sobel.vs");

		copyFile("22.dcm");
		copyFile("CLConversion.cl");
		copyFile("nlmeans.cl");

		// Holds 256 RGBA entries, four ints per colour.
		GlobalVars.rgba = new int[1024];

		// The velocity map is read as text, joined into one line and split on commas. Each token
		// loses its spaces and its first two characters, then is parsed as hex. For example, a
		// token "0x00FF8040" gives 0xFF8040, stored as 0x40, 0x80, 0xFF and alpha 255. Only
		// IOException is caught here.
		try {
			InputStream inputStream = getAssets().open("VelocityMap.bin");
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String str;
			String buf = "";
			while ((str = in.readLine()) != null) {
				buf = buf + str;
			}
			String[] st = buf.split(",");
			for (int i = 0; i < st.length; i++) {

				st[i] = st[i].replaceAll(" ", "");
				st[i] = st[i].substring(2, st[i].length());
				int buf2 = (int) Long.parseLong(st[i], 16);
				GlobalVars.rgba[4 * i] = (buf2 >> 0) & 0xFF;
				GlobalVars.rgba[4 * i + 1] = (buf2 >> 8) & 0xFF;
				GlobalVars.rgba[4 * i + 2] = (buf2 >> 16) & 0xFF;
				GlobalVars.rgba[4 * i + 3] = 255;

			}
			// Reversed copy of the colour map: entry i takes entry 255 - i, so entry 0 holds the
			// last colour.
			GlobalVars.rgbaInvert = GlobalVars.rgba.clone();
			for (int i = 0; i < 256; i++) {

				GlobalVars.rgbaInvert[4 * i] = GlobalVars.rgba[4 * (255 - i)];
				GlobalVars.rgbaInvert[4 * i + 1] = GlobalVars.rgba[4 * (255 - i) + 1];
				GlobalVars.rgbaInvert[4 * i + 2] = GlobalVars.rgba[4 * (255 - i) + 2];
				GlobalVars.rgbaInvert[4 * i + 3] = GlobalVars.rgba[4 * (255 - i) + 3];

			}
			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// An unchanged copy of the map as loaded, kept apart from rgba so that later edits to rgba
		// do not lose the original.
		GlobalVars.rgbaORG = GlobalVars.rgba.clone();

		// Reads the whole asset in one read call sized by available() and views it as
		// little-endian floats. For example, 16 bytes give 4 values.
		try {
			InputStream inputStream = getAssets().open("Threshold2_Data.bin");

			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			ByteBuffer x = ByteBuffer.wrap(buffer);
			x.order(ByteOrder.LITTLE_ENDIAN);

			GlobalVars.dumpdata = new float[buffer.length / 4];

			FloatBuffer y = x.asFloatBuffer();
			GlobalVars.dumpdata = new float[y.capacity()];

			y.get(GlobalVars.dumpdata);
			inputStream.close();

			// Clamps each value to 0 through 255. For example, 300.5 becomes 255 and -2 becomes 0.
			for (int i = 0; i < GlobalVars.dumpdata.length; i++) {
				if (GlobalVars.dumpdata[i] > 255.000000f) {
					GlobalVars.dumpdata[i] = 255.000000f;
				} else if (GlobalVars.dumpdata[i] < 0.0f) {
					GlobalVars.dumpdata[i] = 0.0f;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each measurement list is created empty and then filled from its CSV asset by
		// GlobalVars.readFetal.
		GlobalVars.arrAC = new ArrayList<>();
		GlobalVars.arrBPD = new ArrayList<>();
		GlobalVars.arrCRL = new ArrayList<>();
		GlobalVars.arrFL = new ArrayList<>();
		GlobalVars.arrHC = new ArrayList<>();
		GlobalVars.arrEFW = new ArrayList<>();

		GlobalVars.readFetal(GlobalVars.arrAC, "AC.csv", this);
		GlobalVars.readFetal(GlobalVars.arrBPD, "BPD.csv", this);
		GlobalVars.readFetal(GlobalVars.arrCRL, "CRL.csv", this);
		GlobalVars.readFetal(GlobalVars.arrFL, "FL.csv", this);
		GlobalVars.readFetal(GlobalVars.arrHC, "HC.csv", this);
		GlobalVars.readFetal(GlobalVars.arrEFW, "EFW.csv", this);

		// The app's private files folder with a trailing slash. The worklist handler builds
		// patient and study folders on this prefix.
		GlobalVars.DicomDirPath = getFilesDir().getAbsolutePath() + "/";

		// The reachability chain is joined with &&, so the first failing stage skips the rest. For
		// example, a failed PACS ping means neither DICOM server test nor the worklist server ping
		// runs. Message 4 of worklisthandler reads the resulting flag.
		new Thread() {
			public void run() {
				super.run();
				CheckNetwork();
				try {
					GlobalVars.isPACSReachable = GlobalVars.Ping(GlobalVars.appSettings.PACS_IP);
					GlobalVars.isPACSReachable = GlobalVars.isPACSReachable && (GlobalVars.jni.DicomServerTest(0));
					GlobalVars.isPACSReachable = GlobalVars.isPACSReachable && (GlobalVars.Ping(GlobalVars.appSettings.MWS_IP));
					GlobalVars.isPACSReachable = GlobalVars.isPACSReachable && (GlobalVars.jni.DicomServerTest(1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

		// Starts the session ID as two zero bytes.
		GlobalVars.SessionId = new byte[2];
		GlobalVars.SessionId[0] = 0;
		GlobalVars.SessionId[1] = 0;

		SharedPreferences presetPref = getSharedPreferences("Presetv5", 0);

		GlobalVars.curr_preset_app = presetPref.getInt("app", 0);
		GlobalVars.curr_preset_user = presetPref.getInt("user", 0);
		GlobalVars.probetype = presetPref.getInt("type", 0);
		presetPref.getString("PresetDatav5", null);

		SharedPreferences devicePref = getSharedPreferences("DEVICE_SETTING", 0);

		// Stored presets are a JSON array of UserPreset objects decoded with Gson. An empty or
		// missing string skips this block, and the default list below is built instead.
		String stemp = devicePref.getString("ArrPreset", "");

		if (stemp != null && stemp.length() > 0) {
			try {
				JSONArray arrPresetjson = new JSONArray(stemp);
				GlobalVars.arrPreset = new ArrayList<UserPreset>();

				for (int i = 0; i < arrPresetjson.length(); i++) {
					Gson gson = new Gson();
					UserPreset up = gson.fromJson((String) arrPresetjson.get(i).toString(), UserPreset.class);
					// An Id above 999 marks a user preset as type 1. Unmodified presets of any
					// other type whose PresetVersion is not 14 are reset to the defaults for their
					// list position.
					if (up.Id > 999)
						up.PresetType = 1;
					if (up.PresetVersion != 14 && up.modifyed == 0) {
						if (up.PresetType != 1)
							up.resetDefault(i, ctx);

					}
					GlobalVars.arrPreset.add(up);
				}

				// If the remembered preset ID is no longer in the list, the default for the
				// current probe type is used before its name is read.
				if (GlobalVars.findLastPresetID(GlobalVars.lastPreset) == false)
					GlobalVars.lastPreset = GlobalVars.getDefaultPresetId(GlobalVars.probetype);

				GlobalVars.lastPresetName = GlobalVars.getPresetObjByID(GlobalVars.lastPreset).getPresetName();
				GlobalVars.UpdatePreset(ctx);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// With no stored presets, or if the JSON could not be parsed before the list was created,
		// 13 default presets with indexes 0 through 12 are built for the current probe type.
		if (GlobalVars.arrPreset == null) {
			GlobalVars.arrPreset = new ArrayList<UserPreset>();

			GlobalVars.arrPreset.clear();

			for (int i = 0; i < 13; i++) {
				GlobalVars.arrPreset.add(new UserPreset(i, "ADD", GlobalVars.probetype, ctx, 0));
			}
		}

		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		GlobalVars.isReady = false;

		ctx = this;

		// devType becomes 0 only for extra-large screens, or for large screens above 320 dpi. For
		// example, a large 480 dpi screen gives 0, while a large 320 dpi screen or a normal screen
		// gives 1. Both branches use landscape and the same layout.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE
				&& ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE || GlobalVars.metrics.densityDpi <= 320)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setContentView(R.layout.activity_login);

			GlobalVars.devType = 1;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setContentView(R.layout.activity_login);
			GlobalVars.devType = 0;
		}

		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		GlobalVars.density = GlobalVars.metrics.density;
		GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;

		// The default scale is based on the shorter screen side, whichever orientation the device
		// reports.
		if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
			GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
		} else {
			GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
		}

		Button btn_dicom = (Button) findViewById(R.id.btn_dicom);

		if (btn_dicom != null) {
			if (GlobalVars.isDevmode)
				btn_dicom.setVisibility(View.GONE);
			else
				btn_dicom.setVisibility(View.GONE);
			btn_dicom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(LoginActivity.this, DicomActivity.class);

					LoginActivity.this.startActivity(intent);
				}
			});
		}

		// Runs the same four-stage reachability chain again on another thread. Whichever thread
		// finishes last sets isPACSReachable.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {

					GlobalVars.isPACSReachable = GlobalVars.Ping(GlobalVars.appSettings.PACS_IP);
					GlobalVars.isPACSReachable = GlobalVars.isPACSReachable && (GlobalVars.jni.DicomServerTest(0));
					GlobalVars.isPACSReachable = GlobalVars.isPACSReachable && (GlobalVars.Ping(GlobalVars.appSettings.MWS_IP));
					GlobalVars.isPACSReachable = GlobalVars.isPACSReachable && (GlobalVars.jni.DicomServerTest(1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
		// Opens WorkListActivity with request 11, so a returned result of 11 or 12 can start a
		// scan through onActivityResult.
		ImageButton btn_worklist = (ImageButton) findViewById(R.id.btn_worklist);

		if (btn_worklist != null) {
			if (GlobalVars.AppMode == 1)
				btn_worklist.setVisibility(View.VISIBLE);
			else if (GlobalVars.isDevmode) {
				btn_worklist.setVisibility(View.VISIBLE);
			} else {
				btn_worklist.setVisibility(View.VISIBLE);
			}

			btn_worklist.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this, WorkListActivity.class);
					LoginActivity.this.startActivityForResult(intent, 11);
				}
			});

		}

		Button btn_sendlist = (Button) findViewById(R.id.btn_sendlist);
		if (btn_sendlist != null) {
			btn_sendlist.setVisibility(View.GONE);

		}

		Log.e("TimeCheck", "devtype : " + GlobalVars.devType);

		SharedPreferences pref_boost = getSharedPreferences("DEVICE_SETTING", 0);
		// The stored value is read into the first byte of EnableBWF. A zero byte turns isBnh off,
		// and any other value turns it on.
		GlobalVars.EnableBWF[0] = (byte) (pref_boost.getInt("EnableBWF", (int) GlobalVars.EnableBWF[0]));

		if (GlobalVars.EnableBWF[0] == 0) {
			GlobalVars.isBnh = false;
		} else {
			GlobalVars.isBnh = true;
		}

		SharedPreferences thermal_pref = getSharedPreferences("DEVICE_SETTING", 0);
		GlobalVars.thermalidx = thermal_pref.getInt("thermalidx", 0);

		// Recording size falls back to DEFINE.DEFAULT_RECORD_FILE_SIZE, and both export flags
		// default to true.
		SharedPreferences recSizePref = getSharedPreferences("RecSize", 0);
		GlobalVars.recordSize = recSizePref.getLong("RecSize", DEFINE.DEFAULT_RECORD_FILE_SIZE);
		GlobalVars.exMp4 = recSizePref.getBoolean("exMp4", true);
		GlobalVars.exDicom = recSizePref.getBoolean("exDicom", true);
		Log.e("TimeCheck", "recordSize : " + GlobalVars.recordSize);

		SharedPreferences emailPref = getSharedPreferences("DEVICE_SETTING", 0);
		GlobalVars.isAllowEmail = emailPref.getBoolean("isAllowEmail", GlobalVars.isAllowEmail);

		SharedPreferences pref = getSharedPreferences("filterIndex", 0);
		GlobalVars.filteridx = pref.getInt("filterIndex", 1);
		GlobalVars.faveIdx = pref.getInt("favIndex", 1);
		Log.e("TimeCheck", "filterIndex : " + (GlobalVars.filteridx));
		Log.e("TimeCheck", "favIndex : " + (GlobalVars.faveIdx));
		GlobalVars.setFilterSetting(GlobalVars.filteridx);

		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// The decoder is static and is created only when no earlier instance exists. appSettings
		// is loaded from it only at creation, and DicomServerInit runs again below in either case.
		if (GlobalVars.jni == null) {
			Log.e("TimeCheck", "jni NULL");

			GlobalVars.jni = new ImageDecoder();
			GlobalVars.jni.DicomServerInit(null, getFilesDir().getAbsolutePath() + "/");

			GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
		}
		GlobalVars.jni.DicomServerInit(null, getFilesDir().getAbsolutePath() + "/");

		Log.e("TimeCheck", "getAllPatients");
		patients = GlobalVars.jni.getAllPatients();

		ly_login = (RelativeLayout) findViewById(R.id.ly_login);

		ly_loggedin = (RelativeLayout) findViewById(R.id.ly_loggedin);

		ly_loggedin.setVisibility(RelativeLayout.GONE);
		ly_login.setVisibility(RelativeLayout.VISIBLE);

		ly_usage_view = (RelativeLayout) findViewById(R.id.ly_usage_view);
		ly_usage_view.setVisibility(RelativeLayout.GONE);

		edt_id = (EditText) findViewById(R.id.edt_id);
		edt_pw = (EditText) findViewById(R.id.edt_pw);

		edt_id.setPrivateImeOptions("defaultInputmode=english;");
		edt_pw.setPrivateImeOptions("defaultInputmode=english;");

		btn_login = (Button) findViewById(R.id.btn_login);
		// Login compares the stored password key with one derived from the entered text. The ID
		// field is read but plays no part in the check.
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_id.getText().toString();
				String pw = edt_pw.getText().toString();

				// The entered password is accepted when its derived key matches the stored one
				try {
					// The key is derived with a fixed salt and hex-encoded before comparison with
					// appSettings.Encryped. If derivation throws, isLogin keeps whatever value it
					// had before.
					GlobalVars.isLogin = (GlobalVars.appSettings.Encryped).equals(GlobalVars.byteArrayToHexNoSP(GlobalVars.generateKey(pw.toCharArray(),
							(new String("SALT_PLACEHOLDER")).getBytes()).getEncoded()));
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.e("TimeCheck", "Login result: " + GlobalVars.isLogin);

				if (GlobalVars.isLogin) {

					// A successful login is written to the app log with the current time in
					// milliseconds.
					AppLog alog = new AppLog();
					alog.timestamp = System.currentTimeMillis();
					alog.log = getString(R.string.str_log_login);
					GlobalVars.jni.UpsertAppLog(alog);

					// Clears the password field, swaps in the logged-in layout, shows the settings
					// button and hides the soft keyboard.
					edt_pw.setText("");

					ly_login.setVisibility(RelativeLayout.GONE);
					ly_loggedin.setVisibility(RelativeLayout.VISIBLE);
					btn_setting.setVisibility(View.VISIBLE);
					ly_usage_view.setVisibility(RelativeLayout.VISIBLE);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_pw.getWindowToken(), 0);
				} else {
					if (GlobalVars.mDlg != null) {
						GlobalVars.mDlg.dismiss();
						GlobalVars.mDlg = null;
					}
					GlobalVars.mDlg = new Dialog(ctx);

					showDialog(getString(R.string.DLG_TITLE_LOGIN_FAIL), getString(R.string.DLG_MSG_LOGIN_FAIL), GlobalVars.mDlg);
				}
			}
		});

		btn_newpinfo = (ImageButton) findViewById(R.id.btn_patient);
		btn_start = (ImageButton) findViewById(R.id.btn_start);

		if (btn_newpinfo != null) {
			btn_newpinfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the current patient's ID when there is one. isFromMain marks the
					// start from this screen, and request 11 routes any start request back through
					// onActivityResult.
					Intent intent = new Intent(LoginActivity.this, PatientInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (GlobalVars.patientInfo != null) {
						intent.putExtra("PatientID", GlobalVars.patientInfo.PatientID);

					}
					intent.putExtra("isFromMain", true);
					GlobalVars.pausetime = System.currentTimeMillis();
					LoginActivity.this.startActivityForResult(intent, 11);
				}
			});
		}

		// A plain start clears the current patient and study, so the ready path creates an
		// anonymous patient.
		btn_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				GlobalVars.patientInfo = null;
				GlobalVars.studyInfo = null;

				StartScan(true);
			}
		});

		GlobalVars.pausetime = System.currentTimeMillis();
		// Only an ACTION_VIEW launch records RUNMODE and keeps the intent for forwarding; a null
		// intent or a null action is just logged.
		Intent intent = getIntent();

		if (intent == null) {
			Log.e("TimeCheck", "Intent Null");
		} else if (intent.getAction() == null) {
			Log.e("TimeCheck", "\t\tintent.getAction() Null");
		} else if (intent != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
			Log.e("TimeCheck", "   EMPTY :");

			isOtherApp = intent.getIntExtra("RUNMODE", 0);
			Log.e("TimeCheck", "RUNMODE, " + isOtherApp);

			fromIntent = intent;
		}

		// A clinician already set in GlobalVars shows the logged-in layout. Unlike a password
		// login, this path leaves the settings button hidden.
		if (GlobalVars.clinicianInfo != null) {
			ly_login.setVisibility(RelativeLayout.GONE);
			ly_loggedin.setVisibility(RelativeLayout.VISIBLE);
			ly_usage_view.setVisibility(RelativeLayout.VISIBLE);
		}

		txt_findpasswd = (TextView) findViewById(R.id.txt_findpasswd);
		// Password recovery asks for a serial number and an email address. Both must equal the
		// stored values exactly, which posts 40 to open the change-password dialog; any mismatch
		// posts 41 to show the failure message.
		txt_findpasswd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}

				GlobalVars.mDlg = new Dialog(ctx);
				GlobalVars.mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

				GlobalVars.mDlg.setContentView(R.layout.dlg_findpw);
				GlobalVars.mDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				GlobalVars.mDlg.setCancelable(false);

				TextView txt_title = (TextView) GlobalVars.mDlg.findViewById(R.id.d_txt_title);
				txt_title.setText(getString(R.string.DLG_TITLE_FINDPW));

				final EditText edt_serial = (EditText) GlobalVars.mDlg.findViewById(R.id.d_edt_serial);
				final EditText edt_email = (EditText) GlobalVars.mDlg.findViewById(R.id.d_edt_email);

				Button btn_ok = (Button) GlobalVars.mDlg.findViewById(R.id.d_btn_ok);
				btn_ok.setText(getString(R.string.btn_ok));

				btn_ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String serial = edt_serial.getText().toString();
						String email = edt_email.getText().toString();

						txt_findpasswd.setEnabled(true);

						if (GlobalVars.appSettings.SerialNo.equals(serial) && GlobalVars.appSettings.Email.equals(email)) {
							mImm.hideSoftInputFromWindow(edt_serial.getWindowToken(), 0);
							mImm.hideSoftInputFromWindow(edt_email.getWindowToken(), 0);
							GlobalVars.mDlg.dismiss();
							hHandler.sendEmptyMessage(40);
						} else {
							GlobalVars.mDlg.dismiss();
							hHandler.sendEmptyMessage(41);
						}
					}
				});

				Button btn_cancel = (Button) GlobalVars.mDlg.findViewById(R.id.d_btn_cancel);

				btn_cancel.setText(getString(R.string.btn_cancel));

				btn_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mImm.hideSoftInputFromWindow(edt_serial.getWindowToken(), 0);
						mImm.hideSoftInputFromWindow(edt_email.getWindowToken(), 0);

						txt_findpasswd.setEnabled(true);

						GlobalVars.mDlg.dismiss();
					}
				});
				GlobalVars.mDlg.show();
			}
		});

		btn_setting = (ImageButton) findViewById(R.id.btn_setting);
		btn_setting.setVisibility(View.INVISIBLE);

		// Both before and after the launch, pausetime is set to the current time, so onResume
		// measures time away from the moment settings opened.
		btn_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this, FullSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				GlobalVars.pausetime = System.currentTimeMillis();
				LoginActivity.this.startActivity(intent);
				GlobalVars.pausetime = System.currentTimeMillis();
			}
		});

		txt_freespace = (TextView) findViewById(R.id.txt_freespace);
		txt_usage = (TextView) findViewById(R.id.txt_usedspace);
		txt_other = (TextView) findViewById(R.id.txt_other);
		try {

			String usedsize, freesize, othsize;

			try {
				// Free space comes from the external storage root. Before API 18 it is free blocks
				// times block size; from API 18 on it is the available bytes.
				StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());

				long freeSpace;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					freeSpace = (long) statFs.getFreeBlocks() * (long) statFs.getBlockSize();
				} else {
					freeSpace = statFs.getAvailableBytes();
				}

				long MEGABYTE = 1024 * 1024;
				freesize = ((freeSpace / MEGABYTE)) + " MB";
				// Below 1024 MB it shows whole megabytes, and above that gigabytes with two
				// decimals. For example, 3221225472 bytes is 3072 MB, shown as 3.00GB.
				if ((freeSpace / MEGABYTE) > 1024) {
					freesize = String.format("%.2f", (double) ((double) freeSpace / (double) (1024 * 1024 * 1024))) + "GB";
				}
				txt_freespace.setText(getString(R.string.FREESPACE) + ":" + freesize);

				GlobalVars.totalSize = Utils.getTotalExternalMemorySize();

				GlobalVars.freeSize = Utils.getFreeExternalMemorySize();
				GlobalVars.usedSize = Utils.folderMemoryCheck(ctx.getFilesDir().getAbsolutePath());
				// check global db and file system.

				String patientspath = ctx.getFilesDir().getAbsolutePath();
				// Each folder in the files directory whose name matches no stored PatientID is
				// treated as an orphan. The name of its first child is taken as a study UID, the
				// study's patient is looked up, and that patient is upserted in mode 1 with the
				// folder name. listFiles returns entries in no fixed order.
				File f = new File(patientspath);
				File[] files = f.listFiles();
				// The patient list is reloaded only when it is empty or null, so the loop below
				// always has a list to search.
				if (patients == null || patients.size() == 0) {
					patients = GlobalVars.jni.getAllPatients();
				}

				if (files != null)
					for (File pfile : files) {
						String pdirname = pfile.getName();
						if (pfile.isDirectory()) {
							boolean isExist = false;
							for (int i = 0; i < patients.size(); i++) {
								if ((pdirname).equals(patients.get(i).PatientID)) {
									isExist = true;
									break;
								}
							}

							if (isExist == false) {
								File[] sfiles = pfile.listFiles();

								if (sfiles != null && sfiles.length > 0) {
									Log.e("TimeCheck", "PatientID Dir:" + pfile.getAbsolutePath() + " name:" + pdirname + " studypath:" + patientspath + "/" + pdirname);
									Log.e("TimeCheck", "study:" + sfiles[0].getName());

									String studyID = sfiles[0].getName();

									// All stored studies are scanned for the orphan's study UID.
									// Only the first match is used, and its PatientID is then
									// looked up among the patients.
									List<StudyInfoV6> studyInfoList = GlobalVars.jni.getAllStudyInfo(0, "");

									PatientInfoV6 patientInfo = null;

									for (int i = 0; i < studyInfoList.size(); i++) {
										if (studyInfoList.get(i).StudyInstanceUID.equals(studyID)) {
											for (int j = 0; j < patients.size(); j++) {
												if (patients.get(j).PatientID.equals(studyInfoList.get(i).PatientID)) {
													patientInfo = patients.get(j);
													break;
												}
											}
											break;
										}
									}

									// An orphan folder whose study or patient cannot be found is
									// only logged; the folder stays on disk.
									if (patientInfo != null) {
										GlobalVars.jni.UpsertPatientInfo(1, patientInfo, pdirname);
									}
									else{
										Log.e("TimeCheck", "Patient Info NotFound");
									}	
								}
							}
						}
					}

				for (int i = 0; i < patients.size(); i++) {
				}

				usedsize = (((GlobalVars.usedSize) / (1024 * 1024)) + " MB");
				if ((GlobalVars.usedSize / (1024 * 1024)) > 1024) {
					usedsize = String.format("%.2f", (double) ((double) (GlobalVars.usedSize) / (double) (1024 * 1024 * 1024))) + " GB";
				}

				txt_usage.setText(getString(R.string.SPACE_USEAGE) + ":\n" + usedsize);
				// Other usage is total minus free minus the app's own folder size, formatted with
				// the same megabyte and gigabyte rule as above.
				othsize = (GlobalVars.totalSize - GlobalVars.freeSize - GlobalVars.usedSize) / (1024 * 1024) + " MB";
				if ((GlobalVars.totalSize - GlobalVars.freeSize - GlobalVars.usedSize) / (1024 * 1024) > 1024) {

					othsize = String.format("%.2f", (double) ((double) (GlobalVars.totalSize - GlobalVars.freeSize - GlobalVars.usedSize)
							/ (double) (1024 * 1024 * 1024)))
							+ " GB";
				}
				txt_other.setText(getString(R.string.SPACE_OTHER) + ":\n" + othsize);

				view_usage = (LinearLayout) findViewById(R.id.view_usage);
				// The usage chart is created here once and added to the layout. onResume and
				// onPause only refresh and redraw it.
				useView = new UsageView(LoginActivity.this, view_usage);
				useView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				view_usage.addView(useView);
				useView.refresh();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// isLogin is static, so a recreated screen after a login opens directly in the logged-in
		// layout.
		if (GlobalVars.isLogin) {
			edt_pw.setText("");

			ly_login.setVisibility(RelativeLayout.GONE);
			ly_loggedin.setVisibility(RelativeLayout.VISIBLE);
			btn_setting.setVisibility(View.VISIBLE);

			ly_usage_view.setVisibility(RelativeLayout.VISIBLE);
		}

		Log.e("TimeCheck", "GlobalVars.isLogin:" + GlobalVars.isLogin);

		// Prefetches the worklist in mode 0 with -1, which fills GlobalVars.arrWorkItem without
		// posting any message.
		getWorkListThread(0, -1);

		SharedPreferences pref_wifi = getSharedPreferences("WIFI_SETTING", 0);

		// Workplace and device network settings default to empty strings. Automatic Wi-Fi
		// switching defaults to off.
		GlobalVars.internet_ssid = pref_wifi.getString("internet_ssid", "");
		GlobalVars.internet_bssid = pref_wifi.getString("internet_bssid", "");
		GlobalVars.internet_pwd = pref_wifi.getString("internet_pwd", "");
		GlobalVars.device_ssid = pref_wifi.getString("device_ssid", "");
		GlobalVars.device_bssid = pref_wifi.getString("device_bssid", "");
		GlobalVars.device_pwd = pref_wifi.getString("device_pwd", "");
		GlobalVars.useAutoWifi = pref_wifi.getBoolean("useAutoWifi", false);

		// DB Migration

		try {
			// Any patient left in the legacy database triggers a one-time migration. A progress
			// dialog is shown, and MigrationDB opens its own DAO on a worker thread, then posts
			// 8000 when it is done.
			HermioneDAO dao = new HermioneDAO(ctx);
			dao.open();
			List<LegacyPatientInformation> pin = dao.getAllPatients();

			if (pin.size() > 0) {
				dao.close();

				if (GlobalVars.mDlg == null) {
					GlobalVars.mDlg = new Dialog(ctx);
				}

				showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.app_update), GlobalVars.mDlg, false);

				new Thread() {
					@Override
					public void run() {
						super.run();
						MigrationDB();
					}
				}.start();
			}

			dao.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE); // "wifi"
		receiverWifi = new ConnectWifi.WifiReceiver(ctx, wifiHandler);
		registerReceiver(receiverWifi, new IntentFilter("android.net.wifi.STATE_CHANGE"));

		// The auto-start fires only when RUNMODE was 1 in an ACTION_VIEW intent and is still 1 in
		// the current intent. The 500 ms delay runs on a worker thread before 8100 is posted.
		if (isOtherApp == 1) {
			if (getIntent().getIntExtra("RUNMODE", 0) == 1) {
				new Thread() {
					public void run() {
						super.run();
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						hHandler.sendEmptyMessage(8100);
					}
				}.start();

			}
		}

		// Publishing this handler lets other screens post 110 to start a scan through this
		// activity.
		GlobalVars.workListHandler = worklistActivityHandler;

		// On first run, no key is stored yet, so one is derived from the plain Password setting
		// with the same fixed salt and saved. Later logins compare against it.
		if (GlobalVars.appSettings.Encryped == null || GlobalVars.appSettings.Encryped.length() == 0) {
			try {
				GlobalVars.appSettings.Encryped = GlobalVars.byteArrayToHexNoSP(GlobalVars.generateKey(GlobalVars.appSettings.Password.toCharArray(),
						(new String("SALT_PLACEHOLDER")).getBytes()).getEncoded());
				Log.e("Encryped1", "password key stored");
				GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void showDialog(String title, String msg, Dialog mDlg) {
		showSimpleMessage(title, msg, mDlg);

	}

	/**
	 * Back does not close the screen directly; it asks for confirmation in the quit dialog.
	 */
	@Override
	public void onBackPressed() {

		showKillAppDialog(getString(R.string.DLG_TITLE_CONFIRM), getString(R.string.DLG_MSG_FINISH), this);

	}

	ConnectWifi.WifiReceiver receiverWifi;

	/**
	 * Clears the auto-logout flag, so onResume does not show a stale timeout later. It then
	 * unregisters the Wi-Fi receiver, closes the control socket, hands resultData back with result
	 * 4321, dismisses every dialog field and shuts down the native DICOM server.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences pref_logout = getSharedPreferences("DEVICE_SETTING", 0);
		SharedPreferences.Editor e = pref_logout.edit();
		e.putBoolean("isAutoLogout", false);
		e.commit();

		Log.e("AppFlow", "LoginAct Destroy");
		Log.e(TAG, "LoginAct  onDestroy:" + GlobalVars.devType);

		unregisterReceiver(receiverWifi);

		if (GlobalVars.controlSocket != null) {
			GlobalVars.controlSocket.setClose(true);
			GlobalVars.controlSocket = null;
		}

		setResult(4321, resultData);

		if (GlobalVars.mDlg != null) {
			GlobalVars.mDlg.dismiss();
			GlobalVars.mDlg = null;
		}

		if (pmsgDialog != null) {
			pmsgDialog.dismiss();
			pmsgDialog = null;
		}

		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}

		if (ppDlg != null) {
			ppDlg.dismiss();
			ppDlg = null;

		}

		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
		if (worklistdlg != null) {
			worklistdlg.dismiss();
			worklistdlg = null;
		}

		if (GlobalVars.jni != null) {
			GlobalVars.jni.DicomServerDestroy();
		}
	}

	/**
	 * Recomputes the screen class and scale, clears the pending start and refreshes the storage
	 * figures. It also shows the timeout message once if auto-logout was flagged while this screen
	 * was away.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		Log.e("AppFlow", "LogAct onResume");
		Log.e(TAG, "onResume:" + GlobalVars.devType);

		// The remembered preset ID is reset to 0 every time this screen comes back to the front.
		GlobalVars.lastPreset = 0;
		GlobalVars.currentAct = LoginActivity.this;
		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		ctx = this;

		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE
				&& ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE || GlobalVars.metrics.densityDpi <= 320)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 1;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 0;
		}

		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		GlobalVars.density = GlobalVars.metrics.density;
		GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;

		if (GlobalVars.devType == 2) {
			if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
				GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
			} else {
				GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
			}
		} else {
			if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
				GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
			} else {
				GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
			}
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// A scan start that was pending when the screen left is cancelled on return.
		isStart = false;

		if (txt_freespace != null && txt_usage != null) {
			try {
				String usedsize, freesize;

				try {
					StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
					// Calculate Data Memory
					long freeSpace = 0;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						long availableBlocks = statFs.getFreeBlocks();
						long blockSize = statFs.getBlockSize();
						freeSpace = availableBlocks * blockSize;
					} else {
						freeSpace = statFs.getAvailableBytes();
					}

					long MEGABYTE = 1024 * 1024;

					freesize = ((freeSpace / MEGABYTE)) + " MB";
					if ((freeSpace / MEGABYTE) > 1024) {
						freesize = String.format("%.2f", (double) ((double) freeSpace / (double) (1024 * 1024 * 1024))) + " GB";
					}

					txt_freespace.setText(" / " + getString(R.string.FREESPACE) + ":" + freesize);

					GlobalVars.totalSize = Utils.getTotalExternalMemorySize();
					GlobalVars.freeSize = Utils.getFreeExternalMemorySize();

					GlobalVars.usedSize = Utils.folderMemoryCheck(ctx.getFilesDir().getAbsolutePath());

					usedsize = (((GlobalVars.usedSize) / (1024 * 1024)) + " MB");
					if ((GlobalVars.usedSize / (1024 * 1024)) > 1024) {
						usedsize = String.format("%.2f", (double) ((double) (GlobalVars.usedSize) / (double) (1024 * 1024 * 1024))) + " GB";
					}

					txt_usage.setText(" / " + getString(R.string.SPACE_USEAGE) + ":" + usedsize);

					String othsize = (GlobalVars.totalSize - GlobalVars.freeSize - GlobalVars.usedSize) / (1024 * 1024) + " MB";
					if ((GlobalVars.totalSize - GlobalVars.freeSize - GlobalVars.usedSize) / (1024 * 1024) > 1024) {

						othsize = String.format("%.2f", (double) ((double) (GlobalVars.totalSize - GlobalVars.freeSize - GlobalVars.usedSize)
								/ (double) (1024 * 1024 * 1024)))
								+ " GB";
					}
					txt_other.setText(getString(R.string.SPACE_OTHER) + ":" + othsize);

					useView.refresh();
					useView.invalidate();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.e("TimeCheck", "                               onResume    LOGIN                      ");

		// Only logs whether more than ten seconds passed since pausetime while logged in. No PIN
		// screen is shown from here.
		if (System.currentTimeMillis() - GlobalVars.pausetime > 10 * 1000 && GlobalVars.isLogin) {
			Log.e("TimeCheck", "                               SHOW PIN                          ");
		} else {
			Log.e("TimeCheck", "                               NO PIN                          ");
		}

		Log.e("TimeCheck", "OnRe " + "GlobalVars.isLogin:" + GlobalVars.isLogin);

		try {
			// The isAutoLogout flag is read once and cleared after the timeout message is shown,
			// so the message appears a single time.
			SharedPreferences logoutPref = getSharedPreferences("DEVICE_SETTING", 0);

			boolean islogout = logoutPref.getBoolean("isAutoLogout", false);

			Log.e("TimeCheck", "OnRe " + "GlobalVars.isAutoLogout:" + islogout);

			if (islogout) {
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				GlobalVars.mDlg = new Dialog(LoginActivity.this);
				showSimpleMessage("Error", getString(R.string.str_timeout), GlobalVars.mDlg);

				SharedPreferences.Editor e2 = logoutPref.edit();
				e2.putBoolean("isAutoLogout", false);
				e2.commit();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestChangeDepth(double newdepth) {

	}

	@Override
	public void imagePacketRecieved(Bitmap bt) {

	}

	@Override
	public void exceptionWhileProcessingThePacket(Exception ex) {

	}

	/**
	 * A send failure drops the control socket and marks the link as down. It posts no message, so
	 * no dialog changes here.
	 */
	@Override
	public void exceptionWhileSendingCommand(Exception ex) {
		isConnected = false;
		if (GlobalVars.controlSocket != null) {
			GlobalVars.controlSocket.setClose(false);

			GlobalVars.controlSocket = null;

		}
		Log.e(TAG, "                                  exceptionWhileSendingCommand                              ");
	}

	PmsgDialog pmsgDialog;

	/**
	 * Records pausetime, which onResume compares with the current time, and redraws the usage
	 * chart.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "                               onPause            LOGIN              ");
		GlobalVars.pausetime = System.currentTimeMillis();

		if (txt_freespace != null && txt_usage != null) {
			try {
				useView.refresh();
				useView.invalidate();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);

	}

	@Override
	public void RecordDataRecieved(FrameData d) {

	}

	@Override
	public void RecordDataRecieved(byte[] array) {

	}

	@Override
	public byte[] frameAveDataRecieved(byte[] array, byte[] array2) {
		return null;
	}

	@Override
	public void pwPacketRecievedByte(FrameData d, long timestamp) {

	}

	@Override
	public void imagePacketRecievedByte(FrameData d, int mProbetype) {

	}

	/**
	 * Routes returns from child screens. 11 with result 11 or 12 starts a scan; 4321 relays the
	 * result and finishes; 5321 reopens PatientInfoActivity; 6321 reopens WorkListActivity. The
	 * last two send requests back as 11, so the patient or worklist screen and the scan screen can
	 * alternate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult. requestCode:" + requestCode + "  resultCode:" + resultCode + " runCount:" + ++GlobalVars.runCount);

		if (requestCode == 11) {
			if (resultCode == 11 || resultCode == 12) {

				// Nothing happens while MainAlive is set.
				if (GlobalVars.MainAlive)
					return;

				try {
					// With the device already ready, the firmware request is sent and TestActivity
					// opens directly: result 11 uses 5321, which returns to the patient screen,
					// and result 12 uses 6321, which returns to the worklist. If sending throws,
					// for example with no socket, the empty catch falls through to a fresh
					// connection below.
					if (GlobalVars.isReady == true) {

						Packet pac = new Packet();
						pac.WriteReadFw();
						byte[] d = pac.toByte();

						GlobalVars.controlSocket.SendData(d);

						Intent intent = new Intent(LoginActivity.this, TestActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						if (resultCode == 11) {
							LoginActivity.this.startActivityForResult(intent, 5321);
						} else {
							LoginActivity.this.startActivityForResult(intent, 6321);
						}

						return;
					}
				} catch (Exception e) {
				}
				// The fresh connection marks the start as coming from the patient screen, so the
				// ready path uses request 5321. Unlike StartScan, it skips the Wi-Fi SSID check.
				isStartfromPatient = true;
				isStart = true;
				if (GlobalVars.mDlg != null) {

					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				GlobalVars.mDlg = new Dialog(getApplicationContext());
				showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), "\n" + getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + "\n", GlobalVars.mDlg, false);

				if (th != null) {
					th.interrupt();
					th = null;
				}

				th = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InetAddress.getByName(mSettings.getmControlServerIp());

							if (GlobalVars.Ping(mSettings.getmControlServerIp())) {
								Log.e("TimeCheck", " ia.isReachable(1000)==true");
								hHandler.sendEmptyMessage(0);
							} else {
								Log.e("TimeCheck", " ia.isReachable(1000)==false");
								hHandler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				th.start();
			}
		} else if (requestCode == 4321) {
			if (resultCode == 4321) {
				Log.e(TAG, "LoginACT OnActivityResult 4321");
				resultData = data;
				setResult(4321, resultData);
				finish();
			}
		} else if (requestCode == 5321) {
			if (resultCode == 5321) {
				Intent intent = new Intent(LoginActivity.this, PatientInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				GlobalVars.pausetime = System.currentTimeMillis();
				// GlobalVars.patientInfo must be non-null here. The study ID is added only when a
				// study is selected.
				intent.putExtra("PatientID", GlobalVars.patientInfo.PatientID);
				if (GlobalVars.studyInfo != null) {
					intent.putExtra("StudyID", GlobalVars.studyInfo.StudyInstanceUID);
				}

				LoginActivity.this.startActivityForResult(intent, 11);
			}
		} else if (requestCode == 6321) {
			if (resultCode == 6321) {
				Intent intent = new Intent(LoginActivity.this, WorkListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				GlobalVars.pausetime = System.currentTimeMillis();
				intent.putExtra("PatientID", GlobalVars.patientInfo.PatientID);
				if (GlobalVars.studyInfo != null) {
					intent.putExtra("StudyID", GlobalVars.studyInfo.StudyInstanceUID);
				}

				LoginActivity.this.startActivityForResult(intent, 11);
			}
		} else if (requestCode == 2222) {
			if (resultCode == 2222) {
				new Thread() {
					public void run() {
						super.run();

					}
				}.start();

			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(TAG, "onRestoreInstanceState:" + GlobalVars.devType);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "onSaveInstanceState:" + GlobalVars.devType);
	}

	/**
	 * Fetches the worklist on a worker thread. When no date range is set, it defaults to today
	 * through today as zero-padded yyyyMMdd strings. Calendar months count from 0, so 1 is added.
	 * A returnValue of -1 posts nothing; any other value is posted to worklisthandler after the
	 * fetch.
	 */
	void getWorkListThread(final int Mode, final int returnValue) {
		new Thread() {
			public void run() {
				super.run();
				if (GlobalVars.sdate.length() == 0) {
					GregorianCalendar gcal = new GregorianCalendar();
					GlobalVars.sYear = gcal.get(Calendar.YEAR);
					GlobalVars.sMon = gcal.get(Calendar.MONTH) + 1;
					GlobalVars.sDay = gcal.get(Calendar.DATE);

					GlobalVars.eYear = gcal.get(Calendar.YEAR);
					GlobalVars.eMon = gcal.get(Calendar.MONTH) + 1;
					GlobalVars.eDay = gcal.get(Calendar.DATE);

					GlobalVars.sdate = String.format("%04d%02d%02d", GlobalVars.sYear, GlobalVars.sMon, GlobalVars.sDay);
					GlobalVars.edate = String.format("%04d%02d%02d", GlobalVars.eYear, GlobalVars.eMon, GlobalVars.eDay);
				}
				GlobalVars.arrWorkItem = GlobalVars.jni.getWorkList(Mode, GlobalVars.sdate, GlobalVars.edate, GlobalVars.modality);

				if (returnValue != -1)
					worklisthandler.sendEmptyMessage(returnValue);
			}
		}.start();
	}

	/**
	 * Moves each legacy patient into the native store. Spaces in names become "^", so "A B" is
	 * stored as "A^B". Profile, study, snapshot and DICOM files are copied into per-patient
	 * folders. Each legacy record is deleted as soon as it has been converted, and 8000 is posted
	 * when the loop ends.
	 */
	public void MigrationDB() {
		HermioneDAO db = new HermioneDAO(ctx);
		db.open();

		List<LegacyPatientInformation> pLists = db.getAllPatients();
		long lastSnapId = 0;

		for (int i = 0; i < pLists.size(); i++) {
			LegacyPatientInformation pLegacy = pLists.get(i);

			PatientInfoV6 pNewDB = new PatientInfoV6();
			pNewDB.PatientName = pLegacy.getName();
			pNewDB.PatientName = pNewDB.PatientName.replaceAll(" ", "^");
			pNewDB.PatientID = pLegacy.getPatientID();
			pNewDB.setGender(pLegacy.getGender());
			pNewDB.setRegDate(System.currentTimeMillis());
			pNewDB.setAge(pLegacy.getAge());
			pNewDB.setNotes(pLegacy.getNotes());

			File pf = new File(pLegacy.getProfileFilesPath());

			// The profile file is copied only when it exists as a regular file; otherwise the new
			// record keeps no profile path.
			if (pf.isFile() == true) {

				String targetFileName = pf.getName();

				String targetPath = Utils.CopyFile(pf, ctx.getFilesDir().getAbsolutePath() + "/" + pNewDB.PatientID + "/", targetFileName, true);

				pNewDB.setProfileFilesPath(targetPath);
			}

			GlobalVars.jni.UpsertPatientInfo(0, pNewDB);

			List<LegacySnapshotInformation> sNewList = db.getSnapshots("" + pLegacy.getRecordID());

			String studyPath = this.getFilesDir().getAbsolutePath() + "/" + pLegacy.getStudyID();

			File studyFile = new File(studyPath);

			StudyInfoV6 si = null;

			// An existing legacy study file is copied and reused with its UID, and LastInstanceUID
			// is set to the snapshot count. Otherwise a new study is created for the patient.
			if (studyFile.isFile() == true) {

				si = new StudyInfoV6();

				si.LastInstanceUID = sNewList.size();
				si.PatientID = pNewDB.PatientID;

				String targetFileName = studyFile.getName();

				String targetPath = Utils.CopyFile(studyFile, ctx.getFilesDir().getAbsolutePath() + "/" + pNewDB.PatientID + "/" + pLegacy.getStudyID() + "/",
						targetFileName, true);

				si.StudyDcmPath = targetPath;
				si.StudyInstanceUID = pLegacy.getStudyID();
			} else {
				si = GlobalVars.jni.CreateNewStudy(pNewDB);
			}

			GlobalVars.jni.UpsertStudyInfo(0, si);

			for (int j = 0; j < sNewList.size(); j++) {

				LegacySnapshotInformation ssi = sNewList.get(j);
				SnapshotInfoV6 snew = new SnapshotInfoV6();

				snew.StudyInstanceUID = si.StudyInstanceUID;
				// Snapshot IDs come from the clock but always increase. For example, two snapshots
				// made in the same millisecond 1000 get 1000 and 1001, which keeps their folders
				// apart.
				long snapId = Math.max(System.currentTimeMillis(), lastSnapId + 1);
				lastSnapId = snapId;
				snew.SnapshotID = "" + snapId;
				snew.SnapshotName = ssi.getDate();

				// Each snapshot gets its own folder, PatientID/StudyID/SnapshotID/, holding its
				// copied JPEG, MP4 and raw files.
				String snapshotPath = ctx.getFilesDir().getAbsolutePath() + "/" + pNewDB.PatientID + "/" + pLegacy.getStudyID() + "/" + snew.SnapshotID + "/";

				File file = new File(ssi.getJpg());

				if (file.isFile()) {
					String jpgPath = Utils.CopyFile(file, snapshotPath, file.getName(), true);
					snew.JpgPath = jpgPath;
				}

				file = new File(ssi.getMp4());

				if (file.isFile()) {
					String path = Utils.CopyFile(file, snapshotPath, file.getName(), true);
					snew.Mp4Path = path;
				}

				file = new File(ssi.getPath());

				if (file.isFile()) {
					String path = Utils.CopyFile(file, snapshotPath, file.getName(), true);
					snew.RawPath = path;
				}

				snew.SnapType = ssi.getSnapType();

				GlobalVars.jni.UpsertSnapshotInfo(snew);

				// SendInfo
				ArrayList<SendItem> sendArray = (ArrayList<SendItem>) db.getAllSendInfobySnapID((ssi.getPath()));

				// Each send record found for the snapshot's raw path copies its DICOM file, when
				// present, into the snapshot folder and links it by SnapshotID. The legacy send
				// record is deleted whether or not its file existed.
				for (int k = 0; k < sendArray.size(); k++) {

					SendItem slist = sendArray.get(k);

					file = new File(slist.getPath());

					if (file.isFile()) {

						DcmFileInfo dcm = new DcmFileInfo();

						String dcmPath = Utils.CopyFile(file, snapshotPath, file.getName(), true);
						dcm.DcmPath = dcmPath;
						dcm.SnapshotID = snew.SnapshotID;

						GlobalVars.jni.UpsertDcmFileInfo(dcm);

					}

					db.deleteSendInfo(slist);
				}
				db.deleteSnapshot(ssi);
			}

			db.deletePatient(pLegacy);
		}
		db.close();

		hHandler.sendEmptyMessage(8000);
	}

	/**
	 * Copies one asset into the private execdir folder under the same name, replacing any earlier
	 * copy. It reads in 64 KB chunks until read returns 0 or less, and any IOException is only
	 * printed.
	 */
	private void copyFile(String filename) {
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(filename);
			File path = new File(getDir("execdir", Context.MODE_PRIVATE), filename);

			out = new FileOutputStream(path);

			byte[] buffer = new byte[65535];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a file from the given path into execdir. Because File(dir, name) nests a full path
	 * beneath the directory, a name such as "/a/b" ends up as execdir/a/b.
	 */
	private void copyFileSD(String filename) {
		InputStream in = null;
		OutputStream out = null;
		try {

			File file = new File(filename);
			in = new FileInputStream(file);
			File path = new File(getDir("execdir", Context.MODE_PRIVATE), filename);

			out = new FileOutputStream(path);

			byte[] buffer = new byte[65535];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes files depth-first and then the directory itself, returning the result of that final
	 * delete. A path that does not exist returns false. An existing path must be a directory,
	 * because listFiles returns null for a plain file.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/**
	 * Copies the app database to a fixed external backup path, deleting any older backup first,
	 * and then asks the media scanner to index the new file.
	 */
	public void backupDB() {
		File dbFile = new File(getFilesDir().getAbsolutePath() + "/sononDB.db");
		String backupPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/obbebex/hermione.db";
		new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/obbebex/").mkdirs();
		File backupFile = new File(backupPath);
		if (backupFile.exists()) {
			backupFile.delete();
		}
		GlobalVars.copyFile(dbFile, backupPath);
		new JMediaScanner(ctx).startScan(backupPath);
	}

	/**
	 * Returns true only when no request was made: below API 23, or when every permission is
	 * already granted. Otherwise it requests the whole batch and returns false without waiting for
	 * the answer.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean requestForPermission() {
		boolean isRequested = false;
		if (Build.VERSION.SDK_INT >= 23) {
			if (canAccessExternalSd() == false) {
				requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
			} else {
				isRequested = true;
			}
		} else {
			isRequested = true;
		}

		return isRequested;
	}

	/**
	 * Checks whether every permission in EXTERNAL_PERMS is granted.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean canAccessExternalSd() {
		for (String perms : EXTERNAL_PERMS) {
			if (!hasPermission(perms)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks one permission through ContextCompat, which works on every API level, and logs the
	 * result.
	 */
	private boolean hasPermission(String perm) {
		boolean isGrant = false;
		isGrant = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
		Log.e(TAG, " hasPermission :" + perm + " : " + isGrant);
		return isGrant;
	}

	void CheckNetwork() {

	}

	/**
	 * The first switch handles connection results tagged by the code callers pass to
	 * ConnectWifi.connect: 1 for the device network and 2 for the workplace network. 0 maps to the
	 * unreachable message. The second switch handles dialog buttons, where 20 opens Wi-Fi
	 * settings, 21 closes the dialog and 22 opens DICOM settings.
	 */
	Handler wifiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				hHandler.sendEmptyMessage(3);
				break;
			// Device network joined. The scan start is retried, and this time the SSID check
			// passes.
			case 1:
				StartScan(false);
				return;
			// Workplace network joined. The worklist download restarts at message 6, which
			// rechecks the settings before fetching.
			case 2:
				worklisthandler.sendEmptyMessage(6);
				return;
			case 3:
				return;
			}
			switch (msg.what) {
			case 20:
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				Intent intent = new Intent(ctx, FullSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("isWifiSetting", true);
				startActivity(intent);
				break;
			case 21:
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}

				return;
			case 22:
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				intent = new Intent(ctx, FullSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("isDicomSetting", true);
				startActivity(intent);
				return;
			}
		}
	};

	// FW Update

	EditText edt_pw;

	int cnt = 0;
	/**
	 * Handler of the current firmware progress dialog, set in hHandler case 110. FwUpHandler cases
	 * 0 and 1 post progress text to it.
	 */
	Handler DialogHandler;
	/**
	 * Firmware update steps. 0 means the archive was copied, so the upload starts; 1 means the
	 * upload finished, so the install packet is sent; 42 reports success; 44 reports failure with
	 * the reason in msg.obj; 10 closes the dialog.
	 */
	Handler FwUpHandler = new Handler() {
		Message sendmsg;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 10:
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				return;
			// Marks the control socket as updating, when one exists, before the FTP upload starts.
			// The argument passed to ftpUpload is not used.
			case 0:
				if (GlobalVars.controlSocket != null)
					GlobalVars.controlSocket.isFwUpdate = true;
				ftpUpload("");

				sendmsg = new Message();
				sendmsg.what = 0;
				sendmsg.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);
				DialogHandler.sendMessage(sendmsg);
				break;
			// Runs only while the progress dialog is up. It sends the update command with the
			// remote archive path from msg.obj, then publishes this handler in GlobalVars so later
			// update messages can reach it.
			case 1:
				if (GlobalVars.mDlg != null) {
					sendmsg = new Message();
					sendmsg.what = 24;
					sendmsg.obj = msg.obj;

					Packet pac = new Packet();
					pac.WriteFWUpdate(((byte[]) msg.obj));
					byte[] d = pac.toByte();
					if (GlobalVars.controlSocket != null) {
						GlobalVars.controlSocket.SendData(d);
					}

					GlobalVars.FwUpHandler = FwUpHandler;
					sendmsg = new Message();
					sendmsg.what = 0;
					sendmsg.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);
					DialogHandler.sendMessage(sendmsg);
				}
				break;
			// Failure closes the socket and FTP session the same way as a declined update, after
			// showing the reason appended to the failure text.
			case 44:
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				GlobalVars.mDlg = new Dialog(ctx);
				showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_FAIL) + msg.obj, GlobalVars.mDlg);
				try {
					GlobalVars.controlSocket.setClose(true);
					Thread.sleep(50);
					GlobalVars.controlSocket.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GlobalVars.controlSocket = null;
				GlobalVars.scanThread = null;
				new Thread() {
					public void run() {
						super.run();

						if (fclient != null && fclient.isConnected()) {
							try {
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
						}

					}
				}.start();
				break;

			// Success closes the socket and FTP session, so the next scan start reconnects from
			// scratch.
			case 42:
				if (GlobalVars.mDlg != null) {
					GlobalVars.mDlg.dismiss();
					GlobalVars.mDlg = null;
				}
				GlobalVars.mDlg = new Dialog(ctx);
				showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_SUCC), GlobalVars.mDlg);
				try {
					GlobalVars.controlSocket.setClose(true);
					Thread.sleep(50);
					GlobalVars.controlSocket.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
				GlobalVars.controlSocket = null;
				GlobalVars.scanThread = null;
				new Thread() {
					public void run() {
						super.run();

						if (fclient != null && fclient.isConnected()) {
							try {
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
						}

					}
				}.start();
				break;
			}

		}
	};

	/**
	 * Receives upload events on the FTP worker thread and reports them by posting to FwUpHandler.
	 * Only completed continues the update; aborted and failed both become message 44 with their
	 * own text.
	 */
	public class MyTransferListener implements FTPDataTransferListener {
		@Override
		public void started() {
			Log.e("TimeCheck", "FTP SEND START");
		}

		@Override
		public void transferred(int length) {
			Log.e("TimeCheck", "FTP SENING..." + length);
		}

		@Override
		public void completed() {
			Log.e("TimeCheck", "FTP COMPLETE");
			try {
				Message sendmsg = new Message();
				sendmsg.what = 1;
				// The path sent to the device is /tmp/ plus the archive name, matching the folder
				// that ftpUpload changes into before uploading.
				sendmsg.obj = "/tmp/image-M1.00.11-20200409.zip".getBytes();
				FwUpHandler.sendMessage(sendmsg);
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
		}

		@Override
		public void aborted() {
			Log.e("TimeCheck", "FTP ABORTED");
			try {
				String err_msg = getString(R.string.DLG_MSG_FWUPDATE_ERR_ABORT);
				Message sendmsg = new Message();
				sendmsg.what = 44;
				sendmsg.obj = err_msg;
				FwUpHandler.sendMessage(sendmsg);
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
		}

		@Override
		public void failed() {
			Log.e("TimeCheck", "FTP FAILED");
			try {
				String err_msg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP_FAIL);
				Message sendmsg = new Message();
				sendmsg.what = 44;
				sendmsg.obj = err_msg;
				FwUpHandler.sendMessage(sendmsg);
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
		}
	}

	/**
	 * Copies the stream in 1 KB chunks until end of stream. Closing both streams is left to the
	 * caller.
	 */
	private void copyFwFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Lists the asset root and copies the firmware archive into files/fw/, matching its name
	 * without regard to case. Success posts 0; a listing or copy error posts 44. If no asset
	 * matches, no message is posted and the progress dialog stays open.
	 */
	void fwCopy() {
		AssetManager assetManager = this.getAssets();

		String[] allFiles = null;
		try {
			allFiles = assetManager.list("");
		} catch (IOException e) {
			String err_msg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FILENOTFOUND);
			Message sendmsg = new Message();
			sendmsg.what = 44;
			sendmsg.obj = err_msg;
			FwUpHandler.sendMessage(sendmsg);
			Log.e("tag", e.getMessage());
			return;
		}

		for (int i = 0; i < allFiles.length; i++) {

			if (allFiles[i].equalsIgnoreCase("image-M1.00.11-20200409.zip")) {

				InputStream in = null;
				OutputStream out = null;
				try {
					File path = new File(getFilesDir().getAbsolutePath() + "/fw/");

					if (!path.exists()) {
						path.mkdir();
					}

					in = assetManager.open(allFiles[i]);
					out = new FileOutputStream(getFilesDir().getAbsolutePath() + "/fw/" + "image-M1.00.11-20200409.zip");
					copyFwFile(in, out);
					in.close();
					out.flush();
					out.close();
					out = null;
					in = null;

					FwUpHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					String err_msg = getString(R.string.DLG_MSG_FWUPDATE_ERR_COPY);
					Message sendmsg = new Message();
					sendmsg.what = 44;
					sendmsg.obj = err_msg;
					FwUpHandler.sendMessage(sendmsg);
					Log.e("tag", e.getMessage());
				}
			}
		}
	}

	/**
	 * Connects to the control server's address on FTP port 21, logs in, switches to binary mode
	 * and uploads the copied archive into /tmp/ on a worker thread. Progress and the result arrive
	 * through MyTransferListener; any connection or login exception posts 44.
	 */
	void ftpUpload(String filepath) {
		fclient = new FTPClient();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fclient.connect(mSettings.getmControlServerIp(), 21);
					fclient.login("root", "FTP_PASSWORD");
					fclient.setType(FTPClient.TYPE_BINARY);
					fclient.changeDirectory("/tmp/");
					File f = new File(getFilesDir().getAbsolutePath() + "/fw/" + "image-M1.00.11-20200409.zip");
					fclient.upload(f, new MyTransferListener());
				} catch (Exception e) {
					String err_msg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP);
					Message sendmsg = new Message();
					sendmsg.what = 44;
					sendmsg.obj = err_msg;
					FwUpHandler.sendMessage(sendmsg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Lets the user set a new password after recovery. Editing either field hides both warnings.
	 * On submit the checks run in order: empty new password, empty confirmation, mismatch, fewer
	 * than 8 characters, then GlobalVars.checkPassword2; only the first failure is shown.
	 */
	public void showChangePasswd() {
		if (GlobalVars.mDlg != null) {
			GlobalVars.mDlg.dismiss();
			GlobalVars.mDlg = null;
		}

		GlobalVars.mDlg = new Dialog(ctx);
		GlobalVars.mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		GlobalVars.mDlg.setContentView(R.layout.dlg_findpw2);
		GlobalVars.mDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		GlobalVars.mDlg.setCancelable(false);

		TextView txt_title = (TextView) GlobalVars.mDlg.findViewById(R.id.d_txt_title);
		txt_title.setText(getString(R.string.DLG_TITLE_FINDPW));

		final TextView txt_changepw_warn = (TextView) GlobalVars.mDlg.findViewById(R.id.txt_changepw_warn);
		final TextView txt_changepw_warn2 = (TextView) GlobalVars.mDlg.findViewById(R.id.txt_changepw_warn2);

		txt_changepw_warn.setVisibility(View.INVISIBLE);
		txt_changepw_warn2.setVisibility(View.GONE);

		final EditText edt_newpw = (EditText) GlobalVars.mDlg.findViewById(R.id.d_edt_newpw);
		final EditText edt_newpwcf = (EditText) GlobalVars.mDlg.findViewById(R.id.d_edt_newpwcf);

		TextWatcher tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				txt_changepw_warn.setVisibility(View.GONE);
				txt_changepw_warn2.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		edt_newpw.addTextChangedListener(tw);
		edt_newpwcf.addTextChangedListener(tw);

		TextView txt_changepw_title = (TextView) GlobalVars.mDlg.findViewById(R.id.txt_changepw_title);

		txt_changepw_title.setText(Html.fromHtml(getString(R.string.str_changepw_title)));

		Button btn_ok = (Button) GlobalVars.mDlg.findViewById(R.id.d_btn_submit);
		btn_ok.setText(getString(R.string.btn_submit));

		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String newpw = edt_newpw.getText().toString();
				String newpwcf = edt_newpwcf.getText().toString();

				txt_changepw_warn.setVisibility(View.INVISIBLE);
				txt_changepw_warn2.setVisibility(View.GONE);

				// For example, "abc12345" against "abc12346" passes both empty checks and stops at
				// the mismatch warning under the confirmation field. "abc1234" typed twice stops
				// at the length check instead.
				if (newpw.length() < 1) {
					txt_changepw_warn.setVisibility(View.VISIBLE);
					txt_changepw_warn.setText(R.string.str_changepw_empty);
				} else if (newpwcf.length() < 1) {
					txt_changepw_warn2.setVisibility(View.VISIBLE);
					txt_changepw_warn2.setText(R.string.str_changepw_empty);
				} else if (newpw.equals(newpwcf) == false) {
					txt_changepw_warn2.setVisibility(View.VISIBLE);
					txt_changepw_warn2.setText(R.string.str_changepw_matchpw);
				} else if (newpw.length() < 8) {
					txt_changepw_warn.setVisibility(View.VISIBLE);
					txt_changepw_warn.setText(R.string.str_changepw_length);
				} else if ((GlobalVars.checkPassword2(newpw)) == false) {
					txt_changepw_warn.setVisibility(View.VISIBLE);
					txt_changepw_warn.setText(R.string.str_changepw_mix);
				}

				else {
					// Success stores the key derived from the new password with the same fixed
					// salt used at login, then replaces this dialog with a confirmation message.
					// Any exception is ignored and the dialog stays open.
					try {
						GlobalVars.appSettings.Encryped = GlobalVars.byteArrayToHexNoSP(GlobalVars.generateKey(newpw.toCharArray(),
								(new String("SALT_PLACEHOLDER")).getBytes()).getEncoded());
						GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
						if (GlobalVars.mDlg != null)
							GlobalVars.mDlg.dismiss();
						GlobalVars.mDlg = new Dialog(ctx);
						showSimpleMessage("Error", getString(R.string.str_changepw_finish), GlobalVars.mDlg);
					} catch (Exception e) {
					}
				}

			}

		});
		Button btn_cancel = (Button) GlobalVars.mDlg.findViewById(R.id.d_btn_cancel);
		btn_cancel.setText(getString(R.string.btn_cancel));
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImm.hideSoftInputFromWindow(edt_newpw.getWindowToken(), 0);
				mImm.hideSoftInputFromWindow(edt_newpwcf.getWindowToken(), 0);
				txt_findpasswd.setEnabled(true);
				GlobalVars.mDlg.dismiss();

			}
		});

		GlobalVars.mDlg.show();
	}

}
