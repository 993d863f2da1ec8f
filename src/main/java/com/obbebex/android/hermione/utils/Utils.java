/*
 * Stateless static helpers grouped by task. They cover file copying, recursive deletion, size
 * totals and backup, and searching byte arrays and converting between bytes and numbers. They also
 * parse and format dates, serialize Java objects, check external storage and convert between dp
 * and pixels. The copy helpers move data in fixed-size chunks, and BackupDir relies on CopyFile to
 * create target folders. Most file helpers print exceptions and report failure as false or null,
 * while the date parsers pass ParseException on to the caller.
 */
package com.obbebex.android.hermione.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.obbebex.android.hermione.common.TestActivity;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utils {

	/**
	 * Returns false without touching copyPath when source is null or absent. Otherwise it copies
	 * in 1024-byte chunks and returns true only if every step finished; any exception is printed
	 * and the result stays false.
	 */
	public static boolean copyFile(File source, String copyPath) {
		boolean isTrue = false;
		if (source == null || !source.exists()) {
			return isTrue;
		} else {
			try {
				FileInputStream fin = new FileInputStream(source);
				FileOutputStream fout = new FileOutputStream(copyPath);
				byte b[] = new byte[1024];
				int noOfBytes = 0;

				while ((noOfBytes = fin.read(b, 0, 1024)) != -1) {
					fout.write(b, 0, noOfBytes);

				}
				fout.close();
				fin.close();
				isTrue = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isTrue;
		}

	}
	/**
	 * Overwrites dst with the contents of source and returns dst. After printing any exception,
	 * such as a missing source, it returns null.
	 */
	public static File copyFileTo(File source, File dst) {

		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[65535];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			return dst;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reverse a byte array. A new instance of the byte array is created.
	 * 
	 * @param data The byte array.
	 * @return The reversed byte array.
	 */
	public static byte[] reverse(byte[] data) {
		byte[] reversed = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			reversed[i] = data[(data.length - i) - 1];
		return reversed;
	}

	/**
	 * Returns the first index of <code>pattern</code> in <code>data</code> using the Knuth-Morris-Pratt algorithm.
	 * 
	 * @param data The target array.
	 * @param pattern The pattern to search for.
	 * @return The first index of <code>pattern</code> in <code>data</code> or -1 if the pattern was not found.
	 */
	public static int indexOf(byte[] data, byte[] pattern) {
		// failure[k] is the length of the longest proper prefix of pattern that is also a suffix
		// of pattern[0..k]. This lets the scan fall back within the pattern without moving i
		// backwards.
		int[] failure = computeFailure(pattern);

		int j = 0;
		// An empty data array returns -1 before any pattern byte is read.
		if (data.length == 0)
			return -1;

		for (int i = 0; i < data.length; i++) {
			// j counts the pattern bytes matched so far. On a mismatch, j drops to the next
			// shorter border instead of restarting at 0.
			while (j > 0 && pattern[j] != data[i]) {
				j = failure[j - 1];

			}
			if (pattern[j] == data[i]) {
				j++;
			}
			if (j == pattern.length) {
				// A match that completes at i started pattern.length-1 bytes earlier. For example,
				// {2,3} in {1,2,3} completes at i=2 and returns 1.
				return i - pattern.length + 1;
			}
		}
		return -1;
	}

	/**
	 * Computes the failure function using a boot-strapping process, where the pattern is matched against itself.
	 * 
	 * @param pattern The pattern to match against.
	 * @return The failure array used by the <code>indexOf(data, pattern)</code> method.
	 */
	private static int[] computeFailure(byte[] pattern) {
		// failure[0] stays 0 because a single byte has no proper border. Tracing {1,2,1,2} gives
		// {0,0,1,2}.
		int[] failure = new int[pattern.length];

		int j = 0;
		for (int i = 1; i < pattern.length; i++) {
			while (j > 0 && pattern[j] != pattern[i]) {
				j = failure[j - 1];
			}
			if (pattern[j] == pattern[i]) {
				j++;
			}
			failure[i] = j;
		}

		return failure;
	}

	/**
	 * Naive search beginning at start. Each i whose byte equals seg[0] is compared over all of
	 * seg, and the first full match is returned, otherwise -1. A failed candidate leaves match
	 * false for the next i. Example: seg {2,3} in {2,4,2,3} fails at i=0 and returns 2.
	 */
	public static Integer BytesIndexOf(byte[] bin, byte[] seg, int start) {
		boolean match = false;
		int i = start;
		for (; i <= bin.length - seg.length; i++) {
			// First match
			if (bin[i] == seg[0]) {
				match = true;
				for (int j = 0; j < seg.length; j++) {
					// If the next characters doesn't match, set to false
					if (bin[i + j] != seg[j]) {
						match = false;
					}
				}

			}
			if (match)
				break;
		}
		if (!match)
			return new Integer(-1);
		return new Integer(i);
	}

	public static int toInt(byte[] bytes, int offset) {
		int ret = 0;
		// Reads up to four bytes big-endian from offset and stops at the end of the array.
		// {0x01,0x02} at offset 0 gives 258; a short tail yields a smaller value instead of
		// throwing.
		for (int i = 0; i < 4 && i + offset < bytes.length; i++) {
			ret <<= 8;
			// The 0xFF mask stops a negative byte from sign-extending over the bits already
			// shifted in.
			ret |= (int) bytes[i + offset] & 0xFF;
		}
		return ret;
	}

	// Change byte array to big-endian integer
	public static int byteArrayToInt(byte[] b) {
		return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
	}

	public static short byteArrayToShort(byte[] b) {
		// Little-endian, with b[0] as the low byte, so {0x34,0x12} gives 0x1234. b[0] is masked so
		// that its sign bit cannot subtract from the high byte.
		return (short) ((b[1] << 8) + (b[0] & 0xFF));
	}

	public static String getDateTimePrefix() {
		// Fourteen digits, from year down to second, in the default time zone and locale.
		// extractDateTimePrefix parses the same pattern back.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		return formatter.format(now);
	}

	public static Date extractDateTimePrefix(String strData) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		return dateFormat.parse(strData);
	}

	public static Date extractDDMMYYYY(String strData) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		return dateFormat.parse(strData);
	}

	public static String ddmmyyyyToString(Date dt) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		return dateFormat.format(dt);
	}

	public static String dateToYYYMMDD(Date dt) {

		// Uses Date's old getters, so the year counts from 1900 and the month starts at 0; the
		// parts are separated by spaces. A null date gives an empty string.
		return dt != null ? dt.getYear() + " " + dt.getMonth() + " " + dt.getDate() : "";
	}

	public static String getSQLDateFormat(Date dt) {
		if (dt == null)
			return "";
		return new SimpleDateFormat("yyyy-MM-dd").format(dt);
	}

	public static String getSQLDateFormatWithTime(Date dt) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt);
	}

	public static Date extractYYYYMMDD(String strData) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		return dateFormat.parse(strData);
	}

	public static Date extractYYYYMMDDHHMMSS(String strData) throws ParseException {
		// Unlike the other parsers, this one takes its locale from TestActivity.ctx, which must be
		// set before the call.
		Locale locale = TestActivity.ctx.getResources().getConfiguration().locale;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
		return dateFormat.parse(strData);
	}

	public static byte[] serialize(Object o) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The stream is flushed and closed before toByteArray. o and everything it references must
		// be Serializable, or writeObject throws NotSerializableException.
		ObjectOutputStream oo = new ObjectOutputStream(b);
		oo.writeObject(o);
		oo.flush();
		oo.close();
		return b.toByteArray();
	}

	public static Object deserialize(byte[] b) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bi = new ByteArrayInputStream(b);
		ObjectInputStream oi = new ObjectInputStream(bi);
		return oi.readObject();
	}

	public static byte charToByte(char c) {
		// Keeps only the low 8 bits of the char, so characters above 255 lose their high byte; 'A'
		// gives 65.
		return (byte) (0xFF & c);
	}

	public static byte[] shortToByteArray(short s) {
		byte[] buf = new byte[2];
		// Little-endian, matching byteArrayToShort: 0x1234 gives {0x34, 0x12}.
		buf[0] = (byte) (s & 0x00FF);
		buf[1] = (byte) ((s & 0xFF00) >> 8);
		return buf;
	}

	public static byte[] DoubletoByteArray(double value) {
		// Double.SIZE / 8 is 8. ByteBuffer writes big-endian by default, and ByteArraytoDouble
		// reads in the same order.
		byte[] bytes = new byte[Double.SIZE / 8];
		ByteBuffer.wrap(bytes).putDouble(value);
		return bytes;
	}

	public static double ByteArraytoDouble(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getDouble();
	}

	public static final byte[] intToByteArray(int value) {
		// Big-endian, the inverse of byteArrayToInt: 258 gives {0, 0, 1, 2}.
		return new byte[] {
				(byte) (value >>> 24),
				(byte) (value >>> 16),
				(byte) (value >>> 8),
				(byte) value };
	}

	public static long unsigned32(int i) {
		// Reads the int's bits as unsigned, so -1 becomes 4294967295.
		return ((long) i) & 0xffffffffl;
	}

	public static byte[] stringToByte(String s) {
		// Each char becomes one byte through charToByte, so the result length equals s.length().
		char[] chars = s.toCharArray();
		byte[] byteArray = new byte[s.length()];
		for (int i = 0; i < byteArray.length; i++) {
			byteArray[i] = Utils.charToByte(chars[i]);
		}
		return byteArray;
	}

	public static Date getCurrentDate() {
		return GregorianCalendar.getInstance().getTime();
	}

	public static boolean isOnLine(Point a, Point b, Point srcPoint) {
		// Compares the slope from a to srcPoint with the slope from a to b, using exact double
		// equality.
		double alpha_1 = srcPoint.y - a.y, beta_1 = srcPoint.x - a.x, alpha_2 = b.y - a.y, beta_2 = b.x - a.x;
		double constant_1 = alpha_1 / beta_1;
		double constant_2 = alpha_2 / beta_2;

		return constant_1 == constant_2;
	}

	public static String getTotalRAM() {

		RandomAccessFile reader = null;
		String load = null;
		try {
			// Takes the first line of /proc/meminfo as the total; removing the label and unit
			// leaves the kilobyte count as text.
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return load.replaceAll("MemTotal:", "").replaceAll("kB", "").trim();
	}

	// Convert long to byte array
	public static byte[] longToBytes(long x) {
		// Eight bytes, big-endian; bytesToLong reverses the conversion.
		ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
		buffer.putLong(x);
		return buffer.array();
	}

	// Convert byte array to long
	public static long bytesToLong(byte[] bytes) {

		ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
		buffer.put(bytes);
		// flip resets the position to 0 after put, so getLong reads from the start. Exactly eight
		// input bytes are needed: more overflow put, and fewer leave getLong short.
		buffer.flip();// need flip
		return buffer.getLong();
	}

	public static void DeleteDir(String deleteDir) {
		File dirF = new File(deleteDir);
		// listFiles returns null when the path is not a listable directory, and then nothing is
		// deleted. Children are removed depth-first so each directory is empty when its own delete
		// runs.
		File tempFile[] = dirF.listFiles();
		if (tempFile != null) {
			for (int i = 0; i < tempFile.length; i++) {
				if (tempFile[i].isDirectory()) {
					DeleteDir(tempFile[i].getAbsolutePath());
				} else {
					// The size is read before delete because a deleted file reports a length of 0.
					long TLen = tempFile[i].length() / 1024L;
					boolean isTrue = tempFile[i].delete();
					Log.e("TimeCheck", "Delete:" + TLen + "KB:" + isTrue + ":" + tempFile[i].getAbsolutePath());
				}
			}
			long TLen = dirF.length() / 1024L;
			boolean isTrue = dirF.delete();
			Log.e("TimeCheck", "Delete:" + TLen + "KB:" + isTrue + ":" + dirF.getAbsolutePath());
		}
	}

	/**
	 * Adds up file lengths recursively; a missing or unlistable path counts as 0.
	 */
	public static long folderMemoryCheck(String _path) {

		long TV = 0;
		File[] fl = new File(_path).listFiles();
		if (fl == null)
			return 0;
		for (File f : fl) {
			if (f != null) {
				if (f.isDirectory()) {
					TV += folderMemoryCheck(f.getAbsolutePath());
				}
				else {
					TV += f.length();
				}
			}
		}
		return TV;
	}

	/**
	 * Mirrors the files under backUpName into sononBackup on external storage, keeping each file's
	 * path relative to the app's files directory. backUpName must be a listable directory, because
	 * tempFile is used without a null check.
	 */
	public static void BackupDir(Context mCtx, String backUpName) {
		File dirF = new File(backUpName);
		File tempFile[] = dirF.listFiles();
		File rf = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sononBackup");
		rf.mkdirs();
		for (int i = 0; i < tempFile.length; i++) {
			if (tempFile[i].isDirectory()) {
				BackupDir(mCtx, tempFile[i].getAbsolutePath());
			} else {

				// The files-directory path is applied as a regular expression, and removing it
				// leaves the relative path: filesDir + "/a/b.raw" becomes "/a/b.raw".
				String exFileName = tempFile[i].getAbsolutePath().replaceAll(mCtx.getFilesDir().getAbsolutePath(), "");
				File tmpBackFile = new File(rf + exFileName);
				// CopyFile creates the parent folders, and passing false keeps the source file.
				CopyFile(tempFile[i], tmpBackFile.getParentFile().getAbsolutePath(), tmpBackFile.getName(), false);
				long TLen = tempFile[i].length() / 1024L;
				Log.e("TimeCheck", "Backup:" + TLen + "KB : " + tempFile[i].getAbsolutePath());
			}
		}
		long TLen = dirF.length() / 1024L;
		Log.e("TimeCheck", "Backup:" + TLen + "KB : " + dirF.getAbsolutePath());
	}

	public static String getMP4Name(SnapshotInfoV6 sinfo) {
		// The MP4 path is placed in the raw file's folder and named after SnapshotName.
		File f = new File(sinfo.RawPath);
		String path = f.getParent();
		File fo = new File(path);
		String fileName = fo.getAbsolutePath() + "/" + sinfo.SnapshotName + ".mp4";
		Log.e("TimeCheck", "getMP4Name: sinfo.MP4() : " + fileName);
		return fileName;
	}

	public static String getFileNameOnly(String fileName) {
		// Cuts at the last dot, so "a.b.mp4" gives "a.b". A name without a dot throws
		// StringIndexOutOfBoundsException.
		return fileName.substring(0, fileName.lastIndexOf("."));
	}

	public static String getExtension(String fileName) {
		// Returns the text after the last dot, so "a.b.mp4" gives "mp4". With no dot, lastIndexOf
		// is -1 and the whole name is returned.
		return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
	}

	public static String CopyFile(File fromFile, String toDir, String cpyFileName, boolean isDelete) {
		try {
			// Opening an output stream on the source itself would truncate it, so when the target
			// equals the source, the source path is returned unchanged.
			if (fromFile.getAbsolutePath().equals(toDir + "/" + cpyFileName)) {
				Log.i("CopyFile", "********** DUPLICATE *********");
				Log.i("CopyFile", "org:" + fromFile.getAbsolutePath());
				Log.i("CopyFile", "org:" + (toDir + "/" + cpyFileName));
				return fromFile.getAbsolutePath();
			}
			File Dir = new File(toDir);
			File toFile = new File(toDir, cpyFileName);
			Dir.mkdirs();
			// An existing target is not an error: createNewFile just returns false, and the output
			// stream then overwrites the file.
			toFile.createNewFile();
			Log.i("CopyFile", "target:" + toFile.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(toFile);
			FileInputStream fis = new FileInputStream(fromFile);
			byte[] buf = new byte[65535];
			int read = 0;
			while ((read = fis.read(buf)) > 0) {
				fos.write(buf, 0, read);
			}
			fis.close();
			fos.close();
			// The source is deleted only after both streams are closed, which turns the copy into
			// a move.
			if (isDelete) {
				fromFile.delete();
			}
			// Returns the target path; null means a failure that was printed.
			return toDir + "/" + cpyFileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isStorage(boolean requireWriteAccess) {
		// We need to check SDCard availability
		String state = Environment.getExternalStorageState();
		// A normal mount counts in both modes. A read-only mount counts only when write access is
		// not required.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static long getTotalExternalMemorySize() {
		if (isStorage(true)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// The results of the block getters are discarded, and the total comes from
			// getTotalBytes. -1 means the storage is not mounted writable.
			stat.getBlockSize();
			stat.getBlockCount();
			return stat.getTotalBytes();
		} else {
			return -1;
		}
	}

	@SuppressWarnings("deprecation")
	public static long getFreeExternalMemorySize() {
		if (isStorage(true)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			stat.getBlockSize();
			stat.getAvailableBlocks();
			return stat.getAvailableBytes();
		} else {
			return -1;
		}
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale against the 160 dpi baseline, so 10 dp at 480 dpi gives 30
		// px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The inverse scale, so 30 px at 480 dpi gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

}
