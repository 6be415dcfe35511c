package com.ericsson.cms.sites.core;

/**
 * No site has the given id or name.
 */
public class SiteNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SiteNotFoundException(String message) {
		super(message);
	}
}
