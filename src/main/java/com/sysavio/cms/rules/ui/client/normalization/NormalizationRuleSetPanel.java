/*
 * Builds the GWT wizard screen for creating or editing a normalization rule set. createPanel first
 * fills two static caches, search result columns and then normalization actions, through async
 * calls whose success callbacks call createPanel again; once both caches are loaded, populateUi
 * builds the tabs. The tab panels are kept in fields so that buildRuleSet can gather a fresh
 * UIRuleSet from them for save, save-and-run or copy. The user's security roles decide which
 * schedule controls appear and whether the save, run and copy buttons are added. Save failures
 * caused by an invalid schedule are shown on the schedule panel; other failures go to the shared
 * handler.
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
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.error.ErrorMessageBuilder;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.ArrayList;
import java.util.List;

public class NormalizationRuleSetPanel extends RulePanel {
    private TabbedWizard tabbedWizard;
    private TitleFilterPanel panelTitleFilter;
    /**
     * Holds the editable normalization rules; buildRuleSet reads them and validateFilterAndRuleTab
     * validates them.
     */
    private NormalizationRulePanel normPanel;
    /**
     * Assigned inside createRunButton and stays null when the user gets no save or run buttons.
     */
    private ButtonWidget runButton;
    // tab controllers
    private RuleNamePanel ruleNamePanel;
    private EventSelectPanel panelEventSelect;
    /**
     * Stays null unless the Sites feature is available; that null check moves the preview tab
     * index and decides whether run-on-global and sites go into the built rule set.
     */
    private SiteSelectionPanel siteSelectionPanel;
    private SchedulePanel schedulePanel;
    private RulePreviewPanel previewPanel;

    /**
     * Preview tab index when the site tab is first: site 0, when-to-run 1, filter 2, normalization
     * 3, preview 4, name 5. Without the site tab every index drops by one, so the preview tab is
     * 3.
     */
    private static final int PREVIEW_TAB_INDEX = 4;

    @Override
    protected void onUnload(){
        // Clears the shared partner flag on RulesComponent so the next panel does not read this
        // panel's value.
        RulesComponent.getInstance().setIsSelfUserPartner(null);
        super.onUnload();
        // Hides the indicator in case the panel is removed while a cache load is still pending.
        busyIndicator.hide();
    }

    @Override
    protected void createPanel() {
        // Runs on every entry, including re-entries from the load callbacks; it is hidden only on
        // a load failure or after populateUi.
        busyIndicator.center();
        // Columns load before actions and each success re-enters here, so a fresh client passes
        // through up to three times, with only one request in flight at a time.
        if (!RulePreviewPanel.searchColumnLoaded()) {
            loadSearchColumns();
        } else if (!NormalizationActionBox.cacheLoaded()) {
            loadNormalizationActionsAsync();
        } else {
            populateUi();
            busyIndicator.hide();
            // Only rule sets with a positive revision are checked with validateRollback, and only
            // after populateUi has created the wizard it receives.
            if(ruleSet.getRevision() > 0 ){
                validateRollback(tabbedWizard);
            }
        }
    }

    private void populateUi() {
        setStyleName("rule-panel");
        resetMessagePanel();

        setHeaderLabel(myConstants.newNormalizationRule(), myConstants.normalizationRuleDetails());
        ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
        panelEventSelect = new EventSelectPanel(ruleSet);
        panelTitleFilter = new TitleFilterPanel(ruleSet);
        normPanel = new NormalizationRulePanel(ruleSet.getRules(), false);
        schedulePanel = new SchedulePanel(ruleSet.getScheduleInfo());

        previewPanel = new RulePreviewPanel(this);

        // Example: a new rule set (no schedule) and a user with only Scheduler_Create gives a
        // visible, editable schedule with an enabled checkbox. An existing schedule with only
        // Scheduler_View is visible, but both the checkbox and the editor are disabled.
        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
        boolean canCreateSchedule = security.isUserInRole("Scheduler_Create");
        boolean canViewSchedule = security.isUserInRole("Scheduler_View");
        boolean canEditSchedule = security.isUserInRole(Permissions.MODIFY) && security.isUserInRole("Scheduler_Modify");
        boolean canDeleteSchedule = security.isUserInRole(Permissions.MODIFY) && security.isUserInRole("Scheduler_Delete");
        boolean isScheduleVisible = (ruleSet.getScheduleInfo() == null && canCreateSchedule) || canViewSchedule || canEditSchedule || canDeleteSchedule;

        boolean isScheduleCheckBoxEnabled = (ruleSet.getScheduleInfo() == null && canCreateSchedule) || (ruleSet.getScheduleInfo() != null && canDeleteSchedule);
        boolean isScheduleEnabled = (ruleSet.getScheduleInfo() == null && canCreateSchedule) || canEditSchedule;

        schedulePanel.setScheduleEnabled(isScheduleEnabled);
        schedulePanel.setCheckBoxEnabled(isScheduleCheckBoxEnabled);

        // An existing schedule the user is not allowed to see is reported rather than silently
        // hidden.
        if (ruleSet.getScheduleInfo() != null && !isScheduleVisible) {
            showErrorMessage(myConstants.msgScheduleButCannotShow());
        }

        WizardPane collapseEventSelect = new WizardPane(panelEventSelect, myConstants.wizardEventSelection(), isScheduleVisible);
        WizardPane collapseSchedule = new WizardPane(schedulePanel, myConstants.wizardScheduleSelection(), true);

        ValidatableVerticalPanel eventScheduleContainer = new ValidatableVerticalPanel();
        eventScheduleContainer.add(collapseEventSelect);
        // The schedule pane is left out when it is not visible, but schedulePanel is still built,
        // and buildRuleSet still reads it when the scheduler is licensed.
        if (isScheduleVisible) {
            eventScheduleContainer.add(collapseSchedule);
        }

        TabItem whenToRunTabItem = new TabItem(myConstants.eventScheduleWizInstruct(), eventScheduleContainer);
        TabItem titleFilterTabItem = new TabItem(myConstants.wizFilterInstruct(), panelTitleFilter);
        TabItem normRuleTabItem = new TabItem(myConstants.normRuleInstruct(), normPanel);
        TabItem rulePreviewTabItem = new TabItem(myConstants.normRulePreviewInstruct(), previewPanel);
        rulePreviewTabItem.addStyleName("norm-rule-preview-tab");
        TabItem ruleNameTabItem = new TabItem(myConstants.ruleNameInstructions(), ruleNamePanel);

        // With Sites enabled, the site tab becomes the wizard's first tab and when-to-run moves to
        // second place; otherwise when-to-run opens the wizard.
        if(RulesUtils.isFeatureAvailable("Sites")){
            siteSelectionPanel = getSiteSelectPanel();
            final TabItem siteSelectionTabItem = new TabItem(myConstants.siteSelectInstructions(), siteSelectionPanel);

            tabbedWizard=new TabbedWizard(siteSelectionTabItem,myConstants.sitesLabel(),"");
            tabbedWizard.addTab(whenToRunTabItem, myConstants.wizardEventSchedule());
        }
        else {
            tabbedWizard = new TabbedWizard(whenToRunTabItem,myConstants.wizardEventSchedule(),"");
        }
        tabbedWizard.addTab(titleFilterTabItem,myConstants.wizardTitleFilter());
        tabbedWizard.addTab(normRuleTabItem,myConstants.wizardNormalization());
        tabbedWizard.addTab(rulePreviewTabItem, myConstants.wizardRulePreview());
        tabbedWizard.addTab(ruleNameTabItem,myConstants.wizardRuleName());

        addHistoryPanel(tabbedWizard);

        tabbedWizard.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                // The preview is refreshed only when its tab is selected, so it reflects the
                // filter and rules as currently entered.
                if (event.getSelectedItem() == (siteSelectionPanel != null ? PREVIEW_TAB_INDEX : PREVIEW_TAB_INDEX - 1)) {
                    previewPanel.refresh();
                }
            }
        });

        tabbedWizard.addHeightOffsettingWidget(headerPanel);
        add(tabbedWizard);

        ButtonWidget cancelButton = createCancelButton();
        cancelButton.addClickHandler(getDefaultCancelHandler());
        // All bottom buttons are created hidden and are handed to the wizard, which is shown
        // afterwards.
        cancelButton.setVisible(false);

        // This reads as MODIFY, or CREATE on a new rule set; a user with only CREATE cannot save
        // an existing one.
        if(security.isUserInRole(Permissions.MODIFY) ||
                ruleSet.isNew() && security.isUserInRole(Permissions.CREATE)) {

            ButtonWidget saveButton = createSaveButton();
            saveButton.addClickHandler(getSaveHandler());
            saveButton.setVisible(false);
            saveButton.setEnabled(RulesComponent.getInstance().getIsSelfUserPartner());
            tabbedWizard.addCommonBottomWidget(saveButton);

            runButton = createRunButton();
            // This overrides the state set inside createRunButton: running also requires the
            // shared partner flag to be true.
            runButton.setEnabled(RulesComponent.getInstance().getIsSelfUserPartner() && ruleNamePanel.isEnabled());
            runButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(runButton);

            ButtonWidget copyButton = createCopyButton();
            copyButton.setEnabled(RulesComponent.getInstance().getIsSelfUserPartner());
            copyButton.addClickHandler(getCopyHandler());
            copyButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(copyButton);

            // A rule set that has not been saved yet cannot be copied.
            if (ruleSet.isNew())
                copyButton.setEnabled(false);
        }

        tabbedWizard.addCommonBottomWidget(cancelButton);

        tabbedWizard.show(ruleSet.isNew(),isCopy());
        // For existing rule sets, the preview tab is enabled only when the partner flag is true;
        // the index follows the same site-tab shift as the selection handler.
        if (!ruleSet.isNew()) {
            tabbedWizard.setTabEnabled(siteSelectionPanel != null ? PREVIEW_TAB_INDEX : PREVIEW_TAB_INDEX - 1,RulesComponent.getInstance().getIsSelfUserPartner());
        }
        registerMessageListener(tabbedWizard);
        schedulePanel.registerMessageListener(tabbedWizard);

        // Both the rule-condition and the search-condition field selectors are set up in episode
        // mode before the user edits criteria.
        FieldSelector.initialize(CriteriaType.RULE_CONDITION_LHS, UiCriteriaMode.EPISODE);
        FieldSelector.initialize(CriteriaType.SEARCH_CONDITION_LHS, UiCriteriaMode.EPISODE);
    }

    private void loadSearchColumns() {
        SearchResultColumnProvider columnProvider = new SearchResultColumnProvider(UiCriteriaMode.EPISODE);
        // On success, the columns are stored statically on RulePreviewPanel, so later panels skip
        // this call. On failure, the panel stays empty after the alert.
        columnProvider.getSearchColumns(new NeptuneAsyncCallback<SearchResultColumnProvider.SearchColumns>() {
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(myConstants.failtoGetColumns());
            }
            public void onNeptuneSuccess(SearchResultColumnProvider.SearchColumns result) {
                RulePreviewPanel.setColumns(result);
                createPanel();
            }
        });
    }

    private void loadNormalizationActionsAsync() {
        // GWT.create produces the client proxy for the action service.
        UiActionServiceAsync actionService = GWT.create(UiActionService.class);
        actionService.getActions(Packages.NORMALIZATION, new NeptuneAsyncCallback<List<UIAction>>() {
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(myConstants.failToGetAction());
            }
            public void onNeptuneSuccess(List<UIAction> result) {
                // Caches the normalization actions statically before re-entering createPanel,
                // which then reaches populateUi.
                NormalizationActionBox.setActionsListCache(result);
                createPanel();
            }
        });
    }

    protected ButtonWidget createRunButton() {
        runButton = new ButtonWidget(myConstants.normalizationManualExecution());
        runButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                resetMessagePanel();
                // Disabled at once to block repeat clicks; each path that does not call the
                // service enables it again, and the service call gets the button through
                // saveRuleSetCallback.
                runButton.setEnabled(false);
                if(!tabbedWizard.validateAllItems()){
                    runButton.setEnabled(true);
                    return;
                }
                UIRuleSet ruleset = buildRuleSet("save");
                List<UiRule> rules = ruleset.getRules();
                // The contract check only applies when the site selection mixes global and site
                // targets.
                if(siteSelectionPanel != null && siteSelectionPanel.containsGlobalAndSite() &&
                        failsContractValidate(rules)){
                    showInfoMessage(myConstants.failsContractValidation());
                    runButton.setEnabled(true);
                } else {
                    // Saving and running happen in one service call, and only after the user
                    // confirms.
                    if (Window.confirm(myConstants.normalizationManualExecutionAreYouSure())) {
                        rulesService.saveAndRunRuleSet(ruleset,
                                saveRuleSetCallback(runButton));
                    } else {
                        runButton.setEnabled(true);
                    }
                }
            }
        });
        runButton.removeStyleName("gwt-Button");
        runButton.addStyleName("ebBtn");
        runButton.addStyleName("ebBtn_color_green");
        runButton.addStyleName("runnow_button_icon");
        // Ticking or unticking rule enabled turns the run button on or off; this handler does not
        // consult the partner flag.
        ruleNamePanel.getRuleEnabled().addClickHandler(createRuleEnabledClickHander());
        // Sets the initial state from the enabled checkbox alone; populateUi then adds the partner
        // flag check.
        enableDisableRunButton();
        return runButton;
    }

    private ClickHandler createRuleEnabledClickHander() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Same rule as enableDisableRunButton, applied on each click of the enabled
                // checkbox.
                runButton.setEnabled(ruleNamePanel.isEnabled());
            }
        };
    }

    private void enableDisableRunButton(){
        runButton.setEnabled(ruleNamePanel.isEnabled()) ;
    }

    // *******************************************************
    // event handlers
    // *******************************************************
    private ClickHandler getSaveHandler() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                resetMessagePanel();
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }
                // The clicked save button is taken from the event, so the same handler needs no
                // field for it.
                ButtonWidget button = (ButtonWidget)event.getSource();

                UIRuleSet ruleset = buildRuleSet("save");
                List<UiRule> rules = ruleset.getRules();
                if(siteSelectionPanel != null && siteSelectionPanel.containsGlobalAndSite() &&
                        failsContractValidate(rules)){
                    showInfoMessage(myConstants.failsContractValidation());
                    return;
                } else {

                    // Disabled only after validation passes; saveRuleSetCallback receives it.
                    button.setEnabled(false);
                    // For a revision whose rollback was not successful, the rollback message is
                    // stored on RulesComponent before the save is sent.
                    if (ruleset.getRevision() > 0 && !ruleset.isRollbackSuccessful()) {
                        RulesComponent.getInstance().setRollbackSuccessfulMsg(ruleMessages.rollbackWithInteractionMsg(ruleset.getId(),ruleset.getRevision()));
                    }
                    rulesService.saveRuleSet(ruleset, saveRuleSetCallback(button));
                }
            }
        };
    }

    private ClickHandler getCopyHandler() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Copy mode is set before validation and stays on even if validation fails.
                setCopy(true);
                if(!tabbedWizard.validateAllItems()){
                    return;
                }
                ButtonWidget button = (ButtonWidget)event.getSource();
                UIRuleSet copyRuleSet = buildRuleSet("copy");
                button.setEnabled(false);
                // Copying calls no service. It builds the copy, resets the loaded flags and loads
                // the copy into this panel through setRule.
                RulesComponent.getInstance().setNewRuleAnchor(copyRuleSet.getPackageId(), false);
                loadedFlagReset();
                setRule(copyRuleSet);
            }
        };
    }
    /**
     * The operation string is passed to buildRuleSetBasicInfo, and "copy" also tells normPanel to
     * return its rules prepared for a copy.
     */
    public UIRuleSet buildRuleSet(String operation){
        UIRuleSet ruleset = new UIRuleSet();
        buildRuleSetBasicInfo(ruleset, ruleNamePanel.getRuleName(), operation);
        ruleset.setEnabled(ruleNamePanel.isEnabled());
        // Site data is set only when the site tab exists; otherwise those fields keep their
        // UIRuleSet defaults.
        if (siteSelectionPanel != null) {
            ruleset.setRunOnGlobal(siteSelectionPanel.isRunOnGlobal());
            ruleset.setSites(siteSelectionPanel.getSites());
        }
        ruleset.setPackageId(Packages.NORMALIZATION);
        ruleset.setEvents(panelEventSelect.getEvents());
        boolean isSchedulerLicensed = RulesUtils.isSchedulerLicensed();
        // The schedule is taken only under a scheduler licence, whether or not its pane was shown.
        if (isSchedulerLicensed) {
            ruleset.setScheduleInfo(schedulePanel.getScheduleInfo());
        }
        ruleset.setRules(normPanel.getRules(operation.equals("copy")));
        ruleset.setTitleFilter(panelTitleFilter.getTitleFilter());
        // Revision and rollback state come from the loaded ruleSet field, not from the tabs, so a
        // saved rule set keeps its revision.
        if(ruleSet.getRevision() > 0 ){
            ruleset.setRevision(ruleSet.getRevision());
            ruleset.setRollbackSuccessful(ruleSet.isRollbackSuccessful());
        }
        return ruleset;
    }
    public UITitleFilter getTitleFilter(){
        return panelTitleFilter.getTitleFilter();
    }

    public SiteSelectionPanel getSiteSelectorPanel(){
        return siteSelectionPanel;
    }

    /**
     * Validates only the title filter and normalization tabs and shows their combined messages.
     */
    public boolean validateFilterAndRuleTab() {
        boolean isTitleFilterValidated;
        boolean isDataModiValidated;
        resetMessagePanel();

        // Both validations always run, so messages from both tabs are collected even when the
        // first one fails.
        isTitleFilterValidated = panelTitleFilter.validate();
        isDataModiValidated = normPanel.validate();

        List<String> validationMessages = new ArrayList<String>();
        validationMessages.addAll(panelTitleFilter.getValidationMessages());
        validationMessages.addAll(normPanel.getValidationMessages());

        if(!isTitleFilterValidated || !isDataModiValidated){
            showErrorMessages(validationMessages);
        }
        if(isTitleFilterValidated && isDataModiValidated)
            return true;
        return false;

    }

    @Override
    protected void handleNeptuneFailure(ButtonWidget button, UIRuleSet ruleset, Throwable caught) {
        // A schedule validation failure replaces the schedule panel's warnings with the built
        // messages; any other failure goes to the shared handler.
        if (caught instanceof UiInvalidScheduleException) {
            UiInvalidScheduleException uise = (UiInvalidScheduleException) caught;
            java.util.List<String> messages = ErrorMessageBuilder.getErrorMessages(uise);
            schedulePanel.clearWarningMessages();
            schedulePanel.addWarningMessages(messages);
        }
        else {
            executionOnNeptuneFailure(caught);
        }
    }
}
