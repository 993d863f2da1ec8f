package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.widget.TextView;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.hermionedroid_ce.InitActivity;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app started by another app (RUNMODE 1), and test mode. */
@RunWith(RobolectricTestRunner.class)
public class RunModeTest {
    static final String IP = "127.0.18.1";
    Application app;
    StandInProbe probe;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LiveScanTest.registeredInstall(app, IP);
        GlobalVars.MainAlive = false;
        GlobalVars.patientInfo = null;
        probe = new StandInProbe(IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT, StandInProbe.testPicture(64, 128), 64, 128);
        probe.start();
    }

    @After
    public void tearDown() {
        LiveScanTest.endSession();
        probe.stop();
        // the file provider keeps each authority's folders for the process; the next test has other folders
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void callerStartsTheScanForItsPatientAndGetsTheSnapshotsBack() throws Exception {
        Intent call = new Intent(Intent.ACTION_VIEW).setClass(app, InitActivity.class).putExtra("RUNMODE", 1)
                .putExtra("PatientID", "RM-7").putExtra("PatientName", "Lee^Sora").putExtra("PatientSex", "F")
                .putExtra("PatientBirthDate", "19850203").putExtra("StudyInstanceUID", "1.2.410.7")
                .putExtra("PackageName", "com.example.caller").putExtra("ActivityName", "com.example.caller.ResultActivity")
                .putExtra("QuestionCode", "Q-12");
        Robolectric.buildActivity(InitActivity.class, call).setup();
        // Each screen is built from the intent the previous one started, as the system would start
        // it.
        Intent toLogin = LiveScanTest.nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        Intent toScan = LiveScanTest.nextStarted(); // without a tap: the login screen starts the scan itself
        assertEquals(TestActivity.class.getName(), toScan.getComponent().getClassName());
        TestActivity scan = Robolectric.buildActivity(TestActivity.class, toScan).setup().get();
        // More than three frames sent means images are flowing before the snapshot is taken.
        assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.framesSent() > 3, 15000));

        // The patient row is created from the extras, with the sex code F stored as the gender
        // Female.
        PatientInfoV6 p = GlobalVars.jni.getAllPatients().stream().filter(x -> x.PatientID.equals("RM-7")).findFirst().get();
        assertEquals("Lee^Sora", p.PatientName);
        assertEquals("Female", p.getGender());
        // The scan header shows the stored patient's name as getPatientName formats it.
        assertEquals(p.getPatientName(), ((TextView) scan.findViewById(R.id.txt_pname1)).getText().toString());

        scan.findViewById(R.id.btn_snapshot).performClick();
        // One snapshot adds two entries to sendlist, a JPEG and a DICOM file, as checked at the
        // end.
        assertTrue("snapshot", waitFor(() -> scan.sendlist.size() == 2, 15000));
        // Only the down half of Back is sent, and the return intent is read right after it.
        scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(app).getNextStartedActivity();
        // The PackageName and ActivityName extras make up the component; the short form drops the
        // package from the class name.
        assertEquals("com.example.caller/.ResultActivity", back.getComponent().flattenToShortString());
        assertEquals("1.2.410.7", back.getStringExtra("StudyInstanceUID"));
        // StudyInstanceUID and QuestionCode come back exactly as the caller sent them.
        assertEquals("Q-12", back.getStringExtra("QuestionCode"));
        ArrayList<String> files = back.getStringArrayListExtra("file_list");
        assertEquals(2, files.size());
        assertTrue(files.get(0).endsWith(".jpg") && files.get(1).endsWith(".dcm"));
        for (String f : files) { // the app's file provider serves them to the caller
            // Each entry is a content URI string; a query through the content resolver must give a
            // row whose OpenableColumns.SIZE is above 0, which shows the file exists and is not
            // empty.
            try (Cursor c = app.getContentResolver().query(Uri.parse(f), null, null, null, null)) {
                assertTrue(f, c.moveToFirst() && c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) > 0);
            }
        }
    }

    @Test
    public void testModeClosesThePatientAndScanScreensWithItsResult() {
        // The login flag is set directly, so the patient screen opens without going through login.
        GlobalVars.isLogin = true;
        PatientInfoActivity patients = Robolectric.buildActivity(PatientInfoActivity.class,
                new Intent(app, PatientInfoActivity.class).putExtra("testMode", 2222)).setup().get();
        assertTrue(waitFor(patients::isFinishing, 5000));
        assertEquals(2222, shadowOf(patients).getResultCode());

        LoginActivity login = LiveScanTest.loggedIn();
        // The testMode extra is added to the intent that Start would launch, before the scan is
        // built from it.
        Intent toScan = LiveScanTest.pressStart(login).putExtra("testMode", 2222);
        Activity scan = Robolectric.buildActivity(TestActivity.class, toScan).setup().get();
        assertTrue(waitFor(scan::isFinishing, 10000));
        assertEquals(2222, shadowOf(scan).getResultCode());
    }

}
