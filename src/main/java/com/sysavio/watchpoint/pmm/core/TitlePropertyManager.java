package com.sysavio.watchpoint.pmm.core;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Utility class for retrieving/persisting {@link TitleProperty}s for titles.
 */
public class TitlePropertyManager {
	
	/**
	 * Each public call opens and closes its own session; store saves within the caller's JTA
	 * transaction, or within one of its own.
	 */
	private static Logger logger = Logger.getLogger(TitlePropertyManager.class);
	
	/**
	 * Returns a new instance for the TitlePropertyManager.
	 * 
	 * @return TitlePropertyManager
	 */
	public static TitlePropertyManager getInstance() {
		return new TitlePropertyManager();
	}
	
	/**
	 * Retrieves a {@link TitleProperty} by name, titleId, assetListId and contextId.
	 * A null assetListId or contextId matches only properties where that column is null.
	 * If nothing is found, <code>null</code> is returned.
	 * 
	 * @param name
	 * @param titleId
	 * @param assetListId
	 * @param contextId
	 * @return TitleProperty
	 */
	public TitleProperty retrieve(String name, long titleId, Long assetListId, Long contextId) {
		Session session = null;
		try {
			session = getSession();
			return retrieve(session, name, titleId, assetListId, contextId);
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Retrieves a {@link TitleProperty} by name & titleId using the given session.
	 * 
	 * @param session
	 * @param name
	 * @param titleId
	 * @param assetListId
	 * @param contextId
	 * @return TitleProperty
	 */
	private TitleProperty retrieve(Session session, String name, long titleId, Long assetListId, Long contextId) {
		StringBuffer querySB = new StringBuffer();
		// A null assetListId or contextId becomes "is null", because "= null" never matches in
		// SQL.
		querySB.append("from TitleProperty p where p.name = :name and p.titleId = :titleId and ");
		if (assetListId != null) {
			querySB.append("assetListId = :assetListId and ");
		} else {
			querySB.append("assetListId is null and ");
		}
		if (contextId != null) {
			querySB.append("contextId = :contextId");
		} else {
			querySB.append("contextId is null");
		}
		Query query = session.createQuery(querySB.toString());
		query.setParameter("name", name);
		query.setParameter("titleId", titleId);
		// Parameters are bound only for the placeholders actually appended above. Binding a name
		// missing from the query would throw.
		if (assetListId != null) {
			query.setParameter("assetListId", assetListId);
		}
		if (contextId != null) {
			query.setParameter("contextId", contextId);
		}
		// Returns null when no row matches. Throws if more than one row matches.
		return (TitleProperty) query.uniqueResult();
	}
	
	@Transactional
	public TitleProperty store(TitleProperty property) {
		// Validation happens before a session is opened, so bad input never touches the database.
		if (property.getName() == null || property.getName().trim().length() == 0) {
			throw new IllegalArgumentException("name cannot be null or empty");
		}
		if (property.getTitleId() == null) {
			throw new IllegalArgumentException("titleId cannot be null");
		}
		Session session = getSession();
		try {
			// The lookup and the save share one session, so a row found here is still attached
			// when it is saved.
			TitleProperty propertyInDB = retrieve(session, property.getName(), property.getTitleId(),
                    property.getAssetListId(), property.getContextId());
			if (propertyInDB != null) {
				// The existing row keeps its id and other columns. Only the value is copied from
				// the argument.
				propertyInDB.setValue(property.getValue());
				save(session, propertyInDB);
				return propertyInDB;
			} else {
				// Clears any caller-supplied id so that saveOrUpdate inserts a new row instead of
				// updating a row with that id.
				property.setId(null);
				save(session, property);
				return property;
			}
		} finally {
			closeSession(session);
		}
	}
	
	private void save(Session session, TitleProperty property) {
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.saveOrUpdate(property);
			tx.commit();
			logger.debug("Saved TitleProperty " + property);
		} catch (Exception e) {
			// A rollback error is only logged. The original save failure is what gets rethrown.
			if (tx != null) {
				try {
					tx.rollback();
				} catch (HibernateException he) {
					logger.warn("Transaction rollback failed", he);
				}
			}
			throw new RuntimeException("Failed to save " + property, e);
		}
	}
	
	private Session getSession() {
		// openSession is not bound to the current context. Every caller must close the session
		// itself, which closeSession does in a finally block.
		return HibernateContext.getContext().openSession();
	}
	
	private void closeSession(Session session) {
		if (session != null) {
			session.close();
		}
	}
}
