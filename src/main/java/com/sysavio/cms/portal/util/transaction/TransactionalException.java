/*
 * Unchecked exception reporting failures to obtain the current transaction or register a
 * synchronization with it.
 */
package com.sysavio.cms.portal.util.transaction;

public class TransactionalException extends RuntimeException {

	private static final long serialVersionUID = 1306062006667447846L;

	public TransactionalException(Throwable e) {
		super(e.getLocalizedMessage(), e);
	}

	TransactionalException(String message) {
		super(message);
	}

	TransactionalException(String message, Throwable cause) {
		super(message, cause);
	}

}
