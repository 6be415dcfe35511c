package com.sysavio.cms.rules.ui.client.common.site;

import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a rule set runs: globally (on any site) and/or on the chosen sites.
 */
public class SiteSelectionPanel extends VerticalContainer {

	private final I18nRulesConstants myConstants = RulesComponent.getInstance().getConstants();

	private final CheckBoxWidget global = new CheckBoxWidget();

	private final SiteSelector siteSelector;

	/**
	 * A new rule set: not global, no site.
	 */
	public SiteSelectionPanel() {
		this(new ArrayList<UISite>(), false);
	}

	public SiteSelectionPanel(List<UISite> sites, boolean runOnGlobal) {
		setStyleName("rules-SiteSelectionPanel");
		setSpacing(5);
		global.setText(myConstants.global());
		global.setValue(runOnGlobal);
		add(global);
		add(new LabelWidget(myConstants.sitesLabel()));
		siteSelector = new SiteSelector(sites);
		add(siteSelector);
	}

	public List<UISite> getSites() {
		return siteSelector.getSelectedSites();
	}

	public boolean isRunOnGlobal() {
		return global.getValue();
	}

	/**
	 * True when the rule set runs globally and on chosen sites too.
	 */
	public boolean containsGlobalAndSite() {
		return isRunOnGlobal() && !getSites().isEmpty();
	}

	/**
	 * True when the rule set runs on chosen sites.
	 */
	public boolean isRunOnLocal() {
		return !getSites().isEmpty();
	}
}
