/*
 * Parses recorded scan files and keeps what it reads in fields for the rest of the app. A file
 * starts with a little-endian header holding a "HEAL" ID and a version pair, followed by patient
 * data, optional study DICOM bytes and a run of frames. ExtractRecordFile, or ExtractHeader and
 * getVersion for lighter passes, validates the header through ExtractRecordHeader, then picks a
 * parser by major version: fixed binary patient blocks below 3, decoded JSON for 3 and 4 (3 to 5
 * in ExtractHeader), and a Gson-mapped JSON header from 5 up via ExtractRecordHeader_v5. InitIndex
 * then records frame offsets, and getData/ExtractFileFrame decode single frames with
 * ReadFrameInfo_v4 or ReadFrameInfo_v5, updating shared control fields that SyncVars pushes into
 * GlobalVars.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.AES256Cipher;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.RecordFileFormatFramev5;
import com.obbebex.android.hermione.utils.RecordFileFormatHeaderv5;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state of one opened record: header fields, patient and study info, the
 * frame index and the controls of the last frame read. Calls on a RandomAccessFile are expected in
 * order: header parse, then index, then frame reads.
 */
public class RecordExtractor {
	/**
	 * Set true once a type 1 record is read or indexed; nothing in this class sets it back except
	 * the constructor.
	 */
	public boolean isDopplerFile;
	/**
	 * 0 from the constructor, 1 after a type 2 record and 3 after a type 3 record; the last such
	 * record read decides the value.
	 */
	public int isPwMFile;
	
	/**
	 * Set when a frame's JSON lacks a ProbeType key and the header's probeType is used in its
	 * place.
	 */
	boolean isSetProbeType;
	
	public String  ProfileFname;
	/**
	 * File position where ExtractHeader stopped parsing the patient part; only that method sets
	 * it.
	 */
	public long totalHeaderLength;
	
	/**
	 * Start offsets of frame records, built by InitIndex; ReadFrameInfo_v5 seeks to
	 * arrIdx.get(index) for a requested frame, and remainSize returns its size.
	 */
	ArrayList<Long>  arrIdx;
	/**
	 * Positions inside arrIdx that hold type 0 records, appended by InitIndex.
	 */
	ArrayList<Integer>  arrBIdx;
	ArrayList<StudyInfoV6> arrStudy;
	ArrayList<SnapshotInfoV6> arrSnapshot;
	ArrayList<DcmFileInfo> arrDcm;
	
	int 	 filetype;
	
	/**
	 * presetIdx and presetName are filled only by the version 5 and up header; other formats keep
	 * 0 and "--".
	 */
	public int presetIdx;
	public String presetName;
	public int majorVersion;
	public int    minorVersion;
	public PatientInfoV6 pInfo;
	public StudyInfoV6 studyInfo;
	String playTime;
	int recordDataSize;
	int recordInfoSize;
	int pInfoSize;
	byte[] pInfob;
	ByteBuffer  buff;
	byte[] convert;
	int nameLength;
	byte[] bname;
	byte[] note;
	JSONArray jArray;
	/**
	 * Frame geometry; old-format frames are linesb*samplesb+44 bytes, so the defaults 128 and 1024
	 * give 131116 bytes per frame.
	 */
	int linesb;
	int samplesb;
	/**
	 * Offset of the first frame record, taken right after the header (and any DICOM bytes) has
	 * been consumed; InitIndex seeds arrIdx with it and seeks back to it when done.
	 */
	long startOfFrame;
	ArrayList<MeasureObject> objList;
		/**
		 * Probe type from the header; frame readers fall back to it when a frame carries none.
		 */
		int probeType;
		FrameData frameImage;
		FrameData frameData;
		byte[] readByte;
		JSONObject jObject;
		int fl;
		int flb;
		
		int dr;
		int drb;
		int dp;
		int dpb;
		
		/**
		 * Four values; ReadFrameInfo_v5 assigns the frame's own array here, and SyncVars hands
		 * this same array object to GlobalVars.
		 */
		int[] tgc;
		int[] tgcb;
		
		int gain;
		long time;
		float mi;
		float mib;
		float ti;
		float tib;
		
		int revb;
		int timeb;
		int rev;
		DopplerParam dopplerParam;
		/**
		 * When true, each patient parser leaves pInfo and studyInfo alone, so values set from
		 * outside survive a reparse.
		 */
		public boolean isInfoSetted=false;
			
			int graymapID;
			int filterID;
			boolean isFrameAve;
			int frameAveID;
			int bright;
			float contrast;
			float gamma;
			float sigmoid;
			float sigcenter;
			int grayMin;
			int grayMax;
			boolean grayUseOffsetMin;
			boolean grayUseOffsetMax;
			int currPreset_user;
			int currPreset_app;
			float gapX;
			float gapY;
			float scale;
			float centerX;
			float centerY;
			
			int brightb;
			float contrastb;
			
			float gapXb;
			float gapYb;
			float scaleb;
			float centerXb;
			float centerYb;

			/**
			 * Defaults stand until a header supplies values: gain 128, gamma 1.0, sigcenter 0.5, a
			 * gray range of 0 to 255, -1 for filterID and frameAveID, 128 by 1024 geometry and
			 * "--" as preset name. objList stays null and arrIdx empty until a parse runs.
			 */
			public RecordExtractor()
			{
				isDopplerFile=false;
				isPwMFile = 0;
				isSetProbeType=false;
				ProfileFname="";
				totalHeaderLength = 0;
				arrIdx = new ArrayList<Long>();
				arrBIdx = new ArrayList<Integer>();
				
				filetype = 0;
				
				presetIdx=0;
				presetName="--";
				majorVersion=0;
				minorVersion=0;
				objList = null;
				
				isInfoSetted=false;
				
				linesb = 128;
				samplesb = 1024;
				
				startOfFrame=0;
				probeType=0;
				
				fl = 0;
				flb = 0;
				
				dr = 0;
				drb = 0;
				
				tgc = new int[4];
				gain = 128;
				time = 0;
				
				dopplerParam = new DopplerParam();
				
				graymapID=0;
				filterID=-1;
				isFrameAve=false;
				frameAveID=-1;
				bright=0;
				contrast=0f;
				gamma=1.0f;
				sigmoid=0f;
				sigcenter=0.5f;
				grayMin=0;
				grayMax=255;
				grayUseOffsetMin=false;
				grayUseOffsetMax=false;
				currPreset_user = 0;
				currPreset_app = 0;
				gapX = 0.0f;
				gapY = 0.0f;
				scale = 0f;
				centerX = 0f;
				centerY = 0f;
								
				brightb = 0;
				contrastb  = 0f;
				
				gapXb  = 0f;
				gapYb = 0f;
				scaleb = 0f;
				centerXb = 0f;
				centerYb  = 0f;
			}
			
		/**
		 * Position scratch shared among methods; ReadFrameInfo_v5 compares it with the file length
		 * to decide whether another record follows a B frame.
		 */
		long  currFilePointer;

		/**
		 * Checks the header block that follows the size field: returns -1 when the first four
		 * bytes are not "HEAL", -2 for versions newer than 7.3, and 0 otherwise. The version pair
		 * goes into majorVersion and minorVersion, on which every later parser branches. Only
		 * major versions below 3 keep play time, sizes, geometry and probe type in this block.
		 */
		public int ExtractRecordHeader(byte[] headerb)
		{
			Log.e("TimeCheck", " ExtractRecordHeaderAndPatientInfo :"+headerb.length);
			ByteBuffer hbuff = ByteBuffer.wrap(headerb);
			hbuff.order(ByteOrder.LITTLE_ENDIAN); // if you want little-endian		
			byte[] bid = new byte[4];
			hbuff.get(bid);
	
			// The four bytes become text with the platform default charset before the compare;
			// callers turn the -1 into the ID error string.
			if( !"HEAL".equals(new String(bid)) )
			{
				Log.e("TimeCheck", " ID ERR :"+new String(bid)+":"+GlobalVars.byteArrayToHex(bid));
				return -1;
			}
			
			// Read as signed bytes, so a stored value above 127 comes out negative and passes the
			// upper-bound checks below.
			majorVersion = hbuff.get();
			minorVersion = hbuff.get();
			Log.e("TimeCheck", " Version :"+majorVersion+minorVersion);
			Log.e("TimeCheck", " Version :"+majorVersion+minorVersion);
			Log.e("TimeCheck", " Version :"+majorVersion+minorVersion);
			Log.e("TimeCheck", " Version :"+majorVersion+minorVersion);
			
			// Accepted versions run up to 7.3: 8.0 and 7.4 both return -2, while 6.9 passes
			// because only major 7 has its minor capped.
			if( majorVersion > 7)
			{
				return -2;
			}
			
			if( majorVersion==7 && minorVersion > 3)
			{
				return -2;
			}
			int lineD;
			switch(majorVersion)
			{
			default:
				// versions 3 and above keep their header data elsewhere
				if( majorVersion < 3)
				{
					// Minor versions other than 3 to 7 read nothing more and still return 0.
					switch(minorVersion)
					{
					case 3:
						readByte = new byte[6];
						hbuff.get(readByte);
						playTime = new String(readByte);
						Log.e("TimeCheck", " playTime :"+playTime );
						break;
					case 4:
						readByte = new byte[6];
						hbuff.get(readByte);
						playTime = new String(readByte);
						break;
					case 5:
					case 6:
					case 7:
						readByte = new byte[6];
						hbuff.get(readByte);
						playTime = new String(readByte);
						Log.e("TimeCheck", " playTime :"+playTime );
						
						// For minor 5 to 7 the block holds, after the 4-byte ID, 2 version bytes
						// and 6-byte play time, two ints, two shorts for linesb and samplesb and
						// one probe byte, 25 bytes in all; a shorter block throws
						// BufferUnderflowException to the caller's catch.
						recordDataSize = hbuff.getInt();
						recordInfoSize = hbuff.getInt();
						lineD = hbuff.getShort();
						linesb = lineD;
						lineD = hbuff.getShort();
						samplesb = lineD;
						Log.e("TimeCheck", " lineD1 :"+linesb );
						Log.e("TimeCheck", " lineD2 :"+samplesb );
						probeType = hbuff.get();
						Log.e("TimeCheck", " probeType :"+probeType );
						break;
					}
				}
				
				break;
			}
			
			return  0;
		}
		
		/**
		 * Reads a 4-byte little-endian length and then that many bytes from the current file
		 * position; type is the header's minor version and selects the layout. The block is
		 * consumed even when isInfoSetted is true, so the frames that follow start at the right
		 * offset. Only IOException is caught here; a runtime error from a corrupt length, such as
		 * a negative array size, reaches the caller.
		 */
		public void ExtractPatientInfo( RandomAccessFile buffIn, int type) {
			try{
				readByte = new byte[4];
				buffIn.read(readByte);
				currFilePointer = buffIn.getFilePointer();		
				pInfoSize = GlobalVars.byteArrayToIntL(readByte);
				Log.e("TimeCheck", " pInfoSize[] :"+GlobalVars.byteArrayToHex(readByte) );
				Log.e("TimeCheck", " pInfoSizeL :"+GlobalVars.byteArrayToIntL(readByte) );
				Log.e("TimeCheck", " pInfoSize :"+pInfoSize );
				pInfob = new byte[pInfoSize];
				buffIn.read(pInfob);
				currFilePointer = buffIn.getFilePointer();
				
						buff = ByteBuffer.wrap(pInfob);
						buff.order(ByteOrder.LITTLE_ENDIAN); // if you want little-endian
		
						if( !isInfoSetted)
						{
							pInfo = new PatientInfoV6();
							switch(type)
							{
							case 3:
								//name length ~
								bname = new byte[buff.get()];						
								buff.get(bname);
								pInfo.setPatientName(new String(bname));
								
								// Each single byte is widened through a two-byte array whose
								// second byte is zero before conversion to a short.
								convert = new byte[2];
								convert[0]=buff.get();
								convert[1]=0;
								pInfo.setAge(""+GlobalVars.byteArrayToShortL(convert));
								
								// These two bytes are read only to step over them; their values
								// are dropped.
								convert = new byte[2];
								convert[0]=buff.get();
								convert[1]=0;
								
								convert = new byte[2];
								convert[0]=buff.get();
								convert[1]=0;
								
								convert = new byte[2];
								convert[0]=buff.get();
								convert[1]=0;
								pInfo.setGender(""+GlobalVars.byteArrayToShortL(convert));
								
								short noteLength = buff.getShort();
								Log.e("TimeCheck", "noteLength:"+noteLength);
								note = new byte[noteLength];
								buff.get(note);
								pInfo.setNotes(new String(note));
								break;
							case 4:
								//name length ~
								bname = new byte[buff.get()];						
								buff.get(bname);
								pInfo.setPatientName(new String(bname));
								
								convert = new byte[2];
								convert[0]=buff.get();
								convert[1]=0;
								pInfo.setAge(""+GlobalVars.byteArrayToShortL(convert));
								
								convert = new byte[2];
								convert[0]=buff.get();
								convert[1]=0;
								
								convert = new byte[2];
								convert[0]=buff.get();
								convert[1]=0;
								
								convert = new byte[2];
								convert[0]=buff.get();
								convert[1]=0;
								pInfo.setGender(""+GlobalVars.byteArrayToShortL(convert));
								
								noteLength = buff.getShort();
								Log.e("TimeCheck", "noteLength:"+noteLength);
								note = new byte[noteLength];
								buff.get(note);
								pInfo.setNotes(new String(note));
								
								// This byte comes from the file, not from the patient block, so it
								// moves the file pointer one byte past the block; 0 selects 128 by
								// 1024 frames and any other value 256 by 1024.
								if( buffIn.readByte() == 0 )
								{
									linesb = 128;
									samplesb = 1024;
								}
								else
								{
									linesb= 256;
									samplesb = 1024;
								}
								break;
							case 5:
							case 6:
								Log.e("TimeCheck", " pInfob[0] :"+pInfob[0]);
								Log.e("TimeCheck", ""+GlobalVars.byteArrayToHex(pInfob));
								//name length ~
								byte nameLength = buff.get();
								Log.e("TimeCheck", " nameLength :"+nameLength);
								bname = new byte[nameLength];						
								buff.get(bname);
								pInfo.setPatientName(new String(bname));
								
								// From minor 5 the age is a full short, followed by two shorts
								// that are read and dropped and a one-byte gender.
								short shortAge = buff.getShort();
								pInfo.setAge(""+shortAge);
								
								int intajds = buff.getShort();
								int intajdm = buff.getShort();
								
								short gender = buff.get();
								pInfo.setGender(""+gender);
								
								short noteLengthB = buff.getShort();
								Log.e("TimeCheck", "noteLengthB:"+noteLengthB);
								note = new byte[noteLengthB];
								buff.get(note);
								pInfo.setNotes(new String(note));
								break;
							case 7:
									Log.e("TimeCheck", " pInfob[0] :"+pInfob[0]);
									Log.e("TimeCheck", ""+GlobalVars.byteArrayToHex(pInfob));
									//name length ~
									byte nameLength2 = buff.get();
									Log.e("TimeCheck", " nameLength :"+nameLength2);
									bname = new byte[nameLength2];						
									buff.get(bname);
									pInfo.setPatientName(new String(bname));
									
									short age2= buff.getShort();
									pInfo.setAge(""+age2);
									
									int intajds2 = buff.getShort();
									int intajdm2 = buff.getShort();
									
									short gender2 = buff.get();
									pInfo.setGender(""+gender2);
									
									short noteLengthB2 = buff.getShort();
									Log.e("TimeCheck", "noteLengthB:"+noteLengthB2);
									note = new byte[noteLengthB2];
									buff.get(note);
									pInfo.setNotes(new String(note));
									
									// Minor 7 appends three int-length strings; only the first
									// becomes the patient ID, the other two are only logged.
									int idlength = buff.getInt();
									byte[] idByte = new byte[idlength];						
									buff.get(idByte);
									pInfo.setPatientID(new String(idByte));
									Log.e("TimeCheck", idlength +" idByte ID:"+new String(idByte));
									
									int editorLength = buff.getInt();
									idByte = new byte[editorLength];						
									buff.get(idByte);
									Log.e("TimeCheck", editorLength +" idByte Operator:"+new String(idByte));
									
									int clinicLength = buff.getInt();
									idByte = new byte[clinicLength];						
									buff.get(idByte);
									Log.e("TimeCheck", clinicLength +" idByte Organization:"+new String(idByte));
									
									break;
							}
						}
			}
			catch(IOException e){
			e.printStackTrace();
			}
		}
	

		/**
		 * Returns frame idx of the open record, or null on an IOException. From version 5.3 the
		 * frame is found through arrIdx offsets built by InitIndex; older files use fixed-size
		 * frames, so the offset is computed from startOfFrame.
		 */
		public FrameData getData(RandomAccessFile frandom, int idx)
		{
			FrameData bdata = new FrameData();
			FrameData findData;
			try
			{
				if( majorVersion > 5 || (majorVersion==5 && minorVersion >= 3) )
				{
					findData = ExtractFileFrame(frandom, idx);
					return findData;
				}
				else
				{
					// Frame idx starts idx fixed-size frames after the first, so idx 0 seeks
					// straight to startOfFrame.
					frandom.seek( startOfFrame + (idx*DEFINE.RECORD_FRAME_SIZE) );
					findData = ExtractFileFrame(frandom, idx);
					return findData;
				}
				
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
			/**
			 * Reads one old-format frame at the current position: linesb*samplesb pixel bytes then
			 * a 44-byte trailer of eleven 4-byte little-endian values (mi, ti, fl, dp, four tgc,
			 * time, dr, rev). With isSkip true the bytes are consumed but nothing is parsed and an
			 * empty FrameData comes back. Exceptions are printed and the partly filled FrameData
			 * is still returned.
			 */
			public FrameData ReadFrameInfo_v4(RandomAccessFile buffIn, boolean isSkip){
				// A fresh array keeps this read from writing into the array GlobalVars.tgc may
				// share after SyncVars.
				tgc = new int[4];
				FrameData retData = new FrameData();
				FrameData readData = new FrameData();
					try {
						readData.bdata = new byte[linesb*samplesb+44];
						buffIn.read(readData.bdata);

									if( !isSkip )
									{
										currFilePointer = buffIn.getFilePointer();
										buff = ByteBuffer.wrap(readData.bdata);
										buff.order(ByteOrder.LITTLE_ENDIAN); // if you want little-endian
										
										retData.bdata = new byte[linesb*samplesb];
										buff.get(retData.bdata);
		
										mi = buff.getFloat();
										ti = buff.getFloat();
										
										fl = buff.getInt();
										dp = buff.getInt();
										tgc[0] = buff.getInt();
										tgc[1] = buff.getInt();
										tgc[2] = buff.getInt();
										tgc[3] = buff.getInt();
										time = buff.getInt();
										dr = buff.getInt();
										rev = buff.getInt();
										retData.depth=dp;
										retData.fl= fl;
										retData.tgc1 = tgc[0];
										retData.tgc2 = tgc[1];
										retData.tgc3 = tgc[2];
										retData.tgc4 = tgc[3];
										retData.timestamp=time;
										retData.dr=dr;
										// Any nonzero rev counts as reversed.
										if( rev == 0)
											retData.reverse= false;
										else
											retData.reverse= true;
										
										// Geometry comes from the header's linesb and samplesb,
										// cast to short.
										retData.Scanlines = (short)linesb;
										retData.Samples = (short)samplesb;
										retData.ProbeType=probeType;
									}
					} catch (Exception e) {
					e.printStackTrace();
				}
				return retData;
		}

		/**
		 * Reads one JSON-described record: a 4-byte little-endian length, that much JSON mapped by
		 * Gson to RecordFileFormatFramev5, then a payload whose layout depends on Frame.Type (0 B
		 * image, 1 colour data, 2 PW, 3 M). A goto_idx of 0 or more first seeks to
		 * arrIdx.get(goto_idx); a negative one reads at the current pointer. A B record may absorb
		 * the record after it, so one call can fill both bdata and an overlay. Any exception,
		 * including an index past arrIdx, returns null.
		 */
		public FrameData ReadFrameInfo_v5(RandomAccessFile buffIn, int goto_idx){
			tgc = new int[4];
			FrameData retData;
					try {
						retData = new FrameData();
						if( goto_idx >=0 )
							buffIn.seek(arrIdx.get(goto_idx));
						
										byte[] jsonBuff = new byte[4];							
										buffIn.read(jsonBuff);
										int jsonsize = 	GlobalVars.byteArrayToIntL(jsonBuff);
										jsonBuff = new byte[jsonsize];
										buffIn.read(jsonBuff);				
										String gsonString = new String(jsonBuff);

										Gson json = new Gson();
										RecordFileFormatFramev5 rs = json.fromJson(gsonString, RecordFileFormatFramev5.class);
										long now = System.currentTimeMillis();
										// time restarts at each call, so afterwards it holds only
										// the time stamps added in this call.
										time=0;
										
										retData.now = rs.Info.Time;
										
											// The test is a plain text search over the JSON, so
											// the key anywhere counts; without it the header's
											// probeType fills the gap.
											if( !gsonString.contains("ProbeType") )
											{
												isSetProbeType=true;
												rs.Info.ProbeType = probeType;
											}
										
										long nextReadPoint=0 ;
										
										// A B payload is exactly Info.DataSize bytes;
										// nextReadPoint keeps the position after it so the
										// lookahead below can be undone.
										if( rs.Frame.Type == 0 )
										{		
											retData.fps = rs.Info.Fps;
											retData.bdata = new byte[(int)rs.Info.DataSize];
											buffIn.read(retData.bdata);
											currFilePointer = buffIn.getFilePointer();
											
											dp = (int) rs.Control.Depth;
											tgc = rs.Control.TGC;
											time+=rs.Info.TimeStamp;
											retData.timestamp=time;
											dr = rs.Control.DR;
											rev = rs.Control.Reverse;
											retData.gain=rs.Control.Gain;
											
											// Only the field used by SyncVars gets the fallback: a
											// stored gain of -1 leaves retData.gain at -1 but sets
											// gain to 128.
											gain = retData.gain;
											if( gain < 0 )
												gain = 128;
											
											retData.depth=dp;
											retData.PresetName =rs.Info.PresetName;
											retData.ProbeType = rs.Info.ProbeType;
											retData.FreqIdx = rs.Control.FrequencyIdx;
											
											retData.isMultiFL = rs.Control.MultiFocus;
											retData.isMFable = rs.Control.MultiFocusable;
											retData.fl= rs.Control.FocalLength;
											retData.fl2 = rs.Control.SecondFocal;
											fl = retData.fl;
											retData.tgc1 = rs.Control.TGC[0];
											retData.tgc2 = rs.Control.TGC[1];
											retData.tgc3 = rs.Control.TGC[2];
											retData.tgc4 = rs.Control.TGC[3];
											retData.timestamp=(int) rs.Info.TimeStamp;
											retData.dr=rs.Control.DR;
											if( rs.Control.Reverse == 0)
												retData.reverse= false;
											else
												retData.reverse= true;
											
											retData.Scanlines = (short) rs.Frame.ScanLineCount;
											retData.Samples = (short) rs.Frame.SampleLineCount;
											
											Log.e("TimeCheck", "ReadFrameInfo_v5 5-1:"+(System.currentTimeMillis()-now));
											nextReadPoint=buffIn.getFilePointer();
										}
										
										// a B frame may be followed by its doppler / PW / M frame
										if( currFilePointer < buffIn.length() )
										{
											if( rs.Frame.Type == 0 )
											{
												// currFilePointer was set right after the B payload,
												// so this peek only runs when bytes remain; it reads
												// the next record's length and JSON.
												byte[] jsonBuff2 = new byte[4];							
												buffIn.read(jsonBuff2);
												int jsonSize2 = 	GlobalVars.byteArrayToIntL(jsonBuff2);
												jsonBuff2 = new byte[jsonSize2];
												buffIn.read(jsonBuff2);				
												gsonString = new String(jsonBuff2);
												json = new Gson();
												Log.e("TimeCheck", "ReadFrameInfo_v5 moreData TRUE:"+gsonString);
												RecordFileFormatFramev5 rs2 = json.fromJson(gsonString, RecordFileFormatFramev5.class);
												
												// For any type other than 1, 2 or 3 the pointer goes
												// back to nextReadPoint so the next call reads that
												// record afresh; otherwise rs is replaced and the
												// type blocks below read its payload, leaving the
												// pointer after it.
												if( rs2.Frame.Type != 1 && rs2.Frame.Type != 2 && rs2.Frame.Type != 3)
												{
													buffIn.seek(nextReadPoint);
												}
												else
												{
													rs= rs2;
												}
											}
										}
										
										
										if( rs.Frame.Type == 2 )
										{											
											isPwMFile = 1; 
											retData.pwParam = rs.Control.pwDopplerParam.copy();
											
											time+=rs.Info.TimeStamp;
											retData.timestamp=(int) rs.Info.TimeStamp;
											
											// A nonzero bitmapWidth means bitmapSize bytes of
											// ARGB_8888 pixels, 4 per pixel; copyPixelsFromBuffer
											// throws when fewer than width*height*4 bytes arrive,
											// e.g. under 480000 for 400 by 300, and the catch
											// returns null.
											if( rs.Frame.bitmapWidth != 0 )
											{
												retData.pwmBitmap = Bitmap.createBitmap(rs.Frame.bitmapWidth,rs.Frame.bitmapHeight, Bitmap.Config.ARGB_8888);
												
												byte[] bmpBuff = new byte[rs.Frame.bitmapSize];
												buffIn.read(bmpBuff);
												
												ByteBuffer pxbf= ByteBuffer.wrap(bmpBuff);
												retData.pwmBitmap.copyPixelsFromBuffer(pxbf);
											}
											else
											{
												// With sound present, DataSize covers both parts,
												// data first: DataSize 5000 with PWSoundSize 1000
												// reads 4000 data bytes, then 1000 sound bytes.
												if( rs.Info.PWSoundSize != 0 )
												{
													retData.pwdata = new byte[(int)rs.Info.DataSize-(int)rs.Info.PWSoundSize];
													buffIn.read(retData.pwdata);
													
													retData.pwsound = new byte[(int)rs.Info.PWSoundSize];
													buffIn.read(retData.pwsound);
													
													retData.pwSoundSample = (int) rs.Info.PWSoundSample;
												}
												else
												{
													retData.pwdata = new byte[(int)rs.Info.DataSize];
													buffIn.read(retData.pwdata);
												}
											}
											
										}
										// Same layout as type 2, except that without sound the
										// payload goes to mdata rather than pwdata.
										if( rs.Frame.Type == 3 )
										{
											isPwMFile = 3; 
											retData.pwParam = rs.Control.pwDopplerParam.copy();
											time+=rs.Info.TimeStamp;
											retData.timestamp=rs.Info.TimeStamp;
											
											if( rs.Frame.bitmapWidth != 0 )
											{
												retData.pwmBitmap = Bitmap.createBitmap(rs.Frame.bitmapWidth,rs.Frame.bitmapHeight, Bitmap.Config.ARGB_8888);
												
												byte[] bmpBuff = new byte[rs.Frame.bitmapSize];
												buffIn.read(bmpBuff);
												
												ByteBuffer pxbf= ByteBuffer.wrap(bmpBuff);
												retData.pwmBitmap.copyPixelsFromBuffer(pxbf);
											}
											else
											{
												if( rs.Info.PWSoundSize != 0 )
												{
													retData.pwdata = new byte[(int)rs.Info.DataSize-(int)rs.Info.PWSoundSize];
													buffIn.read(retData.pwdata);
													
													retData.pwsound = new byte[(int)rs.Info.PWSoundSize];
													buffIn.read(retData.pwsound);
													
													retData.pwSoundSample = (int) rs.Info.PWSoundSample;
												}
												else
												{
													retData.mdata = new byte[(int)rs.Info.DataSize];
													buffIn.read(retData.mdata);
													
													Log.e("TimeCheck", "readData.mdata:"+retData.mdata.length);
												}
											}
										}
										if( rs.Frame.Type ==1 )
										{
											isDopplerFile = true;
											retData.isDopplerMode = isDopplerFile;
											
											// The colour record's time stamp is added to the B
											// time stamp already set in this call.
											retData.timestamp+=(int)rs.Info.TimeStamp;
											time+=rs.Info.TimeStamp;
											
											// ROI bounds are cast to byte and pixel bounds to
											// short, so a scanline of 200 reads back as -56.
											retData.ROI_Start_Scanline=(byte) rs.Control.ROI.Frame.startX;
											retData.ROI_End_Scanline=(byte) rs.Control.ROI.Frame.endX;
											retData.ROI_Start_Depth=(byte) rs.Control.ROI.Frame.startY;
											retData.ROI_End_Depth=(byte) rs.Control.ROI.Frame.endY;
		
											retData.ROI_Start_X_Pixel = (short) rs.Control.ROI.PixelFrame.startX;
											retData.ROI_Start_Y_Pixel = (short) rs.Control.ROI.PixelFrame.startY;
											retData.ROI_End_X_Pixel=(short) rs.Control.ROI.PixelFrame.endX;
											retData.ROI_End_Y_Pixel=(short) rs.Control.ROI.PixelFrame.endY;
												
										retData.ImageWidth = (short) rs.Frame.Width;
										retData.ImageHeight = (short) rs.Frame.Height;
										
										retData.FrameDataSize = (int) rs.Info.DataSize;									
										retData.SteerAngle = (byte) rs.Control.SteerAngle;
										
										retData.dopplerParam = new DopplerParam();
										retData.dopplerParam.app_b_threashold = rs.Control.BThreshold;
										retData.dopplerParam.cgain = (byte) rs.Control.Gain;
										Log.e("TimeCheck", " readData.cgain:"+rs.Control.Gain);
										
										retData.dopplerParam.roi_size = (byte) rs.Control.ROI.Size;
										Log.e("TimeCheck", " readData.roi_size:"+rs.Control.ROI.Size);
										
										retData.dopplerParam.c_mode_prf = (short) rs.Control.Cprf;
										Log.e("TimeCheck", " readData.c_mode_prf:"+rs.Control.Cprf);
										
										retData.dopplerParam.c_mode_threashold = (byte) rs.Control.CThreshold;
										Log.e("TimeCheck", " readData.app_c_threashold:"+rs.Control.CThreshold);
										
										retData.dopplerParam.steer_degree = (byte) rs.Control.SteerAngle;
										Log.e("TimeCheck", " readData.steer_degree:"+rs.Control.SteerAngle);
										
										// Only 200, 400 and 1000 map to a seek index (2, 1 and 0);
										// 0 and other values leave seek_c_mode_prf as the new
										// DopplerParam set it.
										switch( retData.dopplerParam.c_mode_prf )
										{
										case 0:
											break;
										case 200:
											retData.dopplerParam.seek_c_mode_prf = 2;
											break;
										case 400:
											retData.dopplerParam.seek_c_mode_prf = 1;
											break;
										case 1000:
											retData.dopplerParam.seek_c_mode_prf = 0;
											break;
										}
										
										retData.dopplerParam.roi_start_scanline = retData.ROI_Start_Scanline;
										retData.dopplerParam.roi_start_depth = retData.ROI_Start_Depth;
										retData.dopplerParam.roi_end_scanline = retData.ROI_End_Scanline;
										retData.dopplerParam.roi_end_depth = retData.ROI_End_Depth;
										
										retData.invert = rs.Control.Invert;
										// Only an invert of exactly 1 turns dopplerInvert on.
										if( retData.invert == 1)
											retData.dopplerParam.dopplerInvert=true;
										else
											retData.dopplerParam.dopplerInvert=false;
										retData.cdata = new byte[(int) rs.Info.DataSize];
										buffIn.read(retData.cdata);
										retData.dataUnit = rs.Info.DataUnit;
									}
									currFilePointer = buffIn.getFilePointer();
									return retData;
					} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
		}
		
			/**
			 * Holds the RandomAccessFile's monitor across the whole read, so callers that also
			 * synchronize on it cannot move the pointer mid-frame. Versions from 5.3 up (5.3, 6.x,
			 * 7.x) use the JSON record reader with goto_idx; older ones read the next fixed-size
			 * frame at the current pointer and ignore goto_idx.
			 */
			public FrameData  ExtractFileFrame(RandomAccessFile buffIn, int goto_idx)
			{
				synchronized (buffIn) {
					if( majorVersion > 5 || (majorVersion==5 && minorVersion >= 3) )
					{
						return ReadFrameInfo_v5(buffIn, goto_idx);
					}
					else
					{
						return ReadFrameInfo_v4(buffIn, false);
					}
				}
			}
		
		/**
		 * Copies the last frame's controls into GlobalVars and returns true when any compared
		 * value differed. Comparisons run before the range checks, so an out-of-range value
		 * reports a change without being copied: dp 25 against a GlobalVars.depth of 10 returns
		 * true and leaves depth at 10. fl is copied only for 1 to 19, dp only for 2 to 20; tgc,
		 * dr, gain, rev and probeType are always copied.
		 */
		public boolean SyncVars()
		{
			boolean result;
			
			result = false;
			if( GlobalVars.fl != fl )
			{
				result=true;
			}
			if( fl <=0 || fl >=20 )
			{}
			else
				GlobalVars.fl= fl;
			
			if( GlobalVars.depth != dp )
			{
				result=true;
			}
				
			if( dp <=1 || dp >20 )
			{}
			else
			GlobalVars.depth= dp;
			
			for(int i=0; i<4; i++)
			{
				if( GlobalVars.tgc[i] != tgc[i] )
					result=true;
			}
			
			if( GlobalVars.dr != dr )
			{
				result=true;
			}
				
			// GlobalVars.tgc receives this object's array itself; the frame readers replace tgc
			// with a new array before filling it, which keeps later reads from changing it.
			GlobalVars.tgc = tgc;
			GlobalVars.dr= dr;
			
			if( GlobalVars.gain != gain )
			{
				result=true;
			}
			GlobalVars.gain = gain;
			
			// rev 1 means reversed; every other value clears the flag.
			if( rev == 1 )
			{
				if( !GlobalVars.isReverse )
					result=true;
				
				GlobalVars.isReverse= true;
			}
			else
			{
				if( GlobalVars.isReverse )
					result=true;
				
				GlobalVars.isReverse= false;
			}
			
			if( GlobalVars.probetype != probeType )
				result = true;
			
			GlobalVars.probetype = probeType;
			return result;
		}
		
		/**
		 * Saves GlobalVars fl, depth, tgc, dr and the reverse flag into the b-suffixed fields so
		 * restoreVars can put them back after SyncVars applied a record's values; gain and
		 * probetype are not saved. tgcb keeps a reference to the same array, and depth is cast to
		 * int.
		 */
		public void backupVars()
		{
			flb = GlobalVars.fl;
			dpb = (int) GlobalVars.depth;
			tgcb = GlobalVars.tgc;
			drb = GlobalVars.dr;
			
			if( GlobalVars.isReverse )
				revb = 1;
			else
				revb = 0;
		}
		
		/**
		 * Writes back the values from the last backupVars; without a prior backup it writes 0 for
		 * fl, depth and dr, a null tgc and no reverse.
		 */
		public void restoreVars()
		{
			GlobalVars.fl= flb;
			GlobalVars.depth = dpb;
			GlobalVars.tgc= tgcb;
			GlobalVars.dr= drb;
			
			if( revb == 1 )
				GlobalVars.isReverse = true;
			else
				GlobalVars.isReverse = false;
		}

	/**
	 * Reads the two-byte little-endian size field at offset 0 and logs it, with a second log line
	 * when it exceeds 23; the pointer is left at offset 2 and the method returns false.
	 */
	public boolean CheckHeaderVaild(RandomAccessFile mFileReader)
	{
				 byte[] headerSizeb;
				 int headerSize;
				try {
					mFileReader.seek(0);
					headerSizeb = new byte[2];
					mFileReader.read(headerSizeb);
					headerSize = GlobalVars.byteArrayToShortL(headerSizeb);
				Log.e("TimeCheck", mFileReader.getFD().toString()+"CheckHeaderVaild : ...  "+headerSize);
					if( headerSize > 23 )
							Log.e("TimeCheck", mFileReader.getFD().toString()+"CheckHeaderVaild : false  "+headerSize);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			return false;
		}
	
	/**
	 * Returns how many offsets InitIndex stored in arrIdx; the file argument is not read.
	 */
	public long remainSize(RandomAccessFile mFileReader)
	{
				return arrIdx.size();
	}
	
	/**
	 * Reads the size field, the header block and the ID/version through ExtractRecordHeader,
	 * setting majorVersion, minorVersion and, below version 3, the fields that method fills.
	 * Returns "true" on success, the localized ID or version error string for -1 or -2, and
	 * "false" if anything throws.
	 */
	public String getVersion(Context con,RandomAccessFile rf,File targetFile)
	{
		int     headerType= 0;
		byte[] headerSizeb;
		int     headerSize;
		try			 {
						
						// The last four characters of the name pick the size field width: ".hcb",
						// case-sensitive, gives a 4-byte int, e.g. "scan.hcb", and anything else a
						// 2-byte short. A name shorter than four characters makes substring throw,
						// which ends in "false".
						String lastChar = targetFile.getName();
						String firstChars = lastChar.substring(lastChar.length()-4, lastChar.length());
						
						Log.v("TimeCheck", "Name:"+lastChar);
						
						if(firstChars.equals(".hcb"))
							headerType=2;
						else
							headerType=1;
									
					rf.seek(0);
					
					switch(headerType)
					{
					default:
					case 1:					
						headerSizeb = new byte[2];
						break;
					case 2:
						headerSizeb = new byte[4];
						break;
					}
					
					rf.read(headerSizeb);
					
					Log.e("TimeCheck", "fileSize :"+rf.length()+" headerLengthSize:"+headerSizeb.length+"\n"+"headerSizeb:"+headerSizeb.length+" "+GlobalVars.byteArrayToHex(headerSizeb));
					ByteBuffer iBuff = ByteBuffer.wrap(headerSizeb);	
					iBuff.order(ByteOrder.LITTLE_ENDIAN);
					switch(headerType)
					{
					default:
					case 1:
							headerSize = iBuff.getShort();
							break;
					case 2:
							headerSize = iBuff.getInt();
							break;
					}
					
					Log.e("TimeCheck", "headerSizeL :"+headerSize+" ext:"+firstChars);				

					// headerSize bytes follow the size field; a size that reads as negative makes
					// this allocation throw and the method return "false".
					byte[] headerb = new byte[headerSize];
					rf.read(headerb);
					
					
					currFilePointer = rf.getFilePointer();
					
					// The first 40 bytes are re-read only for the log; seeking back to
					// currFilePointer restores the position just after the header block.
					byte[] test = new byte[40];
					rf.seek(0);
					rf.read(test);
					Log.e("TimeCheck", "temp40 :\n"+GlobalVars.byteArrayToHex(test));
					rf.seek(currFilePointer);
					int resultVaild = ExtractRecordHeader(headerb);
					if( resultVaild != 0 )
					{
						if( resultVaild == -1 )
							return con.getString(R.string.READ_FILE_ERR_ID);
						else if( resultVaild == -2 )
							return con.getString(R.string.READ_FILE_ERR_VERSION);
					}

					
					return "true";
						
				} catch (Exception e) {
					e.printStackTrace();
				}
		
		return "false";
		  
	}
	
	//file open and refresh field 
	public String ExtractHeader(Context con,  RandomAccessFile rf) 
	{	
		// Parses only the header and patient/study part of a record, without indexing or reading
		// frames, and sets totalHeaderLength to where that part ends. Returns the ID or version
		// error string for a rejected header and "true" otherwise, even when a later step threw
		// and was only printed.
		byte[] headerSizeb;
		int     headerSize;
		try			 {
					rf.seek(0);
					
					Log.e("TimeCheck", "fileSize :"+rf.length());
					headerSizeb = new byte[2];
					rf.read(headerSizeb);
					
					headerSize = GlobalVars.byteArrayToShortL(headerSizeb);
					
					Log.e("TimeCheck", "headerSizeL :"+headerSize);				

					byte[] headerb = new byte[headerSize];
					rf.read(headerb);
					
					
					currFilePointer = rf.getFilePointer();
					
					byte[] test = new byte[40];
					rf.seek(0);
					rf.read(test);
					Log.e("TimeCheck", "temp40 :\n"+GlobalVars.byteArrayToHex(test));
					// Restoring the position after the header block matters for versions below 3,
					// whose patient block ExtractPatientInfo reads from here.
					rf.seek(currFilePointer);
					int resultVaild = ExtractRecordHeader(headerb);
					if( resultVaild != 0 )
					{
						if( resultVaild == -1 )
							return con.getString(R.string.READ_FILE_ERR_ID);
						else if( resultVaild == -2 )
							return con.getString(R.string.READ_FILE_ERR_VERSION);
					}

					
					if( majorVersion >= 3 && majorVersion <=5 ) //ver 3 ~ 5
					{
						rf.seek(0);
						readByte = new byte[2];
						rf.read(readByte);
						
						
						ByteBuffer readBuff = ByteBuffer.wrap(readByte);	
						readBuff.order(ByteOrder.LITTLE_ENDIAN);
						
						int headerRecSize = readBuff.getShort();
						Log.e("TimeCheck", " jsonSize :"+headerRecSize );
						
						// The header block starts at offset 2 with the 4-byte ID and 2 version
						// bytes, so its JSON part begins at offset 8 and is 6 bytes shorter than
						// the size field: a size of 1030 gives 1024 bytes from offset 8, ending at
						// 1032 where the block ends.
						headerSize = headerRecSize - 6;
						
						headerb = new byte[headerSize];
						rf.seek(0+4+4);
						rf.read(headerb);
						
						String result = null;
						String gsonString;
						try{
							gsonString = new String(headerb);
							// Decoding uses the first key; only a BadPaddingException brings in
							// the second, and a failure there or any other exception leaves
							// through the outer catch with "true".
							result = AES256Cipher.AES_Decode(gsonString, "AES256_KEY_PLACEHOLDER_PRIMARY");
							jObject = new JSONObject(result);
						}catch(BadPaddingException e)
						{
							gsonString = new String(headerb);
							result = AES256Cipher.AES_Decode(gsonString, "AES256_KEY_PLACEHOLDER_LEGACY");
							jObject = new JSONObject(result);
						}
						
						try{
							if( !isInfoSetted)
							{
								
								pInfo = new PatientInfoV6();
								pInfo.setPatientName(jObject.getString("Name"));
								pInfo.setAge(jObject.getString("Age"));
								pInfo.setGender(jObject.getString("Gender"));
								pInfo.setNotes(jObject.getString("Note"));
								
								// getString throws on a missing key, which skips the rest of the
								// patient setup through the catch below; an empty ID falls back to
								// the current GlobalVars patient ID.
								String pID = jObject.getString("ID");
								if( pID != null && pID.length() >0)
									pInfo.setPatientID(pID);
								else
									pInfo.setPatientID(GlobalVars.patientInfo.PatientID);
															
								studyInfo= new StudyInfoV6();
								studyInfo.PatientID=pInfo.PatientID;
								// Any failure here, including a missing Studyid key or a path
								// rejected by checkDicomPath, is answered by creating a new study
								// for the patient.
								try{
									studyInfo.StudyInstanceUID=jObject.getString("Studyid");
									if( studyInfo.StudyInstanceUID != null && !studyInfo.StudyInstanceUID.isEmpty() )
									{
										Log.e("TimeCheck", " CreateStudy :"+studyInfo.StudyInstanceUID);
										byte[] filebyte =  Base64.decode(jObject.getString("StudyDCM"), Base64.DEFAULT);
										// The study ID comes from the file, so both the folder and
										// the .dcm path are checked to resolve inside the DICOM
										// folder before anything is created; an ID with ".." that
										// leaves it makes checkDicomPath throw.
										checkDicomPath(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID);
										checkDicomPath(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm");
										boolean createNewFile=false;
										File file = new File(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID);
										// The DICOM file is written and the study upserted only
										// when the study folder did not exist yet; for an existing
										// folder nothing is written, but StudyDcmPath is still set
										// below to the usual path.
										if( !file.exists() )
										{
											file.mkdirs();
											
											file = new File(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm");
											if( !file.exists() )
											{
												createNewFile=file.createNewFile();
												studyInfo.StudyDcmPath=GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm";
												Log.e("TimeCheck", " CreateStudy createNewFile :"+createNewFile);
												Log.e("TimeCheck", " CreateStudy filebyte :"+(filebyte!=null) );
												Log.e("TimeCheck", " CreateStudy filebyte.length :"+filebyte.length );
												// Written only if this call created the file and the
												// decoded bytes are not empty; the stream is closed
												// in finally even when write fails.
												if( createNewFile && filebyte != null && filebyte.length>0 )
												{
													FileOutputStream fos = new FileOutputStream(file);
													try {
														fos.write(filebyte);
														fos.flush();
													} finally {
														fos.close();
													}
												}
												// The study is registered through GlobalVars.jni
												// only on this creation path.
												GlobalVars.jni.UpsertStudyInfo(studyInfo);
											}
										}
										studyInfo.StudyDcmPath=GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm";
									}
									
								}catch(Exception e){
									e.printStackTrace();
									studyInfo = GlobalVars.jni.CreateNewStudy(pInfo);
								}
								
								// Both "Profile" and "profile" are accepted; if neither exists the
								// exception goes to the catch below.
								try{
									ProfileFname = jObject.getString("Profile");
								}catch(Exception e){
									ProfileFname = jObject.getString("profile");
								}
								
								
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						
					}
					else if( majorVersion <= 5 || majorVersion > 7 )
					{
						// Reached only below major version 3, since 3 to 5 took the branch above
						// and versions over 7 were already rejected; for 6 and 7 nothing is parsed
						// after the header block.
						ExtractPatientInfo(rf,minorVersion);
					}
					
					// For versions 3 to 5 this is offset 8 plus the JSON length; for older files
					// it is the end of the patient block.
					totalHeaderLength=rf.getFilePointer();
					
						
				} catch (Exception e) {
					e.printStackTrace();
				}
		
		return "true";
		  
	}
	
	/**
	 * Applies a decoded JSON header from version 5 up; the file pointer must sit right after the
	 * header block, where the embedded DICOM bytes are read next. It sets geometry, preset and
	 * probe fields, patient and study info, builds the frame index unless isNoInitFileIndex is
	 * true, reads frame 0 into frameImage, loads screen adjustments and converts stored measures
	 * into objList. A Gson parse failure reaches the caller; later failures are printed and end
	 * the method with what was set so far.
	 */
	public void ExtractRecordHeader_v5(String gsonString, final RandomAccessFile frandom,final float w,final float h,int recNumbers, boolean isNoInitFileIndex)
	{
		Log.e("TimeCheck", "no Init:"+isNoInitFileIndex+" gsonString :"+gsonString);
		
		Gson json = new Gson();
		RecordFileFormatHeaderv5 readData = json.fromJson(gsonString, RecordFileFormatHeaderv5.class);
		
		playTime = readData.Info.File.PlayTime+"";
		recordDataSize = (int) readData.Info.File.DataSize;
	
		Log.e("TimeCheck", " playTime :"+playTime );
		
		int lineD = readData.Info.Probe.ScanLineCount;
		int lineD2 = readData.Info.Probe.SampleLineCount;
		
		presetIdx = readData.Info.File.Preset;
		// Preset indexes above 6 fall back to 0; negative values are kept.
		if( presetIdx > 6 )
			presetIdx=0;

		filetype = readData.Info.File.Type;
		
		presetName = readData.Info.File.PresetName;
		if( presetName == null || presetName.isEmpty() )
			presetName = "--";
		
		Log.e("TimeCheck", " lineD1 :"+lineD );

		Log.e("TimeCheck", " lineD2 :"+lineD2 );
		
		linesb = lineD;

		samplesb = lineD2;
		
		
		probeType = readData.Info.Probe.Type;
		
		Log.e("TimeCheck", " probeType :"+probeType );

		try{
							
						if( !isInfoSetted)
						{
							
							pInfo = new PatientInfoV6();
							Log.e("TimeCheck", " ExtractRecordHeader_v5 PID :"+readData.Info.Patient.ID);
							// A non-empty ID from the file is used as is; otherwise the file's
							// other patient fields are kept with the current GlobalVars patient
							// ID.
							if( readData.Info.Patient.ID != null && readData.Info.Patient.ID.length() >0)
							{
								pInfo.setPatientName(readData.Info.Patient.Name);
								pInfo.setBirthDate(readData.Info.Patient.Birthday);
								pInfo.setGender(""+readData.Info.Patient.Sex);
								pInfo.setNotes(readData.Info.Patient.Note);
								pInfo.setPatientID(readData.Info.Patient.ID);
							}
							else
							{
								pInfo = new PatientInfoV6();
								pInfo.setPatientName(readData.Info.Patient.Name);
								pInfo.setBirthDate(readData.Info.Patient.Birthday);
								pInfo.setGender(""+readData.Info.Patient.Sex);
								pInfo.setNotes(readData.Info.Patient.Note);
								pInfo.setPatientID(GlobalVars.patientInfo.PatientID);
							}
							
							
																
							try{
								studyInfo= new StudyInfoV6();
								studyInfo.PatientID=pInfo.PatientID;
								studyInfo.StudyInstanceUID=readData.Info.DICOM.StudyUID;
								if( studyInfo.StudyInstanceUID != null && !studyInfo.StudyInstanceUID.isEmpty() )
								{
									Log.e("TimeCheck", "ExtractRecordHeader_v5 CreateStudy :"+studyInfo.StudyInstanceUID);
									try{
										// The DICOM bytes sit right after the header block and are
										// DataLength bytes long; reading them moves the pointer to
										// the first frame, which startOfFrame below depends on.
										byte[] filebyte =  new byte[(int) readData.Info.DICOM.DataLength];
										frandom.read(filebyte);
										checkDicomPath(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID);
										checkDicomPath(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm");
										
										boolean createNewFile=false;
										File file = new File(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID);
										if( !file.exists() )
										{
											file.mkdirs();
											
											file = new File(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm");
											if( !file.exists() )
											{
												createNewFile=file.createNewFile();
												studyInfo.StudyDcmPath=GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm";
												Log.e("TimeCheck", " CreateStudy createNewFile :"+createNewFile);
												Log.e("TimeCheck", " CreateStudy filebyte :"+(filebyte!=null) );
												Log.e("TimeCheck", " CreateStudy filebyte.length :"+filebyte.length );
												if( createNewFile && filebyte != null && filebyte.length>0 )
												{
													FileOutputStream fos = new FileOutputStream(file);
													try {
														fos.write(filebyte);
														fos.flush();
													} finally {
														fos.close();
													}
												}
												GlobalVars.jni.UpsertStudyInfo(studyInfo);
											}
										}
										studyInfo.StudyDcmPath=GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm";
									}
									catch(Exception e){
										e.printStackTrace();
									}
									
								}
								
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}
						else
						{
							// With patient info already set, the DICOM bytes are still read and
							// dropped, only to move the pointer past them.
							byte[] filebyte =  new byte[(int) readData.Info.DICOM.DataLength];
							frandom.read(filebyte);
						}
				
					objList = new ArrayList<MeasureObject>();

					// Measures are placed around the centre of the w by h view: w 1080 and h 1920
					// give a centre of (540, 960).
					centerX = w/2.0f;
					centerY = h/2.0f;
					
					// Stored positions are converted against a square source of DEFINE.IMAGE_SIZE
					// on each side.
					final float srcW = DEFINE.IMAGE_SIZE;
					final float srcH = DEFINE.IMAGE_SIZE;
					
					startOfFrame = frandom.getFilePointer();

					// With isNoInitFileIndex true, arrIdx must already hold this file's offsets,
					// because from version 5.3 frame 0 is found through arrIdx.get(0); an empty
					// index makes that read return null.
					if( !isNoInitFileIndex )
						InitIndex(frandom);
					
					// Reading frame 0 also refreshes the frame control fields, ready for SyncVars.
					frameImage = ExtractFileFrame(frandom,0);
				
					/// import condition setting info
					bright = readData.ScreenAdjust.Brightness;
					contrast = readData.ScreenAdjust.Contrast;
					graymapID = readData.ScreenAdjust.GraymapIdx;
					
					filterID = readData.ImageFilter.SRI;
					isFrameAve = readData.ImageFilter.Persist;
					frameAveID = readData.ImageFilter.PersistIdx;
					
					scale = readData.ScreenAdjust.Scale;

					Log.e("TimeCheck", " Brightness:"+bright);
					Log.e("TimeCheck", " Contrast:"+contrast);
					
					// Contrast is clamped to 0.5 to 1.5: 2.0 becomes 1.5 and 0.2 becomes 0.5; the
					// last branch is reached only for NaN, which fails every comparison and
					// becomes 1.0.
					if( contrast >= 0.5f && contrast <=1.5f   )
						contrast=contrast;
					else if( contrast < 0.5f )
						contrast=0.5f;
					else if( contrast > 1.5f )
						contrast=1.5f;
					else
						contrast=1.0f;
					
					Log.e("TimeCheck", " Scale:"+scale);

					Log.e("TimeCheck", " centerX:"+centerX+" centerY:"+centerY);
					
					currPreset_user = 0;
					currPreset_app = 0;
					
					final float x = (float) readData.ScreenAdjust.ViewPoint.x;
					final float y = (float) readData.ScreenAdjust.ViewPoint.y;
					
					
					Log.e("TimeCheck", "1 gx[0]:"+x+" gy[1]:"+y);
					
					// The view point becomes gapX and gapY through getPercentToPosition, without
					// the centre offset that measures get.
					float[] position =GlobalVars.getPercentToPosition(srcW, srcH, x, y);
					gapX=position[0];
					gapY=position[1];
					
					// Each measure's vertices are converted the same way and shifted by the
					// centre, so a vertex converting to (-100, 50) lands at (440, 1010) in a 1080
					// by 1920 view. Types not listed below are dropped, and a measure with fewer
					// vertices than its case reads throws, ending the loop through the outer
					// catch.
					if( readData.Measures != null && readData.Measures.size() > 0 )
					{
						for( int i=0; i<readData.Measures.size(); i++ )
						{
							MeasureObject mo = new MeasureObject();
							switch(readData.Measures.get(i).Type)
							{

							case 2: //MEASURE_TYPE_ANNOTATION
								float[] gx = new float[1];				
								float[] gy = new float[1];
								
								float[] pos = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(0).x, readData.Measures.get(i).Veritices.get(0).y);
								gx[0] = pos[0];
								gy[0] = pos[1];
								
								mo.type=2;
								mo.str= readData.Measures.get(i).Text;
								mo.x = gx[0]+centerX;
								mo.y = gy[0]+centerY;

								objList.add(mo);
								
								break;
		
							case 1: //MEASURE_TYPE_Q
								{
									float[] gx4 = new float[4];									
									float[] gy4 = new float[4];
									
									
									float[] pos1 = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(0).x, readData.Measures.get(i).Veritices.get(0).y);
									gx4[0] = (float) pos1[0];
									gy4[0] = (float) pos1[1];
									
									float[] pos2 = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(1).x, readData.Measures.get(i).Veritices.get(1).y);
									gx4[1] = (float) pos2[0];
									gy4[1] = (float) pos2[1];

									float[] pos3 = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(2).x, readData.Measures.get(i).Veritices.get(2).y);
									gx4[2] = (float) pos3[0];
									gy4[2] = (float) pos3[1];
									
									float[] pos4 = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(3).x, readData.Measures.get(i).Veritices.get(3).y);
									gx4[3] = (float) pos4[0];
									gy4[3] = (float) pos4[1];
									
									
									Log.e("TimeCheck", "4 x:"+gx4[3]+" y:"+gy4[3]);

									
									
									mo.type=1;
									mo.Fetaltype=readData.Measures.get(i).FetalType;
									
									mo.x = gx4[0]+centerX;
									mo.y = gy4[0]+centerY;
									mo.x2 = gx4[1]+centerX;
									mo.y2 = gy4[1]+centerY;
									
									mo.x3 = gx4[2]+centerX;
									mo.y3 = gy4[2]+centerY;
									mo.x4 = gx4[3]+centerX;
									mo.y4 = gy4[3]+centerY;
									
									objList.add(mo);
								}
								break;
								
							case 0: //MEASURE_TYPE_LINE
								Log.e("TimeCheck", "Veritices[0]x:"+readData.Measures.get(i).Veritices.get(0).x);
								Log.e("TimeCheck", "Veritices[1]x:"+readData.Measures.get(i).Veritices.get(1).x);
								Log.e("TimeCheck", "Veritices[0]y:"+readData.Measures.get(i).Veritices.get(0).y);
								Log.e("TimeCheck", "Veritices[1]y:"+readData.Measures.get(i).Veritices.get(1).y);
								
								float[] pos5 = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(0).x, readData.Measures.get(i).Veritices.get(0).y);
								float x1 =  pos5[0];
								float y1 = pos5[1];
								

								float[] pos6 = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(1).x, readData.Measures.get(i).Veritices.get(1).y);
								float x2 =  pos6[0] ;
								float y2 = pos6[1];
								
								mo.type=0;
								mo.Fetaltype= readData.Measures.get(i).FetalType;
								mo.VolumeType= readData.Measures.get(i).VolumeType;
								
								mo.x = x1 +centerX;
								mo.y = y1 +centerY;
								mo.x2 = x2 +centerX;
								mo.y2 = y2 +centerY;
																	
								objList.add(mo);
								break;
							case 3://MEASURE_TYPE_AUTO_FETAL
								
								// Auto fetal measures carry no points; their Length goes into both
								// FetalLength and VolumeLength.
								mo.type= 3;
								mo.Fetaltype=readData.Measures.get(i).FetalType;
								mo.VolumeType=readData.Measures.get(i).VolumeType;
								mo.FetalLength=readData.Measures.get(i).Length;
								mo.VolumeLength=readData.Measures.get(i).Length;

								objList.add(mo);
								
								break;

							case 4://MEASURE_TYPE_ANGLE
								
								float[] gx5 = new float[3];									
								float[] gy5 = new float[3];
								
								
								float[] pos7 = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(0).x, readData.Measures.get(i).Veritices.get(0).y);
								gx5[0] = (float) pos7[0];
								gy5[0] = (float) pos7[1];
								
								float[] pos8 = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(1).x, readData.Measures.get(i).Veritices.get(1).y);
								gx5[1] = (float) pos8[0];
								gy5[1] = (float) pos8[1];

								float[] pos9 = GlobalVars.getPercentToPosition(srcW, srcH, readData.Measures.get(i).Veritices.get(2).x, readData.Measures.get(i).Veritices.get(2).y);
								gx5[2] = (float) pos9[0];
								gy5[2] = (float) pos9[1];
								
								mo.type=4;
								mo.Fetaltype=readData.Measures.get(i).FetalType;
								
								mo.x = gx5[0] +centerX;
								mo.y = gy5[0] +centerY;
								mo.x2 = gx5[1]+centerX;
								mo.y2 = gy5[1]+centerY;
								mo.x3 = gx5[2]+centerX;
								mo.y3 = gy5[2]+centerY;
								objList.add(mo);
								
								break;
				
							case 10: //EPQ
								// Types 10, 11, 12 and 20 to 22 keep their stored vertex values as
								// they are, with no conversion and no centre offset.
								mo.type=10;
								mo.Fetaltype=readData.Measures.get(i).FetalType;
								mo.VolumeType=readData.Measures.get(i).VolumeType;

								mo.x = readData.Measures.get(i).Veritices.get(0).x;
								mo.y = readData.Measures.get(i).Veritices.get(0).y;
								
								objList.add(mo);
								
								break;
							case 20:
							case 21:
							case 22:
								mo.type=readData.Measures.get(i).Type;
								mo.Fetaltype=readData.Measures.get(i).FetalType;
								mo.VolumeType=readData.Measures.get(i).VolumeType;

								mo.x = readData.Measures.get(i).Veritices.get(0).x;
								mo.y = readData.Measures.get(i).Veritices.get(0).y;
								mo.x2 = readData.Measures.get(i).Veritices.get(1).x;
								mo.y2 = readData.Measures.get(i).Veritices.get(1).y;
								
								objList.add(mo);
								
								break;
								
							case 11: //volume A
							case 12: //volume C
								mo.type=readData.Measures.get(i).Type;
								mo.Fetaltype=readData.Measures.get(i).FetalType;
								mo.VolumeType=readData.Measures.get(i).VolumeType;

								mo.x = readData.Measures.get(i).Veritices.get(0).x;
								mo.y = readData.Measures.get(i).Veritices.get(0).y;

								mo.x2 = readData.Measures.get(i).Veritices.get(1).x;
								mo.y2 = readData.Measures.get(i).Veritices.get(1).y;
								
								objList.add(mo);
								
								break;
							}
						}
					}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
			
		
	//file open and refresh field 
	public String ExtractRecordFile(Context con, final  RandomAccessFile frandom, final float w,final float h,final int recNumbers) 
	{	
		// Always builds a fresh frame index by passing false for isNoInitFileIndex.
		return ExtractRecordFile(con, frandom, w, h, recNumbers, false);
	}
	
	/**
	 * Validates the header, then parses the rest by major version (3 and 4 here, 5 and up through
	 * ExtractRecordHeader_v5, older binary layouts below), building the frame index, reading frame
	 * 0 into frameImage and collecting measures. w and h are the view size used to centre
	 * measures; recNumbers matters only for old files, where 1 makes the bytes after frame 0 be
	 * read as settings and measures. Returns an error string for a bad ID or version and "true"
	 * otherwise, including after a caught exception.
	 */
	public String ExtractRecordFile(Context con, final  RandomAccessFile frandom, final float w,final float h,final int recNumbers, boolean isNoInitFileIndex)
	{
		try			 {
					frandom.seek(0);
					Log.e("TimeCheck", "w :"+w);
					Log.e("TimeCheck", "h :"+h);
					
					Log.e("TimeCheck", "fileSize :"+frandom.length());
					byte[] headerSizeb = new byte[2];

					frandom.read(headerSizeb);
					int headerSize = GlobalVars.byteArrayToShortL(headerSizeb);
					
					Log.e("TimeCheck", "headerSizeL :"+headerSize);
					
					byte[] headerb = new byte[headerSize];
					frandom.read(headerb);
					
					
					currFilePointer = frandom.getFilePointer();
					
					byte[] test = new byte[40];
					frandom.seek(0);
					frandom.read(test);
					Log.e("TimeCheck", "temp40 :\n"+GlobalVars.byteArrayToHex(test));
					frandom.seek(currFilePointer);
					int resultVaild = ExtractRecordHeader(headerb);
					if( resultVaild  != 0 )
					{
						if( resultVaild == -1 )
							return con.getString(R.string.READ_FILE_ERR_ID);
						else if( resultVaild == -2 )
							return con.getString(R.string.READ_FILE_ERR_VERSION);
					}
						
					String result = null;
					String gsonString;
					// Unlike ExtractHeader, major version 5 is not handled here but by the JSON
					// header path further down.
					if( majorVersion >= 3 && majorVersion < 5 ) //ver 3, 4
					{
						frandom.seek(0);
						readByte = new byte[2];
						frandom.read(readByte);
						
						
						ByteBuffer readBuff = ByteBuffer.wrap(readByte);	
						readBuff.order(ByteOrder.LITTLE_ENDIAN);
						
						int headerRecSize = readBuff.getShort();
						Log.e("TimeCheck", "majorVersion:"+majorVersion+" jsonSize :"+headerRecSize );
						
						headerSize = headerRecSize - 6;
						
						headerb = new byte[headerSize];
						frandom.seek(0+4+4);
						frandom.read(headerb);
						try{
							gsonString = new String(headerb);
							result = AES256Cipher.AES_Decode(gsonString, "AES256_KEY_PLACEHOLDER_PRIMARY");
							jObject = new JSONObject(result);
						}catch(BadPaddingException e)
						{
							gsonString = new String(headerb);
							result = AES256Cipher.AES_Decode(gsonString, "AES256_KEY_PLACEHOLDER_LEGACY");
							jObject = new JSONObject(result);
						}
									
							// These keys are required; a missing one throws to the outer catch,
							// leaving the parse unfinished while the method still returns "true".
							playTime = jObject.getString("PlayTime");
							recordDataSize=jObject.getInt("RecordDataSize");
							recordInfoSize=jObject.getInt("RecordInfoSize");
							
							Log.e("TimeCheck", " playTime :"+playTime );
							
							// HorizontalLineCount feeds linesb and VerticalLineCount samplesb,
							// which size every old-format frame indexed and read later.
							int lineD = jObject.getInt("HorizontalLineCount");
							linesb = lineD;
							lineD = jObject.getInt("VerticalLineCount");
							samplesb = lineD;
							
							Log.e("TimeCheck", " lineD1 :"+linesb );
							Log.e("TimeCheck", " lineD2 :"+samplesb );
							
							probeType = jObject.getInt("ProbeType");
							Log.e("TimeCheck", " probeType :"+probeType );
							
							
						// Same patient and study setup as in ExtractHeader, except that a Studyid
						// or path failure is only printed here, with no new study created.
						try{	
							if( !isInfoSetted)
							{
								
								pInfo = new PatientInfoV6();
								pInfo.setPatientName(jObject.getString("Name"));
								pInfo.setAge(jObject.getString("Age"));
								pInfo.setGender(jObject.getString("Gender"));
								pInfo.setNotes(jObject.getString("Note"));
								
								String pID = jObject.getString("ID");
								if( pID != null && pID.length() >0)
									pInfo.setPatientID(pID);
								else
									pInfo.setPatientID(GlobalVars.patientInfo.PatientID);
								
								
								
								studyInfo= new StudyInfoV6();
								studyInfo.PatientID=pInfo.PatientID;
								studyInfo.StudyInstanceUID = jObject.getString("Studyid");
								if( studyInfo.StudyInstanceUID != null && !studyInfo.StudyInstanceUID.isEmpty() )
								{
									Log.e("TimeCheck", " CreateStudy :"+studyInfo.StudyInstanceUID);
									byte[] filebyte =  Base64.decode(jObject.getString("StudyDCM"), Base64.DEFAULT);
									checkDicomPath(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID);
									checkDicomPath(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm");
									boolean createNewFile=false;
									File file = new File(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID);
									if( !file.exists() )
									{
										file.mkdirs();
										
										file = new File(GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm");
										if( !file.exists() )
										{
											createNewFile=file.createNewFile();
											studyInfo.StudyDcmPath=GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm";
											Log.e("TimeCheck", " CreateStudy createNewFile :"+createNewFile);
											Log.e("TimeCheck", " CreateStudy filebyte :"+(filebyte!=null) );
											Log.e("TimeCheck", " CreateStudy filebyte.length :"+filebyte.length );
											if( createNewFile && filebyte != null && filebyte.length>0 )
											{
												FileOutputStream fos = new FileOutputStream(file);
												try {
													fos.write(filebyte);
													fos.flush();
												} finally {
													fos.close();
												}
											}
											GlobalVars.jni.UpsertStudyInfo(studyInfo);
										}
									}
									studyInfo.StudyDcmPath=GlobalVars.DicomDirPath+pInfo.PatientID+"/"+studyInfo.StudyInstanceUID+"/"+studyInfo.StudyInstanceUID+".dcm";
									
								}
							}
							
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						objList = new ArrayList<MeasureObject>();

						centerX = w/2.0f;
						centerY = h/2.0f;
						
						final float srcW = DEFINE.IMAGE_SIZE;
						final float srcH = DEFINE.IMAGE_SIZE;
						
						// The first frame follows the decoded JSON part, at offset 8 plus its
						// length.
						startOfFrame = frandom.getFilePointer();

						if( !isNoInitFileIndex )
							InitIndex(frandom);
						
						frameImage = ExtractFileFrame(frandom,0);
					
						/// import condition setting info
						bright = jObject.getInt("Brightness");

						
						contrast = (float)jObject.getDouble("Contrast");
						// GraymapID is optional; without it graymapID keeps its earlier value.
						try {
							graymapID=jObject.getInt("GraymapID");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						scale = (float)jObject.getDouble("Scale");
						

						Log.e("TimeCheck", " Brightness:"+bright);
						Log.e("TimeCheck", " Contrast:"+contrast);
						
						if( contrast >= 0.5f && contrast <=1.5f   )
							contrast=contrast;
						else if( contrast < 0.5f )
							contrast=0.5f;
						else if( contrast > 1.5f )
							contrast=1.5f;
						else
							contrast=1.0f;
						
						Log.e("TimeCheck", " Scale:"+scale);

						Log.e("TimeCheck", " centerX:"+centerX+" centerY:"+centerY);
						
						/// import condition setting info

						JSONObject jObjAdjust = null;
						
						// The Adjust object and PresetType sit in one try: a JSONException in
						// either leaves the remaining values as they were, e.g. gamma 1.0 and
						// grayMax 255 from the constructor.
						try{
							jObjAdjust = jObject.getJSONObject("Adjust");
							if( jObjAdjust != null )
							{
								gamma = (float) jObjAdjust.getDouble("gamma");
								
								sigmoid = (float) jObjAdjust.getDouble("Sigmoid");
								sigcenter = (float) jObjAdjust.getDouble("Sigcenter");
				
								grayMin = jObjAdjust.getInt("graymin");
								grayMax = jObjAdjust.getInt("graymax");
									
								grayUseOffsetMin = jObjAdjust.getBoolean("grayUseOffsetMin");
								grayUseOffsetMax = jObjAdjust.getBoolean("grayUseOffsetMax");	
							}
							
							if( majorVersion > 3 )
							{
								currPreset_user = jObject.getInt("PresetType");
								currPreset_app = 0;
							}
							else
							{
								currPreset_user = jObject.getInt("PresetType");
								currPreset_app = 0;
							}
							
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
						
						// gx and gy are scratch arrays reused by every object below; each case
						// reads its points, converts them in place, then adds the centre.
						float[] gx = new float[4];
						float[] gy = new float[4];
						gx[0] = (float) jObject.getDouble("Focus X");
						gy[0] = (float) jObject.getDouble("Focus Y");
						
						Log.e("TimeCheck", "1 gx[0]:"+gx[0]+" gy[1]:"+gy[0]);
						
						float position[] =GlobalVars.getPercentToPosition(srcW, srcH, gx[0], gy[0]);
						gapX=position[0];
						gapY=position[1];

						// A record without an Objects array has no measures.
						try{
							jArray =jObject.getJSONArray("Objects");
						}catch(JSONException e)
						{
							jArray=null;
						}
						
						if( jArray != null )
						{
							for( int i=0; i<jArray.length(); i++ )
							{
								JSONObject obj = jArray.getJSONObject(i);
								MeasureObject mo = new MeasureObject();
								switch(obj.getInt("Type") )
								{

								case 2: //MEASURE_TYPE_ANNOTATION
									// Point keys are literal names containing a dot, not nested
									// paths.
									gx[1] = (float) obj.getDouble("Point1.X");
									gy[1] = (float) obj.getDouble("Point1.Y");
									
									float[] pos = GlobalVars.getPercentToPosition(srcW, srcH, gx[1], gy[1]);
									gx[0] = pos[0];
									gy[0] = pos[1];
									
									mo.type=2;
									mo.str= obj.getString("Annotation");
									mo.x = gx[0]+centerX;
									mo.y = gy[0]+centerY;

									objList.add(mo);
									break;
			
								case 1: //MEASURE_TYPE_Q
									gx[0] = (float) obj.getDouble("Point1.X");
									gy[0]= (float) obj.getDouble("Point1.Y");
									Log.e("TimeCheck", "1 pos[0]:"+gx[0]+" pos[1]:"+gy[0]);
									
									float[] pos1 = GlobalVars.getPercentToPosition(srcW, srcH, gx[0], gy[0]);
									gx[0] = pos1[0];
									gy[0] = pos1[1];
									
									Log.e("TimeCheck", "1 x:"+gx[0]+" y:"+gy[0]);
									
									gx[1] = (float) obj.getDouble("Point2.X");
									gy[1]= (float) obj.getDouble("Point2.Y");
									Log.e("TimeCheck", "2 pos[0]:"+gx[1]+" pos[1]:"+gy[1]);
									
									float[] pos2 = GlobalVars.getPercentToPosition(srcW, srcH, gx[1], gy[1]);
									gx[1] = pos2[0];
									gy[1] = pos2[1];
									
									
									Log.e("TimeCheck", "2 x:"+gx[1]+" y:"+gy[1]);


									gx[2] = (float) obj.getDouble("Point3.X");
									gy[2]= (float) obj.getDouble("Point3.Y");
									Log.e("TimeCheck", "3 pos[0]:"+gx[2]+" pos[1]:"+gy[2]);
									
									float[] pos3 = GlobalVars.getPercentToPosition(srcW, srcH, gx[2], gy[2]);
									gx[2] = pos3[0];
									gy[2] = pos3[1];
									
									
									Log.e("TimeCheck", "3 x:"+gx[2]+" y:"+gy[2]);
									
									gx[3] = (float) obj.getDouble("Point4.X");
									gy[3]= (float) obj.getDouble("Point4.Y");
									Log.e("TimeCheck", "4 pos[0]:"+gx[3]+" pos[1]:"+gy[3]);
									
									float[] pos4 = GlobalVars.getPercentToPosition(srcW, srcH, gx[3], gy[3]);
									gx[3] = pos4[0];
									gy[3] = pos4[1];
									
									
									Log.e("TimeCheck", "4 x:"+gx[3]+" y:"+gy[3]);

									
									mo.type=1;
									mo.Fetaltype=obj.getInt("Fetaltype");
									
									mo.x = gx[0]+centerX;
									mo.y = gy[0]+centerY;
									mo.x2 = gx[1]+centerX;
									mo.y2 = gy[1]+centerY;
									
									mo.x3 = gx[2]+centerX;
									mo.y3 = gy[2]+centerY;
									mo.x4 = gx[3]+centerX;
									mo.y4 = gy[3]+centerY;
									
									objList.add(mo);
									break;
									
								case 0: //MEASURE_TYPE_LINE

									gx[0] = (float) obj.getDouble("Point1.X");
									gy[0]= (float) obj.getDouble("Point1.Y");
									gx[1] = (float) obj.getDouble("Point2.X");
									gy[1]= (float) obj.getDouble("Point2.Y");
								
									float[] pos5 = GlobalVars.getPercentToPosition(srcW, srcH, gx[0], gy[0]);
									gx[0] = pos5[0];
									gy[0] = pos5[1];
									

									float[] pos6 = GlobalVars.getPercentToPosition(srcW, srcH, gx[1], gy[1]);
									gx[1] = pos6[0];
									gy[1] = pos6[1];
									
									mo.type=0;
									mo.Fetaltype=obj.getInt("Fetaltype");	
									
									mo.x = gx[0]+centerX;
									mo.y = gy[0]+centerY;
									mo.x2 = gx[1]+centerX;
									mo.y2 = gy[1]+centerY;
									
									
									objList.add(mo);
									break;
								case 3://MEASURE_TYPE_AUTO_FETAL
									
									mo.type=3;
									mo.Fetaltype=obj.getInt("Fetaltype");
									mo.FetalLength=obj.getDouble("FetalLength");

									objList.add(mo);
									
									break;

								case 4://MEASURE_TYPE_ANGLE
									// Angle points use slots 1 to 3 of the scratch arrays; slot 0
									// is not used for them.
									gx[1]= (float) obj.getDouble("Point1.X");
									gy[1]= (float) obj.getDouble("Point1.Y");
									
									float[] pos7 = GlobalVars.getPercentToPosition(srcW, srcH, gx[1], gy[1]);
									gx[1] = pos7[0];
									gy[1] = pos7[1];

									gx[2]= (float) obj.getDouble("Point2.X");
									gy[2]= (float) obj.getDouble("Point2.Y");
									
									float[] pos8 = GlobalVars.getPercentToPosition(srcW, srcH, gx[2], gy[2]);
									gx[2] = pos8[0];
									gy[2] = pos8[1];
									
									gx[3]= (float) obj.getDouble("Point3.X");
									gy[3]= (float) obj.getDouble("Point3.Y");
									
									float[] pos9= GlobalVars.getPercentToPosition(srcW, srcH, gx[3], gy[3]);
									gx[3] = pos9[0];
									gy[3] = pos9[1];
									
									mo.type=4;
									mo.Fetaltype=obj.getInt("Fetaltype");
									
									mo.x = gx[1]+centerX;
									mo.y = gy[1]+centerY;
									mo.x2 = gx[2]+centerX;
									mo.y2 = gy[2]+centerY;
									mo.x3 = gx[3]+centerX;
									mo.y3 = gy[3]+centerY;
									
									objList.add(mo);
									break;
								}
							}
						}
							
					}
					else   if( majorVersion >= 5 ) //ver 5
					{
						
						// The block is decoded the same way, and the JSON text goes to
						// ExtractRecordHeader_v5 with the pointer left after it, where the DICOM
						// bytes begin.
						frandom.seek(0);
						readByte = new byte[2];
						frandom.read(readByte);
						
						
						ByteBuffer readBuff = ByteBuffer.wrap(readByte);	
						readBuff.order(ByteOrder.LITTLE_ENDIAN);
						
						int headerRecSize = readBuff.getShort();
						Log.e("TimeCheck", " jsonSize :"+headerRecSize );
						
						headerSize = headerRecSize - 6;
						
						headerb = new byte[headerSize];
						frandom.seek(0+4+4);
						frandom.read(headerb);
						try{
							gsonString = new String(headerb);
							result = AES256Cipher.AES_Decode(gsonString, "AES256_KEY_PLACEHOLDER_PRIMARY");
						}catch(BadPaddingException e)
						{
							gsonString = new String(headerb);
							result = AES256Cipher.AES_Decode(gsonString, "AES256_KEY_PLACEHOLDER_LEGACY");
						}
						
						// When decoding yields null the body is not parsed and only the header
						// fields are set.
						if( result != null )
							ExtractRecordHeader_v5(result, frandom, w, h, recNumbers, isNoInitFileIndex);
					}
					else
					{
						// Below version 3 the binary patient block follows the header block
						// directly, and frames follow it.
						ExtractPatientInfo( frandom,minorVersion);
						
						startOfFrame = frandom.getFilePointer();

						if( !isNoInitFileIndex )
							InitIndex(frandom);
						
						frameImage = ExtractFileFrame(frandom,0);
					
						// For a single-frame record everything after frame 0 is a little-endian
						// trailer: a brightness int, then contrast, scale and focus x/y floats, 20
						// bytes in all, then tagged measure objects up to the end of the file.
						if( recNumbers == 1 )
						{
							objList = new ArrayList<MeasureObject>();

							final float srcW = DEFINE.IMAGE_SIZE;
							final float srcH = DEFINE.IMAGE_SIZE;
							
							centerX = w/2.0f;
							centerY = h/2.0f;
							
							byte[] data = new byte[ (int) (frandom.length()-frandom.getFilePointer())];
							frandom.read(data);
							buff = ByteBuffer.wrap(data);
							buff.order(ByteOrder.LITTLE_ENDIAN); // if you want little-endian
							
							// import condition setting info
							bright = buff.getInt();
							contrast = buff.getFloat();
							
							Log.e("TimeCheck", " contrast:"+contrast);
							
							if( contrast >= 0.5f && contrast <=1.5f   )
								contrast=contrast;
							else if( contrast < 0.5f )
								contrast=0.5f;
							else if( contrast > 1.5f )
								contrast=1.5f;
							else
								contrast=1.0f;
							
							scale = buff.getFloat();
							
							Log.e("TimeCheck", " scale:"+scale);
	
							Log.e("TimeCheck", " centerX:"+centerX+" centerY:"+centerY);

							float[] gx = new float[4];
							float[] gy = new float[4];
							gx[0] = buff.getFloat();
							gy[0] = buff.getFloat();
							
							Log.e("TimeCheck", "1 gx[0]:"+gx[0]+" gy[1]:"+gy[0]);
							
							float position[] =GlobalVars.getPercentToPosition(srcW, srcH, gx[0], gy[0]);
							gapX=position[0];
							gapY=position[1];
							
							Log.e("TimeCheck", "w:"+srcW+" h:"+srcH+" 1 gx[0]:"+position[0]+" gy[1]:"+position[1]);

							// Each object starts with an int type; a type not handled here
							// consumes only those 4 bytes, and a truncated object throws
							// BufferUnderflowException into the outer catch.
							while( buff.remaining() > 0 )
							{
								int type = buff.getInt();

								// A line object holds two points, 16 bytes, each converted and
								// shifted by the centre.
								if( type == 0 )
								{
									gx[0] = buff.getFloat();
									gy[0] = buff.getFloat();
									float[] pos = GlobalVars.getPercentToPosition(srcW, srcH, gx[0], gy[0]);
									gx[0] = pos[0];
									gy[0] = pos[1];
									
									gx[1] = buff.getFloat();
									gy[1] = buff.getFloat();
									float[] pos1 = GlobalVars.getPercentToPosition(srcW, srcH, gx[1], gy[1]);
									gx[1] = pos1[0];
									gy[1] = pos1[1];
									
									MeasureObject mo = new MeasureObject();
									mo.type=0;
									mo.x = gx[0]+centerX;
									mo.y = gy[0]+centerY;
									mo.x2 = gx[1]+centerX;
									mo.y2 = gy[1]+centerY;
									
									objList.add(mo);
									continue;
								}
								
								
								if( type == 0 )
								{
									gx[0] = buff.getFloat();
									gy[0] = buff.getFloat();
									float[] pos = GlobalVars.getPercentToPosition(srcW, srcH, gx[0], gy[0]);
									gx[0] = pos[0];
									gy[0] = pos[1];
									
									gx[1] = buff.getFloat();
									gy[1] = buff.getFloat();
									float[] pos1 = GlobalVars.getPercentToPosition(srcW, srcH, gx[1], gy[1]);
									gx[1] = pos1[0];
									gy[1] = pos1[1];
									
									MeasureObject mo = new MeasureObject();
									mo.type=0;
									mo.x = gx[0]+centerX;
									mo.y = gy[0]+centerY;
									mo.x2 = gx[1]+centerX;
									mo.y2 = gy[1]+centerY;
									
									objList.add(mo);
								}
								else if( type == 1 )
								{
									// A type 1 object holds four points, 32 bytes, converted and
									// centred like the line.
									gx[0] = buff.getFloat();
									gy[0] = buff.getFloat();
									
									Log.e("TimeCheck", "1 pos[0]:"+gx[0]+" pos[1]:"+gy[0]);
									
									float[] pos = GlobalVars.getPercentToPosition(srcW, srcH, gx[0], gy[0]);
									gx[0] = pos[0];
									gy[0] = pos[1];
									

									Log.e("TimeCheck", "1 x:"+gx[0]+" y:"+gy[0]);

									gx[1] = buff.getFloat();
									gy[1]= buff.getFloat();
									
									Log.e("TimeCheck", "2 pos[0]:"+gx[1]+" pos[1]:"+gy[1]);
									
									float[] pos2 = GlobalVars.getPercentToPosition(srcW, srcH, gx[1], gy[1]);
									gx[1] = pos2[0];
									gy[1] = pos2[1];
									
									
									Log.e("TimeCheck", "2 x:"+gx[1]+" y:"+gy[1]);
									
									gx[2] = buff.getFloat();
									gy[2]= buff.getFloat();

									Log.e("TimeCheck", "3 pos[0]:"+gx[2]+" pos[1]:"+gy[2]);
									
									
									float[] pos3 = GlobalVars.getPercentToPosition(srcW, srcH, gx[2], gy[2]);
									gx[2] = pos3[0];
									gy[2] = pos3[1];
									
									
									Log.e("TimeCheck", "3 x:"+gx[2]+" y:"+gy[2]);
									
									gx[3] = buff.getFloat();
									gy[3]= buff.getFloat();
									
									Log.e("TimeCheck", "4 pos[0]:"+gx[3]+" pos[1]:"+gy[3]);
									
									float[] pos4 = GlobalVars.getPercentToPosition(srcW, srcH, gx[3], gy[3]);
									gx[3] = pos4[0];
									gy[3] = pos4[1];
									
									
									Log.e("TimeCheck", "4 x:"+gx[3]+" y:"+gy[3]);

									MeasureObject mo = new MeasureObject();
									mo.type=1;
									
									mo.x = gx[0]+centerX;
									mo.y = gy[0]+centerY;
									mo.x2 = gx[1]+centerX;
									mo.y2 = gy[1]+centerY;
									
									mo.x3 = gx[2]+centerX;
									mo.y3 = gy[2]+centerY;
									mo.x4 = gx[3]+centerX;
									mo.y4 = gy[3]+centerY;

									Log.e("TimeCheck", "x:"+mo.x+" y:"+mo.y);
									Log.e("TimeCheck", "x2:"+mo.x2+" y2:"+mo.y2);
									Log.e("TimeCheck", "x3:"+mo.x3+" y3:"+mo.y3);
									Log.e("TimeCheck", "x4:"+mo.x4+" y4:"+mo.y4);
									
									
									
									objList.add(mo);
								}
								else if( type == 2 )
								{
									// A type 2 object holds one point, then an int length and that
									// many text bytes, decoded with the default charset.
									gx[0] = buff.getFloat();
									gy[0] = buff.getFloat();
									
									float[] pos = GlobalVars.getPercentToPosition(srcW, srcH, gx[0], gy[0]);
									
									gx[0] = pos[0];
									gy[0] = pos[1];
									
									
									byte[] textNamesb = new byte[buff.getInt()];
									buff.get(textNamesb);
									
									
									MeasureObject mo = new MeasureObject();
									mo.type=2;
									mo.str = new String(textNamesb);
									mo.x = gx[0]+centerX;
									mo.y = gy[0]+centerY;
									objList.add(mo);
								}
								
							}
							
						}
										
					}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors after a valid header are only printed, so callers see "true" whenever the ID and
		// version checks passed.
		return "true";
	}

	/**
	 * Returns the list built by the last parse; it is null until a parse reaches the measure step,
	 * and an old-format parse with recNumbers other than 1 leaves the previous list in place.
	 */
	public ArrayList<MeasureObject> getMeasureObjects()
	{
		return objList;
	}

	/**
	 * Throws IOException unless path, resolved with getCanonicalPath, lies under the canonical
	 * DICOM folder. The separator appended to the base stops a sibling such as /data/dicom2 from
	 * matching a base of /data/dicom. Callers run it on both the study folder and the .dcm file
	 * before creating either.
	 */
	private static void checkDicomPath(String path) throws IOException
	{
		String base = new File(GlobalVars.DicomDirPath).getCanonicalPath();
		if( !base.endsWith(File.separator) )
			base = base + File.separator;
		String target = new File(path).getCanonicalPath();
		if( !target.startsWith(base) )
			throw new IOException("Path outside DICOM folder: " + path);
	}

	/**
	 * Walks the frame records from the current position, which must equal startOfFrame, storing
	 * each record's start offset in arrIdx, then seeks back to startOfFrame. From version 5.3 a
	 * record is a 4-byte length, JSON and Info.DataSize payload bytes, read here with org.json;
	 * older files are fixed frames of linesb*samplesb+44 bytes. An exception stops the walk with
	 * the entries found so far and skips the seek back.
	 */
	public void InitIndex(RandomAccessFile frandom) {
		try{
			long now2 = System.currentTimeMillis();
			arrIdx = new ArrayList<Long>();
			arrIdx.add(startOfFrame);
			arrBIdx.add(0);
			long remainSize=(frandom.length()-startOfFrame);
			long currPoint = frandom.getFilePointer();
			
			while( remainSize > 0 )
			{
				if( majorVersion > 5 || (majorVersion==5 && minorVersion >= 3) )
				{
										// Reading the length and JSON leaves the pointer at the
										// payload, so the seeks below measure dataSize from there
										// to land on the next record's length field.
										byte[] jsonBuff = new byte[4];							
										frandom.read(jsonBuff);
										int jsonsize = 	GlobalVars.byteArrayToIntL(jsonBuff);
										
										jsonBuff = new byte[jsonsize];
										frandom.read(jsonBuff);				
										String gsonString = new String(jsonBuff);
										JSONObject obj= new JSONObject(gsonString);
										JSONObject info = obj.getJSONObject("Info");
										JSONObject frame = obj.getJSONObject("Frame");
				
										int type =0;
										type = frame.getInt("Type");
										int dataSize = info.getInt("DataSize");
										// colour doppler frames are not indexed on their own
										if( type ==1 )
										{
											// A colour record marks the file and the global
											// Doppler settings as Doppler and gets no entry;
											// ReadFrameInfo_v5 reaches it only as the record after
											// a B frame.
											isDopplerFile = true;
											GlobalVars.dopplerParam.isDoppler=true;
											frandom.seek(frandom.getFilePointer()+dataSize);
										}
										else
										{
											// Types 2 and 3 get an arrIdx entry as well; only type
											// 0 records are also listed in arrBIdx, by their
											// position in arrIdx.
											arrIdx.add(currPoint);
											if( type == 0 )
												arrBIdx.add(arrIdx.size()-1);
												
											frandom.seek( frandom.getFilePointer()+dataSize);
										}
										
				}
				else
				{
					// Any remaining bytes, even fewer than one frame, get an entry, since the loop
					// only checks that something is left.
					arrIdx.add(currPoint);
					frandom.seek(frandom.getFilePointer()+linesb*samplesb+44);
				}
											
				currPoint=frandom.getFilePointer();
				remainSize=frandom.length()-currPoint;	
			}
			
            // Returning to startOfFrame matters because old-format reads take the next frame at
            // the current pointer.
            frandom.seek(startOfFrame);

			Log.e("TimeCheck", "InitTime:"+(System.currentTimeMillis()-now2));
			
			
		}catch(Exception e){
			e.printStackTrace();
			
		}
	}

	public void ExtractHeaderV6(Context con, RandomAccessFile rf) {
	}
	
}
