/*
 * Declares the localized captions for the portlet screens as a GWT ConstantsWithLookup interface.
 * Each method returns the text stored under its own name in the locale's properties file, and
 * getString can fetch the same text by name at run time.
 */
package com.sysavio.cms.portal.content.client.portlet;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface PortletConstants extends ConstantsWithLookup {
	
	/**
	 * Activity Portlet
	 */
	public String actTitle();
	
	public String actNoData();
	
	/**
	 * Activity Portlet: status enum
	 */
	public String statusBUSY();
	
	/**
	 * The status keys share the prefix status, so a lookup by status plus an upper-case state name
	 * resolves through getString.
	 */
	public String statusRUNNING();
	
	public String statusQUEUED();
	
	public String statusPAUSED();
	
	public String statusBRANCHED();
	
	public String statusCOMPLETED();
	
	public String statusCANCELLED();
	
	public String statusERROR();
	
	/**
	 * Modified Portlet
	 */
	public String modifiedTitle();
	
	public String titleStatus();
	
	public String lastUpdatedTime();
	
	public String modifiedNoData();
	
	/**
	 * Graph portlet labels
	 */
	public String labelStatus();
	
	public String labelTitle();
	
	public String labelType();
	
	public String labelCurrentMonth();
	
	public String labelMasterTitle();
	
	public String labelSiteTitle();
	
	public String labelDistribution();
	
	public String labelIngest();
	
	public String labelMaximum();
	
	public String labelPercentage();
	
	public String labelNoData();
	
}
