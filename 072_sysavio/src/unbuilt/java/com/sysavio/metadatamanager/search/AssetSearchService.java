package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

/**
 * Searches asset entries in the database.
 */
public interface AssetSearchService {

	/**
	 * Search asset entries
	 * 
	 * @param criteria search criterion
	 * @return collection of matching asset entries.  Can return an empty list
	 * if none are found
	 */
	public Collection<Asset> search(SearchCriteria criteria);

	/**
	 * Search asset entries for IDs only
	 * 
	 * @param criteria search criterion
	 * @return collection of matching asset entries by their ID.  Can return an
	 * empty list if none are found
	 */
	public Collection<Long> searchForAssetID(SearchCriteria criteria);

	/**
	 * Returns the count of matching data entries.  This is useful when leveraging
	 * the SearchCriteria#setStartingRecordNumber(int number) method
	 * 
	 * @param criteria search criterion
	 * @return number of matching entries.
	 */
	public int count(SearchCriteria criteria);
	
	/**
	 * Builds criteria for active assets under rootEntityAlias. Pass null searchInfo to skip field
	 * filtering, or null sortInfo to skip sorting.
	 */
	public SearchCriteria getCriteria(String rootEntityAlias, SearchInfo searchInfo, SortInfo sortInfo, int revision);
	
	/**
	 * Gets criteria for finding root level assets
	 * 
	 * @param rootEntityAlias
	 * @return
	 */
	public SearchCriteria getRootAssetCriteria(String rootEntityAlias);
}
