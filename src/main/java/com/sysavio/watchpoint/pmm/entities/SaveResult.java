/*
 * Holds the result of saving a title: the title, its validation messages and an optional map of
 * action responses. getValidationError wraps any messages in a TitleValidationException that the
 * caller can throw.
 */
package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaveResult implements ISavedTitle
{
	private Title title;
	/**
	 * The list is stored as given, so addValidationMessage appends to the caller's own list.
	 */
	private List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
	private Map<String, String> actionResponseMap;
	
	public SaveResult(final Title title, final List<TitleValidationMessage> validationMessages)
	{
		setTitle(title);
		setValidationMessages(validationMessages);
	}
	
	public SaveResult(final Title title, final List<TitleValidationMessage> validationMessages,
			final Map<String, String> actionResponseMap)
	{
		// The two-argument constructor leaves actionResponseMap null, so only this form sets it.
		this(title, validationMessages);
		setActionResponseMap(actionResponseMap);
	}
	
	public Title getTitle()
	{
		return title;
	}
	
	public void setTitle(final Title title)
	{
		this.title = title;
	}
	
	public List<TitleValidationMessage> getValidationMessages()
	{
		return validationMessages;
	}
	
	public void setValidationMessages(final List<TitleValidationMessage> validationMessages)
	{
		if (validationMessages == null)
		{
			// The rejection here means validationMessages cannot be null after construction.
			throw new IllegalArgumentException("validationMessages cannot be null");
		}
		this.validationMessages = validationMessages;
	}
	
	public void addValidationMessage(final TitleValidationMessage message)
	{
		validationMessages.add(message);
	}
	
	public Map<String, String> getActionResponseMap()
	{
		return actionResponseMap;
	}
	
	public void setActionResponseMap(final Map<String, String> actionResponseMap)
	{
		this.actionResponseMap = actionResponseMap;
	}

	/**
	 * @return the validation messages as an exception, null when there are none.
	 */
	public TitleValidationException getValidationError()
	{
		// No messages gives null rather than an empty exception.
		if (validationMessages == null || validationMessages.isEmpty())
		{
			return null;
		}
		// The exception keeps this same list, so messages added to this result afterwards also
		// show up in the exception.
		return new TitleValidationException(validationMessages);
	}
}
