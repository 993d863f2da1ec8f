/*
 * Holds one record as a tree of public mutable fields: file, DICOM, patient, organization and
 * probe details under Info, display settings, image-filter flags, and a list of measures that each
 * carry a list of points. All nested classes are inner classes, so they can only be created
 * through an enclosing UserPresetv5, which the field initializers do. The class has no logic of
 * its own, so the meaning and units of each field come from the code that fills or reads it.
 */
package com.obbebex.android.hermione.utils;

import java.util.ArrayList;

public class UserPresetv5 {

	public class Info {
		public FileInfo File = new FileInfo();
		public DICOMInfo DICOM = new DICOMInfo();
		public PatientInfo Patient = new PatientInfo();
		public OrganizationInfo Organization = new OrganizationInfo();
		public ProbeInfo Probe = new ProbeInfo();
	}

	public class FileInfo {
		public int Type;
		public int Preset;
		public long PlayTime;
		public long DataSize;
		public long CreatedDate;
	}

	public class DICOMInfo {
		public String StudyUID;
		public String SeriesUID;
		public String SeriesNo;
		public long DataLength;
	}

	public class PatientInfo {
		public String Name, ID, Operator, Note, ProfileImage;
		public long Birthday;
		public int Height, Weight, Sex;
		public long LMP;
	}

	public class OrganizationInfo {
		public String Name;
	}

	public class ProbeInfo {
		public int Type;
		public int SampleLineCount;
		public int ScanLineCount;
	}

	public class ScreenAdjust {
		public ViewPoint ViewPoint = new ViewPoint();
		public float Scale;
		public float Contrast;
		public int Brightness;
		public int GraymapIdx;
	}

	public class ViewPoint {
		public float x, y;
	}

	public class ImageFilter {
		public boolean Persist, BlackAndWhite;
		public int PersistIdx;
		public int SRI;
	}

	public Info Info = new Info();
	public ScreenAdjust ScreenAdjust = new ScreenAdjust();
	public ImageFilter ImageFilter = new ImageFilter();

	public ArrayList<Measures> Measures = new ArrayList<Measures>();
	/**
	 * A separate working measure; this class never adds it to Measures.
	 */
	public Measures mobj = new Measures();

	public class Measures {
		public ArrayList<Veritices> Veritices = new ArrayList<Veritices>();
		public Veritices vertObj = new Veritices();
		public double Length;
		public String Text;
		public int Type;
		public int FetalType;

		/**
		 * Puts a new point object in vertObj instead of clearing the old one, so a point already
		 * added to Veritices keeps its values.
		 */
		public void resetVertice() {
			vertObj = new Veritices();
		}
	}

	public class Veritices {
		public float x;
		public float y;
	}

}
