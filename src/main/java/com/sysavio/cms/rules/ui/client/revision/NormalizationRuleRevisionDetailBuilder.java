/*
 * Assembles the normalization revision view as properties, site, when to run, title filter and
 * rules, in that display order.
 */
package com.sysavio.cms.rules.ui.client.revision;

public class NormalizationRuleRevisionDetailBuilder extends RevisionDetailBuilder {

	public NormalizationRuleRevisionDetailBuilder() {
	}

	@Override
	public  RuleSetRevisionDetailsContainer buildDetailPanel() {
		
		return 		buildRulePropertiesPanel()
				.buildSitePanel()
				.buildWhenToRunPanel()
				.buildTitleFilterPanel()
				.buildRulePanel()
				.build();
	}
	

}
