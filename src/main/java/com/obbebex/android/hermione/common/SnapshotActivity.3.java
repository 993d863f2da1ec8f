package com.obbebex.android.hermione.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.socket.packets.FrameData;
import com.obbebex.android.hermione.socket.packets.PWDopplerParam;
import com.obbebex.hermionedroid_ce.R;

/**
 * Snapshot screen with image controls, TGC sliders, rewind and measurement tools; it also listens
 * for data packets.
 */
public class SnapshotActivity extends BaseActivity implements
		DataPacketListener {

	
	Handler controlHander = new Handler();
	
	Button btn_bpd;
	Button btn_hc;
	Button btn_ac;
	Button btn_fl;
	Button btn_crl;
	
	SeekBar seek_bright;
	SeekBar seek_contrast;
	SeekBar vseek_bar;
	SeekBar seek_rewind;
	TextView txt_bright;
	TextView txt_contrast;
	TextView txt_drange;
	TextView txt_seek;
	
	SeekBar section1;
	TextView txt_sec1;
	
	ImageButton bright_left;
	ImageButton bright_right;
	ImageButton contrast_left;
	ImageButton contrast_right;
	ImageButton dr_left;
	ImageButton dr_right;
	
	ImageButton tgc1_left;
	ImageButton tgc1_right;
	
	ImageButton seek_left;
	ImageButton seek_right;

	/**
	 * Each arrow moves its bar by one step; a press past the end of the range is ignored.
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int step = 0;
			int progress = 0;
			int value = 0;
			
			switch (v.getId()) {
			case R.id.btn_ly_close:
				HideLayout();
				
				break;
				
			case R.id.bright_left:
				progress = seek_bright.getProgress();
				step = progress - 1;
				
				// Brightness and contrast stay within 0..100; the label shows the text returned by
				// GlobalVars rather than the raw step.
				if (step >= 0) {
					txt_bright.setText(GlobalVars.SetBright(step));
					seek_bright.setProgress(step);	
					scanHanlder.sendEmptyMessage(3);
				}
				
				break;
				
			case R.id.bright_right:
				progress = seek_bright.getProgress();
				step = progress + 1;
				
				if ( step <= 100 ) {
					txt_bright.setText(GlobalVars.SetBright(step));
					seek_bright.setProgress(step);
					scanHanlder.sendEmptyMessage(3);
				}
				
				break;
				
			case R.id.contrast_left:
				progress = seek_contrast.getProgress();
				step = progress - 1;
				
				if ( step >= 0) {
					txt_contrast.setText(GlobalVars.SetContrast(step));
					seek_contrast.setProgress(step);
					scanHanlder.sendEmptyMessage(3);
				}
				
				break;
				
			case R.id.contrast_right:
				progress = seek_contrast.getProgress();
				step = progress + 1;
				
				if ( step <= 100) {
					txt_contrast.setText(GlobalVars.SetContrast(step));
					seek_contrast.setProgress(step);
					scanHanlder.sendEmptyMessage(3);
				}
				
				break;
				
			case R.id.dr_left:
				step = vseek_bar.getProgress() - 1;
				
				if ( step >= 0 ) {
					// Dynamic range runs 30 dB at step 0 up to 96 dB at step 11, in 6 dB steps;
					// step 5 gives 30 + 5 * 6 = 60 dB.
					value = 30 + ( step * 6 );
					txt_drange.setText(value + "db");
					vseek_bar.setProgress(step);
					
					// The global value is set before the message is built, so arg1 carries the new
					// value.
					GlobalVars.dr = value;
					Message msg = new Message();
					msg.what = 16;
					msg.arg1 = GlobalVars.dr;
					controlHander.sendMessage(msg);
				}
				
				break;
				
			case R.id.dr_right:
				step = vseek_bar.getProgress() + 1;
				
				if (step <= 11) {
					value = 30 + ( step * 6 );
					txt_drange.setText(value + "db");
					vseek_bar.setProgress(step);
					
					GlobalVars.dr = value;
					Message msg = new Message();
					msg.what = 16;
					msg.arg1 = GlobalVars.dr;
					controlHander.sendMessage(msg);
				}
				
				break;
				
			case R.id.seek_left:
				step = seek_rewind.getProgress();
				step = step - 1;
				
				if (step >= 0) {
					seek_rewind.setProgress(step);
					// The label is one-based: progress 0 on a bar with max 9 shows "1/10".
					txt_seek.setText( (step + 1) + "/" + (seek_rewind.getMax() + 1) );
				}
				
				break;
				
			case R.id.seek_right:
				step = seek_rewind.getProgress();
				step = step + 1;
				
				// The upper bound follows the bar's own max, so it tracks however many frames the
				// bar was given.
				if (step <= seek_rewind.getMax() ) {
					seek_rewind.setProgress(step);
					txt_seek.setText( (step + 1) + "/" + (seek_rewind.getMax() + 1) );
				}
				
				break;
				
			case R.id.tgc1_left:
				step = section1.getProgress();
				step = step - 1;
				
				if ( step >= 0 ) {
					GlobalVars.tgc[0] = step;
					txt_sec1.setText(GlobalVars.tgc[0] + "%");
					section1.setProgress(GlobalVars.tgc[0]);
				}
				// This message is sent even when the value is already at 0 or 100 and nothing
				// changed.
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc1_right:
				step = section1.getProgress();
				step = step + 1;
				
				if ( step <= 100 ) {
					GlobalVars.tgc[0] = step;
					txt_sec1.setText(GlobalVars.tgc[0] + "%");
					section1.setProgress(GlobalVars.tgc[0]);
				}
				controlHander.sendEmptyMessage(8);

				break;
				
			case R.id.tgc2_left:
				step = section2.getProgress();
				step = step - 1;
				
				if ( step >= 0 ) {
					GlobalVars.tgc[1] = step;
					txt_sec2.setText(GlobalVars.tgc[1] + "%");
					section2.setProgress(GlobalVars.tgc[1]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc2_right:
				step = section2.getProgress();
				step = step + 1;
				
				if ( step <= 100 ) {
					GlobalVars.tgc[1] = step;
					txt_sec2.setText(GlobalVars.tgc[1] + "%");
					section2.setProgress(GlobalVars.tgc[1]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc3_left:
				step = section3.getProgress();
				step = step - 1;
				
				if ( step >= 0 ) {
					GlobalVars.tgc[2] = step;
					txt_sec3.setText(GlobalVars.tgc[2] + "%");
					section3.setProgress(GlobalVars.tgc[2]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc3_right:
				step = section3.getProgress();
				step = step + 1;
				
				if ( step <= 100 ) {
					GlobalVars.tgc[2] = step;
					txt_sec3.setText(GlobalVars.tgc[2] + "%");
					section3.setProgress(GlobalVars.tgc[2]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc4_left:
				step = section4.getProgress();
				step = step - 1;
				
				if ( step >= 0 ) {
					GlobalVars.tgc[3] = step;
					txt_sec4.setText(GlobalVars.tgc[3] + "%");
					section4.setProgress(GlobalVars.tgc[3]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
				
			case R.id.tgc4_right:
				step = section4.getProgress();
				step = step + 1;
				
				if ( step <= 100 ) {
					GlobalVars.tgc[3] = step;
					txt_sec4.setText(GlobalVars.tgc[3] + "%");
					section4.setProgress(GlobalVars.tgc[3]);
				}
				controlHander.sendEmptyMessage(8);
				
				break;
			}
			
		}
	};
	
	/**
	 * Only the default state is restored; none of this class's fields are read from the bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}
	
	
	/**
	 * Only the default state is saved; the fields of this class are not written to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	
	PWDopplerParam pwDopplerParam_bak = null;
	int cnt = 0;
	int lineDensity = 0;
	
	int backup_lineDensity = 0;
	int backup_frameLength = 131094;
	
	/**
	 * Routes frame and touch messages by their what code; super.dispatchMessage runs first, before
	 * the codes below are handled.
	 */
	@SuppressLint("HandlerLeak")
	Handler pwHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int what = msg.what;
			FrameData fd = null;
			
			if (what == 1) {
				fd = (FrameData) msg.obj;
				pwDrawView.refreshData(fd);
				
				// The image path runs only for frames that carry byte data; the timestamp is
				// narrowed to int.
				if(fd.bdata != null)
					imagePacketRecievedByte(fd,(int) fd.FrameTimeStamp);
				
			} else if (what == 20) {
				// Touch events arrive as message objects and are passed on to the side ruler.
				MotionEvent event = (MotionEvent) msg.obj;
				mSideRuler.dispatchTouchEvent(event);
				
			} else if (what == 2 || what == 3) {
				// these messages need no handling here
				
			} else if (what == 101) {
				mmodeDrawView.refreshData((FrameData) msg.obj);
				
			} else if ( what == 201 ) {
				// Handled the same way as code 1.
				fd = (FrameData) msg.obj;
				pwDrawView.refreshData(fd);

				if (fd.bdata != null)
					imagePacketRecievedByte(fd,
							(int) fd.FrameTimeStamp);
				
			} else if ( what == 301 ) {
				// this message needs no handling here
				
			} else if ( what == 302 ) {
				// arg1 and arg2 are handed to the draw view as the rewind position.
				pwDrawView.rewindPos(msg.arg1, msg.arg2);
				
			} else if ( what == 303 ) {
				pwDrawView.checkRewindPos();
				
			}

		};
	};
	
	/**
	 * Each measurement button selects its measure mode, then adds a line or arc shape. The fetal
	 * lines pass 0 as the first argument and length, width and height pass 1.
	 */
	View.OnClickListener fetalClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_bpd:
				changeMeasureButtons(5);
				
				mLineView.AddLine(0
						, 1);
				
				break;
				
			case R.id.btn_hc:
				changeMeasureButtons(8);
				
				mLineView.AddArc(2);
				break;
				
			case R.id.btn_ac:
				changeMeasureButtons(6);
				
				mLineView.AddArc(4);
				break;
				
			case R.id.btn_fl:
				changeMeasureButtons(7);
				
				mLineView.AddLine(0
						, 3);
				break;
				
			case R.id.btn_crl:
				changeMeasureButtons(9);

				mLineView.AddLine(0
						, 5);
				break;
				
			case R.id.btn_length:
				changeMeasureButtons(13);
				
				mLineView.AddLine(1
						, 3);
				break;
				
			case R.id.btn_width:
				changeMeasureButtons(11);
				
				mLineView.AddLine(1
						, 1);
				break;
				
			case R.id.btn_height:
				changeMeasureButtons(12);
				
				mLineView.AddLine(1
						, 2);
				break;
			}
			
		}
	};
	
	int menuIdx = 1;
	
	boolean isCenterLine = false;
	boolean isOnDoppler = true;
	boolean isFullscr = false;

	PWDrawView pwDrawView;
	MmodeDrawView mmodeDrawView;

	SeekBar section2;
	SeekBar section3;
	SeekBar section4;
	TextView txt_sec2;
	TextView txt_sec3;
	TextView txt_sec4;
	ImageButton tgc2_left;
	ImageButton tgc2_right;
	ImageButton tgc3_left;
	ImageButton tgc3_right;
	ImageButton tgc4_left;
	ImageButton tgc4_right;
	LineView mLineView;
	SideRuler mSideRuler;

}
