/*
 * Declares the localized fixed strings for the rules screens through GWT's ConstantsWithLookup:
 * GWT.create builds the implementation, and each method returns the value whose key is the method
 * name in the locale's properties file. Because it extends ConstantsWithLookup, callers can also
 * fetch any of these values by passing the method name as a string at run time. The methods take
 * no arguments and share no state, so call order does not matter. Renaming or removing a method
 * changes the key, so the properties files and any string lookups must change with it.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface RulesConstants extends ConstantsWithLookup
{
	/**
	 * Titles and labels for the ingest, UI create, UI update and normalized choices, each a name
	 * paired with a matching Title variant.
	 */
	String ingest();
	String ingestTitle();
	String uiCreate();
	String uiCreateTitle();
	String uiUpdate();
	String uiUpdateTitle();
	String normalized();
	String nationalizeTitle();
	
	/**
	 * Plain button captions used across the rule editors.
	 */
	String save();
	String saveOrder();
	String revert();
	String cancel();
	String copy();
 
	String ruleNameLabel();
	/**
	 * Numbered keys form a series from 0 to 4. A name built at run time for a ConstantsWithLookup
	 * lookup resolves only for suffixes 0 to 4; any other suffix throws MissingResourceException.
	 */
	String validationStep0();
	String validationStep1();
	String validationStep2();
	String validationStep3();
	String validationStep4();
	String ruleLabel();
	String validationLabel();
	String normalizationLabel();
	String raiseWarningLabel();
	String raiseErrorLabel();
	String raiseInfoLabel();
	String newRuleLabel();
 
 
	/**
	 * Captions for the rule set listing, including its id, name and order columns and the create
	 * buttons.
	 */
	String validationFilterPanelLabel();
	String ruleListViewRuleSetId();
	String ruleListViewRuleSetName();
	String ruleListViewRuleSetOrder();
	String createRuleSetButtonLabel();
	String createRuleButtonLabel();
	String validationActionLabel();
	String returnThis();
	String message();
	String delete();
 
	/**
	 * Wizard step headings, followed by the headings and labels for each rule kind: normalization,
	 * MSO override, validation, content processing, targeting and prioritization.
	 */
	String wizardRuleName();
	String wizardEventSchedule();
	String wizardEventSelection();
	String wizardScheduleSelection();

	String wizardTitleFilter();

	String wizardValidationCriteria();
	String newNormalizationRule();
	String newMsoOverrideRule();
	String newValidationRule();
	String normalizationRuleDetails();
 
	String msoOverrideDetails();
	String validationRuleDetails();
	String wizardNormalization();
	String normalizationStep3();
	String normalizationPanelLabel1();
	String normalizationPanelLabel2();
 
	String contentProcessingRuleDetails();
	String wizardProcessing();
	String processingStep3();
	String contentProcessingLabel();
 
	String targetingLabel();
	String newTargetingRule();
	String targetingRuleDetails();
	/**
	 * A second numbered series, 0 to 4, with the same lookup limits as the validation steps.
	 */
	String targetingStep0();
	String targetingStep1();
	String targetingStep2();
	String targetingStep3();
	String targetingStep4();
 
	String prioritizationLabel();
	String prioritizationRuleDetails();
	String priorRuleInformation();
	String newPrioritizationRule();
	String wizardPrioritization();
	String prioritizationStep3();
 
	String enabledLabel();
	String isEmailNotify();
 
	/**
	 * Validation messages shown when a rule or action is incomplete or conflicts with another
	 * action.
	 */
	String ruleValidationBlankAction();
	String ruleValidationBlankMessage();
	String ruleValidationTooLongMessage();
	String ruleValidationOnlyLeafNodes();
	String ruleValidationRemoveActionBeforeChange();
	String actionValidationRemoveActionReference();
 
	String normalizationManualExecution();
	String normalizationManualExecutionAreYouSure();
	String ruleNameInstructions();
	String titleFilterInstructions();
	String validationCriteriaInstructions();
	String licensingCriteriaInstructions();
	String reviewAndSaveInstructions();
	String order();
	String newContentProcessingRule();
 
	/**
	 * Generic captions for yes, no and paging links.
	 */
	String yes();
	String no();
	String prevLink();
	String nextLink();
 
	String find();
	String replace();
	String insert();
 
	String ruleNameRequired();

	String ruleValidationBlankFieldAction();

	String enable();
	String disable();

	/**
	 * Import and export captions, each paired with an err-prefixed text for the failure case.
	 */
	String importRuleSets();
	String exportRuleSets();
	String errImportRuleSets();
	String errExportRuleSets();

	/**
	 * One listing header for each rule kind.
	 */
	String validationRuleListingHeader();
	String normalizationRuleListingHeader();
	String contentProccRuleListingHeader();
	String targetingRuleListingHeader();
	String prioritizationRuleListingHeader();
	String licensingRuleListingHeader();
 
	String rulesListingTabHeader();
	String noPermissions();

	/**
	 * Error texts for a bad rule set id, a bad revision number and failed loads.
	 */
	String invalidRuleSetId();
	String invalidRuleSetVision();
	String errLoadingRuleSet();
	String errLoadingRulesComp();

	String eventScheduleWizInstruct();
	String wizFilterInstruct();
	String normRuleInstruct();
	String msoRuleInstruct();
	String contProcRuleInstruct();
	String priorRuleInstruct();
 
	String targetedTitle();
	String targeted();

	String purge();
	String purgeTitle();
	
	String siteSelectLabel();
	String siteSelectInstructions();
	String targetSiteSelectInstructions();
	String sitesLabel();

	/**
	 * Scope choices for site selection, plus the caption for adding a custom rule.
	 */
	String global();
	String local();
	String none();
	String all();
	String addCustomRule();

	String logicalSite();
	String distributionSite();
 
	String deleted();
	String componentDisplayName();
	String scheduleCheckBox();
	String selectTemplate();
	String buttonLabelOk();
	String buttonLabelCancel();
	String confirmScheduleDeletion();
	String msgScheduleButCannotShow();
 
	String liceningAssignment();
	String wizardLicensingCriteria();
	String licenseToAssign();

	String failsContractValidation();

	String msoOverideListingHeader();
	String msoOverrideLabel();
	String errLoadingMsos();
	String msoSelectPanelInstructions();
	String mso();
	String uuid();
	String updateDate();
	String mustSelectMSO();
	String warningNotAllDependentSitesAreSelected();
 
	/**
	 * Preview, search and migration texts for the rule editor.
	 */
	String wizardRulePreview();
	String normRulePreviewInstruct();
	String matchingMasterLabel();
	String matchingSiteLabel();
	String notifySelectViewOption();
	String canNotRetrieveData();
	String removeMetadataField();
 
	String enabledCheckboxLabel();
	String disableCheckboxLabel();
	String seachPanelCaption();
	String searchButtonLabel();
	String searchFieldPlaceholder();
	String searchKeywordsPlaceholder();
	String searchTips();
	
	String ftsMigrationOngoing();
	
	/**
	 * Texts for the revision history view: loading, empty and failure states, the table column
	 * headers and the compare and rollback actions.
	 */
	String wizardRuleHistory();
	String loadingRuleRevision();
	String noRevision();
	String failToGetRevision();
	String dateColumn();
	String descriptionColumn();
	String revisionColumn();
	String userColumn();
	String ruleOrder();
	String filterIs();
	String filterNot();
	String showAllDetail();
	String showDifferencesOnly();
	String compare();
	String rollback();
	String titleFilterValidationError();
	String dataModificationValidationError();
	String validationCriteriaError();
	String infoIndicator();
	String errorIndicator();
	
	/**
	 * Texts for license assignment, followed by failure messages for fetching actions, templates
	 * and columns, and for the checks on how many actions a rule may have.
	 */
	String newLicAssignmentRule();
	String licAssignmentDetails();
	
	String failToCompareRevision();
	String shouldOnlyOneContentProcessingAction();
	String failToGetAction();
	String failToGetTemplate();
	String prioritizationShouldHaveOneAction();
 
	String failtoGetColumns();
	
	/**
	 * Messages for ordering and deleting rules: no selection, saving, saved, a save that failed,
	 * and the delete confirmation.
	 */
	String noRuleSelected();
	
	String orderSaved();
	
	String unableToSaveRuleOrder();
	
	String confirmRuleDelete();
	
	String savingOrder();
	
	String targetRulesDepWarningMessage();	
}
