/*
 * JBoss EJB3 management interface that exposes start and stop lifecycle operations for the asset
 * list type service.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import org.jboss.ejb3.annotation.Management;

@Management
public interface IAssetListTypeService {

	/**
	 * JMX object name that the managed service is registered under.
	 */
	public final static String OBJECT_NAME = "AssetListManagement:service=com.sysavio.cms.contentmgmt.titlelist.service.IAssetListTypeService";

	public void start() throws Exception;
	public void stop();

}
