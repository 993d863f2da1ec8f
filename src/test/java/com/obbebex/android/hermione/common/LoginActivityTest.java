/*
 * Robolectric tests that drive LoginActivity through its views and dialogs: login with wrong and
 * right passwords, password recovery by serial and e-mail, idle logout on resume, quitting with a
 * live probe connection, and the move of a legacy SQLite database into the native store. Before
 * each test, GlobalVars is reset and a registered device's settings are written through the native
 * decoder, because those statics outlive a single test. Every helper that clicks idles the main
 * looper afterwards, so handlers posted by the click run before the assertions. Tests that talk to
 * the probe poll with waitFor, which idles between sleeps so socket threads can post back to the
 * main thread.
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
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.HermioneDroidSettings;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.socket.ControlSocket;
import com.obbebex.hermionedroid_ce.InitActivity;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.jnimodule.ImageDecoder;
import com.obbebex.probe.StandInProbe;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Login, password recovery, auto-logout, quit and the legacy database migration. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * JUnit builds a new test instance for each test, so this is read again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registeredDevice() {
        GlobalVars.appContext = app;
        // The decoder is only created when none exists; DicomServerInit then points it at this
        // application's files directory on every run.
        if (GlobalVars.jni == null) GlobalVars.jni = new ImageDecoder();
        GlobalVars.jni.DicomServerInit(null, app.getFilesDir().getAbsolutePath() + "/");
        GlobalVars.isLogin = false;
        GlobalVars.isAppPause = false;
        GlobalVars.controlSocket = null;
        GlobalVars.clinicianInfo = null;
        GlobalVars.mDlg = null;
        // The idle-timeout test relies on index 0; its own comment counts that index as 60 s.
        GlobalVars.timeoutIdx = 0;
        // what FirstActivity leaves: serial, e-mail and password, the key made by the login screen
        AppSettings s = GlobalVars.jni.getAppSetting();
        s.SerialNo = "SN-0001";
        s.Email = "doc@example.org";
        s.Password = "pass1234";
        s.Encryped = "";
        GlobalVars.jni.UpsertAppSetting(s);
        // Read back from the store, so the login screen sees what was saved rather than the local
        // object.
        GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
    }

    private ActivityController<LoginActivity> start() {
        // setup() carries the activity through create, start and resume; the extra idle then runs
        // messages it posted, such as the timeout dialog shown on start.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static void login(LoginActivity a, String pw) {
        ((EditText) a.findViewById(R.id.edt_pw)).setText(pw);
        a.findViewById(R.id.btn_login).performClick();
        // Idling lets the login click's posted work, such as its result dialog, finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test at once when no dialog is showing, instead of failing later on a null
        // view.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id) {
        // Trimmed, so leading or trailing spaces in the view's text don't break the comparison
        // with resource strings.
        return ((TextView) d.findViewById(id)).getText().toString().trim();
    }

    private static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastLog() {
        ArrayList<AppLog> logs = GlobalVars.jni.getAppLog();
        // Null on an empty log; otherwise the log of the last element that getAppLog returns.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).log;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 polls 50 ms apart, about 20 s; each round idles the main looper so results
        // posted by socket threads are handled.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // One last idle and check, so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void rightPasswordLogsInAndWrongOneIsRefused() {
        LoginActivity a = start().get();
        View panel = a.findViewById(R.id.ly_loggedin);

        // One digit more than the stored password, so a near match must still be refused.
        login(a, "pass12345");
        assertFalse(GlobalVars.isLogin);
        assertEquals(View.GONE, panel.getVisibility());
        Dialog d = dialog();
        assertEquals(a.getString(R.string.DLG_TITLE_LOGIN_FAIL), text(d, R.id.d_txt_title));
        assertEquals(a.getString(R.string.DLG_MSG_LOGIN_FAIL), text(d, R.id.d_txt_content));
        // Closing the failure dialog keeps it from being taken as the latest dialog later on.
        click(d, R.id.d_btn_ok);

        login(a, "pass1234");
        assertTrue(GlobalVars.isLogin);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ly_login).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_setting).getVisibility());
        // A successful login adds the login entry as the newest log row.
        assertEquals(a.getString(R.string.str_log_login), lastLog());
    }

    @Test
    public void recoveryWithStoredSerialAndEmailSetsNewPassword() {
        LoginActivity a = start().get();
        // Each pair gets one field wrong, first the serial and then the e-mail, so recovery needs
        // both to match.
        String[][] wrong = {{"SN-0002", "doc@example.org"}, {"SN-0001", "other@example.org"}};
        for (String[] w : wrong) {
            a.findViewById(R.id.txt_findpasswd).performClick();
            Dialog find = dialog();
            type(find, R.id.d_edt_serial, w[0]);
            type(find, R.id.d_edt_email, w[1]);
            click(find, R.id.d_btn_ok);
            Dialog fail = dialog();
            assertEquals(a.getString(R.string.DLG_TITLE_FINDPW_FAIL), text(fail, R.id.d_txt_content));
            click(fail, R.id.d_btn_ok);
        }

        a.findViewById(R.id.txt_findpasswd).performClick();
        Dialog find = dialog();
        type(find, R.id.d_edt_serial, "SN-0001");
        type(find, R.id.d_edt_email, "doc@example.org");
        click(find, R.id.d_btn_ok);
        Dialog change = dialog();
        assertNotNull(change.findViewById(R.id.d_edt_newpw));
        type(change, R.id.d_edt_newpw, "newpass77");
        type(change, R.id.d_edt_newpwcf, "newpass78");
        // A confirmation that differs keeps the change dialog open and shows the match warning
        // instead of saving.
        click(change, R.id.d_btn_submit);
        assertEquals(a.getString(R.string.str_changepw_matchpw), text(change, R.id.txt_changepw_warn2));
        type(change, R.id.d_edt_newpwcf, "newpass77");
        click(change, R.id.d_btn_submit);
        Dialog done = dialog();
        assertEquals(a.getString(R.string.str_changepw_finish), text(done, R.id.d_txt_content));
        click(done, R.id.d_btn_ok);

        GlobalVars.appSettings = GlobalVars.jni.getAppSetting(); // the new key is stored
        // Once the password has changed, the old one is refused.
        login(a, "pass1234");
        assertFalse(GlobalVars.isLogin);
        click(dialog(), R.id.d_btn_ok);
        login(a, "newpass77");
        assertTrue(GlobalVars.isLogin);
    }

    /** Runs r with System.exit refused; returns whether the app asked to exit. */
    private static boolean exitGuarded(Runnable r) {
        // An array, so the anonymous security manager can set the flag that the method returns.
        final boolean[] exited = {false};
        SecurityManager old = System.getSecurityManager();
        // Only exit is blocked: the empty checkPermission lets every other check pass, so the code
        // under test runs normally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                // Throwing stops the JVM from exiting; the exception leaves r and is swallowed
                // below only when it came from this exit.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            r.run();
        } catch (RuntimeException e) {
            if (!exited[0]) throw e;
        } finally {
            // Restored in finally, so later tests run under the previous manager even when r
            // fails.
            System.setSecurityManager(old);
        }
        return exited[0];
    }

    @Test
    public void idleTimeoutLogsOutAndLoginShowsTimeout() {
        ActivityController<LoginActivity> c = start();
        login(c.get(), "pass1234");

        c.pause();
        GlobalVars.AppPauseTime -= 30_000; // away for less than the 60 s of index 0
        // Resuming after 30 s stays below the limit: no exit, and the user stays logged in.
        assertFalse(exitGuarded(c::resume));
        assertTrue(GlobalVars.isLogin);

        c.pause();
        // Moves the pause time back a further 61 s; whatever the second pause records, the gap is
        // now over 60 s.
        GlobalVars.AppPauseTime -= 61_000;
        // This resume exits the app; the checks after it show logout, the saved isAutoLogout flag,
        // the log entry and the restart through InitActivity.
        assertTrue(exitGuarded(c::resume));
        assertFalse(GlobalVars.isLogin);
        SharedPreferences pref = app.getSharedPreferences("DEVICE_SETTING", 0);
        assertTrue(pref.getBoolean("isAutoLogout", false));
        assertEquals(app.getString(R.string.str_log_logout), lastLog());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());

        // the restarted app's login screen tells why
        GlobalVars.isAppPause = false;
        LoginActivity again = start().get();
        Dialog d = dialog();
        assertEquals(again.getString(R.string.str_timeout), text(d, R.id.d_txt_content));
        // The default of true makes this pass only if the key is still stored and now false, so
        // showing the message used up the flag.
        assertFalse(pref.getBoolean("isAutoLogout", true));
    }

    @Test
    public void quitSavesSettingsAndShutsTheProbeDown() throws Exception {
        // A probe on a loopback address of its own, with a small 64 by 64 picture.
        StandInProbe probe = new StandInProbe("127.0.0.4", StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT,
                StandInProbe.testPicture(64, 64), 64, 64);
        probe.start();
        try {
            LoginActivity a = start().get();
            HermioneDroidSettings s = new HermioneDroidSettings();
            s.setmControlServerIp("127.0.0.4");
            s.setmControlServerPort(StandInProbe.CONTROL_PORT);
            s.setmDataServerIp("127.0.0.4");
            s.setmDataServerPort(StandInProbe.DATA_PORT);
            // The activity fills the listener roles, and the handler posts to the main looper,
            // which waitFor idles.
            ControlSocket socket = new ControlSocket(s, a, a, new Handler(Looper.getMainLooper()), null, a);
            socket.start();
            waitFor(() -> GlobalVars.isReady && socket.isConnected());
            // Set only after the socket is ready, so the quit path finds a connected socket to
            // send its commands on.
            GlobalVars.controlSocket = socket;
            // Known values that quitting must save to DEVICE_SETTING.
            GlobalVars.depth = 12;
            GlobalVars.fl = 3;
            GlobalVars.tgc = new int[] {10, 20, 30, 40};
            GlobalVars.dr = 66;

            a.onBackPressed();
            Dialog d = dialog();
            assertEquals(a.getString(R.string.DLG_MSG_FINISH), text(d, R.id.d_txt_content));
            click(d, R.id.d_btn_ok);
            // Quitting leaves the decoder null, so this marks the end of the quit work.
            waitFor(() -> GlobalVars.jni == null);

            SharedPreferences pref = app.getSharedPreferences("DEVICE_SETTING", 0);
            assertEquals(12, pref.getInt("Depth", 0));
            assertEquals(3, pref.getInt("FL", 0));
            // TGC keys count from 1: tgc[2] is 30 and is stored as TGC3.
            assertEquals(30, pref.getInt("TGC3", 0));
            assertEquals(66, pref.getInt("DR", 0));
            // Waits until the shutdown command (code 5) arrives, then checks that the freeze
            // command with content [0, 0] came too.
            waitFor(() -> probe.receivedCommands().toString().contains("device 5 "));
            String cmds = probe.receivedCommands().toString();
            assertTrue(cmds, cmds.contains("device 2 [0, 0]"));
        } finally {
            probe.stop();
            // Quitting nulled the decoder, so a fresh one is put back for the tests that follow.
            GlobalVars.jni = new ImageDecoder();
        }
    }

    private static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Each file holds its own name, so it is non-empty and its copy can be told apart.
            out.write(name.getBytes());
        }
        return f;
    }

    @Test
    public void legacyDatabaseIsMigratedWithItsFiles() throws Exception {
        // the legacy app's database and files, as HermioneDAO reads them
        AppSettings blank = new AppSettings();
        // A blank settings row and a null appSettings undo the registration made in setup, so the
        // legacy applicationInfo row supplies the settings.
        GlobalVars.jni.UpsertAppSetting(blank);
        GlobalVars.appSettings = null;
        File old = new File(app.getExternalFilesDir(null), "legacy");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("hermione.db"), null);
        // Column names and NOT NULL rules as the legacy reader expects; the NOT NULL columns get
        // values in the inserts below.
        db.execSQL("CREATE TABLE patient_information (id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id TEXT,"
                + " first_name TEXT, last_name TEXT, doctor TEXT, notes TEXT, dob TEXT NOT NULL, facility TEXT,"
                + " gender TEXT, profile_pic TEXT NOT NULL, age TEXT, weight TEXT, height TEXT, studyid TEXT,"
                + " animalname TEXT)");
        db.execSQL("CREATE TABLE snapshot_information (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL,"
                + " is_true_if_image INTEGER, date_time TEXT, patient_id INTEGER, dcmpath TEXT,"
                + " jpgpath TEXT NOT NULL, mp4path TEXT NOT NULL)");
        db.execSQL("CREATE TABLE sendlist_info (id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, path TEXT,"
                + " sended TEXT, studyid TEXT, instanceid TEXT, snapid TEXT)");
        db.execSQL("CREATE TABLE applicationInfo (idx INTEGER PRIMARY KEY, organization TEXT, serial TEXT,"
                + " passwd TEXT, email TEXT, majorversion INTEGER, minorversion INTEGER)");
        db.execSQL("INSERT INTO applicationInfo VALUES (1, 'Clinic', 'SN-OLD', 'legacy99', 'old@example.org', 1, 5)");
        String patient = "INSERT INTO patient_information (patient_id, first_name, last_name, doctor, notes, dob,"
                + " facility, gender, profile_pic, age, weight, height, studyid, animalname)"
                + " VALUES (?, ?, ' ', ' ', 'note', '1980-02-03', ' ', '1', ?, '44', ' ', ' ', ?, ' ')";
        // The first row gets id 1, which the snapshot row refers to through patient_id; names with
        // a space are checked later in caret form.
        db.execSQL(patient, new Object[] {"P1", "Kim Mina", file(old, "p1.png").getPath(), "1.2.3.1"});
        db.execSQL(patient, new Object[] {"P2", "Lee Jun", file(old, "p2.png").getPath(), "1.2.3.2"});
        file(app.getFilesDir(), "1.2.3.1"); // P1's study file; P2 has none and gets a new study
        String raw = file(old, "s1.hcp").getPath();
        // Snapshot type 2 and the timestamp are carried over unchanged; path, jpgpath and mp4path
        // point at real files to move.
        db.execSQL("INSERT INTO snapshot_information (path, is_true_if_image, date_time, patient_id, jpgpath, mp4path)"
                + " VALUES (?, 2, '2018-01-02 10:11:12', 1, ?, ?)",
                new Object[] {raw, file(old, "s1.jpg").getPath(), file(old, "s1.mp4").getPath()});
        // snapid holds the snapshot's raw path, which ties this DICOM file to that snapshot.
        db.execSQL("INSERT INTO sendlist_info (pid, path, sended, snapid) VALUES ('P1', ?, '0', ?)",
                new Object[] {file(old, "s1.dcm").getPath(), raw});
        db.setVersion(15);
        db.close();

        // the app starts: InitActivity takes the legacy settings, the login screen moves the rest
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(InitActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Startup with a legacy database goes on to the login screen, which does the rest of the
        // move.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        AppSettings s = GlobalVars.jni.getAppSetting();
        assertEquals("SN-OLD", s.SerialNo);
        assertEquals("old@example.org", s.Email);
        // The minor version comes from the last column of the applicationInfo row, 5.
        assertEquals(5, s.Minorversion);

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Taken right after the login screen starts; the migration runs while this progress dialog
        // shows, and its closing marks the end.
        Dialog progress = GlobalVars.mDlg;
        waitFor(() -> !progress.isShowing());

        List<PatientInfoV6> patients = GlobalVars.jni.getAllPatients();
        assertEquals(2, patients.size());
        String files = app.getFilesDir().getAbsolutePath() + "/";
        for (PatientInfoV6 p : patients) {
            String id = p.PatientID;
            assertEquals(id.equals("P1") ? "Kim^Mina" : "Lee^Jun", p.PatientName);
            // The picture is renamed to the lower-cased id inside the patient's folder: P1 becomes
            // files/P1/p1.png.
            assertEquals(new File(files + id, id.toLowerCase() + ".png"), new File(p.getProfileFilesPath()));
            assertTrue(new File(p.getProfileFilesPath()).isFile());
            // Each patient ends up with exactly one study, whether it was moved or created.
            assertEquals(1, GlobalVars.jni.getAllStudyInfo(1, id).size());
        }
        StudyInfoV6 study = GlobalVars.jni.getAllStudyInfo(1, "P1").get(0);
        assertEquals("1.2.3.1", study.StudyInstanceUID);
        assertEquals(new File(files + "P1/1.2.3.1/1.2.3.1"), new File(study.StudyDcmPath));
        assertTrue(new File(study.StudyDcmPath).isFile());
        // P2 had no study file, so its new study doesn't reuse the legacy UID.
        assertFalse(GlobalVars.jni.getAllStudyInfo(1, "P2").get(0).StudyInstanceUID.equals("1.2.3.2"));
        List<SnapshotInfoV6> snaps = GlobalVars.jni.getSnapshots(1, study.StudyInstanceUID);
        assertEquals(1, snaps.size());
        SnapshotInfoV6 snap = snaps.get(0);
        assertEquals(2, snap.SnapType);
        assertEquals("2018-01-02 10:11:12", snap.SnapshotName);
        for (String path : new String[] {snap.JpgPath, snap.Mp4Path, snap.RawPath}) {
            // The JPEG, MP4 and raw files are all moved under the patient's folder and exist
            // there.
            assertTrue(path, path.startsWith(files + "P1/") && new File(path).isFile());
        }
        // The DICOM row is found through the new snapshot id, which shows the send-list link
        // survived the move.
        List<DcmFileInfo> dcm = GlobalVars.jni.getAllDcmInfo(1, snap.SnapshotID);
        assertEquals(1, dcm.size());
        assertTrue(new File(dcm.get(0).DcmPath).isFile());

        // the legacy rows are gone, and the legacy password logs in
        SQLiteDatabase after = SQLiteDatabase.openDatabase(app.getDatabasePath("hermione.db").getPath(), null, 0);
        // The moved legacy rows are deleted from the old tables.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(after, "patient_information"));
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(after, "snapshot_information"));
        after.close();
        // The legacy password was carried over and logs in.
        login(a, "legacy99");
        assertTrue(GlobalVars.isLogin);
    }
}
