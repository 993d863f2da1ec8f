package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.common.SnapData;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.android.hermione.utils.TimeCheck1;
import com.obbebex.jnimodule.ImageDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The scan image of the live ("Main"), player ("Player") and DICOM export ("Converter") screens.
 * Each FrameData that reaches renderFrameByte is decoded into the bitmap the view shows.
 *
 * Stand-in for the GL renderer of the native library: no scan conversion is done. The B-mode
 * bytes (row = scan line, column = sample) are mapped linearly, scan lines across and samples
 * down, onto a square of GlobalVars.totlen pixels from GlobalVars.pixel_start, the span of the
 * depth ruler, mirrored when GlobalVars.isReverse is set. Each byte goes through the gray map
 * that GlobalVars gives (gray map id, gamma, contrast, sigmoid, brightness, gray limits, as
 * ScaleView draws it) and, with persistence on, is averaged with the frames kept in datadeq.
 * While colour Doppler is on, the last colour frame is drawn over it inside its ROI (drawColour).
 * PW and M-mode data are not drawn here. Zoom is mScaleFactor about (fx, fy), moved by the
 * focus gap; jni only receives the filter settings of the callers.
 *
 * In "Main" each live frame gets the current scan settings, goes to the cine file while
 * recording and is handed on to the listener (RecordDataRecieved), which keeps it for rewind.
 */
public class TestScanView extends View {
	// frames kept for persistence, newest last
	static final int FAV_FRAMES = 4;

	public ImageDecoder jni;
	public ArrayDeque<byte[]> datadeq = new ArrayDeque<byte[]>();
	// the last frame with B-mode data, drawn again by refresh()
	public FrameData refreshData;
	// the last colour Doppler frame, drawn over the B-mode image while Doppler is on
	public FrameData colourData;
	// frame index of the converter; 0 starts a new file
	public int fcnt;
	// zoom about the focus point
	public float fx, fy;
	public float mScaleFactor = DEFINE.DEFAULT_SCALE;
	public boolean isScaled, isScaling;
	// the next cine chunk is the first of a recording and must carry a B-mode image
	public boolean isRecordFirst;
	// converter: each rendered frame goes to the render handler as a bitmap
	public boolean isRenderBitmap;
	// restart persistence with the next frame
	public boolean isResetFav;

	String mode;
	DataPacketListener listener;
	Handler handler, renderHandler;
	FrameLayout layout;
	Bitmap thumbnail, pwmBitmap;
	byte[] pwmData;
	boolean isFreeze, isPause, isClose, isFirst = true;
	int renderW = DEFINE.IMAGE_SIZE, renderH = DEFINE.IMAGE_SIZE;
	float gapX, gapY;

	final Object lock = new Object();
	final int[] grayMap = new int[256];
	int[] pixels;
	int[] sum;
	Bitmap frameBitmap;
	final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	final RectF dst = new RectF();
	final Paint boxPaint = new Paint();
	ScaleGestureDetector mScaleDetector;

	long recordTime;

	public TestScanView(Context context, String mode) {
		super(context);
		this.mode = mode;
		if (GlobalVars.jni == null)
			GlobalVars.jni = new ImageDecoder();
		jni = GlobalVars.jni;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				isScaling = true;
				fx = detector.getFocusX();
				fy = detector.getFocusY();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScaleFactor *= detector.getScaleFactor();
				mScaleFactor = Math.max(DEFINE.DEFAULT_SCALE, Math.min(mScaleFactor, DEFINE.DEFAULT_SCALE + 3f));
				isScaled = mScaleFactor > DEFINE.DEFAULT_SCALE;
				syncScale();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				isScaling = false;
			}
		});
	}

	public void setListener(DataPacketListener listener) {
		this.listener = listener;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setRenderHandler(Handler handler) {
		renderHandler = handler;
	}

	public void setLayout(FrameLayout layout) {
		this.layout = layout;
	}

	public void setThumbnail(Bitmap bitmap) {
		thumbnail = bitmap;
	}

	/**
	 * PW or M-mode trace for the next snapshot: a bitmap of the trace, or its data (pwdata in PW
	 * mode, mdata in M mode). pos, the trace position, is marked by the native renderer only.
	 */
	public void setPwmBitmap(Bitmap bitmap, int pos, byte[] data) {
		pwmBitmap = bitmap;
		pwmData = data;
	}

	/**
	 * Size of the render surface: the bitmap the converter gets, and GlobalVars.glWidth and
	 * glHeight, against which touches are measured.
	 */
	public void setSize(int w, int h) {
		renderW = w;
		renderH = h;
		GlobalVars.glWidth = w;
		GlobalVars.glHeight = h;
	}

	public void setFreeze(boolean freeze) {
		isFreeze = freeze;
	}

	/**
	 * While paused, frames are only kept in refreshData; unpausing draws the last one.
	 */
	public void setPause(boolean pause) {
		isPause = pause;
		if (!pause)
			refresh();
	}

	/**
	 * The next frame drawn sends 9998 to the handler, which puts the scan image in front.
	 */
	public void setFirst(boolean first) {
		isFirst = first;
	}

	public void setClose() {
		isClose = true;
		ClearDeque();
	}

	public void ClearDeque() {
		synchronized (lock) {
			datadeq.clear();
		}
	}

	public ScaleGestureDetector getScaleGestureDetector() {
		return mScaleDetector;
	}

	// ---- zoom ----

	/**
	 * Takes the zoom from GlobalVars.scale, about the centre of the view.
	 */
	public void setScale() {
		mScaleFactor = GlobalVars.scale;
		fx = getWidth() / 2f;
		fy = getHeight() / 2f;
		gapX = 0;
		gapY = 0;
		postInvalidate();
	}

	/**
	 * Puts the zoom and focus point of the view into GlobalVars.
	 */
	public void syncScale() {
		GlobalVars.scale = mScaleFactor;
		GlobalVars.fx = fx;
		GlobalVars.fy = fy;
		postInvalidate();
	}

	/**
	 * Back to the unzoomed image; isSync also puts that into GlobalVars.
	 */
	public void restoreScale(boolean isSync) {
		mScaleFactor = DEFINE.DEFAULT_SCALE;
		fx = getWidth() / 2f;
		fy = getHeight() / 2f;
		gapX = 0;
		gapY = 0;
		isScaled = false;
		isScaling = false;
		if (isSync)
			syncScale();
		postInvalidate();
	}

	/**
	 * Moves the zoomed image by (x, y) pixels.
	 */
	public void setFocusGap(float x, float y) {
		gapX += x;
		gapY += y;
		postInvalidate();
	}

	/**
	 * After a change of the screen geometry: draws the last frame again.
	 */
	public void reInit() {
		refresh();
	}

	/**
	 * After the display settings of GlobalVars changed: draws the last frame with them.
	 */
	public void changeSettings() {
		refresh();
	}

	// ---- frames ----

	/**
	 * Draws the last frame again, with the current settings. A snapshot (GlobalVars.isCapture)
	 * or recording thumbnail (GlobalVars.isCaptureThumb) asked for is taken here.
	 */
	public void refresh() {
		FrameData fd = refreshData;
		if (fd != null && !isClose && !isPause)
			render(fd, false);
		else
			postInvalidate();
	}

	public void renderFrameByte(FrameData fd, int len) throws IOException {
		if (isClose || fd == null)
			return;
		if (isPause) {
			if (fd.bdata != null)
				refreshData = fd;
			return;
		}
		boolean isLive = "Main".equals(mode) && !isFreeze && GlobalVars.isLive;
		if (isLive) {
			stampSettings(fd);
			writeRecord(fd);
		}
		if (fd.cdata != null && fd.dopplerParam != null)
			colourData = fd;
		if (fd.bdata != null) {
			if (isResetFav || ("Converter".equals(mode) && fcnt == 0)) {
				isResetFav = false;
				ClearDeque();
			}
			refreshData = fd;
			render(fd, isLive || GlobalVars.isPlaying);
		}
		// hands the live frame on for rewind; a colour frame gets its B-mode image there
		if (isLive && listener != null)
			listener.RecordDataRecieved(fd);
	}

	/**
	 * Decodes fd into the bitmap, then tells the handlers. With persistence on (GlobalVars.isFave,
	 * FavVal percent) a frame that persists (live or playing) joins datadeq, and while it is the
	 * newest there each kept frame weighs FavVal/100 as much as the next newer one.
	 */
	void render(FrameData fd, boolean persist) {
		synchronized (lock) {
			byte[] data = fd.bdata;
			int lines = fd.Scanlines;
			if (lines <= 0 || lines > data.length)
				lines = GlobalVars.lines;
			int samples = fd.Samples;
			if (samples <= 0 || lines * samples > data.length)
				samples = data.length / lines;
			int n = lines * samples;
			if (n == 0)
				return;

			float a = GlobalVars.isFave ? GlobalVars.FavVal / 100f : 0f;
			if (a <= 0f) {
				datadeq.clear();
			} else if (persist) {
				if (!datadeq.isEmpty() && datadeq.peekLast().length != data.length)
					datadeq.clear();
				datadeq.add(data);
				while (datadeq.size() > FAV_FRAMES)
					datadeq.pollFirst();
			}

			buildGrayMap();
			if (pixels == null || pixels.length != n) {
				pixels = new int[n];
				sum = new int[n];
			}
			if (frameBitmap == null || frameBitmap.getWidth() != lines || frameBitmap.getHeight() != samples)
				frameBitmap = Bitmap.createBitmap(lines, samples, Bitmap.Config.ARGB_8888);

			if (datadeq.size() > 1 && datadeq.peekLast() == data) {
				// weights in 1/256: the newest frame 256, each older one a times the one after it
				Arrays.fill(sum, 0);
				int total = 0;
				float w = 256f;
				Iterator<byte[]> it = datadeq.descendingIterator();
				while (it.hasNext()) {
					byte[] f = it.next();
					int wi = Math.round(w);
					for (int i = 0; i < n; i++)
						sum[i] += wi * (f[i] & 0xff);
					total += wi;
					w *= a;
				}
				for (int i = 0; i < n; i++)
					sum[i] /= total;
			} else {
				for (int i = 0; i < n; i++)
					sum[i] = data[i] & 0xff;
			}

			boolean reverse = GlobalVars.isReverse;
			for (int l = 0; l < lines; l++) {
				int x = reverse ? lines - 1 - l : l;
				int row = l * samples;
				for (int s = 0; s < samples; s++)
					pixels[s * lines + x] = grayMap[sum[row + s]];
			}
			drawColour(colourData, data, lines, samples, reverse);
			frameBitmap.setPixels(pixels, 0, lines, 0, 0, lines, samples);
		}
		postInvalidate();

		if (isFirst && handler != null) {
			isFirst = false;
			handler.sendEmptyMessage(9998);
		}
		capture();
		if (isRenderBitmap && renderHandler != null)
			renderHandler.post(new Runnable() {
				@Override
				public void run() {
					renderHandler.obtainMessage(3, renderLayout()).sendToTarget();
				}
			});
	}

	/**
	 * Paints colour frame c into pixels inside its ROI (ROI_*_X_Pixel scan lines, ROI_*_Y_Pixel
	 * samples of the B-mode frame; the data ImageHeight lines of ImageWidth values). Each value is
	 * a signed velocity: +127 takes entry 0 of the velocity map (the top of the scale bar), -128
	 * entry 255; with invert on the inverted map. Zero (no flow) and pixels whose B-mode value is
	 * at or above the B threshold (app_b_threashold) keep the gray image.
	 */
	void drawColour(FrameData c, byte[] b, int lines, int samples, boolean reverse) {
		if (c == null || !GlobalVars.dopplerParam.isDoppler || GlobalVars.rgba == null)
			return;
		int[] map = c.dopplerParam.dopplerInvert ? GlobalVars.rgbaInvert : GlobalVars.rgba;
		int x0 = c.ROI_Start_X_Pixel, x1 = c.ROI_End_X_Pixel, y0 = c.ROI_Start_Y_Pixel, y1 = c.ROI_End_Y_Pixel;
		int h = c.ImageHeight, w = c.ImageWidth;
		if (x1 < x0 || y1 < y0 || h <= 0 || w <= 0 || c.cdata.length < h * w)
			return;
		for (int l = Math.max(0, x0); l <= Math.min(lines - 1, x1); l++)
			for (int s = Math.max(0, y0); s <= Math.min(samples - 1, y1); s++) {
				int v = c.cdata[(l - x0) * h / (x1 - x0 + 1) * w + (s - y0) * w / (y1 - y0 + 1)];
				if (v == 0 || (b[l * samples + s] & 0xff) >= c.dopplerParam.app_b_threashold)
					continue;
				int i = 4 * (127 - v);
				pixels[s * lines + (reverse ? lines - 1 - l : l)] = 0xff000000 | map[i] << 16 | map[i + 1] << 8 | map[i + 2];
			}
	}

	/**
	 * The layout given to setLayout (or this view alone) drawn into a bitmap of the render size.
	 */
	Bitmap renderLayout() {
		Bitmap bmp = Bitmap.createBitmap(renderW, renderH, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.BLACK);
		View src = layout != null && layout.getWidth() > 0 && layout.getHeight() > 0 ? layout : null;
		if (src != null) {
			c.scale(renderW / (float) src.getWidth(), renderH / (float) src.getHeight());
			src.draw(c);
		} else {
			drawImage(c, renderW, renderH);
		}
		return bmp;
	}

	/**
	 * Snapshot (13005) or recording thumbnail (13020) of the last frame, with the thumbnail and
	 * PW/M trace given before, as a SnapData to the handler.
	 */
	void capture() {
		if (handler == null || thumbnail == null || refreshData == null)
			return;
		synchronized (lock) {
			if (GlobalVars.isCapture) {
				GlobalVars.isCapture = false;
				handler.obtainMessage(13005, snapData()).sendToTarget();
			}
			if (GlobalVars.isCaptureThumb) {
				GlobalVars.isCaptureThumb = false;
				handler.obtainMessage(13020, snapData()).sendToTarget();
			}
		}
	}

	SnapData snapData() {
		FrameData fd = new FrameData();
		fd.makeSnapshotData(refreshData, refreshData);
		fd.pwmBitmap = pwmBitmap;
		if (pwmData != null) {
			if (GlobalVars.isMmode)
				fd.mdata = pwmData;
			else
				fd.pwdata = pwmData;
			if (GlobalVars.pwParam != null)
				fd.pwParam = GlobalVars.pwParam.copy();
		}
		pwmBitmap = null;
		pwmData = null;
		return new SnapData(fd, thumbnail);
	}

	/**
	 * The settings a live frame was taken with, as RewindControl and the cine file read them
	 * back.
	 */
	void stampSettings(FrameData fd) {
		long now = System.currentTimeMillis();
		if (fd.bdata != null)
			TimeCheck1.DisplayFPS(0, mode);
		fd.now = now;
		fd.fps = GlobalVars.fps;
		fd.mi = GlobalVars.mi;
		fd.ti = GlobalVars.ti;
		fd.depth = GlobalVars.depth;
		fd.tgc1 = GlobalVars.tgc[0];
		fd.tgc2 = GlobalVars.tgc[1];
		fd.tgc3 = GlobalVars.tgc[2];
		fd.tgc4 = GlobalVars.tgc[3];
		fd.reverse = GlobalVars.isReverse;
		fd.dr = GlobalVars.dr;
		fd.gain = GlobalVars.gain;
		if (GlobalVars.isMultiFocusAvailable) {
			int[] fl = (int[]) GlobalVars.GetFocalMessage(GlobalVars.fl).obj;
			fd.fl = fl[0];
			fd.fl2 = fl[1];
			fd.isMultiFL = GlobalVars.isMultiFocusEnable ? 1 : 0;
			fd.isMFable = 1;
		} else {
			int[] fl = (int[]) GlobalVars.GetFocalMessage(GlobalVars.fl * 2).obj;
			fd.fl = fl[0];
			fd.fl2 = fl[1];
			fd.isMultiFL = 0;
			fd.isMFable = 0;
		}
	}

	/**
	 * While recording, each live frame goes to the cine file as chunks of header length, header
	 * and data: its B-mode image, then its colour data. A recording starts with a B-mode chunk.
	 */
	void writeRecord(FrameData fd) {
		RandomAccessFile out = GlobalVars.fOutputStream;
		// in PW and M-mode the record thread (TestActivity.StartPWRecordThread) writes the frames
		if (!GlobalVars.isRecording || out == null || GlobalVars.isPWmode || GlobalVars.isMmode
				|| (isRecordFirst && fd.bdata == null))
			return;
		try {
			synchronized (out) {
				long pos = out.getFilePointer();
				boolean first = isRecordFirst;
				long time = recordTime;
				try {
				if (isRecordFirst)
					recordTime = fd.now;
				int gap = (int) (fd.now - recordTime);
				recordTime = fd.now;
				if (fd.bdata != null) {
					byte[] header = SnapshotUtils.getFrameHeader(fd, gap, 0);
					out.write(GlobalVars.intToByteArrayL(header.length));
					out.write(header);
					out.write(fd.bdata);
					isRecordFirst = false;
				}
				if (fd.cdata != null && fd.dopplerParam != null) {
					byte[] header = SnapshotUtils.getFrameHeader(fd, gap, 1);
					out.write(GlobalVars.intToByteArrayL(header.length));
					out.write(header);
					out.write(fd.getCdataBytes());
				}
				} catch (IOException e) {
					// drop the partly written frame so the file ends on a whole chunk
					isRecordFirst = first;
					recordTime = time;
					out.setLength(pos);
					out.seek(pos);
					throw e;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The raw B-mode bytes of the last frame, written to a file in the cache folder.
	 */
	public String getTestFilePath() {
		File file = new File(getContext().getCacheDir(), mode + "_frame.raw");
		FrameData fd = refreshData;
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (fd != null && fd.bdata != null)
					out.write(fd.bdata);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		return file.getAbsolutePath();
	}

	/**
	 * The gray map as ScaleView draws it.
	 */
	void buildGrayMap() {
		int[] dmap = DEFINE.getGraymap(GlobalVars.graymapid);
		for (int i = 0; i < 256; i++) {
			int in = dmap == null ? i : dmap[i];
			double g = 256.0 * Math.pow(in / 255.0, GlobalVars.gamma);
			g = Math.floor(255.0 * ((g / 255.0 - 0.5) * GlobalVars.contrast + 0.5));
			if (GlobalVars.sigmoid != 0.0f)
				g = 255.0 / (1.0 + Math.exp(-GlobalVars.sigmoid * (g / 255.0 - GlobalVars.sigcenter)));
			g += GlobalVars.bright;
			if (g < GlobalVars.grayMin)
				g = GlobalVars.grayUseOffsetMin ? 0 : GlobalVars.grayMin;
			if (g > GlobalVars.grayMax)
				g = GlobalVars.grayUseOffsetMax ? 255 : GlobalVars.grayMax;
			int v = (int) Math.max(0, Math.min(255, g + 0.5));
			grayMap[i] = 0xff000000 | (v << 16) | (v << 8) | v;
		}
	}

	/**
	 * The outline of the colour ROI the app holds (GlobalVars.dopplerParam: scan lines of 128,
	 * depths in mm) over the image in dst.
	 */
	void drawColourBox(Canvas canvas) {
		com.obbebex.android.hermione.socket.packets.DopplerParam p = GlobalVars.dopplerParam;
		float d = Math.max(1f, GlobalVars.depth * 10f);
		float l0 = (p.roi_start_scanline & 0xff) / 128f, l1 = ((p.roi_end_scanline & 0xff) + 1) / 128f;
		if (GlobalVars.isReverse) {
			float t = l0;
			l0 = 1 - l1;
			l1 = 1 - t;
		}
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(2f);
		boxPaint.setColor(Color.rgb(200, 200, 10));
		canvas.drawRect(dst.left + l0 * dst.width(), dst.top + (p.roi_start_depth & 0xff) / d * dst.height(),
				dst.left + l1 * dst.width(), dst.top + (p.roi_end_depth & 0xff) / d * dst.height(), boxPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (fx == 0 && fy == 0) {
			fx = w / 2f;
			fy = h / 2f;
			// snapshots store their view point against GlobalVars' focus (SnapshotUtils)
			if (!"Converter".equals(mode)) {
				GlobalVars.fx = fx;
				GlobalVars.fy = fy;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawImage(canvas, getWidth(), getHeight());
	}

	void drawImage(Canvas canvas, int w, int h) {
		synchronized (lock) {
			if (frameBitmap == null)
				return;
			float size = GlobalVars.totlen;
			float left = (w - size) / 2f;
			float top = GlobalVars.pixel_start;
			float px = fx != 0 || fy != 0 ? fx : w / 2f;
			float py = fx != 0 || fy != 0 ? fy : h / 2f;
			canvas.save();
			canvas.translate(gapX, gapY);
			canvas.scale(mScaleFactor, mScaleFactor, px, py);
			dst.set(left, top, left + size, top + size);
			canvas.drawBitmap(frameBitmap, null, dst, paint);
			if (GlobalVars.dopplerParam.isDoppler)
				drawColourBox(canvas);
			canvas.restore();
		}
	}
}
