/*
 * Draws a horizontal storage-usage bar from the sizes held in GlobalVars. Each onDraw pass paints
 * a rounded dark grey frame and a lighter inset track. It then paints two segments end to end:
 * light grey for space counted as neither free nor used, and blue for the used share, both scaled
 * to the track width. refresh rebuilds the paints and calls invalidate, so the bar is redrawn from
 * current GlobalVars values.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class UsageView extends View {

	Context ctx;
	LinearLayout view;
	Paint mPaint;
	Paint mPaint2;
	private Path path;
	private PathEffect effects;
	DashPathEffect dashPath;
	int width;

	/**
	 * Builds a yellow anti-aliased fill paint and a grey dashed outline paint. mPaint's text size
	 * is 15 scaled by GlobalVars.density, so a density of 2 gives 30 px.
	 */
	public UsageView(Context context, LinearLayout ly) {
		super(context);
		
		view = ly;
		ctx = context;
		
		// mPaint의 객체를 생성
		mPaint = new Paint();
		mPaint.setColor(Color.YELLOW);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setAntiAlias(true);
		 
		mPaint2 = new Paint();
		mPaint2.setColor(Color.GRAY);
		mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint2.setStrokeWidth(1);

		// Path의 객체를 생성

		path = new Path();

		// 5포인트와 5포인트를 그려요
		mPaint2.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		// 패스를 외곽선
		mPaint2.setStyle(Paint.Style.STROKE);
		final float density = GlobalVars.density;
		final float scaledPx = 15 * density;
		mPaint.setTextSize(scaledPx);

	}

	/**
	 * Brings the first child to the front once for each child ahead of newTopView, which leaves
	 * newTopView at index 0; with [A, B, V, C] the steps give [B, V, C, A], then [V, C, A, B].
	 */
	void moveToBack(View newTopView) {
		ViewGroup parentViewGroup = (ViewGroup) newTopView.getParent();
		int childCount = parentViewGroup.indexOfChild(newTopView);
		for (int i = 0; i < childCount; i++) {
			parentViewGroup.bringChildToFront(parentViewGroup.getChildAt(0));
		}
	}

	public void SetLayout(LinearLayout ly) {
		view = ly;
	}

	public void refresh()
	{
		mPaint = new Paint();
		mPaint.setColor(Color.YELLOW);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setAntiAlias(true);
		 
		mPaint2 = new Paint();
		mPaint2.setColor(Color.GRAY);
		mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint2.setStrokeWidth(1);
		
		// mPaint2의 dash효과를 설정합니다.
		// 5포인트와 5포인트를 그려요
		mPaint2.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));

		// 패스를 외곽선
		mPaint2.setStyle(Paint.Style.STROKE);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		final RectF rect = new RectF();
		// The frame is 30 px tall and centred vertically; on a 100 px canvas it spans 35 to 65.
		rect.top = ((canvas.getHeight() / 2) - (15));
		rect.bottom = ((canvas.getHeight() / 2) + (15));
		rect.left = 0;
		rect.right = (canvas.getWidth());
		mPaint.setColor(Color.rgb(125, 125, 125));
		canvas.drawRoundRect(rect, 15, 15, mPaint);

		rect.top +=2;
		rect.bottom -=2;
		rect.left +=2;
		rect.right -=2;		
		mPaint.setColor(Color.rgb(224, 224, 224));
		canvas.drawRoundRect(rect, 15, 15, mPaint);

		double diskSize3 = (GlobalVars.totalSize
				- GlobalVars.freeSize - GlobalVars.usedSize);

		double diskSize4 = ((double) GlobalVars.usedSize / (double) GlobalVars.totalSize) ;

		double diskSize5 = (GlobalVars.totalSize);
		float width = rect.width();

		mPaint.setColor(Color.rgb(184, 184, 184));
		rect.left = 2;
		rect.top +=1;
		rect.bottom -=1;		

		
		// With total 100, free 40 and used 30, the other space is 10, so on a 296 px track this
		// segment ends at x = 29.
		rect.right = (int) (diskSize3 / diskSize5 * width);
		
		canvas.drawRoundRect(rect, 15, 15, mPaint);
		
		// Squares off the last 15 px so the grey end meets the blue segment with a straight edge.
		rect.left = rect.right - 15;

		canvas.drawRect(rect, mPaint);
		
		
		
		mPaint.setColor(Color.rgb(110, 158, 212));
		rect.left =rect.right;
		// Continuing the example, 0.3 × 296 truncates to 88, so blue spans 29 to 117.
		rect.right  = rect.left + (int) (width * (diskSize4));

		canvas.drawRect(rect, mPaint);

	}
}
