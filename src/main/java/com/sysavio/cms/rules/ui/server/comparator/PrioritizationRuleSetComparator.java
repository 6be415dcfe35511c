/*
 * Compares two prioritization rule sets by properties, sites, title filter and the priority value;
 * rules and when-to-run are not compared.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

public class PrioritizationRuleSetComparator extends BaseRuleSetComparator {

    @Override
    public Diff compare(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        return Diff.builder()
                .appendSubDiff("RULE_PROPERTIES", compareProperties(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_SITES", compareSites(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_TITLE_FILTER", compareTitleFilter(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_FOLLOWING_PRIORITY", comparePriority(ruleSet1, ruleSet2))
                .build();
    }

    /**
     * The priority is read from the first action of the first rule in each set, so both sets need
     * at least one rule with at least one action or get(0) throws; the two values are compared as
     * text.
     */
    private Diff comparePriority(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        return simpleTextComparator.compare(
                (ruleSet1.getRules().get(0)).getActions().get(0).getParam(ActionParams.PRIORITY).getValue(),
                (ruleSet2.getRules().get(0)).getActions().get(0).getParam(ActionParams.PRIORITY).getValue()
        );
    }

}
