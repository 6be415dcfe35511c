/*
 * Declares job management: create, read, update and delete of Job records by long id, job listings
 * by owner id or rule type name, and rule type lookups.
 */
package com.sysavio.watchpoint.pmm.job;

import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.RuleType;

import java.util.List;

public interface IJobManager { 
	
	public void createJob(Job job);
	public Job getJob(long id);
	public void updateJob(Job job);
	public void deleteJob(long id);
	public List<Job> getAllJobs(long ownerId);
	public List<RuleType> getAllRuleTypes();
	public RuleType getRuleType(String ruleTypeName);
	public List<RuleType> getRuleTypes(boolean stages);
	public List<Job> getAllJobs(String ruleTypeName);

}
