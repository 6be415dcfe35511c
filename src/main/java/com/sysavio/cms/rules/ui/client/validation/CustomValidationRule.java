/*
 * A form for one custom validation rule. The constructor lays out a warning label, a plug-in
 * choice list, a parameter area, an action list, a message box and a delete button. It then asks
 * the rules service, asynchronously, for the VALIDATION package's custom rules. When the plug-in
 * choice changes, showParameters rebuilds the parameter area and the shared parameterBoxes map,
 * which getRule and validate both read. getRule builds a UiCustomRule from the chosen plug-in, the
 * box texts and the selected action with the message filled in. validate puts its first problem in
 * the warning label.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.IRuleForm;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteEvent;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIActionParam;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.customrules.DisplayCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleParameter;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleTree;
import com.sysavio.cms.rules.ui.client.data.customrules.UiDisplayCustRuleParam;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A custom validation rule of a rule set: the custom rule plug-in chosen from those of the
 * VALIDATION package, the values of its parameters, and the message raised when the plug-in's
 * criteria hold (the validation actions of ValidationRule).
 */
public class CustomValidationRule extends VerticalContainer implements IRuleForm {

	private final I18nRulesConstants myConstants = new I18nRulesConstants();

	private final UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);

	private final ListBoxWidget<DisplayCustomRule> ruleChoice = new ListBoxWidget<DisplayCustomRule>();

	private final VerticalContainer parameterContainer = new VerticalContainer();

	/**
	 * Keyed by parameter key. The LinkedHashMap keeps boxes in the order showParameters created
	 * them, so getRule sends parameters in the plug-in's own order.
	 */
	private final Map<String, TextBoxWidget> parameterBoxes = new LinkedHashMap<String, TextBoxWidget>();

	private final ListBoxWidget<UIAction> actions = new ListBoxWidget<UIAction>();

	private final TextBoxWidget message = new TextBoxWidget();

	private final LabelWidget warning = new LabelWidget();

	/**
	 * Stays -1 for a new rule. getRule passes it unchanged into the UiCustomRule it builds.
	 */
	private int ruleId = -1;

	/**
	 * A new custom rule.
	 */
	public CustomValidationRule() {
		this(null);
	}

	public CustomValidationRule(UiCustomRule rule) {
		setStyleName("criteria-panel");
		warning.setStyleName("rules-warning");
		add(warning);
		HorizontalContainer choiceRow = new HorizontalContainer();
		choiceRow.setSpacing(5);
		choiceRow.add(new LabelWidget(myConstants.addCustomRule()));
		choiceRow.add(ruleChoice);
		add(choiceRow);
		add(parameterContainer);

		// Only the first action of an existing rule is shown. A rule with no actions leaves no
		// action selected.
		UIAction current = rule == null || rule.getActions().isEmpty() ? null : rule.getActions().get(0);
		// The action choices come from ValidationRule's static cache. If that cache is null, the
		// list stays empty and validate reports a blank action.
		if (ValidationRule.getCachedActions() != null) {
			for (UIAction action : ValidationRule.getCachedActions()) {
				actions.addItem(myConstants.getString(action.getLabelKey()), action);
			}
		}
		if (current != null) {
			actions.setSelectedItem(current);
			UIActionParam param = current.getParam(ActionParams.MESSAGE);
			if (param != null && param.getValue() != null) {
				message.setText(param.getValue());
			}
		}
		add(new LabelWidget(myConstants.validationActionLabel()));
		add(actions);
		add(new LabelWidget(myConstants.message()));
		message.setVisibleLength(60);
		add(message);

		ButtonWidget delete = new ButtonWidget(myConstants.delete(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				fireEvent(new RuleDeleteEvent(CustomValidationRule.this));
			}
		});
		delete.removeStyleName("gwt-Button");
		delete.addStyleName("ebBtn");
		delete.addStyleName("delete_button_icon");
		add(delete);
		if (rule != null) {
			ruleId = rule.getId();
		}
		// The choice list and parameter boxes are filled only when the service answers. Until then
		// no plug-in is selected.
		loadCustomRules(rule);
	}

	private void loadCustomRules(final UiCustomRule rule) {
		ruleChoice.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// Passing null values means switching plug-ins gives empty boxes, and anything
				// already typed is thrown away.
				showParameters(ruleChoice.getSelectedItem(), null);
			}
		});
		try {
			rulesService.getCustomRules(Packages.VALIDATION.toString(), new NeptuneAsyncCallback<UiCustomRuleTree>() {
				@Override
				public void onNeptuneFailure(Throwable caught) {
					warning.setText(caught.getMessage());
				}

				@Override
				public void onNeptuneSuccess(UiCustomRuleTree result) {
					// This blank first entry has a null value. Choosing it clears the parameters
					// in showParameters and makes getRule return null.
					ruleChoice.addItem("", null);
					for (UiCustomRuleTree node : result.getNodes()) {
						DisplayCustomRule cr = node.getCustomRules();
						ruleChoice.addItem(cr.getDisplayName(), cr);
						// A saved rule is matched by class name, and its stored parameters fill
						// the boxes. If several nodes share that class name, the last one stays
						// selected.
						if (rule != null && cr.getClassName().equals(rule.getClassName())) {
							ruleChoice.setSelectedItem(cr);
							showParameters(cr, rule.getParameters());
						}
					}
				}
			});
		} catch (NeptuneException e) {
			warning.setText(e.getMessage());
		}
	}

	private void showParameters(DisplayCustomRule cr, List<UiCustomRuleParameter> values) {
		// Both the widgets and the map are cleared, so getRule never sees boxes from a plug-in
		// that was chosen earlier.
		parameterContainer.clear();
		parameterBoxes.clear();
		if (cr == null) {
			return;
		}
		for (UiDisplayCustRuleParam param : cr.getParameters()) {
			HorizontalContainer row = new HorizontalContainer();
			row.setSpacing(5);
			row.add(new LabelWidget(param.getDisplayName()));
			TextBoxWidget box = new TextBoxWidget();
			if (values != null) {
				// The loop does not stop at a match, so if two stored values share a key, the
				// later one fills the box.
				for (UiCustomRuleParameter value : values) {
					if (param.getKey().equals(value.getKey())) {
						box.setText(value.getValue());
					}
				}
			}
			row.add(box);
			parameterBoxes.put(param.getKey(), box);
			parameterContainer.add(row);
		}
	}

	/**
	 * The rule, or null while no custom rule is chosen.
	 */
	@Override
	public UiRule getRule() {
		DisplayCustomRule cr = ruleChoice.getSelectedItem();
		if (cr == null) {
			return null;
		}
		List<UiCustomRuleParameter> params = new ArrayList<UiCustomRuleParameter>();
		for (Map.Entry<String, TextBoxWidget> entry : parameterBoxes.entrySet()) {
			params.add(new UiCustomRuleParameter(entry.getKey(), entry.getValue().getText()));
		}
		List<UIAction> result = new ArrayList<UIAction>();
		UIAction selected = actions.getSelectedItem();
		if (selected != null) {
			// The selected action is cloned before its message is set, rather than writing into
			// the action object held in the list.
			UIAction action = selected.clone();
			UIActionParam param = action.getParam(ActionParams.MESSAGE);
			// An action without a MESSAGE parameter is still added, just without the message text.
			if (param != null) {
				param.setValue(message.getText());
			}
			result.add(action);
		}
		return new UiCustomRule(ruleId, result, cr.getClassName(), params);
	}

	/**
	 * A custom rule, all its parameters, an action and a message are needed.
	 */
	@Override
	public boolean validate() {
		String problem = null;
		// Checks run in order: plug-in and action, then message, then parameters. Only one problem
		// is reported. For example, a blank message hides any empty parameter box until the
		// message is filled in.
		if (ruleChoice.getSelectedItem() == null || actions.getSelectedItem() == null) {
			problem = myConstants.ruleValidationBlankAction();
		} else if (message.getText().trim().isEmpty()) {
			problem = myConstants.ruleValidationBlankMessage();
		} else {
			for (TextBoxWidget box : parameterBoxes.values()) {
				if (box.getText().trim().isEmpty()) {
					problem = myConstants.ruleValidationBlankFieldAction();
				}
			}
		}
		// On success the empty string clears a warning left by an earlier failed check.
		warning.setText(problem == null ? "" : problem);
		return problem == null;
	}

	@Override
	public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler) {
		return addHandler(handler, RuleDeleteEvent.TYPE);
	}
}
