/*
 * Compares the processing step of two rule-set revisions by showing, for each side, the template
 * name its rule set runs. Only the "RULE_FOLLOWING_TEMPLATE" sub-diff is read: in diff-only mode
 * an identical template yields no content; otherwise each side contributes at most one label,
 * highlighted when the diff is a complete difference, and createGrid lays the two lists side by
 * side.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleRevisionPanel;

import java.util.ArrayList;
import java.util.List;

public class RunTemplateRevisionComparePanel extends BaseRuleRevisionComparePanel {
    public RunTemplateRevisionComparePanel(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        super(ruleSet1, ruleSet2, diff, isDiffOnly, BaseRuleRevisionPanel.constants.wizardProcessing());
    }

    @Override
    public Widget initContentWidget(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        Diff templateDiff = diff.getSubDiffs().get("RULE_FOLLOWING_TEMPLATE");
        if (isDiffOnly && templateDiff.isCompleteSame()) {
            return null;
        }

        List<Widget> list1 = new ArrayList<Widget>();
        List<Widget> list2 = new ArrayList<Widget>();

        constructTemplatePanel(ruleSet1, templateDiff, list1);
        constructTemplatePanel(ruleSet2, templateDiff, list2);

        return createGrid(list1, list2);
    }

    /**
     * A side adds a widget only when it has exactly one rule with exactly one action carrying a
     * template name. Anything else, including null lists, leaves that side's list empty; e.g. a
     * side with two rules shows nothing.
     */
    private void constructTemplatePanel(UIRuleSet ruleSet, Diff templateDiff, List<Widget> list) {
        List<UiRule> rules = ruleSet.getRules();
        if (rules == null || rules.size() != 1) {
            return;
        }

        List<UIAction> actions = rules.get(0).getActions();
        if (actions == null || actions.size() != 1) {
            return;
        }

        if (!actions.get(0).containsParam(ActionParams.TEMPLATENAME)) {
            return;
        }

        list.add(createFlowPanel(valueLabel(actions.get(0).getParam(ActionParams.TEMPLATENAME).getValue(), templateDiff
                .isCompleteDiff())));
    }
}
