/*
 * Builds the screen for creating, editing and copying a content processing rule set as a tabbed
 * wizard, then turns the wizard's panels back into a rule set when the user saves or copies.
 * Before any widget is built, the single content processing action and the list of workflow
 * templates must sit in static caches on ProcessingRulePanel. When they are missing, two server
 * requests run in parallel and each success handler calls notifyDoneWithAsync, which builds the UI
 * only once both caches are filled. User roles decide whether the schedule section is shown,
 * editable or removable, and whether save and copy buttons are offered.
 */
package com.sysavio.cms.rules.ui.client.contentprocessing;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesUtils;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.UiActionServiceAsync;
import com.sysavio.cms.rules.ui.client.UiRulesTemplateFetcher;
import com.sysavio.cms.rules.ui.client.UiRulesTemplateFetcherAsync;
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
import com.sysavio.cms.rules.ui.client.error.ErrorMessageBuilder;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.List;

/**
 * The Class ContentProcessingRuleSetPanel.
 * Screen for creating and editing content processing rules.
 */
public class ContentProcessingRuleSetPanel extends RulePanel {

    /** The tabbed wizard. */
    private TabbedWizard tabbedWizard;

    /** The rule name panel. */
    private RuleNamePanel ruleNamePanel;
    
    /** The panel title filter. */
    private TitleFilterPanel panelTitleFilter;
    
    /** The processing panel. */
    private ProcessingRulePanel processingPanel;

    /** The panel event select. */
    private EventSelectPanel panelEventSelect;
    
    /** The site selection panel. */
    private SiteSelectionPanel siteSelectionPanel;
    
    /** The schedule panel. */
    private SchedulePanel schedulePanel;

    /** The rule constants. */
    private I18nRulesConstants ruleConstants = new I18nRulesConstants();
    
    
    @Override
    protected void createPanel() {
        // The indicator is shown before the cache check so the user sees it while the asynchronous
        // loads below are started.
        busyIndicator.center();                
        
        // When both caches are already filled from an earlier visit, the UI is built at once with
        // no server calls; otherwise neither request builds the UI on its own.
        if (!ProcessingRulePanel.cachedLoaded()) {
            getAvailableActions();
            getAvailableTemplates();
        } else {
            populateUi();
        }
        
        //this needs to be the LAST call on this method.
        busyIndicator.hide();
    }
    
    
    /**
     * Needs ruleSet to be set and the ProcessingRulePanel caches to be loaded, because the
     * processing panel's constructor reads the cached template list.
     */
    private void populateUi() {
        setStyleName("rule-panel");
        
        resetMessagePanel();
        
        setHeaderLabel(myConstants.newContentProcessingRule(), myConstants.contentProcessingRuleDetails());
        
        ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
        
        panelEventSelect = new EventSelectPanel(ruleSet);   
    	
    	panelTitleFilter = new TitleFilterPanel(ruleSet);
    	
    	processingPanel = new ProcessingRulePanel(ruleSet.getRules());
    	
    	//Ensure that batches and job limit are always pushed to the ScheduleInfo if possible
    	if (ruleSet != null && ruleSet.getScheduleInfo() != null) {
    		// Copies the rule set's own batch and job limit values onto its schedule so the
    		// schedule panel shows them; buildRuleSet reads them back from the panel.
    		ruleSet.getScheduleInfo().setBatches(ruleSet.getBatches());
    		ruleSet.getScheduleInfo().setJobLimit(ruleSet.getJobLimit());
    	}

    	ScheduleInfo scheduleInfo = ruleSet.getScheduleInfo();
    	if (scheduleInfo != null) {
    	    // Turns on the batch settings for an existing schedule before it is handed to the
    	    // schedule panel.
    	    scheduleInfo.setBatchEnabled(true);
    	}
        schedulePanel = new SchedulePanel(scheduleInfo, true);

        //security stuff
        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
        // The schedule create, view and delete roles are checked by literal names, while edit and
        // delete also need the general modify permission.
        final boolean canCreateSchedule = security.isUserInRole("Scheduler_Create");
        final boolean canViewSchedule = security.isUserInRole("Scheduler_View");
        final boolean canEditSchedule = security.isUserInRole(Permissions.MODIFY) 
                && security.isUserInRole("Scheduler_Modify");
        final boolean canDeleteSchedule = security.isUserInRole(Permissions.MODIFY) 
                && security.isUserInRole("Scheduler_Delete");
        
        // boolean values that refer to the schedule component (enabled means you can you can toggle the checkbox false = grayout)
        final boolean isScheduleVisible = (ruleSet.getScheduleInfo() == null && canCreateSchedule)
                || canViewSchedule
                || canEditSchedule
                || canDeleteSchedule;        
        // Example: a user with only Scheduler_View opening a rule that has a schedule gets visible
        // true, checkbox disabled and details disabled, so the schedule is read-only. A user with
        // only Scheduler_Create on a rule without a schedule gets all three true.
        final boolean isScheduleCheckBoxEnabled = (ruleSet.getScheduleInfo() == null && canCreateSchedule)
                || (ruleSet.getScheduleInfo() != null && canDeleteSchedule);
        final boolean isScheduleEnabled = (ruleSet.getScheduleInfo() == null && canCreateSchedule) 
                || canEditSchedule ;

        // schedule details (all the bits we want to grayout)
        schedulePanel.setScheduleEnabled(isScheduleEnabled);
        // schedule checkbox (the bit to create it)
        schedulePanel.setCheckBoxEnabled(isScheduleCheckBoxEnabled);

        // if a schedule exists, but we can't see it, error.
        if (ruleSet.getScheduleInfo() != null && !isScheduleVisible) {            
            // The schedule tab is left out below in this case, so the schedule stays on the rule
            // but the user is told it cannot be shown.
            this.showErrorMessage(myConstants.msgScheduleButCannotShow());
        }        
        
    	WizardPane collapseEventSelect = new WizardPane(panelEventSelect, myConstants.wizardEventSelection(), isScheduleVisible);
    	// The schedule pane is only added to the container when the user may see the schedule.
    	WizardPane collapseSchedule = new WizardPane(schedulePanel, myConstants.wizardScheduleSelection(), true);
    	
    	ValidatableVerticalPanel eventScheduleContainer = new ValidatableVerticalPanel();    	
    	eventScheduleContainer.add(collapseEventSelect);
    	if (isScheduleVisible) {
    		eventScheduleContainer.add(collapseSchedule);
    	}
    	
        TabItem whenToRunTabItem = new TabItem(myConstants.eventScheduleWizInstruct(), eventScheduleContainer);
    	TabItem titleFilterTabItem = new TabItem(myConstants.wizFilterInstruct(), panelTitleFilter);
    	TabItem cpRuleTabItem = new TabItem(myConstants.contProcRuleInstruct(), processingPanel);
    	TabItem ruleNameTabItem = new TabItem(myConstants.ruleNameInstructions(), ruleNamePanel);

    	// With the Sites feature on, the site tab comes first, followed by when-to-run. Otherwise
    	// when-to-run is first. Title filter, processing and rule name always follow in that
    	// order. siteSelectionPanel is only set in this branch, which buildRuleSet checks.
    	if (RulesUtils.isFeatureAvailable("Sites")) {    		
    		siteSelectionPanel = getSiteSelectPanel();
    		
    		TabItem siteSelectionTabItem = new TabItem(myConstants.siteSelectInstructions(), siteSelectionPanel);
    		
    		tabbedWizard = new TabbedWizard(siteSelectionTabItem, myConstants.sitesLabel(), "");
    		tabbedWizard.addTab(whenToRunTabItem, myConstants.wizardEventSchedule());    		
    	} else {
    	    tabbedWizard = new TabbedWizard(whenToRunTabItem, myConstants.wizardEventSchedule(), "");
    	}
    	
    	tabbedWizard.addTab(titleFilterTabItem, myConstants.wizardTitleFilter());
    	tabbedWizard.addTab(cpRuleTabItem, myConstants.wizardProcessing());	        
        tabbedWizard.addTab(ruleNameTabItem, myConstants.wizardRuleName());
        
        
        // The history panel is added to the wizard before the wizard itself is added to this
        // panel.
        addHistoryPanel(tabbedWizard);
        
    	// The header panel is registered so the wizard can take its height into account when
    	// sizing itself.
    	tabbedWizard.addHeightOffsettingWidget(headerPanel);
    	
    	add(tabbedWizard);
    	
        ButtonWidget cancelButton = createCancelButton();        
        // The cancel button is always added, and as the last bottom widget. Save and copy are
        // added before it only for users who may modify, or who may create when the rule is new.
        cancelButton.addClickHandler(getDefaultCancelHandler());                
        // make and register other buttons, but hide them to start
        cancelButton.setVisible(false);
        
        // only users who may modify, or create a new rule, get save and copy
        if (security.isUserInRole(Permissions.MODIFY) || (ruleSet.isNew() && security.isUserInRole(Permissions.CREATE))) {
            // push save button
            ButtonWidget saveButton = createSaveButton();             
            saveButton.addClickHandler(getSaveHandler());
            saveButton.setVisible(false);            
            tabbedWizard.addCommonBottomWidget(saveButton);
            
            //push copy button
            ButtonWidget copyButton = createCopyButton();
            copyButton.addClickHandler(getCopyHandler());
            copyButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(copyButton);
            
            if(ruleSet.isNew()){
                // A rule that has not been saved yet cannot be copied.
                copyButton.setEnabled(false);
            }
            
        }     
                
        //push cancel button
        tabbedWizard.addCommonBottomWidget(cancelButton);        

        // Which bottom buttons and tabs appear is decided here from whether the rule is new and
        // whether this is a copy.
        tabbedWizard.show(ruleSet.isNew(), isCopy());

        registerMessageListener(tabbedWizard);
        // Both this panel and the schedule panel send their messages to the wizard.
        schedulePanel.registerMessageListener(tabbedWizard);
        
        // Requests the search-condition field tree for episode criteria; the result is not used
        // here.
        FieldSelector.getTree(CriteriaType.SEARCH_CONDITION_LHS, UiCriteriaMode.EPISODE);

        if (ruleSet.getRevision() > 0) {
            // Only rule sets with a positive revision, meaning a rolled-back revision is being
            // shown, get the rollback check.
            validateRollback(tabbedWizard);
        }
    }
    
    
    /**
     * Save handler
     * @return the save handler
     */
    private ClickHandler getSaveHandler() {        
        return new ClickHandler() {            
            // Validates every tab first, so no request is sent and the button stays enabled if any
            // tab is invalid.
            public void onClick(ClickEvent event) {
                // don't save if not valid
                if (!tabbedWizard.validateAllItems()) {            
                    return;
                }
                ButtonWidget button = (ButtonWidget) event.getSource();
            	UIRuleSet ruleset = buildRuleSet("save");
            	// The button is disabled so it cannot be clicked again while saving; the save
            	// callback receives it.
            	button.setEnabled(false);
        	    // save rollback message if workflow retry happens when rollback involves interaction
            	if ( ruleset.getRevision() > 0 && ( ! ruleset.isRollbackSuccessful() )) {
            	    // When the rolled-back revision did not restore cleanly, a message with the
            	    // rule id and revision is stored on the component before saving.
            	    RulesComponent.getInstance().setRollbackSuccessfulMsg(ruleMessages.rollbackWithInteractionMsg(ruleset.getId(), ruleset.getRevision()));
            	}                
            	rulesService.saveRuleSet(ruleset, saveRuleSetCallback(button));
            }                
        };
    }
    
    private ClickHandler getCopyHandler() {
        return new ClickHandler() {
            // The copy flag is set before validation, so it stays true even when validation fails
            // and nothing is copied.
            public void onClick(ClickEvent event) {
                
                //reset the origin of the ruleset here to figure out interaction 
                setCopy(true);
                
                if (!tabbedWizard.validateAllItems()) {            
                    return;
                }
                
                ButtonWidget button = (ButtonWidget) event.getSource();
                // The copy is built from the current form values, not from the stored rule set.
                UIRuleSet copyRuleSet = buildRuleSet("copy");                
                button.setEnabled(false);
                RulesComponent.getInstance().setNewRuleAnchor(copyRuleSet.getPackageId(), false);
                // The loaded state is reset and the copy is set as the current rule, so the screen
                // works on the new copy from here on.
                loadedFlagReset();
                setRule(copyRuleSet);
            }
        };
    }
    
    /**
     * The operation string is passed on to buildRuleSetBasicInfo together with the rule name.
     * Every value is read from the wizard panels, except revision and rollback state, which come
     * from the loaded ruleSet.
     */
    private UIRuleSet buildRuleSet(String operation) { 
        UIRuleSet ruleset = new UIRuleSet();
    
        buildRuleSetBasicInfo(ruleset, ruleNamePanel.getRuleName(), operation);
        ruleset.setEnabled(ruleNamePanel.isEnabled());        
        if (schedulePanel != null && schedulePanel.getScheduleInfo() != null) {
            // Batches and job limit are stored on the rule set itself as well as on its schedule,
            // the reverse of the copy done in populateUi.
            ruleset.setBatches(schedulePanel.getScheduleInfo().getBatches());
            ruleset.setJobLimit(schedulePanel.getScheduleInfo().getJobLimit());
        }

        if (siteSelectionPanel != null) {
            ruleset.setRunOnGlobal(siteSelectionPanel.isRunOnGlobal());
            ruleset.setSites(siteSelectionPanel.getSites());    
        }
        
        ruleset.setPackageId(Packages.PROCESSING);
        ruleset.setEvents(panelEventSelect.getEvents());
        
        boolean isSchedulerLicensed = RulesUtils.isSchedulerLicensed();
        if (isSchedulerLicensed) {
            // Without a scheduler license no schedule is attached to the saved rule set, even if
            // the schedule panel holds one.
            ruleset.setScheduleInfo(schedulePanel.getScheduleInfo());        
        }
        
        ruleset.setRules(processingPanel.getRules());
        ruleset.setTitleFilter(panelTitleFilter.getTitleFilter()); 
       
        // add revision and rollback infos if applicable/desired
        if (ruleSet.getRevision() > 0) {
            ruleset.setRevision(ruleSet.getRevision());
            ruleset.setRollbackSuccessful(ruleSet.isRollbackSuccessful());
        }
        
        return ruleset;
    }

    private void notifyDoneWithAsync() {
        // Called by both the actions and the templates success handlers, but only the second one
        // to finish finds both caches loaded and builds the UI. If either request fails, the UI is
        // never built.
        if (ProcessingRulePanel.cachedLoaded()) {
            populateUi();
        }
    }
    
    
    /**
     * send getActions request to server.
     * */
    private void getAvailableActions() {
        UiActionServiceAsync actionService = GWT.create(UiActionService.class);
        actionService.getActions(Packages.PROCESSING, new NeptuneAsyncCallback<List<UIAction>>() {        
            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                // Tell the user the actions could not be loaded
                Window.alert(ruleConstants.failToGetAction());
            }

            @Override
            public void onNeptuneSuccess(List<UIAction> result) {
                // Exactly one content processing action must come back. It becomes the blank
                // template that ProcessingRulePanel clones for every saved rule. A null, empty or
                // longer list leaves the cache empty.
                if (null != result && result.size() == 1) {
                    ProcessingRulePanel.setCachedBlankAction(result.get(0));
                    notifyDoneWithAsync();
                } else {
                    Window.alert(ruleConstants.shouldOnlyOneContentProcessingAction());
                    busyIndicator.hide();
                }
            }
        });
    }
    
    private void getAvailableTemplates() {
        UiRulesTemplateFetcherAsync templateFetcherService = GWT.create(UiRulesTemplateFetcher.class);
        
        templateFetcherService.getTemplates(new NeptuneAsyncCallback<List<UiWorkflowTemplate>>() {
            
            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(ruleConstants.failToGetTemplate());
            }

            @Override
            public void onNeptuneSuccess(List<UiWorkflowTemplate> result) {
                // The list is cached as it comes back, so later panels can use it without another
                // request.
                ProcessingRulePanel.setCachedAvailableTemplates(result);
                notifyDoneWithAsync();
            }
        });
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        // Hides the busy indicator when the panel is removed, so it does not stay on screen if a
        // load is still pending.
        busyIndicator.hide();
    }

    /**
     * This method determines if the neptune failure was because there was no valid schedule to
     * save.
     * @param button - the button that was clicked to cause the exception
     * @param ruleset - the rule set created 
     * @param caught - the exception that was thrown
     */
    @Override
    protected void handleNeptuneFailure(ButtonWidget button, UIRuleSet ruleset, Throwable caught) {        
        // An invalid schedule only replaces the warnings on the schedule panel. Every other
        // failure goes to the general handler.
        if (caught instanceof UiInvalidScheduleException) {
            UiInvalidScheduleException uise = (UiInvalidScheduleException)caught;
            List<String> messages = ErrorMessageBuilder.getErrorMessages(uise);
            schedulePanel.clearWarningMessages();
            schedulePanel.addWarningMessages(messages);
        } else {
            executionOnNeptuneFailure(caught);   
        }
    }

}
