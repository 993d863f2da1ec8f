package com.obbebex.android.hermione.common;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Test screen that shows the filter and Doppler values held in GlobalVars on seek bars, labels and
 * segment buttons.
 */
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener {


    ActivityPlayTestBinding binding;

    Button btn_roilarge, btn_roinorm, btn_stleft, btn_stright, btn_stcenter, swch_intert;

    CheckBox chk_1024, chk_is256, chk_is512, chk_lap1024, chk_postbnw, chk_prebnw;

    public ScaleView mScaleView;

    SeekBar seek_bnw, seek_bprf, seek_bth, seek_cgain, seek_cprf, seek_cth, seek_fav, seek_lap1024;
    SeekBar seek_py1_g, seek_py1_h, seek_py1_sw, seek_py1_tw, seek_py1_w;
    SeekBar seek_py2_g, seek_py2_h, seek_py2_sw, seek_py2_tw, seek_py2_w;
    SeekBar seek_py3_g, seek_py3_h, seek_py3_sw, seek_py3_tw, seek_py3_w;

    TextView txt_bnw, txt_bprf, txt_bth, txt_cgain, txt_cprf, txt_cth, txt_fav, txt_lap1024;
    TextView txt_py1_g, txt_py1_h, txt_py1_sw, txt_py1_tw, txt_py1_w;
    TextView txt_py2_g, txt_py2_h, txt_py2_sw, txt_py2_tw, txt_py2_w;
    TextView txt_py3_g, txt_py3_h, txt_py3_sw, txt_py3_tw, txt_py3_w;


    /**
     * Copies the stored filter values into the bars, labels and check boxes. SeekBar clamps
     * setProgress to its range, so a label can show a number the bar cannot reach. If this
     * activity is registered as the bar listener, each call also reports onProgressChanged with
     * fromUser false.
     */
    public void setFilterParams() {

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

        // Appending "" turns the int into text. Calling setText with a bare int would look it up
        // as a string resource id instead.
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

    public void RefreshDopplerUI() {
        // Any exception here, such as a view not yet bound, is printed and dropped. Controls
        // updated before the failure keep their new state.
        try {
            // Without Doppler, every Doppler control keeps whatever it showed before.
            if (!GlobalVars.isDopplerAvailable)
                return;

            switch (GlobalVars.dopplerParam.seek_c_mode_prf) {
                case 0:
                    seek_cprf.setProgress(0);
                    txt_cprf.setText(getString(R.string.str_slow));
                    break;
                case 1:
                    seek_cprf.setProgress(1);
                    txt_cprf.setText(getString(R.string.str_med));
                    break;
                case 2:
                    seek_cprf.setProgress(2);
                    txt_cprf.setText(getString(R.string.str_fast));
                    break;
            }

            // c_mode_burst_num is stored from zero but shown from one, so a stored 3 is labelled
            // "4" while the bar sits at 3.
            txt_bprf.setText((GlobalVars.dopplerParam.c_mode_burst_num + 1) + "");
            seek_bprf.setProgress(GlobalVars.dopplerParam.c_mode_burst_num);
            // This sets the bar again after the switch, so a prf outside 0..2 still moves the bar,
            // but its label keeps its old text.
            seek_cprf.setProgress(GlobalVars.dopplerParam.seek_c_mode_prf);
            txt_bth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold) + "%");
            // The & 0xff keeps only the low 8 bits, giving 0..255 before scaling; a stored -1
            // becomes 255. app_b_threashold above is passed without this mask.
            txt_cth.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.c_mode_threashold & 0xff) + "%");

            seek_bth.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.app_b_threashold));
            seek_cth.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.c_mode_threashold & 0xff));
            seek_cgain.setProgress(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain & 0xff));
            txt_cgain.setText(GlobalVars.GetValToPer(255, GlobalVars.dopplerParam.cgain & 0xff) + "%");

            // roi_size 0 turns both ROI buttons off, 1 lights normal and 2 lights large. Any other
            // value leaves both backgrounds unchanged.
            switch (GlobalVars.dopplerParam.roi_size) {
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
            // steer_degree 0 lights the centre button, 1 the left one and 2 the right one.
            switch (GlobalVars.dopplerParam.steer_degree) {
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
            // This is the same prf value as above, shown here as the slow, medium and fast segment
            // buttons.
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
            if (GlobalVars.dopplerParam.dopplerInvert) {
                swch_intert.setBackgroundResource(R.drawable.btn_default);
                swch_intert.setText(R.string.txt_on);
            } else {
                swch_intert.setBackgroundResource(R.drawable.btn_default_off);
                swch_intert.setText(R.string.txt_off);
            }

            // This redraws the scale view so it matches the values just applied.
            mScaleView.invalidate();
        } catch (Exception ef) {
            ef.printStackTrace();
        }
    }

}
