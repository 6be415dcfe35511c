/*
 * Unchecked exception for authorization failures. It offers the usual message and cause
 * constructors, each passed straight to RuntimeException.
 */
package com.sysavio.cms.services.exception;

public class AuthorizationException extends RuntimeException
{
    private static final long serialVersionUID = 1813429953130391421L;

    public AuthorizationException()
    {
        super();
    }

    public AuthorizationException(final String msg)
    {
        super(msg);
    }

    public AuthorizationException(final Throwable t)
    {
        super(t);
    }

    public AuthorizationException(final String msg, final Throwable t)
    {
        super(msg, t);
    }
}
