/*
 * Bean holding a clinician's id, name, PIN, numeric level, password and reminder key through
 * getters and setters; every String field starts null and level starts at zero.
 */
package com.obbebex.android.hermione.dao;

public class ClinicianInformation {
	
	public ClinicianInformation() {
	}
public String getReminderKey() {
		return reminderKey;
	}
	public void setReminderKey(String reminderKey) {
		this.reminderKey = reminderKey;
	}
public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	private String clinicianId;
	private String clinicianName;
	private String PIN;
	private int level;
	private String password;
	private String reminderKey;
	public String getClinicianName() {
		return clinicianName;
	}
	public void setClinicianName(String clinicianName) {
		this.clinicianName = clinicianName;
	}
	public String getClinicianId() {
		return clinicianId;
	}
	public void setClinicianId(String clinicianId) {
		this.clinicianId = clinicianId;
	}
	
	public int getClinicianLevel() {
		return level;
	}
	/**
	 * Level arrives as text and is parsed to int here. A non-numeric, empty or null value throws
	 * NumberFormatException out of this setter and leaves the previous level in place.
	 */
	public void setClinicianLevel(String clinicianLevel) {
		this.level = Integer.parseInt(clinicianLevel);
	}
	
	public String getPIN()
	{
		return PIN;
	}
	public void setPIN(String pin)
	{
		this.PIN = pin;
	}
}
