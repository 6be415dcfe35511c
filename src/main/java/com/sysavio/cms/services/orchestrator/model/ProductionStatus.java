package com.sysavio.cms.services.orchestrator.model;

import java.util.Optional;

/**
 * List of all possible production status.
 *
 */
public enum ProductionStatus {
    /**
     * New Production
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
     * Error in production
     */
    Error,
    Initializing,
    Initialized,
    Starting,
    Started,
    Stopping,
    Stopped,
    Clearing,
    Cleared,
    Deleting,
    Deleted;


    /**
     * Parses a status name; empty if it matches no constant.
     */
    public static Optional<ProductionStatus> parser(String status) {
        ProductionStatus result = null;
        try {
            // Matching is exact and case-sensitive: "Started" parses but "started" gives empty. A
            // null status throws NullPointerException, which this catch does not handle.
            result = valueOf(status);
        } catch (IllegalArgumentException e) {
            // failed to parse the status
        }

        return Optional.ofNullable(result);
    }
}
