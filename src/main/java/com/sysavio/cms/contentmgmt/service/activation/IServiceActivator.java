package com.sysavio.cms.contentmgmt.service.activation;

/**
 * Management interface for service activation of ContentManagement beans.
 *
 */
public interface IServiceActivator {
	
	/**
	 * Domain:key=value name: domain "ContentManagement", one key property "service" holding the
	 * interface name.
	 */
	String OBJECT_NAME = "ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator";

}
