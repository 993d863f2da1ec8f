/*
 * Manages the draggable handle buttons of one PW or M-mode measurement overlay, with pwmType 0
 * using PWDrawView and any other value MmodeDrawView for the trash check. Each handle's position
 * is kept in arrPoints as a fraction of baseWidth and baseHeight, so refresh can lay the buttons
 * out again after the drawing area changes size. The first two handles are kept level while
 * dragged unless pwmType and type are both 1. handler receives 1000 when a touch starts and 1001
 * with mId when a handle is released where the trash check succeeds.
 */
package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obbebex.android.hermione.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class PwmMaesureObject {

	public int type = 0;
	int pwmType = 0;
	int btnSize;
	/**
	 * Half of btnSize, used to centre a dragged button on the finger.
	 */
	int half;
	Drawable drawable;
	/**
	 * Handle positions as fractions of baseWidth and baseHeight; a point's index equals its
	 * button's id.
	 */
	public ArrayList<PointF> arrPoints = new ArrayList<PointF>();
	/**
	 * Buttons keyed by id, which is the buttonType given to AddBtn.
	 */
	HashMap<Integer, Button> mapBtns;
	float baseWidth;
	float baseHeight;
	Handler handler;
	/**
	 * Identifies this object in arg1 of message 1001.
	 */
	int mId;

	public PwmMaesureObject(int id , int type, int pwmType, float baseWidth, float baseHeight, Handler handler) {
		this.type = type;
		this.pwmType = pwmType;
		mapBtns = new HashMap<Integer, Button>();
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		this.handler = handler;
		this.mId = id;
	}

	/**
	 * Turns each stored fraction back into pixels for the new size: x 0.25 on a width of 800 with
	 * 40-pixel buttons puts the left edge at 180. The loop visits ids 0 to mapBtns.size()-1.
	 */
	public void refresh(float baseWidth, float baseHeight) {

		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
		for (int i = 0; i < mapBtns.size(); i++) {
			Button b = mapBtns.get(i);
			if (b == null)
				continue;
			b.setX((arrPoints.get(i).x * baseWidth) - btnSize / 2);
			b.setY((arrPoints.get(i).y * baseHeight));
			b.setBackground(drawable);
			b.bringToFront();
		}
	}

	/**
	 * Creates one handle at fraction p and appends p to arrPoints; buttonType must equal the
	 * number of points already added, since it becomes both the view id and the index the touch
	 * handler looks up. size and drawable are stored for the whole object, so refresh uses the
	 * last call's values.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void AddBtn(Context parent, FrameLayout layout, Drawable drawable, PointF p, int size, final int buttonType) {
        this.btnSize = size;
        this.half = btnSize / 2;
       	this.drawable = drawable;
        Button btn = new Button(parent);
        btn.setBackground(this.drawable);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(btn, flp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The button is centred horizontally on the point and hangs below it, matching the layout
        // refresh applies.
        params.leftMargin = (int) ((p.x * baseWidth) - (this.btnSize / 2));
        params.topMargin = (int) (p.y * baseHeight);
        params.width = this.btnSize;
        params.height = this.btnSize;
        btn.setLayoutParams(params);
        btn.setId(buttonType);
        arrPoints.add(p);

        btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("TimeCheck", "Btn buttonType:" + buttonType);
			}
		});
		btn.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ResourceType")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch coordinates are relative to the button; negatives are clamped to 0.
				float x = event.getX();
				float y = event.getY();
				if (x < 0) {
					x = 0;
				}
				if (y < 0) {
					y = 0;
				}
				Message msg = null;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handler.sendEmptyMessage(1000);
					break;
				case MotionEvent.ACTION_MOVE:
                    // Moves that would put the finger left of the layout, or the button's top
                    // above it, are refused with false.
                    if ((v.getX() + (int)x) < 0) {
						return false;
					}
                    if ((v.getY() + (int)y) - btnSize < 0) {
						return false;
					}
                    // The point takes the finger's position less btnSize vertically, and the
                    // button is centred on the finger's x with its bottom edge on the finger: at
                    // left 100, a touch at x 20, width 1000 and size 40, the point x becomes 0.12
                    // and the button's left 100.
                    arrPoints.get(v.getId()).x = ((v.getX() + (int)x) / baseWidth);
                    arrPoints.get(v.getId()).y = ((v.getY() + (int)y - btnSize) / baseHeight);
                    v.setX((v.getX() + (int)x) - half);
                    v.setY((v.getY() + (int)y) - btnSize);
					// the first two points share one horizontal line (an M length's are free: it measures depth)
					if(v.getId() == 0 && !(pwmType == 1 && type == 1)) {
						arrPoints.get(1).y = arrPoints.get(0).y;
						mapBtns.get(1).setY(v.getY());
					}
					if(v.getId() == 1 && !(pwmType == 1 && type == 1)) {
						arrPoints.get(0).y = arrPoints.get(1).y;
						mapBtns.get(0).setY(v.getY());
					}
					if(pwmType == 0) {
						PWDrawView.CheckTrash(v);
					}
					else {
						MmodeDrawView.CheckTrash(v);
					}
					break;
				case MotionEvent.ACTION_UP:
					if(pwmType == 0) {
						if(PWDrawView.CheckTrash(v)) {
							msg = new Message();
							msg.what = 1001;
							msg.arg1 = mId;
							handler.sendMessage(msg);
						}
					}
					else {
						if(MmodeDrawView.CheckTrash(v)) {
							msg = new Message();
							msg.what = 1001;
							msg.arg1 = mId;
							handler.sendMessage(msg);
						}
					}

					break;
				}
				return true;
			}
		});
        mapBtns.put(btn.getId(), btn);
    }
}
