package com.obbebex.android.hermione.utils;

/**
 * The result of KoreanTextMatcher.match: whether the pattern was found in the text.
 */
public class KoreanTextMatch {
	private final boolean success;

	KoreanTextMatch(boolean success) {
		this.success = success;
	}

	public boolean success() {
		return success;
	}
}
