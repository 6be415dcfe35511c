/*
 * An editor panel for one normalization rule: criteria from `CriteriaListingPanel` plus a list of
 * `NormalizationActionBox` widgets, a position box and a delete button. As an
 * `IMatchedItemProvider`, it keeps a set of criteria fields that actions may refer to;
 * `notifyChange` and `notifyRemoval` add to and remove from it. `getRule` writes the criteria and
 * the actions, in screen order, into the rule object. Deleting fires `RuleDeleteEvent`, and a
 * changed position fires `RuleReorderEvent` with the new zero-based index to handlers registered
 * through the add methods.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaPanelType;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorFull;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteEvent;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NormalizationRule
    extends CriteriaListingPanel
    implements INormalizationRuleForm, IMatchedItemProvider
{
    private RulesConstants myConstants = RulesComponent.getInstance().getConstants();
    private UiStandardRule rule;
    private VerticalContainer actionBoxes = new VerticalContainer();
    /**
     * A hash set, so adding the same field twice keeps one entry; its iteration order is not
     * fixed.
     */
    private Set<IFieldTreeObject> variables = new HashSet();
    /**
     * Built by `buildReorder`; `enableReorder` and `setCurrentIndex` use it, so the UI must be
     * built before either is called.
     */
    private TextBoxWidget indexWidget;
    /**
     * Zero-based position; the text box always shows it plus one.
     */
    private int index;
    private boolean sourceIsMso;


    /**
     * Starts from an empty rule.
     */
    public NormalizationRule(int index, boolean enableReordering, boolean sourceIsMso) {
        this(new UiStandardRule(), index, enableReordering, sourceIsMso);
    }

    /**
     * The fields are set before `putTheUiTogether`, which reads `rule` and `index`, and
     * `enableReorder` runs after it because it needs `indexWidget`.
     */
    public NormalizationRule(UiStandardRule rule, int index, boolean enableReordering, boolean sourceIsMso) {
        super(UiCriteriaMode.EPISODE);
        this.maxLevels = 1;
        this.sourceIsMso = sourceIsMso;
        operatorProvider = new RulesOperatorFull();
        this.rule = rule;
        this.index = index;
        putTheUiTogether();
        enableReorder(enableReordering);
    }

    @Override
    public UiStandardRule getRule() {
        // When a rule exists it is updated in place and returned, not copied.
        UiStandardRule result = this.rule == null ? new UiStandardRule() : this.rule;

        UITitleFilterListNode list = this.getCriteria();
        result.setUiTitleFilterNode(list);

        // make a list of all the actions on the UI
        List<UIAction> actions = new ArrayList();
        // Collects actions in on-screen order; every child of `actionBoxes` is assumed to be a
        // `NormalizationActionBox`.
        for(Widget w : actionBoxes) {
            NormalizationActionBox abox = (NormalizationActionBox) w;            
            actions.add(abox.getAction());
        }
        result.setActions(actions);

        return result;
    }

    private Widget buildReorder() {
        SimpleContainer reorderContainer = new SimpleContainer();
        reorderContainer.setStyleName("rule-order-pos");
        // Displays the one-based position, e.g. index 0 shows "1"; at most four characters can be
        // typed.
        indexWidget = new TextBoxWidget((index + 1) + "");
        indexWidget.setVisibleLength(4);
        indexWidget.setMaxLength(4);
        indexWidget.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Text that isn't an integer restores the current position and fires nothing. A
                // number is made zero-based, e.g. "3" gives 2, and sent to reorder listeners; the
                // box text is then updated only through `setCurrentIndex`.
                String text = indexWidget.getText();
                int newIndex;
                try {
                    newIndex = Integer.parseInt(text) - 1;
                } catch(NumberFormatException ex) {
                    indexWidget.setText((index + 1) + "");
                    return;
                }
                fireEvent(new RuleReorderEvent(NormalizationRule.this, newIndex));
            }
        });
        reorderContainer.add(indexWidget);
        return reorderContainer;
    }

    @Override
    public void enableReorder(boolean reorderEnabled) {
        indexWidget.setReadOnly(!reorderEnabled);
        String style = reorderEnabled ? "rule-order-editable" : "rule-order-noneditable";
        indexWidget.setStyleName(style);
    }

    /**
     * This method pulls together all the UI elements for this form; it is called once from the constructor.
     */
    private void putTheUiTogether() {
        // The delete button is created before the criteria tree is set up but added last, after
        // the action list.
        this.getContainer().clear();

        this.getContainer().add(buildReorder());
        this.getContainer().add(super.getWarningMessageBox());
        this.getContainer().add(new LabelWidget(myConstants.normalizationPanelLabel1()));
        ButtonWidget delButton = deleteButton();
        initializeTree(rule.getUiTitleFilterNode());
        this.getContainer().add(new LabelWidget(myConstants.normalizationPanelLabel2()));
        this.getContainer().add(actionBoxes);
        this.getContainer().add(delButton);

        initializeActions();

        this.getContainer().setStyleName("criteria-panel-container");
        this.setStyleName("criteria-panel");

    }

    /**
     * A rule with no actions, null or empty, still gets one blank action box.
     */
    private void initializeActions() {
        if(rule.getActions() == null || rule.getActions().size()== 0) {
            addAction();
            return;
        }

        for(UIAction uiaction : rule.getActions()) {
            NormalizationActionBox abox = new NormalizationActionBox(uiaction, this);
            addAction(abox);
        }
    }

    public void addAction() {
        NormalizationActionBox abox = new NormalizationActionBox(this);
        actionBoxes.add(abox);
    }

    /**
     * Inserts the new box directly below the given one.
     */
    public void addActionAfter(NormalizationActionBox actionBox) {
        NormalizationActionBox abox = new NormalizationActionBox(this);
        int index = actionBoxes.getWidgetIndex(actionBox) + 1;
        actionBoxes.insert(abox, index);
    }

    private void addAction(NormalizationActionBox abox) {
        actionBoxes.add(abox);
    }

    /**
     * Adds a blank box when the last one is removed, so the list is never empty.
     */
    public void removeAction(NormalizationActionBox abox) {
        actionBoxes.remove(abox);

        if(actionBoxes.getWidgetCount() == 0) {
            addAction();
        }
    }

    @Override
    public boolean validate() {
        // Every action box is validated even after a failure, so each one runs its own check.
        boolean result = super.validate();
        for(Widget w : actionBoxes) {
            NormalizationActionBox abox = (NormalizationActionBox) w;
            if(abox.validate() == false) {
                result = false;
            }
        }
        return result;
    }

    private ButtonWidget deleteButton() {
        ButtonWidget button = new ButtonWidget(myConstants.delete(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                fireEvent(new RuleDeleteEvent(NormalizationRule.this));
            }
        });
        button.addStyleDependentName("dataloss-button");
        return button;
    }

    public boolean canChangePredicateRow(PredicateRow row) {
        // can NOT change row if the predicate is the only place it is used AND
        // if an action might be using that variable.
        String msg = myConstants.ruleValidationRemoveActionBeforeChange();
        // The warning is cleared first, so it stays visible only while a change is actually
        // blocked.
        this.removeWarningMessage(msg);
        // if there is more than 1 predicate using the variable we allow it
        if(this.getRoot().predicateRowsWithTreeObject(row.getLhsTreeObject()) > 1) {
            return true;
        }
        // if there is an action using the variable, we do not allow it.
        if(this.actionHasReferencesForField(row.getLhsTreeObject())) {
            this.addWarningMessage(msg);
            return false;
        }
        return true;
    }

    /**
     * True as soon as any action box refuses to drop its references to the field.
     */
    public boolean actionHasReferencesForField(IFieldTreeObject field) {
        for(Widget w : actionBoxes) {
            NormalizationActionBox abox = (NormalizationActionBox) w;
            if(abox.canRemoveReferencesForField(field) == false) {
                return true;
            }
        }
        return false;
    }

    public void notifyChange(IFieldTreeObject newItem) {
        // only matchable fields that actions can use become variables
        if (!newItem.supportsMatched() || (!newItem.supportsActions() && !newItem.childSupportsActions())) {
            return;
        }
        // The set ignores a field that is already present.
        variables.add(newItem);
    }

    public void notifyRemoval(IFieldTreeObject treeObject) {
        // A field is dropped only when the criteria tree no longer contains it anywhere; null is
        // ignored.
        if(treeObject != null && getRoot().contains(treeObject) == false) {
            variables.remove(treeObject);
        }
    }

    @Override
    public void setCurrentIndex(int index) {
        // Keeps the stored index and the displayed one-based text in step.
        this.index = index;
        indexWidget.setText((index + 1) + "");
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler) {
        return addHandler(handler, RuleDeleteEvent.TYPE);
    }

    @Override
    public HandlerRegistration addReorderHandler(RuleReorderHandler handler) {
        return addHandler(handler, RuleReorderEvent.TYPE);
    }

    public CriteriaPanelType getCriteriaPanelType() {
        return CriteriaPanelType.RULES;
    }

    /**
     * Returns the live set, not a copy, so action selectors see later additions and removals.
     */
    @Override
    public Set<IFieldTreeObject> getVariables() {
        return variables;
    }

    /**
     * The source flag picks the criteria type used for action fields.
     */
    public CriteriaType getActionLhsCriteriaType() {
        return sourceIsMso ? CriteriaType.MSO_ACTION_LHS : CriteriaType.NORM_ACTION_LHS;
    }
}
