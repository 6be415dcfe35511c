package com.sysavio.cms.workflow.eventhandler.titleprocesshandler;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.sysavio.cms.workflow.eventhandler.commons.AbstractEventHandler;
import com.sysavio.cms.workflow.eventhandler.utils.Util;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import org.apache.log4j.Logger;

/**
 * This class is to aggregate title processing status, and update that information to the Neptune TMS.<br>
 * 
 * [Hazelcast] integration<br>
 * 1. If there are N number nodes in cluster, only the master member node will schedule the periodical task. <br>
 * 2. Once the local node receives a member removed event, it will start the schedule if it is the master now.
 *
 */
public class AggregatedTitleProcessHandler extends AbstractEventHandler {

    /**
     * LOGGER
     */
    private static final Logger LOGGER = Logger.getLogger(AggregatedTitleProcessHandler.class);

    /**
     * The name of the interval property. This value can be configured. unit is second.
     */
    private static final String NUMBER_OF_INTERVAL = "title_processing_status_update_interval";

    /**
     * the real interval. unit is milliseconds.
     */
    private static final long INTERVAL = Util.getProperty(NUMBER_OF_INTERVAL, 15) * 1000;

    /**
     * reference to {@link IClusterService}
     */
    private IClusterService hzcs;

    /**
     * reference to the instance of {@link AwaitingTitleProcessingStatusCache}
     */
    private AwaitingTitleProcessingStatusCache cache;

    /**
     * A flag to determine whether the background thread has been started or not.
     */
    private boolean hasStartedScheduler;

    /**
     * Picks the event types to handle and starts the update task if this node is master now. Only
     * then does it register the membership listener, so a node promoted later starts the task when
     * a member leaves.
     */
    public AggregatedTitleProcessHandler() {
        super("AggregatedTitleProcessScheduler", 1, 1);

        // set event types of interest
        eventTypes = new WorkflowProcessEventType[] { WorkflowProcessEventType.STARTED,
                WorkflowProcessEventType.FAILED, WorkflowProcessEventType.CANCELLED,
                WorkflowProcessEventType.STOPPED, WorkflowProcessEventType.RESUMED,
                WorkflowProcessEventType.DELETED };

        // initialize ClusterService instance
        initClusterService();

        // initialize the cache instance
        cache = AwaitingTitleProcessingStatusCache.getInstance();

        // a flag to determine whether had started scheduler
        this.hasStartedScheduler = false;

        // if is master node, start periodical task
        if (hzcs.isMaster()) {
            LOGGER.debug("Local member node is master.");
            startScheduler();
        }

        // register member listener
        registerHazelCastMembershipListener();
    }

    /**
     * Initialize the reference of ClusterService.
     */
    private void initClusterService() {
        // Must run before the master check and listener registration below, which both use hzcs.
        hzcs = ServiceRegistry.getDefault().lookup(IClusterService.class);
    }

    /**
     * register {@link HazelCastMembershipListener }
     */
    private void registerHazelCastMembershipListener() {
        hzcs.getInstance().getCluster().addMembershipListener(
                new HazelCastMembershipListener());
    }

    /**
     * Let the update task run every {@link #INTERVAL} milliseconds, without initial delay, from now on.
     */
    private void startScheduler() {
        // Schedules at most once per handler instance, even if memberRemoved fires repeatedly
        // while this node stays master.
        if (!hasStartedScheduler) {
            // Starts at once and repeats every INTERVAL; the default of 15 seconds gives 15000 ms.
            schedulerService.schedule(TitleProcessingStatusUpdateTask.getInstance(), 0,
                    INTERVAL);
            hasStartedScheduler = true;
            LOGGER.debug("Local member node starts title processing status update task.");
        }
    }

    @Override
    public String getColleagueName() {
        return "Aggregated Title Process Handler";
    }

    @Override
    public void receive(WorkflowEvent event) {
        // Only process events carry the workorder and title id needed below; anything else is
        // ignored.
        if (!(event instanceof WorkflowProcessEvent)) {
            return;
        }
        WorkflowProcessEvent processEvent = (WorkflowProcessEvent) event;
        WorkflowProcessEventType eventType = processEvent.getType();
        WorkflowProcess process = processEvent.getProcess();
        long processId = process.getId();
        LOGGER.debug("AggregatedTitleProcessHandler receives Event: " + eventType
                + ", workorder id: " + processId);

        if (!isEventTypeToBeHandled(eventType)) {
            LOGGER.debug("AggregatedTitleProcessHandler doesn't handle event: "
                    + eventType + ", workorder id: " + processId);
            return;
        }
        // Distribution templates are skipped, except the content processing template.
        if (isDistributionTemplate(process) && !isContentProcessingTemplate(process)) {
            // Exclude distribution templates except content processing template.
            LOGGER.debug("AggregatedTitleProcessHandler doesn't handle distribution template, workorder id: "
                    + processId);
            return;
        }
        if (isBranchedProcess(processEvent.getToken())) {
            LOGGER.debug("AggregatedTitleProcessHandler doesn't handle branched process, workorder id: "
                    + processId);
            return;
        }
        if (isSubprocess(process)) {
            LOGGER.debug("AggregatedTitleProcessHandler doesn't handle subprocess, workorder id: "
                    + processId);
            return;
        }
        // Only events passing every filter reach the cache. It is keyed by title id, so the latest
        // qualifying event of a title replaces earlier ones.
        String titleId = getTitleId(process);
        if (!isTitleIdValid(titleId)) {
            LOGGER.debug("DistributionRetryHandler doesn't handle invalid title id, workorder id: "
                    + processId);
            return;
        }

        // insert into the cache when a workOrder event is expected by this event handler.
        cache.put(titleId, eventType);
    }

    /**
     * {@link MembershipListener} implementation to customize the behaviours of the cluster membership events.<br>
     * Hazelcast can notify its users when members join and leave the cluster. In this way, our services can react to the
     * events properly.<br>
     * All the methods in below are called on a single thread so never block this thread.
     * 
     */
    private class HazelCastMembershipListener implements MembershipListener {

        @Override
        public void memberAdded(MembershipEvent membershipEvent) {
            // not listen to this event
        }

        /**
         * Determine whether need to start the background thread according to the role of the local member node.<br>
         * If the local member node is the master, it'll invoke {@link AggregatedTitleProcessHandler#startScheduler()}.
         * 
         */
        @Override
        public void memberRemoved(MembershipEvent membershipEvent) {
            // Only removals are acted on, because a member leaving can make the local node master.
            // This runs on Hazelcast's event thread; startScheduler only schedules and returns.
            LOGGER.debug("Local member node receives an event of member removed.");
            // If the local node has become the master, start the scheduler
            if (hzcs.isMaster()) {
                startScheduler();
            }
        }

        @Override
        public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
            // not listen to this event.
        }
    }
}
