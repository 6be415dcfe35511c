/*
 * Synchronous GWT RPC contract for cluster node status, served at
 * "service/watchpoint/IListClusterNodeStatus". Clients call it through the paired Async interface,
 * and server errors come back as the declared exception.
 */
package com.sysavio.cms.ui.workflow.client.clusterstatus;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/watchpoint/IListClusterNodeStatus")
public interface IListClusterNodeStatus extends RemoteService {
	ClusterNodeStatusPortletData getData() throws NeptuneException;
}
