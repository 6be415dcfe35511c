package com.sysavio.cms.portal.reports.client.config;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.reports.client.tab.report.ReportCategory;

import java.util.List;

/**
 * Asynchronous counterpart of IUIReportConfigViewService.
 */
public interface IUIReportConfigViewServiceAsync {
	/**
	 * getReportLink requests the link that will be used to display the report.
	 * 
	 * @param id
	 *            , Report id.
	 * @param callback
	 *            receives the link that points to the report.
	 */
	void getReportLink(Long id, AsyncCallback<String> callback);

	/**
	 * getReportCategories requests all the report categories.
	 * 
	 * @param callback
	 *            receives a list of the report categories.
	 */
	void getReportCategories(
			AsyncCallback<List<ReportCategory>> callback);
}
