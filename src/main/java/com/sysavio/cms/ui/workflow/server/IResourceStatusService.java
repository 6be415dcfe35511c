/*
 * Server-side contract, registered under OBJECT_NAME, for obtaining cached geo redundancy portlet
 * data.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletData;

public interface IResourceStatusService {
	
	static final String OBJECT_NAME = "Workflow:service=com.sysavio.cms.ui.workflow.server.IResourceStatusService";
		
	GeoRedundancyPortletData getCache();
	
}
