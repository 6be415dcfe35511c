/*
 * Declares the localized UI strings for the rules screens. GWT.create generates the
 * implementation, in which each method returns the text whose key is the method's name, and
 * ConstantsWithLookup also lets code fetch a string by that name at run time. RulesComponent and
 * RulesTab each create their own instance for menu labels and error messages.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * RulesConstants is the UI element string resource bundle members.
 *
 */
public interface RulesConstants extends ConstantsWithLookup
{
   /**
    * Each method here needs a matching entry in the properties bundle or a default annotation, or
    * the GWT compile of this interface fails; renaming a method changes its key.
    */
   public String ingest();
   public String ingestTitle();
   public String uiCreate();
   public String uiCreateTitle();
   public String uiUpdate();
   public String uiUpdateTitle();
   public String nationalize();
   public String nationalizeTitle();
   public String save();
   public String saveOrder();
   public String revert();
   public String cancel();
   public String ruleNameLabel();
   public String validationStep0();
   public String validationStep1();
   public String validationStep2();
   public String validationStep3();
   public String validationStep4();
   /**
    * Label of the Rules menu group that RulesComponent.listTabs builds.
    */
   public String ruleLabel();
   /**
    * Label of the validation tab item in that group.
    */
   public String validationLabel();
   /**
    * Label of the normalization tab item in that group.
    */
   public String normalizationLabel();
   public String raiseWarningLabel();
   public String raiseErrorLabel();
   public String raiseInfoLabel();
   public String newRuleLabel();
   public String validationFilterPanelLabel();
   public String ruleListViewRuleSetId();
   public String ruleListViewRuleSetName();
   public String ruleListViewRuleSetOrder();
   public String createRuleSetButtonLabel();
   public String createRuleButtonLabel();
   public String validationActionLabel();
   public String returnThis();
   public String message();
   public String delete();
   public String wizardRuleName();
   public String wizardEventSelection();
   public String wizardTitleFilter();
   public String wizardValidationCriteria();
   public String scheduleEvent();
   public String scheduleEventTitle();
   public String newNormalizationRule();
   public String newValidationRule();
   public String normalizationRuleDetails();
   public String validationRuleDetails();
   public String normalizationChangeLabel();
   public String normalizationPrefixLabel();
   public String normalizationAppendLabel();
   public String normalizationCreateLabel();
   public String normalizationChangeSlashCreateLabel();
   public String normalizationTruncateLabel();
   public String normalizationMultiplyLabel();
   public String normalizationRemoveLabel();
   public String wizardNormalization();
   public String normalizationStep3();
   public String normalizationPanelLabel1();
   public String normalizationPanelLabel2();
   public String contentProcessingRuleDetails();
   public String wizardProcessing();
   public String processingStep3();
   /**
    * Label of the content processing tab item. Its key keeps the leading capital, so the bundle
    * entry must match it exactly, and a lookup by string must use this exact case.
    */
   public String ContentProcessingLabel();
   public String enabledLabel();
   public String ruleValidationBlankAction();
   public String ruleValidationBlankMessage();
   public String ruleValidationOnlyLeafNodes();
   public String ruleValidationRemoveActionBeforeChange();
   public String normalizationManualExecution();
   public String normalizationManualExecutionAreYouSure();
   public String ruleNameInstructions();
   public String titleFilterInstructions();
   public String validationCriteriaInstructions();
   public String reviewAndSaveInstructions();
   public String normalizationSubtractLabel();
   public String normalizationAddLabel();
   public String normalizationDivideLabel();
   public String order();
   public String newContentProcessingRule();
   public String yes();
   public String no();
   public String prevLink();
   public String nextLink();
   public String normalizationReplaceLabel();
   public String normalizationReplaceTier1Label();
   public String normalizationReplaceTier2Label();
   public String normalizationReplaceTier3Label();
   public String normalizationReplaceTier4Label();
   public String find();
   public String replace();
   public String insert();
   public String normalizationInsertBeforeLabel();
   public String normalizationInsertAfterLabel();
   public String normalizationReplaceBeforeLabel();
   public String normalizationReplaceAfterLabel();
   public String normalizationRemoveBeforeLabel();
   public String normalizationRemoveAfterLabel();
   public String normalizationAddTopLabel();
   public String normalizationAddChildLabel();
   public String enableReorder();
   public String disableReorder();
   public String ruleNameRequired();
   public String ruleValidationBlankFieldAction();
   public String enable();
   public String disable();
   public String errEnableRuleSets();
   public String errDisableRuleSets();
   public String validationRuleListingHeader();
   public String normalizationRuleListingHeader();
   public String contentProccRuleListingHeader();
   public String targetingRuleListingHeader();
   /**
    * Shown by RulesTab when the user lacks the view role, or lacks the create role when a new rule
    * is asked for.
    */
   public String noPermissions();
   /**
    * Shown when the server reports that the rule set does not exist, and when the text after Id=
    * is not a number.
    */
   public String invalidRuleSetId();
   /**
    * Shown for any other failure while fetching a rule set or its package.
    */
   public String errLoadingRuleSet();
   /**
    * Default error view, used when the specification could not be loaded.
    */
   public String errLoadingRulesComp();
}
