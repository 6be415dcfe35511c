/*
 * Brings ruleset full-text search documents up to date by calling the rule manager's batch update
 * until no outdated rule set is counted or the count stops falling. migrate queues doMigrate on a
 * single-thread executor, so runs execute one at a time in submission order. doMigrate takes the
 * lock, sets the cluster-wide indicator to NOT_COMPLETE_INDICATOR, resets the progress counters
 * and enters the loop, which checks shouldComplete before every batch. The count and the batch
 * update both receive failedRuleSetId, and the indicator is set to COMPLETE_INDICATOR whenever the
 * loop stops.
 */
package com.sysavio.marvin.services;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.IAtomicLong;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PreDestroy;
import javax.ejb.Stateless;
import javax.persistence.PersistenceException;

import org.apache.log4j.Logger;

/**
 * Migrate rule full text search document in a single thread.
 *
 */
@Stateless
public class RuleFullTextMigrator {

    public static final String RULE_MIGRATE_INDICATOR = "ruleMigrateIndicator";

    private static final Logger logger = Logger.getLogger(RuleFullTextMigrator.class);

    public final static long COMPLETE_INDICATOR = 1;

    public final static long NOT_COMPLETE_INDICATOR = 0;

    private static final int MAX_RETRY_TIME = 10;

    private IRuleManager ruleManager;

    private Set<Integer> failedRuleSetId = new HashSet<>();

    private ExecutorService migrateThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Starts at Long.MAX_VALUE so the first count is not taken as a stall.
     */
    private long remainingRecordsCount = Long.MAX_VALUE;

    /**
     * This is not reset when progress resumes, so stalls add up over a whole run.
     */
    private int noProgressTimes = 0;

    private IClusterService clusterService;

    private Lock lock = new ReentrantLock();

    public void migrate() {
        // The returned Future is never read, so without this catch a failure in doMigrate would
        // pass silently.
        migrateThreadPool.submit(() -> {
            try {
                doMigrate();
            } catch (RuntimeException e) {
                logger.error("fail to upgrade ruleset full text search document.", e);
            }
        });
    }

    @PreDestroy
    void shutdownMigrateThreadPool() {
        migrateThreadPool.shutdownNow();
    }

    public void doMigrate() {
        // A call made while another run holds the lock returns at once without migrating.
        if (lock.tryLock()) {
            try {
                logger.info("start to upgrade ruleset full text search document.");
                // While this run is active, RuleFullTextMigrationService.migrateComplete reports
                // false.
                setCompleteIndicator(NOT_COMPLETE_INDICATOR);
                remainingRecordsCount = Long.MAX_VALUE;
                noProgressTimes = 0;
                updateOutdateRuleSet();
            } finally {
                lock.unlock();
            }
        }

    }

    private void updateOutdateRuleSet() {
        // Only shouldComplete ends the loop. Other exception types from either call leave it and
        // are caught in migrate.
        while (true) {
            if (shouldComplete()) {
                setCompleteIndicator(COMPLETE_INDICATOR);
                logger.info("finished to upgrade the ruleset full text search document.");
                if (!failedRuleSetId.isEmpty()) {
                    logger.warn("some rule sets are fail to upgrade. failed rueset id are " + failedRuleSetId);
                }
                return;
            }
            try {
                getRuleManager().batchUpdateOutdatedRuleSet(failedRuleSetId);
            } catch (IllegalStateException | PersistenceException e) {
                logger.error("fail to update db record ", e);
            }

        }

    }

    private boolean shouldComplete() {
        long currentRamainingRecordsCount = getRuleManager().getTextSearchOutdatedRuleSetCount(failedRuleSetId);
        if (currentRamainingRecordsCount == 0) {
            remainingRecordsCount = 0;
            return true;
        } else if (currentRamainingRecordsCount == remainingRecordsCount) {
            noProgressTimes++;
        }
        if (noProgressTimes >= MAX_RETRY_TIME) {
            logger.fatal("Migrate not complete, please contact system administrator");
            return true;
        }
        remainingRecordsCount = currentRamainingRecordsCount;
        return false;
    }

    private void setCompleteIndicator(long value) {
        getIndicator().set(value);
    }

    /**
     * The counter is fetched by name from the cluster each time, so all members share the one
     * migrateComplete reads.
     */
    private IAtomicLong getIndicator() {
        return getClusterService().getInstance().getAtomicLong(RULE_MIGRATE_INDICATOR);
    }


    public IClusterService getClusterService() {
        if(clusterService == null){
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }

    /**
     * The rule manager is looked up on first use and cached in the field.
     */
    public IRuleManager getRuleManager() {
        if(ruleManager == null){
            ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
        }
        return ruleManager;
    }


}
