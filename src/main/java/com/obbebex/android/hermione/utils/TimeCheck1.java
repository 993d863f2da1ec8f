/*
 * Static rate counters. Each Display call adds the seconds since the previous call to a running
 * window and counts one event, and once the window is long enough it turns the count into a rate
 * and starts over. Every method shares fpsStartTime, frameCnt, timeElapsed and totalCnt, so mixing
 * DisplayFPS and DisplayPPS calls mixes their counts.
 */
package com.obbebex.android.hermione.utils;

import com.obbebex.android.hermione.common.GlobalVars;

public class TimeCheck1 {

    static long totalCnt = 0;
    static int frameCnt = 0;
    static double timeElapsed = 0;
    public static long fpsStartTime = 0;
    public static long time1 = 0;
    public static long time1end = 0;
    public static long time2 = 0;
    public static long time2end = 0;
    public static long time3 = 0;
    public static long time3end = 0;
    public static long time4 = 0;
    public static long time4end = 0;
    public static float totaltime = 0;
    public static long available = 0;
    long sumtime = 0;


    /**
     * Logs totalCnt and the milliseconds since the timer last restarted, then restarts it, so the
     * next Display call measures only from here.
     */
    public static void GetDealay() {
        float diff = System.currentTimeMillis() - fpsStartTime;
        Log.i("TimeCheck", "555 avg:" + (totalCnt) + " t:" + diff);

        fpsStartTime = System.currentTimeMillis();
    }

    public static void DisplayFPS(final int id) {
        // While fpsStartTime is still 0, diff is the whole clock value in seconds. The first
        // window then closes at once with a rate that truncates to 0.
        float diff = (System.currentTimeMillis() - fpsStartTime) * 0.001f;
        frameCnt++;
        timeElapsed += diff;
        // This is a 0.5 s window. For example, 15 calls whose gaps add up to 0.5 s give 15 / 0.5 =
        // 30 fps, which is published as a truncated int.
        if (timeElapsed >= 0.5) {
            float fps = (float) ((double) frameCnt / timeElapsed);
            Log.d("TimeCheck", id + "  fps : " + fps);
            totalCnt += frameCnt;
            frameCnt = 0;
            timeElapsed = 0;
            GlobalVars.fps = (int) fps;
        }
        fpsStartTime = System.currentTimeMillis();
    }

    public static void DisplayFPS(final int id, String s) {
        float diff = (System.currentTimeMillis() - fpsStartTime) * 0.001f;
        frameCnt++;
        timeElapsed += diff;
        if (timeElapsed >= 0.5) {
            float fps = (float) ((double) frameCnt / timeElapsed);

            totalCnt += frameCnt;
            frameCnt = 0;
            timeElapsed = 0;
            // Outside live mode the published rate is forced to 0, whatever was measured.
            if (GlobalVars.isLive) {
                GlobalVars.fps = (int) fps;
            } else {
                GlobalVars.fps = 0;
            }
        }

        fpsStartTime = System.currentTimeMillis();
    }

    public static void DisplayPPS(int pdSize) {
        float diff = (System.currentTimeMillis() - fpsStartTime) * 0.001f;
        frameCnt++;
        timeElapsed += diff;
        totalCnt += pdSize;
        if (timeElapsed >= 1) {
            float pps = (float) ((double) frameCnt / timeElapsed);
            // Both figures use long integer division. For 100 packets of 4096 bytes, totalCnt is
            // 409600, which shows as 409600/1024/128 = 3, and the average is 4096. frameCnt is at
            // least 1 here because it was just incremented.
            Log.d("TimeCheck", "pps : " + pps + " total data:" + totalCnt / 1024 / 128 + " ave data tot/pcnt:" + totalCnt / frameCnt);

            frameCnt = 0;
            totalCnt = 0;
            timeElapsed = 0;
        }

        fpsStartTime = System.currentTimeMillis();
    }

    public static void displayMSG(String msg) {

        Log.e("TimeCheck", "" + msg);

    }

    public static int randomRange(int n1, int n2) {
        // The range includes both ends. For 3 and 5, Math.random()*3 lies in [0, 3), truncates to
        // 0..2 and shifts to 3..5.
        return (int) (Math.random() * (n2 - n1 + 1)) + n1;
    }
}
