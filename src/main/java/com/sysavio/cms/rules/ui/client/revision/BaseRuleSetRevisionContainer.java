/*
 * Base composite that stacks revision section panels vertically. Panels are collected with
 * addPanel, and initPanel then adds them to ruleSetPanel in list order and wraps that panel.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.I18nRulesMessages;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRuleSetRevisionContainer extends Composite {
	
	public static final I18nRulesConstants constants = new I18nRulesConstants();
	public static final I18nRulesMessages messages = new I18nRulesMessages();
	public List<BaseRuleRevisionPanel> panels = new ArrayList<BaseRuleRevisionPanel>();
	protected VerticalPanel ruleSetPanel;
	
	public void addPanel(BaseRuleRevisionPanel panel) {
		panels.add(panel);
	}
	
	public List<BaseRuleRevisionPanel> getPanels() {
		return panels;
	}

	public void setPanels(List<BaseRuleRevisionPanel> panels) {
		this.panels = panels;
	}

	public VerticalPanel getPanel() {
		return ruleSetPanel;
	}

	public void setPanel(VerticalPanel panel) {
		this.ruleSetPanel = panel;
	}

	/**
	 * ruleSetPanel must be set before this runs, either by a subclass constructor or by setPanel,
	 * or the loop fails. Panels added after this call are not shown, and because initWidget is
	 * called here, it should run once per container.
	 */
	public void initPanel() {
		for (BaseRuleRevisionPanel panel : panels) {
			ruleSetPanel.add(panel);
		}
		initWidget(ruleSetPanel);
	}

}
