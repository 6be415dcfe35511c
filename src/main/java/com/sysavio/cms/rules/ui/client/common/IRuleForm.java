package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler;
import com.sysavio.cms.rules.ui.client.data.UiRule;

/**
 * The editing form for one rule. Callers read the edited rule back with getRule and check the
 * input with validate.
 */
public interface IRuleForm {

    /**
     * Gets the current rule representation from this rule form.
     *
     * @return the rule built from this form
     */
    UiRule getRule();

    /**
     * Validates the input on this form.
     *
     * @return <b>true</b> if the form is valid and <b>false</b> otherwise.
     */
    boolean validate();

    /**
     * Registers a listener for when this form is deleted. The returned registration removes that
     * listener.
     */
    HandlerRegistration addDeleteHandler(RuleDeleteHandler handler);
}
