/*
 * Binds Java to the hermione_native library, which is loaded once when the class is initialized,
 * before any native method can run. Most members are native declarations whose work happens
 * entirely in that library: image decoding and GL rendering, DICOM saving and sending, and
 * upserts, queries and deletes on patient, study, snapshot, DICOM file, work item, setting and log
 * objects. The Java methods are thin overloads that fill in fixed defaults and call a native
 * method. The patient overload writes a log entry first, and segmentMotion passes OpenCV matrices
 * to native code as native addresses.
 */
package com.obbebex.jnimodule;

import android.graphics.Bitmap;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.AppSettings;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.dao.WorkItem;
import com.obbebex.hermionedroid_ce.R;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;

public class ImageDecoder {
	// Used to load the 'hermione_native' library on application startup.
	static {
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError here, the class
		// fails to initialize, and none of its methods can be used.
		System.loadLibrary("hermione_native");
	}
	/**
     * A native method that is implemented by the 'hermione_native' native library,
     * which is packaged with this application.
     */
    public native byte[] BnH(byte[] byImageInput, int lines, int samples,
			int blocksize, int min);

    public native byte[] decodeImageByteArrayPlasmaNew(int FrameCounter, Bitmap dstOut, int Threads_count, byte[] pixBuff,
    		int LIMs, int BtoP, int LIMe, boolean startThread, int[] pixArray, int startRow,
    		int endRow, boolean showMap, float gain1, float v_off2, int mapType,
    		boolean firstPlasma);
    
    public native byte[] getPixels();
    
    public native void decodeImageGL(byte[] data, int posx, float offsetFactor, int lines, int xsize, int ysize, boolean isbox, boolean isbox2,
    		float[] offsets, float[] strem_mas, float v_amp, float v_off, int mapType,
    		boolean box_resize, boolean resizeAll, boolean alphaBlend);
    
    public native void decodeImageGL2(byte[] data, int frame_offset, int posx, float offsetFactor, float scaleX, float scaleY,
    		int xsize, int ysize, boolean isbox, boolean isbox2,
    		boolean isbox_on, boolean isbox2_on, boolean CineLoop_On, float[] strem_mas, float[] offSets, float v_amp, 
    		float v_off, int mapType,
    		boolean cont_resize, int roiWidth, int roiHeight, int[] roi_map, boolean resizeAll, boolean alphaBlend);
    
    /**
     * Takes the full decodeImageGL2 parameter list in the same order, then adds a target Bitmap,
     * the kimera flag, and the kimera width and height.
     */
    public native void decodeImageGLjava(byte[] data, int frame_offset, int posx, float offsetFactor, float scaleX, float scaleY,
    		int xsize, int ysize, boolean isbox, boolean isbox2,
    		boolean isbox_on, boolean isbox2_on, boolean CineLoop_On, float[] strem_mas, float[] offSets, float v_amp, 
    		float v_off, int mapType,
    		boolean cont_resize, int roiWidth, int roiHeight, int[] roi_map, boolean resizeAll, boolean alphaBlend, Bitmap image,
    		boolean setKimera, int kimera_width, int kimera_height);
    
    public native void setFirstFrame(byte[] image, int text_min, int text_max);
    
    public native String stringFromJNI();
    
    public native void glinit(float leftXPlasma, float spikingXPlasma, float bottomYPlasma, float topYPlasma,
    		int mapHeightPlasma, int mapWidthPlasma);
    
    /**
     * Has exactly the same parameter list as glinit, so the same plasma bounds and map size can be
     * passed again.
     */
    public native void glReInit(float leftXPlasma, float spikingXPlasma, float bottomYPlasma, float topYPlasma,
    		int mapHeightPlasma, int mapWidthPlasma);
    
    public native void glShutdown();
    
    public native String setWorkItem(int isRequested, String roorDir);
    public native ArrayList<WorkItem> getWorkList(int start, String since, String until, String patientID);
    public native void DeleteWorkItemByAssign(String assignedAE);
    
    public native AppSettings UpsertAppSetting(AppSettings param);
    public native AppSettings getAppSetting();
    
    public native void DicomServerInit(AppSettings param, String rootDir);
    
    public native boolean DrawCenterLineOnOff(boolean param);
    public native void UpsertPatientInfo(int mode, PatientInfoV6 itemPatientInfo, String dbLocation);
    public native void UpsertStudyInfo(int mode, StudyInfoV6 itemStudyInfo);
    public native void UpsertSnapshotInfo(SnapshotInfoV6 itemSnapInfo, int mode);
    public native boolean UpsertAppLog(AppLog param);
    public native ArrayList<AppLog> getAppLog();
    
    public native void UpsertDcmFileInfo(int mode,DcmFileInfo item, String filePath);
    public native void DeleteSnapInfo(SnapshotInfoV6 param);
    public native void DeleteDcmFileInfo(DcmFileInfo param);
    public native StudyInfoV6 GetStudyInfoByStudyID(String studyID);
    public native int SendDicom(DcmFileInfo param);
    
    public native void DicomServerDestroy();
    public native boolean DicomServerTest(int param);
    
    public native int getDcmCompressType(String path);
    
    public native ArrayList<DcmFileInfo> getAllDcmInfoByNotSend();
    public native ArrayList<DcmFileInfo> getAllDcmInfo(int mode, String patientID);
    
    public native ArrayList<PatientInfoV6> getAllPatients();
    public native void DeletePatientInfo(PatientInfoV6 param);
    public native ArrayList<StudyInfoV6> getAllStudyInfo(int mode, String patientID);
    public native void DeleteStudyInfo(StudyInfoV6 param);
    public native StudyInfoV6 CreateNewStudy(PatientInfoV6 param);
    
    public native ArrayList<SnapshotInfoV6> getSnapshots(int mode, String patientID);
    
    public native void updateCdata(byte[] image, int ROI_sizeX, int ROI_sizeY, int channel_size, int LIM_sRow, int LIM_eRow,
    		int LIM_sCol, int LIM_eCol, int[] roi_map, int setLimit, int map_type,
    		int roi_left, int roi_top, int roi_right, int roi_bottom, int threshold, boolean savePdata);
    
    /**
     * The three DicomSaveMulti methods are declared as a group. Init takes a working directory, a
     * snapshot and a frame count. Add takes one frame's pixels with its frame time, frame number,
     * size and a pixel value named nonePixelValue. Finish takes no arguments and returns a
     * DcmFileInfo.
     */
    public native DcmFileInfo DicomSaveMultiFinish();
    public native DcmFileInfo DicomSaveMultiAdd(String param, float frameTime, int frameNumber, byte[] pixels, long mmd, int nonePixelValue, int width, int height);
    public native void DicomSaveMultiInit(String workingDir, SnapshotInfoV6 snapInfo, int numOfFrame);
    
    public native DcmFileInfo DicomSaveWorkItem(byte[] pain_data, SnapshotInfoV6 mSnapInfo,
			int mWidth, int mHeight, float mPixelSpacing);
    
    public native void DicomSave(byte[] pain_data, String filePath, String description, String patientID, int mWidth, int mHeight, float mPixelSpacing,
					int bitCount, int compressMode);
    
    public native void setDrawDoppler(boolean param);
    
    public native int[] adjustColorBox(int drawWidth);
    
    public native int[] positionToScanline(float x, float y);
    
    public native void moveColorBox(int left, int top, int right, int bottom);
    
    public native void setKYUParams(boolean isGL, int size_col, int size_row, int renderMode, float zoom);
    
    public native void setADParams(int lineNum, int imageDepth, float zoom, float startLine, float xsize, int ysize);
    
    public native int[] setDopplerParams(float sw, float zm, boolean drawDoppler, boolean upSideDown, int dopplerScanLine);
    
    public native void setBIParams(boolean isGL, int size_col, int size_row, float zoom, float v_off2);
    
    public native void setNLMParams(int strength, int strength_color, int radius_XS, int radius_YS, float noise_sigma,
    		int FRCT_left, int FRCT_top, int FRCT_right, int FRCT_bottom,
			float offSetFactor, int LIM_sRow, int LIM_eRow, int LIM_sCol, int LIM_eCol,
			float v_amp, float v_off, boolean imageRotateFlip);
    
    public native void stepM(byte[] data, float[] offsets, float[] strem_mas,
	    			int size_col, int size_row, int y_offset, 
	    			float v_amp, float v_off, float vc_start, 
	    			float beta, int dxx, float a, float PHcri, 
	    			float PHcr, boolean isbox_on, boolean isbox2_on);
    
  		/**
  		 * Always passes mode 0; other modes can be used only through the two-argument native form.
  		 */
  		public void UpsertSnapshotInfo(SnapshotInfoV6 itemSnapInfo)
  		{
  			UpsertSnapshotInfo(itemSnapInfo, 0);
  		}
  		
  		//working with Patient Table
  		public void UpsertPatientInfo(int mode, PatientInfoV6 itemPatientInfo)
  		{
  			// Only mode 0 writes a log entry; any other mode goes straight to the native upsert.
  			if (mode == 0) {
  				// The timestamp is wall-clock milliseconds since the epoch. The message comes from
  				// a string resource, so GlobalVars.appContext must already be set, or this throws
  				// NullPointerException.
  				AppLog itemLog = new AppLog();
	  			itemLog.timestamp = System.currentTimeMillis();
	  			itemLog.log = GlobalVars.appContext.getString(R.string.str_log_patient_create);
	  			// The entry goes through the shared GlobalVars.jni instance rather than this
	  			// object. It is written before the patient upsert, so it stays recorded even if
	  			// that upsert then fails.
	  			GlobalVars.jni.UpsertAppLog(itemLog);
  			}
  			// Passes an empty string as dbLocation.
  			UpsertPatientInfo(mode, itemPatientInfo,"");
  		}
  		
  		public void UpsertDcmFileInfo(DcmFileInfo param)
		{
			// Uses mode 0 and an empty file path as defaults.
			UpsertDcmFileInfo(0,param,"");
		}
  		
  		public void UpsertStudyInfo(StudyInfoV6 itemStudyInfo)
  		{
  			// Uses mode 0 as the default.
  			UpsertStudyInfo(0, itemStudyInfo);
  		}
  		
  		/**
  		 * Uses block size 10 and min 0; for other values, call the five-argument native BnH
  		 * directly.
  		 */
  		public byte[] BnH(byte[] byImageInput, int lines, int samples){
    		return BnH(byImageInput, lines, samples, 10, 0);
    	}
  		
  		/**
  		 * Each Mat's nativeObj field holds the address of its native matrix, so the native code
  		 * works on the caller's own data. thresholdDifference and maxTimeDelta are passed by
  		 * position into the parameters named offsetFactor and timestamp.
  		 */
  		public static void segmentMotion(Mat mhi, Mat segmesk, MatOfRect rects, double thresholdDifference, double maxTimeDelta)
  		{
  			segmentMotion(mhi.nativeObj, segmesk.nativeObj, rects.nativeObj, thresholdDifference, maxTimeDelta);
  		}
  		private static native void segmentMotion(long mhi_nativeObj, long segmask_nativeObj, long boundingRects_mat_nativeObj, double offsetFactor, double timestamp);
  		public static native void updateMotionHistory();
  	    private static native void updateMotionHistory(long silhouette_nativeObj, long mhi_nativeObj, double timestamp, double duration);

  		public static void main(String[] args)
  		{
  			
  		}
  		
}
