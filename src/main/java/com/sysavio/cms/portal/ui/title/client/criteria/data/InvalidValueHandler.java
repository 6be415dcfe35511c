package com.sysavio.cms.portal.ui.title.client.criteria.data;

/**
 * <code>InvalidValueHandler</code> is a callback that gets called if a widget detects an invalid value
 *
 */
public interface InvalidValueHandler {

	/**
	 * Called to indicate that the value is invalid
	 *  
	 * @param value the invalid value
	 */
	public void handleInvalidValue(String value);
	
}
