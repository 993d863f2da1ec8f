/*
 * Draws a vertical depth ruler in centimetres down one side of the scan image and turns touches on
 * it into focus and depth changes. onDraw rebuilds the flRect tap zones, one per half centimetre,
 * from GlobalVars.pixel_start and totlen. It draws the ticks and a triangle marker at zone
 * boundary mFli, and sends the focal message when isSendFirst is set. onTouchEvent maps a tap to a
 * zone index and a vertical drag to a new depth, so a tap can only match a zone after at least one
 * draw has laid the zones out. Changes reach other code through the given handler and
 * GlobalVars.scanHanlder.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;

public class SideRuler extends View
{
	/**
	 * When true, onDraw uses a fixed 12 px text size instead of one scaled by GlobalVars.density.
	 */
	public	boolean		isConverter;
	float 				focusY;
	float 				start;
	float 				end;
	float  				rulerWidth;
	float				heightPx;
	float 				mmValue;
	float				prex, prey;
	float 				mFl, preFl;
	float				mScale;
	float 				focalFloat;
	
	/**
	 * Focus position counted in half-centimetre zones from the top; volatile because the worker
	 * thread started in onDraw clamps it while the UI thread reads it.
	 */
	volatile int 		mFli;
	/**
	 * depth is the ruler length in centimetres and starts at 8; rectCount counts the zones built
	 * during the current draw.
	 */
	int 				depth, rectCount;
	Paint 				mPaint;
	/**
	 * Tap zones, allocated once and refilled on every draw; only the first depth*2 are laid out.
	 */
	RectF 				flRect[];
	
	/**
	 * Receives the depth message (what 4) and the focal message; touches are ignored while it is
	 * null.
	 */
	Handler				handler;
	
	boolean 			isMultFocus=false;
	boolean 			isDraw, isScaled, isFirst=true;
	boolean 			isShow = true;
	/**
	 * isSendFirst asks the next draw to send the focal message, isDepthSend asks it to send the
	 * new depth, and isDrag marks the gesture as a drag so lifting the finger does not also pick a
	 * focus.
	 */
	boolean 			isSendFirst, isDepthSend, isDrag, isMultiOff;
	
	public SideRuler(Context context,  Handler handler) {
		super(context);
		isMultFocus = false;
		depth = 8;
		rectCount = 0;
		mmValue = 0f;
		isScaled = false;
		mFl = 0.0f;
		preFl = 0.0f;
		mFli = 5;
		isDraw = false;
		isSendFirst = false;
		isDrag = false;
		isDepthSend = false;
		isMultiOff = false;
		this.handler = handler;
		
		mPaint = new Paint();
		mPaint.setStrokeWidth(1);
		
		// 61 slots exceed the 48 zones needed at 24 cm, the largest depth dragging can reach.
		flRect = new RectF[61];
		for( int i=0; i<=60; ++i ) flRect[i] = new RectF();
	}
	public SideRuler(Context context, TestScanView view, Handler handler) {
		super(context);
		isMultFocus = false;
		depth = 8;
		rectCount = 0;
		mmValue = 0f;
		isScaled = false;
		mFl = 0.0f;
		preFl = 0.0f;
		mFli = 5;
		isDraw = false;
		isSendFirst = false;
		isDrag = false;
		isDepthSend = false;
		isMultiOff = false;
		this.handler = handler;
		
		mPaint = new Paint();
		mPaint.setStrokeWidth(1);
		
		flRect = new RectF[61];
		for( int i=0; i<=60; ++i ) flRect[i] = new RectF();
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void setShow(boolean b) {
		isShow = b;
	}
	public boolean onTouchEvent(MotionEvent event)
	{
		// Focus and depth change only during a live scan on a non-client device with a handler;
		// otherwise the event is still consumed by returning true.
		if( handler == null || !GlobalVars.isLive || GlobalVars.isClient ) {
			invalidate();
			return true;
		}
		
		int aa = 0;
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				prex = event.getX();
				prey = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if( !isDrag ) {
					mFl = event.getY();
					
					// x is fixed at 10 so only the vertical position decides; a tap that matches
					// no zone leaves mFli as it was.
					for( int i=0; i<=(depth-1)*2; ++i ){
						if( flRect[i].contains(10, mFl)) {
							// Probe type 0 keeps focus even and within 4..32: zone 7 gives 8, zone
							// 2 gives 4, zone 40 gives 32.
							if( GlobalVars.probetype == 0 ){
								if( i == 0 ) mFli = 4;
								else if( i < 4 ) mFli = 4;
								else if( i > 32 ) mFli = 32;
								else if( i%2 > 0 ) mFli = i+1;
								else mFli = i;
								break;
							}
							else if( GlobalVars.probetype == 1 ){
								
								// With multi-focus, zones up to 3 map to themselves (zone 0 to 1),
								// higher odd zones round up to even, and the result is capped at
								// 12.
								if( GlobalVars.isMultiFocusAvailable ) {
									if( i == 0) mFli = 1;
									else if( i <= 3 ) mFli = i;
									else if( i > 3 && i%2 > 0 ) mFli = i + 1;
									else mFli = i;
									
									if( i > 12 ) mFli = 12;
									break;
								} else {
									// Without multi-focus the minimum is 2, zone 3 becomes 4, odd
									// zones above 4 round up, and the cap is 12.
									if( i <= 2 ) mFli = 2;
									else if( i == 3) mFli = 4;
									else if( i > 4 && i%2 > 0 ) mFli = i + 1;
									else mFli = i;
									
									if( i > 12 ) mFli = 12;
									break;
								}
							}
							else if( GlobalVars.probetype == 2 ){
								// Probe type 2 keeps the zone index, odd values included, clamped
								// to 2..24.
								if( i == 0 ) mFli = 2;
								else if( i < 2 ) mFli = 2;
								else if( i > 24 ) mFli = 24;
								else mFli = i;
								break;
							}
						}
					}
					Log.i("TimeCheck", "mFl:"+mFl+"  mFli:"+mFli);
					// The focal message itself goes out from the next onDraw when it reaches zone
					// mFli.
					isSendFirst = true;
				}
				else {
					prey = event.getY();	
					// A drag ended: onDraw sends the new depth, then its worker clamps the focus
					// to it.
					isDepthSend = true;
					Log.i("FocalChange", "aa:"+depth);
				}
				
				// Message 3 to the scan handler follows every lift, whether tap or drag.
				if(GlobalVars.scanHanlder !=null)
					GlobalVars.scanHanlder.sendEmptyMessage(3);
				isDrag = false;
				
				prey = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				{
					aa = (int) (prey - event.getY());
					// A positive aa means the finger moved up. Because prey resets only when depth
					// changes, each 80/GlobalVars.scale px of travel changes depth by one; at
					// scale 2 that is 40 px per centimetre.
					if( aa > 80.0f/GlobalVars.scale ) {
						isDrag = true;
						
						if( GlobalVars.probetype == 0 ) {
							// Probe type 0 stops at 24 cm with PWM enabled and 20 otherwise; types
							// 1 and 2 stop at 10 and 14.
							if( (GlobalVars.isPWMEnable? 24: 20) > depth  ){
								depth += 1;
								prey = event.getY();
								Log.v("TimeCheck", "a:"+depth+" aa:"+aa);
							}
						}
						else if( GlobalVars.probetype == 1 ){
							if( 10 > depth  ){
								depth += 1;
								prey = event.getY();
								Log.v("TimeCheck", "a:"+depth+" aa:"+aa);
							}
						}
						else if( GlobalVars.probetype == 2 ){
							if( 14 > depth  ){
								depth += 1;
								prey = event.getY();
								Log.v("TimeCheck", "a:"+depth+" aa:"+aa);
							}
						}
						
					}
					else if( aa < -80.0f/GlobalVars.scale ) {
						isDrag = true;
						
						if( GlobalVars.probetype ==  0 ) {
							// Shortening stops at 8 cm for probe type 0 in Doppler, 4 cm
							// otherwise, and 3 cm for other probe types.
							if( GlobalVars.dopplerParam.isDoppler ){
								if( 8 < depth ) {
									depth -= 1;
									prey = event.getY();
									Log.v("TimeCheck", "a:"+depth+" aa:"+aa);
								}
							} 
							else if( 4 < depth  ){
								depth -= 1;
								prey = event.getY();
								Log.v("TimeCheck", "a:"+depth+" aa:"+aa);
							}
						}
						else {
							if( 3 < depth  ){
								depth -= 1;
								prey = event.getY();
								Log.v("TimeCheck", "a:"+depth+" aa:"+aa);
							}
						}
					} else if( Math.abs(aa) > 60 )
						isDrag = true;
				}
				break;
		}
		
		invalidate();
		return true;
	}
	
	public void setScale(float scale, float focusY ) {
		this.focusY = focusY;
		mScale = scale;
		isScaled = (scale >= 1.0f );
		invalidate();
	}
	/**
	 * Converts a focal value to a zone index: divided by 5 when multi-focus is on or capb is 1 (fl
	 * 40 gives 8), else doubled (fl 4 gives 8). The view is not redrawn here.
	 */
	public void setFL(int fl, int multiFocus, int capb){
		Log.e("FocalChange", "setFL2 :"+ fl + " MF:"+ multiFocus + "  isMFable:"+ capb);
		if( multiFocus != 0 ) {
			mFli = fl/5;
			isMultFocus = true;
		} else if(capb == 1 ){
			mFli = fl/5;
			isMultFocus = false;
		}
		else {
			mFli = fl*2;
			isMultFocus = false;
		}
	}
	/**
	 * When multi-focus is available the value is already a zone index, otherwise it is doubled;
	 * the marker colour follows GlobalVars.isMultiFocusEnable.
	 */
	public void setFL(int fl) {
		Log.e("FocalChange", "setFL :"+ fl + "  MF avail:"+ GlobalVars.isMultiFocusAvailable );
		if( GlobalVars.isMultiFocusAvailable ){
			mFli = fl;
			isMultFocus = GlobalVars.isMultiFocusEnable;
		}
		else { 
			mFli = fl*2;
			isMultFocus = false;
		}
	}
	/**
	 * Sets depth directly, without the drag path's limits, a redraw or the depth message.
	 */
	public void setDp(int dp) {
		depth = dp;
	}
	/**
	 * Pixels per millimetre of ruler: 600 px over 8 cm gives 7.5.
	 */
	float getVal(int depth) {
		return GlobalVars.totlen/depth /10.f;
	}
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		
		if( !isShow ) return;
		
		GlobalVars.sider_width = canvas.getWidth();
		
		float x = GlobalVars.fy;
		float y = GlobalVars.scale;
		float w = GlobalVars.dy;
		float h = GlobalVars.scale;
	
		float halfHeight = canvas.getHeight()/2;
		float r = canvas.getHeight();
		
		// Depth is reported from the draw that follows the end of a drag.
		if( isDepthSend ) {
			isDepthSend = false;
			
			Message message = new Message();
			message.what = 4;
			message.arg1 = depth;
			if( handler != null )
				handler.sendMessage(message);
			
			// after a short delay, clamp the focus into the new depth and request a focus resend
			new Thread(){
				public void run(){
					try {
						sleep(10);
						
						// (depth-1)*2 is the deepest allowed focus: at depth 4, mFli is cut to 6.
						if( mFli >= (depth-1)*2 )
							mFli =  (depth-1)*2;
						
						isSendFirst = true;
						if(GlobalVars.scanHanlder !=null)
						GlobalVars.scanHanlder.sendEmptyMessage(3);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}		
				}
			}.start();
		}	
		
		rectCount = 0;
		mmValue = 0.f;
		int clr;

		clr = Color.argb(178, 255, 255, 255);
		
		mPaint.setColor(clr);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		
		// cVal is pixels per half-millimetre tick, so tick depth*20 lands exactly on end.
		float cVal = getVal(depth)/2;
		start = GlobalVars.pixel_start;
		end = start + GlobalVars.totlen;
		// Leaves 5 px on the right so the 2 px spine drawn at rulerWidth stays on the canvas.
		rulerWidth = getWidth() -5;
		isFirst = false;
		float txtVal = GlobalVars.density*10;
		mPaint.setTextSize(txtVal);
		
		if(isConverter) {
			mPaint.setTextSize(12.0f);
		}
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		mPaint.setStrokeWidth(2);
		
		canvas.drawLine(rulerWidth*0.4f, start, rulerWidth, start, mPaint);
		canvas.drawLine(rulerWidth, start, rulerWidth, end, mPaint);
		
		// ydpi/2.54 is device pixels per centimetre, used below to test whether the ruler is at
		// least true size.
		float mmPerPixelY = GlobalVars.metrics.ydpi/ 2.54f;
		
        // Each tenth tick closes a half-centimetre tap zone, giving depth*2 zones.
        for(float i = 1; i <= depth * 10 * 2; i = i + 1) {
        	if (i % 10 == 0) {
        		if (rectCount == 0) {
        			flRect[0].left = 0;
        			flRect[0].right = rulerWidth;
        			flRect[0].top = start;
        			flRect[0].bottom = start + cVal * i;
        		}
        		else {
        			if( rectCount >= flRect.length )rectCount = flRect.length-1;
        				flRect[rectCount].left = 0;
        				flRect[rectCount].right = rulerWidth;
        				// Starts 0.1 px below the previous zone, so a tap inside that gap matches
        				// no zone.
        				flRect[rectCount].top = flRect[rectCount-1].bottom + 0.1f;
            			flRect[rectCount].bottom = start + cVal * i;
        		}
        		rectCount++;
        		// The marker sits on the bottom edge of zone mFli-1, mFli half centimetres down;
        		// mFli 8 puts it at 4 cm. If no zone count equals mFli, neither the marker nor the
        		// message appears.
        		if( rectCount == mFli ) { 
    				Path p = new Path();
    				p.moveTo(rulerWidth*0.2f, start + (cVal * i) + (0.15f*rulerWidth));
    				p.lineTo(rulerWidth*0.2f, start + (cVal * i) - (0.15f*rulerWidth));
    				p.lineTo(rulerWidth*0.4f, start + cVal * i);
    				p.lineTo(rulerWidth*0.2f, start + (cVal * i)+(0.15f*rulerWidth));
    				p.close();
    				Paint p1 = new Paint();
    				
    				int fc = Color.argb(178,255,255,255);
    				// Yellow shows multi-focus, either live with it enabled or set through setFL;
    				// otherwise the marker is the same translucent white as the ticks.
    				if( GlobalVars.isLive && GlobalVars.isMultiFocusEnable ||
    						isMultFocus ) {
    					fc = Color.argb(178,255,255,0);
    				}
    				p1.setColor(fc);
    				canvas.drawPath(p, p1);
    				
        			isDraw = true;
        			if(isSendFirst) {
        				isSendFirst = false;
        				// The zone count equals mFli here, and isSendFirst is cleared so the
        				// message goes out once per request.
        				Message msg = GlobalVars.GetFocalMessage(rectCount);
        				if( handler != null )
        					handler.sendMessage(msg);
        			}
    			}
        		// Whole centimetres: the tick starts at 50% width every 5 cm and at 70% otherwise.
        		if( i%20 == 0 ) {
        			
        			if( i%100 == 0 ) 
        				canvas.drawLine(0.5f*rulerWidth, start + cVal * i, rulerWidth, start + cVal * i, mPaint);
        			else {
        				if( cVal*20 >= mmPerPixelY ){
        					canvas.drawLine(rulerWidth*0.7f, start + cVal * i, rulerWidth, start + cVal * i, mPaint);
        				}
        				else
        				{
        					canvas.drawLine(rulerWidth*0.7f, start + cVal * i, rulerWidth, start + cVal * i, mPaint);
        				}
        			}
        			
        			// Only the final centimetre gets a label, written above its line, and a longer
        			// line from 20%.
        			if( i == depth*20 )
        			{
        				String txt = (int)(i/ 20.f) +"cm";
                		canvas.drawText(txt, rulerWidth*0.2f ,start+(cVal*i)-cVal, mPaint);
                		canvas.drawLine(rulerWidth*0.2f, start + cVal * i, rulerWidth, start + cVal * i, mPaint);
        			}
        			
        			String txt = (int)(i/ 10.f) +"cm";
            		float txtWidth = mPaint.measureText(txt);
        		}
        	}
        	// Ticks every 2 mm appear only when a centimetre on screen spans at least a physical
        	// centimetre.
        	if( cVal*20 >= mmPerPixelY ) {
        		  if( i%4 == 0 && i%20 != 0) {
        			  canvas.drawLine(rulerWidth*0.8f, start+cVal*i, rulerWidth, start+cVal*i, mPaint);
        		  }
            	}	
        }
    }
}
