/*
 * Button that passes the first click to its OneClickListener and drops further clicks for 200 ms,
 * using only a flag, so the button stays enabled and looks unchanged.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class CustomImageButton extends Button implements View.OnClickListener {
	private static final int DOUBLE_TAB_GUARD_TIME = 200;

	private OneClickListener mListener;

	public void setOnOneClickListener(OneClickListener callback) {
		mListener = callback;
	}

	public CustomImageButton(Context context, AttributeSet aSet) {
		super(context, aSet);
		init();
	}

	public CustomImageButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOnClickListener(this);
	}

	/**
	 * Cleared on a forwarded click; the delayed task sets it back.
	 */
	boolean TabFlag = true;

	@Override
	public void onClick(View v) {

		if (TabFlag) {

			if (mListener != null) {
				mListener.oneClick(v);
			}
			TabFlag = false;
			// Runs on the click thread's looper after DOUBLE_TAB_GUARD_TIME milliseconds.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					TabFlag = true;
				}
			}, DOUBLE_TAB_GUARD_TIME);

		} else {
			return;
		}

	}

	public interface OneClickListener {
		abstract public void oneClick(View v);
	}

}
