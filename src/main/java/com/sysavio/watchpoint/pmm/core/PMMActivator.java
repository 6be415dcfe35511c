/*
 * Starts and stops the module's services. start first sets up AssetsManager's asset directories,
 * then registers each service in the default ServiceRegistry and starts it. stop looks services up
 * by type and stops and unregisters each one it finds.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.contentmgmt.communication.CMMessageService;
import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;

public class PMMActivator {
	
	private static final Logger logger = Logger.getLogger(PMMActivator.class);
	
	public void start() {
		// This must run first: it throws a RuntimeException if either asset directory is missing,
		// so no service gets registered.
		AssetsManager.init();
		addService(new PMMService());
        addService(new PMMUIService());
        addService(new PMMMessageService());
        addService(new CMMessageService());

        logger.debug("PMM and CM services started");
	}
	
	public void stop() {        
        removeService(CMMessageService.class);
        removeService(PMMMessageService.class);
		removeService(IPMMUIService.class);
		removeService(IPMMService.class);
        logger.debug("PMM services stopped");
	}
	
	/**
	 * Registering before starting makes the service findable while it starts.
	 */
	private void addService(Service service) {
		ServiceRegistry.getDefault().register(service.getServiceName(), service);
		service.start();
	}
	
	private void removeService(Class<? extends Service> clazz) {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		Service service = (Service) registry.lookup(clazz);
		// A type with no registered service is skipped, so stop still works after a partial start.
		if (service != null) {
			service.stop();
			registry.unregister(service);
		}
	}

}
