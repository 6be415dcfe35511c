/*
 * Turns failed or cancelled distribution work order events into notification tasks for the title
 * service. Each check in receive logs at debug level and returns on the first miss, so only
 * top-level, unbranched processes with a non-empty title id reach the scheduler built in the base
 * class.
 */
package com.sysavio.cms.workflow.eventhandler.distributionretryhandler;

import com.sysavio.cms.workflow.eventhandler.commons.AbstractEventHandler;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import org.apache.log4j.Logger;

/**
 * An event handler that handles failed or cancelled distribution workflow 
 * events and sends out a notification to the title service.
 *
 */
public class DistributionRetryHandler extends AbstractEventHandler {

    private static final Logger LOGGER = Logger.getLogger(DistributionRetryHandler.class);
    private static final String PATH = "%s/workorderid/%s/eventtype/%s";
    
    public DistributionRetryHandler() {
        // Creates the inherited scheduler under this name with an initial worker size of 1 and a
        // maximum task number of 2.
        super("DistributionRetryScheduler",
                1,
                2);
        // Must be set here because the inherited isEventTypeToBeHandled loops over this array;
        // every other event type is ignored.
        this.eventTypes = new WorkflowProcessEventType[] {
                WorkflowProcessEventType.FAILED,
                WorkflowProcessEventType.CANCELLED
        };
    }

    @Override
    public String getColleagueName() {
        return "Distribution Retry Handler";
    }

    @Override
    public void receive(WorkflowEvent event) {
        // Only process events can be cast below; anything else is dropped without logging.
        if (!(event instanceof WorkflowProcessEvent)) {
            return;
        }
        
        WorkflowProcessEvent processEvent = (WorkflowProcessEvent) event;
        WorkflowProcessEventType eventType = processEvent.getType();
        WorkflowProcess process = processEvent.getProcess();
        long processId = process.getId();

        LOGGER.debug("DistributionRetryHandler receives Event: " + eventType + 
                ", workorder id: " + processId);

        if (!isEventTypeToBeHandled(eventType)) {
            LOGGER.debug("DistributionRetryHandler doesn't handle event: " + eventType  + 
                    ", workorder id: " + processId);
            return;
        }
        
        if (!isDistributionTemplate(process)) {
            LOGGER.debug("DistributionRetryHandler doesn't handle non-distribution template, workorder id: " + 
                    processId);
            return;
        }
        
        if (isBranchedProcess(processEvent.getToken())) {
            LOGGER.debug("DistributionRetryHandler doesn't handle branched process, workorder id: " + 
                    processId);
            return;
        }
        
        if (isSubprocess(process)) {
            LOGGER.debug("DistributionRetryHandler doesn't handle subprocess, workorder id: " + 
                    processId);
            return;
        }
        
        // Read from the process context variable titleId; a null or empty value stops the handler
        // because the title id is the first path segment.
        String titleId = getTitleId(process);
        
        if (!isTitleIdValid(titleId)) {
            LOGGER.debug("DistributionRetryHandler doesn't handle invalid title id, workorder id: " + 
                    processId);
            return;
        }
        
        String requestUrl = buildRequestUrl(eventType, processId, titleId);
        
        schedulerService.schedule(DistributionRetryNotificationTask.newInstance(requestUrl));
    }
    
    private String buildRequestUrl(WorkflowProcessEventType eventType, long processId, String titleId) {
        // Title id comes first, then work order id, then the event type's string form; for title
        // T1 and process 42 this gives T1/workorderid/42/eventtype/ followed by the type.
        return String.format(PATH, titleId, processId, eventType);
    }
}
