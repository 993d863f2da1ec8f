/*
 * Lets the user shape a tone curve by dragging four buttons placed on the parent FrameLayout, and
 * samples that curve into the 256-entry table colorArr. Buttons get ids in creation order, so
 * BaseID+0 and BaseID+1 are the cubic control points (levels 64 and 192) and BaseID+2 and BaseID+3
 * are the end points (levels 0 and 255). Each button keeps its center in contx/conty, updated by
 * its touch listener, and every redraw rebuilds the path from those centers. onDraw draws and
 * fills colorArr only in dev mode, and only once all four buttons are in mapBtn.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obbebex.android.hermione.common.GlobalVars;

public class CurveView extends View {
	/**
	 * Divisor that turns a level into a pixel offset when a button is placed; onDraw resets it to
	 * max - min, which is 255 with the default bounds.
	 */
	int levelCnt = 256;

	public int bright = 0;

	public int min = 0;
	public int max = 255;

	public float contrast = 1.0f;

	/**
	 * Lookup table filled by onDraw: entry i holds the curve height, clamped to 0..255, at the
	 * i-th of 256 equally spaced points along the path.
	 */
	public int[] colorArr = new int[256];

	public boolean isMulti = false;

	public float prex = 0, prey = 0, secx = 0, secy = 0;
	
	/**
	 * Button side in pixels; the constructor replaces these defaults with 40 dp and half of that.
	 */
	int btnSize = 120;
	int half = 60;

	/**
	 * Ids are BaseID plus a running counter, so the order of addPosition and addPositionBC calls
	 * decides which role each button plays in onDraw.
	 */
	int BaseID = 7000;
	int btnCnt = 0;

	Paint mPaint;
	Paint mPaint2;

	/**
	 * Buttons keyed by view id; a button enters it only after its posted placement has run.
	 */
	SparseArray<ContBtn> mapBtn;
	FrameLayout ly;

	Context ctx;

	/**
	 * Creates the next button at the given level and clears created so the next draw re-syncs
	 * button positions.
	 */
	public void addPosition(int pos) {
		addBtn(BaseID + btnCnt, pos);
		created = false;
		btnCnt++;
		invalidate();
	}
	
	/**
	 * Same as addPosition but goes through addBtnBC, which the constructor uses for the end
	 * points.
	 */
	public void addPositionBC(int pos) {
		addBtnBC(BaseID + btnCnt, pos);
		created = false;
		btnCnt++;
		invalidate();
	}

	public CurveView(Context context, FrameLayout l) {
		super(context);
		ly = l;
		ctx = context;
		
		btnSize = (int)(40.0f * GlobalVars.density);
		half = btnSize / 2;

		mPaint = new Paint();
		mPaint.setStrokeWidth(1f);
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);

		mPaint2 = new Paint();
		mPaint2.setStrokeWidth(1f);
		mPaint2.setColor(Color.WHITE);
		mPaint2.setAntiAlias(true);
		mPaint2.setDither(true);
		mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);

		Paint mPaint3 = new Paint();
		mPaint3.setColor(0x55d0d0d0);
		mPaint3.setStrokeWidth(1f / GlobalVars.scale);
		mPaint3.setDither(true);
		mPaint3.setAntiAlias(true);
		mPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
		Bitmap btnBitmap = Bitmap.createBitmap(btnSize, btnSize, Bitmap.Config.ARGB_8888);
		Canvas btnCanvas = new Canvas(btnBitmap);
		btnCanvas.drawColor(Color.TRANSPARENT);

		mPaint3.setColor(0xff);
		btnCanvas.drawCircle(btnSize / 2, btnSize / 2, btnSize / 2, mPaint3);
		mPaint3.setColor(0x55d0d0d0);
		btnCanvas.drawCircle(btnSize / 2, btnSize / 2, btnSize / 3, mPaint3);
		BitmapDrawable btnDrawable = new BitmapDrawable(getResources(), btnBitmap);


		mapBtn = new SparseArray<CurveView.ContBtn>();

		post(new Runnable() {
			@Override
			public void run() {
				try {

					addPosition(64);
					Thread.sleep(100);
					addPosition(192);
					Thread.sleep(100);
					addPositionBC(0);
					Thread.sleep(100);
					addPositionBC(255);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Adds the button to the parent layout at once, but positions it and registers it in mapBtn
	 * only in a posted runnable, which reads the parent's size then rather than during this call.
	 */
	void addBtn(final int id, final int pos) {
		final ContBtn dBtn = new ContBtn(ctx);
		dBtn.setId(id);
		dBtn.setBackgroundColor(Color.RED);
		ly.addView(dBtn, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setFocusable(true);
					break;
				case MotionEvent.ACTION_MOVE:
					// event.getX/getY are relative to the button, so adding them to its position
					// moves the button's top-left corner to the finger.
					v.setX(v.getX() + event.getX());
					v.setY(v.getY() + event.getY());

					// The center is stored, not the corner, because onDraw builds the curve from
					// these values.
					mapBtn.get(id).contx = v.getX() + half;
					mapBtn.get(id).conty = v.getY() + half;

					break;
				case MotionEvent.ACTION_UP:
					v.setX(v.getX() + event.getX());
					v.setY(v.getY() + event.getY());

					mapBtn.get(id).contx = v.getX() + half;
					mapBtn.get(id).conty = v.getY() + half;

					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				default:
					break;
				}

				invalidate();
				// Returning false leaves the event to the button's own touch handling.
				return false;
			}
		});

		post(new Runnable() {
			@Override
			public void run() {
				float w, h;
				w = ly.getWidth();
				h = ly.getHeight();

				Log.e("TimeCheck", "addBtn scaleView w:" + w + " h:" + h);

				// Level to pixel, with y growing downward: a 1024x1024 parent and levelCnt 256 put
				// level 64 at contx 256 and conty 1024 - 256 = 768.
				dBtn.contx = (float) (pos * (w / levelCnt));
				dBtn.conty = h
						- (float) (pos * (h / levelCnt));
				dBtn.setX(dBtn.contx - half);
				dBtn.setY(dBtn.conty - half);

				invalidate();
				
				// Margins and size let the layout pass place the button at the spot the setX/setY
				// calls use.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = (int)dBtn.contx - half;
				lp.topMargin = (int)dBtn.conty - half;
				lp.width = btnSize;
				lp.height = btnSize;
				
				dBtn.setLayoutParams(lp);
				dBtn.setVisibility(View.VISIBLE);
				
				dBtn.setX(dBtn.contx - half);
				dBtn.setY(dBtn.conty - half);
				
				invalidate();
				
				// Because the button is registered last, onDraw's four-button check fails until
				// every posted placement has finished.
				mapBtn.put(id, dBtn);
				Log.e("TimeCheck", "addBtn dBtn.contx-half:" + (dBtn.contx - half) + " dBtn.conty-half:"
						+ (dBtn.conty - half));
			}
		});
	}
	
	/**
	 * Identical to addBtn apart from its log text.
	 */
	void addBtnBC(final int id, final int pos) {
		final ContBtn dBtn = new ContBtn(ctx);
		dBtn.setId(id);
		dBtn.setBackgroundColor(Color.RED);
		ly.addView(dBtn, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setFocusable(true);
					break;
				case MotionEvent.ACTION_MOVE:
					v.setX(v.getX() + event.getX());
					v.setY(v.getY() + event.getY());

					mapBtn.get(id).contx = v.getX() + half;
					mapBtn.get(id).conty = v.getY() + half;

					break;
				case MotionEvent.ACTION_UP:
					v.setX(v.getX() + event.getX());
					v.setY(v.getY() + event.getY());

					mapBtn.get(id).contx = v.getX() + half;
					mapBtn.get(id).conty = v.getY() + half;

					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				default:
					break;
				}

				invalidate();
				return false;
			}
		});

		post(new Runnable() {
			@Override
			public void run() {
				float w, h;
				w = ly.getWidth();
				h = ly.getHeight();

				Log.e("TimeCheck", " addBtnBC  scaleView w:" + w + " h:" + h);

				dBtn.contx = (float) (pos * (w / levelCnt));
				dBtn.conty = h
						- (float) (pos * (h / levelCnt));
				dBtn.setX(dBtn.contx - half);
				dBtn.setY(dBtn.conty - half);

				invalidate();
				
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = (int)dBtn.contx - half;
				lp.topMargin = (int)dBtn.conty - half;
				lp.width = btnSize;
				lp.height = btnSize;
				
				dBtn.setLayoutParams(lp);
				dBtn.setVisibility(View.VISIBLE);
				
				dBtn.setX(dBtn.contx - half);
				dBtn.setY(dBtn.conty - half);
				
				invalidate();
				
				mapBtn.put(id, dBtn);
				Log.e("TimeCheck", "addBtnBC dBtn.contx-half:" + (dBtn.contx - half) + " dBtn.conty-half:"
						+ (dBtn.conty - half));
			}
		});
	}
	
	/**
	 * Moves the child at index 0 to the front once for each child before v, leaving v at index 0
	 * and drawn behind its siblings; children A,B,v,C become v,C,A,B.
	 */
	void moveToBack(View v) {
		final ViewGroup parent = (ViewGroup) v.getParent();
		final int index = parent.indexOfChild(v);
		for(int i = 0; i < index; i++)
			parent.bringChildToFront(parent.getChildAt(0));
	}
	
	public void SetLayout(FrameLayout l) {
		ly = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!GlobalVars.isDevmode)
			return;
		int w = getWidth();
		int h = getHeight();

		int idx_x = w / 256;
		int idx_y = h / 256;
		
		// Recomputed on each dev-mode draw, so buttons placed later divide by max - min instead of
		// 256.
		levelCnt = max - min;

		// The path needs all four buttons; until then nothing but the base view is drawn.
		if (mapBtn.size() < 4)
			return;

		mPaint.setColor(Color.WHITE);
		// Eleven lines per axis give a 10 by 10 grid with both borders.
		for (int i = 0; i < 11; i++) {
			canvas.drawLine(0, (h / 10) * i, w, (h / 10) * i, mPaint);
			canvas.drawLine((w / 10) * i, 0, (w / 10) * i, h, mPaint);
		}

		mPaint.setColor(Color.YELLOW);
		// Diagonal from bottom-left to top-right, the mapping where output equals input.
		canvas.drawLine(0, h, w, 0, mPaint);

		mPaint.setColor(Color.RED);

		// Flat from the left edge to the start point, cubic through the two control points to the
		// end point, then flat to the right edge.
		Path path = new Path();
		path.moveTo(0, mapBtn.get(BaseID + 2).conty);
		path.lineTo(mapBtn.get(BaseID + 2).contx,
				mapBtn.get(BaseID + 2).conty);
		path.cubicTo(mapBtn.get(BaseID + 0).contx, mapBtn.get(BaseID + 0).conty,
				mapBtn.get(BaseID + 1).contx, mapBtn.get(BaseID + 1).conty,
				mapBtn.get(BaseID + 3).contx, mapBtn.get(BaseID + 3).conty);
		path.lineTo(w, mapBtn.get(BaseID + 3).conty);
		path.moveTo(w, 0);

		path.close();
		canvas.drawPath(path, mPaint);

		mPaint.setColor(Color.GREEN);
		// 256 points at equal distances along the curve, flat segments included.
		FloatPoint[] flp = getPoints(path, 256);

		Path path256 = new Path();

		float a, b;
		a = flp[0].getX();
		// y is flipped so larger values mean brighter output.
		b = h - flp[0].getY();

		a = (a / w) * 256;
		// Pixels to levels: with h 800, a point at y 200 gives b = 600 and 600 / 800 * 256 = 192.
		b = (b / h) * 256;
		if (a < 0)
			a = 0;
		if (b < 0)
			b = 0;

		colorArr[0] = (int) b;

		path256.moveTo(a, b);
		for (int i = 0; i < 256; i++) {
			a = flp[i].getX();
			b = h - flp[i].getY();
			a = (a / w) * 256;
			b = (b / h) * 256;
			path256.lineTo(a, b);
			if (b < 0)
				b = 0;
			if (b > 255)
				b = 255;
			// Each entry is clamped to 0..255; the loop also rewrites index 0.
			colorArr[i] = (int) b;
		}
		// The last sample is clamped again, on x as well, before it becomes colorArr[255].
		a = flp[255].getX();
		b = h - flp[255].getY();
		a = (a / w) * 256;
		b = (b / h) * 256;
		if (a > 255)
			a = 255;
		if (b > 255)
			b = 255;
		if (b < 0)
			b = 0;
		colorArr[255] = (int) b;

		path256.moveTo(a, b);

		path256.close();
		canvas.drawPath(path256, mPaint);

		mPaint2.setColor(Color.GREEN);

		mPaint2.setTextSize(30);
		float cx1, cy1, cx2, cy2;

		// Control points shown in level units with y flipped, the same scale as colorArr.
		cx1 = (mapBtn.get(BaseID + 0).contx / w) * 256;
		cy1 = 256f - (float) (mapBtn.get(BaseID + 0).conty / h) * 256;

		cx2 = (mapBtn.get(BaseID + 1).contx / w) * 256;
		cy2 = 256f - (float) (mapBtn.get(BaseID + 1).conty / h) * 256;
		
		canvas.drawText("contol1.x:" + cx1, 280, 30, mPaint2);
		canvas.drawText("contol1.y:" + cy1, 280, 80, mPaint2);

		canvas.drawText("contol2.x:" + cx2, 280, 120, mPaint2);
		canvas.drawText("contol2.y:" + cy2, 280, 170, mPaint2);

		// Once after each addPosition call, buttons whose position differs from their stored
		// center are moved back to it, offset by half.
		if (!created) {
			for(int i=0; i<mapBtn.size(); i++) {
				if ((mapBtn.get(BaseID + i).getX() != mapBtn.get(BaseID + i).contx)
						|| (mapBtn.get(BaseID + i).getY() != mapBtn.get(BaseID + i).conty)) {
					mapBtn.get(BaseID + i).setX(
							mapBtn.get(BaseID + i).contx - half);
					mapBtn.get(BaseID + i).setY(
							mapBtn.get(BaseID + i).conty - half);
				}
			}
			created = true;
		}
	}

	class FloatPoint {
		float x;
		float y;

		public FloatPoint(float x0, float y0) {
			x = x0;
			y = y0;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	/**
	 * Samples n points at equal arc-length steps from the start, using PathMeasure's length of the
	 * path's first contour.
	 */
	FloatPoint[] getPoints(Path path, int n) {
		FloatPoint ps[] = new FloatPoint[n];
		float len;
		PathMeasure pm = new PathMeasure(path, false);
		len = pm.getLength();

		// With len 512 and n 256 the step is 2, so samples fall at distances 0, 2, ..., 510; the
		// loop also stops if distance reaches len.
		float step = 1.0f * len / n;
		int count = 0;
		float distance = 0f;

		float[] aCoordinates = new float[2];
		while ((distance < len) && (count < n)) {
			pm.getPosTan(distance, aCoordinates, null);
			ps[count] = new FloatPoint(aCoordinates[0], aCoordinates[1]);

			count++;
			distance += step;
		}
		
		return ps;
	}

	/**
	 * Button that carries its drag-handle center in contx/conty, the values onDraw reads.
	 */
	class ContBtn extends Button {
		float contx;
		float conty;

		public ContBtn(Context context) {
			super(context);
		}
	}

	private ScaleGestureDetector mScaleDetector;

	/**
	 * False until onDraw has re-synced button positions after the latest addPosition or
	 * addPositionBC.
	 */
	boolean created = false;

}
