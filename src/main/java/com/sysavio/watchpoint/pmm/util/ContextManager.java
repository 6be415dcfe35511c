/*
 * Looks up a Context entity by id through a DAO bound to the current Hibernate session, using one
 * lazily created shared instance. getContext() logs any exception and does not rethrow it.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.ContextHDAO;
import com.sysavio.watchpoint.pmm.dao.IContextDAO;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Context;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ContextManager implements IContextManager {

	/** The instance. */
	private static IContextManager instance;

	/** The Log4j Logger reference */
	private static final Logger logger = Logger.getLogger(ContextManager.class);
	
	/**
	 * Return instance of this class.
	 * @return Instance, never null.
	 */
	public static synchronized IContextManager getInstance() {
		// Because the method is synchronized, two threads calling it for the first time still get
		// one shared instance.
		if (instance == null) {
			instance = new ContextManager();
		}
		return instance;
	}
	
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.util.IContextManager#getContext(long)
	 */
	@Override
	@Transactional
	public Context getContext(long contextId) {
		Session session = null;
		// This empty Context is returned when the lookup throws. A null from findByKey replaces it
		// and is returned as is.
		Context ret = new Context();
		
		try {
			session = HibernateContext.getContext().getCurrentSession();
			IContextDAO daoContext = new ContextHDAO(session);
			// get current context, populate return object
			ret = daoContext.findByKey(contextId);
		}
		catch (Exception e) {
			logger.error("Error while getting context(id: " + contextId + "): "+e.getMessage());
		}
		
		return ret;
	}
	

}
