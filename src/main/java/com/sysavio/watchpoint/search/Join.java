package com.sysavio.watchpoint.search;

/**
 * How a child entity is joined to its parent in the from clause.
 */
public enum Join {
	INNER,
	LEFT_OUTER
}
