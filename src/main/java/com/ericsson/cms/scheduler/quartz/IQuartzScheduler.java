package com.ericsson.cms.scheduler.quartz;

import com.ericsson.cms.scheduler.ScheduleTime;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

/**
 * Interface of the quartz scheduler
 */
@Local
public interface IQuartzScheduler 
{
    /**
     * A fixed string in JMX ObjectName form (domain:key=value). Callers depend on this exact
     * value, so changing it changes the name they look up.
     */
    public static final String OBJECT_NAME = "Scheduler:service=com.ericsson.cms.scheduler.quartz.QuartzScheduler";
    
    /**
     * Start the scheduling service
     */
    public void start();
    /**
     * Stop the scheduling service
     */
    public void stop();
    
    /**
     * Schedule a given job. 
     * @param jobId ID of the job to  be scheduled
     * @param scheduleTime the ScheduleTime of the job to be scheduled
     */
    public void schedule( long jobId, ScheduleTime scheduleTime);
    
    /**
     * Delete schedule of a given job
     * @param jobId of the job to delete
     */
    public void deleteSchedule( long jobId);
    
    /**
     * Update the schedule of a given job with a new rule
     * @param jobId of the job to update
     * @param scheduleTime the ScheduleTime of the job to update
     */
    public void updateSchedule(long jobId, ScheduleTime scheduleTime);
    
    /**
     * Run the job immediately without changing its schedule
     * @param jobId of job to run
     */
    public void runNow(long jobId);
    
    /**
     * Return the next {@code count} future job executions after time {@code afterTime}
     * @param jobId ID of the job
     * @param afterTime earliest allowed time of execution
     * @param count max number of executions to return
     * @return a list of next (earliest) job's executions
     */
    public List<Date> getFutureExecutions(long jobId, Date afterTime, int count);
}
