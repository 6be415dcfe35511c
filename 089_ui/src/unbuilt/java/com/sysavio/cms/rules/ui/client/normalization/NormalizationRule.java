/*
 * Edits one normalization rule inside its parent NormalizationRulePanel. The inherited criteria
 * tree is the rule's condition, a list of action boxes is its outcome, and a small text box shows
 * and changes the rule's position among its siblings. Tree edits arrive through notifyChange and
 * notifyRemoval. These keep a map of the tree objects that actions can refer to and pass those
 * tree items on to every action box. getRule writes the tree and the actions back into the UIRule,
 * while delete and reorder requests go to the parent, which also sets this rule's index.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRule;
import com.sysavio.cms.rules.ui.client.validation.RulePanelHelper;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalizationRule extends CriteriaListingPanel {
	private RulesConstants myConstants = RulesComponent.getInstance().getConstants();
	private UIRule rule;
	/**
	 * Action boxes in display order; addAction and removeAction change this list and
	 * actionContainer together, so the two always hold the same boxes in the same order.
	 */
	private List<NormalizationActionBox> actionBoxes = new ArrayList<NormalizationActionBox>();
	private VerticalContainer actionContainer = new VerticalContainer();
	private NormalizationRulePanel parentPanel;
	/**
	 * Tree objects that support actions, or have a descendant that does, mapped to their tree
	 * items; its values are handed to each new action box as the items it can match.
	 */
	private Map<IFieldTreeObject, TreeItem> variables = new HashMap<IFieldTreeObject, TreeItem>();
	private TextBoxWidget indexWidget;
	/**
	 * Zero-based position in the parent's rules list; the text box shows it one-based.
	 */
	private int index;
	
	public NormalizationRule(NormalizationRulePanel parentPanel, int index) {
		this(new UIRule(), parentPanel, index);
	}
	
	public NormalizationRule(UIRule rule, NormalizationRulePanel parentPanel, int index) {
		super(RulesComponent.getInstance().getSpecification());
		searchOperatorType = new RulesOperator();
		this.rule = rule;
		this.index = index;
		this.parentPanel = parentPanel;
		maxLevels = 1;
		// Runs last because building the UI reads rule, index and parentPanel, including the
		// parent's current reorder state.
		putTheUiTogether();
	}
		
	public UIRule getRule() {
		// With a non-null rule the same UIRule object is updated in place and returned, so
		// repeated calls return one instance whose filter tree and action list are rebuilt from
		// the current widgets each time.
		UIRule result = rule == null ? new UIRule() : rule;
		UITitleFilterListNode list = new UITitleFilterListNode();
		RulePanelHelper.populateTree(list, getRoot());
		result.setUiTitleFilterNode(list);
		List<UIAction> actions = new ArrayList<UIAction>();
		for(NormalizationActionBox abox : actionBoxes) {
			actions.add(abox.getAction());
		}
		result.setActions(actions);
		return result;
	}
	
	private Widget buildReorder() {
		SimpleContainer reorderContainer = new SimpleContainer();
		reorderContainer.setStyleName("rule-order-pos");
		// Shows the position one-based, e.g. index 0 displays "1".
		indexWidget = new TextBoxWidget((index + 1) + "");
		indexWidget.setVisibleLength(4);
		indexWidget.setMaxLength(4);
		indexWidget.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				int newIndex;
				String text = indexWidget.getText();
				try {
					// Converts back to zero-based, e.g. typing "3" asks for index 2; values
					// outside the list are passed on unchanged and left to the parent's reorder to
					// clamp.
					newIndex = Integer.parseInt(text) - 1;
				} catch(NumberFormatException ex) {
					// restore the current position on invalid input
					indexWidget.setText((index + 1) + "");
					return;
				}
				parentPanel.reorder(NormalizationRule.this, newIndex);
			}
		});
		reorderContainer.add(indexWidget);
		return reorderContainer;
	}
	
	public void enableReorder(boolean reorderEnabled) {
		indexWidget.setReadOnly(!reorderEnabled);
		String style = reorderEnabled ? "rule-order-editable" : "rule-order-noneditable";
		indexWidget.setStyleName(style);
	}
	
	private void putTheUiTogether() {
		getContainer().clear();
		// Widgets are added in display order: position box, warning box, condition label, then
		// whatever initializeTree adds, then the action label, the action boxes and the delete
		// button, which is created early but added last.
		getContainer().add(buildReorder());
		getContainer().add(super.getWarningMessageBox());
		getContainer().add(new LabelWidget(myConstants.normalizationPanelLabel1()));
		ButtonWidget delButton = deleteButton();
		initializeTree(rule.getUiTitleFilterNode());
		getContainer().add(new LabelWidget(myConstants.normalizationPanelLabel2()));
		getContainer().add(actionContainer);
		getContainer().add(delButton);
		// Must follow buildReorder because it sets the read-only state and style on indexWidget,
		// which buildReorder creates.
		enableReorder(parentPanel.isReorderEnabled());
		initializeActions();
		
		getContainer().setStyleName("criteria-panel-container");
		setStyleName("criteria-panel");
	}
	
	private void initializeActions() {
		// A rule with null or no actions gets one blank action box; otherwise one box per stored
		// action, with the add control hidden on all but the last box.
		if(rule.getActions() == null || rule.getActions().size() == 0) {
			//add a blank action
			addAction();
		} else {
			//one to one match
			for(UIAction uiaction : rule.getActions()) {
				NormalizationActionBox abox = new NormalizationActionBox(uiaction, this, variables.values());
				addAction(abox);
				abox.setAddVisiblilty(false);
			}
			actionBoxes.get(actionBoxes.size() - 1).setAddVisiblilty(true);
		}
		// Refreshes the first box's delete control in both branches, e.g. a single stored action
		// leaves that control hidden.
		resetBoxDeletes();
	}
	
	public void addAction() {
		NormalizationActionBox abox = new NormalizationActionBox(this, variables.values());
		addAction(abox);
	}
	
	private void addAction(NormalizationActionBox abox) {
		actionBoxes.add(abox);
		actionContainer.add(abox);
		resetBoxDeletes();
	}
	
	public void removeAction(NormalizationActionBox abox) {
		actionBoxes.remove(abox);
		actionContainer.remove(abox);
		// After a removal the new last box gets its add control back, so the bottom of the list
		// can still grow; nothing happens when no box remains.
		if(actionBoxes.size() > 0) {
			actionBoxes.get(actionBoxes.size() - 1).setAddVisiblilty(true);
		}
		resetBoxDeletes();
	}
	
	private void resetBoxDeletes() {
		// Only the first box is adjusted: its delete control shows when there are two or more
		// boxes and is hidden when it is the only one.
		if(actionBoxes.size() > 0) {
			actionBoxes.get(0).setDeleteVisiblilty(actionBoxes.size() > 1);
		}
	}
	
	@Override
	public boolean validate() {
		// Every action box is validated even after a failure, so each one is checked, and the
		// result is false if the tree or any box fails.
		boolean result = super.validate();
		for(NormalizationActionBox abox : actionBoxes)
			if(!abox.validate())
				result = false;
		return result;
	}
	
	private ButtonWidget deleteButton() {
		ButtonWidget button = new ButtonWidget(myConstants.delete(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				parentPanel.removeRuleFromContainer(NormalizationRule.this);
			}
		});
		button.addStyleDependentName("dataloss-button");
		return button;
	}

	public boolean canChangePredicateRow(PredicateRow row) {
		// If more than one predicate row uses this row's left-hand tree object, changing this row
		// leaves the object in the tree, so the change is allowed without asking the action boxes.
		if(getRoot().predicateRowsWithTreeObject(row.getLhsTreeObject()) > 1)
			return true;
		for(NormalizationActionBox abox : actionBoxes) {
			// Otherwise the first action box that cannot give up the row blocks the change and a
			// warning is added.
			if(!abox.canRemovePredicateRow(row)) {
				String s = myConstants.ruleValidationRemoveActionBeforeChange();
				addWarningMessage(s);
				return false;
			}
		}
		return true;
	}

	public void notifyChange(TreeItem item, IFieldTreeObject oldObject) {
		// The new object is registered and offered to every action box only if it, or something
		// below it in the tree, supports actions; the old object is then dropped only when the
		// tree no longer contains it anywhere.
		IFieldTreeObject newItem = (IFieldTreeObject)item.getUserObject();
		if(newItem.supportsActions() || hasChildWithActions(item)) {
			variables.put(newItem, item);
			for(NormalizationActionBox abox : actionBoxes) {
				abox.addMatchedItem(item);
			}
		}
		notifyRemoval(oldObject);
	}
	
	/**
	 * Depth-first search that stops at the first descendant, at any depth, that supports actions.
	 */
	private boolean hasChildWithActions(TreeItem item) {
		for(int i = 0; i < item.getChildCount(); i++) {
			IFieldTreeObject child = (IFieldTreeObject)item.getChild(i).getUserObject();
			if(child.supportsActions() || hasChildWithActions(item.getChild(i)))
				return true;
		}
		return false;
	}

	public void notifyRemoval(IFieldTreeObject treeObject) {
		// A null object, such as when a row had no previous object, needs no cleanup.
		if(treeObject == null)
			return;
		// Another row may still use the same object, so the matched item is withdrawn from
		// variables and the boxes only once the root no longer contains it.
		if(!getRoot().contains(treeObject)) {
			//has completely been removed
			variables.remove(treeObject);
			for(NormalizationActionBox abox : actionBoxes) {
				abox.removeMatchedItem(treeObject);
			}
		}
	}
	
	public void setCurrentIndex(int index) {
		this.index = index;
		indexWidget.setText((index + 1) + "");
	}
	
	public int getIndex() {
		return index;
	}
}
