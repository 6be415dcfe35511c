/*
 * Lifecycle contract with start and stop; OBJECT_NAME gives its name in domain:key=value form.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

public interface IAssetListTypeService {

	public static final String OBJECT_NAME = "AssetListManagement:service=com.sysavio.cms.contentmgmt.titlelist.service.IAssetListTypeService";

	void start() throws Exception;
	void stop();

}
