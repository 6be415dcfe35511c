/*
 * Quartz entry point for a scheduled job: it runs the inherited preexecute step and then hands the
 * job data map to a fixed chain of callbacks built in the constructor. The chain runs ruleset
 * invocation, then multiple-title evaluation, then work order creation, and ends in a no-op. A
 * runtime failure is logged with the job name and its container type and name, then rethrown: as a
 * JobExecutionException for Quartz-fired runs, or as a RuntimeException for missed runs invoked
 * directly.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.job.execution.WorkOrderCreator;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DefaultCallback extends AbstractJobCallback implements Job {
	private static final Logger logger = Logger.getLogger(DefaultCallback.class);
	
	/**
	 * The nesting order fixed here is the order in which the steps see the shared data map, ending
	 * at the no-op callback.
	 */
	public DefaultCallback() {
		next = new RuleSetInvoker(new MultipleTitleEvaluator(new WorkOrderCreator(
			new NoOpCallback()	
		)));
	}
	
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Map<String, Object> data = context.getJobDetail().getJobDataMap();
		Date now = new Date();
		logger.info("Received callback to execute job[" + 
			    data.get(JobScheduleInfoConstants.JOB_NAME) + 
			    "]");
		
		try{
			super.preexecute(data, now);
			next.executeJob(data, now);
		} catch(RuntimeException re){
			IContainer container = CallbackHelper.getContainer(data);
			String err = "Job execution failed for: " + 
							data.get(JobScheduleInfoConstants.JOB_NAME) + 
							" [" + container.getContainerType() + ":" + container.getContainerName() + "]"; 
			logger.error(err, re);
			throw new JobExecutionException(err, re);
		}
	}
	
	
	/**
	 * Runs the same preexecute-then-chain sequence for a job whose fire time was missed, passing
	 * the missed time instead of the current time as the execution date.
	 */
	@Override
	public void executeJob(Map<String, Object> data, Date jobExecutionDate) {
		logger.debug("Executing job that was missed at: " + jobExecutionDate.toString());
		try{
			super.preexecute(data, jobExecutionDate);
			next.executeJob(data, jobExecutionDate);
		} catch (RuntimeException re) {
			IContainer container = CallbackHelper.getContainer(data);
			String err = "Job execution failed for missed job: " + 
							data.get(JobScheduleInfoConstants.JOB_NAME) + 
							" [" + container.getContainerType() + ":" + container.getContainerName() + "]"; 
			logger.error(err, re);
			throw new RuntimeException(err, re);
		}
	}
	
}
