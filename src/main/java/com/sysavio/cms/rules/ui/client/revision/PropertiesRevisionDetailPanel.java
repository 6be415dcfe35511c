/*
 * Detail section headed by the rule name text. It always shows the rule set's name and, for
 * validation rule sets only, a yes or no line for e-mail notification.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;

public class PropertiesRevisionDetailPanel extends BaseRuleRevisionDetailPanel {

	public PropertiesRevisionDetailPanel(UIRuleSet ruleSet) {
		super(ruleSet,constants.wizardRuleName());
	 
	}

	@Override
	public Widget initContentWidget(UIRuleSet ruleSet) {
		VerticalPanel container = new VerticalPanel();
		container.add(keyValueLabel(constants.ruleNameLabel(),ruleSet.getName()));
    	// The e-mail notify flag is shown only for the VALIDATION package; the comparison is made
    	// on the constant, so a null package id is simply skipped.
    	if (Packages.VALIDATION.equals(ruleSet.getPackageId())){
    		container.add(keyValueLabel(constants.isEmailNotify(),getYesOrNo(ruleSet.getIsEmailNotify())));
    	}
		
    	return container;
	}
	

}
