/*
 * Holds one patient's data as public text fields and lazily loads that patient's studies from
 * GlobalVars.jni, sorted with ArraySortUtil.SortStudybySnapID. Names are stored with spaces turned
 * into ^ and read back with ^ turned into spaces; the part before the first ^ is the first name
 * and the rest is the last name. BirthDate is yyyyMMdd text, and RegDate is either yyyy-MM-dd
 * HHmmss text or numeric epoch seconds. Age and display dates are derived from these against the
 * current clock. Sex is normalized to Male, Female, Other or "" and mapped to codes 0 to 3.
 */
package com.obbebex.android.hermione.dao;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.utils.ArraySortUtil;
import com.obbebex.android.hermione.utils.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PatientInfoV6 implements Serializable {

	public PatientInfoV6() {
		this.PatientID = "";
		this.PatientName = "";
		this.Sex = "";
		this.RegDate = "";
		this.BirthDate = "";
		this.Note = "";
		this.ProfilePath = "";
		this.idx = 0;
		this.mCurrStudy = null;
		this.LMP = "";
		this.EDD = "";
	}

	/**
	 * Shallow copy: the studys list and mCurrStudy are shared references, so changes to either
	 * also show in the original. If studys is still null, the copy loads its own list on its first
	 * getStudys call.
	 */
	public PatientInfoV6 copy() {
		PatientInfoV6 item = new PatientInfoV6();
		item.studys = studys;
		item.PatientID = PatientID;
		item.PatientName = PatientName;
		item.Sex = Sex;
		item.RegDate = RegDate;
		item.BirthDate = BirthDate;
		item.Note = Note;
		item.idx = idx;
		item.mCurrStudy = mCurrStudy;
		item.LMP = LMP;
		item.EDD = EDD;
		item.ProfilePath = ProfilePath;
		return item;
	}

	public String PatientID;
	public String PatientName;
	public String Sex;
	public String RegDate;
	public String BirthDate;
	public String Note;
	public String ProfilePath;
	public int idx ;
	public StudyInfoV6 mCurrStudy ;
	public String LMP;
	public String EDD ;
	/**
	 * Null until the first getStudys or refreshStudy call; null means the studies are not loaded
	 * yet, not that there are none.
	 */
	private ArrayList<StudyInfoV6> studys;

	public ArrayList<StudyInfoV6> getStudys() {
		// Loads only once, and later calls return the cached list even if the stored studies
		// change; refreshStudy forces a reload. A null result from jni becomes an empty list, so
		// this never returns null.
		if (studys == null) {
			studys = GlobalVars.jni.getAllStudyInfo(1, PatientID);
			if (studys == null) {
				studys = new ArrayList<StudyInfoV6>();
			} else {
				ArraySortUtil.SortStudybySnapID(studys);
			}
		}
		return studys;
	}

	public void refreshStudy() {
		// Always reloads and replaces the list object, so a list obtained earlier from getStudys
		// keeps its old contents.
		studys = GlobalVars.jni.getAllStudyInfo(1, PatientID);
		if (studys == null) {
			studys = new ArrayList<StudyInfoV6>();
		} else {
			ArraySortUtil.SortStudybySnapID(studys);
		}
	}

	public void setPatientName(String name) {
		// Null or empty input leaves the current name unchanged.
		if (name == null || name.length() <= 0) {
			return;
		}
		// For example "Ann Lee" is stored as "Ann^Lee".
		PatientName = name.replaceAll(" ", "^");
	}

	public String getPatientName() {
		if (PatientName == null || PatientName.length() == 0)
			return "";
		// The ^ must be escaped because replaceAll takes a regex, in which a bare ^ matches the
		// start of the text.
		return PatientName.replaceAll("\\^", " ");
	}

	public String getLastName() {
		if (PatientName == null || PatientName.length() == 0)
			return "";
		// For "Ann^Lee^Marie" this gives "Lee Marie". A name with no ^ yields "" here, not the
		// whole name.
		int inx = PatientName.indexOf("^");
		String ret = "";
		if (inx != -1) {
			ret = PatientName.substring(inx + 1);
		}

		return ret.replaceAll("\\^", " ");
	}

	public String getFirstName() {
		if (PatientName == null || PatientName.length() == 0)
			return "";
		// Takes the text before the first ^, for example "Ann" from "Ann^Lee". A name with no ^
		// yields "", so a single-word name has no first name.
		int inx = PatientName.indexOf("^");
		String ret = "";
		if (inx != -1)
			ret = PatientName.substring(0, inx);
		return ret.replaceAll("\\^", " ");
	}

	public String getPatientID() {
		if (PatientID == null || PatientID.length() == 0)
			return "";
		return PatientID;
	}

	public String getSex() {
		if (Sex == null || Sex.length() == 0)
			return "";
		return Sex;
	}

	public String getRegDate() {
		if (RegDate == null || RegDate.length() == 0)
			return "";
		return RegDate;
	}

	public String getBirthDate() {
		if (BirthDate == null || BirthDate.length() == 0)
			return "";
		return BirthDate;
	}

	public String getNote() {
		if (Note == null || Note.length() == 0)
			return "";
		return Note;
	}

	public String getProfilePath() {
		if (ProfilePath == null || ProfilePath.length() == 0)
			return "";
		return ProfilePath;
	}

	/**
	 * Counts whole years from the given birth date to today, with month 1-based. For a birth on
	 * month 6, day 15, with today at month 6, day 14, twenty-four years later: 24, minus one
	 * because 615 > 614, gives 23.
	 */
	public int getAge(int year, int month, int day) {

		Calendar ca = Calendar.getInstance();

		int yearNow = ca.get(Calendar.YEAR);
		int monthNow = ca.get(Calendar.MONTH) + 1;
		int dayNow = ca.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - year;

		if (month * 100 + day > monthNow * 100 + dayNow)
			age--;
		return age;

	}

	public String getAge() {
		// Follows the same rule as getAge(int,int,int) but slices BirthDate as yyyyMMdd. A short,
		// empty or non-numeric BirthDate throws inside and yields "". The result is text, not a
		// number.
		String age = "";
		try {
			Date now = new Date();
			// The current year, month and day are formatted separately from one Date object, so
			// all three describe the same instant.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String dateNow = sdf.format(now);
			int year = Integer.parseInt(dateNow);
			int byear = Integer.parseInt(getBirthDate().substring(0, 4));
			int bmonth = Integer.parseInt(getBirthDate().substring(4, 6));
			int bday = Integer.parseInt(getBirthDate().substring(6, 8));
			sdf = new SimpleDateFormat("MM");
			dateNow = sdf.format(now);
			int month = Integer.parseInt(dateNow);
			sdf = new SimpleDateFormat("dd");
			dateNow = sdf.format(now);
			int day = Integer.parseInt(dateNow);
			age = year - byear + "";
			if (bmonth * 100 + bday > month * 100 + day)
				age = year - byear - 1 + "";
		} catch (Exception ex) {
			ex.printStackTrace();
			age = "";
		}
		return age;
	}

	/**
	 * Treats numeric RegDate as epoch seconds and multiplies by 1000 for Date. Other text is read
	 * in the layout setRegDate writes; text that fits neither gives "".
	 */
	public String getRegDateFormat() {
		String convertedDate = "";
		try {
			if (RegDate != null && !RegDate.equals("")) {
				Date d2;
				if (!RegDate.matches("-?\\d+")) {
					d2 = new SimpleDateFormat("yyyy-MM-dd HHmmss").parse(RegDate);
				} else {
				long ts = Long.parseLong(RegDate);
				d2 = new Date(ts * 1000L); // *1000 is to convert seconds
				}
				// to milliseconds
				SimpleDateFormat sdfnewformat = new SimpleDateFormat(
						"yyyy-MM-dd");
				convertedDate = sdfnewformat.format(d2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertedDate;
	}

	/**
	 * Takes epoch milliseconds, unlike the seconds that getRegDateFormat reads. It formats in the
	 * default time zone as yyyyMMdd, the layout that getAge slices.
	 */
	public void setBirthDate(long ts) {
		Date d1 = new Date(ts);
		SimpleDateFormat sdfold = new SimpleDateFormat("yyyyMMdd");
		this.BirthDate = sdfold.format(d1);
	}

	/**
	 * Takes epoch milliseconds and writes yyyy-MM-dd HHmmss text, which getRegDateFormat reads
	 * through its non-numeric branch.
	 */
	public void setRegDate(long ts) {
		Date d2 = new Date();
		d2.setTime(ts);
		SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy-MM-dd HHmmss");
		this.RegDate = sdfnewformat.format(d2);
		Log.e("TimeCheck", "setRegDate:" + RegDate);
	}

	/**
	 * Stores an estimated birth date rather than the age: the current year minus the age, on
	 * January 1. For example, age "30" in year Y gives the year Y-30 followed by "0101". Age "0"
	 * or any non-integer text clears BirthDate to "".
	 */
	public void setAge(String age) {
		try {
			Date d2 = new Date();
			SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyy");
			String dateNow = sdfnewformat.format(d2);
			int year = Integer.parseInt(dateNow);
			int byear = Integer.parseInt(age);
			int bdays = year - byear;
			BirthDate = bdays + "0101";
			if (age.equals("0")) {
				BirthDate = "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Date d2 = new Date();
			SimpleDateFormat sdfnewformat = new SimpleDateFormat("yyyyMMdd");
			BirthDate = "";
		}
	}

	public String getProfileFilesPath() {
		return ProfilePath;
	}

	public void setProfileFilesPath(String profilePath) {
		ProfilePath = profilePath;
	}

	public String getGender() {
		return Sex;
	}

	/**
	 * Accepts the words, single letters or digit codes case-insensitively: 0 male, 1 female, 2
	 * other, and 3 for anything else. A null Sex throws inside and also gives 3.
	 */
	public int getGenderInt() {
		try {
			if (Sex.equalsIgnoreCase("male") || Sex.equalsIgnoreCase("M") || Sex.equalsIgnoreCase("0"))
				return 0;
			if (Sex.equalsIgnoreCase("female") || Sex.equalsIgnoreCase("F") || Sex.equalsIgnoreCase("1"))
				return 1;
			if (Sex.equalsIgnoreCase("other") || Sex.equalsIgnoreCase("O") || Sex.equalsIgnoreCase("2"))
				return 2;
			return 3;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 3;
		}
	}

	/**
	 * Normalizes input to Male, Female, Other or "", so the stored Sex maps back through
	 * getGenderInt. Null input ends in the catch and stores "".
	 */
	public void setGender(String gender) {
		try {
			if (gender.equalsIgnoreCase("male") || gender.equals("0") || gender.equalsIgnoreCase("m")) {
				Sex = "Male";
			} else if (gender.equalsIgnoreCase("female") || gender.equals("1") || gender.equalsIgnoreCase("f")) {
				Sex = "Female";
			} else if (gender.equalsIgnoreCase("other") || gender.equals("2") || gender.equalsIgnoreCase("o")) {
				Sex = "Other";
			} else {
				Sex = "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Sex = "";
		}

	}

	public String getNotes() {
		return Note;
	}

	public void setNotes(String notes) {
		// Empty text is stored as a single space. Null throws NullPointerException before Note
		// changes.
		if (notes.length() < 1) {
			notes = " ";
		}
		Note = notes;
	}

	public void setPatientID(String patientID) {
		this.PatientID = patientID;
		// An empty id is replaced with the current epoch milliseconds as text, so this setter
		// never leaves PatientID empty. A null argument is stored and then throws
		// NullPointerException here.
		if (this.PatientID.length() < 1) {
			Log.e("TimeCheck", "setPatientID:" + PatientID + ", create NewID");
			this.PatientID = System.currentTimeMillis() + "";
		}
	}
}
