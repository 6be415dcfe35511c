/*
 * Contract for messages shown by CategoryValidationView: a level plus display text.
 */
package com.ericsson.cms.categorymgmt.client.validation;

public interface UICategoryMessage
{
	enum MessageLevel
	{
		INFO,
		WARNING,
		ERROR
	}

	MessageLevel getLevel();

	String formatMessage();
}
