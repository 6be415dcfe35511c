/*
 * Presents one editable normalization rule as a criteria panel: a position box, a warning area,
 * the criteria tree built from the rule's filter node, a column of action boxes and a delete
 * button. getRule writes the current criteria and each action box's action back into the held
 * rule. Position edits and the delete button are passed on as RuleReorderEvent and RuleDeleteEvent
 * to handlers registered through addReorderHandler and addDeleteHandler. Criteria changes are
 * checked against the action boxes, so a field that is still used by an action cannot be changed
 * away while only one row references it. A set of action-capable tree items is kept and exposed
 * through getVariables.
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NormalizationRule extends CriteriaListingPanel implements INormalizationRuleForm,IMatchedItemProvider {
	
	private RulesConstants myConstants = RulesComponent.getInstance().getConstants();

	/**
	 * Held rule that getRule fills in and returns; its filter node and actions seed the tree and
	 * the action boxes when the UI is built.
	 */
	private UiStandardRule rule;
	/**
	 * Its children are only ever NormalizationActionBox instances, which lets getRule, validate
	 * and actionHasReferencesForField cast each child to that type.
	 */
	private VerticalContainer actionBoxes = new VerticalContainer();
	/**
	 * Tree objects gathered by notifyChange and pruned by notifyRemoval; because it is a set, a
	 * repeated notification adds no duplicate.
	 */
	private Set<IFieldTreeObject> variables = new HashSet<IFieldTreeObject>();
	private TextBoxWidget indexWidget;
	/**
	 * Zero-based position of this rule; the text box shows it one-based, so index 0 displays as 1.
	 */
	private int index;
	private boolean sourceIsMso;
	
    private static final String RULES_DELETE_BUTTON_STYLE = "rules-delete-button-style";
	
	public NormalizationRule(int index, boolean enableReordering,boolean sourceIsMso) {
		this(new UiStandardRule(), index, enableReordering,sourceIsMso);
	}
	
	/**
	 * Fields are assigned before putTheUiTogether because building the UI reads index and rule;
	 * enableReorder must come after it, as indexWidget is only created there.
	 */
	public NormalizationRule(UiStandardRule rule, int index, boolean enableReordering,boolean sourceIsMso) {
		super(UiCriteriaMode.EPISODE);
		this.maxLevels = 1;
		this.sourceIsMso=sourceIsMso;
		this.operatorProvider = new RulesOperatorFull();
		this.rule = rule;
        this.index = index;
		putTheUiTogether();
		enableReorder(enableReordering);
	}
	
	/**
	 * Returns the rule built from the current criteria and actions.
	 */
	public UiStandardRule getRule() {
		return getRule(false);
	}
	
	@Override
	public UiStandardRule getRule(boolean isCopy) {
		// The held rule is updated in place and returned, so repeated calls hand back the same
		// object; a fresh rule is used only when none is held.
		UiStandardRule result = rule == null ?
				new UiStandardRule() : rule;
		UITitleFilterListNode list = getCriteria(); 		
		result.setUiTitleFilterNode(list);
		List <UIAction> actions = new ArrayList<UIAction>();
		// Actions follow the on-screen order of the boxes, and isCopy is passed through to each
		// box.
		for (Widget w : actionBoxes) {
			NormalizationActionBox abox = (NormalizationActionBox) w;
			actions.add(abox.getAction(isCopy));
		}
		result.setActions(actions);
		return result;
	}
	
	private Widget buildReorder() {
		SimpleContainer reorderContainer = new SimpleContainer();
		reorderContainer.setStyleName("rule-order-pos");
		// Shown one-based, and at most four characters can be typed.
		indexWidget = new TextBoxWidget(Integer.toString(index + 1));
		indexWidget.setVisibleLength(4);
		indexWidget.setMaxLength(4);
		indexWidget.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				String text = indexWidget.getText();
				int newIndex;
				try {
					// The entered number is converted back to zero-based: typing 3 fires a reorder
					// request for index 2.
					newIndex = Integer.parseInt(text);
					newIndex--;
				} catch (NumberFormatException e) {
					// Non-numeric text, such as an empty box, restores the current position and
					// fires nothing.
					indexWidget.setText(Integer.toString(index + 1));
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
		// When reordering is off the box is read-only and styled as non-editable; setStyleName
		// replaces any earlier style name.
		indexWidget.setReadOnly(!reorderEnabled);
		String style = reorderEnabled ?
				"rule-order-editable"
				: "rule-order-noneditable";
		indexWidget.setStyleName(style);
	}

	private void putTheUiTogether() {
		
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
        this.setStyleName("criteria-panel");
	}
	
	/**
	 * if the rule already has actions, we
	 * use those to build the action widgets; otherwise, just add one.
	 */
	private void initializeActions() {

		// Each stored action gets its own box, in list order.
		if (rule.getActions()!= null && rule.getActions().size()!=0) {
  			for (Iterator<UIAction> it = rule.getActions().iterator(); it.hasNext();) {
				NormalizationActionBox abox =
						new NormalizationActionBox(it.next(), this);
				addAction(abox);
			}
  		}
  		else {
  			addAction();
  		}
	}
	
	public void addAction() {
		NormalizationActionBox abox = new NormalizationActionBox(this);
		actionBoxes.add(abox);
	}
	
	public void addActionAfter(NormalizationActionBox actionBox) {
		NormalizationActionBox abox = new NormalizationActionBox(this);
		// The new box goes right after the given one; if that box is not in the container,
		// getWidgetIndex gives -1, so the new box lands first.
		int index = actionBoxes.getWidgetIndex(actionBox) + 1;
		actionBoxes.insert(abox, index);
	}

	private void addAction(NormalizationActionBox abox) {
		actionBoxes.add(abox);
	}
	
	public void removeAction(NormalizationActionBox abox) {
		actionBoxes.remove(abox);
		// At least one action box always stays on the panel: removing the last one adds a blank
		// box.
		if (actionBoxes.getWidgetCount() == 0) {
			addAction();
		}
	}
	
	/**
	 * Starts from the criteria validation and then calls validate on every action box without
	 * stopping at the first failure; any single failure makes the result false.
	 */
	public boolean validate() {
		boolean result = super.validate();
		for (Widget w : actionBoxes) {
			NormalizationActionBox abox = (NormalizationActionBox) w;
			if (!abox.validate()) {
				result = false;
			}
		}
		return result;
	}

    private ButtonWidget deleteButton() {
        ButtonWidget button =
        	new ButtonWidget(myConstants.delete(), new ClickHandler() {
   				@Override
    			public void onClick(ClickEvent event) {
    				fireEvent(new RuleDeleteEvent(NormalizationRule.this));
    			}
    		});
        // Swaps the default GWT button class for the toolkit button and delete-icon classes.
        button.removeStyleName("gwt-Button");
        button.addStyleName("ebBtn");
        button.addStyleName("delete_button_icon");
        return button;
    }

	public boolean canChangePredicateRow(PredicateRow row) {

		//conditionally add a message letting the user know that the variable or field must be removed
		//from any action the PredicateRow that is being changed is referenced in

		String msg = myConstants.ruleValidationRemoveActionBeforeChange();
		// Any earlier warning of this kind is cleared first, so it stays visible only while the
		// latest check fails.
		removeWarningMessage(msg);
		// If another row uses the same field, the actions still have a valid reference after this
		// row changes: with two rows on field X the count is 2 and the change is allowed.
		if (getRoot().predicateRowsWithTreeObject(row.getLhsTreeObject()) > 1) {
			//then it is OK to change, since the referencing field or variable will be present
			return true;
		}
		// Only when this row is the sole user of the field do the action boxes decide; a blocking
		// reference shows the warning and refuses the change.
		if (actionHasReferencesForField(row.getLhsTreeObject())) {
			addWarningMessage(msg);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true as soon as one action box reports that it cannot drop its references to the
	 * field.
	 */
	public boolean actionHasReferencesForField(IFieldTreeObject field){
		boolean actionHasReferences = false;
		for (Widget w : actionBoxes) {
			NormalizationActionBox abox = (NormalizationActionBox) w;
			if ( ! abox.canRemoveReferencesForField(field)  ){
				actionHasReferences = true;
				break;
			}
		}
		return actionHasReferences;
	}
	

	/**
	 * Only items that support matching, and that support actions themselves or through a child,
	 * are kept; others are ignored.
	 */
	public void notifyChange(IFieldTreeObject newItem) {
		if (newItem.supportsMatched()) {
			if (newItem.supportsActions()
					|| newItem.childSupportsActions()) {
				variables.add(newItem);
			}
		}
	}
	
	public void notifyRemoval(IFieldTreeObject treeObject) {
		// A null item is ignored, and an item still present elsewhere in the criteria tree stays
		// in the set.
		if (treeObject != null
				&& ! getRoot().contains(treeObject)) {
			variables.remove(treeObject);
		}
	}
    
	@Override
	public void setCurrentIndex(int index) {
		// Updates both the stored zero-based index and the one-based text; setting the text from
		// code does not fire a change event, so no reorder request follows.
		this.index = index;
		indexWidget.setText(Integer.toString(index + 1));
	}
	
	@Override
	public int getIndex() {
		return index;
	}

	
    /* (non-Javadoc)
	 * @see com.sysavio.cms.rules.ui.client.normalization.INormalizationRuleForm#addDeleteHandler(com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler)
	 */
    @Override
	public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler) {
        return addHandler(handler,RuleDeleteEvent.TYPE);
    }
    
    /* (non-Javadoc)
	 * @see com.sysavio.cms.rules.ui.client.normalization.INormalizationRuleForm#addReorderHandler(com.sysavio.cms.rules.ui.client.normalization.RuleReorderHandler)
	 */
    @Override
	public HandlerRegistration addReorderHandler(RuleReorderHandler handler) {
    	return addHandler(handler, RuleReorderEvent.TYPE);
    }

	public CriteriaPanelType getCriteriaPanelType() {
		return CriteriaPanelType.RULES;
	}
	
	@Override
	public Set<IFieldTreeObject> getVariables() {
		return variables;
	}
	
	/**
	 * MSO sources get the MSO action type; all others get the normalization one.
	 */
	public CriteriaType getActionLhsCriteriaType(){
		return sourceIsMso?CriteriaType.MSO_ACTION_LHS:CriteriaType.NORM_ACTION_LHS;
	}

}
