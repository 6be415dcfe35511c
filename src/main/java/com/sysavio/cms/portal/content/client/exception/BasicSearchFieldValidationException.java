/*
 * NeptuneException raised when a basic search field fails validation. It can be built with no
 * message or with a message passed to the parent.
 */
package com.sysavio.cms.portal.content.client.exception;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class BasicSearchFieldValidationException extends NeptuneException
{
	private static final long serialVersionUID = 1L;


	public BasicSearchFieldValidationException()
    {
        
    }

    public BasicSearchFieldValidationException(  String message  )
    {
        super(message);
    }

}
