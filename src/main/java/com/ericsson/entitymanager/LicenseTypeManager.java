package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.ejb.LicenseType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ILicenseTypeManager;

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
 * This is the Home class for LicenseType Entity. This class implements methods to provide Life
 * Cycle and find methods to the entity.
 *
 *
 */
@Stateless
@Local(ILicenseTypeManager.class)
public class LicenseTypeManager implements ILicenseTypeManager {

  private static final Log log = LogFactory.getLog(LicenseTypeManager.class);

  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;

  /**
   * Method to persist the given LicenseType instance
   *
   * @param transientInstance - LicenseType instance to be persisted.
   */
  @Override
  public void persist(LicenseType transientInstance) throws ContractManagerValidationException {
    log.debug("persisting LicenseType instance");
    try {
      // The name check runs first, so a duplicate is never persisted. Its checked validation
      // exception passes through without the error log, which handles only RuntimeExceptions.
      isExists(transientInstance);
      entityManager.persist(transientInstance);
      log.debug("persist successful");
    } catch (RuntimeException re) {
      log.error("persist failed", re);
      throw re;
    }
  }

  /**
   * Method to remove the given LicenseType instance from the Database.
   *
   * @param persistentInstance - LicenseType instance to be removed
   * @return - true on successful execution.
   */
  @Override
  public boolean remove(LicenseType persistentInstance) {
    log.debug("removing LicenseType instance");
    try {
      entityManager.remove(persistentInstance);
      log.debug("remove successful");
      // True is the only value returned. Failures are thrown instead.
      return true;

    } catch (RuntimeException re) {
      log.error("remove failed", re);
      throw re;
    }
  }

  /**
   * Method to merge changes to an LicenseType instance.
   *
   * @param detachedInstance - LicenseType instance on which changes need to be merged
   * @return LicenseType instance with updated values.
   */
  @Override
  public LicenseType merge(LicenseType detachedInstance) throws ContractManagerValidationException {
    log.debug("merging LicenseType instance");
    try {
      // The name check runs before merge, so renaming to another type's name is rejected without
      // changing the row.
      isExists(detachedInstance);
      LicenseType result = entityManager.merge(detachedInstance);
      log.debug("merge successful");
      return result;
    } catch (RuntimeException re) {
      log.error("merge failed", re);
      throw re;
    }
  }

  /**
   * Method to fetch a LicenseType instance by id.
   *
   * @param id - unique primary key of LicenseType object.
   * @return LicenseType instance
   */
  @Override
  public LicenseType findById(long id) {
    log.debug("getting LicenseType instance with id: " + id);
    try {
      LicenseType instance = entityManager.find(LicenseType.class, id);
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  /**
   * Method to return list all available license type.
   *
   * @return List of LicenseType instances
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<LicenseType> getAllLicenseTypes() {
    try {
      Query query = entityManager.createQuery("SELECT type from LicenseType type");
      log.debug("get successful");
      return query.getResultList();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  /**
   * Check for the existence of license type
   *
   * @param transientInstance
   * @throws ContractManagerValidationException
   */
  private void isExists(LicenseType transientInstance) throws ContractManagerValidationException {
    // A match by name is a conflict only for a new instance (null id) or a different id. Example:
    // a row with id 2 "Exclusive" lets id 2 keep that name, while id 4 is rejected.
    LicenseType existing = findByName(transientInstance.getType());
    if (existing != null) {
      if ( transientInstance.getIdType() == null ||
           existing.getIdType().longValue() != transientInstance.getIdType().longValue() ) {
        List<String> validationErrors = new ArrayList<String>();
        validationErrors.add(ValidationMessages.getString("configuration.license.exists"));
        throw new ContractManagerValidationException(validationErrors);
      }
    }
  }

  /**
   * Find a license type by name.
   *
   * @param type
   * @return the matching license type, or null if none exists
   */
  public LicenseType findByName(String type) {
    try {
      // "type" is both the query alias and the field name, and type.type refers to the field.
      Query query = entityManager.createQuery("SELECT type from LicenseType type WHERE type.type"
          + " = :type");
      query.setParameter("type", type);
      log.debug("get successful");
      try {
      // Null when nothing matches. Several matching rows raise NonUniqueResultException, which is
      // logged and rethrown.
      return (LicenseType) query.getSingleResult();
      } catch (NoResultException e){
        return null;
      }
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

}
