package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

import java.util.List;

/**
 * Pairs a Title with the validation messages reported for it.
 */
public interface ISavedTitle {

    Title getTitle();

    List<TitleValidationMessage> getValidationMessages();

    /**
     * @return the failed validation of the title when it was saved as a draft, else null.
     */
    TitleValidationException getValidationError();

}
