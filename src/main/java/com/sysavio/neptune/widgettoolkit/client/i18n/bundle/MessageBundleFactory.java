package com.sysavio.neptune.widgettoolkit.client.i18n.bundle;

import java.util.HashMap;
import java.util.Map;

import com.sysavio.neptune.widgettoolkit.client.i18n.common.MessageBundle;

/**
 * Hands out the console's single message bundle. The application fills it with the texts that
 * the server sends (addMessages); until then, and for keys it lacks, callers get their defaults.
 */
public final class MessageBundleFactory {

    private static final MapMessageBundle BUNDLE = new MapMessageBundle();

    private MessageBundleFactory() {
    }

    public static MessageBundle getMessageBundle() {
        return BUNDLE;
    }

    /**
     * Adds the texts of a group, key to text.
     */
    public static void addMessages(String group, Map<String, String> messages) {
        BUNDLE.addMessages(group, messages);
    }

    private static final class MapMessageBundle implements MessageBundle {

        private final Map<String, Map<String, String>> groups = new HashMap<String, Map<String, String>>();

        void addMessages(String group, Map<String, String> messages) {
            Map<String, String> texts = groups.get(group);
            if (texts == null) {
                texts = new HashMap<String, String>();
                groups.put(group, texts);
            }
            if (messages != null) {
                texts.putAll(messages);
            }
        }

        public String getMessageValue(String key, String group, String defaultValue) {
            Map<String, String> texts = groups.get(group);
            String value = (texts == null) ? null : texts.get(key);
            return (value == null) ? defaultValue : value;
        }

        public String getMessageValue(String key, String group, String defaultValue, String locale, Object... args) {
            String value = getMessageValue(key, group, defaultValue);
            if (value == null || args == null) {
                return value;
            }
            for (int i = 0; i < args.length; i++) {
                value = value.replace("{" + i + "}", String.valueOf(args[i]));
            }
            return value;
        }
    }
}
