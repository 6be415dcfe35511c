package com.ericsson.cms.scheduler;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts that schedules are stored with (job name and association description prefixes), in
 * the default language (ScheduleMessages.properties beside this class); the console replaces
 * them with the user's language.
 */
public final class ScheduleMessageBundle {

    private static final String BUNDLE_NAME = "com.ericsson.cms.scheduler.ScheduleMessages";

    private ScheduleMessageBundle() {
    }

    /** The text of the key, or !key! when the bundle lacks it. */
    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME, Locale.ROOT).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
