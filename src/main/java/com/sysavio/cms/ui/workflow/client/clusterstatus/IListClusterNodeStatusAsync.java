/*
 * Callback form of IListClusterNodeStatus; the portlet gets its proxy from GWT.create.
 */
package com.sysavio.cms.ui.workflow.client.clusterstatus;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IListClusterNodeStatusAsync {
	void getData(AsyncCallback<ClusterNodeStatusPortletData> callback);
}
