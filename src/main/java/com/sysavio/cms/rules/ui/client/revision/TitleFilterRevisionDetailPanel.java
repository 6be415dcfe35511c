/*
 * Shows the title filter section of a rule set revision as a node list.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;

public class TitleFilterRevisionDetailPanel extends BaseRuleRevisionDetailPanel {
	public TitleFilterRevisionDetailPanel(UIRuleSet ruleSet) {
		super(ruleSet, BaseRuleRevisionPanel.constants.wizardTitleFilter());
	}

	@Override
	public Widget initContentWidget(UIRuleSet ruleSet) {
		// The title filter itself must be non-null. Only a missing root node yields a null content
		// widget.
		if (ruleSet.getTitleFilter().getRootNode() == null) {
			return null;
		}
		return buildListNodePanel(ruleSet);
	}
}
