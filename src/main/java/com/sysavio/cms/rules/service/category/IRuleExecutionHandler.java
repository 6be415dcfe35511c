package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local EJB view, so callers run in the same application and arguments are passed by reference,
 * not serialized. The runRuler overloads differ only in how rule sets are chosen: by event, by
 * package, by package and event, by id list or from already loaded rule sets.
 */
@Local
public interface IRuleExecutionHandler {

	
    /**
     * Executes all the rule sets for the normalize action with give event reference.
     * 
     * @param ctxtTitle
     * @param event
     * 
     * TODO:
     * 
     * Remove this call and disassociate from SRC based on such data
     * as source interface etc. This should be related only to tasking id.
     * 
     */
    @Deprecated
    RuleResults runRuler(Title ctxtTitle, TreEvent event);

    /**
     * Executes all rule sets for the give package reference. Event will not 
     * be used in the processing based on the implementation.
     * 
     * For event targeted use the other signature and parameters.
     * 
     * @param ctxtTitle
     * @param pkg
     * @return RuleResults
     */
    RuleResults runRuler(Title ctxtTitle, TrePackage pkg);

	/**
	 * 
	 * Executes the rule set for the give package and event reference. Event can be null but not package.
	 * 
	 * For loose targeting, send null in the cases where this would match and event based rule set.
	 * 
	 * @param ctxtTitle
	 * @param event
	 * @param pkg
	 * @return
	 */
	RuleResults runRuler(Title ctxtTitle, TreEvent event, TrePackage pkg);
    
    /**
     * Executes the given rule sets.
     * @param ctxtTitle
     * @param ruleSetIds
     * @return
     */
    RuleResults runRuler(Title ctxtTitle, List<Integer> ruleSetIds);
    
    /**
     * Run normalization against a single rule set. Does not execution criteria nor 
     * obey defined enabling.
     * 
     * @param title
     * @param ruleSetId
     * @throws IllegalArgumentException
     */
    public void testNormalization( Title title, Integer ruleSetId ) throws IllegalArgumentException;
    
    /**
     * Run Normalization for a single rule set. This checks for targeting as well, or for 
     * the target environment, used for enabling/disabling at that particular environment.
     * 
     * @param title
     * @param ruleSetId
     * @param targetEnvironment
     * @throws IllegalArgumentException
     */
    public void testNormalization( Title title, Integer ruleSetId, String targetEnvironment ) throws IllegalArgumentException;

    /**
     * Run normalization against a single rule set. Does not execution criteria nor 
     * obey defined enabling.
     * 
     * @param title
     * @param ruleSetId
     * @throws IllegalArgumentException
     */
    public void testNormalization( Title title, Integer ruleSetId, Integer packageId ) throws IllegalArgumentException;
    
    /**
     * Run Normalization for a single rule set. This checks for targeting as well, or for 
     * the target environment, used for enabling/disabling at that particular environment.
     * 
     * @param title
     * @param ruleSetId
     * @param targetEnvironment
     * @throws IllegalArgumentException
     */
    public void testNormalization( Title title, Integer ruleSetId, Integer packageId, String targetEnvironment ) throws IllegalArgumentException;
    
    /**
     * Runs the validation for test purposes by disabling any time base criteria. 
     * 
     * @param ruleSetId
     */
    public void testNormalizationTargeting(Title title, Integer ruleSetId);
    
    
    /**
     * Same as the two-argument testNormalizationTargeting, but also given the target environment,
     * so enabling is checked for that environment.
     */
    public void testNormalizationTargeting(Title title, Integer ruleSetId, String targetEnvironment);
    
    /**
     * Run Normalization only. The validation criteria is ignored, no further action is executed. 
     * This state will not support any site association.
     * @param title
     */
    void testNormalization(Title title);

    /**
     * Run Normalization only. The validation criteria is ignored, no further action is executed. 
     * This state will not support any site association. Also provided is the target enviroment, or 
     * a target normalization rule set.
     * 
     * @param title
     * @param enviromnent
     */
    void testNormalization(Title title, String enviromnent);
    
    
    /**
     * Used to submit one or many rule sets directly to marvin for execution. Rule sets should be
     * validated and enabled before this point, but as with the other methods, this can be used
     * only for normalization execution.
     * 
     * This should not evolve into a full service to marvin.   
     * 
     * @param title
     * @param ruleSets
     * @return
     */
    RuleResults runRuler(Title title, Collection<TreRuleSet> ruleSets);

    
    /**
     * Runs the nationalize rule sets for the given title.
     * 
     * @param title
     * @return
     */
    @Deprecated
    RuleResults runNationalizeRuler(Title title);

	/**
	 * Non-deprecated form of runNationalizeRuler that also takes the event, which is used to
	 * narrow the rule sets that run.
	 */
	RuleResults runNationalizeRuler(Title title, TreEvent event);

	
    /**
     * This is used for loading content into the NI during the 
     * nationalization portion of the workflow.
     * 	    
     * @param title a title with actionable id's associated via treCmsContents for execution.
     * @param event
     * @return ruleResults
     */
	RuleResults runNormalizeRule(Title title, TreEvent event, String condition);
    
	/**
	 * Processes the title event id's for validation. If validation passed, then site 
	 * id's are added to title.
	 * @param ts
	 * @return
	 */
	RuleResults runValidateRuler(Title ts);

	/**
	 * Runs the the targeting rule set. If non and no criteria fails, the returned result set will have an 
	 * empty array of site id's.
	 * 
	 * @return
	 */
	RuleResults runTargetingRuler(Title ts);
	
	/**
	 * Used to run targeting rulers for the purpose of retrieving the sites associated with the 
	 * rulers for the given title, without storing the results on the title. Retuned results are read only. The title
	 * returned is a copy, possibly a shallow copy for the sake of performance. 
	 * 
	 * @param ts
	 * @return
	 */
	Set<Integer> getTargetedSites(Title ts);	
  
    /**
     * Processes the title coming through Publication's Preloader.
     * 
     * @param ts
     * @return RuleResults
     */
    RuleResults runProcessContentRuler(Title ts);
    
	/**
	 * Sets the tags on the Title to identify acquisition priority. This uses the
	 * prioritization rule set.
	 * 
	 * @param title
	 * @return
	 */
	RuleResults runPrioritizationRuler(Title title);
    
    /**
     * Returns a list of MSOOverrides(msosite ids), given a specific Title only for MSOOverriding rules;
     * 
     * @param ts
     * @return RuleResults containing an array of MSOSites;
     */
    RuleResults runMsoOverrideRuler(Title ts, int siteId);
    
    /**
     * Test counterpart of runMsoOverrideRuler with the same title and site id arguments.
     */
    RuleResults runMsoOverrideRulerTest (Title title, final int siteId);

	

    /**
     * Runs a rule set that is not saved yet (a preview) on the title, for a site or for all.
     */
    void testNormalization(Title title, TreRuleSet treRuleSet, Integer siteId);

    /**
     * Runs the given rule sets on the title for a scheduled run.
     */
    RuleResults runScheduledRuler(Title title, List<Integer> ruleSetIds);
}
