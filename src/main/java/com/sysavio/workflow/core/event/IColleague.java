package com.sysavio.workflow.core.event;

/**
 * Receives the events sent through the mediator it is registered with.
 */
public interface IColleague {

    String getColleagueName();

    ColleaguePriority getColleaguePriority();

    void receive(WorkflowEvent event);
}
