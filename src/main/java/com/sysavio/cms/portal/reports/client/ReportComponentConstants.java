/*
 * Declares the keys for the reports client texts; GWT.create generates an implementation that
 * returns the localized string for each method's key.
 */
package com.sysavio.cms.portal.reports.client;

import com.google.gwt.i18n.client.Constants;

public interface ReportComponentConstants extends Constants {
    String menuItemReporting();
    
    String menuItemReports();
    
    String componentDisplayName();
    
    String headerReports();
    
    String getReportLinkFailure();
    
    String getReportCategoriesFailure();
    
    String getReportLinkName();
}
