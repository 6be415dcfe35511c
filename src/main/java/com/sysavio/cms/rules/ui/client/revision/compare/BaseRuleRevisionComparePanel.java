/*
 * Renders a side-by-side comparison of two rule-set revisions, driven by a Diff tree. The
 * constructor stores both rule sets, the diff, the diff-only flag and the header text, then calls
 * initUI. initUI asks the subclass for the content widget and places it in the disclosure
 * container. Title filters are drawn recursively: buildListNodePanel walks a list node's child
 * diffs, and constructEachListNodePanel sends each child by type to the complex, condition or list
 * builder. Those builders look up sub-diffs by FieldConstants keys to decide which labels to
 * highlight, and the isLeft flag chooses which revision's index is read.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleRevisionPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;

import java.util.Collection;
import java.util.Map;

public abstract class BaseRuleRevisionComparePanel extends BaseRuleRevisionPanel {

    private UIRuleSet ruleSet1;

    private UIRuleSet ruleSet2;

    private Diff diff;

    private boolean isDiffOnly;

    /**
     * initUI runs at the end of this constructor, before any subclass field is assigned.
     * initContentWidget must therefore work only from its parameters.
     */
    public BaseRuleRevisionComparePanel(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly, String headerText) {
        this.ruleSet1 = ruleSet1;
        this.ruleSet2 = ruleSet2;
        this.diff = diff;
        this.isDiffOnly = isDiffOnly;
        this.headerText = headerText;
        initUI();
    }

    /**
     * The content is built first and put into the container, and initWidget is called last with
     * the filled container. The content may be null, since MsoRevisionComparePanel returns null
     * when diff-only mode finds nothing changed.
     */
    public void initUI() {
        RoundedDisclosureContainer disclousurePanel = getDisclosurePanel();
        Widget widget = initContentWidget(ruleSet1, ruleSet2, diff, isDiffOnly);
        disclousurePanel.setContent(widget);
        initWidget(disclousurePanel);
    }

    /**
     * Builds the comparison body from both revisions and their diff. isDiffOnly asks the
     * implementation to leave out parts whose diff is completely the same.
     */
    public abstract Widget initContentWidget(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly);

    /**
     * Expects titleFilterDiff to carry RULE_TITLE_FILTER_ROOT and RULE_TITLE_FILTER_NODE_LIST
     * sub-diffs; a missing key gives a null lookup and the call fails. The operator label is
     * highlighted when the root part is completely different.
     */
    public Widget buildListNodePanel(UITitleFilterListNode rootNode, Diff titleFilterDiff, boolean isDiffOnly, boolean isLeft) {
        if (rootNode == null) {
            return emptyPanel();
        }
        FlowPanel listPanel = createFlowPanel();
        FlexTable flextable = new FlexTable();
        Label operatorLabel = valueLabel(getRetOperatorStr(rootNode.getUiRetOperator()), titleFilterDiff.getSubDiffs().get(FieldConstants.RULE_TITLE_FILTER_ROOT).isCompleteDiff());
        flextable.setWidget(0, 0, operatorLabel);
        Diff titleFilterNodeListDiff = titleFilterDiff.getSubDiffs().get(FieldConstants.RULE_TITLE_FILTER_NODE_LIST);
        // When the whole node list is wholly changed or wholly unchanged there is no per-child
        // detail to show, so the two-argument overload draws the list with one highlight flag.
        if (titleFilterNodeListDiff.isCompleteDiff() || titleFilterNodeListDiff.isCompleteSame()) {
            return buildListNodePanel(rootNode, titleFilterNodeListDiff.isCompleteDiff());
        }

        Collection<Diff> childDiffs = titleFilterNodeListDiff.getSubDiffs().values();
        // The operator cell spans one row per child diff. This count includes children that
        // diff-only mode skips below.
        flextable.getFlexCellFormatter().setRowSpan(0, 0, childDiffs.size());
        int col = 1;
        int row = 0;
        for (Diff childDiff : childDiffs) {
            if (isDiffOnly && childDiff.isCompleteSame()) {
                continue;
            }
            // The first child sits in column 1, beside the spanning operator cell. Later rows
            // start at column 0 because the row span takes their first column. With three
            // children: child 0 goes to (0,1), child 1 to (1,0), child 2 to (2,0).
            if (row > 0) {
                col = 0;
            }

            constructEachListNodePanel(row, col, childDiff, isLeft, rootNode, flextable);
            row++;
        }
        flextable.addStyleName("ruleset-history-flextable-style");
        listPanel.add(flextable);
        listPanel.addStyleName("ruleset-history-border-style");
        return listPanel;
    }

    /**
     * Draws one child of a list node into the given cell. When the child exists in both revisions,
     * it is drawn with its own sub-diff so that only the changed parts are highlighted. When it
     * exists in one revision only, the side without an index gets a blank panel to keep rows
     * aligned, and the side with one is drawn fully highlighted. A node of any other type leaves
     * the cell empty.
     */
    private void constructEachListNodePanel(int row, int col, Diff childDiff, boolean isLeft, UITitleFilterListNode rootNode, FlexTable flextable) {
        // The index is the child's position in rootNode's list for the revision being drawn,
        // either left or right.
        Integer idx = childDiff.getCurrentIndex(isLeft);
        if (!childDiff.isLeftEmpty() && !childDiff.isRightEmpty()) {
            IUITitleFilterNode node = rootNode.getList().get(idx);
            if (node instanceof UITitleFilterComplexValue) {
                flextable.setWidget(row, col, buildComplexNodePanel((UITitleFilterComplexValue) node, childDiff, isDiffOnly, isLeft));
            } else if (node instanceof UITitleFilterConditionNode) {
                flextable.setWidget(row, col, buildConditionNodePanel((UITitleFilterConditionNode) node, childDiff));
            } else if (node instanceof UITitleFilterListNode) {
                flextable.setWidget(row, col, buildListNodePanel((UITitleFilterListNode) node, childDiff, isDiffOnly, isLeft));
            }
        } else {
            if (idx == null) {
                flextable.setWidget(row, col, createFlowPanel());
            } else {
                IUITitleFilterNode node = rootNode.getList().get(idx);
                if (node instanceof UITitleFilterComplexValue) {
                    flextable.setWidget(row, col, buildComplexNodePanel((UITitleFilterComplexValue) node, true));
                } else if (node instanceof UITitleFilterConditionNode) {
                    flextable.setWidget(row, col, buildConditionNodePanel((UITitleFilterConditionNode) node, true));
                } else if (node instanceof UITitleFilterListNode) {
                    flextable.setWidget(row, col, buildListNodePanel((UITitleFilterListNode) node, true));
                }
            }
        }
    }

    /**
     * Draws a complex value: a header line of is/not, left field and operator, then its condition
     * children indented below. The children come from the RULE_TITLE_FILTER_CONDITION_LIST
     * sub-diff and are handled per child the same way as list children, with emptyPanel as the
     * placeholder for a side that lacks the child.
     */
    public Widget buildComplexNodePanel(UITitleFilterComplexValue node, Diff nodeDiff, boolean isDiffOnly, boolean isLeft) {
        VerticalPanel verticalPanel = new VerticalPanel();
        Map<String, Diff> subDiffs = nodeDiff.getSubDiffs();

        Label isOrNotLabel = boldLabelWithMargin(getIsOrNot(node.isNot()), subDiffs.get(FieldConstants.RULE_TITLE_FILTER_ISNOT).isCompleteDiff());
        Label leftLabel = fieldLabel(node.getFieldLhsDisplayName(), node.isLeftFieldDeleted(), node.getExtendedDisplayNameLhs(), subDiffs.get(FieldConstants.RULE_TITLE_FILTER_LEFT).isCompleteDiff());
        // The operator of a complex value is never highlighted; only is/not and the left field
        // carry diff highlighting here.
        Label operatorLabel = boldLabelWithMargin(titleConstants.getString(node.getSearchOperatorString()), false);
        verticalPanel.add(createFlowPanel(isOrNotLabel, leftLabel, operatorLabel));

        VerticalPanel childNodeListPanel = createVerticalPanelWithMarginLeft();
        Collection<Diff> childNodeDiffs = subDiffs.get(FieldConstants.RULE_TITLE_FILTER_CONDITION_LIST).getSubDiffs().values();
        for (Diff childNodeDiff : childNodeDiffs) {
            if (isDiffOnly && childNodeDiff.isCompleteSame()) {
                continue;
            }
            Integer idx = childNodeDiff.getCurrentIndex(isLeft);
            if (!childNodeDiff.isLeftEmpty() && !childNodeDiff.isRightEmpty()) {
                childNodeListPanel.add(buildConditionNodePanel(node.getChildren().get(idx), childNodeDiff));
            } else if (idx == null) {
                childNodeListPanel.add(emptyPanel());
            } else {
                childNodeListPanel.add(buildConditionNodePanel(node.getChildren().get(idx), true));
            }
        }
        verticalPanel.add(childNodeListPanel);
        return verticalPanel;
    }

    /**
     * Draws one condition on a single line. Each of is/not, left field and operator is highlighted
     * from its own sub-diff. Needs ISNOT, LEFT and OPERATOR sub-diffs, plus RIGHT when the
     * right-hand side is a field or a value.
     */
    public Widget buildConditionNodePanel(UITitleFilterConditionNode node, Diff nodeDiff) {
        FlowPanel flowPanel = createFlowPanel();
        Map<String, Diff> subDiffs = nodeDiff.getSubDiffs();
        Label isOrNotLabel = boldLabelWithMargin(getIsOrNot(node.isNot()), subDiffs.get(FieldConstants.RULE_TITLE_FILTER_ISNOT).isCompleteDiff());
        flowPanel.add(isOrNotLabel);
        Label leftLabel = fieldLabel(node.getFieldLhsDisplayName(), node.isLeftFieldDeleted(), node.getExtendedDisplayNameLhs(), subDiffs.get(FieldConstants.RULE_TITLE_FILTER_LEFT).isCompleteDiff());
        flowPanel.add(leftLabel);
        Label operatorLabel = boldLabelWithMargin(titleConstants.getString(node.getSearchOperatorString()), subDiffs.get(FieldConstants.RULE_TITLE_FILTER_OPERATOR).isCompleteDiff());
        flowPanel.add(operatorLabel);
        // The casts below assume a FIELD right-hand side is a UITitleFilterRHSFieldNode and a
        // VALUE one is a UITitleFilterValueNode. Any other RhsType adds nothing after the
        // operator.
        if (node.getRhsType().equals(RhsType.FIELD)) {
            UITitleFilterRHSFieldNode fieldNode = (UITitleFilterRHSFieldNode) node;
            Label rightLabel = fieldLabel(fieldNode.getFieldRhsDisplayName(), fieldNode.isRightFieldDeleted(), fieldNode.getExtendedDisplayNameRhs(), subDiffs.get(FieldConstants.RULE_TITLE_FILTER_RIGHT).isCompleteDiff());
            flowPanel.add(rightLabel);

        }
        if (node.getRhsType().equals(RhsType.VALUE)) {
            UITitleFilterValueNode valueNode = (UITitleFilterValueNode) node;
            Widget filterPanel = filterValue(valueNode, subDiffs.get(FieldConstants.RULE_TITLE_FILTER_RIGHT).isCompleteDiff());
            flowPanel.add(filterPanel);
        }
        return flowPanel;
    }
}
