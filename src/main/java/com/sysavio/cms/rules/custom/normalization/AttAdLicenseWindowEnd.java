/*
 * Sets the licensing window end of a title to its licensing window start plus a configured number
 * of days. runRule finds both fields by xpath on the title's asset, shifts the start date with a
 * Calendar, writes the result as the end field's typed value and marks the result as modified.
 * getParameters declares the integer 'days' parameter that runRule reads from its parameters map.
 */
package com.sysavio.cms.rules.custom.normalization;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This rule will take the value from the License Window Start and add the number of days given by the 'days' parameter to it.
 * It will then write this value to the License Window End.
 */
public class AttAdLicenseWindowEnd implements CustomNormalizationRule {

    private static final String DAYS = "days";
    private static final String LIC_WINDOW_START = "/tns:Fields/tns:Rights/tns:LicensingWindowStart";
    private static final String LIC_WINDOW_END = "/tns:Fields/tns:Rights/tns:LicensingWindowEnd";

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        RuleResults result = new RuleResults(title);

        List<Field> startFields = title.getAsset().getAllFieldsForXpath("TITLE", LIC_WINDOW_START);
        List<Field> endFields = title.getAsset().getAllFieldsForXpath("TITLE", LIC_WINDOW_END);

        // Nothing changes unless there is exactly one start field and one end field; with none or
        // with duplicates, the result comes back unmodified.
        if ((startFields.size() == 1) && (endFields.size() == 1)) {

            Field startField = startFields.get(0);
            // An unparsable start value leaves the end field untouched.
            if (startField.getParsable()) {

                Date startDate = (Date) startFields.get(0).getTypedValue();

                Field endField = endFields.get(0);
                Calendar c = Calendar.getInstance();
                c.setTime(startDate);
                // Adding to DAY_OF_MONTH rolls over month and year boundaries, so a start of
                // January 30 with days = 5 gives February 4; the 'days' entry must be an Integer.
                c.add(Calendar.DAY_OF_MONTH, (Integer) parameters.get(DAYS));
                endField.setTypedValue(c.getTime());
                result.setModified(true);
            }
        }

        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("attAdLicenseWindowEnd", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> variables = new ArrayList<CustomRuleParameter>();
        variables.add(new CustomRuleParameter(DAYS, NameLookup.lookupValue(DAYS, locale), CustomRuleParameter.ParameterDataType.INTEGER));
        return variables;
    }
}
