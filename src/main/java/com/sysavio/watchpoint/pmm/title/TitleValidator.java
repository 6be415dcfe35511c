package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

import java.util.List;

/**
 * Reads the outcome of a title validation.
 */
public class TitleValidator {

    /**
     * @return true when one of the messages is an error (a null list has none)
     */
    public static boolean hasErrors(List<TitleValidationMessage> messages) {
        if (messages != null) {
            for (TitleValidationMessage message : messages) {
                if (message.getType() == TitleValidationMessage.Type.Error) {
                    return true;
                }
            }
        }
        return false;
    }
}
