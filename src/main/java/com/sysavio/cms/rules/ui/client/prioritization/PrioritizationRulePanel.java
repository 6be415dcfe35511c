/*
 * Edits the process priority of a prioritization rule through a list box of every
 * UiProcessPriority value, an information icon and a hidden explanatory label. The constructor
 * picks the single rule to edit, and putUiTogether builds the widgets and preselects the stored
 * priority. getRules turns the current selection back into a list holding one rule with one
 * action. That action is built from a static template shared by all instances, which
 * setCachedBlankAction must fill before getRules is called; cachedLoaded lets callers check this
 * first.
 */
package com.sysavio.cms.rules.ui.client.prioritization;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.List;

public class PrioritizationRulePanel extends HorizontalContainer {

    private static final String IMAGE = "neptune_framework/images/information_black_16px.svg";
    private static final String STYLE_NAME_PRIORITY_INFO_TEXT = "priority-info-text";
    private static final String STYLE_NAME_TIPS_ICON_SPACING = "tips-icon-spacing";

    private ListBoxWidget<UiProcessPriority> priorities = new ListBoxWidget<UiProcessPriority>();
    /**
     * The rule being edited, or null when the panel starts from scratch; only its stored priority
     * and its id are read.
     */
    private UiRule rule;
    private ImageWidget toolTipImage;
    private LabelWidget priorityToolTipLabel;
    protected I18nRulesConstants myConstants = new I18nRulesConstants();

    /**
     * Action template fetched once and kept for every panel instance; getActions starts each
     * result from it.
     */
    private static UIAction blankAction = null;

    public PrioritizationRulePanel(List<UiRule> rules) {
        // Only a list of exactly one rule is edited. Otherwise rule stays null, NORMAL stays
        // selected, and getRules returns a rule without an id.
        if (rules != null && rules.size() == 1) {
            rule = rules.get(0);
        }
        putUiTogether();
    }

    private void putUiTogether() {
        priorities = new ListBoxWidget<UiProcessPriority>();
        for (UiProcessPriority priority : UiProcessPriority.values()) {
            priorities.addItem(priority.name(), priority);
            // NORMAL is the default until a saved priority overrides it.
            if (UiProcessPriority.NORMAL.equals(priority)) {
                priorities.setSelectedItem(priority);
            }
        }
        if (rule != null) {
            // A stored priority is read only from a rule with exactly one action that carries a
            // PRIORITY param; any other shape leaves NORMAL selected.
            if (rule.getActions().size() == 1) {
                UIAction action = rule.getActions().get(0);
                if (action.containsParam(ActionParams.PRIORITY)) {
                    UIActionParam param = action.getParam(ActionParams.PRIORITY);
                    String priorityValue = param.getValue();

                    // If the stored value matches no enum name, NORMAL stays selected.
                    for (UiProcessPriority priority : UiProcessPriority.values()) {
                        if (priority.name().equals(priorityValue)) {
                            priorities.setSelectedItem(priority);
                            break;
                        }
                    }
                }
            }
        }

        this.toolTipImage = new ImageWidget(IMAGE);
        this.toolTipImage.setTitle(this.myConstants.priorRuleInformation());
        this.toolTipImage.setVisible(true);
        this.toolTipImage.addStyleName(STYLE_NAME_TIPS_ICON_SPACING);

        // The handler reads priorityToolTipLabel only when clicked, by which time the label below
        // has been created. It flips the label's visibility, so each click shows or hides the
        // explanation.
        this.toolTipImage.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if (priorityToolTipLabel.isVisible()) {
                    priorityToolTipLabel.setVisible(false);
                } else {
                    priorityToolTipLabel.setVisible(true);
                }
            }
        });

        priorityToolTipLabel = new LabelWidget(myConstants.priorRuleInformation());
        priorityToolTipLabel.setVisible(false);
        priorityToolTipLabel.addStyleName(STYLE_NAME_PRIORITY_INFO_TEXT);

        // Children are added in this order: list box, then icon, then label.
        HorizontalContainer container = this;
        container.add(priorities);
        container.add(toolTipImage);
        container.add(priorityToolTipLabel);
    }

    public List<UiRule> getRules() {
        List<UiRule> result = new ArrayList<UiRule>();
        // A fresh rule is built on every call rather than editing the loaded one. Copying the id
        // ties it to the edited rule; when no rule was edited, the id stays unset.
        UiRule newRule = new UiStandardRule();
        newRule.setActions(getActions());
        if (rule != null) {
            newRule.setId(rule.getId());
        }
        result.add(newRule);
        return result;
    }

    private List<UIAction> getActions() {
        List<UIAction> result = new ArrayList<UIAction>();
        // Starts from clone() of the shared template rather than the template itself. If the
        // template has no PRIORITY param, the action goes out without a priority.
        UIAction action = blankAction.clone();
        if (action.containsParam(ActionParams.PRIORITY)) {
            UIActionParam param = action.getParam(ActionParams.PRIORITY);
            // The enum name is stored, e.g. NORMAL becomes "NORMAL". This is the same string
            // putUiTogether matches when the rule is opened again.
            param.setValue(priorities.getSelectedItem().name());
        }
        result.add(action);
        return result;
    }

    public static void setCachedBlankAction(UIAction blankAction) {
        PrioritizationRulePanel.blankAction = blankAction;
    }

    /**
     * True once setCachedBlankAction has received a non-null action. It stays true for later
     * panels, which then skip the server fetch in PrioritizationRuleSetPanel.
     */
    public static boolean cachedLoaded() {
        if (blankAction != null) {
            return true;
        }
        return false;
    }
}
