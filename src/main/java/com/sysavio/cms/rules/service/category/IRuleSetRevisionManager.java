package com.sysavio.cms.rules.service.category;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreRuleSetRevision;

import java.util.List;

import javax.ejb.Local;

/**
 * The saved revisions of rule sets (table tre_ruleset_revision).
 */
@Local
public interface IRuleSetRevisionManager {

	/**
	 * The revisions of a rule set, newest first.
	 */
	List<TreRuleSetRevision> getRuleSetRevisions(int ruleSetId);

	/**
	 * Saves the rule set as its next revision; description is a message key with arguments.
	 */
	void saveRuleSetRevision(TreRuleSet ruleSet, String description) throws JsonProcessingException;

	int getLatestRevision(int ruleSetId);

	void deleteRuleSetRevisions(Integer ruleSetId);

	/**
	 * The rule set as it was saved in that revision.
	 */
	TreRuleSet getRuleSetByRevision(int ruleSetId, int revision);
}
