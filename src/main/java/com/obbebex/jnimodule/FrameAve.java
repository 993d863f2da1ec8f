package com.obbebex.jnimodule;

public class FrameAve {
	// Used to load the 'bs_frameave' library on application startup.
	static {
		// Throws UnsatisfiedLinkError at class initialization if the library is missing.
		System.loadLibrary("bs_frameave");
	}
 /* 
  * unsigned char *im1
  * unsigned char *im2
  * 
  * output:   new im2 
  */
    public native byte[] frameave(byte[] im1, byte[] im2);

}
