/*
 * Persistence contract for saved title searches: save one, fetch one by id with
 * TitleSearchNotFoundException declared, list a user's searches filtered by visibility and
 * criteria mode with a first-result offset and a result cap, and delete either by one id or by a
 * set of integer ids.
 */
package com.sysavio.cms.title.search;

import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public interface ITitleSearchPersistenceService extends Service {

		public void saveTitleSearch(TitleSearch titleSearch);
		
		public TitleSearch getTitleSearch(final Serializable id) throws TitleSearchNotFoundException;
	
		public List<TitleSearch> getTitleSearchByUserName(String userName, boolean visible, CriteriaMode type, int firstResult, int maxResults);
		 
		public void deleteTitleSearch(final Serializable id);

		public void deleteTitleSearches(final Set<Integer> ids);
}
