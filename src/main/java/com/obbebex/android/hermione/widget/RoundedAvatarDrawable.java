package com.obbebex.android.hermione.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a round avatar: the bitmap is scaled to cover the bounds, centred, and cut
 * to the oval (a circle in square bounds) that fills them.
 */
public class RoundedAvatarDrawable extends Drawable {
	private final Bitmap mBitmap;
	private final Paint mPaint;
	private final RectF mRect = new RectF();

	public RoundedAvatarDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		mRect.set(bounds);
		// Centre-crop: the larger of the two scales makes the bitmap cover the whole oval.
		float scale = Math.max(mRect.width() / mBitmap.getWidth(),
				mRect.height() / mBitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(mRect.left + (mRect.width() - mBitmap.getWidth() * scale) / 2,
				mRect.top + (mRect.height() - mBitmap.getHeight() * scale) / 2);
		mPaint.getShader().setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawOval(mRect, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// The corners outside the oval are transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
