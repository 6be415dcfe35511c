/*
 * Compares two MSO override rule sets through properties, title filter, rules and the attached MSO
 * list; sites and when-to-run are not part of this comparison.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.data.UIMSORevisionRuleSet;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

import java.util.List;
import java.util.stream.Collectors;

public class MSOOverrideRuleSetComparator extends BaseRuleSetComparator {

    @Override
    public Diff compare(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        return Diff.builder()
                .appendSubDiff("RULE_PROPERTIES", compareProperties(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_TITLE_FILTER", compareTitleFilter(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_RULES", compareRules(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_MSO", compareMso(ruleSet1, ruleSet2))
                .build();
    }

    /**
     * Both arguments must be UIMSORevisionRuleSet instances or the casts throw ClassCastException;
     * only the MSO names are compared, as a list of strings.
     */
    private Diff compareMso(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        List<String> msoNames1 = ((UIMSORevisionRuleSet) ruleSet1).getMsos().stream().map(UiMso::getName).collect(Collectors.toList());
        List<String> msoNames2 = ((UIMSORevisionRuleSet) ruleSet2).getMsos().stream().map(UiMso::getName).collect(Collectors.toList());
        return simpleListComparator.compare(msoNames1, msoNames2);
    }
}
