/*
 * Builds native SQL search text from SearchInfo fields and runs such text through Hibernate to
 * count matches, list asset ids or load Asset objects. Each field's subquery comes from
 * AssetFieldQueryBuilder or FileQueryBuilder, and the subqueries are chained with INTERSECT or
 * UNION, optionally left-joined to a sort query. The getQuery forms only produce strings; count,
 * search and searchForAssetId execute them. search first collects ids from the native rows, then
 * loads the assets by HQL and returns them in the native result order.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.search.builder.JoinOperator;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.builder.QueryOperators;
import com.sysavio.metadatamanager.searchimpl.querybuilder.AssetFieldQueryBuilder;
import com.sysavio.metadatamanager.searchimpl.querybuilder.AssetQueryBuilder;
import com.sysavio.metadatamanager.searchimpl.querybuilder.FileQueryBuilder;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of the AssetSearchService
 */
public class AssetSearchServiceImpl implements AssetSearchService{

	/**
	 * The only state; it must be set before count, search or searchForAssetId, which all execute
	 * through it.
	 */
	private HibernateTemplate hibernateTemplate; 
	static final private  Logger logger = Logger
			.getLogger(AssetSearchServiceImpl.class); 

	/**
	 * Gets the hibernate template.
	 *
	 * @return the hibernate template
	 */
	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	/**
	 * Sets the hibernate template.
	 *
	 * @param hibernateTemplate the hibernate template
	 */
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.search.AssetSearchService#count(java.lang.String)
	 */
	@Override
	@Transactional
	public int count(String query) {
		// Wraps the search as a derived table aliased assets and counts its search-asset column,
		// so the given query must select that column.
		final String countQueryAlias = "assets";
        final String countQuery = QueryConstants.SELECT + QueryConstants.COUNT
                + QueryConstants.START_PARENTHESIS + AssetFieldQueryBuilder.SEARCH_ASSET_SELECT_ALIAS 
                + QueryConstants.END_PARENTHESIS + QueryConstants.SPACE  
                + QueryConstants.FROM + QueryConstants.START_PARENTHESIS + query + QueryConstants.END_PARENTHESIS 
                + QueryConstants.SPACE + countQueryAlias;
        
        // The native count is cast to BigDecimal; intValueExact below throws ArithmeticException
        // if it has a fraction or exceeds int range.
        BigDecimal count = (BigDecimal) getHibernateTemplate().execute(new HibernateCallback() {
                    @Override
                    public Object doInHibernate(Session session)
                            throws HibernateException, SQLException {
                        Query q = session.createSQLQuery(countQuery);
                        return q.uniqueResult();
                    }
        });

        return count.intValueExact();
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.search.AssetSearchService#getQuery(java.lang.String, java.lang.String, com.sysavio.metadatamanager.search.SearchInfo, com.sysavio.metadatamanager.search.SortField)
	 */
	public String getQuery(String searchQueryAlias, String sortQueryAlias, SearchInfo searchInfo, SortField sortField) {
		// Delegates with the field-revision flag off; getFieldRevisionQuery is the form that turns
		// it on.
		return getQuery(searchQueryAlias, sortQueryAlias, searchInfo, sortField, false);
	}
	
	/**
	 * Gets the query.
	 *
	 * @param searchQueryAlias the search query alias
	 * @param sortQueryAlias the sort query alias
	 * @param searchInfo the search info
	 * @param sortField the sort field
	 * @param getOnlyFieldRevision the get only field revision
	 * @return the query
	 */
	private String getQuery(String searchQueryAlias, String sortQueryAlias, SearchInfo searchInfo, SortField sortField, boolean getOnlyFieldRevision) {
		AssetFieldQueryBuilder assetFieldQueryBuilder = new AssetFieldQueryBuilder(getOnlyFieldRevision);
		StringBuilder query = new StringBuilder();
		
		// With no search info but a sort field, the result is only the sort query over the
		// search-asset alias; otherwise searchInfo must be non-null.
		if(searchInfo == null && sortField != null) {
			return assetFieldQueryBuilder.getSortQuery(sortField, AssetFieldQueryBuilder.SEARCH_ASSET_SELECT_ALIAS, false);
		}
		List<SearchField> searchFields = searchInfo.getFields();
		getQueryHelper(searchFields, query, assetFieldQueryBuilder);
		// Without a sort, the query is the combined field subqueries as built.
		if(sortField == null) {
			return query.toString();
		} else {
			String sortAlias = "sortTree";
			String searchAlias = "searchTree";
			StringBuilder searchSortQuery = new StringBuilder();
			// Selects the search-asset column and the sort column from the search wrapped as
			// searchTree, LEFT JOINed to the sort query as sortTree on equal asset ids, so matches
			// without a sort value are kept. The sort query selects the sort alias so the ON
			// clause can compare the two columns.
			searchSortQuery.append(QueryConstants.SELECT + AssetFieldQueryBuilder.SEARCH_ASSET_SELECT_ALIAS + QueryConstants.COMMA +  
					SortField.ALIAS + QueryConstants.SPACE +
					QueryConstants.FROM + QueryConstants.SPACE + QueryConstants.START_PARENTHESIS + query.toString() + 
					QueryConstants.END_PARENTHESIS + QueryConstants.SPACE + searchAlias);
			
			searchSortQuery.append(QueryConstants.SPACE + QueryConstants.LEFT_JOIN + QueryConstants.START_PARENTHESIS);
			
			searchSortQuery.append(assetFieldQueryBuilder.getSortQuery(sortField, AssetFieldQueryBuilder.SORT_ASSET_SELECT_ALIAS, false) 
					+ QueryConstants.END_PARENTHESIS);
			
			searchSortQuery.append(QueryConstants.SPACE + sortAlias + QueryConstants.SPACE + QueryConstants.ON + 
					QueryConstants.SPACE + QueryConstants.START_PARENTHESIS + getSearchSortJoin(searchAlias, sortAlias) +
					QueryConstants.END_PARENTHESIS);
			
			return searchSortQuery.toString();
		}
	}
	/**
	 * Appends the sub queries of the search fields to the query.
	 *
	 * @param searchFields the search fields
	 * @param query the query
	 * @param assetFieldQueryBuilder the asset field query builder
	 */
	private void getQueryHelper(List<SearchField> searchFields, StringBuilder query, AssetFieldQueryBuilder assetFieldQueryBuilder){
		// Files go through FileQueryBuilder, nested lists recurse inside parentheses, and any
		// other field goes through the asset field builder; an empty list appends nothing.
		FileQueryBuilder fileQueryBuilder = new FileQueryBuilder();
		Iterator<SearchField> iterator = searchFields.iterator();
		while(iterator.hasNext()){
			SearchField field = iterator.next();
			if(field instanceof FileInfo){
				query.append(fileQueryBuilder.getSearchSubQuery((FileInfo)field));
			} else if (field instanceof SearchFieldList) {
				SearchFieldList sfi = (SearchFieldList)field;
				query.append(QueryConstants.SPACE);
				query.append(QueryConstants.START_PARENTHESIS);
				getQueryHelper(sfi.getSubFields(), query, assetFieldQueryBuilder);
				query.append(QueryConstants.END_PARENTHESIS);
				query.append(QueryConstants.SPACE);
			} else {
				query.append(assetFieldQueryBuilder.getSearchSubQuery(field, false, true, true));
			}
			// The operator after a field comes from that field's own isConjunction flag, INTERSECT
			// when true, UNION otherwise, so the last field's flag is unused. E.g. a(conjunction),
			// b, c gives qa INTERSECT qb UNION qc.
			if(iterator.hasNext()){
				query.append(QueryConstants.SPACE);
				JoinOperator operator = field.isConjunction() ? JoinOperator.INTERSECT: JoinOperator.UNION;
				query.append(operator.name());
				query.append(QueryConstants.SPACE);
			}
		}
	}
	
	/**
	 * Gets the search sort join.
	 *
	 * @param searchAlias the search alias
	 * @param sortAlias the sort alias
	 * @return the search sort join
	 */
	private String getSearchSortJoin(String searchAlias, String sortAlias){
		StringBuilder join = new StringBuilder();
		
		// Gives searchAlias.<search column> = sortAlias.<sort column>, using the EQUAL operator's
		// text.
		join.append(searchAlias + QueryConstants.PERIOD + AssetFieldQueryBuilder.SEARCH_ASSET_SELECT_ALIAS
				+ QueryOperators.EQUAL.toString() + sortAlias + QueryConstants.PERIOD + AssetFieldQueryBuilder.SORT_ASSET_SELECT_ALIAS);
		
		return join.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.search.AssetSearchService#getQuery(java.util.List)
	 */
	@Override
	public String getQuery(List<SearchField> filters) {
		// Wraps the filters in a fresh SearchInfo with no sort, so the result is only the combined
		// subqueries.
		SearchInfo info= new SearchInfo();
		info.setFields(filters);
		return getQuery("", "", info , null);

	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.search.AssetSearchService#getFieldRevisionQuery(com.sysavio.metadatamanager.search.SearchInfo)
	 */
	@Override
	public String getFieldRevisionQuery(
			SearchInfo searchInfo) {
		// Same field chaining as getQuery, but with the builder's field-revision flag on and no
		// sort.
		return getQuery("", "", searchInfo, null, true);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.search.AssetSearchService#search(java.lang.String)
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW, readOnly=true)
	public Collection<Asset> search(final String query) {
		
		// Runs the query as native SQL in a new read-only transaction.
		List<?> result = (List<?>) getHibernateTemplate().executeWithNativeSession(new HibernateCallback() {
            @Override
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
                Query q = session.createSQLQuery(query);
                return q.list();
            }
		});
        
		// Returning early avoids building an IN clause with no ids.
		if(result.size() == 0) return new ArrayList<Asset>();
		// The LinkedHashMap keeps ids in first-seen row order and drops repeats; null values are
		// placeholders until the assets load.
		Map<Long, Asset> assets = new LinkedHashMap<Long, Asset>();
        for(int i =0;i < result.size(); i++){
        	// A one-column result gives BigDecimal rows; wider rows are arrays whose first
        	// BigDecimal column is taken as the id, e.g. ["x", 42, 7] yields 42.
        	if(!(result.get(i) instanceof BigDecimal)) {
        		Object [] cols = (Object []) result.get(i);
        		for(int j = 0; j < cols.length; j++) {
        			if(cols[j] instanceof BigDecimal) {
        				assets.put(Long.valueOf(cols[j].toString()), null);
        				break;
        			}
        		}
        	} else {
	        	BigDecimal id = (BigDecimal) result.get(i);
	        	assets.put(Long.valueOf(id.toString()), null);
        	}
        }
    				
		// Ids are joined by commas, e.g. 42 and 7 give FROM Asset a WHERE a.id in (42,7).
		StringBuilder assetIds = new StringBuilder();	
		Iterator<Long> keys = assets.keySet().iterator();
		while(keys.hasNext()){
			Long assetId = keys.next();
			if(assetIds.length() > 0) {
				assetIds.append(QueryConstants.COMMA);
			}
			assetIds.append(assetId.toString());
		}
		final String queryStr = "FROM Asset a WHERE a.id in " + 
		QueryConstants.START_PARENTHESIS +  assetIds.toString()  + QueryConstants.END_PARENTHESIS;
		
		List<?> matchingAssets = (List<?>) getHibernateTemplate().executeWithNativeSession(new HibernateCallback() {
            @Override
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// The filter is enabled on this session before the HQL query runs, with
				// revisionParam set to Integer.MAX_VALUE.
				session.enableFilter("relationRevisionFilter").setParameter("revisionParam",
						Integer.MAX_VALUE);
                Query q = session.createQuery(queryStr);
                return q.list();
            }
		});
		
		// Each asset loads its complete tree, from its root when it has one. put replaces the
		// placeholder, so output keeps the native order, and an id the HQL query doesn't return
		// stays as a null entry.
		for(Asset a : (List<Asset>) matchingAssets) {
			if(a.getRoot() != null) {
				a.getRoot().loadCompleteTree();
			} else {
				a.loadCompleteTree();
			}
			assets.put(a.getId(), a);
		}
		
		return new ArrayList<Asset>(assets.values());
	}
	
	/**
	 * Same id extraction as search but into a list, so duplicates and row order are kept and no
	 * Asset is loaded; rows that are neither BigDecimal nor arrays, and arrays without a
	 * BigDecimal column, are skipped.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW, readOnly=true)
	public Collection<Long> searchForAssetId(final String query) {
		List<?> result = (List<?>) getHibernateTemplate().executeWithNativeSession(new HibernateCallback() {
            @Override
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
                Query q = session.createSQLQuery(query);
                return q.list();
            }
		});
        
        List<Long> assetIds = new ArrayList<Long>();
        for(int i =0; i < result.size(); i++){
        	if(result.get(i) instanceof BigDecimal) {
	        	BigDecimal id = (BigDecimal) result.get(i);
	        	assetIds.add(Long.valueOf(id.toString()));
        	} else if(result.get(i) instanceof Object[]) {
        		Object [] cols = (Object []) result.get(i);
        		for(int j = 0; j < cols.length; j++) {
        			if(cols[j] instanceof BigDecimal) {
        				assetIds.add(Long.valueOf(cols[j].toString()));
        				break;
        			}
        		}
        	}
        }
        return assetIds;
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.search.AssetSearchService#getDefaultAssetConditions(java.lang.String)
	 */
	@Override
	public String getDefaultAssetConditions(String alias) {
		// Delegates to a new AssetQueryBuilder for the default conditions on the given alias.
		AssetQueryBuilder qb = new AssetQueryBuilder();
		return qb.getDefaultConditions(alias);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.search.AssetSearchService#getQuery(com.sysavio.metadatamanager.search.SortField)
	 */
	@Override
	public String getQuery(SortField sortField) {
		// Sort-only query over the search-asset alias with the field-revision flag off and the
		// last getSortQuery flag true, unlike the false used inside getQuery.
		AssetFieldQueryBuilder assetFieldQueryBuilder = new AssetFieldQueryBuilder(false);
		return assetFieldQueryBuilder.getSortQuery(sortField, AssetFieldQueryBuilder.SEARCH_ASSET_SELECT_ALIAS, true);
	}

}
