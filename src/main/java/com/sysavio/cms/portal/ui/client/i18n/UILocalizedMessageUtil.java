/*
 * Looks up localized messages in one shared message bundle, always passing this instance's group
 * together with the key and a default value.
 */
package com.sysavio.cms.portal.ui.client.i18n;

import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.MessageBundleFactory;
import com.sysavio.neptune.widgettoolkit.client.i18n.common.MessageBundle;

public class UILocalizedMessageUtil {
    /**
     * Fetched once when the class loads and shared by all instances.
     */
    private static MessageBundle bundle = MessageBundleFactory.getMessageBundle();

    private String group;

    public UILocalizedMessageUtil(final String group) {
        this.group = group;
    }

    public String getMessage(final String key, final String defaultValue) {
        return bundle.getMessageValue(key, group, defaultValue);
    }

    /**
     * A call with only a key and a default resolves to the two-parameter overload, so this one
     * runs only when arguments are given.
     */
    public String getMessage(final String key, final String defaultValue, final Object... args) {
        String localeInSession = "";
        return bundle.getMessageValue(key, group, defaultValue, localeInSession, args);
    }


}
