/*
 * Diffs two targeting rule sets as three labelled parts, properties, sites and title filter, each
 * computed by an inherited helper; no whole-set same or different flag is set here.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

public class TargetingRuleSetComparator extends BaseRuleSetComparator
{

    @Override
    public Diff compare(UIRuleSet ruleSet1, UIRuleSet ruleSet2)
    {
        return Diff.builder()
                .appendSubDiff("RULE_PROPERTIES", compareProperties(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_SITES", compareSites(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_TITLE_FILTER", compareTitleFilter(ruleSet1, ruleSet2)).build();
    }

}
