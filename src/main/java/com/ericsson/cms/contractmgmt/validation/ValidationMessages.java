package com.ericsson.cms.contractmgmt.validation;

import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

/**
 * Utility class for accessing localized messages.
 */
public class ValidationMessages {

    private static final String BUNDLE_NAME = "com.ericsson.cms.contractmgmt.validation.validationMessages";

    /**
     * Created once when the class loads and shared by every call, using this class's loader to
     * find the bundle.
     */
    private static final LocalizedMessageUtil MESSAGE_UTIL = new LocalizedMessageUtil("contract", BUNDLE_NAME, ValidationMessages.class.getClassLoader());

    /**
     * Only static access is intended.
     */
    private ValidationMessages() {
    }

    /**
     * Returns a localized message for the given key.
     *
     * @param key the message key from our resource bundle
     * @return the localized message
     */
    public static String getString(String key) {
        return MESSAGE_UTIL.getMessageValue(key);
    }

    /**
     * Similar to {@link ValidationMessages#getString(String)} but allows for the definition of values in the message.
     * For use involving parameters with messages.
     *
     * @param key  the message key from our resource bundle
     * @param args the values to be used in the message.
     * @return the localized message
     */
    public static String getString(String key, Object... args) {
        // Args fill the message placeholders in order, so callers must pass them in the order the
        // message text expects.
        return MESSAGE_UTIL.getMessageValue(key, args);
    }
}
