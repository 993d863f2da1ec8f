/*
 * Runs the patient screen: it lists patients from the database reached through GlobalVars.jni,
 * shows and edits one patient in a form, and lists the snapshots of all that patient's studies.
 * From the snapshot list the user can rename, delete, export to a chosen folder, share by e-mail
 * intent, or send DICOM over Wi-Fi. Three handlers carry the work: mHandler takes result codes
 * from dialogs and list adapters, backupHandler takes the chosen export folder and copies files on
 * a worker thread, and wifiHandler continues after a Wi-Fi connection attempt. Checked rows are
 * kept as positions in selChecks and snapChecks, which index into patients and snapshots. On
 * phone-sized screens (devType 2) three panels are switched by currentLayout.
 */
package com.obbebex.android.hermione.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.FileNameUtil;
import com.obbebex.android.hermione.utils.JMediaScanner;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PatientInfo_phone extends BaseActivity {

    /**
     * Record which action is waiting for a snapshot conversion to finish. Code 1401 checks them in
     * the order export, e-mail, PACS. isEmail and isPACS are cleared inside 1401 itself, but
     * isExport stays set until backupHandler reports the copy result with code 1.
     */
    boolean isExport = false;
    boolean isEmail = false;
    boolean isPACS = false;
    /**
     * Holds the GlobalVars.exDicom value from before DicomSendProcess forces that switch to true.
     * It is written back in wifiHandler code 1, in the PACS branch of code 1401, and when the
     * selection is empty.
     */
    boolean isDicom = false;

    /**
     * True while the ly_send panel is shown. btn_send toggles it, and set_clear and an emptied
     * snapshot selection (code 1200) reset it to false and hide the panel.
     */
    boolean isBtnSend = false;
    Context context;
    EditText edt_fname, edt_owner, edt_pid, edt_age, edt_note, edt_weight,
            edt_height, edt_clinician, edt_facility;

    InputMethodManager mgr;

    /**
     * Original backgrounds of the form fields, taken in onCreate before set_disable replaces them
     * with a transparent colour. set_enable puts these saved drawables back, so they must be
     * captured before the first set_disable call.
     */
    Drawable drawable_age, drawable_note, drawable_weight, drawable_height,
            drawable_pid, drawable_fname, drawable_owner, drawable_clinician, drawable_facility;

    Button btn_delete, btn_add, btn_modify, btn_save, btn_cancel, btn_pedit,
            btn_pdelcancel, btn_assign;
    ImageButton btn_back, btn_send;
    Button btn_playlist, btn_snap_move, btn_snap_delete;
    LinearLayout ly_send, ly_pinfo, ly_ptlist, ly_playlist;
    LinearLayout tly_patientinfo;
    ScrollView scr_pinfo;
    TextView txt_plist;
    Button btn_export, btn_email, btn_dicom;

    /**
     * Views whose window tokens hideKeyboard walks through. The entries are only used to find a
     * window token, so each field listed here just needs to be attached to the window.
     */
    ArrayList<View> ViewArr = new ArrayList<View>();

    /**
     * Edit-mode flags: isAdd while a new patient is being entered, isModify while the shown one is
     * edited. setData clears both, and onResume skips reloading the form while either is set, so
     * typed values survive a trip to TakePicture.
     */
    boolean isAdd = false, isModify = false;
    RadioGroup rd1;
    RadioButton rb1, rb2;

    ImageView img_full, imgv;
    private int year;
    private int month;
    private int day;
    /**
     * Patient shown in the form and the owner of the snapshot list. refreshSnapshot reads its
     * PatientID, so it must be non-null before any call that refreshes snapshots.
     */
    private PatientInfoV6 mCurrentPatientRecord;
    StudyInfoV6 mCurrentStudy;

    /**
     * Snapshots of every study of the current patient, concatenated by refreshSnapshot. Positions
     * in snapChecks point into this list, so after it is rebuilt the old positions have to be
     * cleared or re-matched.
     */
    List<SnapshotInfoV6> snapshots;
    List<PatientInfoV6> patients;
    List<StudyInfoV6> studies;

    /**
     * Patient list position that Cancel and Save reselect. It is set on a row tap, to the last
     * position after an add, and to 0 after a delete.
     */
    int lastSel = 0;
    boolean isFull = false;
    /**
     * Phone panel in view: 0 is the patient list, 1 the patient info, 2 the playlist.
     * onBackPressed steps down through these values, and onResume restores the panel from it.
     */
    int currentLayout = 0;

    ListView patientList, playlist;
    /**
     * Static dialog slot shared by most confirmations and progress views. The code usually
     * dismisses any old dialog before assigning a new one, and several handler codes dismiss it
     * when their action ends.
     */
    public static Dialog pDlg;
    Dialog mDlg;
    MainDialog mMainDialog;

    ButtonListADT mAdapter;
    SnapshotButtonListADT mSnapAdapter;
    /**
     * PatientID of the patient to reselect. It is first taken from the launching intent and then
     * updated by setData, and onResume selects the patient whose ID equals it.
     */
    String selected = "";
    boolean isFromMain = false;

    /**
     * Checked positions: selChecks holds patient rows and snapChecks holds snapshot rows. Each is
     * a list of indexes, not records, so it is valid only against the list it was built from.
     */
    ArrayList<Integer> selChecks = new ArrayList<Integer>();
    ArrayList<Integer> snapChecks = new ArrayList<Integer>();

    int cnt = 0;
    /**
     * Byte counters for an export. exportTotal is summed before copying and exportCurr grows
     * inside copyFile, and together they give the progress percentage. exportFailed is set by any
     * failed copy and chooses the failure text in backupHandler code 1.
     */
    long exportTotal = 0;
    long exportCurr = 0;
    boolean exportFailed = false;
    /**
     * Gender value later written to the record. The radio listener sets "0" or "1", and
     * modify-save overwrites it with "Male" or "Female" from the radio state, so which form is
     * stored depends on the path taken.
     */
    String gender = "male";
    String path;
    /**
     * ID handed to TakePicture for the new photo. btn_add sets a millisecond timestamp and
     * btn_modify sets the current PatientID.
     */
    String pid = "pid";
    String returnStr;
    Bitmap bm;
    File tempFile;

    SnapshotInfoV6 mCurrentSnap;

    JMediaScanner scanner;
    Uri uri;

    /**
     * Content URIs built for sharing. The export button, ExportProcess and EmailSendProcess create
     * a fresh list, and mHandler code 7 appends to it, so one of them must run first.
     */
    ArrayList<Parcelable> sendlist;
    ArrayList<DcmFileInfo> sendDcmList;
    File destDir;

    ArrayList<File> arrFile;

    PmsgDialog importprgDlg;
    PmsgDialog backupPrgdlg;

    /**
     * Snapshots that were checked when the activity paused. onResume matches them back to
     * positions by path and then sets this field to null, so later code checks it for null before
     * use.
     */
    ArrayList<SnapshotInfoV6> checkedSnap = new ArrayList<SnapshotInfoV6>();


    /**
     * Main dispatcher. Codes come from dialogs created with this handler (confirm and cancel pairs
     * such as 1/2, 3/4, 20/21, 22/23), from the list adapters (1100, 1200, 1201, 1300, 1400) and
     * from DicomDialog (1401). It runs on the main thread, so it may touch views directly.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SnapshotInfoV6 pchange = null;
            switch (msg.what) {
                // A patient checkbox was tapped; arg1 is its row. A position already present is
                // removed and an absent one is added, so each tap toggles it. Example: with [2,
                // 5], tapping 5 leaves [2] and then tapping 3 gives [2, 3].
                case 1100:
                    Log.i("TimeCheck", "Sel Item:" + msg.arg1);
                    int isThere = 0;
                    for (int i = 0; i < selChecks.size(); i++) {
                        if (msg.arg1 == selChecks.get(i)) {
                            selChecks.remove(i);
                            isThere = 1;
                        }
                    }
                    if (isThere != 1) {
                        selChecks.add(msg.arg1);
                    }
                    break;
                // Delete confirmed for the checked patients. For each one, children are removed
                // before parents: DICOM file records, then snapshot records, then study records,
                // then the patient record. After that the patient's folder under the app files
                // directory is deleted.
                case 1:
                    int removed = 0;
                    for (int i = 0; i < selChecks.size(); i++) {
                        mCurrentPatientRecord = patients.get(selChecks.get(i));
                        List<StudyInfoV6> sinfos = GlobalVars.jni.getAllStudyInfo(1, mCurrentPatientRecord.PatientID);
                        for (int j = 0; j < sinfos.size(); j++) {
                            StudyInfoV6 si = sinfos.get(j);
                            List<SnapshotInfoV6> snaps = GlobalVars.jni.getSnapshots(1, si.StudyInstanceUID);
                            for (int s = 0; s < snaps.size(); s++) {
                                SnapshotInfoV6 sinfo = snaps.get(s);
                                List<DcmFileInfo> dcmInfos = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                                for (int d = 0; d < dcmInfos.size(); d++) {
                                    GlobalVars.jni.DeleteDcmFileInfo(dcmInfos.get(d));
                                }
                                GlobalVars.jni.DeleteSnapInfo(sinfo);
                            }
                            GlobalVars.jni.DeleteStudyInfo(si);
                        }
                        GlobalVars.jni.DeletePatientInfo(mCurrentPatientRecord);
                        File delP = new File(getFilesDir().getAbsolutePath() + "/" + mCurrentPatientRecord.PatientID);
                        Utils.DeleteDir(delP.getAbsolutePath());
                        // Counts the patients processed for the result message. For example, three
                        // checked patients give the text "3".
                        removed++;
                    }
                    // Reloads the patients and moves the selection to the first remaining patient
                    // and that patient's first study. When none remain, the current patient, study
                    // and snapshot are cleared and the playlist gets an empty adapter.
                    patients = GlobalVars.jni.getAllPatients();

                    if (patients == null || patients.size() == 0) {
                        mCurrentPatientRecord = null;
                        mCurrentStudy = null;
                        mCurrentSnap = null;

                        snapshots = new ArrayList<SnapshotInfoV6>();

                        mSnapAdapter = new SnapshotButtonListADT(context, R.layout.play_row, snapshots, mHandler);
                        playlist.setAdapter(mSnapAdapter);
                        mSnapAdapter.notifyDataSetChanged();

                        snapChecks.clear();
                    } else {
                        mCurrentPatientRecord = patients.get(0);
                        mCurrentStudy = null;
                        studies = (List<StudyInfoV6>) GlobalVars.jni.getAllStudyInfo(1, mCurrentPatientRecord.PatientID);
                        if (studies != null && studies.size() > 0)
                            mCurrentStudy = (StudyInfoV6) studies.get(0);
                    }
                    // Publishes the new current patient and study to GlobalVars for other screens.
                    // selChecks is cleared because its positions referred to the list before the
                    // delete.
                    GlobalVars.patientInfo = mCurrentPatientRecord;
                    GlobalVars.studyInfo = mCurrentStudy;
                    selChecks.clear();
                    if (GlobalVars.devType == 2) {
                        currentLayout = 0;
                        ly_pinfo.setVisibility(View.GONE);
                        ly_playlist.setVisibility(View.GONE);
                        ly_ptlist.setVisibility(View.VISIBLE);
                    }

                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(context);
                    showSimpleMessage(
                            getString(R.string.DLG_TITLE_PATIENT_DEL),
                            String.format(getString(R.string.DLG_MSG_FILE_DEL), removed + ""),
                            pDlg);

                    // ShowCheck(false) leaves checkbox mode and rebuilds the patient adapter.
                    // setData(0, true) then loads the first patient, and when the list is empty it
                    // only hides btn_pedit.
                    ShowCheck(false);
                    set_clear();
                    lastSel = 0;
                    setData(0, true);
                    btn_pedit.setVisibility(View.VISIBLE);
                    btn_delete.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    btn_pdelcancel.setVisibility(View.GONE);
                    pDlg.dismiss();
                    if (GlobalVars.devType == 2) {
                        ly_pinfo.setVisibility(View.GONE);
                        ly_playlist.setVisibility(View.GONE);
                        ly_ptlist.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    pDlg.dismiss();
                    break;

                // Snapshot delete confirmed. Each checked snapshot loses its DICOM records and its
                // snapshot record, and then the parent directory of its path is deleted, so every
                // file stored beside it goes too.
                case 3:
                    //Snapshot Delete
                    for (int i = 0; i < snapChecks.size(); i++) {
                        mCurrentSnap = snapshots.get(snapChecks.get(i));
                        List<DcmFileInfo> dcmInfos = GlobalVars.jni.getAllDcmInfo(1, mCurrentSnap.SnapshotID);
                        for (int d = 0; d < dcmInfos.size(); d++) {
                            GlobalVars.jni.DeleteDcmFileInfo(dcmInfos.get(d));
                        }
                        GlobalVars.jni.DeleteSnapInfo(mCurrentSnap);
                        File delSnapFile = new File(mCurrentSnap.getPath());
                        delSnapFile = delSnapFile.getParentFile();

                        Log.e("TimeCheck", "delSnapFile:" + delSnapFile);
                        Utils.DeleteDir(delSnapFile.getAbsolutePath());
                    }
                    // The positions are cleared before refreshSnapshot because the rebuilt list no
                    // longer matches them.
                    snapChecks.clear();

                    refreshSnapshot();
                    pDlg.dismiss();
                    break;
                case 4:
                    pDlg.dismiss();
                    break;

                case 5:
                    break;
                case 6:
                    pDlg.dismiss();
                    break;

                // A snapshot checkbox was toggled, the same way as code 1100. When at least one
                // row is checked the send, delete and move buttons become active at full alpha.
                // When none is checked they are dimmed to 0.5 and the send panel is hidden.
                case 1200:
                    Log.i("TimeCheck", "Sel Snap Item:" + msg.arg1);
                    isThere = 0;
                    for (int i = 0; i < snapChecks.size(); i++) {
                        if (msg.arg1 == snapChecks.get(i)) {
                            snapChecks.remove(i);
                            isThere = 1;
                        }
                    }
                    if (isThere != 1) {
                        snapChecks.add(msg.arg1);
                    }

                    if (snapChecks.size() != 0) {

                        btn_send.setEnabled(true);
                        btn_send.setAlpha(1.0f);
                        btn_snap_delete.setEnabled(true);
                        btn_snap_delete.setAlpha(1.0f);
                        btn_snap_move.setEnabled(true);
                        btn_snap_move.setAlpha(1.0f);

                    } else {
                        ly_send.setVisibility(View.INVISIBLE);
                        isBtnSend = false;
                        btn_send.setEnabled(false);
                        btn_send.setAlpha(0.5f);
                        btn_snap_delete.setEnabled(false);
                        btn_snap_delete.setAlpha(0.5f);
                        btn_snap_move.setEnabled(false);
                        btn_snap_move.setAlpha(0.5f);
                    }
                    break;
                // Collects content URIs for the checked snapshots on a worker thread: every DICOM
                // file, then the jpg, then the mp4. Each URI is made from the file name under the
                // provider authority's "/files/" path. It then starts a send-multiple intent at a
                // fixed compose component with read and write URI grants.
                case 7:
                    pDlg.dismiss();
                    pDlg = new Dialog(PatientInfo_phone.this);
                    showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_SEND), pDlg, false);
                    new Thread() {
                        public void run() {
                            super.run();

                            int size = snapChecks.size();
                            for (int i = 0; i < size; i++) {
                                int pos = snapChecks.get(i);
                                SnapshotInfoV6 sinfo = snapshots.get(pos);
                                List<DcmFileInfo> Dcmlist = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                                for (int j = 0; j < Dcmlist.size(); j++) {
                                    String tempStr = Dcmlist.get(j).DcmPath;
                                    // Paths that are null, empty or the text "null" are skipped;
                                    // the database can hold any of these for a missing file.
                                    if (tempStr == null || tempStr.isEmpty() || tempStr.equals("null")) {

                                    } else {
                                        File source = new File(tempStr);
                                        source.setReadable(true);
                                        Uri fileUri;
                                        fileUri = Uri.parse("content://" + GlobalVars.AUTHORITY + "/files/" + source.getName());
                                        sendlist.add(fileUri);
                                    }
                                }
                                String tempStr;
                                tempStr = sinfo.getJpg();
                                if (tempStr == null || tempStr.isEmpty() || tempStr.equals("null")) {

                                } else {
                                    File source = new File(tempStr);
                                    source.setReadable(true);
                                    Uri fileUri;
                                    fileUri = Uri.parse("content://" + GlobalVars.AUTHORITY + "/files/" + source.getName());
                                    sendlist.add(fileUri);
                                }

                                tempStr = sinfo.getMp4();
                                if (tempStr == null || tempStr.isEmpty() || tempStr.equals("null")) {

                                } else {
                                    File source = new File(tempStr);
                                    source.setReadable(true);
                                    Uri fileUri;
                                    fileUri = Uri.parse("content://" + GlobalVars.AUTHORITY + "/files/" + source.getName());
                                    sendlist.add(fileUri);
                                }
                            }
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                            emailIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            emailIntent.setComponent(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
                            emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            GlobalVars.pausetime = System.currentTimeMillis();
                            emailIntent.setType("*/*");
                            ArrayList<String> arrTitle = new ArrayList<String>();
                            arrTitle.add(" \n\n" + String.format(getString(R.string.MAIL_SEND_CONTENT), getString(R.string.str_model)));
                            emailIntent.putExtra(Intent.EXTRA_TEXT, arrTitle);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.MAIL_SEND_CONTENT), getString(R.string.str_model)));
                            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendlist);
                            pDlg.dismiss();
                            startActivity(emailIntent);
                        }
                    }.start();
                    break;

                // Copies each checked snapshot's main file into a fixed folder under external
                // storage, creating the folder if needed. A name clash is checked once and gets an
                // "(n)" prefix from a counter shared across the loop. Example: with a.raw already
                // present the copy is "(1)a.raw", and the next clash uses 2.
                case 8://snapshot Export
                    pDlg.dismiss();
                    pDlg = new Dialog(PatientInfo_phone.this);
                    showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_EXPORT), pDlg, false);
                    new Thread() {
                        public void run() {
                            super.run();
                            int size = snapChecks.size();
                            int exnum = 1;
                            for (int i = 0; i < size; i++) {
                                int pos = snapChecks.get(i);
                                SnapshotInfoV6 sinfo = snapshots.get(pos);
                                File expFile = new File(sinfo.getPath());
                                expFile.setReadable(true);
                                File expDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmehealth/");
                                if (!expDir.exists()) {
                                    expDir.mkdir();
                                }
                                String expPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmehealth/" + expFile.getName();
                                File checkFile = new File(expPath);
                                if (checkFile.isFile() && checkFile.exists()) {
                                    expPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmehealth/(" + exnum + ")" + expFile.getName();
                                    Log.e("TimeCheck", "   File Exists...rename : " + expPath);
                                    exnum++;
                                }
                                copyFile(expFile, expPath);
                            }
                            pDlg.dismiss();
                        }
                    }.start();


                    break;

                // Codes 20 and 22 are the OK answers of the conversion caution dialogs from the
                // e-mail and export buttons, and they continue into the full process. Codes 21 and
                // 23 are the cancels and only close the dialog.
                case 20:
                    pDlg.dismiss();
                    EmailSendProcess();
                    break;

                case 21:
                    pDlg.dismiss();
                    break;

                case 22:
                    pDlg.dismiss();
                    ExportProcess();
                    break;

                case 23:
                    pDlg.dismiss();
                    break;

                // Opens a rename dialog for the snapshot at row arg1. The soft-input mode is set
                // to hidden first so the keyboard does not open with the dialog.
                case 1201:
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    pchange = snapshots.get(msg.arg1);

                    final SnapshotInfoV6 sInfo = pchange;
                    final Dialog dlg = new Dialog(context);
                    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlg.setContentView(R.layout.dlg_rename);
                    dlg.getWindow().setFlags(0x00000020, 0x00000020);

                    final EditText edt_content = (EditText) dlg.findViewById(R.id.d_edt_content);

                    edt_content.setText("" + pchange.SnapshotName);

                    Button btn1 = (Button) dlg.findViewById(R.id.d_btn_ok);
                    btn1.setText(context.getString(R.string.btn_save));
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Validation order: an empty name shows an error, then spaces become
                            // underscores, then FileNameUtil must accept the result. Example:
                            // "left knee" is stored as "left_knee". Only after all of these pass
                            // is the record saved and the list rebuilt.
                            String newName = "" + edt_content.getText().toString();
                            if (newName.length() < 1) {
                                if (mDlg != null) {
                                    mDlg.dismiss();
                                    mDlg = null;
                                }
                                mDlg = new Dialog(context);
                                showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), getString(R.string.str_fileempty), mDlg);
                                return;
                            }
                            newName = newName.replaceAll(" ", "_");
                            if (!FileNameUtil.isValidFileName(newName)) {
                                if (mDlg != null) {
                                    mDlg.dismiss();
                                    mDlg = null;
                                }
                                mDlg = new Dialog(context);
                                showSimpleMessage(getString(R.string.DLG_TITLE_ERROR), getString(R.string.str_invalidfilename), mDlg);
                                return;
                            }
                            sInfo.SnapshotName = newName;
                            GlobalVars.jni.UpsertSnapshotInfo(sInfo, 1);
                            snapChecks.clear();
                            refreshSnapshot();
                            mgr.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
                            dlg.dismiss();
                        }
                    });

                    Button btn2 = (Button) dlg.findViewById(R.id.d_btn_cancel);
                    btn2.setText(context.getString(R.string.btn_cancel));
                    btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mgr.hideSoftInputFromWindow(edt_content.getWindowToken(), 0);
                            dlg.dismiss();
                        }
                    });
                    dlg.show();

                    break;
                // Code 1300 clears every snapshot check and dims the action buttons. Code 1400
                // checks every row by adding positions 0 to size minus 1, for example [0, 1, 2]
                // for three snapshots, and enables the buttons.
                case 1300:
                    snapChecks.clear();
                    btn_send.setEnabled(false);
                    btn_send.setAlpha(0.5f);
                    btn_snap_delete.setEnabled(false);
                    btn_snap_delete.setAlpha(0.5f);
                    btn_snap_move.setEnabled(false);
                    btn_snap_move.setAlpha(0.5f);
                    break;
                case 1400:
                    snapChecks.clear();
                    for (int i = 0; i < snapshots.size(); i++) {
                        snapChecks.add(i);
                    }
                    btn_send.setEnabled(true);
                    btn_send.setAlpha(1.0f);
                    btn_snap_delete.setEnabled(true);
                    btn_snap_delete.setAlpha(1.0f);
                    btn_snap_move.setEnabled(true);
                    btn_snap_move.setAlpha(1.0f);
                    break;
                case 1401:
                    // conversion finished; continue with the pending export, e-mail or PACS send
                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(context);

                    // The export branch opens the folder chooser and returns without clearing
                    // isExport. backupHandler code 1 clears it after the copy, and also refreshes
                    // the list and clears the selection.
                    if (isExport) {
                        if (mDlg != null) {
                            mDlg.dismiss();
                            mDlg = null;
                        }
                        mDlg = new Dialog(context);
                        new FileDialog(backupHandler, context, getString(R.string.DLG_TITLE_EXPORT_PATH), mDlg, true, Environment.getExternalStorageDirectory().getAbsolutePath());
                        return;
                    }

                    if (isEmail) {
                        isEmail = false;
                        refreshSnapshot();
                        EmailSendProcess();
                        return;
                    }

                    if (isPACS) {
                        isPACS = false;
                        // Restores the user's DICOM export switch before DicomSendProcess. That
                        // method saves it into isDicom again and forces exDicom to true, so the
                        // order matters.
                        GlobalVars.exDicom = isDicom;
                        DicomSendProcess();
                        return;
                    }

                    // Reached when no pending action is set: the finished conversion is reported
                    // and the list and selections are reset.
                    showSimpleMessage("", "Convert Finished.", pDlg);

                    refreshSnapshot();
                    snapChecks.clear();
                    if (checkedSnap != null)
                        checkedSnap.clear();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Export flow. Code 10 carries the folder chosen in FileDialog and starts the copy thread.
     * Code 1 arrives from that thread when the copy ends, and shows either the folder or the
     * failure text.
     */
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
                    // The folder shown is the destination relative to external storage, built by
                    // the copy thread. exportFailed replaces it with the failure text when any
                    // copy went wrong.
                    showSimpleMessage(getString(R.string.DLG_TITLE_CONVERTING_RESULT),
                            exportFailed ? getString(R.string.str_export_failed) :
                            getString(R.string.DLG_MSG_BACKUP_RESULT) + msg.obj, mDlg);
                    if (isExport) {
                        isExport = false;
                        refreshSnapshot();
                        snapChecks.clear();
                        if (checkedSnap != null)
                            checkedSnap.clear();
                    }
                    break;
                // arg1 chooses the file set. With 1, the thread copies DICOM files (when exDicom
                // is set), plus the raw path file when isHcmHcp is set. With any other value it
                // copies the snapshot's main file. Both then copy the jpg and the mp4 (mp4 only
                // when exMp4 is set).
                case 10://export destination chosen
                    destDir = (File) msg.obj;

                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    if (msg.arg1 == 1) {
                        Log.e("TimeCheck", " DicomExport ");
                    }
                    final int isMkDir = msg.arg1;
                    mDlg = new Dialog(context);
                    // The progress dialog is created on the main thread before the worker starts,
                    // because copyFile posts progress text to its handler.
                    backupPrgdlg = new PmsgDialog(context, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_EXPORT_PROG), mDlg, false);
                    new Thread() {
                        public void run() {
                            ArrayList<Integer> listitem = mSnapAdapter.listitem;

                            // copyFile calls startScan on this scanner after each completed copy,
                            // so it must exist before the first copy.
                            scanner = new JMediaScanner(context);

                            Message msg = new Message();

                            int size = snapChecks.size();

                            // total size first, so copyFile can report progress
                            exportTotal = 0;
                            exportFailed = false;
                            // First pass: only sums sizes into exportTotal so the percentages in
                            // copyFile have a denominator. For arg1 1 it uses the same exDicom,
                            // exMp4 and isHcmHcp switches as the copy pass.
                            for (int i = 0; i < size; i++) {
                                int pos = snapChecks.get(i);
                                SnapshotInfoV6 sinfo = snapshots.get(pos);
                                if (isMkDir == 1) {
                                    ArrayList<DcmFileInfo> dcmInfos = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                                    if (dcmInfos != null && GlobalVars.exDicom) {
                                        for (int j = 0; j < dcmInfos.size(); j++) {
                                            String filePath = dcmInfos.get(j).DcmPath;
                                            if (filePath != null) {
                                                if (filePath.isEmpty() || filePath.equals("null")) {
                                                } else {
                                                    File file = new File(filePath);
                                                    file.setReadable(true);
                                                    exportTotal += file.length();
                                                }
                                            }
                                        }
                                    }

                                    String filePath = sinfo.getJpg();

                                    if (filePath != null) {
                                        if (filePath.isEmpty() || filePath.equals("null")) {
                                        } else {
                                            File file = new File(filePath);
                                            file.setReadable(true);
                                            exportTotal += file.length();
                                        }
                                    }

                                    filePath = sinfo.getMp4();

                                    if (filePath != null) {
                                        if (filePath.isEmpty() || filePath.equals("null")) {
                                        } else {
                                            if (GlobalVars.exMp4) {
                                                File file = new File(filePath);
                                                file.setReadable(true);
                                                exportTotal += file.length();
                                            }
                                        }
                                    }

                                    if (GlobalVars.isHcmHcp) {
                                        filePath = sinfo.getPath();
                                        if (filePath != null && !filePath.isEmpty() && !filePath.equals("null")) {
                                            exportTotal += new File(filePath).length();
                                        }
                                    }

                                } else {
                                    String filePath = sinfo.getPath();
                                    if (filePath != null) {
                                        if (filePath.isEmpty() || filePath.equals("null")) {
                                        } else {
                                            File file = new File(filePath);
                                            file.setReadable(true);
                                            exportTotal += file.length();
                                        }
                                    }
                                }
                            }
                            exportCurr = 0;
                            // One counter serves every clash in this export, so the numbers keep
                            // rising across file types. Example: a clash on knee.jpg gives
                            // "(1)knee.jpg", and a later clash on knee.mp4 gives "(2)knee.mp4".
                            int exnum = 1;

                            for (int i = 0; i < size; i++) {
                                int pos = snapChecks.get(i);
                                SnapshotInfoV6 sinfo = snapshots.get(pos);
                                if (isMkDir == 1) {
                                    ArrayList<DcmFileInfo> dcmInfos = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                                    if (dcmInfos != null && GlobalVars.exDicom) {
                                        for (int j = 0; j < dcmInfos.size(); j++) {
                                            String filePath = dcmInfos.get(j).DcmPath;
                                            if (filePath != null) {
                                                if (filePath.isEmpty() || filePath.equals("null")) {
                                                } else {
                                                    File file = new File(filePath);
                                                    file.setReadable(true);
                                                    // DICOM copies are named after the snapshot name
                                                    // with the source extension kept. Example:
                                                    // SnapshotName "knee" and source "x.dcm" give
                                                    // "knee.dcm". The while loop then tries
                                                    // "(n)knee.dcm" until it finds an unused name.
                                                    File file2 = new File(filePath);
                                                    file2.setReadable(true);
                                                    String destM = destDir + "/" + file2.getName();
                                                    File dcmFile = new File(destM);
                                                    file2 = new File(sinfo.SnapshotName + "." + Utils.getExtension(file2.getName()));
                                                    destM = destDir + "/" + file2.getName();
                                                    dcmFile = new File(destM);
                                                    while (dcmFile.exists()) {
                                                        destM = destDir + "/(" + exnum + ")" + file2.getName();
                                                        dcmFile = new File(destM);
                                                        exnum++;
                                                        Log.e("TimeCheck", "   File Exists...rename : " + destM);
                                                    }

                                                    copyFile(file, destM);
                                                }
                                            }
                                        }
                                    }

                                    if (GlobalVars.isHcmHcp) {
                                        // The raw file keeps its own name. A missing path triggers
                                        // continue, which also skips this snapshot's jpg, mp4 and
                                        // returnStr update.
                                        String filePath = sinfo.getPath();
                                        if (filePath == null || filePath.isEmpty() || filePath.equals("null")) {
                                            continue;
                                        }
                                        File file = new File(filePath);
                                        file.setReadable(true);
                                        File file2 = new File(filePath);
                                        String destM = destDir + "/" + file2.getName();
                                        File dcmFile = new File(destM);
                                        file2 = new File(sinfo.getPath());
                                        destM = destDir + "/" + file2.getName();
                                        dcmFile = new File(destM);
                                        while (dcmFile.exists()) {
                                            destM = destDir + "/(" + exnum + ")" + file2.getName();
                                            dcmFile = new File(destM);
                                            exnum++;
                                            Log.e("TimeCheck", "   File Exists...rename : " + destM);
                                        }

                                        copyFile(file, destM);
                                    }
                                } else {
                                    // Same copy as the raw branch above, for any arg1 other than
                                    // 1. A missing path likewise skips the jpg and mp4 of that
                                    // snapshot.
                                    String filePath = sinfo.getPath();
                                    if (filePath == null || filePath.isEmpty() || filePath.equals("null")) {
                                        continue;
                                    }
                                    File file = new File(filePath);
                                    file.setReadable(true);
                                    File file2 = new File(filePath);
                                    String destM = destDir + "/" + file2.getName();
                                    File dcmFile = new File(destM);
                                    file2 = new File(sinfo.getPath());
                                    destM = destDir + "/" + file2.getName();
                                    dcmFile = new File(destM);
                                    while (dcmFile.exists()) {
                                        destM = destDir + "/(" + exnum + ")" + file2.getName();
                                        dcmFile = new File(destM);
                                        exnum++;
                                        Log.e("TimeCheck", "   File Exists...rename : " + destM);
                                    }

                                    copyFile(file, destM);
                                }

                                // The jpg is copied for either arg1 value and renamed to
                                // SnapshotName plus ".jpg", with the same "(n)" clash handling.
                                String filePath = sinfo.getJpg();
                                Log.e("TimeCheck", "  export  sinfo.getJpg() : " + sinfo.getJpg());

                                if (filePath != null) {
                                    if (filePath.isEmpty() || filePath.equals("null")) {
                                    } else {
                                        File file = new File(filePath);
                                        file.setReadable(true);
                                        File file2 = new File(filePath);
                                        String destM = destDir + "/" + file2.getName();
                                        File jpgFile = new File(destM);
                                        file2 = new File(sinfo.SnapshotName + ".jpg");
                                        destM = destDir + "/" + file2.getName();
                                        jpgFile = new File(destM);
                                        while (jpgFile.exists()) {
                                            destM = destDir + "/(" + exnum + ")" + file2.getName();
                                            jpgFile = new File(destM);
                                            exnum++;
                                            Log.e("TimeCheck", "   File Exists...rename : " + destM);
                                        }

                                        copyFile(file, destM);
                                    }
                                }
                                filePath = sinfo.getMp4();
                                Log.e("TimeCheck", "  export  sinfo.getMp4() : " + sinfo.getMp4());

                                if (filePath != null) {
                                    if (filePath.isEmpty() || filePath.equals("null")) {
                                    } else {
                                        // The mp4 is copied only when exMp4 is set, which matches
                                        // how the first pass counted it.
                                        if (GlobalVars.exMp4) {
                                            File file = new File(filePath);
                                            file.setReadable(true);
                                            File file2 = new File(filePath);
                                            String destM = destDir + "/" + file2.getName();
                                            File mp4File = new File(destM);
                                            file2 = new File(sinfo.SnapshotName + ".mp4");
                                            destM = destDir + "/" + file2.getName();
                                            mp4File = new File(destM);
                                            while (mp4File.exists()) {
                                                destM = destDir + "/(" + exnum + ")" + file2.getName();
                                                mp4File = new File(destM);
                                                exnum++;
                                                Log.e("TimeCheck", "   File Exists...rename : " + destM);
                                            }

                                            copyFile(file, destM);
                                        }
                                    }
                                }
                                // Removes the external storage prefix from the destination for
                                // display. Example: "/storage/emulated/0/Export" becomes
                                // "/Export/".
                                String BackupDir_str = destDir.getAbsolutePath();
                                String BackupDir_sd = Environment.getExternalStorageDirectory().getAbsolutePath();

                                returnStr = BackupDir_str.replace(BackupDir_sd, "") + "/";
                            }

                            // The result goes back through backupHandler so the dialog is shown on
                            // the main thread. returnStr is cleared afterwards so the next export
                            // starts empty.
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = returnStr + " \n";
                            returnStr = "";
                            backupHandler.sendMessage(msg);
                        }
                    }.start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Continues after ConnectWifi.connect or a direct call. Code 0 means the connection failed, 1
     * means start the DICOM send, 2 reports the send count, and 3 assigns the current patient and
     * closes the activity.
     */
    Handler wifiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(PatientInfo_phone.this);
                    showSimpleMessage("", "Connection Failed.", mDlg);
                    break;
                case 1:
                    // The DICOM list was gathered while exDicom was forced to true, so the saved
                    // switch is written back before sending starts.
                    GlobalVars.exDicom = isDicom;
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(PatientInfo_phone.this);
                    showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), "\n Dicom File Sending... \n", mDlg, false);
                    // Sends the files one at a time on a worker thread and counts the ones that
                    // succeed. The result goes back to this handler as code 2 for display.
                    new Thread() {
                        public void run() {
                            super.run();
                            int sent = 0;
                            for (int i = 0; i < sendDcmList.size(); i++) {
                                // SendDicom returns 0 for a file sent. The message reports e.g.
                                // "3/5" for three of five files.
                                if (GlobalVars.jni.SendDicom(sendDcmList.get(i)) == 0) {
                                    sent++;
                                }
                            }
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = "Dicom send finished.\n " + sent + "/" + sendDcmList.size();
                            wifiHandler.sendMessage(msg);
                        }
                    }.start();
                    break;
                case 2:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(PatientInfo_phone.this);
                    showSimpleMessage("", (String) msg.obj, mDlg);
                    refreshSnapshot();
                    snapChecks.clear();
                    break;
                case 3:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    // With no patient selected, assign first creates a placeholder record named
                    // "NoName" whose ID is the current time in milliseconds, and a new study for
                    // it. The new patient is taken to be last in the reloaded list.
                    if (mCurrentPatientRecord == null) {
                        mCurrentPatientRecord = new PatientInfoV6();
                        mCurrentPatientRecord.setPatientName("NoName");
                        mCurrentPatientRecord.setPatientID("" + System.currentTimeMillis());
                        mCurrentPatientRecord.setGender("Male");
                        mCurrentPatientRecord.setProfileFilesPath("");
                        mCurrentPatientRecord.BirthDate = "";
                        mCurrentPatientRecord.setRegDate(System.currentTimeMillis());
                        mCurrentPatientRecord.setNotes("");
                        GlobalVars.jni.UpsertPatientInfo(0, mCurrentPatientRecord);
                        Log.e("TimeCheck", "PTID:" + mCurrentPatientRecord.PatientID);
                        Log.e("TimeCheck", "PatientName:" + mCurrentPatientRecord.PatientName);
                        mCurrentStudy = GlobalVars.jni.CreateNewStudy(mCurrentPatientRecord);
                        patients = GlobalVars.jni.getAllPatients();
                        mAdapter = new ButtonListADT(context, R.layout.patient_row, patients, mHandler);
                        patientList.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        lastSel = patients.size() - 1;
                        mAdapter.setSelect(lastSel);
                        setData(lastSel, true);
                    }
                    // Publishes the patient and study to GlobalVars, marks them assigned, and
                    // returns result code 11 to the caller before finishing.
                    GlobalVars.patientInfo = mCurrentPatientRecord;
                    GlobalVars.studyInfo = mCurrentStudy;
                    GlobalVars.patientInfob = mCurrentPatientRecord;
                    GlobalVars.isAssigned = true;
                    setResult(11);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loads patients[i] into the form and leaves edit mode; i must be a valid index when the list
     * is not empty. z forces the snapshot list to reload. With no patients, only the edit button
     * is hidden.
     */
    void setData(int i, boolean z) {
        isModify = false;
        isAdd = false;
        if (patients != null && patients.size() > 0) {
            mCurrentPatientRecord = patients.get(i);
            if (mCurrentPatientRecord == null) {
                btn_pedit.setVisibility(View.GONE);
                return;
            }
            // On a phone the info panel is shown. currentLayout is set to 0 when the screen was
            // opened from the main screen and to 1 otherwise, so Back returns to the matching
            // panel.
            if (GlobalVars.devType == 2) {
                if (isFromMain) {
                    currentLayout = 0;
                } else {
                    currentLayout = 1;
                }
                ly_pinfo.setVisibility(View.VISIBLE);
                ly_playlist.setVisibility(View.GONE);
                ly_ptlist.setVisibility(View.GONE);
            }
            edt_pid.setText(mCurrentPatientRecord.getPatientID());
            edt_fname.setText(mCurrentPatientRecord.getPatientName());
            edt_clinician.setText(GlobalVars.appSettings.PhysicianName);
            edt_facility.setText(GlobalVars.appSettings.InstitutionName);
            edt_note.setText(mCurrentPatientRecord.getNotes().toString());
            edt_age.setText(mCurrentPatientRecord.getBirthDate().toString());
            gender = mCurrentPatientRecord.getGender();
            // A gender integer of 1 checks the female radio button; any other value checks male.
            if (mCurrentPatientRecord.getGenderInt() == 1) {
                rb1.setChecked(false);
                rb2.setChecked(true);
            } else {
                rb1.setChecked(true);
                rb2.setChecked(false);
            }
            Log.i("TimeCheck", "setData:" + mCurrentPatientRecord.getProfileFilesPath());
            path = mCurrentPatientRecord.getProfileFilesPath();
            // Decodes the profile photo from its stored path. When decoding gives no bitmap, the
            // camera icon is shown centred instead of a cropped photo.
            bm = BitmapFactory.decodeFile(path);
            if (bm != null && !bm.isRecycled()) {
                imgv.setImageBitmap(bm);
                img_full.setImageBitmap(bm);
            }
            imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (bm == null) {
                imgv.setImageResource(R.drawable.icon_camera);
                imgv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            // A reload happens when asked or when no snapshot adapter exists yet. onResume passes
            // false so that a selection restored from checkedSnap is not wiped.
            if (z || mSnapAdapter == null) {
                refreshSnapshot();
                Log.e("TimeCheck", "studys:" + snapshots.size());
                snapChecks.clear();
            }
            selected = mCurrentPatientRecord.PatientID;
            mAdapter.setSelect(i);
            return;
        }
        btn_pedit.setVisibility(View.GONE);
    }


    /**
     * Starts moving the checked snapshots to another patient. With nothing checked it shows a
     * hint; otherwise it opens a list dialog over mAdapter that reports back to mHandler with
     * codes 5 and 6.
     */
    void ListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int size = patients.size();
        String[] colors = new String[size];
        for (int i = 0; i < size; i++) {
            colors[i] = patients.get(i).getPatientName();
        }
        if (snapChecks.size() <= 0) {
            if (pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(context);
            showSimpleMessage("", getString(R.string.DLG_MSG_FILE_MOV_SEL), pDlg);
        } else {
            pDlg = new Dialog(context);
            showListDialog(getString(R.string.DLG_TITLE_SEL_OWNER), getString(R.string.btn_cancel), 5, 6, mHandler, pDlg, mAdapter);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVars.am.addActivity(PatientInfo_phone.this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);

        GlobalVars.density = GlobalVars.metrics.density;
        GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;

        // Chooses the layout from screen size. Extra-large screens, or large screens above 320
        // dpi, give devType 0, other large screens give devType 1, both in landscape. Everything
        // else is a phone (devType 2, portrait layout). Example: a large screen at exactly 320 dpi
        // is devType 1.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE && GlobalVars.densityDPI > 320f)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 0;
            setContentView(R.layout.activity_patient);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 1;
            setContentView(R.layout.activity_patient);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            GlobalVars.devType = 2;
            setContentView(R.layout.activity_patient_phone);
        }

        final Intent intent = getIntent();
        selected = intent.getStringExtra("PatientID");
        isFromMain = intent.getBooleanExtra("isFromMain", false);
        currentLayout = 0;

        context = this;
        mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Starts on the first patient and that patient's first study when any exist; otherwise
        // mCurrentPatientRecord stays null.
        patients = GlobalVars.jni.getAllPatients();
        if (patients == null || patients.size() == 0) {

        } else {
            mCurrentPatientRecord = patients.get(0);
            studies = (List<StudyInfoV6>) GlobalVars.jni.getAllStudyInfo(1, mCurrentPatientRecord.PatientID);
            if (studies != null && studies.size() > 0)
                mCurrentStudy = studies.get(0);
        }
        txt_plist = ((TextView) findViewById(R.id.txt_plist));
        mAdapter = new ButtonListADT(this, R.layout.patient_row, patients, mHandler);
        patientList = (ListView) findViewById(R.id.patientlist);
        patientList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Tapping a patient cancels any edit: it shows the browse buttons, clears and locks the
        // form, then loads that row with a snapshot reload.
        patientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("TimeCheck", "OnItemClick :" + position + "," + id + ":'" + patients.get(position).PatientID + "'");
                btn_assign.setVisibility(View.VISIBLE);
                if (GlobalVars.devType == 2) {
                    btn_playlist.setVisibility(View.VISIBLE);
                }
                btn_modify.setVisibility(View.VISIBLE);
                btn_save.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                set_clear();
                set_disable();
                setData(position, true);
                lastSel = position;
                mAdapter.setSelect(position);
            }
        });


        if (patients.size() > 0) {
            txt_plist.setVisibility(View.GONE);
            patientList.setVisibility(View.VISIBLE);
        } else {
            patientList.setVisibility(View.VISIBLE);
            txt_plist.setVisibility(View.VISIBLE);
        }

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), PatientInfo_phone.this, false);
            }
        });

        playlist = (ListView) findViewById(R.id.playlist);
        // Snapshots of type 2 open SnapshotActivity and all other types open RecordPlayerActivity.
        // Both receive the patient ID, file path and snapshot name as extras, and the patient is
        // published to GlobalVars first.
        playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("TimeCheck", "OnItemClick :" + position + "," + id);
                if (snapshots.get(position).getSnapType() == 2) {
                    Intent intent = new Intent(PatientInfo_phone.this, SnapshotActivity.class);
                    GlobalVars.patientInfo = mCurrentPatientRecord;
                    GlobalVars.patientInfob = mCurrentPatientRecord;
                    GlobalVars.isAssigned = true;
                    GlobalVars.pausetime = System.currentTimeMillis();
                    GlobalVars.pausetime = System.currentTimeMillis();
                    intent.putExtra("PatientID", mCurrentPatientRecord.PatientID + "");
                    intent.putExtra("path", snapshots.get(position).getPath().toString());
                    intent.putExtra("name", snapshots.get(position).SnapshotName.toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PatientInfo_phone.this, RecordPlayerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    GlobalVars.patientInfo = mCurrentPatientRecord;
                    GlobalVars.patientInfob = mCurrentPatientRecord;
                    GlobalVars.isAssigned = true;
                    GlobalVars.pausetime = System.currentTimeMillis();
                    intent.putExtra("PatientID", mCurrentPatientRecord.PatientID + "");
                    intent.putExtra("path", snapshots.get(position).getPath().toString());
                    intent.putExtra("name", snapshots.get(position).SnapshotName.toString());
                    startActivity(intent);
                }
            }
        });
        rd1 = (RadioGroup) findViewById(R.id.rdogrp1);
        rb1 = (RadioButton) findViewById(R.id.rdo_male);
        rb2 = (RadioButton) findViewById(R.id.rdo_female);

        // These panels exist only in the phone layout, so they are looked up and used only when
        // devType is 2.
        if (GlobalVars.devType == 2) {
            ly_pinfo = (LinearLayout) findViewById(R.id.ly_pinfo);
            tly_patientinfo = (LinearLayout) findViewById(R.id.tly_patientinfo);
            ly_pinfo.setVisibility(View.GONE);
            // These listeners return true, so touches on the panel backgrounds are consumed after
            // the keyboard is hidden.
            tly_patientinfo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(ViewArr);
                    return true;
                }
            });
            ly_pinfo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(ViewArr);
                    return true;
                }
            });
            ly_playlist = (LinearLayout) findViewById(R.id.ly_playlist);
            ly_playlist.setVisibility(View.GONE);
            ly_ptlist = (LinearLayout) findViewById(R.id.ly_ptlist);
            ly_ptlist.setVisibility(View.VISIBLE);
            btn_playlist = (Button) findViewById(R.id.btn_playlist);
            btn_playlist.setVisibility(View.VISIBLE);
        }

        btn_assign = (Button) findViewById(R.id.btn_assign);
        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_pdelcancel = (Button) findViewById(R.id.btn_pdelcancel);
        btn_pdelcancel.setVisibility(View.GONE);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setVisibility(View.GONE);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);

        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_pedit = (Button) findViewById(R.id.btn_pedit);

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) - 1;
        day = c.get(Calendar.DAY_OF_MONTH);

        ly_send = (LinearLayout) findViewById(R.id.ly_send);
        ly_send.setVisibility(View.INVISIBLE);
        isBtnSend = false;
        btn_email = (Button) findViewById(R.id.btn_email);
        btn_export = (Button) findViewById(R.id.btn_export);
        btn_dicom = (Button) findViewById(R.id.btn_dicom);

        Button btn_convert = (Button) findViewById(R.id.btn_convert);

        if (GlobalVars.AppMode == 1 || GlobalVars.isDevmode) {
            btn_convert.setVisibility(View.GONE);
        } else {
            btn_convert.setVisibility(View.GONE);
        }
        if (GlobalVars.AppMode == 1 || GlobalVars.isDevmode) {
            btn_dicom.setVisibility(View.VISIBLE);
        } else {
            btn_dicom.setVisibility(View.GONE);
        }
        // Before sharing, the e-mail button looks for type-0 snapshots that have neither DICOM
        // records nor an mp4. If any are found the user is warned that a conversion is needed
        // (codes 20 and 21); otherwise sharing starts directly.
        btn_email.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int size = snapChecks.size();
                ArrayList<SnapshotInfoV6> recheckList = new ArrayList<SnapshotInfoV6>();
                for (int i = 0; i < size; i++) {
                    int pos = snapChecks.get(i);
                    SnapshotInfoV6 sinfo = snapshots.get(pos);
                    if (sinfo.getSnapType() == 0) {
                        ArrayList<DcmFileInfo> dcmInfos = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                        String filePath = sinfo.getMp4();
                        if ((dcmInfos == null || dcmInfos.size() <= 0)) {
                            if ((filePath == null || filePath.isEmpty() || filePath.equals("null"))) {
                                recheckList.add(sinfo);
                            }
                        }
                    }
                }
                if (recheckList.size() > 0) {
                    pDlg = new Dialog(PatientInfo_phone.this.context);
                    showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.str_video_convert), getString(R.string.btn_ok), getString(R.string.btn_cancel), 20, 21, mHandler, pDlg);
                } else {
                    EmailSendProcess();
                }
            }
        });


        // A type-0 snapshot needs conversion when its mp4 is missing and exMp4 is set, or when it
        // has no DICOM record and exDicom is set. It may be listed twice, which only affects the
        // warning. An empty selection shows a hint before any warning.
        btn_export.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int size = snapChecks.size();
                ArrayList<SnapshotInfoV6> arrSnapInfo = new ArrayList<SnapshotInfoV6>();
                arrFile = new ArrayList<File>();
                sendlist = new ArrayList<Parcelable>();
                ArrayList<SnapshotInfoV6> recheckList = new ArrayList<SnapshotInfoV6>();


                for (int i = 0; i < size; i++) {
                    int pos = (Integer) snapChecks.get(i);
                    SnapshotInfoV6 sinfo = snapshots.get(pos);
                    ArrayList<DcmFileInfo> Dcmlist = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                    path = sinfo.getMp4();
                    Log.e("TimeCheck", " btn_snap_export sinfo.getMp4():" + sinfo.getMp4());
                    if (path == null || path.isEmpty() || path.equals("null")) {
                        if (GlobalVars.exMp4) {
                            if (sinfo.getSnapType() == 0) {
                                recheckList.add(sinfo);
                            }
                        }
                    }

                    if (Dcmlist != null && Dcmlist.size() > 0) {
                        Log.e("TimeCheck", " btn_snap_export sendlist.size:" + Dcmlist.size());
                        for (int j = 0; j < Dcmlist.size(); j++) {
                            Log.e("TimeCheck", " DcmPath:" + Dcmlist.get(j).DcmPath);
                            Log.e("TimeCheck", " CompressType:" + Dcmlist.get(j).CompressType);
                            Log.e("TimeCheck", " SnapshotID:" + Dcmlist.get(j).SnapshotID);
                            Log.e("TimeCheck", " PACSSent:" + Dcmlist.get(j).PACSSent);
                        }
                    } else {
                        if (GlobalVars.exDicom) {
                            if (sinfo.getSnapType() == 0) {
                                recheckList.add(sinfo);
                            }
                        }
                    }
                }


                if (size <= 0) {

                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(context);

                    showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                    return;
                }
                if (recheckList.size() > 0) {
                    pDlg = new Dialog(PatientInfo_phone.this.context);
                    showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.str_video_convert), getString(R.string.btn_ok), getString(R.string.btn_cancel), 22, 23, mHandler, pDlg);
                } else {
                    ExportProcess();
                }
            }
        });
        if (GlobalVars.AppMode == 1) {
            btn_dicom.setVisibility(View.VISIBLE);
        } else {
            if (GlobalVars.isDevmode) {
                btn_dicom.setVisibility(View.VISIBLE);
            } else {
                btn_dicom.setVisibility(View.VISIBLE);
            }
        }
        btn_dicom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DicomSendProcess();
            }

        });

        edt_fname = (EditText) findViewById(R.id.edt_fname);

        edt_owner = (EditText) findViewById(R.id.edt_owner);
        // AppMode 0 hides the owner row; the owner field is still enabled and cleared like the
        // others.
        if (GlobalVars.AppMode == 0) {
            LinearLayout ly_owner = (LinearLayout) findViewById(R.id.ly_owner);
            ly_owner.setVisibility(View.GONE);
        }


        edt_pid = (EditText) findViewById(R.id.edt_pid);
        edt_clinician = (EditText) findViewById(R.id.edt_clinician);

        edt_facility = (EditText) findViewById(R.id.edt_facility);
        edt_note = (EditText) findViewById(R.id.edt_note);
        edt_age = (EditText) findViewById(R.id.edt_age);
        // TYPE_NULL keeps the soft keyboard away. The birth date is chosen in a date picker opened
        // on finger lift and starting at today's date.
        edt_age.setInputType(EditorInfo.TYPE_NULL);

        edt_age.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final GregorianCalendar calendar = new GregorianCalendar();

                    year = calendar.get(GregorianCalendar.YEAR);
                    month = calendar.get(GregorianCalendar.MONTH);
                    day = calendar.get(GregorianCalendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = null;
                    datePickerDialog = new DatePickerDialog(context, datelistener, year, month, day);
                    datePickerDialog.show();
                }
                return true;
            }
        });

        edt_weight = (EditText) findViewById(R.id.edt_weight);
        edt_height = (EditText) findViewById(R.id.edt_height);

        ViewArr.add(edt_pid);
        ViewArr.add(edt_fname);
        ViewArr.add(edt_owner);
        ViewArr.add(edt_note);
        ViewArr.add(edt_age);
        ViewArr.add(edt_weight);
        ViewArr.add(edt_height);
        ViewArr.add(edt_owner);
        drawable_fname = edt_fname.getBackground();
        drawable_pid = edt_pid.getBackground();
        drawable_clinician = edt_clinician.getBackground();
        drawable_facility = edt_facility.getBackground();
        drawable_note = edt_note.getBackground();
        drawable_age = edt_age.getBackground();
        drawable_weight = edt_weight.getBackground();
        drawable_height = edt_height.getBackground();
        drawable_owner = edt_owner.getBackground();

        scr_pinfo = (ScrollView) findViewById(R.id.scroll_pinfo);
        // Returns false so the ScrollView still scrolls after the keyboard is hidden.
        scr_pinfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(ViewArr);
                return false;
            }
        });
        edt_note.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the ScrollView from taking touches that start in the note field, so a long
                // note can scroll on its own.
                scr_pinfo.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        patientList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(ViewArr);
                return false;
            }
        });

        playlist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(ViewArr);
                return false;
            }
        });

        edt_fname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        edt_note.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        edt_age.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        edt_weight.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        edt_height.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        imgv = (ImageView) findViewById(R.id.img_patient);

        // In add or edit mode a tap opens TakePicture with request 33 and the pending pid.
        // Otherwise a tap opens the full-size photo, but only when the stored profile path is
        // longer than 10 characters.
        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isModify || isAdd) {
                    Intent intent = new Intent(PatientInfo_phone.this, TakePicture.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    GlobalVars.pausetime = System.currentTimeMillis();

                    intent.putExtra("pid", pid);
                    startActivityForResult(intent, 33);
                } else {
                    if (mCurrentPatientRecord != null) {
                        if (mCurrentPatientRecord.getProfileFilesPath().length() > 10) {
                            img_full.setVisibility(View.VISIBLE);
                            isFull = true;
                        }
                    }
                }
            }
        });

        rd1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rdo_male:
                        gender = "0";
                        break;
                    case R.id.rdo_female:
                        gender = "1";
                        break;

                }
                Log.i("TimeCheck", "gender:" + gender);
            }
        });

        btn_send = (ImageButton) findViewById(R.id.btn_send);
        // Each tap toggles the send panel, and isBtnSend tracks its state.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBtnSend) {
                    isBtnSend = true;
                    ly_send.setVisibility(View.VISIBLE);
                } else {
                    isBtnSend = false;
                    ly_send.setVisibility(View.INVISIBLE);
                }
            }
        });

        btn_snap_move = (Button) findViewById(R.id.btn_move);
        btn_snap_move.setVisibility(View.GONE);
        btn_snap_delete = (Button) findViewById(R.id.btn_snap_delete);
        // With nothing checked a hint is shown; otherwise the delete confirmation reports 3
        // (delete) or 4 (cancel) to mHandler.
        btn_snap_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapChecks.size() <= 0) {

                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(context);

                    showSimpleMessage("", getString(R.string.DLG_SEL_DEL), pDlg);
                    return;
                } else {
                    pDlg = new Dialog(context);
                    showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.DLG_MSG_FDELETE), getString(R.string.btn_delete), getString(R.string.btn_cancel), 3, 4, mHandler, pDlg);
                    return;
                }
            }
        });


        img_full = (ImageView) findViewById(R.id.img_full);
        img_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_full.setVisibility(View.GONE);
                isFull = false;
            }
        });


        // Selects and locks the first patient at start. The buttons below start dimmed because no
        // snapshot is checked yet.
        if (patients != null && patients.size() > 0) {
            if (patients.get(0) == null) {

            } else {
                mCurrentPatientRecord = patients.get(0);
                setData(0, true);
                set_disable();
                mAdapter.setSelect(0);
            }
        }

        btn_send.setEnabled(false);
        btn_send.setAlpha(0.5f);
        btn_snap_delete.setEnabled(false);
        btn_snap_delete.setAlpha(0.5f);
        btn_snap_move.setEnabled(false);
        btn_snap_move.setAlpha(0.5f);

        hideKeyboard(ViewArr);
    }


    private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Calendar months are 0-based
            String msg = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);

            edt_age.setText(msg);
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        GlobalVars.currentAct = PatientInfo_phone.this;

        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        // The UI scale is always derived from the shorter screen side, whichever side that is.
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
        Log.e("TimeCheck", "                               onResume                          ");
        // Ten seconds (10 * 1000 ms) since the last pause is the threshold; in this code it only
        // chooses which log line is written.
        if (System.currentTimeMillis() - GlobalVars.pausetime > 1000 * 10) {
            Log.e("TimeCheck", "                               SHOW PIN                          ");
        } else
            Log.e("TimeCheck", "                               NO PIN                          ");
        if (mCurrentPatientRecord != null) {
            // GlobalVars.isSnapAdd marks that snapshots were added elsewhere. The flag is
            // consumed, both check lists are cleared and the snapshot list is rebuilt.
            if (GlobalVars.isSnapAdd) {
                GlobalVars.isSnapAdd = false;
                if (selChecks != null)
                    selChecks.clear();
                if (snapChecks != null)
                    snapChecks.clear();

                if (snapshots == null) {
                    Log.e("TimeCheck", "    studys NULL    ");
                }

                if (mCurrentPatientRecord == null) {
                    Log.e("TimeCheck", "    mCurrentPatientRecord NULL    ");
                }

                if (mCurrentStudy == null) {
                    Log.e("TimeCheck", "    mCurrStudy NULL    ");
                }

                snapshots = new ArrayList<SnapshotInfoV6>();
                if (mCurrentPatientRecord != null)
                    refreshSnapshot();

                if (snapshots == null) {
                    Log.e("TimeCheck", "    studys  222 NULL    ");
                }
            }


        }


        if (isModify == false && isAdd == false) {
            int view = currentLayout;
            // currentLayout and path are saved first because set_clear empties path and
            // set_disable changes nothing about the panel. Both are put back once the selected
            // patient has been reloaded without a snapshot refresh.
            String imgPath = path;
            set_clear();
            set_disable();
            if (GlobalVars.devType == 2) {
                if (view == 0) {
                    ly_ptlist.setVisibility(View.VISIBLE);
                    ly_pinfo.setVisibility(View.GONE);
                    ly_playlist.setVisibility(View.GONE);
                } else if (view == 1) {
                    ly_ptlist.setVisibility(View.GONE);
                    ly_pinfo.setVisibility(View.VISIBLE);
                    ly_playlist.setVisibility(View.GONE);
                } else if (view == 2) {
                    ly_ptlist.setVisibility(View.GONE);
                    ly_pinfo.setVisibility(View.GONE);
                    ly_playlist.setVisibility(View.VISIBLE);
                }
                currentLayout = view;
            }
            if (patients != null) {
                for (int i = 0; i < patients.size(); i++) {
                    if (selected != null && selected.equals(patients.get(i).PatientID)) {
                        mCurrentPatientRecord = patients.get(i);
                        setData(i, false);
                        mAdapter.setSelect(i);
                        if (btn_modify != null)
                            btn_modify.setVisibility(View.VISIBLE);
                    }
                }
            }
            path = imgPath;
        }

        // Positions are cleared and checks are rebuilt from checkedSnap by matching file paths,
        // because the list may have changed while paused. Example: a saved snapshot whose path now
        // sits at row 4 puts 4 back and checks that row.
        if (snapChecks != null) {
            snapChecks.clear();
        }
        if (mSnapAdapter != null && mSnapAdapter.listitem != null) {
            mSnapAdapter.listitem.clear();
        }

        // restore the snapshot selection saved in onPause
        if (checkedSnap != null) {

            if (checkedSnap.size() > 0) {
                Log.e("TimeCheck", "checkedSnap.size:" + checkedSnap.size());

                for (int i = 0; i < checkedSnap.size(); i++) {
                    for (int j = 0; j < snapshots.size(); j++) {
                        if (checkedSnap.get(i).getPath().equals(snapshots.get(j).getPath())) {
                            snapChecks.add(j);
                            mSnapAdapter.selectCheck(j);
                        }
                    }
                }
                mSnapAdapter.notifyDataSetChanged();
                checkedSnap.clear();
                checkedSnap = null;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalVars.pausetime = System.currentTimeMillis();
        // Saves the checked snapshot objects rather than their positions, so onResume can find
        // them again by path even if the order changed.
        if (snapChecks.size() != 0) {
            checkedSnap = new ArrayList<SnapshotInfoV6>();
            for (int i = 0; i < snapChecks.size(); i++) {
                checkedSnap.add(snapshots.get(snapChecks.get(i)));
            }
            Log.e("TimeCheck", "checkedSnap.size:" + checkedSnap.size());
        }
        snapChecks.clear();
    }

    /**
     * Copies src to destPath in 1024-byte blocks. Returns false when src is missing or the copy
     * fails, which also sets exportFailed. scanner and backupPrgdlg must be set before
     * calling, and exportCurr and exportTotal drive the progress text.
     */
    private boolean copyFile(File src, String destPath) {
        boolean result = true;
        if (src != null && src.exists()) {
            FileInputStream fis = null;
            FileOutputStream newfos = null;
            try {
                fis = new FileInputStream(src);
                newfos = new FileOutputStream(destPath);
                int readcount = 0;
                int blocks = 0;
                byte[] buffer = new byte[1024];
                while (true) {
                    readcount = fis.read(buffer, 0, 1024);
                    if (readcount == -1) {
                        break;
                    }

                    newfos.write(buffer, 0, readcount);
                    exportCurr += readcount;
                    blocks++;
                    // report progress every 100 blocks
                    if (blocks % 100 == 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = getString(R.string.DLG_MSG_EXPORT_PROG) + "\n" + String.format("%.2f", ((double) (exportCurr / 1024.0f)) / ((double) (exportTotal / 1024.0f)) * 100) + "%";
                        backupPrgdlg.getHandler().sendMessage(msg);
                    }
                }
                newfos.close();
                fis.close();
            } catch (Exception exception) {
                exception.printStackTrace();
                result = false;
                exportFailed = true;
            } finally {
                // The finally block closes both streams again so they are released when an
                // exception skipped the normal close; closing a stream that is already closed has
                // no effect.
                try { if (newfos != null) newfos.close(); } catch (Exception e) { }
                try { if (fis != null) fis.close(); } catch (Exception e) { }
            }
            // Only a completed copy goes to the media scanner.
            if (result)
                scanner.startScan(destPath);
        } else {
            return false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request 11 is the camera capture, which writes a fixed pic.jpg under external storage.
        // 33 is TakePicture, 22 is a gallery pick and 44 is the share chooser. A cancelled share
        // resets the snapshot adapter, the checks and the action buttons.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                if (data == null) {
                    return;
                } else {

                    // The camera was told to write to this file in ONCLICK_DIALOG, so it is read
                    // back from the same path rather than from the returned intent.
                    File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/my/", "pic.jpg");
                    Log.i("TimeCheck", "11  file:" + f);

                    bm = null;

                    try {
                        bm = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(f));
                        uri = Uri.fromFile(f);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (bm != null && !bm.isRecycled()) {
                        imgv.setImageBitmap(bm);
                        img_full.setImageBitmap(bm);
                    }
                }
            }

            else if (requestCode == 33) {
                // Request 33 returns the new photo path from TakePicture. When editing, the previous
                // profile file is deleted before the record points at the new one.
                path = data.getExtras().getString("path");
                Log.i("TimeCheck", "33  path:" + path);
                if (!isAdd) {
                    File temp = new File(mCurrentPatientRecord.ProfilePath);
                    if (temp.exists() && temp.isFile()) {
                        temp.delete();
                    }

                    mCurrentPatientRecord.setProfileFilesPath(path);
                }
                bm = BitmapFactory.decodeFile(path);
                imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (bm != null && !bm.isRecycled()) {
                    imgv.setImageBitmap(bm);
                    img_full.setImageBitmap(bm);
                }
            } else if (requestCode == 22) {
                // Only the preview is updated from the picked image here; the resolved path stays
                // in a local variable.
                Uri uri = data.getData();
                String path = getRealPathFromURI(uri);

                imgv.setImageURI(uri);
                img_full.setImageURI(uri);
            } else if (requestCode == 44) {
                Log.e("TimeCheck", "Email OK  " + snapChecks.size() + "," + checkedSnap.size());
            }



        } else {
            if (requestCode == 44) {
                Log.e("TimeCheck", "Email ERR  " + snapChecks.size() + "," + checkedSnap.size());
                mSnapAdapter = new SnapshotButtonListADT(context, R.layout.play_row, snapshots, mHandler);
                playlist.setAdapter(mSnapAdapter);
                mSnapAdapter.notifyDataSetChanged();
                snapChecks.clear();
                if (checkedSnap != null)
                    checkedSnap.clear();
                btn_send.setEnabled(false);
                btn_send.setAlpha(0.5f);
                btn_snap_delete.setEnabled(false);
                btn_snap_delete.setAlpha(0.5f);
                btn_snap_move.setEnabled(false);
                btn_snap_move.setAlpha(0.5f);
            }


            System.out.println("camera return error");
        }
    }

    /**
     * Resolves a media content URI to a file path by reading the DATA column of the first row
     * returned.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Handles the two buttons of the photo source dialog. button1 starts the camera with a fixed
     * output file (request 11); button2 opens the image picker (request 22). Both close
     * mMainDialog afterwards.
     */
    public void ONCLICK_DIALOG(View forView) {
        switch (forView.getId()) {
            case R.id.button1:
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GlobalVars.pausetime = System.currentTimeMillis();
                String path = this.getFilesDir().getAbsolutePath();
                File filePath = new File(path);
                tempFile = new File(path + "/profile" + ".jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/my/", "pic.jpg")));
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 11);
                mMainDialog.dismiss();
                break;
            case R.id.button2:
                intent = new Intent(Intent.ACTION_PICK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GlobalVars.pausetime = System.currentTimeMillis();

                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, 22);
                mMainDialog.dismiss();
                break;
        }
    }



    /**
     * Dialog fragment that inflates dialog_main; its buttons are handled by ONCLICK_DIALOG in the
     * activity.
     */
    public static class MainDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            builder.setView(inflater.inflate(R.layout.dialog_main, null));
            return builder.create();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    }

    /**
     * Locks the form for browsing. Fields are disabled and given a transparent background, except
     * the note, which is made non-focusable instead of disabled.
     */
    public void set_disable() {
        edt_fname.setEnabled(false);
        edt_fname.setBackgroundColor(Color.TRANSPARENT);
        edt_fname.clearFocus();
        edt_owner.setEnabled(false);
        edt_owner.clearFocus();
        edt_owner.setBackgroundColor(Color.TRANSPARENT);
        edt_clinician.setEnabled(false);
        edt_clinician.setBackgroundColor(Color.TRANSPARENT);
        edt_clinician.clearFocus();
        edt_facility.setEnabled(false);
        edt_facility.clearFocus();
        edt_facility.setBackgroundColor(Color.TRANSPARENT);
        edt_note.clearFocus();
        edt_note.setFocusable(false);
        edt_note.setFocusableInTouchMode(false);
        edt_note.setBackgroundColor(Color.TRANSPARENT);
        edt_age.setEnabled(false);
        edt_age.clearFocus();
        edt_age.setBackgroundColor(Color.TRANSPARENT);
        edt_weight.setEnabled(false);
        edt_weight.clearFocus();
        edt_weight.setBackgroundColor(Color.TRANSPARENT);
        edt_height.setEnabled(false);
        edt_height.clearFocus();
        edt_height.setBackgroundColor(Color.TRANSPARENT);
        edt_pid.setEnabled(false);
        edt_pid.clearFocus();
        edt_pid.setBackgroundColor(Color.TRANSPARENT);
        rb1.setEnabled(false);
        rb2.setEnabled(false);
        playlist.setVisibility(View.VISIBLE);
        hideKeyboard(ViewArr);

    }

    /**
     * Unlocks the form for editing, puts back the backgrounds saved in onCreate, and moves focus
     * to the ID field.
     */
    public void set_enable() {
        edt_pid.setEnabled(true);
        edt_pid.setBackground(drawable_pid);
        edt_fname.setEnabled(true);
        edt_fname.setBackground(drawable_fname);
        edt_owner.setEnabled(true);
        edt_owner.setBackground(drawable_owner);
        edt_pid.requestFocus();
        edt_clinician.setEnabled(true);
        edt_clinician.setBackground(drawable_clinician);
        edt_facility.setEnabled(true);
        edt_facility.setBackground(drawable_facility);
        edt_age.setEnabled(true);
        edt_age.setBackground(drawable_age);
        edt_weight.setEnabled(true);
        edt_weight.setBackground(drawable_weight);
        edt_height.setEnabled(true);
        edt_height.setBackground(drawable_height);
        edt_note.setFocusable(true);
        edt_note.setFocusableInTouchMode(true);
        edt_note.setBackground(drawable_note);
        rb1.setEnabled(true);
        rb2.setEnabled(true);
        playlist.setVisibility(View.VISIBLE);

    }

    /**
     * Empties every field, the photo and path, resets the date fields to today, and hides the send
     * panel.
     */
    public void set_clear() {

        imgv.setImageResource(R.drawable.icon_camera);
        imgv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        path = "";
        edt_fname.setText("");
        edt_owner.setText("");
        edt_clinician.setText("");
        edt_facility.setText("");
        edt_note.setText("");
        edt_pid.setText("");
        edt_age.setText("");
        edt_weight.setText("");
        edt_height.setText("");

        final SimpleDateFormat st = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        isBtnSend = false;
        ly_send.setVisibility(View.INVISIBLE);


    }

    /**
     * Click handler for the activity's buttons. After any case it shows either the patient list or
     * the empty-list text, which depends on patients being non-null.
     */
    public void ONCLICK_ACTIVITY(View forView) {
        switch (forView.getId()) {
            case R.id.btn_add:
                // Add mode: the list selection and snapshots are cleared and pid gets a fresh
                // millisecond ID for the photo. set_clear runs after set_enable so the unlocked
                // fields start empty.
                mAdapter.setSelect(-1);
                snapshots = new ArrayList<SnapshotInfoV6>();
                if (snapshots == null) {
                    Log.e("TimeCheck", "    studys  222 NULL    ");
                }
                mSnapAdapter = new SnapshotButtonListADT(PatientInfo_phone.this, R.layout.play_row, snapshots, mHandler);
                playlist.setAdapter(mSnapAdapter);
                mSnapAdapter.notifyDataSetChanged();
                set_disable();
                isAdd = true;
                isModify = false;
                pid = System.currentTimeMillis() + "";
                set_enable();
                set_clear();

                if (GlobalVars.devType == 2) {
                    ly_pinfo.setVisibility(View.VISIBLE);
                    ly_ptlist.setVisibility(View.GONE);
                    currentLayout = 1;
                    ly_playlist.setVisibility(View.GONE);
                }
                btn_modify.setVisibility(View.INVISIBLE);
                btn_assign.setVisibility(View.GONE);
                if (GlobalVars.devType == 2)
                    btn_playlist.setVisibility(View.GONE);
                btn_save.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);

                break;
            case R.id.btn_back:
                showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), PatientInfo_phone.this, false);
                break;
            case R.id.btn_cancel:
                // Cancel leaves edit mode and reloads lastSel, which throws away any typed values.
                // On a phone, cancelling an add returns to the list panel.
                if (isAdd) {
                    isAdd = false;
                    if (GlobalVars.devType == 2) {
                        currentLayout = 0;
                        ly_playlist.setVisibility(View.GONE);
                        ly_pinfo.setVisibility(View.GONE);
                        ly_ptlist.setVisibility(View.VISIBLE);
                    }
                }
                isModify = false;
                isAdd = false;
                btn_modify.setVisibility(View.VISIBLE);
                btn_assign.setVisibility(View.VISIBLE);
                if (GlobalVars.devType == 2)
                    btn_playlist.setVisibility(View.VISIBLE);
                btn_save.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                set_disable();
                setData(lastSel, true);
                break;
            case R.id.btn_delete:
                // With nothing checked a hint is shown; otherwise the confirmation reports 1
                // (delete) or 2 (cancel) to mHandler.
                if (selChecks.size() <= 0) {

                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(context);

                    showSimpleMessage("", getString(R.string.DLG_SEL_DEL), pDlg);
                    break;
                } else {
                    pDlg = new Dialog(context);
                    showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.DLG_MSG_PATIENT_DEL), getString(R.string.btn_delete), getString(R.string.btn_cancel), 1, 2, mHandler, pDlg);
                    break;
                }
            case R.id.btn_modify:
                set_disable();
                if (mCurrentPatientRecord != null) {
                    pid = mCurrentPatientRecord.PatientID + "";
                    isModify = true;
                    isAdd = false;
                    set_enable();
                    btn_modify.setVisibility(View.INVISIBLE);
                    btn_assign.setVisibility(View.GONE);
                    if (GlobalVars.devType == 2)
                        btn_playlist.setVisibility(View.GONE);
                    btn_save.setVisibility(View.VISIBLE);
                    btn_cancel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_save:
                // New-patient save. An ID containing a space is rejected, and so is one equal to
                // an existing patient's ID. Example: "A 1" is refused, and "A1" is refused when A1
                // already exists.
                if (isAdd) {
                    String tempPid = edt_pid.getText().toString();
                    if (tempPid.contains(" ")) {
                        if (pDlg != null) {
                            pDlg.dismiss();
                            pDlg = null;
                        }
                        pDlg = new Dialog(context);
                        showSimpleMessage("", getString(R.string.DLG_MSG_ID_EMPTY), pDlg);
                        return;
                    }
                    for (int i = 0; i < patients.size(); i++) {
                        if (tempPid.equals(patients.get(i).getPatientID())) {
                            if (pDlg != null) {
                                pDlg.dismiss();
                                pDlg = null;
                            }
                            pDlg = new Dialog(context);
                            showSimpleMessage("", getString(R.string.DLG_MSG_ID_DUPLICATE), pDlg);
                            return;
                        }
                    }

                    String tempName = edt_fname.getText().toString();
                    tempName = tempName.replaceAll(" ", "^");
                    if (tempName == null || tempName.isEmpty()) {
                    }
                    isAdd = false;
                    mCurrentPatientRecord = new PatientInfoV6();
                    mCurrentPatientRecord.setPatientName(edt_fname.getText().toString());
                    mCurrentPatientRecord.setPatientID(tempPid);
                    mCurrentPatientRecord.setGender(gender);

                    // A chosen photo is copied into a folder named after the new PatientID under
                    // the app files directory, and the record stores the copy's path.
                    File profileFile = new File(path);
                    if (profileFile.exists()) {
                        String finalPath = Utils.CopyFile(profileFile, this.getFilesDir().getAbsolutePath() + "/" + mCurrentPatientRecord.PatientID, profileFile.getName(), true);
                        path = finalPath;
                    }
                    mCurrentPatientRecord.setProfileFilesPath(path);
                    mCurrentPatientRecord.BirthDate = edt_age.getText().toString();
                    mCurrentPatientRecord.setRegDate(System.currentTimeMillis());
                    mCurrentPatientRecord.setNotes(edt_note.getText().toString());
                    // Mode 0 writes a new patient record and a first study is created for it. The
                    // list is then reloaded and the last row is selected, on the basis that the
                    // new patient comes last.
                    GlobalVars.jni.UpsertPatientInfo(0, mCurrentPatientRecord);
                    Log.e("TimeCheck", "PTID:" + mCurrentPatientRecord.PatientID);
                    Log.e("TimeCheck", "PatientName:" + mCurrentPatientRecord.PatientName);

                    mCurrentStudy = GlobalVars.jni.CreateNewStudy(mCurrentPatientRecord);

                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(context);

                    showSimpleMessage("", getString(R.string.DLG_MSG_PATIENT_SAVE), pDlg);


                    patients = GlobalVars.jni.getAllPatients();

                    mAdapter = new ButtonListADT(this, R.layout.patient_row, patients, mHandler);
                    patientList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    lastSel = patients.size() - 1;

                    mAdapter.setSelect(lastSel);
                    setData(lastSel, true);
                }
                if (isModify) {
                    String tempPid = edt_pid.getText().toString();
                    if (tempPid.contains(" ")) {
                        if (pDlg != null) {
                            pDlg.dismiss();
                            pDlg = null;
                        }
                        pDlg = new Dialog(context);
                        showSimpleMessage("", getString(R.string.DLG_MSG_ID_EMPTY), pDlg);
                        return;
                    }
                    // Edit save. The duplicate check skips the record being edited, so keeping the
                    // same ID passes. An empty name is replaced in the field by the ID before the
                    // record is read from the form.
                    for (int i = 0; i < patients.size(); i++) {
                        PatientInfoV6 patient = patients.get(i);
                        if (!patient.PatientID.equals(mCurrentPatientRecord.PatientID)) {
                            if (tempPid.equals(patient.getPatientID())) {
                                if (pDlg != null) {
                                    pDlg.dismiss();
                                    pDlg = null;
                                }
                                pDlg = new Dialog(context);
                                showSimpleMessage("", getString(R.string.DLG_MSG_ID_DUPLICATE), pDlg);
                                return;
                            }
                        }
                    }

                    String tempName = edt_fname.getText().toString();
                    tempName = tempName.replaceAll(" ", "^");
                    if (tempName == null || tempName.isEmpty()) {
                        edt_fname.setText("" + tempPid);
                    }

                    isModify = false;
                    if (rb1.isChecked() == true) {
                        gender = "Male";
                    } else if (rb2.isChecked() == true) {
                        gender = "Female";
                    }

                    mCurrentPatientRecord.setPatientName(edt_fname.getText().toString());
                    String oldPatientId = mCurrentPatientRecord.PatientID;
                    mCurrentPatientRecord.setPatientID(tempPid);
                    mCurrentPatientRecord.setGender(gender);
                    Log.e("TimeCheck", "pic Path:" + path);
                    mCurrentPatientRecord.setProfileFilesPath(path);
                    mCurrentPatientRecord.BirthDate = edt_age.getText().toString();
                    mCurrentPatientRecord.setNotes(edt_note.getText().toString());

                    // Mode 1 updates the record, and the old ID goes along so the stored row can
                    // be found after an ID change.
                    GlobalVars.jni.UpsertPatientInfo(1, mCurrentPatientRecord, oldPatientId);

                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(context);

                    showSimpleMessage("", getString(R.string.DLG_MSG_PATIENT_SAVE), pDlg);
                    patients = GlobalVars.jni.getAllPatients();
                    mAdapter = new ButtonListADT(this, R.layout.patient_row, patients, mHandler);


                    patientList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setSelect(lastSel);
                    setData(lastSel, true);

                }
                set_disable();
                btn_modify.setVisibility(View.VISIBLE);
                btn_assign.setVisibility(View.VISIBLE);
                if (GlobalVars.devType == 2)
                    btn_playlist.setVisibility(View.VISIBLE);
                btn_save.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);

                break;
            case R.id.btn_sel_all:
                mSnapAdapter.selectAll();
                break;
            case R.id.btn_pdelcancel:
                btn_add.setVisibility(View.VISIBLE);
                btn_pdelcancel.setVisibility(View.GONE);
                btn_pedit.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.GONE);
                ShowCheck(false);
                break;
            case R.id.btn_pedit:
                ShowCheck(true);
                btn_delete.setVisibility(View.VISIBLE);
                btn_pedit.setVisibility(View.GONE);
                btn_add.setVisibility(View.GONE);
                btn_pdelcancel.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_move:
                btn_add.setVisibility(View.VISIBLE);
                btn_pdelcancel.setVisibility(View.GONE);
                btn_pedit.setVisibility(View.VISIBLE);
                btn_delete.setVisibility(View.GONE);
                ShowCheck(false);
                ListDialog();
                break;
            case R.id.btn_assign:
                // When a device SSID is configured and the phone is on a different network, assign
                // first connects to it, and ConnectWifi reports back with code 3. Otherwise code 3
                // is sent straight away.
                GlobalVars.mainWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();

                if (GlobalVars.device_ssid != null && !GlobalVars.device_ssid.equals("null") && GlobalVars.device_ssid.length() > 0) {
                    if (!wifiInfo.getSSID().equals("" + GlobalVars.device_ssid)) {
                        if (mDlg != null) {
                            mDlg.dismiss();
                            mDlg = null;
                        }
                        mDlg = new Dialog(PatientInfo_phone.this);

                        showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE),
                                getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to \n" + GlobalVars.device_ssid + "\n", mDlg, false);
                        ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.device_ssid, 3);
                        return;
                    }
                }
                wifiHandler.sendEmptyMessage(3);


                break;
            case R.id.btn_playlist:
                // Opening the playlist panel reloads the snapshots and drops any checks or saved
                // selection.
                refreshSnapshot();
                snapChecks.clear();
                if (checkedSnap != null)
                    checkedSnap.clear();

                currentLayout = 2;
                ly_pinfo.setVisibility(View.GONE);
                ly_playlist.setVisibility(View.VISIBLE);
                ly_ptlist.setVisibility(View.GONE);
                break;
            case R.id.btn_back_ptinfo:
                ly_playlist.setVisibility(View.GONE);
                currentLayout = 1;
                ly_pinfo.setVisibility(View.VISIBLE);
                ly_ptlist.setVisibility(View.GONE);
                hideKeyboard(ViewArr);
                break;
            case R.id.btn_back_ptlist:
                ly_playlist.setVisibility(View.GONE);
                currentLayout = 0;
                ly_pinfo.setVisibility(View.GONE);
                ly_ptlist.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
        if (patients.size() > 0) {
            txt_plist.setVisibility(View.GONE);
            patientList.setVisibility(View.VISIBLE);
        } else {
            patientList.setVisibility(View.GONE);
            txt_plist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to profile.jpg inside a folder named by pid under
     * the app files directory, replacing any existing file.
     */
    private String SaveBitmapToFileCache(Bitmap bitmap, String pid) {

        String path = this.getFilesDir().getAbsolutePath();
        File dirPath = new File(path);
        File fileCacheItem = new File(path + "/" + pid + "/" + "profile.jpg");
        Log.i("dirPath", "" + path);
        Log.i("filePath.exists()", "" + dirPath.exists());
        Log.i("fileCacheItem.getAbsoluteFile()", "" + fileCacheItem.getAbsoluteFile());

        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }

        OutputStream out = null;

        try {

            Log.i("fileCacheItem.exists()", "" + fileCacheItem.exists());
            if (fileCacheItem.exists()) {
                Log.i("fileCacheItem.delete()", "" + fileCacheItem.delete());
                fileCacheItem.delete();
                Log.i("fileCacheItem.delete()", "" + fileCacheItem.delete());
            }
            Log.i("\tfileCacheItem.createNewFile();", "" + fileCacheItem.createNewFile());
            fileCacheItem.createNewFile();

            out = new FileOutputStream(fileCacheItem);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("bgFilePath", "Exception");
        } finally {
            try {
                if (out != null) out.close();
                Log.i("out.close()", "  ");

            } catch (IOException e) {
                Log.i("bgFilePath", "Exception");
                e.printStackTrace();

            }

        }
        String bgFilePath = path + "/pid/" + "profile.jpg";
        Log.i("bgFilePath", "" + bgFilePath);
        File ff = new File(bgFilePath);
        Log.i("ff.exists()", "" + ff.exists());

        return ff.getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the last decoded profile bitmap so its memory is freed when the activity goes
        // away.
        if (bm != null) {
            if (!bm.isRecycled()) {
                bm.recycle();
                bm = null;
                System.gc();
            }

        }

    }


    /**
     * Turns the patient checkboxes on or off. Turning them off also clears selChecks and rebuilds
     * the adapter from a fresh patient query.
     */
    void ShowCheck(boolean showCheck) {
        mAdapter.setShow(showCheck);
        mAdapter.notifyDataSetChanged();
        patientList.invalidateViews();
        if (showCheck == false) {
            selChecks.clear();
            patients = GlobalVars.jni.getAllPatients();
            mAdapter = new ButtonListADT(PatientInfo_phone.this, R.layout.patient_row, patients, mHandler);
            patientList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        GlobalVars.pausetime = System.currentTimeMillis();
    }


    @Override
    public void onBackPressed() {
        // Back first closes the full-size photo. On a phone it then steps from playlist to info to
        // list, and only asks to leave from the list; larger layouts ask right away.
        if (isFull) {
            img_full.setVisibility(View.GONE);
            isFull = false;
            return;
        }


        if (GlobalVars.devType == 2) {
            if (currentLayout == 0) {
                showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), PatientInfo_phone.this, false);
            } else if (currentLayout == 1) {
                ly_ptlist.setVisibility(View.VISIBLE);
                ly_pinfo.setVisibility(View.GONE);
                ly_playlist.setVisibility(View.GONE);
                currentLayout = 0;
            } else if (currentLayout == 2) {
                ly_ptlist.setVisibility(View.GONE);
                ly_pinfo.setVisibility(View.VISIBLE);
                ly_playlist.setVisibility(View.GONE);
                currentLayout = 1;
            }
        } else {
            showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), PatientInfo_phone.this, false);
        }
    }

    /**
     * Asks the input method manager to hide the keyboard once for each listed view's window token.
     */
    public void hideKeyboard(ArrayList<View> ViewArr) {
        for (int i = 0; i < ViewArr.size(); i++) {
            mgr.hideSoftInputFromWindow(ViewArr.get(i).getApplicationWindowToken(), 0);
        }
    }

    /**
     * Second export step, run directly or after the caution dialog. Snapshots that need conversion
     * lose their old DICOM files and records and go to DicomDialog with isExport set; code 1401
     * then opens the folder chooser. With nothing to convert, the folder chooser opens at once.
     */
    public void ExportProcess() {
        {
            int size = snapChecks.size();

            ArrayList<SnapshotInfoV6> arrSnapInfo = new ArrayList<SnapshotInfoV6>();
            arrFile = new ArrayList<File>();
            sendlist = new ArrayList<Parcelable>();
            ArrayList<SnapshotInfoV6> recheckList = new ArrayList<SnapshotInfoV6>();
            for (int i = 0; i < size; i++) {
                int pos = (Integer) snapChecks.get(i);
                SnapshotInfoV6 sinfo = snapshots.get(pos);
                ArrayList<DcmFileInfo> Dcmlist = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                path = sinfo.getMp4();
                if (path == null || path.isEmpty() || path.equals("null")) {
                    if (GlobalVars.exMp4) {
                        if (sinfo.getSnapType() == 0) {
                            recheckList.add(sinfo);
                        }
                    }
                }

                if (Dcmlist != null && Dcmlist.size() > 0) {
                    for (int j = 0; j < Dcmlist.size(); j++) {

                    }
                } else {
                    if (GlobalVars.exDicom) {
                        if (sinfo.getSnapType() == 0) {
                            recheckList.add(sinfo);
                        }
                    }
                }
            }

            if (size <= 0) {
                if (pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(context);

                showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                return;
            } else {
                if (recheckList.size() > 0) {
                    // patientInfob keeps the previously published patient while patientInfo is
                    // pointed at this screen's patient for the conversion.
                    GlobalVars.patientInfob = GlobalVars.patientInfo;
                    GlobalVars.patientInfo = mCurrentPatientRecord;
                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(context);
                    size = recheckList.size();
                    String[] reArr = new String[size];
                    SnapshotInfoV6[] snapArr = new SnapshotInfoV6[recheckList.size()];
                    if (size <= 0) {
                        if (pDlg != null) {
                            pDlg.dismiss();
                            pDlg = null;
                        }
                        pDlg = new Dialog(context);

                        showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                        return;
                    } else {
                        // stale DICOM files are dropped and regenerated by the conversion dialog
                        for (int i = 0; i < size; i++) {

                            SnapshotInfoV6 sinfo = recheckList.get(i);
                            if (sinfo.getSnapType() == 0) {
                                ArrayList<DcmFileInfo> dcmInfos = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                                if (dcmInfos != null) {
                                    for (int j = 0; j < dcmInfos.size(); j++) {
                                        File file = new File(dcmInfos.get(j).DcmPath);
                                        file.delete();
                                        GlobalVars.jni.DeleteDcmFileInfo(dcmInfos.get(j));
                                    }
                                }
                                reArr[i] = sinfo.getPath();
                                snapArr[i] = sinfo;
                            }

                        }
                    }
                    // The flag must be set before DicomDialog is created so that code 1401 knows
                    // to continue with the export.
                    isExport = true;
                    new DicomDialog(context, "title", pDlg, reArr, snapArr, mHandler, mCurrentPatientRecord);
                } else {
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    new FileDialog(backupHandler, context, getString(R.string.DLG_TITLE_EXPORT_PATH), mDlg, true, Environment.getExternalStorageDirectory().getAbsolutePath());

                }
            }


            return;
        }

    }

    /**
     * E-mail entry point. It is blocked when isAllowEmail is off or nothing is checked. Files are
     * shared as FileProvider content URIs. Snapshots needing conversion go to DicomDialog with
     * isEmail set, and code 1401 then calls back here.
     */
    public void EmailSendProcess() {
        if (!GlobalVars.isAllowEmail) {
            if (pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(context);

            showSimpleMessage("", getString(R.string.DLG_ALLOW_SEND), pDlg);
            return;
        }
        Intent intent;

        int size = snapChecks.size();
        ArrayList<SnapshotInfoV6> arrSnapInfo = new ArrayList<SnapshotInfoV6>();
        arrFile = new ArrayList<File>();
        sendlist = new ArrayList<Parcelable>();
        if (size <= 0) {
            if (pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(context);

            showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
            return;
        }

        if (pDlg != null) {
            pDlg.dismiss();
            pDlg = null;
        }
        pDlg = new Dialog(PatientInfo_phone.this);

        showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_SEND), pDlg, false);

        size = snapChecks.size();
        ArrayList<SnapshotInfoV6> recheckList = new ArrayList<SnapshotInfoV6>();
        for (int i = 0; i < size; i++) {
            int pos = (Integer) snapChecks.get(i);
            SnapshotInfoV6 sinfo = snapshots.get(pos);
            String jpgPath = sinfo.getJpg();
            if (jpgPath == null || jpgPath.isEmpty() || jpgPath.equals("null")) {

            } else {
                File file = new File(jpgPath);
                file.setReadable(true);
                file.getAbsolutePath().replaceAll("" + getFilesDir().getAbsolutePath(), "");

                // Files are shared through FileProvider URIs under GlobalVars.AUTHORITY, and the
                // grant flags added later let the receiving app read them.
                Uri targetUri = FileProvider.getUriForFile(context, GlobalVars.AUTHORITY, file);


                Log.e("TimeCheck", "file readable?:" + file.setReadable(true));
                Log.e("TimeCheck", "getParentFile readable?:" + file.getParentFile().setReadable(true));
                Log.e("TimeCheck", "file path?:" + file.getAbsolutePath());
                Log.e("TimeCheck", "file exsist?:" + file.exists() + "   fileUri : " + targetUri);
                sendlist.add(targetUri);
            }
            String mp4Path = sinfo.getMp4();
            // set when the snapshot is already queued for conversion because of its missing mp4
            boolean queued = false;

            if (mp4Path == null || mp4Path.isEmpty() || mp4Path.equals("null")) {
                if (GlobalVars.exMp4 && sinfo.getSnapType() == 0) {
                    recheckList.add(sinfo);
                    queued = true;
                }
            } else {
                File file = new File(mp4Path);
                file.setReadable(true);
                file.getAbsolutePath().replaceAll("" + getFilesDir().getAbsolutePath(), "");
                Uri targetUri = FileProvider.getUriForFile(context, GlobalVars.AUTHORITY, file);


                Log.e("TimeCheck", "file readable?:" + file.setReadable(true));
                Log.e("TimeCheck", "getParentFile readable?:" + file.getParentFile().setReadable(true));
                Log.e("TimeCheck", "file path?:" + file.getAbsolutePath());
                Log.e("TimeCheck", "file exsist?:" + file.exists() + "   fileUri : " + targetUri);
                sendlist.add(targetUri);
            }

            ArrayList<DcmFileInfo> Dcmlist = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
            if (Dcmlist != null && Dcmlist.size() > 0 && GlobalVars.exDicom) {
                for (int j = 0; j < Dcmlist.size(); j++) {
                    String dcmPath = Dcmlist.get(j).DcmPath;
                    if (dcmPath == null || dcmPath.isEmpty() || dcmPath.equals("null")) {

                    } else {
                        File file = new File(dcmPath);
                        file.setReadable(true);
                        file.getAbsolutePath().replaceAll("" + getFilesDir().getAbsolutePath(), "");
                        Uri targetUri = FileProvider.getUriForFile(context, GlobalVars.AUTHORITY, file);


                        Log.e("TimeCheck", "file readable?:" + file.setReadable(true));
                        Log.e("TimeCheck", "getParentFile readable?:" + file.getParentFile().setReadable(true));
                        Log.e("TimeCheck", "file path?:" + file.getAbsolutePath());
                        Log.e("TimeCheck", "file exsist?:" + file.exists() + "   fileUri : " + targetUri);
                        sendlist.add(targetUri);
                    }
                }
            } else if (GlobalVars.exDicom && !queued) {
                recheckList.add(sinfo);
            }
        }


        if (recheckList.size() > 0) {
            GlobalVars.patientInfob = GlobalVars.patientInfo;
            GlobalVars.patientInfo = mCurrentPatientRecord;
            if (pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(context);
            size = recheckList.size();
            String[] reArr = new String[size];
            SnapshotInfoV6[] snapArr = new SnapshotInfoV6[recheckList.size()];
            if (size <= 0) {
                if (pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(context);

                showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                return;
            } else {
                for (int i = 0; i < size; i++) {

                    SnapshotInfoV6 sinfo = recheckList.get(i);
                    if (sinfo.getSnapType() == 0) {
                        ArrayList<DcmFileInfo> dcmInfos = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                        if (dcmInfos != null) {
                            for (int j = 0; j < dcmInfos.size(); j++) {
                                File file = new File(dcmInfos.get(j).DcmPath);
                                file.delete();
                                GlobalVars.jni.DeleteDcmFileInfo(dcmInfos.get(j));
                            }
                        }
                        reArr[i] = sinfo.getPath();
                        snapArr[i] = sinfo;
                    }

                }
            }
            isEmail = true;
            new DicomDialog(context, "title", pDlg, reArr, snapArr, mHandler, mCurrentPatientRecord);
        } else {
            if (sendlist.size() > 1)
                intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            else
                intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            GlobalVars.pausetime = System.currentTimeMillis();
            String tpath = sendlist.get(0).toString();
            String filetype = tpath.substring(tpath.length() - 3, tpath.length());
            Log.e("TimeCheck", "share ext : " + filetype);
            if (sendlist.size() > 1) {
                intent.setType("*/*");
            } else {
                if (filetype.equals("jpg")) {
                    intent.setType("image/*");
                } else if (filetype.equals("mp4")) {
                    intent.setType("video/*");
                } else
                    intent.setType("*/*");
            }

            ArrayList<String> arrTitle = new ArrayList<String>();
            arrTitle.add(" \n\n" + String.format(getString(R.string.MAIL_SEND_CONTENT), getString(R.string.str_model)));
            if (sendlist.size() > 1)
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendlist);
            else
                intent.putExtra(Intent.EXTRA_STREAM, sendlist.get(0));
            pDlg.dismiss();
            // Request 44 lets onActivityResult reset the selection when the chooser is cancelled.
            startActivityForResult(Intent.createChooser(intent, "Share"), 44);
        }

    }

    public void DicomSendProcess() {
        // exDicom is forced to true so every DICOM record is collected; the user's value is saved
        // in isDicom and restored on each exit path that sends or reports.
        isDicom = GlobalVars.exDicom;
        GlobalVars.exDicom = true;
        {
            int size = snapChecks.size();
            ArrayList<SnapshotInfoV6> arrSnapInfo = new ArrayList<SnapshotInfoV6>();
            arrFile = new ArrayList<File>();
            sendDcmList = new ArrayList<DcmFileInfo>();
            if (size <= 0) {
                if (pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(context);

                showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                GlobalVars.exDicom = isDicom;
                return;
            }

            int size1 = snapChecks.size();
            ArrayList<SnapshotInfoV6> recheckList = new ArrayList<SnapshotInfoV6>();
            for (int i = 0; i < size1; i++) {
                int pos = (Integer) snapChecks.get(i);
                SnapshotInfoV6 sinfo = snapshots.get(pos);

                ArrayList<DcmFileInfo> Dcmlist = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                // Snapshots that have DICOM records add their usable files to sendDcmList.
                // Snapshots with none go to conversion, and after that code 1401 calls this method
                // again.
                if (Dcmlist != null && Dcmlist.size() > 0) {
                    if (GlobalVars.exDicom) {
                        for (int j = 0; j < Dcmlist.size(); j++) {
                            path = Dcmlist.get(j).DcmPath;
                            if (path == null || path.isEmpty() || path.equals("null")) {

                            } else {
                                File source = new File(path);
                                source.setReadable(true);
                                sendDcmList.add(Dcmlist.get(j));
                            }
                        }
                    }
                } else {
                    recheckList.add(sinfo);
                }
            }
            if (recheckList.size() > 0) {
                GlobalVars.patientInfob = GlobalVars.patientInfo;
                GlobalVars.patientInfo = mCurrentPatientRecord;
                if (pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(context);
                size1 = recheckList.size();
                String[] reArr = new String[size1];
                SnapshotInfoV6[] snapArr = new SnapshotInfoV6[recheckList.size()];
                if (size1 <= 0) {
                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(context);

                    showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                    return;
                } else {
                    for (int i = 0; i < size1; i++) {

                        SnapshotInfoV6 sinfo = recheckList.get(i);
                        if (sinfo.getSnapType() == 0) {
                            ArrayList<DcmFileInfo> dcmInfos = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                            if (dcmInfos != null) {
                                for (int j = 0; j < dcmInfos.size(); j++) {
                                    File file = new File(dcmInfos.get(j).DcmPath);
                                    file.delete();
                                    GlobalVars.jni.DeleteDcmFileInfo(dcmInfos.get(j));
                                }
                            }
                            reArr[i] = sinfo.getPath();
                            snapArr[i] = sinfo;
                        }

                    }
                }
                // isPACS tells code 1401 to run the DICOM send once DicomDialog finishes
                // converting.
                isPACS = true;
                new DicomDialog(context, "title", pDlg, reArr, snapArr, mHandler, mCurrentPatientRecord);
            } else {
                GlobalVars.mainWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();

                Log.e("StartScan", "internet_ssid:" + GlobalVars.internet_ssid);
                Log.e("StartScan", "wifiInfo.getSSID:" + wifiInfo.getSSID());
                // When an internet SSID is configured and differs from the current one, the phone
                // connects first and wifiHandler receives code 1. Otherwise code 1 is sent
                // straight away.
                if (GlobalVars.internet_ssid != null && !GlobalVars.internet_ssid.equals("null") && GlobalVars.internet_ssid.length() > 0)
                    if (!wifiInfo.getSSID().equals("" + GlobalVars.internet_ssid)) {
                        if (mDlg != null) {
                            mDlg.dismiss();
                            mDlg = null;
                        }
                        mDlg = new Dialog(this);

                        showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE),
                                getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to \n" + GlobalVars.internet_ssid + "\n", mDlg, false);
                        GlobalVars.exDicom = isDicom;
                        ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.internet_ssid, 1);
                        return;
                    }
                wifiHandler.sendEmptyMessage(1);
            }
        }

    }

    /**
     * Rebuilds snapshots from every study of the current patient, in study order, and installs a
     * new adapter, which drops the adapter's checks. mCurrentStudy is left on the last study
     * visited.
     */
    public void refreshSnapshot() {
        snapshots = new ArrayList<SnapshotInfoV6>();
        studies = GlobalVars.jni.getAllStudyInfo(1, mCurrentPatientRecord.PatientID);
        if (studies != null && studies.size() > 0) {
            Log.e("TimeCheck", "studies:" + studies.size());
            for (int i = 0; i < studies.size(); i++) {
                mCurrentStudy = studies.get(i);
                Log.e("TimeCheck", "mCurrStudy:" + mCurrentStudy.StudyInstanceUID);
                ArrayList<SnapshotInfoV6> studySnapshots = GlobalVars.jni.getSnapshots(1, mCurrentStudy.StudyInstanceUID);
                if (studySnapshots != null && studySnapshots.size() > 0) {
                    Log.e("TimeCheck", "studySnapshots:" + studySnapshots.size());
                    for (int j = 0; j < studySnapshots.size(); j++) {
                        snapshots.add(studySnapshots.get(j));
                    }
                }
            }
        }
        mSnapAdapter = new SnapshotButtonListADT(PatientInfo_phone.this, R.layout.play_row, snapshots, mHandler);
        playlist.setAdapter(mSnapAdapter);
        mSnapAdapter.notifyDataSetChanged();
    }

    /**
     * Moves a patient's files to a new ID. The folder under the app files directory is renamed,
     * then each stored profile, study, snapshot and DICOM path has "/old/" replaced with "/new/".
     * Example: old P1 and new P2 turn ".../P1/s/a.jpg" into ".../P2/s/a.jpg", and because of the
     * slashes a "P10" folder is left alone.
     */
    void ProcPatientInfoChage(String newPID) {
        String oldPID = mCurrentPatientRecord.PatientID;
        String path = getFilesDir().getAbsoluteFile() + "/" + oldPID;
        File finfo = new File(path);

        path = getFilesDir().getAbsoluteFile() + "/" + newPID;
        File newPath = new File(path);
        Log.e("PatientChange", "rename:" + finfo.renameTo(newPath) + ":dir:" + newPath.isDirectory() + ":" + newPath.getAbsolutePath());

        if (mCurrentPatientRecord.ProfilePath != null && !mCurrentPatientRecord.ProfilePath.equals("")) {
            mCurrentPatientRecord.ProfilePath = mCurrentPatientRecord.ProfilePath.replaceAll("/" + oldPID + "/", "/" + newPID + "/");
        }
        List<StudyInfoV6> sdlinfos = GlobalVars.jni.getAllStudyInfo(1, oldPID);
        for (int j = 0; j < sdlinfos.size(); j++) {
            StudyInfoV6 si = sdlinfos.get(j);
            si.PatientID = newPID;
            si.StudyDcmPath = si.StudyDcmPath.replaceAll("/" + oldPID + "/", "/" + newPID + "/");
            GlobalVars.jni.UpsertStudyInfo(1, si);

            ArrayList<SnapshotInfoV6> snaps = GlobalVars.jni.getSnapshots(1, si.StudyInstanceUID);
            for (int s = 0; s < snaps.size(); s++) {
                SnapshotInfoV6 sinfo = snaps.get(s);

                if (sinfo.JpgPath != null && !sinfo.JpgPath.equals(""))
                    sinfo.JpgPath = sinfo.JpgPath.replaceAll("/" + oldPID + "/", "/" + newPID + "/");
                if (sinfo.Mp4Path != null && !sinfo.Mp4Path.equals(""))
                    sinfo.Mp4Path = sinfo.Mp4Path.replaceAll("/" + oldPID + "/", "/" + newPID + "/");
                if (sinfo.RawPath != null && !sinfo.RawPath.equals(""))
                    sinfo.RawPath = sinfo.RawPath.replaceAll("/" + oldPID + "/", "/" + newPID + "/");

                GlobalVars.jni.UpsertSnapshotInfo(sinfo, 1);

                List<DcmFileInfo> dcmInfos = GlobalVars.jni.getAllDcmInfo(1, sinfo.SnapshotID);
                for (int d = 0; d < dcmInfos.size(); d++) {
                    DcmFileInfo di = dcmInfos.get(d);
                    if (di.DcmPath != null && !di.DcmPath.equals("")) {
                        String odcm = di.DcmPath;
                        di.DcmPath = di.DcmPath.replaceAll("/" + oldPID + "/", "/" + newPID + "/");
                        // The DICOM record is upserted together with its previous path, so the
                        // update can address the row that still holds the old path.
                        GlobalVars.jni.UpsertDcmFileInfo(1, di, odcm);
                    }
                }
            }
        }
    }

}
