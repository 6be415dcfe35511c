/*
 * Provides the container-managed create, read, update and delete service for deal types, keeping
 * the type name unique. persist and merge first call isExists, which looks up a deal type by name
 * through findByName and throws a validation exception on a clash. Runtime failures in each method
 * are logged and rethrown unchanged.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.DealType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDealTypeManager;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
@Local({IDealTypeManager.class})
public class DealTypeManager implements IDealTypeManager {

	private static final Log log = LogFactory.getLog(DealTypeManager.class);

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;


	public void persist(DealType transientInstance) throws ContractManagerValidationException {
		log.debug("persisting DealType instance");
		try {
			// Runs before persist, so a duplicate name is rejected without touching the database.
			isExists(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	// Returns true whenever the removal does not throw; a failure propagates instead of yielding
	// false.
	public boolean remove(DealType persistentInstance) {
		log.debug("removing DealType instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}

		return true;
	}

	public DealType merge(DealType detachedInstance) throws ContractManagerValidationException {
		log.debug("merging DealType instance");
		DealType result = null;
		try {
			// For an update, a match on the record's own id is allowed, so renaming nothing still
			// passes.
			isExists(detachedInstance);
			result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}

		return result;
	}

	public DealType findById(long id) {
		log.debug("getting DealType instance with id: " + id);
		try {
			DealType instance = entityManager.find(DealType.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List<DealType> getAllDealTypes() {

		try {
			Query query = entityManager.createQuery("SELECT type from DealType type");

			log.debug("get successful");

			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	// Rejects when a type with the same name exists and the instance is new (null id) or has a
	// different id. Example: an existing type id 5 named A lets id 5 named A pass, but fails id 7
	// named A or a new A.
	private void isExists(DealType transientInstance) throws ContractManagerValidationException {
		DealType existing = findByName(transientInstance.getType());
		if (existing != null
				&& (transientInstance.getIdType() == null || existing.getIdType().longValue() != transientInstance
						.getIdType().longValue()))
		{
			List<String> validationErrors = new ArrayList<String>();
			validationErrors.add(ValidationMessages.getString("configuration.dealType.exists"));
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	public DealType findByName(String type) {
		try {
			Query query = entityManager.createQuery("SELECT type from DealType type WHERE type.type = :type");
			query.setParameter("type", type);
			log.debug("get successful");
			try {				
				// A missing type yields null rather than an exception; if several types shared the
				// name, getSingleResult would throw instead.
				return (DealType)query.getSingleResult();
			} catch (NoResultException e) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
