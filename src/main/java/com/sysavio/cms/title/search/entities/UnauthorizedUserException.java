package com.sysavio.cms.title.search.entities;

/**
 * The current user may not search the titles asked for (for example, titles of partners the user
 * does not belong to).
 */
public class UnauthorizedUserException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnauthorizedUserException() {
		super();
	}

	public UnauthorizedUserException(String message) {
		super(message);
	}
}
