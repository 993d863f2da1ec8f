package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The two-thumb range seek bar of the rangeseekbar library, under the name the layouts and the
 * data-binding classes use.
 */
public class RangeSeekBar<T extends Number> extends com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar<T> {
    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
