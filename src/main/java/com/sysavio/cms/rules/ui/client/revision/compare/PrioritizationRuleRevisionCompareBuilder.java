/*
 * Assembles the prioritization comparison by chaining rule name, site, title filter and priority
 * sections, then calling build() on the container.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

public class PrioritizationRuleRevisionCompareBuilder extends RevisionCompareBuilder {
    @Override
    public RuleSetRevisionCompareContainer buildDetailPanel() {
        return buildRuleNamePanel().buildSitePanel().buildTitleFilterPanel().buildPriorityPanel()
                .build();
    }
}
