package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

/**
 * Title search service.
 */
public class TitleSearchService implements ITitleSearchService {

    @Transactional
    public TitleSearchResult getSearchResult(SearchCriteria criteria) {
        return fetchSearchResult(criteria);
    }

    /**
     * Returns title search result based on the {@link com.sysavio.workflow.util.SearchCriteria} passed to the search service.
     * The provider id parameter, if present, selects the provider of the search strategy.
     *
     * @param criteria SearchCriteria instance describing search parameters
     *
     * @return TitleSearchResult containing search result
     */
    private TitleSearchResult fetchSearchResult(SearchCriteria criteria) {
        // The strategy is resolved once and used for both the search and the count, because
        // resolving it takes the provider id out of the criteria until the strategy is done.
        ValueParameter providerId = getProviderId(criteria);
        ITitleSearchStrategy searchStrategy = getTitleSearchStrategy(criteria);
        try {
            return new TitleSearchResult(searchStrategy.search(criteria), searchStrategy.count(criteria));
        } finally {
            restoreProviderId(criteria, providerId);
        }
    }

    @Transactional
    public int count(SearchCriteria criteria) {
        return fetchCount(criteria);
    }

    /**
     * Returns search result count for the query made from the {@link com.sysavio.workflow.util.SearchCriteria} passed to the search service.
     * The provider id parameter, if present, selects the provider of the search strategy.
     *
     * @param criteria SearchCriteria instance describing search parameters
     *
     * @return search result count.
     */
    private int fetchCount(SearchCriteria criteria) {
        ValueParameter providerId = getProviderId(criteria);
        ITitleSearchStrategy searchStrategy = getTitleSearchStrategy(criteria);
        try {
            return searchStrategy.count(criteria);
        } finally {
            restoreProviderId(criteria, providerId);
        }
    }

    @Transactional
    public Collection<Title> search(SearchCriteria criteria) {
        return fetchSearch(criteria);
    }

    private Collection fetchSearch(SearchCriteria criteria) {
       ValueParameter providerId = getProviderId(criteria);
       ITitleSearchStrategy searchStrategy = getTitleSearchStrategy(criteria);
       try {
           return searchStrategy.search(criteria);
       } finally {
           restoreProviderId(criteria, providerId);
       }
    }

    /**
     * Picks the strategy from the provider named by the provider id parameter, or from the default
     * provider when there is none.
     */
    private ITitleSearchStrategy getTitleSearchStrategy(SearchCriteria criteria) {
        ValueParameter providerId = criteria.getParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), ValueParameter.class);
        ITitleProviderRegistry registry = ServiceRegistry.getDefault().lookup(ITitleProviderRegistry.class);
        ITitleSearchStrategy searchStrategy;
        
        if (providerId == null) {
            // use default provider
            searchStrategy = registry.getDefaultProvider().getSearchStrategy();
        } else {

            // The provider id is removed before the strategy sees the criteria; the caller puts
            // it back once the strategy is done, so the same criteria can be passed in again.
            criteria.removeParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString());

            // Provider ids are looked up as strings, so a non-string value is converted first.
            String id = providerId.getValue().toString();
            searchStrategy = registry.getProvider(id).getSearchStrategy();
        }
        return searchStrategy;
    }

    private ValueParameter getProviderId(SearchCriteria criteria) {
        return criteria.getParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), ValueParameter.class);
    }

    private void restoreProviderId(SearchCriteria criteria, ValueParameter providerId) {
        if (providerId != null) {
            criteria.addParameter(providerId);
        }
    }

    public String getServiceName() {
        return "Title Search";
    }

    public void start() {
    }

    public void stop() {
    }
}
