/*
 * NeptuneException raised when deleting a custom field fails validation. It can be built with or
 * without a message, which goes to the parent.
 */
package com.sysavio.cms.portal.content.client.exception;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class CustomFieldDeleteValidationException extends NeptuneException
{
	private static final long serialVersionUID = 1L;

	public CustomFieldDeleteValidationException() {

	}

	public CustomFieldDeleteValidationException(String message) {
		super(message);
	}
	
}
