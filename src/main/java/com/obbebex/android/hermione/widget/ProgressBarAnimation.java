/*
 * Animates a ProgressBar by linear interpolation: each step sets progress to from plus (to minus
 * from) times the interpolated time, truncated to int, so going from 0 to 100 at time 0.25 gives
 * 25.
 */
package com.obbebex.android.hermione.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private ProgressBar mProgressBar;
    private float mFrom;
    private float mTo;

    public ProgressBarAnimation(ProgressBar p, float from, float to) {
        mProgressBar = p;
        mFrom = from;
        mTo = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        float value = mFrom + (mTo - mFrom) * interpolatedTime;
        mProgressBar.setProgress((int) value);
    }
}
