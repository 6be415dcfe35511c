/*
 * Local EJB contract for work-order schedules. It lists the registered entity clients and looks
 * one up by name, gives each client's parameter trees and the workflow templates with their start
 * variables, and reads, saves, activates, dissociates and deletes WOJob schedules by id or by
 * associated entity. The flag associatedWithTitles chooses between the title-dependent and
 * title-independent sets of parameters and templates.
 */
package com.ericsson.cms.scheduler;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;

/**
 * Schedules the creation of work orders from workflow templates (JNDI cms/WOScheduler/local).
 */
@Local
public interface IWOScheduler {

    List<IWOSchedulerClient> getAllClients();

    IWOSchedulerClient getClientByName(String name);

    List<Node> getParametersForFilter(String clientName);

    List<Node> getParametersForWorkOrderMapping(String clientName, boolean associatedWithTitles);

    List<String> getTemplates(boolean associatedWithTitles);

    List<TemplateVariable> getTemplateStartParamNames(String templateName, boolean associatedWithTitles);

    WOJob getSchedule(long id);

    WOJob getScheduleByJobId(long jobId);

    /** As getScheduleByJobId, without the check that the current user may see the job. */
    WOJob getScheduleByJobIdInternal(long jobId);

    List<WOJob> getSchedulesByAssociatedEntityType(String entityType);

    List<WOJob> getSchedulesByAssociatedEntity(String entityType, long entityId);

    WOJob schedule(WOJob woJob);

    void setScheduleActive(long woJobId, boolean active);

    /**
     * Bulk form of setScheduleActive. The ids come as a Set, so a repeated id is applied only
     * once.
     */
    void setSchedulesActive(Set<Long> woJobIds, boolean active);

    void dissociate(long woJobId, long entityId);

    void deleteSchedule(long id);

    /**
     * Bulk form of deleteSchedule over a Set of ids, so duplicates collapse before the call.
     */
    void deleteSchedules(Set<Long> woJobIds);

    List<String> getJobsWOJobParamValueUsage(String woJobParamValue);
}
