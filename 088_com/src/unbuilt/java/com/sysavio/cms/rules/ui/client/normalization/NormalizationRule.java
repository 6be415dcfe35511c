/*
 * Builds the editing panel for one normalization rule. It shows a one-based position box, a
 * warning area, the criteria tree set up by the inherited initializeTree, a stack of action boxes
 * and a delete button. Edits stay in the widgets until getRule copies the criteria and the
 * actions, in display order, into the held rule object. Position changes and deletion are not
 * applied here; they are announced as RuleReorderEvent and RuleDeleteEvent to handlers added
 * through addReorderHandler and addDeleteHandler. notifyChange and notifyRemoval maintain the set
 * of fields that action boxes may refer to, and canChangePredicateRow refuses to change a field
 * that an action still uses.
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

public class NormalizationRule extends CriteriaListingPanel implements INormalizationRuleForm, IMatchedItemProvider {
    private RulesConstants myConstants = RulesComponent.getInstance().getConstants();
    private UiStandardRule rule;
    private VerticalContainer actionBoxes = new VerticalContainer();
    /**
     * Fields that action boxes may reference. notifyChange fills this set and notifyRemoval prunes
     * it, and the set drops duplicates.
     */
    private Set<IFieldTreeObject> variables = new HashSet<IFieldTreeObject>();
    private TextBoxWidget indexWidget;
    /**
     * Zero-based position of this rule. The text box shows this value plus one.
     */
    private int index;
    private boolean sourceIsMso;
    private static final String RULES_DELETE_BUTTON_STYLE = "rules-delete-button-style";
    
    public NormalizationRule(int index, boolean enableReordering, boolean sourceIsMso) {
    	this(new UiStandardRule(), index, enableReordering, sourceIsMso);
    }
    
    public NormalizationRule(UiStandardRule rule, int index, boolean enableReordering, boolean sourceIsMso) {
        super(UiCriteriaMode.EPISODE);
        maxLevels = 1;
        this.sourceIsMso = sourceIsMso;
        operatorProvider = new RulesOperatorFull();
        // rule and index must be assigned before putTheUiTogether, which reads both while building
        // the widgets.
        this.rule = rule;
        this.index = index;
        putTheUiTogether();
        // This call must follow putTheUiTogether, because indexWidget only exists once
        // buildReorder has run and an earlier call would throw a NullPointerException.
        enableReorder(enableReordering);
    }
    
    /**
     * Writes the current criteria and the actions of the boxes, in display order, into the held
     * rule and returns that same object. Each call therefore updates and returns one instance,
     * with a freshly built actions list.
     */
    public UiStandardRule getRule() {
    	UiStandardRule result = rule == null ? new UiStandardRule() : rule;
    	UITitleFilterListNode list = getCriteria();
    	result.setUiTitleFilterNode(list);
    	List<UIAction> actions = new ArrayList<UIAction>();
    	// Only NormalizationActionBox widgets are ever added or inserted into actionBoxes, so this
    	// cast holds for every child.
    	for(Widget w : actionBoxes) {
    		NormalizationActionBox abox = (NormalizationActionBox)w;
    		actions.add(abox.getAction());
    	}
    	result.setActions(actions);
    	return result;
    }
    
    private Widget buildReorder() {
    	SimpleContainer reorderContainer = new SimpleContainer();
    	reorderContainer.setStyleName("rule-order-pos");
    	// Shows the position one-based, so index 0 appears as 1. Input is capped at four
    	// characters.
    	indexWidget = new TextBoxWidget(index + 1 + "");
    	indexWidget.setVisibleLength(4);
    	indexWidget.setMaxLength(4);
    	indexWidget.addChangeHandler(new ChangeHandler(){
			@Override
			public void onChange(ChangeEvent event) {
				String text = indexWidget.getText();
				int newIndex = 0;
				try {
					// Converts the typed one-based position back to zero-based, so typing 3 fires
					// newIndex 2. A typed 0 yields -1 and is sent as is.
					newIndex = Integer.parseInt(text) - 1;
				} catch(NumberFormatException ex) {
					// Non-numeric text restores the last position and fires no event.
					indexWidget.setText(index + 1 + "");
					return;
				}
				// The index field is left unchanged here, and only setCurrentIndex updates the
				// field and the text.
				fireEvent(new RuleReorderEvent(NormalizationRule.this, newIndex));
			}
 
    	});
    	reorderContainer.add(indexWidget);
    	return reorderContainer;
    }
    
    @Override
	public void enableReorder(boolean reorderEnabled) {
		// setStyleName replaces every style on the box, so the editable and read-only classes
		// never stack.
		indexWidget.setReadOnly(!reorderEnabled);
		String style = reorderEnabled ? "rule-order-editable" : "rule-order-noneditable";
		indexWidget.setStyleName(style);
	}
    
    private void putTheUiTogether() {
        // Clearing first keeps a rebuild from adding a second copy of the widgets. The order of
        // the adds below sets the on-screen order.
        getContainer().clear();
        getContainer().add(buildReorder());
        getContainer().add(super.getWarningMessageBox());
        Label headerlabel1 = new Label(myConstants.normalizationPanelLabel1());
        getContainer().add(headerlabel1);
        initializeTree(rule.getUiTitleFilterNode());
        LabelWidget headerlabel2 = new LabelWidget(myConstants.normalizationPanelLabel2());
        getContainer().add(headerlabel2);
        // The action container is added while still empty. initializeActions fills it afterwards,
        // and the boxes still appear because this is the same container instance.
        getContainer().add(actionBoxes);
        initializeActions();
        ButtonWidget delButton = deleteButton();
        delButton.addStyleName(RULES_DELETE_BUTTON_STYLE);
        getContainer().add(delButton);

        getContainer().setStyleName("criteria-panel-container");
        setStyleName("criteria-panel");
    }

    private void initializeActions() {
    	// A rule with null or empty actions still gets one blank action box, so the panel never
    	// starts with zero actions.
    	if (rule.getActions() == null || rule.getActions().size() == 0)
    		addAction();
    	else {
    		for(UIAction uiaction : rule.getActions()) {
                NormalizationActionBox abox = new NormalizationActionBox(uiaction, this);
                addAction(abox);
        	}
    	}
    }
    
    public void addAction() {
    	NormalizationActionBox abox = new NormalizationActionBox(this);
    	actionBoxes.add(abox);
    }
    
    public void addActionAfter(NormalizationActionBox actionBox) {
    	NormalizationActionBox abox = new NormalizationActionBox(this);
    	// Places a blank box directly below the given one. With boxes A, B, C, passing B gives
    	// position 2, so the new box lands between B and C. This local index shadows the
    	// rule-position field.
    	int index = actionBoxes.getWidgetIndex(actionBox) + 1;
    	actionBoxes.insert(abox, index);
    }
    
    private void addAction(NormalizationActionBox abox) {
    	actionBoxes.add(abox);
    }
    
    public void removeAction(NormalizationActionBox abox) {
    	actionBoxes.remove(abox);
    	// Removing the last box adds a fresh blank one, which keeps at least one action box on
    	// screen.
    	if (actionBoxes.getWidgetCount() == 0)
    		addAction();
    }
    
    @Override
    public boolean validate() {
    	boolean result = super.validate();
    	// Every box is validated without stopping at the first failure, so each box can mark its
    	// own errors. The result is false if the base check or any box fails.
    	for(Widget w : actionBoxes) {
    		NormalizationActionBox abox = (NormalizationActionBox)w;
    		boolean actionBoxOk = abox.validate();
    		if (!actionBoxOk)
    			result = false;
    	}
    	return result;
    }
    
    private ButtonWidget deleteButton() {
    	ButtonWidget button = new ButtonWidget(myConstants.delete(), new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Removing the rule is left to handlers registered through addDeleteHandler.
                fireEvent(new RuleDeleteEvent(NormalizationRule.this));
            }
        });
        // Drops GWT's default button class so that only the rule's button styles apply.
        button.removeStyleName("gwt-Button");
        button.addStyleName("ebBtn");
        button.addStyleName("delete_button_icon");
        return button;    
    }
    
	public boolean canChangePredicateRow(PredicateRow row) {
		String msg = myConstants.ruleValidationRemoveActionBeforeChange();
		// Clears this warning first, so a message from an earlier refused change does not linger.
		removeWarningMessage(msg);
		// When the root reports more than one predicate row with this field, the change is
		// allowed; for example, a count of 2 returns true. Otherwise the change is refused with a
		// warning while any action box still references the field.
		if (getRoot().predicateRowsWithTreeObject(row.getLhsTreeObject()) > 1)
			return true;
		else if (actionHasReferencesForField(row.getLhsTreeObject())) {
			addWarningMessage(msg);
			return false;
		} 
		else
			return true;
	}

    /**
     * Returns true at the first action box that reports it cannot drop its references to the
     * field. It returns false when every box can.
     */
    public boolean actionHasReferencesForField(IFieldTreeObject field) {
    	for(Widget w : actionBoxes){
    		NormalizationActionBox abox = (NormalizationActionBox)w;
    		boolean can = abox.canRemoveReferencesForField(field);
    		if (!can)
    			return true;
    	}
    	return false;
    }
    
	public void notifyChange(IFieldTreeObject newItem) {
		// A field becomes a variable only if it supports matching and either the field or one of
		// its children supports actions. The set ignores repeats.
		if (newItem.supportsMatched() && (newItem.supportsActions() || newItem.childSupportsActions()))
			variables.add(newItem);
	}

	public void notifyRemoval(IFieldTreeObject treeObject) {
		// A field still present elsewhere in the tree stays a variable, and null is ignored.
		if (treeObject != null && !getRoot().contains(treeObject))
			variables.remove(treeObject);
	}
	
	@Override
	public void setCurrentIndex(int index) {
		this.index = index;
		// Shows the new position one-based, so setCurrentIndex(2) displays 3.
		indexWidget.setText(index + 1 + "");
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

	@Override
	public Set<IFieldTreeObject> getVariables() {
		// Returns the live set, so callers see later additions and removals.
		return variables;
	}

	public CriteriaType getActionLhsCriteriaType() {
		// The criteria type for the left-hand side of actions depends only on the sourceIsMso flag
		// given at construction.
		return sourceIsMso ? CriteriaType.MSO_ACTION_LHS : CriteriaType.NORM_ACTION_LHS;
	}

}
