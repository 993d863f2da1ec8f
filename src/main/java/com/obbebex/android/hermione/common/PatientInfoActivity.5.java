package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.jnimodule.ImageDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the patient list and the selected patient's studies. The list can be sorted by name or by
 * date, and it can be filtered, edited for deletion, or used for snapshot selection. Upload goes
 * through a Wi-Fi trust check first.
 */
public class PatientInfoActivity extends BaseActivity {
    ImageButton btn_profile, btn_scan, btn_back, btn_search;
    PatientListADT patientListADT;
    StudyListADT studyadt;
    boolean isApIgnored = false;
    boolean isFirst = true;
    boolean isSnapMode = false;
    boolean isAddMode = false;
    StudyInfoV6 mCurrStudy;
    PatientInfoV6 mCurrPInfo;

    List<StudyInfoV6> studys;

    TextView txt_pname, txt_sex, txt_age, txt_pid, txt_nostudy, txt_nopatient, txt_edd, txt_lmp,
            txt_editmode;
    Button btn_patient_add, btn_datesort, btn_namesort, btn_pedit;
    Button btn_share, btn_upload, btn_snap_export, btn_snap_del;
    ImageView img_profile;
    EditText edt_search;
    ListView list_patient, list_study;

    LinearLayout ly_patient_content, ly_edd, ly_snapmode;
    Context ctx;
    InputMethodManager mgr;
    View.OnKeyListener enter_intercepter;

    Dialog pDlg;

    int listWidth = 0;
    int sortMode = 0; //0=NameSort, 1=DateSort
    boolean isPatientDelete = false;
    ArrayList<Integer> selChecks = new ArrayList<>();
    ArrayList<ArrayList<Integer>> snapChecks = new ArrayList<>();

    /**
     * Binds every view and listener on this screen. ctx must already be set, because it is used
     * for the input method and Wi-Fi services.
     */
    public void setPatientUI() {
        txt_nopatient = (TextView) findViewById(R.id.txt_nopatient);

        txt_edd = (TextView) findViewById(R.id.txt_edd);
        txt_lmp = (TextView) findViewById(R.id.txt_lmp);
        ly_edd = (LinearLayout) findViewById(R.id.ly_edd);

        txt_nostudy = (TextView) findViewById(R.id.txt_nostudy);
        // Tapping the empty-study text clears mCurrStudy and starts a scan, the same as the scan
        // button.
        txt_nostudy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCurrStudy = null;
                ProcScan();
            }
        });

        ly_snapmode = (LinearLayout) findViewById(R.id.ly_snapmode);
        // The snapshot action panel starts pushed 500 px down, off screen. It slides to 0 while
        // snapshot mode is on.
        ly_snapmode.animate().translationY(500).setListener(animatorListener);
        txt_editmode = (TextView) findViewById(R.id.txt_editmode);
        txt_editmode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles snapshot selection mode. Leaving the mode hides the checks and slides
                // the panel back down.
                if (isSnapMode) {
                    isSnapMode = false;
                    ShowSnapCheck(false);
                    txt_editmode.setText(getString(R.string.str_select));
                    ly_snapmode.animate().translationY(500)
                            .setListener(animatorListener);
                } else {
                    isSnapMode = true;
                    ShowSnapCheck(true);
                    txt_editmode.setText(getString(R.string.str_done));
                    ly_snapmode.animate().translationY(0)
                            .setListener(animatorListener);
                }
            }
        });
        btn_share = (Button) findViewById(R.id.btn_share);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_snap_del = (Button) findViewById(R.id.btn_snap_del);
        btn_snap_export = (Button) findViewById(R.id.btn_snap_export);
        btn_snap_export.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ExportProcess();
            }
        });

        btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailSendProcess();
            }
        });
        btn_upload.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With auto Wi-Fi on, the SSID checks and prompts are skipped entirely.
                if (GlobalVars.useAutoWifi) {
                    DicomSendProcess();
                    return;
                }
                GlobalVars.mainWifi = (WifiManager) ctx
                        .getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();
                // An empty SSID or "<unknown ssid>" means no access point is reported. OK sets
                // isApIgnored and clicks upload again, so the second pass skips this prompt and
                // goes on to the trust check.
                if (wifiInfo.getSSID().length() == 0 || wifiInfo.getSSID().contains("<unknown ssid>")) {
                    if (!isApIgnored) {
                        if (pDlg != null) {
                            pDlg.dismiss();
                            pDlg = null;
                        }
                        pDlg = new Dialog(PatientInfoActivity.this);
                        pDlg = new Dialog(ctx);
                        pDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        pDlg.setContentView(R.layout.dlg_okcancel);
                        pDlg.setCancelable(false);
                        TextView tv = (TextView) pDlg
                                .findViewById(R.id.d_txt_content);
                        tv.setText(getString(R.string.str_trustap_notcon));

                        Button btn = (Button) pDlg.findViewById(R.id.d_btn_ok);
                        btn.setText(getString(R.string.btn_ok));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                isApIgnored = true;
                                btn_upload.performClick();
                            }
                        });
                        btn = (Button) pDlg.findViewById(R.id.d_btn_cancel);
                        btn.setText(getString(R.string.btn_cancel));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                isApIgnored = false;
                                pDlg.dismiss();
                            }
                        });
                        pDlg.show();
                        return;
                    }
                    // The flag is reset at once, so the next upload asks again when no access
                    // point is found.
                    isApIgnored = false;
                }
                GlobalVars.mainWifi = (WifiManager) ctx
                        .getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                WifiInfo targetWifiInfo = GlobalVars.mainWifi.getConnectionInfo();
                final String currSSID = targetWifiInfo.getSSID();
                boolean isTrusted = false;
                // SSIDs are compared exactly as getSSID returns them. Android wraps UTF-8 names in
                // double quotes, and the stored entries come from getSSID too, so their quoting
                // matches.
                for (int i = 0; i < GlobalVars.trustedWifi.size(); i++) {
                    if (currSSID.equals(GlobalVars.trustedWifi.get(i)))
                        isTrusted = true;
                }

                if (isTrusted) {
                    DicomSendProcess();
                } else {
                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(PatientInfoActivity.this);
                    pDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pDlg.setContentView(R.layout.dlg_secu_warn);
                    // With FLAG_NOT_TOUCH_MODAL, touches outside the warning dialog go to the
                    // activity window behind it.
                    pDlg.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    TextView txtSsid = (TextView) pDlg.findViewById(R.id.txt_ssid);
                    txtSsid.setText(currSSID);

                    Button btn_testtrust = (Button) pDlg
                            .findViewById(R.id.btn_trust);
                    btn_testtrust.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is only reached when currSSID is not in the list, so this path
                            // adds no duplicate.
                            GlobalVars.trustedWifi.add(currSSID);
                            try {
                                // The whole list is rewritten as a JSON array of {"ssid": ...}
                                // objects under key "TrustSSID" in the private preferences file
                                // "TrustSSID". If this fails, the SSID stays trusted in memory
                                // only for this run, and the send still goes ahead.
                                JSONArray jarrSsid = new JSONArray();
                                for (int i = 0; i < GlobalVars.trustedWifi
                                        .size(); i++) {
                                    JSONObject jobjSsid = new JSONObject();
                                    jobjSsid.put("ssid",
                                            GlobalVars.trustedWifi.get(i));
                                    jarrSsid.put(jobjSsid);
                                }
                                SharedPreferences prefs = getSharedPreferences(
                                        "TrustSSID", 0);
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("TrustSSID", jarrSsid.toString());
                                edit.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            pDlg.dismiss();
                            DicomSendProcess();
                        }
                    });

                    Button btn_onetime = (Button) pDlg
                            .findViewById(R.id.btn_once);
                    // Sends once without adding the SSID to the trusted list.
                    btn_onetime.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pDlg.dismiss();
                            DicomSendProcess();
                        }
                    });

                    Button btn_cancel = (Button) pDlg
                            .findViewById(R.id.btn_cancel);
                    btn_cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pDlg.dismiss();
                        }
                    });
                    pDlg.show();
                }
            }
        });
        btn_snap_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Counts checked snapshots across all studies. snapChecks holds one list per
                // study.
                int delCount = 0;
                for (int i = 0; i < snapChecks.size(); i++)
                    delCount += snapChecks.get(i).size();
                if (delCount <= 0) {
                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    pDlg = new Dialog(ctx);
                    showSimpleMessage("", getString(R.string.DLG_SEL_DEL), pDlg);
                    return;
                }
                // delete imgs
                patientHandler.sendEmptyMessage(10);
            }
        });

        btn_pedit = (Button) findViewById(R.id.btn_pedit);
        btn_pedit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles patient delete mode. In delete mode the add button turns into a delete
                // button; leaving the mode clears the adapter's selection.
                if (patientListADT.isShow == false) {
                    ShowCheck(true);
                    btn_pedit.setText(getString(R.string.str_done));
                    btn_patient_add.setBackgroundResource(R.drawable.bt_pdel);
                    isPatientDelete = true;
                } else {
                    patientListADT.listitem.clear();
                    ShowCheck(false);
                    btn_pedit.setText(getString(R.string.str_edit));
                    btn_patient_add.setBackgroundResource(R.drawable.bt_plus);
                    isPatientDelete = false;
                }
            }
        });

        ly_patient_content = (LinearLayout) findViewById(R.id.ly_content);
        btn_datesort = (Button) findViewById(R.id.btn_datesort);
        btn_namesort = (Button) findViewById(R.id.btn_namesort);

        // Changing sort order clears the search, the selection and delete mode before reloading.
        // isFirst is set again so RefreshPatientList treats this as a fresh load.
        btn_datesort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                edt_search.setText("");
                // sortMode 1 is date order; 0 is name order.
                sortMode = 1; //Date
                isFirst = true;
                btn_datesort.setBackgroundResource(R.drawable.bt_tap_r_sel);
                btn_datesort.setTextColor(Color.rgb(255, 255, 255));
                btn_namesort.setBackgroundResource(R.drawable.bt_tap_l_nor);
                btn_namesort.setTextColor(Color.rgb(165, 168, 170));
                patientListADT.listitem.clear();
                selChecks.clear();
                ShowCheck(false);
                btn_pedit.setText(getString(R.string.str_edit));
                btn_patient_add.setBackgroundResource(R.drawable.bt_plus);
                isPatientDelete = false;
                RefreshPatientList();
            }
        });

        btn_namesort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                edt_search.setText("");

                sortMode = 0; //Name
                isFirst = true;
                btn_datesort.setBackgroundResource(R.drawable.bt_tap_r_nor);
                btn_datesort.setTextColor(Color.rgb(165, 168, 170));
                btn_namesort.setBackgroundResource(R.drawable.bt_tap_l_sel);
                btn_namesort.setTextColor(Color.rgb(255, 255, 255));
                patientListADT.listitem.clear();
                selChecks.clear();
                ShowCheck(false);
                btn_pedit.setText(getString(R.string.str_edit));
                btn_patient_add.setBackgroundResource(R.drawable.bt_plus);
                isPatientDelete = false;
                RefreshPatientList();
            }
        });

        txt_pname = (TextView) findViewById(R.id.txt_pname);
        txt_pid = (TextView) findViewById(R.id.txt_pid);
        txt_sex = (TextView) findViewById(R.id.txt_sex);
        txt_age = (TextView) findViewById(R.id.txt_age);
        img_profile = (ImageView) findViewById(R.id.img_profile);

        edt_search = (EditText) findViewById(R.id.edt_search);
        btn_search = (ImageButton) findViewById(R.id.btn_search);

        mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        edt_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        edt_search.setOnKeyListener(enter_intercepter);
        edt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Filters on every edit, then shows the patient at position 0 of the filtered
                // list.
                String t = edt_search.getText().toString();
                list_patient.setFilterText(t);
                patientListADT.fillter(t);
                setPatientData(0);
            }
        });
        btn_search.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String t = edt_search.getText().toString();
                list_patient.setFilterText(t);
                patientListADT.fillter(t);
                // Unlike typing, the search button also hides the soft keyboard.
                mgr.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                setPatientData(0);
            }
        });

        list_study = (ListView) findViewById(R.id.list_study);
        // The image decoder is created once and then shared through GlobalVars. Its base path is
        // the files directory with a trailing slash, and app settings are read right after init.
        if (GlobalVars.jni == null) {
            GlobalVars.jni = new ImageDecoder();
            GlobalVars.jni.DicomServerInit(null, getFilesDir().getAbsolutePath() + "/");
            GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
        }
        // Loads every study with mode 0 and an empty filter.
        studys = GlobalVars.jni.getAllStudyInfo(0, "");

        // Runs after layout, because getWidth returns 0 before the view is measured. The adapter
        // takes the measured width.
        list_study.post(new Runnable() {
            @Override
            public void run() {
                listWidth = list_study.getWidth();
                Log.e("TimeCheck", "listStudy w:" + listWidth + " studys:" + studys.size());

                if (mCurrPInfo != null) {
                    // Rebuilt with one empty check list per study, in the same order as
                    // getStudys(). Any earlier snapshot checks are dropped.
                    snapChecks = new ArrayList<ArrayList<Integer>>();
                    for (int i = 0; i < mCurrPInfo.getStudys().size(); i++) {
                        snapChecks.add(new ArrayList<Integer>());
                    }

                    studyadt = new StudyListADT(ctx, R.layout.study_row, mCurrPInfo.getStudys(), studyHandler, listWidth, snapChecks);
                    list_study.setAdapter(studyadt);
                    studyadt.notifyDataSetChanged();
                }

            }

        });


        // The first load always uses name order, with the name tab highlighted.
        list_patient = (ListView) findViewById(R.id.list_patients);
        sortMode = 0;
        isFirst = true;
        btn_datesort.setBackgroundResource(R.drawable.bt_tap_r_nor);
        btn_datesort.setTextColor(Color.rgb(165, 168, 170));
        btn_namesort.setBackgroundResource(R.drawable.bt_tap_l_sel);
        btn_namesort.setTextColor(Color.rgb(255, 255, 255));
        RefreshPatientList();

        list_patient.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int p,
                                    long id) {
                // In check mode a tap toggles the row position in selChecks.
                // patientListADT.listitem is kept index for index with selChecks, so the same
                // index is removed from both.
                if (patientListADT.isShow == true) {
                    boolean delmode = false;
                    for (int i = 0; i < selChecks.size(); i++) {
                        if (p == (int) selChecks.get(i)) {
                            selChecks.remove(i);
                            patientListADT.listitem.remove(i);
                            delmode = true;
                        }
                    }
                    if (delmode == false) {
                        selChecks.add(p);
                        patientListADT.listitem.add(p);
                    }
                    ShowCheck(true);
                }
                // The tapped row is shown in the detail area whether or not check mode is on.
                setPatientData(p);
            }
        });

        btn_profile = (ImageButton) findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPatientDetail(0);
            }
        });
        btn_patient_add = (Button) findViewById(R.id.btn_patient_add);
        btn_patient_add.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The same button adds a patient normally. In delete mode it sends message 3 to
                // patientHandler instead.
                if (!isPatientDelete) {
                    isAddMode = true;
                    showPatientDetail(1);
                } else {
                    patientHandler.sendEmptyMessage(3);
                }
            }
        });

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Asks for confirmation before leaving the screen.
                showFinishDialog(
                        getString(R.string.DLG_TITLE_LEAVE),
                        getString(R.string.DLG_MSG_LEAVE),
                        PatientInfoActivity.this, false);
            }
        });
        btn_scan = (ImageButton) findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mCurrStudy = null;
                ProcScan();
            }
        });
    }


}
