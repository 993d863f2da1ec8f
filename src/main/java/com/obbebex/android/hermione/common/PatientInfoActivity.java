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

public class PatientInfoActivity extends BaseActivity {

	//UI object
	ImageButton btn_back,btn_profile,btn_export,btn_scan,btn_search;

	Button btn_patient_add,btn_pedit,btn_namesort,btn_datesort, btn_share,btn_upload;

	ImageButton btn_d_edit,btn_d_close;

	//layout 
	LinearLayout ly_patient_content,ly_snapmode;
	
	Dialog pDlg,patientInfoDlg,genderPickDlg;

	EditText edt_fname,edt_lname,edt_pid,edt_note,edt_search;
	
	TextView txt_nostudy,txt_pid,
	txt_edd,txt_lmp,txt_age,txt_sex,txt_nopatient,txt_pname,txt_pinfodetail,txt_editmode;



	ImageButton d_btn_patient_save;
	ImageView d_img_profile;
	TextView d_txt_hospital,d_txt_dob,d_txt_sex,d_txt_edd,d_txt_lmp,d_txt_age,d_txt_org;
	Button d_btn_patient_delete;
	LinearLayout ly_edd;
	ImageButton clear_dob,clear_sex,clear_lmp,clear_edd;
	ImageView img_profile;
	StudyInfoV6 mCurrStudy;
	PatientListADT patientListADT;
	PatientInfoV6 mCurrPInfo,mTempPatient;

	Button btn_snap_export,btn_snap_del;

	int mYear,mMonth,mDay;
	ListView list_patient,list_study;

	ArrayList<PatientInfoV6> pList;
	StudyListADT studyadt;
	List<StudyInfoV6> studys;
	Context ctx;
	String lastPID="";
	String selected="",selectedStudy=null;
	File destDir;
	int listWidth=0, lastSel=0, lastStudy=0;

	boolean isFromMain=false;

	//editbox Drawable
	Drawable drawable_edt_pid,drawable_edt_fname,drawable_edt_lname,drawable_edt_note;

	InputMethodManager mgr;

	long start_time;

	AppLog appLog;
	PmsgDialog backupPrgdlg;

	Animation aniin,aniout;
	
	Bitmap patientPic;
	String returnStr;

	boolean isPatientDelete=false,isApIgnored=false;
	ArrayList<Integer> selChecks = new ArrayList<Integer>();
	ArrayList<Parcelable> sendlist;
	ArrayList<ArrayList<Integer>> snapChecks = new ArrayList<ArrayList<Integer>>();
	
	int selectedStudyIdx=-1;
	boolean isEmail=false,isExport=false,isPACS=false,isStudyEmail=false,isStudyExport=false,isStudyPACS=false;
	
	JMediaScanner scanner;
	
	MovementMethod movementMethod;
	
	View.OnKeyListener enter_intercepter;


	/**
	 * Drives the patient screen's dialogs. Each confirm dialog is given two message codes for its
	 * buttons, and they come back here, so every code pair (0→1/2, 3→4/5, 10→11/12) must stay in
	 * step with the showEventDialog call that names it.
	 */
	@SuppressLint("HandlerLeak")
	Handler patientHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pDlg = new Dialog(ctx);
				showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.DLG_MSG_PATIENT_DEL), 
						getString(R.string.btn_delete), getString(R.string.btn_cancel), 
						1, 2, patientHandler, pDlg);
				break;
			case 1:{
				if(pDlg != null)
					pDlg.dismiss();
				// The delete is logged before the record is removed, so the log entry is written
				// even if the delete itself goes wrong.
				appLog = new AppLog();
				appLog.timestamp = System.currentTimeMillis();
				appLog.log = ctx.getString(R.string.str_log_patient_delete);
				GlobalVars.jni.UpsertAppLog(appLog);
				
				PatientInfoDelete(mCurrPInfo);
				// The selection goes back to the first row because the deleted patient's position
				// may no longer exist after the refresh.
				lastSel=0;
				RefreshPatientList();
				patientInfoDlg.dismiss();
			}
			
				break;
			case 2:
				if(pDlg != null)
					pDlg.dismiss();
				break;
			case 3:
				// With nothing checked, only a notice is shown and the list stays in delete mode.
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
			case 4:{
				if(pDlg != null)
					pDlg.dismiss();
				appLog = new AppLog();
				appLog.timestamp = System.currentTimeMillis();
				appLog.log = ctx.getString(R.string.str_log_patient_delete);
				GlobalVars.jni.UpsertAppLog(appLog);
				
				// selChecks holds adapter positions. Every item is looked up before
				// RefreshPatientList rebuilds the list, so the positions still match the rows the
				// user checked.
				int count = selChecks.size();
				for(int i=0;i<count;i++){
					mCurrPInfo = patientListADT.getItem(selChecks.get(i));
					PatientInfoDelete(mCurrPInfo);		
				}
	
				selChecks.clear();
				ShowCheck(false);
				btn_pedit.setText(getString(R.string.str_edit));
				btn_patient_add.setBackgroundResource(R.drawable.bt_plus);
				isPatientDelete = false;
				lastSel = 0;
				RefreshPatientList();
				}
				break;
			// Cancel leaves delete mode the same way a finished delete does, but removes nothing.
			case 5:
				if(pDlg != null)
					pDlg.dismiss();
				selChecks.clear();
				ShowCheck(false);
				btn_pedit.setText(getString(R.string.str_edit));
				btn_patient_add.setBackgroundResource(R.drawable.bt_plus);
				isPatientDelete = false;
				break;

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
			case 13:
				if(pDlg != null)
					pDlg.dismiss();
				patientInfoDlg.dismiss();
				break;
			case 14:
				if(pDlg != null)
					pDlg.dismiss();
				break;


		
			// A repeated position unchecks the row, so selChecks never holds the same position
			// twice. The comparison unboxes the Integer to compare values.
			case 1100:{
				// toggle the checked state of the patient item at msg.arg1
				Log.i("TimeCheck","Patient Sel Item:"+msg.arg1);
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

			// Sent when a conversion ends, and again after the no-network prompt is accepted.
			// Export takes priority over every send flag. Each flag is cleared before its send
			// starts, so a later 1401 does not repeat that send.
			case 1401:{
				if(pDlg != null){
					pDlg.dismiss();
					pDlg=null;
				}
				pDlg = new Dialog(ctx);
				mCurrPInfo.refreshStudy();

				if(!isExport && !isStudyExport){
					if(isEmail){
						isEmail=false;
						EmailSendProcess();
						RefreshStudy(true);
					}else if(isPACS){
						GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						WifiInfo winfo = GlobalVars.mainWifi.getConnectionInfo();
						// An empty SSID or the "<unknown ssid>" placeholder counts as not
						// connected to any access point.
						if(winfo.getSSID().length()==0 || winfo.getSSID().contains("<unknown ssid>")){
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
										// Setting the flag and re-posting 1401 skips this prompt
										// exactly once. The else branch below resets it, so the
										// next send asks again.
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

						// Auto-WiFi mode sends without checking the trusted list.
						if(GlobalVars.useAutoWifi){
							isPACS=false;
							DicomSendProcess();

							RefreshStudy(true);
						}else{
							GlobalVars.mainWifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
							WifiInfo info = GlobalVars.mainWifi.getConnectionInfo();
							final String currSSID = info.getSSID();
							boolean sIF=false;

							// The SSID string is compared exactly as the platform reports it, so
							// trusted entries must be stored in that same form.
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
								// Touches outside the dialog reach the windows behind it instead
								// of being blocked.
								pDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
								TextView txtSSID=(TextView) pDlg.findViewById(R.id.txt_ssid);
								txtSSID.setText(currSSID);
		
								Button btnTrust=(Button)pDlg.findViewById(R.id.btn_trust);
								btnTrust.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v) {																											
										// The whole trusted list is rewritten as a JSON array of
										// {"ssid": ...} objects under the "TrustSSID" key. Mode 0
										// keeps the preferences private to the app.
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
		
										pDlg.dismiss();
										isPACS=false;
										DicomSendProcess();
		
										RefreshStudy(true);
									}
								});
		
								// Sends this time only; the SSID is not added to the trusted list.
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
										// Only clears the PACS flag. Nothing is sent and no
										// refresh happens.
										pDlg.dismiss();
										isPACS=false;
									}
								});
		
								pDlg.show();
							}
						}
					}else if(isStudyEmail){
						isStudyEmail=false;
						StudyEmailSendProcess(selectedStudyIdx);
						RefreshStudy();
					}else if(isStudyPACS){
						isStudyPACS=false;
						StudyDicomSendProcess(selectedStudyIdx);
						RefreshStudy();
					}else{
						// A plain conversion with no pending send clears every study's snapshot
						// checks so nothing stays selected.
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
					// The chosen folder is reported to backupHandler, not to this handler.
					// Browsing starts at the external storage root.
					new FileDialog(backupHandler, ctx, getString(R.string.DLG_TITLE_EXPORT_PATH), pDlg , true , Environment.getExternalStorageDirectory().getAbsolutePath());
				}
			}
			break;
			
			}
		}
	};
}
