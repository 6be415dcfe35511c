/*
 * Checked exception with only a message, declared by IRuleManager.getRulesByEvent.
 */
package com.sysavio.cms.rules.service.category;

public class EventRetrivalException extends Exception {

	private static final long serialVersionUID = 7289219663511411146L;
	
	public EventRetrivalException(String message) {
		super(message);
	}

}
