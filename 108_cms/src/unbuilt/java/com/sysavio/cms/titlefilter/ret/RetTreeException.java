/*
 * Checked exception for tree errors; RetTree.appendExpression throws it when the tree has no root.
 */
package com.sysavio.cms.titlefilter.ret;

public class RetTreeException extends Exception {
	private static final long serialVersionUID = 1L;
	public RetTreeException(String message) {
		super (message);
	}

	public RetTreeException() {
	}
}
