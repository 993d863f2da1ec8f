package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

/**
 * Plays back a recorded scan file. All UI changes are driven by message codes sent to pwHandler.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {

    /**
     * Used for the dialog in 701 and the player thread in 702, so it must be set before either
     * message is sent.
     */
    public static Context ctx = null;

    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    RecordExtractor extractor;
    PlayerThread pth;
    String path;

    Dialog mDlg;

    boolean isPause = true;
    boolean isFirst = true;

    @SuppressLint("HandlerLeak")
    Handler pwHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            // 1 carries a PW frame and 101 an M-mode frame. Both take the frame's parameters as
            // the global ones before the frame is drawn.
            if (msg.what == 1) {
                FrameData fd = (FrameData) msg.obj;
                GlobalVars.pwParam = fd.pwParam.copy();
                // Only the low 8 bits are passed, so the values lie in 0..255. A byte value of -1
                // arrives as 255.
                pwUIView.setInitPost(GlobalVars.pwParam.scan_line & 0xff, GlobalVars.pwParam.scan_start_depth & 0xff);

                pwDrawView.refreshData(fd);
                pwUIRefresh();
                if (fd.bdata != null) {
                    imagePacketRecievedByte(fd, 0);
                }
            } else if (msg.what == 20) {
                mSideRuler.dispatchTouchEvent((MotionEvent) msg.obj);
            } else if (msg.what == 2 || msg.what == 3) {
                // no action for these messages
            } else if (msg.what == 101) {
                FrameData fd = (FrameData) msg.obj;
                GlobalVars.pwParam = fd.pwParam.copy();
                pwUIView.setInitPost(GlobalVars.pwParam.scan_line & 0xff, GlobalVars.pwParam.scan_start_depth & 0xff);
                Log.e("RecordCheck", "GlobalVars.pwParam.scan_line:" + GlobalVars.pwParam.scan_line);

                mmodeDrawView.refreshData(fd);
                pwUIRefresh();

                if (fd.bdata != null) {
                    imagePacketRecievedByte(fd, 0);
                }
            } else if (msg.what == 201) {
            	// Clearing both draw views stops the PW or M-mode trace from carrying over into
            	// the frame drawn next.
            	if(GlobalVars.isMmode || GlobalVars.isPWmode){
            		pwDrawView.DeleteAll();
            		mmodeDrawView.DeleteAll();
            	}
                FrameData fd = (FrameData) msg.obj;
                pwDrawView.refreshData(fd);
                if (fd.bdata != null) {
                    // Only this path passes a timestamp, narrowed to int. Codes 1 and 101 pass 0.
                    imagePacketRecievedByte(fd, (int) fd.FrameTimeStamp);
                }
            } else if (msg.what == 301) {
                // no action for this message
            } else if (msg.what == 302) {
                // PW takes priority here, so in both modes only the PW view is rewound. Code 303
                // below checks each mode on its own.
                if (GlobalVars.isPWmode)
                    pwDrawView.rewindPos(msg.arg1, msg.arg2);
                else if (GlobalVars.isMmode)
                    mmodeDrawView.rewindPos(msg.arg1, msg.arg2);
            } else if (msg.what == 303) {
                if (GlobalVars.isPWmode)
                    pwDrawView.checkRewindPos();
                if (GlobalVars.isMmode)
                    mmodeDrawView.checkRewindPos();
            } else if (msg.what == 700) {
                // The field is nulled after dismissal, so a repeated 700 does nothing.
                if (mDlg != null) {
                    mDlg.dismiss();
                    mDlg = null;
                }
            } else if (msg.what == 701) {
                // Any open dialog is closed first, so mDlg only ever refers to the dialog now
                // showing.
                if (mDlg != null) {
                    mDlg.dismiss();
                    mDlg = null;
                }
                mDlg = new Dialog(ctx);
                showProgressDialog("wait a second", getString(R.string.DLG_PROGRESS_MSG_INIT), mDlg, false);
            } else if (msg.what == 702) {
                setDevUI();
                SetEnable(false);
                // init
                isPause = true;
                mSideRuler.setShow(true);
                // The player thread is created paused and started at once, so it can open the file
                // while nothing plays until it is unpaused.
                pth = new PlayerThread(ctx, path, scanHanlder, RecordPlayerActivity.this);
                pth.setPause(true);
                pth.start();
                // Posting to mScanImageView defers the mode setup until the view has been laid out
                // and the thread has started.
                mScanImageView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (pth != null) {
                            // The first frame decides the mode: pwdata means a PW recording, mdata
                            // means an M-mode one, and neither means plain playback, which only
                            // needs the progress dialog dismissed.
                            if (extractor.frameImage != null && extractor.frameImage.pwdata != null) {
                                // The current global parameters are kept in pwDopplerParam_bak
                                // before the recording's own parameters replace them.
                                pwDopplerParam_bak = GlobalVars.pwParam.copy();
                                GlobalVars.pwParam = extractor.frameImage.pwParam.copy();
                                pwUIView.corr = GlobalVars.pwParam.correction_angle;
                                // A PW recording cannot be shown in M mode, so the M-mode button
                                // is disabled and dimmed.
                                btn_mmode.setEnabled(false);
                                btn_mmode.setAlpha(0.4f);
                                
                                runOnUiThread(new Runnable() {

									@Override
									public void run() {
										pwDrawView.isFirst = true;
			                        	
			                        	// Menu 5 is the PW menu here, and 6 is the M-mode one in
			                        	// the other branch.
			                        	menuIdx = 5;
				                        resetMenu(menuIdx);
			                            GlobalVars.pwParam.pw_on = 1;
			                        	
			                        	pwUIView.bringToFront();
			                            GlobalVars.isPWmode = true;
			                            pwDrawView.showForceRewindBitamp = true;
				                        pwDrawView.bringToFront();
				                        
				                        ly_ctl.bringToFront();
				                        ly_diaginfo.bringToFront();
				                        ly_diaginfo.invalidate();
				                        image_ly.bringToFront();
				                        image_ly.invalidate();
				                        
				                        // bringToFront puts each view on top, so the last call
				                        // wins and ly_pwdraw ends above the controls and the
				                        // image.
				                        ly_pwdraw.bringToFront();
				                        
                                        btn_pw.setBackgroundResource(R.drawable.btn_default);
                                        ly_pwdraw.setVisibility(View.VISIBLE);
                                        pwUIView.refreshOnDraw();
                                        
                                        // The sync-then-message-3 sequence repeats around each
                                        // seek and refresh to keep the extractor state and the
                                        // scan view in step at frame 0.
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        pth.setSeek(0, true);

                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        seek_rewind.setProgress(0);
                                        
                                        extractor.SyncVars();
                                        try {
                                            // A failed refresh is logged and setup carries on.
                                            mScanImageView.refresh();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
									}
                                	
                                });
                                pwUIView.refreshOnDraw();
                                
                                // The worker waits 500 ms before loading the recorded bitmap from
                                // pth.raf. It passes pwHandler so the draw view can post frames
                                // back through messages 1, 101 and 201.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        pwDrawView.setRecordPlayBitmap(extractor, pth.raf, 0, pwHandler);
                                        pwDrawView.showForceRewindBitamp = true;
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        pth.setSeek(0, true);

                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        seek_rewind.setProgress(0);
                                        
                                        try {
                                            mScanImageView.refresh();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                    }
                                }.start();
                            } else if (extractor.frameImage != null && extractor.frameImage.mdata != null) {
                                Log.e("TimeCheck", "mmode line:" + GlobalVars.pwParam.scan_line + " "
                                        + extractor.frameImage.mdata.length);
                                pwDopplerParam_bak = GlobalVars.pwParam.copy();
                                GlobalVars.pwParam = extractor.frameImage.pwParam.copy();
                                pwUIView.corr = GlobalVars.pwParam.correction_angle;
                                // An M-mode recording cannot be shown in PW mode, so the PW button
                                // is disabled and dimmed.
                                btn_pw.setEnabled(false);
                                btn_pw.setAlpha(0.4f);

                                runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mmodeDrawView.isFirst = true;
			                        	
			                        	menuIdx = 6;
				                        resetMenu(menuIdx);
			                            GlobalVars.pwParam.m_mode_on = 1;
			                        	
			                        	pwUIView.bringToFront();
			                            GlobalVars.isMmode = true;
			                            mmodeDrawView.showForceRewindBitamp = true;
				                        mmodeDrawView.bringToFront();
				                        
				                        ly_ctl.bringToFront();
				                        ly_diaginfo.bringToFront();
				                        ly_diaginfo.invalidate();
				                        image_ly.bringToFront();
				                        image_ly.invalidate();
				                        
				                        ly_pwdraw.bringToFront();
				                        
                                        btn_mmode.setBackgroundResource(R.drawable.btn_default);
                                        ly_pwdraw.setVisibility(View.VISIBLE);
                                        pwUIView.refreshOnDraw();
                                        
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        pth.setSeek(0, true);

                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        seek_rewind.setProgress(0);
                                        
                                        extractor.SyncVars();
                                        try {
                                            mScanImageView.refresh();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
									}
                                	
                                });
                                pwUIView.refreshOnDraw();

                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        mmodeDrawView.setRecordPlayBitmap(extractor, pth.raf, 0, pwHandler);
                                        mmodeDrawView.showForceRewindBitamp = true;
                                        
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        pth.setSeek(0, true);

                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        seek_rewind.setProgress(0);
                                        
                                        try {
                                            mScanImageView.refresh();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        
                                        extractor.SyncVars();
                                        scanHanlder.sendEmptyMessage(3);
                                        scanHanlder.sendEmptyMessage(13004);
                                        // M mode also waits another 100 ms, then seeks and rewinds
                                        // to frame 0. An interrupt during that wait skips both
                                        // calls.
                                        try {
                                            Thread.sleep(100);
                                            pth.setSeek(0, true);
                                            pth.rewindFrame(0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                pwHandler.sendEmptyMessage(700);
                            }
                            // This runs straight after the worker threads start, so it comes
                            // before their delayed seeks.
                            pth.setSeek(0, false);

                            if (extractor.isDopplerFile) {
                                btn_doppler.setBackgroundResource(R.drawable.btn_default);
                                btn_doppler.setImageResource(R.drawable.img_cf_s);
                            }

                            setAlphaUI();
                        } else {
                            showCloseDialog(getString(R.string.DLG_TITLE_OPEN_FAIL), getString(R.string.DLG_MSG_OPEN_FAIL));
                        }
                    }

                });

            }
        }
    };

    LineView mLineView;
    private TestScanView mScanImageView;
    FrameLayout ly_pwdraw;
    LinearLayout ly_diaginfo;
    FrameLayout image_ly;
    PWUIView pwUIView;
    SeekBar seek_rewind;
    SideRuler mSideRuler;
    PWDrawView pwDrawView;
    MmodeDrawView mmodeDrawView;
    ImageButton btn_pw;
    ImageButton btn_mmode;
    ImageButton btn_doppler;
    Button btn_ac, btn_hc, btn_fl, btn_bpd, btn_crl;
    LinearLayout ly_ctl;

    int lineDensity = 0;
    int backup_lineDensity = 0;
    int backup_frameLength = 131094;
    int audioSample = 4000;
    PWDopplerParam pwDopplerParam_bak;

    /**
     * Each button sets a measure mode and adds its matching arc or line. The mode number and the
     * shape arguments belong together per button, so change them as a pair.
     */
    View.OnClickListener fetalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_hc:
                    changeMeasureButtons(8);
                    mLineView.AddArc(2);
                    break;
                case R.id.btn_ac:
                    changeMeasureButtons(6);
                    mLineView.AddArc(4);
                    break;
                case R.id.btn_bpd:
                    changeMeasureButtons(5);
                    mLineView.AddLine(0, 1);
                    break;
                case R.id.btn_fl:
                    changeMeasureButtons(7);
                    mLineView.AddLine(0, 3);
                    break;
                case R.id.btn_crl:
                    changeMeasureButtons(9);
                    mLineView.AddLine(0, 5);
                    break;
                case R.id.btn_length:
                    changeMeasureButtons(13);
                    mLineView.AddLine(1, 3);
                    break;
                case R.id.btn_width:
                    changeMeasureButtons(11);
                    mLineView.AddLine(1, 1);
                    break;
                case R.id.btn_height:
                    changeMeasureButtons(12);
                    mLineView.AddLine(1, 2);
                    break;

                default:
                    break;
            }
        }
    };

    int menuIdx = 1;
    boolean isCenterLine = false;
    boolean isOnDoppler = true;
    int lastMeasureMode = 14;
    boolean isFullscr = false;

    static {
        // Maps a display rotation to degrees turned by 90, for example ROTATION_90 to 0 and
        // ROTATION_270 to 180.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
