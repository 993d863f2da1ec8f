package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PatientInfoActivity extends BaseActivity {
    Context ctx;
    Dialog pDlg;

    /**
     * Items here are placed as EXTRA_STREAM in the share intent.
     */
    ArrayList<Parcelable> sendlist;
    /**
     * Read by the sending thread, which takes its size on every loop pass.
     */
    ArrayList<DcmFileInfo> sendDcmList = new ArrayList<>();

    // Handles DICOM sending, patient assignment, settings screens and file sharing
    @SuppressLint("HandlerLeak")
    Handler wifiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            String title;
            String contents;

            switch (msg.what) {
                case 0:
                    // Any open dialog is dismissed before a new one is made, so at most one is
                    // shown at a time.
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    pDlg = new Dialog(PatientInfoActivity.this);
                    title = "";
                    contents = "Connection Failed.";
                    showSimpleMessage(title, contents, pDlg);
                    break;

                case 1:
                    // The DICOM flag is published globally before sending starts.
                    GlobalVars.exDicom = isDicom;
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    pDlg = new Dialog(PatientInfoActivity.this);
                    String msgContents = "\n Dicom File Sending... \n";
                    showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), msgContents, pDlg,
                            false);

                    // DICOM sending runs off the handler's thread, and the result comes back as
                    // message 2 so the dialog work stays on the handler's thread.
                    new Thread() {
                        public void run() {
                            super.run();

                            int failedCount = 0;

                            // Each file is tried even if earlier ones fail; any nonzero code
                            // counts as one failure.
                            for (int i = 0; i < sendDcmList.size(); i++) {
                                int errCode = GlobalVars.jni.SendDicom(sendDcmList.get(i));
                                if (0 != errCode) {
                                    failedCount++;
                                }
                            }

                            {
                                appLog = new AppLog();
                                appLog.timestamp = System.currentTimeMillis();
                                appLog.log = ctx.getString(R.string.str_log_upload);

                                GlobalVars.jni.UpsertAppLog(appLog);
                            }

                            android.os.Message msgSac = new android.os.Message();
                            msgSac.what = 2;
                            // The text reports the failed count over the total, so 2 failures out
                            // of 5 files reads "2/5".
                            msgSac.obj = "Dicom send finished.\n " + (failedCount) + "/"
                                    + sendDcmList.size();
                            wifiHandler.sendMessage(msgSac);
                        }
                    }.start();
                    break;

                case 2:
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    pDlg = new Dialog(PatientInfoActivity.this);
                    title = "";
                    contents = (String) msg.obj;
                    showSimpleMessage(title, contents, pDlg);

                    RefreshStudy();
                    break;

                case 3: {
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    // If no patient is selected, a placeholder patient is made and stored before
                    // assignment, so the globals never receive null.
                    if (null == mCurrPInfo) {
                        mCurrPInfo = new PatientInfoV6();
                        mCurrPInfo.setPatientName("NoName");
                        Date time = new Date();
                        SimpleDateFormat EEE_MMMMM_ddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
                        String dateStr = EEE_MMMMM_ddHHmmss.format(time);

                        // The ID is the 14-digit "yyyyMMddHHmmss" form of the current time, so
                        // placeholders made in the same second share an ID.
                        mCurrPInfo.setPatientID(dateStr + "");
                        mCurrPInfo.setGender("Male");

                        mCurrPInfo.setProfileFilesPath("");
                        mCurrPInfo.BirthDate = "";
                        mCurrPInfo.setRegDate(System.currentTimeMillis());

                        mCurrPInfo.setNotes("");

                        GlobalVars.jni.UpsertPatientInfo(0, mCurrPInfo);
                    }

                    GlobalVars.patientInfo = mCurrPInfo;
                    GlobalVars.studyInfo = mCurrStudy;
                    GlobalVars.patientInfob = mCurrPInfo;
                    GlobalVars.isAssigned = true;
                    // Result code 11 tells the calling screen that a patient and study were
                    // assigned.
                    setResult(11);
                    finish();
                }
                break;

                case 10: {
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    // A null or empty list ends the share with no chooser shown; the dialog is
                    // already dismissed.
                    if (sendlist == null) {
                        return;
                    }

                    if (sendlist.size() == 0) {
                        return;
                    }

                    Intent shareInt;
                    if (sendlist.size() > 1) {
                        shareInt = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    }
                    else {
                        shareInt = new Intent(Intent.ACTION_SEND);
                    }
                    shareInt.addCategory(Intent.CATEGORY_DEFAULT);
                    // These flags let the receiving app open the shared URIs.
                    shareInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareInt.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    GlobalVars.pausetime = System.currentTimeMillis();

                    // The extension is the last three characters of the first item's string form,
                    // so a URI ending in "clip.mp4" gives "mp4".
                    String ext = sendlist.get(0).toString();
                    ext = ext.substring(ext.length() - 3, ext.length());
                    Log.e("TimeCheck", "share ext : " + ext);

                    if (sendlist.size() > 1) {
                        shareInt.setType("*/*");
                    }
                    else {
                        if (ext.equals("jpg")) {
                            shareInt.setType("image/*");
                        }
                        else if (ext.equals("mp4")) {
                            shareInt.setType("video/*");
                        }
                        else {
                            shareInt.setType("*/*");
                        }
                    }

                    ArrayList<String> sender = new ArrayList<String>();
                    String modelName = getString(R.string.str_model);
                    String sendContents = " \n\n"
                            + String.format(getString(R.string.MAIL_SEND_CONTENT), modelName);
                    sender.add(sendContents);
                    // Several items go as a list under EXTRA_STREAM; one item goes as a single
                    // Parcelable, which ACTION_SEND expects.
                    if (sendlist.size() > 1) {
                        shareInt.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendlist);
                    }
                    else {
                        shareInt.putExtra(Intent.EXTRA_STREAM, sendlist.get(0));
                    }

                    {
                        appLog = new AppLog();
                        appLog.timestamp = System.currentTimeMillis();
                        appLog.log = ctx.getString(R.string.str_log_share);

                        GlobalVars.jni.UpsertAppLog(appLog);
                    }

                    if (null != pDlg) {
                        pDlg.dismiss();
                    }

                    // The chooser is started for result with request code 44.
                    startActivityForResult(Intent.createChooser(shareInt, "Share"), 44);
                }
                break;

                case 20:
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    Intent intent = new Intent(ctx, FullSettingActivity.class);
                    intent.putExtra("isWifiSetting", true);
                    startActivity(intent);
                    break;

                case 21: {
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                }
                break;

                case 22: {
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    Intent exportIntent = new Intent(ctx, FullSettingActivity.class);
                    // SINGLE_TOP reuses the settings screen if it is already on top instead of
                    // stacking another.
                    exportIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    exportIntent.putExtra("isDicomSetting", true);
                    startActivity(exportIntent);
                }
                break;

            }
        };
    };

    boolean isDicom = false;

    PatientInfoV6 mCurrPInfo;
    StudyInfoV6 mCurrStudy;

    String tempProfilePath = "";
    ArrayList<Integer> selChecks = new ArrayList<Integer>();

    ArrayList<ArrayList<Integer>> snapChecks = new ArrayList<ArrayList<Integer>>();

    boolean isEmail = false;
    boolean isExport = false;
    boolean isPACS = false;

    boolean isStudyEmail = false;
    boolean isStudyExport = false;
    boolean isStudyPACS = false;

    long exportTotal = 0;
    long exportCurr = 0;

    AppLog appLog;
}
