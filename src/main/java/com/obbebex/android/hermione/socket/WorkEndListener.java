package com.obbebex.android.hermione.socket;

/**
 * Told by a worker thread that its work, numbered num, has ended.
 */
public interface WorkEndListener {
	void WorkEnd(int num);
}
