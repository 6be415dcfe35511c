package com.sysavio.content.contentclass.util;

import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.transaction.JDBCTransactionFactory;

/**
 * Opens and closes the Hibernate session factory for the command-line tools, which run outside
 * the application server: the PMM mappings of hibernate.cfg.xml on the database that
 * db.properties names (as com.ericsson.converter.util.DBUtils reads it), with local JDBC
 * transactions. HibernateContext takes it as the "sessionFactory" bean of the Spring context
 * HibernateUtil.xml.
 */
public class HibernateUtil {

	private static final String CONTEXT = "com/sysavio/content/contentclass/util/HibernateUtil.xml";

	private static final String CONFIGURATION = "/com/sysavio/watchpoint/pmm/dao/hibernate/hibernate.cfg.xml";

	private HibernateUtil() {
	}

	public static void initHibernate() {
		// Built anew each time, so that HibernateContext takes this factory even where another
		// context of the same JVM was built before.
		new ApplicationContextHelper(new String[] { CONTEXT });
		HibernateContext.getContext().initializeContext();
	}

	public static void closeHibernate() {
		HibernateContext.getContext().closeContext();
	}

	/**
	 * The factory method of the "sessionFactory" bean.
	 */
	public static SessionFactory buildSessionFactory() throws IOException {
		Properties db = new Properties();
		try (InputStream in = HibernateUtil.class.getClassLoader().getResourceAsStream("db.properties")) {
			db.load(in);
		}
		String type = db.getProperty("db.type").trim();
		Configuration configuration = new Configuration().configure(CONFIGURATION);
		configuration.getProperties().remove(Environment.DATASOURCE);
		configuration.getProperties().remove(Environment.TRANSACTION_MANAGER_STRATEGY);
		configuration.setProperty(Environment.DRIVER, db.getProperty("driver." + type).trim());
		configuration.setProperty(Environment.URL, MessageFormat.format(db.getProperty("url." + type).trim(),
				db.getProperty("host." + type).trim(), db.getProperty("port." + type).trim(), db.getProperty("sid." + type).trim()));
		configuration.setProperty(Environment.USER, db.getProperty("username").trim());
		configuration.setProperty(Environment.PASS, db.getProperty("password." + type).trim());
		configuration.setProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS, "thread");
		configuration.setProperty(Environment.TRANSACTION_STRATEGY, JDBCTransactionFactory.class.getName());
		// No Bean Validation provider outside the server.
		configuration.setProperty("javax.persistence.validation.mode", "none");
		return configuration.buildSessionFactory();
	}
}
