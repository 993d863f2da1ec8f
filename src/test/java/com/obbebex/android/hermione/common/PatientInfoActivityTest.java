/*
 * Drives the patient screen and the login screen under Robolectric against the native database,
 * which is opened in the app's files directory before each test and closed after it. Each test
 * stores patients, studies and snapshots through `GlobalVars.jni`, as the app does, and then opens
 * the screen through the login screen's patient button. It then clicks views and checks three
 * things: the stored rows, the files under the root folder, and what the views show. Dialog
 * buttons are reached through the latest shown dialog, and the main looper is idled after each
 * action so that posted work finishes before the asserts run.
 */
package com.obbebex.android.hermione.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.jnimodule.ImageDecoder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The patient screen: a logged-in install with the native DB in the test's files
 * dir, PatientInfoActivity opened from the login screen's patient button and driven through its
 * views.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientInfoActivityTest {

    /**
     * Shared by every test, and set in `init` before any helper touches the database.
     */
    private Application app;
    /**
     * Files-directory path with a trailing slash. Patient folders sit directly under it, named by
     * patient ID.
     */
    private String root;
    private LoginActivity login;

    @Before
    public void init() {
        // `GlobalVars` fields are static, so each one a test depends on is set here rather than
        // left at whatever value it already holds.
        app = RuntimeEnvironment.getApplication();
        GlobalVars.appContext = app;
        // One decoder instance is kept across tests and only created when none exists yet. The
        // database itself is opened and closed per test below.
        if (GlobalVars.jni == null) GlobalVars.jni = new ImageDecoder();
        root = app.getFilesDir().getAbsolutePath() + "/";
        // Points the native database and patient folders at the test's own files directory, so the
        // asserts can read files under `root`.
        GlobalVars.jni.DicomServerInit(null, root);
        GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
        // A logged-in, non-paused state, with no patient or study chosen yet.
        GlobalVars.isLogin = true;
        GlobalVars.isAppPause = false;
        GlobalVars.patientInfo = null;
        GlobalVars.studyInfo = null;
        GlobalVars.useAutoWifi = false;
        GlobalVars.MainAlive = false;
    }

    @After
    public void destroy() {
        // Pairs with `DicomServerInit` in `init`, so each test opens the database anew.
        GlobalVars.jni.DicomServerDestroy();
    }

    // ---- storage use and patient folder repair on the login screen ----

    @Test
    public void loginShowsStorageAndRelinksAFolderWithoutPatientRow() throws IOException {
        // The login screen shows the usage view only when external storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the block counts that the login screen reads through `StatFs`. 1024 free
        // blocks of 4096 bytes give the 4 MB free asserted below.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 1024, 1024);
        PatientInfoV6 p = patient("NEW", "Kim Mina");
        StudyInfoV6 st = GlobalVars.jni.CreateNewStudy(p);
        // the folder still carries the patient's old ID, as after an interrupted ID change
        File old = new File(root + "OLD");
        // Asserted so that a failed rename shows up as a setup failure rather than as a failed
        // repair check.
        assertTrue(new File(root + "NEW").renameTo(old));
        // The study row must point into the `OLD` folder too, as the stored path would after a
        // half-finished ID change.
        st.StudyDcmPath = st.StudyDcmPath.replace("/NEW/", "/OLD/");
        GlobalVars.jni.UpsertStudyInfo(0, st);
        // `3 << 20` is 3,145,728 bytes, that is 3 MB. This file produces the "Used:3 MB" label.
        write(new File(old, st.StudyInstanceUID + "/1/a.hcp"), 3 << 20);

        // Building the login screen alone runs both the folder repair and the storage display.
        // Nothing is clicked.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();

        // After the repair, the folder is named by the patient's ID again, and the stored study
        // path follows it.
        assertFalse(old.exists());
        assertTrue(new File(root + "NEW/" + st.StudyInstanceUID + "/1/a.hcp").isFile());
        assertTrue(GlobalVars.jni.getAllStudyInfo(1, "NEW").get(0).StudyDcmPath.contains("/NEW/"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.ly_usage_view).getVisibility());
        // StatFs: 4096 blocks of 4096 bytes, 1024 of them free
        assertEquals(" / Free:4 MB", text(login, R.id.txt_freespace));
        assertEquals(" / Used:3 MB", text(login, R.id.txt_usedspace));
        assertEquals("Other:8 MB", text(login, R.id.txt_other));
    }

    // ---- browse, search, sort ----

    @Test
    public void listShowsStoredPatientsWithDetailsAndStudies() {
        PatientInfoV6 p = patient("P-100", "Kim Mina");
        // Only the first patient gets a study. The second is used to check the no-study notice
        // after it is selected.
        snapshot(GlobalVars.jni.CreateNewStudy(p), "1700000000000", 2);
        patient("P-200", "Lee Jun");
        PatientInfoActivity a = open();

        // The default order is by name, and the first row is selected and shown in the detail
        // area.
        assertEquals(names("Kim Mina", "Lee Jun"), rows(a));
        assertEquals("Kim Mina", text(a, R.id.txt_pname));
        assertEquals("P-100", text(a, R.id.txt_pid));
        assertEquals(View.GONE, a.findViewById(R.id.txt_nostudy).getVisibility());
        assertEquals(1, a.studyadt.getCount());
        assertEquals(1, grid(a, 0).getAdapter().getCount());

        ListView list = a.findViewById(R.id.list_patients);
        // Position 1 is the patient without a study, so the notice becomes visible.
        list.performItemClick(null, 1, 0);
        idle();
        assertEquals("P-200", text(a, R.id.txt_pid));
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_nostudy).getVisibility());
    }

    @Test
    public void searchFindsByIdByNameAndByKoreanInitials() {
        patient("A-7", "김민아");
        patient("B-8", "Lee Jun");
        patient("C-9", "박서준");
        PatientInfoActivity a = open();

        // A lowercase query finds the uppercase ID, so ID search ignores case.
        search(a, "b-8");
        assertEquals(names("Lee Jun"), rows(a));
        assertEquals("B-8", text(a, R.id.txt_pid));
        search(a, "jun");
        assertEquals(names("Lee Jun"), rows(a));
        // A query made of Hangul initial consonants matches a name whose syllables begin with
        // them, in order.
        search(a, "ㄱㅁ");
        assertEquals(names("김민아"), rows(a));
        // A full syllable followed by an initial consonant matches too.
        search(a, "서ㅈ");
        assertEquals(names("박서준"), rows(a));
        // The same initials in reverse order match nothing, so their order counts.
        search(a, "ㅁㄱ");
        assertEquals(names(), rows(a));
        // Clearing the query brings back all three rows.
        search(a, "");
        assertEquals(3, rows(a).size());
    }

    @Test
    public void nameAndDateSortOrderTheList() {
        // Only two patients get a study, each with a different date, so the date sort has a
        // newest, an older and a missing date.
        PatientInfoV6 c = patient("1", "Choi");
        PatientInfoV6 a = patient("2", "ahn");
        patient("3", "Baek");
        study(c, "20240105");
        study(a, "20230101");
        PatientInfoActivity act = open();

        // The name sort ignores case: the lowercase name comes first.
        assertEquals(names("ahn", "Baek", "Choi"), rows(act));
        act.findViewById(R.id.btn_datesort).performClick();
        idle();
        // newest study first, patients without a study last
        assertEquals(names("Choi", "ahn", "Baek"), rows(act));
        act.findViewById(R.id.btn_namesort).performClick();
        idle();
        assertEquals(names("ahn", "Baek", "Choi"), rows(act));
    }

    // ---- create ----

    @Test
    public void newPatientIsSavedAndShownWithItsDetails() {
        PatientInfoActivity a = open();
        a.findViewById(R.id.btn_patient_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // `type` only sets text. Nothing is stored until the save button is clicked.
        type(d, R.id.edt_pid, "P-1");
        type(d, R.id.edt_fname, "Mina");
        type(d, R.id.edt_lname, "Kim");
        type(d, R.id.edt_note, "first visit");
        d.findViewById(R.id.btn_d_save).performClick();
        idle();

        List<PatientInfoV6> stored = GlobalVars.jni.getAllPatients();
        assertEquals(1, stored.size());
        assertEquals("P-1", stored.get(0).PatientID);
        // First and last name are stored joined by `^`, and shown in the list joined by a space.
        assertEquals("Mina^Kim", stored.get(0).PatientName);
        assertEquals("first visit", stored.get(0).getNote());
        assertEquals(app.getString(R.string.DLG_MSG_PATIENT_SAVE), ShadowToast.getTextOfLatestToast());
        assertEquals(names("Mina Kim"), rows(a));
        assertEquals("P-1", text(a, R.id.txt_pid));
        assertEquals("Mina Kim", text(a, R.id.txt_pname));
    }

    @Test
    public void emptySpacedOrDuplicateIdIsRefusedWithTheAppsMessage() {
        patient("P-1", "Kim Mina");
        PatientInfoActivity a = open();
        a.findViewById(R.id.btn_patient_add).performClick();
        Dialog form = ShadowDialog.getLatestDialog();

        // Each case pairs an ID with the name of the string resource the refusal shows. An empty
        // ID and an ID with a space both get the "empty" message.
        String[][] cases = {{"", "DLG_MSG_ID_EMPTY"}, {"P 2", "DLG_MSG_ID_EMPTY"}, {"P-1", "DLG_MSG_ID_DUPLICATE"}};
        for (String[] c : cases) {
            type(form, R.id.edt_pid, c[0]);
            form.findViewById(R.id.btn_d_save).performClick();
            idle();
            Dialog msg = ShadowDialog.getLatestDialog();
            assertTrue(msg.isShowing());
            // Resolves the message's resource name from the table to its id at run time.
            int id = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
            // The message dialog shows the text between two newlines.
            assertEquals("\n" + app.getString(id) + "\n", ((TextView) msg.findViewById(R.id.d_txt_content)).getText().toString());
            // Closes the message. The form stays open for the next case.
            msg.findViewById(R.id.d_btn_ok).performClick();
        }
        // None of the three refused IDs was stored.
        assertEquals(1, GlobalVars.jni.getAllPatients().size());
    }

    // ---- edit ----

    @Test
    public void editingThePatientAndItsIdKeepsItsStudies() {
        PatientInfoV6 p = patient("P-1", "Kim Mina");
        StudyInfoV6 st = GlobalVars.jni.CreateNewStudy(p);
        snapshot(st, "1700000000000", 2);
        PatientInfoActivity a = open();

        // The profile button opens the detail dialog read-only, and its edit button makes it
        // editable.
        a.findViewById(R.id.btn_profile).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_d_edit).performClick();
        type(d, R.id.edt_pid, "P-9");
        type(d, R.id.edt_fname, "Mina");
        type(d, R.id.edt_lname, "Park");
        d.findViewById(R.id.btn_d_save).performClick();
        idle();

        List<PatientInfoV6> stored = GlobalVars.jni.getAllPatients();
        assertEquals(1, stored.size());
        assertEquals("P-9", stored.get(0).PatientID);
        assertEquals("Mina^Park", stored.get(0).PatientName);
        List<StudyInfoV6> studies = GlobalVars.jni.getAllStudyInfo(1, "P-9");
        assertEquals(1, studies.size());
        assertEquals(1, GlobalVars.jni.getSnapshots(1, st.StudyInstanceUID).size());
        assertTrue(new File(studies.get(0).StudyDcmPath).isFile());
        // The snapshot's raw file now lives under the new ID's folder, so the change of ID moved
        // the patient folder.
        assertTrue(new File(root + "P-9/" + st.StudyInstanceUID + "/1700000000000/a.hcp").isFile());
        assertEquals("P-9", text(a, R.id.txt_pid));
        assertEquals(1, a.studyadt.getCount());
    }

    // ---- delete patients ----

    @Test
    public void deletingCheckedPatientsRemovesTheirRowsAndFiles() {
        PatientInfoV6 p1 = patient("P-1", "Ahn");
        StudyInfoV6 st = GlobalVars.jni.CreateNewStudy(p1);
        snapshot(st, "1700000000000", 2);
        patient("P-2", "Baek");
        patient("P-3", "Choi");
        PatientInfoActivity a = open();

        // Turns the list into check mode. Clicks then check rows (positions 0 and 2 here) rather
        // than select them.
        a.findViewById(R.id.btn_pedit).performClick();
        ListView list = a.findViewById(R.id.list_patients);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        // In check mode the add button starts the deletion of the checked rows, and a confirmation
        // dialog follows.
        a.findViewById(R.id.btn_patient_add).performClick();
        idle();
        confirm();

        assertEquals(1, GlobalVars.jni.getAllPatients().size());
        assertEquals("P-2", GlobalVars.jni.getAllPatients().get(0).PatientID);
        // P-1 was the only patient with a study, snapshot and DICOM row, so all three tables end
        // up empty.
        assertTrue(GlobalVars.jni.getAllStudyInfo(0, "").isEmpty());
        assertTrue(GlobalVars.jni.getSnapshots(0, null).isEmpty());
        assertTrue(GlobalVars.jni.getAllDcmInfo(0, null).isEmpty());
        assertFalse(new File(root + "P-1").exists());
        assertEquals(names("Baek"), rows(a));
    }

    @Test
    public void aSearchDropsTheChecksSoOnlyTheRowCheckedAfterItIsDeleted() {
        patient("P-1", "Ahn");
        patient("P-2", "Baek");
        patient("P-3", "Choi");
        PatientInfoActivity a = open();

        a.findViewById(R.id.btn_pedit).performClick();
        ListView list = a.findViewById(R.id.list_patients);
        // Checks the first patient. The search below changes what position 0 holds.
        list.performItemClick(null, 0, 0);
        search(a, "choi");
        // After the search, position 0 is the one remaining row, P-3.
        list.performItemClick(null, 0, 0);
        a.findViewById(R.id.btn_patient_add).performClick();
        idle();
        confirm();

        // Two patients remain, so the check placed before the search was dropped and only P-3 was
        // deleted.
        assertEquals(2, GlobalVars.jni.getAllPatients().size());
        assertTrue(GlobalVars.jni.getAllPatients().stream().noneMatch(p -> p.PatientID.equals("P-3")));
    }

    @Test
    public void deletingFromTheDetailDialogRemovesThatPatient() {
        patient("P-1", "Ahn");
        patient("P-2", "Baek");
        PatientInfoActivity a = open();

        a.findViewById(R.id.btn_profile).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_d_edit).performClick();
        // The delete button is clicked after the edit button, with the dialog in edit mode.
        d.findViewById(R.id.d_btn_patient_delete).performClick();
        idle();
        confirm();

        assertEquals(1, GlobalVars.jni.getAllPatients().size());
        assertEquals(names("Baek"), rows(a));
        // The detail dialog closes once its patient is gone.
        assertFalse(d.isShowing());
    }

    // ---- delete a study or selected snapshots ----

    @Test
    public void deletingAStudyRemovesItsRowsAndFolder() {
        PatientInfoV6 p = patient("P-1", "Ahn");
        StudyInfoV6 st = GlobalVars.jni.CreateNewStudy(p);
        snapshot(st, "1700000000000", 2);
        PatientInfoActivity a = open();

        // The study list row's own delete button removes the whole study after confirmation.
        studyRow(a, 0).findViewById(R.id.btn_delete).performClick();
        idle();
        confirm();

        assertTrue(GlobalVars.jni.getAllStudyInfo(1, "P-1").isEmpty());
        assertTrue(GlobalVars.jni.getSnapshots(0, null).isEmpty());
        assertTrue(GlobalVars.jni.getAllDcmInfo(0, null).isEmpty());
        assertFalse(new File(root + "P-1/" + st.StudyInstanceUID).exists());
        // Deleting the study keeps its patient.
        assertEquals(1, GlobalVars.jni.getAllPatients().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_nostudy).getVisibility());
    }

    @Test
    public void deletingSelectedSnapshotsRemovesOnlyThoseRowsAndFiles() {
        PatientInfoV6 p = patient("P-1", "Ahn");
        StudyInfoV6 st = GlobalVars.jni.CreateNewStudy(p);
        snapshot(st, "1700000000001", 2);
        // Type 0 here, against type 2 above, so the two cells differ in type. The other test opens
        // each cell by its type.
        snapshot(st, "1700000000002", 0);
        // Taken as the snapshot behind grid cell 0, which is the cell selected for deletion below.
        String gone = GlobalVars.jni.getSnapshots(1, st.StudyInstanceUID).get(0).SnapshotID;
        PatientInfoActivity a = open();

        // nothing selected: only the notice
        a.findViewById(R.id.txt_editmode).performClick();
        // With nothing selected, the delete button only shows a notice and asks for no
        // confirmation.
        a.findViewById(R.id.btn_snap_del).performClick();
        idle();
        assertEquals("\n" + app.getString(R.string.DLG_SEL_DEL) + "\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_txt_content)).getText().toString());

        grid(a, 0).performItemClick(null, 0, 0);
        idle();
        a.findViewById(R.id.btn_snap_del).performClick();
        idle();
        confirm();

        List<SnapshotInfoV6> left = GlobalVars.jni.getSnapshots(1, st.StudyInstanceUID);
        assertEquals(1, left.size());
        assertFalse(gone.equals(left.get(0).SnapshotID));
        // One snapshot's DICOM row went with it, and the other's remains.
        assertEquals(1, GlobalVars.jni.getAllDcmInfo(0, null).size());
        assertFalse(new File(root + "P-1/" + st.StudyInstanceUID + "/" + gone).exists());
        // Only the deleted snapshot's folder is gone. Its sibling's folder is still on disk.
        assertTrue(new File(root + "P-1/" + st.StudyInstanceUID + "/" + left.get(0).SnapshotID).isDirectory());
        assertEquals(1, grid(a, 0).getAdapter().getCount());
    }

    // ---- open a record ----

    @Test
    public void aStudyCellOpensItsSnapshotOrCine() {
        PatientInfoV6 p = patient("P-1", "Ahn");
        StudyInfoV6 st = GlobalVars.jni.CreateNewStudy(p);
        snapshot(st, "1700000000001", 2);
        snapshot(st, "1700000000002", 0);
        PatientInfoActivity a = open();
        // Cell `i` is checked against the snapshot at index `i` of this list.
        List<SnapshotInfoV6> snaps = st.getSnapshots();

        for (int i = 0; i < 2; i++) {
            grid(a, 0).performItemClick(null, i, 0);
            idle();
            Intent started = shadowOf(a).getNextStartedActivity();
            // Type 2 opens the still-image screen. The other type here (0) opens the player.
            Class<?> screen = snaps.get(i).SnapType == 2 ? SnapshotActivity.class : RecordPlayerActivity.class;
            assertEquals(screen.getName(), started.getComponent().getClassName());
            // The opened screen gets the snapshot's raw file path as its `path` extra.
            assertEquals(snaps.get(i).RawPath, started.getStringExtra("path"));
            // Opening a cell also makes its patient and study the current ones.
            assertEquals("P-1", GlobalVars.patientInfo.PatientID);
            assertEquals(st.StudyInstanceUID, GlobalVars.studyInfo.StudyInstanceUID);
        }
    }

    // ---- scan from a patient ----

    @Test
    public void scanFromAPatientReturnsToLoginWithThatPatient() {
        patient("P-1", "Ahn");
        PatientInfoV6 b = patient("P-2", "Baek");
        StudyInfoV6 st = GlobalVars.jni.CreateNewStudy(b);
        PatientInfoActivity a = open();
        ((ListView) a.findViewById(R.id.list_patients)).performItemClick(null, 1, 0);
        idle();

        // The study row's scan button finishes the screen and hands this patient and study back to
        // the login screen.
        studyRow(a, 0).findViewById(R.id.btn_scan).performClick();
        idle();

        assertTrue(a.isFinishing());
        // The result code is the same 11 that the login screen used as the request code in `open`.
        assertEquals(11, shadowOf(a).getResultCode());
        assertEquals("P-2", GlobalVars.patientInfo.PatientID);
        assertEquals(st.StudyInstanceUID, GlobalVars.studyInfo.StudyInstanceUID);
        assertTrue(GlobalVars.isAssigned);
    }

    @Test
    public void scanWithoutPatientsMakesANoNamePatient() {
        PatientInfoActivity a = open();
        // The screen-level scan button, pressed with no patients stored, stores a patient named
        // "NoName" and makes it the current one.
        a.findViewById(R.id.btn_scan).performClick();
        idle();

        assertEquals(11, shadowOf(a).getResultCode());
        List<PatientInfoV6> stored = GlobalVars.jni.getAllPatients();
        assertEquals(1, stored.size());
        assertEquals("NoName", stored.get(0).PatientName);
        assertEquals(stored.get(0).PatientID, GlobalVars.patientInfo.PatientID);
    }

    // ---- helpers ----

    /** Opens the patient screen the way the login screen's patient button does. */
    private PatientInfoActivity open() {
        // Starts from the login screen so that the patient screen gets the same intent and request
        // code as in the app.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_patient).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        // The login screen opens the patient screen for a result with request code 11, the code
        // the scan tests expect back.
        assertEquals(11, next.requestCode);
        // The screen is built from the captured intent, since Robolectric records started
        // activities rather than launching them.
        PatientInfoActivity a = Robolectric.buildActivity(PatientInfoActivity.class, next.intent).setup().get();
        idle();
        return a;
    }

    /**
     * Stores a patient straight through the native layer, before any screen is opened.
     */
    private PatientInfoV6 patient(String id, String name) {
        PatientInfoV6 p = new PatientInfoV6();
        p.PatientID = id;
        p.setPatientName(name);
        GlobalVars.jni.UpsertPatientInfo(0, p);
        return p;
    }

    /**
     * Stores one study for `p` with the given date string, which the date sort orders by.
     */
    private void study(PatientInfoV6 p, String date) {
        StudyInfoV6 st = GlobalVars.jni.CreateNewStudy(p);
        st.StudyDate = date;
        GlobalVars.jni.UpsertStudyInfo(0, st);
    }

    /** A snapshot row with its raw file and a DICOM file row, stored as the scan screen stores them. */
    private void snapshot(StudyInfoV6 st, String id, int type) {
        // Folder layout is root / patient ID / study UID / snapshot ID. The file checks after
        // edits and deletes assume this layout.
        String dir = root + st.PatientID + "/" + st.StudyInstanceUID + "/" + id + "/";
        SnapshotInfoV6 sn = new SnapshotInfoV6();
        sn.SnapshotID = id;
        sn.StudyInstanceUID = st.StudyInstanceUID;
        sn.SnapshotName = "snap" + id;
        sn.SnapType = type;
        sn.RawPath = dir + "a.hcp";
        // Writes a 16-byte raw file and a 16-byte DICOM file, so that deletes and moves have real
        // files to act on.
        write(new File(sn.RawPath), 16);
        // The snapshot row and the DICOM file row are linked only by `SnapshotID`.
        GlobalVars.jni.UpsertSnapshotInfo(sn);
        DcmFileInfo d = new DcmFileInfo();
        d.SnapshotID = id;
        d.DcmPath = dir + "a.dcm";
        write(new File(d.DcmPath), 16);
        GlobalVars.jni.UpsertDcmFileInfo(d);
    }

    /**
     * Creates any missing parent folders first. An `IOException` is rethrown unchecked, so callers
     * declare nothing.
     */
    private static void write(File f, int size) {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so that results of clicks and text changes
        // show before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Clicks OK on the newest dialog, which is the confirmation the previous click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
        idle();
    }

    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /**
     * Setting the text is the only step. The idle lets any work posted by the change finish before
     * rows are read.
     */
    private static void search(PatientInfoActivity a, String text) {
        ((TextView) a.findViewById(R.id.edt_search)).setText(text);
        idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(String... n) {
        return java.util.Arrays.asList(n);
    }

    /** The names the patient list's rows show. */
    private static List<String> rows(PatientInfoActivity a) {
        ListView list = a.findViewById(R.id.list_patients);
        ListAdapter ad = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++)
            out.add(((TextView) ad.getView(i, null, list).findViewById(R.id.row_pname)).getText().toString());
        return out;
    }

    /**
     * Builds study row `i` from its adapter in the same way, so the buttons and grid it returns
     * belong to that fresh view.
     */
    private static View studyRow(PatientInfoActivity a, int i) {
        ListView list = a.findViewById(R.id.list_study);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Fails at once if the study row has no snapshot adapter yet, rather than with a null pointer
     * later.
     */
    private static GridView grid(PatientInfoActivity a, int study) {
        GridView g = studyRow(a, study).findViewById(R.id.grid_snapshots);
        assertNotNull(g.getAdapter());
        return g;
    }
}
