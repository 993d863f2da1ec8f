/*
 * Plain holder pairing a long timestamp with log text, which start at zero and empty.
 */
package com.obbebex.android.hermione.dao;

public class AppLog {
	public AppLog() {
		timestamp = 0;
		log = "";
	}
    public long timestamp;
    public String log;
}
