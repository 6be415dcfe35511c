package com.sysavio.workflow.message.command;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * A step applied to a workflow message before it is sent; execute() gives the message to send.
 */
public interface ICommand {

    WorkflowMessage getMessage();

    WorkflowMessage execute();
}
