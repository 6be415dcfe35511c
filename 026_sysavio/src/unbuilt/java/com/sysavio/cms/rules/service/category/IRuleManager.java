package com.sysavio.cms.rules.service.category;

import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.List;

import javax.ejb.Local;

/**
 * Interface defines what operations are available on the RuleManager which is
 * used to perform CRUD operations on the TreRuleSet entities and children.
 */
@Local
public interface IRuleManager {

	/**
	 * Takes the package name. Unlike IPackageManager.getRulesByPackage, this declares no checked
	 * exception.
	 */
	public List<TreRuleSet> getRulesByPackage(String pack);

	/**
	 * Get the TreRuleSet referenced by the given id.
	 * 
	 * @param ruleSetId
	 * @return The TreRuleSet referenced by the given id, else null.
	 */
	public TreRuleSet getRule(int ruleSetId);

	/**
	 * Get the TreRuleSets referenced by the given ids.
	 * 
	 * @param ruleSetIds
	 * @return
	 */
	public List<TreRuleSet> getRuleSets(List<Integer> ruleSetIds);

	/**
	 * Save the specified TreRuleSet to the database as a new instance.
	 * 
	 * @param rule
	 */
	public void saveRule(TreRuleSet rule);

	/**
	 * Update the specified TreRuleSet in the database.
	 * 
	 * @param rule
	 */
	public void updateRule(TreRuleSet rule);

	/**
	 * Deletes one rule set passed as an entity. Failure comes back as RuleDeleteException, which
	 * callers have to handle.
	 */
	public void deleteRuleSet(TreRuleSet ruleSet) throws RuleDeleteException;
	
	/**
	 * The same deletion keyed by rule set id. Use deleteRuleSets to remove several ids in one
	 * call.
	 */
	public void deleteRuleSet(int ruleSetId) throws RuleDeleteException;

	/**
	 * Delete the TreRuleSets referenced by the given ids.
	 * 
	 * @param ruleSetIds
	 * @throws RuleDeleteException
	 */
	public void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException;

	/**
	 * Retrieve the rules w/ the given event.
	 * 
	 * @param event
	 * @return The rules attached to the event, null when none are found.
	 */
	public List<TreRuleSet> getRulesByEvent(String event) throws EventRetrivalException;

	/**
	 * The method retrieves the rules for a given event scoped w/in the defined
	 * package.
	 * 
	 * @param packageName
	 * @param eventName
	 * @return The package & event level rules.
	 */
	public List<TreRuleSet> getRuleByPackageAndEvent(String packageName, String eventName);

	/**
	 * Get a minimal list of ruleset representations for display purposes.
	 * @param treRuleEdit
	 * @return
	 */
	public List<ShallowRuleSet> getShallowRuleSets(String treRuleEdit);

}
