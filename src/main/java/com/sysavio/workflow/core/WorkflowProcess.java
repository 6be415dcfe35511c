package com.sysavio.workflow.core;

import org.jbpm.graph.exe.ProcessInstance;

/**
 * A running process of a workflow template.
 */
public class WorkflowProcess extends ProcessInstance {

    private static final long serialVersionUID = 1L;

    /** Id of the process in the workflow engine (jBPM's own id has no setter). */
    private long id;

    public WorkflowProcess() {
    }

    public WorkflowProcess(WorkflowTemplate template) {
        super(template);
        setRootToken(new CustomToken(this));
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public WorkflowTemplate getProcessDefinition() {
        return (WorkflowTemplate) super.getProcessDefinition();
    }

    @Override
    public CustomToken getRootToken() {
        return (CustomToken) super.getRootToken();
    }
}
