/*
 * Reads index.max_result_window through the index settings API, on a static transport client that
 * is created on first use and never closed. A name that resolves to several indexes, such as an
 * alias, yields the smallest of their windows.
 */
package com.ericsson.cms.search.util;

import java.io.File;

import org.apache.log4j.Logger;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsResponse;
import org.elasticsearch.common.settings.Settings;

import com.ericsson.neptune.es.CmsTransportClient;
import com.carrotsearch.hppc.cursors.ObjectObjectCursor;

/**
 * Reads settings of the Elasticsearch indexes of titles.
 */
public final class ElasticSearchSettingsUtil {

    private static final Logger logger = Logger.getLogger(ElasticSearchSettingsUtil.class);

    /** Elasticsearch's own default of index.max_result_window. */
    private static final int DEFAULT_MAX_RESULT_WINDOW = 10000;
    /**
     * Key of the setting in each index's settings.
     */
    private static final String MAX_RESULT_WINDOW = "index.max_result_window";
    private static final String PROPERTIES = "conf" + File.separator + "contentMgmt" + File.separator + "ElasticSearch.properties";

    /**
     * Shared by all callers; getClient's class lock ensures that only one is created.
     */
    private static CmsTransportClient client;

    private ElasticSearchSettingsUtil() {
    }

    /**
     * The largest from + size a search of the index (or alias) may ask for; the default when the
     * index does not set it.
     */
    public static int getIndexMaxResultWindow(String indexName) {
        GetSettingsResponse response = getClient().getTransportClient().admin().indices()
                .prepareGetSettings(indexName).get();
        Integer window = null;
        // One entry per concrete index that the name resolves to.
        for (ObjectObjectCursor<String, Settings> index : response.getIndexToSettings()) {
            String value = index.value.get(MAX_RESULT_WINDOW);
            // An index without the setting counts as the default; a non-numeric value makes
            // parseInt throw NumberFormatException.
            int indexWindow = value != null ? Integer.parseInt(value) : DEFAULT_MAX_RESULT_WINDOW;
            if (value == null) {
                logger.debug(MAX_RESULT_WINDOW + " not set on " + index.key + ", using " + DEFAULT_MAX_RESULT_WINDOW);
            }
            // Keeps the minimum; windows 10000 and 50000 give 10000.
            window = window == null ? indexWindow : Math.min(window, indexWindow);
        }
        // Null only when the response lists no index.
        if (window != null) {
            return window;
        }
        logger.debug(MAX_RESULT_WINDOW + " not set on " + indexName + ", using " + DEFAULT_MAX_RESULT_WINDOW);
        return DEFAULT_MAX_RESULT_WINDOW;
    }

    /**
     * Being static and synchronized, this locks the class, so concurrent first calls create a
     * single client.
     */
    private static synchronized CmsTransportClient getClient() {
        if (client == null) {
            client = new CmsTransportClient(System.getProperty("com.sysavio.cms.product.dir", ".") + File.separator + PROPERTIES);
        }
        return client;
    }
}
