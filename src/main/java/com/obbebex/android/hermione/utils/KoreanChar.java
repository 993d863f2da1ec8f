package com.obbebex.android.hermione.utils;

/**
 * Hangul syllable helpers, from the Unicode composition rule: a syllable is
 * 0xAC00 + (choseong * 21 + jungseong) * 28 + jongseong, for 19 initial consonants (choseong),
 * 21 vowels and 28 finals (0 = none), so 0xAC00 "가" to 0xD7A3 "힣".
 */
public class KoreanChar {
	private static final char FIRST_SYLLABLE = 0xAC00;
	private static final char LAST_SYLLABLE = 0xD7A3;
	private static final int JUNGSEONG_COUNT = 21;
	private static final int JONGSEONG_COUNT = 28;

	/** The 19 initial consonants in syllable order, as compatibility jamo (U+3131 block). */
	private static final char[] COMPAT_CHOSEONG = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ',
			'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	public static boolean isSyllable(char c) {
		return c >= FIRST_SYLLABLE && c <= LAST_SYLLABLE;
	}

	/** True for a compatibility jamo that can begin a syllable, e.g. 'ㄱ' but not 'ㄳ' or 'ㅏ'. */
	public static boolean isCompatChoseong(char c) {
		for (char cho : COMPAT_CHOSEONG) {
			if (cho == c) {
				return true;
			}
		}
		return false;
	}

	/** The initial consonant of a syllable as compatibility jamo, e.g. '한' gives 'ㅎ'; 0 otherwise. */
	public static char getCompatChoseong(char syllable) {
		if (!isSyllable(syllable)) {
			return 0;
		}
		int cho = (syllable - FIRST_SYLLABLE) / (JUNGSEONG_COUNT * JONGSEONG_COUNT);
		return COMPAT_CHOSEONG[cho];
	}
}
