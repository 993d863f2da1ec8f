/*
 * Static rate counters that share fpsStartTime, frameCnt, timeElapsed and totalCnt. Each Display
 * call adds the seconds since the previous call and counts one event, and when the window fills it
 * reports a rate and starts a new window. The mode overload uses a 0.5 s window and publishes to
 * GlobalVars.fps, while the dataSize overload and DisplayPPS use 1 s and only log.
 */
package com.obbebex.android.hermione.utils;

import com.obbebex.android.hermione.common.GlobalVars;

public class TimeCheck5 {

    static long totalCnt = 0;
    static int frameCnt = 0;
    static double timeElapsed = 0;
    public static long fpsStartTime = 0;

    public static float totaltime = 0;
    public static long available = 0;

    public static void GetDealay() {
        float diff = System.currentTimeMillis() - fpsStartTime;
        Log.i("TimeCheck", "555 avg:" + (totalCnt) + " t:" + diff);

        fpsStartTime = System.currentTimeMillis();
    }


    public static void DisplayFPS(int id, String mode) {
        float diff = (System.currentTimeMillis() - fpsStartTime) * 0.001f;
        frameCnt++;
        timeElapsed += diff;
        // The rate is logged under mode; for example, 12 calls in 0.5 s give 24 fps.
        if (timeElapsed >= 0.5) {
            float fps = (float) ((double) frameCnt / timeElapsed);

            Log.d("TimeCheck", mode + "  fps : " + fps);
            totalCnt += frameCnt;
            frameCnt = 0;
            timeElapsed = 0;
            GlobalVars.fps = (int) fps;
        }
        fpsStartTime = System.currentTimeMillis();
    }

    public static void DisplayFPS(int id, long dataSize) {
        float diff = (System.currentTimeMillis() - fpsStartTime) * 0.001f;
        frameCnt++;
        timeElapsed += diff;


        if (timeElapsed >= 1) {
            float fps = (float) ((double) frameCnt / timeElapsed);


            // Rates of 10 or less are logged at error level and higher ones at debug level.
            // dataSize is printed as passed and is not added to any total.
            if (fps > 10) {
                Log.d("TimeCheck", id + "fps : " + fps + " cnt:" + dataSize);
            } else {
                Log.e("TimeCheck", id + "fps : " + fps + " cnt:" + dataSize);
            }

            totalCnt += frameCnt;
            frameCnt = 0;
            timeElapsed = 0;
        }

        fpsStartTime = System.currentTimeMillis();
    }


    public static void DisplayPPS(int pdSize) {
        float diff = (System.currentTimeMillis() - fpsStartTime) * 0.001f;
        frameCnt++;
        timeElapsed += diff;
        // Here totalCnt sums pdSize and is cleared with each window, whereas the DisplayFPS
        // overloads add frame counts to it.
        totalCnt += pdSize;
        if (timeElapsed >= 1) {
            float pps = (float) ((double) frameCnt / timeElapsed);
            Log.d("TimeCheck", "pps : " + pps + " total data:" + totalCnt / 1024 / 128 + " ave data tot/pcnt:" + totalCnt / frameCnt);

            frameCnt = 0;
            totalCnt = 0;
            timeElapsed = 0;
        }

        fpsStartTime = System.currentTimeMillis();
    }


}
