/*
 * Editor panel for a licensing-assignment rule set, built as a two-tab wizard (licensing criteria,
 * then rule name) with save, copy and cancel buttons. createPanel starts asynchronous loads of the
 * licensing action and of the available licenses; the action load is skipped once LicensingRule
 * has it cached. Each success callback calls notifyDoneWithAsync, which builds the UI only when
 * both results are present, whichever arrives last. Save sends a rule set with the current id to
 * the rule service and returns to the listing on success; copy builds an unsaved rule set with id
 * -1 and loads it into this panel.
 */
package com.sysavio.cms.rules.ui.client.licenseassignment;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.UiActionServiceAsync;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProvider;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProviderAsync;
import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.TabItem;
import com.sysavio.cms.rules.ui.client.common.TabbedWizard;
import com.sysavio.cms.rules.ui.client.common.site.UiRuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.error.ErrorMessageBuilder;
import com.sysavio.cms.rules.ui.client.error.RuleServiceException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.ArrayList;
import java.util.List;

public class LicAssignmentRuleSetPanel extends RulePanel {
    /**
     * The wizard, name panel and rule panel are created only in populateUi, so they stay null
     * until both loads have finished; the button handlers read them.
     */
    private TabbedWizard tabbedWizard;
    private RuleNamePanel ruleNamePanel;
    private LicensingRule rulePanel;
    private I18nRulesConstants myConstants = new I18nRulesConstants();
    private BusyIndicator busyIndicator = new BusyIndicator();
    /**
     * Null means the license list has not arrived yet; notifyDoneWithAsync uses that as its
     * readiness test.
     */
    protected List<UiLicense> availableLicenses;

    @Override
    protected void createPanel() {
        // Hidden either at the end of populateUi or by a load failure, so it covers the whole
        // wait.
        busyIndicator.center();
        // The action lives in a static cache on LicensingRule; once it is cached, later panels go
        // straight to the license load.
        if (!LicensingRule.cachedLoaded())
            getAvailableActions();
        getAvailableLicenses();
    }
    
    private void populateUi(){
        this.setStyleName("rule-panel");
        this.resetMessagePanel();
        this.setHeaderLabel(myConstants.newLicAssignmentRule(), myConstants.licAssignmentDetails());   
        ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
        UiStandardRule rule = null;
        // The first rule of the set is the one shown; with no rules, LicensingRule receives null.
        if (ruleSet != null && !ruleSet.getRules().isEmpty()){
            rule = (UiStandardRule) ruleSet.getRules().get(0);
        }
        rulePanel = new LicensingRule(availableLicenses, rule);
        TabItem licRuleTabItem = new TabItem(myConstants.licensingCriteriaInstructions(),rulePanel);
        TabItem ruleNameTabItem = new TabItem(myConstants.ruleNameInstructions(), ruleNamePanel);
        tabbedWizard = new TabbedWizard(licRuleTabItem, myConstants.wizardLicensingCriteria(), "");
        tabbedWizard.addTab(ruleNameTabItem, myConstants.wizardRuleName());
        addHistoryPanel(tabbedWizard);
        tabbedWizard.addHeightOffsettingWidget(headerPanel);
        add(tabbedWizard);

        // All three buttons start hidden and are handed to the wizard as common bottom widgets;
        // tabbedWizard.show then receives whether the set is new and whether this is a copy.
        ButtonWidget saveButton = createSaveButton();
        saveButton.addClickHandler(getSaveHandler());
        saveButton.setVisible(false);

        ButtonWidget copyButton = createCopyButton();
        copyButton.addClickHandler(getCopyHandler());
        copyButton.setVisible(false);
        // A rule set that has not been saved yet cannot be copied.
        if(this.ruleSet.isNew()){
            copyButton.setEnabled(false);
        }

        ButtonWidget cancelButton = createCancelButton();
        cancelButton.addClickHandler(getDefaultCancelHandler());
        cancelButton.setVisible(false);

        tabbedWizard.addCommonBottomWidget(saveButton);
        tabbedWizard.addCommonBottomWidget(copyButton);
        tabbedWizard.addCommonBottomWidget(cancelButton);
        tabbedWizard.show(ruleSet.isNew(), isCopy());
        registerMessageListener(tabbedWizard);
        FieldSelector.getTree(CriteriaType.RULE_CONDITION_LHS_LICRULE, UiCriteriaMode.EPISODE);
        

       busyIndicator.hide();
    }
    
    private void getAvailableActions(){
        UiActionServiceAsync actionService = GWT.create(UiActionService.class);
        actionService.getActions(Packages.LICENSING, new NeptuneAsyncCallback<List<UIAction>>(){

            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(caught == null ? "" : caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(List<UIAction> result) {
                // Exactly one licensing action is required; zero, several or a null list raises an
                // alert, hides the indicator and leaves the panel unbuilt, because
                // notifyDoneWithAsync is never reached.
                if (result == null || result.size() != 1){
                    Window.alert("ERROR: There should only be one action available for Licensing Assignment.");
                    busyIndicator.hide();
                }else{
                    // The single action is stored as LicensingRule's cached blank action before
                    // readiness is checked.
                    LicensingRule.setCachedBlankAction(result.get(0));                    
                    notifyDoneWithAsync();
                }
            }
        });
    }    
    
    private void getAvailableLicenses(){
        UiLicenseDataProviderAsync licFetcher = GWT.create(UiLicenseDataProvider.class);
        licFetcher.getAvailableLicenses(new NeptuneAsyncCallback<List<UiLicense>>(){

            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(caught == null ? "" : caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(List<UiLicense> result) {
                // A null result leaves availableLicenses null, so the panel is not built.
                availableLicenses = result;
                notifyDoneWithAsync();
            }
        });
    }

    /**
     * Called from both success callbacks. Example: the licenses arrive first and the check fails;
     * the action arrives next, the check passes and populateUi runs. If the action was already
     * cached, the license callback alone triggers the build.
     */
    private void notifyDoneWithAsync(){
        if (LicensingRule.cachedLoaded() && availableLicenses != null){
            populateUi();
        }
    }
    
    private ClickHandler getSaveHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Invalid input in any tab stops the save before anything is sent.
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }
                
                final ButtonWidget button = (ButtonWidget) event.getSource();
                // A new UIRuleSet is built rather than changing ruleSet. It keeps the current id
                // (the copy handler uses -1 instead) and takes its name and enabled flag from the
                // name panel. It always uses global run, the licensing package and an empty title
                // filter.
                UIRuleSet ruleset = new UIRuleSet();
                ruleset.setId(ruleSet.getId());
                ruleset.setEnabled(ruleNamePanel.isEnabled());
                ruleset.setName(ruleNamePanel.getRuleName());
                ruleset.setRunOnGlobal(true);
                ruleset.setPackageId(Packages.LICENSING);
                ruleset.setTitleFilter(new UITitleFilter());
                
                List<UiRule> rules =  new ArrayList<UiRule>(1);
                rules.add(rulePanel.getRule());
                ruleset.setRules(rules);

                // Disabled during the call so it cannot be clicked again; both callbacks turn it
                // back on.
                button.setEnabled(false);
                rulesService.saveRuleSet(ruleset, new NeptuneAsyncCallback<Integer>() {

                            @Override
                            public void onNeptuneFailure(Throwable caught) {
                                button.setEnabled(true);
                                if ( caught instanceof RuleServiceException) {
                                    // Expected from rule service
                                    List<String> messages = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
                                    showErrorMessages(messages);
                                } else if (caught instanceof UiRuleSetsAssocWJobExpception) {
                                    // User attempting to edit a rule set that is associated with a job.
                                    handleSiteJobAssoc((UiRuleSetsAssocWJobExpception) caught);
                                } else  {
                                    Window.alert(caught == null ? "" : caught.getMessage());
                                }
                            }

                            @Override
                            public void onNeptuneSuccess(Integer result) {
                                // The listing opened afterwards is for the package of the set
                                // loaded into the panel.
                                resetMessagePanel();
                                button.setEnabled(true);
                                // Switch back to the rule listing.
                                RulesComponent.getInstance()
                                        .setRuleListingAnchor(ruleSet.getPackageId());
                            }
                        });
            }
        };
    }
    
    private ClickHandler getCopyHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                setCopy(true);
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }
                
                // Nothing is sent to the service here; the copy is only loaded back into this
                // panel.
                final ButtonWidget button = (ButtonWidget) event.getSource();
                UIRuleSet copyRuleSet = new UIRuleSet();
                // Set an invalid ID so the save operation creates a new rule set.
                copyRuleSet.setId(-1);

                // Derive the copy's name from the current rule name
                String oldName = ruleNamePanel.getRuleName();
                copyRuleSet.setName(updateRuleCopyName(oldName));

                // Use the enabled value from the rule name panel.
                copyRuleSet.setEnabled(ruleNamePanel.isEnabled());

                // Use the default run on global setting
                copyRuleSet.setRunOnGlobal(true);

                copyRuleSet.setPackageId(ruleSet.getPackageId());
                
                List<UiRule> rules =  new ArrayList<UiRule>(1);
                rules.add(rulePanel.getRule(true));
                copyRuleSet.setRules(rules);
                copyRuleSet.setTitleFilter(new UITitleFilter());
                button.setEnabled(false);
                // The anchor switches to the new-rule view for the same package, the loaded flag
                // is reset, and setRule hands the copy to the panel.
                RulesComponent.getInstance().setNewRuleAnchor(copyRuleSet.getPackageId(), false);
                
                loadedFlagReset();
                LicAssignmentRuleSetPanel.this.setRule(copyRuleSet);
            }
        };
    }

    /**
     * Does nothing; the save callback in this panel reports its own failures.
     */
    @Override
    protected void handleNeptuneFailure(ButtonWidget button, UIRuleSet ruleset, Throwable caught) {
    }
}
