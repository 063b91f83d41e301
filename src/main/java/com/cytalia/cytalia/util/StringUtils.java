package com.cytalia.cytalia.util;

/**
 * Input formats checked before a request is sent.
 */
public class StringUtils {
    private StringUtils() {
    }

    /** 11 digits starting with 1. */
    public static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** 2-16 Chinese characters, letters, digits or underscores. */
    public static boolean isUserName(String s) {
        return s != null && s.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}");
    }

    /** 6-16 characters without spaces. */
    public static boolean isPassword(String s) {
        return s != null && s.matches("\\S{6,16}");
    }
}
