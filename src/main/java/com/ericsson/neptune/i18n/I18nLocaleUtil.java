package com.ericsson.neptune.i18n;

/**
 * Shortcuts to the locale of the current thread.
 */
public final class I18nLocaleUtil {

    private I18nLocaleUtil() {
    }

    /**
     * @return the locale name of the current thread, such as "en_US"
     */
    public static String getThreadScopeLocaleValue() {
        return ThreadScopeLocaleHolder.getInstance().getThreadScopeLocaleValue();
    }
}
