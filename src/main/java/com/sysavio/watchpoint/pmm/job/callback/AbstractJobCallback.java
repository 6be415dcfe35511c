package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.job.handler.TitleAssociatedHandler;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluatorChain;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.Date;
import java.util.Map;

/**
 * A step of the job chain that hands on to the next step.
 */
public abstract class AbstractJobCallback implements IJobCallback {

	protected IJobCallback next;

	protected AbstractJobCallback() {
	}

	protected AbstractJobCallback(IJobCallback next) {
		this.next = next;
	}

	public void executeJob(Map<String, Object> data, Date jobExecutionDate) {
		if (next != null) {
			next.executeJob(data, jobExecutionDate);
		}
	}

	/**
	 * Before the chain runs: resolves the job's parameter references against its container and,
	 * for a job associated with titles, puts the titles that its rule selects for the date under
	 * JobScheduleInfoConstants.TITLES.
	 */
	protected void preexecute(Map<String, Object> data, Date jobExecutionDate) {
		ReferenceEvaluatorChain.getInstance().evaluate(CallbackHelper.getContainer(data), data);
		if (Boolean.TRUE.equals(data.get(JobScheduleInfoConstants.JOB_IS_ASSOCIATED_WITH_TITLES))) {
			new TitleAssociatedHandler(new NoOpCallback()).executeJob(data, jobExecutionDate);
		}
	}
}
