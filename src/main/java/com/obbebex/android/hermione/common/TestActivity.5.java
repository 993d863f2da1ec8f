package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.Flags;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.ControlSocket;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener {

    public static Context ctx;
    static Date currentTime;
    ListView list_preset;
    SideRuler mSideRuler;
    RelativeLayout ly_btn_multifocus;
    Dialog InitDlg;
    Button btn_multifocus;
    ImageButton btn_live;
    Button btn_live2;
    SpinPresetListADT mPresetAdapter;
    long currtime;
    ActivityPlayTestBinding binding;
    ArrayList<String> sendlist;
    private TestScanView mScanImageView;
    boolean isLive = true;
    boolean isServerReady = false;

    boolean isQSetting = false;
    Dialog mDlg;
    boolean isClient = false;
    boolean isStartfromPatient = false;
    boolean isRecordFirst = true;
    String mStudyInstanceUID = "";
    String mPackageNameToCall = "";
    String mActivityNameToCall = "";
    String mQuestionCode = "";

    TextView txt_status;

    boolean isReconnect = false;
    int RUNMODE = 0;
    int max_capture = 0;
    Intent fromit = null;
    List<SnapshotInfoV6> snapshots;

    LinearLayout ly_clear, ly_tgc, ly_drange, ly_mesure, ly_morepan;
    LinearLayout ly_qsetting;
    ImageButton btn_qsetting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int w = 0;
        Log.e("AppFlow", "MainAct OnCreate");
        GlobalVars.am.addActivity(this, true);
        GlobalVars.MainAlive = true;
        ctx = this;

        //insert app log
        AppLog log = new AppLog();
        log.timestamp = System.currentTimeMillis();
        log.log = ((Context) ctx).getString(R.string.str_log_start_exam);
        GlobalVars.jni.UpsertAppLog(log);

        // A new DopplerParam on each create resets the Doppler state.
        GlobalVars.dopplerParam = new DopplerParam();
        Intent intent = getIntent();
        if (intent != null) {
            RUNMODE = intent.getIntExtra("RUNMODE", 0);
            if (RUNMODE == 1) {
                fromit = intent;
                sendlist = new ArrayList<String>();
                String patientID = intent.getStringExtra("PatientID");
                String patientName = intent.getStringExtra("PatientName");
                String patietnSex = intent.getStringExtra("PatientSex");
                String patientBirth = intent.getStringExtra("PatientBirthDate");
                // Each absent extra becomes an empty string, not null.
                if (intent.hasExtra("StudyInstanceUID"))
                    mStudyInstanceUID = intent.getStringExtra("StudyInstanceUID");
                else
                    mStudyInstanceUID = "";
                if (intent.hasExtra("PackageName"))
                    mPackageNameToCall = intent.getStringExtra("PackageName");
                else
                    mPackageNameToCall = "";
                if (intent.hasExtra("ActivityName"))
                    mActivityNameToCall = intent.getStringExtra("ActivityName");
                else
                    mActivityNameToCall = "";
                if (intent.hasExtra("QuestionCode"))
                    mQuestionCode = intent.getStringExtra("QuestionCode");
                else
                    mQuestionCode = "";
                max_capture = intent.getIntExtra("max_count", 0);
                // A missing sex is treated as male. M, F and O map to full words, and any other
                // value becomes an empty string.
                if (patietnSex == null) patietnSex = "Male";
                if (patietnSex.equals("M"))
                    patietnSex = "Male";
                else if (patietnSex.equals("F"))
                    patietnSex = "Female";
                else if (patietnSex.equals("O"))
                    patietnSex = "Other";
                else
                    patietnSex = "";
                // A missing birth date is stored as an empty string.
                if (patientBirth == null) patientBirth = "";
                PatientInfoV6 mPatientInfo = new PatientInfoV6();
                mPatientInfo.setPatientID(patientID);
                mPatientInfo.setPatientName(patientName);
                mPatientInfo.setGender(patietnSex);
                mPatientInfo.BirthDate = patientBirth;
                List<PatientInfoV6> patients = GlobalVars.jni.getAllPatients();
                boolean existPatient = false;
                // Matching is by patient ID only. An existing stored record is used as is, and the
                // name, sex and birth date from the intent are ignored.
                for (int i = 0; i < patients.size(); i++) {
                    if (mPatientInfo.getPatientID().equals(patients.get(i).getPatientID())) {
                        GlobalVars.patientInfo = patients.get(i);
                        GlobalVars.patientInfob = GlobalVars.patientInfo;
                        existPatient = true;
                        break;
                    }
                }
                // A patient not found by ID is inserted and becomes the current patient.
                if (!existPatient) {
                    GlobalVars.jni.UpsertPatientInfo(0, mPatientInfo);
                    GlobalVars.patientInfo = mPatientInfo;
                    GlobalVars.patientInfob = GlobalVars.patientInfo;
                }
                // Marks the patient as assigned only on the RUNMODE 1 path. isStartfromPatient is
                // read in every mode.
                GlobalVars.isAssigned = true;
            }
            isStartfromPatient = intent.getBooleanExtra("isStartfromPatient", false);
        }

        currtime = System.currentTimeMillis();
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        GlobalVars.density = GlobalVars.metrics.density;
        GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;
        int screenLayout = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        // Both branches request sensor landscape and differ only in devType, 0 or 1.
        if ((screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) ||
                (GlobalVars.densityDPI > 320 && screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 0;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            GlobalVars.devType = 1;
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_play_test);
        GlobalVars.isFilter1 = false;

        GlobalVars.isFave = true;
        GlobalVars.isAmode = false;

        GlobalVars.isAntiAliasing = false;
        GlobalVars.isFilterBitmap = false;
        GlobalVars.isDithering = false;

        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);

        // Both branches pass the shorter screen side to getDefaultScale, e.g. 1080 on a 1920×1080
        // display.
        if (GlobalVars.devType == 2) {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                w = GlobalVars.metrics.heightPixels;
                GlobalVars.getDefaultScale(w);
            } else {
                w = GlobalVars.metrics.widthPixels;
                GlobalVars.getDefaultScale(w);
            }
        } else {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                w = GlobalVars.metrics.heightPixels;
                GlobalVars.getDefaultScale(w);
            } else {
                w = GlobalVars.metrics.widthPixels;
                GlobalVars.getDefaultScale(w);
            }
        }

        isServerReady = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadSettings();
        // Metrics are read again after loadSettings.
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        txt_status = (TextView) findViewById(R.id.txt_siplogin);
        goInit();
        // Wait until the probe type is known, then notify the scan handler
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                // Polls every 50 ms with no timeout, so this thread ends only when another thread
                // moves probetype off -1. An interrupt is logged and the loop keeps waiting.
                while (GlobalVars.probetype == -1) {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Sent once, and only after the probe type is known.
                scanHanlder.sendEmptyMessage(12345);
            }
        };
        th.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes any open panel. Otherwise RUNMODE 1 calls CallmTeresa, and other modes
        // ask before leaving.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (GlobalVars.devType == 2) {
                // devType 2 checks a different panel set that includes quick settings. The other
                // devices check the more panel instead.
                if (ly_mesure.isShown() || ly_clear.isShown() || ly_tgc.isShown() || ly_drange.isShown() || ly_qsetting.isShown()) {
                    ClearPopup();
                } else {
                    if (RUNMODE == 1) {
                        CallmTeresa();
                    } else
                        showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), this, true, isStartfromPatient);
                }
            } else {
                if (ly_mesure.isShown() || ly_clear.isShown() || ly_morepan.isShown()) {
                    ClearPopup();
                } else {
                    if (RUNMODE == 1) {
                        CallmTeresa();
                    } else
                        showFinishDialog(getString(R.string.DLG_TITLE_LEAVE), getString(R.string.DLG_MSG_LEAVE), this, true, isStartfromPatient);
                }

            }
            // Returning false here keeps the base class from handling the back key.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    void ClearPopup() {
        // Only devType 2 has the quick-setting panel and button to reset.
        if (GlobalVars.devType == 2) {
            isQSetting = false;
            ly_qsetting.setVisibility(View.GONE);
            btn_qsetting.setBackgroundResource(R.drawable.btn_default_off);
        }
        HideLayout();
    }

    private void goInit() {
        // The state is reset to -1 before the client check, so client mode gets the reset too.
        Flags.setCurrentState(-1);
        // In client mode no control socket is created or reused.
        if (GlobalVars.isClient) return;


        if (InitDlg != null) {
            InitDlg.dismiss();
            InitDlg = null;
        }
        // Socket setup runs off the UI thread. Any exception is only logged, and the activity is
        // then left without a new socket.
        Thread th = new Thread() {
            public void run() {
                super.run();
                try {
                    if (GlobalVars.controlSocket != null) {
                        if (GlobalVars.controlSocket.isConnected()) {
                            Log.e("TimeCheck", "Control Not Null, Connected:" + GlobalVars.controlSocket.isConnected());
                            // The already connected socket is rebound to this activity's listeners
                            // and handlers, so its packets reach this instance. The keep-alive is
                            // then sent on that socket.
                            GlobalVars.controlSocket.setHandler(TestActivity.this, TestActivity.this, controlHander, scanHanlder, ctx);
                            Packet p = new Packet();
                            p.WriteKeepAlive();
                            GlobalVars.controlSocket.SendData(p.toByte());
                        } else {
                            Log.e("TimeCheck", "Control Not Null, Not Connected");
                            // A socket that exists but is not connected is marked closed before it
                            // is replaced by a freshly started one.
                            GlobalVars.controlSocket.setClose(true);
                            GlobalVars.controlSocket = null;
                            GlobalVars.controlSocket = new ControlSocket(mSettings, TestActivity.this, TestActivity.this, controlHander, scanHanlder, ctx);
                            GlobalVars.controlSocket.start();
                        }
                    } else {
                        Log.e("TimeCheck", "Control Null");
                        GlobalVars.controlSocket = new ControlSocket(mSettings, TestActivity.this, TestActivity.this, controlHander, scanHanlder, ctx);
                        GlobalVars.controlSocket.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }

    public void goLive() {
        goLive(false);
    }

    private void goLive(final boolean no_doppler) {
        if (!GlobalVars.isClient) {
            Packet p = new Packet();
            // The probe-type request is sent, but the switch below uses the probetype value
            // already held. Any reply is not awaited.
            p.ReadProbeType();
            if(GlobalVars.controlSocket != null) GlobalVars.controlSocket.SendData(p.toByte());
            switch (GlobalVars.probetype) {
                // Focal and depth are clamped per probe type. Type 0 raises them to at least 2 and
                // 4. Types 1 and 2 cap them, e.g. type 1 with depth 12 becomes 10. Other types are
                // left as they are.
                case 0:
                    if (GlobalVars.fl < 2) GlobalVars.fl = 2;
                    if (GlobalVars.depth < 4) GlobalVars.depth = 4;
                    break;
                case 1:
                    if (GlobalVars.fl > 8) GlobalVars.fl = 8;
                    if (GlobalVars.depth > 10) GlobalVars.depth = 10;
                    break;
                case 2:
                    if (GlobalVars.fl > 12) GlobalVars.fl = 12;
                    if (GlobalVars.depth > 14) GlobalVars.depth = 14;
                    break;
            }
            // The ruler takes the clamped values even when the go-live below is rejected.
            mSideRuler.setFL(GlobalVars.fl);
            mSideRuler.setDp((int) GlobalVars.depth);

            // Refused while already live or before the device is ready. The return comes after the
            // clamping above.
            if (GlobalVars.isLive || !GlobalVars.isReady) {
                Log.e("InitTest", "*******************GoLive FAILED.*******" + GlobalVars.isLive + "***" + GlobalVars.isReady);
                return;
            }

            // Set before the command thread starts, so a second call returns early at the check
            // above.
            GlobalVars.isLive = true;
            // Any earlier progress dialog is dismissed first, so only one is shown.
            if (InitDlg != null) {
                InitDlg.dismiss();
                InitDlg = null;
            }
            InitDlg = new Dialog(ctx);
            Log.e("TimeCheck", "GoLive   lines:" + GlobalVars.lines + " samples:" + GlobalVars.samples);
            showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_SCANINIT), InitDlg, true);
            btn_live.setEnabled(true);
            btn_live2.setEnabled(true);

            if (isReconnect) {
                // Cleared first so a reconnect reloads the preset only once.
                isReconnect = false;

                DisableFunc(true);
                // Falls back to the probe type's default preset when the last preset id is not
                // found.
                if (!GlobalVars.findLastPresetID(GlobalVars.lastPreset))
                    GlobalVars.lastPreset = GlobalVars.getDefaultPresetId(GlobalVars.probetype);
                GlobalVars.lastPresetName = GlobalVars.getPresetObjByID(GlobalVars.lastPreset).getPresetName();
                if (GlobalVars.getPresetObjByID(GlobalVars.lastPreset).ProbeType != GlobalVars.probetype) {
                    GlobalVars.getDefaultPresetId(GlobalVars.probetype);
                }
                Log.e("FocalChange", "FL befLoadPreset:" + GlobalVars.fl);
                mPresetAdapter.setSelectionByID(GlobalVars.getPresetObjByID(GlobalVars.lastPreset).Id);
                list_preset.smoothScrollToPosition(GlobalVars.getPresetIdxByID(GlobalVars.lastPreset));
                GlobalVars.getPresetObjByID(GlobalVars.lastPreset).LoadData();
                GlobalVars.lastPresetName = GlobalVars.getPresetObjByID(GlobalVars.lastPreset).getPresetName();
                ChangeUIbyPreset();

                if (btn_multifocus != null) {
                    if (GlobalVars.isMultiFocusAvailable) {
                        ly_btn_multifocus.setVisibility(View.VISIBLE);
                        if (GlobalVars.isLive) {
                            btn_multifocus.setEnabled(true);
                            btn_multifocus.setAlpha(1.0f);
                        } else {
                            btn_multifocus.setEnabled(false);
                            btn_multifocus.setAlpha(0.4f);
                        }
                    } else {
                        // The multifocus row stays visible either way. When multifocus is
                        // unavailable the button is only disabled and dimmed.
                        ly_btn_multifocus.setVisibility(View.VISIBLE);
                        btn_multifocus.setEnabled(false);
                        btn_multifocus.setAlpha(0.4f);
                    }
                }
            }
            // The commands are sent in a fixed order with 100–200 ms pauses between them: message
            // 20, live scan, frequency, focal, Doppler, PW, M-mode.
            Thread th = new Thread() {
                public void run() {
                    super.run();
                    try {
                        controlHander.sendEmptyMessage(20);
                        sleep(100);
                        GlobalVars.controlSocket.sendLiveScanCommand();
                        sleep(100);
                        Packet freqPacket = new Packet();
                        // Frequency is sent only for probe types other than 0. freqIdx 1 maps to
                        // 0x01 and 3 to 0x03. Any other value, including 2, maps to 0x02.
                        if(GlobalVars.probetype != 0) {
                            byte value = 0x02;
                            switch (GlobalVars.freqIdx) {
                                case 1:
                                    value = 0x01;
                                    break;
                                case 3:
                                    value = 0x03;
                                    break;
                            }
                            freqPacket.WriteFrequency(value);
                            GlobalVars.controlSocket.SendData(freqPacket.toByte());
                            sleep(200);
                        }
                        // The focal message goes through GlobalVars.controlHander, not this
                        // activity's handler, and uses the ruler's mFli.
                        Message m1 = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 0);
                        GlobalVars.controlHander.sendMessage(m1);

                        Log.e("FocalChange", "GOLIVE  isMultiFocusEnable:" + GlobalVars.isMultiFocusEnable);
                        // Skipped for devType 2 or when no_doppler is true. The Doppler parameters
                        // are always sent before the control byte: 0x01 turns Doppler on, 0x00
                        // turns it off.
                        if (GlobalVars.devType != 2 && GlobalVars.isDopplerAvailable && !no_doppler) {
                            if (GlobalVars.dopplerParam.isDoppler) {
                                Log.e("FocalChange", "GOLIV isDoppler:" + GlobalVars.dopplerParam.isDoppler);
                                sleep(100);
                                Packet p = new Packet();
                                p.WriteDopplerParam();
                                GlobalVars.controlSocket.SendData(p.toByte());
                                sleep(100);
                                Packet pdd = new Packet();
                                pdd.WriteDopplerControl((byte) 0x01);
                                GlobalVars.controlSocket.SendData(pdd.toByte());
                            } else {
                                Log.e("FocalChange", "GOLIV isDoppler:" + GlobalVars.dopplerParam.isDoppler);
                                sleep(100);
                                Packet p = new Packet();
                                p.WriteDopplerParam();
                                GlobalVars.controlSocket.SendData(p.toByte());
                                sleep(100);
                                Packet pdd = new Packet();
                                pdd.WriteDopplerControl((byte) 0x00);
                                GlobalVars.controlSocket.SendData(pdd.toByte());
                            }
                        }
                        if (GlobalVars.isPWmode) {
                            Packet p = new Packet();
                            // pw_on is set in the shared pwParam before the packet is written.
                            // goFreeze sets it back to 0.
                            GlobalVars.pwParam.pw_on = 1;
                            p.WritePWDopplerParam(GlobalVars.pwParam);
                            GlobalVars.controlSocket.SendData(p.toByte());
                        }
                        if (GlobalVars.isMmode) {
                            Packet p = new Packet();
                            GlobalVars.pwParam.m_mode_on = 1;
                            p.WriteMmodeParam(GlobalVars.pwParam);
                            GlobalVars.controlSocket.SendData(p.toByte());
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            };
            th.start();
        }
    }

    private void goFreeze() {
        // Frozen only when not in client mode and currently live. PW and M-mode are switched off
        // before the freeze command.
        if (!GlobalVars.isClient && GlobalVars.isLive) {
            try {
                if (GlobalVars.isPWmode) {
                    Packet p = new Packet();
                    GlobalVars.pwParam.pw_on = 0;
                    p.WritePWDopplerParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(p.toByte());
                }
                if (GlobalVars.isMmode) {
                    Packet p = new Packet();
                    GlobalVars.pwParam.m_mode_on = 0;
                    p.WriteMmodeParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(p.toByte());
                }
                GlobalVars.controlSocket.sendFreezeScanCommand();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void exceptionWhileProcessingThePacket(Exception e) {
        e.printStackTrace();
        // A packet-processing failure also hides the wait wheel. A send failure below is only
        // logged.
        hideWaitWheel();
    }

    @Override
    public void exceptionWhileSendingCommand(Exception exception) {
        exception.printStackTrace();

    }

    public void getAbsCoord(int resId){
        View view = findViewById(resId);
        if(view == null){
            // Throws for any id with no view in the current layout.
            throw new IllegalArgumentException("this is not a view");
        }
        Rect location = new Rect();
        view.getGlobalVisibleRect(location);
    }


    public void recordInit_18() {
        isRecordFirst = true;
        long server_externalStorageUsed = 0;
        currentTime = new Date();
        // With no assigned patient, recording stops here with a toast. isRecordFirst and
        // currentTime have already been reset.
        if (GlobalVars.patientInfo == null) {
            Toast.makeText(this, getString(R.string.TOAST_NOT_ASSIGN), Toast.LENGTH_SHORT).show();
            return;
        } else {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free bytes are free blocks times block size. Dividing by 1024 × 1024 gives MB for
            // the log.
            long bytesAvailable = stat.getFreeBlocksLong() * stat.getBlockSizeLong();
            server_externalStorageUsed = bytesAvailable / (1024L * 1024L);
            Log.e("TimeCheck", "FreeSize : " + server_externalStorageUsed + " mb");
            // Require at least twice the record size in free space
            if (bytesAvailable < GlobalVars.recordSize * 1024L * 1024L * 2L) {
                if (mDlg != null) {
                    mDlg.dismiss();
                    mDlg = null;
                }
                mDlg = new Dialog(ctx);
                showSimpleMessage(getString(R.string.DLG_TITLE_PROBLEM), getString(R.string.DLG_MSG_NOT_FREESPACE), mDlg);
                // When space is short the recording flag is cleared and both record buttons get
                // their idle images.
                GlobalVars.isRecording = false;
                binding.lyLeftpan.lyButtons.btnRecord.setImageResource(R.drawable.btn_record);
                binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_on);
                return;
            }

            // Reached only with a patient assigned and enough free space.
            SnapshotUtils.RecordInit(ctx, mScanImageView);
        }
    }

    void ListDialog() {
        Thread th = new Thread() {
            @Override
            public void run() {
                // snapshots is replaced on this worker thread before it is filled.
                snapshots = new ArrayList<SnapshotInfoV6>();
                ArrayList<StudyInfoV6> studys = GlobalVars.jni.getAllStudyInfo(1, GlobalVars.patientInfo.PatientID);
                // A null or empty study list leaves snapshots empty. Message 13 is still sent.
                if (studys != null && studys.size() > 0) {
                    Log.e("TimeCheck", "studies:" + studys.size());
                    for (int i = 0; i < studys.size(); i++) {
                        StudyInfoV6 mCurrStudy = studys.get(i);
                        Log.e("TimeCheck", "mCurrStudy:" + mCurrStudy.StudyInstanceUID);
                        // Snapshots of all studies are appended in study order into one list.
                        ArrayList<SnapshotInfoV6> studySnapshots = GlobalVars.jni.getSnapshots(1, mCurrStudy.StudyInstanceUID);// Get all the snapshots using the study instance UID
                        if (studySnapshots != null && studySnapshots.size() > 0) {
                            int i_size = studySnapshots.size();
                            Log.e("TimeCheck", "studySnapshots:" + studySnapshots.size());
                            for (int j = 0; j < i_size; j++)
                                snapshots.add(studySnapshots.get(j));
                        }
                    }
                }
                String elemets[];
                int size = snapshots.size();
                Log.i("TimeCheck", " size:" + size);
                elemets = new String[size];
                Locale local = ctx.getResources().getConfiguration().locale;
                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", local);
                for (int i = 0; i < size; i++) {
                    elemets[i] = snapshots.get(i).SnapshotName;
                }
                // The result is handed back through scanHanlder rather than touching views from
                // this thread.
                scanHanlder.sendEmptyMessage(13);
            }
        };
        th.start();
    }
}
