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
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

/**
 * Screen for the recorded scan that binds the filter checkboxes, radio modes and sliders to the
 * shared fields in GlobalVars and redraws the scan view after each change.
 */
public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {

    LinearLayout ly_filter;
    
    private TestScanView mScanImageView;
    
    // filter value
    TextView txt_proctime;
    CheckBox chk_nlm, chk_nlm2, chk_prebnw, chk_postbnw, chk_lap1024, chk_scaled1024, chk_1024, chk_is512, chk_is256, chk_same, chk_isPreFilter;
    RadioButton rd_fmode0, rd_fmode1, rd_fmode2, rd_fmode3, rd_fmode7, rd_fmode8, rd_fmode9, rd_fmode10, rd_fmode11;

    TextView txt_py1_h, txt_py2_h, txt_py3_h;
    TextView txt_py1_tw, txt_py2_tw, txt_py3_tw;
    TextView txt_py1_sw, txt_py2_sw, txt_py3_sw;
    TextView txt_py1_g, txt_py2_g, txt_py3_g;
    TextView txt_py1_w, txt_py2_w, txt_py3_w;
    TextView txt_lap1024, txt_fav, txt_bnw;

    SeekBar seek_py1_h, seek_py2_h, seek_py3_h;
    SeekBar seek_py1_tw, seek_py2_tw, seek_py3_tw;
    SeekBar seek_py1_sw, seek_py2_sw, seek_py3_sw;
    SeekBar seek_py1_g, seek_py2_g, seek_py3_g;
    SeekBar seek_py1_w, seek_py2_w, seek_py3_w;
    SeekBar seek_lap1024, seek_fav, seek_bnw;
    
    ToggleButton btn_screc;

    /**
     * Looks up and rebinds every filter control on each call, whatever visible is. Only ly_filter
     * is null-checked, so every other id used below must exist in the current layout or a
     * NullPointerException follows.
     */
    public void setNLM(boolean visible) {
    	ly_filter = (LinearLayout)findViewById(R.id.ly_filter);
    	if (visible) {
    		if (ly_filter!=null) {
    			// The panel is shown only when devType is not 2. Hiding it has no such condition.
    			if (GlobalVars.devType!=2) ly_filter.setVisibility(View.VISIBLE);
    		}
    	}
    	else {
    		if (ly_filter!=null) ly_filter.setVisibility(View.GONE);
    	}
    	
    	// The record toggle is hidden on every call, in both branches.
    	btn_screc = (ToggleButton) findViewById(R.id.btn_screc);
    	btn_screc.setVisibility(View.GONE);
    	btn_screc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}});
    	
		chk_nlm = (CheckBox) findViewById(R.id.chk_nlm);
		chk_nlm2 = (CheckBox) findViewById(R.id.chk_nlm2);
		chk_prebnw = (CheckBox) findViewById(R.id.chk_prebnw);
		chk_postbnw = (CheckBox) findViewById(R.id.chk_postbnw);
		chk_lap1024 = (CheckBox) findViewById(R.id.chk_lap1024);
		chk_scaled1024 = (CheckBox) findViewById(R.id.chk_scaled1024);
		chk_1024 = (CheckBox) findViewById(R.id.chk_1024);
		
		chk_is512 = (CheckBox) findViewById(R.id.chk_is512);
		chk_is256 = (CheckBox) findViewById(R.id.chk_is256);
		chk_same = (CheckBox) findViewById(R.id.chk_same);
		chk_isPreFilter = (CheckBox) findViewById(R.id.chk_isPreFilter);
		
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
		
		// The boxes are given their GlobalVars state above before this listener is attached, so
		// that setup does not write values back or send message 3 while the screen is still being
		// bound.
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		    	// An id that matches no case changes no field, but it still sends message 3 and
		    	// refreshes the view.
		    	switch(buttonView.getId()) {
		    	case R.id.chk_nlm:
		    		GlobalVars.isNLM = isChecked;
		    		break;
		    	case R.id.chk_nlm2:
		    		GlobalVars.isNLM2 = isChecked;
		    		break;
		    	case R.id.chk_prebnw:
		    		GlobalVars.prebnw = isChecked;
		    		break;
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
		    		// The isPreFilter box itself is not re-checked here, so after toggling
		    		// chk_1024 its shown state can differ from GlobalVars.isPreFilter until setNLM
		    		// runs again.
		    		GlobalVars.chk_1024 = isChecked;
		    		// falls through: chk_1024 also sets isPreFilter
		    	case R.id.chk_isPreFilter:
		    		GlobalVars.isPreFilter = isChecked;
		    		break;
		    	
		    	// The 512 and 256 flags only log and push values to the controls. They do not
		    	// re-apply the filter index the way isSame does.
		    	case R.id.chk_is512 : 
		    		GlobalVars.is512 = isChecked;
		    		Log.e("TimeCheck", " is512 : " + GlobalVars.is512);
		    		setFilterParams();
		    		break;
		    	case R.id.chk_is256 :
		    		GlobalVars.is256 = isChecked;
		    		Log.e("TimeCheck", " is256 : " + GlobalVars.is256); 
		    		setFilterParams();
		    		break;
		    	case R.id.chk_same : 
		    		GlobalVars.isSame = isChecked;
		    		Log.e("TimeCheck", " isSame : " + GlobalVars.isSame); 
		    		// A change to isSame re-applies the current filter index before the values are
		    		// pushed to the controls, in the same order the radio handlers use.
		    		GlobalVars.setFilterSetting(GlobalVars.filteridx);
		    		setFilterParams();
		    		break;
		    	}
		    	// Every checkbox change sends the same message 3, whatever field it touched.
		    	scanHanlder.sendEmptyMessage(3);
		    	
				// Any exception from refresh is printed and dropped, so a failed redraw does not
				// stop the handler after GlobalVars has already been updated.
				try {
					mScanImageView.refresh();
				} catch(Exception e) {
					e.printStackTrace();
				}
		    }
		};
		chk_nlm.setOnCheckedChangeListener(checkListener);
		chk_nlm2.setOnCheckedChangeListener(checkListener);
		chk_prebnw.setOnCheckedChangeListener(checkListener);
		chk_postbnw.setOnCheckedChangeListener(checkListener);
		chk_lap1024.setOnCheckedChangeListener(checkListener);
		chk_scaled1024.setOnCheckedChangeListener(checkListener);
		chk_1024.setOnCheckedChangeListener(checkListener);
		chk_is512.setOnCheckedChangeListener(checkListener);
		chk_is256.setOnCheckedChangeListener(checkListener);
		chk_same.setOnCheckedChangeListener(checkListener);
		chk_isPreFilter.setOnCheckedChangeListener(checkListener);
		
		txt_proctime = (TextView) findViewById(R.id.txt_proctime);
		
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
		
		seek_py1_h = (SeekBar) findViewById(R.id.seek_py1_h);
		seek_py1_tw = (SeekBar) findViewById(R.id.seek_py1_tw);
		seek_py1_sw = (SeekBar) findViewById(R.id.seek_py1_sw);
		seek_py1_g = (SeekBar) findViewById(R.id.seek_py1_g);
		seek_py1_w = (SeekBar) findViewById(R.id.seek_py1_w);
		
		seek_py2_h = (SeekBar) findViewById(R.id.seek_py2_h);
		seek_py2_tw = (SeekBar) findViewById(R.id.seek_py2_tw);
		seek_py2_sw = (SeekBar) findViewById(R.id.seek_py2_sw);
		seek_py2_g = (SeekBar) findViewById(R.id.seek_py2_g);
		seek_py2_w = (SeekBar) findViewById(R.id.seek_py2_w);
		
		seek_py3_h = (SeekBar) findViewById(R.id.seek_py3_h);
		seek_py3_tw = (SeekBar) findViewById(R.id.seek_py3_tw);
		seek_py3_sw = (SeekBar) findViewById(R.id.seek_py3_sw);
		seek_py3_g = (SeekBar) findViewById(R.id.seek_py3_g);
		seek_py3_w = (SeekBar) findViewById(R.id.seek_py3_w);
		
		seek_lap1024 = (SeekBar) findViewById(R.id.seek_lap1024);
		seek_fav = (SeekBar) findViewById(R.id.seek_fav);
		seek_bnw = (SeekBar) findViewById(R.id.seek_bnw);

		
		// Sliders start at 0 and the progress is stored unchanged. For example, a py1_h slider at
		// 13 puts 13 in GlobalVars.txt_py1_h, and its range is 0 to 20.
		seek_py1_h.setMax(20);
		seek_py1_tw.setMax(20);
		seek_py1_sw.setMax(20);
		// The g sliders go from 0 to 7 and the w sliders from 0 to 10, for each of the three py
		// groups.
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
		
		// lap1024 runs from 0 to 10, fav from 0 to 100 and bnw from 0 to 40. These are also the
		// largest values a drag can store in FavVal and BnWth.
		seek_lap1024.setMax(10);
		seek_fav.setMax(100);
		seek_bnw.setMax(40);
		
		rd_fmode0 = (RadioButton) findViewById(R.id.rd_fmode0);
		rd_fmode1 = (RadioButton) findViewById(R.id.rd_fmode1);
		rd_fmode2 = (RadioButton) findViewById(R.id.rd_fmode2);
		rd_fmode3 = (RadioButton) findViewById(R.id.rd_fmode3);
		rd_fmode7 = (RadioButton) findViewById(R.id.rd_fmode7);
		rd_fmode8 = (RadioButton) findViewById(R.id.rd_fmode8);
		rd_fmode9 = (RadioButton) findViewById(R.id.rd_fmode9);
		rd_fmode10 = (RadioButton) findViewById(R.id.rd_fmode10);
		rd_fmode11 = (RadioButton) findViewById(R.id.rd_fmode11);
		
		// Each mode button sets the index, applies it, pushes the values to the controls, then
		// sends message 3 and redraws. The last two steps also repeat for every slider that
		// setFilterParams moves.
		rd_fmode0.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 0; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 1; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 2; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 3; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		// rd_fmode7 through rd_fmode11 map to filter indexes 1 to 5, so rd_fmode7 and rd_fmode1
		// both select index 1, and rd_fmode8 and rd_fmode2 both select index 2.
		rd_fmode7.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 1; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode8.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 2; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode9.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 3; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode10.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 4; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		rd_fmode11.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { 
			GlobalVars.filteridx = 5; GlobalVars.setFilterSetting(GlobalVars.filteridx);
			setFilterParams();
	    	scanHanlder.sendEmptyMessage(3);
			try {
				mScanImageView.refresh();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} });
		
		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
			// SeekBar calls this for setProgress as well as for drags, and fromUser is not
			// checked. Any code that sets progress therefore also writes GlobalVars and sends
			// message 3.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				switch(seekBar.getId()) {
					case R.id.seek_bnw:{
						GlobalVars.BnWth = progress;
						// The label shows the raw progress, the same number stored in GlobalVars.
						txt_bnw.setText(""+progress);
					}
					break;
					case R.id.seek_fav:{
						GlobalVars.FavVal = progress;
						txt_fav.setText(""+progress);
					}
					break;
					case R.id.seek_lap1024:{
						GlobalVars.txt_lap1024 = progress;
						txt_lap1024.setText(""+progress);
					}
					break;
					case R.id.seek_py1_h:{
						GlobalVars.txt_py1_h = progress;
						txt_py1_h.setText(""+progress);
					}
					break;
					case R.id.seek_py1_g:{
						GlobalVars.txt_py1_g = progress;
						txt_py1_g.setText(""+progress);
					}
					break;
					case R.id.seek_py1_sw:{
						GlobalVars.txt_py1_sw = progress;
						txt_py1_sw.setText(""+progress);
					}
					break;
					case R.id.seek_py1_tw:{
						GlobalVars.txt_py1_tw = progress;
						txt_py1_tw.setText(""+progress);
					}
					break;
					case R.id.seek_py1_w:{
						GlobalVars.txt_py1_w = progress;
						txt_py1_w.setText(""+progress);
					}
					break;
					case R.id.seek_py2_h:{
						GlobalVars.txt_py2_h = progress;
						txt_py2_h.setText(""+progress);
					}
					break;
					case R.id.seek_py2_g:{
						GlobalVars.txt_py2_g = progress;
						txt_py2_g.setText(""+progress);
					}
					break;	
					case R.id.seek_py2_sw:{
						GlobalVars.txt_py2_sw = progress;
						txt_py2_sw.setText(""+progress);
					}
					break;
					case R.id.seek_py2_tw:{
						GlobalVars.txt_py2_tw = progress;
						txt_py2_tw.setText(""+progress);
					}
					break;
					case R.id.seek_py2_w:{
						GlobalVars.txt_py2_w = progress;
						txt_py2_w.setText(""+progress);
					}
					break;
					case R.id.seek_py3_h:{
						GlobalVars.txt_py3_h = progress;
						txt_py3_h.setText(""+progress);
					}
					break;
					case R.id.seek_py3_g:{
						GlobalVars.txt_py3_g = progress;
						txt_py3_g.setText(""+progress);
					}
					break;	
					case R.id.seek_py3_sw:{
						GlobalVars.txt_py3_sw = progress;
						txt_py3_sw.setText(""+progress);
					}
					break;
					case R.id.seek_py3_tw:{
						GlobalVars.txt_py3_tw = progress;
						txt_py3_tw.setText(""+progress);
					}
					break;
					case R.id.seek_py3_w:{
						GlobalVars.txt_py3_w = progress;
						txt_py3_w.setText(""+progress);
					}
					break;
				}
				
		    	scanHanlder.sendEmptyMessage(3);
				
				try {
					mScanImageView.refresh();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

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
		
		// This runs only after every listener is attached. Any control state that setFilterParams
		// changes therefore goes through the same handlers as a user change.
		GlobalVars.setFilterSetting(GlobalVars.filteridx);
		setFilterParams();
    }
    
    
    }
