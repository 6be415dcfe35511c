package com.ericsson.cms.categorymgmt.client;

import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.MessageBundleFactory;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.MessageBundle;

/**
 * Returns the localized labels of the category component, from the property group "category".
 */
public class CategoryMessageBundleUtil {

    /**
     * Category component property file group
     */
    public static final String CATEGORY_PROPERTY_GROUP = "category";

    private static MessageBundle messageBundle = MessageBundleFactory.getMessageBundle();

    /**
     * @param localeKey a key to locale
     * @param defaultValue the value when the group has no entry for the key
     * @return Localized Label value
     */
    public static String getCategoryLocaleLabel(String localeKey, String defaultValue) {
        return messageBundle.getMessageValue(localeKey, CATEGORY_PROPERTY_GROUP, defaultValue);
    }

    /**
     * @param localeKey a key to locale
     * @param defaultValue the value when the group has no entry for the key
     * @param arguments arguments of the localized label
     * @return Localized Label value
     */
    public static String getCategoryLocaleLabel(String localeKey, String defaultValue, Object... arguments) {
        return messageBundle.getMessageValue(localeKey, CATEGORY_PROPERTY_GROUP, defaultValue, "", arguments);
    }
}
