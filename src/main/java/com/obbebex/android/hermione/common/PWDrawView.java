/*
 * Draws a scrolling pulsed-wave Doppler spectrum, along with a rewind view and on-screen
 * measurement markers. refreshData queues raw sample vectors, and a worker thread drains that
 * queue. The worker turns each vector into a one-pixel grayscale column and stamps it into
 * displayBitmap at startx, which wraps across the sweep width. onDraw scales that bitmap to the
 * view and adds the sweep cursor, time ruler, velocity scale, baseline, calipers and measurements,
 * then calls invalidate so it keeps redrawing. The rewind, freeze and record-play methods each
 * build rewindBitmap from stored frames, and onDraw shows it in place of the live image while
 * showForceRewindBitamp is set. Stamping begins only once the first onDraw has created
 * displayBitmap and drawCanvas.
 */
package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.hermionedroid_ce.R;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public class PWDrawView extends View {

    /**
     * Checked by the worker loop on every pass; killThread and onDetachedFromWindow set it to end
     * the loop.
     */
    public volatile boolean isStop = false;
    Thread drawThread;
    /**
     * Queue of raw vectors shared with the worker; it is also the lock and wait monitor. onDraw's
     * first-pass setup holds it so the worker cannot stamp while the target canvas is being
     * replaced.
     */
    final ArrayDeque<byte[]> arrayDeque;
    Bitmap scaledBitmap;

    Paint paint, pathPaint;
    /**
     * Keyed by measureIdx. Removals leave gaps, so every loop runs over keys up to measureIdx and
     * skips nulls.
     */
    public SparseArray<PwmMaesureObject> arrMeasure;
    PwmMaesureObject obj;
    int fcnt = 0;
    /**
     * drawBimap is created only once, and its height is fixed by half the length of the first
     * vector the worker receives.
     */
    boolean isCreateDrawBitmap = false;

    /**
     * Both stay zero until onDraw's first pass, and the worker skips stamping until then. After
     * that they hold sweep_speed * 40 columns and 128 rows.
     */
    int drawWidth, drawHeight;
    Bitmap drawBimap;

    // ****************************************
    // * Measure
    // ****************************************
    static Button btn_trash;
    /**
     * Screen-coordinate drop zone around the trash button. It is static and shared with
     * CheckTrash, so the view built most recently sets it.
     */
    static RectF trashRect;
    /**
     * Next key for a measurement. It only grows until DeleteAll resets it, and a half-placed
     * two-point measurement waits at this key, where the onDraw loop does not reach it.
     */
    public int measureIdx = 0;

    /**
     * One column per stored frame; onDraw shifts it by rewindPos when drawing.
     */
    Bitmap rewindBitmap;
    byte[] drawData;
    Bitmap circleBitmap;
    Paint circlePaint;
    Canvas circleCanvas;
    Drawable drawable;

    float ratio = 0;
    /**
     * Horizontal caliper bands; onDraw uses only their centerY.
     */
    RectF rectA = new RectF();
    RectF rectB = new RectF();
    int rectIdx = 0;
    boolean isMoving = false;
    long time;

    //********************************
    // *Handler
    //********************************
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each 111 message moves the rewind image one column back; checkRewindPos sends a
            // burst of them.
            if(msg.what == 111){
                rewindPos--;
                invalidate();
            }else if(msg.what == 1001){
                PwmMaesureObject measureObj = arrMeasure.get(msg.arg1);
                if(measureObj != null){
                    for(int i=0;i<measureObj.mapBtns.size();i++){
                        if(measureObj.mapBtns.get(i) != null){
                            ly.removeView(measureObj.mapBtns.get(i));
                        }
                    }
                    arrMeasure.remove(msg.arg1);
                }
                btn_trash.setBackgroundResource(R.drawable.btn_trash);
                invalidate();

            }
        }
    };

    /**
     * When true and not live, onDraw draws the rectA and rectB caliper lines with their
     * velocities.
     */
    boolean isMeasureDraw = false;

    // ****************************************
    // * サイズ関連
    // ****************************************
    float startx = 0;
    /**
     * startx is the column the worker stamps next, and also where the live cursor is drawn. endx
     * is the view width in bitmap columns, set by onDraw's rewind branch and read by
     * checkRewindPos.
     */
    float endx = 0;
    /**
     * Makes onDraw size displayBitmap and the calipers once, on its first call in PW mode.
     */
    boolean isFirst = true;

    // ****************************************
    // * Rewind
    // ****************************************
    int rewindPos = 0;
    int rewindprogress = 0;
    int rewindMax = 0;
    /**
     * With this set and rewindBitmap present, onDraw paints over the live image and shows the
     * rewind image instead.
     */
    public boolean showForceRewindBitamp = false;
    Context ctx;
    // ****************************************
    // * Measure
    // ****************************************
    FrameLayout ly;
    /**
     * isAddIdx is the measurement type armed for the next tap: 0 none, 1 point velocity, 2
     * two-point time, 3 two-point bpm. btnSize is the side of each handle button in pixels.
     */
    int isAddIdx = 0, btnSize;
    float canvasW, canvasH, txtSize;
    Bitmap displayBitmap;
    /**
     * For types 2 and 3, true means the next tap places the first point rather than completing a
     * pending one.
     */
    boolean isAddFirst = true;
    Paint mPaint;
    Canvas drawCanvas;
    int half;


    public PWDrawView(Context context,FrameLayout pFrameLayout) {
        super(context);
        ctx = context;

        ly = pFrameLayout;

        // Shared by the live image, ruler, labels and measurements. onDraw changes its color, text
        // size and stroke width, and these carry over into later frames.
        paint  = new Paint();
        paint.setStrokeWidth(0.5f);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setDither(true);

        arrayDeque = new ArrayDeque<byte[]>();
        ThreadStart();

        pathPaint = new Paint();
        pathPaint.setStrokeWidth(0.5f);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 8 on and 8 off with a phase of 2; used for the full-height lines of bpm
        // measurements.
        PathEffect dashpath = new DashPathEffect(new float[]{8, 8, 8, 8,8,8}, 2f);
        pathPaint.setPathEffect(dashpath);

        arrMeasure = new SparseArray<PwmMaesureObject>();

        mPaint = new Paint();
        mPaint.setColor(Color.argb(160, 96, 239, 96));
        // Scaled by density over scale so the stroke looks the same across screens.
        mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (GlobalVars.devType != 2)
            mPaint.setTextSize(18f * GlobalVars.density);
        else
            mPaint.setTextSize(18f * GlobalVars.density);

        // 버튼 사이즈
        if (GlobalVars.devType != 2)
            btnSize = (int) (50f * GlobalVars.density);
        else
            btnSize = (int) (30f * GlobalVars.density);

        // 텍스트 사이즈
        if (GlobalVars.devType != 2)
            txtSize = 30f / GlobalVars.density;
        else
            txtSize = 30f / GlobalVars.density;

        // 밀도가 낮은 디바이스
        if (GlobalVars.density < 2) {
            // On screens with density below 2, sizes are also divided by scale. For example,
            // density 1.5 and scale 2 give a text size of 18 * 1.5 / 2 = 13.5.
            mPaint.setTextSize(18f * GlobalVars.density / GlobalVars.scale);
            txtSize = 30f / GlobalVars.density / GlobalVars.scale;
        }
        // 버튼 사이즈의 절반
        half = (int) (btnSize / 2);

        circlePaint = new Paint();
        circlePaint.setColor(0x33D0D0D0);
        circlePaint.setStrokeWidth(1f / GlobalVars.scale);
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The handle image is a btnSize square. Its outer circle is drawn with zero alpha, so only
        // the translucent gray inner disc shows; at btnSize 150 that disc has radius 50. The
        // drawable built from it becomes each handle's background through AddBtn.
        circleBitmap = Bitmap.createBitmap(btnSize, btnSize,
                Bitmap.Config.ARGB_8888);
        circleCanvas = new Canvas(circleBitmap);
        circleCanvas.drawColor(0x00000000);
        circlePaint.setColor(0x000000FF);
        circleCanvas.drawCircle(btnSize / 2, btnSize / 2, btnSize / 2,
                circlePaint);
        circlePaint.setColor(0x33D0D0D0);
        circleCanvas.drawCircle(btnSize / 2, btnSize / 2, btnSize / 3,
                circlePaint);
        drawable = new BitmapDrawable(getResources(), circleBitmap);

        // ly must contain the btn_pwtrash button, since setTrashButton looks it up there.
        setTrashButton(ly);

    }

    /**
     * Stops the worker before recycling bitmaps, so it cannot draw into a recycled one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isStop = true;
        if (drawThread != null) {
            // The interrupt breaks the worker out of arrayDeque.wait. Its catch clause swallows
            // the exception and the loop then sees isStop, so join returns.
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
     * Called once from the constructor, when no worker exists yet. If an old worker exists, it is
     * flagged and interrupted but not joined.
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
                // The lock on arrayDeque is held for a whole pass, either stamping one vector or
                // waiting.
                while (!isStop) {

                    synchronized (arrayDeque) {
                        byte[] pwData = arrayDeque.pollFirst();
                        if (pwData != null) {
                            if (!isCreateDrawBitmap) {
                                // One pixel wide and half the vector long: a 256-byte vector gives
                                // 128 rows, which matches drawHeight.
                                drawBimap = Bitmap.createBitmap(1, pwData.length/2,
                                        Bitmap.Config.ARGB_8888);
                                isCreateDrawBitmap = true;
                            }

                            int dataSize = pwData.length / 2;

                            int baseLine = (GlobalVars.pwParam.baseline & 0xff) / 2;
                            for (int i = 0; i < pwData.length/2; i++) {

                                // Only even-index bytes are read. The & 0xff turns a signed byte
                                // into 0-255, so -56 becomes 200, which is painted as opaque gray
                                // (200,200,200).
                                int y = (pwData[i*2] & 0xff);

                                if (y < 0)
                                    y = 0;

                                if (y > 255)
                                    y = 255;
                                drawBimap.setPixel(0, i, Color.argb(255, y, y, y));
                            }

                            // Each vector advances one column. With sweep_speed 4, drawWidth is
                            // 160, so the 161st vector goes back to column 0 and overwrites the
                            // oldest column.
                            if (drawWidth != 0 && drawHeight != 0) {
                                drawCanvas.drawBitmap(drawBimap, startx, 0, paint);
                                startx += 1;

                                if (startx >= drawWidth) {
                                    startx = 0;
                                }
                            }
                        } else {
                            try {

                                if(System.currentTimeMillis() - time > 1000){
                                    time = System.currentTimeMillis();
                                }

                                // With nothing queued, the thread waits 5 ms and lets go of the
                                // lock on arrayDeque meanwhile, so refreshData and onDraw get it.
                                arrayDeque.wait(5);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }//while
                // Logged once the loop has ended.
                com.obbebex.android.hermione.utils.Log.e("ThreadCheck","PWMODE isStop:"+isStop);
            }

        };
        drawThread.start();

    }

    /**
     * Unlike onDetachedFromWindow, this does not join, so the worker may still finish its current
     * pass after this returns.
     */
    public void killThread() {
        isStop = true;
        if (drawThread != null)
            drawThread.interrupt();
        drawThread = null;
    }

    /**
     * Keeps the backlog short. When more than 10 vectors wait, the queue is emptied before adding
     * the newest, so a slow worker drops frames instead of lagging. ArrayDeque rejects null, so a
     * frame with no pwdata throws here.
     */
    public void refreshData(FrameData data) {
        synchronized (arrayDeque) {
            if (arrayDeque.size() > 10) {
                com.obbebex.android.hermione.utils.Log.e("TimeCheck", "arrayDeque.size() " + arrayDeque.size());
                arrayDeque.clear();
            }
            arrayDeque.add(data.pwdata);
        }
    }

    /**
     * Paints every pixel opaque black and sends the cursor back to column 0. It needs
     * displayBitmap, which exists only after onDraw's first pass.
     */
    public void resetDisplayBitmap() {
        for (int i = 0; i < displayBitmap.getWidth(); i++) {
            for (int j = 0; j < displayBitmap.getHeight(); j++) {
                displayBitmap.setPixel(i, j, 0xFF000000);
            }
        }
        startx = 0;
    }

    /**
     * Puts band A 80 to 30 px above a fixed fraction of the height and band B 30 to 80 px below
     * it. With canvasH 1000, that point is about 501.96, giving centers near 446.96 and 556.96.
     */
    public void resetMeasure() {
        rectA.left = 0;
        rectA.right = canvasW;
        rectA.top = canvasH - canvasH * 0.49803922f - 80;
        rectA.bottom = canvasH - canvasH * 0.49803922f - 30;

        rectB.left = 0;
        rectB.right = canvasW;
        rectB.top = canvasH - canvasH * 0.49803922f + 30;
        rectB.bottom = canvasH - canvasH * 0.49803922f + 80;
    }

    /**
     * Turns a seek position into a shift from the newest frame: max 1000 and pos 900 give
     * rewindPos 100.
     */
    public void rewindPos(int max, int pos) {
        rewindPos = (max - pos);

        rewindprogress = pos;
        invalidate();
    }

    /**
     * Shrinks rewindPos when it would push the image past its left end. With rewindBitmap 500 wide
     * and endx 160, gap is 340. A rewindPos of 400 sends 60 messages, each 2 ms apart, ending at
     * 340, where the image's left edge meets the view's left edge. endx is 0 until onDraw's rewind
     * branch has run.
     */
    public void checkRewindPos() {

        if (rewindBitmap != null) {
            int w = rewindBitmap.getWidth();
            int gap = w - (int) endx;


            Log.e("TimeCheck", " endx:" + endx + "  gap :" + gap + " rewindPos:" + rewindPos);
            final int rewindgap = rewindPos - gap;
            if (rewindgap > 0) {

                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        for (int i = 0; i < rewindgap; i++) {
                            handler.sendEmptyMessage(111);
                            try {
                                sleep(2);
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
     * Reads every recorded frame from the extractor into its own rewindBitmap column. The handler
     * parameter hides the field of the same name, so the 700 message goes to the caller's handler
     * and is sent even when no bitmap was built.
     */
    public void setRecordPlayBitmap(RecordExtractor extractor, RandomAccessFile rafPath, int time, final Handler handler) {

        FrameData frame;

        rewindMax = extractor.arrIdx.size();

        int maxSize = (int) rewindMax / 550;
        int idx = (int) time / 550;
        int offset = (int) time % 550;

        if (rewindMax > 0) {

            rewindBitmap = Bitmap.createBitmap(rewindMax, 128,
                    Bitmap.Config.ARGB_8888);
        }

        if (rewindBitmap != null) {

            // The canvas clears displayBitmap to black, not rewindBitmap, so the live image
            // restarts empty.
            Canvas canvas = new Canvas(displayBitmap);
            canvas.drawColor(0xFF000000);
            for (int i = 0; i < rewindMax; i++) {

                frame = extractor.ReadFrameInfo_v5(rafPath, i);
                if(frame != null){
                    if(frame.pwdata != null){
                        for (int j = 0; j < frame.pwdata.length/2; j++) {
                            int y = (int) (frame.pwdata[j*2] & 0xff);
                            if (y < 0)
                                y = 0;
                            if (y > 255)
                                y = 255;
                            rewindBitmap.setPixel(i, j, Color.argb(255, y, y, y));
                        }
                    }
                }

            }
        }
        handler.sendEmptyMessage(700);

    }

    /**
     * One column per dataSize-byte block, for example 25600 bytes with dataSize 256 give 100
     * columns of 128 rows. A dataSize of 0 throws ArithmeticException.
     */
    public void makeRewindBitmap(byte[] pwData, PWDopplerParam param) {
        rewindMax = pwData.length/param.dataSize;
        rewindBitmap = Bitmap.createBitmap(rewindMax, param.dataSize/2, Bitmap.Config.ARGB_8888);

        if (rewindBitmap != null) {
            synchronized (rewindBitmap) {


                Canvas canvas = new Canvas(rewindBitmap);
                canvas.drawColor(0xFF000000);
                ByteBuffer buffer = ByteBuffer.wrap(pwData);
                for (int i = 0; i < rewindMax; i++) {

                    byte[] pwVector = new byte[256];
                    // Each column reads the next 256 bytes, whatever param.dataSize is.
                    buffer.get(pwVector);
                    for (int j = 0; j < pwVector.length/2; j++) {
                        int y = (int) (pwVector[j*2] & 0xff);
                        if (y < 0)
                            y = 0;
                        if (y > 255)
                            y = 255;
                        rewindBitmap.setPixel(i, j, Color.argb(255, y, y, y));
                    }
                }
                invalidate();
            }

        }
    }

    /**
     * Gathers the last sweep_speed * 40 frames ending at the seek position into one buffer of 256
     * bytes per frame. With sweep_speed 4, that is 160 frames in 40960 bytes. Progress 100 copies
     * frames 0-99 to the front and leaves the rest zero, while progress 500 copies frames 340-499.
     * At progress 160 both branches copy frames 0-159.
     */
    public byte[] getSnapPwData(PlayerThread playerThread, SeekBar seekRewind){
        // dataSize * sweep_speed * 40
        byte[] temp = new byte[GlobalVars.pwParam.sweep_speed * 40 * 256];
        int maxSize = GlobalVars.pwParam.sweep_speed * 40;
        if(seekRewind.getProgress() <= maxSize) {
            for(int i=0; i<(seekRewind.getProgress()); i++) {
                byte[] data = playerThread.getData(i).pwdata;
                System.arraycopy(data, 0, temp, data.length*i, data.length);
            }
        }
        else {
            int i=seekRewind.getProgress()-maxSize;
            for(int j=0; j<maxSize; j++) {
                byte[] data = playerThread.getData(i+j).pwdata;
                System.arraycopy(data, 0, temp, data.length*j, data.length);
            }
        }

        return temp;
    }

    /**
     * Same window as the PlayerThread version, but frames with null pwdata are skipped, and their
     * slots stay zero.
     */
    public byte[] getSnapPwData(RewindControl mPlayer){
        // dataSize * sweep_speed * 40
        byte[] temp = new byte[GlobalVars.pwParam.sweep_speed * 40 * 256];
        int maxSize = GlobalVars.pwParam.sweep_speed * 40;

        if(mPlayer.binding.seekRewind.getProgress() < maxSize) {
            for(int i=0; i<(mPlayer.binding.seekRewind.getProgress()); i++) {
                byte[] data = mPlayer.getData(i).pwdata;
                if(data != null)
                    System.arraycopy(data, 0, temp, data.length*i, data.length);
            }
        }
        else {
            int i=mPlayer.binding.seekRewind.getProgress()-maxSize;
            for(int j=0; j<maxSize; j++) {
                byte[] data = mPlayer.getData(i+j).pwdata;
                if(data != null)
                    System.arraycopy(data, 0, temp, data.length*j, data.length);
            }
        }
        return temp;
    }

    /**
     * Builds a thumbnail that is one sweep wide from the same frame window as getSnapPwData. Its
     * height is taken from the frame at the current seek position. Columns for missing or null
     * frames are not written.
     */
    public void setThumbBitmap(RewindControl mPlayer){
        // sweep_speed * 40
        int maxSize = GlobalVars.pwParam.sweep_speed * 40;
        rewindBitmap = Bitmap.createBitmap(maxSize, mPlayer.getData(mPlayer.binding.seekRewind.getProgress()).pwdata.length/2, Bitmap.Config.ARGB_8888);

        if (rewindBitmap != null) {
            synchronized (rewindBitmap) {

                int progress = mPlayer.binding.seekRewind.getProgress();
                if (mPlayer.binding.seekRewind.getProgress() < maxSize) {
                    for (int i = 0; i < progress; i++) {

                        byte[] data = mPlayer.getData(i).pwdata;
                        if (data != null) {
                            for (int j = 0; j < data.length / 2; j++) {
                                int y = (int) (data[j * 2] & 0xff);
                                if (y < 0)
                                    y = 0;
                                if (y > 255)
                                    y = 255;
                                rewindBitmap.setPixel(i, j, Color.argb(255, y, y, y));
                            }
                        }
                    }
                } else {
                    int i = progress - maxSize;
                    for (int j = 0; j < maxSize; j++) {
                        byte[] data = mPlayer.getData(i + j).pwdata;
                        if (data != null) {
                            for (int k = 0; k < data.length / 2; k++) {
                                int y = (int) (data[k * 2] & 0xff);
                                if (y < 0)
                                    y = 0;
                                if (y > 255)
                                    y = 255;
                                rewindBitmap.setPixel(j, k, Color.argb(255, y, y, y));
                            }
                        }
                    }

                }

                invalidate();
            }

        }
    }

    /**
     * One column per seek position 0 to max, so max 299 gives 300 columns. Height comes from
     * drawBimap, so if no live vector has arrived yet, rewindBitmap is not rebuilt.
     */
    public void setFreezeBitmap(RewindControl mPlayer) {
        FrameData frame;
        rewindMax = mPlayer.binding.seekRewind.getMax() + 1;

        if (rewindMax > 0 && drawBimap != null) {
            rewindBitmap = Bitmap.createBitmap(rewindMax, drawBimap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        if (rewindBitmap != null) {
            synchronized (rewindBitmap) {
                // Clears the live image to black, as setRecordPlayBitmap does.
                Canvas canvas = new Canvas(displayBitmap);
                canvas.drawColor(0xFF000000);
                for (int i = 0; i < rewindMax; i++) {

                    frame = mPlayer.getData(i);
                    if (frame != null) {
                        if (frame.pwdata != null) {
                            for (int j = 0; j < frame.pwdata.length / 2; j++) {
                                int y = (int) (frame.pwdata[j * 2] & 0xff);
                                if (y < 0)
                                    y = 0;
                                if (y > 255)
                                    y = 255;
                                rewindBitmap.setPixel(i, j, Color.argb(255, y, y, y));
                            }
                        }
                    }
                }
                invalidate();
            }
        }
    }

    @SuppressLint("Range")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFF000000);

        // Outside PW mode only the black background is drawn.
        if(!GlobalVars.isPWmode) return;

        float scaleX = 0f, scaleY = 0;
        // Kept so that touch handling, measurements and resetMeasure can turn fractions into
        // pixels.
        canvasW = canvas.getWidth();
        canvasH = canvas.getHeight();

        // ROI 라인 영역 생성 및 초기화
        if (isFirst) {

            // Holding the queue lock keeps the worker out while drawCanvas is replaced. Clearing
            // the queue discards vectors that arrived before there was a canvas.
            synchronized (arrayDeque) {
            drawWidth = canvas.getWidth() / 240;
            drawHeight = canvas.getHeight();
            ratio = drawHeight / 128f;

            // This overrides the value set above: one column per vector for sweep_speed * 40
            // vectors, so sweep_speed 4 gives 160.
            drawWidth = GlobalVars.pwParam.sweep_speed * 40;
            drawHeight = 128;

            arrayDeque.clear();

            displayBitmap = Bitmap.createBitmap(drawWidth, 128,
                    Bitmap.Config.ARGB_8888);

            drawCanvas = new Canvas(displayBitmap);

            startx = 0;
            isFirst = false;
            resetMeasure();
            }
        }
        paint.setColor(Color.WHITE);
        // A 1600 x 800 view over a 160 x 128 bitmap gives scaleX 10 and scaleY 6.25.
        scaleY = (float) canvas.getHeight() / (float) drawHeight;
        scaleX = (float) canvas.getWidth() / (float) drawWidth;

        if (displayBitmap != null && (GlobalVars.isLive || GlobalVars.isPlayer)) {

            synchronized (displayBitmap) {
                canvas.save();
                // A negative Y scale about the view's middle turns the spectrum upside down.
                if (GlobalVars.pwParam.invert == 1) {
                    canvas.scale(scaleX, -scaleY, 0,
                            (float) canvasH / 2);
                } else {
                    canvas.scale(scaleX, scaleY, 0,
                            (float) canvasH / 2);
                }

                int baseLine = (GlobalVars.pwParam.baseline & 0xff) / 2;

                int dll_baseline = drawHeight / 2;
                float tempBaseLine = (float) (GlobalVars.pwParam.baseline & 0xff) / 255.0f * (float) drawHeight;

                // Two copies are drawn 128 rows apart and shifted up by the baseline share of 128
                // rows; baseline 64 gives about 32.1 rows. Rows shifted off one copy are shown by
                // the other.
                canvas.drawBitmap(displayBitmap, 0, ((float) canvasH / 2.0f - drawHeight / 2) - tempBaseLine, paint);
                canvas.drawBitmap(displayBitmap, 0, ((float) canvasH / 2.0f + drawHeight / 2) - tempBaseLine, paint);
                paint.setColor(Color.WHITE);
                canvas.restore();

                // The cursor is drawn after restore, so startx is multiplied by scaleX by hand.
                canvas.drawLine(startx*scaleX, 0, startx*scaleX, (float)canvasH, paint);
            }
        }

        if (rewindBitmap != null && showForceRewindBitamp) {
            canvas.drawColor(0xFF000000);
            canvas.save();

            if (GlobalVars.pwParam.invert == 1) {
                canvas.scale(scaleX, -scaleY, 0,
                        (float) canvasH / 2);
            } else {
                canvas.scale(scaleX, scaleY, 0,
                        (float) canvasH / 2);
            }

            float tempBaseLine = (float) (GlobalVars.pwParam.baseline & 0xff) / 255.0f * (float) drawHeight;

            // Because scaleX is canvasW / drawWidth, endx equals drawWidth, for example 160.
            endx = ((float) canvasW / scaleX);

            int w = rewindBitmap.getWidth();
            int gap = w - (int) endx;
            int rewindgap = rewindPos - gap;
            float linePos = 0;

            // A bitmap at least as wide as the view is placed so that its last column meets the
            // right edge and then pushed right by rewindPos. At w 500, endx 160 and rewindPos 100,
            // x is -240 and columns 240-399 show, with the cursor on the right edge.
            if(rewindBitmap.getWidth() >= endx && rewindgap <= 0){
                canvas.drawBitmap(rewindBitmap, endx - rewindBitmap.getWidth() + rewindPos, ((float) canvasH / 2.0f - drawHeight / 2) - tempBaseLine, paint);
                canvas.drawBitmap(rewindBitmap, endx - rewindBitmap.getWidth() + rewindPos, ((float) canvasH / 2.0f + drawHeight / 2) - tempBaseLine, paint);
                linePos = endx;
            }else{
                canvas.drawBitmap(rewindBitmap, 0, ((float) canvasH / 2.0f - drawHeight / 2) - tempBaseLine, paint);
                canvas.drawBitmap(rewindBitmap, 0, ((float) canvasH / 2.0f + drawHeight / 2) - tempBaseLine, paint);

                if(rewindgap > 0) {
                    linePos = endx - rewindgap;
                }else{
                    linePos = rewindBitmap.getWidth();
                }
            }

            paint.setColor(Color.WHITE);
            canvas.restore();
            canvas.drawLine(linePos*scaleX, 0, linePos*scaleX, (float)canvasH, paint);
        }

        // Draw Ruler
        int tick_r = (int) (GlobalVars.pwParam.sweep_speed * 2);
        float tick_a = (float) canvasW / (float) tick_r;
        float _y1, _y2;
        float px = 0;
        // 0번 tick
        canvas.drawLine(0, 0.95f * (float) canvasH, 0, (float) canvasH, paint);

        for (int j = 1; j <= tick_r; j++) {
            px = (tick_a) * j;
            if (j % 2 == 0) {
                _y1 = 0.95f * (float) canvasH;
                _y2 = (float) canvasH;
                canvas.drawLine(px, _y1, px, _y2, paint);
            } else {
                _y1 = 0.975f * (float) canvasH;
                _y2 = (float) canvasH;
                canvas.drawLine(px, _y1, px, _y2, paint);
            }
        }

        // Text size and stroke follow the width, so labels scale with the view.
        paint.setTextSize(canvasW * 0.02f);
        paint.setStrokeWidth(0.001f * (float) canvasW);
        pathPaint.setStrokeWidth(0.001f * (float) canvasW);
        canvas.drawText((int) GlobalVars.pwParam.sweep_speed + "",
                canvasW * 0.97f, canvasH * 0.9f, paint);

        // The line is drawn at baseline/255 of the height from the top when inverted, and from the
        // bottom otherwise. With baseline 64 and a height of 800, it lands near y 200.8 inverted
        // or 599.2 upright.
        if (GlobalVars.pwParam.invert == 1) {
            float baseLine = (float) canvasH
                    - ((float) (255 - (int) (GlobalVars.pwParam.baseline & 0xff)) / (float) 255.0f * (float) canvasH);
            canvas.drawLine(0, baseLine, canvasW, baseLine, paint);
        } else {
            float baseLine = (float) canvasH
                    - ((float) (int) (GlobalVars.pwParam.baseline & 0xff) / (float) 255.0f * (float) canvasH);
            canvas.drawLine(0, baseLine, canvasW, baseLine, paint);
        }

        // 속도 수치
        float freq = 0f;

        // freqIdx selects the frequency, and probetype 0 overrides it with 3500.
        switch (GlobalVars.freqIdx) {
            case 1:
                freq = 5000f;
                break;
            case 2:
                freq = 7500f;
                break;
            case 3:
                freq = 10000f;
                break;
            default:
                freq = 5f;
                break;
        }
        if (GlobalVars.probetype == 0) {
            freq = 3500;
        }

        // Full velocity span of the view. Math.cos takes radians, so correction_angle is used as
        // radians. prf 4000, freq 5000 and angle 0 give 4000 * 154000 / 20000 * 2 = 61600.
        float vel = (GlobalVars.pwParam.prf * 154000)
                / (4f * freq * (float) Math.cos(GlobalVars.pwParam.correction_angle)) * 2f;

        float vel10 = (float) canvasH / 10f;

        // The baseline splits the span. With vel 100 and baseline 64, basevel is about 25.1, so
        // the top label reads 74.9 and the bottom reads -25.1; inversion flips both signs.
        float basevel = (float) (GlobalVars.pwParam.baseline & 0xff)
                / (float) 255.0f * (float) vel;
        float velOrigin = vel - basevel;
        String velText = String.format("%.1f cm/s", GlobalVars.pwParam.invert == 1 ? velOrigin * -1f : velOrigin);
        canvas.drawText(velText, canvasW * 0.009f, vel10 / 2, paint);

        // Keeps the bottom label at or below zero before any inversion.
        if (basevel > 0)
            basevel = -1f * basevel;
        velText = String.format("%.1f cm/s", GlobalVars.pwParam.invert == 1 ? basevel * -1f : basevel);
        canvas.drawText(velText, canvasW * 0.009f, (float) canvasH - (vel10 / 2), paint);

        // Eleven short ticks, one every tenth of the height.
        for (int i = 0; i <= 10; i++) {
            canvas.drawLine(0, vel10 * i, canvasW * 0.008f, vel10 * i, paint);
        }

        if (!GlobalVars.isLive && isMeasureDraw) {

            // Line A
            int baseVel = (GlobalVars.pwParam.baseline & 0xff) / 255;
            // Velocity is the line's height fraction minus (1 - baseline/255), times vel. With a
            // height of 800, centerY 200, baseline 64 and vel 100, that gives (0.25 - 0.749) * 100
            // = -49.9, shown as 49.9 cm/s when not inverted.
            float velA = rectA.centerY() / (float) canvasH * 255f / 255f;
            velA = velA - (1f - (float) (GlobalVars.pwParam.baseline & 0xff) / 255f);

            velA = velA * vel;


            if (GlobalVars.pwParam.invert == 0)
                velA = velA * -1f;

            String txtVelA = String.format("%.1f cm/s", velA);

            float txtW_A = paint.measureText(txtVelA) + 20;

            paint.setColor(Color.GREEN);

            // Labels go above lines in the lower half and below lines in the upper half, so they
            // stay on screen.
            if (rectA.centerY() / canvasH > (0.5))
                canvas.drawText(String.format("%.1f cm/s", velA), ((float) canvasW / 2f) - (txtW_A / 2f),
                        rectA.centerY() - (vel10 / 3), paint);
            else
                canvas.drawText(String.format("%.1f cm/s", velA), ((float) canvasW / 2f) - (txtW_A / 2f),
                        rectA.centerY() + (vel10 / 2), paint);

            paint.setColor(Color.YELLOW);
            canvas.drawLine(0, rectA.centerY(), canvasW, rectA.centerY(),
                    paint);

            // Line B
            float velB = rectB.centerY() / (float) canvasH * 255f / 255f;
            velB = velB - (1f - (float) (GlobalVars.pwParam.baseline & 0xff) / 255f);
            velB = velB * vel;

            if (GlobalVars.pwParam.invert == 0)
                velB = velB * -1f;

            String txtVelB = String.format("%.1f cm/s", velB);

            float txtW_B = paint.measureText(txtVelB) + 20;
            paint.setColor(Color.GREEN);
            if (rectB.centerY() / canvasH > (0.5))
                canvas.drawText(String.format("%.1f cm/s", velB), ((float) canvasW / 2f) - (txtW_B / 2f),
                        rectB.centerY() - (vel10 / 3), paint);
            else
                canvas.drawText(String.format("%.1f cm/s", velB), ((float) canvasW / 2f) - (txtW_B / 2f),
                        rectB.centerY() + (vel10 / 2), paint);

            paint.setColor(Color.YELLOW);
            canvas.drawLine(0, rectB.centerY(), canvasW, rectB.centerY(),
                    paint);

        }

        // 측정값


        int drawCount = 0;
        // Stops before key measureIdx, so a two-point measurement whose second point is not placed
        // yet is not drawn and its missing second point is never read.
        for (int i = 0; i < measureIdx; i++) {
            PwmMaesureObject measureObj = arrMeasure.get(i);
            if (measureObj != null) {
                drawCount++;
                switch (measureObj.type) {
                    // Each point gets a crosshair and a velocity found with the caliper formula.
                    // Points are stored as fractions of the view, so they follow size changes.
                    case 1:
                        for (int j = 0; j < measureObj.arrPoints.size(); j++) {
                            PointF pt = measureObj.arrPoints.get(j);
                            float pointX = pt.x * canvasW;
                            float pointY = pt.y * canvasH;

                            int t_baseLine = (GlobalVars.pwParam.baseline & 0xff) / 255;
                            float velY = pointY / (float) canvasH * 255f / 255f;
                            velY = velY - (1f - (float) (GlobalVars.pwParam.baseline & 0xff) / 255f);


                            velY = velY * (vel);

                            if (GlobalVars.pwParam.invert == 0)
                                velY = velY * -1f;

                            String txtVelY = String.format("%.1f cm/s", velY);

                            float txtW_Y = paint.measureText(txtVelY);

                            paint.setColor(Color.GREEN);

                            if (pointY / canvasH > (0.5))
                                canvas.drawText(String.format("%.1f cm/s", velY), pointX + 5f,
                                        pointY - (vel10 / 3), paint);
                            else
                                canvas.drawText(String.format("%.1f cm/s", velY), pointX + 5f,
                                        pointY + (vel10 / 2), paint);

                            paint.setColor(Color.YELLOW);
                            canvas.drawLine(pointX, pointY - 20f, pointX, pointY + 20f, paint);
                            canvas.drawLine(pointX - 20f, pointY, pointX + 20f, pointY, paint);

                        }
                        break;
                    case 2:
                        PointF pt0 = (PointF) measureObj.arrPoints.get(0);
                        float startX = pt0.x * canvasW;
                        float startY = pt0.y * canvasH;

                        paint.setColor(Color.YELLOW);
                        pathPaint.setColor(Color.YELLOW);

                        canvas.drawLine(startX - 20, startY, startX + 20,
                                startY, paint);
                        canvas.drawLine(startX, startY - 20, startX, startY + 20,
                                paint);

                        pt0 = (PointF) measureObj.arrPoints.get(1);
                        float endX = pt0.x * canvasW;
                        float endY = pt0.y * canvasH;

                        // Time is horizontal distance over width, times sweep_speed: 400 px of
                        // 1600 at sweep_speed 4 gives 1.00 s.
                        float second = ((Math.abs(endX - startX)) / canvasW) * GlobalVars.pwParam.sweep_speed;

                        canvas.drawLine(endX - 20, endY, endX + 20, endY,
                                paint);
                        canvas.drawLine(endX, endY - 20, endX, endY + 20,
                                paint);
                        canvas.drawLine(startX, startY, endX, endY,
                                paint);

                        String txtTime = String.format("%.2f s", second);

                        float txtW_Second = paint.measureText(txtTime);

                        paint.setColor(Color.GREEN);

                        if (endY / canvasH > (0.5))
                            canvas.drawText(String.format("%.2f s", second),
                                    endX + 5f, endY - (vel10 / 3), paint);
                        else
                            canvas.drawText(String.format("%.2f s", second),
                                    endX + 5f, endY + (vel10 / 2), paint);

                        break;
                    case 3:
                        pt0 = (PointF) measureObj.arrPoints.get(0);
                        startX = pt0.x * canvasW;
                        startY = pt0.y * canvasH;

                        paint.setColor(Color.YELLOW);
                        pathPaint.setColor(Color.YELLOW);
                        // Dashed full-height lines mark the two beats.
                        Path path = new Path();
                        path.moveTo(startX, 0);
                        path.lineTo(startX, canvasH);
                        path.close();
                        canvas.drawPath(path, pathPaint);
                        canvas.drawLine(startX - 20, startY, startX + 20,
                                startY, paint);
                        canvas.drawLine(startX, startY - 20, startX, startY + 20,
                                paint);

                        pt0 = (PointF) measureObj.arrPoints.get(1);
                        endX = pt0.x * canvasW;
                        endY = pt0.y * canvasH;

                        path = new Path();
                        path.moveTo(endX, 0);
                        path.lineTo(endX, canvasH);
                        path.close();
                        canvas.drawPath(path, pathPaint);

                        canvas.drawLine(endX - 20, endY, endX + 20, endY,
                                paint);
                        canvas.drawLine(endX, endY - 20, endX, endY + 20,
                                paint);
                        canvas.drawLine(startX, startY, endX, endY,
                                paint);

                        second = ((Math.abs(endX - startX)) / canvasW) * GlobalVars.pwParam.sweep_speed;

                        // Truncated to an integer: 1 s gives 60 bpm and 0.5 s gives 120. Two
                        // points at the same x make second 0, so 60 / 0 is infinite and the cast
                        // yields Integer.MAX_VALUE.
                        int bpm = (int) (60f / second);

                        txtTime = String.format("%d bpm", bpm);

                        txtW_Second = paint.measureText(txtTime);

                        paint.setColor(Color.GREEN);
                        if (endY / canvasH > (0.5))
                            canvas.drawText(String.format("%d bpm", bpm),
                                    endX + 5f, endY - (vel10 / 3), paint);
                        else
                            canvas.drawText(String.format("%d bpm", bpm),
                                    endX + 5f, endY + (vel10 / 2), paint);

                        break;
                }

            }// if
        }// for

        // The trash button shows only while at least one finished measurement is drawn.
        if(drawCount > 0){
            if(btn_trash != null && btn_trash.getVisibility() != View.VISIBLE) {
                btn_trash.setVisibility(View.VISIBLE);
                btn_trash.bringToFront();
            }
        }else{
            if(btn_trash != null && btn_trash.getVisibility() != View.GONE) {
                btn_trash.setVisibility(View.GONE);
            }
        }

        // Asking for the next frame here keeps onDraw running, which is how the worker's stamps
        // become visible.
        invalidate();
    }

    public void MoveBaseLine() {

    }


    /**
     * Creates a finished measurement from given fractional points, with handles 0 and 1 for the
     * two-point types. Any other idx adds nothing. It relies on canvasW and canvasH, which are
     * zero before the first draw.
     */
    public void CreateMeasure(int idx, PointF startPoint, PointF endPoint) {
        switch (idx) {
            case 1:
                obj = new PwmMaesureObject(measureIdx, idx, 0, canvasW, canvasH, handler);
                obj.AddBtn(ctx, ly, drawable, startPoint, btnSize, 0);
                arrMeasure.put(measureIdx, obj);
                measureIdx++;
                isAddIdx = 0;
                break;
            case 2:
                obj = new PwmMaesureObject(measureIdx, idx, 0, canvasW, canvasH, handler);
                obj.AddBtn(ctx, ly, drawable, startPoint, btnSize, 0);
                arrMeasure.put(measureIdx, obj);
                obj.AddBtn(ctx, ly, drawable, endPoint, btnSize, 1);
                arrMeasure.put(measureIdx, obj);
                measureIdx++;
                isAddIdx = 0;
                break;
            case 3:
                obj = new PwmMaesureObject(measureIdx, idx, 0, canvasW, canvasH, handler);
                obj.AddBtn(ctx, ly, drawable, startPoint , btnSize, 0);
                arrMeasure.put(measureIdx, obj);
                obj.AddBtn(ctx, ly, drawable, endPoint, btnSize, 1);
                arrMeasure.put(measureIdx, obj);
                measureIdx++;
                isAddIdx = 0;
                break;
        }
        invalidate();
    }

    /**
     * Arms a measurement type for the next taps. If a two-point measurement has only its first
     * point, that pending entry at key measureIdx and its buttons are dropped first, so it cannot
     * combine with the new type.
     */
    public void AddMeasure(int Idx) {
        if (!isAddFirst) {
            PwmMaesureObject measureObj = arrMeasure.get(measureIdx);
            if (measureObj != null) {
                for (int i = 0; i < measureObj.mapBtns.size(); i++) {
                    if (measureObj.mapBtns.get(i) != null) {
                        ly.removeView(measureObj.mapBtns.get(i));
                    }
                }
                arrMeasure.remove(measureIdx);
            }
            btn_trash.setBackgroundResource(R.drawable.btn_trash);
            isAddFirst = true;
            invalidate();
        }
        isAddIdx = Idx;
    }

    /**
     * Returning true consumes ACTION_DOWN, which is needed for the view to receive the matching
     * ACTION_UP, where all placement happens.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                switch (isAddIdx) {
                    case 1:
                        obj = new PwmMaesureObject(measureIdx, isAddIdx, 0, canvasW, canvasH, handler);
                        // Stored as fractions, so x 400 on a 1600 px canvas becomes 0.25.
                        obj.AddBtn(ctx, ly, drawable, new PointF(x / canvasW, y / canvasH), btnSize, 0);
                        arrMeasure.put(measureIdx, obj);
                        measureIdx++;
                        isAddIdx = 0;
                        GlobalVars.scanHanlder.sendEmptyMessage(12347);
                        break;
                    case 2:
                        if (isAddFirst) {
                            isAddFirst = false;
                            // The first tap stores a one-point object at key measureIdx without
                            // advancing the key, so it stays pending.
                            obj = new PwmMaesureObject(measureIdx, isAddIdx, 0, canvasW, canvasH, handler);
                            obj.AddBtn(ctx, ly, drawable, new PointF(x / canvasW, y / canvasH), btnSize, 0);
                            arrMeasure.put(measureIdx, obj);
                        } else {
                            obj = arrMeasure.get(measureIdx);
                            if (obj != null) {
                                // The second point reuses the first point's y, so the measured
                                // line is always horizontal. Only then is the key advanced and the
                                // mode cleared.
                                obj.AddBtn(ctx, ly, drawable, new PointF(x / canvasW, obj.arrPoints.get(0).y), btnSize, 1);
                                arrMeasure.put(measureIdx, obj);
                                measureIdx++;
                                isAddFirst = true;
                                isAddIdx = 0;
                                GlobalVars.scanHanlder.sendEmptyMessage(12347);

                            }
                        }

                        break;
                    case 3:
                        if (isAddFirst) {
                            isAddFirst = false;
                            obj = new PwmMaesureObject(measureIdx, isAddIdx, 0, canvasW, canvasH, handler);
                            obj.AddBtn(ctx, ly, drawable, new PointF(x / canvasW, y / canvasH), btnSize, 0);
                            arrMeasure.put(measureIdx, obj);
                        } else {
                            obj = arrMeasure.get(measureIdx);
                            if (obj != null) {
                                obj.AddBtn(ctx, ly, drawable, new PointF(x / canvasW, obj.arrPoints.get(0).y), btnSize, 1);
                                arrMeasure.put(measureIdx, obj);
                                measureIdx++;
                                isAddFirst = true;
                                isAddIdx = 0;
                                GlobalVars.scanHanlder.sendEmptyMessage(12347);
                            }
                        }
                        break;
                }
            case MotionEvent.ACTION_MOVE:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Position and size are zero until layout, so the drop zone is computed in a posted runnable.
     * It spans 1.5 button sizes on each side of the top-left corner: a 100 x 100 button at (1400,
     * 600) gives 1250-1550 by 450-750.
     */
    public void setTrashButton(FrameLayout ly) {
        btn_trash = (Button) ly.findViewById(R.id.btn_pwtrash);
        btn_trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalVars.scanHanlder.sendEmptyMessage(13050);
            }
        });
        trashRect = new RectF();

        btn_trash.post(new Runnable() {

            @Override
            public void run() {
                // area around the trash button
                int location[] = new int[2];
                btn_trash.getLocationOnScreen(location);

                float left = (float) (location[0] - (btn_trash.getWidth() * 1.5));
                float top = (float) (location[1] - (btn_trash.getHeight() * 1.5));
                float right = (float) (location[0] + (btn_trash.getWidth() * 1.5));
                float bottom = (float) (location[1] + (btn_trash.getHeight() * 1.5));

                trashRect.set(left, top, right, bottom);
            }
        });
    }

    /**
     * Drops entries whose button count does not fit their type: one for type 1, two for types 2
     * and 3. Only the first button is taken out of the layout.
     */
    public void validateMeasure() {
        for (int i = 0; i < measureIdx; i++) {
            PwmMaesureObject measureObj = arrMeasure.get(i);
            if (measureObj != null) {
                switch (measureObj.type) {
                    case 1:
                        if (measureObj.mapBtns.size() != 1) {
                            ly.removeView(measureObj.mapBtns.get(0));
                            arrMeasure.remove(i);
                        }
                        break;
                    case 2:
                    case 3:
                        if (measureObj.mapBtns.size() != 2) {
                            ly.removeView(measureObj.mapBtns.get(0));
                            arrMeasure.remove(i);
                        }
                        break;
                }
            }
        }
        invalidate();
    }

    public void DeleteAll() {
        // The bound includes measureIdx, so a pending half-placed measurement at that key is
        // removed too.
        for (int i = 0; i <= measureIdx; i++) {
            PwmMaesureObject measureObj = arrMeasure.get(i);
            if (measureObj != null) {
                for (int j = 0; j < measureObj.mapBtns.size(); j++) {
                    if (measureObj.mapBtns.get(j) != null) {
                        ly.removeView(measureObj.mapBtns.get(j));
                    }
                }
                arrMeasure.remove(i);
            }
        }
        isAddIdx = 0;
        isAddFirst = true;
        measureIdx = 0;
        GlobalVars.scanHanlder.sendEmptyMessage(12347);
        invalidate();
    }

    /**
     * Rescales each measurement to the current canvas size and moves the trash button 140 px from
     * the right and 180 px from the bottom. The drop zone is then recomputed after that move has
     * been laid out.
     */
    public void measureRefresh() {
        invalidate();
        for (int i = 0; i < measureIdx; i++) {

            PwmMaesureObject measureObj = arrMeasure.get(i);
            if (measureObj != null) {
                measureObj.refresh(canvasW, canvasH);
                com.obbebex.android.hermione.utils.Log.e("MeasureCheck", "w:" + canvasW + " h:" + canvasH);
            }
        }
        btn_trash.setX((float) (canvasW - 140));
        btn_trash.setY((float) (canvasH - 180));
        btn_trash.post(new Runnable() {
            @Override
            public void run() {
                // area around the trash button
                int location[] = new int[2];
                btn_trash.getLocationOnScreen(location);

                float left = (float) (location[0] - (btn_trash.getWidth() * 1.5));
                float top = (float) (location[1] - (btn_trash.getHeight() * 1.5));
                float right = (float) (location[0] + (btn_trash.getWidth() * 1.5));
                float bottom = (float) (location[1] + (btn_trash.getHeight() * 1.5));

                trashRect.set(left, top, right, bottom);
                btn_trash.bringToFront();
            }
        });
        invalidate();
    }

    /**
     * Tests the dragged view's top-left screen corner against the drop zone and swaps the trash
     * icon to match. It needs setTrashButton to have run, since trashRect is null before that.
     */
    public static boolean CheckTrash(View v) {

        int location[] = new int[2];
        v.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];

        if (trashRect.contains(left, top)) {
            btn_trash.setBackgroundResource(R.drawable.bt_trash_p);
            return true;
        } else {
            btn_trash.setBackgroundResource(R.drawable.btn_trash);
            return false;
        }
    }



}
