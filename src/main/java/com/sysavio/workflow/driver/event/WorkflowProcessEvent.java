package com.sysavio.workflow.driver.event;

import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.WorkflowEvent;

import org.jbpm.graph.exe.Token;

/**
 * A change of a process, sent to the colleagues of the mediator.
 */
public class WorkflowProcessEvent extends WorkflowEvent {

    private static final long serialVersionUID = 1L;

    private final WorkflowProcessEventType type;
    private final WorkflowProcess process;
    private final transient Token token;

    public WorkflowProcessEvent(Object source, WorkflowProcessEventType type, WorkflowProcess process, Token token) {
        super(source);
        this.type = type;
        this.process = process;
        this.token = token;
    }

    public WorkflowProcessEventType getType() {
        return type;
    }

    public WorkflowProcess getProcess() {
        return process;
    }

    /** The token the change happened on. */
    public Token getToken() {
        return token;
    }
}
