/*
 * Drives a full backup and import cycle against a StandInProbe: two exams are recorded, every
 * patient is backed up from the settings screen, and each .hcb is checked byte by byte. The
 * patients are then deleted and imported, and the stored state is compared with the original. A
 * second round imports an .hca built from one backup together with an .hcb marked with a later
 * version. It expects a version error while the .hca patient still returns, then checks the
 * activity log for both actions.
 */
package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.utils.AES256Cipher;
import com.obbebex.android.hermione.utils.CompressionUtilV2;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Patients backed up to .hcb files from the settings screen, deleted and imported again. */
@RunWith(RobolectricTestRunner.class)
public class BackupImportTest {
	/**
	 * An address of its own for this test's StandInProbe, different from the one CineTest uses.
	 */
	static final String PROBE_IP = "127.0.16.1";

	Application app;
	StandInProbe probe;
	File sd = Environment.getExternalStorageDirectory();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GlobalVars.appContext = app;
		LiveScanTest.registeredInstall(app, PROBE_IP);
		GlobalVars.isRecording = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage root reports free blocks, so free-space queries on it during backup see
		// room.
		ShadowStatFs.registerStats(sd, 1000000, 500000, 500000);
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT,
				StandInProbe.testPicture(256, 512), 256, 512);
		probe.start();
	}

	@After
	public void tearDown() {
		LiveScanTest.endSession();
		probe.stop();
	}

	@Test
	public void backedUpPatientsComeBackByImportAndAnHcaToo() throws Exception {
		LoginActivity login = LiveScanTest.loggedIn();
		for (int p = 0; p < 2; p++)
			examWithSnapshotAndCine(login);
		// Rows and file hashes before the backup, compared with the state after import.
		String before = stored();
		assertEquals(2, GlobalVars.jni.getAllPatients().size());

		FullSettingActivity s = Robolectric.buildActivity(FullSettingActivity.class).setup().get();
		s.findViewById(R.id.btn_showBackup).performClick();
		s.findViewById(R.id.btn_bakcup_sel_all).performClick();
		s.findViewById(R.id.btn_backupdone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick(); // Back up? Yes
		// The condition is never true, so this only waits 100 ms for the folder dialog to replace
		// the confirm dialog.
		waitFor(() -> false, 100);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick(); // the folder: storage root
		assertTrue("backed up", waitFor(() -> s.getString(R.string.DLG_TITLE_BACKUP_RESULT).equals(dialogTitle()), 20000));
		File[] hcb = sd.listFiles((d, n) -> n.endsWith(".hcb"));
		assertEquals(2, hcb.length);
		for (File f : hcb) {
			// size, "HEAL", version 7, compression 3, the patient's JSON under the backup key, then the AES zip
			byte[] b = Files.readAllBytes(f.toPath());
			// A little-endian count of the header bytes that follow it; the zip starts right after
			// them, at 4 + size.
			int size = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
			assertEquals("HEAL", new String(b, 4, 4));
			assertEquals(7, b[8]);
			assertEquals(3, b[9]);
			// The JSON runs from byte 10 to the end of the header, size - 6 bytes: with size 100
			// that is bytes 10 to 103.
			JSONObject json = new JSONObject(AES256Cipher.AES_Decode(new String(b, 10, size - 6), "AES256_KEY_PLACEHOLDER_32_BYTES!"));
			assertTrue(before.contains(json.getString("PatientID")));
			ByteBuffer zip = ByteBuffer.wrap(b, 4 + size, 30).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(0x04034b50, zip.getInt());
			// Absolute indexes count from the array's start, so 4 + size + 6 is the flag word of
			// the first local header and 4 + size + 8 is its method.
			assertEquals(1, zip.getShort(4 + size + 6) & 1); // encrypted
			assertEquals(99, zip.getShort(4 + size + 8)); // WinZip AES
		}

		PatientInfoActivity patients = Robolectric.buildActivity(PatientInfoActivity.class).setup().get();
		for (PatientInfoV6 p : GlobalVars.jni.getAllPatients())
			patients.PatientInfoDelete(p);
		// With no patients left, stored() is empty, so the import below has to bring back every
		// row.
		assertEquals("", stored());

		importAll(s);
		assertTrue("imported", waitFor(() -> s.getString(R.string.DLG_TITLE_IMPORT_RESULT).equals(dialogTitle()), 20000));
		// Equal strings mean the same names, UIDs, paths and file contents as before the backup.
		assertEquals(before, stored());
		for (SnapshotInfoV6 snap : GlobalVars.jni.getSnapshots(0, null)) {
			RecordExtractor opened = new RecordExtractor(); // as the snapshot and cine screens open their file
			opened.isInfoSetted = true;
			try (RandomAccessFile raf = new RandomAccessFile(snap.RawPath, "r")) {
				assertEquals(snap.RawPath, "true", opened.ExtractRecordFile(app, raf, 0f, 0f, 0));
			}
		}

		// an .hca (size in two bytes, version 6, a plain zip) of the first patient, and a file of a later version
		byte[] b = Files.readAllBytes(hcb[0].toPath());
		int size = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
		// The header is copied from byte 4 of the .hcb behind a two-byte size, so the version at
		// .hcb byte 8 lands at index 6 and the compression at 7.
		ByteBuffer head = ByteBuffer.allocate(2 + size).order(ByteOrder.LITTLE_ENDIAN).putShort((short) size).put(b, 4, size);
		head.put(6, (byte) 6).put(7, (byte) 0);
		String pid = new JSONObject(AES256Cipher.AES_Decode(new String(b, 10, size - 6), "AES256_KEY_PLACEHOLDER_32_BYTES!")).getString("PatientID");
		CompressionUtilV2.zip(app.getFilesDir() + "/" + pid, new File(sd, "a.hca"), head.array(), 1, 1, 1, s.backupHandler);
		// Version 8, one above what the backup wrote, for the import to reject.
		b[8] = 8;
		Files.write(new File(sd, "z.hcb").toPath(), b);
		// Only a.hca and z.hcb remain among the backups on the storage root.
		for (File f : hcb)
			f.delete();
		for (PatientInfoV6 p : GlobalVars.jni.getAllPatients())
			patients.PatientInfoDelete(p);
		importAll(s);
		assertTrue("version error", waitFor(() -> s.getString(R.string.READ_FILE_ERR_VERSION).equals(dialogText()), 20000));
		String back = stored();
		// Only the .hca patient returns: the single row starts with its ID and matches a row from
		// before.
		assertTrue(back, back.startsWith(pid) && before.contains(back));

		s.findViewById(R.id.btn_actlog).performClick();
		ListView list = s.findViewById(R.id.list_actlog);
		List<String> log = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			log.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_ssid)).getText().toString().replaceAll(".*  ", ""));
		assertTrue(log.toString(), log.containsAll(Arrays.asList(s.getString(R.string.str_log_backup), s.getString(R.string.str_log_import))));
	}

	/** Start on the login screen (a new patient), a snapshot and a cine while live, and back to the login screen. */
	void examWithSnapshotAndCine(LoginActivity login) {
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, LiveScanTest.pressStart(login));
		TestActivity scan = c.setup().get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 20000));
		// The snapshot count taken first, so the snapshot and the cine show up as n + 1 and n + 2.
		int n = GlobalVars.jni.getSnapshots(0, null).size();
		scan.findViewById(R.id.btn_snapshot).performClick();
		assertTrue("snapshot", waitFor(() -> GlobalVars.jni.getSnapshots(0, null).size() == n + 1, 10000));
		scan.findViewById(R.id.btn_record).performClick();
		assertTrue("recording", waitFor(() -> GlobalVars.isRecording, 10000));
		waitFor(() -> false, 1000);
		scan.findViewById(R.id.btn_record).performClick();
		assertTrue("cine", waitFor(() -> GlobalVars.jni.getSnapshots(0, null).size() == n + 2, 10000));
		// The back key, then the dialog's OK, returns the scan to the login screen.
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
		waitFor(scan::isFinishing, 6000);
		c.pause().stop().destroy();
		waitFor(() -> false, 1500); // a new patient ID each second
	}

	/** Import, every listed file selected, confirmed. */
	static void importAll(FullSettingActivity s) {
		s.findViewById(R.id.btn_showImport).performClick();
		s.findViewById(R.id.btn_import_sel_all).performClick();
		s.findViewById(R.id.btn_importdone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
	}

	/** The stored rows of every patient, and the bytes of the files they name. */
	static String stored() throws Exception {
		// Sorted by PatientID, so the result does not depend on the order in which the database
		// returns patients.
		TreeMap<String, String> rows = new TreeMap<>();
		for (PatientInfoV6 p : GlobalVars.jni.getAllPatients()) {
			StringBuilder r = new StringBuilder(p.PatientName);
			for (StudyInfoV6 st : GlobalVars.jni.getAllStudyInfo(1, p.PatientID)) {
				r.append("\n ").append(st.StudyInstanceUID).append(file(st.StudyDcmPath));
				for (SnapshotInfoV6 sn : GlobalVars.jni.getSnapshots(1, st.StudyInstanceUID)) {
					r.append("\n  ").append(sn.SnapshotID).append(" ").append(sn.SnapType)
							.append(file(sn.RawPath)).append(file(sn.JpgPath));
					for (DcmFileInfo d : GlobalVars.jni.getAllDcmInfo(1, sn.SnapshotID))
						r.append(file(d.DcmPath));
				}
			}
			rows.put(p.PatientID, r.toString());
		}
		return String.join("\n", rows.keySet().stream().map(k -> k + " " + rows.get(k)).toArray(String[]::new));
	}

	static String file(String path) throws Exception {
		File f = new File(path);
		// The content hash makes a changed file show, and a missing one reads (none).
		return " " + path + (f.isFile() ? "#" + Arrays.hashCode(Files.readAllBytes(f.toPath())) : "(none)");
	}

	static String dialogTitle() {
		// Empty when no dialog has been shown yet, so waitFor can poll it before the first one
		// appears.
		return ShadowDialog.getLatestDialog() == null ? "" : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_txt_title)).getText().toString();
	}

	static String dialogText() {
		return ShadowDialog.getLatestDialog() == null ? "" : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_txt_content)).getText().toString().trim();
	}
}
