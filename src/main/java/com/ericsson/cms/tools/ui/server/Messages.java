package com.ericsson.cms.tools.ui.server;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The server-side texts of the tools module (messages.properties beside this class).
 */
public final class Messages {

    private static final String BUNDLE_NAME = "com.ericsson.cms.tools.ui.server.messages";

    private Messages() {
    }

    /** The text of the key, or !key! when the bundle lacks it. */
    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
