/*
 * Unchecked exception signalling a missing rule, with an optional message passed to
 * RuntimeException.
 */
package com.sysavio.marvin.services.customrules;

public class RuleNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 720728937555767344L;
	
	public RuleNotFoundException() {}
	
	public RuleNotFoundException(String err) {
		super(err);
	}
	
}
