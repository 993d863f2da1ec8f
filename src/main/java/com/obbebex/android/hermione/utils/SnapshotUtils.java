/*
 * Writes scan snapshots (.hcp) and cine recordings (.hcm), and imports exported archives back into
 * the app's files directory and the database reached through GlobalVars.jni. WriteFileHeaderGson
 * starts every written file with an 8-byte prefix, an AES-encoded Gson header and the current
 * study's DICOM bytes. takeSnapshotBitmap then appends one length-prefixed frame per image mode,
 * built by getFrameHeader. A recording is opened by RecordInit, held open in
 * GlobalVars.fOutputStream and finished by RecordStop, which share the two static recording
 * fields, so RecordInit must run first. ImportProcess reads the file version and hands off to
 * ImportProcessV6 or ImportProcessV5, which unpack the payload, keep paths inside the files
 * directory through resolveImportPath, and upsert patient, study, snapshot and DICOM rows.
 */
package com.obbebex.android.hermione.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.obbebex.android.hermione.common.DiagView;
import com.obbebex.android.hermione.common.DicomConverter;
import com.obbebex.android.hermione.common.FetalObject;
import com.obbebex.android.hermione.common.GlobalVars;
import com.obbebex.android.hermione.common.LineView;
import com.obbebex.android.hermione.common.MmodeDrawView;
import com.obbebex.android.hermione.common.PWDrawView;
import com.obbebex.android.hermione.common.PwmMaesureObject;
import com.obbebex.android.hermione.common.RecordExtractor;
import com.obbebex.android.hermione.common.SnapData;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.DcmFileInfo;
import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members, with state shared through GlobalVars and the two recording fields below;
 * nothing here is tied to an instance.
 */
public class SnapshotUtils {
    /**
     * ID of the recording that RecordInit started: its start time in milliseconds as a string. The
     * same value names the recording's folder and becomes the SnapshotID that RecordStop
     * registers.
     */
    public static String mRecordFileID;
    /**
     * Start time in milliseconds set by RecordInit. RecordStop subtracts it from the current time
     * to fill Playtime, so a stop 12,500 ms after the start stores "12500".
     */
    public static long mRecordStartTime;

    /**
     * Saves the current frame as a .hcp snapshot, plus a DICOM and a JPG made by DicomConverter,
     * and inserts a SnapshotInfoV6 row of type 2. The header carries measures taken from lineView,
     * fetalObject, pwdView and mDrawView. A B-mode frame is written every time; colour, PW and
     * M-mode frames are written only when their data is present. When rpType is 1, content URIs
     * for the JPG and the DICOM are appended to srList. Every exception is caught and printed, so
     * callers get no failure signal.
     */
    public static void takeSnapshotBitmap(SnapData rawData, LineView lineView, TestScanView testScanView, FetalObject fetalObject
            , Context context, DiagView diagType, int rpType, ArrayList<String> srList, @Nullable PWDrawView pwdView, @Nullable MmodeDrawView mDrawView) {

        // A null snapshot returns before any flag, folder or file is touched.
        if (rawData == null) return;

        try {
            // The flag is raised before any file work, and this method never lowers it, even when
            // the catch below is reached.
            GlobalVars.isSnapAdd = true;

            // Two names come from one moment. strTime, in the locale's "yyyy-MM-dd_HH-mm-ss"
            // pattern, becomes the snapshot name and the .hcp file name. strTimeReal, in epoch
            // milliseconds, becomes the SnapshotID and the folder name.
            Locale current = context.getResources().getConfiguration().locale;
            Date today = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", current);
            String strTime = format.format(today);
            String strTimeReal = "" + System.currentTimeMillis();
            DcmFileInfo rsltDcm = null;

            // With no study, or an empty StudyInstanceUID, a new study is created for the current
            // patient. Both the folder path and the snapshot row need the UID.
            if (GlobalVars.studyInfo == null || GlobalVars.studyInfo.StudyInstanceUID == null || GlobalVars.studyInfo.StudyInstanceUID.equals("")) {
                Log.e("TimeCheck", "SNAPSHOT STDUY NULL");
                GlobalVars.studyInfo = GlobalVars.jni.CreateNewStudy(GlobalVars.patientInfo);
            }

            // An unnamed study takes the last preset name and is written back through
            // UpsertStudyInfo with mode 1.
            if (GlobalVars.studyInfo.StudyName.length() == 0) {
                GlobalVars.studyInfo.StudyName = GlobalVars.lastPresetName;
                GlobalVars.jni.UpsertStudyInfo(1, GlobalVars.studyInfo);
            }

            // Layout is filesDir/PatientID/StudyInstanceUID/<epoch ms>, one folder per snapshot.
            // The .hcp goes into it here, and DicomConverter later puts its DICOM and JPG into the
            // same folder.
            String filePath = context.getFilesDir().getAbsolutePath()
                    + "/" + GlobalVars.patientInfo.PatientID
                    + "/" + GlobalVars.studyInfo.StudyInstanceUID
                    + "/" + strTimeReal;
            File rawFile = new File(filePath);
            File bgFile = new File(filePath + "/" + strTime + ".hcp");
            // Marks the start of the elapsed time that is logged once the snapshot row has been
            // stored.
            GlobalVars.time = System.currentTimeMillis();

            if (!rawFile.exists()) {
                rawFile.mkdirs();
            }

            // A leftover file with the same name is removed so the new file starts empty and the
            // header lands at offset 0.
            if (bgFile.exists()) {
                bgFile.delete();
            }
            bgFile.createNewFile();

            RandomAccessFile randomAccessFile = null;
            randomAccessFile = new RandomAccessFile(bgFile, "rw");
            // WriteFileHeaderGson seeks to 0 itself and leaves the pointer after the header and
            // the DICOM bytes, so the frames below follow them directly. Passing true makes it add
            // the measures from the views.
            randomAccessFile.seek(0L);
            WriteFileHeaderGson(randomAccessFile, fetalObject, lineView, testScanView, true, pwdView, mDrawView);

            // Each frame block has three parts: a 4-byte length from GlobalVars.intToByteArrayL,
            // that many bytes of Gson frame JSON, then the raw payload whose size the JSON
            // records. Type 0 is the B-mode image.
            byte[] frame_info = getFrameHeader(rawData.rawData, 0, 0);
            randomAccessFile.write(GlobalVars.intToByteArrayL(frame_info.length));
            randomAccessFile.write(frame_info);
            randomAccessFile.write(rawData.rawData.bdata);

            // The colour frame, type 1, is added only when cdata is present. Its payload comes
            // from getCdataBytes rather than from the cdata field directly.
            if (rawData.rawData.cdata != null) {
                byte[] cdata = rawData.rawData.getCdataBytes();
                frame_info = getFrameHeader(rawData.rawData, 0, 1);
                randomAccessFile.write(GlobalVars.intToByteArrayL(frame_info.length));
                randomAccessFile.write(frame_info);
                randomAccessFile.write(cdata);
            }

            // A PW frame, type 2, stores either the rendered pwmBitmap pixels or the raw pwdata
            // bytes, not both. In the bitmap case getFrameHeader records bitmapSize, width and
            // height, so a reader can rebuild the image from the pixels.
            if (rawData.rawData.pwdata != null) {
                Log.e("TimeCheck", "SNAPSHOT pwdata !NULL");
                byte[] pwdata = rawData.rawData.getPwdata();
                if (rawData.rawData.pwmBitmap != null) {
                    Log.e("TimeCheck", "SNAPSHOT pwmBitmap !NULL");
                    // The buffer is sized to getByteCount so copyPixelsToBuffer fills it exactly.
                    // For example, a 400 x 300 ARGB_8888 bitmap gives 480,000 bytes.
                    ByteBuffer buffer = ByteBuffer.allocate(rawData.rawData.pwmBitmap.getByteCount());
                    rawData.rawData.pwmBitmap.copyPixelsToBuffer(buffer);
                    frame_info = getFrameHeader(rawData.rawData, 0, 2);
                    randomAccessFile.write(GlobalVars.intToByteArrayL(frame_info.length));
                    randomAccessFile.write(frame_info);
                    randomAccessFile.write(buffer.array());
                } else {
                    frame_info = getFrameHeader(rawData.rawData, 0, 2);
                    randomAccessFile.write(GlobalVars.intToByteArrayL(frame_info.length));
                    randomAccessFile.write(frame_info);
                    randomAccessFile.write(pwdata);
                    Log.e("TimeCheck", "SNAPSHOT pwmBitmap " + " NULL");
                }
            } else {
                Log.e("TimeCheck", "SNAPSHOT pwdata NULL");
            }

            // The M-mode frame, type 3, first copies the global pwParam into the frame, because
            // getFrameHeader serialises frameData.pwParam.copy() into the frame JSON.
            if (rawData.rawData.mdata != null) {
                byte[] mdata = rawData.rawData.getMdata();

                rawData.rawData.pwParam = GlobalVars.pwParam.copy();
                frame_info = getFrameHeader(rawData.rawData, 0, 3);
                randomAccessFile.write(GlobalVars.intToByteArrayL(frame_info.length));
                randomAccessFile.write(frame_info);
                randomAccessFile.write(mdata);
            } else {
                Log.e("TimeCheck", "SNAPSHOT mdata NULL");
            }

            // Closing here completes the .hcp. Every step after this works on other files or on
            // the database.
            randomAccessFile.close();
            GlobalVars.time = System.currentTimeMillis();

            // SnapType 2 marks a still snapshot stored as .hcp. RecordStop uses 0 for recordings,
            // and the V5 import uses 1 for plain JPG or PNG images.
            SnapshotInfoV6 snapshotInfo = new SnapshotInfoV6();

            snapshotInfo.SnapshotID = strTimeReal;
            snapshotInfo.SnapshotName = strTime;
            snapshotInfo.SnapType = 2;
            snapshotInfo.RawPath = bgFile.getAbsolutePath();
            snapshotInfo.StudyInstanceUID = GlobalVars.studyInfo.StudyInstanceUID;
            Log.i("TimeCheck", "SnapshotID  :  " + snapshotInfo.SnapshotID);

            // DicomConverter writes the DICOM from rawData.bitmap into the snapshot folder. Finish
            // is called before jpgPath is read, and rsltDcm.DcmPath is used later when sharing.
            DicomConverter dManager = new DicomConverter(context, snapshotInfo, filePath);
            rsltDcm = dManager.MakeDCM(rawData.bitmap);
            dManager.Finish();

            snapshotInfo.JpgPath = dManager.jpgPath;

            // The row is inserted only after the .hcp, DICOM and JPG have been written, so RawPath
            // and JpgPath name existing files.
            GlobalVars.jni.UpsertSnapshotInfo(snapshotInfo);

            // Message 10000 goes to the scan screen's handler once the snapshot is stored.
            GlobalVars.scanHanlder.sendEmptyMessage(10000);

            Log.i("TimeCheck", "SNAPSHOT  :  " + (System.currentTimeMillis() - GlobalVars.time));
            GlobalVars.time = System.currentTimeMillis();

            // An app log entry with the localized image-save string is stored alongside the
            // snapshot, stamped with the current time.
            if (GlobalVars.jni != null) {
                AppLog aLog = new AppLog();
                aLog.timestamp = System.currentTimeMillis();
                aLog.log = context.getString(R.string.str_log_image_save);

                GlobalVars.jni.UpsertAppLog(aLog);
            }

            // rpType 1 asks for the snapshot to be shared. srList receives two FileProvider
            // content URIs under GlobalVars.AUTHORITY, JPG first and DICOM second, so an empty
            // list ends with size 2.
            if (rpType == 1) {
                File sendfile = new File(dManager.jpgPath);
                srList.add(FileProvider.getUriForFile(context, GlobalVars.AUTHORITY, sendfile).toString());

                sendfile = new File(rsltDcm.DcmPath);
                srList.add(FileProvider.getUriForFile(context, GlobalVars.AUTHORITY, sendfile).toString());
                Log.e("TimeCheck", "sendlist size:" + srList.size());
            }
        } catch (Exception e) {
            // Every exception ends here and is only printed. The caller cannot tell a failed
            // snapshot from a saved one, and files written before the failure stay on disk.
            e.printStackTrace();
            Log.i("bgFilePath", "Exception");
        }
    }

    /**
     * Imports an exported file. RecordExtractor.getVersion reads its version; major versions above
     * 5 go to ImportProcessV6 and all others to ImportProcessV5, each of which reopens the file.
     * Results: 1 on success, 0 on any exception, -1 when a V5 profile name size exceeds 1000, and
     * -2 when the version header is not recognised. startProg and endProg are passed on with
     * mHandler to the unzip step.
     */
    public static int ImportProcess(Context context, File fName, int startProg, int endProg, Handler mHandler) {

        try {
            RandomAccessFile randomAccessFile = null;
            randomAccessFile = new RandomAccessFile(fName, "rw");

            RecordExtractor rExtractor = new RecordExtractor();

            String rExtractorResult = rExtractor.getVersion(context, randomAccessFile, fName);
            Log.e("TimeCheck", "ExtractHeader :" + rExtractorResult);

            // getVersion answers with the string "true". Any other text means the header was not
            // recognised and gives -2.
            if (rExtractorResult.equals("true")) {
                if (rExtractor.majorVersion > 5) {
                    int majorVersion = rExtractor.majorVersion;
                    int minorVersion = rExtractor.minorVersion;
                    // The file is closed before the hand-off because both versioned importers open
                    // their own RandomAccessFile on fName.
                    randomAccessFile.close();
                    return ImportProcessV6(context, fName, startProg, endProg, mHandler, majorVersion, minorVersion);
                } else {
                    randomAccessFile.close();
                    return ImportProcessV5(context, fName, startProg, endProg, mHandler);
                }
            } else {
                randomAccessFile.close();
                return -2;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Imports a V6 or later file. It reads the size field, decrypts and parses the JSON header,
     * then unpacks the payload into filesDir/PatientID. Next it inserts or updates the patient and
     * upserts every study, snapshot and DICOM entry listed in the JSON. It returns 1 on success
     * and 0 when any step throws, including failures after the payload has already been unpacked.
     */
    public static int ImportProcessV6(Context context, File fName, int startProg, int endProg, Handler mHandler, int majorVersion, int minorVersion) {
        JSONObject jsonParam = null;
        RandomAccessFile randomAccessFile = null;

        try {
            randomAccessFile = new RandomAccessFile(fName, "rw");

            randomAccessFile.seek(0L);
            //Import File 헤더사이즈 정보 확인하기
            int jsonSize = 0;
            byte[] headerSize;
            // The extension is taken from the last four characters, so a name shorter than four
            // characters throws and the method returns 0.
            String name = fName.getName();
            String extension = name.substring(name.length() - 4, name.length());
            Log.v("TimeCheck", "Name:" + name);

            // .hcb files carry a 4-byte size field; others carry the 2-byte field written by
            // WriteFileHeaderGson. Both are little-endian and both hold the JSON length plus 6.
            if (extension.equals(".hcb")) {
                headerSize = new byte[4];
                randomAccessFile.read(headerSize);
                ByteBuffer wrapped = ByteBuffer.wrap(headerSize); // big-endian by default
                // order switches the wrapped buffer to little-endian before reading. For example,
                // the bytes 06 04 read as 0x0406, which is 1030.
                wrapped.order(ByteOrder.LITTLE_ENDIAN);
                jsonSize = wrapped.getInt();
            } else {
                headerSize = new byte[2];
                randomAccessFile.read(headerSize);
                ByteBuffer wrapped = ByteBuffer.wrap(headerSize); // big-endian by default
                wrapped.order(ByteOrder.LITTLE_ENDIAN);
                // getShort is signed, so a stored value of 32768 or more reads as negative.
                jsonSize = wrapped.getShort();
            }

            Log.e("TimeCheck", " jsonSize :" + jsonSize);

            // The JSON data follows the size field, the "HEAL" token and the two version bytes
            int head = headerSize.length + 6;
            // Worked example: a 2-byte field holding 1030 gives head 8, and 1024 JSON bytes are
            // read from offset 8. The same value in a .hcb field gives head 10.
            jsonSize = jsonSize - 6;
            byte[] fileData = new byte[jsonSize];
            randomAccessFile.seek(head);
            randomAccessFile.read(fileData);

            try {
                // The ciphertext bytes are turned into a String with the default charset, decoded
                // with one key string, and parsed as JSON. A BadPaddingException triggers one
                // retry with a second key string; if that retry fails, the outer catch handles it.
                String jsonString = AES256Cipher.AES_Decode(new String(fileData), "AES256_KEY_PLACEHOLDER_32_BYTES!");
                jsonParam = new JSONObject(jsonString);
            } catch (BadPaddingException e) {
                String jsonString = AES256Cipher.AES_Decode(new String(fileData), "AES256_LEGACY_KEY_PLACEHOLDER_32");
                jsonParam = new JSONObject(jsonString);
            }

        } catch (Exception e) {
            // A read, decrypt or parse failure closes the file and returns 0 before anything is
            // unpacked or written to the database.
            e.printStackTrace();
            try {
                if (randomAccessFile != null) randomAccessFile.close();
            } catch (IOException ignored) {
            }
            return 0;
        }

        try {
            // The pointer now sits just after the JSON. That offset is where the compressed
            // payload starts, and both unzip paths receive it.
            long label = randomAccessFile.getFilePointer();

            randomAccessFile.close();

            // Patient folder under filesDir. resolveImportPath throws if PatientID climbs out of
            // filesDir, for example "../x", and that IOException makes the method return 0.
            String tempPath = resolveImportPath(context, "/" + jsonParam.getString("PatientID"));
            Log.e("ImportProc", "PatientDir:" + tempPath);

            new File(tempPath).mkdirs();

            // TotalFileSize from the header is passed to the unzip routines together with the
            // startProg to endProg range and the handler.
            long tempSize = jsonParam.getLong("TotalFileSize");

            // Only major versions above 5 reach this method. Major 6 uses the stream-based
            // CompressionUtilV2 after skipping label bytes; 7 and above give CompressionUtilV3 the
            // file itself, the payload offset and both version numbers.
            if (majorVersion < 7) {
                FileInputStream inputFile = new FileInputStream(fName);
                inputFile.skip(label);
                CompressionUtilV2.unzip(inputFile, new File(tempPath), mHandler, tempSize, startProg, endProg);
            } else {
                CompressionUtilV3.unzip(fName, new File(tempPath), mHandler, tempSize, startProg, endProg, label, majorVersion, minorVersion);
            }

            // Patient fields are read with getString, so a missing key throws JSONException. The
            // method then returns 0 even though the payload has already been unpacked.
            PatientInfoV6 pInfo = new PatientInfoV6();
            pInfo.PatientID = jsonParam.getString("PatientID");
            pInfo.PatientName = jsonParam.getString("PatientName");
            pInfo.Sex = jsonParam.getString("Sex");
            pInfo.RegDate = jsonParam.getString("RegDate");
            pInfo.BirthDate = jsonParam.getString("BirthDate");
            pInfo.Note = jsonParam.getString("Note");
            pInfo.EDD = jsonParam.getString("EDD");
            pInfo.LMP = jsonParam.getString("LMP");

            // Stored paths in the JSON are relative to filesDir and begin with a separator. Either
            // the literal string "null" or an empty string is treated as no path and stored as "".
            tempPath = jsonParam.getString("ProfilePath");
            if (tempPath != null && !tempPath.equals("null") && !tempPath.equals("")) {
                pInfo.ProfilePath = resolveImportPath(context, tempPath);
            } else pInfo.ProfilePath = "";

            JSONArray sArr = jsonParam.getJSONArray("StudyInfo");

            // Existing patients are matched by PatientID alone. A match updates with mode 1 and
            // the ID; otherwise mode 0 inserts.
            boolean match = false;
            List<PatientInfoV6> pInfoArr = GlobalVars.jni.getAllPatients();
            for (int pI = 0; pI < pInfoArr.size(); pI++) {
                if (pInfoArr.get(pI).PatientID.equals(pInfo.PatientID)) {
                    match = true;
                    break;
                }
            }

            if (match) {
                GlobalVars.jni.UpsertPatientInfo(1, pInfo, pInfo.PatientID);
            } else {
                GlobalVars.jni.UpsertPatientInfo(0, pInfo);
            }

            // Rows are written parent first: each study is upserted with mode 0, then its
            // snapshots, then each snapshot's DcmFileInfo entries.
            for (int i = 0; i < sArr.length(); i++) {

                StudyInfoV6 sInfo = new StudyInfoV6();
                JSONObject studyObj = sArr.getJSONObject(i);
                sInfo.PatientID = studyObj.getString("PatientID");
                sInfo.StudyInstanceUID = studyObj.getString("StudyInstanceUID");

                String tempStr = studyObj.getString("StudyDcmPath");
                if (tempStr != null && !tempStr.equals("null") && !tempStr.equals("")) {
                    sInfo.StudyDcmPath = resolveImportPath(context, tempStr);
                } else {
                    sInfo.StudyDcmPath = "";
                }

                sInfo.StudyDate = studyObj.getString("StudyDate");
                sInfo.StudyTime = studyObj.getString("StudyTime");
                sInfo.LastInstanceUID = studyObj.getInt("LastInstanceUID");
                sInfo.StudyName = studyObj.getString("StudyName");
                sInfo.EDD = studyObj.getString("EDD");
                sInfo.LMP = studyObj.getString("LMP");
                GlobalVars.jni.UpsertStudyInfo(0, sInfo);

                JSONArray snapshotInfoArr = studyObj.getJSONArray("SnapshotInfo");
                Log.i("ImportProc", "JSON StudyDcmPath:" + sInfo.StudyDcmPath);

                for (int s = 0; s < snapshotInfoArr.length(); s++) {
                    SnapshotInfoV6 snapInfo = new SnapshotInfoV6();
                    JSONObject snapshotInfo = snapshotInfoArr.getJSONObject(s);
                    snapInfo.SnapshotID = snapshotInfo.getString("SnapshotID");
                    snapInfo.SnapshotName = snapshotInfo.getString("SnapshotName");
                    snapInfo.StudyInstanceUID = snapshotInfo.getString("StudyInstanceUID");

                    tempStr = snapshotInfo.getString("RawPath");
                    if (tempStr != null && !tempStr.equals("null") && !tempStr.equals("")) {
                        snapInfo.RawPath = resolveImportPath(context, tempStr);
                    } else {
                        snapInfo.RawPath = "";
                    }

                    tempStr = snapshotInfo.getString("JpgPath");
                    if (tempStr != null && !tempStr.equals("null") && !tempStr.equals("")) {
                        snapInfo.JpgPath = resolveImportPath(context, tempStr);
                    } else {
                        snapInfo.JpgPath = "";
                    }
                    tempStr = snapshotInfo.getString("Mp4Path");
                    if (tempStr != null && !tempStr.equals("null") && !tempStr.equals("")) {
                        snapInfo.Mp4Path = resolveImportPath(context, tempStr);
                    } else {
                        snapInfo.Mp4Path = "";
                    }

                    Log.i("ImportProc", "JSON RawPath:" + snapInfo.RawPath);
                    Log.i("ImportProc", "JSON JpgPath:" + snapInfo.JpgPath);
                    Log.i("ImportProc", "JSON Mp4Path:" + snapInfo.Mp4Path);

                    snapInfo.Mp4Type = snapshotInfo.getString("Mp4Type");
                    snapInfo.SnapType = snapshotInfo.getInt("SnapType");
                    // Playtime is optional and defaults to "0". Every other snapshot key is read
                    // with getString or getInt and must be present.
                    snapInfo.Playtime = snapshotInfo.optString("Playtime", "0");

                    GlobalVars.jni.UpsertSnapshotInfo(snapInfo);

                    JSONArray dcmFileInfoArr = snapshotInfo.getJSONArray("DcmFileInfo");

                    for (int d = 0; d < dcmFileInfoArr.length(); d++) {
                        DcmFileInfo dcmFileInfo = new DcmFileInfo();
                        JSONObject fileInfo = dcmFileInfoArr.getJSONObject(d);
                        dcmFileInfo.SnapshotID = fileInfo.getString("SnapshotID");
                        tempStr = fileInfo.getString("DcmPath");
                        if (tempStr != null && !tempStr.equals("null") && !tempStr.equals("")) {
                            dcmFileInfo.DcmPath = resolveImportPath(context, tempStr);
                        } else {
                            dcmFileInfo.DcmPath = "";
                        }
                        Log.i("ImportProc", "JSON DcmPath:" + dcmFileInfo.DcmPath);
                        // CompressType and PACSSent are taken from the export as they are, while
                        // the V5 path asks jni.getDcmCompressType and sets PACSSent to 0.
                        dcmFileInfo.CompressType = fileInfo.getInt("CompressType");
                        dcmFileInfo.PACSSent = fileInfo.getInt("PACSSent");

                        GlobalVars.jni.UpsertDcmFileInfo(dcmFileInfo);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Reached only when every row listed in the JSON was written without an exception.
        return 1;
    }

    /**
     * Imports files older than major version 6, after RecordExtractor.ExtractHeader has parsed the
     * patient and study header. There are three layouts: below 3, where a profile name field
     * follows the header and files go straight into filesDir; exactly 3, where files are copied
     * into per-snapshot folders; and above 3, where .hcs archives are unpacked into per-snapshot
     * folders. Returns 1, 0 on an exception, -1 for an oversized name field, and -2 for an
     * unrecognised header.
     */
    public static int ImportProcessV5(Context context, File fName, int startProg, int endProg, Handler mHandler) {
        RandomAccessFile randomAccessFile = null;

        try {
            randomAccessFile = new RandomAccessFile(fName, "rw");

            RecordExtractor rExtractor = new RecordExtractor();

            String rExtractorResult = rExtractor.ExtractHeader(context, randomAccessFile);
            Log.e("TimeCheck", "ExtractHeader :" + rExtractorResult);

            if (rExtractorResult.equals("true")) {
                // isSame needs both the name and the ID to match a stored patient, whereas the V6
                // import compares the ID only. The loop keeps going after a match, which does not
                // change the result.
                List<PatientInfoV6> pInfoArr = GlobalVars.jni.getAllPatients();
                boolean isSame = false;

                int pCount = pInfoArr.size();

                Log.e("TimeCheck", "getName:" + rExtractor.pInfo.getPatientName());
                for (int i = 0; i < pCount; i++) {
                    if (rExtractor.pInfo.getPatientName().equals(pInfoArr.get(i).getPatientName())
                            && rExtractor.pInfo.getPatientID().equals(pInfoArr.get(i).getPatientID())) {
                        isSame = true;
                    }
                }
                // rb is the same open file, positioned just after the header that ExtractHeader
                // consumed.
                RandomAccessFile rb = randomAccessFile;

                // Below version 3, a 4-byte profile name size and the profile file name follow the
                // header. The size is decoded by GlobalVars.byteArrayToIntL.
                if (rExtractor.majorVersion < 3) {
                    if (isSame) {
                        Log.e("TimeCheck", "majorVersion u3 same");
                        String name = "";
                        byte[] profileNameSize = new byte[4];

                        rb.read(profileNameSize);
                        int nameSize = GlobalVars.byteArrayToIntL(profileNameSize);

                        // Sizes above 1000 return -1 before any array is allocated or anything is
                        // unpacked.
                        if (nameSize > 1000) {
                            rb.close();
                            return -1;
                        }

                        byte[] pName = new byte[nameSize];
                        rb.read(pName);

                        // The stored profile path is filesDir + "/" + name. resolveImportPath
                        // throws, and the method returns 0, if the name climbs out of filesDir.
                        name = resolveImportPath(context, "/" + new String(pName));

                        Log.e("TimeCheck", "isSame profile:" + name);

                        long label = rb.getFilePointer();
                        // nameSize is subtracted again even though the pointer is already past the
                        // name. For example, a length of 10,000, a pointer of 120 and a nameSize
                        // of 16 pass 9,864 bytes to the unzip.
                        long filesize = rb.length() - rb.getFilePointer() - nameSize;

                        rb.close();

                        FileInputStream inputFile = new FileInputStream(fName);
                        inputFile.skip(label);

                        // Entries are unpacked straight into filesDir. ExtractImport returns their
                        // names, or null on an I/O failure, in which case nothing is registered.
                        ArrayList<String> arrFname = ExtractImport(inputFile, new File(context.getFilesDir().getAbsolutePath() + "/")
                                , filesize, new String(pName), mHandler, startProg, endProg);

                        if (arrFname != null && arrFname.size() != 0) {
                            for (int i = 0; i < arrFname.size(); i++) {
                                // The profile image is not a snapshot and is skipped by comparing
                                // its full path.
                                if (name.equals(context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i))) {
                                    continue;
                                }
                                SnapshotInfoV6 snapshot = new SnapshotInfoV6();

                                // The last four characters, dot included, pick the type: .jpg or
                                // .png give 1, .hcp gives 2, .hcm gives 0, and anything else is
                                // skipped without a row. For example, "scan01.hcp" becomes
                                // SnapshotName "scan01" with type 2.
                                String extension = arrFname.get(i).substring(arrFname.get(i).length() - 4, arrFname.get(i).length());
                                String originName = snapshot.SnapshotName = arrFname.get(i).substring(0, arrFname.get(i).length() - 4);
                                // nextImportSnapshotID keeps IDs distinct and increasing even when
                                // many files are registered within one millisecond.
                                snapshot.SnapshotID = nextImportSnapshotID();

                                if (extension.equals(".jpg") || extension.equals(".png")) {
                                    snapshot.setSnapType(1);
                                } else if (extension.equals(".hcp")) {
                                    snapshot.setSnapType(2);
                                } else if (extension.equals(".hcm")) {
                                    snapshot.setSnapType(0);
                                } else continue;

                                File savedFile = new File(context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i));
                                Log.e("TimeCheck", context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i)
                                        + "  exist:" + savedFile.exists() + " isFile:" + savedFile.isFile());

                                Log.e("TimeCheck", "name:" + originName + " " + context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i)
                                        + "  exist:" + savedFile.exists() + " isFile:" + savedFile.isFile());

                                // In this layout the row points at the file inside filesDir itself
                                // and gets no StudyInstanceUID.
                                snapshot.setPath(context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i));
                                GlobalVars.jni.UpsertSnapshotInfo(snapshot);
                            }
                        }
                    } else {
                        Log.e("TimeCheck", "majorVersion u3 add");

                        // The new patient is built from the header fields. Its profile path is
                        // filled in only after the name field has been read.
                        PatientInfoV6 pInfo = new PatientInfoV6();
                        pInfo.setPatientName(rExtractor.pInfo.getPatientName());
                        pInfo.setPatientID(rExtractor.pInfo.getPatientID());
                        pInfo.setGender(rExtractor.pInfo.getGender());
                        String name = "";
                        byte[] profileNameSize = new byte[4];

                        rb.read(profileNameSize);
                        int nameSize = GlobalVars.byteArrayToIntL(profileNameSize);

                        Log.e("TimeCheck", "profile nameSize:" + nameSize);
                        Log.e("TimeCheck", "profile nameSize:" + GlobalVars.byteArrayToHex(profileNameSize));

                        // A name size over 1000 means the header is not laid out as expected
                        if (nameSize > 1000) {
                            rb.close();
                            return -1;
                        }

                        byte[] pName = new byte[nameSize];
                        rb.read(pName);

                        name = resolveImportPath(context, "/" + new String(pName));
                        Log.e("TimeCheck", "profile:" + name);

                        pInfo.setProfileFilesPath(name);
                        pInfo.setAge(rExtractor.pInfo.getAge());
                        pInfo.setNotes(rExtractor.pInfo.getNotes());
                        // The patient is inserted with mode 0 before the payload is unpacked, so a
                        // later failure leaves the patient row in place.
                        GlobalVars.jni.UpsertPatientInfo(0, pInfo);

                        long label = rb.getFilePointer();
                        long filesize = rb.length() - rb.getFilePointer() - nameSize;

                        rb.close();

                        FileInputStream inputFile = new FileInputStream(fName);
                        inputFile.skip(label);

                        ArrayList<String> arrFname = ExtractImport(inputFile, new File(context.getFilesDir().getAbsolutePath() + "/")
                                , filesize, new String(pName), mHandler, startProg, endProg);

                        if (arrFname != null && arrFname.size() != 0) {
                            for (int i = 0; i < arrFname.size(); i++) {
                                if (name.equals(context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i))) {
                                    continue;
                                }
                                SnapshotInfoV6 snapshot = new SnapshotInfoV6();

                                String extension = arrFname.get(i).substring(arrFname.get(i).length() - 4, arrFname.get(i).length());
                                String originName = snapshot.SnapshotName = arrFname.get(i).substring(0, arrFname.get(i).length() - 4);
                                snapshot.SnapshotID = nextImportSnapshotID();

                                if (extension.equals(".jpg") || extension.equals(".png")) {
                                    snapshot.setSnapType(1);
                                } else if (extension.equals(".hcp")) {
                                    snapshot.setSnapType(2);
                                } else if (extension.equals(".hcm")) {
                                    snapshot.setSnapType(0);
                                } else continue;

                                File savedFile = new File(context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i));
                                Log.e("TimeCheck", context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i)
                                        + "  exist:" + savedFile.exists() + " isFile:" + savedFile.isFile());

                                Log.e("TimeCheck", "name:" + originName + " " + context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i)
                                        + "  exist:" + savedFile.exists() + " isFile:" + savedFile.isFile());

                                snapshot.setPath(context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i));
                                GlobalVars.jni.UpsertSnapshotInfo(snapshot);
                            }
                        }
                    }
                } else {

                    Log.e("TimeCheck", "majorVersion:" + rExtractor.majorVersion);


                    // Above version 3, the profile path and study come from the header, and the
                    // payload holds the profile image plus one .hcs archive per snapshot.
                    if (rExtractor.majorVersion > 3) {

                        // The patient is inserted only when no stored patient has the same name
                        // and ID.
                        if (!isSame) {
                            PatientInfoV6 pInfo = new PatientInfoV6();
                            pInfo.setPatientName(rExtractor.pInfo.getPatientName());
                            pInfo.setPatientID(rExtractor.pInfo.getPatientID());
                            pInfo.setGender(rExtractor.pInfo.getGender());
                            pInfo.setProfileFilesPath(rExtractor.pInfo.getProfileFilesPath());
                            pInfo.setAge(rExtractor.pInfo.getAge());
                            pInfo.setNotes(rExtractor.pInfo.getNotes());
                            GlobalVars.jni.UpsertPatientInfo(0, pInfo);
                        }

                        // A missing study, or a UID that is null, "null" or empty, gets a fresh
                        // study for the patient. Otherwise the header's study is upserted as it
                        // is.
                        if (rExtractor.studyInfo == null
                                || rExtractor.studyInfo.StudyInstanceUID == null
                                || rExtractor.studyInfo.StudyInstanceUID.equals("null")
                                || rExtractor.studyInfo.StudyInstanceUID.length() == 0) {
                            Log.e("TimeCheck", "Import studyInfo NULL:" + rExtractor.studyInfo);
                            rExtractor.studyInfo = GlobalVars.jni.CreateNewStudy(rExtractor.pInfo);
                        } else {
                            GlobalVars.jni.UpsertStudyInfo(rExtractor.studyInfo);
                        }

                        long label = rb.getFilePointer();
                        // There is no name field in this layout, so everything after the header is
                        // payload.
                        long filesize = rb.length() - rb.getFilePointer();

                        rb.close();

                        FileInputStream inputFile = new FileInputStream(fName);
                        inputFile.skip(label);

                        // Archives are unpacked into filesDir/PatientID, checked by
                        // resolveImportPath.
                        String profileName = resolveImportPath(context, "/" + rExtractor.pInfo.PatientID);
                        ArrayList<String> arrFname = ExtractImport(inputFile, new File(profileName)
                                , filesize, rExtractor.ProfileFname, mHandler, startProg, endProg);
                        Log.e("TimeCheck", "ProfileFname:" + rExtractor.ProfileFname);

                        // All stored snapshots are loaded once, before the loop, to check names
                        // for duplicates.
                        List<SnapshotInfoV6> listA = GlobalVars.jni.getSnapshots(0, null);

                        String studyPath = resolveImportPath(context, "/" + rExtractor.pInfo.PatientID + "/" + rExtractor.studyInfo.StudyInstanceUID);
                        if (arrFname != null && arrFname.size() != 0) {
                            for (int i = 0; i < arrFname.size(); i++) {

                                Log.e("TimeCheck", "arrFname:" + arrFname.get(i));
                                // The profile entry is copied from filesDir/<name> into the
                                // patient folder, and the patient row is updated with mode 1 to
                                // point at the copy.
                                if (rExtractor.ProfileFname.equals(arrFname.get(i))) {
                                    String profilePath = profileName + "/" + new String(arrFname.get(i));

                                    Log.e("TimeCheck", "profile:" + Utils.CopyFile(new File(context.getFilesDir().getAbsolutePath()
                                            + "/" + arrFname.get(i)), profileName, arrFname.get(i), true));
                                    rExtractor.pInfo.setProfileFilesPath(profilePath);
                                    GlobalVars.jni.UpsertPatientInfo(1, rExtractor.pInfo, rExtractor.pInfo.PatientID);

                                } else {
                                    String extension = Utils.getExtension(arrFname.get(i));
                                    String originName = Utils.getFileNameOnly(arrFname.get(i));
                                    Log.e("TimeCheck", "name:" + originName + "  ext:" + extension);

                                    // Utils.getExtension results are compared without a dot here.
                                    // Only "hcs" entries become snapshots; any other entry is left
                                    // unregistered.
                                    if (extension.equals("hcs")) {
                                        CompressionUtil cUtil = new CompressionUtil();
                                        File zipFile = new File(profileName + "/" + arrFname.get(i));
                                        boolean isFin = false;
                                        int duplecateName = 1;

                                        // Append "(n)" until the name no longer clashes with an existing snapshot
                                        while (!isFin) {
                                            boolean sameName = false;
                                            for (int j = 0; j < listA.size(); j++) {
                                                if (listA.get(j).SnapshotName.equals(originName)) {
                                                    // Worked example: with stored names "scan" and
                                                    // "scan(1)", the name "scan" ends as "scan(2)"
                                                    // whatever the list order. A single pass may rename
                                                    // twice, and the outer loop repeats until one whole
                                                    // pass finds no clash.
                                                    originName = Utils.getFileNameOnly(arrFname.get(i)) + "(" + duplecateName + ")";
                                                    duplecateName++;
                                                    sameName = true;
                                                }
                                            }
                                            if (!sameName) isFin = true;
                                        }

                                        SnapshotInfoV6 snapshot = new SnapshotInfoV6();
                                        snapshot.SnapshotName = originName;
                                        snapshot.SnapshotID = nextImportSnapshotID();
                                        snapshot.StudyInstanceUID = rExtractor.studyInfo.StudyInstanceUID;

                                        //해당 Study Path에 Snapshot ID를 기준으로 Folder 만들기!!
                                        File dirFile = new File(studyPath + "/" + snapshot.SnapshotID + "/");
                                        // The per-snapshot folder is created and opened for
                                        // reading, writing and listing before the archive is
                                        // unpacked into it.
                                        dirFile.mkdirs();
                                        dirFile.setReadable(true);
                                        dirFile.setWritable(true);
                                        dirFile.setExecutable(true);

                                        // The archive's files make up the snapshot: its raw file,
                                        // images, video and DICOM files.
                                        cUtil.unzip(zipFile, dirFile);

                                        File[] imgList = null;
                                        imgList = dirFile.listFiles();

                                        if (imgList != null && imgList.length > 0) {
                                            Log.i("TimeCheck", "toDelFiles SIZE:" + imgList.length);
                                            //Snapshot Info 넣어주기
                                            String name;
                                            // First pass: an .hcp file sets type 2 and an .hcm
                                            // file sets type 0, and that file becomes the snapshot
                                            // path. If both kinds exist, the one listed later
                                            // wins, and File.listFiles gives no fixed order.
                                            for (int f = 0; f < imgList.length; f++) {
                                                name = imgList[f].getName();
                                                Log.i("TimeCheck", "Name:" + name + " toAddFiles:" + imgList[f].getAbsolutePath());
                                                Log.i("TimeCheck", "Size:" + imgList[f].length());
                                                extension = Utils.getExtension(name);

                                                if (extension.equals("hcp")) {
                                                    snapshot.setSnapType(2);
                                                    snapshot.setPath(imgList[f].getAbsolutePath());
                                                } else if (extension.equals("hcm")) {
                                                    snapshot.setSnapType(0);
                                                    snapshot.setPath(imgList[f].getAbsolutePath());
                                                }

                                            }
                                            // Second pass: jpg or png becomes the JPG path and mp4
                                            // the video path. hcp and hcm are skipped, and every
                                            // other file is registered as a DICOM entry with
                                            // PACSSent 0 and a CompressType from
                                            // jni.getDcmCompressType.
                                            for (int f = 0; f < imgList.length; f++) {
                                                name = imgList[f].getName();
                                                Log.i("TimeCheck", "Name:" + name + " toAddFiles:" + imgList[f].getAbsolutePath());
                                                extension = Utils.getExtension(name);
                                                if (extension.equals("jpg") || extension.equals("png")) {
                                                    snapshot.setJpg(imgList[f].getAbsolutePath());
                                                } else if (extension.equals("mp4")) {
                                                    snapshot.Mp4Path = imgList[f].getAbsolutePath();
                                                } else if (extension.equals("hcp") || extension.equals("hcm") || extension.equals("mp4")) {

                                                } else {
                                                    DcmFileInfo dcmFile = new DcmFileInfo();
                                                    dcmFile.SnapshotID = snapshot.SnapshotID;
                                                    dcmFile.DcmPath = imgList[f].getAbsolutePath();
                                                    dcmFile.PACSSent = 0;
                                                    dcmFile.CompressType = GlobalVars.jni.getDcmCompressType(dcmFile.DcmPath);

                                                    GlobalVars.jni.UpsertDcmFileInfo(dcmFile);
                                                }
                                            }
                                        }

                                        snapshot.StudyInstanceUID = rExtractor.studyInfo.StudyInstanceUID;

                                        GlobalVars.jni.UpsertSnapshotInfo(snapshot);

                                        // The .hcs archive is removed once its contents have been
                                        // registered.
                                        zipFile.delete();
                                    }
                                }
                            }
                        }

                    } else {
                        // Exactly version 3: no profile name field follows the header, and each
                        // file is copied into its own snapshot folder under the header's study.
                        Log.e("TimeCheck", "majorVersion == 3 ");
                        PatientInfoV6 pInfo = null;
                        // A known patient reuses the extractor's object; a new one is inserted
                        // with mode 0 first.
                        if (isSame) {
                            pInfo = rExtractor.pInfo;
                        } else {
                            pInfo = new PatientInfoV6();
                            pInfo.setPatientName(rExtractor.pInfo.getPatientName());
                            pInfo.setPatientID(rExtractor.pInfo.getPatientID());
                            pInfo.setGender(rExtractor.pInfo.getGender());
                            pInfo.setProfileFilesPath(rExtractor.pInfo.getProfileFilesPath());
                            pInfo.setAge(rExtractor.pInfo.getAge());
                            pInfo.setNotes(rExtractor.pInfo.getNotes());
                            GlobalVars.jni.UpsertPatientInfo(0, pInfo);
                        }

                        long label = rb.getFilePointer();
                        long filesize = rb.length() - rb.getFilePointer();

                        rb.close();

                        FileInputStream inputFile = new FileInputStream(fName);
                        inputFile.skip(label);

                        // Entries are unpacked into filesDir before being copied into the study
                        // folders below.
                        ArrayList<String> arrFname = ExtractImport(inputFile, new File(context.getFilesDir().getAbsolutePath() + "/")
                                , filesize, rExtractor.ProfileFname, mHandler, startProg, endProg);
                        Log.e("TimeCheck", "ProfileFname:" + rExtractor.ProfileFname);

                        if (arrFname != null && arrFname.size() != 0) {
                            for (int i = 0; i < arrFname.size(); i++) {

                                Log.e("TimeCheck", "arrFname:" + arrFname.get(i));
                                if (rExtractor.ProfileFname.equals(arrFname.get(i))) {
                                    // The profile row points at the copy in filesDir and is
                                    // updated with mode 1.
                                    String name = context.getFilesDir().getAbsolutePath() + "/" + new String(arrFname.get(i));
                                    Log.e("TimeCheck", "profile:" + name);
                                    rExtractor.pInfo.setProfileFilesPath(name);
                                    GlobalVars.jni.UpsertPatientInfo(1, rExtractor.pInfo, rExtractor.pInfo.PatientID);
                                } else {
                                    SnapshotInfoV6 snapshot = new SnapshotInfoV6();

                                    // Extension rules match the below-3 layout: .jpg or .png give
                                    // 1, .hcp gives 2, .hcm gives 0, and other files are skipped.
                                    String extension = arrFname.get(i).substring(arrFname.get(i).length() - 4, arrFname.get(i).length());
                                    String originName = snapshot.SnapshotName = arrFname.get(i).substring(0, arrFname.get(i).length() - 4);
                                    snapshot.SnapshotID = nextImportSnapshotID();

                                    if (extension.equals(".jpg") || extension.equals(".png")) {
                                        snapshot.setSnapType(1);
                                    } else if (extension.equals(".hcp")) {
                                        snapshot.setSnapType(2);
                                    } else if (extension.equals(".hcm")) {
                                        snapshot.setSnapType(0);
                                    } else continue;

                                    File savedFile = new File(context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i));
                                    Log.e("TimeCheck", context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i)
                                            + "  exist:" + savedFile.exists() + " isFile:" + savedFile.isFile());

                                    Log.e("TimeCheck", "name:" + originName + " " + context.getFilesDir().getAbsolutePath() + "/" + arrFname.get(i)
                                            + "  exist:" + savedFile.exists() + " isFile:" + savedFile.isFile());

                                    // Each file is copied to
                                    // filesDir/PatientID/StudyUID/SnapshotID/<SnapshotID><ext>,
                                    // for example ".../<id>/<id>.hcp", and the row points at that
                                    // copy.
                                    String tempPath = resolveImportPath(context, "/" + pInfo.PatientID + "/"
                                            + rExtractor.studyInfo.StudyInstanceUID + "/" + snapshot.SnapshotID);
                                    new File(tempPath).mkdirs();
                                    Utils.CopyFile(savedFile, tempPath, snapshot.SnapshotID + extension, true);

                                    snapshot.StudyInstanceUID = rExtractor.studyInfo.StudyInstanceUID;
                                    snapshot.setPath(tempPath + "/" + snapshot.SnapshotID + extension);
                                    GlobalVars.jni.UpsertSnapshotInfo(snapshot);
                                }
                            }
                        }

                    }
                }
            } else {
                // An unrecognised header closes the file and returns -2 without touching the
                // database.
                randomAccessFile.close();
                return -2;
            }
        } catch (FileNotFoundException e) {
            // The file never opened, so there is nothing to close; the method returns 0.
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            // Any other failure closes the file if it is open and returns 0. Rows and files
            // written before the failure remain.
            e.printStackTrace();
            try {
                if (randomAccessFile != null) randomAccessFile.close();
            } catch (IOException ignored) {
            }
            return 0;
        }
        return 1;
    }

        /**
         * Unpacks fileSize bytes from the already positioned stream with CompressionUtil, passing
         * the profile name, handler and progress range. It returns the entry names, or null on
         * IOException, and every caller skips registration on null.
         */
        public static ArrayList<String> ExtractImport (FileInputStream inputFile, File destPath,long fileSize, String profileName,
        Handler mHandler,int startProg,int endProg){
            CompressionUtil compUtil = new CompressionUtil();

            try {
                return compUtil.unzip(inputFile, destPath, mHandler, fileSize, startProg, endProg, profileName);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Joins filesDir's absolute path with relativePath, which must start with a separator,
         * canonicalises both, and throws IOException unless the target equals filesDir or lies
         * below filesDir plus a separator. The joined, non-canonical path is returned. The
         * separator in the check rejects siblings: "X/a" joins to ".../filesX/a", which shares the
         * prefix ".../files" but not ".../files/". A value such as "/../shared_prefs" resolves
         * outside filesDir and throws.
         */
        private static String resolveImportPath (Context context, String relativePath) throws IOException {
            File base = context.getFilesDir();
            String path = base.getAbsolutePath() + relativePath;
            String basePath = base.getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                throw new IOException("Path outside files directory: " + relativePath);
            }
            return path;
        }

        /**
         * Last ID handed out by nextImportSnapshotID. It is static, so IDs are distinct only
         * within one process run.
         */
        private static long sLastImportID = 0;

        /**
         * Returns the current milliseconds, or one more than the last ID when the clock has not
         * moved past it. For example, with the last ID at 1000 and the clock at 1000 the result is
         * 1001; a following call at 990 gives 1002. Synchronized so that concurrent imports never
         * share an ID.
         */
        private static synchronized String nextImportSnapshotID () {
            long id = System.currentTimeMillis();
            if (id <= sLastImportID) id = sLastImportID + 1;
            sLastImportID = id;
            return "" + id;
        }


        /**
         * Starts a recording. It sets the two recording fields, makes the folder
         * filesDir/PatientID/StudyUID/<start ms>, creates <formatted time>.hcm there, and writes
         * the header without measures. The stream is left open in GlobalVars.fOutputStream until
         * RecordStop closes it, and currRecSize is reset to 0. I/O errors are only printed.
         */
        public static void RecordInit (Context context, TestScanView testScanView){
            Date todays = new Date();
            Locale current2 = context.getResources().getConfiguration().locale;
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", current2);
            String sTime = sdf2.format(todays) + ".hcm";
            mRecordStartTime = System.currentTimeMillis();
            mRecordFileID = "" + mRecordStartTime;

            // Same study guard as takeSnapshotBitmap, since the folder path needs a
            // StudyInstanceUID.
            if (GlobalVars.studyInfo == null || GlobalVars.studyInfo.StudyInstanceUID == null || GlobalVars.studyInfo.StudyInstanceUID.equals("")) {
                Log.e("TimeCheck", "RECORD STDUY NULL");
                GlobalVars.studyInfo = GlobalVars.jni.CreateNewStudy(GlobalVars.patientInfo);
            }

            String sPath = context.getFilesDir().getAbsolutePath()
                    + "/" + GlobalVars.patientInfo.PatientID
                    + "/" + GlobalVars.studyInfo.StudyInstanceUID
                    + "/" + mRecordFileID;
            File rawFile = new File(sPath);
            // The file is named after the formatted local time plus ".hcm", inside a folder named
            // after the start milliseconds.
            GlobalVars.fileCacheItem = new File(sPath, sTime);

            GlobalVars.currRecSize = 0;

            if (!rawFile.exists()) {
                rawFile.mkdirs();
            }

            //delete old file
            try {
                Log.i("GlobalVars.fileCacheItem.exists()", "" + GlobalVars.fileCacheItem.exists());

                if (GlobalVars.fileCacheItem.exists()) {
                    // Each of these Log calls also performs a delete. The first one removes the
                    // file, and the later calls return false.
                    Log.i("GlobalVars.fileCacheItem.delete()", "" + GlobalVars.fileCacheItem.delete());
                    GlobalVars.fileCacheItem.delete();
                    Log.i("GlobalVars.fileCacheItem.delete()", "" + GlobalVars.fileCacheItem.delete());
                }

                GlobalVars.fileCacheItem.createNewFile();
                // The open stream is published globally. The header write here and RecordStop's
                // close both lock on this same object.
                GlobalVars.fOutputStream = new RandomAccessFile(GlobalVars.fileCacheItem, "rw");
                synchronized (GlobalVars.fOutputStream) {
                    WriteFileHeaderGson(GlobalVars.fOutputStream, null, null, testScanView, false, null, null);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Finishes the recording that RecordInit started. It closes the stream and checks the
         * file: one larger than DEFINE.FRAME_LENGTH bytes is registered as a type 0 snapshot with
         * a JPG thumbnail and an app log entry; anything smaller or equal is deleted. responseType
         * 0 sends message 15 only after a save, while responseType 1 sends message 6 in both
         * cases. preBitmap is recycled by SaveBitmapToFileCacheTemp.
         */
        public static void RecordStop (Context context,int responseType, Date date, Bitmap preBitmap){
            RandomAccessFile fOutputStream = null;

            if (GlobalVars.fOutputStream != null) {
                // The local variable holds the stream object, so the lock stays on that object
                // after the global field is set to null.
                synchronized ((fOutputStream = GlobalVars.fOutputStream)) {
                    try {
                        GlobalVars.fOutputStream.close();
                        GlobalVars.fOutputStream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The length is read after the close, so it counts every byte that was
                    // written.
                    long fileSize = GlobalVars.fileCacheItem.length();

                    if (fileSize > DEFINE.FRAME_LENGTH) {
                        SnapshotInfoV6 snapshotInfo = new SnapshotInfoV6();

                        Locale current2 = context.getResources().getConfiguration().locale;
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", current2);

                        // The snapshot name comes from the date argument, while the ID reuses the
                        // folder name set by RecordInit.
                        snapshotInfo.SnapshotName = sdf2.format(date);
                        snapshotInfo.SnapshotID = mRecordFileID;
                        snapshotInfo.Playtime = "" + (System.currentTimeMillis() - mRecordStartTime);
                        snapshotInfo.setSnapType(0);
                        snapshotInfo.setPath(GlobalVars.fileCacheItem.getAbsolutePath());
                        snapshotInfo.StudyInstanceUID = GlobalVars.studyInfo.StudyInstanceUID;
                        // The thumbnail is saved as <SnapshotName>.jpg in the recording folder. An
                        // empty path is stored when saving fails.
                        snapshotInfo.JpgPath = SaveBitmapToFileCacheTemp(preBitmap, context.getFilesDir().getAbsolutePath()
                                        + "/" + GlobalVars.patientInfo.PatientID
                                        + "/" + GlobalVars.studyInfo.StudyInstanceUID
                                        + "/" + mRecordFileID, snapshotInfo
                        );

                        // An unnamed study takes the last preset name before the snapshot row is
                        // written.
                        if (GlobalVars.studyInfo.StudyName.length() == 0) {
                            GlobalVars.studyInfo.StudyName = GlobalVars.lastPresetName;
                            GlobalVars.jni.UpsertStudyInfo(1, GlobalVars.studyInfo);
                        }

                        GlobalVars.jni.UpsertSnapshotInfo(snapshotInfo);

                        if (GlobalVars.jni != null) {
                            AppLog aLog = new AppLog();
                            aLog.timestamp = System.currentTimeMillis();
                            aLog.log = context.getString(R.string.str_log_cine_save);

                            GlobalVars.jni.UpsertAppLog(aLog);
                        }

                        // The cached file and size counter are cleared only on this saving path.
                        GlobalVars.fileCacheItem = null;

                        GlobalVars.currRecSize = 0;

                        if (responseType == 0) {
                            GlobalVars.scanHanlder.sendEmptyMessage(15);
                        }

                    } else {
                        GlobalVars.fileCacheItem.delete();
                    }

                    if (responseType == 1) {
                        GlobalVars.scanHanlder.sendEmptyMessage(6);
                    }
                }
            }
        }

        /**
         * Writes a file header at offset 0. The header is an 8-byte prefix, then the Gson header
         * JSON as an AES-encoded string, then the full bytes of the study's DICOM file. The JSON
         * holds file type, preset, DICOM length, patient, organisation, probe, screen adjustments,
         * filters and, for snapshots, measures. On return the pointer sits after the DICOM bytes,
         * ready for frames. Every exception is printed and swallowed, which can leave a partial
         * header.
         */
        public static void WriteFileHeaderGson (RandomAccessFile randomAccessFile, FetalObject fetalObject, LineView
        lineView, TestScanView testScanView,
        boolean isSnapshot, PWDrawView pwdView, MmodeDrawView mDrawView){
            ///////HEADER INFO - GSON DATA

            ByteBuffer headerSize = ByteBuffer.allocate(8);

            try {
                // The header is always written from the first byte, whatever the caller's current
                // position.
                randomAccessFile.seek(0L);

                Gson gson = new Gson();

                RecordFileFormatHeaderv5 input = new RecordFileFormatHeaderv5();
                input.Info.File.DataSize = 0;
                input.Info.File.CreatedDate = System.currentTimeMillis();
                input.Info.File.PlayTime = 0;
                input.Info.File.Preset = GlobalVars.lastPreset; //Last preset of record/snapshot
                input.Info.File.PresetName = GlobalVars.lastPresetName; //Last preset of record/snapshot


                // Type 0 marks a recording and type 1 a snapshot.
                if (!isSnapshot) {
                    input.Info.File.Type = 0;
                } else {
                    input.Info.File.Type = 1;
                }

                // The study must also have a DICOM path, because that file's bytes are embedded in
                // the header.
                if (GlobalVars.studyInfo == null
                        || GlobalVars.studyInfo.StudyDcmPath == null
                        || GlobalVars.studyInfo.StudyDcmPath.equals("")
                        || GlobalVars.studyInfo.StudyInstanceUID == null
                        || GlobalVars.studyInfo.StudyInstanceUID.equals("")) {
                    Log.e("TimeCheck", "WriteFileHeaderGson StudyDcmPath" + " " + GlobalVars.studyInfo.StudyDcmPath);
                    Log.e("TimeCheck", "WriteFileHeaderGson StudyInstanceUID" + " " + GlobalVars.studyInfo.StudyInstanceUID);
                    GlobalVars.studyInfo = GlobalVars.jni.CreateNewStudy(GlobalVars.patientInfo);
                }

                String studyName = GlobalVars.studyInfo.StudyDcmPath;
                Log.e("TimeCheck", "RecordInit study:" + studyName);
                File dcmFile = new File(studyName);
                Log.e("TimeCheck", "dcmFile.exists() :" + dcmFile.exists());

                // When the study's DICOM file is missing on disk, a new study is created and its
                // DICOM path is used instead.
                if (!dcmFile.exists()) {
                    GlobalVars.studyInfo = GlobalVars.jni.CreateNewStudy(GlobalVars.patientInfo);   // 없으면 새로 만들어줍니다.
                    studyName = GlobalVars.studyInfo.StudyDcmPath;
                    dcmFile = new File(studyName);
                }

                input.Info.DICOM.StudyUID = GlobalVars.studyInfo.StudyInstanceUID;
                // The whole DICOM file is read into memory, sized by available(), and DataLength
                // records how many bytes follow the JSON.
                FileInputStream fis = new FileInputStream(dcmFile);
                byte[] fisToByte = new byte[fis.available()];
                fis.read(fisToByte);
                fis.close();

                input.Info.DICOM.DataLength = fisToByte.length;

                byte[] dcm = fisToByte;
                input.Info.DICOM.SeriesUID = "0";
                input.Info.DICOM.SeriesNo = "0";

                //PATIENT ID
                //PATIENT NAME
                //BIRTHDAY
                //MSX

                long recBirthday = 0;
                // BirthDate is parsed as yyyyMMdd and stored in seconds since the epoch; a missing
                // or malformed value leaves 0.
                try {
                    Log.e("TimeCheck", "BirthDate:" + GlobalVars.patientInfo.BirthDate);
                    SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMdd");
                    java.util.Date today = transFormat.parse(GlobalVars.patientInfo.BirthDate);
                    recBirthday = today.getTime() / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                input.Info.Patient.ID = GlobalVars.patientInfo.getPatientID();
                input.Info.Patient.Name = GlobalVars.patientInfo.getPatientName();
                input.Info.Patient.Birthday = recBirthday;
                input.Info.Patient.Sex = GlobalVars.patientInfo.getGenderInt();
                input.Info.Patient.LMP = 0;
                input.Info.Patient.Note = GlobalVars.patientInfo.getNotes();
                input.Info.Patient.ProfileImage = GlobalVars.patientInfo.getProfileFilesPath();

                //ORGANIZATION
                input.Info.Organization.Name = GlobalVars.appSettings.InstitutionName;
                input.Info.Organization.Operator = GlobalVars.appSettings.PhysicianName;

                //PROBE INFO
                input.Info.Probe.Type = GlobalVars.probetype;
                input.Info.Probe.ScanLineCount = GlobalVars.lines;
                input.Info.Probe.SampleLineCount = GlobalVars.samples;

                //SCREEN ADJUST
                input.ScreenAdjust.Brightness = GlobalVars.bright;
                input.ScreenAdjust.Contrast = GlobalVars.contrast;
                input.ScreenAdjust.Scale = GlobalVars.scale;

                // In the full layout the stored scale is fixed at 0.9 instead of the global scale.
                if (lineView != null && lineView.isFull) {
                    input.ScreenAdjust.Scale = 0.9f;
                }

                input.ScreenAdjust.GraymapIdx = GlobalVars.graymapid;

                // getWidth()/2 is integer division before the float conversion, so a width of 1081
                // gives 540.
                float x = testScanView.getWidth() / 2;
                float y = testScanView.getHeight() / 2;

                // ViewPoint is the offset of the view centre from (fx, fy), turned into
                // percentages of DEFINE.IMAGE_SIZE by getPositionToPercent.
                float[] coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE, (x) -
                        (GlobalVars.fx), (y) -
                        (GlobalVars.fy));

                input.ScreenAdjust.ViewPoint.x = coord[0];
                input.ScreenAdjust.ViewPoint.y = coord[1];

                //IMAGE FILTER
                input.ImageFilter.BlackAndWhite = GlobalVars.isBnh;
                input.ImageFilter.Persist = GlobalVars.isFave;
                input.ImageFilter.SRI = GlobalVars.filteridx;
                input.ImageFilter.PersistIdx = GlobalVars.faveIdx;

                // Measures are collected only for snapshots; recordings carry none.
                if (isSnapshot) input.Measures = getMeasuresOBJ(fetalObject, lineView, testScanView, pwdView, mDrawView);
                String json = gson.toJson(input, RecordFileFormatHeaderv5.class).toString();
                // The JSON is encoded to an AES string, and the bytes of that string form the
                // payload whose length goes into the prefix.
                byte[] byteData = AES256Cipher.AES_Encode(json, "AES256_KEY_PLACEHOLDER_PRIMARY").getBytes();

                headerSize.order(ByteOrder.LITTLE_ENDIAN);
                // The size counts the encrypted bytes plus the 6 bytes of token and version, so
                // 1024 bytes are stored as 1030. The field is a signed 16-bit value, so it holds
                // encrypted lengths only up to 32761.
                headerSize.putShort((short) (byteData.length + 6)); //"HEAL 7 3"
                Log.i("TimeCheck", "RECORD HEADER SIZE" + (byteData.length + 6));
                // The prefix is 2 size bytes, "HEAL", then 7 and 3, eight bytes in all.
                // ImportProcessV6 skips exactly these eight bytes (headerSize 2 plus 6).
                headerSize.put("HEAL".getBytes());
                headerSize.put((byte) 7);
                headerSize.put((byte) 3);
                randomAccessFile.write(headerSize.array());
                ((Buffer) headerSize).clear();

                randomAccessFile.write(byteData);
                // The DICOM bytes follow the JSON; an empty DICOM file writes nothing here.
                if (dcm.length > 0) {
                    randomAccessFile.write(dcm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Collects on-screen measures as RecordFileFormatHeaderv5.Measures in a fixed order:
         * lines, arcs, text, fetal values, volume values, then PW and M-mode measures. View points
         * are taken relative to the view centre, shifted by half of ly_panSize in the full layout,
         * and converted to percentages. PW and M-mode points are stored as they are. An exception
         * stops collecting and returns what was gathered so far.
         */
        public static ArrayList<RecordFileFormatHeaderv5.Measures> getMeasuresOBJ (FetalObject
        fetalObject, LineView lineView, TestScanView testScanView, PWDrawView pwdView, MmodeDrawView mDrawView){
            // The counts bound the loops below, which read the maps by index through keyAt.
            int line = lineView.getLineCount();
            int arc = lineView.getArcCount();
            int text = lineView.getAnnotationCount();

            int tSum = 0;
            int[] tLength = new int[text];
            for (int i = 0; i < tLength.length; i++) {
                tLength[i] = lineView.mapText.get(lineView.mapText.keyAt(i)).getText().toString().getBytes().length;
                tSum += tLength[i];
            }

            // View centre in pixels, using the same integer halving as the header's ViewPoint.
            float x = testScanView.getWidth() / 2;
            float y = testScanView.getHeight() / 2;

            float[] coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE, (x) -
                    (GlobalVars.fx), (y) -
                    (GlobalVars.fy));

            ArrayList<RecordFileFormatHeaderv5.Measures> measures = new ArrayList<>();

            float[] diff = new float[2];
            try {
                //////////////////////////
                // Line
                /////////////////////////
                for (int i = 0; i < line; i++) {
                    // A fresh header object is created per measure only to obtain a new mobj to
                    // fill and add.
                    RecordFileFormatHeaderv5 rfFrameInfo = new RecordFileFormatHeaderv5();
                    // An angle line becomes Type 4 with three vertices (x,y), (x2,y2) and (x3,y3),
                    // and keeps its fetal and volume modes.
                    if (lineView.mapLines.get(lineView.mapLines.keyAt(i)).isAngleMode) {
                        rfFrameInfo.mobj.Veritices = new ArrayList<>();
                        rfFrameInfo.mobj.Type = 4;
                        rfFrameInfo.mobj.FetalType = lineView.mapLines.get(lineView.mapLines.keyAt(i)).fetalMode;
                        rfFrameInfo.mobj.VolumeType = lineView.mapLines.get(lineView.mapLines.keyAt(i)).volumMode;

                        diff[0] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).x - x;
                        diff[1] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).y - y;
                        // In the full layout x is shifted by half the pan size. With ly_panSize
                        // 400, a point 100 px right of centre is stored as 300 px.
                        if (lineView.isFull) {
                            diff[0] += (GlobalVars.ly_panSize * 0.5f);
                        }
                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                diff[0], diff[1]);

                        // vertObj is reset before each vertex is filled and appended. Keep the
                        // reset, fill, add order for every vertex.
                        rfFrameInfo.mobj.resetVertice();
                        rfFrameInfo.mobj.vertObj.x = coord[0];
                        rfFrameInfo.mobj.vertObj.y = coord[1];
                        rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                        diff[0] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).x2 - x;
                        diff[1] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).y2 - y;
                        if (lineView.isFull) {
                            diff[0] += (GlobalVars.ly_panSize * 0.5f);
                        }
                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                diff[0], diff[1]);

                        rfFrameInfo.mobj.resetVertice();
                        rfFrameInfo.mobj.vertObj.x = coord[0];
                        rfFrameInfo.mobj.vertObj.y = coord[1];
                        rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                        diff[0] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).x3 - x;
                        diff[1] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).y3 - y;
                        if (lineView.isFull) {
                            diff[0] += (GlobalVars.ly_panSize * 0.5f);
                        }
                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                diff[0], diff[1]);


                        rfFrameInfo.mobj.resetVertice();
                        rfFrameInfo.mobj.vertObj.x = coord[0];
                        rfFrameInfo.mobj.vertObj.y = coord[1];
                        rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                        measures.add(rfFrameInfo.mobj);
                    } else{
                        // A plain line becomes Type 0 with its two endpoints.
                        rfFrameInfo.mobj.Veritices = new ArrayList<>();
                        rfFrameInfo.mobj.Type = 0;
                        rfFrameInfo.mobj.FetalType = lineView.mapLines.get(lineView.mapLines.keyAt(i)).fetalMode;
                        rfFrameInfo.mobj.VolumeType = lineView.mapLines.get(lineView.mapLines.keyAt(i)).volumMode;

                        diff[0] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).x - x;
                        diff[1] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).y - y;
                        if (lineView.isFull) {
                            diff[0] += (GlobalVars.ly_panSize * 0.5f);
                        }
                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                diff[0], diff[1]);

                        rfFrameInfo.mobj.resetVertice();
                        rfFrameInfo.mobj.vertObj.x = coord[0];
                        rfFrameInfo.mobj.vertObj.y = coord[1];
                        rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                        diff[0] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).x2 - x;
                        diff[1] = lineView.mapLines.get(lineView.mapLines.keyAt(i)).y2 - y;
                        if (lineView.isFull) {
                            diff[0] += (GlobalVars.ly_panSize * 0.5f);
                        }
                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                diff[0], diff[1]);

                        rfFrameInfo.mobj.resetVertice();
                        rfFrameInfo.mobj.vertObj.x = coord[0];
                        rfFrameInfo.mobj.vertObj.y = coord[1];
                        rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                        measures.add(rfFrameInfo.mobj);
                    }
                }

                //////////////////////////
                // Arc
                /////////////////////////
                for (int i = 0; i < arc; i++) {
                    // An arc becomes Type 1 with four vertices from handles pBtnA, pBtnB, pBtnD
                    // and pBtnE, in that order.
                    RecordFileFormatHeaderv5 rfFrameInfo = new RecordFileFormatHeaderv5();
                    rfFrameInfo.mobj.Veritices = new ArrayList<>();
                    rfFrameInfo.mobj.Type = 1;
                    rfFrameInfo.mobj.FetalType = lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).fetalMode;

                    diff[0] = lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnA.bx - x;
                    diff[1] = lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnA.by - y;
                    if (lineView.isFull) {
                        diff[0] += (GlobalVars.ly_panSize * 0.5f);
                    }
                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            diff[0], diff[1]);

                    rfFrameInfo.mobj.resetVertice();
                    rfFrameInfo.mobj.vertObj.x = coord[0];
                    rfFrameInfo.mobj.vertObj.y = coord[1];
                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                    diff[0] = lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnB.bx - x;
                    diff[1] = lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnB.by - y;
                    if (lineView.isFull) {
                        diff[0] += (GlobalVars.ly_panSize * 0.5f);
                    }
                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            diff[0], diff[1]);


                    rfFrameInfo.mobj.resetVertice();
                    rfFrameInfo.mobj.vertObj.x = coord[0];
                    rfFrameInfo.mobj.vertObj.y = coord[1];
                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                    diff[0] = lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnD.bx - x;
                    diff[1] = lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnD.by - y;
                    if (lineView.isFull) {
                        diff[0] += (GlobalVars.ly_panSize * 0.5f);
                    }
                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            diff[0], diff[1]);

                    rfFrameInfo.mobj.resetVertice();
                    rfFrameInfo.mobj.vertObj.x = coord[0];
                    rfFrameInfo.mobj.vertObj.y = coord[1];
                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                    diff[0] = lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnE.bx - x;
                    diff[1] = lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnE.by - y;
                    if (lineView.isFull) {
                        diff[0] += (GlobalVars.ly_panSize * 0.5f);
                    }
                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            diff[0], diff[1]);

                    rfFrameInfo.mobj.resetVertice();
                    rfFrameInfo.mobj.vertObj.x = coord[0];
                    rfFrameInfo.mobj.vertObj.y = coord[1];
                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                    measures.add(rfFrameInfo.mobj);
                }

                //////////////////////////
                // TEXT
                /////////////////////////
                for (int i = 0; i < text; i++) {
                    // A text annotation becomes Type 2 with one vertex and its text.
                    RecordFileFormatHeaderv5 rfFrameInfo = new RecordFileFormatHeaderv5();
                    rfFrameInfo.mobj.Veritices = new ArrayList<>();
                    rfFrameInfo.mobj.Type = 2;

                    diff[0] = lineView.mapText.get(lineView.mapText.keyAt(i)).getX() - x;
                    diff[1] = lineView.mapText.get(lineView.mapText.keyAt(i)).getY() - y;
                    if (lineView.isFull) {
                        diff[0] += (GlobalVars.ly_panSize * 0.5f);
                    }
                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            diff[0], diff[1]);

                    rfFrameInfo.mobj.resetVertice();
                    rfFrameInfo.mobj.vertObj.x = coord[0];
                    rfFrameInfo.mobj.vertObj.y = coord[1];
                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                    rfFrameInfo.mobj.Text = lineView.mapText.get(lineView.mapText.keyAt(i)).getText().toString();
                    measures.add(rfFrameInfo.mobj);
                }

                //////////////////////////
                // Fetal Measures
                /////////////////////////
                for (int i = 0; i < 6; i++) {
                    // There are six fetal slots, and empty ones are skipped. Each filled slot
                    // becomes Type 3 with its index as FetalType, its value as Length, and no
                    // vertices.
                    if (fetalObject.arrFetalObj[i] != null) {
                        RecordFileFormatHeaderv5 rfFrameInfo = new RecordFileFormatHeaderv5();
                        rfFrameInfo.mobj.Veritices = new ArrayList<>();
                        rfFrameInfo.mobj.Type = 3;
                        rfFrameInfo.mobj.FetalType = fetalObject.arrFetalObj[i].getIndex();
                        rfFrameInfo.mobj.Length = fetalObject.arrFetalObj[i].getVal();
                        Log.e("Measure", "Fetal:" + rfFrameInfo.mobj.FetalType + " " + rfFrameInfo.mobj.Length);
                        measures.add(rfFrameInfo.mobj);
                    }
                }

                for (int i = 0; i < 4; i++) {
                    // There are four volume slots, also stored as Type 3, but carrying VolumeType
                    // instead of FetalType.
                    if (fetalObject.arrVolumeObj[i] != null) {
                        RecordFileFormatHeaderv5 rfFrameInfo = new RecordFileFormatHeaderv5();
                        rfFrameInfo.mobj.Veritices = new ArrayList<>();
                        rfFrameInfo.mobj.Type = 3;
                        rfFrameInfo.mobj.VolumeType = fetalObject.arrVolumeObj[i].getIndex();
                        rfFrameInfo.mobj.Length = fetalObject.arrVolumeObj[i].getVal();
                        Log.e("Measure", "Volume:" + rfFrameInfo.mobj.FetalType + " " + rfFrameInfo.mobj.Length);
                        measures.add(rfFrameInfo.mobj);
                    }
                }

                //////////////////////////
                // M/PW - PW
                PwmMaesureObject pwmCur;
                // PW measures are read up to measureIdx, and null entries are skipped. Type 1
                // becomes 10 with one point; types 2 and 3 become 11 and 12 with two points; other
                // types add nothing.
                if (pwdView != null) {
                    for (int i = 0; i < pwdView.measureIdx; i++) {
                        pwmCur = pwdView.arrMeasure.get(i);
                        if (pwmCur != null) {
                            RecordFileFormatHeaderv5 rfFrameInfo = new RecordFileFormatHeaderv5();
                            rfFrameInfo.mobj.Veritices = new ArrayList<>();

                            switch (pwmCur.type) {
                                case 1:
                                    PointF pS1 = pwmCur.arrPoints.get(0);
                                    rfFrameInfo.mobj.Type = 10;
                                    rfFrameInfo.mobj.FetalType = 0;
                                    rfFrameInfo.mobj.VolumeType = 0;

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pS1.x;
                                    rfFrameInfo.mobj.vertObj.y = pS1.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                                    measures.add(rfFrameInfo.mobj);
                                    break;
                                case 2:
                                    PointF pL1 = pwmCur.arrPoints.get(0);
                                    rfFrameInfo.mobj.Type = 11;
                                    rfFrameInfo.mobj.FetalType = 0;
                                    rfFrameInfo.mobj.VolumeType = 0;

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pL1.x;
                                    rfFrameInfo.mobj.vertObj.y = pL1.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);


                                    PointF pL2 = pwmCur.arrPoints.get(1);

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pL2.x;
                                    rfFrameInfo.mobj.vertObj.y = pL2.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                                    measures.add(rfFrameInfo.mobj);
                                    break;
                                case 3:
                                    PointF pF1 = pwmCur.arrPoints.get(0);

                                    rfFrameInfo.mobj.Type = 12;
                                    rfFrameInfo.mobj.FetalType = 0;
                                    rfFrameInfo.mobj.VolumeType = 0;

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pF1.x;
                                    rfFrameInfo.mobj.vertObj.y = pF1.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);


                                    PointF pF2 = pwmCur.arrPoints.get(1);

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pF2.x;
                                    rfFrameInfo.mobj.vertObj.y = pF2.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                                    measures.add(rfFrameInfo.mobj);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                //////////////////////////
                // M-MODE
                if (mDrawView != null) {
                    // M-mode measures map type 1, 2 and 3 to 20, 21 and 22, each with two points,
                    // and skip null entries and other types.
                    int size = mDrawView.measureIdx;
                    for (int i = 0; i < size; i++) {
                        pwmCur = mDrawView.arrMeasure.get(i);
                        if (pwmCur != null) {
                            RecordFileFormatHeaderv5 rfFrameInfo = new RecordFileFormatHeaderv5();
                            rfFrameInfo.mobj.Veritices = new ArrayList<>();

                            switch (pwmCur.type) {
                                case 1:
                                    PointF pS1 = pwmCur.arrPoints.get(0);


                                    rfFrameInfo.mobj.Type = 20;
                                    rfFrameInfo.mobj.FetalType = 0;
                                    rfFrameInfo.mobj.VolumeType = 0;

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pS1.x;
                                    rfFrameInfo.mobj.vertObj.y = pS1.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                                    PointF pS2 = pwmCur.arrPoints.get(1);

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pS2.x;
                                    rfFrameInfo.mobj.vertObj.y = pS2.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                                    measures.add(rfFrameInfo.mobj);


                                    break;
                                case 2:
                                    PointF pL1 = pwmCur.arrPoints.get(0);
                                    rfFrameInfo.mobj.Type = 21;
                                    rfFrameInfo.mobj.FetalType = 0;
                                    rfFrameInfo.mobj.VolumeType = 0;

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pL1.x;
                                    rfFrameInfo.mobj.vertObj.y = pL1.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);


                                    PointF pL2 = pwmCur.arrPoints.get(1);

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pL2.x;
                                    rfFrameInfo.mobj.vertObj.y = pL2.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                                    measures.add(rfFrameInfo.mobj);
                                    break;
                                case 3:
                                    PointF pF1 = pwmCur.arrPoints.get(0);

                                    rfFrameInfo.mobj.Type = 22;
                                    rfFrameInfo.mobj.FetalType = 0;
                                    rfFrameInfo.mobj.VolumeType = 0;

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pF1.x;
                                    rfFrameInfo.mobj.vertObj.y = pF1.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);


                                    PointF pF2 = pwmCur.arrPoints.get(1);

                                    rfFrameInfo.mobj.resetVertice();
                                    rfFrameInfo.mobj.vertObj.x = pF2.x;
                                    rfFrameInfo.mobj.vertObj.y = pF2.y;
                                    rfFrameInfo.mobj.Veritices.add(rfFrameInfo.mobj.vertObj);

                                    measures.add(rfFrameInfo.mobj);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // A failure part-way keeps the measures already added; the partial list is
                // returned.
                e.printStackTrace();
            }

            return measures;
        }

        /**
         * Builds the same lines, arcs, text, fetal and volume entries as getMeasuresOBJ, but as
         * org.json objects. It has no full-layout shift and no PW or M-mode measures, and angle
         * lines carry no VolumeType key. On an exception the array built so far is returned.
         */
        public static JSONArray getMeasuresJson (FetalObject fetalObject, LineView lineView, TestScanView testScanView){
            int line = lineView.getLineCount();
            int arc = lineView.getArcCount();
            int text = lineView.getAnnotationCount();

            int tSum = 0;
            int[] tLength = new int[text];
            for (int i = 0; i < tLength.length; i++) {
                tLength[i] = lineView.mapText.get(lineView.mapText.keyAt(i)).getText().toString().getBytes().length;
                tSum += tLength[i];
            }

            float x = testScanView.getWidth() / 2;
            float y = testScanView.getHeight() / 2;

            float[] coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE, (x) -
                    (GlobalVars.fx), (y) -
                    (GlobalVars.fy));

            JSONArray measures = new JSONArray();

            try {
                // Lines: an angle line gets Type 4 with three vertices; any other line gets Type 0
                // with two vertices and both mode keys.
                for (int i = 0; i < line; i++) {
                    JSONObject lineObj = new JSONObject();

                    if (lineView.mapLines.get(lineView.mapLines.keyAt(i)).isAngleMode) {
                        lineObj.put("Type", 4);
                        lineObj.put("FetalType", lineView.mapLines.get(lineView.mapLines.keyAt(i)).fetalMode);

                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).x - x),
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).y - y));
                        JSONArray vertices = new JSONArray();
                        JSONObject vertObj = new JSONObject();
                        vertObj.put("x", coord[0]);
                        vertObj.put("y", coord[1]);
                        vertices.put(vertObj);

                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).x2 - x),
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).y2 - y));

                        vertObj = new JSONObject();
                        vertObj.put("x", coord[0]);
                        vertObj.put("y", coord[1]);
                        vertices.put(vertObj);

                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).x3 - x),
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).y3 - y));

                        vertObj = new JSONObject();
                        vertObj.put("x", coord[0]);
                        vertObj.put("y", coord[1]);
                        vertices.put(vertObj);

                        lineObj.put("Veritices", vertices);
                        measures.put(lineObj);
                    } else {
                        lineObj.put("Type", 0);
                        lineObj.put("FetalType", lineView.mapLines.get(lineView.mapLines.keyAt(i)).fetalMode);
                        lineObj.put("VolumeType", lineView.mapLines.get(lineView.mapLines.keyAt(i)).volumMode);


                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).x - x),
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).y - y));
                        JSONArray vertices = new JSONArray();
                        JSONObject vertObj = new JSONObject();
                        vertObj.put("x", coord[0]);
                        vertObj.put("y", coord[1]);
                        vertices.put(vertObj);

                        coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).x2 - x),
                                (lineView.mapLines.get(lineView.mapLines.keyAt(i)).y2 - y));

                        vertObj = new JSONObject();
                        vertObj.put("x", coord[0]);
                        vertObj.put("y", coord[1]);
                        vertices.put(vertObj);

                        lineObj.put("Veritices", vertices);
                        measures.put(lineObj);
                    }
                }

                // Arcs use Type 1 with the four handles A, B, D and E.
                for (int i = 0; i < arc; i++) {
                    JSONObject lineObj = new JSONObject();

                    lineObj.put("Type", 1);
                    lineObj.put("FetalType", lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).fetalMode);

                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            (lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnA.bx - x),
                            (lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnA.by - y));
                    JSONArray vertices = new JSONArray();
                    JSONObject vertObj = new JSONObject();
                    vertObj.put("x", coord[0]);
                    vertObj.put("y", coord[1]);
                    vertices.put(vertObj);

                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            (lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnB.bx - x),
                            (lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnB.by - y));

                    vertObj = new JSONObject();
                    vertObj.put("x", coord[0]);
                    vertObj.put("y", coord[1]);
                    vertices.put(vertObj);

                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            (lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnD.bx - x),
                            (lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnD.by - y));

                    vertObj = new JSONObject();
                    vertObj.put("x", coord[0]);
                    vertObj.put("y", coord[1]);
                    vertices.put(vertObj);

                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            (lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnE.bx - x),
                            (lineView.mapArcs.get(lineView.mapArcs.keyAt(i)).pBtnE.by - y));

                    vertObj = new JSONObject();
                    vertObj.put("x", coord[0]);
                    vertObj.put("y", coord[1]);
                    vertices.put(vertObj);

                    lineObj.put("Veritices", vertices);
                    measures.put(lineObj);
                }

                // Text entries use Type 2 with one vertex and the annotation text.
                for (int i = 0; i < text; i++) {
                    JSONObject lineObj = new JSONObject();
                    lineObj.put("Type", 2);

                    coord = GlobalVars.getPositionToPercent(DEFINE.IMAGE_SIZE, DEFINE.IMAGE_SIZE,
                            (lineView.mapText.get(lineView.mapText.keyAt(i)).getX() - x),
                            (lineView.mapText.get(lineView.mapText.keyAt(i)).getY() - y));
                    JSONArray vertices = new JSONArray();
                    JSONObject vertObj = new JSONObject();
                    vertObj.put("x", coord[0]);
                    vertObj.put("y", coord[1]);
                    vertices.put(vertObj);

                    lineObj.put("Veritices", vertices);
                    lineObj.put("Text", lineView.mapText.get(lineView.mapText.keyAt(i)).getText().toString());
                    measures.put(lineObj);
                }

                // Fetal and volume slots use Type 3 with Length and no vertices, skipping empty
                // slots.
                for (int i = 0; i < 6; i++) {
                    if (fetalObject.arrFetalObj[i] != null) {
                        JSONObject lineObj = new JSONObject();
                        lineObj.put("Type", 3);
                        lineObj.put("FetalType", fetalObject.arrFetalObj[i].getIndex());
                        lineObj.put("Length", fetalObject.arrFetalObj[i].getVal());

                        measures.put(lineObj);
                    }
                }

                for (int i = 0; i < 4; i++) {
                    if (fetalObject.arrVolumeObj[i] != null) {
                        JSONObject lineObj = new JSONObject();
                        lineObj.put("Type", 3);
                        lineObj.put("VolumeType", fetalObject.arrVolumeObj[i].getIndex());
                        lineObj.put("Length", fetalObject.arrVolumeObj[i].getVal());

                        measures.put(lineObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return measures;
        }

        /**
         * Builds the plain, unencrypted Gson JSON for one frame block; type selects the fields.
         * Type 0 is B-mode geometry and controls, 1 is colour data with ROI in scanline and pixel
         * terms, 2 is PW with bitmap or data size plus sound, and 3 is M-mode. The result is the
         * JSON's bytes in the default charset, and the caller writes its length before it.
         */
        public static byte[] getFrameHeader (FrameData frameData,int scanBlock, int type){
            Gson gson = new Gson();
            RecordFileFormatFramev5 rfFrame = new RecordFileFormatFramev5();

            long now = System.currentTimeMillis();
            // TimeStamp is the frame's own time, while Time is when this header was built.
            rfFrame.Info.TimeStamp = frameData.now;
            rfFrame.Info.Time = now;
            rfFrame.Frame.Type = type;

            //type 0 = B   1=cmode  2= pwm  3= mmode
            if (type == 0) {
                // DataSize equals the B-mode payload that takeSnapshotBitmap writes right after
                // this JSON.
                rfFrame.Info.DataSize = frameData.bdata.length; //Byte Array Size
                rfFrame.Info.Fps = frameData.fps; //lastFPS
                rfFrame.Info.PresetName = frameData.PresetName;
                rfFrame.Info.ProbeType = frameData.ProbeType;

                rfFrame.Frame.Type = type;
                rfFrame.Frame.ScanLineCount = frameData.Scanlines;
                rfFrame.Frame.SampleLineCount = frameData.Samples;

                rfFrame.Control.Depth = frameData.depth;
                rfFrame.Control.DR = frameData.dr;

                int[] tgc = new int[]{frameData.tgc1, frameData.tgc2, frameData.tgc3, frameData.tgc4};
                rfFrame.Control.TGC = tgc;
                rfFrame.Control.Gain = frameData.gain;

                // Reverse comes from the global flag at save time, not from the frame.
                if (GlobalVars.isReverse) rfFrame.Control.Reverse = 1;
                else rfFrame.Control.Reverse = 0;

                rfFrame.Control.FrequencyIdx = frameData.FreqIdx; //Frequency Index
                rfFrame.Control.FocalLength = frameData.fl;//Focus Length
                rfFrame.Control.SecondFocal = frameData.fl2;//SECOND Focus Length
                rfFrame.Control.MultiFocus = frameData.isMultiFL; //Is Multi Focus [ TRUE / FALSE ]
                rfFrame.Control.MultiFocusable = frameData.isMFable; //Multi Focus [ Enabled / Disabled ]

            } else if (type == 1) {
                // The ROI is recorded twice, once as scanline and depth bounds and once as pixel
                // bounds.
                rfFrame.Info.DataSize = frameData.cdata.length; //Byte Array Size
                rfFrame.Info.DataUnit = frameData.dataUnit;

                rfFrame.Frame.Type = type;
                rfFrame.Frame.Width = frameData.ImageWidth;
                rfFrame.Frame.Height = frameData.ImageHeight;

                rfFrame.Control.SteerAngle = frameData.dopplerParam.steer_degree;
                rfFrame.Control.BThreshold = frameData.dopplerParam.app_b_threashold;
                rfFrame.Control.CThreshold = frameData.dopplerParam.c_mode_threashold;
                rfFrame.Control.Gain = frameData.dopplerParam.cgain;
                rfFrame.Control.Cprf = frameData.dopplerParam.c_mode_prf;
                rfFrame.Control.ROI.Size = frameData.dopplerParam.roi_size;


                rfFrame.Control.ROI.Frame.startX = frameData.ROI_Start_Scanline;
                rfFrame.Control.ROI.Frame.startY = frameData.ROI_Start_Depth;
                rfFrame.Control.ROI.Frame.endX = frameData.ROI_End_Scanline;
                rfFrame.Control.ROI.Frame.endY = frameData.ROI_End_Depth;

                rfFrame.Control.ROI.PixelFrame.startX = frameData.ROI_Start_X_Pixel;
                rfFrame.Control.ROI.PixelFrame.startY = frameData.ROI_Start_Y_Pixel;
                rfFrame.Control.ROI.PixelFrame.endX = frameData.ROI_End_X_Pixel;
                rfFrame.Control.ROI.PixelFrame.endY = frameData.ROI_End_Y_Pixel;

                Log.e("TimeCheck", " rfFrame.cgain:" + rfFrame.Control.Gain);
                Log.e("TimeCheck", " rfFrame.roi_size:" + rfFrame.Control.ROI.Size);
                Log.e("TimeCheck", " rfFrame.c_mode_prf:" + rfFrame.Control.Cprf);
                Log.e("TimeCheck", " rfFrame.app_c_threashold:" + rfFrame.Control.CThreshold);

                if (frameData.dopplerParam.dopplerInvert) rfFrame.Control.Invert = 1;
                else rfFrame.Control.Invert = 0;

            } else if (type == 2) {
                rfFrame.Frame.Type = type;

                // A bitmap records its byte count and size and leaves DataSize unset; only raw
                // pwdata sets DataSize.
                if (frameData.pwmBitmap != null) {
                    rfFrame.Frame.bitmapSize = frameData.pwmBitmap.getByteCount();
                    rfFrame.Frame.bitmapWidth = frameData.pwmBitmap.getWidth();
                    rfFrame.Frame.bitmapHeight = frameData.pwmBitmap.getHeight();
                    Log.e("TimeCheck", " rfFrame.bitmapSize:" + rfFrame.Frame.bitmapSize);
                } else if (frameData.pwdata != null) {
                    rfFrame.Info.DataSize = frameData.pwdata.length; //Byte Array Size
                    rfFrame.Info.PWSoundSize = 0;
                    Log.e("TimeCheck", " rfFrame.pwdata.length:" + rfFrame.Info.DataSize);
                }


                // Sound bytes add to DataSize. For example, 4096 bytes of pwdata with 512 bytes of
                // sound give DataSize 4608 and PWSoundSize 512.
                if (frameData.pwsound != null) {
                    rfFrame.Info.PWSoundSize = frameData.pwsound.length; //Byte Array Size
                    rfFrame.Info.DataSize += frameData.pwsound.length;
                    rfFrame.Info.PWSoundSample = frameData.pwSoundSample;
                }
                // PW and M-mode frames both need frameData.pwParam, which is copied into the JSON.
                rfFrame.Control.pwDopplerParam = frameData.pwParam.copy();
                Log.e("TimeCheck", " rfFrame.pwdata.line:" + (int) rfFrame.Control.pwDopplerParam.scan_line + " rfFrame.pwdata.line:" + (int) rfFrame.Control.pwDopplerParam.scan_start_depth);

            } else if (type == 3) {
                rfFrame.Frame.Type = type;

                if (frameData.mdata != null) {
                    rfFrame.Info.DataSize = frameData.mdata.length; //Byte Array Size
                    rfFrame.Info.PWSoundSize = 0;
                    Log.e("TimeCheck", " rfFrame.mdata.length:" + rfFrame.Info.DataSize);

                    Log.e("TimeCheck", " frameData.pwParam sweep:" + (int) frameData.pwParam.msweep_speed);
                }

                rfFrame.Control.pwDopplerParam = frameData.pwParam.copy();
            }

            byte[] rValue = gson.toJson(rfFrame).getBytes();
            Log.e("TimeCheck", " Return Object Time:" + (System.currentTimeMillis() - now));
            return rValue;
        }


        /**
         * Scales preBitmap so its longer side is 720 px and writes it as a JPEG at quality 100 to
         * sPath/<SnapshotName>.jpg. It returns that path, or "" on failure. Both the input bitmap
         * and the scaled bitmap are recycled, so the caller must not use preBitmap afterwards.
         */
        static String SaveBitmapToFileCacheTemp (Bitmap preBitmap, String sPath, SnapshotInfoV6 pInfo){
            String localPicImgPath;
            File localFile = null;
            String result = "";
            Bitmap scaledBitmap;

            int bWidth = preBitmap.getWidth();
            int bHeight = preBitmap.getHeight();

            // Scale the longer side to 720 pixels
            if (bWidth < bHeight) {
                // Worked example: 1080 x 1920 becomes 405 x 720, and 1920 x 1080 becomes 720 x
                // 405. Equal sides take the else branch, giving 720 x 720.
                bWidth = (int) (((float) bWidth / (float) bHeight) * 720.0f);
                bHeight = 720;
            } else {
                bHeight = (int) (((float) bHeight / (float) bWidth) * 720.0f);
                bWidth = 720;
            }

            scaledBitmap = Bitmap.createScaledBitmap(preBitmap, bWidth, bHeight, false);
            // createScaledBitmap can return the same object when the size is unchanged, so the
            // input is recycled only when a new bitmap was made.
            if (scaledBitmap != preBitmap)
                preBitmap.recycle();

            FileOutputStream localPicStream = null;
            try {
                localPicImgPath = sPath + "/" + pInfo.SnapshotName + ".jpg";
                localFile = new File(localPicImgPath);
                // createNewFile leaves an existing file in place, and the stream below overwrites
                // it.
                localFile.createNewFile();
                localPicStream = new FileOutputStream(localFile);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localPicStream);
                result = localPicImgPath;
            } catch (Exception e) {
                Log.e("TimeCheck", "isSaveResult: FAIL");
                e.printStackTrace();
                result = "";
            } finally {
                try {
                    if (localPicStream != null) {
                        localPicStream.close();
                    }
                    // The scaled bitmap is recycled whether the write succeeded or not.
                    scaledBitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The return sits in finally, so the method returns the path or "" even if the
                // close step threw.
                return result;
            }
        }

    }
