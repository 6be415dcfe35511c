package com.sysavio.metadatamanager.sql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Creates native SQL queries with positional parameters and reads their results.
 */
public final class HibernateSQLQueryHelper {

	private HibernateSQLQueryHelper() {
	}

	/**
	 * @param values the values of the ? parameters, in order
	 */
	public static SQLQuery createSQLQuery(Session session, String sql, List<?> values) {
		SQLQuery query = session.createSQLQuery(sql);
		for (int i = 0; i < values.size(); i++) {
			query.setParameter(i, values.get(i));
		}
		return query;
	}

	public static SQLQuery createSQLQuery(Session session, String sql, Object... values) {
		return createSQLQuery(session, sql, Arrays.asList(values));
	}

	/**
	 * Lists the query's rows as the type the caller expects. Callers read numeric columns as
	 * BigDecimal (the type of a NUMBER column); whole numbers of other types (PostgreSQL bigint,
	 * integer) are turned into BigDecimal.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> listAndCast(SQLQuery query) {
		List<Object> rows = new ArrayList<Object>();
		for (Object row : query.list()) {
			if (row instanceof BigInteger) {
				row = new BigDecimal((BigInteger) row);
			} else if (row instanceof Long || row instanceof Integer || row instanceof Short) {
				row = BigDecimal.valueOf(((Number) row).longValue());
			}
			rows.add(row);
		}
		return (List<T>) rows;
	}
}
