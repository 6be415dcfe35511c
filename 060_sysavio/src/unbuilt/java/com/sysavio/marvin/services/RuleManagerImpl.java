package com.sysavio.marvin.services;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.cms.rules.service.RuleServiceStatus;
import com.sysavio.cms.rules.service.category.EventRetrivalException;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.RuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.service.category.RuleSetsNotAssocWSiteExpception;
import com.sysavio.marvin.scheduler.RuleSetSchedulerCallback;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.authorization.service.IAuthorizationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class RuleManagerImpl implements IRuleManager {
	
	@PersistenceContext(unitName = "rulesds")
	private EntityManager entityManager;

	@EJB
	private IScheduler scheduler;

	@EJB
	private IAuthorizationService authorizationService;
	
	/**
	 * These strings are part of the stored job data. Changing ASSOCIATED_ENTITY_TYPE_RULESET would
	 * stop lookups from finding jobs saved under the old value.
	 */
	private static final String JOB_PREFIX_RULESET = "Job for RuleSet ";

	private static final String ASSOCIATED_ENTITY_TYPE_RULESET = "ruleset";

	private static final String ASSOCIATION_DESCRIPTION_PREFIX_RULESET = "Ruleset: ";

	private static final String PERMISSION_SCHEDULER_DELETE = "Scheduler_Delete";
	
	private static final String PERMISSION_SITES_MODIFY = "Sites_Modify";

	
		@Override
	@TransactionAttribute
	public TreRuleSet getRuleSet(int ruleSetId) {
		Query query = this.entityManager.createQuery(
			"SELECT rs FROM\tTreRuleSet rs WHERE\truleSetId = :rsid");

		query.setParameter("rsid", ruleSetId);
		// getSingleResult throws NoResultException for an unknown id and NonUniqueResultException
		// if more than one row matches.
		TreRuleSet result = (TreRuleSet) query.getSingleResult();
		return result;
	}

	@Override
	@TransactionAttribute
	public List<TreRuleSet> getRuleSets(Collection<Integer> ruleSetIds) {
		// JPQL does not accept an empty IN list, so null or empty input returns a new mutable list
		// without querying.
		if( ruleSetIds == null || ruleSetIds.size() == 0 ) return new ArrayList<TreRuleSet>();
		StringBuffer str = new StringBuffer();
		str.append("SELECT rs ");
		str.append("FROM\tTreRuleSet rs ");
		str.append("WHERE\truleSetId IN (:ruleSetIds)");
		Query query = this.entityManager.createQuery(str.toString());
		query.setParameter("ruleSetIds", ruleSetIds);
		List<TreRuleSet> result = query.getResultList();
		return result;
	}

	@Override
	@TransactionAttribute
	public List<TreRuleSet> getRuleSetsByPackage(String packageName) {
		String queryString = "SELECT tr FROM\t TrePackage p JOIN\t p.ruleSets tr WHERE  p.name = :pname order by tr.order_";
 
		Query query = this.entityManager.createQuery(queryString);
		// Package names are compared upper-cased, so "news" matches a package named "NEWS". A null
		// packageName throws NullPointerException.
		query.setParameter("pname", packageName.toUpperCase());
		List<TreRuleSet> result = query.getResultList();
		return result;
	}

    @TransactionAttribute
    public List<TreRuleSet> getRulesByEvent(String eventName) throws EventRetrivalException {
        String queryString = "SELECT tr FROM\t TreEventWrapper e JOIN\t e.rules tr WHERE\t e.name = :ename ";
        Query query = this.entityManager.createQuery(queryString);
        // The event name is matched exactly as given, with no case folding, unlike the package
        // name.
        query.setParameter("ename", eventName);
        List<TreRuleSet> result = query.getResultList();
        return result;
    }

    @TransactionAttribute
    public List<TreRuleSet> getRuleSetsByUuid(String uuid) {
        // Several rule sets can share a uuid; the most recently updated comes first.
        String queryString = "SELECT rs FROM\tTreRuleSet rs WHERE uuid = :uuid ORDER BY rs.updateDate DESC ";
        Query query = this.entityManager.createQuery(queryString);
        query.setParameter("uuid", uuid);
        List<TreRuleSet> result = query.getResultList();
        return result;
    }


    /**
     * @param ruleSet
     * @throws RuleDeleteException
     *
     * If you have access to the entities, use this method. Otherwise, use deleteRuleSet(id)
     */
    @TransactionAttribute
    public void deleteRuleSet(TreRuleSet ruleSet) throws RuleDeleteException {
        //If we found a rule, delete it, otherwise don't
        if(null != ruleSet) {
            boolean allowRuleSetDelete = false;
            Integer ruleSetId = ruleSet.getRuleSetId();
            List<RuleServiceStatus> reasons = new ArrayList<RuleServiceStatus>();

            // If the rule set has a schedule, then must be able to delete the associated job
            List<Job> jobs = this.scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_RULESET, ruleSetId.intValue());
            if(jobs != null && jobs.size() > 0){
                // Check that the current user is authorized to delete the schedule object
                if(this.authorizationService.isAuthorized(PERMISSION_SCHEDULER_DELETE)){
                    allowRuleSetDelete = true;
                    for(Job ruleSetJob : jobs){
                        this.scheduler.delete(ruleSetJob.getId());
                    }
                }else{
                    String deleteDisallowedReasonErrorCode = "errScheduleDeleteNotPermitted";
                	RuleServiceStatus deleteDisallowedReason = new RuleServiceStatus(false, deleteDisallowedReasonErrorCode, String.valueOf(ruleSetId));
                    reasons.add(deleteDisallowedReason);
                }
            }else{
                allowRuleSetDelete = true;
            }

            // If the rule is associated with sites, then the caller must be authorized to modify sites.
            // Unless your authorization grants are distributed across all sites, this doesn't guarantee
            // that the rule set isn't associated with some sites that are not under the control of
            // the caller.
            Set<Site> sites = ruleSet.getSites();
            if(sites != null && sites.size() > 0){
                // Check that the current user is authorized to modify a site
                if(! this.authorizationService.isAuthorized(PERMISSION_SITES_MODIFY)){
                    // This can only clear the flag, never set it. When both checks fail, reasons
                    // holds two entries, schedule first and then site.
                    allowRuleSetDelete = false;
                    String deleteDisallowedReasonErrorCode = "errSiteModifyNotAuthorized";
                    RuleServiceStatus deleteDisallowedReason = new RuleServiceStatus(false, deleteDisallowedReasonErrorCode, String.valueOf(ruleSetId));
                    reasons.add(deleteDisallowedReason);
                }
            }

            // If not allowed to delete and reasons then throw the exception that will ultimately form the
            // response to the caller.
            if(!allowRuleSetDelete){
                throw new RuleDeleteException(reasons);
            }

            // The rule set is never passed to entityManager.remove here; it is only taken out of
            // its package's ruleSets collection, so removing the row relies on how that collection
            // is mapped.
            TrePackage tpack = ruleSet.getTpackage();
            tpack.getRuleSets().remove(ruleSet);
        }
        
    }

    /**
     * @param ruleSetId
     * @throws RuleDeleteException
     *
     * Deletes the specified rule set.
     */
    @TransactionAttribute
    public void deleteRuleSet(int ruleSetId) throws RuleDeleteException {
        TreRuleSet ruleSet = this.entityManager.find(TreRuleSet.class,ruleSetId);
        // entityManager.find returns null for an unknown id, and the entity overload ignores null,
        // so a missing id is a silent no-op.
        this.deleteRuleSet(ruleSet);
    }

	@Override
	@TransactionAttribute
	public List<TreRuleSet> getRuleSetsByPackAndEvnt(String packageName, String eventName) {
		String queryString = "SELECT tr " +
							"FROM\tTreEventWrapper e " +
							"JOIN\te.rules tr " +
                            "JOIN\ttr.tpackage p " +
                            "WHERE p.name = :pname " +
                            "AND\te.name = :ename order by tr.order_ ";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("pname", packageName.toUpperCase());
		query.setParameter("ename", eventName);
		List<TreRuleSet> result = query.getResultList();
		
		return result;
	}

    /**
     * @param ruleSetIds
     * @throws RuleDeleteException
     * Delete multiple rule sets. You can delete some here and we may throw an exception,
     * but the ruleSetIds that we did delete will be. However, if you specified some bad ID's,
     * we won't error out.
     */
    @TransactionAttribute
    public void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException {

        // Ids are processed in list order. The first RuleDeleteException stops the loop, after
        // earlier ids have already been handled. Unknown ids are skipped, and a null list throws
        // NullPointerException.
        for (Integer id : ruleSetIds) {
            // This is a plain call on this, so it runs in deleteRuleSets' transaction and does not
            // go through the container.
            deleteRuleSetHelper(id);
        }
    }

    /**
     * @param eventName
     * @return ShallowRuleSets
     */
    public List<ShallowRuleSet> getShallowRuleSets(String eventName) {
        // The constructor expression needs a ShallowRuleSet constructor that accepts (rule set id,
        // rule name, package name) in this order.
        String queryString = "SELECT new com.sysavio.marvin.udt.ShallowRuleSet(tr.ruleSetId, tr.ruleName, p.name) " +
                "FROM\tTreEventWrapper e " +
                "JOIN\te.rules tr " +
                "JOIN\ttr.tpackage p " +
                "WHERE e.name = :ename order by tr.order_ ";
        Query query = this.entityManager.createQuery(queryString);
        query.setParameter("ename", eventName);
        List<ShallowRuleSet> result = query.getResultList();

        return result;
    }

    /**
     * @param ruleSetId
     * @throws RuleDeleteException
     *
     * Delete's a rule set with this ID, if it exists.
     *
     * Helper variant of deleteRuleSet.
     */
    @TransactionAttribute
    private void deleteRuleSetHelper(int ruleSetId) throws RuleDeleteException {
        TreRuleSet ruleSet = this.entityManager.find(TreRuleSet.class,ruleSetId);
        if(null != ruleSet)
            deleteRuleSet(ruleSet);
    }


	@Override
	public List<TreRuleSet> getRuleSetBySitePackage(Integer siteId, String packageName){
        // Rule sets attached to any ancestor of the site are included, not just those on the site
        // itself.
        List<Integer> sites = getSitePaternity(siteId);
	    String queryString = "SELECT tr FROM\t TrePackage p " +
                "JOIN\t p.ruleSets tr " +
                "JOIN\t tr.sites s " +
                "WHERE p.name = :pname " +
                "AND\t s.id in (:sites) order by tr.order_ ";
        Query query = this.entityManager.createQuery(queryString);
        query.setParameter("pname", packageName.toUpperCase());
        query.setParameter("sites", sites);
        List<TreRuleSet> result = query.getResultList();

        return result;
    }

    @Override
    public List<TreRuleSet> getRuleSetBySitePackageEvent(Integer siteId, String packageName, TreEvent event) {
        List<Integer> sites = getSitePaternity(siteId);
        String queryString = "SELECT tr " +
                "FROM\tTreEventWrapper e " +
                "JOIN\te.rules tr " +
                "JOIN\t tr.sites s " +
                "JOIN\ttr.tpackage p " +
                "WHERE s.id in (:sites) " +
                "AND\t p.name = :pname " +
                "AND\te.name = :ename order by tr.order_ ";

        Query query = this.entityManager.createQuery(queryString);
        query.setParameter("sites", sites);
        query.setParameter("pname", packageName.toUpperCase());
        // The stored event name is matched against the enum constant name, e.g. TreEvent.SCHEDULE
        // becomes "SCHEDULE".
        query.setParameter("ename", event.name());
        List<TreRuleSet> result = query.getResultList();

        return result;
    }

    /**
     * @param ruleSetIds
     * @param siteId
     *
     * Disassociate rule sets from a site. If a rule set doesn't have the site referenced in siteId,
     * the method will throw an exception.
     */
    @TransactionAttribute
    public void disassociateRuleSetsSite(List<Integer> ruleSetIds, Integer siteId) throws RuleSetsNotAssocWSiteExpception, RuleSetsAssocWJobExpception {

        //Holds the ids for all the rule sets that don't have a matching site id to siteId
        List<Integer> ruleSetsMissingSite = new ArrayList<Integer>();

        //Get all rule sets associated with provided set of ids
        String queryString = "SELECT tr FROM\t TreRuleSet tr WHERE tr.ruleSetId in (:ruleSetIds)";
        Query query = this.entityManager.createQuery(queryString);
        query.setParameter("ruleSetIds",ruleSetIds);
        List<TreRuleSet> ruleSets = query.getResultList();

        // Ids with no matching rule set are not returned by the query, so they are never reported
        // as missing the site.
        for (TreRuleSet ruleSet : ruleSets) {

            Iterator<Site> siteIterator = ruleSet.getSites().iterator();
            boolean foundSite = false;
            //Iterate over every site, removing site
            while(siteIterator.hasNext()) {
                Site s = siteIterator.next();
                if (s.getId().equals(siteId)) {
                    // Sites on other rule sets are still removed when the exception is thrown
                    // further down.
                    siteIterator.remove();
                    foundSite = true;
                    break;
                }
            }

            //If we didn't find the site, just add it to a list of baddies
            if (!foundSite)
                ruleSetsMissingSite.add(ruleSet.getRuleSetId());
        }

        //If we have baddies in ruleSetsMissingSite, we throw an exception
        if (ruleSetsMissingSite.size() > 0)
            throw new RuleSetsNotAssocWSiteExpception(ruleSetsMissingSite);
    }

    /**
     * Disassociate rule sets from site
     * @param siteId
     */
    @TransactionAttribute
    public void dissociateFromSite(Integer siteId) {
        String queryString = "SELECT tr FROM\t TreRuleSet tr JOIN\t tr.sites s " +
                "WHERE s.id = :siteId";
        Query query = this.entityManager.createQuery(queryString);
        query.setParameter("siteId", siteId);
        List<TreRuleSet> result = query.getResultList();

	    // Unlike disassociateRuleSetsSite, every matching site is removed without stopping early,
	    // and a site that matches nothing is not an error.
	    for (TreRuleSet tr : result) {
	    	Iterator<Site> sites = tr.getSites().iterator();
	    	while (sites.hasNext()) {
	    		if (sites.next().getId().equals(siteId))
	    			sites.remove(); 
	    	}
	    }
    }
    
	/**
	 * Only rule sets flagged runOnGlobal are returned here. The site overload drops that filter
	 * and restricts by the site and its ancestors instead.
	 */
	public List<ShallowRuleSet> getSchedulableRuleSets(){
        String queryString = "SELECT new com.sysavio.marvin.udt.ShallowRuleSet(tr.ruleSetId, tr.ruleName, p.name) " +
                "FROM\tTreEventWrapper e " +
                "JOIN\te.rules tr " +
                "JOIN\ttr.tpackage p " +
                "WHERE e.name = :ename AND tr.runOnGlobal = :runOnGlobal order by tr.order_ ";

        Query query = this.entityManager.createQuery(queryString);
        query.setParameter("ename", TreEvent.SCHEDULE.name());
        query.setParameter("runOnGlobal", Boolean.TRUE);
        List<ShallowRuleSet> result = query.getResultList();

        return result;
    }

	public List<ShallowRuleSet> getSchedulableRuleSets(Integer siteId){
		List<Integer> sites = getSitePaternity(siteId);
        String queryString = "SELECT new com.sysavio.marvin.udt.ShallowRuleSet(tr.ruleSetId, tr.ruleName, p.name) " +
                "FROM\tTreEventWrapper e JOIN\te.rules tr JOIN\t tr.sites s JOIN\ttr.tpackage p " +
                "WHERE e.name = :ename and  s.id in (:sites) order by tr.order_ ";
        Query query = this.entityManager.createQuery(queryString);
        query.setParameter("ename", TreEvent.SCHEDULE.name());
        query.setParameter("sites", sites);
        List<ShallowRuleSet> result = query.getResultList();

        return result;
    }

	/**
	 * Finds all rule sets set to run on global for the specified package.
	 * Returns the rule sets in their configured order.
	 */
	@Override
	public List<TreRuleSet> getGlobalRuleSetsByPackage(String packageName){
		String queryString = "SELECT tr FROM\t TrePackage p JOIN\t p.ruleSets tr WHERE  p.name = :pname AND tr.runOnGlobal = :runOnGlobal order by tr.order_";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("pname", packageName.toUpperCase());
			query.setParameter("runOnGlobal", Boolean.TRUE);
			List<TreRuleSet> result = query.getResultList();
		return result;
	}

	/**
	 * Finds all rule sets set to run on global for the specified package,
	 * and the specified event (name of the enumerated type TreEvent)
	 * Returns the rule sets in their configured order.
	 */
	@Override
	public List<TreRuleSet> getGlobalRSByPackAndEvnt(String packageName, String eventName) {
		String queryString = "SELECT tr " +
				"FROM\tTreEventWrapper e " +
				"JOIN\te.rules tr " +
				"JOIN\ttr.tpackage p " +
				"WHERE p.name = :pname " +
				"AND tr.runOnGlobal = :runOnGlobal " +
				"AND\te.name = :ename order by tr.order_ ";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("pname", packageName.toUpperCase());
		query.setParameter("ename", eventName);
		query.setParameter("runOnGlobal", Boolean.TRUE);
		List<TreRuleSet> result = query.getResultList();

		return result;
	}


    /**
     * The result is the site itself followed by all its ancestors, depth first. For site 5 whose
     * parent is 3, whose parent is 1, this gives [5, 3, 1]. A site reached through two parents
     * appears twice, which is harmless inside an IN clause. An unknown siteId throws
     * NoResultException, and a null Integer throws when it is unboxed.
     */
    private List<Integer> getSitePaternity(int siteId){
        List<Integer> result = new ArrayList<Integer>();
        result.add(siteId);

        String queryString = "SELECT s FROM Site s WHERE id = :siteId";
        Query query = this.entityManager.createQuery(queryString);
        query.setParameter("siteId", siteId);

        Site site = (Site)query.getSingleResult();

        if(site.getSiteParents() != null) {
            recurseParents(site.getSiteParents(), result);
        }

        return result;
    }

    /**
     * recursive method to climb the parental "tree".
     * This code assumes there are no loops.
     *
     * @param sites
     * @param siteIds
     */
    private void recurseParents(Collection<Site> sites, List<Integer> siteIds){
        for(Site site : sites){
            siteIds.add(site.getId());

            if(site.getSiteParents() != null){
                recurseParents(site.getSiteParents(), siteIds);
            }
        }
    }
   
     /**
     * Finds rule sets by id
      * @param ruleSetIds
     */
    @Override
    public List<TreRuleSet> getRuleSets(List<Integer> ruleSetIds) {
        if( ruleSetIds != null && ruleSetIds.size() == 0 ) return new ArrayList<TreRuleSet>();

        Query query = this.entityManager.createQuery(
                "SELECT rs FROM\t\tTreRuleSet rs WHERE\truleSetId in (:ruleSetIds)");

        query.setParameter("ruleSetIds", ruleSetIds);
        List<TreRuleSet> result = query.getResultList();
        return result;
    }   
    
	@TransactionAttribute
	public List<ShallowRuleSet> getAllRuleSetsBySite(Integer siteId) {
		String queryString = "SELECT new com.sysavio.marvin.udt.ShallowRuleSet(rs.ruleSetId, rs.ruleName, rs.tpackage.name) " +
				"FROM\tTreRuleSet rs " +
				"JOIN\t rs.sites s " +
				"where  s.id = :siteId ";

		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("siteId", siteId);
		List<ShallowRuleSet> result = query.getResultList();
		return result;
	}	
	
    /**
     * Save the provided ruleset
     * If we have a schedule, create (or update if exists) Job
     * @param ruleSet
     * @return
     */
	@TransactionAttribute
	public TreRuleSet saveRuleSet(TreRuleSet ruleSet) {
		
		//persist rule set
		this.entityManager.flush();
		
		//If we have a marvin rule, it will actively populate the scheduleRule in the TreRuleSet.
		//If not, it WILL be null
		ScheduleRule scheduleRule = ruleSet.getScheduleRule();
		
		Integer ruleSetId = ruleSet.getRuleSetId();
		List<Job> jobs = this.scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_RULESET, ruleSetId.intValue());
		Job ruleSetJob = null;
		if(scheduleRule != null){
			// Possible I have a scheduler job by now, but maybe not.
			if(jobs.size() > 0){
				// Only the first associated job is kept in step with the rule set; any further
				// jobs are left untouched.
				ruleSetJob = jobs.get(0);
				// Simply set the ScheduleRule into the job.
				ruleSetJob.setRule(scheduleRule);
			}else{
				String associatedEntityType = ASSOCIATED_ENTITY_TYPE_RULESET;
		        Set<Long> associatedEntities = new HashSet<Long>();
		        // Job entities are keyed by Long, so the Integer id is widened, e.g. 42 becomes
		        // 42L.
		        associatedEntities.add(Long.valueOf(String.valueOf(ruleSetId)));
		        Job job = new Job();
	            job.setRule(scheduleRule);
	            job.setAssociatedEntityType(associatedEntityType);
		        job.setAssociatedEntities(associatedEntities);
		        job.setCallbackClass(RuleSetSchedulerCallback.class);
		        ruleSetJob = job;
			}
			// Make sure the job is in line with the ruleSet
			String ruleSetName = ruleSet.getRuleName();
			// For a rule set named "Nightly" this gives "Job for RuleSet Nightly" and "Ruleset:
			// Nightly", and both are refreshed on every save so renames reach the job.
			String jobName = JOB_PREFIX_RULESET + ruleSetName;
			String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_RULESET + ruleSetName;
			ruleSetJob.setName(jobName);
			ruleSetJob.setAssociationDescription(associationDescription);
			// Now I'm going to have a ScheduleRule and a job that goes with it. Whether the
			// job is new or old.
			Job job = this.scheduler.schedule(ruleSetJob);
			// The job returned by schedule supplies the id and current state. Active is only
			// toggled when it differs from the rule set's enabled flag, and a null enabled value
			// throws NullPointerException.
			if(job.isActive() != ruleSet.getEnabled().booleanValue())
				this.scheduler.setActive(job.getId(), ruleSet.getEnabled());
		} else if(jobs.size() > 0){
			// No schedule any more, so remove the existing job.
			ruleSetJob = jobs.get(0);
			Long ruleSetJobId = ruleSetJob.getId();
			this.scheduler.delete(ruleSetJobId);
		}
		
		return ruleSet;
		
	}

	@TransactionAttribute
	public TreRuleSet getRuleSetWithSchedule(int ruleSetId) {
		Query query = this.entityManager.createQuery(
				"SELECT rs FROM\tTreRuleSet rs WHERE\truleSetId = :rsid");

		query.setParameter("rsid", ruleSetId);
		
		// Throws NoResultException through getRuleSet when the id is unknown.
		TreRuleSet result = getRuleSet(ruleSetId);
		ScheduleRule scheduleRule = getRuleSetScheduleRule(ruleSetId);
		result.setScheduleRule(scheduleRule);
		
		return result;
	}

	
	// Get a list of Rule Sets with schedules for me.
	@TransactionAttribute
	public List<TreRuleSet> getRuleSetsWithSchedule(List<Integer> ruleSetIds){
		List<TreRuleSet> ruleSets = getRuleSets(ruleSetIds);
		for(TreRuleSet ruleSet : ruleSets){
			int ruleSetId = ruleSet.getRuleSetId();
			ScheduleRule scheduleRule = getRuleSetScheduleRule(ruleSetId);
			ruleSet.setScheduleRule(scheduleRule);
		}
		return ruleSets;
	}

	@TransactionAttribute
	public List<TreRuleSet> getRuleSetsByPackageWithSchedule(String packageName) {
		List<TreRuleSet> ruleSets = getRuleSetsByPackage(packageName);
		for(TreRuleSet ruleSet : ruleSets){
			int ruleSetId = ruleSet.getRuleSetId();
			ScheduleRule scheduleRule = getRuleSetScheduleRule(ruleSetId);
			ruleSet.setScheduleRule(scheduleRule);
		}
		return ruleSets;
	}

	// Given a rule set ID, return me the schedule for me.
	private ScheduleRule getRuleSetScheduleRule(int ruleSetId){
		ScheduleRule scheduleRule = null;
		Job ruleSetJob = getRuleSetScheduleJob(ruleSetId);
		if(ruleSetJob != null) scheduleRule = ruleSetJob.getRule();
		return scheduleRule;
	}
	
	// Given a rule set ID, return me the job associated with the schedule.
	private Job getRuleSetScheduleJob(int ruleSetId){
		Job job = null;
		List<Job> jobs = this.scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_RULESET, ruleSetId);
		if(jobs.size() > 0) job = jobs.get(0);
		return job;
	}

	/**
	 * set the enabled flag on the provided ruleset and 
	 * call associated job's setActive methods
	 */
	@TransactionAttribute
	public void setRuleSetsEnabled(List<Integer> ruleSetIds, boolean enabled) {
		//Get all rule sets associated with provided set of ids
        List<TreRuleSet> ruleSets = this.getRuleSets(ruleSetIds);
        for (TreRuleSet rs : ruleSets) {
            //set rule set enabled 
        	rs.setEnabled(enabled);   		
    		List<Job> jobs = this.scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_RULESET, rs.getRuleSetId().intValue());
    		if(jobs != null) {
    			for (Job job : jobs) {
    				// Every associated job is checked here, unlike saveRuleSet, and setActive is
    				// only called for jobs whose state actually differs.
    				if (enabled != job.isActive())
    					this.scheduler.setActive(job.getId(), enabled);
    			}
    		}
       }
	}
}
