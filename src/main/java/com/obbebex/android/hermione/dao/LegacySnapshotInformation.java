/*
 * Serializable snapshot record tying a path, a capture type, date text and three media paths to
 * its own recordID and a patientRecordID. The constructor sets the five String fields to "".
 * snapType starts at 0, and both Long ids stay null until set, so unboxing them to long before a
 * setter runs throws NullPointerException.
 */
package com.obbebex.android.hermione.dao;

import java.io.Serializable;

public class LegacySnapshotInformation implements Serializable {
	private static final long serialVersionUID = -8108822377206306633L;
	
	public LegacySnapshotInformation(){
		path="";
		date="";
		dcmPath ="";
		jpgPath ="";
		mp4Path ="";
	}
	
	private String path;
	public String getPath(){
		return path;
	}
	public void setPath(String path){
		this.path = path;
	}
	
	private int snapType;
	public int getSnapType(){
		return snapType;
	}
	public void setSnapType(int snapType){
		this.snapType = snapType;
	}
    private Long recordID;
    public Long getRecordID(){
    	return this.recordID;
    }
    public void setRecordID(Long recordID){
    	this.recordID = recordID;
    }
	private String date;
	public String getDate(){
		return date;
	}
	public void setDate(String date){
		this.date = date;
	}
	
	private Long patientRecordID;
	public Long getPatientRecordID(){
		return this.patientRecordID;
	}
	public void setPatientRecordID(Long patientRecordID){
		this.patientRecordID = patientRecordID;
	}
	/**
	 * getDcm/setDcm, getJpg/setJpg and getMp4/setMp4 read and write the matching *Path fields.
	 */
	private String dcmPath;
	public String getDcm(){
		return dcmPath;
	}
	public void setDcm(String dcm){
		this.dcmPath = dcm;
	}
	private String jpgPath;
	public String getJpg(){
		return jpgPath;
	}
	public void setJpg(String jpgPath){
		this.jpgPath = jpgPath;
	}
	private String mp4Path;
	public String getMp4(){
		return mp4Path;
	}
	public void setMp4(String mp4){
		this.mp4Path = mp4;
	}
	
}
