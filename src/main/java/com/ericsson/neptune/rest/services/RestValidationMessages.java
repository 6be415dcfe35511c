package com.ericsson.neptune.rest.services;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class helps to get the validation messages from the resource bundle
 * restValidationMessages.properties.
 */
public class RestValidationMessages {

    private static final String BUNDLE_NAME = "com.ericsson.neptune.rest.services.restValidationMessages"; //$NON-NLS-1$

    /**
     * The bundle is loaded once, when the class is initialized. If the bundle is missing, class
     * initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private RestValidationMessages() {
    }

    /**
     * Gets the string.
     *
     * @param key the key
     * @return the string
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns a marker instead of throwing. For example, key abc gives
            // !abc!.
            return '!' + key + '!';
        }
    }

    /**
     * Gets the string as JSON.
     *
     * @param msg the msg
     * @return the string as JSON
     */
    public static String getStringAsJSON(String msg) {

        StringBuffer errosJSON = new StringBuffer();
        errosJSON.append("{\"Errors\": { \"Error\":[ \n ");
        errosJSON.append("\"");
        errosJSON.append(escapeJson(msg));
        errosJSON.append("\"");
        errosJSON.append("]}}");

        // For msg x the result is {"Errors": { "Error":[ \n "x"]}}.
        return errosJSON.toString();
    }

    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
