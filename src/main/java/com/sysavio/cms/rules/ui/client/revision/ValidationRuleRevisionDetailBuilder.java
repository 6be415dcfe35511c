package com.sysavio.cms.rules.ui.client.revision;

/**
 * Builder for the validation rule set.
 *
 */
public class ValidationRuleRevisionDetailBuilder extends RevisionDetailBuilder {

	@Override
	public RuleSetRevisionDetailsContainer buildDetailPanel() {
		// Unlike targeting rule sets, sites come before the title filter, and the rule panel is
		// added last.
		return buildRulePropertiesPanel().buildSitePanel().buildTitleFilterPanel().buildRulePanel().build();
	}

}
