/*
 * Answers whether a ruleset may be deleted or may lose its schedulable status by asking the job
 * manager for the jobs tied to that ruleset id. Both checks share one name-joining helper, and a
 * null result from it means no job uses the ruleset, so the status is a plain success.
 */
package com.sysavio.watchpoint.pmm.job;

import com.sysavio.cms.rules.service.IRuleService;
import com.sysavio.cms.rules.service.RuleServiceStatus;
import com.sysavio.watchpoint.pmm.entities.Job;

import java.util.ArrayList;
import java.util.List;

public class JobRulesetManager implements IRuleService{

	@Override
	public RuleServiceStatus canDelete(long rulesetId) {
		RuleServiceStatus status = null;
		String jobNamesList = getJobNames(rulesetId);
		if (jobNamesList == null)
			status = new RuleServiceStatus(true);
		else {
			// The failure message gets two parameters in this order: the ruleset id as text, then
			// the comma-separated job names.
			List<String> params = new ArrayList<String>();
			params.add(String.valueOf(rulesetId));
			params.add(jobNamesList);
			status = new RuleServiceStatus(false, "errJobIsSecheduledCantDelete", params);
		}
		return status;
	}

	@Override
	public RuleServiceStatus canRemoveSchedulable(long rulesetId) {
		RuleServiceStatus status = null;
		String jobNamesList = getJobNames(rulesetId);
		if(jobNamesList == null)
			status = new RuleServiceStatus(true);
		else
			status = new RuleServiceStatus(false, "errJobIsSecheduledNeedSchedulable", jobNamesList);
		return status;
	}
	
	/**
	 * Joins job names with ", ", so jobs A and B give "A, B". Returns null, not an empty string,
	 * when the job list is null or empty.
	 */
	private String getJobNames(long rulesetId) {
		List<Job> jobList = JobManager.getInstance().getAllJobs(String.valueOf(rulesetId));
		if(jobList == null || jobList.size() == 0)
			return null;
		else {
			StringBuffer jobNamesList = new StringBuffer("");
			for(Job job : jobList) {
				if(!jobNamesList.toString().isEmpty())
					jobNamesList.append(", ");
				jobNamesList.append(job.getName());
			}
			return jobNamesList.toString();
		}
	}
}
