package com.obbebex.android.hermione.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.ControlSocket;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Activity that receives data and control packets from ControlSocket and keeps the measure,
 * multifocus and frequency controls in step with GlobalVars.
 */
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener {

    Button btn_multifocus;
    LinearLayout ly_freq = null;
    SeekBar seek_freq = null;
    TextView txt_freq = null;
    /**
     * Static, so it outlives any single instance of this activity. It is handed to each new
     * ControlSocket in Reconnect.
     */
    public static Context ctx = null;
    RelativeLayout ly_btn_multifocus;

    ActivityPlayTestBinding binding;

    /**
     * Starts at 14, the plain measure layout. Only modes 4, 10, 14 and 15 overwrite it;
     * single-tool modes leave the last panel mode recorded.
     */
    int lastMeasureMode = 14;
    FetalObject fetalObject;
    boolean isReconnect = false;

    /**
     * Replaces the shared control socket with a new one that reports to this activity as both data
     * and control listener. It then brings the multifocus and frequency controls in line with the
     * current globals.
     */
    void Reconnect() {
        if (GlobalVars.controlSocket != null) {
            GlobalVars.controlSocket.setClose(false);
            GlobalVars.controlSocket = null;
        }
        GlobalVars.controlSocket = null;
        GlobalVars.controlSocket = new ControlSocket(mSettings, this, this, controlHander, scanHanlder, ctx);
        GlobalVars.controlSocket.start();
        // Nothing in this class sets it back to false.
        isReconnect = true;
        // Only btn_multifocus is null-checked, so ly_btn_multifocus must be set whenever it is.
        if (btn_multifocus != null) {
            // The multifocus row stays visible in both branches. The button is usable only when
            // multifocus is available and GlobalVars.isLive is true; otherwise it is dimmed to 40%
            // opacity.
            if (GlobalVars.isMultiFocusAvailable) {
                ly_btn_multifocus.setVisibility(View.VISIBLE);

                if (GlobalVars.isLive) {
                    btn_multifocus.setEnabled(true);
                    btn_multifocus.setAlpha(1.0f);
                } else {
                    btn_multifocus.setEnabled(false);
                    btn_multifocus.setAlpha(0.4f);
                }
            } else {
                ly_btn_multifocus.setVisibility(View.VISIBLE);
                btn_multifocus.setEnabled(false);
                btn_multifocus.setAlpha(0.4f);

            }

        }

        setFreqUI();
    }

    /**
     * Does nothing until seek_freq exists. ly_freq and txt_freq are then used without checks, so
     * they must be set along with it. The frequency row is hidden for probe type 0, which always
     * shows 3.5MHz whatever freqIdx holds.
     */
    public void setFreqUI() {
        if (seek_freq != null) {
            if (GlobalVars.probetype != 0) {
                ly_freq.setVisibility(View.VISIBLE);
            } else {
                ly_freq.setVisibility(View.GONE);
            }
            // Progress is freqIdx minus one, so freqIdx 1 puts the thumb at 0 and freqIdx 3 at 2.
            // freqIdx 0 gives -1, which SeekBar clamps to its minimum.
            seek_freq.setProgress(GlobalVars.freqIdx - 1);
            // A probe type other than 0, 1 or 2 leaves the label untouched.
            switch (GlobalVars.probetype) {
                case 0:
                    txt_freq.setText("3.5MHz");
                    break;
                case 1:
                    // Index 0 shows the same label as index 2. An index outside 0 to 3 leaves the
                    // previous label in place.
                    switch (GlobalVars.freqIdx) {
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
                    switch (GlobalVars.freqIdx) {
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
        }
    }

    // Resets every measure button to its off state, then highlights the one for the given mode
    void changeMeasureButtons(int measuremode) {
        // calipers
        binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default_off);

        // body mode
        binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default_off);


        // 3Dimension
        binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default_off);

        // calipers
        binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_off);


        // body mode
        binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_off);


        // 3Dimension
        binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_off);

        // Pulsed-wave and M-mode tools are reset as well, so picking any tool clears the highlight
        // of every other one.
        binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default_off);

        binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);

        // Mode numbers are 0 to 3 for calipers, 5 to 9 for body, 11 to 13 for 3D, 16 to 18 for PW
        // and 19 to 21 for M; each of these lights its left-panel and bottom-bar button. Modes 4
        // and 10 open the fetal and volume panels, and 14 and 15 return to the measure buttons.
        // Any other value leaves every tool button off.
        switch (measuremode) {
            case 0:
                binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 1:
                binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 2:
                binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 3:
                binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default);
                break;

            // The fetal and volume toggles are not part of the reset above. They keep their
            // highlight until mode 14 or 15 turns them off.
            case 4:
                // fetalObject may still be null. The panel switch happens either way, with
                // modeChange(0) here and modeChange(1) for volume.
                if (fetalObject != null) {
                    fetalObject.modeChange(0);
                }
                binding.lyMesureButtons.setVisibility(View.GONE);
                binding.lyVolumeButtons.setVisibility(View.GONE);
                binding.lyFetalButtons.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default);
                binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_on);
                lastMeasureMode = 4;
                break;

            // Body Measurements
            case 5:
                binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 6:
                binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default);
                break;
            case 7:
                binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default);
                break;
            case 8:
                binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default);
                break;
            case 9:
                binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default);
                break;
            case 10:
                if (fetalObject != null) {
                    fetalObject.modeChange(1);
                }
                binding.lyMesureButtons.setVisibility(View.GONE);
                binding.lyVolumeButtons.setVisibility(View.VISIBLE);
                binding.lyFetalButtons.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default);
                binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_on);
                lastMeasureMode = 10;
                break;
            // 3D Measurements

            case 11:
                binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default);
                break;
            case 12:
                binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default);
                break;
            case 13:
                binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default);
                break;

            // Cases 14 and 15 differ only in the value stored in lastMeasureMode.
            case 14:
                binding.lyMesureButtons.setVisibility(View.VISIBLE);
                binding.lyVolumeButtons.setVisibility(View.GONE);
                binding.lyFetalButtons.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);
                binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default_off);
                binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                lastMeasureMode = 14;
                break;
            case 15: // body measure
                binding.lyMesureButtons.setVisibility(View.VISIBLE);
                binding.lyVolumeButtons.setVisibility(View.GONE);
                binding.lyFetalButtons.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);
                binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default_off);
                binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                lastMeasureMode = 15;
                break;
            case 16://pw velocity
                binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default);
                break;
            case 17://pw time
                binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 18://pw heart rate
                binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            case 19://M length
                binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default);
                break;
            case 20://M time
                binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 21://M heart rate
                binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            default:
                break;
        }

    }
}
