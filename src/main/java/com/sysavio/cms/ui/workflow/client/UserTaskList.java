/*
 * Collects UserTask objects appended through addUserTask, alongside a total count that is set
 * separately; getUserTasks returns the held list itself.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * UserTaskList is a container of all user tasks for a particular user.
 * </p>
 * 
 */
public class UserTaskList implements IsSerializable {

    private List<UserTask> userTasks = new ArrayList<UserTask>();
    /**
     * Independent of the list: getNumUserTasks counts the held tasks, while this stays 0 until set
     * and is never checked against them.
     */
    private int totalNumUserTasks;

    public UserTaskList() {
    }

    public List<UserTask> getUserTasks() {
        return userTasks;
    }

    public void addUserTask(UserTask userTask) {
        userTasks.add(userTask);
    }

    public int getNumUserTasks() {
        return userTasks.size();
    }

    public int getTotalNumUserTasks() {
        return totalNumUserTasks;
    }

    public void setTotalNumUserTasks(int totalNumUserTasks) {
        this.totalNumUserTasks = totalNumUserTasks;
    }
}
