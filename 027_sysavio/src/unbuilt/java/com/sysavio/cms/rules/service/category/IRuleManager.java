/*
 * Declares the local EJB contract for deleting rule sets, looking them up and unlinking them from
 * sites. Rule sets can be fetched by id, package, event, site or uuid. Lookups return full
 * TreRuleSet objects or lighter ShallowRuleSet lists. Deletions report failure through
 * RuleDeleteException, and site unlinking has its own two exceptions.
 */
package com.sysavio.cms.rules.service.category;

import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IRuleManager {
	/**
	 * This overload takes a whole TreRuleSet. The next one takes only its id.
	 */
	public abstract void deleteRuleSet(TreRuleSet rs)
			throws RuleDeleteException;

	public abstract void deleteRuleSet(int ruleSetId)
			throws RuleDeleteException;

	public abstract void deleteRuleSets(List<Integer> ids)
			throws RuleDeleteException;

	/**
	 * Gets a Rule Set by its id.
	 * 
	 * @param id
	 * @return
	 */
	public abstract TreRuleSet getRuleSet(int id);

	/**
	 * A caller holding a List binds to this overload at compile time. A Set or other Collection
	 * binds to the next one.
	 */
	public abstract List<TreRuleSet> getRuleSets(List<Integer> list);

	public abstract List<TreRuleSet> getRuleSets(Collection<Integer> list);

	@Deprecated
	public abstract List<TreRuleSet> getRulesByEvent(String event)
			throws EventRetrivalException;

	public abstract List<TreRuleSet> getRuleSetsByPackage(
			String asstPackageName);

	/**
	 * This takes the package and event as two plain strings. getRuleSetBySitePackageEvent further
	 * down takes a TreEvent instead.
	 */
	public abstract List<TreRuleSet> getRuleSetsByPackAndEvnt(
			String asstPackageName, String eventName);

	@Deprecated
	public abstract List<ShallowRuleSet> getShallowRuleSets(String event);

	public abstract List<TreRuleSet> getGlobalRuleSetsByPackage(
			String assetPackage);

	public abstract List<TreRuleSet> getGlobalRSByPackAndEvnt(String assetPackage,
			String eventName);

	public abstract List<TreRuleSet> getRuleSetBySitePackage(Integer siteId,
			String package_);

	public abstract List<TreRuleSet> getRuleSetBySitePackageEvent(Integer siteId,
			String package_, TreEvent event);

	public abstract List<TreRuleSet> getRuleSetsByUuid(String uuid);

	/**
	 * @param ids
	 * @throws RuleSetsNotAssocWSiteExpception
	 *             : if not all provided rule sets are associated with the
	 *             provided site
	 * @throws RuleSetsAssocWJobExpception
	 *             : if all provided rule sets are associated with the provided
	 *             site, but some also have associated jobs
	 */
	public abstract void disassociateRuleSetsSite(List<Integer> ids,
			Integer siteId) throws RuleSetsNotAssocWSiteExpception,
			RuleSetsAssocWJobExpception;

	/**
	 * Takes only a site id, with no list of rule sets and no checked exceptions, unlike
	 * disassociateRuleSetsSite above.
	 */
	public abstract void dissociateFromSite(Integer siteId);

	public abstract List<ShallowRuleSet> getSchedulableRuleSets();

	/**
	 * This overload narrows the result to one site. The no-argument form above it takes no site
	 * filter.
	 */
	public abstract List<ShallowRuleSet> getSchedulableRuleSets(Integer siteId);

	public abstract List<ShallowRuleSet> getAllRuleSetsBySite(Integer siteId);

}
