/*
 * Builds the normalization rule-set comparison by chaining the rule name, site, when-to-run, title
 * filter and rule section builders, then calling build().
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

public class NormalizationRuleRevisionCompareBuilder extends RevisionCompareBuilder {

    @Override
    public RuleSetRevisionCompareContainer buildDetailPanel() {
        return buildRuleNamePanel().
                buildSitePanel().
                buildWhenToRunPanel().
                buildTitleFilterPanel().
                buildRulePanel().
                build();
    }

}
