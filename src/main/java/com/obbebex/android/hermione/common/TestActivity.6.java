package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.dao.AppLog;
import com.obbebex.android.hermione.dao.StudyInfoV6;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener{

	static Bitmap Thumbnail;
	public static Context ctx;
	static Date currentTime;
	Dialog InitDlg;
	ActivityPlayTestBinding binding;
	Button btn_Text;
	Button btn_circle_add;
	ImageButton btn_clear;
	ImageButton btn_doppler;
	Button btn_line_Add;
	Button btn_line_Angle;
	ImageButton btn_live;
	Button btn_live2;
	ImageButton btn_live3;
	Button btn_mly;
	ImageButton btn_mmode;
	Button btn_multifocus;
	Button btn_preset;
	ImageButton btn_pw;
	Button btn_pwly;
	Button btn_rewind;
	ImageButton btn_show_mesure;
	ImageButton btn_snapshot;
	Thread dd;
	DiagInfoObject diagInfoObject;
	FTPClient fclient;
	Thread initThread;
	FrameLayout line_ly;
	ListView list_preset;
	RelativeLayout ly_fullscr;
	AudioTrack mAudioTrack;
	public LineView mLineView;
	SpinPresetListADT mPresetAdapter;
	public ScaleView mScaleView;
	private TestScanView mScanImageView;
	SideRuler mSideRuler;
	MmodeDrawView mmodeDrawView;
	Dialog playDlg;
	PWDrawView pwDrawView;
	PWUIView pwUIView;
	RewindControl rewindControl;
	SeekBar section1;
	SeekBar section2;
	SeekBar section3;
	SeekBar section4;
	SeekBar seek_gain;
	TextView txt_drange;
	TextView txt_gain;
	TextView txt_sec1;
	TextView txt_sec2;
	TextView txt_sec3;
	TextView txt_sec4;
	TextView txt_title;
	SeekBar vseek_bar;
	boolean isLive = true, isFinish = false;
	boolean isFirst = true;
	public boolean isFreeze = false;
	public boolean isFreezeFirst = false;
	boolean isRecording = false;
	ListView play_list = null;
	boolean isCloseActivity = false;

    float gw, gh, mainfx, mainfy,mainscale;

    	

	@Override
	protected void onPause()
	{
		super.onPause();
		
		Log.e("SnapshotUtil", "          onPause     MAIN        fx:"+GlobalVars.fx+"fy:"+GlobalVars.fy);
		Log.e("SnapshotUtil", "onPause  glWidth:"+GlobalVars.glWidth+"glHeight:"+GlobalVars.glHeight);
		
		// The view geometry is saved here and written back into mScanImageView and GlobalVars in
		// onResume. Without it, values changed while paused would stand after resume.
		mainfx=GlobalVars.fx;
		mainfy=GlobalVars.fy;
		mainscale=GlobalVars.scale;
		gw=GlobalVars.glWidth;
		gh=GlobalVars.glHeight;
		GlobalVars.pausetime=System.currentTimeMillis();

        // A live scan is frozen on pause. onResume never returns to live, so the user resumes on a
        // frozen image.
        if(isLive)
        {
            goFreeze();
            setFreeze();
        }

        if(mScanImageView!=null)
            mScanImageView.setPause(true);

        GlobalVars.isMainPause=true;

	}

    @Override
    protected void onResume()
    {
        super.onResume();


            if(GlobalVars.isActMgr)
            {
                GlobalVars.isActMgr=false;
                if(playDlg!=null)
                    playDlg.dismiss();
            }

            GlobalVars.currentAct=this;
            GlobalVars.scanHanlder=scanHanlder;
            GlobalVars.controlHander=controlHander;


        GlobalVars.isMainPause=false;

        GlobalVars.metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(GlobalVars.metrics);

       if(GlobalVars.devType==2) {
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels) {
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            } else {
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }
        }
        else
        {
            // getDefaultScale always receives the shorter screen side; for example, a 1920x1080
            // display passes 1080.
            if (GlobalVars.metrics.widthPixels > GlobalVars.metrics.heightPixels)
            {
                GlobalVars.getDefaultScale(GlobalVars.metrics.heightPixels);
            }
            else
            {
                GlobalVars.getDefaultScale(GlobalVars.metrics.widthPixels);
            }
        }




        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if(play_list!=null)
        {
            ListDialog();

        }


        long current=System.currentTimeMillis();
        long gap=current-GlobalVars.pausetime;

        Log.e("SnapshotUtil", "OnResume  fx:"+GlobalVars.fx+"fy:"+GlobalVars.fy);
        Log.e("SnapshotUtil", "OnResume  glWidth:"+GlobalVars.glWidth+"glHeight:"+GlobalVars.glHeight);

        if(mSideRuler!=null)
            mSideRuler.invalidate();


        if(mScanImageView!=null)
        {
            GlobalVars.setFilterSetting(GlobalVars.filteridx);
            mScanImageView.setFirst(true);
            mScanImageView.fx=mainfx;
            mScanImageView.fy=mainfy;
            mScanImageView.mScaleFactor=mainscale;
            mScanImageView.syncScale();
            mScanImageView.setSize((int)gw,(int)gh);

            GlobalVars.glWidth=gw;
            GlobalVars.glHeight=gh;


            Log.e("SnapshotUtil", "OnResume  glWidth:"+GlobalVars.glWidth+"glHeight:"+GlobalVars.glHeight);

            // The rewind bar's progress is one ahead of the frame index, so progress 5 reseeks
            // frame 4.
            int rpos=rewindControl.binding.seekRewind.getProgress()-1;
            rewindControl.RewindSeek(rpos,false);


            scanHanlder.sendEmptyMessage(3);
            mScanImageView.setPause(false);


            for(int i=0;i<3;i++)
                mLineView.ScaleChange();

            if(GlobalVars.arrPreset!=null)
            {
                // A stored preset ID that no longer exists falls back to the probe's default
                // before its name is read, so the name lookup gets an ID present in arrPreset.
                if(!GlobalVars.findLastPresetID(GlobalVars.lastPreset))
                    GlobalVars.lastPreset=GlobalVars.getDefaultPresetId(GlobalVars.probetype);

                GlobalVars.lastPresetName=GlobalVars.getPresetObjByID(GlobalVars.lastPreset).getPresetName();

            }
        }



        setDevUI();
        try
        {
            // A failure in resetMenu is ignored so the rest of onResume still runs.
            resetMenu(menuIdx);
        }
        catch (Exception e){}


        setPatientInfo();

        // The adapter is rebuilt only if one was created before. ChangeUIbyPreset is posted so it
        // runs after the list has taken the new adapter.
        if(mPresetAdapter!=null && GlobalVars.arrPreset != null && list_preset!=null)
        {
            mPresetAdapter=new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null,0);
            list_preset.setAdapter(mPresetAdapter);
            mPresetAdapter.notifyDataSetChanged();
            mPresetAdapter.setSelectionByID(GlobalVars.getPresetObjByID(GlobalVars.lastPreset).Id);
            list_preset.smoothScrollToPosition(GlobalVars.getPresetIdxByID(GlobalVars.lastPreset));
            list_preset.post(new Runnable() {
                @Override
                public void run() {

                    ChangeUIbyPreset(false);
                }
            });
        }
        if(diagInfoObject != null)
        {
            diagInfoObject.refresh();
        }

        if(ly_fullscr!=null)
            ly_fullscr.setVisibility(View.VISIBLE);



        if(!GlobalVars.isPWMEnable)
        {
            // Only btn_mmode is null-checked, so the four PW and M-mode buttons are assumed to be
            // bound together.
            if(btn_mmode!=null)
            {
                btn_pw.setVisibility(View.GONE);
                btn_pwly.setVisibility(View.GONE);
                btn_mmode.setVisibility(View.GONE);
                btn_mly.setVisibility(View.GONE);
            }
        }
        else
        {
            if(btn_mmode!=null)
            {
                btn_pw.setVisibility(View.VISIBLE);
                btn_pwly.setVisibility(View.VISIBLE);
                btn_mmode.setVisibility(View.VISIBLE);
                btn_mly.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        GlobalVars.pausetime=System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {

        // The end of the exam is logged first, before any device or socket state is torn down.
        AppLog log = new AppLog();
        log.timestamp=System.currentTimeMillis();
        log.log=TestActivity.ctx.getString(R.string.str_log_end_exam);
        GlobalVars.jni.UpsertAppLog(log);

        if(pwDrawView !=null)
            pwDrawView.isStop = true;

        if(mmodeDrawView !=null)
            mmodeDrawView.isStop = true;
        if(mAudioTrack!=null)
        {
            mAudioTrack.stop();
            mAudioTrack.release();
        }

        // PW and M-mode are switched off on the device before the control socket is frozen, closed
        // and set to null below. Moving this after that block would leave nothing to send the
        // packet with.
        if (GlobalVars.isPWmode) {
            GlobalVars.isPWmode = false;
            pwDrawView.isStop=true;
            GlobalVars.pwParam.pw_on = 0;
            Packet command = new Packet();
            command.WritePWDopplerParam(GlobalVars.pwParam);
            GlobalVars.controlSocket.SendData(command.toByte());




        }

        if(GlobalVars.isMmode)
        {
            GlobalVars.isMmode = false;
            mmodeDrawView.isStop=true;
            GlobalVars.pwParam.m_mode_on = 0;
            Packet command = new Packet();
            command.WriteMmodeParam(GlobalVars.pwParam);
            GlobalVars.controlSocket.SendData(command.toByte());

        }



        if(dd!=null)
        {
            dd.interrupt();
            dd=null;
        }
        SharedPreferences presetListPref = getSharedPreferences("Presetv5", 0);
        SharedPreferences.Editor editor = presetListPref.edit();
        JSONArray jrarr= new JSONArray();
        mScanImageView.setClose();

        isFinish = true;

        if(initThread != null)
        {
            initThread.interrupt();
            initThread=null;
        }


        if(GlobalVars.isRecording)
            {
                 if(GlobalVars.fileCacheItem != null) {

                     synchronized (GlobalVars.fileCacheItem)
                     {

                        binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
                         binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                         RecordStop(0);
                     }
                 }
                    GlobalVars.isRecording = false;
        }
        else
        {
              if(GlobalVars.isRecording)
              {
               
              }
        }

        // The device is told to freeze before the socket is closed, then given 50 ms before its
        // thread is interrupted. Any exception is swallowed so the rest of teardown still runs.
        try
        {
            GlobalVars.controlSocket.sendFreezeScanCommand();
            GlobalVars.controlSocket.setClose(true);
            Thread.sleep(50);
            GlobalVars.controlSocket.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        GlobalVars.controlSocket=null;

 



        GlobalVars.scanThread = null;

        GlobalVars.MainAlive=false;
        Log.e("TimeCheck", "GlobalVars.MainAlive:" + GlobalVars.MainAlive);
        // Disconnect the FTP client off the main thread
        Thread thread = new Thread()
        {
            @Override
            public void run() 
            {
                super.run();
                if(fclient!=null && fclient.isConnected())
                {
                    try {
                        fclient.disconnect(true);
                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (FTPIllegalReplyException e) {
                        e.printStackTrace();
                    }
                    catch (FTPException e) {
                        e.printStackTrace();
                    }
                }


            }
        };

        thread.start();


        if(GlobalVars.broadsender!=null)
        {
            GlobalVars.broadsender.setClose();
            GlobalVars.broadsender.interrupt();
            GlobalVars.broadsender=null;
        }

        Log.e("TimeCheck", "ON_DESTROY MAIN GlobalVars.MainAlive:" + GlobalVars.MainAlive);


        rewindControl.rewindList.clear();
        rewindControl.rewindList=null;
        // A placeholder patient named "No Name" that ended with no studies is deleted. This
        // happens only when the exam was not opened from a patient, so an existing patient record
        // is kept.
        if(!isStartfromPatient && GlobalVars.patientInfo!=null)
        {
            ArrayList<StudyInfoV6> studyList = GlobalVars.jni.getAllStudyInfo(1, GlobalVars.patientInfo.PatientID);
            if(studyList==null || studyList.size()==0)
            {
                if(GlobalVars.patientInfo.getPatientName().equals("No Name"))
                {
                    GlobalVars.jni.DeletePatientInfo(GlobalVars.patientInfo);
                    GlobalVars.patientInfo=null;
                }
            }
        }

        // The activity is unregistered from the manager before the framework teardown in
        // super.onDestroy.
        GlobalVars.am.removeActivity(this);

        super.onDestroy();

        
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.e("TimeCheck", "finalize MAIN GlobalVars.MainAlive:" + GlobalVars.MainAlive);
    }

    FrameData snapData;
    boolean isStartfromPatient=false;
	@Override
	public void RecordDataRecieved(FrameData data)
	{
        // A frame that carries only colour data is paired with the newest B-mode frame in the
        // rewind list, the one just before currPosition. When currPosition is 0, the index wraps
        // to the last entry; for example, with 10 stored frames it uses index 9.
        if(data.cdata!=null && data.bdata==null)
        {
            FrameData snap;

            int idx = rewindControl.currPosition - 1;
            if (idx < 0) idx = rewindControl.rewindList.size() - 1;

            snap = rewindControl.rewindList.get(idx);

            // The B-mode bytes are cloned, so the stored frame and the incoming colour frame never
            // share one array.
            data.bdata = snap.bdata.clone();

            // Colour is attached only once per slot. If the slot already has colour data, the new
            // frame is not stored and isFreezeReady keeps its value.
            if(snap.cdata==null)
            {
                rewindControl.rewindList.set(idx, data);
                GlobalVars.isFreezeReady = true;
            }

        }
        else
        {
            GlobalVars.isFreezeReady = false;
            rewindControl.addData(data);
        }

        // snapData keeps the latest frame only while live and not in Doppler, so a frozen or
        // Doppler session keeps the last live B-mode frame.
        if(GlobalVars.isLive && !GlobalVars.dopplerParam.isDoppler)
        {
            snapData=data;
        }

	}

	
	/**
	 * This is static, so it relies on the static ctx, currentTime and Thumbnail fields. Afterwards
	 * it sends message 3 to the global scan handler.
	 */
	public static void RecordStop(int mode)
	{
		SnapshotUtils.RecordStop(ctx, mode, currentTime, Thumbnail);
        GlobalVars.scanHanlder.sendEmptyMessage(3);

	}

    public void setFreeze()
    {
        setFreeze(false);
    }

    /**
     * Freezes the scan and switches the screen to review mode. M-mode takes precedence over PW
     * when resetting measurements. Everything runs inside one try block, so an exception leaves
     * the later UI updates undone.
     */
    public void setFreeze(boolean isSeek)
	{
        try
        {

            if(GlobalVars.isMmode)
            {
                  mmodeDrawView.resetMeasure();
                  mmodeDrawView.isMeasureDraw = false;
                  mmodeDrawView.showForceRewindBitamp = true;
                mmodeDrawView.invalidate();
            }
            else
                if(GlobalVars.isPWmode)
                {
                     pwDrawView.resetMeasure();
                    pwDrawView.isMeasureDraw = false;
                    pwDrawView.showForceRewindBitamp = true;
                    pwDrawView.invalidate();
                }

                    if (InitDlg!=null)
                     {
                         InitDlg.dismiss();
                         InitDlg=null;
                     }

                     if(txt_title!=null)
                        txt_title.setText(getString(R.string.BTN_FREEZE));

                     GlobalVars.isLive = false;
                    isLive = false;
                    isFirst = false;
                    mLineView.setDraw(true);


                    // On the first freeze after going live, the rewind bar jumps to its maximum,
                    // which is the newest frame. setLive sets isFreezeFirst again.
                    if(isFreezeFirst)
                    {
                        Log.e("TimeCheck", "isFreezeFirst : " + rewindControl.binding.seekRewind.getMax());
                        isFreezeFirst=false;
                        rewindControl.binding.seekRewind.setProgress(rewindControl.binding.seekRewind.getMax());
                    }

                     // Freezing always ends an active recording. The stop is done while holding
                     // the cache item's lock.
                     if(GlobalVars.isRecording){


                    if(GlobalVars.fileCacheItem != null) {
                           synchronized (GlobalVars.fileCacheItem) {

                           GlobalVars.isRecording = false;
                               binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
                               binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                               RecordStop(0);
                    }
                }
                     GlobalVars.isRecording = false;
        }
        // This is paired with restoreVars in setLive, so settings changed while frozen are
        // discarded on return to live.
        GlobalVars.backupVars();

        // While the activity is closing, the rewind control is not frozen.
        if(!isCloseActivity)
            rewindControl.setFreeze();




            if(isSeek)
            {
                // The counter shows the last frame as both position and total; for example, a bar
                // maximum of 99 reads "100/100".
                rewindControl.binding.txtSeek.setText((rewindControl.binding.seekRewind.getMax() + 1) + "/" + (rewindControl.binding.seekRewind.getMax() + 1));
                rewindControl.RewindSeek(rewindControl.binding.seekRewind.getMax());
            }

            scanHanlder.sendEmptyMessage(14);
        isFreeze = true;
        mScanImageView.setFreeze(true);

        btn_live.setBackgroundResource(R.drawable.btn_live);

        btn_live3.setBackgroundResource(R.drawable.btn_cmode_off);
                    btn_live2.setBackgroundResource(R.drawable.btn_live);

                    btn_live2.setText(getString(R.string.str_unfreeze));
                    btn_rewind.setVisibility(View.GONE);
                    rewindControl.binding.lyProgress.bringToFront();
                    btn_show_mesure.setVisibility(View.VISIBLE);
                    binding.btnShowMesure2.setVisibility(View.VISIBLE);
                    btn_clear.setVisibility(View.GONE);
                    binding.lyLeftpan.lyButtons.btnRecord.setVisibility(View.GONE);
                    binding.btnRecord2.setVisibility(View.GONE);


                    binding.lyMesureButtons.setVisibility(View.VISIBLE);

                    // On devType 2 the preset button stays visible while frozen.
                    if(GlobalVars.devType!=2)
                    {
                        btn_preset.setVisibility(View.GONE);
                    }

                    HideLayout();
                    SetEnable(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }


    int menuIdx=1;


	/**
	 * Returns from freeze to live scanning. It restores the backed-up settings, clears all
	 * measurements and resyncs every control with GlobalVars.
	 */
	public void setLive() 
	{
        mLineView.ClearTrash();
        if (GlobalVars.isPWmode)
        {
            pwUIView.bringToFront();
            pwDrawView.showForceRewindBitamp = false;
            pwDrawView.startx=0;

            pwUIRefresh(GlobalVars.pwParam);
        }
        else if(GlobalVars.isMmode)
        {
            pwUIView.bringToFront();
            mmodeDrawView.showForceRewindBitamp = false;
            mmodeDrawView.startx = 0;
            pwUIRefresh(GlobalVars.pwParam);
        }

        GlobalVars.setFilterSetting(GlobalVars.filteridx);

        // Doppler drawing is turned off only when coming out of a freeze.
        if(isFreeze)
            GlobalVars.jni.setDrawDoppler(false);

        mScaleView.isDrawDopplerColor=GlobalVars.dopplerParam.isDoppler;
        isLive = true;
        txt_title.setText(getString(R.string.str_unfreeze));

        if(btn_doppler!=null)
        {
            btn_doppler.setEnabled(true);
            btn_doppler.setAlpha(1.0f);
        }

        GlobalVars.restoreVars();
        /////////////////////////////////////////////////////////////# Clear Measure Result#//////////////////////////////

        setMarkerPosition();

        mLineView.setDraw(false);

        if(GlobalVars.isMmode || GlobalVars.isPWmode)
        {
            pwDrawView.DeleteAll();
            mmodeDrawView.DeleteAll();
        }
        mLineView.DeleteAll(false);
        mLineView.invalidate();

        // The focus and depth limits depend on the probe. Type 0 raises them to at least fl 2 and
        // depth 4.0. Type 1 caps them at 8 and 10.0, and type 2 at 12 and 14.0. Other types are
        // left unchanged.
        switch (GlobalVars.probetype) {

            case 0:

                if(GlobalVars.fl<2) GlobalVars.fl=2;
                if(GlobalVars.depth<4.0) GlobalVars.depth=4.0;
                break;

            case 1:

                if(GlobalVars.fl>8) GlobalVars.fl=8;
                if(GlobalVars.depth>10.0) GlobalVars.depth=10.0;
                break;

            case 2:

                if(GlobalVars.fl>12) GlobalVars.fl=12;
                if(GlobalVars.depth>14.0) GlobalVars.depth=14.0;
                break;

        }

        mSideRuler.setFL(GlobalVars.fl);
        // Depth is truncated for the ruler, so 7.5 is shown as 7.
        mSideRuler.setDp((int)GlobalVars.depth);

        section1.setProgress(GlobalVars.tgc[0]);
        section2.setProgress(GlobalVars.tgc[1]);
        section3.setProgress(GlobalVars.tgc[2]);
        section4.setProgress(GlobalVars.tgc[3]);

        txt_sec1.setText(GlobalVars.tgc[0] + "%");
        txt_sec2.setText(GlobalVars.tgc[1] + "%");
        txt_sec3.setText(GlobalVars.tgc[2] + "%");
        txt_sec4.setText(GlobalVars.tgc[3] + "%");

        // Gain runs from 0 to 255 and is shown as a rounded percentage. For example, 191 gives
        // 74.9, plus 0.5 is 75.4, which truncates to 75.
        float percent=(GlobalVars.gain / 255f) * 100;

        percent+=0.5f;
        seek_gain.setProgress((int)percent);
        txt_gain.setText((int)percent + "%");

        // Dynamic range moves in steps of 6 dB starting at 30; for example, 60 dB gives progress
        // 5. Integer division means 63 dB also gives progress 5.
        vseek_bar.setProgress(((GlobalVars.dr) - 30) / 6);
        txt_drange.setText((GlobalVars.dr) + "db");
        rewindControl.binding.txtSeek.setVisibility(View.INVISIBLE);
        rewindControl.binding.seekRewind.setVisibility(View.INVISIBLE);
        rewindControl.binding.lyProgress.setVisibility(View.GONE);

        isFreeze = false;
        mScanImageView.setFreeze(false);

        GlobalVars.isLive=true;

        // This arms the jump to the newest frame for the next freeze.
        isFreezeFirst = true;

        btn_live.setBackgroundResource(R.drawable.btn_freeze);
        btn_live3.setBackgroundResource(R.drawable.btn_cmode_on);
        btn_live2.setBackgroundResource(R.drawable.btn_freeze);
        btn_live2.setText(getString(R.string.BTN_FREEZE));

        mLineView.AddCancel();

        btn_line_Add.setBackgroundResource(R.drawable.btn_default_off);
        btn_line_Angle.setBackgroundResource(R.drawable.btn_default);
        btn_circle_add.setBackgroundResource(R.drawable.btn_default_off);
        btn_Text.setBackgroundResource(R.drawable.btn_default_off);
        line_ly.setVisibility(View.VISIBLE);

        btn_show_mesure.setImageResource(R.drawable.img_measure);
        btn_clear.setImageResource(R.drawable.btn_c);

        btn_snapshot.setImageResource(R.drawable.img_cam);
        btn_rewind.setVisibility(View.GONE);
        binding.lyLeftpan.lyButtons.btnRecord.setVisibility(View.VISIBLE);
        binding.btnRecord2.setVisibility(View.VISIBLE);

        binding.lyMesureButtons.setVisibility(View.GONE);

        HideLayout();
        SetEnable(true);

        if(GlobalVars.isMultiFocusEnable)
        {
            btn_multifocus.setBackgroundResource(R.drawable.btn_default);
            btn_multifocus.setText(getString(R.string.txt_on));
        }
        else
        {
            btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
            btn_multifocus.setText(getString(R.string.txt_off));
        }

        if(GlobalVars.isDopplerAvailable && btn_doppler!=null) {

            btn_doppler.setEnabled(true);
            btn_doppler.setAlpha(1.0f);
        }


        setFreqUI();



    }

    public void btn_disable()
    {
        binding.lyLeftpan.lyButtons.btnRecord.setEnabled(false);
    }

    public void btn_enable()
    {
        binding.lyLeftpan.lyButtons.btnRecord.setEnabled(true);
    }
}
