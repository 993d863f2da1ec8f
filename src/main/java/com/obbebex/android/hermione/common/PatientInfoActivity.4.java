package com.obbebex.android.hermione.common;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.ArraySortUtil;
import com.obbebex.android.hermione.utils.JMediaScanner;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.util.ArrayList;

public class PatientInfoActivity extends BaseActivity {

	// Variable
	String selected = ""; // 선택된 환자
	String selectedStudy = null;
	Context ctx; // Activity Context
	Dialog pDlg;
	ListView list_patient; // 환자 ListView

	ArrayList<PatientInfoV6> pList; // DB에서 읽어들인 환자 데이터
	PatientListADT patientListADT; // 환자 리스트 ADT

	// UI Variable
	EditText edt_search;
	InputMethodManager mgr;
	TextView txt_nopatient;

	int lastSel = 0;
	int lastStudy = 0;
	String returnStr;

	View.OnKeyListener enter_intercepter;

	long start_time;

	JMediaScanner scanner;
	boolean isFromMain = false;

	AppLog appLog;

	int sortMode = 0;
	PatientInfoV6 mCurrPInfo;

	boolean isFirst = true;

	// Snapshot 선택 기능 관련 UI
	boolean isSnapMode = false;
	LinearLayout ly_snapmode;

	ArrayList<View> ViewArr = new ArrayList<View>();

	ArrayList<ArrayList<Integer>> snapChecks = new ArrayList<ArrayList<Integer>>();

	// Export 관련 변수
	boolean isExport = false;
	/**
	 * Chooses the worker branch. When both this and isExport are false, nothing is copied but the
	 * result dialog is still shown.
	 */
	boolean isStudyExport = false;
	File destDir;
	PmsgDialog backupPrgdlg;
	long exportTotal = 0;
	long exportCurr = 0;
	@SuppressLint("HandlerLeak")
	Handler backupHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any open dialog is dismissed before the result dialog replaces it. The flag is
			// cleared before the refresh, so the next export starts from a clean state.
			// Selected-snapshot export refreshes with true, whole-study export without an
			// argument.
			case 1: {
				if (pDlg != null) {
					pDlg.dismiss();
					pDlg = null;
				}
				pDlg = new Dialog(ctx);
				showSimpleMessage(
						getString(R.string.DLG_TITLE_CONVERTING_RESULT),
						String.format(getString(R.string.DLG_MSG_BACKUP_RESULT),
								msg.obj + ""), pDlg);

				appLog = new AppLog();
				appLog.timestamp = System.currentTimeMillis();
				appLog.log = ctx.getString(R.string.str_log_export);
				GlobalVars.jni.UpsertAppLog(appLog);

				if (isExport) {
					isExport = false;
					RefreshStudy(true);
				} else if (isStudyExport) {
					isStudyExport = false;
					RefreshStudy();
				}
			}
				break;
			// msg.obj must be a File naming the destination folder, or the cast throws. arg1 equal
			// to 1 only adds a timing log line.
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

				backupPrgdlg = new PmsgDialog(ctx,
						getString(R.string.DLG_PROGRESS_TITLE),
						getString(R.string.DLG_MSG_EXPORT_PROG), pDlg, false);

				// The file work runs off the main thread. The fields written here (scanner,
				// exportTotal, exportCurr, returnStr) are shared with the activity. The outcome
				// reaches the UI only through the "what" 1 message at the end.
				new Thread() {
					public void run() {
						scanner = new JMediaScanner(ctx);

						// 전체사이즈 로딩
						exportTotal = 0;
						if (isExport) {
							// snapChecks index i must match study index i of mCurrPInfo. Each
							// inner list holds snapshot indexes into that study. If the two drift
							// apart, get(i) or get(snapIdx) throws and the worker thread dies
							// without sending a result.
							for (int i = 0; i < snapChecks.size(); i++) {
								ArrayList<Integer> snapCheck = snapChecks.get(i);
								for (int j = 0; j < snapCheck.size(); j++) {
									int snapIdx = snapCheck.get(j);
									SnapshotInfoV6 snap = (SnapshotInfoV6) ((StudyInfoV6) mCurrPInfo.getStudys()
											.get(i)).getSnapshots().get(snapIdx);

									String Path = snap.getJpg();
									// An empty path and the literal text "null" are both treated
									// as no file.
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

									ArrayList<DcmFileInfo> dcmPathList = snap
											.getDcmFileInfos();
									// DICOM files count only when GlobalVars.exDicom is set. The
									// snapshot sync file below counts only when
									// GlobalVars.isHcmHcp is set.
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
							// One counter serves every file in this export and only grows, so
							// prefixes never repeat within a run. Example: if a.jpg exists,
							// (1)a.jpg is tried next, then (2)a.jpg. A later clash on b.jpg then
							// starts at (3)b.jpg.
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
										// An existing file in the destination is never
										// overwritten. A numbered prefix is added until the name
										// is free.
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
												// DICOM copies are named after the snapshot, not the
												// source file. Several files give
												// SnapshotName_0.dcm, SnapshotName_1.dcm and so on.
												// A single file gives SnapshotName.dcm. On a clash
												// the name falls back to the prefix plus the source
												// file name.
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
							// Whole-study export uses every snapshot of the study at
							// exportStudyIdx and ignores snapChecks.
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

						// The path shown to the user has the external storage root removed and a
						// trailing slash added. Example: root "/sdcard" and folder
						// "/sdcard/Export" give "/Export/". replace removes every occurrence of
						// the root, not just a leading one.
						returnStr = destDir.getAbsolutePath()
								.replace(
										Environment
												.getExternalStorageDirectory()
												.getAbsolutePath(), "")
								+ "/";

						Message msgconv = new Message();
						msgconv.what = 1;
						msgconv.obj = returnStr + " \n";
						// The message already holds the built string, so clearing the field does
						// not change what is shown.
						returnStr = "";
						backupHandler.sendMessage(msgconv);
					}
				}.start();

			}
			}

		}
	};

	/**
	 * The export worker reads this index. It must be set before the "what" 10 message is sent.
	 */
	int exportStudyIdx = 0;
	int selectedStudyIdx = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		start_time = System.currentTimeMillis();

		GlobalVars.am.addActivity(this);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The metrics are stored before the device check because densityDPI is part of the tablet
		// test.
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

		// ctx must be set before setPatientUI and before any handler message, since dialogs are
		// built from it.
		ctx = this;
		enter_intercepter = new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the search box filters both the list and the adapter, hides the
				// keyboard and selects row 0. Enter in any other view only hides the keyboard.
				// Enter is always consumed, and other keys pass through.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {

					if (v.getId() == R.id.edt_search) {
						// Edit Text
						String param = edt_search.getText().toString();

						list_patient.setFilterText(param);
						patientListADT.fillter(param);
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

		Intent intent = getIntent();
		// Either extra is null when absent. The first RefreshPatientList overwrites selected
		// anyway.
		selected = intent.getStringExtra("PatientID");
		selectedStudy = intent.getStringExtra("StudyID");
		isFromMain = intent.getBooleanExtra("isFromMain", false);

		// Makes the first RefreshPatientList restore the selection from GlobalVars.patientInfo.
		isFirst = true;

		setPatientUI();
		setPatientData(lastSel);

		Log.e("TimeCheck", "new PatientAct :" + (System.currentTimeMillis() - start_time));
	}

	/**
	 * Reloads all patients and sorts them. sortMode 1 sorts by study date, and any other value
	 * sorts by name. A new adapter is built on every call.
	 */
	public void RefreshPatientList() {
		pList = GlobalVars.jni.getAllPatients();

		if (sortMode == 1) pList = ArraySortUtil.SortByStudyDateChris(pList);
		else pList = ArraySortUtil.SortByPatientName(pList);

		// Only on the first load, the selection starts at row 0 with no patient, then moves to the
		// row whose PatientID matches GlobalVars.patientInfo. With no match it stays at row 0 and
		// selected stays empty.
		if (isFirst) {
			isFirst = false;
			lastSel = 0;
			lastStudy = 0;
			selected = "";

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

		if (pList.size() > 0) txt_nopatient.setVisibility(View.GONE);
		else txt_nopatient.setVisibility(View.VISIBLE);

		patientListADT = new PatientListADT(ctx, 0, pList, patientHandler, sortMode);
		list_patient.setAdapter(patientListADT);
		patientListADT.notifyDataSetChanged();

		setPatientData(lastSel);
	}

	/**
	 * The snapshot panel is shown when the animation starts but hidden only when it ends. It stays
	 * visible while sliding in and while sliding out.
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
}
