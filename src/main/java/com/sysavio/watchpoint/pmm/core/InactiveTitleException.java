package com.sysavio.watchpoint.pmm.core;

/**
 * The title exists but is no longer active, so it cannot be worked on.
 */
public class InactiveTitleException extends TitlePersistenceException
{
	private static final long serialVersionUID = 1L;

	public InactiveTitleException(final String errorCode, final String message)
	{
		super(errorCode, message);
	}
}
