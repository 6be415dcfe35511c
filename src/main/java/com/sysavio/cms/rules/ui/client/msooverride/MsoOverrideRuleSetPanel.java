package com.sysavio.cms.rules.ui.client.msooverride;

import com.google.common.base.Joiner;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.UiActionServiceAsync;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.TabItem;
import com.sysavio.cms.rules.ui.client.common.TabbedWizard;
import com.sysavio.cms.rules.ui.client.common.TitleFilterPanel;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIMSORevisionRuleSet;
import com.sysavio.cms.rules.ui.client.data.UIMSORuleSet;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.normalization.NormalizationActionBox;
import com.sysavio.cms.rules.ui.client.normalization.NormalizationRulePanel;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.ArrayList;
import java.util.List;

public class MsoOverrideRuleSetPanel extends RulePanel
{
    /** tabbed panel. */
    private TabbedWizard tabbedWizard;

    /** Title Filter Panel. */
    private TitleFilterPanel panelTitleFilter;
    /** MSO Select Panel. */
    private MsoPanel msoPanel;
    /** Normalization Rule Panel. */
    private NormalizationRulePanel normPanel;
    /** Rule Name Panel. */
    private RuleNamePanel ruleNamePanel;

    @Override
    protected void onUnload()
    {
        super.onUnload();
        // Hidden on unload so the indicator does not stay up if an asynchronous load is still
        // running when the panel goes away.
        busyIndicator.hide();
    }

    @Override
    protected void createPanel()
    {
        busyIndicator.center();

        // only populate the action lists once per session
        if (!NormalizationActionBox.cacheLoaded())
        {
            // On success, populateUi runs from the callback after the actions are cached.
            loadNormalizationActionsAsync();
        }
        else
        {
            populateUi();

            // When the actions are cached already, the indicator is hidden here. Otherwise the
            // asynchronous load callbacks hide it.
            busyIndicator.hide();
        }
    }

    /**
     * Populate a new MSOOverride rule wizard.
     */
    private void populateUi()
    {
        setStyleName("rule-panel");
        resetMessagePanel();

        setHeaderLabel(myConstants.newMsoOverrideRule(), myConstants.msoOverrideDetails());

        ruleNamePanel = new RuleNamePanel(ruleSet.getName(), ruleSet.isEnabled());
        panelTitleFilter = new TitleFilterPanel(ruleSet);
        normPanel = new NormalizationRulePanel(ruleSet.getRules(),true);

        // Revision rule sets pass this panel so MsoPanel can run validateMsoRollback once the MSOs
        // arrive. Any other rule set is cast to UIMSORuleSet.
        if (ruleSet instanceof UIMSORevisionRuleSet)
        {
            msoPanel = new MsoPanel(((UIMSORevisionRuleSet) ruleSet).getMsoIds(), this);
        }
        else
        {
            msoPanel = new MsoPanel(((UIMSORuleSet) ruleSet).getMsoIds());
        }

        TabItem titleFilterTabItem = new TabItem(myConstants.wizFilterInstruct(), panelTitleFilter);
        TabItem normRuleTabItem = new TabItem(myConstants.msoRuleInstruct(), normPanel);
        TabItem ruleNameTabItem = new TabItem(myConstants.ruleNameInstructions(), ruleNamePanel);
        TabItem msoTabItem = new TabItem(myConstants.msoSelectPanelInstructions(), msoPanel);

        // The MSO selection is the first tab, and the other tabs follow in the order they are
        // added.
        tabbedWizard = new TabbedWizard(msoTabItem, myConstants.mso(), "");
        tabbedWizard.addTab(titleFilterTabItem, myConstants.wizardTitleFilter());
        tabbedWizard.addTab(normRuleTabItem, myConstants.wizardNormalization());
        tabbedWizard.addTab(ruleNameTabItem, myConstants.wizardRuleName());

        //add history panel
        addHistoryPanel(tabbedWizard);

        //This is to let the content panel ONLY contain the area between the header and the bottom buttons
        //So the header will stay at top (can not be scrolled) and all tab contents will be scrolled together
        tabbedWizard.addHeightOffsettingWidget(headerPanel);

        add(tabbedWizard);

        ButtonWidget cancelButton = createCancelButton();

        cancelButton.addClickHandler(getDefaultCancelHandler());
        cancelButton.setVisible(false);

        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();

        // Add Save and Copy buttons only if user has Modify permission, or Create permission for a new rule
        if (security.isUserInRole(Permissions.MODIFY) ||
            (ruleSet.isNew() && security.isUserInRole(Permissions.CREATE)))
        {
            ButtonWidget saveButton = createSaveButton();
            saveButton.addClickHandler(getSaveHandler());
            saveButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(saveButton);

            ButtonWidget copyButton = createCopyButton();
            copyButton.addClickHandler(getCopyHandler());
            copyButton.setVisible(false);
            tabbedWizard.addCommonBottomWidget(copyButton);

            // If this is a new rule, the Copy button shouldn't be enabled.
            if (ruleSet.isNew())
                copyButton.setEnabled(false);
        }
        tabbedWizard.addCommonBottomWidget(cancelButton);

        // Called after every bottom button has been added, so the wizard can set up all of them.
        tabbedWizard.show(ruleSet.isNew(), isCopy());

        // Listen for error or reset messages from the wizard panels.
        registerMessageListener(tabbedWizard);

        // Load the MSOs and pre-select the ones of this rule set.
        msoPanel.selectMsos();

        // Set up the criteria panels
        FieldSelector.initialize(CriteriaType.RULE_CONDITION_LHS, UiCriteriaMode.EPISODE);
        // Both left-hand criteria types are set up for episode mode, because the title filter and
        // normalization panels may use either one.
        FieldSelector.initialize(CriteriaType.SEARCH_CONDITION_LHS, UiCriteriaMode.EPISODE);
    }

    /**
     * Show a warning message if any of the MSOs are not part of this rollback version.
     * If in normal editor, do nothing.
     */
    public void validateMsoRollback()
    {
        // A revision above 0 means a rollback version is shown. In the normal editor (revision 0)
        // nothing is checked.
        if (ruleSet.getRevision() > 0)
        {
            List<String> missingMsos = constructMissingMsos();
        
            // For example, two deleted MSOs give "East(3), West(7)". When none are missing, an
            // empty string is passed on.
            String missingMsosMsg = missingMsos.isEmpty() ? "" : ruleMessages.msoNotExistInThisRevision(Joiner.on(", ").join(missingMsos));
            validateRollback(tabbedWizard, missingMsosMsg);
        }
    }

    /**
     * Go over list of deleted MSOs and construct a list of "missing MSOs" by its name and id
     * @return
     */
    private List<String> constructMissingMsos()
    {
        List<String> missingMsos = new ArrayList<String>();
        
        // loop on msos to find deleted ones and then get their name and id
        List<UiMso> uiMsos = ((UIMSORevisionRuleSet)ruleSet).getMsos();
        // The cast above is valid only because this is reached from validateMsoRollback when the
        // revision is above 0. A null or empty list means nothing is missing.
        if (uiMsos == null || uiMsos.isEmpty())
        {
            return missingMsos;
        }
        
        for (UiMso uiMso : uiMsos)
        {
            if (uiMso.isDeleted())
            {
                // For example, name "East" and id 12 give "East(12)".
                String info = uiMso.getName() + "(" + uiMso.getId() + ")";

                missingMsos.add(info);
            }
        }
        
        return missingMsos;
    }

    @Override
    public void setRule(UIRuleSet ruleSet)
    {
        // A new rule that is not a copy starts from an empty UIMSORuleSet. A copy keeps the built
        // rule set, so its fields stay filled in.
        if (ruleSet.isNew() && !isCopy())
            this.ruleSet = new UIMSORuleSet();
        else
            this.ruleSet = ruleSet;

        loadedFlagReset();
        load();
    }

    /**
     * Asynchronously load available normalization actions and then populateUi().
     */
    private void loadNormalizationActionsAsync()
    {
        UiActionServiceAsync actionService = (UiActionServiceAsync) GWT.create(UiActionService.class);

        actionService.getActions(Packages.NORMALIZATION,
            new NeptuneAsyncCallback<List<UIAction>>()
            {
                public void onNeptuneFailure(Throwable caught)
                {
                    busyIndicator.hide();

                    // A null throwable gives an empty alert.
                    Window.alert(caught == null ? "" : caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(List<UIAction> result)
                {
                    // Cached before populateUi so later panels skip the server call, because
                    // createPanel checks cacheLoaded().
                    NormalizationActionBox.setActionsListCache(result);
                    populateUi();
                    busyIndicator.hide();
                }
            });
    }

    /**
     * Save.
     *
     * @return
     */
    private ClickHandler getSaveHandler()
    {
        ClickHandler saveHandler = new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                resetMessagePanel();
                if (!tabbedWizard.validateAllItems())
                    return;

                ButtonWidget button = (ButtonWidget) event.getSource();
                // Disabled before the save request so a second click cannot send the rule set
                // twice.
                button.setEnabled(false);

                UIRuleSet ruleset = buildRuleSet("save");
                if ((ruleset.getRevision() > 0) && (!ruleset.isRollbackSuccessful()))
                {
                    // This is the message which will be displayed to the user if the rollback was successful.
                    // The message will displayed in the rules list screen if the rollback save interaction was successful.
                    RulesComponent.getInstance().setRollbackSuccessfulMsg(ruleMessages.rollbackWithInteractionMsg(ruleset.getId(), ruleset.getRevision()));
                }
                rulesService.saveRuleSet(ruleset, saveRuleSetCallback(button));
            }
        };

        return saveHandler;
    }

    /**
     * Copy the current rule.
     *
     * @return
     */
    private ClickHandler getCopyHandler()
    {
        ClickHandler copyHandler = new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // setRule below checks isCopy(). Without this, a new-looking copy would be
                // replaced by an empty rule set.
                setCopy(true);

                if (!tabbedWizard.validateAllItems())
                    return;

                // make the copy button unavailable
                ButtonWidget button = (ButtonWidget)event.getSource();

                // Built with "copy", so the normalization rules are collected in copy mode.
                UIMSORuleSet copyRuleSet = (UIMSORuleSet)buildRuleSet("copy");

                button.setEnabled(false);

                RulesComponent.getInstance().setNewRuleAnchor(copyRuleSet.getPackageId(), false);

                // we need to reset "loaded" flag so that the methods within "setRule" can be called again.
                loadedFlagReset();

                // show the copy as if it's a new rule
                setRule(copyRuleSet);
            }
        };

        return copyHandler;
    }

    /**
     * Build Rule Set.
     *
     * @param operation
     *            - "save" or "copy"
     * @return
     */
    private UIRuleSet buildRuleSet(String operation)
    {
        // Always a fresh UIMSORuleSet, even when a revision rule set is being edited. The revision
        // state is copied over below.
        UIMSORuleSet ruleset = new UIMSORuleSet();

        buildRuleSetBasicInfo(ruleset, ruleNamePanel.getRuleName(), operation);
        ruleset.setEnabled(ruleNamePanel.isEnabled());
        // MSO override rules are always saved with run-on-global off.
        ruleset.setRunOnGlobal(false);

        ruleset.setPackageId(Packages.MSOOVERRIDE);
        ruleset.setMsoIds(msoPanel.getSelectedMsos());

        ruleset.setRules(normPanel.getRules(operation.equals("copy")));
        ruleset.setTitleFilter(panelTitleFilter.getTitleFilter());

        // Only rollback revisions carry a revision number and a rollback flag. For other rules
        // both keep their defaults.
        if (ruleSet.getRevision() > 0)
        {
            ruleset.setRevision(ruleSet.getRevision());
            ruleset.setRollbackSuccessful(ruleSet.isRollbackSuccessful());
        }

        return ruleset;
    }

    @Override
    protected void handleNeptuneFailure(ButtonWidget button, UIRuleSet ruleset, Throwable caught)
    {
        // The button and the rule set are not used here. Only the error is handled.
        executionOnNeptuneFailure(caught);
    }
}
