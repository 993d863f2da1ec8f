package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * Replays a recorded scan file. Before the recorded settings overwrite GlobalVars, the displaced
 * values are kept in the backup_ fields.
 */
public class SnapshotActivity extends BaseActivity implements DataPacketListener {
	
	private TestScanView mScanImageView = null;

    ListView list_preset;
    SpinPresetListADT mPresetAdapter;

	FetalObject fetalObject;
	ImageButton btn_pw;
	ImageButton btn_doppler;
	ImageButton btn_mmode;
	PWDrawView pwDrawView;
	LinearLayout ly_diaginfo;
	FrameLayout image_ly;
	LinearLayout ly_ctl;
	FrameLayout ly_pwdraw;
	PWUIView pwUIView;
	MmodeDrawView mmodeDrawView;
	
	ScaleView mScaleView; // 스캔라인 표시
	SideRuler mSideRuler; // 눈금자
	LineView mLineView;   // Measure 표시
	
	TextView txt_sec1,txt_sec2,txt_sec3,txt_sec4,txt_drange,txt_gain,txt_bright;
	TextView txt_contrast;
	SeekBar section1,section2,section3,section4,seek_gain,vseek_bar;
	SeekBar seek_bright;
	SeekBar seek_contrast;
	Button swch_intert;
	SeekBar seek_pwsweep,seek_msweep;
	
	public static Context ctx;
	RandomAccessFile raf;
	RecordExtractor extractor;
	float centerx, centery;
	Float scale;
	public FrameData.FrameInfo frameinfo;
	
	boolean isFirst=true;
	int backup_lines, backup_samples;
	int backup_bright;
	int backup_probeType;
	int backup_graymapid;
	int backup_faveid;
	int backup_filterid;
	float backup_contrast;
	float backup_gamma=1.0f;
	float backup_sigmoid=0.0f;
	float backup_sigcenter=0.5f;
	
	int backup_grayMin=0, backup_grayMax=255;
	boolean backup_grayUseOffsetMin=false, backup_grayUseOffsetMax=false;

	int backup_currPreset=0;

    PWDopplerParam pwDopplerParam_bak=null;
    
    int menuIdx=1;
    
    boolean isOnDoppler=true;
    
    /**
     * Returns true as soon as the first parse succeeds and the rest is queued on the view.
     * Failures inside the posted work are only logged and never reach the caller. A failed first
     * parse shows a dialog and returns false. Any exception returns false.
     */
    public boolean ExtractRecordFile(String filePath)
	{
		try {
			// Captured before extraction changes the globals.
			backup_lines=GlobalVars.lines;
			backup_samples=GlobalVars.samples;
			raf=new RandomAccessFile(filePath, "rw");
			raf.seek(0);
            extractor=new RecordExtractor();
            extractor.backupVars();
            extractor.pInfo=GlobalVars.patientInfo;
            extractor.isInfoSetted=true;
            // A null result from the extractor would throw here and end in the generic catch,
            // returning false.
            if(!extractor.ExtractRecordFile(ctx, raf, mScanImageView.getWidth(), mScanImageView.getHeight(), 1).equals("true")){
            	Dialog ld=new Dialog(ctx);
            	showSimpleMessage(getString(R.string.DLG_TITLE_PLAYER), getString(R.string.DLG_MSG_PLAY_ERR), ld);
            	return false;
            }
            backup_probeType=GlobalVars.probetype;
            GlobalVars.probetype=extractor.probeType;
            
			// This runs after the view has been laid out, so the second extraction gets the real
			// view width and height. The first pass may have seen 0.
			mScanImageView.post(new Runnable() {
				
				@Override
				public void run() {
					extractor.ExtractRecordFile(ctx, raf, mScanImageView.getWidth(), mScanImageView.getHeight(), 1);
					centerx=mScanImageView.getWidth();
					centery=mScanImageView.getHeight();
					long s=extractor.startOfFrame;
					extractor.SyncVars(); // Global로 값을 지정한다.
					// 라인, 샘플을 바꾼다
					GlobalVars.scanHanlder.sendEmptyMessage(3);
					// Only 128 or 256 lines and 512 or 1024 samples are accepted. Samples are
					// applied only when the line count was valid. The frame length becomes
					// lines*samples plus the header, e.g. 128*512 = 65536 plus
					// FRAME_HEADER_LENGTH.
					if(extractor.linesb==128 || extractor.linesb==256){
						GlobalVars.lines=(int)extractor.linesb;
						if(extractor.samplesb==1024 || extractor.samplesb==512){
							GlobalVars.samples=(int)extractor.samplesb;
							DEFINE.ChangeFrameLength(GlobalVars.lines*GlobalVars.samples+DEFINE.FRAME_HEADER_LENGTH);
						}
					}
					
					// The depth request runs on a separate thread, so this runnable does not wait
					// for it. It reads GlobalVars.depth after SyncVars.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							requestChangeDepth(GlobalVars.depth);
						}
					}).start();
                    
                    backup_probeType=GlobalVars.probetype;
                    GlobalVars.probetype=extractor.probeType;
                    
                    backup_bright=GlobalVars.bright;
                    GlobalVars.bright=extractor.bright;
					    
						backup_graymapid=GlobalVars.graymapid;
						backup_faveid=GlobalVars.faveIdx;
						backup_filterid=GlobalVars.filteridx;
						
					if(extractor!=null){
						GlobalVars.graymapid=extractor.graymapID;
						// A filterID of -1 keeps the current filter. Frame averaging is applied
						// only when the record flags it.
						if(extractor.filterID!=-1) GlobalVars.filteridx=extractor.filterID;
						if(extractor.isFrameAve) GlobalVars.faveIdx=extractor.frameAveID;
					}
						
					backup_contrast=GlobalVars.contrast;
                    // Contrast is clamped to 0.5..1.5, so 1.8 becomes 1.5 and 0.2 becomes 0.5. The
                    // final else is reached only for NaN, because NaN fails every comparison.
                    if(extractor.contrast>=0.5f && extractor.contrast<=1.5f){
                    	GlobalVars.contrast=extractor.contrast;
                    }else if(extractor.contrast<0.5f){
                    	GlobalVars.contrast=0.5f;
                    }else if(extractor.contrast>1.5f){
                    	GlobalVars.contrast=1.5f;
                    }else
                    	GlobalVars.contrast=1.0f;
                    
                    backup_gamma=GlobalVars.gamma;
                    // Unlike contrast, a gamma outside 0.5..2.0 (or NaN) is reset to 1.0 instead
                    // of being clamped.
                    if(extractor.gamma>=0.5f && extractor.gamma<=2.0f)
                    	GlobalVars.gamma=extractor.gamma;
                    else
                    	GlobalVars.gamma=1.0f;
                    
                    // The sigmoid, gray range and preset values are copied over without range
                    // checks.
                    backup_sigmoid=GlobalVars.sigmoid;
                    GlobalVars.sigmoid=extractor.sigmoid;
                    
                    backup_sigcenter=GlobalVars.sigcenter;
                    GlobalVars.sigcenter=extractor.sigcenter;
                    
                    backup_grayMin=GlobalVars.grayMin;
                    GlobalVars.grayMin=extractor.grayMin;
                    backup_grayMax=GlobalVars.grayMax;
                    GlobalVars.grayMax=extractor.grayMax;
                    backup_grayUseOffsetMin=GlobalVars.grayUseOffsetMin;
                    GlobalVars.grayUseOffsetMin=extractor.grayUseOffsetMin;
                    backup_grayUseOffsetMax=GlobalVars.grayUseOffsetMax;
                    GlobalVars.grayUseOffsetMax=extractor.grayUseOffsetMax;
                    
                    backup_currPreset=GlobalVars.curr_preset_user;
                    GlobalVars.curr_preset_user=extractor.currPreset_user;
                    
		            // changeSettings comes before the new scale is assigned, and setScale comes
		            // after it.
		            mScanImageView.changeSettings();
                    GlobalVars.scale=extractor.scale;
		            mScanImageView.setScale();               
		            
                    // This is posted again, so the measurement overlays are rebuilt only after the
                    // rest of this runnable has finished, including frame setup and slider
                    // updates.
                    mScanImageView.post(new Runnable() {
						
						@Override
						public void run() {
							mScanImageView.setFocusGap(extractor.gapX, extractor.gapY);
							mScanImageView.invalidate();
							
							mLineView.ScaleChange();
							
							ArrayList<MeasureObject> arrMO=extractor.getMeasureObjects();
							// With no stored measurements, only the overlay restore is skipped.
							// Everything already run stays in place.
							if(arrMO==null) return;
							for(int i=0;i<arrMO.size();i++){
								MeasureObject mo=arrMO.get(i);
								// Type codes: 0 is a line, 4 is a line with a third point, 1 is an
								// arc, 2 is text, 3 is a fetal or volume result, 10..12 are PW
								// measures, and 20..22 are M-mode measures. The posted ScaleChange
								// rescales again on a later UI pass.
								if(mo.type==0){ // Line
                                	mLineView.createLine(mo.x, mo.y, mo.x2, mo.y2, mo.Fetaltype, mo.VolumeType);
                                	mLineView.ScaleChange();
									scanHanlder.sendEmptyMessage(3);
									mLineView.post(new Runnable() {
										
										@Override
										public void run() {
											mLineView.ScaleChange();
										}
									});
                                }else if(mo.type==4){
                                	mLineView.createLine(mo.x, mo.y, mo.x2, mo.y2, mo.x3, mo.y3, mo.Fetaltype, mo.VolumeType, true);
                                	mLineView.ScaleChange();
									scanHanlder.sendEmptyMessage(3);
									mLineView.post(new Runnable() {
										
										@Override
										public void run() {
											mLineView.ScaleChange();
										}
									});
                                }else if(mo.type==1){ // arc
                                	mLineView.createArc(mo.x, mo.y, mo.x2, mo.y2, mo.x3, mo.y3, mo.x4, mo.y4, mo.Fetaltype);
                                	mLineView.ScaleChange();
									scanHanlder.sendEmptyMessage(3);
                                }else if(mo.type==2){ // text
                                	mLineView.createText(mo.x, mo.y, mo.str);
                                	mLineView.ScaleChange();
									scanHanlder.sendEmptyMessage(3);
									mLineView.post(new Runnable() {
										
										@Override
										public void run() {
											mLineView.ScaleChange();
										}
									});
                                }else if(mo.type==3){
                                	// Fetaltype 1..5 picks a lookup table. FetalLength is
                                	// displayed times 10 as mm, and the table is looked up with
                                	// that same mm value. Any other type leaves cmValue at -1,
                                	// which shows as out of range.
                                	if(mo.Fetaltype!=0){
                                		int idx=mo.Fetaltype;
                                		float cmValue=-1;
                                		String fetalName="";
                                		double value=mo.FetalLength;
                                		Log.e("Measure", "Fetal Load:"+mo.Fetaltype+" "+mo.FetalLength);
                                		try{
	                                		switch(idx){
	                                		case 1:
	                                			// BPD
	                                			fetalName="BPD:";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrBPD, value*10);
	                                			
	                                			break;
	                                		case 2:
	                                			// HC
	                                			fetalName="HC :";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrHC, value*10);
	                                			break;
	                                		case 3:
	                                			// FL
	                                			fetalName="FL :";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrFL, value*10);
	                                			break;
	                                		case 4:
	                                			// AC
	                                			fetalName="AC :";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrAC, value*10);
	                                			break;
	                                		case 5:
	                                			// CRL
	                                			fetalName="CRL:";
	                                			cmValue=GlobalVars.getFetalData(GlobalVars.arrCRL, value*10);
	                                			break;
	                                		}
                                		}catch(Exception e){e.printStackTrace();
                                			// -1 is the sentinel for no gestational age. It is
                                			// used for any exception in the lookup and for an
                                			// unknown type.
                                			cmValue=-1;
                                		}
                    					String gaStr="";
                    					if(cmValue==-1) gaStr="\tGA:out of range.";
                    					else{
                    						int oo=(int)cmValue;
                    						// cmValue holds gestational weeks with a fractional
                    						// part, and dividing that fraction by 1/7 gives days,
                    						// so the variable named week holds days. For example,
                    						// 20.5 gives 20 weeks and 3.5 days, shown as " 20w3d".
                    						// The day part is shown only when it is more than 1.
                    						float week=(float)((float)(cmValue-oo)/0.14285715f);
	                    					if(week>1)gaStr=String.format(" %dw%dd", oo,(int)week);
	                    					else gaStr=String.format(" %dw", oo);
                    					}
										fetalObject.arrFetalObj[idx]=new DrawObject(
												fetalName+" "+String.format("%.2fmm ", mo.FetalLength*10)+gaStr,
												0, 0, null, Color.WHITE, idx, value);
										fetalObject.drawObject(0,idx,fetalObject.arrFetalObj[idx]);
					                    fetalObject.modeChange(0);
                                	}
                                	// A value above 10 is printed as cm. Otherwise it is printed
                                	// times 10 as mm, so 12.3 becomes "12.30cm" and 0.8 becomes
                                	// "8.00mm". An unknown VolumeType leaves the text empty.
                                	if(mo.VolumeType!=0){
                                		int sel=mo.VolumeType;
                                		String volumeText="";
                                		double value=mo.FetalLength;
                                		Log.e("Measure", "Volume Load:"+mo.VolumeType+" "+mo.FetalLength);
                                		try{
	                                		switch(sel){
	                                		case 1:
	                                			// Width
	                                			if(value>10) volumeText=String.format("Width : %.2fcm ", value);
												else volumeText=String.format("Width : %.2fmm ", value*10);
	                                			break;
	                                		case 2:
	                                			// Height
	                                			if(value>10) volumeText=String.format("Height : %.2fcm ", value);
												else volumeText=String.format("Height : %.2fmm ", value*10);
	                                			break;
	                                		case 3:
	                                			// Length
	                                			if(value>10) volumeText=String.format("Length : %.2fcm ", value);
												else volumeText=String.format("Length : %.2fmm ", value*10);
	                                			break;
	                                		}
                                		}catch(Exception e){e.printStackTrace();}

                                		fetalObject.arrVolumeObj[sel]=
                                				new DrawObject(volumeText, 0, 0, null, Color.WHITE, sel, value);
										fetalObject.drawObject(1, sel, fetalObject.arrVolumeObj[sel]);
					                    fetalObject.modeChange(1);
                                	}
                                }
                                if(mo.type==10){
                                	pwDrawView.CreateMeasure(1, new PointF(mo.x,mo.y), null);
                                }else if(mo.type==11){
                                	pwDrawView.CreateMeasure(2, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }else if(mo.type==12){
                                	Log.e("LogCheck", "obj type:"+mo.type);
                                	pwDrawView.CreateMeasure(3, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }
                                
                                if(mo.type==20){
                                	mmodeDrawView.CreateMeasure(1, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }else if(mo.type==21){
                                	mmodeDrawView.CreateMeasure(2, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }else if(mo.type==22){
                                	Log.e("LogCheck", "obj type:"+mo.type);
                                	mmodeDrawView.CreateMeasure(3, new PointF(mo.x,mo.y), new PointF(mo.x2,mo.y2));
                                }
							}
						}
					});
					// An exception here skips the rest of the frame and mode restore, but the
					// slider updates below still run.
					try{
						FrameData data=extractor.frameImage;
						mSideRuler.setFL(data.fl,data.isMultiFL, data.isMFable);
		                mSideRuler.setDp((int)GlobalVars.depth);
		                
						GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix, GlobalVars.dopplerParam.roiy, true,
								true,GlobalVars.dopplerParam.steer_degree);
						GlobalVars.jni.setDrawDoppler(true);
						mScaleView.isDrawDopplerColor=GlobalVars.dopplerParam.isDoppler;
		                
						mScanImageView.setFreeze(true);
						
		                Message msg=new Message();
		                msg.what=13011;
		                msg.obj=data.getFrameInfo();
		                scanHanlder.sendMessage(msg);
		                frameinfo=data.getFrameInfo();
		                
						imagePacketRecievedByte(data, 0);
						// Colour data in the frame selects the Doppler menu.
						if(data.cdata!=null){
							// Doppler 모드다
							if(data.dopplerParam!=null){
								Log.e("TimeCheck", "extractor.dopplerParam.dopplerInvert:"+data.dopplerParam.dopplerInvert);
								
								// The switch follows GlobalVars.dopplerParam. data.dopplerParam
								// only decides whether the switch is updated at all.
								if(GlobalVars.dopplerParam.dopplerInvert){
									swch_intert.setBackgroundResource(R.drawable.btn_default);
									swch_intert.setText(R.string.txt_on);
								}else{
									swch_intert.setBackgroundResource(R.drawable.btn_default_off);
									swch_intert.setText(R.string.txt_off);
								}
							}
							
							menuIdx=4;
							isOnDoppler=true;
							btn_doppler.setBackgroundResource(R.drawable.btn_default);
							btn_doppler.setImageResource(R.drawable.img_cf_s);
							resetMenu(menuIdx);
						}
						// PW replay disables the M-mode button. The M-mode branch disables the PW
						// button in the same way.
						if(data.pwmBitmap!=null || data.pwdata!=null){ // PWM Record
							pwDopplerParam_bak=GlobalVars.pwParam.copy();
							GlobalVars.pwParam=data.pwParam.copy();
							pwUIView.corr=GlobalVars.pwParam.correction_angle;
							btn_mmode.setEnabled(false);
	        				btn_mmode.setAlpha(0.4f);
	        				
							if(data.pwmBitmap!=null){
								Log.e("TimeCheck", "extractor.pwmBitmap:"+data.pwmBitmap.getByteCount());
								pwDrawView.rewindBitmap=data.pwmBitmap.copy(data.pwmBitmap.getConfig(), true);
							}
							if(data.pwdata!=null){
								Log.e("TimeCheck", "extractor.data.pwdata.length:"+data.pwdata.length);
								pwDrawView.makeRewindBitmap(data.pwdata,data.pwParam.copy());
							}
							Log.e("TimeCheck", "pwm line:"+(int)GlobalVars.pwParam.scan_line);
							Log.e("TimeCheck", "pwm sample:"+(int)GlobalVars.pwParam.scan_start_depth);
	        				
	        				// PWM Mode ON
	        				runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									pwDrawView.isFirst=true;
					                menuIdx=5;
					                resetMenu(menuIdx);
					                
					                GlobalVars.pwParam.pw_on=1;
					                pwUIView.bringToFront();
					                pwUIView.InitPos();
					                
					    			GlobalVars.isPWmode=true;
					    			pwDrawView.showForceRewindBitamp=true;
					    	    	pwDrawView.bringToFront();
					    	    	// Masking keeps only the low 8 bits, so both positions land in
					    	    	// 0..255. For example, -1 becomes 255.
					    	    	pwUIView.setInitPost(0x000000ff&(int)GlobalVars.pwParam.scan_line, 0x000000ff&GlobalVars.pwParam.scan_start_depth);
					    	    	ly_ctl.bringToFront();
					    	    	ly_diaginfo.bringToFront();
					    	    	ly_diaginfo.invalidate();
					    	    	image_ly.bringToFront();
					    	    	image_ly.invalidate();
					    	    	
					    	    	ly_pwdraw.bringToFront();
					    	    	btn_pw.setBackgroundResource(R.drawable.btn_default);
					    	    	ly_pwdraw.setVisibility(View.VISIBLE);
					    	    	
					                pwUIView.refreshOnDraw();
					                // Sweep speeds 2, 4, 8 and 16 map to seek positions 0..3. Any
					                // other value leaves the seek bar where it was.
					                switch(GlobalVars.pwParam.sweep_speed){
									case 2:
										seek_pwsweep.setProgress(0);
										break;
									case 4:
										seek_pwsweep.setProgress(1);
										break;
									case 8:
										seek_pwsweep.setProgress(2);
										break;
									case 16:
										seek_pwsweep.setProgress(3);
										break;
									}
								}
							});
		        		}
		        		
	        			// This is not an else of the PW branch. If a record has both PW and M
	        			// data, this block runs second, and its menuIdx and pwDopplerParam_bak
	        			// replace the PW ones. The trailing else only logs.
	        			if(data.mdata!=null){ // Mmod Mode
	        				pwDopplerParam_bak=GlobalVars.pwParam.copy();
							GlobalVars.pwParam=data.pwParam.copy();
							pwUIView.corr=GlobalVars.pwParam.correction_angle;
							btn_pw.setEnabled(false);
	        				btn_pw.setAlpha(0.4f);

							if(data.mdata!=null){
								Log.e("TimeCheck", "extractor.data.mdata.length:"+data.mdata.length+"  sweep"+GlobalVars.pwParam.msweep_speed);
								mmodeDrawView.makeRewindBitmap(data.mdata,data.pwParam.copy());
							}
							Log.e("TimeCheck", "pwm line:"+(int)GlobalVars.pwParam.scan_line);
							Log.e("TimeCheck", "pwm sample:"+(int)GlobalVars.pwParam.scan_start_depth);
	        				
	        				// M Mode ON
	        				runOnUiThread(new Runnable() {
	        							
	        							@Override
	        							public void run() {
	        								mmodeDrawView.isFirst=true;
	        				                menuIdx=6;
	        				                resetMenu(menuIdx);
	        				                
	        				                GlobalVars.pwParam.m_mode_on=1;
	        				                pwUIView.bringToFront();
	        				                pwUIView.InitPos();
	        				    			GlobalVars.isMmode=true;
	        				    			mmodeDrawView.showForceRewindBitamp=true;
	        				    	    	mmodeDrawView.bringToFront();
	        				    	    	pwUIView.setInitPost(0x000000ff&(int)GlobalVars.pwParam.scan_line, 0x000000ff&GlobalVars.pwParam.scan_start_depth);
	        				    	    	ly_ctl.bringToFront();
	        				    	    	ly_diaginfo.bringToFront();
	        				    	    	ly_diaginfo.invalidate();
	        				    	    	image_ly.bringToFront();
	        				    	    	image_ly.invalidate();
	        				    	    	
	        				    	    	ly_pwdraw.bringToFront();
	        				    	    	btn_mmode.setBackgroundResource(R.drawable.btn_default);
	        				    	    	ly_pwdraw.setVisibility(View.VISIBLE);
	        				    	    	
	        				                pwUIView.refreshOnDraw();
	        				                
	        				                switch(GlobalVars.pwParam.msweep_speed){
	        				                case 2:
									seek_msweep.setProgress(0);
	                                                break;
	        				                case 4:
									seek_msweep.setProgress(1);
	                                              break;
	        				                case 8:
	        				                	seek_msweep.setProgress(2);
	        				                	break;
	        				                case 16:
	        				                	seek_msweep.setProgress(3);
	        				                	break;
	        				                }
	        							}
	        						});
		        		}else{
		        			Log.e("TimeCheck", "extractor.pwmBitmap NULL");
		        		}
					}catch(Exception e){e.printStackTrace();}
					
                    // Maps the dynamic range in steps of 6 dB starting at 30 using integer
                    // division. For example, a dr of 60 or 63 both give 5.
                    vseek_bar.setProgress((int)(GlobalVars.dr-30)/6);
                    txt_drange.setText((int)GlobalVars.dr+"db");
					
		            section1.setProgress(GlobalVars.tgc[0]);
		            section2.setProgress(GlobalVars.tgc[1]);
		            section3.setProgress(GlobalVars.tgc[2]);
		            section4.setProgress(GlobalVars.tgc[3]);
		            txt_sec1.setText(GlobalVars.tgc[0]+"%");
		            txt_sec2.setText(GlobalVars.tgc[1]+"%");
		            txt_sec3.setText(GlobalVars.tgc[2]+"%");
		            txt_sec4.setText(GlobalVars.tgc[3]+"%");
		            mSideRuler.setDp((int)GlobalVars.depth);
		            // Converts gain from 0..255 to a rounded percent. For example, 128 gives 50
		            // and 255 gives 100.
		            int i=(int)((float)(GlobalVars.gain/255.0f)*100.0f+0.5f);
		            seek_gain.setProgress(i);
		            txt_gain.setText(i+"%");
		            
                    // Device type 2 skips the brightness and contrast controls.
                    if(GlobalVars.devType!=2){
	                    txt_bright.setText(GlobalVars.GetBrightString());
	                    seek_bright.setMax(100);
	                    seek_bright.setProgress(GlobalVars.GetBrightProgress());
                        seek_contrast.setMax(100);
                        // Progress is set to 1 first, so the next call is a change and notifies
                        // listeners even when the target equals the old progress. This does not
                        // hold when the target itself is 1.
                        seek_contrast.setProgress(1);
                        seek_contrast.setProgress(GlobalVars.GetContrastProgress());
                        txt_contrast.setText(GlobalVars.GetContrastString());
                    }
	                
	                // The list is enabled only while the selection moves, then locked again. If
	                // several presets share the name, the last one wins the scroll. With no match,
	                // the selection is unchanged but lastPresetName is still set.
	                if(list_preset!=null){ // 기존 프리셋 세팅으로 바뀌어버린다.
	                    list_preset.setEnabled(true);
	                    for(int j=0;j<GlobalVars.arrPreset.size();j++){
	                    	if(GlobalVars.arrPreset.get(j).getPresetName().equals(extractor.presetName)){
	                            mPresetAdapter.setSelectionByID(GlobalVars.arrPreset.get(j).Id);
	                            list_preset.smoothScrollToPosition(j);
	                    	}
	                    }
	                    GlobalVars.lastPresetName=extractor.presetName;
	                    list_preset.setEnabled(false);
	                    Log.e("TimeCheck", "preset extract:"+extractor.presetIdx);
	                }
	                // A file flagged as Doppler selects the Doppler menu and re-enables its
	                // button, even without colour data in the frame.
	                if(extractor.isDopplerFile){
	                	menuIdx=4;
	                	isOnDoppler=true;
						btn_doppler.setBackgroundResource(R.drawable.btn_default);
						btn_doppler.setImageResource(R.drawable.img_cf_s);
						btn_doppler.setEnabled(true);
						btn_doppler.setAlpha(1.0f);
	                	resetMenu(menuIdx);
	                }
	                mLineView.ScaleChange();
	                scanHanlder.sendEmptyMessage(3);
				}
			});
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){ e.printStackTrace(); }
		return false;
	}

}
