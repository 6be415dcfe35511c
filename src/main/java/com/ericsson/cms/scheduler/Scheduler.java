/*
 * Manages scheduled jobs that are stored through Hibernate and timed through a Quartz scheduler
 * looked up by name, and limits what callers see to the active partners of the current user.
 * Writes take one path: schedule sends a job to create or update, a timer class chosen by rule
 * type turns the rule into a ScheduleTime, that time is validated, the job is saved in the current
 * session, and only then is Quartz given the job id. Reads run HQL queries and pass the results
 * through partner filters: a SELF partner grants everything, while SOURCE partners grant only jobs
 * tied to their ids. Future executions come from Quartz for each job and are flagged disabled when
 * their exact millisecond time is in the job's disabled set.
 */
package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.conf.SchedulerPropertiesReader;
import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduler.quartz.IQuartzScheduler;
import com.ericsson.cms.scheduler.timers.Daily;
import com.ericsson.cms.scheduler.timers.EveryNDays;
import com.ericsson.cms.scheduler.timers.EveryNHourMins;
import com.ericsson.cms.scheduler.timers.OnDate;
import com.ericsson.cms.scheduler.timers.OnDayEveryNWeeks;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * An EJB based implementation of the scheduler business component interface. Will use Hibernate
 * for persistance and the Quartz API for scheduling.
 */
@Stateless
@TransactionAttribute
public class Scheduler implements IScheduler {

	private static final Logger logger = Logger.getLogger(Scheduler.class);
	/**
	 * Entity-type strings that mark a job as tied to SELF or SOURCE partners; only jobs of these
	 * two types are run through the partner filters in the by-entity-type queries.
	 */
	private static final String JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER = ScheduleAssociatedEntityType.SELF.getEntityType();
	private static final String JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER = ScheduleAssociatedEntityType.SOURCE.getEntityType();
	/**
	 * Reads the localized texts for the message keys used by runNow and the per-job future
	 * execution lookup.
	 */
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("schedule"); 
	/**
	 * {@inheritDoc}
	 */
	public Job get(long id) {
		// getInternal throws if no such job exists, so the access check below always gets a
		// non-null job.
		Job job = getInternal(id);
		// The one-argument check looks up the current user's partners; a job whose associated
		// entity type is null is refused here before any lookup.
		boolean isUserAccessibleJob = isUserAccessibleJob(job);
		if (!isUserAccessibleJob) {
			throw new SchedulerException(MessageFormat.format("Job with id: {0} is not accessible to the currently logged in user.", id));
		}
		return job;
	}
	
	/**
	 * Get a job by id. This method is to be used internally and will not apply any security restrictions.
	 * get(id) is accessible through the API.
	 * @param id
	 * @return
	 */
    public Job getInternal(long id) {
		// Session.get returns null rather than throwing for an unknown id, so the null check turns
		// that into a SchedulerException.
		Job job = (Job) getSession().get(Job.class, id);
		if (job == null) {
			throw new SchedulerException(MessageFormat.format("No job with id: {0} found.", id));
		}
		return job;
	}
	
	/**
     * {@inheritDoc}
     */	
	public Job getJobByJobName(String jobName) {
		Job job = null;
		// Several jobs can share a name; the method returns the first one the user may access, in
		// the order the query returns them, or null when none match or none are accessible.
		List<Job> jobs = getJobsByJobNameInternal(jobName);
		if (!jobs.isEmpty()) {
			jobs = filterJobsByAssociatedPartner(jobs);
		}
		if (!jobs.isEmpty()) {
			job = jobs.get(0);
		}
		return job;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public List<Job> getAllJobs() {
		String queryStr = "from com.ericsson.cms.scheduler.entities.Job";
	    	    
	    Session session = getSession();
	    Query query = session.createQuery(queryStr);
	    
	    // Every job is loaded first and filtered in memory, so the partner service is called once
	    // per invocation, whatever the number of jobs.
	    return filterJobsByAssociatedPartner(query.list());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<Job> getAllActiveJobs() {
		String queryStr = "from com.ericsson.cms.scheduler.entities.Job where active = true";		    	    
		Session session = getSession();
		Query query = session.createQuery(queryStr);	    
		return filterJobsByAssociatedPartner(query.list());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<Job> getJobsByAssociatedEntityType(String entityType) {
		String queryStr = "from com.ericsson.cms.scheduler.entities.Job where associatedEntityType = :entityType";	    	    
	    Session session = getSession();
	    Query query = session.createQuery(queryStr);
	    query.setParameter("entityType", entityType);
	    List<Job> jobs = query.list();
	    // Jobs of any other entity type skip the partner filter and are returned unfiltered.
	    if (JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER.equals(entityType) || JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER.equals(entityType)) {
	    	jobs = filterJobsByAssociatedPartner(jobs);
	    }
	    return jobs;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<Job> getJobsByAssociatedEntity(String entityType, long entityId) {
		// The id is matched against the elements of the job's associatedEntities collection, so a
		// job tied to ids {4, 9} is found for entityId 9.
		String queryStr = "from com.ericsson.cms.scheduler.entities.Job where associatedEntityType = :entityType and :entityId in elements(associatedEntities)";	    
	    Session session = getSession();
	    Query query = session.createQuery(queryStr);
	    query.setParameter("entityType", entityType);
	    query.setParameter("entityId", entityId);
	    List<Job> jobs = query.list();
	    if (JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER.equals(entityType) || JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER.equals(entityType)) {
	    	jobs = filterJobsByAssociatedPartner(jobs);
	    }
	    return jobs;
	}

	/**
	 * {@inheritDoc}
	 */
	public Job schedule(Job job) {
		if (job == null) {
			throw new SchedulerException("Cannot schedule a 'null' job.");
		}
		
		// A job without an id has never been saved, so it is created; any job with an id is
		// treated as an update of the stored row.
		if (job.getId() == null) {
			return createSchedule(job);
		}
		
		return updateSchedule(job);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void updateSchedule(Job job, Date startDate) {
		// The end date and repeat interval come from the job's own rule; only the start is
		// replaced. Nothing is validated or saved here; only the Quartz trigger changes.
		ScheduleTime time = getScheduleTime(job.getRule());
		ScheduleTime newTime = new ScheduleTime(startDate, time.getEndDate(), time.getRepeatInterval());
		getQuartzScheduler().updateSchedule(job.getId(), newTime);
	}
	
	/**
	 * Create a new schedule
	 * @param job
	 * @return
	 */
	private Job createSchedule(Job job) {
		// The job is marked active before validation, so a job whose invalid schedule is ignored
		// comes back active but unsaved.
		job.setActive(true);
		ScheduleTime time = getScheduleTime(job.getRule());
		// validateScheduleTime returns an empty map when the time is acceptable, and one
		// "errInvalidSchedule" entry otherwise.
		Map<String, String> validationMessages = validateScheduleTime(job.getRule().getType(),  time);
		boolean cancelSubmit = false;
		// With ignoreInvalidSchedule set, an invalid schedule silently skips both the save and the
		// Quartz call; without it, the same failure throws InvalidScheduleException.
		if (!validationMessages.isEmpty() && job.isIgnoreInvalidSchedule()) {
			// invalid schedule is to be ignored, do not schedule the job
			cancelSubmit = true;
		}
		if (!cancelSubmit) {
			if (!validationMessages.isEmpty() && !job.isIgnoreInvalidSchedule()) {
				throw new InvalidScheduleException(validationMessages);
			}
			// A rule without its own start date takes the start computed by its timer, except for
			// ON_DATE rules.
			if (job.getRule().getStartDate() == null) {	
				// start date is not set when the schedule type is ON_DATE
				if (job.getRule().getType() != ScheduleRuleType.ON_DATE && time != null)
				{
					job.getRule().setStartDate(time.getStartDate());
				}
			}
			// The save must come before the Quartz call because saving a new job is what gives it
			// the id that Quartz is keyed on.
			getSession().saveOrUpdate(job);
			getQuartzScheduler().schedule(job.getId(), time);
		}
		return job;
	}
	
	/**
	 * Update an existing schedule
	 * @param job
	 * @return
	 */
	private Job updateSchedule(Job job) {
		// Loading through get applies the same access check as the public API, so a user cannot
		// update a job they cannot see.
		Job dbJob = get(job.getId());
		// The caller's values are copied onto the persistent instance, so the session writes the
		// stored row and not the detached object passed in.
		overwrite(job, dbJob);
		
		// The schedule time is built from the rule that overwrite has just refreshed, so it
		// reflects the caller's new values.
		ScheduleTime time = getScheduleTime(dbJob.getRule());
		Map<String, String> validationMessages = validateScheduleTime(job.getRule().getType(), time);
		boolean cancelSubmit = false;
		if (!validationMessages.isEmpty() && job.isIgnoreInvalidSchedule()) {
			// invalid schedule is to be ignored, do not update the schedule
			cancelSubmit = true;
		}
			
		if (!cancelSubmit) {
			if (!validationMessages.isEmpty() && !job.isIgnoreInvalidSchedule()) {
				throw new InvalidScheduleException(validationMessages);
			}
			if (dbJob.getRule().getStartDate() == null) {	
				// start date is not set when the schedule type is ON_DATE
				if (job.getRule().getType() != ScheduleRuleType.ON_DATE && time != null)
				{
					dbJob.getRule().setStartDate(time.getStartDate());
				}
			}
			getSession().saveOrUpdate(dbJob);
			getSession().merge(dbJob);
			
			logger.info(MessageFormat.format("Setting past executions of job: {0} as stale", dbJob));
			// Past executions ran under the old schedule, so they are flagged stale before Quartz
			// switches to the new time.
			markPastExecutionsStale(dbJob.getId());
			getQuartzScheduler().updateSchedule(dbJob.getId(), time);
		}	
		return dbJob;
	}

	/**
	 * Overwrite the values from the first parameter into the second parameter.
	 * @param fj
	 * @param tj
	 */
	private void overwrite(Job fj, Job tj) {
		tj.setName(fj.getName());
		tj.setAssociatedEntityType(fj.getAssociatedEntityType());
		tj.setAssociatedEntities(fj.getAssociatedEntities());
		tj.setAssociationDescription(fj.getAssociationDescription());
		tj.setCallbackClass(fj.getCallbackClass());
		overwrite(fj.getRule(), tj.getRule());
	}
	
	/**
	 * Overwrite the values from the first parameter into the second parameter.
	 * @param fr
	 * @param tr
	 */
	private void overwrite(ScheduleRule fr, ScheduleRule tr) {
		// The parameter collection is emptied and refilled in place rather than replaced, so the
		// persistent rule keeps its own collection instance.
		tr.setStartDate(fr.getStartDate());
		tr.setEndDate(fr.getEndDate());
		tr.setType(fr.getType());
		tr.getParams().clear();
		tr.getParams().addAll(fr.getParams());
		// Each copied parameter is pointed back at the target rule, so its owning reference
		// matches the rule that now holds it.
		for (ScheduleRuleParameter ruleParam : tr.getParams()) {
			ruleParam.setRule(tr);
		}
	}
	
	/**
	 * Mark past executions for a job as stale
	 * @param jobId
	 */
	private void markPastExecutionsStale(long jobId) {
		// A bulk HQL update runs straight against the database and skips the session cache; the
		// stale = false condition leaves rows that are already stale untouched.
		String queryStr = "update PastExecution set stale = true where job.id = :jobId and stale = false";	    
	    Session session = getSession();
	    Query query = session.createQuery(queryStr);
	    query.setLong("jobId", jobId);
	    query.executeUpdate();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setActive(long id, boolean active) {
		Job job = get(id);
		// Setting the state the job already has is an error, so callers must check isActive first
		// or expect a SchedulerException.
		if (job.isActive() == active) {
			throw new SchedulerException(MessageFormat.format("Job is already {0}", (active ? "active" : "inactive")));
		}
		job.setActive(active);
		getSession().saveOrUpdate(job);
	}
	
	/**
	 * Dissociate a Job from an entity
	 * @param jobId
	 * @param entityId
	 */
	public void dissociate(long jobId, long entityId) {
		Job job = get(jobId);
		// associatedEntities is a Set of Long, so the primitive id is boxed and compared by value;
		// remove reports false when the id was not in the set.
		boolean found = job.getAssociatedEntities().remove(entityId);
		if (!found) {
			throw new SchedulerException("The Schedule is not associated with the given entity");
		}
		getSession().saveOrUpdate(job);
	}

	/**
	 * {@inheritDoc}
	 */
	public void delete(long id) {
		Job job = get(id);
		// The Quartz schedule is removed first, so no trigger can fire for a job whose rows are
		// being deleted.
		getQuartzScheduler().deleteSchedule(id);
		// Past executions refer to the job through job.id, so they are deleted one by one before
		// the job itself.
		List<PastExecution> associatedPastExecutions = getPastExecutions(job.getId());
		if (associatedPastExecutions != null) {
			for (PastExecution pe: associatedPastExecutions) {
				getSession().delete(pe);
			}
		}
		getSession().delete(job);
	}		

	/**
	 * {@inheritDoc}
	 */
	public void runNow(long id) {
		Job job = get(id);
		// Inactive jobs cannot be run on demand; the error text comes from the localized bundle.
		if (!job.isActive()) {
			throw new SchedulerException(messageUtil.getMessageValue("error.cannot.run.inactive.job"));
		}
		logger.info(MessageFormat.format("Run Now requested for job: {0}", id));
		getQuartzScheduler().runNow(id);
	}		

	/**
	 * Get all past executions of the given job.
	 * @param jobId
	 * @return
	 */
	private List<PastExecution> getPastExecutions(long jobId) {
		String queryStr = "from PastExecution where job.id = :jobId";	    
	    Session session = getSession();
	    Query query = session.createQuery(queryStr);
	    query.setLong("jobId", jobId);
	    return query.list();		
	}
	
    /**
     * {@inheritDoc}
     */
    public List<PastExecution> getPastExecutions(int numHours) {
    	// The window reaches back from now; for example, numHours 24 at 10:00 gives executions at
    	// or after 10:00 the day before, newest first.
    	Date afterDate = subtract(new Date(), numHours);
    	String queryStr = "from PastExecution where executionTime >= :executionTime order by executionTime desc";	    
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setTimestamp("executionTime", afterDate);
        // Past executions are filtered by the partner access of the job each one belongs to.
        return filterPastExecutionsByAssociatedPartner(query.list());
    }

	/**
	 * {@inheritDoc}
	 */
	public List<FutureExecution> getFutureExecutions(int numHours) {
		List<FutureExecution> executions = new ArrayList<FutureExecution>();
		Date afterDate = new Date();
		// getAllActiveJobs has already removed jobs the user cannot reach, so the per-job access
		// check further on does not throw for these jobs.
		List<Job> activeJobs = getAllActiveJobs();
		if (activeJobs != null) {
			for (Job job: activeJobs) {
				executions.addAll(getFutureExecutions(job, afterDate, numHours));
			}
		}
		// Executions from all jobs are merged into one list sorted by ascending time; disabled
		// executions stay in it, only flagged.
		Collections.sort(executions, (o1, o2) ->  o1.getExecutionTime().compareTo(o2.getExecutionTime()));
		return executions;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<FutureExecution> getNFutureExecutions(int count) {
		List<FutureExecution> executions = new ArrayList<FutureExecution>();
		// The search window grows in steps of lookupPeriodDays days, with at most maxLookups
		// steps.
		int lookupPeriodDays = SchedulerPropertiesReader.getLookupPeriodDays();
		int maxLookups = SchedulerPropertiesReader.getMaxLookups(); 
		int periodHours = lookupPeriodDays * 24;
		
		// m is the step number; each pass asks for periodHours times m hours, then m is
		// incremented.
		int m = 1;
		
		// keep looking up until we find the required number of future events or the max number of lookups is reached
		while (executions.size() < count && m <= maxLookups) {
			executions = getFutureExecutions(periodHours*m++);
			// filter out disabled executions
			Iterator<FutureExecution> eIterator = executions.iterator();
			while (eIterator.hasNext()) {
				FutureExecution execution = eIterator.next();
				if (!execution.isEnabled()) {
					// Disabled executions are dropped after each lookup, so only enabled ones
					// count toward the requested total.
					eIterator.remove();
                }
			}
		}
		
		// The list is sorted by time, so keeping the first count entries keeps the earliest ones;
		// fewer than count are returned when the lookups run out.
		int numExecutions = executions.size();
		if (numExecutions > count) {
			// if we got more than what is needed, discard the excess elements
			executions = executions.subList(0, count);
		}
		
		return executions;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFutureExecutionEnabled(long jobId, Date execDate, boolean enabled) {
		// Executions are identified by their exact millisecond timestamp, so execDate must match a
		// Quartz fire time to the millisecond to have any effect.
		Job job = get(jobId);
		Set<Long> disabledTimes = job.getDisabledTimes();
		long execTime = execDate.getTime();
		// Enabling removes the timestamp and disabling adds it; both are set operations, so
		// repeated calls change nothing further. No explicit save follows; the change is made on
		// the session-managed job that get returned.
		if (enabled) {
			if (disabledTimes.contains(execTime)) {
				disabledTimes.remove(execTime);
			}
		} else {
			disabledTimes.add(execTime);
		}
	}
		
	/**
     * {@inheritDoc}
     */	
	public List<String> getJobsSchRuleParamValueUsage(String schRuleParamValue) {
		// Returns the distinct names of jobs whose rule has any parameter with exactly this value;
		// unlike the other job queries, the result is not filtered by partner.
		String queryStr = "select distinct job.name from com.ericsson.cms.scheduler.entities.Job job " +
				          "where job.rule in " +
				                "(select schRuleParam.rule from ScheduleRuleParameter schRuleParam " +
				                 "where schRuleParam.value = :schRuleParamValue)";
	    logger.debug("queryStr: " + queryStr);
	    
	    Session session = getSession();
	    Query query = session.createQuery(queryStr);
	    query.setParameter("schRuleParamValue", schRuleParamValue);
	    
	    return (List<String>) query.list();			
	}
	
	/**
	 * Get future executions of a job after a given date within given number of hours.
	 * 
	 * @param job
	 * @param afterDate
	 * @param numHours
	 * @return
	 */
	private List<FutureExecution> getFutureExecutions(Job job, Date afterDate, int numHours) {
		List<FutureExecution> executions = new ArrayList<FutureExecution>();
		logger.debug(MessageFormat.format("Getting future executions for job: {0}, afterDate: {1}, numHours: {2}", job, afterDate, numHours));
		// A null job yields an empty list instead of an error.
		if (job != null) {
			boolean isUserAccessibleJob = isUserAccessibleJob(job);
			// Unlike the list methods, which drop jobs the user cannot see, asking for an
			// inaccessible job here throws.
			if (!isUserAccessibleJob) {
				throw new SchedulerException(messageUtil.getMessageValue("error.job.accessible.to.currently.user", new Object[]{
						job.getId()}));
			}			
			// Quartz computes the fire times from afterDate through numHours hours later for this
			// job id.
			List<Date> execTimes = getQuartzScheduler().getFutureExecutions(job.getId(), afterDate, numHours);
			for (Date execTime: execTimes) {
				FutureExecution futureExecution = new FutureExecution(job, execTime);
				executions.add(futureExecution);
				Set<Long> disabledTimes = job.getDisabledTimes();
				long execTimeLong = execTime.getTime();
				// Each time is kept but flagged disabled when its millisecond value is in the
				// job's disabled set.
				if (disabledTimes.contains(execTimeLong)) {
					futureExecution.setEnabled(false);
				}
			}		
		}
		logger.debug(MessageFormat.format("Retrieved {0} future executions for job: {1}, afterDate: {2}, numHours: {3}", executions.size(), job, afterDate, numHours));
		return executions;
	}
	
	/**
	 * Applies no partner filtering; the public name lookup filters the result.
	 */
	private List<Job> getJobsByJobNameInternal(String jobName) {
		String queryStr = "from com.ericsson.cms.scheduler.entities.Job where name = :jobName";	   	    
	    Session session = getSession();
	    Query query = session.createQuery(queryStr);
	    query.setParameter("jobName", jobName);	    
	    return query.list();
	}	
	
	/**
	 * This method provides the filter to show only those schedule jobs which is associated 
	 * with the authorized data source for the logged in user.
	 * @param jobs
	 * @return List<Job> Returns list of jobs filtered according to associated entity type and id.
	 */
	private List<Job> filterJobsByAssociatedPartner(List<Job> jobs) {
		List<Job> filteredJobs = new ArrayList<Job>();
		// The partner service is looked up from the registry on every call.
		IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    	Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
        boolean hasSelfPartner = false;
        // store all active source partner ids
        Collection<Long> sourcePartnerIds = new HashSet<Long>();
    	// A single SELF partner grants access to all jobs, so the loop stops there; the source ids
    	// it collected may then be incomplete, but they are not used in that case.
    	for (Partner partner : partners) {            
            PartnerType partnerType = partner.getType();
            if (PartnerType.SELF.equals(partnerType)) {
	            hasSelfPartner = true;
	            break;
            } else if (PartnerType.SOURCE.equals(partnerType)) {
	            sourcePartnerIds.add(partner.getId());
            }
        }
    	if (hasSelfPartner) {
    		// the partner list has self which means all jobs are accessible to the user.
    		filteredJobs.addAll(jobs);
    	} else {
        	// Without SELF, each job is checked against the user's source partner ids; with no
        	// source partners at all, only jobs of types other than SELF and SOURCE pass.
        	for (Job job : jobs) {
        		boolean isUserAccessibleJob = isUserAccessibleJob(job, sourcePartnerIds);
        		if (isUserAccessibleJob) {
        			filteredJobs.add(job);
        		}
        	}
    	}
    	
    	return filteredJobs;
	}
	
	
	/**
	 * Uses the same partner rules as the job filter, applied to the job of each past execution.
	 */
	private List<PastExecution> filterPastExecutionsByAssociatedPartner(List<PastExecution> pastExecutions) {
		List<PastExecution> filteredPastExecutions = new ArrayList<PastExecution>();
		IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    	Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
        boolean hasSelfPartner = false;
        // store all active source partner ids
        Collection<Long> sourcePartnerIds = new HashSet<Long>();
    	for (Partner partner : partners) {            
            PartnerType partnerType = partner.getType();
            if (PartnerType.SELF.equals(partnerType)) {
	            hasSelfPartner = true;
	            break;
            } else if (PartnerType.SOURCE.equals(partnerType)) {
	            sourcePartnerIds.add(partner.getId());
            }
        }
    	if (hasSelfPartner) {
    		// the partner list has self which means all past executions are accessible to the user.
    		filteredPastExecutions.addAll(pastExecutions);
    	} else {
        	for (PastExecution pastExecution : pastExecutions) {
        		Job job = pastExecution.getJob();
        		boolean isUserAccessibleJob = isUserAccessibleJob(job, sourcePartnerIds);
        		if (isUserAccessibleJob) {
        			filteredPastExecutions.add(pastExecution);
        		}
        	}
    	}
    	
    	return filteredPastExecutions;
	}
	
	/**
	 * Returns false for a null job or a job with no associated entity type, and true whenever the
	 * user has an active SELF partner.
	 */
	private boolean isUserAccessibleJob(Job job) {
		boolean isUserAccessibleJob = false;
		if (job == null) {
			return isUserAccessibleJob;
		}
		String associatedEntityType = job.getAssociatedEntityType();
		if (associatedEntityType != null) {
			IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	    	Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
	        boolean hasSelfPartner = false;
	        // store all active source partner ids
	        Collection<Long> sourcePartnerIds = new HashSet<Long>();
	    	for (Partner partner : partners) {            
	            PartnerType partnerType = partner.getType();
	            if (PartnerType.SELF.equals(partnerType)) {
		            hasSelfPartner = true;
		            break;
	            } else if (PartnerType.SOURCE.equals(partnerType)) {
		            sourcePartnerIds.add(partner.getId());
	            }
	        }
	    	// Partners are evicted from the current session after being read, so it no longer
	    	// tracks them and no later flush in this transaction writes them.
	    	Session session = HibernateContext.getContext().getCurrentSession();
	    	for (Partner partner : partners) {	    					
				session.evict(partner);
			}
	    	if (hasSelfPartner) {
	    		isUserAccessibleJob = true;
	    		return isUserAccessibleJob;
	    	}
	    	
    		// Without a SELF partner, the decision falls to the entity-type rules of the
    		// two-argument check.
    		isUserAccessibleJob = isUserAccessibleJob(job, sourcePartnerIds);
		}
		return isUserAccessibleJob;
	}
	
	/**
	 * Decides access without a SELF partner: SELF-type jobs are refused, SOURCE-type jobs need a
	 * shared id, and jobs of any other non-null type are allowed.
	 */
	private boolean isUserAccessibleJob(Job job, Collection<Long> sourcePartnerIds) {
		boolean isUserAccessibleJob = false;
		if (job == null) {
			return isUserAccessibleJob;
		}
		String associatedEntityType = job.getAssociatedEntityType();
		if (associatedEntityType != null) {
	    	if (!JOB_ASSOCIATED_ENTITY_TYPE_SELF_PARTNER.equals(associatedEntityType)) {	    			
					if (JOB_ASSOCIATED_ENTITY_TYPE_SOURCE_PARTNER.equals(associatedEntityType)) {
	    				Set<Long> associatedSourcePartnerIds = job.getAssociatedEntities();
	    				// Access needs at least one shared id; for example, user partners {3, 7}
	    				// and job entities {7, 9} share 7, so the job is accessible.
	    				boolean isSourcePartnerAssociated = !Collections.disjoint(sourcePartnerIds, associatedSourcePartnerIds);
	    				if (isSourcePartnerAssociated) {
	    					isUserAccessibleJob = true;
	    				}
					} else {
	    				isUserAccessibleJob = true;
					}
	    	}
		}
		return isUserAccessibleJob;
	}
	
	/**
	 * Get the schedule time for the given schedule rule.
	 * @param rule
	 * @return
	 */
	private ScheduleTime getScheduleTime(ScheduleRule rule) {
		// Each rule type maps to the timer class that computes its ScheduleTime;
		// N_DAYS_FROM_METADATA is computed by Daily. A timer may return null when the rule cannot
		// produce a time, and validateScheduleTime reports that case.
		switch (rule.getType()) {
		case EVERY_N_DAYS:
			return EveryNDays.getTime(rule);
		case ON_DATE:
			return OnDate.getTime(rule);
		case ON_DAY_EVERY_N_WEEKS:
			return OnDayEveryNWeeks.getTime(rule);
		case N_DAYS_FROM_METADATA:
			return Daily.getTime(rule);
		case EVERY_N_HOURMINS:
			return EveryNHourMins.getTime(rule);
		default:
			throw new SchedulerException(MessageFormat.format("Unknown Schedule Rule Type: {0}", rule.getType()));
		}
	}
	
	/**
	 * Check that the schedule is present, starts in the future and does not end before it starts.
	 * 
	 * @param type
	 * @param scheduleTime
	 * @return
	 */
	private Map<String, String> validateScheduleTime(ScheduleRuleType type, ScheduleTime scheduleTime) {
		Map<String, String> validationMessages = new HashMap<String, String>();
		String invalidScheduleErrCode = "errInvalidSchedule";
		// A null time means the rule's parameters produced no schedule, so a message specific to
		// the rule type is returned at once.
		if (scheduleTime == null) {
			validationMessages.put(invalidScheduleErrCode, getEmptyScheduleTimeErrorMessage(type));
			return validationMessages;
		}
		Date startDate = scheduleTime.getStartDate();
		Date endDate = scheduleTime.getEndDate();
		Date now = new Date();

		// schedule time should be in future w.r.t current time
		if (startDate.before(now)) {
			validationMessages.put(invalidScheduleErrCode,  "The start date must be in the future. ");
		}
				
		// Both checks write the same key, so when both fail the end-date message replaces the
		// start-date one. A null end date means the schedule has no end and passes this check.
		if (endDate != null && endDate.before(startDate)) {
			validationMessages.put(invalidScheduleErrCode,  "The end date must be after start date. ");
		}
		
		return validationMessages;
	}
	
	/**
	 * Get the error string for a schedule rule that yields no schedule time
	 * 
	 * @param type
	 * @return
	 */
	private String getEmptyScheduleTimeErrorMessage(ScheduleRuleType type) {
		// N_DAYS_FROM_METADATA and any other unlisted type fall through to the generic message.
		switch (type) {
		case EVERY_N_DAYS:
			return "The number of days must be a positive integer. ";
		case ON_DATE:
			return "The job Date is required. ";
		case ON_DAY_EVERY_N_WEEKS:
			return "The number of weeks must be a positive integer. ";
		case EVERY_N_HOURMINS:
			return "The number of hours must be a positive integer. ";
		default:
			return "Invalid schedule provided. ";
		}
	}

	/**
	 * Subtract the given number of hours from the date.
	 * @param date
	 * @param numHours
	 * @return
	 */
	private Date subtract(Date date, int numHours) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar works in the default time zone, and a negative numHours moves the date forward
		// instead.
		cal.add(Calendar.HOUR, -numHours);
		return cal.getTime();
	}
	
	/**
	 * Get an instance of the quartz scheduler.
	 * 
	 * @return
	 */
	private IQuartzScheduler getQuartzScheduler() {
		// The scheduler is looked up by name on every call rather than kept in a field.
		return InjectionUtil.injectInstance("cms/QuartzScheduler/local", IQuartzScheduler.class);
	}	
	
	/**
	 * Get the current Hibernate session.
	 * @return
	 */
	private Session getSession() {
		// Returns the session bound to the current context, so every query and save in one call
		// works in the same session and transaction.
		return HibernateContext.getContext().getCurrentSession();
	}
}
