/*
 * Unchecked wrapper that carries a checked failure out of a transactional method.
 */
package com.sysavio.cms.portal.util.transaction;

public class TransactionalException extends RuntimeException
{
	private static final long	serialVersionUID	= 1306062006667447846L;

	public TransactionalException(Throwable cause)
	{
		// A null cause throws NullPointerException here, because its message is read first.
		super(cause.getLocalizedMessage(), cause);
	}

}
