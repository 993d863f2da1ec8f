package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.field;
import static com.obbebex.android.hermione.common.LiveScanTest.last;
import static com.obbebex.android.hermione.common.LiveScanTest.registeredInstall;
import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Velocity, time and heart rate on the frozen PW strip; length, time and heart rate on the M strip. */
@RunWith(RobolectricTestRunner.class)
public class PwMeasurementTest {
	static final String PROBE_IP = "127.0.14.21";
	/**
	 * Taps are given as fractions of W and H, and texts draws on a W x H bitmap, so the expected
	 * values below use those same fractions of the strip.
	 */
	static final int W = 800, H = 400; // the strip's size on screen

	StandInProbe probe;
	TestActivity scan;

	@Before
	public void setUp() throws Exception {
		registeredInstall(RuntimeEnvironment.getApplication(), PROBE_IP);
		GlobalVars.isPWMEnable = true; // developer mode
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT, StandInProbe.testPicture(256, 512), 256, 512);
		probe.start();
		scan = Robolectric.buildActivity(TestActivity.class, LiveScanTest.login()).setup().get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 15000));
	}

	@After
	public void tearDown() {
		// These mode flags are static, so they are cleared here or the next test would begin in PW
		// or M mode.
		GlobalVars.isPWMEnable = GlobalVars.isPWmode = GlobalVars.isMmode = false;
		LiveScanTest.endSession();
		probe.stop();
	}

	@Test
	public void pwVelocityTimeAndHeartRate() throws Exception {
		View strip = startAndFreeze(R.id.btn_pw, 16385, "pwDrawView");
		click(R.id.btn_pwvelocity);
		tap(strip, 0.5f * W, 0.25f * H);
		click(R.id.btn_pwtime);
		tap(strip, 0.1f * W, 0.6f * H);
		tap(strip, 0.35f * W, 0.6f * H);
		click(R.id.btn_pwheartrate);
		tap(strip, 0.2f * W, 0.7f * H);
		tap(strip, 0.7f * W, 0.7f * H);
		List<String> shown = texts(strip);
		// the velocity scale: prf x 154000 / (4 x 3.5 MHz x cos angle) x 2 over the height, zero at the baseline
		PWDopplerParam p = GlobalVars.pwParam;
		float vel = (p.prf * 154000) / (4f * 3500 * (float) Math.cos(p.correction_angle)) * 2f;
		// The tap's height fraction, less the baseline's fraction from the top, is the share of
		// vel. For example, a baseline of 255 gives 1 - 255/255 = 0, so a tap at 0.25 H reads 0.25
		// x vel, negated when invert is 0.
		float v = (0.25f - (1f - (p.baseline & 0xff) / 255f)) * vel * (p.invert == 0 ? -1 : 1);
		assertTrue(shown.toString(), shown.contains(String.format("%.1f cm/s", v)));
		// the strip's width is sweep_speed seconds
		assertTrue(shown.toString(), shown.contains(String.format("%.2f s", 0.25f * p.sweep_speed)));
		// The heart-rate taps are 0.5 W apart, so one beat lasts half of sweep_speed. A
		// sweep_speed of 2 s gives 60 / 1 = 60 bpm.
		assertTrue(shown.toString(), shown.contains((int) (60f / (0.5f * p.sweep_speed)) + " bpm"));
	}

	@Test
	public void mLengthTimeAndHeartRate() throws Exception {
		View strip = startAndFreeze(R.id.btn_mmode, 20481, "mmodeDrawView");
		click(R.id.btn_mlength);
		tap(strip, 0.5f * W, 0.2f * H);
		tap(strip, 0.5f * W, 0.7f * H);
		click(R.id.btn_mtime);
		tap(strip, 0.1f * W, 0.4f * H);
		tap(strip, 0.3f * W, 0.4f * H);
		click(R.id.btn_mheartrate);
		tap(strip, 0.2f * W, 0.3f * H);
		tap(strip, 0.6f * W, 0.3f * H);
		List<String> shown = texts(strip);
		// the strip's height is the depth, its width msweep_speed seconds
		assertTrue(shown.toString(), shown.contains(String.format("%.2f cm", 0.5f * GlobalVars.depth)));
		assertTrue(shown.toString(), shown.contains(String.format("%.2f s", 0.2f * GlobalVars.pwParam.msweep_speed)));
		assertTrue(shown.toString(), shown.contains((int) (60f / (0.4f * GlobalVars.pwParam.msweep_speed)) + " bpm"));
	}

	/** Turns the mode on, lets its strip fill and freezes. */
	View startAndFreeze(int button, int code, String name) throws Exception {
		click(button);
		// The mode counts as on only when the probe's most recent matching command carries 1 as
		// its first content byte.
		assertTrue("on", waitFor(() -> last(probe.receivedCommands(), 3, code) != null
				&& last(probe.receivedCommands(), 3, code).content[0] == 1, 3000));
		View strip = (View) field(scan, name);
		texts(strip); // the screen draws the strip while live
		// The condition never holds, so this works as a fixed 1.5 s pause while frames fill the
		// strip.
		waitFor(() -> false, 1500);
		click(R.id.btn_live);
		// Freezing is checked on the probe side, by the probe no longer reporting live.
		assertTrue("frozen", waitFor(() -> !probe.isLive(), 6000));
		return strip;
	}

	/** The texts the strip draws. */
	static List<String> texts(View strip) {
		List<String> out = new ArrayList<>();
		// A Canvas subclass records each string passed to this drawText overload and then draws it
		// as usual. Labels can then be read back without looking at pixels.
		strip.draw(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return out;
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The events go straight to the strip, so x and y are in the strip's own coordinates; the
		// 50 ms pause afterwards lets the screen handle the point.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> false, 50);
	}

	void click(int id) {
		// performClick skips touch dispatch, and the 300 ms pause lets the screen act on the click
		// before the next step.
		scan.findViewById(id).performClick();
		waitFor(() -> false, 300);
	}
}
