/*
 * Holds one resource group's id and name together with its queued task count, and is carried by
 * GWT RPC through plain getters and setters.
 */
package com.sysavio.cms.ui.workflow.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One resource group of the current user with the number of tasks queued in it.
 */
public class QueuedUserTasksGroupData implements IsSerializable {


	private long resourceGroupId;
	private String resourceGroupName;
	/**
	 * Starts at 0 and keeps any value passed to setTaskCount.
	 */
	private int taskCount;

	public long getResourceGroupId() {
		return resourceGroupId;
	}

	public void setResourceGroupId(long resourceGroupId) {
		this.resourceGroupId = resourceGroupId;
	}

	public String getResourceGroupName() {
		return resourceGroupName;
	}

	public void setResourceGroupName(String resourceGroupName) {
		this.resourceGroupName = resourceGroupName;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}
}
