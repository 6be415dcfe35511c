/*
 * Checked exception whose message lists the search field xpaths that failed validation.
 */
package com.sysavio.cms.title.basicsearch;

public class InvalidBasicSearchPathException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidBasicSearchPathException() {
		
	}

	public InvalidBasicSearchPathException(String message) {
		super(message);
	}
}
