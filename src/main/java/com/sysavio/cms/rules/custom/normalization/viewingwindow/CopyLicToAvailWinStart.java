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
 * This class is responsible for copying the data in the LicensingWindowStart field to the AvailabilityWindowStart field.
 * 
 */
public class CopyLicToAvailWinStart implements CustomNormalizationRule {

    public CopyLicToAvailWinStart() {

    }

    /***
     * 
     * This normalization rule will take the LicensingWindowStart information, and copy it to the AvailabilityWindowStart. It will create the availability
     * window if the availability window does not exist, else it will simply update the availability window to the licensing window start time/date.
     * 
     */
    @Override
    public RuleResults runRule(Map<String, Object> variables, Title title) {
        RuleResults result = new RuleResults(title);
        // Both lookups are by xpath within the TITLE asset. These are the start counterparts of
        // the end fields used by CopyLicToAvailWinEnd.
        List<Field> licFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.LIC_WINDOW_START);
        List<Field> availFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.AVAIL_WINDOW_START);
        List<Asset> titleAsset = title.getAsset().getAllAssetsOfType("title");

        //if there is exactly one licensing window start, and there is one title, then continue below.
        if ((licFields.size() == 1) && (licFields.get(0).getParsable()) && (titleAsset.size() == 1)) {

            // The availability start receives the licensing start as is, including its time of
            // day, with no time zone conversion.
            Date value = (Date) licFields.get(0).getTypedValue();
            
            //if the availability window start did not exist, then add it to the title and set it to the same value as the LicWindowStart Date
            if (availFields.size() == 0) {
                Field field = new Field();
                field.setTtvXPath(AvailabilityContants.AVAIL_WINDOW_START);
                field.setTypedValue(value);
                // Indices come from getNewAvailWindowIndices, which returns a fresh [1, 1, 1] list
                // for each field.
                field.setIndices(AvailabilityContants.getNewAvailWindowIndices());
                titleAsset.get(0).addField(field);
            } else {
                //else if availability field already exists, simply set availability to new time/date field
                availFields.get(0).setTypedValue(value);
            }
            
            // Set on every copy, even if the availability start already held the same value. When
            // several availability starts exist, only the first one was overwritten.
            result.setModified(true);
        }

        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("CopyLicToAvailWinStart", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<>();
    }

}
