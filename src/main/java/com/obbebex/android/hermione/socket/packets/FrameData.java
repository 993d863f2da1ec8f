/*
 * Carries one captured frame: byte buffers for B-mode, color, PW, PW sound and M-mode data, plus
 * the scan settings, ROI and image geometry that describe them. copyBdata and makeSnapshotData
 * fill this object from source frames and clone the buffers so the snapshot keeps its own data.
 * When GlobalVars.isLive is set, both methods finish by replacing fl and fl2 from GetFocalMessage.
 * getFrameInfo and writeFrameInfo move the scalar settings out to, and back from, the inner
 * FrameInfo kept in the shared frameInfo field, so writeFrameInfo needs that field set first.
 */
package com.obbebex.android.hermione.socket.packets;

import android.graphics.Bitmap;

import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.utils.Log;

public class FrameData {

	/**
	 * getFrameInfo reads this only when cdata is set; makeSnapshotData fills it from the color
	 * source frame.
	 */
	public DopplerParam dopplerParam; // 스냅샷 저장용
	public PWDopplerParam pwParam; // 스냅샷 저장용

	/**
	 * Each getFrameInfo call replaces this, and writeFrameInfo reads it, so writeFrameInfo throws
	 * if it is still null.
	 */
	public FrameInfo frameInfo;

	public Bitmap pwmBitmap = null;

	/**
	 * These are held by reference: copyBdata and makeSnapshotData store clones, while the getters
	 * below hand out these same arrays.
	 */
	public byte[] bdata = null;
	public byte[] cdata = null;
	public byte[] pwdata = null;
	public byte[] pwsound = null;
	public byte[] mdata = null;

	public int pwSoundSample = 0;
	public long fcnt = 0;

	public int m_Scan_Line = 0;
	public int m_Continuous_Count = 0;
	public int m_Sample_Num = 0;
	public int m_Line_Num = 0;
	public int m_interval = 0;

	public long m_Packet_Timestamp = 0;
	public int m_Packet_DataSize = 0;
	public String PresetName = "";
	public int mi = 0;
	public int ti = 0;
	public int fps = 0;
	public long now = 0;

	public int FreqIdx = 0;
	public int isMultiFL = 0; // 멀티 와 싱글 구분
	public int isMFable = 0; // 가능여부
	public int fl = 0;
	public int fl2 = 0;
	public int depth = 0;

	public int tgc1 = 0;
	public int tgc2 = 0;
	public int tgc3 = 0;
	public int tgc4 = 0;

	public long timestamp = 0;
	public boolean reverse = false;
	public int dr = 0;
	public int gain = 0;

	public byte FrameType = 0;
	public byte FrameStart = 1;
	public byte FrameSequence = 0;
	public byte FrameCount = 2;

	public byte ROI_Start_Scanline = 0;
	public byte ROI_End_Scanline = 127;
	public byte ROI_Start_Depth = 0;
	public byte ROI_End_Depth = 0;

	public byte SteerAngle = 0;
	public short FrameNum = 0;
	public short ImageHeight = 128;
	public short ImageWidth = 1024;

	public short ROI_Start_X_Pixel = 0;
	public short ROI_Start_Y_Pixel = 0;
	/**
	 * 127 and 1023 are the last indexes of the default 128 x 1024 image.
	 */
	public short ROI_End_X_Pixel = 127;
	public short ROI_End_Y_Pixel = 1023;

	public short DataWidthSize = 1;
	public long FrameTimeStamp = 100;
	/**
	 * 131072 equals 128 x 1024, the default Scanlines times Samples.
	 */
	public int FrameDataSize = 131072;
	public int MeanVelocity = 0;
	public byte[] FrameData = null;

	public int invert = 0;
	public int cgain = 0;

	public int dataUnit = 4;
	public short Scanlines = 128;
	public short Samples = 1024;

	public int ProbeType = -1;
	public boolean isDopplerMode = false;

	/**
	 * Builds a new FrameInfo, stores it in frameInfo and returns it. The scalar settings are
	 * copied, but none of the byte buffers, the bitmap or pwParam.
	 */
	public FrameInfo getFrameInfo() {
		frameInfo = new FrameInfo();
		frameInfo.now = now;
		frameInfo.fps = fps;

		frameInfo.mi = mi;
		frameInfo.ti = ti;

		frameInfo.FreqIdx = FreqIdx;
		frameInfo.isMultiFL = isMultiFL;
		frameInfo.isMFable = isMFable;
		frameInfo.fl = fl;
		frameInfo.fl2 = fl2;
		frameInfo.depth = depth;
		frameInfo.tgc1 = tgc1;
		frameInfo.tgc2 = tgc2;
		frameInfo.tgc3 = tgc3;
		frameInfo.tgc4 = tgc4;

		frameInfo.timestamp = timestamp;

		frameInfo.reverse = reverse;
		frameInfo.dr = dr;
		frameInfo.gain = gain;

		frameInfo.FrameType = FrameType;
		frameInfo.FrameStart = FrameStart;
		frameInfo.FrameSequence = FrameSequence;
		frameInfo.FrameCount = FrameCount;

		frameInfo.ROI_Start_Scanline = ROI_Start_Scanline;
		frameInfo.ROI_End_Scanline = ROI_End_Scanline;
		frameInfo.ROI_Start_Depth = ROI_Start_Depth;
		frameInfo.ROI_End_Depth = ROI_End_Depth;

		frameInfo.SteerAngle = SteerAngle;
		frameInfo.FrameNum = FrameNum;
		frameInfo.ImageHeight = ImageHeight;
		frameInfo.ImageWidth = ImageWidth;

		frameInfo.ROI_Start_X_Pixel = ROI_Start_X_Pixel;
		frameInfo.ROI_Start_Y_Pixel = ROI_Start_Y_Pixel;
		frameInfo.ROI_End_X_Pixel = ROI_End_X_Pixel;
		frameInfo.ROI_End_Y_Pixel = ROI_End_Y_Pixel;

		frameInfo.DataWidthSize = DataWidthSize;
		frameInfo.FrameTimeStamp = FrameTimeStamp;
		frameInfo.FrameDataSize = FrameDataSize;
		frameInfo.MeanVelocity = MeanVelocity;

		frameInfo.invert = invert;
		frameInfo.cgain = cgain;

		frameInfo.dataUnit = dataUnit;
		frameInfo.Scanlines = Scanlines;
		frameInfo.Samples = Samples;

		frameInfo.ProbeType = ProbeType;
		frameInfo.PresetName = PresetName;

		frameInfo.isDopplerMode = isDopplerMode;

		// dopplerParam is copied, and isCFExist set, only when cdata exists. If the copy throws,
		// for instance because dopplerParam is null, the exception is printed and the FrameInfo
		// keeps its default DopplerParam with isCFExist false.
		if (cdata != null) {
			try {
				frameInfo.dopplerParam = dopplerParam.copy();
				frameInfo.isCFExist = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return frameInfo;
	}

	/**
	 * This is a non-static inner class, so each instance is tied to the FrameData that created it.
	 * Its defaults mirror the outer fields, so an unfilled FrameInfo describes the same default
	 * 128 x 1024 frame.
	 */
	public class FrameInfo {
		public DopplerParam dopplerParam = new DopplerParam();
		public PWDopplerParam pwParam = new PWDopplerParam();
		/**
		 * Only getFrameInfo or writeFrameInfo set this to true, and only when the outer frame has
		 * color data.
		 */
		public boolean isCFExist = false;
		public String PresetName = "";
		public long now = 0;
		public int fps = 0;

		public int mi = 0;
		public int ti = 0;

		public int FreqIdx = 0;
		public int isMultiFL = 0; // 멀티 와 싱글 구분
		public int isMFable = 0; // 가능여부
		public int fl = 0;
		public int fl2 = 0;
		public int depth = 0;

		public int tgc1 = 0;
		public int tgc2 = 0;
		public int tgc3 = 0;
		public int tgc4 = 0;

		public long timestamp = 0;
		public boolean reverse = false;
		public int dr = 0;
		public int gain = 0;

		public byte FrameType = 0;
		public byte FrameStart = 1;
		public byte FrameSequence = 0;
		public byte FrameCount = 2;

		public byte ROI_Start_Scanline = 0;
		public byte ROI_End_Scanline = 127;
		public byte ROI_Start_Depth = 0;
		public byte ROI_End_Depth = 0;

		public byte SteerAngle = 0;
		public short FrameNum = 0;
		public short ImageHeight = 128;
		public short ImageWidth = 1024;

		public short ROI_Start_X_Pixel = 0;
		public short ROI_Start_Y_Pixel = 0;
		public short ROI_End_X_Pixel = 127;
		public short ROI_End_Y_Pixel = 1023;

		public short DataWidthSize = 1;
		public long FrameTimeStamp = 100;
		public int FrameDataSize = 131072;
		public int MeanVelocity = 0;
		public byte[] FrameData = null;

		public int invert = 0;
		public int cgain = 0;

		public int dataUnit = 4;
		public short Scanlines = 128;
		public short Samples = 1024;

		public int ProbeType = -1;
		public boolean isDopplerMode = false;
	}

	public FrameData() {
	}

	/**
	 * Copies B-mode data and the acquisition settings from b, leaving ROI, geometry, color data
	 * and Doppler parameters untouched.
	 */
	public void copyBdata(FrameData b) {
		// These are cleared first, so when b is null the multi-focus flags end at 0 unless the
		// live block below sets them.
		isMultiFL = 0;
		isMFable = 0;
		if (b != null) {
			// If b has no bdata, the existing bdata is kept rather than cleared.
			if (b.bdata != null) {
				bdata = (byte[]) b.bdata.clone();
			}
			now = b.now;
			fps = b.fps;

			mi = b.mi;
			ti = b.ti;

			FreqIdx = b.FreqIdx;
			isMultiFL = b.isMultiFL; // 멀티 와 싱글 구분
			isMFable = b.isMFable; // 가능여부
			fl = b.fl;
			fl2 = b.fl2;
			depth = b.depth;
			tgc1 = b.tgc1;
			tgc2 = b.tgc2;
			tgc3 = b.tgc3;
			tgc4 = b.tgc4;
			timestamp = b.timestamp;
			reverse = b.reverse;
			dr = b.dr;
			gain = b.gain;
FrameType = b.FrameType;
FrameStart = b.FrameStart;
FrameSequence = b.FrameSequence;
FrameCount =b.FrameCount;
isDopplerMode = b.isDopplerMode;
Scanlines = b.Scanlines;
Samples = b.Samples;
ProbeType= b.ProbeType;
PresetName = b.PresetName;
			
		}
		// While live, the focal values come from the current global focus setting
		if (GlobalVars.isLive) {
			// With multi-focus available the lookup uses GlobalVars.fl, and otherwise twice that
			// value: with fl 3 it uses 3 or 6. Either way arr[0] and arr[1] overwrite the fl and
			// fl2 copied from b.
			if (GlobalVars.isMultiFocusAvailable) {
				int[] arr = (int[]) GlobalVars.GetFocalMessage(GlobalVars.fl).obj;
				fl = arr[0];
				fl2 = arr[1];
				// isMFable marks availability on its own; isMultiFL becomes 1 only when
				// multi-focus is also enabled.
				if (GlobalVars.isMultiFocusEnable) {
					this.isMultiFL = 1;
				}
				this.isMFable = 1;
			} else {
				int[] arr = (int[]) GlobalVars.GetFocalMessage(2 * GlobalVars.fl).obj;
				fl = arr[0];
				fl2 = arr[1];
			}
		}
	}

	/**
	 * Builds a snapshot from two frames: b gives B-mode, PW and M-mode data with the acquisition
	 * settings, and fd gives color data, ROI, geometry and color Doppler parameters. Where both
	 * set a field (Scanlines, Samples, ProbeType, PresetName, isDopplerMode), fd's value wins
	 * because it is applied later, and the live focal lookup runs last so it overrides both.
	 */
	public void makeSnapshotData(FrameData b, FrameData fd) {
		isMultiFL = 0;
		isMFable = 0;
		if (b != null) {
			if (b.bdata != null) {
				bdata = (byte[]) b.bdata.clone();
			}
			now = b.now;
			fps = b.fps;

			mi = b.mi;
			ti = b.ti;

			FreqIdx = b.FreqIdx;
			isMultiFL = b.isMultiFL; // 멀티 와 싱글 구분
			isMFable = b.isMFable; // 가능여부
			fl = b.fl;
			fl2 = b.fl2;
			depth = b.depth;
			tgc1 = b.tgc1;
			tgc2 = b.tgc2;
			tgc3 = b.tgc3;
			tgc4 = b.tgc4;
			timestamp = b.timestamp;
			reverse = b.reverse;
			dr = b.dr;
			gain = b.gain;
			FrameType = b.FrameType;
			FrameStart = b.FrameStart;
			FrameSequence = b.FrameSequence;
			FrameCount = b.FrameCount;
			isDopplerMode = b.isDopplerMode;
			Scanlines = b.Scanlines;
			Samples = b.Samples;
			ProbeType = b.ProbeType;
			PresetName = b.PresetName;
			// pwParam and the bitmap are copied only when PW data exists, and the bitmap copy is
			// made mutable.
			if(b.pwdata!=null){
				pwdata = (byte[]) b.pwdata.clone();
				if(b.pwParam!=null){
					pwParam = b.pwParam.copy();
					Log.e("SnapshotUtil", "makeSnapshotData pwdata lines:"+pwParam.scan_line + " depth:"+(pwParam.scan_start_depth&0xff));
				}
				if(b.pwmBitmap!=null){
					pwmBitmap = b.pwmBitmap.copy(b.pwmBitmap.getConfig(),true);
				}
			}
			
			if(b.mdata!=null){
				mdata = (byte[]) b.mdata.clone();
				// When both pwdata and mdata exist, pwParam is copied twice from the same source,
				// so the result is the same.
				if(b.pwParam!=null){
					pwParam = b.pwParam.copy();
					Log.e("SnapshotUtil", "mdata lines:"+pwParam.scan_line+ " sweep:"+pwParam.msweep_speed);
				}
			}

		}

		if (fd != null) {
			if (fd.cdata != null) {
				cdata = (byte[]) fd.cdata.clone();
			}
			ROI_Start_Scanline = fd.ROI_Start_Scanline;
			ROI_End_Scanline = fd.ROI_End_Scanline;
			ROI_Start_Depth = fd.ROI_Start_Depth;
			ROI_End_Depth = fd.ROI_End_Depth;

			SteerAngle = fd.SteerAngle;
			FrameNum = fd.FrameNum;
			ImageHeight = fd.ImageHeight;
			ImageWidth = fd.ImageWidth;

			ROI_Start_X_Pixel = fd.ROI_Start_X_Pixel;
			ROI_Start_Y_Pixel = fd.ROI_Start_Y_Pixel;
			ROI_End_X_Pixel = fd.ROI_End_X_Pixel;
			ROI_End_Y_Pixel = fd.ROI_End_Y_Pixel;

			DataWidthSize = fd.DataWidthSize;
			FrameTimeStamp = fd.FrameTimeStamp;
			FrameDataSize = fd.FrameDataSize;
			MeanVelocity = fd.MeanVelocity;

			invert = fd.invert;
			cgain = fd.cgain;

			dataUnit = fd.dataUnit;
			Scanlines = fd.Scanlines;
			Samples = fd.Samples;

			ProbeType = fd.ProbeType;
			PresetName = fd.PresetName;

			// Without fd.dopplerParam, the fallback copies fd's FrameInfo back into this object.
			// writeFrameInfo then overwrites every scalar taken from b, such as now, fps, tgc and
			// focal values, with fd's values. It also replaces fd.frameInfo, which this.frameInfo
			// then shares.
			if (fd.dopplerParam != null) {
				dopplerParam = fd.dopplerParam.copy();
			} else {
				Log.e("SnapshotUtil", "makesnapData() cData.dopplerParam  NULL");
				frameInfo = fd.getFrameInfo();
				writeFrameInfo();
				if (frameInfo.dopplerParam == null) {
					Log.e("SnapshotUtil", "makesnapData() frameInfo.dopplerParam  NULL");
				}
			}
			Log.e("TimeCheck", " makeSnapshotData.cgain1:"+cgain);
			Log.e("TimeCheck", " makeSnapshotData.cgain2:"+dopplerParam.cgain);
			Log.e("TimeCheck", " makeSnapshotData.roi_size:"+dopplerParam.roi_size);
			Log.e("TimeCheck", " makeSnapshotData.c_mode_prf:"+dopplerParam.c_mode_prf);
			Log.e("TimeCheck", " makeSnapshotData.app_c_threashold:"+dopplerParam.c_mode_threashold);
			isDopplerMode = fd.isDopplerMode;
		}
		// Runs after both sources, so live focal values replace those from b or from the fallback,
		// using the same lookup as copyBdata.
		if (GlobalVars.isLive) {
			if (GlobalVars.isMultiFocusAvailable) {
				int[] arr = (int[]) GlobalVars.GetFocalMessage(GlobalVars.fl).obj;
				fl = arr[0];
				fl2 = arr[1];
				if (GlobalVars.isMultiFocusEnable) {
					isMultiFL= 1;
				}
				isMFable = 1;
			} else {
				int[] arr = (int[]) GlobalVars.GetFocalMessage(2 * GlobalVars.fl).obj;
				fl = arr[0];
				fl2 = arr[1];
			}
		}
		Log.e("TimeCheck", "GlobalVars.isMultiFocusAvailable:"+GlobalVars.isMultiFocusAvailable +" makeSnapshotData.isMFable:"+isMFable+"  GlobalVars.fl:"+GlobalVars.fl+" fl:"+fl+" fl2:"+fl2);
	}

	/**
	 * Reverses getFrameInfo by copying each scalar in frameInfo back to this frame, but not
	 * isDopplerMode, the byte buffers or pwParam. dopplerParam is replaced only when frameInfo
	 * holds one, and a failing copy leaves the old value.
	 */
	public void writeFrameInfo() {
		now = frameInfo.now;
		fps = frameInfo.fps;

		mi = frameInfo.mi;
		ti = frameInfo.ti;

		FreqIdx = frameInfo.FreqIdx;
		isMultiFL = frameInfo.isMultiFL; // 멀티 와 싱글 구분
		isMFable = frameInfo.isMFable; // 가능여부
		fl = frameInfo.fl;
		fl2 = frameInfo.fl2;
		depth = frameInfo.depth;
		tgc1 = frameInfo.tgc1;
		tgc2 = frameInfo.tgc2;
		tgc3 = frameInfo.tgc3;
		tgc4 = frameInfo.tgc4;
		timestamp = frameInfo.timestamp;
		reverse = frameInfo.reverse;
		dr = frameInfo.dr;
		gain = frameInfo.gain;

		FrameType = frameInfo.FrameType;
		FrameStart = frameInfo.FrameStart;
		FrameSequence = frameInfo.FrameSequence;
		FrameCount = frameInfo.FrameCount;

		ROI_Start_Scanline = frameInfo.ROI_Start_Scanline;
		ROI_End_Scanline = frameInfo.ROI_End_Scanline;
		ROI_Start_Depth = frameInfo.ROI_Start_Depth;
		ROI_End_Depth = frameInfo.ROI_End_Depth;

		SteerAngle = frameInfo.SteerAngle;
		FrameNum = frameInfo.FrameNum;
		ImageHeight = frameInfo.ImageHeight;
		ImageWidth = frameInfo.ImageWidth;

		ROI_Start_X_Pixel = frameInfo.ROI_Start_X_Pixel;
		ROI_Start_Y_Pixel = frameInfo.ROI_Start_Y_Pixel;
		ROI_End_X_Pixel = frameInfo.ROI_End_X_Pixel;
		ROI_End_Y_Pixel = frameInfo.ROI_End_Y_Pixel;

		DataWidthSize = frameInfo.DataWidthSize;
		FrameTimeStamp = frameInfo.FrameTimeStamp;
		FrameDataSize = frameInfo.FrameDataSize;
		MeanVelocity = frameInfo.MeanVelocity;

		invert = frameInfo.invert;
		cgain = frameInfo.cgain;

		dataUnit = frameInfo.dataUnit;
		Scanlines = frameInfo.Scanlines;
		Samples = frameInfo.Samples;

		ProbeType = frameInfo.ProbeType;
		PresetName = frameInfo.PresetName;

		if (frameInfo.dopplerParam != null) {
			try {
				dopplerParam = frameInfo.dopplerParam.copy();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// This marks the FrameInfo object itself, which makeSnapshotData may share with another
		// frame.
		if (cdata != null) {
			frameInfo.isCFExist = true;
		}
	}

	/**
	 * These return the stored arrays themselves, so changes made by the caller show up in this
	 * frame.
	 */
	public byte[] getPwdata() {
		return pwdata;
	}
	
	public byte[] getMdata() {
		return mdata;
	}

	public byte[] getPwSounddata() {
		return pwsound;
	}
	
	public byte[] getCdataBytes() {
		return cdata;
	}

}
