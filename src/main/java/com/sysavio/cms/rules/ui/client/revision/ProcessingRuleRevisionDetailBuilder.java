/*
 * Assembles the processing revision view as properties, site, when to run, title filter and run
 * template, in that display order.
 */
package com.sysavio.cms.rules.ui.client.revision;

public class ProcessingRuleRevisionDetailBuilder extends RevisionDetailBuilder {

	public ProcessingRuleRevisionDetailBuilder() {
	}

	@Override
	public  RuleSetRevisionDetailsContainer buildDetailPanel() {
		
		return 		buildRulePropertiesPanel()
				.buildSitePanel()
				.buildWhenToRunPanel()
				.buildTitleFilterPanel()
				.buildRunTemplatePanel()
				.build();
	}
	

}
