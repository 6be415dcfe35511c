package com.sysavio.cms.workflow.eventhandler.titleprocesshandler;

import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

/**
 * This class is to represent the item kept in the {@link AwaitingTitleProcessingStatusCache}.
 *
 */
public class AwaitingTitleProcessingStatusCacheItem {

    /**
     * the {@link WorkflowProcessEventType}
     */
    private WorkflowProcessEventType eventType;

    /**
     * the timestamp which signs when we receive this event
     */
    private Long timestamp;

    /**
     * Private constructor
     * 
     */
    private AwaitingTitleProcessingStatusCacheItem(WorkflowProcessEventType eventType,
            Long timestamp) {
        // The timestamp is the cache value read at collection time. It is later passed to the
        // cache's conditional remove, so changing it through setTimestamp changes which entry that
        // remove will drop.
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    /**
     * Get the eventType
     */
    public WorkflowProcessEventType getEventType() {
        return eventType;
    }

    /**
     * Set the eventType
     */
    public void setEventType(WorkflowProcessEventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Get the timestamp
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Set the timestamp
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Initialize a AwaitingTitleProcessingStatusCacheItem instance.
     * 
     * @param eventType
     *            {@link WorkflowProcessEventType}
     * @param timestamp
     *            the time when the workflow engine sends an event
     * @return AwaitingTitleProcessingStatusCacheItem
     */
    public static AwaitingTitleProcessingStatusCacheItem newInstance(
            WorkflowProcessEventType eventType, Long timestamp) {
        // The only way to create an item; the constructor is private.
        return new AwaitingTitleProcessingStatusCacheItem(eventType, timestamp);
    }
}
