/*
 * Snapshot record with public fields for its ids, media paths and play data. Its DcmFileInfo list
 * is fetched from GlobalVars.jni by SnapshotID on first use and then cached. getPath/setPath map
 * to RawPath and getJpg/setJpg to JpgPath.
 */
package com.obbebex.android.hermione.dao;

import com.obbebex.android.hermione.common.GlobalVars;

import java.util.ArrayList;

public class SnapshotInfoV6 {

	public SnapshotInfoV6() {
		SnapshotID = "";
		SnapshotName = "";
		StudyInstanceUID = "";
		RawPath = "";
		JpgPath = "";
		Mp4Path = "";
		Mp4Type = "";
		SnapType = 0;
		Playtime = "";
	}

	public String SnapshotID;
	public String SnapshotName;
	public String StudyInstanceUID;
	public String RawPath;
	public String JpgPath;
	public String Mp4Path;
	public String Mp4Type;
	public int SnapType;
	public String Playtime;
	public ArrayList<DcmFileInfo> dcmFileInfos;

	public ArrayList<DcmFileInfo> getDcmFileInfos() {
		// Loads only while the field is null, so SnapshotID must be set before the first call. A
		// null result becomes an empty list that is cached, so later calls do not query again.
		if (dcmFileInfos == null) {
			dcmFileInfos = GlobalVars.jni.getAllDcmInfo(1, SnapshotID);
			if (dcmFileInfos == null) {
				dcmFileInfos = new ArrayList<DcmFileInfo>();
			}
		}
       return dcmFileInfos;
	}

	public String getPath() {
		return RawPath;
	}

	public void setPath(String path) {
		this.RawPath = path;
	}

	public int getSnapType() {
		return SnapType;
	}

	public void setSnapType(int snapType) {
		this.SnapType = snapType;
	}

	public String getJpg() {
		return JpgPath;
	}

	public String getMp4() {
		return Mp4Path;
	}

	public void setJpg(String jpg) {
		this.JpgPath = jpg;
	}
}
