package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.field;
import static com.obbebex.android.hermione.common.LiveScanTest.find;
import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/** A cine recorded on the scan screen, listed on the patient screen and replayed. */
@RunWith(RobolectricTestRunner.class)
public class CineTest {
	static final String PROBE_IP = "127.0.11.1";

	Application app;
	StandInProbe probe;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		GlobalVars.appContext = app;
		LiveScanTest.registeredInstall(app, PROBE_IP);
		GlobalVars.isRecording = false;
		GlobalVars.studyInfo = null;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 1 << 20, 1 << 20);
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT, StandInProbe.testPicture(256, 512), 256, 512);
		probe.start();
	}

	@After
	public void tearDown() {
		GlobalVars.isRecording = GlobalVars.isPWMEnable = GlobalVars.isPWmode = false;
		LiveScanTest.endSession();
		probe.stop();
	}

	@Test
	public void recordedCineIsListedAndReplaysItsOwnFrames() throws Exception {
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, login(R.id.btn_start)).setup();
		TestActivity scan = c.get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive() && probe.framesSent() > 3, 20000));
		// recorded at one gain, then at another; the live stream goes on at a third
		byte[] a = probe.frame();
		String miti = ((TextView) scan.findViewById(R.id.d_txt_miti)).getText().toString();
		assertTrue(miti, miti.startsWith("MI "));
		scan.findViewById(R.id.btn_record).performClick();
		assertTrue("recording", waitFor(() -> GlobalVars.isRecording, 10000));
		int sent = probe.framesSent();
		waitFor(() -> probe.framesSent() > sent + 6, 10000);
		gain(scan, R.id.gain_left, 20);
		byte[] b = probe.frame();
		assertFalse(Arrays.equals(a, b));
		int sent2 = probe.framesSent();
		waitFor(() -> probe.framesSent() > sent2 + 6, 10000);
		scan.findViewById(R.id.btn_record).performClick();
		waitFor(() -> false, 300);
		assertFalse(GlobalVars.isRecording);
		gain(scan, R.id.gain_right, 40);
		c.pause().stop(); // left for the patient screen, as Android leaves it

		List<SnapshotInfoV6> cines = GlobalVars.jni.getSnapshots(0, null);
		assertEquals(1, cines.size());
		SnapshotInfoV6 cine = cines.get(0);
		assertTrue(new File(cine.RawPath).length() > 12 * a.length);
		assertNotNull(BitmapFactory.decodeFile(cine.JpgPath));

		RecordPlayerActivity player = openFromPatientScreen(cine);
		TestScanView view = find(player.getWindow().getDecorView(), TestScanView.class);
		SeekBar seek = player.findViewById(R.id.seek_rewind);
		TextView label = player.findViewById(R.id.txt_seek);
		int n = seek.getMax() + 1;
		assertTrue(n + " frames", n >= 12);
		assertEquals("1/" + n, label.getText().toString());
		shows(view, a);
		assertEquals(miti, ((TextView) player.findViewById(R.id.d_txt_miti)).getText().toString());

		// step through all: the frames at the first gain, then those at the second
		int switched = -1;
		for (int i = 1; i < n; i++) {
			player.findViewById(R.id.seek_right).performClick();
			waitFor(() -> false, 40);
			assertEquals((i + 1) + "/" + n, label.getText().toString());
			byte[] shown = view.refreshData.bdata;
			assertTrue(Arrays.equals(shown, a) || Arrays.equals(shown, b));
			if (switched < 0 && Arrays.equals(shown, b))
				switched = i;
			assertEquals(switched >= 0, Arrays.equals(shown, b));
		}
		assertTrue(switched > 0);
		shows(view, b);
		player.findViewById(R.id.seek_left).performClick();
		assertEquals((n - 1) + "/" + n, label.getText().toString());

		// seek: the frame where the bar is let go
		seek.setProgress(switched - 1);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitFor(() -> false, 100);
		assertEquals(switched + "/" + n, label.getText().toString());
		shows(view, a);

		// play, then pause: the frame on screen is the one the label names
		int from = switched;
		player.findViewById(R.id.btn_live).performClick();
		assertTrue(waitFor(() -> seek.getProgress() > from + 1, 10000));
		player.findViewById(R.id.btn_live).performClick();
		waitFor(() -> false, 300);
		int pos = seek.getProgress();
		assertEquals((pos + 1) + "/" + n, label.getText().toString());
		assertArrayEquals(player.pth.getData(pos).bdata, view.refreshData.bdata);

		// a distance measured on the paused frame: 100 px at the recorded depth
		LineView lines = find(player.getWindow().getDecorView(), LineView.class);
		player.findViewById(R.id.btn_line_add).performClick();
		tap(lines, 100, 150);
		tap(lines, 100, 250);
		assertEquals(1, lines.getObjects().size());
		assertEquals(100.0, lines.getObjects().get(0).retval, 0.01);
		assertEquals(player.pth.getData(pos).depth, (int) GlobalVars.depth);

		// a snapshot of the frame, saved, listed and opened with that frame
		player.findViewById(R.id.btn_snapshot).performClick();
		assertTrue("snapshot", waitFor(() -> GlobalVars.jni.getSnapshots(0, null).size() == 2, 5000));
		SnapshotInfoV6 snap = GlobalVars.jni.getSnapshots(0, null).get(1);
		assertEquals(2, snap.SnapType);
		assertTrue(new File(snap.RawPath).length() > a.length);
		assertNotNull(BitmapFactory.decodeFile(snap.JpgPath));
		byte[] snapped = view.refreshData.bdata;
		Intent si = fromPatientScreen(snap, SnapshotActivity.class);
		SnapshotActivity sa = Robolectric.buildActivity(SnapshotActivity.class, si).setup().get();
		TestScanView sv = find(sa.getWindow().getDecorView(), TestScanView.class);
		waitFor(() -> sv.refreshData != null && Arrays.equals(snapped, sv.refreshData.bdata), 15000);
		assertTrue("snapshot shown: " + (sv.refreshData == null ? null : Arrays.equals(a, sv.refreshData.bdata) + " " + Arrays.equals(b, sv.refreshData.bdata) + " " + Arrays.equals(a, snapped)),
				Arrays.equals(snapped, sv.refreshData.bdata));

		// logged in again, its database opened again: the cine still opens on its first frame
		LiveScanTest.registeredInstall(app, PROBE_IP);
		RecordPlayerActivity again = openFromPatientScreen(cine);
		shows(find(again.getWindow().getDecorView(), TestScanView.class), a);
	}

	static void tap(android.view.View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	@Config(shadows = CineTest.SoundTrack.class)
	public void pwCineReplaysItsSpectrumAndSound() throws Exception {
		GlobalVars.isPWMEnable = true; // the developer mode of the settings screen
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, login(R.id.btn_start)).setup();
		TestActivity scan = c.get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive() && probe.framesSent() > 3, 20000));
		scan.findViewById(R.id.btn_pw).performClick();
		assertTrue("PW", waitFor(() -> GlobalVars.isPWmode, 5000));
		// the gate on the probe's dark circle, where the stand-in streams flow: recorded for a while
		DopplerTest.touch((android.view.View) field(scan, "pwUIView"), 80 / 127f * GlobalVars.glWidth,
				10f / GlobalVars.depth * 1024 / 1023f * GlobalVars.glHeight);
		waitFor(() -> false, 1500);
		scan.findViewById(R.id.btn_record).performClick();
		assertTrue("recording", waitFor(() -> GlobalVars.isRecording, 10000));
		waitFor(() -> false, 1500);
		scan.findViewById(R.id.btn_record).performClick();
		waitFor(() -> false, 300);
		c.pause().stop(); // left for the patient screen, as Android leaves it
		SoundTrack.written.clear();

		SnapshotInfoV6 cine = GlobalVars.jni.getSnapshots(0, null).get(0);
		RecordPlayerActivity player = openFromPatientScreen(cine);
		assertTrue("opens in PW", waitFor(() -> GlobalVars.isPWmode, 5000));
		// the strip: a column a recorded PW frame, with the spectrum's echoes
		Bitmap bm = player.pwDrawView.rewindBitmap;
		int cols = 0;
		for (int i = 0; i < bm.getWidth() - 1; i++)
			for (int j = 0; j < bm.getHeight(); j++)
				if ((bm.getPixel(i, j) & 0xff) > 0) {
					cols++;
					break;
				}
		assertTrue("columns " + cols, cols >= 10);
		// played: the recorded sound goes to the AudioTrack
		player.findViewById(R.id.btn_live).performClick();
		assertTrue("sound", waitFor(() -> SoundTrack.written.size() >= 160, 10000));
		assertTrue(new java.util.ArrayList<>(SoundTrack.written).stream().anyMatch(v -> v != 0));
		// each frame played sets the controls to its recorded settings, the live defaults: wall
		// filter 2 and sample volume 1, at positions 1 and 0 of their bars
		assertEquals(2, GlobalVars.pwParam.wall_filter);
		assertEquals(1, ((SeekBar) player.findViewById(R.id.seek_wallfilter)).getProgress());
		assertEquals(0, ((SeekBar) player.findViewById(R.id.seek_pwsample)).getProgress());
	}

	/** AudioTrack as Robolectric shadows it, keeping the float samples written to it. */
	@Implements(AudioTrack.class)
	public static class SoundTrack extends ShadowAudioTrack {
		static final List<Float> written = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

		@Implementation
		protected int native_write_float(float[] data, int off, int size, int format, boolean blocking) {
			for (int i = off; i < off + size; i++)
				written.add(data[i]);
			return size;
		}
	}

	void gain(TestActivity scan, int button, int steps) {
		for (int i = 0; i < steps; i++)
			scan.findViewById(button).performClick();
		int sent = probe.framesSent();
		assertTrue(waitFor(() -> probe.framesSent() > sent + 3, 10000));
	}

	/** The frame on screen is that one, drawn through the gray map. */
	static void shows(TestScanView view, byte[] frame) throws Exception {
		assertArrayEquals(frame, view.refreshData.bdata);
		Bitmap bmp = (Bitmap) field(view, "frameBitmap");
		int[] map = (int[]) field(view, "grayMap");
		int lines = view.refreshData.Scanlines, samples = view.refreshData.Samples;
		for (int i = 0; i < lines; i += 7)
			for (int j = 0; j < samples; j += 13)
				assertEquals(map[frame[i * samples + j] & 0xff], bmp.getPixel(GlobalVars.isReverse ? lines - 1 - i : i, j));
	}

	/** Patient screen: the cine's row (thumbnail, play time), and the player it opens. */
	RecordPlayerActivity openFromPatientScreen(SnapshotInfoV6 cine) {
		Intent i = fromPatientScreen(cine, RecordPlayerActivity.class);
		ActivityController<RecordPlayerActivity> c = Robolectric.buildActivity(RecordPlayerActivity.class, i).create();
		RecordPlayerActivity player = c.get();
		// the PW strip drawn as soon as it shows, as a device draws the screen when its main thread
		// is idle (its onDraw makes the bitmap that the recorded strip is put in 500 ms later)
		android.os.Looper.getMainLooper().getQueue().addIdleHandler(() -> {
			if (player.pwDrawView != null && player.ly_pwdraw.getVisibility() == android.view.View.VISIBLE
					&& player.pwDrawView.displayBitmap == null)
				player.pwDrawView.draw(new android.graphics.Canvas(Bitmap.createBitmap(310, 470, Bitmap.Config.ARGB_8888)));
			return !player.isDestroyed();
		});
		c.start().postCreate(null).resume().visible();
		assertTrue("opened", waitFor(() -> player.pth != null && player.pth.extractor != null
				&& ((SeekBar) player.findViewById(R.id.seek_rewind)).getMax() > 0, 10000));
		waitFor(() -> false, 1000);
		return player;
	}

	/** The screen that tapping that snapshot's row on the patient screen opens. */
	Intent fromPatientScreen(SnapshotInfoV6 snap, Class<?> screen) {
		PatientInfoActivity p = Robolectric.buildActivity(PatientInfoActivity.class, login(R.id.btn_patient)).setup().get();
		((ListView) p.findViewById(R.id.list_patients)).performItemClick(null, 0, 0);
		waitFor(() -> false, 200);
		ListView studies = p.findViewById(R.id.list_study);
		GridView grid = studies.getAdapter().getView(0, null, studies).findViewById(R.id.grid_snapshots);
		int n = 0;
		while (!((SnapshotInfoV6) grid.getAdapter().getItem(n)).SnapshotID.equals(snap.SnapshotID))
			n++;
		android.view.View row = grid.getAdapter().getView(n, null, grid);
		assertTrue(((ImageView) row.findViewById(R.id.img_thumb)).getDrawable() instanceof BitmapDrawable);
		if (snap.SnapType == 0) {
			long ms = Long.parseLong(snap.Playtime);
			assertEquals(String.format("%02d:%02d", (ms + 500) / 1000 / 60, (ms + 500) / 1000 % 60),
					((TextView) row.findViewById(R.id.txt_snaptime)).getText().toString());
		}
		grid.performItemClick(row, n, n);
		return started(screen);
	}

	Intent login(int button) {
		LoginActivity login = LiveScanTest.loggedIn();
		if (button == R.id.btn_start)
			return LiveScanTest.pressStart(login);
		login.findViewById(button).performClick();
		return started(PatientInfoActivity.class);
	}

	Intent started(Class<?> c) {
		Intent[] i = new Intent[1];
		assertTrue(c.getSimpleName(), waitFor(() -> {
			Intent n = shadowOf(app).getNextStartedActivity();
			if (n != null && n.getComponent() != null && n.getComponent().getClassName().equals(c.getName()))
				i[0] = n;
			return i[0] != null;
		}, 20000));
		return i[0];
	}
}
