package com.sysavio.marvin.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved progress of a bulk rules run: whether it was started before, the titles still waiting
 * for the general rule sets, the content-processing rule sets still waiting per title, and the
 * titles that failed.
 */
public class BulkActionInfo {

	private final boolean previousState;
	private final String correlationId;
	private final List<Long> generalProcessingTitleIds;
	private final Map<Long, List<Integer>> ruleSetSpecificItems;
	private final List<Long> failedTitles;

	/**
	 * A run with no saved progress (hasPreviousState false) or one without details.
	 */
	public BulkActionInfo(String correlationId, boolean hasPreviousState) {
		this(hasPreviousState, correlationId, new ArrayList<Long>(), new HashMap<Long, List<Integer>>(),
				new ArrayList<Long>());
	}

	public BulkActionInfo(boolean hasPreviousState, String correlationId, List<Long> generalProcessingTitleIds,
			Map<Long, List<Integer>> ruleSetSpecificItems, List<Long> failedTitles) {
		this.previousState = hasPreviousState;
		this.correlationId = correlationId;
		this.generalProcessingTitleIds = generalProcessingTitleIds;
		this.ruleSetSpecificItems = ruleSetSpecificItems;
		this.failedTitles = failedTitles;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public boolean hasPreviousState() {
		return previousState;
	}

	/**
	 * True when the run was started before and nothing of it is left to do (it finished and is
	 * waiting to be purged).
	 */
	public boolean moveOn() {
		return previousState && generalProcessingTitleIds.isEmpty() && ruleSetSpecificItems.isEmpty();
	}

	public List<Long> getGeneralProcessingTitleIds() {
		return generalProcessingTitleIds;
	}

	public Map<Long, List<Integer>> getRuleSetSpecificItems() {
		return ruleSetSpecificItems;
	}

	public List<Long> getFailedTitles() {
		return failedTitles;
	}
}
