/*
 * Exception with an optional message.
 */
package com.sysavio.cms.rules.ui.client.error;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class RuleTargetingDoesntHaveAllDependencySites
		extends NeptuneException {
	private static final long serialVersionUID = 1L;

	public RuleTargetingDoesntHaveAllDependencySites(String message) {
		super(message);
	}

	public RuleTargetingDoesntHaveAllDependencySites() {
		super();
	}
	
	/**
	 * Returns itself without capturing a stack trace, which makes each instance cheaper to
	 * construct.
	 */
	@Override
    public synchronized Throwable fillInStackTrace() {return this;}
}
