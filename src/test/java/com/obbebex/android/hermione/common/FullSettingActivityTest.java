/*
 * Exercises the settings screen against the app's native store and shared preferences. It covers
 * password change and its rules, the auto-logout timeout, Wi-Fi choices, trusted access points,
 * recording options, the activity log, developer mode with log export, and the probe page over a
 * live control socket. Before each test, install() builds a logged-in state: it initialises
 * GlobalVars.jni on the files directory, stores the key for "oldpass1" and resets the statics that
 * later tests read; close() shuts the store. Most tests open the screen through settings(), act
 * with click(), which runs the main looper after each tap, and read the newest dialog. exits()
 * turns the app's System.exit into a return value so that logout paths can be asserted.
 */
package com.obbebex.android.hermione.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.jnimodule.ImageDecoder;
import com.obbebex.probe.StandInProbe;
import java.io.File;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowWifiInfo;

/** The settings screen on a logged-in install, opened as LoginActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class FullSettingActivityTest {

    private Application app;
    /**
     * The controller settings() built last; pauseFor() pauses and resumes this same instance.
     */
    private ActivityController<FullSettingActivity> screen;

    @Before
    public void install() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GlobalVars.appContext = app;
        // One ImageDecoder serves the whole run; DicomServerInit here and DicomServerDestroy in
        // close() pair up around each test.
        if (GlobalVars.jni == null) GlobalVars.jni = new ImageDecoder();
        GlobalVars.jni.DicomServerInit(null, app.getFilesDir().getAbsolutePath() + "/");
        GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
        // The stored password becomes "oldpass1", in the hex form key() produces.
        GlobalVars.appSettings.Encryped = key("oldpass1");
        GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
        // Resets the statics the screen and the login flow read, since they keep earlier tests'
        // values within one run.
        GlobalVars.isLogin = true;
        GlobalVars.isAppPause = false;
        GlobalVars.timeoutIdx = 0;
        GlobalVars.controlHander = null;
        GlobalVars.controlSocket = null;
        GlobalVars.isReady = false;
        GlobalVars.trustedWifi.clear();
        GlobalVars.isPWMEnable = false;
    }

    @After
    public void close() {
        GlobalVars.jni.DicomServerDestroy();
    }

    @Test
    public void passwordChangeChecksTheOldOneLogsOutAndTheNewOneLogsIn() throws Exception {
        FullSettingActivity s = settings();
        click(s, R.id.btn_pwchange);
        changePassword(s, "wrongpw1", "newpass2", "newpass2");
        // A wrong old password shows the old-password message and leaves the stored key unchanged.
        assertEquals(s.getString(R.string.str_changepw_passwd), dialogText());
        assertEquals(key("oldpass1"), GlobalVars.jni.getAppSetting().Encryped);

        changePassword(s, "oldpass1", "newpass2", "newpass2");
        assertEquals(s.getString(R.string.str_changepw_finish), dialogText());
        // OK on the finish dialog logs out and ends the app through System.exit, which exits()
        // catches.
        assertTrue(exits(() -> ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick()));
        assertFalse(GlobalVars.isLogin);
        assertEquals(s.getString(R.string.str_log_logout), lastLog());

        // the app comes back: the old password fails, the new one logs in
        GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
        // The settings were reloaded from the store just before, so this login screen checks
        // against the changed key.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login(login, "oldpass1"));
        assertTrue(login(login, "newpass2"));
    }

    @Test
    public void passwordChangeRulesKeepTheOldPassword() throws Exception {
        FullSettingActivity s = settings();
        click(s, R.id.btn_pwchange);
        // Each case holds the new password, the confirmation, and the expected message's resource
        // id as text so it fits the String table. The cases are an empty new field, an empty
        // confirm field, a mismatch, a four-character password and a letters-only one.
        String[][] cases = {
            {"", "x", R.string.str_changepw_empty + ""},
            {"newpass2", "", R.string.str_changepw_empty + ""},
            {"newpass2", "newpass3", R.string.str_changepw_matchpw + ""},
            {"new2", "new2", R.string.str_changepw_length + ""},
            {"newpasswd", "newpasswd", R.string.str_changepw_mix + ""},
        };
        for (String[] c : cases) {
            changePassword(s, "oldpass1", c[0], c[1]);
            TextView warn = s.findViewById(R.id.txt_changepw_warn);
            TextView warn2 = s.findViewById(R.id.txt_changepw_warn2);
            // The message may land in either warning view; the test reads whichever one is
            // visible.
            TextView shown = warn.getVisibility() == View.VISIBLE ? warn : warn2;
            assertEquals(c[0] + "/" + c[1], s.getString(Integer.parseInt(c[2])), shown.getText().toString());
        }
        // No case may change the stored key or log the user out.
        assertEquals(key("oldpass1"), GlobalVars.jni.getAppSetting().Encryped);
        assertTrue(GlobalVars.isLogin);
    }

    @Test
    public void logoutTimeoutChosenIsKeptAndUsed() {
        FullSettingActivity s = settings();
        click(s, R.id.btn_timeoutidx);
        ListView list = s.findViewById(R.id.list_timeout);
        // Row 2 of the timeout list reads "10 minutes", and its index, 2, is what is kept.
        list.performItemClick(null, 2, 2);
        assertEquals("10 minutes", ((TextView) s.findViewById(R.id.txt_timeoutidx)).getText().toString());
        assertEquals(2, prefs("DEVICE_SETTING").getInt("AutoLogoutIdx", -1));

        // paused nine minutes: still logged in; paused eleven: logged out
        GlobalVars.timeoutIdx = 0;
        // timeoutIdx was zeroed first, so the 9/11-minute split rests on the chosen setting and
        // not on a value left in memory; nine minutes stays under the limit, eleven passes it and
        // exits.
        pauseFor(9);
        assertTrue(GlobalVars.isLogin);
        assertTrue(exits(() -> pauseFor(11)));
        assertFalse(GlobalVars.isLogin);
        // An automatic logout also leaves isAutoLogout set in DEVICE_SETTING.
        assertTrue(prefs("DEVICE_SETTING").getBoolean("isAutoLogout", false));
    }

    private void pauseFor(int minutes) {
        screen.pause();
        // Moves the pause start back in time: 11 minutes is 660,000 ms before now, and the long
        // literal keeps the product in long arithmetic.
        GlobalVars.AppPauseTime = System.currentTimeMillis() - minutes * 60_000L;
        screen.resume();
    }

    @Test
    public void workplaceAndProbeNetworksAreChosenKeptAndRemoved() {
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        // The assertions below rely on the added order: row 0 is "Clinic" and row 1 is "Probe-AP".
        wifi.addNetwork(network("\"Clinic\""));
        wifi.addNetwork(network("\"Probe-AP\""));
        FullSettingActivity s = settings();
        click(s, R.id.btn_wifisetting);

        click(s, R.id.btn_internet_wifi);
        pick(0);
        click(s, R.id.btn_device_wifi);
        pick(1);
        // The SSIDs are kept with the surrounding quotes they carry in WifiConfiguration.
        assertEquals("\"Clinic\"", prefs("WIFI_SETTING").getString("internet_ssid", ""));
        assertEquals("\"Probe-AP\"", prefs("WIFI_SETTING").getString("device_ssid", ""));
        assertEquals("\"Probe-AP\"", ((TextView) s.findViewById(R.id.txt_device_wifi)).getText().toString());

        // the row's delete, confirmed, removes the network; the list comes back without it
        click(s, R.id.btn_device_wifi);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.d_list);
        // Builds row 0's view ("Clinic") from the adapter and taps its delete button; a confirm
        // dialog follows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
        idle();
        // Only "Probe-AP" remains configured, and the list shown again has one row.
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertEquals("\"Probe-AP\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.d_list)).getAdapter().getCount());
    }

    private static WifiConfiguration network(String ssid) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = ssid;
        // All test networks share this BSSID, so only the quoted SSID tells them apart.
        c.BSSID = "00:11:22:33:44:55";
        return c;
    }

    private static void pick(int row) {
        // Idles first so that the dialog opened by the last click is the latest one.
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.d_list);
        list.performItemClick(null, row, row);
        idle();
    }

    // added from the PACS-upload warning, listed and deleted in the settings
    @Test
    public void trustedAccessPointAddedIsKeptListedAndDeleted() {
        // Wi-Fi reports a connection to "Clinic", which the upload warning then offers to trust.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Clinic");
        shadowOf((WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        Activity patients = Robolectric.buildActivity(PatientInfoActivity.class).setup().get();
        click(patients, R.id.btn_upload);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_trust).performClick();
        idle();

        // The static list is cleared so that the login screen must reload it from TrustSSID.
        GlobalVars.trustedWifi.clear();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Compared with info.getSSID() instead of a literal, so whatever quoting WifiInfo adds is
        // matched.
        assertEquals(List.of(info.getSSID()), GlobalVars.trustedWifi);

        FullSettingActivity s = settings();
        click(s, R.id.btn_trustwifi);
        ListView list = s.findViewById(R.id.list_trustap);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(info.getSSID(), ((TextView) row.findViewById(R.id.row_ssid)).getText().toString());
        // Checks the row, then deletes and confirms; the list empties and the kept JSON array is
        // "[]".
        row.findViewById(R.id.row_chk).performClick();
        click(s, R.id.btn_ap_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
        idle();
        assertEquals(0, ((ListView) s.findViewById(R.id.list_trustap)).getAdapter().getCount());
        assertEquals("[]", prefs("TrustSSID").getString("TrustSSID", ""));
    }

    @Test
    public void recordingSizeAndExportOptionsAreKeptAndReloaded() {
        FullSettingActivity s = settings();
        click(s, R.id.btn_showRec);
        click(s, R.id.btn_recsize);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.d_edt_content)).setText("25");
        // The size "25" is kept as the long 25 in RecSize and shown as "25MB".
        d.findViewById(R.id.d_btn_ok).performClick();
        // One tap on the MP4 box turns MP4 export off and leaves DICOM export on, as the reload
        // below shows.
        s.findViewById(R.id.chk_exmp4).performClick();
        assertEquals("25MB", ((TextView) s.findViewById(R.id.txt_recsize)).getText().toString());
        assertEquals(25, prefs("RecSize").getLong("RecSize", 0));

        // The statics are set against the kept values so that a fresh LoginActivity has to reload
        // them.
        GlobalVars.recordSize = 0;
        GlobalVars.exMp4 = true;
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(25, GlobalVars.recordSize);
        assertFalse(GlobalVars.exMp4);
        assertTrue(GlobalVars.exDicom);

        // below one megabyte is kept as one
        click(s, R.id.btn_recsize);
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.d_edt_content)).setText("0");
        d.findViewById(R.id.d_btn_ok).performClick();
        // A size of 0 is raised to 1.
        assertEquals(1, GlobalVars.recordSize);
    }

    // the login done on the login screen, and the rows the scan screen writes
    @Test
    public void activityLogListsWhatWasDone() {
        // Logged out first so the login below writes a Login row.
        GlobalVars.isLogin = false;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login(login, "oldpass1"));
        // Two more rows go straight into the store, as the scan screen would write them; the list
        // must then show three.
        for (int text : new int[] {R.string.str_log_start_exam, R.string.str_log_image_save}) {
            AppLog row = new AppLog();
            row.timestamp = System.currentTimeMillis();
            row.log = app.getString(text);
            GlobalVars.jni.UpsertAppLog(row);
        }
        FullSettingActivity s = settings();
        click(s, R.id.btn_actlog);
        ListView list = s.findViewById(R.id.list_actlog);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_ssid)).getText().toString());
        // Exactly three rows: the login and the two written here. The match uses the English texts
        // of those log strings.
        assertEquals(3, shown.size());
        String all = String.join("|", shown);
        assertTrue(all, all.contains("Login") && all.contains("Exam started") && all.contains("Image saved"));
    }

    @Test
    public void developerModeOpensAfterMoreThanFiveTapsAndExportsTheLog() throws Exception {
        // Waiting for the process to exit makes the clear finish before the screen opens.
        Runtime.getRuntime().exec(new String[] { "logcat", "-c" }).waitFor(); // the device's log of this test alone
        FullSettingActivity s = settings();
        View save = s.findViewById(R.id.btn_savelog);
        // Five taps keep developer mode closed; the sixth opens it, shows the save-log button and
        // sets all three flags.
        for (int i = 0; i < 5; i++) click(s, R.id.btn_devmode);
        assertEquals(View.GONE, save.getVisibility());
        assertFalse(GlobalVars.isPWMEnable);
        click(s, R.id.btn_devmode);
        assertEquals(View.VISIBLE, save.getVisibility());
        assertTrue(GlobalVars.isPWMEnable && GlobalVars.isFullMode && GlobalVars.isHcmHcp);

        click(s, R.id.btn_savelog);
        ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
        File folder = Environment.getExternalStorageDirectory();
        // Polls up to 400 times at 50 ms (20 s) until one file named by a date and time (digits,
        // dashes, one underscore, then .txt) appears.
        File[] written = {};
        for (int i = 0; i < 400 && written.length == 0; i++) {
            Thread.sleep(50);
            idle();
            written = folder.listFiles((dir, name) -> name.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.txt"));
        }
        assertEquals(1, written.length);
        // what the app logged in this run, as logcat prints it (stubs/logcat on this machine)
        String log = "";
        // Up to 100 rereads 50 ms apart, since the file may still be filling; it stops once the
        // screen's OnCreate line is in.
        for (int i = 0; i < 100 && !log.contains("OnCreate\n"); i++, Thread.sleep(50))
            log = new String(java.nio.file.Files.readAllBytes(written[0].toPath()));
        // One logcat line in brief format: priority E, tag AppFlow, a space-padded process id,
        // then the message.
        assertTrue(log, log.matches("(?s).*E/AppFlow \\( *\\d+\\): FullSetting OnCreate\n.*"));
    }

    // from the scan screen, on the socket the login screen opened to the stand-in probe
    @Test
    public void probePageShowsWhatTheProbeReportsAndSendsNameAndWifi() throws Exception {
        StandInProbe probe = new StandInProbe("127.0.0.7", StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT,
                StandInProbe.testPicture(256, 512), 256, 512);
        probe.start();
        try {
            prefs("DEVICE_SETTING").edit().putString("ProbeIP", "127.0.0.7").commit();
            // Battery is cleared so that the wait below proves the probe's reply arrived.
            GlobalVars.battery = "";
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // pressStart gives back the intent that the login screen's Start produced.
            ActivityController<TestActivity> scan = Robolectric.buildActivity(TestActivity.class, LiveScanTest.pressStart(login)).setup();
            click(scan.get(), R.id.btn_fsetting);
            Intent settings = started(FullSettingActivity.class);
            scan.pause().stop(); // left for the settings screen, as Android leaves it
            screen = Robolectric.buildActivity(FullSettingActivity.class, settings).setup();
            FullSettingActivity s = screen.get();
            until(() -> "100".equals(GlobalVars.battery)); // the 266 reply to the page's read
            click(s, R.id.btn_dsetting);
            assertEquals("STAND-IN PROBE", text(s, R.id.txt_devname));
            assertEquals("100%", text(s, R.id.txt_battery));
            assertEquals("M1.00.11", text(s, R.id.txt_fwversion));

            click(s, R.id.btn_devname);
            Dialog d = ShadowDialog.getLatestDialog();
            ((TextView) d.findViewById(R.id.d_edt_content)).setText("WARD-3");
            d.findViewById(R.id.d_btn_ok).performClick();
            idle();
            // The name goes out as a type-1 code-257 command whose content begins with the text
            // entered.
            until(() -> probe.receivedCommands().stream().anyMatch(c -> c.type == 1 && c.code == 257 && new String(c.content).startsWith("WARD-3")));

            click(s, R.id.btn_wifi);
            Dialog w = ShadowDialog.getLatestDialog();
            ((TextView) w.findViewById(R.id.d_edt_ssid)).setText("PROBE-NET");
            ((TextView) w.findViewById(R.id.d_edt_key)).setText("short7");
            // A six-character key is refused with the key-length message; the eight-character key
            // below is accepted.
            w.findViewById(R.id.d_btn_ok).performClick();
            idle();
            assertEquals(s.getString(R.string.DLG_MSG_SSID_KEY_LEN), dialogText());
            ((TextView) w.findViewById(R.id.d_edt_key)).setText("key12345");
            w.findViewById(R.id.d_btn_ok).performClick();
            idle();
            until(() -> probe.receivedCommands().stream().anyMatch(c -> c.type == 1 && c.code == 259));
            byte[] sent = probe.receivedCommands().stream().filter(c -> c.type == 1 && c.code == 259).findFirst().get().content;
            // In the code-259 content the SSID starts at byte 0 and the key at byte 33.
            assertEquals("PROBE-NET", new String(sent, 0, 9));
            assertEquals("key12345", new String(sent, 33, 8));
            // Exactly one code-259 command arrived, so the refused key was never sent.
            assertEquals(1, probe.receivedCommands().stream().filter(c -> c.type == 1 && c.code == 259).count());
        } finally {
            // Ends the session and stops this probe even when an assertion fails.
            LiveScanTest.endSession();
            probe.stop();
        }
    }

    /** The activity the app asked to start, polling while the app's threads run. */
    private Intent started(Class<?> type) throws Exception {
        Intent[] next = {null};
        until(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            // Drains queued starts until one names the wanted type; an intent with no component
            // counts as no match and is dropped.
            while (i != null && !type.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName()))
                i = shadowOf(app).getNextStartedActivity();
            next[0] = i;
            return i != null;
        });
        return next[0];
    }

    private static void until(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 400 rounds of running the main looper, testing and sleeping 50 ms, which is 20 s
        // in all before the AssertionError.
        for (int i = 0; i < 400; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- helpers ----

    private FullSettingActivity settings() {
        // Kept in screen so that pauseFor() can cycle the same instance; idle() lets the screen's
        // posted work finish before it is returned.
        Intent intent = new Intent(app, FullSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        screen = Robolectric.buildActivity(FullSettingActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    private void changePassword(FullSettingActivity s, String old, String pw, String confirm) {
        ((TextView) s.findViewById(R.id.edt_pwchange_passwd)).setText(old);
        ((TextView) s.findViewById(R.id.edt_pwchange_newpasswd)).setText(pw);
        ((TextView) s.findViewById(R.id.edt_pwchange_cfpasswd)).setText(confirm);
        click(s, R.id.btn_pwchange_submit);
    }

    private static boolean login(Activity login, String pw) {
        ((TextView) login.findViewById(R.id.edt_pw)).setText(pw);
        click(login, R.id.btn_login);
        // Returns the login flag after the tap, so true means the password was accepted.
        return GlobalVars.isLogin;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.d_txt_content)).getText().toString().trim();
    }

    private static String lastLog() {
        List<AppLog> logs = GlobalVars.jni.getAppLog();
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).log;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    private static String key(String pw) throws Exception {
        // Hex of the key GlobalVars.generateKey derives from the password and fixed salt bytes,
        // which is the form Encryped is compared in.
        return GlobalVars.byteArrayToHexNoSP(GlobalVars.generateKey(pw.toCharArray(), "SALT_PLACEHOLDER".getBytes()).getEncoded());
    }

    /** Runs r (and what it posts) with System.exit turned into an exception; true if it exited. */
    @SuppressWarnings("removal")
    private static boolean exits(Runnable r) {
        SecurityManager before = System.getSecurityManager();
        // Every permission passes except exit, which throws instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            r.run();
            // Running the main looper here also catches an exit made from posted work.
            idle();
            return false;
        } catch (SecurityException e) {
            return true;
        } catch (RuntimeException e) {
            // An exit rethrown by the looper shows up as the cause of another RuntimeException.
            if (e.getCause() instanceof SecurityException) return true;
            throw e;
        } finally {
            // The earlier manager is restored even when r fails.
            System.setSecurityManager(before);
        }
    }
}
