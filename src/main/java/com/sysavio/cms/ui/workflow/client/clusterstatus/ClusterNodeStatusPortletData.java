/*
 * Wraps the node-status records returned by one fetch. The no-argument constructor starts with an
 * empty list and serves GWT RPC. The other constructor and setRecords store the given list
 * reference.
 */
package com.sysavio.cms.ui.workflow.client.clusterstatus;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class ClusterNodeStatusPortletData implements IsSerializable {
	private List<ClusterNodeStatusPortletRecord> records;
	
	public ClusterNodeStatusPortletData(){
		this.records = new ArrayList<ClusterNodeStatusPortletRecord>();
	}
	
	public ClusterNodeStatusPortletData(List<ClusterNodeStatusPortletRecord> records) {
		this.records = records;
	}
	
	public void setRecords(List<ClusterNodeStatusPortletRecord> records) {
		this.records = records;
	}
	
	public List<ClusterNodeStatusPortletRecord> getRecords() {
		return records;
	}
}
