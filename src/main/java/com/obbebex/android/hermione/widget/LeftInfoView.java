/*
 * Draws a battery gauge on a solid blue background: a box bitmap near the right edge, a blue or
 * red fill sized by the charge level read from GlobalVars, and the percentage just left of the
 * box. Every draw recomputes sizes from the canvas, using one percent of the width and one tenth
 * of the height as units, so the gauge follows the view size.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.hermionedroid_ce.R;

public class LeftInfoView  extends View {
    Bitmap batteryBox;
    Bitmap batteryBlue;
    Bitmap batteryRed;

    Paint mPaint;
    View view;

    Context ctx;
    int width, height;

    float perWidth, perHeight;

    float tsize;

    private Rect textBounds = new Rect();

    public LeftInfoView(Context context) {
        super(context);
        this.view = this;
        this.ctx = context;
        batteryBox = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_batterybox);
        batteryBlue = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_battery);
        batteryRed = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_batteryred);

        mPaint = new Paint();
        mPaint.setColor(Color.rgb(141, 166, 219));//blue color
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 12 dp converted to pixels for this screen's density.
        tsize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.ctx.getResources().getDisplayMetrics());
        mPaint.setTextSize(tsize);
    }

    // When the Widget is supposed to draw itself
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.rgb(49, 71, 131));//blue color

        height = canvas.getHeight();
        width = canvas.getWidth();

        perWidth = width * 0.01f;
        perHeight = height * 0.1f;

        if (perWidth<1)
            perWidth = 1;
        if (perHeight < 1)
            perHeight = 1;

        // The box is 7 width units by 5 height units, with each unit at least 1 px and each side
        // at least 2 px; a 1000x100 canvas gives a 70x50 box.
        int bWidth = (int) (perWidth*7);
        int bHeight =(int) (perHeight*5);

        if (bWidth<2)
            bWidth = 2;
        if (bHeight<2)
            bHeight = 2;

        //원본크기 휴대폰별차이가 있기때문에 화면크기에 맞게 조절한다.
        batteryBox = Bitmap.createScaledBitmap(batteryBox, bWidth, bHeight, true);

        //비률조저
        batteryBlue = Bitmap.createScaledBitmap(batteryBlue, (int)(batteryBox.getWidth()*0.9f), batteryBox.getHeight()-4, true);
        batteryRed = Bitmap.createScaledBitmap(batteryRed, (int)(batteryBox.getWidth()*0.9f), batteryBox.getHeight()-4, true);

        // The cast truncates perWidth before multiplying; in the 1000x100 case posx = 1000 - 50 -
        // 70 = 880 and posy = 50 - 25 = 25.
        float posx = canvas.getWidth() - (int) perWidth*5 - batteryBox.getWidth();
        float posy = canvas.getHeight()/2 - batteryBox.getHeight()/2;

        canvas.drawBitmap(batteryBox, posx, posy, mPaint);

        int bper = GlobalVars.getBatteryPercentage(ctx);

        // One percent of the box width less 8 px: a 70 px box at 50% gives 0.62 * 50 = 31 px, and
        // widths under 3 px are raised to 3 so an empty battery still shows a sliver.
        float base = batteryBox.getWidth()-8;
        base = base/(float)100;
        float ww = base*bper;

        if (ww<3)
            ww = 3;

        // Above 30% the blue bitmap is used; at 30% or below the red one.
        if (bper>30) {
            Bitmap fill = Bitmap.createScaledBitmap(batteryBlue, (int) ww, batteryBlue.getHeight(), true);
            canvas.drawBitmap(fill, posx+3, posy+2, mPaint);
        } else {
            Bitmap fill = Bitmap.createScaledBitmap(batteryRed, (int) ww, batteryBlue.getHeight(), true);
            canvas.drawBitmap(fill, posx+3, posy+2, mPaint);
        }

        drawTextCentred(canvas, mPaint, bper+"%", posx, canvas.getHeight() / 2);
    }

    // Draws the text so that it ends left of cx and is vertically centred on cy
    public void drawTextCentred(Canvas canvas, Paint paint, String text, float cx, float cy){

        // Bounds are measured from the baseline, so subtracting exactCenterY puts the text's
        // vertical centre on cy; the text's right edge lands one width unit left of cx.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx-textBounds.width()-perWidth, cy-textBounds.exactCenterY(), paint);
    }

}
