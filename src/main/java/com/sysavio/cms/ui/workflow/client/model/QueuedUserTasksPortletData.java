/*
 * GWT-serializable result for the queued user tasks portlet: an overall task count and per-group
 * data, defaulting to zero and an empty list.
 */
package com.sysavio.cms.ui.workflow.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class QueuedUserTasksPortletData implements IsSerializable {
	private int totalTaskCount = 0;
	private List<QueuedUserTasksGroupData> groupData = new ArrayList<QueuedUserTasksGroupData>();

	public int getTotalTaskCount() {
		return totalTaskCount;
	}

	public void setTotalTaskCount(int totalTaskCount) {
		this.totalTaskCount = totalTaskCount;
	}

	public List<QueuedUserTasksGroupData> getGroupData() {
		return groupData;
	}

	/**
	 * Stores the given list reference as is, replacing the default empty list.
	 */
	public void setGroupData(List<QueuedUserTasksGroupData> groupTaskData) {
		this.groupData = groupTaskData;
	}
}
