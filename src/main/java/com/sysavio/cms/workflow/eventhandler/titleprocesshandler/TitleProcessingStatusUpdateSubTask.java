package com.sysavio.cms.workflow.eventhandler.titleprocesshandler;

import com.ericsson.neptune.configuration.settings.client.NeptuneClient;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * This class is to update the Title Processing Status into Neptune TMS.<br>
 * So the {@link WorkflowProcessEventType} is converted into a formatted URL which is exactly what Neptune TMS expects.<br>
 * 
 *
 */
public class TitleProcessingStatusUpdateSubTask implements Callable<Void> {

    /**
     * LOGGER
     */
    private static final Logger LOGGER = Logger
            .getLogger(TitleProcessingStatusUpdateSubTask.class);

    /**
     * the formatted url path
     */
    private static final String PATH = "%s/status/%s";

    /**
     * the unique id of title
     */
    private String titleId;

    /**
     * the item in AwaitingTitleProcessingStatusCache
     */
    private AwaitingTitleProcessingStatusCacheItem item;

    /**
     * To facilitate coordination between threads upon completion task.
     */
    private CountDownLatch latch;

    /**
     * Private constructor. The factory is preferred.
     */
    private TitleProcessingStatusUpdateSubTask(String titleId,
            AwaitingTitleProcessingStatusCacheItem item, CountDownLatch latch) {
        this.titleId = titleId;
        this.item = item;
        this.latch = latch;
    }

    @Override
    public Void call() {
        // Every exception is logged and swallowed, so the executor always sees normal completion.
        // The finally block counts the latch down on every path, including the early return, so
        // the waiter is never left blocked.
        try {
            performOperation();
        } catch (Exception e) {
            LOGGER.error("Unexpected exception occurs.", e);
            return null;
        } finally {
            // always release the latch, also on failure
            latch.countDown();
        }
        return null;
    }

    /**
     * Send the update request and clean up the cache item accordingly.
     */
    private void performOperation() {
        // convert to sending url
        String url = buildUrl();

        // send update request
        boolean isOk = sendRequest(url);

        // After a success, the entry is removed only if its timestamp is unchanged. After a
        // failure it stays for the next run until LIFETIME is exceeded.
        AwaitingTitleProcessingStatusCache cache = AwaitingTitleProcessingStatusCache
                .getInstance();

        // if ok is sent successfully, then remove the item in the cache
        if (isOk) {
            LOGGER.debug(
                    "The request to update Title [" + titleId
                            + "] processing status is sent successfully.");
            // original one
            Long originalTimestamp = item.getTimestamp();
            cache.remove(titleId, originalTimestamp);
        } else {
            LOGGER.debug(
                    "The request to update Title [" + titleId
                            + "] processing fails to send.");
            // otherwise beyond lifetime, remove the item in the cache
            cache.removeIfTimeout(titleId);
        }
    }

    /**
     * Build the request path from the title id and the ordinal of the {@link TitleProcessingStatus}.
     */
    private String buildUrl() {
        WorkflowProcessEventType eventType = item.getEventType();
        TitleProcessingStatus status = getTitleProcessingStatus(eventType);
        // Example: title "T1" resolved to COMPLETED gives the path "T1/status/2".
        return String.format(PATH, titleId, status.ordinal());
    }

    /**
     * Send the update request to the title service.
     * 
     * @param url
     *            the intended request url.
     * @return true if the request is sent successfully, otherwise false.
     */
    private boolean sendRequest(String url) {
        // Only an IOException counts as a failed send. Other exceptions reach call(), which logs
        // them without touching the cache, so the entry is retried next run.
        NeptuneClient<Void> client = new NeptuneClient<>(
                NeptuneClient.Route.TITLE_SERVICE, url);
        try {
            client.invoke(Void.class, "");
            return true;
        } catch (IOException e) {
            LOGGER.error("Exception occurs during sending request to update title processing status.", e);
            return false;
        }
    }

    /**
     * Retrieve the {@link TitleProcessingStatus} from the trigger {@link WorkflowProcessEventType} and the search
     * results of Workorders.<br>
     * Possible event for example {@link WorkflowProcessEventType#STARTED}
     *
     * @param eventType the trigger {@link WorkflowProcessEventType}
     * @return the status determined.
     */
    private TitleProcessingStatus getTitleProcessingStatus(
            WorkflowProcessEventType eventType) {
        // started or resumed workorders always mean processing
        if (WorkflowProcessEventType.STARTED == eventType
                || WorkflowProcessEventType.RESUMED == eventType) {
            return TitleProcessingStatus.PROCESSING;
        }
        // otherwise determine the status from the workorders of the title
        List<WFSearchResult> workOrders = ProcessSearchHelper.getInstance()
                .searchWOForTitle(titleId);
        boolean hasFailed = false;
        boolean hasCompleted = false;

        // The first workorder still in progress decides PROCESSING at once. Otherwise FAILED
        // outranks COMPLETED: [COMPLETED, ERROR] gives FAILED, while [CANCELLED] or an empty
        // result gives NONE.
        for (WFSearchResult workOrder : workOrders) {
            ProcessStatus processStatus = workOrder.getToken().getStatus();
            if (!ProcessStatusDetermination.NOT_IN_PROGRESS.contains(processStatus)) {
                return TitleProcessingStatus.PROCESSING;
            }
            if (!hasFailed && ProcessStatusDetermination.FAILED.contains(processStatus)) {
                hasFailed = true;
            }
            if (!hasCompleted
                    && ProcessStatusDetermination.COMPLETED.contains(processStatus)) {
                hasCompleted = true;
            }
        }

        if (hasFailed)
            return TitleProcessingStatus.FAILED;

        if (hasCompleted)
            return TitleProcessingStatus.COMPLETED;

        return TitleProcessingStatus.NONE;
    }

    /**
     * Initialize the TitleProcessingStatusUpdateSubTask instance for submitting it for execution.
     *
     * @param titleId - the unique id of title
     * @param item - the item in {@link AwaitingTitleProcessingStatusCache}
     * @param latch - the thread coordination
     * @return TitleProcessingStatusUpdateSubTask
     */
    public static TitleProcessingStatusUpdateSubTask newInstance(String titleId,
            AwaitingTitleProcessingStatusCacheItem item, CountDownLatch latch) {
        return new TitleProcessingStatusUpdateSubTask(titleId, item, latch);
    }
}
