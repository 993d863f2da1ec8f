/*
 * Process-wide static state shared between components: layout rectangles for the diagnosis info,
 * patient info, scan image and screen areas, plus orientation, tablet flag, focal length, line
 * gap, scale length, the assigned patient, and snapshot settings. Setters that are static
 * synchronized lock the class object. Rectangles are kept by reference, not copied, so
 * setScanImageViewOrigin moving the stored diagnosis and patient rectangles in place also changes
 * the Rect objects that callers passed in. The diagnosis and patient rectangles must be set before
 * setScanImageViewOrigin for its edge adjustment to reach them.
 */
package com.obbebex.android.hermione;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obbebex.android.hermione.dao.PatientInfoV6;
import com.obbebex.android.hermione.utils.Log;

/**
 * 이 클래스는 conponent간 공유하고 실시간 데이터 변경이 필요한 변수를 관리합니다.
 * <p>Brief : Data common to components are managed here.
 */
public class GlobalVariables {
    /**
     * log-tag
     */
    public static final String LOGTAG = "com.obbebex.android.hermione.logtag";
    /**
     * Each rectangle starts as an empty Rect, so its getter returns a non-null object even before
     * any setter has run.
     */
    private static Rect mDiagInfoRect = new Rect();
    private static Rect mPatientInfoRect = new Rect();
    private static Rect mScanImageRect = new Rect();
    private static int mScanImageViewLeft = 0;
    private static int mScanImageViewTop = 0;

    private static Rect mScreenRect = new Rect();
    private static int mOrientation;
    private static boolean mTableDevice = false;
    private static short mFocalLength;
    /**
     * Starts at 15, and getScaleLength returns this value.
     */
    private static short mScaleLength = 15;
    private static int mLineGap;
    private static PatientInfoV6 mPatientInfo;

    private static String snapshotVideoPath;

    private static boolean isLiveSnapshot;

    public static String getSnapshotVideoPath() {
        return snapshotVideoPath;
    }

    /**
     * A static synchronized method locks GlobalVariables.class, so this write is serialized with
     * the other static synchronized setters.
     */
    public static synchronized void setSnapshotVideoPath(String path) {
        snapshotVideoPath = path;
    }

    public synchronized static boolean isLiveSnapshot() {
        return isLiveSnapshot;
    }

    public static synchronized void setLiveSnapshot(boolean isLive) {
        isLiveSnapshot = isLive;
    }

    /**
     * Stores the diagnosis, scan image and patient rectangles by reference, while screenRect is
     * only written to the log. All four arguments must be non-null because the log line calls
     * toString on each of them.
     */
    public static void setViewRects(Rect screenRect,
                                    Rect diagInfoRect, Rect scanImageRect, Rect patientRect) {
        mDiagInfoRect = diagInfoRect;
        mScanImageRect = scanImageRect;
        mPatientInfoRect = patientRect;
        Log.d("setViewRects",
                "ViewRects " + "screen,diag,scanimage,patient:"
                        + screenRect.toString() + ","
                        + mDiagInfoRect.toString() + ","
                        + mScanImageRect.toString() + ","
                        + mPatientInfoRect.toString());
    }

    public static Rect getDiagInfoRect() {
        return mDiagInfoRect;
    }

    public synchronized static void setDiagInfoRect(Rect diagInfoRect) {
        mDiagInfoRect = diagInfoRect;
    }

    public static Rect getPatientInfoRect() {
        return mPatientInfoRect;
    }

    public synchronized static void setPatientInfoRect(Rect mPatientInfoRect) {
        GlobalVariables.mPatientInfoRect = mPatientInfoRect;
    }

    public static Rect getScanImageRect() {
        return mScanImageRect;
    }

    /**
     * Builds a new RectF from the stored integer edges on every call, so changing the result does
     * not touch the stored Rect.
     */
    public static RectF getScanImageRectF() {
        RectF rectf = new RectF(mScanImageRect);
        return rectf;
    }

    public synchronized static void setScanImageRect(Rect scanImageRect) {
        GlobalVariables.mScanImageRect = scanImageRect;
    }

    public static Rect getScreenRect() {
        return mScreenRect;
    }

    public synchronized void setScreenRect(Rect screenRect) {
        GlobalVariables.mScreenRect = screenRect;
    }

    public static int getOrientation() {
        return mOrientation;
    }

    public synchronized static void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Moves the left and top of the diagnosis rectangle to the new origin while keeping its right
     * and bottom. The patient rectangle gets only the new top. For example, an origin of (10, 40)
     * turns a diagnosis rect of (0, 0, 300, 200) into (10, 40, 300, 200).
     */
    public synchronized static void setScanImageViewOrigin(int left, int top) {
        mScanImageViewLeft = left;
        mScanImageViewTop = top;

        if (mDiagInfoRect != null) {
            mDiagInfoRect.set(mScanImageViewLeft, mScanImageViewTop,
                    mDiagInfoRect.right, mDiagInfoRect.bottom);
            mPatientInfoRect.set(mPatientInfoRect.left, mScanImageViewTop,
                    mPatientInfoRect.right, mPatientInfoRect.bottom);
        }
    }

    public synchronized static void setTabletDevice(boolean isTablet) {
        mTableDevice = isTablet;
    }

    public static boolean isTabletDevice() {
        return mTableDevice;
    }

    public static short getFocalLength() {
        return mFocalLength;
    }

    public synchronized static void setFocalLength(short focalLength) {
        mFocalLength = focalLength;
    }

    public static int getLineGap() {
        return mLineGap;
    }

    public synchronized static void setLineGap(int lineGap) {
        GlobalVariables.mLineGap = lineGap;
    }

    public static PatientInfoV6 getAssignedPatientInfo() {
        return mPatientInfo;
    }

    public synchronized static void setAssignedPatientInfo(
            PatientInfoV6 patientInfo) {
        GlobalVariables.mPatientInfo = patientInfo;
    }

    public static short getScaleLength() {
        return mScaleLength;
    }

}
