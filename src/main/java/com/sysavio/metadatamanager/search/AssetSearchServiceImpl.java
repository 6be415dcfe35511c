/*
 * Searches assets. Full-document and id searches go through a new AssetKeyHandler over the IdDAO
 * on each call. Existence checks and field-value lookups get a SearchQuery from the
 * QueryBuilderFactory's asset builder and run it as Hibernate Work in doWork, on a session opened
 * just for that call. The three collaborators are injected through the setters and must be set
 * before any search.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.metadatamanager.assetkey.AssetKeyHandler;
import com.sysavio.metadatamanager.assetkey.IdDAO;
import com.sysavio.metadatamanager.model.SearchCriteria;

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

public class AssetSearchServiceImpl implements AssetSearchService {

	private HibernateTemplate hibernateTemplate;
	private QueryBuilderFactory queryBuilderFactory;
	private IdDAO assetIdDAO;

	private static final Logger logger = Logger
			.getLogger(AssetSearchServiceImpl.class);

	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	public void setQueryBuilderFactory(QueryBuilderFactory queryBuilderFactory) {
		this.queryBuilderFactory = queryBuilderFactory;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	public void setAssetIdDAO(IdDAO assetIdDAO) {
		this.assetIdDAO = assetIdDAO;
	}

	/**
	 * Binds the parameters 1-based in list order, so their count and order must match the "?"
	 * markers the builder wrote. The caller closes the statement.
	 */
	private static PreparedStatement prepare(Connection conn, SearchQuery query) throws SQLException {
		PreparedStatement statement = conn.prepareStatement(query.getSql());
		List<Object> parameters = query.getParameters();
		for (int i = 0; i < parameters.size(); i++) {
			statement.setObject(i + 1, parameters.get(i));
		}
		return statement;
	}

	/**
	 * Returns column 1 of every row as a long. The list is filled inside the Work and read only
	 * after doWork returns.
	 */
	private List<Long> executeQuery(final SearchQuery queryStr) {
		final List<Long> ids = new ArrayList<Long>();

		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = prepare(conn, queryStr);
				try {
					// The result set is not closed here; closing the statement in finally releases
					// it.
					ResultSet results = statement.executeQuery();
					while (results.next()) {
						ids.add(results.getLong(1));
					}
				} finally {
					statement.close();
				}
			}
		};
		doWork(work);
		return ids;
	}

	/**
	 * Runs the given work on a new session; on failure the running query is
	 * cancelled and the exception rethrown.
	 */
	private void doWork(Work work) {
		// The session opened here is separate from any session bound to the current thread, and it
		// is always closed in finally.
		Session session = hibernateTemplate.getSessionFactory().openSession();
		try {
			session.doWork(work);
		} catch (RuntimeException e) {
			try {
				// A failure to cancel is only logged, so the exception rethrown is still the
				// original one.
				session.cancelQuery();
			} catch (Exception e1) {
				logger.error(e1);
			}
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * Returns a list of XML Documents with assetkeys and their values for the
	 * search criteria input by the user in full text search.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW, readOnly = true)
	public List<Document> search(SearchCriteria assetKeyMap) {
		AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);

		// The timing is used only for the debug log below.
		long start = System.currentTimeMillis();
		List<Document> docs = akHandler.searchForFullDoc(assetKeyMap);

		if (logger.isDebugEnabled()) {
			logger
					.debug("searchForFullDoc t="
							+ (System.currentTimeMillis() - start)
							+ " ms");
		}
		return docs;
	}

	/**
	 * Returns a list of asset IDs for the search criteria input by the user in full
	 * text search.
	 */
	@Override
	public Collection<Long> searchForDocId(SearchCriteria keyMap) {
		AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);

		long start = System.currentTimeMillis();

		Collection<Long> ids = akHandler.searchForDocId(keyMap);

		// Like search, but yields only the matching asset ids, not documents.
		if (logger.isDebugEnabled())
			logger.debug("searchForDocId t="
					+ (System.currentTimeMillis() - start) + " ms");
		return ids;
	}

	@Override
	public boolean checkExistence(ExpNode condition, boolean onlyOriginals,
			ExpNode generalConditions) {
		// Only checks whether any row matches the conditions.
		SearchQuery query = queryBuilderFactory.getAssetSearchQueryBuilder().buildExistenceQuery(condition, onlyOriginals,
				generalConditions);
		logger.debug(query);
		// Every matching id is fetched; the result is true as soon as at least one row came back.
		return (executeQuery(query).size() > 0);
	}

	@Override
	@Transactional
	public List<String> getFieldValuesFromForRevision(String path, Long documentId) {
		// Uses the same table name as MDMTable.REVISION, so values come from every saved revision
		// of the document.
		return getFieldValuesHelper(path, documentId, "mdm_metadata_revision");
	}
	
	@Override
	@Transactional
	public List<String> getFieldValues(String fieldXpath, Long documentId) {
		// Uses the same table name as MDMTable.MASTER, the table of latest original documents.
		return getFieldValuesHelper(fieldXpath, documentId, "mdm_metadata");
	}
	
	private List<String> getFieldValuesHelper(String path, Long documentId, String tableName) {
		// The table name goes to the builder, so one query shape serves both tables.
		final SearchQuery queryStr = queryBuilderFactory.getAssetSearchQueryBuilder().buildGetFieldValuesQuery(path, documentId, tableName);
		logger.debug(queryStr);
		
		final List<String> results = new ArrayList<String>();
		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = prepare(conn, queryStr);
				try {
					ResultSet resultSet = statement.executeQuery();
					while (resultSet.next()) {
						// For an SQL NULL, getString yields null, and that null is kept as a list
						// entry.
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

}
