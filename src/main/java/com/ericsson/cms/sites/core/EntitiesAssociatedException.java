package com.ericsson.cms.sites.core;

/**
 * A site cannot be deleted while other entities (site titles, rules, schedules) are associated
 * with it.
 */
public class EntitiesAssociatedException extends Exception {

	private static final long serialVersionUID = 1L;

	public EntitiesAssociatedException(String message) {
		super(message);
	}
}
