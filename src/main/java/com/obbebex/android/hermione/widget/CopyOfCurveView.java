/*
 * Draws, in dev mode, a cubic Bézier curve from the view's bottom-left to its top-right corner,
 * with its two control points taken from draggable buttons placed in a parent FrameLayout. The
 * constructor posts the creation of buttons at levels 64 and 192. Each button is added to the
 * layout at once, but it is positioned and registered in mapBtn under an id counted up from BaseID
 * only in a later posted runnable, once the layout has a size. Dragging a button updates its
 * stored contx/conty and invalidates the view. onDraw reads the first two buttons, samples the
 * curve into 256 points, draws them rescaled into a 256-unit square and prints the control
 * positions as text.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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

public class CopyOfCurveView extends View {

	int bright=0;
	int min=0;
	int max=255;
	/**
	 * Divisor used when placing buttons; it starts at 256, but onDraw sets it to max - min (255),
	 * so buttons placed after the first draw use 255 steps.
	 */
	int levelCnt=256;
	float contrast=1.0f;
	float[] colorArr=new float[256];
	Paint mPaint;
	Paint mPaint2;
	public boolean isMulti=false;
	public float prex=0,prey=0,secx=0,secy=0;
	private ScaleGestureDetector mScaleDetector;
	int btnSize=100;

	FrameLayout ly;
	/**
	 * Button ids run from BaseID upward, one per addPosition; onDraw uses BaseID and BaseID + 1 as
	 * the two control points.
	 */
	int BaseID=7000;
	int btnCnt=0;
	/**
	 * Cleared by each addPosition so that the next onDraw resyncs button positions once.
	 */
	boolean created=false;
	Context ctx;
	SparseArray<ContBtn> mapBtn;

	public CopyOfCurveView(Context context, FrameLayout ly) { 
		super(context);
		this.ly=ly;
		this.ctx=context;

		mPaint = new Paint();
		mPaint.setStrokeWidth(1);
		mPaint.setColor(Color.WHITE);    	
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Style.STROKE);

		mPaint2 = new Paint();
		mPaint2.setStrokeWidth(1);
		mPaint2.setColor(Color.WHITE);
		mPaint2.setAntiAlias(true);
		mPaint2.setDither(true);
		mPaint2.setStyle(Style.FILL_AND_STROKE);


		Paint pO = new Paint();
		pO.setColor(0x55D0D0D0);
		pO.setStrokeWidth(1.0f/GlobalVars.scale);
		pO.setDither(true);
		pO.setAntiAlias(true);
		pO.setStyle(Style.FILL_AND_STROKE);
		Bitmap mBMP = Bitmap.createBitmap(btnSize, btnSize, Bitmap.Config.ARGB_8888);
		Canvas bCan = new Canvas(mBMP);
		bCan.drawColor(Color.TRANSPARENT);
		pO.setColor(0x000000FF);
		bCan.drawCircle(btnSize/2, btnSize/2, btnSize/2, pO);
		pO.setColor(0x55D0D0D0);
		bCan.drawCircle(btnSize/2, btnSize/2, btnSize/3, pO);

		BitmapDrawable mBGDrawable = new BitmapDrawable(getResources(), mBMP);

		mapBtn=new SparseArray<CopyOfCurveView.ContBtn>();


		// Posted so that the buttons are added from the view's message queue rather than during
		// construction.
		this.post(new Runnable() {
			@Override
			public void run() {
				try {
					addPosition(64);
					Thread.sleep(100);
					addPosition(192);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void addPosition(int val) {
		addBtn(BaseID+btnCnt, val);
		created=false;
		btnCnt++;
		this.invalidate();
	}

	/**
	 * The button joins the layout immediately, but its position and its mapBtn entry wait for the
	 * posted runnable below.
	 */
	void addBtn(final int id, final int val)
	{
		final ContBtn dBtn=new ContBtn(ctx);
		dBtn.setId(id);
		dBtn.setBackgroundColor(Color.RED);
		ly.addView(dBtn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dBtn.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int id=v.getId();
				switch ( event.getAction() )
				{
				case MotionEvent.ACTION_DOWN:
					v.setFocusable(true);
					break;
				case MotionEvent.ACTION_MOVE:
					// Touch coordinates are relative to the button, so adding them moves its
					// top-left corner to the finger; contx/conty mirror the result for onDraw.
					v.setX(v.getX()+event.getX());
					v.setY(v.getY()+event.getY());
					mapBtn.get(id).contx=v.getX();
					mapBtn.get(id).conty=v.getY();
					break;
				case MotionEvent.ACTION_UP:
					v.setX(v.getX()+event.getX());
					v.setY(v.getY()+event.getY());
					mapBtn.get(id).contx=v.getX();
					mapBtn.get(id).conty=v.getY();
					break;
				}
				invalidate();
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});

		post(new Runnable() {
			@Override
			public void run() {
				float layoutWidth=ly.getWidth();
				float layoutHeight=ly.getHeight();
				Log.e("TimeCheck", "scaleView w:"+layoutWidth+ " h:"+layoutHeight);
				// Maps a 0..levelCnt level to layout pixels; val 64 with a width of 1024 and
				// levelCnt 256 gives contx 256.
				dBtn.contx=val*(layoutWidth/levelCnt);
				dBtn.conty=val*(layoutHeight/levelCnt);
				dBtn.setX(dBtn.contx);
				dBtn.setY(dBtn.conty);
				invalidate();
				// Fixes the button at btnSize square with margins at the same point, then sets x/y
				// again after the layout change.
				FrameLayout.LayoutParams param=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				param.leftMargin=(int) dBtn.contx;
				param.topMargin=(int) dBtn.conty;
				param.width=btnSize;
				param.height=btnSize;
				dBtn.setLayoutParams(param);
				dBtn.setVisibility(View.VISIBLE);
				dBtn.setX(dBtn.contx);
				dBtn.setY(dBtn.conty);
				invalidate();
				mapBtn.put(id, dBtn);
			}
		});



	}
	/**
	 * Brings child 0 to the front once per child ahead of v; for [A, B, v, C] the order becomes
	 * [v, C, A, B], leaving v first.
	 */
	void moveToBack(View v)
	{
		ViewGroup vg = (ViewGroup)(v.getParent());
		int index = vg.indexOfChild(v);

		for(int i=0;i<index;i++)
		{
			vg.bringChildToFront(vg.getChildAt(0));
		}
	}

	class ContBtn extends Button {
		public ContBtn(Context context) {
			super(context);
		}
		/**
		 * Last known position in layout pixels, read by onDraw as a control point.
		 */
		float contx,conty;
	}
	class FloatPoint
	{
		float x,y;
		public FloatPoint(float x, float y)
		{
			this.x=x;
			this.y=y;
		}
		public float getX()
		{
			return x;
		}
		public float getY()
		{
			return y;
		}
	}
	/**
	 * Samples equalSpace points spaced evenly along the path's arc length from its start; with a
	 * length of 512 and 256 samples the step is 2. Slots the loop does not reach stay null, which
	 * is every slot when the length is 0.
	 */
	FloatPoint[] getPoints(Path path, int equalSpace)
	{
		FloatPoint[] points=new FloatPoint[equalSpace];
		PathMeasure pm=new PathMeasure(path, false);
		//coordinates will be here
		float aCoordinates[] = {0f, 0f};
		// get length of the path
		float pathLength = pm.getLength();

		float step = pathLength/equalSpace;
		float stenCalc=0;
		int cnt=0;
		while ( stenCalc < pathLength && cnt<equalSpace) 
		{
			// get point from the path
			pm.getPosTan(stenCalc, aCoordinates, null);
			points[cnt]=new FloatPoint(aCoordinates[0],aCoordinates[1]);
			stenCalc += step;
			cnt++;
		}
		return points;
	}

	public void SetLayout(FrameLayout ly)
	{
		this.ly=ly;
	}


	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(GlobalVars.isDevmode){

			int width=this.getWidth();
			int height=this.getHeight();
			int w=width/256;
			int h=height/256;


			mPaint.setColor(Color.YELLOW);
			levelCnt=max-min;

			Path cPath=new Path();
			// The curve runs from the bottom-left corner (0, height) to the top-right corner
			// (width, 0).
			cPath.moveTo(0, height);

			// Nothing more is drawn until both control buttons are registered by their posted
			// runnables.
			if(mapBtn.size()<2)
				return;

			float c1x=mapBtn.get(BaseID).contx;
			float c1y=mapBtn.get(BaseID).conty;
			float c2x=mapBtn.get(BaseID+1).contx;
			float c2y=mapBtn.get(BaseID+1).conty;
			cPath.cubicTo(c1x, c1y, c2x, c2y, width, 0);
			cPath.moveTo(width, 0);
			cPath.close();
			canvas.drawPath(cPath, mPaint);

			mPaint.setColor(Color.GREEN);

			// PathMeasure starts at the path's first contour, so the samples lie on the Bézier
			// segment.
			FloatPoint[] points=getPoints(cPath, 256);

			Path lPath=new Path();
			lPath.moveTo(0, 0);
			for(int i=0;i<256;i++)
			{
				// Rescales each sample to 0..256 with y flipped so that the bottom is 0; with a
				// width of 1024, x 512 becomes 128, drawn near the canvas's top-left.
				float x=256*points[i].getX()/width;
				float y=256*(height-points[i].getY())/height;
				lPath.lineTo(x, y);
			}
			float lx=points[255].getX();
			float ly=256*(height-points[255].getY())/height;
			lPath.moveTo(lx, ly);
			lPath.close();
			canvas.drawPath(lPath, mPaint);

			mPaint2.setColor(Color.GREEN);
			mPaint2.setTextSize(30);
			// Button positions from getX/getY, rescaled to the same 0..256 range with y flipped.
			float dr1x=256*mapBtn.get(BaseID).getX()/width;
			float dr1y=256-256*mapBtn.get(BaseID).getY()/height;
			float dr2x=256*mapBtn.get(BaseID+1).getX()/width;
			float dr2y=256-256*mapBtn.get(BaseID+1).getY()/height;
			canvas.drawText("contol1.x:" + dr1x, 280, 30, mPaint2);	
			canvas.drawText("contol1.y:" + dr1y, 280, 80, mPaint2);	
			canvas.drawText("contol2.x:"+ dr2x, 280, 120, mPaint2);	
			canvas.drawText("contol2.y:"+ dr2y, 280, 170, mPaint2);	

			// Runs once after each reset of created, moving any button whose view position differs
			// from its stored contx/conty back to the stored point; it assumes the ids are
			// contiguous from BaseID.
			if(!created)
			{
				for(int i=0;i<mapBtn.size();i++)
				{
					if(mapBtn.get(BaseID+i).getX()!=mapBtn.get(BaseID+i).contx||mapBtn.get(BaseID+i).getY()!=mapBtn.get(BaseID+i).conty)
					{


						mapBtn.get(BaseID+i).setX(mapBtn.get(BaseID+i).contx);
						mapBtn.get(BaseID+i).setY(mapBtn.get(BaseID+i).conty);
					}
				}
				created=true;
			}
		}
	}

}
