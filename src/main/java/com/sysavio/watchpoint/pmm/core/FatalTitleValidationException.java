package com.sysavio.watchpoint.pmm.core;

import java.util.List;

/**
 * A title that cannot be saved even as a draft: it became invalid through a step the user did
 * not make (e.g. the nationalization rules). Carries an error code.
 */
public class FatalTitleValidationException extends TitleValidationException
{
	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public FatalTitleValidationException(final String errorCode, final String errorMessage,
			final List<TitleValidationMessage> messages)
	{
		super(errorMessage, messages);
		this.errorCode = errorCode;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
