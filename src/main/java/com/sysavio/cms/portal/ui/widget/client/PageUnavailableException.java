/*
 * Thrown when a requested page number lies outside 1 to the page count; the message names that
 * number.
 */
package com.sysavio.cms.portal.ui.widget.client;

public class PageUnavailableException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	private int pageNumber;
	
	public PageUnavailableException(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	@Override
	public String getMessage()
	{
		return "Page number: " + pageNumber + " does not exist";
	}
}
