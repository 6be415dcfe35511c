package com.ericsson.cms.search;

import org.jboss.ejb3.annotation.Management;

@Management
public interface IElasticSearchPeriodicTitleSyncCleanupService {

	static final String OBJECT_NAME = "Sites:service=com.ericsson.cms.search.IElasticSearchPeriodicTitleSyncCleanupService";

	/**
	 * Implementing classes should perform any necessary actions to start the service
	 */
	void start();

	/**
	 * Implementing classes should perform any necessary actions to stop the service
	 */
	void stop();
}
