package com.sysavio.watchpoint.pmm.title;

/**
 * A title cannot be persisted; carries an error code (e.g. AssetList_002).
 */
public class TitlePersistException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public TitlePersistException(String errorCode, String message, Throwable cause)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
