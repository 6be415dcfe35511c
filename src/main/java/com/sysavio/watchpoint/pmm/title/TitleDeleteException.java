package com.sysavio.watchpoint.pmm.title;

/**
 * A title cannot be deleted; carries an error code (e.g. AssetList_001).
 */
public class TitleDeleteException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public TitleDeleteException(String errorCode, String message, Throwable cause)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
