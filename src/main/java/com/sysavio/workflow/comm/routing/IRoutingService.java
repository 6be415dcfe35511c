package com.sysavio.workflow.comm.routing;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * Sends messages to the workflow engine.
 */
public interface IRoutingService {

    /** Sends the message and gives the reply. */
    IMessage send(IMessage message) throws CommunicationException;

    /** Sends the message to the given destinations and gives the reply. */
    WorkflowMessage send(WorkflowMessage message, List<IDestination> destinations) throws CommunicationException;
}
