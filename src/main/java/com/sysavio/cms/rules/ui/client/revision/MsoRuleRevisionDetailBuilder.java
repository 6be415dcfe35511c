/*
 * Assembles the MSO override revision view as properties, MSO list, title filter and rules, in
 * that display order.
 */
package com.sysavio.cms.rules.ui.client.revision;

public class MsoRuleRevisionDetailBuilder extends RevisionDetailBuilder {

	public MsoRuleRevisionDetailBuilder() {
	}

	@Override
	public  RuleSetRevisionDetailsContainer buildDetailPanel() {
		return 		buildRulePropertiesPanel()
				.buildMsoPanel()
				.buildTitleFilterPanel()
				.buildRulePanel()
				.build();
	}
	

}
