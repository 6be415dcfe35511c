package com.sysavio.cms.portal.content.client.util;

/**
 * Common interface for internationalization messages retrieval
 * 
 */
public interface I18nStringRetrievable {

	/**
	 * Retrieves translatable message by key
	 * 
	 * @param key message key
	 * @return translatable message
	 */
	String getString(String key);
}
