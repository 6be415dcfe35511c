package com.sysavio.watchpoint.pmm.web.validators;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Settings of the PMM form validators, from the bundle
 * com.sysavio.watchpoint.pmm.web.validators.validator.
 */
public final class ValidatorProperties {

    private static final String BUNDLE = "com.sysavio.watchpoint.pmm.web.validators.validator";

    private ValidatorProperties() {
    }

    /**
     * @return the setting, or null when the bundle does not hold it
     */
    public static String getProperty(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
