package com.sysavio.cms.portal.content.client.util;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

public class NormalizationDescriptionTranslator extends TitleHistoryDescriptionTranslator {
	//--------------------------------------------------------------- Constants
	static final String TITLE_HISTORY_DESCRIPTION_MSG_KEY_NORMA_BY_RULESET = "titleNormalizedByRuleSets";

	//------------------------------------------------------------- Properties
	private RegExp regExp;
	//------------------------------------------------------------ Constructors
	/**
	 * Default Constructor
	 * 
	 */
	public NormalizationDescriptionTranslator() {
		super();
		// The greedy group takes everything after "RuleSet: " up to the last "." in the text. For
		// "Title normalized by normalization RuleSet: 3, 7." the group is "3, 7".
		regExp = RegExp.compile("Title normalized by normalization RuleSet: (.+)\\.");
	}
	
	//---------------------------------------------------------------- Methods
	/**
	 * Attempts to translate the history description into a human readable version for an end user.  
	 * 
	 * @param	description
	 * 		Description obtained from the title history object
	 * @return	String
	 * 		A translated or human readable version of the title history description being translated.  If it 
	 * does not match any known pattern then the original description text is returned.
	 */
	@Override
	public String translate(String description) {
		// exec is not anchored, so the pattern can match anywhere in the description. With no
		// match the description comes back as it is.
		MatchResult mr = regExp.exec(description);
		I18nStringRetrievable i18n = getResourceBundle();

		if( mr != null) {
			String ruleIds = mr.getGroup(1);
			String descTemplate = i18n.getString(TITLE_HISTORY_DESCRIPTION_MSG_KEY_NORMA_BY_RULESET);
			// Every "{0}" in the localized template is replaced with the captured rule ids.
			description = descTemplate.replace("{0}", ruleIds);
		}
		
		return description;
	}
}
