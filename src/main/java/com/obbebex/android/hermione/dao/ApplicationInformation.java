package com.obbebex.android.hermione.dao;

/**
 * The row of the legacy applicationInfo table (idx, organization, serial, passwd, email,
 * majorversion, minorversion). Plain holder: the strings are null and the numbers 0 until set.
 */
public class ApplicationInformation {

	private int index;
	private String organization;
	private String serial;
	private String passwd;
	private String email;
	private int majorVersion;
	private int minorVersion;

	public void setIndex(int index) {
		this.index = index;
	}
	public String getOrganiztion() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getMajorVerion() {
		return majorVersion;
	}
	public void setMajorVerion(int majorVersion) {
		this.majorVersion = majorVersion;
	}
	public int getMinorVerion() {
		return minorVersion;
	}
	public void setMinorVerion(int minorVersion) {
		this.minorVersion = minorVersion;
	}
}
