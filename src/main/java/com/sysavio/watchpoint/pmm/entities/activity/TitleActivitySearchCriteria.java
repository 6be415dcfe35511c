/*
 * Search criteria that are fixed at construction, except for startRecord, which the setter lets a
 * caller move to another page. The set and list are stored by reference, so later changes to them
 * show through the getters.
 */
package com.sysavio.watchpoint.pmm.entities.activity;

import java.util.List;
import java.util.Set;

/**
 * Which title activities to find: the kinds, the providers (none: all) and one page of results.
 */
public class TitleActivitySearchCriteria implements ITitleActivitySearchCriteria {

	private final Set<TitleActivityType> activityTypes;
	/**
	 * This is the only field that is not final, so one criteria object can be reused for further
	 * pages.
	 */
	private int startRecord;
	private final int recordCount;
	/**
	 * This may be null. Nothing here makes it non-null.
	 */
	private final List<String> providerIds;

	public TitleActivitySearchCriteria(Set<TitleActivityType> activityTypes, int startRecord, int recordCount,
			List<String> providerIds) {
		this.activityTypes = activityTypes;
		this.startRecord = startRecord;
		this.recordCount = recordCount;
		this.providerIds = providerIds;
	}

	public Set<TitleActivityType> getActivityTypes() {
		return activityTypes;
	}

	public List<String> getProviderIds() {
		return providerIds;
	}

	public int getStartRecord() {
		return startRecord;
	}

	public void setStartRecord(int startRecord) {
		this.startRecord = startRecord;
	}

	public int getRecordCount() {
		return recordCount;
	}
}
