package com.obbebex.android.hermione.common;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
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
 * Setup of the frequency, favourite and line-density controls, the centre-line
 * toggle, and the routine that refreshes the screen from a preset.
 */
public class SnapshotActivity extends BaseActivity implements
		DataPacketListener {
	TextView txt_sec1, txt_sec2, txt_sec3, txt_sec4, txt_drange,
			txt_gain, txt_bright, txt_contrast;
	SeekBar section1, section2, section3, section4, seek_gain, seek_bright,
			seek_contrast;

	ScaleView mScaleView;

	Button btn_lv_off,btn_lv_a, btn_lv_b, btn_lv_c, btn_lv_d, btn_lv_e;
	Button btn_gray_off, btn_gray_a, btn_gray_b, btn_gray_c, btn_gray_d,
			btn_gray_e, btn_gray_f, btn_gray_g, btn_gray_h, btn_gray_i;
	SideRuler mSideRuler;

	// more menu
	SeekBar seek_freq, seek_fave;
	TextView txt_freq, txt_fave;

	LinearLayout ly_freq, ly_density, ly_fave;

	Button btn_multifocus, btn_linedensity, btn_centerline;
	RadioButton rdo_off;
	SeekBar.OnSeekBarChangeListener seekBarChangeListener;
	/**
	 * Created with no Looper argument, so messages run on the thread that builds the activity.
	 */
	Handler controlHander = new Handler();
	SeekBar vseek_bar;

	public void InitMoreUI() {
		seek_freq = (SeekBar) findViewById(R.id.seek_freq);
		seek_fave = (SeekBar) findViewById(R.id.seek_fave);
		txt_freq = (TextView) findViewById(R.id.txt_freq);
		txt_fave = (TextView) findViewById(R.id.txt_fave);
		rdo_off = (RadioButton) findViewById(R.id.rdo_off);

		btn_linedensity = (Button) findViewById(R.id.btn_linedensity);
		btn_multifocus = (Button) findViewById(R.id.btn_multifocus);
		ly_freq = (LinearLayout) findViewById(R.id.ly_freq);
		ly_density = (LinearLayout) findViewById(R.id.ly_density);
		ly_fave = (LinearLayout) findViewById(R.id.ly_fave);

		btn_centerline = (Button) findViewById(R.id.btn_centerline);

		// Pushes the initial centre-line state to the native side before any click can change it.
		GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);
		btn_centerline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCenterLine == false) {
					isCenterLine = true;
					btn_centerline.setBackgroundResource(R.drawable.btn_default);
					btn_centerline.setText(getString(R.string.txt_on));
				} else {
					isCenterLine = false;
					btn_centerline.setBackgroundResource(R.drawable.btn_default_off);
					btn_centerline.setText(getString(R.string.txt_off));
				}

				GlobalVars.jni.DrawCenterLineOnOff(isCenterLine);
				// A failed refresh is only printed, so the toggle and the native state still
				// change.
				try {
					mScanImageView.refresh();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		ly_freq.setVisibility(LinearLayout.GONE);
		// The frequency row appears only for a non-zero probe type. Type 0 just shows a fixed
		// 3.5MHz label.
		if (GlobalVars.probetype != 0) {
			ly_freq.setVisibility(LinearLayout.VISIBLE);
		}

		ly_density.setVisibility(LinearLayout.VISIBLE);

		ly_fave.setVisibility(LinearLayout.GONE);

		seek_freq.setEnabled(false);
		seek_freq.setAlpha(0.4f);

		seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int index,
					boolean isFromTouch) {

				switch (seekBar.getId()) {
				case R.id.seek_freq:
					GlobalVars.freqIdx = index;
					switch (GlobalVars.freqIdx) {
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
					GlobalVars.faveIdx = index;

					switch (GlobalVars.faveIdx) {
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
					// Applied on every progress step, so the level takes effect while the thumb is
					// dragged. It is saved only when the drag ends.
					GlobalVars.setFaveSetting(GlobalVars.faveIdx);

					break;
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				switch (seekBar.getId()) {
				case R.id.seek_freq:
					GlobalVars.freqIdx = seekBar.getProgress();
                    Packet packet = new Packet();

                    int freqNo = 1;
                    switch (GlobalVars.freqIdx) {
                        case 0:
                            freqNo = 1;
                            packet.WriteFrequency((byte) freqNo);

                            txt_freq.setText("5MHz");
                            break;
                        case 1:
                            freqNo = 2;
                            packet.WriteFrequency((byte) freqNo);

                            txt_freq.setText("7.5MHz");
                            break;
                        case 2:
                            freqNo = 3;
                            packet.WriteFrequency((byte) freqNo);

                            txt_freq.setText("10MHz");
                            break;
                    }
                    break;
				case R.id.seek_fave:
					GlobalVars.faveIdx = seekBar.getProgress();

					switch (GlobalVars.faveIdx) {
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

					// save to preference
					SharedPreferences preference = getSharedPreferences(
							"filterIndex", 0);
					SharedPreferences.Editor editor = preference.edit();
					editor.putInt("favIndex", GlobalVars.faveIdx);
					editor.commit();
					break;
				}

			}

		};

		// Three frequency positions and four favourite levels, matching the cases handled in the
		// listener.
		seek_freq.setMax(2);
		seek_fave.setMax(3);
		// The stored index is one ahead of the seek position: freqIdx 3 puts the thumb at position
		// 2, the last of the three. A freqIdx of 0 gives -1, which SeekBar clamps to 0.
		seek_freq.setProgress(GlobalVars.freqIdx - 1);
		seek_fave.setProgress(GlobalVars.faveIdx);

		switch (GlobalVars.probetype) {
		case 0:
			txt_freq.setText("3.5MHz");
			break;
		case 1:
			// 0 : 7.5 1:5 2:7.5 3:10
			switch (GlobalVars.freqIdx) {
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
			// 0 : 6.5 1:4 2:6.5 3:9
			switch (GlobalVars.freqIdx) {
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

		switch (GlobalVars.faveIdx) {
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

		// The listener is attached only to seek_fave. seek_freq is disabled, dimmed and has no
		// listener here.
		seek_fave.setOnSeekBarChangeListener(seekBarChangeListener);

		// Only one state is shown: 256 lines takes precedence over multifocus, and only when
		// neither is set is the off radio checked.
		if (GlobalVars.lines == 256) {
			btn_linedensity.setBackgroundResource(R.drawable.btn_default);
			btn_linedensity.setText(getString(R.string.txt_on));
		} else if (GlobalVars.isMultiFocusEnable) {
			btn_multifocus.setBackgroundResource(R.drawable.btn_default);
			btn_multifocus.setText(getString(R.string.txt_on));
		} else {
			rdo_off.setChecked(true);
		}

		// Multifocus stays disabled and dimmed whatever state it was drawn with above.
		btn_multifocus.setEnabled(false);
		btn_multifocus.setAlpha(0.4f);
	}

	private TestScanView mScanImageView;
	boolean isCenterLine = false;

	public void ChangeUIbyPreset() {

		// Nothing is touched until the globals are ready. The current values are backed up before
		// the controls are rewritten from them.
		if (GlobalVars.isReady == false)
			return;
		GlobalVars.backupVars();

		section1.setProgress(GlobalVars.tgc[0]);
		section2.setProgress(GlobalVars.tgc[1]);
		section3.setProgress(GlobalVars.tgc[2]);
		section4.setProgress(GlobalVars.tgc[3]);
		txt_sec1.setText(GlobalVars.tgc[0] + "%");
		txt_sec2.setText(GlobalVars.tgc[1] + "%");
		txt_sec3.setText(GlobalVars.tgc[2] + "%");
		txt_sec4.setText(GlobalVars.tgc[3] + "%");

		// Maps dynamic range in 6 dB steps above 30 with integer division, e.g. dr 60 gives
		// position 5, and dr 63 also gives 5.
		vseek_bar.setProgress((GlobalVars.dr - 30) / 6);
		txt_drange.setText(GlobalVars.dr + "db");

		float dep = GlobalVars.depth;
		mSideRuler.setDp((int) dep);

		seek_bright.setProgress(GlobalVars.GetBrightProgress());
		txt_bright.setText(GlobalVars.GetBrightString());

		seek_contrast.setProgress(GlobalVars.GetContrastProgress());
		txt_contrast.setText(GlobalVars.GetContrastString());

		// Converts gain from 0..255 to a rounded percent, e.g. 128 gives 50.7, stored as 50, and
		// 255 gives 100.
		int rate = (int) ((GlobalVars.gain / 255f) * 100f + 0.5f);
		seek_gain.setProgress(rate);
		txt_gain.setText(rate + "%");

		seek_freq.setProgress(GlobalVars.freqIdx - 1);
		seek_fave.setProgress(GlobalVars.faveIdx);

		switch (GlobalVars.probetype) {
		case 0:
			txt_freq.setText("3.5MHz");
			break;
		case 1:
			// 0 : 7.5 1:5 2:7.5 3:10
			switch (GlobalVars.freqIdx) {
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
			// 0 : 6.5 1:4 2:6.5 3:9
			switch (GlobalVars.freqIdx) {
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

		switch (GlobalVars.faveIdx) {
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

		// Every filter and gray button is reset first, so at most the one chosen by the switches
		// below stays lit.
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
		
		btn_lv_off.setBackgroundResource(R.drawable.btn_default_off);
		btn_lv_a.setBackgroundResource(R.drawable.btn_default_off);
		btn_lv_b.setBackgroundResource(R.drawable.btn_default_off);
		btn_lv_c.setBackgroundResource(R.drawable.btn_default_off);
		btn_lv_d.setBackgroundResource(R.drawable.btn_default_off);
		btn_lv_e.setBackgroundResource(R.drawable.btn_default_off);

        // A filter index outside 0..5 leaves all level buttons unlit.
        switch (GlobalVars.filteridx) {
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

		// Gray map 0 lights both the off and the a buttons. Values above 7 leave every gray button
		// unlit.
		switch (GlobalVars.graymapid) {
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
        mScaleView.invalidate();
		
		GlobalVars.setFilterSetting(GlobalVars.filteridx);
		GlobalVars.scanHanlder.sendEmptyMessage(3);
		
		// Runs off the UI thread so the socket send and the two 50 ms pauses never block the
		// screen. The order is fixed: message 20 on controlHander, a pause, the frequency packet,
		// another pause, then the focal message. Any exception, including an interrupted sleep, is
		// only printed and skips the rest of the sequence.
		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					controlHander.sendEmptyMessage(20);
					sleep(50);
					Packet packet = new Packet();

					// Index 0 sends the same code as index 2, matching the labels above where 0
					// and 2 both show the same frequency; 1 sends 1 and 3 sends 3. Any other index
					// sends 2.
					int freqNo = 2;
					switch (GlobalVars.freqIdx) {
					case 0:
						freqNo = 2;
						break;
					case 1:
						freqNo = 1;
						break;
					case 2:
						freqNo = 2;
						break;
					case 3:
						freqNo = 3;
						break;
					}
					packet.WriteFrequency((byte) freqNo);
					GlobalVars.controlSocket.SendData(packet.toByte());
					sleep(50);
					Message msg = GlobalVars.GetFocalMessage(mSideRuler.mFli);
					GlobalVars.controlHander.sendMessage(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}.start();

		scanHanlder.sendEmptyMessage(3);
	}
}
