/*
 * Keeps a multi-line text note and the rectangle that bounds it on a canvas. handleKeyDown edits
 * the text, with Enter adding a line break. drawAnnotation draws each line and then resizes the
 * shared rectangle to fit the widest line and the number of lines, adding a dashed yellow border
 * only while editable. move repositions the rectangle and toggles the soft keyboard, estimating
 * the width from the character count until the next draw replaces it.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

public class Annotation {

	public static int ANNOTATION_FONT_SIZE = 20;
	/**
	 * Estimated width of one character, 60% of the font size in integer math: 20 * 6 / 10 = 12.
	 */
	public static int ANNOTATION_FONT_WIDTH = ANNOTATION_FONT_SIZE * 6 / 10; 
	public static int ANNOTATION_FONT_HEIGHT = ANNOTATION_FONT_SIZE;
	public static int ANNOTATION_RECT_HEIGHT = 32;

	private Context mContext;
	private Paint pText;
	private Paint pRect;
	private RectF mRect;
	private StringBuffer mAnnotation;
	private boolean isEditable;
	private boolean isKeyBoardVisibile = false;


	public Annotation(Context context, float x, float y)
	{
		mContext = context;
		// Placeholder 100 x 30 box, replaced by the measured size on the first draw.
		mRect = new RectF(x, y, x+100, y+30);

		pRect = new Paint();
		pRect.setAntiAlias(true);
		pRect.setColor(Color.YELLOW);
		pRect.setStyle(Style.STROKE);
		pRect.setStrokeWidth(1);
		// Dashed border with 10 px drawn and 10 px skipped.
		pRect.setPathEffect(new	DashPathEffect(new float[] {10, 10}, 0));

		pText = new Paint();
		pText.setAntiAlias(true);
		pText.setColor(Color.MAGENTA);
		pText.setStrokeWidth(1);
		pText.setTextSize(ANNOTATION_FONT_SIZE);
		mAnnotation = new StringBuffer();
	}

	public void drawAnnotation(Canvas canvas)
	{
		float maxWidth = 0;
		String s = mAnnotation.toString();

		int len = mAnnotation.length();
		String delims = "\n";
		// split drops trailing empty strings, so a just-typed Enter adds no drawn line until a
		// character follows it, while empty text still yields one empty token.
		String[] tokens = s.split(delims);

		// ascent is negative, so negating it and adding descent gives the full glyph height.
		float lineHeight = (-pText.ascent() + pText.descent());
		if (pText.getStyle() == Style.FILL_AND_STROKE || pText.getStyle() == Style.STROKE) {
			lineHeight += pText.getStrokeWidth();
		}
		float lineGap = 0.2f * lineHeight;
		// Text is inset one estimated character width from the left, with the first baseline one
		// font size below the top; left 10 gives txtX 22.
		float txtX = mRect.left + ANNOTATION_FONT_WIDTH;
		float txtY = mRect.top + ANNOTATION_FONT_HEIGHT;
		for (int i = 0; i < tokens.length; i++) {
			canvas.drawText(tokens[i], txtX, txtY + i * (lineHeight + lineGap), pText);
			float tmpWidth = (float) pText.measureText(tokens[i]);
			if (maxWidth < tmpWidth)
				maxWidth = tmpWidth;
		}

		mRect.right = txtX + maxWidth;
		// The height counts a gap after every line, including the last: two lines give txtY + 2.4
		// * lineHeight.
		mRect.bottom = txtY + tokens.length * (lineHeight + lineGap);
		if(isEditable)
			canvas.drawRect(mRect, pRect);
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * Delete is a no-op on empty text, and Enter stores '\n', which drawAnnotation splits into a
	 * new line.
	 */
	public void handleKeyDown(KeyEvent event) {
		int key = event.getKeyCode(); 
		switch (key) { 
		case KeyEvent.KEYCODE_DEL: 
			if (mAnnotation.length() > 0)
				mAnnotation.deleteCharAt(mAnnotation.length()-1);
			break;
		case KeyEvent.KEYCODE_ENTER: 
			mAnnotation.append("\n");
			break;
		default:
			// Keys with no character give 0, which is ignored.
			char ch = (char) event.getUnicodeChar();
			if (ch != 0)
				mAnnotation = mAnnotation.append(ch);
			break;
		}
	}

	/**
	 * Returns the live rectangle, so changes by the caller affect the next draw.
	 */
	public RectF getRectF() {
		return mRect;
	}

	public void move(float x, float y) {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm!=null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

		mRect.left = x;
		mRect.top = y;
		// Width estimated from the character count, for example 5 characters give 60 px;
		// drawAnnotation overwrites it with the measured width.
		mRect.right = mRect.left + mAnnotation.length() * ANNOTATION_FONT_WIDTH;
		mRect.bottom = y + ANNOTATION_RECT_HEIGHT;
	}
}
