/*
 * Stores a user session through a JPA merge, using a new entity manager for each call, and logs
 * and rethrows any runtime failure.
 */
package com.sysavio.cms.portal.reports.server.integration;

import com.sysavio.cms.portal.reports.server.entity.CMSUserSession;
import com.sysavio.cms.portal.util.transaction.Transactional;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

public class ReportsSSOIntegrationManager implements IReportsSSOIntegrationManager {
	private static final Logger logger = Logger.getLogger(ReportsSSOIntegrationManager.class);


	@Override
	@Transactional
	public CMSUserSession createUserSession(CMSUserSession userSession){
		CMSUserSession ret = null;
		EntityManager em = null;
		try {
			em = this.getEntityManager();
			// merge returns a managed copy while the argument stays detached, so callers should
			// use the returned object.
			ret = em.merge(userSession);
		} catch (RuntimeException e) {
			logger.error("Error creating user session", e);
			// Rethrown after logging so the caller and the Transactional handling still see the
			// failure.
			throw	e;
		} finally {
			// The manager is opened per call; closing it inside the transaction takes effect when the transaction ends.
			if (em != null) {
				em.close();
			}
		}
		return ret;
	}
	
	/**
	 * Goes through the JPAUtil singleton, so every manager comes from the same factory.
	 */
	private EntityManager getEntityManager(){
		return JPAUtil.getInstance().getEntityManager();
	}

}
