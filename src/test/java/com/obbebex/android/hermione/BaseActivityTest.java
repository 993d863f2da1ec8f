/*
 * Shows and hides a wait wheel from a worker thread, back to back, and checks that the latest
 * dialog is not showing once the main looper has run.
 */
package com.obbebex.android.hermione;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The wait wheel that every screen shows and hides from its worker threads. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void aWaitWheelHiddenBeforeItShowedIsGone() throws Exception {
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Thread worker = new Thread(() -> {
			screen.showWaitWheel("", "wait");
			screen.hideWaitWheel();
		});
		worker.start();
		worker.join();
		// The worker has finished, so idling the main looper runs whatever it posted, in order.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
