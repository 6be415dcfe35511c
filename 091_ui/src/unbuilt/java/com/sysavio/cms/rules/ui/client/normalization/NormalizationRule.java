/*
 * Builds the editing form for one normalization rule: a position box, a filter tree inherited from
 * CriteriaListingPanel, and a list of action boxes below it. The constructor lays out the UI and
 * then applies the reorder flag, which needs the position box to exist already. Tree edits report
 * through notifyChange and notifyRemoval. These keep the variables map of action-capable tree
 * items current and pass each change on to every action box. Editing the position fires
 * RuleReorderEvent with a 0-based index, and the delete button fires RuleDeleteEvent. getRule
 * writes the current criteria and actions back into the rule object.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaPanelType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalizationRule extends CriteriaListingPanel implements INormalizationRuleForm {
	private RulesConstants myConstants = RulesComponent.getInstance().getConstants();
	private UiStandardRule rule;
	private List<NormalizationActionBox> actionBoxes = new ArrayList<NormalizationActionBox>();
	private VerticalContainer actionContainer = new VerticalContainer();
	/**
	 * Tree items whose field supports actions, or has a descendant that does. Its values are
	 * handed to each new action box as the items it can match.
	 */
	private Map<IFieldTreeObject, TreeItem> variables = new HashMap<IFieldTreeObject, TreeItem>();
	private TextBoxWidget indexWidget;
	/**
	 * 0-based position; the text box shows it 1-based.
	 */
	private int index;

	/**
	 * Use for creating a new rule
	 * 
	 * @param index
	 *            The index of this rule
	 * @param enableReordering
	 */
	@SuppressWarnings("deprecation")
	public NormalizationRule(int index, boolean enableReordering) {
		// A blank rule has no actions, so initializeActions starts it with one empty action box.
		this(new UiStandardRule(), index, enableReordering);
	}

	@SuppressWarnings("deprecation")
	public NormalizationRule(UiStandardRule rule, int index, boolean enableReordering) {
		super(RulesComponent.getInstance().getSpecification());

		// set the criteria panel properties
		maxLevels = 1;
		searchOperatorType = new RulesOperatorFull();

		this.rule = rule;
		this.index = index;

		// putTheUiTogether must come first: it creates indexWidget inside buildReorder, and
		// enableReorder dereferences it.
		putTheUiTogether();
		enableReorder(enableReordering);
	}

	@Override
	public UiStandardRule getRule() {
		// The existing rule object is updated in place and returned, not copied.
		UiStandardRule result = rule == null ? new UiStandardRule() : rule;
		UITitleFilterListNode list = getCriteria();
		result.setUiTitleFilterNode(list);
		List<UIAction> actions = new ArrayList<UIAction>();
		for (NormalizationActionBox abox : actionBoxes) {
			actions.add(abox.getAction());
		}
		result.setActions(actions);
		return result;
	}

	private Widget buildReorder() {
		SimpleContainer reorderContainer = new SimpleContainer();
		reorderContainer.setStyleName("rule-order-pos");
		// Index 0 is shown as "1".
		indexWidget = new TextBoxWidget(index + 1 + "");
		indexWidget.setVisibleLength(4);
		indexWidget.setMaxLength(4);

		indexWidget.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				String text = indexWidget.getText();
				int newIndex = -1;
				try {
					// Typing "3" yields newIndex 2. Non-numeric text restores the old value and
					// fires nothing. Out-of-range numbers are passed on as they are, for the
					// listener to clamp.
					newIndex = Integer.parseInt(text) - 1;
				} catch (NumberFormatException ex) {
					// Just reset the text
					indexWidget.setText(index + 1 + "");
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

	private void putTheUiTogether() {
		getContainer().clear();

		getContainer().add(buildReorder());

		// Sometimes this contains validation messages
		getContainer().add(super.getWarningMessageBox());

		LabelWidget label = new LabelWidget(myConstants.normalizationPanelLabel1());
		getContainer().add(label);
		// Delay putting this in until the rule has been added to the UI
		ButtonWidget delButton = deleteButton();

		// The tree is initialized before initializeActions, so the action boxes receive whatever
		// variables the tree has recorded by then.
		initializeTree(rule.getUiTitleFilterNode());

		label = new LabelWidget(myConstants.normalizationPanelLabel2());

		getContainer().add(label);
		getContainer().add(actionContainer);
		getContainer().add(delButton);
		initializeActions();

		getContainer().setStyleName("criteria-panel-container");

		setStyleName("criteria-panel");
	}

	private void initializeActions() {
		// A null or empty action list still gives the form one blank action box.
		if (rule.getActions() == null || rule.getActions().size() == 0) {
			addAction();
		} else {
			for (UIAction uiaction : rule.getActions()) {
				NormalizationActionBox abox = new NormalizationActionBox(uiaction, this, variables.values());
				addAction(abox);
				abox.setAddVisiblilty(false);
			}
			// Only the last box shows its add control.
			actionBoxes.get(actionBoxes.size() - 1).setAddVisiblilty(true);
		}
		resetBoxDeletes();
	}

	public void addAction() {
		NormalizationActionBox abox = new NormalizationActionBox(this, variables.values());
		addAction(abox);
	}

	private void addAction(NormalizationActionBox abox) {
		actionBoxes.add(abox);
		actionContainer.add(abox);
		// Called after every add and remove, so the first box's delete control matches the current
		// count.
		resetBoxDeletes();
	}

	public void removeAction(NormalizationActionBox abox) {
		actionBoxes.remove(abox);
		actionContainer.remove(abox);
		if (actionBoxes.size() > 0) {
			// The former last box may be gone, so the add control moves to whichever box is now
			// last.
			actionBoxes.get(actionBoxes.size() - 1).setAddVisiblilty(true);
		}
		resetBoxDeletes();
	}

	private void resetBoxDeletes() {
		if (actionBoxes.size() > 0) {
			// Only the first box's delete visibility is toggled: it is hidden when that box is
			// alone, which keeps at least one action.
			actionBoxes.get(0).setDeleteVisiblilty(actionBoxes.size() > 1);
		}
	}

	@Override
	public boolean validate() {
		// The loop continues past a failure so that validate runs on every action box.
		boolean result = super.validate();
		for (NormalizationActionBox abox : actionBoxes) {
			if (!abox.validate()) {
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

	@Override
	public boolean canChangePredicateRow(PredicateRow row) {
		String msg = myConstants.ruleValidationRemoveActionBeforeChange();
		// The warning is cleared first, so a stale message from an earlier refused change does not
		// linger.
		removeWarningMessage(msg);
		// If another predicate row uses the same field, that field stays in the tree and the
		// change is allowed.
		if (this.getRoot().predicateRowsWithTreeObject(row.getLhsTreeObject()) > 1) {
			return true;
		}
		for (NormalizationActionBox abox : actionBoxes) {
			// A single action box that depends on the row blocks the change and shows the warning.
			if (!abox.canRemovePredicateRow(row)) {
				addWarningMessage(msg);
				return false;
			}
		}
		return true;
	}

	@Override
	public void notifyChange(TreeItem item, IFieldTreeObject oldObject) {
		IFieldTreeObject newItem = (IFieldTreeObject) item.getUserObject();
		// An item qualifies through its own field or through any descendant, via the recursive
		// check.
		if (newItem.supportsActions() || hasChildWithActions(item)) {
			variables.put(newItem, item);
			for (NormalizationActionBox abox : actionBoxes) {
				abox.addMatchedItem(item);
			}
		}
		// The replaced object is dropped from variables only if it no longer appears anywhere in
		// the tree.
		notifyRemoval(oldObject);
	}

	private boolean hasChildWithActions(TreeItem item) {
		// Depth-first search; it stops at the first child whose field, or any of whose
		// descendants, supports actions.
		for (int i = 0; i < item.getChildCount(); i++) {
			IFieldTreeObject child = (IFieldTreeObject) item.getChild(i).getUserObject();
			if (child.supportsActions() || hasChildWithActions(item.getChild(i))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void notifyRemoval(IFieldTreeObject treeObject) {
		// Null is ignored, and an object still used elsewhere in the tree stays available to the
		// action boxes.
		if (treeObject != null && !this.getRoot().contains(treeObject)) {
			variables.remove(treeObject);
			for (NormalizationActionBox abox : actionBoxes) {
				abox.removeMatchedItem(treeObject);
			}
		}
	}

	@Override
	public void setCurrentIndex(int index) {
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

	@Override
	public CriteriaPanelType getCriteriaPanelType() {
		return CriteriaPanelType.RULES;
	}

}
