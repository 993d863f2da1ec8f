package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.Utils;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import java.io.IOException;

/**
 * Test screen that mirrors the scan controls in a fullscreen layout and forwards each duplicate
 * button to its panel counterpart. Several listener callbacks here do nothing.
 */
public class TestActivity extends BaseActivity
                    implements OnSeekBarChangeListener, OnClickListener, DataPacketListener, ControlPacketListener {

    public static Context ctx;

    FrameLayout ly_pwdraw;

    ActivityPlayTestBinding binding;
    RewindControl rewindControl;

    Button btn_Text;
    ImageButton btn_angle_add2;
    Button btn_circle_add;
    ImageButton btn_circle_add2;
    ImageButton btn_fullscr;
    Button btn_line_Add;
    Button btn_line_Angle;
    ImageButton btn_line_add2;
    ImageButton btn_live;
    ImageButton btn_live3;
    ImageButton btn_show_mesure;
    ImageButton btn_show_mesure2;
    ImageButton btn_snapshot;
    ImageButton btn_snapshot2;
    ImageButton btn_text_add2;
    FrameLayout line_ly;
    FrameLayout ly_Content;
    RelativeLayout ly_buttons_full;
    RelativeLayout ly_fullscr;
    LinearLayout ly_mesure_full;
    LinearLayout ly_pan;
    public LineView mLineView;
    private TestScanView mScanImageView;
    SideRuler mSideRuler;
    MmodeDrawView mmodeDrawView;
    PWDrawView pwDrawView;
    Float scale;
    SeekBar seek_pwbase;
    SeekBar seek_pwdr;
    SeekBar seek_wallfilter;
    TextView txt_pwbase;
    TextView txt_pwdr;
    TextView txt_wallfilter;
    boolean isLive = true;
    /**
     * 14 is the mode the close buttons set. Leaving live mode replays it through
     * changeMeasureButtons.
     */
    int lastMeasureMode = 14;
    boolean isFullscr = false;

    /**
     * Fullscreen UI Setup
     * Wires the fullscreen duplicate buttons to their side panel counterparts
     * and toggles between the fullscreen and panel layouts.
     */

    public void setFullscreenUI(){
        // The record duplicate is reset to its off image before its visibility is chosen from
        // isLive.
        binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnRecord2.setVisibility(View.GONE);


        if(isLive){

            binding.btnRecord2.setVisibility(View.VISIBLE);
            binding.lyMesureButtons.setVisibility(View.GONE);

        } else {
            binding.btnRecord2.setVisibility(View.GONE);
            binding.lyMesureButtons.setVisibility(View.VISIBLE);

            }


        // Each fullscreen duplicate forwards to its side-panel button with performClick, so the
        // behavior is kept in one listener.
        binding.btnRecord2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyButtons.btnRecord.performClick();
            }
        });

        // Width, height and length share fetalClickListener. Their fullscreen copies only forward
        // to them.
        binding.lyLeftpan.lyMesure.btnWidth.setOnClickListener(fetalClickListener);
        binding.btnWidth2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnWidth.performClick();
            }
        });

        binding.lyLeftpan.lyMesure.btnHeight.setOnClickListener(fetalClickListener);
        binding.btnHeight2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnHeight.performClick();
            }
        });

        binding.lyLeftpan.lyMesure.btnLength.setOnClickListener(fetalClickListener);
        binding.btnLength2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnLength.performClick();
            }
        });


        // Here the direction is reversed: the panel button forwards to the fullscreen
        // btnShowFetal, which owns the switch to measure mode 4.
        binding.lyLeftpan.lyMesure.btnFetal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.btnShowFetal.performClick();
            }
        });
        binding.btnShowFetal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMeasureButtons(4);
            }
        });

        // The panel close button forwards to btnFetalClose2, which switches to mode 14, the same
        // value lastMeasureMode starts with.
        binding.lyLeftpan.lyMesure.btnFetalClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.btnFetalClose2.performClick();
            }
        });
        binding.btnFetalClose2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                com.obbebex.android.hermione.utils.Log.e("LogCheck","btnFetalClose:14");
                changeMeasureButtons(14);
            }
        });




        // The panel button forwards to btnShowVolume, which owns the switch to mode 10. The close
        // pair works the same way and switches to mode 15.
        binding.lyLeftpan.lyMesure.btnVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.btnShowVolume.performClick();
            }
        });
        binding.btnShowVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMeasureButtons(10);
            }
        });


        binding.lyLeftpan.lyMesure.btnVolumeClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.btnVolumeClose2.performClick();
            }
        });
        binding.btnVolumeClose2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                com.obbebex.android.hermione.utils.Log.e("LogCheck","btnVolumeClose2:15");
                changeMeasureButtons(15);
            }
        });

        binding.btnHc2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                binding.lyLeftpan.lyMesure.btnHc.performClick();


            }
        });


        binding.btnAc2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnAc.performClick();
            }
        });

        binding.btnCrl2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnCrl.performClick();
            }
        });

        binding.btnBpd2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnBpd.performClick();
            }
        });

        binding.btnFl2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.lyLeftpan.lyMesure.btnFl.performClick();
            }
        });








        //panel
        ly_pan = (LinearLayout)findViewById(R.id.ly_pan);
        ly_Content = (FrameLayout)findViewById(R.id.ly_content);
        // For devType other than 0, the panel and content split the row by weight, 0.38 to 0.62.
        // The more-panel rows reuse the same two params, so they line up with the panel and
        // content.
        if(GlobalVars.devType != 0) {
            LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, .38f);
            ly_pan.setLayoutParams(params);
            LinearLayout.LayoutParams  params1;
            params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, .62f);
            ly_Content.setLayoutParams(params1);
            LinearLayout morepanleft = (LinearLayout)findViewById(R.id.morepanleft);
            morepanleft.setLayoutParams(params);
            LinearLayout morepanright = (LinearLayout)findViewById(R.id.morepanright);
            morepanright.setLayoutParams(params1);
            LinearLayout morepantop = (LinearLayout)findViewById(R.id.morepantop);


        }


        // ly_pan is looked up again whether or not the devType branch ran.
        ly_pan = (LinearLayout)findViewById(R.id.ly_pan);
        btn_line_add2 = (ImageButton)findViewById(R.id.btn_line_add2);
        btn_angle_add2 = (ImageButton)findViewById(R.id.btn_angle_add2);
        btn_circle_add2 = (ImageButton)findViewById(R.id.btn_circle_add2);
        btn_text_add2 = (ImageButton)findViewById(R.id.btn_text_add2);
        btn_show_mesure2 = (ImageButton)findViewById(R.id.btn_show_mesure2);
        ly_mesure_full =(LinearLayout)findViewById(R.id.ly_mesure_full);

        btn_snapshot2 = (ImageButton)findViewById(R.id.btn_snapshot2);


        ly_fullscr = (RelativeLayout)findViewById(R.id.ly_fullscr);
        btn_fullscr = (ImageButton)findViewById(R.id.btn_fullscr);
        btn_fullscr.setImageResource(R.drawable.btn_zoomin);

        btn_live3 = (ImageButton)findViewById(R.id.btn_live3);

      ly_buttons_full =(RelativeLayout) findViewById(R.id.ly_buttons_full);

        // For devType 0 the fullscreen button bar starts hidden. Entering fullscreen shows it
        // regardless of devType.
        if(GlobalVars.devType == 0) ly_buttons_full.setVisibility(View.GONE);

        btn_live3.setImageResource(R.drawable.img_freeze);



        // The forwarded buttons (btn_line_Add, btn_line_Angle, btn_circle_add, btn_Text,
        // btn_show_mesure, btn_live, btn_snapshot) must be assigned before any of these duplicates
        // is clicked.
        btn_line_add2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_line_Add.performClick();
            }
        });

        btn_angle_add2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_line_Angle.performClick();
            }
        });

        btn_circle_add2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_circle_add.performClick();
            }
        });


        btn_text_add2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_Text.performClick();
            }
        });

        btn_show_mesure2 .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                btn_show_mesure.performClick();
            }
        });

        btn_live3 .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                btn_live.performClick();

            }
        });

        btn_snapshot2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_snapshot.performClick();
            }
        });

        // fullscreen toggle
        ly_fullscr.setVisibility(View.VISIBLE);
        btn_fullscr .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pan width is read at the start of the click. When entering fullscreen, this
                // is before ly_pan is set to GONE below, so it is the last laid-out panel width.
                GlobalVars.ly_panSize = ly_pan.getWidth();
                com.obbebex.android.hermione.utils.Log.e("TimeCheck","panSize:"+ GlobalVars.ly_panSize);
                // Only one of the two appears: in live mode the record button, and otherwise the
                // measure buttons. Leaving live mode restores the last measure mode so the buttons
                // match it.
                if(isLive){
                    binding.btnRecord2.setVisibility(View.VISIBLE);
                    binding.lyMesureButtons.setVisibility(View.GONE);
                } else {
                    binding.btnRecord2.setVisibility(View.GONE);
                    binding.lyMesureButtons.setVisibility(View.VISIBLE);
                    changeMeasureButtons(lastMeasureMode);
                }

                if(isFullscr){

                    mLineView.isFull = false;

                    isFullscr = false;

                    ly_pan.setVisibility(View.VISIBLE);
                    btn_fullscr.setImageResource(R.drawable.btn_zoomin);
                    ly_buttons_full.setVisibility(View.GONE);
                    mScanImageView.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );

                    int padding = (int)Utils.convertDpToPixel(30, ctx);
                    // Panel mode pads the progress bar 30dp on the left and 45dp (30 * 1.5) on the
                    // right. Fullscreen uses 100dp and 70dp.
                    rewindControl.binding.lyProgress.setPadding(padding, 0, (int)(padding*1.5), 0);
                    // The default scale is taken from the shorter screen side. For example, a
                    // 1920x1080 screen uses 1080 in either orientation.
                    if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                        GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
                    } else {
                        GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
                    }
                    // Posted so it runs after the layout pass caused by showing ly_pan again.
                    // Scale and widths read inside see the new size, and the width logs before and
                    // after the refresh compare the two states.
                    ly_Content.post(new Runnable() {
                        @Override
                        public void run() {

                            com.obbebex.android.hermione.utils.Log.e("LogCheck","1lyline:"+ line_ly.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","1line_ly_Pivot:"+ line_ly.getPivotX());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","1LineViewWidth:"+ mLineView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","1getPivotX:"+ mLineView.getPivotX());
                            mScanImageView.setScale();
                            mScanImageView.syncScale();
                            mLineView.ScaleChange();
                            // A failing refresh is only printed, so the ruler redraw and message 3
                            // below still run.
                            try {
                                mScanImageView.refresh();
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                            mSideRuler.invalidate();
                            GlobalVars.scanHanlder.sendEmptyMessage(3);



                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2lyline:"+ line_ly.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2line_ly_Pivot:"+ line_ly.getPivotX());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2LineViewWidth:"+ mLineView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2getPivotX:"+ mLineView.getPivotX());


                            // A second post moves the Doppler and M-mode measurement refresh to a
                            // later pass, after the scan view, line view and ruler have taken the
                            // new scale.
                            ly_pwdraw.post(new Runnable() {
                                @Override
                                public void run() {
                                    pwDrawView.measureRefresh();
                                    mmodeDrawView.measureRefresh();

                                }
                            });



                        }
                    });


                } else {

                    mLineView.isFull = true;

                    isFullscr = true;

                    float width= GlobalVars.glWidth;
                    ly_buttons_full.setVisibility(View.VISIBLE);
                    ly_pan.setVisibility(View.GONE);
                    btn_fullscr.setImageResource(R.drawable.btn_zoomout);

                    mScanImageView.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );



                    int padding = (int)Utils.convertDpToPixel(100, ctx);
                    rewindControl.binding.lyProgress.setPadding(padding, 0, (int)(padding*.7), 0);
                    float totlen = GlobalVars.totlen;

                    // Fullscreen scale comes from the scan length. With totlen 512 this gives (1 +
                    // 1) * 0.75 = 1.5, and with 1024 it gives (0.5 + 1) * 0.75 = 1.125. totlen
                    // must be nonzero, because the float division by 0 yields an infinite scale.
                    GlobalVars.scale = ((512f/GlobalVars.totlen) + 1f)* 0.75f;
                    // scale, scaleb and DEFAULT_SCALE are set to the same value, so any later
                    // reset to the default keeps the fullscreen scale.
                    GlobalVars.scaleb = GlobalVars.scale;
                    DEFINE.DEFAULT_SCALE = GlobalVars.scale;

                    mScanImageView.setScale();
                    mScanImageView.syncScale();
                    // Scale is set once before the post and again inside it. The second pass runs
                    // after ly_pan has gone and the content has been laid out at full width.
                    ly_Content.post(new Runnable() {
                        @Override
                        public void run() {


                            com.obbebex.android.hermione.utils.Log.e("LogCheck","mScanImageView width:"+ mScanImageView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","lyline:"+ line_ly.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","line_ly_Pivot:"+ line_ly.getPivotX());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","LineViewWidth:"+ mLineView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","getPivotX:"+ mLineView.getPivotX());
                            mScanImageView.setScale();
                            mScanImageView.syncScale();

                            mScanImageView.isScaled = false;
                            mLineView.ScaleChange();
                            // A failing refresh is only printed, so the ruler redraw and the
                            // messages below still run.
                            try {
                                mScanImageView.refresh();
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                            mSideRuler.invalidate();

                            // The ruler is invalidated now and again on a later pass, and message
                            // 3 is sent each time. This means the redraw also happens after the
                            // layout settles.
                            mSideRuler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSideRuler.invalidate();
                                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                                }
                            });
                            GlobalVars.scanHanlder.sendEmptyMessage(3);


                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2lyline:"+ line_ly.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2line_ly_Pivot:"+ line_ly.getPivotX());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2LineViewWidth:"+ mLineView.getWidth());
                            com.obbebex.android.hermione.utils.Log.e("LogCheck","2getPivotX:"+ mLineView.getPivotX());


                            ly_pwdraw.post(new Runnable() {
                                @Override
                                public void run() {
                                    pwDrawView.measureRefresh();
                                    mmodeDrawView.measureRefresh();

                                }
                            });


                        }
                    });
                    mSideRuler.invalidate();
                    // The same immediate-plus-posted redraw is repeated outside the content post,
                    // so the ruler redraws even before that runnable runs.
                    mSideRuler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSideRuler.invalidate();
                            GlobalVars.scanHanlder.sendEmptyMessage(3);
                        }
                    });
                }
            }
        });

    }

    public void pwUIRefresh(PWDopplerParam param) {
        // & 0xff keeps only the low 8 bits, giving 0 to 255. The wall-filter seek bar is offset by
        // one from the shown value, so a value of 0 sets progress 1 while the text shows 0.
        seek_wallfilter.setProgress((param.wall_filter & 0xff) + 1);
        txt_wallfilter.setText("" + (param.wall_filter & 0xff));
        // Gain and baseline are shown as-is, with no offset.
        seek_pwdr.setProgress(param.gain & 0xff);
        txt_pwdr.setText("" + (param.gain & 0xff));
        seek_pwbase.setProgress(param.baseline & 0xff);
        txt_pwbase.setText("" + (param.baseline & 0xff));
    }

    public void setMmodeUI() {

    }

    FTPClient fclient;
    /**
     * ftp4j callbacks report the outcome to FwUpHandler and then disconnect. Completion sends what
     * 1 with the path as bytes. Abort and failure send what 44 with a localized error string.
     */
    public class MyTransferListener implements FTPDataTransferListener {

        @Override
        public void started() {
            // Transfer started
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP SEND START");
        }

        @Override
        public void transferred(int length) {
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP SENING..." + length);
        }

        @Override
        public void completed() {
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP COMPLETE");
            // Transfer completed
            try{
                // The handler message is sent before the disconnect, so the handler is notified
                // even if the disconnect throws.
                Message message = new Message();
                message.what = 1;
                message.obj = "/tmp/image-M1.00.11-20200409.zip".getBytes();
                FwUpHandler.sendMessage(message);
                // disconnect(true) sends QUIT before closing. Its exceptions are only printed.
                fclient.disconnect(true);
            } catch(IllegalStateException ex){
                ex.printStackTrace();
             }catch(IOException ex){
                ex.printStackTrace();
             }catch(FTPIllegalReplyException ex){
                ex.printStackTrace();
             }catch(FTPException ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void aborted() {
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP ABORTED");
            // Transfer aborted
            try {
                // getString reads from the enclosing activity, because this is an inner class.
                String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_ABORT);
                Message message = new Message();
                message.what = 44;
                message.obj = errMsg;
                FwUpHandler.sendMessage(message);
                fclient.disconnect(true);
            } catch(IllegalStateException ex){
                ex.printStackTrace();
            }catch(IOException ex){
                ex.printStackTrace();
            }catch(FTPIllegalReplyException ex){
                ex.printStackTrace();
            }catch(FTPException ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void failed() {
            com.obbebex.android.hermione.utils.Log.e("TimeCheck","FTP FAILED");
            // Transfer failed
            try {
                String errMsg = getString(R.string.DLG_MSG_FWUPDATE_ERR_FTP_FAIL);
                Message message = new Message();
                message.what = 44;
                message.obj = errMsg;
                FwUpHandler.sendMessage(message);
                fclient.disconnect(true);
            } catch(IllegalStateException ex){
                ex.printStackTrace();
            }catch(IOException ex){
                ex.printStackTrace();
            }catch(FTPIllegalReplyException ex){
                ex.printStackTrace();
            }catch(FTPException ex){
                ex.printStackTrace();
            }
        }
    }


    public void SaveRewind(boolean runonce) {

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    public void sendFilterPacket() {

    }



    @Override
    public void requestChangeDepth(double depth) {

    }



    @Override
    public void imagePacketRecieved(Bitmap image) {

    }

    /**
     * Always returns null.
     */
    @Override
    public byte[] frameAveDataRecieved(byte[] pVir, byte[] pGray) {
        return null;
    }

    @Override
    public void RecordDataRecieved(byte[] bImage) {

    }
}
