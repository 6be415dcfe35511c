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
        errosJSON.append(msg);
        errosJSON.append("\",");
        errosJSON.append("]}}");

        // This drops the trailing comma. For msg x the result is {"Errors": { "Error":[ \n "x"]}}.
        return errosJSON.toString().replace(",]", "]");
    }
}
