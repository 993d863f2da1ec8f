/*
 * Plain record of a patient's identity, modality, start date and time, study UID, station,
 * location, physician and comments. All fields are public Strings except the int idx, and with no
 * constructor defaults the Strings start null.
 */
package com.obbebex.android.hermione.dao;

public class WorkItem {

	public String PatientID;
	public String PatientName;
	public String Sex;
	public String BirthDate;
	public String Modality;
	public String StartDate;
	public String StartTime;
	public String StudyInstanceUID;
	public String PregnancyStatus;
	public String Description;
	public String StationName;
	public String StepLocation;
	public String isAssigned;
	public String PerformingPhysician;
	public String Comments;
	public int idx;
	public String StudyDcmPath;
}
