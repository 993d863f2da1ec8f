/*
 * Takes a snapshot on the live scan with set display settings and a measuring line, then checks
 * the files and rows it leaves and its review. capture does the live part and copies out the gray
 * map the live image was drawn with. open goes from the patient screen's snapshot grid to
 * SnapshotActivity and waits until the image and lines are drawn. The second test rebuilds the
 * decoder as after a restart and changes gray map and gain. It then checks that review restores
 * the stored values, redraws the same pixels and lines, saves a second snapshot with both lines,
 * and handles Back. liveMiti carries the live MI text from capture into that check.
 */
package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.field;
import static com.obbebex.android.hermione.common.LiveScanTest.find;
import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.jnimodule.ImageDecoder;
import com.obbebex.probe.StandInProbe;

import java.io.File;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A snapshot taken on the live scan, and its review in SnapshotActivity. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {
	static final String PROBE_IP = "127.0.10.1";

	Application app;
	StandInProbe probe;
	String liveMiti;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GlobalVars.appContext = app;
		LiveScanTest.registeredInstall(app, PROBE_IP);
		GlobalVars.studyInfo = null;
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT,
				StandInProbe.testPicture(LiveScanTest.W, LiveScanTest.H), LiveScanTest.W, LiveScanTest.H);
		probe.start();
	}

	@After
	public void tearDown() {
		LiveScanTest.endSession();
		probe.stop();
	}

	@Test
	public void snapshotWhileLiveWritesHcpJpegDicomAndRowsAndIsListed() throws Exception {
		// The first test does not use the gray map, so a fresh buffer is passed only to fill
		// capture's parameter.
		SnapshotInfoV6 snap = capture(LiveScanTest.login(), new int[256]);
		File dir = new File(snap.RawPath).getParentFile();
		// Each snapshot has its own folder under filesDir/patientID/studyUID, and the JPEG and the
		// DICOM file sit in the same folder as the .hcp file.
		assertEquals(new File(app.getFilesDir(), GlobalVars.patientInfo.PatientID + "/" + GlobalVars.studyInfo.StudyInstanceUID), dir.getParentFile());
		assertTrue(snap.RawPath.endsWith(".hcp") && snap.JpgPath.startsWith(dir.getPath()));
		String dcm = GlobalVars.jni.getAllDcmInfo(1, snap.SnapshotID).get(0).DcmPath;
		assertTrue(dcm.startsWith(dir.getPath()));
		// Debian's dcmdump reads the DICOM file: the patient and the size of the JPEG's image
		Process p = new ProcessBuilder("dcmdump", "+P", "PatientName", "+P", "PatientID", "+P", "Rows", "+P", "Columns", dcm).start();
		// The \A delimiter reads the whole output as one token, and collapsing runs of spaces lets
		// the tag lines be matched with single spaces.
		String dump = new Scanner(p.getInputStream()).useDelimiter("\\A").next().replaceAll(" +", " ");
		BitmapFactory.Options jpg = new BitmapFactory.Options();
		jpg.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(snap.JpgPath, jpg);
		// inJustDecodeBounds reads only the JPEG's size, and the DICOM Rows and Columns must equal
		// its height and width.
		assertTrue(dump, dump.contains("[" + GlobalVars.patientInfo.PatientName + "]") && dump.contains("[" + GlobalVars.patientInfo.PatientID + "]")
				&& dump.contains("US " + jpg.outHeight + " # 2, 1 Rows") && dump.contains("US " + jpg.outWidth + " # 2, 1 Columns"));
		assertTrue(GlobalVars.jni.getAppLog().stream().anyMatch(l -> l.log.equals(app.getString(R.string.str_log_image_save))));
		// the patient screen lists it
		Intent it = new Intent(app, PatientInfoActivity.class).putExtra("PatientID", GlobalVars.patientInfo.PatientID);
		PatientInfoActivity patients = Robolectric.buildActivity(PatientInfoActivity.class, it).setup().get();
		waitFor(() -> false, 200);
		GridView grid = patients.findViewById(R.id.grid_snapshots);
		// The grid holds just this one snapshot; its label begins with the snapshot name.
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txt_snapname)).getText().toString().startsWith(snap.SnapshotName));
	}

	@Test
	public void reviewAfterRestartRedrawsTheFileWithItsSettingsAndMeasuresAndSnapsAgain() throws Exception {
		int[] liveMap = new int[256];
		capture(LiveScanTest.login(), liveMap);
		// The frame the probe sends is kept so the file's pixels can be compared with it after the
		// restart.
		byte[] frame = probe.frame();
		String pid = GlobalVars.patientInfo.PatientID, study = GlobalVars.studyInfo.StudyInstanceUID;
		// the app is started again, with other display settings
		GlobalVars.jni.DicomServerDestroy();
		GlobalVars.jni = new ImageDecoder();
		GlobalVars.jni.DicomServerInit(null, app.getFilesDir().getAbsolutePath() + "/");
		GlobalVars.patientInfo = null;
		GlobalVars.studyInfo = null;
		GlobalVars.graymapid = 0;
		GlobalVars.gain = 10;
		SnapshotActivity review = open(pid, 0);
		TestScanView view = find(review.getWindow().getDecorView(), TestScanView.class);
		assertEquals(3, GlobalVars.graymapid);
		assertEquals(200, GlobalVars.gain);
		assertEquals("78%", ((TextView) review.findViewById(R.id.txt_gain)).getText().toString());
		assertEquals(liveMiti, ((TextView) review.findViewById(R.id.d_txt_miti)).getText().toString());
		// Holding the view's lock object keeps the frame data and the bitmap from changing while
		// both are read.
		synchronized (field(view, "lock")) { // the file's pixels through the stored gray map, where the live image was
			FrameData fd = view.refreshData;
			assertTrue(Arrays.equals(frame, fd.bdata));
			Bitmap bmp = (Bitmap) field(view, "frameBitmap");
			assertTrue(Arrays.equals(liveMap, (int[]) field(view, "grayMap")));
			// Every 7th scanline and 13th sample are sampled: pixel (i, j) is byte i x Samples +
			// j, masked to 0..255 and looked up in the gray map. For example, byte -1 becomes
			// index 255.
			for (int i = 0; i < fd.Scanlines; i += 7)
				for (int j = 0; j < fd.Samples; j += 13)
					assertEquals(liveMap[fd.bdata[i * fd.Samples + j] & 0xff], bmp.getPixel(i, j));
			// Gaps within 1 px of zero mean the image is drawn from the view's origin.
			assertEquals(0f, (float) field(view, "gapX"), 1f);
			assertEquals(0f, (float) field(view, "gapY"), 1f);
		}
		LineView.LineBtn line = review.mLineView.mapLines.valueAt(0);
		// the line measured live (40,40 to 140,120), where the screen's full mode puts it
		assertEquals(100, line.x2 - line.x, 1);
		assertEquals(80, line.y2 - line.y, 1);
		// a second line and a snapshot on the review screen, saved with both lines
		review.mLineView.createLine(60, 200, 160, 200, 0, 0);
		review.findViewById(R.id.btn_snapshot2).performClick();
		assertTrue("saved", waitFor(() -> GlobalVars.jni.getSnapshots(1, study).size() == 2, 10000));
		// Item 1 is the snapshot just saved; two lines on it show that both were stored.
		SnapshotActivity again = open(pid, 1);
		assertEquals(2, again.mLineView.getLineCount());
		// back with the measure panel open closes the panel only; a second back leaves
		again.findViewById(R.id.btn_show_mesure).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.ly_mesure).getVisibility());
		// Back first closes the open measure panel and leaves the screen running.
		again.onBackPressed();
		assertFalse(again.isFinishing());
		assertEquals(View.GONE, again.findViewById(R.id.ly_mesure).getVisibility());
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	/** Snapshot n of the patient, opened from the patient screen once drawn with its lines. */
	SnapshotActivity open(String pid, int n) {
		Intent it = new Intent(app, PatientInfoActivity.class).putExtra("PatientID", pid);
		PatientInfoActivity patients = Robolectric.buildActivity(PatientInfoActivity.class, it).setup().get();
		waitFor(() -> false, 200);
		((GridView) patients.findViewById(R.id.grid_snapshots)).performItemClick(null, n, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(patients).getNextStartedActivity();
		assertEquals(SnapshotActivity.class.getName(), open.getComponent().getClassName());
		SnapshotActivity review = Robolectric.buildActivity(SnapshotActivity.class, open).setup().get();
		TestScanView view = find(review.getWindow().getDecorView(), TestScanView.class);
		// The image counts as drawn once the view has frame data and the line view has read its
		// lines; the 300 ms after that let drawing settle.
		assertTrue("drawn", waitFor(() -> view.refreshData != null && review.mLineView.getLineCount() > 0, 5000));
		waitFor(() -> false, 300);
		return review;
	}

	/**
	 * Gray map 3, gain 200 and a line on the live scan, then btn_snapshot: the snapshot row. The
	 * gray map the live image was drawn with goes into map.
	 */
	SnapshotInfoV6 capture(Intent scanIntent, int[] map) throws Exception {
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, scanIntent).setup();
		TestActivity scan = c.get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 15000));
		TestScanView view = find(scan.getWindow().getDecorView(), TestScanView.class);
		// Gray map and gain are changed while live, then at least two more frames are awaited so
		// that the image shown was drawn with them.
		GlobalVars.graymapid = 3;
		GlobalVars.gain = 200;
		int drawn = probe.framesSent();
		assertTrue(waitFor(() -> probe.framesSent() > drawn + 1 && view.refreshData != null, 15000));
		liveMiti = ((TextView) scan.findViewById(R.id.d_txt_miti)).getText().toString();
		assertTrue(liveMiti, liveMiti.startsWith("MI "));
		scan.mLineView.createLine(40, 40, 140, 120, 0, 0);
		scan.findViewById(R.id.btn_snapshot).performClick();
		assertTrue("saved", waitFor(() -> GlobalVars.studyInfo != null
				&& GlobalVars.jni.getSnapshots(1, GlobalVars.studyInfo.StudyInstanceUID).size() == 1, 10000));
		// The map is copied only after the snapshot is saved, so it is the one the saved image was
		// drawn with.
		System.arraycopy((int[]) field(view, "grayMap"), 0, map, 0, 256);
		GlobalVars.controlSocket.setClose(false);
		// The scan screen runs through pause, stop and destroy before the row is returned, so
		// later screens start without it.
		c.pause().stop().destroy();
		// The study's single snapshot row, the one just saved.
		return GlobalVars.jni.getSnapshots(1, GlobalVars.studyInfo.StudyInstanceUID).get(0);
	}
}
