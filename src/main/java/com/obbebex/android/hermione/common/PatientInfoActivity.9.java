package com.obbebex.android.hermione.common;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.ConnectWifi;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Patient detail screen. It sends checked snapshots or a whole study to PACS or by email, and
 * deletes studies and snapshots together with their DICOM records and files.
 */
public class PatientInfoActivity extends BaseActivity{

	PatientInfoV6 mCurrPInfo;

	ArrayList<DcmFileInfo> sendDcmList = new ArrayList<DcmFileInfo>();

	Dialog pDlg;
	boolean isDicom = false;

	Context ctx;

	// 체크박스 지정
	ArrayList<ArrayList<Integer>> snapChecks = new ArrayList<ArrayList<Integer>>();

	ArrayList<Parcelable> sendlist;

	boolean isPACS = false;
	boolean isStudyEmail = false;
	boolean isStudyPACS = false;
	int selectedStudyIdx = -1;



	/**
	 * Sends the checked snapshots to PACS. If any checked snapshot has no DICOM records, the send
	 * stops and DicomDialog takes over. Only when every snapshot has DICOM are the PACS settings
	 * and Wi-Fi checked, and then message 1 is posted to wifiHandler. sendDcmList is rebuilt on
	 * every call.
	 */
	public void DicomSendProcess(){
		// The previous exDicom value is kept in isDicom before exDicom is forced to true for this
		// send.
		isDicom = GlobalVars.exDicom;
		GlobalVars.exDicom = true;
		ArrayList<SnapshotInfoV6> notsnapDicom = new ArrayList<SnapshotInfoV6>();
		sendDcmList = new ArrayList<DcmFileInfo>();

		int cntChks = 0;
		// Counts the checks across all studies. Zero means nothing was chosen, so only a prompt is
		// shown.
		for(int i = 0 ; i < snapChecks.size() ; i++)
			cntChks += snapChecks.get(i).size();

		if(cntChks <= 0){
			if(pDlg != null){
				pDlg.dismiss();
				pDlg = null;
			}
			pDlg = new Dialog(ctx);
			showSimpleMessage("", getString(R.string.DLG_SEL_SEND),pDlg);
			return;
		}

		// The outer index s is the study position in mCurrPInfo.getStudys(), and each inner value
		// is a snapshot position in that study. Both must still match the loaded lists, or get()
		// throws.
		for(int s = 0 ; s < snapChecks.size() ; s++){
			ArrayList<Integer> list = snapChecks.get(s);
			for(int j = 0 ; j < list.size() ; j++){
				int idx = list.get(j);
				SnapshotInfoV6 snap = mCurrPInfo.getStudys().get(s).getSnapshots().get(idx); 
				ArrayList<DcmFileInfo> dcmList = GlobalVars.jni.getAllDcmInfo(1,snap.SnapshotID);
				if(dcmList == null || dcmList.size() <= 0 || !GlobalVars.exDicom ){
					notsnapDicom.add(snap);
					continue;
				}

				for(int k = 0 ; k < dcmList.size() ; k++){
					String sdp = dcmList.get(k).DcmPath;
					// Paths that are null, empty or the literal text "null" are skipped rather
					// than queued.
					if(sdp == null || sdp.isEmpty() || sdp.equals("null"))
						continue;
					new File(sdp).setReadable(true);
					sendDcmList.add(dcmList.get(k));
				}
			}
		}
		// One snapshot without DICOM is enough to stop the send here. sendDcmList stays as built
		// above.
		if(notsnapDicom.size() > 0 ){
			// The global current patient becomes this one, and the previous value is kept in
			// patientInfob.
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
			// Only type 0 snapshots have their existing DICOM files and records removed and their
			// path passed on. Other types leave null slots at the same index in both arrays.
			for(int i = 0 ; i < snapPath.length ; i++){
				SnapshotInfoV6 snap = notsnapDicom.get(i);
				if(snap.getSnapType() != 0)
					continue;
				ArrayList<DcmFileInfo> tmpInfo = GlobalVars.jni.getAllDcmInfo(1, snap.SnapshotID);
				if(tmpInfo != null){
					for(int j = 0; j < tmpInfo.size() ; j++){
						// The file is deleted before its record, so the path is still read from a
						// live record.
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

		// A PACS send needs PACS_AET, PACS_IP and APP_AET all non-empty. Otherwise the
		// PACS-not-set dialog at the end is shown with codes 22 and 21.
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
				// With auto Wi-Fi on, a workplace SSID that is null, empty or "null" stops the
				// send with a settings prompt.
				if(GlobalVars.internet_ssid == null || GlobalVars.internet_ssid.equals("null") || GlobalVars.internet_ssid.length() <= 0){
					if(pDlg != null){
						pDlg.dismiss();
						pDlg = null;
					}
					pDlg = new Dialog(ctx);
					showEventDialog("", getString(R.string.str_ssidnotset), getString(R.string.str_setting), getString(R.string.str_cancel),20,21 , wifiHandler, pDlg);

					return;
				}
				// On a different network, ConnectWifi.connect gets the same code 1 that is posted
				// directly when already connected, so wifiHandler continues the same way in both
				// cases.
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

	}


	/**
	 * Deletes, in this order, each snapshot's DICOM records, the snapshot record, the study
	 * record, then the study folder, and then refreshes. study_idx must be a valid position in
	 * getStudys().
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
		// For PatientID P1 and StudyInstanceUID 1.2.3 this removes <filesDir>/P1/1.2.3.
		Utils.DeleteDir(new File(ctx.getFilesDir().getAbsolutePath() + "/" + mCurrPInfo.PatientID + "/" + info.StudyInstanceUID).getAbsolutePath() );

		RefreshStudy();
	}

	/**
	 * Deletes every checked snapshot using the same study/snapshot index pairs as
	 * DicomSendProcess. With no checks, only a prompt is shown.
	 */
	public void SnapshotDelete() {
		int cntChks = 0;
		for(int i = 0 ; i < snapChecks.size() ; i++)
			cntChks += snapChecks.get(i).size();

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
				StudyInfoV6 study = mCurrPInfo.getStudys().get(i);
				SnapshotInfoV6 snap = mCurrPInfo.getStudys().get(i).getSnapshots().get(idx);
				ArrayList<DcmFileInfo> dcmlist = snap.getDcmFileInfos();

				if(dcmlist != null && dcmlist.size() > 0){
					for(int k = 0 ; k < dcmlist.size() ; k++){
						GlobalVars.jni.DeleteDcmFileInfo(dcmlist.get(k));
					}
				}

				GlobalVars.jni.DeleteSnapInfo(snap);

				// Removes the folder <filesDir>/PatientID/StudyInstanceUID/SnapshotID of each
				// deleted snapshot.
				Utils.DeleteDir(new File(ctx.getFilesDir().getAbsolutePath() + "/" + mCurrPInfo.PatientID + "/" + study.StudyInstanceUID + "/" + snap.SnapshotID).getAbsolutePath() );

			}
		}
		// The study list is refreshed once, after all checked snapshots are handled.
		RefreshStudy();
	}

	//============= STUDY 별로 ===========//
	public void  StudyDicomSendProcess(int study_idx){
		isDicom = GlobalVars.exDicom;
		GlobalVars.exDicom = true;
		ArrayList<SnapshotInfoV6> notsnapDicom = new ArrayList<SnapshotInfoV6>();
		sendDcmList = new ArrayList<DcmFileInfo>();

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
			isStudyPACS = true;
			selectedStudyIdx = study_idx;
			@SuppressWarnings("unused")
			DicomDialog dcmd = new DicomDialog(ctx, "title", pDlg, snapPath,snapInfok,patientHandler,mCurrPInfo);
			return;
		}
		// Unlike DicomSendProcess, the WifiManager is fetched only when auto Wi-Fi is on.
		if(!(GlobalVars.appSettings.PACS_AET.length() == 0 || GlobalVars.appSettings.PACS_IP.length() == 0 || GlobalVars.appSettings.APP_AET.length() == 0)){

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

	}


	/**
	 * Email send for one study. It requires isAllowEmail, shows a progress dialog, and collects
	 * content URIs for each snapshot's JPG, MP4 and DICOM files into sendlist. It then continues
	 * with code 10 rather than 1.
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
		sendlist  = new ArrayList<Parcelable>();

		for(int i = 0 ; i < snaps.size() ; i++){

			SnapshotInfoV6 snap = snaps.get(i); 
			// Keeps a snapshot from being queued twice when it lacks both MP4 and DICOM.
			boolean isAddedByMp4 = false;
			/*****JPG********/
			{


				String SnapJpgPath = snap.getJpg();
				if(SnapJpgPath != null && !SnapJpgPath.isEmpty() && !SnapJpgPath.equals("null")){
					File imageFile = new File(SnapJpgPath);

					imageFile.setReadable(true);
					String filePath = imageFile.getAbsolutePath();
					filePath = filePath.replaceAll("" + getFilesDir().getAbsolutePath(), "");
					// Files are shared as FileProvider_s3p URIs under GlobalVars.AUTHORITY, not as
					// raw paths.
					Uri imageUri = FileProvider_s3p.getUriForFile(ctx, GlobalVars.AUTHORITY, imageFile);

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
					Uri videoUri = FileProvider_s3p.getUriForFile(ctx, GlobalVars.AUTHORITY, videoFile);


					Log.e("TimeCheck", "file readable?:" + videoFile.setReadable(true));
					Log.e("TimeCheck", "getParentFile readable?:" + videoFile.getParentFile().setReadable(true));
					Log.e("TimeCheck", "file path?:" + videoFile.getAbsolutePath());
					Log.e("TimeCheck", "file exsist?:" + videoFile.exists() + "   fileUri : " +  videoUri);
					sendlist.add(videoUri);
					isSendMP4 = false;
				}
				// With exMp4 set, a type 0 snapshot without an MP4 is queued for DicomDialog.
				if(GlobalVars.exMp4 && isSendMP4 && snap.getSnapType() == 0){
					Log.e("TimeCheck", "NEED DCM BY MP4");
					notsnapDicom.add(snap);
					isAddedByMp4 = true;
				}
			}
			/*****DCM********/
			ArrayList<DcmFileInfo> dcmList = snap.getDcmFileInfos();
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
				Uri dcmUri = FileProvider_s3p.getUriForFile(ctx, GlobalVars.AUTHORITY, dcmFile);

				Log.e("TimeCheck", "file readable?:" + dcmFile.setReadable(true));
				Log.e("TimeCheck", "getParentFile readable?:" + dcmFile.getParentFile().setReadable(true));
				Log.e("TimeCheck", "file path?:" + dcmFile.getAbsolutePath());
				Log.e("TimeCheck", "file exsist?:" + dcmFile.exists() + "   fileUri : " +  dcmUri);
				sendlist.add(dcmUri);

			}
		}

		// Any queued snapshot stops the email send. isStudyEmail and selectedStudyIdx record the
		// study, and the URIs already in sendlist are kept.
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
				// Unlike the PACS paths, the DICOM to delete comes from the snapshot's own
				// getDcmFileInfos list rather than a fresh jni query.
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
		// The studies are reloaded only after a snapshot was added. The flag is cleared first, so
		// later resumes do not reload again.
		if(null != mCurrPInfo && true == GlobalVars.isSnapAdd){
			GlobalVars.isSnapAdd = false;
			RefreshStudy();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the activity manager before the platform tears the activity down.
		GlobalVars.am.removeActivity(this);
		super.onDestroy();
	}
}
