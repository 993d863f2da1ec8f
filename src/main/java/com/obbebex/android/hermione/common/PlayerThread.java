/*
 * Plays back a recorded scan file frame by frame on its own thread. The constructor opens the
 * file, has a RecordExtractor parse its header and frame index, switches the global line and
 * sample counts and frame length to the recording's, and shows frame 0. run then reads frames at
 * index seek, paces them by their timestamps, hands them to the DataPacketListener and reports
 * progress to scanHanlder. setSeek and rewindFrame jump to a frame from another thread, setPause
 * gates the loop, and setCancel or the end of run closes the file and restores the saved globals.
 * The caller's thread and this thread share seek, isPause, raf and the extractor as plain fields.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PlayerThread extends Thread {
    Context ctx;
    /**
     * Message last sent from run; each send builds a new instance, since a Message must not be
     * changed or resent while the handler's queue still holds it.
     */
    Message msg;
    public boolean isConverter = false;
    String path;
    public RandomAccessFile raf = null;
    /**
     * isCancel ends the playback loop for good; isPause makes it idle in 40 ms steps until
     * cleared.
     */
    boolean isCancel = false;
    boolean isPause = false;
    /**
     * Index into extractor.arrIdx of the frame run plays next; run advances it, and setSeek and
     * rewindFrame overwrite it from the caller's thread.
     */
    int seek = 0;
    /**
     * File offset of the first frame, copied from the extractor once the header is parsed.
     */
    long plength = 0;
    PatientInfoV6 pInfo = null;
    DataPacketListener imagePacketListener;
    Handler scanHanlder;
    boolean isFirst = true;
    byte[] preData;
    int lines = 128;
    int samples = 1024;
    /**
     * Global line and sample counts captured in the constructor and written back whenever playback
     * ends or is cancelled.
     */
    int linesb = 128;
    int samplesb = 1024;
    /**
     * Pacing state: the timestamp of the last played frame (0 meaning no reference yet), the
     * overshoot carried from the previous delay, and the index last played.
     */
    long beforeTime = 0;
    long beforeRedun = 0;
    long beforeidx= 0;
    boolean isPwFile = false;

    public RecordExtractor extractor;

    /**
     * Opens the recording, switches the globals to its geometry and shows frame 0; any exception
     * is only printed and construction still completes.
     */
    public PlayerThread(Context ctx, String path, Handler scanHanlder,
                        DataPacketListener imagePacketListener) {
        this.ctx = ctx;
        this.path = path;
        this.scanHanlder = scanHanlder;
        this.imagePacketListener = imagePacketListener;
        msg = new Message();
        try {
            // Saved before the extractor's values overwrite them below.
            linesb = GlobalVars.lines;
            samplesb = GlobalVars.samples;
            raf = new RandomAccessFile(path, "rw");

            extractor = new RecordExtractor();
            extractor.backupVars();
            extractor.pInfo = GlobalVars.patientInfo;
            extractor.isInfoSetted = true;
            // Parses the header and frame index from the start of the file; startOfFrame, linesb
            // and samplesb are read from the extractor right after.
            extractor.ExtractRecordFile(ctx, raf, 0, 0, 0);
            plength = extractor.startOfFrame;
            GlobalVars.lines = extractor.linesb;
            GlobalVars.samples = extractor.samplesb;
            // With 128 lines and 1024 samples this gives 131072 plus FRAME_HEADER_LENGTH.
            DEFINE.ChangeFrameLength(GlobalVars.lines * GlobalVars.samples + DEFINE.FRAME_HEADER_LENGTH);

            // The remaining size is sent in arg1 of message 12, cast to int.
            long t = extractor.remainSize(raf);

            if (extractor.SyncVars()) {
                scanHanlder.sendEmptyMessage(3);
            }
            msg.what = 12;
            msg.arg1 = (int) t;
            scanHanlder.sendMessage(msg);
            // Shows frame 0 without sending message 11, because the isPause argument is false.
            setSeek(0, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays frames from seek until cancelled, then restores the saved globals and sends message
     * 10; an exception escaping the loop ends the thread without that cleanup.
     */
    @Override
    public void run() {
        super.run();
        try {
            // A recording with no indexed frames is given up at once, with the same cleanup as the
            // normal end.
            if (extractor.arrIdx.size() < 1) {
                Log.e("TimeCheck", "raf Length too short");
                isCancel = true;
                if (raf != null) {
                    raf.close();
                }
                raf = null;
                GlobalVars.lines = linesb;
                GlobalVars.samples = samplesb;
                DEFINE.ChangeFrameLength(GlobalVars.lines * GlobalVars.samples + DEFINE.FRAME_HEADER_LENGTH);
                GlobalVars.restoreVars();
                scanHanlder.sendEmptyMessage(10);
                return;
            }
            while (!isCancel && raf != null) {
                if (isCancel || raf == null) {
                    break;
                }
                long length = raf.length();
                long cnt = raf.getFilePointer();
                beforeTime = 0;
                // Plays consecutive frames; it breaks back to the outer loop when paused or when
                // seek is past the last index, and the outer loop enters it again until isCancel
                // is set or raf is cleared.
                while (true) {

                    if (seek < extractor.arrIdx.size()) {

                        // While paused the loop naps 40 ms and re-enters, so a resume takes effect
                        // within about that time.
                        if (isPause) {
                            GlobalVars.isPlaying = false;
                            Thread.sleep(40);
                            break;
                        }
                        long startTime = System.currentTimeMillis();

                        // readTime is the cost of this read; PW/M files subtract it from the next
                        // delay so the frame interval includes it.
                        FrameData data = extractor.ExtractFileFrame(raf, seek);
                        long finishTime = System.currentTimeMillis();
                        long readTime = finishTime - startTime;
                        if(readTime > 10)
                            Log.e("TimeCheck", "pth readTime:" + readTime   + "  extractor.time:" +  extractor.time);

                        if (extractor.SyncVars()) {
                            scanHanlder.sendEmptyMessage(3);
                            scanHanlder.sendEmptyMessage(13004);
                        }


                        try {

                            // a non-consecutive frame restarts the timing reference
                            if(beforeidx != seek-1)
                            {
                                beforeTime = 0;
                                beforeRedun = 0;
                            }
                            beforeidx = seek;

                            // The first frame after a reset only sets the reference; PW/M files
                            // then wait 2 ms, others fall through to the clamps below with
                            // whatever delay the read left.
                            if (beforeTime == 0) {
                                beforeTime = data.timestamp;
                                if (extractor.isPwMFile != 0){
                                    extractor.time = 2;
                                }
                            } else {

                                // Each read leaves the frame's timestamp in extractor.time, so a
                                // value above 500 is recomputed as the gap from the previous
                                // timestamp. PW/M files also subtract the read time and the last
                                // overshoot: a 40 ms gap, a 12 ms read and 3 ms of overshoot give
                                // 25 ms.
                                if (extractor.time > 500) {
                                    if (extractor.isPwMFile != 0){
                                        extractor.time = (data.timestamp - beforeTime) - (readTime + beforeRedun);
                                    } else {
                                        extractor.time = (data.timestamp - beforeTime);
                                    }
                                }
                            }
                            // A negative delay means the read and carried overshoot exceeded the
                            // gap: the overshoot is kept for the next frame and half the gap is
                            // slept, e.g. a 10 ms gap with 15 ms to subtract gives -5, so
                            // beforeRedun becomes 5 and the delay 5.
                            if(extractor.time < 0){
                                beforeRedun = (extractor.time*-1);
                                extractor.time = (data.timestamp - beforeTime)/2;
                            } else {
                                beforeRedun = 0;
                            }
                            beforeTime = data.timestamp;

                            // Delays over 100 are capped: Doppler files halve them and limit the
                            // result to 130 (240 becomes 120, 400 becomes 130), other files use
                            // 100. Non-PW/M files with no positive delay wait 60, or 130 for
                            // Doppler.
                            if(extractor.time > 100){
                                if(extractor.isDopplerFile){
                                    extractor.time = extractor.time /2;
                                    if(extractor.time > 150){
                                        extractor.time = 100+30;
                                    }
                                } else {
                                    extractor.time = 100;
                                }
                            } else {
                                if(extractor.isPwMFile == 0 ) {
                                    if (extractor.time <= 0) {
                                        extractor.time = 60;
                                        if(extractor.isDopplerFile){
                                            extractor.time = 100+30;
                                        }
                                    }
                                }
                            }
                            Log.e("TimeCheck", "pth sleepTime:" + extractor.time );

                            // Frames carrying pwsound are delivered without this wait.
                            if(data.pwsound == null)
                            {
                                Thread.sleep(extractor.time);
                            }

                            GlobalVars.isPlaying = true;
                            // PW/M files go to the PW/M listener while the global mode is PW or M;
                            // otherwise only their frames with bdata are drawn as images.
                            if (extractor.isPwMFile != 0) {
                                if (GlobalVars.isPWmode || GlobalVars.isMmode) {
                                    imagePacketListener.pwPacketRecievedByte(data, data.FrameTimeStamp);
                                } else {
                                    if (data.bdata != null)
                                        imagePacketListener.imagePacketRecievedByte(data, 0);
                                }
                            } else {
                                imagePacketListener.imagePacketRecievedByte(data, 0);
                            }

                            // After the last frame the thread waits one more clamped delay, pauses
                            // itself, rewinds the file and seek to the start, and reports index 0
                            // with arg2 set; the continue then lands in the paused branch.
                            if (seek == extractor.arrIdx.size() - 1) {
                                GlobalVars.isPlaying = false;
                                Log.e("TimeCheck", "cnt < size:" + seek + " sleep time:" + extractor.time);
                                if (extractor.time > 500) {
                                    extractor.time = 100;
                                } else if (extractor.time < 0) {
                                    extractor.time = 50;
                                }
                                Thread.sleep(extractor.time);
                                isPause = true;
                                beforeTime = 0;
                                raf.seek(extractor.startOfFrame);
                                seek = 0;
                                msg = new Message();
                                msg.what = 11;
                                msg.arg1 = seek;
                                msg.arg2 = 1; // finish
                                scanHanlder.sendMessage(msg);
                                continue;
                            }

                            msg = new Message();
                            msg.what = 11;
                            seek++;
                            msg.arg1 = seek;
                            msg.arg2 = 0;
                            scanHanlder.sendMessage(msg);

                        } catch (Exception e) {
                            // A failure leaves seek unchanged, so the same frame is tried again on
                            // the next pass.
                            e.printStackTrace();
                            continue;
                        }
                    } else {
                        break;
                    }
                }

            }
            // Reached once isCancel is set or raf is cleared; restores the geometry saved in the
            // constructor and reports message 10.
            if (raf != null) {
                raf.close();
            }
            raf = null;
            GlobalVars.lines = linesb;
            GlobalVars.samples = samplesb;
            DEFINE.ChangeFrameLength(GlobalVars.lines * GlobalVars.samples + DEFINE.FRAME_HEADER_LENGTH);
            GlobalVars.restoreVars();
            scanHanlder.sendEmptyMessage(10);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads frame idx through the extractor from the shared file handle.
     */
    public FrameData getData(int idx) {
        return extractor.getData(raf, idx);
    }

    /**
     * Jumps to frame seek and delivers it at once, so the display changes even while paused; the
     * isPause argument only decides whether message 11 with the new index is sent and does not
     * pause the thread.
     */
    public void setSeek(int seek, boolean isPause) {

        Message message = new Message();
        message.what = 11;
        message.arg1 = seek;
        this.seek = seek;
        if (raf != null) {
            try {
                FrameData data = getData(seek);
                if(extractor.isPwMFile != 0) {

                    // For PW/M files the frame borrows bdata from the arrBIdx entry just before
                    // the first one at or above seek: with arrBIdx [0, 50, 100], seek 70 stops at
                    // 100 and copies frame 50, seek 50 stops at 50 and copies frame 0, and a seek
                    // past the last entry copies nothing.
                    for(int i = 1 ; i < extractor.arrBIdx.size() ; i++){
                        int t= extractor.arrBIdx.get(i);
                        if(t >= seek){
                            Log.e("TimeCheck", "setSeek B idx :(" + i + ") : " + seek + " : "+ extractor.arrBIdx.get(i-1)
                            + "  arridx point:" +String.valueOf(extractor.arrIdx.get(seek))
                            + "  arridx(b):"   + String.valueOf(extractor.arrIdx.get(extractor.arrBIdx.get(i-1)))
                            );
                            FrameData dataB = getData(extractor.arrBIdx.get(i-1));
                            if(dataB.bdata == null){
                                Log.e("TimeCheck", "setSeek Bdata NULL idx:" + seek );
                            }
                            data.copyBdata(dataB);

                            break;
                        }
                    }


                }
                boolean isChanged = extractor.SyncVars();
                if(data.bdata != null ) {
                    Log.e("TimeCheck", "setSeek Bdata !NULL idx:" + seek );
                    Log.e("RecordCheck", "data.fl :" + data.fl );
                    Log.e("RecordCheck", "data.depth :" + data.depth );
                    Log.e("RecordCheck", "extractor.fl :" + extractor.fl );
                    Log.e("RecordCheck", "extractor.depth :" + extractor.dp );
                }
                if (isChanged) {
                    scanHanlder.sendEmptyMessage(3);
                    scanHanlder.sendEmptyMessage(13004);
                }
                if (extractor.isPwMFile != 0) {
                    // PW/M frames are passed with timestamp 9999 and, when bdata is present, are
                    // also drawn as an image.
                    imagePacketListener.pwPacketRecievedByte(data, 9999);
                    if(data.bdata != null ) {
                        imagePacketListener.imagePacketRecievedByte(data, 0);
                    }
                } else {
                    imagePacketListener.imagePacketRecievedByte(data, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isPause)
            return;

        scanHanlder.sendMessage(message);
    }

    /**
     * Shows frame seek like setSeek but only while the thread is paused; with the file open the
     * index is stored in either case, and no message 11 is sent.
     */
    public void rewindFrame(int seek) {

        if (raf != null) {
            try {
                this.seek = seek;

                if (!isPause)
                    return;
                FrameData data = getData(seek);
                if(extractor.isPwMFile != 0) {

                    for(int i = 1 ; i < extractor.arrBIdx.size() ; i++){
                        int t= extractor.arrBIdx.get(i);
                        if(t >= seek){
                            Log.e("TimeCheck", "rewindFrame B idx :(" + i + ") : " + seek + " : "+ extractor.arrBIdx.get(i-1)
                                    + "  arridx point:" +String.valueOf(extractor.arrIdx.get(seek))
                                    + "  arridx(b):"   + String.valueOf(extractor.arrIdx.get(extractor.arrBIdx.get(i-1)))
                            );
                            FrameData dataB = getData(extractor.arrBIdx.get(i-1));
                            if(dataB.bdata == null){
                                Log.e("TimeCheck", "rewindFrame Bdata NULL idx:" + seek );
                            }
                            data.copyBdata(dataB);

                            break;
                        }
                    }


                }
                if(data.bdata != null ) {
                    Log.e("TimeCheck", "rewindFrame Bdata !NULL idx:" + seek );
                    Log.e("RecordCheck", "data.fl :" + data.fl );
                    Log.e("RecordCheck", "data.depth :" + data.depth );
                    Log.e("RecordCheck", "extractor.fl :" + extractor.fl );
                    Log.e("RecordCheck", "extractor.depth :" + extractor.dp );
                }
                if (extractor.SyncVars()) {
                    scanHanlder.sendEmptyMessage(3);
                    scanHanlder.sendEmptyMessage(13004);
                }
                if (extractor.isPwMFile != 0) {
                    imagePacketListener.pwPacketRecievedByte(data, 9999);
                    if(data.bdata != null ) {
                        imagePacketListener.imagePacketRecievedByte(data, 0);
                    }
                } else {
                    imagePacketListener.imagePacketRecievedByte(data, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops playback from the caller's thread: closes the file, restores the saved geometry and
     * globals and sends message 10; run leaves its loop once it sees isCancel or the cleared raf.
     */
    public void setCancel() {
        isCancel = true;
        isPause = true;

        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        raf = null;
        GlobalVars.lines = linesb;
        GlobalVars.samples = samplesb;
        DEFINE.ChangeFrameLength(GlobalVars.lines * GlobalVars.samples + DEFINE.FRAME_HEADER_LENGTH);
        GlobalVars.restoreVars();
        scanHanlder.sendEmptyMessage(10);
    }

    /**
     * Pauses or resumes run; the change is seen on the next pass of its inner loop.
     */
    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }
}
