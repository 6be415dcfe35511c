/*
 * Simple message holding a level and a text, where formatMessage returns the text unchanged. The
 * one-argument constructor leaves the level null until setLevel is called.
 */
package com.ericsson.cms.categorymgmt.client.validation;

public class UICategoryGeneralMessage implements UICategoryMessage
{
	UICategoryMessage.MessageLevel level;
	private String message;
	
	public UICategoryGeneralMessage(String message)
	{
		this.setMessage(message);
	}

	public UICategoryGeneralMessage(MessageLevel level, String message)
	{
		this.setLevel(level);
		this.setMessage(message);
	}

	public MessageLevel getLevel()
	{
		return level;
	}

	public void setLevel(MessageLevel level)
	{
		this.level = level;
	}

	public String formatMessage()
	{
		return message;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
