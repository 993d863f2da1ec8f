/*
 * Renders a scrolling grey-scale spectrum from queued byte frames and overlays grid ticks, a
 * baseline, a velocity scale in cm/s and two draggable measure lines. refreshData queues each
 * frame's pwdata, and a background thread started in the constructor takes frames off that queue.
 * The thread turns every other byte into a grey pixel of a one-pixel column and copies that column
 * into a display bitmap at a moving x position that wraps around. onDraw creates the display
 * bitmap on its first pass, scales it to the view, shifts and tiles it by the baseline, and
 * invalidates itself so it keeps redrawing. A separate rewind image, with one column per stored
 * frame, can cover the live image and is positioned by rewindPos. The queue doubles as the lock
 * between producer and thread, while startx and the bitmaps are shared between the thread and
 * onDraw.
 */
package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.RewindControl;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public class PWDrawView_bak extends View {
    /**
     * One-pixel-wide column holding the latest frame; its height is fixed by the first frame the
     * draw thread takes, and setFreezeBitmap reuses that height.
     */
    Bitmap drawBimap;
    /**
     * Scrolling buffer of sweep_speed*50 columns by 128 rows, created in the first onDraw; the
     * draw thread writes one column per frame into it through drawCanvas.
     */
    Bitmap displayBitmap;
    /**
     * One column per stored frame for rewinding; onDraw shows it only while showForceRewindBitamp
     * is set.
     */
    Bitmap rewindBitmap;
    Bitmap scaledBitmap;
    Paint mPaint;
    Paint paint;
    Canvas drawCanvas;
    byte[] drawData;
    int drawWidth = 0;
    int drawHeight = 0;
    float ratio;
    float canvasH;
    float canvasW;
    Thread drawThread;
    Context context;
    FrameLayout layout;
    long time;

    public volatile boolean isStop = false;

    /**
     * Frame queue between refreshData and the draw thread; it is also the lock both sides take and
     * the monitor the thread waits on.
     */
    final ArrayDeque<byte[]> arrayDeque;
    int fcnt = 0;
    boolean isCreateDrawBitmap = false;
    int isAddIdx = 0;
    /**
     * Hit areas for the two measure lines: each spans the view width and is 60 px tall, with its
     * line drawn at the vertical centre.
     */
    RectF rectA = new RectF();
    RectF rectB = new RectF();
    /**
     * Picks which rectangle ACTION_MOVE drags (0 for rectA, 1 for rectB); isMoving is set only
     * when ACTION_DOWN lands inside one of them.
     */
    int rectIdx = 0;
    boolean isMoving = false;

    boolean isMeasureDraw = false;
    int btnSize;
    int half;
    Bitmap buttonBitmap;
    Canvas buttonCanvas;
    Paint buttonPaint;
    Drawable buttonDrawable;
    float txtSize;


    public PWDrawView_bak(Context context, FrameLayout layout) {
        super(context);
        paint = new Paint();
        paint.setStrokeWidth(0.5f);
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setDither(true);
        arrayDeque = new ArrayDeque<>();

        // The draw thread starts before the paints exist, so frames may be queued at once, but
        // they reach the screen only after onDraw has created the display canvas.
        ThreadStart();

        mPaint = new Paint();
        mPaint.setColor(Color.argb(160, 96, 239, 96));
        mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The text size is 18*density on either device type; only btnSize depends on devType, e.g.
        // density 2.0 gives 100 px off devType 2 and 60 px on it.
        if (GlobalVars.devType != 2) {
            mPaint.setTextSize(18 * GlobalVars.density);
        } else {
            mPaint.setTextSize(18 * GlobalVars.density);
        }

        if (GlobalVars.devType != 2) {
            btnSize = (int) (50 * GlobalVars.density);
        } else {
            btnSize = (int) (30 * GlobalVars.density);
        }

        if (GlobalVars.devType != 2) {
            txtSize = 30 / GlobalVars.density;
        } else {
            txtSize = 30 / GlobalVars.density;
        }

        // Below density 2 both text sizes are further divided by GlobalVars.scale, overriding the
        // values set above.
        if (GlobalVars.density < 2.0f) {
            mPaint.setTextSize(18 * GlobalVars.density / GlobalVars.scale);
            txtSize = 30 / GlobalVars.density / GlobalVars.scale;
        }

        half = btnSize / 2;

        buttonPaint = new Paint();
        buttonPaint.setColor(0x33D0D0D0);
        buttonPaint.setStrokeWidth(1.0f / GlobalVars.scale);
        buttonPaint.setDither(true);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Draws two concentric circles, radii btnSize/2 and btnSize/3, onto a transparent square
        // bitmap that backs buttonDrawable.
        buttonBitmap = Bitmap.createBitmap(btnSize, btnSize, Bitmap.Config.ARGB_8888);
        buttonCanvas = new Canvas(buttonBitmap);
        buttonCanvas.drawColor(0x00000000);

        buttonPaint.setColor(0xff);
        buttonCanvas.drawCircle(btnSize / 2, btnSize / 2, btnSize / 2, buttonPaint);

        buttonPaint.setColor(0x33D0D0D0);
        buttonCanvas.drawCircle(btnSize / 2, btnSize / 2, btnSize / 3, buttonPaint);
        buttonDrawable = new BitmapDrawable(getResources(), buttonBitmap);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // isStop is set before the interrupt so the loop exits after its current pass; the join
        // blocks the caller until it does, so the thread no longer writes into drawBimap or the
        // display canvas when the bitmaps below are recycled.
        isStop = true;

        if (drawThread != null) {
            drawThread.interrupt();
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawThread = null;
        }
        if (drawBimap != null) {
            drawBimap.recycle();
            drawBimap = null;
        }

        if (displayBitmap != null) {
            displayBitmap.recycle();
            displayBitmap = null;
        }

        if (rewindBitmap != null) {
            rewindBitmap.recycle();
            rewindBitmap = null;
        }
    }

    /**
     * An existing thread is flagged and interrupted but not joined, and isStop is cleared right
     * after, so drawThread tracks only the new thread.
     */
    void ThreadStart() {
        if (drawThread != null) {
            isStop = true;
            drawThread.interrupt();
            drawThread = null;
        }
        isStop = false;
        drawThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Takes one frame per pass; an empty queue waits 5 ms with the lock let go.
                while (!isStop) {
                    synchronized (arrayDeque) {
                        byte[] data = arrayDeque.pollFirst();
                        if (data != null) {
                            // 그리기 비트맵 생성
                            if (!isCreateDrawBitmap) {
                                // The height comes from the first frame and never changes; a
                                // 256-byte frame gives a 1x128 column, so later frames must not be
                                // longer.
                                drawBimap = Bitmap.createBitmap(1, data.length / 2, Bitmap.Config.ARGB_8888);
                                isCreateDrawBitmap = true;
                            }
                            // 화면 생성
                            int c;
                            int len = data.length / 2;
                            int baseHalf = (GlobalVars.pwParam.baseline & 0xff) / 2;
                            // Only even-indexed bytes are used, each as a grey level; masking with
                            // 0xff already keeps c within 0..255.
                            for (int i = 0; i < data.length / 2; i++) {
                                c = data[i * 2] & 0xff;
                                if (c < 0) c = 0;
                                if (c > 255) c = 255;
                                drawBimap.setPixel(0, i, Color.argb(0xff, c, c, c));
                            }
                            // Until the first onDraw sets drawWidth, drawHeight and drawCanvas,
                            // frames are taken off the queue and rendered into drawBimap but never
                            // copied to the display.
                            if (drawWidth == 0 || drawHeight == 0 || drawCanvas == null) {
                                // 초기 설정 패스.
                            } else {
                                // With sweep_speed 4, drawWidth is 200, so columns 0..199 are
                                // written and the 201st frame goes back to column 0, overwriting
                                // the oldest.
                                drawCanvas.drawBitmap(drawBimap, startx, 0, paint);
                                startx++;
                                if (startx >= drawWidth) {
                                    startx = 0;
                                }
                            }
                        } else {
                            try {
                                if (System.currentTimeMillis() - time > 1000) {
                                    time = System.currentTimeMillis();
                                }
                                // An interrupt from killThread or onDetachedFromWindow throws
                                // InterruptedException here; it is caught and printed, and the
                                // while test then sees isStop.
                                arrayDeque.wait(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                Log.e("ThreadCheck", "PWMODE isStop:" + isStop);
            }
        };
        drawThread.start();
    }

    /**
     * Unlike onDetachedFromWindow this neither joins nor recycles, so the thread may still finish
     * its current pass after drawThread is nulled.
     */
    public void killThread() {
        isStop = true;

        if (drawThread != null) {
            drawThread.interrupt();
        }
        drawThread = null;
    }


    public void refreshData(FrameData data) {
        synchronized (arrayDeque) {
            // With more than 10 frames waiting, the whole backlog is dropped, so 11 queued frames
            // leave only the new one afterwards; the trace gets a gap but stays near live.
            if (arrayDeque.size() > 10) {
                Log.e("TimeCheck", "arrayDeque.size() " + arrayDeque.size());
                arrayDeque.clear();
            }

            // No notify is issued; the thread finds the frame on its next 5 ms poll. ArrayDeque
            // rejects null, so a frame with null pwdata throws NullPointerException here.
            arrayDeque.add(data.pwdata);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Negative coordinates from a drag past the top or left edge are clamped to 0.
        if (x < 0) x = 0;
        if (y < 0) y = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // rectA is tested first, so a touch where both bands overlap moves rectA; the
                // touched band is re-centred on the finger at once.
                if (rectA.contains(x, y)) {
                    rectA.left = 0.0f;
                    rectA.right = canvasW;
                    rectA.top = y - 30;
                    rectA.bottom = y + 30;
                    rectIdx = 0;
                    isMoving = true;
                } else if (rectB.contains(x, y)) {
                    rectB.left = 0.0f;
                    rectB.right = canvasW;
                    rectB.top = y - 30;
                    rectB.bottom = y + 30;
                    rectIdx = 1;
                    isMoving = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The band follows the finger only while a drag that started inside it is active;
                // x is ignored, and the band always spans the full width.
                if (isMoving) {
                    if (rectIdx == 0) {
                        rectA.left = 0.0f;
                        rectA.right = canvasW;
                        rectA.top = y - 30;
                        rectA.bottom = y + 30;
                    } else if (rectIdx == 1) {
                        rectB.left = 0.0f;
                        rectB.right = canvasW;
                        rectB.top = y - 30;
                        rectB.bottom = y + 30;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMoving) {
                    isMoving = false;
                }
                break;
        }
        // Every event redraws and is consumed, including touches outside both bands and touches
        // while the measure lines are hidden.
        invalidate();
        return true;
    }

    /**
     * Next column the draw thread writes; onDraw reads it to place the white cursor line, and
     * resetDisplayBitmap puts it back to 0.
     */
    float startx = 0;
    boolean isFirst = true;

    /**
     * Needs displayBitmap, which exists only after the first onDraw; it blacks out the image pixel
     * by pixel, one setPixel per pixel.
     */
    public void resetDisplayBitmap() {
        for (int x = 0; x < displayBitmap.getWidth(); x++) {
            for (int y = 0; y < displayBitmap.getHeight(); y++) {
                displayBitmap.setPixel(x, y, Color.BLACK);
            }
        }
        startx = 0;
    }

    public void resetMeasure() {
        // Since (255-128)/255 is about 0.498, both bands sit around the vertical middle; with
        // canvasH 1000 the middle is about 502, rectA spans about 422 to 472 and rectB about 532
        // to 582, so the lines lie 55 px above and below.
        rectA.left = 0.0f;
        rectA.right = canvasW;
        rectA.top = canvasH - (canvasH * ((255 - (256 / 2)) / 255f)) - 80;
        rectA.bottom = canvasH - (canvasH * ((255 - (256 / 2)) / 255f)) - 30;

        rectB.left = 0.0f;
        rectB.right = canvasW;
        rectB.top = canvasH - (canvasH * ((255 - (256 / 2)) / 255f)) + 30;
        rectB.bottom = canvasH - (canvasH * ((255 - (256 / 2)) / 255f)) + 80;
    }

    int rewindPos = 0;
    int rewindMax = 0;
    float endx = 0;
    int rewindprogress = 0;

    /**
     * rewindPos counts columns back from the newest, e.g. progress 300 with rewindprogress 250
     * gives 50; the method shares its name with that field.
     */
    public void rewindPos(int progress, int rewindprogress) {
        rewindPos = progress - rewindprogress;
        this.rewindprogress = rewindprogress;
        invalidate();
    }

    public void checkRewindPos() {
        if (rewindBitmap != null) {
            // endx is the visible column count from the last onDraw, so gap is how many rewind
            // columns lie beyond the view; a width of 500 with endx 200 gives gap 300.
            int gap = rewindBitmap.getWidth() - (int) endx;
            Log.e("TimeCheck", " endx:" + endx + "  gap :" + gap + " rewindPos:" + rewindPos);
            final int rewindgap = rewindPos - gap;
            // Each message 111 makes the handler decrement rewindPos and redraw, 2 ms apart, so
            // rewindPos 350 steps down to 300 over 50 messages, where onDraw puts the image's left
            // edge at the view's left edge.
            if (rewindgap > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        for (int i = 0; i < rewindgap; i++) {
                            handler.sendEmptyMessage(111);
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * created this view, and the decrements run there rather than on the posting thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 111) {
                rewindPos--;
                invalidate();
            }
        }
    };

    public boolean showForceRewindBitamp = false;

    /**
     * Reads every indexed frame from the file synchronously into a 128-row image, one column per
     * frame; frames that read as null, or whose pwdata is null, stay black. With no frames no new
     * bitmap is made, message 700 goes to uiHandler in every case, and nothing is invalidated
     * here.
     */
    public void setRecordPlayBitmap(RecordExtractor rec, RandomAccessFile reader, int keyFrameStartIndex, Handler uiHandler) {
        rewindMax = rec.arrIdx.size();
        int idxCount = rewindMax / 550;
        int idxPos = keyFrameStartIndex / 550;
        int idxGap = keyFrameStartIndex % 550;
        if (rewindMax > 0) {
            rewindBitmap = Bitmap.createBitmap(rewindMax, 128, Bitmap.Config.ARGB_8888);
        }
        if (rewindBitmap != null) {
            Canvas rewindCanvas = new Canvas(rewindBitmap);
            rewindCanvas.drawColor(Color.BLACK);
            int cnt = rewindMax;
            for (int i = 0; i < cnt; i++) {
                FrameData fd = rec.ReadFrameInfo_v5(reader, i);
                if (fd != null) {
                    byte[] pwData = fd.pwdata;
                    if (pwData != null) {
                        int c = 0;
                        // j runs to half the frame length, so frames of up to 256 bytes fit the
                        // 128 rows.
                        for (int j = 0; j < pwData.length / 2; j++) {
                            c = pwData[j * 2] & 0xff;
                            if (c < 0) c = 0;
                            if (c > 255) c = 255;
                            rewindBitmap.setPixel(i, j, Color.argb(0xff, c, c, c));
                        }
                    }
                }
            }
        }
        uiHandler.sendEmptyMessage(700);
    }

    public void makeRewindBitmap(byte[] pwData, PWDopplerParam pwparam) {
        // The column count is the buffer length divided by dataSize, dropping any remainder;
        // 25,600 bytes with dataSize 256 give 100 columns of 128 rows.
        rewindMax = pwData.length / pwparam.dataSize;
        rewindBitmap = Bitmap.createBitmap(rewindMax, pwparam.dataSize / 2, Bitmap.Config.ARGB_8888);
        if (rewindBitmap != null) {
            synchronized (rewindBitmap) {
                Canvas rewindCanvas = new Canvas(rewindBitmap);
                rewindCanvas.drawColor(Color.BLACK);
                int c = 0;
                ByteBuffer bf = ByteBuffer.wrap(pwData);
                for (int i = 0; i < rewindMax; i++) {
                    // Each column consumes a fixed 256 bytes, so reads stay in step with the
                    // columns only when dataSize is 256; bf.get throws BufferUnderflowException
                    // once fewer than 256 bytes remain.
                    byte[] temp = new byte[256];
                    bf.get(temp);
                    for (int j = 0; j < temp.length / 2; j++) {
                        c = temp[j * 2] & 0xff;
                        if (c < 0) c = 0;
                        if (c > 255) c = 255;
                        rewindBitmap.setPixel(i, j, Color.argb(0xff, c, c, c));
                    }
                }
                invalidate();
            }
        }
    }

    /**
     * Collects a window of sweep_speed*40 frames of 256 bytes into a zeroed buffer; sweep_speed 4
     * gives 160 frames and 40,960 bytes. Progress 100 fills the start with frames 0..99 and leaves
     * the rest zero, while progress 200 copies frames 40..199.
     */
    public byte[] getSnapPwData(PlayerThread pt, SeekBar seekBar) {
        byte[] buf = new byte[GlobalVars.pwParam.sweep_speed * 40 * 256];
        int temp = GlobalVars.pwParam.sweep_speed * 40;
        if (seekBar.getProgress() <= temp) {
            for (int i = 0; i < seekBar.getProgress(); i++) {
                FrameData fdd = pt.getData(i);
                byte[] pwData = fdd.pwdata;
                // Frames are placed at pwData.length*i, so each must be 256 bytes for the window
                // to fit; a null pwdata is not checked and throws here.
                System.arraycopy(pwData, 0, buf, pwData.length * i, pwData.length);
            }
        } else {
            int startPos = seekBar.getProgress() - temp;
            for (int i = 0; i < temp; i++) {
                FrameData fdd = pt.getData(startPos + i);
                byte[] pwData = fdd.pwdata;
                System.arraycopy(pwData, 0, buf, pwData.length * i, pwData.length);
            }
        }
        return buf;
    }

    public byte[] getSnapPwData(RewindControl rwc) {
        byte[] buf = new byte[GlobalVars.pwParam.sweep_speed * 40 * 256];
        int temp = GlobalVars.pwParam.sweep_speed * 40;
        // At progress equal to the window size, this < and the other variant's <= both end up
        // copying frames 0 to window-1. A null pwdata here leaves that slot's 256 bytes zero.
        if (rwc.binding.seekRewind.getProgress() < temp) {
            for (int i = 0; i < rwc.binding.seekRewind.getProgress(); i++) {
                FrameData fdd = rwc.getData(i);
                byte[] pwData = fdd.pwdata;
                if (pwData != null) {
                    System.arraycopy(pwData, 0, buf, pwData.length * i, pwData.length);
                }
            }
        } else {
            int startPos = rwc.binding.seekRewind.getProgress() - temp;

            for (int i = 0; i < temp; i++) {
                FrameData fdd = rwc.getData(startPos + i);
                byte[] pwData = fdd.pwdata;
                if (pwData != null) {
                    System.arraycopy(pwData, 0, buf, pwData.length * i, pwData.length);
                }
            }
        }
        return buf;
    }


    public void setFreezeBitmap(RewindControl rwc) {
        // One column per seek position, 0 through max inclusive, hence +1; the height copies
        // drawBimap, so without a first live frame no new bitmap is made.
        rewindMax = rwc.binding.seekRewind.getMax() + 1;
        if (rewindMax > 0 && drawBimap != null) {
            rewindBitmap = Bitmap.createBitmap(rewindMax, drawBimap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (rewindBitmap != null) {
            synchronized (rewindBitmap) {
                Canvas rewindCanvas = new Canvas(rewindBitmap);
                rewindCanvas.drawColor(Color.BLACK);
                int cnt = rewindMax;
                for (int i = 0; i < cnt; i++) {
                    FrameData fd = rwc.getData(i);
                    if (fd != null) {
                        byte[] pwData = fd.pwdata;
                        if (pwData != null) {
                            int c = 0;
                            for (int j = 0; j < pwData.length / 2; j++) {
                                c = pwData[j * 2] & 0xff;
                                if (c < 0) c = 0;
                                if (c > 255) c = 255;
                                rewindBitmap.setPixel(i, j, Color.argb(0xff, c, c, c));
                            }
                        }
                    }
                }
                invalidate();
            }
        }
    }

    public void MoveBaseLine() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFF000000);
        // Outside PW mode only the black fill is drawn, and with the trailing invalidate skipped
        // the view stops redrawing itself.
        if (!GlobalVars.isPWmode) return;

        canvasH = canvas.getHeight();

        canvasW = canvas.getWidth();

        // The first two sizes are replaced right away: the display is fixed at sweep_speed*50 by
        // 128 regardless of view size, and is not resized later since isFirst stays false.
        // Clearing the queue discards frames that arrived before drawCanvas existed.
        if (isFirst) {
            drawWidth = canvas.getWidth() / 240;
            drawHeight = canvas.getHeight();
            ratio = drawHeight / 128.0F;
            drawWidth = GlobalVars.pwParam.sweep_speed * 50;
            drawHeight = 128;
            arrayDeque.clear();
            displayBitmap = Bitmap.createBitmap(drawWidth, 128, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(displayBitmap);
            startx = 0;
            isFirst = false;

            resetMeasure();
        }

        // Resets the shared paint, which the measure lines leave yellow from the previous frame.
        paint.setColor(0xFFFFFFFF);

        // Maps the 128-row, drawWidth-column image onto the whole view; with invert 1 the negative
        // y factor mirrors it about the vertical centre.
        final float scaleHeight = (float) canvas.getHeight() / (drawHeight);
        final float scaleWidth = (float) canvas.getWidth() / (drawWidth);

        if ((displayBitmap != null) && (GlobalVars.isLive | GlobalVars.isPlayer)) {
            synchronized (displayBitmap) {
                canvas.save();
                if (GlobalVars.pwParam.invert == 1) {
                    canvas.scale(scaleWidth, -scaleHeight, 0, canvasH / 2.0f);
                } else {
                    canvas.scale(scaleWidth, scaleHeight, 0, canvasH / 2.0f);
                }
                int quot = (GlobalVars.pwParam.baseline & 0xff) / 2;
                int quantResult = (drawHeight / 2);
                float quantResultFloat = ((GlobalVars.pwParam.baseline & 0xff) / 255.0f * drawHeight);
                // Two copies are drawn 128 rows apart and shifted up by baseline/255*128 rows: at
                // baseline 0 the first copy exactly fills the view, at 255 the second does, and in
                // between the spectrum wraps across both.
                canvas.drawBitmap(displayBitmap, 0, canvasH / 2.0f - drawHeight / 2 - quantResultFloat, paint);
                //DisplayBimap 카피
                canvas.drawBitmap(displayBitmap, 0, canvasH / 2.0f + drawHeight / 2 - quantResultFloat, paint);

                paint.setColor(0xFFFFFFFF);
                canvas.restore();
                // Drawn after restore in view coordinates, so startx is multiplied by scaleWidth
                // to land on the next column to be written.
                canvas.drawLine(startx * scaleWidth, 0, startx * scaleWidth, canvasH, paint);
            }
        }

        if ((rewindBitmap != null) && showForceRewindBitamp) {
            canvas.drawColor(Color.BLACK);

            canvas.save();

            if (GlobalVars.pwParam.invert == 1) {
                canvas.scale(scaleWidth, -scaleHeight, 0, canvasH / 2.0f);
            } else {
                canvas.scale(scaleWidth, scaleHeight, 0, canvasH / 2.0f);
            }

            float quantResultFloat = ((GlobalVars.pwParam.baseline & 0xff) / 255.0f * drawHeight);

            // endx equals drawWidth, the number of display columns across the view.
            endx = (float) (canvasW / scaleWidth);

            int gap = rewindBitmap.getWidth() - (int) endx;
            int gapPos = rewindPos - gap;
            float destX = 0;
            // Here the image's right edge sits rewindPos columns right of the view's right edge,
            // so rewindPos 0 shows the newest columns, larger values show older ones, and the
            // cursor stays at the right edge.
            if (rewindBitmap.getWidth() >= endx && gapPos <= 0) {
                canvas.drawBitmap(rewindBitmap, endx - rewindBitmap.getWidth() + rewindPos, canvasH / 2.0f - drawHeight / 2 - quantResultFloat, paint);
                canvas.drawBitmap(rewindBitmap, endx - rewindBitmap.getWidth() + rewindPos, canvasH / 2.0f + drawHeight / 2 - quantResultFloat, paint);
                destX = endx;
            } else {
                // For a 120-column image with endx 200, gap is -80, so rewindPos 30 gives gapPos
                // 110 and the cursor lands at column 90, 30 columns back from the image's end.
                canvas.drawBitmap(rewindBitmap, 0, canvasH / 2.0f - drawHeight / 2 - quantResultFloat, paint);
                canvas.drawBitmap(rewindBitmap, 0, canvasH / 2.0f + drawHeight / 2 - quantResultFloat, paint);
                if (gapPos > 0) {
                    destX = endx - gapPos;
                } else {
                    destX = rewindBitmap.getWidth();
                }
            }
            paint.setColor(0xFFFFFFFF);
            canvas.restore();
            canvas.drawLine(destX * scaleWidth, 0, destX * scaleWidth, canvasH, paint);
        }
        //gird
        int cnt = GlobalVars.pwParam.sweep_speed * 2;
        // Two ticks per sweep_speed step along the bottom, even ones 5% of the height tall and odd
        // ones 2.5%; sweep_speed 4 gives 8 ticks plus one at x 0.
        float div = (float) canvasW / cnt;

        canvas.drawLine(0, canvasH * 0.95f, 0, canvasH, paint);
        for (int i = 1; i <= cnt; i++) {
            if (i % 2 == 0)
                canvas.drawLine(div * i, canvasH * 0.95f, div * i, canvasH, paint);
            else {
                canvas.drawLine(div * i, canvasH * 0.975f, div * i, canvasH, paint);
            }
        }

        // These sizes scale with the view width and remain on the shared paint, so they also
        // affect the cursor lines and column copies that follow.
        paint.setTextSize(canvasW * 0.02f);
        paint.setStrokeWidth(canvasW * 0.0015f);
        //sweep speed
        canvas.drawText(((int) GlobalVars.pwParam.sweep_speed) + "", canvasW * 0.97f, canvasH * 0.9f, paint);

        float base;
        // Not inverted, baseline 64 in a 1000 px view puts the line near y 749; inverted, the same
        // value puts it near y 251.
        if (GlobalVars.pwParam.invert == 1) {
            base = canvasH - (((255 - (GlobalVars.pwParam.baseline & 0xff)) / 255f) * canvasH);
        } else {
            base = canvasH - (((GlobalVars.pwParam.baseline & 0xff) / 255f) * canvasH);
        }

        canvas.drawLine(0, base, canvasW, base, paint);

        // freq stays 5.0 unless freqIdx is 1 to 3, and probetype 0 replaces any choice with 3500.
        float freq = 5.0f;
        switch (GlobalVars.freqIdx) {
            case 1:
                freq = 5000.0f;
                break;
            case 2:
                freq = 7500.0f;
                break;
            case 3:
                freq = 10000.0f;
                break;
        }

        if (GlobalVars.probetype == 0) {
            freq = 3500.0f;
        }

        // correction_angle goes straight to Math.cos, which takes radians; a cosine of zero makes
        // the divisor zero and the float result infinite.
        float aliasing = GlobalVars.pwParam.prf * 154000 / (freq * 4 * (float) Math.cos(GlobalVars.pwParam.correction_angle));

        // full velocity range of the display
        float unit = aliasing * 2;

        int step = 10;

        float half = canvasH / step;

        float temp = 0;

        // The top label is unit minus the share below the baseline, and the bottom label is that
        // share negated; aliasing 50 gives unit 100, so baseline 64 gives about 74.9 and -25.1
        // cm/s, with signs swapped when inverted.
        float lower = ((GlobalVars.pwParam.baseline & 0xff) / 255.0f) * unit;
        aliasing = unit - lower;
        if (GlobalVars.pwParam.invert == 1) aliasing *= -1;
        temp = half / 2;
        canvas.drawText(String.format("%.1f cm/s", aliasing), canvasW * 0.009f, temp, paint);

        aliasing = unit * (((GlobalVars.pwParam.baseline & 0xff) / 255.0f));
        if (aliasing > 0) aliasing *= -1;
        if (GlobalVars.pwParam.invert == 1) aliasing *= -1;
        temp = canvasH - (half / 2);
        canvas.drawText(String.format("%.1f cm/s", aliasing), canvasW * 0.009f, temp, paint);
        // This half is local, a tenth of the view height that shadows the field, so 11 short ticks
        // run from top edge to bottom edge.
        for (int i = 0; i <= step; i++) {
            temp = i * half;
            canvas.drawLine(0, temp, canvasW * 0.008f, temp, paint);
        }

        // The band centre as a fraction of the height (the *255/255 cancels) minus (1 -
        // baseline/255), times unit, negated when not inverted: canvasH 1000, baseline 128, unit
        // 100 and centre 300 give 0.3 - 0.498 = -0.198, shown as 19.8 cm/s.
        if (!GlobalVars.isLive && isMeasureDraw) {
            int midBase = (GlobalVars.pwParam.baseline & 0xff) / 255;
            //top
            float quot = (rectA.centerY() / (float) canvasH) * 255.0f / 255.0f;
            quot -= (1 - ((GlobalVars.pwParam.baseline & 0xff) / 255.0f));
            float aaa = quot * unit;
            if (GlobalVars.pwParam.invert == 0) aaa *= -1;
            float stringWidth = paint.measureText(String.format("%.1f cm/s", aaa)) + 20;

            paint.setColor(Color.GREEN);
            // The label goes above the line in the lower half and below it in the upper half,
            // centred using the text width plus 20 px.
            if (rectA.centerY() / (float) canvasH > 0.5) {
                canvas.drawText(String.format("%.1f cm/s", aaa), canvasW / 2 - (stringWidth / 2), rectA.centerY() - (half / 3), paint);
            } else {
                canvas.drawText(String.format("%.1f cm/s", aaa), canvasW / 2 - (stringWidth / 2), rectA.centerY() + (half / 2), paint);
            }

            paint.setColor(Color.YELLOW);
            canvas.drawLine(0, rectA.centerY(), canvasW, rectA.centerY(), paint);

//bottom
            aaa = quot = (rectB.centerY() / (float) canvasH) * 255.0f / 255.0f;
            quot -= (1 - ((GlobalVars.pwParam.baseline & 0xff) / 255.0f));
            aaa = quot * unit;
            if (GlobalVars.pwParam.invert == 0) aaa *= -1;
            stringWidth = paint.measureText(String.format("%.1f cm/s", aaa)) + 20;
            paint.setColor(Color.GREEN);
            if (rectB.centerY() / (float) canvasH > 0.5) {
                canvas.drawText(String.format("%.1f cm/s", aaa), canvasW / 2 - (stringWidth / 2), rectB.centerY() - (half / 3), paint);
            } else {
                canvas.drawText(String.format("%.1f cm/s", aaa), canvasW / 2 - (stringWidth / 2), rectB.centerY() + (half / 2), paint);
            }

            paint.setColor(Color.YELLOW);
            canvas.drawLine(0, rectB.centerY(), canvasW, rectB.centerY(), paint);
        }

        // The draw thread never invalidates, so this self-request keeps onDraw running every frame
        // and is what brings new columns to the screen.
        this.invalidate();
    }
}
