package com.sysavio.cms.workflow.eventhandler.commons;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.exe.Token;

/**
 * Base workflow colleague that will be used for all event handlers.
 *
 */
public abstract class AbstractEventHandler implements IColleague {

    /**
     * Subclasses must assign this in their constructor. isEventTypeToBeHandled loops over it and
     * throws on null.
     */
    protected WorkflowProcessEventType[] eventTypes;
    protected ISchedulerService<Void> schedulerService;

    protected AbstractEventHandler(String name, int initialWorkerSize, int maxTaskNumber) {
        // Each handler instance creates its own scheduler, so handlers never share workers.
        this.schedulerService = new Scheduler(name, initialWorkerSize, maxTaskNumber);
    }
    
    @Override
    public ColleaguePriority getColleaguePriority() {
        return ColleaguePriority.NORMAL;
    }
    
    /**
     * To check if the incoming event type needs to be handled.
     * 
     * @param eventType
     * @return
     */
    protected boolean isEventTypeToBeHandled(WorkflowProcessEventType eventType) {
        for (WorkflowProcessEventType supportedEvent: eventTypes) {
            // Compares by reference, so only the same constants listed in eventTypes match.
            if (supportedEvent == eventType) {
                return true;
            }
        }
        return false;
    }

    /**
     * To check if it is a subprocess.
     * 
     * @param process
     * @return
     */
    protected boolean isSubprocess(WorkflowProcess process) {
        return process.getSuperProcessToken() != null;
    }
    
    /**
     * To check if the workflow is a distribution workflow.
     * 
     * @param process
     * @return
     */
    protected boolean isDistributionTemplate(WorkflowProcess process) {
        return isTemplateWithCategory(process, "Distribution");
    }
    
    /**
     * To check if the workflow is a content processing workflow.
     * 
     * @param process
     * @return
     */
    protected boolean isContentProcessingTemplate(WorkflowProcess process) {
        return isTemplateWithCategory(process, "ContentProcessing");
    }
    
    private boolean isTemplateWithCategory(WorkflowProcess process, String name) {
        WorkflowTemplate template = process.getProcessDefinition();
        
        for (String annotation: template.getAnnotations("Category")) {
            // The quotes are part of the match. For example, "Distribution" matches an annotation
            // containing "Distribution" in quotes, but not one containing "PreDistribution".
            if (annotation.contains("\"" + name + "\"")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * To check if the process event is from a branched process by the BRANCH node.
     * 
     * @param token
     * @return
     */
    protected boolean isBranchedProcess(Token token) {
        // Assumes the token is a CustomToken. Any other Token type throws ClassCastException.
        CustomToken customToken = (CustomToken)token;
        // A child counts as branched only if its parent is BRANCHED and the child itself is not in
        // ERROR. A failed branch child in ERROR is therefore not treated as branched.
        if (customToken.hasParent()
                && customToken.getParent().getStatus() == ProcessStatus.BRANCHED
                && customToken.getStatus() != ProcessStatus.ERROR) {
            return true;
        }
        return false;
    }
    
    /**
     * Get the title id from the workflow process's context instance.
     * 
     * @param process
     * @return
     */
    protected String getTitleId(WorkflowProcess process) {
        ContextInstance contextInstance = process.getContextInstance();
        // A value that is not a String throws ClassCastException. An absent variable comes back as
        // null, which isTitleIdValid rejects.
        return (String) contextInstance.getVariable("titleId");
    }
    
    /**
     * To check if the title id is neither null nor empty.
     * 
     * @param titleId
     * @return
     */
    protected boolean isTitleIdValid(String titleId) {
        return null != titleId && !titleId.isEmpty();
    }
}
