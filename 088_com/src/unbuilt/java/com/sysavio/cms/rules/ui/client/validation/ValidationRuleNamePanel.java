package com.sysavio.cms.rules.ui.client.validation;

import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;

/*
 * Subclass of common rule name panel.  Adds
 * UI element for choosing if user wants notifications or not.
 */
public class ValidationRuleNamePanel extends RuleNamePanel
{
	public  ValidationRuleNamePanel()
	{
		super();
		// This form never calls populateUiEmailCheckBox, so the checkbox is not added and has no
		// text. Only its value starts false.
		isEmailNotify.setValue(false);
	}
	
	public ValidationRuleNamePanel(String ruleName, boolean isRunFirst, boolean isEmailNotify)
	{
		super(ruleName,isRunFirst);
		// The checkbox is labelled and added to mainContainer here, after the superclass built
		// that container, and only then given its value.
		populateUiEmailCheckBox();
		this.isEmailNotify.setValue(isEmailNotify);
	}

	/*
	 * Builds out ui elements for this panel
	 */
	protected void populateUiEmailCheckBox() 
	{
		isEmailNotify.setText(myConstants.isEmailNotify());
		mainContainer.add(isEmailNotify);
		setCellHorizontalAlignment(mainContainer,ALIGN_LEFT);
	}
	
	/*
	 * Returns value of email notify 
	 */
	public boolean isEmailNotify()
	{
		return isEmailNotify.getValue();
	}
	
	/*
	 * Sets value of email notify 
	 */
	public void setIsEmailNotify(boolean value)
	{
		isEmailNotify.setValue(value);
	}
	
	/*
	 * Returns email notify object
	 */
	public CheckBoxWidget getIsEmailNotify()
	{
		// Returns the live widget, so changes made through it show in this panel.
		return isEmailNotify;
	}

}
