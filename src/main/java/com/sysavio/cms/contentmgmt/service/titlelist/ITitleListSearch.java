package com.sysavio.cms.contentmgmt.service.titlelist;

import com.sysavio.watchpoint.pmm.entities.TitleList;

import javax.ejb.Local;

/**
 * Local EJB view for finding title lists, either a page at a time or by name. A paged search
 * returns a TitleListSearchResult, which carries a total count alongside the lists.
 */
@Local
public interface ITitleListSearch {

	/**
	 * Get a list of title lists for a provided set of search criteria.
	 * 
	 * @param page          The page number
	 * @param pageSize      The number of items to return on each page
	 * @param searchoption  The search option to use
	 * @param includeDetail Include full details in results
	 * @return the list of title list results.
	 */
	public TitleListSearchResult getTitleLists(int page, int pageSize, String searchoption, boolean includeDetail);

	/**
	 * Return title list by name and not by ID
	 * 
	 * @param titleListName
	 * @return TitleList
	 */
	public TitleList getTitleList(String titleListName);

}
