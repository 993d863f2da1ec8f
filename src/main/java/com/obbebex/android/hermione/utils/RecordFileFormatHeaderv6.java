/*
 * Mutable holder for a record header. Info groups file, patient, organization and probe details
 * plus a list of DICOM entries, and the header also holds screen adjustment, image filter settings
 * and a measurement list. Each constructor creates its nested objects and lists, so only the
 * String fields start as null. mobj and each Measures' vertObj are separate working instances that
 * are not entries of their lists.
 */
package com.obbebex.android.hermione.utils;

import java.util.ArrayList;

public class RecordFileFormatHeaderv6 {
    public Info Info;
    public ScreenAdjust ScreenAdjust;
    public ImageFilter ImageFilter;
    public ArrayList<Measures> Measures;
    public Measures mobj;


    public RecordFileFormatHeaderv6() {
        Info = new Info();
        ScreenAdjust = new ScreenAdjust();
        ImageFilter = new ImageFilter();
        // The list starts empty; mobj is not added to it here.
        Measures = new ArrayList<RecordFileFormatHeaderv6.Measures>();
        mobj = new Measures();
    }

    public class Measures {
        public int FetalType;
        public ArrayList<Veritices> Veritices;
        public Veritices vertObj;
        public String Text;
        public int Type;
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
        public ArrayList<DICOMInfo> DICOMs;
        public PatientInfo Patient;
        public OrganizationInfo Organization;
        public ProbeInfo Probe;

        public Info() {
            File = new FileInfo();
            // DICOMs starts empty, and nothing here adds a default entry, so readers must handle a
            // list of length zero.
            DICOMs = new ArrayList<>();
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
        /**
         * Operator is kept with the patient details; OrganizationInfo below holds only a name.
         */
        public String Operator;
        public int Sex;
        public String ProfileImage;
        public int Height;
        public int Weight;
        public long LMP;
        public String Note;
    }

    public class OrganizationInfo {
        public String Name;
    }

    public class ProbeInfo {
        public int Type;
        public int SampleLineCount;
        public int ScanLineCount;
    }
}
