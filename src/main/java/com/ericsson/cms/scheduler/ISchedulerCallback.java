package com.ericsson.cms.scheduler;

import java.util.Date;
import java.util.Set;

/**
 * What a scheduled job does when it fires. The class is named by Job.getCallbackClass() and
 * instantiated for every run.
 */
public interface ISchedulerCallback {

    /**
     * @param filterName the metadata field a N_DAYS_FROM_METADATA rule filters titles on, else null
     * @param filterValue the date that field is compared with, else null
     * @param execDate the (original) scheduled fire time
     * @param rs keeps what a run has done, so a recovered run can skip it
     */
    void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName,
            Date filterValue, Date execDate, IRecoveryService rs);
}
