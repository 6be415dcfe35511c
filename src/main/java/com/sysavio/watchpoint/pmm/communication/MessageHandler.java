package com.sysavio.watchpoint.pmm.communication;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handles one kind of workflow message, chosen by its UID through the handler configuration,
 * and returns the response message (ack or nack).
 */
public interface MessageHandler
{
    WorkflowMessage handleMessage(WorkflowMessage message) throws Exception;
}
