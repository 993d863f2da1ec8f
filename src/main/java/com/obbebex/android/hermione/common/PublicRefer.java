/*
 * Holds one process-wide scale flag: a synchronized static setter writes it, and an instance
 * getter reads it.
 */
package com.obbebex.android.hermione.common;

public class PublicRefer {

    public boolean getIsScale() {
        return isScale;
    }

    public static boolean isScale;

    public static synchronized void setIsScale(boolean isScale) {
        PublicRefer.isScale = isScale;
    }

}
