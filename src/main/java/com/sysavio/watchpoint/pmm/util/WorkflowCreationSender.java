/*
 * Sends messages to the workflow engine through SoapRouter and turns transport failures into
 * WorkflowCreationException. The WorkflowMessage overload first converts its message to an
 * IMessage with WPCLConverter, then takes the same path. The ComponentType overload logs the
 * sender and rewraps the failure as MessagePublishException for callers of the message-producer
 * API.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.MessagePublishException;
import com.sysavio.workflow.message.util.WPCLConverter;

import org.apache.log4j.Logger;

/**
 * Delivers work-order messages (create, control) to the workflow engine through its adaptor
 * service and returns the engine's reply.
 */
public final class WorkflowCreationSender {

    private static final Logger logger = Logger.getLogger(WorkflowCreationSender.class);

    private WorkflowCreationSender() {
    }

    public static IMessage send(IMessage message) throws WorkflowCreationException {
        try {
            // A new router is built for each send, and the engine's reply is returned as it is.
            return new SoapRouter().send(message);
        } catch (CommunicationException e) {
            throw new WorkflowCreationException("Failed to send the message to the workflow engine: " + e.getMessage(), e);
        }
    }

    public static IMessage send(WorkflowMessage message) throws WorkflowCreationException {
        IMessage converted;
        try {
            converted = new WPCLConverter().convert(message);
        } catch (Exception e) {
            throw new WorkflowCreationException("Failed to convert the workflow message: " + e.getMessage(), e);
        }
        return send(converted);
    }

    /**
     * As send(IMessage); the component type names the part of the product that sends it.
     */
    public static IMessage send(IMessage message, ComponentType componentType) throws MessagePublishException {
        logger.debug("Sending work-order message for " + componentType);
        try {
            return send(message);
        } catch (WorkflowCreationException e) {
            // The wrapper's message, which already holds the cause's text, is carried over.
            throw new MessagePublishException(e.getMessage(), e);
        }
    }
}
