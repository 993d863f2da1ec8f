package com.obbebex.android.hermione.common;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

/**
 * This is a tuning screen whose checkboxes, radio buttons and seek bars read and write static
 * fields in GlobalVars and trigger a scan view refresh on every change.
 */
public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener, ControlPacketListener{


    private TestScanView mScanImageView;
    SeekBar seek_py1_h, seek_py1_tw, seek_py1_sw, seek_py1_g, seek_py1_w;
    SeekBar seek_py2_h, seek_py2_tw, seek_py2_sw, seek_py2_g, seek_py2_w;
    SeekBar seek_py3_h, seek_py3_tw, seek_py3_sw, seek_py3_g, seek_py3_w;
    SeekBar seek_lap1024, seek_fav, seek_bnw;

    TextView txt_proctime, txt_py1_h, txt_py1_tw, txt_py1_sw, txt_py1_g, txt_py1_w;
    TextView txt_py2_h, txt_py2_tw, txt_py2_sw, txt_py2_g, txt_py2_w;
    TextView txt_py3_h, txt_py3_tw, txt_py3_sw, txt_py3_g, txt_py3_w;
    TextView txt_lap1024, txt_fav, txt_bnw;

    ToggleButton btn_screc;

    LinearLayout ly_filter;

    RadioButton rd_fmode0, rd_fmode1, rd_fmode2, rd_fmode3;
    RadioButton rd_fmode7, rd_fmode8, rd_fmode9, rd_fmode10, rd_fmode11;

    CheckBox chk_nlm, chk_nlm2, chk_prebnw, chk_postbnw;
    CheckBox chk_lap1024, chk_scaled1024, chk_1024, chk_is512, chk_is256, chk_same, chk_isPreFilter;

    /**
     * Looks up every tuning control, loads its state from GlobalVars and binds it back to
     * GlobalVars. After that, each change posts message 3 to scanHanlder and refreshes
     * mScanImageView. The method ends by applying the preset for the current filteridx.
     */
    public void setNLM(final boolean isNLM){

        // Only ly_filter is null-checked; every other id looked up in this method must exist in
        // the current layout.
        ly_filter = (LinearLayout) findViewById(R.id.ly_filter);
        if(isNLM){
            // The filter panel is shown only when isNLM is true and devType is not 2. With devType
            // 2 its current visibility is left as it is. When isNLM is false it is always hidden.
            if(ly_filter != null && GlobalVars.devType != 2){
                ly_filter.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(ly_filter != null){
                ly_filter.setVisibility(View.GONE);
            }
        }

        btn_screc = (ToggleButton) findViewById(R.id.btn_screc);
        btn_screc.setVisibility(View.GONE);

        btn_screc.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });

        chk_nlm = (CheckBox) findViewById(R.id.chk_nlm);
        chk_nlm2 = (CheckBox) findViewById(R.id.chk_nlm2);
        chk_prebnw = (CheckBox) findViewById(R.id.chk_prebnw);
        chk_postbnw = (CheckBox) findViewById(R.id.chk_postbnw);
        chk_lap1024 = (CheckBox) findViewById(R.id.chk_lap1024);
        chk_scaled1024 = (CheckBox) findViewById(R.id.chk_scaled1024);
        chk_1024 = (CheckBox) findViewById(R.id.chk_1024);
        chk_is512 = (CheckBox)findViewById(R.id.chk_is512);
        chk_is256 = (CheckBox)findViewById(R.id.chk_is256);
        chk_same = (CheckBox)findViewById(R.id.chk_same);
        chk_isPreFilter = (CheckBox)findViewById(R.id.chk_isPreFilter);

        // Checked states are copied from GlobalVars before the listener is attached, so this
        // start-up sync does not write back to GlobalVars, post message 3 or refresh the scan
        // view.
        chk_is512.setChecked(GlobalVars.is512);
        chk_is256.setChecked(GlobalVars.is256);
        chk_same.setChecked(GlobalVars.isSame);

        chk_nlm.setChecked(GlobalVars.isNLM);
        chk_nlm2.setChecked(GlobalVars.isNLM2);
        chk_prebnw.setChecked(GlobalVars.prebnw);
        chk_postbnw.setChecked(GlobalVars.isBnh);
        chk_lap1024.setChecked(GlobalVars.lap1024);
        chk_scaled1024.setChecked(GlobalVars.scaled1024);
        chk_1024.setChecked(GlobalVars.chk_1024);
        chk_isPreFilter.setChecked(GlobalVars.isPreFilter);

        // One listener serves all checkboxes and dispatches on the view id. A new checkbox needs
        // both a case here and a setOnCheckedChangeListener call below.
        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                switch(buttonView.getId()){
                    case R.id.chk_nlm:
                        GlobalVars.isNLM = isChecked;
                        break;
                    case R.id.chk_nlm2:
                        GlobalVars.isNLM2 = isChecked;
                        break;
                    case R.id.chk_prebnw:
                        GlobalVars.prebnw = isChecked;
                        break;
                    // The post-bnw box is stored in GlobalVars.isBnh, not a field named after the
                    // box.
                    case R.id.chk_postbnw:
                        GlobalVars.isBnh = isChecked;
                        break;
                    case R.id.chk_lap1024:
                        GlobalVars.lap1024 = isChecked;
                        break;
                    case R.id.chk_scaled1024:
                        GlobalVars.scaled1024 = isChecked;
                        break;
                    case R.id.chk_1024:
                        GlobalVars.chk_1024 = isChecked;
                        break;
                    case R.id.chk_isPreFilter:
                        GlobalVars.isPreFilter = isChecked;
                        break;
                    // Changing the 512 or 256 flag calls setFilterParams again, without reloading
                    // the preset.
                    case R.id.chk_is512:
                        GlobalVars.is512 = isChecked;
                        Log.e("TimeCheck", " is512 : " + GlobalVars.is512);
                        setFilterParams();
                        break;
                    case R.id.chk_is256:
                        GlobalVars.is256 = isChecked;
                        Log.e("TimeCheck", " is256 : " + GlobalVars.is256);
                        setFilterParams();
                        break;
                    case R.id.chk_same:
                        GlobalVars.isSame = isChecked;
                        Log.e("TimeCheck", " isSame : " + GlobalVars.isSame);
                        // This re-applies the preset for the current filteridx with the new isSame
                        // value before setFilterParams runs, the same order the radio handlers
                        // use. The is512 and is256 cases skip this step.
                        GlobalVars.setFilterSetting(GlobalVars.filteridx);
                        setFilterParams();
                        break;
                    default:
                        break;
                }
                // This is posted for every checkbox, including ids the switch does not match, so
                // any toggle sends message 3 to scanHanlder.
                scanHanlder.sendEmptyMessage(3);

                // An exception from refresh is printed and swallowed, so the GlobalVars update and
                // message 3 above still stand and the checkbox keeps its new state.
                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        };

        chk_nlm.setOnCheckedChangeListener(checkedListener);
        chk_nlm2.setOnCheckedChangeListener(checkedListener);
        chk_prebnw.setOnCheckedChangeListener(checkedListener);
        chk_postbnw.setOnCheckedChangeListener(checkedListener);
        chk_lap1024.setOnCheckedChangeListener(checkedListener);
        chk_scaled1024.setOnCheckedChangeListener(checkedListener);
        chk_1024.setOnCheckedChangeListener(checkedListener);
        chk_is512.setOnCheckedChangeListener(checkedListener);
        chk_is256.setOnCheckedChangeListener(checkedListener);
        chk_same.setOnCheckedChangeListener(checkedListener);
        chk_isPreFilter.setOnCheckedChangeListener(checkedListener);


        txt_proctime = (TextView)findViewById(R.id.txt_proctime);
        txt_py1_h = (TextView)findViewById(R.id.txt_py1_h);
        txt_py1_tw = (TextView)findViewById(R.id.txt_py1_tw);
        txt_py1_sw = (TextView)findViewById(R.id.txt_py1_sw);
        txt_py1_g = (TextView)findViewById(R.id.txt_py1_g);
        txt_py1_w = (TextView)findViewById(R.id.txt_py1_w);
        txt_py2_h = (TextView)findViewById(R.id.txt_py2_h);
        txt_py2_tw = (TextView)findViewById(R.id.txt_py2_tw);
        txt_py2_sw = (TextView)findViewById(R.id.txt_py2_sw);
        txt_py2_g = (TextView)findViewById(R.id.txt_py2_g);
        txt_py2_w = (TextView)findViewById(R.id.txt_py2_w);
        txt_py3_h = (TextView)findViewById(R.id.txt_py3_h);
        txt_py3_tw = (TextView)findViewById(R.id.txt_py3_tw);
        txt_py3_sw = (TextView)findViewById(R.id.txt_py3_sw);
        txt_py3_g = (TextView)findViewById(R.id.txt_py3_g);
        txt_py3_w = (TextView)findViewById(R.id.txt_py3_w);

        txt_lap1024 = (TextView)findViewById(R.id.txt_lap1024);
        txt_fav = (TextView)findViewById(R.id.txt_fav);
        txt_bnw = (TextView)findViewById(R.id.txt_bnw);

        seek_py1_h = (SeekBar)findViewById(R.id.seek_py1_h);
        seek_py1_tw = (SeekBar)findViewById(R.id.seek_py1_tw);
        seek_py1_sw = (SeekBar)findViewById(R.id.seek_py1_sw);
        seek_py1_g = (SeekBar)findViewById(R.id.seek_py1_g);
        seek_py1_w = (SeekBar)findViewById(R.id.seek_py1_w);
        seek_py2_h = (SeekBar)findViewById(R.id.seek_py2_h);
        seek_py2_tw = (SeekBar)findViewById(R.id.seek_py2_tw);
        seek_py2_sw = (SeekBar)findViewById(R.id.seek_py2_sw);
        seek_py2_g = (SeekBar)findViewById(R.id.seek_py2_g);
        seek_py2_w = (SeekBar)findViewById(R.id.seek_py2_w);
        seek_py3_h = (SeekBar)findViewById(R.id.seek_py3_h);
        seek_py3_tw = (SeekBar)findViewById(R.id.seek_py3_tw);
        seek_py3_sw = (SeekBar)findViewById(R.id.seek_py3_sw);
        seek_py3_g = (SeekBar)findViewById(R.id.seek_py3_g);
        seek_py3_w = (SeekBar)findViewById(R.id.seek_py3_w);


        seek_lap1024 = (SeekBar)findViewById(R.id.seek_lap1024);
        seek_fav = (SeekBar)findViewById(R.id.seek_fav);
        seek_bnw = (SeekBar)findViewById(R.id.seek_bnw);

        // These maxima bound the values written to GlobalVars, with the default minimum of 0: h,
        // tw and sw take 0 to 20, g takes 0 to 7 and w takes 0 to 10. They are set before the
        // listener is attached, so any clamping of the current progress here does not fire it.
        seek_py1_h.setMax(20);
        seek_py1_tw.setMax(20);
        seek_py1_sw.setMax(20);
        seek_py1_g.setMax(7);
        seek_py1_w.setMax(10);
        seek_py2_h.setMax(20);
        seek_py2_tw.setMax(20);
        seek_py2_sw.setMax(20);
        seek_py2_g.setMax(7);
        seek_py2_w.setMax(10);
        seek_py3_h.setMax(20);
        seek_py3_tw.setMax(20);
        seek_py3_sw.setMax(20);
        seek_py3_g.setMax(7);
        seek_py3_w.setMax(10);

        // lap1024 takes 0 to 10, fav takes 0 to 100 and bnw takes 0 to 40.
        seek_lap1024.setMax(10);
        seek_fav.setMax(100);
        seek_bnw.setMax(40);

        rd_fmode0 = (RadioButton)findViewById(R.id.rd_fmode0);
        rd_fmode1 = (RadioButton)findViewById(R.id.rd_fmode1);
        rd_fmode2 = (RadioButton)findViewById(R.id.rd_fmode2);
        rd_fmode3 = (RadioButton)findViewById(R.id.rd_fmode3);

        rd_fmode7 = (RadioButton)findViewById(R.id.rd_fmode7);
        rd_fmode8 = (RadioButton)findViewById(R.id.rd_fmode8);
        rd_fmode9 = (RadioButton)findViewById(R.id.rd_fmode9);
        rd_fmode10 = (RadioButton)findViewById(R.id.rd_fmode10);
        rd_fmode11 = (RadioButton)findViewById(R.id.rd_fmode11);

        // Every radio handler runs the same sequence: set the index, apply its preset, set the
        // params, post message 3 and refresh. Keep the preset step before setFilterParams.
        rd_fmode0.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 0;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        rd_fmode1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 1;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        rd_fmode2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 2;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        rd_fmode3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 3;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


        // rd_fmode7, 8 and 9 select indices 1, 2 and 3, the same as rd_fmode1 to 3, while
        // rd_fmode10 and 11 select 4 and 5; the number in a button's name is not its filter index.
        rd_fmode7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 1;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        rd_fmode8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 2;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        rd_fmode9.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 3;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        rd_fmode10.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 4;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        rd_fmode11.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GlobalVars.filteridx = 5;
                GlobalVars.setFilterSetting(GlobalVars.filteridx);
                setFilterParams();

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });



        // One listener serves all seek bars and dispatches on the view id. A new seek bar needs a
        // case here, a setMax call above and a registration below.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                switch(seekBar.getId()){
                    case R.id.seek_py1_h:
                        // The py seek bars write to GlobalVars fields named txt_*. Those fields
                        // hold the int progress, not the TextViews of the same name in this class.
                        GlobalVars.txt_py1_h = progress;
                        txt_py1_h.setText(""+progress);
                        break;
                    case R.id.seek_py1_tw:
                        GlobalVars.txt_py1_tw = progress;
                        txt_py1_tw.setText(""+progress);
                        break;
                    case R.id.seek_py1_sw:
                        GlobalVars.txt_py1_sw = progress;
                        txt_py1_sw.setText(""+progress);
                        break;
                    case R.id.seek_py1_g:
                        GlobalVars.txt_py1_g = progress;
                        txt_py1_g.setText(""+progress);
                        break;
                    case R.id.seek_py1_w:
                        GlobalVars.txt_py1_w = progress;
                        txt_py1_w.setText(""+progress);
                        break;
                    case R.id.seek_py2_h:
                        GlobalVars.txt_py2_h = progress;
                        txt_py2_h.setText(""+progress);
                        break;
                    case R.id.seek_py2_tw:
                        GlobalVars.txt_py2_tw = progress;
                        txt_py2_tw.setText(""+progress);
                        break;
                    case R.id.seek_py2_sw:
                        GlobalVars.txt_py2_sw = progress;
                        txt_py2_sw.setText(""+progress);
                        break;
                    case R.id.seek_py2_g:
                        GlobalVars.txt_py2_g = progress;
                        txt_py2_g.setText(""+progress);
                        break;
                    case R.id.seek_py2_w:
                        GlobalVars.txt_py2_w = progress;
                        txt_py2_w.setText(""+progress);
                        break;
                    case R.id.seek_py3_h:
                        GlobalVars.txt_py3_h = progress;
                        txt_py3_h.setText(""+progress);
                        break;
                    case R.id.seek_py3_tw:
                        GlobalVars.txt_py3_tw = progress;
                        txt_py3_tw.setText(""+progress);
                        break;
                    case R.id.seek_py3_sw:
                        GlobalVars.txt_py3_sw = progress;
                        txt_py3_sw.setText(""+progress);
                        break;
                    case R.id.seek_py3_g:
                        GlobalVars.txt_py3_g = progress;
                        txt_py3_g.setText(""+progress);
                        break;
                    case R.id.seek_py3_w:
                        GlobalVars.txt_py3_w = progress;
                        txt_py3_w.setText(""+progress);
                        break;
                    case R.id.seek_lap1024:
                        GlobalVars.txt_lap1024 = progress;
                        txt_lap1024.setText(""+progress);
                        break;
                    case R.id.seek_fav:
                        // fav and bnw store into FavVal and BnWth.
                        GlobalVars.FavVal = progress;
                        txt_fav.setText(""+progress);
                        break;
                    case R.id.seek_bnw:
                        GlobalVars.BnWth = progress;
                        txt_bnw.setText(""+progress);
                        break;
                }

                scanHanlder.sendEmptyMessage(3);

                try{
                    mScanImageView.refresh();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // Tracking start and stop need no handling, because every progress step is handled in
            // onProgressChanged.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        seek_py1_h.setOnSeekBarChangeListener(seekListener);
        seek_py1_tw.setOnSeekBarChangeListener(seekListener);
        seek_py1_sw.setOnSeekBarChangeListener(seekListener);
        seek_py1_g.setOnSeekBarChangeListener(seekListener);
        seek_py1_w.setOnSeekBarChangeListener(seekListener);
        seek_py2_h.setOnSeekBarChangeListener(seekListener);
        seek_py2_tw.setOnSeekBarChangeListener(seekListener);
        seek_py2_sw.setOnSeekBarChangeListener(seekListener);
        seek_py2_g.setOnSeekBarChangeListener(seekListener);
        seek_py2_w.setOnSeekBarChangeListener(seekListener);
        seek_py3_h.setOnSeekBarChangeListener(seekListener);
        seek_py3_tw.setOnSeekBarChangeListener(seekListener);
        seek_py3_sw.setOnSeekBarChangeListener(seekListener);
        seek_py3_g.setOnSeekBarChangeListener(seekListener);
        seek_py3_w.setOnSeekBarChangeListener(seekListener);
        seek_lap1024.setOnSeekBarChangeListener(seekListener);
        seek_fav.setOnSeekBarChangeListener(seekListener);
        seek_bnw.setOnSeekBarChangeListener(seekListener);

        // This runs after every listener is attached, so any checked or progress change that
        // setFilterSetting or setFilterParams makes on these widgets also goes through the
        // listeners and posts message 3.
        GlobalVars.setFilterSetting(GlobalVars.filteridx);

        setFilterParams();
    }

}
