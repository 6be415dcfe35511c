/*
 * Provides the container-managed create, read, update and delete service for delivery methods,
 * keeping the method name unique. persist and merge first call isExists, which uses findByName to
 * look up a method with the same name and throws a validation exception on a clash. Other methods
 * wrap single entity-manager calls, logging runtime failures and rethrowing them unchanged.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.DeliveryMethod;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDeliveryMethodManager;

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
@Local({IDeliveryMethodManager.class})
public class DeliveryMethodManager implements IDeliveryMethodManager {

	private static final Log log = LogFactory.getLog(DeliveryMethodManager.class);

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;


	public void persist(DeliveryMethod transientInstance) throws ContractManagerValidationException {
		log.debug("persisting DeliveryMethod instance");
		try {
			// The duplicate check comes first, so a clashing name is rejected before the insert.
			isExists(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void remove(DeliveryMethod persistentInstance) {
		log.debug("removing DeliveryMethod instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	public DeliveryMethod merge(DeliveryMethod detachedInstance) throws ContractManagerValidationException {
		log.debug("merging DeliveryMethod instance");
		DeliveryMethod result = null;
		try {
			// An update may keep its own name, because a match on the same id is not treated as a
			// clash.
			isExists(detachedInstance);
			result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}

		return result;
	}

	public DeliveryMethod findById(long id) {
		log.debug("getting DeliveryMethod instance with id: " + id);
		try {
			// Returns null when no delivery method has this id.
			DeliveryMethod instance = entityManager.find(DeliveryMethod.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List<DeliveryMethod> getAllDeliveryMethods() {

		try {
			Query query = entityManager.createQuery("SELECT method from DeliveryMethod method");

			log.debug("get successful");

			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	// Rejects when a method with this name exists and the instance is new (null id) or carries a
	// different id. Example: existing id 3 named X lets id 3 named X pass, but rejects id 4 named
	// X or a new X.
	private void isExists(DeliveryMethod transientInstance) throws ContractManagerValidationException {
		DeliveryMethod existing = findByName(transientInstance.getDeliveryMethod());
		if (existing != null
				&& (transientInstance.getIdDeliveryMethod() == null 
					|| existing.getIdDeliveryMethod().longValue() != transientInstance.getIdDeliveryMethod().longValue()))
		{
			List<String> validationErrors = new ArrayList<String>();
			validationErrors.add(ValidationMessages.getString("configuration.deliveryMethod.exists"));
			throw new ContractManagerValidationException(validationErrors);
		}
	}

	public DeliveryMethod findByName(String name) {
		try {
			Query query = entityManager.createQuery("SELECT method from DeliveryMethod method WHERE method.deliveryMethod = :name");
			query.setParameter("name", name);
			log.debug("get successful");
			try {				
				// No match returns null so isExists can test for absence; more than one match
				// would make getSingleResult throw.
				return (DeliveryMethod)query.getSingleResult();
			} catch (NoResultException e) {
				return null;
			}
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
