/*
 * Search exception that passes its optional message to NeptuneException; NoPartnersException
 * extends it, so handlers for this type catch both.
 */
package com.sysavio.cms.portal.content.client.model;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class UiSearchException extends NeptuneException
{
	private static final long serialVersionUID = 1L;
	
	public UiSearchException()
	{
		super();
	}
	
	public UiSearchException(String message)
	{
		super(message);
	}
}
