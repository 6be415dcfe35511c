package com.sysavio.workflow.core;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;

/**
 * A token of a workflow process that carries the status of its path of execution.
 */
public class CustomToken extends Token {

    private static final long serialVersionUID = 1L;

    private ProcessStatus status = ProcessStatus.CREATED;

    public CustomToken() {
    }

    public CustomToken(ProcessInstance processInstance) {
        super(processInstance);
    }

    public CustomToken(CustomToken parent, String name) {
        super(parent, name);
    }

    public ProcessStatus getStatus() {
        return status;
    }

    public void setStatus(ProcessStatus status) {
        this.status = status;
    }

    @Override
    public CustomToken getParent() {
        return (CustomToken) super.getParent();
    }

    @Override
    public WorkflowProcess getProcessInstance() {
        return (WorkflowProcess) super.getProcessInstance();
    }

    /** The node the token stands on. */
    public Node getCurrentNode() {
        return getNode();
    }
}
