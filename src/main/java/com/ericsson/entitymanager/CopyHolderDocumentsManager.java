package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICopyHolderDocumentsManager;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(ICopyHolderDocumentsManager.class)
@Stateless
public class CopyHolderDocumentsManager implements ICopyHolderDocumentsManager {
	private static final Log log = LogFactory.getLog(CopyHolderDocumentsManager.class);

	@EJB
	private IAuditManager auditManager;

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	public void persist(CopyHolderDocuments transientInstance) {
		log.debug("persisting CopyHolderDocuments instance");
		try {
			entityManager.persist(transientInstance);
			// Flushing forces the insert now, so a constraint failure is thrown here, logged, and
			// no CREATE audit entry is written.
			entityManager.flush();
			log.debug("persist successful");
			Object[] values = { transientInstance.getFileName(), transientInstance.getIdDocument() };
			AuditMessages.logAudit(auditManager, AuditType.COPYRIGHT, AuditAction.CREATE,
					"audit.copyright.document.create", values);
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	public void remove(CopyHolderDocuments persistentInstance) {
		log.debug("removing CopyHolderDocuments instance");
		try {
			// There is no flush here, so database errors from the delete appear only when the
			// transaction flushes or commits, after the DELETE audit entry has been logged.
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			Object[] values = { persistentInstance.getFileName(), persistentInstance.getIdDocument() };
			AuditMessages.logAudit(auditManager, AuditType.COPYRIGHT, AuditAction.DELETE,
					"audit.copyright.document.delete", values);
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	public CopyHolderDocuments merge(CopyHolderDocuments detachedInstance) {
		log.debug("merging CopyHolderDocuments instance");
		try {
			// As with persist, the flush below makes update failures appear before the UPDATE
			// audit entry; the returned managed copy, not the argument, is the one tracked by the
			// context.
			CopyHolderDocuments result = entityManager.merge(detachedInstance);
			entityManager.flush();
			log.debug("merge successful");
			Object[] values = { detachedInstance.getFileName(), detachedInstance.getIdDocument() };
			AuditMessages.logAudit(auditManager, AuditType.COPYRIGHT, AuditAction.UPDATE,
					"audit.copyright.document.update", values);
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Returns null when no document has this id.
	 */
	public CopyHolderDocuments findById(long id) {
		log.debug("getting CopyHolderDocuments instance with id: " + id);
		try {
			CopyHolderDocuments instance = entityManager.find(CopyHolderDocuments.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * The numeric holder id is appended into the JPQL; the list is empty when the holder has no
	 * documents.
	 */
	public List<CopyHolderDocuments> findByCopyrightHolder(long copyrightHolderId) {
		try {
			Query query = entityManager
					.createQuery("SELECT docs from CopyHolderDocuments docs WHERE docs.copyrightHolder.idCopyrightHolder = " + copyrightHolderId);			
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
