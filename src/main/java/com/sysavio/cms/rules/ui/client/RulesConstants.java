package com.sysavio.cms.rules.ui.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * We define and document the UI text used in the Rules Component.
 */
public interface RulesConstants extends ConstantsWithLookup {

	// for anchor wizard bar
	/** create */
	public String ingest();

	/** Ingestion rules wizard */
	public String ingestTitle();

	/** create */
	public String uiCreate();

	/** UI rules wizard */
	public String uiUpdateTitle();

	/** create */
	public String uiUpdate();

	/** Update rules wizard */
	public String uiCreateTitle();

	/** create */
	public String normalized();

	/** Nationalize rules wizard */
	public String nationalizeTitle();

	/** Save */
	public String save();

	/** Save Order */
	public String saveOrder();

	/** Change Order */
	public String changeOrder();

	/** Revert */
	public String revert();

	/** Cancel */
	public String cancel();

	/** Copy */
	public String copy();

	/** Required rule name label */
	public String ruleNameLabel();

	/** Step 0 - catagory selection */
	public String validationStep0();

	/** Step 1 - set rule name */
	public String validationStep1();

	/** Step 2 - validation criteria */
	public String validationStep2();

	/** Step 3 - licensing criteria */
	public String validationStep3();

	/** Step 4 - review and save */
	public String validationStep4();

	/** rule label for validations */
	public String ruleLabel();

	/** Validation label (noun) */
	public String validationLabel();

	/** Normalization label (noun) */
	public String normalizationLabel();

	/** raise warning */
	public String raiseWarningLabel();

	/** raise error */
	public String raiseErrorLabel();

	/** raise info */
	public String raiseInfoLabel();

	/** new rule */
	public String newRuleLabel();

	/** filter panel label */
	public String validationFilterPanelLabel();

	/** Rule Set Id table header */
	public String ruleListViewRuleSetId();

	/** Rule Set Name table header */
	public String ruleListViewRuleSetName();

	/** Rule Set Order table header */
	public String ruleListViewRuleSetOrder();

	/** Link label to create a new rulset */
	public String createRuleSetButtonLabel();

	/** Link label to create a new rule */
	public String createRuleButtonLabel();

	/** label next to drop down called : if the following conditions meet: */
	public String validationActionLabel();

	/** placed on check box < return this > but replacing this with the word value */
	public String returnThis();

	/** label for message section of rules */
	public String message();

	/** link val for deleting the rule set */
	public String delete();

	/** label replacing "Rule Name" */
	public String wizardRuleName();


	/** label replacing with "Event Schedule (Optional)" */
	public String wizardEventSchedule();

	/** label replacing "Event Selection" */
	public String wizardEventSelection();

	/** label replacing "Schedule Selection" */
	public String wizardScheduleSelection();

	/** label replacing "Title Filter" */
	public String wizardTitleFilter();

	/** label replacing "Validation Criteria" */
	public String wizardValidationCriteria();

	/** label replacing "New Normalization Rule" */
	public String newNormalizationRule();

	/** label replacing "New MSO Override Rule" */
	public String newMsoOverrideRule();

	/** label replacing "New Validation Rule" */
	public String newValidationRule();

	/** label replacing "Normalization Rule Details" */
	public String normalizationRuleDetails();

	/**
	 * The key is the method name, and ConstantsWithLookup also lets code fetch the text by that
	 * name as a string, so a rename is not caught by the compiler for such lookups.
	 */
	public String msoOverrideDetails();
	
	/** label replacing "Validation Rule Details" */
	public String validationRuleDetails();

	/** label replacing "Normalization" */
	public String wizardNormalization();

	/** label replacing "Customize Components" */
	public String normalizationStep3();

	/** label replacing "Event Schedule" */
	public String normalizationPanelLabel1();

	/** label replacing "Customize the Normalization Rule for each Component " */
	public String normalizationPanelLabel2();

	/** label replacing "Content Processing Rule Details" */
	public String contentProcessingRuleDetails();

	/** label replacing "Processing" */
	public String wizardProcessing();

	/** label replacing "Customize Components" */
	public String processingStep3();

	/** label replacing "Content Processing" */
	public String contentProcessingLabel();

	/** label replacing "Targeting" */
	public String targetingLabel();

	/** label replacing "New Targeting Rule" */
	public String newTargetingRule();

	/** label replacing "Targeting Rule Details" */
	public String targetingRuleDetails();

	/** label replacing "Rule Name" */
	public String targetingStep0();

	/** label replacing "Title Filter" */
	public String targetingStep1();

	/** label replacing "Targeting Criteria" */
	public String targetingStep2();

	/** label replacing "Targeting Actions" */
	public String targetingStep3();

	/** label replacing "Review and Save" */
	public String targetingStep4();

	/** label replacing "Prioritization" */
	public String prioritizationLabel();

	/** label replacing "Prioritization Rule Details" */
	public String prioritizationRuleDetails();

	/** label replacing "Please Select the Prior Rule" */
	public String priorRuleInformation();

	/** label replacing "New Prioritization Rule" */
	public String newPrioritizationRule();

	/** label replacing "Prioritization" */
	public String wizardPrioritization();

	/** label replacing "Data Modifications" */
	public String prioritizationStep3();

	/** label for checkbox "Enable This Rule Now" next to it */
	public String enabledLabel();

	/** label to resent validation email checkbox */
	public String isEmailNotify();

	/** message said validation rule must have at least one action */
	public String ruleValidationBlankAction();

	/** message said validation rule must be assigned with a message */
	public String ruleValidationBlankMessage();

	/** message said validation rule's message is too long */
	public String ruleValidationTooLongMessage();

	/**label: only leaf nodes can have associated validation actions */
	public String ruleValidationOnlyLeafNodes();

	/** cann't remove action for changed field message */
	public String ruleValidationRemoveActionBeforeChange();

	/** cann't remove action for removed action message */
	public String actionValidationRemoveActionReference();

	/** label replacing manual normalization execution */
	public String normalizationManualExecution();

	/** label replacing --- are you sure */
	public String normalizationManualExecutionAreYouSure();

	/** label replacing ---Please enter a name for your validation rule. */
	public String ruleNameInstructions();

	/** label replacing ---Do you want this rule to execute against all validation content, or filter validation content based on one or more title criteria? */
	public String titleFilterInstructions();

	/** label replacing ---The Validation Criteria form is designed for people familiar with Boolean logic. You may select a field from the Field dropdown, an operator from the Operator dropdown, and an operand from the Value textbox. You can specify additional conditions by using the Add Row () button. You can delete a condition/criteria by using the Delete () button along the lefthand side. Parenthesis allow you to change the order the criteria will be evaluated. */
	public String validationCriteriaInstructions();

	/** label replacing ---The Licensing Action form is designed for people familiar with data dependencies. Please select a license that you would like this rule to assign to the data. equirement: The amount of days after ingestion that the client requires the primary edit to be complete and available to the CASMS. */
	public String licensingCriteriaInstructions();

	/** label replacing ---Review the details of your validation rule. Click Save to return to rules-management.
Click go back to either make minor changes, or to start the rule wizard again to make further changes. */
	public String reviewAndSaveInstructions();

	/** words display as column header for order number of rule list of tabs */
	public String order();

	/** replace new content processing rules */
	public String newContentProcessingRule();

	/** label replace yes */
	public String yes();

	/** label replace no */
	public String no();

	/** label replace << Prev button */
	public String prevLink();

	/** label replace Next >> button*/
	public String nextLink();

	/** label replace find */
	public String find();

	/** label replace replace */
	public String replace();

	/** label replace insert */
	public String insert();

	/** label replace Rule Name is required. */
	public String ruleNameRequired();

	/** label replace "validation Rule Action for condition "condition name" requires a field selection." */
	public String ruleValidationBlankFieldAction();

	/** label replace "enable" */
	public String enable();

	/** message warning disable */
	public String disable();

	/** label repace Import Rule Sets */
	public String importRuleSets();

	/** label repace Export Rule Sets */
	public String exportRuleSets();

	/** message replace error import rule sets */
	public String errImportRuleSets();

	/** message replace error export rule sets */
	public String errExportRuleSets();

	/** label replacing Validation */
	public String validationRuleListingHeader();

	/** label replacing Normalization */
	public String normalizationRuleListingHeader();

	/** label replacing Content Processing */
	public String contentProccRuleListingHeader();

	/** label replaceing Targeting */
	public String targetingRuleListingHeader();

	/** label replacing prioritization */
	public String prioritizationRuleListingHeader();

	/** label replacing Licensing */
	public String licensingRuleListingHeader();

	/** label replacing Rules */
	public String rulesListingTabHeader();

	/** message replace You do not have permission to view this content. */
	public String noPermissions();

    /** You have entered an invalid Rule Set Id. Please make sure the id is valid and try again. */
    public String invalidRuleSetId();

    /**
     * Shown by RulesTab when the revision parameter of the anchor does not parse as an integer. A
     * bad id parameter uses invalidRuleSetId instead.
     */
    public String invalidRuleSetVision();

    /** Error fetching Rule Set. */
	public String errLoadingRuleSet();

	/**
	 * Default text of RulesTab.setPanelInError() with no argument. It is used when the component
	 * reports errors or the anchor matches no known route.
	 */
	public String errLoadingRulesComp();

	/** Select events or schedule from the Available Schedules panel to assign a schedule for this rule to use. */
	public String eventScheduleWizInstruct();

	/** The title filter allows you to customize the title level criteria that the system uses to execute your rule. Validation will execute against all titles that meet the criteria that you define. Please create a criteria statement using the form below. */
	public String wizFilterInstruct();

	/** normRuleInstruct */
	public String normRuleInstruct();

	/** msoRuleInstruct */
	public String msoRuleInstruct();

	/** contProcRuleInstruct */
	public String contProcRuleInstruct();

	/** priorRuleInstruct */
	public String priorRuleInstruct();

    /** Targeted */
    public String targetedTitle();

    /** targeted */
	public String targeted();

    /** Purge */
    public String purge();

    /** Purge Enabled */
    public String purgeTitle();

	public String siteSelectLabel();

	public String siteSelectInstructions();

	public String targetSiteSelectInstructions();

	/** Required label for sites panel */
	public String sitesLabel();

	public String global();

	public String local();

	public String none();

	public String all();

	public String addCustomRule();

	public String logicalSite();

	public String distributionSite();

	public String deleted();

	public String componentDisplayName();

	public String scheduleCheckBox();

	public String selectTemplate();

	public String buttonLabelOk();

	public String buttonLabelCancel();

	public String confirmScheduleDeletion();

	public String msgScheduleButCannotShow();

	public String liceningAssignment();

	/** Specify here criteria of the content you would like to assign licensing to. */
	public String wizardLicensingCriteria();

	/** required */
	public String licenseToAssign();

	public String failsContractValidation();

	public String msoOverideListingHeader();

	public String msoOverrideLabel();

	public String errLoadingMsos();

	public String msoSelectPanelInstructions();

	/** required literal for dropdown panel */
	public String mso();

	public String uuid();

	public String updateDate();

	public String mustSelectMSO();

	public String warningNotAllDependentSitesAreSelected();

	public String wizardRulePreview();

	public String normRulePreviewInstruct();

	/** Matching Master (count) */
	public String matchingMasterLabel();

	/** Matching Site Specific (count) */
	public String matchingSiteLabel();

	public String notifySelectViewOption();

	/** cannot retrieve data */
	public String canNotRetrieveData();

	/** remove metadata field */
	public String removeMetadataField();

	/** for was enabled checkbox for advanced search */
	public String enabledCheckboxLabel();

	/** for was disabled checkbox for advanced search */
	public String disableCheckboxLabel();

	/** seach panel caption */
	public String seachPanelCaption();

	/** search button label on advanced search panel */
	public String searchButtonLabel();

	/** red text holder of the search box */
	public String searchFieldPlaceholder();

	/** grey holder of the search box */
	public String searchKeywordsPlaceholder();

	/** info on hover of the magnifier glass icon */
	public String searchTips();

	public String ftsMigrationOngoing();

	public String wizardRuleHistory();

	public String loadingRuleRevision();

	public String noRevision();

	public String failToGetRevision();

	public String dateColumn();

	public String descriptionColumn();

	public String revisionColumn();

	public String userColumn();

	public String ruleOrder();

	public String filterIs();

	public String filterNot();

	public String showAllDetail();

	public String showDifferencesOnly();

	public String compare();

	public String rollback();

	public String titleFilterValidationError();

	public String dataModificationValidationError();

	public String validationCriteriaError();

	public String infoIndicator();

	public String errorIndicator();

	public String newLicAssignmentRule();

	public String licAssignmentDetails();

	public String failToCompareRevision();

	public String shouldOnlyOneContentProcessingAction();

	public String failToGetAction();

	public String failToGetTemplate();

	public String prioritizationShouldHaveOneAction();

	public String failtoGetColumns();

	public String noRuleSelected();

	public String noRuleToChangeOrder();

	public String confirmListAllRulesToChangeOrder();

	public String failToGetRuleOrderVersion();

	public String confirmLoadLatestRuleOrder();

	public String orderSaved();

	public String unableToSaveRuleOrder();

	public String confirmRuleDelete();

	public String savingOrder();

	public String targetRulesDepWarningMessage();
	
	public String errFieldForModifyTime();
	
	public String confirmIgnoreChanges();
}
