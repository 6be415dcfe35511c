/*
 * Opens a JDBC connection whose settings start from built-in defaults. The host may come from the
 * first program argument, and the settings are then overridden by keys in a classpath
 * db.properties file, chosen by the configured database type. getDBConnection caches the first
 * connection in a static field and hands it out on every later call. The URL setting is a
 * MessageFormat pattern filled with host, port and SID, in that order.
 */
package com.ericsson.converter.util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

@SuppressWarnings("unused")
public class DBUtils
{
	/**
	 * Values are the lowercase strings used in db.type and in property key suffixes; toString
	 * returns that string, so ORACLE builds keys like "url.oracle".
	 */
	public static enum DbType {
		ORACLE("oracle"),
		EDB("edb");

		private final String dbString;
		private DbType(String dbString) {
			this.dbString = dbString;
		}

		@Override
		public String toString() {
			return dbString;
		}
	}

	/**
	 * Placeholders {0}, {1} and {2} receive host, port and SID.
	 */
	public static final String JDBC_DEFAULT_CONN_STRING = "jdbc:oracle:thin:@{0}:{1}:{2}";

	protected static final Logger logger = Logger.getLogger(DBUtils.class);
	protected static final String DEFAULT_USERNAME = "wfs";
	protected static final String DEFAULT_PASSWORD = "<DB_PASSWORD>";
	protected static final String DEFAULT_SID = "ttv";
	protected static final String DEFAULT_HOSTNAME = "DBSERVER";
	protected static final String DEFAULT_PORT = "1521";
	protected static final String DEFAULT_JDBC_DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";

	protected static final String KEY_DB_TYPE = "db.type";
	protected static final String KEY_URL_PREFIX = "url";
	protected static final String KEY_DRIVER_PREFIX = "driver";
	protected static final String KEY_PORT_PREFIX = "port";
	protected static final String KEY_USERNAME_PREFIX = "username";
	protected static final String KEY_PASSWORD_PREFIX = "password";
	protected static final String KEY_SID_PREFIX = "sid";
	protected static final String KEY_HOST_PREFIX = "host";

	/**
	 * Shared connection, set once by getDBConnection.
	 */
	protected static Connection dbConn = null;

	/**
	 * Only the first call's params take effect; once a connection is cached, later arguments are
	 * ignored.
	 */
	public static Connection getDBConnection(String[] params) {
		if (dbConn == null) {
			logger.info("dbConn is 'null'. Getting a new database Connection...");
			dbConn = getConnection(params);
		} // End 'if'
		return dbConn;
	} // End getDBConnection(String[] params)

	protected static Connection getConnection(String[] params) {
		String jdbcHost = DEFAULT_HOSTNAME;
		String jdbcSID = DEFAULT_SID;
		String jdbcUsername = DEFAULT_USERNAME;
		String jdbcPassword = DEFAULT_PASSWORD;
		
		String jdbcURL = JDBC_DEFAULT_CONN_STRING;
		String jdbcDriverClass = DEFAULT_JDBC_DRIVER_CLASS;
		String jdbcPort = DEFAULT_PORT;

		Connection conn = null;
		String paramListAsString = Arrays.toString(params);

		logger.info("Getting " + jdbcSID + " database connection...args: " + paramListAsString);

		String hostNameSourceText = null;
		// A blank or missing first argument keeps the default host.
		if (params != null && params.length > 0) {
			String hostName = params[0];
			if (hostName != null && hostName.trim().length() > 0) {
				hostName = hostName.trim();
				logger.info("Hostname: " + hostName + " was passed in program arguments, and will be used instead of " + jdbcHost);
				jdbcHost = hostName;
			} // End inner 'if'
		} // End 'if'
		
		try {
			Properties properties = loadProperties();

			// Enum constants are upper case, while the property value is the lower case db string
			DbType dbType = DbType.valueOf(properties.getProperty(KEY_DB_TYPE, DbType.ORACLE.toString()).trim().toUpperCase(Locale.ENGLISH));

			jdbcURL = properties.getProperty(KEY_URL_PREFIX + "." + dbType, jdbcURL).trim();
			jdbcDriverClass = properties.getProperty(KEY_DRIVER_PREFIX + "." + dbType, jdbcDriverClass).trim();
			// A host.<type> property overrides the host given as a program argument.
			jdbcHost = properties.getProperty(KEY_HOST_PREFIX + "." + dbType, jdbcHost).trim();
			jdbcSID = properties.getProperty(KEY_SID_PREFIX + "." + dbType, jdbcSID).trim();
			jdbcPort = properties.getProperty(KEY_PORT_PREFIX + "." + dbType, jdbcPort).trim();
			// Username is the only setting read without the type suffix.
			jdbcUsername = properties.getProperty(KEY_USERNAME_PREFIX, jdbcUsername).trim();
			jdbcPassword = properties.getProperty(KEY_PASSWORD_PREFIX + "." + dbType, jdbcPassword).trim();
		} // End 'try' block
		catch (Exception ex) {
			// Also reached when db.properties is absent, since loading from a null stream throws;
			// the connection then uses the defaults and any argument host.
			logger.warn("Reading db properties failed, error:" + ex.getMessage() + " using default values...");
		}

		logger.info("Getting database connection for jdbcURL = " + jdbcURL);

		Object[] obj = null;
		MessageFormat connStringMsg = null;
		try {
			Class.forName(jdbcDriverClass);
			connStringMsg = new MessageFormat(jdbcURL);
			// Port is passed as a String so MessageFormat inserts it unformatted; with the
			// defaults the URL becomes "jdbc:oracle:thin:@DBSERVER:1521:ttv".
			obj = new Object[] {jdbcHost, jdbcPort, jdbcSID};
			String connString = connStringMsg.format(obj);
			conn = DriverManager.getConnection(connString, jdbcUsername, jdbcPassword);
			DatabaseMetaData metaData = conn.getMetaData();
			// Replaced with the driver-reported URL, which is used only in the log line below.
			jdbcURL = metaData.getURL();
		} // End 'try' block
		catch (Exception e) {
			String msg = "Exception occurred getting connection for jdbcURL: " + jdbcURL + " : " + e.toString();
			logger.error(msg, e);
			// Any failure, from loading the driver to connecting, surfaces as an unchecked
			// exception.
			throw new RuntimeException(msg, e);
		}
		logger.info("Returning " + jdbcSID + " database connection...URL: " + jdbcURL);
		return conn;
	} // End getConnection(String[] params)

	private static Properties loadProperties() throws IOException {
		Properties prop = new Properties();
		// Resolved against the classpath root through this class's loader; the stream is closed
		// after loading.
		try (InputStream in = DBUtils.class.getClassLoader().getResourceAsStream("db.properties")) {
			prop.load(in);
		}
		return prop;
	}
} // End 'DBUtils' class
