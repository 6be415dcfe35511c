/*
 * Defines the targeting rule comparison as rule name, title filter and site steps chained on the
 * builder, finished by build().
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

public class TargetingRuleRevisionCompareBuilder extends RevisionCompareBuilder {

    @Override
    public RuleSetRevisionCompareContainer buildDetailPanel() {   
        return buildRuleNamePanel()
                .buildTitleFilterPanel()
                .buildSitePanel()
                .build();
    }

}
