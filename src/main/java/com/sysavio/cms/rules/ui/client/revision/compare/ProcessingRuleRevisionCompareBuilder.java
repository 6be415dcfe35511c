/*
 * Assembles the processing comparison from rule name, site, when-to-run, title filter and
 * run-template sections, in that order, before build().
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

public class ProcessingRuleRevisionCompareBuilder extends RevisionCompareBuilder {
    @Override
    public RuleSetRevisionCompareContainer buildDetailPanel() {
        return buildRuleNamePanel().buildSitePanel().buildWhenToRunPanel().buildTitleFilterPanel()
                .buildRunTemplatePanel().build();
    }
}
