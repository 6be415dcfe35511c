/*
 * Indexes titles into Elasticsearch in batches that resume where the last one stopped. syncTitles
 * takes a JTA transaction from JNDI and runs syncBatch in it. syncBatch reads the cursor, loads
 * and indexes the next titles, then moves the cursor on. The commit makes the new cursor durable.
 * The transport client is shared state: getClient creates it through start, and stop releases it.
 * Those three methods lock the instance, but syncBatch does not. Documents reach Elasticsearch
 * before the cursor commits, so after a rollback the next run indexes the same titles again and
 * replaces their documents by id.
 */
package com.ericsson.cms.search;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;
import org.elasticsearch.common.unit.TimeValue;
import org.hibernate.Session;

import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.neptune.es.CmsTransportClient;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

/**
 * Brings the Elasticsearch title indexes up to date with pmm_title: each run indexes, in a JTA
 * transaction of its own, the next titles changed since the last one indexed (kept in
 * es_title_sync). A master title goes to the master index with the status update time of each
 * of its site copies (site_<siteId>_statusUpdatedTime); a site copy goes to the site index with
 * its site and distribution status.
 */
public class ElasticSearchTitleSyncCleanupService implements IElasticSearchTitleSyncCleanupService, Service {

    private static final Logger logger = Logger.getLogger(ElasticSearchTitleSyncCleanupService.class);

    /**
     * The activator registers the service under this key, so callers look it up by the interface
     * name.
     */
    public static final String SERVICE_NAME = IElasticSearchTitleSyncCleanupService.class.getName();

    /**
     * Resolved against the com.sysavio.cms.product.dir system property, or the working directory
     * when that property is unset.
     */
    private static final String PROPERTIES = "conf" + File.separator + "contentMgmt" + File.separator + "ElasticSearch.properties";
    private static final String USER_TRANSACTION = "java:jboss/UserTransaction";
    /**
     * Key of this cursor's row in es_title_sync.
     */
    private static final String SYNC_NAME = "titles";
    private static final String DOC_TYPE = "_doc";

    /**
     * Null until first use; stop resets it so a later call reconnects.
     */
    private CmsTransportClient client;

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public synchronized void start() {
        // Calling start again while connected keeps the existing client.
        if (client == null) {
            client = new CmsTransportClient(System.getProperty("com.sysavio.cms.product.dir", ".") + File.separator + PROPERTIES);
        }
    }

    @Override
    public synchronized void stop() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * start locks the same instance and Java locks are reentrant, so calling it here cannot
     * deadlock.
     */
    private synchronized CmsTransportClient getClient() {
        if (client == null) {
            start();
        }
        return client;
    }

    @Override
    public void syncTitles(int batchSize) throws NamingException, SystemException, NotSupportedException {
        UserTransaction tx = (UserTransaction) new InitialContext().lookup(USER_TRANSACTION);
        // JTA begin throws NotSupportedException if the thread already has a transaction.
        tx.begin();
        // Set only after commit succeeds, so any failure up to and including commit triggers the
        // rollback below.
        boolean done = false;
        try {
            int count = syncBatch(HibernateContext.getContext().getCurrentSession(), batchSize);
            tx.commit();
            done = true;
            if (count > 0) {
                logger.info("Indexed " + count + " titles in Elasticsearch");
            }
        } catch (Exception e) {
            // Every failure inside the transaction becomes unchecked; the declared checked
            // exceptions come only from the lookup and begin.
            throw new IllegalStateException("Title sync to Elasticsearch failed: " + e.getMessage(), e);
        } finally {
            if (!done) {
                try {
                    tx.rollback();
                } catch (Exception e) {
                    // A failed rollback is only logged, so the original exception still
                    // propagates.
                    logger.warn("Rollback of the title sync failed", e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private int syncBatch(Session session, int batchSize) {
        Object[] state = (Object[]) session.createSQLQuery("select last_modified, last_id from es_title_sync where name = :name")
                .setParameter("name", SYNC_NAME).uniqueResult();
        // With no cursor row, the epoch and id 0 make the first run start from the oldest title.
        Date since = state == null ? new Date(0L) : (Date) state[0];
        long lastId = state == null ? 0L : ((Number) state[1]).longValue();
        // Ordering by (lastModifiedTime, id) skips nothing when timestamps tie. With cursor
        // (10:00, 42), the next titles are 10:00 id 43, then 10:01 id 5; 10:00 id 40 is not picked
        // again.
        List<Title> titles = session.createQuery("from Title t where t.lastModifiedTime > :since "
                + "or (t.lastModifiedTime = :since and t.id > :lastId) order by t.lastModifiedTime, t.id")
                .setParameter("since", since).setParameter("lastId", lastId).setMaxResults(batchSize).list();
        // An empty batch neither connects to Elasticsearch nor writes the cursor.
        if (titles.isEmpty()) {
            return 0;
        }
        CmsTransportClient esClient = getClient();
        // Each index request waits at most the configured read timeout; a timeout throws and fails
        // the whole run.
        TimeValue timeout = TimeValue.timeValueMillis(esClient.getSettings().getReadTimeoutMs());
        for (Title title : titles) {
            Map<String, Object> doc = new HashMap<String, Object>();
            doc.put("id", title.getId());
            doc.put("partnerId", title.getPartnerId());
            doc.put("contentClassId", title.getContentClassId());
            doc.put("status", title.getStatus() == null ? null : title.getStatus().name());
            doc.put("distributionStatus", title.getDistributionStatus() == null ? null : title.getDistributionStatus().name());
            doc.put("processingStatus", title.getProcessingStatus() == null ? null : title.getProcessingStatus().name());
            doc.put("originalId", title.getOriginalId());
            doc.put("createDate", title.getCreateDate());
            doc.put("lastModifiedTime", title.getLastModifiedTime());
            doc.put("retirementDate", title.getRetirementDate());
            String index;
            // A title without originalId goes to the master index; any other title goes to the
            // site index.
            if (title.getOriginalId() == null) {
                index = ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.MASTER);
                // Adds one field per site copy; a copy on site 7 yields site_7_statusUpdatedTime.
                List<DistributionSiteTitle> copies = session.createQuery("from DistributionSiteTitle t "
                        + "where t.title.originalId = :id").setParameter("id", title.getId()).list();
                for (DistributionSiteTitle copy : copies) {
                    doc.put(ElasticSearchUtil.createSiteStatusUpdatedTimeKey(copy.getDistributionSite().getId()),
                            copy.getStatusUpdatedTime());
                }
            } else {
                index = ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.SITE);
                // The site title is looked up by the title's own id; if there is none, the
                // document carries no site fields.
                DistributionSiteTitle siteTitle = (DistributionSiteTitle) session.get(DistributionSiteTitle.class, title.getId());
                if (siteTitle != null) {
                    doc.put("siteId", siteTitle.getDistributionSite().getId());
                    doc.put("siteStatus", siteTitle.getStatus() == null ? null : siteTitle.getStatus().name());
                    doc.put("statusUpdatedTime", siteTitle.getStatusUpdatedTime());
                }
            }
            // Hibernate reads timestamps as java.sql.Timestamp, which Elasticsearch cannot write
            doc.replaceAll((key, value) -> value instanceof Date ? new Date(((Date) value).getTime()) : value);
            // The title id is the document id, so indexing a title again overwrites its earlier
            // document.
            esClient.getTransportClient().prepareIndex(index, DOC_TYPE, String.valueOf(title.getId())).setSource(doc)
                    .get(timeout);
        }
        // The list is ordered, so its last title becomes the new cursor.
        Title last = titles.get(titles.size() - 1);
        int updated = session.createSQLQuery("update es_title_sync set last_modified = :modified, last_id = :id where name = :name")
                .setParameter("modified", last.getLastModifiedTime()).setParameter("id", last.getId())
                .setParameter("name", SYNC_NAME).executeUpdate();
        // No row was updated on the first run, so the cursor row is inserted instead.
        if (updated == 0) {
            session.createSQLQuery("insert into es_title_sync (name, last_modified, last_id) values (:name, :modified, :id)")
                    .setParameter("name", SYNC_NAME).setParameter("modified", last.getLastModifiedTime())
                    .setParameter("id", last.getId()).executeUpdate();
        }
        // At most batchSize titles.
        return titles.size();
    }
}
