/*
 * Async partner of UiAppTypeConfigService under the GWT RPC naming rule: each method keeps its
 * name and arguments, gains a trailing AsyncCallback that receives the result, and returns void.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiAppType;
import java.util.List;

/**
 * Asynchronous twin of {@link UiAppTypeConfigService}.
 */
public interface UiAppTypeConfigServiceAsync {

	void deleteAppType(List<String> appTypes, AsyncCallback<Boolean> callback);

	/**
	 * AppTypeConfigTab.fetch calls this with its sort column and callback.
	 */
	void getAllAppTypes(String sortColumn, Boolean descending, AsyncCallback<List<UiAppType>> callback);

	void getAppType(String appType, AsyncCallback<UiAppType> callback);

	void updateAppType(UiAppType appType, AsyncCallback<UiAppType> callback);
}
