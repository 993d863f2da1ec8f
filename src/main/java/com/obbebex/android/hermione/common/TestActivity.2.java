package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.SnapshotInfoV6;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.android.hermione.widget.LeftInfoView;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Live scan screen. Socket callbacks and dialogs post numbered messages to scanHanlder, which
 * updates the UI state.
 */
@SuppressWarnings("deprecation")
public class TestActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener,
        ControlPacketListener {
    /**
     * View binding for the layout; the record buttons are reached through it.
     */
    ActivityPlayTestBinding binding;
    private TestScanView mScanImageView;

    public static Context ctx;

    Button btn_freeze;
    ImageButton btn_fullscr;
    Button btn_linedensity;
    ImageButton btn_live;
    Button btn_live2;
    Button btn_multifocus;
    Button btn_ready;
    Button btn_rewind;

    DiagInfoObject diagInfoObject;
    FetalObject fetalObject;
    FrameLayout image_ly;
    LeftInfoView leftInfoView;
    FrameLayout ly_Content;
    LinearLayout ly_ctl;
    RelativeLayout ly_fullscr;
    FrameLayout ly_pwdraw;
    DiagView mDiagView;
    public LineView mLineView;
    public ScaleView mScaleView;
    SideRuler mSideRuler;
    MmodeDrawView mmodeDrawView;
    PWDrawView pwDrawView;
    PWUIView pwUIView;
    RewindControl rewindControl;

    SeekBar section1;
    SeekBar section2;
    SeekBar section3;
    SeekBar section4;
    SeekBar seek_freq;
    SeekBar vseek_bar;

    TextView txt_drange;
    TextView txt_freq;
    TextView txt_model;
    TextView txt_sec1;
    TextView txt_sec2;
    TextView txt_sec3;
    TextView txt_sec4;
    TextView txt_title;

    int RUNMODE = 0;
    boolean isLive = true;
    boolean isServerReady = false;
    boolean isFirst = true;
    boolean isdataConnect = false;

    boolean isFullscr = false;

    Handler DialogHandler;

    Dialog mDlg;
    Dialog pDlg, playDlg;

    List<SnapshotInfoV6> snapshots;

    /**
     * Static, so the thumbnail and capture time are shared by every instance of this activity.
     */
    static Bitmap Thumbnail;
    static Date currentTime;
    ArrayList<String> sendlist;

    SnapshotButtonListADT mSnapAdapter;


    FrameData snapData;

    /**
     * Counts failed 9997 start-up attempts; it is capped at 10.
     */
    int cnt9997 = 0;

    public boolean isFreeze = false;

    boolean isRecording = false;
    boolean isClient = false;

    boolean isMmodeSnap = false;

    /**
     * Built with the no-arg constructor, so the handler is bound to the thread that creates the
     * activity and every case may touch views. Messages arrive from the socket listeners and from
     * this handler itself (3 and 13007).
     */
    @SuppressLint("HandlerLeak")
    Handler scanHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    isdataConnect = true;
                    break;
                case 1:
                    isdataConnect = false;
                    // Clearing isReady on disconnect stops 9997 and 13000 from going live until
                    // the device reports ready again.
                    GlobalVars.isReady = false;
                    break;
                case 2:
                // These codes are accepted and ignored.
                case 14:
                case 7:
                case 5:
                    break;
                case 4:
                    Log.e("TimeCheck", "DEFINE.MEASURE_DELETE");
                    break;
                
                // Full refresh of rulers, model label, markers and scale. Exceptions are only
                // logged, so one failing view does not stop the handler.
                case 3:
                    try {
                        mSideRuler.invalidate();
                        mLineView.invalidate();

                        // Probe type 0 and 1 get their own model labels. Any other value shows the
                        // app name.
                        if (GlobalVars.probetype == 0) {
                            txt_model.setText(getString(R.string.str_model300C));
                        } else if (GlobalVars.probetype == 1) {
                            txt_model.setText(getString(R.string.str_model300L));
                        } else {
                            txt_model.setText(getString(R.string.app_name));
                        }
                        leftInfoView.invalidate();
                        setMarkerPosition();
                        mScaleView.invalidate();

                        // While frozen, the scan image is redrawn and diagnostic info is left as
                        // it was. In live view only the diagnostic info is refreshed.
                        if (isFreeze) {
                            Log.e("TimeCheck", "UI_REFRESH FREEZE");
                            try {
                                mScanImageView.refresh();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        } else {
                            diagInfoObject.refresh();
                        }
                        // While the server is not ready, the view is forced into freeze, but only
                        // if it is not frozen already. A non-client shows the ready button instead
                        // of the live buttons and leaves full screen through that button's own
                        // click handler.
                        if (!isServerReady) {
                            GlobalVars.isReady = false;
                            Log.e("TimeCheck", "isServerReady :" + isServerReady);

                            if (!isFreeze)
                                setFreeze();
                            if (!isClient) {
                                btn_live.setVisibility(View.GONE);
                                btn_live2.setVisibility(View.GONE);
                                btn_ready.setVisibility(View.VISIBLE);
                                if (isFullscr)
                                    btn_fullscr.performClick();
                            }
                        }

                        // This reads GlobalVars.isClient, not the isClient field tested above; the
                        // two are separate flags.
                        if (GlobalVars.isClient) {
                            mSideRuler.setFL(GlobalVars.fl);
                            mSideRuler.setDp((int) GlobalVars.depth);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Doppler and M-mode parameters are sent first, then the UI thread sleeps 200 ms
                // per active mode (up to 400 ms if both are on) before the rewind bitmaps are
                // built. The thumbnail is captured only after that.
                case 6:
                    // Push the current doppler / M-mode parameters, then capture a thumbnail of the content area.
                    if (GlobalVars.isPWmode) {
                        Packet packet = new Packet();
                        packet.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(packet.toByte());
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        pwDrawView.showForceRewindBitamp = true;
                        pwDrawView.setThumbBitmap(rewindControl);
                        mScanImageView.setPwmBitmap(pwDrawView.rewindBitmap, pwDrawView.rewindPos, null);
                    }
                    if (GlobalVars.isMmode) {
                        Packet packet = new Packet();
                        packet.WriteMmodeParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(packet.toByte());
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mmodeDrawView.showForceRewindBitamp = true;
                        mmodeDrawView.setThumbBitmap(rewindControl);
                        mScanImageView.setPwmBitmap(mmodeDrawView.rewindBitmap, mmodeDrawView.rewindPos, null);
                    }
                    mSideRuler.invalidate();
                    mLineView.invalidate();
                    image_ly.invalidate();
                    ly_pwdraw.invalidate();
                    ly_Content.invalidate();
                    mScanImageView.setLayout(ly_Content);
                    // Patient name and ID are hidden only while the drawing cache is built, so
                    // they stay out of the thumbnail. They are made visible again right after the
                    // copy.
                    diagInfoObject.txt_pname.setVisibility(View.INVISIBLE);
                    diagInfoObject.txt_pid.setVisibility(View.INVISIBLE);
                    ly_Content.setDrawingCacheEnabled(true);
                    ly_Content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    pwDrawView.buildDrawingCache(true);
                    mmodeDrawView.buildDrawingCache(true);
                    // The cache bitmap is copied as a mutable ARGB_8888 bitmap before the cache is
                    // disabled on the next line. The thumbnail must not depend on the cached
                    // bitmap once caching is turned off.
                    mScanImageView.setThumbnail(ly_Content.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true));
                    ly_Content.setDrawingCacheEnabled(false);
                    diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
                    diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
                    try {
                        mScanImageView.refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The scan image is refreshed once before isCaptureThumb is set and once after
                    // it.
                    GlobalVars.isCaptureThumb = true;
                    try {
                        mScanImageView.refresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9997:
                    // The start-up path runs at most once, because isFirst is cleared, and only
                    // after GlobalVars.isReady is set. The BW filter option is sent from a
                    // separate thread 300 ms after the filter on/off command, so the UI thread
                    // does not sleep for that gap.
                    if (isFirst && GlobalVars.isReady) {
                        isFirst = false;
                        btn_live.setBackgroundResource(R.drawable.btn_freeze);
                        btn_live2.setBackgroundResource(R.drawable.btn_freeze);
                        btn_live2.setText(getString(R.string.BTN_FREEZE));
                        rewindControl.setLive();
                        txt_title.setText(getString(R.string.str_unfreeze));
                        goLive();
                        mSideRuler.setShow(true);
                     
                        sendFilterOnOff();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                sendBWFilterOption();
                            }
                        }.start();
                    } else {
                        Log.e("InitTest", "*******************9997 FAILED.*******" + isFirst + "***" + GlobalVars.isReady + " cnt9997:" + cnt9997);
                        // Limits retries to 10. Each retry sleeps 100 ms on the UI thread and then
                        // calls goInit. cnt9997 is never reset here, so after ten failures any
                        // further 9997 messages are only logged.
                        if (cnt9997 < 10) { //FOR INIFENETY LOOP PREVENTION.
                            try {
                                Thread.sleep(100);
                                goInit();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            cnt9997++;
                        }
                    }
                    break;
                // Raises the scan image and then the controls, so the controls end up on top.
                case 9998:
                    mScanImageView.bringToFront();
                    ly_ctl.bringToFront();
                    break;
                case 9999:
                    ly_ctl.bringToFront();
                    break;

                case 12:

                    if (!isFreeze)
                        diagInfoObject.refresh();
                    if (GlobalVars.probetype == 0) {
                        txt_model.setText(getString(R.string.str_model300C));
                    } else if (GlobalVars.probetype == 1) {
                        txt_model.setText(getString(R.string.str_model300L));
                    } else {
                        txt_model.setText(getString(R.string.app_name));
                    }
                    leftInfoView.invalidate();
                    break;
                case 33:
                    if (GlobalVars.probetype == 0) {
                        txt_model.setText(getString(R.string.str_model300C));
                    } else if (GlobalVars.probetype == 1) {
                        txt_model.setText(getString(R.string.str_model300L));
                    } else {
                        txt_model.setText(getString(R.string.app_name));
                    }
                    mSideRuler.invalidate();
                    mLineView.invalidate();
                    if (!isFreeze)
                        diagInfoObject.refresh();
                    leftInfoView.invalidate();
                    setMarkerPosition();
                    break;
                case 13001:
                    try {
                        boolean needSync = false;
                        // The density flag is only cleared here and has no effect on needSync.
                        if (GlobalVars.isChangeDensity) {
                            GlobalVars.isChangeDensity = false;
                        }

                        // Clamps focus and depth per probe type. Type 0 raises fl to at least 2
                        // and depth to at least 4. Type 1 caps them at 8 and 10, type 2 at 12 and
                        // 14. For example, type 1 with fl 11 and depth 12 becomes 8 and 10, and a
                        // sync is sent. Other probe types are left unchanged.
                        switch (GlobalVars.probetype) {
                            case 0:

                                if (GlobalVars.fl < 2) {
                                    GlobalVars.fl = 2;
                                    needSync = true;
                                }
                                if (GlobalVars.depth < 4) {
                                    GlobalVars.depth = 4.0;
                                    needSync = true;
                                }
                                break;
                            case 1:

                                if (GlobalVars.fl > 8) {
                                    GlobalVars.fl = 8;
                                    needSync = true;
                                }
                                if (GlobalVars.depth > 10) {
                                    GlobalVars.depth = 10;
                                    needSync = true;
                                }
                                break;
                            case 2:

                                if (GlobalVars.fl > 12) {
                                    GlobalVars.fl = 12;
                                    needSync = true;
                                }
                                if (GlobalVars.depth > 14) {
                                    GlobalVars.depth = 14;
                                    needSync = true;
                                }
                                break;
                        }
                        // Message 20 goes to controlHander only when a value was actually changed,
                        // so unchanged settings are not resent.
                        if (needSync) {
                            if (controlHander != null)
                                controlHander.sendEmptyMessage(20);
                            Log.e("TimeCheck", "case 13001 fl:" + GlobalVars.fl + " dp:" + GlobalVars.depth);
                        }
                        if (mSideRuler != null) {

                            mSideRuler.setFL(GlobalVars.fl);
                            // The depth is truncated to int for the ruler, so 4.5 is shown as 4.
                            mSideRuler.setDp((int) GlobalVars.depth);

                            mSideRuler.invalidate();
                        }
                        if (scanHanlder != null)
                            scanHanlder.sendEmptyMessage(3);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
                case 12352:
                    setDevUI();

                    break;
                // msg.arg1 is the index of the item picked in the play list dialog;
                // showPlayListDialog is given code 8 for selection and 9 for cancel. Snap type 2
                // opens SnapshotActivity. Any other type freezes the scan and opens
                // RecordPlayerActivity.
                case 8:
                    int pos = msg.arg1;
                    if (snapshots.get(pos).getSnapType() == 2) {

                        // An active recording is stopped first: the stream is closed and the
                        // recording is stored as a type 0 snapshot. Only then is the chosen item
                        // opened.
                        if (GlobalVars.isRecording) {
                            GlobalVars.isRecording = false;
                            binding.lyLeftpan.lyButtons.btnRecord.setImageResource(R.drawable.btn_record);

                            binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                            try {
                                GlobalVars.fOutputStream.close();
                                GlobalVars.fOutputStream = null;
                            } catch (IOException e1) {

                                e1.printStackTrace();
                            }

                            SnapshotInfoV6 snapshotInfo = new SnapshotInfoV6();
                            Configuration config = ctx.getResources().getConfiguration();
                            // The snapshot name comes from currentTime, which is static and shared
                            // across instances, using the yyyy-MM-dd_HH-mm-ss pattern in the
                            // device locale.
                            snapshotInfo.SnapshotName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", config.locale).format(currentTime);

                            // The ID is the current epoch time in milliseconds, as a string.
                            snapshotInfo.SnapshotID = System.currentTimeMillis() + "";
                            snapshotInfo.setSnapType(0);
                            snapshotInfo.setPath(GlobalVars.fileCacheItem.getAbsolutePath());
                            snapshotInfo.StudyInstanceUID = GlobalVars.studyInfo.StudyInstanceUID;

                            GlobalVars.jni.UpsertSnapshotInfo(snapshotInfo);
                            GlobalVars.fileCacheItem = null;
                            GlobalVars.currRecSize = 0;
                        }
                        Intent intent = new Intent(TestActivity.this, SnapshotActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GlobalVars.pausetime = System.currentTimeMillis();
                        intent.putExtra("path", snapshots.get(pos).getPath().toString());
                        intent.putExtra("name", snapshots.get(pos).SnapshotName.toString());
                        startActivity(intent);
                    } else {
                        // Live and first-start flags are cleared before freezing, so a later 9997
                        // does not restart the live view.
                        isLive = false;
                        isFirst = false;
                        goFreeze();
                        setFreeze();
                        isFreeze = true;
                        btn_live.setBackgroundResource(R.drawable.btn_live);
                        btn_live2.setBackgroundResource(R.drawable.btn_live);
                        btn_live2.setText(getString(R.string.str_unfreeze));
                        if (GlobalVars.isRecording) {
                            GlobalVars.isRecording = false;
                            binding.lyLeftpan.lyButtons.btnRecord.setImageResource(R.drawable.btn_record);
                            binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                            try {
                                GlobalVars.fOutputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }


                            SnapshotInfoV6 snapshotInfo = new SnapshotInfoV6();
                            Configuration config = ctx.getResources()
                                    .getConfiguration();
                            snapshotInfo.SnapshotName = new SimpleDateFormat(
                                    "yyyy-MM-dd_HH-mm-ss", config.locale)
                                    .format(currentTime);
                            snapshotInfo.SnapshotID = System
                                    .currentTimeMillis() + "";
                            snapshotInfo
                                    .setSnapType(0);
                            snapshotInfo.setPath(GlobalVars.fileCacheItem
                                    .getAbsolutePath());
                            snapshotInfo.StudyInstanceUID = GlobalVars.studyInfo.StudyInstanceUID;

                            GlobalVars.jni.UpsertSnapshotInfo(snapshotInfo);

                        }

                        Intent intent = new Intent(TestActivity.this, RecordPlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        GlobalVars.pausetime = System.currentTimeMillis();
                        intent.putExtra("path", snapshots.get(pos).getPath().toString());
                        intent.putExtra("name", snapshots.get(pos).SnapshotName.toString());
                        GlobalVars.pausetime = System.currentTimeMillis();
                        startActivity(intent);

                    }

                    break;
                case 9:
                    playDlg.dismiss();
                    break;
                case 13:
                    Log.i("TimeCheck", "scan handler case 13");

                    mSnapAdapter = new SnapshotButtonListADT(ctx, R.layout.play_row, snapshots, null);
                    playDlg = new Dialog(ctx);
                    showPlayListDialog(getString(R.string.title_playlist), getString(R.string.btn_cancel), 8, 9, scanHanlder, playDlg, mSnapAdapter);
                    break;
                case 11:
                    if (pDlg != null) {
                        pDlg.dismiss();
                        pDlg = null;
                    }
                    finish();
                    break;

                case 10002:

                    // Any open dialog is dismissed before mDlg is replaced, so the old one is not
                    // left on screen.
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    showSimpleMessage(getString(R.string.DLG_TITLE_CONVERTING_RESULT), getString(R.string.DLG_MSG_CONVERTING_RESULT_HEAD), mDlg);

                    break;
                case 10000:
                    Toast.makeText(ctx, getString(R.string.TOAST_SNAPSHOT), Toast.LENGTH_SHORT).show();
                    break;
                case 12346:

                    // Any open dialog is dismissed before mDlg is replaced, so the old one is not
                    // left on screen.
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    // The confirm and cancel buttons post 10 and 11 back to this handler. 11
                    // closes the dialog and finishes the activity. 10 shows progress and runs
                    // fwCopy off the UI thread.
                    showEventDialog(getString(R.string.DLG_TITLE_FWUPDATE), String.format(getString(R.string.str_msg_fwupgrade), GlobalVars.fw_version, "M1.00.11"), getString(R.string.btn_confirm), getString(R.string.btn_cancel), 10, 11, scanHanlder, mDlg, false);

                    break;
                case 10:
                    // The confirm dialog is dismissed before mDlg is reused for the progress
                    // dialog.
                    if (mDlg != null) {
                        mDlg.dismiss();
                        mDlg = null;
                    }
                    mDlg = new Dialog(ctx);
                    PmsgDialog pDialog = new PmsgDialog(ctx, getString(R.string.DLG_PROGRESS_TITLE), getString(R.string.DLG_MSG_FWUPDATE_ING), mDlg, false);
                    DialogHandler = pDialog.getHandler();
                    Message msgd = new Message();
                    msgd.what = 0;
                    msgd.obj = getString(R.string.DLG_MSG_FWUPDATE_ING);
                    // The progress dialog gets its message text through its own handler, using
                    // code 0.
                    DialogHandler.sendMessage(msgd);
                    new Thread() {
                        @Override
                        public void run() {
                            fwCopy();

                        }
                    }.start();
                    break;
                case 15:
                    Toast.makeText(ctx, getString(R.string.TOAST_MSG_RECORD_FINISH), Toast.LENGTH_SHORT).show();
                    break;
                case 10001:
                    btn_rewind.setEnabled(true);
                    btn_rewind.setBackgroundResource(R.drawable.btn_default);
                    Toast.makeText(ctx, getString(R.string.TOAST_REWINDSAVED), Toast.LENGTH_SHORT).show();

                    break;
                case 13002:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // ScaleChangePost is applied three times in a row; runOnUiThread runs
                            // this at once, because the handler already runs on the UI thread.
                            for (int i = 0; i < 3; i++)
                                mLineView.ScaleChangePost();
                        }
                    });

                    break;

                case 16001:
                    pwUIView.InitPos();
                    pwUIView.invalidate();
                    break;
                case 16002:
                    pwUIView.dispatchTouchEvent((MotionEvent) msg.obj);
                    break;
                case 13005:
                    Log.e("SnapshotUtil", " 13005 ");

                    // In live view the PW and M-mode display bitmaps are reset before the
                    // snapshot. Afterwards 13007 is queued to bring back the controls that 13006
                    // hides.
                    isMmodeSnap = false;
                    if (GlobalVars.isLive) {
                        if (GlobalVars.isPWmode) {
                            pwDrawView.resetDisplayBitmap();
                            pwDrawView.showForceRewindBitamp = false;
                        }
                        if (GlobalVars.isMmode) {
                            mmodeDrawView.resetDisplayBitmap();
                            mmodeDrawView.showForceRewindBitamp = false;
                        }
                    }
                    SnapshotUtils.takeSnapshotBitmap((SnapData) msg.obj, mLineView, mScanImageView, fetalObject, ctx, mDiagView, RUNMODE, sendlist, pwDrawView, mmodeDrawView);
                    scanHanlder.sendEmptyMessage(13007);

                    break;
                case 13007:
                    if (isFreeze) {
                        rewindControl.binding.lyProgress.setVisibility(View.VISIBLE);
                        mLineView.setHideTrash(false);
                    }
                    if (ly_fullscr != null)
                        ly_fullscr.setVisibility(View.VISIBLE);

                    break;

                // Hides the trash marker and rewind progress (when frozen) and the full-screen
                // layer (in full mode). 13007 undoes this.
                case 13006:
                    if (isFreeze) {
                        mLineView.setHideTrash(true);
                        rewindControl.binding.lyProgress.setVisibility(View.GONE);
                    }


                    if (GlobalVars.isFullMode) {
                        if (ly_fullscr != null)
                            ly_fullscr.setVisibility(View.GONE);
                    }
                    break;

                case 13008:
                    mLineView.deleteFetal();
                    break;
                case 13009:
                    mScaleView.invalidate();
                    break;

                case 16003:
                    diagInfoObject.view_record.invalidate();

                    break;
                case 130081:
                    mLineView.deleteVolume();
                    break;
                // 12347, 12348 and 12349 all reset the measure buttons with -1.
                case 12348:
                    changeMeasureButtons(-1);
                    break;
                case 12347:
                    changeMeasureButtons(-1);
                    break;
                case 12349:
                    changeMeasureButtons(-1);
                    break;
                case 13010:
                    CloseConnection();
                    break;
                case 12350:
                    // arg2 is passed as the first argument and arg1 as the second.
                    fetalObject.drawObject(msg.arg2, msg.arg1, (DrawObject) msg.obj);
                    mScaleView.invalidate();
                    break;
                case 12351:
                    fetalObject.clearObject(msg.arg2, msg.arg1);
                    break;
                // Clears the object at index arg1 in both slot 0 and slot 1.
                case 123511:
                    fetalObject.clearObject(0, msg.arg1);
                    fetalObject.clearObject(1, msg.arg1);
                    break;
                case 13020:
                    Log.e("SnapshotUtil", " 13020 ");
                    Bitmap bitmap = ((SnapData) msg.obj).bitmap;
                    snapData = ((SnapData) msg.obj).rawData;
                    // snapData is the same object as rawData, so this assignment also points
                    // rawData.bdata at the clone. The frame kept for recording then no longer
                    // shares its byte array with the buffer it came from.
                    snapData.bdata = ((SnapData) msg.obj).rawData.bdata.clone();
                    // The thumbnail is kept as a mutable copy in a static field, apart from the
                    // bitmap passed in.
                    Thumbnail = bitmap.copy(bitmap.getConfig(), true);
                    // isRecording is set only after recording init and the size reset, so
                    // recording starts from a zeroed size.
                    recordInit_18();
                    GlobalVars.currRecSize = 0;
                    diagInfoObject.view_record.isFirst = true;
                    diagInfoObject.view_record.invalidate();
                    GlobalVars.isRecording = true;
                    if (GlobalVars.isPWmode) {
                        pwDrawView.resetDisplayBitmap();
                        pwDrawView.showForceRewindBitamp = false;
                    }
                    if (GlobalVars.isMmode) {
                        mmodeDrawView.resetDisplayBitmap();
                        mmodeDrawView.showForceRewindBitamp = false;
                    }
                    break;
                case 13011:
                    mSideRuler.invalidate();
                    FrameData.FrameInfo fi = (FrameData.FrameInfo) msg.obj;
                    Log.e("TimeCheck", " 13011 now:" + fi.now);

                    // Exactly 256 scanlines shows line density as on. Any other count shows it as
                    // off.
                    if (fi.Scanlines == 256) {
                        btn_linedensity.setBackgroundResource(R.drawable.btn_default);

                        btn_linedensity.setText(getString(R.string.txt_on));
                    } else {
                        btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);

                        btn_linedensity.setText(getString(R.string.txt_off));
                    }
                    if (fi.isMultiFL == 1) {
                        btn_multifocus.setBackgroundResource(R.drawable.btn_default);

                        btn_multifocus.setText(getString(R.string.txt_on));
                    } else {
                        btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);

                        btn_multifocus.setText(getString(R.string.txt_off));
                    }


                    // Probe type 0 leaves the frequency slider untouched. For other types, FreqIdx
                    // above 0 is shifted down by one, so 3 becomes progress 2, while 0 and 1 both
                    // become 0.
                    if (fi.ProbeType != 0) {
                        if (fi.FreqIdx > 0)
                            seek_freq.setProgress(fi.FreqIdx - 1);
                        else
                            seek_freq.setProgress(fi.FreqIdx);
                    }

                    // A FreqIdx outside 0..3 leaves the frequency label unchanged. Probe type 0
                    // always shows one fixed label.
                    switch (fi.ProbeType) {
                        case 0:
                            txt_freq.setText("3.5MHz");
                            break;
                        case 1:
                            switch (fi.FreqIdx) {
                                case 0:
                                    txt_freq.setText("7.5MHz");
                                    break;
                                case 1:
                                    txt_freq.setText("5MHz");
                                    break;
                                case 2:
                                    txt_freq.setText("7.5MHz");
                                    break;
                                case 3:
                                    txt_freq.setText("10MHz");
                                    break;
                            }
                            break;
                        case 2:
                            switch (fi.FreqIdx) {
                                case 0:
                                    txt_freq.setText("6.5MHz");
                                    break;
                                case 1:
                                    txt_freq.setText("4MHz");
                                    break;
                                case 2:
                                    txt_freq.setText("6.5MHz");
                                    break;
                                case 3:
                                    txt_freq.setText("9MHz");
                                    break;
                            }
                            break;
                    }
                    diagInfoObject.refreshByFrame(fi);

                    SyncUIbyFrame(fi);

                    // The Doppler controls are refreshed only when the frame carries color flow
                    // data.
                    if (fi.isCFExist)
                        RefreshDopplerUIbyParam(fi.dopplerParam);

                    break;

                case 13050:
                    mDlg = new Dialog(ctx);
                    // Delete posts 13051 and cancel posts 13052; both dismiss this dialog.
                    showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.str_measuredel), getString(R.string.btn_delete), getString(R.string.btn_cancel), 13051, 13052, scanHanlder, mDlg);
                    break;
                case 13051:
                    mDlg.dismiss();

                    // PW and M-mode drawings are cleared only while one of those modes is on. Line
                    // measurements are always cleared.
                    if (GlobalVars.isMmode || GlobalVars.isPWmode) {
                        pwDrawView.DeleteAll();
                        mmodeDrawView.DeleteAll();
                    }

                    mLineView.DeleteAll(true);

                    break;
                case 13052:
                    mDlg.dismiss();
                    break;
                case 12345:
                    InitUI();
                    break;
                case 13000:

                    // Restoring controls is skipped entirely until the device is ready. Message 3
                    // is queued before goLive and setLive, so the full refresh runs after them.
                    if (GlobalVars.isReady) {
                        GlobalVars.backupVars();

                        section1.setProgress(GlobalVars.tgc[0]);
                        section2.setProgress(GlobalVars.tgc[1]);
                        section3.setProgress(GlobalVars.tgc[2]);
                        section4.setProgress(GlobalVars.tgc[3]);
                        txt_sec1.setText(GlobalVars.tgc[0] + "%");
                        txt_sec2.setText(GlobalVars.tgc[1] + "%");
                        txt_sec3.setText(GlobalVars.tgc[2] + "%");
                        txt_sec4.setText(GlobalVars.tgc[3] + "%");

                        // The dynamic range slider counts in 6 dB steps from 30, so dr 60 gives
                        // progress 5 and dr 30 gives 0.
                        vseek_bar.setProgress((GlobalVars.dr - 30) / 6);
                        txt_drange.setText(GlobalVars.dr + "db");
                        mSideRuler.setFL(GlobalVars.fl);
                        mSideRuler.setDp((int) GlobalVars.depth);
                        scanHanlder.sendEmptyMessage(3);

                        goLive();

                        setLive();
                    }

                    break;

                default:

                    break;
            }
        }
    };
}
