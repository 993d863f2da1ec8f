package com.obbebex.android.hermione.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.ControlPacketListener;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.Packet;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.RewindControl;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;
import java.util.ArrayDeque;

public class TestActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DataPacketListener,ControlPacketListener {

	public static Context ctx = null;
	Float scale;		
	//Top bar
	TextView txt_title;
	ImageButton btn_live;
	Button btn_live2;
	ImageButton btn_live3;
	ImageButton btn_bmode;
	Button btn_freeze,btn_fsetting,btn_graymap;
	ImageButton btn_doppler;
	Button btn_doppler2;
	ImageButton btn_clear,btn_snapshot;
	Button btn_preset;
	ImageButton btn_show_mesure,chk_dopplerOn ;	
	ImageButton btn_qsetting,btn_snapshot2;
	Button btn_show_fetal;
	ImageButton btn_pw;
	ImageButton btn_mmode;
	ImageButton btn_show_mesure2;
	Button btn_circle_add;
	Button btn_ly_close;
	FrameLayout line_ly;
	FrameLayout image_ly;
	private TestScanView mScanImageView;
	FrameLayout ly_Content;
	LinearLayout ly_graymap;
	LinearLayout ly_mesure;
	LinearLayout ly_mesure_full;
	FrameLayout ly_pwdraw;
	LinearLayout ly_pwdoppler;
	LinearLayout ly_mmode;
	LinearLayout ly_doppler;
	LinearLayout ly_clear;
	LinearLayout ly_ctl;
	LinearLayout ly_dummy;
	RelativeLayout ly_fullscr;
	LinearLayout blankarea;
	ImageView img_dir_clear;
	ImageView img_dir_top;

	LinearLayout ly_qsetting;
	//DiagInfo
	DiagInfoObject diagInfoObject ;	
	public ScaleView mScaleView;
	public LineView mLineView;
	SideRuler mSideRuler;
	MmodeDrawView mmodeDrawView;
	PWDrawView pwDrawView;
	RewindControl rewindControl;
	SpinPresetListADT mPresetAdapter;
	Intent it;
	
	AlertDialog.Builder aDlgB;
	LayoutInflater inflater;
	View view;
	
	Dialog mDlg;
	boolean isLive = true;
	boolean isSnapshot = false;
	boolean isFirst = true;
	public boolean isFreeze = false;
	boolean isQSetting = false;
	boolean isMesure = false;
	boolean isFetal = false;
	
	
	boolean isClear = false;
	boolean isRecording = false;
	boolean isClient = false;
	ArrayDeque<FrameData> arrayDeque = new ArrayDeque<FrameData>();
	ActivityPlayTestBinding binding;
	boolean isRecordFirst = true;
	boolean isMmodeSnap=false;
	int menuIdx = 1;
	int lastMenuIdx = 0;
	
	/**
	 * Handles every button of the scan screen. onClick runs on the UI thread, so each sleep and
	 * wait below holds up drawing and input for its whole length.
	 */
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    
	    
		// Each case ends in break or return, so no press falls through into the next case.
		case R.id.btn_qplay://Quick Loop Play
			ListDialog();
			break;
			
		// Switching to B-mode first turns off any Doppler, PW or M overlay. Each mode is cleared
		// by sending its parameter packet with the on flag at 0.
		case R.id.btn_bmode:
			if(GlobalVars.dopplerParam.isDoppler) {
				DopplerClose();
			}
			if(GlobalVars.isPWmode) {
				rewindControl.resetRewind();
				GlobalVars.isPWmode = false;
				GlobalVars.pwParam.pw_on=0;
				ly_pwdoppler.setVisibility(View.GONE);
				ly_pwdraw.setVisibility(View.GONE);
				ly_ctl.bringToFront();
				ly_pwdoppler.setVisibility(View.GONE);
				ly_mmode.setVisibility(View.GONE);
				ly_doppler.setVisibility(View.VISIBLE);
				Packet packetb = new Packet();
				packetb.WritePWDopplerParam(GlobalVars.pwParam);
				GlobalVars.controlSocket.SendData(packetb.toByte());
				btn_pw.setBackgroundResource(R.drawable.btn_default_off);
				// leaving PW mode ends a running recording
				if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null) {
					synchronized (GlobalVars.fileCacheItem) {
						synchronized (arrayDeque) {
							arrayDeque.size();
							arrayDeque.clear();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RecordStop(1);
							}
						});
					}
				}
			}
			if(GlobalVars.isMmode) {
				rewindControl.resetRewind();
				GlobalVars.isMmode = false;
				GlobalVars.pwParam.m_mode_on=0;
				mmodeDrawView.isStop = true;
				ly_mmode.setVisibility(View.GONE);
				ly_pwdraw.setVisibility(View.GONE);
				ly_ctl.bringToFront();
				Packet packetb = new Packet();
				packetb.WriteMmodeParam(GlobalVars.pwParam);
				GlobalVars.controlSocket.SendData(packetb.toByte());
				btn_mmode.setBackgroundResource(R.drawable.btn_default_off);
				// leaving M mode ends a running recording
				if(GlobalVars.isRecording && GlobalVars.fileCacheItem != null) {
					synchronized (GlobalVars.fileCacheItem) {
						synchronized (arrayDeque) {
							arrayDeque.size();
							arrayDeque.clear();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RecordStop(1);
							}
						});
					}
				}
			}
			// Setting lastMenuIdx to the same value means a later Doppler-off restores the B-mode
			// menu and not an older one.
			menuIdx = 1;
			lastMenuIdx = menuIdx;
			resetMenu(menuIdx);
			// The B-mode button also leaves freeze and goes back to live.
			if(isFreeze) {
				goLive();
				setLive();
			}
			break;
			
		// Starting a recording first captures a thumbnail of the current screen. Stopping clears
		// isRecording before RecordStop(0) runs.
		case R.id.btn_record:
			if(!GlobalVars.isRecording)
			{
				// In PW or M mode the parameters are sent again and the UI thread waits 200 ms
				// before the trace bitmap is taken for the thumbnail.
				if(GlobalVars.isPWmode) {
					Packet packetr = new Packet();
					packetr.WritePWDopplerParam(GlobalVars.pwParam);
					GlobalVars.controlSocket.SendData(packetr.toByte());
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					pwDrawView.showForceRewindBitamp = true;
					pwDrawView.setThumbBitmap(rewindControl);
					mScanImageView.setPwmBitmap(pwDrawView.rewindBitmap, pwDrawView.rewindPos,null);
					
				}else if(GlobalVars.isMmode) {
					Packet packetr = new Packet();
					packetr.WriteMmodeParam(GlobalVars.pwParam);
					GlobalVars.controlSocket.SendData(packetr.toByte());
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mmodeDrawView.showForceRewindBitamp = true;
					mmodeDrawView.setThumbBitmap(rewindControl);
					mScanImageView.setPwmBitmap(mmodeDrawView.rewindBitmap, mmodeDrawView.rewindPos,null);
					
				}
				
				mSideRuler.invalidate();
				mLineView.invalidate();
				image_ly.invalidate();
				ly_pwdraw.invalidate();
				pwDrawView.invalidate();
				
				mScanImageView.setLayout(ly_Content);
				
				
				ly_Content.invalidate();
				// The trash icon, rewind progress bar, full-screen overlay and patient name and ID
				// are hidden only while the drawing cache is taken, so they do not appear in the
				// thumbnail. They are shown again right after.
				if(isFreeze){
					mLineView.setHideTrash(true);
					rewindControl.binding.lyProgress.setVisibility(View.GONE);
				}
				if(ly_fullscr!=null)ly_fullscr.setVisibility(View.GONE);
				diagInfoObject.txt_pname.setVisibility(View.INVISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.INVISIBLE);
				ly_Content.setDrawingCacheEnabled(true);
				ly_Content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				pwDrawView.buildDrawingCache(true);
				mmodeDrawView.buildDrawingCache(true);
				// The drawing-cache bitmap belongs to the view and is released when caching is
				// disabled two lines down, so a copy is kept.
				Bitmap bm = ly_Content.getDrawingCache(true).copy(
						Bitmap.Config.ARGB_8888, true);
				mScanImageView.setThumbnail(bm);
				ly_Content.setDrawingCacheEnabled(false);				
				
				diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
				if(isFreeze){
					mLineView.setHideTrash(false);
					rewindControl.binding.lyProgress.setVisibility(View.VISIBLE);
				}
				if(ly_fullscr!=null)ly_fullscr.setVisibility(View.VISIBLE);



				// refresh runs once before and once after isCaptureThumb is set, so the thumbnail
				// flag only affects the second pass.
				try {
					   mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				GlobalVars.isCaptureThumb = true;
				
				try {
					   mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				GlobalVars.scanHanlder.sendEmptyMessage(3);

				// Resets the per-recording size counter and start time. The record view is told it
				// is on its first frame again.
				GlobalVars.currRecSize = 0;
				diagInfoObject.view_record.isFirst = true;
				diagInfoObject.refresh();
				mScanImageView.isRecordFirst = true;
				binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default);
				binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_on);
				GlobalVars.recordstart = System.currentTimeMillis();
				
			}
			else {
				GlobalVars.isRecording = false;
				binding.lyLeftpan.lyButtons.btnRecord.setBackgroundResource(R.drawable.btn_default_off);
				binding.btnRecord2.setBackgroundResource(R.drawable.btn_cmode_off);
                RecordStop(0);
			}
			
			break;        
		
		case R.id.btn_doppler:
			// Without colour flow support only a notice is shown. Any earlier dialog is dismissed
			// first, so at most one is open.
			if(!GlobalVars.isDopplerAvailable){
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
					
				}
				mDlg = new Dialog(ctx);
				showSimpleMessage("",getString(R.string.str_not_cf), mDlg);
				return;
			}
			// Colour flow needs a live image. After going live the UI thread waits 300 ms before
			// the mode change.
			if(isFreeze)
			{
				goLive(true);
				setLive();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			DisableFunc(false);

			// The mode change is posted so that it runs after the live switch above has been
			// handled.
			ly_doppler.post(new Runnable() {
				@Override
				public void run() {
					if(GlobalVars.isPWmode)
					{
						GlobalVars.isPWmode = false;
						GlobalVars.pwParam.pw_on=0;
						pwDrawView.isStop=true;
						ly_pwdoppler.setVisibility(View.GONE);
						ly_pwdraw.setVisibility(View.GONE);
						ly_ctl.bringToFront();
						ly_pwdoppler.setVisibility(View.GONE);
						ly_doppler.setVisibility(View.VISIBLE);
						ly_mmode.setVisibility(View.GONE);
						Packet packet = new Packet();
						packet.WritePWDopplerParam(GlobalVars.pwParam);
						GlobalVars.controlSocket.SendData(packet.toByte());
						btn_pw.setBackgroundResource(R.drawable.btn_default_off);
			
						// When PW is turned off, its parameters are sent a second time 100 ms
						// later.
						try {
							Thread.sleep(100);
							Packet packets1 = new Packet();
							packets1.WritePWDopplerParam(GlobalVars.pwParam);
							GlobalVars.controlSocket.SendData(packets1.toByte());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(GlobalVars.isMmode) {
						GlobalVars.isMmode = false;
						GlobalVars.pwParam.m_mode_on=0;
						mmodeDrawView.isStop = true;
						ly_mmode.setVisibility(View.GONE);
						ly_pwdraw.setVisibility(View.GONE);
						ly_ctl.bringToFront();
						Packet packet = new Packet();
						packet.WriteMmodeParam(GlobalVars.pwParam);
						GlobalVars.controlSocket.SendData(packet.toByte());
						btn_mmode.setBackgroundResource(R.drawable.btn_default_off);
					}
					// Turning Doppler on saves the current menu in lastMenuIdx and shows menu 4.
					// Turning it off restores the saved menu.
					if(!GlobalVars.dopplerParam.isDoppler){
			
						mPresetAdapter.getSelection();
						// Posted again so that the preset-based UI and focal adjustment run after
						// the flags set below.
						ly_doppler.post(new Runnable() {
							@Override
							public void run() {
								ChangeDopplerUIbyPreset();
								GlobalVars.AdustFocal();
							}
						}) ;
						GlobalVars.jni.setDrawDoppler(true);
						GlobalVars.dopplerParam.isDoppler = true;
						chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in_off);
						mScaleView.isDrawDopplerColor = true;
			
						GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix,GlobalVars.dopplerParam.roiy,GlobalVars.dopplerParam.isDoppler ,true, GlobalVars.dopplerParam.steer_degree) ;
						try {
							mScanImageView.refresh() ;
						} catch (Exception e) {
							e.printStackTrace();
						}
						btn_doppler2.setVisibility(View.VISIBLE);
						lastMenuIdx = menuIdx;
						menuIdx = 4;
						resetMenu(menuIdx);
						btn_doppler.setBackgroundResource(R.drawable.btn_default);
						btn_doppler.setImageResource(R.drawable.img_cf_s);
						
			
					}
					else if(GlobalVars.dopplerParam.isDoppler) {
							GlobalVars.dopplerParam.isDoppler = false;
							mScaleView.isDrawDopplerColor = false;
							
							chk_dopplerOn.setBackgroundResource(R.drawable.btn_cmode_in);
							GlobalVars.jni.setDopplerParams(GlobalVars.dopplerParam.roix,GlobalVars.dopplerParam.roiy,GlobalVars.dopplerParam.isDoppler ,false, GlobalVars.dopplerParam.steer_degree) ;
							
							menuIdx = lastMenuIdx;
							resetMenu(menuIdx);
							btn_doppler.setBackgroundResource(R.drawable.btn_default_off);
							btn_doppler.setImageResource(R.drawable.img_cf_n);
					}
			
					// The device messages go out on a worker thread, so the 50 ms gaps do not
					// block the UI. The thread reads isDoppler after the toggle above, so the
					// control byte is 1 when Doppler was just turned on and 0 when it was turned
					// off.
					new Thread(){@Override
					public void run() {
						super.run();
						if(GlobalVars.dopplerParam.isDoppler) {
			
							// With multi-focus, the focal setting is sent before Doppler is
							// enabled.
							if(GlobalVars.isMultiFocusEnable)
							{
								Log.i("FocalChange", "btn_doppler, isMultiFocusEnable");
								Message message = GlobalVars.GetFocalMessage(mSideRuler.mFli, 0, 1);
								GlobalVars.controlHander.sendMessage(message);
								try {sleep(50);} catch (InterruptedException e) {	e.printStackTrace();}
							}
							Packet packet = new Packet();
							packet.WriteDopplerControl((byte) 0x01);
							GlobalVars.controlSocket.SendData(packet.toByte());
						} else {
							Packet packet = new Packet();
							packet.WriteDopplerControl((byte) 0x00);
							GlobalVars.controlSocket.SendData(packet.toByte());
						}
			
						try {sleep(50);} catch (InterruptedException e) {	e.printStackTrace();}
			
						// The Doppler parameters are written and sent twice, 50 ms apart.
						Packet packet = new Packet();
			            packet.WriteDopplerParam();
			    		GlobalVars.controlSocket.SendData(packet.toByte());
			
						try {sleep(50);} catch (InterruptedException e) {	e.printStackTrace();}
			
			            packet.WriteDopplerParam();
			    		GlobalVars.controlSocket.SendData(packet.toByte());
					};}.start();
				}
			}) ;
			break;
		case R.id.btn_line_add:// One point measurement
			mLineView.AddLine();
			changeMeasureButtons(0);
			isFetal = false;
			break;
		case R.id.btn_line_del:// one point delete
			mLineView.BtnDel();
			break;
		case R.id.btn_all_clear:// drawing all clear
			mLineView.DeleteAll(true);
			break;
   
		case R.id.btn_angle_add://Angle Measurement
			mLineView.AddLine(true);
			changeMeasureButtons(1);
			isFetal = false;
			break;
			
		case R.id.btn_circle_add://Circle Measurement
			mLineView.AddArc();
			changeMeasureButtons(2);
			isFetal = false;
			break;
			
		case R.id.btn_text_add://Note Measurement
			mLineView.AddAnnotation();
			changeMeasureButtons(3);
			isFetal = false;
			break;
			
		case R.id.btn_text_del://Note Delete
			mLineView.TextDel();
			break;
			
			
		// The image is frozen before another screen opens. startActivity returns at once, so the
		// second pausetime, taken after the call, is the one that stays.
		case R.id.btn_fsetting:
			
			goFreeze();
			setFreeze();
			it = new Intent(this,FullSettingActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			GlobalVars.pausetime = System.currentTimeMillis();
			startActivity(it);
			GlobalVars.pausetime = System.currentTimeMillis();
			break;
		case R.id.btn_show_patient:
			
			goFreeze();
			setFreeze();
			it = new Intent(this,PatientInfoActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			GlobalVars.pausetime = System.currentTimeMillis();
			it.putExtra("PatientID", GlobalVars.patientInfo.PatientID);
			startActivity(it);
			GlobalVars.pausetime = System.currentTimeMillis();
			break;
			
			
		case R.id.btn_ly_close:
			HideLayout();
			break;
			
		case R.id.chk_dopplerOn:
			Log.e("TimeCheck","btn_doppler");
			break;
			
		case R.id.btn_clear:// Drawing Delete
		    // On devType 2 the clear button toggles its panel through isClear and returns,
		    // skipping the generic panel handling below.
		    if (GlobalVars.devType == 2) {
		    		if (isClear) {
		                isClear = false;
		                isMesure = false;
		                isSnapshot = false;
		    
		                ly_mesure.setVisibility(View.GONE);		                
		                btn_show_fetal.setBackgroundResource(R.drawable.btn_default);
		                ly_clear.setVisibility(View.GONE);
		                btn_show_mesure.setImageResource(R.drawable.img_measure);
		                btn_clear.setImageResource(R.drawable.btn_c);

		    		}else
		    		{
		    		    ly_mesure.setVisibility(View.GONE);
		            
		    		    btn_show_fetal.setBackgroundResource(R.drawable.btn_default);		    			
		    			isSnapshot = false;
		    			// The panel is made INVISIBLE rather than GONE so it is still measured.
		    			// The posted code then reads widths after layout, moves the arrow or panel
		    			// under the button, and only then shows it. devType 3 is shown without
		    			// moving.
		    			ly_clear.setVisibility(View.INVISIBLE);
		    			ly_clear.post(new Runnable() {
									@Override
									public void run() {
										ly_mesure.setVisibility(View.GONE);
					    			    ly_clear.setVisibility(View.INVISIBLE);
										if(GlobalVars.devType==2)
											img_dir_clear.setX(btn_clear.getX()+ btn_clear.getWidth()/2);
										else if(GlobalVars.devType!=3)
											ly_clear.setX(btn_clear.getX()+ btn_clear.getWidth()/2 -img_dir_clear.getWidth()/2);
										ly_clear.setVisibility(View.VISIBLE);
										
										}
								});

						btn_clear.setImageResource(R.drawable.btn_tab_c_pressed);
                        btn_show_mesure.setImageResource(R.drawable.img_measure);
                        btn_snapshot.setImageResource(R.drawable.img_cam);
		                isClear = true;
		                isMesure = false;
		    		}
				return;
		    }
			// Other device types toggle the clear panel. HideLayout runs before showing it, so
			// only one panel is open at a time.
			if (ly_clear.getVisibility() == View.VISIBLE) {
				
				ly_clear.setVisibility(View.GONE);
				ly_dummy.setVisibility(View.GONE);				
				btn_clear.setBackgroundResource(R.drawable.btn_default_off);
				HideLayout();
			}
			else {
				HideLayout();
				ly_clear.setVisibility(View.VISIBLE);
				ly_mesure.setVisibility(View.GONE);
				ly_dummy.setVisibility(View.VISIBLE);
				btn_preset.setBackgroundResource(R.drawable.btn_default_off);
				btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
				btn_clear.setBackgroundResource(R.drawable.btn_default);
			}
			break;
		case R.id.btn_snapshot:
		// Both snapshot buttons share this path. In PW and M mode a null bitmap is passed together
		// with the snapshot trace data from the draw view.
		case R.id.btn_snapshot2:
			 isMmodeSnap=true;
			 if(GlobalVars.isPWmode){
					pwDrawView.showForceRewindBitamp = true;
					pwDrawView.setThumbBitmap(rewindControl);
					mScanImageView.setPwmBitmap(null, pwDrawView.rewindPos,pwDrawView.getSnapPwData(rewindControl));
					
				}else if (GlobalVars.isMmode){

					mmodeDrawView.showForceRewindBitamp = true;
					mmodeDrawView.setThumbBitmap(rewindControl);
					mScanImageView.setPwmBitmap(null, mmodeDrawView.rewindPos,mmodeDrawView.getSnapMData(rewindControl));					
				}
				
				mSideRuler.invalidate();
				mLineView.invalidate();
				image_ly.invalidate();
				ly_pwdraw.invalidate();
				ly_Content.invalidate();
				pwDrawView.invalidate();
				mScanImageView.setLayout(ly_Content);
				// The same overlays as in recording are hidden while the thumbnail is cached.
				if(isFreeze){
					mLineView.setHideTrash(true);
					rewindControl.binding.lyProgress.setVisibility(View.GONE);
				}
				if(ly_fullscr!=null)ly_fullscr.setVisibility(View.GONE);
				diagInfoObject.txt_pname.setVisibility(View.INVISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.INVISIBLE);
				ly_Content.setDrawingCacheEnabled(true);
				ly_Content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
				pwDrawView.buildDrawingCache(true);
				mmodeDrawView.buildDrawingCache(true);
				Bitmap bm = ly_Content.getDrawingCache(true).copy(
						Bitmap.Config.ARGB_8888, true);
				mScanImageView.setThumbnail(bm);
				ly_Content.setDrawingCacheEnabled(false);				
							
				diagInfoObject.txt_pname.setVisibility(View.VISIBLE);
				diagInfoObject.txt_pid.setVisibility(View.VISIBLE);
				
				if(isFreeze){
					mLineView.setHideTrash(false);
					rewindControl.binding.lyProgress.setVisibility(View.VISIBLE);
				}
				if(ly_fullscr!=null)ly_fullscr.setVisibility(View.VISIBLE);

				try {
					   mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// isCapture is set between the two refreshes, as isCaptureThumb is when recording.
				// In M mode the frame queue is also cleared.
				GlobalVars.isCapture = true;
				if(GlobalVars.isMmode){
					arrayDeque.clear();					
				}
				
				try {
					   mScanImageView.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				GlobalVars.scanHanlder.sendEmptyMessage(3);
				break;
		
		case R.id.btn_graymap:			
			// devType 2 has no gray map panel.
			if (GlobalVars.devType == 2) {
				return;
			}
			
			if (ly_graymap.getVisibility() == View.VISIBLE) {
				HideLayout();
				ly_graymap.setVisibility(View.GONE);
				btn_graymap.setBackgroundResource(R.drawable.btn_default_off);
				
			}
			else {
				HideLayout();
				ly_graymap.setVisibility(View.VISIBLE);
				btn_graymap.setBackgroundResource(R.drawable.btn_default);
			}
			break;
			
		case R.id.btn_show_mesure://Drawing Display
			if (ly_mesure.getVisibility() == View.VISIBLE) {
				ly_mesure.setVisibility(View.GONE);
				ly_dummy.setVisibility(View.GONE);
				btn_show_mesure.setBackgroundResource(R.drawable.btn_default_off);
				HideLayout();
			}
			else {
				HideLayout();

				// PW and M mode show their own measure panels with line drawing switched off. They
				// return early, so the B-mode placement below is not applied.
				if(GlobalVars.isPWmode){

					binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.VISIBLE);
					binding.lyPwmeasureFull.setVisibility(View.VISIBLE);
					binding.lyMmeasureFull.setVisibility(View.GONE);
					binding.lyMesureFull.setVisibility(View.GONE);
					ly_mesure.setVisibility(View.VISIBLE);
					mLineView.setHideTrash(true);
					mLineView.setDraw(false);
					mLineView.invalidate();


					return;
				}else if (GlobalVars.isMmode){

					binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.VISIBLE);
					binding.lyPwmeasureFull.setVisibility(View.GONE);
					binding.lyMmeasureFull.setVisibility(View.VISIBLE);
					binding.lyMesureFull.setVisibility(View.GONE);
					ly_mesure.setVisibility(View.VISIBLE);
					mLineView.setHideTrash(true);
					mLineView.setDraw(false);
					mLineView.invalidate();
					return;
				}else{

					mLineView.setHideTrash(false);
					mLineView.setDraw(true);
					mLineView.invalidate();
				}

				binding.lyLeftpan.lyMesure.lyPwmeasure.setVisibility(View.GONE);
				binding.lyLeftpan.lyMesure.lyMmeasure.setVisibility(View.GONE);
				binding.lyMesureFull.setVisibility(View.VISIBLE);
				binding.lyPwmeasureFull.setVisibility(View.GONE);
				binding.lyMmeasureFull.setVisibility(View.GONE);
				ly_mesure_full.setVisibility(View.VISIBLE);
				btn_show_mesure2.setBackgroundResource(R.drawable.btn_cmode_on);
				
				
				
				ly_clear.setVisibility(View.GONE);
				ly_mesure.setVisibility(View.VISIBLE);
				ly_dummy.setVisibility(View.VISIBLE);
				btn_show_mesure.setBackgroundResource(R.drawable.btn_default);
				btn_clear.setBackgroundResource(R.drawable.btn_default_off);
				
				// When density is set, the saved pan and zoom are restored on the measure layer.
				// The posted block applies them again after layout, since the layer's position can
				// change during layout.
				if(GlobalVars.density > 0){
					line_ly.setX(GlobalVars.mesuremove_x);
					line_ly.setY(GlobalVars.mesuremove_y);
					line_ly.setScaleX(GlobalVars.scale);
					line_ly.setScaleY(GlobalVars.scale);	
				}
				line_ly.post(new Runnable() {
					@Override
					public void run() {
						mSideRuler.bringToFront();
						mLineView.ViewInvalidate();
						line_ly.getRootView().postInvalidate();
						if(GlobalVars.density > 0){
							line_ly.setX(GlobalVars.mesuremove_x);
							line_ly.setY(GlobalVars.mesuremove_y);
							line_ly.setScaleX(GlobalVars.scale);
							line_ly.setScaleY(GlobalVars.scale);
						}

					}
				});

				line_ly.getRootView().postInvalidate();
				mLineView.ViewInvalidate();
			}
			break;
			
		case R.id.btn_live2:
		case R.id.btn_live3:
		case R.id.btn_live:// Frozen/Dead Image Conversion
			mSideRuler.setShow(true);
			// The very first press on a non-client device only starts live mode, backs up the
			// settings and leaves isFirst false. Every later press, or any press on a client,
			// toggles between live and freeze.
			if (!isFirst || GlobalVars.isClient) {
				if (isLive == false) {
					goLive();
					setLive();
					
					break;
				}
				if (isLive) {

					// With Doppler on, the UI thread polls every 50 ms until isFreezeReady is set
					// before freezing, so it keeps waiting for as long as the flag stays false.
					if(GlobalVars.dopplerParam.isDoppler) {
						while(!GlobalVars.isFreezeReady)
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}

					goFreeze();
					setFreeze(true);
					break;
				}


			} else {
				isFirst = false;

				btn_live.setBackgroundResource(R.drawable.btn_freeze);
				btn_live3.setBackgroundResource(R.drawable.btn_cmode_on);
				btn_live2.setBackgroundResource(R.drawable.btn_freeze);

				btn_live2.setText(getString(R.string.BTN_FREEZE));
				rewindControl.binding.txtSeek.setVisibility(View.INVISIBLE);
				rewindControl.binding.seekRewind.setVisibility(View.INVISIBLE);
				GlobalVars.isLive = true;
				txt_title.setText(getString(R.string.str_unfreeze));
				goLive();
				GlobalVars.backupVars();
				break;
			}
			
		case R.id.btn_qsetting://Quick Setting
			
			if(!isQSetting){
				
				int[]loc = {0,0};
				btn_qsetting.getLocationOnScreen(loc);				
				int w = ly_qsetting.getWidth();
				int y = btn_qsetting.getWidth();
				int x = getWindow().getDecorView().getWidth();
				int[] loc2 = {0, 0};
				ly_qsetting.getLocationOnScreen(loc2);
				// val1 and val2 are used only in the log line.
				long val1 = x - loc[0];
				int val2 = (int) (x - w + val1 + (int)y/2);
				Log.e("TimeCheck","x:"+getWindow().getDecorView().getWidth()+ " y:"+btn_qsetting.getWidth()+" val2:"+val2);
				// centre the pointer arrow under the quick setting button
				img_dir_top.setX(loc[0] - loc2[0] + (int)y/2-img_dir_top.getWidth()/2);

				
						
				isQSetting = true;
				btn_qsetting.setBackgroundResource(R.drawable.btn02_pressed);
				ly_qsetting.setVisibility(View.VISIBLE);
				// The touch listener consumes every touch on the open panel, so touches do not
				// reach the image underneath.
				ly_qsetting.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
			else{
				isQSetting = false;
				ly_qsetting.setVisibility(View.GONE);
				// devType 3 uses a different idle background for this button.
				if (GlobalVars.devType == 3) {
					btn_qsetting.setBackgroundResource(R.drawable.bg_list);
				}
				else {
					btn_qsetting.setBackgroundResource(R.drawable.btn_default_off);
				}
			}
			break;
			
		// Asks for SIP login details. Confirm stores all five fields as entered, including the
		// port as text, and Cancel changes nothing.
		case R.id.btn_voip:
            aDlgB = new AlertDialog.Builder(ctx);
            blankarea = (LinearLayout) findViewById(R.id.blankarea);
            inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.sip_login, (ViewGroup) findViewById(R.id.dlayout_root));

            final EditText edt_userid = (EditText)view.findViewById(R.id.edt_userid);
            final EditText edt_userpw = (EditText)view.findViewById(R.id.edt_userpw);            
            final EditText edt_server = (EditText)view.findViewById(R.id.edt_server);
            final EditText edt_port = (EditText)view.findViewById(R.id.edt_port);
            final EditText edt_xcap = (EditText)view.findViewById(R.id.edt_xcap);

            aDlgB.setView(view);
            aDlgB.setTitle("Setting SIP Login Info");
            aDlgB.setPositiveButton("Confirm",
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                    	  GlobalVars.userid = edt_userid.getText().toString();
                    	  GlobalVars.userpw = edt_userpw.getText().toString();
                    	  GlobalVars.server = edt_server.getText().toString();
                    	  GlobalVars.port = edt_port.getText().toString();
                    	  GlobalVars.xcap = edt_xcap.getText().toString();
                      }
                  });

            aDlgB.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            AlertDialog aD = aDlgB.create();
            aD.show();

			
			break;
			
		default:
			break;
		}
	}
}
