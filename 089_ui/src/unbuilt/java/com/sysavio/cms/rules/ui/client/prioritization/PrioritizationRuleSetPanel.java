/*
 * Builds the wizard editor for a prioritization rule set and saves it through the rules service.
 * createPanel shows a busy indicator and checks a class-level cache on PrioritizationRulePanel. If
 * the cache is not loaded, it fetches the prioritization actions asynchronously, caches the single
 * blank action, and only then builds the UI. Otherwise it builds the UI at once. populateUi
 * assigns the step panels that the save handler later reads, so it must run before any save click.
 * Saving validates every step, assembles a new UIRuleSet from the panels and returns to the
 * previous history entry on success.
 */
package com.sysavio.cms.rules.ui.client.prioritization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.rules.ui.client.RulesUtils;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.UiActionServiceAsync;
import com.sysavio.cms.rules.ui.client.common.RuleButtonPanel;
import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.TitleFilterPanel;
import com.sysavio.cms.rules.ui.client.common.WizardPane;
import com.sysavio.cms.rules.ui.client.common.WizardPanel;
import com.sysavio.cms.rules.ui.client.common.site.SiteSelectionPanel;
import com.sysavio.cms.rules.ui.client.common.site.UiRuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.ErrorMessageBuilder;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleServiceException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.ArrayList;
import java.util.List;

public class PrioritizationRuleSetPanel extends RulePanel {
	private RuleNamePanel 			 ruleNamePanel;
	private TitleFilterPanel 		 panelTitleFilter;
	private PrioritizationRulePanel  prioritizationPanel;
	private WizardPanel 			 panelWizard = new WizardPanel();
	private BusyIndicator            busyIndicator = new BusyIndicator();
	private SiteSelectionPanel 		 siteSelectionPanel;
	/**
	 * Starts empty and is replaced by the list given to createPanel. populateUi passes it to the
	 * title filter panel, so it must be set before populateUi runs.
	 */
	private List<UIValueOption>      contentClasses = new ArrayList<UIValueOption>();

	public PrioritizationRuleSetPanel() {
		super(Packages.PRIORITIZATION);
	}

	@Override
	protected void createPanel(List<UIValueOption> contentClasses) {
		// The indicator stays up until populateUi finishes or a lookup failure path hides it.
		busyIndicator.center();
		this.contentClasses = contentClasses;
		// cachedLoaded is read at class level, so once the blank action is cached, later panels
		// skip the action lookup and build straight away.
		if (!PrioritizationRulePanel.cachedLoaded()){
			getAvailableActions();
		}else{
			populateUi();
		}
	}
	
	private void populateUi() {
		setStyleName("rule-panel");
		setHeaderLabel();
		messageContainer.clear();
		this.add(messageContainer);
		this.setCellHorizontalAlignment(messageContainer, ALIGN_LEFT);

		// initialize the panels
		ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
		// The button panel is told whether the rule set is new; the save and cancel handlers are
		// attached right after.
		final RuleButtonPanel panelButton 	= new RuleButtonPanel(ruleSet.isNew());
     	panelButton.setSaveClickHandler(this.getSaveHandler());
     	panelButton.setCancelClickHandler(this.getDefaultCancelHandler());
		
     	// Region title filter panel
    	panelTitleFilter = new TitleFilterPanel(ruleSet, this.contentClasses);
    	
    	// Region prioritization rules panel
    	prioritizationPanel  = new PrioritizationRulePanel(ruleSet.getRules());
     	
    	// use a wizard panel to design this
    	WizardPane collapseRuleName 		  = new WizardPane(ruleNamePanel, myConstants.wizardRuleName());
    	WizardPane collapseTitleFilter 		= new WizardPane(panelTitleFilter, myConstants.wizardTitleFilter());
    	WizardPane collapsePrioritizationRules 		  = new WizardPane(prioritizationPanel, myConstants.wizardPrioritization());
    	WizardPane collapseButton 			  = new WizardPane(panelButton);

        // The wizard field is reused across calls, so it is cleared before the steps are added
        // again.
        panelWizard.clear();
        
        // The sites step exists only when the "Sites" feature is available. Otherwise
        // siteSelectionPanel stays null, and the save handler leaves sites and the global flag
        // unset.
        if (RulesUtils.isFeatureAvailable("Sites")) {
        	// A new rule set with no sites gets an empty selector. Any other rule set is preloaded
        	// with its sites and its run-on-global flag.
        	if (ruleSet.isNew() && ruleSet.getSites().isEmpty())
        		siteSelectionPanel = new SiteSelectionPanel();
        	else
        		siteSelectionPanel = new SiteSelectionPanel(ruleSet.getSites(), ruleSet.isRunOnGlobal());
        	
			WizardPane sitePanelPane = new WizardPane(siteSelectionPanel, myConstants.sitesLabel());
        	panelWizard.addStepPanel(myConstants.sitesLabel(), sitePanelPane, myConstants.siteSelectInstructions());
        }

		// Steps appear in the order they are added: optional sites, title filter, prioritization
		// rules, rule name, then review and save.
		panelWizard.addStepPanel(myConstants.validationStep2(), collapseTitleFilter, myConstants.wizFilterInstruct());
        panelWizard.addStepPanel(myConstants.prioritizationStep3(), collapsePrioritizationRules, myConstants.priorRuleInstruct());
        panelWizard.addStepPanel(myConstants.validationStep0(), collapseRuleName, myConstants.ruleNameInstructions());
        panelWizard.addStepPanel(myConstants.validationStep4(), collapseButton, myConstants.reviewAndSaveInstructions(), ALIGN_LEFT);

        this.add(panelWizard);
        panelWizard.show(ruleSet.isNew());
        busyIndicator.hide();
	}
	
	private ClickHandler getSaveHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// stop save if panels aren't valid
				if (!panelWizard.validateAllItems())
					return;

				final ButtonWidget button = (ButtonWidget) event.getSource();
				// A fresh UIRuleSet is built from the panels instead of editing ruleSet; only the
				// id is carried over from the rule set being edited.
				UIRuleSet ruleset = new UIRuleSet();
				ruleset.setId (ruleSet.getId());
				ruleset.setEnabled(ruleNamePanel.isEnabled());
				ruleset.setName(ruleNamePanel.getRuleName());
				
				if (siteSelectionPanel != null) {
	            	ruleset.setRunOnGlobal(siteSelectionPanel.isRunOnGlobal());
	    			ruleset.setSites(siteSelectionPanel.getSites());
				}

				ruleset.setPackageId(Packages.PRIORITIZATION);

				ruleset.setRules(prioritizationPanel.getRules());
				ruleset.setTitleFilter(panelTitleFilter.getTitleFilter());

				// Disabled while the request is pending to block repeated saves. Both callbacks
				// re-enable it.
				button.setEnabled(false);

				rulesService.saveRuleSet(ruleset, new NeptuneAsyncCallback<Integer>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						button.setEnabled(true);
						// Rule service errors become inline messages, site and job association
						// errors go to handleSiteJobAssoc, and anything else is alerted, with an
						// empty text when caught is null.
						if (caught instanceof RuleServiceException){
							List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
							messageContainer.addErrorMessages(messages, true);
						} else if (caught instanceof UiRuleSetsAssocWJobExpception){
							handleSiteJobAssoc ((UiRuleSetsAssocWJobExpception)(caught));
						} else {
							Window.alert(caught == null ? "" : caught.getMessage());
						}
					}
					@Override
					public void onNeptuneSuccess(Integer result) {
						messageContainer.clear();
						button.setEnabled(true);
						// On success, stale messages are cleared and the user returns to the
						// previous history entry.
						History.back();
					}
				});
			}
		};
	}
	
	private void setHeaderLabel () {
		String newRule = myConstants.newPrioritizationRule();
		String oldRule = myConstants.prioritizationRuleDetails() + " " + ruleSet.getName();
		// An empty name selects the new-rule header. A name such as "Urgent" gives the details
		// label followed by " Urgent". getName must not return null.
		String headerString = ruleSet.getName().equals("") ? newRule : oldRule;
		setHeaderLabel(headerString);
	}
	/**
	 * Builds the UI only if the cache now reports loaded; otherwise nothing is built and the
	 * indicator stays shown.
	 */
	private void notifyDoneWithAsync(){
		if (PrioritizationRulePanel.cachedLoaded()){
			populateUi();
		}
	}
	private void getAvailableActions(){
		UiActionServiceAsync actionService = GWT.create(UiActionService.class);
		actionService.getActions(Packages.PRIORITIZATION, new NeptuneAsyncCallback<List<UIAction>>(){
			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				Window.alert(caught == null ? "" : caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(List<UIAction> result) {
				// Exactly one action is required. A null, empty or multi-element result shows an
				// alert, hides the indicator and builds no panels.
				if (result != null && result.size() == 1){
					PrioritizationRulePanel.setCachedBlankAction(result.get(0));
					notifyDoneWithAsync();
				}else{
					Window.alert("ERROR: There should only be one action available for Prioritization.");
					busyIndicator.hide();
				}
			}
			
		});
	}
	
	@Override
	protected void onUnload() {
		// Hides the indicator when the panel is removed, even if a lookup is still pending.
		super.onUnload();
		busyIndicator.hide();
	}

}
