package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.Frequency;
import com.ericsson.enumeration.FieldType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IFrequencyManager;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the Home class for Frequency Entity. It implements methods to
 * provide Life Cycle methods to the entity. It is used as a local EJB instance
 * to manage the persistence operations for the Frequency Entity.
 * 
 * 
 */
@Stateless
@Local(IFrequencyManager.class)
public class FrequencyManager implements IFrequencyManager {

	private static final Log log = LogFactory.getLog(FrequencyManager.class);

	@EJB
	private IFieldManager fieldMng;

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Holds every Frequency once loaded. An empty list means "not loaded yet", so when the table
	 * has no rows every call to getAllFrequencies queries again.
	 */
	private static final List<Frequency> frequenciesCache = new ArrayList<Frequency>();

	/**
	 * Method to persist the Frequency Entity
	 * 
	 * @param transientInstance
	 *            - frequency instance to be persisted
	 */
	public void persist(Frequency transientInstance)
			throws ContractManagerValidationException {
		log.debug("persisting Frequency instance");
		// The duplicate-description check runs before the write, so nothing is persisted when it
		// throws.
		isExists(transientInstance);
		entityManager.persist(transientInstance);
		log.debug("persist successful");
		// The cache is rebuilt after each successful write so later reads include the change.
		reloadAllFrequnecies();
	}

	/**
	 * Method to remove the frequency Entity.
	 * 
	 * @param persistentInstance
	 *            - frequency instance to be removed
	 */
	public void remove(Frequency persistentInstance)
			throws ContractManagerValidationException {
		log.debug("removing Frequency instance");
		// Removal is refused while any Field is still in use; this runs before the remove so the
		// entity stays in place.
		isFrequencyUsed(persistentInstance);
		entityManager.remove(persistentInstance);
		log.debug("remove successful");
		reloadAllFrequnecies();
	}

	/**
	 * Check whether the Frequency is being used in fields
	 * 
	 * @param persistentInstance
	 * @throws ContractManagerValidationException
	 */
	private void isFrequencyUsed(Frequency persistentInstance)
			throws ContractManagerValidationException {
		List<Field> fields = null;
		// Field values are stored as text, so the id is matched through its string form. The
		// instance must already have an id.
		fields = fieldMng.findByTypeAndValue(FieldType.Frequency,
				persistentInstance.getIdFrequency().toString());
		if (fields != null && !fields.isEmpty()) {
			List<String> validationErrors = new ArrayList<String>();

			String errorMsg = ValidationMessages.getString(
					"configuration.frequency.isUsed",
					persistentInstance.getDescription());
			validationErrors.add(errorMsg);

			throw new ContractManagerValidationException(validationErrors);
		}
	}

	/**
	 * Method to merge changes to Frequency Entity
	 * 
	 * @param detachedInstance
	 *            - frequency object to be merged.
	 * @return merged frequency object
	 */
	public Frequency merge(Frequency detachedInstance)
			throws ContractManagerValidationException {
		log.debug("merging Frequency instance");
		isExists(detachedInstance);
		Frequency result = entityManager.merge(detachedInstance);
		log.debug("merge successful");
		reloadAllFrequnecies();
		return result;
	}

	/**
	 * Method to fetch an Frequency instance by id
	 * 
	 * @param id
	 *            - unique primary key for the frequency
	 * @return - frequency instance
	 */
	@Override
	public Frequency findById(long id) {
		log.debug("getting Frequency instance with id: " + id);
		try {
			Frequency instance = entityManager.find(Frequency.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized List<Frequency> getAllFrequencies() {
		synchronized (frequenciesCache) {
		if (frequenciesCache.size() == 0) {
			Query query = entityManager
					.createQuery("SELECT freq from Frequency freq");
			List<Frequency> results = query.getResultList();
			log.debug("get successful");
			if (results != null) {
				frequenciesCache.addAll(results);
			}
		}

		return new ArrayList<Frequency>(frequenciesCache);
		}
	}

	/**
	 * The cache is cleared first so that getAllFrequencies sees it empty and queries again.
	 */
	private void reloadAllFrequnecies() {
		synchronized (frequenciesCache) {
			frequenciesCache.clear();
			getAllFrequencies();
		}
	}

	/**
	 * Method to validate whether a frequency exists with the given
	 * transientInstance
	 * 
	 * @param transientInstance
	 *            - frequency to be validated
	 * @throws ContractManagerValidationException
	 */
	private void isExists(Frequency transientInstance)
			throws ContractManagerValidationException {
		// A match by description counts as a conflict only when it is another row. A new instance
		// with a null id conflicts. Example: a row with id 3 "Daily" lets id 3 keep "Daily", but
		// id 5 "Daily" is rejected.
		Frequency existing = findByName(transientInstance.getDescription());
		if (existing != null
				&& (transientInstance.getIdFrequency() == null || existing
						.getIdFrequency().longValue() != transientInstance
						.getIdFrequency().longValue())) {
			List<String> validationErrors = new ArrayList<String>();
			validationErrors.add(ValidationMessages
					.getString("configuration.frequency.exists"));
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	/**
	 * Method to find a Frequency instance by name
	 * 
	 * @param name
	 *            - name of the frequency
	 * @return - frequency instance
	 */
	public Frequency findByName(String name) {
		try {
			Query query = entityManager
					.createQuery("SELECT freq from Frequency freq WHERE freq.description = :name");
			query.setParameter("name", name);
			log.debug("get successful");
			try {
				// Gives null when nothing matches. More than one match raises
				// NonUniqueResultException, which is logged and rethrown.
				return (Frequency) query.getSingleResult();
			} catch (NoResultException e) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
