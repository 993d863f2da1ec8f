package com.obbebex.android.hermione.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.DopplerParam;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Playback screen for a recorded scan. setDopplerUI wires the doppler controls, and
 * RefreshDopplerUI redraws them from a DopplerParam.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {
    TextView txt_bprf;
    TextView txt_cprf;
    TextView txt_cth, txt_bth, txt_cgain;

    SeekBar seek_cprf;
    SeekBar seek_bprf;
    SeekBar seek_bth, seek_cth, seek_cgain;

    Button btn_stleft;  // 1
    Button btn_stcenter;// 0
    Button btn_stright; // 2

    Button btn_roinorm; // 1
    Button btn_roilarge; // 2

    ImageButton chk_dopplerOn;

    ScaleView mScaleView;

    ImageButton bth_left, bth_right,cth_left, cth_right,cgain_left, cgain_right; //  각 항목별 좌우 버튼

    /**
     * 1 selects B-mode and 4 selects doppler, as set by the toggle buttons. The value is passed to
     * resetMenu.
     */
    int menuIdx = 1; // 선택된 메뉴 저장용

    LinearLayout ly_doppler, ly_tgc,ly_drange, ly_gain;
   ActivityPlayTestBinding binding ;

   RecordExtractor extractor;
    SeekBar seek_rewind;

    PlayerThread pth;

    /**
     * Dims the TGC, gain and dynamic-range panels to 0.4 alpha without disabling them.
     */
    void setAlphaUI()
    {
        ly_tgc.setAlpha(0.4f);
        ly_gain.setAlpha(0.4f);
        ly_drange.setAlpha(0.4f);
    }

    /**
     * Starts as true, so the first press of the doppler button on a doppler file turns doppler
     * off.
     */
    boolean isOnDoppler = true;

    ImageButton btn_doppler,btn_bmode;


    Button swch_intert;

    /**
     * Looks up the doppler controls and fills them from GlobalVars.dopplerParam. extractor must
     * already be set, because it is read here. pth and seek_rewind are read when the toggles are
     * clicked. RefreshDopplerUI relies on the widgets looked up here.
     */
    public void setDopplerUI() {

        setPwDopplerUI();

        ly_doppler = (LinearLayout) findViewById(R.id.ly_doppler);
        if (ly_doppler != null)
            ly_doppler.setVisibility(View.GONE);


        btn_doppler = (ImageButton) findViewById(R.id.btn_doppler); // toggle doppler
        btn_doppler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The doppler and B-mode toggles only apply to doppler files. For other files,
                // resetMenu runs with the current menuIdx unchanged.
                if(extractor.isDopplerFile) {
                    if (isOnDoppler) {
                        isOnDoppler = false;
                        btn_doppler.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
                        // The icon is the same for on and off, so only the background shows the
                        // state.
                        btn_doppler.setImageResource(R.drawable.img_cf_s); // doppler off icon
                        menuIdx = 1;  // bmode on
                    } else {    // Doppler On
                        menuIdx = 4;
                        isOnDoppler = true;
                        btn_doppler.setBackgroundResource(R.drawable.btn_default); // doppler on bg
                        btn_doppler.setImageResource(R.drawable.img_cf_s); // doppler on icon
                    }

                    // Record 플레이 관계 처리
                   try {
                        // Re-seeks the player to the position on the rewind bar and then sends
                        // message 3. Any exception, including one from a null pth, is printed and
                        // swallowed, so resetMenu below still runs.
                        pth.setSeek(seek_rewind.getProgress(), true);
                       scanHanlder.sendEmptyMessage(3);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                }
                resetMenu(menuIdx);
            }
        });// onclick



        btn_bmode = (ImageButton) findViewById(R.id.btn_bmode);
        btn_bmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a doppler file this turns doppler off only if it is on, but it re-seeks in
                // both cases. On other files it only selects B-mode.
                if( extractor.isDopplerFile) {
                    if (isOnDoppler) {
                        isOnDoppler = false;
                        btn_doppler.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
                        btn_doppler.setImageResource(R.drawable.img_cf_s); // doppler off icon
                        menuIdx = 1;  // bmode on
                    }
                    // Doppler 처리
                    try {
                        pth.setSeek(seek_rewind.getProgress(), true);
                        scanHanlder.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    menuIdx = 1;  // bmode on
                }
                resetMenu(menuIdx);
            }
        });// onclick

        chk_dopplerOn = (ImageButton) findViewById(R.id.chk_dopplerOn);

        // Doppler File 만 해당
        if(extractor.isDopplerFile) {
            btn_doppler.setVisibility(View.VISIBLE);
        }else {
            btn_doppler.setEnabled(false);
            btn_doppler.setAlpha(0.4f);
        }

        boolean isInverse = GlobalVars.dopplerParam.dopplerInvert;
        swch_intert = (Button) findViewById(R.id.swch_invert);

        if (GlobalVars.dopplerParam.dopplerInvert) {
            swch_intert.setBackgroundResource(R.drawable.btn_default); // doppler on bg
            swch_intert.setText(R.string.txt_on);
        } else {
            swch_intert.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
            swch_intert.setText(R.string.txt_off);
        }
        // Flips the global invert flag, updates the switch to match, and then sends message 3 to
        // GlobalVars.scanHanlder.
        swch_intert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalVars.dopplerParam.dopplerInvert) {// true
                    GlobalVars.dopplerParam.dopplerInvert = false;
                    swch_intert.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
                    swch_intert.setText(R.string.txt_off);
                } else {
                    GlobalVars.dopplerParam.dopplerInvert = true;
                    swch_intert.setBackgroundResource(R.drawable.btn_default); // doppler on bg
                    swch_intert.setText(R.string.txt_on);
                }
                // Doppler 처리
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });


        btn_stleft = (Button) findViewById(R.id.btn_stleft);
        btn_stcenter = (Button) findViewById(R.id.btn_stcenter);
        btn_stright = (Button) findViewById(R.id.btn_stright);

        btn_roinorm = (Button) findViewById(R.id.btn_roinorm);
        btn_roilarge = (Button) findViewById(R.id.btn_roilarge);

        seek_cprf = (SeekBar) findViewById(R.id.seek_cprf);
        seek_bprf = (SeekBar) findViewById(R.id.seek_bprf);
        seek_bth = (SeekBar) findViewById(R.id.seek_bth);
        seek_cth = (SeekBar) findViewById(R.id.seek_cth);

        txt_cprf = (TextView) findViewById(R.id.txt_cprf);
        txt_bprf = (TextView) findViewById(R.id.txt_bprf);
        txt_bth = (TextView) findViewById(R.id.txt_bth);
        txt_cth = (TextView) findViewById(R.id.txt_cth);

        // c-gain
        seek_cgain = (SeekBar) findViewById(R.id.seek_cgain);
        txt_cgain = (TextView) findViewById(R.id.txt_cgain);

        // The gain and threshold bars run from 0 to 100 and hold the percentage from GetValToPer.
        seek_cgain.setMax(100);

        // C PRF has three steps: 0 slow, 1 medium, 2 fast. B PRF has four steps, from 0 to 3.
        seek_cprf.setMax(2);
        seek_bprf.setMax(3);

        seek_bth.setMax(100);
        seek_cth.setMax(100);

        // C PRF Update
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
            default:
                break;
        }

        // B PRF Update
        txt_bprf.setText( (GlobalVars.dopplerParam.c_mode_burst_num+1)+"");
        seek_bprf.setProgress(GlobalVars.dopplerParam.c_mode_burst_num);

        // B Threashold (%)
        txt_bth.setText( GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.app_b_threashold) + "%");
        // The & 0xff keeps only the low eight bits, so a value of -1 is passed as 255 and not as a
        // negative number. Only the C threshold and the C gain are masked; the B threshold is
        // passed as it is.
        txt_cth.setText( GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.c_mode_threashold&0xff) + "%");

        seek_bth.setProgress(GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.app_b_threashold));
        seek_cth.setProgress(GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.c_mode_threashold&0xff));

        // gain
        seek_cgain.setProgress(GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.cgain & 0xff));
        txt_cgain.setText( GlobalVars.GetValToPer(0xff,GlobalVars.dopplerParam.cgain & 0xff) + "%");

        // Steer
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
            default:
                break;
        }


        bth_left = (ImageButton) findViewById(R.id.bth_left);
        bth_right = (ImageButton) findViewById(R.id.bth_right);
        cth_left = (ImageButton) findViewById(R.id.cth_left);
        cth_right = (ImageButton) findViewById(R.id.cth_right);
        cgain_left = (ImageButton) findViewById(R.id.cgain_left);
        cgain_right = (ImageButton) findViewById(R.id.cgain_right);

        // 파일에서 읽어 변경 된 값을 적용
        if( extractor.frameImage != null && extractor.frameImage.dopplerParam != null) {

            // Update Invert value
            if (GlobalVars.dopplerParam.dopplerInvert) {
                swch_intert.setBackgroundResource(R.drawable.btn_default); // doppler on bg
                swch_intert.setText(R.string.txt_on);
            } else {
                swch_intert.setBackgroundResource(R.drawable.btn_default_off); // doppler off bg
                swch_intert.setText(R.string.txt_off);
            }
        }

    }

    /**
     * Draws the controls from the given parameters, but only c_mode_prf is copied into
     * GlobalVars.dopplerParam; every other value shown here is not stored. It changes views, so it
     * must run on the UI thread.
     */
    public void RefreshDopplerUI(DopplerParam dopplerParam) {
        // Any exception, such as a widget that setDopplerUI has not yet looked up, is printed and
        // the rest of the refresh is skipped.
        try {

            // Doppler Param를 읽어 UI 업데이트 처리
            GlobalVars.dopplerParam.c_mode_prf = dopplerParam.c_mode_prf;
            // Invalidated only after c_mode_prf has been stored into the global.
            mScaleView.invalidate();

            switch (dopplerParam.seek_c_mode_prf) {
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
                default:
                    break;
            } // ~End switch case

            // B PRF Update
            txt_bprf.setText( (dopplerParam.c_mode_burst_num+1)+"");
            seek_bprf.setProgress(dopplerParam.c_mode_burst_num);

            // B Threashold (%)
            txt_bth.setText( GlobalVars.GetValToPer(0xff,dopplerParam.app_b_threashold) + "%");
            txt_cth.setText( GlobalVars.GetValToPer(0xff,dopplerParam.c_mode_threashold&0xff) + "%");

            seek_bth.setProgress(GlobalVars.GetValToPer(0xff,dopplerParam.app_b_threashold));
            seek_cth.setProgress(GlobalVars.GetValToPer(0xff,dopplerParam.c_mode_threashold&0xff));

            // gain
            seek_cgain.setProgress(GlobalVars.GetValToPer(0xff,dopplerParam.cgain & 0xff));
            txt_cgain.setText( GlobalVars.GetValToPer(0xff,dopplerParam.cgain & 0xff) + "%");

            // ROI Size  1:norm, 2:large
            switch (dopplerParam.roi_size) {
                case 0: // none selected
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 1:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right_off);
                    break;
                case 2:
                    btn_roinorm.setBackgroundResource(R.drawable.btn_seg_left_off);
                    btn_roilarge.setBackgroundResource(R.drawable.btn_seg_right); // 선택
                    break;
                default:
                    break;
            }

            //  steer degree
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
                default:
                    break;
            } // ~ Switch Steer Degree

            // C PRF 버튼 변경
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
                default:
                    break;
            }

        }catch(Exception e) {
            e.printStackTrace();

        }
    }
}
