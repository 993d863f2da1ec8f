package com.obbebex.android.hermione.common;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

public class LineView extends FrameLayout{

    Button btnA;
    Button btnB;
    Button btnC;

    /**
     * Starts at -1 until a handle is touched. Each handle touch stores its arc's LineId.
     */
    int selID = -1;

    PointF tempA = new PointF();
    PointF tempB = new PointF();
    PointF tempD = new PointF();
    PointF tempE = new PointF();

    int btnSize = 50;
    /**
     * Computed once at construction. Changing btnSize later does not update half.
     */
    int half = btnSize / 2;

    /**
     * While isAdd is true, any handle touch calls AddCancel first. Handle touches always set isArc
     * true and isLine false together.
     */
    boolean isAdd = false;
    boolean isArc = false;
    boolean isLine = false;

    Button btn_trash;

    /**
     * Holds the five handles of one arc: A and B at the ends, C in the middle, D and E across it.
     * It shares the outer view's selection flags, sizes and scratch points.
     */
    public class ArcBtn{
        /**
         * Inside this class btnA/btnB/btnC refer to these View fields, not the outer Button fields
         * of the same name.
         */
        View btnA;
        View btnB;
        View btnC;
        View btnD;
        View btnE;
        boolean isBtnAdd = false;
        boolean isDorE = false;
        int LineId;

        public PoinTs pBtnA;
        public PoinTs pBtnB;
        public PoinTs pBtnC;
        public PoinTs pBtnD;
        public PoinTs pBtnE;
        FrameLayout.LayoutParams lpA;
        FrameLayout.LayoutParams lpB;
        FrameLayout.LayoutParams lpC;
        FrameLayout.LayoutParams lpD;
        FrameLayout.LayoutParams lpE;

        /**
         * gapcx/gapcy carry the latest midpoint step. dgree holds the last angle computed by a
         * handle drag.
         */
        float gapcx;
        float gapcy;
        float dgree;

        /**
         * Attaches drag handling to all five handles and stores this arc's id. btnA and btnB are
         * not assigned here, so both must be set first. Every handle's layout params must be
         * FrameLayout.LayoutParams, or the casts at the end throw ClassCastException. Calling this
         * again replaces each handle's touch listener.
         */
        public void AddbtnC(View C, View D, View E, int Id) {
            btnC = C;
            btnD = D;
            btnE = E;
            LineId = Id;
            btnA.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on a handle first ends a pending add, for every action, before the
                    // switch runs.
                    if(isAdd) AddCancel();
                    selID = LineId;
                    isArc = true;
                    isLine = false;

                    // getAction() is compared unmasked and ACTION_CANCEL has no case.
                    // Secondary-pointer and cancel events therefore only reach invalidate(), and
                    // the UP colour and trash check do not run.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            isDorE = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = false;
                            // event coordinates are relative to the handle, so this turns the
                            // touch point into a step. With btnSize 50 and half 25, a touch at
                            // (30, 60) inside the button moves bx by +5 and by by +10.
                            pBtnA.bx = pBtnA.bx + event.getX() - half;
                            pBtnA.by = pBtnA.by + event.getY() - btnSize;

                            v.setX(pBtnA.bx - half);
                            v.setY(pBtnA.by + half);


                            // C stays at the midpoint of A and B in both coordinate pairs. For
                            // example, A.bx 100 and B.bx 300 give C.bx 200.
                            pBtnC.bx = (pBtnA.bx + pBtnB.bx) / 2f;
                            pBtnC.by = (pBtnA.by + pBtnB.by) / 2f;
                            pBtnC.dx = (pBtnA.dx + pBtnB.dx) / 2f;
                            pBtnC.dy = (pBtnA.dy + pBtnB.dy) / 2f;


                            btnC.setX(pBtnC.bx - half);
                            btnC.setY(pBtnC.by);

                            // gap is C's movement since the last event, so pre_bx/pre_by must be
                            // read before they are overwritten. Otherwise the delta would be zero
                            // every time.
                            gapcx = pBtnC.bx - pBtnC.pre_bx;
                            gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            // D and E are shifted by C's movement before rotation, so they keep
                            // their offset from the midpoint.
                            pBtnD.dx = (pBtnD.dx + gapcx);
                            pBtnD.dy = (pBtnD.dy + gapcy);

                            pBtnE.dx = (pBtnE.dx + gapcx);
                            pBtnE.dy = (pBtnE.dy + gapcy);

                            // D and E follow the midpoint C, rotated to the angle of the A-B line
                            dgree = ddd(pBtnC, pBtnB);
                            Log.e("TimeCheck", "dgree:" + dgree + " isDorE:" + isDorE);
                            // rotate writes into tempD/tempE, which belong to the LineView and are
                            // shared by every arc. Copy them out before the next rotate call.
                            rotate(pBtnD.dx, pBtnD.dy, pBtnC.bx, pBtnC.by, dgree, tempD);
                            rotate(pBtnE.dx, pBtnE.dy, pBtnC.bx, pBtnC.by, dgree, tempE);

                            pBtnD.bx = tempD.x;
                            pBtnD.by = tempD.y;

                            pBtnE.bx = tempE.x;
                            pBtnE.by = tempE.y;

                            // Recording D and E's new positions keeps the next delta relative to
                            // this frame.
                            pBtnD.pre_bx = pBtnD.bx;
                            pBtnD.pre_by = pBtnD.by;

                            pBtnE.pre_bx = pBtnE.bx;
                            pBtnE.pre_by = pBtnE.by;


                            btnD.setX(pBtnD.bx - half);
                            btnD.setY(pBtnD.by);

                            btnE.setX(pBtnE.bx - half);
                            btnE.setY(pBtnE.by);

                            // The result is ignored during a move. Only ACTION_UP acts on it.
                            CheckTrash(btnA);
                            break;

                        case MotionEvent.ACTION_UP:
                            isDorE = false;
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            // Dropping a handle where CheckTrash is true deletes the arc and
                            // resets the trash icon. ScaleChangePost and ScaleChange run
                            // afterwards in either case, in that order.
                            if(CheckTrash(btnA)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    // Every action redraws, including ones the switch ignores. Returning true
                    // claims the whole gesture, so the handle's own onTouchEvent is skipped.
                    invalidate();
                    return true;
                }
            });

            btnB.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TimeCheck","Btn B");
                }
            });

            btnB.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(isAdd) AddCancel();
                    selID = LineId;
                    isArc = true;
                    isLine = false;

                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            isDorE = false;
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = false;
                            pBtnB.bx = pBtnB.bx + event.getX() - half;
                            pBtnB.by = pBtnB.by + event.getY() - btnSize;

                            v.setX(pBtnB.bx - half);
                            v.setY(pBtnB.by + half);

                            pBtnC.bx = (pBtnA.bx + pBtnB.bx) / 2f;
                            pBtnC.by = (pBtnA.by + pBtnB.by) / 2f;
                            pBtnC.dx = (pBtnA.dx + pBtnB.dx) / 2f;
                            pBtnC.dy = (pBtnA.dy + pBtnB.dy) / 2f;

                            btnC.setX(pBtnC.bx - half);
                            btnC.setY(pBtnC.by);

                            gapcx = pBtnC.bx - pBtnC.pre_bx;
                            gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            pBtnD.dx = (pBtnD.dx + gapcx);
                            pBtnD.dy = (pBtnD.dy + gapcy);

                            pBtnE.dx = (pBtnE.dx + gapcx);
                            pBtnE.dy = (pBtnE.dy + gapcy);

                            dgree = ddd(pBtnC, pBtnB);
                            Log.e("TimeCheck", "dgree:" + dgree + " isDorE:" + isDorE);
                            rotate(pBtnD.dx, pBtnD.dy, pBtnC.bx, pBtnC.by, dgree, tempD);
                            rotate(pBtnE.dx, pBtnE.dy, pBtnC.bx, pBtnC.by, dgree, tempE);

                            pBtnD.bx = tempD.x;
                            pBtnD.by = tempD.y;

                            pBtnE.bx = tempE.x;
                            pBtnE.by = tempE.y;

                            pBtnD.pre_bx = pBtnD.bx;
                            pBtnD.pre_by = pBtnD.by;

                            pBtnE.pre_bx = pBtnE.bx;
                            pBtnE.pre_by = pBtnE.by;

                            btnD.setX(pBtnD.bx - half);
                            btnD.setY(pBtnD.by);

                            btnE.setX(pBtnE.bx - half);
                            btnE.setY(pBtnE.by);

                            CheckTrash(btnB);
                            break;

                        case MotionEvent.ACTION_UP:
                            isDorE = false;
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            if(CheckTrash(btnB)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    invalidate();
                    return true;
                }
            });

            btnC.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TimeCheck","Btn C");

                }
            });

            btnC.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(isAdd) AddCancel();
                    selID = LineId;
                    isArc = true;
                    isLine = false;

                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            isDorE = false;
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = false;
                            // Unlike the other handles, C takes its position from the view's own
                            // placement plus the touch offset, not from an increment on bx/by.
                            pBtnC.bx = v.getX() + event.getX();
                            pBtnC.by = v.getY() + event.getY() - btnSize;

                            // dragging C moves the whole arc by the same offset
                            float gapcx = pBtnC.bx - pBtnC.pre_bx;
                            float gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            v.setX(pBtnC.bx - half);
                            v.setY(pBtnC.by + half);

                            // All five points shift by the same delta, so the arc keeps its shape.
                            // A and B keep their old pre_bx/pre_by.
                            pBtnA.bx += gapcx;
                            pBtnA.by += gapcy;

                            pBtnB.bx += gapcx;
                            pBtnB.by += gapcy;

                            pBtnC.bx += gapcx;
                            pBtnC.by += gapcy;

                            pBtnD.bx += gapcx;
                            pBtnD.by += gapcy;

                            pBtnE.bx += gapcx;
                            pBtnE.by += gapcy;

                            pBtnD.pre_bx = pBtnD.bx;
                            pBtnD.pre_by = pBtnD.by;

                            pBtnE.pre_bx = pBtnE.bx;
                            pBtnE.pre_by = pBtnE.by;

                            btnA.setX(pBtnA.bx - half);
                            btnA.setY(pBtnA.by);

                            btnB.setX(pBtnB.bx - half);
                            btnB.setY(pBtnB.by);

                            btnD.setX(pBtnD.bx - half);
                            btnD.setY(pBtnD.by);

                            btnE.setX(pBtnE.bx - half);
                            btnE.setY(pBtnE.by);

                            CheckTrash(btnC);
                            break;

                        case MotionEvent.ACTION_UP:
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            isDorE = false;
                            if(CheckTrash(btnC)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    invalidate();
                    return true;
                }
            });


            btnD.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TimeCheck","Btn D");
                }
            });


            btnD.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(isAdd) AddCancel();
                    selID = LineId;

                    isArc = true;
                    isLine = false;

                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            // isDorE is true only while D or E is handled. A, B and C clear it on
                            // every action.
                            isDorE = true;
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = true;
                            pBtnD.bx = pBtnD.bx + event.getX() - half;
                            pBtnD.by = pBtnD.by + event.getY() - btnSize;

                            v.setX(pBtnD.bx - half);
                            v.setY(pBtnD.by + half);

                            // When D or E moves, C becomes the midpoint of D and E instead. A and
                            // B then follow C.
                            pBtnC.bx = (pBtnD.bx + pBtnE.bx) / 2f;
                            pBtnC.by = (pBtnD.by + pBtnE.by) / 2f;
                            pBtnC.dx = (pBtnD.dx + pBtnE.dx) / 2f;
                            pBtnC.dy = (pBtnD.dy + pBtnE.dy) / 2f;

                            btnC.setX(pBtnC.bx - half);
                            btnC.setY(pBtnC.by);

                            gapcx = pBtnC.bx - pBtnC.pre_bx;
                            gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            // A and B are shifted by C's movement before being rotated around C.
                            pBtnA.dx = (pBtnA.dx + gapcx);
                            pBtnA.dy = (pBtnA.dy + gapcy);

                            pBtnB.dx = (pBtnB.dx + gapcx);
                            pBtnB.dy = (pBtnB.dy + gapcy);

                            // A and B stand perpendicular to the D-E line
                            dgree = ddd(pBtnC, pBtnD) -90;

                            // Same pattern as for D and E, but the results land in the shared
                            // tempA/tempB.
                            rotate(pBtnA.dx, pBtnA.dy, pBtnC.bx, pBtnC.by, dgree, tempA);
                            rotate(pBtnB.dx, pBtnB.dy, pBtnC.bx, pBtnC.by, dgree, tempB);

                            // In this handler pre_bx/pre_by keep the position from before the
                            // rotation. The E handler stores them after it.
                            pBtnA.pre_bx = pBtnA.bx;
                            pBtnA.pre_by = pBtnA.by;

                            pBtnB.pre_bx = pBtnB.bx;
                            pBtnB.pre_by = pBtnB.by;

                            pBtnA.bx = tempA.x;
                            pBtnA.by = tempA.y;

                            pBtnB.bx = tempB.x;
                            pBtnB.by = tempB.y;

                            btnA.setX(pBtnA.bx - half);
                            btnA.setY(pBtnA.by);

                            btnB.setX(pBtnB.bx - half);
                            btnB.setY(pBtnB.by);

                            // After A and B move, dgree is set to the C-to-B angle, the value the
                            // A and B handlers also leave behind.
                            dgree = ddd(pBtnC,pBtnB);

                            CheckTrash(btnD);
                            break;

                        case MotionEvent.ACTION_UP:
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            isDorE = true;
                            if(CheckTrash(btnD)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    invalidate();
                    return true;
                }
            });

            btnE.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TimeCheck","Btn E");
                }
            });

            btnE.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(isAdd) AddCancel();
                    selID = LineId;
                    isArc = true;
                    isLine = false;

                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            setColor(Color.argb(0xA0, 0xF0, 0xF0, 0x30));
                            selID = LineId;
                            isArc = true;
                            isLine = false;
                            isDorE = true;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            isDorE = true;
                            pBtnE.bx = pBtnE.bx + event.getX() - half;
                            pBtnE.by = pBtnE.by + event.getY() - btnSize;

                            v.setX(pBtnE.bx - half);
                            v.setY(pBtnE.by + half);

                            pBtnC.bx = (pBtnD.bx + pBtnE.bx) / 2f;
                            pBtnC.by = (pBtnD.by + pBtnE.by) / 2f;
                            pBtnC.dx = (pBtnD.dx + pBtnE.dx) / 2f;
                            pBtnC.dy = (pBtnD.dy + pBtnE.dy) / 2f;

                            btnC.setX(pBtnC.bx - half);
                            btnC.setY(pBtnC.by);

                            gapcx = pBtnC.bx - pBtnC.pre_bx;
                            gapcy = pBtnC.by - pBtnC.pre_by;

                            pBtnC.pre_bx = pBtnC.bx;
                            pBtnC.pre_by = pBtnC.by;

                            pBtnA.dx = (pBtnA.dx + gapcx);
                            pBtnA.dy = (pBtnA.dy + gapcy);

                            pBtnB.dx = (pBtnB.dx + gapcx);
                            pBtnB.dy = (pBtnB.dy + gapcy);

                            dgree = ddd(pBtnC, pBtnD) -90;

                            rotate(pBtnA.dx, pBtnA.dy, pBtnC.bx, pBtnC.by, dgree, tempA);
                            rotate(pBtnB.dx, pBtnB.dy, pBtnC.bx, pBtnC.by, dgree, tempB);

                            pBtnA.bx = tempA.x;
                            pBtnA.by = tempA.y;

                            pBtnB.bx = tempB.x;
                            pBtnB.by = tempB.y;

                            pBtnA.pre_bx = pBtnA.bx;
                            pBtnA.pre_by = pBtnA.by;

                            pBtnB.pre_bx = pBtnB.bx;
                            pBtnB.pre_by = pBtnB.by;

                            btnA.setX(pBtnA.bx - half);
                            btnA.setY(pBtnA.by);

                            btnB.setX(pBtnB.bx - half);
                            btnB.setY(pBtnB.by);

                            dgree = ddd(pBtnC,pBtnB);

                            CheckTrash(btnE);
                            break;

                        case MotionEvent.ACTION_UP:
                            setColor(Color.argb(0xA0, 0x60, 0xEF, 0x60));
                            isDorE = true;
                            if(CheckTrash(btnE)){
                                BtnDel();
                                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                            }
                            ScaleChangePost();
                            ScaleChange();
                            break;
                    }
                    invalidate();
                    return true;
                }
            });


            // Set only after all five listeners are attached.
            isBtnAdd = true;

            // Caches the handles' layout params for this arc.
            lpA = (FrameLayout.LayoutParams)btnA.getLayoutParams();
            lpB = (FrameLayout.LayoutParams)btnB.getLayoutParams();
            lpC = (FrameLayout.LayoutParams)btnC.getLayoutParams();
            lpD = (FrameLayout.LayoutParams)btnD.getLayoutParams();
            lpE = (FrameLayout.LayoutParams)btnE.getLayoutParams();
        }
    }

}
