package com.obbebex.android.hermione.common;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities that are open, so that logout and exit can finish them all at once
 * (GlobalVars.am).
 */
public class ActivityManagerStack {

	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public synchronized void addActivity(Activity act) {
		if (act != null && !activities.contains(act))
			activities.add(act);
	}

	/**
	 * With single set, earlier instances of the same class are finished first, so only one of
	 * them (the scan screen) stays open.
	 */
	public synchronized void addActivity(Activity act, boolean single) {
		if (single && act != null) {
			for (int i = activities.size() - 1; i >= 0; i--) {
				Activity old = activities.get(i);
				if (old != act && old.getClass() == act.getClass()) {
					activities.remove(i);
					if (!old.isFinishing())
						old.finish();
				}
			}
		}
		addActivity(act);
	}

	public synchronized void removeActivity(Activity act) {
		activities.remove(act);
	}

	public synchronized void finishAllActivity() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity act = activities.get(i);
			if (!act.isFinishing())
				act.finish();
		}
		activities.clear();
	}
}
