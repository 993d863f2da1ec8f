package com.obbebex.android.hermione.common;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Shows a snapshot with its measurement and Doppler controls. Packet data arrives through
 * DataPacketListener and is mirrored into the views by RefreshDopplerUI.
 */
public class SnapshotActivity extends BaseActivity implements DataPacketListener {

    ActivityPlayTestBinding binding;

    FetalObject fetalObject;

    //Layout
    LinearLayout ly_tgc, ly_gain, ly_drange;

    //Scale View
    ScaleView mScaleView;

    Button btn_stright, btn_roinorm, btn_roilarge, btn_stcenter, btn_stleft;
    SeekBar seek_bprf, seek_cth, seek_cprf, seek_bth, seek_cgain;
    TextView txt_cth, txt_cprf, txt_bprf, txt_bth, txt_cgain;

    /**
     * Refreshes the Doppler controls from one parameter packet. It touches views, so it must run
     * on the main thread.
     */
    public void RefreshDopplerUI(DopplerParam dopplerParam) {
        // Any exception is printed and swallowed. Steps done before it stay applied, so the panel
        // can be left partly updated.
        try {
            // Copied before invalidate(), which only schedules a redraw, so the scale view sees
            // the new value when it draws.
            GlobalVars.dopplerParam.c_mode_prf = dopplerParam.c_mode_prf;

            mScaleView.invalidate();

            // Values outside 0..2 leave the seek bar and its label unchanged.
            switch (dopplerParam.seek_c_mode_prf) {
                case 0: {
                    seek_cprf.setProgress(0);
                    txt_cprf.setText(getString(R.string.str_slow));
                    break;
                }
                case 1: {
                    seek_cprf.setProgress(1);
                    txt_cprf.setText(getString(R.string.str_med));
                    break;
                }
                case 2: {
                    seek_cprf.setProgress(2);
                    txt_cprf.setText(getString(R.string.str_fast));
                    break;
                }
            }

            // The label shows the burst number one-based, while the seek bar keeps it zero-based:
            // burst 0 shows "1" with progress 0.
            txt_bprf.setText(dopplerParam.c_mode_burst_num + 1 + "");
            seek_bprf.setProgress(dopplerParam.c_mode_burst_num);
            txt_bth.setText(GlobalVars.GetValToPer(255, dopplerParam.app_b_threashold) + "%");
            // Masking with 0xff reads the threshold as unsigned 0..255, so a stored -1 counts as
            // 255. The B threshold above is passed unmasked.
            txt_cth.setText(GlobalVars.GetValToPer(255, dopplerParam.c_mode_threashold & 0xff) + "%");
            seek_bth.setProgress(GlobalVars.GetValToPer(255, dopplerParam.app_b_threashold));
            seek_cth.setProgress(GlobalVars.GetValToPer(255, dopplerParam.c_mode_threashold & 0xff));
            // The same masked percentage drives both the gain seek bar and its label.
            seek_cgain.setProgress(GlobalVars.GetValToPer(255, dopplerParam.cgain & 0xff));
            txt_cgain.setText(GlobalVars.GetValToPer(255, dopplerParam.cgain & 0xff) + "%");

            // 0 turns both ROI segments off, 1 lights normal and 2 lights large. Other values
            // leave the buttons as they are.
            switch (dopplerParam.roi_size) {
                case 0:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 1:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 2:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right);
                    break;
            }

            // 0 lights the centre segment, 1 the left one and 2 the right one. Other values change
            // nothing.
            switch (dopplerParam.steer_degree) {
                case 0:
                    btn_stleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle);
                    btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 1:
                    btn_stleft.setBackgroundResource(R.drawable.btn_seg_left);
                    btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                    btn_stright.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 2:
                    btn_stleft.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_stcenter.setBackgroundResource(R.drawable.btn_seg_middle_off);
                    btn_stright.setBackgroundResource(R.drawable.btn_seg_right);
                    break;
            }

            // Speed buttons follow the global copy's seek_c_mode_prf, which this method never
            // writes; only c_mode_prf is copied at the top. So they can disagree with the seek bar
            // set from the argument above.
            switch (GlobalVars.dopplerParam.seek_c_mode_prf) {
                case 0:
                    binding.lyLeftpan.lyDoppler.btnSlow.setBackgroundResource(R.drawable.btn_seg_left);
                    binding.lyLeftpan.lyDoppler.btnMedium.setBackgroundResource(R.drawable.btn_seg_middle_off);
                    binding.lyLeftpan.lyDoppler.btnFast.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 1:
                    binding.lyLeftpan.lyDoppler.btnSlow.setBackgroundResource(R.drawable.btn_seg_left_off);
                    binding.lyLeftpan.lyDoppler.btnMedium.setBackgroundResource(R.drawable.btn_seg_middle);
                    binding.lyLeftpan.lyDoppler.btnFast.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 2:
                    binding.lyLeftpan.lyDoppler.btnSlow.setBackgroundResource(R.drawable.btn_seg_left_off);
                    binding.lyLeftpan.lyDoppler.btnMedium.setBackgroundResource(R.drawable.btn_seg_middle_off);
                    binding.lyLeftpan.lyDoppler.btnFast.setBackgroundResource(R.drawable.btn_seg_right);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every measure tool on both button sets, then lights the one for cmode, so only one
     * tool shows as active. Values outside 0..21 only clear. The fetal, volume and close buttons
     * are not cleared here. They change only in cases 4, 10, 14 and 15.
     */
    void changeMeasureButtons(int cmode) {
        this.binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default_off);

        this.binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_off);

        /// Doppler
        this.binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default_off);

        this.binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default_off);
        this.binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default_off);


        this.binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);

        this.binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_off);
        this.binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_off);


        // 0-3 are line, angle, circle and text. 5-9 and 11-13 are single measurements. 4 and 10
        // open the fetal and volume panels, and 14 and 15 close them. 16-21 are Doppler and M
        // measurements.
        switch (cmode) {
            case 0:
                this.binding.btnLineAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnLineAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 1:
                this.binding.btnAngleAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnAngleAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 2:
                this.binding.btnCircleAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnCircleAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 3:
                this.binding.btnTextAdd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnTextAdd.setBackgroundResource(R.drawable.btn_default);
                break;
            // fetalObject may be unset. The panel switch still happens without the mode change.
            case 4: {
                // Fetal
                if (fetalObject != null)
                    fetalObject.modeChange(0);
                // Swaps the measure buttons for the fetal set. The volume sub-panel in the left
                // pane is not hidden here.
                this.binding.lyMesureButtons.setVisibility(View.GONE);
                this.binding.lyVolumeButtons.setVisibility(View.GONE);
                this.binding.lyFetalButtons.setVisibility(View.VISIBLE);
                this.binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.VISIBLE);
                this.binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default);
                this.binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_on);
            }
            break;
            case 5:
                this.binding.btnBpd2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnBpd.setBackgroundResource(R.drawable.btn_default);
                break;
            case 6:
                this.binding.btnAc2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnAc.setBackgroundResource(R.drawable.btn_default);
                break;
            case 7:
                this.binding.btnFl2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnFl.setBackgroundResource(R.drawable.btn_default);
                break;
            case 8:
                this.binding.btnHc2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnHc.setBackgroundResource(R.drawable.btn_default);
                break;
            case 9:
                this.binding.btnCrl2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnCrl.setBackgroundResource(R.drawable.btn_default);
                break;
            // Volume mode. The mode change is likewise skipped when fetalObject is null, and the
            // fetal sub-panel is hidden.
            case 10: {
                // Volume
                if (fetalObject != null)
                    fetalObject.modeChange(1);
                this.binding.lyMesureButtons.setVisibility(View.GONE);
                this.binding.lyVolumeButtons.setVisibility(View.VISIBLE);
                this.binding.lyFetalButtons.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.VISIBLE);
                this.binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default);
                this.binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_on);
            }
            break;
            case 11:
                this.binding.btnWidth2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnWidth.setBackgroundResource(R.drawable.btn_default);
                break;
            case 12:
                this.binding.btnHeight2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnHeight.setBackgroundResource(R.drawable.btn_default);
                break;
            case 13:
                this.binding.btnLength2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnLength.setBackgroundResource(R.drawable.btn_default);
                break;
            // Closes the fetal panel and brings back the general measure buttons. Nothing is lit
            // after the reset above.
            case 14:
                this.binding.lyMesureButtons.setVisibility(View.VISIBLE);
                this.binding.lyVolumeButtons.setVisibility(View.GONE);
                this.binding.lyFetalButtons.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.lyFetal.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.btnFetal.setBackgroundResource(R.drawable.btn_default_off);
                this.binding.btnFetalClose2.setBackgroundResource(R.drawable.btn_cmode_off);
                break;
            // Closes the volume panel the same way. The fetal sub-panel's visibility is left as it
            // was.
            case 15: {
                this.binding.lyMesureButtons.setVisibility(View.VISIBLE);
                this.binding.lyVolumeButtons.setVisibility(View.GONE);
                this.binding.lyFetalButtons.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
                this.binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);
                this.binding.btnVolumeClose2.setBackgroundResource(R.drawable.btn_cmode_off);
            }
            break;
            //Doppler
            case 16:
                this.binding.btnPwvelocity2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnPwvelocity.setBackgroundResource(R.drawable.btn_default);
                break;
            case 17:
                this.binding.btnPwtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnPwtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 18:
                this.binding.btnPwheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnPwheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
            case 19:
                this.binding.btnMlength2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnMlength.setBackgroundResource(R.drawable.btn_default);
                break;
            case 20:
                this.binding.btnMtime2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnMtime.setBackgroundResource(R.drawable.btn_default);
                break;
            case 21:
                this.binding.btnMheartrate2.setBackgroundResource(R.drawable.btn_cmode_on);
                this.binding.lyLeftpan.lyMesure.btnMheartrate.setBackgroundResource(R.drawable.btn_default);
                break;
        }
    }

    /**
     * Only dims the three layouts to 40% opacity. Alpha does not disable views, so they still take
     * touches.
     */
    void setAlphaUI() {

        ly_tgc.setAlpha(0.4F);
        ly_gain.setAlpha(0.4F);
        ly_drange.setAlpha(0.4F);
    }
    
}
