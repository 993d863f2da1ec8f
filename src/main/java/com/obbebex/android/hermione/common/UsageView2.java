/*
 * Draws the same storage-usage bar as UsageView, but with square corners and a 36 px frame. On
 * each onDraw pass it paints a dark grey frame and a lighter track inset by 2 px. It then paints a
 * light grey segment for space counted as neither free nor used, followed directly by a blue
 * segment for the used share, both scaled to the track width from GlobalVars sizes. refresh
 * rebuilds the paints and invalidates, so the next draw reads current values.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class UsageView2 extends View {

	Context ctx;
	LinearLayout view;
	Paint mPaint;
	Paint mPaint2;
	private Path path;
	private PathEffect effects;
	DashPathEffect dashPath;
	int width;

	/**
	 * mPaint fills the bars and gets a text size of 15 × GlobalVars.density. mPaint2 is a grey
	 * outline paint dashed 5 px on, 5 px off.
	 */
	public UsageView2(Context context, LinearLayout ly) {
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
	 * Repeatedly moves child 0 to the front, once per child ahead of newTopView, so that view ends
	 * up first in the parent's order.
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
		
		final Rect rect = new Rect();
		// The frame spans 18 px above and below the vertical centre, 36 px in all.
		rect.top = ((canvas.getHeight() / 2) - (18));
		rect.bottom = ((canvas.getHeight() / 2) + (18));
		rect.left = 0;
		rect.right = (canvas.getWidth());
		mPaint.setColor(Color.rgb(125, 125, 125));
		canvas.drawRect(rect, mPaint);

		rect.top +=2;
		rect.bottom -=2;
		rect.left +=2;
		rect.right -=2;
		
		mPaint.setColor(Color.rgb(224, 224, 224));
		canvas.drawRect(rect, mPaint);

		double diskSize3 = (GlobalVars.totalSize
				- GlobalVars.freeSize - GlobalVars.usedSize);
		
		double diskSize4 = (double)GlobalVars.usedSize / (double)GlobalVars.totalSize ;
		
		double diskSize5 = (GlobalVars.totalSize );
		// Track width after the 2 px inset on both sides; a 300 px canvas gives 296.
		int width = rect.width();

		mPaint.setColor(Color.rgb(184, 184, 184));
		rect.left = 2;
		rect.top +=1;
		rect.bottom -=1;
		
		// Truncated to whole pixels; with total 200, free 100 and used 60, the other space is 40,
		// so on a 296 px track the grey segment ends at 59.
		rect.right = (int) (diskSize3 / diskSize5 * width);
		
		canvas.drawRect(rect, mPaint);

		mPaint.setColor(Color.rgb(110, 158, 212));
		
		rect.left =rect.right;
		// Blue starts at the grey end and is used/total of the track wide: 0.3 × 296 truncates to
		// 88, ending at 147.
		rect.right  = rect.left + (int) (width * (diskSize4));

		canvas.drawRect(rect, mPaint);

	}
}
