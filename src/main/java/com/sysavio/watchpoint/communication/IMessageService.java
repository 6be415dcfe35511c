package com.sysavio.watchpoint.communication;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.message.IMessage;

/**
 * Receives a workflow message and answers it through the handler configured for its UID.
 */
public interface IMessageService extends Service
{
    IMessage receive(IMessage message);
}
