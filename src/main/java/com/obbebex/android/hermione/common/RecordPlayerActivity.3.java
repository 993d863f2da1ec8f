package com.obbebex.android.hermione.common;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbebex.android.hermione.BaseActivity;
import com.obbebex.android.hermione.socket.DataPacketListener;
import com.obbebex.android.hermione.widget.TestScanView;
import com.obbebex.hermionedroid_ce.R;

/**
 * Arrow buttons step through recorded frames via the player thread and nudge image settings one
 * unit at a time.
 */
public class RecordPlayerActivity extends BaseActivity implements
		DataPacketListener {
	long beforetime;
	private TestScanView mScanImageView;
	PlayerThread pth;

	SeekBar seek_rewind;
	ImageButton contrast_left, contrast_right, bright_left, bright_right,
			dr_left, dr_right, seek_left, seek_right, tgc1_left, tgc1_right,
			tgc2_left, tgc2_right, tgc3_left, tgc3_right, tgc4_left, tgc4_right;

	TextView txt_seek, txt_sec1, txt_sec2, txt_sec3, txt_sec4;
	TextView txt_drange, txt_bright, txt_contrast;
	SeekBar seek_bright, seek_contrast, vseek_bar, section1, section2,
			section3, section4;

	/**
	 * Starts paused, so stepping frames redraws right away.
	 */
	boolean isPause = true;
	Handler controlHander = new Handler();
	/**
	 * One listener serves every arrow button; a press outside a control's range leaves that
	 * control unchanged.
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btn_ly_close:
				HideLayout();
				break;
			case R.id.seek_left:
				int preValue = seek_rewind.getProgress() - 1;
				if (preValue >= 0) {
					seek_rewind.setProgress(preValue);
					// The label is one-based: progress 0 with max 9 reads "1/10".
					txt_seek.setText((preValue + 1) + "/"
							+ (seek_rewind.getMax() + 1));
					// only redraw while paused, at most once every 30 ms
					if (pth != null && isPause
							&& System.currentTimeMillis() - beforetime > 30)
					{
						pth.rewindFrame(preValue);
						// A failed refresh is only logged, so the redraw time is still recorded.
						try {
							mScanImageView.refresh();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The timestamp is renewed only after a redraw, so presses inside the 30
						// ms window move the bar but render nothing.
						beforetime = System.currentTimeMillis();
					}
				}
				break;

			case R.id.seek_right:
				preValue = seek_rewind.getProgress() + 1;
				if (preValue <= seek_rewind.getMax()) {
					seek_rewind.setProgress(preValue);
					txt_seek.setText((preValue + 1) + "/"
							+ (seek_rewind.getMax() + 1));
					// only redraw while paused, at most once every 30 ms
					if (pth != null && isPause
							&& (System.currentTimeMillis() - beforetime) > 30)
					{
						pth.rewindFrame(preValue);
						try {
							mScanImageView.refresh();
						} catch (Exception e) {
							e.printStackTrace();
						}
						beforetime = System.currentTimeMillis();
					}
				}
				break;
			case R.id.contrast_left:
				preValue = seek_contrast.getProgress() - 1;
				if (preValue >= 0) {
					// The label is set from the new value before the bar is moved.
					txt_contrast.setText(GlobalVars.SetContrast(preValue));
					seek_contrast.setProgress(preValue);
					scanHanlder.sendEmptyMessage(3);
				}
				break;

			case R.id.contrast_right:
				preValue = seek_contrast.getProgress() + 1;
				// The upper bound 100 is fixed here rather than read from the bar's max.
				if (preValue <= 100) {
					txt_contrast.setText(GlobalVars.SetContrast(preValue));
					seek_contrast.setProgress(preValue);
					scanHanlder.sendEmptyMessage(3);
				}
				break;

			case R.id.bright_left:
				preValue = seek_bright.getProgress() - 1;
				if (preValue >= 0) {
					txt_bright.setText(GlobalVars.SetBright(preValue));
					seek_bright.setProgress(preValue);
					scanHanlder.sendEmptyMessage(3);
				}
				break;

			case R.id.bright_right:
				preValue = seek_bright.getProgress() + 1;
				if (preValue <= 100) {
					txt_bright.setText(GlobalVars.SetBright(preValue));
					seek_bright.setProgress(preValue);
					scanHanlder.sendEmptyMessage(3);
				}
				break;

			case R.id.dr_left:
				preValue = vseek_bar.getProgress() - 1;
				if (preValue >= 0) {
					// Steps 0..11 map to 30..96 db in 6 db increments, e.g. step 5 gives 5*6+30 =
					// 60 db.
					int dbv = preValue * 6 + 30;
					txt_drange.setText(dbv + "db");
					vseek_bar.setProgress(preValue);
					// The db value, not the step, is stored and sent as arg1 of message 16.
					GlobalVars.dr = dbv;
					Message msg = new Message();
					msg.what = 16;
					msg.arg1 = GlobalVars.dr;
					controlHander.sendMessage(msg);
				}
				break;

			case R.id.dr_right:
				preValue = vseek_bar.getProgress() + 1;
				// 11 is the top step, so the largest range reachable is 11*6+30 = 96 db.
				if (preValue <= 11) {
					int dbv = preValue * 6 + 30;
					txt_drange.setText(dbv + "db");
					vseek_bar.setProgress(preValue);
					GlobalVars.dr = dbv;
					Message msg = new Message();
					msg.what = 16;
					msg.arg1 = GlobalVars.dr;
					controlHander.sendMessage(msg);
				}
				break;
			case R.id.tgc1_left:
				preValue = section1.getProgress() - 1;
				if (preValue >= 0) {
					GlobalVars.tgc[0] = preValue;
					txt_sec1.setText(GlobalVars.tgc[0] + "%");
					section1.setProgress(GlobalVars.tgc[0]);
				}
				// Message 0x8 goes out on every press, including at a bound where tgc is left
				// unchanged.
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc1_right:
				preValue = section1.getProgress() + 1;
				if (preValue <= 100) {
					GlobalVars.tgc[0] = preValue;
					txt_sec1.setText(GlobalVars.tgc[0] + "%");
					section1.setProgress(GlobalVars.tgc[0]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc2_left:
				preValue = section2.getProgress() - 1;
				if (preValue >= 0) {
					GlobalVars.tgc[1] = preValue;
					txt_sec2.setText(GlobalVars.tgc[1] + "%");
					section2.setProgress(GlobalVars.tgc[1]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc2_right:
				preValue = section2.getProgress() + 1;
				if (preValue <= 100) {
					GlobalVars.tgc[1] = preValue;
					txt_sec2.setText(GlobalVars.tgc[1] + "%");
					section2.setProgress(GlobalVars.tgc[1]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc3_left:
				preValue = section3.getProgress() - 1;
				if (preValue >= 0) {
					GlobalVars.tgc[2] = preValue;
					txt_sec3.setText(GlobalVars.tgc[2] + "%");
					section3.setProgress(GlobalVars.tgc[2]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc3_right:
				preValue = section3.getProgress() + 1;
				if (preValue <= 100) {
					GlobalVars.tgc[2] = preValue;
					txt_sec3.setText(GlobalVars.tgc[2] + "%");
					section3.setProgress(GlobalVars.tgc[2]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc4_left:
				preValue = section4.getProgress() - 1;
				if (preValue >= 0) {
					GlobalVars.tgc[3] = preValue;
					txt_sec4.setText(GlobalVars.tgc[3] + "%");
					section4.setProgress(GlobalVars.tgc[3]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;
			case R.id.tgc4_right:
				preValue = section4.getProgress() + 1;
				if (preValue <= 100) {
					GlobalVars.tgc[3] = preValue;
					txt_sec4.setText(GlobalVars.tgc[3] + "%");
					section4.setProgress(GlobalVars.tgc[3]);
				}
				controlHander.sendEmptyMessage(0x8);
				break;

			}

		}
	};
	boolean isDoppFirst = true;
	int cnt = 0;

}
