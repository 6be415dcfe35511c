package com.ericsson.neptune.i18n;

import com.ericsson.neptune.http.ThreadLocalRequestStore;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The locale that the current thread works in, as a locale name such as "en_US". Unless set,
 * it is the locale of the request the thread serves, else the server's default.
 */
public final class ThreadScopeLocaleHolder {

    private static final ThreadScopeLocaleHolder instance = new ThreadScopeLocaleHolder();

    private final ThreadLocal<String> locale = new ThreadLocal<String>();

    private ThreadScopeLocaleHolder() {
    }

    public static ThreadScopeLocaleHolder getInstance() {
        return instance;
    }

    public String getThreadScopeLocaleValue() {
        String value = locale.get();
        if (value != null) {
            return value;
        }
        HttpServletRequest request = ThreadLocalRequestStore.getInstance().getStore().get();
        if (request != null && request.getLocale() != null) {
            return request.getLocale().toString();
        }
        return Locale.getDefault().toString();
    }

    /**
     * @param value a locale name such as "en_US"; null goes back to the default
     */
    public void setThreadScopeLocale(String value) {
        if (value == null) {
            locale.remove();
        } else {
            locale.set(value);
        }
    }
}
