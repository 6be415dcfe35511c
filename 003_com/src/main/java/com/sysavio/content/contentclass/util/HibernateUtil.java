package com.sysavio.content.contentclass.util;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * Opens and closes the Hibernate session factory for the command-line tools, which run outside
 * the application server.
 */
public class HibernateUtil {

	private HibernateUtil() {
	}

	public static void initHibernate() {
		HibernateContext.getContext().initializeContext();
	}

	public static void closeHibernate() {
		HibernateContext.getContext().closeContext();
	}
}
