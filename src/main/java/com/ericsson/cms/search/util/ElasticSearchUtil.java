package com.ericsson.cms.search.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.sysavio.cms.titlefilter.CriteriaMode;

/**
 * Names of the Elasticsearch title indexes and of their per-site fields. The index names come
 * from elasticsearch.index.master and elasticsearch.index.site of
 * ${com.sysavio.cms.product.dir}/conf/contentMgmt/ElasticSearch.properties (defaults master_titles
 * and site_titles).
 */
public final class ElasticSearchUtil {

    private static final Logger logger = Logger.getLogger(ElasticSearchUtil.class);

    private static final String PROPERTIES = "conf" + File.separator + "contentMgmt" + File.separator + "ElasticSearch.properties";
    private static final String MASTER_INDEX_KEY = "elasticsearch.index.master";
    private static final String SITE_INDEX_KEY = "elasticsearch.index.site";
    private static final String DEFAULT_MASTER_INDEX = "master_titles";
    private static final String DEFAULT_SITE_INDEX = "site_titles";
    private static final String SITE_STATUS_UPDATED_TIME = "statusUpdatedTime";

    private ElasticSearchUtil() {
    }

    /** The index that a search in the criteria mode runs on: site titles, else master titles. */
    public static String getElasticSearchIndexName(CriteriaMode criteriaMode) {
        return getElasticSearchIndexName(criteriaMode == CriteriaMode.SITE ? ElasticSearchIndexType.SITE
                : ElasticSearchIndexType.MASTER);
    }

    public static String getElasticSearchIndexName(ElasticSearchIndexType type) {
        Properties properties = readProperties();
        if (type == ElasticSearchIndexType.SITE) {
            return properties.getProperty(SITE_INDEX_KEY, DEFAULT_SITE_INDEX).trim();
        }
        return properties.getProperty(MASTER_INDEX_KEY, DEFAULT_MASTER_INDEX).trim();
    }

    /** The field holding when the distribution status of a title on the site last changed. */
    public static String createSiteStatusUpdatedTimeKey(int siteId) {
        return "site_" + siteId + "_" + SITE_STATUS_UPDATED_TIME;
    }

    private static Properties readProperties() {
        Properties properties = new Properties();
        File file = new File(System.getProperty("com.sysavio.cms.product.dir", "."), PROPERTIES);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                logger.warn("Cannot read " + file + ", using the default index names", e);
            }
        }
        return properties;
    }
}
