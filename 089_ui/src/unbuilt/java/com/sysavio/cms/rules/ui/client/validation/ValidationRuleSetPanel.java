/*
 * Builds the wizard editor for a validation rule set and saves it through the rules service.
 * createPanel shows a busy indicator. If ValidationRule has no cached actions, it fetches them
 * asynchronously and builds the UI in the callback; otherwise it builds the UI at once. The
 * content classes are passed through these calls rather than stored. populateUi assigns the step
 * panels that the save handler reads, so it must run before any save click. Saving validates every
 * step, assembles a new UIRuleSet and returns to the previous history entry on success.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.rules.ui.client.RulesConstants;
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

import java.util.List;

/**
 * The panels of a validation rule set (sites, title filter, validation criteria, rule name and
 * review) are combined in this wizard panel which controls the display of the selected rule set.
 */
public class ValidationRuleSetPanel extends RulePanel {
	private WizardPanel 		 panelWizard = new WizardPanel();
	private RuleNamePanel 		 ruleNamePanel;
	private TitleFilterPanel 	 panelTitleFilter;
	private ValidationRulePanel  panelValidation;

	/**
	 * Shadows the inherited field of the same name, so code in this class reads constants from its
	 * own GWT.create instance.
	 */
	private RulesConstants myConstants = GWT.create(RulesConstants.class);
	
	/**
	 * Centered in createPanel and hidden at the end of populateUi, on lookup failure, or on
	 * unload.
	 */
	private BusyIndicator busyIndicator = new BusyIndicator();
	private SiteSelectionPanel siteSelectionPanel;

	public ValidationRuleSetPanel(){
		super(Packages.VALIDATION);
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// Hides the indicator when the panel is removed, even if a lookup is still pending.
		busyIndicator.hide();
	}
	@Override
	public void createPanel(List<UIValueOption> contentClasses) {
		busyIndicator.center();
		// cacheLoaded is read at class level, so once actions are cached, later panels skip the
		// lookup.
		if (!ValidationRule.cacheLoaded()){
			getActionLookupAsync(contentClasses);
		}else{
			populateUi(contentClasses);
		}
	}
	
	private void populateUi(List<UIValueOption> contentClasses){
		setStyleName("rule-panel");
		messageContainer.clear();		
		this.add(messageContainer);
		this.setCellHorizontalAlignment(messageContainer, ALIGN_LEFT );
		
		setHeaderLabel();
		
		// initialize the panels
		ruleNamePanel    	    = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
		// The title filter and validation panels receive the same content class list.
		panelTitleFilter        = new TitleFilterPanel(ruleSet, contentClasses);
		panelValidation         = new ValidationRulePanel(ruleSet, contentClasses);

		final RuleButtonPanel panelButton = new RuleButtonPanel(ruleSet.isNew());
		panelButton.setSaveClickHandler(this.getSaveHandler());
		panelButton.setCancelClickHandler(this.getDefaultCancelHandler());
		
    	WizardPane collapseRuleName = new WizardPane(ruleNamePanel,  		   myConstants.wizardRuleName());
    	WizardPane collapseTitleFilter = new WizardPane(panelTitleFilter,      myConstants.wizardTitleFilter());
		WizardPane collapseValidation = new WizardPane(panelValidation,        myConstants.wizardValidationCriteria());
    	WizardPane collapseButton = new WizardPane(panelButton);

        // The wizard field is reused, so it is cleared before the steps are added again.
        panelWizard.clear();

        // The sites step exists only when the "Sites" feature is available. Otherwise
        // siteSelectionPanel stays null and the save leaves sites unset. A new rule set with no
        // sites gets an empty selector; any other is preloaded with its sites and global flag.
        if (RulesUtils.isFeatureAvailable("Sites")) {
        	if (ruleSet.isNew() && ruleSet.getSites().isEmpty())
        		siteSelectionPanel = new SiteSelectionPanel();
        	else
        		siteSelectionPanel = new SiteSelectionPanel(ruleSet.getSites(), ruleSet.isRunOnGlobal());
        	
			WizardPane sitePanelPane = new WizardPane(siteSelectionPanel, myConstants.sitesLabel());
        	panelWizard.addStepPanel(myConstants.sitesLabel(), sitePanelPane, myConstants.siteSelectInstructions());
        }
		// Steps appear in the order added: optional sites, title filter, validation criteria, rule
		// name, then review and save.
		panelWizard.addStepPanel(myConstants.validationStep2(), collapseTitleFilter,  myConstants.titleFilterInstructions());
		panelWizard.addStepPanel(myConstants.validationStep3(), collapseValidation,   myConstants.validationCriteriaInstructions());
		panelWizard.addStepPanel(myConstants.validationStep0(), collapseRuleName,     myConstants.ruleNameInstructions());
        panelWizard.addStepPanel(myConstants.validationStep4(), collapseButton,       myConstants.reviewAndSaveInstructions(), ALIGN_LEFT);
        
        this.add(panelWizard);
        panelWizard.show(ruleSet.isNew());
        busyIndicator.hide();
	}
	/**
	 * contentClasses is final so the anonymous callback can hand it on to populateUi.
	 */
	private void getActionLookupAsync(final List<UIValueOption> contentClasses){
		UiActionServiceAsync actionService = GWT.create(UiActionService.class);
		actionService.getActions(Packages.VALIDATION, new NeptuneAsyncCallback<List<UIAction>>(){
			@Override
			public void onNeptuneFailure(Throwable caught) {
				// On failure no panels are built. The indicator is hidden and an alert is shown,
				// empty if caught is null.
				busyIndicator.hide();
				Window.alert(caught == null ? "" : caught.getMessage());
			}
			@Override
			public void onNeptuneSuccess(List<UIAction> result) {
				// The result is cached as returned, with no check of its size or of null, and the
				// UI is built straight away.
				ValidationRule.setCachedActions(result);
				populateUi(contentClasses);
			}
		});
	}
	private ClickHandler getSaveHandler () {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// stop save if panels aren't valid
				if (!panelWizard.validateAllItems()) return;
				
				final ButtonWidget button = (ButtonWidget) event.getSource();
				// A fresh UIRuleSet is built from the panels; only the id is carried over from the
				// rule set being edited.
				UIRuleSet ruleset = new UIRuleSet();
				ruleset.setId (ruleSet.getId ());
				ruleset.setEnabled(ruleNamePanel.isEnabled());
				ruleset.setName(ruleNamePanel.getRuleName());
				
				if (siteSelectionPanel != null) {
	            	ruleset.setRunOnGlobal(siteSelectionPanel.isRunOnGlobal());
	    			ruleset.setSites(siteSelectionPanel.getSites());
				}
				
				ruleset.setPackageId(Packages.VALIDATION);
				ruleset.setTitleFilter(panelTitleFilter.getTitleFilter());
				ruleset.setRules(panelValidation.getRules());
				// Disabled while the request is pending to block repeated saves. Both callbacks
				// re-enable it.
				button.setEnabled(false);
							
				rulesService.saveRuleSet(ruleset, new NeptuneAsyncCallback<Integer>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						button.setEnabled(true);
						// Rule service errors become inline messages, site and job association
						// errors go to handleSiteJobAssoc, and others are alerted, with an empty
						// text when caught is null.
						if (caught instanceof RuleServiceException){
		    				List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
		    				messageContainer.addErrorMessages(messages, true);
						}   else if (caught instanceof UiRuleSetsAssocWJobExpception){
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
		String newRule = myConstants.newValidationRule();
		String ruleName = myConstants.validationRuleDetails() + " " + ruleSet.getName();
		// An empty name selects the new-rule header. A name such as "Dates" gives the details
		// label followed by " Dates". getName must not return null.
		String headerString = ruleSet.getName().isEmpty() ? newRule : ruleName;
		setHeaderLabel(headerString);
	}
}
