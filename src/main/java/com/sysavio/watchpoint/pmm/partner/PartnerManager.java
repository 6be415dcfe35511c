package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerThumbnail;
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
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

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
    if (partner == null) {
      return false;
    }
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
    if (countServices(partnerId) > 0) {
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
  @Override
  public int countPitchSchedules(Long contextId) {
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
    IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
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
    IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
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
      if (partner.getProviderId() != null && partner.getProviderId().equals(providerId) && partner.getType() == PartnerType.SOURCE) {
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

  /**
   * Count of the services that the partner is linked to.
   */
  private int countServices(long partnerId) {
    Session session = HibernateContext.getContext().getCurrentSession();
    Query query = session.createQuery("select count(s) from Service s join s.partners p where p.id = :partnerId and s.isActive = true");
    query.setParameter("partnerId", partnerId);
    return ((Number) query.uniqueResult()).intValue();
  }

  @Override
  public String getServiceName() {
    return IPartnerManagement.class.getName();
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }

  @Override
  @Transactional
  public Partner getPartnerByContextId(long contextId) {
    return uniquePartner("from Partner p where p.context.id = :value", contextId);
  }

  @Override
  @Transactional
  public Partner getPartnerByName(String name) {
    return uniquePartner("from Partner p where p.isActive = true and p.name = :value", name);
  }

  @Override
  @Transactional
  public Partner getPartnerByProviderId(String providerId) {
    return uniquePartner("from Partner p where p.isActive = true and p.providerId = :value", providerId);
  }

  @Override
  @Transactional
  public Partner getPartnerByLookupKey(String lookupKey) {
    return uniquePartner("from Partner p where p.isActive = true and p.lookupKey = :value", lookupKey);
  }

  /**
   * The first partner that the query with the one parameter "value" finds, or null.
   */
  private Partner uniquePartner(String hql, Object value) {
    Session session = HibernateContext.getContext().getCurrentSession();
    Query query = session.createQuery(hql);
    query.setParameter("value", value);
    query.setMaxResults(1);
    return (Partner) query.uniqueResult();
  }

  /**
   * Creates a new partner as a child of the partner with the given id.
   */
  @Override
  @Transactional
  public Partner createPartnerCopy(Partner record, long parentId) {
    Partner created = createPartner(record);
    Partner parent = getPartner(parentId);
    if (parent != null) {
      parent.addChildPartnerList(created);
      updatePartner(parent);
    }
    return created;
  }

  @Override
  @Transactional
  public List<Partner> getPartnersBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
    return filterForCurrentUser(filterByType(getPartnersBySearchCriteria(searchCriteria), types));
  }

  @Override
  @Transactional
  public int getTotalActivePartnerCountForCurrentUser(PartnerType... types) {
    return filterForCurrentUser(filterByType(getAllActivePartners(), types)).size();
  }

  @Override
  @Transactional
  public int getNumberOfTenants() {
    Session session = HibernateContext.getContext().getCurrentSession();
    Query query = session.createQuery("select count(p) from Partner p where p.isActive = true and p.isTenant = true");
    return ((Number) query.uniqueResult()).intValue();
  }

  @Override
  @Transactional
  public boolean isPartnerActive(long partnerId) {
    Partner partner = getPartner(partnerId);
    return partner != null && Boolean.TRUE.equals(partner.getIsActive());
  }

  @Override
  @Transactional
  public boolean isPartnerTenant(long partnerId) {
    Partner partner = getPartner(partnerId);
    return partner != null && Boolean.TRUE.equals(partner.getIsTenant());
  }

  @Override
  @Transactional
  public PartnerThumbnail getPartnerThumbnail(long partnerId) {
    Session session = HibernateContext.getContext().getCurrentSession();
    return (PartnerThumbnail) session.get(PartnerThumbnail.class, partnerId);
  }

  @Override
  @Transactional
  public Collection<PartnerThumbnail> getPartnerThumbnails(Collection<Long> partnerIds) {
    if (partnerIds == null || partnerIds.isEmpty()) {
      return new ArrayList<PartnerThumbnail>();
    }
    Session session = HibernateContext.getContext().getCurrentSession();
    Query query = session.createQuery("from PartnerThumbnail t where t.partnerId in (:ids)");
    query.setParameterList("ids", partnerIds);
    return query.list();
  }

  @Override
  @Transactional
  public PartnerThumbnail updatePartnerThumbnail(PartnerThumbnail thumbnail) {
    Session session = HibernateContext.getContext().getCurrentSession();
    session.saveOrUpdate(thumbnail);
    return thumbnail;
  }

  @Override
  @Transactional
  public List<Partner> getAllActivePartnersForCurrentUser() {
    return filterForCurrentUser(getAllActivePartners());
  }

  /**
   * The current user's active partners with, for each, its whole subtree of children.
   */
  @Override
  @Transactional
  public List<Partner> getAllActivePartnersForCurrentUserWithChildren() {
    List<Partner> result = new ArrayList<Partner>();
    Set<Long> seen = new HashSet<Long>();
    for (Partner partner : getAllActivePartnersForCurrentUser()) {
      if (seen.add(partner.getId())) {
        result.add(partner);
      }
      for (Partner child : findAllChildPartners(partner.getId())) {
        if (seen.add(child.getId())) {
          result.add(child);
        }
      }
    }
    return result;
  }

  /**
   * Plain copies (no context properties, contact or children) of the current user's active
   * partners, safe to hand out of the transaction.
   */
  @Override
  @Transactional
  public List<Partner> getAllActivePartnerDTOsForCurrentUser() {
    List<Partner> result = new ArrayList<Partner>();
    for (Partner p : getAllActivePartnersForCurrentUser()) {
      result.add(new Partner(p.getId(), p.getName(), p.getType(), p.getProviderId(),
          p.getContainerContextId(), p.getLookupKey(), p.getIsTenant()));
    }
    return result;
  }

  /**
   * The active source or self partner with the given provider id.
   */
  @Override
  @Transactional
  public Partner getSourceOrSelfPartner(String sourceName) throws PMMException {
    Session session = HibernateContext.getContext().getCurrentSession();
    Query query = session.createQuery("from Partner p where p.isActive = true and p.providerId = :providerId and p.type in (:types)");
    query.setParameter("providerId", sourceName);
    List<PartnerType> types = new ArrayList<PartnerType>();
    types.add(PartnerType.SOURCE);
    types.add(PartnerType.SELF);
    query.setParameterList("types", types);
    query.setMaxResults(1);
    Partner partner = (Partner) query.uniqueResult();
    if (partner == null) {
      throw new PMMException("No active source or self partner has the provider id " + sourceName);
    }
    return partner;
  }

  /**
   * Updates the partner, then the services that hold it, in the cache.
   */
  @Override
  @Transactional
  public void updateServicePartner(Partner partner) {
    updatePartner(partner);
    ICacheService containerCache = (ICacheService)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
    Session session = HibernateContext.getContext().getCurrentSession();
    Query query = session.createQuery("select s from Service s join s.partners p where p.id = :partnerId");
    query.setParameter("partnerId", partner.getId());
    for (Object service : query.list()) {
      containerCache.add(((Service) service).getContainerContextId(), (Service) service);
    }
  }

  @Override
  @Transactional
  public List<Partner> findAllChildPartners(String name) {
    Partner partner = getPartnerByName(name);
    return partner == null ? new ArrayList<Partner>() : findAllChildPartners(partner.getId());
  }

  /**
   * All descendants of the partner, level by level, down to MAX_LEVEL.
   */
  @Override
  @Transactional
  public List<Partner> findAllChildPartners(long partnerId) {
    List<Partner> result = new ArrayList<Partner>();
    List<Partner> level = directChildren(partnerId);
    for (int depth = 1; depth < MAX_LEVEL && !level.isEmpty(); depth++) {
      result.addAll(level);
      List<Partner> next = new ArrayList<Partner>();
      for (Partner child : level) {
        next.addAll(directChildren(child.getId()));
      }
      level = next;
    }
    result.addAll(level);
    return result;
  }

  private List<Partner> directChildren(long partnerId) {
    Session session = HibernateContext.getContext().getCurrentSession();
    Query query = session.createQuery("select c from Partner p join p.childPartnerList c where p.id = :partnerId and c.isActive = true order by c.name");
    query.setParameter("partnerId", partnerId);
    return query.list();
  }

  @Override
  @Transactional
  public boolean hasChildPartners(long partnerId) {
    return !directChildren(partnerId).isEmpty();
  }

  /**
   * Active partners that are nobody's child.
   */
  @Override
  @Transactional
  public List<Partner> findTopLevelPartners() {
    Session session = HibernateContext.getContext().getCurrentSession();
    Query query = session.createQuery("from Partner p where p.isActive = true and p.id not in "
        + "(select c.id from Partner pp join pp.childPartnerList c) order by p.name");
    return query.list();
  }

  @Override
  @Transactional
  public List<Partner> findDirectChildPartners(String name) {
    Partner partner = getPartnerByName(name);
    return partner == null ? new ArrayList<Partner>() : directChildren(partner.getId());
  }

  /**
   * The named partner's descendants down to the given level (1 = direct children).
   */
  @Override
  @Transactional
  public List<Partner> findPartnersWithChildPartnersLevel(String name, int level) {
    List<Partner> result = new ArrayList<Partner>();
    Partner partner = getPartnerByName(name);
    if (partner == null) {
      return result;
    }
    List<Partner> current = directChildren(partner.getId());
    for (int depth = 1; depth <= level && !current.isEmpty(); depth++) {
      result.addAll(current);
      List<Partner> next = new ArrayList<Partner>();
      for (Partner child : current) {
        next.addAll(directChildren(child.getId()));
      }
      current = next;
    }
    return result;
  }

  @Override
  @Transactional
  public List<Partner> getTopLevelPartnersBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
    return page(topLevelPartnersForCurrentUser(searchCriteria, types), searchCriteria);
  }

  @Override
  @Transactional
  public int getTopLevelPartnersCountBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
    return topLevelPartnersForCurrentUser(searchCriteria, types).size();
  }

  /**
   * The page of top-level partners of the current user that match the criteria themselves.
   */
  @Override
  @Transactional
  public List<Partner> getActiveTopPartnersForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
    return getTopLevelPartnersBySearchCriteriaForCurrentUser(searchCriteria, types);
  }

  /**
   * Of the given top-level partners, those with a descendant that matches the criteria.
   */
  @Override
  @Transactional
  public List<Partner> getActiveTopPartnersForCurrentUserInSpecificList(SearchCriteria searchCriteria, List<Partner> topPartners, PartnerType... types) {
    Set<Long> matching = new HashSet<Long>();
    for (Partner partner : filterByType(matchingPartners(searchCriteria), types)) {
      matching.add(partner.getId());
    }
    List<Partner> result = new ArrayList<Partner>();
    for (Partner top : topPartners) {
      for (Partner child : findAllChildPartners(top.getId())) {
        if (matching.contains(child.getId())) {
          result.add(top);
          break;
        }
      }
    }
    return result;
  }

  /**
   * @return an error text when another active partner already has the provider id, else null.
   */
  @Override
  @Transactional
  public String checkDuplicateProviderIdPartner(String providerId, Long partnerId) {
    if (providerId == null || providerId.length() == 0) {
      return null;
    }
    Partner other = getPartnerByProviderId(providerId);
    if (other != null && (partnerId == null || other.getId() != partnerId.longValue())) {
      return "Provider Id " + providerId + " is already used by partner " + other.getName() + ".";
    }
    return null;
  }

  @Override
  @Transactional
  public boolean isPartnersDuplicatedInNameCaseInsensitive() {
    Set<String> providerIds = new HashSet<String>();
    for (Partner partner : getAllActivePartners()) {
      if (partner.getProviderId() != null && !providerIds.add(partner.getProviderId().toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  @Override
  @Transactional
  public void disassociateChildrenPartners(String[] childPartnerNames, String parentContextId) {
    Partner parent = getPartnerByContextId(Long.parseLong(parentContextId));
    if (parent == null || parent.getChildPartnerList() == null) {
      return;
    }
    Set<String> names = new HashSet<String>(java.util.Arrays.asList(childPartnerNames));
    Iterator<Partner> iterator = parent.getChildPartnerList().iterator();
    while (iterator.hasNext()) {
      if (names.contains(iterator.next().getName())) {
        iterator.remove();
      }
    }
    updatePartner(parent);
  }

  /**
   * Active top-level partners whose name contains the given text (any case).
   */
  @Override
  @Transactional
  public List<Partner> searchTopLevelPartnersByName(String name) {
    List<Partner> result = new ArrayList<Partner>();
    String part = name == null ? "" : name.toLowerCase();
    for (Partner partner : findTopLevelPartners()) {
      if (partner.getName() != null && partner.getName().toLowerCase().contains(part)) {
        result.add(partner);
      }
    }
    return result;
  }

  @Override
  @Transactional
  public void associateChildrenPartners(String[] childPartnerNames, String parentContextId) {
    Partner parent = getPartnerByContextId(Long.parseLong(parentContextId));
    if (parent == null) {
      return;
    }
    for (String childName : childPartnerNames) {
      Partner child = getPartnerByName(childName);
      if (child != null && child.getId() != parent.getId()
          && (parent.getChildPartnerList() == null || !parent.getChildPartnerList().contains(child))) {
        parent.addChildPartnerList(child);
      }
    }
    updatePartner(parent);
  }

  private List<Partner> topLevelPartnersForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
    Set<Long> topIds = new HashSet<Long>();
    for (Partner top : findTopLevelPartners()) {
      topIds.add(top.getId());
    }
    List<Partner> result = new ArrayList<Partner>();
    for (Partner partner : filterForCurrentUser(filterByType(matchingPartners(searchCriteria), types))) {
      if (topIds.contains(partner.getId())) {
        result.add(partner);
      }
    }
    return result;
  }

  /**
   * All active partners matching the values of the criteria (text values: contained, any case),
   * in the criteria's order; paging is not applied.
   */
  private List<Partner> matchingPartners(SearchCriteria searchCriteria) {
    Session session = HibernateContext.getContext().getCurrentSession();
    Criteria criteria = session.createCriteria(Partner.class).add(Restrictions.eq("isActive", true));
    for (SearchParameterBase param : searchCriteria.getSearchList()) {
      if (param instanceof ValueParameter && ((ValueParameter) param).getValue() != null) {
        Object value = ((ValueParameter) param).getValue();
        if (value instanceof String) {
          criteria.add(Restrictions.ilike(param.getFieldName(), (String) value, MatchMode.ANYWHERE));
        } else {
          criteria.add(Restrictions.eq(param.getFieldName(), value));
        }
      }
      if (param.getSortingOrder() != null) {
        switch (param.getSortingOrder()) {
        case ASCENDING:
          criteria.addOrder(Order.asc(param.getFieldName()));
          break;
        case DESCENDING:
          criteria.addOrder(Order.desc(param.getFieldName()));
          break;
        default:
          break;
        }
      }
    }
    criteria.addOrder(Order.asc("id"));
    return criteria.list();
  }

  private List<Partner> page(List<Partner> partners, SearchCriteria searchCriteria) {
    int from = Math.max(0, searchCriteria.getStartingRecordNumber());
    if (from >= partners.size()) {
      return new ArrayList<Partner>();
    }
    int count = searchCriteria.getRecordsCount();
    int to = count > 0 ? Math.min(partners.size(), from + count) : partners.size();
    return new ArrayList<Partner>(partners.subList(from, to));
  }

  private List<Partner> filterByType(List<Partner> partners, PartnerType... types) {
    if (types == null || types.length == 0) {
      return partners;
    }
    Set<PartnerType> allowed = new HashSet<PartnerType>(java.util.Arrays.asList(types));
    List<Partner> result = new ArrayList<Partner>();
    for (Partner partner : partners) {
      if (allowed.contains(partner.getType())) {
        result.add(partner);
      }
    }
    return result;
  }

  /**
   * A user of the self partner sees every partner; any other user only the partners linked to
   * him (PartnerUser).
   */
  private List<Partner> filterForCurrentUser(List<Partner> partners) {
    IPartnerUserManager userManager = ServiceRegistry.getDefault().lookup(IPartnerUserManager.class);
    if (userManager.isSelfPartnerUser()) {
      return partners;
    }
    Map<Long, Partner> own = new HashMap<Long, Partner>();
    for (Partner partner : userManager.getPartnersByCurrentUser()) {
      own.put(partner.getId(), partner);
    }
    List<Partner> result = new ArrayList<Partner>();
    for (Partner partner : partners) {
      if (own.containsKey(partner.getId())) {
        result.add(partner);
      }
    }
    return result;
  }
}
