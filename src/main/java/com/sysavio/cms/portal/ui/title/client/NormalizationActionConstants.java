/*
 * Declares the normalization action labels as GWT constants, where each no-argument method names
 * one entry. GWT.create generates an implementation that returns the value stored under that
 * method name in the locale's properties. Extending ConstantsWithLookup adds getString(String),
 * which maps a method name given at runtime to the same values, and the wrapper's getString relies
 * on it.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Each method needs a matching entry in the properties read at compile time, or the GWT generator
 * fails for the interface. Every return type is String, so all values are plain text.
 */
public interface NormalizationActionConstants extends ConstantsWithLookup
{
   String normalizationAddFieldLabel();
   String normalizationChangeLabel();
   String normalizationPrefixLabel();
   String normalizationAppendLabel();
   String normalizationCreateLabel();
   String normalizationChangeSlashCreateLabel();
   String normalizationTruncateLabel();
   String normalizationMultiplyLabel();
   String normalizationRemoveLabel();
   String normalizationRoundLabel();
   String normalizationConvertTimezoneLabel();
   String normalizationReplaceChildLabel();
   /**
    * Method names double as property keys. Renaming one, such as adding a Label suffix here, also
    * requires renaming its properties entries and the literal in I18nNormalizationActionConstants.
    */
   String normalizationReplaceParents();
   String normalizationRemoveParents();
   String normalizationRemoveTop();
   String normalizationReplaceTopLabel();
   String normalizationPrefixFieldLabel();
   String normalizationAppendFieldLabel();
   String normalizationPrefixFromNonPackageLabel();
   String normalizationAppendFromNonPackageLabel();
   String normalizationCopyIncludeBlanksLabel();
   String normalizationAddAssetLabel();
   String normalizationOverrideLabel();
   String normalizationDuplicatePrefixLabel();
   String normalizationDuplicateAppendLabel();
   String normalizationDuplicateReplaceLabel();
   String normalizationSubtractLabel();
   String normalizationAddLabel();
   String normalizationDivideLabel();
   String normalizationReplaceLabel();
   /**
    * The four tier methods are separate entries, and each one needs its own value per locale.
    */
   String normalizationReplaceTier1Label();
   String normalizationReplaceTier2Label();
   String normalizationReplaceTier3Label();
   String normalizationReplaceTier4Label();
   String normalizationInsertBeforeLabel();
   String normalizationInsertAfterLabel();
   String normalizationReplaceBeforeLabel();
   String normalizationReplaceAfterLabel();
   String normalizationRemoveBeforeLabel();
   String normalizationRemoveAfterLabel();
   String normalizationAddTopLabel();
   String normalizationAddChildLabel();
   String normalizationCopyLabel();
   String normalizationCopyNonPackageLabel();
   String normalizationCopyAssetLabel();
   String normalizationAddDaysLabel();
   String normalizationAddTimeLabel();
   String normalizationAddYearsLabel();
   String normalizationAddMonthsLabel();
   String normalizationAddHoursLabel();
   String normalizationAddMinutesLabel();
   String normalizationAddSecondsLabel();
   String normalizationSubtractYearsLabel();
   String normalizationSubtractMonthsLabel();
   String normalizationSubtractDaysLabel();
   String normalizationSubtractHoursLabel();
   String normalizationSubtractMinutesLabel();
   String normalizationSubtractSecondsLabel();
   String normalizationAddTimeCodeLabel();
   String normalizationSetTimeLabel();
   String normalizationSubtractTimeLabel();
   String normalizationSubtractTimeCodeLabel();
   String normalizationCurrentDatePlus();
   String removeFirstXCharsLabel();
   String removeLastXCharsLabel();
   String removeAllOthersLabel();
   String normalizationReplaceRegexLabel();
   String normalizationToUpperCaseLabel();
   String normalizationToLowerCaseLabel();
   /**
    * Listed with the others so getString("overrideLegacy") resolves. Removing any method here
    * makes a runtime lookup for its name throw.
    */
   String overrideLegacy();

}
