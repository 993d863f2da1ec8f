package com.obbebex.android.hermione.utils;

import android.graphics.Bitmap;

/**
 * One element of ImageQueue: a bitmap and the file name it is saved under.
 */
public class ImageQueueElement {
    private Bitmap bitmap;
    private String filename;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
