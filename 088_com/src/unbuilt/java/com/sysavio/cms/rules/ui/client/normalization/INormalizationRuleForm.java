/*
 * Extends the rule form contract with a position getter and setter, a switch that enables
 * reordering, and reorder handler registration.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.rules.ui.client.common.IRuleForm;

public interface INormalizationRuleForm extends IRuleForm {

    void setCurrentIndex(int index);

    int getIndex();

    void enableReorder(boolean enableReordering);

    HandlerRegistration addReorderHandler(RuleReorderHandler handler);

}
