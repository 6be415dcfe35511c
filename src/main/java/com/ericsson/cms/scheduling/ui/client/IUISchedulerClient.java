package com.ericsson.cms.scheduling.ui.client;

import com.sysavio.neptune.widgettoolkit.client.application.Service;

/**
 * Service-level check of whether the current user may perform an action.
 */
public interface IUISchedulerClient extends Service {
	
	String getName();		// returns the name of this service
	
	boolean isUserAuthorized(Action action);
}
