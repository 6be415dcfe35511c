/*
 * Declares a local EJB contract for persisting a user session record and returning the stored
 * result.
 */
package com.sysavio.cms.portal.reports.server.integration;

import com.sysavio.cms.portal.reports.server.entity.CMSUserSession;

import javax.ejb.Local;

@Local
public interface IReportsSSOIntegrationManager {
	
	public CMSUserSession createUserSession(CMSUserSession userSession);

}
