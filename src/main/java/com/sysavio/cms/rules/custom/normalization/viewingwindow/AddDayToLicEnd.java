/*
 * Moves a title's licensing window end one calendar day later. runRule finds the end field under
 * the title, reads it as a Date, and shifts it with a GregorianCalendar. It then writes the new
 * Date back and flags the result as modified. The rule takes no parameters, and its display name
 * comes from NameLookup.
 */
package com.sysavio.cms.rules.custom.normalization.viewingwindow;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Normalization Rule
 * 
 * This class is responsible for adding one day to the LicensingWindowEnd field.
 * 
 */
public class AddDayToLicEnd implements CustomNormalizationRule {

    public AddDayToLicEnd() {

    }

    /***
     * Add a day to the LicEnd field.
     * 
     */
    @Override
    public RuleResults runRule(Map<String, Object> variables, Title title) {
        RuleResults result = new RuleResults(title);
        List<Field> licFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.LIC_WINDOW_END);

        // Only a single parsable field is changed; with no field or with several, the title comes
        // back unmodified.
        if ((licFields.size() == 1) && (licFields.get(0).getParsable())) {
            Date value = (Date) licFields.get(0).getTypedValue();
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(value);
            // Adding to DAY_OF_YEAR rolls over month and year ends and keeps the wall-clock time
            // in the default time zone, so across a daylight-saving change the real shift is 23 or
            // 25 hours.
            cal.add(GregorianCalendar.DAY_OF_YEAR, 1);
            licFields.get(0).setTypedValue(cal.getTime());
            result.setModified(true);
        }

        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("AddDayToLicEnd", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<>();
    }

}
