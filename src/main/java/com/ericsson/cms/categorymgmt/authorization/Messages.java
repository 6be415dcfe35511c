package com.ericsson.cms.categorymgmt.authorization;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Display names of the module and its permissions, from the bundle beside this class.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ericsson.cms.categorymgmt.authorization.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * @return the text of the key, or !key! when the bundle lacks it
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
