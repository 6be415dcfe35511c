/*
 * Synchronous GWT RPC interface that fetches all resource group queues at this path relative to
 * the module base, reporting failure as NeptuneException.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/watchpoint/IListResourceGroupQueues")
public interface IListResourceGroupQueues extends RemoteService {
    
    public List<Queue> getResourceGroupQueues() throws NeptuneException;
    
}
