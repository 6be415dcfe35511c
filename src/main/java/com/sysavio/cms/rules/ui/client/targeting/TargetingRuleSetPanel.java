/*
 * Builds and runs the editor for a targeting rule set. populateUi assembles a tabbed wizard with a
 * title filter tab, a site tab when the "Sites" feature is available, and a rule name tab, then
 * adds save, copy and cancel buttons according to the user's roles. Save and copy both build a
 * fresh UIRuleSet from the current tab contents through buildRuleSet; only save sends it to the
 * rules service. If the service rejects a save because not all dependency sites are selected,
 * handleNeptuneFailure asks the user and resends the same rule set with skipCheck set to true, so
 * that field carries state from the first attempt into the retry.
 */
package com.sysavio.cms.rules.ui.client.targeting;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesUtils;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.TabItem;
import com.sysavio.cms.rules.ui.client.common.TabbedWizard;
import com.sysavio.cms.rules.ui.client.common.TitleFilterPanel;
import com.sysavio.cms.rules.ui.client.common.site.SiteSelector;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.error.RuleTargetingDoesntHaveAllDependencySites;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

/**
 * A targeting rule set view.
 */
public class TargetingRuleSetPanel extends RulePanel {

    private TabbedWizard tabbedWizard;
    private RuleNamePanel ruleNamePanel;
    private TitleFilterPanel panelTitleFilter;
    private SiteSelector siteSelector;
    /**
     * Boxed and null until the first save click; it is unboxed when passed to ruleSaveExecute, so
     * it must be assigned before that call, as both callers do.
     */
    private Boolean skipCheck;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUnload() {
        super.onUnload();
        // Hides the indicator that createPanel and ruleSaveExecute centre, so it is not left
        // showing after the panel is removed.
        busyIndicator.hide();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createPanel() {
        busyIndicator.center();
        populateUi();

        // validate the rollback
        if (ruleSet.getRevision() > 0) {
            validateRollback(tabbedWizard);
        }
        busyIndicator.hide();
    }

    private void populateUi() {
        setStyleName("rule-panel");

        resetMessagePanel();

        setHeaderLabel(myConstants.newTargetingRule(), myConstants.targetingRuleDetails());

        this.ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
        this.panelTitleFilter = new TitleFilterPanel(ruleSet);

        TabItem titleFilterTabItem = new TabItem(myConstants.wizFilterInstruct(), this.panelTitleFilter);
        TabItem ruleNameTabItem = new TabItem(myConstants.ruleNameInstructions(), this.ruleNamePanel);

        this.tabbedWizard = new TabbedWizard(titleFilterTabItem, myConstants.wizardTitleFilter(), "");

        // When the feature is off, siteSelector stays null and buildRuleSet leaves the sites of
        // the built rule set unset.
        if (RulesUtils.isFeatureAvailable("Sites")) {
            // Only a new rule set with no sites gets an empty selector; any other rule set opens
            // with its stored sites preselected.
            if (ruleSet.isNew() && ruleSet.getSites().isEmpty()) {
                this.siteSelector = new SiteSelector();
            } else {
                this.siteSelector = new SiteSelector(ruleSet.getSites());
            }
            TabItem siteSelectorTabItem = new TabItem(myConstants.targetSiteSelectInstructions(), this.siteSelector);
            this.tabbedWizard.addTab(siteSelectorTabItem, myConstants.sitesLabel());
        }

        this.tabbedWizard.addTab(ruleNameTabItem, myConstants.wizardRuleName());

        addHistoryPanel(this.tabbedWizard);

        this.tabbedWizard.addHeightOffsettingWidget(headerPanel);
        add(this.tabbedWizard);

        ButtonWidget cancelButton = createCancelButton();
        cancelButton.addClickHandler(getDefaultCancelHandler());
        cancelButton.setVisible(false);

        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();

        // Reads as MODIFY or (new and CREATE): a CREATE-only user gets save and copy only for a
        // new rule set, and a user with neither role gets only the cancel button.
        if (security.isUserInRole(Permissions.MODIFY)
            || (ruleSet.isNew()) && security.isUserInRole(Permissions.CREATE)) {

            ButtonWidget saveButton = createSaveButton();
            saveButton.addClickHandler(getSaveHandler());
            saveButton.setVisible(false);
            this.tabbedWizard.addCommonBottomWidget(saveButton);

            ButtonWidget copyButton = createCopyButton();
            copyButton.addClickHandler(getCopyHandler());
            copyButton.setVisible(false);
            this.tabbedWizard.addCommonBottomWidget(copyButton);

            // A new rule set has nothing saved to copy from, so copy starts disabled.
            if (ruleSet.isNew()) {
                copyButton.setEnabled(false);
            }
        }

        this.tabbedWizard.addCommonBottomWidget(cancelButton);
        this.tabbedWizard.show(ruleSet.isNew(), isCopy());
        registerMessageListener(this.tabbedWizard);
        FieldSelector.getTree(CriteriaType.SEARCH_CONDITION_LHS, UiCriteriaMode.EPISODE);
    }

    private ClickHandler getSaveHandler() {
        return new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // On failed validation the handler returns before the button is disabled, so the
                // user can correct the input and click again.
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }
                ButtonWidget button = (ButtonWidget) event.getSource();
                // Disabled before the request so a second click cannot send a duplicate save; the
                // button is handed on to the callback.
                button.setEnabled(false);
                UIRuleSet ruleset = buildRuleSet("save");
                // Reset on every click so the first attempt always runs the dependency-site check,
                // even after an earlier confirmed retry set it to true.
                setSkipCheck(false);

                ruleSaveExecute(button, ruleset, getSkipCheck());
            }
        };
    }

    private void ruleSaveExecute(ButtonWidget button, UIRuleSet ruleset, boolean skipCheck) {

        busyIndicator.center();
        // The rollback message is stored only for a revision whose rollback was not successful,
        // and before the asynchronous save starts.
        if (ruleset.getRevision() > 0 && !ruleset.isRollbackSuccessful()) {
            RulesComponent.getInstance().setRollbackSuccessfulMsg(
                    ruleMessages.rollbackWithInteractionMsg(ruleset.getId(), ruleset.getRevision()));
        }

        rulesService.saveRuleSet(ruleset, skipCheck, saveRuleSetCallback(button, ruleset));
    }

    private ClickHandler getCopyHandler() {
        return new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The copy flag is set before validation runs.
                setCopy(true);
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }
                ButtonWidget button = (ButtonWidget) event.getSource();
                UIRuleSet copyRuleSet = buildRuleSet("copy");

                button.setEnabled(false);
                // No service call is made for a copy; the built rule set replaces the panel's rule
                // through setRule, with the loaded flag reset first.
                RulesComponent.getInstance().setNewRuleAnchor(copyRuleSet.getPackageId(), false);
                loadedFlagReset();
                setRule(copyRuleSet);
            }
        };
    }

    private UIRuleSet buildRuleSet(String operation) {
        // The local ruleset is built only from widget contents; the field ruleSet is read only for
        // its revision data.
        UIRuleSet ruleset = new UIRuleSet();
        buildRuleSetBasicInfo(ruleset, this.ruleNamePanel.getRuleName(), operation);
        ruleset.setEnabled(this.ruleNamePanel.isEnabled());

        if (this.siteSelector != null) {
            ruleset.setSites(this.siteSelector.getSelectedSites());
        }
        ruleset.setPackageId(Packages.TARGETING);
        ruleset.setTitleFilter(this.panelTitleFilter.getTitleFilter());

        // Revision and rollback state pass to the new object only for a positive revision,
        // matching the checks in createPanel and ruleSaveExecute.
        if (ruleSet.getRevision() > 0) {
            ruleset.setRevision(ruleSet.getRevision());
            ruleset.setRollbackSuccessful(ruleSet.isRollbackSuccessful());
        }
        return ruleset;
    }

    /**
     * @return the skipCheck
     */
    public Boolean getSkipCheck() {
        return skipCheck;
    }

    /**
     * @param skipCheck the skipCheck to set
     */
    public void setSkipCheck(Boolean skipCheck) {
        this.skipCheck = skipCheck;
    }
    
    /**
     * Any other failure, or a declined confirmation, falls through to executionOnNeptuneFailure.
     */
    @Override
    protected void handleNeptuneFailure(ButtonWidget button, UIRuleSet ruleset, Throwable caught) {
    	// ask the user whether to save anyway, i.e. save again with skipCheck set to true
    	if (caught instanceof RuleTargetingDoesntHaveAllDependencySites
    			&& Window.confirm(myConstants.warningNotAllDependentSitesAreSelected())) {
    		setSkipCheck(true);
    		// Resends the same rule set and button as the first attempt, this time with the
    		// dependency-site check skipped.
    		ruleSaveExecute(button, ruleset, getSkipCheck());
    	} else {
    		executionOnNeptuneFailure(caught);
    	}
	}

}
