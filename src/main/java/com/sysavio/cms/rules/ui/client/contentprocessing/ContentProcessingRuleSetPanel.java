/*
 * Editor for one content processing rule set, laid out as a tabbed wizard. The processing panel
 * needs a blank action and the workflow templates cached statically in ProcessingRulePanel.
 * createPanel therefore either builds the UI at once or fetches both and builds it from the
 * callback that finds the cache complete. populateUi uses the user's scheduler roles to decide
 * whether the schedule section is shown, editable or removable, and adds save and copy buttons
 * only for users allowed to change the rule. Save and copy both collect the wizard panels into a
 * fresh UIRuleSet through buildRuleSet; save sends it to the rules service, and copy loads it back
 * into this panel.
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
 * Panel for a content processing rule set.
 *
 */
public class ContentProcessingRuleSetPanel extends RulePanel {
	// base panel for holding active items
	private TabbedWizard tabbedWizard ;

	private RuleNamePanel ruleNamePanel ;
	private TitleFilterPanel panelTitleFilter ;
	private ProcessingRulePanel processingPanel ;
	private EventSelectPanel panelEventSelect ;
	private SiteSelectionPanel siteSelectionPanel ;
	private SchedulePanel schedulePanel;
	private I18nRulesConstants ruleConstants = new I18nRulesConstants();


	/* (non-Javadoc)
	 * @see com.sysavio.cms.rules.ui.client.common.RulePanel#createPanel()
	 */
	protected void createPanel() {
		// The indicator is hidden right after the requests are started, not when they return; the
		// failure paths of both fetches hide it again.
		busyIndicator.center();
		if (!ProcessingRulePanel.cachedLoaded()) {
		   // this method works asynchronously, call cached flag will be checked
		   // in its call back
		   getAvailableActions();
		   // The two requests run in parallel and may finish in either order; each success
		   // callback goes through notifyDoneWithAsync.
		   getAvailableTemplates();
		} else {
			populateUi();
		}
		busyIndicator.hide();
	}
	
	private void populateUi() {
		setStyleName("rule-panel");
		resetMessagePanel();
		setHeaderLabel(myConstants.newContentProcessingRule(), myConstants.contentProcessingRuleDetails()) ;

		ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled()) ;
		panelEventSelect = new EventSelectPanel(ruleSet) ;
		panelTitleFilter = new TitleFilterPanel(ruleSet) ;
		processingPanel = new ProcessingRulePanel(ruleSet.getRules()) ;

		if(ruleSet!=null && ruleSet.getScheduleInfo()!=null){
			// Batches and job limit live on the rule set but are edited on the schedule panel.
			// They are copied into the schedule info before the panel is built and read back in
			// buildRuleSet.
			ruleSet.getScheduleInfo().setBatches(ruleSet.getBatches());
			ruleSet.getScheduleInfo().setJobLimit(ruleSet.getJobLimit());
		}
		ScheduleInfo scheduleInfo = ruleSet.getScheduleInfo();
		if (scheduleInfo != null){
			scheduleInfo.setBatchEnabled(true);//batches&joblimit needed for rule not  other schedule panel using
		}
		schedulePanel = new SchedulePanel(scheduleInfo, true);

		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
		boolean canCreateSchedule = security.isUserInRole("Scheduler_Create");
		boolean canViewSchedule = security.isUserInRole("Scheduler_View");
		boolean canEditSchedule = security.isUserInRole(Permissions.MODIFY) && security.isUserInRole("Scheduler_Modify");
		boolean canDeleteSchedule = security.isUserInRole(Permissions.MODIFY) && security.isUserInRole("Scheduler_Delete");
		// Example: an existing schedule and a user with only Scheduler_View gives visible true,
		// checkbox disabled and schedule not editable. A new rule and a user with Scheduler_Create
		// turns all three on. An existing schedule and a user with none of these roles leaves it
		// hidden and shows the message below.
		boolean isScheduleVisible = (ruleSet.getScheduleInfo() == null && canCreateSchedule) || canViewSchedule || canEditSchedule || canDeleteSchedule;
		// With no schedule, the checkbox needs the create role; with a schedule, it needs both the
		// modify and delete roles.
		boolean isScheduleCheckBoxEnabled = (ruleSet.getScheduleInfo() == null && canCreateSchedule) || (ruleSet.getScheduleInfo() != null && canDeleteSchedule);
		boolean isScheduleEnabled = (ruleSet.getScheduleInfo() == null && canCreateSchedule) || canEditSchedule;
		schedulePanel.setScheduleEnabled(isScheduleEnabled);
		schedulePanel.setCheckBoxEnabled(isScheduleCheckBoxEnabled);
		if ((ruleSet.getScheduleInfo() != null) && !isScheduleVisible) {
			showErrorMessage(myConstants.msgScheduleButCannotShow());
		}

		WizardPane collapseEventSelect = new WizardPane(panelEventSelect, myConstants.wizardEventSelection(), isScheduleVisible) ;
		WizardPane collapseSchedule = new WizardPane(schedulePanel, myConstants.wizardScheduleSelection(), true) ;
		// just a container to host the two instances of WizardPane which represent two panels
		ValidatableVerticalPanel eventScheduleContainer = new ValidatableVerticalPanel();
		eventScheduleContainer.add(collapseEventSelect);
		// The schedule pane is left out entirely when the user may not see it.
		if (isScheduleVisible) {
			eventScheduleContainer.add(collapseSchedule);
		}

		TabItem whenToRunTabItem = new TabItem(myConstants.eventScheduleWizInstruct(), eventScheduleContainer) ;
		TabItem titleFilterTabItem = new TabItem(myConstants.wizFilterInstruct(), panelTitleFilter) ;
		TabItem cpRuleTabItem = new TabItem(myConstants.contProcRuleInstruct(), processingPanel) ;
		TabItem ruleNameTabItem = new TabItem(myConstants.ruleNameInstructions(), ruleNamePanel) ;

		// With the Sites feature, the site tab comes first and the event and schedule tab second;
		// without it, the event and schedule tab opens the wizard.
		if (RulesUtils.isFeatureAvailable("Sites")) {
			siteSelectionPanel = getSiteSelectPanel();
			TabItem siteSelectionTabItem = new TabItem(myConstants.siteSelectInstructions(), siteSelectionPanel);
			tabbedWizard = new TabbedWizard(siteSelectionTabItem,myConstants.sitesLabel(), "");
			tabbedWizard.addTab(whenToRunTabItem, myConstants.wizardEventSchedule());
		} else {
			tabbedWizard = new TabbedWizard(whenToRunTabItem, myConstants.wizardEventSchedule(), "");
		}

		// The remaining tabs always follow in this order: title filter, processing, rule name.
		tabbedWizard.addTab(titleFilterTabItem, myConstants.wizardTitleFilter());
		tabbedWizard.addTab(cpRuleTabItem, myConstants.wizardProcessing());
		tabbedWizard.addTab(ruleNameTabItem, myConstants.wizardRuleName());

		addHistoryPanel(tabbedWizard);

		// to avoid window resizing
		tabbedWizard.addHeightOffsettingWidget(headerPanel);
		
		add(tabbedWizard) ;
		ButtonWidget cancelButton = createCancelButton();
		cancelButton.addClickHandler(getDefaultCancelHandler());
		cancelButton.setVisible(false);
		
		// Save and copy exist only for users with modify rights, or with create rights on a new
		// rule. Cancel is added for everyone and always goes last.
		if (security.isUserInRole(Permissions.MODIFY) || (ruleSet.isNew() && security.isUserInRole(Permissions.CREATE))) {
            ButtonWidget saveButton = createSaveButton();
            saveButton.addClickHandler(getSaveHandler());
            saveButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(saveButton);
            
            ButtonWidget copyButton = createCopyButton();
            copyButton.addClickHandler(getCopyHandler());
            copyButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(copyButton);
            
			// Disable Copy button for new rules
			if (ruleSet.isNew()) {
				copyButton.setEnabled(false);
			}
		}

		tabbedWizard.addCommonBottomWidget(cancelButton);
		
		tabbedWizard.show(ruleSet.isNew(),isCopy()) ;

		// ensure that tabbedWizard responds to details changes
		registerMessageListener(tabbedWizard);
		// The schedule panel's messages also reach the wizard, so its validation state follows
		// schedule edits.
		schedulePanel.registerMessageListener(tabbedWizard);
		// force initialization of Schemas objects if not yet initialized
		FieldSelector.getTree(CriteriaType.SEARCH_CONDITION_LHS, UiCriteriaMode.EPISODE);// series or title modes also work
		if (ruleSet.getRevision() > 0) {
			// Rule sets loaded with a revision above zero are checked for rollback before editing.
			validateRollback(tabbedWizard);
		}
	}

	private ClickHandler getSaveHandler() {
		return new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Invalid input stops the save before anything is built, and the button stays
				// enabled.
				if (!tabbedWizard.validateAllItems()) {
					return;
				}
				ButtonWidget button = (ButtonWidget)event.getSource() ;
				UIRuleSet ruleset = buildRuleSet("save");
				// The button is disabled while the request is pending and is handed to
				// saveRuleSetCallback with it.
				button.setEnabled(false) ;
				// When saving a revision whose rollback is not marked successful, a message with
				// the rule set id and revision is stored on RulesComponent before the request goes
				// out.
				if(ruleset.getRevision()>0 && !ruleset.isRollbackSuccessful())
					RulesComponent.getInstance().setRollbackSuccessfulMsg(ruleMessages.rollbackWithInteractionMsg(ruleset.getId(), ruleset.getRevision()));
				rulesService.saveRuleSet(ruleset, saveRuleSetCallback(button));
			}
		};
	}
	
	private ClickHandler getCopyHandler() {
        return new ClickHandler() {
            
            @Override
            public void onClick(ClickEvent event) {
            	// Copy mode is switched on before validation, so it stays on even when validation
            	// fails and the handler returns.
            	setCopy(true);
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }
                ButtonWidget button = (ButtonWidget)event.getSource() ;
                // The copy is built locally and no request is sent. The new-rule anchor is set and
                // the loaded flag reset before setRule receives the copy.
                UIRuleSet copyRuleSet = buildRuleSet("copy");
                button.setEnabled(false) ;
                RulesComponent.getInstance().setNewRuleAnchor(copyRuleSet.getPackageId(), false);
                loadedFlagReset();
                setRule(copyRuleSet);
            }
        };
    }

	private UIRuleSet buildRuleSet(String operation) {
		// Fresh object filled from the wizard panels. The field ruleSet, with a capital S, is the
		// rule set being edited and supplies only the revision and rollback flag.
		UIRuleSet ruleset = new UIRuleSet();
		
		// Basic info
		buildRuleSetBasicInfo(ruleset, ruleNamePanel.getRuleName(), operation);
		ruleset.setEnabled(ruleNamePanel.isEnabled());
		
		// Batches and job limit are read back whether or not the scheduler is licensed; the
		// schedule itself is attached only when it is licensed.
		if (schedulePanel != null && schedulePanel.getScheduleInfo() != null){
			ruleset.setBatches(schedulePanel.getScheduleInfo().getBatches());
			ruleset.setJobLimit(schedulePanel.getScheduleInfo().getJobLimit());
		}

		// siteSelectionPanel exists only when the Sites feature is available; otherwise sites and
		// the global flag stay unset.
		if (siteSelectionPanel != null) {
			ruleset.setRunOnGlobal(siteSelectionPanel.isRunOnGlobal());
			ruleset.setSites(siteSelectionPanel.getSites());
		}
		
		ruleset.setPackageId(Packages.PROCESSING);
		ruleset.setEvents(panelEventSelect.getEvents()) ;

		boolean isSchedulerLicensed = RulesUtils.isSchedulerLicensed();
		if (isSchedulerLicensed) {
			ruleset.setScheduleInfo(schedulePanel.getScheduleInfo()) ;
		}
		
		ruleset.setRules(processingPanel.getRules()) ;

		ruleset.setTitleFilter(panelTitleFilter.getTitleFilter()) ;
		
		// Keeping the revision and rollback flag is what lets the save handler detect a rollback
		// save.
		if (ruleSet.getRevision() > 0) {
			ruleset.setRevision(ruleSet.getRevision()) ;
			ruleset.setRollbackSuccessful(ruleSet.isRollbackSuccessful()) ;
		}
		
		return ruleset;
	}
	
	private void notifyDoneWithAsync() {
		// Called by both fetch callbacks; the UI is built by whichever call finds the cache
		// complete.
		if (ProcessingRulePanel.cachedLoaded()) {
  	  	  populateUi(); 
		}
	}

	private void getAvailableActions() {
	   UiActionServiceAsync actionService = (UiActionServiceAsync) GWT.create(UiActionService.class) ;

	   actionService.getActions(Packages.PROCESSING,
			  new NeptuneAsyncCallback<List<UIAction> >() {
		      @Override
		      public void onNeptuneFailure(Throwable caught) {
		    	  busyIndicator.hide();
		          Window.alert(ruleConstants.failToGetAction());
		      }

		      @Override
		      public void onNeptuneSuccess(List<UIAction> actions) {
		    	  // Exactly one processing action is expected. A null, empty or larger list shows
		    	  // an alert and the UI is never built.
		    	  if (actions != null && actions.size() == 1) {
			    	  ProcessingRulePanel.setCachedBlankAction(actions.get(0));
			    	  notifyDoneWithAsync();
		    	  } else {
		    		  Window.alert(ruleConstants.shouldOnlyOneContentProcessingAction());
		    		  busyIndicator.hide();
		    	  }
		      }
	   }) ;
	}
	
	private void getAvailableTemplates() {
	   UiRulesTemplateFetcherAsync templateFetcherService = (UiRulesTemplateFetcherAsync) GWT.create(UiRulesTemplateFetcher.class) ;

	   templateFetcherService.getTemplates(
			  new NeptuneAsyncCallback<List<UiWorkflowTemplate> >() {
		      @Override
		      public void onNeptuneFailure(Throwable caught) {
				  busyIndicator.hide();
		          Window.alert(ruleConstants.failToGetTemplate());
		      }

		      @Override
		      public void onNeptuneSuccess(List<UiWorkflowTemplate> templates) {
		    	  // Any template list, empty or not, is cached as it arrives.
		    	  ProcessingRulePanel.setCachedAvailableTemplates(templates);
		    	  notifyDoneWithAsync();
		      }
	   }) ;
	}
	
	@Override
	protected void onUnload() {
		super.onUnload();
		// Hides the indicator if the panel is removed while fetches are still pending.
		busyIndicator.hide();
	}

	@Override
	protected void handleNeptuneFailure(ButtonWidget button, UIRuleSet ruleset, Throwable caught) {
		// Schedule validation errors replace the schedule panel's warnings, and the panel stays
		// open for correction. Any other failure goes to the shared failure handling.
		if (caught instanceof UiInvalidScheduleException) {
			UiInvalidScheduleException uise = (UiInvalidScheduleException) caught;
			List<String> messages = ErrorMessageBuilder.getErrorMessages(uise);
			schedulePanel.clearWarningMessages();
			schedulePanel.addWarningMessages(messages);
		} else {
			executionOnNeptuneFailure(caught);
		}
	}

}
