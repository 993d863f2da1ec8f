package com.obbebex.android.hermione.dao;

/**
 * One row of the legacy study_info table (columns 1-7 after the row id: pid, pname, path,
 * petname, studyid, studyname, series1id). Plain holder: every field is null until set.
 */
public class StudyInformation {

	private String pid;
	private String patientName;
	private String path;
	private String petName;
	private String studyID;
	private String studyName;
	private String series1ID;

	public String getPID() {
		return pid;
	}
	public void setPID(String pid) {
		this.pid = pid;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPetName() {
		return petName;
	}
	public void setPetName(String petName) {
		this.petName = petName;
	}
	public String getStudyID() {
		return studyID;
	}
	public void setStudyID(String studyID) {
		this.studyID = studyID;
	}
	public String getStudyName() {
		return studyName;
	}
	public void setStudyName(String studyName) {
		this.studyName = studyName;
	}
	public String getSeries1ID() {
		return series1ID;
	}
	public void setSeries1ID(String series1ID) {
		this.series1ID = series1ID;
	}
}
