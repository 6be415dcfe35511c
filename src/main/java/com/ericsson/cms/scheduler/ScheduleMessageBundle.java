package com.ericsson.cms.scheduler;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts that schedules are stored with (job name and association description prefixes), in
 * the default language (the "schedule" message group, com/sysavio/watchpoint/pmm/util/i18n/schedule.properties);
 * the console replaces them with the group's texts in the user's language.
 */
public final class ScheduleMessageBundle {

    private static final String BUNDLE_NAME = "com.sysavio.watchpoint.pmm.util.i18n.schedule";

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
