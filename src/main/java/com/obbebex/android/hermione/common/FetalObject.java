/*
 * Keeps up to five fetal measurements and up to three volume dimensions as DrawObject entries, and
 * mirrors them into text views inside the given diagnosis layout. drawObject stores an entry in a
 * slot, then rebuilds every shown label from all filled slots and works out either an estimated
 * weight (labelled "EWF") or a volume. clearObject empties one slot or a whole panel and hides
 * whatever no longer has data. modeChange picks which of the two panels is visible. Both arrays
 * are public, so callers share the same slot state that these methods read and write.
 */
package com.obbebex.android.hermione.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbebex.hermionedroid_ce.R;

public class FetalObject {
	/**
	 * Slot 0 is never cleared by name in clearObject, but every loop over the slots still counts
	 * it and draws it if filled.
	 */
	public DrawObject[] arrFetalObj = new DrawObject[6];	//index 1~5: BPD,HC,FL,AC,CRL
	public DrawObject[] arrVolumeObj = new DrawObject[4];	//index 1~3: Width,Height,Length
	
	LinearLayout ly_diaginfo,
	ly_fetal_info,
	ly_ewf,
	ly_volume_info,
	ly_volume;
	
	Button btn_fetaldel,btn_volumedel;
	TextView 
	txt_ewf,	txt_bpd,    txt_hc,     txt_fl,    txt_ac,    txt_crl, 
	txt_width,  txt_height, txt_length, txt_volume;
	
	Context ctx;
	
	/**
	 * Mode 0 shows the fetal panel and hides the volume panel, and mode 1 does the reverse; any
	 * other value leaves both panels as they are.
	 */
	public void modeChange(int Mode){
		//FETAL 모드
		if(Mode==0){
			ly_fetal_info.setVisibility(View.VISIBLE);
			ly_volume_info.setVisibility(View.GONE);
		}
		//VOLUME 모드
		else if(Mode==1){
			ly_fetal_info.setVisibility(View.GONE);
			ly_volume_info.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Every view is looked up inside ly_diaginfo, so that layout must contain each id used here,
	 * or registering the click listeners throws NullPointerException.
	 */
	public FetalObject(Context ctx, LinearLayout ly_diaginfo){
		this.ctx = ctx;
		this.ly_diaginfo = ly_diaginfo;
		
		ly_fetal_info = (LinearLayout)this.ly_diaginfo.findViewById(R.id.ly_fetal_info);
		ly_volume_info = (LinearLayout)this.ly_diaginfo.findViewById(R.id.ly_volume_info);
		btn_fetaldel = (Button)this.ly_diaginfo.findViewById(R.id.d_btn_fetaldel);
		// The listener uses ly_ewf and the text fields, which are assigned only further down; this
		// works because clicks can only arrive after the constructor has finished.
		btn_fetaldel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_ewf.setVisibility(View.GONE);
				txt_bpd.setVisibility(View.GONE);
				txt_hc.setVisibility(View.GONE);
				txt_fl.setVisibility(View.GONE);
				txt_ac.setVisibility(View.GONE);
				txt_crl.setVisibility(View.GONE);
				btn_fetaldel.setVisibility(View.GONE);
				clearObject(0,0);
				// Only after the views and slots are cleared is message 13008 sent to the scan
				// handler.
				GlobalVars.scanHanlder.sendEmptyMessage(13008);
			}
		});
		
		ly_ewf = (LinearLayout)this.ly_diaginfo.findViewById(R.id.d_ly_ewf);
		txt_bpd = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_bpd);
		txt_hc = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_hc);
		txt_fl = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_fl);
		txt_ac = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_ac);
		txt_crl = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_crl);
		txt_ewf = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_ewf);

		btn_volumedel = (Button)this.ly_diaginfo.findViewById(R.id.d_btn_volumedel);
		// Same pattern for the volume panel: clearObject(1,0) drops all three dimensions, then
		// message 130081 goes to the scan handler.
		btn_volumedel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_volume.setVisibility(View.GONE);
				txt_width.setVisibility(View.GONE);
				txt_height.setVisibility(View.GONE);
				txt_length.setVisibility(View.GONE);
				btn_volumedel.setVisibility(View.GONE);
				clearObject(1,0);
				GlobalVars.scanHanlder.sendEmptyMessage(130081);
			}
		});
		ly_volume = (LinearLayout)this.ly_diaginfo.findViewById(R.id.d_ly_volume);
		txt_width = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_width);
		txt_height = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_height);
		txt_length = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_length);
		txt_volume = (TextView)this.ly_diaginfo.findViewById(R.id.d_txt_volume);
	}

	/**
	 * Returns true only when nothing is left on the chosen panel, either after a clear-all (i ==
	 * 0) or when removing slot i empties the array. It returns false when other slots still hold
	 * data, or when mode is neither 0 nor 1. i must lie within the array (0..5 for mode 0, 0..3
	 * for mode 1); a larger value throws ArrayIndexOutOfBoundsException, which this method does
	 * not catch.
	 */
	public boolean clearObject(int mode,int i){
		//FETALJOB
		if(mode==0){				
			if(i==0){
				txt_bpd.setVisibility(View.GONE);
				txt_hc.setVisibility(View.GONE);
				txt_fl.setVisibility(View.GONE);
				txt_ac.setVisibility(View.GONE);	
				txt_crl.setVisibility(View.GONE);	
				// A new array replaces the old one, so a caller still holding the previous array
				// reference keeps its old entries.
				arrFetalObj = new DrawObject[6];
				btn_fetaldel.setVisibility(View.GONE);
				ly_ewf.setVisibility(View.GONE);
				txt_ewf.setText("");
				return true;
			}
			//SINGLE ITEM
			else{
				switch (i) {
				case 1:	//BPD
					txt_bpd.setVisibility(View.GONE);
					break;
				case 2:	//HC
					txt_hc.setVisibility(View.GONE);
					break;
				case 3:	//FL
					txt_fl.setVisibility(View.GONE);
					break;
				case 4:	//AC
					txt_ac.setVisibility(View.GONE);
					break;
				case 5:	//CRL
					txt_crl.setVisibility(View.GONE);
					break;
				}
				
				// The label is hidden by slot number i, while drawObject shows labels by each
				// entry's getIndex(). The two agree only when every entry is stored in the slot
				// equal to its index.
				arrFetalObj[i] = null;
				int c= 0;
				
				// All six slots are counted, including slot 0, to decide whether the EWF line and
				// delete button go too. For example, removing BPD while HC remains gives c = 1, so
				// both stay and false is returned.
				for(int ii=0;ii<6;ii++){
					if(arrFetalObj[ii]!=null)
						c++;
				}
				
				if(c==0){
					ly_ewf.setVisibility(View.GONE);
					txt_ewf.setText("");
					btn_fetaldel.setVisibility(View.GONE);
					return true;
				}
			}
		}
		else if(mode==1){
			//ALL
			if(i==0){
				txt_length.setVisibility(View.GONE);
				txt_height.setVisibility(View.GONE);
				txt_width.setVisibility(View.GONE);
				arrVolumeObj = new DrawObject[4];
				btn_volumedel.setVisibility(View.GONE);
				ly_volume.setVisibility(View.GONE);
				txt_volume.setText("");
				return true;
			}
			//SINGLE ITEM
			else{
				switch (i) {
				case 1:	//WIDTH
					txt_width.setVisibility(View.GONE);
					break;
				case 2:	//HEIGHT
					txt_height.setVisibility(View.GONE);
					break;
				case 3:	//LENGTH
					txt_length.setVisibility(View.GONE);
					break;
				}
				arrVolumeObj[i] = null;
				int c=0;
				
				// The same count runs over all four volume slots. The volume line and delete
				// button are hidden only when no dimension remains.
				for(int ii=0;ii<4;ii++){
					if(arrVolumeObj[ii]!=null)
						c++;
				}
				
				if(c==0){
					ly_volume.setVisibility(View.GONE);
					txt_volume.setText("");
					btn_volumedel.setVisibility(View.GONE);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Stores dos in slot i, then redraws from scratch; passing null empties the slot without
	 * hiding its label. Each filled slot is shown by its getIndex(), so a later slot with the same
	 * index overrides the value read from an earlier one. Any exception, such as i outside the
	 * array, is caught and printed, and the views already updated stay as they are.
	 */
	public void drawObject(int mode, int i, DrawObject dos) {
		try {
			//FETAL JOB
			if(mode==0){
				// A value left at 0 counts as absent, because each formula below is chosen by
				// testing its inputs with > 0.
				double bpd=0,hc=0,ac=0,fl=0,ewf=0,crl=0;
				arrFetalObj[i] = dos;
				
				String msg = "";
				for(int ii=0;ii<6;ii++){
					if(arrFetalObj[ii]!=null){
						msg = arrFetalObj[ii].getMsg();
						
						switch (arrFetalObj[ii].getIndex()) {
						case 1 :	//BPD
							bpd = arrFetalObj[ii].getVal();
							txt_bpd.setText(""+msg);
							txt_bpd.setVisibility(View.VISIBLE);
							btn_fetaldel.setVisibility(View.VISIBLE);
							break;
						case 2 :	//HC
							hc = arrFetalObj[ii].getVal();
							txt_hc.setText(""+msg);
							txt_hc.setVisibility(View.VISIBLE);
							btn_fetaldel.setVisibility(View.VISIBLE);
							break;
						case 3 :	//FL
							fl = arrFetalObj[ii].getVal();
							txt_fl.setText(""+msg);
							txt_fl.setVisibility(View.VISIBLE);
							btn_fetaldel.setVisibility(View.VISIBLE);
							break;
						case 4 :	//AC
							ac = arrFetalObj[ii].getVal();
							txt_ac.setText(""+msg);
							txt_ac.setVisibility(View.VISIBLE);
							btn_fetaldel.setVisibility(View.VISIBLE);
							break;
						case 5 :	//CRL
							crl = arrFetalObj[ii].getVal();
							txt_crl.setText(""+msg);
							txt_crl.setVisibility(View.VISIBLE);
							btn_fetaldel.setVisibility(View.VISIBLE);
							break;
						}
					}
				}

				// EFW
				if(ac >0&& fl>0 &&bpd>0&& hc>0){
					// The first matching case wins, in this order: AC+FL+BPD+HC, AC+FL+BPD,
					// AC+FL+HC, AC+HC, AC+FL. Each case raises 10 to a sum of the measurements and
					// their products. Without AC, or with AC as the only measurement, ewf stays 0
					// and the weight line is hidden.
					ewf = Math.pow(10, 1.3595999479293823 
							- (0.003860000055283308 * ac * fl) 
							+ (0.006399999838322401 * hc) 
							+ (0.0006099999882280827 * bpd * ac) 
							+ (0.042399998754262924 * ac) 
							+ (0.17399999499320984 * fl));
				}
				else if(ac>0&& fl>0&& bpd>0){
					ewf = Math.pow(10, 1.3350000381469727 
							- (0.0034000000450760126 * ac * fl) 
							+ (0.03159999847412109 * bpd)
							+ (0.04569999873638153 * ac) 
							+ (0.16230000555515289 * fl));
				}
				else if(ac>0&& fl>0&& hc>0){
					ewf = Math.pow(10, 1.3259999752044678
							- (0.0032599999103695154 * ac * fl) 
							+ (0.010700000450015068 * hc) 
							+ (0.04380000010132789 * ac) 
							+ (0.15800000727176666 * fl));
				}
				else if(ac>0&&hc>0){
					ewf = Math.pow(10, 1.1820000410079956 
							+ (0.07056999951601028 * ac) 
							- (0.00063000002410262823 *Math.pow(ac, 2)) 
							+ (0.02730000019073486 * hc) 
							- (0.0002184000040870159 * ac * hc));
				}
				else if(ac>0&& fl>0){
					ewf = Math.pow(10, 1.3597999811172485 
							+ (0.05099999904632568 * ac) 
							+ (0.18440000712871552 * fl) 
							- (0.0037000000011175871 * ac * fl));
				}
				else {
					ewf = 0;
				}
				
				//FETAL DISPLAY
				if (ewf != 0) {
					// The integer part of the looked-up value becomes weeks and its fraction
					// becomes days, since offset / (7/49) equals offset × 7. For example, 30.5
					// gives age 30 and sday 3.5, shown as "30w3d". A fraction of at most 1/7 gives
					// sday ≤ 1, so only the week is shown.
					float valAge = (float) GlobalVars.getFetalData(GlobalVars.arrEFW, ewf);
					
					int age = (int) valAge;
					
					float offset = valAge - age;
					
					float day = (float) (7.0 / 49.0);

					float sday = offset / day;

					msg = "EWF: " + String.format("%.2fg ", ewf);
					
					 if(sday >1)
						 msg = msg + String.format(" %dw%dd", age, (int) sday);
					 else
						 msg = msg + String.format(" %dw", age);
					
					ly_ewf.setVisibility(View.VISIBLE);
					txt_ewf.setText(""+msg);
				} else {
					ly_ewf.setVisibility(View.GONE);
					txt_ewf.setText("");
				}
			}
			else if(mode==1){
				//VOLUME JOB
				
				//VOLUME = (PI/6) * (A * B * C)
				float width=0,height=0,lenght=0,vol=0;
				
				// Slots 1..3 hold width, height and length, matched by getIndex() as in the fetal
				// case.
				arrVolumeObj[i] = dos;
				
				String msg = "";
				for(int ii=0;ii<4;ii++){
					if(arrVolumeObj[ii]!=null){
						msg = arrVolumeObj[ii].getMsg();
						
						switch (arrVolumeObj[ii].getIndex()) {
						case 1 :	//WIDTH
							width = (float)arrVolumeObj[ii].getVal();
							txt_width.setText(""+msg);
							txt_width.setVisibility(View.VISIBLE);
							btn_volumedel.setVisibility(View.VISIBLE);
							break;
						case 2 :	//HEIGHT
							height= (float)arrVolumeObj[ii].getVal();
							txt_height.setText(""+msg);
							txt_height.setVisibility(View.VISIBLE);
							btn_volumedel.setVisibility(View.VISIBLE);
							break;
						case 3 :	//LENGTH
							lenght = (float)arrVolumeObj[ii].getVal();
							txt_length.setText(""+msg);
							txt_length.setVisibility(View.VISIBLE);
							btn_volumedel.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
				
				// With probetype 0 all three dimensions are multiplied, so a missing length (0)
				// gives vol 0 and hides the line. Any other probe type uses 0.479 and puts 1 in
				// place of a missing length. For example, width 2, height 3 and no length give
				// 0.479 × 6 = 2.874, shown as "Volume: 2.9mL".
				if(GlobalVars.probetype==0){
					vol = 0.52F * (lenght * height * width);
				}
				else{
					if(lenght>0){
						vol = 0.479F * (lenght * height * width);
					}
					else{
						vol = 0.479F * (1 * height * width);
					}
				}
				
				if (vol != 0) {
					msg = "Volume" + ": " + String.format("%.1f", vol) + "mL";

					ly_volume.setVisibility(View.VISIBLE);
					txt_volume.setText(""+msg);
				} else {
					ly_volume.setVisibility(View.GONE);
					txt_volume.setText("");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
