package com.obbebex.android.hermione.common;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Receives frames from the socket layer, plays their sound payload on an AudioTrack and passes
 * each frame to pwHandler. It also hosts the dialogs that push filter parameters into the native
 * scan view.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {

    /**
     * All three settings dialogs share this field, so opening one closes whichever is already
     * open.
     */
    Dialog adlg;
    /**
     * Must be set before any show* method runs, because the dialogs are built on this context.
     */
    public static Context ctx;
    AudioTrack mAudioTrack;
    /**
     * The rate the current track was built with. It starts at 4000 and is compared against each
     * frame to decide on a rebuild.
     */
    int audioSample = 4000;
    /**
     * The last minimum buffer size reported for audioSample. The track is given twice this.
     */
    int bufferSize;
    private TestScanView mScanImageView;

    @Override
    @TargetApi(21)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void pwPacketRecievedByte(FrameData frame, long sessionId) {
        // Frames are ignored outright unless PW or M mode is on.
        if (!GlobalVars.isPWmode && !GlobalVars.isMmode)
            return;

        /// byte 데이터 음성 메시지가 없으면 화면에 노출하는 것까지 하고 리턴...
        if (frame.pwsound != null && sessionId != 9999) {
            // The track is built on the first sound frame at the current audioSample. Its buffer
            // is twice the minimum to absorb uneven packet arrival.
            if(mAudioTrack == null) {
                bufferSize = AudioTrack.getMinBufferSize(audioSample,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT, bufferSize * 2, AudioTrack.MODE_STREAM);
                mAudioTrack.play();
            }

            // Maps the frame's sample rate to the playback rate: 3000 plays at 6000, other values
            // up to 4000 play at 4000, and anything above 4000 is used as given. For example,
            // 3000→6000, 2000→4000, 8000→8000. AudioTrack's rate is fixed once it is built, so a
            // change needs a stop, release and rebuild.
            if(frame.pwSoundSample == 3000 && audioSample !=6000) {
                audioSample = 6000;
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
                bufferSize = AudioTrack.getMinBufferSize(audioSample,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT, bufferSize * 2, AudioTrack.MODE_STREAM);

                mAudioTrack.play();
            }
            else if(frame.pwSoundSample != 3000 && frame.pwSoundSample <= 4000 && frame.pwSoundSample != audioSample)
            {
                audioSample = 4000;
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
                bufferSize = AudioTrack.getMinBufferSize(audioSample,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT, bufferSize * 2, AudioTrack.MODE_STREAM);
                mAudioTrack.play();

            }
            else if(frame.pwSoundSample != 3000 && frame.pwSoundSample != audioSample)
            {
                audioSample = frame.pwSoundSample;
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
                bufferSize = AudioTrack.getMinBufferSize(audioSample,
                        AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSample, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_FLOAT, bufferSize * 2, AudioTrack.MODE_STREAM);
                mAudioTrack.play();

            }

            // The payload is little-endian 32-bit floats. The float view has one slot per whole 4
            // bytes, so a trailing partial float is dropped.
            ByteBuffer bb = ByteBuffer.wrap(frame.pwsound);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            FloatBuffer fb = bb.asFloatBuffer();
            float x[] = new float[fb.capacity()];
            fb.get(x);

            float[] tempData = x.clone();
            float[] outData = new float[tempData.length];
            int length = tempData.length/2;
            int insert = 0;
            int k = 0;
            // Turns channel-planar data into interleaved stereo: the first half of the input is
            // one channel and the second half the other. For example, [L0,L1,R0,R1] becomes
            // [L0,R0,L1,R1]. This expects an even float count, split evenly between the two
            // halves.
            while(k < outData.length) {
                outData[k] = tempData[insert];
                outData[k+1] = tempData[length+insert];
                k+=2;
                insert++;
            }

            ///// 오디오 라이브러리
            if(Build.VERSION.SDK_INT >= 21) {
                // A non-blocking write returns at once with what fit in the buffer. A frame that
                // arrives while the buffer is full loses its overflow instead of stalling the
                // packet callback. Float writes with a write mode need API 21.
                mAudioTrack.write(outData, 0, outData.length, AudioTrack.WRITE_NON_BLOCKING);
            }
        }

        // PW mode takes precedence when both flags are set. The message code (1 or 101) tells
        // pwHandler which mode the frame belongs to.
        if (GlobalVars.isPWmode) {
            Message mss = new Message();
            mss.what = 1;
            mss.obj = frame;
            pwHandler.sendMessage(mss);
        } else if (GlobalVars.isMmode) {
            Message mss = new Message();
            mss.what = 101;
            mss.obj = frame;
            pwHandler.sendMessage(mss);
        }
    }





    /**
     * Shows the anisotropic-diffusion parameter dialog, prefilled from GlobalVars.
     */
    void showAniD2D() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }
        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_ad2d);
        // Touches outside the dialog's window reach the activity behind it instead of being
        // blocked.
        adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // The dialog has a transparent background, no dimming and sits at the top-left, so the
        // view behind remains visible while parameters are edited.
        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_smiter = (EditText) adlg.findViewById(R.id.d_edt_smiter);
        final EditText edt_dt = (EditText) adlg.findViewById(R.id.d_edt_dt);
        final EditText edt_a1 = (EditText) adlg.findViewById(R.id.d_edt_a1);
        final EditText edt_a2 = (EditText) adlg.findViewById(R.id.d_edt_a2);
        final EditText edt_edgeheight = (EditText) adlg.findViewById(R.id.d_edt_edgeheight);

       final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        final Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
        final Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText("" + GlobalVars.iter);
        edt_smiter.setText("" + GlobalVars.smiter);
        edt_dt.setText("" + GlobalVars.dt);
        edt_a1.setText("" + GlobalVars.a1);
        edt_a2.setText("" + GlobalVars.a2);
        edt_edgeheight.setText("" + GlobalVars.edgeheight);

        // The button only changes when the flag is on. Otherwise it keeps the text and colour from
        // the layout.
        if (GlobalVars.isAnistropic) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText("ON");
        }

        btn_onoff.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The toggle writes GlobalVars at once. setADParams does not take this flag, so
                // Apply does not send it to the native side.
                if (GlobalVars.isAnistropic) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText("OFF");
                    GlobalVars.isAnistropic = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText("ON");
                    GlobalVars.isAnistropic = true;
                }

            }
        });

        // Hides the keyboard for every field whichever way the dialog closes, including a touch
        // outside.
        adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm = (InputMethodManager) adlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);
                adlg.cancel();
            }
        });

        // An empty or non-numeric field makes parseInt or parseFloat throw. Fields parsed before
        // it are already stored in GlobalVars, and the native call is not reached. The dialog
        // stays open after Apply.
        btn_apply.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                GlobalVars.iter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.smiter = Integer.parseInt(edt_smiter.getText().toString());
                GlobalVars.edgeheight = Integer.parseInt(edt_edgeheight.getText().toString());
                GlobalVars.dt = Float.parseFloat(edt_dt.getText().toString());
                GlobalVars.a1 = Float.parseFloat(edt_a1.getText().toString());
                GlobalVars.a2 = Float.parseFloat(edt_a2.getText().toString());
                mScanImageView.jni.setADParams(GlobalVars.iter, GlobalVars.smiter, GlobalVars.dt, GlobalVars.a1, GlobalVars.a2, GlobalVars.edgeheight);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // Sent after the native parameters are set, so the scan handler acts on the new
                // values.
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                InputMethodManager imm = (InputMethodManager) adlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_edgeheight.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_dt.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_a2.getWindowToken(), 0);

                adlg.dismiss();
            }
        });

        // A touch outside cancels the dialog, which runs the dismiss listener above.
        adlg.setCanceledOnTouchOutside(true);

        adlg.show();
    }

    /**
     * Shows the KYU parameter dialog, prefilled from GlobalVars.
     */
    void showKYUAD() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (adlg != null) {
            adlg.dismiss();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        // Keeps the keyboard hidden once this dialog is gone.
        adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_kyuad);

        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_depth = (EditText) adlg.findViewById(R.id.d_edt_depth);
        final EditText edt_smiter = (EditText) adlg.findViewById(R.id.d_edt_smiter);
        final EditText edt_param = (EditText) adlg.findViewById(R.id.d_edt_param);

        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        final Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
        final Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText("" + GlobalVars.kyuiter);
        edt_smiter.setText("" + GlobalVars.kyusmiter);
        edt_param.setText("" + GlobalVars.kyuparam);
        edt_depth.setText("" + GlobalVars.kyudepth);

        if (GlobalVars.isKYUAD) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText("ON");
        }

        btn_onoff.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Only GlobalVars changes here. The native side receives the flag on the next
                // Apply.
                if (GlobalVars.isKYUAD) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText("OFF");
                    GlobalVars.isKYUAD = false;
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText("ON");
                    GlobalVars.isKYUAD = true;
                }

            }
        });

        // The same parsing rule as the other dialogs applies: a bad field throws before
        // setKYUParams, leaving earlier fields already stored.
        btn_apply.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                GlobalVars.kyuiter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.kyusmiter = Integer.parseInt(edt_smiter.getText().toString());
                GlobalVars.kyudepth = Integer.parseInt(edt_depth.getText().toString());
                GlobalVars.kyuparam = Float.parseFloat(edt_param.getText().toString());

                // Unlike the anisotropic dialog, the on/off flag is sent together with the
                // parameters.
                mScanImageView.jni.setKYUParams(GlobalVars.isKYUAD, GlobalVars.kyuiter, GlobalVars.kyusmiter, GlobalVars.kyudepth, GlobalVars.kyuparam);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                InputMethodManager imm = (InputMethodManager) adlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_smiter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_depth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_param.getWindowToken(), 0);
                adlg.dismiss();
            }
        });

        adlg.show();

    }

    /**
     * Shows the bilateral filter dialog, prefilled from GlobalVars.
     */
    void showBiLateral() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (adlg != null) {
            adlg.cancel();
            adlg = null;
        }

        adlg = new Dialog(ctx);
        adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adlg.setContentView(R.layout.dlg_bil);

        adlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        adlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        adlg.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

        final EditText edt_iter = (EditText) adlg.findViewById(R.id.d_edt_iter);
        final EditText edt_fwidth = (EditText) adlg.findViewById(R.id.d_edt_fwidth);
        final EditText edt_sigdomain = (EditText) adlg.findViewById(R.id.d_edt_sigdomain);
        final EditText edt_sigrange = (EditText) adlg.findViewById(R.id.d_edt_sigrange);

        final Button btn_onoff = (Button) adlg.findViewById(R.id.d_btn_onoff);
        final Button btn_apply = (Button) adlg.findViewById(R.id.d_btn_apply);
        final Button btn_cancel = (Button) adlg.findViewById(R.id.d_btn_cancel);

        edt_iter.setText("" + GlobalVars.biiter);
        edt_fwidth.setText("" + GlobalVars.bifwidth);
        edt_sigdomain.setText("" + GlobalVars.bisigdomain);
        edt_sigrange.setText("" + GlobalVars.bisigrange);

        if (GlobalVars.isBnh) {
            btn_onoff.setTextColor(Color.GREEN);
            btn_onoff.setText("ON");
        }

        btn_onoff.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // This toggle asks the scan handler to act immediately, without waiting for Apply.
                if (GlobalVars.isBnh) {
                    btn_onoff.setTextColor(Color.RED);
                    btn_onoff.setText("OFF");
                    GlobalVars.isBnh = false;
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                } else {
                    btn_onoff.setTextColor(Color.GREEN);
                    btn_onoff.setText("ON");
                    GlobalVars.isBnh = true;
                    GlobalVars.scanHanlder.sendEmptyMessage(3);
                }

            }
        });

        // A blank or non-numeric field throws before setBIParams, and any earlier fields are
        // already stored.
        btn_apply.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                GlobalVars.biiter = Integer.parseInt(edt_iter.getText().toString());
                GlobalVars.bifwidth = Integer.parseInt(edt_fwidth.getText().toString());
                GlobalVars.bisigdomain = Float.parseFloat(edt_sigdomain.getText().toString());
                GlobalVars.bisigrange = Float.parseFloat(edt_sigrange.getText().toString());
                mScanImageView.jni.setBIParams(GlobalVars.isBilateral, GlobalVars.biiter, GlobalVars.bifwidth, GlobalVars.bisigdomain, GlobalVars.bisigrange);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);

                adlg.cancel();
            }
        });

        // Hides the keyboard for all four fields on any close, including a touch outside.
        adlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("TimeCheck", "DLG DISMISS");
                InputMethodManager imm = (InputMethodManager) adlg.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_iter.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_fwidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigdomain.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edt_sigrange.getWindowToken(), 0);
                adlg.cancel();
            }
        });
        adlg.setCanceledOnTouchOutside(true);
        adlg.show();

    }

}
