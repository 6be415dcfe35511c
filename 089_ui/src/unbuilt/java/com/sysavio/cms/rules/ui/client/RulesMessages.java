package com.sysavio.cms.rules.ui.client;

import com.google.gwt.i18n.client.Messages;

/**
 * UI Rules message bundle.
 */
public interface RulesMessages extends Messages {
		
	/**
	 * Returns a Rule Site Associate Error text
	 * 
	 * @param siteNames
	 * @param maxSiteNamesSize
	 */
    String ruleSiteAssocErr(String siteNames, String maxSiteNamesSize);
    
	/**
	 * Returns a Template not found error message.
	 * 
	 * @param templateName The name of the template.
	 * @return  Template not found error message.
	 */
    String templateNotFound(String templateName);
    
}
