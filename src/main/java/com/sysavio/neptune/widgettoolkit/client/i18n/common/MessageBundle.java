package com.sysavio.neptune.widgettoolkit.client.i18n.common;

/**
 * Localized texts of the console, by group and key, that the server may override at run time.
 */
public interface MessageBundle {

    /**
     * @return the text of the key in the group, else the default value
     */
    String getMessageValue(String key, String group, String defaultValue);

    /**
     * @return the text of the key in the group, else the default value, with {0}, {1}... replaced
     *         by the arguments
     */
    String getMessageValue(String key, String group, String defaultValue, String locale, Object... args);
}
