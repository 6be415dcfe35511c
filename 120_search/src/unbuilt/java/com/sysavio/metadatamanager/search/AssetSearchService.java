package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.Asset;

import java.util.Collection;
import java.util.List;

/**
 * Service for creating the search queries and performing the search on DB.
 */
public interface AssetSearchService {

	/**
	 * Create a query from the search info, sorted by the sort field if one is given.
	 *
	 * @param assetQueryAlias the asset query alias
	 * @param sQueryAlias the s query alias
	 * @param sInfo the s info
	 * @param sortField the sort field
	 * @return the query
	 */
	public String getQuery(String assetQueryAlias, String sQueryAlias, SearchInfo sInfo, SortField sortField);
	
	/**
	 * Create a SQL query that can be used to sort assets using specified sort field.
	 *
	 * @param sortField the sort field
	 * @return the query
	 */
	public String getQuery(SortField sortField);
	
	/**
	 * Search the repository for assets matching the query passed in.
	 * 
	 * @return Collection of assets
	 */
	public Collection<Asset> search(String query);
	
	/**
	 * Search the repository for assets matching the query passed in.
	 * 
	 * @param query the query
	 * @return Collection of asset ids
	 */
	public Collection<Long> searchForAssetId(String query);
	
	/**
	 * Count on a range of values specified in the query.
	 *
	 * @param query the query
	 * @return the int
	 */
	public int count(String query);

	/**
	 * Generate a SQL query from the search fields. 
	 * 
	 * @param filters the search fields
	 *
	 * @return String
	 */
	public String getQuery(List<SearchField> filters);

	/**
	 * Gets the field revision query.
	 *
	 * @param searchInfo the search info
	 * @return the field revision query
	 */
	public String getFieldRevisionQuery(SearchInfo searchInfo);
	
	/**
	 * Get a string of SQL conditions that should be added to each asset query.
	 *
	 * @param assetSelectAlias the asset select alias
	 * @return the default asset conditions
	 */
	public String getDefaultAssetConditions(String assetSelectAlias);
}
