package com.ericsson.cms.devices.webservices.contentmgmt;

/**
 * Formats the values that content handlers put in their workflow responses.
 */
public final class ContentMessageHelper {

    /** The longest message text a response carries. */
    private static final int MAX_MESSAGE_LENGTH = 4000;

    private ContentMessageHelper() {
    }

    /** The message cut to MAX_MESSAGE_LENGTH characters; null stays null. */
    public static String trimMessage(String message) {
        if (message == null || message.length() <= MAX_MESSAGE_LENGTH) {
            return message;
        }
        return message.substring(0, MAX_MESSAGE_LENGTH);
    }

    /** The value as response text: empty for null. */
    public static String getOutputValue(Object value) {
        return value == null ? "" : value.toString();
    }
}
