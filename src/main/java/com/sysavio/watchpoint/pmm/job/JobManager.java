/*
 * A singleton service for jobs and rule types. Each method is @Transactional and works on the
 * current Hibernate session from HibernateContext. Job create, read, update and delete go through
 * a new JobHDAO per call, while the rule-set and rule-type lookups run HQL directly. Every value
 * is bound as a named query parameter rather than joined into the query text.
 */
package com.sysavio.watchpoint.pmm.job;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.watchpoint.pmm.job.dao.JobHDAO;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Stores the jobs of the containers and reads the rule types.
 */
public class JobManager implements IJobManager {

	private static final String RULESET_PARAMETER = "ruleset";

	/**
	 * Created eagerly when the class loads. Because the constructor is private, getInstance is the
	 * only way to get the manager.
	 */
	private static final JobManager instance = new JobManager();

	private JobManager() {
	}

	public static IJobManager getInstance() {
		return instance;
	}

	@Transactional
	public void createJob(Job job) {
		new JobHDAO(getSession()).create(job);
	}

	@Transactional
	public Job getJob(long id) {
		return new JobHDAO(getSession()).findByKey(id);
	}

	@Transactional
	public void updateJob(Job job) {
		new JobHDAO(getSession()).update(job);
	}

	@Transactional
	public void deleteJob(long id) {
		// The job is looked up first, so an unknown id does nothing and raises no error.
		JobHDAO dao = new JobHDAO(getSession());
		Job job = dao.findByKey(id);
		if (job != null) {
			dao.delete(job);
		}
	}

	/**
	 * @return the jobs of the container with the given context id.
	 */
	@Transactional
	public List<Job> getAllJobs(long ownerId) {
		// getSession is called twice, but both calls return the current session, so the DAO and
		// the criteria share it.
		return new JobHDAO(getSession()).findByCriteria(
				getSession().createCriteria(Job.class).add(Restrictions.eq("ownerId", ownerId)));
	}

	/**
	 * @return the jobs whose "ruleset" parameter names the given rule set id.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public List<Job> getAllJobs(String rulesetId) {
		// distinct is needed because the join on parameters could otherwise return a job once for
		// each matching parameter row.
		Query query = getSession().createQuery(
				"select distinct j from Job j join j.parameters p where p.name = :name and p.value = :value");
		query.setParameter("name", RULESET_PARAMETER);
		query.setParameter("value", rulesetId);
		return query.list();
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<RuleType> getAllRuleTypes() {
		return getSession().createQuery("from RuleType r order by r.name").list();
	}

	@Transactional
	public RuleType getRuleType(String ruleTypeName) {
		Query query = getSession().createQuery("from RuleType r where r.name = :name");
		query.setParameter("name", ruleTypeName);
		// Hibernate's uniqueResult returns null when no rule type has the name and throws when
		// more than one matches.
		return (RuleType) query.uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<RuleType> getRuleTypes(boolean stages) {
		Query query = getSession().createQuery("from RuleType r where r.stage = :stage order by r.name");
		// With true, only rule types whose stage flag is set are returned. With false, only those
		// whose flag is not set are returned. Both are sorted by name.
		query.setParameter("stage", stages);
		return query.list();
	}

	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
}
