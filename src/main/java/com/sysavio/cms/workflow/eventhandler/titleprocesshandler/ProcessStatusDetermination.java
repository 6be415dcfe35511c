package com.sysavio.cms.workflow.eventhandler.titleprocesshandler;

import com.sysavio.workflow.core.ProcessStatus;

/**
 * This class is the enumeration to represent how to determine the status in the way of multiple {@link ProcessStatus}
 * mapping to one enumeration.<br>
 * NOT_IN_PROGRESS - {@link ProcessStatus} --> [ERROR, CANCELLED, COMPLETED]<br>
 * FAILED - {@link ProcessStatus} --> [ERROR]<br>
 * COMPLETED - {@link ProcessStatus} --> [COMPLETED]<br>
 * 
 *
 */
public enum ProcessStatusDetermination {

    /**
     * Every status listed here counts as no longer in progress. A workorder with any other status
     * makes its title PROCESSING.
     */
    NOT_IN_PROGRESS(new ProcessStatus[] { ProcessStatus.ERROR, ProcessStatus.CANCELLED,
            ProcessStatus.COMPLETED }),

    FAILED(new ProcessStatus[] { ProcessStatus.ERROR }),

    COMPLETED(new ProcessStatus[] { ProcessStatus.COMPLETED });

    /**
     * Holder of the specific {@link ProcessStatus} array.
     */
    private ProcessStatus[] processStatuses;

    /**
     * Private constructor.
     */
    ProcessStatusDetermination(ProcessStatus[] processStatuses) {
        this.processStatuses = processStatuses;
    }

    /**
     * Determine whether the {@link ProcessStatus} is included.
     *
     * @param status - {@link ProcessStatus}
     * @return true if the status matches, false is vice versa.
     */
    public boolean contains(ProcessStatus status) {
        for (ProcessStatus s : processStatuses) {
            // Compares by reference, so a null status never matches.
            if (s == status) {
                return true;
            }
        }
        return false;
    }
}
