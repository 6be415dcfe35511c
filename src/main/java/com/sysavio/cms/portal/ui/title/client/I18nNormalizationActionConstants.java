/*
 * Supplies the display labels for normalization actions in the GWT client by combining a compiled
 * constant with a runtime lookup for each label. Every accessor first reads the locale's compiled
 * value from a generated implementation of NormalizationActionConstants. It then passes that value
 * as the default to a UILocalizedMessageUtil, under a key spelled exactly like the accessor's own
 * name, and returns whatever that call gives back. Both fields are created with each instance and
 * read by every method, so no call order is needed. getString offers the same path to callers that
 * hold the label name only as a string.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * Each accessor must keep a method of the same name in NormalizationActionConstants, or the class
 * stops compiling. Nothing ties the string literal in each body to the method name, so renaming a
 * method means editing the literal by hand as well.
 */
public class I18nNormalizationActionConstants
{

   /**
    * GWT.create resolves the interface at compile time to a generated class backed by the locale's
    * properties, so the defaults follow the locale chosen for the module. Each instance of this
    * class creates its own.
    */
   private NormalizationActionConstants messages = (NormalizationActionConstants) GWT.create(NormalizationActionConstants.class);
   /**
    * Built with the fixed argument "rule". Every accessor consults this single object, so whatever
    * that argument selects applies to every label here.
    */
   private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("rule");

   public String normalizationAddFieldLabel()
   {
      // The compiled value is read first on every call so it is ready as the fallback argument.
      // The next line's key is the accessor name itself, for example "normalizationAddFieldLabel",
      // matching the interface method.
      String def = messages.normalizationAddFieldLabel();
      // The result of getMessage is returned as is; this class adds no null check, trimming or
      // caching of its own.
      return messageUtil.getMessage("normalizationAddFieldLabel", def);
   }

   public String normalizationChangeLabel()
   {
      String def = messages.normalizationChangeLabel();
      return messageUtil.getMessage("normalizationChangeLabel", def);
   }

   public String normalizationPrefixLabel()
   {
      String def = messages.normalizationPrefixLabel();
      return messageUtil.getMessage("normalizationPrefixLabel", def);
   }

   public String normalizationAppendLabel()
   {
      String def = messages.normalizationAppendLabel();
      return messageUtil.getMessage("normalizationAppendLabel", def);
   }

   public String normalizationCreateLabel()
   {
      String def = messages.normalizationCreateLabel();
      return messageUtil.getMessage("normalizationCreateLabel", def);
   }

   public String normalizationChangeSlashCreateLabel()
   {
      String def = messages.normalizationChangeSlashCreateLabel();
      return messageUtil.getMessage("normalizationChangeSlashCreateLabel", def);
   }

   public String normalizationTruncateLabel()
   {
      String def = messages.normalizationTruncateLabel();
      return messageUtil.getMessage("normalizationTruncateLabel", def);
   }

   public String normalizationMultiplyLabel()
   {
      String def = messages.normalizationMultiplyLabel();
      return messageUtil.getMessage("normalizationMultiplyLabel", def);
   }

   public String normalizationRemoveLabel()
   {
      String def = messages.normalizationRemoveLabel();
      return messageUtil.getMessage("normalizationRemoveLabel", def);
   }

   public String normalizationRoundLabel()
   {
      String def = messages.normalizationRoundLabel();
      return messageUtil.getMessage("normalizationRoundLabel", def);
   }

   public String normalizationConvertTimezoneLabel()
   {
      String def = messages.normalizationConvertTimezoneLabel();
      return messageUtil.getMessage("normalizationConvertTimezoneLabel", def);
   }

   public String normalizationReplaceChildLabel()
   {
      String def = messages.normalizationReplaceChildLabel();
      return messageUtil.getMessage("normalizationReplaceChildLabel", def);
   }

   /**
    * Unlike most keys here, this one and the next two carry no Label suffix. The literal must stay
    * "normalizationReplaceParents" so it matches the interface method and any entry stored under
    * that exact name.
    */
   public String normalizationReplaceParents()
   {
      String def = messages.normalizationReplaceParents();
      return messageUtil.getMessage("normalizationReplaceParents", def);
   }

   public String normalizationRemoveParents()
   {
      String def = messages.normalizationRemoveParents();
      return messageUtil.getMessage("normalizationRemoveParents", def);
   }

   public String normalizationRemoveTop()
   {
      String def = messages.normalizationRemoveTop();
      return messageUtil.getMessage("normalizationRemoveTop", def);
   }

   public String normalizationReplaceTopLabel()
   {
      String def = messages.normalizationReplaceTopLabel();
      return messageUtil.getMessage("normalizationReplaceTopLabel", def);
   }

   public String normalizationPrefixFieldLabel()
   {
      String def = messages.normalizationPrefixFieldLabel();
      return messageUtil.getMessage("normalizationPrefixFieldLabel", def);
   }

   public String normalizationAppendFieldLabel()
   {
      String def = messages.normalizationAppendFieldLabel();
      return messageUtil.getMessage("normalizationAppendFieldLabel", def);
   }

   public String normalizationPrefixFromNonPackageLabel()
   {
      String def = messages.normalizationPrefixFromNonPackageLabel();
      return messageUtil.getMessage("normalizationPrefixFromNonPackageLabel", def);
   }

   public String normalizationAppendFromNonPackageLabel()
   {
      String def = messages.normalizationAppendFromNonPackageLabel();
      return messageUtil.getMessage("normalizationAppendFromNonPackageLabel", def);
   }

   public String normalizationCopyIncludeBlanksLabel()
   {
      String def = messages.normalizationCopyIncludeBlanksLabel();
      return messageUtil.getMessage("normalizationCopyIncludeBlanksLabel", def);
   }

   public String normalizationAddAssetLabel()
   {
      String def = messages.normalizationAddAssetLabel();
      return messageUtil.getMessage("normalizationAddAssetLabel", def);
   }

   public String normalizationOverrideLabel()
   {
      String def = messages.normalizationOverrideLabel();
      return messageUtil.getMessage("normalizationOverrideLabel", def);
   }

   public String normalizationDuplicatePrefixLabel()
   {
      String def = messages.normalizationDuplicatePrefixLabel();
      return messageUtil.getMessage("normalizationDuplicatePrefixLabel", def);
   }

   public String normalizationDuplicateAppendLabel()
   {
      String def = messages.normalizationDuplicateAppendLabel();
      return messageUtil.getMessage("normalizationDuplicateAppendLabel", def);
   }
   
   public String normalizationDuplicateReplaceLabel()
   {
      String def = messages.normalizationDuplicateReplaceLabel();
      return messageUtil.getMessage("normalizationDuplicateReplaceLabel", def);
   }

   public String normalizationSubtractLabel()
   {
      String def = messages.normalizationSubtractLabel();
      return messageUtil.getMessage("normalizationSubtractLabel", def);
   }

   public String normalizationAddLabel()
   {
      String def = messages.normalizationAddLabel();
      return messageUtil.getMessage("normalizationAddLabel", def);
   }

   public String normalizationDivideLabel()
   {
      String def = messages.normalizationDivideLabel();
      return messageUtil.getMessage("normalizationDivideLabel", def);
   }

   public String normalizationReplaceLabel()
   {
      String def = messages.normalizationReplaceLabel();
      return messageUtil.getMessage("normalizationReplaceLabel", def);
   }

   /**
    * Tier1 through Tier4 are four independent keys with no shared logic. Adding a fifth tier needs
    * a new interface method, a new accessor here and a new properties entry.
    */
   public String normalizationReplaceTier1Label()
   {
      String def = messages.normalizationReplaceTier1Label();
      return messageUtil.getMessage("normalizationReplaceTier1Label", def);
   }

   public String normalizationReplaceTier2Label()
   {
      String def = messages.normalizationReplaceTier2Label();
      return messageUtil.getMessage("normalizationReplaceTier2Label", def);
   }

   public String normalizationReplaceTier3Label()
   {
      String def = messages.normalizationReplaceTier3Label();
      return messageUtil.getMessage("normalizationReplaceTier3Label", def);
   }

   public String normalizationReplaceTier4Label()
   {
      String def = messages.normalizationReplaceTier4Label();
      return messageUtil.getMessage("normalizationReplaceTier4Label", def);
   }

   public String normalizationInsertBeforeLabel()
   {
      String def = messages.normalizationInsertBeforeLabel();
      return messageUtil.getMessage("normalizationInsertBeforeLabel", def);
   }

   public String normalizationInsertAfterLabel()
   {
      String def = messages.normalizationInsertAfterLabel();
      return messageUtil.getMessage("normalizationInsertAfterLabel", def);
   }

   public String normalizationReplaceBeforeLabel()
   {
      String def = messages.normalizationReplaceBeforeLabel();
      return messageUtil.getMessage("normalizationReplaceBeforeLabel", def);
   }

   public String normalizationReplaceAfterLabel()
   {
      String def = messages.normalizationReplaceAfterLabel();
      return messageUtil.getMessage("normalizationReplaceAfterLabel", def);
   }

   public String normalizationRemoveBeforeLabel()
   {
      String def = messages.normalizationRemoveBeforeLabel();
      return messageUtil.getMessage("normalizationRemoveBeforeLabel", def);
   }

   public String normalizationRemoveAfterLabel()
   {
      String def = messages.normalizationRemoveAfterLabel();
      return messageUtil.getMessage("normalizationRemoveAfterLabel", def);
   }

   public String normalizationAddTopLabel()
   {
      String def = messages.normalizationAddTopLabel();
      return messageUtil.getMessage("normalizationAddTopLabel", def);
   }

   public String normalizationAddChildLabel()
   {
      String def = messages.normalizationAddChildLabel();
      return messageUtil.getMessage("normalizationAddChildLabel", def);
   }

   public String normalizationCopyLabel()
   {
      String def = messages.normalizationCopyLabel();
      return messageUtil.getMessage("normalizationCopyLabel", def);
   }

   public String normalizationCopyNonPackageLabel()
   {
      String def = messages.normalizationCopyNonPackageLabel();
      return messageUtil.getMessage("normalizationCopyNonPackageLabel", def);
   }

   public String normalizationCopyAssetLabel()
   {
      String def = messages.normalizationCopyAssetLabel();
      return messageUtil.getMessage("normalizationCopyAssetLabel", def);
   }

   /**
    * The date arithmetic accessors start here. Each unit is a separate key, so the label shown for
    * a unit depends only on that unit's entry.
    */
   public String normalizationAddDaysLabel()
   {
      String def = messages.normalizationAddDaysLabel();
      return messageUtil.getMessage("normalizationAddDaysLabel", def);
   }

   public String normalizationAddTimeLabel()
   {
      String def = messages.normalizationAddTimeLabel();
      return messageUtil.getMessage("normalizationAddTimeLabel", def);
   }

   public String normalizationAddYearsLabel()
   {
      String def = messages.normalizationAddYearsLabel();
      return messageUtil.getMessage("normalizationAddYearsLabel", def);
   }

   public String normalizationAddMonthsLabel()
   {
      String def = messages.normalizationAddMonthsLabel();
      return messageUtil.getMessage("normalizationAddMonthsLabel", def);
   }

   public String normalizationAddHoursLabel()
   {
      String def = messages.normalizationAddHoursLabel();
      return messageUtil.getMessage("normalizationAddHoursLabel", def);
   }

   public String normalizationAddMinutesLabel()
   {
      String def = messages.normalizationAddMinutesLabel();
      return messageUtil.getMessage("normalizationAddMinutesLabel", def);
   }

   public String normalizationAddSecondsLabel()
   {
      String def = messages.normalizationAddSecondsLabel();
      return messageUtil.getMessage("normalizationAddSecondsLabel", def);
   }

   /**
    * The Subtract accessors mirror the Add ones unit for unit: years, months, days, hours,
    * minutes, seconds, time and time code. A new unit needs both an add and a subtract pair in
    * each file to keep the two sets aligned.
    */
   public String normalizationSubtractYearsLabel()
   {
      String def = messages.normalizationSubtractYearsLabel();
      return messageUtil.getMessage("normalizationSubtractYearsLabel", def);
   }

   public String normalizationSubtractMonthsLabel()
   {
      String def = messages.normalizationSubtractMonthsLabel();
      return messageUtil.getMessage("normalizationSubtractMonthsLabel", def);
   }

   public String normalizationSubtractDaysLabel()
   {
      String def = messages.normalizationSubtractDaysLabel();
      return messageUtil.getMessage("normalizationSubtractDaysLabel", def);
   }

   public String normalizationSubtractHoursLabel()
   {
      String def = messages.normalizationSubtractHoursLabel();
      return messageUtil.getMessage("normalizationSubtractHoursLabel", def);
   }

   public String normalizationSubtractMinutesLabel()
   {
      String def = messages.normalizationSubtractMinutesLabel();
      return messageUtil.getMessage("normalizationSubtractMinutesLabel", def);
   }

   public String normalizationSubtractSecondsLabel()
   {
      String def = messages.normalizationSubtractSecondsLabel();
      return messageUtil.getMessage("normalizationSubtractSecondsLabel", def);
   }

   public String normalizationAddTimeCodeLabel()
   {
      String def = messages.normalizationAddTimeCodeLabel();
      return messageUtil.getMessage("normalizationAddTimeCodeLabel", def);
   }

   /**
    * Set time has no subtract counterpart, unlike the other time keys around it.
    */
   public String normalizationSetTimeLabel()
   {
      String def = messages.normalizationSetTimeLabel();
      return messageUtil.getMessage("normalizationSetTimeLabel", def);
   }

   public String normalizationSubtractTimeLabel()
   {
      String def = messages.normalizationSubtractTimeLabel();
      return messageUtil.getMessage("normalizationSubtractTimeLabel", def);
   }

   public String normalizationSubtractTimeCodeLabel()
   {
      String def = messages.normalizationSubtractTimeCodeLabel();
      return messageUtil.getMessage("normalizationSubtractTimeCodeLabel", def);
   }

   /**
    * Another key without the Label suffix; the literal must match the method name exactly,
    * "normalizationCurrentDatePlus".
    */
   public String normalizationCurrentDatePlus()
   {
      String def = messages.normalizationCurrentDatePlus();
      return messageUtil.getMessage("normalizationCurrentDatePlus", def);
   }

   /**
    * This key and the next two drop the "normalization" prefix. Entries in properties or in the
    * runtime lookup must use these shorter names, for example "removeFirstXCharsLabel".
    */
   public String removeFirstXCharsLabel()
   {
      String def = messages.removeFirstXCharsLabel();
      return messageUtil.getMessage("removeFirstXCharsLabel", def);
   }

   public String removeLastXCharsLabel()
   {
      String def = messages.removeLastXCharsLabel();
      return messageUtil.getMessage("removeLastXCharsLabel", def);
   }

   public String removeAllOthersLabel()
   {
      String def = messages.removeAllOthersLabel();
      return messageUtil.getMessage("removeAllOthersLabel", def);
   }

   public String normalizationReplaceRegexLabel()
   {
      String def = messages.normalizationReplaceRegexLabel();
      return messageUtil.getMessage("normalizationReplaceRegexLabel", def);
   }

   public String normalizationToUpperCaseLabel()
   {
      String def = messages.normalizationToUpperCaseLabel();
      return messageUtil.getMessage("normalizationToUpperCaseLabel", def);
   }

   public String normalizationToLowerCaseLabel()
   {
      String def = messages.normalizationToLowerCaseLabel();
      return messageUtil.getMessage("normalizationToLowerCaseLabel", def);
   }

   /**
    * The last fixed accessor is also unsuffixed. Its key "overrideLegacy" is distinct from
    * "normalizationOverrideLabel" above, so the two labels are looked up and overridden
    * separately.
    */
   public String overrideLegacy()
   {
      String def = messages.overrideLegacy();
      return messageUtil.getMessage("overrideLegacy", def);
   }

   /**
    * Accepts any method name of NormalizationActionConstants. For example,
    * getString("normalizationCopyLabel") goes through the same two lookups as
    * normalizationCopyLabel().
    */
   public String getString(String key)
   {
      // ConstantsWithLookup.getString throws MissingResourceException when the key names no
      // method. That happens before messageUtil is asked, so a key unknown to the interface never
      // reaches the runtime lookup.
      String def = messages.getString(key);
      // The caller's key serves as the runtime lookup key unchanged, keeping it consistent with
      // the names the fixed accessors use.
      return messageUtil.getMessage(key, def);
   }
}
