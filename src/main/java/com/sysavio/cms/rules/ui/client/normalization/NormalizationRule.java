/*
 * Builds one normalization rule editor from a UiStandardRule: a position box, a warning area, a
 * criteria tree for the condition, a column of action boxes and a delete button. The constructor
 * sets its settings and then calls putTheUiTogether, which creates indexWidget before
 * enableReorder uses it. getRule writes the tree's criteria and each box's action back into the
 * held rule. Delete and reorder requests are not carried out here; they are fired as
 * RuleDeleteEvent and RuleReorderEvent to handlers added through addDeleteHandler and
 * addReorderHandler. notifyChange and notifyRemoval keep the variables set that getVariables hands
 * out.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaPanelType;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorFull;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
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

/**
 * This class represents a single rule option
 *
 */
public class NormalizationRule extends CriteriaListingPanel implements INormalizationRuleForm, IMatchedItemProvider
{
    private I18nRulesConstants myConstants = new I18nRulesConstants();
    private UiStandardRule rule;
    private VerticalContainer actionBoxes = new VerticalContainer();
    /**
     * Tree objects that support matching and have actions on themselves or a child; filled by
     * notifyChange, pruned by notifyRemoval and returned as this same set by getVariables.
     */
    private Set<IFieldTreeObject>  variables = new HashSet<IFieldTreeObject>();
    /**
     * Created in buildReorder, so it is null until putTheUiTogether has run; enableReorder and
     * setCurrentIndex both dereference it.
     */
    private TextBoxWidget indexWidget;
    /**
     * Zero-based position of the rule; the text box always shows index + 1.
     */
    private int index;
    private boolean sourceIsMso;
    private static final String RULES_DELETE_BUTTON_STYLE = "rules-delete-button-style";

    /**
     * Create a default rule
     * @param index -- current index of rule being created -- starts at zero
     * @param enableReordering
     * @param sourceIsMso - true if this rule can have MSO as a source
     */
    public NormalizationRule(int index, boolean enableReordering, boolean sourceIsMso)
    {
        // Delegates with a fresh UiStandardRule; initializeActions adds one blank action box when
        // that rule's action list is null or empty.
        this(new UiStandardRule(), index, enableReordering, sourceIsMso);
    }
    
    public NormalizationRule(UiStandardRule rule, int index, boolean enableReordering, boolean sourceIsMso)
    {
        super(UiCriteriaMode.EPISODE);
        maxLevels = 1;
        this.sourceIsMso = sourceIsMso;
        operatorProvider = new RulesOperatorFull();
        this.rule=rule;
        this.index= index;
        // Must come before enableReorder, which uses the indexWidget built here; it also reads
        // rule.getUiTitleFilterNode(), so rule must not be null at this point.
        putTheUiTogether();
        enableReorder(enableReordering);
    }
    
    @Override
    public UiStandardRule getRule()
    {
        return getRule(false);
    }
    
    @Override
    public UiStandardRule getRule(boolean isCopy)
    {
        // Writes into the held rule object rather than a new one, so repeated calls return the
        // same instance with refreshed criteria and actions.
        UiStandardRule result = (rule == null) ? new UiStandardRule() : rule;
        UITitleFilterListNode list = getCriteria();
        result.setUiTitleFilterNode(list);
        List<UIAction> actions = new ArrayList<UIAction>();
        
        // Actions come out in the on-screen order of the boxes; the cast holds because only
        // NormalizationActionBox widgets are ever added to actionBoxes.
        for (Widget w : actionBoxes)
        {
            NormalizationActionBox abox = (NormalizationActionBox) w;
            //if its a copy, we need to remove all references to matched variables
            actions.add(abox.getAction(isCopy));
        }
        result.setActions(actions);
        return result;
    }

    private Widget buildReorder()
    {
        SimpleContainer reorderContainer = new SimpleContainer();
        reorderContainer.setStyleName("rule-order-pos");
        // One-based display: index 0 shows "1".
        indexWidget = new TextBoxWidget(Integer.toString(index + 1));
        indexWidget.setVisibleLength(4);
        // Four characters cap the typed position at 9999.
        indexWidget.setMaxLength(4);
        indexWidget.addChangeHandler(new ChangeHandler()
        {
            public void onChange(ChangeEvent event)
            {
                String text = indexWidget.getText();
                int newIndex;
                try
                {
                    // Typed positions are one-based; "3" becomes newIndex 2.
                    newIndex = Integer.parseInt(text) -1; //our counter is zero based
                }
                catch (NumberFormatException e)
                {
                    // Non-numeric text such as "abc" restores the current position (for index 2,
                    // "3") and fires no event.
                    indexWidget.setText(Integer.toString(index + 1));
                    return;
                }
                
                // The value is sent unchecked, even if out of range or negative; the handler
                // receiving the event clamps it, and index itself changes only through
                // setCurrentIndex.
                fireEvent(new RuleReorderEvent(NormalizationRule.this,  newIndex));
            }
            
        });
        reorderContainer.add(indexWidget);
        return reorderContainer;
    }
    
    @Override
    public void enableReorder(boolean reorderEnabled)
    {
        // With reordering off the box is read-only, so no change events can fire.
        indexWidget.setReadOnly(!reorderEnabled);
        String style = (reorderEnabled) ? "rule-order-editable" : "rule-order-noneditable";
        indexWidget.setStyleName(style);
    }
    
      
    
    private void putTheUiTogether()
    {
        // Children are stacked in this order: position box, warnings, condition label, criteria
        // tree, action label, actions, delete button.
        getContainer().clear();
        getContainer().add(buildReorder());
        getContainer().add(super.getWarningMessageBox());
        getContainer().add(new Label(myConstants.normalizationPanelLabel1()));
        initializeTree(rule.getUiTitleFilterNode());
        getContainer().add(new LabelWidget(myConstants.normalizationPanelLabel2()));
        getContainer().add(actionBoxes);
        initializeActions();
        ButtonWidget delButton = deleteButton();
        delButton.addStyleName(RULES_DELETE_BUTTON_STYLE);
        getContainer().add(delButton);
        getContainer().setStyleName("criteria-panel-container");
        setStyleName("criteria-panel");
        
    }

    private void initializeActions()
    {
        // Guarantees at least one action box even for a rule with no stored actions.
        if (rule.getActions() == null || rule.getActions().isEmpty())
        {
            addAction();
        }
        else
        {
            for (UIAction uiaction : rule.getActions())
            {
                // Each stored action gets its own box, created with this rule as its owner.
                NormalizationActionBox abox = new NormalizationActionBox(uiaction, this);
                addAction(abox);
            }
        }
    }
    

    public void addAction()
    {
        NormalizationActionBox abox = new NormalizationActionBox(this);
        actionBoxes.add(abox);
    }
    
    public void addActionAfter(NormalizationActionBox actionBox)
    {
        NormalizationActionBox abox = new NormalizationActionBox(this);
        // Inserts right after the given box; e.g. a box at position 2 gets the new box at 3.
        int index = actionBoxes.getWidgetIndex(actionBox) + 1;
        actionBoxes.insert(abox, index);
    }
    
    
    private void addAction(NormalizationActionBox abox)
    {
        actionBoxes.add(abox);
    }
    
    public void removeAction(NormalizationActionBox abox)
    {
        actionBoxes.remove(abox);
        // Keeps at least one action box: removing the last one replaces it with a blank box.
        if (actionBoxes.getWidgetCount() == 0)
        {
            addAction();
        }
    }
    
    @Override
    public boolean validate()
    {
        // No early exit, so validate is called on every action box even after one fails.
        boolean result = super.validate();
        for (Widget w : actionBoxes)
        {
            NormalizationActionBox abox = (NormalizationActionBox) w;
            if (!abox.validate())
            {
                result = false;
            }
        }
        return result;
    }
    
    private ButtonWidget deleteButton()
    {
        ButtonWidget button = new ButtonWidget(myConstants.delete(), new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // Only requests deletion; removing the widget is left to the registered delete
                // handler.
                fireEvent(new RuleDeleteEvent(NormalizationRule.this));
            }  
        });
        
        button.removeStyleName("gwt-Button");
        button.addStyleName("ebBtn");
        button.addStyleName("delete_button_icon");
        return button;
    }

    public boolean canChangePredicateRow(PredicateRow row)
    {
        String msg = myConstants.ruleValidationRemoveActionBeforeChange();
        // Clears the earlier warning first, so the warning shows only while the current change is
        // blocked.
        removeWarningMessage(msg);
        // When other rows still use the same left-hand field, the field stays in the criteria and
        // action references to it remain valid; e.g. two rows on one field give a count of 2, so
        // the change is allowed.
        if (getRoot().predicateRowsWithTreeObject(row.getLhsTreeObject()) >  1)
        {
            return true; //no problem here
        }
        
        // This row is the last one using the field, so the change is blocked if any action box
        // still refers to it.
        if (actionHasReferencesForField(row.getLhsTreeObject()))
        {
            addWarningMessage(msg);
            return false;
        }
        return true;
    }
    
    public boolean actionHasReferencesForField(IFieldTreeObject field)
    {
        for (Widget w : actionBoxes)
        {
            NormalizationActionBox abox = (NormalizationActionBox) w;
            // Stops at the first box that cannot drop its references to the field.
            if (!abox.canRemoveReferencesForField(field))
            {
                return true;
            }
        }
        return false;
    }

    public void notifyChange(IFieldTreeObject newItem)
    {
        // The HashSet ignores an item that is already tracked.
        if (newItem.supportsMatched() && (newItem.supportsActions() || newItem.childSupportsActions()))
        {
            variables.add(newItem);
        }
        
    }

    public void notifyRemoval(IFieldTreeObject treeObject)
    {
        // The object stays tracked while the tree still holds it elsewhere; null is ignored.
        if (treeObject != null && !getRoot().contains(treeObject))
        {
            variables.remove(treeObject);
        }
    }

    @Override
    public void setCurrentIndex(int index)
    {
        this.index = index;
        // Keeps the stored zero-based index and the displayed one-based text in step.
        indexWidget.setText(Integer.toString(index+1));
    }

    @Override
    public int getIndex()
    {
        return index;
    }

    @Override
    public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler)
    {
        return addHandler(handler, RuleDeleteEvent.TYPE);
    }
    
    @Override
    public HandlerRegistration addReorderHandler(RuleReorderHandler handler)
    {
        return addHandler(handler,  RuleReorderEvent.TYPE);
        
    }
    
    public CriteriaPanelType getCriteriaPanelType()
    {
        return CriteriaPanelType.RULES;
    }
    
    @Override
    public Set<IFieldTreeObject> getVariables()
    {
        return variables;
    }

    public CriteriaType getActionLhsCriteriaType()
    {
        // The left-hand criteria type offered to action boxes depends on whether MSO can be a
        // source.
        return (sourceIsMso) ? CriteriaType.MSO_ACTION_LHS : CriteriaType.NORM_ACTION_LHS;
    }


}
