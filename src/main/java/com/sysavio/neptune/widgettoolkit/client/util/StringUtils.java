package com.sysavio.neptune.widgettoolkit.client.util;

/**
 * String checks that the GWT client code can use.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true for null or a string of only white space
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
