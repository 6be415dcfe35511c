package com.sysavio.workflow.driver.task;

import com.sysavio.workflow.core.CustomToken;

import java.util.Collection;

/**
 * Checks that tasks may be assigned: to whom (the assignee) and by whom (the assigner). The
 * tokens are those of the tasks' processes.
 */
public interface ITaskAssignmentValidator {

    void validateTaskAssignee(String userName, Collection<CustomToken> tokens) throws TaskAssignmentValidationException;

    void validateTaskAssigner(String userName, Collection<CustomToken> tokens) throws TaskAssignmentValidationException;
}
