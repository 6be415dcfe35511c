package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.service.IServiceManagement;
import com.sysavio.watchpoint.pmm.service.ServiceManager;
import com.sysavio.workflow.core.service.cache.CacheService;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A cache of containers, populated from the PMM db.
 */
public class ContainerCache extends CacheService<IContainer> {
	/** Name. */
	private static String SERVICE_NAME = "Container Cache";
	/** Number of threads allocated for the thread factory to load
	 * and process cache entry config.
	 */
	private static int THREAD_FACTORY_THREAD_COUNT = 2;
	/** Maximum number of containers kept in the cache. */
	public static int MAX_CONTAINER_COUNT = 250;
	/** Logger reference. */
	private Logger logger = Logger.getLogger(ContainerCache.class);
	/** The instance. */
	private static ICacheService<IContainer> instance;
	/** The executor to load containers in the background. */
	private ScheduledThreadPoolExecutor executor;
	
	
	/**
	 * C'tor.
	 */
	public ContainerCache() {
		// Capacity is MAX_CONTAINER_COUNT, 250 containers.
		super(SERVICE_NAME, MAX_CONTAINER_COUNT);
	}

	/**
	 * Return instance of this cache.
	 * @return Container cache.
	 */
	public static synchronized ICacheService<IContainer> getInstance() {
		if (instance == null) {
			instance = new ContainerCache();
		}
		return instance;
	}


	@Override
	public void start() {
		logger.debug("Starting Container Cache service.");
		super.start();
		logger.debug("Loading partners and services in the background now.");
		
		// build the cache loaders (partners and services in separate threads)
		executor = new ScheduledThreadPoolExecutor(THREAD_FACTORY_THREAD_COUNT);
		// Both loads are scheduled with zero delay and run in the background, so start() returns
		// before the cache is filled.
		populatePartners();
		populateServices();
		
		logger.debug("Done starting the cache.");
	}
	
	@Override
	public void stop() {
		// shutdown() lets loads already scheduled finish but accepts no new ones.
		executor.shutdown();
	}
	
	/**
	 * Schedule a task to run the partner cache population.
	 * @return Always null; population happens in the background.
	 */
	private List<Partner> populatePartners() {
		// Any exception thrown here is logged and then held in the returned future, which is
		// discarded.
		Callable<List<Partner>> starterThread = new Callable<List<Partner>>() {
			public List<Partner> call() throws Exception {
				try {
				IPartnerManagement partnerMgr = PartnerManager.getInstance();
				List<Partner> partners = partnerMgr.getAllActivePartners();
				logger.debug("Got " + partners.size() + " partners from db.");
				for (Partner p : partners) {
					// Entries are keyed by container context id; partners and services go into the
					// same cache.
					add(p.getContainerContextId(), p);
				}
				logger.debug("Cache has " + count() + " containers.");
				return partners;
				} catch (Exception e) {
					logger.error("Failed to load partners into the container cache.", e);
					throw e;
				}
			}
		};
		executor.schedule(starterThread, 0, TimeUnit.MILLISECONDS);
		return null;
	}
	
	/**
	 * Schedule a task to run the service cache population.
	 * @return Always null; population happens in the background.
	 */
	private List<Service> populateServices() {
		// Runs in parallel with the partner loader, so the order of adds across the two types is
		// not fixed.
		Callable<List<Service>> starterThread = new Callable<List<Service>>() {
			public List<Service> call() throws Exception {
				try {
				IServiceManagement serviceMgr = ServiceManager.getInstance();
				List<Service> services = serviceMgr.getAllActiveServices();
				logger.debug("Got " + services.size() + " services from db.");
				for (Service s : services) {
					add(s.getContainerContextId(), s);
				}
				logger.debug("Cache has " + count() + " containers.");
				return services;
				} catch (Exception e) {
					logger.error("Failed to load services into the container cache.", e);
					throw e;
				}
			}
		};
		executor.schedule(starterThread, 0, TimeUnit.MILLISECONDS);
		return null;
	}
}
