/*
 * Stand-in for Android OpenCV's org.opencv.android.OpenCVLoader, which Debian's OpenCV Java
 * package lacks: initDebug loads OpenCV's JNI library of this machine (libopencv406-jni, found on
 * java.library.path) and says whether it loaded.
 */
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {
	public static boolean initDebug() {
		try {
			System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
			return true;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}
}
