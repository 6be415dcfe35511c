/*
 * Default texts for the portlet labels, looked up by method name or by key.
 */
package com.ericsson.cms.scheduling.ui.client.portlet;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface PortletConstants extends ConstantsWithLookup {

	String ujPortletHeader();
	String ujNoData();
	String jobName();
 	String jobKickOffTime();

}
