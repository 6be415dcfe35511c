/*
 * Builds the priority section of a two-column revision comparison under the prioritization wizard
 * title. It takes the RULE_FOLLOWING_PRIORITY sub-diff, reads the PRIORITY parameter from each
 * rule set's single rule and action, and passes one widget list per revision to createGrid.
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

public class PrioritizationRevisionComparePanel extends BaseRuleRevisionComparePanel {

    public PrioritizationRevisionComparePanel(UIRuleSet ruleSet1, UIRuleSet ruleSet2,
            Diff diff, boolean isDiffOnly) {
        super(ruleSet1, ruleSet2, diff, isDiffOnly, BaseRuleRevisionPanel.constants.wizardPrioritization());
    }

    @Override
    public Widget initContentWidget(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff,
            boolean isDiffOnly) {

        Diff pDiff = diff.getSubDiffs().get("RULE_FOLLOWING_PRIORITY");
        // In diff-only mode an unchanged priority returns null instead of a grid; when isDiffOnly
        // is false, isCompleteSame is not evaluated.
        if (isDiffOnly && pDiff.isCompleteSame()) {
            return null;
        }

        List<Widget> panels1 = new ArrayList<Widget>();
        List<Widget> panels2 = new ArrayList<Widget>();

        constructPriorityPanel(ruleSet1, pDiff, panels1);
        constructPriorityPanel(ruleSet2, pDiff, panels2);

        return createGrid(panels1, panels2);
    }

    private void constructPriorityPanel(UIRuleSet ruleSet, Diff pDiff, List<Widget> panels) {
        List<UiRule> rules = ruleSet.getRules();
        // A row is produced only when there is exactly one rule with exactly one action holding
        // PRIORITY. For example, a set with two rules leaves this column's list empty.
        if (rules == null || rules.size() != 1) {
            return;
        }

        List<UIAction> actions = rules.get(0).getActions();
        if (actions == null || actions.size() != 1) {
            return;
        }

        if (!actions.get(0).containsParam(ActionParams.PRIORITY)) {
            return;
        }

        // Both columns are highlighted by the same isCompleteDiff flag from the shared priority
        // sub-diff.
        panels.add(createFlowPanel(valueLabel(actions.get(0).getParam(ActionParams.PRIORITY)
                .getValue(), pDiff.isCompleteDiff())));
    }

}
