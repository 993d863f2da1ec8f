package com.obbebex.android.hermione.common;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import com.obbebex.android.hermione.utils.Log;

public class LineView extends FrameLayout {
    Button btnC;
    Button btnB;
    Button btnA;
    Paint mPaint;
    Drawable d;
    int selID = -1;
    PointF tempA = new PointF();
    PointF tempB = new PointF();
    PointF tempD = new PointF();
    PointF tempE = new PointF();
    RectF aa = new RectF();
    PointF np = new PointF();
    int btnSize = 50;
    /**
     * Computed once from the initial btnSize. Assigning btnSize later does not update half.
     */
    int half = btnSize / 2;
    boolean isAdd = false;
    boolean isArc = false;
    boolean isLine = false;

    public class ArcBtn {
        View btnA;
        View btnB;
        View btnC;
        View btnD;
        View btnE;

        int LineId;
        private int color;
        public PoinTs pBtnA;
        public PoinTs pBtnB;
        public PoinTs pBtnC;
        public PoinTs pBtnD;
        public PoinTs pBtnE;
        public int fetalMode = 0;
        public int fetalCnt = 0;
        boolean isBtnAdd = false;
        boolean isDorE = false;
        FrameLayout.LayoutParams lpA;
        FrameLayout.LayoutParams lpB;
        FrameLayout.LayoutParams lpC;
        FrameLayout.LayoutParams lpD;
        FrameLayout.LayoutParams lpE;
        double cx;
        double cx2;
        double cy;
        double cy2;
        float dgree;
        double retVal;
        double retVal2;

        /**
         * Reapplies the current btnSize to all five handle buttons. Each X is shifted by half so
         * bx stays the button's horizontal center, while by is its top edge. Releases before
         * JELLY_BEAN_MR2 take the older setBackgroundDrawable.
         */
        public void setNewScale() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnA.setBackgroundDrawable(d);
            } else {
                btnA.setBackground(d);
            }
            lpA.width = btnSize;
            lpA.height = btnSize;
            btnA.setLayoutParams(lpA);
            btnA.setX(pBtnA.bx - half);
            btnA.setY(pBtnA.by);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnB.setBackgroundDrawable(d);
            } else {
                btnB.setBackground(d);
            }
            lpB.width = btnSize;
            lpB.height = btnSize;
            btnB.setLayoutParams(lpB);
            btnB.setX(pBtnB.bx - half);
            btnB.setY(pBtnB.by);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnC.setBackgroundDrawable(d);
            } else {
                btnC.setBackground(d);
            }

            lpC.width = btnSize;
            lpC.height = btnSize;
            btnC.setLayoutParams(lpC);
            btnC.setX(pBtnC.bx - half);
            btnC.setY(pBtnC.by);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnD.setBackgroundDrawable(d);
            } else {
                btnD.setBackground(d);
            }
            lpD.width = btnSize;
            lpD.height = btnSize;
            btnD.setLayoutParams(lpD);
            btnD.setX(pBtnD.bx - half);
            btnD.setY(pBtnD.by);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                btnE.setBackgroundDrawable(d);
            } else {
                btnE.setBackground(d);
            }
            lpE.width = btnSize;
            lpE.height = btnSize;
            btnE.setLayoutParams(lpE);
            btnE.setX(pBtnE.bx - half);
            btnE.setY(pBtnE.by);

            btnA.invalidate();
            btnB.invalidate();
            btnC.invalidate();
            btnD.invalidate();
            btnE.invalidate();
            LineView.this.invalidate();
        }


        public class PoinTs {
            public float bx;
            public float by;
            public float dx;
            public float dy;
            public float nbx;
            public float nby;
            float npre_bx;
            float npre_by;
            public float ndx;
            public float ndy;
            float npre_dx;
            float npre_dy;
            float pre_bx;
            float pre_by;
            float pre_dx;
            float pre_dy;

        }


        public void LineDraw(Canvas canvas, Paint paint) {
            // The highlight color is set on the caller's paint and stays there after return.
            if (selID == LineId && !isAdd && isArc && !isLine) {
                paint.setColor(Color.argb(160, 240, 240, 48));
            }

            // One-shot placement of D and E: btnSize above and below C, then turned by the C-to-B
            // angle so they sit across the C-B axis. The flag clears first, so later frames keep
            // the positions the user drags.
            if (isBtnAdd) {
                isBtnAdd = false;
                pBtnC.bx = btnC.getX() + half;
                pBtnC.by = btnC.getY();
                pBtnC.pre_bx = pBtnC.bx;
                pBtnC.pre_by = pBtnC.by;
                PointF pd = new PointF();
                PointF pe = new PointF();
                pd.x = pBtnC.bx;
                pe.x = pBtnC.bx;
                pd.y = pBtnC.by - btnSize;
                pe.y = pBtnC.by + btnSize;
                if (isDorE) {
                    dgree = ddd(pBtnC, pBtnB);
                } else {
                    dgree = ddd(pBtnC, pBtnB);
                }
                rotate(pd.x, pd.y, pBtnC.bx, pBtnC.by, dgree, tempA);
                rotate(pe.x, pe.y, pBtnC.bx, pBtnC.by, dgree, tempB);

                pBtnD.bx = tempA.x;
                pBtnD.by = tempA.y;
                pBtnD.dx = pd.x;
                pBtnD.dy = pd.y;
                pBtnE.bx = tempB.x;
                pBtnE.by = tempB.y;
                pBtnE.dx = pe.x;
                pBtnE.dy = pe.y;

                pBtnD.pre_bx = pBtnD.bx;
                pBtnD.pre_by = pBtnD.by;
                pBtnE.pre_bx = pBtnE.bx;
                pBtnE.pre_by = pBtnE.by;
                btnD.setX(pBtnD.bx - half);
                btnD.setY(pBtnD.by);
                btnE.setX(pBtnE.bx - half);
                btnE.setY(pBtnE.by);
                LineView.this.invalidate();
            }

            dgree = ddd(pBtnC, pBtnB);

            // Un-rotating A, B, D and E by -dgree around C turns the C-B direction horizontal, so
            // the ellipse bounds can be built as an axis-aligned rectangle. Rotation keeps
            // lengths, so the distances measured from the dx/dy copies equal the on-screen ones.
            rotate(pBtnA.bx, pBtnA.by, pBtnC.bx, pBtnC.by, -dgree, tempA);
            rotate(pBtnB.bx, pBtnB.by, pBtnC.bx, pBtnC.by, -dgree, tempB);
            rotate(pBtnD.bx, pBtnD.by, pBtnC.bx, pBtnC.by, -dgree, tempD);
            rotate(pBtnE.bx, pBtnE.by, pBtnC.bx, pBtnC.by, -dgree, tempE);

            pBtnD.dx = tempD.x;//dgree여기서 회전시켜서 위치조정
            pBtnD.dy = tempD.y;
            pBtnE.dx = tempE.x;
            pBtnE.dy = tempE.y;
            pBtnA.dx = tempA.x;
            pBtnA.dy = tempA.y;
            pBtnB.dx = tempB.x;
            pBtnB.dy = tempB.y;

            // Orders the minor-axis ends so that top is never below bottom, whichever of D and E
            // lies higher after un-rotation.
            if (pBtnE.dy < pBtnD.dy) {
                aa.left = pBtnA.dx;
                aa.right = pBtnB.dx;
                aa.top = pBtnE.dy;
                aa.bottom = pBtnD.dy;
            } else {
                aa.left = pBtnA.dx;
                aa.right = pBtnB.dx;
                aa.top = pBtnD.dy;
                aa.bottom = pBtnE.dy;
            }

            // The oval is drawn in the un-rotated frame and turned back by dgree around C. The
            // save/restore pair keeps that rotation off the straight lines and labels drawn after
            // it.
            canvas.save();
            canvas.rotate(dgree, pBtnC.bx, pBtnC.by);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(aa, paint);

            canvas.restore();

            retVal = 0;
            cx = Math.abs(pBtnA.dx - pBtnB.dx);
            cy = Math.abs(pBtnA.dy - pBtnB.dy);

            retVal = Math.sqrt(cx * cx + cy * cy);
            retVal = Math.abs(retVal);
            // Converts the pixel distance with depth/totlen and scale. For example, 200 px with
            // depth 10, totlen 400 and scale 1 gives 5, the unit the labels print as cm.
            retVal = ((double) retVal * GlobalVars.depth) / (double) GlobalVars.totlen * (double) GlobalVars.scale;
            retVal2 = 0;
            cx2 = Math.abs(pBtnD.dx - pBtnE.dx);
            cy2 = Math.abs(pBtnD.dy - pBtnE.dy);
            retVal2 = Math.sqrt(cx2 * cx2 + cy2 * cy2);
            retVal2 = Math.abs(retVal2);
            retVal2 = ((double) retVal2 * GlobalVars.depth) / (double) GlobalVars.totlen * (double) GlobalVars.scale;

            // ellipse circumference and area from the two diameters
            double M = (double) ((double) (retVal / 2 + retVal2 / 2) * 5 / 4 - ((double) retVal / 2 * (retVal2 / 2) / (retVal / 2 + retVal2 / 2)))
                    * Math.PI;

            double N = (double) (retVal / 2) * (retVal2 / 2) * Math.PI;

            canvas.drawLine(pBtnA.bx, pBtnA.by, pBtnB.bx, pBtnB.by, paint);
            canvas.drawLine(pBtnD.bx, pBtnD.by, pBtnE.bx, pBtnE.by, paint);
            // cross markers at each handle
            float length = 7f;
            canvas.drawLine(pBtnA.bx - length, pBtnA.by, pBtnA.bx + length, pBtnA.by, paint);
            canvas.drawLine(pBtnA.bx, pBtnA.by - length, pBtnA.bx, pBtnA.by + length, paint);

            canvas.drawLine(pBtnB.bx - length, pBtnB.by, pBtnB.bx + length, pBtnB.by, paint);
            canvas.drawLine(pBtnB.bx, pBtnB.by - length, pBtnB.bx, pBtnB.by + length, paint);

            canvas.drawLine(pBtnC.bx - length, pBtnC.by, pBtnC.bx + length, pBtnC.by, paint);
            canvas.drawLine(pBtnC.bx, pBtnC.by - length, pBtnC.bx, pBtnC.by + length, paint);

            canvas.drawLine(pBtnD.bx - length, pBtnD.by, pBtnD.bx + length, pBtnD.by, paint);
            canvas.drawLine(pBtnD.bx, pBtnD.by - length, pBtnD.bx, pBtnD.by + length, paint);

            canvas.drawLine(pBtnE.bx - length, pBtnE.by, pBtnE.bx + length, pBtnE.by, paint);
            canvas.drawLine(pBtnE.bx, pBtnE.by - length, pBtnE.bx, pBtnE.by + length, paint);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Text strokes are thinned by one more factor of scale. The last line of this method
            // restores density / scale, so the two settings must stay paired.
            mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale / GlobalVars.scale);

            // Values above 10 print in cm. Otherwise the circumference is scaled by 10 to mm, and
            // below, the area by 100 to mm². For example, M = 3.5 prints "C:35.00mm".
            if (M > 10)
                canvas.drawText(String.format("C:%.2fcm", M),
                        (pBtnA.dx + pBtnB.dx) / 2 + 10 / GlobalVars.scale,
                        (pBtnA.dy + pBtnB.dy) / 2 - 30 / GlobalVars.scale, mPaint);
            else canvas.drawText(String.format("C:%.2fmm", M * 10),
                    (pBtnA.dx + pBtnB.dx) / 2 + 10 / GlobalVars.scale,
                    (pBtnA.dy + pBtnB.dy) / 2 - 30 / GlobalVars.scale, mPaint);
            if (N > 10) canvas.drawText(
                    String.format("A:%.2fcm\u00b2", N),
                    (pBtnA.dx + pBtnB.dx) / 2 + 10 / GlobalVars.scale,
                    (pBtnA.dy + pBtnB.dy) / 2 + 30 / GlobalVars.scale, mPaint);
            else canvas.drawText(String.format("A:%.2fmm\u00b2", N * 100),
                    (pBtnA.dx + pBtnB.dx) / 2 + 10 / GlobalVars.scale,
                    (pBtnA.dy + pBtnB.dy) / 2 + 30 / GlobalVars.scale, mPaint);
            // gestational age for the selected fetal measurement
            if (fetalMode != 0) {
                DrawObject dob;
                String getStr = "";

                // Stays -1 when the lookup throws or fetalMode is not 1 to 5, which prints "out of
                // range".
                float wtime = -1;
                try {
                    switch (fetalMode) {
                        case 1:
                            getStr = "BPD:";
                            // Every mode looks up with the circumference M converted to mm (10 *
                            // M).
                            wtime = GlobalVars.getFetalData(GlobalVars.arrBPD, 10.0 * M);
                            break;
                        case 2:
                            getStr = "HC :";
                            wtime = GlobalVars.getFetalData(GlobalVars.arrHC, 10.0 * M);
                            break;
                        case 3:
                            getStr = "FL :";
                            wtime = GlobalVars.getFetalData(GlobalVars.arrFL, 10.0 * M);
                            break;
                        case 4:
                            getStr = "AC :";
                            wtime = GlobalVars.getFetalData(GlobalVars.arrAC, 10.0 * M);
                            break;
                        case 5:
                            getStr = "CRL:";
                            wtime = GlobalVars.getFetalData(GlobalVars.arrCRL, 10.0 * M);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int x = 150;
                int y = 180;
                String mStr = "";
                if (wtime == -1) mStr += "\tGA:out of range.";
                else {
                    float aa = wtime;
                    // Whole weeks, with the fraction times 7 as days. For example, 20.5 gives 20
                    // weeks and 3.5 days, shown "20w3d". 20.1 gives 0.7 days, so only "20w" is
                    // shown, because days must exceed 1.
                    int divf = (int) aa;//무조건소숫점 버리기
                    float upf = aa - divf;//상위에서 버린다음짜부러진 숫자
                    float day = upf / (float) (1 / (float) 7);
                    if (day > 1) mStr += String.format(" %dw%dd", divf, (int) day);
                    else mStr += String.format(" %dw", divf);
                }

                if (GlobalVars.devType == 2) {
                    x = 30;
                    y = 230;
                }
                // Each measurement line moves down 45 px per fetalCnt, so several results stack
                // without overlapping.
                dob = new DrawObject(
                        getStr + " " + String.format("%.2fcm ", M) + mStr, x,
                        y + fetalCnt * 45, mPaint, mPaint.getColor(), fetalMode, M);

                // The label goes to scanHanlder as a message. arg1 carries the mode and obj the
                // DrawObject.
                Message msg = new Message();
                msg.what = 12350;
                msg.arg1 = fetalMode;
                msg.arg2 = 0;
                msg.obj = dob;
                GlobalVars.scanHanlder.sendMessage(msg);
            }
            mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale);
        }


        public int getColor() {
            return this.color;
        }

        public void setColor(int color) {
            this.color = color;
        }


        /**
         * Returns the crossing point of segment A-B and segment E-F. It returns null when the
         * lines are parallel (exact zero determinant) or the crossing lies outside either
         * segment's x or y range. Endpoints count as inside.
         */
        PointF intersection(PointF A, PointF B, PointF E, PointF F) {
            float a1, a2, b1, b2, c1, c2; //직선의 방정식의 계수들
            float x, y; //교점

            a1 = A.x - B.x;
            b1 = E.y - F.y;
            c1 = A.y - B.y;
            a2 = E.x - F.x;
            b2 = A.x * B.y - A.y * B.x;
            c2 = E.x * F.y - E.y * F.x;

            if (a1 * b1 - c1 * a2 == 0.0) {
                return null;
            }

            x = (a2 * b2 - a1 * c2) / (a1 * b1 - c1 * a2);
            y = (b2 * b1 - c1 * c2) / (a1 * b1 - c1 * a2);

            //선분 안에 있는지 여부를 확인하려면 아래 조건으로 확인 가능
            if ((x < Math.min(A.x, B.x) || x > Math.max(A.x, B.x)) || (x < Math.min(E.x, F.x) || x > Math.max(E.x, F.x))
                    || (y < Math.min(A.y, B.y) || y > Math.max(A.y, B.y)) || (y < Math.min(E.y, F.y) || y > Math.max(E.y, F.y))) {
                //교점이 선분위에 있지 않음
                return null;
            } else {
                PointF aa;
                aa = new PointF();
                aa.x = x;
                aa.y = y;
                return aa;
            }
        }


        /**
         * Angle from vector 1 to vector 2 in 0..360. The perpendicular chosen by left decides the
         * side. For example, v1 = (1, 0) with left set gives 90 for v2 = (0, 1) and 270 for v2 =
         * (0, -1). A zero-length vector yields NaN.
         */
        float CalAngleBetweenTwoPoint(Point ptVector1, Point ptVector2, boolean left) {
            Point ptVectorVert = new Point(0, 0);

            if (left) {
                ptVectorVert.x = -ptVector1.y;
                ptVectorVert.y = ptVector1.x;
            } else {
                ptVectorVert.x = ptVector1.y;
                ptVectorVert.y = -ptVector1.x;
            }

            double InnerProduct = ptVectorVert.x * ptVector2.x + ptVectorVert.y * ptVector2.y; //내적한다.
            double D = Math.sqrt(ptVectorVert.x * ptVectorVert.x + ptVectorVert.y * ptVectorVert.y) *
                    Math.sqrt(ptVector2.x * ptVector2.x + ptVector2.y * ptVector2.y);

            float Degree = (float) (360 * Math.acos(InnerProduct / D) / (2 * Math.PI));

            if (Degree > 90) {
                InnerProduct = ptVector1.x * ptVector2.x + ptVector1.y * ptVector2.y;        //내적한다.
                D = Math.sqrt(ptVector1.x * ptVector1.x + ptVector1.y * ptVector1.y) *
                        Math.sqrt(ptVector2.x * ptVector2.x + ptVector2.y * ptVector2.y);
                return (float) (360 - (Math.acos(InnerProduct / D)) * 360.0f / (2 * Math.PI));
            } else {
                InnerProduct = ptVector1.x * ptVector2.x + ptVector1.y * ptVector2.y;        //내적한다.
                D = Math.sqrt(ptVector1.x * ptVector1.x + ptVector1.y * ptVector1.y) *
                        Math.sqrt(ptVector2.x * ptVector2.x + ptVector2.y * ptVector2.y);
                return (float) ((Math.acos(InnerProduct / D)) * 360.0f / (2 * Math.PI));
            }
        }


        /**
         * Angle between (v1, v2) and (v3, v4). It is flipped to 360 minus the angle when the first
         * vector's x cosine is larger. For example, (1, 0) and (0, 1) give 270. A zero-length
         * vector yields NaN.
         */
        public double ArcCalc(double v1, double v2, double v3, double v4) {
            double len1 = Math.sqrt(v1 * v1 + v2 * v2);
            double len2 = Math.sqrt(v3 * v3 + v4 * v4);
            double cos1 = v1 / len1;
            double cos2 = v3 / len2;
            // angle between the two vectors in degrees, mapped to 0..360
            double AngleDegree = Math.acos(cos1 * cos2 + v2 / len1 * (v4 / len2)) * 180.0 / Math.PI;
            return cos1 > cos2 ? 360 - AngleDegree : AngleDegree;
        }


        /**
         * Direction from C to B in degrees, -180..180, from the screen positions bx/by. For
         * example, B directly below C gives 90.
         */
        public float ddd(PoinTs pBtnC, PoinTs pBtnB) {

            float dx = pBtnB.bx - pBtnC.bx;
            float dy = pBtnB.by - pBtnC.by;
            double a = Math.atan2(dy, dx);
            a = Math.toDegrees(a);
            return (float) a;
        }

        /**
         * Same as ddd but reads the nbx/nby fields.
         */
        public float nddd(PoinTs pBtnC, PoinTs pBtnB) {

            float dx = pBtnB.nbx - pBtnC.nbx;
            float dy = pBtnB.nby - pBtnC.nby;
            double a = Math.atan2(dy, dx);
            return (float) Math.toDegrees(a);
        }

        /**
         * The arguments to atan2 are (dx, dy), so the angle is measured from the y axis. (0, 0) to
         * (1, 0) gives 90, and (0, 0) to (0, 1) gives 0. Every call writes two log lines.
         */
        float getAngle(float x1, float y1, float x2, float y2) {
            double rad = Math.atan2(x2 - x1, y2 - y1);
            Log.i("TimeCheck", "rad:" + rad);
            double degree = (rad * 180) / Math.PI;
            Log.i("TimeCheck", "getAngle()  degree:" + degree);
            return (float) degree;
        }


        /**
         * Rotates (x1, y1) about (px, py) by degree and writes the result into rtval. With y
         * pointing down, positive degrees turn clockwise on screen. For example, (10, 0) about (0,
         * 0) by 90 gives (0, 10). It goes through the shared field np, so it must not run from two
         * threads at once.
         */
        void rotate(float x1, float y1, float px, float py, float degree, PointF rtval) {
            float rad = (float) (degree * Math.PI / 180);
            float COSRAD = (float) Math.cos(rad);
            float SINRAD = (float) Math.sin(rad);
            x1 -= px;
            y1 -= py;
            np.x = x1 * COSRAD - y1 * SINRAD;
            np.y = y1 * COSRAD + x1 * SINRAD;
            np.x += px;
            np.y += py;
            rtval.x = np.x;
            rtval.y = np.y;
        }

        /**
         * Same rotation as rotate but in double precision. It returns a new point and does not
         * touch np.
         */
        PointF rotate2(float x, float y, float cx, float cy, double angle) {
            PointF rPOint = new PointF();
            double radians = angle * Math.PI / 180;

            double tx = x - cx;
            double ty = y - cy;

            rPOint.x = (float) ((Math.cos(radians) * tx - Math.sin(radians) * ty) + cx);
            rPOint.y = (float) ((Math.sin(radians) * (tx) + Math.cos(radians) * (ty)) + cy);

            return rPOint;
        }

    }

    public class Vertex {
        float x;
        float y;
        boolean draw;

        public Vertex(float x, float y, boolean draw) {
            this.x = x;
            this.y = y;
            this.draw = draw;
        }
    }

    class TextPos {
        float x;
        float y;
    }
}
