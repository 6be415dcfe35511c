/*
 * Checked exception that carries only a message string, passed to Exception's constructor.
 */
package com.sysavio.cms.rules.service.category;

public class PackageRetrievalException extends Exception {

	private static final long serialVersionUID = -272242137088315765L;
	
	public PackageRetrievalException(String message) {
		super(message);
	}

}
