/*
 * Stores, updates, deletes and reads contact records attached to contracts in the
 * ContractManagerRealm persistence unit. persist and merge first call validate, which checks the
 * one contact against the contacts already stored for its contract, read through findByContract.
 * They then write through the EntityManager and last record an audit entry through AuditMessages;
 * remove skips validation. Each runtime failure is logged and rethrown unchanged, so the audit
 * entry is only written after the JPA call has returned. getContractContacts builds a sorted
 * query, filtered by contract, through the QueryBuilder search library instead of hand-written
 * JPQL.
 */
package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.ContractContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IContractContactsValidator;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IContractContactsManager;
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

/**
 * EntityManager providing basic CRUD functionality for ContractContacts
 * entity.
 */
@Stateless
@Local(IContractContactsManager.class)
public class ContractContactsManager implements IContractContactsManager {

	private static final Log log = LogFactory
			.getLog(ContractContactsManager.class);

	/**
	 * One validator is created with the bean rather than injected by the container, and every
	 * validate call on this bean instance reuses it.
	 */
	private final IContractContactsValidator contactsValidator = new ContractContactsValidator();

	/**
	 * Injected by the container and passed to AuditMessages.logAudit after each successful write.
	 */
	@EJB
	private IAuditManager auditManager;

	/**
	 * Transaction-scoped persistence context for the ContractManagerRealm unit, used by every read
	 * and write in this class.
	 */
	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Saves new instance of ContractContacts entity in database
	 * 
	 * @param transientInstance
	 *            new instance
	 */
	public void persist(final ContractContacts transientInstance)
			throws ContractManagerValidationException {
		log.debug("persisting ContractContacts instance");
		try {
			// Validation runs before persist, so a contact that fails it is never stored and gets
			// no audit entry.
			validate(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
			// The audit arguments are the contact name and then its id, both read after persist
			// has run.
			final Object[] values = { transientInstance.getName(),
					transientInstance.getIdContact() };
			AuditMessages.logAudit(auditManager, AuditType.CONTRACT,
					AuditAction.CREATE, "audit.contract.contact.create", values);
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * Removes existing instance of ContractContacts entity from database
	 * 
	 * @param persistentInstance
	 *            persistent ContractContacts instance
	 */
	public void remove(final ContractContacts persistentInstance) {
		log.debug("removing ContractContacts instance");
		try {
			// No validation runs here, and JPA remove rejects a detached entity with
			// IllegalArgumentException, so the argument must be a managed instance.
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			// The name and id can still be read after remove, because remove does not clear the
			// fields of the Java object.
			final Object[] values = { persistentInstance.getName(),
					persistentInstance.getIdContact() };
			AuditMessages.logAudit(auditManager, AuditType.CONTRACT,
					AuditAction.DELETE, "audit.contract.contact.delete",
					values);
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * Saves modified ContractContacts entity into database
	 * 
	 * @param detachedInstance
	 *            detached ContractContacts
	 */
	public ContractContacts merge(final ContractContacts detachedInstance)
			throws ContractManagerValidationException {
		log.debug("merging ContractContacts instance");
		try {
			// The stored contacts it compares against can include this contact's own saved row,
			// since findByContract reads every contact of the contract.
			validate(detachedInstance);
			// The managed copy is what gets returned; the detached argument itself does not become
			// managed.
			final ContractContacts result = entityManager
					.merge(detachedInstance);
			log.debug("merge successful");

			// The audit values come from the detached argument, not from the merged result.
			final Object[] values = { detachedInstance.getName(),
					detachedInstance.getIdContact() };
			AuditMessages.logAudit(auditManager, AuditType.CONTRACT,
					AuditAction.UPDATE, "audit.contract.contact.update", values);
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Finds existing instance of ContractContacts entity in database by database
	 * identifier (id property)
	 * 
	 * @param id
	 *            - long integer
	 */
	public ContractContacts findById(long id) {
		log.debug("getting ContractContacts instance with id: " + id);
		try {
			// find returns null when no row has this id, and that null is passed straight back.
			ContractContacts instance = entityManager
					.find(ContractContacts.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@Override
	public List<ContractContacts> findByContract(final long contractId) {
		try {
			// The long id is appended directly into the JPQL text; the result holds every contact
			// of that contract, or is empty if there are none.
			final Query query = entityManager
					.createQuery("SELECT contacts from ContractContacts contacts WHERE contacts.contract.idContract = "
							+ contractId);
			log.debug("get successful");
			return query.getResultList();
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Dynamic search
	 * 
	 * @param contractKey
	 *            Identifier of the contract whose contacts are returned
	 * @param sortProperty
	 *            The name of property for sorting
	 * @param isAscending
	 * @return List of ContractContacts objects
	 */
	public List<ContractContacts> getContractContacts(final Long contractKey,
			final String sortProperty,
			final boolean isAscending) {
		final SearchCriteria criteria = new SearchCriteria();
		// A single search entity describes the whole query: a sort on sortProperty and a numeric
		// value filter on the contract property with contractKey.
		final Entity e = new Entity("ContractContacts",
				ContractContacts.class, "contractContacts");
		// The order is ascending by default; isAscending false switches it to DESCENDING.
		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;
		}
		e.addParameter(new SortParameter(sortProperty, sortOrder));
		e.addParameter(new ValueParameter("contract",
				SearchType.NUMERIC, contractKey));
		criteria.addParameter(e);

		// No starting record or record count is set, so the query returns every matching contact
		// in the chosen order.
		String s = getQuery(criteria);

		final Query query = entityManager.createQuery(s);
		return query.getResultList();
	}

	/**
	 * Creates HQL query conforming to the given criteria
	 * 
	 * @param criteria
	 *            Search criteria
	 * @return query string
	 */
	private String getQuery(final SearchCriteria criteria) {
		return QueryBuilder.newInstance()
				.buildQuery(criteria);
	}

	/**
	 * Validates instance inside current transaction
	 * 
	 * @param instance
	 *            ContractContacts to validate
	 * @throws ContractManagerValidationException
	 *             if validation failed
	 */
	private void validate(final ContractContacts instance)
			throws ContractManagerValidationException {
		try {
			// The validator takes a set, so the single contact is wrapped in a one-element set.
			final Set<ContractContacts> contacts = new HashSet<ContractContacts>(
					0);
			// A contact without a contract is validated against null rather than an empty list,
			// since there is no contract to look up.
			List<ContractContacts> existentContacts = null;
			if (instance.getContract() != null) {
				// The query result is copied into a new list before it goes to the validator.
				existentContacts = new ArrayList<ContractContacts>(
						findByContract(instance.getContract().getIdContract()));
			}
			contacts.add(instance);
			contactsValidator.validate(contacts, existentContacts);
		} catch (ContractManagerValidationException e) {
			log.error("ContractContact Validation failed", e);
			throw e;
		} catch (RuntimeException e) {
			log.error("RuntimeException inside ContractContact Validation ", e);
			throw e;
		}
	}
}
