/*
 * Declares persistence operations for saved title searches: storing one, fetching it by id,
 * listing a user's searches per criteria mode with paging and ordering, and deleting searches or
 * expression trees.
 */
package com.sysavio.cms.title.search;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public interface ITitleSearchPersistenceService extends Service {
	
    void saveTitleSearch(TitleSearch search);
    
    void deleteExpNode(ExpNode root);
    
    TitleSearch getTitleSearch(Serializable id) throws TitleSearchNotFoundException;
    
    List<TitleSearch> getTitleSearchByUserName(String userName, boolean orderByCreatedonDesc, CriteriaMode criteriaMode, int firstResult, int maxResults);
    
    void deleteTitleSearch(Serializable id);
    
    /**
     * Takes integer ids, while the single-search methods accept any Serializable id.
     */
    void deleteTitleSearches(Set<Integer> searches);
}
