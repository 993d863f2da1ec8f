/*
 * Runs a multi-page settings activity. onCreate binds the widgets of every page up front, the menu
 * buttons call ChangeLayout to show one page, and setDicomUI, setTrustAPUI, setChangePWUI and
 * setAppLogUI fill their pages as they open. Long jobs run on new threads and hand results to the
 * Handler fields by message code: patient backup, file import, log export, DICOM server tests, and
 * the firmware copy and upload. Those handlers open result dialogs in the single mDlg slot,
 * dismissing what it held first. Edited values go into GlobalVars and are then saved to
 * SharedPreferences files, stored through GlobalVars.jni, or packed into Packet bodies for
 * GlobalVars.controlSocket.
 */
package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.utils.ConnectWifi;

import it.sauronsoftware.ftp4j.FTPClient;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.os.Message;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Toast;
import com.google.gson.Gson;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.hermionedroid_ce.R;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Build;
import android.os.StatFs;
import com.obbebex.android.hermione.utils.Utils;
import java.util.Arrays;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.jnimodule.ImageDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import com.obbebex.android.hermione.socket.packets.CommandTable;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import android.text.Editable;
import android.text.TextWatcher;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.AES256Cipher;
import com.obbebex.android.hermione.utils.CompressionUtilV3;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.widget.DatePicker;
import java.util.Calendar;
import java.util.GregorianCalendar;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

/**
 * Settings screen state, held as package-private fields that other classes in this package can
 * read and write directly. Object fields start as null and numeric ones as 0 until assigned, so
 * each must be set before first use.
 *
 * Settings screen. Every action comes in as a Message code on one of the Handlers below, on the
 * main thread. Worker threads post their results back to them.
 *
 * One settings screen with sections for device, image options, recording, backup, import, presets
 * and network. Most values live in GlobalVars. Changes reach the probe through controlHander
 * messages or controlSocket packets, and some are persisted to SharedPreferences.
 */
public class FullSettingActivity extends BaseActivity {

    /**
     * Two keyboard managers are kept. mImm is set in onCreate and hides the keyboard for the edit
     * dialogs and the DICOM fields. mgr is fetched again in setDicomUI, where it hides the
     * keyboard for the two worklist date fields.
     */
    InputMethodManager mImm;
    InputMethodManager mgr;
    /**
     * FTP client for the firmware upload. Each call to ftpUpload replaces it with a new client.
     * MyTransferListener and onDestroy disconnect whichever client it holds at that moment.
     */
    FTPClient fclient;

    /**
     * Folder chosen in the last FileDialog. It is set by case 10 of backupHandler or of
     * saveLogHandler, and the backup or log-export worker thread that follows reads it. Both
     * exports therefore share this one field.
     */
    File destDir;

    //Button Layout
    LinearLayout ly_samplemode;
    LinearLayout ly_linemode;
    LinearLayout ly_freqidx;
    LinearLayout ly_avebtn;
    LinearLayout ly_aveman;
    LinearLayout setting_preset;
    LinearLayout ly_recsetting;
    LinearLayout ly_axial;
    LinearLayout ly_backup;
    LinearLayout ly_imageoption;
    LinearLayout setting_dicom;
    LinearLayout setting_wifi;
    LinearLayout ly_dev;
    LinearLayout ly_bwf;
    LinearLayout ly_axial_rt;
    LinearLayout ly_lateral_rt;
    LinearLayout ly_recsize;
    LinearLayout ly_lateral;
	// UI defines ////////////////////////////////////////////////////////////////
    LinearLayout ly_content;
    ListView list_convex;
    ListView list_linear;
    LinearLayout ly_import;

    //Preset
	// preset list ///////////////////////////////////////////////////////////////
    ArrayList<UserPreset> convexPreset;
    ArrayList<UserPreset> linearPreset;
    SpinPresetListADT mPresetAdapterConvex;
    SpinPresetListADT mPresetAdapterLinear;

    RadioButton rd_fmode0;
    RadioButton rd_fmode1;
    RadioButton rd_fmode2;
    RadioButton rd_fmode3;
    RadioButton rd_fmode4;
    RadioButton rd_fmode5;
    RadioButton rd_fmode6;

    AppSettings TestSettings;

    /**
     * Shared slot for the one message, event or progress dialog on screen. Code that opens a
     * dialog here first dismisses and clears the old one, so each new dialog replaces the last
     * instead of stacking on it. Handler cases dismiss this slot to close progress views once a
     * result arrives.
     */
    Dialog mDlg;
    ProgressDialog pDlg;

    // Device Menu Layout
    Button btn_backupdone;
    Button btn_importdone;


    //Face Dialog
    Button d_btn_ok;
    Button d_btn_cancel;
    Button d_btn_today;
    EditText d_edt_1, d_edt_2, d_edt_3, d_edt_4, d_edt_5, d_edt_6, d_edt_7, d_edt_8, d_edt_9, d_edt_10;

    Context context;
    TextView titleView;

    //Handler
    Handler DialogHandler, controlHander, scanHanlder;
    /**
     * Date callbacks for the worklist start and end pickers, assigned at the end of setDicomUI.
     * The touch listeners on the date fields read these fields only when a picker opens, and by
     * then they are set.
     */
    DatePickerDialog.OnDateSetListener datelistenerstart1, datelistenerend1;
    ImageButton btn_back;
    EditText edt_start, edt_end;
    TextView txt_fwpname, txt_fwversion, txt_fwdate;
    RadioButton rdo_all, rdo_us, rdo_tic, rdo_tis, rdo_tib;
    Button btn_mws_test, btn_pacs_test, btn_ap_delete;
    TextView txt_devname;
    EditText edt_devname;
    TextView txt_wifi_ssid;
    EditText edt_ssid;
    TextView txt_wifi_key;
    EditText edt_wifikey;
    TextView txt_importselect;
    TextView txt_backupselect;
    WifiListADT mWifiListADT;
    TrustAPListADT trustAPListADT;

    //AutoWifi
    RadioButton rd10, rd15, rd20;

    //Ave
    SeekBar seek_avealpha;
    TextView txt_avealpha;
    RadioGroup rg_freqidx, rg_filteridx, rg_avemode;
    Context appContext;
    Button btn_pwchange_submit;
    EditText edt_pw_1, edt_pw_2, edt_pw_3, edt_pw_4;
    /**
     * Progress dialogs for backup and import. The log export reuses backupPrgdlg. Worker threads
     * push progress text into them through getHandler(), so each must be created before its thread
     * starts.
     */
    BaseActivity.PmsgDialog backupPrgdlg, importprgDlg;
    RadioButton rd_aveauto, rd_aveman;
    boolean isAveON = false;
    boolean isAveAutoON = true;
    boolean isAveManON = false;

    //Line
    SeekBar seek_lateral_black_rt, seek_lateral_black_th, seek_lateral_white_rt, seek_lateral_white_th;
    SeekBar seek_axial_black_rt, seek_axial_black_th, seek_axial_white_rt, seek_axial_white_th;
    TextView txt_lateral_black_rt, txt_lateral_black_th, txt_lateral_white_rt, txt_lateral_white_th;
    TextView txt_axial_black_rt, txt_axial_black_th, txt_axial_white_rt, txt_axial_white_th;
    boolean isLateralON = false;
    boolean isAxialON = false;

    //Image Option
    CheckBox chk_dcr, chk_dtgc, chk_rec, chk_persist, chk_ce, chk_is256, chk_is512, chk_amode, chk_mode512, chk_autowifi;
    Button btn_1024, btn_768, btn_512, btn_256;
    CheckBox chk_interval;
    CheckBox chk_ee, chk_bwenable;
    TextView txt_recsize;
    boolean isDCR = true;
    boolean isDTGC = true;
    RadioButton rd_fave0;
    RadioButton rd_fave1;
    RadioButton rd_fave2;
    RadioButton rd_fave3;
    RadioButton rd_fidx1;
    RadioButton rd_fidx2;
    RadioButton rd_fidx3;
    LinearLayout view_usageb;
    UsageView useViewb;
	// usage view ////////////////////////////////////////////////////////////////
    UsageView useView;
    TextView txt_usageb;
    LinearLayout view_usage;
    TextView txt_freespaceb, txt_otherb;
    TextView txt_usage, txt_freespace, txt_other;
    LinearLayout dlg_actlog, dlg_pwchange, dlg_trustwifi;
    EditText edt_pwchange_passwd;
    TextView txt_changepw_warn;
    TextView txt_changepw_warn2;
    EditText edt_pwchange_newpasswd;
    EditText edt_pwchange_cfpasswd;
    ConnectWifi.WifiReceiver receiverWifi;
    TextView txt_device_wifi;
    TextView txt_internet_wifi;
    TextView[] pinBoxArray;

    Button d_btn_device_wifi;
    Button d_btn_internet_wifi;
    ListView list_trustap, backupList, importList, list_actlog;
    boolean keyPadLockedFlag;
    boolean isSecond;
    CheckBox chk_axial_black, chk_axial_white, chk_lateral_black, chk_lateral_white;
    CheckBox chk_linedensity;

    /**
     * Patient list behind the backup list. Positions returned by backupAdapter.getSelected() index
     * into it, and RunBackupProc reads it on its worker thread. It is reassigned in onCreate and
     * after a finished import, and in both places the adapter is given the new list at the same
     * time.
     */
    List<PatientInfoV6> patients;

    LinearLayout ly_menu;

    /**
     * Name of the file that createFileFromInputStream writes in the app's files directory. Every
     * call overwrites the same file.
     */
    String my_file_name = "aaa.txt";
    /**
     * True while the devType 2 layout shows a settings page instead of the menu. The back button
     * and the back key then return to the menu rather than finishing the screen.
     */
    boolean isContent = false;

    /*
     * Backup Section
     */
    //Backup File
	// import list ///////////////////////////////////////////////////////////////
    ArrayList<File> mFilelist;
    //for backup export
    BackupListADT backupAdapter;
	// for file use ////////////////////////////////////////////////////////////////////
    File file;
    TextView[] pinBoxArray2;

    //Button
    Button btn_savelog, btn_bakcup_sel_all, btn_import_sel_all;
    TextView txt_preset;
    long writeSize;
    /**
     * Asset name of the firmware archive. fwCopy copies the asset with this name into files/fw/,
     * ftpUpload uploads that copy, and MyTransferListener builds the remote path /tmp/ plus this
     * name.
     */
    String fwName = "image-M1.00.11-20200409.zip";
    TextView txt_battery;
    // 0:internet, 1:device
    int wifi_mode;
    /**
     * 0 selects the PACS test and 1 the MWS test. The test buttons set it, so wifiHandler case 60
     * can rerun ConnectionTest against the same server without a mode of its own.
     */
    int testMode;
    //Import File
    ImportFileListADT importAdapter;
    /**
     * All three counters start at 0.
     *
     * Written by the import thread and read for progress text.
     */
    int currImport;
    int totalImport;
    int devCnt;
    int cnt, scnt1, scnt2;
    /**
     * Folder currently listed in the import browser, set by getDir.
     */
    File mCurrFile;
    ActLogListADT actLogListADT;
    View view;
    /**
     * Id of the preset picked for reset or delete. It is kept from the 1201 request until the 10
     * or 20 confirmation that acts on it, because the confirm message carries no Id.
     */
    int presetSelID;
    /**
     * Separate dialog slot for the Wi-Fi delete prompt, so the network list dialog held in mDlg
     * stays open underneath it until the deletion is done.
     */
    Dialog delDlg;
	// defines ///////////////////////////////////////////////////////////////////
    LayoutInflater inflater;
    RadioGroup rg1;
    ArrayList<Integer> selectedap = new ArrayList<Integer>();
    /**
     * Row positions checked in the trusted Wi-Fi list. trustapHandler case 1100 toggles an entry,
     * and case 1101 removes the matching SSIDs and then clears this list.
     */
    ArrayList<Integer> apselChecks = new ArrayList<Integer>();

    /**
     * Drives the firmware update. fwCopy posts 0 once the archive is in files/fw/, and 0 starts
     * the upload. MyTransferListener posts 1 with the remote path when the transfer completes.
     * Failures from the copy, the FTP connection or the transfer arrive as 44, with text in obj.
     * This class never posts 10 or 42 itself; code that holds the reference published in case 1
     * can.
     */
    Handler               FwUpHandler     = new Handler() {
        // Outgoing message holder. A fresh Message is created before each send, because a Message
        // belongs to the target queue once it has been sent and cannot be filled again.
        Message sendmsg;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Marks the control socket as being in a firmware update before the upload
                    // starts. The flag is left alone when there is no socket.
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.isFwUpdate = true;
                    // ftpUpload connects and uploads on a thread of its own and returns at once,
                    // so the progress text below is sent while the transfer is still running.
                    ftpUpload("");
                    sendmsg = new Message();
                    sendmsg.what = 0;
                    sendmsg.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);

                    DialogHandler.sendMessage(sendmsg);
                    break;
                case 10:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    break;
                case 42:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    // Success closes the progress dialog and hands over to the dialog built by
                    // showKillAppDialog, titled for firmware update.
                    showKillAppDialog(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_SUCC), FullSettingActivity.this);
                    break;
                case 44:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // The failure text carried in obj is appended to the generic failure message.
                    // Copy, FTP, abort and transfer-failure errors are therefore shown with their
                    // own detail.
                    showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_FAIL) + msg.obj, mDlg);
                    break;
                case 1:
                    // Runs only while the progress dialog in mDlg is still open. If the user
                    // already dismissed it, the completed upload is neither forwarded nor
                    // reported.
                    if (mDlg != null) {
                        sendmsg = new Message();
                        sendmsg.what = 24;
                        // obj holds the bytes of the remote path, /tmp/ followed by fwName, as
                        // built in MyTransferListener.completed. It is forwarded unchanged to
                        // controlHander as message 24.
                        sendmsg.obj = msg.obj;
                        controlHander.sendMessage(sendmsg);

                        // Publishes this handler in GlobalVars, so code outside this screen can
                        // post later stages of the update, such as 42 and 44, to it.
                        GlobalVars.FwUpHandler = FwUpHandler;
                        sendmsg = new Message();
                        sendmsg.what = 0;
                        sendmsg.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);

                        DialogHandler.sendMessage(sendmsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    final int PIN_LENGTH = 8;

    //Handler
    @SuppressLint("HandlerLeak")
    Handler backupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // obj is the backup folder relative to external storage, with a trailing
                    // slash. For example, /storage/emulated/0/Backup is shown as /Backup/, as
                    // RunBackupProc builds it.
                    showSimpleMessage(getString(R.string.DLG_TITLE_BACKUP_RESULT), String.format(getString(R.string.DLG_MSG_BACKUP_RESULT), "" + msg.obj), mDlg);

                    // Each finished backup is recorded in the app log through GlobalVars.jni, with
                    // the current time as its timestamp.
                    AppLog Logdb = new AppLog();
                    Logdb.timestamp = System.currentTimeMillis();
                    Logdb.log = context.getString(R.string.str_log_backup);
                    GlobalVars.jni.UpsertAppLog(Logdb);

                    // The new archives take space, so the storage figures are recomputed.
                    setUseage();
                    break;
                case 2:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // An import adds records, so the patient list is read again and the backup
                    // adapter is switched to it.
                    patients = GlobalVars.jni.getAllPatients();
                    // The backup list and its selected positions follow the reloaded list.
                    backupAdapter.updatePatientsList(patients);
                    // Posting 1100 makes the size text and the backup button follow the reloaded
                    // list and its selection.
                    sendEmptyMessage(1100);

                    AppLog Logdb1 = new AppLog();
                    Logdb1.timestamp = System.currentTimeMillis();
                    Logdb1.log = context.getString(R.string.str_log_import);
                    GlobalVars.jni.UpsertAppLog(Logdb1);

                    showSimpleMessage(getString(R.string.DLG_TITLE_IMPORT_RESULT), getString(R.string.DLG_MSG_IMPORT_RESULT_HEAD), mDlg);

                    setUseage();
                    break;
                case 21:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    showSimpleMessage(getString(R.string.DLG_TITLE_IMPORT), getString(R.string.READ_FILE_ERR_VERSION), mDlg);

                    break;
                case 22:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    showSimpleMessage(getString(R.string.DLG_TITLE_IMPORT), getString(R.string.str_import_err), mDlg);
                    break;
                case 3:
                    break;
                // Backup error: obj holds the message of the last exception caught in
                // RunBackupProc.
                case 4:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    showSimpleMessage(getString(R.string.DLG_TITLE_BACKUP), "" + msg.obj, mDlg);
                    break;
                case 10:
                    // FileDialog was given this handler in case 9990, and the cast requires obj to
                    // be the chosen folder as a File. It becomes the target of RunBackupProc.
                    destDir = (File) msg.obj;
                    setUseage();
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // The progress dialog must exist before RunBackupProc starts, because its
                    // worker thread writes progress through backupPrgdlg.getHandler() right away.
                    backupPrgdlg = new PmsgDialog(context, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_BACKUP_PROG), mDlg, false);

                    RunBackupProc();
                    break;
                case 1100:
                    // Case 1100 updates both the size text and the backup button. Cases 1300 and
                    // 1400 update only the button of whichever page is showing.
                    txt_backupselect.setText(backupAdapter.getTotalFileSizeString());
                    if (backupAdapter.getSelected().size() > 0) {
                        btn_backupdone.setEnabled(true);
                        btn_backupdone.setAlpha(1.0f);
                    } else {
                        btn_backupdone.setEnabled(false);
                        btn_backupdone.setAlpha(0.5f);
                    }
                    break;
                case 1200:
                    txt_importselect.setText(importAdapter.getTotalFileSizeString());
                    // The import button depends on the files that getFiles() returns, so an empty
                    // result disables it and dims it to half opacity.
                    if (importAdapter.getFiles().length > 0) {
                        btn_importdone.setEnabled(true);
                        btn_importdone.setAlpha(1.0f);
                    } else {
                        btn_importdone.setEnabled(false);
                        btn_importdone.setAlpha(0.5f);
                    }
                    break;
                case 1300:
                    // If the backup page is visible, the backup button is refreshed. Otherwise the
                    // import button is refreshed, even when neither page is showing.
                    if (ly_backup.getVisibility() == View.VISIBLE) {
                        if (backupAdapter.getSelected().size() > 0) {
                            btn_backupdone.setEnabled(true);
                            btn_backupdone.setAlpha(1.0f);
                        } else {
                            btn_backupdone.setEnabled(false);
                            btn_backupdone.setAlpha(0.5f);
                        }
                    } else {
                        if (importAdapter.getFiles().length > 0) {
                            btn_importdone.setEnabled(true);
                            btn_importdone.setAlpha(1.0f);
                        } else {
                            btn_importdone.setEnabled(false);
                            btn_importdone.setAlpha(0.5f);
                        }
                    }
                    break;
                case 1400:
                    if (ly_backup.getVisibility() == View.VISIBLE) {
                        if (backupAdapter.getSelected().size() > 0) {
                            btn_backupdone.setEnabled(true);
                            btn_backupdone.setAlpha(1.0f);
                        } else {
                            btn_backupdone.setEnabled(false);
                            btn_backupdone.setAlpha(0.5f);
                        }
                    } else {
                        if (importAdapter.getFiles().length > 0) {
                            btn_importdone.setEnabled(true);
                            btn_importdone.setAlpha(1.0f);
                        } else {
                            btn_importdone.setEnabled(false);
                            btn_importdone.setAlpha(0.5f);
                        }
                    }
                    break;
                case 9990:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // Confirmed backup. With nothing selected it stops at a message. Otherwise it
                    // refreshes the storage figures and compares free space with the selected size
                    // before it opens the folder picker.
                    if (backupAdapter.getSelected().size() == 0) {
                        showSimpleMessage(getString(R.string.DLG_TITLE_BACKUP), getString(R.string.DLG_MSG_NOFILE_SEL), mDlg);
                    } else {
                        setUseage();
                        // For example, 800 MB free with 1.2 GB selected shows the low-disk message
                        // and no picker opens. Equal sizes pass the check.
                        if (GlobalVars.freeSize < backupAdapter.totalfileSize) {
                            if (mDlg != null) {
                                mDlg.dismiss();
                                mDlg = null;
                            }
                            mDlg = new Dialog(context);

                            showSimpleMessage(getString(R.string.DLG_TITLE_BACKUP), getString(R.string.DLG_MSG_DISK_LOW_BACKUP), mDlg);
                        } else {
                            if (mDlg != null) {
                                mDlg.dismiss();
                                mDlg = null;
                            }
                            mDlg = new Dialog(context);
                            // The picker starts at the root of external storage and is given this
                            // handler. Case 10 then takes the File it reports and starts the
                            // backup.
                            FileDialog dlg = new FileDialog(backupHandler, context, getString(R.string.DLG_TITLE_BACKUP_PATH), mDlg, false, Environment.getExternalStorageDirectory().getAbsolutePath());

                        }
                    }
                    break;
                case 9991:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    break;
                case 9992:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // Import selection is checked with getSelected(). The files that are summed
                    // and imported are the ones returned by getFiles().
                    if (importAdapter.getSelected().size() == 0) {
                        showSimpleMessage(getString(R.string.DLG_TITLE_IMPORT), getString(R.string.DLG_MSG_NOFILE_SEL), mDlg);
                    } else {

                        final File[] files = importAdapter.getFiles();
                        if (files.length == 0) {
                            return;
                        }

                        // Total bytes of the files to import, compared with free space. For
                        // example, files of 300 MB and 500 MB need at least 800 MB free, or the
                        // low-disk message is shown instead.
                        long               totalFileSize = 0;
                        for (int i = 0; i < files.length; i++) {
                            totalFileSize += files[i].length();
                        }
                        setUseage();
                        if (GlobalVars.freeSize < totalFileSize) {
                            if (mDlg != null) {
                                mDlg.dismiss();
                                mDlg = null;
                            }
                            mDlg = new Dialog(context);
                            showSimpleMessage(getString(R.string.DLG_TITLE_IMPORT), getString(R.string.DLG_MSG_DISK_LOW_IMPORT), mDlg);
                        } else {
                            if (mDlg != null) {
                                mDlg.dismiss();
                                mDlg = null;
                            }
                            mDlg = new Dialog(context);
                            importprgDlg = new PmsgDialog(context, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_IMPORT_PROG), mDlg, false);
                            // The import loop runs off the main thread. It posts progress text to
                            // importprgDlg and its final outcome back to this handler.
                            Thread              prgchk = new Thread() {
                                public void run() {
                                    // totalImport and currImport are fields so progress can be
                                    // read while the thread runs. currImport counts from 1, so the
                                    // first of three files shows as 1/3.
                                    totalImport = files.length;
                                    int returnRes = 0;
                                    for (int i = 0; i < files.length; i++) {
                                        currImport = i + 1;
                                        Message msg1 = new Message();
                                        msg1.what = 0;
                                        msg1.obj = getString(R.string.DLG_MSG_IMPORT_PROG) + "\n" + currImport + "/" + files.length;
                                        importprgDlg.getHandler().sendMessage(msg1);
                                        // ImportProcess receives the file's 1-based position and
                                        // the total, together with the progress dialog's handler,
                                        // for its own progress updates.
                                        returnRes = SnapshotUtils.ImportProcess(context, files[i], currImport, totalImport, importprgDlg.getHandler());
                                        // -2: file version not supported, other non-1 values: import error
                                        if (returnRes == -2) {
                                            backupHandler.sendEmptyMessage(21);
                                            break;
                                        } else if (returnRes != 1) {
                                            backupHandler.sendEmptyMessage(22);
                                            break;
                                        }
                                    }
                                    // The success message is posted only when the last file
                                    // processed returned 1. A break on error skips it, so an
                                    // import that stops partway reports only the error.
                                    if (returnRes == 1)
                                        backupHandler.sendEmptyMessage(2);
                                }
                            };
                            prgchk.start();

                        }
                    }
                    break;
                case 9993:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    break;

            }
        }
    };

    // Exports the app's logcat output to a timestamped text file in the chosen folder
    @SuppressLint("HandlerLeak")
    Handler saveLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    showSimpleMessage(getString(R.string.str_export_complete), String.format(getString(R.string.DLG_MSG_BACKUP_RESULT), "" + msg.obj), mDlg);
                    break;
                case 2:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    showSimpleMessage(getString(R.string.str_export_failed), "" + msg.obj, mDlg);
                    break;
                case 10:
                    // The chosen folder is stored in destDir, the same field the backup path uses.
                    destDir = (File) msg.obj;
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // The log export reuses the backup progress dialog field for its progress
                    // view.
                    backupPrgdlg = new PmsgDialog(context, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_EXPORT_PROG), mDlg, false);
                    Thread              logThread = new Thread() {
                        public void run() {
                            RandomAccessFile out = null;
                            try {
                                Locale locale = context.getResources().getConfiguration().locale;
                                // The file name is the current local time with pattern
                                // yyyy-MM-dd_HH-mm-ss plus .txt, so exports made in different
                                // seconds never share a name.
                                String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", locale).format(new Date()) + ".txt";
                                File logFile = new File(destDir.getAbsolutePath() + "/" + fileName);
                                logFile.createNewFile();
                                out = new RandomAccessFile(logFile, "rw");
                                // Writing starts at offset 0 of the newly created file.
                                out.seek(0L);
                                // The -d option makes logcat print the current buffer and exit,
                                // which lets the read loop below reach end of stream and finish.
                                Process process = Runtime.getRuntime().exec("logcat -d |grep com.obbebex.");
                                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    out.write(line.getBytes());
                                    out.write("\n".getBytes());
                                }
                                process.destroy();
                                // Clears the log buffer once it has been written, so the next
                                // export starts with newer entries only.
                                Runtime.getRuntime().exec("logcat -c");
                                out.close();
                                reader.close();
                                // The success text is the folder relative to external storage with
                                // a trailing slash. returnStr is shared with the backup thread and
                                // is reset to empty once the message is built.
                                returnStr = destDir.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "") + "/";
                                Message result = new Message();
                                result.what = 1;
                                result.obj = returnStr + " \n";
                                returnStr = "";
                                saveLogHandler.sendMessage(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Closes the partly written file on failure, so the handle is not
                                // left open. The error text goes to case 2.
                                if (out != null) try { out.close(); } catch (IOException ignored) { }
                                Message result = new Message();
                                result.what = 2;
                                result.obj = e.getMessage() + " \n";
                                returnStr = "";
                                saveLogHandler.sendMessage(result);
                            }
                        }
                    };
                    logThread.start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles preset reset and delete. Message 1201 carries the preset Id in arg1 and 0 (reset) or
     * 1 (delete) in arg2, and opens a confirm dialog whose buttons post 10/11 or 20/21. Cases 10
     * and 20 apply the change to GlobalVars.arrPreset, rebuild both lists and save the whole
     * array.
     */
    Handler PresetHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The cancel codes of the two confirm dialogs only close the dialog.
            if(msg.what == 11 || msg.what == 21)
                if (mDlg!=null) {mDlg.cancel();mDlg = null;}

            if (msg.what == 10) {
                if (mDlg!=null) {mDlg.cancel();mDlg = null;}
                for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                    if (GlobalVars.arrPreset.get(i).Id == presetSelID) {
                        UserPreset preset = GlobalVars.arrPreset.get(i);
                        // resetDefault restores the preset matched by Id, and set() stores it back
                        // at the same index. The toast names the restored preset.
                        preset.resetDefault(preset.Id,context);
                        GlobalVars.arrPreset.set(i,preset);

                        Toast.makeText(context,
                                String.format(getString(R.string.str_restored),preset.name),Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                // Rebuilds both lists from the updated array, so they keep arrPreset's order.
                // Presets whose ProbeType is neither 0 nor 1 are left out.
                convexPreset = new ArrayList<UserPreset>();
                linearPreset = new ArrayList<UserPreset>();
                for(int i=0;i<GlobalVars.arrPreset.size();i++) {
                    switch (GlobalVars.arrPreset.get(i).ProbeType) {
                        case 0: convexPreset.add(GlobalVars.arrPreset.get(i)); break;
                        case 1: linearPreset.add(GlobalVars.arrPreset.get(i)); break;
                    }
                }
                mPresetAdapterConvex = new SpinPresetListADT(context,
                        R.layout.preset_row_edt, convexPreset,PresetHandler,1);
                list_convex.setAdapter(mPresetAdapterConvex);
                mPresetAdapterConvex.notifyDataSetChanged();
                mPresetAdapterLinear = new SpinPresetListADT(context,
                        R.layout.preset_row_edt, linearPreset,PresetHandler,1);
                list_linear.setAdapter(mPresetAdapterLinear);
                mPresetAdapterLinear.notifyDataSetChanged();

                // List heights are fixed at 45 dp per row, so every row fits without scrolling.
                // For example, 3 convex presets give 135 dp, which is 270 px at density 2.
                ViewGroup.LayoutParams params = list_convex.getLayoutParams();
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45*convexPreset.size(), context.getResources().getDisplayMetrics());
                list_convex.setLayoutParams(params);
                list_convex.requestLayout();
                ViewGroup.LayoutParams paramsl = list_linear.getLayoutParams();
                paramsl.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45*linearPreset.size(), context.getResources().getDisplayMetrics());
                list_linear.setLayoutParams(paramsl);
                list_linear.requestLayout();
                // Saves every preset as an element of a JSONArray under ArrPreset in
                // DEVICE_SETTING. Each element is a Gson JSON string, not an object, so a reader
                // must parse each element as a string holding JSON.
                JSONArray arrjson = new JSONArray();
                for(int i=0; i < GlobalVars.arrPreset.size(); i++) {
                    try {
                        Gson gson = new Gson();
                        String presetjason = gson.toJson(GlobalVars.arrPreset.get(i));
                        // put with an index declares JSONException, hence the try around each
                        // item. A failed item is printed and skipped.
                        arrjson.put(i,presetjason);
                        Log.e("CloseConnection", i + "th ArrPreset :" + presetjason.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                SharedPreferences presetpref = getSharedPreferences("DEVICE_SETTING", 0); // 0 - for private mode
                SharedPreferences.Editor presetprefeditor = presetpref.edit();
                presetprefeditor.putString("ArrPreset", arrjson.toString());
                presetprefeditor.commit();
            }
            if (msg.what == 20) {
                if (mDlg!=null) {mDlg.cancel();mDlg = null;}
                for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                    if (GlobalVars.arrPreset.get(i).Id == presetSelID) {
                        Toast.makeText(context,
                                String.format(getString(R.string.str_deleted),GlobalVars.arrPreset.get(i).name),Toast.LENGTH_SHORT).show();
                        // Removes the first preset whose Id matches. The break stops the loop
                        // there, so a repeated Id removes only one entry.
                        GlobalVars.arrPreset.remove(i);
                        break;
                    }
                }
                // Rebuilds the two lists and saves the shortened array in the same way as case 10.
                convexPreset = new ArrayList<UserPreset>();
                linearPreset = new ArrayList<UserPreset>();
                for(int i=0;i<GlobalVars.arrPreset.size();i++) {
                    switch (GlobalVars.arrPreset.get(i).ProbeType) {
                        case 0: convexPreset.add(GlobalVars.arrPreset.get(i)); break;
                        case 1: linearPreset.add(GlobalVars.arrPreset.get(i)); break;
                    }
                }
                mPresetAdapterConvex = new SpinPresetListADT(context,
                        R.layout.preset_row_edt, convexPreset,PresetHandler,1);
                list_convex.setAdapter(mPresetAdapterConvex);
                mPresetAdapterConvex.notifyDataSetChanged();
                mPresetAdapterLinear = new SpinPresetListADT(context,
                        R.layout.preset_row_edt, linearPreset,PresetHandler,1);
                list_linear.setAdapter(mPresetAdapterLinear);
                mPresetAdapterLinear.notifyDataSetChanged();
                JSONArray arrjson = new JSONArray();
                for(int i=0; i < GlobalVars.arrPreset.size(); i++) {
                    try {
                        Gson gson = new Gson();
                        String presetjason = gson.toJson(GlobalVars.arrPreset.get(i));
                        arrjson.put(i,presetjason);
                        Log.e("CloseConnection", i + "th ArrPreset :" + presetjason.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                SharedPreferences presetpref = getSharedPreferences("DEVICE_SETTING", 0); // 0 - for private mode
                SharedPreferences.Editor presetprefeditor = presetpref.edit();
                presetprefeditor.putString("ArrPreset", arrjson.toString());
                presetprefeditor.commit();
            }

            if(msg.what ==1201){
                if(msg.arg2 == 0){//reset
                    int id = msg.arg1;
                    // Stored for the confirm code that follows, because the dialog's answer
                    // carries no Id.
                    presetSelID = id;
                    for (int i=0;i<GlobalVars.arrPreset.size();i++) {
                        if(GlobalVars.arrPreset.get(i).Id == id) {
                            UserPreset preset = GlobalVars.arrPreset.get(i);
                            if (mDlg!=null) {mDlg.cancel();mDlg = null;}
                            mDlg = new Dialog(context);
                            showEventDialog("User Preset",
                                    String.format(getString(R.string.str_preset_reset),preset.name),
                                    getString(R.string.str_reset), getString(R.string.btn_cancel), 10, 11, PresetHandler, mDlg);
                            // Returns after the first match. An Id that is not in arrPreset opens
                            // no dialog at all.
                            return;
                        }
                    }
                }
                else if(msg.arg2 == 1) {//delete
                    int id = msg.arg1;
                    presetSelID = id;
                    for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                        if (GlobalVars.arrPreset.get(i).Id == id) {
                            UserPreset preset = GlobalVars.arrPreset.get(i);
                            if (mDlg!=null) {mDlg.cancel();mDlg = null;}
                            mDlg = new Dialog(context);
                            showEventDialog("User Preset",
                                    String.format(getString(R.string.str_preset_delete),preset.name),
                                    getString(R.string.btn_delete), getString(R.string.btn_cancel), 20, 21, PresetHandler, mDlg);
                            return;
                        }
                    }
                }
            }
        }
    };

    /**
     * Serves the trusted Wi-Fi page (1100 toggles a row, 1101 confirms delete, 1102 cancels) and
     * the finish dialog of the password change (2001). setAppLogUI also passes it to the activity
     * log adapter.
     */
    @SuppressLint("HandlerLeak")
    Handler trustapHandler =new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1100:
                    Log.i("TimeCheck", "Patient Sel Item:" + msg.arg1);

                    int selitem = msg.arg1;
                    boolean found = false;

                    // If the tapped position is already checked it is removed, otherwise it is
                    // added, so a second tap unchecks the row.
                    for (int i = 0; i < apselChecks.size(); i++) {
                        if (selitem == apselChecks.get(i)) {
                            apselChecks.remove(i);
                            found = true;
                        }
                    }
                    if (found != true)
                        apselChecks.add(msg.arg1);

                    break;
                case 1101:
                    Log.e("trustAPListADT","trustAPListADT.listitem.size():"+trustAPListADT.listitem.size());
                    int size1 = apselChecks.size();

                    // Looks up each checked position in the adapter and removes that SSID string
                    // from GlobalVars.trustedWifi.
                    for(int index =0;index <size1;index++) {
                        String item = (String) trustAPListADT.getItem(apselChecks.get(index));
                        GlobalVars.trustedWifi.remove(item);

                    }
                    try {
                        // Rewrites TrustSSID as a JSON array of objects with a single ssid key,
                        // for example [{"ssid":"lab"}], from what is left in the list.
                        JSONArray ssidArray= new JSONArray();

                        for (int i = 0; i < GlobalVars.trustedWifi.size(); i++) {
                            JSONObject ssidObject = new JSONObject();
                            ssidObject.put("ssid", GlobalVars.trustedWifi.get(i));
                            ssidArray.put(ssidObject);
                        }

                        SharedPreferences trsutedapsharedpref = getSharedPreferences("TrustSSID", 0); // 0 - for private mode
                        SharedPreferences.Editor trustapSharedprefeditor = trsutedapsharedpref.edit();
                        trustapSharedprefeditor.putString("TrustSSID", ssidArray.toString());
                        trustapSharedprefeditor.commit();}
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }

                    // Clears the selection and builds a new adapter, so row positions match the
                    // shortened list.
                    apselChecks.clear();
                    trustAPListADT = new TrustAPListADT(context, GlobalVars.trustedWifi, trustapHandler);
                    list_trustap.setAdapter(trustAPListADT);


                    break;

                case 1102:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }

                    break;
                case 2001:

                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    SharedPreferences pref1 = getSharedPreferences("DEVICE_SETTING", 0); // 0 - for private mode
                    // After a password change the user is logged out. Login and auto-logout are
                    // cleared and auto-logout is saved, the logout is logged when jni exists, and
                    // the app is restarted.
                    GlobalVars.isLogin = false;
                    GlobalVars.isAutoLogout = false;
                    SharedPreferences.Editor editor1 = pref1.edit();
                    editor1.putBoolean("isAutoLogout", GlobalVars.isAutoLogout);
                    editor1.commit();

                    if (GlobalVars.jni != null) {
                        AppLog db = new AppLog();
                        db.timestamp = System.currentTimeMillis();
                        db.log = getString(R.string.str_log_logout);
                        GlobalVars.jni.UpsertAppLog(db);
                    }
                    restartApp(getApplicationContext());

            }

        }
    };
    int deltarget=-1;

    /**
     * Handles the Wi-Fi pickers, network deletion and DICOM test results. 1 shows the configured
     * networks, 2 stores the picked one in the slot chosen by wifi_mode, 1100 to 1102 delete a
     * network, and 20/21 answer the SSID-not-set prompt. 50 to 53 are test results and 60 reruns
     * the test.
     */
    @SuppressLint("HandlerLeak")
    Handler wifiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:

                    break;
                case 1:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // With no configured networks the wait dialog still closes, but no list
                    // appears.
                    if (GlobalVars.wifiList != null && GlobalVars.wifiList.size() > 0) {
                        int sel = 0;
                        // Preselects the row whose SSID equals the saved one for the current mode.
                        // If none matches, row 0 is preselected. With several matches the last one
                        // wins.
                        for (int i = 0; i < GlobalVars.wifiList.size(); i++) {
                            WifiConfiguration wifi = GlobalVars.wifiList.get(i);
                            Log.e("ScanResult", "SSID:" + wifi.SSID);
                            Log.e("ScanResult", "BSSID:" + wifi.BSSID);
                            if ((wifi_mode == 0 && GlobalVars.internet_ssid.equals(wifi.SSID) || (wifi_mode == 1 && GlobalVars.device_ssid
                                    .equals(wifi.SSID))))
                                sel = i;
                        }
                        mWifiListADT = new WifiListADT(context,
                                R.layout.wifi_row, GlobalVars.wifiList, wifiHandler,wifi_mode);
                        mWifiListADT.setSelect(sel);
                        // Choosing a row comes back as 2, with the row in arg1; the cancel button
                        // comes back as 3.
                        showWIFIListDialog("", "Cancel", 2, 3, wifiHandler, mDlg, mWifiListADT);
                    }

                    break;
                case 2:
                    int sel = msg.arg1;
                    if (wifi_mode == 0) {
                        // Stores WifiConfiguration.SSID as Android returns it, which keeps text
                        // SSIDs in double quotes. ConnectionTest compares against getSSID in that
                        // same quoted form.
                        GlobalVars.internet_ssid = GlobalVars.wifiList.get(sel).SSID;
                        GlobalVars.internet_bssid = GlobalVars.wifiList.get(sel).BSSID;
                    } else {
                        GlobalVars.device_ssid = GlobalVars.wifiList.get(sel).SSID;
                        GlobalVars.device_bssid = GlobalVars.wifiList.get(sel).BSSID;
                    }
                    // Writes every Wi-Fi value, not only the changed pair, so the WIFI_SETTING
                    // file always matches GlobalVars after a pick.
                    SharedPreferences pref = getSharedPreferences("WIFI_SETTING", 0); // 0 - for private mode
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("internet_ssid", GlobalVars.internet_ssid);
                    editor.putString("internet_bssid", GlobalVars.internet_bssid);
                    editor.putString("internet_pwd", GlobalVars.internet_pwd);
                    editor.putString("device_ssid", GlobalVars.device_ssid);
                    editor.putString("device_bssid", GlobalVars.device_bssid);
                    editor.putString("device_pwd", GlobalVars.device_pwd);
                    editor.putBoolean("useAutoWifi", GlobalVars.useAutoWifi);
                    editor.commit();


                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    // setDicomUI reads the values back from WIFI_SETTING and refreshes the two
                    // network labels.
                    setDicomUI();

                    break;
                case 3:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    break;
                case 20:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    // The Setting button of the SSID-not-set prompt lands here and opens the Wi-Fi
                    // page, so the user can pick an internet network.
                    setDicomUI();

                    ChangeLayout(7);
                    break;
                case 21:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }

                    break;
                case 50:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    showSimpleMessage("", getString(R.string.str_pacs_succ), mDlg);
                    // The settings used for the test are stored again, whatever the outcome of the
                    // test.
                    GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
                    break;
                case 51:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    showSimpleMessage("", getString(R.string.str_pacs_fail), mDlg);
                    GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
                    break;
                case 52:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    showSimpleMessage("", getString(R.string.str_mws_succ), mDlg);
                    GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
                    break;
                case 53:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    showSimpleMessage("", getString(R.string.str_mws_fail), mDlg);
                    GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
                    break;

                case 60:
                    ConnectionTest(testMode);
                    break;
                case 1100:
                    Log.e("TimeCheck", "1100:");

                    // Row to delete, kept until the user confirms with 1101; -1 means none is
                    // pending.
                    deltarget=msg.arg1;
                    if (delDlg != null) {
                        delDlg.dismiss();
                        delDlg = null;
                    }
                    delDlg = new Dialog(context);
                    showEventDialog("", getString(R.string.str_wifidel), getString(R.string.btn_delete), getString(R.string.btn_cancel), 1101, 1102, wifiHandler, delDlg);

                    break;

                case 1101:
                    Log.e("TimeCheck", "1101:"+deltarget);
                    if (delDlg != null) {
                        delDlg.dismiss();
                        delDlg = null;
                    }
                    if (GlobalVars.wifiList != null && GlobalVars.wifiList.size() > 0) {
                        for (int i = 0; i < GlobalVars.wifiList.size(); i++) {
                            // The loop acts only on index deltarget. An index past the end of a
                            // refreshed list removes nothing.
                            if (i == deltarget){
                                WifiConfiguration config = GlobalVars.wifiList.get(i);
                                // removeNetwork and saveConfiguration change the system's saved
                                // networks, and the list is reloaded afterwards so positions match
                                // again.
                                boolean res = GlobalVars.mainWifi.removeNetwork(config.networkId);
                                GlobalVars.mainWifi.saveConfiguration();
                                Log.e("TimeCheck", "WIFI Delete:"+res);
                                GlobalVars.wifiList = GlobalVars.mainWifi.getConfiguredNetworks();
                                deltarget=-1;
                                break;
                            }
                        }
                    }
                    // Posting 1 closes the old list dialog and reopens it with the refreshed
                    // entries.
                    wifiHandler.sendEmptyMessage(1);
                    break;
                case 1102:
                    if (delDlg != null) {
                        delDlg.dismiss();
                        delDlg = null;
                    }
                    break;
            }
        }

    };

    public FullSettingActivity() {
    }

    /**
     * Result path text shared by the backup and log-export threads. Each sets it before posting
     * its message and clears it afterwards.
     */
    String returnStr = "";

	/*
	 * Lists the parent folder, the subfolders and the .hca/.hcb files of a folder for importing.
	 */
	void getDir(String dirPath) {
		// A fresh list is built on every call, so the adapter created at the end gets its own
		// rows.
		mFilelist = new ArrayList<File>();
		mFilelist.clear();
		File f = new File(dirPath);
		File[] files = f.listFiles();
		// Sorts the entries in File's natural order, which compares path names, before filtering.
		// Folders and files are therefore mixed alphabetically.
		Arrays.sort(files, 0, files.length);
		// The parent goes first, so row 0 always moves one level up. The click listener refuses to
		// move past the parent of external storage.
		File parent = new File(f.getParent());
		mFilelist.add(parent);
		mCurrFile = f;
		for( int i = 0; i < files.length; i++) {
			File file = files[i];
			if( file.isHidden() ) {
				continue;
			}
			String fileStr = file.getName();
			// A file's name must be longer than four characters, and its last four must be .hca or
			// .hcb with matching case. So scan.HCB is left out, and a file named only .hca is too.
			if( fileStr.length() > 4 && !file.isDirectory() ) {
				String fileStr2 = fileStr.substring(fileStr.length()-4, fileStr.length());
				if( fileStr2.equals(".hca") || fileStr2.equals(".hcb") ) {
					mFilelist.add(file);
				}
			} else if( file.isDirectory() ) {
				mFilelist.add(file);
			}
		}
		// A new adapter replaces the old one, which also drops any earlier file selection.
		importAdapter = new ImportFileListADT(context, R.layout.file_row, mFilelist, backupHandler);
		importList.setAdapter(importAdapter);
		importAdapter.notifyDataSetChanged();
	}

	/*
	 * This section takes the total storage space available and the total memory in use and will display to the user the information as different graphics.
	 */ 
	@SuppressWarnings("deprecation")
	public void setUseage() {
		// Fills both copies of the free, used and other labels and refreshes both usage views. Any
		// exception is printed and leaves the labels as they were.
		try {
			String totalFree, totalUsed, totalOther;
			long free;
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Before API 18, StatFs offers only int block counts, so they are widened to long
			// before multiplying to avoid overflow. Later versions give bytes directly.
			if( android.os.Build.VERSION.SDK_INT < 18 ) {
				free = (long)statFs.getFreeBlocks() * (long)statFs.getBlockSize();
			} else {
				free = statFs.getAvailableBytes();
			}
			// More than 1024 MB is shown in GB with two decimals: 3,221,225,472 bytes is 3072 MB
			// and prints as 3.00 GB. Exactly 1024 MB still prints 1024 MB.
			if (free / 1024 / 1024 > 1024) {
				double mu1 = (double)free;
				double mu2 = mu1/1024/1024/1024;
				totalFree = String.format("%.2f", mu2)+" GB";
			}
			else
				totalFree = free / 1024 / 1024+" MB";
			txt_freespace.setText(context.getString(R.string.FREESPACE)+":"+totalFree);
			txt_freespaceb.setText(context.getString(R.string.FREESPACE)+":"+totalFree);
			// These global figures also feed the free-space checks of backup and import in
			// backupHandler.
			GlobalVars.totalSize = Utils.getTotalExternalMemorySize();
			GlobalVars.freeSize = Utils.getFreeExternalMemorySize();
			// Used space is the size of the app's files directory, not of all storage.
			GlobalVars.usedSize = Utils.folderMemoryCheck(context.getFilesDir().getAbsolutePath());
			if (GlobalVars.usedSize / 1024 / 1024 > 1024) {
				double mu1 = (double)GlobalVars.usedSize;
				double mu2 = mu1/1024/1024/1024;
				totalUsed = String.format("%.2f", mu2)+" GB";
			}
			else
				totalUsed = GlobalVars.usedSize / 1024 / 1024 +" MB";
			txt_usage.setText(getString(R.string.SPACE_USEAGE)+":"+totalUsed);
			txt_usageb.setText(getString(R.string.SPACE_USEAGE)+":"+totalUsed);
			// Other is what remains of the total after free space and the app's own data. For
			// example, 32 GB total, 10 GB free and 2 GB of app data give 20.00 GB.
			long otherSize = GlobalVars.totalSize-GlobalVars.freeSize-GlobalVars.usedSize;
			if (otherSize / 1024 / 1024 > 1024) {
				double total1 = (double)otherSize;
				double total2 = total1/1024/1024/1024;
				totalOther = String.format("%.2f", total2)+" GB";
			}
			else
				totalOther = otherSize/1024/1024+" MB";
			txt_other.setText(getString(R.string.SPACE_OTHER)+":"+totalOther);
			txt_otherb.setText(getString(R.string.SPACE_OTHER)+":"+totalOther);
			useView.refresh();
			useViewb.refresh();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this screen with the global activity list; onDestroy removes it again.
		GlobalVars.am.addActivity(this);
		com.obbebex.android.hermione.utils.Log.e("AppFlow", "FullSetting OnCreate");
		// Display metrics are stored globally, and onResume refreshes them.
		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		GlobalVars.density = GlobalVars.metrics.density;
		GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;
		
		// Extra-large screens, and large screens above 320 dpi, count as tablets (devType 0); all
		// others are phones (devType 1). Both are locked to sensor landscape. devType 2, which
		// guards the menu/content layout throughout, is not set here.
		if( ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ||
				((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && GlobalVars.densityDPI>320) )
		{
			//Tablet
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 0;
		}
		else
		{
			//Phone
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 1;
		}
		
		setContentView(R.layout.activity_setting);
		
		// context must be set before any code below builds dialogs, adapters or strings with it.
		context = this;
		
		// hidden developer mode: enabled after more than five taps
		findViewById(R.id.btn_devmode).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				devCnt++;
				// devCnt starts at 0, so the sixth tap is the first to pass this check. It and
				// every later tap show the log export button and set the three global flags.
				if(devCnt>5) {
					btn_savelog.setVisibility(View.VISIBLE);
					GlobalVars.isHcmHcp = true;
					GlobalVars.isFullMode = true;
					GlobalVars.isPWMEnable = true;
				}
			}
		});
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ly_dev = (LinearLayout) findViewById(R.id.ly_device);
		ly_imageoption = (LinearLayout) findViewById(R.id.ly_imageoption);
		
		// ly_content and ly_menu exist only for devType 2. For other types they stay null, and
		// each use of them below is guarded by a devType check.
		if(GlobalVars.devType==2) {
			ly_content = (LinearLayout) findViewById(R.id.ly_content);
			ly_menu = (LinearLayout) findViewById(R.id.ly_menu);
		}
		
		ly_freqidx = (LinearLayout) findViewById(R.id.ly_freqidx);
		ly_linemode = (LinearLayout) findViewById(R.id.ly_linemode);
		ly_samplemode = (LinearLayout) findViewById(R.id.ly_samplemode);
		
		setting_dicom = (LinearLayout) findViewById(R.id.dlg_pacs);
		setting_wifi = (LinearLayout) findViewById(R.id.wifi_setting);
		dlg_pwchange = (LinearLayout) findViewById(R.id.dlg_pwchange);
		dlg_trustwifi = (LinearLayout) findViewById(R.id.dlg_trustwifi);
		dlg_actlog = (LinearLayout) findViewById(R.id.dlg_actlog);
		
		// Probe type 0 outside player mode, and player mode itself, hide the frequency, line and
		// sample rows. Any other probe outside player mode shows the frequency row alone.
		if(GlobalVars.probetype==0 && !GlobalVars.isPlayer) {
			ly_freqidx.setVisibility(View.GONE);
			ly_linemode.setVisibility(View.GONE);
			ly_samplemode.setVisibility(View.GONE);
		}
		else if(GlobalVars.probetype!=0 && !GlobalVars.isPlayer) {
			ly_freqidx.setVisibility(View.VISIBLE);
			ly_linemode.setVisibility(View.GONE);
			ly_samplemode.setVisibility(View.GONE);
		}
		else {
			ly_freqidx.setVisibility(View.GONE);
			ly_linemode.setVisibility(View.GONE);
			ly_samplemode.setVisibility(View.GONE);
		}
		
		// May be null when GlobalVars holds none. The device-page button below is enabled only
		// when a handler exists and GlobalVars.isReady is set.
		controlHander = GlobalVars.controlHander;
		// for E-mail Setting ////////////////////////////////////////////////////////////////////////
		ly_recsetting = (LinearLayout) findViewById(R.id.ly_recsetting);
		ly_recsize = (LinearLayout) findViewById(R.id.ly_recsize);
		chk_rec = (CheckBox) findViewById(R.id.chk_rec);
		
		// The recording-size row is shown only while e-mail is allowed. The flag itself is saved
		// in onDestroy.
		chk_rec.setChecked(GlobalVars.isAllowEmail);
		if(GlobalVars.isAllowEmail) ly_recsize.setVisibility(View.VISIBLE);
		else ly_recsize.setVisibility(View.GONE);
		
		chk_rec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.isAllowEmail = isChecked;
				if(isChecked) ly_recsize.setVisibility(View.VISIBLE);
				else ly_recsize.setVisibility(View.GONE);
			}
		});
		// for Backup List ////////////////////////////////////////////////////////////////
		ly_backup = (LinearLayout) findViewById(R.id.ly_backup);
		backupList = (ListView) findViewById(R.id.backuplist);
		btn_bakcup_sel_all = (Button) findViewById(R.id.btn_bakcup_sel_all);
		btn_backupdone = (Button) findViewById(R.id.btn_backupdone);
		txt_backupselect = (TextView) findViewById(R.id.txt_backupselect);
		
		setting_preset = (LinearLayout) findViewById(R.id.setting_preset);
		
		ly_import = (LinearLayout) findViewById(R.id.ly_import);
		importList = (ListView) findViewById(R.id.importlist);
		btn_import_sel_all = (Button) findViewById(R.id.btn_import_sel_all);
		btn_importdone = (Button) findViewById(R.id.btn_importdone);
		txt_importselect = (TextView) findViewById(R.id.txt_importselect);
		
		btn_savelog = (Button) findViewById(R.id.btn_savelog);
		
		txt_freespace = (TextView) findViewById(R.id.txt_freespace);
		txt_usage = (TextView) findViewById(R.id.txt_usedspace);
		view_usage = (LinearLayout) findViewById(R.id.view_usage);
		useView = new UsageView(FullSettingActivity.this, view_usage);
		useView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		view_usage.addView(useView);
		
		txt_freespaceb = (TextView) findViewById(R.id.txt_freespaceb);
		txt_usageb = (TextView) findViewById(R.id.txt_usedspaceb);
		
		view_usageb = (LinearLayout) findViewById(R.id.view_usageb);
		
		useViewb = new UsageView(FullSettingActivity.this, view_usageb);
		useViewb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		view_usageb.addView(useViewb);
		
		txt_other = (TextView) findViewById(R.id.txt_other);
		txt_otherb = (TextView) findViewById(R.id.txt_otherb);
		
		// Creates the decoder if no earlier screen did, because the patient list and the settings
		// below are read through it.
		if(GlobalVars.jni==null) GlobalVars.jni = new ImageDecoder();
		
		patients = GlobalVars.jni.getAllPatients();
		backupAdapter = new BackupListADT(FullSettingActivity.this, R.layout.patient_row, patients, backupHandler);
		
		backupList.setAdapter(backupAdapter);
		backupAdapter.notifyDataSetChanged();
		backupAdapter.setShow(true);
		
		txt_backupselect.setText(backupAdapter.getTotalFileSizeString());
		
		backupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped patient, then recomputes the size text and whether the backup
				// button is usable.
				backupAdapter.setCheckPos(position);
				backupAdapter.notifyDataSetChanged();
				txt_backupselect.setText(backupAdapter.getTotalFileSizeString());
				if(backupAdapter.getSelected().size()>0) {
					btn_backupdone.setEnabled(true);
					btn_backupdone.setAlpha(1);
				}
				else {
					btn_backupdone.setEnabled(false);
					btn_backupdone.setAlpha((float) 0.5);
				}
			}
		});
		
		txt_importselect.setText(backupAdapter.getTotalFileSizeString());
		
		importList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the parent folder added by getDir, so tapping it moves up a level.
				File file = mFilelist.get(position);
				if (file.isDirectory()) {
					// Entering a folder clears the selection and shows zero items.
					txt_importselect.setText(String.format(context.getString(R.string.MSG_ITEM_SELECTED),"0","0KB"));
					importAdapter.listitem.clear();
					if (file.canRead()) {
						// Stops at the parent of external storage. From /storage/emulated/0, row 0
						// is /storage/emulated, which equals that parent and is refused.
						if(file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getParent())) {
							Log.e("TimeCheck", "1 ");
							return;
						}
						// getDir replaces both mFilelist and importAdapter, so later row positions
						// refer to the new folder.
						getDir(mFilelist.get(position).getAbsolutePath());
					} else {
	    				// An unreadable folder gets an alert naming it, and the list stays where
	    				// it is.
	    				new AlertDialog.Builder(context)
	        			.setTitle(String.format(getString(R.string.DLG_MSG_CANT_SELECT), file.getName()))
	        			.setPositiveButton(getString(R.string.btn_ok), null).show();
					}
				}
				else {
					importAdapter.setCheckPos(position);
					importAdapter.notifyDataSetChanged();
					txt_importselect.setText(importAdapter.getTotalFileSizeString());
				}
				if(importAdapter.getFiles().length>0) {
					btn_importdone.setEnabled(true);
					btn_importdone.setAlpha(1);
				}
				else {
					btn_importdone.setEnabled(false);
					btn_importdone.setAlpha((float) 0.5);
				}
			}
		});
		
		btn_bakcup_sel_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backupAdapter.selectAll();
				txt_backupselect.setText(backupAdapter.getTotalFileSizeString());
			}
		});
		
		btn_backupdone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
				mDlg = new Dialog(context);
				// Yes and No post 9990 and 9991 to backupHandler, which checks the selection and
				// the free space before asking for a folder.
				showEventDialog(getString(R.string.DLG_TITLE_BACKUP), getString(R.string.DLG_MSG_BACKUP), getString(R.string.BTN_YES), getString(R.string.BTN_NO), 9990, 9991, backupHandler, mDlg);
			}
		});
		
		btn_import_sel_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				importAdapter.selectAll();
				txt_importselect.setText(importAdapter.getTotalFileSizeString());
			}
		});
		
		btn_importdone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
				mDlg = new Dialog(context);
				// Yes and No post 9992 and 9993. The import itself is started from case 9992 after
				// the space check.
				showEventDialog(getString(R.string.DLG_TITLE_IMPORT), getString(R.string.DLG_MSG_IMPORT), getString(R.string.BTN_YES), getString(R.string.BTN_NO), 9992, 9993, backupHandler, mDlg);
			}
		});
		
		txt_devname = (TextView) findViewById(R.id.txt_devname);
		txt_battery = (TextView) findViewById(R.id.txt_battery);
		
		txt_wifi_ssid = (TextView) findViewById(R.id.txt_wifi_ssid);
		txt_wifi_key = (TextView) findViewById(R.id.txt_wifi_key);
		
		txt_preset = (TextView) findViewById(R.id.txt_currapp);
		txt_preset.setText(""+GlobalVars.preset_mode);
		
		txt_recsize = (TextView)findViewById(R.id.txt_recsize);
		
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Message 18 is sent with no data once when the screen opens and again each time the
		// device page is shown.
		if(controlHander!=null)
			controlHander.sendEmptyMessage(18);

		txt_devname.setText(""+GlobalVars.device_name);
		txt_wifi_ssid.setText(context.getString(R.string.str_ssid)+": "+GlobalVars.ssid);
		txt_wifi_key.setText(context.getString(R.string.edt_passwd)+": "+GlobalVars.ssid_key);
		
		txt_fwpname = (TextView) findViewById(R.id.txt_fwpname);
		txt_fwversion = (TextView) findViewById(R.id.txt_fwversion);
		txt_fwdate = (TextView) findViewById(R.id.txt_fwdate);
		
		txt_fwpname.setText(GlobalVars.fw_pname);
		txt_fwversion.setText(GlobalVars.fw_version);
		txt_fwdate.setText(GlobalVars.fw_date);
		
		txt_recsize.setText(GlobalVars.recordSize+"MB");
		Button btn_dsetting = (Button) findViewById(R.id.btn_dsetting);
		// The device page needs both a control handler and a ready device. Otherwise its button is
		// disabled and greyed out.
		if(controlHander!=null && GlobalVars.isReady) {
			btn_dsetting.setTextColor(Color.WHITE);
			btn_dsetting.setEnabled(true);
		}
		else {
			btn_dsetting.setEnabled(false);
			btn_dsetting.setTextColor(Color.GRAY);
		}
		
		btn_dsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				controlHander.sendEmptyMessage(18);
				ly_dev.setVisibility(View.VISIBLE);
				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				ly_imageoption.setVisibility(View.GONE);
				ly_recsetting.setVisibility(View.GONE);
				ly_backup.setVisibility(View.GONE);
				ly_import.setVisibility(View.GONE);

				ChangeLayout(0);
				
				// Refreshes the device page labels from GlobalVars each time it opens, including
				// battery, firmware and current preset.
				txt_devname.setText(""+GlobalVars.device_name);
				txt_wifi_ssid.setText(context.getString(R.string.str_ssid)+": "+GlobalVars.ssid);
				txt_wifi_key.setText(context.getString(R.string.edt_passwd)+": "+GlobalVars.ssid_key);
				txt_battery.setText(GlobalVars.battery+"%");
				
				txt_fwpname.setText(""+GlobalVars.fw_pname);
				txt_fwversion.setText(""+GlobalVars.fw_version);
				txt_fwdate.setText(""+GlobalVars.fw_date);
				
				txt_preset.setText(""+GlobalVars.preset_mode);
			}
		});

		Button btn_imagesetting = (Button) findViewById(R.id.btn_imageoption);
		// The image option page and its button are both hidden at start, so this listener runs
		// only if the button is made visible again.
		btn_imagesetting.setVisibility(View.GONE);
		ly_imageoption.setVisibility(View.GONE);
		
		btn_imagesetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GlobalVars.controlSocket!=null)
				{
					// Asks the device for its frequency before the page shows, when a control
					// socket exists.
					Packet p = new Packet();
					p.ReadFrequency();
					GlobalVars.controlSocket.SendData(p.toByte());
				}
				if(GlobalVars.probetype==0 && !GlobalVars.isPlayer) {
					ly_freqidx.setVisibility(View.GONE);
					ly_linemode.setVisibility(View.GONE);
					ly_samplemode.setVisibility(View.GONE);
				}
				else if(GlobalVars.probetype!=0 && !GlobalVars.isPlayer) {
					ly_freqidx.setVisibility(View.VISIBLE);
					ly_linemode.setVisibility(View.GONE);
					ly_samplemode.setVisibility(View.GONE);
				}
				else {
					ly_freqidx.setVisibility(View.GONE);
					ly_linemode.setVisibility(View.GONE);
					ly_samplemode.setVisibility(View.GONE);
				}
				
				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				// The line density and 512-sample options are enabled only with a live device;
				// otherwise they are greyed out.
				if(controlHander!=null && GlobalVars.isReady) {
					chk_linedensity.setEnabled(true);
					chk_linedensity.setTextColor(Color.WHITE);
					chk_mode512.setEnabled(true);
					chk_mode512.setTextColor(Color.WHITE);
				}
				else {
					chk_linedensity.setEnabled(false);
					chk_linedensity.setTextColor(Color.GRAY);
					chk_mode512.setEnabled(false);
					chk_mode512.setTextColor(Color.GRAY);
				}
				
				ly_dev.setVisibility(View.GONE);
				ly_imageoption.setVisibility(View.VISIBLE);
				ly_recsetting.setVisibility(View.GONE);
				ly_backup.setVisibility(View.GONE);
				ly_import.setVisibility(View.GONE);

				ChangeLayout(1);
			}
		});
		
		Button btn_recsetting = (Button) findViewById(R.id.btn_showRec);//recording
		btn_recsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				ly_dev.setVisibility(View.GONE);
				ly_imageoption.setVisibility(View.GONE);
				ly_recsetting.setVisibility(View.VISIBLE);
				ly_backup.setVisibility(View.GONE);
				ly_import.setVisibility(View.GONE);

				ChangeLayout(2);
			}
		});
		
		Button btn_backupsetting = (Button) findViewById(R.id.btn_showBackup);
		btn_backupsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }

				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				// Storage figures are refreshed each time the backup page opens.
				setUseage();
				
				ly_dev.setVisibility(View.GONE);
				ly_imageoption.setVisibility(View.GONE);
				ly_recsetting.setVisibility(View.GONE);
				ly_backup.setVisibility(View.VISIBLE);
				ly_import.setVisibility(View.GONE);

				ChangeLayout(3);
				
				// The done button follows the current selection, which survives page switches
				// because the adapter is kept.
				if(backupAdapter.getSelected().size()>0) {
					btn_backupdone.setEnabled(true);
					btn_backupdone.setAlpha(1);
				}
				else {
					btn_backupdone.setEnabled(false);
					btn_backupdone.setAlpha((float) 0.5);
				}
			}
		});
		
		Button btn_importsetting = (Button) findViewById(R.id.btn_showImport);
		btn_importsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
				
				if(GlobalVars.devType==2) { isContent = true; ly_menu.setVisibility(View.GONE); ly_content.setVisibility(View.VISIBLE); }
				setUseage();
				// Import always starts at the root of external storage, so the previous folder and
				// its selection are discarded.
				getDir(Environment.getExternalStorageDirectory().getAbsolutePath());
				
				ly_dev.setVisibility(View.GONE);
				ly_imageoption.setVisibility(View.GONE);
				ly_recsetting.setVisibility(View.GONE);
				ly_backup.setVisibility(View.GONE);
				ly_import.setVisibility(View.VISIBLE);

				ChangeLayout(4);
				
				if(importAdapter.getFiles().length>0) {
					btn_importdone.setEnabled(true);
					btn_importdone.setAlpha(1);
				}
				else {
					btn_importdone.setEnabled(false);
					btn_importdone.setAlpha((float) 0.5);
				}
			}
		});
		
		Button btn_presetsetting = (Button) findViewById(R.id.btn_showPreset);
		btn_presetsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangeLayout(5);
				
				// The lists are looked up here rather than in onCreate. PresetHandler's rebuild
				// cases use these fields, so the preset page must have been opened first.
				list_convex = (ListView) findViewById(R.id.list_convex);
	    		list_linear = (ListView) findViewById(R.id.list_linear);
	    		
	    		convexPreset = new ArrayList<UserPreset>();
	    		linearPreset = new ArrayList<UserPreset>();
	    		for(int i=0;i<GlobalVars.arrPreset.size();i++)
	    		{
	    			// probe type 0: convex, 1: linear
	    			switch(GlobalVars.arrPreset.get(i).ProbeType)
	    			{
	    			case 0:
	    				convexPreset.add(GlobalVars.arrPreset.get(i));
	    				break;
	    			case 1:
	    				linearPreset.add(GlobalVars.arrPreset.get(i));
	    				break;
	    			default:
	    				break;
	    			}
	    		}
		    	
	    		// The adapters get PresetHandler, which receives the 1201 reset and delete
	    		// requests for their rows.
	    		SpinPresetListADT c_adapter = new SpinPresetListADT(context, R.layout.preset_row_edt, convexPreset, PresetHandler, 1);
	    		list_convex.setAdapter(c_adapter);
	    	    c_adapter.notifyDataSetChanged();

	    	    SpinPresetListADT l_adapter = new SpinPresetListADT(context, R.layout.preset_row_edt, linearPreset, PresetHandler, 1);
	    	    list_linear.setAdapter(l_adapter);
	    	    l_adapter.notifyDataSetChanged();
	    	    
	    	    ViewGroup.LayoutParams params = list_convex.getLayoutParams();
			 	params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (convexPreset.size())*45, context.getResources().getDisplayMetrics());
			 	list_convex.setLayoutParams(params);
			 	list_convex.requestLayout();
			 	
			 	params = list_linear.getLayoutParams();
			 	params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (linearPreset.size())*45, context.getResources().getDisplayMetrics());
			 	list_linear.setLayoutParams(params);
			 	list_linear.requestLayout();
			}
		});
		
		Button btn_changeRecSize = (Button) findViewById(R.id.btn_recsize);
		btn_changeRecSize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Keeps the soft keyboard hidden until the field is tapped.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				final Dialog dlg = new Dialog(context);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(R.layout.dlg_editcancel);
		        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it.
		        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		        TextView d_txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
		        d_txt_title.setText(getString(R.string.DLG_TITLE_RECSIZE));
		        final EditText edt_content = (EditText) dlg.findViewById(R.id.d_edt_content);
		        edt_content.setText(""+GlobalVars.recordSize);
		        edt_content.setInputType(InputType.TYPE_CLASS_NUMBER);
		        // Numeric input of at most 4 digits keeps the value within int range, up to 9999
		        // MB.
		        edt_content.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
		        Button d_btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
		        d_btn_ok.setText(getString(R.string.btn_save));
		        d_btn_ok.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		String sRec = ""+edt_content.getText().toString();
		        		// Empty input is ignored and the dialog stays open. A typed 0 is stored as
		        		// 1.
		        		if(sRec.length() == 0) return;
		        		GlobalVars.recordSize = Integer.parseInt(sRec);
		        		if(GlobalVars.recordSize < 1) GlobalVars.recordSize = 1;
		        		txt_recsize.setText(sRec+"MB");
		        		mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
		        		
		        		// The RecSize preferences hold the size and both export flags, and all
		        		// three are written together.
		        		SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
	            		SharedPreferences.Editor editor = prefs.edit();
		        		editor.putLong("RecSize", GlobalVars.recordSize);
		        		editor.putBoolean("exDicom", GlobalVars.exDicom);
		        		editor.putBoolean("exMp4", GlobalVars.exMp4);
		        		editor.commit();
		        		
		        		dlg.dismiss();
		        	}
		        });
		        Button d_btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
		        d_btn_cancel.setText(getString(R.string.btn_cancel));
		        d_btn_cancel.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
		        		dlg.dismiss();
		        	}
		        });
		        dlg.show();
			}
		});
		
		final Button btn_timeout = (Button)findViewById(R.id.btn_timeoutidx);
		final ListView list_timeout = (ListView)findViewById(R.id.list_timeout);
		final LinearLayout ly_timeout = (LinearLayout)findViewById(R.id.ly_timeout);
		final TextView txt_timeout = (TextView)findViewById(R.id.txt_timeoutidx);
		btn_timeout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ly_timeout.setVisibility(View.GONE);
				list_timeout.setVisibility(View.VISIBLE);
			}
		});
		
		String time = "";
		// Index 0 to 5 maps to 1, 5, 10, 30 and 60 minutes and never. Index 6 also reads never,
		// though the list offers only 0 to 5.
		switch(GlobalVars.timeoutIdx) {
		case 0: time = "1 minute"; break;
		case 1: time = "5 minutes"; break;
		case 2: time = "10 minutes"; break;
		case 3: time = "30 minutes"; break;
		case 4: time = "60 minutes"; break;
		case 5: time = "Never"; break;
		case 6: time = "Never"; break;
		}
		txt_timeout.setText(time);
		
		final List<Integer> timeList = new ArrayList<Integer>();
		timeList.add(0);
		timeList.add(1);
		timeList.add(2);
		timeList.add(3);
		timeList.add(4);
		timeList.add(5);
			
		final TimeoutListADT cadt = new TimeoutListADT(context, timeList);
		list_timeout.setAdapter(cadt);
		
		ViewGroup.LayoutParams params = list_timeout.getLayoutParams();
		// Height is 45 dp per row, 270 dp for the six entries, so the list shows them all at once.
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (timeList.size())*45, context.getResources().getDisplayMetrics());
		list_timeout.setLayoutParams(params);
		list_timeout.requestLayout();
		list_timeout.setVisibility(View.GONE);
		
        list_timeout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row index becomes the timeout index. It is saved as AutoLogoutIdx in
				// DEVICE_SETTING.
				GlobalVars.timeoutIdx = position;
				ly_timeout.setVisibility(View.VISIBLE);
				list_timeout.setVisibility(View.GONE);
				cadt.notifyDataSetChanged();
				String time = "";
				switch(GlobalVars.timeoutIdx) {
				case 0: time = "1 minute"; break;
				case 1: time = "5 minutes"; break;
				case 2: time = "10 minutes"; break;
				case 3: time = "30 minutes"; break;
				case 4: time = "60 minutes"; break;
				case 5: time = "Never"; break;
				case 6: time = "Never"; break;
				}
				txt_timeout.setText(time);
				
				SharedPreferences prefs = getSharedPreferences("DEVICE_SETTING", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("AutoLogoutIdx", GlobalVars.timeoutIdx);
        		editor.commit();
			}
		});
        
		Button btn_ssidsetting = (Button) findViewById(R.id.btn_wifi);
		btn_ssidsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Changing the device Wi-Fi needs a ready device. Otherwise a message explains why
				// and no dialog opens.
				if(!GlobalVars.isReady) {
					if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
					mDlg = new Dialog(context);
					showSimpleMessage("", getString(R.string.DLG_MSG_SSID_NOTCONN), mDlg);
					return;
				}
		        final Dialog dlg = new Dialog(context);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(R.layout.dlg_wifi);
		        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		        
		        TextView d_txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
		        d_txt_title.setText(getString(R.string.DLG_TITLE_WIFI));
		        
		        final EditText edt_ssid = (EditText) dlg.findViewById(R.id.d_edt_ssid);
		        final EditText edt_key = (EditText) dlg.findViewById(R.id.d_edt_key);
		        
		        edt_ssid.setText(""+GlobalVars.ssid);
		        edt_key.setText(""+GlobalVars.ssid_key);
		        
		        InputFilter[] fArray = new InputFilter[1];
		        // The filter caps both fields at 32 characters.
		        fArray[0] = new InputFilter.LengthFilter(32);
		        edt_ssid.setFilters(fArray);
		        edt_key.setFilters(fArray);
		        
		        Button d_btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
		        d_btn_ok.setText(getString(R.string.btn_save));
		        d_btn_ok.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		String _ssid = ""+edt_ssid.getText().toString();
		        		String _key = ""+edt_key.getText().toString();
		        		// The SSID must be 1 to 32 characters. The key must be 8 to 16 and pass
		        		// validatePassword. Each failure shows its own message and keeps the
		        		// dialog open.
		        		if(_ssid.length()<1 || _ssid.length()>32) {
		        			if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        	    	mDlg = new Dialog(context);
		        			showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), getString(R.string.DLG_MSG_SSID_LEN), mDlg);
		        			return;
		        		}
		        		if(_key.length()<8 || _key.length()>16) {
		        			if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        	    	mDlg = new Dialog(context);
		        	    	showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), getString(R.string.DLG_MSG_SSID_KEY_LEN), mDlg);
		        			return;
		        		}
		        		
		        		if(!GlobalVars.validatePassword(_key)) {
		        			if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        	    	mDlg = new Dialog(context);
		        	    	showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), getString(R.string.DLG_MSG_SSID_KEY_WORD), mDlg);
		        			return;
		        		}
		        		GlobalVars.ssid = _ssid;
		        		GlobalVars.ssid_key = _key;
		        		
		        		// ssid at offset 0, key at offset 33, zero padded
		        		byte[] bssid = _ssid.getBytes();
		        		byte[] bkey = _key.getBytes();
		        		// Two 33-byte slots, with the remaining bytes zero. For example, SSID lab
		        		// fills bytes 0 to 2 and a 10-character ASCII key fills 33 to 42.
		        		byte[] bb = new byte[66];
		        		Arrays.fill(bb, (byte) 0);
		        		
		        		System.arraycopy(bssid, 0, bb, 0, bssid.length);
		        		System.arraycopy(bkey, 0, bb, 33, bkey.length);
		        		Log.i("TimeCheck", _ssid+" to handler:"+GlobalVars.byteArrayToHex(_ssid.getBytes()));
		        		
		        		Message msg = new Message();
		        		msg.what = 26;
		        		msg.obj = bb;
		        		
		        		// Message 26 hands the packed buffer to the control handler. The labels
		        		// are updated here without waiting for any reply.
		        		controlHander.sendMessage(msg);
		        		
		        		txt_wifi_ssid.setText(""+edt_ssid.getText().toString());
		        		txt_wifi_key.setText(""+edt_key.getText().toString());
		        		mImm.hideSoftInputFromWindow(edt_ssid.getWindowToken(), 0);
		        		mImm.hideSoftInputFromWindow(edt_key.getWindowToken(), 0);
		        		
		        		if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        		mDlg = new Dialog(context);
		        		showSimpleMessage("", getString(R.string.DLG_MSG_SSID_CHANGE), mDlg);
		        		
		        		dlg.dismiss();
		        	}
		        });
		        Button d_btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
		        d_btn_cancel.setText(getString(R.string.btn_cancel));
		        d_btn_cancel.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		mImm.hideSoftInputFromWindow(edt_ssid.getWindowToken(), 0);
		        		mImm.hideSoftInputFromWindow(edt_key.getWindowToken(), 0);
		        		dlg.dismiss();
		        	}
		        });
		        dlg.show();
			}
		});
		
		Button btn_showDicom = (Button) findViewById(R.id.btn_server);
		
		// Shown when AppMode is 0 or developer mode is off. Otherwise the button keeps its layout
		// visibility.
		if(GlobalVars.AppMode==0 || !GlobalVars.isDevmode) btn_showDicom.setVisibility(View.VISIBLE);

		Button btn_wifisetting = (Button)findViewById(R.id.btn_wifisetting);
		btn_wifisetting.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				setDicomUI();
				ChangeLayout(7);
			}
		});
		
		btn_showDicom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setDicomUI();
				ChangeLayout(6);
			}
		});
		Button btn_showPwchange = (Button) findViewById(R.id.btn_pwchange);
		btn_showPwchange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setChangePWUI();
				ChangeLayout(8);
			}
		});
		Button btn_showTrustedAP = (Button) findViewById(R.id.btn_trustwifi);
		btn_showTrustedAP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTrustAPUI();
				ChangeLayout(9);
			}
		});
		Button btn_showActLog = (Button) findViewById(R.id.btn_actlog);
		btn_showActLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAppLogUI();
				ChangeLayout(10);
			}
		});
		Button btn_Devname = (Button) findViewById(R.id.btn_devname);
		btn_Devname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Renaming needs a ready device. Unlike the Wi-Fi dialog, nothing is shown when it
				// is not ready.
				if(!GlobalVars.isReady) return;
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				final Dialog dlg = new Dialog(context);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(R.layout.dlg_editcancel);
		        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		        TextView d_txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
		        d_txt_title.setText(getString(R.string.DLG_TITLE_DEVNAME));
		        final EditText edt_content = (EditText) dlg.findViewById(R.id.d_edt_content);
		        edt_content.setText(""+GlobalVars.device_name);
		        Log.e("TimeCheck", "dev:"+GlobalVars.device_name+":");
		        Button d_btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
		        d_btn_ok.setText(getString(R.string.btn_save));
		        d_btn_ok.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		// The name is sent as its default-charset bytes in message 12, with no
		        		// length check here.
		        		String sName = ""+edt_content.getText().toString();

		        		GlobalVars.device_name = sName;
		        		byte[] bb = sName.getBytes();
		        		txt_devname.setText(""+sName);
		        		
		        		Log.i("TimeCheck", sName+" to handler:"+GlobalVars.byteArrayToHex(sName.getBytes()));
		        		mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
		        		
		        		Message msg = new Message();
		        		msg.what = 12;
		        		msg.obj = bb;
		        		controlHander.sendMessage(msg);
		        		
		        		dlg.dismiss();
		        	}
		        });
		        Button d_btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
		        d_btn_cancel.setText(getString(R.string.btn_cancel));
		        d_btn_cancel.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		mImm.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
		        		dlg.dismiss();
		        	}
		        });
		        dlg.show();
			}
		});
		
		Button btn_fwUpdate = (Button) findViewById(R.id.btn_fwupdate);
		btn_fwUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Firmware update needs a ready device. Message 22 is sent to the control handler
				// before the confirm dialog appears.
				if(!GlobalVars.isReady) return;
				controlHander.sendEmptyMessage(22);
			    final Dialog dlg = new Dialog(context);
		        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dlg.setContentView(R.layout.dlg_okcancel);
		        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		        TextView d_txt_title = (TextView) dlg.findViewById(R.id.d_txt_title);
		        d_txt_title.setText(getString(R.string.DLG_TITLE_FWUPDATE));
		        TextView d_txt_content = (TextView) dlg.findViewById(R.id.d_txt_content);
		        // The message shows the device's current firmware version next to the version
		        // offered.
		        d_txt_content.setText(String.format(getString(R.string.str_msg_fwupgrade), GlobalVars.fw_version, "M1.00.11"));
		        
		        Button d_btn_ok = (Button) dlg.findViewById(R.id.d_btn_ok);
		        d_btn_ok.setText(getString(R.string.btn_confirm));
		        d_btn_ok.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        	    if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
		        		mDlg = new Dialog(context);
		        		PmsgDialog p = new PmsgDialog(context, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_FWUPDATE_ING), mDlg, false);
		        		// FwUpHandler writes its progress text through DialogHandler, so it must
		        		// point at this dialog's handler before fwCopy starts.
		        		DialogHandler = p.getHandler();
		        		Message msg = new Message();
		    	        msg.what = 0;
		    	        msg.obj = (Object)getString(R.string.DLG_MSG_FWUPDATE_ING);
		    	        DialogHandler.sendMessage(msg);
		    	        
		    	        // The asset copy runs off the main thread and reports only through
		    	        // FwUpHandler.
		    	        new Thread() {
		    	          public void run() {
		    	        	  fwCopy();
		    	          }
		    	        }.start();
		        		
		        		dlg.dismiss();
		        	}
		        });
		        Button d_btn_cancel = (Button) dlg.findViewById(R.id.d_btn_cancel);
		        d_btn_cancel.setText(getString(R.string.btn_cancel));
		        d_btn_cancel.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		dlg.dismiss();
		        	}
		        });
		        dlg.show();
			}
		});
		// The update button is hidden when the device already reports the offered version, and
		// also for probe type 2.
		if(GlobalVars.fw_version.equals("M1.00.11") || GlobalVars.probetype==2) btn_fwUpdate.setVisibility(View.INVISIBLE);
		else btn_fwUpdate.setVisibility(View.VISIBLE);
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back first leaves a devType 2 content page for the menu. Otherwise it closes the
				// screen.
				if(isContent) {
					isContent = false;
					if(GlobalVars.devType==2) {
						ly_content.setVisibility(View.GONE);
						ly_menu.setVisibility(View.VISIBLE);
					}
				}
				else finish();
			}
		});
		
		chk_ce = (CheckBox) findViewById(R.id.chk_ce);
		if(GlobalVars.isHeq) chk_ce.setChecked(true);
		chk_ce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.isHeq = isChecked;
			}
		});
		
		chk_interval = (CheckBox) findViewById(R.id.chk_interval);
		if(GlobalVars.isInterval) chk_interval.setChecked(true);
		chk_interval.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The socket is told first. Then scanHanlder gets 12350 when the box is checked or
				// 12351 when it is cleared.
				GlobalVars.controlSocket.setInterval(isChecked);
				if(isChecked) {
					GlobalVars.isInterval = true;
					GlobalVars.scanHanlder.sendEmptyMessage(12350);
				}
				else {
					GlobalVars.isInterval = false;
					GlobalVars.scanHanlder.sendEmptyMessage(12351);
				}
			}
		});
		
		chk_amode = (CheckBox) findViewById(R.id.chk_amode);
		if(GlobalVars.isAmode) chk_amode.setChecked(true);
		chk_amode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.isAmode = isChecked;
				
			}
		});
		
		seek_axial_black_rt = (SeekBar)findViewById(R.id.seek_axial_black_rt);
		seek_lateral_black_rt = (SeekBar)findViewById(R.id.seek_lateral_black_rt);
		seek_axial_black_th = (SeekBar)findViewById(R.id.seek_axial_black_th);
		seek_lateral_black_th = (SeekBar)findViewById(R.id.seek_lateral_black_th);
		
		seek_axial_white_rt = (SeekBar)findViewById(R.id.seek_axial_white_rt);
		seek_lateral_white_rt = (SeekBar)findViewById(R.id.seek_lateral_white_rt);
		seek_axial_white_th = (SeekBar)findViewById(R.id.seek_axial_white_th);
		seek_lateral_white_th = (SeekBar)findViewById(R.id.seek_lateral_white_th);
		seek_avealpha = (SeekBar)findViewById(R.id.seek_avealpha);
		
		txt_axial_black_rt = (TextView)findViewById(R.id.txt_axial_black_rt);
		txt_lateral_black_rt = (TextView)findViewById(R.id.txt_lateral_black_rt);
		txt_axial_black_th = (TextView)findViewById(R.id.txt_axial_black_th);
		txt_lateral_black_th = (TextView)findViewById(R.id.txt_lateral_black_th);
		
		txt_axial_white_rt = (TextView)findViewById(R.id.txt_axial_white_rt);
		txt_lateral_white_rt = (TextView)findViewById(R.id.txt_lateral_white_rt);
		txt_axial_white_th = (TextView)findViewById(R.id.txt_axial_white_th);
		txt_lateral_white_th = (TextView)findViewById(R.id.txt_lateral_white_th);
		txt_avealpha = (TextView)findViewById(R.id.txt_avealpha);
		
		seek_avealpha.setMax(50);
		seek_axial_black_rt.setMax(16);
		seek_lateral_black_rt.setMax(16);
		seek_axial_black_th.setMax(32);
		seek_lateral_black_th.setMax(32);
		
		seek_axial_white_rt.setMax(16);
		seek_lateral_white_rt.setMax(16);
		seek_axial_white_th.setMax(32);
		seek_lateral_white_th.setMax(32);
		

		ly_avebtn = (LinearLayout)findViewById(R.id.ly_avebtn);
		ly_aveman = (LinearLayout)findViewById(R.id.ly_aveman);
		chk_persist = (CheckBox)findViewById(R.id.chk_persist);
		rd_aveauto = (RadioButton)findViewById(R.id.rd_aveauto);
		rd_aveman = (RadioButton)findViewById(R.id.rd_aveman);
		ly_bwf = (LinearLayout)findViewById(R.id.ly_bwf);
		
		if(GlobalVars.isFave)
			chk_persist.setChecked(true);
		// The average buttons row is shown and the manual row hidden when the screen opens.
		ly_avebtn.setVisibility(View.VISIBLE);
		ly_aveman.setVisibility(View.GONE);
		chk_persist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "PERSIST:"+isChecked);
				GlobalVars.isFave = isChecked;
			}
		});
		

		chk_linedensity = (CheckBox)findViewById(R.id.chk_linedensity);
		if(GlobalVars.lines==256)
			chk_linedensity.setChecked(true);
		else
			chk_linedensity.setChecked(false);
		
		chk_mode512 = (CheckBox)findViewById(R.id.chk_mode512);
		if(GlobalVars.samples==512)
			chk_mode512.setChecked(true);
		else
			chk_mode512.setChecked(false);
		
		// Snapshots the current lines and samples before either density box can change them.
		GlobalVars.linesb = GlobalVars.lines;
		GlobalVars.samplesb = GlobalVars.samples;
		chk_linedensity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Sets the change flag and empties the scan buffer before the density request goes
				// out.
				GlobalVars.isChangeDensity = true;
				GlobalVars.scanThread.ClearBuffer();
				// The first argument is 0 for the line density box and 1 for the 512 box below it.
				// The byte is 1 when checked and 0 when cleared.
				if(isChecked)
					GlobalVars.controlSocket.ChangeLineDensity(0, (byte)1);
				else
					GlobalVars.controlSocket.ChangeLineDensity(0, (byte)0);
				
			}
		});
		chk_mode512.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.isChangeDensity = true;
				GlobalVars.scanThread.ClearBuffer();
				if(isChecked)
					GlobalVars.controlSocket.ChangeLineDensity(1, (byte)1);
				else
					GlobalVars.controlSocket.ChangeLineDensity(1, (byte)0);
			}
		});
		
		chk_bwenable = (CheckBox)findViewById(R.id.chk_bwenable);
		if(GlobalVars.isBnh)
			chk_bwenable.setChecked(true);
		else
			chk_bwenable.setChecked(false);
		chk_bwenable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Updates the flag and the first byte of EnableBWF together, then saves that byte
				// as EnableBWF in DEVICE_SETTING.
				if(isChecked) {
					GlobalVars.isBnh = true;
					GlobalVars.EnableBWF[0] = 1;
				}
				else {
					GlobalVars.isBnh = false;
					GlobalVars.EnableBWF[0] = 0;
				}
				
				SharedPreferences prefs = getSharedPreferences("DEVICE_SETTING", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("EnableBWF", GlobalVars.EnableBWF[0]);
        		editor.commit();
			}
		});
		
		chk_lateral_black = (CheckBox)findViewById(R.id.chk_lateral_black);
		if(GlobalVars.Lateral_black[0]==1)
			chk_lateral_black.setChecked(true);
		else
			chk_lateral_black.setChecked(false);
		// Each black or white box stores 1 or 0 in element 0 of its array, then resends the whole
		// filter option packet, not just its own field.
		chk_lateral_black.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_lateral:"+isChecked);
				if(isChecked)
					GlobalVars.Lateral_black[0] = 1;
				else
					GlobalVars.Lateral_black[0] = 0;
				sendBWFilterOption();
			}
		});
		
		chk_axial_black = (CheckBox)findViewById(R.id.chk_axial_black);
		if(GlobalVars.Axial_black[0]==1)
			chk_axial_black.setChecked(true);
		else
			chk_axial_black.setChecked(false);
		chk_axial_black.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_axial:"+isChecked);
				if(isChecked)
					GlobalVars.Axial_black[0] = 1;
				else
					GlobalVars.Axial_black[0] = 0;
				
				sendBWFilterOption();
			}
		});
		
		chk_lateral_white = (CheckBox)findViewById(R.id.chk_lateral_white);
		if(GlobalVars.Lateral_white[0]==1)
			chk_lateral_white.setChecked(true);
		else
			chk_lateral_white.setChecked(false);
		chk_lateral_white.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_lateral:"+isChecked);
				if(isChecked)
					GlobalVars.Lateral_white[0] = 1;
				else
					GlobalVars.Lateral_white[0] = 0;
				sendBWFilterOption();
			}
		});
		
		chk_axial_white = (CheckBox)findViewById(R.id.chk_axial_white);
		if(GlobalVars.Axial_white[0]==1)
			chk_axial_white.setChecked(true);
		else
			chk_axial_white.setChecked(false);
		chk_axial_white.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_axial:"+isChecked);
				if(isChecked)
					GlobalVars.Axial_white[0] = 1;
				else
					GlobalVars.Axial_white[0] = 0;
				
				sendBWFilterOption();
			}
		});
		
		chk_dcr = (CheckBox)findViewById(R.id.chk_dcr);
		if(GlobalVars.DCR[0]==1)
			chk_dcr.setChecked(true);
		else
			chk_dcr.setChecked(false);
		chk_dcr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_dcr:"+isChecked);
				if(isChecked)
					GlobalVars.DCR[0] = 1;
				else
					GlobalVars.DCR[0] = 0;
				// The on/off packet is sent at once. The full black/white option packet follows
				// 300 ms later from a short-lived thread, so the two always go out in that order.
				sendFilterOnOff();
				new Thread() {
			          public void run() {
			        	try {
			        		Thread.sleep(300);
			        	}catch(InterruptedException e) {
			        		e.printStackTrace();
			        	}
			        	sendBWFilterOption();
			          }
			        }.start();
			}
		});
		chk_dtgc = (CheckBox)findViewById(R.id.chk_dtgc);
		if(GlobalVars.DTGC[0]==1)
			chk_dtgc.setChecked(true);
		else
			chk_dtgc.setChecked(false);
		chk_dtgc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("TimeCheck", "chk_dtgc:"+isChecked);
				if(isChecked)
					GlobalVars.DTGC[0] = 1;
				else
					GlobalVars.DTGC[0] = 0;
				sendFilterOnOff();
				
				new Thread() {
					public void run() {
						try {
							Thread.sleep(300);
						}catch(InterruptedException e) {
							e.printStackTrace();
						}
						sendBWFilterOption();
					}
				}.start();
				
			}
		});
		
		seek_avealpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_avealpha:");
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Stores progress/100 as a 4-byte little-endian float; for example, 25 gives 0.25.
				// The bar's maximum of 50 limits the value to 0.5.
				ByteBuffer b1 = ByteBuffer.allocate(4);
				b1.order(ByteOrder.LITTLE_ENDIAN); 
				b1.putFloat((float)progress/100);
				GlobalVars.AveAlpha = b1.array();
				GlobalVars.AveProg = progress;
				txt_avealpha.setText(""+progress);
			}
		});
		
		// Bars show the stored value minus one. Rate bars run 0 to 16 for values 1 to 17, and
		// threshold bars run 0 to 32 for values 1 to 33. A stored rate of 8 sets progress 7.
		seek_lateral_black_rt.setProgress(GlobalVars.Lateral_black_rt[0]-1);
		txt_lateral_black_rt.setText(""+(int)GlobalVars.Lateral_black_rt[0]);
		seek_lateral_black_rt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_lateral:");
				// The packet is sent only when the finger lifts, not on every step of the drag.
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress plus one is stored as the first byte of intToByteArrayL's result, and
				// the label shows the same number.
				int i = progress+1;
				GlobalVars.Lateral_black_rt[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_lateral_black_rt.setText(""+i);
			}
		});

		seek_axial_black_rt.setProgress(GlobalVars.Axial_black_rt[0]-1);
		txt_axial_black_rt.setText(""+(int)GlobalVars.Axial_black_rt[0]);
		seek_axial_black_rt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Axial_black_rt[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_axial_black_rt.setText(""+i);
			}
		});
		
		seek_lateral_black_th.setProgress(GlobalVars.Lateral_black_th[0]-1);
		txt_lateral_black_th.setText(""+(int)GlobalVars.Lateral_black_th[0]);
		seek_lateral_black_th.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_lateral:");
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Lateral_black_th[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_lateral_black_th.setText(""+i);
			}
		});

		seek_axial_black_th.setProgress(GlobalVars.Axial_black_th[0]-1);
		txt_axial_black_th.setText(""+(int)GlobalVars.Axial_black_th[0]);
		seek_axial_black_th.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Axial_black_th[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_axial_black_th.setText(""+i);
			}
		});
		seek_lateral_white_rt.setProgress(GlobalVars.Lateral_white_rt[0]-1);
		txt_lateral_white_rt.setText(""+(int)GlobalVars.Lateral_white_rt[0]);
		seek_lateral_white_rt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_lateral:");
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Lateral_white_rt[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_lateral_white_rt.setText(""+i);
			}
		});

		seek_axial_white_rt.setProgress(GlobalVars.Axial_white_rt[0]-1);
		txt_axial_white_rt.setText(""+(int)GlobalVars.Axial_white_rt[0]);
		seek_axial_white_rt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Axial_white_rt[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_axial_white_rt.setText(""+i);
			}
		});
		
		seek_lateral_white_th.setProgress(GlobalVars.Lateral_white_th[0]-1);
		txt_lateral_white_th.setText(""+(int)GlobalVars.Lateral_white_th[0]);
		seek_lateral_white_th.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				Log.e("TimeCheck", "seek_lateral:");
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Lateral_white_th[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_lateral_white_th.setText(""+i);
			}
		});

		seek_axial_white_th.setProgress(GlobalVars.Axial_white_th[0]-1);
		txt_axial_white_th.setText(""+(int)GlobalVars.Axial_white_th[0]);
		seek_axial_white_th.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
				sendBWFilterOption();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int i = progress+1;
				GlobalVars.Axial_white_th[0] = GlobalVars.intToByteArrayL(i)[0];
				txt_axial_white_th.setText(""+i);
			}
		});
		
		rg1 = (RadioGroup)findViewById(R.id.rdogrp1);
		rd10 = (RadioButton)findViewById(R.id.rdo_10);
		rd15 = (RadioButton)findViewById(R.id.rdo_15);
		rd20 = (RadioButton)findViewById(R.id.rdo_20);
		
		rd10.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Each of the 10, 15 and 20 buttons unchecks the other two itself, then saves the
        		// size in the RecSize preferences.
        		rd15.setChecked(false);
        		rd20.setChecked(false);

        		GlobalVars.recordSize = 10;
        		
        		SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.commit();
        	}
        });
		rd15.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd10.setChecked(false);
        		rd20.setChecked(false);

        		GlobalVars.recordSize = 15;
        		
        		SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.commit();
        	}
        });
		rd20.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd15.setChecked(false);
        		rd10.setChecked(false);

        		GlobalVars.recordSize = 20;
        		
        		SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.commit();
        	}
        });

		// A size other than 10, 15 or 20, such as one typed in the size dialog, leaves all three
		// unchecked.
		switch((int)GlobalVars.recordSize) {
		case 10:
			rd10.setChecked(true);
			rd15.setChecked(false);
			rd20.setChecked(false);
			break;
		case 15:
			rd10.setChecked(false);
			rd15.setChecked(true);
			rd20.setChecked(false);
			break;
		case 20:
			rd10.setChecked(false);
			rd15.setChecked(false);
			rd20.setChecked(true);
			break;
		}
		
		rdo_tib = (RadioButton)findViewById(R.id.rdo_tib);
		rdo_tic = (RadioButton)findViewById(R.id.rdo_tic);
		rdo_tis = (RadioButton)findViewById(R.id.rdo_tis);

		// thermalidx 0, 1 and 2 check tib, tic and tis. The index is saved in onDestroy, not on
		// each click.
		switch(GlobalVars.thermalidx) {
		case 0:	rdo_tib.setChecked(true); rdo_tic.setChecked(false); rdo_tis.setChecked(false); break;
		case 1: rdo_tib.setChecked(false); rdo_tic.setChecked(true); rdo_tis.setChecked(false); break;
		case 2: rdo_tib.setChecked(false); rdo_tic.setChecked(false); rdo_tis.setChecked(true); break; 
		}
		
		rdo_tib.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rdo_tib.setChecked(true); rdo_tic.setChecked(false); rdo_tis.setChecked(false);
        		GlobalVars.thermalidx = 0;
        	}
        });
		rdo_tic.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rdo_tib.setChecked(false); rdo_tic.setChecked(true); rdo_tis.setChecked(false);
        		GlobalVars.thermalidx = 1;
        	}
        });
		rdo_tis.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rdo_tib.setChecked(false); rdo_tic.setChecked(false); rdo_tis.setChecked(true);
        		GlobalVars.thermalidx = 2;
        	}
        });
		
		rg_freqidx = (RadioGroup)findViewById(R.id.rg_freqidx);
		rd_fidx1 = (RadioButton)findViewById(R.id.rd_fidx1);
		rd_fidx2 = (RadioButton)findViewById(R.id.rd_fidx2);
		rd_fidx3 = (RadioButton)findViewById(R.id.rd_fidx3);
		// The labels depend on probe type 1 or 2. Other types keep the layout's text.
		if(GlobalVars.probetype==1) {
			rd_fidx1.setText("5MHz");
			rd_fidx2.setText("7.5MHz");
			rd_fidx3.setText("10MHz");
		}
		else if(GlobalVars.probetype==2) {
			rd_fidx1.setText("4MHz");
			rd_fidx2.setText("6.5MHz");
			rd_fidx3.setText("9MHz");
		}
		
		rd_fidx1.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd_fidx2.setChecked(false);
        		rd_fidx3.setChecked(false);
        		GlobalVars.freqIdx = 0;
        		Packet p = new Packet();
        		// Frequency index 0, 1 and 2 is sent as frequency byte 1, 2 and 3.
        		p.WriteFrequency((byte)0x01);
        		GlobalVars.controlSocket.SendData(p.toByte());
        	}
        });
		
		rd_fidx2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd_fidx1.setChecked(false);
        		rd_fidx3.setChecked(false);
        		GlobalVars.freqIdx = 1;
        		Packet p = new Packet();
        		p.WriteFrequency((byte)0x02);
        		GlobalVars.controlSocket.SendData(p.toByte());
        	}
        });
		
		rd_fidx3.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		rd_fidx1.setChecked(false);
        		rd_fidx2.setChecked(false);
        		GlobalVars.freqIdx = 2;
        		Packet p = new Packet();
        		p.WriteFrequency((byte)0x03);
        		GlobalVars.controlSocket.SendData(p.toByte());
        	}
        });
		switch(GlobalVars.freqIdx) {
		case 0:
			rd_fidx1.setChecked(true);
			rd_fidx2.setChecked(false);
			rd_fidx3.setChecked(false);
			break;
		case 1:
			rd_fidx1.setChecked(false);
			rd_fidx2.setChecked(true);
			rd_fidx3.setChecked(false);
			break;
		case 2:
			rd_fidx1.setChecked(false);
			rd_fidx2.setChecked(false);
			rd_fidx3.setChecked(true);
			break;
		}
		
		rg_filteridx = (RadioGroup)findViewById(R.id.rg_filteridx);
		rd_fmode0 = (RadioButton)findViewById(R.id.rd_fmode0);
		rd_fmode1 = (RadioButton)findViewById(R.id.rd_fmode1);
		rd_fmode2 = (RadioButton)findViewById(R.id.rd_fmode2);
		rd_fmode3 = (RadioButton)findViewById(R.id.rd_fmode3);
		rd_fmode4 = (RadioButton)findViewById(R.id.rd_fmode4);
		rd_fmode5 = (RadioButton)findViewById(R.id.rd_fmode5);
		rd_fmode6 = (RadioButton)findViewById(R.id.rd_fmode6);
		// Filter modes 4 and 5 are shown and mode 6 is hidden.
		rd_fmode4.setVisibility(View.VISIBLE);
		rd_fmode5.setVisibility(View.VISIBLE);
		rd_fmode6.setVisibility(View.GONE);
		
		
		chk_is512 = (CheckBox)findViewById(R.id.chk_is512);
		// The 512 and 256 boxes are hidden but still mirror GlobalVars.is512 and is256.
		chk_is512.setVisibility(View.GONE);
		chk_is512.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					GlobalVars.is512 = true;
				}
				else {
					GlobalVars.is512 = false;
				}
			}
		});
		// The box is checked after its listener is attached, so setting it to true here runs the
		// listener and writes the same value back.
		chk_is512.setChecked(GlobalVars.is512);
		
		chk_is256 = (CheckBox)findViewById(R.id.chk_is256);
		chk_is256.setVisibility(View.GONE);
		chk_is256.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					GlobalVars.is256 = true;
				}
				else {
					GlobalVars.is256 = false;
				}
			}
		});
		chk_is256.setChecked(GlobalVars.is256);


		rd_fmode0.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 0;
        		// Each filter button applies its setting through setFilterSetting and saves
        		// filterIndex in the filterIndex preferences file.
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode1.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 1;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 2;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode3.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 3;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode4.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 4;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode5.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 5;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		rd_fmode6.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.filteridx = 6;
        		GlobalVars.setFilterSetting(GlobalVars.filteridx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("filterIndex", GlobalVars.filteridx);
        		editor.commit();
        	}
        });
		
		// Checks the radio of the saved filter index and applies it once on opening. An index
		// outside 0 to 6 checks none but is still applied.
		switch(GlobalVars.filteridx) {
		case 0:
			rd_fmode0.setChecked(true);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 1:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(true);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 2:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(true);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 3:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(true);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 4:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(true);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(false);
			break;
		case 5:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(true);
			rd_fmode6.setChecked(false);
			break;
		case 6:
			rd_fmode0.setChecked(false);
			rd_fmode1.setChecked(false);
			rd_fmode2.setChecked(false);
			rd_fmode3.setChecked(false);
			rd_fmode4.setChecked(false);
			rd_fmode5.setChecked(false);
			rd_fmode6.setChecked(true);
			break;
		}
		GlobalVars.setFilterSetting(GlobalVars.filteridx);
		
		// rg_freqidx is pointed at the rg_favemode group here, replacing the frequency group
		// reference it held.
		rg_freqidx = (RadioGroup)findViewById(R.id.rg_favemode);
		rd_fave0 = (RadioButton)findViewById(R.id.rd_fave0);
		rd_fave1 = (RadioButton)findViewById(R.id.rd_fave1);
		rd_fave2 = (RadioButton)findViewById(R.id.rd_fave2);
		rd_fave3 = (RadioButton)findViewById(R.id.rd_fave3);
		
		switch(GlobalVars.faveIdx) {
		case 0:
			rd_fave0.setChecked(true);
			rd_fave1.setChecked(false);
			rd_fave2.setChecked(false);
			rd_fave3.setChecked(false);
			break;
		case 1:
			rd_fave0.setChecked(false);
			rd_fave1.setChecked(true);
			rd_fave2.setChecked(false);
			rd_fave3.setChecked(false);
			break;
		case 2:
			rd_fave0.setChecked(false);
			rd_fave1.setChecked(false);
			rd_fave2.setChecked(true);
			rd_fave3.setChecked(false);
			break;
		case 3:
			rd_fave0.setChecked(false);
			rd_fave1.setChecked(false);
			rd_fave2.setChecked(false);
			rd_fave3.setChecked(true);
			break;
		}
		// Applies the saved fave index once on opening.
		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
		
		rd_fave0.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.faveIdx = 0;
        		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
        		// Saved as favIndex in the same filterIndex preferences file as the filter mode.
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("favIndex", GlobalVars.faveIdx);
        		editor.commit();
        	}
        });
		rd_fave1.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.faveIdx = 1;
        		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("favIndex", GlobalVars.faveIdx);
        		editor.commit();
        	}
        });
		rd_fave2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.faveIdx = 2;
        		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("favIndex", GlobalVars.faveIdx);
        		editor.commit();
        	}
        });
		rd_fave3.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		GlobalVars.faveIdx = 3;
        		GlobalVars.setFaveSetting(GlobalVars.faveIdx);
        		SharedPreferences prefs = getSharedPreferences("filterIndex", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("favIndex", GlobalVars.faveIdx);
        		editor.commit();
        	}
        });
		
		// Hidden until the tap counter on the developer button passes five.
		btn_savelog.setVisibility(View.GONE);
		btn_savelog.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if(mDlg!=null) { mDlg.dismiss(); mDlg=null; }
        		mDlg = new Dialog(context);
        		// The picker is given saveLogHandler, whose case 10 takes the chosen folder and
        		// starts the export.
        		new FileDialog(saveLogHandler, context, "LogFile Export Path", mDlg, false, Environment.getExternalStorageDirectory().getAbsolutePath());
        	}
        });

		// Phones and tablets open on the recording page.
		if(GlobalVars.devType!=2) {
			ly_dev.setVisibility(View.GONE);
			ly_imageoption.setVisibility(View.GONE);
			ly_recsetting.setVisibility(View.VISIBLE);
			ly_backup.setVisibility(View.GONE);
			ly_import.setVisibility(View.GONE);
		}
		
		CheckBox exDicom = (CheckBox)findViewById(R.id.chk_exdicom);
		CheckBox exMp4 = (CheckBox)findViewById(R.id.chk_exmp4);
		
		exDicom.setChecked(GlobalVars.exDicom);
		exMp4.setChecked(GlobalVars.exMp4);
		
		// Each export box saves the size and both flags together, so the RecSize file stays
		// consistent.
		exDicom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.exDicom = isChecked;
				SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.putBoolean("exDicom", GlobalVars.exDicom);
        		editor.putBoolean("exMp4", GlobalVars.exMp4);
        		editor.commit();
			}
		});
		
		exMp4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GlobalVars.exMp4 = isChecked;
				SharedPreferences prefs = getSharedPreferences("RecSize", android.content.Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putLong("RecSize", GlobalVars.recordSize);
        		editor.putBoolean("exDicom", GlobalVars.exDicom);
        		editor.putBoolean("exMp4", GlobalVars.exMp4);
        		editor.commit();
			}
		});
		

		Button btn_showChangeSSID = (Button) findViewById(R.id.btn_ssidsetting);
		btn_showChangeSSID.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// Extras let a caller open the screen directly on the DICOM page (isDicomSetting) or the
		// Wi-Fi page (isWifiSetting). If both are set, the Wi-Fi page wins because it is applied
		// last.
		if(getIntent().getBooleanExtra("isDicomSetting", false)){
			setDicomUI();
			ChangeLayout(6);
		}
		if(getIntent().getBooleanExtra("isWifiSetting", false)){
			setDicomUI();
			ChangeLayout(7);
		}
	}
    /**
     * Copies the stream into files/aaa.txt in 1 KB reads, closes both streams and returns the
     * file. On IOException it logs the error and returns null. The loop stops when a read returns
     * 0 as well as at end of stream.
     */
    private File createFileFromInputStream(InputStream inputStream) {

        try {
            File f = new File(this.getFilesDir().getAbsolutePath() + "/" + my_file_name);
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;

            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            inputStream.close();
			Log.e("TimeCheck", "filePath Exist");

            return f;
        } catch (IOException e) {
            //Logging exception
			Log.e("TimeCheck", "filePath Exception" + e.getMessage() +e.getStackTrace());
        }

         return null;
    }
    /**
     * Copies 1 KB at a time until read returns -1. It closes neither stream; fwCopy closes both
     * after the call.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
    /**
     * The back key does what the back button does. super is not called for it, and false is
     * returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (isContent == true) {
                        isContent = false;
                        if (GlobalVars.devType == 2) {
                            ly_content.setVisibility(View.GONE);
                            ly_menu.setVisibility(View.VISIBLE);
                        }
                    } else {

                        finish();
                    }
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("AppFlow", "FullAct onResume");
        // Marks this screen as current and rescales from the shorter side, so 1920x1080 uses 1080.
        // Both devType branches do the same thing.
        GlobalVars.currentAct = this;
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);

        if (GlobalVars.devType == 2) {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            else
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);

        } else {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            else
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
        }
		Log.i("TimeCheck", "OnReSUME, TRY TO DELETE");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Log.e("TimeCheck", "                               onResume                          ");

        // Only logs whether more than 10 seconds have passed since the last pause or stop.
        if (System.currentTimeMillis() - GlobalVars.pausetime > 10000) {
			Log.e("TimeCheck", "                               SHOW PIN                          ");

        } else {
			Log.e("TimeCheck", "                               NO PIN                          ");

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pause and stop both record the time that onResume compares against.
        GlobalVars.pausetime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalVars.pausetime = System.currentTimeMillis();
    }

    /**
     * Finds fwName among the root asset names, ignoring case, copies it to files/fw/ and posts 0
     * to FwUpHandler. A failed copy posts 44. If no asset matches, nothing is posted.
     */
    void fwCopy() {
        AssetManager assetManager = getAssets();

        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());

            String alertMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FILENOTFOUND);
            Message msg = new Message();
            msg.what = 44;
            msg.obj = alertMsg;
            FwUpHandler.sendMessage(msg);
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].equalsIgnoreCase(fwName)) {
                try {
                    File dir = new File(getFilesDir().getAbsolutePath() + "/fw/");
                    if (!dir.exists()) {
                        // mkdir creates only the fw folder itself; the files directory above it
                        // already exists.
                        dir.mkdir();
                    }
                    InputStream in = assetManager.open(files[i]);
                    OutputStream out = new FileOutputStream(getFilesDir().getAbsolutePath() + "/fw/" + fwName);

                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                    // Message 0 starts the upload from the main thread.
                    FwUpHandler.sendEmptyMessage(0);

                } catch (Exception e) {
                    String alertMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_COPY);
                    Message msg = new Message();
                    msg.what = 44;
                    msg.obj = alertMsg;
                    FwUpHandler.sendMessage(msg);
                    Log.e("tag", e.getMessage());
                }
            }
        }
    }

    /**
     * From a new thread, uploads files/fw/ plus fwName in binary mode to /tmp/ on port 21 of the
     * control server address. Connection or upload errors post 44, and transfer events arrive
     * through MyTransferListener.
     */
    void ftpUpload(String file) {
        // A new client replaces any earlier one. onDestroy disconnects the one held here.
        fclient = new FTPClient();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fclient.connect(mSettings.getmControlServerIp(), 21);

                    fclient.login("root", "FTP_PASSWORD");
                    fclient.setType(FTPClient.TYPE_BINARY);
                    fclient.changeDirectory("/tmp/");
                    File uploadFile = new File(getFilesDir().getAbsolutePath() + "/fw/" + fwName);

                    fclient.upload(uploadFile, new MyTransferListener());

                } catch (Exception e) {
                    String alertMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP);
                    Message msg = new Message();
                    msg.what = 44;
                    msg.obj = alertMsg;
                    FwUpHandler.sendMessage(msg);
                    e.printStackTrace();

                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        Log.e("AppFlow", "FullSetting Destroy");

        // Disconnects FTP on its own thread, because disconnect talks to the server and network
        // calls are not allowed on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (fclient != null) {
                    if (fclient.isConnected()) {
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
            }
        }.start();
        // Saves the e-mail and thermal settings to DEVICE_SETTING and stores appSettings when the
        // screen closes.
        SharedPreferences pref = getSharedPreferences("DEVICE_SETTING", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isAllowEmail", GlobalVars.isAllowEmail);
        editor.putInt("thermalidx", GlobalVars.thermalidx);
        editor.commit();
        GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
        GlobalVars.am.removeActivity(this);
        // Dismisses the dialogs this screen may still show before super.onDestroy, so none stays
        // attached to a destroyed window.
        if (worklistdlg != null) {
            worklistdlg.dismiss();
            worklistdlg = null;
        }
        if (delDlg != null) {
            delDlg.dismiss();
            delDlg = null;
        }
        if (importprgDlg != null) {
            importprgDlg.dismiss();
            importprgDlg = null;
        }
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }

        if (backupPrgdlg != null) {
            backupPrgdlg.dismiss();
            backupPrgdlg = null;
        }

        if (mDlg != null) {
            mDlg.dismiss();
            mDlg = null;
        }
        if (pDlg != null) {
            pDlg.dismiss();
            pDlg = null;
        }
        super.onDestroy();
    }


    /**
     * Builds a 5-byte FPGA body: command 32, length 1, DCR, DTGC and a trailing 0. It fits only
     * while DCR and DTGC are one byte each. Nothing is sent without a control socket.
     */
    public void sendFilterOnOff() {
        Packet pkt = new Packet();
        pkt.setIdentifier(CommandTable.IDENTIFIER);
        pkt.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        pkt.setTartgetId(CommandTable.TARGET_SERVER);
        pkt.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);

        ByteBuffer bb = ByteBuffer.allocate(5);
        bb.put((byte) 32);//FILTER ON/OFF
        bb.put((byte) 1);//DATA_LENGTH
        bb.put(GlobalVars.DCR);//DCR
        bb.put(GlobalVars.DTGC);//DTGC
        bb.put((byte) 0);//not use

        pkt.setBodySize(bb.array().length);
        pkt.setBody(bb.array());

        if (GlobalVars.controlSocket != null)
            GlobalVars.controlSocket.SendData(pkt.toByte());

    }

    /**
     * Builds a 14-byte body: command 26, length 1 and a reserved 0, then rate/threshold pairs for
     * axial black, axial white, lateral black and lateral white, with a 0 between pairs. 3 + 3×3 +
     * 2 = 14 only while each of the eight arrays holds one byte.
     */
    public void sendBWFilterOption(){
        Packet pkt = new Packet();
        pkt.setIdentifier(CommandTable.IDENTIFIER);
        pkt.setProtocolVersion(CommandTable.PROTOCOL_VERSION);
        pkt.setTartgetId(CommandTable.TARGET_SERVER);
        pkt.setPacketType(CommandTable.PACKET_TYPE_FPGA_SEND);

        ByteBuffer bb = ByteBuffer.allocate(14);
        bb.put((byte) 26);//COMMAND
        bb.put((byte) 1);//DATA_LENGTH
        bb.put((byte) 0);//RESV

        bb.put(GlobalVars.Axial_black_rt);//AXIAL_BLACK_RT
        bb.put(GlobalVars.Axial_black_th);//AXIAL_BLACK_TH
        bb.put((byte) 0);//RESV

        bb.put(GlobalVars.Axial_white_rt);//AXIAL_WHITE_RT
        bb.put(GlobalVars.Axial_white_th);//AXIAL_WHITE_TH
        bb.put((byte) 0);//RESV

        bb.put(GlobalVars.Lateral_black_rt);//LATERAL_BLACK_RT
        bb.put(GlobalVars.Lateral_black_th);//LATERAL_BLACK_TH
        bb.put((byte) 0);//RESV

        bb.put(GlobalVars.Lateral_white_rt);//LATERAL_WHITE_RT
        bb.put(GlobalVars.Lateral_white_th);//LATERAL_WHITE_TH

        pkt.setBodySize(bb.array().length);
        pkt.setBody(bb.array());

        if (GlobalVars.controlSocket != null)
            GlobalVars.controlSocket.SendData(pkt.toByte());
    }

    /**
     * Makes one of the eleven panels visible and hides the other ten. A number outside 0 to 10
     * changes nothing. Pages that need data are filled by their set...UI method before this is
     * called.
     */
    public void ChangeLayout(int num) {
        switch (num) {
            case 0://         //dev
                ly_dev.setVisibility(View.VISIBLE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 1://         //img
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.VISIBLE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 2://         //rec
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.VISIBLE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 3://         //backup
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.VISIBLE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 4://         //import
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.VISIBLE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 5://         //preset
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.VISIBLE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 6://         //dicom
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.VISIBLE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 7://         //wifi
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.VISIBLE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;



            case 8://         //dlg_pwchange
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.VISIBLE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 9://         //dlg_trustwifi
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.VISIBLE);
                dlg_actlog.setVisibility(View.GONE);
                break;
            case 10://         //dlg_actlog
                ly_dev.setVisibility(View.GONE);
                ly_imageoption.setVisibility(View.GONE);
                ly_recsetting.setVisibility(View.GONE);
                ly_backup.setVisibility(View.GONE);
                ly_import.setVisibility(View.GONE);
                setting_preset.setVisibility(View.GONE);
                setting_dicom.setVisibility(View.GONE);
                setting_wifi.setVisibility(View.GONE);
                dlg_pwchange.setVisibility(View.GONE);
                dlg_trustwifi.setVisibility(View.GONE);
                dlg_actlog.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reads the activity log through GlobalVars.jni each time the page opens and shows it through
     * a new adapter.
     */
    void setAppLogUI() {
        list_actlog = (ListView) findViewById(R.id.list_actlog);
        ArrayList<AppLog> appLogArrayList = GlobalVars.jni.getAppLog();
        actLogListADT = new ActLogListADT(context, appLogArrayList, trustapHandler);
        list_actlog.setAdapter(actLogListADT);
    }
	/**
	 * Resets the selection, lists GlobalVars.trustedWifi and wires the delete button. An empty
	 * list shows an error; otherwise a confirm dialog posts 1101 or 1102 to trustapHandler. The
	 * check is on the list size, so with no row checked the prompt still appears and 1101 removes
	 * nothing.
	 */
	void setTrustAPUI(){
		apselChecks = new ArrayList<Integer>();
		list_trustap = (ListView) findViewById(R.id.list_trustap);
		btn_ap_delete = (Button) findViewById(R.id.btn_ap_delete);
		trustAPListADT = new TrustAPListADT(context,
				GlobalVars.trustedWifi, trustapHandler);
		list_trustap.setAdapter(trustAPListADT);

		btn_ap_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (trustAPListADT.listitem.size() == 0) {
					if (mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					mDlg = new android.app.Dialog(context);
					showSimpleMessage("Error",
							getString(R.string.str_trustap_delete_select),
							mDlg);
				} else {
					if (mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					mDlg = new android.app.Dialog(context);
					showEventDialog("",
							getString(R.string.str_trustap_delete),
							getString(R.string.btn_delete),
							getString(R.string.btn_cancel), 1101, 1102,
							trustapHandler, mDlg);
				}
			}
		});
	}

	/**
	 * Wires the password page. The current password must derive to the hex string held in
	 * appSettings.Encryped. Then the new password is checked, and if accepted its derived hex
	 * replaces the stored one.
	 */
	void setChangePWUI(){
		edt_pwchange_passwd = (EditText) findViewById(R.id.edt_pwchange_passwd);
		edt_pwchange_newpasswd = (EditText) findViewById(R.id.edt_pwchange_newpasswd);
		edt_pwchange_cfpasswd = (EditText) findViewById(R.id.edt_pwchange_cfpasswd);
		btn_pwchange_submit = (Button) findViewById(R.id.btn_pwchange_submit);

		txt_changepw_warn = (TextView) findViewById(R.id.txt_changepw_warn);
		txt_changepw_warn2 = (TextView) findViewById(R.id.txt_changepw_warn2);

		txt_changepw_warn.setVisibility(View.GONE);
		txt_changepw_warn2.setVisibility(View.GONE);
		// Typing in either new-password field hides both warnings.
		TextWatcher tw = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				txt_changepw_warn.setVisibility(View.GONE);
				txt_changepw_warn2.setVisibility(View.GONE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			public void afterTextChanged(Editable s) {}
		};
		edt_pwchange_newpasswd.addTextChangedListener(tw);
		edt_pwchange_cfpasswd.addTextChangedListener(tw);

		btn_pwchange_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Derives a key from the typed password with generateKey and fixed salt bytes,
					// then hex-encodes it without separators so it can be compared with the stored
					// string.
					String key1 = GlobalVars.byteArrayToHexNoSP(GlobalVars.generateKey(edt_pwchange_passwd
							.getText().toString().toCharArray(),
						"SALT_PLACEHOLDER".getBytes())
					.getEncoded());
					if (GlobalVars.appSettings.Encryped.equals(key1)) {
						String strpw_new = edt_pwchange_newpasswd.getText()
								.toString();
						String cfpw = edt_pwchange_cfpasswd.getText().toString();
						txt_changepw_warn.setVisibility(View.GONE);
						txt_changepw_warn2.setVisibility(View.GONE);
						// Checks run in order and stop at the first failure: new password empty,
						// confirmation empty, mismatch, fewer than 8 characters, then
						// checkPassword2. A matching 6-character pair shows the length warning.
						if (strpw_new.length() < 1) {
							txt_changepw_warn.setVisibility(View.VISIBLE);
							txt_changepw_warn.setText(R.string.str_changepw_empty);
						} else if (cfpw.length() < 1) {
							txt_changepw_warn2.setVisibility(View.VISIBLE);
							txt_changepw_warn2.setText(R.string.str_changepw_empty);
						} else if (!strpw_new.equals(cfpw)) {
							txt_changepw_warn2.setVisibility(View.VISIBLE);
							txt_changepw_warn2.setText(R.string.str_changepw_matchpw);
						} else if (strpw_new.length() < 8) {
							txt_changepw_warn.setVisibility(View.VISIBLE);
							txt_changepw_warn.setText(R.string.str_changepw_length);
						} else if (!GlobalVars.checkPassword2(strpw_new)) {
							txt_changepw_warn.setVisibility(View.VISIBLE);
							txt_changepw_warn.setText(R.string.str_changepw_mix);
						} else {
							GlobalVars.appSettings.Encryped = GlobalVars.byteArrayToHexNoSP(GlobalVars.generateKey(
									strpw_new.toCharArray(),
									"SALT_PLACEHOLDER".getBytes())
								.getEncoded());
							// The new value is stored before the finish dialog appears. Its OK
							// button posts 2001, which logs the user out and restarts the app.
							GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);

							if (mDlg != null) {
								mDlg.dismiss();
								mDlg = null;
							}
							mDlg = new android.app.Dialog(context);
							showEventDialog("",
									getString(R.string.str_changepw_finish),
									getString(R.string.btn_ok),
									getString(R.string.btn_cancel), 2001, 9999,
									trustapHandler, mDlg, false);
						}
					} else {
						if (mDlg != null) {
							mDlg.dismiss();
							mDlg = null;
						}
						mDlg = new android.app.Dialog(context);
						showSimpleMessage("",
								getString(R.string.str_changepw_passwd), mDlg);
					}
				} catch (Exception e) {}
			}
		});
	}

	/** The DICOM page's answer to a field it cannot read, such as an empty port. */
	void showCheckInputMessage() {
		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}
		mDlg = new Dialog(context);
		showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), "Please check input values.", mDlg);
	}

	/**
	 * On a worker thread, writes one .hcb archive per selected patient into destDir. It gathers
	 * the patient's studies, snapshots and DICOM records into JSON, with paths made relative to
	 * the files directory. It encrypts that JSON as a header and zips the files behind it. The
	 * last error is reported at the end as case 4, success as case 1.
	 */
	void RunBackupProc() {
		Thread thr = new Thread() {

			public void run() {
				
				// Selected positions index into patients, which must not be replaced while this
				// thread runs.
				ArrayList<Integer> selChecks = backupAdapter.getSelected();
				String errMsg = null;
				for (int i = 0; i < selChecks.size(); i++) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = getString(R.string.DLG_MSG_BACKUP_PROG) + "\n" + (i+1) + "/" + selChecks.size();
					// Progress counts patients, so the second of five shows 2/5.
					backupPrgdlg.getHandler().sendMessage(msg);
					
					int pos = selChecks.get(i);
					PatientInfoV6 pinfo = patients.get(pos);
					
					new File(patients.get(pos).getProfileFilesPath()).exists();
					// propath is the patient's folder under the files directory, named by
					// PatientID. zip receives it as its source.
					String propath = context.getFilesDir().getAbsolutePath()+"/"+(patients.get(pos)).PatientID;
					
					// getName keeps only the last path part of the patient name, so a separator in
					// the name cannot place the archive outside destDir.
					String baseName = new File((patients.get(pos)).PatientName).getName();
					String zipname = baseName;
					java.io.File destFile = new File(destDir, zipname + ".hcb");
					ArrayList<File> listfiles = new ArrayList<File>();
					
					// pick a free file name by appending a counter
					if (destFile.exists()) {
						// If scan.hcb exists, scan(1).hcb is tried, then scan(2).hcb, and so on
						// until a free name is found.
						int fcnt = 1;
						while (destFile.exists()) {
							zipname = baseName + "(" + fcnt + ").hcb";
							destFile = new File(destDir, zipname);
							fcnt++;
						}
					}					
					
					byte[] userInfo = null;
					try {
						List<StudyInfoV6> studyList = GlobalVars.jni.getAllStudyInfo(1, patients.get(pos).PatientID);
						JSONObject pf = new JSONObject();
						pf.put("PatientID", pinfo.PatientID);
						pf.put("PatientName", pinfo.PatientName);
						pf.put("Sex", pinfo.Sex);
						pf.put("RegDate", pinfo.RegDate);
						pf.put("BirthDate", pinfo.BirthDate);
						pf.put("Note", pinfo.Note);
						pf.put("EDD", pinfo.EDD);
						pf.put("LMP", pinfo.LMP);
						File proPath = new File(pinfo.ProfilePath);
						// A file is added to the archive list only if it exists as a regular file.
						// The JSON keeps the path either way.
						if(proPath.exists() && proPath.isFile()){
						    listfiles.add(proPath);
						}
						// Stored paths are relative to the files directory, so the archive does
						// not carry this device's absolute path.
						String relProfilePath = pinfo.ProfilePath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
						pf.put("ProfilePath", relProfilePath);
						Log.e("BackupProc", "ProfilePath:"+relProfilePath);
						
						JSONArray jsArr1 = new JSONArray();
						for (int j = 0; j < studyList.size(); j++) {
							StudyInfoV6 sinfo = studyList.get(j);
							JSONObject sf = new JSONObject();
							sf.put("StudyInstanceUID", sinfo.StudyInstanceUID);
							File stdPath = new File(sinfo.StudyDcmPath);
							if(stdPath.exists() && stdPath.isFile()){
							    listfiles.add(stdPath);
							}
							sinfo.StudyDcmPath = sinfo.StudyDcmPath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
							Log.e("BackupProc", "StudyDcmPath:"+sinfo.StudyDcmPath);
							sf.put("StudyDcmPath", sinfo.StudyDcmPath);
							sf.put("StudyDate", sinfo.StudyDate);
							sf.put("StudyTime", sinfo.StudyTime);
							sf.put("PatientID", sinfo.PatientID);
							sf.put("LastInstanceUID", sinfo.LastInstanceUID);
							sf.put("StudyName", sinfo.StudyName);
							sf.put("EDD", sinfo.EDD);
							sf.put("LMP", sinfo.LMP);
							
							JSONArray jsArr2 = new JSONArray();
							ArrayList<SnapshotInfoV6> snapList = GlobalVars.jni.getSnapshots(1, sinfo.StudyInstanceUID);
							for (int k = 0; k < snapList.size(); k++) {
								SnapshotInfoV6 snapinfo = snapList.get(k);
								JSONObject rf = new JSONObject();
								rf.put("SnapshotID", snapinfo.SnapshotID);
								rf.put("SnapshotName", snapinfo.SnapshotName);
								rf.put("StudyInstanceUID", snapinfo.StudyInstanceUID);
								
								File rawPath = new File(snapinfo.RawPath);
								if(rawPath.exists() && rawPath.isFile()){
								    listfiles.add(rawPath);
								}
								File jpgPath = new File(snapinfo.JpgPath);
								if(jpgPath.exists() && jpgPath.isFile()){
								    listfiles.add(jpgPath);
								}
								File mp4Path = new File(snapinfo.Mp4Path);
								if(mp4Path.exists() && mp4Path.isFile()){
								    listfiles.add(mp4Path);
								}
								
								snapinfo.RawPath = snapinfo.RawPath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
								snapinfo.JpgPath = snapinfo.JpgPath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
								snapinfo.Mp4Path = snapinfo.Mp4Path.replaceAll(context.getFilesDir().getAbsolutePath(), "");
								Log.e("BackupProc", "RawPath:"+snapinfo.RawPath);
								Log.e("BackupProc", "JpgPath:"+snapinfo.JpgPath);
								Log.e("BackupProc", "Mp4Path:"+snapinfo.Mp4Path);
								rf.put("RawPath", snapinfo.RawPath);
								rf.put("JpgPath", snapinfo.JpgPath);
								rf.put("Mp4Path", snapinfo.Mp4Path);
								rf.put("Mp4Type", snapinfo.Mp4Type);
								rf.put("SnapType", snapinfo.SnapType);
								rf.put("Playtime", snapinfo.Playtime);
								
								if (snapinfo.SnapType == 0) {
									java.util.ArrayList<DcmFileInfo> dcmfileinfos = snapinfo.getDcmFileInfos();
									if (dcmfileinfos != null && dcmfileinfos.size() > 0) {
										for (int l = 0; l < dcmfileinfos.size(); l++) {
											GlobalVars.jni.DeleteDcmFileInfo(dcmfileinfos.get(l));
											Utils.DeleteDir(new File(dcmfileinfos.get(l).DcmPath).getAbsolutePath());
										}
									}
								}
								
								ArrayList<DcmFileInfo> dcmfileinfos = GlobalVars.jni.getAllDcmInfo(1, snapinfo.SnapshotID);
								JSONArray jsArr3 = new JSONArray();
								for (int l = 0; l < dcmfileinfos.size(); l++) {
									DcmFileInfo dcmInfo = dcmfileinfos.get(l);
									JSONObject nf = new JSONObject();
									nf.put("SnapshotID", dcmInfo.SnapshotID);
									File dcmfilePath = new File(dcmInfo.DcmPath);
									if(dcmfilePath.exists() && dcmfilePath.isFile()){
									    listfiles.add(dcmfilePath);
									}
									dcmInfo.DcmPath = dcmInfo.DcmPath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
									Log.e("BackupProc", "DcmPath:"+dcmInfo.DcmPath);
									nf.put("DcmPath", dcmInfo.DcmPath);
									nf.put("CompressType", dcmInfo.CompressType);
									nf.put("PACSSent", dcmInfo.PACSSent);

									jsArr3.put(nf);
								}
								rf.put("DcmFileInfo", jsArr3);

								jsArr2.put(rf);
							}
							sf.put("SnapshotInfo", jsArr2);
							jsArr1.put(sf);
						}
						pf.put("StudyInfo", jsArr1);
						
						File[] files = new File[listfiles.size()];
						
						// TotalFileSize is the sum of the collected files' lengths. The same total
						// is passed to zip for progress.
						long totalfileSize = 0;
						for(int i2=0; i2<listfiles.size(); i2++){
						    files[i2] = listfiles.get(i2);
						    totalfileSize += files[i2].length();
						}
						
						pf.put("TotalFileSize", totalfileSize);
						
						// The JSON is encrypted with AES256Cipher and a fixed key, and the bytes
						// of the resulting text become the header payload.
						String encData = AES256Cipher.AES_Encode(pf.toString(), "AES256_KEY_PLACEHOLDER_32_BYTES!");
						userInfo = encData.getBytes();
						
						// Layout: a 4-byte little-endian size equal to payload + 6, four ASCII
						// marker bytes, version 7, compress type 3, then the payload. A 1000-byte
						// payload gives 1010 bytes with a size field of 1006.
						ByteBuffer bb = ByteBuffer.allocate(10 + userInfo.length);
						bb.order(ByteOrder.LITTLE_ENDIAN);
						//HEADER SIZE
						bb.putInt(userInfo.length+6);
						Log.i("TimeCheck","BACKUP HEADER SIZE: "+(userInfo.length+6));
						bb.put("HEAL".getBytes());
						//VERSION
						bb.put((byte)7);
						//COMPRESS TYPE
						bb.put((byte)3);
						//USERINFO
						bb.put(userInfo);
						
						byte[] arr = bb.array();
						
						ByteBuffer bb1 = ByteBuffer.wrap(arr);
						bb1.order(ByteOrder.LITTLE_ENDIAN);
						// Reads back the low two bytes of the size field for the log. Below 32768
						// they equal the size.
						short signature = bb1.getShort();
						Log.i("TimeCheck","BACKUP HEADER SIZE2 : "+signature);
						
						// zip receives the patient folder, the target file, the header bytes, the
						// 1-based patient index and count, the total size and the progress
						// handler.
						CompressionUtilV3.zip(propath, destFile, arr, (i+1), selChecks.size(), totalfileSize , backupPrgdlg.getHandler());
					} catch (Exception e) {
						e.printStackTrace();
						// A failure is recorded and the loop carries on with the next patient. The
						// message kept is the last one.
						errMsg = "" + e.getMessage();
					}
					
					// The result path is the folder relative to external storage, with a trailing
					// slash.
					returnStr = destDir.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "") + "/";
					
				}				
				Message msg = new Message();
				// Case 1 carries the path and case 4 carries the error text.
				msg.what = (errMsg == null) ? 1 : 4;
				msg.obj = (errMsg == null) ? returnStr+" \n" : errMsg;
				returnStr = "";
				backupHandler.sendMessage(msg);
			}
		};
		thr.start();
	}

	/**
	 * Reloads the Wi-Fi choices from WIFI_SETTING into GlobalVars, then binds the DICOM page: auto
	 * Wi-Fi box, internet and device network pickers, the ten server and site fields, save, PACS
	 * and MWS tests, the worklist dates and modality. Listeners are attached again each time the
	 * page opens.
	 */
	public void setDicomUI() {

		SharedPreferences prefs = getSharedPreferences("WIFI_SETTING", Context.MODE_PRIVATE);

		// Missing keys read as empty strings, and auto Wi-Fi reads as false.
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
				// Flips the global value instead of reading the box, sets the box to match, then
				// saves all Wi-Fi values.
				if (GlobalVars.useAutoWifi) {
					GlobalVars.useAutoWifi = false;
				} else {
					GlobalVars.useAutoWifi = true;
				}

				chk_autowifi.setChecked(GlobalVars.useAutoWifi);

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

		// Focus moves through fields 1 to 10 in order.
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
				// wifi_mode tells wifiHandler case 2 which slot the chosen network fills: 0 is
				// internet, 1 is device.
				wifi_mode = 0;

				GlobalVars.mainWifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// The receiver is created with wifiHandler. The list itself comes from
				// getConfiguredNetworks, and posting 1 closes the wait dialog and shows that list.
				receiverWifi = new ConnectWifi.WifiReceiver(context, wifiHandler);

				WifiInfo info = GlobalVars.mainWifi.getConnectionInfo();
				GlobalVars.wifiList = GlobalVars.mainWifi.getConfiguredNetworks();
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
		// Fields 1 to 3 are PACS IP, port and AET; 4 to 6 the same for MWS; 7 the app AET; 8 to 10
		// institution, station and physician.
		d_edt_1.setText("" + GlobalVars.appSettings.PACS_IP);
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
					// A non-numeric port throws and shows the input message. Fields copied before
					// it stay changed in appSettings, but nothing is stored.
					GlobalVars.appSettings.PACS_PORT = Integer.parseInt("" + d_edt_2.getText().toString());
					GlobalVars.appSettings.PACS_AET = "" + d_edt_3.getText().toString();
					GlobalVars.appSettings.MWS_IP = "" + d_edt_4.getText().toString();
					GlobalVars.appSettings.MWS_PORT = Integer.parseInt("" + d_edt_5.getText().toString());
					GlobalVars.appSettings.MWS_AET = "" + d_edt_6.getText().toString();
					GlobalVars.appSettings.APP_AET = "" + d_edt_7.getText().toString();
					GlobalVars.appSettings.InstitutionName = "" + d_edt_8.getText().toString();
					GlobalVars.appSettings.StationName = "" + d_edt_9.getText().toString();
					GlobalVars.appSettings.PhysicianName = "" + d_edt_10.getText().toString();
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

					// Also writes the Wi-Fi values, unchanged by this page, back to WIFI_SETTING.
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
					showCheckInputMessage();
				}
			}
		});

		d_btn_cancel = (Button) findViewById(R.id.d_btn_cancel);
		d_btn_cancel.setText(getString(R.string.btn_cancel));
		// The cancel button is hidden. Its listener only hides the keyboard for the first six
		// fields.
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
				// The PACS test copies its fields and APP_AET into appSettings and stores them
				// before testing, so the tested values are kept whatever the result.
				testMode = 0;

				GlobalVars.appSettings.PACS_IP = "" + d_edt_1.getText().toString();
				try {
					GlobalVars.appSettings.PACS_PORT = Integer.parseInt("" + d_edt_2.getText().toString());
				} catch (NumberFormatException e) {
					showCheckInputMessage();
					return;
				}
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
				// The MWS test likewise stores the MWS fields and APP_AET before it runs.
				testMode = 1;

				GlobalVars.appSettings.MWS_IP = "" + d_edt_4.getText().toString();
				try {
					GlobalVars.appSettings.MWS_PORT = Integer.parseInt("" + d_edt_5.getText().toString());
				} catch (NumberFormatException e) {
					showCheckInputMessage();
					return;
				}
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
				// The picker opens when the finger lifts. Returning true consumes the touch, so
				// the field does not take it as its own input.
				if(event.getAction() == MotionEvent.ACTION_UP){

					// DatePicker months count from 0, so the stored 1-based month is reduced by
					// one.
					DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, datelistenerstart1, GlobalVars.sYear,
							GlobalVars.sMon -1, GlobalVars.sDay);

					// The picker shows spinners only, without the calendar view.
					dialog.getDatePicker().setCalendarViewShown(false);

					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

					dialog.show();

				}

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

		// With no saved start date, both ends default to today. Otherwise both are parsed from
		// yyyyMMdd text: characters 0 to 3 are the year, 4 to 5 the month, 6 to 7 the day.
		if (GlobalVars.sdate.length() == 0) {
			GregorianCalendar today = new GregorianCalendar();

			GlobalVars.sYear = today.get(Calendar.YEAR);
			GlobalVars.sMon = today.get(Calendar.MONTH) + 1;
			GlobalVars.sDay = today.get(Calendar.DAY_OF_MONTH);

			GlobalVars.eYear = today.get(Calendar.YEAR);
			GlobalVars.eMon = today.get(Calendar.MONTH) + 1;
			GlobalVars.eDay = today.get(Calendar.DAY_OF_MONTH);

			GlobalVars.sdate = String.format("%04d%02d%02d", GlobalVars.sYear, GlobalVars.sMon, GlobalVars.sDay);
			GlobalVars.edate = String.format("%04d%02d%02d", GlobalVars.eYear, GlobalVars.eMon, GlobalVars.eDay);
		} else {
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

		// Any modality other than US checks the All button.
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

		datelistenerstart1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Stores the chosen date as yyyyMMdd with the month made 1-based again, so
				// monthOfYear 0 becomes 01.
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

	/** Tests the connection to the DICOM server (0: PACS, 1: MWS). **/
	public void ConnectionTest(final int mode)
	{
		// With auto Wi-Fi on, the test runs only when the device is on the saved internet network.
		// With no saved SSID, a prompt posts 20 to open the Wi-Fi page or 21 to cancel. On another
		// network, ConnectWifi.connect starts with wifiHandler and the method returns without
		// testing.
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
		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}
		mDlg = new Dialog(context);
		// Mode 0 tests PACS and any other value tests MWS, both in the progress text and in the
		// result codes.
		if (mode == 0) {
			showProgressDialog("", getString(R.string.str_pacs_test), mDlg, false);
		} else {
			showProgressDialog("", getString(R.string.str_mws_test), mDlg, false);
		}

		// DicomServerTest runs off the main thread. Its result returns to wifiHandler as 50/51 for
		// PACS or 52/53 for MWS.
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
		// Posted so it runs after layout, when getWidth() is known. It starts at 100 px, adds each
		// row's height measured at most that width, and adds one divider per row plus one. 3 rows
		// of 90 px with 2 px dividers give 100 + 270 + 8 = 378 px. The adapter must be a
		// SpinPresetListADT.
		listView.post(new Runnable() {
			@Override
			public void run() {
				SpinPresetListADT listAdapter = (SpinPresetListADT) listView.getAdapter();

				int totalHeight = 100;

				int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
				for (int size = 0; size < listAdapter.getCount(); size++) {
					View listItem = listAdapter.getView(size, null, listView);
					listItem.measure(width, View.MeasureSpec.UNSPECIFIED);

					totalHeight += listItem.getMeasuredHeight();
				}// end for

				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() + 1));
				listView.setLayoutParams(params);
				listView.requestLayout();
			}
		});
	}

	/**
	 * ftp4j callbacks for the firmware upload. They post to FwUpHandler rather than touching
	 * views, and the completed, aborted and failed callbacks disconnect the client.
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
				// The remote path is sent as bytes for FwUpHandler case 1 to forward to the
				// control handler.
				String uploadname = "/tmp/" + fwName;
				Message SocketMessage = new Message();
				SocketMessage.what = 1;
				SocketMessage.obj = uploadname.getBytes();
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
				SocketMessage.what = 44;
				SocketMessage.obj = mrg;
				// Aborted and failed transfers each report 44 with their own message before
				// disconnecting.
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
}
