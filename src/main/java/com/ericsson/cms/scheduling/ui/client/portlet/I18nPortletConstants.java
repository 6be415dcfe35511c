package com.ericsson.cms.scheduling.ui.client.portlet;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * Portlet strings are read at runtime from the "portlet" localization bundle. The compiled GWT
 * constant is used when no runtime entry exists.
 */
public class I18nPortletConstants {

	private PortletConstants messages;
	private UILocalizedMessageUtil messageUtil = null;

	public I18nPortletConstants() {
		messages = (PortletConstants) GWT.create(PortletConstants.class);
		messageUtil = new UILocalizedMessageUtil("portlet");
	}

	public String ujPortletHeader() {
		String defVal = messages.ujPortletHeader();
		return messageUtil.getMessage("ujPortletHeader", defVal);
	}
	 
    public String ujNoData() {
		String defVal = messages.ujNoData();
		return messageUtil.getMessage("ujNoData", defVal);
	}
	 
    public String jobName() {
		String defVal = messages.jobName();
		return messageUtil.getMessage("jobName", defVal);
	}
	 
    public String jobKickOffTime() {
		String defVal = messages.jobKickOffTime();
		return messageUtil.getMessage("jobKickOffTime", defVal);
	}
	
	/**
	 * 
	 * Looks up a raw string constant by key, falling back to the compiled default
	 * 
	 * @param key
	 *            - Key to string message
	 *            
	 * @return string for the key
	 */
	public String getString(String key) {
		
		// ConstantsWithLookup.getString throws MissingResourceException for keys with no method in
		// PortletConstants, so only declared keys work here.
		return messageUtil.getMessage(key, messages.getString(key));    
    }
}
