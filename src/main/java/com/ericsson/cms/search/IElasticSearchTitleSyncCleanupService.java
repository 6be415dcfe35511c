package com.ericsson.cms.search;

import javax.naming.NamingException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

/**
 * Brings the Elasticsearch title indexes up to date with the titles changed in the database
 * whose indexing did not complete (found through the ServiceRegistry).
 */
public interface IElasticSearchTitleSyncCleanupService {

    /** Syncs up to batchSize such titles, in a JTA transaction of its own. */
    void syncTitles(int batchSize) throws NamingException, SystemException, NotSupportedException;
}
