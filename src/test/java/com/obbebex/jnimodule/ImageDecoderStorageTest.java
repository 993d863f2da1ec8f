/*
 * Exercises the native storage in sononDB.db under the files directory through the same
 * ImageDecoder calls the app makes. init() opens it on a shared decoder and destroy() closes it;
 * closing and calling init again reopens the store, which the settings test uses to read its
 * values back. The other tests cover the default settings, saving, listing, updating and deleting
 * of patient, study, snapshot and file records, a patient ID change that moves records and folders
 * to the new ID, and calls made after the store is closed.
 */
package com.obbebex.jnimodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Storage in hermione_native (rootDir/sononDB.db), called as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class ImageDecoderStorageTest {

    private ImageDecoder jni;
    private String root;

    @Before
    public void init() {
        Context ctx = RuntimeEnvironment.getApplication();
        GlobalVars.appContext = ctx;
        if (GlobalVars.jni == null) GlobalVars.jni = new ImageDecoder();
        jni = GlobalVars.jni;
        root = ctx.getFilesDir().getAbsolutePath() + "/";
        // The null first argument and root with a trailing slash match the other test class;
        // stored paths are root followed by PatientID/StudyUID/....
        jni.DicomServerInit(null, root);
    }

    @After
    public void destroy() {
        jni.DicomServerDestroy();
    }

    @Test
    public void settingsStartWithDefaultsAndPersist() {
        AppSettings s = jni.getAppSetting();
        // A fresh store returns the default serial number with an empty email and an empty
        // Encryped field.
        assertEquals("T20170421", s.SerialNo);
        assertEquals("", s.Email);
        assertEquals("", s.Encryped);

        s.Email = "doc@example.org";
        s.PACS_AET = "PACS";
        s.PACS_PORT = 104;
        jni.UpsertAppSetting(s);
        // Closing and reopening means the values below are read after the store was shut down, not
        // straight from the upsert.
        jni.DicomServerDestroy();
        jni.DicomServerInit(null, root);

        AppSettings back = jni.getAppSetting();
        assertEquals("doc@example.org", back.Email);
        assertEquals("PACS", back.PACS_AET);
        assertEquals(104, back.PACS_PORT);
        assertTrue(new File(root + "sononDB.db").isFile());
    }

    @Test
    public void patientStudySnapshotSavedListedUpdatedAndDeleted() {
        PatientInfoV6 p = new PatientInfoV6();
        p.PatientID = "P1";
        p.PatientName = "Kim^Mina";
        // The two-argument overload with mode 0 creates the patient.
        jni.UpsertPatientInfo(0, p);
        assertEquals(1, jni.getAllPatients().size());
        assertEquals(1, jni.getAppLog().size()); // the mode-0 overload logs the creation

        StudyInfoV6 st = jni.CreateNewStudy(p);
        assertTrue(st.StudyInstanceUID.length() > 0);
        // The study gets an 8-digit date and a 6-digit time, and its file sits at root +
        // PatientID/UID/UID.dcm.
        assertTrue(st.StudyDate.matches("\\d{8}") && st.StudyTime.matches("\\d{6}"));
        assertFalse(st.getStudyTime().isEmpty());
        assertEquals(root + "P1/" + st.StudyInstanceUID + "/" + st.StudyInstanceUID + ".dcm", st.StudyDcmPath);
        assertTrue(new File(st.StudyDcmPath).isFile());
        // Mode 1 filters studies by patient ID, so another ID returns none.
        assertEquals(1, jni.getAllStudyInfo(1, "P1").size());
        assertEquals(0, jni.getAllStudyInfo(1, "other").size());

        SnapshotInfoV6 sn = new SnapshotInfoV6();
        sn.SnapshotID = "1700000000000";
        sn.StudyInstanceUID = st.StudyInstanceUID;
        sn.RawPath = root + "P1/" + st.StudyInstanceUID + "/" + sn.SnapshotID + "/a.hcp";
        jni.UpsertSnapshotInfo(sn);
        DcmFileInfo d = new DcmFileInfo();
        d.SnapshotID = sn.SnapshotID;
        d.DcmPath = root + "P1/" + st.StudyInstanceUID + "/" + sn.SnapshotID + "/a.dcm";
        // The file record is linked to the snapshot by SnapshotID only; no .dcm file is written
        // here.
        jni.UpsertDcmFileInfo(d);
        assertEquals(1, jni.getSnapshots(1, st.StudyInstanceUID).size());
        // Mode 0 with null lists every snapshot, whatever its study.
        assertEquals(1, jni.getSnapshots(0, null).size());

        sn.SnapshotName = "renamed";
        // The overload with 1 updates the existing snapshot instead of adding one.
        jni.UpsertSnapshotInfo(sn, 1);
        assertEquals("renamed", jni.getSnapshots(1, st.StudyInstanceUID).get(0).SnapshotName);

        // a changed patient ID carries the studies, the stored paths and the folder along
        p.PatientID = "P2";
        // Mode 1 updates the patient found by the old ID "P1", passed as the third argument.
        jni.UpsertPatientInfo(1, p, "P1");
        assertEquals("P2", jni.getAllPatients().get(0).PatientID);
        StudyInfoV6 moved = jni.getAllStudyInfo(1, "P2").get(0);
        assertTrue(new File(moved.StudyDcmPath).isFile());
        assertTrue(jni.getSnapshots(1, st.StudyInstanceUID).get(0).RawPath.contains("/P2/"));
        DcmFileInfo dm = jni.getAllDcmInfo(1, sn.SnapshotID).get(0);
        assertTrue(dm.DcmPath.contains("/P2/"));

        // a record whose path changed is updated under its old path
        String old = dm.DcmPath;
        dm.DcmPath = old.replace("a.dcm", "b.dcm");
        // Mode 1 finds the record by its old path; the count stays 1, so the record is replaced,
        // not duplicated.
        jni.UpsertDcmFileInfo(1, dm, old);
        assertEquals(1, jni.getAllDcmInfo(1, sn.SnapshotID).size());
        assertEquals(dm.DcmPath, jni.getAllDcmInfo(1, sn.SnapshotID).get(0).DcmPath);

        // Deleted from the files up through snapshot and study to the patient.
        jni.DeleteDcmFileInfo(dm);
        jni.DeleteSnapInfo(sn);
        jni.DeleteStudyInfo(moved);
        jni.DeletePatientInfo(p);
        assertTrue(jni.getAllDcmInfo(1, sn.SnapshotID).isEmpty());
        assertTrue(jni.getSnapshots(0, null).isEmpty());
        // A deleted study is looked up as null.
        assertNull(jni.GetStudyInfoByStudyID(st.StudyInstanceUID));
        assertTrue(jni.getAllPatients().isEmpty());
    }

    @Test
    public void callsAfterDestroyDoNothing() {
        // After the store is closed, a log write returns false, patients come back as an empty
        // list and settings as the defaults; @After then closes it a second time.
        jni.DicomServerDestroy();
        AppLog log = new AppLog();
        log.log = "late";
        assertFalse(jni.UpsertAppLog(log));
        assertTrue(jni.getAllPatients().isEmpty());
        assertEquals("T20170421", jni.getAppSetting().SerialNo);
    }
}
