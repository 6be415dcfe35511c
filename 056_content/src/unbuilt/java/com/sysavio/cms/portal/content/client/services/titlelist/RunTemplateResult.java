/*
 * Carries one message string as an operation result; the no-argument constructor leaves the
 * message null, so getMessage then returns null.
 */
package com.sysavio.cms.portal.content.client.services.titlelist;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

public class RunTemplateResult implements IOperationResult {

    private String message;

    public RunTemplateResult() {}

    public RunTemplateResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
