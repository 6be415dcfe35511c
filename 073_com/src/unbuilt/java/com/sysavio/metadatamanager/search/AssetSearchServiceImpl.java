/*
 * Runs metadata searches by turning criteria trees into SQL with a shared query builder and
 * executing it over JDBC. Id and existence queries go through executeQuery and doWork, which open
 * and close a separate Hibernate session for each call. Full-document search instead uses the
 * transaction-bound current session and hands the query to DocumentDAOHelper. Field-value lookups
 * build an XML table query for one document in the current or revision metadata table.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.metadatamanager.DocumentDAOHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

public class AssetSearchServiceImpl
    implements AssetSearchService {
    private HibernateTemplate hibernateTemplate;
    /**
     * Static, so every instance shares one builder.
     */
    private static AssetSearchQueryBuilder asqb = new AssetSearchQueryBuilder();
	private static final Logger logger = Logger.getLogger(AssetSearchServiceImpl.class);


	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	/**
	 * Reads column 1 of each row as a long, in result order. No rows gives an empty list, not
	 * null.
	 */
	private List<Long> executeQuery(final String queryStr) {

		final List<Long> ids = new ArrayList<Long>();

		Work work = new Work() {
			public void execute(Connection conn) throws SQLException {

				PreparedStatement statement = conn.prepareStatement(queryStr);
				try {
					ResultSet results = statement.executeQuery();
					while (results.next()) {
						ids.add(results.getLong(1));
					}
				} finally {
					// Closing the statement also closes its result set under JDBC.
					statement.close();
				}
			}
		};
		doWork(work);
		return ids;
	}

	/**
	 * Each call opens a new session and closes it in finally, so the work does not run in the
	 * caller's Hibernate session. On a runtime failure the query is cancelled first. Any error
	 * from the cancel is dropped, so the original exception is the one rethrown.
	 */
	private void doWork(Work work) {
		Session session = hibernateTemplate.getSessionFactory().openSession();
		try {
			session.doWork(work);
		} catch (RuntimeException e) {
			try {
				session.cancelQuery();
			} catch (Exception e1) {
				// do nothing rethrow originally exception
			}
			throw e;
		} finally {
			session.close();
		}
	}

	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW, readOnly=true)
	public List<Document> search(ExpNode condition, boolean onlyOriginals) {
		String query = asqb.buildQueryForFullDoc(condition, onlyOriginals);
		logger.debug(query);
		// getCurrentSession binds to the new read-only transaction that REQUIRES_NEW starts, with
		// any outer transaction suspended.
		final org.hibernate.classic.Session session = hibernateTemplate.getSessionFactory().getCurrentSession();
		return DocumentDAOHelper.getDocuments(session, query);
	}

	@Override
	public Collection<Long> searchForDocId(ExpNode condition, boolean onlyOriginals) {
		// A null third argument means no general conditions are added.
		String query = asqb.buildQuery(condition, onlyOriginals, null);
		logger.debug(query);
		return executeQuery(query);
	}

	@Override
	public boolean checkExistence(ExpNode condition, boolean onlyOriginals,
			ExpNode generalConditions) {
		// Only checks whether any row matches the conditions.

		String query = asqb.buildExistenceQuery(condition, onlyOriginals,
				generalConditions);
		logger.debug(query);
		// Every matching id is fetched and the count is then compared with zero.
		return (executeQuery(query).size() > 0);
	}

	@Override
	@Transactional
	public List<String> getFieldValuesFromForRevision(String path, Long documentId) {
		return getFieldValuesHelper(path, documentId, "mdm_metadata_revision");
	}

	@Override
	@Transactional
	public List<String> getFieldValues(String fieldXpath, Long documentId) {
		return getFieldValuesHelper(fieldXpath, documentId, "mdm_metadata");
	}

	/**
	 * For path "ECMFSpec/Package/Title" and id 42, each value under /ECMFSpec/Package/Title in
	 * rows whose ECMFSpec has documentId 42 becomes one string, up to 2000 characters.
	 */
	private List<String> getFieldValuesHelper(String path, Long documentId, String tableName) {
		//select value from mdm_metadata mdm,    xmltable('for $i in /ECMFSpec/Package/Title
		//return <ROW><value>{$i}</value></ROW>' passing sys_nc_rowinfo$ columns
		//value varchar(2000) path '/ROW/value')  xtab where
		//xmlexists('$p/ECMFSpec[@documentId = 1261862003317860863 ]' passing sys_nc_rowinfo$ as "p")

		StringBuffer query = new StringBuffer("select value from ");
		query.append(tableName);
		query.append(" mdm,");
		// The path sits inside a single-quoted XQuery literal, so its quotes must be escaped.
		query.append("	xmltable('for $i in /").append(quoteLiteralContent(path));
		query.append(" \r\nreturn <ROW><value>{$i}</value></ROW>'");
		query.append("passing sys_nc_rowinfo$ ");
		//using varchar(2000)
		query.append("columns value varchar(2000) path '/ROW/value') ");
		query.append(" xtab where ");
		query.append("xmlexists('$p/ECMFSpec[@documentId = ");
		// Appended as a number literal. A null id writes the text "null".
		query.append(documentId);
		query.append(" ]' passing sys_nc_rowinfo$ as \"p\")");
		final String queryStr = query.toString();
		logger.debug(queryStr);
		final List<String> results = new ArrayList<String>();
		Work work = new Work() {
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = conn.prepareStatement(queryStr);
				try {
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						results.add(resultSet.getString(1));
					}
				} finally {
					statement.close();
				}
			}
		};

        doWork(work);
		return results;
	}

	/**
	 * Doubles each single quote, e.g. "O'Neil" becomes "O''Neil". A null input stays null.
	 */
	private static String quoteLiteralContent(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
