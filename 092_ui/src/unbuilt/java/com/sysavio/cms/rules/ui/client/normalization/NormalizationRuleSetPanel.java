/*
 * Builds and drives the editor for a normalization rule set as a tabbed wizard. createPanel checks
 * two static caches, the preview search columns and the normalization action list, and loads
 * whichever is missing asynchronously. Each successful load calls createPanel again, so populateUi
 * runs only once both caches are filled. populateUi creates the sub-panels from the inherited
 * ruleSet, decides schedule visibility from security roles, and assembles the tabs and the save,
 * run, copy and cancel buttons. Save and run validate every tab, snapshot the UI through
 * buildRuleSet and call the rules service; copy builds a new rule set with id -1 and passes it to
 * setRule.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultColumnProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesUtils;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.UiActionServiceAsync;
import com.sysavio.cms.rules.ui.client.common.EventSelectPanel;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.SchedulePanel;
import com.sysavio.cms.rules.ui.client.common.TabItem;
import com.sysavio.cms.rules.ui.client.common.TabbedWizard;
import com.sysavio.cms.rules.ui.client.common.TitleFilterPanel;
import com.sysavio.cms.rules.ui.client.common.UiInvalidScheduleException;
import com.sysavio.cms.rules.ui.client.common.ValidatableVerticalPanel;
import com.sysavio.cms.rules.ui.client.common.WizardPane;
import com.sysavio.cms.rules.ui.client.common.site.SiteSelectionPanel;
import com.sysavio.cms.rules.ui.client.common.site.UiRuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.ErrorMessageBuilder;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleServiceException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.List;

/**
 * Sub-panel fields are assigned in populateUi and read later by the click handlers and accessors,
 * so those handlers assume populateUi has already run for the current ruleSet.
 */
public class NormalizationRuleSetPanel extends RulePanel {

    private TabbedWizard tabbedWizard;
    private TitleFilterPanel panelTitleFilter;
    private NormalizationRulePanel normPanel;
    /**
     * Assigned in createRunButton and read by its click handler and the rule-enabled checkbox
     * handler; the local of the same name in populateUi holds the instance that createRunButton
     * returns.
     */
    private ButtonWidget runButton;
    private RuleNamePanel ruleNamePanel;
    private EventSelectPanel panelEventSelect;
    /**
     * One indicator per panel instance: createPanel centers it, and it is hidden at the end of
     * populateUi, on either load failure, and on unload.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();
    /**
     * Stays null when the "Sites" feature is unavailable; every later use checks for null before
     * reading it.
     */
    private SiteSelectionPanel siteSelectionPanel;
    private SchedulePanel schedulePanel;
    private RulePreviewPanel previewPanel;

    /**
     * Clears the partner flag on the shared RulesComponent singleton and hides the indicator, so
     * it does not stay on screen if the panel is removed while a load callback is still pending.
     */
    @Override
	protected void onUnload () {
		RulesComponent.getInstance().setIsSelfUserPartner(null);
		super.onUnload();
		busyIndicator.hide();
	}

    @Override
	protected void createPanel() {
        // Re-entered from each load callback, so the indicator is centered again on every pass and
        // hidden only at the end of populateUi or on a failed load.
        busyIndicator.center();
        // Columns are loaded first, then actions. Example with both caches empty:
        // loadSearchColumns, then createPanel, then loadNormalizationActionsAsync, then
        // createPanel, then populateUi.
        if (!RulePreviewPanel.searchColumnLoaded()) {
            loadSearchColumns();
        } else if (!NormalizationActionBox.cacheLoaded()) {
            loadNormalizationActionsAsync(); 
        } else {
            populateUi();
        }
    }
    
    /**
     * Builds the whole UI from the inherited ruleSet; the sub-panels are new objects on each call,
     * so the state of any earlier call is replaced.
     */
    private void populateUi () {
        setStyleName("rule-panel");
        resetMessagePanel();
        setHeaderLabel();
        
        ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
        panelEventSelect = new EventSelectPanel(ruleSet);
        panelTitleFilter = new TitleFilterPanel(ruleSet);
        normPanel = new NormalizationRulePanel(ruleSet.getRules(), false);
        schedulePanel = new SchedulePanel(ruleSet.getScheduleInfo());
        previewPanel = new RulePreviewPanel(this);
        
        // Schedule permissions         
        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
        // Create and view need only their scheduler role; edit and delete also need the general
        // MODIFY permission.
        boolean canCreateSchedule = security.isUserInRole("Scheduler_Create");  
        boolean canViewSchedule = security.isUserInRole("Scheduler_View");
        boolean canEditSchedule = security.isUserInRole(Permissions.MODIFY) && 
                                  security.isUserInRole("Scheduler_Modify");
        boolean canDeleteSchedule = security.isUserInRole(Permissions.MODIFY) && 
                                    security.isUserInRole("Scheduler_Delete");

         // Determine if we can view the Schedule panel depending on user and rule premissions
        boolean isScheduleVisible = (ruleSet.getScheduleInfo() == null && canCreateSchedule) || 
                                    (canViewSchedule || canEditSchedule || canDeleteSchedule); 
        
        // Checkbox needs to be able to Activate or Deactivate Schedule
        boolean isScheduleCheckBoxEnabled = ruleSet.getScheduleInfo() == null && canCreateSchedule || 
                                            ruleSet.getScheduleInfo() != null && canDeleteSchedule;
        
        // Enable Schedule Date/times when a new Schedule should be activated, if it exists, editing allowed
        boolean isScheduleEnabled = ruleSet.getScheduleInfo() == null && canCreateSchedule || canEditSchedule;
        
        schedulePanel.setScheduleEnabled(isScheduleEnabled);
        schedulePanel.setCheckBoxEnabled(isScheduleCheckBoxEnabled);        
        
        if ((ruleSet.getScheduleInfo() != null) && !isScheduleVisible) {
            showErrorMessage(myConstants.msgScheduleButCannotShow());
        }      
        
        WizardPane collapseEventSelect = new WizardPane(panelEventSelect,
                myConstants.wizardEventSelection(), isScheduleVisible);
        WizardPane collapseSchedule = new WizardPane(schedulePanel,
                myConstants.wizardScheduleSelection(), true);

        // Add selection, schedule panels if schedule user view
        ValidatableVerticalPanel eventScheduleContainer = new ValidatableVerticalPanel();
        eventScheduleContainer.add( collapseEventSelect);
        // When hidden, the schedule pane is never added. buildRuleSet still reads schedulePanel
        // whenever the scheduler is licensed.
        if (isScheduleVisible) {
            eventScheduleContainer.add( collapseSchedule);
        }
        TabItem whenToRunTabItem = new TabItem(myConstants.eventScheduleWizInstruct(),
                                               eventScheduleContainer);
        TabItem titleFilterTabItem = new TabItem(myConstants.wizFilterInstruct(), panelTitleFilter);
        TabItem normRuleTabItem = new TabItem(myConstants.normRuleInstruct(), normPanel);
        TabItem rulePreviewTabItem = new TabItem(myConstants.normRulePreviewInstruct(), previewPanel);
        rulePreviewTabItem.addStyleName("norm-rule-preview-tab");
        
        TabItem ruleNameTabItem = new TabItem(myConstants.ruleNameInstructions(), ruleNamePanel);
        
        // With the Sites feature on, the site tab becomes tab 0 and every later tab shifts by one,
        // which previewTabIndex below accounts for.
        if (RulesUtils.isFeatureAvailable("Sites")) {
            if (ruleSet.isNew() && ruleSet.getSites().isEmpty()) {
                siteSelectionPanel = new SiteSelectionPanel();
            } else {
                siteSelectionPanel = new SiteSelectionPanel(ruleSet.getSites(), ruleSet.isRunOnGlobal());
            }

            TabItem siteSelectionTabItem = new TabItem(myConstants.siteSelectInstructions(), siteSelectionPanel);
            tabbedWizard = new TabbedWizard(siteSelectionTabItem, myConstants.sitesLabel(), "");
            tabbedWizard.addTab(whenToRunTabItem, myConstants.wizardEventSchedule());
        } else {
            tabbedWizard = new TabbedWizard(whenToRunTabItem, myConstants.wizardEventSchedule(), "");
        }
        tabbedWizard.addTab(titleFilterTabItem, myConstants.wizardTitleFilter());
        tabbedWizard.addTab(normRuleTabItem, myConstants.wizardNormalization());
        tabbedWizard.addTab(rulePreviewTabItem, myConstants.wizardRulePreview());
        // With Sites: 0 sites, 1 when-to-run, 2 filter, 3 normalization, 4 preview. Without Sites:
        // the indices run 0 to 3 and preview is 3. The name tab is added after preview, so this
        // index holds.
        final int previewTabIndex = RulesUtils.isFeatureAvailable("Sites") ? 4 : 3;
        // The preview is refreshed on every selection of its tab, so it reflects the filter and
        // rules as they are edited at that moment.
        tabbedWizard.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                if (event.getSelectedItem() == previewTabIndex) {
                    previewPanel.refresh();
                }
            }
        });
        tabbedWizard.addTab(ruleNameTabItem, myConstants.wizardRuleName());
        tabbedWizard.addHeightOffsettingWidget(headerPanel);
        
        add(tabbedWizard);
        // The cancel button is added last, after the permission-dependent buttons, so it exists
        // for every user, including read-only users.
        ButtonWidget cancelButton = createCancelButton();
        cancelButton.addClickHandler(getDefaultCancelHandler());
        cancelButton.setVisible(false);
        // only add the save button if the user has modify permission OR they have create permission and
        // are creating a new rule.
        if (security.isUserInRole(Permissions.MODIFY)
                || (ruleSet.isNew() && security.isUserInRole(Permissions.CREATE))) {
            ButtonWidget saveButton = createSaveButton();
            saveButton.addClickHandler(getSaveHandler());
            saveButton.setVisible(false);
            // Save is enabled only when the partner flag on RulesComponent is set; onUnload clears
            // that flag.
            saveButton.setEnabled(RulesComponent.getInstance().getIsSelfUserPartner());
            tabbedWizard.addCommonBottomWidget(saveButton);
            // createRunButton reads ruleNamePanel and attaches a handler to its checkbox, so it
            // must run after ruleNamePanel is constructed above.
            ButtonWidget runButton = createRunButton();
            // Keeps the state set from the rule enabled checkbox inside createRunButton.
            runButton.setEnabled(RulesComponent.getInstance().getIsSelfUserPartner() && ruleNamePanel.isEnabled());
            runButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(runButton);
            ButtonWidget copyButton = createCopyButton();
            copyButton.setEnabled(RulesComponent.getInstance().getIsSelfUserPartner());
            copyButton.addClickHandler(getCopyHandler());
            copyButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(copyButton);

            // A new rule set gets a disabled copy button even when the partner flag would allow
            // copying.
            if (ruleSet.isNew()) {
                copyButton.setEnabled(false);
            }
        }
        tabbedWizard.addCommonBottomWidget(cancelButton);
        tabbedWizard.show(ruleSet.isNew(), this.isCopy());
        // For an existing rule set the preview tab follows the partner flag. For a new one the tab
        // keeps whatever state show gave it.
        if (!ruleSet.isNew()) {
            tabbedWizard.setTabEnabled(previewTabIndex, RulesComponent.getInstance().getIsSelfUserPartner());
        }
        // Messages from this panel and from the schedule panel are both routed to the wizard.
        registerMessageListener(tabbedWizard);
        schedulePanel.registerMessageListener(tabbedWizard);
        
        // Both condition field lists use EPISODE mode, the same mode used to load the preview
        // search columns in loadSearchColumns.
        FieldSelector.initialize(CriteriaType.RULE_CONDITION_LHS, UiCriteriaMode.EPISODE);
        FieldSelector.initialize(CriteriaType.SEARCH_CONDITION_LHS, UiCriteriaMode.EPISODE);

        busyIndicator.hide();
    }

    /**
     * On success the columns go into a static cache on RulePreviewPanel, so later panels skip this
     * call. On failure the indicator is hidden, an alert is shown, and the panel is left unbuilt.
     */
    private void loadSearchColumns() {
        SearchResultColumnProvider columnProvider = new SearchResultColumnProvider(UiCriteriaMode.EPISODE);
        columnProvider.getSearchColumns(new NeptuneAsyncCallback<SearchResultColumnProvider.SearchColumns>() {
            
            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert("Failed to get columns. " + caught.getMessage());
            }
            
            @Override
            public void onNeptuneSuccess(SearchResultColumnProvider.SearchColumns result) {
                RulePreviewPanel.setColumns(result);
                createPanel();
            }
        });
    }
    
    /**
     * Mirrors loadSearchColumns for the NORMALIZATION action list, caching it in
     * NormalizationActionBox. The failure alert falls back to an empty message when the throwable
     * is null.
     */
    private void loadNormalizationActionsAsync() {
        UiActionServiceAsync actionService = GWT.create(UiActionService.class);
        actionService.getActions(Packages.NORMALIZATION, new NeptuneAsyncCallback<List<UIAction>>() {
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(caught==null? "": caught.getMessage());
            }
            public void onNeptuneSuccess(List<UIAction> result) {
                NormalizationActionBox.setActionsListCache(result);
                createPanel();
            }
        });
    }    

    /**
     * Creates the button for a manual one time run of the normalization rules
     */
    protected ButtonWidget createRunButton() {
        runButton = new ButtonWidget(myConstants.normalizationManualExecution());
            runButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                resetMessagePanel();
                // The button stays disabled for the whole flow to block repeated clicks. It is
                // re-enabled on every exit: failed validation, failed contract check, a declined
                // confirmation, and service success or failure.
                runButton.setEnabled(false);
                if (!tabbedWizard.validateAllItems()) {
                    runButton.setEnabled(true);
                    return;
                }
                
                // The rule set sent to the service is a fresh snapshot of the UI, not the loaded
                // ruleSet.
                UIRuleSet ruleset = buildRuleSet();
                List<UiRule> rules = ruleset.getRules();
                // Check for global && site then populate error for pre save validation for contract values. 
                if (siteSelectionPanel != null && siteSelectionPanel.containsGlobalAndSite()
                        && failsContractValidate(rules)) {
                    showInfoMessage(myConstants.failsContractValidation());
                    // The button is enabled again so the user can correct the rules and retry.
                    runButton.setEnabled(true);
                    return;
                }
                // The save-and-run call is made only after the user confirms; cancelling only
                // re-enables the button.
                if (Window.confirm(myConstants.normalizationManualExecutionAreYouSure())) {
                    rulesService.saveAndRunRuleSet(ruleset, new NeptuneAsyncCallback<Integer>() {
                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                            runButton.setEnabled(true);
                            // Service errors are sent to the message panel, site/job association
                            // errors to handleSiteJobAssoc, and schedule errors to the schedule
                            // panel as warnings that replace earlier ones. Anything else is shown
                            // in an alert.
                            if (caught instanceof RuleServiceException) {
                                List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
                                showErrorMessages(messages);
                            } else if (caught instanceof UiRuleSetsAssocWJobExpception) {
                                handleSiteJobAssoc((UiRuleSetsAssocWJobExpception) caught);
                            } else if (caught instanceof UiInvalidScheduleException) {
                                UiInvalidScheduleException uise = ((UiInvalidScheduleException) caught);
                                List<String> messages = ErrorMessageBuilder.getErrorMessages(uise);
                                schedulePanel.clearWarningMessages();
                                schedulePanel.addWarningMessages(messages);
                            } else {
                                Window.alert(caught==null? "": caught.getMessage());
                            }
                        }

                        @Override
                        public void onNeptuneSuccess(Integer result) {
                            runButton.setEnabled(true);
                            // The Integer result is not used. Success only moves the listing
                            // anchor to the package of the loaded ruleSet.
                            RulesComponent.getInstance().setRuleListingAnchor(ruleSet.getPackageId());
                        }
                     });
                } else {
                    runButton.setEnabled(true);
                }
            }
       });
            
        // The default GWT button style is swapped for the green run-now button styles.
        runButton.removeStyleName("gwt-Button");
        runButton.addStyleName("ebBtn");
        runButton.addStyleName("ebBtn_color_green");
        runButton.addStyleName("runnow_button_icon");

        // Each call to createRunButton gets the ruleNamePanel just built by populateUi, so each
        // checkbox gets a single handler that keeps the run button in step with it.
        ruleNamePanel.getRuleEnabled().addClickHandler(createRuleEnabledClickHander());
        // Sets the initial state from the checkbox alone; populateUi then combines it with the
        // partner flag.
        enableDisableRunButton();

        return runButton;
    }
    
    private ClickHandler createRuleEnabledClickHander() {
        return new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Each click on the checkbox sets the button from the checkbox state alone.
                runButton.setEnabled(ruleNamePanel.isEnabled());
                
            }};
    }

    private void enableDisableRunButton() {
        runButton.setEnabled(ruleNamePanel.isEnabled());
    }
    
 
    /**
     * Unlike run, the button is disabled only after validation and the contract check pass, so
     * those early returns leave it enabled. The button is taken from the event source, so the
     * handler acts on whichever button it is attached to.
     */
    private ClickHandler getSaveHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                resetMessagePanel();
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }
                final ButtonWidget button = (ButtonWidget) event.getSource();                
                UIRuleSet ruleset = buildRuleSet();
                List<UiRule> rules = ruleset.getRules();
                // Check for global && site then populate error for pre save validation for contract values. 
                if (siteSelectionPanel != null && siteSelectionPanel.containsGlobalAndSite()
                        && failsContractValidate(rules)) {
                    showInfoMessage(myConstants.failsContractValidation());
                    return;
                }
                button.setEnabled(false);
                // Failures are handled the same way as in the run handler. Success clears messages
                // again, re-enables the button and moves the listing anchor.
                rulesService.saveRuleSet(ruleset, new NeptuneAsyncCallback<Integer>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        button.setEnabled(true);
                        if (caught instanceof RuleServiceException) {
                            List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException)caught);
                            showErrorMessages(messages);
                        } else if (caught instanceof UiRuleSetsAssocWJobExpception) {
                            handleSiteJobAssoc((UiRuleSetsAssocWJobExpception) caught);
                        } else if (caught instanceof UiInvalidScheduleException) {
                            UiInvalidScheduleException uise = ((UiInvalidScheduleException) caught);
                            List<String> messages = ErrorMessageBuilder.getErrorMessages(uise);
                            schedulePanel.clearWarningMessages();
                            schedulePanel.addWarningMessages(messages);
                        } else {
                            Window.alert(caught==null? "": caught.getMessage());
                        }
                    }
                    @Override
                    public void onNeptuneSuccess(Integer result) {
                        resetMessagePanel();
                        button.setEnabled(true);
                        RulesComponent.getInstance().setRuleListingAnchor(ruleSet.getPackageId());
                    }
                 });
            }
        };
    }
    
    /**
     * The copy flag is set before validation, so it stays set even when validation fails and the
     * method returns.
     */
    private ClickHandler getCopyHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	setCopy(true);
                if (!tabbedWizard.validateAllItems()) {
                	return;
                }
                final ButtonWidget button = (ButtonWidget) event.getSource();

                // The copy is not saved here. Id -1 marks it as distinct from the loaded rule set;
                // it is handed to setRule after loadedFlagReset.
                UIRuleSet copyRuleSet = new UIRuleSet();

                //this ruleset is for copying, not modifying. So setting id to -1
                copyRuleSet.setId(-1); 
                //copy over the new name
                String oldName = ruleNamePanel.getRuleName();
                // The copy's name comes from the current text in the name panel, passed through
                // updateRuleCopyName.
                String newName = updateRuleCopyName(oldName);
                copyRuleSet.setName(newName);

                //copy other ui values
                copyRuleSet.setEnabled(ruleNamePanel.isEnabled());
                
                if (siteSelectionPanel != null) {
                    copyRuleSet.setRunOnGlobal(siteSelectionPanel.isRunOnGlobal());
                    // Sites are produced by copyCurrentUISites from both the loaded ruleSet and
                    // the sites currently selected in the UI.
                    copyRuleSet.setSites(copyCurrentUISites(ruleSet, siteSelectionPanel.getSites()));
                }
                
                //use the package id of the currently loaded ruleset
                copyRuleSet.setPackageId(ruleSet.getPackageId());
                copyRuleSet.setEvents(panelEventSelect.getEvents());
                boolean isSchedulerLicensed = RulesUtils.isSchedulerLicensed();
                if (isSchedulerLicensed) {
                    copyRuleSet.setScheduleInfo(schedulePanel.getScheduleInfo());
                }
                // The rules are read with getRules(true), while buildRuleSet uses the no-argument
                // getRules.
                copyRuleSet.setRules(normPanel.getRules(true));
                copyRuleSet.setTitleFilter(panelTitleFilter.getTitleFilter());
                
                button.setEnabled(false);
                // The copy button is disabled and the new-rule anchor is set for the copy's
                // package before the panel is reloaded with the copy.
                RulesComponent.getInstance().setNewRuleAnchor(copyRuleSet.getPackageId(), false);
                
                loadedFlagReset();
                setRule(copyRuleSet);
            }
        };
    }
    
    /**
     * Keeps the loaded rule set's id, so saving updates that rule set. Sites and run-on-global are
     * set only when the site panel exists. Schedule info is set only when the scheduler is
     * licensed; otherwise it stays as a new UIRuleSet leaves it.
     */
    public UIRuleSet buildRuleSet() {
        UIRuleSet ruleset = new UIRuleSet();
        ruleset.setId(ruleSet.getId());
        ruleset.setEnabled(ruleNamePanel.isEnabled());
        ruleset.setName(ruleNamePanel.getRuleName());
        if (siteSelectionPanel != null) {
            ruleset.setRunOnGlobal(siteSelectionPanel.isRunOnGlobal());
            ruleset.setSites(siteSelectionPanel.getSites());
        }
        ruleset.setPackageId(Packages.NORMALIZATION);
        ruleset.setEvents(panelEventSelect.getEvents());
        boolean isSchedulerLicensed = RulesUtils.isSchedulerLicensed();
        if (isSchedulerLicensed) {
            ruleset.setScheduleInfo(schedulePanel.getScheduleInfo());
        }
        ruleset.setRules(normPanel.getRules());
        ruleset.setTitleFilter(panelTitleFilter.getTitleFilter());
        return ruleset;
    }
  
    /**
     *  Set the header label based on if it is a new rule or not
     */
    private void setHeaderLabel() {
        String newRule = myConstants.newNormalizationRule();
        String oldRule = myConstants.normalizationRuleDetails() + " " + ruleSet.getName();
        String header = ruleSet.getName().equals("" )? newRule:oldRule;
        
        setHeaderLabel(header);
    }

    /**
     * Reads the current filter from the filter tab. panelTitleFilter is assigned only in
     * populateUi.
     */
    public UITitleFilter getTitleFilter(){
        return panelTitleFilter.getTitleFilter();
    }

    /**
     * Returns null when the Sites feature is off or before populateUi has run.
     */
    public SiteSelectionPanel getSiteSelectorPanel() {
        return siteSelectionPanel;
    }
    
    /**
     * Validates the title filter and the normalization rule tabs
     * 
     * @return True if both tabs are valid
     */
    public boolean validateFilterAndRuleTab() {
        // The && short-circuits, so the normalization tab is not validated when the title filter
        // fails.
        if (panelTitleFilter.validate() && normPanel.validate()) {
            return true;
        } 
        
        return false;
    }
}
