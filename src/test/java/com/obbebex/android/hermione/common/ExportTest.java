package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * A snapshot and a cine taken on the scan screen from the stand-in probe, exported,
 * shared and sent to Debian's storescp as the PACS.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	/**
	 * A loopback address of its own, so the probe and servers here stay apart from other tests'
	 * addresses, such as DopplerTest's 127.0.13.1.
	 */
	static final String IP = "127.0.15.1";

	Application app;
	StandInProbe probe;
	/**
	 * Every process server() starts, kept so tearDownServers can stop them all.
	 */
	final List<Process> servers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GlobalVars.appContext = app;
		LiveScanTest.registeredInstall(app, IP);
		GlobalVars.isRecording = false;
		GlobalVars.isHcmHcp = false;
		GlobalVars.useAutoWifi = false;
		GlobalVars.trustedWifi.clear();
		app.getSharedPreferences("DEVICE_SETTING", 0).edit().putBoolean("isAllowEmail", true).commit();
		probe = new StandInProbe(IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT, StandInProbe.testPicture(128, 256), 128, 256);
		probe.start();
		// Registers block counts for the external storage directory, so free-space queries on it
		// return non-zero figures.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 1 << 20, 1 << 20);
		// a snapshot and a short cine, as the user takes them on the scan screen
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, login(R.id.btn_start)).setup();
		TestActivity scan = c.get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 20000));
		scan.findViewById(R.id.btn_snapshot).performClick();
		assertTrue("snapshot", waitFor(() -> GlobalVars.jni.getSnapshots(0, null).size() == 1, 10000));
		waitFor(() -> false, 1000); // files are named by the second
		scan.findViewById(R.id.btn_record).performClick();
		assertTrue("recording", waitFor(() -> GlobalVars.isRecording, 10000));
		int sent = probe.framesSent(); // a few frames, however slow the machine
		// The result is not asserted; a slow run just records fewer frames, and the export test's
		// frames > 3 check catches that.
		waitFor(() -> probe.framesSent() > sent + 8, 10000);
		scan.findViewById(R.id.btn_record).performClick();
		assertTrue("cine", waitFor(() -> GlobalVars.jni.getSnapshots(0, null).size() == 2, 10000));
		c.pause().stop(); // left for the patient screen, as Android leaves it
	}

	@After
	public void tearDown() throws InterruptedException {
		LiveScanTest.endSession();
		probe.stop();
		tearDownServers();
	}

	/**
	 * Destroys and then waits for each process, so its port is released before any later server
	 * binds.
	 */
	void tearDownServers() throws InterruptedException {
		for (Process p : servers) {
			p.destroy();
			p.waitFor();
		}
	}

	@Test
	public void exportWritesJpegDicomAndMp4AndShareHandsOnContentUris() throws Exception {
		PatientInfoActivity a = patients();
		a.findViewById(R.id.btn_snap_export).performClick();
		assertTrue("folder asked", waitFor(() -> title(R.string.DLG_TITLE_EXPORT_PATH), 60000));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick(); // the storage root
		// isExport going false marks the end of the export; on failure the message holds the
		// dialog text and the folder listing.
		assertTrue("exported " + content() + listed(Environment.getExternalStorageDirectory()), waitFor(() -> !a.isExport, 20000));
		File out = Environment.getExternalStorageDirectory();
		List<String> names = new ArrayList<>(listed(out));
		SnapshotInfoV6 still = snap(2), cine = snap(0);
		// Five files are expected: the still's JPEG and .dcm, and the cine's JPEG, MP4 and .dcm.
		// Comparing sets ignores order.
		assertEquals(new TreeSet<>(List.of(new File(still.JpgPath).getName(), still.SnapshotName + ".dcm",
				new File(cine.JpgPath).getName(), new File(cine.Mp4Path).getName(), cine.SnapshotName + ".dcm")),
				new TreeSet<>(names));

		// The raw cine's frame count, read as the app reads it, becomes the expected count in both
		// the DICOM and the MP4.
		int frames = frames(cine.RawPath);
		assertTrue(frames + " frames", frames > 3);
		String d1 = dcmdump(new File(out, still.SnapshotName + ".dcm")), d2 = dcmdump(new File(out, cine.SnapshotName + ".dcm"));
		assertTrue(d1, d1.contains("=UltrasoundImageStorage") && d1.contains("PixelData"));
		// (0028,0008) is the DICOM NumberOfFrames tag and (0028,0010) is Rows, so the cine must
		// hold every recorded frame at 512 rows.
		assertTrue(d2, d2.contains("=UltrasoundMultiframeImageStorage") && d2.contains("(0028,0008) IS [" + frames + "]")
				&& d2.contains("(0028,0010) US 512"));
		assertEquals(frames, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(out, new File(cine.Mp4Path).getName())))
				.getVideoTrack().getMeta().getTotalFrames());

		// the same selection shared: the chooser gets a content:// URI of each file
		a.findViewById(R.id.btn_share).performClick();
		Intent chooser = started(Intent.ACTION_CHOOSER);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<String> shared = new ArrayList<>();
		for (Uri u : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			// Compares the URI up to and including "/files": the authority must be the package
			// name, and the path must start there.
			assertEquals("content://" + app.getPackageName() + "/files", u.toString().substring(0, u.toString().indexOf("/files") + 6));
			shared.add(u.getLastPathSegment());
		}
		assertEquals(5, shared.size());
		assertTrue(shared.containsAll(List.of(new File(still.JpgPath).getName(), new File(cine.Mp4Path).getName())));
	}

	@Test
	public void sendAsksOnAnUntrustedWifiThenDeliversAndReportsFailureWhenThePacsIsDown() throws Exception {
		File received = Files.createTempDirectory("pacs").toFile();
		Process pacs = server("storescp", "-aet", "PACS", "-od", received.getPath());
		GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
		GlobalVars.appSettings.PACS_IP = IP;
		// port is the one server() just bound storescp to; the settings are then written with
		// UpsertAppSetting so the send reads them from the store.
		GlobalVars.appSettings.PACS_PORT = port;
		GlobalVars.appSettings.PACS_AET = "PACS";
		GlobalVars.appSettings.APP_AET = "SONON";
		GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Clinic");
		shadowOf((WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);

		PatientInfoActivity a = patients();
		a.findViewById(R.id.btn_upload).performClick();
		Dialog warn = ShadowDialog.getLatestDialog();
		// The expected value comes from info.getSSID() rather than the literal, so the check holds
		// however WifiInfo formats the name.
		assertEquals(info.getSSID(), ((TextView) warn.findViewById(R.id.txt_ssid)).getText().toString());
		warn.findViewById(R.id.btn_trust).performClick();
		// trustedWifi was cleared in setUp, so the trusted SSID must be its only entry.
		assertEquals(List.of(info.getSSID()), GlobalVars.trustedWifi);
		// the cine has no DICOM yet: converted first, then both files sent
		boolean ok = waitFor(() -> content().startsWith("Dicom send finished."), 90000);
		assertTrue("sent", ok);
		// The count after the message is failures out of two: "0/2" here when both files arrive,
		// and "2/2" below once the PACS is down.
		assertEquals("Dicom send finished.\n 0/2", content());
		assertEquals(2, received.list().length);

		pacs.destroy();
		pacs.waitFor();
		select(a); // the finished send left the selection
		a.findViewById(R.id.btn_upload).performClick(); // trusted now: no warning
		assertTrue("failed", waitFor(() -> content().endsWith(" 2/2"), 30000));
	}

	/** The patient screen, opened from the login screen, with both snapshots selected. */
	PatientInfoActivity patients() {
		PatientInfoActivity a = Robolectric.buildActivity(PatientInfoActivity.class, login(R.id.btn_patient)).setup().get();
		((ListView) a.findViewById(R.id.list_patients)).performItemClick(null, 0, 0);
		waitFor(() -> false, 100);
		select(a);
		return a;
	}

	static void select(PatientInfoActivity a) {
		a.findViewById(R.id.txt_editmode).performClick();
		ListView studies = a.findViewById(R.id.list_study);
		// The study row and its grid cells are built straight from the adapters, and the clicks go
		// to those views.
		AdapterView<?> grid = studies.getAdapter().getView(0, null, studies).findViewById(R.id.grid_snapshots);
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			waitFor(() -> false, 100);
		}
	}

	Intent login(int button) {
		LoginActivity login = LiveScanTest.loggedIn();
		// The scan screen is reached through the same start path the live-scan tests use.
		if (button == R.id.btn_start)
			return LiveScanTest.pressStart(login);
		login.findViewById(button).performClick();
		return started(null);
	}

	/** The next activity the app starts: of that action, or one of its own screens. */
	Intent started(String action) {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			// getNextStartedActivity consumes each intent, so intents that don't match are dropped
			// while polling. A null action accepts any intent that names a component.
			if (i != null && (action == null ? i.getComponent() != null : action.equals(i.getAction())))
				next[0] = i;
			return next[0] != null;
		}, 20000));
		return next[0];
	}

	static SnapshotInfoV6 snap(int type) {
		for (SnapshotInfoV6 s : GlobalVars.jni.getSnapshots(0, null))
			if (s.SnapType == type)
				return s;
		// Fails the test when no snapshot of that SnapType exists.
		throw new AssertionError("no snapshot of type " + type);
	}

	/** The frames of a recorded cine, as the app's RecordExtractor reads them. */
	int frames(String hcm) throws IOException {
		RecordExtractor r = new RecordExtractor();
		try (RandomAccessFile f = new RandomAccessFile(hcm, "r")) {
			r.ExtractRecordFile(app, f, 0, 0, 0);
		}
		return r.arrIdx.size();
	}

	/**
	 * stderr is merged into the output, and the exit code must be 0, with the dump as the failure
	 * message.
	 */
	static String dcmdump(File f) throws Exception {
		Process p = new ProcessBuilder("dcmdump", f.getPath()).redirectErrorStream(true).start();
		String s = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(s, 0, p.waitFor());
		return s;
	}

	static boolean title(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A missing or hidden dialog counts as no match.
		TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.d_txt_title);
		return t != null && t.getText().toString().equals(RuntimeEnvironment.getApplication().getString(id));
	}

	static String content() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.d_txt_content);
		return t == null ? "" : t.getText().toString().trim();
	}

	static TreeSet<String> listed(File dir) {
		TreeSet<String> names = new TreeSet<>();
		// Only regular files are listed; subfolders are skipped.
		for (File f : dir.listFiles())
			if (f.isFile())
				names.add(f.getName());
		return names;
	}

	/**
	 * The port of the latest server() call; each call overwrites it.
	 */
	int port;

	/** A dcmtk server on a free port, listening once this returns. */
	Process server(String... cmd) throws Exception {
		// Binding port 0 lets the system choose a free port on IP, and the socket is closed so the
		// dcmtk tool can bind it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(IP))) {
			port = s.getLocalPort();
		}
		List<String> args = new ArrayList<>(List.of(cmd));
		// The port goes last, where storescp and wlmscpfs take it.
		args.add(String.valueOf(port));
		Process p = new ProcessBuilder(args).inheritIO().start();
		servers.add(p);
		// Polls with connection attempts for up to 5 s, so callers get a server that already
		// accepts connections.
		assertTrue(cmd[0], waitFor(() -> {
			try (Socket ignored = new Socket(IP, port)) {
				return true;
			} catch (IOException notYet) {
				return false;
			}
		}, 5000));
		return p;
	}
}
