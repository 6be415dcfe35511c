package com.ericsson.enumeration;

import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

/**
 * Looks up localized display strings for enumerations.
 */
public class Enumerations {

    /** Java properties file name */
    private static final String BUNDLE_NAME = "com.ericsson.enumeration.Enumerations";

    /**
     * The bundle is loaded through this class's loader, so the properties file must be visible on
     * that classpath.
     */
    private static final LocalizedMessageUtil MESSAGE_UTIL = new LocalizedMessageUtil("contract", BUNDLE_NAME, 
            Enumerations.class.getClassLoader());

    private Enumerations() {
        // Solely for avoid creation of instances
    }

    /**
     * Retrieve a message by the key from the project properties.
     *
     * @param key the property key
     * @return a message for particular language
     */
    public static String getString(final String key) {
        // A call with only a key selects this overload, because Java prefers it over the varargs
        // one.
        return MESSAGE_UTIL.getMessageValue(key);
    }

    /**
     * Retrieves a message by a key and parameters arranged by project properties.
     *
     * @param key the property key
     * @param args the arguments
     * @return a message for key in the particular language
     */
    public static String getString(final String key, final Object... args) {
        // The args fill the placeholders of the message for the key.
        return MESSAGE_UTIL.getMessageValue(key, args);
    }
}
