package com.ericsson.cms.scheduler.entities;

import com.ericsson.cms.scheduler.ISchedulerCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * The schedulable job details to be saved.
 */
public class Job {

    /**
     * Job is a plain holder with no validation. Ids, names and counts are stored exactly as given,
     * and only the fields set below with an initialiser have a non-null default.
     */
    private Long id;
    private String name;
    private ScheduleRule rule;
    private String associatedEntityType;
    /**
     * Null until set; there is no empty default here, unlike disabledTimes. Depending on how the
     * job was read back, this holds the entity ids or is left for associationDescription to
     * describe them.
     */
    private Set<Long> associatedEntities;
    private String associationDescription;
    private Class<? extends ISchedulerCallback> callbackClass;
    /**
     * New jobs start active, so a job that should not run has to be switched off explicitly.
     */
    private boolean active = true;
    /**
     * Starts as an empty mutable set, so callers can add to it without first checking for null.
     */
    private Set<Long> disabledTimes = new HashSet<>();
    /**
     * Both batches and jobLimit default to 0 and accept any int, including negatives.
     */
    private int batches;
    private int jobLimit;
    /**
     * Defaults to false.
     */
    private boolean ignoreInvalidSchedule;

    public boolean isIgnoreInvalidSchedule() {
        return ignoreInvalidSchedule;
    }

    public void setIgnoreInvalidSchedule(boolean ignoreInvalidSchedule) {
        this.ignoreInvalidSchedule = ignoreInvalidSchedule;
    }
    /**
     * Maximum number of entities to process in this job.
     * @return The maximum number of entities to be touched in any one instance
     *         of the job execution.
     */
    public int getJobLimit() {
        return jobLimit;
    }
    /**
     * Number of entities to process in this job.
     * @param jobLimit
     *            The maximum number of entities to be touched in any one
     *            instance of the job execution.
     */
    public void setJobLimit(int jobLimit) {
        this.jobLimit = jobLimit;
    }

    /**
     * Number of batches to perform when carrying out the job.
     * @return The number of batches to process the job in.
     */
    public int getBatches() {
        return batches;
    }

    /**
     * Set the number of batches to perform when carrying out the job.
     * @param batches The number of batches to process this job in.
     */
    public void setBatches(int batches) {
        this.batches = batches;
    }

    public Job() {
    }

    /**
     * Creates a Job with an existing ID.
     * @param id An existing ID.
     */
    public Job(Long id) {
        this.id = id;
    }

    /**
     * @return The unique ID of the current object.
     */
    public Long getId() {
        return id;
    }

    /**
     * Set the ID of the Job object.
     * @param id The new Job ID.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return The name of the Job.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of the Job.
     * @param name The new name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The schedule rule that applies to the Job.
     */
    public ScheduleRule getRule() {
        return rule;
    }

    /**
     * Set the new schedule rule for the Job.
     * @param rule The rule to be set.
     */
    public void setRule(ScheduleRule rule) {
        this.rule = rule;
    }

    /**
     * @return The entity type that the schedule refers to.
     */
    public String getAssociatedEntityType() {
        return associatedEntityType;
    }

    /**
     * Set the entity type associated with the schedule.
     * @param associatedEntityType The new entity type to be associated with.
     */
    public void setAssociatedEntityType(String associatedEntityType) {
        this.associatedEntityType = associatedEntityType;
    }

    /**
     * @return The set of entity IDs associated with the schedule.
     */
    public Set<Long> getAssociatedEntities() {
        return associatedEntities;
    }

    /**
     * Set the entities to be associated with the schedule.
     * @param associatedEntities The new entity IDs to be associated.
     */
    public void setAssociatedEntities(Set<Long> associatedEntities) {
        this.associatedEntities = associatedEntities;
    }

    /**
     * @return The associationDescription of the schedule.
     */
    public String getAssociationDescription() {
        return associationDescription;
    }

    /**
     * Set the description of the schedule.
     * @param associationDescription The new associationDescription to be set.
     */
    public void setAssociationDescription(String associationDescription) {
        this.associationDescription = associationDescription;
    }

    public Class<? extends ISchedulerCallback> getCallbackClass() {
        return callbackClass;
    }

    public void setCallbackClass(Class<? extends ISchedulerCallback> callbackClass) {
        this.callbackClass = callbackClass;
    }

    /**
     * @return The active marker flag for the schedule.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Set the new active status of the schedule.
     * @param active The new status.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The executions that have been marked to be ignored.
     * @return A Set that contains the disabled executions for this job.
     */
    public Set<Long> getDisabledTimes() {
        return disabledTimes;
    }

    /**
     * Sets the disabled times to be persisted.
     * @param disabledTimes The times/execution that have been marked as
     *        disabled.
     */
    public void setDisabledTimes(Set<Long> disabledTimes) {
        this.disabledTimes = disabledTimes;
    }

    @Override
    public String toString() {
        return "[" + id + " | " + name + ']';
    }
}
