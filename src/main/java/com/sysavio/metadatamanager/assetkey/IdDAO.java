/*
 * Maintains the mdm_asset_identifier table, where each row links a root document id and an asset
 * id to that asset's identifier keys stored as JSON. Rows are written in one JDBC batch, looked up
 * or removed by document id, asset id or search criteria, and used to fetch serialized metadata
 * documents. createUniqueIndex runs the main multi-step flow. It finds groups of assets whose keys
 * collide on the given paths, logs the title ids behind them, and deletes every row in each group
 * except the lowest asset id; only then does it ask the database to build the unique index. SQL
 * text comes from PgQueryBuilder, and every query runs on the session currently bound to the
 * template's session factory.
 */
package com.sysavio.metadatamanager.assetkey;

import com.sysavio.metadatamanager.DocumentDAOHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.sql.AbstractSQLBuilder;
import com.sysavio.metadatamanager.sql.HibernateSQLQueryHelper;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.postgresql.util.PGobject;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

public class IdDAO {

	/**
	 * Source of the session factory; it must be set through setTemplate before any query method
	 * runs, since each one calls template.getSessionFactory().
	 */
	private HibernateTemplate template;

	public static String assetKeyTable = "mdm_asset_identifier";
	public static String documentIdColumn = "document_id";
	public static String assetIdColumn = "asset_id";
	public static String keysJsonColumn = "keys";
	private static final Logger logger = Logger.getLogger(IdDAO.class);
	/**
	 * Prefix for unique index names; createUniqueIndex appends the spec alias, so alias x yields
	 * idx_unique_mdm_identifier_x.
	 */
	public static String assetKeyTableUniqueIndexName = "idx_unique_mdm_identifier_";

	public static final String WARNING_MSG = "Below title(s) have duplicate identifiers, please take action to correct them: ";

	public void setTemplate(HibernateTemplate t) {
		template = t;
	}

	/**
	 * Returns true when at least one identifier row matches the criteria; the query selects a
	 * constant, so only whether the result list is empty matters.
	 */
	@Transactional
	public boolean checkKeys(SearchCriteria criteria) {
		AbstractSQLBuilder selectBuilder = PgQueryBuilder
				.getAssetUniquenessQuery(criteria);
		Session session = template.getSessionFactory()
				.getCurrentSession();
		SQLQuery query = HibernateSQLQueryHelper.createSQLQuery(session,
				selectBuilder.build(), criteria.getValueList());
		List<BigDecimal> list = HibernateSQLQueryHelper.listAndCast(query);

		return !list.isEmpty();
	}

	/**
	 * Inserts one identifier row per asset as a single JDBC batch.
	 */
	public void saveKeys(final Map<Asset, String> data) {
		AbstractSQLBuilder insertBuilder = PgQueryBuilder
				.getInsertAssetKeyQuery();

		org.hibernate.Session session = template.getSessionFactory()
				.getCurrentSession();
		session.doWork((Connection connection) -> {
			PreparedStatement ps = connection.prepareStatement(insertBuilder
					.build());
			Set<Asset> assets = data.keySet();
			try {
				for (Asset asset : assets) {
					// The keys column is json, so the value is wrapped in a PGobject
					PGobject dataObject = new PGobject();
					dataObject.setType("json");
					dataObject.setValue(data.get(asset));

					// An asset without a root is its own document, so its id fills both
					// document_id and asset_id; a child asset is filed under its root's id, which
					// lets deleteKeys remove a whole tree by one document id.
					Asset root = asset.getRoot() != null ? asset.getRoot()
							: asset;

					// Parameter indexes follow the column order document_id, asset_id, keys set in
					// PgQueryBuilder.getInsertAssetKeyQuery.
					ps.setLong(1, root.getId());
					ps.setLong(2, asset.getId());
					ps.setObject(3, dataObject);
					ps.addBatch();
				}
				// All rows go in one batch; the finally block closes the statement even when the
				// batch throws, and the exception then propagates out of doWork.
				ps.executeBatch();
			} finally {
				ps.close();
			}
		});
	}

	/**
	 * Deletes every row whose document_id equals the given root id, which covers the root asset
	 * and each child that saveKeys filed under it.
	 */
	@Transactional
	public void deleteKeys(Long rootAssetId) {
		AbstractSQLBuilder deleteBuilder = PgQueryBuilder
				.getDeleteAssetKeyByDocumentIdQuery();
		Session session = template.getSessionFactory()
				.getCurrentSession();
		SQLQuery query = HibernateSQLQueryHelper.createSQLQuery(session,
				deleteBuilder.build(), rootAssetId);
		query.executeUpdate();

	}

	/**
	 * Numeric results come back from the query as BigDecimal and are narrowed to Long before
	 * returning.
	 */
	@Transactional
	public List<Long> getDocumentId(SearchCriteria criteria) {
		AbstractSQLBuilder selectBuilder = PgQueryBuilder
				.getDocumentIdQuery(criteria);
		Session session = template.getSessionFactory()
				.getCurrentSession();
		SQLQuery query = HibernateSQLQueryHelper.createSQLQuery(session,
				selectBuilder.build(), criteria.getValueList());
		List<BigDecimal> list = HibernateSQLQueryHelper.listAndCast(query);

		return castBigDecimalToLong(list);
	}

	/**
	 * Converts each value with longValue, which drops any fraction; an empty input gives an empty
	 * list.
	 */
	private List<Long> castBigDecimalToLong(List<BigDecimal> bigDecimalList) {
		List<Long> longList = new ArrayList<Long>();
		for (BigDecimal big : bigDecimalList) {
			longList.add(big.longValue());
		}

		return longList;
	}

	/**
	 * Returns the serialized XML of each mdm_metadata document whose id appears in an identifier
	 * row matching the criteria; the criteria values fill the placeholders of the embedded
	 * subquery.
	 */
	public List<Document> getDocuments(SearchCriteria criteria) {
		String sql = PgQueryBuilder.getFullDocumentQuery(criteria).build();
		logger.info("Asset search:Search for Full Doc query = " + sql);
		return DocumentDAOHelper.getDocuments(
				template.getSessionFactory().getCurrentSession(), sql, criteria.getValueList());
	}

	/**
	 * Returns the bracketed title-id groups that were logged, or an empty string when no
	 * duplicates exist. Duplicate rows are deleted before addUniqueIndex so the grouped collisions
	 * no longer exist when the index is built.
	 */
	public String createUniqueIndex(String specAlias, Collection<String> ttvPaths) {
		logger.debug("Now handling spec : " + specAlias);
		String displayMsg = "";
		List<BigDecimal[]> duplicateAssetIds = getDuplicateAssetId(ttvPaths);
		if(!duplicateAssetIds.isEmpty()){
			// For each title id, only need disp it once.
			Set<Set<Long>> titleIds = getTitleIdsByAssetIds(duplicateAssetIds);
			displayMsg = getDisplayTitleIdMessage(titleIds);
			logger.warn(WARNING_MSG + displayMsg);
			
			// getTitleIdsByAssetIds has already reordered this list by group size; that does not
			// change the result, since each group still keeps only its first, smallest id.
			List<Long> toBeRemovedAssetIds = getToBeRemovedAssetIds(duplicateAssetIds);
			logger.info("Following Asset Id(s) are duplicate and will be removed: " + toBeRemovedAssetIds);
			deleteAssetKeyByAssetIds(toBeRemovedAssetIds);
		}
		String indexName = assetKeyTableUniqueIndexName + specAlias;
		addUniqueIndex(indexName, ttvPaths);
		return displayMsg;
	}
	
	/**
	 * Renders each title id set in brackets and joins them with commas, e.g. {{3,5},{8}} becomes
	 * [3,5],[8]; the group order follows HashSet iteration and is not fixed.
	 */
	private String getDisplayTitleIdMessage(Set<Set<Long>> idSet){
		List<String> resultMsg = new ArrayList<String>();
		for(Set<Long> ids:idSet){
			StringBuilder sb = new StringBuilder(100);
			sb.append("[");
			sb.append(StringUtils.join(ids, ","));
			sb.append("]");
			resultMsg.add(sb.toString());
		}
		return StringUtils.join(resultMsg, ",");
	}
	
	/**
	 * executeQueryForArray sorts each array ascending, so index 0 holds the lowest asset id, which
	 * is kept; e.g. group [3,7,9] yields 7 and 9 for removal.
	 */
	private List<Long> getToBeRemovedAssetIds(List<BigDecimal[]> duplicateList){
		List<Long> toBeRemoved = new ArrayList<Long>();
		for(BigDecimal[] assetIdArray:duplicateList){
			for(int i=1;i<assetIdArray.length;i++){
				toBeRemoved.add(Long.valueOf(assetIdArray[i].longValue()));
			}
		}
		return toBeRemoved;
	}
	
	/**
	 * For each duplicate group, runs one title lookup per asset id, merges the results into one
	 * sorted set, and passes it to the operator with the shared result set. The sort below
	 * reorders the caller's list in place, shortest groups first.
	 */
	private Set<Set<Long>> getTitleIdsByAssetIds(List<BigDecimal[]> assetIds){
		Set<Set<Long>> titleIdsSet = new HashSet<Set<Long>>();
		
		// Sort the list so that afterwards the operator logic could easily find title ids.
		Collections.sort(assetIds, (o1, o2) -> { return o1.length - o2.length; });
		GetAllTitleListOperator operator = new GetAllTitleListOperator();
		for(BigDecimal[] ids: assetIds){
			Set<Long> titleIds = new TreeSet<Long>();
			for(BigDecimal id:ids){
				titleIds.addAll(getTitleIdByAssetId(id));
			}
			operator.addTitleIdListIntoResultSet(titleIdsSet, titleIds);
		}
		return titleIdsSet;
	}

	/**
	 * Joins titles on mdmdocid equal to the document_id of this asset's identifier row, so one
	 * asset can map to zero or several title ids.
	 */
	@Transactional
	public List<Long> getTitleIdByAssetId(BigDecimal id){
		AbstractSQLBuilder selectBuilder = PgQueryBuilder.getTitleIdFromAssetIdQuery();
		Session session = template.getSessionFactory().getCurrentSession();
		SQLQuery query = HibernateSQLQueryHelper.createSQLQuery(session, selectBuilder.build(), id);
		List<BigDecimal> list = HibernateSQLQueryHelper.listAndCast(query);
		return castBigDecimalToLong(list);
	}
	
	/**
	 * Each element is one group of asset ids that share equal, non-empty values on every given
	 * path, with at least two members.
	 */
	@Transactional
	public List<BigDecimal[]> getDuplicateAssetId(Collection<String> ttvPaths){
		AbstractSQLBuilder selectBuilder = PgQueryBuilder.getDuplicateAssetIdQuery(ttvPaths);
		return executeQueryForArray(selectBuilder.build());
	}
	
	/**
	 * Removes only this asset's own row and leaves the other rows of the same document.
	 */
	@Transactional
	public void deleteAssetKeyByAssetId(Long assetId) {
		AbstractSQLBuilder deleteBuilder = PgQueryBuilder
				.getDeleteAssetKeyByAssetIdQuery();
		Session session = template.getSessionFactory().getCurrentSession();
		SQLQuery query = HibernateSQLQueryHelper.createSQLQuery(session, deleteBuilder.build(), assetId);
		query.executeUpdate();
	}
	
	/**
	 * Issues one delete statement per id; an empty list does nothing.
	 */
	public void deleteAssetKeyByAssetIds(List<Long> toBeRemovedAssetIds){
		for(Long toBeRemoved:toBeRemovedAssetIds){
			deleteAssetKeyByAssetId(toBeRemoved);
		}
	}
	
	/**
	 * Expects the first column of each row to be an array of asset ids and returns one sorted
	 * array per row; getToBeRemovedAssetIds relies on that order to keep the lowest id.
	 */
	private List<BigDecimal[]> executeQueryForArray(final String queryStr){
		final List<BigDecimal[]> ids = new ArrayList<BigDecimal[]>();

		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = conn.prepareStatement(queryStr);
				try {
					ResultSet results = statement.executeQuery();
					while (results.next()) {
						Array array = results.getArray(1);
						BigDecimal[] assetIds = (BigDecimal[]) array.getArray();
						// Sort from small to large.
						Arrays.sort(assetIds);
						ids.add(assetIds);
					}
				} finally {
					statement.close();
				}
			}
		};

		Session session = template.getSessionFactory().getCurrentSession();
		session.doWork(work);
		return ids;
	}
	
	/**
	 * Runs the index-creating database function and checks the first column of its first row. A
	 * non-zero value only logs a warning, so a failed creation raises nothing to
	 * createUniqueIndex, and zero or no row counts as success.
	 */
	private void addUniqueIndex(String indexName, Collection<String> ttvPaths){
		final String sql = PgQueryBuilder.getCreateUniqueIndexOnIdentifiersQuery(indexName, ttvPaths);
		logger.debug(sql);
		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				PreparedStatement ps = conn.prepareStatement(sql);
				try {
					ResultSet rs = ps.executeQuery();
					if (rs.next()) {
						int value = rs.getInt(1);
						if (value != 0) {
							logger.warn("Create unique index is NOT successful, please check wfs.install_table for details.");
						}
					}
				} finally {
					ps.close();
				}
			}
		};
		Session session = template.getSessionFactory().getCurrentSession();
		session.doWork(work);
	}
	
	/**
	 * Drops each named index in turn on one statement; if exists makes names with no matching
	 * index pass without error.
	 */
	public void deleteIndexes(Set<String> indexNames){
		Work work = new Work(){
			@Override
			public void execute(Connection conn) throws SQLException {
				String dropIndexSql = "drop index if exists %s";
				Statement st = conn.createStatement();
				try{
					for(String name:indexNames){
						st.execute(String.format(dropIndexSql, name));
					}
				}finally{
					st.close();
				}
			}
		};
		Session session = template.getSessionFactory().getCurrentSession();
		session.doWork(work);
	}
}
