/*
 * Shows a bitmap fitted to the view and centered, zoomed around GlobalVars.fx/fy by
 * GlobalVars.scale, with an outline from the GlobalVars rect bounds. A single-finger drag records
 * a start and an end point. onDraw orders these into left/top/right/bot and checks them against
 * the bitmap's on-screen bounds. Until setBitmap has run, only the base view is drawn.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.utils.Log;

public class EnhanceView extends View {
	public float scale = 1f;
    public Bitmap drawBitmap;
    public float padx, pady;
    
    public EnhanceView(Context context) {
        super(context);

        mPaint.setColor(0xffff0000);
        mPaint.setStrokeWidth(1);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        
        // Only one-pointer events update the points; every event triggers a redraw and is
        // consumed, so the rest of the drag keeps arriving.
        setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int pointerCount = event.getPointerCount();

				if (pointerCount == 1) {
					switch(event.getAction()) {
					// A new press clears the previous rectangle before recording its start.
					case MotionEvent.ACTION_DOWN:
						ResetROI();
						startx = event.getX();
                        starty = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						endx = event.getX();
                        endy = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						endx = event.getX();
                        endy = event.getY();
                        // Lifting the finger ends select mode.
                        isSelMode = false;
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					}
				}
				
				invalidate();
				
				return true;
			}
		});
    }
    
    boolean isSelMode = false;
    
    public void setSelectMode(boolean b) {
    	isSelMode = b;
    }
    
    public void ResetROI() {
    	startx = 0;
		starty = 0;
		endx = 0;
		endy = 0;
        
        invalidate();
    }

    Paint mPaint = new Paint();
    float centerx, centery;

    float startx, starty, endx, endy;
    float left, top, right, bot;
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerx = canvas.getWidth() / 2;
        centery = canvas.getHeight() / 2;

        if (drawBitmap != null) {
        	canvas.scale(GlobalVars.scale, GlobalVars.scale, GlobalVars.fx, GlobalVars.fy);
            // Offsets that center the bitmap: centerx 600 and a 1000-pixel-wide bitmap give padx
            // 100.
            padx = centerx - drawBitmap.getWidth() / 2;
            pady = centery - drawBitmap.getHeight() / 2;
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(drawBitmap, padx, pady, mPaint);
            
            canvas.drawRect(GlobalVars.rLeft, GlobalVars.rTop, GlobalVars.rRight, GlobalVars.rBot, mPaint);
            
            left = startx;
            right = endx;
            top = starty;
            bot = endy;

            // Swaps so left <= right and top <= bot: start (300,200) and end (100,50) give left
            // 100, top 50, right 300, bot 200.
            if(right < left) {
            	right = left;
            	left = endx;
            }
            if(bot < top) {
            	bot = top;
            	top = endy;
            }
            if(left < padx)
            	return;
            if(left > padx + drawBitmap.getWidth())
            	return;
            if(top < pady)
            	return;
            if(top > pady + drawBitmap.getHeight())
            	return;
            if(right < padx)
            	return;
            if(right > padx + drawBitmap.getWidth())
            	return;
            if(bot < pady)
            	return;
            if(bot > pady + drawBitmap.getHeight())
            	return;
        }
	}

    public void refresh(int num) {
        invalidate();
    }

    public void setBitmap(final Bitmap bmp) {
    	try {
            // Posted so the view's size is read later on the UI thread rather than during this
            // call.
            post(new Runnable() {
				@Override
				public void run() {
	    	    	// Fits by the shorter view side: a 1200x800 view and a 600x400 bitmap give
	    	    	// scale 800 / 400 = 2 and a 1200x800 copy.
	    	    	if(getWidth() > getHeight())
	    	    		scale = ((float)getHeight()) / bmp.getHeight();
	    	    	else
	    	    		scale = ((float)getWidth()) / bmp.getWidth();
	    	    	Log.e("TimeCheck", "Enhance scale:" + scale);
	    	        drawBitmap = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * scale), (int)(bmp.getHeight() * scale), true);
	    	        invalidate();
				}
    		});
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }
}
