package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.JMediaScanner;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.android.hermione.widget.RoundedAvatarDrawable;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PatientInfoActivity extends BaseActivity {

    //region Variables

    Context ctx;
    PatientInfoV6 mCurrPInfo;

    EditText edt_lname;
    EditText edt_fname;
    EditText edt_pid;
    EditText edt_note;
    TextView d_txt_sex;
    ImageButton clear_sex;
    TextView d_txt_dob;
    ImageButton clear_dob;
    TextView d_txt_lmp;
    ImageButton clear_lmp;
    TextView d_txt_edd;
    ImageButton clear_edd;
    TextView d_txt_age;
    ImageView d_img_profile;
    ImageButton d_btn_patient_save;
    Button d_btn_patient_delete;
    ImageButton btn_d_close;
    ImageButton btn_d_edit;
    TextView txt_editmode;
    TextView txt_nostudy;
    Bitmap patientPic;
    int listWidth = 0;

    boolean isModifyMode = false;
    boolean isAddMode = false;

    JMediaScanner scanner;

    /**
     * Index into the current patient's studies that the study list selects after each refresh.
     */
    int lastStudy = 0;
    String selectedStudy = null;

    List<StudyInfoV6> studys;
    StudyListADT studyadt;
    PatientListADT patientListADT;

    ListView list_patient;
    ListView list_study;

    //-------------------------- Layouts -----------------------------------
    LinearLayout ly_snapmode;

    //-----------------------Check & Dialog vars------------------------------------------
    boolean isSnapMode = false;
    Dialog pDlg;
    InputMethodManager mgr;

    //-----------------------Export------------------------------------
    PmsgDialog backupPrgdlg;
    String tempProfilePath = "";
    /**
     * Indexed by row position in the patient list.
     */
    ArrayList<Integer> selChecks = new ArrayList<Integer>(); // selChecks.get(position)
    /**
     * Outer index is the study position and inner list is snapshot positions. It must keep one
     * entry per study.
     */
    ArrayList<ArrayList<Integer>> snapChecks = new ArrayList<>(); // snapChecks.get(post)->selSnapchecks.get(pos)

    long exportTotal = 0;
    long exportCurr = 0;

    //endregion

    public void RefreshStudy(boolean showCheck){
        final boolean showCheckFlag = showCheck;


        // The work is posted to the list's queue so that getWidth() is read on the UI thread after
        // pending layout. The width is handed to the adapter for row sizing.
        this.list_study.post(new Runnable() {

            @Override
            public void run() {

                if (mCurrPInfo != null) {
                    mCurrPInfo.refreshStudy();

                    final int maxWidth = list_study.getWidth();
                    listWidth = maxWidth;

                    // When checks are hidden, snapChecks is rebuilt with one empty list per study,
                    // so its indexes line up with getStudys(). When checks are shown, existing
                    // selections are kept.
                    if (!showCheckFlag) {
                        snapChecks = new ArrayList<>();
                        for (int i = 0; i < mCurrPInfo.getStudys().size(); i++)
                            snapChecks.add(new ArrayList<Integer>());
                        if (isSnapMode) {
                            isSnapMode = false;
                            ShowSnapCheck(false);
                            txt_editmode.setText(getString(R.string.str_select));
                            ly_snapmode.animate().translationY(500f).setListener(animatorListener);
                        }
                    }

                    if(mCurrPInfo.getStudys().size()>0)
                        txt_nostudy.setVisibility(View.GONE);
                    else txt_nostudy.setVisibility(View.VISIBLE);

                    studyadt = new StudyListADT(ctx, R.layout.study_row, mCurrPInfo.getStudys(), studyHandler, maxWidth, snapChecks);
                    studyadt.setShow(showCheckFlag);
                    list_study.setAdapter(studyadt);
                    studyadt.notifyDataSetChanged();


                    // The selection is found again by StudyInstanceUID because positions can shift
                    // after refreshStudy(). If no match is found, lastStudy keeps its previous
                    // value.
                    if (selectedStudy != null) {
                        ArrayList<StudyInfoV6> studys = mCurrPInfo.getStudys();
                        for (int i = 0; i < studys.size(); i++) {

                            if (selectedStudy.equals(studys.get(i).StudyInstanceUID)) {

                                lastStudy = i;
                                break;
                            }
                        }
                    }

                    list_study.setSelection(lastStudy);
                    studyadt.setSelect(lastStudy);
                    studyadt.notifyDataSetChanged();


                }
            }
        });
    }

    public void set_disable() {


        d_btn_patient_delete.setVisibility(View.GONE);
        d_btn_patient_save.setVisibility(View.GONE);

        edt_lname.setEnabled(false);
        edt_lname.setBackgroundColor(Color.TRANSPARENT);
        edt_lname.clearFocus();


        edt_fname.setEnabled(false);
        edt_fname.setBackgroundColor(Color.TRANSPARENT);
        edt_fname.clearFocus();


        edt_pid.setEnabled(false);
        edt_pid.setBackgroundColor(Color.TRANSPARENT);
        edt_pid.clearFocus();

        edt_note.setEnabled(false);
        edt_note.setBackgroundColor(Color.TRANSPARENT);
        edt_note.clearFocus();

        d_txt_sex.setEnabled(false);

        d_txt_dob.setEnabled(false);

        d_txt_lmp.setEnabled(false);

        d_txt_edd.setEnabled(false);

        d_txt_age.setEnabled(false);

        d_img_profile.setEnabled(false);

        clear_dob.setEnabled(false);
        clear_lmp.setEnabled(false);
        clear_edd.setEnabled(false);
        clear_sex.setEnabled(false);
        clear_dob.setVisibility(View.INVISIBLE);
        clear_lmp.setVisibility(View.INVISIBLE);
        clear_edd.setVisibility(View.INVISIBLE);
        clear_sex.setVisibility(View.INVISIBLE);

        btn_d_close.setVisibility(View.VISIBLE);
        btn_d_edit.setVisibility(View.VISIBLE);


    }

    public void set_enable() {
        if (isModifyMode)
            d_btn_patient_delete.setVisibility(View.VISIBLE);

        d_btn_patient_save.setVisibility(View.VISIBLE);

        edt_lname.setEnabled(true);
        // The drawable_edt_* fields must hold each field's original background before set_disable
        // first runs, because set_disable replaces it with transparent.
        edt_lname.setBackground(drawable_edt_lname);
        edt_lname.clearFocus();


        edt_fname.setEnabled(true);
        edt_fname.setBackground(drawable_edt_fname);
        edt_fname.clearFocus();


        edt_pid.setEnabled(true);
        edt_pid.setBackground(drawable_edt_pid);
        edt_pid.clearFocus();

        edt_note.setEnabled(true);
        edt_note.setBackground(drawable_edt_note);
        edt_note.clearFocus();

        d_txt_sex.setEnabled(true);

        d_txt_dob.setEnabled(true);

        d_txt_lmp.setEnabled(true);

        d_txt_edd.setEnabled(true);

        d_txt_age.setEnabled(true);

        d_img_profile.setEnabled(true);

        clear_dob.setEnabled(true);
        clear_lmp.setEnabled(true);
        clear_edd.setEnabled(true);
        clear_sex.setEnabled(true);
        clear_dob.setVisibility(View.VISIBLE);
        clear_lmp.setVisibility(View.VISIBLE);
        clear_edd.setVisibility(View.VISIBLE);
        clear_sex.setVisibility(View.VISIBLE);


        btn_d_close.setVisibility(View.VISIBLE);
        btn_d_edit.setVisibility(View.GONE);
    }


    Drawable drawable_edt_lname;
    Drawable drawable_edt_fname;
    Drawable drawable_edt_pid;
    Drawable drawable_edt_note;


    TextView txt_pinfodetail;


    public void set_clear() {
        // The delete button appears only for an existing patient in modify mode, never while
        // adding.
        if (isModifyMode)
            d_btn_patient_delete.setVisibility(View.VISIBLE);

        d_btn_patient_save.setVisibility(View.VISIBLE);

        edt_lname.setText("");

        edt_fname.setText("");

        edt_pid.setText("");

        edt_note.setText("");

        d_txt_sex.setText("");

        d_txt_dob.setText("");

        d_txt_lmp.setText("");

        d_txt_edd.setText("");

        d_txt_age.setText("");


        d_img_profile.setImageResource(R.drawable.img_other);


        btn_d_close.setVisibility(View.VISIBLE);
        btn_d_edit.setVisibility(View.GONE);
    }

    public void hideKeyboard(ArrayList<View> views) {

        for (int i = 0; i < views.size(); i++)
            mgr.hideSoftInputFromWindow(views.get(i).getWindowToken(), 0);

    }

    //---------------------- ---------------------------

    @Override
    public void onBackPressed() {
        showFinishDialog(getString(R.string.DLG_TITLE_LEAVE),
                getString(R.string.DLG_MSG_LEAVE), this, false);

    }


    /**
     * @param deletePatient 환자를 지울때 환자에 맞는 스터디,스냅샷, dicom 파일등을 모두 지운다
     */
    public void PatientInfoDelete(PatientInfoV6 deletePatient) {
        // If the deleted patient is the globally selected one, the global patient and study are
        // cleared first so nothing keeps using removed records.
        if (GlobalVars.patientInfo != null)
            if (deletePatient.PatientID.equals(GlobalVars.patientInfo.PatientID)) {
                GlobalVars.patientInfo = null;
                GlobalVars.studyInfo = null;
            }


        List<StudyInfoV6> studys = deletePatient.getStudys();

        // Records are removed bottom-up: DICOM file entries, then each snapshot, then the study,
        // then the patient. This way no child is left pointing at a deleted parent.
        for (int i = 0; i < studys.size(); i++) {
            StudyInfoV6 delStudy = studys.get(i);

            List<SnapshotInfoV6> snaps = delStudy.getSnapshots();

            for (int j = 0; j < snaps.size(); j++) {

                SnapshotInfoV6 delSnap = snaps.get(j);

                List<DcmFileInfo> dcms = delSnap.getDcmFileInfos();

                for (int k = 0; k < dcms.size(); k++) {

                    GlobalVars.jni.DeleteDcmFileInfo(dcms.get(k));
                }

                GlobalVars.jni.DeleteSnapInfo(delSnap);
            }

            GlobalVars.jni.DeleteStudyInfo(delStudy);

        }

        GlobalVars.jni.DeletePatientInfo(deletePatient);

        // Last, the patient's folder under the app files directory is removed, the same folder
        // SavePatient copies profile pictures into.
        File pDir = new File(ctx.getFilesDir().getAbsolutePath() + "/" + deletePatient.PatientID);
        Utils.DeleteDir(pDir.getAbsolutePath());


    }


    public void ProcScan() {
        if (GlobalVars.useAutoWifi) {
            GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = GlobalVars.mainWifi.getConnectionInfo();

            // SSID Check..

            if (GlobalVars.device_ssid == null || GlobalVars.device_ssid.equals("null") || GlobalVars.device_ssid.length() <= 0) {
                // Any open dialog is dismissed before pDlg is replaced, so at most one dialog
                // tracked by pDlg is shown at a time.
                if (pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(ctx);
                showEventDialog("", getString(R.string.str_devicenotset), getString(R.string.str_setting), getString(R.string.str_cancel), 20, 21, wifiHandler, pDlg);
                return;

            }

            String ssidName = GlobalVars.device_ssid;
            String curSSID = info.getSSID();

            // If the phone is on another network, a progress dialog is shown and a connection to
            // the device SSID is started. The scan continues from wifiHandler later.
            if (!curSSID.equals("" + ssidName)) {
                if (pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(this);
                showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Device\n" + GlobalVars.device_ssid + "\n", pDlg, false);
                ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.device_ssid, 3);
                return;
            }

        }
        // Reached when auto Wi-Fi is off or the phone is already on the device network. Message 3
        // is the same code passed to ConnectWifi.connect.
        wifiHandler.sendEmptyMessage(3);

    }

    //----------------------------------------------------
    public boolean SavePatient() {

        String tempID = edt_pid.getText().toString();

        if (isModifyMode || isAddMode) {

            // The ID must be non-empty and contain no space, because it also names the patient's
            // folder under the app files directory.
            if (tempID.contains(" ") || tempID.length() == 0){

                if (pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(ctx);
                showSimpleMessage("", getString(R.string.DLG_MSG_ID_EMPTY), pDlg);
                return false;
            }
            else {

                Log.e("TimeCheck", "isModifyMode:" + isModifyMode + "  isAddMode:" + isAddMode);
                Log.e("TimeCheck", "tempID:'" + tempID + "'  PatientID:'" + mCurrPInfo.PatientID + "'");

                ArrayList<PatientInfoV6> patients = GlobalVars.jni.getAllPatients();

                // In modify mode the patient being edited is taken out of the list first, so its
                // own ID is not reported as a duplicate of itself. The match uses the ID from
                // before this edit.
                if (isModifyMode) {
                    for (int i = 0; i < patients.size(); i++)
                        if (patients.get(i).PatientID.equals(mCurrPInfo.PatientID)) {
                            patients.remove(i);
                            break;
                        }
                }

                for (int i = 0; i < patients.size(); i++) {
                    PatientInfoV6 p = patients.get(i);
                    if (p != null) {
                        // When modifying, duplicates are checked only if the ID was changed.
                        // Keeping the same ID always passes this loop.
                        if (isModifyMode && !tempID.equals(mCurrPInfo.PatientID)) {
                            if (tempID.equals(p.getPatientID())) {

                                if (pDlg != null) {
                                    pDlg.dismiss();
                                    pDlg = null;
                                }
                                pDlg = new Dialog(ctx);
                                showSimpleMessage("", getString(R.string.DLG_MSG_ID_DUPLICATE), pDlg);
                                return false;
                            }
                        } else if (isAddMode) {
                            if (tempID.equals(p.getPatientID())) {

                                if (pDlg != null) {
                                    pDlg.dismiss();
                                    pDlg = null;
                                }
                                pDlg = new Dialog(ctx);
                                showSimpleMessage("", getString(R.string.DLG_MSG_ID_DUPLICATE), pDlg);
                                return false;
                            }
                        }
                    }
                }

                Log.e("TimeCheck", "isModifyMode:" + isModifyMode + "  isAddMode:" + isAddMode);
                // replaceAll never returns null, and replacing spaces keeps the length, so this is
                // true only for a truly empty first name. A name of only spaces is kept, while an
                // empty one becomes the patient ID.
                if (edt_fname.getText().toString().replaceAll(" ", "^") == null || edt_fname.getText().toString().replaceAll(" ", "^").isEmpty())
                    edt_fname.setText(tempID + "");

                if (isAddMode) {
                    mCurrPInfo = new PatientInfoV6();
                    mCurrPInfo.setRegDate(System.currentTimeMillis());

                    if (edt_fname.getText().toString().length() <= 0 &&
                            edt_lname.getText().toString().length() <= 0)
                        edt_fname.setText(getString(R.string.str_noname));

                }
                // The name is stored as first and last joined by one space. An empty last name
                // leaves a trailing space.
                mCurrPInfo.setPatientName(edt_fname.getText().toString() + " " + edt_lname.getText().toString());
                // The old ID is captured before setPatientID so UpsertPatientInfo can find the
                // existing record under its previous key.
                String oldID = mCurrPInfo.PatientID.toString();
                mCurrPInfo.setPatientID(tempID);
                mCurrPInfo.setGender(d_txt_sex.getText().toString());
                edt_pid.setText(mCurrPInfo.PatientID);

                if (tempProfilePath.length() > 0) {
                    File tempProfile = new File(tempProfilePath);

                    if (tempProfile.exists() && tempProfile.isFile()) {
                        File oldFile = new File(mCurrPInfo.ProfilePath);

                        Log.e("TimeCheck", "oldFile:" + oldFile.getAbsolutePath());

                        if (oldFile.exists() && oldFile.isFile()) {
                            // The previous profile image is removed before the new one is copied,
                            // so only one profile file stays referenced per patient.
                            oldFile.delete();
                        }

                        // The picked picture is copied into the patient's own folder, and
                        // tempProfilePath now holds the copy's path. If the picked file has gone,
                        // the path is stored unchanged.
                        tempProfilePath = Utils.CopyFile(tempProfile, ctx.getFilesDir().getAbsolutePath() + "/" + mCurrPInfo.PatientID, tempProfile.getName(), true);
                    }

                    Log.e("TimeCheck", "tempProfilePath:" + tempProfilePath);

                    mCurrPInfo.setProfileFilesPath(tempProfilePath);
                } else {
                    File profile = new File(mCurrPInfo.ProfilePath);
                    if (profile.exists() && profile.isFile()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 decodes at half width and half height, a quarter of the
                        // pixels. For example, a 2000x1500 photo becomes 1000x750.
                        options.inSampleSize = 2;
                        patientPic = BitmapFactory.decodeFile(profile.getAbsolutePath(), options);
                        d_img_profile.setImageDrawable(new RoundedAvatarDrawable(patientPic));
                    } else {
                        patientPic = null;
                        // Without a stored picture, the avatar follows the gender code: 0 is male,
                        // 1 is female, anything else gets the neutral image.
                        if (mCurrPInfo.getGenderInt() == 0)
                            d_img_profile.setImageResource(R.drawable.img_male);
                        else if (mCurrPInfo.getGenderInt() == 1)
                            d_img_profile.setImageResource(R.drawable.img_female);
                        else d_img_profile.setImageResource(R.drawable.img_other);

                    }
                }

                mCurrPInfo.BirthDate = d_txt_dob.getText().toString();
                mCurrPInfo.setNotes(edt_note.getText().toString());


                mCurrPInfo.LMP = (d_txt_lmp.getText().toString());
                mCurrPInfo.EDD = (d_txt_edd.getText().toString());

                if (isModifyMode) {

                    GlobalVars.jni.UpsertPatientInfo(1, mCurrPInfo, oldID);
                    isModifyMode = false;
                } else if (isAddMode) {

                    GlobalVars.jni.UpsertPatientInfo(0, mCurrPInfo);
                    isAddMode = false;
                }

                Toast.makeText(ctx, getString(R.string.DLG_MSG_PATIENT_SAVE), Toast.LENGTH_SHORT).show();
                mCurrPInfo.refreshStudy();
                RefreshPatientList();

                setPatientDataID(tempID);
                RefreshStudy();


                // Both modes are cleared again here, so the form leaves edit state on every
                // successful save.
                isAddMode = false;
                isModifyMode = false;

                txt_pinfodetail.setText(getString(R.string.str_patientinfo));

                return true;
            }
        } else return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // profile picture picked
        if (resultCode == RESULT_OK && requestCode == 33) {
            tempProfilePath = data.getExtras().getString("path");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            patientPic = BitmapFactory.decodeFile(tempProfilePath, options);
            d_img_profile.setImageDrawable(new RoundedAvatarDrawable(patientPic));
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // test mode: close the screen after a short delay
        if (getIntent().getIntExtra("testMode", 0) == 2222) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(2000);
                        PatientInfoActivity.this.setResult(2222);
                        PatientInfoActivity.this.finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    void ShowSnapCheck(boolean bShow) {

        // Inner lists are cleared in place rather than replaced, so the adapter built with these
        // same lists sees the cleared selections.
        if (!bShow)
            for (int i = 0; i < snapChecks.size(); i++)
                snapChecks.get(i).clear();

        RefreshStudy(bShow);
    }

    void ShowCheck(boolean bShow) {
        if (!bShow) {
            // Hiding the checkboxes drops all patient selections, so a later reveal starts with
            // none checked.
            selChecks.clear();
        }
        patientListADT.setShow(bShow);
        patientListADT.notifyDataSetChanged();
        patientListADT.notifyDataSetInvalidated();
        list_patient.invalidateViews();
    }

    /**
     * Returns false only when the source is null or missing. Once copying starts, it returns true
     * and queues a media scan of the destination.
     */
    private boolean copyFile(File srcFileName, String destFileName) {

        if (srcFileName == null || !srcFileName.exists()) return false;

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        int count = 0;
        try {
            fileInputStream = new FileInputStream(srcFileName);
            fileOutputStream = new FileOutputStream(destFileName);

            byte[] buffer = new byte[1024];

            int read = 0;


            // read from the input stream into buffer, reporting progress every 100 blocks
            while ((read = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                fileOutputStream.write(buffer, 0, read);
                count++;
                // exportCurr accumulates across every file of one export and is not reset here.
                // exportTotal must already hold the export's total byte count.
                exportCurr += read;
                // Progress is reported every 100 blocks of 1024 bytes, about 100 KiB. For example,
                // 51200 of 204800 total bytes shows 25.00%.
                if (count % 100 == 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getString(R.string.DLG_MSG_EXPORT_PROG) + "\n" + String.format("%.2f", exportCurr / 1024.f / (double) (exportTotal / 1024.f) * 100) + "%";
                    backupPrgdlg.getHandler().sendMessage(msg);
                }
            }

            fileOutputStream.close();
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        scanner.startScan(destFileName);
        return true;
    }

}
