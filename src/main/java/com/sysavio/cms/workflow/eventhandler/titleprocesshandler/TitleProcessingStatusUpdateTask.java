/*
 * Waits for the process search service to initialize, then seeds the awaiting-title-status cache
 * from recent failed and stopped work orders, and dispatches qualified cache items to a worker
 * pool. performOperation retries init every INTERVAL until TIMEOUT, runs recovery at most once per
 * cluster (a Hazelcast map holds the shared flag), then fans items out to
 * TitleProcessingStatusUpdateSubTask and blocks on a latch until they finish. A single instance
 * comes from getInstance, so its pool, flags and accumulated wait time are reused by every run.
 */
package com.sysavio.cms.workflow.eventhandler.titleprocesshandler;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.cms.workflow.eventhandler.utils.DateUtil;
import com.sysavio.cms.workflow.eventhandler.utils.Util;
import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.WFVariable;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TitleProcessingStatusUpdateTask implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(TitleProcessingStatusUpdateTask.class);

    private static final String NUMBER_OF_TIMEOUT =
            "process_searchservice_init_timeout";
    private static final String NUMBER_OF_INTERVAL =
            "process_searchservice_init_retries_interval";
    private static final String NUMBER_OF_RECOVER_RANGE =
            "title_processing_status_update_recover_range";
    private static final String NUMBER_OF_THREAD_CORE =
            "title_processing_status_update_thread_core";
    private static final String NUMBER_OF_THREAD_MAX =
            "title_processing_status_update_thread_max";
    private static final String NUMBER_OF_THREAD_KEEP_ALIVE_TIME =
            "title_processing_status_update_thread_keep_alive_time";
    private static final String FLAG_OF_RECOVER_ENABLE =
            "title_processing_status_update_recover_enabled";
    private static final String TITLE_ID = "titleId";
    private static final String RECOVERED_FLAG = "recoveredFlag";
    /**
     * Configured in seconds and converted to milliseconds: the default 300 gives 300000 ms, which
     * with the default 1000 ms INTERVAL allows about 300 init attempts.
     */
    private static final long TIMEOUT =
            Util.getProperty(NUMBER_OF_TIMEOUT, 300) * 1000;
    private static final long INTERVAL =
            Util.getProperty(NUMBER_OF_INTERVAL, 1) * 1000;
    /**
     * Seconds to look back for recovery: the default 7200 reaches two hours before now.
     */
    private static final int RECOVER_RANGE =
            Util.getProperty(NUMBER_OF_RECOVER_RANGE, 7200);
    private static final boolean RECOVER_ENABLED =
            Util.getProperty(FLAG_OF_RECOVER_ENABLE, true);
    private static final int THREAD_CORE =
            Util.getProperty(NUMBER_OF_THREAD_CORE, 10);
    private static final int THREAD_MAX =
            Util.getProperty(NUMBER_OF_THREAD_MAX, 20);
    private static final int THREAD_KEEP_ALIVE_TIME =
            Util.getProperty(NUMBER_OF_THREAD_KEEP_ALIVE_TIME, 60);

    /**
     * Accumulates across every run of the singleton, since waitForRetry adds to it and nothing
     * resets it.
     */
    private long timeWaited = 0;
    private AwaitingTitleProcessingStatusCache cache = AwaitingTitleProcessingStatusCache.getInstance();
    private ProcessSearchHelper processSearchHelper = ProcessSearchHelper.getInstance();
    private boolean recoveredFlag = false;
    private ExecutorService threadPool;

    private TitleProcessingStatusUpdateTask() {
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor only adds threads beyond the
        // core size when the queue is full, which never happens here, so at most THREAD_CORE
        // workers run.
        threadPool = new ThreadPoolExecutor(
                THREAD_CORE,
                THREAD_MAX,
                THREAD_KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        if (RECOVER_ENABLED) {
            LOGGER.debug("Title processing status update recover on start up is enabled.");
        } else {
            LOGGER.debug("Title processing status update recover on start up is disabled.");
        }
    }

    @Override
    public void run() {
        try {
            // Catching here keeps an exception from escaping run, so the executor scheduling this
            // task does not see it fail.
            performOperation();
        } catch (Exception e) {
            LOGGER.error("Unexpected exception occurs.", e);
        }
    }

    private void performOperation() {
        long startTime = System.currentTimeMillis();
        // The loop exits when init succeeds, TIMEOUT is reached, or the thread is interrupted.
        while(!processSearchHelper.isInitialized() && !isTimeout() && !Thread.currentThread().isInterrupted()) {
            LOGGER.debug("Instance of IProcessSearchService is not initialized.");
            processSearchHelper.init();
            if(processSearchHelper.isInitialized()) {
                LOGGER.debug("Instance of IProcessSearchService is initialized.");
                break;
            }
            waitForRetry();
        }
        // Reached after a timeout or interrupt as well as after success, so this recheck is what
        // stops the work.
        if(!processSearchHelper.isInitialized()) {
            LOGGER.error("Instance of IProcessSearchService cannot be initialized.");
            return;
        }
        // hasRecovered consults the Hazelcast flag, so only the first node to get here seeds the
        // cache; updateRecoverFlag then marks it for the whole cluster.
        if (RECOVER_ENABLED && !hasRecovered()) {
            recover();
            updateRecoverFlag();
            LOGGER.debug("Local member node recovers on startup.");
        }
        if(cache.isEmpty()) {
            LOGGER.debug("Awaiting title processing status cache is empty.");
            return;
        }
        processTitlesInCache();
        LOGGER.debug(new StringBuilder("Title processing status update task spends time(milliseconds): ")
                .append(System.currentTimeMillis() - startTime).toString());
    }

    private boolean isTimeout() {
        return timeWaited >= TIMEOUT;
    }

    private void waitForRetry() {
        Util.sleep(INTERVAL);
        timeWaited += INTERVAL;
    }

    private Map<String, Boolean> getHazelcastMap() {
        IClusterService clusterService = 
                ServiceRegistry.getDefault().lookup(IClusterService.class);
        HazelcastInstance hazelcastInstance = clusterService.getInstance();
        // The map name is this class's name, so every node running this class reads and writes the
        // same map.
        return hazelcastInstance.getMap(getClass().getName());
    }

    /**
     * Checks the local flag first, then the cluster-wide flag shared through Hazelcast.
     */
    private boolean hasRecovered() {
        if (recoveredFlag) {
            return true;
        }
        Map<String, Boolean> map = getHazelcastMap();
        Boolean flag = map.get(RECOVERED_FLAG);
        // A missing entry means no node has recovered yet.
        if (Objects.isNull(flag)) {
            return false;
        }
        // Only a true value is cached locally, so later calls skip the Hazelcast lookup.
        if (flag) {
            recoveredFlag = true;
        }
        return flag;
    }

    private void updateRecoverFlag() {
        recoveredFlag = true;
        Map<String, Boolean> map = getHazelcastMap();
        map.put(RECOVERED_FLAG, true);
    }

    private Date getStartDate(int val) {
        Calendar now = Calendar.getInstance();
        // Moves the clock back by val seconds; with 7200 at 15:00 this gives 13:00 the same day.
        now.add(Calendar.SECOND, - val);
        return now.getTime();
    }

    private void recover() {
        Date startDate = getStartDate(RECOVER_RANGE);
        // Only the day is kept: at 01:00 a two-hour range starts at 23:00 the day before, so the
        // search begins at the previous date; at 15:00 it begins today.
        String from = DateUtil.parseDateToStr(startDate, "yyyy-MM-dd");
        List<WFSearchResult> workOrders =
                processSearchHelper.searchWOForErrorTime(from);
        // Failed orders are handled first, then stopped ones, so a title in both lists is put into
        // the cache twice, the STOPPED event second.
        handleWOList(workOrders, WorkflowProcessEventType.FAILED);
        workOrders = processSearchHelper.searchWOForEndTime(from);
        handleWOList(workOrders, WorkflowProcessEventType.STOPPED);
    }

    private void handleWOList(List<WFSearchResult> workOrders, WorkflowProcessEventType eventType) {
        if(Objects.isNull(workOrders) || workOrders.isEmpty()) {
            return;
        }
        // The set removes duplicate title ids so each title is put into the cache once per list.
        Set<String> titleIds = new HashSet<>();
        workOrders.forEach(workOrder -> {
            String titleId = getTitleId(workOrder);
            // Orders with no titleId variable, or with a null or empty value, are skipped.
            if (StringUtils.isEmpty(titleId)) {
                return;
            }
            titleIds.add(titleId);
        });
        titleIds.forEach(titleId -> cache.put(titleId, eventType));
    }

    private String getTitleId(WFSearchResult workOrder) {
        Map<String, WFVariable> variables =
                workOrder.getVariables();
        WFVariable variable = variables.get(TITLE_ID);
        if (Objects.isNull(variable)) {
            return null;
        }
        // Objects.toString with a null default returns null for a null value rather than the
        // string "null".
        return Objects.toString(variables.get(TITLE_ID).getValue(), null);
    }

    private void processTitlesInCache() {
        Map<String, AwaitingTitleProcessingStatusCacheItem> map = cache.getQualifiedItems();
        if(map.isEmpty()) {
            return;
        }
        // The latch is sized to the number of qualified items and passed to each sub-task; await
        // blocks this thread until its count reaches zero.
        CountDownLatch latch = new CountDownLatch(map.size());
        map.entrySet().forEach(entry -> {
            String titleId = entry.getKey();
            AwaitingTitleProcessingStatusCacheItem item = entry.getValue();
            threadPool.submit(
                    TitleProcessingStatusUpdateSubTask.newInstance(titleId, item, latch));
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            LOGGER.error("Exception occurs during CountDownLatch#await.", e);
            // Restores the interrupt status so that callers can see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and JVM class
     * initialization runs only once.
     */
    private static class SingletonHelper {

        private static final TitleProcessingStatusUpdateTask INSTANCE =
                new TitleProcessingStatusUpdateTask();
    }

    public static TitleProcessingStatusUpdateTask getInstance() {
        return SingletonHelper.INSTANCE;
    }
}
