/*
 * A checked exception that carries only the message given to its constructor.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

public class UndefinedFieldException extends Exception {

	private static final long serialVersionUID = 1L;

	public UndefinedFieldException (String msg) {
		super (msg);
	}

}
