/*
 * One row of the cluster status table: a node type label, counts of online and errored nodes, and
 * the resource group id used in that row's links. Numeric fields start at 0 until set.
 */
package com.sysavio.cms.ui.workflow.client.clusterstatus;

import com.google.gwt.user.client.rpc.IsSerializable;

public class ClusterNodeStatusPortletRecord implements IsSerializable {
	private String nodeType;
	private int online;
	private int error;
	/**
	 * Written in decimal into all three links of the row.
	 */
	private long resourceGroupId;
	
	public long getResourceGroupId() {
		return resourceGroupId;
	}

	public void setResourceGroupId(long resourceGroupId) {
		this.resourceGroupId = resourceGroupId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	
}
