package com.sysavio.watchpoint.search;

/**
 * Keywords of the HQL that QueryBuilder and the search parameters put together; each renders
 * with the spaces it needs around it.
 */
public enum HQLQuery {
	SELECT_DISTINCT("select distinct"),
	FROM("from "),
	WHERE("where "),
	AND("and "),
	OR("or "),
	ORDERBY("order by "),
	INNER_JOIN("inner join "),
	LEFT_JOIN("left outer join "),
	WITH(" with "),
	PERIOD(".");

	private final String text;

	private HQLQuery(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
