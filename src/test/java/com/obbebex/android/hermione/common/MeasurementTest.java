package com.obbebex.android.hermione.common;

import static com.obbebex.android.hermione.common.LiveScanTest.field;
import static com.obbebex.android.hermione.common.LiveScanTest.registeredInstall;
import static com.obbebex.android.hermione.common.LiveScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Measurements on the frozen scan, placed with taps as a user places them. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
	static final String PROBE_IP = "127.0.14.1";

	Application app;
	StandInProbe probe;
	TestActivity scan;
	LineView lines;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		registeredInstall(app, PROBE_IP);
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT,
				StandInProbe.testPicture(256, 512), 256, 512);
		probe.start();
		scan = Robolectric.buildActivity(TestActivity.class, LiveScanTest.login()).setup().get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 15000));
		scan.findViewById(R.id.btn_live).performClick();
		assertTrue("frozen", waitFor(() -> !probe.isLive(), 6000));
		lines = scan.mLineView;
	}

	@After
	public void tearDown() {
		LiveScanTest.endSession();
		probe.stop();
	}

	@Test
	public void lineAngleEllipseAndTextThenDeleteAndClearAll() throws Exception {
		// a line from the top of the image half way down measures half the depth
		float x = (int) GlobalVars.pixel_start + 40, top = (int) GlobalVars.pixel_start, half = GlobalVars.totlen / 2;
		scan.findViewById(R.id.btn_line_add).performClick();
		tap(x, top);
		tap(x, top + half);
		redraw();
		assertEquals(GlobalVars.depth / 2f, lines.getObjects().get(0).retval, 0.01);

		// an angle: A and B level, the vertex C dragged straight below their midpoint
		scan.findViewById(R.id.btn_angle_add).performClick();
		tap(x, top + 100);
		tap(x + 200, top + 100);
		LineView.LineBtn angle = lines.mapLines.get(1);
		drag(angle.btnC, 0, 100);
		redraw();
		assertEquals(90, lines.getObjects().get(1).retval, 0.5);

		// an ellipse: its axis A-B, 160 px across
		scan.findViewById(R.id.btn_circle_add).performClick();
		tap(x, top + 300);
		tap(x + 160, top + 300);
		redraw();
		LineView.ArcBtn arc = lines.mapArcs.get(0);
		assertEquals(160 * GlobalVars.depth / GlobalVars.totlen, arc.retVal, 0.01);
		// delete removes the selected shape, the ellipse placed last
		scan.findViewById(R.id.btn_line_del).performClick();
		assertEquals(0, lines.mapArcs.size());
		assertEquals(2, lines.mapLines.size());

		// a text note stays where it was placed
		scan.findViewById(R.id.btn_text_add).performClick();
		tap(x + 50, top + 400);
		EditText note = lines.mapText.valueAt(0);
		note.setText("cyst");
		assertEquals((int) (x + 50 + (int) field(lines, "half") * 0.8f),
				((android.widget.FrameLayout.LayoutParams) note.getLayoutParams()).leftMargin);

		// clear-all removes the rest
		scan.findViewById(R.id.btn_all_clear).performClick();
		idle();
		assertEquals(0, lines.mapLines.size() + lines.mapArcs.size() + lines.mapText.size());
	}

	@Test
	public void fetalMeasurementsShowGestationalAgeAndWeight() {
		float x = (int) GlobalVars.pixel_start + 20, top = (int) GlobalVars.pixel_start; // the first tap is kept in whole pixels
		float mm = GlobalVars.totlen / (GlobalVars.depth * 10); // pixels per millimetre
		// BPD 50 mm: 21.36 weeks in the BPD table, shown as weeks and days
		scan.findViewById(R.id.btn_bpd).performClick();
		tap(x, top);
		tap(x, top + 50 * mm);
		// FL 35 mm
		scan.findViewById(R.id.btn_fl).performClick();
		tap(x + 40, top);
		tap(x + 40, top + 35 * mm);
		// AC: an ellipse whose circumference the table knows
		scan.findViewById(R.id.btn_ac).performClick();
		tap(x + 80, top + 60 * mm);
		tap(x + 80 + 60 * mm, top + 60 * mm);
		redraw();
		TextView bpd = scan.findViewById(R.id.d_txt_bpd), fl = scan.findViewById(R.id.d_txt_fl),
				ac = scan.findViewById(R.id.d_txt_ac), efw = scan.findViewById(R.id.d_txt_ewf);
		assertEquals("BPD: 5.00cm  21w", bpd.getText().toString());
		assertEquals("FL : 3.50cm  21w", fl.getText().toString());
		assertTrue(ac.getText().toString(), ac.getText().toString().matches("AC : \\d+\\.\\d\\dcm  \\d+w\\d*d?"));
		// EFW from AC and FL, with its age from the EFW table
		assertEquals(View.VISIBLE, scan.findViewById(R.id.d_ly_ewf).getVisibility());
		assertTrue(efw.getText().toString(), efw.getText().toString().matches("EWF: \\d+\\.\\d\\dg  \\d+w\\d*d?"));

		// a CRL past the table's end says so
		scan.findViewById(R.id.btn_crl).performClick();
		tap(x + 60, top);
		tap(x + 60, top + 90 * mm);
		redraw();
		assertEquals("CRL: 9.00cm \tGA:out of range.",
				((TextView) scan.findViewById(R.id.d_txt_crl)).getText().toString());

		// a second BPD and a second AC take the place of the first ones
		String firstAc = ac.getText().toString();
		scan.findViewById(R.id.btn_bpd).performClick();
		tap(x + 100, top);
		tap(x + 100, top + 40 * mm);
		scan.findViewById(R.id.btn_ac).performClick();
		tap(x + 80, top + 60 * mm);
		tap(x + 80 + 40 * mm, top + 60 * mm);
		redraw();
		assertTrue(bpd.getText().toString(), bpd.getText().toString().startsWith("BPD: 4.00cm"));
		assertTrue(ac.getText().toString(), !firstAc.equals(ac.getText().toString()));
		assertEquals(3, lines.mapLines.size());
		assertEquals(1, lines.mapArcs.size());
	}

	@Test
	public void volumeFromThreeLengths() {
		float x = (int) GlobalVars.pixel_start + 20, top = (int) GlobalVars.pixel_start; // the first tap is kept in whole pixels
		float mm = GlobalVars.totlen / (GlobalVars.depth * 10);
		int[] ids = { R.id.btn_width, R.id.btn_height, R.id.btn_length };
		int[] lengths = { 20, 30, 40 };
		for (int i = 0; i < 3; i++) {
			scan.findViewById(ids[i]).performClick();
			tap(x + 40 * i, top);
			tap(x + 40 * i, top + lengths[i] * mm);
		}
		redraw();
		// probe type 0: 0.52 x width x height x length, in cm
		assertEquals("Volume: 12.5mL", ((TextView) scan.findViewById(R.id.d_txt_volume)).getText().toString());
	}

	void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		lines.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lines.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Drags a handle by dx, dy: its events are in its own coordinates, centred on it. */
	void drag(View handle, float dx, float dy) throws Exception {
		float h = (int) field(lines, "half");
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, h, h, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, h + dx, h + dy, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, h + dx, h + dy, 0));
		idle();
	}

	/** The system draws the screen: the overlay computes its values and posts the results. */
	void redraw() {
		lines.draw(new Canvas(Bitmap.createBitmap(lines.getWidth(), lines.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	static void idle() {
		waitFor(() -> false, 100);
	}
}
