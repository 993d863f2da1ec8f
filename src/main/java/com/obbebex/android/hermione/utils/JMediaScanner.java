/*
 * Scans one file into the media store: startScan stores the path and connects, the connected
 * callback submits that path and clears it, and the completion callback disconnects. startScan
 * must run before each scan, since the connection callback scans nothing when no path is stored.
 */
package com.obbebex.android.hermione.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans a single file into the media store.
 */
public class JMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mMediaScannerConnection;

    /**
     * Path waiting for the connection; null means no scan is pending.
     */
    private String mFilepath = null;

    public JMediaScanner(Context context) {
        mMediaScannerConnection = new MediaScannerConnection(context, this);
    }

    public void startScan(String filepath) {
        mFilepath = filepath;

        new File(mFilepath);
        mMediaScannerConnection.connect();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

        // Disconnect once the scan is done
        mMediaScannerConnection.disconnect();

    }

    @Override
    public void onMediaScannerConnected() {

        if (null != mFilepath) {
            String path = new String(mFilepath);

            // Connected: scan the pending file

            mMediaScannerConnection.scanFile(path, null);
        }
        // Cleared so a later connection scans nothing until startScan stores a new path.
        mFilepath = null;
    }

}
