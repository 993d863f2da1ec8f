package com.obbebex.android.hermione.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbebex.hermionedroid_ce.R;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.jnimodule.ImageDecoder;
import com.obbebex.probe.StandInProbe;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The live scan against the stand-in probe on this developer's loopback address. */
@RunWith(RobolectricTestRunner.class)
public class LiveScanTest {
	static final String PROBE_IP = "127.0.0.5";
	static final int W = 256, H = 512;

	Application app;
	StandInProbe probe;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		registeredInstall(app, PROBE_IP);
		probe = new StandInProbe(PROBE_IP, StandInProbe.CONTROL_PORT, StandInProbe.DATA_PORT, StandInProbe.testPicture(W, H), W, H);
		probe.start();
	}

	/** A registered install, as FirstActivity leaves it, logged out, with the probe address setting. */
	static void registeredInstall(Application app, String probeIp) throws Exception {
		app.getSharedPreferences("DEVICE_SETTING", 0).edit().putString("ProbeIP", probeIp).commit();
		if (GlobalVars.jni == null)
			GlobalVars.jni = new ImageDecoder();
		GlobalVars.jni.DicomServerInit(null, app.getFilesDir().getAbsolutePath() + "/");
		GlobalVars.appSettings = GlobalVars.jni.getAppSetting();
		GlobalVars.appSettings.SerialNo = "SN-0001";
		GlobalVars.appSettings.Email = "doctor@example.com";
		GlobalVars.appSettings.Encryped = GlobalVars.byteArrayToHexNoSP(
				GlobalVars.generateKey("pass1234".toCharArray(), "SALT_PLACEHOLDER".getBytes()).getEncoded());
		GlobalVars.jni.UpsertAppSetting(GlobalVars.appSettings);
		loggedOut();
	}

	/** Logged out, with no probe session: the session of a login before this one ends with it. */
	static void loggedOut() {
		GlobalVars.isLogin = false;
		GlobalVars.isLive = false;
		GlobalVars.isReady = false;
		endSession();
		GlobalVars.controlSocket = null;
		GlobalVars.scanThread = null;
		GlobalVars.mDlg = null;
	}

	/** Closes the probe session that is open, if any: its control and scan threads end. */
	static void endSession() {
		if (GlobalVars.controlSocket != null)
			GlobalVars.controlSocket.setClose(false);
	}

	@After
	public void tearDown() {
		endSession();
		probe.stop();
	}

	@Test
	public void loginStartShowsLiveFramesOfTheProbesPicture() throws Exception {
		TestActivity scan = startScan();
		TestScanView view = find(scan.getWindow().getDecorView(), TestScanView.class);
		// the frame on screen is the one the stand-in computes from its picture, depth and gain
		assertTrue("frames drawn", waitFor(() -> view.refreshData != null && Arrays.equals(probe.frame(), view.refreshData.bdata), 15000));
		synchronized (field(view, "lock")) { // frames are drawn on the data socket's thread
			FrameData fd = view.refreshData;
			Bitmap bmp = (Bitmap) field(view, "frameBitmap");
			int[] map = (int[]) field(view, "grayMap");
			assertEquals(fd.Scanlines, bmp.getWidth());
			assertEquals(fd.Samples, bmp.getHeight());
			for (int i = 0; i < fd.Scanlines; i += 7)
				for (int j = 0; j < fd.Samples; j += 13)
					assertEquals(map[fd.bdata[i * fd.Samples + j] & 0xff],
							bmp.getPixel(GlobalVars.isReverse ? fd.Scanlines - 1 - i : i, j));
		}
		TextView fps = scan.findViewById(R.id.d_txt_fps); // the info panel's frame rate
		assertTrue(fps.getText().toString(), waitFor(() -> fps.getText().toString().matches("[1-9][0-9]*"), 6000));
	}

	@Test
	public void freezeStopsFramesRewindStepsBackUnfreezeResumes() {
		TestActivity scan = startScan();
		TestScanView view = find(scan.getWindow().getDecorView(), TestScanView.class);
		assertTrue(waitFor(() -> scan.rewindControl.rewindList.size() >= 5, 15000));
		scan.findViewById(R.id.btn_live).performClick();
		assertTrue("probe frozen", waitFor(() -> !probe.isLive(), 6000));
		assertFalse(GlobalVars.isLive);
		assertEquals("device 2 [0, 0]", last(probe.receivedCommands(), 1, 2).toString());
		int kept = scan.rewindControl.rewindList.size();
		waitFor(() -> false, 500);
		assertEquals(kept, scan.rewindControl.rewindList.size());
		// each step back draws the kept frame before the one shown
		int shown = view.refreshData.FrameNum;
		for (int k = 1; k <= 3; k++) {
			scan.findViewById(R.id.seek_left).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown - k, view.refreshData.FrameNum);
		}
		scan.findViewById(R.id.btn_live).performClick();
		int sent = probe.framesSent();
		assertTrue("live again", waitFor(() -> GlobalVars.isLive && probe.isLive() && probe.framesSent() > sent + 2, 15000));
	}

	@Test
	public void lostLinkShowsReconnectAndReconnectResumesLive() throws Exception {
		TestActivity scan = startScan();
		View ready = scan.findViewById(R.id.btn_ready);
		probe.stop();
		assertTrue("reconnect shown", waitFor(() -> ready.getVisibility() == View.VISIBLE, 20000));
		assertFalse(GlobalVars.isLive);
		probe.start();
		for (UserPreset p : GlobalVars.arrPreset)
			if (p.ProbeType != GlobalVars.probetype)
				GlobalVars.lastPreset = p.Id; // the last preset was one of another probe
		ready.performClick();
		assertTrue("ready again", waitFor(() -> ready.getVisibility() == View.GONE && GlobalVars.isReady, 15000));
		scan.findViewById(R.id.btn_live).performClick();
		assertTrue("live again", waitFor(() -> GlobalVars.isLive && probe.isLive() && probe.framesSent() > 2, 15000));
		assertEquals(GlobalVars.probetype, GlobalVars.getPresetObjByID(GlobalVars.lastPreset).ProbeType);
	}

	@Test
	public void leavingSavesSettingsAndSendsFreezeAndShutdown() {
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, login());
		TestActivity scan = c.setup().get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 15000));
		SharedPreferences prefs = app.getSharedPreferences("DEVICE_SETTING", 0);
		prefs.edit().remove("Depth").remove("Gain").commit();
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.d_btn_ok).performClick();
		assertTrue("finished", waitFor(scan::isFinishing, 6000));
		assertEquals((int) GlobalVars.depth, prefs.getInt("Depth", -1));
		assertEquals(GlobalVars.gain, prefs.getInt("Gain", -1));
		c.pause().stop().destroy();
		assertTrue("freeze then shutdown", waitFor(() -> {
			List<StandInProbe.Command> cmds = probe.receivedCommands();
			return last(cmds, 1, 5) != null && last(cmds, 1, 2) != null
					&& last(cmds, 1, 2).content[0] == 0 && cmds.indexOf(last(cmds, 1, 2)) < cmds.indexOf(last(cmds, 1, 5));
		}, 3000));
	}

	@Test
	public void startWithoutProbeSaysNotReady() {
		probe.stop();
		LoginActivity login = loggedIn();
		login.findViewById(R.id.btn_start).performClick();
		assertTrue("not ready", waitFor(() -> notReady(login), 15000));
		waitFor(() -> false, 500);
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			assertTrue(next.getComponent() == null);
		assertFalse(GlobalVars.isReady);
	}

	/** Login, Start, and the scan screen the app opens once the probe is ready, live. */
	TestActivity startScan() {
		TestActivity scan = Robolectric.buildActivity(TestActivity.class, login()).setup().get();
		assertTrue("live", waitFor(() -> GlobalVars.isLive && probe.isLive(), 15000));
		return scan;
	}

	/** Login, Start: the intent of the scan screen that the app starts. */
	static Intent login() {
		LoginActivity login = loggedIn();
		assertTrue(GlobalVars.isLogin);
		return pressStart(login);
	}

	/** The login screen, the password typed and Login pressed. */
	static LoginActivity loggedIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_pw)).setText("pass1234");
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** The next screen of this app that is started. */
	static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null)
				next[0] = i;
			return next[0] != null;
		}, 15000);
		assertTrue("a screen started", next[0] != null);
		return next[0];
	}

	/**
	 * Start on the login screen, until the scan screen opens: on a slow machine the probe's answer
	 * can come after the login screen's 2 s wait (LoginActivity.WaitConnect), which then says "not
	 * ready", and the user presses Start again.
	 */
	static Intent pressStart(Activity login) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		for (int attempt = 0; attempt < 3 && next[0] == null; attempt++) {
			login.findViewById(R.id.btn_start).performClick();
			waitFor(() -> {
				Intent i = shadowOf(app).getNextStartedActivity();
				if (i != null && i.getComponent() != null)
					next[0] = i;
				return next[0] != null || notReady(login);
			}, 15000);
			if (next[0] == null && notReady(login)) {
				ShadowDialog.getLatestDialog().dismiss();
				waitFor(() -> false, 500);
			}
		}
		assertTrue("scan screen started", next[0] != null);
		assertEquals(TestActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	static boolean notReady(Activity login) {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& login.getString(R.string.DLG_TITLE_NOTREADY).equals(
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_txt_title)).getText().toString());
	}

	/** The last command of that type and code the probe received. */
	static StandInProbe.Command last(List<StandInProbe.Command> cmds, int type, int code) {
		for (int i = cmds.size() - 1; i >= 0; i--)
			if (cmds.get(i).type == type && cmds.get(i).code == code)
				return cmds.get(i);
		return null;
	}

	static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Runs the main looper while the app's and the probe's threads work, until cond or ms. */
	static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}
}
