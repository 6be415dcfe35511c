/*
 * Exception whose two constructors pass straight to NeptuneException, with or without a message.
 */
package com.sysavio.cms.portal.content.client.model;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class UiInvalidQwikSrchException extends NeptuneException
{
	private static final long serialVersionUID = 1L;

	public UiInvalidQwikSrchException()
	{
		super();
	}

	public UiInvalidQwikSrchException(String message)
	{
		super(message);
	}
}
