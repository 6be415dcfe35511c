/*
 * Stores, updates, deletes and looks up custom field values through a JPA entity manager bound to
 * the ContractManagerRealm persistence unit. The persist, remove, merge and find-by-id methods
 * hand each call to the entity manager, log any RuntimeException and rethrow it, so the caller's
 * transaction sees the failure. The lookup by field and owner picks one of five JPQL queries from
 * the runtime type of the owner and, unlike the other methods, turns every failure into a null
 * result.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Contract;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.service.ICustomLicFieldValueManager;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EJB class for basic CRUD operations with custom field values.
 * 
 */

@Local(ICustomLicFieldValueManager.class)
@Stateless
public class CustomLicFieldValueManager implements ICustomLicFieldValueManager {
  private static final Log log = LogFactory.getLog(CustomLicFieldValueManager.class);

  /**
   * Container-injected; none of these methods flush, so written changes may reach the database
   * only at flush or commit.
   */
  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;

  public void persist(CustomLicFieldValue transientInstance) {
    log.debug("persisting CustomLicFieldValue instance");
    try {
      entityManager.persist(transientInstance);
      log.debug("persist successful");
    } catch (RuntimeException re) {
      log.error("persist failed", re);
      throw re;
    }
  }

  public void remove(CustomLicFieldValue persistentInstance) {
    log.debug("removing CustomLicFieldValue instance");
    try {
      // remove needs a managed instance; a detached one makes the entity manager throw
      // IllegalArgumentException, which is logged and rethrown here.
      entityManager.remove(persistentInstance);
      log.debug("remove successful");
    } catch (RuntimeException re) {
      log.error("remove failed", re);
      throw re;
    }
  }

  public CustomLicFieldValue merge(CustomLicFieldValue detachedInstance) {
    log.debug("merging CustomLicFieldValue instance");
    try {
      // Returns the managed copy while the argument stays detached, so callers should keep working
      // with the returned object.
      CustomLicFieldValue result = entityManager.merge(detachedInstance);
      log.debug("merge successful");
      return result;
    } catch (RuntimeException re) {
      log.error("merge failed", re);
      throw re;
    }
  }

  public CustomLicFieldValue findById(long id) {
    log.debug("getting CustomLicFieldValue instance with id: " + id);
    try {
      CustomLicFieldValue instance = entityManager.find(CustomLicFieldValue.class, id);
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }
  
  /**
   * Finds the value of the given field for the given entity (copyright holder,
   * contract, deal, license or license details). Returns null if none is found
   * or the lookup fails.
   */
  public CustomLicFieldValue findByFieldIdEntityId(Long id, Object entity) {
    log.debug("getting CustomLicFieldValue instance with field id: " + id);
    try {
      CopyrightHolder copy = null;
      Contract contract = null;
      Deal deal = null;
      License license = null;
      LicenseDetails licenseDetails = null;
      Query query = null;
      
      // Only these five types are handled, in this order; for any other object, or null, query
      // stays null and getSingleResult throws NullPointerException, which the catch below turns
      // into a null return.
      if (entity instanceof CopyrightHolder) {
        copy = (CopyrightHolder) entity;
        // Each branch filters on the association that matches the owner type, bound to the entity
        // itself, plus the shared field id parameter.
        query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue where customLicFieldValue.field.idField = :ID and customLicFieldValue.copyrightHolder = :copy");
        query.setParameter("ID", id);
        query.setParameter("copy", copy);
      } else if (entity instanceof Contract) {
        contract = (Contract) entity;
        query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue where customLicFieldValue.field.idField = :ID and customLicFieldValue.contract = :contract");
        query.setParameter("ID", id);
        query.setParameter("contract", contract);
      } else if (entity instanceof Deal) {
        deal = (Deal) entity;
        query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue where customLicFieldValue.field.idField = :ID and customLicFieldValue.deal = :deal");
        query.setParameter("ID", id);
        query.setParameter("deal", deal);
      } else if (entity instanceof License) {
        license = (License) entity;
        query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue where customLicFieldValue.field.idField = :ID and customLicFieldValue.license = :license");
        query.setParameter("ID", id);
        query.setParameter("license", license);
      } else if (entity instanceof LicenseDetails) {
        licenseDetails = (LicenseDetails) entity;
        query = entityManager.createQuery("SELECT customLicFieldValue from CustomLicFieldValue customLicFieldValue where customLicFieldValue.field.idField = :ID and customLicFieldValue.licenseDetails = :licenseDetails");
        query.setParameter("ID", id);
        query.setParameter("licenseDetails", licenseDetails);
      }
      
      // getSingleResult throws NoResultException for no match and NonUniqueResultException for
      // more than one, so two values of one field for the same owner also end as null.
      CustomLicFieldValue instance = (CustomLicFieldValue) query.getSingleResult();
      
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      // Every RuntimeException lands here, so callers cannot tell a missing value from a query
      // error; only the log shows which happened.
      log.error("get failed", re);
      return null;
    }
  }

}
