package com.sysavio.watchpoint.pmm.entities.activity;

import com.sysavio.workflow.core.WFSearchResult;

/**
 * Read-only view of one activity on a title: the title, its workflow process and the activity
 * type.
 */
public interface ITitleActivity {

	Long getTitleId();

	WFSearchResult getShallowWorkFlowProcess();

	TitleActivityType getActivityType();
}
