/*
 * Builds the queued-tasks portlet data for the current user. It finds the workflow resource whose
 * name matches the user name, keeps that resource's groups that have queued tasks, adds up their
 * queue sizes into a total, and sorts the groups by name. The TASKS_ASSIGN permission is checked
 * first. A 404 from the workflow API returns the portlet data without an error, while any other
 * failure is logged and rethrown as a NeptuneException.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.IQueuedUserTasksPortletService;
import com.sysavio.cms.ui.workflow.client.Permission;
import com.sysavio.cms.ui.workflow.client.model.QueuedUserTasksGroupData;
import com.sysavio.cms.ui.workflow.client.model.QueuedUserTasksPortletData;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.APIException;
import com.sysavio.workflow.api.Resources;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;
import com.sysavio.workflow.api.model.resource.ResourceListResponse;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class QueuedUserTasksPortletService implements NeptuneRemoteService, IQueuedUserTasksPortletService {

	/**
	 * Holds no state, so a single instance serves every call.
	 */
	private TasksGroupComparator comparator = new TasksGroupComparator();
	private static final Logger logger = Logger.getLogger(QueuedUserTasksPortletService.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.cms.ui.workflow.client.IQueuedUserTasksPortletService#getData
	 * ()
	 */
	@Override
	public QueuedUserTasksPortletData getData() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(Permission.TASKS_ASSIGN.toString());
		QueuedUserTasksPortletData data = new QueuedUserTasksPortletData();
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		int totalCount = 0;
		try {
			for (ResourceGroup group : getResourceGroups(userName)) {
				// Groups with a queue size of 0 or less are left out, so they add nothing to the
				// total.
				if (group.getQueueSize() > 0) {
					QueuedUserTasksGroupData groupData = from(group);
					data.getGroupData().add(groupData);
					totalCount += groupData.getTaskCount();
				}
			}
			data.setTotalTaskCount(totalCount);
			// Sorting after the total is set has no effect on the total, because the sum does not
			// depend on order.
			Collections.sort(data.getGroupData(), comparator);
		} catch (APIException e) {
			// Only a 404 is swallowed, and the method then returns data with whatever groups it
			// holds.
			if (e.getStatusCode() != 404) {
				logger.warn("Failed to get queued tasks for " + userName, e);
				throw new NeptuneException(e.getMessage());
			}
		} catch (Exception e) {
			logger.warn("Failed to get queued tasks for " + userName, e);
			throw new NeptuneException(e.getMessage());
		}
		return data;
	}

	@Override
	public String getRelativePath() {
		return "service/watchpoint/IQueuedUserTasksPortletService"; //$NON-NLS-1$
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	private QueuedUserTasksGroupData from(ResourceGroup group) {
		QueuedUserTasksGroupData q = new QueuedUserTasksGroupData();
		q.setResourceGroupId(Long.valueOf(group.getId()));
		q.setResourceGroupName(group.getName());
		q.setTaskCount(group.getQueueSize());
		return q;
	}

	private Collection<ResourceGroup> getResourceGroups(String name) throws IOException {
		Resources resources = resources();
		resources.query().name(name);
		ResourceListResponse response = resources.execute();
		// No resource named after the user means no groups. When there is a match, only the groups
		// of the first returned resource are used.
		if (response.getCount() == 0) {
			return Collections.emptySet();
		}
		return response.getItems().get(0).getGroups();
	}

	private Resources resources() {
		return new API.Builder().build().resources();
	}

	private static final class TasksGroupComparator implements Comparator<QueuedUserTasksGroupData> {
		@Override
		public int compare(QueuedUserTasksGroupData o1, QueuedUserTasksGroupData o2) {
			// Plain String ordering, so group names sort case-sensitively.
			return o1.getResourceGroupName().compareTo(o2.getResourceGroupName());
		}
	}

}
