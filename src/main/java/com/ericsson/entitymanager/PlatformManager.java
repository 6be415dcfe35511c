/*
 * Stateless session bean that stores, looks up, pages and counts Platform entities through the
 * container-injected entity manager of the ContractManagerRealm unit. Before a save, persist and
 * merge call isExists, which uses findByName to reject a description already held by another
 * platform. Descriptions therefore stay unique among rows written through these two methods. Paged
 * listing and counting build JPQL from a SearchCriteria through QueryBuilder, and getPlatforms
 * then applies paging on the query itself. Methods that catch RuntimeException log it and rethrow
 * the same exception to the caller.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Platform;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IPlatformManager;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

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
@Local(IPlatformManager.class)
public class PlatformManager implements IPlatformManager {
	private static final Log log = LogFactory.getLog(PlatformManager.class);

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	public void persist(Platform transientInstance)
			throws ContractManagerValidationException {
		log.debug("persisting Platform instance");
		try {
			// Runs before persist so that a duplicate description fails with
			// ContractManagerValidationException before anything is queued for insert. A new
			// instance has no id, so any existing match counts as a clash.
			isExists(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void remove(Platform persistentInstance) {
		log.debug("removing Platform instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	public Platform merge(Platform detachedInstance)
			throws ContractManagerValidationException {
		log.debug("merging Platform instance");
		try {
			// Same uniqueness check as persist. Here the instance usually carries an id, so a
			// match on its own row is allowed, and only a different platform with the same
			// description is rejected.
			isExists(detachedInstance);
			Platform result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public Platform findById(long id) {
		log.debug("getting Platform instance with id: " + id);
		try {
			Platform instance = entityManager.find(Platform.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List<Platform> getAllPlatforms() {
		try {
			Query query = entityManager
					.createQuery("SELECT platform from Platform platform");
			List<Platform> platforms = query.getResultList();
			log.debug("get successful");
			return platforms;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Gets the list of platforms based on the given start point, length, sort
	 * field and direction of search.
	 * 
	 * @return List The list of platforms
	 */
	public List<Platform> getPlatforms(int start, int length,
			String sortProperty, boolean isAscending) {

		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("platform", Platform.class, "platform");

		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;
		}

		if (sortProperty != null) {

			// A sort on "name", in any case, becomes a sort on description. Any other property
			// passes through unchanged, and a null property leaves the query unsorted.
			sortProperty = sortProperty.equalsIgnoreCase("name") ? "description"
					: sortProperty;
			e.addParameter(new SortParameter(sortProperty, sortOrder));
		}
		criteria.addParameter(e);

		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);

		String s = this.getQuery(criteria);
		Query query = entityManager.createQuery(s);
		// setFirstResult is zero-based: start 20 with length 10 skips 20 rows and returns at most
		// the next 10.
		query.setFirstResult(start);

		// A length of zero means no limit, so it becomes Integer.MAX_VALUE rather than a page of
		// zero rows.
		query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE
				: criteria.getRecordsCount());
		List<Platform> platforms = query.getResultList();

		log.debug("get successful");
		return platforms;
	}

	private String getQuery(SearchCriteria criteria) {
		return QueryBuilder.newInstance().buildQuery(criteria);
	}

	public int count() {
		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("platform", Platform.class, "platform");
		criteria.addParameter(e);

		String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		Query query = entityManager.createQuery(s);

		// The count query yields a single Long, which is narrowed to int for the interface.
		long count = (Long) query.getSingleResult();

		return (int) count;
	}

	private void isExists(Platform transientInstance)
			throws ContractManagerValidationException {
		Platform existing = findByName(transientInstance.getDescription());

		// Worked cases: an existing platform with id 5 and an instance with id 5 passes, since it
		// is the same row. An instance id of null or 7 throws. No existing match always passes.
		if (existing != null
				&& (transientInstance.getIdPlatform() == null || existing
						.getIdPlatform().longValue() != transientInstance
						.getIdPlatform().longValue())) {
			List<String> validationErrors = new ArrayList<String>();
			validationErrors.add(ValidationMessages
					.getString("configuration.platform.exists"));
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	@Override
	public Platform findByName(String name) {
		try {
			Query query = entityManager
					.createQuery("SELECT platform from Platform platform WHERE platform.description = :name");
			query.setParameter("name", name);
			log.debug("get successful");
			try {
				// getSingleResult throws NoResultException when no row matches, and that is turned
				// into a null return for isExists and other callers.
				return (Platform) query.getSingleResult();
			} catch (NoResultException e) {
				// no platform with this name
			}
			return null;

		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

}
