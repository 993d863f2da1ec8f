package com.obbebex.android.hermione.common;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Activity holding the scan screen's control views and switching them as a group. It also receives
 * data and control packets through the listener interfaces.
 */
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener {

    Button               btn_preset;
    ImageButton	         btn_show_mesure;										// 하단부 버튼
    ImageButton          btn_show_mesure2;                                        // 측정모드 전체화면 시, 나타나는 버튼.
    Button	             btn_show_fetal;											// 하단부 버튼


    ImageButton			gain_left;
    ImageButton			gain_right;

    ImageButton			tgc1_left;
    ImageButton			tgc1_right;
    ImageButton			tgc2_left;
    ImageButton			tgc2_right;
    ImageButton			tgc3_left;
    ImageButton			tgc3_right;
    ImageButton			tgc4_left;
    ImageButton			tgc4_right;

    ImageButton			dr_left;
    ImageButton			dr_right;

    ImageButton cgain_left, cgain_right;
    ImageButton cth_left, cth_right;
    SeekBar section1, section2, section3, section4;
    SeekBar vseek_bar, seek_cprf, seek_cgain, seek_cth;
    SeekBar seek_wallfilter, seek_pwbase, seek_pwprf, seek_pwcangle, seek_pwdr, seek_pwsample, seek_pwsweep, seek_pwsound, seek_fave;
    SeekBar seek_freq, seek_gain;
    SeekBar seek_mgain, seek_mrejection, seek_msweep;

    LinearLayout ly_morepan, ly_morepancontent, ly_fetal, ly_clear, ly_mesure_full;
    LinearLayout ly_mesure;
    LinearLayout ly_dummy;  //기본 빈화면
    RadioButton rdo_off;

    LinearLayout ly_tgc, ly_gain, ly_drange;
    ImageButton btn_doppler, btn_clear; //측정값 삭제 버튼
    Button btn_linedensity, btn_roilarge, btn_roinorm, btn_multifocus;
    Button btn_pwstleft, btn_pwstcenter, btn_pwstright;
    Button btn_stleft, btn_stcenter, btn_stright;
    Button swch_intert;

    ListView list_preset;

    /**
     * Played on ly_morepancontent when HideLayout closes the more panel.
     */
    Animation aniout;

    ActivityPlayTestBinding binding;    //데이터 바인딩

    /**
     * Switches the scan controls between usable (alpha 1.0) and locked (alpha 0.4). Buttons hidden
     * as part of the switch mostly use 0.15. It only changes views, so it belongs on the UI
     * thread.
     */
    public void SetEnable(boolean enable){
        if (enable){
            section1.setEnabled(true);
            section2.setEnabled(true);
            section3.setEnabled(true);
            section4.setEnabled(true);
            // Enabled without an alpha change. Only the non-devType-2 path below restores full
            // alpha on these sliders.
            vseek_bar.setEnabled(true);

            tgc1_left.setEnabled(true);
            tgc1_left.setAlpha(1.0f);
            tgc1_right.setEnabled(true);
            tgc1_right.setAlpha(1.0f);
            tgc2_left.setEnabled(true);
            tgc2_left.setAlpha(1.0f);
            tgc2_right.setEnabled(true);
            tgc2_right.setAlpha(1.0f);
            tgc3_left.setEnabled(true);
            tgc3_left.setAlpha(1.0f);
            tgc3_right.setEnabled(true);
            tgc3_right.setAlpha(1.0f);
            tgc4_left.setEnabled(true);
            tgc4_left.setAlpha(1.0f);
            tgc4_right.setEnabled(true);
            tgc4_right.setAlpha(1.0f);

            dr_left.setEnabled(true);
            dr_left.setAlpha(1.0f);
            dr_right.setEnabled(true);
            dr_right.setAlpha(1.0f);

            // For devType 2 only the clear button is hidden. Measurement, record, gain, preset and
            // Doppler controls keep whatever state they already had.
            if (GlobalVars.devType == 2){
                btn_clear.setVisibility(View.GONE);
            }
            else {
                // Measurement and recording alternate. Enabling hides the measurement and clear
                // buttons and shows both record buttons; disabling shows measurement and hides
                // both record buttons.
                btn_show_mesure.setVisibility(View.GONE);
                btn_show_mesure.setEnabled(false);
                btn_show_mesure.setAlpha(0.15f);
                btn_clear.setVisibility(View.GONE);
                btn_clear.setEnabled(false);
                btn_clear.setAlpha(0.15f);
                binding.lyLeftpan.lyButtons.btnRecord.setVisibility(View.VISIBLE);  //녹화 버튼 활성화.
                binding.lyLeftpan.lyButtons.btnRecord.setEnabled(true);
                binding.lyLeftpan.lyButtons.btnRecord.setAlpha(1.0f);
                binding.btnRecord2.setVisibility(View.VISIBLE);
                binding.btnRecord2.setEnabled(true);
                binding.btnRecord2.setAlpha(1.0f);
                btn_preset.setEnabled(true);
                btn_preset.setAlpha(1.0f);

                seek_gain.setEnabled(true);
                gain_left.setEnabled(true);
                gain_right.setEnabled(true);

                // Enabled only when the multi-focus flag is set and the view exists. Otherwise the
                // button keeps its previous state.
                if (GlobalVars.isMultiFocusEnable && btn_multifocus != null) {
                    btn_multifocus.setEnabled(true);
                    btn_multifocus.setAlpha(1.0f);
                }

                rdo_off.setEnabled(true);
                rdo_off.setAlpha(1.0f);
                list_preset.setEnabled(true);
                list_preset.setAlpha(1.0f);
                seek_gain.setEnabled(true);
                seek_gain.setAlpha(1.0f);
                vseek_bar.setEnabled(true);
                vseek_bar.setAlpha(1.0f);
                section1.setEnabled(true);
                section1.setAlpha(1.0f);
                section2.setEnabled(true);
                section2.setAlpha(1.0f);
                section3.setEnabled(true);
                section3.setAlpha(1.0f);
                section4.setEnabled(true);
                section4.setAlpha(1.0f);

                seek_freq.setEnabled(true);
                seek_freq.setAlpha(1.0f);
                seek_fave.setEnabled(true);
                seek_fave.setAlpha(1.0f);
                gain_left.setEnabled(true);
                gain_left.setAlpha(1.0f);
                gain_right.setEnabled(true);
                gain_right.setAlpha(1.0f);

                // Every Doppler-related control follows GlobalVars.isDopplerAvailable. Without it
                // they are disabled and dimmed to 0.4 in the else branch.
                if (GlobalVars.isDopplerAvailable) {
                    if (btn_doppler != null) {
                        btn_doppler.setEnabled(true);
                        btn_doppler.setAlpha(1.0f);
                    }
                    seek_cprf.setEnabled(true);
                    seek_cprf.setAlpha(1.0f);
                    // For any probe type other than 1, the ROI, steering and speed buttons are not
                    // touched here and keep their previous state.
                    if (GlobalVars.probetype == 1) {
                        btn_roilarge.setEnabled(true);
                        btn_roilarge.setAlpha(1.0f);
                        btn_roinorm.setEnabled(true);
                        btn_roinorm.setAlpha(1.0f);
                        btn_stleft.setEnabled(true);
                        btn_stleft.setAlpha(1.0f);
                        btn_stcenter.setEnabled(true);
                        btn_stcenter.setAlpha(1.0f);
                        btn_stright.setEnabled(true);
                        btn_stright.setAlpha(1.0f);

                        binding.lyLeftpan.lyDoppler.btnSlow.setEnabled(true);
                        binding.lyLeftpan.lyDoppler.btnSlow.setAlpha(1.0f);
                        binding.lyLeftpan.lyDoppler.btnMedium.setEnabled(true);
                        binding.lyLeftpan.lyDoppler.btnMedium.setAlpha(1.0f);
                        binding.lyLeftpan.lyDoppler.btnFast.setEnabled(true);
                        binding.lyLeftpan.lyDoppler.btnFast.setAlpha(1.0f);

                        // Runs after the steering and speed buttons are set, and nothing later in
                        // this branch touches them again, so whatever state this call gives them
                        // stays. GlobalVars.depth is cast to int, so a fractional depth is
                        // truncated first: 7.9 becomes 7.
                        CheckDopplerDepth((int)GlobalVars.depth);
                    }
                    seek_cgain.setEnabled(true);
                    seek_cgain.setAlpha(1.0f);
                    seek_cth.setEnabled(true);
                    seek_cth.setAlpha(1.0f);
                    cgain_left.setEnabled(true);
                    cgain_left.setAlpha(1.0f);
                    cgain_right.setEnabled(true);
                    cgain_right.setAlpha(1.0f);
                    cth_left.setEnabled(true);
                    cth_left.setAlpha(1.0f);
                    cth_right.setEnabled(true);
                    cth_right.setAlpha(1.0f);
                    swch_intert.setEnabled(true);
                    swch_intert.setAlpha(1.0f);
                    // The btn_pwst* buttons also depend on probetype 1, but unlike the btn_st*
                    // buttons they are dimmed explicitly for other probe types.
                    if (GlobalVars.probetype == 1) {
                        btn_pwstleft.setEnabled(true);
                        btn_pwstleft.setAlpha(1.0f);
                        btn_pwstcenter.setEnabled(true);
                        btn_pwstcenter.setAlpha(1.0f);
                        btn_pwstright.setEnabled(true);
                        btn_pwstright.setAlpha(1.0f);
                    }else{
                        btn_pwstleft.setEnabled( false );
                        btn_pwstleft.setAlpha(0.4f);
                        btn_pwstcenter.setEnabled( false );
                        btn_pwstcenter.setAlpha(0.4f);
                        btn_pwstright.setEnabled( false );
                        btn_pwstright.setAlpha(0.4f);
                    }
                    seek_pwprf.setEnabled(true);
                    seek_pwprf.setAlpha(1.0f);
                    seek_pwcangle.setEnabled(true);
                    seek_pwcangle.setAlpha(1.0f);
                    seek_pwdr.setEnabled(true);
                    seek_pwdr.setAlpha(1.0f);
                    seek_pwsample.setEnabled(true);
                    seek_pwsample.setAlpha(1.0f);
                    seek_wallfilter.setEnabled(true);
                    seek_wallfilter.setAlpha(1.0f);

                    seek_mgain.setEnabled(true);
                    seek_mgain.setAlpha(1.0f);
                    seek_mrejection.setEnabled(true);
                    seek_mrejection.setAlpha(1.0f);
                }else{

                    seek_cprf.setEnabled(false);
                    seek_cprf.setAlpha(0.4f);

                    btn_roilarge.setEnabled( false );
                    btn_roilarge.setAlpha(0.4f);
                    btn_roinorm.setEnabled( false );
                    btn_roinorm.setAlpha(0.4f);

                    btn_stleft.setEnabled( false );
                    btn_stleft.setAlpha(0.4f);
                    btn_stcenter.setEnabled(false);
                    btn_stcenter.setAlpha(0.4f);
                    btn_stright.setEnabled(false);
                    btn_stright.setAlpha(0.4f);

                    seek_cgain.setEnabled(false);
                    seek_cgain.setAlpha(0.4f);
                    seek_cth.setEnabled(false);
                    seek_cth.setAlpha(0.4f);
                    cgain_left.setEnabled(false);
                    cgain_left.setAlpha(0.4f);
                    cgain_right.setEnabled(false);
                    cgain_right.setAlpha(0.4f);
                    cth_left.setEnabled(false);
                    cth_left.setAlpha(0.4f);
                    cth_right.setEnabled(false);
                    cth_right.setAlpha(0.4f);
                    swch_intert.setEnabled(false);
                    swch_intert.setAlpha(0.4f);

                    binding.lyLeftpan.lyDoppler.btnSlow.setEnabled(false);
                    binding.lyLeftpan.lyDoppler.btnSlow.setAlpha(0.4f);
                    binding.lyLeftpan.lyDoppler.btnMedium.setEnabled(false);
                    binding.lyLeftpan.lyDoppler.btnMedium.setAlpha(0.4f);
                    binding.lyLeftpan.lyDoppler.btnFast.setEnabled(false);
                    binding.lyLeftpan.lyDoppler.btnFast.setAlpha(0.4f);

                    btn_pwstleft.setEnabled( false );
                    btn_pwstleft.setAlpha(0.4f);
                    btn_pwstcenter.setEnabled( false );
                    btn_pwstcenter.setAlpha(0.4f);
                    btn_pwstright.setEnabled( false );
                    btn_pwstright.setAlpha(0.4f);
                    // seek_pwbase, seek_pwsweep, seek_msweep and seek_pwsound are only ever
                    // disabled in this method. The Doppler-available branch above does not
                    // re-enable them.
                    seek_pwbase.setEnabled(false);
                    seek_pwbase.setAlpha(0.4f);
                    seek_pwprf.setEnabled(false);
                    seek_pwprf.setAlpha(0.4f);
                    seek_pwcangle.setEnabled(false);
                    seek_pwcangle.setAlpha(0.4f);
                    seek_pwdr.setEnabled(false);
                    seek_pwdr.setAlpha(0.4f);
                    seek_pwsample.setEnabled(false);
                    seek_pwsample.setAlpha(0.4f);
                    seek_pwsweep.setEnabled(false);
                    seek_pwsweep.setAlpha(0.4f);

                    seek_msweep.setEnabled(false);
                    seek_msweep.setAlpha(0.4f);
                    seek_pwsound.setEnabled(false);
                    seek_pwsound.setAlpha(0.4f);
                    seek_wallfilter.setEnabled(false);
                    seek_wallfilter.setAlpha(0.4f);

                    seek_mgain.setEnabled(false);
                    seek_mgain.setAlpha(0.4f);
                    seek_mrejection.setEnabled(false);
                    seek_mrejection.setAlpha(0.4f);

                }
            }
        }
        else
        {
            // These sliders are disabled for every device type, but they are only dimmed inside
            // the devType check below. For devType 2 they keep their current alpha.
            section1.setEnabled(false);
            section2.setEnabled(false);
            section3.setEnabled(false);
            section4.setEnabled(false);
            vseek_bar.setEnabled(false);

            tgc1_left.setEnabled(false);
            tgc1_left.setAlpha(0.4f);
            tgc1_right.setEnabled(false);
            tgc1_right.setAlpha(0.4f);
            tgc2_left.setEnabled(false);
            tgc2_left.setAlpha(0.4f);
            tgc2_right.setEnabled(false);
            tgc2_right.setAlpha(0.4f);
            tgc3_left.setEnabled(false);
            tgc3_left.setAlpha(0.4f);
            tgc3_right.setEnabled(false);
            tgc3_right.setAlpha(0.4f);
            tgc4_left.setEnabled(false);
            tgc4_left.setAlpha(0.4f);
            tgc4_right.setEnabled(false);
            tgc4_right.setAlpha(0.4f);

            dr_left.setEnabled(false);
            dr_left.setAlpha(0.4f);
            dr_right.setEnabled(false);
            dr_right.setAlpha(0.4f);

            // For devType 2 this whole block is skipped, so disabling only reaches the section
            // sliders, vseek_bar, TGC and dynamic range controls above.
            if (GlobalVars.devType != 2) {
                btn_show_mesure.setVisibility(View.VISIBLE);
                btn_show_mesure.setEnabled(true);
                btn_show_mesure.setAlpha(1.0f);
                // Enabled at full alpha but GONE, so it takes no space and gets no clicks until
                // something else makes it visible.
                btn_clear.setVisibility(View.GONE); //버튼 나타나지 않음.
                btn_clear.setEnabled(true);
                btn_clear.setAlpha(1.0f);
                binding.lyLeftpan.lyButtons.btnRecord.setVisibility(View.GONE);  //녹화 버튼 활성화 하지않음.
                binding.lyLeftpan.lyButtons.btnRecord.setEnabled(false);
                binding.lyLeftpan.lyButtons.btnRecord.setAlpha(0.15f);
                binding.btnRecord2.setVisibility(View.GONE);
                binding.btnRecord2.setEnabled(false);
                binding.btnRecord2.setAlpha(0.15f);
                // The preset button stays enabled at full alpha in both states.
                btn_preset.setEnabled(true);
                btn_preset.setAlpha(1.0f);

                seek_gain.setEnabled(false);
                gain_left.setEnabled(false);
                gain_right.setEnabled(false);

                btn_linedensity.setEnabled(false);
                btn_linedensity.setAlpha(0.4f);

                btn_multifocus.setEnabled(false);
                btn_multifocus.setAlpha(0.4f);
                rdo_off.setEnabled(false);
                rdo_off.setAlpha(0.4f);
                seek_gain.setEnabled(false);
                seek_gain.setAlpha(0.4f);

                vseek_bar.setEnabled(false);
                vseek_bar.setAlpha(0.4f);

                section1.setEnabled(false);
                section1.setAlpha(0.4f);
                section2.setEnabled(false);
                section2.setAlpha(0.4f);
                section3.setEnabled(false);
                section3.setAlpha(0.4f);
                section4.setEnabled(false);
                section4.setAlpha(0.4f);

                seek_freq.setEnabled(false);
                seek_freq.setAlpha(0.4f);
                seek_fave.setEnabled(false);
                seek_fave.setAlpha(0.4f);

                gain_left.setEnabled(false);
                gain_left.setAlpha(0.4f);

                gain_right.setEnabled(false);
                gain_right.setAlpha(0.4f);

                seek_cprf.setEnabled(false);
                seek_cprf.setAlpha(0.4f);

                btn_roilarge.setEnabled( false );
                btn_roilarge.setAlpha(0.4f);
                btn_roinorm.setEnabled( false );
                btn_roinorm.setAlpha(0.4f);

                btn_stleft.setEnabled( false );
                btn_stleft.setAlpha(0.4f);
                btn_stcenter.setEnabled(false);
                btn_stcenter.setAlpha(0.4f);
                btn_stright.setEnabled(false);
                btn_stright.setAlpha(0.4f);

                seek_cgain.setEnabled(false);
                seek_cgain.setAlpha(0.4f);
                seek_cth.setEnabled(false);
                seek_cth.setAlpha(0.4f);
                cgain_left.setEnabled(false);
                cgain_left.setAlpha(0.4f);
                cgain_right.setEnabled(false);
                cgain_right.setAlpha(0.4f);
                cth_left.setEnabled(false);
                cth_left.setAlpha(0.4f);
                cth_right.setEnabled(false);
                cth_right.setAlpha(0.4f);
                swch_intert.setEnabled(false);
                swch_intert.setAlpha(0.4f);

                binding.lyLeftpan.lyDoppler.btnSlow.setEnabled(false);
                binding.lyLeftpan.lyDoppler.btnSlow.setAlpha(0.4f);
                binding.lyLeftpan.lyDoppler.btnMedium.setEnabled(false);
                binding.lyLeftpan.lyDoppler.btnMedium.setAlpha(0.4f);
                binding.lyLeftpan.lyDoppler.btnFast.setEnabled(false);
                binding.lyLeftpan.lyDoppler.btnFast.setAlpha(0.4f);

                btn_pwstleft.setEnabled( false );
                btn_pwstleft.setAlpha(0.4f);
                btn_pwstcenter.setEnabled( false );
                btn_pwstcenter.setAlpha(0.4f);
                btn_pwstright.setEnabled( false );
                btn_pwstright.setAlpha(0.4f);

                seek_pwprf.setEnabled(false);
                seek_pwprf.setAlpha(0.4f);
                seek_pwcangle.setEnabled(false);
                seek_pwcangle.setAlpha(0.4f);
                seek_pwdr.setEnabled(false);
                seek_pwdr.setAlpha(0.4f);
                seek_pwsample.setEnabled(false);
                seek_pwsample.setAlpha(0.4f);

                seek_wallfilter.setEnabled(false);
                seek_wallfilter.setAlpha(0.4f);

                seek_mgain.setEnabled(false);
                seek_mgain.setAlpha(0.4f);
                seek_mrejection.setEnabled(false);
                seek_mrejection.setAlpha(0.4f);
            }

        }
    }

    /**
     * Closes the open panels and resets their toggle buttons to the off drawable. For devType 2
     * that means the measurement, TGC, gain, dynamic range and clear layouts; otherwise the
     * measurement, fetal, volume, PW/M measurement and more panels.
     */
    public void HideLayout() {
        if (GlobalVars.devType == 2) {
            // runOnUiThread runs this at once when already on the UI thread. Otherwise it is
            // queued and repeats the same hides after the direct calls below.
            runOnUiThread(new Runnable() {
                public void run() {
                    ly_mesure.setVisibility(View.GONE);
                    ly_tgc.setVisibility(View.GONE);
                    ly_gain.setVisibility(View.GONE);
                    ly_drange.setVisibility(View.GONE);
                    ly_clear.setVisibility(View.GONE);
                }
            });

            ly_mesure.setVisibility(View.GONE);
            ly_tgc.setVisibility(View.GONE);
            ly_gain.setVisibility(View.GONE);
            ly_drange.setVisibility(View.GONE);

            ly_clear.setVisibility(View.GONE);
        }
        else{
            runOnUiThread(new Runnable() {
                public void run() {
                    ly_mesure.setVisibility(View.GONE);
                    ly_clear.setVisibility(View.GONE);
                    ly_dummy.setVisibility(View.GONE);
                    ly_fetal.setVisibility(View.GONE);

                    // ly_mesure_full and btn_show_mesure2 can be null, so both are checked here
                    // and again after the Runnable.
                    if (ly_mesure_full != null) {
                        ly_mesure_full.setVisibility(View.GONE);
                    }
                    if (btn_show_mesure2 != null) {
                        btn_show_mesure2.setBackgroundResource(R.drawable.btn_cmode_off);
                    }
                }
            });
            ly_fetal.setVisibility(View.GONE);
            ly_mesure.setVisibility( View.GONE );
            ly_clear.setVisibility(View.GONE);
            ly_dummy.setVisibility(View.GONE);
            binding.lyLeftpan.lyMesure.lyVolume.setVisibility(View.GONE);
            binding.lyLeftpan.lyMesure.btnVolume.setBackgroundResource(R.drawable.btn_default_off);
            btn_show_fetal.setBackgroundResource( R.drawable.btn_default_off );
            binding.lyFetalButtons.setVisibility(View.GONE);
            binding.lyVolumeButtons.setVisibility(View.GONE);

            binding.lyFetalButtons.setVisibility(View.GONE);
            binding.lyVolumeButtons.setVisibility(View.GONE);
            binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.GONE);   //PW 측정 펼쳐진 메뉴 Hide
            binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.GONE);    //M 측정 펼쳐진 메뉴 Hide
            binding.lyPwmeasureFull.setVisibility(View.GONE);
            binding.lyMmeasureFull.setVisibility(View.GONE);
            if (ly_mesure_full != null) {
                ly_mesure_full.setVisibility(View.GONE);
            }
            if (btn_show_mesure2 != null) {
                btn_show_mesure2.setBackgroundResource(R.drawable.btn_cmode_off);
            }

            btn_clear.setBackgroundResource(R.drawable.btn_default_off);
            btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
            btn_preset.setBackgroundResource(R.drawable.btn_default_off);

            // The slide-out animation is started only when the more panel is on screen, so a panel
            // that is already hidden is not animated. The panel is set GONE right after the
            // animation starts.
            if (ly_morepan.isShown()) {
                ly_morepancontent.startAnimation(aniout);
                ly_morepan.setVisibility(View.GONE);
            }
        }
    }
}
