package com.ericsson.converter.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Closes JDBC resources, ignoring null and logging a failure to close.
 */
public class DbUtil {

	private static final Logger logger = Logger.getLogger(DbUtil.class);

	private DbUtil() {
	}

	public static void close(ResultSet rs) {
		if (rs == null) return;
		try {
			rs.close();
		} catch (SQLException e) {
			logger.warn("Could not close result set", e);
		}
	}

	public static void close(Statement statement) {
		if (statement == null) return;
		try {
			statement.close();
		} catch (SQLException e) {
			logger.warn("Could not close statement", e);
		}
	}

	/**
	 * DBUtils hands every caller its one cached connection, so that one stays open for the next
	 * caller (the tools exit when done); any other connection is closed.
	 */
	public static void close(Connection connection) {
		if (connection == null || connection == DBUtils.dbConn) return;
		try {
			connection.close();
		} catch (SQLException e) {
			logger.warn("Could not close connection", e);
		}
	}
}
