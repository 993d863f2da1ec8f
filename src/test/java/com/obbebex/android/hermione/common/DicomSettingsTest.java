/*
 * Robolectric tests of the settings screen's DICOM page, run against real dcmtk servers. The first
 * test saves ten field values and sees a malformed port refused. It then closes and reopens the
 * native settings store and opens a fresh screen, to check that the saved values come back. The
 * second test starts storescp and wlmscpfs on free ports through an ExportTest instance's server
 * helper. It checks that both connection tests pass while the servers run and fail once they are
 * stopped. State is shared through GlobalVars, and each server process is stopped in tearDown.
 */
package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.ExportTest.content;
import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The DICOM page of the settings screen, with Debian's storescp and wlmscpfs as the servers. */
@RunWith(RobolectricTestRunner.class)
public class DicomSettingsTest {
	/**
	 * The ten edit fields, in the order the value arrays fill them; the second test's assertions
	 * tie the second field to the PACS port and the fifth to the worklist port.
	 */
	static final int[] FIELDS = {R.id.d_edt_1, R.id.d_edt_2, R.id.d_edt_3, R.id.d_edt_4, R.id.d_edt_5,
			R.id.d_edt_6, R.id.d_edt_7, R.id.d_edt_8, R.id.d_edt_9, R.id.d_edt_10};

	Application app;
	/**
	 * Used only for its server helper and process list; JUnit does not run its setUp here. Its
	 * port field holds the port of the most recently started server, so it must be read right
	 * after each server call.
	 */
	final ExportTest servers = new ExportTest();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GlobalVars.appContext = app;
		// The install is registered with the same address the dcmtk servers bind to.
		LiveScanTest.registeredInstall(app, ExportTest.IP);
		GlobalVars.isLogin = true;
		GlobalVars.useAutoWifi = false;
	}

	@After
	public void tearDown() throws Exception {
		// Each server is destroyed and waited for, so its port is free before the next test.
		servers.tearDownServers();
	}

	@Test
	public void fieldsAreKeptAcrossARestartAndABadPortIsRefused() {
		FullSettingActivity s = dicomPage();
		String[] values = {ExportTest.IP, "11112", "PACS", ExportTest.IP, "11113", "MWS", "SONON", "Clinic", "Room 1", "Dr Kim"};
		for (int i = 0; i < FIELDS.length; i++)
			text(s, FIELDS[i]).setText(values[i]);
		s.findViewById(R.id.d_btn_ok).performClick();
		// content() reads the text of the latest showing dialog, or "" when none is showing.
		assertEquals("Dicom setting is saved.", content());

		// "11x" is not a number, so the save is refused and the values saved just before stay in
		// the store.
		text(s, R.id.d_edt_2).setText("11x");
		s.findViewById(R.id.d_btn_ok).performClick();
		assertEquals("Please check input values.", content());

		// the app started again: the native store opened anew, the settings read as the start reads them
		GlobalVars.jni.DicomServerDestroy();
		GlobalVars.jni.DicomServerInit(null, app.getFilesDir().getAbsolutePath() + "/");
		// Settings are read back from the native store rather than kept from before, so only
		// persisted values can reach the new screen.
		GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
		s = dicomPage();
		for (int i = 0; i < FIELDS.length; i++)
			assertEquals(values[i], text(s, FIELDS[i]).getText().toString());
	}

	@Test
	public void connectionTestsFollowTheServers() throws Exception {
		File root = Files.createTempDirectory("wl").toFile();
		new File(root, "MWS").mkdirs();
		new File(root, "MWS/lockfile").createNewFile();
		Process pacs = servers.server("storescp", "-aet", "PACS", "-od", root.getPath());
		int pacsPort = servers.port;
		Process mws = servers.server("wlmscpfs", "-dfp", root.getPath());
		FullSettingActivity s = dicomPage();
		String[] values = {ExportTest.IP, "" + pacsPort, "PACS", ExportTest.IP, "" + servers.port, "MWS", "SONON"};
		for (int i = 0; i < values.length; i++)
			text(s, FIELDS[i]).setText(values[i]);

		assertEquals(s.getString(R.string.str_pacs_succ), test(s, R.id.btn_pacs_test));
		assertEquals(s.getString(R.string.str_mws_succ), test(s, R.id.btn_mws_test));
		// Neither button is OK, yet the typed ports are in the store afterwards.
		AppSettings stored = GlobalVars.jni.getAppSetting();
		assertEquals(pacsPort, stored.PACS_PORT);
		assertEquals(servers.port, stored.MWS_PORT);

		pacs.destroy();
		mws.destroy();
		// Waiting for exit makes sure both ports are closed before the failing connection tests.
		pacs.waitFor();
		mws.waitFor();
		assertEquals(s.getString(R.string.str_pacs_fail), test(s, R.id.btn_pacs_test));
		assertEquals(s.getString(R.string.str_mws_fail), test(s, R.id.btn_mws_test));
	}

	/** The settings screen as the login screen opens it, on its DICOM page. */
	FullSettingActivity dicomPage() {
		// setup() takes the activity through create, start and resume; the btn_server click then
		// switches to the DICOM page.
		FullSettingActivity s = Robolectric.buildActivity(FullSettingActivity.class,
				new Intent(app, FullSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
		s.findViewById(R.id.btn_server).performClick();
		return s;
	}

	/** The message the connection test ends with. */
	static String test(FullSettingActivity s, int button) {
		s.findViewById(button).performClick();
		// The dialog showing right after the click is the progress dialog; the result is whatever
		// dialog replaces it, waited for up to 20 s.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != progress, 20000));
		return content();
	}

	static TextView text(FullSettingActivity s, int id) {
		return s.findViewById(id);
	}
}
