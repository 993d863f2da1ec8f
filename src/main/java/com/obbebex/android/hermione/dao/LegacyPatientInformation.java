/*
 * Serializable patient record whose setters normalize input. Numeric fields (age, height, weight,
 * gender) are parsed and stored as canonical integer text, falling back to "0" on bad input. Some
 * text setters turn an empty value into a single space. The *Int getters reparse the stored text
 * and yield 0 when that fails. getPatientID strips spaces on read and writes the stripped value
 * back into the field.
 */
package com.obbebex.android.hermione.dao;

import java.io.Serializable;
import java.util.Date;

public class LegacyPatientInformation implements Serializable {
	private static final long serialVersionUID = 1L;

	public LegacyPatientInformation() {
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		try {
			// Appending "" turns a null argument into the text "null" rather than throwing, so the
			// catch branch is not reached for null; setStudyID and setAnimalName behave the same
			// way.
			this.birthday = birthday + "";
		} catch (Exception ex) {
			ex.printStackTrace();
			this.birthday = "";
		}

	}

// 	StudyID

	private String studyid = "";

	public String getStudyID() {
		return studyid;
	}

	public void setStudyID(String value) {
		try {
			this.studyid = value + "";
		} catch (Exception ex) {
			ex.printStackTrace();
			this.studyid = "";
		}

	}
//	animal name
	private String AnimalName = "";

	public String getAnimalName() {
		return AnimalName;
	}

	public void setAnimalName(String value) {
		try {
			this.AnimalName = value + "";
		} catch (Exception ex) {
			ex.printStackTrace();
			this.AnimalName = "";
		}

	}

// age
	private String age = "";

	public String getAge() {
		return age;
	}

	public void setAge(String value) {
		try {
			// Round-trips through Integer.parseInt, so "042" is stored as "42", while " 42",
			// "4.5", empty or null input all fail and store "0".
			this.age = Integer.parseInt(value) + "";
		} catch (Exception ex) {
			ex.printStackTrace();
			this.age = "0";
		}

	}

	// height
	private String height = "";

	public String getHeight() {
		return height;
	}

	/**
	 * Reparses the stored text on each call; the initial "" and any non-integer text give 0 and
	 * print a stack trace.
	 */
	public int getHeightInt() {
		try {
			return Integer.parseInt(height);
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}

	}

	public void setHeight(String value) {
		try {
			// Same normalization as setAge: "170" stays "170" and "170.5" becomes "0". setWeight
			// follows the same pattern.
			this.height = Integer.parseInt(value) + "";
		} catch (Exception ex) {
			ex.printStackTrace();
			this.height = "0";
		}

	}

	// weight
	private String weight = "";

	public String getWeight() {
		return weight;
	}

	public int getWeightInt() {
		try {
			return Integer.parseInt(weight);
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}

	}

	public void setWeight(String value) {
		try {
			this.weight = Integer.parseInt(value) + "";
		} catch (Exception ex) {
			ex.printStackTrace();
			this.weight = "0";
		}

	}

	// profileFilesPath
	private String profileFilePath = "";

	public String getProfileFilesPath() {
		return profileFilePath;
	}

	public void setProfileFilesPath(String profileFilesPath) {
		this.profileFilePath = profileFilesPath;
	}

	// profileFileNames
	private String profileFileName = "";

	public String getProfileFileNames() {
		return profileFileName;
	}

	public void setProfileFileNames(String profileFileNames) {
		this.profileFileName = profileFileNames;
	}

	// frameFilesPath
	private String frameFilesPath = "";

	public String getFrameFilesPath() {
		return frameFilesPath;
	}

	public void setFrameFilesPath(String frameFilesPath) {
		this.frameFilesPath = frameFilesPath;
	}

	// frameFileNames
	private String frameFileNames = "";

	public String getFrameFileNames() {
		return frameFileNames;
	}

	public void setFrameFileNames(String frameFileNames) {
		this.frameFileNames = frameFileNames;
	}

	private String firstName = "";

	public String getFirstName() {
		// setFirstName stores whatever it is given, including null, so the read maps null to "".
		// getLastName does the same.
		if (firstName == null) {
			return "";
		}
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	private String lastName = "";

	public String getLastName() {
		if (lastName == null) {
			return "";
		}
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	private String gender = "";

	public String getGender() {
		return gender;
	}

	public int getGenderInt() {
		try {
			return Integer.parseInt(gender);
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}

	}

	public void setGender(String gender) {
		try {
			// Gender is kept as integer text: "1" is stored as "1", and a letter such as "F" fails
			// to parse and is stored as "0".
			this.gender = Integer.parseInt(gender) + "";
		} catch (Exception ex) {
			ex.printStackTrace();
			this.gender = "0";
		}

	}

	/**
	 * The display name is only the first name; lastName is not appended.
	 */
	public String getName() {
		return this.getFirstName();
	}

	/**
	 * Kept separately from the birthday text; neither one is derived from the other.
	 */
	private Date dob;

	private String clinician = "";

	public String getClinician() {
		// Repairs a null field in place, so later reads also see "" without rechecking.
		if (clinician == null) {
			clinician = "";
		}
		return clinician;
	}

	public void setClinician(String clinician) {
		this.clinician = clinician;
		// An empty name becomes a single space. A null argument is first stored and then throws
		// NullPointerException here, leaving the field null until getClinician repairs it.
		if (this.clinician.length() < 1) {

			this.clinician = " ";
		}
	}

	private String birthday;
	private String notes = "";

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		// Empty text is stored as a single space. Null throws NullPointerException before any
		// assignment, so the old notes remain.
		if (notes.length() < 1) {
			notes = " ";
		}
		this.notes = notes;
	}

	private String facility = "";

	public String getFacility() {
		return this.facility;
	}

	public void setFacility(String facility) {
		// Unlike setClinician and setPatientID, null is accepted and stored as "", while an empty
		// value becomes " ".
		this.facility = facility;
		if (this.facility != null) {
			if (this.facility.length() < 1) {
				this.facility = " ";
			}
		} else {
			this.facility = "";
		}

	}

	public Date getDob() {
		return this.dob;
	}

	public void setDob(Date dob) {
		this.dob = dob;
	}

	private String patientID = "";

	public String getPatientID() {
		// Removes every space on each read and saves the result back. For example "AB 12" becomes
		// "AB12", and the " " placeholder from setPatientID reads as "".
		patientID = patientID.replace(" ", "");
		return this.patientID;
	}

	public void setPatientID(String patientID) {
		this.patientID = patientID;
		// Empty input becomes " ", which getPatientID then strips back to "". A null argument is
		// stored and then throws NullPointerException on the length check.
		if (this.patientID.length() < 1) {

			this.patientID = " ";
		}
	}
	private long recordID = 0;

	public long getRecordID() {
		return this.recordID;
	}

	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}

	/**
	 * Resets most fields to "" or zero and nulls dob. studyid, AnimalName and birthday are not
	 * touched and keep their values.
	 */
	public void Clear() {
		firstName = "";
		lastName = "";
		this.patientID = "";
		recordID = 0;
		gender = "";
		dob = null;
		clinician  = "";
		notes = "";
		facility = "";
		profileFilePath = "";
		profileFileName = "";
		age = "";
		height = "";
		weight = "";
		frameFilesPath = "";
		frameFileNames = "";
	}

}
