package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.AES256Cipher;
import com.obbebex.android.hermione.utils.CompressionUtilV3;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.hermionedroid_ce.R;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullSettingActivity extends BaseActivity {
Context context;

EditText edt_pwchange_passwd,edt_pwchange_newpasswd,edt_pwchange_cfpasswd;
Button btn_pwchange_submit;
TextView txt_changepw_warn,txt_changepw_warn2;
Dialog mDlg;
ListView list_trustap;
Button btn_ap_delete;
File file;
TrustAPListADT trustAPListADT;
  ArrayList<Integer> apselChecks;
  File destDir;
  String returnStr;
  List<PatientInfoV6> patients;
  BackupListADT backupAdapter;
  BaseActivity.PmsgDialog backupPrgdlg;
  @SuppressLint("HandlerLeak") Handler backupHandler;
 @SuppressLint("HandlerLeak") Handler trustapHandler;
	void setTrustAPUI(){
		apselChecks = new ArrayList<Integer>();
		list_trustap = (ListView) findViewById(R.id.list_trustap);
		btn_ap_delete = (Button) findViewById(R.id.btn_ap_delete);
		trustAPListADT = new TrustAPListADT(context,
				GlobalVars.trustedWifi, trustapHandler);
		list_trustap.setAdapter(trustAPListADT);

		btn_ap_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (trustAPListADT.listitem.size() == 0) {
					if (mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					mDlg = new android.app.Dialog(context);
					showSimpleMessage("Error",
							getString(R.string.str_trustap_delete_select),
							mDlg);
				} else {
					if (mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					mDlg = new android.app.Dialog(context);
					showEventDialog("",
							getString(R.string.str_trustap_delete),
							getString(R.string.btn_delete),
							getString(R.string.btn_cancel), 1101, 1102,
							trustapHandler, mDlg);
				}
			}
		});
	}

	void setChangePWUI(){
		edt_pwchange_passwd = (EditText) findViewById(R.id.edt_pwchange_passwd);
		edt_pwchange_newpasswd = (EditText) findViewById(R.id.edt_pwchange_newpasswd);
		edt_pwchange_cfpasswd = (EditText) findViewById(R.id.edt_pwchange_cfpasswd);
		btn_pwchange_submit = (Button) findViewById(R.id.btn_pwchange_submit);

		txt_changepw_warn = (TextView) findViewById(R.id.txt_changepw_warn);
		txt_changepw_warn2 = (TextView) findViewById(R.id.txt_changepw_warn2);

		txt_changepw_warn.setVisibility(View.GONE);
		txt_changepw_warn2.setVisibility(View.GONE);
		TextWatcher tw = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				txt_changepw_warn.setVisibility(View.GONE);
				txt_changepw_warn2.setVisibility(View.GONE);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			public void afterTextChanged(Editable s) {}
		};
		edt_pwchange_newpasswd.addTextChangedListener(tw);
		edt_pwchange_cfpasswd.addTextChangedListener(tw);

		btn_pwchange_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					String key1 = GlobalVars.byteArrayToHexNoSP(GlobalVars.generateKey(edt_pwchange_passwd
							.getText().toString().toCharArray(),
						"REPLACE_WITH_32_CHARACTER_KEY___".getBytes())
					.getEncoded());
					if (GlobalVars.appSettings.Encryped.equals(key1)) {
						String strpw_new = edt_pwchange_newpasswd.getText()
								.toString();
						String cfpw = edt_pwchange_cfpasswd.getText().toString();
						txt_changepw_warn.setVisibility(View.GONE);
						txt_changepw_warn2.setVisibility(View.GONE);
						if (strpw_new.length() < 1) {
							txt_changepw_warn.setVisibility(View.VISIBLE);
							txt_changepw_warn.setText(R.string.str_changepw_empty);
						} else if (cfpw.length() < 1) {
							txt_changepw_warn2.setVisibility(View.VISIBLE);
							txt_changepw_warn2.setText(R.string.str_changepw_empty);
						} else if (!strpw_new.equals(cfpw)) {
							txt_changepw_warn2.setVisibility(View.VISIBLE);
							txt_changepw_warn2.setText(R.string.str_changepw_matchpw);
						} else if (strpw_new.length() < 8) {
							txt_changepw_warn.setVisibility(View.VISIBLE);
							txt_changepw_warn.setText(R.string.str_changepw_length);
						} else if (!GlobalVars.checkPassword2(strpw_new)) {
							txt_changepw_warn.setVisibility(View.VISIBLE);
							txt_changepw_warn.setText(R.string.str_changepw_mix);
						} else {
							GlobalVars.appSettings.Encryped = GlobalVars.byteArrayToHexNoSP(GlobalVars.generateKey(
									strpw_new.toCharArray(),
									"REPLACE_WITH_32_CHARACTER_KEY___".getBytes())
								.getEncoded());
							GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);

							if (mDlg != null) {
								mDlg.dismiss();
								mDlg = null;
							}
							mDlg = new android.app.Dialog(context);
							showEventDialog("",
									getString(R.string.str_changepw_finish),
									getString(R.string.btn_ok),
									getString(R.string.btn_cancel), 2001, 9999,
									trustapHandler, mDlg, false);
						}
					} else {
						if (mDlg != null) {
							mDlg.dismiss();
							mDlg = null;
						}
						mDlg = new android.app.Dialog(context);
						showSimpleMessage("",
								getString(R.string.str_changepw_passwd), mDlg);
					}
				} catch (Exception e) {}
			}
		});
	}

	void RunBackupProc() {
		Thread thr = new Thread() {

			public void run() {
				
				ArrayList<Integer> selChecks = backupAdapter.getSelected();
				for (int i = 0; i < selChecks.size(); i++) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = getString(R.string.DLG_MSG_BACKUP_PROG) + "\n" + (i+1) + "/" + selChecks.size();
					backupPrgdlg.getHandler().sendMessage(msg);
					
					int pos = selChecks.get(i);
					PatientInfoV6 pinfo = patients.get(pos);
					
					new File(patients.get(pos).getProfileFilesPath()).exists();
					String propath = context.getFilesDir().getAbsolutePath()+"/"+(patients.get(pos)).PatientID;
					
					String baseName = new File((patients.get(pos)).PatientName).getName();
					String zipname = baseName;
					java.io.File destFile = new File(destDir, zipname + ".hcb");
					ArrayList<File> listfiles = new ArrayList<File>();
					
					// pick a free file name by appending a counter
					if (destFile.exists()) {
						int fcnt = 1;
						while (destFile.exists()) {
							zipname = baseName + "(" + fcnt + ").hcb";
							destFile = new File(destDir, zipname);
							fcnt++;
						}
					}					
					
					byte[] userInfo = null;
					try {
						List<StudyInfoV6> studyList = GlobalVars.jni.getAllStudyInfo(1, patients.get(pos).PatientID);
						JSONObject pf = new JSONObject();
						pf.put("PatientID", pinfo.PatientID);
						pf.put("PatientName", pinfo.PatientName);
						pf.put("Sex", pinfo.Sex);
						pf.put("RegDate", pinfo.RegDate);
						pf.put("BirthDate", pinfo.BirthDate);
						pf.put("Note", pinfo.Note);
						pf.put("EDD", pinfo.EDD);
						pf.put("LMP", pinfo.LMP);
						File proPath = new File(pinfo.ProfilePath);
						if(proPath.exists() && proPath.isFile()){
						    listfiles.add(proPath);
						}
						pinfo.ProfilePath = pinfo.ProfilePath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
						pf.put("ProfilePath", pinfo.ProfilePath);
						Log.e("BackupProc", "ProfilePath:"+pinfo.ProfilePath);
						
						JSONArray jsArr1 = new JSONArray();
						for (int j = 0; j < studyList.size(); j++) {
							StudyInfoV6 sinfo = studyList.get(j);
							JSONObject sf = new JSONObject();
							sf.put("StudyInstanceUID", sinfo.StudyInstanceUID);
							File stdPath = new File(sinfo.StudyDcmPath);
							if(stdPath.exists() && stdPath.isFile()){
							    listfiles.add(stdPath);
							}
							sinfo.StudyDcmPath = sinfo.StudyDcmPath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
							Log.e("BackupProc", "StudyDcmPath:"+sinfo.StudyDcmPath);
							sf.put("StudyDcmPath", sinfo.StudyDcmPath);
							sf.put("StudyDate", sinfo.StudyDate);
							sf.put("StudyTime", sinfo.StudyTime);
							sf.put("PatientID", sinfo.PatientID);
							sf.put("LastInstanceUID", sinfo.LastInstanceUID);
							sf.put("StudyName", sinfo.StudyName);
							sf.put("EDD", sinfo.EDD);
							sf.put("LMP", sinfo.LMP);
							
							JSONArray jsArr2 = new JSONArray();
							ArrayList<SnapshotInfoV6> snapList = GlobalVars.jni.getSnapshots(1, sinfo.StudyInstanceUID);
							for (int k = 0; k < snapList.size(); k++) {
								SnapshotInfoV6 snapinfo = snapList.get(k);
								JSONObject rf = new JSONObject();
								rf.put("SnapshotID", snapinfo.SnapshotID);
								rf.put("SnapshotName", snapinfo.SnapshotName);
								rf.put("StudyInstanceUID", snapinfo.StudyInstanceUID);
								
								File rawPath = new File(snapinfo.RawPath);
								if(rawPath.exists() && rawPath.isFile()){
								    listfiles.add(rawPath);
								}
								File jpgPath = new File(snapinfo.JpgPath);
								if(jpgPath.exists() && jpgPath.isFile()){
								    listfiles.add(jpgPath);
								}
								File mp4Path = new File(snapinfo.Mp4Path);
								if(mp4Path.exists() && mp4Path.isFile()){
								    listfiles.add(mp4Path);
								}
								
								snapinfo.RawPath = snapinfo.RawPath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
								snapinfo.JpgPath = snapinfo.JpgPath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
								snapinfo.Mp4Path = snapinfo.Mp4Path.replaceAll(context.getFilesDir().getAbsolutePath(), "");
								Log.e("BackupProc", "RawPath:"+snapinfo.RawPath);
								Log.e("BackupProc", "JpgPath:"+snapinfo.JpgPath);
								Log.e("BackupProc", "Mp4Path:"+snapinfo.Mp4Path);
								rf.put("RawPath", snapinfo.RawPath);
								rf.put("JpgPath", snapinfo.JpgPath);
								rf.put("Mp4Path", snapinfo.Mp4Path);
								rf.put("Mp4Type", snapinfo.Mp4Type);
								rf.put("SnapType", snapinfo.SnapType);
								rf.put("Playtime", snapinfo.Playtime);
								
								if (snapinfo.SnapType == 0) {
									java.util.ArrayList<DcmFileInfo> dcmfileinfos = snapinfo.getDcmFileInfos();
									if (dcmfileinfos != null && dcmfileinfos.size() > 0) {
										for (int l = 0; l < dcmfileinfos.size(); l++) {
											GlobalVars.jni.DeleteDcmFileInfo(dcmfileinfos.get(l));
											Utils.DeleteDir(new File(dcmfileinfos.get(l).DcmPath).getAbsolutePath());
										}
									}
								}
								
								ArrayList<DcmFileInfo> dcmfileinfos = GlobalVars.jni.getAllDcmInfo(1, snapinfo.SnapshotID);
								JSONArray jsArr3 = new JSONArray();
								for (int l = 0; l < dcmfileinfos.size(); l++) {
									DcmFileInfo dcmInfo = dcmfileinfos.get(l);
									JSONObject nf = new JSONObject();
									nf.put("SnapshotID", dcmInfo.SnapshotID);
									File dcmfilePath = new File(dcmInfo.DcmPath);
									if(dcmfilePath.exists() && dcmfilePath.isFile()){
									    listfiles.add(dcmfilePath);
									}
									dcmInfo.DcmPath = dcmInfo.DcmPath.replaceAll(context.getFilesDir().getAbsolutePath(), "");
									Log.e("BackupProc", "DcmPath:"+dcmInfo.DcmPath);
									nf.put("DcmPath", dcmInfo.DcmPath);
									nf.put("CompressType", dcmInfo.CompressType);
									nf.put("PACSSent", dcmInfo.PACSSent);

									jsArr3.put(nf);
								}
								rf.put("DcmFileInfo", jsArr3);

								jsArr2.put(rf);
							}
							sf.put("SnapshotInfo", jsArr2);
							jsArr1.put(sf);
						}
						pf.put("StudyInfo", jsArr1);
						
						File[] files = new File[listfiles.size()];
						
						long totalfileSize = 0;
						for(int i2=0; i2<listfiles.size(); i2++){
						    files[i2] = listfiles.get(i2);
						    totalfileSize += files[i2].length();
						}
						
						pf.put("TotalFileSize", totalfileSize);
						
						String encData = AES256Cipher.AES_Encode(pf.toString(), "REPLACE_WITH_32_CHARACTER_KEY___");
						userInfo = encData.getBytes();
						
						ByteBuffer bb = ByteBuffer.allocate(10 + userInfo.length);
						bb.order(ByteOrder.LITTLE_ENDIAN);
						//HEADER SIZE
						bb.putInt(userInfo.length+6);
						Log.i("TimeCheck","BACKUP HEADER SIZE: "+(userInfo.length+6));
						bb.put("HEAL".getBytes());
						//VERSION
						bb.put((byte)7);
						//COMPRESS TYPE
						bb.put((byte)3);
						//USERINFO
						bb.put(userInfo);
						
						byte[] arr = bb.array();
						
						ByteBuffer bb1 = ByteBuffer.wrap(arr);
						bb1.order(ByteOrder.LITTLE_ENDIAN);
						short signature = bb1.getShort();
						Log.i("TimeCheck","BACKUP HEADER SIZE2 : "+signature);
						
						CompressionUtilV3.zip(propath, destFile, arr, (i+1), selChecks.size(), totalfileSize , backupPrgdlg.getHandler());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					returnStr = destDir.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "") + "/";
					
				}				
				Message msg = new Message();
				msg.what = 1;
				msg.obj = returnStr+" \n";
				returnStr = "";
				backupHandler.sendMessage(msg);
			}
		};
		thr.start();
	}
}
