/*
 * A plain holder that pairs a title id with an activity type and a shallow workflow search result,
 * and exposes them through ITitleActivity. The full WorkflowProcess is not stored; it is derived
 * on demand from the token inside the search result.
 */
package com.sysavio.watchpoint.pmm.entities.activity;

import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.WorkflowProcess;

public class TitleActivity implements ITitleActivity{

	private Long titleId;
	private TitleActivityType activityType;
	private WFSearchResult shallowWorkFlowProcess;
	
	public TitleActivity() {
	}

	public TitleActivity(Long titleId, WFSearchResult shallowWorkFlowProcess,TitleActivityType activityType) {
		// The full constructor goes through the setters, so any logic added to them also runs
		// during construction.
		setTitleId(titleId);
		setShallowWorkFlowProcess(shallowWorkFlowProcess);
		setActivityType(activityType);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity#getTitleId()
	 */
	@Override
	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity#getActivityType()
	 */
	@Override
	public TitleActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(TitleActivityType activityType) {
		this.activityType = activityType;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity#getShallowWorkFlowProcess()
	 */
	@Override
	public WFSearchResult getShallowWorkFlowProcess() {
		return shallowWorkFlowProcess;
	}

	public void setShallowWorkFlowProcess(WFSearchResult shallowWorkFlowProcess) {
		this.shallowWorkFlowProcess = shallowWorkFlowProcess;
	}

	/**
	 * The process of the token the shallow result holds.
	 */
	@Override
	public WorkflowProcess getWorkflowProcess() {
		// The search result is null after the no-arg constructor, and its token may also be
		// missing. In both cases the method returns null, as the interface promises, instead of
		// throwing a NullPointerException.
		if (shallowWorkFlowProcess == null || shallowWorkFlowProcess.getToken() == null) {
			return null;
		}
		return shallowWorkFlowProcess.getToken().getProcessInstance();
	}
}
