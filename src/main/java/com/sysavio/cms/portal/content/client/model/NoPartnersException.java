package com.sysavio.cms.portal.content.client.model;

/**
 * Thrown when there are no partner list is empty
 *
 */
public class NoPartnersException extends UiSearchException
{
    private static final long serialVersionUID = 1L;
    /**
     * As a UiSearchException subclass, it is caught by handlers for that type.
     */
    public NoPartnersException()
    {
        super();
    }
    public NoPartnersException(String message)
    {
        super(message);
    }
 
}
