/*
 * A view that paints the public 512x512 RenderBitmap at its top-left corner on a black background
 * using a translucent white paint. Drawing and copying lock on the bitmap object itself. A round
 * "HC" marker bitmap is built once the view has been laid out, sized from the view's width.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class DicomView extends View {
	int depth = 8;

	int fl = 4;

	Paint mPaint;

	public DicomView(Context context) {
		super(context);

		this.mPaint = new Paint();

		int color = Color.argb(178, 255, 255, 255);
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		// Posting defers the work until the view has been laid out, so getWidth returns the real
		// width rather than 0. A width of 1080 gives a 90 pixel marker when devType is 2,
		// otherwise 54.
		post(new Runnable() {

			@Override
			public void run() {
				int markersize = 0;
				if (GlobalVars.devType == 2) {
					markersize = getWidth() / 12;
				} else {
					markersize = getWidth() / 20;
				}
				marker = Bitmap.createBitmap(markersize, markersize, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(marker);

				final RectF rectF = new RectF(0, 0, c.getWidth(), c.getHeight());

				Paint p = new Paint();
				p.setStrokeWidth(1);
				p.setColor(Color.WHITE);
				p.setAntiAlias(true);
				p.setDither(true);
				p.setStyle(Paint.Style.FILL_AND_STROKE);

				p.setColor(Color.rgb(150, 0, 0));
				c.drawOval(rectF, p);
				p.setColor(Color.rgb(200, 200, 200));

				p.setTextSize(c.getHeight() / 6 * 3);

				float width = p.measureText("HC");
				float x = c.getWidth() / 2 - width / 2;
				float y = c.getHeight() - width / 2;
				c.drawText("HC", x, y, p);

			}
		});

	}
	
	public void Init() {
		
		
		
	}

	public Bitmap RenderBitmap = Bitmap.createBitmap(512,
			512, Bitmap.Config.ARGB_8888);

	public Bitmap marker;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (RenderBitmap != null) {
			// Holding the bitmap's lock keeps getRenderBitmap from copying it during the draw.
			synchronized (RenderBitmap) {
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(RenderBitmap, 0, 0, mPaint);
			}

		}

	}

	/**
	 * invalidate schedules a later onDraw call on the UI thread instead of drawing immediately.
	 */
	public void refresh(int depth, int fl) {
		this.depth = depth;
		this.fl = fl;
		invalidate();
	}

	/**
	 * The field is read once into src so the lock and the copy both use the same object. The
	 * result is a separate mutable copy the caller may edit or recycle without touching what is
	 * shown.
	 */
	public Bitmap getRenderBitmap() {

		Bitmap src = RenderBitmap;
		Bitmap bmp;
		synchronized (src) {
			bmp = src.copy(src.getConfig(), true);
		}

		return bmp;

	}
}
