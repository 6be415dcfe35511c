/*
 * Declares the GWT RPC calls that list, fetch, save and delete app type entries; each call can end
 * in NeptuneException, and client code reaches it through UiAppTypeConfigServiceAsync.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiAppType;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import java.util.List;

/**
 * Remote service served at "service/content/metadataconfig/UiAppTypeConfigService".
 */
@RemoteServiceRelativePath("service/content/metadataconfig/UiAppTypeConfigService")
public interface UiAppTypeConfigService extends RemoteService {

	/**
	 * Takes the app type strings to remove, the same strings UiAppTypeRecord returns as keys.
	 */
	Boolean deleteAppType(List<String> appTypes) throws NeptuneException;

	List<UiAppType> getAllAppTypes(String sortColumn, Boolean descending) throws NeptuneException;

	UiAppType getAppType(String appType) throws NeptuneException;

	UiAppType updateAppType(UiAppType appType) throws NeptuneException;
}
