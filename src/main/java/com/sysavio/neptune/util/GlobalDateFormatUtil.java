/*
 * Formats and parses dates with SimpleDateFormat, building a new non-lenient formatter on every
 * call. The patterns come from getSetting, which looks up the configuration service through
 * InjectionUtil on each call. It falls back to the default pattern when the setting is missing or
 * blank, when DateTimeFormatter rejects it, or when the lookup fails. Conversions between Date and
 * LocalDateTime, and parseDateTime, use the system default time zone.
 */
package com.sysavio.neptune.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Formats dates with the date and time formats set for the whole application in the setting
 * group "com.ericsson.cms.neptune.datetime" (global_date_format, global_time_format); without
 * them yyyy-MM-dd and HH:mm:ss.
 */
public final class GlobalDateFormatUtil {

    private static final Logger logger = Logger.getLogger(GlobalDateFormatUtil.class);

    public static final String SETTING_GROUP = "com.ericsson.cms.neptune.datetime";
    public static final String DATE_FORMAT_KEY = "global_date_format";
    public static final String TIME_FORMAT_KEY = "global_time_format";
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";

    private GlobalDateFormatUtil() {
    }

    public static String getDateFormat() {
        return getSetting(DATE_FORMAT_KEY, DEFAULT_DATE_FORMAT);
    }

    public static String getTimeFormat() {
        return getSetting(TIME_FORMAT_KEY, DEFAULT_TIME_FORMAT);
    }

    public static String getDateTimeFormat() {
        // With no settings this gives "yyyy-MM-dd HH:mm:ss"; each half falls back to its default
        // on its own.
        return getDateFormat() + " " + getTimeFormat();
    }

    public static String formatDate(Date date) {
        return formatDate(date, getDateFormat());
    }

    public static String formatDate(Date date, String pattern) {
        // Uses the JVM's default locale, which decides the month and day names written for
        // patterns such as MMM.
        return format(date, pattern, Locale.getDefault());
    }

    public static String formatDateTime(Date date) {
        return formatDateTime(date, getDateTimeFormat());
    }

    public static String formatDateTime(Date date, String pattern) {
        return format(date, pattern, Locale.getDefault());
    }

    public static String formatDateTime(Date date, String pattern, Locale locale) {
        // A null locale falls back to the default locale.
        return format(date, pattern, locale == null ? Locale.getDefault() : locale);
    }

    public static String formatDateTime(LocalDateTime dateTime) {
        // The value is read in the system default zone and written with the global date and time
        // format.
        return dateTime == null ? null : formatDateTime(fromLocalDateTime(dateTime));
    }

    /**
     * @return the date and time of the text in the pattern, or null for a null or blank text
     * @throws java.time.format.DateTimeParseException if the text does not match the pattern
     */
    public static LocalDateTime parseDateTime(String value, String pattern) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        Date date;
        try {
            // The text is trimmed before parsing, and the formatter is not lenient, so a month of
            // 13 fails rather than rolling into the next year.
            date = newFormat(pattern, Locale.getDefault()).parse(value.trim());
        } catch (ParseException e) {
            // The ParseException is rethrown unchecked, keeping its message and the offset where
            // parsing stopped.
            throw new java.time.format.DateTimeParseException(e.getMessage(), value, e.getErrorOffset());
        }
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static Date fromLocalDateTime(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    /**
     * @return the date of the text, in the pattern fromPattern, written in the pattern
     *         toPattern; the text itself when it does not match fromPattern
     */
    public static String changeDateFormat(String value, String fromPattern, String toPattern) {
        // The three change methods all delegate to change, so only the patterns decide what is
        // read and written.
        return change(value, fromPattern, toPattern);
    }

    public static String changeDateTimeFormat(String value, String fromPattern, String toPattern) {
        return change(value, fromPattern, toPattern);
    }

    public static String changeTimeFormat(String value, String fromPattern, String toPattern) {
        return change(value, fromPattern, toPattern);
    }

    private static String change(String value, String fromPattern, String toPattern) {
        // Null or blank text is returned unchanged, without parsing.
        if (value == null || value.trim().isEmpty()) {
            return value;
        }
        try {
            Date date = newFormat(fromPattern, Locale.getDefault()).parse(value.trim());
            return newFormat(toPattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            // Text not in fromPattern is logged at debug level and returned unchanged, so callers
            // get no error.
            logger.debug("'" + value + "' is not in the format " + fromPattern);
            return value;
        }
    }

    private static String format(Date date, String pattern, Locale locale) {
        // A null date formats to null instead of failing.
        if (date == null) {
            return null;
        }
        return newFormat(pattern, locale).format(date);
    }

    private static SimpleDateFormat newFormat(String pattern, Locale locale) {
        // SimpleDateFormat instances are not meant for concurrent use, so each call builds its
        // own.
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setLenient(false);
        return format;
    }

    private static String getSetting(String key, String defaultValue) {
        try {
            // The service is looked up anew on each call; nothing is cached here.
            IConfigurationService service = InjectionUtil.injectInstance("cms/ConfigurationService/local",
                    IConfigurationService.class);
            Map<String, String> settings = service.getProperties(SETTING_GROUP);
            String value = settings == null ? null : settings.get(key);
            if (value != null && !value.trim().isEmpty()) {
                // Only checks the pattern: DateTimeFormatter throws IllegalArgumentException for
                // one it rejects, and the catch below then returns the default.
                DateTimeFormatter.ofPattern(value.trim());
                return value.trim();
            }
        } catch (RuntimeException e) {
            logger.debug("Using the default format for " + key + ": " + e.getMessage());
        }
        return defaultValue;
    }
}
