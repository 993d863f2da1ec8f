package com.obbebex.android.hermione.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class ImageQueue {
    public static String PATH = "frames";
    private Queue<ImageQueueElement> mImageQueue;

    public ImageQueue(int size) {
        // Capacity is fixed; ArrayBlockingQueue throws IllegalArgumentException when size is less
        // than 1.
        mImageQueue = new ArrayBlockingQueue<ImageQueueElement>(size);
    }

    public void addToQueue(Bitmap bitmap) throws IOException {
        ImageQueueElement element = new ImageQueueElement();
        element.setBitmap(bitmap);
        element.setFilename(Utils.getDateTimePrefix() + ".jpeg");
        // When full, drop the oldest element to make room
        if (!mImageQueue.offer(element)) {
            mImageQueue.poll();
            // poll has just freed a slot, so add succeeds unless another thread fills the queue
            // first.
            mImageQueue.add(element);
        }
    }

    public void saveImages(String deviceaddress) throws IOException {
        // The device folder is passed as the path, so saveBitmapAsJpeg creates it. Saved elements
        // leave the queue, as saving recycles their bitmaps.
        String root = "/snapshot_video/" + deviceaddress + "/";
        Iterator<ImageQueueElement> itr = mImageQueue.iterator();
        ImageQueueElement element;
        while (itr.hasNext()) {
            element = itr.next();
            FileUtils.saveBitmapAsJpeg(root, element.getFilename(), element.getBitmap());
            itr.remove();
        }
    }

    public void clear() {
    }

}
