package com.sysavio.cms.portal.reports.client.config;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.reports.client.tab.report.ReportCategory;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * IUIReportConfigViewService defines the service methods used by the user
 * interface for displaying reports.
 */
@RemoteServiceRelativePath("service/reports/IUIReportConfigViewService")
public interface IUIReportConfigViewService extends RemoteService {
	/**
	 * getReportLink returns the link that will be used to display the report.
	 * 
	 * @param id
	 *            , Report id.
	 * @return link that points to the report.
	 * @throws NeptuneException
	 */
	String getReportLink(Long id) throws NeptuneException;

	/**
	 * getReportCategories returns all the report categories.
	 * 
	 * @return a list of the report categories.
	 * @throws NeptuneException
	 */
	List<ReportCategory> getReportCategories() throws NeptuneException;
}
