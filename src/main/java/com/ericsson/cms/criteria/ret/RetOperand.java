package com.ericsson.cms.criteria.ret;

import com.ericsson.cms.criteria.Predicate;

/**
 * Leaf node carrying one Predicate. Its text form is the predicate's own toString.
 */
public class RetOperand extends RetNode {

	private Predicate predicate;

	/**
	 * The predicate stays unset until setPredicate is called, and toString needs it.
	 */
	public RetOperand() {
		super();
	}

	public RetOperand(Predicate predicate) {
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
	public void setPredicate(Predicate predicate) {
		this.predicate = predicate;
	}

	public Predicate getPredicate() {
		return predicate;
	}

}
