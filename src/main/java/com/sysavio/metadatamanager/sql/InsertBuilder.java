/*
 * Builds a parameterized INSERT statement: table and column record the target, and build writes
 * the column list and the ? markers in one loop, so their counts always match.
 */
package com.sysavio.metadatamanager.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO table (c1, c2, ...) VALUES (?, ?, ...), one parameter per column in column order.
 */
public class InsertBuilder extends AbstractSQLBuilder {

	private String table;
	private final List<String> columns = new ArrayList<String>();

	public InsertBuilder table(String table) {
		this.table = table;
		return this;
	}

	public InsertBuilder column(String column) {
		columns.add(column);
		return this;
	}

	@Override
	public String build() {
		StringBuilder sb = new StringBuilder("INSERT INTO ").append(table).append(" (");
		StringBuilder values = new StringBuilder();
		// With columns a and b this gives "(a, b) VALUES (?, ?)", and with no columns it gives "()
		// VALUES ()".
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sb.append(", ");
				values.append(", ");
			}
			sb.append(columns.get(i));
			values.append('?');
		}
		return sb.append(") VALUES (").append(values).append(')').toString();
	}
}
