/*
 * Leaf node of a RetTree that wraps one TrePredicate; its text form is the predicate's own
 * toString, which RetTree uses when printing the tree.
 */
package com.sysavio.watchpoint.pmm.entities.titlefilter.ret;

import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicate;

public class RetOperand extends RetNode {

	private TrePredicate predicate;

	public RetOperand() {
		super();
	}

	public RetOperand(TrePredicate predicate) {
		setPredicate(predicate);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getPredicate().toString();
	}

	/**
	 * 
	 * @param predicate
	 */
	public void setPredicate(TrePredicate predicate) {
		this.predicate = predicate;
	}

	public TrePredicate getPredicate() {
		return predicate;
	}

}
