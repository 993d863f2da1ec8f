package com.obbebex.android.hermione.common;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * This screen hosts the scan image together with the PW Doppler and M-mode panels. Their settings
 * live in the shared GlobalVars.pwParam block and are sent whole over GlobalVars.controlSocket.
 */
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener {

    View view;
    FrameLayout image_ly;

    public static Context ctx;

    ActivityPlayTestBinding binding;
    RewindControl rewindControl;

    private TestScanView mScanImageView;
    public LineView				mLineView;
    public ScaleView		mScaleView;

    boolean  isLive = true;

    boolean isFirst = true;
    TextView txt_mgain, txt_mrejection, txt_pwsound, txt_pwsweep;
    SeekBar seek_mgain, seek_mrejection, seek_pwsound;
    Button btn_pwstleft, btn_pwstcenter, btn_pwstright, btn_pwly, btn_mly;
    CheckBox pw_invert;
    ImageButton btn_pw, btn_mmode;
    ImageButton btn_doppler, chk_dopplerOn;

    AudioManager audioManager;

    PWDrawView pwDrawView;
    PWUIView pwUIView;
    MmodeDrawView mmodeDrawView;

    SeekBar.OnSeekBarChangeListener pwDopplerSeek;
    View.OnClickListener pwDopplerClick;

    LinearLayout ly_pwdoppler, ly_mmode, ly_diaginfo, ly_ctl;
    FrameLayout ly_pwdraw;



    SeekBar seek_pwprf, seek_pwdr, seek_pwcangle, seek_pwsample, seek_pwbase, seek_pwsweep, seek_msweep, seek_wallfilter;

    TextView txt_wallfilter, txt_pwprf, txt_pwdr, txt_pwcangle, txt_pwsample, txt_pwbase, txt_msweep;


    boolean isRecording = false;
    /**
     * Set when PRF, correction angle, sample volume or steering change.
     */
    boolean isPwChange = false;

    int menuIdx = 1; //5:PW, 6:M-mode
    /**
     * The menu restored when PW or M-mode is switched off; it starts at 0.
     */
    int lastMenuIdx = 0;


    // Sets up the PW Doppler and M-mode controls and their start/stop buttons.
    public void setPwDopplerUI() {
        // Before this runs, ctx, image_ly, ly_ctl, mScanImageView, mLineView, mScaleView, binding,
        // rewindControl, chk_dopplerOn and btn_doppler must already be set, because the setup or
        // the click handlers below dereference them.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);




        btn_pwly = (Button)findViewById(R.id.btn_pwly);
        btn_pwly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuIdx = 5;
                resetMenu(menuIdx);
            }
        });

        btn_mly = (Button)findViewById(R.id.btn_mly);
        btn_mly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuIdx = 6;
                resetMenu(menuIdx);
            }
        });

        GlobalVars.pwParam = new PWDopplerParam();



        pwDopplerSeek = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.seek_pwprf:
                        // PRF is sent as 1..10 for slider positions 0..9.
                        GlobalVars.pwParam.prf = (byte)(progress + 1);
                        txt_pwprf.setText(progress+1+"");
                        break;
                    case R.id.seek_pwdr:
                        GlobalVars.pwParam.gain = (byte)progress;
                        txt_pwdr.setText(GlobalVars.pwParam.gain + "");
                        break;
                    case R.id.seek_pwcangle:
                        // The slider runs 0..170 and is shifted to -85..85, which fits a signed
                        // byte. The reverse shift of 85 is applied when the sliders are filled in.
                        GlobalVars.pwParam.correction_angle = (byte) (progress - 85);
                        txt_pwcangle.setText(GlobalVars.pwParam.correction_angle + "");
                        pwUIView.corr = GlobalVars.pwParam.correction_angle;
                        pwUIView.invalidate();
                        break;
                    case R.id.seek_pwsample:
                        // Sample volume runs 1..4 for positions 0..3.
                        GlobalVars.pwParam.sample_volume = (byte)(progress + 1);
                        txt_pwsample.setText(GlobalVars.pwParam.sample_volume + "");
                        pwUIView.invalidate();
                        break;
                    case R.id.seek_pwbase:
                        GlobalVars.pwParam.baseline = (byte)progress;
                        // baseline is a signed byte, so slider values 128..255 are stored as
                        // negatives. Masking with 0xFF shows the slider value again: 200 is stored
                        // as -56 and shown as 200.
                        txt_pwbase.setText((GlobalVars.pwParam.baseline & 0x00FF) + "");
                        pwDrawView.MoveBaseLine();
                        pwDrawView.invalidate();
                        break;
                    case R.id.seek_pwsweep:
                        // Positions 0..3 map to sweep speeds 2, 4, 8 and 16. Any other position
                        // leaves the previous speed in place.
                        switch(progress)
                        {
                            case 0:
                                GlobalVars.pwParam.sweep_speed = 2;
                                break;
                            case 1:
                                GlobalVars.pwParam.sweep_speed = 4;
                                break;
                            case 2:
                                GlobalVars.pwParam.sweep_speed = 8;
                                break;
                            case 3:
                                GlobalVars.pwParam.sweep_speed = 16;
                                break;
                            default:
                                break;
                        }

                        txt_pwsweep.setText((int)GlobalVars.pwParam.sweep_speed + "");
                        break;
                    case R.id.seek_msweep:
                        // The same 2/4/8/16 mapping is used for the M-mode sweep.
                        switch(progress)
                        {
                            case 0:
                                GlobalVars.pwParam.msweep_speed = 2;
                                break;
                            case 1:
                                GlobalVars.pwParam.msweep_speed = 4;
                                break;
                            case 2:
                                GlobalVars.pwParam.msweep_speed = 8;
                                break;
                            case 3:
                                GlobalVars.pwParam.msweep_speed = 16;
                                break;
                            default:
                                break;
                        }

                        txt_msweep.setText((int)GlobalVars.pwParam.msweep_speed + "");
                        break;
                    case R.id.seek_pwsound:
                        GlobalVars.pwParam.soundvol = (byte)progress;
                        txt_pwsound.setText(GlobalVars.pwParam.soundvol + "");
                        // soundvol is a percentage of the music stream's maximum, truncated. With
                        // a maximum of 15, a value of 50 gives 7. FLAG_PLAY_SOUND makes the system
                        // play its volume-change sound.
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        float percent = (float)((float)GlobalVars.pwParam.soundvol  / (float)100);
                        int Volume = (int)(maxVolume * percent);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, AudioManager.FLAG_PLAY_SOUND);
                        break;
                    case R.id.seek_mgain:
                        // M gain writes the same gain field as the PW dynamic-range slider, so
                        // moving either one changes the value that both modes send.
                        GlobalVars.pwParam.gain = (byte)progress;
                        txt_mgain.setText(progress + "");
                        break;
                    case R.id.seek_mrejection:
                        GlobalVars.pwParam.rejection = (byte)progress;
                        txt_mrejection.setText(progress + "");
                        break;
                    case R.id.seek_wallfilter:
                        // Wall filter is sent as 1..20 for positions 0..19.
                        GlobalVars.pwParam.wall_filter = (byte)(progress + 1);
                        txt_wallfilter.setText((int)GlobalVars.pwParam.wall_filter + "");
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Packets go out only when a slider is released, not on every progress step, so
                // one drag sends one parameter block.
                switch (seekBar.getId()) {
                    case R.id.seek_pwprf:
                        // PRF is checked again against the current depth on release. setProgress
                        // re-enters onProgressChanged when the value changes, and that rewrites
                        // prf and its label.
                        int prf = CheckPwDepth((int)GlobalVars.depth);
                        if(prf != GlobalVars.pwParam.prf)
                            seek_pwprf.setProgress(prf);
                        isPwChange = true;
                        break;
                    case R.id.seek_pwcangle:
                        isPwChange = true;
                        break;
                    case R.id.seek_pwsample:
                        isPwChange = true;
                        break;
                    case R.id.seek_pwbase:
                        pwDrawView.MoveBaseLine();
                        pwDrawView.invalidate();
                        break;
                    case R.id.seek_pwsweep:
                        // A new sweep speed makes the PW drawing start over on its next pass.
                        pwDrawView.isFirst = true;
                        break;
                    case R.id.seek_msweep:
                        mmodeDrawView.isFirst = true;
                        break;


                }

                // PW mode wins when both flags are set. With neither mode on, changes stay only in
                // pwParam and are carried by the next packet built from it.
                if(GlobalVars.isPWmode) {
                    pwUIView.invalidate();
                    Packet pack = new Packet();
                    pack.WritePWDopplerParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                }
                else if(GlobalVars.isMmode)
                {
                    pwUIView.invalidate();
                    Packet pack = new Packet();
                    pack.WriteMmodeParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                }
            }
        };

        // Steering sends the PW block at once, whether or not PW mode is on, and marks the PW
        // settings as changed.
        pwDopplerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId())
                {
                    case R.id.btn_pwstleft:
                        // Steering has three settings, -15, 0 and 15, each lighting one segment.
                        // The same mapping restores the segments when the panel is built.
                        GlobalVars.pwParam.steering_angle = -15;
                        pwUIView.steer = GlobalVars.pwParam.steering_angle;
                        btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left);
                        btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                        btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
                        break;
                    case R.id.btn_pwstcenter:
                        GlobalVars.pwParam.steering_angle = 0;
                        pwUIView.steer = GlobalVars.pwParam.steering_angle;
                        btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                        btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle);
                        btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
                        break;
                    case R.id.btn_pwstright:
                        GlobalVars.pwParam.steering_angle = 15;
                        pwUIView.steer = GlobalVars.pwParam.steering_angle;
                        btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                        btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                        btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right);
                        break;
                }

                pwUIView.invalidate();

                Packet pack = new Packet();
                pack.WritePWDopplerParam(GlobalVars.pwParam);
                GlobalVars.controlSocket.SendData(pack.toByte());
                isPwChange = true;
            }
        };


        seek_pwprf = (SeekBar)findViewById(R.id.seek_pwprf);
        seek_pwprf.setMax(9);

        seek_pwdr = (SeekBar)findViewById(R.id.seek_pwdr);
        seek_pwdr.setMax(100);

        seek_pwcangle = (SeekBar)findViewById(R.id.seek_pwcangle);
        seek_pwcangle.setMax(170);

        seek_pwsample = (SeekBar)findViewById(R.id.seek_pwsample);
        seek_pwsample.setMax(3);

        seek_pwbase = (SeekBar)findViewById(R.id.seek_pwbase);
        seek_pwbase.setMax(255);

        seek_pwsound = (SeekBar)findViewById(R.id.seek_pwsound);
        seek_pwsound.setMax(100);

        seek_pwsweep = (SeekBar)findViewById(R.id.seek_pwsweep);
        seek_pwsweep.setMax(3);

        seek_msweep = (SeekBar)findViewById(R.id.seek_msweep);
        seek_msweep.setMax(3);

        seek_mgain = (SeekBar)findViewById(R.id.seek_mgain);
        seek_mrejection = (SeekBar)findViewById(R.id.seek_mrejection);
        seek_mgain.setMax(100);
        seek_mrejection.setMax(33);
        txt_mgain = (TextView)findViewById(R.id.txt_mgain);
        txt_mrejection = (TextView)findViewById(R.id.txt_mrejection);

        seek_mrejection.setProgress(GlobalVars.pwParam.rejection);
        seek_mgain.setProgress(GlobalVars.pwParam.gain);
        txt_mgain.setText((int)GlobalVars.pwParam.gain + "");
        txt_mrejection.setText((int)GlobalVars.pwParam.rejection + "");


        seek_wallfilter = (SeekBar)findViewById(R.id.seek_wallfilter);
        seek_wallfilter.setMax(19);

        txt_wallfilter = (TextView)findViewById(R.id.txt_wallfilter);
        txt_pwprf = (TextView)findViewById(R.id.txt_pwprf);
        txt_pwdr = (TextView)findViewById(R.id.txt_pwdr);
        txt_pwcangle = (TextView)findViewById(R.id.txt_pwcangle);
        txt_pwsample = (TextView)findViewById(R.id.txt_pwsample);
        txt_pwbase = (TextView)findViewById(R.id.txt_pwbase);
        txt_pwsound = (TextView)findViewById(R.id.txt_pwsound);
        txt_pwsweep = (TextView)findViewById(R.id.txt_pwsweep);
        txt_msweep = (TextView)findViewById(R.id.txt_msweep);


        seek_wallfilter.setProgress((int)GlobalVars.pwParam.wall_filter + 1);
        txt_wallfilter.setText((int)GlobalVars.pwParam.wall_filter + "");

        seek_pwprf.setProgress((int)GlobalVars.pwParam.prf);
        txt_pwprf.setText((int)GlobalVars.pwParam.prf + "");
        seek_pwdr.setProgress((int)GlobalVars.pwParam.gain);
        txt_pwdr.setText((int)GlobalVars.pwParam.gain + "");
        seek_pwcangle.setProgress((int)(GlobalVars.pwParam.correction_angle + 85));
        txt_pwcangle.setText((int)GlobalVars.pwParam.correction_angle + "");
        seek_pwsample.setProgress((int)GlobalVars.pwParam.sample_volume);
        txt_pwsample.setText((int)GlobalVars.pwParam.sample_volume + "");
        seek_pwbase.setProgress((int)GlobalVars.pwParam.baseline);
        txt_pwbase.setText((int)GlobalVars.pwParam.baseline + "");

        // This is the inverse of the sweep mapping. A speed other than 2, 4, 8 or 16 leaves the
        // slider where it was.
        switch(GlobalVars.pwParam.sweep_speed)
        {
            case 2:
                seek_pwsweep.setProgress(0);
                break;
            case 4:
                seek_pwsweep.setProgress(1);
                break;
            case 8:
                seek_pwsweep.setProgress(2);
                break;
            case 16:
                seek_pwsweep.setProgress(3);
                break;
            default:
                break;
        }

        switch(GlobalVars.pwParam.msweep_speed)
        {
            case 2:
                seek_msweep.setProgress(0);
                break;
            case 4:
                seek_msweep.setProgress(1);
                break;
            case 8:
                seek_msweep.setProgress(2);
                break;
            case 16:
                seek_msweep.setProgress(3);
                break;
            default:
                break;
        }

        txt_pwsweep.setText((int)GlobalVars.pwParam.sweep_speed + "");
        txt_msweep.setText((int)GlobalVars.pwParam.msweep_speed + "");


        seek_pwsound.setProgress((int)GlobalVars.pwParam.soundvol);
        txt_pwsound.setText((int)GlobalVars.pwParam.soundvol + "");
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float percent = (float)((float)GlobalVars.pwParam.soundvol / (float)100);
        int Volume = (int)(maxVolume * percent);


        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volume,
                AudioManager.FLAG_PLAY_SOUND);

        // Listeners are attached only after every slider has been filled in. Because of this, the
        // setProgress calls above neither rewrite pwParam nor send packets. It is also why the
        // stream volume is applied by hand just before this point.
        seek_wallfilter.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwprf.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwdr.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwcangle.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwsample.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwbase.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwsweep.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_msweep.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_pwsound.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_mgain.setOnSeekBarChangeListener(pwDopplerSeek);
        seek_mrejection.setOnSeekBarChangeListener(pwDopplerSeek);

        pw_invert = (CheckBox)findViewById(R.id.pw_invert);
        pw_invert.setOnClickListener(pwDopplerClick);
        if(GlobalVars.pwParam.invert==1)
            pw_invert.setChecked(true);
        pw_invert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invert toggles between 0 and 1 and only resets and redraws the PW drawing. No
                // packet is sent here.
                if(GlobalVars.pwParam.invert == 1) {
                    GlobalVars.pwParam.invert = 0;
                    pw_invert.setChecked(false);
                }
                else{
                    GlobalVars.pwParam.invert = 1;
                    pw_invert.setChecked(true);
                }

                pwDrawView.isFirst = true;
                pwDrawView.invalidate();
            }
        });




        btn_pwstleft = (Button)findViewById(R.id.btn_pwstleft);
        btn_pwstcenter = (Button)findViewById(R.id.btn_pwstcenter);
        btn_pwstright = (Button)findViewById(R.id.btn_pwstright);

        // Only -15, 0 and 15 highlight a segment; any other angle leaves the backgrounds from the
        // layout.
        switch (GlobalVars.pwParam.steering_angle)
        {
            case -15:
                btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left);
                btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
                break;
            case 0:
                btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle);
                btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right_off);
                break;
            case 15:
                btn_pwstleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                btn_pwstcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                btn_pwstright.setBackgroundResource(R.drawable.btn_seg_right);
                break;
        }


        btn_pwstleft.setOnClickListener(pwDopplerClick);
        btn_pwstcenter.setOnClickListener(pwDopplerClick);
        btn_pwstright.setOnClickListener(pwDopplerClick);

        ly_pwdoppler = (LinearLayout)findViewById(R.id.ly_pwdoppler);
        ly_mmode = (LinearLayout)findViewById(R.id.ly_mmode);
        ly_pwdraw = (FrameLayout)findViewById(R.id.ly_pwdraw);

        btn_pw = (ImageButton)findViewById(R.id.btn_pw);

        // Both draw views share ly_pwdraw. Whichever one is brought to front when a mode starts is
        // the one on top.
        pwDrawView = new PWDrawView(TestActivity.this, ly_pwdraw);
        pwDrawView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ly_pwdraw.addView(pwDrawView);

        mmodeDrawView = new MmodeDrawView(TestActivity.this, ly_pwdraw);
        mmodeDrawView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ly_pwdraw.addView(mmodeDrawView);

        // This uses the static ctx rather than this activity, so ctx must hold a usable context
        // before setup.
        pwUIView = new PWUIView(TestActivity.ctx, pwHandler);
        pwUIView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pwUIView.setBackgroundColor(Color.TRANSPARENT);
        // Sharing the scan view's scale detector lets pinch gestures on the overlay reach the scan
        // image's zoom.
        pwUIView.setScaleDetector(mScanImageView.getScaleGestureDetector());
        pwUIView.isDeepCleanMode = false;
        image_ly.addView(pwUIView);
        // The overlay is added on top of image_ly, so the control panel is raised again to stay
        // above it.
        ly_ctl.bringToFront();

        // Setup always leaves PW off, with a fresh parameter block and pw_on set to 0.
        GlobalVars.isPWmode = false;
        GlobalVars.pwParam = new PWDopplerParam();
        GlobalVars.pwParam.pw_on = 0;


        ly_pwdoppler.setVisibility(View.GONE);
        ly_pwdraw.setVisibility(View.GONE);
        ly_mmode.setVisibility(View.GONE);

        ly_ctl.bringToFront();

        ly_pwdoppler.setVisibility(View.GONE);



        btn_mmode = (ImageButton)findViewById(R.id.btn_mmode);
        btn_mmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either mode toggle resets rewind before changing anything else.
                rewindControl.resetRewind();

                if(GlobalVars.isMmode)
                {
                    // When the image is frozen, the Live button is clicked first and the UI thread
                    // then sleeps 300 ms before the mode changes. This sleep and the later 100 ms
                    // and 200 ms sleeps all block the UI thread.
                    if(!GlobalVars.isLive)
                    {
                        binding.lyLeftpan.btnLive.performClick();

                        try{
                            Thread.sleep(300);
                        }
                        catch(Exception e)
                        {

                        }
                    }

                    GlobalVars.isMmode = false;
                    GlobalVars.pwParam.m_mode_on = 0;
                    mmodeDrawView.isStop = true;

                    // Turning a mode off returns to the menu that was shown before it.
                    menuIdx = lastMenuIdx;
                    ly_pwdraw.setVisibility(View.GONE);
                    resetMenu(menuIdx);
                    ly_ctl.bringToFront();

                    Packet pack = new Packet();
                    pack.WriteMmodeParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                    btn_mmode.setBackgroundResource(R.drawable.btn_default_off);
                    // The off state is sent twice, 100 ms apart. If the sleep is interrupted, the
                    // second send is skipped, but the first has already gone out.
                    try {
                        Thread.sleep(100);
                        Packet pack2 = new Packet();
                        pack2.WriteMmodeParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack2.toByte());

                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    mLineView.ClearTrash();

                    if(!GlobalVars.isLive)
                    {
                        binding.lyLeftpan.btnLive.performClick();
                        try{
                            Thread.sleep(300);
                        }
                        catch(Exception e)
                        {

                        }
                    }
                    else if(GlobalVars.isRecording && GlobalVars.fileCacheItem!=null) {
                        synchronized (GlobalVars.fileCacheItem) {
                            RecordStop(1);
                        }
                    }






                    // Colour Doppler is switched off before M-mode starts. The flag, the scale
                    // colouring, the native side and the device are all updated.
                    if(GlobalVars.dopplerParam.isDoppler)
                    {
                        GlobalVars.dopplerParam.isDoppler = false;
                        mScaleView.isDrawDopplerColor = false;
                        chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in);
                        GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix,GlobalVars.dopplerParam.roiy,GlobalVars.dopplerParam.isDoppler, false,GlobalVars.dopplerParam.steer_degree);

                        btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
                        btn_doppler.setImageResource(R.drawable.img_cf_n);
                        Packet pack = new Packet();
                        pack.WriteDopplerControl((byte)0);
                        GlobalVars.controlSocket.SendData(pack.toByte());
                    }



                    try {
                        Thread.sleep(100);
                    }
                    catch(Exception e)
                    {

                    }

                    // PW and M-mode are never left on together. PW is stopped and its off state
                    // sent before M-mode starts.
                    if(GlobalVars.isPWmode)
                    {
                        GlobalVars.isPWmode = false;
                        GlobalVars.pwParam.pw_on = 0;
                        pwDrawView.isStop = true;
                        ly_ctl.bringToFront();
                        Packet pack = new Packet();
                        pack.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack.toByte());
                        btn_pw.setBackgroundResource(R.drawable.btn_default_off);
                    }

                    try {
                        Thread.sleep(200);
                    }
                    catch(Exception e)
                    {

                    }

                    // Every M-mode start resets scan_line to 63 before the block is sent.
                    GlobalVars.pwParam.scan_line = 63;
                    ly_pwdraw.setVisibility(View.VISIBLE);
                    mmodeDrawView.isFirst = true;

                    // The mode flag and m_mode_on are both set before the packet below is built,
                    // so that packet carries the on state.
                    GlobalVars.isMmode = true;
                    StartPWRecordThread();
                    menuIdx = 6;
                    resetMenu(menuIdx);
                    GlobalVars.pwParam.m_mode_on = 1;


                    pwUIView.bringToFront();

                    Packet pack = new Packet();
                    pack.WriteMmodeParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                    btn_mmode.setBackgroundResource(R.drawable.btn_default);

                    mmodeDrawView.bringToFront();

                    // The drawing thread is restarted only when an earlier stop has set isStop.
                    if(mmodeDrawView.isStop)
                        mmodeDrawView.ThreadStart();
                    pwUIView.InitPos();
                    pwUIView.invalidate();
                    mmodeDrawView.postInvalidate();
                }
            }
        });

        btn_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewindControl.resetRewind();

                if(GlobalVars.isPWmode)
                {
                    if(!GlobalVars.isLive)
                    {
                        binding.lyLeftpan.btnLive.performClick();

                        try{
                            Thread.sleep(300);
                        }
                        catch(Exception e)
                        {

                        }
                    }
                    GlobalVars.isPWmode = false;
                    GlobalVars.pwParam.pw_on = 0;
                    pwDrawView.isStop = true;
                    ly_ctl.bringToFront();


                    menuIdx = lastMenuIdx;
                    resetMenu(menuIdx);
                    ly_pwdraw.setVisibility(View.GONE);

                    Packet pack = new Packet();
                    pack.WritePWDopplerParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());
                    btn_pw.setBackgroundResource(R.drawable.btn_default_off);
                    try {
                        Thread.sleep(100);
                        Packet pack2 = new Packet();
                        pack2.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack2.toByte());
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                else{
                    mLineView.ClearTrash();

                    if(!GlobalVars.isLive)
                    {
                        binding.lyLeftpan.btnLive.performClick();
                        try{
                            Thread.sleep(300);
                        }
                        catch(Exception e)
                        {

                        }
                    }
                    else if(GlobalVars.isRecording && GlobalVars.fileCacheItem!=null) {
                        synchronized (GlobalVars.fileCacheItem) {
                            RecordStop(1);
                        }
                    }



                    if(GlobalVars.dopplerParam.isDoppler)
                    {
                        GlobalVars.dopplerParam.isDoppler = false;
                        mScaleView.isDrawDopplerColor = false;
                        chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in);
                        GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix,GlobalVars.dopplerParam.roiy,GlobalVars.dopplerParam.isDoppler, false, GlobalVars.dopplerParam.steer_degree);

                        btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
                        btn_doppler.setImageResource(R.drawable.img_cf_n);
                        Packet pack = new Packet();
                        pack.WriteDopplerControl((byte)0);
                        GlobalVars.controlSocket.SendData(pack.toByte());
                    }

                    try {
                        Thread.sleep(100);
                    }
                    catch(Exception e)
                    {

                    }

                    // M-mode is stopped and its off state sent before PW starts, the mirror of the
                    // M-mode path.
                    if(GlobalVars.isMmode)
                    {
                        GlobalVars.isMmode = false;
                        GlobalVars.pwParam.m_mode_on = 0;
                        mmodeDrawView.isStop = true;
                        ly_ctl.bringToFront();
                        Packet pack = new Packet();
                        pack.WriteMmodeParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack.toByte());
                        btn_mmode.setBackgroundResource(R.drawable.btn_default_off);
                    }

                    try {
                        Thread.sleep(200);
                    }
                    catch(Exception e)
                    {

                    }

                    // PRF is checked against the current depth before PW starts, and the slider is
                    // moved only when the value differs.
                    int prf = CheckPwDepth((int)GlobalVars.depth);
                    if(prf != GlobalVars.pwParam.prf)
                        seek_pwprf.setProgress(prf);
                    pwDrawView.isFirst = true;
                    menuIdx = 5;
                    resetMenu(menuIdx);
                    GlobalVars.pwParam.pw_on = 1;


                    pwUIView.bringToFront();

                    // Snap the sample depth to a preset step
                    float depth_sample = GlobalVars.pwParam.scan_start_depth + (float) 0.5;
                    // The half added above rounds to the nearest step before bucketing, so a start
                    // depth of 22 becomes 22.5 and snaps to 20, and 31 snaps to 30. Anything under
                    // 7 becomes 5. A value from 7 to 8, a value landing exactly on a bound such as
                    // 12 or 25, or a value of 255 or more matches no branch and keeps its
                    // unsnapped value.
                    if(depth_sample < 7)
                        depth_sample = 5;
                    else if(depth_sample > 8 && depth_sample < 12)
                        depth_sample = 10;
                    else if(depth_sample > 12 && depth_sample < 17)
                        depth_sample = 15;
                    else if(depth_sample > 17 && depth_sample < 25)
                        depth_sample = 20;
                    else if(depth_sample > 25 && depth_sample < 35)
                        depth_sample = 30;
                    else if(depth_sample > 35 && depth_sample < 45)
                        depth_sample = 40;
                    else if(depth_sample > 45 && depth_sample < 55)
                        depth_sample = 50;
                    else if(depth_sample > 55 && depth_sample < 65)
                        depth_sample = 60;
                    else if(depth_sample > 65 && depth_sample < 75)
                        depth_sample = 70;
                    else if(depth_sample > 75 && depth_sample < 85)
                        depth_sample = 80;
                    else if(depth_sample > 85 && depth_sample < 95)
                        depth_sample = 90;
                    else if(depth_sample > 95 && depth_sample < 105)
                        depth_sample = 100;
                    else if(depth_sample > 105 && depth_sample < 115)
                        depth_sample = 110;
                    else if(depth_sample > 115 && depth_sample < 125)
                        depth_sample = 120;
                    else if(depth_sample > 125 && depth_sample < 135)
                        depth_sample = 130;
                    else if(depth_sample > 135 && depth_sample < 145)
                        depth_sample = 140;
                    else if(depth_sample > 145 && depth_sample < 155)
                        depth_sample = 150;
                    else if(depth_sample > 155 && depth_sample < 165)
                        depth_sample = 160;
                    else if(depth_sample > 165 && depth_sample < 175)
                        depth_sample = 170;
                    else if(depth_sample > 175 && depth_sample < 185)
                        depth_sample = 180;
                    else if(depth_sample > 185 && depth_sample < 195)
                        depth_sample = 190;
                    else if(depth_sample > 195 && depth_sample < 205)
                        depth_sample = 200;
                    else if(depth_sample > 205 && depth_sample < 215)
                        depth_sample = 210;
                    else if(depth_sample > 215 && depth_sample < 225)
                        depth_sample = 220;
                    else if(depth_sample > 225 && depth_sample < 235)
                        depth_sample = 230;
                    else if(depth_sample > 235 && depth_sample < 245)
                        depth_sample = 240;
                    else if(depth_sample > 245 && depth_sample < 255)
                        depth_sample = 250;

                    // This keeps the sample above the bottom of the image. Depth is scaled by 10
                    // into the same units, so a depth of 4 gives a limit of 40, and a snapped 40
                    // drops to 30.
                    if(depth_sample >= GlobalVars.depth * 10.0)
                        depth_sample = (int)(GlobalVars.depth * 10) - 10;


                    // Probe type 1 caps the sample at 60, whatever the image depth.
                    if(depth_sample > 60 && GlobalVars.probetype == 1)
                        depth_sample = 60;


                    // Probe type 0 takes the value divided by 10 and clamps it to 2..16. A snapped
                    // 50 becomes 5, while 5 or 15 end up as 2 after clamping.
                    if(GlobalVars.probetype == 0)
                    {
                        depth_sample = depth_sample / 10;
                        if(depth_sample < 2)
                            depth_sample = 2;
                        if(depth_sample > 16)
                            depth_sample = 16;

                    }


                    // Message 2 carries the sample value, truncated to int, in the first slot. If
                    // controlHander is null the request is dropped, and PW still starts with the
                    // current parameters.
                    Message msgCtl = new Message();
                    int [] vals = {(int)depth_sample, 0};
                    msgCtl.what = 2;
                    msgCtl.obj = vals;
                    msgCtl.arg1 = 0;
                    msgCtl.arg2 = 0;
                    if(GlobalVars.controlHander != null)
                        GlobalVars.controlHander.sendMessage(msgCtl);

                    pwUIView.InitPos();
                    // The first PW block is sent before isPWmode is set. The same block is sent
                    // again 100 ms later, and an interrupt skips only that repeat.
                    Packet pack = new Packet();
                    pack.WritePWDopplerParam(GlobalVars.pwParam);
                    GlobalVars.controlSocket.SendData(pack.toByte());

                    GlobalVars.isPWmode = true;
                    StartPWRecordThread();

                    pwDrawView.bringToFront();
                    if(pwDrawView.isStop)
                        pwDrawView.ThreadStart();

                    btn_pw.setBackgroundResource(R.drawable.btn_default);
                    try {
                        Thread.sleep(100);
                        Packet pack2 = new Packet();
                        pack2.WritePWDopplerParam(GlobalVars.pwParam);
                        GlobalVars.controlSocket.SendData(pack2.toByte());
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // These steps repeat the ones above after the second send. bringToFront only
                    // reorders a view within its own parent, so the later calls decide the final
                    // stacking. The PW drawing area ends above its siblings, and pwUIView ends
                    // above the other children of image_ly.
                    ly_pwdraw.setVisibility(View.VISIBLE);
                    pwDrawView.isFirst = true;
                    menuIdx = 5;
                    resetMenu(menuIdx);
                    GlobalVars.pwParam.pw_on = 1;

                    pwUIView.bringToFront();

                    GlobalVars.isPWmode = true;


                    pwDrawView.bringToFront();
                    Log.e("TimeCheck", "rou pwm line:" + GlobalVars.pwParam.scan_line);
                    Log.e("TimeCheck", "rou pwm sample:" + (int)GlobalVars.pwParam.scan_start_depth);

                    ly_ctl.bringToFront();

                    ly_diaginfo.bringToFront();
                    ly_diaginfo.invalidate();
                    image_ly.bringToFront();
                    image_ly.invalidate();
                    ly_pwdraw.bringToFront();

                    btn_pw.setBackgroundResource(R.drawable.btn_default);
                    ly_pwdraw.setVisibility(View.VISIBLE);
                    pwUIView.refreshOnDraw();
                    pwUIView.bringToFront();


                    pwDrawView.postInvalidate();

                }
            }
        });


        // isPWMEnable shows or hides both mode buttons and their menu buttons together.
        if(GlobalVars.isPWMEnable) {
            btn_pw.setVisibility(View.VISIBLE);
            btn_pwly.setVisibility(View.VISIBLE);
            btn_mmode.setVisibility(View.VISIBLE);
            btn_mly.setVisibility(View.VISIBLE);
        }
        else {
            btn_pw.setVisibility(View.GONE);
            btn_pwly.setVisibility(View.GONE);
            btn_mmode.setVisibility(View.GONE);
            btn_mly.setVisibility(View.GONE);
        }


        // Steering is disabled and dimmed for probe type 0 and enabled for type 1. Other probe
        // types keep whatever state the buttons already had.
        if(GlobalVars.probetype == 0)
        {

            btn_pwstleft.setEnabled(false);
            btn_pwstleft.setAlpha(0.5f);
            btn_pwstcenter.setEnabled(false);
            btn_pwstcenter.setAlpha(0.5f);
            btn_pwstright.setEnabled(false);
            btn_pwstright.setAlpha(0.5f);
        }
        else if(GlobalVars.probetype == 1)
        {
            btn_pwstleft.setEnabled(true);
            btn_pwstleft.setAlpha(1.0f);
            btn_pwstcenter.setEnabled(true);
            btn_pwstcenter.setAlpha(1.0f);
            btn_pwstright.setEnabled(true);
            btn_pwstright.setAlpha(1.0f);
        }


	}

}
