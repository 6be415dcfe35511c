package com.sysavio.cms.rules.service.category;

import java.util.List;

import javax.ejb.Local;

/**
 * Runs rule sets over many titles (all those their filters select, or the given ones) in chunks,
 * keeping its progress so that a run cut short resumes.
 */
@Local
public interface IEventHandlerJob {

	/**
	 * Runs the rule sets and returns when done; titleIds may be null for every matching title.
	 */
	void runRules(List<Integer> ruleSetIds, List<Long> titleIds, String correlationId) throws Exception;

	/**
	 * Starts the run on another thread; progress and the outcome go to returnDestination.
	 */
	void runRulesAsync(List<Integer> ruleSetIds, List<Long> titleIds, String correlationId,
			EventHandlerCallback returnDestination);
}
