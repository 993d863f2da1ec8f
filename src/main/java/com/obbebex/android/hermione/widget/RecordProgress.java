/*
 * Shows recording status while GlobalVars.isRecording is set. A red label sits at the left,
 * followed by a gray box whose filled part tracks the recording file's current length against the
 * limit in GlobalVars.recordSize, with both values written on it in megabytes. The first draw
 * after recording starts only clears the canvas and requests another draw, so the content appears
 * from the next frame on. When recording stops, the first-draw flag is re-armed and
 * GlobalVars.currRecSize is zeroed.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.hermionedroid_ce.R;

public class RecordProgress extends View {
    Paint mPaint;
    Context ctx;
    public boolean isFirst = true;

    public RecordProgress(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.mPaint = new Paint();
        this.ctx = context;
    }

    // When the Widget is supposed to draw itself
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (GlobalVars.isRecording == true) {
            if (isFirst) {
                isFirst = false;
                canvas.drawColor(Color.TRANSPARENT);
                invalidate();
            } else {
                canvas.drawColor(Color.TRANSPARENT);

                int textc = Color.argb(255, 255, 0, 0);
                float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, ctx.getResources().getDisplayMetrics());

                mPaint.setTextSize(fontSize);
                mPaint.setColor(textc);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                // The baseline sits half a font size above the bottom edge.
                canvas.drawText(ctx.getString(R.string.DINFO_RECORDING), 0, canvas.getHeight() - fontSize / 2, mPaint);

                long now = System.currentTimeMillis();//that is your current time

                long sec = (now - GlobalVars.recordstart) / 1000;
                long hour = sec / 3600;

                sec = sec % 3600;
                long min = sec / 60;
                sec = sec % 60;

                String timeStamp = String.format("%02d:%02d:%02d", hour, min, sec);
                try {
                    if (GlobalVars.fileCacheItem != null) {
                        long size = 0;
                        // Locks the shared file object so the length is read and the box drawn
                        // while other code synchronizing on the same object waits.
                        synchronized (GlobalVars.fileCacheItem) {
                            size = GlobalVars.fileCacheItem.length();
                            RectF rectF = new RectF();
                            Paint paint2 = new Paint();
                            paint2.setTextSize(fontSize * 0.8f);
                            paint2.setStrokeWidth(1);
                            paint2.setColor(Color.GRAY);
                            paint2.setStyle(Paint.Style.STROKE);

                            float sizep = mPaint.measureText(ctx.getString(R.string.DINFO_RECORDING));
                            // The box starts 10 px after the label and is as wide as that start
                            // offset, spanning sizearc to twice sizearc, and sits 2 px in from the
                            // top and bottom edges.
                            float sizearc = 10 + sizep;

                            float posx = sizearc + sizearc;
                            float posy = canvas.getHeight() - 2;

                            rectF.set(sizearc, 2f, posx, posy);
                            canvas.drawRect(rectF, paint2);

                            paint2.setStyle(Paint.Style.FILL_AND_STROKE);
                            RectF remain = new RectF();
                            remain.left = sizearc + 2 + 2;
                            remain.top = 5f + 1;

                            // The MB limit becomes bytes, and the fraction written scales the
                            // inner width (box width less 4 px); with limit 100, 50 MB written and
                            // sizearc 110, the fill is 0.5 * 106 = 53 px and spans 114 to 165.
                            float fullsize = 1024f * 1024f * GlobalVars.recordSize;
                            fullsize = (size / fullsize) * (posx - 2 - sizearc - 2);

                            remain.right = sizearc + 2 + fullsize;
                            remain.bottom = posy - 2 - 2;
                            canvas.drawRect(remain, paint2);

                            paint2.setColor(Color.WHITE);

                            // Shows the size with two decimals over the limit, such as "50.00/100
                            // mb", centred on the box horizontally with its baseline 10 px below
                            // the box's vertical middle.
                            timeStamp = String.format("%.2f", size / 1024f / 1024f) + "/" + GlobalVars.recordSize + " mb";
                            sizep = paint2.measureText(timeStamp);

                            canvas.drawText(timeStamp, sizearc + 2 + rectF.width() / 2 - sizep / 2, rectF.top + 10 + rectF.height() / 2, paint2);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }
        else {
            canvas.drawColor(Color.TRANSPARENT);
            isFirst = true;
            GlobalVars.currRecSize = 0;
        }
    }
}
