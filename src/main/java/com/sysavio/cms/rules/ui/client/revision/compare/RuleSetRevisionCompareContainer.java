/*
 * Builds the header of a two-revision comparison: a message naming both revisions, then a one-row,
 * two-column grid labelling each column with its revision number. The constructor stores the
 * result in the inherited ruleSetPanel.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleSetRevisionContainer;

public class RuleSetRevisionCompareContainer extends BaseRuleSetRevisionContainer {

    public RuleSetRevisionCompareContainer(int revision1, int revision2) {
        ruleSetPanel = new VerticalPanel();
        ruleSetPanel.addStyleName("ruleset-history-detail-panel-style");

        // The first name uses the regular revision constant and the second the lower-case one,
        // each followed by a space and the number.
        Label headerLabel = new Label(messages.compareHeader(constants.revisionColumn() + " " + revision1,
                constants.revisionColumnLowerCase() + " " + revision2));
        headerLabel.addStyleName("ruleset-history-font-size-14-style");
        headerLabel.addStyleName("ruleset-history-margin-left-style");
        ruleSetPanel.add(headerLabel);

        // Column labels join the revision constant, a colon with no space, and the number.
        Label label1 = new Label(constants.revisionColumn() + ":" + revision1);
        label1.addStyleName("ruleset-history-margin-left-style");
        label1.addStyleName("ruleset-history-bold-style");
        label1.addStyleName("ruleset-history-font-size-14-style");

        Label label2 = new Label(constants.revisionColumn() + ":" + revision2);
        label2.addStyleName("ruleset-history-margin-left-style");
        label2.addStyleName("ruleset-history-bold-style");
        label2.addStyleName("ruleset-history-font-size-14-style");

        // The left cell holds revision1 and the right cell holds revision2.
        Grid grid = new Grid(1, 2);
        grid.setWidget(0, 0, label1);
        grid.setWidget(0, 1, label2);
        grid.addStyleName("ruleset-history-gridtable-style");
        grid.addStyleName("ruleset-history-margin-top-20-style");
        ruleSetPanel.add(grid);
    }
}
