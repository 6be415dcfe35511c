/*
 * Declares the rules screens' fixed UI strings as GWT constants: each no-argument method returns
 * the text stored under a key equal to its own name in the localized properties file that GWT
 * picks for the current locale. Extending ConstantsWithLookup also lets code fetch any of these by
 * key string at run time, so each method name here is both a compiled accessor and a lookup key.
 * Adding a method therefore needs a value for that key in the default properties file.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface RulesConstants extends ConstantsWithLookup {

    String ingest();

    String ingestTitle();

    String uiCreate();

    String uiCreateTitle();

    String uiUpdate();

    String uiUpdateTitle();

    String normalized();

    String nationalizeTitle();

    String save();

    String saveOrder();

    String cancel();

    String revert();

    String ruleNameLabel();

    /**
     * The five numbered step keys differ only in their suffix, so a caller using getString can
     * build a key such as "validationStep" plus 3 to reach validationStep3; a gap in the numbering
     * would make such a lookup fail.
     */
    String validationStep0();

    String validationStep1();

    String validationStep2();

    String validationStep3();

    String validationStep4();

    String validationRuleDetails();

    String normalizationRuleDetails();

    String msoOverrideDetails();

    String contentProcessingRuleDetails();

    String targetingRuleDetails();

    String prioritizationRuleDetails();

    String newValidationRule();

    String newNormalizationRule();

    String newMsoOverrideRule();

    String newContentProcessingRule();

    String wizardNormalization();

    String normalizationStep3();

    String normalizationPanelLabel1();

    String normalizationPanelLabel2();

    String wizardProcessing();

    String processingStep3();

    String wizardTitleFilter();

    String wizardValidationCriteria();

    String wizardRuleName();

    String wizardEventSelection();
    
    String wizardEventSchedule();

    String wizardScheduleSelection();

    String wizardPrioritization();

    /**
     * Lookup keys are case-sensitive and equal the method name, so this one must be fetched as
     * "ContentProcessingLabel"; getString with a lowercase first letter finds no method and throws
     * MissingResourceException.
     */
    String ContentProcessingLabel();

    String targetingLabel();

    String newTargetingRule();

    String newPrioritizationRule();

    String prioritizationLabel();

    /**
     * targetingStep0 to targetingStep4 follow the same numbered-suffix pattern as the validation
     * steps, so any gap breaks a key built from an index.
     */
    String targetingStep0();

    String targetingStep1();

    String targetingStep2();

    String targetingStep3();

    String targetingStep4();

    String prioritizationStep3();

    String ruleLabel();

    String validationLabel();

    String normalizationLabel();

    String raiseWarningLabel();

    String raiseErrorLabel();

    String raiseInfoLabel();

    String newRuleLabel();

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

    String enabledLabel();

    String isEmailNotify();

    /**
     * validation labels
     */
    String ruleValidationBlankAction();

    String ruleNameRequired();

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

    String yes();

    String no();

    String prevLink();

    String nextLink();

    String find();

    String replace();

    String insert();

    String enableReorder();

    String disableReorder();

    String ruleValidationBlankFieldAction();

    String enable();

    String disable();

    /**
     * Unlike the same-named method in RulesMessages, this constant takes no argument and reads
     * from this interface's own properties file, so the two texts are kept separately and changing
     * one leaves the other as it is.
     */
    String errEnableRuleSets();

    String errDisableRuleSets();

    String importRuleSets();

    String exportRuleSets();

    String errImportRuleSets();

    String errExportRuleSets();

    String normalizationRuleListingHeader();

    /**
     * The key is the method name exactly as spelled, so the properties entry and any string lookup
     * must use msoOverideListingHeader.
     */
    String msoOverideListingHeader();

    String contentProccRuleListingHeader();

    String targetingRuleListingHeader();

    String prioritizationRuleListingHeader();

    String licensingRuleListingHeader();

    String validationRuleListingHeader();

    String rulesListingTabHeader();

    String noPermissions();

    String invalidRuleSetId();

    String errLoadingRuleSet();

    String errLoadingRulesComp();

    String eventScheduleWizInstruct();

    String liceningAssignment();

    String wizFilterInstruct();

    String wizardLicensingCriteria();

    String licenseToAssign();

    String failsContractValidation();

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

    /**
     * Only the method name matters for lookup, so the order or grouping of these keys has no
     * effect on which text is returned.
     */
    String wizardRulePreview();
    String normRulePreviewInstruct();

    String matchingMasterLabel();

    String matchingSiteLabel();

    String notifySelectViewOption();

    String warningNotAllDependentSitesAreSelected();

    String msoOverrideLabel();

    String errLoadingMsos();

    String msoSelectPanelInstructions();

    String mso();

    String uuid();

    String updateDate();

    String mustSelectMSO();
  
}
