/*
 * Provides the single page of a ViewPager that holds image-adjustment controls: brightness and
 * contrast seek bars with step buttons, and button groups that pick a gray-map and gamma/sigmoid
 * preset. The controls write their values into static fields of GlobalVars, and the brightness,
 * contrast and preset controls then send message 3 to the Handler given to the constructor. The
 * listeners are built in the constructor, and btnClickListener is attached to the four step
 * buttons when instantiateItem inflates the page. ChangeViewStatus redraws highlights and labels
 * from GlobalVars, so the global fields, not the widgets, hold the current state.
 */
package com.obbebex.android.hermione.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obbebex.android.hermione.utils.DEFINE;
import com.obbebex.android.hermione.utils.Log;
import com.obbebex.android.hermione.widget.RangeSeekBar;
import com.obbebex.hermionedroid_ce.R;

/**
 * Keeps references to the widgets of the inflated page in fields, so that listeners built in the
 * constructor can read and update them after instantiateItem has run.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {
	Context ctx;
	LayoutInflater mInflater;
	Handler handler;

	Dialog adlg;
	/**
	 * Pages created by instantiateItem, keyed by their pager position; since getCount returns 1,
	 * only position 0 is ever stored.
	 */
	SparseArray<View> views = new SparseArray<View>();
	int mode = 0;

	TextView txt_app, txt_freq;
	Button rdo_common, rdo_user1, rdo_user2, rdo_user3, rdo_user4, rdo_user5;
	CheckBox chk_useoffsetmin, chk_useoffsetmax;
	RadioButton rdo_general, rdo_gy, rdo_ob;

	Button btn_gray0, btn_gray1, btn_gray2, btn_gray3;
	Button btn_gamma0, btn_gamma1, btn_gamma2, btn_gamma3;

	TextView txt_bright, txt_contrast;
	SeekBar seek_bright, seek_contrast;
	ImageButton bright_left, bright_right, contrast_left, contrast_right;

	TextView txt_gamma, txt_sigmoid, txt_sigcenter;
	SeekBar seek_gamma, seek_sigmoid, seek_sigcenter;
	RangeSeekBar<Integer> seek_gray;
	Button btn_save_preset, btn_reset;

	public PagerAdapter(Context c, Handler aph, int mode) {
		ctx = c;
		mInflater = LayoutInflater.from(ctx);
		handler = aph;

		this.mode = mode;

		// Maps the clicked button to a preset user index: the common button gives 0 and
		// user1..user5 give 1..5. An unknown id keeps the current GlobalVars.curr_preset_user. The
		// index is stored globally before ChangeViewStatus runs and before the scan handler
		// message is sent, so both see the new value.
		rdoUserListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int preset_user = GlobalVars.curr_preset_user;
				switch (v.getId()) {
				case R.id.rdo_common:
					preset_user = 0;
					break;
				case R.id.rdo_user1:
					preset_user = 1;
					break;
				case R.id.rdo_user2:
					preset_user = 2;
					break;
				case R.id.rdo_user3:
					preset_user = 3;
					break;
				case R.id.rdo_user4:
					preset_user = 4;
					break;
				case R.id.rdo_user5:
					preset_user = 5;
					break;
				}

				GlobalVars.curr_preset_user = preset_user;
				ChangeViewStatus();
				GlobalVars.scanHanlder.sendEmptyMessage(13000);
			}
		};

		rdoTypeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		// Handles the step arrows and the gray and gamma preset buttons. Each branch updates
		// GlobalVars first. The shared tail then refreshes highlights through ChangeViewStatus and
		// sends message 3, so an id with no matching case still triggers a refresh.
		btnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bright_left:
					int val = seek_bright.getProgress();
					val--;
					// A bar at 0 steps to -1, which fails this check, so nothing changes at the
					// lower end.
					if (val >= 0) {
						txt_bright.setText(GlobalVars.SetBright(val));
						// Progress set from code is reported with fromUser false, so the seek
						// listener stays silent and only this click's tail sends the handler
						// message.
						seek_bright.setProgress(val);
					}
					break;
				case R.id.bright_right:
					val = seek_bright.getProgress();
					val++;
					// This bound matches seek_bright.setMax(100): a bar at 100 steps to 101 and
					// the click is ignored.
					if (val <= 100) {
						txt_bright.setText(GlobalVars.SetBright(val));
						seek_bright.setProgress(val);
					}
					break;
				case R.id.contrast_left:
					val = seek_contrast.getProgress();
					val--;
					// Contrast steps follow the same 0..100 bounds as brightness, matching
					// seek_contrast.setMax(100).
					if (val >= 0) {
						txt_contrast.setText(GlobalVars.SetContrast(val));
						seek_contrast.setProgress(val);
					}
					break;
				case R.id.contrast_right:
					val = seek_contrast.getProgress();
					val++;
					if (val <= 100) {
						txt_contrast.setText(GlobalVars.SetContrast(val));
						seek_contrast.setProgress(val);
					}
					break;
				case R.id.btn_gray_off:
					btn_gray0.setBackgroundResource(R.drawable.btn03_pressed);
					btn_gray1.setBackgroundResource(R.drawable.btn_default);
					btn_gray2.setBackgroundResource(R.drawable.btn_default);
					btn_gray3.setBackgroundResource(R.drawable.btn_default);
					// The preset index picks matching entries from the min and max tables, and
					// graymapid records the choice so ChangeViewStatus can redraw it.
					GlobalVars.grayMin = DEFINE.GRAY_MIN_TABLE[0];
					GlobalVars.grayMax = DEFINE.GRAY_MAX_TABLE[0];
					GlobalVars.graymapid = 0;
					break;
				case R.id.btn_gray_1:
					btn_gray0.setBackgroundResource(R.drawable.btn_default);
					btn_gray1.setBackgroundResource(R.drawable.btn03_pressed);
					btn_gray2.setBackgroundResource(R.drawable.btn_default);
					btn_gray3.setBackgroundResource(R.drawable.btn_default);
					GlobalVars.grayMin = DEFINE.GRAY_MIN_TABLE[1];
					GlobalVars.grayMax = DEFINE.GRAY_MAX_TABLE[1];
					GlobalVars.graymapid = 1;
					break;
				case R.id.btn_gray_2:
					btn_gray0.setBackgroundResource(R.drawable.btn_default);
					btn_gray1.setBackgroundResource(R.drawable.btn_default);
					btn_gray2.setBackgroundResource(R.drawable.btn03_pressed);
					btn_gray3.setBackgroundResource(R.drawable.btn_default);
					GlobalVars.grayMin = DEFINE.GRAY_MIN_TABLE[2];
					GlobalVars.grayMax = DEFINE.GRAY_MAX_TABLE[2];
					GlobalVars.graymapid = 2;
					break;
				case R.id.btn_gray_3:
					btn_gray0.setBackgroundResource(R.drawable.btn_default);
					btn_gray1.setBackgroundResource(R.drawable.btn_default);
					btn_gray2.setBackgroundResource(R.drawable.btn_default);
					btn_gray3.setBackgroundResource(R.drawable.btn03_pressed);
					GlobalVars.grayMin = DEFINE.GRAY_MIN_TABLE[3];
					GlobalVars.grayMax = DEFINE.GRAY_MAX_TABLE[3];
					GlobalVars.graymapid = 3;
					break;
				case R.id.btn_gamma_off:
					btn_gamma0.setBackgroundResource(R.drawable.btn01_pressed);
					btn_gamma1.setBackgroundResource(R.drawable.btn_default);
					btn_gamma2.setBackgroundResource(R.drawable.btn_default);
					btn_gamma3.setBackgroundResource(R.drawable.btn_default);
					// The gamma buttons also write graymapid, so both button groups share one
					// index. Gamma off resets gamma to 1.0 and sigmoid to 0.
					GlobalVars.graymapid = 0;
					GlobalVars.gamma = (float) 1.0;
					GlobalVars.sigmoid = (float) 0.0;
					break;
				case R.id.btn_gamma_1:
					btn_gamma0.setBackgroundResource(R.drawable.btn_default);
					btn_gamma1.setBackgroundResource(R.drawable.btn01_pressed);
					btn_gamma2.setBackgroundResource(R.drawable.btn_default);
					btn_gamma3.setBackgroundResource(R.drawable.btn_default);
					GlobalVars.graymapid = 1;
					GlobalVars.gamma = (float) 1.6;
					GlobalVars.sigmoid = (float) 0.0;
					break;
				case R.id.btn_gamma_2:
					btn_gamma0.setBackgroundResource(R.drawable.btn_default);
					btn_gamma1.setBackgroundResource(R.drawable.btn_default);
					btn_gamma2.setBackgroundResource(R.drawable.btn01_pressed);
					btn_gamma3.setBackgroundResource(R.drawable.btn_default);
					GlobalVars.graymapid = 2;
					GlobalVars.gamma = (float) 2;
					GlobalVars.sigmoid = (float) 0.0;
					break;
				case R.id.btn_gamma_3:
					btn_gamma0.setBackgroundResource(R.drawable.btn_default);
					btn_gamma1.setBackgroundResource(R.drawable.btn_default);
					btn_gamma2.setBackgroundResource(R.drawable.btn_default);
					btn_gamma3.setBackgroundResource(R.drawable.btn01_pressed);
					GlobalVars.graymapid = 3;
					GlobalVars.gamma = (float) 1.5;
					// Only preset 3 sets a nonzero sigmoid; presets 0 to 2 differ only in gamma.
					GlobalVars.sigmoid = (float) 7.4;
					break;
				}
				ChangeViewStatus();
				handler.sendEmptyMessage(3);
			}
		};
	}

	@Override
	public int getCount() {
		// There is one page, so the pager only requests position 0.
		return 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object, so an identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup group, int position) {
		// Each call inflates a new page and reassigns the widget fields, so the listeners act on
		// the most recently created page.
		View view = mInflater.inflate(R.layout.flipper_01, null);
		txt_bright = (TextView) view.findViewById(R.id.txt_bright);
		// The label is built from GlobalVars.bright shifted by 50, while the bar position comes
		// from GetBrightProgress.
		txt_bright.setText(GlobalVars.SetBright(GlobalVars.bright + 50));

		seek_bright = (SeekBar) view.findViewById(R.id.seek_bright);
		seek_bright.setMax(100);
		seek_bright.setProgress(GlobalVars.GetBrightProgress());
		seek_bright
		.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags update the label and notify the handler, so progress set from
				// code, such as by the step buttons, is filtered out here.
				if (fromUser) {
					txt_bright.setText(GlobalVars.SetBright(progress));
					handler.sendEmptyMessage(3);
				}
			}
		});
		Log.e("TimeCheck", "pager Contrast:" + GlobalVars.contrast);
		bright_left = (ImageButton) view.findViewById(R.id.bright_left);
		bright_right = (ImageButton) view.findViewById(R.id.bright_right);
		contrast_left = (ImageButton) view.findViewById(R.id.contrast_left);
		contrast_right = (ImageButton) view.findViewById(R.id.contrast_right);
		bright_left.setOnClickListener(btnClickListener);
		bright_right.setOnClickListener(btnClickListener);
		contrast_left.setOnClickListener(btnClickListener);
		contrast_right.setOnClickListener(btnClickListener);

		txt_contrast = (TextView) view.findViewById(R.id.txt_contrast);
		txt_contrast.setText(GlobalVars.GetContrastString());
		seek_contrast = (SeekBar) view.findViewById(R.id.seek_contrast);
		seek_contrast
		.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					txt_contrast
					.setText(GlobalVars.SetContrast(progress));
					handler.sendEmptyMessage(3);
				}
			}
		});
		seek_contrast.setMax(100);
		// The listener is already attached, but these calls from code report fromUser false, so
		// they neither change the label nor notify the handler. The label is then set again from
		// GetContrastString.
		seek_contrast.setProgress(1);
		Log.e("TimeCheck", "seek_contrast1:" + (int) ((GlobalVars.contrast - 1) * 100));
		Log.e("TimeCheck", "seek_contrast2:" + GlobalVars.contrast);
		seek_contrast.setProgress(GlobalVars.GetContrastProgress());
		txt_contrast.setText(GlobalVars.GetContrastString());
		if (view != null) {
			// The page is added to the pager container at its position and remembered in views.
			group.addView(view, position);
			views.put(position, view);
		}

		return view;
	}


	/**
	 * Rebuilds the page from GlobalVars: graymapid chooses the highlighted gamma and gray buttons,
	 * developer mode copies the tuning values into their bars, and probetype chooses the labels.
	 * Each block has its own try, so a failure in one does not skip the next. The probe block is
	 * covered only by the outer try.
	 */
	public void ChangeViewStatus() {
		try {
			Log.e("TimeCheck", " ChangeViewStatus");


			try{
				// Besides highlighting, this block derives gamma and sigmoid again from graymapid
				// and overwrites whatever GlobalVars held. A graymapid outside 0..3 matches no
				// case and leaves everything unchanged.
				switch (GlobalVars.graymapid) {
				case 0:
					btn_gamma0
					.setBackgroundResource(R.drawable.btn01_pressed);
					btn_gamma1.setBackgroundResource(R.drawable.btn_default);
					btn_gamma2.setBackgroundResource(R.drawable.btn_default);
					btn_gamma3.setBackgroundResource(R.drawable.btn_default);
					GlobalVars.graymapid = 0;
					GlobalVars.gamma = (float) 1.0;
					GlobalVars.sigmoid = (float) 0.0;
					break;
				case 1:
					btn_gamma0.setBackgroundResource(R.drawable.btn_default);
					btn_gamma1
					.setBackgroundResource(R.drawable.btn01_pressed);
					btn_gamma2.setBackgroundResource(R.drawable.btn_default);
					btn_gamma3.setBackgroundResource(R.drawable.btn_default);
					GlobalVars.graymapid = 1;
					GlobalVars.gamma = (float) 1.6;
					GlobalVars.sigmoid = (float) 0.0;
					break;
				case 2:
					btn_gamma0.setBackgroundResource(R.drawable.btn_default);
					btn_gamma1.setBackgroundResource(R.drawable.btn_default);
					btn_gamma2
					.setBackgroundResource(R.drawable.btn01_pressed);
					btn_gamma3.setBackgroundResource(R.drawable.btn_default);
					GlobalVars.graymapid = 2;
					GlobalVars.gamma = (float) 2;
					GlobalVars.sigmoid = (float) 0.0;
					break;
				case 3:
					btn_gamma0.setBackgroundResource(R.drawable.btn_default);
					btn_gamma1.setBackgroundResource(R.drawable.btn_default);
					btn_gamma2.setBackgroundResource(R.drawable.btn_default);
					btn_gamma3
					.setBackgroundResource(R.drawable.btn01_pressed);
					GlobalVars.graymapid = 3;
					GlobalVars.gamma = (float) 1.5;
					GlobalVars.sigmoid = (float) 7.4;
					break;
				}
			}catch(Exception ex){ex.printStackTrace();}

			try{
				// Uses the same graymapid as the gamma block above, so the gray and gamma
				// highlights always move together.
				switch (GlobalVars.graymapid) {
				case 0:
					btn_gray0
					.setBackgroundResource(R.drawable.btn03_pressed);
					btn_gray1.setBackgroundResource(R.drawable.btn_default);
					btn_gray2.setBackgroundResource(R.drawable.btn_default);
					btn_gray3.setBackgroundResource(R.drawable.btn_default);
					break;
				case 1:
					btn_gray0.setBackgroundResource(R.drawable.btn_default);
					btn_gray1
					.setBackgroundResource(R.drawable.btn03_pressed);
					btn_gray2.setBackgroundResource(R.drawable.btn_default);
					btn_gray3.setBackgroundResource(R.drawable.btn_default);
					break;
				case 2:
					btn_gray0.setBackgroundResource(R.drawable.btn_default);
					btn_gray1.setBackgroundResource(R.drawable.btn_default);
					btn_gray2
					.setBackgroundResource(R.drawable.btn03_pressed);
					btn_gray3.setBackgroundResource(R.drawable.btn_default);
					break;
				case 3:
					btn_gray0.setBackgroundResource(R.drawable.btn_default);
					btn_gray1.setBackgroundResource(R.drawable.btn_default);
					btn_gray2.setBackgroundResource(R.drawable.btn_default);
					btn_gray3
					.setBackgroundResource(R.drawable.btn03_pressed);
					break;
				}
			}catch(Exception ex){ex.printStackTrace();}

			try{
				if (GlobalVars.isDevmode) {
					txt_sigmoid.invalidate();
					seek_sigmoid.invalidate();
					// The sigmoid bar is also set in a posted Runnable, so that update runs later
					// on the UI thread, after this call returns.
					seek_sigmoid.post(new Runnable() {
						@Override
						public void run() {
							Log.e("TimeCheck", "sigmoid:" + GlobalVars.sigmoid);
							Log.e("TimeCheck", "setProgress:" + (int)(GlobalVars.sigmoid * 10));
							seek_sigmoid.setProgress((int)(GlobalVars.sigmoid * 10));
							seek_sigmoid.invalidate();
						}
					});
				}
			}catch(Exception ex){ex.printStackTrace();}

			try{
				if (GlobalVars.isDevmode) {
					txt_gamma.setText("" + GlobalVars.gamma);
					// Bar scales: a gamma of 1.6 gives 160 - 50 = 110, a sigmoid of 7.4 gives 74
					// below, and sigcenter is stored in hundredths.
					seek_gamma
						.setProgress((int) (GlobalVars.gamma * 100) - 50);

					txt_sigmoid.setText("" + GlobalVars.sigmoid);
					seek_sigmoid.setProgress((int) (GlobalVars.sigmoid * 10));

					txt_sigcenter.setText("" + GlobalVars.sigcenter);
					seek_sigcenter
						.setProgress((int) (GlobalVars.sigcenter * 100));

					// The gray range bar shows the min and max that the gray presets copied from
					// the DEFINE tables.
					seek_gray.setSelectedMinValue(GlobalVars.grayMin);
					seek_gray.setSelectedMaxValue(GlobalVars.grayMax);

					chk_useoffsetmax.setChecked(GlobalVars.grayUseOffsetMax);
					chk_useoffsetmin.setChecked(GlobalVars.grayUseOffsetMin);
				}
			}catch(Exception ex){ex.printStackTrace();}

			// Probe type 0 shows one frequency whatever freqIdx is. Types 1 and 2 map freqIdx
			// 0..3, and indices 0 and 2 show the same text. Any other type or index leaves the
			// labels as they were.
			switch (GlobalVars.probetype) {
			case 0:
				txt_app.setText("300C");
				txt_freq.setText("3.5MHz");
				break;
			case 1:
				txt_app.setText("300L");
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
				txt_app.setText("300MC");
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
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void destroyItem(ViewGroup group, int position, Object object) {
		// The object is the page view returned by instantiateItem, so it can be removed from the
		// container directly.
		group.removeView((View) object);
	}

	public void SavePreset() {

	}

	public void PresetEdit(int id) {


	}

	OnClickListener rdoUserListener;

	OnClickListener rdoTypeListener;

	/**
	 * Shared by the four step buttons attached in instantiateItem; its switch also covers the gray
	 * and gamma preset button ids.
	 */
	OnClickListener btnClickListener;


}
