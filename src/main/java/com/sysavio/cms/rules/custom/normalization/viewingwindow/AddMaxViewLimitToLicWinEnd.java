/*
 * Pushes a title's licensing window end later by the number of minutes in its maximum viewing
 * limit field, and leaves the limit field untouched. Both fields are read from the title, and the
 * minute count is narrowed to an int for Calendar.add. The new Date is written back into the end
 * field, and the result is flagged as modified. The rule takes no parameters.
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
 * This class is responsible for adding the data in MaxViewingLimit (minutes) to the LicensingWindowEnd field. The MaxViewingLimit field is left unaltered.
 * 
 */
public class AddMaxViewLimitToLicWinEnd implements CustomNormalizationRule {

    public AddMaxViewLimitToLicWinEnd() {

    }

    /***
     * Add MaxViewingLimit to the Licensing Window End date (in minutes).
     * 
     */
    @Override
    public RuleResults runRule(Map<String, Object> variables, Title title) {
        RuleResults result = new RuleResults(title);
        List<Field> licFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.LIC_WINDOW_END);
        List<Field> maxViewLimitFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.MAX_VIEW_LIMIT);

        // Both fields must occur exactly once and be parsable; otherwise nothing changes.
        if ((licFields.size() == 1) && (maxViewLimitFields.size() == 1) && (licFields.get(0).getParsable()) && maxViewLimitFields.get(0).getParsable()) {
            Date value = (Date) licFields.get(0).getTypedValue();
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(value);
            // This cast succeeds only when the limit's typed value is a Long.
            long minutesLong = (long) maxViewLimitFields.get(0).getTypedValue();
            int minutes;
            // Calendar.add takes an int, so a limit above Integer.MAX_VALUE minutes is clamped to
            // that maximum instead of wrapping.
            if (minutesLong > Integer.MAX_VALUE)
                minutes = Integer.MAX_VALUE;
            else if (minutesLong < Integer.MIN_VALUE)
                minutes = Integer.MAX_VALUE;
            else
                minutes = (int) minutesLong;
            // For example, a limit of 90 moves an end of 22:00 to 23:30 the same day, and a limit
            // of 180 moves it to 01:00 on the next day.
            cal.add(GregorianCalendar.MINUTE, minutes);
            licFields.get(0).setTypedValue(cal.getTime());
            result.setModified(true);
        }

        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("AddMaxViewLimitToLicWinEnd", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<>();
    }

}
