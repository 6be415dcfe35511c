/*
 * Runs SQL against the realm data source for the realm persist classes. Each call takes a fresh
 * connection from DataSourceProvider, binds the parameters by position, runs the statement and
 * closes everything before returning. Reads go through query, which maps each row with a
 * RowMapper, and queryOne builds on it. Every SQLException becomes an EJBException that carries
 * the SQL text, so callers see an unchecked failure.
 */
package com.sysavio.neptune.realm.persist;

import com.ericsson.neptune.rest.authorization.DataSourceProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;

/**
 * Plain JDBC on the realm data source (java:/neptune/datasource) for the realm services: every
 * value is a statement parameter. Inside an EJB call the connection joins the container's
 * transaction.
 */
public final class RealmJdbc {

    /**
     * Turns the current row into an object.
     */
    public interface RowMapper<T> {
        /**
         * Called once per row while the cursor sits on it; it should read columns and not move the
         * cursor.
         */
        T map(ResultSet row) throws SQLException;
    }

    private RealmJdbc() {
    }

    public static <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
        // The try-with-resources closes the result set, statement and connection in that order,
        // even when the mapper throws.
        try (Connection connection = DataSourceProvider.getDataSource().getConnection();
                PreparedStatement statement = prepare(connection, sql, false, params);
                ResultSet rows = statement.executeQuery()) {
            List<T> result = new ArrayList<T>();
            while (rows.next()) {
                result.add(mapper.map(rows));
            }
            return result;
        } catch (SQLException e) {
            throw new EJBException("Query failed: " + sql, e);
        }
    }

    /**
     * @return the first object found, or null
     */
    public static <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) {
        List<T> result = query(sql, mapper, params);
        // Rows after the first are still read and mapped, so the SQL should narrow the result
        // itself.
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * @return the number of rows changed
     */
    public static int update(String sql, Object... params) {
        try (Connection connection = DataSourceProvider.getDataSource().getConnection();
                PreparedStatement statement = prepare(connection, sql, false, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new EJBException("Update failed: " + sql, e);
        }
    }

    /**
     * Inserts a row.
     *
     * @param keyColumn the generated key column
     * @return the generated key
     */
    public static Long insert(String sql, String keyColumn, Object... params) {
        try (Connection connection = DataSourceProvider.getDataSource().getConnection();
                PreparedStatement statement = connection.prepareStatement(sql, new String[] { keyColumn })) {
            bind(statement, params);
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                // Null when the driver reports no key row; otherwise the first returned column as
                // a long.
                return keys.next() ? keys.getLong(1) : null;
            }
        } catch (SQLException e) {
            throw new EJBException("Insert failed: " + sql, e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, boolean keys, Object... params)
            throws SQLException {
        PreparedStatement statement = keys ? connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                : connection.prepareStatement(sql);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            // Turns a plain java.util.Date into a Timestamp so setObject gets a JDBC type that
            // keeps the time of day; a Timestamp is passed on as it is.
            if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
                value = new java.sql.Timestamp(((java.util.Date) value).getTime());
            }
            // JDBC parameters count from 1, so params[0] binds to the first placeholder.
            statement.setObject(i + 1, value);
        }
    }
}
