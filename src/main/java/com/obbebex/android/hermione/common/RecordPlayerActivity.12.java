package com.obbebex.android.hermione.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import java.io.IOException;

public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {

    public static Context ctx;
    ActivityPlayTestBinding binding;
    SpinPresetListADT mPresetAdapter;
    ListView list_preset;

    LinearLayout ly_bright, ly_tgc, ly_gain, ly_drange, ly_doppler, ly_pwdoppler, ly_mmode, ly_more;
    SeekBar seek_bnw, seek_fav;
    SeekBar seek_py1_h, seek_py1_tw, seek_py1_sw, seek_py1_g, seek_py1_w;
    SeekBar seek_py2_h, seek_py2_tw, seek_py2_sw, seek_py2_g, seek_py2_w;
    SeekBar seek_py3_h, seek_py3_tw, seek_py3_sw, seek_py3_g, seek_py3_w;
    SeekBar seek_lap1024;
    TextView txt_bnw, txt_fav;
    TextView txt_py1_h, txt_py1_tw, txt_py1_sw, txt_py1_g, txt_py1_w;
    TextView txt_py2_h, txt_py2_tw, txt_py2_sw, txt_py2_g, txt_py2_w;
    TextView txt_py3_h, txt_py3_tw, txt_py3_sw, txt_py3_g, txt_py3_w;
    TextView txt_lap1024;
    CheckBox chk_1024, chk_lap1024, chk_postbnw, chk_prebnw, chk_is256, chk_is512;
    Button btn_adjust, btn_control, btn_more, btn_doppler2;
    /**
     * Pressing the tab that is already active sets this to 0, which closes all the panels.
     * Pressing any other tab selects that tab.
     */
    int menuIdx = 1;// 0:NULL, 1:Control, 2:Adjust, 3:More, 4:Doppler
    Button btn_mly, btn_pwly;

    RecordExtractor extractor;

    // Pushes the stored filter values from GlobalVars into the seek bars, labels and checkboxes
    public void setFilterParams(){
        seek_py1_h.setProgress(GlobalVars.txt_py1_h);
        seek_py1_tw.setProgress(GlobalVars.txt_py1_tw);
        seek_py1_sw.setProgress(GlobalVars.txt_py1_sw);
        seek_py1_g.setProgress(GlobalVars.txt_py1_g);
        seek_py1_w.setProgress(GlobalVars.txt_py1_w);

        seek_py2_h.setProgress(GlobalVars.txt_py2_h);
        seek_py2_tw.setProgress(GlobalVars.txt_py2_tw);
        seek_py2_sw.setProgress(GlobalVars.txt_py2_sw);
        seek_py2_g.setProgress(GlobalVars.txt_py2_g);
        seek_py2_w.setProgress(GlobalVars.txt_py2_w);

        seek_py3_h.setProgress(GlobalVars.txt_py3_h);
        seek_py3_tw.setProgress(GlobalVars.txt_py3_tw);
        seek_py3_sw.setProgress(GlobalVars.txt_py3_sw);
        seek_py3_g.setProgress(GlobalVars.txt_py3_g);
        seek_py3_w.setProgress(GlobalVars.txt_py3_w);

        seek_lap1024.setProgress(GlobalVars.txt_lap1024);

        // setProgress clamps values to the seek bar's range, but each label shows the stored value
        // unchanged. So a value out of range displays differently in the bar and in the label.
        txt_py1_h.setText(GlobalVars.txt_py1_h + "");
        txt_py1_tw.setText(GlobalVars.txt_py1_tw + "");
        txt_py1_sw.setText(GlobalVars.txt_py1_sw + "");
        txt_py1_g.setText(GlobalVars.txt_py1_g + "");
        txt_py1_w.setText(GlobalVars.txt_py1_w + "");

        txt_py2_h.setText(GlobalVars.txt_py2_h + "");
        txt_py2_tw.setText(GlobalVars.txt_py2_tw + "");
        txt_py2_sw.setText(GlobalVars.txt_py2_sw + "");
        txt_py2_g.setText(GlobalVars.txt_py2_g + "");
        txt_py2_w.setText(GlobalVars.txt_py2_w + "");

        txt_py3_h.setText(GlobalVars.txt_py3_h + "");
        txt_py3_tw.setText(GlobalVars.txt_py3_tw + "");
        txt_py3_sw.setText(GlobalVars.txt_py3_sw + "");
        txt_py3_g.setText(GlobalVars.txt_py3_g + "");
        txt_py3_w.setText(GlobalVars.txt_py3_w + "");

        txt_lap1024.setText(GlobalVars.txt_lap1024 + "");


        chk_1024.setChecked(GlobalVars.chk_1024);
        chk_lap1024.setChecked(GlobalVars.lap1024);
        chk_postbnw.setChecked(GlobalVars.isBnh);
        chk_prebnw.setChecked(GlobalVars.prebnw);
        chk_is256.setChecked(GlobalVars.is256);
        chk_is512.setChecked(GlobalVars.is512);

        seek_bnw.setProgress(GlobalVars.BnWth);
        seek_fav.setProgress(GlobalVars.FavVal);

        txt_bnw.setText(GlobalVars.BnWth + "");
        txt_fav.setText(GlobalVars.FavVal + "");
    }

    /**
     * These values set both the virtual display and the recorded video size, whatever the device's
     * own screen size is.
     */
    private static int DISPLAY_WIDTH = 720;
    private static int DISPLAY_HEIGHT = 1280;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    MediaProjectionManager mProjectionManager;
    private MediaProjectionCallback mMediaProjectionCallback;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;
    private int mScreenDensity;

    /**
     * Cases 0 to 4 leave ly_pwdoppler, ly_mmode, btn_pwly and btn_mly as they are. Only cases 5
     * and 6 switch between those two. Any other kind changes nothing after HideLayout().
     */
    public void resetMenu(int kind){//int kind: (0 - NULL , 1 - control , 2 - adjust, 3 - more Menu, 4 - doppler, 5 - pw doppler, 6 - m mode)

        HideLayout();

        switch(kind){
            case 0:
                btn_control.setBackgroundResource(R.drawable.btn_tab_left);
                btn_adjust.setBackgroundResource(R.drawable.btn_tab);
                btn_more.setBackgroundResource(R.drawable.btn_tab);
                btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);

                ly_bright.setVisibility(View.GONE);
                ly_tgc.setVisibility(View.GONE);
                ly_gain.setVisibility(View.GONE);
                ly_drange.setVisibility(View.GONE);
                ly_more.setVisibility(View.GONE);
                ly_doppler.setVisibility(View.GONE);
                break;
            case 1:
                btn_control.setBackgroundResource(R.drawable.btn_tab_left_off);
                btn_adjust.setBackgroundResource(R.drawable.btn_tab);
                btn_more.setBackgroundResource(R.drawable.btn_tab);
                btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);

                ly_bright.setVisibility(View.GONE);
                ly_tgc.setVisibility(View.VISIBLE);
                ly_gain.setVisibility(View.VISIBLE);
                ly_drange.setVisibility(View.VISIBLE);
                ly_more.setVisibility(View.GONE);
                ly_doppler.setVisibility(View.GONE);
                break;
            case 2:

                btn_control.setBackgroundResource(R.drawable.btn_tab_left);
                btn_adjust.setBackgroundResource(R.drawable.btn_tab_off);
                btn_more.setBackgroundResource(R.drawable.btn_tab);
                btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);

                ly_bright.setVisibility(View.VISIBLE);
                ly_tgc.setVisibility(View.GONE);
                ly_gain.setVisibility(View.GONE);
                ly_drange.setVisibility(View.GONE);
                ly_more.setVisibility(View.GONE);
                ly_doppler.setVisibility(View.GONE);
                break;
            case 3:

                btn_control.setBackgroundResource(R.drawable.btn_tab_left);
                btn_adjust.setBackgroundResource(R.drawable.btn_tab);
                btn_more.setBackgroundResource(R.drawable.btn_tab_off);
                btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);

                ly_bright.setVisibility(View.GONE);
                ly_tgc.setVisibility(View.GONE);
                ly_gain.setVisibility(View.GONE);
                ly_drange.setVisibility(View.GONE);
                ly_more.setVisibility(View.VISIBLE);
                ly_doppler.setVisibility(View.GONE);
                break;
            case 4:
                btn_control.setBackgroundResource(R.drawable.btn_tab_left);
                btn_adjust.setBackgroundResource(R.drawable.btn_tab);
                btn_more.setBackgroundResource(R.drawable.btn_tab);
                btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right_off);

                ly_bright.setVisibility(View.GONE);
                ly_tgc.setVisibility(View.GONE);
                ly_gain.setVisibility(View.GONE);
                ly_drange.setVisibility(View.GONE);
                ly_more.setVisibility(View.GONE);
                ly_doppler.setVisibility(View.VISIBLE);
                break;
            case 5: //pw doppler
                btn_control.setBackgroundResource(R.drawable.btn_tab_left);
                btn_adjust.setBackgroundResource(R.drawable.btn_tab);
                btn_more.setBackgroundResource(R.drawable.btn_tab);
                btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);
                btn_pwly.setBackgroundResource(R.drawable.btn_tab_off);
                btn_mly.setBackgroundResource(R.drawable.btn_tab);
                ly_bright.setVisibility(View.GONE);
                ly_tgc.setVisibility(View.GONE);
                ly_gain.setVisibility(View.GONE);
                ly_drange.setVisibility(View.GONE);
                ly_more.setVisibility(View.GONE);
                ly_doppler.setVisibility(View.GONE);
                ly_pwdoppler.setVisibility(View.VISIBLE);
                ly_mmode.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.VISIBLE);
                break;
            case 6: //m mode doppler
                btn_control.setBackgroundResource(R.drawable.btn_tab_left);
                btn_adjust.setBackgroundResource(R.drawable.btn_tab);
                btn_more.setBackgroundResource(R.drawable.btn_tab);
                btn_doppler2.setBackgroundResource(R.drawable.btn_tab_right);

                ly_bright.setVisibility(View.GONE);
                ly_tgc.setVisibility(View.GONE);
                ly_gain.setVisibility(View.GONE);
                ly_drange.setVisibility(View.GONE);
                ly_more.setVisibility(View.GONE);
                ly_doppler.setVisibility(View.GONE);

                btn_pwly.setBackgroundResource(R.drawable.btn_tab);
                btn_mly.setBackgroundResource(R.drawable.btn_tab_off);
                ly_pwdoppler.setVisibility(View.GONE);
                ly_mmode.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Binds the preset list to GlobalVars.arrPreset, selects the preset named by the extractor,
     * hides the panels, and wires up the four tab buttons. At the end it opens the panel for the
     * current menuIdx.
     */
    public void SetPresetUIspin(){
        list_preset = (ListView)findViewById(R.id.list_preset);
        mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row, GlobalVars.arrPreset, null, 0);
        list_preset.setAdapter(mPresetAdapter);
        mPresetAdapter.notifyDataSetChanged();
        if(list_preset != null){
            list_preset.setEnabled(true);
            list_preset.setAlpha(0.5f);

            // Select the preset that the recording was made with
            for(int i = 0;i<GlobalVars.arrPreset.size();i++){
                // If several presets have the same name, the last match sets the selection and the
                // scroll position. If there is no match, the selection is left unchanged.
                if(GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)){
                    mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                    list_preset.smoothScrollToPosition(i);
                }
            }
            // This is stored even when no preset in the list matched the recording's name.
            GlobalVars.lastPresetName = extractor.presetName;
            // The list stays dimmed and disabled, so it shows the recording's preset but the user
            // cannot change it.
            list_preset.setEnabled(false);
            Log.e("TimeCheck", "preset uispin:"+extractor.presetIdx);
        }

        ly_bright = (LinearLayout)findViewById(R.id.ly_bright);
        ly_bright.setVisibility(View.GONE);
        ly_tgc = (LinearLayout)findViewById(R.id.ly_tgc);
        ly_tgc.setVisibility(View.GONE);
        ly_gain = (LinearLayout)findViewById(R.id.ly_gain);
        ly_gain.setVisibility(View.GONE);
        ly_drange = (LinearLayout)findViewById(R.id.ly_dr);
        ly_drange.setVisibility(View.GONE);
        ly_more = (LinearLayout)findViewById(R.id.ly_more);
        ly_more.setVisibility(View.GONE);

        btn_adjust = (Button) findViewById(R.id.btn_adjust);
        btn_control = (Button)findViewById(R.id.btn_control);
        btn_more = (Button)findViewById(R.id.btn_more);
        btn_doppler2 = (Button)findViewById(R.id.btn_doppler2);
        btn_doppler2.setVisibility(View.VISIBLE);

        btn_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing Control again while it is open closes all the panels.
                if(menuIdx == 1){
                    menuIdx = 0;
                }else{
                    menuIdx = 1;
                }

                resetMenu(menuIdx);
            }
        });

        btn_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(menuIdx == 2){
                    menuIdx = 0;
                }else{
                    menuIdx = 2;
                }

                resetMenu(menuIdx);
            }
        });

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(menuIdx == 3){
                    menuIdx = 0;
                }else{
                    menuIdx = 3;
                }

                resetMenu(menuIdx);
            }
        });

        btn_doppler2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(menuIdx == 4){
                    menuIdx = 0;
                }else{
                    menuIdx = 4;
                }

                resetMenu(menuIdx);
            }
        });
        resetMenu(menuIdx);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // onStop runs whenever the projection ends, including when it is ended from outside
            // this screen. The recorder is only stopped if the toggle still shows a recording in
            // progress.
            if (btn_screc.isChecked()) {
                btn_screc.setChecked(false);
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                Log.v("TimeCheck","Recording Stopped");
            }
            // Clearing the projection first makes destroyMediaProjection skip unregistering and
            // stopping a projection that has already stopped.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }

    ToggleButton btn_screc;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onToggleScreenShare(View view) {
        if (((ToggleButton) view).isChecked()) {

            initRecorder();
            shareScreen();
        } else {

            mMediaRecorder.stop();
            mMediaRecorder.reset();
            Log.v("TimeCheck", "Stopping Recording");
            stopScreenSharing();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void shareScreen() {
        // Without a projection yet, ask for capture permission; recording starts in onActivityResult
        if (mMediaProjection == null) {
            // The request code 5432 must match the check in onActivityResult, or the granted
            // permission is ignored.
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 5432);
            return;
        }
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VirtualDisplay createVirtualDisplay() {
        // The recorder's surface is only available after prepare(), so this must run after
        // initRecorder(). The display size must match the video size set there.
        return mMediaProjection.createVirtualDisplay("RecordPlayerActivity",
                DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
    }

    /**
     * An IOException from prepare() is only printed. In that case the recorder is left unprepared
     * when shareScreen runs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initRecorder() {
        try {
            // MediaRecorder needs this order: video source before output format, then file, size,
            // encoder, bit rate and frame rate, then prepare() last. Reordering these calls makes
            // the recorder throw IllegalStateException.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // Every recording is written to the same file name in Downloads.
            mMediaRecorder.setOutputFile(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/video" +".mp4");
            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // 512 * 1000 = 512,000 bits per second.
            mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
            mMediaRecorder.setVideoFrameRate(15);

            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mMediaRecorder.setOrientationHint(orientation);
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopScreenSharing() {
        // If no virtual display was ever created, nothing is released here.
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        destroyMediaProjection();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            // Unregister before stop() so stopping the projection from here does not run
            // MediaProjectionCallback.onStop, which would stop the recorder a second time.
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Log.i("TimeCheck", "MediaProjection Stopped");
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the screen capture request from shareScreen are handled here.
        if (requestCode != 5432) {
            Log.e("TimeCheck", "Unknown request code: " + requestCode);
            return;
        }
        // On denial the toggle is unchecked so its state matches the fact that nothing is
        // recording.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
            btn_screc.setChecked(false);
            return;
        }
        mMediaProjectionCallback = new MediaProjectionCallback();
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        // With a null handler the callback runs on the looper of the calling thread.
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
    }



}
