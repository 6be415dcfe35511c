package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.DealContactsValidator;
import com.ericsson.cms.contractmgmt.validation.DealValidator;
import com.ericsson.cms.contractmgmt.validation.ValidationMessages;
import com.ericsson.cms.contractmgmt.validation.interfaces.IDealContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IDealManagerValidator;
import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.ejb.License;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IDealContactsManager;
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

@Stateless
@Local({IDealManager.class})
public class DealManager implements IDealManager {

	private static final Log log = LogFactory.getLog(DealManager.class);
	
	// Both validators are created with the bean rather than injected; the deal validator runs on
	// every persist and merge, and the contacts validator runs only when the deal has contacts.
	private final IDealManagerValidator validator = new DealValidator();
	private final IDealContactsValidator contactsValidator = new DealContactsValidator();
	
	// Used only by getRecipients, which loads the deal's contacts by deal id instead of reading
	// the deal's own collection.
	@EJB
	private IDealContactsManager contactsManager;

	@EJB
	private IFieldManager fieldManager;
	
	@EJB
	private ICMLicenseManager licenseManager;

	@EJB
	private IAuditManager auditManager;

	// The same entity manager is passed into the deal validator, so validation queries see this
	// bean's persistence context.
	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;


	// Runs the name uniqueness check before the field validation; either can throw, and it does so
	// before anything is written, audited or mailed.
	public void persist(Deal transientInstance) throws ContractManagerValidationException {
		log.debug("persisting Deal instance");

		validateUniqueName(transientInstance.getName());

		validate(transientInstance);

		entityManager.persist(transientInstance);

		log.debug("persist successful");

		// The name and id are read after persist, so the audit entry carries whatever id the
		// entity holds at that point.
		Object[] values = { transientInstance.getName(), transientInstance.getIdDeal() };
		AuditMessages.logAudit(auditManager, AuditType.DEAL, AuditAction.CREATE, "audit.deal.create",
				values);
		sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
	}

	public void remove(Deal persistentInstance) {
		log.debug("removing Deal instance");
		
		// The recipients and name are read before the removal, while the deal, its contract and
		// its contacts can still be looked up.
		Set<String> recipients = getRecipients(persistentInstance);
		String name = persistentInstance.getName();
		entityManager.remove(persistentInstance);

		log.debug("remove successful");

		Object[] values = { persistentInstance.getName(), persistentInstance.getIdDeal() };
		AuditMessages.logAudit(auditManager, AuditType.DEAL, AuditAction.DELETE, "audit.deal.delete",
				values);
		
		sendEmail(name, recipients, "deleted");
	}

	public List<Audit> logAuditDeleteCascade(Set<License> licenses) {
		return new ArrayList<Audit>();
	}

	// Unlike persist, this runs no name uniqueness check. The audit entry and mail use the
	// detached instance's values, while the caller gets back the managed copy returned by merge.
	public Deal merge(Deal detachedInstance) throws ContractManagerValidationException {
		log.debug("merging Deal instance");

		validate(detachedInstance);

		Deal result = entityManager.merge(detachedInstance);

		log.debug("merge successful");

		Object[] values = { detachedInstance.getName(), detachedInstance.getIdDeal() };
		AuditMessages.logAudit(auditManager, AuditType.DEAL, AuditAction.UPDATE, "audit.deal.update",
				values);
		
		sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");
		return result;
	}

	public Deal findById(long id) {
		log.debug("getting Deal instance with id: " + id);
		// Returns null when no deal has this id.
		Deal instance = entityManager.find(Deal.class, id);
		log.debug("get successful");
		return instance;
	}

	public List<Deal> findByName(String dealName) {
		log.debug("getting Deal instance with deal name: " + dealName);
		// Exact name match; the result list is empty rather than null when nothing matches, which
		// validateUniqueName relies on.
		Query query = entityManager.createQuery("SELECT dl from Deal dl WHERE dl.name = :name");
		query.setParameter("name", dealName);

        log.debug("get successful");

		return query.getResultList();
	}

	public Deal getFullDealById(long id) {
		log.debug("getting Deal instance with id: " + id);
		Deal deal = null;
		// Fetch joins load the contract, contacts, custom licence field values, documents and type
		// in one query, so the returned deal can be used without further lazy loading.
		Query query = entityManager.createQuery("SELECT deal FROM Deal deal LEFT JOIN FETCH deal.contract c " +
				"LEFT JOIN FETCH deal.dealContacts dc LEFT JOIN FETCH deal.dealCustomLicFieldValues customLicFieldValues " +
				"LEFT JOIN FETCH deal.dealDocuments dd LEFT JOIN FETCH deal.dealType dt WHERE deal.idDeal = :ID");
		log.debug("get successful");
		query.setParameter("ID", id);
		try {
			// When no row matches, the exception is logged and the method returns null.
			deal = (Deal) query.getSingleResult();
		} catch (NoResultException e) {
			log.error("the deal is not exists. " , e);
		}
		return deal;
	}

	public Deal getFullDealByExternalId(String id) {
		log.debug("getting Deal instance with id: " + id);
		// Same fetch query keyed by external id, but with no catch: a missing deal surfaces as a
		// NoResultException thrown by getSingleResult.
		Query query = entityManager.createQuery("SELECT deal FROM Deal deal LEFT JOIN FETCH deal.contract c " +
				"LEFT JOIN FETCH deal.dealContacts dc LEFT JOIN FETCH deal.dealCustomLicFieldValues customLicFieldValues " +
				"LEFT JOIN FETCH deal.dealDocuments dd LEFT JOIN FETCH deal.dealType dt WHERE deal.externalId = :ID");
		log.debug("get successful");
		query.setParameter("ID", id);
		return (Deal)query.getSingleResult();
	}

	public List<Deal> getAllDeals() {
		Query query = entityManager.createQuery("SELECT deal from Deal deal");

        log.debug("get successful");

		return query.getResultList();
	}
	/**
	 * <code>findByContract</code>
	 * @param contractId long
	 * @return List<Deal>
	 */
	@Override
	public List<Deal> findByContract(long contractId) {
		// The contract id is written straight into the query text instead of being bound as a
		// parameter.
		Query query = entityManager.createQuery("SELECT deal from Deal deal WHERE deal.contract.idContract = " + contractId);
		log.debug("get successful");
		return query.getResultList();
	}

	// start is a zero-based row offset and length is the page size, so start 20 with length 10
	// returns the 21st to 30th deals in sortProperty order; isAscending false switches the sort to
	// descending.
	public List<Deal> getDeals(int start, int length, String sortProperty, boolean isAscending) {
		SearchCriteria criteria = new SearchCriteria();
		
		Entity e = new Entity("Deal", Deal.class, "deal");

		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending)
			sortOrder = SortingOrder.DESCENDING;		
		e.addParameter(new SortParameter(sortProperty, sortOrder));

		criteria.addParameter(e);				
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);		
		
		String s = getQuery(criteria);

		Query query = entityManager.createQuery(s);
		query.setFirstResult(start);
		// A length of 0 means no page limit, so the maximum becomes Integer.MAX_VALUE and every
		// row from start onward is returned.
		query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());	

        return query.getResultList();
	}
	
	private String getQuery(SearchCriteria criteria) {
		return QueryBuilder.newInstance().buildQuery(criteria);
	}

	public int count() {
		SearchCriteria criteria = new SearchCriteria();
		
		Entity e = new Entity("Deal", Deal.class, "deal");
		criteria.addParameter(e);		
		
		// Builds the count from the same entity description as getDeals, minus the sort, so it
		// counts all deals and ignores paging.
		String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		Query query = entityManager.createQuery(s);

		// The count query returns a Long, which is narrowed to int here.
		long count = (Long) query.getSingleResult();
        return (int) count;
	}

	// For name "Alpha" and activity "created", the subject is "Deal created" and the body is "Deal
	// Alpha was created". Any failure while sending is only logged, so a mail problem never undoes
	// or fails the write that triggered it.
	private void sendEmail(String name, Set<String> recipients, String activity) {
		try {
			String subject = "Deal " + activity;
			String body = "Deal " + name + " was " + activity;

			MailUtil.sendMail(subject, body, recipients);
		} catch (Exception e) {
			log.error("Error sending email to recipients: " + e.getLocalizedMessage());
		}
	}

	private Set<String> getRecipients(Deal deal) {
		Set<String> recipients;
		recipients = new HashSet<String>();
		// getReference can return an uninitialised proxy; the contract's data is loaded when its
		// holder and contacts are read below.
		Contract contract = entityManager.getReference(Contract.class, deal.getContract().getIdContract());

		CopyrightHolder copyrightHolder = contract.getCopyrightHolder();
		for(CopyHolderContacts copyrightHolderContact : copyrightHolder.getCopyHolderContacts()){
			if(copyrightHolderContact.getNotify() != null && copyrightHolderContact.getNotify()){
				recipients.add(copyrightHolderContact.getEmail());
			}
		}

		for(ContractContacts contractContact : contract.getContractContacts()){
			if(contractContact.getNotify() != null && contractContact.getNotify()){
				recipients.add(contractContact.getEmail());
			}
		}

		for(DealContacts dealContact : contactsManager.findByDeal(deal.getIdDeal())){
			if(dealContact.getNotify() != null && dealContact.getNotify()){
				recipients.add(dealContact.getEmail());
			}
		}
		return recipients;
	}

    @Override
    public List<ExpiringDetail> getAllDealsWithExpiringLicenses() {
        // licenses expiring within each deal's reminder period (default 1 day), joined with notified deal contacts
        String sql = "select distinct d.name,l.name,l.expiry_date,dc.email from CM_DEAL d join CM_LICENSE l on d.id_deal=l.id_deal join CM_DEAL_CONTACTS dc on d.id_deal=dc.id_deal where l.expiry_date between current_timestamp and (current_timestamp +  CAST((COALESCE(d.license_expiry_reminder, 1) || ' days') as INTERVAL)) and dc.notify='Y' order by d.name,l.name ";

        Query query = entityManager.createNativeQuery(sql);
        // Each row holds deal name, licence name, expiry date and contact email, in that order,
        // which is the order the ExpiringDetail constructor receives them.
        List<Object[]> resultList =  query.getResultList();

        return resultList.stream()
        		.map(rep -> new ExpiringDetail((String)rep[0],(String)rep[1],(Date)rep[2],(String)rep[3]))
                .collect(Collectors.toList());
    }
    

	// Requires getDealContacts to be non-null, since isEmpty is called on it.
	private void validate(Deal instance) throws ContractManagerValidationException {
		validator.validate(instance, licenseManager, fieldManager, entityManager, this);
		if (!instance.getDealContacts().isEmpty()) {
			// A copy of the deal's own contacts is passed as the existing-contacts list, so the
			// contacts validator compares the set against itself.
			List<DealContacts> existentContacts = new ArrayList<DealContacts>(instance.getDealContacts());
			contactsValidator.validate(instance.getDealContacts(), existentContacts);
		}
	}

	// Throws with the formatted deal.name.exists message when any deal already has this name, even
	// if the match is the same record.
	private void validateUniqueName(String dealName) throws ContractManagerValidationException {
		List<Deal> sameNameRecord = findByName(dealName);
		if (sameNameRecord != null && !sameNameRecord.isEmpty()) {
			List<String> validationMessages = new ArrayList<String>();
			validationMessages.add(ValidationMessages.getString("deal.name.exists", dealName));
			throw new ContractManagerValidationException(validationMessages);
		}
	}
}
