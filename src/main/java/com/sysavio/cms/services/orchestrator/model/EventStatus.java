package com.sysavio.cms.services.orchestrator.model;

/**
 * List of all possible event status.
 *
 */
public enum EventStatus {
    /**
     * New Event
     */
    New,
    /**
     * Started processing the new request
     */
    Processing,
    /**
     * Created
     */
    Created,
    /**
     * error in event
     */
    Error,
    /**
     * Event in progress
     */
    In_Progress,
    /**
     * Event completed
     */
    Completed,
    /**
     * Enum.valueOf matches these names exactly, so renaming a constant changes which status
     * strings are accepted.
     */
    Published,
    Terminated,
    Deleted,
    Delayed,
    Cancelled,
}
