package com.sysavio.neptune.widgettoolkit.client.util;

import com.sysavio.neptune.widgettoolkit.client.i18n.bundle.MessageBundleFactory;

/**
 * Labels of the menu entries, which the server may override in the "menu" group.
 */
public final class MessageBundleUtil {

    public static final String MENU_GROUP = "menu";

    private MessageBundleUtil() {
    }

    public static String getMenuItemLabel(String key, String defaultValue) {
        return MessageBundleFactory.getMessageBundle().getMessageValue(key, MENU_GROUP, defaultValue);
    }
}
