/*
 * Operation result whose only content is a message string, which stays null when the no-argument
 * constructor is used.
 */
package com.sysavio.cms.portal.content.titlelist.client.services;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

public class RunTemplateResult implements IOperationResult {
	private String message;

	public RunTemplateResult() {

	};

	public RunTemplateResult(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
