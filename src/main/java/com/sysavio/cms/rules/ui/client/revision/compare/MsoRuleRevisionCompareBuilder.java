/*
 * Builds the MSO rule-set comparison by chaining the inherited rule name, MSO, title filter and
 * rule section builders, then calling build().
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

public class MsoRuleRevisionCompareBuilder extends RevisionCompareBuilder {

    @Override
    public RuleSetRevisionCompareContainer buildDetailPanel() {
        return buildRuleNamePanel().
                buildMsoPanel().
                buildTitleFilterPanel().
                buildRulePanel().
                build();
    }

}
