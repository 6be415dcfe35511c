package com.sysavio.marvin.event;

import java.util.List;

import javax.ejb.Local;

/**
 * Keeps the progress of a bulk rules run (tables tre_bulkExecution*) so that a run cut short can
 * resume where it stopped.
 */
@Local
public interface IBulkActionInfoDao {

	/**
	 * Records the content-processing rule sets still to run on a title.
	 */
	void saveState(String correlationId, Long titleId, List<Integer> ruleSetIds);

	/**
	 * Records a new run: its titles, with the content-processing rule sets and, when
	 * hasOtherRuleSets, the other rule sets still to run on each.
	 */
	void saveState(String correlationId, List<Long> titleIds, List<Integer> contentProcessingRuleSetIds,
			boolean hasOtherRuleSets);

	BulkActionInfo getSavedState(String correlationId);

	void deleteSavedStateContentProcessing(String correlationId, Long titleId, Integer ruleSetId);

	void deleteSavedStateGeneral(String correlationId, Long titleId);

	void setFinishedSavedState(String correlationId);

	/**
	 * Removes finished runs older than two days.
	 */
	void purgeSavedState();

	void setTitleFailed(String correlationId, Long titleId);
}
