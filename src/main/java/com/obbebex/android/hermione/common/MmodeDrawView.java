/*
 * Shows a scrolling grayscale M-mode sweep and on-screen measurements. Callers push frames into a
 * queue with refreshData. A background thread drains the queue and writes each frame's four
 * 256-sample columns into displayBitmap at a wrapping cursor, startx. onDraw scales that bitmap to
 * the view, draws the cursor, tick marks and measurements, and then invalidates itself so it keeps
 * redrawing. For review, several methods build rewindBitmap at four columns per frame, which
 * onDraw shows while showForceRewindBitamp is set. Measurements are stored in arrMeasure by index,
 * and a shared trash button supports removing them.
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

public class MmodeDrawView extends View{		
	Context ctx;
	/**
	 * Hands frames from refreshData, on the caller's thread, to the worker thread; every access
	 * locks on the deque itself.
	 */
	final ArrayDeque<FrameData> arrayDeque;
	/**
	 * Volatile, so the worker loop sees a stop request without taking a lock.
	 */
	public volatile boolean isStop = false;
	long time;		
	Paint paint, pathPaint;
	/**
	 * drawBimap is a 1x256 staging column reused for every column; displayBitmap is the sweep
	 * image the worker paints through drawCanvas and onDraw scales to the view.
	 */
	Bitmap drawBimap, displayBitmap, scaledBitmap;
	Canvas drawCanvas;
	byte drawData[];	
	int fcnt = 0;	
	float ratio;
	Bitmap circleBitmap;
	Canvas circleCanvas;
	Paint  circlePaint;
	Drawable drawable;
	int btnSize;
	int half;	
	float canvasW, canvasH;
	PwmMaesureObject obj;
	Path path;
	float txtSize;
	/**
	 * Key of the next measurement: keys below it hold finished measurements, and a measurement
	 * with only its first point sits at this key until the second tap.
	 */
	public int measureIdx = 0;
	boolean isCreateDrawBitmap = false;
	/**
	 * Static, so the trash button and its hit rectangle are shared by all instances and set by the
	 * most recently constructed one.
	 */
	static RectF trashRect;
	Bitmap rewindBitmap;
	/**
	 * Number of frames to step back from the newest end of rewindBitmap; onDraw multiplies it by 4
	 * because each frame fills four columns.
	 */
	int rewindPos = 0;
	int rewindMax = 0;
	float endx = 0;
	boolean isAddFirst = true;
	int rewindprogress = 0;
	FrameLayout layout;
	static Button btn_trash;
	public SparseArray<PwmMaesureObject> arrMeasure;
	int drawWidth, drawHeight;
	Paint mPaint;	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so these
	 * messages run on that thread and may touch views.
	 */
	Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Sent repeatedly by checkRewindPos; each message moves the rewind view one frame
			// further back and redraws.
			if(msg.what == 111){
				rewindPos--;
				invalidate();
			}
			else if(msg.what == 1001){
				// arg1 is the arrMeasure key; the measurement's handle buttons are taken off the
				// layout before the entry is dropped.
				PwmMaesureObject obj = arrMeasure.get(msg.arg1);
				if(obj != null){					
					for(int i = 0; i < obj.mapBtns.size(); i++){
						if(obj.mapBtns.get(i) != null)
							layout.removeView(obj.mapBtns.get(i));		
						
					}								
					arrMeasure.remove(msg.arg1);
				}
				btn_trash.setBackgroundResource(R.drawable.btn_trash);				
				invalidate();
			}
			
		}
	};		
	
	public boolean showForceRewindBitamp = false;
	float startx = 0;
	boolean isFirst = true;
	/**
	 * Starts the worker thread at once, builds the paints and the handle drawable, then looks up
	 * R.id.btn_pwtrash in the given layout, so that layout must already contain the trash button.
	 */
	public MmodeDrawView(Context context, FrameLayout layout) {
		super(context);	
		ctx = context;
		this.layout = layout;
		paint = new Paint();
		paint.setStrokeWidth(0.5f);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		arrayDeque = new ArrayDeque<FrameData>();
		ThreadStart();
		pathPaint = new Paint();
		pathPaint.setStrokeWidth(0.5f);
		pathPaint.setColor(Color.WHITE);
		pathPaint.setAntiAlias(true);
		pathPaint.setDither(true);
		pathPaint.setStyle(Paint.Style.STROKE);		
		// Dashes of 8 px on and 8 px off, with phase 2, for the dotted guide lines.
		pathPaint.setPathEffect(new DashPathEffect(new float[]{8f,8f,8f ,8f   ,8f,8f}, 2));
		arrMeasure = new SparseArray<PwmMaesureObject>();
		
		mPaint = new Paint();		
		mPaint.setColor(Color.argb(160,  96, 239, 96));
		mPaint.setStrokeWidth(1.5f * GlobalVars.density / GlobalVars.scale);		
		mPaint.setDither(true);	
		mPaint.setAntiAlias(true);	
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);		
		if(GlobalVars.devType != 2){
			mPaint.setTextSize(18f * GlobalVars.density);			
		}
		else{
			mPaint.setTextSize(18f * GlobalVars.density);
		}	
		
		if (GlobalVars.devType != 2) {
			// Size in pixels of each measurement handle, which is 50 dp, or 30 dp when devType is
			// 2; half is half of it.
			btnSize = (int) (50f * GlobalVars.density);
		} else {
			btnSize = (int) (30f * GlobalVars.density);
		}
		if(GlobalVars.devType != 2){
			txtSize = (30f / GlobalVars.density);
		}
		else{
			txtSize = (30f / GlobalVars.density);			
		}	
		
		// On screens with density below 2, the text sizes are also divided by GlobalVars.scale.
		if(GlobalVars.density < 2.0f){
			mPaint.setTextSize(18f * GlobalVars.density / GlobalVars.scale);
			txtSize = (30f / GlobalVars.density)/ GlobalVars.scale;			
		}	
		
		half = btnSize / 2;

		circlePaint = new Paint();
		circlePaint.setColor(0x33d0d0d0);
		circlePaint.setStrokeWidth(1.0f / GlobalVars.scale);
		circlePaint.setDither(true);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// Handle image: a btnSize square, cleared to transparent.
		circleBitmap = Bitmap.createBitmap(btnSize, btnSize,
				Bitmap.Config.ARGB_8888);
		circleCanvas = new Canvas(circleBitmap);
		circleCanvas.drawColor(0x00000000);
		// This color has zero alpha, so the outer circle leaves no visible mark; the visible
		// handle is the translucent gray disc of radius btnSize/3 drawn next.
		circlePaint.setColor(0x0000ff);
		circleCanvas.drawCircle(btnSize / 2, btnSize / 2, btnSize / 2,
				circlePaint);

		circlePaint.setColor(0x33d0d0d0);
		circleCanvas.drawCircle(btnSize / 2, btnSize / 2, btnSize / 3,
				circlePaint);
		drawable = new BitmapDrawable(getResources(), circleBitmap);
		setTrashButton(this.layout);
	}		

	/**
	 * Stops the worker when the view leaves the window, so it no longer consumes frames or paints
	 * into drawCanvas.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();		
		isStop = true;
		if(thread != null){
			thread.interrupt();
			thread = null;
		}
	}

	Thread thread;
	/**
	 * Stops any running worker, then starts a new one; isStop is cleared before the new thread
	 * starts so its loop runs.
	 */
	void ThreadStart() {		
		if(thread != null){
			isStop = true;
			thread.interrupt();
			thread = null;
		}	
		isStop = false;
		thread = new Thread() {
			@Override
			public void run() {
				super.run();
				byte[] data = null;
				while (!isStop) {					
					FrameData frame;
					synchronized (arrayDeque) {
						// Only the poll is done under the lock, so refreshData is not blocked
						// while a frame is being painted.
						frame = arrayDeque.pollFirst();
					}
					if (frame != null) {
						data = frame.mdata;
						// The staging column is made lazily on the first frame; setFreezeBitmap
						// reads its height and does nothing new before it exists.
						if (!isCreateDrawBitmap) {	
							drawBimap = Bitmap.createBitmap(1,
									256, Bitmap.Config.ARGB_8888);
							isCreateDrawBitmap = true;
						}
						
						// each frame holds four columns of 256 samples, 1024 bytes apart
						for(int j = 0; j < 4; j++){							
							for (int i = 0; i < 256; i++) {
								// & 0xff turns the signed byte into 0..255, for example -1 becomes
								// 255, and equal R, G and B give gray. Column j=2, sample i=10
								// reads byte 2048 + 40 = 2088.
								drawBimap.setPixel(0, i,
										Color.argb(255, data[j*1024 + i*4] & 0xff, data[j*1024 + i*4] & 0xff,
												data[j*1024 + i*4] & 0xff));
							}
							// Until the first onDraw sets the sizes and drawCanvas, frames are
							// still polled but not painted.
							if(drawWidth != 0 && drawHeight != 0 && drawCanvas != null){												
								drawCanvas.drawBitmap(drawBimap, startx, 0, paint);
								startx +=  1.0f;
								// The cursor wraps to the left edge. With drawWidth 480, the
								// column after x=479 is written at x=0, over the oldest data.
								if(startx >= drawWidth){
									startx = 0;
								}
							}
						}						
					} else {
						try {
							sleep(5);							
							// On an empty queue the thread sleeps 5 ms per pass; an interrupt
							// during the sleep is caught, and the loop then checks isStop.
							if (System.currentTimeMillis() - time > 1000) { 
								time = System.currentTimeMillis();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				Log.e("ThreadCheck", " MMODE isStop:" + isStop);				
			}
		};
		thread.start();
	}
	
	
	/**
	 * Same stop sequence as onDetachedFromWindow; the thread ends after its current pass because
	 * isStop is set before the interrupt.
	 */
	public void killThread(){
		isStop = true;		
		if(thread != null){
			thread.interrupt();
		}
		thread = null;
	}
	
	public void refreshData(FrameData data){				
		synchronized (arrayDeque) {
			// If more than 100 frames are waiting, they are discarded so the display jumps to live
			// data. The 102nd add clears the 101 queued frames and leaves only the new one.
			if(arrayDeque.size() > 100){				
				Log.e("TimeCheck" , "arrayDeque.size() " + arrayDeque.size());
				arrayDeque.clear();
			}
			arrayDeque.add(data);
		}
	}
	
	/**
	 * Paints every pixel black and moves the cursor back to the left edge; displayBitmap exists
	 * only after the first onDraw.
	 */
	public void resetDisplayBitmap(){		
		for (int i = 0; i < displayBitmap.getWidth(); i++) {
			for (int j = 0; j < displayBitmap.getHeight(); j++) {
				displayBitmap.setPixel(i, j, Color.BLACK);
			}
		}
		startx = 0;
	}		

	/**
	 * rewindPos becomes progress - remainPos, for example 300 - 50 = 250 frames, and remainPos is
	 * kept in rewindprogress.
	 */
	public void rewindPos(int progress, int remainPos) {	
		rewindPos = progress - remainPos;
		rewindprogress = remainPos;
		invalidate();
	}	
	
	public void checkRewindPos(){
		if(rewindBitmap != null){
			// gap is the number of rewindBitmap columns beyond the visible width endx, which
			// onDraw sets.
			int gap = rewindBitmap.getWidth() - (int)endx ;			
			Log.e("TimeCheck", " endx:"+endx +"  gap :" + gap + " rewindPos:" + rewindPos);
			final int rewindgap = rewindPos - gap;
			// When rewindPos exceeds gap, it is stepped down by the excess, one handler message
			// every 2 ms, so the view scrolls back in small steps.
			if(rewindgap > 0) 
			{
				new Thread(){
					@Override
					public void run() {
						super.run();		
						for(int i = 0; i < rewindgap; i++){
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
	 * Rebuilds rewindBitmap from all recorded frames: frame k fills columns 4k..4k+3 with the same
	 * sampling as the live sweep. The caller's handler then gets message 700.
	 */
	public void setRecordPlayBitmap(RecordExtractor extractor, RandomAccessFile raf, int posIdx, Handler handler){	
		
		rewindMax = extractor.arrIdx.size();
		int startIdx = rewindMax / 550;		
		int bufIdx = posIdx / 550;
		int pos = posIdx % 550;
		// With no frames, no bitmap is made, and rewindBitmap keeps whatever it held before.
		if(rewindMax > 0 )
			rewindBitmap = Bitmap.createBitmap(rewindMax * 4, 256, Bitmap.Config.ARGB_8888);	
		
		if(rewindBitmap != null){
			Log.e("RecordCheck", "setRecordPlayBitmap:" + rewindBitmap.getWidth());			
			synchronized (rewindBitmap) {
				FrameData frame;			
				// Clears displayBitmap to black, so it must exist, which it does after the first
				// onDraw.
				Canvas c = new Canvas(displayBitmap);
				c.drawColor(Color.BLACK);				
				for(int k = 0; k < rewindMax; k++){
					frame = extractor.ReadFrameInfo_v5(raf, k);
					if(frame != null){
						byte[] data = frame.mdata;			
						if(data != null){
							for(int j = 0; j < 4; j++){
								for (int i = 0; i < 256; i++) {
									int val = data[i*4 + j*1024] & 0xff;									
									rewindBitmap.setPixel(k * 4 + j, i,
											Color.argb(255, val, val, val));
								}
							}									
						}
					}					
				}			
			}
		}
		// Sent even when no bitmap was built, so the caller always gets a reply.
		handler.sendEmptyMessage(700);
	}
	
	/**
	 * Builds rewindBitmap from a flat byte array of consecutive 4096-byte frames, one set of four
	 * columns per frame.
	 */
	public void makeRewindBitmap(byte[] mData, PWDopplerParam gPWParam){
		
		// Whole frames only: 491520 bytes gives 120 frames and 480 columns, and any trailing
		// partial frame is ignored.
		rewindMax = mData.length / 1024 / 4;
		rewindBitmap = Bitmap.createBitmap(rewindMax * 4, 256, Bitmap.Config.ARGB_8888);				
		if(rewindBitmap != null){
			synchronized (rewindBitmap) {
				Canvas c = new Canvas(rewindBitmap);		
				c.drawColor(Color.BLACK);
				ByteBuffer bb = ByteBuffer.wrap(mData);			
				for(int k = 0; k < rewindMax; k++){
					byte[] data = new byte[1024 * 4];
					// Each get advances the buffer by 4096 bytes, so frame k is read from offset
					// k*4096.
					bb.get(data);
					for(int j = 0; j < 4; j++){
						for (int i = 0; i < 256; i++) {
							int val = data[i*4 + j*1024] & 0xff;
							rewindBitmap.setPixel(k * 4 + j, i,
									Color.argb(255, val, val, val));
						}
					}									
				}
				invalidate();
			}
		}		
	}
	
	
	/**
	 * Copies up to msweep_speed*40 frames that end at the seek position into one zero-filled
	 * array, placing each frame at its slot times its length.
	 */
	public byte[] getSnapMData(PlayerThread thread, SeekBar seekRewind){
		// Room for msweep_speed*40 frames of 4096 bytes each; with msweep_speed 3, that is 120
		// frames and 491520 bytes, the layout makeRewindBitmap reads.
		byte[] mData = new byte[GlobalVars.pwParam.msweep_speed * 4 * 40 * 1024];
		int max = GlobalVars.pwParam.msweep_speed * 40;
		// If the window holds all frames up to the position, frames 0..progress-1 are copied and
		// the rest stays zero. Otherwise, the newest max frames are copied; with max 120 and
		// progress 150, that is frames 30..149.
		if(seekRewind.getProgress() <= max){					
			for(int i = 0; i < seekRewind.getProgress(); i++){
				FrameData frame = thread.getData(i);
				byte[]data = frame.mdata;
				System.arraycopy(data, 0, mData, i * data.length, data.length);
			}
		}		
		else{
			int idx = 0;
			int start = seekRewind.getProgress() - max;
			for(int i = start; i < seekRewind.getProgress(); i++, idx++){
				FrameData frame = thread.getData(i);
				byte[]data = frame.mdata;
				System.arraycopy(data, 0, mData, idx * data.length, data.length);
			}
		}	
		return mData;
	}	
	
	public byte[] getSnapMData(RewindControl rewind){
		byte[] mData = new byte[GlobalVars.pwParam.msweep_speed * 4 * 40 * 1024];
		int max = GlobalVars.pwParam.msweep_speed * 40;		
		// Here a position equal to max goes to the second branch, which starts at frame 0 and
		// gives the same frames.
		if(rewind.binding.seekRewind.getProgress() < max){					
			for(int i = 0; i < rewind.binding.seekRewind.getProgress(); i++){
				byte[]dataArr = rewind.getData(i).mdata;
				if(dataArr != null){
					System.arraycopy(dataArr, 0, mData, i * dataArr.length, dataArr.length);
				}
			}
		}		
		else{
			int idx = 0;
			int start = rewind.binding.seekRewind.getProgress() - max;
			for(int i = start; idx < max; i++, idx++){
				byte[]dataArr = rewind.getData(i).mdata;
				// A frame without data leaves its slot as zeros.
				if(dataArr != null)
					System.arraycopy(dataArr, 0, mData, idx * dataArr.length, dataArr.length);
			}
		}	
		return mData;
	}
	
	
	/**
	 * Builds rewindBitmap from the last msweep_speed*40 frames before the seek position, or from
	 * all earlier frames if there are fewer, four columns per frame.
	 */
	public void setThumbBitmap(RewindControl rewind){		
		int max = GlobalVars.pwParam.msweep_speed * 40;
		rewindBitmap = Bitmap.createBitmap(max * 4, 
				rewind.getData(rewind.binding.seekRewind.getProgress()).mdata.length / 4, Bitmap.Config.ARGB_8888);			
		if(rewindBitmap != null){
			synchronized (rewindBitmap) {
				int progress = rewind.binding.seekRewind.getProgress(); 
				if(progress < max){	
					for(int i = 0; i <progress; i++){												
						byte[] data = rewind.getData(i).mdata;			
						if(data != null){
							for(int j = 0; j < 4; j++){
								for (int m = 0; m < 256; m++) {
									int val = data[m*4 + j*1024] & 0xff;									
									rewindBitmap.setPixel(i * 4 + j, m,
											Color.argb(255, val, val, val));
								}
							}												
						}
					}
				}				
				else {
					// Copies the newest max frames: with max 120 and progress 150, frames 30..149
					// go to columns 0..479.
					int start = progress - max;
					for(int i = 0; i < max; i++){
						byte[] data = rewind.getData(i + start).mdata;			
						if(data != null){
							for(int j = 0; j < 4; j++){
								for (int m = 0; m < 256; m++) {
									int val = data[m*4 + j*1024] & 0xff;									
									rewindBitmap.setPixel(i * 4 + j, m,
											Color.argb(255, val, val, val));
								}
							}												
						}
					}					
				}				
				invalidate();
			}
		}	
	}
	
	/**
	 * Renders every frame the seek bar can reach into rewindBitmap and clears the live sweep to
	 * black.
	 */
	public void setFreezeBitmap(RewindControl rewind){
		// The seek bar runs from 0 to getMax() inclusive, so it has getMax() + 1 frames.
		rewindMax = rewind.binding.seekRewind.getMax() + 1;
		// A new bitmap is made only after the worker has created the staging column, whose height
		// it takes; otherwise rewindBitmap keeps its old value.
		if(rewindMax > 0 && drawBimap != null){
			rewindBitmap = Bitmap.createBitmap(rewindMax * 4, drawBimap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		if(rewindBitmap != null){
			synchronized (rewindBitmap) {				
				Canvas c = new Canvas(displayBitmap);		
				c.drawColor(Color.BLACK);			
				for(int k = 0; k < rewindMax; k++){								
					FrameData frame =  rewind.getData(k);								
					if(frame != null){
						byte[] data = frame.mdata;			
						if(data != null){
							for(int j = 0; j < 4; j++){
								for (int i = 0; i < 256; i++) {
									int val = data[i*4 + j*1024] & 0xff;									
									rewindBitmap.setPixel(k * 4 + j, i,
											Color.argb(255, val, val, val));
								}
							}									
						}
					}
				}
				invalidate();
			}
		}
	}	
	
	
	RectF rectA = new RectF();
	RectF rectB = new RectF();
	boolean isAdd = false;
	boolean isMoving = false;
	int rectIdx = 0;
	boolean isMeasureDraw = false;
	/**
	 * Puts two full-height bands, each 60 px wide, at 80..140 px on either side of the centre;
	 * onDraw measures between their centres.
	 */
	public void resetMeasure(){
		rectA.left = canvasW / 2 - 140;	
		rectA.right = canvasW / 2 - 80;
		rectA.top = 0;
		rectA.bottom = canvasH;

		rectB.left = canvasW / 2 + 80;	
		rectB.right = canvasW / 2 + 140;
		rectB.top = 0;
		rectB.bottom = canvasH;
	}		

	float tchX = 0.49803922f;
	float tchY = (GlobalVars.pwParam.baseline & 0xff) / 255f;
	boolean isFreeze = false;
	
	/**
	 * Paints the frame, then calls invalidate() at the end, so it redraws continuously and the
	 * worker's painting reaches the screen. Nothing beyond the black fill is drawn unless
	 * GlobalVars.isMmode is set.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		if(!GlobalVars.isMmode) 
			return;
		paint.setColor(Color.WHITE);
		// On the first pass, the sweep bitmap is made msweep_speed*160 columns by 256 rows; with
		// msweep_speed 3, that is 480x256.
		if(isFirst){		
			drawWidth = canvas.getWidth() / 240;						
			drawHeight = canvas.getHeight();						
			ratio = drawHeight / 256f;		
			drawWidth = GlobalVars.pwParam.msweep_speed * 4 * 40;	
			drawHeight = 256;
			// Frames queued before the sweep bitmap existed are dropped, so the trace starts fresh
			// at x=0.
			synchronized (arrayDeque) { arrayDeque.clear(); }
			displayBitmap = Bitmap.createBitmap(drawWidth, 256, Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(displayBitmap);
			startx = 0;
			isFirst = false;
		}
		canvasH = canvas.getHeight();
		canvasW =  canvas.getWidth();		
		// The bitmap is stretched to fill the view: for a 1920x1080 view and a 480x256 bitmap,
		// x_scale is 4 and y_scale is about 4.22.
		float y_scale = (float)canvas.getHeight() / drawHeight;
		float x_scale = (float)canvas.getWidth() / drawWidth;
		if(displayBitmap != null){
			synchronized (displayBitmap) {				
				canvas.save();	
				// The bitmap is scaled about the view's vertical middle, and invert == 1 flips it
				// upside down. It is drawn at y = canvasH/2 - 128, which the scale maps to y = 0,
				// so its 256 rows fill the full height.
				if(GlobalVars.pwParam.invert == 1)
					canvas.scale(x_scale, -y_scale, 0, canvasH / 2);
				else
					canvas.scale(x_scale, y_scale, 0, canvasH / 2);
				canvas.drawBitmap(displayBitmap, 0, canvasH / 2 - drawHeight / 2, paint);							
				paint.setColor(Color.WHITE);
				canvas.restore();			
				
				//current line
				paint.setColor(Color.WHITE);
				// startx is in bitmap columns, so it is multiplied by x_scale to place the write
				// cursor in view pixels.
				canvas.drawLine(startx * x_scale, 0, startx * x_scale, canvasH, paint);
			}			
		}
				
		// The rewind view replaces the live sweep: the black fill hides what was just drawn.
		if(rewindBitmap != null && showForceRewindBitamp)
		{
			canvas.drawColor(Color.BLACK);
			canvas.save();	
			if(GlobalVars.pwParam.invert == 1)
				canvas.scale(x_scale, -y_scale, 0, canvasH / 2);
			else
				canvas.scale(x_scale, y_scale, 0, canvasH / 2);			
			// endx is the visible width in bitmap columns, which is drawWidth.
			endx = canvasW / x_scale;	
			
			int gap = rewindBitmap.getWidth() - (int)endx;
			int drawgap = rewindPos * 4 - gap;
			float lineX;
			// If the bitmap is at least as wide as the view and the step back fits, it is shifted
			// so that column width - rewindPos*4 lands on the right edge. With width 2000, endx
			// 480 and rewindPos 100, it is drawn at x = -1120, which shows columns 1120..1599.
			if(rewindBitmap.getWidth() >= endx && drawgap <= 0){
				canvas.drawBitmap(rewindBitmap, endx - rewindBitmap.getWidth() + rewindPos * 4 , 
						canvasH / 2 - drawHeight / 2, paint);	
				lineX = endx;
			}				
			else {				
				// Otherwise the bitmap is drawn from its start. The marker goes endx - drawgap
				// columns in when the step back overshoots, with width 2000, endx 480 and
				// rewindPos 400 giving 480 - 80 = 400, or at the bitmap's right end when the
				// bitmap is narrower than the view.
				canvas.drawBitmap(rewindBitmap, 0 , canvasH / 2 - drawHeight / 2, paint);
				if(drawgap > 0)
					lineX = endx - drawgap;
				else {
					lineX = rewindBitmap.getWidth();
				}
			}						
			paint.setColor(Color.WHITE);
			canvas.restore();					
			canvas.drawLine(lineX * x_scale , 0, lineX * x_scale, canvasH, paint);													
		}		
		
		// The full width counts as msweep_speed seconds, the same factor the time measurements
		// use, so msweep_speed*2 ticks mark every half second. Even ticks, at whole seconds, are
		// twice as tall.
		int datasize = (GlobalVars.pwParam.msweep_speed * 2);
		float term = (float)canvasW / datasize;
		paint.setStrokeWidth(0.0015f * canvasW);
		canvas.drawLine(0, 0.95f * canvasH , 0, canvasH, paint);
		for (int i = 1; i <= datasize; i++) {
			if (i % 2 == 0) {
				canvas.drawLine(i * term, canvasH* 0.95f, i * term, canvasH, paint);
				paint.setTextSize(0.015f * canvasW);
			} else {
				canvas.drawLine(i * term, canvasH* 0.975f, i * term, canvasH, paint);
			}
		}
		
		// The two-band time readout is drawn only when not live and isMeasureDraw is set; seconds
		// = |centre gap| / width * msweep_speed.
		if(!GlobalVars.isLive && isMeasureDraw){
			float startx = rectA.centerX();
			float endx = rectB.centerX();
			float time = (float) (Math.abs(startx - endx) / canvasW) * GlobalVars.pwParam.msweep_speed;
			paint.setTextSize(0.03f * canvasW);			
			paint.setStrokeWidth(0.0015f * canvasW);
			paint.setColor(Color.GREEN);
			canvas.drawText(String.format("%.2fs", time), 30, 30, paint);
			pathPaint.setStrokeWidth(0.0015f * canvasW);
			pathPaint.setColor(Color.YELLOW);
			canvas.drawLine(startx, 0, startx, rectA.bottom, pathPaint);
			canvas.drawLine(endx, 0, endx, rectB.bottom, pathPaint);
			path = new Path();
			path.moveTo(startx, canvasH / 2);
			path.lineTo(startx, canvasH / 2);
			path.lineTo(endx, canvasH / 2);
			path.close();		
			canvas.drawPath(path, pathPaint);
		}		
		else {
			// Otherwise, both bands are collapsed to zero height.
			rectA.bottom = 0;
			rectB.bottom = 0;
		}
		
		int count = 0; 			
		float gap = canvasH / 10 ;
		// Measurement points are stored as fractions of the view size and scaled here, so they
		// keep their place when the view changes size.
		for(int i = 0; i < measureIdx; i++){			
			PwmMaesureObject obj = arrMeasure.get(i);
			if(obj == null)
				continue;
			count++;
			float lineSize = 20;
			switch (obj.type) {
			case 1:			
				PointF pt = obj.arrPoints.get(0);
				float startX = pt.x * canvasW;
				float startY = pt.y * canvasH;
				
				paint.setColor(Color.YELLOW);
				pathPaint.setColor(Color.YELLOW);
				canvas.drawLine(startX, startY - lineSize, startX, startY + lineSize, paint);
				canvas.drawLine(startX - lineSize, startY, startX + lineSize, startY, paint);
					
				pt = obj.arrPoints.get(1);
				float endX = pt.x * canvasW;
				float endY = pt.y * canvasH;
				canvas.drawLine(endX, endY - lineSize, endX, endY + lineSize, paint);
				canvas.drawLine(endX - lineSize, endY, endX + lineSize, endY, paint);
				canvas.drawLine(startX, startY, endX, endY, paint);
				// Length uses the vertical distance only: with depth 10 and points 0.3 of the
				// height apart, it shows 3.00 cm.
				float value = (Math.abs(endY - startY) / canvasH) * GlobalVars.depth;
				String text = String.format("%.2f cm", value);
				float width = paint.measureText(text);
				paint.setColor(Color.GREEN);
				// Labels of points in the lower half go just above the point; others go below it,
				// so text stays on screen.
				if(endY / canvasH > 0.5){
					canvas.drawText(String.format("%.2f cm", value), endX + 5 , endY  - gap / 3, paint);
				}
				else {
					canvas.drawText(String.format("%.2f cm", value), endX + 5, endY + gap / 2, paint);
				}
				break;
			case 2:		
				pt = obj.arrPoints.get(0);
				startX = pt.x * canvasW;
				startY = pt.y * canvasH;
				
				paint.setColor(Color.YELLOW);
				pathPaint.setColor(Color.YELLOW);
				canvas.drawLine(startX, startY - lineSize, startX, startY + lineSize, paint);
				canvas.drawLine(startX - lineSize, startY, startX + lineSize, startY, paint);
					
				pt = obj.arrPoints.get(1);
				endX = pt.x * canvasW;
				endY = pt.y * canvasH;
				canvas.drawLine(endX, endY - lineSize, endX, endY + lineSize, paint);
				canvas.drawLine(endX - lineSize, endY, endX + lineSize, endY, paint);
				canvas.drawLine(startX, startY, endX, endY, paint);
				// Time uses the horizontal distance only: 0.5 of the width at msweep_speed 4 shows
				// 2.00 s.
				value = (Math.abs(endX - startX) / canvasW) * GlobalVars.pwParam.msweep_speed;
				text = String.format("%.2f s", value);
				width = paint.measureText(text);
				paint.setColor(Color.GREEN);				
				if(endY / canvasH > 0.5){
					canvas.drawText(String.format("%.2f s", value), endX + 5 , endY  - gap / 3, paint);
				}
				else {
					canvas.drawText(String.format("%.2f s", value), endX + 5, endY + gap / 2, paint);
				}
				break;
			case 3:
				pt = obj.arrPoints.get(0);
				startX = pt.x * canvasW;
				startY = pt.y * canvasH;
				lineSize = 20;
				paint.setColor(Color.YELLOW);
				pathPaint.setColor(Color.YELLOW);
				
				path = new Path();
				path.moveTo(startX, 0);
				path.lineTo(startX, canvasH);				
				path.close();
				
				canvas.drawPath(path, pathPaint);
				canvas.drawLine(startX - lineSize, startY, startX + lineSize, startY, paint);
				canvas.drawLine(startX, startY - lineSize, startX, startY + lineSize, paint);
					
				pt = obj.arrPoints.get(1);
				endX = pt.x * canvasW;
				endY = pt.y * canvasH;
				
				path = new Path();
				path.moveTo(endX, 0);
				path.lineTo(endX, canvasH);				
				path.close();
				canvas.drawPath(path, pathPaint);
				
				canvas.drawLine(endX - lineSize, endY, endX + lineSize, endY, paint);
				canvas.drawLine(endX, endY - lineSize, endX, endY + lineSize, paint);
				canvas.drawLine(startX, startY, endX, endY, paint);
				// Beats per minute = 60 / seconds between the two verticals. 0.25 of the width at
				// msweep_speed 4 is 1 s, so 60 bpm. Equal x gives an infinite value, which the int
				// cast turns into Integer.MAX_VALUE.
				value = 60 / ((Math.abs(endX - startX) / canvasW) * GlobalVars.pwParam.msweep_speed);
				text = String.format("%d bpm", (int)value);
				width = paint.measureText(text);
				paint.setColor(Color.GREEN);				
				if(endY / canvasH > 0.5){
					canvas.drawText(String.format("%d bpm", (int)value), endX + 5 , endY  - gap / 3, paint);
				}
				else {
					canvas.drawText(String.format("%d bpm", (int)value), endX + 5, endY + gap / 2, paint);
				}				
				break;
			default:
				break;
			}		
		}		
		// The trash button is shown and brought to the front while any measurement exists, and
		// hidden otherwise.
		if(count > 0){
			if(btn_trash != null && btn_trash.getVisibility() != View.VISIBLE){
				btn_trash.setVisibility(View.VISIBLE);
				btn_trash.bringToFront();
			}
		}
		else {
			if(btn_trash != null && btn_trash.getVisibility() != View.GONE){
				btn_trash.setVisibility(View.GONE);
			}
		}
		invalidate();
	}	
	
	
	/**
	 * Creates a finished two-point measurement of the given type (1, 2 or 3) under key
	 * this.measureIdx and advances the key. Any other type does nothing.
	 */
	public void CreateMeasure(int measureIdx, PointF start, PointF end){
		switch(measureIdx){
		case 1:
			obj = new PwmMaesureObject(this.measureIdx, measureIdx, 1, canvasW, canvasH, handler);
			obj.AddBtn(ctx, layout, drawable, start, btnSize, 0); 				
			arrMeasure.put(this.measureIdx, obj);
			
			obj.AddBtn(ctx, layout, drawable, end, btnSize, 1);
			arrMeasure.put(this.measureIdx, obj);	
				
			this.measureIdx++;
			isAddIdx = 0;	
			break;
		case 2:
			obj = new PwmMaesureObject(this.measureIdx, measureIdx, 1, canvasW, canvasH, handler);
			obj.AddBtn(ctx, layout, drawable, start, btnSize, 0); 				
			arrMeasure.put(this.measureIdx, obj);
			
			obj.AddBtn(ctx, layout, drawable, end, btnSize, 1);
			arrMeasure.put(this.measureIdx, obj);	
				
			this.measureIdx++;
			isAddIdx = 0;	
			break;
		case 3:
			obj = new PwmMaesureObject(this.measureIdx, measureIdx, 1, canvasW, canvasH, handler);
			obj.AddBtn(ctx, layout, drawable, start, btnSize, 0); 				
			arrMeasure.put(this.measureIdx, obj);
			
			obj.AddBtn(ctx, layout, drawable, end, btnSize, 1);
			arrMeasure.put(this.measureIdx, obj);	
				
			this.measureIdx++;
			isAddIdx = 0;	
			break;		
		default:
			break;
		}
		invalidate();
	}
	
	int isAddIdx = 0;
	public void AddMeasure(int type){
		// If a first point has been placed but not its partner, that pending measurement at
		// measureIdx is removed, buttons included, before the new type is armed.
		if(isAddFirst == false){
			PwmMaesureObject obj = arrMeasure.get(measureIdx);			
			if(obj != null){
				for(int i = 0; i < obj.mapBtns.size(); i++){
					if(obj.mapBtns.get(i) != null)
						layout.removeView(obj.mapBtns.get(i));
				}
				arrMeasure.remove(measureIdx);
			}				
			btn_trash.setBackgroundResource(R.drawable.btn_trash);			
			isAddFirst = true;			
			invalidate();			
		}
		isAddIdx = type;		
	}
	
	
	/**
	 * Acts on ACTION_UP only. The first tap places point 0 of the armed type, and the second
	 * completes it, advances measureIdx and disarms until AddMeasure is called again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float y = event.getY();
			// Negative coordinates are clamped to 0 so stored fractions are never negative.
			if(x < 0) x = 0;
			if(y < 0) y = 0;
			switch (isAddIdx) {
			
			case 1:
				if (isAddFirst) {
					isAddFirst = false;
					// The first point is stored as a fraction of the view, for example a tap at
					// (960, 270) in 1920x1080 gives (0.5, 0.25).
					obj = new PwmMaesureObject(measureIdx, isAddIdx, 1, canvasW, canvasH, handler);
					obj.AddBtn(ctx, layout, drawable, new PointF(x / canvasW, y/ canvasH), btnSize, 0);
					arrMeasure.put(measureIdx, obj);					
				} 
				else {
					obj = arrMeasure.get(measureIdx);					
					if (obj != null) {						
						// The second point of a length reuses the first point's x, so it measures depth.
						obj.AddBtn(ctx, layout, drawable, new PointF(obj.arrPoints.get(0).x, y / canvasH),
								btnSize, 1);
						arrMeasure.put(measureIdx, obj);
						// The measurement is complete, so the next one gets a new key.
						measureIdx++;
						isAddFirst = true;
						isAddIdx = 0;			
						GlobalVars.scanHanlder.sendEmptyMessage(12347);								
					}
				}
				break;
			case 2:
				if (isAddFirst) {
					isAddFirst = false;
					obj = new PwmMaesureObject(measureIdx, isAddIdx, 1, canvasW, canvasH, handler);
					obj.AddBtn(ctx, layout, drawable, new PointF(x / canvasW, y / canvasH), btnSize, 0);
					arrMeasure.put(measureIdx, obj);					
				} 
				else {
					obj = arrMeasure.get(measureIdx);					
					if (obj != null) {						
						// Time and rate measurements reuse the first point's y, so the line is
						// horizontal and only x differs.
						obj.AddBtn(ctx, layout, drawable, new PointF(x / canvasW, obj.arrPoints.get(0).y),
								btnSize, 1);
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
					obj = new PwmMaesureObject(measureIdx, isAddIdx, 1, canvasW, canvasH, handler);
					obj.AddBtn(ctx, layout, drawable, new PointF(x / canvasW, y / canvasH), btnSize, 0);
					arrMeasure.put(measureIdx, obj);					
				} 
				else {
					obj = arrMeasure.get(measureIdx);					
					if (obj != null) {						
						obj.AddBtn(ctx, layout, drawable, new PointF(x / canvasW, obj.arrPoints.get(0).y),
								btnSize, 1);
						arrMeasure.put(measureIdx, obj);
						measureIdx++;
						isAddFirst = true;
						isAddIdx = 0;	
						GlobalVars.scanHanlder.sendEmptyMessage(12347);								
					}
				}
				break;	
			}				
			break;
		}		
		invalidate();
		return true;
	}

	/**
	 * Drops length and time measurements that do not have exactly two handle buttons, removing
	 * their first button from the layout. Type 3 entries are not checked.
	 */
	public void validateMeasure(){
		for(int i = 0; i < measureIdx; i++){
			PwmMaesureObject obj = arrMeasure.get(i);
			if(obj == null){
				continue;
			}
			switch (obj.type) {
			case 1:
				if(obj.mapBtns.size() != 2){
					layout.removeView(obj.mapBtns.get(0));
					arrMeasure.remove(i);
				}					
				break;
			case 2:
				if(obj.mapBtns.size() != 2){
					layout.removeView(obj.mapBtns.get(0));
					arrMeasure.remove(i);
				}					
				break;		
			}
		}
		invalidate();
	}
	
	public void DeleteAll(){
		// The loop runs up to and including measureIdx, so a measurement with only its first point
		// is removed too.
		for(int i = 0; i <= measureIdx; i++){
			PwmMaesureObject obj = arrMeasure.get(i);
			if(obj == null){
				continue;
			}			
			if(obj != null){					
				for(int j = 0; j < obj.mapBtns.size(); j++){
					if(obj.mapBtns.get(j) != null)
						layout.removeView(obj.mapBtns.get(j));		
					
				}								
				arrMeasure.remove(i);
			}					
		}
		// Ends any pending placement and restarts keys at 0.
		isAddIdx = 0;
		isAddFirst = true;
		measureIdx = 0;
		GlobalVars.scanHanlder.sendEmptyMessage(12347);								
		invalidate();
	}
	

	/**
	 * After the next layout, each measurement's handles are re-placed for the current view size,
	 * and the trash button is moved to 140 px from the right and 180 px from the bottom of the
	 * layout.
	 */
	public void measureRefresh(){	
		invalidate();
		post(new Runnable() {
			
			@Override
			public void run() {			
				for(int i = 0; i < measureIdx; i++){
					PwmMaesureObject obj = arrMeasure.get(i);
					if(obj == null){
						continue;
					}					
					obj.refresh(canvasW, canvasH);
				}				
				
				btn_trash.setX( layout.getWidth() - 140);
				btn_trash.setY(layout.getHeight() - 180);		
				
				// Posted again so that the button's position on screen is read after it has moved.
				btn_trash.post(new Runnable() {
					
					@Override
					public void run() {
						int loc[] = new int[2];
						btn_trash.getLocationOnScreen(loc);
						// The hit area reaches 1.5 button sizes on each side of the button's
						// top-left corner on screen; a 90 px button at (1000, 600) gives 865..1135
						// by 465..735.
						float start_x = loc[0] - btn_trash.getWidth() * 1.5f;
						float start_y = loc[1] - btn_trash.getHeight() * 1.5f;
						float end_x   = loc[0] + btn_trash.getWidth() * 1.5f;
						float end_y   = loc[1] + btn_trash.getHeight() * 1.5f;
						trashRect.set(start_x, start_y, end_x, end_y);					
						btn_trash.bringToFront();
					}
				});		
				invalidate();
			}
		});		
	}
	
	public void MoveBaseLine(){			
	}
	
	/**
	 * Wires the trash button's click to message 13050 on GlobalVars.scanHanlder, and computes its
	 * hit area once the button has been laid out.
	 */
	public void setTrashButton(FrameLayout layout) {
		
		btn_trash = (Button) layout.findViewById(R.id.btn_pwtrash);		
		btn_trash.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				GlobalVars.scanHanlder.sendEmptyMessage(13050);
			}
		});
		
		trashRect = new RectF();
		btn_trash.post(new Runnable() {			
			@Override
			public void run() {
				int loc[] = new int[2];
				btn_trash.getLocationOnScreen(loc);
				float start_x = loc[0] - btn_trash.getWidth() * 1.5f;
				float start_y = loc[1] - btn_trash.getHeight() * 1.5f;
				float end_x   = loc[0] + btn_trash.getWidth() * 1.5f;
				float end_y   = loc[1] + btn_trash.getHeight() * 1.5f;
				trashRect.set(start_x, start_y, end_x, end_y);				
			}
		});
	}
	
	/**
	 * Tests the dragged view's top-left corner on screen against the trash hit area, and switches
	 * the button to its pressed image when the corner is inside. trashRect is filled only after
	 * the button's first layout pass.
	 */
	public static boolean CheckTrash(View v){
		boolean res = false;
		int loc[] = new int[2];
		v.getLocationOnScreen(loc);
		int x , y;
		x = loc[0];
		y = loc[1];
		if(trashRect.contains(x, y)){			
			btn_trash.setBackgroundResource(R.drawable.bt_trash_p);
			res = true;
		}
		else {
			btn_trash.setBackgroundResource(R.drawable.btn_trash);
		}
		return res;
	}
}
