package com.sysavio.workflow.message;

/**
 * A message as it travels between the workflow engine and its adaptors: a text payload and an
 * optional attachment.
 */
public interface IMessage {

    IPayload getPayload();

    Object getAttachment();
}
