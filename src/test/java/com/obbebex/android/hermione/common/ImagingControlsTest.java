/*
 * Drives the scan screen's imaging controls and checks what reaches the StandInProbe as type-FPGA
 * commands. The controls are the depth ruler and focus taps, gain, TGC, dynamic range, auto gain,
 * frequency, line density and presets, plus brightness, contrast, gamma and gray map, which only
 * change the drawing. Each test opens a live screen with startScan(), calls mark() to note how
 * many commands the probe holds, acts through seek() or touch(), and reads back with sent().
 * sent() decodes the last matching command since the mark into little-endian 16-bit values.
 * assertFrameFromProbe() compares the frame on screen with the one the probe computes now, and
 * pixels() reads the drawn bitmap under the view's lock.
 */
package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.field;
import static com.obbebex.android.hermione.common.LiveScanTest.find;
import static com.obbebex.android.hermione.common.LiveScanTest.last;
import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.obbebex.hermionedroid_ce.R;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.probe.StandInProbe;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The scan screen's imaging controls against the stand-in probe. */
@RunWith(RobolectricTestRunner.class)
public class ImagingControlsTest {
	static final String PROBE_IP = "127.0.12.1";
	/**
	 * Command type that sent() and gainSent() decode; the drawing-only test requires that none of
	 * this type arrive after its mark.
	 */
	static final int FPGA = 3;

	Application app;
	StandInProbe probe;
	/**
	 * Count of commands received at the last mark(); sent() ignores the ones before it.
	 */
	int mark;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LiveScanTest.registeredInstall(app, PROBE_IP);
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT,
				StandInProbe.testPicture(LiveScanTest.W, LiveScanTest.H), LiveScanTest.W, LiveScanTest.H);
		probe.start();
	}

	@After
	public void tearDown() {
		LiveScanTest.endSession();
		probe.stop();
		// the app's statics outlive a test here, unlike a process: the values these controls change go back
		GlobalVars.lines = 128;
		GlobalVars.isMultiFocusEnable = false;
		GlobalVars.bright = 0;
		GlobalVars.contrast = 1f;
		GlobalVars.gamma = 1f;
		GlobalVars.sigmoid = 0f;
		GlobalVars.graymapid = 0;
	}

	@Test
	public void rulerDragSetsDepthAndTapSetsFocusSingleOrMulti() throws Exception {
		TestActivity scan = startScan();
		View ruler = scan.findViewById(R.id.side_ruler);
		int depth = (int) GlobalVars.depth;
		mark();
		// a drag down by a few steps makes the image shallower
		touch(scan, ruler, 20, 100, 20, 100 + 3 * 90 / GlobalVars.scale);
		assertTrue("depth sent", waitFor(() -> sent(257) != null && sent(257)[0] < depth, 5000));
		int d = sent(257)[0];
		// Both the global depth and the ruler's own depth settle on the value sent.
		assertTrue(waitFor(() -> GlobalVars.depth == d && scan.mSideRuler.depth == d, 3000));
		assertFrameFromProbe(scan);

		// a tap on the band that ends at 5 cm sends that focus, in mm
		float band = GlobalVars.totlen / (2f * d);
		mark();
		// band is totlen / (2 d) pixels, half a centimetre when d is in cm. A tap at 9.5 bands
		// falls mid-way in the tenth band, which ends at 10 × 0.5 = 5 cm, so 50 mm is expected.
		touch(scan, ruler, 10, GlobalVars.pixel_start + 9.5f * band);
		assertTrue("focus sent", waitFor(() -> sent(294) != null && sent(294)[0] == 50 && sent(294)[1] == 0, 3000));

		scan.findViewById(R.id.btn_multifocus).performClick();
		// The multi-focus button changes the second value of code 294 to 60 and sets
		// isMultiFocusEnable.
		assertTrue("multi-focus sent", waitFor(() -> sent(294)[1] == 60, 3000));
		assertTrue(GlobalVars.isMultiFocusEnable);
	}

	@Test
	public void gainTgcAndDynamicRangeSendTheirValuesAndAutoGainItsSetting() throws Exception {
		TestActivity scan = startScan();
		TestScanView view = find(scan.getWindow().getDecorView(), TestScanView.class);
		assertFrameFromProbe(scan);
		// Mean byte of the frame before the gain change, used below to show the next frame is
		// brighter.
		int before = mean(view.refreshData.bdata);
		mark();
		seek(scan, R.id.seek_gain, 100);
		// Bar position 100 gives gain byte 255 (100 × 255 / 100); the preset test's 30 gives 76
		// the same way (76.5 truncated).
		assertTrue("gain sent", waitFor(() -> gainSent() == 255, 3000));
		assertFrameFromProbe(scan);
		assertTrue("brighter", mean(view.refreshData.bdata) > before);

		int[] tgc = { 10, 30, 70, 90 };
		for (int i = 0; i < 4; i++)
			seek(scan, new int[] { R.id.seek_1, R.id.seek_2, R.id.seek_3, R.id.seek_4 }[i], tgc[i]);
		// TGC values are position × 2047 / 100 truncated (10 → 204, 30 → 614, 70 → 1432, 90 →
		// 1842), at indices 1 to 4 of code 280.
		assertTrue("TGC sent", waitFor(() -> sent(280) != null
				&& Arrays.equals(Arrays.copyOfRange(sent(280), 1, 5), new int[] { 204, 614, 1432, 1842 }), 3000));
		seek(scan, R.id.seek_drange, 11);
		assertTrue("DR sent", waitFor(() -> sent(265) != null && sent(265)[0] == 96, 3000));
		assertFrameFromProbe(scan);

		mark();
		scan.findViewById(R.id.btn_autogain).performClick();
		// Auto gain sends gain byte 127 and, as the fifth value of code 263, 52 × 2047 / 100 =
		// 1064.
		assertTrue("auto gain sent", waitFor(() -> sent(263) != null && gainSent() == 127 && sent(263)[4] == 52 * 2047 / 100, 3000));
	}

	@Test
	public void frequencyAndLineDensityReachTheProbe() throws Exception {
		probe.setProbeType(1);
		TestActivity scan = startScan();
		// With probe type 1 set before start, the frequency row must be visible.
		assertEquals(View.VISIBLE, scan.findViewById(R.id.ly_freq).getVisibility());
		mark();
		seek(scan, R.id.seek_freq, 2);
		// Bar position 2 appears as 3 in the command's low byte and, once read back, in
		// GlobalVars.freqIdx.
		assertTrue("frequency sent", waitFor(() -> sent(292) != null && (sent(292)[0] & 0xff) == 3, 3000));
		assertTrue("read back", waitFor(() -> GlobalVars.freqIdx == 3, 3000));

		TestScanView view = find(scan.getWindow().getDecorView(), TestScanView.class);
		assertEquals(128, view.refreshData.Scanlines);
		scan.findViewById(R.id.btn_linedensity).performClick();
		// The line-density button takes 128 lines to 256, both in the global and in the frames
		// drawn.
		assertTrue("256 lines", waitFor(() -> GlobalVars.lines == 256 && view.refreshData.Scanlines == 256, 5000));
		assertFrameFromProbe(scan);
	}

	@Test
	public void presetsChosenOverwrittenAndAddedAreKeptAndSentAndResetOrDeletedInSettings() throws Exception {
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, LiveScanTest.login());
		TestActivity scan = c.setup().get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 15000));
		ListView list = scan.findViewById(R.id.list_preset);
		// choose the second preset: its values are sent
		mark();
		UserPreset chosen = pick(list, 1);
		// The chosen preset's depth is the first value of the code-263 command.
		assertTrue("chosen sent", waitFor(() -> sent(263) != null && sent(263)[0] == chosen.depth, 3000));
		// overwrite it with a lower gain, then add one of this setting
		seek(scan, R.id.seek_gain, 30);
		scan.findViewById(R.id.btn_save_preset).performClick();
		// d_btn_user2 overwrites the chosen preset, and gain 30 is stored as 76.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_user2).performClick();
		assertEquals(76, chosen.gain);
		scan.findViewById(R.id.btn_save_preset).performClick();
		// d_btn_user1 adds a new preset, named through the next dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_user1).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.d_edt_content)).setText("Mine");
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
		int added = GlobalVars.lastPreset;
		assertEquals("Mine", GlobalVars.getPresetObjByID(added).name);
		// The chosen preset is picked again by its item id, so it is the last one used when the
		// app leaves.
		for (int row = 0; row < list.getCount(); row++)
			if (list.getItemIdAtPosition(row) == chosen.Id)
				pick(list, row);
		assertEquals(chosen.Id, GlobalVars.lastPreset);

		// leave and start the app again
		scan.findViewById(R.id.btn_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
		assertTrue(waitFor(scan::isFinishing, 6000));
		c.pause().stop().destroy();
		// Statics are cleared so that the restarted screen must load presets, gain and readiness
		// again.
		GlobalVars.arrPreset = null;
		GlobalVars.gain = 128;
		GlobalVars.isReady = false;
		mark();
		scan = startScan();
		assertEquals(chosen.Id, GlobalVars.lastPreset);
		assertEquals(76, GlobalVars.getPresetObjByID(chosen.Id).gain);
		assertEquals("Mine", GlobalVars.getPresetObjByID(added).name);
		// At go-live the restored preset is sent: gain byte 76 and its depth.
		assertTrue("chosen sent at go-live", waitFor(() -> gainSent() == 76 && sent(263)[0] == chosen.depth, 3000));

		// the settings' preset page: reset the overwritten one, delete the added one
		shown.pause().stop(); // the scan screen left for it, as Android leaves it
		FullSettingActivity settings = Robolectric.buildActivity(FullSettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_showPreset).performClick();
		// OK on the chosen preset's edit dialog resets its gain away from 76.
		editButton(settings, chosen.Id).performClick();
		// The condition never holds, so waitFor spends the whole 50 ms.
		waitFor(() -> false, 50);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
		waitFor(() -> false, 100);
		assertTrue(GlobalVars.getPresetObjByID(chosen.Id).gain != 76);
		editButton(settings, added).performClick();
		waitFor(() -> false, 50);
		// For the added preset, OK deletes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
		waitFor(() -> false, 100);
		String kept = app.getSharedPreferences("DEVICE_SETTING", 0).getString("ArrPreset", "");
		assertFalse(kept.contains("Mine"));
		// The kept string holds the preset fields with backslash-escaped quotes, so the gain is
		// searched for in that form.
		assertTrue(kept.contains("\\\"gain\\\":" + GlobalVars.getPresetObjByID(chosen.Id).gain));
	}

	@Test
	public void brightnessContrastGammaAndGrayMapChangeTheDrawingOnly() throws Exception {
		TestActivity scan = startScan();
		TestScanView view = find(scan.getWindow().getDecorView(), TestScanView.class);
		scan.findViewById(R.id.btn_live).performClick();
		// Live is switched off and the probe confirmed frozen, so any change in the drawing comes
		// from the display settings alone.
		assertTrue("frozen", waitFor(() -> !probe.isLive(), 6000));
		waitFor(() -> false, 300);
		mark();
		int[] shown = pixels(view);
		seek(scan, R.id.seek_bright, 80);
		shown = changed(view, shown);
		seek(scan, R.id.seek_contrast, 90);
		shown = changed(view, shown);
		scan.findViewById(R.id.btn_gamma_2).performClick();
		shown = changed(view, shown);
		scan.findViewById(R.id.btn_gray_e).performClick();
		changed(view, shown);
		// No type-FPGA command may arrive after the mark, because these four controls only redraw.
		for (StandInProbe.Command cmd : probe.receivedCommands().subList(mark, probe.receivedCommands().size()))
			assertTrue("sent " + cmd, cmd.type != FPGA);
	}

	// ---- the user's hand and eye ----

	ActivityController<TestActivity> shown; // the scan screen of startScan

	TestActivity startScan() {
		// The controller is kept in shown so a test can pause and stop this screen; the method
		// waits up to 15 s for live on both sides and for the first frame.
		shown = Robolectric.buildActivity(TestActivity.class, LiveScanTest.login()).setup();
		TestActivity scan = shown.get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 15000));
		assertTrue("frames", waitFor(() -> find(scan.getWindow().getDecorView(), TestScanView.class).refreshData != null, 15000));
		return scan;
	}

	/** A drag of the bar's thumb to n, as RunApp's seek does it. */
	static void seek(Activity a, int id, int n) {
		SeekBar bar = a.findViewById(id);
		// Calls hidden SeekBar methods in the order of a drag: start tracking, set the progress
		// with fromUser true and no animation, then stop tracking, so listeners see a user change.
		ReflectionHelpers.callInstanceMethod(AbsSeekBar.class, bar, "onStartTrackingTouch");
		ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal", ClassParameter.from(int.class, n),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
		ReflectionHelpers.callInstanceMethod(AbsSeekBar.class, bar, "onStopTrackingTouch");
		waitFor(() -> false, 50);
	}

	/**
	 * A tap at (x, y), or a drag to (xy[0], xy[1]) in ten moves, then the screen's next frames
	 * drawn as the system draws them (Robolectric draws none): the ruler sends from its onDraw.
	 */
	static void touch(Activity a, View v, float x, float y, float... xy) {
		long t = SystemClock.uptimeMillis();
		// With a target, ten moves split the path evenly: for a drag from y 100 to 160, move i is
		// at 100 + 6 i.
		int moves = xy.length > 0 ? 10 : 0;
		float x2 = moves > 0 ? xy[0] : x, y2 = moves > 0 ? xy[1] : y;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x + (x2 - x) * i / moves, y + (y2 - y) * i / moves, 0));
		// Down and up share time t; only the moves advance, by 20 ms each.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
		View root = a.getWindow().getDecorView();
		// The whole window is drawn three times into an off-screen bitmap, 50 ms apart.
		Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 3; i++) {
			root.draw(c);
			waitFor(() -> false, 50);
		}
	}

	UserPreset pick(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		waitFor(() -> false, 100);
		// Returns the preset the app records as last used after the click.
		return GlobalVars.getPresetObjByID(GlobalVars.lastPreset);
	}

	static View editButton(Activity settings, int id) {
		for (int l : new int[] { R.id.list_convex, R.id.list_linear }) {
			ListView list = settings.findViewById(l);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				View b = row.findViewById(R.id.btn_preset_edit);
				// Tags are compared as Integer objects; rows with other tags are skipped, and no
				// match in either list fails.
				if (Integer.valueOf(id).equals(b.getTag()))
					return b;
			}
		}
		throw new AssertionError("no row for preset " + id);
	}

	/** From here on, sent() looks at what the probe receives. */
	void mark() {
		mark = probe.receivedCommands().size();
	}

	/** The i16 values of the last FPGA command with that code the probe received since mark(), or null. */
	int[] sent(int code) {
		List<StandInProbe.Command> cmds = probe.receivedCommands();
		StandInProbe.Command c = last(cmds.subList(mark, cmds.size()), FPGA, code);
		return c == null ? null : shorts(c.content);
	}

	/** The gain byte of the last gain command since mark(), or -1. */
	int gainSent() {
		int[] g = sent(284);
		// High byte of the first value: 0xFF00 reads as the short -256, -256 >> 8 is -1, and &
		// 0xff gives 255.
		return g == null ? -1 : (g[0] >> 8) & 0xff;
	}

	static int[] shorts(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// Two little-endian bytes make each value; an odd last byte is ignored.
		int[] s = new int[b.length / 2];
		for (int i = 0; i < s.length; i++)
			s[i] = buf.getShort();
		return s;
	}

	/** The frame on screen is the one the stand-in computes now. */
	void assertFrameFromProbe(TestActivity scan) {
		TestScanView view = find(scan.getWindow().getDecorView(), TestScanView.class);
		// Waits up to 5 s for the drawn frame bytes to equal the probe's current frame.
		assertTrue("frame from probe", waitFor(() -> view.refreshData != null && Arrays.equals(probe.frame(), view.refreshData.bdata), 5000));
	}

	static int mean(byte[] b) {
		long s = 0;
		// Bytes count as 0 to 255, and the integer division truncates; the frame must not be
		// empty.
		for (byte x : b)
			s += x & 0xff;
		return (int) (s / b.length);
	}

	static int[] pixels(TestScanView view) throws Exception {
		// Locks on the view's lock field so the bitmap is not read while the view writes it.
		synchronized (field(view, "lock")) {
			Bitmap bmp = (Bitmap) field(view, "frameBitmap");
			int[] p = new int[bmp.getWidth() * bmp.getHeight()];
			bmp.getPixels(p, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
			return p;
		}
	}

	static int[] changed(TestScanView view, int[] before) throws Exception {
		// Waits 100 ms first so the redraw can land, then requires a different picture and returns
		// it as the next baseline.
		waitFor(() -> false, 100);
		int[] now = pixels(view);
		assertFalse("drawing changed", Arrays.equals(before, now));
		return now;
	}
}
