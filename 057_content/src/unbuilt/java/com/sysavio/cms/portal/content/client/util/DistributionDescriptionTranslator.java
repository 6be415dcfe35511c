package com.sysavio.cms.portal.content.client.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the exact distribution description strings to i18n message keys. Anything not in the map is
 * shown unchanged.
 */
public class DistributionDescriptionTranslator extends TitleHistoryDescriptionTranslator {
	//--------------------------------------------------------------- Constants
	static final String DESC_DIST_FAILED				= "Distribution Failed";
	static final String DESC_DIST_FAILED_TIMEOUT		= "Distribution Failed due to Timeout";
	static final String DESC_DIST_SUCCESSFUL			= "Distribution Successful";
	
	static final String I18N_KEY_DIST_FAILED			= "distFailed";
	static final String I18N_KEY_DIST_FAILED_TIMEOUT	= "distTimeout";
	static final String I18N_KEY_DIST_SUCCESSFUL		= "distSuccess";

	private static final Map<String, String> DESC_TO_I18N_KEY_MAP = new HashMap<String, String>();
	
	static {
		DESC_TO_I18N_KEY_MAP.put(DESC_DIST_FAILED, I18N_KEY_DIST_FAILED);
		DESC_TO_I18N_KEY_MAP.put(DESC_DIST_FAILED_TIMEOUT, I18N_KEY_DIST_FAILED_TIMEOUT);
		DESC_TO_I18N_KEY_MAP.put(DESC_DIST_SUCCESSFUL, I18N_KEY_DIST_SUCCESSFUL);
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
		String ctsDescription = description;
		I18nStringRetrievable i18n = getResourceBundle();
		
		// The match is exact and case-sensitive. A null description matches no key, so it is
		// returned as given.
		for(Map.Entry<String, String> n : DESC_TO_I18N_KEY_MAP.entrySet()) {
			if (n.getKey().equals(description) ) {
				// Stops at the first match. Keys are unique in the map, so at most one can match.
				ctsDescription = i18n.getString(n.getValue());
				break;
			}//end if
		}// end for
		
		return ctsDescription;
	}
}
