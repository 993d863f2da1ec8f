/*
 * Mutable holder for a record header. Info groups the file, DICOM, patient, organization and probe
 * details, and the header also holds screen adjustment, image filter settings and a list of
 * measurements. The constructors create every nested object and list, so they are non-null from
 * the start, while the String fields stay null until set. mobj is a separate Measures instance,
 * not an entry of the list, and each Measures likewise keeps a vertObj beside its Veritices list.
 */
package com.obbebex.android.hermione.utils;

import java.util.ArrayList;

public class RecordFileFormatHeaderv5 {
    public Info Info;
    public ScreenAdjust ScreenAdjust;
    public ImageFilter ImageFilter;
    /**
     * The field Measures shares its name with the Measures class, and Java tells them apart by
     * context. That is why the constructor writes the generic argument in qualified form.
     */
    public ArrayList<Measures> Measures;
    public Measures mobj;


    public RecordFileFormatHeaderv5() {
        Info = new Info();
        ScreenAdjust = new ScreenAdjust();
        ImageFilter = new ImageFilter();
        // The list starts empty; mobj is not added to it here.
        Measures = new ArrayList<RecordFileFormatHeaderv5.Measures>();
        mobj = new Measures();
    }

    public class Measures {
        public int FetalType;
        public ArrayList<Veritices> Veritices;
        public Veritices vertObj;
        public String Text;
        public int Type;
        public int VolumeType;
        public double Length;

        public Measures() {
            super();
            Veritices = new ArrayList<Veritices>();
            vertObj = new Veritices();
        }

        /**
         * Replaces vertObj with a fresh object, so a vertex already put into Veritices is no
         * longer reached or changed through vertObj.
         */
        public void resetVertice() {
            vertObj = new Veritices();
        }
    }

    public class Veritices {
        public float x;
        public float y;
    }

    public class ImageFilter {
        public boolean Persist;
        public int PersistIdx;
        public int SRI;
        public boolean BlackAndWhite;
    }

    public class ScreenAdjust {
        public ViewPoint ViewPoint;
        public int Brightness;
        public int GraymapIdx;
        public float Contrast;
        public float Scale;


        /**
         * ViewPoint is created here so its x and y, which start at 0, can be written without a
         * null check.
         */
        public ScreenAdjust() {
            super();

            ViewPoint = new ViewPoint();

        }

    }

    public class ViewPoint {
        public float x;
        public float y;
    }


    public class Info {

        public FileInfo File;
        public DICOMInfo DICOM;
        public PatientInfo Patient;
        public OrganizationInfo Organization;
        public ProbeInfo Probe;

        public Info() {
            File = new FileInfo();
            DICOM = new DICOMInfo();
            Patient = new PatientInfo();
            Organization = new OrganizationInfo();
            Probe = new ProbeInfo();
        }

    }


    public class FileInfo {
        public int Preset;
        public String PresetName;
        public int Type;
        public long DataSize;
        public long PlayTime;
        public long CreatedDate;

    }

    public class DICOMInfo {
        public String StudyUID;
        public String SeriesUID;
        public String SeriesNo;
        public long DataLength;

    }

    public class PatientInfo {
        public String Name;
        public String ID;
        public long Birthday;
        public int Sex;
        public String ProfileImage;
        public int Height;
        public int Weight;
        public long LMP;
        public String Note;
    }

    public class OrganizationInfo {
        public String Operator;
        public String Name;
    }

    public class ProbeInfo {
        public int Type;
        public int SampleLineCount;
        public int ScanLineCount;
    }
}
