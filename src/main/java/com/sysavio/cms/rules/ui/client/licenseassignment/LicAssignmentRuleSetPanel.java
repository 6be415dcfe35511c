/*
 * Builds the wizard for creating or editing a license assignment rule set and saves or copies it.
 * createPanel shows a busy indicator and starts up to two asynchronous server calls, one for the
 * licensing action (skipped when LicensingRule already holds it) and one for the available
 * licenses. Each successful callback calls notifyDoneWithAsync, which builds the wizard only once
 * both the cached action and the license list are present, so the UI is built by whichever call
 * returns last. The save handler sends a rebuilt rule set to the server, while the copy handler
 * builds an unsaved copy and reloads the panel with it.
 */
package com.sysavio.cms.rules.ui.client.licenseassignment;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.criteria.Component;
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
		
	private TabbedWizard tabbedWizard;
	private RuleNamePanel ruleNamePanel;
	private LicensingRule rulePanel;
	private I18nRulesConstants myConstants = new I18nRulesConstants();
	private BusyIndicator busyIndicator = new BusyIndicator();

	/**
	 * Stays null until the license fetch succeeds; notifyDoneWithAsync treats null as not yet
	 * loaded.
	 */
	protected List<UiLicense> availableLicenses;
		
	/**
	 * Create and show the licensing rules creation wizards.
	 * @see com.sysavio.cms.rules.ui.client.common.RulePanel#createPanel()
	 */
	@Override
	protected void createPanel() {
		// Hidden again at the end of populateUi or in a failure callback.
		busyIndicator.center();
		// get licensing actions
		// since this is a static list and unlikely to change, if we have
		// loaded it then there is no need to reload and we can get right to work
		if (LicensingRule.cachedLoaded() == false) {
			// When the action is already cached, only the license fetch runs, and its callback
			// alone completes the load.
			getAvailableActions();
		}
		// getLicenses
		getAvailableLicenses();
	}
	
	
	/**
	 * Called only from notifyDoneWithAsync, so the cached action and availableLicenses are both
	 * set when it runs.
	 */
	private void populateUi() {
		
		setStyleName("rule-panel");
		resetMessagePanel();
        
        setHeaderLabel(myConstants.newLicAssignmentRule(), myConstants.licAssignmentDetails());

        ruleNamePanel = new RuleNamePanel(ruleSet.getName(),
                ruleSet.isEnabled());
        UiStandardRule rule = null;
        // real licensing ui will only handle one rule; pull the single rule
        if (ruleSet != null) {
            // Only the first rule is edited; with an empty rule list, rule stays null and
            // LicensingRule is built without one.
            if (!(ruleSet.getRules().isEmpty())) {
                rule = (UiStandardRule) ruleSet.getRules().get(0);
            }
        }
        
        rulePanel = new LicensingRule(this.availableLicenses, rule);
        
        TabItem licRuleTabItem = new TabItem(
                myConstants.licensingCriteriaInstructions(), rulePanel);
        TabItem ruleNameTabItem = new TabItem(
                myConstants.ruleNameInstructions(), ruleNamePanel); 
        
        tabbedWizard = new TabbedWizard(licRuleTabItem, myConstants
                .wizardLicensingCriteria(), "");
        tabbedWizard.addTab(ruleNameTabItem, myConstants.wizardRuleName());
                
        addHistoryPanel(tabbedWizard);
        
        // Registers the header so the wizard can take its height into account.
        tabbedWizard.addHeightOffsettingWidget(headerPanel);
        
        add(tabbedWizard);
        
        ButtonWidget saveButton = createSaveButton();
        saveButton.addClickHandler(getSaveHandler());
        // Save, copy and cancel start hidden and are attached below as widgets shared by every
        // tab.
        saveButton.setVisible(false);
        
        ButtonWidget copyButton = createCopyButton();
        copyButton.addClickHandler(getCopyHandler());
        copyButton.setVisible(false);
        // A new rule set has nothing saved to copy yet, so copying is disabled for it.
        if (ruleSet.isNew()) {
          copyButton.setEnabled(false);
        }
        
        ButtonWidget cancelButton = createCancelButton();
        cancelButton.addClickHandler(getDefaultCancelHandler());
        cancelButton.setVisible(false);
        
        tabbedWizard.addCommonBottomWidget(saveButton);
        tabbedWizard.addCommonBottomWidget(copyButton);
        tabbedWizard.addCommonBottomWidget(cancelButton);

        // The wizard is shown according to whether the rule set is new and whether this panel is
        // in copy mode.
        tabbedWizard.show(ruleSet.isNew(), isCopy());

        registerMessageListener(tabbedWizard);

        // request the field tree for the licensing rule criteria
        FieldSelector.getTree(CriteriaType.RULE_CONDITION_LHS_LICRULE, UiCriteriaMode.EPISODE.component(Component.RULES));
        busyIndicator.hide();
	}
	
	/**
	 * Request the list of available actions from the server.
	 */
	private void getAvailableActions() {
		UiActionServiceAsync actionService = GWT.create(UiActionService.class);
		// Only actions of the licensing package are requested.
		actionService.getActions(Packages.LICENSING, new NeptuneAsyncCallback<List<UIAction>>() {
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				// A null throwable produces an empty alert rather than a NullPointerException.
				Window.alert(caught == null ? "" : caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(List<UIAction> result) {
				// Exactly one action is required; a null or differently sized list alerts and
				// hides the indicator without calling notifyDoneWithAsync, so the wizard is never
				// built.
				if (result == null || result.size() != 1) {
					// there should be only one LicRule action!!
					Window.alert("ERROR: There should only be one action available for Licensing Assignment.");
					busyIndicator.hide();
				} else {
					// keep it for the shared class
					LicensingRule.setCachedBlankAction(result.get(0));
					// and let us know if we are ready to go.
					notifyDoneWithAsync();
				}
			}
		});
	}
	
	/**
	 * Fetch the available licenses from the server.
	 */
	private void getAvailableLicenses() {
		UiLicenseDataProviderAsync licFetcher = GWT.create(UiLicenseDataProvider.class);
		licFetcher.getAvailableLicenses(new NeptuneAsyncCallback<List<UiLicense>>() {
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				Window.alert(caught == null ? "" : caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(List<UiLicense> result) {
				// If the server returns null, availableLicenses stays null and notifyDoneWithAsync
				// will not build the UI.
				availableLicenses = result;
				notifyDoneWithAsync();				
			}
		});
	}
	
	
	/**
	 * Make sure we have all the data.  Because we are making 2 separate asynch calls to the server, we 
	 * will need to know when it is ok to actually populate the ui.  This method determines when that is safe
	 * to do.
	 */
	private void notifyDoneWithAsync() {
		// The two calls can finish in either order. For example, if licenses arrive first while
		// the action is not cached, this check fails and nothing happens; when the action callback
		// then caches it and calls here, both conditions hold and the UI is built.
		if (LicensingRule.cachedLoaded() && availableLicenses != null) {
			// safe to populateUI
			populateUi();
		}
	}

    /**
     * Save licensing assignment rule panel save button.
     * @return ClickHandler instance
     */
    private ClickHandler getSaveHandler() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Any invalid tab stops the save before anything is sent.
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }

                final ButtonWidget button = (ButtonWidget) event.getSource();
                UIRuleSet ruleset = new UIRuleSet();
                // Reusing the loaded rule set's id makes the save apply to that rule set; name and
                // enabled state come from the name panel.
                ruleset.setId(ruleSet.getId());
                ruleset.setEnabled(ruleNamePanel.isEnabled());
                ruleset.setName(ruleNamePanel.getRuleName());

                // License assignment rule sets always run globally in the licensing package, with
                // an empty title filter.
                ruleset.setRunOnGlobal(true);
                ruleset.setPackageId(Packages.LICENSING);
                ruleset.setTitleFilter(new UITitleFilter());
                List<UiRule> rules = new ArrayList<UiRule>(1);
                rules.add(rulePanel.getRule());
                ruleset.setRules(rules);
                // Disabled to block repeat submits while the request is pending; both callbacks
                // enable it again.
                button.setEnabled(false);
                rulesService.saveRuleSet(ruleset,
                        new NeptuneAsyncCallback<Integer>() {
                            public void onNeptuneFailure(Throwable caught) {
                                
                                // Handle Licensing Assignment rule
                                button.setEnabled(true);
                                // Service errors are turned into messages shown in the panel, rule
                                // sets still tied to a job are passed to handleSiteJobAssoc, and
                                // anything else is shown in an alert.
                                if (caught instanceof RuleServiceException) {
                                    List<String> messages = ErrorMessageBuilder
                                            .getErrorMessages(
                                                    (RuleServiceException) caught);
                                showErrorMessages(messages);
                               } else if (caught instanceof UiRuleSetsAssocWJobExpception) {
                                   handleSiteJobAssoc((UiRuleSetsAssocWJobExpception)caught);
                               } else {
                                    Window.alert(caught == null ? "" : caught
                                            .getMessage());
                                }
                            }

                            @Override
                            public void onNeptuneSuccess(Integer result) {
                              resetMessagePanel();
                              button.setEnabled(true);
                                // After a successful save the listing for the loaded rule set's
                                // package is shown.
                                RulesComponent.getInstance()
                                        .setRuleListingAnchor(
                                                ruleSet.getPackageId());
                               }
                        });
            }
        };
    }

    /**
     * Left empty because the save callback in getSaveHandler handles its own failures.
     */
    @Override
    protected void handleNeptuneFailure(ButtonWidget button,
            UIRuleSet ruleset, Throwable caught) {
    	// failures are handled in the save callback
    }

    /**
     * Copy handler for the licensing assignment rule.
     * @return ClickHandler instance
     */
    private ClickHandler getCopyHandler() {
        return new ClickHandler() {

            public void onClick(ClickEvent event) {
                // this will not actually happen as the button will be disabled if the 
            	// user is copying from a new rule.
            	setCopy(true);
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }
                
                final ButtonWidget button = (ButtonWidget) event.getSource();
                UIRuleSet copyRuleSet = new UIRuleSet();
                // An id of -1 marks the copy as a rule set not yet saved; its name is derived from
                // the current name by updateRuleCopyName.
                copyRuleSet.setId(-1);
                String old = ruleNamePanel.getRuleName();          
                copyRuleSet.setName(updateRuleCopyName(old));
                copyRuleSet.setEnabled(ruleNamePanel.isEnabled());
                copyRuleSet.setRunOnGlobal(true);
                copyRuleSet.setPackageId(ruleSet.getPackageId());
                List<UiRule> rules = new ArrayList<UiRule>(1);
                // The rule is taken through the copy variant of getRule.
                rules.add(rulePanel.getRule(true));
                copyRuleSet.setRules(rules);
                copyRuleSet.setTitleFilter(new UITitleFilter());
                button.setEnabled(false);
                // Nothing is saved here; the anchor is switched to a new rule, the loaded flag is
                // reset and the panel is reloaded with the copy, leaving this button disabled.
                RulesComponent.getInstance().setNewRuleAnchor(
                        copyRuleSet.getPackageId(),
                        Boolean.valueOf(false));
                loadedFlagReset();
                setRule(copyRuleSet);
            }
        };
    }
	

}
