package com.sysavio.watchpoint.pmm.entities.titlefilter.ret;

/**
 * An inner node of an expression tree: the logical operator (e.g. "AND", "OR") joining its left
 * and right subtrees.
 */
public class RetOperator extends RetNode {

	private String operator;

	public RetOperator() {
		super();
	}

	public RetOperator(String operator) {
		setOperator(operator);
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String toString() {
		return " " + operator + " ";
	}
}
