/*
 * Collects a table and conditions through chained calls and renders one DELETE statement, ANDing
 * the conditions in the order they were added.
 */
package com.sysavio.metadatamanager.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * DELETE FROM table [WHERE c1 AND c2 ...].
 */
public class DeleteBuilder extends AbstractSQLBuilder {

	private String table;
	private final List<String> conditions = new ArrayList<String>();

	public DeleteBuilder from(String table) {
		this.table = table;
		return this;
	}

	public DeleteBuilder where(String condition) {
		conditions.add(condition);
		return this;
	}

	@Override
	public String build() {
		StringBuilder sb = new StringBuilder("DELETE FROM ").append(table);
		// With no conditions, join adds no WHERE clause, so the statement removes every row.
		join(sb, "WHERE", conditions, " AND ");
		return sb.toString();
	}
}
