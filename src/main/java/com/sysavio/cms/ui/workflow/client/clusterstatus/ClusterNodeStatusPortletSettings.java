/*
 * Holds a single display-map string, null until set; unlike the data and record classes it does
 * not implement IsSerializable.
 */
package com.sysavio.cms.ui.workflow.client.clusterstatus;

public class ClusterNodeStatusPortletSettings {
	private String displayMap;
	
	public ClusterNodeStatusPortletSettings(){
	}

	public String getDisplayMap() {
		return displayMap;
	}

	public void setDisplayMap(String displayMap) {
		this.displayMap = displayMap;
	}
}
