package com.sysavio.cms.wocleanup.scheduler;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.wocleanup.client.ArchiveApiClient;
import com.sysavio.cms.wocleanup.domain.WoTitleCriteria;
import com.sysavio.cms.wocleanup.domain.WoTitleResult;
import com.sysavio.cms.wocleanup.service.CleanupQueryService;
import com.sysavio.cms.wocleanup.service.CleanupQueryServiceImpl;
import com.sysavio.neptune.configuration.service.IConfigurationService;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;

import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;

import org.apache.log4j.Logger;

/**
 * <p>This is a scheduler task to archive the failed work orders which are associated with deleted titles
 * or which failed before their titles were distributed.</p>
 *
 * The implementation of this task should synchronized on single node in a cluster.
 * Means only cluster master node can work right way.
 */
@Local(Runnable.class)
@Singleton(name = "cms/WorkorderCleaner/local")
@DependsOn("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
public class WorkorderCleaner implements Runnable {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(WorkorderCleaner.class));

    /**
     * The setting path
     */
    public static final String SETTING_PATH = "com.sysavio.workflow.workordercleanup";
    /**
     * configuration key, relative to SETTING_PATH indicating whether the deleted wo cleanup enable
     */
    public static final String DELETED_ENABLE = "deleted.enable";
    /**
     * configuration key, relative to SETTING_PATH indicating whether the distributed wo cleanup enable
     */
    public static final String DISTRIBUTED_ENABLE = "distributed.enable";
    /**
     * The size of batch database querying.
     */
    private static final int BATCH_SIZE_OF_SEARCH = 500;
    /**
     * Time used to make the last WorkorderCleaner task done avoiding off the last title updating because the bookmaker would be
     * updated to the last updated title's updateDate. The shorter time, the higher chance to leak some failed title.
     */
    private static final long MINUTES_TO_DELAY = 5;
    /**
     * How many times to retry if call {@link #apiClient} fail
     */
    private static final int MAX_TRY_COUNT = 0;

    /**
     * Injected service of configuration for checking whether WO cleaner shall proceed
     */
    @EJB
    private IConfigurationService configurationService;

    /**
     * Service for querying title work orders from DB
     */
    private CleanupQueryService searchService = new CleanupQueryServiceImpl();

    /**
     * Lazy injected service of Cluster configuration for checking whether WO cleaner shall proceed
     */
    private IClusterService clusterService;

    /**
     * Client for calling archive API
     */
    private ArchiveApiClient apiClient = ArchiveApiClient.getDefaultClient();

    /**
     * Flag for if enable cleaning up when the work order failed after the corrected title was deleted.
     */
    private boolean deletedEnable;
    /**
     * Flag for if enable cleaning up when the work order failed before the corrected title distributed.
     */
    private boolean distributedEnable;

    public WorkorderCleaner() {
        //no-op
    }

    /**
     * Scheduled base method
     */
    @Override
    public void run() {
        // Settings and master status are reread on every run, so a config change takes effect on
        // the next run without a restart.
        if (!isWOCleanupEnabled()) {
            return;
        }

        if (deletedEnable) {
            LOGGER.debug("Clean up the work orders failed after the associated title is Deleted.");
            handleFailureWosOfDeletedTitles();
        }
        if (distributedEnable) {
            LOGGER.debug("Clean up the work orders failed before the associated title is Distributed.");
            handleFailureWosOfDistributedTitles();
        }
    }

    /**
     * Delegate method calling the archive interface.
     */
    private void handleFailureWosOfDistributedTitles() {
        // Failures are caught per cleanup type, so an error in the deleted-title pass does not
        // stop this pass.
        try {
            doCleaningUp(searchService::queryDistributedTitle,
                    searchService::countDistributedTitle,
                    this::consumeDistributed,
                    searchService::getDistributedBookMarker,
                    searchService::updateDistributedBookMaker);
        } catch (Exception e) {
            LOGGER.error(
                    "Error occurred when cleaning up the failed work orders that happened before succeed distrubtion", e);
        }
    }

    /**
     * Delegate method calling the archive interface.
     */
    private void handleFailureWosOfDeletedTitles() {
        try {
            doCleaningUp(searchService::queryDeletedTitle,
                    searchService::countDeletedTitle,
                    this::consumeDeleted,
                    searchService::getDeletedBookMarker,
                    searchService::updateDeletedBookMaker);
        } catch (Exception e) {
            LOGGER.error("Error occurred when cleaning up the failed work orders that associated with deleted titles", e);
        }
    }

    /**
     * The real logic of searching the titles batch by batch and calling the archive interface.
     *
     * @param searchSupplier
     *            method.
     *        Searching records of titles within the specified time range.
     * @param pageCounter
     *            method.
     *        Counting records of titles within the specified time range, limited by {@link #BATCH_SIZE_OF_SEARCH }.
     * @param archiveConsumer
     *            method.
     *        Calling the archive interface to update the found titles status to be Error.
     * @param bookMarkerSupplier
     *            method.
     *        Getting the latest time stamp when did the scheduling, it used in next scheduling base as start date to search.
     * @param bookMarkerConsumer
     *            method.
     *        Updating bookMarker to recode the latest time stamp when did the scheduling.
     */
    private void doCleaningUp(Function<WoTitleCriteria, List<WoTitleResult>> searchSupplier,
            Function<WoTitleCriteria, WoTitleResult> pageCounter,
            Consumer<List<WoTitleResult>> archiveConsumer,
            LongSupplier bookMarkerSupplier,
            LongConsumer bookMarkerConsumer) {

        // The range ends five minutes before now. Titles updated in that window are left for a
        // later run, because the bookmarker moves up to the last handled update date.
        Instant to = Instant.now().minus(Duration.ofMinutes(MINUTES_TO_DELAY));
        long bookMarker = bookMarkerSupplier.getAsLong();
        LOGGER.debug("Get the bookmaker " + bookMarker + " from database.");
        // A bookmarker of zero or less means none is stored yet. The first run then starts the
        // range at `to`, so titles updated before it are never looked at.
        bookMarker = bookMarker > 0 ? bookMarker : to.toEpochMilli();
        Instant from = Instant.ofEpochMilli(bookMarker);
        WoTitleResult pageMaker;
        do {
            LOGGER.debug("Handle the tile with a time range from "
                    + from.toEpochMilli() + " to " + to.toEpochMilli());
            // Only the page size goes into this criteria; the count result supplies the date that
            // ends the page.
            pageMaker = pageCounter.apply(new WoTitleCriteria(Date.from(from), Date.from(to), BATCH_SIZE_OF_SEARCH));
            LOGGER.debug("Get the pageMaker " + pageMaker + " value from database.");
            // update the bookmaker directly to the end of the time range if no more records.
            if (pageMaker.getRowCount() == 0) {
                bookMarkerConsumer.accept(to.toEpochMilli());
                LOGGER.debug("Just updated the bookmaker to " + to.toEpochMilli() + " because no data found.");
            } else {
                // The search is bounded by the page's closing update date rather than by a row
                // limit.
                List<WoTitleResult> queryResult = searchSupplier.apply(new WoTitleCriteria(Date.from(from), pageMaker.getUpdateDate()));
                LOGGER.debug(queryResult.size() + " records are found from database.");
                try {
                    archiveConsumer.accept(queryResult);
                    // A full page moves the next range start to the page's closing date; a partial
                    // page means the range is finished, so the start jumps to `to`. For example,
                    // counts of 500, 500 and 200 give three passes, and the last one stores `to`.
                    from = pageMaker.getRowCount() == BATCH_SIZE_OF_SEARCH ? pageMaker.getUpdateDate().toInstant() : to;
                    // The bookmarker is stored only after the archive call succeeds, so a failed
                    // batch is searched again from the same start on the next run.
                    bookMarkerConsumer.accept(from.toEpochMilli());
                } catch (Exception e) {
                    LOGGER.error("ArchiveConsumer the titles error.", e);
                    // Leaving the loop keeps the last stored bookmarker; the next scheduled run
                    // resumes from it.
                    break;
                }
            }
        } while (pageMaker.getRowCount() >= BATCH_SIZE_OF_SEARCH);
    }

    /**
     * @param result
     *          to be consumed
     *
     * Calling the archive API to set the failed work orders of the given titles, in progress ones included, to ERROR.
     */
    private void consumeDeleted(List<WoTitleResult> result) {
        // Every title goes into a single request object; a null id is kept and prints as null.
        List<Long> titles = result.stream()
                .map(WoTitleResult::getTitleId)
                .collect(Collectors.toList());
        // For ids 7 and 9 this builds [{"titleId": [7, 9], "status": "ERROR", "includeInprogress":
        // true}].
        String requestBody = new StringBuilder("[{")
                .append("\"titleId\": ").append(titles.toString())
                .append(", ")
                .append("\"status\": ").append("\"ERROR\"")
                .append(", ")
                .append("\"includeInprogress\": ").append("true")
                .append("}]")
                .toString();
        LOGGER.debug("call archive API with argument: " + requestBody);
        Map<String, String> response = apiClient.archiveWithRetry(requestBody, MAX_TRY_COUNT);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("call archive API response: " + response);
        }
    }

    /**
     * Sends one object per title, each with its own errorTime upper bound set to the title's
     * update date in epoch milliseconds. A null titleId is sent as 0. A null update date throws.
     */
    private void consumeDistributed(List<WoTitleResult> result) {
        StringBuilder requestBody = new StringBuilder("[");
        for (WoTitleResult item : result) {
            requestBody = requestBody.append("{\"titleId\": ")
                    .append(item.getTitleId() == null ? "0" : item.getTitleId())
                    .append(", ")
                    .append("\"status\": ").append("\"ERROR\"")
                    .append(", ")
                    .append("\"errorTime\": ")
                    .append("{\"to\": ")
                    .append(item.getUpdateDate().getTime())
                    .append("}")
                    .append("},");
        }
        // This drops the comma after the last object. With an empty list it drops the opening
        // bracket instead, leaving only "]".
        requestBody = requestBody.deleteCharAt(requestBody.length() - 1).append("]");
        String body = requestBody.toString();
        LOGGER.debug("call archive API with argument: " + body);
        Map<String, String> response = apiClient.archiveWithRetry(body, MAX_TRY_COUNT);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("call archive API response: " + response);
        }
    }

    /**
     * Read the specified configuration properties to check if the work order cleaning up is enabled.
     * The processing of the scheduler only happened in the cluster master.
     *
     * @return true if check status ok.
     */
    private boolean isWOCleanupEnabled() {
        boolean result = false;
        Map<String, String> setting = configurationService.getProperties(SETTING_PATH);
        String deletedEnableConfig = setting.get(DELETED_ENABLE);
        String distributedEnableConfig = setting.get(DISTRIBUTED_ENABLE);
        // Boolean.valueOf gives false for a missing key or any value other than "true", ignoring
        // case.
        deletedEnable = Boolean.valueOf(deletedEnableConfig);
        distributedEnable = Boolean.valueOf(distributedEnableConfig);

        // isMaster is only consulted when at least one cleanup type is enabled, and the log line
        // below reuses that outcome.
        if ((deletedEnable || distributedEnable) && getClusterService().isMaster()) {
            result = true;
        }
        LOGGER.debug("The wo cleaning up enabled is " + result
                + " with deletedEnable = " + deletedEnable
                + ", distributedEnable = " + distributedEnable
                + ", master = " + ((deletedEnable || distributedEnable) ? String.valueOf(result) : "not checked"));
        return result;
    }

    /**
     * Getter injected clusterService
     * Get clusterService lazily since it may not be ready during initialization
     */
    private IClusterService getClusterService() {
        //set clusterService to the true value if possible
        if (clusterService == null) {
            // The lookup is retried on each call until it returns a non-null service.
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }

    public void setConfigurationService(IConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public void setSearchService(CleanupQueryService searchService) {
        this.searchService = searchService;
    }

    public void setClusterService(IClusterService clusterService) {
        this.clusterService = clusterService;
    }

    public void setApiClient(ArchiveApiClient apiClient) {
        this.apiClient = apiClient;
    }
}
