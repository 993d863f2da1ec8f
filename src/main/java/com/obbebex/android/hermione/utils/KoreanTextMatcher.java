package com.obbebex.android.hermione.utils;

/**
 * Finds a pattern anywhere in a text, where a pattern character that is a bare initial
 * consonant (choseong) also matches any syllable beginning with it: "ㅎㄱ" and "한ㄱ" both match
 * "한국". Every other character must be equal, so plain text matches as a substring.
 */
public class KoreanTextMatcher {
	private final String pattern;

	public KoreanTextMatcher(String pattern) {
		this.pattern = pattern;
	}

	public KoreanTextMatch match(String text) {
		for (int start = 0; start + pattern.length() <= text.length(); start++) {
			int i = 0;
			while (i < pattern.length() && matches(pattern.charAt(i), text.charAt(start + i))) {
				i++;
			}
			if (i == pattern.length()) {
				return new KoreanTextMatch(true);
			}
		}
		return new KoreanTextMatch(false);
	}

	private static boolean matches(char p, char t) {
		if (p == t) {
			return true;
		}
		return KoreanChar.isCompatChoseong(p) && KoreanChar.getCompatChoseong(t) == p;
	}
}
