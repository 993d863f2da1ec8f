/*
 * Study record with public fields that lazily loads its snapshots from GlobalVars.jni by
 * StudyInstanceUID and caches them. It also joins its StudyDate and StudyTime texts into one
 * display timestamp.
 */
package com.obbebex.android.hermione.dao;

import com.obbebex.android.hermione.common.GlobalVars;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StudyInfoV6 {

	public StudyInfoV6() {
		PatientID = "";
		StudyInstanceUID = "";
		StudyDate = "";
		StudyTime = "";
		StudyDcmPath = "";
		LastInstanceUID = 0;
		StudyName = "";
		LMP = "";
		EDD = "";
	}

	public String PatientID;
	public String StudyInstanceUID;
	public String StudyDate;
	public String StudyTime;
	public String StudyDcmPath;
	public int LastInstanceUID;
	public String StudyName;
	public String LMP;
	public String EDD;
	public ArrayList<SnapshotInfoV6> snapshots;

	public ArrayList<SnapshotInfoV6> getSnapshots() {
		// StudyInstanceUID must be set before the first call. A null result becomes an empty list
		// that stays cached, and nothing here clears it for a reload.
		if (snapshots == null) {
			snapshots = GlobalVars.jni.getSnapshots(1, StudyInstanceUID);
			if (snapshots == null) {
				snapshots = new ArrayList<SnapshotInfoV6>();
			}
		}
		return snapshots;

	}

	public String getStudyTime() {
		String convertedDate = "";
		try {
			// Expects StudyDate as yyyyMMdd and StudyTime as HHmmss, so the joined 14-digit text
			// is reformatted as yyyy-MM-dd HH:mm:ss. Empty or malformed parts print a stack trace
			// and return "".
			String datestr = StudyDate + StudyTime;
			SimpleDateFormat sdfold = new SimpleDateFormat("yyyyMMddHHmmss");
			Date d1 = sdfold.parse(datestr);
			SimpleDateFormat sdfnewformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			convertedDate = sdfnewformat.format(d1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertedDate;
	}
}
