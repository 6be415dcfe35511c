/*
 * Builds the wizard used to edit a content processing rule set, and saves the result. createPanel
 * shows a busy indicator. If ProcessingRulePanel's shared cache is already loaded, it builds the
 * UI at once. Otherwise it starts two asynchronous fetches, one for the processing actions and one
 * for the workflow templates. Each success callback stores its result in that cache and calls
 * notifyDoneWithAsync, which builds the UI once the cache reports loaded. The save handler reads
 * the step panels back into a new UIRuleSet and sends it through rulesService.
 */
package com.sysavio.cms.rules.ui.client.contentprocessing;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.UiActionServiceAsync;
import com.sysavio.cms.rules.ui.client.UiRulesTemplateFetcher;
import com.sysavio.cms.rules.ui.client.UiRulesTemplateFetcherAsync;
import com.sysavio.cms.rules.ui.client.common.EventSelectPanel;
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
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.List;

public class ContentProcessingRuleSetPanel extends RulePanel {

    //Panels for wizard steps
    private RuleNamePanel ruleNamePanel;
    /**
     * These step panels are created in populateUi and stay null until then. The save handler reads
     * them, but it is only attached inside populateUi, after they exist.
     */
    private TitleFilterPanel panelTitleFilter;
    private ProcessingRulePanel processingPanel;
    private EventSelectPanel panelEventSelect;
    private WizardPanel panelWizard = new WizardPanel();

    private BusyIndicator busyIndicator = new BusyIndicator();

    private MessageContainer messageContainer = new MessageContainer();

    public ContentProcessingRuleSetPanel() {
        super(Packages.PROCESSING);
    }

    @Override
    protected void createPanel() {
        // Every path that ends the wait hides it again: the end of populateUi, each fetch failure,
        // a rejected action list, and onUnload.
        busyIndicator.center();

        // Both fetches run at the same time and either may finish first, so the UI is built by
        // whichever callback finds the cache loaded.
        if (!ProcessingRulePanel.cachedLoaded()) {
            getAvailableActions();
            getAvailableTemplates();

        } else {
            populateUi();
        }
        
        
    }


    private void populateUi() {
        setStyleName("rule-panel");
        setHeaderLabel();
        // Clearing first keeps messages from a failed save or an earlier build from carrying over
        // into this one.
        messageContainer.clear();
        add(messageContainer);

        ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
        RuleButtonPanel panelButton = new RuleButtonPanel(ruleSet.isNew());
        panelButton.setSaveClickHandler(getSaveHandler());
        panelButton.setCancelClickHandler(getDefaultCancelHandler());
        panelEventSelect = new EventSelectPanel(ruleSet);
        panelTitleFilter = new TitleFilterPanel(ruleSet);
        processingPanel = new ProcessingRulePanel(ruleSet
                                                                          .getRules()
                                                                         );

        WizardPane collapseRuleName = new WizardPane(ruleNamePanel, myConstants.wizardRuleName());
        WizardPane collapseEventSelect = new WizardPane(panelEventSelect, myConstants.wizardEventSelection());
        WizardPane collapseTitleFilter = new WizardPane(panelTitleFilter, myConstants.wizardTitleFilter());
        WizardPane collapseProcessingRules = new WizardPane(processingPanel, myConstants.wizardProcessing());
        WizardPane collapseButton = new WizardPane(panelButton);
        
        // panelWizard is a field that outlives a single build, so it is emptied before the five
        // step panes are added in this order.
        panelWizard.clear();
        panelWizard.addStepPanel(myConstants.validationStep1(), collapseEventSelect);
        panelWizard.addStepPanel(myConstants.validationStep2(), collapseTitleFilter);
        panelWizard.addStepPanel(myConstants.processingStep3(), collapseProcessingRules);
        panelWizard.addStepPanel(myConstants.validationStep0(), collapseRuleName);
        panelWizard.addStepPanel(myConstants.validationStep4(), collapseButton, ALIGN_LEFT);
        
        this.add(panelWizard);
        panelWizard.show(ruleSet.isNew());
        busyIndicator.hide();
    }

    private ClickHandler getSaveHandler() {

        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                // If any step fails validation the save stops here: no request is sent and the
                // button stays enabled.
                if (!panelWizard.validateAllItems()) {
                    return;
                }

                final ButtonWidget button = (ButtonWidget) event.getSource();
                // A fresh UIRuleSet is assembled from the step panels instead of editing the
                // loaded one. Only the id is carried over, and it is -1 for a new set, which is
                // what isNew tests.
                UIRuleSet ruleset = new UIRuleSet();
                ruleset.setId(ruleSet.getId());
                ruleset.setEnabled(ruleNamePanel.isEnabled());
                ruleset.setName(ruleNamePanel.getRuleName());
                ruleset.setPackageId(Packages.PROCESSING);
                ruleset.setEvents(panelEventSelect.getEvents());
                ruleset.setRules(processingPanel.getRules());
                ruleset.setTitleFilter(RulePanelHelper.getTitleFilterPanel(panelTitleFilter));

                // Disabled until the call returns so a second click cannot send another save while
                // this one is pending; both callbacks enable it again.
                button.setEnabled(false);

                rulesService.saveRuleSet(ruleset, new NeptuneAsyncCallback<Integer>(){

                    public void onNeptuneFailure(Throwable caught) {
                        button.setEnabled(true);
                        // Service rule errors become a list of messages shown in the container.
                        // Any other failure goes to a browser alert, with empty text when the
                        // throwable is null.
                        if (caught instanceof RuleServiceException) {
                            List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
                            messageContainer.addErrorMessages(messages, true);
                        } else {
                            Window.alert(caught == null ? "" : caught.getMessage());
                        }
                    }

                    @Override
                    public void onNeptuneSuccess(Integer result) {
                        messageContainer.clear();
                        button.setEnabled(true);
                        // After the stale messages are cleared, the view switches to the listing
                        // for this panel's package type.
                        RulesComponent.getInstance().setViewListingAnchor(getPackageType());
                    }
                });
            }
        };
    }

    private void setHeaderLabel() {
        String newRule = myConstants.newContentProcessingRule();
        String oldRule =  (myConstants.contentProcessingRuleDetails() + " " + ruleSet.getName());
        // An empty name marks a new rule set. Name "" gives the new-rule label, while name "Feed
        // A" gives the details label followed by " Feed A".
        String headerString = ruleSet.getName().equals("") ? newRule : oldRule;
        setHeaderLabel(headerString); 
    }


    /**
     * Each fetch's success callback calls this. It builds the UI only if
     * ProcessingRulePanel.cachedLoaded() is true at that moment, so a callback that finds the
     * cache incomplete does nothing and leaves the build to the other.
     */
    private void notifyDoneWithAsync() {
        if (ProcessingRulePanel.cachedLoaded()) {
            populateUi();
        }

    }
    
    private void getAvailableActions() {
        UiActionServiceAsync actionService = (UiActionServiceAsync) GWT.create(UiActionService.class);
        actionService.getActions(Packages.PROCESSING, new NeptuneAsyncCallback<List<UIAction>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(caught == null ? "" : caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(List<UIAction> result) {
                // Content processing expects exactly one action. A null, empty or multi-item
                // result alerts and hides the indicator without building the UI; otherwise the
                // single action is cached as the blank action.
                if(result == null || result.size() != 1){
                    Window.alert("ERROR: There should only be one action available for Content Processing.");
                    busyIndicator.hide();
                }else{
                    ProcessingRulePanel.setCachedBlankAction(result.get(0));
                    notifyDoneWithAsync();
                }
                
            } });
    }


    private void getAvailableTemplates() {
        UiRulesTemplateFetcherAsync templateFetcherService = (UiRulesTemplateFetcherAsync) GWT.create(UiRulesTemplateFetcher.class);
        templateFetcherService.getTemplates(new NeptuneAsyncCallback<List<UiWorkflowTemplate>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(caught == null ? "" : caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(List<UiWorkflowTemplate> result) {
                // The template list is cached exactly as returned, even if null or empty, before
                // the done check runs.
                ProcessingRulePanel.setCachedAvailableTemplates(result);
                
                notifyDoneWithAsync();        
            } 
        });
    } 

    @Override
    protected void onUnload() {
        // Hides the indicator in case the panel is removed while a fetch is still pending, when
        // populateUi would never get to hide it.
        super.onUnload();
        busyIndicator.hide();
    }

}
