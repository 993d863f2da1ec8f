/*
 * Tests the worklist screen against a real worklist server. setUp writes three item files with
 * dump2dcm into a temporary MWS folder and starts wlmscpfs on a free loopback port. It waits until
 * that port accepts connections, then stores the server's AE titles, address and port in the app
 * settings. Each test opens the screen through the login screen's button and reads the rows
 * through shows, which waits for the expected row count before it compares names. tearDown ends
 * the session, stops the probe if one was started, and waits for the server process to end.
 */
package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.dao.WorkItem;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The worklist from Debian's wlmscpfs, its filters, and a pick that opens the scan for its patient. */
@RunWith(RobolectricTestRunner.class)
public class WorkListTest {
    static final String IP = "127.0.18.1";
    /**
     * Scheduled dates use the DICOM DA form yyyyMMdd; WL1 and WL2 get today, and WL3 gets a fixed
     * earlier day.
     */
    final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    Application app;
    StandInProbe probe;
    Process server;
    File work;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LiveScanTest.registeredInstall(app, IP);
        // GlobalVars is static and outlives a test, so the date, year, modality and main-screen
        // flag are reset before each run.
        GlobalVars.sdate = "";
        GlobalVars.sYear = 0;
        GlobalVars.modality = "US";
        GlobalVars.MainAlive = false;
        work = Files.createTempDirectory("mws").toFile();
        File db = new File(work, "MWS");
        db.mkdirs();
        // wlmscpfs looks for a lockfile in each AE-title folder, and the folder name matches the
        // MWS_AET set below.
        new File(db, "lockfile").createNewFile();
        // Two items today with different modalities, plus one older US item, give the modality,
        // search and date filters something to tell apart.
        item(db, "WL1", "Doe^Jane", today, "US", "1.2.826.0.1.3680043.2.1143.18.1");
        item(db, "WL2", "Park^Min", today, "CT", "1.2.826.0.1.3680043.2.1143.18.2");
        item(db, "WL3", "Old^Item", "20240105", "US", "1.2.826.0.1.3680043.2.1143.18.3");
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed at once so
        // wlmscpfs can take that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // -dfp gives the folder that holds the AE-title folders; inheritIO sends the server's
        // output to the test console.
        server = new ProcessBuilder("wlmscpfs", "-dfp", work.getPath(), String.valueOf(port)).inheritIO().start();
        // The lambda reports true once a connection to IP on that port succeeds; setUp fails if
        // that does not happen within 5000 ms.
        assertTrue("wlmscpfs listens", waitFor(() -> {
            try (Socket ignored = new Socket(IP, port)) {
                return true;
            } catch (IOException notYet) {
                return false;
            }
        }, 5000));
        // APP_AET matches the scheduled station AE title written into every item, and MWS_AET
        // names the folder above; both reach the app only once UpsertAppSetting stores them.
        AppSettings s = GlobalVars.appSettings;
        s.APP_AET = "SONON";
        s.MWS_AET = "MWS";
        s.MWS_IP = IP;
        s.MWS_PORT = port;
        GlobalVars.jni.UpsertAppSetting(s);
    }

    @After
    public void tearDown() throws InterruptedException {
        LiveScanTest.endSession();
        if (probe != null) probe.stop();
        // Waiting for the destroyed process frees its port and folder before the next setUp starts
        // another server.
        server.destroy();
        server.waitFor();
    }

    @Test
    public void downloadFiltersAndAPickMakesPatientAndStudyAndOpensTheScan() throws Exception {
        probe = new StandInProbe(IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT, StandInProbe.testPicture(64, 128), 64, 128);
        probe.start();
        LoginActivity login = LiveScanTest.loggedIn();
        WorkListActivity w = open(login);
        // Kept so the same intent can be handed back to the login screen with the result code.
        Intent opened = w.getIntent();

        // Clicking chk_all turns on every modality before the first download, so both of today's
        // items come back.
        w.findViewById(R.id.chk_all).performClick();
        w.findViewById(R.id.btn_update).performClick(); // today's items of every modality
        shows(w, "Doe^Jane", "Park^Min");
        // Only WL1 is US, so ticking chk_us leaves one row; clicking chk_all again brings the CT
        // row back.
        w.findViewById(R.id.chk_us).performClick();
        shows(w, "Doe^Jane");
        w.findViewById(R.id.chk_all).performClick();
        ((EditText) w.findViewById(R.id.edt_search)).setText("park");
        // The search ignores case: "park" matches Park^Min.
        shows(w, "Park^Min");
        ((EditText) w.findViewById(R.id.edt_search)).setText("nobody");
        // Giving no names makes shows wait for an empty list.
        shows(w);
        ((EditText) w.findViewById(R.id.edt_search)).setText("");
        // a start date a few years back: the cache holds only today's; a download brings the older one
        w.findViewById(R.id.txt_startdate).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // DatePickerDialog months count from zero, so (2024, 0, 1) is 1 January and shows as
        // 20240101.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "20240101".equals(((TextView) w.findViewById(R.id.txt_startdate)).getText().toString()), 3000));
        // Changing the date alone only filters what was already downloaded, so WL3 appears only
        // after the next download.
        shows(w, "Doe^Jane", "Park^Min");
        w.findViewById(R.id.btn_update).performClick();
        // Kept in list order so that Doe^Jane's row position can be found for the click.
        List<String> all = shows(w, "Doe^Jane", "Old^Item", "Park^Min");

        ListView list = w.findViewById(R.id.d_list);
        // The position is the row's index in the shown list; no row view is passed.
        list.performItemClick(null, all.indexOf("Doe^Jane"), 0);
        waitFor(w::isFinishing, 3000);
        // 12 is the code the login screen is later handed at the hand-back below.
        assertEquals(12, shadowOf(w).getResultCode());
        // The pick stores a patient with the item's patient ID (0010,0020) and name.
        PatientInfoV6 p = GlobalVars.jni.getAllPatients().stream().filter(x -> x.PatientID.equals("WL1")).findFirst().get();
        assertEquals("Doe^Jane", p.PatientName);
        StudyInfoV6 st = GlobalVars.jni.getAllStudyInfo(1, "WL1").get(0);
        // The study takes the item's Study Instance UID (0020,000d) unchanged.
        assertEquals("1.2.826.0.1.3680043.2.1143.18.1", st.StudyInstanceUID);
        // The study's file lies under a folder for the patient ID and then one for the UID, and it
        // must exist on disk.
        assertTrue(st.StudyDcmPath, st.StudyDcmPath.contains("/WL1/" + st.StudyInstanceUID + "/") && new File(st.StudyDcmPath).isFile());
        // the item taken leaves the list
        shows(w, "Old^Item", "Park^Min");

        // Hands the result to the login screen as the system would, and that starts the scan
        // screen.
        shadowOf(login).receiveResult(opened, 12, null);
        Intent scan = LiveScanTest.nextStarted();
        assertEquals(TestActivity.class.getName(), scan.getComponent().getClassName());
        ActivityController<TestActivity> t = Robolectric.buildActivity(TestActivity.class, scan).setup();
        assertEquals(p.getPatientName(), ((TextView) t.get().findViewById(R.id.txt_pname1)).getText().toString());
        // Ends the scan screen's lifecycle before tearDown ends the session.
        t.pause().stop().destroy();
    }

    @Test
    public void aPickAfterASearchTakesTheItemItsRowShows() {
        // Both patients exist before the download, so a pick must match the chosen item rather
        // than create a fresh record.
        for (String[] known : new String[][] { { "WL1", "Doe^Jane" }, { "WL2", "Park^Min" } }) {
            PatientInfoV6 p = new PatientInfoV6();
            p.PatientID = known[0];
            p.PatientName = known[1];
            GlobalVars.jni.UpsertPatientInfo(0, p);
        }
        WorkListActivity w = open(LiveScanTest.loggedIn());
        w.findViewById(R.id.chk_all).performClick();
        w.findViewById(R.id.btn_update).performClick();
        // The row in list position 1 becomes position 0 after the search, so a pick that used the
        // unfiltered list would take the other item.
        String second = shows(w, "Doe^Jane", "Park^Min").get(1);
        String id = second.equals("Doe^Jane") ? "WL1" : "WL2";
        // the one row left is the list's second item
        ((EditText) w.findViewById(R.id.edt_search)).setText(second.substring(0, 3).toLowerCase());
        shows(w, second);
        ((ListView) w.findViewById(R.id.d_list)).performItemClick(null, 0, 0);
        waitFor(w::isFinishing, 3000);
        assertEquals(id, GlobalVars.patientInfo.PatientID);
        StudyInfoV6 st = GlobalVars.jni.getAllStudyInfo(1, id).get(0);
        assertTrue(st.StudyDcmPath, st.StudyDcmPath.contains("/" + id + "/"));
    }

    @Test
    public void withoutTheWorklistServerSetUpdateAsksForTheSettings() {
        // An empty MWS_AET counts as no server being set.
        GlobalVars.appSettings.MWS_AET = "";
        GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
        WorkListActivity w = open(LiveScanTest.loggedIn());
        w.findViewById(R.id.btn_update).performClick();
        // The condition is always false, so this only lets 300 ms pass for the click's work to
        // run.
        waitFor(() -> false, 300);
        // Finds the one showing dialog whose content text is the not-set message; get() fails the
        // test if there is none.
        Dialog ask = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.d_txt_content) != null
                && w.getString(R.string.str_mwsnotset).equals(((TextView) d.findViewById(R.id.d_txt_content)).getText().toString().trim()))
                .findFirst().get();
        // Confirming the prompt must open the full settings screen.
        ask.findViewById(R.id.d_btn_ok).performClick();
        waitFor(() -> false, 300);
        assertEquals(FullSettingActivity.class.getName(), LiveScanTest.nextStarted().getComponent().getClassName());
    }

    /** The worklist screen, as the login screen's button opens it. */
    WorkListActivity open(LoginActivity login) {
        // nextStarted returns the intent the click started, which is then built and set up as the
        // activity would be.
        login.findViewById(R.id.btn_worklist).performClick();
        Intent opened = LiveScanTest.nextStarted();
        assertEquals(WorkListActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(WorkListActivity.class, opened).setup().get();
    }

    /** Checks the names the list shows, once it holds as many rows, in any order; returns them in the list's order. */
    static List<String> shows(Activity w, String... names) {
        ListView list = w.findViewById(R.id.d_list);
        // Waits up to 8000 ms; after a timeout the comparison below still runs on whatever rows
        // exist, and fails.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == names.length, 8000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.add(((WorkItem) list.getAdapter().getItem(i)).PatientName);
        List<String> sorted = new ArrayList<>(shown);
        sorted.sort(null);
        // Only the shown names are sorted, so callers must pass names in ascending order, as with
        // "Doe^Jane", "Old^Item", "Park^Min".
        assertEquals(List.of(names), sorted);
        return shown;
    }

    /** A worklist item file, as dump2dcm makes it from a dump. */
    static void item(File db, String id, String name, String date, String modality, String uid) throws Exception {
        File dump = new File(db, id + ".dump");
        // Accession number, patient name, ID, birth date and sex, and study UID, then a Scheduled
        // Procedure Step Sequence item (fffe,e000 to fffe,e00d, closed by fffe,e0dd) with
        // modality, station AE, date, time and performer, and finally the Requested Procedure ID.
        Files.writeString(dump.toPath(), String.join("\n", "(0008,0050) SH [A" + id + "]", "(0010,0010) PN [" + name + "]",
                "(0010,0020) LO [" + id + "]", "(0010,0030) DA [19900101]", "(0010,0040) CS [F]", "(0020,000d) UI [" + uid + "]",
                "(0032,1060) LO [OB scan]", "(0040,0100) SQ", "(fffe,e000) -", "(0008,0060) CS [" + modality + "]",
                "(0040,0001) AE [SONON]", "(0040,0002) DA [" + date + "]", "(0040,0003) TM [093000]", "(0040,0006) PN [Perf^Doc]",
                "(0040,0007) LO [step]", "(0040,0009) SH [S" + id + "]", "(0040,0010) SH [ST1]", "(0040,0011) SH [ROOM1]",
                "(fffe,e00d) -", "(fffe,e0dd) -", "(0040,1001) SH [R" + id + "]", ""));
        // dump2dcm must exit with 0; the .wl file it writes is what wlmscpfs serves.
        assertEquals(0, new ProcessBuilder("dump2dcm", dump.getPath(), new File(db, id + ".wl").getPath()).inheritIO().start().waitFor());
        // Removing the dump leaves only .wl files and the lockfile in the folder.
        dump.delete();
    }
}
