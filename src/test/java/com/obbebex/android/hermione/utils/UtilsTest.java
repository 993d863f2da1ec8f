/*
 * Tests three utilities: finding a byte segment, including one at the very end; the date-time
 * prefix and parsing it back; and an image queue that saves each queued bitmap once.
 */
package com.obbebex.android.hermione.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The byte search, the time-stamp names and the frame queue that the utilities give. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void aSegmentIsFoundUpToTheEnd() {
		byte[] bin = {1, 2, 3, 4};
		// {3, 4} sits at index 2 and ends at the last byte; the whole array matches at 0; {4, 5}
		// runs one byte past the end and gives -1.
		assertEquals(2, (int) Utils.BytesIndexOf(bin, new byte[] {3, 4}, 0));
		assertEquals(0, (int) Utils.BytesIndexOf(bin, bin, 0));
		assertEquals(-1, (int) Utils.BytesIndexOf(bin, new byte[] {4, 5}, 0));
	}

	@Test
	public void aTimeStampNameReadsBackAsItsTime() throws Exception {
		Calendar now = Calendar.getInstance();
		String prefix = Utils.getDateTimePrefix();
		// The prefix starts with year, month, day and hour as yyyyMMddHH, 10 characters.
		assertEquals(String.format("%tY%<tm%<td%<tH", now), prefix.substring(0, 10));
		Date back = Utils.extractDateTimePrefix(prefix);
		// Parsing the prefix back must land within 2000 ms of the moment it was made.
		assertTrue(Math.abs(back.getTime() - now.getTimeInMillis()) < 2000);
	}

	@Test
	public void queuedFramesAreSavedInTheDeviceFolderOnce() throws Exception {
		ImageQueue queue = new ImageQueue(2);
		queue.addToQueue(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		queue.saveImages("dev1");
		File folder = new File(Environment.getExternalStorageDirectory(), "Sonon300c/snapshot_video/dev1");
		// Exactly one file is written for the single queued bitmap.
		assertEquals(1, folder.list().length);
		queue.saveImages("dev2"); // the saved bitmap, recycled, is not saved again
		// No dev2 folder is made at all when nothing is left to save.
		assertFalse(new File(folder.getParentFile(), "dev2").exists());
	}
}
