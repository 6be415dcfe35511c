/*
 * Resets the time of day on a title's licensing window start, keeping its date. runRule reads the
 * start field, zeroes its hours, minutes and seconds in a GregorianCalendar, and adds the hour
 * count passed in the "time" variable. It then stores the new Date. getParameters advertises that
 * variable as an integer so the caller can supply it.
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
 * This class is responsible for setting the licencing window start to have a specific time without changing the date.
 *
 */
public class SetLicWindowStartTime implements CustomNormalizationRule {

	public SetLicWindowStartTime() {

	}

	/***
	 * Set the time of day for the licensing window start.
	 *
	 */
	@Override
	public RuleResults runRule(Map<String, Object> variables, Title title) {
		RuleResults result = new RuleResults(title);
		List<Field> licFields = title.getAsset().getAllFieldsForXpath("TITLE", AvailabilityContants.LIC_WINDOW_START);

		// With zero or several start fields, or one that is not parsable, the title is returned
		// unmodified and the variable is never read.
		if ((licFields.size() == 1) && (licFields.get(0).getParsable())) {
			Date value = (Date) licFields.get(0).getTypedValue();
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(value);

			// Unboxing needs an Integer under "time"; if the key is absent or holds another type,
			// the cast throws.
			int hours = (int) variables.get(AvailabilityContants.TIME);
			cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
			cal.set(GregorianCalendar.MINUTE, 0);
			cal.set(GregorianCalendar.SECOND, 0);
			// For example, time 6 gives 06:00:00 on the original day, and time 30 rolls forward to
			// 06:00:00 on the following day.
			cal.add(GregorianCalendar.HOUR, hours);

			licFields.get(0).setTypedValue(cal.getTime());
			result.setModified(true);
		}

		return result;
	}

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue("SetLicWindowStartTime", locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		ArrayList<CustomRuleParameter> variables = new ArrayList<>();
		// The parameter key matches the one runRule reads, with a locale-specific label from
		// NameLookup.
		variables.add(new CustomRuleParameter(AvailabilityContants.TIME, NameLookup.lookupValue(AvailabilityContants.TIME, locale),
				CustomRuleParameter.ParameterDataType.INTEGER));
		return variables;
	}

}
