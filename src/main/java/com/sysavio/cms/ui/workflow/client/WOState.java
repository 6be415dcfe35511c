package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Represents an execution state of a work order (and its constituent work plan fragments).
 * 
 */
public enum WOState implements IsSerializable {
    /**
     * Declaration order sets the status portlet's row order, and the names form image paths and
     * text keys.
     */
    ACTIVE,
    COMPLETED,
    ERROR,
    CANCELLED,
    QUEUED,
    PAUSED,
    BRANCHED,
    ARCHIVED;
}
