package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.CopyrightHolderContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderContactsValidator;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(ICopyHolderContactsManager.class)
@Stateless
public class CopyHolderContactsManager implements ICopyHolderContactsManager {
	private static final Log log = LogFactory.getLog(CopyHolderContactsManager.class);

	@EJB
	private IAuditManager auditManager;
	/**
	 * Built per bean instance rather than injected; validate is the one place that calls it, on
	 * behalf of persist and merge.
	 */
	private final ICopyrightHolderContactsValidator contactsValidator = new CopyrightHolderContactsValidator();


	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Validation runs before persist, so a rejected contact never enters the persistence context,
	 * and the CREATE audit entry is written only after persist returns.
	 */
	public void persist(CopyHolderContacts transientInstance) throws ContractManagerValidationException {
		log.debug("persisting CopyHolderContacts instance");
		try {
			validate(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
			Object[] values = { transientInstance.getName(), transientInstance.getIdContact() };
			AuditMessages.logAudit(auditManager, AuditType.COPYRIGHT, AuditAction.CREATE,
					"audit.copyright.contact.create", values);
		} catch (ContractManagerValidationException re) {
			// The checked validation failure gets its own catch so it is logged and rethrown to
			// the caller unchanged.
			log.error("Persist failed due to validation", re);
			throw re;
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * No validation on removal; the DELETE audit entry is logged only if remove does not throw.
	 */
	public void remove(CopyHolderContacts persistentInstance) {
		log.debug("removing CopyHolderContacts instance");
		try {
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			Object[] values = { persistentInstance.getName(), persistentInstance.getIdContact() };
			AuditMessages.logAudit(auditManager, AuditType.COPYRIGHT, AuditAction.DELETE,
					"audit.copyright.contact.delete", values);
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * The detached instance is the one validated and audited; callers must keep using the returned
	 * managed copy, since JPA leaves the argument detached.
	 */
	public CopyHolderContacts merge(CopyHolderContacts detachedInstance) throws ContractManagerValidationException {
		log.debug("merging CopyHolderContacts instance");
		try {
			validate(detachedInstance);
			CopyHolderContacts result = entityManager.merge(detachedInstance);
			
			log.debug("merge successful");
			Object[] values = { detachedInstance.getName(), detachedInstance.getIdContact() };
			
			AuditMessages.logAudit(auditManager, AuditType.COPYRIGHT, AuditAction.UPDATE,
					"audit.copyright.contact.update", values);
			return result;
		} catch (ContractManagerValidationException re) {
			log.error("merge failed", re);
			throw re;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Returns null when no contact has this id.
	 */
	public CopyHolderContacts findById(long id) {		
		log.debug("getting CopyHolderContacts instance with id: " + id);
		try {
			CopyHolderContacts instance = entityManager.find(CopyHolderContacts.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
	
	/**
	 * The numeric id is appended straight into the JPQL, so holder 42 yields "...
	 * idCopyrightHolder = 42"; the result lists every contact of that holder and is empty when
	 * there are none.
	 */
	@Override
	public List<CopyHolderContacts> findByCopyrightHolder(long copyrightHolderId) {
		try {
			Query query = entityManager
					.createQuery("SELECT contacts from CopyHolderContacts contacts WHERE contacts.copyrightHolder.idCopyrightHolder = " + copyrightHolderId);			
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List<CopyHolderContacts> getCopyrightHoldersContacts(Long copyrightHolderKey, String sortProperty,
			boolean isAscending) {
		SearchCriteria criteria = new SearchCriteria();
		
		Entity e = new Entity("CopyHolderContacts", CopyHolderContacts.class,"copyHolderContacts");
		
		SortingOrder sortOrder = SortingOrder.ASCENDING;

		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;
		}

		e.addParameter(new SortParameter(sortProperty, sortOrder));
		e.addParameter(new ValueParameter("copyrightHolder",SearchType.NUMERIC,copyrightHolderKey));
		
		criteria.addParameter(e);

		String s = getQuery(criteria);

		Query query = entityManager.createQuery(s);
		return query.getResultList();
	}

	private String getQuery(SearchCriteria criteria) {
		QueryBuilder queryBuilder = QueryBuilder.newInstance();
		return queryBuilder.buildQuery(criteria);
	}
	
	/**
	 * The incoming contact is wrapped in a one-element set for the validator. existentContacts
	 * stays null when the contact has no holder, so the validator then receives null rather than
	 * an empty list; on merge the copied list can include the stored row of this same contact.
	 */
	private void validate(CopyHolderContacts instance) throws ContractManagerValidationException {
		try {
			Set<CopyHolderContacts> contacts = new HashSet<CopyHolderContacts>(0);
			List<CopyHolderContacts> existentContacts = null;
			if (instance.getCopyrightHolder() != null) {
				existentContacts = new ArrayList<CopyHolderContacts>(
						this.findByCopyrightHolder(instance.getCopyrightHolder().getIdCopyrightHolder()));
			}
			contacts.add(instance);
			contactsValidator.validate(contacts, existentContacts);
		} catch (ContractManagerValidationException e) {
			log.error("CopyrightHolderContact Validation failed", e);
			throw e;
		} catch (RuntimeException e) {
			log.error("RuntimeException inside CopyrightHolderContact Validation ", e);
			throw e;
		}
	}

}
