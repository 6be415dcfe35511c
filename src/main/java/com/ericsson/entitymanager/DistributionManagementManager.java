package com.ericsson.entitymanager;

import com.ericsson.ejb.DistributionManagement;
import com.ericsson.service.IDistributionManagementManager;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless local bean: each call runs on a pooled instance with the container-managed persistence
 * context, so no state is kept between calls.
 */
@Stateless
@Local(IDistributionManagementManager.class)
public class DistributionManagementManager implements IDistributionManagementManager{

	@PersistenceContext(unitName="ContractManagerRealm") private EntityManager entityManager;

	private static final Log log = LogFactory.getLog(DistributionManagementManager.class);


	/**
	 * Persists a new transient instance of DistributionManagement to the database
	 * @param transientInstance object to persist
	 */
	public void persist(final DistributionManagement transientInstance) {
		log.debug("persisting DistributionManagement instance");
		try {
			// The container rethrows a runtime exception as a system exception and rolls back the
			// transaction; logging first keeps the cause on record.
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 *
	 * Remove an instance of DistributionManagement from the database
	 * @param persistentInstance instance to remove
	 */
	public void remove(final DistributionManagement persistentInstance) {
		log.debug("removing DistributionManagement instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 *
	 * Merge the state of an existing instance of DistributionManagement with the states loaded from the database
	 * @param detachedInstance Instance re-connect
	 * @return the loaded instance
	 */
	public DistributionManagement merge(final DistributionManagement detachedInstance) {
		log.debug("merging DistributionManagement instance");
		try {
			// The argument stays detached; only the returned copy is managed, so callers must use
			// the result for further changes.
			final DistributionManagement result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 *
	 * Get an instance of DistributionManagement from the database by it's id
	 * @param id id of the instance to find
	 * @return instance matching the id
	 */
	public DistributionManagement findById(final long id) {
		log.debug("getting DistributionManagement instance with id: " + id);
		try {
			// Returns null, not an exception, when no row has this id.
			final DistributionManagement instance = entityManager.find(DistributionManagement.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	public List<DistributionManagement> findByLicense(final long licenseId) {
		try {
			// Matches through the licenseDetails and license associations; an unknown id gives an
			// empty list.
			final Query query = entityManager.createQuery("SELECT dm from DistributionManagement dm" + " WHERE dm.licenseDetails.license.idLicense = " + licenseId);
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}

	}



}
