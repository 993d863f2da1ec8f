package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.field;
import static com.obbebex.android.hermione.common.LiveScanTest.find;
import static com.obbebex.android.hermione.common.LiveScanTest.last;
import static com.obbebex.android.hermione.common.LiveScanTest.registeredInstall;
import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Colour Doppler, PW Doppler with sound and M-mode against the stand-in probe. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DopplerTest.SoundOut.class)
public class DopplerTest {
	static final String PROBE_IP = "127.0.13.1";

	StandInProbe probe;
	TestActivity scan;
	TestScanView view;

	/** The AudioTrack as Robolectric has it, counting the float samples written (its own shadow does not). */
	@Implements(AudioTrack.class)
	public static class SoundOut extends ShadowAudioTrack {
		static volatile int samples;

		@Implementation
		protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
			samples += size;
			return size;
		}
	}

	@Before
	public void setUp() throws Exception {
		registeredInstall(RuntimeEnvironment.getApplication(), PROBE_IP);
		SoundOut.samples = 0;
		GlobalVars.isPWMEnable = true; // developer mode, as FullSettingActivity's btn_devmode sets it
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT, StandInProbe.testPicture(256, 512), 256, 512);
		probe.start();
		scan = Robolectric.buildActivity(TestActivity.class, LiveScanTest.login()).setup().get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 15000));
		view = find(scan.getWindow().getDecorView(), TestScanView.class);
	}

	@After
	public void tearDown() {
		GlobalVars.isPWMEnable = GlobalVars.isPWmode = GlobalVars.isMmode = false;
		LiveScanTest.endSession();
		probe.stop();
	}

	@Test
	public void colourDopplerFollowsTheBoxAndSettingsAndStops() throws Exception {
		click(R.id.btn_doppler);
		assertTrue("on, then its parameters", waitFor(() -> sent(512) != null && sent(512).content[0] == 1 && sent(514) != null
				&& probe.receivedCommands().lastIndexOf(sent(514)) > probe.receivedCommands().lastIndexOf(sent(512)), 6000));
		assertTrue("colour frames", waitFor(() -> view.colourData != null, 6000));

		// the user drags the box to scan line 20, 8 cm deep, over the probe's dark circle (lines 32-96, 7.5-12.5 cm)
		touch(find(scan.getWindow().getDecorView(), LineView.class), 20 / 127f * GlobalVars.glWidth - GlobalVars.mesuremove_x,
				8 * GlobalVars.samples / GlobalVars.depth / 1023f * GlobalVars.glHeight - GlobalVars.mesuremove_y);
		assertTrue("moved box sent", waitFor(() -> sentAny(514, c -> c[0] == 20 && Math.abs(c[2] - 80) <= 1), 3000));
		// pressed once the box is back from the probe where the user left it: the reply to the app's
		// read (513), which its control thread puts into the box the button resizes, as its log says
		assertTrue("moved box read back", waitFor(() -> {
			List<String> read = readBack();
			return read.contains("sl:20") && read.size() >= read.indexOf("sl:20") + 4; // sl, el, sd, ed
		}, 3000));
		click(R.id.btn_roinorm); // resized
		assertTrue("resized box sent", waitFor(() -> sentAny(514, c -> c[1] - c[0] == 47 && c[3] - c[2] == 20 && c[0] == 20), 3000));
		click(R.id.btn_fast);
		click(R.id.btn_stright);
		int gain = sent(524).content[0], threshold = sent(514).content[14];
		click(R.id.cgain_right);
		click(R.id.cth_right);
		assertTrue("PRF, steer, gain, threshold sent", waitFor(() -> sentAny(514, c -> c[6] == (byte) 200 && c[26] == 2 && c[14] != threshold)
				&& sent(524).content[0] != gain, 3000));

		// coloured pixels inside the box only; the flow left of the circle's middle (away) is blue,
		// and invert turns it red
		assertTrue("blue flow drawn in the box", waitFor(() -> { int[] n = colours(); return n[0] > 50 && n[1] == 0 && n[3] > n[2]; }, 6000));
		click(R.id.swch_invert);
		assertTrue("inverted", waitFor(() -> { int[] n = colours(); return n[0] > 50 && n[1] == 0 && n[2] > n[3]; }, 6000));

		click(R.id.btn_doppler);
		assertTrue("off sent", waitFor(() -> sent(512).content[0] == 0, 3000));
		assertBMode();
	}

	@Test
	public void freezeAfterTheLinkDropsInColourDopplerDoesNotHang() throws Exception {
		click(R.id.btn_doppler);
		assertTrue("colour frames", waitFor(() -> view.colourData != null, 6000));
		probe.stop(); // no colour frame comes any more
		waitFor(() -> false, 300);
		GlobalVars.isFreezeReady = false;
		Thread release = new Thread(() -> { // frees a UI thread that would wait for ever
			try { Thread.sleep(6000); GlobalVars.isFreezeReady = true; } catch (InterruptedException e) { }
		});
		release.start();
		long t = System.currentTimeMillis();
		scan.findViewById(R.id.btn_live).performClick();
		release.interrupt();
		assertTrue("froze in " + (System.currentTimeMillis() - t) + " ms", System.currentTimeMillis() - t < 3000);
		assertFalse(GlobalVars.isLive);
	}

	@Test
	public void pwDopplerDrawsTheSpectrumAndPlaysItsSound() throws Exception {
		click(R.id.btn_pw);
		assertTrue("PW on", waitFor(() -> sent(16385) != null && sent(16385).content[0] == 1, 3000));
		// the user places the gate on scan line 80, 10 cm deep, in the probe's dark circle
		touch((View) field(scan, "pwUIView"), 80 / 127f * GlobalVars.glWidth, 10f / GlobalVars.depth * 1024 / 1023f * GlobalVars.glHeight);
		assertTrue("gate sent", waitFor(() -> sent(16385).content[0] == 1 && sent(16385).content[1] == 80
				&& Math.abs(sent(16385).content[2] - 100) <= 2, 3000));
		assertTrue("spectrum strip", waitFor(() -> strip("pwDrawView"), 8000));
		assertTrue("sound written", waitFor(() -> SoundOut.samples > 0, 3000));
		seek(R.id.seek_pwprf, 7);
		seek(R.id.seek_pwdr, 80);
		seek(R.id.seek_pwbase, 100);
		assertTrue("PRF, gain, baseline sent", waitFor(() -> sent(16385).content[4] == GlobalVars.pwParam.prf
				&& sent(16385).content[5] == 80 && sent(16385).content[9] == 100, 3000));
		click(R.id.btn_pw);
		assertTrue("off sent", waitFor(() -> sent(16385).content[0] == 0, 3000));
		assertBMode();
	}

	@Test
	public void mModeDrawsTheStripOfItsLine() throws Exception {
		click(R.id.btn_mmode);
		assertTrue("M on at its line", waitFor(() -> sent(20481) != null && sent(20481).content[0] == 1 && sent(20481).content[1] == 63, 3000));
		touch((View) field(scan, "pwUIView"), 80 / 127f * GlobalVars.glWidth, GlobalVars.glHeight / 2); // the user moves the line
		assertTrue("line placed", waitFor(() -> sent(20481).content[0] == 1 && sent(20481).content[1] == 80, 3000));
		assertTrue("M strip", waitFor(() -> strip("mmodeDrawView"), 8000));
		click(R.id.btn_mmode);
		assertTrue("off sent", waitFor(() -> sent(20481).content[0] == 0, 3000));
		assertBMode();
	}

	/** Back to B-mode: the strip hidden, new frames drawn on the scan view without colour. */
	void assertBMode() throws Exception {
		assertEquals(View.GONE, scan.findViewById(R.id.ly_pwdraw).getVisibility());
		waitFor(() -> false, 500);
		FrameData shown = view.refreshData;
		assertTrue("B-mode frames", waitFor(() -> view.refreshData != shown, 3000));
		int[] n = colours();
		assertEquals(0, n[0] + n[1]);
	}

	/** The PW or M strip, drawn as the screen draws it, has a column with echoes (noise stays under 16). */
	boolean strip(String name) {
		View v;
		try {
			v = (View) field(scan, name);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		v.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		try {
			Bitmap b = (Bitmap) field(v, "displayBitmap");
			for (int x = 0; x < b.getWidth(); x++)
				for (int i = 0; i < b.getHeight(); i++)
					if ((b.getPixel(x, i) & 0xff) > 100)
						return true;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return false;
	}

	/** A touch that moves to (x, y) and is lifted there. */
	static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, y, 0));
	}

	/** A user's drag of the seek bar to n, released. */
	void seek(int id, int n) {
		SeekBar bar = scan.findViewById(id);
		bar.setProgress(n);
		ReflectionHelpers.callInstanceMethod(AbsSeekBar.class, bar, "onStopTrackingTouch");
		waitFor(() -> false, 200);
	}

	/** The box values the app logged from the probe's replies to its reads (513), oldest first. */
	static List<String> readBack() {
		List<String> read = new java.util.ArrayList<>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("PacketRecv"))
			if (l.msg.startsWith("FPGA_READ_DOPPLER_PARAM  "))
				read.add(l.msg.substring(25));
		return read;
	}

	StandInProbe.Command sent(int code) {
		return last(probe.receivedCommands(), 3, code);
	}

	/** Whether one of the commands of that code the probe received holds that: the app sends each on its own thread. */
	boolean sentAny(int code, java.util.function.Predicate<byte[]> holds) {
		for (StandInProbe.Command c : probe.receivedCommands())
			if (c.type == 3 && c.code == code && holds.test(c.content))
				return true;
		return false;
	}

	void click(int id) {
		scan.findViewById(id).performClick();
		waitFor(() -> false, 300);
	}

	/** Coloured pixels of the frame drawn: {inside the colour frame's ROI, outside it, red inside, blue inside}. */
	int[] colours() {
		try {
			synchronized (field(view, "lock")) { // frames are drawn on the data socket's thread
				Bitmap bmp = (Bitmap) field(view, "frameBitmap");
				FrameData c = view.colourData;
				int[] n = new int[4];
				for (int x = 0; x < bmp.getWidth(); x++)
					for (int y = 0; y < bmp.getHeight(); y++) {
						int p = bmp.getPixel(x, y), r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
						if (r == g && g == b)
							continue;
						boolean in = c != null && x >= c.ROI_Start_X_Pixel && x <= c.ROI_End_X_Pixel
								&& y >= c.ROI_Start_Y_Pixel && y <= c.ROI_End_Y_Pixel;
						n[in ? 0 : 1]++;
						if (in)
							n[r > b ? 2 : 3]++;
					}
				return n;
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
