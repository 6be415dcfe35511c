package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.TreRuleSet;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

/**
 * The rule sets held in memory by package, id and uuid, kept in step across the cluster.
 */
@Local
public interface IRuleManagerCache {

	/**
	 * Reloads every package from the database.
	 */
	void load();

	/**
	 * Reloads one package from the database.
	 */
	void loadCache(String packageName);

	/**
	 * Puts a saved rule set in the cache, or takes a deleted one out, and tells the other members.
	 */
	void updateCache(TreRuleSet ruleSet, boolean isDelete);

	Integer getPackageRuleSetCount(String packageName);

	TreRuleSetCachable getRuleSet(Integer ruleSetId);

	TreRuleSetCachable getRuleSet(String uuid);

	/**
	 * The rule sets with these ids, in rule-set order.
	 */
	Collection<TreRuleSetCachable> getRuleSets(Collection<Integer> ruleSetIds);

	List<TreRuleSetCachable> getRuleSetsByPackage(String packageName);
}
