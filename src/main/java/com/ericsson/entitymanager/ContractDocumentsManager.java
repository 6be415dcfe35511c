/*
 * Stores, updates, deletes and reads document records attached to contracts in the
 * ContractManagerRealm persistence unit, writing an audit entry after each successful change. No
 * validation runs. persist and merge flush right away, so database errors are raised inside the
 * call, before the audit entry is recorded. Reads use find by id or one JPQL query per contract.
 * Each method logs a runtime failure and rethrows it unchanged.
 */
package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IContractDocumentsManager;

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
 * EntityManager providing basic CRUD functionality for ContractDocuments
 * entity.
 */
@Stateless
@Local(IContractDocumentsManager.class)
public class ContractDocumentsManager implements IContractDocumentsManager {

	private static final Log log = LogFactory.getLog(ContractDocumentsManager.class);

	/**
	 * Receives the create, update and delete audit entries that AuditMessages writes.
	 */
	@EJB
	private IAuditManager auditManager;

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Saves new instance of ContractDocuments entity in database
	 * 
	 * @param transientInstance
	 *            new instance
	 */
	public void persist(final ContractDocuments transientInstance) {
		log.debug("persisting ContractDocuments instance");
		try {
			entityManager.persist(transientInstance);
			// flush sends the insert to the database now, so constraint failures are thrown here,
			// before the audit entry is written, rather than at commit.
			entityManager.flush();
			log.debug("persist successful");
			// The audit arguments are the file name and then the document id.
			final Object[] values = { transientInstance.getFileName(), transientInstance.getIdDocument() };
			AuditMessages.logAudit(auditManager, AuditType.CONTRACT, AuditAction.CREATE, "audit.contract.document.create",
					values);
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * Removes existing instance of ContractDocuments entity from database
	 * 
	 * @param persistentInstance
	 *            persistent ContractDocuments instance
	 */
	public void remove(final ContractDocuments persistentInstance) {
		log.debug("removing ContractDocuments instance");
		try {
			// No flush follows, so the delete reaches the database at the next flush or at commit,
			// after the audit entry has been recorded.
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			final Object[] values = { persistentInstance.getFileName(), persistentInstance.getIdDocument() };
			AuditMessages.logAudit(auditManager, AuditType.CONTRACT, AuditAction.DELETE, "audit.contract.document.delete",
					values);
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * Merges without validation and flushes so that update errors are raised here. It then audits
	 * with the detached argument's file name and id and returns the managed copy.
	 */
	public ContractDocuments merge(final ContractDocuments detachedInstance) {
		log.debug("merging ContractDocuments instance");
		try {
			final ContractDocuments result = entityManager.merge(detachedInstance);
			entityManager.flush();
			log.debug("merge successful");

			final Object[] values = { detachedInstance.getFileName(), detachedInstance.getIdDocument() };
			AuditMessages.logAudit(auditManager, AuditType.CONTRACT, AuditAction.UPDATE, "audit.contract.document.update",
					values);
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Finds existing instance of ContractDocuments entity in database by
	 * database identifier (id property)
	 * 
	 * @param id
	 *            - long integer
	 */
	public ContractDocuments findById(long id) {
		log.debug("getting ContractDocuments instance with id: " + id);
		try {
			// find returns null when no document has this id.
			ContractDocuments instance = entityManager.find(ContractDocuments.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List<ContractDocuments> findByContract(final long contractId) {
		try {
			// The long id is appended into the JPQL text; the result is every document of that
			// contract, or an empty list.
			final Query query = entityManager
					.createQuery("SELECT docs from ContractDocuments docs WHERE docs.contract.idContract = " + contractId);
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
