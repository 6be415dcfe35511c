/*
 * Localizes normalization history descriptions. A ruleset sentence or a manual GUI run sentence is
 * matched by pattern, and its captured name is put into the matching bundle template; other text
 * is returned as is.
 */
package com.sysavio.cms.portal.content.client.util;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

/**
 * Title's History Description Translator is used to translate descriptions for Normalization actions.
 * 
 */
public class NormalizationDescriptionTranslator extends TitleHistoryDescriptionTranslator {

	static final String TITLE_HISTORY_DESCRIPTION_MSG_KEY_NORMA_BY_RULESET = "titleNormalizedByRuleSets";

	static final String I18N_KEY_RUN_ON_GUI = "runRuleOnGui";

	private RegExp titleNormalizedRegExp = RegExp.compile("Title normalized by normalization RuleSet: (.+)\\.");
	private RegExp runOnGuiRegExp = RegExp.compile("Manually run Normalization Rule: (.+) on GUI.");

	@Override
	public String translate(String description) {
		// Both patterns run before either is tested, and when both could match the ruleset form
		// wins because it is checked first.
		MatchResult title_normalized_matcher = titleNormalizedRegExp.exec(description);
		MatchResult run_on_gui_matcher = runOnGuiRegExp.exec(description);
		I18nStringRetrievable bundle = getResourceBundle();
		if (title_normalized_matcher != null) {
			String ruleIds = title_normalized_matcher.getGroup(1);
			String descTemplate = bundle.getString(TITLE_HISTORY_DESCRIPTION_MSG_KEY_NORMA_BY_RULESET);
			// Every "{0}" receives the captured ruleset text, such as "R1, R2" from "Title
			// normalized by normalization RuleSet: R1, R2.".
			return descTemplate.replace("{0}", ruleIds);
		} else if (run_on_gui_matcher != null) {
			String ruleName = run_on_gui_matcher.getGroup(1);
			String descTemplate = bundle.getString(I18N_KEY_RUN_ON_GUI);
			return descTemplate.replace("{0}", ruleName);
		}

		return description;
	}
}
