/*
 * Compares two content-processing rule sets section by section, using the base helpers for
 * properties, sites, when-to-run and title filter. Instead of a full rule comparison, it compares
 * only the template name held by the first action of each set's first rule.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

public class ContentProcessingRuleSetComparator extends BaseRuleSetComparator {

    @Override
    public Diff compare(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        return Diff.builder()
                .appendSubDiff("RULE_PROPERTIES", compareProperties(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_SITES", compareSites(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_WHEN_TO_RUN", compareWhenToRun(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_TITLE_FILTER", compareTitleFilter(ruleSet1, ruleSet2))
                .appendSubDiff("RULE_FOLLOWING_TEMPLATE", compareTemplateName(ruleSet1, ruleSet2))
                .build();
    }

    /**
     * Both rule sets need at least one rule whose action list is not empty, or get(0) throws; the
     * two TEMPLATENAME values are then compared as text.
     */
    private Diff compareTemplateName(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        return simpleTextComparator.compare(
                (ruleSet1.getRules().get(0)).getActions().get(0).getParam(ActionParams.TEMPLATENAME).getValue(),
                (ruleSet2.getRules().get(0)).getActions().get(0).getParam(ActionParams.TEMPLATENAME).getValue()
        );
    }

}
