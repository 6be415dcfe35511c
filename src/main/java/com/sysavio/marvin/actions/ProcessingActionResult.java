package com.sysavio.marvin.actions;

import com.sysavio.marvin.udt.ActionMessage;

/**
 * What a processing action returns: the message it logged (may be null) and the name of the
 * work-order template it started.
 */
public class ProcessingActionResult {

	private final ActionMessage message;

	private final String templateNames;

	public ProcessingActionResult(ActionMessage message, String templateNames) {
		this.message = message;
		this.templateNames = templateNames;
	}

	public ActionMessage getMessage() {
		return message;
	}

	public String getTemplateNames() {
		return templateNames;
	}
}
