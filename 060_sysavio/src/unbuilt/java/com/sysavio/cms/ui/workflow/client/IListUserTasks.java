package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Must match the path returned by ListUserTasksImpl.getRelativePath, or client calls will not
 * reach the service.
 */
@RemoteServiceRelativePath("service/watchpoint/IListUserTasks")
public interface IListUserTasks extends RemoteService {
	
	/**
	 * Gets a collection of user tasks
	 * @return collection of User Tasks. This tasks are filtered by provider Ids.
	 * It also contains total number of user tasks without filtering by provider id. 
	 * @throws NeptuneException
	 */
    UserTaskList getUserTasks() throws NeptuneException;
}
