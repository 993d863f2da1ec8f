package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientInfoActivity extends BaseActivity {
    PatientInfoV6 mCurrPInfo;
    StudyInfoV6 mCurrStudy;
    int mDay;
    int mMonth;
    int mYear;
    int lastStudy = 0;
    boolean isApIgnored = false;
    /**
     * One inner list per study index, holding the checked snapshot indices of that study.
     */
    ArrayList<ArrayList<Integer>> snapChecks = new ArrayList<>();
    Dialog pDlg;
    boolean isStudyEmail = false;
    boolean isStudyExport = false;
    boolean isStudyPACS = false;
    /**
     * Stays -1 until a study action picks one.
     */
    int selectedStudyIdx = -1;
    @SuppressLint("HandlerLeak")
    Handler studyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // open a snapshot, or toggle its selection in snapshot mode
                case 1500: {
                    lastStudy = msg.arg1;
                    // arg1 is the study index and arg2 the snapshot index within that study.
                    mCurrStudy = (StudyInfoV6) mCurrPInfo.getStudys().get(msg.arg1);
                    SnapshotInfoV6 currSnap = (SnapshotInfoV6) mCurrStudy.getSnapshots().get(msg.arg2);
                    if (isSnapMode) {
                        boolean isExist = false;
                        int snapIdx = msg.arg2;
                        // Toggle: remove the index if it is already checked, otherwise add it.
                        // remove(i) takes an int, so it removes by position, not by value, and the
                        // == unboxes the stored Integer. These toggles never add a duplicate, so
                        // at most one match exists.
                        for (int i = 0; i < snapChecks.get(lastStudy).size(); i++) {
                            if (snapIdx == snapChecks.get(lastStudy).get(i)) {
                                snapChecks.get(lastStudy).remove(i);
                                isExist = true;
                            }
                        }
                        if (!isExist)
                            snapChecks.get(lastStudy).add(snapIdx);
                        RefreshStudy(true);
                    } else {
                        // Snapshot type 2 opens SnapshotActivity. Every other type opens
                        // RecordPlayerActivity.
                        if (currSnap.getSnapType() == 2) {
                            Intent snapPlayer = new Intent(PatientInfoActivity.this, SnapshotActivity.class);
                            snapPlayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The opened screen reads the patient and study through GlobalVars, so
                            // these are set before startActivity.
                            GlobalVars.patientInfo = mCurrPInfo;
                            GlobalVars.patientInfob = mCurrPInfo;
                            GlobalVars.studyInfo = mCurrStudy;
                            GlobalVars.isAssigned = true;
                            GlobalVars.pausetime = System.currentTimeMillis();
                            GlobalVars.pausetime = System.currentTimeMillis();
                            snapPlayer.putExtra("PatientID", "" + mCurrStudy.PatientID);
                            snapPlayer.putExtra("path", currSnap.getPath().toString());
                            snapPlayer.putExtra("name", currSnap.SnapshotName.toString());
                            startActivity(snapPlayer);
                        } else {
                            Intent videoPlayer = new Intent(PatientInfoActivity.this, RecordPlayerActivity.class);
                            videoPlayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            GlobalVars.patientInfo = mCurrPInfo;
                            GlobalVars.patientInfob = mCurrPInfo;
                            GlobalVars.studyInfo = mCurrStudy;
                            GlobalVars.isAssigned = true;
                            GlobalVars.pausetime = System.currentTimeMillis();
                            videoPlayer.putExtra("PatientID", "" + mCurrStudy.PatientID);
                            videoPlayer.putExtra("path", currSnap.getPath().toString());
                            videoPlayer.putExtra("name", currSnap.SnapshotName.toString());
                            startActivity(videoPlayer);
                        }
                    }

                }
                break;
                // open the scan screen for a study
                case 1200: {
                    lastStudy = msg.arg1;
                    mCurrStudy = (StudyInfoV6) mCurrPInfo.getStudys().get(msg.arg1);
                    ProcScan();
                }
                break;
                // toggle a snapshot check inside a study
                case 1300: {
                    // The argument order is the reverse of 1500: arg1 is the snapshot index and
                    // arg2 the study index.
                    Log.i("TimeCheck", "Snapshot Sel Item:" + msg.arg1 + " StudyIdx:" + msg.arg2);
                    boolean isExist = false;
                    int checkperid = msg.arg1;
                    int studid = msg.arg2;

                    // snapChecks must already hold an inner list for studid, or get throws.
                    for (int i = 0; i < snapChecks.get(studid).size(); i++) {
                        if (checkperid == snapChecks.get(studid).get(i)) {
                            snapChecks.get(studid).remove(i);
                            isExist = true;
                        }
                    }
                    if (!isExist)
                        snapChecks.get(studid).add(msg.arg1);
                }
                break;
                // ask before deleting a study
                case 1230: {
                    pDlg = new Dialog(ctx);
                    showEventDialog(getString(R.string.DLG_TITLE_CAUTION),getString(R.string.DLG_MSG_STUDY_DELETE),
                            getString(R.string.btn_delete), getString(R.string.btn_cancel), 1231, 1232, studyHandler, pDlg);
                    // 1231 reads this when the user confirms, so it must be set before either
                    // button is tapped. The dialog buttons post 1231 (delete) and 1232 (cancel).
                    selectedStudyIdx = msg.arg1;
                }
                break;
                case 1231: {
                    if (pDlg != null) pDlg.dismiss();
                    StudyDelete(selectedStudyIdx);
                }
                break;
                case 1232: {
                    if (pDlg != null) pDlg.dismiss();
                }
                break;
                // send a study to PACS, checking the Wi-Fi network first
                case 1220: {
                    isStudyPACS = true;
                    selectedStudyIdx = msg.arg1;
                    // With automatic Wi-Fi, the network checks are skipped and the study is sent
                    // at once.
                    if(GlobalVars.useAutoWifi){
                        StudyDicomSendProcess(selectedStudyIdx);
                    }
                    else {
                        GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext()
                                .getSystemService(WIFI_SERVICE);
                        WifiInfo wifiinfo = GlobalVars.mainWifi.getConnectionInfo();
                        // An empty SSID or "<unknown ssid>" is treated as no Wi-Fi connection.
                        if(wifiinfo.getSSID().length() == 0 || wifiinfo.getSSID().contains("<unknown ssid>")){
                            // The first pass shows the dialog. OK sets isApIgnored and reposts
                            // 1220, so the second pass skips the dialog and resets the flag, and
                            // the next send asks again. Cancel leaves the flag false and sends
                            // nothing.
                            if(!isApIgnored){
                                if(pDlg!=null){
                                    pDlg.dismiss();
                                    pDlg =null;
                                }
                                pDlg = new Dialog(PatientInfoActivity.this);
                                pDlg = new Dialog(ctx);
                                pDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                pDlg.setContentView(R.layout.dlg_okcancel);
                                pDlg.setCancelable(false);
                                TextView dlg_msg = (TextView) pDlg.findViewById(R.id.d_txt_content);
                                dlg_msg.setText(getString(R.string.str_trustap_notcon));
                                Button dlg_ok = (Button) pDlg.findViewById(R.id.d_btn_ok);
                                dlg_ok.setText(getString(R.string.btn_ok));
                                dlg_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        isApIgnored = true;
                                                Message msg = new Message();
                                                msg.what = 1220;
                                                msg.arg1 = selectedStudyIdx;
                                                studyHandler.sendMessage(msg);
                                    }
                                });
                                Button dlg_cancel = (Button) pDlg.findViewById(R.id.d_btn_cancel);
                                dlg_cancel.setText(getString(R.string.btn_cancel));
                                dlg_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isApIgnored = false;
                                        pDlg.dismiss();
                                    }
                                });
                                pDlg.show();
                                return;
                            }
                            else {
                                isApIgnored = false;
                            }
                        }
                        GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext()
                                .getSystemService(WIFI_SERVICE);
                        String currSSID = GlobalVars.mainWifi.getConnectionInfo().getSSID();
                        boolean isContain = false;
                        for(int i=0; i<GlobalVars.trustedWifi.size(); i++){
                            // This is an exact, case-sensitive match against the stored strings,
                            // which are in the same form getSSID returns, because the trust button
                            // stores currSSID as is.
                            if(currSSID.equals(GlobalVars.trustedWifi.get(i)))
                                isContain = true;
                        }
                        if(isContain){
                            StudyDicomSendProcess(selectedStudyIdx);
                        }
                        else {
                            if(pDlg!=null){
                                pDlg.dismiss();
                                pDlg =null;
                            }
                            pDlg = new Dialog(PatientInfoActivity.this);
                            pDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            pDlg.setContentView(R.layout.dlg_secu_warn);
                            // This lets touches outside the dialog reach the window behind it
                            // instead of being swallowed.
                            pDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            TextView t_ssid = (TextView) pDlg.findViewById(R.id.txt_ssid);
                            t_ssid.setText(currSSID);
                            Button b_truestapwifi = (Button) pDlg.findViewById(R.id.btn_trust);
                            b_truestapwifi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Only reached when currSSID is not in the list, so this path
                                    // adds no duplicates. If saving below fails, the SSID stays
                                    // trusted in memory only and the send still goes ahead.
                                    GlobalVars.trustedWifi.add(currSSID);
                                    try {
                                        // The whole list is rewritten as a JSON array of {"ssid":
                                        // name} objects under the "TrustSSID" key. commit writes
                                        // synchronously.
                                        JSONArray putArr = new JSONArray();
                                        for (int i = 0; i < GlobalVars.trustedWifi.size(); i++) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("ssid", GlobalVars.trustedWifi.get(i));
                                            putArr.put(jsonObject);
                                        }
                                        SharedPreferences.Editor editor;

                                        editor = getSharedPreferences("TrustSSID", MODE_PRIVATE).edit();
                                        editor.putString("TrustSSID", putArr.toString());
                                        editor.commit();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    pDlg.dismiss();
                                    StudyDicomSendProcess(selectedStudyIdx);
                                }
                            });
                            Button b_once = (Button) pDlg.findViewById(R.id.btn_once);

                            b_once.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pDlg.dismiss();
                                    StudyDicomSendProcess(selectedStudyIdx);
                                }
                            });
                            Button b_dlg_secu_cancel = (Button) pDlg.findViewById(R.id.btn_cancel);
                            b_dlg_secu_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pDlg.dismiss();
                                }
                            });
                            pDlg.show();
                        }
                    }

                }
                break;
                case 1240: {
                    isStudyExport = true;
                    selectedStudyIdx = msg.arg1;
                    ExportProcessStudy(selectedStudyIdx);
                }
                break;
                case 1210: {
                    isStudyEmail = true;
                    selectedStudyIdx = msg.arg1;
                    StudyEmailSendProcess(selectedStudyIdx);
                }
                break;
            }
        }
    };
    int sortMode = 0;

    TextView d_txt_dob, d_txt_age, d_txt_lmp, d_txt_edd;
    boolean isFirst = true;
    boolean isPatientDelete = false;
    boolean isSnapMode = false;
    boolean isModifyMode = false;
    boolean isAddMode = false;
    ArrayList<View> ViewArr = new ArrayList<>();

    Context ctx;
    int datePickMode = 0; // 0 : BirthDay , 1 : LMP, 2 : EDD

    /**
     * Which field is set depends on datePickMode, which must be set before the picker is shown.
     * Picking LMP also fills EDD, and picking EDD also fills LMP.
     */
    private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // DatePicker months are 0-based, so add 1: 2024, 0, 5 becomes "20240105". The
            // substring parses below rely on this fixed 8-digit layout.
            String komon = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
            mYear = year;
            // This is stored 1-based, unlike the picker's monthOfYear, so subtract 1 before
            // passing it back to a DatePickerDialog.
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            if (datePickMode == 0) {
                d_txt_dob.setText(komon);
                // Year, month and day all come from the same currentTime, so they cannot straddle
                // midnight.
                Date currentTime = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
                int pYear = Integer.parseInt(formatter.format(currentTime));
                int pi_year = Integer.parseInt(komon.substring(0, 4));
                int pi_month = Integer.parseInt(komon.substring(4, 6));
                int pi_day = Integer.parseInt(komon.substring(6, 8));

                formatter = new SimpleDateFormat("MM");
                int pi_month2 = Integer.parseInt(formatter.format(currentTime));

                formatter = new SimpleDateFormat("dd");
                int pi_day2 = Integer.parseInt(formatter.format(currentTime));

                int tAge = pYear - pi_year;
                // Subtract a year when the birthday has not yet come this year, comparing as MMDD
                // numbers. Born 19900615 with today 20240310 gives 2024-1990=34, and 615 > 310
                // makes it 33. A birthday on today's date keeps the full difference.
                if(pi_month * 100 + pi_day > pi_month2 * 100 + pi_day2)
                    --tAge;
                d_txt_age.setText("" + tAge);

            } else if (datePickMode == 1) {
                d_txt_lmp.setText(komon);
                SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyyMMdd");
                Date dateTime = null;
                try {
                    dateTime = dateFormat.parse(komon);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateTime);
                    // EDD is LMP plus 7 days, then plus 9 months, with days first. For example,
                    // 20240101 becomes 20240108, then 20241008. Month addition clamps to the
                    // month's last day.
                    cal.add(cal.DATE, 7);
                    cal.add(cal.MONTH, 9);
                    d_txt_edd.setText("" + dateFormat.format(cal.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (datePickMode == 2) {

                d_txt_edd.setText(komon);
                SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyyMMdd");
                Date dateTime = null;
                try {
                    dateTime = dateFormat.parse(komon);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateTime);
                    // This reverses the LMP rule, undoing days first and then months. Month
                    // clamping means a round trip can drift: LMP 20240531 gives EDD 20250307,
                    // which maps back to 20240528.
                    cal.add(cal.DATE, -7);
                    cal.add(cal.MONTH, -9);
                    d_txt_lmp.setText("" + dateFormat.format(cal.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    ArrayList<DcmFileInfo> sendDcmList = new ArrayList<>();

    boolean isDicom = false;


}
