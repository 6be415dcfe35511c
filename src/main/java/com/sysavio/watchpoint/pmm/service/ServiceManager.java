package com.sysavio.watchpoint.pmm.service;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.pmm.service.dao.ServiceHDAO;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Manager class for working with Services
 * 
 */
public class ServiceManager implements IServiceManagement {

	/**
	 * Created eagerly when the class loads, so getInstance always returns this same instance and
	 * never null.
	 */
	private static ServiceManager uniqueInstance = new ServiceManager();

	private final static Logger logger = Logger
			.getLogger(ServiceManager.class);
	
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	/**
	 * Get the instance of the manager. Only one instance should exist
	 * 
	 * @return the single manager instance
	 */
	public static IServiceManagement getInstance() {
		return uniqueInstance;
	}

	/**
	 * Get the active services based on the search criteria
	 * 
	 * @param searchCriteria
	 *            a search criteria list
	 * 
	 * @return list of all services
	 */
	@Transactional
	public synchronized List<Service> getServicesBySearchCriteria(
			SearchCriteria searchCriteria) {

		List serviceList = null;

		try {
			Session session = HibernateContext.getContext()
					.getCurrentSession();
			ServiceHDAO serviceDAO = new ServiceHDAO(session);
			serviceList = serviceDAO.findActiveBySearchCriteria(searchCriteria);
		} catch (Exception e) {
			logger.error("Error while retrieving services: " + e.getMessage(), e);
		}

		// Null means the lookup failed and the error was logged. An empty result comes back as a
		// list, so callers need to tell the two apart.
		return serviceList;
	}

	/**
	 * Get all active services
	 * 
	 * @return list of all services
	 */
	@Override
	@Transactional
	public synchronized List<Service> getAllActiveServices() {

		List serviceList = null;

		try {
			Session session = HibernateContext.getContext()
					.getCurrentSession();
			ServiceHDAO serviceDAO = new ServiceHDAO(session);
			serviceList = serviceDAO.findByActive(true);
		} catch (Exception e) {
			logger.error("Error while retrieving services: " + e.getMessage(), e);
		}

		// Null here likewise means the lookup failed, not that there are no active services.
		// getTotalActiveServiceCount checks this result for null before calling size().
		return serviceList;
	}

	/**
	 * Create a service from the given field values
	 * 
	 * @param service the service with values already set
	 * 
	 * @return the Service that was created (or null for errors)
	 */
	@Transactional
	public Service createService(Service service) {
		
		// The flag is set before persisting, so a service that fails to persist still comes back
		// from the caller's object marked active.
		service.setIsActive(true);  // always set to true unless removed later
		
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ServiceHDAO serviceDAO = new ServiceHDAO(session);
			serviceDAO.create(service);
		} catch (Exception e) {
			logger.error("Error while creating a service: " + e.getMessage(), e);
			// The cache is not touched on failure, so it only ever holds services that were
			// persisted.
			return null;
		}
		
		// Update the cache with the new service
		ICacheService containerCache = (ICacheService) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		// Cache entries are keyed by container context id, not by service id.
		containerCache.add(service.getContainerContextId(), service);

		return service;
	}

	/**
	 * Get a Service with the given id.
	 * 
	 * @param serviceId
	 * @return the Service with the given id (or null if not found)
	 */
	@Transactional
	public synchronized Service getService(long serviceId) {

		Service result = null;

		try {
			Session session = HibernateContext.getContext()
					.getCurrentSession();
			ServiceHDAO serviceDAO = new ServiceHDAO(session);
			result = serviceDAO.findByKey(serviceId);
		} catch (Exception e) {
			logger.error("Error while getting a service: " + e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Delete the Service with the given id from the system.
	 * 
	 * Validation occurs as follows:
	 * <ul>
	 * <li>There can be no existing jobs associated with the service</li>
	 * <li>There can be no existing scheduling plans associated with the service</li>
	 * <li>There can be no partners associated with the service</li>
	 * </ul>
	 * 
	 * If validation fails, a DataOperationException is thrown.
	 * 
	 * @param serviceId the service id to delete
	 * 
	 * @return true for successful deletion, false otherwise
	 * @throws DataOperationException if validation fails
	 */
	@Transactional
	public synchronized boolean deleteService(long serviceId) throws DataOperationException  {
		// A null here covers both a missing service and a failed lookup, and both give false
		// without an exception.
		Service service = getService(serviceId);
		if (service == null) {
			logger.error("Cannot delete the service with serviceId=" + serviceId + " since it was not found");
			return false;
		}
		
		// The context id is read before the update so the same key drives the job and schedule
		// checks and the cache removal.
		long contextId = service.getContainerContextId();
	    
     	// check that there are no associated jobs
		IJobManager jobManager = JobManager.getInstance();
		
        List lsJobs = new ArrayList();
		try {
			lsJobs = jobManager.getAllJobs(contextId);
		} catch (Exception e) {
			logger.error("Error while getting all jobs: ",  e);
			// A failed job lookup gives false rather than a DataOperationException. Only a failed
			// validation throws.
			return false;
		}

		// The checks run in this order: jobs, then active schedules, then partners. The first one
		// that fails stops the delete and supplies the message shown to the user.
		if ( (lsJobs != null) && (lsJobs.size() > 0)) {
			// don't delete this service as there are Jobs associated
			logger.error("Cannot delete the service with serviceId=" + serviceId + " since there are " + lsJobs.size() + " jobs associated with the service");

			// throw an exception with a message to show to the user
			throw new DataOperationException("Service [" + serviceId + "] cannot be deleted since there are jobs associated with it.");
		}

		// check that there are no associated schedules
		int schedulesCount = countPitchSchedules(new Long(contextId));
		if (schedulesCount > 0) {
			logger.error("Cannot delete the service with serviceId=" + serviceId + " since there are " + schedulesCount + " schedules associated with the service");

			// throw an exception with a message to show to the user
			throw new DataOperationException("Service [" + serviceId + "] cannot be deleted since there are schedules associated with it.");
		}

		// check that there are no partners associated
		int partnerCount = service.getPartnerCount();
		if (partnerCount > 0) {
			logger.error("Cannot delete the service with serviceId=" + serviceId + " since there are " + partnerCount + " partners associated with the service");

			// throw an exception with a message to show to the user
			throw new DataOperationException("Service [" + serviceId + "] cannot be deleted since there are partners associated with it.");
		}

	    try {
	    	Session session = HibernateContext.getContext().getCurrentSession();
	    	ServiceHDAO serviceDAO = new ServiceHDAO(session);
	    
	    	// we're going to just set to inactive since we don't want to remove
	    	// the service from the database entirely
	    	
	    	service.setIsActive(false);
	    	// This is a soft delete. The row stays and only the active flag changes, so
	    	// getAllActiveServices stops returning the service.
	    	serviceDAO.update(service);
	    } catch(Exception e) {
	    	logger.error("Error while deleting service (id: " + serviceId + "): ", e);
	    	return false;
	    }
	    
	    // remove the service from the cache
	    ICacheService containerCache = (ICacheService) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
	    // Removal uses the context id, matching the key used when the service was added.
	    containerCache.remove(contextId);
	        
	    return true;
	}
    
    /**
     * Find out if a service has any schedules.
     * 
     * @param contextId the container context id of the service
     * @return the count of the active schedules associated with the service
     */
    @SuppressWarnings("unchecked")
	private int countPitchSchedules(Long contextId) {
    	int result = 0;
		
		// query for with status active
		// query for with service
		
		SearchCriteria criteria = new SearchCriteria();
	
		// Only active schedules count toward blocking a delete. A value of 1 on the ACTIVE key
		// selects them, and CONTEXT narrows them to this service's container.
		Entity e = new Entity("pitch", DistributionSchedule.class, "d");
		
		e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC,
				1));
		
		e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC,
				contextId));
		
		criteria.addParameter(e);
	
		IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		result = searchService.count(criteria);
		
		return result;
    }

	/**
	 * Update an existing service
	 * 
	 * @param service a service object to update
	 * @return updated service object
	 */
	@Transactional
	public Service updateService(Service service) {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ServiceHDAO serviceDAO = new ServiceHDAO(session);
			serviceDAO.update(service);
		} catch (Exception e) {
			logger.error("Error while updating a service: " + e.getMessage(), e);
			return null;
		}
		
		// Update the cache with the new service
		ICacheService containerCache = (ICacheService) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		// The entry is re-added under the context id only after the update succeeds. A failed
		// update returns null and leaves the cache as it was.
		containerCache.add(service.getContainerContextId(), service);

		return service;
	}
	
	/**
	 * Get all services that the given context ID is associated with.  This only applies
	 * to a partner since they have a service.
	 * @param contextId the context Id for the partner
	 * @return a set of services associated with the partner
	 */
	public Set<Service> getAllServicesAssociatedWithPartner(long contextId) {
		Set<Service> services = new HashSet<Service>();
		ICacheService containerCache = (ICacheService) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		// The container comes from the cache, so the context id must already be cached.
		IContainer container = (IContainer)containerCache.get(contextId);
		// A container that is not a partner yields an empty set, never null.
		if (container.getContainerType() == ContainerType.PARTNER) {
			Partner partner = (Partner)container;
			// Services are read from the database rather than from the cached container object.
			services = getServicesOfPartner(partner.getId());
		}
		
		return services;
	}
    
	@SuppressWarnings("unchecked")
	@Transactional
	private Set<Service> getServicesOfPartner(long partnerId) {
		Query query = HibernateContext.getContext().getCurrentSession()
				.createQuery("select s from Service s join s.partners p where p.id = :partnerId");
		query.setParameter("partnerId", partnerId);
		return new HashSet<Service>(query.list());
	}

    public int getTotalActiveServiceCount() {
    	List<Service> services = this.getAllActiveServices();
    	return services == null ? 0 : services.size();
    }

}
