package com.obbebex.android.hermione.dao;

/**
 * Column lists of the legacy hermione.db tables, in the order HermioneDAO's extract*Record
 * methods read them by index.
 */
public class HermioneDAOConstants {

	/** snapshot_information, read by extractSnapshotInfoRecord. */
	public static final String[] SNAPSHOT_INFO_COLUMNS = { "id", "path", "is_true_if_image", "date_time",
			"patient_id", "dcmpath", "jpgpath", "mp4path" };

	/** patient_information, read by extractPatientRecord. */
	public static final String[] PATIENT_INFO_COLUMNS = { "id", "patient_id", "first_name", "last_name",
			"doctor", "notes", "dob", "facility", "gender", "profile_pic", "age", "weight", "height",
			"studyid", "animalname" };

	/** clinician_information, read by extractClinicianRecord. */
	public static final String[] CLINICIAN_INFO_COLUMNS = { "userid", "name", "password", "reminder",
			"level", "pin" };
}
