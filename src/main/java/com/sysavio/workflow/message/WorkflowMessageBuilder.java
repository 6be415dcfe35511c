package com.sysavio.workflow.message;

/**
 * Fluent building of a control message with its command:
 * {@code new WorkflowMessageBuilder().createMessage("CM0104").createCommand().templateName("x").build()}.
 */
public class WorkflowMessageBuilder {

    private static final String CREATE = "create";
    private static final String TEMPLATE = "_template";

    private WorkflowMessage message;

    public WorkflowMessageBuilder createMessage(String uid) {
        message = WorkflowMessageFactory.createControlMessage(uid);
        return this;
    }

    /** Gives the message a "create" command. */
    public WorkflowMessageBuilder createCommand() {
        message.setCommand(new WPCLCommand(CREATE));
        return this;
    }

    /** The template the command starts. */
    public WorkflowMessageBuilder templateName(String templateName) {
        message.getCommand().addParameter(TEMPLATE, templateName);
        return this;
    }

    public WorkflowMessage build() {
        return message;
    }
}
