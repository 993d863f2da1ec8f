package com.obbebex.android.hermione.common;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

/**
 * Screen for adjusting playback display settings: gray map, filter level, frame averaging, center
 * line and frequency. The choices are kept in GlobalVars so other components read the same values.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener
{
    LinearLayout ly_graymap;
    LinearLayout ly_fave;
    LinearLayout ly_freq;
    LinearLayout ly_density;

    Button btn_gray_off;
    Button btn_gray_a;
    Button btn_gray_b;
    Button btn_gray_c;
    Button btn_gray_d;
    Button btn_gray_e;
    Button btn_gray_f;
    Button btn_gray_g;
    Button btn_gray_h;
    Button btn_gray_i;

    Button btn_lv_off;
    Button btn_lv_a;
    Button btn_lv_b;
    Button btn_lv_c;
    Button btn_lv_d;
    Button btn_lv_e;

    Button btn_centerline;
    Button btn_linedensity;
    Button btn_multifocus;

    RadioButton rdo_off;

    SeekBar seek_freq;
    SeekBar seek_fave;
    TextView txt_freq;
    TextView txt_fave;

    View.OnClickListener graymapClick;
    View.OnClickListener filterClick;

    SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    boolean isCenterLine = false;

    RecordExtractor extractor;
    ScaleView mScaleView;

    private TestScanView mScanImageView;

    /**
     * Copies the extractor's stored settings into GlobalVars, builds the gray map and filter
     * button groups, and highlights the current choice in each. Call it after the layout is set,
     * because it looks up views with findViewById.
     */
    public void setGraymapTable()
    {
        if (extractor != null)
        {
            // The gray map ID is always copied from the extractor. A filter ID of -1 leaves the
            // current filter index as it is, and the frame-average index is copied only when
            // isFrameAve is set.
            GlobalVars.graymapid = extractor.graymapID;

            if (extractor.filterID != -1)
                GlobalVars.filteridx = extractor.filterID;

            if (extractor.isFrameAve)
                GlobalVars.faveIdx = extractor.frameAveID;
        }

        // The listeners are created before the buttons are looked up. This works because a
        // listener only touches the button fields when a click happens, and by then the fields are
        // assigned.
        graymapClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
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

                switch (v.getId())
                {
                    case R.id.btn_gray_off:
                        btn_gray_off.setBackgroundResource(R.drawable.btn_default);
                        GlobalVars.graymapid = 0;
                        break;
                    // btn_gray_off and btn_gray_a both select gray map 0.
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
                }

                // Redraws the scale so it shows the new gray map.
                mScaleView.invalidate();

                // Both the gray map and filter listeners send message 3 to the scan handler after
                // changing a setting.
                GlobalVars.scanHanlder.sendEmptyMessage(3);
            }
        };

        filterClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btn_lv_off.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_a.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_b.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_c.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_d.setBackgroundResource(R.drawable.btn_default_off);
                btn_lv_e.setBackgroundResource(R.drawable.btn_default_off);

                switch (v.getId())
                {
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
                // Applies the filter index after the switch. An ID that matches no case reapplies
                // the previous index.
                GlobalVars.setFilterSetting(GlobalVars.filteridx);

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

        // btn_gray_off and btn_gray_i are hidden, but they keep the shared listener.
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

        // Highlights the stored filter level: index 0 maps to off and 1 to 5 map to a to e. Any
        // other value leaves every filter button unhighlighted.
        switch (GlobalVars.filteridx)
        {
            case 0:
                btn_lv_off.setBackgroundResource(R.drawable.btn_default);
                break;
            case 1:
                btn_lv_a.setBackgroundResource(R.drawable.btn_default);
                break;
            case 2:
                btn_lv_b.setBackgroundResource(R.drawable.btn_default);
                break;
            case 3:
                btn_lv_c.setBackgroundResource(R.drawable.btn_default);
                break;
            case 4:
                btn_lv_d.setBackgroundResource(R.drawable.btn_default);
                break;
            case 5:
                btn_lv_e.setBackgroundResource(R.drawable.btn_default);
                break;
        }

        if (extractor != null)
        {
            // Gray map 0 highlights both off and a. Because off is hidden, only a shows as
            // selected.
            switch (extractor.graymapID)
            {
                case 0:
                    btn_gray_off.setBackgroundResource(R.drawable.btn_default);
                    btn_gray_a.setBackgroundResource(R.drawable.btn_default);
                    break;
                case 1:
                    btn_gray_b.setBackgroundResource(R.drawable.btn_default);
                    break;
                case 2:
                    btn_gray_c.setBackgroundResource(R.drawable.btn_default);
                    break;
                case 3:
                    btn_gray_d.setBackgroundResource(R.drawable.btn_default);
                    break;
                case 4:
                    btn_gray_e.setBackgroundResource(R.drawable.btn_default);
                    break;
                case 5:
                    btn_gray_f.setBackgroundResource(R.drawable.btn_default);
                    break;
                case 6:
                    btn_gray_g.setBackgroundResource(R.drawable.btn_default);
                    break;
                case 7:
                    btn_gray_h.setBackgroundResource(R.drawable.btn_default);
                    break;
            }
        }
    }

    /**
     * Looks up the remaining controls and sets their starting state from GlobalVars: center line,
     * frequency and frame-average sliders, line density and multifocus.
     */
    public void InitMoreUI()
    {
        txt_freq = (TextView) findViewById(R.id.txt_freq);
        txt_fave = (TextView) findViewById(R.id.txt_fave);

        seek_freq = (SeekBar) findViewById(R.id.seek_freq);
        seek_fave = (SeekBar) findViewById(R.id.seek_fave);

        rdo_off = (RadioButton) findViewById(R.id.rdo_off);

        btn_linedensity = (Button) findViewById(R.id.btn_linedensity);
        btn_multifocus = (Button) findViewById(R.id.btn_multifocus);

        ly_freq = (LinearLayout) findViewById(R.id.ly_freq);
        ly_density = (LinearLayout) findViewById(R.id.ly_density);
        ly_fave = (LinearLayout) findViewById(R.id.ly_fave);

        // Pushes the starting center-line state (false) to the native side, so it matches the
        // button before any click.
        GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);
        btn_centerline = (Button) findViewById(R.id.btn_centerline);
        btn_centerline.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isCenterLine)
                {
                    isCenterLine = false;
                    btn_centerline.setBackgroundResource(R.drawable.btn_default_off);
                    btn_centerline.setText(getString(R.string.txt_off));
                }
                else
                {
                    isCenterLine = true;
                    btn_centerline.setBackgroundResource(R.drawable.btn_default);
                    btn_centerline.setText(getString(R.string.txt_on));
                }
                GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);

                // If the refresh throws, the error is only printed. The toggle and the native
                // state are already updated at that point.
                try
                {
                    mScanImageView.refresh();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The frequency row is shown only for non-zero probe types. Its slider stays disabled and
        // dimmed in either case.
        ly_freq.setVisibility(View.GONE);
        if (GlobalVars.probetype != 0)
            ly_freq.setVisibility(View.VISIBLE);

        ly_density.setVisibility(View.VISIBLE);
        ly_fave.setVisibility(View.VISIBLE);

        seek_freq.setEnabled(false);
        seek_freq.setAlpha(0.4f);

        seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                switch (seekBar.getId())
                {
                    case R.id.seek_freq:
                        GlobalVars.freqIdx = progress;
                        switch (GlobalVars.freqIdx)
                        {
                            case 0:
                                txt_freq.setText("5MHz");
                                break;
                            case 1:
                                txt_freq.setText("7.5MHz");
                                break;
                            case 2:
                                txt_freq.setText("10MHz");
                                break;
                        }

                        break;

                    case R.id.seek_fave:
                        GlobalVars.faveIdx = progress;
                        switch (GlobalVars.faveIdx)
                        {
                            case 0:
                                txt_fave.setText(getString(R.string.txt_off));
                                break;
                            case 1:
                                txt_fave.setText(getString(R.string.txt_lv1));
                                break;
                            case 2:
                                txt_fave.setText(getString(R.string.txt_lv2));
                                break;
                            case 3:
                                txt_fave.setText(getString(R.string.txt_lv3));
                                break;
                        }
                        GlobalVars.setFaveSetting(GlobalVars.faveIdx);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                switch (seekBar.getId())
                {
                    case R.id.seek_freq:

                        GlobalVars.freqIdx = seekBar.getProgress();

                        // Packet frequency codes are 1-based
                        Packet pkt = new Packet();

                        // Slider positions 0 to 2 become frequency codes 1 to 3. For example,
                        // position 1 gives code 2, shown as 7.5MHz.
                        switch (GlobalVars.freqIdx)
                        {
                            case 0:
                                pkt.WriteFrequency((byte) 1);
                                txt_freq.setText("5MHz");
                                break;
                            case 1:
                                pkt.WriteFrequency((byte) 2);
                                txt_freq.setText("7.5MHz");
                                break;
                            case 2:
                                pkt.WriteFrequency((byte) 3);
                                txt_freq.setText("10MHz");
                                break;
                        }
                        break;

                    case R.id.seek_fave:

                        GlobalVars.faveIdx = seekBar.getProgress();

                        switch (GlobalVars.faveIdx)
                        {
                            case 0:
                                txt_fave.setText(getString(R.string.txt_off));
                                break;
                            case 1:
                                txt_fave.setText(getString(R.string.txt_lv1));
                                break;
                            case 2:
                                txt_fave.setText(getString(R.string.txt_lv2));
                                break;
                            case 3:
                                txt_fave.setText(getString(R.string.txt_lv3));
                                break;
                        }

                        GlobalVars.setFaveSetting(GlobalVars.faveIdx);

                        // Saved under "favIndex" in the "filterIndex" preferences. commit() writes
                        // synchronously, so the value is stored before the method returns.
                        SharedPreferences filterSettings = getSharedPreferences("filterIndex", 0);
                        SharedPreferences.Editor edit = filterSettings.edit();
                        edit.putInt("favIndex", GlobalVars.faveIdx);
                        edit.commit();

                        break;
                }
            }
        };

        // The maximum is set before the progress so the progress is clamped to the new range: 0 to
        // 2 for frequency and 0 to 3 for frame averaging.
        seek_freq.setMax(2);
        seek_fave.setMax(3);

        // Slider position is freqIdx minus 1. For example, freqIdx 2 gives position 1. A freqIdx
        // of 0 gives -1, which SeekBar clamps to 0.
        seek_freq.setProgress((GlobalVars.freqIdx - 1));
        seek_fave.setProgress(GlobalVars.faveIdx);

        // Probe type 0 always shows 3.5MHz. For types 1 and 2, freqIdx 1 to 3 picks the label, and
        // 0 shows the same label as 2.
        switch (GlobalVars.probetype)
        {
            case 0:
                txt_freq.setText("3.5MHz");
                break;
            case 1:
                switch (GlobalVars.freqIdx)
                {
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
                switch (GlobalVars.freqIdx)
                {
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

        // A frame-average index outside 0 to 3 leaves the label text unchanged.
        switch (GlobalVars.faveIdx)
        {
            case 0:
                txt_fave.setText(getString(R.string.txt_off));
                break;
            case 1:
                txt_fave.setText(getString(R.string.txt_lv1));
                break;
            case 2:
                txt_fave.setText(getString(R.string.txt_lv2));
                break;
            case 3:
                txt_fave.setText(getString(R.string.txt_lv3));
                break;
        }
        // Applies the stored frame-average level at startup, not only when the slider moves.
        GlobalVars.setFaveSetting(GlobalVars.faveIdx);

        // Only seek_fave gets the change listener here.
        seek_fave.setOnSeekBarChangeListener(seekBarChangeListener);

        // A line count of 256 shows line density as on. Otherwise, multifocus shows as on when
        // enabled, and if not, the off radio button is checked.
        if (GlobalVars.lines == 256)
        {
            btn_linedensity.setBackgroundResource(R.drawable.btn_default);
            btn_linedensity.setText(getString(R.string.txt_on));
        }
        else
        {
            if (GlobalVars.isMultiFocusEnable)
            {
                btn_multifocus.setBackgroundResource(R.drawable.btn_default);
                btn_multifocus.setText(getString(R.string.txt_on));
            }
            else
            {
                rdo_off.setChecked(true);
            }
        }

        // Multifocus is disabled and dimmed whatever state it displays.
        btn_multifocus.setEnabled(false);
        btn_multifocus.setAlpha(0.4f);
    }
}
