/*
 * GWT remote service that lists workflow resource groups as dashboard queues.
 * getResourceGroupQueues first checks that the caller holds the Home/Dashboard authorization. It
 * then fetches resource groups from the workflow API in one request and maps each to a Queue with
 * id, name and queue size. API or mapping failures are logged and rethrown as a NeptuneException
 * that carries only the message.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.IListResourceGroupQueues;
import com.sysavio.cms.ui.workflow.client.Queue;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.ResourceGroups;
import com.sysavio.workflow.api.model.resource.ResourceGroup;
import com.sysavio.workflow.api.model.resource.ResourceGroupListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class ListResourceGroupQueuesImpl implements IListResourceGroupQueues, NeptuneRemoteService {

	private IAuthorizationService authService = null;

	private static final Logger logger = Logger.getLogger(ListResourceGroupQueuesImpl.class);

	public ListResourceGroupQueuesImpl() {
		this.authService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	}

	@Override
	public String getRelativePath() {
		return "service/watchpoint/IListResourceGroupQueues";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	/**
	 * Throws InsufficientRolesException unless the authorization service grants Home, Dashboard.
	 */
	private void verifyAuthority() throws InsufficientRolesException {
		if (!this.authService.isAuthorized("Home", "Dashboard")) {
			throw new InsufficientRolesException();
		}
	}

	@Override
	public List<Queue> getResourceGroupQueues() throws NeptuneException {
		// Runs outside the try block, so a missing role reaches the caller as
		// InsufficientRolesException instead of being logged and wrapped.
		verifyAuthority();
		final List<Queue> queues = new ArrayList<Queue>();

		try {
			final Collection<ResourceGroup> groups = getResourceGroups();

			for (final ResourceGroup group : groups) {
				final Queue queue = new Queue();
				queue.setId(Long.valueOf(group.getId()));
				queue.setName(group.getName());
				queue.setNumItemsInQueue(group.getQueueSize());
				queues.add(queue);
			}

			return queues;
		} catch (final Exception e) {
			logger.error("An error occurred while trying to get the resource group queues from workflow API", e);

			throw new NeptuneException(e.getMessage());
		}
	}

	private Collection<ResourceGroup> getResourceGroups() throws IOException {
		// Fetches at most 100 resource groups in a single request
		final ResourceGroups request = request();
		request.query().count(100);

		final ResourceGroupListResponse response = request.execute();

		return response.getItems();
	}

	/**
	 * A fresh API client is built for every request.
	 */
	private ResourceGroups request() {
		API api = new API.Builder().build();
		return api.resourceGroups();
	}

}
