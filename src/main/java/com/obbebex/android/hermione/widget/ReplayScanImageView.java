/*
 * An ImageView with the three standard View constructors and four snapshot methods covering a
 * single image, a decoded frame list, and starting or stopping playback; the method bodies are
 * empty, so a call returns without changing the view.
 */
package com.obbebex.android.hermione.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbebex.android.hermione.dao.SnapshotInfoV6;

import java.util.List;

public class ReplayScanImageView extends ImageView {
    public ReplayScanImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReplayScanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplayScanImageView(Context context) {
        super(context);
    }

    public void renderImageSnapshot(SnapshotInfoV6 info) {

    }

    public void renderVideoSnapshot(List<SnapshotInfoV6> decodedArray) {

    }

    public void startSnapshotVideo(SnapshotInfoV6 info) {

    }

    public void stopSnapshotVideo() {

    }
}
