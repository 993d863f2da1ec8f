/*
 * Static rate counters that share one timer and one window. DisplayFPS and DisplayPPS each add the
 * seconds since the previous call to timeElapsed and count the call, and once a full second has
 * built up they log the rate and reset the window. DisplayFPS also publishes its rate to
 * GlobalVars.fps and keeps adding frame counts to totalCnt, whereas DisplayPPS clears totalCnt
 * with each window.
 */
package com.obbebex.android.hermione.utils;

import com.obbebex.android.hermione.common.GlobalVars;

public class TimeCheck2 {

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
    public static float totaltime =0;
    public static long available =0;


    public static void GetDealay() {
        float diff = System.currentTimeMillis() - fpsStartTime;
        Log.i("TimeCheck", "555 avg:" + (totalCnt)  + " t:" +diff);

        fpsStartTime = System.currentTimeMillis();
    }
    public static void DisplayFPS(final int id) {

        float diff = (System.currentTimeMillis() - fpsStartTime) * 0.001f;
        frameCnt++;
        timeElapsed+=diff;
        // For example, 30 calls with gaps summing to 1.2 s give 30 / 1.2 = 25 fps, and the int
        // cast drops any fraction.
        if (timeElapsed >= 1) {
            float fps = (float)((double)frameCnt/timeElapsed);
            Log.d("TimeCheck",id+"  fps : "+ fps);

            totalCnt +=frameCnt;
            frameCnt = 0;
            timeElapsed = 0;
            GlobalVars.fps =(int)fps;
        }

        fpsStartTime = System.currentTimeMillis();
    }

    public static void DisplayPPS(int pdSize) {

        float diff = (System.currentTimeMillis() - fpsStartTime) * 0.001f;
        frameCnt++;
        timeElapsed+=diff;
        totalCnt += pdSize;
        if (timeElapsed >= 1) {
            float pps = (float)((double)frameCnt/timeElapsed);
            // totalCnt/1024/128 uses integer division, so totals below 131072 show as 0.
            Log.d("TimeCheck","pps : "+ pps+" total data:"+(totalCnt/1024/128)+" ave data tot/pcnt:"+(totalCnt/frameCnt));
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
        // Returns a value from n1 to n2 inclusive when n1 <= n2.
        return (int) (Math.random() * (n2 - n1 + 1)) + n1;
    }
}
