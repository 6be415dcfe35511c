package com.sysavio.cms.rules.ui.client;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * Tells the scheduler screens what the user may do with the scheduled jobs of rule sets (jobs
 * associated with the entity type ruleset).
 */
public class RulesUISchedulerClient implements IUISchedulerClient {

	private final NeptuneSecurity security;

	public RulesUISchedulerClient(NeptuneSecurity security) {
		this.security = security;
	}

	@Override
	public String getName() {
		return "ruleset";
	}

	/**
	 * Viewing needs the rules view right, deleting the rules delete right, anything else the rules
	 * modify right.
	 */
	@Override
	public boolean isUserAuthorized(Action action) {
		switch (action) {
		case VIEW:
			return security.isUserInRole(Permissions.VIEW);
		case DELETE:
			return security.isUserInRole(Permissions.DELETE);
		default:
			return security.isUserInRole(Permissions.MODIFY);
		}
	}
}
