/*
 * Builds the targeting rule set's revision details from the properties, title filter and site
 * panels, in that order.
 */
package com.sysavio.cms.rules.ui.client.revision;

/**
 * Builder for the targeting rule set.
 *
 */
public class TargetingRuleRevisionDetailBuilder extends RevisionDetailBuilder {

	@Override
	public RuleSetRevisionDetailsContainer buildDetailPanel() {
		return buildRulePropertiesPanel().buildTitleFilterPanel().buildSitePanel().build();
	}

}
