package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

import java.util.List;

/**
 * Pairs a Title with the validation messages reported for it.
 */
public interface ISavedTitle {

    Title getTitle();

    List<TitleValidationMessage> getValidationMessages();

}
