package com.ericsson.cms.upgrade.utils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The <b>com/ericsson/cms/upgrade/utils/DBUtils</b> class provides
 * database related functions.
 */
public class DBUtils {

	/**
	 * Default JDBC connection String pattern: {0} host, {1} port, {2} SID.
	 */
	public static final String JDBC_DEFAULT_CONN_STRING = "jdbc:oracle:thin:@{0}:{1}:{2}";

	protected static final Logger logger = Logger.getLogger(DBUtils.class);

	protected static final String DEFAULT_USERNAME = "wfs";
	protected static final String DEFAULT_PASSWORD = "<password>";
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

	public enum DbType {
		ORACLE("oracle"),
		EDB("edb");

		private final String dbString;

		/**
		 * Constructs a <code>DbType</code>.
		 *
		 * @param dbString the text that labels this DbType constant
		 */
		DbType(String dbString) {
			this.dbString = dbString;
		}

		/**
		 * Gets a string description.
		 *
		 * @return the text that labels this database type
		 */
		@Override
		public String toString() {
			return this.dbString;
		}
	}

	protected static Connection dbConn = null;


	/**
	 * Get DB connection based on the arguments passed. The connection is
	 * created once and reused afterwards.
	 *
	 * @param args args[0] hostname of the server
	 *
	 * @return database connection object
	 */
	public static Connection getDBConnection(String[] args) {

		// After the first success, later args are ignored and the cached connection is returned.
		if (dbConn == null) {

			logger.info("dbConn is 'null'. Getting a new database Connection...");

			dbConn = getConnection(args);
		}

		return dbConn;
	}

	/**
	 * Gets the connection using USERNAME, PASSWORD & SID.
	 *
	 * @param args first argument is to define the hostname
	 *
	 * @return database connection object
	 */
	protected static Connection getConnection(final String[] args) {

		String host = DEFAULT_HOSTNAME;
		String sid = DEFAULT_SID;
		String userName = DEFAULT_USERNAME;
		String password = DEFAULT_PASSWORD;
		String jdbcURL = JDBC_DEFAULT_CONN_STRING;
		String driverClass = DEFAULT_JDBC_DRIVER_CLASS;
		String port = DEFAULT_PORT;

		Properties p = null;
		final String argsString = Arrays.toString(args);

		logger.info("Getting " + sid + " database connection...args: " + argsString);

		java.sql.Connection conn = null;
		// If args contains a string, use it as DB hostname instead of the
		// default host
		if (args != null && args.length > 0) {
			String hostName = args[0];
			if (hostName != null && hostName.trim().length() > 0) {
				hostName = hostName.trim();
				logger.info("Hostname: " + hostName + " was passed in program arguments, and will be used instead of " + host);
				host = hostName;
			}
		}

		try {

			p = loadProperties();

			// Defaults to "oracle". Trimming and upper-casing with an English locale lets "edb"
			// map to EDB. An unknown value throws IllegalArgumentException, which the catch below
			// handles.
			final DbType dbType = DbType.valueOf(p.getProperty(KEY_DB_TYPE, DbType.ORACLE.dbString).trim().toUpperCase(Locale.ENGLISH));

			// Keys carry the type's lower-case label as a suffix, e.g. "url.edb", so one file can
			// hold settings for both databases.
			jdbcURL = p.getProperty(KEY_URL_PREFIX + "." + dbType, jdbcURL).trim();
			driverClass = p.getProperty(KEY_DRIVER_PREFIX + "." + dbType, driverClass).trim();

			// A host set in the properties overrides the host given in the program arguments.
			host = p.getProperty(KEY_HOST_PREFIX + "." + dbType, host).trim();
			sid = p.getProperty(KEY_SID_PREFIX + "." + dbType, sid).trim();
			port = p.getProperty(KEY_PORT_PREFIX + "." + dbType, port).trim();

			// The user name key has no type suffix, so both database types share it.
			userName = p.getProperty(KEY_USERNAME_PREFIX, userName).trim();
			password = p.getProperty(KEY_PASSWORD_PREFIX + "." + dbType, password).trim();

		} catch (Exception e) {
			logger.warn("Reading db properties failed, error:" + e.getMessage() + " using default values...");
		}

		logger.info("Getting database connection for jdbcURL = " + jdbcURL);
		String connURL = null;
		try {
			Class.forName(driverClass);
			final MessageFormat format = new MessageFormat(jdbcURL);
			// Fills {0} host, {1} port, {2} sid. With the defaults this gives
			// "jdbc:oracle:thin:@DBSERVER:1521:ttv". The port is a String, so MessageFormat
			// inserts it as-is, without number grouping.
			conn = DriverManager.getConnection(format.format(new Object[] { host, port, sid }), userName, password);
			connURL = conn.getMetaData().getURL();
		} catch (Exception e) {
			final String errMsg = "Exception occurred getting connection for jdbcURL: " + jdbcURL + " : " + e.toString();
			logger.error(errMsg, e);
			// Rethrown unchecked, so dbConn stays null and the next getDBConnection call retries.
			throw new RuntimeException(errMsg, e);
		}
		logger.info("Returning " + sid + " database connection...URL: " + connURL);
		return conn;
	}

	private static Properties loadProperties() throws IOException {
		Properties p = new Properties();
		try (InputStream in = DBUtils.class.getClassLoader().getResourceAsStream("db.properties")) {
			p.load(in);
		}
		return p;
	}

}
