package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.obbebex.android.hermione.utils.SnapshotUtils;
import com.obbebex.android.hermione.widget.LeftInfoView;
import com.obbebex.android.hermione.widget.PWUIView;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;
import com.obbebex.hermionedroid_ce.databinding.ActivityPlayTestBinding;

public class RecordPlayerActivity extends BaseActivity implements DataPacketListener {
    public static Context ctx;
    
    LeftInfoView leftInfoView;

    SeekBar seek_rewind,  seek_freq, vseek_bar, seek_gain;
    SeekBar section1, section2, section3, section4;
    TextView txt_model;
    TextView txt_drange, txt_proctime;
    ImageButton btn_live;
    TextView txt_freq, txt_seek, txt_gain, txt_sec1, txt_sec2, txt_sec3, txt_sec4;

    FetalObject fetalObject;

    PWDrawView pwDrawView;
    MmodeDrawView mmodeDrawView;
    Dialog mDlg;
    PWUIView pwUIView;

    PlayerThread pth;

    ScaleView	mScaleView;

    ImageView img_snap;

    SideRuler mSideRuler;
    ActivityPlayTestBinding binding;

    private TestScanView mScanImageView;
    
    DiagInfoObject diagInfoObject;

    Button btn_multifocus, btn_linedensity;

    LinearLayout ly_progress;
    LinearLayout ly_ctl;

    boolean isPause = true;
    boolean isdataConnect = false;

    /**
     * The default Handler constructor binds to the creating thread's looper, so every case below
     * runs on the UI thread. The anonymous class keeps a reference to the activity for as long as
     * messages are queued.
     */
    @SuppressLint("HandlerLeak")
	Handler scanHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
				isdataConnect = true;
				break;
			case 1:
				isdataConnect = false;
				break;
			case 2:
				break;
			case 33:
				mSideRuler.invalidate();
				mLineView.invalidate();
				seek_rewind.invalidate();
				break;
			case 16001:
				pwUIView.InitPos();
				pwUIView.invalidate();
				break;
			case 3:
                // Probe types 0 and 1 choose the model label. Any other value falls back to the
                // app name.
                if (GlobalVars.probetype == 0) {
                    txt_model.setText(getString(R.string.str_model300C));
                }else if (GlobalVars.probetype == 1) {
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
				
				try{
					// Caught here so a failing refresh does not skip the process-time and
					// PW/M-mode updates below.
					if(mScanImageView !=null) mScanImageView.refresh();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if(txt_proctime != null){
			        txt_proctime.setText("ProcTime:"+GlobalVars.txt_proctime);
				}
				
				// PW mode and M mode both redraw the same pwUIView.
				if(GlobalVars.isPWmode){
					pwUIView.invalidate();
				}else if(GlobalVars.isMmode){
					pwUIView.invalidate();
				}
				
                break;
			case 9998:
				img_snap.setImageBitmap(null);
				mScanImageView.bringToFront();
				ly_ctl.bringToFront();
				break;
			case 9999:
				img_snap.setImageBitmap((Bitmap)msg.obj);
				img_snap.bringToFront();
				ly_ctl.bringToFront();
				break;
			case 10000:
				Toast.makeText(ctx, getString(R.string.TOAST_SNAPSHOT), Toast.LENGTH_SHORT).show();
				break;
			case 10001:
				// Dismissing the previous dialog first keeps result dialogs from stacking.
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}
				mDlg = new Dialog(ctx);
				showSimpleMessage(getString(R.string.DLG_TITLE_CLIPPING_RESULT), getString(R.string.DLG_MSG_CLIPPING_RESULT_HEAD), mDlg);
				break;
			case 10002:
				if (mDlg != null) {
					mDlg.dismiss();
					mDlg = null;
				}
				mDlg = new Dialog(ctx);
				showSimpleMessage(getString(R.string.DLG_TITLE_CONVERTING_RESULT), getString(R.string.DLG_MSG_CONVERTING_RESULT_HEAD), mDlg);
				break;
			case 10:
				// The player thread is cancelled and dropped before the activity finishes, so it
				// stops producing frames.
				if(pth != null){
					pth.setCancel();
					pth = null;
				}

				seek_rewind.setProgress(0);

				// Posting defers the icon change until after this message, and so after finish()
				// has been called.
				btn_live.post(new Runnable() {
					@Override
					public void run() {
						btn_live.setImageResource(R.drawable.btn_play);
						binding.btnLive3.setImageResource(R.drawable.btn_play);
					}
				});
				finish();
				break;
			case 11:
				int pos = msg.arg1;

				// Shown one-based: pos 0 with max 99 reads "1/100".
				txt_seek.setText("" +(pos+1)+ "/" +(seek_rewind.getMax()+1));
				seek_rewind.setProgress(pos);
				
				// arg2 == 1 pauses playback, asks the player thread to seek to 0 and restores the
				// play icons.
				if(msg.arg2 == 1){
					isPause = true;
					if(pth != null){
						pth.setSeek(0,false);
					}

					btn_live.post(new Runnable() {
						@Override
						public void run() {
							setPlayUI();
							btn_live.setImageResource(R.drawable.btn_play);
							binding.btnLive3.setImageResource(R.drawable.btn_play);
						}
					});

					if(GlobalVars.isPWmode){
						pwUIView.refreshOnDraw();
						pwDrawView.resetDisplayBitmap();
					}
					if(GlobalVars.isMmode){
						pwUIView.refreshOnDraw();
						mmodeDrawView.resetDisplayBitmap();
					}
				}
				
				break;
				
			case 12350:
				if(fetalObject != null){
					// The message carries the object's two indices as arg2, arg1, and they are
					// passed in that order.
					fetalObject.drawObject(msg.arg2, msg.arg1, (DrawObject)msg.obj);
				}
				mScaleView.invalidate();
				break;
				
			case 12351:
				if(fetalObject != null){
					fetalObject.clearObject(msg.arg2, msg.arg1);
				}
				break;
				
			case 12347:
				changeMeasureButtons(-1);
				break;
				
			case 12348:
				changeMeasureButtons(-1);
				break;
				
			case 12349:
				changeMeasureButtons(-1);
				break;
				
			case 123511:
				if(fetalObject != null){
					// Clears the object at arg1 in both index 0 and index 1.
					fetalObject.clearObject(0,msg.arg1);
					fetalObject.clearObject(1,msg.arg1);
				}
				break;
				
				
			case 12:
				int max = msg.arg1;
				// Progress is zero-based, so arg1 = 100 gives the range 0..99, which message 11
				// shows as "1/100" to "100/100".
				seek_rewind.setMax(max-1);
				break;
			case 13:
				mLineView.ScaleChange();
				break;
			case 12352:
				setDevUI();
				break;
			case 13002:
				// Runs at once, because this handler is already on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for(int i=0;i<3;i++){
							mLineView.ScaleChange();
						}
						mLineView.ScaleChangePost();
					}
				});
				break;
				
			case 13003:
				SendItem item = (SendItem)msg.obj;
				item.setSnapId(GlobalVars.NewSnapshot.getPath());
				break;
				
			case 13004:
				mSideRuler.setDp((int)GlobalVars.depth);
				mSideRuler.invalidate();
				break;
				
			case 13005:
				SnapshotUtils.takeSnapshotBitmap((SnapData)msg.obj, mLineView, mScanImageView, fetalObject,ctx, mDiagView, 
						0, null, pwDrawView,mmodeDrawView);
				// The snapshot is taken first. Message 13007 is then queued to show the progress
				// layout and the trash icon again, both of which 13006 hides.
				scanHanlder.sendEmptyMessage(13007);
				
				break;
			
			case 13006:
				ly_progress.setVisibility(View.GONE);

				mLineView.setHideTrash(true);
				break;
			
			case 13007:
				ly_progress.setVisibility(View.VISIBLE);

				mLineView.setHideTrash(false);
				break;
				
			case 13008:
				mLineView.deleteFetal();
				break;
				
			case 13009:
				// Each step of the bar is 6 dB above a 30 dB floor, so dr = 60 gives progress 5.
				vseek_bar.setProgress((GlobalVars.dr-30)/6);
				
		        txt_drange.setText(""+GlobalVars.dr+"db");

				section1.setProgress(GlobalVars.tgc[0]);
				section2.setProgress(GlobalVars.tgc[1]);
				section3.setProgress(GlobalVars.tgc[2]);
				section4.setProgress(GlobalVars.tgc[3]);
				
				txt_sec1.setText(""+GlobalVars.tgc[0]+"%");
				txt_sec2.setText(""+GlobalVars.tgc[1]+"%");
				txt_sec3.setText(""+GlobalVars.tgc[2]+"%");
				txt_sec4.setText(""+GlobalVars.tgc[3]+"%");
				
				mSideRuler.setDp((int) GlobalVars.depth);
				
				// Gain runs 0..255 and is shown as a rounded percent: 128 gives 50, 255 gives 100.
				int gainV = (int) ((GlobalVars.gain/255.0f)*100+0.5f);				
				seek_gain.setProgress(gainV);
				txt_gain.setText(""+gainV +"%");
				
				mScaleView.invalidate();
				break;
				
			case 13010:
				
				break;
				
			case 13011:
				mSideRuler.invalidate();
				FrameData.FrameInfo info = (FrameData.FrameInfo)msg.obj;
				if(btn_linedensity != null){
					// Only exactly 256 scan lines counts as high line density.
					if(info.Scanlines == 256){
						btn_linedensity.setBackgroundResource(R.drawable.btn_default);
						btn_linedensity.setText(getString(R.string.txt_on));
					}else{
						btn_linedensity.setBackgroundResource(R.drawable.btn_default_off);
						btn_linedensity.setText(getString(R.string.txt_off));
					}
				}
				
				if(btn_multifocus != null){
					if(info.isMultiFL==1){
						btn_multifocus.setBackgroundResource(R.drawable.btn_default);
						btn_multifocus.setText(getString(R.string.txt_on));
					}else{
						btn_multifocus.setBackgroundResource(R.drawable.btn_default_off);
						btn_multifocus.setText(getString(R.string.txt_off));
					}
				}
				
				// FreqIdx 0 and 1 both land on progress 0. For probe types 1 and 2, index 0 shows
				// the same label as index 2.
				if(info.FreqIdx > 0){
					seek_freq.setProgress(info.FreqIdx-1);
				}else{
					seek_freq.setProgress(info.FreqIdx);
				}
				// Probe type 0 always shows 3.5MHz whatever FreqIdx is. Any other unlisted probe
				// type or index leaves the label as it was.
				switch (info.ProbeType) {
				case 0:
					txt_freq.setText("3.5MHz");
					break;
				case 1:
					switch (info.FreqIdx) {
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
					default:
						break;
					}
					break;
				case 2:
					switch (info.FreqIdx) {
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
					default:
						break;
					}
					break;
				}
				
				diagInfoObject.refreshByFrame(info);
				RefreshDopplerUI(info.dopplerParam);
				
				break;
				
			case 130081:
				mLineView.deleteVolume();
				break;
				
			case 13050:
				
				mDlg = new Dialog(ctx);
				showEventDialog(getString(R.string.DLG_TITLE_CAUTION), getString(R.string.str_measuredel),  
						getString(R.string.btn_delete), getString(R.string.btn_cancel),13051,13052, scanHanlder, mDlg);
				break;
			// 13051 and 13052 are the button codes passed to showEventDialog in case 13050, so
			// they expect mDlg to be the dialog it created.
			case 13051:
				mDlg.dismiss();
				
				if (GlobalVars.isMmode || GlobalVars.isPWmode) {
					pwDrawView.DeleteAll();
					mmodeDrawView.DeleteAll();
				}
				
				mLineView.DeleteAll(true);
				break;
	            
			case 13052:
				mDlg.dismiss();
				
				break;
				
			default:
				break;
			}
		}
	};

	DiagView mDiagView;

	LineView mLineView;

}
