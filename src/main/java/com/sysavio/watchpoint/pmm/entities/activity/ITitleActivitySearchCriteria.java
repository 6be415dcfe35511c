package com.sysavio.watchpoint.pmm.entities.activity;

import java.util.List;
import java.util.Set;

/**
 * Which title activities to find: the kinds, the providers (none: all) and one page of results.
 */
public interface ITitleActivitySearchCriteria {

	Set<TitleActivityType> getActivityTypes();

	List<String> getProviderIds();

	int getStartRecord();

	void setStartRecord(int startRecord);

	int getRecordCount();
}
