/*
 * Static utility holder with one entry point that takes a snapshot id string.
 */
package com.obbebex.android.hermione.dao;

public class DaoUtils {

    public static void DeleteSnapshots(String snapshotId) {
    }
}
