package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ILicenseDocumentsManager;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the Home class for LicenseDocuments Entity. This class implements
 * methods to provide Life Cycle and find methods to the entity.
 *
 *
 */
@Stateless
@Local(ILicenseDocumentsManager.class)
public class LicenseDocumentsManager implements ILicenseDocumentsManager {

  private static final Log log = LogFactory.getLog(LicenseDocumentsManager.class);

  @EJB
  private IAuditManager auditMng;

  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;

  /**
   * Method to persist the given LicenseDocument instance
   *
   * @param transientInstance - LicenseDocument instance to be persisted.
   */
  @Override
  public void persist(LicenseDocuments transientInstance) {
    log.debug("persisting LicenseDocuments instance");
    try {
      entityManager.persist(transientInstance);
      // Flushing runs the insert now, so database errors surface inside this try and any generated
      // id is set before the audit reads getIdDocument.
      entityManager.flush();
      log.debug("persist successful");

      Object[] values = {transientInstance.getFileName(),transientInstance.getIdDocument()};
      // The audit entry is written only after the persist and flush have succeeded. A failure
      // skips it and rethrows.
      AuditMessages.logAudit(auditMng, AuditType.LICENSE, AuditAction.CREATE,
          "audit.license.document.create", values);
    } catch (RuntimeException re) {
      log.error("persist failed", re);
      throw re;
    }
  }

  /**
   * Method to remove an LicenseDocument instance from Database
   *
   * @param persistentInstance - LicenseDocument instance to be removed from database.
   */
  @Override
  public void remove(LicenseDocuments persistentInstance) {
    log.debug("removing LicenseDocuments instance");
    try {
      // No flush is done here. The audit values are read from the instance passed in.
      entityManager.remove(persistentInstance);
      log.debug("remove successful");

      Object[] values = {persistentInstance.getFileName(),persistentInstance.getIdDocument()};
      AuditMessages.logAudit(auditMng, AuditType.LICENSE, AuditAction.DELETE,
          "audit.license.document.delete", values);
    } catch (RuntimeException re) {
      log.error("remove failed", re);
      throw re;
    }
  }

  /**
   * Method to merge changes to a LicenseDocuments instance to the database.
   *
   * @param detachedInstance - LicenseDocument instance to be updated.
   * @return LicenseDocuments instance with updated values after merge operation.
   */
  @Override
  public LicenseDocuments merge(LicenseDocuments detachedInstance) {
    log.debug("merging LicenseDocuments instance");
    try {
      LicenseDocuments result = entityManager.merge(detachedInstance);
      entityManager.flush();
      log.debug("merge successful");

      // The audit records the values of the detached argument, not those of the merged result
      // returned.
      Object[] values = {detachedInstance.getFileName(),detachedInstance.getIdDocument()};
      AuditMessages.logAudit(auditMng, AuditType.LICENSE, AuditAction.UPDATE,
          "audit.license.document.update", values);

      return result;
    } catch (RuntimeException re) {
      log.error("merge failed", re);
      throw re;
    }
  }

  /**
   * Method to fetch an LicenseDocuments instance by id.
   *
   * @param id - unique primary key of LicenseDocument object.
   * @return LicenseDocuments instance
   */
  @Override
  public LicenseDocuments findById(long id) {
    log.debug("getting LicenseDocuments instance with id: " + id);
    try {
      LicenseDocuments instance = entityManager.find(LicenseDocuments.class, id);
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  /**
   * Method to fetch an LicenseDocuments instances by license.
   *
   * @param licenseId - unique id of the license
   * @return List of LicenseDocuments instances.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<LicenseDocuments> findByLicense(long licenseId) {
    try {
      // licenseId is a primitive long, so only a number can be joined into the query text.
      Query query =
          entityManager
              .createQuery("SELECT docs from LicenseDocuments docs WHERE docs.license.idLicense = "
                  + licenseId);
      log.debug("get successful");
      // Returns an empty list when the license has no documents.
      return query.getResultList();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }
}
