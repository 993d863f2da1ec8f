package com.obbebex.android.hermione.common;

import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import java.io.IOException;

// Activity that plays back recorded scans: teardown on destroy, frame and image packet callbacks,
// resume handling, and refreshing the pulsed-wave Doppler controls.
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {

    PlayerThread pth;
    Thread dd;

    Button btn_pwstleft, btn_pwstright, btn_pwstcenter;

    SeekBar seek_wallfilter, seek_mgain, seek_mrejection, seek_pwprf, seek_pwdr, seek_pwcangle, seek_pwsample, seek_pwbase, seek_pwsweep, seek_msweep, seek_pwsound;
    TextView txt_pwsweep, txt_wallfilter, txt_mgain, txt_mrejection, txt_pwprf, txt_pwdr, txt_pwcangle, txt_pwsample, txt_pwbase, txt_pwsound;
    AudioTrack mAudioTrack;

    private TestScanView mScanImageView;
    Bitmap bm;
    boolean isOnDoppler = true;

    public FrameData.FrameInfo frameinfo;
    @Override
    protected void onDestroy() {

        // The pulsed-wave settings are restored from the backup copy. PW and M mode flags are
        // cleared when the restored settings have them off.
        if(pwDopplerParam_bak!=null) {
            GlobalVars.pwParam = pwDopplerParam_bak.copy();
            if(GlobalVars.pwParam.pw_on == 0){
                GlobalVars.isPWmode = false;
            }
            if(GlobalVars.pwParam.m_mode_on==0){
                GlobalVars.isMmode = false;
            }
            if(mAudioTrack!=null){
                mAudioTrack.stop();
                mAudioTrack.release();
            }
        }

        destroyMediaProjection();
        GlobalVars.isCapture = false;
        GlobalVars.isCaptureMulti = false;
        GlobalVars.isPlayer = false;
        isFinish = true;
        if (pth != null) {
            // isCancel is set before the player thread is cancelled and interrupted, so code
            // checking it sees the cancel no later than the thread does.
            isCancel = true;
            pth.setCancel();
            pth.interrupt();
            pth = null;
        }


        if (dd != null) {
            dd.interrupt();
            dd = null;
        }
        mScanImageView.setClose();
        pth = null;
        if(GlobalVars.broadsender!=null){
            GlobalVars.broadsender.setClose();
            GlobalVars.broadsender.interrupt();
            GlobalVars.broadsender=null;
        }
        // These two calls run first. The Doppler and image settings assigned below come after
        // them, so the backed-up values are the ones that remain.
        GlobalVars.restoreVars();
        GlobalVars.restorePinfo();
        Log.e("TimeCheck","backup_doppParamx:"+backup_doppParam.roix);
        Log.e("TimeCheck","backup_doppParamy:"+backup_doppParam.roiy);

        Log.e("TimeCheck","dopplerParam:"+GlobalVars.dopplerParam.roix);
        Log.e("TimeCheck","dopplerParam:"+GlobalVars.dopplerParam.roiy);
        Log.e("TimeCheck","isDoppler:"+GlobalVars.dopplerParam.isDoppler);
        GlobalVars.dopplerParam = null;
        // The parameters from before playback replace whatever playback left in the global Doppler
        // state.
        GlobalVars.dopplerParam = backup_doppParam.copy();
        Log.e("TimeCheck","isDoppler:"+GlobalVars.dopplerParam.isDoppler);
        // When the saved parameters had Doppler on, the native layer gets the saved ROI and
        // steering again and Doppler drawing is turned back on.
        if(GlobalVars.dopplerParam.isDoppler) {
            GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, true, true, GlobalVars.dopplerParam.steer_degree );
            GlobalVars.jni.setDrawDoppler(true);
        }

        // Display and preset settings go back to the values backed up in this activity's fields.
        GlobalVars.probetype = backup_probeType;
        GlobalVars.bright = backup_bright;
        GlobalVars.contrast = backup_contrast;
        GlobalVars.gamma = backup_gamma;
        GlobalVars.sigmoid = backup_sigmoid;
        GlobalVars.sigcenter = backup_sigcenter;
        GlobalVars.grayUseOffsetMax = backup_grayUseOffsetMax;
        GlobalVars.grayUseOffsetMin = backup_grayUseOffsetMin;
        GlobalVars.grayMin = backup_grayMin;
        GlobalVars.grayMax = backup_grayMax;
        GlobalVars.curr_preset_user = backup_currPreset;
        GlobalVars.graymapid = backup_graymapid;
        GlobalVars.filteridx = backup_filterid;
        GlobalVars.faveIdx = backup_faveid;

        Log.e("TimeCheck","OnDestroy");
        // The activity is removed from the manager's list before the platform teardown runs.
        GlobalVars.am.removeActivity(this);
        super.onDestroy();
    }

    ScaleView mScaleView;
    DiagInfoObject diagInfoObject;
    @Override
    public void imagePacketRecieved(Bitmap bmp) {

        // Only the latest bitmap is kept in bm. Ruler update failures are printed and the frame is
        // otherwise ignored.
        try {
            mSideRuler.setFL(GlobalVars.fl);
            mSideRuler.setDp((int) GlobalVars.depth);

            bm = bmp;
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    SideRuler mSideRuler;
    boolean isDoppFirst = true;

    @Override
    public void imagePacketRecievedByte(FrameData frameData, int frm_hz) {
        try {
            mSideRuler.setFL(frameData.fl, frameData.isMultiFL, frameData.isMFable);
            mSideRuler.setDp((int) GlobalVars.depth);


            Message msg = new Message();
            msg.what = 13011;
            // Frame info goes to the UI handler as message 13011 and is also kept in frameinfo, so
            // onResume can refresh the diagnosis panel.
            msg.obj = frameData.getFrameInfo();
            scanHanlder.sendMessage(msg);
            frameinfo = frameData.getFrameInfo();
            // With Doppler display off, the color data is dropped before rendering, so the frame
            // draws without color and isDrawDopplerColor below becomes false.
            if (!isOnDoppler){
                frameData.cdata = null;
            }

            // This runs only on the first frame after the activity is created. It pushes the
            // Doppler ROI and steering to the native layer and freezes the scan view.
            if(isDoppFirst){
                isDoppFirst = false;
                GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, true, true, GlobalVars.dopplerParam.steer_degree );
                GlobalVars.jni.setDrawDoppler(true);
                mScanImageView.setFreeze(true);
            }
            // isDrawDopplerColor is set before message 13009 is queued, so the handler reads the
            // value for this frame.
            if(frameData.cdata!=null) {
                mScaleView.isDrawDopplerColor = true;
                scanHanlder.sendEmptyMessage(13009);
            }else {
                mScaleView.isDrawDopplerColor = false;
                scanHanlder.sendEmptyMessage(13009);
            }

            mScanImageView.renderFrameByte(frameData, 0);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    boolean isCancel=false;
    boolean isFinish=false;



    int backup_bright;
    float backup_contrast;
    float backup_gamma=1.0f;
    float backup_sigmoid=0.0f;
    float backup_sigcenter=0.5f;
    int backup_grayMin=0;
    int backup_grayMax=255;
    boolean backup_grayUseOffsetMin=false;
    boolean backup_grayUseOffsetMax=false;
    int backup_currPreset=0;
    int backup_probeType;
    int backup_graymapid;
    int backup_filterid;
    int backup_faveid;

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("TimeCheck","onRestart");
    }

    @Override
    protected void onResume() {
        Log.e("TimeCheck", "onResume");
        GlobalVars.currentAct = this;
        GlobalVars.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);
        // Both branches pass the shorter display side to getDefaultScale, e.g. 1080x1920 passes
        // 1080.
        if (GlobalVars.devType == 2) {
            if(GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels){
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            }else{
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }


        } else {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);

            } else {
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }
        }

        long now = System.currentTimeMillis();
        long diff = now - GlobalVars.pausetime;
        int mtime = (int) (diff / 1000);
        try {
            Log.e("TimeCheck", "RESUME RECORD  GlobalVars.bright:" + GlobalVars.bright + "   GlobalVars.contrast:" + GlobalVars.contrast);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mScanImageView != null) {

            // Frames queued before a density change are cleared once, and the flag is reset so
            // later resumes keep the queue.
            if(GlobalVars.isChangeDensity) {
                GlobalVars.isChangeDensity = false;
                mScanImageView.ClearDeque();
            }
            mScanImageView.setPause(false);
            mScanImageView.syncScale();
        }

        setDevUI();
        try {
            resetMenu(menuIdx);
            // frameinfo is null until the first frame arrives, and the diagnosis refresh is
            // skipped until then.
            if(frameinfo!=null){
                diagInfoObject.refreshByFrame(frameinfo);
            }

        }catch (Exception e){
            // menu/diagnosis refresh failures are ignored on resume
        }
        super.onResume();
    }

    int menuIdx = 1;

    public void pwUIRefresh(){
        // Only steering angles -15, 0 and 15 change the segment buttons. Any other value leaves
        // their backgrounds as they were.
        switch (GlobalVars.pwParam.steering_angle) {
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
        seek_mrejection.setProgress(GlobalVars.pwParam.rejection);
        seek_mgain.setProgress(GlobalVars.pwParam.gain);
        txt_mgain.setText(GlobalVars.pwParam.gain + "");


        txt_mrejection.setText(GlobalVars.pwParam.rejection + "");


        // The seek bar sits one step above the shown wall filter value, e.g. wall_filter 2 gives
        // position 3.
        seek_wallfilter.setProgress(GlobalVars.pwParam.wall_filter+1);
        txt_wallfilter.setText(GlobalVars.pwParam.wall_filter + "");
        seek_pwprf.setProgress(GlobalVars.pwParam.prf);
        txt_pwprf.setText(GlobalVars.pwParam.prf + "");

        seek_pwdr.setProgress(GlobalVars.pwParam.gain);
        txt_pwdr.setText(GlobalVars.pwParam.gain + "");
        // The correction angle is shifted by 85 so it fits a seek bar starting at 0, e.g. -85
        // gives position 0 and 0 gives 85.
        seek_pwcangle.setProgress(GlobalVars.pwParam.correction_angle+85);
        txt_pwcangle.setText(GlobalVars.pwParam.correction_angle + "");
        seek_pwsample.setProgress(GlobalVars.pwParam.sample_volume);
        txt_pwsample.setText(GlobalVars.pwParam.sample_volume + "");
        seek_pwbase.setProgress(GlobalVars.pwParam.baseline);
        txt_pwbase.setText(GlobalVars.pwParam.baseline + "");
        // sweep speeds 2/4/8/16 map to seek positions 0..3
        switch ((short) GlobalVars.pwParam.sweep_speed) {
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


        }

        switch ((short) GlobalVars.pwParam.msweep_speed) {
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


        }
        txt_pwsweep.setText(GlobalVars.pwParam.sweep_speed + "");
        seek_pwsound.setProgress(GlobalVars.pwParam.soundvol);
        txt_pwsound.setText(GlobalVars.pwParam.soundvol + "");

    }

    DopplerParam backup_doppParam;
    PWDopplerParam pwDopplerParam_bak;


}
