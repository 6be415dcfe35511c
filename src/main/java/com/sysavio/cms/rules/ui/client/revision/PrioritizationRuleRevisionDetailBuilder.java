/*
 * Assembles the prioritization revision view as properties, site, title filter and priority, in
 * that display order.
 */
package com.sysavio.cms.rules.ui.client.revision;

public class PrioritizationRuleRevisionDetailBuilder extends RevisionDetailBuilder {

	public PrioritizationRuleRevisionDetailBuilder() {
	}

	@Override
	public  RuleSetRevisionDetailsContainer buildDetailPanel() {
		
		return 		buildRulePropertiesPanel()
				.buildSitePanel()
				.buildTitleFilterPanel()
				.buildPriorityPanel()
				.build();
	}
	

}
