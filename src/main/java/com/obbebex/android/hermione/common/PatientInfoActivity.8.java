package com.obbebex.android.hermione.common;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Parcelable;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen for one patient that sends or exports snapshot files. Each flow shows its dialogs through
 * pDlg, which always holds the one dialog currently shown.
 */
public class PatientInfoActivity extends BaseActivity {
    Dialog pDlg;
    /**
     * One inner list per study, in the order of mCurrPInfo.getStudys(). Each holds indices into
     * that study's snapshot list. A study with nothing selected needs an empty list, because the
     * outer index is used as the study index.
     */
    ArrayList<ArrayList<Integer>> snapChecks = new ArrayList<ArrayList<Integer>>();
    PatientInfoV6 mCurrPInfo;
    boolean isEmail = false;
    boolean isExport = false;
    boolean isStudyExport = false;
    Context ctx;
    /**
     * Content URIs collected for sending; it is rebuilt from empty at the start of ExportProcess
     * and EmailSendProcess.
     */
    ArrayList<Parcelable> sendlist;
    int exportStudyIdx=0;

    /**
     * Exports every snapshot of one study. StudyIdx must be a valid index into
     * mCurrPInfo.getStudys(). Unlike ExportProcess, this adds nothing to sendlist.
     */
    public void ExportProcessStudy(int StudyIdx) {
        // Stored before the permission check, so it is updated even when the export is refused.
        exportStudyIdx=StudyIdx;
        // When sending is not allowed, only a message is shown and no other state changes.
        if (!GlobalVars.isAllowEmail) {
            if (pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(ctx);
            showSimpleMessage("", getString(R.string.DLG_ALLOW_SEND), pDlg);
            return;
        }

        if (pDlg != null) {
            pDlg.dismiss();
            pDlg = null;
        }
        pDlg = new Dialog(PatientInfoActivity.this);
        showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_SEND), pDlg, false);

            ArrayList<SnapshotInfoV6> snap_2_dcm_list = new ArrayList<SnapshotInfoV6>();

            StudyInfoV6 s = mCurrPInfo.getStudys().get(StudyIdx);
            // A study with no snapshots ends with the DLG_SEL_SEND message instead of opening a
            // dialog.
            if (s.getSnapshots().size() > 0) {

                ArrayList<SnapshotInfoV6> snaps = s.getSnapshots();
                for (int k = 0; k < snaps.size(); k++) {

                    SnapshotInfoV6 snapshot = snaps.get(k);

                    String jpg = snapshot.getJpg();

                    String mp4 = snapshot.getMp4();

                    // snapshots without an mp4 are converted in the DICOM dialog
                    boolean isMp4 = false;
                    // A stored path of null, empty or the literal text "null" counts as missing.
                    if (mp4 != null && !mp4.isEmpty() && !mp4.equals("null")) {

                    } else if (GlobalVars.exMp4 && snapshot.getSnapType() == 0) {

                        snap_2_dcm_list.add(snapshot);

                        isMp4 = true;
                    }
                    ArrayList<DcmFileInfo> dcms = snapshot.getDcmFileInfos();

                    // isMp4 keeps a snapshot from being queued twice. One that was already queued
                    // for its missing mp4 is not added again for its missing DICOM files.
                    if (dcms != null && dcms.size() > 0 && GlobalVars.exDicom) {
                    } else if (GlobalVars.exDicom && !isMp4) {
                        snap_2_dcm_list.add(snapshot);
                    }


                }
            } else {
                if (pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(ctx);
                showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                return;
            }

            // If anything needs converting, the DICOM dialog runs first. Otherwise the export
            // folder chooser opens directly, starting at the external storage root.
            if (snap_2_dcm_list.size() > 0) {
                // The previous global patient is kept in patientInfob before the global is pointed
                // at this patient.
                GlobalVars.patientInfob = GlobalVars.patientInfo;
                GlobalVars.patientInfo = mCurrPInfo;


                if(pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(ctx);
                int dNum = snap_2_dcm_list.size();
                String[] strJpg = new String[dNum];
                SnapshotInfoV6[] m_SnapshotInfos = new SnapshotInfoV6[snap_2_dcm_list.size()];


                if (dNum > 0) {
                    for (int nn = 0; nn < dNum; nn++) {

                        SnapshotInfoV6 snp = snap_2_dcm_list.get(nn);

                        // Only snap type 0 fills its slot. Any other queued snapshot leaves a null
                        // at that position in both arrays handed to DicomDialog.
                        if (snp.getSnapType() == 0) {
                            // DICOM files already listed for the snapshot are deleted from disk,
                            // and their records are dropped through jni, before the snapshot goes
                            // to the dialog.
                            ArrayList<DcmFileInfo> df = snp.getDcmFileInfos();
                            if (df != null) {
                                for (int dd = 0; dd < df.size(); dd++) {
                                    File delf = new File(df.get(dd).DcmPath);
                                    delf.delete();
                                    GlobalVars.jni.DeleteDcmFileInfo(df.get(dd));
                                }
                            }

                            strJpg[nn] = snp.getPath();

                            m_SnapshotInfos[nn] = snp;
                        }
                    }
                } else {

                    if(pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(ctx);
                    showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                    return;
                }
                // The flag is set only once a dialog is created. Every early return leaves it
                // unchanged.
                isStudyExport = true;
                DicomDialog dlg = new DicomDialog(ctx, "title", pDlg, strJpg, m_SnapshotInfos, patientHandler, mCurrPInfo);
            } else  {

                if(pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(ctx);
                FileDialog dlg = new FileDialog(backupHandler, ctx, getString(R.string.DLG_TITLE_EXPORT_PATH), pDlg, true, Environment.getExternalStorageDirectory().getAbsolutePath());
                isStudyExport = true;
            }

    }

    /**
     * Exports the snapshots selected in snapChecks. Existing jpg, mp4 and DICOM files go into
     * sendlist as content URIs. Missing mp4 or DICOM files are queued for conversion when exMp4 or
     * exDicom is on.
     */
    public void ExportProcess() {
        if (!GlobalVars.isAllowEmail) {
            if (pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(ctx);
            showSimpleMessage("", getString(R.string.DLG_ALLOW_SEND), pDlg);
            return;
        }
        // Total number of selected snapshots across all studies. Zero means nothing was selected,
        // and the DLG_SEL_SEND message is shown.
        int sCnt = 0;
        for (int i = 0; i < snapChecks.size(); i++) {
            sCnt += snapChecks.get(i).size();


        }
        sendlist = new ArrayList<Parcelable>();

        if (sCnt > 0) {

            if (pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(PatientInfoActivity.this);
            showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_SEND), pDlg, false);

            ArrayList<SnapshotInfoV6> snap_2_dcm_list = new ArrayList<SnapshotInfoV6>();


            for (int i = 0; i < snapChecks.size(); i++) {
                ArrayList<Integer> ckL = snapChecks.get(i);
                for (int j = 0; j < ckL.size(); j++) {

                    int idx = ckL.get(j);
                    // i is the study index and idx the snapshot index within that study. Both must
                    // still be in range for the current mCurrPInfo.
                    StudyInfoV6 s = mCurrPInfo.getStudys().get(i);
                    SnapshotInfoV6 snapshot = s.getSnapshots().get(idx);
                    String jpg = snapshot.getJpg();
                    if (jpg != null && !jpg.isEmpty() && !jpg.equals("null")) {
                        File file = (new File(jpg));
                        // Files are shared through FileProvider_s3p under GlobalVars.AUTHORITY and
                        // are made readable first.
                        file.setReadable(true);
                        String path = "";
                        String abspath = file.getAbsolutePath();
                        // path is computed but not used afterwards.
                        path = abspath.replaceAll("" + getFilesDir().getAbsolutePath(), "");

                        Uri fileUri = FileProvider_s3p.getUriForFile(ctx, GlobalVars.AUTHORITY, file);
                        Log.e("TimeCheck", "file readable?:" + file.setReadable(true));
                        // The parent directory is made readable only inside this log call.
                        // Removing the log line also removes that step.
                        Log.e("TimeCheck", "getParentFile readable?:" + file.getParentFile().setReadable(true));
                        Log.e("TimeCheck", "file path?:" + file.getAbsolutePath());
                        Log.e("TimeCheck", "file exsist?:" + file.exists() + "   fileUri : " + fileUri);
                        sendlist.add(fileUri);

                    }

                    String mp4 = snapshot.getMp4();
                    boolean isMp4 = false;
                    if (mp4 != null && !mp4.isEmpty() && !mp4.equals("null")) {
                        File file = (new File(mp4));
                        file.setReadable(true);
                        String path = "";
                        String abspath = file.getAbsolutePath();
                        path = abspath.replaceAll("" + getFilesDir().getAbsolutePath(), "");
                        Uri fileUri = FileProvider_s3p.getUriForFile(ctx, GlobalVars.AUTHORITY, file);

                        Log.e("TimeCheck", "file readable?:" + file.setReadable(true));
                        Log.e("TimeCheck", "getParentFile readable?:" + file.getParentFile().setReadable(true));
                        Log.e("TimeCheck", "file path?:" + file.getAbsolutePath());
                        Log.e("TimeCheck", "file exsist?:" + file.exists() + "   fileUri : " + fileUri);

                        sendlist.add(fileUri);

                    } else if (GlobalVars.exMp4 && snapshot.getSnapType() == 0) {
                        snap_2_dcm_list.add(snapshot);

                        isMp4 = true;
                    }
                    // DICOM files are added only when exDicom is on. Entries whose DcmPath is
                    // null, empty or "null" are skipped.
                    ArrayList<DcmFileInfo> dcms = snapshot.getDcmFileInfos();

                    if (dcms != null && dcms.size() > 0 && GlobalVars.exDicom) {
                        for(int xx=  0; xx <   dcms.size(); xx++) {
                            String p = dcms.get(xx).DcmPath;
                            if (p != null && !p.isEmpty() && !p.equals("null")) {
                                File file = (new File(p));
                                file.setReadable(true);
                                String path = "";
                                String abspath = file.getAbsolutePath();
                                path = abspath.replaceAll("" + getFilesDir().getAbsolutePath(), "");


                                Uri fileUri = FileProvider_s3p.getUriForFile(ctx, GlobalVars.AUTHORITY, file);

                                Log.e("TimeCheck", "file readable?:" + file.setReadable(true));
                                Log.e("TimeCheck", "getParentFile readable?:" + file.getParentFile().setReadable(true));
                                Log.e("TimeCheck", "file path?:" + file.getAbsolutePath());
                                Log.e("TimeCheck", "file exsist?:" + file.exists() + "   fileUri : " + fileUri+" file Lenth:"+file.length());

                                sendlist.add(fileUri);

                            }
                        }
                    } else if (GlobalVars.exDicom && !isMp4) {
                        snap_2_dcm_list.add(snapshot);
                    }


                }
            }
            // Same flow as in ExportProcessStudy, except that isExport is set instead of
            // isStudyExport.
            if (snap_2_dcm_list.size() > 0) {
                GlobalVars.patientInfob = GlobalVars.patientInfo;
                GlobalVars.patientInfo = mCurrPInfo;


                if(pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(ctx);
                int dNum = snap_2_dcm_list.size();
                String[] strJpg = new String[dNum];
                SnapshotInfoV6[] m_SnapshotInfos = new SnapshotInfoV6[snap_2_dcm_list.size()];


                if (dNum > 0) {
                    for (int nn = 0; nn < dNum; nn++) {

                        SnapshotInfoV6 snp = snap_2_dcm_list.get(nn);

                        if (snp.getSnapType() == 0) {
                            ArrayList<DcmFileInfo> df = snp.getDcmFileInfos();
                            if (df != null) {
                                for (int dd = 0; dd < df.size(); dd++) {
                                    File delf = new File(df.get(dd).DcmPath);
                                    delf.delete();
                                    GlobalVars.jni.DeleteDcmFileInfo(df.get(dd));
                                }
                            }

                            strJpg[nn] = snp.getPath();

                            m_SnapshotInfos[nn] = snp;
                        }
                    }
                } else {

                    if(pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(ctx);
                    showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                    return;
                }
                isExport = true;
                DicomDialog dlg = new DicomDialog(ctx, "title", pDlg, strJpg, m_SnapshotInfos, patientHandler, mCurrPInfo);
            } else  {

                if(pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(ctx);
                FileDialog dlg = new FileDialog(backupHandler, ctx, getString(R.string.DLG_TITLE_EXPORT_PATH), pDlg, true, Environment.getExternalStorageDirectory().getAbsolutePath());
                isExport = true;
            }


        } else {
            if(pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(ctx);
            showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
            return;
        }

    }



    /**
     * Same selection and conversion steps as ExportProcess, but it ends in email sending. When
     * nothing needs converting, it first checks Wi-Fi if useAutoWifi is on.
     */
    public void EmailSendProcess() {
        if (!GlobalVars.isAllowEmail) {
            if (pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(ctx);
            showSimpleMessage("", getString(R.string.DLG_ALLOW_SEND), pDlg);
            return;
        }
        int sCnt = 0;
        for (int i = 0; i < snapChecks.size(); i++) {
            sCnt += snapChecks.get(i).size();


        }
        sendlist = new ArrayList<Parcelable>();
        if (sCnt > 0) {

            if (pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(PatientInfoActivity.this);
            showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_SEND), pDlg, false);

            ArrayList<SnapshotInfoV6> snap_2_dcm_list = new ArrayList<SnapshotInfoV6>();


            for (int i = 0; i < snapChecks.size(); i++) {
                ArrayList<Integer> ckL = snapChecks.get(i);
                for (int j = 0; j < ckL.size(); j++) {

                    int idx = ckL.get(j);
                    StudyInfoV6 s = mCurrPInfo.getStudys().get(i);
                    SnapshotInfoV6 snapshot = s.getSnapshots().get(idx);
                    String jpg = snapshot.getJpg();
                    // Each existing file adds one URI, so one snapshot can contribute its jpg, its
                    // mp4 and several DICOM files.
                    if(jpg!=null && !jpg.isEmpty() && !jpg.equals("null")) {
                        File file = (new File(jpg));
                        file.setReadable(true);
                        String path="";
                        String abspath=file.getAbsolutePath();
                        path = abspath.replaceAll(""+getFilesDir().getAbsolutePath(),"");

                        Uri fileUri = FileProvider_s3p.getUriForFile(ctx, GlobalVars.AUTHORITY, file);
                        Log.e("TimeCheck","file readable?:"+file.setReadable(true));
                        Log.e("TimeCheck","getParentFile readable?:"+file.getParentFile().setReadable(true));
                        Log.e("TimeCheck","file path?:"+file.getAbsolutePath());
                        Log.e("TimeCheck","file exsist?:" + file.exists()+"   fileUri : "+fileUri );
                        sendlist.add(fileUri);

                    }

                    String mp4 = snapshot.getMp4();
                    boolean isMp4=false;
                    if(mp4!=null && !mp4.isEmpty() && !mp4.equals("null")) {
                        File file = (new File(mp4));
                        file.setReadable(true);
                        String path="";
                        String abspath=file.getAbsolutePath();
                        path = abspath.replaceAll(""+getFilesDir().getAbsolutePath(),"");
                        Uri fileUri = FileProvider_s3p.getUriForFile(ctx, GlobalVars.AUTHORITY, file);

                        Log.e("TimeCheck","file readable?:"+file.setReadable(true));
                        Log.e("TimeCheck","getParentFile readable?:"+file.getParentFile().setReadable(true));
                        Log.e("TimeCheck","file path?:"+file.getAbsolutePath());
                        Log.e("TimeCheck","file exsist?:" + file.exists()+"   fileUri : "+fileUri );
                        sendlist.add(fileUri);

                    }else if(GlobalVars.exMp4 && snapshot.getSnapType()== 0)
                    {
                        snap_2_dcm_list.add(snapshot);

                        isMp4=true;
                    }
                    ArrayList<DcmFileInfo> dcms = snapshot.getDcmFileInfos();

                    if(dcms!=null && dcms.size()>0&& GlobalVars.exDicom){
                        for(int xx=  0; xx <   dcms.size(); xx++){
                            String p = dcms.get(xx).DcmPath;
                            if(p!=null && !p.isEmpty() && !p.equals("null")) {
                                File file = (new File(p));
                                file.setReadable(true);
                                String path="";
                                String abspath=file.getAbsolutePath();
                                path = abspath.replaceAll(""+getFilesDir().getAbsolutePath(),"");


                                Uri fileUri = FileProvider_s3p.getUriForFile(ctx, GlobalVars.AUTHORITY, file);

                                Log.e("TimeCheck","file readable?:"+file.setReadable(true));
                                Log.e("TimeCheck","getParentFile readable?:"+file.getParentFile().setReadable(true));
                                Log.e("TimeCheck","file path?:"+file.getAbsolutePath());
                                Log.e("TimeCheck","file exsist?:" + file.exists()+"   fileUri : "+fileUri+" file Lenth:"+file.length() );

                                sendlist.add(fileUri);

                            }
                        }
                    }else if(GlobalVars.exDicom && !isMp4) {
                        snap_2_dcm_list.add(snapshot);
                    }


                }
            }
            // Conversion goes first. isEmail marks the flow before the DicomDialog is created with
            // patientHandler.
            if(snap_2_dcm_list.size()>0) {
                GlobalVars.patientInfob = GlobalVars.patientInfo;
                GlobalVars.patientInfo = mCurrPInfo;


                if(pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(ctx);
                int dNum = snap_2_dcm_list.size();
                String[] strJpg = new String[dNum];
                SnapshotInfoV6[] m_SnapshotInfos = new SnapshotInfoV6[snap_2_dcm_list.size()];


                if (dNum > 0) {
                    for (int nn = 0; nn < dNum; nn++) {

                        SnapshotInfoV6 snp = snap_2_dcm_list.get(nn);

                        if(snp.getSnapType()== 0) {
                            ArrayList<DcmFileInfo> df = snp.getDcmFileInfos();
                            if (df != null){
                                for (int dd = 0; dd < df.size(); dd++) {
                                    File delf = new File(df.get(dd).DcmPath);
                                    delf.delete();
                                    GlobalVars.jni.DeleteDcmFileInfo(df.get(dd));
                                }
                            }

                            strJpg[nn] = snp.getPath();

                            m_SnapshotInfos[nn] = snp;
                        }
                    }
                } else {

                    if(pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(ctx);
                    showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
                    return;
                }
                isEmail = true;
                DicomDialog dlg = new DicomDialog(ctx, "title", pDlg, strJpg, m_SnapshotInfos, patientHandler,mCurrPInfo);
            }else{

                // With useAutoWifi off, sending goes ahead at once through the same message 10.
                if(GlobalVars.useAutoWifi) {
                    GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    // The WifiManager is taken from the application context and also kept in
                    // GlobalVars.mainWifi.
                    WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();
                    Log.e("StartScan","internet_ssid:"+GlobalVars.internet_ssid);
                    Log.e("StartScan","wifiInfo.getSSID:"+wifiInfo.getSSID());
                    // An SSID that is null, "null" or empty stops here with a dialog that offers
                    // the setting screen or cancel.
                    if(GlobalVars.internet_ssid==null || GlobalVars.internet_ssid.equals("null") || GlobalVars.internet_ssid.length()<=0) {
                        if (pDlg != null) {
                            pDlg.dismiss();
                            pDlg = null;
                        }
                        pDlg = new Dialog(ctx);
                        showEventDialog("", getString(R.string.str_ssidnotset), getString(R.string.str_setting), getString(R.string.str_cancel), 20, 21,
                                wifiHandler, pDlg);
                        return;
                    }else if(!wifiInfo.getSSID().equals(""+GlobalVars.internet_ssid)){
                        if(pDlg != null) {
                            pDlg.dismiss();
                            pDlg = null;
                        }
                        pDlg = new Dialog(PatientInfoActivity.this);
                        showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Workplace\n" + GlobalVars.internet_ssid + "\n", pDlg, false);
                        // ConnectWifi is given 10, the same message code sent directly below when
                        // already on the right network, so both paths end on the same handler
                        // step.
                        ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.internet_ssid, 10);
                        return;
                    }else{
                        wifiHandler.sendEmptyMessage(10);
                    }
                }else{
                    wifiHandler.sendEmptyMessage(10);
                }


            }
        } else {
            if(pDlg != null) {
                pDlg.dismiss();
                pDlg = null;
            }
            pDlg = new Dialog(ctx);
            showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
            return;
        }

    }

}
