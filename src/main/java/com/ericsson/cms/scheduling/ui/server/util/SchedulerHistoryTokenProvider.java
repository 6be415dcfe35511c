package com.ericsson.cms.scheduling.ui.server.util;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;

import java.util.Arrays;

/**
 * Used for resolving history tokens corresponding to registered scheduler
 * entries.
 * 
 */
public class SchedulerHistoryTokenProvider implements IHistoryTokenProvider {
    
    /**
     * Contains a list of human readable entity types known to the scheduler to
     * run the job.
     */
    private static final String[] SCHED_ASSOC_ENTITY_TYPES = {"SELF", "SOURCE", "Sites" };
     
     
     /**
      * {@inheritDoc}
      */
     public String getHistoryToken(Job job) {
         // Stays null unless the job's associated entity type is one of the listed values.
         String historyToken = null;
         String associatedEntityType = job.getAssociatedEntityType();
         // The match is exact and case-sensitive, so "sites" or "Self" gets no token. A null
         // entity type never matches.
         if (Arrays.asList(SCHED_ASSOC_ENTITY_TYPES).contains(associatedEntityType)) {
             historyToken = "Scheduler.View?id=" + job.getId();
         }
        return historyToken;
    }
}
