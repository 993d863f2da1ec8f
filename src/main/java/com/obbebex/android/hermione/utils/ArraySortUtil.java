package com.obbebex.android.hermione.utils;

import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Orders the patient and study lists: studies by their newest snapshot, patients by name or by
 * the date of their newest study.
 */
public class ArraySortUtil {

	/**
	 * Newest first: a study's key is its highest SnapshotID (snapshot ids are the creation time in
	 * ms); studies without snapshots follow, newest StudyDate and StudyTime first.
	 */
	public static void SortStudybySnapID(ArrayList<StudyInfoV6> studys) {
		Collections.sort(studys, new Comparator<StudyInfoV6>() {
			@Override
			public int compare(StudyInfoV6 a, StudyInfoV6 b) {
				long sa = lastSnapID(a), sb = lastSnapID(b);
				if (sa != sb) return sa > sb ? -1 : 1;
				return studyKey(b).compareTo(studyKey(a));
			}
		});
	}

	/**
	 * Sets each patient's mCurrStudy to the newest study (null without studies) and orders the
	 * patients by its date and time, newest first; patients without studies come last.
	 */
	public static ArrayList<PatientInfoV6> SortByStudyDateChris(ArrayList<PatientInfoV6> list) {
		if (list == null) return new ArrayList<PatientInfoV6>();
		for (PatientInfoV6 p : list) {
			p.mCurrStudy = null;
			for (StudyInfoV6 s : p.getStudys()) {
				if (p.mCurrStudy == null || studyKey(s).compareTo(studyKey(p.mCurrStudy)) > 0) p.mCurrStudy = s;
			}
		}
		Collections.sort(list, new Comparator<PatientInfoV6>() {
			@Override
			public int compare(PatientInfoV6 a, PatientInfoV6 b) {
				if (a.mCurrStudy == null || b.mCurrStudy == null) {
					return (a.mCurrStudy == null ? 1 : 0) - (b.mCurrStudy == null ? 1 : 0);
				}
				return studyKey(b.mCurrStudy).compareTo(studyKey(a.mCurrStudy));
			}
		});
		return list;
	}

	/** Alphabetical, ignoring case. */
	public static ArrayList<PatientInfoV6> SortByPatientName(ArrayList<PatientInfoV6> list) {
		if (list == null) return new ArrayList<PatientInfoV6>();
		Collections.sort(list, new Comparator<PatientInfoV6>() {
			@Override
			public int compare(PatientInfoV6 a, PatientInfoV6 b) {
				return String.valueOf(a.PatientName).compareToIgnoreCase(String.valueOf(b.PatientName));
			}
		});
		return list;
	}

	private static String studyKey(StudyInfoV6 s) {
		return (s.StudyDate == null ? "" : s.StudyDate) + (s.StudyTime == null ? "" : s.StudyTime);
	}

	private static long lastSnapID(StudyInfoV6 s) {
		long last = -1;
		for (SnapshotInfoV6 snap : s.getSnapshots()) {
			try {
				last = Math.max(last, Long.parseLong(snap.SnapshotID));
			} catch (NumberFormatException e) {
				// an id that isn't a time stamp doesn't order the study
			}
		}
		return last;
	}
}
