/*
 * Renders the site section of a rule set revision's details. It shows a yes/no for whether the
 * rule set runs globally, then a yes/no for local sites. When there are sites, each one gets an
 * indented row and each of its direct children a further-indented row. initContentWidget stacks
 * these two parts in that order.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;

import java.util.List;

public class SiteRevisionDetailPanel extends BaseRuleRevisionDetailPanel {
	public SiteRevisionDetailPanel(UIRuleSet ruleSet) {
		super(ruleSet, BaseRuleRevisionPanel.constants.sitesLabel());
	}

	@Override
	public Widget initContentWidget(UIRuleSet ruleSet) {
		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.add(constructMasterLabel(ruleSet.isRunOnGlobal()));
		verticalPanel.add(constructSitesPanel(ruleSet.getSites()));
		return verticalPanel;
	}

	private Widget constructMasterLabel(boolean master) {
		String masterValue = getYesOrNo(master);
		return keyValueLabel(BaseRuleRevisionPanel.constants.global(), masterValue);
	}

	private Widget constructSitesPanel(List<UISite> sites) {
		VerticalPanel verticalPanel = new VerticalPanel();
		// A null or empty list both count as no sites, so the local row reads "no" and no site
		// rows follow.
		boolean hasSites = sites != null && !sites.isEmpty();
		verticalPanel.add(keyValueLabel(BaseRuleRevisionPanel.constants.local(), getYesOrNo(hasSites)));
		if(hasSites) {
			handleSites(verticalPanel, sites);
		}
		return verticalPanel;
	}

	private void handleSites(VerticalPanel verticalPanel, List<UISite> sites) {
		for(UISite site : sites) {
			verticalPanel.add(createFlowPanel(getSiteWidget(site, "ruleset-history-margin-left-style")));
			// Only one level of children is listed; a child's own children are not shown.
			if(site.getChildren() != null) {
				for(UISite child : site.getChildren()) {
					verticalPanel.add(createFlowPanel(getSiteWidget(child, "ruleset-history-double-margin-left-style")));
				}
			}
		}
	}

	private Widget getSiteWidget(UISite site, String styleName) {
		Widget widget;
		if(site.isDeleted()) {
			// Deleted sites get the deleted-label form with a message built from the name and the
			// id joined by a colon. The list-style prefix is then applied to the label's text.
			Label deleteLabel = deletedLabel(site.getName(), 
					BaseRuleRevisionPanel.messages.siteDeleted(site.getName() + ":" + site.getId()), false);
			deleteLabel.setText(getListStyleStr(deleteLabel.getText()));
			widget = deleteLabel;
		} else {
			widget = valueLabel(getListStyleStr(site.getName()));
		}
		// Both indentation styles are removed before the requested one is added, so the widget
		// ends up with exactly one margin level whatever the helper label carried.
		widget.removeStyleName("ruleset-history-margin-left-style");
		widget.removeStyleName("ruleset-history-double-margin-left-style");
		widget.addStyleName(styleName);
		return widget;
	}
}
