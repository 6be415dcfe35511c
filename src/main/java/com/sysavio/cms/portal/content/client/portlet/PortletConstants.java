/*
 * Localized portlet strings backed by GWT ConstantsWithLookup. Each method name is the key in the
 * properties files, and values can also be fetched by that name at runtime.
 */
package com.sysavio.cms.portal.content.client.portlet;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface PortletConstants extends ConstantsWithLookup {
	public String actTitle();
	/**
	 * The status keys keep upper-case suffixes, so a runtime lookup by name must build the key
	 * with exactly the same case, such as statusBUSY.
	 */
	public String statusBUSY();
	public String statusQUEUED();
	public String statusPAUSED();
	public String statusBRANCHED();
	public String statusCOMPLETED();
	public String statusCANCELLED();
	public String statusERROR();
	public String modifiedTitle();
	public String titleStatus();
	public String lastUpdatedTime();

	
	public String labelCurrentMonth();

	
	public String labelMaximum();

	
	public String labelNoData();

	
	public String labelPercentage();

	/**
	 * Graph portlet labels
	 */
	public String labelStatus();

	
	public String labelTitle();

	
	public String labelType();
}
