/*
 * Shows the list of normalization rule forms and keeps three things aligned: the rules list, the
 * order of widgets in rulesContainer, and each form's index, which equals its list position.
 * Whether custom rules may be added is held in a static flag, read once from the rules service
 * while it is still unset. Building the UI waits for that answer. Each form created here gets
 * delete and reorder handlers that renumber the affected forms. getRules collects each form's
 * current rule in list order.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteEvent;
import com.sysavio.cms.rules.ui.client.common.events.RuleDeleteHandler;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class NormalizationRulePanel extends VerticalContainer implements Validatable {
	private RulesConstants myConstants = GWT.create(RulesConstants.class);
	/**
	 * Position i in this list holds the form whose getIndex() is i, and rulesContainer shows them
	 * in the same order.
	 */
	protected List<INormalizationRuleForm> rules = new ArrayList<INormalizationRuleForm>();
	private VerticalContainer warningMessages = new VerticalContainer();
	private VerticalContainer rulesContainer = new VerticalContainer();
	private boolean reorderEnabled;
	private ButtonWidget reorderButton;
	/**
	 * Static and shared by every panel: null means not yet checked, so the service is queried only
	 * while it is null.
	 */
	private static Boolean allowCustomRules;
	protected final UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);

	public NormalizationRulePanel(final List<UiRule> rules) {
		if (allowCustomRules == null) {
			try {
				// The callback answers asynchronously, so the panel stays empty until buildUi runs
				// from the callback.
				rulesService.customRulesExist(Packages.NORMALIZATION.toString(), new NeptuneAsyncCallback<Boolean>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
						allowCustomRules = false;
						buildUi(rules);
					}

					@Override
					public void onNeptuneSuccess(Boolean result) {
						allowCustomRules = result;
						buildUi(rules);
					}
				});
			} catch (NeptuneException e) {
				// If the check can't be made, assume no custom rules
				allowCustomRules = false;
				buildUi(rules);
			}
		} else {
			buildUi(rules);
		}
	}

	public List<UiRule> getRules() {
		List<UiRule> result = new ArrayList<UiRule>();
		for (INormalizationRuleForm rule : rules) {
			UiRule newRule = rule.getRule();
			// Forms that return null are left out of the result.
			if (newRule != null) {
				result.add(newRule);
			}
		}
		return result;
	}

	private void buildUi(List<UiRule> rules) {
		add(this.warningMessages);
		add(rulesContainer);
		add(buildButtons());

		for (UiRule rule : rules) {
			if (rule instanceof UiStandardRule) {
				// The current list size becomes the new form's index, so forms loaded in order get
				// 0, 1, 2 and so on.
				NormalizationRule widgRule = new NormalizationRule((UiStandardRule) rule, this.rules.size(), reorderEnabled);
				widgRule.addDeleteHandler(buildRuleDelHander());
				widgRule.addReorderHandler(buildReorderHandler());
				rulesContainer.add(widgRule);
				this.rules.add(widgRule);
			} else if (rule instanceof UiCustomRule) {
				CustomNormalizationRule widgRule = new CustomNormalizationRule((UiCustomRule) rule, this.rules.size(), reorderEnabled);
				widgRule.addDeleteHandler(buildRuleDelHander());
				widgRule.addReorderHandler(buildReorderHandler());
				rulesContainer.add(widgRule);
				this.rules.add(widgRule);
			}
		}
	}

	private RuleDeleteHandler buildRuleDelHander() {
		return new RuleDeleteHandler() {

			@Override
			public void ruleDeleted(RuleDeleteEvent event) {
				INormalizationRuleForm rule = (INormalizationRuleForm) event.getRule();
				// Read before removal, because it marks where renumbering must start.
				int ruleIndex = rule.getIndex();

				rulesContainer.remove((Widget) rule);
				NormalizationRulePanel.this.rules.remove(rule);
				// With four forms, deleting index 1 leaves three, and the forms now at positions 1
				// and 2 get indexes 1 and 2. Deleting the last form needs no renumbering.
				if (ruleIndex < NormalizationRulePanel.this.rules.size()) {
					ListIterator<INormalizationRuleForm> iterator = NormalizationRulePanel.this.rules.listIterator(ruleIndex);
					while (iterator.hasNext()) {
						int index = iterator.nextIndex();
						iterator.next().setCurrentIndex(index);
					}
				}
			}
		};
	}

	@Override
	public boolean validate() {
		boolean result = true;
		// Every form is validated even after a failure.
		for (INormalizationRuleForm rule : rules) {
			if (!rule.validate()) {
				result = false;
			}
		}
		return result;
	}

	private Widget buildButtons() {
		HorizontalContainer c = new HorizontalContainer();
		c.add(buildReorderButton());
		c.add(createButton(myConstants.createRuleButtonLabel()));
		if (allowCustomRules) {
			c.add(addCustomButton());
		}
		return c;
	}

	private ButtonWidget buildReorderButton() {
		// Default to disabled
		reorderEnabled = false;
		reorderButton = new ButtonWidget(myConstants.enableReorder(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				reorderEnabled = !reorderEnabled;
				String text = reorderEnabled ? myConstants.disableReorder() : myConstants.enableReorder();
				reorderButton.setText(text);
				// The toggle reaches every existing form, and forms created later take the current
				// flag from their constructor.
				for (INormalizationRuleForm rule : rules) {
					rule.enableReorder(reorderEnabled);
				}
			}
		});
		reorderButton.addStyleDependentName("action-button");
		reorderButton.addStyleName("rule-createRuleButton");

		return reorderButton;
	}

	private ButtonWidget createButton(String buttonName) {
		ButtonWidget button = new ButtonWidget(buttonName, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Appended at the end, so its index is the list size before it is added.
				NormalizationRule panel = new NormalizationRule(rules.size(), reorderEnabled);
				panel.addDeleteHandler(buildRuleDelHander());
				panel.addReorderHandler(buildReorderHandler());
				rulesContainer.add(panel);
				rules.add(panel);
			}
		});
		button.addStyleDependentName("action-button");
		button.addStyleName("rule-createRuleButton");

		return button;
	}

	private ButtonWidget addCustomButton() {
		String buttonName = myConstants.addCustomRule();
		ButtonWidget button = new ButtonWidget(buttonName, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				CustomNormalizationRule vrule = new CustomNormalizationRule(rules.size(), reorderEnabled);
				vrule.addDeleteHandler(buildRuleDelHander());
				vrule.addReorderHandler(buildReorderHandler());
				rulesContainer.add(vrule);
				rules.add(vrule);
			}
		});
		button.addStyleDependentName("action-button");
		button.addStyleName("rule-createRuleButton");

		return button;
	}

	private RuleReorderHandler buildReorderHandler() {
		return new RuleReorderHandler() {
			@Override
			public void reorder(RuleReorderEvent event) {
				// If the index isn't changing don't do anything
				INormalizationRuleForm rule = event.getRule();
				int newPos = event.getNewIndex();
				if (newPos == rule.getIndex()) {
					return;
				}

				// With five forms, a typed 9 gives 8, which is clamped to 4; a typed 0 gives -1,
				// which becomes 0.
				if (newPos < 0) {
					newPos = 0;
				} else if (newPos > rules.size() - 1) {
					newPos = rules.size() - 1;
				}

				// First update the list of rules
				rules.remove(rule.getIndex());
				rules.add(newPos, rule);

				int containerPos = newPos;
				// Moving down, the widget still occupies its old slot in the container. Moving
				// index 1 to 3 therefore inserts at container position 4, while the list position
				// is 3.
				if (newPos > rule.getIndex()) {
					containerPos++;
				}
				rulesContainer.insert((Widget) rule, containerPos);
				// Now go through the indexes of the modified rules and make
				// sure they're correct
				for (int i = rule.getIndex() < newPos ? rule.getIndex() : newPos; i < rules.size(); i++) {
					(rules.get(i)).setCurrentIndex(i);
				}
			}
		};
	}

	public boolean isReorderEnabled() {
		return reorderEnabled;
	}
}
