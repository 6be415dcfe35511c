package com.sysavio.watchpoint.pmm.communication;

/**
 * A handler failure carrying the error code that the nack response reports.
 */
public class MessageHandlerException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public MessageHandlerException(String errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public MessageHandlerException(String errorCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode()
    {
        return errorCode;
    }
}
