/*
 * Record tying a SnapshotID to a DcmPath, a CompressType code and a PACSSent value, defaulting to
 * empty text and zero.
 */
package com.obbebex.android.hermione.dao;

public class DcmFileInfo {
	public String SnapshotID ="";
	public String DcmPath ="";
	public int CompressType =0;
	public int PACSSent =0;
}
