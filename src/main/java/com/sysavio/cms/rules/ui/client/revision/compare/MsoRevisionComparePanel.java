/*
 * Shows the MSO lists of two MSO revision rule sets as two columns. It reads the RULE_MSO sub-diff
 * and returns no content in diff-only mode when nothing changed. For a partial change it walks the
 * child diffs, pairing entries by stored index and putting null placeholders on the missing side.
 * Otherwise it lists each side in full, highlighted by the whole-list flag. Both columns go to
 * createGrid.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.UIMSORevisionRuleSet;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleRevisionPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsoRevisionComparePanel extends BaseRuleRevisionComparePanel {

    public MsoRevisionComparePanel(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        // The disclosure header text comes from the inherited constants.
        super(ruleSet1, ruleSet2, diff, isDiffOnly, BaseRuleRevisionPanel.constants.mso());
    }

    @Override
    public Widget initContentWidget(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        Map<String, Diff> subDiffs = diff.getSubDiffs();
        Diff msoDiff = subDiffs.get(FieldConstants.RULE_MSO);
        // A null content widget means this section has nothing to show in diff-only mode.
        if (isDiffOnly && msoDiff.isCompleteSame()) {
            return null;
        }
        List<Widget> list1 = new ArrayList<Widget>();
        List<Widget> list2 = new ArrayList<Widget>();
        // Both rule sets must be UIMSORevisionRuleSet, or the cast throws.
        List<UiMso> msoList1 = ((UIMSORevisionRuleSet) ruleSet1).getMsos();
        List<UiMso> msoList2 = ((UIMSORevisionRuleSet) ruleSet2).getMsos();
        if (!msoDiff.isCompleteDiff() && !msoDiff.isCompleteSame()) {
            constructMsoPanelWhenHasDiff(msoList1, msoList2, msoDiff, isDiffOnly, list1, list2);
        } else {
            // Both columns use the same wholly-different flag, so either everything is highlighted
            // or nothing is.
            constructMsoPanelWhenCompleteDiffOrSame(msoList1, msoDiff, list1);
            constructMsoPanelWhenCompleteDiffOrSame(msoList2, msoDiff, list2);
        }
        return createGrid(list1, list2);
    }

    private void constructMsoPanelWhenCompleteDiffOrSame(List<UiMso> msoList, Diff msoDiff, List<Widget> list) {
        // A null or empty MSO list adds nothing, which leaves that column empty.
        if (msoList == null || msoList.isEmpty()) {
            return;
        }
        for (UiMso mso : msoList) {
            list.add(getMsoWidget(mso, msoDiff.isCompleteDiff()));
        }
    }

    /**
     * Each child diff adds one entry to each column, so both lists stay the same length and the
     * rows line up. An MSO present on both sides is drawn unhighlighted. Example: idx1 = 2 and
     * idx2 = null puts left MSO 2 highlighted in column one and null in column two.
     */
    private void constructMsoPanelWhenHasDiff(List<UiMso> msoList1, List<UiMso> msoList2, Diff msoDiff, boolean isDiffOnly, List<Widget> list1, List<Widget> list2) {
        for (Diff childDiff : msoDiff.getSubDiffs().values()) {
            if (isDiffOnly && childDiff.isCompleteSame()) {
                continue;
            }
            Integer idx1 = childDiff.getIdx1();
            Integer idx2 = childDiff.getIdx2();
            if (idx1 != null && idx2 != null) {
                UiMso mso1 = msoList1.get(idx1);
                list1.add(getMsoWidget(mso1, false));
                UiMso mso2 = msoList2.get(idx2);
                list2.add(getMsoWidget(mso2, false));
            } else {
                if (idx1 == null) {
                    list1.add(null);
                    UiMso mso = msoList2.get(idx2);
                    list2.add(getMsoWidget(mso, true));
                } else {
                    UiMso mso = msoList1.get(idx1);
                    list1.add(getMsoWidget(mso, true));
                    list2.add(null);
                }
            }
        }
    }

    /**
     * A deleted MSO is drawn with the deleted-label style and a message built from "name:id". Its
     * text is then replaced with the list-styled form of the label's text. A live MSO shows its
     * list-styled name, highlighted when isDiff is set.
     */
    private Widget getMsoWidget(UiMso mso, boolean isDiff) {
        Widget widget = null;
        if (mso.isDeleted()) {
            Label deleteLabel = deletedLabel(mso.getName(), BaseRuleRevisionPanel.messages.msoDeleted(mso.getName() + ":" + mso.getId()), isDiff);
            deleteLabel.setText(getListStyleStr(deleteLabel.getText()));
            widget = createFlowPanel(deleteLabel);
        } else {
            widget = createFlowPanel(valueLabel(getListStyleStr(mso.getName()), isDiff));
        }
        return widget;
    }

}
