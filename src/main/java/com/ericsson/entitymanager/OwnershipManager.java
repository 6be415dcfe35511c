package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.Ownership;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IOwnershipManager;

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
 * This is the Home class for Ownership Entity. This class implements methods to provide Life Cycle
 * and find methods to the entity.
 *
 *
 */
@Stateless
@Local(IOwnershipManager.class)
public class OwnershipManager implements IOwnershipManager {

  private static final Log log = LogFactory.getLog(OwnershipManager.class);

  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;

  /**
   * Method to persist the given Ownership instance
   *
   * @param transientInstance - Ownership instance to be persisted.
   */
  @Override
  public void persist(Ownership transientInstance) throws ContractManagerValidationException {
    log.debug("persisting Ownership instance");
    try {
      // The name check runs before persist. A validation failure propagates as a checked exception
      // and is not logged here.
      isExists(transientInstance);
      entityManager.persist(transientInstance);
      log.debug("persist successful");
    } catch (RuntimeException re) {
      log.error("persist failed", re);
      throw re;
    }
  }

  /**
   * Method to remove an Ownership instance from the database.
   *
   * @param persistentInstance - Ownership instance to be removed
   */
  @Override
  public void remove(Ownership persistentInstance) {
    log.debug("removing Ownership instance");
    try {
      // There is no usage check before removal. Failures from the entity manager are logged and
      // rethrown.
      entityManager.remove(persistentInstance);
      log.debug("remove successful");
    } catch (RuntimeException re) {
      log.error("remove failed", re);
      throw re;
    }
  }

  /**
   * Method to merge changes of the Ownership instance to database.
   *
   * @param detachedInstance
   * @return Ownership instance with merged changes.
   */
  @Override
  public Ownership merge(Ownership detachedInstance) throws ContractManagerValidationException {
    log.debug("merging Ownership instance");
    try {
      // The name check runs before merge, so renaming to another ownership's name is rejected
      // without changing the row.
      isExists(detachedInstance);
      Ownership result = entityManager.merge(detachedInstance);
      log.debug("merge successful");
      return result;
    } catch (RuntimeException re) {
      log.error("merge failed", re);
      throw re;
    }
  }

  /**
   * Method to fetch an Ownership instance based on id
   *
   * @param id - unique primary key of the Ownership
   * @return Ownership instance
   */
  @Override
  public Ownership findById(long id) {
    log.debug("getting Ownership instance with id: " + id);
    try {
      Ownership instance = entityManager.find(Ownership.class, id);
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  /**
   * Method to fetch all the Ownership instances
   *
   * @return List of OwnerShip instances.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<Ownership> getAllOwnerships() {
    try {
      Query query = entityManager.createQuery("SELECT own from Ownership own");
      log.debug("get successful");
      return query.getResultList();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  /**
   * Check for existence of an Ownership.
   *
   * @param transientInstance
   * @throws ContractManagerValidationException
   */
  private void isExists(Ownership transientInstance) throws ContractManagerValidationException {
    // A match by name conflicts only when the instance is new (null id) or has a different id.
    // Example: a row with id 7 "Owned" lets id 7 keep "Owned", while a new instance with that name
    // is rejected.
    Ownership existing = findByName(transientInstance.getOwnership());
    if (existing != null) {
      if ( transientInstance.getIdOwnership() == null ||
           existing.getIdOwnership().longValue() != transientInstance.getIdOwnership().longValue() ) {
        List<String> validationErrors = new ArrayList<String>();
        validationErrors.add(ValidationMessages.getString("configuration.owner.exists"));
        throw new ContractManagerValidationException(validationErrors);
      }
    }
  }

  /**
   * Find ownership by name
   *
   * @param name
   * @return the matching ownership, or null if none exists
   */
  public Ownership findByName(String name) {
    try {
      Query query = entityManager
          .createQuery("SELECT own from Ownership own WHERE own.ownership" + " = :name");
      query.setParameter("name", name);
      log.debug("get successful");
      try {
        // Null when no ownership has this name. More than one match raises
        // NonUniqueResultException, which is logged and rethrown.
        return (Ownership) query.getSingleResult();
      } catch (NoResultException e) {
        return null;
      }
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }
}
