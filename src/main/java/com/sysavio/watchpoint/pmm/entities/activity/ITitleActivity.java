package com.sysavio.watchpoint.pmm.entities.activity;

import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.WorkflowProcess;

/**
 * Read-only view of one activity on a title: the title, its workflow process and the activity
 * type.
 */
public interface ITitleActivity {

	Long getTitleId();

	WFSearchResult getShallowWorkFlowProcess();

	/**
	 * @return the workflow process of the activity, null when there is none
	 */
	WorkflowProcess getWorkflowProcess();

	TitleActivityType getActivityType();
}
