/*
 * Lets the user drag out a rectangle over a displayed image and converts it into an OpenCV Rect in
 * image pixel coordinates. Touch events record the drag's start and end points. onDraw orders them
 * into left, top, right and bottom, and draws the red outline only when all four edges fall inside
 * the image area. getROI maps those edges back through the padding and scale set by setParams or
 * setBitmap. It reads the edges stored by the last onDraw, so it reflects the selection as of the
 * most recent redraw.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.opencv.core.Rect;

public class ROIView extends View {
    Paint mPaint;

    boolean isSelMode;
    Bitmap drawBitmap;

    float scale;
    float left, top;
    float right, bot;
    float startx, starty;
    float endx, endy;
    float centerx, centery;

    float padx,pady;
    float bwidth,bheight;

    float vwidth, vheight;

    public ROIView(Context context)
    {
        super(context);
        isSelMode=false;
        scale = 1;
        mPaint = new Paint();
        mPaint.setColor(Color.RED);

        mPaint.setStrokeWidth(1);

        mPaint.setDither(true);
        mPaint.setAntiAlias( true );
        mPaint.setStyle( Paint.Style.STROKE );

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only single-finger events move the points; multi-touch events still trigger a
                // redraw but leave the selection unchanged.
                if(event.getPointerCount()==1) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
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
                            isSelMode = false;
                            break;
                    }
                }
                invalidate();
                return true;
            }
        });
    }

    public void ResetROI() {
        startx = 0;
        starty = 0;
        endx=0;
        endy = 0;
        invalidate();
    }

    /**
     * x and y are the image's offset inside the view and w is view pixels per image pixel;
     * setBitmap also writes scale, so whichever runs last wins.
     */
    public void setParams(float x, float y, float w, int bWidth, int bHeight) {
        padx = x;
        pady = y;
        scale = w;
        bwidth = bWidth;
        bheight = bHeight;
        invalidate();
    }

    public org.opencv.core.Rect getROI() {
        // Example: padx 20, scale 2 and left 120 give x = (120 - 20) / 2 = 50; width and height
        // divide by the same scale and truncate toward zero.
        int x= (int) ((left-padx)/scale);
        int y= (int) ((top-pady)/scale);
        int width= (int) ((right-left)/scale);
        int height= (int) ((bot-top)/scale);

        org.opencv.core.Rect target = new org.opencv.core.Rect(x, y, width, height);
        return target;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        vwidth = canvas.getWidth();
        vheight= canvas.getHeight();

        centerx = vwidth/2;
        centery = vheight/2;

        // The edges are stored even when the containment checks below skip drawing, so getROI
        // still sees them.
        left = startx;
        right = endx;

        top = starty;
        bot = endy;

        // Swapping lets the drag go in any direction while keeping left <= right and top <= bot.
        if(right < left){
            float t = left;
            left = right;
            right = t;
        }

        if(bot < top){
            float t = top;
            top = bot;
            bot = t;
        }

        // Only draw a selection that lies completely inside the image area
        if (left < padx || left > padx+bwidth)
            return;
        if (top < pady || top > pady+bheight)
            return;
        if (right < padx || right > padx+bwidth)
            return;
        if (bot < pady || bot > pady+bheight)
            return;

        canvas.drawRect(left, top, right, bot, mPaint);
    }

    public void setBitmap(Bitmap bmp) {
        Log.e("TimeCheck", "setBitmap bmp width:"+bmp.getWidth());
        Log.e("TimeCheck", "setBitmap bmp height:" + bmp.getHeight());
        // Posted so it runs after layout, when the view size is known; the scale fits the bitmap's
        // height in a landscape view and its width otherwise.
        post(new Runnable() {
            @Override
            public void run() {
                if (getWidth() > getHeight()) {
                    scale = getHeight() / (float) bmp.getHeight();
                } else {
                    scale = getWidth() / (float) bmp.getWidth();
                }

                int sImgWidth= (int) (bmp.getWidth()*scale);
                int sImgHeight= (int) (bmp.getHeight()*scale);
                drawBitmap = Bitmap.createScaledBitmap(bmp, sImgWidth, sImgHeight, true);

                invalidate();
            }
        });
    }
}
