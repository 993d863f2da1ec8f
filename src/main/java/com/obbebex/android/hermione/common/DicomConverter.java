/*
 * Turns a captured bitmap into a DICOM work item plus a matching JPEG file. MakeDCM scales the
 * bitmap so its longer side is 1024 pixels, pulls packed RGB bytes out through OpenCV, derives a
 * spacing value from GlobalVars depth and scale, and passes pixels and snapshot info to the native
 * DicomSaveWorkItem call. It then writes the scaled bitmap as a JPEG into the directory given at
 * construction and records that path in jpgPath. The constructor also allocates a set of OpenCV
 * matrices sized from GlobalVars lines and samples; ReInitMats reallocates the size-dependent ones
 * and Finish releases them all.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class DicomConverter {

	SnapshotInfoV6 snapInfo;
	Context ctx;

	public String jpgPath;
	String DirPath;

	Bitmap tempBitmap;
	Paint mPaint;
	Bitmap marker, logo;
	Paint paint;

	Mat lap1024 ;
	Mat lap10242 ;
	Mat lap5122 ;
	Mat lap512 ;
	Mat down ;
	Mat down2 ;
	Mat down512 ;
	Mat down5122 ;
	Mat down256 ;
	Mat down2562 ;
	Mat down512p ;
	Mat down256p ;
	Mat down512p2 ;
	Mat down256p2 ;
	Mat matorg ;
	Mat matorg2 ;
	Mat up ;
	Mat up2 ;
	Mat up512 ;
	Mat up5122 ;
	Mat up1024 ;
	Mat up10242 ;
	Mat before;

	/**
	 * Base width that MakeDCM scales by GlobalVars.scale and by the image height over 512 to get
	 * the divisor for the spacing value.
	 */
	float totlen = 340;

	/**
	 * Init runs first and does not need ctx; the logo is decoded from resources and scaled to 50
	 * by 50 pixels.
	 */
	public DicomConverter(Context ctx, SnapshotInfoV6 snapInfo,
						  String DirPath) {

		Init();
		this.ctx = ctx;

		logo = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.img_logo), 50, 50, true);
		this.snapInfo = snapInfo;

		this.DirPath = DirPath;
	}

	/**
	 * The caller must not use bmp afterwards, since it is recycled whenever scaling makes a new
	 * bitmap. For 800x600 the else branch gives a height of 600/800*1024 = 768, so 1024x768;
	 * 600x800 gives 768x1024; a square input takes the else branch and becomes 1024x1024.
	 */
	public DcmFileInfo MakeDCM(Bitmap bmp) {

		int refwidth = bmp.getWidth();
		int refheight = bmp.getHeight();
		int refctwidth = 1024;
		int refctheight = 1024;

		// Fit the longer side to 1024 while keeping the aspect ratio
		if (refwidth < refheight) {

			refctwidth = (int) (((float) refwidth / (float) refheight) * (float) refctheight);

		} else {
			refctheight = (int) (((float) refheight / (float) refwidth) * (float) refctwidth);

		}

		tempBitmap = Bitmap.createScaledBitmap(bmp, refctwidth, refctheight, true);
		// createScaledBitmap can hand back the same object when the size already matches, so
		// recycling only a distinct source keeps tempBitmap alive.
		if (tempBitmap != bmp) {
			bmp.recycle();
		}

		Mat bmctmat = new Mat();
		Utils.bitmapToMat(tempBitmap, bmctmat);


		Mat grayc = new Mat();
		// Drops the alpha channel, so pixel1 holds three bytes per pixel row by row; a 1024x768
		// image gives 1024*768*3 = 2,359,296 bytes.
		Imgproc.cvtColor(bmctmat, grayc, Imgproc.COLOR_RGBA2RGB);

		byte[] pixel1 = new byte[(int) (grayc.total() * grayc.channels())];
		grayc.get(0, 0, pixel1);

		// The bytes are already copied into pixel1, so the native matrix memory can be freed
		// before the slower DICOM and JPEG writes.
		bmctmat.release();
		grayc.release();

		Log.e("TimeCheck", " RenderWriteDicom");

		int saveWidth = tempBitmap.getWidth();
		int saveHeight = tempBitmap.getHeight();

        int depth = GlobalVars.depth;
        // With a height of 1024 and scale 1, stdWidth is 340*1*2 = 680, and a depth of 170 gives
        // saveSPP 0.25. A scale of 0 makes stdWidth 0, and float division then yields Infinity, or
        // NaN when depth is also 0.
        float stdWidth = totlen * GlobalVars.scale * ((float) saveHeight / 512.0f);
        float saveSPP = (float) depth / stdWidth;

		DcmFileInfo dcm = GlobalVars.jni.DicomSaveWorkItem(pixel1, snapInfo,
				saveWidth, saveHeight, saveSPP);

		// Passes tempBitmap's own size, so the helper writes the image at the same resolution that
		// went into the DICOM call.
		SaveBitmapToFileCacheTemp(tempBitmap, DirPath,
				saveWidth, saveHeight);

		tempBitmap.recycle();

		return dcm;
	}

	/**
	 * Creates full, half and quarter size matrices from GlobalVars.lines by samples, with integer
	 * division (1000 lines give 500 and 250), plus a second set with fixed 512, 256 and 128 sizes.
	 * tempBitmap starts as a DEFINE.IMAGE_SIZE placeholder that MakeDCM replaces.
	 */
	public void Init() {

		lap1024 = new Mat(GlobalVars.lines, GlobalVars.samples,
				CvType.CV_32FC1);
		down512 = new Mat(GlobalVars.lines / 2, GlobalVars.samples / 2,
				CvType.CV_32FC1);
		down512p = new Mat(GlobalVars.lines / 2, GlobalVars.samples / 2,
				CvType.CV_32FC1);
		up1024 = new Mat(GlobalVars.lines, GlobalVars.samples,
				CvType.CV_32FC1);

		lap512 = new Mat(GlobalVars.lines / 2, GlobalVars.samples / 2,
				CvType.CV_32FC1);
		down256 = new Mat(GlobalVars.lines / 4, GlobalVars.samples / 4,
				CvType.CV_32FC1);
		down256p = new Mat(GlobalVars.lines / 4, GlobalVars.samples / 4,
				CvType.CV_32FC1);
		up512 = new Mat(GlobalVars.lines / 2, GlobalVars.samples / 2,
				CvType.CV_32FC1);

		matorg = new Mat(GlobalVars.lines, GlobalVars.samples, CvType.CV_8UC1);
		before = new Mat(GlobalVars.lines, GlobalVars.samples, CvType.CV_8UC1);

		down = new Mat(GlobalVars.lines / 2, GlobalVars.samples / 2,
				CvType.CV_8UC1);

		up = new Mat(GlobalVars.lines, GlobalVars.samples, CvType.CV_8UC1);

		lap10242 = new Mat(512, 512, CvType.CV_32FC1);
		down5122 = new Mat(256, 256, CvType.CV_32FC1);
		down512p2 = new Mat(256, 256, CvType.CV_32FC1);
		up10242 = new Mat(512, 512, CvType.CV_32FC1);

		lap5122 = new Mat(256, 256, CvType.CV_32FC1);
		down2562 = new Mat(128, 128, CvType.CV_32FC1);
		down256p2 = new Mat(128, 128, CvType.CV_32FC1);
		up5122 = new Mat(256, 256, CvType.CV_32FC1);

		matorg2 = new Mat(512, 512, CvType.CV_8UC1);
		down2 = new Mat(256, 256, CvType.CV_8UC1);
		up2 = new Mat(512, 512, CvType.CV_8UC1);

		paint = new Paint();
		paint.setFilterBitmap(true);
		tempBitmap = Bitmap.createBitmap(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
				Bitmap.Config.ARGB_8888);

		mPaint = new Paint();
		// Alpha 178 of 255 makes this paint a translucent white.
		int color = Color.argb(178, 255, 255, 255);
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);

		// Red round marker labelled "HC"
		marker = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(marker);

		final RectF rectF = new RectF(0, 0, c.getWidth(), c.getHeight());

		Paint p = new Paint();
		p.setStrokeWidth(1);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		p.setDither(true);
		p.setStyle(Paint.Style.FILL_AND_STROKE);

		p.setColor(Color.rgb(150, 0, 0));
		c.drawOval(rectF, p);
		p.setColor(Color.rgb(200, 200, 200));

		// Integer math: a 30 pixel height gives 30/6 = 5, times 3, for a text size of 15.
		p.setTextSize(c.getHeight() / 6 * 3);

		float width = p.measureText("HC");
		float x = c.getWidth() / 2 - width / 2;
		float y = c.getHeight() - width / 2;
		c.drawText("HC", x, y, p);

	}

	/**
	 * Releases every matrix Init creates, including the fixed-size set that ReInitMats leaves
	 * untouched.
	 */
	public void Finish() {

		lap1024.release();
		down512.release();
		down512p.release();
		up1024.release();

		lap512.release();
		down256.release();
		down256p.release();
		up512.release();

		matorg.release();
		before.release();
		down.release();
		up.release();

		lap10242.release();
		down5122.release();
		down512p2.release();
		up10242.release();

		lap5122.release();
		down2562.release();
		down256p2.release();
		up5122.release();
		matorg2.release();
		down2.release();
		up2.release();

	}

	/**
	 * Writes strFilePath/SnapshotName.jpg at JPEG quality 100. jpgPath is set only after compress
	 * returns, so on an exception it keeps its earlier value. The finally block closes the stream
	 * and recycles the scaled bitmap.
	 */
	private void SaveBitmapToFileCacheTemp(final Bitmap bitmap,
										   final String strFilePath, final int width, final int height) {
		OutputStream fOut = null;

		Bitmap mBitmapsetsize = Bitmap.createScaledBitmap(bitmap, width, height,
				false);
		if (mBitmapsetsize != bitmap)
			bitmap.recycle();

		File file;
		try {
			String fileName = strFilePath + "/" + snapInfo.SnapshotName + ".jpg";

			file = new File(fileName);
			// createNewFile just returns false when the file exists; the FileOutputStream below
			// truncates it anyway.
			file.createNewFile();
			fOut = new FileOutputStream(file);
			mBitmapsetsize.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			jpgPath = fileName;

		} catch (Exception e) {
			Log.e("TimeCheck", "isSaveResult: FAIL");

			e.printStackTrace();
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
				mBitmapsetsize.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Synchronized so two resizes cannot interleave their release and allocate steps. Only the
	 * twelve size-dependent matrices are rebuilt; 480 lines by 640 samples gives 240x320 half and
	 * 120x160 quarter matrices.
	 */
	public synchronized void ReInitMats(int lines, int samples) {
		Log.e("TimeCheck", " ReInit MAts ");

		lap1024.release();
		down512.release();
		down512p.release();
		up1024.release();

		lap512.release();
		down256.release();
		down256p.release();
		up512.release();

		matorg.release();
		before.release();
		down.release();
		up.release();

		lap1024 = new Mat(lines, samples, CvType.CV_32FC1);

		down512 = new Mat(lines / 2, samples / 2, CvType.CV_32FC1);
		down512p = new Mat(lines / 2, samples / 2, CvType.CV_32FC1);
		up1024 = new Mat(lines, samples, CvType.CV_32FC1);

		lap512 = new Mat(lines / 2, samples / 2, CvType.CV_32FC1);
		down256 = new Mat(lines / 4, samples / 4, CvType.CV_32FC1);
		down256p = new Mat(lines / 4, samples / 4, CvType.CV_32FC1);
		up512 = new Mat(lines / 2, samples / 2, CvType.CV_32FC1);

		matorg = new Mat(lines, samples, CvType.CV_8UC1);
		before = new Mat(lines, samples, CvType.CV_8UC1);

		down = new Mat(lines / 2, samples / 2, CvType.CV_8UC1);
		up = new Mat(lines, samples, CvType.CV_8UC1);

	}
}
