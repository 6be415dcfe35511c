package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.ContractContactsValidator;
import com.ericsson.cms.contractmgmt.validation.ContractValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IContractContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IContractValidator;
import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EntityManager providing basic CRUD functionality for Contract entity.
 */
@Stateless
@Local(IContractManager.class)
public class ContractManager implements IContractManager {

	private static final Log log = LogFactory.getLog(ContractManager.class);

	/**
	 * Checks the contract itself; it is created with the bean and reused across calls.
	 */
	private final IContractValidator validator = new ContractValidator();

	/**
	 * Checks the contract's contact set during validate, using a copy of that same set as the
	 * existing contacts.
	 */
	private final IContractContactsValidator contactsValidator = new ContractContactsValidator();

	/**
	 * getRecipients uses it to read the stored contacts of a contract.
	 */
	@EJB
	private IContractContactsManager contactsManager;

	/**
	 * Not used by this class's own code; validate passes it to the contract validator together
	 * with fieldManager.
	 */
	@EJB
	private IDealManager dealManager;

	@EJB
	private IAuditManager auditManager;

	@EJB
	private IFieldManager fieldManager;

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	public void persist(final Contract transientInstance) throws ContractManagerValidationException {
		log.debug("persisting Contract instance");
		validate(transientInstance);
		entityManager.persist(transientInstance);
		log.debug("persist successful");
		final Object[] values = { transientInstance.getName(), transientInstance.getIdContract() };
		AuditMessages.logAudit(auditManager, AuditType.CONTRACT, AuditAction.CREATE, "audit.contract.create", values);
		// sendEmail catches mail errors, so a failed notice leaves the new contract and its audit
		// entry in place.
		sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
	}

	public void remove(final Contract persistentInstance) {
		log.debug("removing Contract instance");

		// recipients and name are captured before the entity is removed
		final Set<String> recipients = getRecipients(persistentInstance);
		final String name = persistentInstance.getName();

		entityManager.remove(persistentInstance);
		log.debug("remove successful");
		// The removed object still holds its name and id in memory, so the audit can read them
		// after remove.
		final Object[] values = { persistentInstance.getName(), persistentInstance.getIdContract() };
		AuditMessages.logAudit(auditManager, AuditType.CONTRACT, AuditAction.DELETE, "audit.contract.delete", values);
		sendEmail(name, recipients, "deleted");
	}

	public List<Audit> logAuditDeleteCascade(Set<Deal> deals) {
		return new ArrayList<Audit>();
	}

	public Contract merge(final Contract detachedInstance) throws ContractManagerValidationException {
		log.debug("merging Contract instance");
		// Validation runs on the detached instance before merge, so an invalid contract is not
		// written, audited or announced.
		validate(detachedInstance);

		final Contract result = entityManager.merge(detachedInstance);

		log.debug("merge successful");

		final Object[] values = { detachedInstance.getName(), detachedInstance.getIdContract() };
		AuditMessages.logAudit(auditManager, AuditType.CONTRACT, AuditAction.UPDATE, "audit.contract.update", values);
		sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");
		return result;
	}

	public Contract findById(long id) {
		log.debug("getting Contract instance with id: " + id);

		// Returns null when no contract has this id.
		final Contract instance = entityManager.find(Contract.class, id);
		log.debug("get successful");
		return instance;
	}

	@SuppressWarnings("unchecked")
	public Contract getFullContractById(final Long id) {
		Contract contract = null;
		final Query query = entityManager.createQuery(
				"SELECT contract from Contract contract LEFT JOIN FETCH contract.copyrightHolder ch "
						+ "LEFT JOIN FETCH contract.contractContacts cc " + "LEFT JOIN FETCH contract.contractCustomLicFieldValues customLicFieldValues "
						+ "LEFT JOIN FETCH contract.contractDocuments cd "
						+ "LEFT JOIN FETCH contract.contractType ct " + "WHERE " + "contract.idContract = :ID");
		log.debug("get successful");

		query.setParameter("ID", id);
		try {
			// A missing id throws NoResultException, which is logged and turned into a null
			// return.
			contract = (Contract) query.getSingleResult();
		} catch (final NoResultException e) {
			log.error("the contract is not exist. ", e);
		}

		return contract;
	}
	
	/**
	 * Same fetch as getFullContractById but matched on externalId; nothing is caught here, so a
	 * missing contract reaches the caller as NoResultException.
	 */
	public Contract getFullContractByExternalId(final String id) {
		final Query query = entityManager.createQuery(
				"SELECT contract from Contract contract LEFT JOIN FETCH contract.copyrightHolder ch "
						+ "LEFT JOIN FETCH contract.contractContacts cc " + "LEFT JOIN FETCH contract.contractCustomLicFieldValues customLicFieldValues "
						+ "LEFT JOIN FETCH contract.contractDocuments cd "
						+ "LEFT JOIN FETCH contract.contractType ct " + "WHERE " + "contract.externalId = :ID");
		log.debug("get successful");

		query.setParameter("ID", id);
		return (Contract) query.getSingleResult();
	}

	/**
	 * Looks for a contract with this name among those whose externalId differs from
	 * excludeExternalId, so name A with excludeExternalId X1 ignores contract X1 itself.
	 * getSingleResult throws NoResultException when nothing matches and NonUniqueResultException
	 * when several do.
	 */
	public Contract getContractByName(final String name, final String excludeExternalId) {
		final Query query = entityManager
				.createQuery("SELECT contract from Contract contract WHERE contract.externalId != :ID and contract.name = :NAME");
		log.debug("get successful");
		query.setParameter("ID", excludeExternalId);
		query.setParameter("NAME", name);
		return (Contract) query.getSingleResult();
	}

	public List<Contract> getAllContracts() {
		final Query query = entityManager.createQuery("SELECT contract from Contract contract");
		log.debug("get successful");
		return query.getResultList();
	}

	public List<Contract> findByCopyrightHolder(final long copyrightHolderId) {
		// The id is appended into the JPQL text; the result is every contract of that holder, or
		// an empty list.
		final Query query = entityManager
				.createQuery("SELECT contract from Contract contract WHERE contract.copyrightHolder.idCopyrightHolder = " + copyrightHolderId);
		log.debug("get successful");
		return query.getResultList();
	}

	/**
	 * Dynamic search
	 * 
	 * @param start
	 *            Number of first record to return
	 * @param length
	 *            Number of records to return
	 * @param sortProperty
	 *            The name of property for sorting
	 * @param isAscending
	 * @return List of Contract objects
	 */
	public List<Contract> getContracts(final int start, final int length, final String sortProperty, final boolean isAscending) {
		final SearchCriteria criteria = new SearchCriteria();
		final Entity e = new Entity("Contract", Contract.class, "contract");
		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;
		}
		e.addParameter(new SortParameter(sortProperty, sortOrder));
		criteria.addParameter(e);
		// Start and length go into the criteria and onto the query. Length 0 means no limit: start
		// 20 with length 10 returns the 21st to 30th rows in sort order, while start 20 with
		// length 0 returns every row from the 21st on.
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);

		final String s = getQuery(criteria);

		final Query query = entityManager.createQuery(s);
		query.setFirstResult(start);
		query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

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
		return QueryBuilder.newInstance().buildQuery(criteria);
	}

	public int count() {
		final SearchCriteria criteria = new SearchCriteria();
		final Entity e = new Entity("Contract", Contract.class, "contract");
		criteria.addParameter(e);

		// The count query is built from a Contract entity with no parameters, so it counts every
		// contract.
		final String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		final Query query = entityManager.createQuery(s);
		final long count = (Long) query.getSingleResult();

		// The long count is narrowed to int, so a count above Integer.MAX_VALUE would not come
		// back intact.
		return (int) count;
	}

	/**
	 * Sends email notification to recipients
	 * 
	 * @param name
	 *            the name of affected contract
	 * @param recipients
	 *            email addresses
	 * @param activity
	 *            the type of activity: "created", "deleted", "modified"
	 */
	private void sendEmail(final String name, final Set<String> recipients, final String activity) {
		// Builds, for example, the subject "Contract created" and the body "Contract Alpha was
		// created"; any exception from MailUtil is logged with its message only and is not
		// rethrown.
		try {
			String subject = "Contract " + activity;
			String body = "Contract " + name + " was " + activity;

			MailUtil.sendMail(subject, body, recipients);
		} catch (Exception e) {
			log.error("Error sending email to recipients: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Retrieves the set of recipients of given contract: the distinct set of
	 * emails that have "notify" option set and are specified for the
	 * contract's copyright holder or the contract itself
	 * 
	 * @param contract
	 *            the current contract
	 * @return the set of recipients
	 */
	private Set<String> getRecipients(final Contract contract) {
		final Set<String> recipients = new HashSet<String>();

		final CopyrightHolder copyrightHolder = entityManager.getReference(CopyrightHolder.class,
				contract.getCopyrightHolder().getIdCopyrightHolder());

		for (CopyHolderContacts copyrightHolderContact : copyrightHolder.getCopyHolderContacts()) {
			// A null notify flag counts as off.
			if ((copyrightHolderContact.getNotify() != null) && copyrightHolderContact.getNotify()) {
				recipients.add(copyrightHolderContact.getEmail());
			}
		}

		// Contract contacts are read by contract id through the contacts manager, and the set
		// drops an email already added from the holder. For example, holder email A (on) and
		// contract emails A (on) and B (off) give just {A}.
		for (ContractContacts contractContact : contactsManager.findByContract(contract.getIdContract())) {
			if ((contractContact.getNotify() != null) && contractContact.getNotify().booleanValue()) {
				recipients.add(contractContact.getEmail());
			}
		}
		return recipients;
	}

	@Override
	public List<ExpiringDetail> getAllContractsWithExpiringDeals() {
		// One row per distinct contract name, deal name, expiry date and contact email, for deals
		// expiring between now and now plus the contract's deal_expiry_reminder days (1 when the
		// column is null). Only contacts with notify 'Y' count, and rows are sorted by contract
		// name then deal name; a reminder of 7 selects deals expiring within the next seven days.
		String sql = "select distinct c.name,d.name,d.expiry_date,cc.email from CM_CONTRACT c join CM_DEAL d on c.id_contract = d.id_contract "
				+ "join CM_CONTRACT_CONTACTS cc on c.id_contract = cc.id_contract " + " where d.expiry_date "
				+ "between current_timestamp and (current_timestamp + CAST((COALESCE(c.deal_expiry_reminder, 1) || ' days') AS INTERVAL) ) "
				+ " and cc.notify = 'Y' " + " order by c.name,d.name ";

		Query query = entityManager.createNativeQuery(sql);
		List<Object[]> resultList = query.getResultList();
		// Each row's four columns are cast in select order to contract name, deal name, expiry
		// date and email to build one ExpiringDetail.
		return resultList.stream().map(rep -> new ExpiringDetail((String) rep[0], (String) rep[1], (Date) rep[2], (String) rep[3])).collect(Collectors.toList());
	}
	
	/**
	 * Validates instance inside current transaction
	 * 
	 * @param instance
	 *            Contract to validate
	 * @throws ContractManagerValidationException
	 *             if validation failed
	 */
	private void validate(final Contract instance) throws ContractManagerValidationException {
		// The contract validator also receives the deal and field managers, the EntityManager and
		// this manager.
		validator.validate(instance, dealManager, fieldManager, entityManager, this);
		// Contacts are checked only when the contract has some, and the existing list is a copy of
		// the contract's in-memory contacts rather than a database read.
		if (!instance.getContractContacts().isEmpty()) {
			final List<ContractContacts> existentContacts = new ArrayList<ContractContacts>(instance.getContractContacts());
			contactsValidator.validate(instance.getContractContacts(), existentContacts);
		}
	}

}
