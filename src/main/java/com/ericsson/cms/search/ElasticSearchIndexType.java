package com.ericsson.cms.search;

/**
 * The title indexes of Elasticsearch: master titles and site titles.
 */
public enum ElasticSearchIndexType {
    MASTER,
    SITE
}
