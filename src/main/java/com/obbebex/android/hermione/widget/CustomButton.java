/*
 * Button that handles its own clicks and passes only the first click of a burst to its
 * OneClickListener, then disables itself and ignores clicks for DOUBLE_TAB_GUARD_TIME
 * milliseconds.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class CustomButton extends Button implements View.OnClickListener {
	private static final int DOUBLE_TAB_GUARD_TIME = 200;

	private OneClickListener mListener;

	public void setOnOneClickListener(OneClickListener callback) {
		mListener = callback;
	}

	public CustomButton(Context context, AttributeSet aSet) {
		super(context, aSet);
		init();
	}

	public CustomButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOnClickListener(this);
	}

	/**
	 * True while a click may pass; a click clears it and the delayed task restores it.
	 */
	boolean TabFlag = true;

	@Override
	public void onClick(View v) {

		if (TabFlag) {

			if (mListener != null) {
				mListener.oneClick(v);
			}
			TabFlag = false;
			this.setEnabled(false);

			// Handler on the click thread's looper re-enables the button after 200 ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					TabFlag = true;
					CustomButton.this.setEnabled(true);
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
