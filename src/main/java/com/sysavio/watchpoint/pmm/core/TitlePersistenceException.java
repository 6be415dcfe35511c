/*
 * An unchecked exception that carries an error code and a list of string parameters in addition to
 * the standard message and cause.
 */
package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

public class TitlePersistenceException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
    private String errorCode;
    /**
     * Starts empty with every constructor. getParameters returns this same list, so callers fill
     * it by adding to what they get back.
     */
    private final List<String> parameters = new ArrayList<String>();

	public TitlePersistenceException(final String errorCode)
    {
        // With this constructor both the message and the cause stay null.
        this.errorCode = errorCode;
    }

	public TitlePersistenceException(final String errorCode, final String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public TitlePersistenceException(final String errorCode, final Throwable cause)
    {
        super(cause);
        this.errorCode = errorCode;
    }

	public TitlePersistenceException(final String errorCode, final String message, final Throwable cause)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode()
    {
        return errorCode;
    }

	public List<String> getParameters()
	{
		return parameters;
	}
	
}
