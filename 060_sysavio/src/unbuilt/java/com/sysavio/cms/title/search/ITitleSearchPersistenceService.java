package com.sysavio.cms.title.search;

import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;

/**
 * Stores saved title searches keyed by a Serializable id. Listing is scoped to one user and
 * criteria mode and paged by from and maxResults, with from starting at zero.
 */
public interface ITitleSearchPersistenceService extends Service {
	
	/**
	 * Saves a title search in Persistence Storage
	 * @param titleSearchInstance
	 */
	public void saveTitleSearch(TitleSearch titleSearchInstance);
	
	/**
	 * Retrieves a Title Search instance from Persistence Storage
	 * @param titleSearchId
	 * @throws TitleSearchNotFoundException
	 */
	public TitleSearch getTitleSearch(Serializable titleSearchId) throws TitleSearchNotFoundException;
	
	/**
	 * retrieve a list of TitleSearches by Criteria mode
	 * @param userName - logged user name
	 * @param includeAllCopies - include all copies search option
	 * @param criteriaMode - user selected criteria mode
	 * @param from - starting index of Search results [0...n]
	 * @param maxResults - max results we need 
	 */
	public List<TitleSearch> getTitleSearchByUserName(String userName,boolean includeAllCopies,CriteriaMode criteriaMode, int from,int maxResults);
	
	/**
	 * Delete Title Search by Id
	 * @param id
	 */
	public void deleteTitleSearch(Serializable id);
	
}
