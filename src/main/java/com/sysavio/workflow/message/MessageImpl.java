/*
 * Holds a payload and an optional attachment that are fixed at construction. WPCLConverter puts
 * the XML text of a workflow message into one and reads that text back out.
 */
package com.sysavio.workflow.message;

import java.io.Serializable;

public class MessageImpl implements IMessage, Serializable {

    private static final long serialVersionUID = 1L;
    private final IPayload payload;
    private final Object attachment;

    public MessageImpl(IPayload payload) {
        this(payload, null);
    }

    public MessageImpl(IPayload payload, Object attachment) {
        this.payload = payload;
        this.attachment = attachment;
    }

    @Override
    public IPayload getPayload() {
        return payload;
    }

    @Override
    public Object getAttachment() {
        return attachment;
    }

    @Override
    public String toString() {
        // A null payload gives an empty string, not null.
        return payload == null ? "" : payload.getContent();
    }
}
