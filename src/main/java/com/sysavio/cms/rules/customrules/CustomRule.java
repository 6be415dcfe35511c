package com.sysavio.cms.rules.customrules;

import java.util.List;
import java.util.Locale;

public interface CustomRule {
	
	/**
	 * This name should be available for sorting in rule selection as well as for identification in
	 * external systems, in a human readable terms.
	 * @param locale
	 * @return
	 */
	String getName(Locale locale);
	
	/**
	 * Parameters are asked for per locale, so display names can be localized while the keys stay
	 * the same.
	 */
	List<CustomRuleParameter> getParameters(Locale locale);
}
