package com.obbebex.android.hermione.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

/**
 * Playback screen for recorded scans. It registers as a DataPacketListener, but every packet
 * callback is a no-op, so live data has no effect here.
 */
public class RecordPlayerActivity extends BaseActivity
        implements DataPacketListener
{
    public static Context ctx;

    ActivityPlayTestBinding binding;

    ToggleButton btn_screc;
    private TestScanView mScanImageView;

    FrameLayout ly_Content;
    LinearLayout ly_pan;
    RelativeLayout ly_fullscr, ly_buttons_full;
    ImageButton btn_line_add2, btn_angle_add2, btn_circle_add2, btn_text_add2;
    ImageButton btn_fullscr;
    ImageButton btn_live3;


    Button btn_line_Add, btn_line_Angle, btn_circle_add, btn_Text;
    ImageButton btn_show_mesure2;
    LinearLayout ly_progress, ly_mesure_full;
    ImageButton btn_live;
    ImageButton btn_snapshot;
    ImageButton btn_snapshot2;
    ImageButton btn_show_mesure;

    FrameLayout line_ly;
    FrameLayout ly_pwdraw;
    LineView mLineView;
    SideRuler mSideRuler;
    MmodeDrawView mmodeDrawView;
    PWDrawView pwDrawView;
    Float scale;

    boolean isPause = true;

    private MediaRecorder mMediaRecorder;
    private MediaProjection mMediaProjection;

    boolean isFullscr = false;

    /**
     * Wires the fullscreen overlay buttons (names ending in 2) to forward clicks to the left-pan
     * buttons, so each action has one handler. The forwarding listeners read fields such as
     * btn_line_Add and btn_live when clicked, so those fields must be assigned before any overlay
     * button is used.
     */
    public void setFullscreenUI()
    {
        binding.btnLive3.setImageResource(R.drawable.btn_play);
        binding.btnRecord2.setVisibility(View.GONE);
        binding.lyLeftpan.lyMesure.btnWidth.setOnClickListener(fetalClickListener);
        binding.btnWidth2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnWidth.performClick();
            }
        });
        binding.lyLeftpan.lyMesure.btnHeight.setOnClickListener(fetalClickListener);
        binding.btnHeight2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnHeight.performClick();
            }
        });

        binding.lyLeftpan.lyMesure.btnLength.setOnClickListener(fetalClickListener);
        binding.btnLength2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnLength.performClick();
            }
        });

        // Forwarding here runs the other way: the left-pan button clicks the overlay button, and
        // the overlay button's listener calls changeMeasureButtons.
        binding.lyLeftpan.lyMesure.btnFetal.setOnClickListener(new View.OnClickListener()
        { //Fetal
            @Override
            public void onClick(View v)
            {
                binding.btnShowFetal.performClick();
            }
        });

        binding.btnShowFetal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeMeasureButtons(4);
            }
        });

        // Close buttons also forward from the left pan to the overlay; 14 and 15 are the codes for
        // the fetal and volume close actions.
        binding.lyLeftpan.lyMesure.btnFetalClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.btnFetalClose2.performClick();
            }
        });
        binding.btnFetalClose2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("LogCheck", "btnFetalClose:14");
                changeMeasureButtons(14);
            }
        });

        binding.lyLeftpan.lyMesure.btnVolume.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.btnShowVolume.performClick();
            }
        });

        binding.btnShowVolume.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeMeasureButtons(10);
            }
        });

        binding.lyLeftpan.lyMesure.btnVolumeClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.btnVolumeClose2.performClick();
            }
        });
        binding.btnVolumeClose2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e("LogCheck", "btnVolumeClose2:15");
                changeMeasureButtons(15);
            }
        });


        binding.btnHc2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnHc.performClick();
            }
        });
        binding.btnAc2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnAc.performClick();
            }
        });
        binding.btnCrl2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnCrl.performClick();

            }
        });
        binding.btnBpd2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnBpd.performClick();

            }
        });
        binding.btnFl2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                binding.lyLeftpan.lyMesure.btnFl.performClick();

            }
        });

        ly_pan = (LinearLayout) findViewById(R.id.ly_pan);
        ly_Content = (FrameLayout) findViewById(R.id.ly_content);

        // When devType is not 0, the pan and content share the row by weight, 0.38 to 0.62. On a
        // 1000 px row that gives about 380 px and 620 px. The morepan rows get the same params
        // objects, so they line up with the pan and content columns.
        if (GlobalVars.devType != 0)
        {
            LinearLayout.LayoutParams morepanLeftparams2, morepanRightparams2;
            morepanLeftparams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.38f);
            ly_pan.setLayoutParams(morepanLeftparams2);
            morepanRightparams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.62f);
            ly_Content.setLayoutParams(morepanRightparams2);
            final LinearLayout morePanleft = (LinearLayout) this.findViewById(R.id.morepanleft);
            final LinearLayout morePanRight = (LinearLayout) this.findViewById(R.id.morepanright);
            morePanleft.setLayoutParams(morepanLeftparams2);
            morePanRight.setLayoutParams(morepanRightparams2);
            LinearLayout morePanTop = (LinearLayout) this.findViewById(R.id.morepantop);
        }
        ly_pan = (LinearLayout) findViewById(R.id.ly_pan);


        btn_line_add2 = (ImageButton) findViewById(R.id.btn_line_add2);
        btn_angle_add2 = (ImageButton) findViewById(R.id.btn_angle_add2);
        btn_circle_add2 = (ImageButton) findViewById(R.id.btn_circle_add2);
        btn_text_add2 = (ImageButton) findViewById(R.id.btn_text_add2);
        btn_show_mesure2 = (ImageButton) findViewById(R.id.btn_show_mesure2);
        ly_mesure_full = (LinearLayout) findViewById(R.id.ly_mesure_full);
        btn_snapshot2 = (ImageButton) findViewById(R.id.btn_snapshot2);
        ly_fullscr = (RelativeLayout) findViewById(R.id.ly_fullscr);
        btn_fullscr = (ImageButton) findViewById(R.id.btn_fullscr);
        btn_fullscr.setImageResource(R.drawable.btn_zoomin);

        btn_live3 = (ImageButton) findViewById(R.id.btn_live3);

        ly_buttons_full = (RelativeLayout) findViewById(R.id.ly_buttons_full);

        // On devType 0 the fullscreen button bar starts hidden. Entering fullscreen still makes it
        // visible, whatever the device type.
        if (GlobalVars.devType == 0)
        {
            ly_buttons_full.setVisibility(View.GONE);
        }

        // This replaces the btn_play image set at the top of this method, so btn_live3 starts with
        // the freeze image.
        btn_live3.setImageResource(R.drawable.img_freeze);

        btn_line_add2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_line_Add.performClick();
            }
        });

        btn_angle_add2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_line_Angle.performClick();
            }
        });
        btn_circle_add2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_circle_add.performClick();

            }
        });
        btn_text_add2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_Text.performClick();
            }
        });

        btn_show_mesure2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                btn_show_mesure.performClick();
            }
        });

        btn_live3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_live.performClick();
            }
        });

        btn_snapshot2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_snapshot.performClick();
            }
        });
        ly_fullscr.setVisibility(View.VISIBLE);


        btn_fullscr.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The pan width is read before this click changes the pan's visibility, and is
                // kept globally for other views to use.
                GlobalVars.ly_panSize = ly_pan.getWidth();
                Log.e("TimeCheck", "panSize:" + GlobalVars.ly_panSize);

                binding.btnShowMesure2.setVisibility(View.VISIBLE);
                binding.btnRecord2.setVisibility(View.GONE);

                // Measurement is only allowed while paused. While playing, both copies of the
                // button are disabled and dimmed to 40% alpha. isPause starts true, so the button
                // is enabled until playback begins.
                if (!isPause)
                {
                    binding.btnShowMesure2.setEnabled(false);
                    binding.lyLeftpan.lyButtons.btnShowMesure.setEnabled(false);
                    binding.btnShowMesure2.setAlpha(0.4f);
                    binding.lyLeftpan.lyButtons.btnShowMesure.setAlpha(0.4f);
                }
                else
                {
                    binding.btnShowMesure2.setEnabled(true);
                    binding.lyLeftpan.lyButtons.btnShowMesure.setEnabled(true);
                    binding.btnShowMesure2.setAlpha(1f);
                    binding.lyLeftpan.lyButtons.btnShowMesure.setAlpha(1f);
                }


                // isFullscr is true here, so this branch leaves fullscreen and restores the side
                // pan.
                if (isFullscr)
                {
                    mLineView.isFull = false;
                    isFullscr = false;
                    ly_pan.setVisibility(View.VISIBLE);

                    btn_fullscr.setImageResource(R.drawable.btn_zoomin);
                    ly_buttons_full.setVisibility(View.GONE);

                    mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));

                    // Normal layout padding is 30 dp left and 1.5 times that on the right. At
                    // density 2 that is 60 px and 90 px.
                    int margin = (int) Utils.convertDpToPixel(30f, ctx);
                    ly_progress.setPadding(margin, 0, (int) (margin * 1.5), 0);

                    // The default scale is based on the shorter screen side, so rotation gives the
                    // same scale.
                    if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
                    {
                        GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
                    }
                    else
                    {
                        GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
                    }
                    // Posting defers the rescale until after the pan's visibility change has been
                    // laid out. The logged widths before and after the scale calls let the two be
                    // compared.
                    ly_Content.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            Log.e("LogCheck", "1lyline:" + line_ly.getWidth());
                            Log.e("LogCheck", "1line_ly_Pivot:" + line_ly.getPivotX());
                            Log.e("LogCheck", "1LineViewWidth:" + mLineView.getWidth());
                            Log.e("LogCheck", "1getPivotX:" + mLineView.getPivotX());

                            mScanImageView.setScale();
                            mScanImageView.syncScale();

                            mLineView.ScaleChange();
                            // A refresh failure is only logged, so the ruler redraw and handler
                            // message below still happen.
                            try
                            {
                                mScanImageView.refresh();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }


                            mSideRuler.invalidate();
                            GlobalVars.scanHanlder.sendEmptyMessage(3);
                            Log.e("LogCheck", "2lyline:" + line_ly.getWidth());
                            Log.e("LogCheck", "2line_ly_Pivot:" + line_ly.getPivotX());
                            Log.e("LogCheck", "2LineViewWidth:" + mLineView.getWidth());
                            Log.e("LogCheck", "2getPivotX:" + mLineView.getPivotX());


                            // A second post lets the draw views re-measure only after the content
                            // pass above has run.
                            ly_pwdraw.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    pwDrawView.measureRefresh();
                                    mmodeDrawView.measureRefresh();
                                }
                            });

                        }
                    });
                }
                else
                {
                    // Entering fullscreen: the pan is hidden and the scan view takes the freed
                    // width.
                    mLineView.isFull = true;
                    isFullscr = true;
                    float glWidth = GlobalVars.glWidth;
                    ly_buttons_full.setVisibility(View.VISIBLE);


                    ly_pan.setVisibility(View.GONE);

                    btn_fullscr.setImageResource(R.drawable.btn_zoomout);
                    mScanImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    // Fullscreen padding is 100 dp left and 0.7 times that on the right, truncated
                    // to int. At density 2 that is 200 px and 140 px.
                    int margin = (int) Utils.convertDpToPixel(100f * 1f, ctx);
                    ly_progress.setPadding(margin, 0, (int) (margin * 0.7), 0);

                    float totlen = GlobalVars.totlen;
                    // Scale shrinks toward 0.75 as totlen grows. totlen 512 gives (1 + 1) * 0.75 =
                    // 1.5, and 1024 gives 1.125. The division is in float, so a totlen of 0 yields
                    // infinity rather than an exception. The result also overwrites the scaleb and
                    // DEFAULT_SCALE globals.
                    GlobalVars.scale = (1 + 512f / GlobalVars.totlen) * .75f;
                    GlobalVars.scaleb = GlobalVars.scale;
                    DEFINE.DEFAULT_SCALE = GlobalVars.scale;

                    // The scale is applied now and again after layout, once the view has its new
                    // size.
                    mScanImageView.setScale();
                    mScanImageView.syncScale();

                    ly_Content.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.e("LogCheck", "mScanImageView width:" + mScanImageView.getWidth());
                            Log.e("LogCheck", "lyline:" + line_ly.getWidth());
                            Log.e("LogCheck", "line_ly_Pivot:" + line_ly.getPivotX());
                            Log.e("LogCheck", "LineViewWidth:" + mLineView.getWidth());
                            Log.e("LogCheck", "getPivotX:" + mLineView.getPivotX());

                            mScanImageView.setScale();
                            mScanImageView.syncScale();
                            // Only the fullscreen path clears isScaled after resyncing.
                            mScanImageView.isScaled = false;

                            mLineView.ScaleChange();
                            try
                            {
                                mScanImageView.refresh();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            mSideRuler.invalidate();
                            // The ruler is invalidated now and again after its own layout pass, so
                            // it redraws at the new size. Message 3 is sent from each pass.
                            mSideRuler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mSideRuler.invalidate();
                                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                                }
                            });

                            GlobalVars.scanHanlder.sendEmptyMessage(3);
                            Log.e("LogCheck", "2lyline:" + line_ly.getWidth());
                            Log.e("LogCheck", "2line_ly_Pivot:" + line_ly.getPivotX());
                            Log.e("LogCheck", "2LineViewWidth:" + mLineView.getWidth());
                            Log.e("LogCheck", "2getPivotX:" + mLineView.getPivotX());

                            ly_pwdraw.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    pwDrawView.measureRefresh();
                                    mmodeDrawView.measureRefresh();
                                }
                            });
                        }
                    });

                    // These run immediately, before the runnable posted on ly_Content above.
                    mSideRuler.invalidate();
                    mSideRuler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mSideRuler.invalidate();
                            GlobalVars.scanHanlder.sendEmptyMessage(3);
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies the same play/pause rule as the fullscreen toggle. While playing it also calls
     * HideLayout before disabling measurement.
     */
    public void setPlayUI()
    {

        if (!isPause)
        {
            HideLayout();
            binding.btnShowMesure2.setEnabled(false);
            binding.lyLeftpan.lyButtons.btnShowMesure.setEnabled(false);
            binding.btnShowMesure2.setAlpha(0.4f);
            binding.lyLeftpan.lyButtons.btnShowMesure.setAlpha(0.4f);

        }
        else
        {
            binding.btnShowMesure2.setEnabled(true);
            binding.lyLeftpan.lyButtons.btnShowMesure.setEnabled(true);
            binding.btnShowMesure2.setAlpha(1f);
            binding.lyLeftpan.lyButtons.btnShowMesure.setAlpha(1f);
        }
    }


    /**
     * MediaProjection exists from API 21. On projection stop, the recorder is stopped and reset
     * only if the toggle still shows recording, and the toggle is unchecked first.
     */
    @TargetApi(21)
    private class MediaProjectionCallback extends MediaProjection.Callback
    {
        @Override
        public void onStop()
        {
            if (btn_screc.isChecked())
            {
                btn_screc.setChecked(false);
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                Log.v("TimeCheck", "Recording Stopped");
            }
            // The projection reference is cleared before stopScreenSharing runs, so that method
            // sees it as null.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }



    @Override
    public void RecordDataRecieved(FrameData data)
    {
        //do Nothing
    }

    @Override
    public void exceptionWhileProcessingThePacket(Exception ex)
    {
        //do Nothing
    }

    @Override
    public void RecordDataRecieved(byte[] frame) {
        //do Nothing
    }

    @Override
    public void requestChangeDepth(double depth)
    {

    }

    /**
     * Always returns null; this screen produces no averaged frame.
     */
    @Override
    public byte[] frameAveDataRecieved(byte[] data, byte[] ml)
    {
        return null;
    }

    /**
     * Reports FTP progress to the log. Every end state (completed, aborted or failed) closes all
     * activities and kills the process, so the app always exits after a transfer ends.
     */
    public class MyTransferListener implements FTPDataTransferListener
    {

        public void started()
        {

            // Transfer started
            Log.e("TimeCheck", "FTP SEND START");
        }

        public void transferred(int length)
        {

            // Yet other length bytes has been transferred since the last time this
            // method was called
            Log.e("TimeCheck", "FTP SENING..." + length);
        }

        public void completed()
        {

            // Transfer completed
            Log.e("TimeCheck", "FTP COMPLETE");

            GlobalVars.am.finishAllActivity();
            // Killing the process ends execution here; nothing after the transfer callback runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        public void aborted()
        {

            // Transfer aborted
            Log.e("TimeCheck", "FTP ABORTED");
            GlobalVars.am.finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        public void failed()
        {

            // Transfer failed
            Log.e("TimeCheck", "FTP FAILED");

            GlobalVars.am.finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }


}
