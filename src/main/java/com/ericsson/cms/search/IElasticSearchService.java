package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.workflow.core.service.Service;

/**
 * Searches the Elasticsearch title indexes (found through the ServiceRegistry).
 */
public interface IElasticSearchService extends Service {

    /** The titles that match the criteria tree, with the columns or fields the parameters name. */
    TitleSearchResult advancedSearch(ExpNode rootNode, SearchParameters params);
}
