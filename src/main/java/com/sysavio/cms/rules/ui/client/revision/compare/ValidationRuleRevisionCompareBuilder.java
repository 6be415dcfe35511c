/*
 * Defines the validation rule comparison as rule name, site, title filter and rule steps chained
 * on the builder, finished by build().
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

public class ValidationRuleRevisionCompareBuilder extends RevisionCompareBuilder {

    @Override
    public RuleSetRevisionCompareContainer buildDetailPanel() {
        return buildRuleNamePanel().buildSitePanel()
                .buildTitleFilterPanel()
                .buildRulePanel()
                .build();
    }

}
