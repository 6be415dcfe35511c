/*
 * Compares two normalization rule sets using each section helper of the base class: properties,
 * sites, when-to-run, title filter and the full rule list, each under its own label.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

public class NormalizationRuleSetComparator extends BaseRuleSetComparator {

    @Override
    public Diff compare(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        return Diff.builder()
                .appendSubDiff("RULE_PROPERTIES", compareProperties(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_SITES", compareSites(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_WHEN_TO_RUN", compareWhenToRun(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_TITLE_FILTER", compareTitleFilter(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_RULES", compareRules(ruleSet1, ruleSet2))
                .build();
    }
}
