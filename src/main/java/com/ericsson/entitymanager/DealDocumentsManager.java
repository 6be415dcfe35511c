/*
 * Creates, updates, deletes and finds deal documents through the JPA entity manager and writes a
 * deal audit entry after each change. Create and update flush straight after the write, so
 * database errors surface inside the call before the audit entry is written; delete does not
 * flush. Each RuntimeException is logged and rethrown.
 */
package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IDealDocumentsManager;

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
 * EJB class for basic CRUD operations with deal documents.
 * 
 * 
 */
@Local(IDealDocumentsManager.class)
@Stateless
public class DealDocumentsManager implements IDealDocumentsManager {
  private static final Log log = LogFactory.getLog(DealDocumentsManager.class);

  /**
   * Target of the create, update and delete audit entries.
   */
  @EJB
  private IAuditManager auditManager;
  
  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;

  public void persist(DealDocuments transientInstance) {
    log.debug("persisting DealDocuments instance");
    try {
      entityManager.persist(transientInstance);
      // Forces the insert now, so a database failure is caught and logged here and no create audit
      // entry is written.
      entityManager.flush();
      log.debug("persist successful");
      Object[] values = {transientInstance.getFileName(), transientInstance.getIdDocument()};
      AuditMessages.logAudit(auditManager, AuditType.DEAL, AuditAction.CREATE,
          "audit.deal.document.create", values);
    } catch (RuntimeException re) {
      log.error("persist failed", re);
      throw re;
    }
  }

  public void remove(DealDocuments persistentInstance) {
    log.debug("removing DealDocuments instance");
    try {
      // With no flush, the delete may reach the database only at commit, after the audit entry
      // below has already been recorded.
      entityManager.remove(persistentInstance);
      log.debug("remove successful");
      Object[] values = {persistentInstance.getFileName(), persistentInstance.getIdDocument()};
      AuditMessages.logAudit(auditManager, AuditType.DEAL, AuditAction.DELETE,
          "audit.deal.document.delete", values);
    } catch (RuntimeException re) {
      log.error("remove failed", re);
      throw re;
    }
  }

  public DealDocuments merge(DealDocuments detachedInstance) {
    log.debug("merging DealDocuments instance");
    try {
      DealDocuments result = entityManager.merge(detachedInstance);
      // As in persist, the update is sent before auditing, so a failed write skips the audit
      // entry.
      entityManager.flush();
      log.debug("merge successful");
      // Audit values come from the detached argument rather than the merged result.
      Object[] values = {detachedInstance.getFileName(), detachedInstance.getIdDocument()};
      AuditMessages.logAudit(auditManager, AuditType.DEAL, AuditAction.UPDATE,
          "audit.deal.document.update", values);
      return result;
    } catch (RuntimeException re) {
      log.error("merge failed", re);
      throw re;
    }
  }

  public DealDocuments findById(long id) {
    log.debug("getting DealDocuments instance with id: " + id);
    try {
      DealDocuments instance = entityManager.find(DealDocuments.class, id);
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

  /**
   * This method returns a List of Deal Documents stored in a specific Deal,
   * based on the Deal ID entered.
   * 
   * @param dealId - Deal entity ID
   * @return List<DealDocuments> - all documents stored in given deal
   */
  @SuppressWarnings("unchecked")
  public List<DealDocuments> findByDeal(long dealId) {
    try {
      // The long id is written into the query text, so dealId 7 gives docs.deal.idDeal = 7; a deal
      // without documents yields an empty list.
      Query query = entityManager.createQuery("SELECT docs from DealDocuments docs WHERE docs.deal.idDeal = "+ dealId);
      
      log.debug("get successful");
      
      return query.getResultList();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }

}
