/*
 * Async form of IQueuedUserTasksPortletService; getData delivers its result or failure to the
 * callback.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.ui.workflow.client.model.QueuedUserTasksPortletData;

public interface IQueuedUserTasksPortletServiceAsync
{
    public void getData(AsyncCallback<QueuedUserTasksPortletData> callback);

}
