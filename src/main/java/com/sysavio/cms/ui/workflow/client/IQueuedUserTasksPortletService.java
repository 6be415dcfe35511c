/*
 * GWT RPC interface that returns all data for the queued user tasks portlet in one
 * QueuedUserTasksPortletData object, or throws NeptuneException on failure.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.ui.workflow.client.model.QueuedUserTasksPortletData;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/watchpoint/IQueuedUserTasksPortletService")
public interface IQueuedUserTasksPortletService extends RemoteService
{
    public QueuedUserTasksPortletData getData() throws NeptuneException;
}
