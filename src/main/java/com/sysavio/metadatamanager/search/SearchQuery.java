package com.sysavio.metadatamanager.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SQL text built by a query builder, with the values bound to its "?" markers in order.
 */
public class SearchQuery {

	private final String sql;
	private final List<Object> parameters;

	public SearchQuery(String sql, List<Object> parameters) {
		this.sql = sql;
		this.parameters = new ArrayList<Object>(parameters);
	}

	public String getSql() {
		return sql;
	}

	public List<Object> getParameters() {
		return Collections.unmodifiableList(parameters);
	}

	@Override
	public String toString() {
		return sql + " " + parameters;
	}
}
