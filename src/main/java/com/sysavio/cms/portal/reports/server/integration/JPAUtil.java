/*
 * Lazily creates one JPA EntityManagerFactory for the ReportsRealm persistence unit and hands out
 * new entity managers from it.
 */
package com.sysavio.cms.portal.reports.server.integration;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class JPAUtil {
	private JPAUtil() {	}

	private static JPAUtil instance;
	private static EntityManagerFactory emf;

	public static synchronized JPAUtil getInstance() {
		if (instance == null) {
			instance = new JPAUtil();
			// Runs only on the first call, under the class lock, so the factory is built once and
			// shared afterwards.
			emf = Persistence.createEntityManagerFactory("ReportsRealm");
		}
		return instance;
	}

	public EntityManager getEntityManager() {
		// Each call yields a new manager that the caller has to close.
		return emf.createEntityManager();
	}
}
