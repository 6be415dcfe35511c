package com.sysavio.cms.services.validation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Validation messages bundle.
 */
public class Messages {

    /** Bundle name. */
    private static final String BUNDLE_NAME = "com.sysavio.cms.services.validation.messages";

    /** Resource bundle. */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Get message by key.
     *
     * @param key the key
     * @return message from resource bundle.
     */
    public static String getMessage(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, e.g. "!title!", so callers
            // never get null or an exception.
            return '!' + key + '!';
        }
    }

}
