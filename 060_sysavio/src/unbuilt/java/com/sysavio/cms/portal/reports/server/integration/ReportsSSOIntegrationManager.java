/*
 * Saves a user session through a JPA entity manager obtained per call from JPAUtil and returns the
 * managed result; runtime failures are logged and rethrown, and the manager is closed in every
 * case.
 */
package com.sysavio.cms.portal.reports.server.integration;

import com.sysavio.cms.portal.reports.server.entity.CMSUserSession;
import com.sysavio.cms.portal.util.transaction.Transactional;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

public class ReportsSSOIntegrationManager implements
		IReportsSSOIntegrationManager {

	private static final Logger logger = Logger
			.getLogger(ReportsSSOIntegrationManager.class);

	@Override
	@Transactional
	public CMSUserSession createUserSession(CMSUserSession userSession) {
		EntityManager em = null;
		try {
			em = getEntityManager();
			// Merge returns the managed copy, which can differ from the argument, so callers must
			// use the returned session.
			userSession = em.merge(userSession);
			return userSession;
		} catch (RuntimeException e) {
			logger.error("Error creating user session", e);
			// Rethrowing after logging keeps the failure visible to the caller.
			throw e;
		} finally {
			// The manager is opened per call; closing it inside the transaction takes effect when the transaction ends.
			if (em != null) {
				em.close();
			}
		}
	}

	private EntityManager getEntityManager() {
		return JPAUtil.getInstance().getEntityManager();
	}

}
