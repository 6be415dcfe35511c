/*
 * Rule name panel that adds an email-notification check box for validation rules. Only the
 * three-argument constructor calls populateUiEmailCheckBox, which labels the inherited check box
 * and adds it to the inherited container before setting its initial state.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;

public class ValidationRuleNamePanel extends RuleNamePanel {

	public ValidationRuleNamePanel() {
		super();

		isEmailNotify.setValue(false);

	}

	public ValidationRuleNamePanel(String aRuleName, boolean anIsEnabled, boolean noticeIsEnabled) {
		super(aRuleName, anIsEnabled);
		populateUiEmailCheckBox();
		isEmailNotify.setValue(noticeIsEnabled);
	}

	protected void populateUiEmailCheckBox() {
		isEmailNotify.setText(myConstants.isEmailNotify());
		mainContainer.add(isEmailNotify);
		setCellHorizontalAlignment(mainContainer, HasHorizontalAlignment.ALIGN_LEFT);
	}

	public boolean isEmailNotify() {
		return isEmailNotify.getValue();
	}

	public void setIsEmailNotify(boolean value) {
		isEmailNotify.setValue(value);
	}

	public CheckBoxWidget getIsEmailNotify() {
		return isEmailNotify;
	}

}
