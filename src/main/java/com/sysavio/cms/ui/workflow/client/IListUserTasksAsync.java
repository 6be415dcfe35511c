/*
 * Callback counterpart of IListUserTasks; each method hands its result to the given callback.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IListUserTasksAsync
{
	public void getUserTasks(AsyncCallback<UserTaskList> callback);

	public void getUserTasksListTableConfiguration(AsyncCallback<UiTable> callback);
}
