package com.sysavio.workflow.message.util;

/**
 * Text checks used on message values.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }
}
