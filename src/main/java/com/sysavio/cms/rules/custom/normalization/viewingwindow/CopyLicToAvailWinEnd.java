/*
 * Copies a title's licensing window end date into its availability window end, and creates the
 * availability field when the title has none. The end Date is read under the title. It is then
 * either set on the first existing availability end field or placed in a new field on the sole
 * title asset, and the result is flagged as modified. The rule takes no parameters.
 */
package com.sysavio.cms.rules.custom.normalization.viewingwindow;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Normalization Rule
 * 
 * This class is responsible for copying the data in the LicensingWindowEnd field to the AvailabilityWindowEnd field.
 * 
 */
public class CopyLicToAvailWinEnd implements CustomNormalizationRule {

   public CopyLicToAvailWinEnd() {

   }

   @Override
   public RuleResults runRule(Map<String, Object> variables, Title title) {
      RuleResults result = new RuleResults(title);
      List<Field> licFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.LIC_WINDOW_END);
      List<Field> availFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.AVAIL_WINDOW_END);
      List<Asset> titleAsset = title.getAsset().getAllAssetsOfType("title");
      // Besides one parsable licensing end, exactly one asset of type "title" must exist to
      // receive a new field; otherwise nothing changes.
      if ((licFields.size() == 1) && (licFields.get(0).getParsable()) && (titleAsset.size() == 1)) {

         Date value = (Date) licFields.get(0).getTypedValue();
         if (availFields.size() == 0) {
            Field field = new Field();
            field.setTtvXPath(AvailabilityContants.AVAIL_WINDOW_END);
            field.setTypedValue(value);
            // New fields get indices [1, 1, 1] from AvailabilityContants, the same ones
            // AvailWindPlaybackAdjust uses.
            field.setIndices(AvailabilityContants.getNewAvailWindowIndices());
            titleAsset.get(0).addField(field);
         }
         else {
            // With several availability end fields, only the first is overwritten.
            availFields.get(0).setTypedValue(value);
         }

         result.setModified(true);
      }

      return result;
   }

   @Override
   public String getName(Locale locale) {
      return NameLookup.lookupValue("CopyLicToAvailWinEnd", locale);
   }

   @Override
   public List<CustomRuleParameter> getParameters(Locale locale) {
      return new ArrayList<>();
   }

}
