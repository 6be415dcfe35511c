package com.sysavio.workflow.message;

/**
 * The content a message carries, as text.
 */
public interface IPayload {

    String getContent();
}
