/*
 * Custom view for a recording indicator: while GlobalVars.isRecording is set it works out the time
 * elapsed since GlobalVars.recordstart and, on even seconds, sets the paint to a red outline;
 * otherwise it fills the canvas with transparent.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

public class RecordView extends View {

	FrameLayout layout;
	Paint paint;
	
	public RecordView(Context context , FrameLayout layout) {
		super(context);
		this.layout = layout;
		paint = new Paint();
	}
	
	public void SetLayout(FrameLayout layout)
	{
		this.layout = layout;
		paint = new Paint();
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(GlobalVars.isRecording)
        {
	 		// Whole seconds split into parts, e.g. 3725 gives 5 s, 2 min and 1 h; 5 is odd, so
	 		// that second is skipped.
	 		long diffTime = (System.currentTimeMillis() - GlobalVars.recordstart)/1000;
			long tsec = diffTime % 60;
			long tmin = (diffTime/60) % 60;
			long thour = (diffTime/3600);
			if(tsec % 2 < 1)
			{
		 		// Width of the canvas and 4.7% of its height.
		 		int cx = (int) ((canvas.getWidth()));
		 		int cy = (int)((canvas.getHeight())*0.047);
		 		
		 		//이곳에 원을 그려야한다.
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.RED);
			}
			
        }
        else
        {
        	 canvas.drawColor(Color.TRANSPARENT);
        }
	}

}
