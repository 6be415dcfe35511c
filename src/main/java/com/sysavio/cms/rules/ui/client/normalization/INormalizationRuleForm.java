/*
 * Extends the rule-form contract with a position that can be set, read and made editable,
 * reorder-handler registration, and building the rule, optionally as a copy.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.rules.ui.client.common.IRuleForm;
import com.sysavio.cms.rules.ui.client.data.UiRule;

public interface INormalizationRuleForm extends IRuleForm {

	void setCurrentIndex(int index);
	
	int getIndex();
	
	void enableReorder(boolean reorderEnabled);
	
	HandlerRegistration addReorderHandler(RuleReorderHandler handler);

	UiRule getRule(boolean isCopy);
	
}
