/*
 * Carries plain text as a message payload. toString returns that same text and returns null when
 * the content is null.
 */
package com.sysavio.workflow.message;

import java.io.Serializable;

public class StringPayload implements IPayload, Serializable {

    private static final long serialVersionUID = 1L;
    private final String content;

    public StringPayload(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
