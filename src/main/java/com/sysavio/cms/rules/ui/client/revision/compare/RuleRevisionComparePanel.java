/*
 * Builds the side-by-side comparison of two rule-set revisions' rules and marks what changed
 * between them. initContentWidget reads the rule-level diff and fills two parallel widget lists,
 * one per revision, which createGrid turns into the result. Each rule panel is built top-down:
 * order, then condition (title filter for standard rules, class name and parameters for custom
 * rules), then actions, each section reading its own keyed sub-diff. Wherever a diff is entirely
 * same or entirely different, rendering falls back to the boolean-flag overloads that draw the
 * whole item in one state; only mixed diffs descend into finer sub-diffs.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleParameter;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleRevisionPanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RuleRevisionComparePanel extends BaseRuleRevisionComparePanel {
    public RuleRevisionComparePanel(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        // Only the first rule set's package id picks the title: the validation package gets the
        // validation-criteria title, and any other package gets the normalization title.
        super(ruleSet1, ruleSet2, diff, isDiffOnly, ruleSet1.getPackageId().equals(Packages.VALIDATION) ? BaseRuleRevisionPanel.constants.wizardValidationCriteria()
                        : BaseRuleRevisionPanel.constants.wizardNormalization());
    }

    @Override
    public Widget initContentWidget(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        List<Widget> list1 = new ArrayList<Widget>();
        List<Widget> list2 = new ArrayList<Widget>();

        Diff dataModificationDiff = diff.getSubDiffs().get("RULE_RULES");
        // In diff-only mode, identical rule lists yield null, meaning this panel has no content.
        if (isDiffOnly && dataModificationDiff.isCompleteSame()) {
            return null;
        }

        List<UiRule> ruleList1 = ruleSet1.getRules();
        List<UiRule> ruleList2 = ruleSet2.getRules();

        // Mixed diffs pair rules through per-rule sub-diffs; otherwise each side's rules are
        // listed in their own order.
        if (!dataModificationDiff.isCompleteDiff() && !dataModificationDiff.isCompleteSame()) {
            constructRulePanelListWhenHasDiff(ruleList1, ruleList2, dataModificationDiff, isDiffOnly, list1, list2);
        } else {
            constructRulePanelListWhenNoDiff(ruleList1, dataModificationDiff, list1);
            // When the lists differ completely, list2 is first padded with one null per left rule
            // so its panels start after the left ones; e.g. 2 left and 3 right rules give list1 of
            // size 2 and list2 of 2 nulls plus 3 panels. When they are completely the same, there
            // is no padding and rules line up index by index.
            if (dataModificationDiff.isCompleteDiff() && !list1.isEmpty()) {
                for (int i = 0; i < list1.size(); i++) {
                    list2.add(null);
                }
            }
            constructRulePanelListWhenNoDiff(ruleList2, dataModificationDiff, list2);
        }

        return createGrid(list1, list2);
    }

    /**
     * Appends one panel per rule, passing its list index as the order and highlighting each rule
     * when the diff is a complete difference; a null or empty list appends nothing.
     */
    private void constructRulePanelListWhenNoDiff(List<UiRule> ruleList, Diff dataModificationDiff, List<Widget> list) {
        if (ruleList != null && !ruleList.isEmpty()) {
            for (int i = 0; i < ruleList.size(); i++) {
                list.add(buildRulePanel(ruleList.get(i), i, dataModificationDiff.isCompleteDiff(), true));
            }
        }
    }

    /**
     * Each rule sub-diff not skipped adds exactly one widget to each list, so both lists keep
     * equal length and rows stay aligned. Sub-diffs are visited in the map's iteration order.
     */
    private void constructRulePanelListWhenHasDiff(List<UiRule> ruleList1, List<UiRule> ruleList2, Diff dataModificationDiff,
            boolean isDiffOnly, List<Widget> list1, List<Widget> list2) {
        Collection<Diff> ruleDiffList = dataModificationDiff.getSubDiffs().values();
        for (Diff ruleDiff : ruleDiffList) {
            if (isDiffOnly && ruleDiff.isCompleteSame()) {
                continue;
            }

            // A rule on both sides is rendered from each side's own index, so a moved rule shows a
            // different order number on each side.
            if (!ruleDiff.isLeftEmpty() && !ruleDiff.isRightEmpty()) {
                list1.add(buildRulePanel(ruleList1.get(ruleDiff.getIdx1()), ruleDiff.getIdx1(), ruleDiff, true));
                list2.add(buildRulePanel(ruleList2.get(ruleDiff.getIdx2()), ruleDiff.getIdx2(), ruleDiff, false));
            } else if (ruleDiff.isLeftEmpty()) {
                list1.add(emptyPanel());
                list2.add(buildRulePanel(ruleList2.get(ruleDiff.getIdx2()), ruleDiff.getIdx2(), true, true));
            } else if (ruleDiff.isRightEmpty()) {
                list1.add(buildRulePanel(ruleList1.get(ruleDiff.getIdx1()), ruleDiff.getIdx1(), true, true));
                list2.add(emptyPanel());
            }
        }
    }

    /**
     * isLeft tells the nested sub-diff lookups which side's indices to use.
     */
    private Widget buildRulePanel(UiRule rule, int order, Diff ruleDiff, boolean isLeft) {
        if (ruleDiff.isCompleteDiff() || ruleDiff.isCompleteSame()) {
            return buildRulePanel(rule, order, ruleDiff.isCompleteDiff(), true);
        }

        // Order is shown one-based and is highlighted when the two indices differ; e.g. idx1 0 and
        // idx2 2 display "1" on the left and "3" on the right, both highlighted.
        FlowPanel panel = new FlowPanel();

        // add rule order
        panel.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.ruleOrder() + colonDelemiter), valueLabel(Integer.toString(order + 1),
                ruleDiff.getIdx1() != ruleDiff.getIdx2())));

        // add panels for the rule
        panel.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.constants.normalizationPanelLabel1())));
        // Only standard and custom rules get a condition section; any other rule type shows just
        // order and actions.
        if (rule instanceof UiStandardRule) {
            panel.add(buildStandRulePanel((UiStandardRule) rule, ruleDiff, isLeft));
        } else if (rule instanceof UiCustomRule) {
            panel.add(buildCustomRulePanel((UiCustomRule) rule, ruleDiff, isLeft));
        }

        // add action list for the rule
        panel.add(buildActionListPanel(rule, ruleDiff, isLeft));

        panel.addStyleName("ruleset-history-border-style");
        panel.addStyleName("ruleset-history-padding-style");

        return panel;
    }

    private Widget buildStandRulePanel(UiStandardRule rule, Diff ruleDiff, boolean isLeft) {
        VerticalPanel panel = createVerticalPanelWithMarginLeft();

        // A uniform "RULE_TITLE_FILTER" sub-diff draws the filter in one state; a mixed one
        // compares the filter node in detail for this side.
        Diff listNodeDiff = ruleDiff.getSubDiffs().get("RULE_TITLE_FILTER");
        if (listNodeDiff.isCompleteDiff() || listNodeDiff.isCompleteSame()) {
            panel.add(buildListNodePanel((UITitleFilterListNode) rule.getUiTitleFilterNode(), listNodeDiff.isCompleteDiff()));
        } else {
            panel.add(buildListNodePanel((UITitleFilterListNode) rule.getUiTitleFilterNode(), listNodeDiff, false, isLeft));
        }

        return panel;
    }

    private Widget buildCustomRulePanel(UiCustomRule rule, Diff ruleDiff, boolean isLeft) {
        VerticalPanel panel = createVerticalPanelWithMarginLeft();

        Diff classNameDiff = ruleDiff.getSubDiffs().get("RULE_CLASS_NAME");
        Diff paramListDiff = ruleDiff.getSubDiffs().get("RULE_PARAM_LIST");

        // A null display name is rendered as a deleted label built from the raw class name; either
        // way the name is highlighted only when "RULE_CLASS_NAME" is a complete difference.
        String customRuleDisplayName = getCustomRuleDisplayName(rule.getClassName());
        if (customRuleDisplayName == null) {
            panel.add(createFlowPanel(deletedLabel(rule.getClassName(), BaseRuleRevisionPanel.messages.customRuleDelete(rule.getClassName()),
                    classNameDiff.isCompleteDiff())));
        } else {
            panel.add(createFlowPanel(valueLabel(customRuleDisplayName, classNameDiff.isCompleteDiff())));
        }

        List<UiCustomRuleParameter> params = rule.getParameters();
        // Without parameters the panel holds only the rule name.
        if (params == null || params.isEmpty()) {
            return panel;
        }

        // A uniform parameter-list diff highlights all values alike; keys are never highlighted.
        if (paramListDiff.isCompleteDiff() || paramListDiff.isCompleteSame()) {
            for (UiCustomRuleParameter param : params) {
                panel.add(createFlowPanel(valueLabel(param.getKey() + colonDelemiter),
                        valueLabel(param.getValue(), paramListDiff.isCompleteDiff())));
            }
            return panel;
        }

        // Otherwise each parameter looks up the sub-diff for its own index on this side, so only
        // its changed values are highlighted.
        for (int i = 0; i < params.size(); i++) {
            Diff paramDiff = Diff.getByIdx(i, paramListDiff.getSubDiffs(), isLeft);
            panel.add(createFlowPanel(valueLabel(params.get(i).getKey() + colonDelemiter),
                    valueLabel(params.get(i).getValue(), paramDiff.isCompleteDiff())));
        }

        return panel;
    }

    private Widget buildActionListPanel(UiRule rule, Diff ruleDiff, boolean isLeft) {
        VerticalPanel panel = createVerticalPanelWithMarginLeft();

        Diff actionListDiff = ruleDiff.getSubDiffs().get("RULE_ACTION_LIST");
        List<UIAction> actions = rule.getActions();
        if (actions == null || actions.isEmpty()) {
            return panel;
        }

        // A uniform action-list diff delegates to the overload, which returns its own panel
        // instead of the one created above.
        if (actionListDiff.isCompleteDiff() || actionListDiff.isCompleteSame()) {
            return buildActionListPanel(rule, actionListDiff.isCompleteDiff());
        }

        // When the first action carries a message param, only that action is rendered, matched to
        // this side's index-0 sub-diff.
        if (actions.get(0).containsParam(ActionParams.MESSAGE)) {
            panel.add(buildActionPanel(actions.get(0), Diff.getByIdx(0, actionListDiff.getSubDiffs(), isLeft)));
            return panel;
        }

        constructActionListPanelWhenHasDiff(actions, actionListDiff, isLeft, panel);

        return panel;
    }

    /**
     * Adds a heading, then one row per action sub-diff. A null index for this side gets a
     * placeholder to keep rows aligned; an action present on this side only is drawn fully
     * highlighted.
     */
    private void constructActionListPanelWhenHasDiff(List<UIAction> actions, Diff actionListDiff, boolean isLeft,
            VerticalPanel panel) {
        panel.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.normalizationPanelLabel2())));
        Collection<Diff> actionDiffList = actionListDiff.getSubDiffs().values();
        for (Diff diff : actionDiffList) {
            Integer idx = diff.getCurrentIndex(isLeft);
            if (!diff.isLeftEmpty() && !diff.isRightEmpty()) {
                panel.add(buildActionPanel(actions.get(idx), diff));
            } else if (idx == null) {
                panel.add(emptyPanel());
            } else {
                panel.add(buildActionPanel(actions.get(idx), true));
            }
        }
    }

    /**
     * Uniform diffs delegate to the flag overload; mixed ones highlight each part by its own
     * sub-diff key.
     */
    private Widget buildActionPanel(UIAction action, Diff actionDiff) {
        if (actionDiff.isCompleteDiff() || actionDiff.isCompleteSame()) {
            return buildActionPanel(action, actionDiff.isCompleteDiff());
        }

        Map<String, Diff> subDiffs = actionDiff.getSubDiffs();
        // Message actions show a fixed label, the operator highlighted by "RULE_ACTION_OPERATOR"
        // and the message text highlighted by "RULE_ACTION_RIGHT".
        if (action.containsParam(ActionParams.MESSAGE)) {
            return createFlowPanel(
                    boldLabel(BaseRuleRevisionPanel.constants.returnThis()),
                    valueLabel(getActionDisplayName(action), subDiffs.get("RULE_ACTION_OPERATOR").isCompleteDiff()),
                    valueLabel(action.getParam(ActionParams.MESSAGE).getValue(), subDiffs.get("RULE_ACTION_RIGHT")
                            .isCompleteDiff()));
        }

        FlowPanel flowPanel = this.createFlowPanel();

        // add panel for left hand side
        UIActionParam displayNameLHSParam = action.getParam(ActionParams.DISPLAYNAMELHS);
        UIActionParam extendedLHSParam = action.getParam(ActionParams.EXTENDEDDISPLAYNAMELHS);
        UIActionParam forMatchedParam = action.getParam(ActionParams.FORMATCHED);
        flowPanel.add(fieldLabel(enhanceActionFieldDisplayName(forMatchedParam, displayNameLHSParam), displayNameLHSParam
                .isFieldDeletd(), enhanceActionFieldDisplayName(forMatchedParam, extendedLHSParam), subDiffs.get(
                "RULE_ACTION_LEFT").isCompleteDiff()));

        // add value for the operator
        flowPanel.add(boldLabelWithMargin(getActionDisplayName(action), subDiffs.get("RULE_ACTION_OPERATOR")
                .isCompleteDiff()));

        // add right hand side
        if (action.containsParam(ActionParams.DISPLAYNAMERHS)) {
            // add panel for right hand side
            UIActionParam displayNameRHSParam = action.getParam(ActionParams.DISPLAYNAMERHS);
            UIActionParam extendedRHSParam = action.getParam(ActionParams.EXTENDEDDISPLAYNAMERHS);
            UIActionParam forMatchedRHSParam = action.getParam(ActionParams.FORMATCHEDRHS);
            flowPanel.add(fieldLabel(enhanceActionFieldDisplayName(forMatchedRHSParam, displayNameRHSParam),
                    displayNameRHSParam.isFieldDeletd(), enhanceActionFieldDisplayName(forMatchedRHSParam, extendedRHSParam),
                    subDiffs.get("RULE_ACTION_RIGHT").isCompleteDiff()));
        } else if (action.containsParam(ActionParams.VALUE)) {
            // add panel for action value
            UIAction metaAction = getActionMetaData(action);
            // Literal value labels take their names from the action's metadata, and VALUE2 is
            // highlighted separately by "RULE_ACTION_RIGHT2". With neither a right field nor
            // VALUE, only the left field and the operator are shown.
            addParamValuePanel(flowPanel, action.getParam(ActionParams.VALUE), action.getParam(ActionParams.DATATYPELHS),
                    metaAction.getParam(ActionParams.VALUE).getLabelName(), subDiffs.get("RULE_ACTION_RIGHT")
                            .isCompleteDiff());

            // add panel for action value 2 if it has
            if (action.containsParam(ActionParams.VALUE2)) {
                addParamValuePanel(flowPanel, action.getParam(ActionParams.VALUE2), action.getParam(ActionParams.DATATYPELHS),
                        metaAction.getParam(ActionParams.VALUE2).getLabelName(), subDiffs
                                .get("RULE_ACTION_RIGHT2").isCompleteDiff());
            }
        }

        return flowPanel;
    }
}
