/*
 * Persists the progress of a bulk rule execution under a correlation id, using native SQL over
 * four tables. A header row goes in tre_bulkExecution; pending title and rule-set pairs go in
 * tre_bulkExecution_ContentProc; pending titles for the other rule sets go in
 * tre_bulkExecution_General; failed titles go in tre_bulkExecution_FailedTitles. The batch
 * saveState writes the header and all pending rows, and getSavedState rebuilds them into a
 * BulkActionInfo. The delete methods drop work items as they finish, and setTitleFailed moves a
 * title's pending work into the failed table. setFinishedSavedState marks the header finished and
 * clears the detail rows, and purgeSavedState later removes old finished headers.
 */
package com.sysavio.marvin.event;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Local
@Stateless
public class BulkExecutionDao implements IBulkActionInfoDao {
	@PersistenceContext(unitName = "rulesds")
	private EntityManager entityManager;

	@Override
	@TransactionAttribute
	public void saveState(String correlationId, Long titleId,
			List<Integer> ruleSetIds) {
		// Inserts one row per rule set id for this title; an empty list inserts nothing.
		for (Integer ruleSetId : ruleSetIds) {
			Query q = entityManager
					.createNativeQuery("Insert into tre_bulkExecution_ContentProc(correlationId, titleId, ruleSetId) values(?, ?, ?)");
			q.setParameter(1, correlationId);
			q.setParameter(2, titleId);
			q.setParameter(3, ruleSetId);
			q.executeUpdate();
		}
	}

	@Override
	@TransactionAttribute
	public void saveState(String correlationId, List<Long> titleIds,
			List<Integer> contentProcessingRuleSetIds, boolean hasOtherRuleSets) {
		// This header row is what getSavedState counts to decide whether any saved state exists
		// for the id.
		Query main = entityManager
				.createNativeQuery("Insert into tre_bulkExecution(correlationId) values(?)");
		main.setParameter(1, correlationId);
		main.executeUpdate();

		for (Long titleId : titleIds) {
			// A general row is written only when rule sets other than content-processing ones are
			// part of the run. Content-processing rows are still written for every title below.
			if (hasOtherRuleSets) {
				Query general = entityManager
						.createNativeQuery("Insert into tre_bulkExecution_General(correlationId, titleId) values(?, ?)");
				general.setParameter(1, correlationId);
				general.setParameter(2, titleId);
				general.executeUpdate();
			}

			// A direct call within the same bean, so it runs in the current transaction rather
			// than through the container.
			saveState(correlationId, titleId, contentProcessingRuleSetIds);
		}
	}

	@Override
	@TransactionAttribute
	public BulkActionInfo getSavedState(String correlationId) {
		Query mainQuery = entityManager
				.createNativeQuery("select count(*) from tre_bulkExecution where correlationId = ?");
		mainQuery.setParameter(1, correlationId);
		// The driver may return count(*) as any numeric type, so read it as Number.
		Integer count = ((Number) mainQuery.getSingleResult())
				.intValue();
		// No header row means nothing was saved under this id, so the two-argument BulkActionInfo
		// is returned with false.
		if (count == 0) {
			return new BulkActionInfo(correlationId, false);
		}

		Query rsQuery = entityManager
				.createNativeQuery("select titleId, ruleSetId from tre_bulkExecution_ContentProc where correlationId = ?");
		rsQuery.setParameter(1, correlationId);
		List<Object[]> result = rsQuery.getResultList();

		Map<Long, List<Integer>> ruleSetSpecificItems = new HashMap<Long, List<Integer>>();

		for (Object[] row : result) {
			// The numeric columns are read as BigDecimal and narrowed to Long and Integer; any
			// other returned type fails the cast.
			Long titleId = ((BigDecimal) row[0]).longValue();
			Integer ruleSetId = ((BigDecimal) row[1]).intValue();

			// Groups rule set ids by title; for example, rows (7,1), (7,2), (9,1) give {7:[1,2],
			// 9:[1]}.
			if (!ruleSetSpecificItems.containsKey(titleId)) {
				ruleSetSpecificItems.put(titleId, new ArrayList<Integer>());
			}

			ruleSetSpecificItems.get(titleId).add(ruleSetId);
		}

		Query titleQuery = entityManager
				.createNativeQuery("select titleId from tre_bulkExecution_General where correlationId = ?");
		titleQuery.setParameter(1, correlationId);
		List<BigDecimal> titleIdsTemp = titleQuery.getResultList();

		List<Long> titleIds = new ArrayList<Long>(titleIdsTemp.size());

		for (BigDecimal bd : titleIdsTemp) {
			titleIds.add(bd.longValue());
		}

		Query failedTitleQuery = entityManager
				.createNativeQuery("select titleId from tre_bulkExecution_FailedTitles where correlationId = ?");
		failedTitleQuery.setParameter(1, correlationId);
		List<BigDecimal> failedTitleIdsTemp = failedTitleQuery.getResultList();

		List<Long> failedTitleIds = new ArrayList<Long>(
				failedTitleIdsTemp.size());

		for (BigDecimal bd : failedTitleIdsTemp) {
			failedTitleIds.add(bd.longValue());
		}

		// The lists and the map can all be empty while the header still exists, for example after
		// setFinishedSavedState has cleared the detail rows.
		return new BulkActionInfo(true, correlationId, titleIds, ruleSetSpecificItems,
				failedTitleIds);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void deleteSavedStateContentProcessing(String correlationId,
			Long titleId, Integer ruleSetId) {
		Query delete = entityManager
				.createNativeQuery("delete from tre_bulkExecution_ContentProc where correlationId = ?"
						+ " and titleId = ? and ruleSetId = ?");
		delete.setParameter(1, correlationId);
		delete.setParameter(2, titleId);
		delete.setParameter(3, ruleSetId);
		delete.executeUpdate();
	}

	@Override
	@TransactionAttribute
	public void deleteSavedStateGeneral(String correlationId, Long titleId) {
		Query delete = entityManager
				.createNativeQuery("delete from tre_bulkExecution_General where correlationId = ? and titleId = ?");
		delete.setParameter(1, correlationId);
		delete.setParameter(2, titleId);
		delete.executeUpdate();
	}

	@Override
	@TransactionAttribute
	public void setFinishedSavedState(String correlationId) {
		Query update = entityManager
				.createNativeQuery("update tre_bulkExecution set finished = 1, updateDate=SYSTIMESTAMP where correlationId = ?");
		update.setParameter(1, correlationId);
		update.executeUpdate();
		// Only the detail rows are removed; the header stays, so getSavedState still reports the
		// id as saved.
		Query delete = entityManager
				.createNativeQuery("delete from tre_bulkExecution_FailedTitles where correlationId = ?");
		delete.setParameter(1, correlationId);
		delete.executeUpdate();
		delete = entityManager
				.createNativeQuery("delete from tre_bulkExecution_ContentProc where correlationId = ?");
		delete.setParameter(1, correlationId);
		delete.executeUpdate();
		delete = entityManager
				.createNativeQuery("delete from tre_bulkExecution_General where correlationId = ?");
		delete.setParameter(1, correlationId);
		delete.executeUpdate();
	}

	@Override
	@TransactionAttribute
	public void purgeSavedState() {
		Query delete = entityManager
				.createNativeQuery("DELETE FROM TRE_BULKEXECUTION WHERE finished = 1 AND updatedate < SYSTIMESTAMP - 2");
		delete.executeUpdate();
	}

	@Override
	@TransactionAttribute
	public void setTitleFailed(String correlationId, Long titleId) {
		// Removes all pending content-processing pairs for the title, whatever the rule set.
		Query delete = entityManager
				.createNativeQuery("delete from tre_bulkExecution_ContentProc where correlationId = ? and titleId = ?");
		delete.setParameter(1, correlationId);
		delete.setParameter(2, titleId);
		delete.executeUpdate();

		// The title's general row is removed as well, so the title is no longer pending before it
		// is recorded as failed.
		deleteSavedStateGeneral(correlationId, titleId);

		Query general = entityManager
				.createNativeQuery("Insert into tre_bulkExecution_FailedTitles(correlationId, titleId) values(?, ?)");
		general.setParameter(1, correlationId);
		general.setParameter(2, titleId);
		general.executeUpdate();
	}
}
