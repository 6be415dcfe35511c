/*
 * Shows the wizard for creating, editing or copying a prioritization rule set. createPanel first
 * makes sure the action template shared by PrioritizationRulePanel is cached, fetching it from the
 * action service if needed, and only then runs populateUi. populateUi assembles the tabs and the
 * buttons the user's roles allow. Save and Copy both validate every tab and call buildRuleSet,
 * which gathers name, enabled flag, sites, rules and title filter into a new UIRuleSet. Save sends
 * that rule set to the rules service, while Copy hands the unsaved copy back to the panel through
 * setRule.
 */
package com.sysavio.cms.rules.ui.client.prioritization;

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
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.TabItem;
import com.sysavio.cms.rules.ui.client.common.TabbedWizard;
import com.sysavio.cms.rules.ui.client.common.TitleFilterPanel;
import com.sysavio.cms.rules.ui.client.common.site.SiteSelectionPanel;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.List;

public class PrioritizationRuleSetPanel extends RulePanel {

    private TabbedWizard tabbedWizard;
    private RuleNamePanel ruleNamePanel;
    private TitleFilterPanel panelTitleFilter;
    private PrioritizationRulePanel prioritizationPanel;
    private SiteSelectionPanel siteSelectionPanel;
    private I18nRulesConstants constants = new I18nRulesConstants();

    /**
     * Create panel widgets, so that they are available for populating with data when the
     * server service returns data.
     */
    @Override
    protected void createPanel() {
        // The indicator is centred before any work and hidden at the end of this method. On the
        // fetch path, that hide runs right after the request is sent, and the callback hides it
        // again on error.
        busyIndicator.center();
        // populateUi has to wait for the template, because PrioritizationRulePanel.getRules builds
        // its action from it.
        if (!PrioritizationRulePanel.cachedLoaded()) {
            // retrieve available actions and set the values of prioritization UI
            getAvailableActions();
        } else {
            populateUi();
        }

        busyIndicator.hide();
    }

    private void populateUi() {
        setStyleName("rule-panel");
        resetMessagePanel();
        setHeaderLabel(myConstants.newPrioritizationRule(), myConstants.prioritizationRuleDetails());

        // The name panel, title filter and priority panel are all built from the loaded ruleSet,
        // so an existing rule set opens with its stored values.
        ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
        panelTitleFilter = new TitleFilterPanel(ruleSet);
        prioritizationPanel = new PrioritizationRulePanel(ruleSet.getRules());

        TabItem titleFilterTabItem = new TabItem(myConstants.wizFilterInstruct(), panelTitleFilter);
        TabItem prioritizationRuleTabItem = new TabItem(myConstants.priorRuleInstruct(), prioritizationPanel);
        TabItem ruleNameTabItem = new TabItem(myConstants.ruleNameInstructions(), ruleNamePanel);

        // With the Sites feature, the wizard opens on a site tab followed by the title filter.
        // Without it, the title filter is the first tab and siteSelectionPanel stays null, which
        // buildRuleSet uses to skip sites.
        if (RulesUtils.isFeatureAvailable("Sites")) {
            siteSelectionPanel = getSiteSelectPanel();
            TabItem siteSelectionTabItem = new TabItem(myConstants.siteSelectInstructions(),
                            siteSelectionPanel);
            tabbedWizard = new TabbedWizard(siteSelectionTabItem, myConstants.sitesLabel(), "");
            tabbedWizard.addTab(titleFilterTabItem, myConstants.wizardTitleFilter());
        } else {
            tabbedWizard = new TabbedWizard(titleFilterTabItem, myConstants.wizardTitleFilter(), "");
        }
        tabbedWizard.addTab(prioritizationRuleTabItem, myConstants.wizardPrioritization());
        tabbedWizard.addTab(ruleNameTabItem, myConstants.wizardRuleName());
        addHistoryPanel(tabbedWizard);
        tabbedWizard.addHeightOffsettingWidget(headerPanel);
        add(tabbedWizard);
        // Cancel is offered to every user and is added after the save and copy buttons.
        ButtonWidget cancelButton = createCancelButton();
        cancelButton.addClickHandler(getDefaultCancelHandler());
        cancelButton.setVisible(false);

        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();

        // Save and Copy are offered to users with MODIFY, or with CREATE when the rule set is new.
        // For example, a CREATE-only user opening an existing rule set gets only Cancel.
        if (security.isUserInRole(Permissions.MODIFY)
                        || (ruleSet.isNew() && security.isUserInRole(Permissions.CREATE))) {
            ButtonWidget saveButton = createSaveButton();
            saveButton.addClickHandler(getSaveHandler());
            saveButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(saveButton);

            ButtonWidget copyButton = createCopyButton();
            copyButton.addClickHandler(getCopyHandler());
            copyButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(copyButton);

            // A new rule set has nothing saved to copy from, so its copy button starts disabled.
            if (ruleSet.isNew()) {
                copyButton.setEnabled(false);
            }
        }
        tabbedWizard.addCommonBottomWidget(cancelButton);
        tabbedWizard.show(ruleSet.isNew(), isCopy());

        registerMessageListener(tabbedWizard);

        FieldSelector.getTree(CriteriaType.SEARCH_CONDITION_LHS, UiCriteriaMode.EPISODE);

        // validateRollback runs only for revisions above zero, the same condition buildRuleSet
        // uses to carry the revision over.
        if (ruleSet.getRevision() > 0) {
            validateRollback(tabbedWizard);
        }
    }

    private ClickHandler getSaveHandler() {
        return new ClickHandler() {

            public void onClick(ClickEvent event) {
                // Nothing is built or sent unless every tab validates.
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }

                ButtonWidget button = (ButtonWidget) event.getSource();
                UIRuleSet ruleset = buildRuleSet("save");
                // The button is disabled before the asynchronous save, so it cannot be clicked
                // again while the request is out; the callback receives the button.
                button.setEnabled(false);
                // For a revision above zero whose rollback is not yet marked successful, a
                // rollback message naming the id and revision is registered with RulesComponent
                // before the save is sent.
                if (ruleset.getRevision() > 0 && !ruleset.isRollbackSuccessful()) {
                    RulesComponent.getInstance().setRollbackSuccessfulMsg(
                                    ruleMessages.rollbackWithInteractionMsg(ruleset.getId(), ruleset.getRevision()));
                }
                rulesService.saveRuleSet(ruleset, saveRuleSetCallback(button));
            }
        };
    }

    private UIRuleSet buildRuleSet(String operation) {
        UIRuleSet ruleset = new UIRuleSet();
        // operation is "save" or "copy", depending on which handler calls this method, and is
        // passed on together with the rule name.
        buildRuleSetBasicInfo(ruleset, ruleNamePanel.getRuleName(), operation);
        ruleset.setEnabled(ruleNamePanel.isEnabled());
        if (siteSelectionPanel != null) {
            ruleset.setRunOnGlobal(siteSelectionPanel.isRunOnGlobal());
            ruleset.setSites(siteSelectionPanel.getSites());
        }
        ruleset.setPackageId(Packages.PRIORITIZATION);
        // The priority panel always returns one rule with one action, so the rule set carries
        // exactly one rule.
        ruleset.setRules(prioritizationPanel.getRules());
        ruleset.setTitleFilter(panelTitleFilter.getTitleFilter());

        // Revision and rollback state come from the loaded ruleSet, not from the new object. They
        // are copied only for revisions above zero and are otherwise left unset here.
        if (ruleSet.getRevision() > 0) {
            ruleset.setRevision(ruleSet.getRevision());
            ruleset.setRollbackSuccessful(ruleSet.isRollbackSuccessful());
        }

        return ruleset;
    }

    private ClickHandler getCopyHandler() {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The copy flag is set before validation, so it stays set even when a failed check
                // returns early.
                setCopy(true);
                if (!tabbedWizard.validateAllItems()) {
                    return;
                }

                ButtonWidget button = (ButtonWidget) event.getSource();
                UIRuleSet copyRuleSet = buildRuleSet("copy");
                button.setEnabled(false);

                // The copy is not sent to the server here. The new-rule anchor is set, the loaded
                // flag is reset, and setRule hands the panel the unsaved copy.
                RulesComponent.getInstance().setNewRuleAnchor(copyRuleSet.getPackageId(),
                                Boolean.valueOf(false));
                loadedFlagReset();
                setRule(copyRuleSet);
            }
        };
    }

    /**
     * Called when the prioritization rules actions arrive back from the server.
     */
    private void notifyDoneWithAsync() {
        // attempt to populate UI
        if (PrioritizationRulePanel.cachedLoaded()) {
            populateUi();
        }
    }

    // populate the prioritization UI with action details from the server
    private void getAvailableActions() {
        // GWT.create builds the client proxy for UiActionService, and the request asks only for
        // actions of the prioritization package.
        UiActionServiceAsync actionService = GWT.create(UiActionService.class);
        actionService.getActions(Packages.PRIORITIZATION, new NeptuneAsyncCallback<List<UIAction>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // On failure the indicator is hidden and the user is alerted; populateUi never
                // runs, so the wizard is not built.
                busyIndicator.hide();
                Window.alert(constants.failToGetAction());
            }

            @Override
            public void onNeptuneSuccess(List<UIAction> result) {
                // Exactly one action is expected: it becomes the shared template and the UI is
                // then built. A null, empty or larger result alerts the user and leaves the panel
                // unpopulated.
                if (result != null && result.size() == 1) {
                    // set up any cached data we may have
                    PrioritizationRulePanel.setCachedBlankAction(result.get(0));

                    // populate the UI
                    notifyDoneWithAsync();
                } else {
                    Window.alert(constants.prioritizationShouldHaveOneAction());
                    busyIndicator.hide();
                }
            }
        });
    }

    @Override
    protected void onUnload() {
        // Hiding the indicator on unload keeps it from staying on screen if the panel is left
        // while the action request is still pending.
        super.onUnload();
        busyIndicator.hide();
    }

    @Override
    protected void handleNeptuneFailure(ButtonWidget button, UIRuleSet ruleset, Throwable caught) {
        // Both button and ruleset are ignored; only the error is passed on to
        // executionOnNeptuneFailure.
        executionOnNeptuneFailure(caught);
    }
}
