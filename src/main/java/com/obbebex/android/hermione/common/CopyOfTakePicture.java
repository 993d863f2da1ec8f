/*
 * Shows a live camera preview and captures a profile photo. On save, the JPEG is decoded at half
 * size, rotated according to the display rotation, written to app storage as
 * <pid>_profile_<millis>.jpg, and returned to the caller under "path" with RESULT_OK. onCreate
 * sorts the screen into GlobalVars.devType: 0 is xlarge, or large above 320 dpi; 1 is other large
 * screens; 2 is everything else. The preview and capture code read devType to choose angles.
 * CameraSurfaceView holds the camera only from surfaceCreated to surfaceDestroyed. Cancel, save
 * and destroy record GlobalVars.pausetime.
 */
package com.obbebex.android.hermione.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CopyOfTakePicture extends Activity {
	Context context;
	String pid;
	public static String IMAGE_FILE = "capture.jpg";
	/**
	 * The surface callbacks drive the camera's lifetime; camera is non-null only while the surface
	 * exists.
	 */
	private class CameraSurfaceView extends SurfaceView implements
			SurfaceHolder.Callback {
		private SurfaceHolder mHolder;
		private Camera camera = null;

		public CameraSurfaceView(Context context) {
			super(context);
			mHolder = getHolder();
			mHolder.addCallback(this);
			// Camera preview surfaces on older Android need push buffers; later versions set this
			// themselves.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		/**
		 * Opens the default camera and attaches the preview here; the preview starts only in
		 * surfaceChanged, once sizes are known.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// 카메라 자원을 부를 곳
			camera = Camera.open();
			try {
				camera.setPreviewDisplay(mHolder);
			} catch (Exception e) {
				Log.e("CameraSurfaceView", "Failed to set camera preview.", e);
			}
		}

		/**
		 * The surface can change after the camera failed to open, hence the null check.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera == null) return;
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> supportedPreviewSizes = parameters
					.getSupportedPreviewSizes();
			// Takes the first entry of the supported list, without matching the surface size.
			Camera.Size size = supportedPreviewSizes.get(0);
			parameters.setPreviewSize(size.width, size.height);
			camera.setParameters(parameters);

			
			// Example: devType 0 at ROTATION_0 gives degrees 90, so result is (90-90+360)%360 = 0;
			// devType 2 at ROTATION_0 gives degrees 0 and result 90.
			int degrees = 0;
			int rotation = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getRotation();
			if (GlobalVars.devType == 0) {
				switch (rotation) {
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
				}
			} else if (GlobalVars.devType == 1) {
				switch (rotation) {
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
				}
			} else {
				switch (rotation) {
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
				}
			}
			Log.e("TimeCheck", "devtype: " + GlobalVars.devType
					+ " degrees:" + degrees + "  rotation:" + rotation
					+ "  r:" + previewRotation);
			// Adding 360 keeps the value non-negative: degrees 360 gives (90-360+360)%360 = 90.
			int result = (90 - degrees + 360) % 360;
			camera.setDisplayOrientation(result);
			// Kept in the outer field, which the capture callback overwrites later.
			previewRotation = result;
			camera.startPreview();
		}

		/**
		 * Releasing here frees the camera for other apps; nulling it makes capture return false
		 * afterwards.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// 카메라 자원을 놔줄곳
			if (camera == null) return;
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		/**
		 * Switches between camera id 1 and id 0 according to isBack; it needs an open camera and a
		 * device that has camera 1.
		 */
		public void changeCamera() {
			camera.stopPreview();
			camera.release();
			if (isBack) {
				// front
				isBack = false;
				camera = Camera.open(1);
			} else {
				isBack = true;
				// back
				camera = Camera.open(0);
			}
			try {
				camera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> supportedPreviewSizes = parameters
					.getSupportedPreviewSizes();
			Camera.Size size = supportedPreviewSizes.get(0);
			parameters.setPreviewSize(size.width, size.height);
			camera.setParameters(parameters);

			int degrees = 0;
			int rotation = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getRotation();
			// Here only devType 2 uses 0/90/180/270; the others use the shifted table. For
			// example, devType 1 at ROTATION_90 gives degrees 180 and result (90-180+360)%360 =
			// 270.
			if (GlobalVars.devType == 2) {
				switch (rotation) {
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
				}
			} else {
				switch (rotation) {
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
				}
			}
			
			int result = (90 - degrees + 360) % 360;
			camera.setDisplayOrientation(result);
			previewRotation = result;
			camera.startPreview();
		}

		/**
		 * Returns false when no camera is open; the raw-data callback is null, so only the shutter
		 * sound and the JPEG handler run.
		 */
		public boolean capture(Camera.PictureCallback handler) {
			if (camera != null) {
				camera.takePicture(shutterCallback, null, handler);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * True while camera 0 (or the default camera) is active.
	 */
	boolean isBack = true;
	int previewRotation;

	/**
	 * Registers this as the current activity and refreshes the metrics; both branches pass the
	 * shorter screen side to getDefaultScale.
	 */
	@Override
	protected void onResume() {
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
		// Set before the view is created, because the surface callbacks cast this outer field to
		// Activity to read the display rotation.
		context = this;
		
		GlobalVars.metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
		GlobalVars.density = GlobalVars.metrics.density;
		GlobalVars.densityDPI = GlobalVars.metrics.densityDpi;
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		// Example: a large screen at 480 dpi gets devType 0 and landscape, one at 240 dpi gets
		// devType 1, and a normal screen gets devType 2 and portrait.
		boolean large = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		large = large
				|| ((screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) && GlobalVars.densityDPI > 320.0F);
		if (large) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			GlobalVars.devType = 0;
		} else {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				GlobalVars.devType = 1;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				GlobalVars.devType = 2;
			}
		}
		
		// The view is built with the application context, but its callbacks use the activity's
		// context field for the window manager.
		final CameraSurfaceView cameraView = new CameraSurfaceView(getApplicationContext());
		FrameLayout frmLyt = (FrameLayout) findViewById(R.id.previewFrame);
		frmLyt.addView(cameraView);

		Button cancel_btn = (Button) findViewById(R.id.cancelCamera);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalVars.pausetime = System.currentTimeMillis();
				finish();
			}
		});
		Button save_btn = (Button) findViewById(R.id.saveBtn);
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no camera is open, capture returns false and the tap does nothing.
				cameraView.capture(new Camera.PictureCallback() {

					public void onPictureTaken(byte[] data, Camera camera) {
						try {
							BitmapFactory.Options op = new BitmapFactory.Options();
							// Halves each dimension, so a 3264x2448 JPEG decodes to 1632x1224, a
							// quarter of the pixels.
							op.inSampleSize = 2;
							Bitmap grey = BitmapFactory.decodeByteArray(data,
									0, data.length, op);
							int width = grey.getWidth();
							int height = grey.getHeight();

							 Matrix matrix = new Matrix();
							 int degrees = 0;
							 int rotation = ((Activity) context).getWindowManager()
										.getDefaultDisplay().getRotation();
							 // The angle is picked from the current display rotation; for example
							 // devType 0 at ROTATION_90 gives 90.
							 if(GlobalVars.devType == 2)
						 		{
								 switch (rotation) {
									case Surface.ROTATION_0:
										degrees = 45;
										break;
									
									case Surface.ROTATION_90:
										degrees = 0; 
										break;
									case Surface.ROTATION_180:
										degrees = 180; 
										break;
									case Surface.ROTATION_270:
										degrees = 270; 
										break;
									}
						 		}
						 	else{
							 switch (rotation) {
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
								}
							 
							 	}
								previewRotation = degrees;
			
								Log.e("TimeCheck", "11 degrees:" + degrees
										+ "  rotation:" + rotation
										+ "  r:" + previewRotation);
								// Both postRotate calls add up in the same matrix.
								if (isBack) {
									matrix.postRotate(previewRotation);
								}
								Bitmap bitmap = null;
								// createBitmap resamples through the matrix with filtering; with
								// no rotation, a mutable copy is made instead.
								if (degrees != 0) {
									matrix.postRotate(previewRotation, (width/2), (height/2));
									
									bitmap = Bitmap
											.createBitmap(grey, 0, 0, width,
													height, matrix, true);
								} else {
									bitmap = grey
											.copy(grey.getConfig(), true);									

					
								}
								// Recycled only after the rotated bitmap or copy exists, to free
								// the decoded pixels early.
								grey.recycle();
								
							// The caller supplies pid; without it the file name starts with
							// "null".
							String idNum = getIntent().getStringExtra("pid");
							String savedImgPath = SaveBitmapToFileCache(bitmap, idNum);
							// A null path signals a failed write; the catch below restarts the
							// preview, which stopped after takePicture, so the user can retry.
							if (savedImgPath == null) throw new IOException("Failed to save image.");
							Bundle bundle = new Bundle();
							bundle.putString("path", savedImgPath);
							Intent i = new Intent();
							i.putExtras(bundle);
							CopyOfTakePicture.this.setResult(RESULT_OK, i);
							GlobalVars.pausetime = System.currentTimeMillis();
							CopyOfTakePicture.this.finish();
						} catch (Exception e) {
							Log.e("SampleCapture", "Failed to insert image.", e);
							camera.startPreview();
						} catch (OutOfMemoryError e) {
							Log.e("SampleCapture", "Failed to insert image: out of memory.");
							camera.startPreview();
						}
					}
				});
			}
		});
	}

	/**
	 * Writes into the app's internal files directory and creates it if missing; the millisecond
	 * timestamp makes each capture's name distinct. Returns the absolute path, or null when any
	 * step throws.
	 */
	private String SaveBitmapToFileCache(Bitmap bitmap, String id) {
		String bgFilePath = getFilesDir().getAbsolutePath() + "/";

		File filePath = new File(bgFilePath);
		File fileCacheItem = new File(bgFilePath + id + "_profile_"
				+ System.currentTimeMillis() + ".jpg");
		Log.i("dirPath", "" + bgFilePath);
		Log.i("filePath.exists()", "" + filePath.exists());
		Log.i("fileCacheItem.getAbsoluteFile()", ""
				+ fileCacheItem.getAbsoluteFile());
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		OutputStream out = null;
		try {
			Log.i("fileCacheItem.exists()", "" + fileCacheItem.exists());
			if (fileCacheItem.exists()) {
				// The delete and createNewFile calls inside log arguments also run, so each
				// executes more than once; the repeats just return false.
				Log.i("fileCacheItem.delete()", "" + fileCacheItem.delete());
				fileCacheItem.delete();
				Log.i("fileCacheItem.delete()", "" + fileCacheItem.delete());
			}
			Log.i("\tfileCacheItem.createNewFile();", ""
					+ fileCacheItem.createNewFile());
			fileCacheItem.createNewFile();

			out = new FileOutputStream(fileCacheItem);
			// Quality 100; a false result is turned into an exception so the method returns null.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) throw new IOException("JPEG compression failed.");

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("bgFilePath", "Exception");
			return null;
		} finally {
			// Runs on both paths, including after the catch returns null, so the stream is closed
			// whenever it was opened.
			try {
				if (out != null) out.close();
				Log.i("out.close()", "  ");
			} catch (IOException e) {
				Log.i("bgFilePath", "Exception");
				e.printStackTrace();
			}
		}
		Log.i("fileCacheItem.exists()", "" + fileCacheItem.exists());
		// null is returned when writing failed.
		return fileCacheItem.getAbsolutePath();
	}

	/**
	 * Passed to takePicture; plays the key-click sound when the shutter fires.
	 */
	private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	};

	@Override
	protected void onDestroy() {
		GlobalVars.pausetime = System.currentTimeMillis();
		super.onDestroy();
	}

}
