package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.JMediaScanner;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.animation.Animator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import com.obbebex.android.hermione.utils.ArraySortUtil;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import com.obbebex.jnimodule.ImageDecoder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import com.obbebex.android.hermione.widget.RoundedAvatarDrawable;
import java.util.GregorianCalendar;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.widget.Toast;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.Utils;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import android.net.Uri;

/**
 * Shows the patient list and the selected patient's studies. The list can be sorted by name or by
 * date, and it can be filtered, edited for deletion, or used for snapshot selection. Upload goes
 * through a Wi-Fi trust check first.
 *
 * Activity that lists patients beside a detail pane, and opens a dialog to view, edit or register
 * a patient.
 *
 * Screen for one patient that sends or exports snapshot files. Each flow shows its dialogs through
 * pDlg, which always holds the one dialog currently shown.
 *
 * Patient detail screen. It sends checked snapshots or a whole study to PACS or by email, and
 * deletes studies and snapshots together with their DICOM records and files.
 */
public class PatientInfoActivity extends BaseActivity {

	//UI object
	ImageButton btn_back,btn_profile,btn_export,btn_scan,btn_search;

	/**
	 * btn_patient_add does two jobs: while isPatientDelete is false it opens the register dialog,
	 * and while it is true it starts the batch delete of the checked patients. btn_pedit switches
	 * between these two modes.
	 */
	Button btn_patient_add,btn_pedit,btn_namesort,btn_datesort, btn_share,btn_upload;

	/**
	 * Close and edit buttons of the patient detail dialog; they are looked up again each time
	 * showPatientDetail builds a new dialog.
	 */
	ImageButton btn_d_edit,btn_d_close;

	//layout 
    //-------------------------- Layouts -----------------------------------
	LinearLayout ly_patient_content,ly_snapmode;
	
	/**
	 * pDlg serves every flow in this class; patientInfoDlg is the patient detail dialog and
	 * genderPickDlg is the small gender chooser opened from it.
	 */
	Dialog pDlg,patientInfoDlg,genderPickDlg;

	// UI Variable
	EditText edt_fname,edt_lname,edt_pid,edt_note,edt_search;
	
	/**
	 * Views of the main detail pane; the d_-prefixed views further down belong to the patient
	 * detail dialog and are rebound whenever that dialog is rebuilt.
	 */
	TextView txt_nostudy,txt_pid,
	txt_edd,txt_lmp,txt_age,txt_sex,txt_nopatient,txt_pname,txt_pinfodetail,txt_editmode;



	/**
	 * Save button of the detail dialog; it is only visible while the dialog is in edit or register
	 * mode.
	 */
	ImageButton d_btn_patient_save;
	/**
	 * Profile image inside the detail dialog, kept apart from img_profile on the main pane.
	 */
	ImageView d_img_profile;
	//for detailed dialog
	TextView d_txt_hospital,d_txt_dob,d_txt_sex,d_txt_edd,d_txt_lmp,d_txt_age,d_txt_org;
	//patient edit
	Button d_btn_patient_delete;
	/**
	 * Row holding the EDD and LMP texts; setPatientData shows it only when the patient has an LMP.
	 */
	LinearLayout ly_edd;
	/**
	 * Clear buttons beside the date and gender fields; set_enable shows them and set_disable hides
	 * them.
	 */
	ImageButton clear_dob,clear_sex,clear_lmp,clear_edd;
	/**
	 * Profile picture on the main pane, set by setPatientData from the profile file or from a
	 * gender placeholder.
	 */
	ImageView img_profile;
	/**
	 * Study handed to the scan and player screens through GlobalVars; it is set to null when a
	 * scan starts from btn_scan or the no-study text, which means a scan with no study chosen.
	 */
	StudyInfoV6 mCurrStudy;
	// 환자 리스트 ADT
	PatientListADT patientListADT;
	/**
	 * mCurrPInfo is the selected patient that every send, export and delete works on. In register
	 * mode showPatientDetail moves it into mTempPatient and puts a blank patient in its place, and
	 * the dismiss listener puts it back.
	 */
	PatientInfoV6 mCurrPInfo,mTempPatient;

	/**
	 * Buttons in the snapshot-mode panel: export the checked snapshots, or delete them after a
	 * confirmation.
	 */
	Button btn_snap_export,btn_snap_del;

	/**
	 * Seed for the DatePickerDialog. The click handlers store a zero-based month here, while
	 * datelistener stores the one-based month it received plus one.
	 */
	int mYear,mMonth,mDay;
	// 환자 ListView
	ListView list_patient,list_study;

	// DB에서 읽어들인 환자 데이터
	ArrayList<PatientInfoV6> pList;
	/**
	 * Adapter for the study list; RefreshStudy replaces it with a new one on every refresh.
	 */
	StudyListADT studyadt;
	/**
	 * Filled in setPatientUI with every study from the database, and there it is only used in a
	 * log line.
	 */
	List<StudyInfoV6> studys;
	// Activity Context
    //region Variables
	Context ctx;
	String lastPID="";
	// Variable
	// 선택된 환자
	String selected="",selectedStudy=null;
	/**
	 * Export destination folder, taken from the FileDialog result in backupHandler case 10 and
	 * read by the export worker thread.
	 */
	File destDir;
	/**
	 * listWidth is the measured study list width passed to StudyListADT; lastSel is the patient
	 * row position and lastStudy the study row to scroll to and highlight.
	 */
	int listWidth=0, lastSel=0, lastStudy=0;

	/**
	 * Read from the launching intent extra "isFromMain"; nothing else in this class reads it.
	 */
	boolean isFromMain=false;

	//editbox Drawable
	Drawable drawable_edt_pid,drawable_edt_fname,drawable_edt_lname,drawable_edt_note;

	/**
	 * Used to hide the soft keyboard after a search and from hideKeyboard.
	 */
	InputMethodManager mgr;

	/**
	 * Set at the start of onCreate so the end of onCreate can log how long creation took.
	 */
	long start_time;

	/**
	 * One AppLog object reused for each action log entry; each use builds a new AppLog, sets the
	 * time and text, and passes it to UpsertAppLog.
	 */
	AppLog appLog;
    //-----------------------Export------------------------------------
	PmsgDialog backupPrgdlg;

	Animation aniin,aniout;
	
	/**
	 * Decoded profile bitmap for the current patient, or null when the patient has no profile
	 * file. The gender picker and the clear-gender button only swap in a gender placeholder image
	 * when this is null, so a real photo is never replaced.
	 */
	Bitmap patientPic;
	/**
	 * Export result path shown in the completion message; the worker thread sets it and clears it
	 * again once the message is built.
	 */
	String returnStr;

	/**
	 * isPatientDelete tracks the patient list delete mode. isApIgnored is set when the user
	 * accepts the "no Wi-Fi connected" prompt, so the repeated pass skips that prompt once; that
	 * pass clears it again.
	 */
	boolean isPatientDelete=false,isApIgnored=false;
	// selChecks.get(position)
	ArrayList<Integer> selChecks = new ArrayList<Integer>();
    /**
     * Items here are placed as EXTRA_STREAM in the share intent.
     *
     * Content URIs collected for sending; it is rebuilt from empty at the start of ExportProcess
     * and EmailSendProcess.
     */
	ArrayList<Parcelable> sendlist;
	// snapChecks.get(post)->selSnapchecks.get(pos)
	// 체크박스 지정
    /**
     * One inner list per study index, holding the checked snapshot indices of that study.
     *
     * Outer index is the study position and inner list is snapshot positions. It must keep one
     * entry per study.
     *
     * One inner list per study, in the order of mCurrPInfo.getStudys(). Each holds indices into
     * that study's snapshot list. A study with nothing selected needs an empty list, because the
     * outer index is used as the study index.
     */
	ArrayList<ArrayList<Integer>> snapChecks = new ArrayList<ArrayList<Integer>>();
	
	/**
	 * Study index for the per-study flows, kept so patientHandler case 1401 and the Wi-Fi retry
	 * can reuse it after a dialog returns.
	 */
	int selectedStudyIdx=-1;
	// Export 관련 변수
	boolean isEmail=false,isExport=false,isPACS=false,isStudyEmail=false,isStudyExport=false,isStudyPACS=false;
	
	/**
	 * Created on the export worker thread before any file is copied; copyFile calls startScan on
	 * it for each file it copies.
	 */
	JMediaScanner scanner;
	
	/**
	 * Declared here but never assigned in this class.
	 */
	MovementMethod movementMethod;
	
	/**
	 * Key listener shared by the search box and the detail dialog's text fields; onCreate builds
	 * it before setPatientUI attaches it.
	 */
	View.OnKeyListener enter_intercepter;


	/**
	 * Messages for patient deletion (0 to 5), snapshot deletion (10 to 12), closing the detail
	 * dialog (13, 14), patient check toggles (1100) and the resume step after DicomDialog
	 * conversion (1401). Each confirm dialog is built with two codes of this handler, one per
	 * button.
	 */
	@SuppressLint("HandlerLeak")
	Handler patientHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			// Confirmation for deleting the patient shown in the detail dialog; Delete posts 1 and
			// Cancel posts 2.
			case 0:
				pDlg = new Dialog(ctx);
				showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.DLG_MSG_PATIENT_DEL), 
						getString(R.string.btn_delete), getString(R.string.btn_cancel), 
						1, 2, patientHandler, pDlg);
				break;
			case 1:{
				if(pDlg != null)
					pDlg.dismiss();
				// The log entry is written before the delete, so it is recorded even if the delete
				// throws.
				appLog = new AppLog();
				appLog.timestamp = System.currentTimeMillis();
				appLog.log = ctx.getString(R.string.str_log_patient_delete);
				GlobalVars.jni.UpsertAppLog(appLog);
				
				// Deletes the database records and the patient's files folder, then selects the
				// first row of the reloaded list and closes the detail dialog that started this.
				PatientInfoDelete(mCurrPInfo);
				lastSel=0;
				RefreshPatientList();
				patientInfoDlg.dismiss();
			}
			
				break;
			case 2:
				if(pDlg != null)
					pDlg.dismiss();
				break;
			// Batch delete from btn_patient_add in delete mode. With nothing checked it only shows
			// a message; otherwise it asks, with Delete posting 4 and Cancel posting 5.
			case 3:
				if(selChecks.size()<=0){
					if(pDlg != null){
						pDlg.dismiss();
						pDlg=null;
					}
					pDlg = new Dialog(ctx);
					showSimpleMessage("", getString(R.string.DLG_SEL_DEL), pDlg);
				}else{
					pDlg = new Dialog(ctx);
					showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.DLG_MSG_PATIENT_DEL), 
							getString(R.string.btn_delete), getString(R.string.btn_cancel), 
							4, 5, patientHandler, pDlg);
				}
				break;
			// Deletes every checked patient. selChecks holds adapter positions, so each is
			// resolved through patientListADT before RefreshPatientList builds a new adapter and
			// the positions stop matching.
			case 4:{
				if(pDlg != null)
					pDlg.dismiss();
				appLog = new AppLog();
				appLog.timestamp = System.currentTimeMillis();
				appLog.log = ctx.getString(R.string.str_log_patient_delete);
				GlobalVars.jni.UpsertAppLog(appLog);
				
				int count = selChecks.size();
				for(int i=0;i<count;i++){
					// mCurrPInfo is overwritten on each pass; after the loop, lastSel 0 and
					// RefreshPatientList select the first remaining patient.
					mCurrPInfo = patientListADT.getItem(selChecks.get(i));
					PatientInfoDelete(mCurrPInfo);		
				}
	
				// Leaves delete mode: the checks are dropped, the button text and the add icon are
				// restored, and the list is reloaded.
				selChecks.clear();
				ShowCheck(false);
				btn_pedit.setText(getString(R.string.str_edit));
				btn_patient_add.setBackgroundResource(R.drawable.bt_plus);
				isPatientDelete = false;
				lastSel = 0;
				RefreshPatientList();
				}
				break;
			// Cancel of the batch delete leaves delete mode and drops both the activity's and the
			// adapter's checks without touching the list.
			case 5:
				if(pDlg != null)
					pDlg.dismiss();
				patientListADT.listitem.clear();
				selChecks.clear();
				ShowCheck(false);
				btn_pedit.setText(getString(R.string.str_edit));
				btn_patient_add.setBackgroundResource(R.drawable.bt_plus);
				isPatientDelete = false;
				break;

			// Confirmation for deleting the checked snapshots, posted by btn_snap_del only when at
			// least one is checked; Delete posts 11 and Cancel posts 12.
			case 10:{
				pDlg = new Dialog(ctx);
				showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.DLG_MSG_FDELETE), 
						getString(R.string.btn_delete), getString(R.string.btn_cancel), 
						11, 12, patientHandler, pDlg);
			}
				break;
			case 11:
				if(pDlg != null)
					pDlg.dismiss();			
				SnapshotDelete();
				break;
			case 12:
				if(pDlg != null)
					pDlg.dismiss();
				break;
			// OK on the discard-edits prompt from btn_d_close closes the detail dialog, and its
			// dismiss listener then resets the edit or register mode.
			case 13:
				if(pDlg != null)
					pDlg.dismiss();
				patientInfoDlg.dismiss();
				break;
			case 14:
				if(pDlg != null)
					pDlg.dismiss();
				break;


		
			case 1100:{
				// toggle the checked state of the patient item at msg.arg1
				Log.i("TimeCheck","Patient Sel Item:"+msg.arg1);
				// Toggle by value: with selChecks [2, 5], arg1 5 leaves [2] and arg1 7 gives [2,
				// 7].
				boolean dup = false;
				for(int i=0;i<selChecks.size();i++){
					if(msg.arg1 == selChecks.get(i)){
						selChecks.remove(i);
						dup=true;
					}
				}
				if(!dup)
					selChecks.add(msg.arg1);
			}
				break;

			// Resume step after DicomDialog: the export flags are checked first, then the pending
			// send flags in the order email, PACS, study email, study PACS, and with no flag set
			// it only reports that conversion finished.
			case 1401:{
				if(pDlg != null){
					pDlg.dismiss();
					pDlg=null;
				}
				pDlg = new Dialog(ctx);
				// Reloads the studies so the DICOM and MP4 files just created are seen by the send
				// step that follows.
				mCurrPInfo.refreshStudy();

				if(!isExport && !isStudyExport){
					if(isEmail){
						isEmail=false;
						// The flag is cleared before the call, so an EmailSendProcess that again
						// needs a conversion can set it anew.
						EmailSendProcess();
						// RefreshStudy(true) keeps the current checks and check boxes, so the user
						// stays in snapshot mode after sending.
						RefreshStudy(true);
					}else if(isPACS){
						// DicomSendProcess forced exDicom to true and saved the user's setting in
						// isDicom; this puts that setting back.
						GlobalVars.exDicom = isDicom;
						GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						WifiInfo winfo = GlobalVars.mainWifi.getConnectionInfo();
						// An empty SSID or the platform's "<unknown ssid>" marker is treated as
						// not connected to any network.
						if(winfo.getSSID().length()==0 || winfo.getSSID().contains("<unknown ssid>")){
							// The first pass shows a prompt; OK sets isApIgnored and posts 1401
							// again, and on that second pass the flag is cleared and the send goes
							// on.
							if(!isApIgnored){
								if(pDlg != null){
									pDlg.dismiss();
									pDlg=null;
								}
								pDlg = new Dialog(PatientInfoActivity.this);
								pDlg = new Dialog(ctx);
								pDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
								pDlg.setContentView(R.layout.dlg_okcancel);
								pDlg.setCancelable(false);
								TextView txt = (TextView)pDlg.findViewById(R.id.d_txt_content);			
								txt.setText(getString(R.string.str_trustap_notcon));

								Button ok = (Button)pDlg.findViewById(R.id.d_btn_ok);
								ok.setText(getString(R.string.btn_ok));
								ok.setOnClickListener(new View.OnClickListener(){

									public void onClick(View v) {					
										// Re-entering through the handler runs the whole 1401
										// branch again, including refreshStudy and a new pDlg.
										isApIgnored=true;
										patientHandler.sendEmptyMessage(1401);
									}

								});

								Button cancel = (Button)pDlg.findViewById(R.id.d_btn_cancel);
								cancel.setText(getString(R.string.btn_cancel));
								cancel.setOnClickListener(new View.OnClickListener(){

									public void onClick(View v) {					
										isApIgnored=false;
										pDlg.dismiss();
									}

								});

								pDlg.show();
								return;
							}else isApIgnored=false;
						}

						// With automatic Wi-Fi enabled the trusted-network check is skipped and
						// the send goes ahead directly.
						if(GlobalVars.useAutoWifi){
							isPACS=false;
							DicomSendProcess();

							RefreshStudy(true);
						}else{
							GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
							WifiInfo info = GlobalVars.mainWifi.getConnectionInfo();
							final String currSSID = info.getSSID();
							boolean sIF=false;

							// Exact match against the saved list; its entries are added from
							// getSSID() itself, so they compare in the same form the platform
							// returns, quotes included where it adds them.
							for(int i=0;i<GlobalVars.trustedWifi.size();i++){
								if(currSSID.equals(GlobalVars.trustedWifi.get(i))){
									sIF=true;
									break;
								}
							}
							if(sIF){
								isPACS=false;
								DicomSendProcess();
		
								RefreshStudy(true);
							}else{
		
								if(pDlg != null){
									pDlg.dismiss();
									pDlg=null;
								}
								pDlg = new Dialog(PatientInfoActivity.this);
								pDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
								pDlg.setContentView(R.layout.dlg_secu_warn);
								// FLAG_NOT_TOUCH_MODAL lets touches outside this dialog reach the
								// windows behind it.
								pDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
								TextView txtSSID=(TextView) pDlg.findViewById(R.id.txt_ssid);
								txtSSID.setText(currSSID);
		
								Button btnTrust=(Button)pDlg.findViewById(R.id.btn_trust);
								btnTrust.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v) {																											
										// Trust: the SSID is appended and the whole list is saved
										// as a JSON array of {"ssid": value} objects under key
										// "TrustSSID" in the preferences file of the same name;
										// commit writes synchronously, and a JSON error skips only
										// the save.
										GlobalVars.trustedWifi.add(currSSID);			
		
										JSONArray arrJson = new JSONArray();
										JSONObject tempJson;
										try{
		
											for(int i=0;i<GlobalVars.trustedWifi.size();i++){
												tempJson = new JSONObject();
												tempJson.put("ssid", GlobalVars.trustedWifi.get(i));			
												arrJson.put(tempJson);
											}
											SharedPreferences trustedSSID = getSharedPreferences("TrustSSID", 0);
											SharedPreferences.Editor ed = trustedSSID.edit();
											ed.putString("TrustSSID", arrJson.toString());
											ed.commit();
										}catch (Exception e) {
											e.printStackTrace();
										}
		
										// After trusting, the send still runs, with isPACS cleared
										// first so a later 1401 does not repeat it.
										pDlg.dismiss();
										isPACS=false;
										DicomSendProcess();
		
										RefreshStudy(true);
									}
								});
		
								// Send once: the send runs but the SSID is not added to the
								// trusted list, so the same warning appears next time.
								Button btnOnce=(Button)pDlg.findViewById(R.id.btn_once);
								btnOnce.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v) {													
										pDlg.dismiss();
										isPACS=false;
										DicomSendProcess();
		
										RefreshStudy(true);
									}
								});
		
								Button btnCancel=(Button)pDlg.findViewById(R.id.btn_cancel);
								btnCancel.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v) {											
										// Cancel clears isPACS so no send stays pending.
										pDlg.dismiss();
										isPACS=false;
									}
								});
		
								pDlg.show();
							}
						}
					}else if(isStudyEmail){
						isStudyEmail=false;
						// Sends the whole study picked earlier by index, then RefreshStudy()
						// resets all checks and leaves snapshot mode.
						StudyEmailSendProcess(selectedStudyIdx);
						RefreshStudy();
					}else if(isStudyPACS){
						isStudyPACS=false;
						// Same restore of the user's DICOM export setting as in the PACS branch
						// above.
						GlobalVars.exDicom = isDicom;
						StudyDicomSendProcess(selectedStudyIdx);
						RefreshStudy();
					}else{
						// No pending flow: the conversion alone is reported, and every study's
						// check list is emptied in place.
						showSimpleMessage("", "Convert Finished.", pDlg);
						RefreshStudy();
						for(int i=0;i<snapChecks.size();i++){
							snapChecks.get(i).clear();
						}
					}
				}else{
					// export: let the user pick the destination folder
					if(pDlg != null){
						pDlg.dismiss();
						pDlg=null;
					}
					pDlg = new Dialog(ctx);
					new FileDialog(backupHandler, ctx, getString(R.string.DLG_TITLE_EXPORT_PATH), pDlg , true , Environment.getExternalStorageDirectory().getAbsolutePath());
				}
			}
			break;
			
			}
		}
	};
    /**
     * Messages from the study rows (arg1 is the study index): open or toggle a snapshot (1500),
     * scan into a study (1200), toggle a snapshot check (1300), delete a study with confirmation
     * (1230 to 1232), and send, export or email a whole study (1220, 1240, 1210).
     */
    @SuppressLint("HandlerLeak")
    Handler studyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // open a snapshot, or toggle its selection in snapshot mode
                case 1500: {
                    // arg1 is the study index and arg2 the snapshot index inside it; lastStudy is
                    // updated so the next refresh keeps this study in view.
                    lastStudy = msg.arg1;
                    mCurrStudy = (StudyInfoV6) mCurrPInfo.getStudys().get(msg.arg1);
                    SnapshotInfoV6 currSnap = (SnapshotInfoV6) mCurrStudy.getSnapshots().get(msg.arg2);
                    // In snapshot mode a tap toggles the snapshot in snapChecks for this study,
                    // which needs snapChecks to hold an entry for every study index.
                    if (isSnapMode) {
                        boolean isExist = false;
                        int snapIdx = msg.arg2;
                        for (int i = 0; i < snapChecks.get(lastStudy).size(); i++) {
                            if (snapIdx == snapChecks.get(lastStudy).get(i)) {
                                snapChecks.get(lastStudy).remove(i);
                                isExist = true;
                            }
                        }
                        if (!isExist)
                            snapChecks.get(lastStudy).add(snapIdx);
                        // Rebuilds the list with check boxes kept so the toggled state shows.
                        RefreshStudy(true);
                    } else {
                        // Snap type 2 opens SnapshotActivity and any other type opens
                        // RecordPlayerActivity; both get the patient ID, file path and snapshot
                        // name as extras.
                        if (currSnap.getSnapType() == 2) {
                            Intent snapPlayer = new Intent(PatientInfoActivity.this, SnapshotActivity.class);
                            snapPlayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The current patient and study are published in GlobalVars before the
                            // player starts, and pausetime marks the moment this screen hands off.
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
                    // ProcScan reads mCurrStudy, so it is set before the scan starts to scan into
                    // this study.
                    lastStudy = msg.arg1;
                    mCurrStudy = (StudyInfoV6) mCurrPInfo.getStudys().get(msg.arg1);
                    ProcScan();
                }
                break;
                // toggle a snapshot check inside a study
                case 1300: {
                    // arg1 is the snapshot index and arg2 the study index, the reverse of 1500;
                    // unlike 1500 the list is not redrawn here.
                    Log.i("TimeCheck", "Snapshot Sel Item:" + msg.arg1 + " StudyIdx:" + msg.arg2);
                    boolean isExist = false;
                    int checkperid = msg.arg1;
                    int studid = msg.arg2;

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
                    // Study delete confirmation; Delete posts 1231 and Cancel posts 1232.
                    pDlg = new Dialog(ctx);
                    showEventDialog(getString(R.string.DLG_TITLE_CAUTION),getString(R.string.DLG_MSG_STUDY_DELETE),
                            getString(R.string.btn_delete), getString(R.string.btn_cancel), 1231, 1232, studyHandler, pDlg);
                    // Set after the dialog is built; 1231 runs later on the same looper, so it
                    // reads this index.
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
                    // Marks a pending study PACS send so patientHandler 1401 can finish it if a
                    // conversion dialog is needed first.
                    isStudyPACS = true;
                    selectedStudyIdx = msg.arg1;
                    // Unlike btn_upload and 1401, automatic Wi-Fi here skips the SSID checks
                    // entirely; StudyDicomSendProcess then handles the network itself.
                    if(GlobalVars.useAutoWifi){
                        StudyDicomSendProcess(selectedStudyIdx);
                    }
                    else {
                        GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext()
                                .getSystemService(WIFI_SERVICE);
                        WifiInfo wifiinfo = GlobalVars.mainWifi.getConnectionInfo();
                        if(wifiinfo.getSSID().length() == 0 || wifiinfo.getSSID().contains("<unknown ssid>")){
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

                                        // Retries through a new 1220 message with the same study
                                        // index; isApIgnored lets that pass skip this prompt.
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
                        // Same trusted-SSID test as in patientHandler 1401, but without stopping
                        // at the first match; the result is the same.
                        for(int i=0; i<GlobalVars.trustedWifi.size(); i++){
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
                            pDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                            TextView t_ssid = (TextView) pDlg.findViewById(R.id.txt_ssid);
                            t_ssid.setText(currSSID);
                            Button b_truestapwifi = (Button) pDlg.findViewById(R.id.btn_trust);
                            b_truestapwifi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Trust: the SSID is added and the full list saved under
                                    // "TrustSSID" in the same JSON form the other trust buttons
                                    // use, then the study send proceeds.
                                    GlobalVars.trustedWifi.add(currSSID);
                                    try {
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
                            // Send once without saving the SSID.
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
                    // Export of one whole study; ExportProcessStudy sets isStudyExport again when
                    // it starts the dialog that continues the flow.
                    isStudyExport = false;
                    selectedStudyIdx = msg.arg1;
                    ExportProcessStudy(selectedStudyIdx);
                }
                break;
                case 1210: {
                    // Email of one whole study; StudyEmailSendProcess sets isStudyEmail itself if
                    // a conversion is needed first.
                    isStudyEmail = false;
                    selectedStudyIdx = msg.arg1;
                    StudyEmailSendProcess(selectedStudyIdx);
                }
                break;
            }
        }
    };
    //0=NameSort, 1=DateSort
    int sortMode = 0;
    /**
     * When true, the next RefreshPatientList selects the patient matching GlobalVars.patientInfo
     * instead of the last position, and then clears this flag.
     */
    boolean isFirst = true;
	// Snapshot 선택 기능 관련 UI
    //-----------------------Check & Dialog vars------------------------------------------
    boolean isSnapMode = false;
    /**
     * Set by the edit button of the detail dialog; it shows the delete button and makes
     * SavePatient update the record found by its old ID.
     */
    boolean isModifyMode = false;
	//patient add mode
    boolean isAddMode = false;
    /**
     * The detail dialog's text fields, whose keyboards hideKeyboard closes; showPatientDetail
     * appends the four fields each time it runs.
     */
    ArrayList<View> ViewArr = new ArrayList<>();
    int datePickMode = 0; // 0 : BirthDay , 1 : LMP, 2 : EDD

    /**
     * Receives a picked date, writes it as yyyyMMdd into the field datePickMode names, and fills
     * the dependent field: the age from a birth date, the EDD from an LMP or the LMP from an EDD.
     */
    private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, so one is added: month index 0 becomes "01" in the
            // text.
            String pickedDate = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            if (datePickMode == 0) {
                d_txt_dob.setText(pickedDate);
                Date currentTime = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
                int pYear = Integer.parseInt(formatter.format(currentTime));
                int pi_year = Integer.parseInt(pickedDate.substring(0, 4));
                int pi_month = Integer.parseInt(pickedDate.substring(4, 6));
                int pi_day = Integer.parseInt(pickedDate.substring(6, 8));

                formatter = new SimpleDateFormat("MM");
                int pi_month2 = Integer.parseInt(formatter.format(currentTime));

                formatter = new SimpleDateFormat("dd");
                int pi_day2 = Integer.parseInt(formatter.format(currentTime));

                // Age is the year difference, less one when this year's birthday is still to come;
                // it compares month*100+day, so birth month 6 day 15 gives 615 and today month 3
                // day 10 gives 310, and 615 > 310 subtracts one.
                int tAge = pYear - pi_year;
                if(pi_month * 100 + pi_day > pi_month2 * 100 + pi_day2)
                    --tAge;
                d_txt_age.setText("" + tAge);

            } else if (datePickMode == 1) {
                d_txt_lmp.setText(pickedDate);
                SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyyMMdd");
                Date dateTime = null;
                try {
                    dateTime = dateFormat.parse(pickedDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateTime);
                    cal.add(cal.DATE, 7);
                    cal.add(cal.MONTH, 9);
                    d_txt_edd.setText("" + dateFormat.format(cal.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (datePickMode == 2) {

                d_txt_edd.setText(pickedDate);
                SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyyMMdd");
                Date dateTime = null;
                try {
                    dateTime = dateFormat.parse(pickedDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateTime);
                    cal.add(cal.DATE, -7);
                    cal.add(cal.MONTH, -9);
                    d_txt_lmp.setText("" + dateFormat.format(cal.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * DICOM records for the current PACS send, rebuilt by DicomSendProcess and
     * StudyDicomSendProcess and read by the send thread in wifiHandler case 1.
     */
    ArrayList<DcmFileInfo> sendDcmList = new ArrayList<>();

    /**
     * The user's DICOM export setting, saved while a PACS send forces GlobalVars.exDicom to true
     * and restored when that send ends or stops.
     */
    boolean isDicom = false;

    // Handles DICOM sending, patient assignment, settings screens and file sharing
    @SuppressLint("HandlerLeak")
    Handler wifiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            String title;
            String contents;

            switch (msg.what) {
                // Connection failure report; only a text message is shown and no flow state is
                // cleared.
                case 0:
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    pDlg = new Dialog(PatientInfoActivity.this);
                    title = "";
                    contents = "Connection Failed.";
                    showSimpleMessage(title, contents, pDlg);
                    break;

                // Sends every file in sendDcmList on a background thread behind a progress dialog,
                // then posts case 2 with the result text.
                case 1:
                    GlobalVars.exDicom = isDicom;
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    pDlg = new Dialog(PatientInfoActivity.this);
                    String msgContents = "\n Dicom File Sending... \n";
                    showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), msgContents, pDlg,
                            false);

                    new Thread() {
                        public void run() {
                            super.run();

                            int failedCount = 0;

                            // Files are sent one after another; any nonzero code from SendDicom
                            // counts as a failure and the loop goes on with the next file.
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

                            // The result text puts the failed count over the total, so 1 failure
                            // out of 4 files gives "1/4".
                            android.os.Message msgSac = new android.os.Message();
                            msgSac.what = 2;
                            msgSac.obj = "Dicom send finished.\n " + (failedCount) + "/"
                                    + sendDcmList.size();
                            wifiHandler.sendMessage(msgSac);
                        }
                    }.start();
                    break;

                // Shows the send result; RefreshStudy() then clears all checks and leaves snapshot
                // mode.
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

                // Scan hand-off: if no patient is selected a placeholder patient is created and
                // saved first, then the current patient and study go to GlobalVars and result code
                // 11 closes this screen.
                case 3: {
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    if (null == mCurrPInfo) {
                        mCurrPInfo = new PatientInfoV6();
                        mCurrPInfo.setPatientName("NoName");
                        Date time = new Date();
                        // The placeholder ID is the current time as yyyyMMddHHmmss, so two
                        // placeholders made in the same second get the same ID.
                        SimpleDateFormat EEE_MMMMM_ddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
                        String dateStr = EEE_MMMMM_ddHHmmss.format(time);

                        mCurrPInfo.setPatientID(dateStr + "");
                        mCurrPInfo.setGender("Male");

                        mCurrPInfo.setProfileFilesPath("");
                        mCurrPInfo.BirthDate = "";
                        mCurrPInfo.setRegDate(System.currentTimeMillis());

                        mCurrPInfo.setNotes("");

                        // Mode 0 is the same insert mode SavePatient uses for a new patient.
                        GlobalVars.jni.UpsertPatientInfo(0, mCurrPInfo);
                    }

                    GlobalVars.patientInfo = mCurrPInfo;
                    GlobalVars.studyInfo = mCurrStudy;
                    GlobalVars.patientInfob = mCurrPInfo;
                    GlobalVars.isAssigned = true;
                    setResult(11);
                    finish();
                }
                break;

                // Opens the system share sheet for the URIs in sendlist; with sendlist null or
                // empty it returns without doing anything.
                case 10: {
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    if (sendlist == null) {
                        return;
                    }

                    if (sendlist.size() == 0) {
                        return;
                    }

                    Intent shareInt;
                    // More than one URI needs ACTION_SEND_MULTIPLE with a list extra; a single URI
                    // uses ACTION_SEND with one stream extra.
                    if (sendlist.size() > 1) {
                        shareInt = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    }
                    else {
                        shareInt = new Intent(Intent.ACTION_SEND);
                    }
                    shareInt.addCategory(Intent.CATEGORY_DEFAULT);
                    // The read and write grant flags let the receiving app open the FileProvider
                    // URIs.
                    shareInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareInt.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    GlobalVars.pausetime = System.currentTimeMillis();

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

                    // Request code 44 is not handled in onActivityResult, which only acts on 33,
                    // so the share result is ignored.
                    startActivityForResult(Intent.createChooser(shareInt, "Share"), 44);
                }
                break;

                // Settings button of the "SSID not set" prompt: opens the settings screen on its
                // Wi-Fi section.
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

                // Settings button of the "PACS not set" prompt: opens the settings screen on its
                // DICOM section.
                case 22: {
                    if (null != pDlg) {
                        pDlg.dismiss();
                        pDlg = null;
                    }

                    Intent exportIntent = new Intent(ctx, FullSettingActivity.class);
                    exportIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    exportIntent.putExtra("isDicomSetting", true);
                    startActivity(exportIntent);
                }
                break;

            }
        };
    };

    /**
     * Path of a newly picked profile picture, set by onActivityResult; SavePatient copies it into
     * the patient's folder when it is not empty.
     */
    String tempProfilePath = "";

    /**
     * Byte totals for the export progress percentage, written by the export worker thread and by
     * copyFile.
     */
    long exportTotal = 0;
    long exportCurr = 0;
    /**
     * Set by copyFile on any copy error; the completion message then shows the failure text
     * instead of the folder.
     */
    boolean exportFailed = false;
	@SuppressLint("HandlerLeak")
	Handler backupHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Export finished: shows the failure text or the destination folder, logs the export,
			// and clears whichever export flag was set.
			case 1: {
				if (pDlg != null) {
					pDlg.dismiss();
					pDlg = null;
				}
				pDlg = new Dialog(ctx);
				showSimpleMessage(
						getString(R.string.DLG_TITLE_CONVERTING_RESULT),
						exportFailed ? getString(R.string.str_export_failed) :
						String.format(getString(R.string.DLG_MSG_BACKUP_RESULT),
								msg.obj + ""), pDlg);

				appLog = new AppLog();
				appLog.timestamp = System.currentTimeMillis();
				appLog.log = ctx.getString(R.string.str_log_export);
				GlobalVars.jni.UpsertAppLog(appLog);

				if (isExport) {
					isExport = false;
					// A snapshot export keeps its checks with RefreshStudy(true); a study export
					// resets them with RefreshStudy().
					RefreshStudy(true);
				} else if (isStudyExport) {
					isStudyExport = false;
					RefreshStudy();
				}
			}
				break;
			// Destination folder chosen in the FileDialog; msg.obj holds it as a File, and the
			// copy runs on a worker thread behind a progress dialog.
			case 10: {
				destDir = (File) msg.obj;
				if (pDlg != null) {
					pDlg.dismiss();
					pDlg = null;
				}

				if (msg.arg1 == 1) {
					Log.e("TimeCheck", " DicomExport " + snapChecks.size());
				}
				final int kind = msg.arg1;

				pDlg = new Dialog(ctx);

				// copyFile sends percentage updates to this progress dialog through its handler.
				backupPrgdlg = new PmsgDialog(ctx,
						getString(R.string.DLG_PROGRESS_TITLE),
						getString(R.string.DLG_MSG_EXPORT_PROG), pDlg, false);

				new Thread() {
					public void run() {
						scanner = new JMediaScanner(ctx);

						// 전체사이즈 로딩
						exportTotal = 0;
						exportFailed = false;
						// Snapshot export walks snapChecks, whose outer index is the study and
						// inner values are snapshot positions; a study export walks every snapshot
						// of exportStudyIdx.
						if (isExport) {
							for (int i = 0; i < snapChecks.size(); i++) {
								ArrayList<Integer> snapCheck = snapChecks.get(i);
								for (int j = 0; j < snapCheck.size(); j++) {
									int snapIdx = snapCheck.get(j);
									SnapshotInfoV6 snap = (SnapshotInfoV6) ((StudyInfoV6) mCurrPInfo.getStudys()
											.get(i)).getSnapshots().get(snapIdx);

									String Path = snap.getJpg();
									// A path counts only when it is non-null, non-empty and not
									// the literal text "null".
									if (Path != null && !Path.isEmpty()
											&& !Path.equals("null")) {
										File srcFile = new File(Path);
										srcFile.setReadable(true);
										// File.length() returns 0 for a missing file, so such a
										// file adds nothing to the total.
										exportTotal += srcFile.length();
									}

									Path = snap.getMp4();
									if (Path != null && !Path.isEmpty()
											&& !Path.equals("null")) {
										File srcFile = new File(Path);
										srcFile.setReadable(true);
										exportTotal += srcFile.length();
									}

									ArrayList<DcmFileInfo> dcmPathList = snap
											.getDcmFileInfos();
									// DICOM files are counted only while GlobalVars.exDicom is on,
									// matching the copy pass below.
									if (dcmPathList != null
											&& dcmPathList.size() > 0
											&& GlobalVars.exDicom) {
										for (int k = 0; k < dcmPathList.size(); k++) {
											Path = dcmPathList.get(k).DcmPath;
											if (Path != null
													&& !Path.isEmpty()
													&& !Path.equals("null")) {
												File srcFile = new File(Path);
												srcFile.setReadable(true);
												exportTotal += srcFile.length();
											}
										}
									}

									// 스냅샷 동기화 파일을 포함할 경우만..
									if (GlobalVars.isHcmHcp) {
										Path = snap.getPath();
										if (Path != null && !Path.isEmpty()
												&& !Path.equals("null")) {
											File srcFile = new File(Path);
											srcFile.setReadable(true);
											exportTotal += srcFile.length();
										}
									}
								}
							}

							exportCurr = 0;
							// renameSeq is shared by every file of this export and never reset, so
							// prefixes keep growing: a first clash gives "(1)a.jpg", and a later
							// clash on another file gives "(2)b.jpg".
							int renameSeq = 1;
							for (int i = 0; i < snapChecks.size(); i++) {
								ArrayList<Integer> snapCheck = snapChecks.get(i);
								for (int j = 0; j < snapCheck.size(); j++) {
									int snapIdx = snapCheck.get(j);
									SnapshotInfoV6 snap = (SnapshotInfoV6) ((StudyInfoV6) mCurrPInfo.getStudys()
											.get(i)).getSnapshots().get(snapIdx);

									String Path = snap.getJpg();
									if (Path != null && !Path.isEmpty()
											&& !Path.equals("null")) {
										File srcFile = new File(Path);
										srcFile.setReadable(true);
										String outPath = destDir
												+ "/"
												+ srcFile.getName();
										File destFile = new File(outPath);
										srcFile = new File(Path);
										outPath = destDir + "/"
												+ srcFile.getName();
										destFile = new File(outPath);
										// Loops until the name is free, so no existing file in the
										// folder is overwritten.
										while (destFile.exists()) {
											outPath = destDir
													+ "/("+ renameSeq + ")"
													+ srcFile.getName();
											destFile = new File(outPath);
											++renameSeq;

											Log.e("TimeCheck","   File Exists...rename : " + outPath);
										}
										// The copy result is not checked here; a failed copy sets
										// exportFailed inside copyFile.
										copyFile(srcFile, outPath);
									}

									Path = snap.getMp4();
									// MP4 files are copied only when GlobalVars.exMp4 is on.
									if (Path != null && !Path.isEmpty()
											&& !Path.equals("null") && GlobalVars.exMp4) {
										File srcFile = new File(Path);
										srcFile.setReadable(true);
										String outPath = destDir
												+ "/"
												+ srcFile.getName();
										File destFile = new File(outPath);
										srcFile = new File(Path);
										outPath = destDir + "/"
												+ srcFile.getName();
										destFile = new File(outPath);
										while (destFile.exists()) {
											outPath = destDir
													+ "/("+ renameSeq + ")"
													+ srcFile.getName();
											destFile = new File(outPath);
											++renameSeq;

											Log.e("TimeCheck","   File Exists...rename : " + outPath);
										}
										copyFile(srcFile, outPath);
									}

									// 스냅샷 동기화 파일을 포함할 경우만..
									if (GlobalVars.isHcmHcp) {
										Path = snap.getPath();
										if (Path != null && !Path.isEmpty()
												&& !Path.equals("null")) {
											File srcFile = new File(Path);
											srcFile.setReadable(true);
											String outPath = destDir
													+ "/"
													+ srcFile
															.getName();
											File destFile = new File(outPath);
											srcFile = new File(Path);
											outPath = destDir + "/"
													+ srcFile.getName();
											destFile = new File(outPath);
											while (destFile.exists()) {
												outPath = destDir
														+ "/("+ renameSeq + ")"
														+ srcFile.getName();
												destFile = new File(outPath);
												++renameSeq;

												Log.e("TimeCheck","   File Exists...rename : " + outPath);
											}
											copyFile(srcFile, outPath);
										}
									}

									ArrayList<DcmFileInfo> dcmPathList = snap.getDcmFileInfos();
									if (dcmPathList != null && dcmPathList.size() > 0 && GlobalVars.exDicom) {
										for (int k = 0; k < dcmPathList.size(); k++) {
											String inPath = dcmPathList.get(k).DcmPath;
											if (inPath != null && !inPath.isEmpty() && !inPath.equals("null")) {
												File srcFile = new File(inPath);
												srcFile.setReadable(true);
												String outPath = destDir + "/" + srcFile.getName();
												File destFile = new File(outPath);
												srcFile = new File(inPath);
												// DICOM copies are named after the snapshot: with
												// several files they become name_0.dcm, name_1.dcm
												// and so on, and a single file becomes name.dcm. A
												// clash falls back to the "(n)" prefix on the source
												// file's name instead.
												if (dcmPathList.size()>1) {
													outPath = destDir + "/" + snap.SnapshotName + "_"+k+".dcm";
												} else {
													outPath = destDir + "/" + snap.SnapshotName + ".dcm";
												}
												
												destFile = new File(outPath);
												while (destFile.exists()) {
													outPath = destDir + "/("+ renameSeq + ")" + srcFile.getName();
													destFile = new File(outPath);
													++renameSeq;
													Log.e("TimeCheck", "   File Exists...rename : " + outPath);
												}
												
												copyFile(srcFile, outPath);
											}
										}
									}
								}
							}
						} else if (isStudyExport) {
							// Study export: all snapshots of the study chosen by index, with the
							// same size pass, copy pass and file rules as the snapshot export.
							ArrayList<SnapshotInfoV6> snapshots = ((StudyInfoV6) mCurrPInfo
									.getStudys().get(exportStudyIdx))
									.getSnapshots();
							int snapTotal = snapshots.size();
							for (int i = 0; i < snapTotal; i++) {
								SnapshotInfoV6 snap = snapshots.get(i);

								String Path = snap.getJpg();
								if (Path != null && !Path.isEmpty()
										&& !Path.equals("null")) {
									File srcFile = new File(Path);
									srcFile.setReadable(true);
									exportTotal += srcFile.length();
								}

								Path = snap.getMp4();
								if (Path != null && !Path.isEmpty()
										&& !Path.equals("null")) {
									File srcFile = new File(Path);
									srcFile.setReadable(true);
									exportTotal += srcFile.length();
								}

								// 스냅샷 동기화 파일을 포함할 경우만..
								if (GlobalVars.isHcmHcp) {
									Path = snap.getPath();
									if (Path != null && !Path.isEmpty()
											&& !Path.equals("null")) {
										File srcFile = new File(Path);
										srcFile.setReadable(true);
										exportTotal += srcFile.length();
									}
								}

								ArrayList<DcmFileInfo> dcmPathList = snap.getDcmFileInfos();
								if (dcmPathList != null && dcmPathList.size() > 0 && GlobalVars.exDicom) {
									for (int k = 0; k < dcmPathList.size(); k++) {
										Path = dcmPathList.get(k).DcmPath;
										if (Path != null && !Path.isEmpty() && !Path.equals("null")) {
											File srcFile = new File(Path);
											srcFile.setReadable(true);
											exportTotal += srcFile.length();
										}
									}
								}
							}

							exportCurr = 0;
							int renameSeq = 1;
							for (int i = 0; i < snapTotal; i++) {
								SnapshotInfoV6 snap = snapshots.get(i);

								String Path = snap.getJpg();
								if (Path != null && !Path.isEmpty()
										&& !Path.equals("null")) {
									File srcFile = new File(Path);
									srcFile.setReadable(true);
									String outPath = destDir
											+ "/"
											+ srcFile.getName();
									File destFile = new File(outPath);
									srcFile = new File(Path);
									outPath = destDir + "/"
											+ srcFile.getName();
									destFile = new File(outPath);
									while (destFile.exists()) {
										outPath = destDir
												+ "/("+ renameSeq + ")"
												+ srcFile.getName();
										destFile = new File(outPath);
										++renameSeq;

										Log.e("TimeCheck","   File Exists...rename : " + outPath);
									}
									copyFile(srcFile, outPath);
								}

								Path = snap.getMp4();
								if (Path != null && !Path.isEmpty()
										&& !Path.equals("null") && GlobalVars.exMp4) {
									File srcFile = new File(Path);
									srcFile.setReadable(true);
									String outPath = destDir
											+ "/"
											+ srcFile.getName();
									File destFile = new File(outPath);
									srcFile = new File(Path);
									outPath = destDir + "/"
											+ srcFile.getName();
									destFile = new File(outPath);
									while (destFile.exists()) {
										outPath = destDir
												+ "/("+ renameSeq + ")"
												+ srcFile.getName();
										destFile = new File(outPath);
										++renameSeq;

										Log.e("TimeCheck","   File Exists...rename : " + outPath);
									}
									copyFile(srcFile, outPath);
								}

								// 스냅샷 동기화 파일을 포함할 경우만..
								if (GlobalVars.isHcmHcp) {
									Path = snap.getPath();
									if (Path != null && !Path.isEmpty()
											&& !Path.equals("null")) {
										File srcFile = new File(Path);
										srcFile.setReadable(true);
										String outPath = destDir
												+ "/"
												+ srcFile
														.getName();
										File destFile = new File(outPath);
										srcFile = new File(Path);
										outPath = destDir + "/"
												+ srcFile.getName();
										destFile = new File(outPath);
										while (destFile.exists()) {
											outPath = destDir
													+ "/("+ renameSeq + ")"
													+ srcFile.getName();
											destFile = new File(outPath);
											++renameSeq;

											Log.e("TimeCheck","   File Exists...rename : " + outPath);
										}
										copyFile(srcFile, outPath);
									}
								}

								ArrayList<DcmFileInfo> dcmPathList = snap.getDcmFileInfos();
								if (dcmPathList != null && dcmPathList.size() > 0 && GlobalVars.exDicom) {
									for (int k = 0; k < dcmPathList.size(); k++) {
										String inPath = dcmPathList.get(k).DcmPath;
										if (inPath != null && !inPath.isEmpty() && !inPath.equals("null")) {
											File srcFile = new File(inPath);
											srcFile.setReadable(true);
											String outPath = destDir + "/" + srcFile.getName();
											File destFile = new File(outPath);
											srcFile = new File(inPath);
											if (dcmPathList.size()>1) {
												outPath = destDir + "/" + snap.SnapshotName + "_"+k+".dcm";
											} else {
												outPath = destDir + "/" + snap.SnapshotName + ".dcm";
											}
											
											destFile = new File(outPath);
											while (destFile.exists()) {
												outPath = destDir + "/("+ renameSeq + ")" + srcFile.getName();
												destFile = new File(outPath);
												++renameSeq;
												Log.e("TimeCheck", "   File Exists...rename : " + outPath);
											}
											
											copyFile(srcFile, outPath);
										}
									}
								}
							}
						}

						// The shown path is relative to external storage: a destination under the
						// external storage root in a folder "Download" is shown as "/Download/".
						returnStr = destDir.getAbsolutePath()
								.replace(
										Environment
												.getExternalStorageDirectory()
												.getAbsolutePath(), "")
								+ "/";

						// Posted from the worker thread; backupHandler was created on the main
						// thread, so case 1 runs its dialog work there.
						Message msgconv = new Message();
						msgconv.what = 1;
						msgconv.obj = returnStr + " \n";
						returnStr = "";
						backupHandler.sendMessage(msgconv);
					}
				}.start();

			}
			}

		}
	};

	/**
	 * Set by ExportProcessStudy before its dialogs open, and read by the export worker thread when
	 * isStudyExport is set.
	 */
	int exportStudyIdx = 0;

	/**
	 * Registers with the activity manager, goes full screen, records display metrics, picks the
	 * tablet or phone layout, reads the intent extras and builds the UI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		start_time = System.currentTimeMillis();

		// Paired with removeActivity in onDestroy.
		GlobalVars.am.addActivity(this);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		GlobalVars.density = GlobalVars.metrics.density;
		GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;

		// Device 구분.
		boolean isTablet = (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
				|| ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && GlobalVars.densityDPI > 320);
		if (isTablet) { // Tablet
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 0;
			setContentView(R.layout.ly_patientinfo_tab);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 1;
			setContentView(R.layout.ly_patientinfo);
		}

		// ctx must be set before setPatientUI, which builds dialogs, adapters and the Wi-Fi
		// lookups with it.
		ctx = this;
		enter_intercepter = new View.OnKeyListener() {

			// Enter in the search box applies the filter and selects the first row; Enter in any
			// other field only hides the keyboard. Returning true consumes the key so no newline
			// is typed.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {

					if (v.getId() == R.id.edt_search) {
						// Edit Text
						String param = edt_search.getText().toString();

						list_patient.setFilterText(param);
						patientListADT.fillter(param);
						selChecks.clear(); // fillter dropped the adapter's checks; positions now index other patients
						mgr.hideSoftInputFromWindow(
								edt_search.getWindowToken(), 0);
						edt_search.clearFocus();

						setPatientData(0);
					} else {
						hideKeyboard(ViewArr);
					}
					return true;
				}

				return false;
			}
		};

		// selected and selectedStudy come from the launching screen. The first RefreshPatientList
		// resets selected, but selectedStudy stays and lets RefreshStudy scroll to that study.
		Intent intent = getIntent();
		selected = intent.getStringExtra("PatientID");
		selectedStudy = intent.getStringExtra("StudyID");
		isFromMain = intent.getBooleanExtra("isFromMain", false);

		// Forces the first list load to select the patient in GlobalVars.patientInfo.
		isFirst = true;

		// setPatientUI already loads the list and selects a patient; the next call selects lastSel
		// again on the finished UI.
		setPatientUI();
		setPatientData(lastSel);

		Log.e("TimeCheck", "new PatientAct :" + (System.currentTimeMillis() - start_time));
	}

	/**
	 * Reloads every patient from the database, sorts by mode, on the first load after isFirst is
	 * set selects the patient in GlobalVars.patientInfo, and builds a new adapter that starts with
	 * no checks.
	 */
	public void RefreshPatientList() {
		pList = GlobalVars.jni.getAllPatients();

		// sortMode 1 sorts by study date and any other value by patient name.
		if (sortMode == 1) pList = ArraySortUtil.SortByStudyDateChris(pList);
		else pList = ArraySortUtil.SortByPatientName(pList);

		if (isFirst) {
			isFirst = false;
			lastSel = 0;
			lastStudy = 0;
			selected = "";

			// Falls back to row 0 when GlobalVars.patientInfo is unset, has an empty ID, or is not
			// in the list.
			if (GlobalVars.patientInfo != null&& GlobalVars.patientInfo.PatientID.length() > 0) {
				for (int i = 0; i < pList.size(); i++) {
					if (GlobalVars.patientInfo.PatientID.equals(pList.get(i).PatientID)) {
						lastSel = i;

						selected = pList.get(i).PatientID;
						break;
					}
				}
			}
		}

		// With no patients the "no patient" text shows and setPatientData below hides the detail
		// pane.
		if (pList.size() > 0) txt_nopatient.setVisibility(View.GONE);
		else txt_nopatient.setVisibility(View.VISIBLE);

		patientListADT = new PatientListADT(ctx, 0, pList, patientHandler, sortMode);
		list_patient.setAdapter(patientListADT);
		patientListADT.notifyDataSetChanged();

		setPatientData(lastSel);
	}

	/**
	 * The snapshot panel is made visible when its slide-in starts and hidden only when its
	 * slide-out ends, so the slide-out animation can be seen.
	 */
	Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			if (isSnapMode) ly_snapmode.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (!isSnapMode) ly_snapmode.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};

    /**
     * Binds the main views and their listeners, makes sure the native database is ready, sizes the
     * study list after layout and loads the patient list sorted by name.
     */
    public void setPatientUI() {
        txt_nopatient = (TextView) findViewById(R.id.txt_nopatient);

        txt_edd = (TextView) findViewById(R.id.txt_edd);
        txt_lmp = (TextView) findViewById(R.id.txt_lmp);
        ly_edd = (LinearLayout) findViewById(R.id.ly_edd);

        txt_nostudy = (TextView) findViewById(R.id.txt_nostudy);
        // Tapping the "no study" text starts a scan with no study chosen.
        txt_nostudy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCurrStudy = null;
                ProcScan();
            }
        });

        ly_snapmode = (LinearLayout) findViewById(R.id.ly_snapmode);
        // The snapshot panel starts 500 pixels below its place; snapshot mode animates it to 0 and
        // back to 500.
        ly_snapmode.animate().translationY(500).setListener(animatorListener);
        txt_editmode = (TextView) findViewById(R.id.txt_editmode);
        // Toggles snapshot mode; leaving it through ShowSnapCheck(false) empties every check list.
        txt_editmode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
                // Export of the checked snapshots; it shows a message when none is checked.
                ExportProcess();
            }
        });

        btn_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share of the checked snapshots through the system share sheet.
                EmailSendProcess();
            }
        });
        // PACS upload of the checked snapshots with the same Wi-Fi checks as patientHandler 1401,
        // but the "not connected" prompt retries by clicking this button again.
        btn_upload.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With automatic Wi-Fi on, DicomSendProcess handles the network itself, so both
                // checks below are skipped.
                if (GlobalVars.useAutoWifi) {
                    DicomSendProcess();
                    return;
                }
                GlobalVars.mainWifi = (WifiManager) ctx
                        .getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();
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
                                // performClick runs this listener again, and the set isApIgnored
                                // lets that pass go on to the trust check.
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
                    isApIgnored = false;
                }
                GlobalVars.mainWifi = (WifiManager) ctx
                        .getApplicationContext().getSystemService(
                                Context.WIFI_SERVICE);
                WifiInfo targetWifiInfo = GlobalVars.mainWifi.getConnectionInfo();
                final String currSSID = targetWifiInfo.getSSID();
                boolean isTrusted = false;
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
                            // Trust: the SSID is added and the full list saved under "TrustSSID"
                            // as JSON before the send.
                            GlobalVars.trustedWifi.add(currSSID);
                            try {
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
                // Counts the checks in every study; with none a message is shown instead of the
                // delete confirmation.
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
                // The adapter's isShow tells whether the list shows check boxes; turning it off
                // also drops the adapter's own checks.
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

        // Date sort clears the search text, leaves delete mode, drops all checks and sets isFirst
        // so the reload reselects the patient in GlobalVars.patientInfo.
        btn_datesort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                edt_search.setText("");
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

        // Name sort does the same resets as date sort with sortMode 0.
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

        // IME_FLAG_NO_EXTRACT_UI keeps the full-screen extract editor from covering the landscape
        // layout while typing.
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

            // Filters on every edit, so the list follows the search text as it is typed.
            @Override
            public void afterTextChanged(Editable arg0) {
                String t = edt_search.getText().toString();
                list_patient.setFilterText(t);
                patientListADT.fillter(t);
                selChecks.clear(); // fillter dropped the adapter's checks; positions now index other patients
                setPatientData(0);
            }
        });
        btn_search.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String t = edt_search.getText().toString();
                list_patient.setFilterText(t);
                patientListADT.fillter(t);
                selChecks.clear(); // fillter dropped the adapter's checks; positions now index other patients
                mgr.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                setPatientData(0);
            }
        });

        list_study = (ListView) findViewById(R.id.list_study);
        // If no other screen has set up the native decoder yet, it is created, its DICOM server is
        // started with the app's files directory and the app settings are loaded; each later jni
        // call depends on this.
        if (GlobalVars.jni == null) {
            GlobalVars.jni = new ImageDecoder();
            GlobalVars.jni.DicomServerInit(null, getFilesDir().getAbsolutePath() + "/");
            GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
        }
        studys = GlobalVars.jni.getAllStudyInfo(0, "");

        // The list width is known only after layout, so the first study adapter is built in a
        // posted Runnable with one empty check list per study.
        list_study.post(new Runnable() {
            @Override
            public void run() {
                listWidth = list_study.getWidth();
                Log.e("TimeCheck", "listStudy w:" + listWidth + " studys:" + studys.size());

                if (mCurrPInfo != null) {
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


        // list_patient must be bound before RefreshPatientList, which sets its adapter.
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
                // In delete mode the position is toggled in selChecks and in the adapter's
                // listitem at the same index, keeping the two lists parallel; the tapped patient
                // is selected in either mode.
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
                setPatientData(p);
            }
        });

        btn_profile = (ImageButton) findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Mode 0 opens the detail dialog read-only for the current patient.
                showPatientDetail(0);
            }
        });
        btn_patient_add = (Button) findViewById(R.id.btn_patient_add);
        btn_patient_add.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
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
                // Back asks before leaving, the same as the hardware back key.
                showFinishDialog(
                        getString(R.string.DLG_TITLE_LEAVE),
                        getString(R.string.DLG_MSG_LEAVE),
                        PatientInfoActivity.this, false);
            }
        });
        btn_scan = (ImageButton) findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A null study makes the scan start without a chosen study.
                mCurrStudy = null;
                ProcScan();
            }
        });
    }
	
	/**
	 * Refreshes with check boxes hidden, which also empties snapChecks and leaves snapshot mode.
	 */
	public void RefreshStudy()
	{
		RefreshStudy(false);
	}
	
	/**
	 * Builds a new detail dialog on each call: mode 0 shows the current patient read-only, any
	 * other mode opens an empty register form. Every dialog view field is rebound here, so
	 * set_enable, set_disable and SavePatient act on the newest dialog.
	 */
	public void showPatientDetail(final int mode)
	{
		if(patientInfoDlg != null)
		{
			patientInfoDlg.dismiss();
			patientInfoDlg = null;
		}
		
		patientInfoDlg = new Dialog(ctx);
		patientInfoDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		patientInfoDlg.setContentView(R.layout.ly_pinfodetail);

		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
    	int w = dm.widthPixels;
    	int h = dm.heightPixels;
    	
    	WindowManager.LayoutParams wl = patientInfoDlg.getWindow().getAttributes();
    	// The dialog takes 63 percent of the screen width and the full height; a 1920-pixel-wide
    	// screen gives 1209 pixels.
    	wl.width = (int)(w * 0.63f);
    	wl.height = ViewGroup.LayoutParams.MATCH_PARENT;        		

    	patientInfoDlg.getWindow().setAttributes( wl );
		
		patientInfoDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The panned layout keeps a focused field visible, and the keyboard stays hidden until a
		// field is tapped.
		patientInfoDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if(isAddMode)
		{
			// Register mode blocks Back and outside taps, so the form only closes through the
			// close button and its confirmation.
			patientInfoDlg.setCancelable(false);
		}
		
		txt_pinfodetail = (TextView)patientInfoDlg.findViewById(R.id.txt_pinfodetail);

		clear_dob = (ImageButton)patientInfoDlg.findViewById(R.id.clear_dob);
		clear_lmp = (ImageButton)patientInfoDlg.findViewById(R.id.clear_lmp);
		clear_edd = (ImageButton)patientInfoDlg.findViewById(R.id.clear_edd);
		clear_sex = (ImageButton)patientInfoDlg.findViewById(R.id.clear_sex);
		
		// Clearing the birth date also clears the age derived from it.
		clear_dob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				d_txt_dob.setText("");
				d_txt_age.setText("");
			}
		});
		
		// LMP and EDD are derived from each other, so clearing either one clears both.
		clear_lmp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				d_txt_lmp.setText("");
				d_txt_edd.setText("");
			}
		});
		
		clear_edd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				d_txt_lmp.setText("");
				d_txt_edd.setText("");
			}
		});
		
		// Clearing the gender resets the image to the neutral placeholder unless a profile photo
		// is loaded.
		clear_sex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				d_txt_sex.setText("");
				if(patientPic == null)
					d_img_profile.setImageResource(R.drawable.img_other);
			}
		});

		edt_lname = (EditText) patientInfoDlg.findViewById(R.id.edt_lname);
		// The original backgrounds are saved because set_disable replaces them with transparent
		// color and set_enable puts these back.
		drawable_edt_lname = edt_lname.getBackground();

		edt_fname = (EditText) patientInfoDlg.findViewById(R.id.edt_fname);
		drawable_edt_fname = edt_fname.getBackground();

		edt_pid = (EditText) patientInfoDlg.findViewById(R.id.edt_pid);
		drawable_edt_pid = edt_pid.getBackground();

		edt_note = (EditText) patientInfoDlg.findViewById(R.id.edt_note);
		drawable_edt_note = edt_note.getBackground();
		
		d_btn_patient_delete = (Button)patientInfoDlg.findViewById(R.id.d_btn_patient_delete);
		d_txt_age = (TextView)patientInfoDlg.findViewById(R.id.txt_age);
		d_txt_sex = (TextView)patientInfoDlg.findViewById(R.id.txt_sex);
		d_txt_dob = (TextView)patientInfoDlg.findViewById(R.id.txt_dob);
		d_txt_lmp = (TextView)patientInfoDlg.findViewById(R.id.txt_lmp);
		d_txt_edd = (TextView)patientInfoDlg.findViewById(R.id.txt_edd);
		d_txt_hospital = (TextView)patientInfoDlg.findViewById(R.id.d_txt_hospital);
		btn_d_close = (ImageButton)patientInfoDlg.findViewById(R.id.btn_d_close);
		btn_d_edit = (ImageButton)patientInfoDlg.findViewById(R.id.btn_d_edit);
		d_btn_patient_save = (ImageButton)patientInfoDlg.findViewById(R.id.btn_d_save);
		d_img_profile = (ImageView)patientInfoDlg.findViewById(R.id.img_profile);
		d_txt_org = (TextView)patientInfoDlg.findViewById(R.id.d_txt_org);
		
		// Institution name from the app settings, shown in the dialog header; d_txt_hospital below
		// gets the same value.
		d_txt_org.setText("" + GlobalVars.appSettings.InstitutionName);
		
		ViewArr.add(edt_pid);
		ViewArr.add(edt_lname);
		ViewArr.add(edt_fname);
		ViewArr.add(edt_note);
		
		edt_pid.setOnKeyListener(enter_intercepter);
		edt_lname.setOnKeyListener(enter_intercepter);
		edt_fname.setOnKeyListener(enter_intercepter);
		
		d_btn_patient_delete.setVisibility(View.GONE);
		d_btn_patient_save.setVisibility(View.GONE);

		if(mCurrPInfo != null)
		{
			File dFile = new File(mCurrPInfo.ProfilePath);
	
			if(dFile.exists())
			{
				if(dFile.isFile())
				{
					BitmapFactory.Options o = new BitmapFactory.Options();
					// inSampleSize 2 decodes at half width and half height, a quarter of the
					// pixels.
					o.inSampleSize = 2;
						
					patientPic = BitmapFactory.decodeFile(dFile.getAbsolutePath(), o);
					d_img_profile.setImageDrawable(new RoundedAvatarDrawable(patientPic));
				}
				else
				{
					patientPic = null;
					// Gender code 0 shows the male placeholder, 1 the female one, and any other
					// code the neutral one.
					if(mCurrPInfo.getGenderInt() == 0)
						d_img_profile.setImageResource(R.drawable.img_male);
					else if(mCurrPInfo.getGenderInt() == 1)
						d_img_profile.setImageResource(R.drawable.img_female);
					else
						d_img_profile.setImageResource(R.drawable.img_other);
				}
			}
			else
			{
				patientPic = null;
				if(mCurrPInfo.getGenderInt() == 0)
					d_img_profile.setImageResource(R.drawable.img_male);
				else if(mCurrPInfo.getGenderInt() == 1)
					d_img_profile.setImageResource(R.drawable.img_female);
				else
					d_img_profile.setImageResource(R.drawable.img_other);
			}
					
			edt_lname.setText("" + mCurrPInfo.getLastName());
			edt_fname.setText("" + mCurrPInfo.getFirstName());

			// With no last name the full stored name goes into the first-name field with the caret
			// separators removed, so "A^B" shows as "AB".
			if(edt_lname.getText().toString().length() == 0)
				edt_fname.setText("" + mCurrPInfo.PatientName.replaceAll("\\^", ""));

			edt_pid.setText("" + mCurrPInfo.PatientID);
			d_txt_age.setText("" + mCurrPInfo.getAge());
			edt_note.setText("" + mCurrPInfo.getNotes());
			
			d_txt_sex.setText("" + mCurrPInfo.getSex());
			d_txt_dob.setText("" + mCurrPInfo.getBirthDate());
			d_txt_lmp.setText("" + mCurrPInfo.LMP);
			d_txt_edd.setText("" + mCurrPInfo.EDD);
		}
			
		
		d_txt_dob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// The picker starts at the stored birth date (yyyyMMdd, month moved to zero-based)
				// or at today; it reads the saved patient, not the text field being edited.
				if(mCurrPInfo.getBirthDate().length() != 0)
				{
					String dob = mCurrPInfo.getBirthDate();
					
					mYear = Integer.parseInt(dob.substring(0, 4));
					mMonth = Integer.parseInt(dob.substring(4,6)) - 1;
					mDay = Integer.parseInt(dob.substring(6,8));
				}
				else
				{
					Calendar c = new GregorianCalendar();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
				}
				
				datePickMode = 0;
				
				DatePickerDialog dialog = new DatePickerDialog(
						ctx,
						AlertDialog.THEME_HOLO_LIGHT,
						datelistener, 
						mYear,
						mMonth,
						mDay);

				dialog.getDatePicker().setCalendarViewShown(false);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.show();
			}
		});

		d_txt_lmp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Same seeding as the birth date, from the stored LMP.
				if(mCurrPInfo.LMP.length() != 0)
				{
					String lmp = mCurrPInfo.LMP;
					
					mYear = Integer.parseInt(lmp.substring(0, 4));
					mMonth = Integer.parseInt(lmp.substring(4,6)) - 1;
					mDay = Integer.parseInt(lmp.substring(6,8));
				}
				else
				{
					Calendar c = new GregorianCalendar();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
				}
				
				datePickMode = 1;
				
				DatePickerDialog dialog = new DatePickerDialog(
						ctx,
						AlertDialog.THEME_HOLO_LIGHT,
						datelistener, 
						mYear,
						mMonth,
						mDay);

				dialog.getDatePicker().setCalendarViewShown(false);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.show();
			}
		});
		
		d_txt_edd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Same seeding as the birth date, from the stored EDD.
				if(mCurrPInfo.EDD.length() != 0)
				{
					String edd = mCurrPInfo.EDD;
					
					mYear = Integer.parseInt(edd.substring(0, 4));
					mMonth = Integer.parseInt(edd.substring(4,6)) - 1;
					mDay = Integer.parseInt(edd.substring(6,8));
				}
				else
				{
					Calendar c = new GregorianCalendar();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
				}
				
				datePickMode = 2;
				
				DatePickerDialog dialog = new DatePickerDialog(
						ctx,
						AlertDialog.THEME_HOLO_LIGHT,
						datelistener, 
						mYear,
						mMonth,
						mDay);

				dialog.getDatePicker().setCalendarViewShown(false);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.show();			}
		});
		
		d_txt_hospital.setText(""+GlobalVars.appSettings.InstitutionName);
		
		btn_d_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// While editing or registering, closing asks first (OK posts 13, Cancel 14); a
				// read-only dialog closes at once.
				if(isAddMode || isModifyMode)
				{
					if(pDlg != null)
					{
						pDlg.dismiss();
						pDlg = null;
					}
					
					pDlg = new Dialog(ctx);

					showEventDialog("",
							getString(R.string.str_editcancel),
							getString(R.string.btn_ok),
							getString(R.string.btn_cancel),
							13, 14, patientHandler, pDlg);
				}
				else
				{
					patientInfoDlg.dismiss();
				}
			}
		});
		
		btn_d_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Edit mode shows the delete button and blocks closing the dialog by Back or an
				// outside tap until save or the close confirmation.
				isModifyMode = true;
				set_enable();

				patientInfoDlg.setCancelable(false);
			}
		});
		
		// Opens a three-button gender chooser; each choice writes the localized label and, when no
		// photo is loaded, the matching placeholder image.
		d_txt_sex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(genderPickDlg != null)
				{
					genderPickDlg.dismiss();
					genderPickDlg = null;
				}
					
				genderPickDlg = new Dialog(ctx);
				genderPickDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				genderPickDlg.setContentView(R.layout.dlg_gender);
				genderPickDlg.setCancelable(true);
				
				View.OnClickListener pop_listener = new View.OnClickListener()
				{
					public void onClick(View arg0) {
						String v = "";
						
						switch(arg0.getId())
						{
							case R.id.d_btn_male:
							{
								v = getString(R.string.txt_male);
								if(patientPic == null)
									d_img_profile.setImageResource(R.drawable.img_male);
							}
							break;
								
							case R.id.d_btn_female:
							{
								v = getString(R.string.txt_female);
								if(patientPic == null)
									d_img_profile.setImageResource(R.drawable.img_female);
							}
							break;
								
							case R.id.d_btn_other:
							{
								v = getString(R.string.str_other);
								if(patientPic == null)
									d_img_profile.setImageResource(R.drawable.img_other);
							}
							break;
						}
						
						d_txt_sex.setText("" + v);

						genderPickDlg.dismiss();
					}
				};
				
				Button btn_female = (Button)genderPickDlg.findViewById(R.id.d_btn_female);
				Button btn_male = (Button)genderPickDlg.findViewById(R.id.d_btn_male);
				Button btn_other = (Button)genderPickDlg.findViewById(R.id.d_btn_other);
				
				btn_male.setOnClickListener(pop_listener);
				btn_female.setOnClickListener(pop_listener);
				btn_other.setOnClickListener(pop_listener);

				genderPickDlg.show();
			}
		});

		d_btn_patient_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				patientHandler.sendEmptyMessage(0);
			}
		});
		
		d_btn_patient_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The dialog becomes cancelable again before validation, even if SavePatient then
				// fails.
				patientInfoDlg.setCancelable(true);
				
				// The fields are locked only when the save succeeded; on a failed validation the
				// form stays editable.
				if(SavePatient())
					set_disable();
			}
		});

		d_img_profile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		
		// Starts read-only; a nonzero mode then unlocks and empties the form.
		set_disable();

		txt_pinfodetail.setText(getString(R.string.str_patientinfo));
		
		if(mode != 0)
		{
			set_enable();
			set_clear();
			
			txt_pinfodetail.setText(getString(R.string.str_patientreg));

			if(isAddMode)
			{
				// The previous selection is parked in mTempPatient while a blank patient stands in
				// for the new record.
				mTempPatient = mCurrPInfo;
				mCurrPInfo = new PatientInfoV6();
			}
		}
		
		patientInfoDlg.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			// Dismissing ends edit mode with the fields locked, or ends register mode by restoring
			// the parked patient.
			public void onDismiss(DialogInterface arg0) {
				if(isModifyMode)
				{
					isModifyMode = false;
					set_disable();
				}
				else if(isAddMode)
				{
					isAddMode = false;
					mCurrPInfo = mTempPatient;
				}
			}
		});
		
		patientInfoDlg.show();
	}
	
	/**
	 * Linear search of pList by ID; with no match the current selection is left as it is.
	 */
	public void setPatientDataID(String _pid)
	{
		for(int i=0;i < pList.size();i++)
		{
			if(!_pid.equals(pList.get(i).PatientID))
				continue;
			
			lastSel = i;
			setPatientData(lastSel);
			
			break;
		}
	}

	/**
	 * Shows the patient at this adapter position in the detail pane and selects it; an empty or
	 * out-of-range position hides the pane.
	 */
	public void setPatientData(int position)
	{
		if(patientListADT != null && patientListADT.getItem(position) != null)
		{
			list_patient.setSelection(position);
			ly_patient_content.setVisibility(View.VISIBLE);

			lastSel = position;
			lastStudy = 0;
			selected = pList.get(position).PatientID;

			// In date sort the patient's current study UID is remembered, so RefreshStudy scrolls
			// to that study.
			if(sortMode == 1 && pList.get(position).mCurrStudy != null)
				selectedStudy = pList.get(position).mCurrStudy.StudyInstanceUID;

			patientListADT.setSelect(position);

			mCurrPInfo = patientListADT.getItem(position);
			selected = mCurrPInfo.PatientID;

			txt_pname.setText(mCurrPInfo.getPatientName());
			txt_pid.setText(mCurrPInfo.getPatientID());
			txt_sex.setText(mCurrPInfo.getSex());
			txt_age.setText(mCurrPInfo.getAge());

			// The EDD row is shown only when an LMP is stored, and its texts are only set then.
			if(mCurrPInfo.LMP.length() > 0)
			{
				ly_edd.setVisibility(View.VISIBLE);
				txt_edd.setText(mCurrPInfo.EDD);
				txt_lmp.setText(mCurrPInfo.LMP);
			}
			else
			{
				ly_edd.setVisibility(View.INVISIBLE);
			}

			File dFile = new File(mCurrPInfo.ProfilePath);

			if(dFile.exists() && dFile.isFile())
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = 2;

				patientPic = BitmapFactory.decodeFile(dFile.getAbsolutePath(), o);
				img_profile.setImageDrawable(new RoundedAvatarDrawable(patientPic));
			}
			else
			{
				patientPic = null;
				if(mCurrPInfo.getGenderInt() == 0)
					img_profile.setImageResource(R.drawable.img_male);
				else if(mCurrPInfo.getGenderInt() == 1)
					img_profile.setImageResource(R.drawable.img_female);
				else
					img_profile.setImageResource(R.drawable.img_other);
			}

			// leave snap mode when another patient is selected
			if(isSnapMode)
			{
				isSnapMode = false;
				ShowSnapCheck(false);
				txt_editmode.setText(getString(R.string.str_select));
				ly_snapmode.animate().translationY(500.0f).setListener(animatorListener);
			}

			// A newly selected patient starts with no checks and no snapshot mode.
			RefreshStudy();
		}
		else
		{
			ly_patient_content.setVisibility(View.INVISIBLE);
		}
	}

    //endregion

    public void RefreshStudy(boolean showCheck){
        // Copied into a final local so the posted Runnable can read it.
        final boolean showCheckFlag = showCheck;


        // Posted so the list is measured before its width goes to the adapter.
        this.list_study.post(new Runnable() {

            @Override
            public void run() {

                if (mCurrPInfo != null) {
                    // Reloads the patient's studies from the database before the adapter is
                    // rebuilt.
                    mCurrPInfo.refreshStudy();

                    final int maxWidth = list_study.getWidth();
                    listWidth = maxWidth;

                    // Without check boxes all selections are dropped: one new empty list per
                    // study, and snapshot mode is left if it was on. With check boxes the current
                    // snapChecks are kept.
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

                    // The adapter gets the current snapChecks object, which the row handlers
                    // modify.
                    studyadt = new StudyListADT(ctx, R.layout.study_row, mCurrPInfo.getStudys(), studyHandler, maxWidth, snapChecks);
                    studyadt.setShow(showCheckFlag);
                    list_study.setAdapter(studyadt);
                    studyadt.notifyDataSetChanged();


                    // A remembered study UID moves lastStudy to that study's row; with no match
                    // lastStudy keeps its earlier value.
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

    /**
     * Locks the detail dialog: edit fields disabled with transparent backgrounds, pickers and
     * clear buttons off, and only the close and edit buttons visible.
     */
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

    /**
     * Unlocks the detail dialog and restores the saved field backgrounds; the delete button
     * appears only in edit mode, not in register mode.
     */
    public void set_enable() {
        if (isModifyMode)
            d_btn_patient_delete.setVisibility(View.VISIBLE);

        d_btn_patient_save.setVisibility(View.VISIBLE);

        edt_lname.setEnabled(true);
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


    /**
     * Empties every field of the form and shows the neutral placeholder image, leaving the fields'
     * enabled state unchanged.
     */
    public void set_clear() {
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

    /**
     * Each view's window token is passed to the input manager, which hides the keyboard if that
     * window holds it.
     */
    public void hideKeyboard(ArrayList<View> views) {

        for (int i = 0; i < views.size(); i++)
            mgr.hideSoftInputFromWindow(views.get(i).getWindowToken(), 0);

    }

    //---------------------- ---------------------------

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing the screen right away.
        showFinishDialog(getString(R.string.DLG_TITLE_LEAVE),
                getString(R.string.DLG_MSG_LEAVE), this, false);

    }


    /**
     * @param deletePatient 환자를 지울때 환자에 맞는 스터디,스냅샷, dicom 파일등을 모두 지운다
     */
    public void PatientInfoDelete(PatientInfoV6 deletePatient) {
        // If the deleted patient is the one in GlobalVars, the global patient and study are
        // cleared so other screens do not keep using them.
        if (GlobalVars.patientInfo != null)
            if (deletePatient.PatientID.equals(GlobalVars.patientInfo.PatientID)) {
                GlobalVars.patientInfo = null;
                GlobalVars.studyInfo = null;
            }


        List<StudyInfoV6> studys = deletePatient.getStudys();

        // Records are removed from the bottom up: DICOM records, then the snapshot, then the
        // study, and finally the patient.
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

        // Then the whole files/<PatientID> folder is removed, which deletes the patient's media
        // files on disk.
        File pDir = new File(ctx.getFilesDir().getAbsolutePath() + "/" + deletePatient.PatientID);
        Utils.DeleteDir(pDir.getAbsolutePath());


    }


    /**
     * Starts a scan. With automatic Wi-Fi on, the device SSID must be set and connected first;
     * otherwise wifiHandler case 3 runs right away and closes this screen with the patient and
     * study to scan.
     */
    public void ProcScan() {
        if (GlobalVars.useAutoWifi) {
            GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = GlobalVars.mainWifi.getConnectionInfo();

            // SSID Check..

            if (GlobalVars.device_ssid == null || GlobalVars.device_ssid.equals("null") || GlobalVars.device_ssid.length() <= 0) {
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

            // getSSID() may return the name in quotes, so device_ssid is compared in the same form
            // it was stored.
            if (!curSSID.equals("" + ssidName)) {
                if (pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(this);
                showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Device\n" + GlobalVars.device_ssid + "\n", pDlg, false);
                // The 3 passed here is the same code this method sends directly when already
                // connected.
                ConnectWifi.connect(wifiHandler, GlobalVars.mainWifi, GlobalVars.device_ssid, 3);
                return;
            }

        }
        wifiHandler.sendEmptyMessage(3);

    }

    //----------------------------------------------------
    public boolean SavePatient() {

        String tempID = edt_pid.getText().toString();

        if (isModifyMode || isAddMode) {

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

                // Duplicates are checked against every patient in the database, not only the
                // filtered list.
                ArrayList<PatientInfoV6> patients = GlobalVars.jni.getAllPatients();

                // The record being edited is removed from the check list so keeping the same ID is
                // not a duplicate.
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
                        // In edit mode a clash is checked only when the ID changed; in register
                        // mode every existing ID is checked.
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
                // An empty first name is filled with the patient ID, so every saved patient has a
                // name.
                if (edt_fname.getText().toString().replaceAll(" ", "^") == null || edt_fname.getText().toString().replaceAll(" ", "^").isEmpty())
                    edt_fname.setText(tempID + "");

                if (isAddMode) {
                    // A new record gets the current time as its registration time.
                    mCurrPInfo = new PatientInfoV6();
                    mCurrPInfo.setRegDate(System.currentTimeMillis());

                    if (edt_fname.getText().toString().length() <= 0 &&
                            edt_lname.getText().toString().length() <= 0)
                        edt_fname.setText(getString(R.string.str_noname));

                }
                // The name is stored as "first last" with one space between.
                mCurrPInfo.setPatientName(edt_fname.getText().toString() + " " + edt_lname.getText().toString());
                // The old ID is kept so an edit that changes the ID can still find the stored
                // record.
                String oldID = mCurrPInfo.PatientID.toString();
                mCurrPInfo.setPatientID(tempID);
                mCurrPInfo.setGender(d_txt_sex.getText().toString());
                edt_pid.setText(mCurrPInfo.PatientID);

                // A newly picked picture is copied into files/<PatientID> after the old profile
                // file is deleted; with no new picture the dialog just reloads the image from the
                // saved path.
                if (tempProfilePath.length() > 0) {
                    File tempProfile = new File(tempProfilePath);

                    if (tempProfile.exists() && tempProfile.isFile()) {
                        File oldFile = new File(mCurrPInfo.ProfilePath);

                        Log.e("TimeCheck", "oldFile:" + oldFile.getAbsolutePath());

                        if (oldFile.exists() && oldFile.isFile()) {
                            oldFile.delete();
                        }

                        tempProfilePath = Utils.CopyFile(tempProfile, ctx.getFilesDir().getAbsolutePath() + "/" + mCurrPInfo.PatientID, tempProfile.getName(), true);
                    }

                    Log.e("TimeCheck", "tempProfilePath:" + tempProfilePath);

                    mCurrPInfo.setProfileFilesPath(tempProfilePath);
                } else {
                    File profile = new File(mCurrPInfo.ProfilePath);
                    if (profile.exists() && profile.isFile()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        patientPic = BitmapFactory.decodeFile(profile.getAbsolutePath(), options);
                        d_img_profile.setImageDrawable(new RoundedAvatarDrawable(patientPic));
                    } else {
                        patientPic = null;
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

                    // Mode 1 updates the record found by oldID; mode 0 inserts a new record.
                    GlobalVars.jni.UpsertPatientInfo(1, mCurrPInfo, oldID);
                    isModifyMode = false;
                } else if (isAddMode) {

                    GlobalVars.jni.UpsertPatientInfo(0, mCurrPInfo);
                    isAddMode = false;
                }

                Toast.makeText(ctx, getString(R.string.DLG_MSG_PATIENT_SAVE), Toast.LENGTH_SHORT).show();
                mCurrPInfo.refreshStudy();
                // The list is reloaded and the saved patient reselected by its new ID, which also
                // reloads its studies.
                RefreshPatientList();

                setPatientDataID(tempID);
                RefreshStudy();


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

    /**
     * Hiding the check boxes empties each study's check list in place before redrawing.
     */
    void ShowSnapCheck(boolean bShow) {

        if (!bShow)
            for (int i = 0; i < snapChecks.size(); i++)
                snapChecks.get(i).clear();

        RefreshStudy(bShow);
    }

    /**
     * Hiding the check boxes drops all patient checks; the adapter is redrawn either way.
     */
    void ShowCheck(boolean bShow) {
        if (!bShow) {
            selChecks.clear();
        }
        patientListADT.setShow(bShow);
        patientListADT.notifyDataSetChanged();
        patientListADT.notifyDataSetInvalidated();
        list_patient.invalidateViews();
    }

    /**
     * Returns false when the source is null or missing, or when the copy fails. A completed copy
     * returns true and queues a media scan of the destination.
     */
    private boolean copyFile(File srcFileName, String destFileName) {

        if (srcFileName == null || !srcFileName.exists()) return false;

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        int count = 0;
        try {
            fileInputStream = new FileInputStream(srcFileName);
            fileOutputStream = new FileOutputStream(destFileName);

            // Copies in 1024-byte blocks and adds each block's size to exportCurr.
            byte[] buffer = new byte[1024];

            int read = 0;


            // read from the input stream into buffer, reporting progress every 100 blocks
            while ((read = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                fileOutputStream.write(buffer, 0, read);
                count++;
                exportCurr += read;
                // Progress is reported every 100 blocks, about 100 KB: 512000 of 1024000 bytes
                // gives "50.00%". With exportTotal 0 the float division gives Infinity or NaN
                // instead of throwing.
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
            exportFailed = true;
            return false;
        } finally {
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fileInputStream != null) fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The media scan makes the copied file visible to gallery and file apps.
        scanner.startScan(destFileName);
        return true;
    }

    /**
     * Exports a whole study. Snapshots missing an MP4 (when MP4 export is on and the snap type is
     * 0) or missing DICOM files (when DICOM export is on) are first converted through DicomDialog;
     * with none missing the user picks a folder at once.
     */
    public void ExportProcessStudy(int StudyIdx) {
        exportStudyIdx=StudyIdx;
        // Export is blocked unless GlobalVars.isAllowEmail permits sending.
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
            if (s.getSnapshots().size() > 0) {

                ArrayList<SnapshotInfoV6> snaps = s.getSnapshots();
                for (int k = 0; k < snaps.size(); k++) {

                    SnapshotInfoV6 snapshot = snaps.get(k);

                    String jpg = snapshot.getJpg();

                    String mp4 = snapshot.getMp4();

                    // snapshots without an mp4 are converted in the DICOM dialog
                    boolean isMp4 = false;
                    // A present MP4 needs nothing; a snapshot added for a missing MP4 sets isMp4
                    // so it is not added a second time for DICOM.
                    if (mp4 != null && !mp4.isEmpty() && !mp4.equals("null")) {

                    } else if (GlobalVars.exMp4 && snapshot.getSnapType() == 0) {

                        snap_2_dcm_list.add(snapshot);

                        isMp4 = true;
                    }
                    ArrayList<DcmFileInfo> dcms = snapshot.getDcmFileInfos();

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

                        // Only snap type 0 entries are converted: their old DICOM files are
                        // deleted from disk and database so the conversion replaces them. Other
                        // types leave null slots in both arrays.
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
                // isStudyExport makes patientHandler 1401 go to the folder picker once conversion
                // ends.
                isStudyExport = true;
                DicomDialog dlg = new DicomDialog(ctx, "title", pDlg, strJpg, m_SnapshotInfos, patientHandler, mCurrPInfo);
            } else  {

                if(pDlg != null) {
                    pDlg.dismiss();
                    pDlg = null;
                }
                pDlg = new Dialog(ctx);
                // The chosen folder arrives at backupHandler case 10, which copies all of this
                // study's files.
                FileDialog dlg = new FileDialog(backupHandler, ctx, getString(R.string.DLG_TITLE_EXPORT_PATH), pDlg, true, Environment.getExternalStorageDirectory().getAbsolutePath());
                isStudyExport = true;
            }

    }

    /**
     * Exports the checked snapshots. It also builds FileProvider URIs in sendlist, converts
     * missing MP4 or DICOM files through DicomDialog first with isExport set, and otherwise opens
     * the folder picker.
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
        int sCnt = 0;
        for (int i = 0; i < snapChecks.size(); i++) {
            sCnt += snapChecks.get(i).size();


        }
        // sendlist starts empty on every call.
        sendlist = new ArrayList<Parcelable>();

        // With no checked snapshot a message is shown and nothing else happens.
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
                    // snapChecks' outer index is the study and each value a snapshot position
                    // inside it.
                    StudyInfoV6 s = mCurrPInfo.getStudys().get(i);
                    SnapshotInfoV6 snapshot = s.getSnapshots().get(idx);
                    String jpg = snapshot.getJpg();
                    if (jpg != null && !jpg.isEmpty() && !jpg.equals("null")) {
                        File file = (new File(jpg));
                        // Files are shared through FileProvider under GlobalVars.AUTHORITY and
                        // are made readable first.
                        file.setReadable(true);
                        String path = "";
                        String abspath = file.getAbsolutePath();
                        path = abspath.replaceAll("" + getFilesDir().getAbsolutePath(), "");

                        // Each file's URI comes from the FileProvider registered under
                        // GlobalVars.AUTHORITY.
                        Uri fileUri = FileProvider.getUriForFile(ctx, GlobalVars.AUTHORITY, file);
                        Log.e("TimeCheck", "file readable?:" + file.setReadable(true));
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
                        Uri fileUri = FileProvider.getUriForFile(ctx, GlobalVars.AUTHORITY, file);

                        Log.e("TimeCheck", "file readable?:" + file.setReadable(true));
                        Log.e("TimeCheck", "getParentFile readable?:" + file.getParentFile().setReadable(true));
                        Log.e("TimeCheck", "file path?:" + file.getAbsolutePath());
                        Log.e("TimeCheck", "file exsist?:" + file.exists() + "   fileUri : " + fileUri);

                        sendlist.add(fileUri);

                    } else if (GlobalVars.exMp4 && snapshot.getSnapType() == 0) {
                        snap_2_dcm_list.add(snapshot);

                        isMp4 = true;
                    }
                    ArrayList<DcmFileInfo> dcms = snapshot.getDcmFileInfos();

                    // DICOM files are listed only while DICOM export is on; a snapshot with none
                    // is queued for conversion unless it was already queued for its MP4.
                    if (dcms != null && dcms.size() > 0 && GlobalVars.exDicom) {
                        for(int xx=  0; xx <   dcms.size(); xx++) {
                            String p = dcms.get(xx).DcmPath;
                            if (p != null && !p.isEmpty() && !p.equals("null")) {
                                File file = (new File(p));
                                file.setReadable(true);
                                String path = "";
                                String abspath = file.getAbsolutePath();
                                path = abspath.replaceAll("" + getFilesDir().getAbsolutePath(), "");


                                Uri fileUri = FileProvider.getUriForFile(ctx, GlobalVars.AUTHORITY, file);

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
                // isExport makes patientHandler 1401 open the folder picker after conversion.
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
     * Shares the checked snapshots: builds FileProvider URIs for their JPG, MP4 and DICOM files,
     * converts missing ones through DicomDialog first with isEmail set, and otherwise makes sure
     * the workplace network is connected before wifiHandler case 10 opens the share sheet.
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
        // sendlist starts empty, so wifiHandler case 10 sees only this call's files.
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
                    if(jpg!=null && !jpg.isEmpty() && !jpg.equals("null")) {
                        File file = (new File(jpg));
                        file.setReadable(true);
                        String path="";
                        String abspath=file.getAbsolutePath();
                        path = abspath.replaceAll(""+getFilesDir().getAbsolutePath(),"");

                        Uri fileUri = FileProvider.getUriForFile(ctx, GlobalVars.AUTHORITY, file);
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
                        Uri fileUri = FileProvider.getUriForFile(ctx, GlobalVars.AUTHORITY, file);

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


                                Uri fileUri = FileProvider.getUriForFile(ctx, GlobalVars.AUTHORITY, file);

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
                // After conversion patientHandler 1401 calls EmailSendProcess again with the new
                // files in place.
                isEmail = true;
                DicomDialog dlg = new DicomDialog(ctx, "title", pDlg, strJpg, m_SnapshotInfos, patientHandler,mCurrPInfo);
            }else{

                // With automatic Wi-Fi on, the share needs the workplace SSID: unset sends the
                // user toward settings, a different network starts a connection with code 10, and
                // a match shares at once.
                if(GlobalVars.useAutoWifi) {
                    GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = GlobalVars.mainWifi.getConnectionInfo();
                    Log.e("StartScan","internet_ssid:"+GlobalVars.internet_ssid);
                    Log.e("StartScan","wifiInfo.getSSID:"+wifiInfo.getSSID());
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



	/**
	 * Sends the checked snapshots to PACS. exDicom is forced on while DICOM records are gathered;
	 * snapshots with no record go to DicomDialog with isPACS set, and otherwise the PACS settings
	 * and network are checked before wifiHandler case 1 sends sendDcmList.
	 */
	public void DicomSendProcess(){
		// The user's setting is saved in isDicom and restored on every path that stops here or in
		// wifiHandler case 1.
		isDicom = GlobalVars.exDicom;
		GlobalVars.exDicom = true;
		ArrayList<SnapshotInfoV6> notsnapDicom = new ArrayList<SnapshotInfoV6>();
		sendDcmList = new ArrayList<DcmFileInfo>();

		int cntChks = 0;
		for(int i = 0 ; i < snapChecks.size() ; i++)
			cntChks += snapChecks.get(i).size();

		if(cntChks <= 0){
			GlobalVars.exDicom = isDicom;
			if(pDlg != null){
				pDlg.dismiss();
				pDlg = null;
			}
			pDlg = new Dialog(ctx);
			showSimpleMessage("", getString(R.string.DLG_SEL_SEND),pDlg);
			return;
		}

		for(int s = 0 ; s < snapChecks.size() ; s++){
			ArrayList<Integer> list = snapChecks.get(s);
			for(int j = 0 ; j < list.size() ; j++){
				int idx = list.get(j);
				SnapshotInfoV6 snap = mCurrPInfo.getStudys().get(s).getSnapshots().get(idx); 
				// Records are read fresh from the database by snapshot ID (query type 1), not from
				// the in-memory snapshot.
				ArrayList<DcmFileInfo> dcmList = GlobalVars.jni.getAllDcmInfo(1,snap.SnapshotID);
				// exDicom was just set to true, so only a missing or empty record list sends a
				// snapshot to conversion.
				if(dcmList == null || dcmList.size() <= 0 || !GlobalVars.exDicom ){
					notsnapDicom.add(snap);
					continue;
				}

				for(int k = 0 ; k < dcmList.size() ; k++){
					String sdp = dcmList.get(k).DcmPath;
					if(sdp == null || sdp.isEmpty() || sdp.equals("null"))
						continue;
					// Records with no usable path are skipped; the rest are made readable and
					// queued.
					new File(sdp).setReadable(true);
					sendDcmList.add(dcmList.get(k));
				}
			}
		}
		if(notsnapDicom.size() > 0 ){
			GlobalVars.patientInfob = GlobalVars.patientInfo;
			GlobalVars.patientInfo = mCurrPInfo;
			if(pDlg != null){
				pDlg.dismiss();
				pDlg = null;
			}
			pDlg = new Dialog(ctx);

			String[] snapPath = new String[notsnapDicom.size()];
			SnapshotInfoV6[] snapInfok = new SnapshotInfoV6[notsnapDicom.size()];
			if(snapPath.length <= 0){
				if(pDlg != null){
					pDlg.dismiss();
					pDlg = null;
				}
				pDlg = new Dialog(ctx);
				showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
				return;
			}
			for(int i = 0 ; i < snapPath.length ; i++){
				SnapshotInfoV6 snap = notsnapDicom.get(i);
				// Only snap type 0 entries are converted; other types leave null slots in the
				// arrays passed to DicomDialog.
				if(snap.getSnapType() != 0)
					continue;
				ArrayList<DcmFileInfo> tmpInfo = GlobalVars.jni.getAllDcmInfo(1, snap.SnapshotID);
				if(tmpInfo != null){
					for(int j = 0; j < tmpInfo.size() ; j++){
						// Stale DICOM files are deleted from disk and database before conversion
						// so the new ones replace them.
						new File(tmpInfo.get(j).DcmPath).delete();
						GlobalVars.jni.DeleteDcmFileInfo(tmpInfo.get(j));
					}
				}
				snapPath[i] = snap.getPath();
				snapInfok[i] = snap;
			}
			isPACS = true;
			@SuppressWarnings("unused")
			DicomDialog dcmd = new DicomDialog(ctx, "title", pDlg, snapPath,snapInfok,patientHandler,mCurrPInfo);
			return;
		}

		// Sending needs the PACS AE title, the PACS IP and this app's AE title; if any one is
		// empty the user is sent toward the DICOM settings.
		if(!(GlobalVars.appSettings.PACS_AET.length() == 0 || GlobalVars.appSettings.PACS_IP.length() == 0 || GlobalVars.appSettings.APP_AET.length() == 0)){

			GlobalVars.mainWifi = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo curWifi = GlobalVars.mainWifi.getConnectionInfo();
			String curSSID = curWifi.getSSID();

			boolean isTrusted = false;

			for(int i=0;i<GlobalVars.trustedWifi.size();i++){
				if(curSSID.equals(GlobalVars.trustedWifi.get(i)))
					isTrusted = true;
			}

			/*와이파이 접속 예외처리*/
			if(GlobalVars.useAutoWifi){
				Log.e("StartScan", "internet_ssid:" + GlobalVars.internet_ssid);
				Log.e("StartScan", "wifiInfo.getSSID:" + curWifi.getSSID());
				if(GlobalVars.internet_ssid == null || GlobalVars.internet_ssid.equals("null") || GlobalVars.internet_ssid.length() <= 0){
					GlobalVars.exDicom = isDicom;
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					pDlg = new Dialog(ctx);
					showEventDialog("", getString(R.string.str_ssidnotset), getString(R.string.str_setting), getString(R.string.str_cancel),20,21 , wifiHandler, pDlg);

					return;
				}
				if(!curWifi.getSSID().equals("" + GlobalVars.internet_ssid)){
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					pDlg = new Dialog(PatientInfoActivity.this);
					showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Workplace\n" +GlobalVars.internet_ssid+"\n", pDlg, false);
					ConnectWifi.connect(wifiHandler,GlobalVars.mainWifi, GlobalVars.internet_ssid, 1);
					return;
				}

			}
			wifiHandler.sendEmptyMessage(1);
			return;
		}
		if(pDlg != null){
			pDlg.dismiss();
			pDlg = null;
		}
		pDlg = new Dialog(ctx);
		// Settings (22) opens the DICOM settings and Cancel (21) only closes the prompt.
		showEventDialog("", getString(R.string.str_pacsnotset), getString(R.string.str_setting), getString(R.string.str_cancel), 22,21 , wifiHandler, pDlg);
		GlobalVars.exDicom = isDicom;

	}


	/**
	 * Deletes one study's DICOM, snapshot and study records, then its folder
	 * files/<PatientID>/<StudyInstanceUID>, and reloads the study list with checks reset.
	 */
	public void StudyDelete(int study_idx){
		StudyInfoV6 info = mCurrPInfo.getStudys().get(study_idx);

		ArrayList<SnapshotInfoV6> snaps = info.getSnapshots();
		for(int i = 0 ; i < snaps.size() ; i++){
			SnapshotInfoV6 snap = snaps.get(i);

			ArrayList<DcmFileInfo> dcms = snap.getDcmFileInfos();
			if(dcms != null && dcms.size() > 0){
				for(int j = 0 ; j < dcms.size() ; j++){
					GlobalVars.jni.DeleteDcmFileInfo(dcms.get(j));
				}
			}
			GlobalVars.jni.DeleteSnapInfo(snap);
		}
		GlobalVars.jni.DeleteStudyInfo(info);
		Utils.DeleteDir(new File(ctx.getFilesDir().getAbsolutePath() + "/" + mCurrPInfo.PatientID + "/" + info.StudyInstanceUID).getAbsolutePath() );

		RefreshStudy();
	}

	/**
	 * Deletes every checked snapshot: its DICOM records, its snapshot record and its folder
	 * files/<PatientID>/<StudyInstanceUID>/<SnapshotID>.
	 */
	public void SnapshotDelete() {
		int cntChks = 0;
		for(int i = 0 ; i < snapChecks.size() ; i++)
			cntChks += snapChecks.get(i).size();

		// Shows a message and stops when nothing is checked.
		if(cntChks <= 0){
			if(pDlg != null){
				pDlg.dismiss();
				pDlg = null;
			}
			pDlg = new Dialog(ctx);
			showSimpleMessage("", getString(R.string.DLG_SEL_DEL),pDlg);
			return;
		}

		for(int i = 0 ; i < snapChecks.size() ; i++){
			ArrayList<Integer> list = snapChecks.get(i);
			for(int j = 0 ; j < list.size() ; j++){
				int idx = list.get(j);
				// Positions are resolved against the study lists as loaded before the loop;
				// RefreshStudy reloads them after every delete is done.
				StudyInfoV6 study = mCurrPInfo.getStudys().get(i);
				SnapshotInfoV6 snap = mCurrPInfo.getStudys().get(i).getSnapshots().get(idx);
				ArrayList<DcmFileInfo> dcmlist = snap.getDcmFileInfos();

				if(dcmlist != null && dcmlist.size() > 0){
					for(int k = 0 ; k < dcmlist.size() ; k++){
						GlobalVars.jni.DeleteDcmFileInfo(dcmlist.get(k));
					}
				}

				GlobalVars.jni.DeleteSnapInfo(snap);

				Utils.DeleteDir(new File(ctx.getFilesDir().getAbsolutePath() + "/" + mCurrPInfo.PatientID + "/" + study.StudyInstanceUID + "/" + snap.SnapshotID).getAbsolutePath() );

			}
		}
		RefreshStudy();
	}

	//============= STUDY 별로 ===========//
	public void  StudyDicomSendProcess(int study_idx){
		isDicom = GlobalVars.exDicom;
		GlobalVars.exDicom = true;
		ArrayList<SnapshotInfoV6> notsnapDicom = new ArrayList<SnapshotInfoV6>();
		sendDcmList = new ArrayList<DcmFileInfo>();

		StudyInfoV6 study = mCurrPInfo.getStudys().get(study_idx);
		// A study with no snapshots gets a message, and exDicom is restored at once.
		if(study.getSnapshots().size() <= 0){
			GlobalVars.exDicom = isDicom;
			if(pDlg != null){
				pDlg.dismiss();
				pDlg = null;
			}
			pDlg = new Dialog(ctx);
			showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
			return;
		}

		ArrayList<SnapshotInfoV6> snaps = study.getSnapshots();

		for(int i = 0 ; i < snaps.size() ; i++){

			SnapshotInfoV6 snap = snaps.get(i); 
			ArrayList<DcmFileInfo> dcmList = GlobalVars.jni.getAllDcmInfo(1,snap.SnapshotID);
			if(dcmList == null || dcmList.size() <= 0 || !GlobalVars.exDicom ){
				notsnapDicom.add(snap);
				continue;
			}

			for(int k = 0 ; k < dcmList.size() ; k++){
				String sdp = dcmList.get(k).DcmPath;
				if(sdp == null || sdp.isEmpty() || sdp.equals("null"))
					continue;
				new File(sdp).setReadable(true);
				sendDcmList.add(dcmList.get(k));
			}
		}

		if(notsnapDicom.size() > 0 ){
			GlobalVars.patientInfob = GlobalVars.patientInfo;
			GlobalVars.patientInfo = mCurrPInfo;
			if(pDlg != null){
				pDlg.dismiss();
				pDlg = null;
			}
			pDlg = new Dialog(ctx);

			String[] snapPath = new String[notsnapDicom.size()];
			SnapshotInfoV6[] snapInfok = new SnapshotInfoV6[notsnapDicom.size()];
			if(snapPath.length <= 0){
				if(pDlg != null){
					pDlg.dismiss();
					pDlg = null;
				}
				pDlg = new Dialog(ctx);
				showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
				return;
			}
			for(int i = 0 ; i < snapPath.length ; i++){
				SnapshotInfoV6 snap = notsnapDicom.get(i);
				if(snap.getSnapType() != 0)
					continue;
				ArrayList<DcmFileInfo> tmpInfo = GlobalVars.jni.getAllDcmInfo(1, snap.SnapshotID);
				if(tmpInfo != null){
					for(int j = 0; j < tmpInfo.size() ; j++){
						new File(tmpInfo.get(j).DcmPath).delete();
						GlobalVars.jni.DeleteDcmFileInfo(tmpInfo.get(j));
					}
				}
				snapPath[i] = snap.getPath();
				snapInfok[i] = snap;
			}
			// isStudyPACS and the study index let patientHandler 1401 resume this study's send
			// after conversion.
			isStudyPACS = true;
			selectedStudyIdx = study_idx;
			@SuppressWarnings("unused")
			DicomDialog dcmd = new DicomDialog(ctx, "title", pDlg, snapPath,snapInfok,patientHandler,mCurrPInfo);
			return;
		}
		// Same PACS settings and workplace network checks as DicomSendProcess before wifiHandler
		// case 1 sends.
		if(!(GlobalVars.appSettings.PACS_AET.length() == 0 || GlobalVars.appSettings.PACS_IP.length() == 0 || GlobalVars.appSettings.APP_AET.length() == 0)){

			/*와이파이 접속 예외처리*/
			if(GlobalVars.useAutoWifi){
				GlobalVars.mainWifi = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo curWifi = GlobalVars.mainWifi.getConnectionInfo();
				Log.e("StartScan", "internet_ssid:" + GlobalVars.internet_ssid);
				Log.e("StartScan", "wifiInfo.getSSID:" + curWifi.getSSID());
				if(GlobalVars.internet_ssid == null || GlobalVars.internet_ssid.equals("null") || GlobalVars.internet_ssid.length() <= 0){
					GlobalVars.exDicom = isDicom;
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					pDlg = new Dialog(ctx);
					showEventDialog("", getString(R.string.str_ssidnotset), getString(R.string.str_setting), getString(R.string.str_cancel),20,21 , wifiHandler, pDlg);

					return;
				}
				if(!curWifi.getSSID().equals("" + GlobalVars.internet_ssid)){
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					pDlg = new Dialog(PatientInfoActivity.this);
					showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Workplace\n" +GlobalVars.internet_ssid+"\n", pDlg, false);
					ConnectWifi.connect(wifiHandler,GlobalVars.mainWifi, GlobalVars.internet_ssid, 1);
					return;
				}

			}
			wifiHandler.sendEmptyMessage(1);
			return;
		}
		if(pDlg != null){
			pDlg.dismiss();
			pDlg = null;
		}
		pDlg = new Dialog(ctx);
		showEventDialog("", getString(R.string.str_pacsnotset), getString(R.string.str_setting), getString(R.string.str_cancel), 22,21 , wifiHandler, pDlg);
		GlobalVars.exDicom = isDicom;

	}


	/**
	 * Shares a whole study: each snapshot's JPG, MP4 and DICOM files become FileProvider URIs, and
	 * snapshots missing an MP4 or DICOM file are converted first through DicomDialog with
	 * isStudyEmail set.
	 */
	public void StudyEmailSendProcess(int study_idx){
		if(!GlobalVars.isAllowEmail){
			if(pDlg != null){
				pDlg.dismiss();
				pDlg = null;
			}
			pDlg = new Dialog(ctx);
			showSimpleMessage("", getString(R.string.DLG_ALLOW_SEND),pDlg);
			return;
		}
		if(pDlg != null){
			pDlg.dismiss();
			pDlg = null;
		}

		pDlg = new Dialog(PatientInfoActivity.this);
		showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_SEND), pDlg, false);

		ArrayList<SnapshotInfoV6> notsnapDicom = new ArrayList<SnapshotInfoV6>();
		StudyInfoV6 study = mCurrPInfo.getStudys().get(study_idx);
		if(study.getSnapshots().size() <= 0){
			if(pDlg != null){
				pDlg.dismiss();
				pDlg = null;
			}
			pDlg = new Dialog(ctx);
			showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
			return;
		}

		ArrayList<SnapshotInfoV6> snaps = study.getSnapshots();
		// sendlist is rebuilt for this study only after the empty-study check.
		sendlist  = new ArrayList<Parcelable>();

		for(int i = 0 ; i < snaps.size() ; i++){

			SnapshotInfoV6 snap = snaps.get(i); 
			boolean isAddedByMp4 = false;
			/*****JPG********/
			{


				String SnapJpgPath = snap.getJpg();
				if(SnapJpgPath != null && !SnapJpgPath.isEmpty() && !SnapJpgPath.equals("null")){
					File imageFile = new File(SnapJpgPath);

					imageFile.setReadable(true);
					String filePath = imageFile.getAbsolutePath();
					filePath = filePath.replaceAll("" + getFilesDir().getAbsolutePath(), "");
					// Files are shared as FileProvider URIs under GlobalVars.AUTHORITY, not as
					// raw paths.
					Uri imageUri = FileProvider.getUriForFile(ctx, GlobalVars.AUTHORITY, imageFile);

					Log.e("TimeCheck", "file readable?:" + imageFile.setReadable(true));
					Log.e("TimeCheck", "getParentFile readable?:" + imageFile.getParentFile().setReadable(true));
					Log.e("TimeCheck", "file path?:" + imageFile.getAbsolutePath());
					Log.e("TimeCheck", "file exsist?:" + imageFile.exists() + "   fileUri : " +  imageUri);

					sendlist.add(imageUri);
				}

			}
			/*****MP4********/
			{
				boolean isSendMP4 = true;
				String SnapVideoPath = snap.getMp4();
				if( (SnapVideoPath != null && !SnapVideoPath.isEmpty() && !SnapVideoPath.equals("null")) ){
					File videoFile = new File(SnapVideoPath);
					videoFile.setReadable(true);
					String filePath = videoFile.getAbsolutePath();
					filePath = filePath.replaceAll("" + getFilesDir().getAbsolutePath(), "");
					Uri videoUri = FileProvider.getUriForFile(ctx, GlobalVars.AUTHORITY, videoFile);


					Log.e("TimeCheck", "file readable?:" + videoFile.setReadable(true));
					Log.e("TimeCheck", "getParentFile readable?:" + videoFile.getParentFile().setReadable(true));
					Log.e("TimeCheck", "file path?:" + videoFile.getAbsolutePath());
					Log.e("TimeCheck", "file exsist?:" + videoFile.exists() + "   fileUri : " +  videoUri);
					sendlist.add(videoUri);
					isSendMP4 = false;
				}
				// A type 0 snapshot with no MP4 is queued for conversion when MP4 export is on,
				// and isAddedByMp4 keeps the DICOM check below from queueing it twice.
				if(GlobalVars.exMp4 && isSendMP4 && snap.getSnapType() == 0){
					Log.e("TimeCheck", "NEED DCM BY MP4");
					notsnapDicom.add(snap);
					isAddedByMp4 = true;
				}
			}
			/*****DCM********/
			ArrayList<DcmFileInfo> dcmList = snap.getDcmFileInfos();
			// With DICOM export off the snapshot's DICOM files are not shared, and the loop moves
			// to the next snapshot.
			if(dcmList == null || dcmList.size() <= 0 || !GlobalVars.exDicom ){
				if(GlobalVars.exDicom && !isAddedByMp4){
					// dcm이 없고 MP4 용으로 추가되지 않은 경우는 추가함.
					Log.e("TimeCheck", "NEED DCM BY DICOM");
					notsnapDicom.add(snap);
				}
				continue;
			}

			for(int k = 0 ; k < dcmList.size() ; k++){
				String dcmFilePath = dcmList.get(k).DcmPath;
				if(dcmFilePath == null || dcmFilePath.isEmpty() || dcmFilePath.equals("null"))
					continue;
				File dcmFile = new File(dcmFilePath);
				dcmFile.setReadable(true);
				String filePath = dcmFile.getAbsolutePath();
				filePath = filePath.replaceAll("" + getFilesDir().getAbsolutePath(), "");
				Uri dcmUri = FileProvider.getUriForFile(ctx, GlobalVars.AUTHORITY, dcmFile);

				Log.e("TimeCheck", "file readable?:" + dcmFile.setReadable(true));
				Log.e("TimeCheck", "getParentFile readable?:" + dcmFile.getParentFile().setReadable(true));
				Log.e("TimeCheck", "file path?:" + dcmFile.getAbsolutePath());
				Log.e("TimeCheck", "file exsist?:" + dcmFile.exists() + "   fileUri : " +  dcmUri);
				sendlist.add(dcmUri);

			}
		}

		if(notsnapDicom.size() > 0 ){
			GlobalVars.patientInfob = GlobalVars.patientInfo;
			GlobalVars.patientInfo = mCurrPInfo;
			if(pDlg != null){
				pDlg.dismiss();
				pDlg = null;
			}
			pDlg = new Dialog(ctx);

			String[] snapPath = new String[notsnapDicom.size()];
			SnapshotInfoV6[] snapInfok = new SnapshotInfoV6[notsnapDicom.size()];
			if(snapPath.length <= 0){
				if(pDlg != null){
					pDlg.dismiss();
					pDlg = null;
				}
				pDlg = new Dialog(ctx);
				showSimpleMessage("", getString(R.string.DLG_SEL_SEND), pDlg);
				return;
			}
			for(int i = 0 ; i < snapPath.length ; i++){
				SnapshotInfoV6 snap = notsnapDicom.get(i);
				if(snap.getSnapType() != 0)
					continue;
				// Unlike the PACS flows, stale DICOM records come from the in-memory snapshot, not
				// from a fresh database query.
				ArrayList<DcmFileInfo> tmpInfo = snap.getDcmFileInfos();
				if(tmpInfo != null){
					for(int j = 0; j < tmpInfo.size() ; j++){
						new File(tmpInfo.get(j).DcmPath).delete();
						GlobalVars.jni.DeleteDcmFileInfo(tmpInfo.get(j));
					}
				}
				snapPath[i] = snap.getPath();
				snapInfok[i] = snap;
			}
			// isStudyEmail and the study index let patientHandler 1401 call this method again
			// after conversion.
			isStudyEmail = true;
			this.selectedStudyIdx = study_idx;
			@SuppressWarnings("unused")
			DicomDialog dcmd = new DicomDialog(ctx, "title", pDlg, snapPath,snapInfok,patientHandler,mCurrPInfo);
			return;
		}
		/*와이파이 접속 예외처리*/
		if(GlobalVars.useAutoWifi){
			GlobalVars.mainWifi = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo curWifi = GlobalVars.mainWifi.getConnectionInfo();
			Log.e("StartScan", "internet_ssid:" + GlobalVars.internet_ssid);
			Log.e("StartScan", "wifiInfo.getSSID:" + curWifi.getSSID());
			if(GlobalVars.internet_ssid == null || GlobalVars.internet_ssid.equals("null") || GlobalVars.internet_ssid.length() <= 0){
				if(pDlg != null){
					pDlg.dismiss();
					pDlg = null;
				}
				pDlg = new Dialog(ctx);
				showEventDialog("", getString(R.string.str_ssidnotset), getString(R.string.str_setting), getString(R.string.str_cancel),20,21 , wifiHandler, pDlg);

				return;
			}
			if(!curWifi.getSSID().equals("" + GlobalVars.internet_ssid)){
				if(pDlg != null){
					pDlg.dismiss();
					pDlg = null;
				}
				pDlg = new Dialog(PatientInfoActivity.this);
				showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_PROGRESS_MSG_CONNECTING) + " to Workplace\n" +GlobalVars.internet_ssid+"\n", pDlg, false);
				ConnectWifi.connect(wifiHandler,GlobalVars.mainWifi, GlobalVars.internet_ssid, 10);
				return;
			}

		}
		wifiHandler.sendEmptyMessage(10);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVars.currentAct = this;
		if(null != mCurrPInfo && true == GlobalVars.isSnapAdd){
			GlobalVars.isSnapAdd = false;
			RefreshStudy();
		}
	}

	@Override
	protected void onDestroy() {
		GlobalVars.am.removeActivity(this);
		super.onDestroy();
	}
}
