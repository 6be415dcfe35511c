/*
 * Localizes targeting history descriptions. A "targeted to Sites" sentence gets its site list put
 * into a template, the fixed rules sentence maps straight to bundle text, and other descriptions
 * pass through unchanged.
 */
package com.sysavio.cms.portal.content.client.util;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

/**
 * Title's History Description Translator is used to translate descriptions for Targeting actions.
 * 
 */
public class TargetedDescriptionTranslator extends TitleHistoryDescriptionTranslator {

	static final String DESC_TARGET_WITH_RULES = "Title is targeted with targeting rules.";
	
	static final String I18N_KEY_TARGET_WITH_RULES = "targetWithRules";
	static final String I18N_KEY_TARGET_TO_SITES = "targetToSites";

	private RegExp titleTargetToSitesReg = RegExp.compile("Title is targeted to Sites: (.+)\\.");

	@Override
	public String translate(String description) {
		I18nStringRetrievable bundle = getResourceBundle();
		
		// The site pattern is tried before the exact-text check, and the trailing dot is required,
		// so "Title is targeted to Sites: A, B." captures "A, B".
		MatchResult matchResult = titleTargetToSitesReg.exec(description);
		if (matchResult != null) {
			String siteNames = matchResult.getGroup(1);
			String descTemplate = bundle.getString(I18N_KEY_TARGET_TO_SITES);
			return descTemplate.replace("{0}", siteNames);

		} else if (DESC_TARGET_WITH_RULES.equals(description)) {
			return bundle.getString(I18N_KEY_TARGET_WITH_RULES);
		}
		return description;
	}
}
