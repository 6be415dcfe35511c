/*
 * Builds the two-column title filter comparison from the "RULE_TITLE_FILTER" part of the diff. A
 * title type row is added to both columns for validation rule sets when all rows are shown. Then
 * the filter node tree of each revision is added, marked as a whole or node by node. The result is
 * null in diff-only mode when the filter is unchanged.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleRevisionPanel;

import java.util.ArrayList;
import java.util.List;

public class TitleFilterRevisionComparePanel extends BaseRuleRevisionComparePanel {

    public TitleFilterRevisionComparePanel(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        super(ruleSet1, ruleSet2, diff, isDiffOnly, BaseRuleRevisionPanel.constants.wizardTitleFilter());
    }

    @Override
    public Widget initContentWidget(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        Diff titleFilterDiff = diff.getSubDiffs().get("RULE_TITLE_FILTER");
        if(isDiffOnly && titleFilterDiff.isCompleteSame()) {
            return null;
        }
        List<Widget> list1 = new ArrayList<Widget>();
        List<Widget> list2 = new ArrayList<Widget>();
        //title type shows only for validation rule package.
        constructTitleType(ruleSet1, isDiffOnly, list1, list2);
        constructTitleFilterNodeList(ruleSet1, ruleSet2, titleFilterDiff, isDiffOnly, list1, list2);
        return createGrid(list1, list2);
    }

    private void constructTitleType(UIRuleSet ruleSet1, boolean isDiffOnly, List<Widget> list1, List<Widget> list2) {
        // The row is left out in diff-only mode, and its label is never highlighted, because it is
        // not compared against ruleSet2.
        if(!isDiffOnly && ruleSet1.getPackageId().equals(Packages.VALIDATION)) {
            String titleType = getTitleType(ruleSet1.getTitleFilter().getCriteriaMode());
            list1.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.titleConstants.titleTypeLabel()), valueLabel(titleType, false)));
            list2.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.titleConstants.titleTypeLabel()), valueLabel(titleType, false)));
        } else {
            return;
        }
    }

    private void constructTitleFilterNodeList(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff titleFilterDiff, boolean isDiffOnly, List<Widget> list1, List<Widget> list2) {
        // Casting a null root gives null, and the null checks below keep empty trees out of the
        // complete-same or complete-different case.
        UITitleFilterListNode rootNode1 = (UITitleFilterListNode) ruleSet1.getTitleFilter().getRootNode();
        UITitleFilterListNode rootNode2 = (UITitleFilterListNode) ruleSet2.getTitleFilter().getRootNode();
        // A wholly same or wholly different filter marks its whole tree with one flag; otherwise
        // the diff goes to the node builder.
        if(titleFilterDiff.isCompleteDiff() || titleFilterDiff.isCompleteSame()) {
            if(ruleSet1.getTitleFilter().getRootNode() != null) {
                list1.add(buildListNodePanel(rootNode1, titleFilterDiff.isCompleteDiff()));
            }
            if(ruleSet2.getTitleFilter().getRootNode() != null) {
                list2.add(buildListNodePanel(rootNode2, titleFilterDiff.isCompleteDiff()));
            }
        } else {
            // The last argument is true for the first revision's column and false for the second,
            // so the node builder can tell which side of each node diff to use.
            list1.add(buildListNodePanel(rootNode1, titleFilterDiff, isDiffOnly, true));
            list2.add(buildListNodePanel(rootNode2, titleFilterDiff, isDiffOnly, false));
        }
    }

}
