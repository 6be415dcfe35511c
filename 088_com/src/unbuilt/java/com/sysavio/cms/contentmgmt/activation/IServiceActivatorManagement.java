package com.sysavio.cms.contentmgmt.activation;

import com.sysavio.cms.contentmgmt.service.activation.IServiceActivator;

import org.jboss.ejb3.annotation.Management;

/**
 * Management interface, primarily used to support JMX.
 */
@Management
public interface IServiceActivatorManagement extends IServiceActivator {
	/**
	 * Start CMS ContentManagement module
	 * @throws Exception if starting fails
	 */
   	public void start() throws Exception;

	/**
	 * Stop CMS ContentManagement module
	 */
	public void stop();
}
