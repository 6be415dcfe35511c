package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

/**
 * This is the Scheduler EJB's interface.
 * It exposes all the functionalities of the scheduler.
 */
@Local
public interface IScheduler {

    /**
     * Read back a scheduled job. Will set the value for the
     * associatedEntities Set as the associationDescription field.
     * @param id The requested job's ID.
     * @return The found job or null.
     */
    Job get(long id);

    /**
     * Read back a scheduled job. Will not set the alternative
     * associationDescription but instead return the associated entity IDs.
     * Useful if the job is to be saved as is.
     * @param id The requested job's ID.
     * @return The found job or null.
     */
    Job getInternal(long id);

    /**
     * @param name The job name of the job to load.
     * @return The {@link Job} with the given name if it exists.
     */
    Job getJobByJobName(String name);

    /**
     * @return A full listing of all jobs scheduled with the scheduler.
     */
    List<Job> getAllJobs();

    /**
     * List all jobs that have been scheduled and are active.
     * Mimics {@link IScheduler#getAllJobs()}, but only returns
     * active jobs.
     * @return A list of all jobs that have been previously scheduled and are
     *         marked as active.
     */
    List<Job> getAllActiveJobs();

    /**
     * List all Jobs that concern a particular entity type.
     * @param associatedEntityType The entity type which will be compared to
     *        the one that corresponds to the job.
     * @return A list of all jobs where the associated entity type is the same
     *         as the one given.
     */
    List<Job> getJobsByAssociatedEntityType(String associatedEntityType);

    /**
     * List all Jobs that concern particular entities of a given type.
     * @param associatedEntityType The entity type which will be compared to what
     *        is set for each job.
     * @param entityId The entity ID which is compared to the job's set.
     * @return A list of jobs relating to the given entity.
     */
    List<Job> getJobsByAssociatedEntity(String associatedEntityType, long entityId);

    /**
     * Add a new Job to be handled by the scheduler.
     * @param job A new Job to be scheduled.
     * @return The newly scheduled Job object.
     */
    Job schedule(Job job);

    /**
     * A quick way to switch a job on or off.
     * @param id The job ID to mark.
     * @param active Marker flag for activation status.
     */
    void setActive(long id, boolean active);

    /**
     * Disassociates a job from an entity.
     * @param jobId The job ID to disassociate from.
     * @param entityId The entity ID to separate.
     */
    void dissociate(long jobId, long entityId);

    /**
     * Remove a Job from the scheduling service.
     * @param id The job ID to delete.
     */
    void delete(long id);

    /**
     * Trigger immediate execution of a Job.
     * @param id The job ID to trigger.
     */
    void runNow(long id);

    /**
     * Retrieve a listing of past executions.
     * @param limit The maximum number of records to return.
     * @return A listing of PastExecution records.
     */
    List<PastExecution> getPastExecutions(int limit);

    /**
     * Displays a list of future executions.
     * @param limit The maximum number of records to return with each job.
     * @return A listing of all known future executions.
     */
    List<FutureExecution> getFutureExecutions(int limit);

    /**
     * Get a list of next N future executions of a particular job.
     * @param count The number N of future executions to return.
     * @return The next N future executions.
     */
    List<FutureExecution> getNFutureExecutions(int count);

    /**
     * Disables or enables an already scheduled future execution.
     * @param jobId The job ID.
     * @param fireTime The expected fire time.
     * @param enabled The expected enabled state.
     */
    void setFutureExecutionEnabled(long jobId, Date fireTime, boolean enabled);

    /**
     * @param param A metadata parameter.
     * @return A list of known jobs that use the parameter in their schedule
     *         rules.
     */
    List<String> getJobsSchRuleParamValueUsage(String param);

    /**
     * Updates a job's schedule.
     * @param job The job to update.
     * @param startTime The intended start time for this job
     */
    void updateSchedule(Job job, Date startTime);

}
