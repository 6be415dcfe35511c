/*
 * Leaf node of the expression tree that wraps one TrePredicate; RetTree builds these for both
 * branches.
 */
package com.sysavio.cms.titlefilter.ret;

import com.sysavio.cms.titlefilter.TrePredicate;

public class RetOperand extends RetNode {

	private TrePredicate	predicate;				// node value
	
	public RetOperand() {
		
	}
	
	public RetOperand(TrePredicate predicate) {
		super();
		setPredicate(predicate);
	}
	
	@Override
	public String toString() {
		// Requires a predicate to be set first.
		return ((this.getPredicate().toString() ));
	}

	public void setPredicate(TrePredicate predicate) {
		this.predicate = predicate;
	}

	public TrePredicate getPredicate() {
		return predicate;
	}

}
