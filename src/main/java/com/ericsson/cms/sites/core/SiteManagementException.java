package com.ericsson.cms.sites.core;

/**
 * A failure while managing sites or site titles.
 */
public class SiteManagementException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SiteManagementException(String message) {
		super(message);
	}

	public SiteManagementException(Throwable cause) {
		super(cause);
	}
}
