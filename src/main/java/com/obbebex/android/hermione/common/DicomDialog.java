/*
 * Shows a non-cancellable progress dialog that turns each recorded scan file in path, paired by
 * index with snaps, into a multi-frame DICOM save and/or an MP4 video. The constructor builds the
 * scan view, side ruler, scale view and info panel, then starts a worker thread. For each file,
 * that thread loads the record's image settings into GlobalVars and builds the gray map. It then
 * renders every frame through mScanImageView and waits for handler message 3 to deliver the
 * finished bitmap before encoding it. When every file is done, it sends 1401 to the parent handler
 * and dismisses. DrawLayout paints the depth ruler, index text, marker and gray/color bars onto a
 * bitmap.
 */
package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.EncodeDecode;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Rendering is handed off between two threads. The worker thread writes frames into
 * mScanImageView, and handler, running on the thread that built the dialog, swaps in the rendered
 * bitmap and flips isNextReady.
 */
public class DicomDialog extends Dialog {

	/**
	 * Working Mats sized from lines × samples, halves and quarters. They are allocated by the
	 * worker thread and released at its end and again in the dismiss listener.
	 */
	Mat lap1024, down512, down512p, up1024, lap512, down256, down256p, up512;
	Mat matorg, before, down, up;

	/**
	 * Second Mat set with fixed 512/256/128 sizes, allocated and released alongside the first set.
	 */
	Mat lap10242, down5122, down512p2, up10242, lap5122, down2562, down256p2,
			up5122;
	Mat matorg2, down2, up2;

	/**
	 * Default Mat size in rows (lines) and columns (samples): 128 × 1024, giving 64 × 512 and 32 ×
	 * 256 for the reduced Mats.
	 */
	int lines = 128;
	int samples = 1024;

	String[] path;
	Context ctx;
	Dialog mDlg;
	Handler pHandler;
	SnapshotInfoV6[] snaps;
	PatientInfoV6 patientInfo;
	LinearLayout ly_diaginfo;
	Button 
		btn_ok, btn_line1_left,btn_line1_right;
	Bitmap RenderBitmap;
	TextView 
		txt_title, txt_content;
	DiagInfoObject diagInfoObject;
	SideRuler mSideRuler;
	ScaleView mScaleView;
	TestScanView mScanImageView;
	Bitmap marker;
	PlayerThread pth;

	public DicomDialog(Context context, String title, Dialog pDlg,
			String[] nPath, SnapshotInfoV6[] snaps, Handler hdl, PatientInfoV6 pinfo) {
		super(context );
		ctx = context;
		mDlg = pDlg;
		// Fixed 512 × 512 target. Handler case 3 replaces this reference with a copy of each
		// rendered frame, and the worker copies it again before encoding.
		RenderBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		path = nPath;

		// cur stays 0 here, so only the first path is ever shown, and that text is overwritten a
		// few lines below.
		cur = 0;
		pHandler = hdl;
		patientInfo = pinfo;
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_converter);

		txt_title = (TextView) findViewById(R.id.d_txt_title);
		txt_title.setText("" + title);
		txt_title.setText(ctx.getString(R.string.str_converting));

		txt_content = (TextView) findViewById(R.id.d_txt_content);
		txt_content.setText("\n" + path[cur] + "\n");
		txt_content.setVisibility(View.VISIBLE);
		// The content line is replaced by a wait message. Handler case 44 later replaces it with
		// per-frame progress.
		txt_content.setText( ctx.getString(R.string.str_waitmin ));
		
		// Adding Image Layout
		FrameLayout ImageLayoutFreeze = (FrameLayout) findViewById(R.id.image_ly);
		ImageLayoutFreeze.setBackgroundColor(0x00000000);
		mScanImageView = new TestScanView(context, "Converter");
		mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		ImageLayoutFreeze.addView(mScanImageView);
		mScanImageView.setSize(512, 512);
		mScanImageView.isRenderBitmap = true;
		// handler comes from a field initializer that runs right after super(context). It is
		// therefore non-null here and bound to the Looper of the constructing thread.
		mScanImageView.setRenderHandler(handler);
		mScanImageView.setFreeze(true);

		FrameLayout imageview = (FrameLayout) findViewById(R.id.frame_ly);
		ImageLayoutFreeze.setBackgroundColor(0x00000000);
		mScanImageView.setLayout(imageview);

		// init side ruler
		LinearLayout sideruler = (LinearLayout) findViewById(R.id.side_ruler);
		mSideRuler = new SideRuler(ctx, mScanImageView, null);
		mSideRuler.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		sideruler.addView(mSideRuler);
		mSideRuler.setBackgroundColor(0x00000000);
		mSideRuler.setShow(true);
		mSideRuler.isConverter = true;

		// init scale view
		FrameLayout scaleview = (FrameLayout) findViewById(R.id.scale_ly);
		mScaleView = new ScaleView(ctx, scaleview, mScanImageView);
		mScaleView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		scaleview.addView(mScaleView);
		mScaleView.setBackgroundColor(0x00000000);
		mScaleView.isConverter = true;
		
		// Must run before bringToFront below and before any 13011 message, because it assigns
		// ly_diaginfo, both marker buttons and diagInfoObject.
		SetNewDiagInfoUI();

		ly_diaginfo.bringToFront();
		mScaleView.bringToFront();
		
		mPaint = new Paint();
		// 178/255 ≈ 70% opaque white, the same colour used for the focus triangles in DrawLayout.
		int argb = Color.argb(178, 255, 255, 255);
		
		mPaint.setColor(argb);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		marker = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.line1);
		// The orientation marker is scaled once to 30 × 30 and reused by every DrawLayout call.
		marker = Bitmap.createScaledBitmap(marker, 30, 30, true);
		
		// A failed load is only logged. The worker still goes on to create Mats.
		if (!OpenCVLoader.initDebug()) {
			Log.e("TimeCheck", " OpenCV InitFailed.");
		}

		// Frees the native bitmap and Mat memory when the dialog closes, then nulls the fields so
		// the released objects are not reused.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.e("TimeCheck", "DCMDLG setOnDismissListener .");
				RenderBitmap.recycle();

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

				lap1024 = null;
				down512 = null;
				down512p = null;
				up1024 = null;
				lap512 = null;
				down256 = null;
				down256p = null;
				up512 = null;
				matorg = null;
				before = null;
				down = null;
				up = null;

				lap10242 = null;
				down5122 = null;
				down512p2 = null;
				up10242 = null;
				lap5122 = null;
				down2562 = null;
				down256p2 = null;
				up5122 = null;
				matorg2 = null;
				down2 = null;
				up2 = null;
			}
		});

		// Posts ten empty message 3s, 50 ms apart (about half a second). Their obj is null, so
		// case 3 skips the copy and leaves isNextReady unchanged.
		new Thread() {
			@Override
			public void run() {
				super.run();
				int cnt = 0;
				for (;;) {
					try {
						sleep(50);
						handler.sendEmptyMessage(3);
						cnt++;
						if (cnt >= 10)
							break;
					} catch (Exception ex) {
						ex.printStackTrace();
						break;

					}
				}
			}
		}.start();

		// The conversion worker. It owns the Mats and the open files, and it is the only thread
		// that waits on isNextReady.
		new Thread() {
			@Override
			public void run() {
				super.run();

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

				// Each index fcnt pairs path[fcnt] with snaps[fcnt]. A failure in one file is
				// caught below and the loop moves on to the next.
				for (int fcnt = 0; fcnt < path.length; fcnt++) {

					RandomAccessFile file = null;
					RandomAccessFile fileFrame = null;
					EncodeDecode mEncorder = null;
					boolean encDone = false;

					try {

						SnapshotInfoV6 sinfo = snaps[fcnt];
						// A snapshot without a raw recording is skipped.
						if (sinfo.RawPath == null) {
							continue;
						}
						ArrayList<DcmFileInfo> dinfo_ar = GlobalVars.jni
								.getAllDcmInfo(1, sinfo.SnapshotID);

						String mp4path = sinfo.Mp4Path;
						// At first this means a usable Mp4Path is stored. The literal string
						// "null" counts as absent.
						boolean isMp4Exist = (mp4path == null
								|| mp4path.isEmpty() || mp4path.equals("null")) ? false
								: true;

						boolean isNotDcmExist = (dinfo_ar == null || dinfo_ar
								.size() <= 0) ? true : false;
						// After these two lines, isNotDcmExist means "write DICOM": no DCM entries
						// and GlobalVars.exDicom is set. isMp4Exist means "encode MP4": no usable
						// Mp4Path and GlobalVars.exMp4 is set. A snapshot needing neither is
						// skipped.
						isNotDcmExist = isNotDcmExist && GlobalVars.exDicom ? true : false;
						isMp4Exist = !isMp4Exist && GlobalVars.exMp4 ? true : false;
						if (!isNotDcmExist && !isMp4Exist) {
							continue;
						}

						FrameData fdata = null;
						GlobalVars.CaptureTime = System.currentTimeMillis();

						RecordExtractor record = new RecordExtractor();

						file = new RandomAccessFile(path[fcnt], "rw");
						record.pInfo = patientInfo;
						record.isInfoSetted = true;
						// Parses the record header so the display settings, frame geometry,
						// startOfFrame and arrIdx below are filled in.
						record.ExtractRecordFile(ctx, file, 0, 0, 0);

						GlobalVars.bright = record.bright;
						GlobalVars.probetype = record.probeType;
						GlobalVars.graymapid = record.graymapID;

						// Keeps contrast within 0.5..1.5 by clamping. For example, 0.3 becomes 0.5
						// and 2.0 becomes 1.5.
						if (record.contrast >= 0.5f && record.contrast <= 1.5f)
							GlobalVars.contrast = record.contrast;
						else {
							if (record.contrast < 0.5f) {
								GlobalVars.contrast = 0.5f;
							} else if (record.contrast > 1.5f) {
								GlobalVars.contrast = 1.5f;
							} else {
								GlobalVars.contrast = 1.0f;
							}
						}

						// Gamma outside 0.5..2.0 is reset to 1.0 rather than clamped, so 2.5 gives
						// 1.0.
						if (record.gamma >= 0.5f && record.gamma <= 2.0f)
							GlobalVars.gamma = record.gamma;
						else
							GlobalVars.gamma = 1.0f;

						GlobalVars.sigmoid = record.sigmoid;
						GlobalVars.sigcenter = record.sigcenter;
						GlobalVars.grayMin = record.grayMin;
						GlobalVars.grayMax = record.grayMax;
						GlobalVars.grayUseOffsetMin = record.grayUseOffsetMin;
						GlobalVars.grayUseOffsetMax = record.grayUseOffsetMax;
						GlobalVars.curr_preset_user = record.currPreset_user;
						
						// Build the gray map from gamma, contrast, sigmoid, brightness and gray limits
						double mm;
						// Each input level i is passed through gamma, then contrast around the
						// midpoint, an optional sigmoid, brightness, and finally the gray limits.
						// With gamma 1, contrast 1, sigmoid 0 and bright 0: i = 128 gives 128/255
						// = 0.50196, then ×256/255 − 0.5 = 0.00393, then (0.00393 + 0.5) × 255 =
						// 128.5, floored to 128. i = 0 gives 0.
						for (int i = 0; i < 256; i++) {
							mm = Math.pow(((double) i / 255D), GlobalVars.gamma);
							mm = ((mm * 256d) / 255d - 0.5d);
							mm = (mm * GlobalVars.contrast + 0.5d) * 255d;
							mm = Math.floor(mm);

							// A sigmoid of 0 turns this stage off. Otherwise the value is remapped
							// on a logistic curve centred at sigcenter, on a 0..1 scale, and
							// rescaled to 0..255.
							if (GlobalVars.sigmoid != 0) {
								mm = 1 / (Math.exp(-GlobalVars.sigmoid
										* ((float) mm / 255f - GlobalVars.sigcenter)) + 1) * 255;
							}

							mm += GlobalVars.bright;

							// With an offset limit, values outside grayMin/grayMax snap to full
							// black or white. Without one, they are clamped to the limit itself.
							if (GlobalVars.grayUseOffsetMin) {
								if (mm < GlobalVars.grayMin)
									mm = 0;
							} else {
								if (mm < GlobalVars.grayMin)
									mm = GlobalVars.grayMin;
							}

							if (GlobalVars.grayUseOffsetMax) {
								if (mm > GlobalVars.grayMax)
									mm = 255;
							} else {
								if (mm > GlobalVars.grayMax)
									mm = GlobalVars.grayMax;
							}

							// graymap rounds to the nearest level. graymap2 is the reverse lookup,
							// indexed by the truncated output and holding the last input i that
							// produced it.
							GlobalVars.graymap[i] = (int) (mm + 0.5);
							GlobalVars.graymap2[(int) mm] = i;
						}

						StudyInfoV6 sdinfo = null;
						if (isNotDcmExist) {

							// An existing study is reused when the snapshot names one. Otherwise a
							// new study is created from patientInfo, and its UID is written back
							// to sinfo so UpsertSnapshotInfo below stores it.
							if(sinfo.StudyInstanceUID != null && sinfo.StudyInstanceUID.length()>0 && !sinfo.StudyInstanceUID.equals("null")) {
								sdinfo = GlobalVars.jni.GetStudyInfoByStudyID( sinfo.StudyInstanceUID);
								com.obbebex.android.hermione.utils.Log.i("TimeCheck", "GetStudyInfoByStudyID():" + (sdinfo != null ? sdinfo.PatientID : null));
								if(sdinfo == null) {
									sdinfo = GlobalVars.jni.CreateNewStudy( patientInfo );
									sinfo.StudyInstanceUID = sdinfo.StudyInstanceUID;
								}
							}
							else {
								sdinfo = GlobalVars.jni.CreateNewStudy( patientInfo );
								sinfo.StudyInstanceUID = sdinfo.StudyInstanceUID;
								com.obbebex.android.hermione.utils.Log.i("TimeCheck", "sinfo.StudyInstanceUID NULL:" + sdinfo.PatientID);
							}
							com.obbebex.android.hermione.utils.Log.i("TimeCheck", "DicomSaveMultiInit:" + sdinfo.PatientID + " PID:"+patientInfo.PatientID);
							// Opens the multi-frame DICOM save. Every DicomSaveMultiAdd call is
							// paired with the DicomSaveMultiFinish call after the frame loop.
							GlobalVars.jni.DicomSaveMultiInit(
									sdinfo.StudyDcmPath, sinfo, (int) GlobalVars.depth);
						}

						int ftime = 66;

						// A second handle on the same file is used only for frame reads,
						// positioned at record.startOfFrame.
						fileFrame = new RandomAccessFile(path[fcnt], "rw");
						fileFrame.seek(0);
						byte[] HDataBuf = new byte[(int) record.startOfFrame];

						int linesb = record.linesb;
						int samplesb = record.samplesb;
						fileFrame.seek(record.startOfFrame);
						// One loop pass per entry in the record's frame index.
						int loopCnt = record.arrIdx.size();
						
						com.obbebex.android.hermione.utils.Log.i("TimeCheck", "loopCnt:" + loopCnt + " PID:"+patientInfo.PatientID);
						GlobalVars.CaptureTime = 0;
						// 87 is the same top offset as startH in DrawLayout.
						GlobalVars.pixel_start = 87f;

						String mMp4len = null;
						if (isMp4Exist) {
							mMp4len = Utils.getMP4Name(snaps[fcnt]);
							mEncorder = new EncodeDecode(new File(mMp4len));
							// Output frames are 512 × 512, matching RenderBitmap and the DICOM
							// frame size. The third argument is 2 × 1024 × 1024 = 2,097,152.
							mEncorder.Init1(512, 512, 2 * 1024 * 1024, 14, 1);
						}

						// Frame counter on the scan view, reset per file and advanced after each
						// encoded frame.
						mScanImageView.fcnt = 0;
						GlobalVars.filename = snaps[fcnt].SnapshotName;

						for (int i = 0; i < loopCnt; i++) {

							fdata = record.ExtractFileFrame(fileFrame, i);
							// Syncs the frame's settings before rendering, as the flag and message
							// below depend on the current frame.
							record.SyncVars(); 

							if(fdata.cdata != null)
								mScaleView.isDrawDopplerColor = true;
							else
								mScaleView.isDrawDopplerColor = false;
								
							Message msg0 = new Message();
							msg0.what = 13011;
							msg0.obj = fdata.getFrameInfo();
							handler.sendMessage(msg0);

							// A frame without B-mode data is skipped after its info is posted, so
							// it is neither encoded nor saved.
							if (fdata.bdata == null) {
								com.obbebex.android.hermione.utils.Log.i("TimeCheck", i + " fdata.bdata == null");
								continue;
							}

							// Clearing the flag before the render request stops a true value left
							// from the previous frame from ending the wait early.
							isNextReady = false;
							mScanImageView.renderFrameByte(fdata, 0);

							// Polls every 10 ms until handler case 3 receives a Bitmap. There is
							// no timeout.
							while (!isNextReady) {
								sleep(10);
							}
							// Works on a private copy, so later case 3 swaps of RenderBitmap
							// cannot change the pixels being encoded.
							Bitmap RenderBitmap2 = RenderBitmap.copy(
									RenderBitmap.getConfig(), true);

							Message msg = new Message();
							msg.what = 44;
							msg.arg1 = fcnt;
							msg.obj = (i + 1) + "/" + loopCnt;
							handler.sendMessage(msg);

							// Frame duration in ms. Timestamps above 500 give 100, and 1..500 are
							// used as-is (for example, 40 gives 40). Values below 1 give 66, or
							// 130 when the frame has colour data.
							ftime = 100;
							if (fdata.timestamp > 500)
								ftime = 100;
							else if (fdata.timestamp < 1) {
								ftime = 66;
								if(fdata.cdata != null)
									ftime = 130;
							} 
							else
								ftime = (int) fdata.timestamp;

							com.obbebex.android.hermione.utils.Log.i("TimeCheck", i + " ftime = " + ftime);

							Mat mat = new Mat();
							// bitmapToMat gives 4-channel RGBA. Dropping alpha leaves 3 channels,
							// so data2 holds 512 × 512 × 3 = 786,432 bytes.
							org.opencv.android.Utils.bitmapToMat(RenderBitmap2,
									mat);

							Mat mat2 = new Mat();
							Imgproc.cvtColor(mat, mat2, Imgproc.COLOR_RGBA2RGB);

							if (isMp4Exist) {
								mEncorder.AddImage(mat2, ftime);
							}

							byte[] data2 = new byte[(int) (mat2.total() * mat2
									.channels())];
							mat2.get(0, 0, data2);

							byte[] data_rgb = data2;

							if (patientInfo != null) {
								// The second argument is depth / (totlen × scale). For depth 10
								// that is 10 / (340 × 0.9) = 10 / 306 ≈ 0.0327.
								if(isNotDcmExist)
									GlobalVars.jni.DicomSaveMultiAdd(sdinfo.StudyDcmPath,
											(float) GlobalVars.depth
													/ (totlen * scale),
											(int) GlobalVars.depth, data_rgb,
											(long) data_rgb.length, 512, 512,
											ftime);
							} else {
								com.obbebex.android.hermione.utils.Log.e("TimeCheck", " patientInfo: NULL");
							}

							// Mats and the bitmap copy are created per frame, so they are freed
							// here to stop native memory growing with frame count.
							mat.release();
							mat2.release();
							RenderBitmap2.recycle();

							mScanImageView.fcnt++;
						}

						// Setting encDone before FinishEnc stops the finally block from finishing
						// the encoder a second time.
						boolean isEncoded = false;
						if (isMp4Exist) {
							encDone = true;
							isEncoded = mEncorder.FinishEnc();
						}

						com.obbebex.android.hermione.utils.Log.i("TimeCheck", "loopCnt End:" + loopCnt);

						GlobalVars.time = System.currentTimeMillis();

						if (isNotDcmExist) {
							com.obbebex.android.hermione.utils.Log.e("TimeCheck", "DicomSaveMultiFinish");
							GlobalVars.jni.DicomSaveMultiFinish();
						}

						// The MP4 path and codec are recorded only when encoding reported success.
						if (isMp4Exist && isEncoded) {
							sinfo.Mp4Path = mMp4len;
							sinfo.Mp4Type = mEncorder.CodecName + "";
						}

						// Persists the snapshot, including any new StudyInstanceUID and MP4
						// fields, and stores it back into the shared array.
						GlobalVars.jni.UpsertSnapshotInfo(sinfo, 1);
						snaps[fcnt] = sinfo;

						file.close();

					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// Reached on success and on failure. An encoder left open by an exception
						// is finished, and both file handles are closed. Each close has its own
						// try, so one failure does not block the others.
						try {
							if (mEncorder != null && !encDone)
								mEncorder.FinishEnc();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						try {
							if (fileFrame != null)
								fileFrame.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						try {
							if (file != null)
								file.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				}

				com.obbebex.android.hermione.utils.Log.e("SnapshotUtil", "DicomConvert Finish  fx:" + GlobalVars.fx + "fy:" + GlobalVars.fy );

				mScanImageView.setClose();
				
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

				System.gc();
				// Tells the parent that conversion has ended, then closes the dialog. The dismiss
				// listener then runs its own cleanup.
				pHandler.sendEmptyMessage(1401);
				dismiss();
			}
		}.start();

		btn_ok = (Button) findViewById(R.id.d_btn_ok);
		btn_ok.setVisibility(View.GONE);
		// The button is hidden, but if shown, a click ends the dialog the same way the worker
		// does.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pHandler.sendEmptyMessage(1401);
				dismiss();
			}
		});

		mScanImageView.post(new Runnable() {
            @Override
            public void run() {
            }
         });
		
		show();
	}

	Paint mPaint;
	
	/**
	 * Runs on the constructing thread's Looper. It receives progress (44), per-frame info (13011)
	 * and rendered bitmaps (3) from the worker and the scan view.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap bmp;
			switch (msg.what) {
			case 44:
				// Shows the 1-based file number, the total file count and the "frame/total" string
				// built by the worker.
				txt_content.setText(String.format(ctx.getString(R.string.str_convert_proc), ""+(msg.arg1+1), ""+path.length, ""+msg.obj));
				break;
				
			case 13011:
				FrameData.FrameInfo fi = (FrameData.FrameInfo) msg.obj;
				
				// A non-reversed frame shows the left orientation button, and a reversed one shows
				// the right.
				if(!fi.reverse)	{
					btn_line1_right.setVisibility(View.INVISIBLE);	
					btn_line1_left.setVisibility(View.VISIBLE);
				}
				else {
					btn_line1_right.setVisibility(View.VISIBLE);
					btn_line1_left.setVisibility(View.INVISIBLE);
				}
				
				mSideRuler.setDp(fi.depth);
				mSideRuler.setFL(fi.fl,fi.isMultiFL,fi.isMFable );
				
				mSideRuler.invalidate();
				mScaleView.invalidate();
				
				diagInfoObject.refreshByFrame(fi);
				
				break;
				
			case 3:
				bmp = (Bitmap) msg.obj;
				if (bmp != null) {
					// Takes a mutable ARGB_8888 copy before releasing the worker, so the worker
					// never reads the bitmap the sender keeps.
					RenderBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
					isNextReady = true;
				}

				break;
			}

		}
	};

	int cur = 0;
	/**
	 * volatile so the worker's polling loop sees the handler thread's write.
	 */
	volatile boolean isNextReady = false;
	
	/**
	 * Replaces the first Mat group with new Mats of w rows by h columns, halved and quartered in
	 * the same pattern as the worker thread's allocation.
	 */
	public void ReInitMats(int w, int h) {
		lap1024 = new Mat(w, h, CvType.CV_32FC1);
		down512 = new Mat(w / 2, h / 2, CvType.CV_32FC1);
		down512p = new Mat(w / 2, h / 2, CvType.CV_32FC1);
		up1024 = new Mat(w, h, CvType.CV_32FC1);
		lap512 = new Mat(w / 2, h / 2, CvType.CV_32FC1);
		down256 = new Mat(w / 4, h / 4, CvType.CV_32FC1);
		down256p = new Mat(w / 4, h / 4, CvType.CV_32FC1);
		up512 = new Mat(w / 2, h / 2, CvType.CV_32FC1);
		matorg = new Mat(w, h, CvType.CV_8UC1);
		before = new Mat(w, h, CvType.CV_8UC1);
		down = new Mat(w / 2, h / 2, CvType.CV_8UC1);
		up = new Mat(w, h, CvType.CV_8UC1);
	}
	
	/**
	 * Looks up the views that handler case 13011 updates, so it must run before any frame info
	 * arrives.
	 */
	public void SetNewDiagInfoUI() {
		// Setting new diag info object
		ly_diaginfo = (LinearLayout) findViewById(R.id.ly_diaginfo_512);
		btn_line1_left = (Button) findViewById(R.id.d_btn_line1_left);
		btn_line1_right = (Button) findViewById(R.id.d_btn_line1_right);
		
		diagInfoObject = new DiagInfoObject(ctx, ly_diaginfo);
	}
	
	/**
	 * Pixel length of the full depth ruler. It also sets the spacing passed to DicomSaveMultiAdd
	 * together with scale.
	 */
	float totlen = 340;
	float scale = 0.9f;
 	/**
 	 * Draws on canvasBitmap in place and uses GlobalVars for depth, focus, gray map and Doppler
 	 * settings. It may lower GlobalVars.fl.
 	 */
 	public  void DrawLayout(Bitmap canvasBitmap, boolean isDrawDopplerColor ) {

		Canvas canvas = new Canvas(canvasBitmap);

		float startH = 87f;
		float lineLen = canvasBitmap.getWidth() * 0.10f;
		float startW = canvasBitmap.getWidth() - 0.8f * lineLen;
		// One tick per tenth of a centimetre. For depth 10, eachH = 340 / 10 / 10 = 3.4 px, so the
		// loop runs k = 1..100 and the bottom line lands at 87 + 340 = 427.
		float eachH = (totlen / (float) GlobalVars.depth) / (float) 10f;
		mPaint.setTextSize(12);
		mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		mPaint.setStrokeWidth(2f);

		float sw = startW + lineLen / 8f;
		float ew = canvasBitmap.getWidth();
		float w = (canvasBitmap.getWidth() * 0.1f) / 8f;
		canvas.drawLine(sw, startH, ew, startH, mPaint);

		int cm = 0;
		
		for (float k = 1; k <= GlobalVars.depth*10; k++) {
			

			// Every tenth tick is a centimetre. It gets a longer line and a "Ncm" label drawn half
			// a tick above it, and the full-depth mark spans from sw to the edge.
			if (k % 10 == 0) {
				cm++;
				if (k == GlobalVars.depth*10) {
					canvas.drawLine(sw, startH + k * eachH, ew, startH + k
							* eachH, mPaint);
				}
				else if(k == GlobalVars.depth*10 ) {
					
					canvas.drawLine(startW + lineLen / 6f, startH + k * eachH,
							ew, startH + k * eachH, mPaint);
				}
				else {
					
					canvas.drawLine(startW + lineLen / 2f, startH + k * eachH,
							ew, startH + k * eachH, mPaint);
				}

				String cmStr = ((int) (k / 10f)) + "cm";
				float x = startW + lineLen / 10f;
				float y = startH + k * eachH;
				
				
				canvas.drawText(cmStr, x, y - eachH / 2f, mPaint);
				
				// The focus triangle sits at the centimetre equal to GlobalVars.fl. If fl is at or
				// beyond the depth, it is lowered to depth − 1 and the triangle is drawn 5 ticks
				// (half a centimetre) above this mark.
				if (cm == GlobalVars.fl) {
					
					if( GlobalVars.fl  >= GlobalVars.depth ) {
						GlobalVars.fl  = (int)(GlobalVars.depth-1);
						GlobalVars.fl  = (int)(GlobalVars.depth-1);
						Path path = new Path();
						
						float triad = 5 * eachH;
						path.moveTo(startW, y + 8f - triad);
						path.lineTo(startW, y - 8f - triad);
						path.lineTo(x, y - triad);
						path.lineTo(startW, y + 8f - triad);
						path.close();
						
						Paint paint  = new Paint();
						paint.setAntiAlias(true);
						paint.setDither(true);
						paint.setColor( Color.argb(178, 255, 255, 255) );
						canvas.drawPath(path, paint);
					}
					else {
						Path path = new Path();
						path.moveTo(startW, y + 8f);
						path.lineTo(startW, y - 8f);
						path.lineTo(sw, y);
						path.lineTo(startW, y + 8f);
						path.close();
						
						Paint paint  = new Paint();
						paint.setColor( Color.argb(178, 255, 255, 255) );
						canvas.drawPath(path, paint);
					}
				}
			}

			// Even ticks that are not centimetre marks get a short line of width w at the right
			// edge.
			if (k % 2 == 0 && k % 10 != 0) {
				canvas.drawLine(ew-w, startH + k * eachH, ew, startH + k* eachH,
						mPaint);
			}

		}

		mPaint.setColor(Color.rgb(180, 180, 180));
		mPaint.setTextSize(20);

		// The three index tables are indexed by GlobalVars.fl after any lowering above.
		String mMI = ctx.getString(R.string.DINFO_MI)
				+ DEFINE.MI_TABLE[GlobalVars.fl] + "  ";
		String mTIB = ctx.getString(R.string.DINFO_TIB)
				+ DEFINE.TIB_TABLE[GlobalVars.fl] + "  ";
		String mTIS = ctx.getString(R.string.DINFO_TIS)
				+ DEFINE.TIS_TABLE[GlobalVars.fl] + "  ";

		canvas.drawText(mMI + mTIB + mTIS, 15, 20, mPaint);

		
		// The marker goes to the right edge when the image is reversed, otherwise at x = 30, both
		// at y = 70.
		if(GlobalVars.isReverse)
			canvas.drawBitmap(marker, 
					canvasBitmap.getWidth() -  marker.getWidth() - 10,  70, mPaint);
		else
			canvas.drawBitmap(marker, 
				30,  70, mPaint);

		int cidx = 0;

		float longLen = 50;
		// For a 512-pixel-high bitmap, hScale = 204.8 + 50 = 254.8 and barY = 256 − 127.4 + 30 =
		// 158.6. stepHeight is 254.8 / 512 ≈ 0.498, so the 256 steps cover about 127.4 px.
		float hScale = (canvasBitmap.getHeight() / 2.5f) + longLen;
		float barY = (canvasBitmap.getHeight() / 2) - (hScale / (float) 2) +  30; 

		float stepHeight = hScale / (float) 512;
		float tw = canvasBitmap.getWidth() * 0.02f;

		Paint mmPaint = new Paint();
		
		if(isDrawDopplerColor) {
			String mDopFrq1 = "";
			mmPaint.setStrokeWidth(0f);
			mmPaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
			mmPaint.setColor(Color.rgb(200, 200, 10));
			float textSize = 6;
		
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, ctx.getResources().getDisplayMetrics());
			mmPaint.setTextSize(textSize);
			
			// The top Doppler label depends on the PRF setting: 1000 → 7.7, 400 → 19.3, 200 →
			// 38.5. Any other value leaves the label empty.
			switch(GlobalVars.dopplerParam.c_mode_prf ) {
			case 1000:
				mDopFrq1 = "7.7";
				break;
			case 400:
				mDopFrq1 = "19.3";
				break;
			case 200:
				mDopFrq1 = "38.5";
				break;
			}
			
			canvas.drawText(mDopFrq1,5,barY - textSize/2f, mmPaint);	
		}
		
		
		// The gray bar runs from graymap[255] at the top down to graymap[0]. When Doppler colour
		// is on, a colour bar of the same height is drawn beside it.
		for (int i = 0; i < 256; i++, barY += stepHeight) {

			cidx = GlobalVars.graymap[255 - i];
			mmPaint.setColor(Color.argb(255, cidx, cidx, cidx));

			canvas.drawRect(5,  barY, 5 + tw, barY + stepHeight, mmPaint);

			if(isDrawDopplerColor) {
				
				int[] clut = null;
				
				// Colour tables hold RGBA quads, so entry i starts at i × 4. The inverted table is
				// used when dopplerInvert is set.
				if(GlobalVars.dopplerParam.dopplerInvert)
					clut = GlobalVars.rgbaInvert;
				else
					clut = GlobalVars.rgba;
				
				int red = clut[i*4];
				int green = clut[i*4+1];
				int blue = clut[i*4+2];
				int alpha = clut[i*4+3];
				
				mmPaint.setColor(Color.argb(255, red, green, blue));
				canvas.drawRect(5+tw, barY, tw + tw + 5, barY + stepHeight, mmPaint);
			}
		}

		// barY has moved past the bar's bottom by now, so the negative velocity and the "cm/s"
		// unit are drawn below it on two lines.
		if(isDrawDopplerColor) {
			String mDopFrq1 = "";
			String mDopFrq2 = "";
			mmPaint.setStrokeWidth(0f);
			mmPaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
			mmPaint.setColor(Color.rgb(200, 200, 10));
			float textSize = 6;
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, ctx.getResources().getDisplayMetrics());
			mmPaint.setTextSize(textSize);
			
			switch(GlobalVars.dopplerParam.c_mode_prf ) {
			case 1000:
				mDopFrq1 = "-7.7";
				mDopFrq2 = "cm/s";
				break;
			case 400:
				mDopFrq1 = "-19.3";
				mDopFrq2 = "cm/s";
				break;
			case 200:
				mDopFrq1 = "-38.5";
				mDopFrq2 = "cm/s";
				break;
			}
			
			canvas.drawText(mDopFrq1,5,barY+textSize, mmPaint);	
			canvas.drawText(mDopFrq2,5,barY+textSize+textSize, mmPaint);	
		}
	}
	
	Paint paint;
}
