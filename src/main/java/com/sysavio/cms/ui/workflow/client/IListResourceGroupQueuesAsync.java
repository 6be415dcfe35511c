/*
 * Callback form of the queue list service, created through GWT.create by the queue list portlet.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IListResourceGroupQueuesAsync {
    
    public void getResourceGroupQueues(AsyncCallback<List<Queue>> callback);
    
}
