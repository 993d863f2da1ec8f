package com.obbebex.android.hermione.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 파일이름 비즈니스로직 Class
 */
public class FileNameUtil {

    /**
     * 파일이름에 허용되지 않는 문자 : 정규식
     */
    static final String ILLEGAL_EXP = "[:\\\\/%*?:|\"<>]";

    /**
     * 파일이름이 정규식규칙을 지켜있는가를 리턴
     * @param fileName - 파일이름
     * @return boolean - 파일이름이 정규식규칙을 지킨여부
     */
    public static boolean isValidFileName(String fileName) {
        // Null, empty or whitespace-only names are rejected before the pattern is matched.
        if (fileName == null || fileName.trim().length() == 0) {
            return false;
        }

        Pattern pat = Pattern.compile(ILLEGAL_EXP);
        Matcher match = pat.matcher(fileName);
        return !match.find();
    }

    /**
     * 파일이름에서 ILLEGAL_EXP 에 정의된 값들을 대치한다.
     *
     * @param originName 원래 파일이름
     * @param replace    대치할 값
     * @return 대치된 파일이름, 입력이 잘못되면 현재시각 문자열
     */
    public static String makeValidFileName(String originName, String replace) {
        if (originName == null || originName.trim().length() == 0 || null == replace) {

            // Bad input falls back to the current time in milliseconds, so two calls in the same
            // millisecond return the same name.
            return String.valueOf(System.currentTimeMillis());
        }

        // Each illegal character is replaced on its own, e.g. "a:b*c" with "_" gives "a_b_c".
        return originName.replaceAll(ILLEGAL_EXP, replace);
    }
}
