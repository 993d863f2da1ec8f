package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Scan test screen. It reacts to seek bar and click input, and to data and control packets from
 * the device.
 */
public class TestActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener,
        ControlPacketListener {

    /**
     * Dialogs built in controlHander use this context, so it must be set before any dialog case
     * runs.
     */
    public static Context ctx;
    
    ActivityPlayTestBinding binding;

    private TestScanView mScanImageView;
    public LineView mLineView;

    ImageButton btn_live;
    int RUNMODE = 0;
    Button btn_live2;
    boolean isLive = true;
    boolean isServerReady = false;
    boolean isFirst = true;
    boolean isRecording = false;
    boolean isClient = false;
    boolean isPwChange = false;
    boolean isFullscr = false;

    Button btn_multifocus;
    LinearLayout ly_btn_linedensity;
    Button btn_linedensity;
    RelativeLayout ly_btn_multifocus;
    SideRuler mSideRuler;
    SeekBar seek_pwprf;
    Dialog mDlg;
    Dialog playDlg;
    ImageButton btn_doppler;
    Button btn_ready;
    ImageButton btn_fullscr;

    RewindControl rewindControl;
    PWDrawView pwDrawView;
    MmodeDrawView mmodeDrawView;

    Dialog InitDlg;

    Dialog eventDlg;

    // Handles control-socket requests and responses, keyed by message code.
    @SuppressLint("HandlerLeak")
    Handler controlHander = new Handler() {

        int reconnectCnt = 0;
        // Every case shares this field but builds a fresh Packet before sending.
        Packet packet;
        // Holds only the most recent settings thread started by case 20.
        Thread th;

        @Override
        public void handleMessage(Message msg) {
            // These cases run on the thread whose Looper this Handler was created with, and they
            // touch views and dialogs directly.
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.e("TimeCheck", "MAIN CONTROL_H_INIT_SCAN_SOCKET  Control Handler 0");
                    packet = new Packet();
                    packet.KeepAlive();
                    // Requests are dropped without error while no control socket exists.
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 1: {
                    Log.e("TimeCheck", "MAIN CONTROL_H_RECONNECT   Control Handler 1");
                    if (InitDlg != null) {
                        InitDlg.dismiss();
                        InitDlg = null;
                    }
                    // Any open dialog is closed first so only one mDlg exists at a time. Case 54,
                    // matching the 54 passed below, dismisses it.
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    showEventDialog(getString(R.string.DLG_TITLE_NOTREADY),
                            getString(R.string.DLG_MSG_SSID_NOTCONN),
                            getString(R.string.btn_ok), null, 54, 9999, controlHander, mDlg);
                    // In client mode only the dialog is shown; ready state and buttons stay as
                    // they are.
                    if (GlobalVars.isClient)
                        break;
                    isServerReady = false;
                    btn_live.setVisibility(View.GONE);
                    btn_live2.setVisibility(View.GONE);
                    btn_ready.setVisibility(View.VISIBLE);
                    // Full screen is left through the button's own click handler before freezing.
                    if (isFullscr) {
                        btn_fullscr.performClick();
                    }
                    GlobalVars.isReady = false;
                    setFreeze();
                    break;
                }
                case 2: {
                    // msg.obj must be an int[], and arr[1] is read only on the multi-focus path.
                    // Values are cast to short, so 40000 is sent as -25536.
                    int arr[] = (int[]) msg.obj;
                    // arg1 == 1 forces the two-focus packet even when the device reports no
                    // multi-focus support.
                    if (GlobalVars.isMultiFocusAvailable || msg.arg1 == 1) {
                        packet = new Packet();
                        packet.WriteMultiFocalLength((short) arr[0],
                                (short) arr[1]);
                        Log.e("FocalChange", "Send MultiFocal1:" + arr[0]);
                        Log.e("FocalChange", "Send MultiFocal2:" + arr[1]);
                    } else {
                        packet = new Packet();
                        packet.WriteFocalLength((short) arr[0]);
                        Log.e("FocalChange", "Send Focal1:" + arr[0]);
                    }
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                }
                case 3:
                    Log.e("FocalChange", "Response Focal:" + msg.arg1);
                    // Unlike case 61, this case leaves fl unchanged; the ruler is redrawn with the
                    // current value.
                    GlobalVars.isMultiFocusEnable = false;
                    mSideRuler.setFL(GlobalVars.fl);
                    mSideRuler.invalidate();
                    break;
                case 4:
                    // The Doppler depth check runs before the depth packet is built, and only in
                    // plain B-mode with Doppler available.
                    if (GlobalVars.isDopplerAvailable && !GlobalVars.isPWmode && !GlobalVars.isMmode) {
                        CheckDopplerDepth(msg.arg1);
                    }

                    if (GlobalVars.isPWmode) {
                        // CheckPwDepth returns the PRF setting for the new depth. The seek bar is
                        // moved only when that value differs from the current PRF.
                        int changeProt = CheckPwDepth(msg.arg1);
                        if (changeProt != GlobalVars.pwParam.prf) {
                            seek_pwprf.setProgress(changeProt);
                        }
                    }

                    packet = new Packet();
                    packet.WriteDepth((short) msg.arg1);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    Log.e("TimeCheck", "Send Depth:" + (short) msg.arg1);
                    break;
                case 5:
                    Log.e("TimeCheck", "Response Depth:" + msg.arg1);
                    // Once the device confirms the new depth, the Doppler, PW or M-mode parameters
                    // are resent so they match it.
                    if (GlobalVars.dopplerParam.isDoppler) {
                        packet = new Packet();
                        packet.WriteDopplerParam();
                        if (GlobalVars.controlSocket != null)
                            GlobalVars.controlSocket.SendData(packet.toByte());
                        GlobalVars.AdustFocal();
                    }

                    if (GlobalVars.isPWmode) {
                        // isPwChange makes case 70 clear the scan buffer. The draw view is reset
                        // through isFirst and redrawn.
                        isPwChange = true;
                        pwDrawView.isFirst = true;
                        pwDrawView.invalidate();
                        Packet p = new Packet();
                        p.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(p.toByte());
                    }
                    if (GlobalVars.isMmode) {
                        isPwChange = true;
                        mmodeDrawView.isFirst = true;
                        mmodeDrawView.invalidate();
                        Packet p = new Packet();
                        p.WriteMmodeParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(p.toByte());
                    }
                    break;
                case 6:
                    packet = new Packet();
                    packet.WriteTGC();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 8:
                    packet = new Packet();
                    packet.WriteDTGC();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 10:
                    packet = new Packet();
                    packet.ReadDeviceName();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 12:
                    packet = new Packet();
                    packet.WriteDeviceName((byte[]) msg.obj);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 14:
                    packet = new Packet();
                    packet.ReadWIFI();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 16:
                    packet = new Packet();
                    packet.WriteDR((short) msg.arg1);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 18:
                    packet = new Packet();
                    packet.ReadDevice();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 20:
                    packet = new Packet();
                    packet.WriteDevSetting();
                    if (GlobalVars.controlSocket != null) {
                        GlobalVars.controlSocket.SendData(packet.toByte());
                        // The scan handler gets message 3 here, and again after the line/sample
                        // change unless that change is skipped.
                        scanHanlder.sendEmptyMessage(3);

                        // The line and sample change runs on its own thread because it sleeps
                        // between the two density commands; the 100 ms gap keeps the two commands
                        // from reaching the device back to back.
                        th = new Thread() {
                            @Override
                            public void run() {
                                // Gain is posted to this handler as case 55 and sent from there,
                                // not from this thread.
                                controlHander.sendEmptyMessage(55);

                                // Nothing to change when the device already uses the app's line/sample setting
                                if (GlobalVars.lines == GlobalVars.controlSocket.line &&
                                        GlobalVars.samples == GlobalVars.controlSocket.sample) {
                                    Log.e("PacketRecv", "CONTROL_H_CMD_WRITE_APPSETTING" +
                                            " G.lines:" + GlobalVars.lines +
                                            "  S.lines:" + GlobalVars.controlSocket.line);
                                    Log.e("PacketRecv", "CONTROL_H_CMD_WRITE_APPSETTING" +
                                            " G.samples:" + GlobalVars.samples +
                                            "  S.sample:" + GlobalVars.controlSocket.sample);
                                    // Returning here also skips the second scan-handler message 3,
                                    // so only the one sent before the thread started goes out.
                                    return;
                                }

                                // Density byte 0 means 128 lines and 1 means any other count, so
                                // 256 lines send 1; for samples, 0 means 1024 and 1 means any
                                // other count.
                                if (GlobalVars.lines == 128) {
                                    GlobalVars.controlSocket.ChangeLineDensity(0, (byte) 0);
                                } else
                                    GlobalVars.controlSocket.ChangeLineDensity(0, (byte) 1);
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (GlobalVars.samples == 1024) {
                                    GlobalVars.controlSocket.ChangeLineDensity(1, (byte) 0);
                                } else
                                    GlobalVars.controlSocket.ChangeLineDensity(1, (byte) 1);

                                scanHanlder.sendEmptyMessage(3);
                            }
                        };
                        th.start();
                    }
                    break;
                case 22:
                    packet = new Packet();
                    packet.ReadFW();
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 24:
                    packet = new Packet();
                    packet.WriteFWUpdate((byte[]) msg.obj);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 26:
                    packet = new Packet();
                    packet.WriteWIFI((byte[]) msg.obj);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                case 27: {
                    GlobalVars.metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);

                    // Both branches pass the shorter display side, e.g. 1080 for a 1080x2340
                    // screen.
                    if (GlobalVars.devType == 2) {
                        if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                            GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
                        else
                            GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
                    } else {
                        if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                            GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
                        else
                            GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
                    }

                    mScanImageView.reInit();
                    mScanImageView.restoreScale(true);
                    mLineView.invalidate();
                    mLineView.ScaleChange();

                    // The frame at the current rewind position is replayed so the image is redrawn
                    // at the new scale. A frame with neither bdata nor cdata is not drawn.
                    FrameData item = rewindControl.getData(rewindControl.vPos);
                    if (item.bdata != null) {

                        GlobalVars.tgc[0] = item.tgc1;
                        GlobalVars.tgc[1] = item.tgc2;
                        GlobalVars.tgc[2] = item.tgc3;
                        GlobalVars.tgc[3] = item.tgc4;
                        GlobalVars.dr = item.dr;
                        GlobalVars.isReverse = item.reverse;
                        if (GlobalVars.depth != item.depth) {
                            // Depth is accepted only in the range 2 to 20. Outside that range the
                            // handler returns without redrawing, but TGC, DR and reverse have
                            // already been taken from the frame.
                            if (item.depth < 2 || item.depth >= 21) return;
                            GlobalVars.depth = item.depth;
                        }
                        imagePacketRecievedByte(item, 0);
                    } else if (item.cdata != null) {
                        imagePacketRecievedByte(item, 0);
                    }
                    break;
                }
                case 28:
                    isServerReady = true;
                    btn_live.setVisibility(View.VISIBLE);
                    btn_live2.setVisibility(View.GONE);
                    btn_ready.setVisibility(View.GONE);
                    GlobalVars.isReady = true;
                    break;
                case 33:
                    // msg.obj must be a String, and all spaces are removed, so "A B" becomes "AB".
                    GlobalVars.value = (String) msg.obj;
                    GlobalVars.value = GlobalVars.value.replaceAll(" ", "");
                    break;
                case 34:
                    if (playDlg != null) {
                        playDlg.dismiss();
                    }
                    if (InitDlg != null) {
                        InitDlg.dismiss();
                        InitDlg = null;
                    }
                    // Any earlier progress dialog is dismissed, so a new one replaces it rather
                    // than stacking on top.
                    InitDlg = new Dialog(ctx);
                    Log.e("TimeCheck", "GoLive   lines:" + GlobalVars.lines + " samples:" + GlobalVars.samples);
                    showProgressDialog(getString(R.string.DLG_PROGRESS_TITLE),
                            getString(R.string.DLG_PROGRESS_MSG_SCANINIT), InitDlg, true);
                    btn_live.setEnabled(true);
                    btn_live2.setEnabled(true);

                    // Device settings are written from a separate thread through case 20. goLive
                    // and setLive run right away on this handler's thread without waiting for
                    // that.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            controlHander.sendEmptyMessage(20);
                            btn_live.setEnabled(true);
                            btn_live2.setEnabled(true);
                        }
                    }.start();
                    goLive();
                    setLive();
                    break;
                case 36:
                    if (GlobalVars.dopplerParam.isDoppler) {
                        // With Doppler on, this handler's thread sleeps in 50 ms steps until
                        // isFreezeReady turns true, and it handles no other message meanwhile.
                        // Freeze only starts after that.
                        while (!GlobalVars.isFreezeReady) {
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    goFreeze();
                    setFreeze();
                    break;
                case 38: {
                    packet = new Packet();
                    packet.WriteLineDensity((byte) 1);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                }
                case 39: {
                    Log.e("TimeCheck", " return LineDensity  1 ");
                    // isChangeDensity stays true until the device's line/sample response clears it
                    // in case 51. RecordStop runs while holding the fileCacheItem lock, so it
                    // cannot overlap any other block synchronized on that item.
                    GlobalVars.isChangeDensity = true;
                    GlobalVars.isRecordingb = false;
                    if (GlobalVars.isRecording) {
                        GlobalVars.isRecording = false;
                        if (GlobalVars.fileCacheItem != null) {
                            synchronized (GlobalVars.fileCacheItem) {
                                GlobalVars.isRecording = false;
                                binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
                                binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                                RecordStop(0);
                            }
                        }
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            GlobalVars.lines = 256;
                            // Frame length is derived from lines, so lines must be set first. With
                            // 1024 samples, 256 lines give 262144 plus FRAME_HEADER_LENGTH.
                            DEFINE.ChangeFrameLength((GlobalVars.lines * GlobalVars.samples) + DEFINE.FRAME_HEADER_LENGTH);
                            // Queued frames of the old length are dropped, and the view is
                            // unpaused only after a 1 s wait.
                            mScanImageView.ClearDeque();
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mScanImageView.setPause(false);
                        }
                    }.start();
                    break;
                }
                case 40: {
                    packet = new Packet();
                    packet.WriteLineDensity((byte) 0);
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                }
                case 41: {
                    Log.e("TimeCheck", " return LineDensity  0 ");
                    GlobalVars.isChangeDensity = true;
                    GlobalVars.isRecordingb = false;
                    if (GlobalVars.isRecording) {
                        GlobalVars.isRecording = false;
                        if (GlobalVars.fileCacheItem != null) {
                            synchronized (GlobalVars.fileCacheItem) {
                                GlobalVars.isRecording = false;
                                binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
                                binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                                RecordStop(0);
                            }
                        }
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            GlobalVars.lines = 128;
                            // This mirrors the 256-line branch: 128 lines with 1024 samples give
                            // 131072 plus FRAME_HEADER_LENGTH.
                            DEFINE.ChangeFrameLength((GlobalVars.lines * GlobalVars.samples) + DEFINE.FRAME_HEADER_LENGTH);
                            mScanImageView.ClearDeque();
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mScanImageView.setPause(false);
                        }
                    }.start();
                    break;
                }
                case 42:
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE),
                            getString(R.string.DLG_MSG_FWUPDATE_SUCC), mDlg);
                    break;
                case 44: {
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    showSimpleMessage(getString(R.string.DLG_TITLE_FWUPDATE),
                            getString(R.string.DLG_MSG_FWUPDATE_FAIL) + msg.obj, mDlg);
                    break;
                }
                case 46:
                    GlobalVars.isReady = false;
                    Log.e("TimeCheck", "CONTROL_H_SERVER_DISCONNECT :" + GlobalVars.isReady);
                    if (InitDlg != null) {
                        InitDlg.dismiss();
                        InitDlg = null;
                    }
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    // In RUNMODE 1 the disconnect only clears the ready state and dialogs, without
                    // showing a message.
                    if (RUNMODE != 1) {
                        mDlg = new Dialog(ctx);
                        showEventDialog(getString(R.string.DLG_TITLE_ERROR),
                                getString(R.string.DLG_MSG_CONN_ALREADY),
                                getString(R.string.btn_ok), null, 54, 9999, controlHander, mDlg);
                    }
                    break;
                case 47:
                    mDlg.dismiss();
                    mDlg = null;
                    finish();
                    break;
                case 48:
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            controlHander.sendEmptyMessage(20);
                        }
                    }.start();
                    break;
                case 51:
                    Log.e("PacketRecv", "CONTROL_H_CMD_CHANGE_LINESAMPLE_RESP");
                    // Only the flag is cleared here; the frame length was already changed in case
                    // 39 or 41.
                    if (mScanImageView != null && GlobalVars.isChangeDensity) {
                        GlobalVars.isChangeDensity = false;
                    }
                    break;
                case 52:
                    if (eventDlg != null) {
                        eventDlg.dismiss();
                        eventDlg = null;
                    }
                    break;
                case 53:
                    if (eventDlg != null) {
                        eventDlg.dismiss();
                        eventDlg = null;
                    }
                    eventDlg = new Dialog(ctx);
                    // msg.obj must be a Byte. Codes -1 and 1 to 10 pick a caution text; any other
                    // code creates eventDlg without showing it.
                    switch ((Byte) msg.obj) {
                        // The 52 passed with each caution dialog matches case 52, which dismisses
                        // and clears eventDlg.
                        case -1:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_UNKNOWN),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 1:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_CABLE),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 2:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_ADCTEMP),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 3:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_FAN),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 4:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_TEMP2),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 5:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_TEMP1),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 6:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_TEMPF),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 7:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_BATTERY2),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 8:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_BATTERY1),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 9:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_BATTERYF),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        case 10:
                            showEventDialog(getString(R.string.DLG_TITLE_CAUTION),
                                    getString(R.string.DLG_MSG_CAUTION_FPGA),
                                    getString(R.string.btn_ok), null, 52, 9999, controlHander, eventDlg);
                            break;
                        default:
                            break;
                    }
                    break;
                case 54:
                    mDlg.dismiss();
                    mDlg = null;
                    break;
                case 55: {
                    packet = new Packet();
                    // Gain is cast to a byte, so a value of 200 goes out as -56.
                    packet.WriteGAIN((byte) 0, (byte) GlobalVars.gain);
                    Log.e("SendData", "gain:" + GlobalVars.byteArrayToHex(new byte[]{(byte) GlobalVars.gain}));
                    if (GlobalVars.controlSocket != null)
                        GlobalVars.controlSocket.SendData(packet.toByte());
                    break;
                }
                case 58:
                    RefreshDopplerUI();
                    break;
                case 59: {
                    // Bytes 0, 1 and 2 hold multi-focus, Doppler and line-density support. Only
                    // the value 1 turns a feature on, and the array needs at least three bytes.
                    byte[] bytesSpec = (byte[]) msg.obj;

                    if (bytesSpec[0] == 1) {
                        GlobalVars.isMultiFocusAvailable = true;
                    } else
                        GlobalVars.isMultiFocusAvailable = false;

                    if (bytesSpec[1] == 1) {
                        GlobalVars.isDopplerAvailable = true;
                    } else
                        GlobalVars.isDopplerAvailable = false;

                    if (bytesSpec[2] == 1) {
                        GlobalVars.isLineDensityAvailable = true;
                    } else
                        GlobalVars.isLineDensityAvailable = false;

                    Log.i("PacketRecv", "SERVER Device READ_SPECINFO HANDLER :" + bytesSpec[0] + " " + bytesSpec[1] + " " + bytesSpec[2]);

                    if (btn_multifocus != null) {
                        if (GlobalVars.isMultiFocusAvailable) {
                            ly_btn_multifocus.setVisibility(View.VISIBLE);
                            // When supported, the button is usable only while live and is dimmed
                            // while frozen.
                            if (GlobalVars.isLive) {
                                btn_multifocus.setEnabled(true);
                                btn_multifocus.setAlpha(1.0f);
                            } else {
                                btn_multifocus.setEnabled(false);
                                btn_multifocus.setAlpha(0.4f);
                            }
                        } else {
                            // The multi-focus row stays visible either way; when unsupported it is
                            // only disabled and dimmed.
                            ly_btn_multifocus.setVisibility(View.VISIBLE);
                            btn_multifocus.setEnabled(false);
                            btn_multifocus.setAlpha(0.4f);
                        }
                    }
                    if (btn_linedensity != null) {
                        // The line-density row is hidden whatever the device reports.
                        ly_btn_linedensity.setVisibility(View.GONE);
                    }
                    // This case only ever enables the Doppler button; it never disables it.
                    if (btn_doppler != null && GlobalVars.isDopplerAvailable) {
                        btn_doppler.setEnabled(true);
                        btn_doppler.setAlpha(1.0f);
                    }
                    break;
                }
                case 61:
                    Log.e("FocalChange", "Response Focal1:" + msg.arg1);
                    Log.e("FocalChange", "Response Focal2:" + msg.arg2);
                    // arg2 == 0 means a single focus. Its value is divided by 10 without
                    // multi-focus and by 5 with it, so 45 gives 4 or 9. Results under 1 become 1,
                    // so 7 gives 1.
                    if (msg.arg2 == 0) {
                        GlobalVars.isMultiFocusEnable = false;
                        if (!GlobalVars.isMultiFocusAvailable) {
                            GlobalVars.fl = msg.arg1 / 10;
                            if (GlobalVars.fl < 1) GlobalVars.fl = 1;
                        } else {
                            GlobalVars.fl = msg.arg1 / 5;
                            if (GlobalVars.fl < 1) GlobalVars.fl = 1;
                        }
                    } else {
                        // For two foci the divisor depends only on Doppler, and no lower bound is
                        // applied.
                        if (GlobalVars.dopplerParam.isDoppler) {
                            GlobalVars.fl = msg.arg1 / 10;
                        } else {
                            GlobalVars.fl = msg.arg1 / 5;
                        }
                    }
                    mSideRuler.setFL(GlobalVars.fl);
                    mSideRuler.invalidate();
                    break;
                case 70:
                    // The scan buffer is cleared only after a depth response has set isPwChange.
                    if (GlobalVars.isPWmode && isPwChange) {
                        pwDrawView.isFirst = true;
                        pwDrawView.invalidate();
                        GlobalVars.scanThread.ClearBuffer();
                    }
                    if (GlobalVars.isMmode && isPwChange) {
                        mmodeDrawView.isFirst = true;
                        mmodeDrawView.invalidate();
                        GlobalVars.scanThread.ClearBuffer();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
