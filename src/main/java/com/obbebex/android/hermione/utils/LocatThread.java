/*
 * Runs on its own thread. It builds a file name from the current date and time, copies each line
 * read from a logcat dump process into that file, and then runs a second logcat command that
 * clears the buffer and waits for it to finish. Any exception is printed and ends the thread, and
 * nothing is rethrown to the caller.
 */
package com.obbebex.android.hermione.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dumps the current logcat output to a timestamped file on external storage and then clears logcat.
 */
public class LocatThread extends Thread {
    Context ctx;

    public LocatThread(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void run() {

        super.run();
        try {
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sonon300c/";
            File dirfile = new File(dir);
            // mkdir creates only this last directory, so the storage root must already exist. Its
            // boolean result is not checked, so a failure shows up later when the file is created.
            if (!dirfile.exists()) dirfile.mkdir();

            Locale l = ctx.getResources().getConfiguration().locale;
            Date dd = new Date();
            // The pattern yields only digits, dashes and underscores, so the result can go
            // straight into a file name. Two runs in the same second get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", l);
            String currentDateandTime = sdf.format(dd);

            File f = new File(dir + currentDateandTime + ".log");
            f.createNewFile();

            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            BufferedReader bf = null;
            try {
                raf.seek(0);
                String cmd = "logcat -d "  + "|grep"+" "+"com.obbebex.";
                Process pp = Runtime.getRuntime().exec(cmd);
                bf = new BufferedReader(new InputStreamReader(pp.getInputStream()));
                String s;
                while ((s = bf.readLine()) != null) {
                    raf.write(s.getBytes());
                    raf.write("\n".getBytes());
                }
                // The dump is read to end of stream before the clear command starts, so lines are
                // copied before logcat is emptied.
                pp.destroy();
                String cmd2 = "logcat -c";
                Process pp2 = Runtime.getRuntime().exec(cmd2);
                pp2.waitFor();
                pp2.destroy();
            } finally {
                // The nested finally blocks close the file even when closing the reader throws.
                try {
                    if (bf != null) bf.close();
                } finally {
                    raf.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
