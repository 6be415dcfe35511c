/*
 * Top-level editor for a validation rule set, laid out as wizard steps for the title filter, the
 * validation criteria, the rule name and review-and-save. createPanel shows a busy indicator. If
 * the shared action list is not cached yet, it fetches the list and builds the UI in the success
 * callback; otherwise it builds the UI at once. The save handler first validates every wizard
 * step. It then assembles a new UIRuleSet from the panels' current state plus the loaded set's id
 * and sends it through rulesService, with the button disabled until a reply arrives. Rule service
 * errors appear in the message container, and any other failure in an alert.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.UiActionServiceAsync;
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
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.List;

public class ValidationRulePanel extends RulePanel
{
	
	private WizardPanel panelWizard = new WizardPanel();
	private RuleNamePanel ruleNamePanel;
	private TitleFilterPanel panelTitleFilter;
	private ValidationCriteriaPanel panelValidation;
	private RulesConstants myConstants = GWT.create(RulesConstants.class);
	private BusyIndicator busyIndicator = new BusyIndicator();
	private MessageContainer messageContainer = new MessageContainer();
	
	public ValidationRulePanel()
	{
		// The package type given here is what getPackageType returns when the save callback
		// navigates to the listing.
		super(Packages.VALIDATION);
	}

	@Override
	protected void onUnload(){
		super.onUnload();
		// Hides the indicator when the panel leaves the page, including while the action fetch is
		// still pending.
		busyIndicator.hide();
	}
	
	@Override
	public void createPanel()
	{
		busyIndicator.center();
		// The cache is static, so once one panel has loaded it, later panels skip the service
		// call.
		if(!ValidationCriteriaListingPanel.cacheLoaded())
		{
			getActionLookupAsync();
		}
		else
		{
			populateUi();
		}
	}
	
	private void populateUi()
	{
		setStyleName("rule-panel");
		// Clears messages left over from a previous build before the container is shown again.
		messageContainer.clear();
		add(messageContainer);
		setHeaderLabel();
		ruleNamePanel = new RuleNamePanel(ruleSet.getName(),ruleSet.isEnabled());
		panelTitleFilter = new TitleFilterPanel(ruleSet);
		panelValidation = new ValidationCriteriaPanel(ruleSet);
		RuleButtonPanel panelButton = new RuleButtonPanel(ruleSet.isNew());
		panelButton.setSaveClickHandler(getSaveHandler());
		panelButton.setCancelClickHandler(getDefaultCancelHandler());
		WizardPane collapseRuleName = new WizardPane(ruleNamePanel, myConstants.wizardRuleName());
		WizardPane collapseTitleFilter = new WizardPane(panelTitleFilter, myConstants.wizardTitleFilter());
		WizardPane collapseValidation =  new WizardPane(panelValidation, myConstants.wizardValidationCriteria());
		WizardPane collapseButton =  new WizardPane(panelButton);
		// Clearing first keeps a repeated build from adding the steps twice.
		panelWizard.clear();
		// Steps appear in call order: title filter, validation criteria, rule name, then review,
		// regardless of the step numbers in the constant names.
		panelWizard.addStepPanel(myConstants.validationStep2(), collapseTitleFilter,myConstants.titleFilterInstructions());
		panelWizard.addStepPanel(myConstants.validationStep3(), collapseValidation, myConstants.validationCriteriaInstructions());
		panelWizard.addStepPanel(myConstants.validationStep0(), collapseRuleName,myConstants.ruleNameInstructions());
		panelWizard.addStepPanel(myConstants.validationStep4(),collapseButton,myConstants.reviewAndSaveInstructions(),ALIGN_LEFT);

		add(panelWizard);
		panelWizard.show(ruleSet.isNew());
		busyIndicator.hide();
	}
	
	private void getActionLookupAsync()
	{
		UiActionServiceAsync actionService = (UiActionServiceAsync) GWT.create(UiActionService.class);
		actionService.getActions(Packages.VALIDATION,
				new NeptuneAsyncCallback<List<UIAction>>() {

					public void onNeptuneFailure(Throwable caught) {
			        	// A null failure gives an empty alert. populateUi does not run on this
			        	// path, so the busy indicator stays up until onUnload hides it.
			        	Window.alert(caught == null ? "" : caught.getMessage());
					}
					
					@Override
					public void onNeptuneSuccess(List<UIAction> result) {
						// The cache must be set before populateUi, because building the criteria
						// panels fills each action drop-down from it.
						ValidationCriteriaListingPanel.setCachedActions(result);
						populateUi();
					}
				}
		);
	}
	private ClickHandler getSaveHandler()
	{
		return new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{	
				// Any invalid step stops the save before anything is sent; each panel shows its
				// own warnings.
				if(!panelWizard.validateAllItems())
				{
					return;
				}
				
				final ButtonWidget button = (ButtonWidget)event.getSource();
				UIRuleSet ruleset = new UIRuleSet();
				// Reuses the loaded set's id so the save targets the same rule set, while name and
				// enabled state come from the name panel.
				ruleset.setId(ValidationRulePanel.this.ruleSet.getId());
				ruleset.setEnabled(ValidationRulePanel.this.ruleNamePanel.isEnabled());
		    	ruleset.setName(ValidationRulePanel.this.ruleNamePanel.getRuleName());
		    	ruleset.setPackageId(Packages.VALIDATION);
		    	ruleset.setTitleFilter(RulePanelHelper.getTitleFilterPanel(panelTitleFilter));
		    	ruleset.setRules(ValidationRulePanel.this.panelValidation.getRules());
				// Disabled while the request is in flight to block repeat clicks; both callbacks
				// enable it again.
				button.setEnabled(false);
				rulesService.saveRuleSet(ruleset,
					new NeptuneAsyncCallback<Integer>()
					{ 
						public void onNeptuneFailure(Throwable caught)
			            {
							button.setEnabled(true);
							if(caught instanceof RuleServiceException)
						    {	
								// Rule service exceptions become message lines in the panel's
								// message container instead of an alert.
								List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException)caught);
								messageContainer.addErrorMessages(messages,true);
						    }
							else
							{
			                    Window.alert(caught == null ? "" : caught.getMessage());

							}
			            }

			            @Override
			            public void onNeptuneSuccess(Integer result)
			            {   
			            	
			                messageContainer.clear();
			            	button.setEnabled(true);
			                // The returned Integer is not used; on success the view moves to the
			                // listing for this package.
			                RulesComponent.getInstance().setViewListingAnchor(getPackageType());
			            }
					}
				);
			}	
		};
	}
	
	private void setHeaderLabel()
	{ 
		String newRule = myConstants.newValidationRule();
		String ruleName =  myConstants.validationRuleDetails() + " " + ruleSet.getName(); 
		// A rule set with an empty name is treated as new and gets the new-rule header; otherwise
		// the header is the details label followed by the name.
		String headerString = ruleSet.getName().isEmpty() ? newRule : ruleName;
		setHeaderLabel(headerString);
	}
	
}
