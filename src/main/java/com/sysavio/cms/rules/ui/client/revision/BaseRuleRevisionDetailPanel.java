/*
 * Abstract base for one titled section of a revision detail view, built from a rule set. initUI
 * asks the subclass for the content widget, places it in the inherited disclosure container, and
 * makes that container this composite's widget.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;

public abstract class BaseRuleRevisionDetailPanel  extends BaseRuleRevisionPanel {
	
    protected UIRuleSet ruleSet;
	
	/**
	 * Does not call initUI, so a subclass using this constructor must set its header text and call
	 * initUI itself, as RuleRevisionDetailPanel does.
	 */
	public BaseRuleRevisionDetailPanel(UIRuleSet ruleSet) {
		this.ruleSet = ruleSet;
	}

	public BaseRuleRevisionDetailPanel(UIRuleSet ruleSet,String headerText) {
		super(headerText);
		this.ruleSet = ruleSet;
		initUI();
	}
    
	public void initUI() {
		RoundedDisclosureContainer disclousurePanel = getDisclosurePanel();
		Widget widget = initContentWidget(ruleSet);
		disclousurePanel.setContent(widget); 
		initWidget(disclousurePanel);
	}
	
	public abstract Widget initContentWidget(UIRuleSet ruleSet);
}
