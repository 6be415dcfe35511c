package com.sysavio.cms.rules.ui.client.normalization;

/**
 * Answers whether a field may currently be changed.
 */
public interface IFieldChangeChecker {

    /**
     * @return true if the field can be changed
     */
    boolean canChangeField();

}
