package com.obbebex.android.hermione.common;

import android.view.View;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Playback screen that receives data packets as a DataPacketListener and keeps its measure
 * toolbars in step with the selected mode.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {

    ActivityPlayTestBinding binding;

    /**
     * Holds the last panel mode chosen: 4 for fetal, 10 for volume, 14 or 15 for the plain measure
     * buttons. Tool modes never overwrite it, so it still names the open panel after a tool is
     * picked. Its starting value of 14 means the plain measure panel.
     */
    int lastMeasureMode = 14;

    /**
     * May be null. In that case changeMeasureButtons skips modeChange but still updates the
     * buttons and panels.
     */
    FetalObject fetalObject;


    /**
     * Resets the measure, volume and fetal button backgrounds and highlights
     * the button for the selected measure mode, switching the visible button
     * panels as needed.
     */
    void changeMeasureButtons(int mode) {
        // Every call first turns off every tool button in both button sets, so at most one tool
        // shows as on afterwards. The fetal and volume toggle buttons are not part of this reset.
        // Only modes 4, 10, 14 and 15 change them, so picking a tool inside the fetal or volume
        // panel leaves that toggle lit.
        binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default_off);

        binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default_off);

        binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default_off);
        // The second button set uses the cmode drawables. Each tool mode lights its button in both
        // sets, so the two sets always agree on the selected tool.
        binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_off);

        //pw and m-mode buttons
        binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default_off);
        binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default_off);

        //pw2
        binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);
        // A mode with no case here, such as a negative value or 22, falls to default. Every tool
        // button stays off and the panel visibility is left as it was.
        switch (mode) {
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
            case 4:
            	// fetalObject is told about the switch before the layouts change. If it is null,
            	// only this call is skipped and the panel still switches.
            	if(fetalObject!=null)fetalObject.modeChange(0);
            	binding.lyMesureButtons.setVisibility(View.GONE);
            	binding.lyVolumeButtons.setVisibility(View.GONE);
                binding.lyFetalButtons.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.VISIBLE);
                binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default);
                binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_on);
                // Only the panel modes record themselves. The tool cases leave lastMeasureMode
                // untouched.
                lastMeasureMode = 4;
                break;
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
            case 10:
            	// Passes 1 where the fetal case passes 0. If fetalObject is null, only this call
            	// is skipped.
            	if(fetalObject!=null)fetalObject.modeChange(1);
            	binding.lyMesureButtons.setVisibility(View.GONE);
            	binding.lyVolumeButtons.setVisibility(View.VISIBLE);
                binding.lyFetalButtons.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.VISIBLE);
            	binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default);
            	binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_on);
            	lastMeasureMode = 10;
            	break;
            // Closes both the fetal and volume panels and shows the plain measure buttons. Cases
            // 14 and 15 differ only in the value stored in lastMeasureMode.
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
            case 15:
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
            case 16:
            	binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default);
                break;
            case 17:
            	binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 18:
            	binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            case 19:
            	binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default);
                break;
            case 20:
            	binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 21:
            	binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            default:
                break;
        }
    }

}
