package com.sysavio.neptune.i18n.common;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The server-side texts of the message groups: the texts of group G are in the bundle
 * com.sysavio.neptune.i18n.bundles.G (G.properties, G_fr.properties...) on the class path.
 */
public class MessageBundle {

    public static final String BUNDLE_PACKAGE = "com.sysavio.neptune.i18n.bundles.";

    /**
     * @return the text of the key in the group's bundle for the locale, or the default value
     *         when the bundle or the key is missing
     */
    public String getMessageValue(String key, String group, String defaultValue, Locale locale) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_PACKAGE + group,
                    locale == null ? Locale.getDefault() : locale, MessageBundle.class.getClassLoader());
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return defaultValue;
        }
    }
}
