/*
 * Plain data holder with public coordinates for up to four points, type codes, computed results
 * and a text field; it has no behavior, so callers read and write the fields directly.
 */
package com.obbebex.android.hermione.common;

/**
 * 
 * 계측시 사용되는 여러 오브젝트 객체들의 모음
 *
 */

public class MeasureObject {

	public int type;
	public float x;
	public float y;
	public float x2;
	public float x3;
	public float x4;
	public float y2;
	public float y3;
	public float y4;
	public int stringLength;
	
	public int Fetaltype = 0;
	public int VolumeType = 0;
	
	public double retval;
	public double retval2;
	
	public String str;
	
	public double VolumeLength = 0;
	public double FetalLength = 0;
	
}
