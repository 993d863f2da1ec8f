package com.obbebex.android.hermione.utils;

import java.util.Arrays;

/**
 * Constants and lookup tables shared by the scan, record and display code.
 */
public class DEFINE {

	// controlHander message codes sent by ControlSocket
	public static final int CONTROL_H_RECONNECT = 1;
	public static final int CONTROL_H_SERVER_DISCONNECT = 46;

	// a frame is a fixed header followed by lines * samples bytes
	public static final int FRAME_HEADER_LENGTH = 44;
	public static int FRAME_LENGTH = 128 * 1024 + FRAME_HEADER_LENGTH;
	// frames of record files before version 5.3 are stored at the default frame size
	public static final int RECORD_FRAME_SIZE = 128 * 1024 + FRAME_HEADER_LENGTH;

	// edge of the square scan image in pixels
	public static final int IMAGE_SIZE = 512;

	// size limit of a recording, in MB
	public static final long DEFAULT_RECORD_FILE_SIZE = 10;

	// scale of the unzoomed image; set by GlobalVars.getDefaultScale and the full screen mode
	public static float DEFAULT_SCALE = 1.0f;

	// gamma of the gamma buttons 0 to 3
	public static final float[] GAMMA_TABLE = { 1.0f, 1.6f, 2.0f, 1.5f };
	// gray limits of the gray buttons 0 to 3
	public static final int[] GRAY_MIN_TABLE = { 0, 10, 20, 30 };
	public static final int[] GRAY_MAX_TABLE = { 255, 245, 235, 225 };

	// deepest PW sample (cm) for prf 1 to 10: 77 cm / prf (c / 2 PRF), at most 20 cm
	public static final int[] pwDepthTable = { 20, 20, 20, 19, 15, 12, 11, 9, 8, 7 };

	// acoustic output indices shown per focal position: DiagInfoObject indexes them by the focus
	// in cm while live, and on review by the frame's focus, stored in mm and read through
	// GetFocalMessage once more, which comes to five times as far (index 0 to 99 for 20 cm)
	public static final float[] MI_TABLE = new float[100];
	public static final float[] TIB_TABLE = new float[100];
	public static final float[] TIS_TABLE = new float[100];
	static {
		Arrays.fill(MI_TABLE, 0.5f);
		Arrays.fill(TIB_TABLE, 0.1f);
		Arrays.fill(TIS_TABLE, 0.1f);
	}

	// exponents of the gray maps 1 to 7; map 0 is the identity
	private static final double[] GRAYMAP_EXP = { 0.6, 0.8, 1.2, 1.4, 1.6, 1.8, 2.0 };

	public static void ChangeFrameLength(int length) {
		FRAME_LENGTH = length;
	}

	/**
	 * Returns the 256-entry input map of a gray map, or null for map 0 or an unknown id.
	 */
	public static int[] getGraymap(int id) {
		if (id < 1 || id > GRAYMAP_EXP.length)
			return null;
		int[] map = new int[256];
		for (int i = 0; i < 256; i++)
			map[i] = (int) Math.round(255.0 * Math.pow(i / 255.0, GRAYMAP_EXP[id - 1]));
		return map;
	}
}
