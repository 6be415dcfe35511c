/*
 * A form panel with, from top to bottom, a position box, a warning label, a list of custom rules,
 * their parameter boxes and a delete button. The list is filled asynchronously from the
 * NORMALIZATION package. Choosing an entry rebuilds the parameter boxes, and getRule reads the
 * chosen rule and the box texts into a UiCustomRule. Reorder and delete are not handled here: they
 * are fired as events to the handlers registered on this panel. When an existing rule is edited,
 * its id and actions pass through unchanged, and its class and values are preselected once the
 * list arrives.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteEvent;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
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
 * A custom normalization rule of a rule set: the custom rule plug-in chosen from those of the
 * NORMALIZATION package, the values of its parameters and its position among the rules.
 */
public class CustomNormalizationRule extends VerticalContainer implements INormalizationRuleForm {

	private final I18nRulesConstants myConstants = new I18nRulesConstants();

	private final UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);

	private final ListBoxWidget<DisplayCustomRule> ruleChoice = new ListBoxWidget<DisplayCustomRule>();

	private final VerticalContainer parameterContainer = new VerticalContainer();

	/**
	 * Maps each parameter key to its box in the plug-in's parameter order, so getRule emits the
	 * parameters in display order.
	 */
	private final Map<String, TextBoxWidget> parameterBoxes = new LinkedHashMap<String, TextBoxWidget>();

	/**
	 * Shows service failures and validation messages; a successful validate clears it.
	 */
	private final LabelWidget warning = new LabelWidget();

	private TextBoxWidget indexWidget;

	/**
	 * Zero-based position; the box shows it plus one.
	 */
	private int index;

	/**
	 * -1 for a new rule, otherwise the edited rule's id; a copy drops it again.
	 */
	private int ruleId = -1;

	/**
	 * The edited rule's actions, held by reference and returned unchanged by getRule, since this
	 * form has no action editing.
	 */
	private List<UIAction> actions = new ArrayList<UIAction>();

	/**
	 * A new custom rule at this position.
	 */
	public CustomNormalizationRule(int index, boolean reorderEnabled) {
		// With a null rule, the id stays -1 and nothing is preselected.
		this(null, index, reorderEnabled);
	}

	public CustomNormalizationRule(UiCustomRule rule, int index, boolean reorderEnabled) {
		this.index = index;
		setStyleName("criteria-panel");
		// buildReorder creates indexWidget, so it must run before enableReorder below, which would
		// otherwise hit a null field.
		add(buildReorder());
		warning.setStyleName("rules-warning");
		add(warning);
		HorizontalContainer choiceRow = new HorizontalContainer();
		choiceRow.setSpacing(5);
		choiceRow.add(new LabelWidget(myConstants.addCustomRule()));
		choiceRow.add(ruleChoice);
		add(choiceRow);
		add(parameterContainer);
		ButtonWidget delete = new ButtonWidget(myConstants.delete(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The panel does not remove itself; the handlers added with addDeleteHandler do
				// that.
				fireEvent(new RuleDeleteEvent(CustomNormalizationRule.this));
			}
		});
		delete.removeStyleName("gwt-Button");
		delete.addStyleName("ebBtn");
		delete.addStyleName("delete_button_icon");
		add(delete);
		if (rule != null) {
			ruleId = rule.getId();
			actions = rule.getActions();
		}
		enableReorder(reorderEnabled);
		// Runs last. Until the service answers, the list is empty, so getRule returns null and
		// validate fails.
		loadCustomRules(rule);
	}

	private void loadCustomRules(final UiCustomRule rule) {
		ruleChoice.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// Passes no values, so a newly chosen rule starts with empty boxes, and the blank
				// entry clears all parameters.
				showParameters(ruleChoice.getSelectedItem(), null);
			}
		});
		try {
			rulesService.getCustomRules(Packages.NORMALIZATION.toString(), new NeptuneAsyncCallback<UiCustomRuleTree>() {
				@Override
				public void onNeptuneFailure(Throwable caught) {
					warning.setText(caught.getMessage());
				}

				@Override
				public void onNeptuneSuccess(UiCustomRuleTree result) {
					// The blank first entry carries null, which getRule and validate treat as no
					// rule chosen.
					ruleChoice.addItem("", null);
					for (UiCustomRuleTree node : result.getNodes()) {
						DisplayCustomRule cr = node.getCustomRules();
						ruleChoice.addItem(cr.getDisplayName(), cr);
						// Matches by class name. If the saved class is no longer offered, nothing
						// is selected and the saved values are not shown.
						if (rule != null && cr.getClassName().equals(rule.getClassName())) {
							ruleChoice.setSelectedItem(cr);
							showParameters(cr, rule.getParameters());
						}
					}
				}
			});
		} catch (NeptuneException e) {
			// The call can fail before it is sent; that message goes into the same warning.
			warning.setText(e.getMessage());
		}
	}

	private void showParameters(DisplayCustomRule cr, List<UiCustomRuleParameter> values) {
		// Clears both the widgets and the map, so boxes left from a previously chosen rule never
		// reach getRule.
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
				// If two saved values share a key, the last one wins. Saved keys that the plug-in
				// no longer declares are dropped.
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

	private TextBoxWidget buildReorder() {
		indexWidget = new TextBoxWidget(Integer.toString(index + 1));
		indexWidget.setVisibleLength(4);
		indexWidget.setMaxLength(4);
		indexWidget.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				int newIndex;
				try {
					// Typing "3" gives 2. A non-number restores the old text and fires nothing.
					// Any integer, including 0 or a negative one, is passed on minus one.
					newIndex = Integer.parseInt(indexWidget.getText()) - 1;
				} catch (NumberFormatException e) {
					indexWidget.setText(Integer.toString(index + 1));
					return;
				}
				// index is not changed here; it changes only when setCurrentIndex is called.
				fireEvent(new RuleReorderEvent(CustomNormalizationRule.this, newIndex));
			}
		});
		return indexWidget;
	}

	@Override
	public void setCurrentIndex(int index) {
		this.index = index;
		indexWidget.setText(Integer.toString(index + 1));
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void enableReorder(boolean reorderEnabled) {
		indexWidget.setReadOnly(!reorderEnabled);
		indexWidget.setStyleName(reorderEnabled ? "rule-order-editable" : "rule-order-noneditable");
	}

	@Override
	public HandlerRegistration addReorderHandler(RuleReorderHandler handler) {
		return addHandler(handler, RuleReorderEvent.TYPE);
	}

	@Override
	public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler) {
		return addHandler(handler, RuleDeleteEvent.TYPE);
	}

	/**
	 * The rule, or null while no custom rule is chosen. A copy is a new rule.
	 */
	@Override
	public UiRule getRule(boolean isCopy) {
		// Null also before the custom rule list has loaded.
		DisplayCustomRule cr = ruleChoice.getSelectedItem();
		if (cr == null) {
			return null;
		}
		List<UiCustomRuleParameter> params = new ArrayList<UiCustomRuleParameter>();
		for (Map.Entry<String, TextBoxWidget> entry : parameterBoxes.entrySet()) {
			params.add(new UiCustomRuleParameter(entry.getKey(), entry.getValue().getText()));
		}
		// A copy gets -1 so it saves as a new rule. The actions list is shared with this form.
		return new UiCustomRule(isCopy ? -1 : ruleId, actions, cr.getClassName(), params);
	}

	@Override
	public UiRule getRule() {
		return getRule(false);
	}

	/**
	 * A custom rule must be chosen and all its parameters given.
	 */
	@Override
	public boolean validate() {
		if (ruleChoice.getSelectedItem() == null) {
			warning.setText(myConstants.ruleValidationBlankAction());
			return false;
		}
		for (TextBoxWidget box : parameterBoxes.values()) {
			// Trimming makes a box holding only whitespace count as blank. A chosen rule that has
			// no parameters passes.
			if (box.getText().trim().isEmpty()) {
				warning.setText(myConstants.ruleValidationBlankFieldAction());
				return false;
			}
		}
		warning.setText("");
		return true;
	}
}
