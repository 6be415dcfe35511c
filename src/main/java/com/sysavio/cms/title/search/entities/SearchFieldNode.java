/*
 * Forms the base of the search condition tree. SearchQueryBuilder sets isConjunction to whether
 * the list holding this node was an AND; a node built here with no argument defaults to false.
 */
package com.sysavio.cms.title.search.entities;

public abstract class SearchFieldNode {

	private boolean isConjunction;

	public SearchFieldNode() {
	}

	public SearchFieldNode(boolean isConjunction) {
		setConjunction(isConjunction);
	}

	public boolean isConjunction() {
		return isConjunction;
	}

	public void setConjunction(boolean isConjunction) {
		this.isConjunction = isConjunction;
	}

	@Override
	public String toString() {
		return "IsConjunction: " + isConjunction;
	}
}
