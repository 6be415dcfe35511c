package com.sysavio.workflow.message;

import com.sysavio.workflow.comm.IDestination;

import java.io.Serializable;

/**
 * A message of the workflow engine: what kind it is (UID), which exchange it belongs to (key, and
 * the process it came from as origin), an optional command and the payload values. Its XML form
 * comes from {@link com.sysavio.workflow.message.util.Marshaller}.
 */
public class WorkflowMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum MessageType {
        control, notification, ack, nack
    }

    private IMessageUID messageUID;
    private IMessageKey key;
    private IMessageKey origin;
    private MessageType type;
    private IDestination source;
    private IDestination responseDestination;
    private WPCLCommand command;
    private WorkflowPayload payload = new WorkflowPayload();
    private Object attachment;

    /** A reply of the given kind, without key; the type is ack until set. */
    public WorkflowMessage(IMessageUID messageUID) {
        this(messageUID, null, MessageType.ack);
    }

    public WorkflowMessage(IMessageUID messageUID, IMessageKey key) {
        this(messageUID, key, MessageType.ack);
    }

    public WorkflowMessage(IMessageUID messageUID, IMessageKey key, MessageType type) {
        this.messageUID = messageUID;
        this.key = key;
        this.type = type;
    }

    public IMessageUID getMessageUID() {
        return messageUID;
    }

    public IMessageKey getKey() {
        return key;
    }

    public void setKey(IMessageKey key) {
        this.key = key;
    }

    /** Key of the process that sent the message. */
    public IMessageKey getOrigin() {
        return origin;
    }

    public void setOrigin(IMessageKey origin) {
        this.origin = origin;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public IDestination getSource() {
        return source;
    }

    public void setSource(IDestination source) {
        this.source = source;
    }

    /** Where the reply to this message goes. */
    public IDestination getResponseDestination() {
        return responseDestination;
    }

    public void setResponseDestination(IDestination responseDestination) {
        this.responseDestination = responseDestination;
    }

    public WPCLCommand getCommand() {
        return command;
    }

    public void setCommand(WPCLCommand command) {
        this.command = command;
    }

    public WorkflowPayload getPayload() {
        return payload;
    }

    public void setPayload(WorkflowPayload payload) {
        this.payload = payload;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    /** Puts a value into the payload. */
    public void putValue(String name, Object value) {
        payload.putValue(name, value);
    }

    /** A payload value as text. */
    public String getValue(String name) {
        return payload == null ? null : payload.getValue(name);
    }

    /** A payload value as stored: a String or a List of Strings. */
    public Object getParameterValue(String name) {
        return payload == null ? null : payload.getParameterValue(name);
    }

    @Override
    public String toString() {
        return "WorkflowMessage[uid=" + messageUID + ", key=" + key + ", origin=" + origin + ", type=" + type
                + ", command=" + command + ", payload=" + payload + "]";
    }
}
