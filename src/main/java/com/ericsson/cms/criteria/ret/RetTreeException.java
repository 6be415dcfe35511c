/*
 * Checked error RetTree raises when appending to a tree without root.
 */
package com.ericsson.cms.criteria.ret;

public class RetTreeException extends Exception {
	private static final long serialVersionUID = 1L;
	public RetTreeException(String msg) {
		super(msg);
	}
	public RetTreeException() {
	}
}
