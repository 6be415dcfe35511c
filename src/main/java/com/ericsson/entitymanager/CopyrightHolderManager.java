package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.CopyrightHolderContactsValidator;
import com.ericsson.cms.contractmgmt.validation.CopyrightHolderValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderValidator;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyrightHolderManager;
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

@Local(ICopyrightHolderManager.class)
@Stateless
public class CopyrightHolderManager implements ICopyrightHolderManager {
	private static final Log log = LogFactory.getLog(CopyrightHolderManager.class);

	@EJB
	private ICopyHolderContactsManager contactsManager;

	@EJB
	private IAuditManager auditManager;

	/**
	 * Both validators are built per bean instance; validate uses the first for the holder itself
	 * and the second for the holder's contacts.
	 */
	private final ICopyrightHolderValidator validator = new CopyrightHolderValidator();
	private final ICopyrightHolderContactsValidator contactsValidator = new CopyrightHolderContactsValidator();
	
	@EJB
	private IFieldManager fieldManager;
	

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * No try block: a validation failure propagates before anything is written, and the audit and
	 * mail steps run only after persist returns.
	 */
	public void persist(CopyrightHolder transientInstance) throws ContractManagerValidationException {
		log.debug("persisting CopyrightHolder instance");
		validate(transientInstance, false);
		entityManager.persist(transientInstance);
		log.debug("persist successful");
		Object[] values = { transientInstance.getName(), transientInstance.getIdCopyrightHolder() };
		AuditMessages.logAudit(auditManager, AuditType.COPYRIGHT, AuditAction.CREATE, "audit.copyright.create", values);

		sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");

	}

	public void remove(CopyrightHolder persistentInstance) {
		log.debug("removing CopyrightHolder instance");
		// Recipients and name are read first so that the contact lookup runs while the holder
		// still exists.
		Set<String> recipients = getRecipients(persistentInstance);
		String name = persistentInstance.getName();
		entityManager.remove(persistentInstance);
		log.debug("remove successful");
		Object[] values = { persistentInstance.getName(), persistentInstance.getIdCopyrightHolder() };
		AuditMessages.logAudit(auditManager, AuditType.COPYRIGHT, AuditAction.DELETE, "audit.copyright.delete", values);

		sendEmail(name, recipients, "deleted");
	}

	/**
	 * Validates with isUpdate true; audit and mail use the detached argument, while the returned
	 * value is the managed copy.
	 */
	public CopyrightHolder merge(CopyrightHolder detachedInstance) throws ContractManagerValidationException {
		log.debug("merging CopyrightHolder instance");
		validate(detachedInstance, true);
		CopyrightHolder result = entityManager.merge(detachedInstance);
		log.debug("merge successful");
		Object[] values = { detachedInstance.getName(), detachedInstance.getIdCopyrightHolder() };
		AuditMessages.logAudit(auditManager, AuditType.COPYRIGHT, AuditAction.UPDATE, "audit.copyright.update", values);

		sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");

		return result;
	}

	public CopyrightHolder findById(long id) {
		log.debug("getting CopyrightHolder instance with id: " + id);
		// Returns null when no holder has this id.
		CopyrightHolder instance = entityManager.find(CopyrightHolder.class, id);
		log.debug("get successful");
		return instance;
	}

	public List<CopyrightHolder> getAllCopyrightHolders() {
		// Returns every holder in no defined order.
		Query query = entityManager.createQuery("SELECT copyrightholder from CopyrightHolder copyrightholder");
		log.debug("get successful");
		return query.getResultList();
	}

	/**
	 * Paging uses start as the zero-based first row and length as the page size: start 20 with
	 * length 10 gives rows 21 to 30.
	 */
	public List<CopyrightHolder> getCopyrightHolders(int start, int length, String sortProperty, boolean isAscending) {
		SearchCriteria criteria = new SearchCriteria();

		Entity e = new Entity("CopyrightHolder", CopyrightHolder.class, "copyright");

		SortingOrder sortOrder = SortingOrder.ASCENDING;

		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;
		}

		e.addParameter(new SortParameter(sortProperty, sortOrder));
		criteria.addParameter(e);

		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);

		String s = getQuery(criteria);

		Query query = entityManager.createQuery(s);

		query.setFirstResult(start);
		// A length of 0 means no limit, so start 20 with length 0 returns every row from the 21st
		// on.
		query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

		return query.getResultList();
	}

	private String getQuery(SearchCriteria criteria) {
		QueryBuilder queryBuilder = QueryBuilder.newInstance();
		return queryBuilder.buildQuery(criteria);
	}

	/**
	 * Counts all holders with the same search entity as the listing, but without a sort. The
	 * narrowing cast keeps only the low 32 bits of the Long result.
	 */
	public int count() {
		SearchCriteria criteria = new SearchCriteria();

		Entity e = new Entity("CopyrightHolder", CopyrightHolder.class, "copyright");

		criteria.addParameter(e);

		QueryBuilder queryBuilder = QueryBuilder.newInstance();
		String s = queryBuilder.buildCountQuery(criteria);

		Query query = entityManager.createQuery(s);

		long count = (Long) query.getSingleResult();

		return (int) count;
	}

	/**
	 * Any exception from MailUtil is logged and swallowed, so a mail failure neither reaches the
	 * caller nor rolls back the preceding write; an empty recipient set is still handed to
	 * sendMail.
	 */
	private void sendEmail(String name, Set<String> recipients, String activity) {
		try {
			String subject = "Copyright Holder " + activity;
			String body = "Copyright Holder " + name + " was " + activity;
			MailUtil.sendMail(subject, body, recipients);
		} catch (Exception e) {
			log.error("Error sending email to recipients: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Only contacts whose Boolean notify flag is true are included, with null counting as false;
	 * the set merges repeated email addresses into one.
	 */
	private Set<String> getRecipients(CopyrightHolder copyrightHolder) {
		Set<String> recipients = new HashSet<String>();

		for (CopyHolderContacts copyrightHolderContact : contactsManager
				.findByCopyrightHolder(copyrightHolder.getIdCopyrightHolder())) {
			if (copyrightHolderContact.getNotify() != null && copyrightHolderContact.getNotify()) {
				recipients.add(copyrightHolderContact.getEmail());
			} 
		}

		return recipients;
	}

	/**
	 * Contracts expiring within the next day, paired with the holder's contacts
	 * that want to be notified.
	 */
	@Override
	public List<ExpiringDetail> getAllCopyrightHoldersWithExpiringContracts() {
		
		// Native SQL over table names rather than entities: it joins each holder to its contracts
		// and to contacts flagged 'Y', and keeps contracts expiring between now and one day ahead.
		// DISTINCT leaves one row per holder, contract, expiry and email, ordered by holder then
		// contract.
		String sql = "select distinct ch.name,c.name,c.expiry_date,cc.email from CM_COPYRIGHT_HOLDER ch"
				+ "	join CM_CONTRACT c on ch.id_copyrightholder = c.id_copyrightholder "
				+ " join CM_COPY_HOLDER_CONTACTS cc on ch.id_copyrightholder = cc.id_copyrightholder"
				+ " where c.expiry_date between current_timestamp and (current_timestamp + interval '1 days')"
				+ "	and cc.notify = 'Y'"
				+ "	order by ch.name,c.name";

		Query query = entityManager.createNativeQuery(sql);
		@SuppressWarnings("unchecked")
		List<Object[]> resultList = query.getResultList();
		// Columns are read by position and must match the select list: 0 holder name, 1 contract
		// name, 2 expiry date, 3 email.
		return resultList.stream().map(rep -> {
			return new ExpiringDetail((String) rep[0], (String) rep[1], (Date) rep[2], (String) rep[3]);
		}).collect(Collectors.toList());
	}
	
	
	/**
	 * Get the copyright holder to generate an xml on and initialize the
	 * inner collections
	 * 
	 * @param key
	 *            - id of the copyright holder to return
	 * @return a copyright holder object, or null if none exists
	 */
	public CopyrightHolder getFullCopyritghHolderForXml(Long key) {
		// Fetch joins load documents, contacts, custom field values with their fields, and those
		// fields' values in one query so that XML generation meets no uninitialized collections.
		// DISTINCT folds the rows multiplied by the joins back into one holder; when none matches,
		// the NoResultException is logged and null is returned.
		CopyrightHolder copyrightHolder = null;

		Query query = entityManager
				.createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch LEFT JOIN FETCH ch.copyHolderDocuments  LEFT JOIN FETCH ch.copyHolderContacts  LEFT JOIN FETCH ch.copyHolderCustomLicFieldValues chcf LEFT JOIN FETCH chcf.field fld  LEFT JOIN FETCH fld.customLicFieldValues fldCF  WHERE ch.idCopyrightHolder = :ID");
		query.setParameter("ID", key);
		log.debug("get successful");

		try {
			copyrightHolder = (CopyrightHolder) query.getSingleResult();
		} catch (NoResultException e) {
			log.error("the copyright is not exist.", e);
		}

		return copyrightHolder;
	}

	/**
	 * Gets the CopyrightHolder by external id - to generate an xml on and
	 * initialize the inner collections
	 * 
	 * @param externalId
	 *            CopyrightHolder's external id
	 * @return a CopyrightHolder object
	 */
	public CopyrightHolder getFullCopyritghHolderForXmlByExternalId(String externalId) {

		// Same fetch query keyed by external id, but nothing is caught here, so an unknown id
		// throws NoResultException to the caller instead of returning null.
		Query query = entityManager
				.createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch LEFT JOIN FETCH ch.copyHolderDocuments  LEFT JOIN FETCH ch.copyHolderContacts  LEFT JOIN FETCH ch.copyHolderCustomLicFieldValues chcf LEFT JOIN FETCH chcf.field fld  LEFT JOIN FETCH fld.customLicFieldValues fldCF  WHERE ch.externalId = :ID");

		query.setParameter("ID", externalId);
		log.debug("get successful");
		return (CopyrightHolder) query.getSingleResult();
	}
	
	/**
	 * Only NoResultException is turned into null; two holders with the same name make
	 * getSingleResult throw.
	 */
	public CopyrightHolder findByName(String name) {
		log.debug("getting CopyrightHolder instance with name: " + name);
		try {

			Query query = entityManager.createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch WHERE ch.name = :name");
			query.setParameter("name", name);
			log.debug("get successful");
			
			return (CopyrightHolder) query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}
	

	/**
	 * getResultList avoids exceptions: no match gives null, and several matches give whichever row
	 * comes first, as the query has no ORDER BY.
	 */
	public CopyrightHolder findByExternalId(String externalId) {
		log.debug("getting CopyrightHolder instance with id: " + externalId);
		Query query = entityManager.createQuery(
				"SELECT copyrightholder from CopyrightHolder copyrightholder WHERE copyrightholder.externalId = :externalId");
		query.setParameter("externalId", externalId);

		List<?> result = query.getResultList();
		return (result != null && result.size() > 0) ? (CopyrightHolder) result.get(0) : null;
	}
	
	/**
	 * The holder validator receives the field manager, the entity manager and this bean along with
	 * isUpdate. The holder's contact collection must be non-null; when it has entries, it is
	 * passed as the new set and, copied into a list, as the existing contacts as well.
	 */
	private void validate(CopyrightHolder instance, boolean isUpdate) throws ContractManagerValidationException {
		validator.validate(instance, fieldManager, entityManager, this, isUpdate);
		if (!instance.getCopyHolderContacts().isEmpty()) {
			List<CopyHolderContacts> existentContacts = new ArrayList<CopyHolderContacts>(
					instance.getCopyHolderContacts());
			contactsValidator.validate(instance.getCopyHolderContacts(), existentContacts);
		}
	}
}
