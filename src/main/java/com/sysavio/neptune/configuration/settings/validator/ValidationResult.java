package com.sysavio.neptune.configuration.settings.validator;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a setting validator: passed or failed, with its messages.
 */
public class ValidationResult {

    private boolean valid = true;
    private final List<LocalizedString> messages = new ArrayList<LocalizedString>();

    /**
     * Adds a message. Its {0}, {1}... placeholders take the texts of the parameters, each in the
     * message's language when it has one, else its first text.
     */
    public void addMessage(String message, String locale, List<List<LocalizedString>> parameters) {
        List<String> args = new ArrayList<String>();
        if (parameters != null) {
            for (List<LocalizedString> parameter : parameters) {
                args.add(pick(parameter, locale));
            }
        }
        messages.add(new LocalizedString(locale, MessageFormat.format(message, args.toArray())));
    }

    public ValidationResult success() {
        valid = true;
        return this;
    }

    public ValidationResult fail() {
        valid = false;
        return this;
    }

    public boolean isValid() {
        return valid;
    }

    public List<LocalizedString> getMessages() {
        return messages;
    }

    private static String pick(List<LocalizedString> texts, String locale) {
        if (texts == null || texts.isEmpty()) {
            return "";
        }
        for (LocalizedString text : texts) {
            if (locale != null && locale.equals(text.getLocale())) {
                return text.getValue();
            }
        }
        return texts.get(0).getValue();
    }
}
