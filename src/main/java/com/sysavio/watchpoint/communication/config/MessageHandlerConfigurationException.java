package com.sysavio.watchpoint.communication.config;

/**
 * Thrown when the handler configuration cannot be read or names no usable handler for a UID.
 */
public class MessageHandlerConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MessageHandlerConfigurationException(String message)
    {
        super(message);
    }

    public MessageHandlerConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
