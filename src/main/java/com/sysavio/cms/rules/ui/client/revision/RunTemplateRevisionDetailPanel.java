/*
 * Detail section that shows the template run by a processing revision. A value is shown only when
 * the rule set has exactly one rule with exactly one action carrying a TEMPLATENAME parameter;
 * every other shape gets the empty panel.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;

import java.util.List;

public class RunTemplateRevisionDetailPanel  extends BaseRuleRevisionDetailPanel {

	public RunTemplateRevisionDetailPanel(UIRuleSet ruleSet) {
		super(ruleSet,constants.wizardProcessing());
	 
	}

	@Override
	public Widget initContentWidget(UIRuleSet ruleSet) {
		List<UiRule> rules = ruleSet.getRules();
    	 // More than one rule, no rules or a null list give the empty panel, as does one action
    	 // without TEMPLATENAME; otherwise that parameter's value is shown as a label.
    	 if (rules != null && rules.size() ==1) {
    		 List<UIAction> actions = rules.get(0).getActions();
    		 if (actions != null && actions.size() ==1) {
    			 if (!actions.get(0).containsParam(ActionParams.TEMPLATENAME)) {
    				 return emptyPanel();
    			 }
    			return   valueLabel(actions.get(0).getParam(ActionParams.TEMPLATENAME).getValue());
    		 } else {
    			 return emptyPanel();
    		 }
    	 } else {
    		 return emptyPanel();
    	 }
	}
}
