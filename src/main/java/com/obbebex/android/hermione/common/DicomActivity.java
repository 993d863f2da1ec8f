package com.obbebex.android.hermione.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen behind the login screen's DICOM button (kept hidden there). It shows a DicomView,
 * the DICOM image view that no other screen hosts, and closes with Back like any activity.
 */
public class DicomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalVars.am.addActivity(this);
		setContentView(new DicomView(this));
	}

	@Override
	protected void onDestroy() {
		GlobalVars.am.removeActivity(this);
		super.onDestroy();
	}
}
