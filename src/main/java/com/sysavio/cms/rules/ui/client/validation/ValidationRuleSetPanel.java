/*
 * Builds the tabbed wizard for creating, editing, copying or rolling back a validation rule set.
 * createPanel first makes sure the validation actions are cached in ValidationRule, fetching them
 * from the remote action service when needed, and only then runs populateUi to assemble the tabs,
 * buttons and field selectors. Save and copy both validate every tab and assemble a fresh
 * UIRuleSet through buildRuleSet; save sends it to the rules service, while copy loads it back
 * into this panel. The site tab and site fields exist only when the Sites feature is on.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesUtils;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.UiActionServiceAsync;
import com.sysavio.cms.rules.ui.client.common.Permissions;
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

public class ValidationRuleSetPanel extends RulePanel {
	private TabbedWizard tabbedWizard;
	private ValidationRuleNamePanel ruleNamePanel;
	private TitleFilterPanel panelTitleFilter;
	private ValidationRulePanel panelValidation;
	/**
	 * Stays null unless the Sites feature is available; the save and build steps treat null as
	 * meaning no site data applies.
	 */
	private SiteSelectionPanel siteSelectionPanel;

	@Override
	protected void onUnload() {
		super.onUnload();
		// Hides the busy indicator when the panel is removed from the page.
		busyIndicator.hide();
	}

	/**
	 * Creates rule set panel on UI.
	 */
	public void createPanel() {
		busyIndicator.center();

		// With an empty cache, the UI is built later in the lookup's success callback, so in that
		// branch the hide below runs before the response arrives.
		if (!ValidationRule.cacheLoaded()) {
			getActionLookupAsync();
		} else {
			populateUi();
		}

		busyIndicator.hide();
	}

	private void populateUi() {
		setStyleName("rule-panel");
		resetMessagePanel();

		setHeaderLabel(myConstants.newValidationRule(), myConstants.validationRuleDetails());

		// ruleSet is the loaded rule set held by the base panel; its values seed the panels, which
		// later supply the edited values.
		ruleNamePanel = new ValidationRuleNamePanel(ruleSet.getName(), ruleSet.isEnabled(),
				ruleSet.getIsEmailNotify());
		panelValidation = new ValidationRulePanel(ruleSet);
		// A change of criteria mode in the title filter is passed straight to the validation
		// panel.
		panelTitleFilter = new TitleFilterPanel(new SelectionHandler<UiCriteriaMode>() {
			@Override
			public void onSelection(final SelectionEvent<UiCriteriaMode> event) {
				panelValidation.setCriteriaMode(event.getSelectedItem());
			}
		}, ruleSet);

		TabItem titleFilterTabItem = new TabItem(myConstants.wizFilterInstruct(), panelTitleFilter);
		TabItem validationTabItem = new TabItem(myConstants.validationCriteriaInstructions(), panelValidation);
		TabItem ruleNameTabItem = new TabItem(myConstants.ruleNameInstructions(), ruleNamePanel);

		// create the wizard (different flows if sites are present)

		if (RulesUtils.isFeatureAvailable("Sites")) {
			// site selection becomes the first tab
			siteSelectionPanel = getSiteSelectPanel();
			TabItem siteSelectionTabItem = new TabItem(myConstants.siteSelectInstructions(), siteSelectionPanel);

			tabbedWizard = new TabbedWizard(siteSelectionTabItem, myConstants.sitesLabel(), "");
			tabbedWizard.addTab(titleFilterTabItem, myConstants.wizardTitleFilter());

		} else {
			tabbedWizard = new TabbedWizard(titleFilterTabItem, myConstants.wizardTitleFilter(), "");
		}

		tabbedWizard.addTab(validationTabItem, myConstants.wizardValidationCriteria());
		tabbedWizard.addTab(ruleNameTabItem, myConstants.wizardRuleName());

		addHistoryPanel(tabbedWizard);
		tabbedWizard.addHeightOffsettingWidget(headerPanel);

		add(tabbedWizard);

		ButtonWidget cancelButton = createCancelButton();
		cancelButton.addClickHandler(getDefaultCancelHandler());
		cancelButton.setVisible(false);

		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
		// Because && binds tighter than ||, save and copy appear for users with MODIFY, or for
		// users with CREATE when the rule set is new.
		if (security.isUserInRole(Permissions.MODIFY) || ruleSet.isNew() && security.isUserInRole(Permissions.CREATE)) {
			ButtonWidget saveButton = createSaveButton();
			saveButton.addClickHandler(getSaveHandler());
			saveButton.setVisible(false);
			tabbedWizard.addCommonBottomWidget(saveButton);

			ButtonWidget copyButton = createCopyButton();
			copyButton.addClickHandler(getCopyHandler());
			copyButton.setVisible(false);
			tabbedWizard.addCommonBottomWidget(copyButton);

			// A rule set that has never been saved cannot be copied.
			if (ruleSet.isNew()) {
				copyButton.setEnabled(false);
			}
		}

		tabbedWizard.addCommonBottomWidget(cancelButton);

		tabbedWizard.show(ruleSet.isNew(), isCopy());

		registerMessageListener(tabbedWizard);

		// New rule sets and episode filters set both left-hand field selectors to episodes; only
		// an existing non-episode filter switches them to series.
		if (ruleSet.isNew() || ruleSet.getTitleFilter().getCriteriaMode().equals(UiCriteriaMode.EPISODE)) {
			FieldSelector.initialize(CriteriaType.RULE_CONDITION_LHS, UiCriteriaMode.EPISODE);
			FieldSelector.initialize(CriteriaType.SEARCH_CONDITION_LHS, UiCriteriaMode.EPISODE);
		} else {
			FieldSelector.initialize(CriteriaType.RULE_CONDITION_LHS, UiCriteriaMode.SERIES);
			FieldSelector.initialize(CriteriaType.SEARCH_CONDITION_LHS, UiCriteriaMode.SERIES);
		}

		// A revision above zero marks a rollback, which is checked after the wizard is shown.
		if (ruleSet.getRevision() > 0) { // rollback
			validateRollback(tabbedWizard);
		}
	}

	private void getActionLookupAsync() {
		UiActionServiceAsync actionService = GWT.create(UiActionService.class);
		actionService.getActions(Packages.VALIDATION, new NeptuneAsyncCallback<List<UIAction>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				// On failure the UI is not populated; a null throwable gives an empty alert.
				Window.alert(caught == null ? "" : caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(List<UIAction> result) {
				// Caching first lets later panels skip the remote lookup, since createPanel checks
				// ValidationRule.cacheLoaded.
				ValidationRule.setCachedActions(result);

				populateUi();
			}
		});
	}

	private ClickHandler getSaveHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				resetMessagePanel();
				if (!tabbedWizard.validateAllItems()) {
					return; // No need to do anything. Each tab displays error messages.
				}

				ButtonWidget button = (ButtonWidget) event.getSource();
				// The button stays disabled against repeated submissions; it is re-enabled only
				// here when the contract check fails, and is otherwise handed to the save
				// callback.
				button.setEnabled(false);
				UIRuleSet ruleset = buildRuleSet("save");

				// Contract validation runs only when the site panel holds both global and site
				// targets.
				if (siteSelectionPanel != null && siteSelectionPanel.containsGlobalAndSite()
						&& failsContractValidate(ruleset.getRules())) {
					showInfoMessage(myConstants.failsContractValidation());
					button.setEnabled(true);
					return;
				}

				// For a rollback not yet marked successful, a message naming the rule set id and
				// revision is stored on the component before saving.
				if (ruleset.getRevision() > 0 && !ruleset.isRollbackSuccessful()) {
					RulesComponent.getInstance().setRollbackSuccessfulMsg(
							ruleMessages.rollbackWithInteractionMsg(ruleset.getId(), ruleset.getRevision()));
				}
				rulesService.saveRuleSet(ruleset, saveRuleSetCallback(button));
			}
		};
	}

	private ClickHandler getCopyHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// The copy flag is set before validation, so it stays set even when a tab fails
				// and the handler returns early.
				setCopy(true);
				if (!tabbedWizard.validateAllItems()) {
					return; // No need to do anything. Each tab displays error messages.
				}

				ButtonWidget button = (ButtonWidget) event.getSource();
				UIRuleSet copyRuleSet = buildRuleSet("copy");

				button.setEnabled(false);

				// The loaded flag is reset before setRule loads the copy into this panel.
				RulesComponent.getInstance().setNewRuleAnchor(copyRuleSet.getPackageId(), Boolean.valueOf(false));
				loadedFlagReset();
				setRule(copyRuleSet);
			}
		};
	}

	private UIRuleSet buildRuleSet(final String operation) {
		// The local ruleset is the object being built; the field ruleSet is the loaded one, read
		// here only for its revision data.
		UIRuleSet ruleset = new UIRuleSet();

		buildRuleSetBasicInfo(ruleset, ruleNamePanel.getRuleName(), operation);
		ruleset.setEnabled(ruleNamePanel.isEnabled());
		ruleset.setIsEmailNotify(ruleNamePanel.isEmailNotify());

		if (siteSelectionPanel != null) {
			ruleset.setRunOnGlobal(siteSelectionPanel.isRunOnGlobal());
			ruleset.setSites(siteSelectionPanel.getSites());
		}

		ruleset.setPackageId(Packages.VALIDATION);
		ruleset.setRules(panelValidation.getRules());
		ruleset.setTitleFilter(panelTitleFilter.getTitleFilter());

		// Revision and rollback status come from the loaded rule set, not the panels, so a
		// rollback keeps its revision through save or copy.
		if (ruleSet.getRevision() > 0) {
			ruleset.setRevision(ruleSet.getRevision());
			ruleset.setRollbackSuccessful(ruleSet.isRollbackSuccessful());
		}

		return ruleset;
	}

	@Override
	protected void handleNeptuneFailure(ButtonWidget button, UIRuleSet ruleset, Throwable caught) {
		executionOnNeptuneFailure(caught);
	}

}
