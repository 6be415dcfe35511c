/*
 * Signals a failure while persisting rule data, with an optional message or with a stack trace
 * taken from another exception.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class RulePersistenceException extends NeptuneException
{
	private static final long serialVersionUID = -7300780711121774855L;
	
	public RulePersistenceException() {}
	
	public RulePersistenceException(String message)
	{
		super(message);
	}
	
	/**
	 * Replaces this exception's own stack trace with the given one; no message is set.
	 */
	public RulePersistenceException(StackTraceElement[] stackTrace)
	{
		this.setStackTrace(stackTrace);
	}
}
