package com.sysavio.cms.rules.service.category;

import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

/**
 * Local EJB view for loading, saving, deleting and associating rule sets. Lookups by id return
 * null when not found. Delete methods report rule sets that are still attached to jobs through
 * RuleDeleteException, and dissociation reports failures through the unchecked exceptions in this
 * package.
 */
@Local
public interface IRuleManager {
    /**
     * Attempts to delete the given rule set.
     * 
     * If the given rule set is attached to a job then an exception will be thrown with a List of RuleServiceStatus objects 
     * that contain the names of the jobs this rule is attached to.
     * 
     * @param ruleSets rule sets to be deleted.
     * @throws RuleDeleteException System level exception wrapping suspected user error
     */
    public void deleteRuleSet(List<TreRuleSet> ruleSets) throws RuleDeleteException;

    /**
     * Attempts to delete the given rule set.
     * 
     * If the given rule set is attached to a job then an exception will be thrown with a List of RuleServiceStatus objects 
     * that contain the names of the jobs this rule is attached to.
     * 
     * 
     * @param ruleSetId id of the rule set to be removed.
     * @throws RuleDeleteException System level exception wrapping suspected user error
     */
	void deleteRuleSet(int ruleSetId) throws RuleDeleteException;

	
	/**
	 * Attempts to delete a group of rule sets.
	 * 
	 * @param ruleSetIds
	 */
	void deleteRuleSets(List<Integer> ruleSetIds)  throws RuleDeleteException;

	/**
	 * Returns the given rule set based on its generated id. 
	 * 
	 * @param ruleSetId id of the rule set.
	 * @return the given ruleSet, null if not found.
	 */
	public TreRuleSet getRuleSet(int ruleSetId);

    /**
     * Returns the given rule set based on its generated id and hydrates the 
     * Job object. Given that the Job object in rule would require construction 
     * of the complete job object from a JBMP object. The schedule should be 
     * built in this step.
     * 
     * <br /> 
     * 
     * Needed in the user rule management effort for presentation of rules in a Job.
     * 
     * @param ruleSetId -id of the rule set to be retrieved
     * @return a rule set or null is not found
     */
	TreRuleSet getRuleSetWithSchedule(int ruleSetId);

	/**
	 * List form of getRuleSetWithSchedule: each rule set is returned with its job schedule built.
	 * The parameter holds the rule set ids to load.
	 */
	List<TreRuleSet> getRuleSetsWithSchedule(List<Integer> plyTreRuleSetFail);
	
    /**
     * Loads rule sets by id without building schedules, which is cheaper than
     * getRuleSetsWithSchedule when jobs are not shown.
     */
    List<TreRuleSet> getRuleSets(Collection<Integer> treRuleSetId);
    
	
	/**
	 * Returns rule sets for the given package.
	 * 
	 * The reason for not using the package id is that the client classes would require passing 
	 * in an object instead of a primitive, or an overloaded method.
	 * 
	 * For better semantics, orderBy will be determined based on package. Known packages are 
	 * as follows and the string representation are included in comment.
	 *  
	 * Normalize	"CONTENTNORMPACKAGE"
	 * Validation/Targeting	       "CONTENTVALPACKAGE"
	 * Process				         "CONTENTPROCPACKAGED"
	 * NIACTIVATECONTENT	             "LIBERATECONTENTPACKAGE"
	 * 
	 * For systemRuleSets filtering, pass in the string below:
	 * 
	 * 	"*"
	 * 
	 *      
	 * @param packageName of the package for which these ids are to be determined.
	 * @return 
	 */
    List<TreRuleSet> getRuleSetsByPackage(String packageName);
    
    /**
     * Same package names as getRuleSetsByPackage, including "*" for system rule set filtering, but
     * each rule set comes back with its schedule built.
     */
    List<TreRuleSet> getRuleSetsByPackageWithSchedule(String packageName);

	/** This will perform the execution of rule sets based on the package and event provided. It 
	 * used by MGMTRULES to determine on validation and processing state actions if further actions
	 * in a job should be executed on a give title event.
	 * 
	 * @param packageName
	 * @param eventName
	 * @return
	 */
	List<TreRuleSet> getRuleSetsByPackAndEvnt(String packageName, String eventName);
	
	
	/**
	 * Some rules can run on global status, if not specifically targeted. This Method
	 * will evaluate such rules and return them, without the others from that package.
	 * @param packageName
	 * @return
	 */
	List<TreRuleSet> getGlobalRuleSetsByPackage(String packageName);
	
	
	
	/**
	 * Used to package and event filter global rule sets. Used to determine on acquired 
	 * or validated state acquisition should not further process content for this event.
	 * 
	 * @param packageName
	 * @param eventName
	 * @return
	 */
	List<TreRuleSet> getGlobalRSByPackAndEvnt(String packageName, String eventName);

	/**
	 * Returns a set of rulesets by site, taking the standard global installed rule sets along with them, 
	 * for the given package.
	 * 
	 * @param siteId
	 * @param packageName
	 * @return
	 * 
	 */
	List<TreRuleSet> getRuleSetBySitePackage(Integer siteId, String packageName);

    /**
     * Returns rule sets that are applicable for site and the given event and package.
     * 
     * @param siteId
     * @param packageName
     * @param event
     * @return
     */
	List<TreRuleSet> getRuleSetBySitePackageEvent(Integer siteId, String packageName, TreEvent event);
	
	/**
	 * Returns the rule set that matches the uuid.
	 * @param uuid
	 * @return
	 */
    List<TreRuleSet> getRuleSetsByUuid(String uuid);
	
	

	/**
	 * Used to remove associations with one or many rule sets.
	 * 
	 * If a rule is associated to one or many jobs or is not associated to a given site then disassociation will fail and  
	 * and exception will be thrown.
	 * 
	 * @param ruleSetIdList
	 * @param cmsSiteId 
	 * @throws RuleSetsNotAssocWSiteExpception if one or more rule sets were not associated with a site
	 * @throws RuleSetsAssocWJobExpception attempted disassociation of a rule set which is currently attached to a job.
	 */
	void disassociateRuleSetsSite( List<Integer> ruleSetIdList, Integer cmsSiteId) throws RuleSetsNotAssocWSiteExpception, RuleSetsAssocWJobExpception;
	
	/**
	 * Removes the site association for every rule set tied to this site. Unlike
	 * disassociateRuleSetsSite it takes no rule set list and declares no exception.
	 */
	void dissociateFromSite(Integer siteId);
	
	/**
	 * Retuns those rule sets that are ready to be scheduled on a job.
	 * Known filters are package, systemRule, and ruleset status.
	 * @return
	 */
    List<ShallowRuleSet> getSchedulableRuleSets();
    
    
    /**
     * Shallow form of getRuleSetsByPackage, for callers that need summary data rather than full
     * rule sets.
     */
    List<ShallowRuleSet> getShallowRuleSetsByPackage(String packageName);

	
	/**
	 * Returns a list of rule sets applicable to the sites sequence and associated to jobs of 
	 * this site, unless the set is global.
	 *  
	 * @param siteId
	 * @return
	 */
    List<ShallowRuleSet> getSchedulableRuleSets(Integer siteId);

	/**
	 * Unlike getSchedulableRuleSets(siteId), this is not limited to rule sets that are ready to be
	 * scheduled.
	 */
	List<ShallowRuleSet> getAllRuleSetsBySite(Integer siteId);
	
	/**
	 * Used to retrieve a list of the associated criteria based on event. If no rule exists 
	 * an empty set will be returned.
	 * 
	 * @param ruleType
	 * @return
	 */
	@Deprecated
	List<TreRuleSet> getRulesByEvent(String ruleType) throws EventRetrivalException;


	/**
	 * Retrieves all ruleset shallow objects With  the event.
	 * 
	 * Returns an empty list in case none found, null if event does not exist.
	 * 
	 * @param eventName
	 * @return
	 */
	@Deprecated
	List<ShallowRuleSet> getShallowRuleSets(String eventName);
	
    /**
     * Saves the given rule set to the database.
     * 
     * @param ruleSet warning, no validation is done and any error occurs the rule set is likely 
     * 		to be FUBAR, so caller have to cache to revert back to previous state if an error occurs.
     * 
     * @return a persistence context attached rule managed set.
     */
    TreRuleSet saveRuleSet(TreRuleSet ruleSet);
 
    /**
     * Convenience mechanism allowing the caller to set the enabled flag on multiple rule sets.
     * 
     * @param ruleSetIds
     * @param enabled
     */
    void setRuleSetsEnabled(List<Integer> ruleSetIds, boolean enabled);

	/**
	 * return all RuleSets that are associated to a specific MSOOverride rule.
	 * @param msoId
	 * @return
	 */
	
	Collection<ShallowRuleSet> getRuleSetsAssociatedMsos(Integer msoId);

    /**
     * Takes a site id and removes MSO references for it; getRuleSetsAssociatedMsos reads the same
     * associations by MSO id.
     */
    void deleteMsoReference(Integer siteId);

	/**
	 * Saves the rule set and records a revision with this description (a message key with its
	 * arguments) when something changed.
	 */
	TreRuleSet saveRuleSet(TreRuleSet ruleSet, String description);

	/**
	 * Saves the order_ of a rule set only.
	 */
	void saveRuleSetOrder(TreRuleSet ruleSet);

	/**
	 * The stored rule set with the same uuid, or null.
	 */
	TreRuleSet getExistingRuleSet(TreRuleSet treRuleSet);

	/**
	 * The rule sets of a package, filtered by enabled status (null for both) and by a full-text
	 * search (null or empty for none).
	 */
	List<TreRuleSet> getRuleSets(String pkgName, Boolean status, String searchText);

	/**
	 * As getRuleSets(pkgName, status, searchText), sorted by the rule set property sort in the
	 * order "ASC" or "DESC"; a blank sort keeps the package and run order.
	 */
	List<TreRuleSet> getRuleSets(String pkgName, Boolean status, String searchText, String sort, String order);

	TreRuleSet getRuleSetByUuid(String uuid);

	/**
	 * Marks the full-text documents of all rule sets but these as outdated.
	 */
	void batchUpdateOutdatedRuleSet(Collection<Integer> excludeRuleSetId);

	Long getTextSearchOutdatedRuleSetCount(Collection<Integer> excludeRuleSetId);

	/**
	 * Saves what a rule set carries beside its row: its scheduler job, and the cache update after
	 * commit.
	 */
	void saveRuleSetExtended(TreRuleSet ruleSet);

	void updateFullTextSearchDoc(TreRuleSet ruleSet);

	List<Integer> getRuleSetsByName(String ruleSetName);

	boolean isFieldUsedInRules(String fieldXPath);

	/**
	 * Moves a normalization rule set before or after another one (given by uuid); returns its new
	 * order.
	 */
	Integer moveNormalizationRuleSetsOrder(String uuid, String runBefore, String runAfter);

	void validateRunBeforeOrAfterForUpsert(String runBefore, String runAfter);
}
