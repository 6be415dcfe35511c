package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

/**
 * Searches titles through the provider that the criteria name (the default one otherwise).
 */
public interface ITitleSearchService extends Service {

    TitleSearchResult getSearchResult(SearchCriteria criteria);

    Collection<Title> search(SearchCriteria criteria);

    int count(SearchCriteria criteria);
}
