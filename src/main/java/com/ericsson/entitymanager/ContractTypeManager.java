package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.ContractType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IContractTypeManager;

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

/**
 * EntityManager providing basic CRUD functionality for ContractType entity.
 */
@Stateless
@Local(IContractTypeManager.class)
public class ContractTypeManager implements IContractTypeManager {

	private static final Log log = LogFactory
			.getLog(ContractTypeManager.class);

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Saves new instance of ContractType entity in database. If an instance
	 * with the same type already exists, a validation exception is thrown
	 * 
	 * @param transientInstance
	 *            new instance
	 */
	public void persist(final ContractType transientInstance)
			throws ContractManagerValidationException {
		log.debug("persisting ContractType instance");
		try {
			// The checked exception from isExists bypasses the RuntimeException logging below.
			isExists(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * Checks if particular instance exists in database
	 * 
	 * @param transientInstance
	 *            ContractType instance
	 * @throws ContractManagerValidationException
	 *             if such instance exists
	 */
	private void isExists(final ContractType transientInstance)
			throws ContractManagerValidationException {
		// findByName returns null when no type has this name. If more than one stored type has it,
		// NonUniqueResultException propagates from there.
		final ContractType existing = findByName(transientInstance.getType());
		// A conflict exists when another type has this name and the instance is either new (null
		// id) or has a different id. For example, with stored id 5 named "A", merging id 5 as "A"
		// passes, while merging id 7 as "A" or persisting a new "A" is rejected.
		if (existing != null
				&& (transientInstance.getIdType() == null || (existing
						.getIdType().longValue() != transientInstance
						.getIdType().longValue()))) {
			final List<String> validationErrors = new ArrayList<String>();
			validationErrors.add(ValidationMessages
					.getString("configuration.contractType.exists"));
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	/**
	 * Removes existing instance of ContractType entity from database
	 * 
	 * @param persistentInstance
	 *            persistent ContractType instance
	 */
	public boolean remove(final ContractType persistentInstance) {
		log.debug("removing ContractType instance");
		try {
			// Never returns false; a failed removal throws instead.
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			return true;
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * Saves modified ContractType entity into database. If another instance
	 * with the same type already exists, a validation exception is thrown
	 * 
	 * @param detachedInstance
	 *            detached ContractType
	 */
	public ContractType merge(final ContractType detachedInstance)
			throws ContractManagerValidationException {
		log.debug("merging ContractType instance");
		try {
			isExists(detachedInstance);
			final ContractType result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Finds existing instance of ContractType entity in database by database
	 * identifier (id property)
	 * 
	 * @param id
	 *            - long integer
	 */
	public ContractType findById(long id) {
		log.debug("getting ContractType instance with id: " + id);
		try {
			ContractType instance = entityManager.find(
					ContractType.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List<ContractType> getAllContractTypes() {
		try {
			final Query query = entityManager
					.createQuery("SELECT type from ContractType type");
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Finds existing instance of ContractType by its type
	 * 
	 * @param type
	 *            - ContractType type
	 * @return the matching instance, or null if none exists
	 */
	public ContractType findByName(final String type) {
		try {
			final Query query = entityManager
					.createQuery("SELECT type from ContractType type WHERE type.type = :type");
			query.setParameter("type", type);
			log.debug("get successful");
			try {
				// Only "no result" is mapped to null. Other query errors reach the outer handler,
				// where they are logged and rethrown.
				return (ContractType) query.getSingleResult();
			} catch (final NoResultException e) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
