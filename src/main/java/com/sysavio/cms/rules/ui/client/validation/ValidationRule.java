/*
 * Builds the form for one validation rule: a condition tree from the parent criteria panel, then a
 * list box of validation actions and a text box for the message. The action list is filled from
 * the static cache only while the constructor runs, so the cache must be set before any rule form
 * is built. When a stored rule is passed in, its id, conditions, first action and message fill the
 * form. getRule reads the widgets back into a new rule, and validate adds a warning for each
 * missing part.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorFull;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.common.IRuleForm;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteEvent;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * A standard validation rule: the conditions a title must meet and the message (error, warning
 * or information) raised when it does. The validation actions are loaded once into a cache.
 */
public class ValidationRule extends CriteriaListingPanel implements IRuleForm {

	/**
	 * Shared by every instance and null until setCachedActions is called, so a form built before
	 * then shows an empty action list.
	 */
	private static List<UIAction> cachedActions;

	private final I18nRulesConstants myConstants = new I18nRulesConstants();

	private final ListBoxWidget<UIAction> actions = new ListBoxWidget<UIAction>();

	private final TextBoxWidget message = new TextBoxWidget();

	/**
	 * Stays -1 when no stored rule is given, and getRule passes it unchanged into the new rule.
	 */
	private int ruleId = -1;

	public ValidationRule(UiCriteriaMode critMode) {
		this(critMode, null);
	}

	public ValidationRule(UiCriteriaMode critMode, UiStandardRule rule) {
		super(critMode);
		this.operatorProvider = new RulesOperatorFull();
		if (rule != null) {
			ruleId = rule.getId();
		}
		getContainer().add(super.getWarningMessageBox());
		getContainer().add(new Label(myConstants.validationActionLabel()));
		IUITitleFilterNode node = rule == null ? null : rule.getUiTitleFilterNode();
		initializeTree(node);

		// Only the first stored action is shown, so getRule returns at most one action even if the
		// stored rule had more.
		UIAction current = rule == null || rule.getActions().isEmpty() ? null : rule.getActions().get(0);
		if (cachedActions != null) {
			for (UIAction action : cachedActions) {
				actions.addItem(myConstants.getString(action.getLabelKey()), action);
			}
		}
		if (current != null) {
			actions.setSelectedItem(current);
			UIActionParam param = current.getParam(ActionParams.MESSAGE);
			// A missing message parameter or value leaves the message box empty, which validate
			// then reports.
			if (param != null && param.getValue() != null) {
				message.setText(param.getValue());
			}
		}
		message.setVisibleLength(60);
		getContainer().add(actions);
		getContainer().add(new Label(myConstants.message()));
		getContainer().add(message);
		getContainer().setStyleName(CRITERIA_PANEL_CONTAINER_STYLE);
		setStyleName(CRITERIA_PANEL_STYLE);
	}

	@Override
	public UiRule getRule() {
		UITitleFilterListNode tree = getCriteria();
		List<UIAction> result = new ArrayList<UIAction>();
		UIAction selected = actions.getSelectedItem();
		// With no action selected, the rule is built with an empty action list.
		if (selected != null) {
			// The cached action is shared, so the rule gets a copy that carries the message.
			UIAction action = selected.clone();
			UIActionParam param = action.getParam(ActionParams.MESSAGE);
			if (param != null) {
				param.setValue(message.getText());
			}
			result.add(action);
		}
		return new UiStandardRule(ruleId, tree, result);
	}

	/**
	 * The conditions must be valid, and an action and its message chosen.
	 */
	@Override
	public boolean validate() {
		boolean result = super.validate();
		// Each check runs even after an earlier one fails, so every warning is added in one pass.
		if (actions.getSelectedItem() == null) {
			addWarningMessage(myConstants.ruleValidationBlankAction());
			result = false;
		}
		// A message made only of spaces counts as blank.
		if (message.getText().trim().isEmpty()) {
			addWarningMessage(myConstants.ruleValidationBlankMessage());
			result = false;
		}
		return result;
	}

	@Override
	public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler) {
		return addHandler(handler, RuleDeleteEvent.TYPE);
	}

	/**
	 * Lets callers choose between fetching the actions and building the form at once.
	 */
	public static boolean cacheLoaded() {
		return cachedActions != null;
	}

	public static List<UIAction> getCachedActions() {
		return cachedActions;
	}

	/**
	 * Replaces the shared list for all later forms; passing null makes cacheLoaded false again.
	 */
	public static void setCachedActions(List<UIAction> actions) {
		cachedActions = actions;
	}
}
