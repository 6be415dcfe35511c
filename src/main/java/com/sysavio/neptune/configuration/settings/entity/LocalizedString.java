/*
 * Pairs a locale code with one text; lists of these give a text per language, and ValidationResult
 * picks the entry whose locale matches, else the first.
 */
package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;

/**
 * A text in one language.
 */
public class LocalizedString implements Serializable {

    private static final long serialVersionUID = 1L;

    private String locale;
    private String value;

    public LocalizedString() {
    }

    public LocalizedString(String locale, String value) {
        this.locale = locale;
        this.value = value;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gives the bare text without its locale, so it returns null when no value is set.
     */
    @Override
    public String toString() {
        return value;
    }
}
