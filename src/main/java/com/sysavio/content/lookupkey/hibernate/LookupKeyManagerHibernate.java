/*
 * Implements ILookupKeyManager on the current Hibernate session, fetched afresh by each call, so
 * every method runs in the caller's transaction. save checks the name, then its uniqueness, then
 * inserts or merges. delete loads the key first and throws if it is gone. start and stop only log.
 */
package com.sysavio.content.lookupkey.hibernate;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.lookupkey.service.LookupKeyValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * The lookup keys over the PMM Hibernate session factory (LookupKey.hbm.xml, tables in
 * sql/content.sql), in the transaction of the caller.
 */
public class LookupKeyManagerHibernate implements ILookupKeyManager {

	private static final Logger logger = Logger.getLogger(LookupKeyManagerHibernate.class);

	public String getServiceName() {
		return ILookupKeyManager.class.getName();
	}

	public void start() {
		logger.info("Lookup key manager started");
	}

	public void stop() {
		logger.info("Lookup key manager stopped");
	}

	public LookupKey get(long id) {
		return (LookupKey) session().get(LookupKey.class, id);
	}

	public LookupKey save(LookupKey lookupKey) throws LookupKeyValidationException {
		// A name of only spaces counts as missing. The trimmed name is used for the lookup, but
		// the key is stored with its name as given.
		if (lookupKey.getName() == null || lookupKey.getName().trim().isEmpty()) {
			throw new LookupKeyValidationException("A lookup key needs a name");
		}
		// Compares case-insensitively, so saving "Genre" finds an existing "genre". uniqueResult
		// throws if more than one row matches.
		LookupKey sameName = (LookupKey) session().createCriteria(LookupKey.class)
				.add(Restrictions.eq("name", lookupKey.getName().trim()).ignoreCase()).uniqueResult();
		// A match with the same id is the key itself, so renaming it or saving it unchanged is
		// allowed. A new key has a null id, so any match rejects it.
		if (sameName != null && !sameName.getId().equals(lookupKey.getId())) {
			throw new LookupKeyValidationException("The lookup key name " + lookupKey.getName() + " is already used");
		}
		if (sameName != null) {
			// Removes the copy loaded by the check from the session before the caller's object is
			// saved or merged.
			session().evict(sameName);
		}
		// A new key is saved as given, so that the caller's object carries its id (the REST service
		// answers with it); a known one is merged.
		LookupKey saved = lookupKey;
		if (lookupKey.getId() == null) {
			session().save(lookupKey);
		} else {
			saved = (LookupKey) session().merge(lookupKey);
		}
		// Writes the changes now, so database errors surface in this call rather than at commit.
		session().flush();
		return saved;
	}

	public List<LookupKey> getLookupKeys() {
		return getLookupKeys("name", true);
	}

	@SuppressWarnings("unchecked")
	public List<LookupKey> getLookupKeys(String sortByProperty, boolean isAscending) {
		Criteria criteria = session().createCriteria(LookupKey.class);
		// With no sort property the order is left to the database.
		if (sortByProperty != null) {
			criteria.addOrder(isAscending ? Order.asc(sortByProperty) : Order.desc(sortByProperty));
		}
		return criteria.list();
	}

	@SuppressWarnings("unchecked")
	public List<LookupKey> getLookupKeysByAssetType(String assetType) {
		// Returns the keys whose asset type set holds exactly the given string, sorted by name.
		return session().createQuery("SELECT DISTINCT k FROM LookupKey k JOIN k.assetTypes t WHERE t = :assetType ORDER BY k.name")
				.setString("assetType", assetType).list();
	}

	public int delete(long lookupKeyId) throws LookupKeyValidationException {
		LookupKey lookupKey = get(lookupKeyId);
		if (lookupKey == null) {
			throw new LookupKeyValidationException("Lookup key " + lookupKeyId + " does not exist");
		}
		session().delete(lookupKey);
		session().flush();
		// Always 1, since a missing key throws instead.
		return 1;
	}

	private Session session() {
		return HibernateContext.getContext().getCurrentSession();
	}
}
