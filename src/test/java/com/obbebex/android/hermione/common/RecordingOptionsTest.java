package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The recording size in the live scan and the export options in the export. */
@RunWith(RobolectricTestRunner.class)
public class RecordingOptionsTest {
	static final String PROBE_IP = "127.0.0.8";

	Application app;
	StandInProbe probe;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GlobalVars.appContext = app;
		LiveScanTest.registeredInstall(app, PROBE_IP);
		GlobalVars.isRecording = false;
		GlobalVars.isHcmHcp = false;
		GlobalVars.studyInfo = null;
		app.getSharedPreferences("DEVICE_SETTING", 0).edit().putBoolean("isAllowEmail", true).commit();
	}

	@After
	public void tearDown() {
		GlobalVars.isRecording = false;
		LiveScanTest.endSession();
		if (probe != null)
			probe.stop();
	}

	@Test
	public void recordingStopsAtTheRecordingSizeAndGoesOnInANewCine() throws Exception {
		// The scan carries this value into GlobalVars.recordSize; the checks below treat it as 1
		// MB, that is 1048576 bytes.
		app.getSharedPreferences("RecSize", 0).edit().putLong("RecSize", 1).commit();
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT,
				StandInProbe.testPicture(256, 512), 256, 512);
		probe.start();
		TestActivity scan = Robolectric.buildActivity(TestActivity.class, login(TestActivity.class, R.id.btn_start)).setup().get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 20000));
		assertEquals(1, GlobalVars.recordSize);

		// less free space than twice the recording size: refused
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 255, 255);
		scan.findViewById(R.id.btn_record).performClick();
		waitFor(() -> false, 300);
		assertEquals(scan.getString(R.string.DLG_MSG_NOT_FREESPACE),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_txt_content)).getText().toString().trim());
		assertFalse(GlobalVars.isRecording);

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 1024, 1024);
		scan.findViewById(R.id.btn_record).performClick();
		// each cine stops itself once its file passes 1 MB, is stored, and the recording goes on in a new one
		assertTrue("two cines stored", waitFor(() -> GlobalVars.jni.getSnapshots(0, null).size() >= 2, 30000));
		// stopped by hand early in a cine, not between two
		assertTrue(waitFor(() -> GlobalVars.isRecording && GlobalVars.fileCacheItem != null
				&& GlobalVars.fileCacheItem.length() < 300000, 20000));
		scan.findViewById(R.id.btn_record).performClick();
		waitFor(() -> false, 300);
		assertFalse(GlobalVars.isRecording);
		List<SnapshotInfoV6> cines = GlobalVars.jni.getSnapshots(0, null);
		int full = 0;
		for (SnapshotInfoV6 c : cines) {
			long size = new File(c.RawPath).length();
			// A cine may pass 1 MB by less than two 256 x 512 frames, which is 262144 bytes.
			assertTrue(size + " bytes", size < 1048576L + 2 * 256 * 512);
			full += size > 1048576L ? 1 : 0;
			assertEquals(0, c.SnapType);
			assertTrue(c.RawPath.startsWith(app.getFilesDir() + "/" + GlobalVars.patientInfo.PatientID + "/" + c.StudyInstanceUID + "/"));
		}
		// At least two cines were filled, and at most one is short: the one stopped by hand.
		assertTrue(full + " of " + cines.size(), full >= 2 && full >= cines.size() - 1);
	}

	@Test
	public void exportOptionsDecideWhichFilesTheExportWrites() throws Exception {
		PatientInfoV6 p = patient();
		StudyInfoV6 st = GlobalVars.jni.CreateNewStudy(p);
		// Each snapshot's files go in a folder named after its snapshot ID, under the patient and
		// the study.
		String dir = app.getFilesDir() + "/" + p.PatientID + "/" + st.StudyInstanceUID + "/1700000000001/";
		SnapshotInfoV6 cine = new SnapshotInfoV6();
		cine.SnapshotID = "1700000000001";
		cine.StudyInstanceUID = st.StudyInstanceUID;
		cine.SnapshotName = "cine1";
		cine.SnapType = 0;
		// write stores 64 zero bytes at each path, creating its folders, and returns the path so
		// it can go straight into the row.
		cine.RawPath = write(dir + "a.hcm");
		cine.JpgPath = write(dir + "a.jpg");
		cine.Mp4Path = write(dir + "a.mp4");
		GlobalVars.jni.UpsertSnapshotInfo(cine);
		DcmFileInfo d = new DcmFileInfo();
		d.SnapshotID = cine.SnapshotID;
		d.DcmPath = write(dir + "a.dcm");
		GlobalVars.jni.UpsertDcmFileInfo(d);
		File out = Environment.getExternalStorageDirectory();

		for (boolean exDicom : new boolean[] {true, false}) {
			// as the settings screen saves them; the login screen loads them
			app.getSharedPreferences("RecSize", 0).edit().putBoolean("exDicom", exDicom).putBoolean("exMp4", !exDicom).commit();
			// A new patient screen is built on each pass, so it reads the options just saved.
			PatientInfoActivity a = Robolectric.buildActivity(PatientInfoActivity.class, login(PatientInfoActivity.class, R.id.btn_patient)).setup().get();
			((ListView) a.findViewById(R.id.list_patients)).performItemClick(null, 0, 0);
			waitFor(() -> false, 100);
			ListView studies = a.findViewById(R.id.list_study);
			studies.getAdapter().getView(0, null, studies).findViewById(R.id.btn_export).performClick();
			waitFor(() -> false, 100);
			ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick(); // the folder shown: storage root
			// The export is done once files have appeared and both export flags on the screen are
			// clear.
			assertTrue("exported", waitFor(() -> !listed(out).isEmpty() && !a.isExport && !a.isStudyExport, 20000));
			// The JPEG is exported either way. The DICOM file takes the snapshot's name
			// (cine1.dcm), while the MP4 keeps its file name. listed sorts the names, so the order
			// is fixed.
			assertEquals(exDicom ? Arrays.asList("a.jpg", "cine1.dcm") : Arrays.asList("a.jpg", "a.mp4"), listed(out));
			// The files are removed so the second pass lists only what it wrote itself.
			for (String name : listed(out))
				new File(out, name).delete();
		}
	}

	/** The screen the login screen opens on that button, after the password is given. */
	Intent login(Class<?> next, int button) {
		LoginActivity login = LiveScanTest.loggedIn();
		// The scan is reached through LiveScanTest.pressStart rather than by clicking the button.
		if (button == R.id.btn_start)
			return LiveScanTest.pressStart(login);
		login.findViewById(button).performClick();
		Intent[] i = new Intent[1];
		// Each call to getNextStartedActivity takes one intent off the queue; intents for other
		// screens are skipped until one for next appears.
		assertTrue(next.getSimpleName(), waitFor(() -> {
			Intent n = shadowOf(app).getNextStartedActivity();
			if (n != null && n.getComponent() != null && n.getComponent().getClassName().equals(next.getName()))
				i[0] = n;
			return i[0] != null;
		}, 20000));
		return i[0];
	}

	static PatientInfoV6 patient() {
		PatientInfoV6 p = new PatientInfoV6();
		p.PatientID = "P-1";
		p.setPatientName("Ahn");
		GlobalVars.jni.UpsertPatientInfo(0, p);
		return p;
	}

	static String write(String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(path)) {
			o.write(new byte[64]);
		}
		return path;
	}

	static List<String> listed(File dir) {
		TreeSet<String> names = new TreeSet<>();
		for (File f : dir.listFiles())
			if (f.isFile())
				names.add(f.getName());
		return new ArrayList<>(names);
	}
}
