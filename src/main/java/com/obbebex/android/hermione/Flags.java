package com.obbebex.android.hermione;

/**
 * The app-wide scan state. The scan screen resets it to -1 whenever it (re)connects.
 */
public class Flags {

	private static int currentState = -1;

	public static void setCurrentState(int state) {
		currentState = state;
	}
}
