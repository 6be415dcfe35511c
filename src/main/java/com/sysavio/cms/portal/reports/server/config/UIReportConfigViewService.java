/*
 * Serves report data to the client as a remote service: one call returns the report categories,
 * and another builds a launch link for a single report. Both first require the Reports_View
 * authorization and then read the shared ReportConfig instance. Building a link also creates a CMS
 * user session record from the current HTTP session, whose identifiers go into the link's query
 * string, so setHttpSession must be called before getReportLink.
 */
package com.sysavio.cms.portal.reports.server.config;

import com.sysavio.cms.portal.reports.client.config.IUIReportConfigViewService;
import com.sysavio.cms.portal.reports.client.tab.report.Report;
import com.sysavio.cms.portal.reports.client.tab.report.ReportCategory;
import com.sysavio.cms.portal.reports.server.entity.CMSUserSession;
import com.sysavio.cms.portal.reports.server.integration.ReportsSSOIntegrationManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class UIReportConfigViewService implements IUIReportConfigViewService, NeptuneRemoteService{
	private static final Logger	logger				= Logger.getLogger(UIReportConfigViewService.class);
	private IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	private HttpSession httpSession;
	
	@Transactional
	@Override
	public List<ReportCategory> getReportCategories() throws NeptuneException{
	    if(!authorizationService.isAuthorized("Reports_View"))
	    {
	      throw new NeptuneException("You are not authorized to view this data.");
	    }
		List<ReportCategory> categories = new ArrayList<ReportCategory>();
		try {
			ReportConfig reportConfig = ReportConfig.getStaticInstance();
			categories = reportConfig.getReportCategories();
		} catch (Exception e) {
			logger.error("Error while getting the Report list", e);
		}
		return categories;
	}

	public String getRelativePath() {
		return "service/reports/IUIReportConfigViewService";
	}

	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Transactional
	@Override
	public String getReportLink(Long reportId) throws NeptuneException {
		if (!authorizationService.isAuthorized("Reports_View")) {
			throw new NeptuneException("You are not authorized to view this data.");
		}
		String reportLink = "";
		try {
			ReportConfig reportConfig = ReportConfig.getStaticInstance();
			// The ID must come from the categories returned by this same loaded config.
			Report report = reportConfig.getReportByID(reportId);
			// An unknown ID reaches the caller as a NeptuneException, which the matching catch
			// below rethrows without logging.
			if (report == null) {
				throw new NeptuneException("The report " + reportId + " does not exist.");
			}
			CMSUserSession cmsUserSession = new CMSUserSession();
			cmsUserSession.setCmsSessionId(httpSession.getId());
			// The user name comes from the session's username attribute and is null when that
			// attribute is not set.
			cmsUserSession.setUserName((String)httpSession.getAttribute("username"));
			Date date = new Date();
			// The creation and update dates share one timestamp.
			cmsUserSession.setCreationDate(date);
			cmsUserSession.setUpdateDate(date);
			ReportsSSOIntegrationManager mgr = new ReportsSSOIntegrationManager();
			// The IDs placed in the link come from the session returned by the manager, not from
			// the object built here.
			CMSUserSession userSession = mgr.createUserSession(cmsUserSession);
			
			reportLink = report.getReportParamsAsQueryString(userSession.getCmsSessionId(), userSession.getId());
			if (logger.isDebugEnabled()) {
				logger.debug("Generating report link: " + reportLink);
			}
		} catch (RuntimeException re) {
			logger.error("Error generating report link", re);
			throw re;
		} catch (NeptuneException ne) {
			throw ne;
		} catch (Exception e) {
			logger.error("Error reading reports file", e);
		}
		return reportLink;
	}

	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
		
	}
}
