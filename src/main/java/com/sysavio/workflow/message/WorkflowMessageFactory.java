package com.sysavio.workflow.message;

/**
 * Builds the messages that start an exchange and the replies that end it.
 */
public final class WorkflowMessageFactory {

    private WorkflowMessageFactory() {
    }

    /** A control message of the given kind with a new, unique key. */
    public static WorkflowMessage createControlMessage(String uid) {
        return new WorkflowMessage(new MessageUIDImpl(uid), new MessageKeyImpl(), WorkflowMessage.MessageType.control);
    }

    /** An ack for the request: same kind, key and origin, sent back where the request asks. */
    public static WorkflowMessage createAckMessage(WorkflowMessage request) {
        return createReply(request, WorkflowMessage.MessageType.ack);
    }

    /** A nack for the request: same kind, key and origin. */
    public static WorkflowMessage createNackMessage(WorkflowMessage request) {
        return createReply(request, WorkflowMessage.MessageType.nack);
    }

    private static WorkflowMessage createReply(WorkflowMessage request, WorkflowMessage.MessageType type) {
        WorkflowMessage reply = new WorkflowMessage(request.getMessageUID(), request.getKey(), type);
        reply.setOrigin(request.getOrigin());
        reply.setResponseDestination(request.getResponseDestination() != null
                ? request.getResponseDestination() : request.getSource());
        return reply;
    }
}
