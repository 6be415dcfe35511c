package com.sysavio.cms.portal.reports.client;

import com.google.gwt.i18n.client.Constants;

/**
 * Holds UI constants for reports component.
 * 
 */
public interface ReportComponentConstants extends Constants {
	/**
	 * Each GWT Constants method reads the properties entry of the same name.
	 */
	String menuItemContent();

	String componentDisplayName();
	
	String menuGroupName();
}
