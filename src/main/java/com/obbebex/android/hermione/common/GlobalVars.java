/*
 * Holds the app-wide state in public static fields that activities, views and socket code read and
 * write directly, and groups the helpers that work on that state. The helpers cover little-endian
 * byte packing and hex strings, password key derivation and checks, reachability, file copy and
 * battery level, fetal growth tables, the preset list, and seek-bar conversions for display
 * settings. They also build focus messages and keep the colour-Doppler ROI in range, and keep a
 * one-slot backup of scan values and of the patient. Nothing here is synchronized, so threads
 * share these fields without locking. Each restore method does nothing until its matching backup
 * has run once.
 */
package com.obbebex.android.hermione.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.android.hermione.dao.ClinicianInformation;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.dao.WorkItem;
import com.obbebex.android.hermione.socket.BroadCastSender;
import com.obbebex.android.hermione.socket.ControlSocket;
import com.obbebex.android.hermione.socket.ScanDataListenerThread;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.jnimodule.ImageDecoder;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Application-wide state shared by the activities, views and sockets, and the helpers that work
 * on it. Everything is static.
 */
public class GlobalVars {

	public static float a1;
	public static float a2;
	/**
	 * Shared activity stack: DicomActivity registers in onCreate and unregisters in onDestroy, so
	 * finishAllActivity can close every screen still registered.
	 */
	public static ActivityManagerStack am = new ActivityManagerStack();
	public static Context appContext;
	public static int AppMode;
	public static long AppPauseTime;
	public static AppSettings appSettings;
	public static ArrayList<float[]> arrAC;
	public static ArrayList<float[]> arrBPD;
	public static ArrayList<float[]> arrCRL;
	public static ArrayList<float[]> arrEFW;
	public static ArrayList<float[]> arrFL;
	public static ArrayList<float[]> arrHC;
	public static ArrayList<UserPreset> arrPreset;
	public static ArrayList<WorkItem> arrWorkItem;
	public static String AUTHORITY;
	public static byte[] AveAlpha;
	public static int AveProg;
	public static byte[] Axial_black = new byte[1];
	public static byte[] Axial_black_rt = new byte[1];
	public static byte[] Axial_black_th = new byte[1];
	public static byte[] Axial_white = new byte[1];
	public static byte[] Axial_white_rt = new byte[1];
	public static byte[] Axial_white_th = new byte[1];
	public static String battery = "";
	public static int bifwidth;
	public static int biiter;
	public static float bisigdomain;
	public static float bisigrange;
	public static int BnWth;
	public static int bright;
	public static BroadCastSender broadsender;
	public static long CaptureTime;
	public static byte[] chipId;
	public static byte[] chipVersion;
	public static boolean chk_1024;
	public static ClinicianInformation clinicianInfo;
	public static float contrast = 1.0f;
	/**
	 * Receives the focus messages from GetFocalMessage; AdustFocal sends nothing while it is null.
	 */
	public static Handler controlHander;
	/**
	 * CheckSteer sends the ROI packet through it only when it is set.
	 */
	public static ControlSocket controlSocket;
	public static int curr_preset_app;
	public static int curr_preset_user;
	public static Activity currentAct;
	public static long currRecSize;
	public static WorkItem currWorkItem;
	public static byte[] DCR = { 1 };
	public static float density = 1.0f;
	public static float densityDPI = 160f;
	public static int depth = 10;
	public static String device_bssid;
	public static String device_name = "";
	public static String device_pwd;
	public static String device_ssid = "";
	public static int devType;
	public static String DicomDirPath;
	public static Bitmap dopBitmap;
	/**
	 * The ROI bounds are stored as bytes and read back with & 0xff, so they count as 0 to 255, not
	 * as signed values.
	 */
	public static DopplerParam dopplerParam = new DopplerParam();
	public static float dopplerx;
	public static float dopplery;
	public static int dr = 66;
	public static float dt;
	public static byte[] DTGC = { 1 };
	public static float[] dumpdata;
	public static float dy;
	public static String edate = "";
	public static int eDay;
	public static int edgeheight;
	public static int eMon;
	public static byte[] EnableBWF = { 1 };
	public static String encode_mode;
	public static boolean exDicom = true;
	public static boolean exMp4 = true;
	public static float extScale;
	public static int eYear;
	public static int faveIdx = 1;
	public static int FavVal;
	public static File fileCacheItem;
	public static String filename;
	public static int filteridx = 1;
	public static int fl = 4;
	public static RandomAccessFile fOutputStream;
	public static int fps;
	public static String framerate;
	public static long freeSize;
	public static int freqIdx = 2;
	public static String fw_date = "";
	public static String fw_pname = "";
	public static String fw_version = "";
	public static Handler FwUpHandler;
	public static float fx;
	public static float fy;
	public static int gain = 128;
	public static float gamma = 1.0f;
	public static int gammaid;
	public static float glfx;
	public static float glfy;
	public static float glHeight;
	public static float glWidth;
	/**
	 * One entry per 8-bit grey level, 0 to 255.
	 */
	public static int[] graymap = new int[256];
	public static int[] graymap2 = new int[256];
	public static int graymapid;
	public static int grayMax = 255;
	public static int grayMin;
	public static boolean grayUseOffsetMax;
	public static boolean grayUseOffsetMin;
	public static int[] histcount;
	public static String HWBVersion;
	public static String internet_bssid;
	public static String internet_pwd;
	public static String internet_ssid = "";
	public static boolean is256;
	public static boolean is512;
	public static boolean isActMgr;
	public static boolean isAllowEmail;
	public static boolean isAmode;
	public static boolean isAnistropic;
	public static boolean isAntiAliasing;
	public static boolean isAppPause;
	public static boolean isAssigned;
	public static boolean isAutoLogout;
	public static boolean isBilateral;
	public static boolean isBnh = true;
	public static boolean isCapture;
	public static boolean isCaptureMulti;
	public static boolean isCaptureThumb;
	public static boolean isChangeDensity;
	public static boolean isClient;
	public static boolean isDevmode;
	public static boolean isDithering;
	public static boolean isDopplerAvailable;
	public static boolean isFave = true;
	public static boolean isFilter1;
	public static boolean isFilterBitmap;
	public static boolean isFreezeReady;
	public static boolean isFullMode;
	public static boolean isHcmHcp;
	public static boolean isHeq;
	public static boolean isInterval;
	public static boolean isKYUAD;
	public static boolean isLineDensityAvailable;
	public static boolean isLive;
	public static boolean isLogin;
	public static boolean isMainPause;
	public static boolean isMmode;
	public static boolean isMultiFocusAvailable;
	public static boolean isMultiFocusEnable;
	public static boolean isNLM;
	public static boolean isNLM2;
	public static boolean isPACSReachable;
	public static boolean isPlayer;
	public static boolean isPlaying;
	public static boolean isPreFilter;
	public static boolean isPWMEnable;
	public static boolean isPWmode;
	public static boolean isRawRecord;
	public static boolean isReady;
	public static boolean isRecording;
	public static boolean isRecordingb;
	public static boolean isReverse;
	public static boolean isSame;
	public static boolean isSnapAdd;
	public static boolean isZoomed;
	public static int iter;
	/**
	 * CheckSteer asks it for the colour box start; while it is null the stored start is kept.
	 */
	public static ImageDecoder jni;
	public static int kyudepth;
	public static int kyuiter;
	public static float kyuparam;
	public static int kyusmiter;
	public static boolean lap1024;
	public static int lastPreset;
	public static String lastPresetName;
	public static byte[] Lateral_black = new byte[1];
	public static byte[] Lateral_black_rt = new byte[1];
	public static byte[] Lateral_black_th = new byte[1];
	public static byte[] Lateral_white = new byte[1];
	public static byte[] Lateral_white_rt = new byte[1];
	public static byte[] Lateral_white_th = new byte[1];
	public static int lines = 128;
	public static int linesb = 128;
	public static int ly_panSize;
	public static String mac;
	public static boolean MainAlive;
	public static WifiManager mainWifi;
	public static Dialog mDlg;
	public static float mesuremove_x;
	public static float mesuremove_y;
	public static DisplayMetrics metrics = new DisplayMetrics();
	public static int mi;
	public static String modality = "US";
	public static String mode;
	public static float mx;
	public static float my;
	public static File NewSnapshot;
	public static int nlmH;
	public static int nlmSw;
	public static int nlmTw;
	public static PatientInfoV6 patientInfo;
	public static PatientInfoV6 patientInfob;
	public static long pausetime;
	/**
	 * Defaults belong to the export layout; getDefaultScale rescales both this and totlen to the
	 * screen's shorter side.
	 */
	public static float pixel_start = 87f;
	public static String port;
	public static boolean prebnw;
	public static String preset_mode;
	public static int probetype;
	public static PWDopplerParam pwParam = new PWDopplerParam();
	public static float rBot;
	public static long recordSize = DEFINE.DEFAULT_RECORD_FILE_SIZE;
	public static long recordstart;
	public static int[] rgba;
	public static int[] rgbaInvert;
	public static int[] rgbaORG;
	public static float rLeft;
	public static float rRight;
	public static float rTop;
	public static int runCount;
	public static int samples = 1024;
	public static int samplesb = 1024;
	public static float scale = 1.0f;
	public static float scaleb = 1.0f;
	public static boolean scaled1024;
	public static Handler scanHanlder;
	public static ScanDataListenerThread scanThread;
	public static String sdate = "";
	public static int sDay;
	public static List<WorkItem> sendWorkItem;
	public static String server;
	public static byte[] SessionId = new byte[2];
	public static int sider_width;
	public static float sigcenter = 0.5f;
	public static float sigmoid;
	public static int smiter;
	public static int sMon;
	public static String ssid = "";
	public static String ssid_key = "";
	public static long startt;
	public static StudyInfoV6 studyInfo;
	public static int surfacex;
	public static int surfacey;
	public static int sYear;
	public static String temperature;
	/**
	 * Four TGC values; backupVars and restoreVars clone the array, so a backup never shares it
	 * with later edits.
	 */
	public static int[] tgc = { 40, 55, 60, 65 };
	public static int[] tgcb = new int[4];
	public static int thermalidx;
	public static int ti;
	public static long time;
	public static int timeoutIdx;
	public static long totalSize;
	public static float totlen = 340f;
	public static ArrayList<String> trustedWifi = new ArrayList<String>();
	public static int txt_lap1024;
	public static long txt_proctime;
	public static int txt_py1_g;
	public static int txt_py1_h;
	public static int txt_py1_sw;
	public static int txt_py1_tw;
	public static int txt_py1_w;
	public static int txt_py2_g;
	public static int txt_py2_h;
	public static int txt_py2_sw;
	public static int txt_py2_tw;
	public static int txt_py2_w;
	public static int txt_py3_g;
	public static int txt_py3_h;
	public static int txt_py3_sw;
	public static int txt_py3_tw;
	public static int txt_py3_w;
	public static boolean useAutoWifi;
	public static long usedSize;
	public static boolean useGraymap;
	public static String userid;
	public static String userpw;
	public static String value;
	public static List<WifiConfiguration> wifiList;
	public static Handler workListHandler;
	public static String xcap;

	// imaging values saved by backupVars, and the patient saved by backupPinfo
	private static boolean hasVarsBackup = false;
	/**
	 * Written only by backupVars and read only by restoreVars, after hasVarsBackup is true.
	 */
	private static int bDepth, bFl, bDr, bGain, bProbetype;
	private static int[] bTgc;
	private static boolean bIsReverse;
	private static boolean hasPinfoBackup = false;
	/**
	 * Holds what patientInfo.copy() returned at backup time, or null when no patient was set.
	 */
	private static PatientInfoV6 bPatientInfo;

	// FavVal of the persistence levels 0 to 3
	private static final int[] FAVE_TABLE = { 0, 30, 50, 70 };
	// h, tw, sw, g, w and lap1024 of the filter levels 0 to 6
	private static final int[][] FILTER_TABLE = {
		{ 0, 0, 0, 0, 0, 0 },
		{ 3, 3, 5, 1, 2, 1 },
		{ 5, 3, 7, 2, 3, 2 },
		{ 7, 5, 9, 3, 4, 3 },
		{ 9, 5, 11, 4, 5, 4 },
		{ 11, 7, 13, 5, 6, 5 },
		{ 13, 7, 15, 6, 7, 6 } };

	// ---- byte order and hex ----

	public static short byteArrayToShortL(byte[] b) {
		// Little-endian: b[0] is the low byte. Masking with 0xff stops sign extension, so {0x34,
		// 0x12} gives 0x1234. b must hold at least two bytes.
		return (short) ((b[0] & 0xff) | ((b[1] & 0xff) << 8));
	}

	public static int byteArrayToIntL(byte[] b) {
		// Low byte first: {1,0,0,0} gives 1, and a top byte of 0x80 puts bit 31 into the sign,
		// giving a negative int.
		return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
	}

	public static byte[] shortToByteArrayL(short s) {
		// Inverse of byteArrayToShortL: each cast keeps the low 8 bits, so 0x1234 gives {0x34,
		// 0x12}.
		return new byte[] { (byte) s, (byte) (s >> 8) };
	}

	public static byte[] intToByteArrayL(int i) {
		// Inverse of byteArrayToIntL, four bytes low first.
		return new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) };
	}

	/**
	 * Two lower-case hex digits per byte, each followed by a space.
	 */
	public static String byteArrayToHex(byte[] a) {
		// A null array gives an empty string instead of throwing; an empty array also gives one.
		if (a == null)
			return "";
		// Three characters per byte, two digits and a space, so {(byte) 0xAB, 1} gives "ab 01 "
		// with the trailing space kept.
		StringBuilder sb = new StringBuilder(a.length * 3);
		for (byte b : a)
			sb.append(String.format("%02x ", b & 0xff));
		return sb.toString();
	}

	public static String byteArrayToHexNoSP(byte[] a) {
		if (a == null)
			return "";
		// Two characters per byte with no separator, so {(byte) 0xAB, 1} gives "ab01".
		StringBuilder sb = new StringBuilder(a.length * 2);
		for (byte b : a)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	// ---- passwords ----

	/**
	 * Derives the stored password key: PBKDF2 (HMAC-SHA1, 1000 rounds, 256 bits), so the same
	 * password and salt always give the same bytes.
	 */
	public static SecretKey generateKey(char[] passphrase, byte[] salt) throws GeneralSecurityException {
		// The same password and salt always give the same 32 bytes; changing 1000 or 256 makes
		// keys derived earlier stop matching.
		KeySpec spec = new PBEKeySpec(passphrase, salt, 1000, 256);
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// Only the raw derived bytes are kept, labelled as an AES key.
		return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
	}

	/**
	 * A login password must mix letters and digits (its length is checked by the caller).
	 */
	public static boolean checkPassword2(String pw) {
		boolean letter = false, digit = false;
		// pw must not be null. Characters that are neither letters nor digits set no flag.
		// "abc123" passes, while "abcdef", "123456" and "" fail.
		for (int i = 0; i < pw.length(); i++) {
			char c = pw.charAt(i);
			if (Character.isLetter(c))
				letter = true;
			else if (Character.isDigit(c))
				digit = true;
		}
		return letter && digit;
	}

	/**
	 * A probe Wi-Fi key may hold only ASCII letters and digits.
	 */
	public static boolean validatePassword(String key) {
		// matches needs the whole string to fit, and + needs at least one character, so "" and
		// "abc_1" fail; key must not be null.
		return key.matches("[A-Za-z0-9]+");
	}

	// ---- network, files, battery ----

	public static boolean Ping(String host) {
		// A null or empty host gives false without a lookup.
		if (host == null || host.length() == 0)
			return false;
		try {
			// getByName may resolve the name before the 1000 ms probe, so the call can block
			// longer than one second. An unknown host throws UnknownHostException, an IOException,
			// and so ends up as false.
			return InetAddress.getByName(host).isReachable(1000);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean copyFile(File src, String dstPath) {
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dstPath);
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			// Set only after the last write, so any exception leaves it false.
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed copy deletes the partial destination only when it was opened; if opening
			// src or dstPath failed, out is null and any file already at dstPath stays.
			if (!done && out != null)
				new File(dstPath).delete();
		}
		return done;
	}

	/**
	 * Battery level in percent from the sticky battery broadcast, 0 when it is not known.
	 */
	public static int getBatteryPercentage(Context ctx) {
		// A null receiver registers nothing; the call just returns the last sticky
		// ACTION_BATTERY_CHANGED intent, or null.
		Intent battery = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return 0;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Missing extras read as -1, and a scale of 0 would divide by zero, so both cases give 0.
		if (level < 0 || scale <= 0)
			return 0;
		// Integer division rounds down: level 45 of scale 50 gives 90, and level 1 of scale 3
		// gives 33.
		return level * 100 / scale;
	}

	// ---- fetal tables ----

	/**
	 * Reads a growth table from the assets: one row per line, "weeks,value" (value in mm, or in
	 * grams for EFW). Lines that do not start with two numbers, such as a header, are skipped.
	 */
	public static void readFetal(ArrayList<float[]> arr, String name, Context ctx) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(name)));
			String line;
			while ((line = in.readLine()) != null) {
				// A line without a comma has one column and is skipped; columns after the second
				// are ignored.
				String[] col = line.split(",");
				if (col.length < 2)
					continue;
				try {
					// Rows are appended in file order without sorting, and getFetalData depends on
					// that order.
					arr.add(new float[] { Float.parseFloat(col[0].trim()), Float.parseFloat(col[1].trim()) });
				} catch (NumberFormatException e) {
					// header or comment line
				}
			}
		} catch (IOException e) {
			// A missing asset is logged, and arr keeps whatever rows were read before the failure.
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gestational age in weeks for a measured value, interpolated between the rows of the
	 * table; -1 when the value lies outside the table.
	 */
	public static float getFetalData(ArrayList<float[]> arr, double value) {
		// Walks adjacent row pairs, so it needs at least two rows with values rising row by row;
		// the first pair whose range holds the value wins.
		for (int i = 1; i < arr.size(); i++) {
			float[] lo = arr.get(i - 1);
			float[] hi = arr.get(i);
			if (value >= lo[1] && value <= hi[1]) {
				// Two rows with equal values would divide by zero, so the earlier row's week is
				// returned.
				if (hi[1] == lo[1])
					return lo[0];
				// Linear in weeks: rows {20, 50} and {21, 55} with value 52 give 20 + 1 * 2 / 5 =
				// 20.4.
				return (float) (lo[0] + (hi[0] - lo[0]) * (value - lo[1]) / (hi[1] - lo[1]));
			}
		}
		// Reached below the first row, above the last, or with fewer than two rows.
		return -1;
	}

	// ---- presets ----

	public static boolean findLastPresetID(int id) {
		return getPresetObjByID(id) != null;
	}

	public static UserPreset getPresetObjByID(int id) {
		// Linear search by Id that returns the first match; it gives null while the list is not
		// loaded.
		if (arrPreset == null)
			return null;
		for (UserPreset p : arrPreset) {
			if (p.Id == id)
				return p;
		}
		return null;
	}

	public static int getPresetIdxByID(int id) {
		for (int i = 0; arrPreset != null && i < arrPreset.size(); i++) {
			if (arrPreset.get(i).Id == id)
				return i;
		}
		// An unknown Id or a missing list gives 0, which is also the first preset's index.
		return 0;
	}

	/**
	 * Id of the first built-in preset of the probe type, else of the first preset.
	 */
	public static int getDefaultPresetId(int type) {
		if (arrPreset == null || arrPreset.size() == 0)
			return 0;
		for (UserPreset p : arrPreset) {
			// Presets with PresetType 1 are skipped. When the probe type has only those, the first
			// preset of the list is returned, whatever its probe type.
			if (p.ProbeType == type && p.PresetType != 1)
				return p.Id;
		}
		return arrPreset.get(0).Id;
	}

	public static int getMaxPresetID() {
		// Starts at 0, so an empty or missing list gives 0 and negative Ids never win.
		int max = 0;
		for (int i = 0; arrPreset != null && i < arrPreset.size(); i++)
			max = Math.max(max, arrPreset.get(i).Id);
		return max;
	}

	/**
	 * Stores the preset list in DEVICE_SETTING "ArrPreset", one Gson string per preset, as the
	 * activities do.
	 */
	public static void UpdatePreset(Context ctx) {
		JSONArray arr = new JSONArray();
		for (int i = 0; arrPreset != null && i < arrPreset.size(); i++) {
			try {
				// Each preset becomes a Gson JSON string inside the array, so the saved value is
				// an array of strings, and a reader must parse each element again.
				arr.put(i, new Gson().toJson(arrPreset.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Mode 0 is Context.MODE_PRIVATE; commit writes synchronously and blocks until the file is
		// written.
		SharedPreferences.Editor editor = ctx.getSharedPreferences("DEVICE_SETTING", 0).edit();
		editor.putString("ArrPreset", arr.toString());
		editor.commit();
	}

	// ---- display settings ----

	/**
	 * Brightness is kept as an offset of -50 to 50; the seek bars run from 0 to 100.
	 */
	public static String SetBright(int progress) {
		// Progress 0 gives -50, 50 gives 0 and 100 gives 50; nothing is clamped.
		bright = progress - 50;
		return GetBrightString();
	}

	public static String GetBrightString() {
		return "" + bright;
	}

	public static int GetBrightProgress() {
		// Inverse of SetBright, so offset -50 gives 0.
		return bright + 50;
	}

	/**
	 * Contrast runs from 0.5 to 1.5 over the seek bar's 0 to 100.
	 */
	public static String SetContrast(int progress) {
		// Progress 0 gives 0.5, 50 gives 1.0 and 100 gives 1.5.
		contrast = 0.5f + progress / 100f;
		return GetContrastString();
	}

	public static String GetContrastString() {
		// Locale.US fixes the decimal point, so 1.0 shows as "1.00" in every device language.
		return String.format(Locale.US, "%.2f", contrast);
	}

	public static int GetContrastProgress() {
		// Rounding removes float error: a contrast of 0.73 gives 23, not a truncated 22.
		return Math.round((contrast - 0.5f) * 100);
	}

	/**
	 * Percent (0 to 100) of max, rounded, so that GetValToPer gives the percent back.
	 */
	public static int GetPerToVal(int max, int percent) {
		// Float division keeps the fraction until rounding: 50 percent of 255 is 127.5, which
		// rounds to 128.
		return Math.round(max * percent / 100f);
	}

	public static int GetValToPer(int max, int value) {
		// 128 of 255 gives 50.2, rounded to 50. A max of 0 gives infinity, which rounds to
		// Integer.MAX_VALUE, or NaN when value is 0, which rounds to 0.
		return Math.round(value * 100f / max);
	}

	public static float[] getPositionToPercent(float w, float h, float x, float y) {
		// Each coordinate becomes a percentage of its own side, so x 270 on a width of 1080 gives
		// 25.
		return new float[] { x / w * 100f, y / h * 100f };
	}

	public static float[] getPercentToPosition(float w, float h, float px, float py) {
		// Inverse of getPositionToPercent, so 25 percent of 1080 gives 270.
		return new float[] { w * px / 100f, h * py / 100f };
	}

	/**
	 * Sets the unzoomed scale for a screen whose shorter side is w pixels. The image takes the
	 * same share of it as in the 512-pixel export layout (340 pixels from 87).
	 */
	public static float getDefaultScale(int w) {
		// Both lengths scale with w: they stay 340 and 87 when w equals IMAGE_SIZE and double for
		// a side twice as long.
		totlen = w * 340f / DEFINE.IMAGE_SIZE;
		pixel_start = w * 87f / DEFINE.IMAGE_SIZE;
		// scale is always reset to 1.0, so extScale becomes 0, scaleb and DEFINE.DEFAULT_SCALE
		// follow, and the method always returns 1.0.
		scale = 1.0f;
		extScale = scale - 1.0f;
		scaleb = scale;
		DEFINE.DEFAULT_SCALE = scale;
		return scale;
	}

	public static void setFaveSetting(int idx) {
		// idx is clamped to 0 to 3, so -1 gives 0 and 9 gives 70.
		FavVal = FAVE_TABLE[Math.max(0, Math.min(idx, FAVE_TABLE.length - 1))];
	}

	/**
	 * Loads the filter parameters of level idx (0 is off). The coarser pyramid levels 2 and 3
	 * take one and two levels less, unless isSame gives all three the same values.
	 */
	public static void setFilterSetting(int idx) {
		// Clamped to the table's rows 0 to 6.
		int lv = Math.max(0, Math.min(idx, FILTER_TABLE.length - 1));
		int[] p1 = FILTER_TABLE[lv];
		// Without isSame, level 3 gives level 1 row 3, level 2 row 2 and level 3 row 1; at level 1
		// the third level drops to row 0, all zeros.
		int[] p2 = isSame ? p1 : FILTER_TABLE[Math.max(0, lv - 1)];
		int[] p3 = isSame ? p1 : FILTER_TABLE[Math.max(0, lv - 2)];
		txt_py1_h = p1[0]; txt_py1_tw = p1[1]; txt_py1_sw = p1[2]; txt_py1_g = p1[3]; txt_py1_w = p1[4];
		txt_py2_h = p2[0]; txt_py2_tw = p2[1]; txt_py2_sw = p2[2]; txt_py2_g = p2[3]; txt_py2_w = p2[4];
		txt_py3_h = p3[0]; txt_py3_tw = p3[1]; txt_py3_sw = p3[2]; txt_py3_g = p3[3]; txt_py3_w = p3[4];
		// lap1024 always follows the finest level's row.
		txt_lap1024 = p1[5];
		// isNLM is on for any level above 0, even where the coarser levels got all zeros.
		isNLM = lv > 0;
	}

	// ---- focus and Doppler ----

	/**
	 * controlHander message 2 for the focus at ruler index idx (half centimetres): obj holds the
	 * focal depths in mm, the second 1 cm deeper with multi-focus on, else 0.
	 */
	public static Message GetFocalMessage(int idx) {
		Message msg = new Message();
		// what 2 marks the message as a focus change for controlHander.
		msg.what = 2;
		// idx counts half centimetres, so idx 6 gives 30 mm, and with multi-focus the second focus
		// is 40 mm.
		int f1 = idx * 5;
		int f2 = isMultiFocusEnable ? f1 + 10 : 0;
		msg.obj = new int[] { f1, f2 };
		msg.arg1 = f1;
		// With no second focus arg2 repeats f1, so it always holds the deeper of the two depths.
		msg.arg2 = f2 != 0 ? f2 : f1;
		return msg;
	}

	/**
	 * As GetFocalMessage(idx); arg1 1 makes the handler send the two-focus packet, off 1 sends a
	 * single focus whatever isMultiFocusEnable says.
	 */
	public static Message GetFocalMessage(int idx, int multi, int off) {
		Message msg = GetFocalMessage(idx);
		// arg1 and arg2 are then overwritten with the flags, so in this form the depths travel
		// only in obj.
		if (off == 1)
			((int[]) msg.obj)[1] = 0;
		msg.arg1 = multi;
		msg.arg2 = off;
		return msg;
	}

	/**
	 * Moves the focus to the middle of the colour ROI.
	 */
	public static void AdustFocal() {
		// The & 0xff reads the byte depths as 0 to 255 before averaging, so 40 and 80 give 60.
		int mid = ((dopplerParam.roi_start_depth & 0xff) + (dopplerParam.roi_end_depth & 0xff)) / 2;
		// A mid of 60 gives ruler index 12; a mid below 10 still gives index 1.
		int idx = Math.max(1, mid / 5);
		// Without multi-focus, fl counts whole centimetres, so a mid of 60 sets fl to 6 while the
		// message still uses index 12.
		fl = isMultiFocusAvailable ? idx : Math.max(1, mid / 10);
		if (controlHander != null)
			controlHander.sendMessage(GetFocalMessage(idx));
	}

	/**
	 * Keeps the colour ROI inside the 128 scan lines. When the steering or the box has changed, the
	 * box is first placed where the renderer puts it, keeping its width, and the ROI is sent to the
	 * probe (514).
	 */
	public static void CheckSteer(boolean changed) {
		// Bytes are read unsigned, and the width is kept through every move below.
		int start = dopplerParam.roi_start_scanline & 0xff;
		int width = (dopplerParam.roi_end_scanline & 0xff) - start;
		if (changed && jni != null)
			start = jni.adjustColorBox(dopplerParam.steer_degree)[0];
		// The right edge is clamped first, so a box 20 lines wide starting at 115 moves to 107.
		if (start + width > 127)
			start = 127 - width;
		if (start < 0)
			start = 0;
		dopplerParam.roi_start_scanline = (byte) start;
		dopplerParam.roi_end_scanline = (byte) (start + width);
		// The packet is sent only when something changed and the socket exists; a plain clamp
		// updates dopplerParam alone.
		if (changed && controlSocket != null) {
			Packet p = new Packet();
			p.WriteDopplerParam();
			controlSocket.SendData(p.toByte());
		}
	}

	// ---- backup and restore ----

	/**
	 * Saves the scan values that a played record or a preset overwrites.
	 */
	public static void backupVars() {
		// There is one backup slot, so a second call overwrites the first.
		bDepth = depth;
		bFl = fl;
		bTgc = tgc.clone();
		bDr = dr;
		bGain = gain;
		bIsReverse = isReverse;
		bProbetype = probetype;
		hasVarsBackup = true;
	}

	public static void restoreVars() {
		// Without an earlier backupVars, the current values stay. The flag is never cleared, so
		// every later restore reuses the same backup.
		if (!hasVarsBackup)
			return;
		depth = bDepth;
		fl = bFl;
		// Cloned again, so edits after restoring leave the backup intact and it can be restored
		// again.
		tgc = bTgc.clone();
		dr = bDr;
		gain = bGain;
		isReverse = bIsReverse;
		probetype = bProbetype;
	}

	/**
	 * Saves the current patient, which reading a record file overwrites.
	 */
	public static void backupPinfo() {
		// A null patient is backed up as null, and restorePinfo then sets patientInfo back to
		// null.
		bPatientInfo = patientInfo != null ? patientInfo.copy() : null;
		hasPinfoBackup = true;
	}

	public static void restorePinfo() {
		// Before any backupPinfo nothing changes. The saved object itself is assigned, so later
		// edits to patientInfo also change the backup.
		if (hasPinfoBackup)
			patientInfo = bPatientInfo;
	}
}
