/*
 * Manages deal contacts: each create or update is first checked by a validator against the
 * contacts already stored for the same deal, then written through the JPA entity manager and
 * recorded as a deal audit entry. Deletes skip validation but are audited too. Lookups by deal use
 * either a JPQL query with the deal id written into its text or a query string built from search
 * criteria with sorting. Runtime failures are logged and rethrown, and a rejected contact surfaces
 * as ContractManagerValidationException before anything is written.
 */
package com.ericsson.entitymanager;

import com.ericsson.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.DealContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IDealContactsValidator;
import com.ericsson.ejb.DealContacts;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IDealContactsManager;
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
 * EJB class for basic CRUD operations with deal contacts.
 *
 */
@Local(IDealContactsManager.class)
@Stateless
public class DealContactsManager implements IDealContactsManager {
  private static final Log log = LogFactory.getLog(DealContactsManager.class);
  /**
   * One validator per bean instance, created with the bean rather than injected by the container.
   */
  private final IDealContactsValidator contactsValidator = new DealContactsValidator();

  /**
   * Receives the audit entries written after each create, update or delete.
   */
  @EJB
  private IAuditManager auditManager;

  @PersistenceContext(unitName = "ContractManagerRealm")
  private EntityManager entityManager;

  public void persist(DealContacts transientInstance) throws ContractManagerValidationException {
    log.debug("persisting DealContacts instance");
    try {
      // Runs first so a rejected contact is neither written nor audited; the checked validation
      // exception is not caught by the RuntimeException handler below and reaches the caller
      // unchanged.
      validate(transientInstance);
      entityManager.persist(transientInstance);
      log.debug("persist successful");
      
      Object[] values = {transientInstance.getName(), transientInstance.getIdContact()};
      // The audit call sits inside the same try as the persist, so a failure while auditing is
      // logged as a persist failure and rethrown.
      AuditMessages.logAudit(auditManager, AuditType.DEAL, AuditAction.CREATE,
          "audit.deal.contact.create", values);
    } catch (RuntimeException re) {
      log.error("persist failed", re);
      throw re;
    }
  }

  public void remove(DealContacts persistentInstance) {
    log.debug("removing DealContacts instance");
    try {
      // Delete has no validation step, so the validator never blocks removing a contact.
      entityManager.remove(persistentInstance);
      log.debug("remove successful");
      
      Object[] values = {persistentInstance.getName(), persistentInstance.getIdContact()};
      AuditMessages.logAudit(auditManager, AuditType.DEAL, AuditAction.DELETE,
          "audit.deal.contact.delete", values);
    } catch (RuntimeException re) {
      log.error("remove failed", re);
      throw re;
    }
  }

  public DealContacts merge(DealContacts detachedInstance) throws ContractManagerValidationException {
    log.debug("merging DealContacts instance");
    try {
      validate(detachedInstance);
      DealContacts result = entityManager.merge(detachedInstance);
      log.debug("merge successful");
      
      // Audit values are read from the detached argument, not from the merged result.
      Object[] values = {detachedInstance.getName(), detachedInstance.getIdContact()};
      AuditMessages.logAudit(auditManager, AuditType.DEAL, AuditAction.UPDATE,
          "audit.deal.contact.update", values);
      return result;
    } catch (RuntimeException re) {
      log.error("merge failed", re);
      throw re;
    }
  }

  public DealContacts findById(long id) {
    log.debug("getting DealContacts instance with id: " + id);
    try {
      DealContacts instance = entityManager.find(DealContacts.class, id);
      log.debug("get successful");
      return instance;
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }
  
  /**
   * This method returns a List of Deal Contacts stored in a specific Deal,
   * based on the Deal ID entered.
   * 
   * @param dealId - Deal entity ID
   * @return List<DealContacts> - all contacts stored in given deal
   */
  @SuppressWarnings("unchecked")
  public List<DealContacts> findByDeal(long dealId) {
    try {
      // The long id is concatenated into the JPQL text; with dealId 42 the condition reads
      // contacts.deal.idDeal = 42.
      Query query = entityManager.createQuery("SELECT contacts from DealContacts contacts WHERE contacts.deal.idDeal = "+ dealId);
      
      log.debug("get successful");
      
      // A deal with no contacts gives an empty list.
      return query.getResultList();
    } catch (RuntimeException re) {
      log.error("get failed", re);
      throw re;
    }
  }
  
  /**
   * This method returns a list of Deal Contacts based on the deal key received, using search functionality. 
   * 
   * @param dealKey key of the Deal
   * @param sortProperty property employed to sort the results
   * @param isAscending whether the results are sorted in ascending order
   * 
   * @return List<DealContacts> a list of DealContacts referenced by the deal with the received key
   */
  @SuppressWarnings("unchecked")
  public List<DealContacts> getDealContacts(Long dealKey, String sortProperty, boolean isAscending) {
    
    SearchCriteria criteria = new SearchCriteria();
    
    Entity e = new Entity("DealContacts", DealContacts.class, "dealContacts");
    SortingOrder sortOrder = SortingOrder.ASCENDING;
    // Ascending is the default; only isAscending false switches to descending.
    if (!isAscending) {
      sortOrder = SortingOrder.DESCENDING;
    }
    
    e.addParameter(new SortParameter(sortProperty, sortOrder));
    // Restricts results to the deal with the given key, while the sort parameter added before it
    // sets the ordering.
    e.addParameter(new ValueParameter("deal", SearchType.NUMERIC, dealKey));
    criteria.addParameter(e);
    
    // QueryBuilder turns the criteria into a JPQL string, which is run as-is with no parameters
    // bound afterwards.
    String s = getQuery(criteria);
    
    Query query = entityManager.createQuery(s);
    
    return query.getResultList();
  }
  
  private String getQuery(final SearchCriteria criteria)
  {
      return QueryBuilder.newInstance().buildQuery(criteria);
  }
  
  private void validate(DealContacts instance) throws ContractManagerValidationException {
    try {
      // The validator takes a set of contacts to check, so the single instance is wrapped in a
      // one-element set.
      Set<DealContacts> contacts = new HashSet<DealContacts>(0);
      
      List<DealContacts> existentContacts = null;
      // Without a deal no stored contacts are loaded, and the validator receives null instead of a
      // list.
      if (instance.getDeal() != null) {
        existentContacts = new ArrayList<DealContacts>(findByDeal(instance.getDeal().getIdDeal()));
      }
      
      contacts.add(instance);
      contactsValidator.validate(contacts, existentContacts);
    } catch (ContractManagerValidationException e) {
      log.error("DealContact Validation failed", e);
      throw e; 
    } catch (RuntimeException e) {
      log.error("RuntimeException inside DealContact Validation ", e); 
      throw e;
    }
  }
  
}
