/*
 * Draws a dashed gate or line overlay over an image and turns single-finger touches into a scan
 * line index (0 to 127) and a sample index (0 to 1023). On release it writes these into
 * GlobalVars.pwParam and sends them out through GlobalVars.controlSocket. For probetype 1, lines
 * and samples sit on a rectangular grid centred on the view; for probetype 0 they are rays turned
 * about a sector apex, and the JNI call positionToScanline maps touches. InitPos and setInitPost
 * post work to the UI thread that seeds pwx, pwy and the current line and sample, and onDraw draws
 * the overlay only while pwx and pwy are both nonzero. Most geometry is recomputed from GlobalVars
 * on each pass, so the fields hold the last values shared between touch handling and drawing.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;

public class PWUIView extends View {

	private ScaleGestureDetector mScaleDetector;

	/**
	 * Set by setAngle, but onDraw reloads both from GlobalVars.pwParam each time it draws the
	 * overlay, so values set here last only until the next drawn frame.
	 */
	public int steer, corr;

	/**
	 * Gate depth in GlobalVars.depth units; on release it is multiplied by 10 to give
	 * pwParam.scan_start_depth and the snapped gate step.
	 */
	double currDepth = 1.5;

	/**
	 * For probetype 1 this is the gate centre in view pixels; for probetype 0 both are set to 1
	 * only so that onDraw's nonzero test passes. While either is 0, onDraw draws nothing.
	 */
	float pwx, pwy;
	/**
	 * Pixels per depth step, used to move the touch point and gate edges by half of
	 * pwParam.sample_volume.
	 */
	float mmPerPixel;

	/**
	 * Scan line index (valid grid 0..127) and sample index along that line (0..1023), chosen by
	 * touch or seeded from pwParam.
	 */
	double currLine, currSample;
	public boolean isDeepCleanMode = true;
	/**
	 * Set on ACTION_DOWN when the touch lands outside the image; while true, ACTION_MOVE is
	 * ignored and ACTION_UP sends nothing.
	 */
	boolean isIgnore = false;

	double ratio;

	/**
	 * Dividing linePerPixel by glWidth gives the fraction of the width one scan line spans;
	 * samplePerPixel works the same way over glHeight for probetype 1.
	 */
	double linePerPixel, samplePerPixel;
	/**
	 * Image bounds as fractions of view width and height, centred on 0.5: with linePerPixel 3 and
	 * glWidth 1000, startLine = 0.5 - 0.003*64 = 0.308 and endLine = 0.308 + 0.003*128 = 0.692.
	 */
	double startLine, endLine, startSample, endSample;

	/**
	 * While true, ACTION_MOVE is ignored; ACTION_UP clears it.
	 */
	boolean isMulti = false;

	Paint mPaint = new Paint();

	Handler pwHandler;

	Path path;

	Paint linePaint;

	/**
	 * Canvas size recorded in onDraw and used to place pwx and pwy on clamped touches, so they
	 * stay 0 until the first draw.
	 */
	float viewWidth;
	float viewHeight;
	
	/**
	 * The handler receives edge-swipe events (what 20 and 21) and the what 2 notice on a PW
	 * release; GlobalVars must already hold totlen and depth, because mmPerPixel is computed here.
	 */
	public PWUIView(Context context, Handler handler) {
		super(context);

		mPaint.setColor(0xff00ff00);
		mPaint.setStrokeWidth(3f);
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		pwHandler = handler;

		linePaint = new Paint();

		linePaint.setColor(0xff00ff00);
		linePaint.setStrokeWidth(3);
		linePaint.setDither(true);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// CLEAR makes anything drawn with this paint erase destination pixels to transparent
		// instead of painting green.
		linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Dashes of 8 pixels on and 8 off, starting 2 pixels into the pattern.
		mPaint.setPathEffect(new DashPathEffect(new float[] { 8, 8, 8, 8, 8,
				8 }, 2));

		path = new Path();

		pwx = 0;
		pwy = 0;

		mmPerPixel = GlobalVars.totlen / (float) (GlobalVars.depth * 10);

	}

	/**
	 * Rebuilds the overlay position from the values already in GlobalVars.pwParam. The work is
	 * posted so that it runs on the UI thread, where onDraw also reads these fields.
	 */
	public void InitPos() {
		post(new Runnable() {
			public void run() {
				// invalidate only schedules a draw, which runs after this runnable returns, so the
				// values computed below are in place by then.
				invalidate();

				if (GlobalVars.probetype == 1) {
					ratio = GlobalVars.depth / GlobalVars.totlen;
					linePerPixel = 0.03 / ratio;
					startLine = 0.5 - (linePerPixel / GlobalVars.glWidth * 64);
					endLine = (startLine + (linePerPixel / GlobalVars.glWidth * 128));

					samplePerPixel = (GlobalVars.depth / 1024.0)
							/ ratio;

					startSample = 0.5 - (samplePerPixel / GlobalVars.glHeight * 512);
					endSample = (startSample + (samplePerPixel
							/ GlobalVars.glHeight * 1024));

					startLine = 0.5 - (linePerPixel / GlobalVars.glWidth * 64);
					startSample = 0.5 - (samplePerPixel / GlobalVars.glHeight * 512);

					// Gate depth as a fraction of the full depth range, which is mapped onto the
					// 1024 samples for pwy.
					float dot = (float) (GlobalVars.pwParam.scan_start_depth
							/ (GlobalVars.depth * 10));
					// Converts the stored line into a pixel x: with startLine 0.308, linePerPixel
					// 3, glWidth 1000 and scan_line 64, pwx = (0.308 + 0.192) * 1000 = 500, the
					// view centre.
					pwx = ((float) startLine + (float) (linePerPixel
							/ GlobalVars.glWidth * GlobalVars.pwParam.scan_line)) * GlobalVars.glWidth;
					pwy = ((float) startSample + (float) (samplePerPixel
							/ GlobalVars.glHeight * (1024f * dot))) * GlobalVars.glHeight;

				} else if (GlobalVars.probetype == 0) {
					// The sector path keeps line and sample indices instead of pixels; onDraw
					// turns them into rotated coordinates itself.
					currLine = (GlobalVars.pwParam.scan_line);
					// & 0xff reads the stored depth as 0..255, undoing the byte cast made on
					// release; with a stored 40 and depth 8, currSample = 40 / 80 * 1024 = 512.
					currSample = ((GlobalVars.pwParam.scan_start_depth & 0xff) / (double) (GlobalVars.depth * 10))
							* 1024;

					if (currLine > 0 && currLine < 127 && currSample > 1
							&& currSample < 1023) {
						isIgnore = false;
					} else {
						isIgnore = true;
					}

					ratio = GlobalVars.depth / GlobalVars.totlen;
					linePerPixel = 0.03 / ratio;

					startLine = 0.5 - (linePerPixel / GlobalVars.glWidth * 64);
					endLine = (startLine + (linePerPixel / GlobalVars.glWidth * 128));
					samplePerPixel = (GlobalVars.depth / 1024.0)
							/ ratio;

					startSample = 0.5 - (samplePerPixel / GlobalVars.glHeight * 512);
					endSample = (startSample + (samplePerPixel
							/ GlobalVars.glHeight * 1024));

					mPaint.setColor(Color.argb(255, 199, 179, 61));
					mPaint.setStrokeWidth(2f);

					mmPerPixel = GlobalVars.totlen
							/ (float) (GlobalVars.depth * 10);

					float vh = GlobalVars.glHeight;

					double r1, l, h;
					r1 = 1.50146627;
					h = GlobalVars.depth;

					// vh cancels, so l is 1 / r1, about 0.666 of the view height: the
					// apex-to-bottom length of the sector.
					l = vh / r1 / vh;

					// sector apex and the start/end of the imaged depth range (normalized units)
					double sampleStart2 = 0.5 - ((6 / (h + 6)) * l + ((h / 2) / (h + 6)) * l);
					// With l about 0.666 and depth h = 10, sampleStart2 is about 0.042, sampleEnd1
					// about 0.708 and sampleStart1 = 0.042 + 0.666 * 6 / 16, about 0.292, so the
					// imaged range starts a fixed 6 depth units below the apex.
					double sampleEnd1 = sampleStart2 + l;
					double sampleStart1 = sampleStart2 + (l / (h + 6)) * 6;

					// Recomputed here as the normalized length of one sample along a ray,
					// replacing the grid value set just above.
					samplePerPixel = (sampleEnd1 - sampleStart1) / 1024;

					PointF linea = new PointF(), lineb = new PointF(), linec = new PointF(), linee = new PointF(), linef = new PointF();

					rotate(0.5, sampleStart1, 0.5,
							sampleStart2,
							(64 - currLine) * 0.45478525f, linea);
					rotate(0.5, sampleEnd1, 0.5,
							sampleStart2,
							(64 - currLine) * 0.45478525f, lineb);

					rotate(0.5,
							sampleStart1 + samplePerPixel
									* (currSample - GlobalVars.pwParam.sample_volume
											* 10),
							0.5,
							sampleStart2,
							(64 - currLine) * 0.45478525f, linec);

					rotate(0.5,
							sampleStart1 + samplePerPixel
									* (currSample - GlobalVars.pwParam.sample_volume
											* 10),
							0.5,
							sampleStart2,
							(64 - (currLine + 1)) * 0.45478525f, linee);

					rotate(0.5,
							sampleStart1 + samplePerPixel
									* (currSample - GlobalVars.pwParam.sample_volume
											* 10),
							0.5,
							sampleStart2,
							(64 - (currLine - 1)) * 0.45478525f, linef);

					double pwAng = Math.abs(linee.x - linef.x);
					double pwAng1 = Math.abs(linee.y - linef.y);

					pwAng = Math.abs(Math.sqrt(pwAng * pwAng + pwAng1 * pwAng1));

					// Marks the overlay as active for onDraw; the sector branches draw from
					// currLine and currSample, not from these coordinates.
					pwx = 1;
					pwy = 1;
				}

				Log.e("TimeCheck", "InitPos pwm line:" + (int) GlobalVars.pwParam.scan_line + "currLine:" + currLine);
				Log.e("TimeCheck", "InitPos pwm sample:" + (int) GlobalVars.pwParam.scan_start_depth + " currSample:" + currSample);

			}
		});
	}

	/**
	 * Like InitPos, but for probetype 1 the position comes from the line and depth arguments
	 * instead of pwParam. For probetype 0 only line is used; the sample is still read from
	 * pwParam.scan_start_depth and depth is only logged.
	 */
	public void setInitPost(final int line, final int depth) {

		post(new Runnable() {

			@Override
			public void run() {
				if (GlobalVars.probetype == 1) {
					ratio = GlobalVars.depth / GlobalVars.totlen;
					linePerPixel = 0.03 / ratio;
					startLine = 0.5 - (linePerPixel / GlobalVars.glWidth * 64);
					endLine = (startLine + (linePerPixel / GlobalVars.glWidth * 128));

					samplePerPixel = (GlobalVars.depth / 1024.0)
							/ ratio;

					startSample = 0.5 - (samplePerPixel / GlobalVars.glHeight * 512);
					endSample = (startSample + (samplePerPixel
							/ GlobalVars.glHeight * 1024));

					startLine = 0.5 - (linePerPixel / GlobalVars.glWidth * 64);
					startSample = 0.5 - (samplePerPixel / GlobalVars.glHeight * 512);

					// depth here is the argument, in the same tenths-of-depth units as
					// pwParam.scan_start_depth.
					float dot = (float) (depth
							/ (GlobalVars.depth * 10));
					pwx = ((float) startLine + (float) (linePerPixel
							/ GlobalVars.glWidth * line)) * GlobalVars.glWidth;
					pwy = ((float) startSample + (float) (samplePerPixel
							/ GlobalVars.glHeight * (1024f * dot))) * GlobalVars.glHeight;

				} else if (GlobalVars.probetype == 0) {
					currLine = line;
					currSample = ((GlobalVars.pwParam.scan_start_depth & 0xff) / (double) (GlobalVars.depth * 10))
							* 1024;

					ratio = GlobalVars.depth / GlobalVars.totlen;
					linePerPixel = 0.03 / ratio;

					startLine = 0.5 - (linePerPixel / GlobalVars.glWidth * 64);
					endLine = (startLine + (linePerPixel / GlobalVars.glWidth * 128));
					samplePerPixel = (GlobalVars.depth / 1024.0)
							/ ratio;

					startSample = 0.5 - (samplePerPixel / GlobalVars.glHeight * 512);
					endSample = (startSample + (samplePerPixel
							/ GlobalVars.glHeight * 1024));

					mPaint.setColor(Color.argb(255, 199, 179, 61));
					mPaint.setStrokeWidth(2f);

					mmPerPixel = GlobalVars.totlen
							/ (float) (GlobalVars.depth * 10);

					float vh = GlobalVars.glHeight;

					double r1, l, h;
					r1 = 1.50146627;
					h = GlobalVars.depth;

					l = vh / r1 / vh;

					// sector apex and the start/end of the imaged depth range (normalized units)
					double sampleStart2 = 0.5 - ((6 / (h + 6)) * l + ((h / 2) / (h + 6)) * l);
					double sampleEnd1 = sampleStart2 + l;
					double sampleStart1 = sampleStart2 + (l / (h + 6)) * 6;

					samplePerPixel = (sampleEnd1 - sampleStart1) / 1024;

					PointF linea = new PointF(), lineb = new PointF(), linec = new PointF(), linee = new PointF(), linef = new PointF();

					rotate(0.5, sampleStart1, 0.5,
							sampleStart2,
							(64 - currLine) * 0.45478525f, linea);
					rotate(0.5, sampleEnd1, 0.5,
							sampleStart2,
							(64 - currLine) * 0.45478525f, lineb);

					rotate(0.5,
							sampleStart1 + samplePerPixel
									* (currSample - GlobalVars.pwParam.sample_volume
											* 10),
							0.5,
							sampleStart2,
							(64 - currLine) * 0.45478525f, linec);

					rotate(0.5,
							sampleStart1 + samplePerPixel
									* (currSample - GlobalVars.pwParam.sample_volume
											* 10),
							0.5,
							sampleStart2,
							(64 - (currLine + 1)) * 0.45478525f, linee);

					rotate(0.5,
							sampleStart1 + samplePerPixel
									* (currSample - GlobalVars.pwParam.sample_volume
											* 10),
							0.5,
							sampleStart2,
							(64 - (currLine - 1)) * 0.45478525f, linef);

					double pwAng = Math.abs(linee.x - linef.x);
					double pwAng1 = Math.abs(linee.y - linef.y);

					pwAng = Math.abs(Math.sqrt(pwAng * pwAng + pwAng1 * pwAng1));

					pwx = 1;
					pwy = 1;
				}

				Log.e("TimeCheck","pwm line:" + (int) GlobalVars.pwParam.scan_line + "  line:" + line);
				Log.e("TimeCheck","pwm sample:" + (int) GlobalVars.pwParam.scan_start_depth + " depth:" + depth + " pwx:" + pwx + "  pwy:" + pwy);
				invalidate();
			}
		});

	}

	/**
	 * A right-edge or left-edge touch is forwarded to the handler and not consumed. Any other
	 * single-finger gesture moves the gate or line, and on release the choice is sent out.
	 * Two-finger events do nothing here.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		int pc = event.getPointerCount();

		if (!GlobalVars.isLive) {
			// Returning false leaves the event unconsumed, so touches have no effect while not
			// live.
			return false;
		}

		// The right 10% and left 20% of the width act as side strips: a copy of the event is
		// forwarded, because the view's own event object is reused once this call returns.
		if (x > GlobalVars.glWidth * .9) {

			Message msg = new Message();
			msg.what = 20;
			msg.obj = MotionEvent.obtain(event);

			pwHandler.sendMessage(msg);

			return false;
		} else if (x < GlobalVars.glWidth * .2) {

			Message msg = new Message();
			msg.what = 21;
			msg.obj = MotionEvent.obtain(event);

			pwHandler.sendMessage(msg);

			return false;
		}

		try {
			switch (pc) {

			case 1:

				int action = event.getAction();

				switch (action) {

				case MotionEvent.ACTION_DOWN:

					// Outside PW and M mode, the touch is consumed without moving anything.
					if (!(GlobalVars.isPWmode || GlobalVars.isMmode)) {
						return true;
					}

					x = event.getX();

					// The finger marks the gate centre, so y is lifted by half the sample volume
					// in pixels before it is mapped to a sample.
					y = event.getY()
							- (mmPerPixel * (GlobalVars.pwParam.sample_volume / 2));

					x = x / GlobalVars.glWidth;
					y = y / GlobalVars.glHeight;

					if (GlobalVars.probetype == 1) {

						// Inverts the grid mapping: with x = 0.5, startLine 0.308 and 0.003 per
						// line, (0.5 - 0.308) / 0.003 = 64.
						currLine = Math.round((x - startLine) / (linePerPixel / GlobalVars.glWidth));
						currSample = Math.round((y - startSample) / (samplePerPixel / GlobalVars.glHeight));
						// Converts the sample index into depth units using samples per unit of
						// depth.
						currDepth = currSample
								/ (GlobalVars.samples / (float) GlobalVars.depth);

						if (currLine >= 0 && currLine < 128
								&& currSample > 0 && currSample < 1024) {
							isIgnore = false;
						} else {
							isIgnore = true;
						}

					} else if (GlobalVars.probetype == 0) {

						// The native call returns [line, sample] for the normalized touch point on
						// the sector image.
						int[] temp = GlobalVars.jni.positionToScanline(x, y);
						currLine = (double) temp[0];
						currSample = (double) temp[1];
						currDepth = (GlobalVars.depth / 1024.0) * currSample;
						currDepth = Math.sin(((64 - currLine) * 0.45478524988509095 + 90.0) * Math.PI / 180.0)
								* currDepth;

						if (currLine > 0 && currLine < 127 && currSample > 1
								&& currSample < 1023) {
							isIgnore = false;
						} else {
							isIgnore = true;
						}
					}

					break;
				// The default label sits before ACTION_MOVE but breaks, so ACTION_UP and others
				// fall through to the check after this switch.
				default:

					break;

				case MotionEvent.ACTION_MOVE:

					if (!(GlobalVars.isPWmode || GlobalVars.isMmode)
							|| isIgnore || isMulti)
						return true;

					x = event.getX();

					y = event.getY()
							- (mmPerPixel * (GlobalVars.pwParam.sample_volume / 2));

					x = x / GlobalVars.glWidth;
					y = y / GlobalVars.glHeight;

					if (GlobalVars.probetype == 1) {

						currLine = Math.round((x - startLine) / (linePerPixel / GlobalVars.glWidth));
						currSample = Math.round((y - startSample) / (samplePerPixel / GlobalVars.glHeight));
						currDepth = currSample
								/ (GlobalVars.samples / (float) GlobalVars.depth);

						pwx = event.getX();
						pwy = event.getY();

						// clamp to the image edges and remember whether clamping happened
						boolean isOut = false;
						// Each axis is clamped on its own: the index is pinned to the edge line or
						// sample and the pixel position to that edge of the drawn image.
						if (currLine < 0) {
							pwx = (float) (startLine) * viewWidth;
							currLine = 0;
							isOut = true;
						} else if (currLine > 127) {
							pwx = (float) (endLine) * viewWidth;
							currLine = 127;
							isOut = true;
						}
						if (currSample < 0) {
							pwy = (float) (startSample) * viewHeight;
							currSample = 0;
							currDepth = 0;
							isOut = true;
						} else if (currSample > 1023) {
							pwy = (float) (endSample) * viewHeight;
							currSample = 1023;
							currDepth = GlobalVars.depth;
							isOut = true;
						}

						// An axis that was not clamped follows the finger. A
						// clamped axis keeps its edge value.
						if (currLine >= 0 && currLine < 128
								&& currSample > 0 && currSample < 1024 && !isOut) {
							pwx = event.getX();
							pwy = event.getY();
						}

					} else if (GlobalVars.probetype == 0) {

						// Sector clamping keeps lines to 1..127 and samples to 1..1023, the same
						// range InitPos treats as valid.
						int[] temp = GlobalVars.jni.positionToScanline(x, y);
						currLine = (double) temp[0];
						currSample = (double) temp[1];

						if (currLine < 1) {
							pwx = (float) (startLine) * viewWidth;
							currLine = 1;
						} else if (currLine > 127) {
							pwx = (float) (endLine) * viewWidth;
							currLine = 127;
						}
						if (currSample < 1) {
							pwy = (float) (startSample) * viewHeight;
							currSample = 1;
							currDepth = 0;
						} else if (currSample > 1023) {
							pwy = (float) (endSample) * viewHeight;
							currSample = 1023;
							currDepth = GlobalVars.depth;
						}
						// Depth is recomputed from the clamped sample, so the clamped sample, not
						// the finger, sets the final depth.
						currDepth = (GlobalVars.depth / 1024.0) * currSample;

						// project the depth along the steered scan line onto the vertical axis
						currDepth = Math.sin(((64 - currLine) * 0.45478524988509095 + 90.0) * Math.PI / 180.0)
								* currDepth;
					}

					invalidate();

					break;
				}

				// ACTION_UP reaches here through the inner switch's default case.
				if (action == MotionEvent.ACTION_UP) {

					if ((GlobalVars.isPWmode || GlobalVars.isMmode)
							&& (!isIgnore)) {

						if (GlobalVars.isPWmode) {

							// Notifies the owner before the new parameters are written and sent.
							pwHandler.sendEmptyMessage(2);

							Packet pk = new Packet();

							// currLine is at most 127 and fits a signed byte; depth times 10 above
							// 127 wraps negative, which the & 0xff reads in InitPos and
							// setInitPost undo.
							GlobalVars.pwParam.scan_line = (byte) currLine;
							GlobalVars.pwParam.scan_start_depth = (byte) (currDepth * 10);

							// The whole pwParam, including the new line and depth, is serialized
							// and sent over the control socket.
							pk.WritePWDopplerParam(GlobalVars.pwParam);

							GlobalVars.controlSocket.SendData(pk.toByte());

							// snap the gate depth to the nearest selectable step
							float cd = (float) (currDepth * 10) + 0.5f;

							if (cd < 7.0f)
								cd = 5.0f;
							else if (cd >= 7.0f && cd < 12.0f)
								cd = 10.0f;
							else if (cd >= 12.0f && cd < 17.0f)
								cd = 15.0f;
							else if (cd >= 17.0f && cd < 25.0f)
								cd = 20.0f;
							else if (cd >= 25.0f && cd < 35.0f)
								cd = 30.0f;
							else if (cd >= 35.0f && cd < 45.0f)
								cd = 40.0f;
							else if (cd >= 45.0f && cd < 55.0f)
								cd = 50.0f;
							else if (cd >= 55.0f && cd < 65.0f)
								cd = 60.0f;
							else if (cd >= 65.0f && cd < 75.0f)
								cd = 70.0f;
							else if (cd >= 75.0f && cd < 85.0f)
								cd = 80.0f;
							else if (cd >= 85.0f && cd < 95.0f)
								cd = 90.0f;
							else if (cd >= 95.0f && cd < 105.0f)
								cd = 100.0f;
							else if (cd >= 105.0f && cd < 115.0f)
								cd = 110.0f;
							else if (cd >= 115.0f && cd < 125.0f)
								cd = 120.0f;
							else if (cd >= 125.0f && cd < 135.0f)
								cd = 130.0f;
							else if (cd >= 135.0f && cd < 145.0f)
								cd = 140.0f;
							else if (cd >= 145.0f && cd < 155.0f)
								cd = 150.0f;
							else if (cd >= 155.0f && cd < 165.0f)
								cd = 160.0f;
							else if (cd >= 165.0f && cd < 175.0f)
								cd = 170.0f;
							else if (cd >= 175.0f && cd < 185.0f)
								cd = 180.0f;
							else if (cd >= 185.0f && cd < 195.0f)
								cd = 190.0f;
							else if (cd >= 195.0f && cd < 205.0f)
								cd = 200.0f;
							else if (cd >= 205.0f && cd < 215.0f)
								cd = 210.0f;
							else if (cd >= 215.0f && cd < 225.0f)
								cd = 220.0f;
							else if (cd >= 225.0f && cd < 235.0f)
								cd = 230.0f;
							else if (cd >= 235.0f && cd < 245.0f)
								cd = 240.0f;
							else if (cd >= 245.0f && cd < 255.0f)
								cd = 250.0f;

							// Keeps the step inside the imaged range: with depth 8, any step of 80
							// or more becomes 70.
							if (cd >= (GlobalVars.depth * 10))
								cd = ((int) (GlobalVars.depth * 10) - 10);
							if (cd > 60 && GlobalVars.probetype == 1) cd = 60;

							// For probetype 0 the step goes back to depth units and is held to
							// 2..16, so 30 becomes 3.
							if (GlobalVars.probetype == 0) {
								cd /= 10.0f;
								if (cd < 2) cd = 2;
								if (cd > 16) cd = 16;
							}
							int[] param = new int[2];
							Message msg = new Message();

							// The fraction is dropped, so a sector value of 2.5 is sent as 2.
							param[0] = (int) cd;
							param[1] = 0;
							msg.what = 2;
							msg.obj = param;
							msg.arg1 = 0;
							msg.arg2 = 0;
							// Skipped without error when no control handler is registered.
							if (GlobalVars.controlHander != null)
								GlobalVars.controlHander.sendMessage(msg);

						} else if (GlobalVars.isMmode) {

							// M mode sends only the scan line; the depth fields of pwParam are
							// left as they were.
							Packet pk = new Packet();

							GlobalVars.pwParam.scan_line = (byte) currLine;

							pk.WriteMmodeParam(GlobalVars.pwParam);

							GlobalVars.controlSocket.SendData(pk.toByte());

						}

					}

					if (isMulti) {
						isMulti = false;
						Log.v("TimeCheck", " MULTI UP ");
					}

				}

				break;
			case 2:

				event.getAction();
				break;

			}

		} catch (Exception e) {
			// Any exception, such as from the native mapping or the socket send, is printed and
			// the event is still consumed below.
			e.printStackTrace();
		}

		return true;
	}

	public void setScaleDetector(ScaleGestureDetector m) {
		mScaleDetector = m;
	}

	public void setAngle(int st, int cr) {
		steer = st;
		corr = cr;
	}

	/**
	 * Rotates (x, y) about (cx, cy) by angle degrees and writes the result into p. x and y are
	 * copied before p is written, so p's own coordinates may be passed in. With y pointing down,
	 * rotating (0.5, 0.6) about (0.5, 0.5) by 90 gives (0.4, 0.5).
	 */
	void rotate(double x, double y, double cx, double cy, double angle,
			PointF p) {

		double angl = ((angle * 3.141592653589793) / 180);

		double cos = Math.cos(angl);
		double sin = Math.sin(angl);

		x -= cx;
		y -= cy;

		p.x = (float) (x * cos - y * sin);
		p.y = (float) (y * cos + x * sin);

		p.x += cx;
		p.y += cy;

	}

	/**
	 * Both calls only schedule a redraw; when onDraw runs, mPaint is left with no transfer mode.
	 */
	public void refreshOnDraw() {
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		invalidate();
		mPaint.setXfermode(null);
		invalidate();
	}

	/**
	 * Scratch points for the PW overlays; the PW probetype 1 branch replaces the first six on each
	 * draw.
	 */
	PointF lineA = new PointF(), lineB = new PointF(), lineTop = new PointF(),
			lineBot = new PointF(), lineTl = new PointF(), lineBl = new PointF();
	boolean isFirst = true;

	/**
	 * Clears the view, then draws the overlay for whichever of PW or M mode and probetype 0 or 1
	 * applies, using the gate set by touch, InitPos or setInitPost.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (isDeepCleanMode) {
			// CLEAR wipes every pixel to transparent; drawing TRANSPARENT with the default blend
			// leaves earlier content as it is.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}else{
			canvas.drawColor(Color.TRANSPARENT);
		}

		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();

		if (pwx != 0 && pwy != 0) {

			steer = GlobalVars.pwParam.steering_angle;
			corr = GlobalVars.pwParam.correction_angle;

			// Builds four dashed segments: image top to gate top, a bar across the gate top, gate
			// bottom to image bottom and a bar across the gate bottom. All are turned by the
			// steering angle about the gate centre, followed by a thin correction line.
			if (GlobalVars.isPWmode && GlobalVars.probetype == 1) {
				lineA = new PointF();
				lineB = new PointF();
				lineTop = new PointF();
				lineBot = new PointF();
				lineTl = new PointF();
				lineBl = new PointF();

				float vw = GlobalVars.glWidth, vh = GlobalVars.glHeight;

				ratio = GlobalVars.depth / GlobalVars.totlen;
				linePerPixel = 0.03 / ratio;
				startLine = 0.5 - (linePerPixel / vw * 64);
				endLine = (startLine + (linePerPixel / vw * 128));

				samplePerPixel = (GlobalVars.depth / 1024.0) / ratio;
				startSample = 0.5 - (samplePerPixel / vh * 512);
				endSample = (startSample + (samplePerPixel / vh * 1024));

				mPaint.setColor(Color.argb(255, 199, 179, 61));
				mPaint.setStrokeWidth(2f);

				mmPerPixel = GlobalVars.totlen
						/ (float) (GlobalVars.depth * 10);

				rotate(pwx, (float) (startSample * vh), pwx, pwy, steer, lineTop);
				// Only x keeps the rotation; y is pinned to the image top, so the steered line
				// always starts at the top edge of the image.
				lineTop.y = (float) (startSample * vh);

				path = new Path();

				path.moveTo(lineTop.x, lineTop.y);

				rotate(pwx, pwy
						- (mmPerPixel * (GlobalVars.pwParam.sample_volume / 2f)),
						pwx, pwy, steer, lineTop);

				path.lineTo(lineTop.x, lineTop.y);

				canvas.drawPath(path, mPaint);

				// The gate bars reach linePerPixel * 2 pixels to each side of the gate centre
				// before rotation.
				rotate((float) pwx - ((float) linePerPixel * 2),
						(float) pwy
								- (mmPerPixel * (GlobalVars.pwParam.sample_volume / 2f)),
						(float) pwx, (float) pwy, steer, lineTl);

				path = new Path();

				path.moveTo(lineTl.x, lineTl.y);

				rotate((float) pwx + ((float) linePerPixel * 2),
						(float) pwy
								- (mmPerPixel * (GlobalVars.pwParam.sample_volume / 2f)),
						(float) pwx, (float) pwy, steer, lineTl);

				path.lineTo(lineTl.x, lineTl.y);

				canvas.drawPath(path, mPaint);

				rotate(pwx, pwy
						+ (mmPerPixel * (GlobalVars.pwParam.sample_volume / 2f)),
						pwx, pwy, steer, lineBot);

				path = new Path();

				path.moveTo(lineBot.x, lineBot.y);

				rotate(pwx, (float) (endSample * vh), pwx, pwy, steer, lineBot);
				// As at the top, y is pinned to the image bottom so the line ends on the bottom
				// edge.
				lineBot.y = (float) (endSample * vh);

				path.lineTo(lineBot.x, lineBot.y);

				canvas.drawPath(path, mPaint);

				rotate((float) pwx - ((float) linePerPixel * 2), (float) pwy
						+ (mmPerPixel * (GlobalVars.pwParam.sample_volume / 2f)),
						(float) pwx, (float) pwy, steer, lineBl);

				path = new Path();

				path.moveTo(lineBl.x, lineBl.y);

				rotate((float) pwx + ((float) linePerPixel * 2), (float) pwy
						+ (mmPerPixel * (GlobalVars.pwParam.sample_volume / 2f)),
						(float) pwx, (float) pwy, steer, lineBl);

				path.lineTo(lineBl.x, lineBl.y);

				canvas.drawPath(path, mPaint);

				// angle correction line through the gate
				rotate(pwx, (float) (pwy - 200f), pwx, pwy, corr + steer,
						lineA);
				rotate(pwx, (float) (pwy + 200f), pwx, pwy, corr + steer,
						lineB);

				mPaint.setStrokeWidth(1);
				mPaint.setColor(Color.argb(255, 199, 179, 61));

				path = new Path();

				path.moveTo(lineA.x, lineA.y);
				path.lineTo(lineB.x, lineB.y);

				canvas.drawPath(path, mPaint);

			} else if (GlobalVars.isMmode && GlobalVars.probetype == 1) {

				ratio = GlobalVars.depth / GlobalVars.totlen;
				linePerPixel = 0.03 / ratio;
				startLine = 0.5 - (linePerPixel / GlobalVars.glWidth * 64);
				endLine = (startLine + (linePerPixel / GlobalVars.glWidth * 128));

				samplePerPixel = (GlobalVars.depth / 1024.0)
						/ ratio;

				startSample = 0.5 - (samplePerPixel / GlobalVars.glHeight * 512);
				endSample = (startSample + (samplePerPixel / GlobalVars.glHeight * 1024));

				mPaint.setColor(Color.argb(255, 199, 179, 61));
				mPaint.setStrokeWidth(2f);

				mmPerPixel = GlobalVars.totlen
						/ (float) (GlobalVars.depth * 10);

				path = new Path();

				// M mode on the grid is a vertical line at pwx spanning the full image height.
				path.moveTo(pwx, (float) (startSample) * GlobalVars.glHeight);
				path.lineTo(pwx, (float) (endSample) * GlobalVars.glHeight);

				canvas.drawPath(path, mPaint);

			} else if (GlobalVars.isMmode && GlobalVars.probetype == 0) {

				ratio = GlobalVars.depth / GlobalVars.totlen;
				linePerPixel = 0.03 / ratio;
				startLine = 0.5 - (linePerPixel / GlobalVars.glWidth * 64);
				endLine = (startLine + (linePerPixel / GlobalVars.glWidth * 128));

				samplePerPixel = (GlobalVars.depth / 1024.0)
						/ ratio;

				startSample = 0.5 - (samplePerPixel / GlobalVars.glHeight * 512);
				endSample = (startSample + (samplePerPixel
						/ GlobalVars.glHeight * 1024));

				mPaint.setColor(Color.argb(255, 199, 179, 61));
				mPaint.setStrokeWidth(2f);

				mmPerPixel = GlobalVars.totlen
						/ (float) (GlobalVars.depth * 10);

				float vw = GlobalVars.glWidth, vh = GlobalVars.glHeight;

				double r1, l, l1, h;
				r1 = 1.50146627;
				h = GlobalVars.depth;

				l1 = vh / r1;

				l = l1 / vh;

				// sector apex and the start/end of the imaged depth range (normalized units)
				double sampleStart2 = 0.5 - ((6 / (h + 6)) * l + ((h / 2) / (h + 6)) * l);

				PointF p1 = new PointF();
				PointF p2 = new PointF();

				double sampleEnd1 = sampleStart2 + l;
				double sampleStart1 = sampleStart2 + (l / (h + 6)) * 6;

				// scal equals 1 + 6 / h, so with depth 10 the canvas is scaled by 1.6 about
				// (GlobalVars.fx, GlobalVars.fy); x is further scaled by vh / vw.
				float scal = (float) ((l1 / h * 6 + l1) / l1);

				canvas.scale(scal * GlobalVars.scale * (vh / vw),
						GlobalVars.scale * scal, GlobalVars.fx,
						GlobalVars.fy);

				rotate(0.5, sampleStart1, 0.5,
						sampleStart2, (64 - currLine) * 0.45478525f,
						p1);
				rotate(0.5, sampleEnd1, 0.5,
						sampleStart2, (64 - currLine) * 0.45478525f,
						p2);

				double ang = ((64 - currLine) * 0.45478525f + 90.0) * Math.PI / 180.0;
				// These direct cos and sin values replace the rotate results above for p1 and p2.
				p1.x = (float) (Math.cos(ang) * (sampleStart1 - sampleStart2) + 0.5);
				p1.y = (float) ((sampleStart2) + (Math.sin(ang) * (sampleStart1 - sampleStart2)));

				p2.x = (float) (Math.cos(ang) * (sampleEnd1 - sampleStart2) + 0.5);
				p2.y = (float) ((sampleStart2) + (Math.sin(ang) * (sampleEnd1 - sampleStart2)));

				path = new Path();
				path.moveTo(p1.x * vw, p1.y * vh);
				path.lineTo(p2.x * vw, p2.y * vh);

				canvas.drawPath(path, mPaint);

			} else if (GlobalVars.isPWmode && GlobalVars.probetype == 0) {
				ratio = GlobalVars.depth / GlobalVars.totlen;
				linePerPixel = 0.03 / ratio;

				startLine = 0.5 - (linePerPixel / GlobalVars.glWidth * 64);
				endLine = (startLine + (linePerPixel / GlobalVars.glWidth * 128));
				samplePerPixel = (GlobalVars.depth / 1024.0)
						/ ratio;

				startSample = 0.5 - (samplePerPixel / GlobalVars.glHeight * 512);
				endSample = (startSample + (samplePerPixel
						/ GlobalVars.glHeight * 1024));

				mPaint.setColor(Color.argb(255, 199, 179, 61));
				mPaint.setStrokeWidth(2f);

				mmPerPixel = GlobalVars.totlen
						/ (float) (GlobalVars.depth * 10);

				float vw = GlobalVars.glWidth, vh = GlobalVars.glHeight;

				double r1, l, l1, h;
				r1 = 1.50146627;
				h = GlobalVars.depth;

				l1 = vh / r1;

				l = l1 / vh;

				// sector apex and the start/end of the imaged depth range (normalized units)
				double sampleStart2 = 0.5 - ((6 / (h + 6)) * l + ((h / 2) / (h + 6)) * l);
				double sampleEnd1 = sampleStart2 + l;
				double sampleStart1 = sampleStart2 + (l / (h + 6)) * 6;

				float scal = (float) ((l1 / h * 6 + l1) / l1);

				canvas.scale(scal * GlobalVars.scale * (vh / vw),
						GlobalVars.scale * scal, GlobalVars.fx,
						GlobalVars.fy);

				samplePerPixel = (sampleEnd1 - sampleStart1) / 1024;

				PointF linea = new PointF(), lineb = new PointF(), linec = new PointF(), lined = new PointF(), linee = new PointF(), linef = new PointF();

				rotate(0.5, sampleStart1, 0.5,
						sampleStart2, (64 - currLine) * 0.45478525f,
						linea);
				rotate(0.5, sampleEnd1, 0.5,
						sampleStart2, (64 - currLine) * 0.45478525f,
						lineb);

				// The gate edges sit sample_volume * 10 samples before and after currSample along
				// the ray.
				rotate(0.5,
						sampleStart1 + samplePerPixel
								* (currSample - GlobalVars.pwParam.sample_volume
										* 10),
						0.5,
						sampleStart2,
						(64 - currLine) * 0.45478525f, linec);

				rotate(0.5,
						sampleStart1 + samplePerPixel
								* (currSample - GlobalVars.pwParam.sample_volume
										* 10), 0.5, sampleStart2,
						(64 - (currLine + 1)) * 0.45478525f, linee);

				rotate(0.5,
						sampleStart1 + samplePerPixel
								* (currSample - GlobalVars.pwParam.sample_volume
										* 10), 0.5, sampleStart2,
						(64 - (currLine - 1)) * 0.45478525f, linef);

				double pwAng = Math.abs(linee.x - linef.x);
				double pwAng1 = Math.abs(linee.y - linef.y);

				pwAng = Math.abs(Math.sqrt(pwAng * pwAng + pwAng1 * pwAng1));

				// scan line from the image top down to the upper edge of the gate
				path = new Path();
				path.moveTo(linea.x * vw, linea.y * vh);
				path.lineTo(linec.x * vw, linec.y * vh);

				// upper gate marker
				rotate(0.492,
						sampleStart1 + samplePerPixel
								* (currSample - GlobalVars.pwParam.sample_volume
										* 10), 0.5, sampleStart2,
						(64 - currLine) * 0.45478525f, lined);
				path.moveTo(lined.x * vw, lined.y * vh);
				rotate(0.508,
						sampleStart1 + samplePerPixel
								* (currSample - GlobalVars.pwParam.sample_volume
										* 10), 0.5, sampleStart2,
						(64 - currLine) * 0.45478525f, lined);
				path.lineTo(lined.x * vw, lined.y * vh);

				// scan line from the lower edge of the gate down to the image bottom
				rotate(0.5,
						sampleStart1 + samplePerPixel
								* (currSample + GlobalVars.pwParam.sample_volume
										* 10), 0.5, sampleStart2,
						(64 - currLine) * 0.45478525f, lined);
				path.moveTo(lined.x * vw, lined.y * vh);
				path.lineTo(lineb.x * vw, lineb.y * vh);

				// lower gate marker
				rotate(0.492,
						sampleStart1 + samplePerPixel
								* (currSample + GlobalVars.pwParam.sample_volume
										* 10), 0.5, sampleStart2,
						(64 - currLine) * 0.45478525f, lined);
				path.moveTo(lined.x * vw, lined.y * vh);
				rotate(0.508,
						sampleStart1 + samplePerPixel
								* (currSample + GlobalVars.pwParam.sample_volume
										* 10), 0.5, sampleStart2,
						(64 - currLine) * 0.45478525f, lined);
				path.lineTo(lined.x * vw, lined.y * vh);

				canvas.drawPath(path, mPaint);

				// angle correction line through the gate centre
				PointF gateCenter = new PointF();
				rotate(0.5, sampleStart1 + samplePerPixel * currSample, 0.5,
						sampleStart2, (64 - currLine) * 0.45478525f, gateCenter);

				// 100 pixels expressed as a fraction of the height, giving a 200-pixel line before
				// the canvas scale.
				double halfLen = 100f / vh;
				rotate(0.5, sampleStart1 + samplePerPixel * currSample - halfLen,
						0.5, sampleStart2, (64 - currLine) * 0.45478525f, lineA);
				rotate(0.5, sampleStart1 + samplePerPixel * currSample + halfLen,
						0.5, sampleStart2, (64 - currLine) * 0.45478525f, lineB);

				// The line is first laid along the ray, then turned by the correction angle about
				// the gate centre.
				rotate(lineA.x, lineA.y, gateCenter.x, gateCenter.y, corr, lineA);
				rotate(lineB.x, lineB.y, gateCenter.x, gateCenter.y, corr, lineB);

				mPaint.setStrokeWidth(1);
				mPaint.setColor(Color.argb(255, 199, 179, 61));

				path = new Path();

				path.moveTo(lineA.x * vw, lineA.y * vh);
				path.lineTo(lineB.x * vw, lineB.y * vh);

				canvas.drawPath(path, mPaint);
			}
		}
	}
}
