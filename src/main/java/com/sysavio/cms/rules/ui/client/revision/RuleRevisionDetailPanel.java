/*
 * Detail section that lists every rule of a revision by calling buildRulePanel on each in turn.
 * Its header reads as validation criteria for validation rule sets and as the normalization text
 * for all other packages.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;

import java.util.List;

public class RuleRevisionDetailPanel  extends BaseRuleRevisionDetailPanel {

	public RuleRevisionDetailPanel(UIRuleSet ruleSet) {
		// The one-argument constructor skips initUI, so the header can be chosen from the package
		// before the UI is built here.
		super(ruleSet);
		String headerText = constants.wizardNormalization();
		if (Packages.VALIDATION.equals(ruleSet.getPackageId())) {
			headerText =  constants.wizardValidationCriteria();
		}
		this.headerText = headerText;  
		initUI();
	 
	}

	@Override
	public Widget initContentWidget(UIRuleSet ruleSet) {
		List<UiRule> rules = ruleSet.getRules();
    	VerticalPanel container = new VerticalPanel();
    	// A null rule list yields an empty container. Otherwise each rule is passed with its
    	// zero-based index, so the third rule gets index 2.
    	if (rules != null) {
	    	for (int i = 0; i < rules.size(); i++) {
	    		container.add(buildRulePanel(rules.get(i), i, false,false));
	    	}
	    	return container;
    	} else {
    		return container;
    	}
		
	}
}
