/*
 * Holds one label's text, position, paint, color, index and numeric value, all set in the
 * constructor and read through getters, with no setters.
 */
package com.obbebex.android.hermione.common;

import android.graphics.Paint;

public class DrawObject {
	Paint mPaint;
	float PosX, PosY;
	String msg;
	int color;
	int index = 0;

	double val;

	/**
	 * The Paint is kept by reference, so later changes the caller makes to it also apply here.
	 */
	public DrawObject(String msg, float x, float y, Paint paint, int color,
			int index, double val) {

		this.mPaint = paint;
		this.PosX = x;
		this.PosY = y;
		this.msg = msg;
		this.color = color;
		this.index = index;
		this.val = val;
	}

	public int getColor() {
		return this.color;
	}

	public Paint getPaint() {
		return this.mPaint;

	}

	public float getX() {
		return PosX;
	}

	public float getY() {
		return PosY;
	}

	public String getMsg() {
		return msg;
	}

	public int getIndex() {
		return index;
	}

	public double getVal() {
		return val;
	}

}
