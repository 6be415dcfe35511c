/*
 * Builds the queued-user-tasks portlet data for the current user. It requires the TASKS_ASSIGN
 * permission, then takes the resource groups the user acquired externally and keeps only those
 * whose queue is not empty. For each it records the group and resource-type ids and names and the
 * queue size. It returns these entries sorted by group name, with the sum of the queue sizes.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.IQueuedUserTasksPortletService;
import com.sysavio.cms.ui.workflow.client.Permission;
import com.sysavio.cms.ui.workflow.client.model.QueuedUserTasksGroupData;
import com.sysavio.cms.ui.workflow.client.model.QueuedUserTasksPortletData;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QueuedUserTasksPortletService implements
        NeptuneRemoteService, IQueuedUserTasksPortletService {

    /**
     * A single comparator holds no state and is reused for every call.
     */
    private TasksGroupComparator comparator = new TasksGroupComparator();
    
    @Override
    public QueuedUserTasksPortletData getData() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(new String[] {Permission.TASKS_ASSIGN.toString()});
        QueuedUserTasksPortletData data = new QueuedUserTasksPortletData();
        String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
        int totalCount = 0;
        // A null result is treated as no groups, which gives an empty list and a total of 0.
        List<ResourceGroup> groups = getResourceManager().getExternallyAcquiredResourceGroupsByUser(userName);
        if (groups != null) {
            for (ResourceGroup group : groups) {
            	// Pending tasks for External groups should show the ones where the queue for the group is not empty 
            	if(!group.getQueue().isEmpty()){
	                QueuedUserTasksGroupData groupData = new QueuedUserTasksGroupData();
	                groupData.setResourceGroupId(group.getId());
	                groupData.setResourceGroupName(group.getName());
	                groupData.setResourceTypeId(group.getResourceType().getId());
	                groupData.setResourceTypeName(group.getResourceType().getName());
	                // The queue size is the task count; e.g. two groups holding 3 and 4 queued
	                // items give a total of 7.
	                groupData.setTaskCount(group.getQueue().size());
	                data.getGroupData().add(groupData);
	                // Increment total task count
	                totalCount += groupData.getTaskCount();
            	}
            }
        }
        data.setTotalTaskCount(totalCount);
        // Sorting happens after the total is summed, so the order does not affect the count.
        Collections.sort(data.getGroupData(), comparator);

        return data;
    }

    @Override
    public String getRelativePath() {
    	return "service/watchpoint/IQueuedUserTasksPortletService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
    
	private ResourceManagement getResourceManager() {
		return (ResourceManagement) ServiceRegistry.getDefault().lookup(
				ResourceManagement.class);
	}
	
    /**
     * Orders entries by group name with case-sensitive String.compareTo.
     */
    private static final class TasksGroupComparator implements Comparator<QueuedUserTasksGroupData>  {

        @Override
        public int compare(QueuedUserTasksGroupData o1,
                QueuedUserTasksGroupData o2) {
            return o1.getResourceGroupName().compareTo(o2.getResourceGroupName());
        }
        
    }

}
