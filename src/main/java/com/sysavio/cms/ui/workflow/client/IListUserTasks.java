/*
 * GWT RPC interface at this relative path that returns the user task list and the UiTable
 * configuration for the user tasks list.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/watchpoint/IListUserTasks")
public interface IListUserTasks extends RemoteService
{

	public UserTaskList getUserTasks() throws NeptuneException;
	
	public UiTable getUserTasksListTableConfiguration();
	
}
