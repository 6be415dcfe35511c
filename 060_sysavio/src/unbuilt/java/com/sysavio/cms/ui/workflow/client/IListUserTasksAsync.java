/*
 * Asynchronous GWT counterpart of IListUserTasks, delivering the UserTaskList to a callback.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IListUserTasksAsync {
    void getUserTasks(AsyncCallback<UserTaskList> callback);
}
