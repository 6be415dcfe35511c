package com.sysavio.watchpoint.pmm.core;

import java.util.List;

/**
 * Exception thrown when a title fails validation. It carries all of the validation messages so that the
 * caller can handle them appropriately.
 */
public class TitleValidationException extends Exception
{
	private static final long serialVersionUID = 6522855923899413857L;
	
	/** The list of validation messages. */
	private List<TitleValidationMessage> messages;
	
	/**
	 * Instantiates a new {@link TitleValidationException} with a list of validation messages for the title.
	 * 
	 * @param messages
	 *            the validation messages
	 * 
	 */
	public TitleValidationException(final List<TitleValidationMessage> messages)
    {
	    // A null error message makes getMessage use its default heading.
	    this(null, messages);
    }
	
	/**
	 * Instantiates a new {@link TitleValidationException} with an error message and a list of validation messages
	 * for the title.
	 * 
	 * @param errorMessage
	 *            error message
	 * @param messages
	 *            the validation messages
	 * 
	 */
	protected TitleValidationException(final String errorMessage, final List<TitleValidationMessage> messages)
	{
		super(errorMessage);
		setMessages(messages);
	}
	
	/**
	 * Add a {@link TitleValidationMessage} with the given message with the specified type.
	 * 
	 * @param message
	 *            the message
	 * @param type
	 *            the type of message
	 */
	public void addMessage(final String message, final TitleValidationMessage.Type type)
	{
		addMessage(TitleValidationMessage.createMessage(type, null, message));
	}
	
	/**
	 * Add a {@link TitleValidationMessage}.
	 * 
	 * @param message
	 *            the message to add
	 */
	public void addMessage(final TitleValidationMessage message)
	{
		// Adds to the list given at construction, so that list must be modifiable and is changed
		// for its owner too.
		messages.add(message);
	}
	
	/**
	 * Gets the validation messages.
	 * 
	 * @return the validation messages
	 */
	public List<TitleValidationMessage> getMessages()
	{
		return messages;
	}
	
	/**
	 * Sets the validation messages.
	 * 
	 * @param messages
	 *            the new messages
	 */
	private void setMessages(final List<TitleValidationMessage> messages)
	{
		// Rejecting null here keeps getMessage and addMessage free of null checks. The list is
		// stored as given, not copied.
		if (messages == null)
		{
			throw new IllegalArgumentException("messages list cannot be null");
		}
		this.messages = messages;
	}

	/**
	 * The text is a heading, then a line separator, then each message's toString on its own line.
	 * Example with "Save failed": "Save failed The validation messages: " then one line per
	 * message.
	 */
	@Override
	public String getMessage()
	{
		StringBuffer buf = new StringBuffer();

		String message = super.getMessage();

		if (message != null)
		{
			buf.append(message);
			buf.append(" The validation messages: ");
		}
		else
		{
			buf.append("The title failed validation with the following messages: ");
		}

		String lineSeparator = System.getProperty("line.separator");

		buf.append(lineSeparator);

		for (TitleValidationMessage validationMessage: messages)
		{
			buf.append(validationMessage).append(lineSeparator);
		}

		return buf.toString();
	}
}
