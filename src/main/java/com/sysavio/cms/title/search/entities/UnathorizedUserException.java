/*
 * A checked exception with an optional message; callers must catch or declare it.
 */
package com.sysavio.cms.title.search.entities;

public class UnathorizedUserException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnathorizedUserException() {
		super();
	}

	public UnathorizedUserException(String message) {
		super(message);
	}
}
