package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;

/**
 * Test scan screen that draws live frames, plays PW sound, records PW and M frames to the record
 * stream, and pushes firmware to the probe.
 */
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener,
        ControlPacketListener {

    private TestScanView mScanImageView;
    RewindControl rewindControl;
    TextView txt_gain, txt_bright, txt_contrast, txt_drange, txt_sec4, txt_sec1, txt_sec2, txt_sec3;
    Button btn_line1_left, btn_line1_right;
    SideRuler mSideRuler;
    PWDrawView pwDrawView;
    MmodeDrawView mmodeDrawView;
    FTPClient fclient;

    boolean isLive = true;
    boolean isRecording = false;
    int waitCnt = 1;
    int recvCnt = 0;
    int skipCnt = 0;
    boolean isRecordFirst = true;
    boolean isMmodeSnap = false;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {

            case R.id.seek_1:
            case R.id.seek_2:
            case R.id.seek_3:
            case R.id.seek_4:
                break;
            case R.id.seek_bright:
            case R.id.seek_contrast:
            case R.id.seek_drange:
                break;


        }
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {

            case R.id.seek_1:
            case R.id.seek_2:
            case R.id.seek_3:
            case R.id.seek_4:
                // The TGC bars send their update only on release, not during the drag.
                controlHander.sendEmptyMessage(8);
                break;
            case R.id.seek_bright:
            case R.id.seek_contrast:
                break;
            case R.id.seek_drange:
                Message message = new Message();
                message.what = 16;
                // The new dynamic range travels in arg1.
                message.arg1 = GlobalVars.dr;
                controlHander.sendMessage(message);
                break;
            case R.id.seek_gain:
                controlHander.sendEmptyMessage(55);
                break;
        }
        // Every release of any seek bar also sends message 3.
        scanHanlder.sendEmptyMessage(3);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.seek_1:
                    GlobalVars.tgc[0] = progress;
                    txt_sec1.setText("" + GlobalVars.tgc[0] + "%");
                    break;
                case R.id.seek_2:
                    GlobalVars.tgc[1] = progress;
                    txt_sec2.setText("" + GlobalVars.tgc[1] + "%");
                    break;
                case R.id.seek_3:
                    GlobalVars.tgc[2] = progress;
                    txt_sec3.setText("" + GlobalVars.tgc[2] + "%");
                    break;
                case R.id.seek_4:
                    GlobalVars.tgc[3] = progress;
                    txt_sec4.setText("" + GlobalVars.tgc[3] + "%");
                    break;
                case R.id.seek_gain:

                    txt_gain.setText("" + (progress) + "%");
                    // Maps 0–100 percent onto 0–255, with the cast truncating: 100 gives 255 and
                    // 50 gives 127.
                    GlobalVars.gain = (int) (progress * 2.55f);
                    break;
                case R.id.seek_bright:
                    if (fromUser) {
                        txt_bright.setText(GlobalVars.SetBright(progress));
                        scanHanlder.sendEmptyMessage(3);
                    }
                    break;
                case R.id.seek_contrast:
                    if (fromUser) {
                        txt_contrast.setText(GlobalVars.SetContrast(progress));
                        scanHanlder.sendEmptyMessage(3);
                    }
                    break;

                case R.id.seek_drange:
                    // Each progress step is 6 dB from a base of 30, so progress 5 gives 60db.
                    int dRange = (30 + (progress * 6));
                    txt_drange.setText(dRange + "db");
                    GlobalVars.dr = dRange;
                    break;
            }

            // Message 3 follows every user change, including bright and contrast, which have
            // already sent it once.
            scanHanlder.sendEmptyMessage(3);
        }
    }

    int bufferSize;

    void fwCopy() {
        AssetManager assets = getAssets();
        String[] assetNames;
        try {
            assetNames = assets.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
            String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FILENOTFOUND);
            Message message = new Message();
            message.what = 44;
            message.obj = errMsg;
            FwUpHandler.sendMessage(message);
            return;
        }
        for (int i = 0; i < assetNames.length; i++) {
            // The asset name is matched ignoring case. Only this archive is copied, and every
            // match overwrites the same target file.
            if (assetNames[i].equalsIgnoreCase("image-M1.00.11-20200409.zip")) {
                try {
                    File fwDir = new File(getFilesDir().getAbsolutePath() + "/fw/");
                    // mkdir creates one level only; it relies on getFilesDir() already existing.
                    if (!fwDir.exists()) {
                        fwDir.mkdir();
                    }
                    InputStream input = assets.open(assetNames[i]);
                    OutputStream output = new FileOutputStream(getFilesDir().getAbsolutePath()
                            + "/fw/image-M1.00.11-20200409.zip");
                    copyFile(input, output);
                    input.close();
                    output.flush();
                    output.close();
                    // Message 0 reports a finished copy. Failures send 44 with the error text in
                    // obj.
                    FwUpHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_COPY);
                    Message message = new Message();
                    message.what = 44;
                    message.obj = errMsg;
                    FwUpHandler.sendMessage(message);
                    Log.e("tag", e.getMessage());
                }
            }
        }
    }

    void ftpUpload(String path) {
        fclient = new FTPClient();
        // Network calls run off the main thread, where Android rejects them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fclient.connect("192.168.10.1", 21);
                    fclient.login("root", "PASSWORD_PLACEHOLDER");
                    // Binary mode sends the archive bytes without any line-ending conversion.
                    fclient.setType(FTPClient.TYPE_BINARY);
                    fclient.changeDirectory("/tmp/");
                    File fwFile = new File(getFilesDir().getAbsolutePath()
                            + "/fw/image-M1.00.11-20200409.zip");
                    fclient.upload(fwFile, new MyTransferListener());
                } catch (Exception e) {
                    // Connect, login, directory or upload failures all report through message 44.
                    String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP);
                    Message message = new Message();
                    message.what = 44;
                    message.obj = errMsg;
                    FwUpHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setMarkerPosition() {
        // Exactly one marker button is visible, on the side that matches isReverse.
        if (GlobalVars.isReverse) {
            btn_line1_right.setVisibility(View.VISIBLE);

            btn_line1_left.setVisibility(View.INVISIBLE);
        } else


        {
            btn_line1_right.setVisibility(View.INVISIBLE);

            btn_line1_left.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Copies in 1 KiB chunks until end of stream. The caller closes both streams.
     */
    private void copyFile(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    AudioTrack mAudioTrack;
    int audioSample = 4000;

    @Override
    public void imagePacketRecievedByte(FrameData data, int len) {
        try {
            try {

                if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null)
                {

                    // The file is also measured from the record thread, which locks the same
                    // object.
                    synchronized (GlobalVars.fileCacheItem) {
                        long fileLength = GlobalVars.fileCacheItem.length();

                        GlobalVars.currRecSize = fileLength;
                        // recordSize is in MiB. The long literal keeps the product from
                        // overflowing int; for example, 100 gives 104857600 bytes.
                        if (fileLength > (GlobalVars.recordSize * 1048576L)) {

                            Log.e("TimeCheck", "RecordStop:" + fileLength + "  >  " + (GlobalVars.recordSize * 1048576L));
                            RecordStop(1);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mScanImageView.renderFrameByte(data, len);
            isFirst = false;
            // While frozen, the ruler follows the focal and depth values carried by the frame.
            if (isFreeze) {

                mSideRuler.setFL(data.fl, data.isMultiFL, data.isMFable);
                mSideRuler.setDp(data.depth);
            }


            // The dialog closes once waitCnt has dropped below 1. Starting at 1, it closes on the
            // second frame. Afterwards waitCnt ends at 0, so a later dialog closes on its first
            // frame.
            if (InitDlg != null && InitDlg.isShowing()) {
                if (waitCnt < 1) {
                    InitDlg.dismiss();
                    InitDlg = null;
                    waitCnt = 1;
                }
                waitCnt--;
            }

            hideWaitWheel();

            // The counter runs 0 to 4, so these messages go out once every five frames.
            if (recvCnt > 3) {
                scanHanlder.sendEmptyMessage(3);
                scanHanlder.sendEmptyMessage(12);

                recvCnt = 0;
            } else {


                recvCnt++;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void StartPWRecordThread() {
        // Any earlier record thread reference is dropped before a new one starts.
        if (pwRecordTh != null) {
            pwRecordTh.interrupt();
            pwRecordTh = null;
        }
        pwRecordTh = new Thread() {
            long beforeTime = 0;

            @Override
            public void run() {
                super.run();
                // The loop runs only while PW or M mode is on, and leaving both modes ends the
                // thread. With nothing to do, it waits 1 ms.
                while (GlobalVars.isPWmode || GlobalVars.isMmode) {
                    FrameData data = arrayDeque.pollFirst();

                    if (data != null && !isMmodeSnap) {

                        // beforeTime marks the start of a window of up to 1000 timestamp units,
                        // and headers store each frame's offset from it. With beforeTime 5000, a
                        // frame at 5800 gets 800. A frame at 6200 starts a new window and gets 0.
                        // A value of 0 means no window yet.
                        if (beforeTime == 0 || data.FrameTimeStamp - beforeTime > 1000)
                            beforeTime = data.FrameTimeStamp;

                        // Current settings are stamped onto the frame so that rewind and recording
                        // show the values in force when it was taken.
                        data.mi = GlobalVars.mi;
                        data.ti = GlobalVars.ti;
                        data.fl = GlobalVars.fl;
                        data.depth = (int) GlobalVars.depth;
                        data.tgc1 = GlobalVars.tgc[0];
                        data.tgc2 = GlobalVars.tgc[1];
                        data.tgc3 = GlobalVars.tgc[2];
                        data.tgc4 = GlobalVars.tgc[3];
                        data.timestamp = data.FrameTimeStamp;
                        data.reverse = GlobalVars.isReverse;
                        data.dr = GlobalVars.dr;
                        data.gain = GlobalVars.gain;


                        // With multi-focus possible, GetFocalMessage gets fl. Otherwise it gets fl
                        // * 2 and the frame is marked single-focus.
                        if (GlobalVars.isMultiFocusAvailable || data.isMFable == 1) {

                            int[] flMsg = (int[]) GlobalVars.GetFocalMessage(GlobalVars.fl).obj;

                            data.fl = flMsg[0];
                            data.fl2 = flMsg[1];

                            if (GlobalVars.isMultiFocusEnable || data.isMultiFL == 1)
                                data.isMultiFL = 1;


                            data.isMFable = 1;
                        } else {
                            int[] flMsg = (int[]) GlobalVars.GetFocalMessage(GlobalVars.fl * 2).obj;
                            data.fl = flMsg[0];
                            data.fl2 = flMsg[1];
                            data.isMultiFL = 0;
                            data.isMFable = 0;
                        }


                        if (GlobalVars.isPWmode) {
                            // Each frame gets its own pwParam from copy() instead of the global
                            // reference.
                            data.pwParam = GlobalVars.pwParam.copy();
                        } else if (GlobalVars.isMmode) {
                            data.pwParam = GlobalVars.pwParam.copy();

                            Log.e("RecordCheck", "GlobalVars.pwParam sweep :" + (int) GlobalVars.pwParam.msweep_speed);
                        }

                        rewindControl.addData(data);

                        // Write the frame to the recording stream
                        if (GlobalVars.isRecording) {
                            try {


                                if (GlobalVars.fOutputStream != null) {
                                    // The lock on the stream keeps each length, header and payload
                                    // group together against other code that locks the same
                                    // stream.
                                    synchronized (GlobalVars.fOutputStream) {

                                        // The first chunk written must carry a B-mode image. If
                                        // the frame has none, it borrows one from snapData or from
                                        // the view's current refreshData.
                                        if (isRecordFirst && data.bdata == null) {
                                            if (snapData.bdata != null) {
                                                data.bdata = (byte[]) snapData.bdata.clone();

                                                data.copyBdata(snapData);

                                                Log.e("RecordCheck", "data.bdata :" + data.bdata.length);
                                                Log.e("RecordCheck", "data.fl :" + data.fl);
                                                Log.e("RecordCheck", "data.depth :" + data.depth);
                                            } else {
                                                data.bdata = (byte[]) mScanImageView.refreshData.bdata.clone();
                                            }

                                        }

                                        if (data.bdata != null) {
                                            // Each chunk is the header length from
                                            // intToByteArrayL, then the header, then the payload.
                                            // The last argument to getFrameHeader is 0 here, 2 for
                                            // PW and 3 for M.
                                            byte[] buffer = SnapshotUtils.getFrameHeader(data, (int) (data.FrameTimeStamp - beforeTime), 0);

                                            GlobalVars.fOutputStream.write(com.obbebex.android.hermione.common.GlobalVars.intToByteArrayL(buffer.length));

                                            GlobalVars.fOutputStream.write(buffer);
                                            GlobalVars.fOutputStream.write(data.bdata);
                                            isRecordFirst = false;

                                        }


                                        // PW chunks are skipped until a B-mode chunk has cleared
                                        // isRecordFirst, so a recording never starts with a PW or
                                        // M chunk.
                                        if (data.pwdata != null && !isRecordFirst) {


                                            byte[] buffer = data.getPwdata();
                                            byte[] header = SnapshotUtils.getFrameHeader(data, (int) (data.FrameTimeStamp - beforeTime), 2);

                                            GlobalVars.fOutputStream.write(com.obbebex.android.hermione.common.GlobalVars.intToByteArrayL(header.length));
                                            GlobalVars.fOutputStream.write(header);
                                            GlobalVars.fOutputStream.write(buffer);
                                            GlobalVars.scanHanlder.sendEmptyMessage(16003);

                                            // The sound bytes follow the PW payload directly and
                                            // get no header of their own.
                                            if (data.pwsound != null) {
                                                buffer = data.getPwSounddata();
                                                GlobalVars.fOutputStream.write(buffer);
                                            }
                                        }

                                        if (data.mdata != null && !isRecordFirst) {

                                            byte[] buffer = data.getMdata();

                                            byte[] header = SnapshotUtils.getFrameHeader(data, (int) (data.FrameTimeStamp - beforeTime), 3);

                                            GlobalVars.fOutputStream.write(com.obbebex.android.hermione.common.GlobalVars.intToByteArrayL(header.length));
                                            GlobalVars.fOutputStream.write(header);
                                            GlobalVars.fOutputStream.write(buffer);
                                            GlobalVars.scanHanlder.sendEmptyMessage(16003);

                                            if (data.pwsound != null) {
                                                buffer = data.getPwSounddata();
                                                GlobalVars.fOutputStream.write(buffer);
                                            }

                                        }


                                        try {

                                            // The size limit is checked again after every frame is
                                            // written.
                                            if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null)
                                            {

                                                synchronized (GlobalVars.fileCacheItem) {
                                                    long fileLength = GlobalVars.fileCacheItem.length();

                                                    GlobalVars.currRecSize = fileLength;
                                                    if (fileLength > (GlobalVars.recordSize * 1048576L)) {

                                                        Log.e("TimeCheck", "RecordStop:" + fileLength + "  >  " + (GlobalVars.recordSize * 1048576L));
                                                        RecordStop(1);
                                                    }
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any write failure ends the thread, and recording to this stream
                                // stops taking frames.
                                return;
                            }
                        }
                    } else {
                        try {
                            sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        pwRecordTh.start();
    }

    Thread pwRecordTh;


    public boolean isFreeze = false;
    boolean isPwChange = false;

    public void sendBWFilterOption() {
        Packet packet = new Packet();
        packet.WriteFilterOption();

        if (GlobalVars.controlSocket != null)
            GlobalVars.controlSocket.SendData(packet.toByte());
    }

    public void sendFilterOnOff() {


        Packet packet = new Packet();
        packet.WriteImageProcessCtrl();

        if (GlobalVars.controlSocket != null)
            GlobalVars.controlSocket.SendData(packet.toByte());
    }

    boolean isFirst = true;

    @Override
    public void pwPacketRecievedByte(FrameData frame, long len) {

        if (GlobalVars.isPWmode && frame.pwdata != null && isLive && !GlobalVars.isMmode) {

            // After a mode change, the next four frames are dropped with the draw queue cleared.
            // The fifth frame goes through and resets rewind.
            if (isPwChange) {
                pwDrawView.isFirst = true;
                skipCnt++;
                if (skipCnt < 5) {
                    pwDrawView.arrayDeque.clear();
                    return;
                }
                skipCnt = 0;
                isPwChange = false;

                rewindControl.resetRewind();

            }
            if (frame.pwsound != null) {
                // The track is created lazily on the first frame with sound, as stereo float PCM
                // with eight times the minimum buffer.
                if (mAudioTrack == null) {
                    bufferSize = AudioTrack.getMinBufferSize(audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT);

                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT,
                            bufferSize * 8, AudioTrack.MODE_STREAM);
                    mAudioTrack.play();
                }

                // A reported rate of 3000 plays at 6000. Any other rate up to 4000 plays at 4000,
                // and rates above 4000 play as reported. A change rebuilds the whole track with a
                // new buffer.
                if (frame.pwSoundSample == 3000 && audioSample != 6000) {
                    audioSample = 6000;
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                    bufferSize = AudioTrack.getMinBufferSize(audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT);
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT,
                            bufferSize * 8, AudioTrack.MODE_STREAM);
                    mAudioTrack.play();


                } else if (frame.pwSoundSample != 3000 && frame.pwSoundSample <= 4000 && frame.pwSoundSample != audioSample) {
                    audioSample = 4000;
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                    bufferSize = AudioTrack.getMinBufferSize(audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT);
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT,
                            bufferSize * 8, AudioTrack.MODE_STREAM);
                    mAudioTrack.play();
                } else if (frame.pwSoundSample != 3000 && frame.pwSoundSample != audioSample) {
                    audioSample = frame.pwSoundSample;
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                    bufferSize = AudioTrack.getMinBufferSize(audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT);
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_FLOAT,
                            bufferSize * 8, AudioTrack.MODE_STREAM);
                    mAudioTrack.play();
                }

                // pwsound holds little-endian 32-bit floats: the first half is one channel and the
                // second half the other.
                ByteBuffer byteBuf = ByteBuffer.wrap(frame.pwsound);
                byteBuf.order(ByteOrder.LITTLE_ENDIAN);
                FloatBuffer floatBuf = byteBuf.asFloatBuffer();

                float[] floats = new float[floatBuf.capacity()];
                floatBuf.get(floats);


                // Interleave the two channel halves into stereo samples
                float[] abc = floats.clone();
                float[] abd = new float[abc.length];
                int cnt = 0;
                for (int i = 0; i < abd.length; i++) {
                    abd[i] = abc[cnt];
                    abd[i + 1] = abc[(abc.length / 2) + cnt];
                    i++;
                    cnt++;
                }
                // Float writes with WRITE_NON_BLOCKING need API 21. Below that, no sound is
                // written at all.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    mAudioTrack.write(abd, 0, abd.length, android.media.AudioTrack.WRITE_NON_BLOCKING);
            }



            // Each frame goes to pwHandler for drawing and is also queued for the record thread.
            Message message = new Message();
            message.what = 1;
            message.obj = frame;
            pwHandler.sendMessage(message);


            arrayDeque.add(frame);
        } else if (GlobalVars.isMmode && frame.mdata != null && isLive && !GlobalVars.isPWmode) {
            if (isPwChange) {
                mmodeDrawView.isFirst = true;
                skipCnt++;
                if (skipCnt < 5) {
                    mmodeDrawView.arrayDeque.clear();
                    return;
                }
                skipCnt = 0;
                isPwChange = false;
                rewindControl.resetRewind();

            }
            // While an M-mode snapshot is being taken, incoming frames are neither drawn nor
            // queued.
            if (!isMmodeSnap) {


                Message message = new Message();
                message.what = 101;
                message.obj = frame;
                pwHandler.sendMessage(message);
                arrayDeque.add(frame);
            }

        } else if (GlobalVars.isPWmode && frame.pwsound != null) {

        }
    }
    ArrayDeque<FrameData> arrayDeque = new ArrayDeque<>();

    Dialog InitDlg;
    FrameData snapData;

}
