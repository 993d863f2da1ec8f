/*
 * Shows a live camera preview and, when the save button is pressed, takes a photo and turns it by
 * an angle chosen from the device class and the display rotation. It then shrinks the photo to a
 * quarter, cuts out a centred square and stores it as a JPEG, and the stored path goes back to the
 * caller as the "path" extra with RESULT_OK. onCreate sorts the screen into GlobalVars.devType,
 * which the rotation tables read in both preview setup and capture. The inner surface view holds
 * the Camera for the life of its surface. Every failure path reuses the single dialog in mDlg.
 */
package com.obbebex.android.hermione.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class TakePicture extends BaseActivity {
	public static String IMAGE_FILE = "capture.jpg";
	Context context;
	String pid;
	/**
	 * Whether the open camera is the back one; changeCamera flips it, and the capture log prints
	 * it.
	 */
	boolean isBack = true;
	/**
	 * Angle in degrees. Preview setup stores ((90 - degrees) + 360) % 360 here, then the capture
	 * callback replaces it with degrees on devType 2 or with 0 otherwise, and only the callback's
	 * value turns the photo.
	 */
	int rotation;
	/**
	 * The one failure dialog; each failure path dismisses any earlier one before building a new
	 * one, so dialogs never stack.
	 */
	Dialog mDlg;
	@Override
	protected void onResume() {
		// Refreshes the display metrics and hands the shorter screen side to
		// GlobalVars.getDefaultScale; both devType branches do the same, so a 1080x1920 screen
		// passes 1080 either way.
		super.onResume();
		GlobalVars.currentAct = this;
		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		if (GlobalVars.devType == 2) {
			if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
				GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
			} else {
				GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
			}
		} else {
			if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
				GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
			} else {
				GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiti_camera);
		GlobalVars.am.addActivity(this);
		context = this;
		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		GlobalVars.density = GlobalVars.metrics.density;
		GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;
		// Keeps the screen size bits of screenLayout. Xlarge is devType 0, and large is devType 0
		// above 320 dpi and 1 otherwise, all in landscape; anything else is devType 2, locked to
		// portrait.
		int mask = this.getResources().getConfiguration().screenLayout & 0x0f;
		switch (mask) {
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 0;
			break;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			if (GlobalVars.densityDPI > 320) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				GlobalVars.devType = 0;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				GlobalVars.devType = 1;
			}
			break;

		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			GlobalVars.devType = 2;
			break;
		}

		// The view opens the camera only when its surface is created, so no camera exists until
		// the preview frame has been laid out.
		final CameraSurfaceView cameraView = new CameraSurfaceView(getApplicationContext());
		((FrameLayout) findViewById(R.id.previewFrame)).addView(cameraView);

		((Button) findViewById(R.id.cancelCamera)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stamps the pause time before finishing, as onDestroy also does; no result is
				// set, which Android reports to the caller as RESULT_CANCELED.
				GlobalVars.pausetime = System.currentTimeMillis();
				finish();

			}
		});

		((Button) findViewById(R.id.saveBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// capture returns false when no camera is open or takePicture throws; otherwise
				// the JPEG bytes arrive later in onPictureTaken.
				if (cameraView.capture(new PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
							int iw = bitmap.getWidth();
							int ih = bitmap.getHeight();
							Matrix m = new Matrix();
							int degrees = 0;
							// The device class picks the table: devType 0 and 1 map the display
							// rotation straight to 0, 90, 180 or 270, while devType 2 adds 90, so
							// ROTATION_0 gives 90.
							int rot = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
							if(GlobalVars.devType == 0){
								switch (rot)
									{
										case Surface.ROTATION_0:
											break;
										case Surface.ROTATION_90:
											degrees = 90;
											break;
										case Surface.ROTATION_180:
											degrees = 180;
											break;
										case Surface.ROTATION_270:
											degrees = 270;
											break;
										default:
											break;
									}
							}
							else if(GlobalVars.devType == 1){
								switch (rot)
								{
									case Surface.ROTATION_0:
										break;
									case Surface.ROTATION_90:
										degrees = 90;
										break;
									case Surface.ROTATION_180:
										degrees = 180;
										break;
									case Surface.ROTATION_270:
										degrees = 270;
										break;
									default:
										break;
								}								
							}
							else{
								switch (rot)
								{
									case Surface.ROTATION_0:
										degrees = 90;
										break;
									case Surface.ROTATION_90:
										degrees = 180;
										break;
									case Surface.ROTATION_180:
										degrees = 270;
										break;
									case Surface.ROTATION_270:
										degrees = 360;
										break;
									default:
										break;
								}								
							}
							// Only devType 2 turns the photo; for example, ROTATION_0 there gives
							// 90, so a 3264x2448 frame becomes 2448x3264.
							if (GlobalVars.devType == 2) {
								rotation = degrees;
							} else {
								rotation = 0;
							}

							Log.e("TimeCheck", "11 degrees:" + degrees + "  rotation:" + rot + "  r:" + rotation+" isBack:"+isBack);

							Bitmap bm;
							if (rotation != 0) {
								m.postRotate(rotation, iw / 2, ih / 2);

								bm = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, iw, ih, m, true);
							} else {
								// With no turn the frame is copied, so bm is always a separate
								// bitmap and the decoded one can be recycled next.
								bm = bitmap.copy(bitmap.getConfig(), true);
							}
							iw = bm.getWidth();
							ih = bm.getHeight();
							// Each intermediate bitmap is recycled once the next one exists, to
							// limit memory while full-size frames are held; running out of memory
							// is caught below.
							bitmap.recycle();
							// Scaled to a quarter of the rotated width and height, for example
							// 3264x2448 gives 816x612.
							Bitmap resized = Bitmap.createScaledBitmap(bm, iw/4, ih/4, true);
							bm.recycle();
							int nw = iw/4;
							int nh = ih/4;
							bm = resized.copy(resized.getConfig(), true);
							resized.recycle();
							// Both sides become the shorter one, so 612x816 after the quarter
							// scale gives a 612x612 crop that starts 102 pixels down from the top.
							if(nw>nh)
								nw = nh;
							else if(nh>nw)
								nh = nw;
							
							Bitmap croppedImage = cropCenterBitmap(bm, nw, nh);

							// The folder name comes from the launching intent's "pid" extra, read
							// at capture time.
							String pid = getIntent().getStringExtra("pid");
							String path = SaveBitmapToFileCache(croppedImage, pid);
							// A false compress makes SaveBitmapToFileCache return null, which is
							// routed to the same failure handling as any exception.
							if (path == null) throw new IOException("Failed to save picture.");
							Bundle extra = new Bundle();
							extra.putString("path", path);
							Intent intent = new Intent();
							intent.putExtras(extra);
							setResult(RESULT_OK, intent);

							GlobalVars.pausetime = System.currentTimeMillis();
							finish();

						} catch (Exception e) {
							Log.e("SampleCapture", "Failed to insert image.", e);
							showCaptureFailure(camera);
						} catch (OutOfMemoryError e) {
							showCaptureFailure(camera);
						}
					}
				}) == false) {
					// Reached when capture returned false, in which case no picture callback will
					// run.
					if (mDlg != null) {
						mDlg.dismiss();
						mDlg = null;
					}
					mDlg = new Dialog(context);
					showSimpleMessage("Camera Fail.", "Failed to take picture.", mDlg);

				}
			}
		});
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to filesDir/pid/profile_<millis>.jpg, creating the
	 * directory if needed. It returns the absolute path, or null when writing failed. A null pid
	 * becomes the directory name "null".
	 */
	private String SaveBitmapToFileCache(Bitmap bitmap, String pid) {

		File fileCacheItem = null;
		String bgFilePath = getFilesDir().getAbsolutePath() + "/" + pid;
		File fileCacheDirs = new File(bgFilePath);
		fileCacheItem = new File(bgFilePath + "/profile_" + System.currentTimeMillis() + ".jpg");

		Log.i("dirPath", "" + bgFilePath);
		Log.i("filePath.exists()", "" + fileCacheDirs.exists());
		Log.i("fileCacheItem.getAbsoluteFile()", "" + fileCacheItem.getAbsoluteFile());

		if (!fileCacheDirs.exists()) fileCacheDirs.mkdirs();
		OutputStream out = null;
		boolean saved = false;

		try

		{

			Log.i("fileCacheItem.exists()", "" + fileCacheItem.exists());
			if (fileCacheItem.exists()) {
				Log.i("fileCacheItem.delete()", "" + fileCacheItem.delete());
				fileCacheItem.delete();
				Log.i("fileCacheItem.delete()", "" + fileCacheItem.delete());

			}

			Log.i("\tfileCacheItem.createNewFile();", "" + fileCacheItem.createNewFile());
			fileCacheItem.createNewFile();

			out = new FileOutputStream(fileCacheItem);
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("bgFilePath", "Exception");
		}

		finally {
			// Runs whether compress succeeded or threw, so an opened stream is closed on every
			// path.
			try {
				if (out != null) out.close();
				Log.i("out.close()", "  ");
			} catch (IOException e) {
				Log.i("bgFilePath", "Exception");
				e.printStackTrace();
			}

		}
		Log.i("fileCacheItem.exists()", "" + fileCacheItem.exists());
		bgFilePath = fileCacheItem.getAbsolutePath();

		// The absolute path is computed either way but is handed back only when compress reported
		// success.
		if (!saved) return null;
		return bgFilePath;

	}

	/**
	 * Shows the failure dialog and restarts the preview, because the camera stops its preview when
	 * it takes a picture; a failed restart is only printed.
	 */
	private void showCaptureFailure(Camera camera) {
		if (mDlg != null) {
			mDlg.dismiss();
			mDlg = null;
		}
		mDlg = new Dialog(context);
		showSimpleMessage("Camera Fail.", "Failed to take picture.", mDlg);
		try {
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onDestroy() {
		// Records in GlobalVars.pausetime the time this activity went away, as both finish paths
		// do.
		GlobalVars.pausetime = System.currentTimeMillis();
		super.onDestroy();
	}

	/**
	 * Crops a widthToCrop x heightToCrop block from the centre, clamping each side to the source;
	 * for a 612x816 source and 612x612 the origin is (0, 102). The source comes back unchanged
	 * only when it is smaller on both sides, and null gives null.
	 */
	public Bitmap cropCenterBitmap(Bitmap mSrcBitmap, int widthToCrop, int heightToCrop) {

		if (mSrcBitmap == null) return null;

		int w = mSrcBitmap.getWidth();
		int h = mSrcBitmap.getHeight();

		if (w < widthToCrop && h < heightToCrop) return mSrcBitmap;

		return Bitmap.createBitmap(mSrcBitmap,
				w > widthToCrop ? (w - widthToCrop) / 2 : 0,
				h > heightToCrop ? (h - heightToCrop) / 2 : 0,
				widthToCrop > w ? w : widthToCrop,
				heightToCrop > h ? h : heightToCrop);
	}

	/**
	 * Preview surface that opens the camera when its surface appears, sets preview size and
	 * orientation when the surface changes, and releases the camera when it goes away; capture and
	 * changeCamera rely on the camera opened here.
	 */
	private class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
		private SurfaceHolder mHolder;
		private Camera camera = null;

		public CameraSurfaceView(Context context) {
			super(context);

			mHolder = getHolder();
			mHolder.addCallback(this);
			// Push buffers are what camera preview needed on older Android versions; newer ones
			// set this type automatically.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// Camera.open() with no argument opens the first back-facing camera; a failure in
			// setPreviewDisplay is only logged.
			camera = Camera.open();

			try {
				camera.setPreviewDisplay(mHolder);
			} catch (Exception e) {
				Log.e("CameraSurfaceView", "Failed to set camera preview.", e);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				// The first supported preview size is used whatever the surface size; an empty
				// list leaves csize null, and the resulting exception lands in the catch that
				// shows the dialog.
				List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
				Camera.Size csize = null;
				for (Camera.Size s : sizes) {
					csize = s;
					break;
				}
				parameters.setPreviewSize(csize.width, csize.height);
				camera.setParameters(parameters);
				int degrees = 0;
				int r = 0;
				int rot = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
				if(GlobalVars.devType == 0){
					 switch (rot)
						{
							case Surface.ROTATION_0:
								break;
							case Surface.ROTATION_90:
								degrees = 90;
								break;
							case Surface.ROTATION_180:
								degrees = 180;
								break;
							case Surface.ROTATION_270:
								degrees = 270;
								break;
							default:
								break;
						}
				}
				else if(GlobalVars.devType == 1){
					switch (rot)
					{
						case Surface.ROTATION_0:
							break;
						case Surface.ROTATION_90:
							degrees = 90;
							break;
						case Surface.ROTATION_180:
							degrees = 180;
							break;
						case Surface.ROTATION_270:
							degrees = 270;
							break;
						default:
							break;
					}								
				}
				else{
					switch (rot)
					{
						case Surface.ROTATION_0:
							degrees = 90;
							break;
						case Surface.ROTATION_90:
							degrees = 180;
							break;
						case Surface.ROTATION_180:
							degrees = 270;
							break;
						case Surface.ROTATION_270:
							degrees = 360;
							break;
						default:
							break;
					}								
				}
				// Converts the display angle to a capture angle: devType 2 at ROTATION_0 gives
				// degrees 90 and r 0, and at ROTATION_90 gives 180 and 270; devType 0 at
				// ROTATION_0 gives r 90.
				r = ((90 - degrees) + 360) % 360;

                Log.e("TimeCheck", "devtype: " + GlobalVars.devType +
                    " degrees:" + degrees + "  rotation:" + rot + "  r:" + rotation);

				// Only devType 2 turns the preview image; the other classes show the sensor output
				// unturned.
				if (GlobalVars.devType == 2) {
                    camera.setDisplayOrientation(degrees);
				}
				rotation = r;


				camera.startPreview();
			} catch (Exception e) {
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}
				mDlg = new Dialog(context);
				showSimpleMessage("Camera Fail.", "Failed to take picture. \nError occurs at SurfaceChanged.", mDlg);

				e.printStackTrace();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			try {
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}
				mDlg = new Dialog(context);
				showSimpleMessage("Camera Fail.", "Failed to take picture. \nError occurs at SurfaceChanged.", mDlg);

				e.printStackTrace();
			}
			// Cleared even if stopping failed, so capture returns false once the surface is gone.
			camera = null;
		}

		/**
		 * Releases the current camera, opens the one facing the other way and repeats preview
		 * setup for it. Its table differs from surfaceChanged: devType 2 maps ROTATION_0 to 0,
		 * giving r 90, while the others add 90. It sets no display orientation, and it needs an
		 * open camera because it calls stopPreview directly.
		 */
		public void changeCamera() {
			camera.stopPreview();
			camera.release();
			if (isBack) {
				isBack = false;
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			} else {
				isBack = true;
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			}
			try {
				camera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			Camera.Size csize = null;
			for (Camera.Size s : sizes) {
				csize = s;
				break;
			}
			parameters.setPreviewSize(csize.width, csize.height);
			camera.setParameters(parameters);

			int degrees = 0;
			int r = 0;
			int rot = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
			if(GlobalVars.devType == 2){
				switch (rot)
				{
					case Surface.ROTATION_0:
						degrees = 0;
						break;
					case Surface.ROTATION_90:
						degrees = 90;
						break;
					case Surface.ROTATION_180:
						degrees = 180;
						break;
					case Surface.ROTATION_270:
						degrees = 270;
						break;
					default:
						break;
				}
			}
			else{
				switch (rot)
				{
					case Surface.ROTATION_0:
						degrees = 90;
						break;
					case Surface.ROTATION_90:
						degrees = 180;
						break;
					case Surface.ROTATION_180:
						degrees = 270;
						break;
					case Surface.ROTATION_270:
						degrees = 360;
						break;
					default:
						break;
				}								
			}

			
			r = ((90 - degrees) + 360) % 360;

			rotation = r;
			camera.startPreview();

		}

		/**
		 * Starts an asynchronous capture: the shutter callback plays a click, and handler sits in
		 * takePicture's JPEG slot, so it receives compressed bytes.
		 */
		public boolean capture(PictureCallback handler) {
			if (camera != null) {
				try {
					camera.takePicture(shutterCallback, null, handler);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Plays the key-click sound effect through the audio service at the moment of the shutter.
	 */
	private final ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	};

}
