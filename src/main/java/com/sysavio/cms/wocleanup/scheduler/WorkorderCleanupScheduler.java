package com.sysavio.cms.wocleanup.scheduler;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * Scheduling task to clean up workorder.
 */
@Singleton
@Startup
@DependsOn("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
public class WorkorderCleanupScheduler {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WorkorderCleanupScheduler.class));

    public static final int PERIOD = 60;
    public static final int INITIAL_DELAY = 1;
    public static final int CORE_POOL_SIZE = 2;
    public static final int TERMINATION_TIMEOUT = 5;

    /**
     * The ScheduledThreadPoolExecutor to schedule the cleanup task
     */
    private ScheduledThreadPoolExecutor executor;

    /**
     * Service for querying clustering related info
     */
    private IClusterService clusterService;

    /**
     * Registration id of the membership listener
     */
    private String failoverRegistrationId;

    @EJB(name = "cms/WorkorderCleaner/local")
    private Runnable command;

    public WorkorderCleanupScheduler() {
        //no-op
    }

    /**
     * Initializing the schedulingTask when the service starts.
     */
    @PostConstruct
    public void start() {
        // Two threads let the one-off failover run start while a periodic run is still waiting or
        // running.
        executor = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE, new NamedThreadFactory());
        // The task is scheduled on every node; WorkorderCleaner itself checks for master before
        // doing any work. With fixed-rate scheduling, a run that takes longer than 60 minutes
        // delays the next run; the two never overlap.
        executor.scheduleAtFixedRate(command, INITIAL_DELAY, PERIOD, TimeUnit.MINUTES);

        clusterService = ServiceRegistry.getDefault().lookup(IClusterService.class);
        // The listener is added after scheduling, so a membership change during startup is not
        // seen.
        failoverRegistrationId = getClusterService().getInstance().getCluster().addMembershipListener(new Failover());
        logger.info("Workorder cleaning up scheduler have been initialized.");
    }

    /**
     * Stop the work order cleaning up when service stops.
     */
    @PreDestroy
    public void stop() {
        try {
            if (failoverRegistrationId != null) {
                getClusterService().getInstance().getCluster().removeMembershipListener(failoverRegistrationId);
            }
            executor.shutdown();
            // Running tasks get up to five seconds to finish before they are interrupted.
            if (!executor.awaitTermination(TERMINATION_TIMEOUT, TimeUnit.SECONDS)) {
                logger.info("Executor did not terminate in the specified time.");
                List<Runnable> droppedTasks = executor.shutdownNow();
                logger.info("Executor was abruptly shut down. " + droppedTasks.size() + " tasks will not be executed.");
            }
        } catch (InterruptedException e) {
            logger.error(e);
        }
    }

    /**
     * Getter injected clusterService
     * Get clusterService lazily since it may not be ready during initialization
     */
    private IClusterService getClusterService() {
        //set clusterService to the true value if possible
        if (clusterService == null) {
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }

    private class NamedThreadFactory implements ThreadFactory {
        final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
        final AtomicInteger threadNumber = new AtomicInteger(0);

        public NamedThreadFactory() {
            //no-op
        }

        private int getThreadNumber() {
            // Thread names count from 0, giving WorkOrder-Clean-0 and then WorkOrder-Clean-1.
            return threadNumber.getAndIncrement();
        }

        public Thread newThread(Runnable r) {
            Thread thread = defaultFactory.newThread(r);
            thread.setName("WorkOrder-Clean-" + getThreadNumber());
            // As daemon threads, these do not keep the JVM alive at shutdown.
            thread.setDaemon(true);
            return thread;
        }
    }

    /**
     * Lets the instance that becomes master schedule a cleaning up job
     * after a cluster member has been removed, if no task is running.
     */
    private class Failover implements MembershipListener {

        public Failover() {

        }

        public void memberAdded(MembershipEvent membershipEvent) {
            //no-op
        }

        public void memberRemoved(MembershipEvent membershipEvent) {
            //only the master node and there are no active task on execute
            //run another task immediately
            if (clusterService.isMaster()
                    && executor.getActiveCount() == 0) {
                logger.info("The cleaning up task be recovered by master changing.");
                // A one-off run after 10 ms means a node that has just become master does not wait
                // up to an hour for the next scheduled run.
                executor.schedule(command, 10, TimeUnit.MILLISECONDS);

            }
        }

        public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
            //no-op
        }
    }

}
