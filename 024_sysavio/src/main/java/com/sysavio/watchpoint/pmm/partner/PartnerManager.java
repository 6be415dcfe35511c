package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.partner.dao.PartnerHDAO;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Concrete class that implements all the management functionalities for Partners.
 * 
 */
@SuppressWarnings("all")
public class PartnerManager implements IPartnerManagement {
  
  /**
   * The instance is created eagerly at class load, so getInstance needs no locking and never
   * returns null.
   */
  private static PartnerManager uniqueInstance = new PartnerManager();
 
  private static final Logger logger = Logger.getLogger(PartnerManager.class);
  
  /**
   * Container cache service name.
   */
  private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
 
  /**
   * The singleton pattern requires a public getInstance method.  It returns 
   * the only instance of PartnerManager.
   */
  public static IPartnerManagement getInstance() {
    // Every caller shares this one instance, so the synchronized methods serialize on it across
    // threads.
    return uniqueInstance;
  }
  
  /**
   * Return the partners from the DB based on the search criteria entity wrapper.
   * 
   * @param searchCriteria the search criteria
   * @return partners matching the search criteria
   */
  @SuppressWarnings("all")
  @Transactional
  @SneakyThrows
  synchronized public List<Partner> getPartnersBySearchCriteria(SearchCriteria searchCriteria) {
    List partnerList = null;
    
    //create a session, and get getPartnersBySearchCriteria  
    try {  
      // Each call builds a fresh DAO over the context's current session instead of opening one of
      // its own.
      Session session = HibernateContext.getContext().getCurrentSession();
      PartnerHDAO partnerDAO = new PartnerHDAO(session);
      partnerList = partnerDAO.findActiveBySearchCriteria(searchCriteria);
       
    } catch (Exception e) {
      // Checked exceptions from the DAO are rethrown unchecked, with the original as the cause.
      throw new RuntimeException("Error while retrieving partners: ", e);
    } catch (Throwable t) {
      logger.error("Error while searching for partners: ", t);
    }
    
    return partnerList;
  }

  /**
   * Creates a new partner.
   * 
   * @param partner new partner data
   * @return the created partner
   */
  @SuppressWarnings("all")
  @Transactional
  @SneakyThrows
  public Partner createPartner(Partner partner) {
    // deal with the active flag
    partner.setIsActive(true);
    
    // The partner is always stored as active, whatever flag the caller set.
    try {  
      Session session = HibernateContext.getContext().getCurrentSession();
      PartnerHDAO partnerDAO = new PartnerHDAO(session);
      partnerDAO.create(partner);
      
    } catch (Exception e) {
       throw new RuntimeException("Error while creating a partner: ", e);
    }
    
    // add the partner to the cache
    ICacheService containerCache = (ICacheService)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
    // The cache is keyed by container context id and is filled only after the database create
    // succeeds, so a failed create leaves the cache untouched.
    containerCache.add(partner.getContainerContextId(), partner);
    
    return partner;
  }
  
  /**
   * Delete the partner specified by the partnerId.
   * 
   * @param partnerId the partner id
   * @exception DataOperationException
   * @return true if delete the partner successfully, otherwise false.
   */
  @SuppressWarnings("all")
  @Transactional
  @SneakyThrows
  synchronized public boolean deletePartner(long partnerId) throws DataOperationException {
    // get the partner details for cache
    Partner partner = getPartner(partnerId);
    // The context id is read before the partner is deactivated because it is the cache key removed
    // at the end, and the key for the job lookup.
    long contextId = partner.getContainerContextId();
      
    // check if any jobs associated with this partner
    IJobManager jobManager = JobManager.getInstance();
    List lsJobs = new ArrayList();
    // A failure while listing jobs makes the delete return false instead of throwing
    // DataOperationException.
    try {
      lsJobs = jobManager.getAllJobs(contextId);
    } catch (Exception e) {
      logger.error("Error while getting all jobs: " , e);
      return false;
    }
    
    // A null job list counts the same as an empty one and does not block deletion.
    if (lsJobs != null && lsJobs.size() > 0) {
      logger.error("Cannot delete the partner with partnerId=" + partnerId + " since there are " + lsJobs.size() + " jobs associated with the partner");
      throw new DataOperationException("Partner [" + partnerId + "] cannot be deleted since there are jobs associated with it.");
    }
    
    // check if any schedules are associated with this partner
    int schedulesCount = 0;
    PartnerType partnerType = partner.getType();
    // Source partners are checked against planners by partner id, and distribution partners
    // against pitch schedules by context id. Any other type skips the schedule check.
    if (partnerType == PartnerType.SOURCE) {
      // count the planner schedules
      schedulesCount = countPlanners(partnerId);    
      
    } else if (partnerType == PartnerType.DISTRIBUTION) {
      // count the pitch schedules
      schedulesCount = countPitchSchedules(new Long(contextId));
      
    } else {
      schedulesCount = 0;  
    }
    if (schedulesCount > 0) {
      logger.error("Cannot delete the partner with partnerId=" + partnerId + " since there are " + schedulesCount + " schedules associated with the partner");
      throw new DataOperationException("Partner [" + partnerId + "] cannot be deleted since there are schedules associated with it.");
    }
    
    // check if any service is associated with this partner
    if (partner.getServices() != null && partner.getServices().size() > 0) {
      logger.error("Cannot delete the partner with partnerId=" + partnerId + " since there are services associated with the partner");
      throw new DataOperationException("Partner [" + partnerId + "] cannot be deleted since there are services associated with it.");
    }
    
    //set the partner status to inactive.
    try {  
      // Deletion is soft: the row stays and only its active flag is cleared. All three blocking
      // checks (jobs, schedules, services) run before this write, so a rejected delete changes
      // nothing.
      Session session = HibernateContext.getContext().getCurrentSession();
      PartnerHDAO partnerDAO = new PartnerHDAO(session);
      
      // deal with the active flag
      partner.setIsActive(false);
  
      //update partner.
      partnerDAO.update(partner);
      
    } catch (Exception e) {
      logger.error("Error while deleting partner (id: " + partnerId + "): ", e);
      return false;
    }
    
    // remove the partner from the cache
    ICacheService containerCache = (ICacheService)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
    // The cache entry is removed only after the update succeeds. If the update fails, the method
    // returns false and the cached partner stays.
    containerCache.remove(contextId);
      
    return true;
  }

  /** 
   * Count of the pitch schedules.
   * 
   * @param contextId the container context id
   * @return count of the distribution schedules.
   */
  private int countPitchSchedules(Long contextId) {
    int result = 0;
    
    // Create the query criteria for the ScheduleSearchService.
    SearchCriteria criteria = new SearchCriteria();
    
    // The root entity.
    Entity e = new Entity("pitch", DistributionSchedule.class, "d");
    
    // Add the value params for the criteria.
    e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), 
        SearchType.NUMERIC, new Integer(1)));
    // Only active pitch schedules (ACTIVE = 1) in this partner's container context are counted.
    e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), 
        SearchType.NUMERIC, contextId));
    
    criteria.addParameter(e);
    
    // Query the schedule search service meta data with this context id.
    IScheduleSearchService searchService = (IScheduleSearchService) ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
    result = searchService.count(criteria);
    return result;
  }

  /**
   * Count of the planner schedules.
   * 
   * @param partnerId the partner id
   * @return count of the planner schedules.
   */
  private int countPlanners(long partnerId) {
    int result = 0;
    
    // Create the query criteria for the ScheduleSearchService.
    SearchCriteria criteria = new SearchCriteria();
    
    // The root entity.
    Entity e = new Entity("planner", Planner.class, "p");
    
    // Add the value params for the criteria.
    e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), 
        SearchType.NUMERIC, new Integer(1)));
    // Planners are matched on the partner id, not the context id used for pitch schedules.
    e.addParameter(new ValueParameter("sourcePartnerID", 
        SearchType.NUMERIC, new Long(partnerId)));
    
    criteria.addParameter(e);
    
    // Query the schedule search service meta data with this partner id.
    IScheduleSearchService searchService = (IScheduleSearchService) ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
    result = searchService.count(criteria);

    return result;
  }
  
  /**
   * Get the partner specified by the partner id.
   * 
   * @param partnerId the partner id
   * @return the partner object if exists, otherwise null
   */
  @Override
  @SuppressWarnings("all")
  @Transactional
  @SneakyThrows
  synchronized public Partner getPartner(long partnerId) {
    Partner result = null;
    
    try {  
      Session session = HibernateContext.getContext().getCurrentSession();
      PartnerHDAO partnerDAO = new PartnerHDAO(session);
      result = partnerDAO.findByKey(partnerId);
    } catch (Exception e) {
      throw new RuntimeException("Error while getting a partner: ", e);
    }
    
    return result;
  }
  
  /**
   * Return the list of all active partners.
   * 
   * @return the all active partners
   */
  @Override
  @SuppressWarnings("all")
  @Transactional
  @SneakyThrows
  synchronized public List<Partner> getAllActivePartners() {
    //create a session
    Session session = null;
    List partnerList = null;
    
    try {  
      session = HibernateContext.getContext().getCurrentSession();
      PartnerHDAO partnerDAO = new PartnerHDAO(session);
      // Partners deactivated by deletePartner remain in the database but are excluded here.
      partnerList = partnerDAO.findByActive(true);
      
    } catch (Exception e) {
      throw new RuntimeException("Error while retrieving partners: ", e);
    }
    
    return partnerList;
  }

  /**
   * Update the partner.
   * 
   * @param partner the partner data
   * @return the partner object
   */
  @SuppressWarnings("all")
  @Transactional
  @SneakyThrows
  synchronized public Partner updatePartner(Partner partner) {
    try {  
      Session session = HibernateContext.getContext().getCurrentSession();
      PartnerHDAO partnerDAO = new PartnerHDAO(session);

      //update partner.
      partnerDAO.update(partner);
    } catch (Exception e) {
      throw new RuntimeException("Error while updating a partner: ", e);
    }
    
    // update the partner in the cache
    ICacheService containerCache = (ICacheService)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
    // The updated object is stored under its context id with the same call createPartner uses, and
    // only after the database update succeeds.
    containerCache.add(partner.getContainerContextId(), partner);
    
    return partner;
  }
  
  /**
   * Return the partner based on the given provider id.
   * 
   * @param providerId the provider id
   * @return the partner object if it found, otherwise null
   */
  @Override
  @SuppressWarnings("all")
  @Transactional
  @SneakyThrows
  public Partner getSourcePartner(String providerId) {
    Partner result = null;
    
    // Search the cache for the partner with provider id matching given provider id.
    ICacheService containerCache = (ICacheService)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
    // This looks only in the container cache, never the database. It returns the first source
    // partner with that provider id in key order, or null.
    Collection keys = (Collection)containerCache.getKeys();
    Iterator iterator = keys.iterator();
    while (iterator.hasNext()) {
      Object key = iterator.next();
      IContainer container = (IContainer)containerCache.get((Serializable)key);
      
      // skip the non-partner containers
      if (container.getContainerType() != ContainerType.PARTNER) {
        continue;
      }
      
      Partner partner = (Partner)container;      
      if (partner.getProviderId().equals(providerId) && partner.getType() == PartnerType.SOURCE) {
        result = partner;
        break;
      }
    }
    
    return result;
  }
  
  /**
   * Return all the partners associated with the given service context id.
   * 
   * @param contextId the service context id
   * @return the associated partners
   */
  @SuppressWarnings("all")
  @Transactional
  @SneakyThrows
  public Set<Partner> getAllPartnersAssociatedWithService(long contextId) {
    Set<Partner> partners = new HashSet<Partner>();
    
    // get the service from the cache
    ICacheService containerCache = (ICacheService)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
    IContainer container = (IContainer)containerCache.get(contextId);
    
    // For a context id that belongs to a non-service container, the empty set created above is
    // returned.
    if (container.getContainerType() == ContainerType.SERVICE) {
      Service service = (Service)container;
      partners = service.getPartners();
    }
    
    return partners;
  }
  
  /**
   * Return the count of total # of active partners.
   * 
   * @return the # of total active partners
   */
  public int getTotalActivePartnerCount() {
    List partnerList = getAllActivePartners();
    // The full active list is loaded just to count it. No active partners gives 0.
    return partnerList.size();
  }
}
