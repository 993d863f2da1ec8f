package com.obbebex.android.hermione.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;

import com.obbebex.hermionedroid_ce.FirstActivity;
import com.obbebex.hermionedroid_ce.InitActivity;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.probe.StandInProbe;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The way in from the first screen on a phone of 360 x 740 dp, by touch: every control of each
 * screen and dialog met has a size, lies on the screen (scrolled to, where it scrolls) and takes a
 * finger put on it. The app turns its screens to landscape, all but the first-run registration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port-xxhdpi")
public class PhoneScreensTest {
	static final String PROBE_IP = "127.0.18.1";

	Application app;
	StandInProbe probe;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("DEVICE_SETTING", 0).edit().putString("ProbeIP", PROBE_IP).commit();
		GlobalVars.appSettings = null; // a new install, as the process starts it
		GlobalVars.patientInfo = null;
		LiveScanTest.loggedOut();
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT, StandInProbe.testPicture(256, 512), 256, 512);
		probe.start();
	}

	@After
	public void tearDown() {
		LiveScanTest.endSession();
		probe.stop();
	}

	@Test
	public void everyControlOnTheWayInIsOnTheScreenAndTakesATouch() {
		Robolectric.buildActivity(InitActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		Activity first = next(FirstActivity.class);
		((EditText) first.findViewById(R.id.d_edt_serial)).setText("SN-0001");
		((EditText) first.findViewById(R.id.d_edt_email)).setText("doctor@example.com");
		((EditText) first.findViewById(R.id.d_edt_newpw)).setText("pass1234");
		((EditText) first.findViewById(R.id.d_edt_newpwcf)).setText("pass1234");
		tap(first, R.id.d_btn_submit);

		Activity login = next(LoginActivity.class);
		tap(login, R.id.txt_findpasswd);
		check(login); // with the forgot-password dialog
		GlobalVars.mDlg.dismiss();
		((EditText) login.findViewById(R.id.edt_pw)).setText("pass1234");
		tap(login, R.id.btn_login);
		check(login);
		tap(login, R.id.btn_patient);
		next(PatientInfoActivity.class).finish();
		tap(login, R.id.btn_worklist);
		next(WorkListActivity.class).finish();
		tap(login, R.id.btn_setting);
		Activity settings = next(FullSettingActivity.class);
		for (int page : new int[] {R.id.btn_showPreset, R.id.btn_showRec, R.id.btn_showBackup, R.id.btn_showImport,
				R.id.btn_server, R.id.btn_actlog}) {
			tap(settings, page);
			check(settings);
		}
		settings.finish();

		tap(login, R.id.btn_start); // opens the scan once the probe is connected
		Activity scan = next(TestActivity.class);
		assertTrue("live", LiveScanTest.waitFor(() -> GlobalVars.isLive && probe.isLive(), 15000));
		assertTrue("the scan's 'Please wait' closes", LiveScanTest.waitFor(() -> top(scan) == scan.getWindow().getDecorView(), 15000));
		check(scan); // a phone starts it full screen
		tap(scan, R.id.btn_fullscr);
		tap(scan, R.id.btn_show_tgc);
		tap(scan, R.id.btn_live);
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		tap(scan, R.id.d_btn_ok); // leaves the scan
		assertTrue(LiveScanTest.waitFor(scan::isFinishing, 3000));
	}

	/** The screen the app starts next, built as the system builds it, in the orientation it asks for. */
	Activity next(Class<?> type) {
		Intent i = LiveScanTest.nextStarted();
		assertEquals(type.getName(), i.getComponent().getClassName());
		boolean landscape = type != FirstActivity.class;
		RuntimeEnvironment.setQualifiers(landscape ? "w740dp-h360dp-land-xxhdpi" : "w360dp-h740dp-port-xxhdpi");
		Activity a = Robolectric.buildActivity(type.asSubclass(Activity.class), i).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // what it does once shown
		if (landscape)
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
		check(a);
		return a;
	}

	/** A finger on the control: the screen and its dialogs are checked first, then the control is tapped. */
	void tap(Activity a, int id) {
		check(a);
		View root = top(a), v = root.findViewById(id);
		assertTrue(name(id) + " shown on " + a.getClass().getSimpleName(), v != null && v.isShown());
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		assertTrue(name(id) + " takes the touch", press(root, v, true));
		idle();
	}

	/** Each control shown on the screen and its dialogs. */
	void check(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the next frame is laid out
		String screen = a.getClass().getSimpleName();
		check(a.getWindow().getDecorView(), a.getWindow().getDecorView(), screen);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && on(d, a))
				check(d.getWindow().getDecorView(), d.getWindow().getDecorView(), "a dialog on " + screen);
	}

	static void check(View root, View v, String screen) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		boolean control = v.isEnabled() && (v.isClickable() || v instanceof SeekBar) && v.getId() >>> 24 == 0x7f;
		if (control) {
			String where = name(v.getId()) + " of " + screen;
			assertTrue(where + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
			v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled to
			Rect on = new Rect();
			assertTrue(where + " is off the screen", v.getGlobalVisibleRect(on) && on.width() == v.getWidth()
					&& on.height() == v.getHeight() && new Rect(0, 0, root.getWidth(), root.getHeight()).contains(on));
			if (!(v instanceof SeekBar || v instanceof AdapterView)) // a list's rows take its touches
				assertTrue(where + " does not take a touch", press(root, v, false));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				check(root, ((ViewGroup) v).getChildAt(i), screen);
	}

	/** A finger put down on the middle of the view, then lifted or slid off: whether it reached the view. */
	static boolean press(View root, View v, boolean lift) {
		Object info = ReflectionHelpers.getField(v, "mListenerInfo");
		View.OnTouchListener own = info == null ? null : ReflectionHelpers.getField(info, "mOnTouchListener");
		boolean[] reached = new boolean[1];
		v.setOnTouchListener((view, e) -> { // sees what comes to the view, and hands it on
			reached[0] |= e.getActionMasked() == MotionEvent.ACTION_DOWN;
			return own != null && own.onTouch(view, e);
		});
		int[] at = new int[2], r = new int[2];
		v.getLocationOnScreen(at);
		root.getLocationOnScreen(r);
		float x = at[0] - r[0] + v.getWidth() / 2f, y = at[1] - r[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, lift ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x, y, 0));
		v.setOnTouchListener(own);
		return reached[0];
	}

	/** The top window: the last dialog shown over the screen, or the screen. */
	static View top(Activity a) {
		View top = a.getWindow().getDecorView();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && on(d, a))
				top = d.getWindow().getDecorView();
		return top;
	}

	/** Whether the dialog was opened on that screen. */
	static boolean on(Dialog d, Activity a) {
		Context c = d.getContext();
		while (c != a && c instanceof ContextWrapper)
			c = ((ContextWrapper) c).getBaseContext();
		return c == a;
	}

	static String name(int id) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
