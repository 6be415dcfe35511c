package com.sysavio.workflow.core.event;

import java.util.EventObject;

/**
 * An event that the mediator passes to its colleagues.
 */
public class WorkflowEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public WorkflowEvent(Object source) {
        super(source);
    }
}
