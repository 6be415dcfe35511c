/*
 * Hibernate PostgreSQL dialect that adds an HQL function named fts, backed by
 * PostgreSQLFTSFunction.
 */
package com.sysavio.marvin.services;

import org.hibernate.dialect.PostgreSQLDialect;

public class CustomPostgreSQLDialect extends PostgreSQLDialect {

	public CustomPostgreSQLDialect() {
		super();
		registerFunction("fts", new PostgreSQLFTSFunction());
	}
}
