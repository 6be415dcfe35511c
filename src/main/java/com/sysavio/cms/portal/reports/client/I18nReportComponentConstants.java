package com.sysavio.cms.portal.reports.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * Internationalized strings for the reports component
 */
public class I18nReportComponentConstants {
    /**
     * Compiled-in defaults; each getter passes one of these as the fallback when messageUtil has
     * no value for the key.
     */
    private ReportComponentConstants messages = GWT.create(ReportComponentConstants.class);
    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("report");
    
    /**
     * Get the string for menu item Reporting
     * @return the string for menu item Reporting
     */
    public String menuItemReporting(){
        // Each key string equals the method name here and in ReportComponentConstants; keep all
        // three in step when adding or renaming a message.
        return messageUtil.getMessage("menuItemReporting", messages.menuItemReporting());
    }
    
    /**
     * Get the string for menu item Reports
     * @return the string for menu item Reports
     */
    public String menuItemReports(){
        return messageUtil.getMessage("menuItemReports", messages.menuItemReports());
    }
    
    /**
     * @return display name for the component
     */
    public String componentDisplayName(){
        return messageUtil.getMessage("componentDisplayName", messages.componentDisplayName());
    }
    
    /**
     * @return header label for the reports tab
     */
    public String headerReports(){
        return messageUtil.getMessage("headerReports", messages.headerReports());
    }
    
    /**
     * @return failure message when unable to get report link for selected report
     */
    public String getReportLinkFailure(){
        return messageUtil.getMessage("getReportLinkFailure", messages.getReportLinkFailure());
    }
    
    /**
     * @return failure message when unable to get report categories
     */
    public String getReportCategoriesFailure(){
        return messageUtil.getMessage("getReportCategoriesFailure", messages.getReportCategoriesFailure());
    }
    
    /**
     * @return tab name when viewing report contents
     */
    public String getReportLinkName(){
        return messageUtil.getMessage("getReportLinkName", messages.getReportLinkName());
    }
}
