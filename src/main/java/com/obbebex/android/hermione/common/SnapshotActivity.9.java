package com.obbebex.android.hermione.common;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

/**
 * Screen that shows a recorded scan. Gray map, filter, frame averaging and preset are taken from
 * extractor when it is set, and the preset list cannot be changed here.
 */
public class SnapshotActivity extends BaseActivity
        implements DataPacketListener {

    ActivityPlayTestBinding binding;

    ImageButton btn_fullscr;
    Button btn_lv_off, btn_lv_a, btn_lv_b, btn_lv_c, btn_lv_d, btn_lv_e, btn_gray_off, btn_gray_a, btn_gray_b, btn_gray_c, btn_gray_d, btn_gray_e;
    Button btn_gray_f, btn_gray_g, btn_gray_h, btn_gray_i;
    Button btn_control, btn_adjust, btn_more, btn_doppler2, btn_pwly, btn_mly;
    FrameLayout ly_Content;

    LinearLayout ly_bright, ly_tgc, ly_gain, ly_drange, ly_more, ly_doppler, ly_graymap, ly_pwdoppler, ly_mmode;
    public static Context ctx;
    ImageView img_p1, img_p2, img_p3;

    /**
     * Selected panel for resetMenu: 0 shows none, 1 to 4 are the control, adjust, more and doppler
     * tabs, 5 and 6 the PW and M panels. It starts at 1, so the control panel is open after
     * SetPresetUIspin.
     */
    int menuIdx = 1;

    ListView list_preset;
    SpinPresetListADT mPresetAdapter;

    ScaleView mScaleView;
    SideRuler mSideRuler;
    SeekBar seek_rewind;
    Thread dd;
    RecordExtractor extractor;


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Posted so the message is sent only after the ruler has been attached and laid out.
        mSideRuler.post(new Runnable() {
            @Override
            public void run() {
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });
        seek_rewind.post(new Runnable() {
            @Override
            public void run() {
                // The progress goes to 1 and then back to 0 because setting 0 when it is already 0
                // is not a change, so listeners would not fire and the bar would not be redrawn.
                seek_rewind.setProgress(1);
                seek_rewind.setProgress(0);
                seek_rewind.invalidate();
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        });

        // Sends message 3 once more about 100 ms later, from a background thread, in case the
        // earlier sends arrive before the views are ready. An interrupt during the sleep skips
        // that send.
        dd = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(100);
                    scanHanlder.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        dd.start();
        GlobalVars.scanHanlder.sendEmptyMessage(3);

        // Only probetype 0 shows the fetal buttons. Every other probe type hides both of them.
        if (GlobalVars.probetype != 0) {
            binding.lyLeftpan.lyMesure.btnFetal.setVisibility(View.GONE);
            binding.btnShowFetal.setVisibility(View.GONE);
        } else {
            binding.lyLeftpan.lyMesure.btnFetal.setVisibility(View.VISIBLE);
            binding.btnShowFetal.setVisibility(View.VISIBLE);
        }

        // For any devType other than 0, the full screen button is clicked 250 ms after start. The
        // null check skips this if the button has not been looked up.
        if (GlobalVars.devType != 0) {
            ly_Content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btn_fullscr != null) {
                        btn_fullscr.performClick();//full scr
                    }
                }
            }, 250);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Marks page p (0 to 2) with the touched check image and the other two with the normal one.
     * Views are looked up only on the first call.
     */
    void setImagePage(int p) {
        if (img_p1 == null) {
            img_p1 = (ImageView) findViewById(R.id.img_page1);
        }

        if (img_p2 == null) {
            img_p2 = (ImageView) findViewById(R.id.img_page2);
        }

        if (img_p3 == null) {
            img_p3 = (ImageView) findViewById(R.id.img_page3);
        }
        // All three indicators are left GONE by this method. The switch below only changes their
        // images, and any p outside 0 to 2 leaves the images as they were.
        img_p1.setVisibility(View.GONE);
        img_p2.setVisibility(View.GONE);
        img_p3.setVisibility(View.GONE);

        switch (p) {
            case 0:
                img_p1.setImageResource(R.drawable.btn_check0_tch);
                img_p2.setImageResource(R.drawable.btn_check0_nor);
                img_p3.setImageResource(R.drawable.btn_check0_nor);
                break;

            case 1:
                img_p1.setImageResource(R.drawable.btn_check0_nor);
                img_p2.setImageResource(R.drawable.btn_check0_tch);
                img_p3.setImageResource(R.drawable.btn_check0_nor);
                break;

            case 2:
                img_p1.setImageResource(R.drawable.btn_check0_nor);
                img_p2.setImageResource(R.drawable.btn_check0_nor);
                img_p3.setImageResource(R.drawable.btn_check0_tch);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the panel for idx and gives its tab the "_off" background, which marks the active tab.
     * The other tabs get their plain background. Any idx outside 0 to 6 leaves things as
     * HideLayout set them.
     */
    public void resetMenu(int idx) {
        HideLayout();
        switch (idx) {
            case 0: //Nothing show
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

            // Control tab: TGC, gain and dynamic range are shown together. Brightness is hidden.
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

            // Cases 5 and 6 also use ly_pwdoppler, ly_mmode, btn_pwly and btn_mly. These must be
            // assigned before either index is passed in. Cases 0 to 4 never touch them.
            case 5: // PW menu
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

            case 6: // M menu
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

            default:
                break;
        }
    }

    /**
     * Fills the preset list and wires the four tab buttons. extractor must be non-null here
     * because its preset name is read without a check. ly_doppler must be assigned before the
     * final resetMenu call.
     */
    public void SetPresetUIspin() {
        list_preset = (ListView) findViewById(R.id.list_preset);
        mPresetAdapter = new SpinPresetListADT(ctx, R.layout.preset_row
                , GlobalVars.arrPreset
                , null
                , 0);

        list_preset.setAdapter(mPresetAdapter);
        mPresetAdapter.notifyDataSetChanged();

        // The list is dimmed and disabled, so the preset shown is always the recorded one.
        list_preset.setEnabled(false);
        list_preset.setAlpha(0.5f);

        if (list_preset != null) {
            // The loop does not stop at the first match. If several presets share the recorded
            // name, the last one is selected and scrolled to.
            for (int i = 0; i < GlobalVars.arrPreset.size(); i++) {
                if (GlobalVars.arrPreset.get(i).getPresetName().equals(extractor.presetName)) {
                    mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(i).Id);
                    list_preset.smoothScrollToPosition(i);
                }
            }

            // This is stored even when no preset matched the recorded name.
            GlobalVars.lastPresetName = extractor.presetName;
            list_preset.setEnabled(false);

            Log.e("TimeCheck", "preset uispin:" + extractor.presetIdx);
        }

        ly_bright = (LinearLayout) findViewById(R.id.ly_bright);
        ly_bright.setVisibility(View.GONE);

        ly_tgc = (LinearLayout) findViewById(R.id.ly_tgc);
        ly_tgc.setVisibility(View.GONE);

        ly_gain = (LinearLayout) findViewById(R.id.ly_gain);
        ly_gain.setVisibility(View.GONE);

        ly_drange = (LinearLayout) findViewById(R.id.ly_dr);
        ly_drange.setVisibility(View.GONE);

        ly_more = (LinearLayout) findViewById(R.id.ly_more);
        ly_more.setVisibility(View.GONE);

        btn_adjust = (Button) findViewById(R.id.btn_adjust);
        btn_control = (Button) findViewById(R.id.btn_control);
        btn_more = (Button) findViewById(R.id.btn_more);
        btn_doppler2 = (Button) findViewById(R.id.btn_doppler2);
        btn_doppler2.setVisibility(View.VISIBLE);

        // Each tab toggles: clicking the tab that is already open sets menuIdx to 0 and closes
        // every panel. Clicking any other tab opens that tab's panel.
        btn_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuIdx == 1) {
                    menuIdx = 0;
                } else {
                    menuIdx = 1;
                }

                resetMenu(menuIdx);
            }
        });

        btn_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuIdx == 2) {
                    menuIdx = 0;
                } else {
                    menuIdx = 2;
                }

                resetMenu(menuIdx);
            }
        });

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuIdx == 3) {
                    menuIdx = 0;
                } else {
                    menuIdx = 3;
                }

                resetMenu(menuIdx);
            }
        });

        btn_doppler2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuIdx == 4) {
                    menuIdx = 0;
                } else {
                    menuIdx = 4;
                }

                resetMenu(menuIdx);
            }
        });

        resetMenu(menuIdx);
    }

    //Panel Menu
    View.OnClickListener graymapClick, filterClick;

    /**
     * Copies the recorded gray map, filter and frame averaging into GlobalVars, then wires the
     * gray map and filter buttons. It highlights the current choices and sends message 3.
     */
    public void setGraymapTable() {
        if (extractor != null) {
            GlobalVars.graymapid = extractor.graymapID;
            // A filterID of -1 keeps the current GlobalVars.filteridx.
            if (extractor.filterID != -1)
                GlobalVars.filteridx = extractor.filterID;

            // frameAveID is applied only when the recording has frame averaging on. Otherwise
            // faveIdx is unchanged.
            if (extractor.isFrameAve)
                GlobalVars.faveIdx = extractor.frameAveID;
        }

        // The listeners read the button fields only when clicked, so they can be built before the
        // findViewById calls below.
        graymapClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every gray button is reset to off first, so at most one stays highlighted after
                // a click.
                btn_gray_off.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_a.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_b.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_c.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_d.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_e.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_f.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_g.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_h.setBackgroundResource(R.drawable.btn_default_off);
                btn_gray_i.setBackgroundResource(R.drawable.btn_default_off);

                switch (v.getId()) {
                    // btn_gray_off and btn_gray_a both select gray map 0. Buttons b to h select 1
                    // to 7.
                    case R.id.btn_gray_off:
                        btn_gray_off.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 0;
                        break;

                    case R.id.btn_gray_a:
                        btn_gray_a.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 0;
                        break;

                    case R.id.btn_gray_b:
                        btn_gray_b.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 1;
                        break;

                    case R.id.btn_gray_c:
                        btn_gray_c.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 2;
                        break;

                    case R.id.btn_gray_d:
                        btn_gray_d.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 3;
                        break;

                    case R.id.btn_gray_e:
                        btn_gray_e.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 4;
                        break;

                    case R.id.btn_gray_f:
                        btn_gray_f.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 5;
                        break;

                    case R.id.btn_gray_g:
                        btn_gray_g.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 6;
                        break;

                    case R.id.btn_gray_h:
                        btn_gray_h.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 7;
                        break;

                    // btn_gray_i changes nothing, but the loop above has already cleared every
                    // highlight, and message 3 is still sent.
                    case R.id.btn_gray_i:
                        //Not Use!
                        break;
                }

                mScaleView.invalidate();
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        };

        filterClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the gray map: clear all, then highlight the clicked button. Off
                // maps to filter 0 and a to e map to 1 to 5.
                btn_lv_off.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_a.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_b.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_c.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_d.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_e.setBackgroundResource(R.drawable.btn_default_off);

                switch (v.getId()) {
                    case R.id.btn_lv_off:
                        btn_lv_off.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 0;
                        break;

                    case R.id.btn_lv_a:
                        btn_lv_a.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 1;
                        break;

                    case R.id.btn_lv_b:
                        btn_lv_b.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 2;
                        break;

                    case R.id.btn_lv_c:
                        btn_lv_c.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 3;
                        break;

                    case R.id.btn_lv_d:
                        btn_lv_d.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 4;
                        break;

                    case R.id.btn_lv_e:
                        btn_lv_e.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.filteridx = 5;
                        break;
                }

                // Changing filteridx alone has no effect until setFilterSetting is called with it.
                GlobalVars.setFilterSetting(GlobalVars.filteridx); //apply
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        };

        ly_graymap = (LinearLayout) findViewById(R.id.ly_graymap);

        btn_gray_off = (Button) findViewById(R.id.btn_gray_off);
        btn_gray_a = (Button) findViewById(R.id.btn_gray_a);
        btn_gray_b = (Button) findViewById(R.id.btn_gray_b);
        btn_gray_c = (Button) findViewById(R.id.btn_gray_c);
        btn_gray_d = (Button) findViewById(R.id.btn_gray_d);
        btn_gray_e = (Button) findViewById(R.id.btn_gray_e);
        btn_gray_f = (Button) findViewById(R.id.btn_gray_f);
        btn_gray_g = (Button) findViewById(R.id.btn_gray_g);
        btn_gray_h = (Button) findViewById(R.id.btn_gray_h);
        btn_gray_i = (Button) findViewById(R.id.btn_gray_i);

        // These two stay wired to the listener but are hidden, so they cannot be clicked.
        btn_gray_off.setVisibility(View.GONE);
        btn_gray_i.setVisibility(View.GONE);
        btn_gray_off.setOnClickListener(graymapClick);
        btn_gray_a.setOnClickListener(graymapClick);
        btn_gray_b.setOnClickListener(graymapClick);
        btn_gray_c.setOnClickListener(graymapClick);
        btn_gray_d.setOnClickListener(graymapClick);
        btn_gray_e.setOnClickListener(graymapClick);
        btn_gray_f.setOnClickListener(graymapClick);
        btn_gray_g.setOnClickListener(graymapClick);
        btn_gray_h.setOnClickListener(graymapClick);
        btn_gray_i.setOnClickListener(graymapClick);

        btn_lv_off = (Button) findViewById(R.id.btn_lv_off);
        btn_lv_a = (Button) findViewById(R.id.btn_lv_a);
        btn_lv_b = (Button) findViewById(R.id.btn_lv_b);
        btn_lv_c = (Button) findViewById(R.id.btn_lv_c);
        btn_lv_d = (Button) findViewById(R.id.btn_lv_d);
        btn_lv_e = (Button) findViewById(R.id.btn_lv_e);

        btn_lv_off.setOnClickListener(filterClick);
        btn_lv_a.setOnClickListener(filterClick);
        btn_lv_b.setOnClickListener(filterClick);
        btn_lv_c.setOnClickListener(filterClick);
        btn_lv_d.setOnClickListener(filterClick);
        btn_lv_e.setOnClickListener(filterClick);

        // A filteridx outside 0 to 5 highlights no filter button.
        switch (GlobalVars.filteridx) {
            case 0:
                btn_lv_off.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 1:
                btn_lv_a.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 2:
                btn_lv_b.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 3:
                btn_lv_c.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 4:
                btn_lv_d.setBackgroundResource(R.drawable.btn_default); //on
                break;

            case 5:
                btn_lv_e.setBackgroundResource(R.drawable.btn_default); //on
                break;
        }

        // The gray map highlight comes only from extractor. Without extractor, no gray button is
        // marked, even though GlobalVars.graymapid holds a value.
        if (extractor != null) {
            switch (extractor.graymapID) {
                case 0:
                    // Gray map 0 belongs to both btn_gray_off and btn_gray_a, so both are marked,
                    // but only btn_gray_a is visible.
                    btn_gray_off.setBackgroundResource(R.drawable.btn_default);
                    btn_gray_a.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 1:
                    btn_gray_b.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 2:
                    btn_gray_c.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 3:
                    btn_gray_d.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 4:
                    btn_gray_e.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 5:
                    btn_gray_f.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 6:
                    btn_gray_g.setBackgroundResource(R.drawable.btn_default); //on
                    break;

                case 7:
                    btn_gray_h.setBackgroundResource(R.drawable.btn_default); //on
                    break;
            }
        }

        // This is checked here because setGraymapTable can run before scanHanlder has been
        // created.
        if (GlobalVars.scanHanlder != null) {
            GlobalVars.scanHanlder.sendEmptyMessage(3);
        }
    }
}
