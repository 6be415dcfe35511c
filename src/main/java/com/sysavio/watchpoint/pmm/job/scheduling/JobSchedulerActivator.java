/*
 * Starts and stops the Quartz schedule manager as a service in the default service registry. start
 * registers the singleton, starts it and then schedules its stored jobs. stop looks the service up
 * by interface, stops it and unregisters it.
 */
package com.sysavio.watchpoint.pmm.job.scheduling;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

/**
 *
 * Activator class for job scheduling service module.
 *
 */
public class JobSchedulerActivator {

    private static final Logger logger = Logger
            .getLogger(JobSchedulerActivator.class);

    /**
     * Starts job scheduling service.
     */
    public void start() {
        IJobScheduleManager quartzScheduleMgr = QuartzScheduleManager.getInstance();
        // The manager is registered before it is started and before any stored job is scheduled.
        ServiceRegistry.getDefault().register(quartzScheduleMgr.getServiceName(), quartzScheduleMgr) ;
        quartzScheduleMgr.start();
        // The cast assumes the singleton is a QuartzScheduleManager. A scheduling failure aborts
        // start after the service is already registered and running.
        try {
            ((QuartzScheduleManager) quartzScheduleMgr).scheduleStoredJobs();
        } catch (SchedulerException e) {
            throw new IllegalStateException("Failed to schedule the stored jobs", e);
        }
        logger.debug("Starting job scheduling service.");
    }

    /**
     * Stops job scheduling service.
     */
    public void stop() {
        logger.debug("Stopping job scheduling service.");
        ServiceRegistry registry = ServiceRegistry.getDefault();
        // If nothing is registered under the interface, stop does nothing; otherwise the service
        // is stopped before it leaves the registry.
        Service service = (Service) registry.lookup(IJobScheduleManager.class);
        if(service != null) {
            service.stop();
            registry.unregister(service);
        }
    }
}
