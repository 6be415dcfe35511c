package com.sysavio.neptune.widgettoolkit.client.util;

import java.util.Date;

import com.google.gwt.i18n.client.DateTimeFormat;

/**
 * Dates on the client: the global date format is the one the user sees (setting global_date_format
 * of the group com.ericsson.cms.neptune.datetime, which the application passes in at start); the
 * common pattern yyyy-MM-dd is the one exchanged with the server.
 */
public final class GWTDateFormatUtil {

    public static final String COMMON_DATE_PATTERN = "yyyy-MM-dd";

    public static final String DEFAULT_GLOBAL_DATE_FORMAT = "yyyy-MM-dd";

    private static String globalDateFormat = DEFAULT_GLOBAL_DATE_FORMAT;

    private GWTDateFormatUtil() {
    }

    public static void setGlobalDateFormat(String format) {
        if (format != null && format.trim().length() > 0) {
            globalDateFormat = format.trim();
        }
    }

    public static String getGlobalDateFormat() {
        return globalDateFormat;
    }

    public static DateTimeFormat getGlobalDateFormatter() {
        return DateTimeFormat.getFormat(globalDateFormat);
    }

    public static String formatDateToCommonPattern(Date date) {
        return DateTimeFormat.getFormat(COMMON_DATE_PATTERN).format(date);
    }

    /**
     * @throws IllegalArgumentException if the text is no date of the common pattern
     */
    public static Date parseDateToCommonPattern(String value) {
        return DateTimeFormat.getFormat(COMMON_DATE_PATTERN).parseStrict(value);
    }

    /**
     * @throws IllegalArgumentException if the text is no date of the pattern
     */
    public static Date parseDate(String value, String pattern) {
        return DateTimeFormat.getFormat(pattern).parseStrict(value);
    }

    /**
     * @throws IllegalArgumentException if the text is no date of the origin pattern
     */
    public static String changeDateFormat(String value, String fromPattern, String toPattern) {
        Date date = DateTimeFormat.getFormat(fromPattern).parseStrict(value);
        return DateTimeFormat.getFormat(toPattern).format(date);
    }

    /**
     * @return the date typed in the global format, in the common pattern; blank stays blank
     */
    public static String changeDateFormatFromGlobalToCommon(String value) {
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        return changeDateFormat(value.trim(), globalDateFormat, COMMON_DATE_PATTERN);
    }

    /**
     * @return the date of the common pattern in the global format; blank stays blank
     */
    public static String changeDateFormatFromCommonToGlobal(String value) {
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        return changeDateFormat(value.trim(), COMMON_DATE_PATTERN, globalDateFormat);
    }
}
