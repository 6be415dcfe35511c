/*
 * Detail section that shows the priority value of a prioritization revision. A value is shown only
 * when the rule set has exactly one rule with exactly one action carrying a PRIORITY parameter;
 * every other shape gets the empty panel.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;

import java.util.List;

public class PrioritizationRevisionDetailPanel  extends BaseRuleRevisionDetailPanel {

	public PrioritizationRevisionDetailPanel(UIRuleSet ruleSet) {
		super(ruleSet,constants.wizardPrioritization());
	 
	}

	@Override
	public Widget initContentWidget(UIRuleSet ruleSet) {
		
		List<UiRule> rules = ruleSet.getRules();
    	 // Two rules, zero rules or a null list all fall to the empty panel. With one rule and one
    	 // action whose PRIORITY value is "5", a value label reading "5" is returned.
    	 if (rules != null && rules.size() ==1) {
    		 List<UIAction> actions = rules.get(0).getActions();
    		 if (actions != null && actions.size() ==1) {
    			 if (!actions.get(0).containsParam(ActionParams.PRIORITY)) {
    				 return emptyPanel();
    			 }
    			return   valueLabel(actions.get(0).getParam(ActionParams.PRIORITY).getValue());
    		 } else {
    			 return emptyPanel();
    		 }
    	 } else {
    		 return emptyPanel();
    	 }
	}
}
