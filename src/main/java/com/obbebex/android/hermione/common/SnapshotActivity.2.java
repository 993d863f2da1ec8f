package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.android.hermione.widget.LeftInfoView;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

public class SnapshotActivity extends BaseActivity implements DataPacketListener{

	public static Context ctx;
	Button btn_linedensity;
	ImageButton btn_live;
	Button btn_multifocus;
	DiagInfoObject diagInfoObject;
	FetalObject fetalObject;
	ImageView img_snap;
	LeftInfoView leftInfoView;
	LinearLayout ly_ctl;
	DiagView mDiagView;
	Dialog mDlg;
	LineView mLineView;
	ScaleView mScaleView;
	private TestScanView mScanImageView;
	SideRuler mSideRuler;
	MmodeDrawView mmodeDrawView;
	PWDrawView pwDrawView;
	PWUIView pwUIView;
	SeekBar seek_freq;
	SeekBar seek_rewind;
	TextView txt_freq;
	TextView txt_model;
	TextView txt_seek;
	boolean isPause = true;
	boolean isdataConnect = false;

	// Reacts to device, playback, snapshot and measurement events by updating the views
	    @SuppressLint("HandlerLeak")
	Handler scanHanlder=new Handler(){
		 public void handleMessage(Message msg){
			 super.handleMessage(msg);
			 switch(msg.what){
			 case 0:
				 isdataConnect = true;
				 
				 break;
			 case 1:
				 isdataConnect = false;
				
				 break;
			 case 2:
				 break;
			 case 16001:
				 pwUIView.InitPos();
				 pwUIView.invalidate();
				 break;
			 case 33:
				 mSideRuler.invalidate();
				 mLineView.invalidate();
				 mDiagView.invalidate();
				 seek_rewind.invalidate();
				 break;
			 case 11:
				 int seek= msg.arg1;
				 Log.e("TimeCheck","handle seek:"+seek);
				 // seek is zero-based while the label is one-based over max+1 frames, e.g. seek 0
				 // with max 99 shows "1/100".
				 txt_seek.setText(""+(seek+1)+"/"+(seek_rewind.getMax()+1));
				 seek_rewind.setProgress(seek);
				
				 // arg2 of 1 switches to paused and shows the play icon. Other values leave the
				 // playback state alone.
				 if(msg.arg2==1){
					 isPause = true;
					 btn_live.post(new Runnable(){
						 public void run(){
							 btn_live.setBackgroundResource(R.drawable.btn_play);
						 }
					 });
					
				 }
				 break;
			 case 12:
				 int seekSize= msg.arg1;
				 
				 seek_rewind.setMax(seekSize);
				
				 break;
			 case 10:
				 seek_rewind.setProgress(0);
				 
				 btn_live.post(new Runnable(){
					 public void run(){
						 btn_live.setBackgroundResource(R.drawable.btn_play);
					 }
				 });
				 break;
			 case 13:
				 mLineView.ScaleChange();
				 break;
			 case 13004:
				 mSideRuler.setDp((int) GlobalVars.depth);
				 mSideRuler.invalidate();
				 break;
			 case 13003:
				 ((SendItem) msg.obj).setSnapId(GlobalVars.NewSnapshot.getPath());
				 break;
			 case 13005:
				 SnapshotUtils.takeSnapshotBitmap((SnapData) msg.obj,mLineView,mScanImageView,fetalObject,ctx,mDiagView,0,null,pwDrawView,mmodeDrawView);
				 // Queues 13007 so the trash icon hidden by 13006 is shown again once the snapshot
				 // bitmap is taken.
				 scanHanlder.sendEmptyMessage(13007);
				 break;
			 case 13006:
				 mLineView.setHideTrash(true);
				
				 break;
			 case 13007:
				
				 mLineView.setHideTrash(false);
				 break;
			 case 13008:
				 mLineView.deleteFetal();
				 break;
			 case 9998:
				 img_snap.setImageBitmap(null);
				 mScanImageView.bringToFront();
				 // ly_ctl is raised last so the controls stay above whichever image is shown.
				 ly_ctl.bringToFront();
				 break;
			 case 9999:
					
				 // obj must be a Bitmap. Case 9998 clears it and puts the scan view back in front.
				 img_snap.setImageBitmap((Bitmap)msg.obj);
				 img_snap.bringToFront();
				 ly_ctl.bringToFront();
				 break;
			
			 case 10000:
				 Toast.makeText(ctx, getString(R.string.TOAST_SNAPSHOT),Toast.LENGTH_SHORT).show();
				 break;
			
			 case 10001:
				 // Any open dialog is dismissed before mDlg is replaced, so only one stays
				 // referenced.
				 if(mDlg != null ){
					 mDlg.dismiss();
					 mDlg = null;
				 }
				 mDlg = new Dialog(ctx);
				 showSimpleMessage(getString(R.string.DLG_TITLE_CLIPPING_RESULT), getString(R.string.DLG_MSG_CLIPPING_RESULT_HEAD), mDlg);
			 
				 break;
			 case 10002:
				 if(mDlg != null ){
					 mDlg.dismiss();
					 mDlg = null;
				 }
				 mDlg = new Dialog(ctx);
				 showSimpleMessage(getString(R.string.DLG_TITLE_CONVERTING_RESULT), getString(R.string.DLG_MSG_CONVERTING_RESULT_HEAD), mDlg);

				 break;

			//for measurement
			case 12350:
				if(fetalObject!=null){
					// drawObject takes arg2 first and arg1 second, the reverse of the message
					// field order.
					fetalObject.drawObject(msg.arg2,msg.arg1, (DrawObject)msg.obj);
				}
				mScaleView.invalidate();
				break;
			case 12352:
				setDevUI();
				break;
			case 13009:
				mScaleView.invalidate();
				break;
			case 13010:
				
				
				break;
			case 13051:
				// 13051 and 13052 are the button replies of the dialog built for 13050, so mDlg is
				// expected to be set here.
				mDlg.dismiss();
				
				// In M or PW mode, measurements live in the two draw views; otherwise they live in
				// mLineView.
				if(GlobalVars.isMmode || GlobalVars.isPWmode){
					pwDrawView.DeleteAll();
					mmodeDrawView.DeleteAll();
				}else{
					mLineView.DeleteAll(true);
				
				}
			    break;
			case 13052:
				mDlg.dismiss();
				break;
			case 12347:
				changeMeasureButtons(-1);
				break;
			case 12351:
				if(fetalObject!=null){
					fetalObject.clearObject(msg.arg2, msg.arg1);
				}
				mScaleView.invalidate();
				break;
			case 123511:
				if(fetalObject!=null){
					// Clears both index 0 and 1 for arg1. Unlike 12351, it does not invalidate
					// mScaleView.
					fetalObject.clearObject(0, msg.arg1);
					fetalObject.clearObject(1, msg.arg1);
				}
				break;
			case 130081:
				mLineView.deleteVolume();
				break;
			case 12348:
				changeMeasureButtons(-1);
				
				break;
			case 12349:
				changeMeasureButtons(-1);
				break;

			//for measure event
			case 13050:
				mDlg = new Dialog(ctx);
				showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.str_measuredel), getString(R.string.btn_delete), getString(R.string.btn_cancel), 13051, 13052, scanHanlder, mDlg);
				break;
			case 13002:
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						for(int i=0;i<3;i++){
							mLineView.ScaleChange();
						}
						mLineView.ScaleChangePost();
					}
				});
				break;
			case 3:
				// Probe types other than 0 and 1 fall back to the app name.
				if(GlobalVars.probetype == 0){
					txt_model.setText(getString(R.string.str_model300C));
				}else if(GlobalVars.probetype==1){
					txt_model.setText(getString(R.string.str_model300L));
				}else{
					txt_model.setText(getString(R.string.app_name));
				}
				mSideRuler.invalidate();
				mLineView.invalidate();
				
				leftInfoView.invalidate();
				seek_rewind.invalidate();
				
				mScaleView.invalidate();
				setMarkerPosition();
				// A failing refresh is only logged, so the PW view still invalidates afterwards.
				try {
					if(mScanImageView !=null){
						mScanImageView.refresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				if(GlobalVars.isPWmode){
				pwUIView.invalidate();}
				break;
			case 13011:
				mSideRuler.invalidate();
				FrameData.FrameInfo tempInfo = (FrameData.FrameInfo)msg.obj;
				// Only exactly 256 scanlines shows line density as on.
				if(tempInfo.Scanlines == 256){
				
					btn_linedensity.setBackgroundResource((R.drawable.btn_default));
					btn_linedensity.setText(getString(R.string.txt_on));
					
				}else{
					
					btn_linedensity.setBackgroundResource((R.drawable.btn_default_off));
					btn_linedensity.setText(getString(R.string.txt_off));
					
				}
				
				// Only isMultiFL equal to 1 shows multifocus as on.
				if(tempInfo.isMultiFL==1){
					btn_multifocus.setBackgroundResource((R.drawable.btn_default));
					btn_multifocus.setText(getString(R.string.txt_on));
				}else{
					btn_multifocus.setBackgroundResource((R.drawable.btn_default_off));
					btn_multifocus.setText(getString(R.string.txt_off));
					
				}
				//change freq text,bar
				if(tempInfo.FreqIdx >0){
					seek_freq.setProgress(tempInfo.FreqIdx-1);
				}else{
					seek_freq.setProgress(tempInfo.FreqIdx);
				}
				// Probe type 0 always shows 3.5MHz. For other types, an index outside 0 to 3, or
				// an unknown type, leaves the previous text.
				switch(tempInfo.ProbeType){
				case 0:
					txt_freq.setText("3.5MHz");
					break;
				case 1:
					switch(tempInfo.FreqIdx){
			        case 0:txt_freq.setText("7.5MHz");break;
			        case 1:txt_freq.setText("5MHz");break;
			        case 2:txt_freq.setText("7.5MHz");break;
			        case 3:txt_freq.setText("10MHz");break;
			        default:break;
			        }
						
				
					break;
				case 2:
					switch(tempInfo.FreqIdx){
			        case 0:txt_freq.setText("6.5MHz");break;
			        case 1:txt_freq.setText("4MHz");break;
			        case 2:txt_freq.setText("6.5MHz");break;
			        case 3:txt_freq.setText("9MHz");break;
			        default:break;
			        }
					break;
				default:
					break;
				}
				diagInfoObject.refreshByFrame(tempInfo);
				
				RefreshDopplerUI(tempInfo.dopplerParam);
				break;
				
				
			 default: 
				 break;
	
			 }
	      }   
	};

}
