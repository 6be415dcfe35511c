/*
 * Builds the rule-properties section of a revision comparison from the RULE_PROPERTIES sub-diff,
 * under the rule-name wizard title. It considers a rule name row and, for validation rule sets, an
 * email-notify row. Each row is added to both column lists together so the two sides line up in
 * createGrid.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleRevisionPanel;

import java.util.ArrayList;
import java.util.List;

public class PropertiesRevisionComparePanel extends BaseRuleRevisionComparePanel {

    public PropertiesRevisionComparePanel(UIRuleSet ruleSet1, UIRuleSet ruleSet2,
            Diff diff, boolean isDiffOnly) {
        super(ruleSet1, ruleSet2, diff, isDiffOnly, BaseRuleRevisionPanel.constants.wizardRuleName());
    }

    @Override
    public Widget initContentWidget(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff,
            boolean isDiffOnly) {
        Diff rulePropsDiff = diff.getSubDiffs().get("RULE_PROPERTIES");
        // Each row reads its own child diff, so a row is shown or highlighted independently of the
        // other.
        Diff rulePropsNameDiff = rulePropsDiff.getSubDiffs().get("RULE_NAME");

        List<Widget> panels1 = new ArrayList<Widget>();
        List<Widget> panels2 = new ArrayList<Widget>();

        // The row is skipped only in diff-only mode with an unchanged name. If isDiffOnly and
        // isCompleteSame are both true, the row is hidden; any other combination shows it.
        if (!isDiffOnly || !rulePropsNameDiff.isCompleteSame()) {
            panels1.add(createFlowPanel(
                    boldLabel(new StringBuilder().append(BaseRuleRevisionPanel.constants.ruleNameLabel()).append(
                            colonDelemiter).toString()),
                    valueLabel(ruleSet1.getName(), rulePropsNameDiff.isCompleteDiff())));
            panels2.add(createFlowPanel(
                    boldLabel(new StringBuilder().append(BaseRuleRevisionPanel.constants.ruleNameLabel()).append(
                            colonDelemiter).toString()),
                    valueLabel(ruleSet2.getName(), rulePropsNameDiff.isCompleteDiff())));
        }

        // The package is read from ruleSet1 alone; ruleSet2's package does not affect whether the
        // email-notify row appears.
        if (ruleSet1.getPackageId().equals(Packages.VALIDATION)) {
            Diff rulePropsEmailNotifyDiff = rulePropsDiff.getSubDiffs().get(
                    "RULE_EMAIL_NOTIFY");
            if (!isDiffOnly || !rulePropsEmailNotifyDiff.isCompleteSame()) {
                // The boolean flag is shown as text through getYesOrNo and highlighted when the
                // email-notify diff is a complete difference.
                panels1.add(createFlowPanel(
                        boldLabel(new StringBuilder().append(BaseRuleRevisionPanel.constants.isEmailNotify()).append(
                                colonDelemiter).toString()),
                        valueLabel(getYesOrNo(ruleSet1.getIsEmailNotify()),
                                rulePropsEmailNotifyDiff.isCompleteDiff())));
                panels2.add(createFlowPanel(
                        boldLabel(new StringBuilder().append(BaseRuleRevisionPanel.constants.isEmailNotify()).append(
                                colonDelemiter).toString()),
                        valueLabel(getYesOrNo(ruleSet2.getIsEmailNotify()),
                                rulePropsEmailNotifyDiff.isCompleteDiff())));
            }
        }

        return createGrid(panels1, panels2);
    }

}
