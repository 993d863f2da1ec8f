/*
 * Drives the firmware update from three entry points (the settings screen's update button, the
 * prompt after login, and the dialog on the scan screen) against a StandInProbe on a loopback
 * address. Each test then checks the success or failure dialog, the bytes the probe's FTP side
 * stored at PATH, and the last type-1 code-6 command, which names that path. setUp registers an
 * install bound to PROBE_IP and builds the probe, but each test starts the probe itself so it can
 * set the firmware version or FTP password first. tearDown ends the shared session and stops the
 * probe. scan() and settings() walk the screens in Android's order, while message(), shows() and
 * confirm() read and drive whichever dialog Robolectric created last.
 */
package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.last;
import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The firmware image goes over FTP to the stand-in probe, which the update command then names. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
	/**
	 * PATH is where the upload is expected on the probe; at 32 characters it fills bytes 1 to 32
	 * of the code-6 command's content.
	 */
	static final String PROBE_IP = "127.0.17.1", IMAGE = "image-M1.00.11-20200409.zip", PATH = "/tmp/" + IMAGE;

	Application app;
	StandInProbe probe;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LiveScanTest.registeredInstall(app, PROBE_IP);
		// Built but not started: each test calls start() after any firmware() or ftp() setup it
		// needs.
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT, StandInProbe.testPicture(64, 64), 64, 64);
	}

	@After
	public void tearDown() {
		LiveScanTest.endSession();
		probe.stop();
	}

	@Test
	public void fromSettingsTheProbeGetsTheImageAndTheUpdateCommand() throws Exception {
		probe.start();
		confirm(settings(scan()), R.id.btn_fwupdate);
		assertEquals(app.getString(R.string.DLG_MSG_FWUPDATE_SUCC), message(R.string.DLG_MSG_FWUPDATE_SUCC));
		// The stored file must match the bundled asset byte for byte.
		assertArrayEquals(asset(), probe.file(PATH));
		// The failure test expects last() to give null when no command of type 1 and code 6
		// arrived.
		byte[] named = last(probe.receivedCommands(), 1, 6).content;
		// The path follows one leading byte: bytes 1 to 32 must spell PATH, and byte 33 must be
		// the zero that ends it.
		assertEquals(PATH, new String(named, 1, PATH.length(), StandardCharsets.US_ASCII));
		assertEquals(0, named[1 + PATH.length()]);
	}

	@Test
	public void theLoginPromptUploadsTheImage() throws Exception {
		// The probe reports firmware M1.00.10 before it starts, and the update prompt is then
		// awaited after Start.
		probe.firmware("M1.00.10", "2019-01-01");
		probe.start();
		LoginActivity login = LiveScanTest.loggedIn();
		login.findViewById(R.id.btn_start).performClick();
		// Waits up to 15 s for a showing dialog whose title is exactly the firmware-update title.
		assertTrue("prompt", waitFor(() -> shows(R.string.DLG_TITLE_FWUPDATE), 15000));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
		assertEquals(app.getString(R.string.DLG_MSG_FWUPDATE_SUCC), message(R.string.DLG_MSG_FWUPDATE_SUCC));
		assertArrayEquals(asset(), probe.file(PATH));
	}

	@Test
	public void theScanScreensDialogUploadsTheImage() throws Exception {
		probe.start();
		Intent scan = LiveScanTest.login();
		// The older version is set after the login intent is built but before the scan screen
		// starts, so it is in place when that screen comes up.
		probe.firmware("M1.00.10", "2019-01-01");
		Robolectric.buildActivity(TestActivity.class, scan).setup();
		assertTrue("dialog", waitFor(() -> shows(R.string.DLG_TITLE_FWUPDATE), 15000));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
		assertEquals(app.getString(R.string.DLG_MSG_FWUPDATE_SUCC), message(R.string.DLG_MSG_FWUPDATE_SUCC));
		assertArrayEquals(asset(), probe.file(PATH));
	}

	@Test
	public void aWrongPasswordOrNoFtpServerShowsTheFailure() throws Exception {
		// The probe's FTP side expects a password the app does not send.
		probe.ftp(StandInProbe.FTP_PORT, "another password");
		probe.start();
		ActivityController<TestActivity> scan = scan();
		// A failure message is the generic failure text followed directly by the FTP error text.
		String failed = app.getString(R.string.DLG_MSG_FWUPDATE_FAIL) + app.getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP);
		confirm(settings(scan), R.id.btn_fwupdate);
		assertEquals(failed, message(R.string.DLG_MSG_FWUPDATE_FAIL));
		// the upload goes to the probe address setting, where nothing serves FTP now
		app.getSharedPreferences("DEVICE_SETTING", 0).edit().putString("ProbeIP", "127.0.17.9").commit();
		// settings() paused and stopped this screen, so restart and resume bring it back to the
		// foreground before its settings button is clicked again.
		scan.restart().resume(); // back from the settings screen
		confirm(settings(scan), R.id.btn_fwupdate);
		assertEquals(failed, message(R.string.DLG_MSG_FWUPDATE_FAIL));
		// After both failures nothing was stored at PATH and no type-1 code-6 command arrived.
		assertEquals(null, probe.file(PATH));
		assertEquals(null, last(probe.receivedCommands(), 1, 6));
	}

	/** Login and Start: the scan screen, once ready. */
	ActivityController<TestActivity> scan() {
		ActivityController<TestActivity> scan = Robolectric.buildActivity(TestActivity.class, LiveScanTest.login()).setup();
		// Waits up to 15 s for both the live and ready flags before the screen is handed back.
		assertTrue("ready", waitFor(() -> GlobalVars.isLive && GlobalVars.isReady, 15000));
		return scan;
	}

	/** The settings screen that the scan screen's settings button starts, the scan screen left for it. */
	FullSettingActivity settings(ActivityController<TestActivity> scan) {
		scan.get().findViewById(R.id.btn_fsetting).performClick();
		// A one-element array lets the lambda hand the found intent out.
		Intent[] next = { null };
		assertTrue(waitFor(() -> {
			// Each poll takes the next queued start; one that is not FullSettingActivity is
			// consumed and dropped.
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && FullSettingActivity.class.getName().equals(i.getComponent().getClassName()))
				next[0] = i;
			return next[0] != null;
		}, 5000));
		scan.pause().stop(); // as Android leaves it
		// The settings screen is built from the very intent the app asked for, so its extras reach
		// it.
		return Robolectric.buildActivity(FullSettingActivity.class, next[0]).setup().get();
	}

	/**
	 * Clicks the button, runs the main looper so the confirm dialog it posts is shown, then
	 * presses that dialog's OK.
	 */
	static void confirm(Activity a, int button) {
		a.findViewById(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
	}

	/** The text of the showing dialog once it starts with that string. */
	String message(int start) {
		// Returns the last text seen even when the 15 s run out without a match, so assertEquals
		// shows what the dialog said; a missing or hidden dialog reads as empty.
		String[] text = { "" };
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.d_txt_content);
			text[0] = t == null ? "" : t.getText().toString().trim();
			return text[0].startsWith(app.getString(start));
		}, 15000);
		return text[0];
	}

	boolean shows(int title) {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.d_txt_title);
		// True only when the newest dialog is showing and its title equals the string exactly.
		return t != null && app.getString(title).equals(t.getText().toString());
	}

	byte[] asset() throws Exception {
		try (InputStream in = app.getAssets().open(IMAGE)) {
			// Reads the whole asset IMAGE; the try block closes the stream.
			return in.readAllBytes();
		}
	}
}
