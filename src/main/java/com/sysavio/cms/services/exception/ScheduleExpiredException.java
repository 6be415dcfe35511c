/*
 * Unchecked, so callers need not declare it. The four constructors forward a message, a cause,
 * both, or neither to RuntimeException.
 */
package com.sysavio.cms.services.exception;

/**
 * Thrown to signal that a schedule has expired.
 */
public class ScheduleExpiredException extends RuntimeException
{
    /**
     * Fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 748898808849064892L;

    public ScheduleExpiredException()
    {
        super();
    }

    public ScheduleExpiredException(String message)
    {
        super(message);
    }

    public ScheduleExpiredException(Throwable cause)
    {
        super(cause);
    }

    public ScheduleExpiredException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
