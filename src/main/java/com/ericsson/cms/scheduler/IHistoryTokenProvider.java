package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.Job;

/**
 * Gives the console history token of the screen of a job's associated entity, for the links of
 * the scheduler screens; found through ServiceLoader
 * (META-INF/services/com.ericsson.cms.scheduler.IHistoryTokenProvider).
 */
public interface IHistoryTokenProvider {

    /** The token, or null when the job is not one of this provider's. */
    String getHistoryToken(Job job);
}
