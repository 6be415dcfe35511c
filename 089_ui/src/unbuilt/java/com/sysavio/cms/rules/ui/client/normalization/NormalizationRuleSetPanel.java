/*
 * Top-level editor for one normalization rule set, laid out as wizard steps for events, title
 * filter, normalization rules, rule name and the button bar. createPanel shows a busy indicator,
 * and when NormalizationActionBox has no cached action list it first fetches the actions from
 * UiActionService; populateUi runs only once that cache is filled, because the rule panels build
 * action boxes. Save and the manual run both validate every wizard item, build a UIRuleSet from
 * the panels' current values and call the rules service, returning to the listing on success and
 * showing error messages on failure. The run button is offered only to users with the modify role,
 * or the create role for a new set, and it is enabled only while the rule set is marked enabled.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.UiActionServiceAsync;
import com.sysavio.cms.rules.ui.client.common.EventSelectPanel;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RuleButtonPanel;
import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.TitleFilterPanel;
import com.sysavio.cms.rules.ui.client.common.WizardPane;
import com.sysavio.cms.rules.ui.client.common.WizardPanel;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.ErrorMessageBuilder;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleServiceException;
import com.sysavio.cms.rules.ui.client.validation.RulePanelHelper;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.List;

public class NormalizationRuleSetPanel extends RulePanel {

	private TitleFilterPanel panelTitleFilter;
	private NormalizationRulePanel normPanel;
	private ButtonWidget runButton;
	private RuleNamePanel ruleNamePanel;
	private EventSelectPanel panelEventSelect;
	private WizardPanel panelWizard = new WizardPanel();
	private BusyIndicator busyIndicator = new BusyIndicator();
	private MessageContainer messageContainer = new MessageContainer();
	
	public NormalizationRuleSetPanel() {
		super(Packages.NORMALIZATION);
	}
	
	@Override
	protected void onUnload() {
		super.onUnload();
		// Hides the indicator centred by createPanel in case the panel is removed before loading
		// ends.
		busyIndicator.hide();
		
	}
	
	@Override
	protected void createPanel() {
		busyIndicator.center();
		// The action list is cached statically on NormalizationActionBox, so it is fetched only
		// when not yet loaded; after that the UI is built straight away.
		if(!NormalizationActionBox.cacheLoaded()) {
			loadNormalizationActionsAsync();
		} else {
			populateUi();
		}
		
	}
	
	private void populateUi() {
		setStyleName("rule-panel");
		messageContainer.clear();
		add(messageContainer);
		
		setHeaderLabel();
		
		ruleNamePanel = new RuleNamePanel(ruleSet.getName(),ruleSet.isEnabled());
		RuleButtonPanel panelButton = new RuleButtonPanel(ruleSet.isNew());
		panelButton.setSaveClickHandler(getSaveHandler());
		panelButton.setCancelClickHandler(getDefaultCancelHandler());
		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
		// Run needs the modify role, or for an unsaved set the create role.
		if (security.isUserInRole(Permissions.MODIFY)
				|| (ruleSet.isNew() && security.isUserInRole(Permissions.CREATE))) {
			panelButton.addButton(createRunButton());
		}
		panelEventSelect = new EventSelectPanel(ruleSet);
		panelTitleFilter = new TitleFilterPanel(ruleSet);
		normPanel = new NormalizationRulePanel(ruleSet.getRules());
		
		WizardPane collapseRuleName = new WizardPane(ruleNamePanel,myConstants.wizardRuleName());
		WizardPane collapseEventSelect= new WizardPane(panelEventSelect,myConstants.wizardEventSelection());
		WizardPane collapseTitleFilter = new WizardPane(panelTitleFilter,myConstants.wizardTitleFilter());
		WizardPane collapseNormRules = new WizardPane(normPanel,myConstants.wizardNormalization());
		WizardPane collapseButton = new WizardPane(panelButton);
		
		// panelWizard is a reused field, so earlier steps are removed before steps are added
		// again.
		panelWizard.clear();
		
		// Steps appear in the order they are added: events, title filter, normalization rules,
		// rule name, then the buttons.
		panelWizard.addStepPanel(myConstants.validationStep1(),collapseEventSelect);
		panelWizard.addStepPanel(myConstants.validationStep2(),collapseTitleFilter);
		panelWizard.addStepPanel(myConstants.normalizationStep3(),collapseNormRules);
		panelWizard.addStepPanel(myConstants.validationStep0(),collapseRuleName);
		panelWizard.addStepPanel(myConstants.validationStep4(), collapseButton, ALIGN_LEFT);
		add(panelWizard);
		panelWizard.show(ruleSet.isNew());
		
		busyIndicator.hide();
		
	}

	private void loadNormalizationActionsAsync() {
		UiActionServiceAsync actionService = (UiActionServiceAsync) GWT.create(UiActionService.class);
		actionService.getActions(Packages.NORMALIZATION, new NeptuneAsyncCallback<List<UIAction>>() {

			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				// On failure the indicator is hidden and the wizard is not built; a null error
				// shows an empty alert.
				Window.alert((caught == null) ? "" : caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(List<UIAction> result) {
				// The cache is filled before populateUi so the rule panels can offer the loaded
				// actions.
				NormalizationActionBox.setActionsListCache(result);
				populateUi();
			}
		});

	}

	protected ButtonWidget createRunButton() {
		runButton = new ButtonWidget(myConstants.normalizationManualExecution());
		runButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {

				// Disabled while validating, confirming and waiting on the server; every exit path
				// (invalid input, cancel, success, failure) enables it again.
				runButton.setEnabled(false);
				
				if(!panelWizard.validateAllItems()){
					runButton.setEnabled(true);
					return;}
					
				if (Window.confirm(myConstants.normalizationManualExecutionAreYouSure())) {

					UIRuleSet ruleset = buildRuleSet();
					rulesService.saveAndRunRuleSet(ruleset, new NeptuneAsyncCallback<Integer>() {
						public void onNeptuneFailure(Throwable caught) {
							runButton.setEnabled(true);
							if (caught instanceof RuleServiceException) {
								// Service errors are listed in the message container; any other
								// error is shown in an alert.
								List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
								messageContainer.addErrorMessages(messages, true);
							} else {
								Window.alert((caught == null) ? "" : caught.getMessage());
							}
						}

						@Override
						public void onNeptuneSuccess(Integer result) {
							runButton.setEnabled(true);
							// returns to the listing panel
							RulesComponent.getInstance().setViewListingAnchor(getPackageType());
						}
					});

				} else {
					runButton.setEnabled(true);
				}
			}
		});
		runButton.addStyleDependentName("action-button");
		// Wiring happens here because the run button exists only for permitted users;
		// ruleNamePanel must already be built, which populateUi does before calling this.
		ruleNamePanel.getRuleEnabled().addClickHandler(createRuleEnabledClickHander());
		enableDisableRunButton();
		return runButton;
	}

	private ClickHandler createRuleEnabledClickHander() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Keeps the run button's enabled state in step with the rule-enabled control after
				// each click on it.
				runButton.setEnabled(ruleNamePanel.isEnabled());
			}
		};
	}

	private void enableDisableRunButton() {
		runButton.setEnabled(ruleNamePanel.isEnabled());
	}

	/**
	 * the save handler
	 */
	private ClickHandler getSaveHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {	
				
				// Validation runs before the button is disabled, so an invalid form leaves the
				// button usable.
				if(!panelWizard.validateAllItems()) return;
				// The event source is the save button itself, held final so the callback can
				// enable it again.
				final ButtonWidget button = (ButtonWidget) event.getSource();
				button.setEnabled(false);
				UIRuleSet ruleset = buildRuleSet();
				rulesService.saveRuleSet(ruleset, new NeptuneAsyncCallback<Integer>() {
					public void onNeptuneSuccess(Integer result) {
						messageContainer.clear();
						button.setEnabled(true);
						// returns to the listing panel
						RulesComponent.getInstance().setViewListingAnchor(getPackageType());
					}

					public void onNeptuneFailure(Throwable caught) {
						button.setEnabled(true);
						if (caught instanceof RuleServiceException) {
							List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
							messageContainer.addErrorMessages(messages, true);
						} else {
							Window.alert((caught == null) ? "" : caught.getMessage());
						}
					}
				});
			}
		};
	}

	private UIRuleSet buildRuleSet() {
		UIRuleSet ruleset = new UIRuleSet();
		// The id comes from the loaded rule set; name, enabled flag, events, rules and title
		// filter come from the panels, and the package is always normalization.
		ruleset.setId(ruleSet.getId());
		ruleset.setEnabled(ruleNamePanel.isEnabled());
		ruleset.setName(ruleNamePanel.getRuleName());
		ruleset.setPackageId(Packages.NORMALIZATION);
		ruleset.setEvents(panelEventSelect.getEvents());
		ruleset.setRules(normPanel.getRules());
		ruleset.setTitleFilter(RulePanelHelper.getTitleFilterPanel(panelTitleFilter));
		return ruleset;
	}
	
	private void setHeaderLabel() {
		String newRule = myConstants.newNormalizationRule();
		String oldRule = myConstants.normalizationRuleDetails() + " " + ruleSet.getName();
		// An empty name marks a new rule set and selects the new-rule header; otherwise the
		// details text is followed by the name.
		String header = ruleSet.getName().equals("") ? newRule : oldRule;
		setHeaderLabel(header);
					
	}

}
