/*
 * Singleton that brings the PMM services up and down under its own lock. start runs the title and
 * asset-list activators, registers and starts four services directly, then runs the PMM core and
 * job scheduler activators. Only after started is set does it let PostStart run its queued tasks.
 * stop tells PostStart first, then undoes the steps in reverse, looking the directly added
 * services up in the registry.
 */
package com.sysavio.watchpoint.pmm.boot;

import com.sysavio.watchpoint.pmm.assetlist.AssetListActivator;
import com.sysavio.watchpoint.pmm.core.PMMActivator;
import com.sysavio.watchpoint.pmm.core.PostStart;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigurationService;
import com.sysavio.watchpoint.pmm.job.scheduling.JobSchedulerActivator;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.partner.PartnerUserManager;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.watchpoint.pmm.util.ContainerCache;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import org.apache.log4j.Logger;

/**
 * Starts the PMM services in order: the title module (Hibernate, specifications, title
 * services), schedules and title lists, partners, partner users, the container cache and the metadata configuration lists, the PMM core with its
 * message services, and the job scheduler; then the post-start tasks. Stops them in reverse.
 */
public final class Platform {

	private static final Logger logger = Logger.getLogger(Platform.class);

	private static final Platform platform = new Platform();

	private final TitleActivator titleActivator = new TitleActivator();
	private final AssetListActivator assetListActivator = new AssetListActivator();
	private final PMMActivator pmmActivator = new PMMActivator();
	private final JobSchedulerActivator jobSchedulerActivator = new JobSchedulerActivator();

	private boolean started;

	private Platform() {
	}

	public static Platform getPlatform() {
		return platform;
	}

	public synchronized void start() throws Exception {
		// Repeated calls return at once. started is set only after every step returns, so if a
		// step throws, started stays false and the steps before it are not undone here.
		if (started) {
			return;
		}
		titleActivator.start();
		assetListActivator.start();
		addService(PartnerManager.getInstance());
		addService(PartnerUserManager.getInstance());
		addService(ContainerCache.getInstance());
		addService(new MetadataConfigurationService());
		pmmActivator.start();
		jobSchedulerActivator.start();
		started = true;
		logger.info("PMM platform started");
		// Queued tasks run after started is true, so a task that calls start on this platform from
		// the same thread returns immediately.
		PostStart.getInstance().started();
	}

	public synchronized void stop() {
		if (!started) {
			return;
		}
		// PostStart is told first, so tasks registered during shutdown are queued for the next
		// start instead of running.
		PostStart.getInstance().stopped();
		jobSchedulerActivator.stop();
		pmmActivator.stop();
		// These services are looked up by interface, and removeService skips a null, so one that
		// is not registered is passed over.
		removeService(ServiceRegistry.getDefault().lookup(IMetadataConfigurator.class));
		removeService(ICacheService.class.cast(ContainerCache.getInstance()));
		removeService(ServiceRegistry.getDefault().lookup(IPartnerUserManager.class));
		removeService(ServiceRegistry.getDefault().lookup(IPartnerManagement.class));
		assetListActivator.stop();
		titleActivator.stop();
		started = false;
		logger.info("PMM platform stopped");
	}

	private void addService(Service service) {
		// The service is registered before it starts, so it can already be looked up while its
		// start runs.
		ServiceRegistry.getDefault().register(service.getServiceName(), service);
		service.start();
	}

	private void removeService(Service service) {
		if (service != null) {
			// Stopping comes before unregistering, the reverse of addService.
			service.stop();
			ServiceRegistry.getDefault().unregister(service);
		}
	}
}
