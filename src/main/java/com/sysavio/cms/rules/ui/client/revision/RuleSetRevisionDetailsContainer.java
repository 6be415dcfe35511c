/*
 * Details container that starts its stacked panel with a styled heading giving the revision
 * number, ahead of the sections a builder adds.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

public class RuleSetRevisionDetailsContainer extends BaseRuleSetRevisionContainer {
	
	
	public RuleSetRevisionDetailsContainer(int revision) {
		
		ruleSetPanel = new VerticalPanel();
		ruleSetPanel.addStyleName("ruleset-history-detail-panel-style");
		// The heading is the revision column text, a colon and the number, so revision 3 ends in
		// ":3".
		Label label = new Label(constants.revisionColumn()+":"+revision);
		label.addStyleName("ruleset-history-margin-left-style");
		label.addStyleName("ruleset-history-bold-style");
		label.addStyleName("ruleset-history-font-size-14-style");
		ruleSetPanel.add(label);
	}
}
