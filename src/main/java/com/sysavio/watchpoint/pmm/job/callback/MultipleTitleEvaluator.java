package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluatorChain;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Runs the rest of the chain once per title of the job (JobScheduleInfoConstants.TITLES), each
 * time with the job parameters resolved against that title; once without a title when there is
 * none.
 */
public class MultipleTitleEvaluator extends AbstractJobCallback {

	/** The title of one run, for the following steps. */
	public static final String TITLE = "title";

	public MultipleTitleEvaluator(IJobCallback next) {
		super(next);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void executeJob(Map<String, Object> data, Date jobExecutionDate) {
		Collection<Title> titles = (Collection<Title>) data.get(JobScheduleInfoConstants.TITLES);
		if (titles == null || titles.isEmpty()) {
			super.executeJob(data, jobExecutionDate);
			return;
		}
		for (Title title : titles) {
			Map<String, Object> titleData = CallbackHelper.clone(data);
			titleData.put(TITLE, title);
			ReferenceEvaluatorChain.getInstance().evaluate(title, titleData);
			super.executeJob(titleData, jobExecutionDate);
		}
	}
}
