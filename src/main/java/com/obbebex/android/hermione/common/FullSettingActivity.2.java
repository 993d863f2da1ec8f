package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.hermionedroid_ce.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen. Every action comes in as a Message code on one of the Handlers below, on the
 * main thread. Worker threads post their results back to them.
 */
public class FullSettingActivity extends BaseActivity {

    int presetSelID = 0;
    ArrayList<UserPreset> linearPreset;
    ArrayList<UserPreset> convexPreset;

    SpinPresetListADT mPresetAdapterLinear;
    SpinPresetListADT mPresetAdapterConvex;
    WifiListADT mWifiListADT;
    TrustAPListADT trustAPListADT;
    ArrayList<Integer> selectedap = new ArrayList<Integer>();
    ArrayList<Integer> apselChecks = new ArrayList<Integer>();

    int wifi_mode = 0;// 0:internet, 1:device

    int testMode = 0;
    ListView list_linear, list_convex, list_trustap;

    //for backup export
    BackupListADT         backupAdapter;
    ImportFileListADT     importAdapter;
    Button                btn_backupdone,btn_importdone;
    File                  destDir,file;
    TextView              txt_backupselect,txt_importselect;
    LinearLayout          ly_backup;

    List<PatientInfoV6>   patients;
    PmsgDialog            backupPrgdlg,importprgDlg;
    Dialog                mDlg,delDlg;
    Context               context;
    int                   devCnt = 0;
    Handler               DialogHandler,controlHander;

    Handler               FwUpHandler     = new Handler() {
        Message sendmsg;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 0 marks the control socket as updating before the upload starts, then shows
                // the progress text through DialogHandler.
                case 0:
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.isFwUpdate = true;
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
                    // 42 is a successful update. The app must be killed afterwards, so a kill-app
                    // dialog replaces the progress dialog.
                    showKillAppDialog(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_SUCC), FullSettingActivity.this);
                    break;
                case 44:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // 44 is a failed update. msg.obj is appended to the failure text as the
                    // reason.
                    showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE), getString(R.string.DLG_MSG_FWUPDATE_FAIL) + msg.obj, mDlg);
                    break;
                // Acts only while a dialog is open. msg.obj is forwarded to controlHander as
                // message 24, and this handler is published in GlobalVars so code outside the
                // activity can post update results to it.
                case 1:
                    if (mDlg != null) {
                        sendmsg = new Message();
                        sendmsg.what = 24;
                        sendmsg.obj = msg.obj;
                        controlHander.sendMessage(sendmsg);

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

    int cnt = 0, scnt1 = 0, scnt2 = 0;

    final int PIN_LENGTH = 8;
    boolean   keyPadLockedFlag = false;

    boolean isSecond = false;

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
                    // The destination text in msg.obj is inserted into the result message. The
                    // backup is also written to the app log.
                    showSimpleMessage(getString(R.string.DLG_TITLE_BACKUP_RESULT), String.format(getString(R.string.DLG_MSG_BACKUP_RESULT), "" + msg.obj), mDlg);

                    AppLog Logdb = new AppLog();
                    Logdb.timestamp = System.currentTimeMillis();
                    Logdb.log = context.getString(R.string.str_log_backup);
                    GlobalVars.jni.UpsertAppLog(Logdb);

                    setUseage();
                    break;
                case 2:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    // Patients are reloaded so the screen reflects the imported records.
                    patients = GlobalVars.jni.getAllPatients();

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
                case 10:
                    // The backup target folder arrives from the picker. The progress dialog is
                    // created before RunBackupProc starts.
                    destDir = (File) msg.obj;
                    setUseage();
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    backupPrgdlg = new PmsgDialog(context, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_BACKUP_PROG), mDlg, false);

                    RunBackupProc();
                    break;
                case 1100:
                    // 1100 follows a change in the backup selection. Done is enabled only while at
                    // least one item is selected.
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
                    // 1200 follows a change in the import list. Done is enabled whenever any file
                    // is listed; selection is checked later in 9992.
                    txt_importselect.setText(importAdapter.getTotalFileSizeString());
                    if (importAdapter.getFiles().length > 0) {
                        btn_importdone.setEnabled(true);
                        btn_importdone.setAlpha(1.0f);
                    } else {
                        btn_importdone.setEnabled(false);
                        btn_importdone.setAlpha(0.5f);
                    }
                    break;
                case 1300:
                    // 1300 and 1400 refresh the Done button of whichever panel, backup or import,
                    // is visible.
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
                    // 9990 starts a backup. It checks the selection first, then free space against
                    // the selected size, and only then opens the folder picker.
                    if (backupAdapter.getSelected().size() == 0) {
                        showSimpleMessage(getString(R.string.DLG_TITLE_BACKUP), getString(R.string.DLG_MSG_NOFILE_SEL), mDlg);
                    } else {
                        setUseage();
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
                            // The picker gets backupHandler. Case 10 expects the chosen folder as
                            // a File in msg.obj.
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
                    if (importAdapter.getSelected().size() == 0) {
                        showSimpleMessage(getString(R.string.DLG_TITLE_IMPORT), getString(R.string.DLG_MSG_NOFILE_SEL), mDlg);
                    } else {

                        // The space check and the import use every listed file from getFiles(),
                        // not only the selected ones.
                        final File[] files = importAdapter.getFiles();
                        if (files.length == 0) {
                            // With no files this leaves the handler without showing anything.
                            return;
                        }

                        // The space needed is the sum of all listed file sizes. For example, files
                        // of 3 MB and 5 MB need 8 MB free.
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
                            Thread              prgchk = new Thread() {
                                public void run() {
                                    // Runs on a worker thread. Results go back to backupHandler as
                                    // 2 (all imported), 21 (unsupported version) or 22 (other
                                    // error).
                                    totalImport = files.length;
                                    int returnRes = 0;
                                    for (int i = 0; i < files.length; i++) {
                                        // currImport is 1-based, so the second of five files shows
                                        // "2/5". The progress text is sent before that file is
                                        // processed.
                                        currImport = i + 1;
                                        Message msg1 = new Message();
                                        msg1.what = 0;
                                        msg1.obj = getString(R.string.DLG_MSG_IMPORT_PROG) + "\n" + currImport + "/" + files.length;
                                        importprgDlg.getHandler().sendMessage(msg1);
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
                                    // Success is reported only if the last file returned 1. The
                                    // loop stops at the first failure, so reaching here with 1
                                    // means every file imported. An empty list never gets here
                                    // because of the early return above.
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

    /**
     * Written by the import thread and read for progress text.
     */
    int               currImport = 0, totalImport = 0;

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
                    destDir = (File) msg.obj;
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(context);
                    backupPrgdlg = new PmsgDialog(context, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_EXPORT_PROG), mDlg, false);
                    Thread              logThread = new Thread() {
                        public void run() {
                            try {
                                Locale locale = context.getResources().getConfiguration().locale;
                                // Names have one-second resolution, so two exports in the same
                                // second target the same file. The pattern uses only dashes and an
                                // underscore, so the name has no colon or slash.
                                String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", locale).format(new Date()) + ".txt";
                                File logFile = new File(destDir.getAbsolutePath() + "/" + fileName);
                                logFile.createNewFile();
                                RandomAccessFile out = new RandomAccessFile(logFile, "rw");
                                // Writing starts at offset 0 whether or not createNewFile made a
                                // new file.
                                out.seek(0L);
                                Process process = Runtime.getRuntime().exec("logcat -d |grep com.obbebex.");
                                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    out.write(line.getBytes());
                                    out.write("\n".getBytes());
                                }
                                process.destroy();
                                // Clearing the log buffer after the dump means the next export
                                // holds only lines logged since this one.
                                Runtime.getRuntime().exec("logcat -c");
                                out.close();
                                reader.close();
                                // Shows the folder relative to external storage with a trailing
                                // slash. For example, a root of /storage/emulated/0 and a folder
                                // of /storage/emulated/0/Download give /Download/.
                                returnStr = destDir.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "") + "/";
                                Message result = new Message();
                                result.what = 1;
                                result.obj = returnStr + " \n";
                                // returnStr is reset after each export so the next export starts
                                // empty.
                                returnStr = "";
                                saveLogHandler.sendMessage(result);
                            } catch (Exception e) {
                                e.printStackTrace();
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

    Handler PresetHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 11 and 21 are the cancel codes of the reset and delete confirmations below. They
            // only close the dialog.
            if(msg.what == 11 || msg.what == 21)
                if (mDlg!=null) {mDlg.cancel();mDlg = null;}

            // 10 is the confirmed reset. It restores the first preset whose Id equals presetSelID,
            // then rebuilds both lists and re-saves every preset.
            if (msg.what == 10) {
                if (mDlg!=null) {mDlg.cancel();mDlg = null;}
                for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                    if (GlobalVars.arrPreset.get(i).Id == presetSelID) {
                        UserPreset preset = GlobalVars.arrPreset.get(i);
                        preset.resetDefault(preset.Id,context);
                        GlobalVars.arrPreset.set(i,preset);

                        Toast.makeText(context,
                                String.format(getString(R.string.str_restored),preset.name),Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                // Presets are split by ProbeType: 0 goes to the convex list and 1 to the linear
                // list. Any other type appears in neither list but is still kept in arrPreset and
                // saved.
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

                ViewGroup.LayoutParams params = list_convex.getLayoutParams();
                // Each list is sized to hold every row at 45dp. For example, 4 presets give 180dp,
                // converted to pixels for the display density.
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45*convexPreset.size(), context.getResources().getDisplayMetrics());
                list_convex.setLayoutParams(params);
                list_convex.requestLayout();
                ViewGroup.LayoutParams paramsl = list_linear.getLayoutParams();
                paramsl.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45*linearPreset.size(), context.getResources().getDisplayMetrics());
                list_linear.setLayoutParams(paramsl);
                list_linear.requestLayout();
                // Each preset is stored as a Gson JSON string inside a JSONArray, so the saved
                // value is an array of strings, not of objects. A reader must parse each element a
                // second time.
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
            // 20 is the confirmed delete. Only the first preset with a matching Id is removed, and
            // the name is read for the toast before removal.
            if (msg.what == 20) {
                if (mDlg!=null) {mDlg.cancel();mDlg = null;}
                for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                    if (GlobalVars.arrPreset.get(i).Id == presetSelID) {
                        Toast.makeText(context,
                                String.format(getString(R.string.str_deleted),GlobalVars.arrPreset.get(i).name),Toast.LENGTH_SHORT).show();
                        GlobalVars.arrPreset.remove(i);
                        break;
                    }
                }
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

            // A preset row posts 1201 with the preset Id in arg1, and arg2 set to 0 for reset or 1
            // for delete. presetSelID keeps that Id so the confirmation reply (10 or 20) knows
            // which preset to act on.
            if(msg.what ==1201){
                if(msg.arg2 == 0){//reset
                    int id = msg.arg1;
                    presetSelID = id;
                    for (int i=0;i<GlobalVars.arrPreset.size();i++) {
                        if(GlobalVars.arrPreset.get(i).Id == id) {
                            UserPreset preset = GlobalVars.arrPreset.get(i);
                            if (mDlg!=null) {mDlg.cancel();mDlg = null;}
                            mDlg = new Dialog(context);
                            showEventDialog("User Preset",
                                    String.format(getString(R.string.str_preset_reset),preset.name),
                                    getString(R.string.str_reset), getString(R.string.btn_cancel), 10, 11, PresetHandler, mDlg);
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

    @SuppressLint("HandlerLeak")
    Handler trustapHandler =new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1100:
                    Log.i("TimeCheck", "Patient Sel Item:" + msg.arg1);

                    int selitem = msg.arg1;
                    boolean found = false;

                    // Toggles membership: tapping the same position twice removes it again.
                    // apselChecks holds adapter positions, not SSIDs.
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

                    // Positions are resolved to SSIDs here, while the adapter still matches them.
                    // The list is cleared and the adapter rebuilt only afterwards.
                    for(int index =0;index <size1;index++) {
                        String item = (String) trustAPListADT.getItem(apselChecks.get(index));
                        GlobalVars.trustedWifi.remove(item);

                    }
                    try {
                        JSONArray ssidArray= new JSONArray();

                        for (int i = 0; i < GlobalVars.trustedWifi.size(); i++) {
                            JSONObject ssidObject = new JSONObject();
                            // Saved as a JSON array of objects of the form {"ssid": name}.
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
                // 2001 logs out. Both login flags are cleared and isAutoLogout is saved as false
                // before the app restarts.
                case 2001:

                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    SharedPreferences pref1 = getSharedPreferences("DEVICE_SETTING", 0); // 0 - for private mode
                    GlobalVars.isLogin = false;
                    GlobalVars.isAutoLogout = false;
                    SharedPreferences.Editor editor1 = pref1.edit();
                    editor1.putBoolean("isAutoLogout", GlobalVars.isAutoLogout);
                    editor1.commit();

                    // The native layer may not exist yet, so the logout entry is written only when
                    // it does.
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
                    // The list dialog opens only when at least one configured network exists.
                    if (GlobalVars.wifiList != null && GlobalVars.wifiList.size() > 0) {
                        int sel = 0;
                        for (int i = 0; i < GlobalVars.wifiList.size(); i++) {
                            WifiConfiguration wifi = GlobalVars.wifiList.get(i);
                            Log.e("ScanResult", "SSID:" + wifi.SSID);
                            Log.e("ScanResult", "BSSID:" + wifi.BSSID);
                            // Preselects the row whose SSID matches the one saved for the current
                            // mode (0 internet, 1 device). The last match wins, and row 0 is used
                            // when nothing matches.
                            if ((wifi_mode == 0 && GlobalVars.internet_ssid.equals(wifi.SSID) || (wifi_mode == 1 && GlobalVars.device_ssid
                                    .equals(wifi.SSID))))
                                sel = i;
                        }
                        mWifiListADT = new WifiListADT(context,
                                R.layout.wifi_row, GlobalVars.wifiList, wifiHandler,wifi_mode);
                        mWifiListADT.setSelect(sel);
                        showWIFIListDialog("", "Cancel", 2, 3, wifiHandler, mDlg, mWifiListADT);
                    }

                    break;
                case 2:
                    // arg1 indexes GlobalVars.wifiList as it stood when the dialog was built.
                    int sel = msg.arg1;
                    if (wifi_mode == 0) {
                        GlobalVars.internet_ssid = GlobalVars.wifiList.get(sel).SSID;
                        GlobalVars.internet_bssid = GlobalVars.wifiList.get(sel).BSSID;
                    } else {
                        GlobalVars.device_ssid = GlobalVars.wifiList.get(sel).SSID;
                        GlobalVars.device_bssid = GlobalVars.wifiList.get(sel).BSSID;
                    }
                    SharedPreferences pref = getSharedPreferences("WIFI_SETTING", 0); // 0 - for private mode
                    SharedPreferences.Editor editor = pref.edit();
                    // Both the internet and the device entries are written on every change, so one
                    // commit always holds a matching pair. The password and auto-Wi-Fi values are
                    // saved as they already are.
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
                    // App settings are saved whether the server test passed or failed (codes 50 to
                    // 53).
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

                    // deltarget keeps the row index from the long-press until the 1101
                    // confirmation arrives. It returns to -1 after a removal.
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
                        // Only the index equal to deltarget is removed. A stale -1 or an index
                        // past the end removes nothing.
                        for (int i = 0; i < GlobalVars.wifiList.size(); i++) {
                            if (i == deltarget){
                                WifiConfiguration config = GlobalVars.wifiList.get(i);
                                boolean res = GlobalVars.mainWifi.removeNetwork(config.networkId);
                                // The removal is saved and the list re-read, so the reopened
                                // dialog's indices match the current configured networks.
                                GlobalVars.mainWifi.saveConfiguration();
                                Log.e("TimeCheck", "WIFI Delete:"+res);
                                GlobalVars.wifiList = GlobalVars.mainWifi.getConfiguredNetworks();
                                deltarget=-1;
                                break;
                            }
                        }
                    }
                    // Reopens the network list through case 1, whether or not anything was
                    // removed.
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

    String returnStr = "";
    long writeSize = 0;
}
