/*
 * Sets a title's availability window end to its licensing window end minus the title's runtime, so
 * the runtime fits before the licensing end. The runtime is read from the duration field as an
 * hh:mm:ss string and subtracted unit by unit on a GregorianCalendar. The result either updates
 * the existing availability end or is added as a new field on the title asset, with fresh indices
 * from AvailabilityContants. The rule takes no parameters.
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Normalization Rule
 * 
 * This class is responsible for setting the AvailabilityWindowEnd field to the LicensingWindowEnd time minus the runtime.
 * 
 */
public class AvailWindPlaybackAdjust implements CustomNormalizationRule {

    public AvailWindPlaybackAdjust() {

    }

    /***
     * Set the AvailabilityWindowEnd field to the LicensingWindowEnd time less the runtime.
     * 
     */
    @Override
    public RuleResults runRule(Map<String, Object> variables, Title title) {
        RuleResults result = new RuleResults(title);
        List<Field> licFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.LIC_WINDOW_END);
        List<Field> availFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.AVAIL_WINDOW_END);
        List<Field> runTimeFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.DURATION);
        List<Asset> titleAsset = title.getAsset().getAllAssetsOfType("title");

        // Requires exactly one parsable licensing end and one duration whose whole text is two
        // digits, colon, two digits, colon, two digits. A value such as 1:30:00 or 01:30 fails the
        // match and leaves the title unchanged.
        if ((licFields.size() == 1) && (runTimeFields.size() == 1) && (licFields.get(0).getParsable()) && (runTimeFields.get(0).getValue().matches("\\d\\d:\\d\\d:\\d\\d"))) {
            Date value = (Date) licFields.get(0).getTypedValue();
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(value);

            // The pattern check above guarantees three numeric tokens, so nextToken and
            // Integer.valueOf cannot fail here.
            StringTokenizer st = new StringTokenizer(runTimeFields.get(0).getValue(), ":");
            Integer hours = Integer.valueOf(st.nextToken());
            Integer minutes = Integer.valueOf(st.nextToken());
            Integer seconds = Integer.valueOf(st.nextToken());

            // Subtracting hours, minutes and seconds separately borrows across units. An end at
            // 10:00:00 with runtime 01:30:15 becomes 08:29:45, and an end at 00:30:00 with runtime
            // 01:00:00 falls back to 23:30:00 on the previous day.
            cal.add(GregorianCalendar.HOUR, -1 * hours);
            cal.add(GregorianCalendar.MINUTE, -1 * minutes);
            cal.add(GregorianCalendar.SECOND, -1 * seconds);

            //if the availabilitywindowend field does not exist, create it with the correct time.
            if (availFields.size() == 0) {
                Field field = new Field();
                field.setTtvXPath(AvailabilityContants.AVAIL_WINDOW_END);
                field.setTypedValue(cal.getTime());
                field.setIndices(AvailabilityContants.getNewAvailWindowIndices());
                titleAsset.get(0).addField(field);
            }
            else {
                // When several availability end fields exist, only the first one is overwritten.
                availFields.get(0).setTypedValue(cal.getTime());
            }

            result.setModified(true);
        }

        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("AvailWindPlaybackAdjust", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<>();
    }

}
